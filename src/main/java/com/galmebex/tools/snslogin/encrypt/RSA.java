/*
 * Turns a Base64 X.509 public key into an RSAPublicKey and encrypts with it; a malformed key
 * surfaces as a GeneralSecurityException from generatePublic.
 */
package com.galmebex.tools.snslogin.encrypt;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public key (Base64 of the X.509 SubjectPublicKeyInfo) and encryption with PKCS#1 v1.5
 * padding.
 */
public class RSA {

    public static RSAPublicKey loadPublicKey(String publicKeyBase64) throws GeneralSecurityException {
        byte[] encoded = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encryptByPublicKey(byte[] data, RSAPublicKey publicKey) throws GeneralSecurityException {
        // PKCS#1 v1.5 accepts at most the modulus length minus 11 bytes, which is 245 bytes for a
        // 2048-bit key; the output is always exactly the modulus length, 256 bytes in that case.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
