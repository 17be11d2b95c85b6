/*
 * Shows a form that asks for an email address and posts a password-reset request for it. As the
 * user types, any text containing both "@" and ".com" starts a MemberEmailCheckTask. Its result
 * reaches mListener, which onCreate sets up, and toggles the check icon beside the field. The
 * confirm button or the keyboard's Done action starts sendForgotPassword_task. That task POSTs the
 * email and the siteName taken from the launching intent as a form, parses the reply as JSON, and
 * shows its "message" in a dialog. A focus listener restyles the title, the divider and the hint
 * as the field gains or loses focus.
 */
package com.galmebex.tools.snslogin.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.MemberEmailCheckTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {


    ImageButton         imgBtn_close;
    TextView            udn_email_title;
    EditText            editText_udn_email;
    View                email_divider;
    ImageView           udn_email_check_icon;
    Button              button_confirm;

    AlertDialog mAlertDialog;
    AlertDialog dialog;

    String siteName;

    /**
     * Serves both the close button and the confirm button. Closing uses the same exit animation as
     * onBackPressed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBtn_close) {
                finish();
                ForgotPasswordActivity.this.overridePendingTransition(R.anim.nomove, R.anim.slide_top_to_bottom);
            } else if(v.getId() == R.id.button_confirm) {
                // Confirm sends only when the field holds at least one character; otherwise it
                // shows the empty-email alert.
                if(editText_udn_email.getText() != null && editText_udn_email.getText().length() != 0) {
                    // A new task is built on every send because an AsyncTask instance can be
                    // executed only once, so two taps send two requests.
                    sendForgotPassword_task udn_forgotPassword_task = new sendForgotPassword_task(editText_udn_email.getText().toString(), siteName);
                    udn_forgotPassword_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    showAlertDialogByType(PublicVariable.alert_type_email_is_empty, ForgotPasswordActivity.this );
                }
            }
        }
    };

    private void initView(){
        imgBtn_close = (ImageButton) findViewById(R.id.imgBtn_close);
        imgBtn_close.setOnClickListener(clickListener);
        udn_email_title = (TextView)findViewById(R.id.udn_email_title);
        editText_udn_email = (EditText) findViewById(R.id.editText_udn_email);
        editText_udn_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editText_udn_email.getText().toString().contains("@") &&
                        editText_udn_email.getText().toString().contains(".com")) {

                    emailCheckTask = new MemberEmailCheckTask(editText_udn_email.getText().toString(),PublicVariable.udn_check_email_forgot_password_type);
                    emailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // mListener is assigned in onCreate right after initView returns, and typing
                    // can only happen after that, so it is already set here.
                    emailCheckTask.setCheckResultListener(mListener);

                } else {
                    udn_email_check_icon.setVisibility(View.INVISIBLE);
                }
            }
        });
        editText_udn_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // The Done key sends the current text the same way the confirm button does.
                if(i== EditorInfo.IME_ACTION_DONE){
                    sendForgotPassword_task udn_forgotPassword_task = new sendForgotPassword_task(editText_udn_email.getText().toString(), siteName);
                    udn_forgotPassword_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    handled = true;
                }
                // Returning false for any other action leaves that key to the default editor
                // handling.
                return handled;
            }
        });
        editText_udn_email.setOnFocusChangeListener(focusChangeListener);

        email_divider = findViewById(R.id.email_divider);
        udn_email_check_icon = (ImageView) findViewById(R.id.udn_email_check_icon);

        button_confirm = (Button)findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(clickListener);

    }


    /**
     * On gaining focus, the divider and the title take member_page_color1, and the hint is cleared
     * so the visible title stands in for it. On losing focus, the divider returns to
     * member_page_color3 and the title text is reset. The title stays visible only when text was
     * entered; otherwise it is hidden and the hint is restored.
     */
    private View.OnFocusChangeListener focusChangeListener =  new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if(view.getId() == R.id.editText_udn_email ){
                if( b ){
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    udn_email_title.setVisibility(View.VISIBLE);
                    editText_udn_email.setHint(null);
                } else {
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_forgotPassword_hint), 0xfff46c00, 0xFFbebebe);
                    if( editText_udn_email.getText().toString().length() !=0 ) {
                        udn_email_title.setVisibility(View.VISIBLE);
                    } else {
                        udn_email_title.setVisibility(View.INVISIBLE);
                        setTextDefault(editText_udn_email, getString(R.string.member_udn_register_email_hint), 0xfff46c00);
                    }
                }
            }
        }
    };

    /**
     * Only the last character of the hint is given color, because the span runs from
     * hint.length()-1 to hint.length(). For "Email*", only "*" is tinted. An empty hint would make
     * setSpan throw, since the start index would be -1.
     */
    private void setTextDefault(EditText editText,String hint,int color){
        SpannableStringBuilder editText_hint_span = new SpannableStringBuilder(hint);
        editText_hint_span.setSpan(new ForegroundColorSpan(color), hint.length()-1, hint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setHint(editText_hint_span);
    }

    /**
     * The whole text gets color, and its last character is then overridden with alphaColor through
     * the span. This needs a non-empty hint for the same reason as the EditText overload.
     */
    private void setTextDefault(TextView textView, String hint, int alphaColor, int color){
        textView.setTextColor(color);
        SpannableStringBuilder editText_hint_span = new SpannableStringBuilder(hint);
        editText_hint_span.setSpan(new ForegroundColorSpan(alphaColor), hint.length()-1, hint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(editText_hint_span);
    }

    /**
     * Only the empty-email type produces a dialog; any other type shows nothing. Any previous
     * alert is dismissed first, so repeated taps do not stack dialogs.
     */
    private void showAlertDialogByType(int type, Context mContext){
            if( type == PublicVariable.alert_type_email_is_empty ){
                    if( mAlertDialog != null ) mAlertDialog.dismiss();
                    mAlertDialog =  new AlertDialog.Builder(mContext).setTitle(R.string.member_udn_register_dialog_title)
                            .setMessage(R.string.alert_message_email_is_empty)
                            .setPositiveButton(R.string.member_udn_login_dialog_result_confirm,null)
                            .show();
            }
    }

    @Override
    public void onBackPressed() {
        finish();
        ForgotPasswordActivity.this.overridePendingTransition(R.anim.nomove, R.anim.slide_top_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if( getSupportActionBar() != null ) getSupportActionBar().hide();
        setContentView(R.layout.activity_forgotpassword);

        initView();

        // siteName stays null when the intent carries no extras.
        if( getIntent().getExtras() != null )  siteName = getIntent().getExtras().getString("siteName");

        mListener = new MemberEmailCheckTask.CheckResultListener() {
            @Override
            public void onCheckFinish(Boolean isSuccess, String errorMsg) {
                if( isSuccess ) udn_email_check_icon.setVisibility(View.VISIBLE);
                else udn_email_check_icon.setVisibility(View.INVISIBLE);
            }
        };

    }


    MemberEmailCheckTask emailCheckTask;
    MemberEmailCheckTask.CheckResultListener mListener;

    /**
     * Runs the reset request off the main thread. It hands onPostExecute either the parsed JSON
     * reply or null on any failure.
     */
    class sendForgotPassword_task extends AsyncTask<Void, Void, JSONObject> {
        String email;
        String site;

        sendForgotPassword_task(String email, String site) {
            this.email = email;
            this.site = site;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {

                JSONObject modelObject = null;

                URL url = new URL(PublicVariable.udn_forgot_password_api);
                String request = "email="+URLEncoder.encode(email, "UTF-8")+"&site="+URLEncoder.encode(String.valueOf(site), "UTF-8");

                byte[] bytes = request.getBytes("UTF-8");

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                // The length comes from the UTF-8 bytes, not from the string's characters, so
                // addresses with multi-byte characters are declared at their true size.
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream writer = new DataOutputStream(httpsURLConnection.getOutputStream());
                writer.write(bytes);

                // getInputStream throws an IOException for HTTP error statuses, so the catch below
                // turns those into a null result.
                InputStream in = new BufferedInputStream(httpsURLConnection.getInputStream());
                BufferedReader buff = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                StringBuilder builder = new StringBuilder();
                String data=null;
                while ((data = buff.readLine()) != null) {
                    // Each line is rejoined with "\n". The extra line breaks do not affect how
                    // JSONObject parses the body.
                    builder.append(data).append("\n");
                }
                in.close();
                buff.close();

                modelObject = new JSONObject(builder.toString());

                return modelObject;

            } catch (Exception e) {
                // Network, encoding and JSON parsing failures all end up here and give a null
                // result.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            // A null result, or a screen already closed or destroyed, shows no dialog.
            if( jsonObject != null && !isFinishing() && !isDestroyed() ){
                    // Only the "message" field is read. If the reply lacks it, getString throws
                    // JSONException and no dialog is shown.
                    try {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ForgotPasswordActivity.this);
                        builder.setMessage(jsonObject.getString("message"))
                                .setTitle(R.string.member_udn_forgotPwd_dialog_title)
                                .setPositiveButton(R.string.member_udn_forgotPwd_dialog_confirm,null);

                        // Each reply builds a fresh dialog that replaces the one stored in the
                        // field.
                        dialog = builder.create();
                        if(!dialog.isShowing()) dialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }


        }
    }

}
