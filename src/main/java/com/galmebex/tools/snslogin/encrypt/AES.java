/*
 * Generates random 32-character key strings and encrypts bytes with them; generateKeyString draws
 * each character uniformly from 62 letters and digits using SecureRandom, and encrypt derives both
 * the key and the IV from the same byte array.
 */
package com.galmebex.tools.snslogin.encrypt;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. The key is a fresh random 32-character string whose
 * ASCII bytes are the key; the IV is the first 16 of those bytes.
 */
public class AES {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String generateKeyString() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes or init throws InvalidKeyException, and a
        // 32-character ASCII key gives 32 bytes. PKCS5 always adds padding: 20 bytes encrypt to
        // 32, and 32 bytes encrypt to 48.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        return cipher.doFinal(data);
    }
}
