/*
 * Hex-encodes a MessageDigest hash of a byte array and, once at class load, fills a 256-entry
 * lookup table for table-driven CRC-64 checksums. digest returns lowercase hex, or null for null
 * or empty input or an unknown algorithm name.
 */
package psr.sdk.record.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static long[] CRC_TABLE = new long[256];
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Table-driven CRC-64 lookup table (reflected polynomial)
    static {
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int j = 0; j < 8; j++) {
                // Shifts right one bit per round and XORs in the constant when the bit shifted out
                // was 1; eight rounds process one byte value.
                crc = (crc >>> 1) ^ ((((int) crc) & 1) != 0 ? -7661587058870466123L : 0L);
            }
            CRC_TABLE[i] = crc;
        }
    }

    public static String digest(byte[] data, String algorithm) {
        String hex = null;
        if (data != null && data.length != 0) {
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(data);
                byte[] digest = md.digest();
                if (digest != null && digest.length != 0) {
                    char[] hexChars = new char[digest.length * 2];
                    for (int i = 0; i < digest.length; i++) {
                        byte b = digest[i];
                        int j = i * 2;
                        // The high nibble goes first. For byte 0xAB, the shift is sign-extended,
                        // but masking still yields 0xA, so the pair is "ab".
                        int index = ((byte) (b >>> 4)) & 15;
                        hexChars[j + 1] = HEX_DIGITS[b & 15];
                        hexChars[j] = HEX_DIGITS[index];
                    }
                    hex = new String(hexChars);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return hex;
    }
}
