/*
 * Stands in for the services around the store: the member service (MemberCheckEmail.php, MemberRegister.php,
 * MemberForgotPwd.php, MobileAuth, FBAuth, GoogleAuth, GetMemberProfile), the member record API
 * (LoginAppForMember.php, GetMemberData.php, StartAppForMember.php; AES data + RSA-wrapped key), the AWS Lambda
 * public-key function ("…/functions/<name>/invocations"), push registration (snsdata.php,
 * del_tagdata_topic.php), the ad API (userBehaviorApplicationPlatformAPI) and the web login pages.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Members {
    private final Store store;
    private final JSONArray ads;
    private final KeyPair keys;
    private final int keyId = 1;
    /** um2 cookie -> account */
    final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<String, JSONObject> devices = new HashMap<>();

    Members(String dir, Store store) throws Exception {
        this.store = store;
        this.ads = new JSONArray(Store.read(dir, "ads.json"));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
    }

    synchronized StubServer.Res answer(StubServer.Req q) throws Exception {
        String r = q.route;
        if (r.equals("invocations")) return lambda(q);
        if (r.equals("Login") && q.path.contains("GTAuth")) {
            // GET: the partner sign-in page (its logo tells the app the partner page is up); POST from it: the
            // login host signs the member in (um2 cookie) and prints the member as JSON in a pre element
            JSONObject m = q.method.equals("POST") ? passwordMember(q.get("account"), q.get("password")) : null;
            if (m == null) {
                return StubServer.Res.html("Login", "<img src=\"https://sso.partner.example/cas/img/logo.png\">"
                        + (q.method.equals("POST") ? "Wrong email or password. " : "")
                        + "<form method=\"post\" action=\"https://login.bookstore.example/Member/GTAuth/Login\">Email "
                        + "<input name=\"account\"> Password <input type=\"password\" name=\"password\"> <button>Login</button></form>");
            }
            String um2 = UUID.randomUUID().toString().replace("-", "");
            String account = m.getString("account");
            sessions.put(um2, account);
            StubServer.Res res = StubServer.Res.html("Login", "<pre>" + new JSONObject().put("account", account)
                    .put("member_id", uid(account)).put("email", m.optString("email")) + "</pre>");
            res.setCookie = "um2=" + um2 + "; Path=/";
            return res;
        }
        if (r.equals("LogoutSuccess")) return StubServer.Res.html("Logged out", "You have logged out.");
        if (r.startsWith("userBehaviorApplicationPlatformAPI")) return StubServer.Res.json(ad(q));
        JSONObject j;
        switch (r) {
            case "MemberCheckEmail.php":
                j = registered(q.get("email")) ? Store.fail("E01", "this email is already registered")
                        : Store.fail("000", "this email can be used");
                break;
            case "MemberRegister.php": j = register(q); break;
            case "MemberForgotPwd.php":
                j = registered(q.get("email")) ? Store.fail("000", "a mail to reset the password was sent to " + q.get("email"))
                        : Store.fail("E02", "this email is not registered");
                break;
            case "MobileAuth": case "FBAuth": case "GoogleAuth": return auth(q);
            case "GetMemberProfile": j = profile(q); break;
            case "LoginAppForMember.php": case "GetMemberData.php": case "StartAppForMember.php": j = record(q); break;
            case "snsdata.php":
                devices.put(q.get("deviceid") + "/" + q.get("package_name"), new JSONObject(q.f));
                j = Store.ok();
                break;
            case "del_tagdata_topic.php":
                j = Store.ok().put("message", devices.remove(q.get("deviceid") + "/" + q.get("package_name")) == null ? "not registered" : "removed");
                break;
            default: return null;
        }
        return StubServer.Res.json(j);
    }

    private boolean registered(String email) {
        for (JSONObject m : store.members.values()) if (!email.isEmpty() && email.equalsIgnoreCase(m.optString("email"))) return true;
        return false;
    }

    private JSONObject register(StubServer.Req q) throws JSONException {
        String email = q.get("email");
        if (registered(email)) return Store.fail("E01", "this email is already registered");
        if (!email.contains("@") || q.get("password").length() < 6) return Store.fail("E03", "email or password not valid");
        store.member(email).put("email", email).put("password", q.get("password")).put("nickname", q.get("account"))
                .put("mobile", q.get("mobile")).put("orderedm", q.get("orderedm"));
        return Store.fail("000", "registered, welcome");
    }

    /** MobileAuth checks email and password; FBAuth/GoogleAuth accept only a token a member holds in the data. */
    private StubServer.Res auth(StubServer.Req q) throws JSONException {
        JSONObject found = q.route.equals("MobileAuth") ? passwordMember(q.get("account"), q.get("password")) : null;
        for (JSONObject m : store.members.values()) {
            if (!q.route.equals("MobileAuth") && !q.get("access_token").isEmpty()
                    && q.get("access_token").equals(m.optString(q.route.equals("FBAuth") ? "fb_token" : "google_token"))) found = m;
        }
        if (found == null) {
            return StubServer.Res.json(Store.fail("E03", q.route.equals("MobileAuth") ? "wrong email or password" : "token not accepted"));
        }
        String um2 = UUID.randomUUID().toString().replace("-", "");
        String account = found.getString("account");
        sessions.put(um2, account);
        StubServer.Res res = StubServer.Res.json(Store.ok().put("account", account).put("uid", uid(account))
                .put("token_for_business", "tfb" + uid(account)));
        res.setCookie = "um2=" + um2 + "; Path=/";
        return res;
    }

    private JSONObject passwordMember(String email, String password) {
        JSONObject found = null;
        for (JSONObject m : store.members.values()) {
            if (email.equalsIgnoreCase(m.optString("email")) && !m.optString("password").isEmpty()
                    && password.equals(m.optString("password"))) found = m;
        }
        return found;
    }

    static String uid(String account) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            return String.valueOf(Math.abs(((d[0] & 0x7F) << 24 | (d[1] & 0xFF) << 16 | (d[2] & 0xFF) << 8 | (d[3] & 0xFF))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject profile(StubServer.Req q) throws JSONException {
        String account = sessions.get(q.cookies.get("um2"));
        if (account == null || !q.get("account").isEmpty() && !q.get("account").equals(account)) {
            return Store.fail("E04", "not signed in").put("account", "null");
        }
        JSONObject m = store.member(account);
        return Store.ok().put("account", account).put("email", m.optString("email")).put("nickname", m.optString("nickname"))
                .put("imgAvatar", store.avatar(m, "reader")).put("mobile", m.optString("mobile")).put("gender", m.optString("gender"))
                .put("birthday", m.optString("birthday")).put("location", m.optString("location")).put("blog", "");
    }

    /** The record APIs: data = AES(JSON) with a random key string, key = RSA(public half handed out by the Lambda). */
    private JSONObject record(StubServer.Req q) throws Exception {
        if (!String.valueOf(keyId).equals(q.get("id"))) return Store.fail("E05", "unknown key id");
        JSONObject plain;
        try {
            plain = new JSONObject(decrypt(q.get("key"), q.get("data")));
        } catch (Exception e) {
            return Store.fail("E05", "cannot decrypt: " + e);
        }
        // the member named by member_id (value1 for GetMemberData), else the first value that names a signed-in
        // member ("FB/<uid>", "G+/<uid>", the account) or one of its um2 cookies
        String memberId = plain.optString(q.route.equals("GetMemberData.php") ? "value1" : "member_id");
        String account = signedIn(memberId);
        JSONArray names = plain.names();
        for (int i = 0; names != null && i < names.length() && account == null; i++) {
            String v = plain.optString(names.getString(i));
            account = signedIn(v);
            memberId = sessions.containsKey(v) ? account : v;
        }
        if (q.route.equals("StartAppForMember.php")) return Store.ok().put("loginStatus", account != null ? "001" : "002");
        if (account == null) return Store.fail("E04", "member not signed in");
        JSONObject m = store.member(account);
        JSONObject row = new JSONObject().put("member_id", memberId).put("big_udn_id", uid(account)).put("name", m.optString("nickname"))
                .put("link", "").put("profile_picture", store.avatar(m, "reader")).put("email", m.optString("email"))
                .put("mobile_number", m.optString("mobile")).put("birthday", m.optString("birthday")).put("gender", m.optString("gender"))
                .put("location", m.optString("location")).put("old_member_id", "").put("sns_type", plain.optString("sns_type", "udn"))
                .put("sns_account", account).put("token_for_business", "tfb" + uid(account)).put("last_app", plain.optString("last_app"));
        if (q.route.equals("LoginAppForMember.php")) m.put("last_app", plain.optString("last_app"));
        return Store.ok().put("result", new JSONArray().put(row));
    }

    /** The account a member id or um2 cookie stands for, when that member has signed in. */
    private String signedIn(String id) {
        if (sessions.containsKey(id)) return sessions.get(id);
        for (String account : sessions.values()) {
            if (id.equals(account) || id.equals("FB/" + uid(account)) || id.equals("G+/" + uid(account))) return account;
        }
        return null;
    }

    /** RSA PKCS#1 (or OAEP) unwraps the AES key string; AES/CBC/PKCS5 with the key's first 16 bytes as IV (or an IV before the data, ECB, a zero IV) opens the data. */
    String decrypt(String key, String data) throws Exception {
        byte[] wrapped = Base64.getDecoder().decode(key.trim().replace(' ', '+'));
        byte[] aesKey = null;
        for (String mode : new String[] {"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"}) {
            try {
                Cipher rsa = Cipher.getInstance(mode);
                rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                aesKey = rsa.doFinal(wrapped);
                break;
            } catch (java.security.GeneralSecurityException e) {
                aesKey = null;
            }
        }
        if (aesKey == null) throw new IllegalArgumentException("key does not open with the private key");
        byte[] bytes = Base64.getDecoder().decode(data.trim().replace(' ', '+'));
        SecretKeySpec spec = new SecretKeySpec(aesKey, "AES");
        java.security.GeneralSecurityException last = null;
        for (String mode : new String[] {"CBC-key", "CBC-prefix", "ECB", "CBC-zero"}) {
            try {
                Cipher aes = Cipher.getInstance(mode.equals("ECB") ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
                byte[] iv = mode.equals("CBC-key") ? java.util.Arrays.copyOf(aesKey, 16)
                        : mode.equals("CBC-prefix") ? java.util.Arrays.copyOf(bytes, 16) : new byte[16];
                if (mode.equals("ECB")) {
                    aes.init(Cipher.DECRYPT_MODE, spec);
                } else {
                    aes.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
                }
                int skip = mode.equals("CBC-prefix") ? 16 : 0;
                String s = new String(aes.doFinal(bytes, skip, bytes.length - skip), StandardCharsets.UTF_8).trim();
                if (s.startsWith("{")) return s;
            } catch (java.security.GeneralSecurityException e) {
                last = e;
            }
        }
        throw last != null ? last : new IllegalArgumentException("data does not open with the key");
    }

    /** The Lambda function (whatever its name) that hands out the public key: [key id, Base64 X.509 public key]. */
    private StubServer.Res lambda(StubServer.Req q) throws JSONException {
        // No request signature or Authorization header is checked before the key is handed out,
        // whereas AWS Lambda refuses an unsigned invoke request.
        JSONArray a = new JSONArray().put(keyId).put(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        StubServer.Res r = new StubServer.Res();
        r.body = a.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private JSONObject ad(StubServer.Req q) throws JSONException {
        String pos = q.get("material_position");
        JSONObject hit = null;
        for (int i = 0; i < ads.length(); i++) {
            JSONObject a = ads.getJSONObject(i);
            if (a.getString("material_position").equals(pos) || hit == null && a.getString("material_position").equals("*")) hit = a;
        }
        if (hit == null || pos.isEmpty()) return new JSONObject().put("status", false).put("error_message", "no ad for this position");
        return new JSONObject().put("status", true).put("error_message", "").put("ad_type", hit.getString("ad_type"))
                .put("ad_page_times", hit.optInt("ad_page_times", 2))
                .put("ad_metaData", new JSONObject().put("ad_name", hit.getString("ad_name")).put("material_position", pos))
                .put("ad_list", hit.getJSONArray("ad_list"));
    }
}
