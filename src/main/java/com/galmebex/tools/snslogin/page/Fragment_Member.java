/*
 * Shows a login screen where a user signs in with an email and password through UdnLogin, or
 * through Facebook or Google, and keeps the member id of the signed-in account in private
 * SharedPreferences. The static factories pack the site, app, colour and analytics values into the
 * argument Bundle. onCreateView reads them back, sends an analytics screen hit, binds the views,
 * adjusts the layout for certain sites and creates the three login helpers. All three helpers
 * report through showProgressDialog and showAlertDialog, which pass results on to the host's
 * LoginListener. The host must supply the listener and the Facebook CallbackManager, and must pass
 * Google sign-in results in through sendGPlus_SignResult.
 */
package com.galmebex.tools.snslogin.page;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.galmebex.lib.hybridad.inappbrowser.InAppBrowserActivity;
import com.galmebex.tools.snslogin.LoginListener;
import com.galmebex.tools.snslogin.PublicVariable;
import com.galmebex.tools.snslogin.R;
import com.galmebex.tools.snslogin.analytic.GATools;
import com.galmebex.tools.snslogin.facebook.FBLogin;
import com.galmebex.tools.snslogin.google.GPlusLogin;
import com.galmebex.tools.snslogin.member.MemberData;
import com.galmebex.tools.snslogin.udn.UdnLogin;

import java.util.Arrays;

public class Fragment_Member extends Fragment {

    /**
     * Tag for every Log.d call in this class.
     */
    String TAG = Fragment_Member.class.getSimpleName();
    Context mContext;
    ProgressDialog mProgressDialog;
    AlertDialog mAlertDialog;
    /**
     * Member id of the signed-in account, mirroring the value stored under currentAccount_KEY;
     * null while logged out or when nothing was stored.
     */
    String currentAccount;
    /**
     * Set only by the host through setCallbackManager and passed unchanged to FBLogin.startLogin;
     * stays null if the host never sets it.
     */
    CallbackManager callbackManager;
    FBLogin mFBLogin;
    GPlusLogin mGPlusLogin;
    UdnLogin mUdnLogin;
    private LoginListener mLoginListener;
    /**
     * Opened in onCreateView from the preferences file named by udnAccount_Data; every login
     * success and the logout button write currentAccount_KEY here.
     */
    private SharedPreferences settings;


    /**
     * Copied from the argument Bundle in onCreateView. pageView and GA_TrackerID stay null when
     * the fragment comes from a four-argument factory, and a null pageView turns off every event
     * hit in onClickListener.
     */
    String last_app; 
    String siteName;
    int browser_color;
    String AWS_Cognito_ID;
    String pageView;
    String GA_TrackerID;

    int REQUEST_GET_ACCOUNTS = 0;
    /**
     * Request code that onActivityResult handles; results with any other code are passed to super
     * and otherwise ignored.
     */
    int SELECT_ACCOUNT_RETURN = 999;
    /**
     * Name of the private preferences file and the key under which the signed-in member id is
     * stored.
     */
    String udnAccount_Data ="udnAccountData";
    String currentAccount_KEY ="currentAccount";


    TextView udn_email_title;
    TextView udn_password_title;
    EditText editText_udn_email;
    EditText editText_udn_password;
    Button button_udnLogin;
    Button button_udnLogout;
    RelativeLayout email_layout;
    RelativeLayout password_layout;
    ImageButton imgBtn_facebook;
    ImageButton imgBtn_google;
    Button btn_udn_register;
    Button btn_udn_forgotPwd;
    TextView textView_udnLicense;
    RelativeLayout sns_divide;
    LinearLayout headLayout;
    LinearLayout udnLoginLayout;
    LinearLayout pages_layout;
    LinearLayout snsLayout;
    View email_divider;
    View password_divider;


