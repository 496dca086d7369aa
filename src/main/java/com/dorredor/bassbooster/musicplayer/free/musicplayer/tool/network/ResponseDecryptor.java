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
            int e = keyed[i] - key;
            byte e1;
            if(e > 255 && keyed[i] >= 128) {
                e1 = (byte)keyed[i];
            } else {
                e1 = (byte)e;
            }

            decrypted[i - 1] = e1;
        }

        return new String(decrypted);
    }

}
