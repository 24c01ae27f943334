package com.tencent.galileo.encrypt;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Base62 text encoding (0-9, A-Z, a-z) of the UTF-8 bytes, done in 32-byte blocks so long payloads
 * stay linear: each block becomes a fixed-width group (43 characters for a full block), most
 * significant digit first.
 */
public class GalileoBase62 {
    private static final char[] ALPHABET =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final BigInteger BASE = BigInteger.valueOf(62);
    private static final int BLOCK = 32;

    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder(bytes.length * 4 / 3 + 2);
        for (int start = 0; start < bytes.length; start += BLOCK) {
            int len = Math.min(BLOCK, bytes.length - start);
            byte[] block = new byte[len];
            System.arraycopy(bytes, start, block, 0, len);
            int width = (int) Math.ceil(len * 8 / (Math.log(62) / Math.log(2)));
            char[] group = new char[width];
            BigInteger value = new BigInteger(1, block);
            for (int i = width - 1; i >= 0; i--) {
                BigInteger[] qr = value.divideAndRemainder(BASE);
                group[i] = ALPHABET[qr[1].intValue()];
                value = qr[0];
            }
            out.append(group);
        }
        return out.toString();
    }
}
