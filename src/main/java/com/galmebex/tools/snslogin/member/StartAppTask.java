/*
 * Records an app start: doInBackground puts its first four string arguments into JSON as value0 to
 * value3, encrypts that with a fresh AES key wrapped by an RSA public key, and posts it with the
 * key id to the start-app record API. The udn_mobile_official_api flag chooses the test or the
 * official key and URL together. It returns true only for a "200" reply, keeping any loginStatus,
 * and onPostExecute passes both to the listener.
 */
package com.galmebex.tools.snslogin.member;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.encrypt.AES;
import com.galmebex.tools.snslogin.encrypt.RSA;
import com.galmebex.tools.snslogin.lambda.getPublicKeyHelper;

import java.net.URL;
import java.security.interfaces.RSAPublicKey;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class StartAppTask extends AsyncTask<String,Void,Boolean> {
    private String AWS_Cognito_ID;
    private Context mContext;
    private ResultListener mListener;
    /**
     * Null unless a "200" reply includes loginStatus; it is handed to the listener as status_code.
     */
    private String loginStatus=null;

    public StartAppTask(Context context, String  AWS_Cognito_ID) {
        mContext=context;
        this.AWS_Cognito_ID = AWS_Cognito_ID;
    }

    /**
     * The same hybrid scheme as the login task: an AES-encrypted payload plus the RSA-encrypted
     * AES key, both as unpadded single-line Base64; any failure gives null, which is checked
     * below.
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
            json.put("key",Base64.encodeToString(encrypt_key,Base64.NO_PADDING | Base64.NO_WRAP))
                    .put("data",Base64.encodeToString(encrypt_data,Base64.NO_PADDING | Base64.NO_WRAP));

        }catch (Exception e){
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            URL url = new URL(PublicVariable.udn_start_app_record_api);
            if(!PublicVariable.udn_mobile_official_api){
                url = new URL(PublicVariable.udn_start_app_record_api_test);
            }
            // At least four arguments are needed; fewer throw an index exception, which the catch
            // turns into false.
            String start_app_params0 = strings[0];
            String start_app_params1 = strings[1];
            String start_app_params2 = strings[2];
            String start_app_params3 = strings[3];
            JSONObject values_json = new JSONObject();
            values_json.put("value0",start_app_params0)
                    .put("value1",start_app_params1)
                    .put("value2",start_app_params2)
                    .put("value3",start_app_params3);


            getPublicKeyHelper mHelper = new getPublicKeyHelper(mContext,AWS_Cognito_ID);
            JSONObject keys;
            if(!PublicVariable.udn_mobile_official_api){
                keys=mHelper.getPublicKeyTest();
            }else{
                keys=mHelper.getPublicKey();
            }

            //加密
            JSONObject security_json = RSA_AES_ENCRYPT(keys.getString("key"),values_json.toString());
            if(security_json!=null){
                //建立連線參數
                OkHttpClient mClient = new OkHttpClient();
                FormBody formData = new FormBody.Builder()
                        .add("data", security_json.getString("data"))
                        .add("key", security_json.getString("key"))
                        .add("id", String.valueOf(keys.getInt("id")))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formData)
                        .build();
                Response response = mClient.newCall(request).execute();
                //讀取回應
                JSONObject json = new JSONObject(response.body().string());
                // Success means status "200"; a missing or other status returns false and leaves
                // loginStatus null.
                if(json.has("status")&&json.getString("status").equals("200")){
                    //判斷login狀態進行判別
                    if (json.has("loginStatus") && json.getString("loginStatus").equals(PublicVariable.udn_login_status_timeout_code)) {
                        loginStatus = json.getString("loginStatus");
                    } else if (json.has("loginStatus")) {
                        loginStatus = json.getString("loginStatus");
                    }
                    return true;
                }else {
                    return false;
                }
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            // Network, JSON and key failures all report false to the listener with a null status
            // code.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // When no listener has been set, the result is dropped.
        if(mListener!=null) mListener.onFinished(result,loginStatus);
    }

    public void setResultListener(ResultListener listener){
        mListener=listener;
    }

    public interface ResultListener{
        void onFinished(Boolean result,String status_code);
    }
}