    /**
     * Sets forTest to false and leaves out pageView, so this fragment sends the screen hit but no
     * click events.
     */
    public static Fragment newInstance(String siteName, String last_app, int browser_color, String AWS_Cognito_ID){
        Fragment fragment = new Fragment_Member();

        Bundle args = new Bundle();
        args.putString("siteName",siteName);
        args.putString("last_app",last_app);
        args.putInt("browser_color", browser_color);
        args.putString("AWS_Cognito_ID",AWS_Cognito_ID);
        args.putBoolean("forTest",false);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the four-argument newInstance except forTest is true, which makes onCreateView set
     * PublicVariable.udn_mobile_official_api to false. That field is static, and this class only
     * ever sets it to false, never back to true.
     */
    public static Fragment newInstanceForTest(String siteName, String last_app, int browser_color, String AWS_Cognito_ID){
        Fragment fragment = new Fragment_Member();

        Bundle args = new Bundle();
        args.putString("siteName",siteName);
        args.putString("last_app",last_app);
        args.putInt("browser_color", browser_color);
        args.putString("AWS_Cognito_ID",AWS_Cognito_ID);
        args.putBoolean("forTest",true);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Also stores pageView and GA_TrackerID. A non-null pageView makes onCreateView set the
     * tracking id and makes the click handlers send event hits.
     */
    public static Fragment newInstance(String siteName, String last_app, int browser_color, String AWS_Cognito_ID, String pageView, String GA_TrackerID){
        Fragment fragment = new Fragment_Member();

        Bundle args = new Bundle();
        args.putString("siteName",siteName);
        args.putString("last_app",last_app);
        args.putInt("browser_color", browser_color);
        args.putString("AWS_Cognito_ID",AWS_Cognito_ID);
        args.putString("pageView", pageView);
        args.putString("GA_TrackerID", GA_TrackerID);
        args.putBoolean("forTest",false);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Six-argument form with forTest true, so it combines event tracking with the
     * udn_mobile_official_api switch.
     */
    public static Fragment newInstanceForTest(String siteName, String last_app, int browser_color, String AWS_Cognito_ID, String pageView, String GA_TrackerID){
        Fragment fragment = new Fragment_Member();

        Bundle args = new Bundle();
        args.putString("siteName",siteName);
        args.putString("last_app",last_app);
        args.putInt("browser_color", browser_color);
        args.putString("AWS_Cognito_ID",AWS_Cognito_ID);
        args.putString("pageView", pageView);
        args.putString("GA_TrackerID", GA_TrackerID);
        args.putBoolean("forTest",true);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * showAlertDialog calls this listener without a null check, so it must be set before any login
     * can finish.
     */
    public void setLoginListener(LoginListener l){
        mLoginListener = l;
    }

    /**
     * Passes the Google sign-in result Intent to mGPlusLogin along with last_app and
     * AWS_Cognito_ID; the outcome comes back through the listener set in initGPlusLogin.
     * mGPlusLogin is created only in onCreateView, so this must not be called before the view
     * exists.
     */
    public void sendGPlus_SignResult(Context context, Intent data){
        mGPlusLogin.getSignResult(context, data, last_app, AWS_Cognito_ID);
    }

    /**
     * Must be set before the Facebook button is tapped, because that click passes this manager to
     * FBLogin.
     */
    public void setCallbackManager(CallbackManager cm){
        callbackManager = cm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.fragment_member, container, false);
        // The host activity serves as the Context for the dialogs, the preferences and the
        // analytics calls.
        mContext = getActivity();

        siteName = getArguments().getString("siteName");
        last_app = getArguments().getString("last_app");
        browser_color = getArguments().getInt("browser_color");
        AWS_Cognito_ID = getArguments().getString("AWS_Cognito_ID");
        // Only a non-null pageView causes GA_TrackerID to be read, and the tracking id is set
        // before the screen hit below so that hit uses it.
        if(getArguments().getString("pageView") != null){
            pageView = getArguments().getString("pageView");
            GA_TrackerID = getArguments().getString("GA_TrackerID");
            GATools.setTrackingId(GA_TrackerID);
        }
        // Sent every time the view is created, whichever factory was used.
        GATools.sendScreenTracker(mContext,getString(R.string.google_analytics_page_view));

        if (getArguments().getBoolean("forTest")){
            PublicVariable.udn_mobile_official_api = false;
        }

        // Restores the member id saved by an earlier login; getString returns null when the key is
        // absent.
        settings = mContext.getSharedPreferences(udnAccount_Data, Context.MODE_PRIVATE);
        currentAccount = settings.getString(currentAccount_KEY, null); //get current account => unexist return null

        // initView must run first because changeLoginUI and the later steps use the view fields it
        // fills. The login helpers only need to exist before the first click, which can only come
        // after this method returns.
        initView(result);
        changeLoginUI(siteName,last_app);
        initUdnLogin();
        initFBLogin();
        initGPlusLogin();

        return result;
    }

    /**
     * Handles the account-picker result. Null data shows the logged-out form. When the
     * "selectAccount" extra is present, the "member_id" extra becomes the current account, is
     * saved, switches the layout to logged-in and shows the success dialog, which also calls
     * Login_Success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check comes first so that getExtras in the second condition only runs when data
        // is non-null.
        if  (requestCode == SELECT_ACCOUNT_RETURN && data == null){
            checkUdnLoginUI(false,null);
        }else if (requestCode == SELECT_ACCOUNT_RETURN && data.getExtras().getString("selectAccount") != null){
            currentAccount = data.getExtras().getString("member_id");
            settings.edit().putString(currentAccount_KEY, currentAccount).apply();
            checkUdnLoginUI(true,currentAccount);
            showAlertDialog(true,true,null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only passes the result to super; no permission result is acted on here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);   
    }

    /**
     * Special layouts for two exact site and app pairs; every other pair shows the divider and
     * both social buttons. For example, siteName "app_money_bar" with last_app "15" hides all
     * three and sets the head, login and social weights to 2.5, 6.5 and 1, which add up to 10. The
     * null checks come before equals so null arguments fall through to the default case.
     */
    private void changeLoginUI(String siteName,String last_app){

        if (siteName!= null && last_app != null && siteName.equals("app_money_bar") && last_app.equals("15")){
            sns_divide.setVisibility(View.GONE);
            imgBtn_facebook.setVisibility(View.GONE);
            imgBtn_google.setVisibility(View.GONE);

            LinearLayout.LayoutParams headParam = (LinearLayout.LayoutParams)headLayout.getLayoutParams();
            headParam.weight = 2.5f;
            headLayout.setLayoutParams(headParam);

            LinearLayout.LayoutParams udnLoginParam = (LinearLayout.LayoutParams)udnLoginLayout.getLayoutParams();
            udnLoginParam.weight = 6.5f;
            udnLoginLayout.setLayoutParams(udnLoginParam);

            LinearLayout.LayoutParams snsParam = (LinearLayout.LayoutParams)snsLayout.getLayoutParams();
            snsParam.weight = 1f;
            snsLayout.setLayoutParams(snsParam);

        }else if (siteName!= null && last_app != null && siteName.equals("DCStore") && last_app.equals("14")){
            // For "DCStore" with last_app "14", only the Google button is hidden and Facebook
            // stays.
            imgBtn_google.setVisibility(View.GONE);

            // The cast requires the Facebook button's parent to be a LinearLayout. The start
            // margin is changed to 0 inside the existing params object and is not passed back
            // through setLayoutParams.
            LinearLayout.LayoutParams snsParam = (LinearLayout.LayoutParams) imgBtn_facebook.getLayoutParams();
            snsParam.setMarginStart(0);
        }else{
            sns_divide.setVisibility(View.VISIBLE);
            imgBtn_facebook.setVisibility(View.VISIBLE);
            imgBtn_google.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the three sections' LayoutParams for the logged-in or logged-out state. Logged-in
     * hides the email and password rows and pages_layout and weights head, login and social as 3,
     * 2 and 5; logged-out shows them with 2, 4.5 and 3.5. Both sets sum to 10, and a height of 0
     * lets the weights share the space.
     */
    private void checkUdnLoginUI(boolean isLogin,String current_account){
        if(isLogin){

            // In the logged-in state the logout button is shown only when an account id is given;
            // with null the login button stays.
            if(current_account != null){
                button_udnLogin.setVisibility(View.GONE);
                button_udnLogout.setVisibility(View.VISIBLE);
            }else{
                button_udnLogin.setVisibility(View.VISIBLE);
                button_udnLogout.setVisibility(View.GONE);
            }
            // INVISIBLE, unlike GONE, keeps the title's space so the layout does not shift when
            // focusChangeListener shows it.
            udn_email_title.setVisibility(View.INVISIBLE);
            email_layout.setVisibility(View.GONE);
            email_divider.setVisibility(View.GONE);

            udn_password_title.setVisibility(View.INVISIBLE);
            password_layout.setVisibility(View.GONE);
            password_divider.setVisibility(View.GONE);

            pages_layout.setVisibility(View.GONE);

            // New params objects replace any weights changeLoginUI set earlier, so the
            // site-specific weights are lost once this method runs.
            LinearLayout.LayoutParams udnLoginParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            udnLoginParam.weight = 2f;
            // 43 dp is converted to pixels with the display density and truncated by the cast; at
            // density 2.0 this gives 86 px on each side.
            udnLoginParam.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            udnLoginParam.setMarginEnd((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            udnLoginLayout.setLayoutParams(udnLoginParam);

            LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            headParam.weight = 3f;
            headParam.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            headParam.setMarginEnd((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            headLayout.setLayoutParams(headParam);

            LinearLayout.LayoutParams snsParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            snsParam.weight = 5f;
            snsParam.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            snsParam.setMarginEnd((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            snsLayout.setLayoutParams(snsParam);

        }else{

            // Logged-out state: both input rows and the extra page links come back, and the titles
            // stay invisible until a field gains focus.
            udn_email_title.setVisibility(View.INVISIBLE);
            email_layout.setVisibility(View.VISIBLE);
            email_divider.setVisibility(View.VISIBLE);

            udn_password_title.setVisibility(View.INVISIBLE);
            password_layout.setVisibility(View.VISIBLE);
            password_divider.setVisibility(View.VISIBLE);

            pages_layout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams udnLoginParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            udnLoginParam.weight = 4.5f;
            udnLoginParam.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            udnLoginParam.setMarginEnd((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            udnLoginLayout.setLayoutParams(udnLoginParam);

            LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            headParam.weight = 2f;
            headParam.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            headParam.setMarginEnd((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            headLayout.setLayoutParams(headParam);

            LinearLayout.LayoutParams snsParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
            snsParam.weight = 3.5f;
            snsParam.setMarginStart((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            snsParam.setMarginEnd((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43,getResources().getDisplayMetrics()));
            snsLayout.setLayoutParams(snsParam);
        }
    }

    /**
     * Binds every view field and attaches the shared listeners. Both EditTexts use one focus
     * listener and all five buttons use one click listener that checks the view id, so a new
     * button needs a branch there.
     */
    void initView(View view) {
        udn_email_title = (TextView)view.findViewById(R.id.udn_email_title);
        udn_password_title = (TextView)view.findViewById(R.id.udn_password_title);
        editText_udn_email= (EditText)view.findViewById(R.id.editText_udn_email);
        editText_udn_email.setOnFocusChangeListener(focusChangeListener);
        editText_udn_password = (EditText)view.findViewById(R.id.editText_udn_password);
        editText_udn_password.setOnFocusChangeListener(focusChangeListener);

        headLayout = (LinearLayout)view.findViewById(R.id.headLayout);
        udnLoginLayout = (LinearLayout)view.findViewById(R.id.udnLoginLayout);
        button_udnLogin = (Button)view.findViewById(R.id.button_udnLogin);
        button_udnLogin.setOnClickListener(onClickListener);
        button_udnLogout = (Button)view.findViewById(R.id.button_udnLogout);
        button_udnLogout.setOnClickListener(onClickListener);

        sns_divide = (RelativeLayout)view.findViewById(R.id.sns_divide);
        snsLayout = (LinearLayout)view.findViewById(R.id.snsLayout);
        imgBtn_facebook = (ImageButton)view.findViewById(R.id.imgBtn_facebook);
        imgBtn_facebook.setOnClickListener(onClickListener);
        imgBtn_google = (ImageButton)view.findViewById(R.id.imgBtn_google);
        imgBtn_google.setOnClickListener(onClickListener);
        btn_udn_register = (Button)view.findViewById(R.id.btn_udn_register);
        btn_udn_register.setOnClickListener(onClickListener);
        btn_udn_forgotPwd = (Button)view.findViewById(R.id.btn_udn_forgotPwd);
        btn_udn_forgotPwd.setOnClickListener(onClickListener);

        textView_udnLicense =(TextView)view.findViewById(R.id.textView_udnLicense);
        // The license string is read as HTML, and its links are changed to open in the in-app
        // browser.
        setTextViewHTML(textView_udnLicense,getString(R.string.udnLicense_text));

        email_divider =  view.findViewById(R.id.email_divider);
        password_divider =  view.findViewById(R.id.password_divider);
        email_layout = (RelativeLayout)view.findViewById(R.id.email_layout);
        password_layout = (RelativeLayout)view.findViewById(R.id.password_layout);


        pages_layout = (LinearLayout)view.findViewById(R.id.pages_layout);
    }

    /**
     * On success the progress dialog is closed and the success dialog is shown before the member
     * id is saved. On failure an alert is shown and only the password field is cleared, so the
     * email stays for a retry.
     */
    private void initUdnLogin(){
         mUdnLogin = new UdnLogin();

        //set udn login listener
        mUdnLogin.setUdnLoginListener(new UdnLogin.LoginListener(){

            @Override
            public void onLoginSuccess(MemberData memberData) {
                showProgressDialog(false);
                showAlertDialog(true,true,null);
                currentAccount = memberData.getMember_id();
                settings.edit().putString(currentAccount_KEY, currentAccount).apply();
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                showAlertDialog(false,true,errorMessage);
                editText_udn_password.setText("");

            }

        });
    }

    /**
     * Same success path as the udn login. On failure this callback does not close the progress
     * dialog itself; showAlertDialog closes it when the fragment is attached.
     */
    private void initFBLogin(){
        mFBLogin = new FBLogin();

        mFBLogin.setFBLoginListener(new FBLogin.LoginListener(){
            @Override
            public void onLoginSuccess(MemberData memberData) {
                showProgressDialog(false);
                showAlertDialog(true,true,null);
                currentAccount = memberData.getMember_id();
                settings.edit().putString(currentAccount_KEY, currentAccount).apply();
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                showAlertDialog(false,true,errorMessage);
            }
        });

        // Read permissions requested from Facebook at login.
        mFBLogin.setPermissionsList(Arrays.asList("email", "public_profile", "user_friends"));
    }

    /**
     * After a success the member id is saved and the Google helper is signed out at once, so this
     * screen records the login only through currentAccount and the preferences.
     */
    private void initGPlusLogin(){
        mGPlusLogin = new GPlusLogin();

        mGPlusLogin.setLoginListener(new GPlusLogin.LoginListener(){
            @Override
            public void onLoginSuccess(MemberData memberData) {
                showProgressDialog(false);
                showAlertDialog(true,true,null);
                currentAccount = memberData.getMember_id();
                settings.edit().putString(currentAccount_KEY, currentAccount).apply();
                mGPlusLogin.signOut(mContext);
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                showAlertDialog(false,true,errorMessage);
            }

            @Override
            public void onLogout(String message) {
                // A Google logout is only logged and changes no state here.
                Log.d(TAG,"onLogout " + message);
            }
        });
    }

    /**
     * Any existing progress dialog is closed first, so at most one is tracked. With true, a new
     * one is shown as indeterminate and not cancelable, so the user cannot close it; only the
     * login callbacks or showAlertDialog close it.
     */
    private void showProgressDialog(boolean isShow){
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
        if(isShow){

            mProgressDialog = ProgressDialog.show(mContext, getString(R.string.member_udn_login_dialog_title),
                    getString(R.string.member_udn_login_dialog_message), true, false);
        }
    }

    /**
     * When showResult is false this is a logout notice and no listener is called. Otherwise
     * Login_Success or Login_Failed is called before the isAdded check, so the host is told even
     * when no dialog can be shown.
     */
    private void showAlertDialog(final boolean login_success, boolean showResult, String errorMsg){
        final String message;

        if(!showResult){
            //logout
            message = getString(R.string.member_udn_logout_dialog_result);
        }else{
            //login
            if(login_success){
                message = getString(R.string.member_udn_login_dialog_result_success);
                mLoginListener.Login_Success();
            }else{
                message = getString(R.string.member_udn_login_dialog_result_failed);
                mLoginListener.Login_Failed();
            }
        }

        if(isAdded()){
            if (mAlertDialog != null){
                mAlertDialog.dismiss();
            }
            String errorMessage;
            // A raw error text is only logged, and the user sees the generic failure string. For
            // example, onLoginFailed("timeout") shows that string and logs "Login Status:
            // timeout".
            if(errorMsg != null){
                errorMessage = getString(R.string.member_udn_login_dialog_result_failed);
                Log.d(TAG, "Login Status: " + errorMsg);
            }else{
                errorMessage = message;
            }
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.member_udn_login_dialog_title)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // login_success is final so this later click can report the
                                    // original result to the host.
                                    mLoginListener.Login_Confirm_Click(login_success); 
                                }
                            })
                    .show();

            // A result dialog always clears the spinner, including when a login callback did not
            // close it first.
            if (mProgressDialog != null){
                mProgressDialog.dismiss();
            }
        }else{
            // When the fragment is not attached, no dialog is built and only the attached state is
            // logged.
            Log.d(TAG, "Login Fragment Status: " + isAdded());
        }
    }

    /**
     * Shows a validation alert for the two empty-field types and does nothing for any other value.
     * The null click listener means OK only closes the dialog.
     */
    private void showAlertDialogByType(int type){

        if(type == PublicVariable.alert_type_email_is_empty){
            if (mAlertDialog != null){
                mAlertDialog.dismiss();
            }

            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.member_udn_login_dialog_title)
                    .setMessage(R.string.alert_message_email_is_empty)
                    .setPositiveButton(R.string.member_udn_login_dialog_result_confirm, null)
                    .show();

        }else if(type == PublicVariable.alert_type_password_is_empty){

            if (mAlertDialog != null){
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
     * Works as a floating label. The focused field's divider and title take color1, the other
     * field is set to color3 and color4, and the focused field's title appears while its hint is
     * cleared. On blur the title stays only when the field holds text; otherwise the hint comes
     * back.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.editText_udn_email) {
                if (hasFocus) {
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    udn_email_title.setVisibility(View.VISIBLE);
                    editText_udn_email.setHint(null);
                } else {
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    if (editText_udn_email.getText().toString().length() != 0) {
                        udn_email_title.setVisibility(View.VISIBLE);
                    } else {
                        udn_email_title.setVisibility(View.INVISIBLE);
                        editText_udn_email.setHint(getResources().getString(R.string.member_udn_email_hint));
                    }
                }
                // The return keeps email focus events out of the password branch.
                return ;
            }
            if (v.getId() == R.id.editText_udn_password) {
                if (hasFocus) {
                    email_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color1));
                    udn_email_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color1));
                    udn_password_title.setVisibility(View.VISIBLE);
                    editText_udn_password.setHint(null);
                } else {
                    udn_password_title.setTextColor(getResources().getColor(R.color.member_page_color4));
                    password_divider.setBackgroundColor(getResources().getColor(R.color.member_page_color3));
                    if (editText_udn_password.getText().toString().length() != 0) {
                        udn_password_title.setVisibility(View.VISIBLE);
                    } else {
                        udn_password_title.setVisibility(View.INVISIBLE);
                        editText_udn_password.setHint(getResources().getString(R.string.member_udn_password_hint));
                    }
                }
            }
        }
    };

    /**
     * Sends each click to its branch by view id; every branch returns, so only one action runs per
     * click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.button_udnLogin) {
                // Event hits are sent only when pageView was supplied; the category and action
                // strings are passed as they are.
                if(pageView != null){
                    GATools.sendEventTracker(mContext, "\u6703\u54e1", "\u767b\u5165\u6703\u54e1/udn", "", pageView);
                }

                // Email is checked before password, so an empty email is reported first. Only when
                // both are non-empty does the spinner show and the request start. The keyboard is
                // hidden in all three cases.
                if (editText_udn_email.getText() == null || editText_udn_email.getText().length() == 0){
                    showAlertDialogByType(PublicVariable.alert_type_email_is_empty);
                }else if (editText_udn_password.getText() == null || editText_udn_password.getText().length() == 0){
                    showAlertDialogByType(PublicVariable.alert_type_password_is_empty);
                }else{
                    //send udn login request
                    showProgressDialog(true);
                    mUdnLogin.startLogin(getActivity(),editText_udn_email.getText().toString(),editText_udn_password.getText().toString(),last_app,siteName,AWS_Cognito_ID);
                }
                //hide soft keyboard
                InputMethodManager  imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(button_udnLogin.getWindowToken(), 0);
                return ;
            }
            if (id == R.id.button_udnLogout) {
                // Writing a null value through the editor removes the key, so the next
                // onCreateView reads currentAccount as null. The layout is not changed here.
                currentAccount = null;
                settings.edit().putString(currentAccount_KEY, currentAccount).apply();
                return ;
            }
            if (id == R.id.imgBtn_facebook) {
                if(pageView != null){
                    GATools.sendEventTracker(mContext, "\u6703\u54e1", "\u767b\u5165\u6703\u54e1/fb", "", pageView);
                }
                // No spinner is shown for Facebook; results arrive through the listener set in
                // initFBLogin, using the host's callbackManager.
                mFBLogin.startLogin(getActivity(),callbackManager,last_app,AWS_Cognito_ID);
                return ;
            }
            if (id == R.id.imgBtn_google) {
                if(pageView != null){
                    GATools.sendEventTracker(mContext, "\u6703\u54e1", "\u767b\u5165\u6703\u54e1/G+", "", pageView);
                }
                // The spinner is shown before Google sign-in starts and stays up until a result
                // comes in through sendGPlus_SignResult and the GPlusLogin listener.
                showProgressDialog(true);
                mGPlusLogin.startLogin(mContext, getActivity());
                return ;

            }

            // Opens the register screen with siteName and browser_color, sliding up from the
            // bottom while the current screen does not move.
            if (id == R.id.btn_udn_register) {
                if(pageView != null){
                    GATools.sendEventTracker(mContext, "\u6703\u54e1", "\u52a0\u5165\u6703\u54e1/udn", "", pageView);
                }
                Intent intent = new Intent();
                intent.setClass(mContext, RegisterActivity.class);
                intent.putExtra("siteName",siteName);
                intent.putExtra("browser_color",browser_color);

                ActivityOptions option = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_bottom_to_top, R.anim.nomove);
                startActivity(intent,option.toBundle());
                return ;
            }

            if (id == R.id.btn_udn_forgotPwd) {
                if(pageView != null){
                    GATools.sendEventTracker(mContext, "\u6703\u54e1", "\u5fd8\u8a18\u5bc6\u78bc/udn", "", pageView);
                }
                // Only siteName is passed to the password screen; browser_color is not.
                Intent intent = new Intent();
                intent.setClass(mContext, ForgotPasswordActivity.class);
                intent.putExtra("siteName",siteName);

                ActivityOptions option = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.slide_bottom_to_top, R.anim.nomove);
                startActivity(intent,option.toBundle());
                return ;
            }

        }
    };

    /**
     * Replaces one URLSpan with a ClickableSpan at the same start, end and flags. The new span
     * opens the URL in InAppBrowserActivity with sharing, the spinner and landscape turned off,
     * and the title and close icon tinted browser_color. The positions are read before removeSpan,
     * since they cannot be read once the span is removed.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                InAppBrowserActivity.InAppBrowserParameter parameter = new InAppBrowserActivity.InAppBrowserParameter();
                parameter.setAllowShare(false).setSupportSpinner(false);
                parameter.setSupportLandscape(false);
                parameter.setTvTitleTextColor(browser_color);
                parameter.setIvCloseFilterColor(browser_color);

                InAppBrowserActivity.show(getContext(), span.getURL(), InAppBrowserActivity.PRIMARY_COLOR_WHITE, parameter);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        // The parsed text is copied into a SpannableStringBuilder so its spans can be replaced. If
        // the string has no links the loop does nothing and the styled text is shown as is.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod, taps never reach the ClickableSpans, and the links would not
        // respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
