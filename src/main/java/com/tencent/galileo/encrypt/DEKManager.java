package com.tencent.galileo.encrypt;

import com.tencent.galileo.encrypt.model.DEK;

/**
 * Holds the key last fetched by KMSClient for the process; null until the first fetch succeeds.
 */
public class DEKManager {
    private static volatile DEK dek;

    public static DEK getDEK() {
        return dek;
    }

    static void setDEK(DEK value) {
        dek = value;
    }
}
