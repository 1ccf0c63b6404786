/*
 * Applies a repeating-key XOR to the UTF-8 bytes of a string. encrypt returns the result as
 * ISO-8859-1 text, and decrypt turns that text back into bytes and XORs them again with the same
 * key.
 */
package com.ralbetro.Utilities;

import java.nio.charset.StandardCharsets;

public class Cryptography {

    private static String key = "CHANGE_ME_KEY";

    public static String encrypt(String message) throws Exception {

        byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[messageBytes.length];
        // Byte i is paired with key byte i mod key length, so the key repeats. Applying XOR twice
        // with the same key byte restores the original byte.
        for (int i = 0; i < messageBytes.length; i++)
            result[i] = (byte)(messageBytes[i] ^ keyBytes[i % keyBytes.length]);
        // ISO-8859-1 maps each byte value from 0 to 255 to exactly one char and back, so decrypt's
        // getBytes recovers these exact bytes.
        String messageChiper = new String(result, StandardCharsets.ISO_8859_1);

        return messageChiper;
    }

    public static String decrypt(String messageChiper) throws Exception {
        byte[] chiperBytes = messageChiper.getBytes(StandardCharsets.ISO_8859_1);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[chiperBytes.length];
        for (int i = 0; i < chiperBytes.length; i++)
            result[i] = (byte)(chiperBytes[i] ^ keyBytes[i % keyBytes.length]);
        return new String(result, StandardCharsets.UTF_8);
    }
}
