package com.galmebex.tools.snslogin.lambda;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    /** The server side of the envelope: RSA-decrypt the AES key string, then AES-decrypt iv||data. */
    @Test
    public void envelopeOpensWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String plain = "{\"member_id\":\"reader@example.com\",\"sns_type\":\"udn\"}";

        JSONObject envelope = new getPublicKeyHelper(RuntimeEnvironment.getApplication(), "pool")
                .RSA_AES_ENCRYPT(publicKey, plain);

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] aesKey = rsa.doFinal(Base64.decode(envelope.getString("key"), Base64.DEFAULT));
        assertEquals(32, aesKey.length);

        byte[] data = Base64.decode(envelope.getString("data"), Base64.DEFAULT);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
        assertEquals(plain, new String(aes.doFinal(data, 16, data.length - 16), "UTF-8"));
    }
}
