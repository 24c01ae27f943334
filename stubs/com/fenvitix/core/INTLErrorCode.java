// Stand-in for the INTL SDK core's error-code names (outside code, not in the tree).
package com.fenvitix.core;

import com.fenvitix.tools.IT;

public class INTLErrorCode {
    public static String get(int code) {
        return IT.getRetMsg(code);
    }
}
