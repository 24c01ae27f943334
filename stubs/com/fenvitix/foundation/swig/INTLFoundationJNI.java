// Stand-in for the INTL SDK core's native foundation bridge (outside code, not in the tree). Its
// native library is not in the tree: under the host the call returns null.
package com.fenvitix.foundation.swig;

public class INTLFoundationJNI {
    public static native String AESDecryptCBCWithAppendKey(String data, String iv, String key);
}
