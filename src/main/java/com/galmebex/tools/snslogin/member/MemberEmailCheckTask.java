/*
 * Posts an email address to the email-check API over HTTPS and reports a boolean, together with
 * the server's message, to CheckResultListener. What counts as success depends on type. For the
 * register type, success means status equals udn_check_email_not_found; for the forgot-password
 * type, status must equal udn_check_email_already_have. Any other type, any other status or any
 * exception gives false.
 */
package com.galmebex.tools.snslogin.member;

import android.os.AsyncTask;

import com.galmebex.tools.snslogin.PublicVariable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

// 檢查電子信箱是否存在
public class MemberEmailCheckTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A null email is concatenated as the text "null", so the request body becomes "email=null".
     */
    private String email = null;
    private CheckResultListener mListener;
    /**
     * Taken from the response's "message" field when present, otherwise left null; read in
     * onPostExecute.
     */
    private String message = null;
    /**
     * Chooses which API status counts as success; a value matching neither known type always gives
     * false.
     */
    private int type;

    public MemberEmailCheckTask(String email, int type) {
        this.email = email;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            URL url = new URL(PublicVariable.udn_check_email_api);

            String urlParams = "email=" + (email != null ? URLEncoder.encode(email, "UTF-8") : null);

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            byte[] postData = urlParams.getBytes("UTF-8");

            OutputStream os = connection.getOutputStream();
            os.write(postData);
            os.close();

            InputStream in = new BufferedInputStream(connection.getInputStream());
            // Lines are rejoined with "\n", which does not affect JSON parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);

            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            in.close();
            reader.close();

            String finalRes = sb.toString();

            JSONObject jsonObject = new JSONObject(finalRes);


            // 檢查是否為註冊
            if (type == PublicVariable.udn_check_email_register_type) {
                // api status == udn_check_email_not_found 代表該email尚未有人使用(可建立帳號)
                if (jsonObject.has("status") && jsonObject.getString("status").equals(PublicVariable.udn_check_email_not_found)) {
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    // A matching status returns true whether or not a message is present.
                    return true;
                } else {
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                        return false;
                    }

                    // A non-matching status without a message returns false with message still
                    // null.
                    return false;
                }
            }
            // 檢查是否為忘記密碼
            else if (type == PublicVariable.udn_check_email_forgot_password_type) {
                // api status == udn_check_email_already_have 代表該email已有人使用(可重設密碼)
                if (jsonObject.has("status") && jsonObject.getString("status").equals(PublicVariable.udn_check_email_already_have)) {
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                    }
                    return true;
                } else {
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                        return false;
                    }

                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unknown type or after an exception; message keeps whatever was set before
        // the failure.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // setCheckResultListener must be called before the task finishes, since the listener is called
        // without a null check.
        mListener.onCheckFinish(result, message);
    }

    /**
     * Has an effect only before execute, because doInBackground reads the field when it runs.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setCheckResultListener(CheckResultListener mListener) {
        this.mListener = mListener;
    }

    public interface CheckResultListener {
        void onCheckFinish(Boolean isSuccess, String message);
    }

}
