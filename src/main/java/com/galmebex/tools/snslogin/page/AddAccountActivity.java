/*
 * Shows a form that signs an account in through UdnLogin and returns the outcome to the screen
 * that opened it. onCreate inflates the layout, wires listeners in initView, reads siteName,
 * last_app, browser_color and AWS_Cognito_ID from the intent extras, and then creates the UdnLogin
 * whose listener reports back. A tap on the add button checks both fields, shows a progress dialog
 * and starts the login. The login callbacks go to showAlertDialog, which replaces the progress
 * dialog with a result dialog and, on success, finishes with addAccount_status true. The register
 * and forgot-password buttons open their own screens, the cancel icon finishes with
 * addAccount_status false, and links in the license text open in an in-app browser tinted with
 * browser_color.
 */
package com.galmebex.tools.snslogin.page;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.udn.UdnLogin;

/**
 * 新增登入帳號
 */

public class AddAccountActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the context for every alert and progress dialog
     * built here.
     */
    Context mContext;
    /**
     * At most one progress dialog is kept: showProgressDialog and showAlertDialog dismiss the
     * current one before replacing or ending it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Holds the dialog on screen now, so each new alert can dismiss the previous one and only one
     * stays visible.
     */
    AlertDialog mAlertDialog;
    /**
     * Filled from the intent extras in onCreate. They stay null when the intent carries no extras,
     * and are passed that way into startLogin and the register and forgot-password intents.
     */
    String siteName,last_app,AWS_Cognito_ID;

    /**
     * Used as the resultCode in setResult, both on cancel and on success; the caller tells the two
     * apart by the boolean extra addAccount_status.
     */
    int ADD_ACCOUNT_RETURN = 998;

    UdnLogin mUdnLogin;  //新增帳號

    View email_divider;
    View password_divider;

    TextView udn_email_title;
    TextView udn_password_title;

    EditText editText_udn_email;
    EditText editText_udn_password;

    TextView textView_udnLicense;
    Button button_AddUdnAccount;
    Button btn_udn_register;
    Button btn_udn_forgotPwd;

    ImageButton icon_cancel;

    /**
     * Read from the intent in onCreate, and 0 if the extras lack it. The clickable links read this
     * field when tapped, not when built, so it only needs to be set before a tap.
     */
    int browser_color;

    /**
     * 畫面初始化
     */
    void initView(){
        // Must run after setContentView, because every lookup here resolves views in the inflated
        // activity_addaccount layout.
        udn_email_title = findViewById(R.id.udn_email_title);
        udn_password_title = findViewById(R.id.udn_password_title);

        editText_udn_email = findViewById(R.id.editText_udn_email);
        // Both fields share one focus listener, which tells them apart by view id.
        editText_udn_email.setOnFocusChangeListener(focusChangeListener);
        editText_udn_password = findViewById(R.id.editText_udn_password);
        editText_udn_password.setOnFocusChangeListener(focusChangeListener);

        textView_udnLicense = findViewById(R.id.textView_udnLicense);
        // Turns the HTML license string into styled text whose links open in the in-app browser
        // instead of the default URL handler.
        setTextViewHTML(textView_udnLicense,getString(R.string.udnLicense_text));

        email_divider = findViewById(R.id.email_divider);
        password_divider = findViewById(R.id.password_divider);

        button_AddUdnAccount = findViewById(R.id.button_AddUdnAccount);
        button_AddUdnAccount.setOnClickListener(onClickListener);
        btn_udn_register = findViewById(R.id.btn_udn_register);
        btn_udn_register.setOnClickListener(onClickListener);
        btn_udn_forgotPwd = findViewById(R.id.btn_udn_forgotPwd);
        btn_udn_forgotPwd.setOnClickListener(onClickListener);

        icon_cancel = findViewById(R.id.icon_cancel);
        icon_cancel.setOnClickListener(onClickListener);
    }

    /**
     * onClick Listener
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // One listener serves all four clickable views; a click on any other id falls through
            // every branch and does nothing.
            int id = v.getId();

            if(id == R.id.button_AddUdnAccount)
            {
                // Email is checked before password, so when both are empty only the empty-email
                // alert appears.
                if (editText_udn_email.getText() == null || editText_udn_email.getText().length() == 0)
                {
                    showAlertDialogByType(PublicVariable.alert_type_email_is_empty);
                }
                else if (editText_udn_password.getText() == null || editText_udn_password.getText().length() == 0)
                {
                    showAlertDialogByType(PublicVariable.alert_type_password_is_empty);
                }
                else
                {
                    // The progress dialog stays up until a login callback reaches showAlertDialog,
                    // which dismisses it after showing the result.
                    showProgressDialog(true);
                    // mUdnLogin is created in onCreate through initUdnLogin, so it exists before
                    // any click can arrive; the result comes back through the listener set there.
                    mUdnLogin.startLogin(AddAccountActivity.this, editText_udn_email.getText().toString(), editText_udn_password.getText().toString(),last_app,siteName,AWS_Cognito_ID);
                }
                // Runs after every branch above, so the keyboard closes whether validation failed
                // or the login started.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(button_AddUdnAccount.getWindowToken(), 0);
            }
            else if(id == R.id.btn_udn_register)
            {
                Intent intent = new Intent();
                intent.setClass(AddAccountActivity.this, RegisterActivity.class);
                intent.putExtra("siteName",siteName);
                // Only the register screen gets browser_color; the forgot-password intent below
                // passes siteName alone.
                intent.putExtra("browser_color",browser_color);
                // The new screen slides up from the bottom while this one stays still, matching
                // the slide-down used when this screen closes.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(AddAccountActivity.this, R.anim.slide_bottom_to_top, R.anim.nomove);
                startActivity(intent, options.toBundle());
            }
            else if(id == R.id.btn_udn_forgotPwd)
            {
                Intent intent = new Intent();
                intent.setClass(AddAccountActivity.this, ForgotPasswordActivity.class);
                intent.putExtra("siteName",siteName);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(AddAccountActivity.this, R.anim.slide_bottom_to_top, R.anim.nomove);
                startActivity(intent, options.toBundle());
            }
            else if(id == R.id.icon_cancel)
            {
                Intent intent = new Intent();
                // Tells the caller that no account was added; it uses the same result code as the
                // success path.
                intent.putExtra("addAccount_status",false);
                setResult(ADD_ACCOUNT_RETURN,intent);
                finish();
                // Called after finish so that this screen slides down on exit instead of using the
                // default transition.
                AddAccountActivity.this.overridePendingTransition(R.anim.nomove,R.anim.slide_top_to_bottom);
            }
        }};

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            // Focused fields use member_page_color1 for the divider and title, unfocused ones use
            // color3 for the divider and color4 for the title, giving a floating-label effect.
            if(view.getId() == R.id.editText_udn_email)
            {
                if(hasFocus)
                {
                    // Gaining focus also resets the password divider and title to their unfocused
                    // colors, since only one field is shown as active.
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color4));

                    udn_email_title.setVisibility(View.VISIBLE);
                    // The visible title takes the hint's place, so the hint is cleared to avoid
                    // showing the label twice.
                    editText_udn_email.setHint(null);
                }
                else
                {
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    // On losing focus the title stays only if text was typed. For example, leaving
                    // the email field empty hides the title and puts the hint back.
                    if(editText_udn_email.getText().toString().length() != 0)
                    {
                        udn_email_title.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // INVISIBLE rather than GONE keeps the title's space in the layout, so the
                        // field does not shift when the label appears or disappears.
                        udn_email_title.setVisibility(View.INVISIBLE);
                        editText_udn_email.setHint(getResources().getString(R.string.member_udn_email_hint));
                    }
                }

            }
            else if(view.getId() == R.id.editText_udn_password)
            {
                if(hasFocus)
                {
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));

                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color1));

                    udn_password_title.setVisibility(View.VISIBLE);
                    editText_udn_password.setHint(null);
                }
                else
                {
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    if(editText_udn_password.getText().toString().length() != 0)
                    {
                        udn_password_title.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        udn_password_title.setVisibility(View.INVISIBLE);
                        editText_udn_password.setHint(getResources().getString(R.string.member_udn_password_hint));
                    }

                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Unlike the cancel icon this sets no result, so a caller that used startActivityForResult
        // gets the platform's canceled result with no data.
        finish();
        overridePendingTransition(R.anim.nomove,R.anim.slide_top_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Remove title bar
        requestWindowFeature(1);

        //Hide action bar
        if(this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().hide();
        }

        mContext = this;

        setContentView(R.layout.activity_addaccount);

        initView();

        // getExtras returns null when the intent has no extras, so the fields keep their defaults:
        // null for the strings and 0 for browser_color.
        if(getIntent().getExtras() != null)
        {
            siteName = getIntent().getExtras().getString("siteName");
            last_app = getIntent().getExtras().getString("last_app");
            browser_color = getIntent().getExtras().getInt("browser_color");
            AWS_Cognito_ID = getIntent().getExtras().getString("AWS_Cognito_ID");
        }

        // Runs last, after the views and extras are set, because the listener callbacks touch
        // editText_udn_password and the dialogs.
        initUdnLogin();
    }

    /**
     * Udn帳號登入
     */
    private void initUdnLogin()
    {
        mUdnLogin = new UdnLogin();
        mUdnLogin.setUdnLoginListener(new UdnLogin.LoginListener()
        {
            /**
             * 帳號登入失敗
             */
            @Override
            public void onLoginFailed(String msg)
            {
                // The server message is shown as is; showAlertDialog also dismisses the progress
                // dialog once the alert is built.
                showAlertDialog(false, msg);
                // Only the password is cleared after a failure, so the user can retry without
                // retyping the email.
                editText_udn_password.setText("");
            }

            /**
             * 帳號登入成功
             */
            @Override
            public void onLoginSuccess(MemberData memberData)
            {
                showProgressDialog(false);
                showAlertDialog(true, null);
            }
        });
    }

    /**
     * Show alert dialog
     */
    private void showAlertDialog(final boolean account_add_status, String msg)
    {
        // The login can answer after this screen was closed or destroyed; it has no window then.
        if (isFinishing() || isDestroyed())
        {
            return;
        }

        // When no message is given, the text comes from the status. For example, onLoginSuccess
        // calls with (true, null) and shows the success string, and a failure with a null message
        // shows the failed string.
        String msg_account_dialog_result = getString(account_add_status ? R.string.member_udn_account_dialog_result_success : R.string.member_udn_account_dialog_result_failed);

        if (msg == null)
        {
            msg = msg_account_dialog_result;
        }

        if (mAlertDialog != null)
        {
            mAlertDialog.dismiss();
        }

        mAlertDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.member_udn_login_dialog_title)
                .setMessage(msg)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Dismissing the dialog by back or an outside touch finishes like the
                        // confirm button on success; after a failure both just close the dialog
                        // and the form stays open.
                        if(account_add_status)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("addAccount_status",true);
                            setResult(ADD_ACCOUNT_RETURN,intent);
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(account_add_status)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("addAccount_status",true);
                            setResult(ADD_ACCOUNT_RETURN,intent);
                            finish();
                        }
                    }
                })
                .show();

        // The progress dialog is dismissed only after the alert is shown, so the screen is never
        // left without a dialog between the two.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows a fixed validation message for the two empty-field types; any other type shows nothing
     * and leaves the current dialog alone.
     */
    private void showAlertDialogByType(int alert_type)
    {
        if(alert_type == PublicVariable.alert_type_email_is_empty)
        {
            if (mAlertDialog != null)
            {
                mAlertDialog.dismiss();
            }

            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.member_udn_login_dialog_title)
                    .setMessage(R.string.alert_message_email_is_empty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        }
        else if(alert_type == PublicVariable.alert_type_password_is_empty)
        {
            if (mAlertDialog != null)
            {
                mAlertDialog.dismiss();
            }

            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.member_udn_login_dialog_title)
                    .setMessage(R.string.alert_message_password_is_empty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();
        }
    }

    /**
     * Show progress dialog
     */
    private void showProgressDialog(boolean show)
    {
        // The old dialog is always dismissed first, so show=false simply closes it and show=true
        // never stacks two.
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        if(show)
        {
            // The last two arguments make it indeterminate and cancelable, so the user can dismiss
            // it while the login still runs; the result dialog appears later all the same.
            mProgressDialog = ProgressDialog.show(mContext, getString(R.string.member_udn_login_dialog_title), getString(R.string.member_udn_account_dialog_message), true, true);
        }
    }

    protected void setTextViewHTML(TextView text, String html)
    {
        // Html.fromHtml gives an immutable Spanned; copying it into a SpannableStringBuilder
        // allows its URL spans to be swapped.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan across the whole text; with no links the loop is skipped and the
        // text is shown as plain styled text.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // Start, end and flags are read before the URLSpan is removed, since a removed span no
        // longer has a position in the builder.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view)
            {
                InAppBrowserActivity.InAppBrowserParameter inAppBrowserParameter = new InAppBrowserActivity.InAppBrowserParameter();
                // The browser opens with sharing, the spinner and landscape all turned off, and
                // its title and close icon tinted with browser_color.
                inAppBrowserParameter.setAllowShare(false).setSupportSpinner(false);
                inAppBrowserParameter.setSupportLandscape(false);
                inAppBrowserParameter.setTvTitleTextColor(browser_color);
                inAppBrowserParameter.setIvCloseFilterColor(browser_color);
                InAppBrowserActivity.show(AddAccountActivity.this, span.getURL(), InAppBrowserActivity.PRIMARY_COLOR_WHITE,inAppBrowserParameter);
            }
        };
        // The new span takes the old link's exact range and flags; removing the URLSpan afterwards
        // stops the default URL handling from also running.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

}
