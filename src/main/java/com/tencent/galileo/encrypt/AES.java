/*
 * Encrypts one string per call with AES-GCM under a Base64 key. Each call draws a fresh random
 * 12-byte IV and returns the IV and the sealed bytes together as one Base64 string.
 */
package com.tencent.galileo.encrypt;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM payload encryption: the result is Base64(12-byte IV + ciphertext with its 16-byte tag),
 * the key the Base64 plaintext of a DEK.
 */
public class AES {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plain, String key) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"),
                new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Example: 5 UTF-8 bytes seal to 21 bytes with the 16-byte tag, so out holds 33 bytes and
        // the Base64 result has 44 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
