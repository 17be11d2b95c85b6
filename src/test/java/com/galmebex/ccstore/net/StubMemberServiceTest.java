package com.galmebex.ccstore.net;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;

/** The stub member service: password sign-in, the um2 session, and the AES/RSA envelope of the record API. */
@RunWith(RobolectricTestRunner.class)
public class StubMemberServiceTest {

    private String cookie;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
    }

    private String post(String url, String body, String sendCookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        if (sendCookie != null) {
            c.setRequestProperty("Cookie", sendCookie);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String set = c.getHeaderField("Set-Cookie");
            cookie = set == null ? null : set.substring(0, set.indexOf(';'));
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void registeredPasswordSignsInAndWrongOneIsRefused() throws Exception {
        JSONObject wrong = new JSONObject(post("https://auth.member.example/Member/MobileAuth",
                "account=writer@example.com&password=nope&site=DCStore", null));
        assertEquals("E03", wrong.getString("status"));

        JSONObject auth = new JSONObject(post("https://auth.member.example/Member/MobileAuth",
                "account=writer@example.com&password=writer123&site=DCStore", null));
        assertEquals("200", auth.getString("status"));
        JSONObject profile = new JSONObject(post("https://auth.member.example/Member/GetMemberProfile",
                "account=writer@example.com", cookie));
        assertEquals("Mei Lin", profile.getString("nickname"));

        // record API: the key from the Lambda function wraps a fresh AES key that encrypts the member JSON
        JSONArray pukey = new JSONArray(post("https://lambda.ap-northeast-1.amazonaws.com/2015-03-31/functions/get_pukey/invocations", "{}", null));
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pukey.getString(1))));
        String aesKey = "0123456789abcdef";
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pub);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        String data = "{\"member_id\":\"writer@example.com\",\"sns_type\":\"udn\"}";
        String body = "data=" + URLEncoder.encode(Base64.getEncoder().withoutPadding().encodeToString(aes.doFinal(data.getBytes(StandardCharsets.UTF_8))), "UTF-8")
                + "&key=" + URLEncoder.encode(Base64.getEncoder().withoutPadding().encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8))), "UTF-8")
                + "&id=" + pukey.get(0);
        JSONObject record = new JSONObject(post("https://record.member.example/member/api/LoginAppForMember.php", body, null));
        assertEquals("200", record.getString("status"));
        assertEquals("writer@example.com", record.getJSONArray("result").getJSONObject(0).getString("member_id"));
    }
}
