/*
 * Builds the member-login page: onCreateView inflates the layout and takes the shared
 * MyGlobalValue from the Application, then onActivityCreated runs bindViews, setupContent and
 * setupWebView in that order and installs a Handler in globalValue that reruns the same three
 * steps on message 1001. The login button either opens a login Fragment_Member on the back stack
 * or goes through a phone-state permission check into checkSimAndLogin, which matches the SIM's
 * network operator before calling MainActivity.authenticate. Many views built here (mask, progress
 * bar, web panel, title, web view) are stored in globalValue so other code can show or hide them.
 */
package com.galmebex.ccstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.tools.snslogin.page.Fragment_Member;

public final class MemberLoginFragment extends Fragment {
    /**
     * Application-wide state cast from getActivity().getApplication() in onCreateView; every other
     * method depends on it being set there first.
     */
    private MyGlobalValue globalValue;
    /**
     * Inflated layout; all findViewById lookups in this class search under it.
     */
    private View rootView;
    private FrameLayout statusBarView;
    private ImageView backButton;
    private TextView titleView;
    private WebView webView;
    private LinearLayout webViewLayout;
    private FrameLayout webViewStatusBarView;

    /**
     * Full-screen overlay that blocks touches while loading; it is also published as
     * globalValue.maskView.
     */
    private RelativeLayout maskLayout;
    private ProgressBar maskProgressBar;

    private ImageView userImageView;
    private ImageView userImageEditView;
    private TextView nameTextView;
    private Button loginButton;
    private TextView attentionCountView;
    private RecyclerView recycleView;
    private TextView versionTextView;

    /**
     * The framework recreates fragments through this public no-argument constructor, so it has to
     * stay.
     */
    public MemberLoginFragment() {
    }

    public static MemberLoginFragment newInstance() {
        MemberLoginFragment memberFragment = new MemberLoginFragment();
        return memberFragment;
    }

    /**
     * Marks the current page as GT_MemberLogin, highlights the "mine" tab, sizes the status-bar
     * spacer and finds the page's views; rerunning it only reassigns the same references.
     */
    private void bindViews(){
        MyGlobalValue.readerType = PageTypes.PageType.GT_MemberLogin;

        globalValue.homeIcon.setImageResource(R.drawable.icon_store);
        globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
        globalValue.createIcon.setImageResource(R.drawable.icon_create);
        globalValue.messageIcon.setImageResource(R.drawable.icon_message);
        // Only the mine tab gets the "on" icon, and further down only its label turns orange, so
        // the bottom bar shows this page as selected.
        globalValue.mineIcon.setImageResource(R.drawable.icon_mineon);

        globalValue.homeText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.bookcaseText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.createText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.messageText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.mineText.setTextColor(getActivity().getResources().getColor(R.color.orange));

        /*
            顯示内容
         */
        globalValue.contentRoot.setVisibility(View.VISIBLE);

        // 狀態
        int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's own status_bar_height dimension so the spacer matches the real bar
        // height on any device.
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);
        statusBarView = (FrameLayout) rootView.findViewById(R.id.GT_MemberLogin_statusbar);
        RelativeLayout.LayoutParams statusBarViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        // The spacer takes the status bar's height because the window flags below let content draw
        // underneath the bar.
        statusBarView.setLayoutParams(statusBarViewLayoutParams);

