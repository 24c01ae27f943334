// Stand-in for the INTL SDK core's foundation bridge (outside code, not in the tree; its native
// library is absent). AESDecryptCBCWithAppendKey is done in Java: data is Base64 (URL-safe or
// standard) of a 16-byte IV followed by AES/CBC/PKCS5 cipher text; key is the UTF-8 key (16, 24
// or 32 bytes), with the given append key added to its end. Null when it cannot decrypt.
package com.fenvitix.foundation.swig;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class INTLFoundationJNI {
    public static String AESDecryptCBCWithAppendKey(String data, String appendKey, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] raw = Base64.decode(data.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
            byte[] k = (key + (appendKey == null ? "" : appendKey)).getBytes(StandardCharsets.UTF_8);
            if (raw.length <= 16 || (k.length != 16 && k.length != 24 && k.length != 32)) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(raw, 16)));
            return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
