// Stand-in for the QQ Connect SDK's listener (com.tencent.tauth; no registry serves the SDK).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
