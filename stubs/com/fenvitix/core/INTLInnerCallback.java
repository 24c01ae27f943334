// Stand-in for the INTL SDK core's inner callback (outside code, not in the tree).
package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

public interface INTLInnerCallback<T> {
    void onNotify(T t);

    void onResult(INTLResult result);
}
