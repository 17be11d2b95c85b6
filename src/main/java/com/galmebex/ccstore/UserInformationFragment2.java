/*
 * Builds the account screen: it sets up views, wires logout and tab handling, configures an
 * embedded WebView, and asks the server for the signed-in account's data, all from
 * onActivityCreated in that order. State is shared with the rest of the app through the
 * MyGlobalValue application object. This screen gives it its mask, web panel, title and WebView,
 * and reads back the account, login token, saved tab position and loading flags. A successful
 * reply is stored as globalValue.userInfo and decides whether the pager gets one reader tab or
 * reader and writer tabs. A message with what 1001 on globalValue.handler repeats the whole setup.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformationFragment2 extends Fragment {
    private View rootView;

    private RelativeLayout topLayoutAll;
    private RelativeLayout topLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView logoutButton, logoutTabButton;
    private LinearLayout webViewLayout;
    private ImageView backButton;
    private TextView titleView;
    private WebView webView;
    private FrameLayout statusBarView;
    private FrameLayout webViewStatusBar;

    private RelativeLayout maskLayout;
    private ProgressBar maskProgressBar;

    /**
     * True until the first selection of tab 0 is seen. That first selection is treated as the page
     * opening: it moves the pager to the saved globalValue.tabPosition instead of overwriting the
     * saved value with 0.
     */
    private Boolean firstTabPending = true;

    /**
     * Set from the application in onCreateView and null before then, so none of the init methods
     * may run earlier.
     */
    private MyGlobalValue globalValue;

    public static UserInformationFragment2 newInstance() {
        return new UserInformationFragment2();
    }

    // fetch user data from server url,
    // then refresh our UI
    private void fetchUserData(final Context c) {
        // Sends account and action=select as request parameters, with the login token as cookie,
        // and handles the reply in responseListener. The pager and tab bar that the listener uses
        // must already have been looked up by initViews.
        ApiRequestTask requestTask = new ApiRequestTask(c, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "action"};
            }
            @Override
            public String[] getParamValues() {
                // globalValue.account is read each time this method is called, so it holds the
                // value at that moment rather than when fetchUserData ran.
                return new String[]{globalValue.account, "select"};
            }
        });
        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null response gives null content and leads to the network-check toast
                    // below. A body that is not JSON throws JSONException, which is only printed.
                    JSONObject content = (response != null) ? new JSONObject(response) : null;
                    if (content != null) {
                        // toString lets the check pass whether status arrives as the number 200 or
                        // the string "200". A missing status key throws and ends in the catch; any
                        // other value shows the error toast.
                        if (content.get("status").toString().equals("200")) {
                            Log.d("UserInformation_v1", "content : " + response);
                            globalValue.userInfo = content;
                            globalValue.hideLoadingViews();
                            // getChildFragmentManager needs the fragment to still be attached, so
                            // the adapter is only built while isAdded() is true. If the reply
                            // arrives after the fragment is gone, only the tab bar wiring below
                            // runs.
                            if (isAdded()) {
                                TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
                                // If agree_w_term_ver is missing, get throws before any fragment
                                // is added, and the pager gets an adapter with no pages. Example:
                                // "3" with readerOnly false gives reader and writer tabs, while
                                // "0" or "" gives the reader tab alone and makes the tab bar
                                // invisible.
                                try {
                                    // the writer tab is only shown once the writer terms were agreed to
                                    if (!globalValue.userInfo.get("agree_w_term_ver").equals("")
                                            && !globalValue.userInfo.get("agree_w_term_ver").equals("0")
                                            && !AppFlavor.readerOnly) {
                                        adapter.addFragment(new UserInformationReaderFragment(), "讀者");
                                        adapter.addFragment(new UserInformationWriterFragment(), "作者");
                                    } else {
                                        adapter.addFragment(new UserInformationReaderFragment(), "讀者");
                                        tabLayout.setVisibility(View.INVISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                viewPager.setAdapter(adapter);
                            }
                            // Runs after the adapter is set, so the tab bar takes its tabs and
                            // titles from the pager's pages.
                            tabLayout.setupWithViewPager(viewPager);
                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // loginToken is copied onto the task before it starts. The thread pool executor lets this
        // request run alongside other AsyncTasks instead of waiting in the serial queue.
        ApiRequestTask task = requestTask.setRequestType("1");
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://store.example/dcstore/AccountData"});
    }

    /**
     * Static, so callers can learn this screen's page type without an instance. initViews stores
     * the same value in MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.UserInformation_v1;
    }

    private void initViews() {
        // Marks this screen as the current page. Then only the mine entry of the bottom bar gets
        // its active icon and orange text, while the other four entries are set to black.
        MyGlobalValue.readerType = PageTypes.PageType.UserInformation_v1;

        globalValue.homeIcon.setImageResource(R.drawable.icon_store);
        globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
        globalValue.createIcon.setImageResource(R.drawable.icon_create);
        globalValue.messageIcon.setImageResource(R.drawable.icon_message);
        globalValue.mineIcon.setImageResource(R.drawable.icon_mineon);
        globalValue.homeText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.bookcaseText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.createText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.messageText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.mineText.setTextColor(getActivity().getResources().getColor(R.color.orange));
        globalValue.contentRoot.setVisibility(View.VISIBLE);

        //取得狀態列高度
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen. getDimensionPixelSize then
        // throws, and the catch in onActivityCreated skips the rest of setup. The spacer is sized
        // to exactly the status bar height so content starts below the bar.
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarView = (FrameLayout) rootView.findViewById(R.id.userinformation_v1_statusbar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusBarView.setLayoutParams(params);

        // set Status bar translucent (just work for Android 5.0^)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // Translucent status bar for Lollipop
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Fullscreen plus stable layout lets content draw behind the transparent status bar,
            // which is why the spacer views sized to the bar height are needed.
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        SwipeBackLayout_V1 layout = (SwipeBackLayout_V1)rootView.findViewById(R.id.base_v1);
        layout.attachActivity(MyGlobalValue.getActivity());

        //=== Mask loading progressbar

        maskLayout = (RelativeLayout)rootView.findViewById(R.id.userinformation_v1_Mask);
        // The mask and its progress bar are shared through globalValue, so code outside this
        // fragment reaches them there.
        globalValue.maskView = maskLayout;
        // Setting a click listener, even an empty one, makes the mask clickable. While it is
        // shown, it takes the taps meant for the views underneath.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        maskProgressBar = (ProgressBar)rootView.findViewById(R.id.userinformation_v1_Mask_progressbar);
        globalValue.maskProgressBar = maskProgressBar;

        // Stays visible until a 1001 message on globalValue.handler sets it back to GONE.
        globalValue.loadingView.setVisibility(View.VISIBLE);

        topLayoutAll = (RelativeLayout)rootView.findViewById(R.id.userinformation_v1_TopLayout_all);
        topLayoutAll.setVisibility(View.VISIBLE);
        // Like the mask, these logging listeners make the top bars clickable, so taps on them are
        // not passed to the views behind.
        topLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UserInformation_v1", "點擊 userinformation_v1_TopLayout_all");
            }
        });

        topLayout = (RelativeLayout)rootView.findViewById(R.id.userinformation_v1_TopLayout);
        // Only the full top bar is shown; this inner bar starts hidden.
        topLayout.setVisibility(View.GONE);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UserInformation_v1", "點擊 userinformation_v1_TopLayout");
            }
        });
        logoutButton = (TextView) rootView.findViewById(R.id.UserInformation_v1_TopLayout_logout);
        logoutTabButton = (TextView) rootView.findViewById(R.id.UserInformation_v1_TopLayout_logout_tab);
        viewPager = (BanViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
    }

    // 事件區
    private void initListeners() {
        // Both logout buttons do the same thing. They call logout on the host activity, which must
        // be a MainActivity or the cast fails, then simulate a tap on the store tab so the user
        // leaves this screen.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformation_v1", "onClick --> 右上角登出 ");
                ((MainActivity)getContext()).logout();
                getActivity().findViewById(R.id.main_tab_store).performClick();
            }
        });

        logoutTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformation_v1", "onClick --> 右上角登出 ");
                ((MainActivity)getContext()).logout();
                getActivity().findViewById(R.id.main_tab_store).performClick();
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("UserInformation_v1", tab.getPosition() + "");
                // Example: with globalValue.tabPosition 1 saved earlier, the first selection of
                // tab 0 moves the pager to tab 1 and logs the writer screen view. After that the
                // flag is false, and this branch is never taken again for this fragment instance,
                // even when setup reruns.
                if(tab.getPosition() == 0 && firstTabPending == true){
                    viewPager.setCurrentItem(globalValue.tabPosition);
                    globalValue.tabPosition = globalValue.tabPosition;
                    firstTabPending = false;
                    switch (globalValue.tabPosition){
                        case 0:
                            GaTracker.trackScreenView(getContext(), "我的/讀者/主頁");
                            break;

                        case 1:
                            GaTracker.trackScreenView(getContext(), "我的/作者/主頁");
                            break;
                    }
                } else {
                    Log.d("UserInformation_v1", "tab.getPosition() : " + tab.getPosition());
                    Log.d("UserInformation_v1", "getUserInformation_v1_tabsPosition : " + globalValue.tabPosition);
                    // Later selections only save the position and log a screen view when the tab
                    // really changed, so selecting the already saved tab sends nothing. Positions
                    // other than 0 and 1 match no case and are not tracked.
                    if(tab.getPosition() != globalValue.tabPosition){
                        globalValue.tabPosition = tab.getPosition();
                        Log.d("UserInformation_v1", "true : true");
                        switch (globalValue.tabPosition){
                            case 0:
                                GaTracker.trackScreenView(getContext(), "我的/讀者/主頁");
                                break;

                            case 1:
                                GaTracker.trackScreenView(getContext(), "我的/作者/主頁");
                                break;
                        }
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                Log.d("UserInformation_v1", tab.getPosition() + "");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Called last, so by the time the reply arrives and wires the tab bar to the pager, the
        // tab listener is already in place.
        fetchUserData(getContext());
    }


    private void initWebView() {
        // The web panel, its title and the WebView are registered in globalValue, and the last
        // step of this method hides the WebView through it.
        webViewLayout = (LinearLayout)rootView.findViewById(R.id.userinformation_v1_webView_layout);
        globalValue.novelPanel = webViewLayout;

        webViewStatusBar = (FrameLayout)rootView.findViewById(R.id.userinformation_v1_webView_layout_statusbar);

        //取得狀態列高度
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The same status bar spacer as in initViews, here for the web panel's own top bar.
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        webViewStatusBar.setLayoutParams(params);

        backButton = (ImageView)rootView.findViewById(R.id.userinformation_v1_webView_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);
        // Runs the host activity's onBackPressed, so the host must be a MainActivity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onBackPressed();
            }
        });

        titleView = (TextView)rootView.findViewById(R.id.userinformation_v1_webView_TopLayout_title);
        globalValue.novelTitleView = titleView;

        // initialize WebView
        webView = (WebView)rootView.findViewById(R.id.userinformation_v1_webView);
        // JavaScript and DOM storage are enabled for pages that need scripts and local storage.
        // Images load automatically under the default cache policy.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDisplayZoomControls(false);

        // A wide viewport with overview mode fits pages to the screen width. Built-in zoom is on
        // but its on-screen controls are hidden, so zooming is by pinch only.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // One dialog is created up front and reused: each load error overwrites its title, message
        // and button and then shows it again.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        // prepare WebView for novelWebView
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("UserInformation_v1", "Finished loading URL: " + url);
            }

            // Each error shows both a toast and the dialog. The OK button has an empty handler, so
            // it only closes the dialog.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("UserInformation_v1", "Error: " + description);
                Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                });
                alertDialog.show();
            }

            // Loading every clicked link in this same view and returning true keeps navigation
            // inside the WebView instead of handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("UserInformation_v1", "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }
        });
        globalValue.novelWebView = webView;

        // The WebView starts hidden, so the account tabs are what the screen shows first.
        globalValue.hideNovelWebView();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The handler is created on the main thread, so message 1001 sent to
            // globalValue.handler reruns the whole setup on the UI thread after hiding the
            // login prompt. Each rerun also fetches the user data again and builds a new adapter.
            Handler initHandler = new Handler(){
                public void handleMessage(Message msg) {
                    if(msg.what == 1001){
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        initListeners();
                        initWebView();
                    }
                }
            };
            globalValue.handler = initHandler;
            // The order is fixed: views first, because the listeners and the reply handler use the
            // views looked up there, then listeners, then the WebView. Any exception stops the
            // remaining steps and is only logged.
            initViews();
            initListeners();
            initWebView();

            Handler backFlag = new Handler();
            // loadingFlag was cleared in onCreateView. It is set again, and the counter reset,
            // only after globalValue.loadingDelay has passed.
            backFlag.postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d("UserInformation_v1", "onActivityCreated Exception");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("UserInformation_v1", "onAttach()............");
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_userinformation_v1, container, false);

        // loadingFlag stays false until the delayed task in onActivityCreated or a 1001 message
        // sets it.
        globalValue = ((MyGlobalValue)getActivity().getApplication());
        globalValue.loadingFlag = false;
        // Example: accountStatus "0" and loginStatus "0" both become "1". accountStatus "1" with
        // loginStatus "0" only changes loginStatus. Any other accountStatus leaves both unchanged.
        if (!globalValue.accountStatus.equals("") &&
                globalValue.accountStatus.equals("0")) {
            globalValue.accountStatus = "1";
        }
        if (globalValue.accountStatus.equals("1") &&
                globalValue.loginStatus.equals("0")) {
            globalValue.loginStatus = "1";
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // This and the remaining lifecycle overrides only call super and log the event.
        super.onDestroy();
        Log.i("UserInformation_v1", "onDestroy()............");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("UserInformation_v1", "onDestroyView()............");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("UserInformation_v1", "onDetach()............");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("UserInformation_v1", "onPause()............");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("UserInformation_v1", "onResume()............");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("UserInformation_v1", "onStart()............");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("UserInformation_v1", "onStop()............");
    }

    /**
     * Keeps pages and titles in two lists that addFragment fills together, so the same index gives
     * a page and its title. All pages are added before the adapter is set on the pager, since
     * getCount just reports the list size.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        /**
         * Titles come from the list filled by addFragment, and TabLayout uses them as tab labels
         * after setupWithViewPager. destroyItem below skips super, so pages that scroll away are
         * never detached and keep their views.
         */
        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /** 
         * Called by the ViewPager to destroy the given page.
         * This version does not destroy pages.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
