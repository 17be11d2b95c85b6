/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a fixed key and IV,
 * and carries the ciphertext as Base64 without padding. encode and decode are inverses, and decode
 * expects exactly the text that encode produced. getSecretKey separately rearranges the key into a
 * longer string.
 */
package com.galmebex.tools.snslogin.encrypt;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Des {
    private static final String secretKey = "YOUR_KEY";


    // 12345678 => 5678 + ABCDEFGHABCDEFGHABCDEFGH + 1234
    public static String getSecretKey() {
        String newKey = null;
        // secretKey must have at least eight characters, or substring throws.
        newKey = secretKey.substring(4, 8);
        newKey += "ABCDEFGHABCDEFGHABCDEFGH";
        newKey += secretKey.substring(0, 4);
        return newKey;
    }
    /**
     * encode and decode share this IV; both sides must use the same IV for a round trip to
     * succeed.
     */
    private static byte[] iv = new byte[] { 0x12, 0x34, 0x56, (byte) 0x78, (byte) 0x90,
            (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

    public static String decode(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        // DES needs at least eight key bytes, and a shorter secretKey makes init throw
        // InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key,zeroIv);
        // The NO_PADDING flag matches the output of encode; a wrong key or altered text usually
        // fails here with BadPaddingException.
        byte[] encryptedData = cipher.doFinal(Base64.decode(str, Base64.NO_PADDING));
        return new String(encryptedData);

    }

    public static String encode(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(secretKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        // getBytes here and new String in decode both use the platform default charset, so
        // non-ASCII text round-trips only when both sides share that default.
        byte[] encryptedData = cipher.doFinal(str.getBytes());
        return Base64.encodeToString(encryptedData, Base64.NO_PADDING);
    }

}
