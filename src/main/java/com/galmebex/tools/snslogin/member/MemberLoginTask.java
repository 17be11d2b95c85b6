/*
 * Runs a member login off the main thread and reports the outcome to a listener. The task first
 * posts account credentials or a social access token to a login endpoint picked by `type`. On a
 * success status it uses the um2 cookie from that response to fetch the member profile and builds
 * a MemberData. That data is turned into JSON, encrypted with a fresh AES key wrapped by a
 * server-supplied RSA public key, and posted to a login-record API. The first record that API
 * returns is written to the local member database and handed back. onPostExecute sends the result
 * to the listener, so setLoginListener has to be called before execute.
 */
package com.galmebex.tools.snslogin.member;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.encrypt.AES;
import com.galmebex.tools.snslogin.encrypt.Des;
import com.galmebex.tools.snslogin.encrypt.RSA;
import com.galmebex.tools.snslogin.lambda.getPublicKeyHelper;
import com.galmebex.tools.snslogin.sqlite.MemberDBHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MemberLoginTask extends AsyncTask<Void,Void,MemberData> {
    /**
     * Caller-supplied request values: the code reads "account", "password", "siteName" and
     * "access_token", and the Google branch writes "access_token" into this same map.
     */
    private HashMap<String,String> task_params;
    /**
     * Compared against the PublicVariable login_type constants. Any other value leaves the URL
     * null and ends in the "url is null" failure.
     */
    private int type;
    private Context mContext;
    private Account mAccount;
    private LoginListener mListener;
    /**
     * Set from the login response, or to "" when it is absent. It is reused as both uid fields of
     * the final record and to build the "G+/" and "FB/" member ids.
     */
    private String uid;
    /**
     * Set by the branch that picked the login type. It is carried into the MemberData objects and
     * the database row.
     */
    private String sns_type;
    private String token_for_business;
    private String last_app;
    /**
     * Stays null until a failure path sets it, and is passed as-is to onLoginFailed. A record
     * reply of status "200" with an empty "result", or with no "status" at all, returns null
     * without setting it.
     */
    private String login_message=null;
    private String AWS_Cognito_ID;

    /**
     * Keeps a reference to the given map rather than a copy, so the Google branch's put of
     * "access_token" is visible to the caller.
     */
    public MemberLoginTask(Context context, int type, HashMap<String, String> task_params,
                           Account account,String last_app,String AWS_Cognito_ID) {
        mContext=context;
        this.type = type;
        this.task_params = task_params;
        this.mAccount=account;
        this.last_app=last_app;
        this.AWS_Cognito_ID = AWS_Cognito_ID;
    }

    /**
     * Hybrid encryption: a random AES key encrypts the plaintext, and the RSA public key encrypts
     * that AES key's string bytes. Both results are Base64-encoded without padding or line breaks.
     * Any exception yields null; the caller then calls getString on it, which throws into
     * doInBackground's catch.
     */
    private JSONObject RSA_AES_ENCRYPT(String public_key,String plainText){
        JSONObject json = null;
        try {
            //1.AES random key
            String aes_key = AES.generateKeyString();

            //2.load RSA Public Key
            RSAPublicKey rsa_public_key = RSA.loadPublicKey(public_key);

            //3.ENCRYPT
            //3.1.plainText使用AES加密
            byte[] encrypt_data = AES.encrypt(plainText.getBytes(), aes_key.getBytes());

            //3.2.AES的key使用公鑰加密產生key
            byte[] encrypt_key = RSA.encryptByPublicKey(aes_key.getBytes(), rsa_public_key);

            //Base64 parser
            json = new JSONObject();
            // "key" carries the RSA-wrapped AES key and "data" carries the AES ciphertext. The
            // record API receives both, plus the key id, as separate form fields.
            json.put("key",Base64.encodeToString(encrypt_key,Base64.NO_PADDING | Base64.NO_WRAP))
                    .put("data",Base64.encodeToString(encrypt_data,Base64.NO_PADDING | Base64.NO_WRAP));

        }catch (Exception e){
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    //回傳properties 中的cookies 值
    private String getCookies(String key,HttpsURLConnection conn){
        // A new CookieManager is built on every call, so no cookie state carries over between
        // calls. Each call re-reads the Set-Cookie headers already received on conn and returns
        // the value of the first cookie whose name equals key, or null.
        String cookies_value=null;
        CookieManager cookieManager = new CookieManager();
        // header names are matched without regard to case: the JDK's map keeps them as the server spelled them
        List<String> cookies = null;
        // If several header entries match case-insensitively, the last one seen wins, because each
        // match overwrites `cookies`.
        for (java.util.Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("set-cookie".equalsIgnoreCase(header.getKey())) cookies = header.getValue();
        }
        if (cookies != null)
        {
            for (String cookie : cookies)
            {
                // HttpCookie.parse can return more than one cookie for a header, and only the
                // first is kept. For example, "um2=abc; Path=/" stores a cookie named um2 with
                // value abc.
                cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }
        if(cookieManager.getCookieStore().getCookies().size()!=0){
            for(int i=0;i<cookieManager.getCookieStore().getCookies().size();i++){
                // The name comparison is case-sensitive, so a cookie named "UM2" does not match
                // "um2".
                if(cookieManager.getCookieStore().getCookies().get(i).getName().equals(key)){
                    cookies_value=cookieManager.getCookieStore().getCookies().get(i).getValue();
                    break;
                }
            }
        }
        // A missing cookie returns null. The callers concatenate the result, so it becomes the
        // text "null" in the Cookie header.
        return cookies_value;
    }

    /**
     * Three network stages run in order, each needing the previous one's result. The login call
     * gives the um2 cookie, status, uid and account. The profile call gives the member fields. The
     * record call gives the stored member row. Every path that does not return a record falls
     * through to the final `return null`.
     */
    @Override
    protected MemberData doInBackground(Void... voids) {
        try {
            URL url=null;
            MemberData mMember = null;
            String urlParameters=null;
            // Only account and password are URL-encoded, so a password like "a&b" is sent as
            // "a%26b" and cannot split into an extra form field. siteName is appended unencoded.
            if(type==PublicVariable.login_type_udn){
                url = new URL(PublicVariable.udn_login_url);
                urlParameters=
                        "account="+URLEncoder.encode(task_params.get("account"), "UTF-8")+"&"+
                                "password="+URLEncoder.encode(task_params.get("password"), "UTF-8")+"&"+
                                "site="+task_params.get("siteName");
                sns_type="udn";
            }else if(type==PublicVariable.login_type_google){
                url = new URL(PublicVariable.udn_google_auth_url);
                // getToken does blocking network work, which is why it runs here in
                // doInBackground. The token is stored in task_params and then read back for the
                // body.
                String token = GoogleAuthUtil.getToken(mContext,mAccount, "oauth2:profile email");
                task_params.put("access_token",token);
                urlParameters="access_token="+task_params.get("access_token")+"&"+
                        "site="+task_params.get("siteName");
                sns_type="G+";
            }else if(type==PublicVariable.login_type_facebook) {
                url = new URL(PublicVariable.udn_facebook_auth_url);
                // The Facebook branch expects the caller to have already put "access_token" in
                // task_params.
                urlParameters="access_token="+task_params.get("access_token")+"&"+
                        "site="+task_params.get("siteName");
                sns_type="FB";
            }

            //connection
            if(url!=null) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                //custom ssl socket, using the platform's default certificate validation
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                // Passing null for both key and trust managers makes the context use the platform
                // defaults. The same factory is reused for the profile connection.
                sslcontext.init(null, null, new SecureRandom());
                SSLSocketFactory socketFactory = sslcontext.getSocketFactory();
                conn.setSSLSocketFactory(socketFactory);

                conn.setRequestMethod("POST");
                // A connect timeout of 7 seconds is set on this connection only; the profile
                // connection keeps its default.
                conn.setConnectTimeout(7000);
                conn.setDoOutput(true);
                //post data
                byte[] urlParametersBytes = urlParameters.getBytes("UTF-8");
                // Opening the output stream sends the POST body, so the method and doOutput must
                // be set before this line.
                OutputStream out = conn.getOutputStream();
                out.write(urlParametersBytes);
                out.close();
                //response
                InputStream in = new BufferedInputStream(conn.getInputStream());
                // The reader buffer is only 8 characters, which affects speed, not content.
                // readLine drops newlines and the loop adds them back, which the JSON parser
                // ignores.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();
                reader.close();
                JSONObject jsonObject = new JSONObject(sb.toString());
                String status_str=null;
                if(jsonObject.has("status")){
                    // Handles "status" sent as either a number or a string. optInt turns 200 or
                    // "200" into 200, giving "200". A value like "ok" makes optInt return 0, so
                    // optString yields "ok". The result is compared with udn_loginStatus_Success.
                    status_str = jsonObject.optInt("status") != 0 ?
                            String.valueOf(jsonObject.optInt("status")) : jsonObject.optString("status");
                }
                if(status_str!=null&&status_str.equals(PublicVariable.udn_loginStatus_Success)) {
                    //將基本資料及token抓出來
                    if(jsonObject.has("token_for_business")){
                        // Missing business token and uid default to "" so the later MemberData and
                        // database insert receive non-null strings.
                        token_for_business=jsonObject.getString("token_for_business");
                    }else{
                        token_for_business="";
                    }
                    if(jsonObject.has("uid")){
                        uid=jsonObject.getString("uid");
                    }else{
                        uid="";
                    }

                    //====參考驗證用user_api=====

                    //連線user_api
                    HttpsURLConnection conn2=(HttpsURLConnection)new URL(PublicVariable.udn_member_profile_url).openConnection();

                    //custom ssl socket
                    conn2.setSSLSocketFactory(socketFactory);

                    // The profile request is authenticated by the um2 cookie from the first
                    // response. It posts the "account" from the login reply, and getString throws
                    // into the catch if that key is absent.
                    conn2.setRequestMethod("POST");
                    conn2.setDoOutput(true);
                    //set um2 cookies
                    conn2.setRequestProperty("Cookie", "um2=" + getCookies("um2", conn));
                    //post data
                    String urlParameters2 = "account=" + jsonObject.getString("account");
                    // Unlike the login body, this account value is not URL-encoded before sending.
                    byte[] urlParametersBytes2 = urlParameters2.getBytes("UTF-8");

                    OutputStream out2 = conn2.getOutputStream();
                    out2.write(urlParametersBytes2);
                    out2.close();
                    //response
                    InputStream in2 = new BufferedInputStream(conn2.getInputStream());
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(in2, "utf-8"), 8);
                    StringBuilder sb2 = new StringBuilder();
                    String line2 = null;
                    while ((line2 = reader2.readLine()) != null) {
                        sb2.append(line2 + "\n");
                    }
                    in2.close();
                    reader2.close();
                    JSONObject jsonObject2 = new JSONObject(sb2.toString());
                    String member_id, mobile_number, gender, birthday, location, blog;
                    //資料為空則以空字串亦代
                    member_id = "";
                    mobile_number = jsonObject2.has("mobile") ? jsonObject2.getString("mobile") : "";
                    gender = jsonObject2.has("gender") ? jsonObject2.getString("gender") : "";
                    birthday = jsonObject2.has("birthday") ? jsonObject2.getString("birthday") : "";
                    location = jsonObject2.has("location") ? jsonObject2.getString("location") : "";
                    blog = jsonObject2.has("blog") ? jsonObject2.getString("blog") : "";

                    //判別三種會員型態(UDN東西會員/Google會員/FB會員)並依不同資料結構，建構不同的會員資料
                    if (type == PublicVariable.login_type_udn) {

                        // Android's getString returns "null" for a JSON null, so the third test
                        // rejects that text. The `!= null` test never fails. The account becomes
                        // both the member id and the big id, and missing "email", "nickname" or
                        // "imgAvatar" throw into the catch.
                        if (jsonObject2.has("account") && jsonObject2.getString("account")!=null && !jsonObject2.getString("account").equals("null")) {
                            mMember = new MemberData(getCookies("um2", conn), jsonObject2.getString("account"), Build.SERIAL,
                                    jsonObject2.getString("account"), sns_type,jsonObject2.getString("account"), token_for_business, jsonObject2.getString("email"),
                                    jsonObject2.getString("nickname"), blog, jsonObject2.getString("imgAvatar"), jsonObject2.getString("email"), mobile_number, birthday, gender,
                                    location, last_app, member_id, "Android");
                        }
                    } else if (type == PublicVariable.login_type_google) {
                        if (jsonObject2.has("account") && jsonObject2.getString("account")!=null && !jsonObject2.getString("account").equals("null")) {
                            // For social logins the member id is the prefix plus uid, so uid "123"
                            // gives "G+/123" here and "FB/123" in the Facebook branch.
                            mMember = new MemberData(getCookies("um2", conn), "G+/" + uid, Build.SERIAL,
                                    jsonObject2.getString("account"), sns_type, uid,
                                    token_for_business, jsonObject2.getString("email"), jsonObject2.getString("nickname"),blog, jsonObject2.getString("imgAvatar"),
                                    jsonObject2.getString("email"), mobile_number, birthday, gender, location, last_app,
                                    member_id, "Android");
                        }
                    } else if (type == PublicVariable.login_type_facebook) {
                        if (jsonObject2.has("account") && jsonObject2.getString("account")!=null && !jsonObject2.getString("account").equals("null")) {
                            mMember = new MemberData(getCookies("um2", conn), "FB/" + uid, Build.SERIAL,
                                    jsonObject2.getString("account"), sns_type, uid, token_for_business,
                                    jsonObject2.getString("email"), jsonObject2.getString("nickname"),
                                    blog, jsonObject2.getString("imgAvatar"),
                                    jsonObject2.getString("email"), mobile_number, birthday, gender,
                                    location, last_app, member_id, "Android");
                        }
                    }
                    // Reached when the account check failed or the type matched no branch, so no
                    // MemberData was built.
                    if (mMember == null) {
                        login_message="member data error";
                    }
                }else{
                    // The server's own "message" is preferred as the failure text for a
                    // non-success login status.
                    if(jsonObject.has("message")){
                        login_message=jsonObject.getString("message");
                    }else{
                        login_message="response error";
                    }
                }

                if (mMember != null) {
                    //建構RSA_AES_ENCRYPT各參數
                    String urlParams_new = mMember.getJSONObjectData().toString();

                    getPublicKeyHelper mHelper = new getPublicKeyHelper(mContext, AWS_Cognito_ID);
                    JSONObject keys;
                    // The same flag picks both the key source and the record URL below, so a test
                    // key is never sent to the official endpoint or the reverse.
                    if (!PublicVariable.udn_mobile_official_api) {
                        keys = mHelper.getPublicKeyTest();
                    } else {
                        keys = mHelper.getPublicKey();
                    }
                    //加密
                    JSONObject security_json = RSA_AES_ENCRYPT(keys.getString("key"), urlParams_new);

                    //====postdata_to_api=====

                    URL url_new = new URL(PublicVariable.udn_member_login_record_api);
                    if (!PublicVariable.udn_mobile_official_api) {
                        url_new = new URL(PublicVariable.udn_member_login_record_api_test);
                    }
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Only a 15-second read timeout is set; OkHttp defaults apply to
                        // connecting and writing.
                        builder.readTimeout(15000, TimeUnit.MILLISECONDS);
                        OkHttpClient mClient = builder.build();
                        // The "id" field tells the server which key pair produced "key", so it
                        // must come from the same `keys` object used for encryption.
                        FormBody formData = new FormBody.Builder()
                                .add("data", security_json.getString("data"))
                                .add("key", security_json.getString("key"))
                                .add("id", String.valueOf(keys.getInt("id")))
                                .build();
                        Request request = new Request.Builder()
                                .url(url_new)
                                .post(formData)
                                .build();
                        // execute() is synchronous and runs on this background thread. The body is
                        // read once through string().
                        Response response_new = mClient.newCall(request).execute();
                        JSONObject json = new JSONObject(response_new.body().string());
                        if (json.has("status")) {
                            // getString converts a numeric status to text, so both 200 and "200"
                            // pass this comparison.
                            if (json.getString("status").equals("200")) {

                                //取得現在會員資料
                                if (json.has("result") && json.getJSONArray("result").length() != 0) {
                                    // Only the first record of "result" is used; an empty array
                                    // falls through to a null return with no message.
                                    JSONObject result_json = json.getJSONArray("result").getJSONObject(0);

                                    MemberDBHelper dbHelper = new MemberDBHelper(mContext);
                                    // The um2 cookie is stored Des-encoded alongside
                                    // Des.getSecretKey(). In this insert, old_member_id comes
                                    // before location, while the MemberData constructor below
                                    // takes location first, so each call must follow its own
                                    // parameter order.
                                    dbHelper.insertData(
                                            result_json.getString("member_id"),
                                            Des.encode(getCookies("um2", conn)),
                                            Build.SERIAL,
                                            result_json.getString("big_udn_id"),
                                            sns_type,
                                            uid,
                                            token_for_business,
                                            uid,
                                            result_json.getString("name"),
                                            result_json.getString("link"),
                                            result_json.getString("profile_picture"),
                                            result_json.getString("email"),
                                            result_json.getString("mobile_number"),
                                            result_json.getString("birthday"),
                                            result_json.getString("gender"),
                                            last_app,
                                            result_json.getString("old_member_id"),
                                            result_json.getString("location"),
                                            Des.getSecretKey(),
                                            "Android");

                                    // The returned data comes from the server's stored record, not
                                    // from mMember. Its member id is the record's "member_id"
                                    // rather than the "G+/" or "FB/" form built earlier.
                                    return new MemberData(
                                            getCookies("um2", conn),
                                            result_json.getString("member_id"),
                                            Build.SERIAL,
                                            result_json.getString("big_udn_id"),
                                            sns_type,
                                            uid,
                                            token_for_business,
                                            uid,
                                            result_json.getString("name"),
                                            result_json.getString("link"),
                                            result_json.getString("profile_picture"),
                                            result_json.getString("email"),
                                            result_json.getString("mobile_number"),
                                            result_json.getString("birthday"),
                                            result_json.getString("gender"),
                                            result_json.getString("location"),
                                            last_app,
                                            result_json.getString("old_member_id"),
                                            "Android");
                                }
                            }else {
                                // A present but non-"200" status is reported with its value, for
                                // example "status: 500".
                                login_message="status: "+json.getString("status");
                            }
                        }
                }
            }else{
                // Reached when type matched none of the three login constants.
                login_message="url is null";

            }
        }catch (Exception e) {
            // This catch covers network errors, Google auth errors, missing JSON keys and a null
            // encryption result. All of them become the failure message, with the exception's
            // message appended (possibly "null").
            login_message="Exception: "+e.getMessage();
            e.printStackTrace();
        }
        // Reached on every path that did not return a stored record.
        return null;
    }

    @Override
    protected void onPostExecute(MemberData memberData) {
        super.onPostExecute(memberData);
        // Runs on the main thread after doInBackground. mListener is used without a null check, so
        // a listener must be set first.
        if(memberData!=null){
            mListener.onLoginSuccess(memberData);
        }else{
            mListener.onLoginFailed(login_message);
        }
    }

    public void setLoginListener(LoginListener listener){
        mListener=listener;
    }

    /**
     * Each finished task invokes exactly one of these. The failure message may be null when the
     * record API gave no status or no records.
     */
    public interface LoginListener {
        void onLoginSuccess(MemberData mData);
        void onLoginFailed(String message);
    }
}
