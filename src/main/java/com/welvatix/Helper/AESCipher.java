/*
 * Encrypts and decrypts UTF-8 strings with AES, using the provider's default mode and padding for
 * the bare "AES" transformation, and carries ciphertext as Base64 text. Both directions first pass
 * the key string through adjustKeyLength, so it is exactly 16 characters before its UTF-8 bytes
 * become the key. getKey builds that string from IT.getGuestId, with a fixed fallback. encrypt
 * lets every exception propagate, while decrypt turns any failure into an empty string.
 */
package com.welvatix.Helper;

import android.util.Base64;
import android.util.Log;

import com.fenvitix.tools.IT;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES";

    private static final String DEFAULT_KEY = "HOK_CLOUD_LOGIN";

    private static final int AES_KEY_SIZE = 16;

    public static String encrypt(String key, String plaintext)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        key = adjustKeyLength(key, AES_KEY_SIZE);
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));

        // Base64.DEFAULT inserts line breaks; decrypt decodes with the same flag, which accepts
        // them.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Returns "" on any failure, such as malformed Base64, a wrong key or bad padding, so a caller
     * cannot tell a failure from an encrypted empty string.
     */
    public static String decrypt(String key, String ciphertext) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(adjustKeyLength(key, AES_KEY_SIZE).getBytes("UTF-8"), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decodedBytes = Base64.decode(ciphertext, Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, "UTF-8");
        } catch (Exception e) {
            Log.e("TAG", "Decryption failed", e);
            return "";
        }
    }

    /**
     * Pads with '0' or truncates to the required length: "abc" becomes "abc" followed by thirteen
     * '0' characters, and a 20-character key keeps its first 16. Length counts chars, so a key
     * with non-ASCII characters gives more than 16 UTF-8 bytes, and cipher init can reject it.
     */
    private static String adjustKeyLength(String key, int requiredLength) {
        if (key.length() < requiredLength) {
            StringBuilder adjustedKey = new StringBuilder(key);
            while (adjustedKey.length() < requiredLength) {
                adjustedKey.append('0');
            }
            return adjustedKey.toString();
        } else if (key.length() > requiredLength) {
            return key.substring(0, requiredLength);
        }
        return key;
    }

    public static String getKey() {
        String xwid = IT.getGuestId("");
        // A null, empty or whitespace-only id falls back to DEFAULT_KEY, whose 15 characters get
        // one '0' appended.
        if (xwid == null || xwid.trim().isEmpty()) {
            Log.w("TAG", "xwid is null or empty.");
            xwid = DEFAULT_KEY;
        }

        return adjustKeyLength(xwid, AES_KEY_SIZE);
    }
}
