/*
 * Turns a response string into plain text. StringDecoder yields bytes; the first byte is the key,
 * and each later byte minus the key is narrowed back to a byte. For example, key 3 and byte 104
 * give 101. An empty decoded array throws at the key read.
 */
package com.dorredor.bassbooster.musicplayer.free.musicplayer.tool.network;

public class ResponseDecryptor {

    /**
     * The first decoded byte is the key; every following byte is shifted back by it.
     */
    public static String decrypt(String response) throws Exception {
        byte[] keyed = StringDecoder.decode(response);
        byte key = keyed[0];
        byte[] decrypted = new byte[keyed.length - 1];

        for(int i = 1; i <= decrypted.length; ++i) {
            int shifted = keyed[i] - key;
            byte plain;
            if(shifted > 255 && keyed[i] >= 128) {
                plain = keyed[i];
            } else {
                plain = (byte)shifted;
            }

            decrypted[i - 1] = plain;
        }

        // Bytes become text using the platform default charset.
        return new String(decrypted);
    }

}
