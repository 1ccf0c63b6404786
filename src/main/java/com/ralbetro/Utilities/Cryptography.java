package com.ralbetro.Utilities;

import java.nio.charset.StandardCharsets;

public class Cryptography {

    private static String key = "CHANGE_ME_KEY";

    public static String encrypt(String message) throws Exception {

        byte[] messageBytes = message.getBytes();
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[messageBytes.length];
        for (int i = 0; i < messageBytes.length; i++)
            result[i] = (byte)(messageBytes[i] ^ keyBytes[i % keyBytes.length]);
        String messageChiper = new String(result);

        return messageChiper;
    }

    public static String decrypt(String messageChiper) throws Exception {
        return encrypt(messageChiper);
    }
}
