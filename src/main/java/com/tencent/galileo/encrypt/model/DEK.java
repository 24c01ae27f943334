package com.tencent.galileo.encrypt.model;

/**
 * A data encryption key from the key server: the plaintext key (Base64 of the AES key bytes) that
 * encrypts payloads here, and its server-side ciphertext that travels in the "Encrypted" header.
 */
public class DEK {
    private final String plaintext;
    private final String ciphertext;

    public DEK(String plaintext, String ciphertext) {
        this.plaintext = plaintext;
        this.ciphertext = ciphertext;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public String getCiphertext() {
        return ciphertext;
    }
}
