package org.cynodex.auth;

/**
 * Repeating-key XOR of the authentication protocol; decoding is the same operation as encoding.
 */
public class XOR {

    /**
     * The output has data's length and the key repeats over it. A zero-length key throws
     * ArithmeticException once data is non-empty.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    public static byte[] decode(byte[] data, byte[] key) {
        return encode(data, key);
    }
}
