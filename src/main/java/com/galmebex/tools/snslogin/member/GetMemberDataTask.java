/*
 * Loads one member's MemberData in the background, from either the local MemberDBHelper table or
 * the member-data API, and delivers it to a ResultListener on the main thread. params[0] is the
 * member id in both modes. For the API, {"value1": memberId} is AES-encrypted under a fresh key
 * that is wrapped with an RSA public key fetched through getPublicKeyHelper, then posted as the
 * form fields data, key and id. PublicVariable.udn_mobile_official_api selects both the URL and
 * the key function. A thrown exception, missing row, non-200 status or empty result all yield
 * null, which the listener still receives.
 */
package com.galmebex.tools.snslogin.member;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.encrypt.AES;
import com.galmebex.tools.snslogin.encrypt.Des;
import com.galmebex.tools.snslogin.encrypt.RSA;
import com.galmebex.tools.snslogin.lambda.getPublicKeyHelper;
import com.galmebex.tools.snslogin.sqlite.MemberDBHelper;

import java.net.URL;
import java.security.interfaces.RSAPublicKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class GetMemberDataTask extends AsyncTask<String, Void, MemberData> {
    /**
     * True reads the local database; false calls the remote API.
     */
    private boolean localData;
    private Context mContext;
    /**
     * Cognito identity pool id passed to getPublicKeyHelper for the Lambda key lookup.
     */
    private String AWS_Cognito_ID;
    private MemberDBHelper memberDBHelper;

    public GetMemberDataTask(Context mContext, String AWS_Cognito_ID, boolean localData) {
        this.mContext = mContext;
        this.AWS_Cognito_ID = AWS_Cognito_ID;
        this.localData = localData;

        memberDBHelper = new MemberDBHelper(mContext);
    }

    /**
     * Same hybrid encryption as getPublicKeyHelper.RSA_AES_ENCRYPT. Its null-on-failure result
     * makes doInBackground return null.
     */
    private JSONObject RSA_AES_ENCRYPT(String mPublicKeyBase64, String mPlainData) {
        try {

            String _s_AES_Key = AES.generateKeyString();
            RSAPublicKey _mRSAPublicKey = RSA.loadPublicKey(mPublicKeyBase64);
            byte[] data_byteAES = AES.encrypt(mPlainData.getBytes(), _s_AES_Key.getBytes());

            byte[] key_byteRSA = RSA.encryptByPublicKey(_s_AES_Key.getBytes(), _mRSAPublicKey);
            JSONObject _result_json = new JSONObject();

            _result_json
                    .put("key", Base64.encodeToString(key_byteRSA, Base64.NO_WRAP | Base64.NO_PADDING))
                    .put("data", Base64.encodeToString(data_byteAES, Base64.NO_WRAP | Base64.NO_PADDING));

            return _result_json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected MemberData doInBackground(String... params) {
        try {
            // 判斷獲取會員資料是否為內部資料庫
            if (localData) {
                // Calling execute with no arguments makes this throw, which the outer catch turns
                // into a null result.
                String _memberID = params[0];
                Cursor mCursor = memberDBHelper.getMemberData(_memberID);

                MemberData mem_data;

                // moveToFirst is false on an empty cursor, so a missing member gives null. If
                // several rows match, only the first is used.
                if (mCursor.moveToFirst() && mCursor.getCount() != 0) {
                    mem_data = fromRow(mCursor);
                } else {
                    mem_data = null;
                }

                // The cursor is closed only after its row has been copied into MemberData.
                mCursor.close();

                return mem_data;

            } else {
                // 輸出API網址
                URL url = new URL(PublicVariable.udn_get_member_data_api);
                // 判斷是否為測試機
                if (!PublicVariable.udn_mobile_official_api) {
                    // The test flag replaces the official URL before any request is built.
                    url = new URL(PublicVariable.udn_get_member_data_api_test);
                }

                // API參數
                String memberID = params[0];
                JSONObject paramsData = new JSONObject();
                paramsData.put("value1", memberID);

                JSONObject send_data;

                JSONObject rsa_key;
                getPublicKeyHelper mGetPublicKeyHelper = new getPublicKeyHelper(mContext, AWS_Cognito_ID);
                // The key source follows the same flag as the URL, so a test endpoint is sent data
                // encrypted with the test key.
                if (!PublicVariable.udn_mobile_official_api) {
                    rsa_key = mGetPublicKeyHelper.getPublicKeyTest();
                } else {
                    rsa_key = mGetPublicKeyHelper.getPublicKey();
                }
                // If the key lookup returned null, rsa_key.getString throws here and the task
                // yields null.
                send_data = RSA_AES_ENCRYPT(rsa_key.getString("key"), paramsData.toString());

                if (send_data == null) {
                    return null;
                } else {
                    OkHttpClient client = new OkHttpClient();
                    // id is read with getInt, so a numeric string such as "3" is accepted, while a
                    // non-numeric id throws and yields null.
                    FormBody formBody = new FormBody.Builder()
                            .add("data", send_data.getString("data")).add("key", send_data.getString("key")).add("id", String.valueOf(rsa_key.getInt("id")))
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();
                    // Blocking OkHttp call, which is acceptable only because doInBackground runs
                    // on a worker thread.
                    Response responses = client.newCall(request).execute();
                    JSONObject jobj = new JSONObject(responses.body().string());

                    // getString converts a numeric status, so both 200 and "200" match.
                    if (jobj.has("status") && jobj.getString("status").equals("200")) {
                        if (jobj.has("result") && jobj.getJSONArray("result").length() != 0) {
                            // Only the first result object is used. The first argument is null,
                            // the device id is Build.SERIAL, sns_account fills two positions, and
                            // the device type is fixed to "Android". Any missing field throws and
                            // yields null.
                            MemberData mem_data = new MemberData(null, jobj.getJSONArray("result").getJSONObject(0).getString("member_id"), Build.SERIAL, jobj.getJSONArray("result").getJSONObject(0).getString("big_udn_id"), jobj.getJSONArray("result").getJSONObject(0).getString("sns_type"), jobj.getJSONArray("result").getJSONObject(0).getString("sns_account"), jobj.getJSONArray("result").getJSONObject(0).getString("token_for_business"), jobj.getJSONArray("result").getJSONObject(0).getString("sns_account"), jobj.getJSONArray("result").getJSONObject(0).getString("name"), jobj.getJSONArray("result").getJSONObject(0).getString("link"), jobj.getJSONArray("result").getJSONObject(0).getString("profile_picture"), jobj.getJSONArray("result").getJSONObject(0).getString("email"), jobj.getJSONArray("result").getJSONObject(0).getString("mobile_number"), jobj.getJSONArray("result").getJSONObject(0).getString("birthday"), jobj.getJSONArray("result").getJSONObject(0).getString("gender"), jobj.getJSONArray("result").getJSONObject(0).getString("location"), jobj.getJSONArray("result").getJSONObject(0).getString("last_app"), jobj.getJSONArray("result").getJSONObject(0).getString("old_member_id"), "Android");
                            return mem_data;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(MemberData mMemberData) {
        // Runs on the main thread. The listener is optional, and a null result is passed to it
        // like any other.
        super.onPostExecute(mMemberData);
        if (mListener != null) {
            mListener.onFinished(mMemberData);
        }
    }

    private ResultListener mListener;

    public void setResultListener(ResultListener mListener) {
        this.mListener = mListener;
    }

    public interface ResultListener {
        void onFinished(MemberData mMemberData);
    }

    /**
     * A member table row as MemberData; the "um2" column goes through Des.decode. Columns are
     * passed by position, so this order must follow the MemberData constructor.
     */
    public static MemberData fromRow(Cursor mCursor) throws Exception {
        // getColumnIndexOrThrow throws if a column is missing, and Des.decode may throw as well.
        // Inside doInBackground, either case ends in a null result.
        return new MemberData(Des.decode(mCursor.getString(mCursor.getColumnIndexOrThrow("um2"))), mCursor.getString(mCursor.getColumnIndexOrThrow("member_id")), mCursor.getString(mCursor.getColumnIndexOrThrow("device_id")), mCursor.getString(mCursor.getColumnIndexOrThrow("big_udn_id")), mCursor.getString(mCursor.getColumnIndexOrThrow("sns_type")), mCursor.getString(mCursor.getColumnIndexOrThrow("sns_account")), mCursor.getString(mCursor.getColumnIndexOrThrow("token_for_business")), mCursor.getString(mCursor.getColumnIndexOrThrow("account_number")), mCursor.getString(mCursor.getColumnIndexOrThrow("name")), mCursor.getString(mCursor.getColumnIndexOrThrow("link")), mCursor.getString(mCursor.getColumnIndexOrThrow("profile_picture")), mCursor.getString(mCursor.getColumnIndexOrThrow("email")), mCursor.getString(mCursor.getColumnIndexOrThrow("mobile_number")), mCursor.getString(mCursor.getColumnIndexOrThrow("birthday")), mCursor.getString(mCursor.getColumnIndexOrThrow("gender")), mCursor.getString(mCursor.getColumnIndexOrThrow("location")), mCursor.getString(mCursor.getColumnIndexOrThrow("last_app")), mCursor.getString(mCursor.getColumnIndexOrThrow("old_member_id")), mCursor.getString(mCursor.getColumnIndexOrThrow("device_type")));
    }
}
