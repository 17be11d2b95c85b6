/*
 * Builds the signed-in user's profile screen around a pull-to-zoom scroll view. onCreateView
 * inflates the layout and caches the application object as MyGlobalValue. onActivityCreated then
 * sizes the status-bar spacer, the avatar, its two side columns and a three-by-three grid of menu
 * cells, wires the click handlers and starts an ApiRequestTask for the account record. The
 * response fills in the name and introduction, and a worker thread downloads images that are
 * handed back to the UI thread. Static fields carry the title-bar fade state read by
 * animateTopLayout and the introduction expand/collapse state, so onActivityCreated must run
 * before either is used.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.customclass.CustomUserInformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import static com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher.switchPage;

// 個人資料_Fragment
public final class UserInformationFragment extends Fragment{
    /**
     * Inflated layout set in onCreateView; onActivityCreated looks up the status-bar spacer, the
     * title bar and the scroll view through it.
     */
    private View rootView;
    /**
     * Application object cast to MyGlobalValue in onCreateView; holds the login token, account,
     * DAO, storage path and loading flags that this screen reads and clears.
     */
    MyGlobalValue globalValue;

    /**
     * Paired with getPageType when handing this fragment to switchPage.
     */
    public static UserInformationFragment newInstance() {
        return new UserInformationFragment();
    }

    /**
     * Page type passed beside newInstance when other screens switch to this one.
     */
    public static PageType getPageType() {
        return PageType.UserInformation;
    }

    // 個人資料_View
    private FrameLayout statusBarView;
    /**
     * Static so the static animateTopLayout can reach it; it always refers to the title bar of the
     * most recently built view.
     */
    private static LinearLayout topLayout;
    private TextView topLogoutText;
    private ImageView topSettingButton;

    /**
     * Public and static so other code can reach the current scroll view; the show-more handler
     * writes its scrollThreshold and zoomOffset after every tap.
     */
    public static CustomUserInformation scrollView;

    ImageView userImage;
    ImageView userImageEdit;
    ImageView zoomImage;
    TextView nameText;
    TextView introductionText;
    TextView introductionAllText;
    TextView showMoreText;

    Calendar calendar;
    /**
     * Written on the profile worker thread before the UI runnable is posted, then read by Picasso
     * on the UI thread.
     */
    String avatarUrl;

    /**
     * These three fields carry decoded images from the worker thread to the UI runnable, which
     * sets them back to null once the views hold the images.
     */
    Bitmap avatarBitmap;
    Bitmap zoomBitmap;
    Bitmap backgroundBitmap;

    /**
     * Either "show" or "hide"; onActivityCreated resets it to "hide" each time the view is built,
     * and the outer title-bar buttons act only when it is "show".
     */
    static String topLayoutState;
    /**
     * String gate, "true" or "false", that lets one fade start at a time; it is null until
     * onActivityCreated runs, so animateTopLayout must not be called before that.
     */
    private static String animationReady;

    /**
     * Debounce for the show-more toggle: cleared when a tap starts a resize and set back to true
     * 300 ms later, so taps during the slide are ignored.
     */
    Boolean introductionEnabled;
    /**
     * "open" means the short introduction is showing and the next tap expands; "close" means the
     * full text is showing and the next tap collapses.
     */
    static String introductionState;
    /**
     * Height in pixels by which the full introduction exceeds the short one, measured 200 ms after
     * setup; it stays 0 until then, so earlier show-more taps do nothing.
     */
    static int introductionOverflow;

    /**
     * Fades the title bar. act is "show" or "hide", move is a scroll offset. When the gate is
     * open, "show" from "hide" steps alpha from 0.1 to 1.0 in 20 ms steps (about 180 ms), and
     * "hide" from "show" runs a 200 ms view animation to 0. Whether or not the gate was open, a
     * check 300 ms later hides the bar again if move is 10 or less, then reopens the gate.
     * Example: show with move 5 fades in, fades out at 300 ms, and the gate reopens at 500 ms.
     * Handlers bind to the calling thread's Looper, so call this on the UI thread.
     */
    public static void animateTopLayout(String act, final int move) {
        // The gate closes here and is reopened only by the delayed check at the end, so calls
        // within the next 300 ms skip both fades.
        if (animationReady.equals("true")) {
            animationReady = "false";
            if (act.equals("show") && topLayoutState.equals("hide")) {
                topLayoutState = "show";
                // 顯示 - 動畫
                topLayout.setAlpha(0.1f);
                // Each Runnable posts the next one, so the ten alpha values land 20 ms apart in
                // order on the calling thread's message queue.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topLayout.setAlpha(0.2f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                topLayout.setAlpha(0.3f);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        topLayout.setAlpha(0.4f);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                topLayout.setAlpha(0.5f);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        topLayout.setAlpha(0.6f);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                topLayout.setAlpha(0.7f);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        topLayout.setAlpha(0.8f);
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                topLayout.setAlpha(0.9f);
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        topLayout.setAlpha(1F);
                                                                                    }
                                                                                }, 20 );
                                                                            }
                                                                        }, 20 );
                                                                    }
                                                                }, 20 );
                                                            }
                                                        }, 20 );
                                                    }
                                                }, 20 );
                                            }
                                        }, 20 );
                                    }
                                }, 20 );
                            }
                        }, 20 );
                    }
                }, 20 );
            }
            else if (act.equals("hide") && topLayoutState.equals("show")) {
                // Hiding uses a view animation rather than setAlpha; fillAfter keeps the faded
                // frame drawn after the 200 ms run ends.
                topLayoutState = "hide";
                // 隱藏 - 動畫
                Animation alpha = new AlphaAnimation(1F, 0F); // 重頭

                AnimationSet set = new AnimationSet(true);
                set.addAnimation(alpha);
                set.setDuration(200); // 結束時間
                set.setFillAfter(true);
                topLayout.startAnimation(set);
            }
        }
        final int offset = move;
        // 詭異延遲
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A small offset means the view is scrolled near the top, so a bar that is still
                // shown is faded out here.
                if (offset <= 10 && topLayoutState.equals("show")) {
                    topLayoutState = "hide";
                    // 隱藏 - 動畫
                    Animation alpha = new AlphaAnimation(1F, 0F); // 重頭

                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(alpha);
                    set.setDuration(200); // 結束時間
                    set.setFillAfter(true);
                    topLayout.startAnimation(set);

                    // Waits the 200 ms hide duration before reopening the gate, so a new fade
                    // cannot start over a running one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationReady = "true";
                        }
                    }, 200);
                }
                else {
                    // No hide was needed, so the gate reopens at once when the delay ends.
                    animationReady = "true";
                }
            }
        }, 300);
    }

    /**
     * Needs rootView and globalValue from onCreateView. Sets up layout sizes that depend on screen
     * width, resets the static title-bar and introduction state, wires every click handler and
     * starts the account request. The introduction measurement is deferred 200 ms so it reads
     * laid-out heights.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any exception in setup is only logged here, and everything after the failing step is
        // skipped, including the account request at the end.
        try {
            globalValue.loadingFlag = true;
            // readerType is static on MyGlobalValue, so other pages can see that the profile page
            // is the current reader page.
            MyGlobalValue.readerType = PageType.UserInformation;
            globalValue.contentRoot.setVisibility(View.VISIBLE); // 內容頁面root

        /* 狀態列位置_新方法 */
            ///狀態列位置///
            int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Reads the system status-bar height by resource name, so the spacer below takes
            // exactly that height and the title bar starts beneath the bar.
            int statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);

            statusBarView = (FrameLayout)rootView.findViewById(R.id.UserInformation_statusbar);
            LinearLayout.LayoutParams statusBarViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(statusBarViewParams);

            // From Lollipop on, content is laid out under a transparent status bar so the zoom
            // image can draw behind it, while the spacer keeps the title bar clear of the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                // Draw the layout behind the status bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Update the status bar background to be transparent
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            ///狀態列位置///

            scrollView = (CustomUserInformation) rootView.findViewById(R.id.scroll_view);

            // The three inflated views become the pull-to-zoom header, the zoomable image and the
            // scrolling body; later lookups go through getPullRootView because they are not
            // children of rootView.
            View headView = LayoutInflater.from(getActivity()).inflate(R.layout.userinformation_head_view, null, false);
            View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.userinformation_zoom_view, null, false);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.userinformation_content_view, null, false);

            // measure(0, 0) passes an UNSPECIFIED spec, giving each view its natural size; the
            // results are only logged.
            zoomView.measure(0,0);
            Log.d("UserInformation", "zoomView Layout 高度 " + zoomView.getMeasuredHeight());

            headView.measure(0,0);
            Log.d("UserInformation", "headView Layout 高度 " + headView.getMeasuredHeight());

            scrollView.setHeaderView(headView);
            scrollView.setZoomView(zoomView);
            scrollView.setScrollContentView(contentView);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            int screenWidth = displayMetrics.widthPixels;

            // Header height is three quarters of the screen width: 1080 px wide gives (1080 / 16)
            // * 12 = 810 px.
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(screenWidth, (int)((float)screenWidth / 16.0F * 12.0F));
            scrollView.setHeaderLayoutParams(headerParams);

            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage).measure(0, 0);
            int measuredWidth = scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage).getMeasuredWidth();
            int measuredHeight = scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage).getMeasuredHeight();
            // The avatar width a is a third of the display width with integer division; 1080 gives
            // 360, and Math.round cannot change an already truncated int.
            int a = Math.round(width/3);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(a, RelativeLayout.LayoutParams.WRAP_CONTENT);
            scrollView.getPullRootView().findViewById(R.id.UserInformation_mainLayout).measure(0, 0);
            // Height a/3*3 rounds a down to a multiple of three, so the avatar is square or one to
            // two pixels shorter: a = 361 gives 360.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(a, a/3*3);
            scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage_).setLayoutParams(lparams);

            RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(a, a/3*3);
            userImage = (ImageView)  scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage);
            // The avatar image and its container both get the a by a/3*3 size so the
            // circle-cropped image fills the container.
            userImage.setLayoutParams(rparams);

            userImageEdit = (ImageView)  scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage_edit);




            // c is the width left on each side of the avatar: (1080 - 360) / 2 = 360 on a 1080 px
            // screen.
            int c = (width - a)/2;
            scrollView.getPullRootView().findViewById(R.id.UserInformation_attention_layout).measure(0, 0);
            int bMeasuredWidth = scrollView.getPullRootView().findViewById(R.id.UserInformation_attention_layout).getMeasuredWidth();
            int bMeasuredHeight = scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage).getMeasuredHeight();

            RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(c, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Both side blocks share one params object of width c, so a later change to bparams
            // would affect both.
            scrollView.getPullRootView().findViewById(R.id.UserInformation_attention_layout).setLayoutParams(bparams);
            scrollView.getPullRootView().findViewById(R.id.UserInformation_fans_layout).setLayoutParams(bparams);
            // Starting in the same spot, the fans block is slid right by a + c (720 px in the 1080
            // example) so it sits to the right of the avatar; the 10 ms duration makes the move
            // look instant.
            scrollView.getPullRootView().findViewById(R.id.UserInformation_fans_layout).animate().translationXBy(a+c).setDuration(10);




            // The left and right spacers around the avatar share width c so the avatar stays
            // centered.
            LinearLayout.LayoutParams yparams = new LinearLayout.LayoutParams(c, LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage_R).setLayoutParams(yparams);
            scrollView.getPullRootView().findViewById(R.id.UserInformation_userimage_L).setLayoutParams(yparams);

            // Count of stored member rows for the current account; it is only logged.
            int size = globalValue.memberDao.findByAccount(globalValue.account).size();
            Log.d("size",size + "");


            nameText = (TextView) scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_name);

            Log.d("UserInformation","MemberAccount: "+globalValue.account);
            // Logs only whether a login token exists, never the token itself.
            Log.d("UserInformation","Cookieum2: "+(TextUtils.isEmpty(globalValue.loginToken) ? "empty" : "set"));




            zoomImage = (ImageView) scrollView.getPullRootView().findViewById(R.id.iv_zoom);

        /* 個人資料_Layout_title */
            topLayout = (LinearLayout) rootView.findViewById(R.id.UserInformation_TopLayout);
            // Resets the static title-bar state for this new view, so a bar left shown by an
            // earlier instance does not carry over.
            topLayoutState = "hide";
            animationReady = "true";

            // A 0-to-0 alpha animation lasting 1 ms with fillAfter makes the title bar invisible
            // from the start, matching topLayoutState = "hide".
            Animation alpha = new AlphaAnimation(0F, 0F); // 重頭

            AnimationSet set = new AnimationSet(true);
            set.addAnimation(alpha);
            set.setDuration(1); // 結束時間
            set.setFillAfter(true);
            topLayout.startAnimation(set);

            topLogoutText = (TextView) rootView.findViewById(R.id.UserInformation_TopLayout_logout);
            topSettingButton = (ImageView) rootView.findViewById(R.id.UserInformation_TopLayout_setting);
            introductionText = (TextView) scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction);
            introductionAllText = (TextView) scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all);

            WindowManager wm1 = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);

            int width1 = wm1.getDefaultDisplay().getWidth();
            int height1 = wm1.getDefaultDisplay().getHeight();

            // Each menu cell is a third of the width left after 50 dp of spacing: a 1080 px screen
            // with 50 dp at 150 px gives (1080 - 150) / 3 = 310 px.
            int cellSize = Math.round((width1-MyGlobalValue.dpToPx(50,getContext()))/3);

            // Rows span the width and are one cell tall; cells are square.
            LinearLayout.LayoutParams layoutParams_base = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellSize);
            LinearLayout.LayoutParams layoutParams_block = new LinearLayout.LayoutParams(cellSize, cellSize);

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout1).setLayoutParams(layoutParams_base);

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout11).setLayoutParams(layoutParams_block);
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout12).setLayoutParams(layoutParams_block);
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout13).setLayoutParams(layoutParams_block);

            // The margin is set on the same object already given to row 1, and rows 2 and 3 reuse
            // it, so all three rows hold this 25 dp top margin.
            layoutParams_base.setMargins(0, Math.round(MyGlobalValue.dpToPx(25,getContext())), 0, 0);

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout2).setLayoutParams(layoutParams_base);

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout21).setLayoutParams(layoutParams_block);
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout22).setLayoutParams(layoutParams_block);
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout23).setLayoutParams(layoutParams_block);

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout3).setLayoutParams(layoutParams_base);

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout31).setLayoutParams(layoutParams_block);
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout32).setLayoutParams(layoutParams_block);
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout33).setLayoutParams(layoutParams_block);

            // The title bar is faded by animation but still takes clicks, so its logout acts only
            // while topLayoutState is "show".
            topLogoutText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topLayoutState.equals("show")) {
                        // 登出
                        Log.e("UserInformation", "onClick --> 外層右上登出 ");
                        // Logout clears the cookie and account and points storage at the GUEST/
                        // external files directory. It then empties memberDao and goes to Home when
                        // online, otherwise to the bookcase page. The inner logout button below
                        // does the same without the visibility check.
                        globalValue.loginToken = "";
                        globalValue.account = "";
                        // The guest path keeps a trailing slash so file names can be appended
                        // directly.
                        globalValue.storagePath = getActivity().getExternalFilesDir("GUEST/").getPath() + "/";
                        globalValue.memberDao.resetLoginStatus();
                        globalValue.isLogout = true;
                        globalValue.targetPage = PageType.HomeFragment;
                        // A connected device returns to Home; an offline one goes to the bookcase
                        // page, which does not need the network.
                        if (globalValue.isNetworkAvailable(getActivity())) {
                            switchPage(getActivity(), PageType.UserInformation, HomeFragment.newInstance(), HomeFragment.getPageType());
                        } else {
                            switchPage(getActivity(), PageType.UserInformation, SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
                        }
                    } else {
                        Log.e("UserInformation", "onClick --> 外層右上登出 無動作 ");
                    }
                }
            });
        /* 個人資料_Layout_title */

            scrollView.getPullRootView().findViewById(R.id.UserInformation_logout).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 登出
                    Log.e("UserInformation", "onClick --> 內層右上登出 ");
                    globalValue.loginToken = "";
                    globalValue.account = "";
                    globalValue.storagePath = getActivity().getExternalFilesDir("GUEST/").getPath() + "/";
                    globalValue.memberDao.resetLoginStatus();
                    globalValue.isLogout = true;
                    globalValue.targetPage = PageType.HomeFragment;
                    if (globalValue.isNetworkAvailable(getActivity())) {
                        switchPage(getActivity(), PageType.UserInformation, HomeFragment.newInstance(), HomeFragment.getPageType());
                    } else {
                        switchPage(getActivity(), PageType.UserInformation, SecondBookCaseFragment.newInstance(), SecondBookCaseFragment.getPageType());
                    }
                }
            });

            // The title-bar settings button only logs, and only acts while the bar is shown.
            topSettingButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topLayoutState.equals("show")) {
                        // 設定
                        Log.e("UserInformation", "onClick --> 外層左上設定 ");
                    } else {
                        Log.e("UserInformation", "onClick --> 外層左上設定 無動作");
                    }
                }
            });

            // The settings button inside the scroll content only logs.
            scrollView.getPullRootView().findViewById(R.id.UserInformation_setting).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 設定
                    Log.e("UserInformation", "onClick --> 內層左上設定 ");
                }
            });

            // Opens the profile edit page, where the avatar and details are changed.
            userImageEdit.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 編輯頭像
                    Log.e("UserInformation", "onClick --> 編輯頭像 ");

                    switchPage(getActivity(), PageType.UserInformation, UserInformationModifyFragment.newInstance(), UserInformationModifyFragment.getPageType());
                }
            });

            showMoreText = (TextView) scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_showmore);
            // Starts in the short-text state with taps allowed; introductionOverflow is still 0
            // until the delayed measurement below.
            introductionEnabled = true;
            introductionState = "open";

            // Delayed 200 ms so getHeight returns laid-out sizes rather than 0. The overflow is
            // the full text's height minus the short text's, e.g. 300 - 120 = 180 px, and the full
            // text is then removed from layout with GONE.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    introductionText.measure(0, 0);
                    int introductionWidth = introductionText.getMeasuredWidth();
                    int introductionHeight = introductionText.getMeasuredHeight();

                    introductionAllText.measure(0, 0);
                    int introductionAllWidth = introductionAllText.getMeasuredWidth();
                    int introductionAllHeight = introductionAllText.getMeasuredHeight();

                    introductionOverflow = introductionAllText.getHeight() - introductionText.getHeight();
                    scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all).setVisibility(View.GONE);
                }
            }, 200);

            // Toggles between short and full introduction by resizing the container, swapping the
            // two texts and sliding the content below by the overflow, then refreshes the scroll
            // view's thresholds.
            scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_showmore).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 顯示更多
                    Log.e("UserInformation", "onClick --> 顯示更多 ");

                    Log.e("UserInformation", introductionEnabled + " " + introductionState + " " + introductionOverflow);
                    // Expanding: the container grows by the overflow (200 + 180 = 380 px in the
                    // example), the short text turns INVISIBLE so it keeps its space, the full
                    // text shows, and the block below slides down 180 px over 300 ms.
                    if (introductionOverflow > 0 && introductionEnabled && introductionState.equals("open")) {
                        introductionState = "close";

                        introductionEnabled = false;
                        LinearLayout.LayoutParams intro = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).getHeight() +  introductionOverflow);
                        scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).setLayoutParams(intro);

                        scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction).setVisibility(View.INVISIBLE);
                        scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all).setVisibility(View.VISIBLE);

                        scrollView.getPullRootView().findViewById(R.id.UserInformation_anim).animate().translationYBy(introductionOverflow).setDuration(300);

                        showMoreText.setText("顯示更少");
                    }
                    else if (introductionOverflow > 0 && introductionEnabled && introductionState.equals("close")) {
                        introductionState = "open";
                        introductionEnabled = false;

                        LinearLayout.LayoutParams intro = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).getHeight() -  introductionOverflow);
                        scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).setLayoutParams(intro);

                        showMoreText.setText("顯示更多");

                        scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction).setVisibility(View.VISIBLE);
                        scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all).setVisibility(View.GONE);

                        scrollView.getPullRootView().findViewById(R.id.UserInformation_anim).animate().translationYBy(-introductionOverflow).setDuration(300);
                    }
                    // Re-enables the toggle after the 300 ms slide; it runs even when neither
                    // branch did, which leaves the flag true.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            introductionEnabled = true;
                        }
                    }, 300);

                    // These heights come from the last layout pass, so they are the sizes from
                    // before the resize just requested.
                    int mainLayoutHeight = scrollView.getPullRootView().findViewById(R.id.UserInformation_mainLayout).getHeight();
                    int introductionLayoutHeight = scrollView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).getHeight();
                    int scrollViewHeight = scrollView.getPullRootView().getHeight();
                    scrollView.scrollThreshold = mainLayoutHeight;
                    // Main height plus introduction height minus visible height: 900 + 200 - 1600
                    // gives -500 when all the content fits on screen.
                    scrollView.zoomOffset = mainLayoutHeight + introductionLayoutHeight - scrollViewHeight;
                }
            });

            // Row 1 and row 2 cells, and cells 31 and 32 below, only log their tap.
            scrollView.getPullRootView().findViewById(R.id.userInformation_layout11).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入我的作品
                    Log.d("UserInformation", "我的作品");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout12).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入作品收藏
                    Log.d("UserInformation", "作品收藏");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout13).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入申請稿費
                    Log.d("UserInformation", "申請稿費");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout21).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入作家資料
                    Log.d("UserInformation", "作家資料");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout22).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入購買紀錄
                    Log.d("UserInformation", "購買紀錄");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout23).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入使用明細
                    Log.d("UserInformation", "使用明細");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout31).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入我要儲值
                    Log.d("UserInformation", "我要儲值");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout32).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入設定
                    Log.d("UserInformation", "設定");
                }
            });

            scrollView.getPullRootView().findViewById(R.id.userInformation_layout33).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //進入關於我們
                    Log.d("UserInformation", "關於我們");
                    ((PullToZoomScrollViewEx.InternalScrollView) scrollView.mRootView).scrollTo(0, 0);
                    // The inner scroll view is reset to the top before leaving, so the page does
                    // not open scrolled down.
                    switchPage(getActivity(), PageType.UserInformation, UserInformationAboutUsFragment.newInstance(), UserInformationAboutUsFragment.getPageType());
                }
            });


            /* 訪問獲得個人資料伺服器資料 */
            ApiRequestTask.ParamsProvider ifGetUserInformation = new ApiRequestTask.ParamsProvider() {
                // Keys and values are parallel arrays: account maps to globalValue.account and action
                // maps to "select".
                @Override
                public String[] getParamNames() {
                    return new String[]{"account", "action"};
                }
                @Override
                public String[] getParamValues() {
                    return new String[]{globalValue.account, "select"};
                }
            };
            // Runs with the account request's result. A null response means no reply arrived, so a
            // connection toast is shown; otherwise the JSON status must equal "200" before the
            // profile is applied.
            ApiRequestTask.ResponseListener UserInformationListener = new ApiRequestTask.ResponseListener() {
                @Override
                public void onResponse(final String response) {
                    try {
                        if(response==null) {
                            Toast.makeText(getActivity(),"請確認網路連線狀態",Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject obj = new JSONObject(response);
                            // Comparing the toString value matches both a numeric 200 and the
                            // string "200".
                            if (obj.get("status").toString().equals("200")){
                                final JSONObject object = obj;
                                Log.d("UserInformation", "content : " + response);
                                // The whole profile object is kept globally so other pages can
                                // read it without another request.
                                globalValue.userInfo = object;

                                // An empty nickname shows a prompt to set a name instead of a
                                // blank line.
                                nameText.setText(object.get("reader_nickname").toString().equals("") ? "請變更您的姓名" : object.get("reader_nickname").toString());

                                // Removes U+FFFD replacement characters, then gives the same text
                                // to both the short and the full view.
                                String readerIntro = object.get("reader_description").toString().replace("\uFFFD" , "");
                                introductionText.setText(readerIntro);
                                introductionAllText.setText(readerIntro);

                                // Image downloads block, so they run on a separate thread; the
                                // views are only touched in the runnable posted to the UI thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            String urlToGet;
                                            // An empty avatar field falls back to a fixed default
                                            // image address for both the download and Picasso.
                                            if ((object.get("reader_avatar").toString().equals(""))){

                                                urlToGet =  "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcShP0pC0S4H57dZ9gm1ZqBqKubmZpeP1hfLMH5yALPq73vJ-5_T2Q";
                                                avatarUrl = "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcShP0pC0S4H57dZ9gm1ZqBqKubmZpeP1hfLMH5yALPq73vJ-5_T2Q";

                                            } else {

                                                urlToGet =  object.get("reader_avatar").toString();

                                                // Builds "yyyy-MM-dd HH:mm:59" from the current time
                                                // with zero padding, so month 3 becomes "03" and
                                                // minute 7 becomes "07".
                                                calendar = Calendar.getInstance();
                                                int year = calendar.get(Calendar.YEAR);
                                                int month = (calendar.get(Calendar.MONTH))+1;
                                                String monthL = String.valueOf(month);
                                                if (month<10) {
                                                    monthL =  "0" + month;
                                                }
                                                int date = (calendar.get(Calendar.DATE));
                                                String dateL = String.valueOf(date);
                                                if (date<10) {
                                                    dateL = "0" + date;
                                                }
                                                int hour = (calendar.get(Calendar.HOUR_OF_DAY));
                                                String hourL = String.valueOf(hour);
                                                if (hour<10) {
                                                    hourL = "0" + hour;
                                                }
                                                int min = (calendar.get(Calendar.MINUTE));
                                                String minL = String.valueOf(min);
                                                if (min<10) {
                                                    minL = "0" + min;
                                                }

                                                String dateStr = year+"-"+monthL+"-"+dateL+" "+hourL+":"+minL+":59";
                                                Log.d("現在日期時間",year+monthL+dateL+hourL+minL);
                                                String RequestTimestamp = MyGlobalValue.dateStringToTimestamp(dateStr);
                                                // Drops the last three characters of the converted
                                                // timestamp before it goes into the query string.
                                                RequestTimestamp = RequestTimestamp.substring(0, RequestTimestamp.length() - 3);
                                                // The cache-busting query adds the timestamp, a
                                                // random number from 1 to 999 and a trailing space,
                                                // so each load uses a new address and a changed
                                                // avatar is fetched again.
                                                avatarUrl = object.get("reader_avatar").toString() + "?=" + RequestTimestamp + (int) (Math.random() * (999 - 1 + 1) + 1) + " ";
                                            }
                                            // The downloaded avatar is compressed into zoomBitmap;
                                            // the field is then reused to hold a fixed background
                                            // image, fetched with a timeout and compressed into
                                            // backgroundBitmap.
                                            avatarBitmap = downloadBitmap(urlToGet.toString());
                                            zoomBitmap = MyGlobalValue.compressBitmap(avatarBitmap);
                                            avatarBitmap = globalValue.downloadBitmapWithTimeout("http://img.blog.csdn.net/20151207003100006?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQv/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center".toString());
                                            backgroundBitmap = MyGlobalValue.compressBitmap(avatarBitmap);
                                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_img_user_default);
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //取得 Activity 的主執行緒
                                                    getActivity().runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {

                                                                                        // Picasso fetches the timestamped avatarUrl, crops
                                                                                        // it to a circle, shows default_member on failure
                                                                                        // and, with NO_CACHE, neither reads nor stores it in
                                                                                        // the memory cache.
                                                                                        Picasso.with(getContext())
                                                                                                .load(avatarUrl)
                                                                                                .error(R.drawable.default_member)
                                                                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                                                                .transform(new CircleTransformation())
                                                                                                .into(userImage);

                                                                                        Log.d("UserInformation", "" + zoomBitmap.toString());
                                                                                        Log.d("UserInformation", "" + zoomBitmap.toString());

                                                                                        // The zoom header shows the background bitmap, and
                                                                                        // the edit icon is set only once the images are in
                                                                                        // place.
                                                                                        zoomImage.setImageBitmap(backgroundBitmap);
                                                                                        userImageEdit.setImageResource(R.drawable.icon_revisebig);

                                                                                        // Drops the field references once the views hold
                                                                                        // their images.
                                                                                        avatarBitmap = null;
                                                                                        zoomBitmap = null;
                                                                                        backgroundBitmap = null;

                                                                                        new Handler().postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                globalValue.loadingFlag = true;
                                                                                            }
                                                                                        }, 300);
                                                                                    }
                                                                                }
                                                    );
                                                }
                                            }).start();
                                            
                                        } catch (JSONException e) {
                                            // A missing avatar key raises JSONException here; the
                                            // loading view is then hidden on the main thread,
                                            // since this runs on the worker thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    globalValue.loadingView.setVisibility(View.GONE);
                                                }
                                            });
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            // Any other failure, such as a download error, also
                                            // hides the loading view on the main thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    globalValue.loadingView.setVisibility(View.GONE);
                                                }
                                            });
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();

                            }
                            else {
                                // The request got a reply but its status was not 200, so nothing
                                // on the page is filled in.
                                Toast.makeText(getActivity(),"Something Went Wrong",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The listener is attached before execution so no response is missed; the login token
            // goes in as the request cookie.
            ApiRequestTask accountTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), ifGetUserInformation);
            accountTask.responseListener = UserInformationListener;
            ApiRequestTask AccountGetUserInformationTask = accountTask.setRequestType("");
            AccountGetUserInformationTask.cookie = globalValue.loginToken;
            // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead
            // of waiting behind them in the default serial queue.
            AccountGetUserInformationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/AccountData"});


        } catch (Exception e) {
            Log.d("UserInformation", "onActivityCreated Exception");
        }
    }

    /**
     * Blocking download that returns the decoded bitmap, or null on an IOException or when the
     * bytes do not decode; it must run off the main thread, as the profile worker thread does.
     */
    static Bitmap downloadBitmap(String url) {
        //建立一個Bitmap
        Bitmap bitmap = null;
        //建立URL
        URL imgUrl;
        //建立HttpURLConnection
        HttpURLConnection conn;
        //建立InputStream
        InputStream is;
        // The loop bounds allow a single pass, so the URL is fetched once.
        for(int i =0 ; i<=0 ; i++) {
            try {
                //設置URL
                imgUrl = new URL(url);
                //透過openConnection 連接
                conn = (HttpURLConnection) imgUrl.openConnection();
                //等待連接
                conn.connect();
                //用InputStream 來取得資料
                is = conn.getInputStream();
                //將資料轉成Bitmap 以做利用
                bitmap = BitmapFactory.decodeStream(is);
                //把InputStream 關閉
                is.close();
                //把連接關閉
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                //出問題返回 null
                return null;
            }
        }
        return bitmap ;
    }



    /**
     * Inflates without attaching, since the fragment manager adds the view, and caches the
     * application object; a non-MyGlobalValue application would throw a ClassCastException here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinformation, container, false);
        globalValue = (MyGlobalValue)getActivity().getApplication();
        return rootView;
    }


}
