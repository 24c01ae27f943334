/*
 * Produces HMAC-SHA256 signatures as lowercase hex text. hmacSha256Hex keys a Mac with the UTF-8
 * bytes of the key and hex-encodes the digest. sign chains two such calls, and the first call's
 * hex output is used as text, not as raw digest bytes, for the key of the second.
 */
package com.bytedance.tiktok.game.common.config;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

public final class HmacSigner {
    public static String hmacSha256Hex(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(Charsets.UTF_8), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keySpec);
        byte[] inputBytes = data.getBytes(Charsets.UTF_8);
        byte[] hashBytes = mac.doFinal(inputBytes);
        StringBuilder hashStringBuilder = new StringBuilder();
        for (byte b : hashBytes) {
            // Masking with 0xFF maps the signed byte into 0 to 255, so -1 becomes "ff" rather than
            // a negative eight-digit hex string.
            String hex = Integer.toHexString(b & 0xFF);
            // toHexString drops leading zeros, so 0x0a gives "a"; padding keeps each byte at two
            // characters and a 32-byte digest at 64.
            if (hex.length() == 1) {
                hashStringBuilder.append('0');
            }
            hashStringBuilder.append(hex);
        }
        return hashStringBuilder.toString();
    }

    // Derives a key from date/region/service with the secret, then signs the string with it.
    @NotNull
    public static String sign(@NotNull SignParams signParams) throws InvalidKeyException, NoSuchAlgorithmException {
        String keyDate = hmacSha256Hex(signParams.date + "/" + signParams.region + "/" + signParams.service, signParams.secret);
        return hmacSha256Hex(signParams.stringToSign, keyDate);
    }
}