        // Transparent status bar drawn over the content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // Clears the translucent flag and draws the bar background itself, with
            // LAYOUT_FULLSCREEN plus LAYOUT_STABLE extending the layout behind a transparent bar;
            // devices below API 21 keep their default bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        /*
            遮罩及讀取圖示
         */
        maskLayout = (RelativeLayout) rootView.findViewById(R.id.GT_MemberLogin_Mask);
        globalValue.maskView = maskLayout;
        // An empty listener still consumes the click, so taps on the mask never reach the views
        // beneath it.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks so they do not pass through the mask
            }
        });
        maskProgressBar = (ProgressBar) rootView.findViewById(R.id.GT_MemberLogin_Mask_progressbar);
        globalValue.maskProgressBar = maskProgressBar;

        userImageView = (ImageView) rootView.findViewById(R.id.GT_MemberLogin_userimage);
        userImageEditView = (ImageView) rootView.findViewById(R.id.GT_MemberLogin_userimage_edit);
        nameTextView = (TextView) rootView.findViewById(R.id.GT_MemberLogin_name);
        // Placeholder text shown until a member name is available.
        nameTextView.setText("登入後，可收藏或扣點閱讀文章，且點數\n可於不同的裝置上使用");
        loginButton = (Button) rootView.findViewById(R.id.GT_MemberLogin_button);
        attentionCountView = (TextView) rootView.findViewById(R.id.GT_MemberLogin_attention_count);
        recycleView = (RecyclerView) rootView.findViewById(R.id.GT_MemberLogin_recycle);
        recycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        versionTextView = (TextView) rootView.findViewById(R.id.GT_MemberLogin_verName);
    }

    private void setupContent(){

        // Loads the bundled default avatar; MemoryPolicy.NO_CACHE skips both reading and writing
        // Picasso's memory cache, and the same drawable is the error fallback.
        Picasso
                .with(getContext())
                .load(R.drawable.default_member)
                .error(R.drawable.default_member)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(userImageView);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GT_MemberLogin", "立即登入");

                // With the telco flag on, login needs READ_PHONE_STATE: granted means go straight
                // to the SIM check, otherwise request it with code 1001, and the rationale case
                // only logs.
                if(Constants_snslogin.useTelcoPermission) { // true -> 需使用電信權限
                    String debugPermission = "android.permission.READ_PHONE_STATE";
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                        int checkSelfPermission = ContextCompat.checkSelfPermission(getContext(), debugPermission);
                        if(checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                            checkSimAndLogin();
                        }
                        else {
                            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), debugPermission);
                            if(shouldShowRequestPermissionRationale) {
                                Log.d("GT_MemberLogin", "20180730 執行 無 權限時要做的事情");
                            }
                            ActivityCompat.requestPermissions(getActivity(), new String[]{debugPermission}, 1001);
                        }
                    }
                    else {
                        // Below API 23 the permission is granted at install time, so no runtime
                        // check is needed.
                        checkSimAndLogin();
                    }
                }
                else {
                    // Without the telco flag, login opens a Fragment_Member built with the same
                    // arguments; only the factory differs, the test variant being used when the
                    // app is debuggable.
                    boolean isDebug = MyGlobalValue.isDebuggable(getContext().getApplicationContext());
                    int color = Color.LTGRAY;
                    Fragment fragment;
                    if(isDebug) {
                        Log.d("GT_MemberLogin", "debug 模式 ");
                        fragment = Fragment_Member.newInstanceForTest(
                                "DCStore",
                                "14",
                                color,
                                "YOUR_COGNITO_IDENTITY_POOL_ID",
                                " 會員登入",
                                "YOUR_GA_TRACKING_ID");
                    }
                    else {
                        Log.d("GT_MemberLogin", "release 模式 ");
                        fragment = Fragment_Member.newInstance(
                                "DCStore",
                                "14",
                                color,
                                "YOUR_COGNITO_IDENTITY_POOL_ID",
                                " 會員登入",
                                "YOUR_GA_TRACKING_ID");
                    }

                    FragmentTransaction transaction = globalValue.fragmentManager.beginTransaction();
                    // Adds rather than replaces, so this page stays underneath; the tag is the
                    // fragment's class name.
                    transaction.add(R.id.fragment_layout, fragment, fragment.getClass().getName() );
                    Log.d("GT_MemberLogin", "20180730 前往登入頁，紀錄單書頁 or 閱讀頁更多設定 : " + MyGlobalValue.getReaderType().toString());

                    // The back-stack entry is named after the current reader type string, so back
                    // returns to this page.
                    transaction.addToBackStack( MyGlobalValue.getReaderType().toString() );
                    transaction.commit();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycleView.setLayoutManager(layoutManager);

        // The list content comes entirely from MemberLoginAdapter; OVER_SCROLL_NEVER in bindViews
        // removes the edge glow.
        MemberLoginAdapter adapter = new MemberLoginAdapter(getActivity(), getContext());
        recycleView.setAdapter(adapter);

        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = null;
            // Flag 0 requests only basic package info; a versionName of "2.3" is shown as "ver
            // 2.3". If lookup fails, the stack trace is printed and the text is left as it was.
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionTextView.setText("ver " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the in-page web panel with its own status-bar spacer, back button, title and a
     * configured WebView, hands them to globalValue and hides the panel at once.
     */
    private void setupWebView(){
        webViewLayout = (LinearLayout) rootView.findViewById(R.id.GT_MemberLogin_webView_layout);
        // The panel, title and web view are stored in globalValue before hideNovelWebView runs at
        // the end of this method.
        globalValue.novelPanel = webViewLayout;

        // 狀態
        webViewStatusBarView = (FrameLayout) rootView.findViewById(R.id.GT_MemberLogin_webView_layout_statusbar);
        int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Same platform dimension as in bindViews; this spacer sits inside a LinearLayout, so it
        // needs LinearLayout params.
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);

        LinearLayout.LayoutParams statusBarViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        webViewStatusBarView.setLayoutParams(statusBarViewLayoutParams);

        backButton = (ImageView) rootView.findViewById(R.id.GT_MemberLogin_webView_TopLayout_back);

        // 擴大觸控範圍
        MyGlobalValue.expandTouchArea(backButton);

        // 設定閱讀 webView back 事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the activity, so closing the panel follows the activity's
                // own back handling; the cast assumes the host is MainActivity.
                MainActivity activity = (MainActivity)getActivity();
                activity.onBackPressed();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.GT_MemberLogin_webView_TopLayout_title);
        globalValue.novelTitleView = titleView;

        webView = (WebView) rootView.findViewById(R.id.GT_MemberLogin_webView);

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        // 開啟 JS 功能
        webSettings.setJavaScriptEnabled(true);
        // 編碼上統一 utf-8
        webSettings.setDefaultTextEncodingName("utf-8");
        // 開啟 DOM 儲存機制
        webSettings.setDomStorageEnabled(true);
        // 統一提升渲染級別
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 統一關閉網路 Blocking
        webView.getSettings().setBlockNetworkImage(false);

        // 讓它自動顯示 Images
        webSettings.setLoadsImagesAutomatically(true);
        // LOAD_DEFAULT uses cached resources when they are valid and fetches from the network
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 關閉預設 zoom button
        webView.getSettings().setDisplayZoomControls(false);

        // 支援網頁放大縮小, 解決 web 顯示範圍太窄問題
        webView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport plus overview mode lays pages out at their declared width and zooms out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        // 增加縮放按鈕
        webView.getSettings().setSupportZoom(true);
        // Built-in zoom gives pinch zoom; setDisplayZoomControls(false) above hides the on-screen
        // buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        // 設定webView 右邊或下邊滾動條的樣式
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Add a WebViewClient that keeps navigation inside the webview
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("GT_MemberLogin", "Finished loading URL: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("GT_MemberLogin", "Error: " + description);
                // Each load error shows both a short toast and the modal dialog with the same
                // description.
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("GT_MemberLogin", "Processing webview url click...");
                // Every link is loaded inside this view, and returning true tells WebView the
                // navigation was handled, so no external browser opens.
                view.loadUrl(url);
                return true;
            }
        });
        // Shared so other code can load pages into this view; hideNovelWebView then hides the
        // panel.
        globalValue.novelWebView = webView;

        // WebView 一打開就先 Hide
        globalValue.hideNovelWebView();
    }
    /**********************************************************************************************
     setupWebView end
     **********************************************************************************************/

    public void checkSimAndLogin() {
        // Checks READ_PHONE_STATE again because this method is public and may be called without
        // the button's check; when it is missing, a dialog with the alternative login is shown
        // instead.
        TelephonyManager phoneMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String debugPermission = "android.permission.READ_PHONE_STATE";
        if (ActivityCompat.checkSelfPermission(getContext(), debugPermission) != PackageManager.PERMISSION_GRANTED) {
            Log.d("GT_MemberLogin", "20180730 無權限");
            showAlertDialog("無法偵測 SIM 卡", "請插入亞太電信SIM卡，或使用亞太會員登入。");
            return;
        }

        String networkOperatorName = phoneMgr.getNetworkOperatorName();
        Log.d("GT_MemberLogin", "20180730 Phone 電信公司 : " + networkOperatorName);

        // getNetworkOperator returns the numeric operator code as a string, which is compared
        // exactly below.
        String networkOperator = phoneMgr.getNetworkOperator(); // 46605
        Log.d("GT_MemberLogin", "20180730 Phone 電信公司編號 : " + networkOperator);
        String subscriberId = phoneMgr.getSubscriberId();
        Log.d("GT_MemberLogin", "20180730 Phone getSubscriberId() : " + subscriberId);
        // Login needs both the matching operator code and a non-empty subscriber id; anything
        // else, including a null id, gets the "not a supported user" dialog.
        if(networkOperator.equals("46605") && (subscriberId != null && subscriberId.length() > 0)) { // 46605 -> 亞太
            String output = "亞太 SIM 卡";
            Log.d("GT_MemberLogin", output);

            subscriberId = "" + subscriberId;
            // Drops the first five characters, the same length as the matched operator code; a
            // 15-character id leaves 10 characters, which are sent to MainActivity.authenticate.
            subscriberId = subscriberId.substring(5, subscriberId.length());
            Log.d("GT_MemberLogin", "phoneMgr.getSubscriberId() : " + subscriberId);

            ((MainActivity)getActivity()).authenticate( getContext(), subscriberId );
        }
        else {
            String output = "非亞太 SIM 卡" ;
            Log.d("GT_MemberLogin", output);
            showAlertDialog("非亞太用戶", "目前僅支援亞太用戶申裝，若您為亞太用戶請更換亞太門號；網外用戶申裝功能將於近日推出，謝謝您的愛用與支持！");
        }
    }

    // Alert dialog that also offers the 亞太 member login
    private void showAlertDialog(String title, String message) {
        // Two buttons: positive only logs and closes, while negative switches to the member-login
        // path in MainActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("GT_MemberLogin", "GT - 確定");
            }
        });
        builder.setNegativeButton("亞太會員登入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("GT_MemberLogin", "GT - 亞太會員登入");

                final MainActivity activity = (MainActivity) getActivity();
                // Hides the activity's web container and web view before logout so no page content
                // shows during the switch.
                activity.lastNoticeState = "false";

                activity.globalValue.webContainer.setVisibility(View.INVISIBLE);
                activity.globalValue.webView.setVisibility(View.INVISIBLE);

                activity.logout();

                // Posting to the web view's queue runs the blank-page load after the current click
                // and logout have finished.
                activity.globalValue.webView.post(new Runnable() {
                    @Override public void run() {
                        activity.globalValue.webView.loadUrl("file:///android_asset/html/blank.html");
                    }
                });
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        final AlertDialog aboutDialog = builder.create();
        aboutDialog.show();
        // Buttons exist only after show(), so the orange color is applied after the dialog is
        // shown.
        Button nagativeButton = aboutDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        nagativeButton.setTextColor(getResources().getColor(R.color.orange));
        Button positiveButton = aboutDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.orange));
        Button cancelButton = aboutDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        cancelButton.setTextColor(getResources().getColor(R.color.orange));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Initial setup runs directly here, and the Handler lets other code rerun it by sending
        // message 1001 after it hides loadingView and sets loadingFlag. Any exception from setup
        // is caught and only logged.
        super.onActivityCreated(savedInstanceState);
        /*
            fragment -> activity 溝通
         */
        try {
            globalValue.handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if( msg.what == 1001){
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = Boolean.TRUE;
                        bindViews();
                        setupContent();
                        setupWebView();
                    }
                }
            };

            bindViews();
            setupContent();
            setupWebView();

            // After loadingDelay milliseconds, loadingFlag is set and loadingStep reset to 0,
            // whether or not message 1001 has arrived.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    globalValue.loadingFlag = Boolean.TRUE;
                    globalValue.loadingStep = 0;
                }
            }, globalValue.loadingDelay);
        } catch(Exception ex) {
            Log.d("GT_MemberLogin", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_gt_memberlogin, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();

        // Loading starts as not finished; it is set back to TRUE by the delayed runnable or by
        // message 1001 in onActivityCreated.
        globalValue.loadingFlag = Boolean.FALSE;

        return rootView;
    }

}
