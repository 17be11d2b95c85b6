/*
 * Runs a sign-up form with email, password, phone and an optional account field, and posts it to a
 * registration endpoint in the background. When a field gains focus, the focus listener highlights
 * that field's divider and title and resets the other titles. When the email field loses focus
 * with a plausible address, it starts an email check whose listener shows or hides a check icon.
 * The confirm button runs the field checks in a fixed order and, if all pass, starts
 * sendAccountRegister_task. That task shows a progress dialog, sends a URL-encoded form, parses
 * the JSON reply and reports the result in a dialog.
 */
package com.galmebex.tools.snslogin.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.MemberEmailCheckTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in package-private fields. initView fills the view fields and onCreate fills
 * siteName, browser_color and mListener, so the listeners rely on onCreate having run first.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Init views.
     */
    ImageButton imgBtn_close, imgBtn_checkMessage;
    /**
     * Each input has a title above it, an info line shown only while it has focus, and a divider
     * line below it; the focus listener switches all three.
     */
    TextView udn_email_title, udn_password_title, udn_phone_title, udn_account_title, textView_udnLicense, udn_email_info, udn_password_info, udn_phone_info, udn_account_info;
    EditText editText_udn_email, editText_udn_password, editText_udn_phone, editText_udn_account;
    Button button_confirm;
    View email_divider, password_divider, phone_divider, account_divider;
    ImageView udn_email_check_icon;

    /**
     * Init vars.
     */
    int browser_color;
    /**
     * Starts true, so the subscription box is ticked by default and orderEdm is sent as "1" unless
     * the user taps the box.
     */
    boolean checkMessage_status = true;
    /**
     * Taken from the "siteName" intent extra; it stays null when the activity is started without
     * extras and is then sent as the text "null" by encode.
     */
    String siteName;
    /**
     * Replaced with a new task each time the email field loses focus with a plausible address;
     * earlier tasks are not cancelled.
     */
    MemberEmailCheckTask emailCheckTask;
    /**
     * Created in onCreate after initView; every email check task gets this same listener.
     */
    MemberEmailCheckTask.CheckResultListener mListener;
    /**
     * dialog holds the latest registration result dialog; mAlertDialog holds the latest validation
     * alert, so showAlertDialogByType can dismiss it before showing a new one.
     */
    AlertDialog dialog, mAlertDialog;
    /**
     * Created by showProgressDialog(true) in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog mProgressDialog;

    /**
     * Listeners
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // All four inputs share this listener, so it branches on the view id. Any other view
            // id falls through and nothing happens.
            if (view.getId() == R.id.editText_udn_email) {
                // Gaining focus turns this field's divider and title to the active colour. The
                // email, password and phone titles are re-rendered in their rest colours, and the
                // account title always gets its plain colour, since it has no coloured marker.
                if (hasFocus) {
                    udn_email_info.setVisibility(View.VISIBLE);
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    udn_email_title.setVisibility(View.VISIBLE);
                    // The hint is cleared because the title above the field is made visible and
                    // takes its place while typing.
                    editText_udn_email.setHint(null);
                } else {
                    udn_email_info.setVisibility(View.GONE);
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    if (editText_udn_email.getText().toString().contains("@") && editText_udn_email.getText().toString().substring(editText_udn_email.getText().toString().indexOf("@")).contains(".")) {
                        emailCheckTask = new MemberEmailCheckTask(editText_udn_email.getText().toString(), PublicVariable.udn_check_email_register_type);
                        emailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // The listener is attached after the task has been queued, so the result
                        // callback depends on the task not having finished first.
                        emailCheckTask.setCheckResultListener(mListener);
                    } else {
                        // An implausible address hides the icon without asking the server, so a
                        // tick from an earlier address does not stay on screen.
                        udn_email_check_icon.setVisibility(View.INVISIBLE);
                    }

                    // A filled field keeps its title visible as a label. An empty one hides the
                    // title and puts back the coloured hint that was cleared when focus was
                    // gained.
                    if (editText_udn_email.getText().toString().length() != 0)
                        udn_email_title.setVisibility(View.VISIBLE);
                    else {
                        udn_email_title.setVisibility(View.INVISIBLE);
                        setTextDefault(editText_udn_email, getString(R.string.member_udn_register_email_hint), 0xfff46c00);
                    }

                }
            } else if (view.getId() == R.id.editText_udn_password) {
                if (hasFocus) {
                    udn_password_info.setVisibility(View.VISIBLE);
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    udn_password_title.setVisibility(View.VISIBLE);
                    editText_udn_password.setHint(null);
                } else {
                    udn_password_info.setVisibility(View.GONE);
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    // Same rule as for email: a non-empty password keeps its title, while an empty
                    // one shows the hint again.
                    if (editText_udn_password.getText().toString().length() != 0)
                        udn_password_title.setVisibility(View.VISIBLE);
                    else {
                        udn_password_title.setVisibility(View.INVISIBLE);
                        setTextDefault(editText_udn_password, getString(R.string.member_udn_register_password_hint), 0xfff46c00);
                    }

                }
            } else if (view.getId() == R.id.editText_udn_phone) {
                if (hasFocus) {
                    udn_phone_info.setVisibility(View.VISIBLE);
                    phone_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    udn_phone_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    udn_phone_title.setVisibility(View.VISIBLE);
                    editText_udn_phone.setHint(null);
                } else {
                    udn_phone_info.setVisibility(View.GONE);
                    phone_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    // Same rule for the phone field, with the phone hint restored when it is
                    // empty.
                    if (editText_udn_phone.getText().toString().length() != 0)
                        udn_phone_title.setVisibility(View.VISIBLE);
                    else {
                        udn_phone_title.setVisibility(View.INVISIBLE);
                        setTextDefault(editText_udn_phone, getString(R.string.member_udn_register_phone_hint), 0xfff46c00);
                    }

                }
            } else if (view.getId() == R.id.editText_udn_account) {
                if (hasFocus) {
                    udn_account_info.setVisibility(View.VISIBLE);
                    account_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color1));

                    udn_account_title.setVisibility(View.VISIBLE);
                    editText_udn_account.setHint(null);
                } else {
                    udn_account_info.setVisibility(View.GONE);
                    account_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    setTextDefault(udn_email_title, getString(R.string.member_udn_register_email_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_password_title, getString(R.string.member_udn_register_password_title), 0xfff46c00, 0xffbebebe);
                    setTextDefault(udn_phone_title, getString(R.string.member_udn_register_phone_title), 0xfff46c00, 0xffbebebe);
                    udn_account_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    if (editText_udn_account.getText().toString().length() != 0)
                        udn_account_title.setVisibility(View.VISIBLE);
                    else {
                        udn_account_title.setVisibility(View.INVISIBLE);
                        // Unlike the other three fields, the account hint is set as a plain string
                        // with no coloured last character.
                        editText_udn_account.setHint(getResources().getString(R.string.member_udn_register_account_hint));
                    }
                }
            }
        }
    };
    /**
     * Handles three buttons: close finishes with the slide-down animation, the tick box toggles
     * checkMessage_status, and confirm validates and submits. Confirm checks run in a fixed order
     * and stop at the first failure, showing one alert. Empty email, password and phone are
     * checked before the email format, then the password length must be 6 to 20 inclusive, and the
     * phone must have exactly 10 characters. A 5-character password gives the "less six" alert,
     * and a 21-character one the "more twenty" alert.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgBtn_close) {
                RegisterActivity.this.finish();
                RegisterActivity.this.overridePendingTransition(R.anim.nomove, R.anim.slide_top_to_bottom);
            } else if (view.getId() == R.id.imgBtn_checkMessage) {
                // The icon follows the flag: icon_agree when true, btn_circle when false.
                if (!checkMessage_status) {
                    checkMessage_status = true;
                    imgBtn_checkMessage.setImageResource(R.drawable.icon_agree);
                } else {
                    checkMessage_status = false;
                    imgBtn_checkMessage.setImageResource(R.drawable.btn_circle);
                }
            } else if (view.getId() == R.id.button_confirm) {
                //檢查欄位是否有錯，沒錯才進行註冊步驟
                if (editText_udn_email.getText() == null || editText_udn_email.getText().length() == 0)
                    showAlertDialogByType(PublicVariable.alert_type_email_is_empty, RegisterActivity.this);
                else if (editText_udn_password.getText() == null || editText_udn_password.getText().length() == 0)
                    showAlertDialogByType(PublicVariable.alert_type_password_is_empty, RegisterActivity.this);
                else if (editText_udn_phone.getText() == null || editText_udn_phone.getText().length() == 0)
                    showAlertDialogByType(PublicVariable.alert_type_phone_is_empty, RegisterActivity.this);
                else if (!editText_udn_email.getText().toString().contains("@") || !editText_udn_email.getText().toString().substring(editText_udn_email.getText().toString().indexOf("@")).contains("."))
                    showAlertDialogByType(PublicVariable.alert_type_email_format_error, RegisterActivity.this);
                else if (editText_udn_password.getText().toString().length() < 6)
                    showAlertDialogByType(PublicVariable.alert_type_password_less_six, RegisterActivity.this);
                else if (editText_udn_password.getText().toString().length() > 20)
                    showAlertDialogByType(PublicVariable.alert_type_password_more_twenty, RegisterActivity.this);
                else if (editText_udn_phone.getText().toString().length() != 10)
                    showAlertDialogByType(PublicVariable.alert_type_phone_format_error, RegisterActivity.this);
                else {
                    // Reached only when every check passed. The account field is never checked, so
                    // it may be sent empty.
                    String orderEdm;
                    if (checkMessage_status)
                        orderEdm = "1";
                    else
                        orderEdm = "0";
                    // The arguments follow the constructor order (email, password, account,
                    // orderEdm, site, mobile), not the order of fields on screen; the phone number
                    // goes last as mobile.
                    new sendAccountRegister_task(editText_udn_email.getText().toString(), editText_udn_password.getText().toString(), editText_udn_account.getText().toString(), orderEdm, siteName, editText_udn_phone.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * Must run after setContentView, because every findViewById here looks up views in
     * activity_register. It binds the views, attaches the shared listeners and sets the first
     * hints and the licence text.
     */
    private void initView() {
        imgBtn_close = (ImageButton) findViewById(R.id.imgBtn_close);
        imgBtn_close.setOnClickListener(clickListener);
        udn_email_title = (TextView) findViewById(R.id.udn_email_title);
        udn_password_title = (TextView) findViewById(R.id.udn_password_title);
        udn_phone_title = (TextView) findViewById(R.id.udn_phone_title);
        udn_account_title = (TextView) findViewById(R.id.udn_account_title);
        udn_email_check_icon = (ImageView) findViewById(R.id.udn_email_check_icon);
        editText_udn_email = (EditText) findViewById(R.id.editText_udn_email);
        editText_udn_email.setOnFocusChangeListener(focusChangeListener);
        // Email, password and phone start with a hint whose last character is coloured; the
        // account field keeps whatever hint the layout gives it.
        setTextDefault(editText_udn_email, getString(R.string.member_udn_register_email_hint), 0xfff46c00);
        editText_udn_password = (EditText) findViewById(R.id.editText_udn_password);
        editText_udn_password.setOnFocusChangeListener(focusChangeListener);
        setTextDefault(editText_udn_password, getString(R.string.member_udn_register_password_hint), 0xfff46c00);
        editText_udn_phone = (EditText) findViewById(R.id.editText_udn_phone);
        editText_udn_phone.setOnFocusChangeListener(focusChangeListener);
        setTextDefault(editText_udn_phone, getString(R.string.member_udn_register_phone_hint), 0xfff46c00);
        editText_udn_account = (EditText) findViewById(R.id.editText_udn_account);
        editText_udn_account.setOnFocusChangeListener(focusChangeListener);
        email_divider = findViewById(R.id.email_divider);
        password_divider = findViewById(R.id.password_divider);
        phone_divider = findViewById(R.id.phone_divider);
        account_divider = findViewById(R.id.account_divider);
        imgBtn_checkMessage = (ImageButton) findViewById(R.id.imgBtn_checkMessage);
        imgBtn_checkMessage.setOnClickListener(clickListener);
        button_confirm = (Button) findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(clickListener);
        textView_udnLicense = (TextView) findViewById(R.id.textView_udnLicense);
        // The licence string is read as HTML, so its links become spans that open in the in-app
        // browser.
        setTextViewHTML(textView_udnLicense, getString(R.string.member_udn_register_license_text));
        udn_email_info = (TextView) findViewById(R.id.udn_email_info);
        udn_password_info = (TextView) findViewById(R.id.udn_password_info);
        udn_phone_info = (TextView) findViewById(R.id.udn_phone_info);
        udn_account_info = (TextView) findViewById(R.id.udn_account_info);
    }

    /**
     * setTextDefault : 設置預設的文字與顏色 編輯框設置
     */
    private void setTextDefault(EditText editText, String mHint, int editLength) {
        // Only the last character of the hint gets the given colour; despite its name, editLength
        // is used as a colour value, not a length.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mHint);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(editLength);
        // The span runs from mHint.length() - 1 to mHint.length(), so mHint must be non-empty; an
        // empty hint would give a start index of -1.
        spannableStringBuilder.setSpan(foregroundColorSpan, mHint.length() - 1, mHint.length(), 18);
        editText.setHint(spannableStringBuilder);
    }

    /**
     * setTextDefault : 設置TEXTVIEW顯示 1.titleLength:字體顏色 2.textColor:字顏色
     */
    private void setTextDefault(TextView textView, String mHint, int titleLength, int textColor) {
        // The whole text takes textColor, then the span recolours only the last character with
        // titleLength. With the calls in this file that gives 0xffbebebe text whose last character
        // is 0xfff46c00.
        textView.setTextColor(textColor);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mHint);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(titleLength);
        spannableStringBuilder.setSpan(foregroundColorSpan, mHint.length() - 1, mHint.length(), 18);
        textView.setText(spannableStringBuilder);
    }

    /**
     * showAlertDialogByType 顯示 alertDialog
     */
    private void showAlertDialogByType(int alertType, Context context) {
        // Any previous validation alert is dismissed first, so only one stays on screen. Every
        // branch builds the same dialog apart from the message, and an alertType that matches no
        // branch shows nothing.
        if (alertType == PublicVariable.alert_type_email_is_empty) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            // The positive button has no listener, so tapping it only closes the dialog.
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_email_is_empty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        } else if (alertType == PublicVariable.alert_type_password_is_empty) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_password_is_empty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        } else if (alertType == PublicVariable.alert_type_phone_is_empty) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_phone_is_empty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        } else if (alertType == PublicVariable.alert_type_email_format_error) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_email_format_error)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        } else if (alertType == PublicVariable.alert_type_password_less_six) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_password_less_six)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        } else if (alertType == PublicVariable.alert_type_password_more_twenty) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_password_more_twenty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        } else if (alertType == PublicVariable.alert_type_phone_format_error) {
            if (mAlertDialog != null)
                mAlertDialog.dismiss();
            mAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.member_udn_register_dialog_title)
                    .setMessage(R.string.alert_message_phone_format_error)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        }
    }

    private void showProgressDialog(boolean isShow) {
        // The dialog is indeterminate and cannot be cancelled, so the user waits until
        // onPostExecute dismisses it.
        if (isShow) {
            mProgressDialog = ProgressDialog.show(this, getString(R.string.member_udn_register_dialog_title), getString(R.string.member_udn_register_dialog_message), true, false);
        } else if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Inner class, so it can reach the activity's dialogs and its finish method from
     * onPostExecute. The form values are copied in the constructor so the background thread never
     * reads the views.
     */
    class sendAccountRegister_task extends AsyncTask<Void, Void, JSONObject> {
        String email, password, account, orderEdm, site, mobile;
        /**
         * Set only when doInBackground catches an exception; onPostExecute shows it when the
         * result is null.
         */
        String errorMessage;

        sendAccountRegister_task(String email, String password, String account, String orderEdm, String site, String mobile) {
            this.email = email;
            this.password = password;
            this.account = account;
            this.orderEdm = orderEdm;
            this.site = site;
            this.mobile = mobile;
        }

        // 表單參數需做 URL 編碼
        private String encode(String value) throws UnsupportedEncodingException {
            // String.valueOf turns a null value into "null" before encoding, so a missing site is
            // sent as site=null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Any failure, such as a connect timeout after 7000 ms, a non-2xx response, or a body
            // that is not JSON, is caught and returns null, keeping its description in
            // errorMessage. onPostExecute then closes the progress dialog and shows it.
            try {
                URL url = new URL(PublicVariable.udn_register_account_api);
                String param = "email=" + encode(email) + "&account=" + encode(account) + "&password=" + encode(password) + "&orderedm=" + encode(orderEdm) + "&site=" + encode(site) + "&mobile=" + encode(mobile);
                // The byte array, not the string, is what gets sent, so Content-Length below
                // counts UTF-8 bytes and multibyte characters are sized correctly.
                byte[] postData = param.getBytes("UTF-8");
                // The cast works only when the API address uses https.
                HttpsURLConnection postConn = (HttpsURLConnection) url.openConnection();
                postConn.setRequestMethod("POST");
                // The 7000 ms limit applies only to opening the connection; no read timeout is
                // set.
                postConn.setConnectTimeout(7000);
                postConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                postConn.setRequestProperty("charset", "utf-8");
                postConn.setRequestProperty("Content-Length", Integer.toString(postData.length));
                postConn.setDoOutput(true);
                // Writing the body sends the request. getInputStream then waits for the reply and
                // throws for error status codes, which the catch below handles.
                postConn.getOutputStream().write(postData);
                InputStream ips = new BufferedInputStream(postConn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(ips, "utf-8"), 8);
                StringBuilder builder = new StringBuilder();
                // readLine drops line endings, so "\n" is added back after each line; the JSON
                // parser ignores that whitespace.
                for (String line = null; (line = reader.readLine()) != null; ) {
                    builder.append(line).append("\n");
                }
                ips.close();
                reader.close();
                // The whole body must be one JSON object; anything else throws JSONException, is
                // caught below and leads to a null result.
                return new JSONObject(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // Only the exception's text is kept, and onPostExecute shows it as the dialog
                // message.
                errorMessage = e.toString();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress dialog is up before the
            // request starts.
            showProgressDialog(true);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The progress dialog closes first so that it never covers the result dialog.
            showProgressDialog(false);
            try {
                if (jsonObject != null) {
                    // Only a "status" field equal to "000" counts as success; any other reply
                    // shows the server's "message" text.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("000"))
                        dialog = new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(R.string.member_udn_register_success_message)
                                .setTitle(R.string.member_udn_register_dialog_title)
                                .setPositiveButton(R.string.member_udn_register_dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Closing the success dialog also closes the register
                                        // screen, using the same slide-down animation as the close
                                        // button.
                                        RegisterActivity.this.finish();
                                        RegisterActivity.this.overridePendingTransition(R.anim.nomove, R.anim.slide_top_to_bottom);
                                    }
                                }).create();
                    else
                        dialog = new AlertDialog.Builder(RegisterActivity.this)
                                .setMessage(jsonObject.getString("message"))
                                .setTitle(R.string.member_udn_register_dialog_title)
                                .setPositiveButton(R.string.member_udn_register_dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).create();

                    // The dialog was just created and is not yet showing, so this shows it.
                    if (!dialog.isShowing())
                        dialog.show();
                } else {
                    // A null result means doInBackground failed, and errorMessage holds that
                    // exception's text.
                    dialog = new AlertDialog.Builder(RegisterActivity.this)
                            .setMessage(errorMessage)
                            .setTitle(R.string.member_udn_register_dialog_title)
                            .setPositiveButton(R.string.member_udn_register_dialog_confirm, null)
                            .create();
                    dialog.show();
                }
            } catch (JSONException e) {
                // Reached when a non-success reply has no "message" field; the error is printed
                // and no dialog appears.
                e.printStackTrace();
            }
        }
    }

    /**
     * setTextViewHTML 將HTTP網址套色
     */
    protected void setTextViewHTML(TextView author, String html) {
        // Html.fromHtml turns anchor tags into URLSpan objects, which the loop below swaps for
        // in-app browser links.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Looks across the whole text, so every link in the licence string is converted.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        author.setText(strBuilder);
        author.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, so a tap opens the
     * link inside the app.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags are read before removeSpan below, because the builder no longer
        // reports a position for a span once it has been removed.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                InAppBrowserActivity.InAppBrowserParameter param = new InAppBrowserActivity.InAppBrowserParameter();
                // The in-app browser opens without share, spinner or landscape support, with its
                // title and close icon tinted by browser_color.
                param.setAllowShare(false)
                        .setSupportSpinner(false);
                param
                        .setSupportLandscape(false);

                param
                        .setTvTitleTextColor(browser_color);
                param
                        .setIvCloseFilterColor(browser_color);

                // Opens the URL that the replaced URLSpan pointed to; span is captured as a final
                // parameter for this.
                InAppBrowserActivity.show(RegisterActivity.this, span.getURL(), InAppBrowserActivity.PRIMARY_COLOR_WHITE, param);
            }
        };
        // The new span is added before the old one is removed, so the text is never left without a
        // span at any time.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button and uses the same exit animation.
        finish();
        overridePendingTransition(R.anim.nomove, R.anim.slide_top_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws. The
        // support action bar is hidden as well, in case the theme provides one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_register);

        // 取得登入網站名稱 與 browser顏色
        if (getIntent().getExtras() != null) {
            siteName = getIntent().getExtras().getString("siteName");
            browser_color = getIntent().getExtras().getInt("browser_color");
        }

        // Runs after setContentView so that the view lookups succeed, and after the extras are
        // read.
        initView();

        mListener =
                new MemberEmailCheckTask.CheckResultListener() {
                    @Override
                    public void onCheckFinish(Boolean bln, String regMsg) {
                        // A true result from the email check shows the check icon; any false
                        // result hides it.
                        if (bln) udn_email_check_icon.setVisibility(View.VISIBLE);
                        else udn_email_check_icon.setVisibility(View.INVISIBLE);
                    }
                };
    }
}
