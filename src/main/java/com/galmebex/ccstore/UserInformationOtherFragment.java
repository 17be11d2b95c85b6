/*
 * Builds and drives a profile screen for another user. On activity creation it sizes a status-bar
 * spacer and the header, avatar and side blocks from screen metrics, wires click handlers, and
 * requests account data whose response fills in the nickname, the introduction and the downloaded
 * images. The setupLayout then setupClickListeners pair runs once directly and again each time the
 * shared application handler receives message 1001, which also hides the loading view. Inside
 * setupLayout, setupHeaderViews must run before any pullView lookup, because it assigns the static
 * pullView. State shared across callbacks lives in static fields and on the application object,
 * whose loadingFlag and clickCount are reset after loadingDelay.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.CustomUserInformationOther;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInformationOtherFragment extends Fragment {

    /* [UI 元件] */
    private static LinearLayout topLayout;

    private TextView logoutText;
    private ImageView settingIcon;

    private Button traceButton;

    private ImageView avatarImage;
    private ImageView editIcon;
    private TextView nameText;
    private TextView introText;

    private TextView introAllText;
    private TextView showMoreText;

    // 滑動狀態變數
    private static String menuState;
    /**
     * Holds the string "true" or "false" rather than a boolean. setupLayout must set it before
     * toggleMenu is called, because toggleMenu calls equals on it.
     */
    private static String canToggle;
    /**
     * "open" means the short introduction is shown and the next click expands it; "close" means
     * the full text is shown and the next click collapses it.
     */
    private static String introState;

    /**
     * Pixel height by which the full introduction exceeds the short one. It stays 0 until the 200
     * ms measurement runs, and show-more clicks change nothing while it is 0 or negative.
     */
    private static int introOverflow;

    /**
     * False for 300 ms after each show-more click, so the 300 ms slide finishes before another
     * toggle can start.
     */
    private Boolean clickEnabled;

    private ImageView zoomImage;
    /**
     * Public and static, assigned in setupHeaderViews. Every inner view in this class is reached
     * through its getPullRootView.
     */
    public static CustomUserInformationOther pullView;

    private View rootView;
    private MyGlobalValue globalValue;
    private FrameLayout statusBarView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinformationother, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Loading stays marked unfinished until the delayed runnable in onActivityCreated or
        // message 1001 sets the flag to true.
        globalValue.loadingFlag = false;

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Replaces the handler on the shared application object. Message 1001 reruns layout
            // and listeners, and because setupClickListeners ends with fetchAccountData, it also
            // starts another account request.
            globalValue.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;

                        /*執行動態UI*/
                        setupLayout();

                        /*事件監聽*/
                        setupClickListeners();

                    }
                }
            };

            /*執行動態UI*/
            setupLayout();

            /*事件監聽*/
            setupClickListeners();

            // After loadingDelay ms this marks loading done and clears clickCount, whether or not
            // the account request has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);

        } catch (Exception ex) {
            // Any exception in the setup chain ends here and is only logged, so the steps after
            // the failing one are skipped.
            Log.d("UserInformationOther", "onActivityCreated Exception");
        }
    }

    // 防止 300ms 內重複切換
    public static void toggleMenu(String action) {
        // Only "show" and "hide" change menuState, and only while canToggle is "true". Example:
        // calls at 0 ms and 100 ms; the first sets the state and locks, the second is ignored, and
        // the lock is released at 300 ms.
        if (canToggle.equals("true")) {
            canToggle = "false";
            if (action.equals("show")) {
                menuState = "show";
            }
            if (action.equals("hide")) {
                menuState = "hide";
            }
        }
        // Posted on every call, including ignored ones, so each call releases the lock 300 ms
        // after it was made.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canToggle = "true";
            }
        }, 300);
    }

    /**
     *  執行動態 UI
     */
    private void setupLayout() {
        MyGlobalValue.readerType = PageTypes.PageType.UserInformationOther;
        globalValue.contentRoot.setVisibility(View.VISIBLE);

        // 獲取 StatusBar 高度
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the system status bar height by resource name so that the spacer matches it
        // exactly.
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        // 動態設置 Status Bar 尺寸
        statusBarView = (FrameLayout) rootView.findViewById(R.id.UserInformation_statusbar);
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarParams);

        // 狀態列透明化 (只支援 API 21 以上) --> 配合動態 Status Bar 尺寸
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        /*設定外層Header View*/
        setupHeaderViews();

        /*外層 userImage 尺寸 調整*/
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Runs after setupHeaderViews, which has already assigned the pullView used below.
        final int screenHeight = dm.heightPixels;
        final int screenWidth = dm.widthPixels;
        int userImageWidth = screenWidth;
        // The header is 4:3 against the screen width. For example, a 1080 px width gives 1080 / 16
        // * 12 = 810 px.
        int userImageHeight = (int)(userImageWidth  / 16f * 12f);
        LinearLayout.LayoutParams userImageParams = new LinearLayout.LayoutParams(userImageWidth, userImageHeight);
        pullView.setHeaderLayoutParams(userImageParams);

        /*內層 userImage 尺寸 調整*/
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth(); // 螢幕寬度
        int height = windowManager.getDefaultDisplay().getHeight(); // 螢幕高度
        View userImage = pullView.getPullRootView().findViewById(R.id.UserInformation_userimage);
        userImage.measure(0,0);
        int userImageWidth_ = userImage.getMeasuredWidth();
        int userImageHeight_ = userImage.getMeasuredHeight();
        // width/7 is integer division, so 1080 px gives 154 * 3 = 462 px, and Math.round receives
        // a value that is already whole.
        int userImageWeight_ = Math.round(width/7*3);
        RelativeLayout.LayoutParams userImageParams_ = new RelativeLayout.LayoutParams(userImageWeight_, RelativeLayout.LayoutParams.WRAP_CONTENT); // userImage 尺寸
        View mainLayout = pullView.getPullRootView().findViewById(R.id.UserInformation_mainLayout);
        mainLayout.measure(0,0);
        int userImageWidth_userImage = userImageWeight_;
        // Integer /3*3 truncates down to a multiple of 3: 462 stays 462 and 463 becomes 462. The
        // avatar box is square at this size.
        int userImageHeight_userImage = Math.round(userImageWeight_/3*3);
        LinearLayout.LayoutParams userImageParams_userImage_ = new LinearLayout.LayoutParams(userImageWidth_userImage,userImageHeight_userImage); // userImage_ 尺寸
        pullView.getPullRootView().findViewById(R.id.UserInformation_userimage_).setLayoutParams(userImageParams_userImage_); // 設置內部 Layout 尺寸
        final RelativeLayout.LayoutParams userImageParams_userImage = new RelativeLayout.LayoutParams(userImageWidth_userImage, userImageHeight_userImage); // userImage 尺寸

        // 設置 userImage 外層尺寸在內層 pull_view UI 上
        avatarImage = (ImageView) pullView.getPullRootView().findViewById(R.id.UserInformation_userimage);
        avatarImage.setLayoutParams(userImageParams_userImage);
        editIcon  = (ImageView) pullView.getPullRootView().findViewById(R.id.UserInformation_userimage_edit);
        // 設置 attention fans layout 尺寸
        int buttonWidth = (width-userImageWeight_)/2;
        int buttonHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        View attentionLayout = pullView.getPullRootView().findViewById(R.id.UserInformation_attention_layout);
        attentionLayout.measure(0,0);
        int buttonWidth_ = attentionLayout.getMeasuredWidth();
        int buttonHeight_ = attentionLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        pullView.getPullRootView().findViewById(R.id.UserInformation_attention_layout).setLayoutParams(buttonParams);

        pullView.getPullRootView().findViewById(R.id.UserInformation_fans_layout).setLayoutParams(buttonParams);
        // The fans block reuses the attention block's params and slides right by 309 + 462 = 771
        // px over 10 ms, which places it past the avatar.
        pullView.getPullRootView().findViewById(R.id.UserInformation_fans_layout).animate().translationXBy(buttonWidth+userImageWeight_).setDuration(10);
        // 設置 userImage L R
        LinearLayout.LayoutParams userImageParams_L = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        // The L and R spacers take the side-block width, so with the avatar the row adds up to 309
        // + 462 + 309 = 1080 px.
        pullView.getPullRootView().findViewById(R.id.UserInformation_userimage_R).setLayoutParams(userImageParams_L);
        pullView.getPullRootView().findViewById(R.id.UserInformation_userimage_L).setLayoutParams(userImageParams_L);

        // 設置暱稱
        nameText = (TextView) pullView.getPullRootView().findViewById(R.id.UserInformation_tv_name);
        zoomImage = (ImageView) pullView.getPullRootView().findViewById(R.id.iv_zoom);

        /*UI元件設定*/
        topLayout = (LinearLayout) rootView.findViewById(R.id.UserInformation_TopLayout);
        // Both toggle statics are reset on every layout pass, and toggleMenu depends on them being
        // set.
        menuState = "hide"; // 預設狀態為收合
        canToggle = "true";
        // A 1 ms animation from alpha 0 to alpha 0 with fillAfter keeps topLayout transparent.
        // View animation changes only how it is drawn, so the bar still takes up its space.
        AlphaAnimation set0 = new AlphaAnimation(0,0);
        AnimationSet setAnimation0 = new AnimationSet(true);
        setAnimation0.addAnimation(set0);
        setAnimation0.setDuration(1);
        setAnimation0.setFillAfter(true);
        topLayout.startAnimation(setAnimation0);
        logoutText = (TextView) rootView.findViewById(R.id.UserInformation_TopLayout_logout);
        settingIcon  = (ImageView) rootView.findViewById(R.id.UserInformation_TopLayout_setting);
        introText = (TextView) pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction);
        introAllText = (TextView) pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all);
        traceButton = (Button) pullView.getPullRootView().findViewById(R.id.UserInformation_trace);
    }

    /**
     *  事件監聽
     */
    private void setupClickListeners() {
        // 登出（外層）
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outer logout only logs, and the message depends on whether menuState is
                // "show".
                Log.e("UserInformationOther", menuState.equals("show")?"onClick --> 外層右上登出 ":"onClick --> 外層右上登出 無動作 ");
            }
        });

        // 登出（內層）
        pullView.getPullRootView().findViewById(R.id.UserInformation_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inner logout logs unconditionally.
                Log.e("UserInformationOther", "onClick --> 內層右上登出 ");
            }
        });

        // 設定（外層）
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outer setting icon only logs, with a message that depends on menuState.
                Log.e("UserInformationOther", menuState.equals("show")?"onClick --> 外層左上設定 ":"onClick --> 外層左上設定 無動作");
            }
        });

        // 設定（內層）
        pullView.getPullRootView().findViewById(R.id.UserInformation_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("UserInformationOther", "onClick --> 內層左上設定 ");
            }
        });

        // 追蹤
        pullView.getPullRootView().findViewById(R.id.UserInformation_trace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trace button only logs.
                Log.e("UserInformationOther", "onClick --> 追蹤按鈕 ");
            }
        });

        showMoreText = (TextView) pullView.getPullRootView().findViewById(R.id.UserInformation_tv_showmore); // 顯示更多文字

        // 顯示更多 初始狀態
        clickEnabled = true;
        // Every call resets the introduction to the short-text state and re-enables clicks.
        introState = "open";

        // Runs 200 ms later and uses the laid-out getHeight values, so the result reflects
        // whatever text the views hold at that moment. Example: full 320 px and short 200 px give
        // introOverflow 120. The full text is then set to GONE.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // 1. 量測 introText
                introText.measure(0, 0);
                int width = introText.getMeasuredWidth();
                int height = introText.getMeasuredHeight();

                // 2. 量測 introAllText
                introAllText.measure(0, 0);
                int width_ = introAllText.getMeasuredWidth();
                int height_ = introAllText.getMeasuredHeight();

                // 3. 兩者實際高度差
                introOverflow = introAllText.getHeight() - introText.getHeight();

                // 4. 把 introAllText 設成看不到
                pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all).setVisibility(View.GONE);

            }}, 200);

        ( pullView.getPullRootView().findViewById(R.id.UserInformation_tv_showmore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserInformationOther", "onClick --> 顯示更多 ");

                // Logs the three values that decide which branch runs.
                Log.e("UserInformationOther", String.valueOf(clickEnabled) + " " + introState + " " + introOverflow);
                //introOverflow --> 此為顯示更多高度跟原始 TextView 高度差
                if (introOverflow > 0 && clickEnabled == true && introState.equals("open")) {
                    // Expand: the container grows by introOverflow and the short text turns
                    // INVISIBLE, which keeps its space. The full text appears and the anim block
                    // slides down by the same amount over 300 ms. Example: 200 px becomes 320 px,
                    // with a +120 px slide.
                    introState = "close";
                    // 忽略點擊
                    clickEnabled = false;

                    // 直接用相差高度改變介紹區塊高度
                    LinearLayout.LayoutParams lp0_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r)).getHeight()+introOverflow);
                    pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).setLayoutParams(lp0_);
                    pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction).setVisibility(View.INVISIBLE);
                    pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all).setVisibility(View.VISIBLE);

                    pullView.getPullRootView().findViewById(R.id.UserInformation_anim).animate().translationYBy(introOverflow).setDuration(300);

                    // 修改按鈕文字
                    showMoreText.setText("顯示更少");

                } else if (introOverflow > 0 && clickEnabled == true && introState.equals("close")) {

                    // Collapse reverses the expand: 320 px goes back to 200 px, the full text
                    // becomes GONE, the short text reappears and the block slides -120 px.
                    introState = "open";
                    // 忽略點擊
                    clickEnabled = false;
                    // 顯示更少時的改變

                    // 減去相差高度改回原始高度
                    LinearLayout.LayoutParams lp0_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r)).getHeight()-introOverflow);
                    pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r).setLayoutParams(lp0_);
                    showMoreText.setText("顯示更多");
                    // introText 出現
                    pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction).setVisibility(View.VISIBLE);
                    pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_all).setVisibility(View.GONE);

                    pullView.getPullRootView().findViewById(R.id.UserInformation_anim).animate().translationYBy(-introOverflow).setDuration(300);

                }
                // 開啟點擊
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after every click, even one that changed nothing, 300 ms later to
                        // match the slide duration.
                        clickEnabled = true;
                    }
                }, 300);
                // zoomOffset 修改
                int mainLayoutHeight = pullView.getPullRootView().findViewById(R.id.UserInformation_mainLayout).getHeight();
                // These getHeight calls run before the layout pass that setLayoutParams triggers,
                // so they return the heights from before this click.
                int introdhigh = (pullView.getPullRootView().findViewById(R.id.UserInformation_tv_introduction_r)).getHeight();
                int rootpullviewhigh = (pullView.getPullRootView()).getHeight();

                pullView.scrollThreshold = mainLayoutHeight;
                // Example: a mainLayout of 900, an introduction of 200 and a root of 1000 give a
                // zoomOffset of 900 + 200 - 1000 = 100.
                pullView.zoomOffset = mainLayoutHeight+introdhigh-rootpullviewhigh;

            }
        });

        // Starts the account request only after the views it fills have been looked up in
        // setupLayout. Each rerun of setupClickListeners sends another request.
        fetchAccountData(getContext());
    }

    /**
     * Sends account and action=select with loginToken as cookie. On status "200" it stores the
     * whole JSON in globalValue.userInfo, fills the text views, and then downloads the images off
     * the UI thread.
     */
    private void fetchAccountData(Context context) {
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                // Names and values pair by index: account gets globalValue.account and action gets
                // "select".
                return new String[]{"account", "action"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, "select"};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {

            @Override
            public void onResponse(String content) {
                try {
                    if (content != null) {
                        final JSONObject json = new JSONObject(content);

                        // The status is compared as a string, so both numeric 200 and "200" match.
                        // A missing key makes get throw a JSONException, which is only printed.
                        if (json.get("status").toString().equals("200")) { // 讀取成功

                            Log.d("UserInformationOther","content : " + content);

                            /*資料對應*/
                            globalValue.userInfo = json;
                            // An empty nickname shows a prompt to change the name in place of a
                            // blank.
                            nameText.setText(globalValue.userInfo.get("reader_nickname").toString().equals("") ? "請變更您的姓名" : globalValue.userInfo.get("reader_nickname").toString());
                            introText.setText(json.get("reader_description").toString());
                            // Both introduction views get the same description. Which one shows is
                            // decided by introState.
                            introAllText.setText(json.get("reader_description").toString());

                            // 於背景執行緒下載圖片
                            new Thread() {
                                // Downloads run on a plain thread because Android forbids network
                                // access on the main thread.
                                public void run() {

                                    try {
                                        //使用者大頭貼
                                        final String avatar = json.get("reader_avatar").toString().equals("") ? "https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcShP0pC0S4H57dZ9gm1ZqBqKubmZpeP1hfLMH5yALPq73vJ-5_T2Q" : json.get("reader_avatar").toString();

                                        final Bitmap myAvatarBitmap = globalValue.downloadBitmapWithTimeout(avatar.toString());
                                        final Bitmap finalMyAvatarBitmap = MyGlobalValue.compressBitmap(myAvatarBitmap);
                                        // 封面目前使用固定圖片
                                        final Bitmap myCover = globalValue.downloadBitmapWithTimeout("http://img.blog.csdn.net/20151207003100006?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQv/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/Center".toString());
                                        final Bitmap finalMyCover = MyGlobalValue.compressBitmap(myCover);

                                        // The activity is read once here; if the fragment is no
                                        // longer attached, the images are not applied.
                                        final Activity activity = getActivity();
                                        // Returns without touching any view if the fragment has
                                        // been detached by the time the downloads finish.
                                        if (activity == null) {
                                            return;
                                        }
                                        Bitmap defaultCover =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_img_user_default);

                                        new Thread(new Runnable() {
                                            public void run() {

                                                // ImageView updates must run on the UI thread, so
                                                // they are queued through the activity that was read
                                                // above.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        /*avatar*/
                                                        avatarImage.setImageBitmap(MyGlobalValue.roundBitmap(finalMyAvatarBitmap));

                                                        zoomImage.setImageBitmap(finalMyCover);

                                                        editIcon.setImageResource(R.drawable.icon_revisebig);

                                                    }
                                                });
                                            }
                                        }).start();

                                    } catch (JSONException jsonEx) {
                                        // On a download or parse failure the only visible effect
                                        // is that the loading view is hidden.
                                        hideLoadingView(); // 移除讀取圖
                                        jsonEx.printStackTrace();
                                    } catch (Exception ex) {
                                        hideLoadingView(); // 移除讀取圖
                                        ex.printStackTrace();
                                    }

                                }
                            }.start();

                        } else {
                            // A reply whose status is not "200" shows a generic toast, and a null
                            // content is reported as a connectivity problem.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        task = task.setRequestType("");
        task.cookie = globalValue.loginToken;
        // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks rather than
        // wait in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/AccountData");

    }

    private void hideLoadingView() {
        // View.post queues the hide onto the UI thread, so this can be called from the download
        // thread.
        globalValue.loadingView.post(new Runnable() {
            @Override
            public void run() {
                globalValue.loadingView.setVisibility(View.GONE);
            }
        });
    }

    //CustomUserInformation
    private void setupHeaderViews() {
        // The static pullView is replaced on every call, and all later lookups go through it.
        pullView = (CustomUserInformationOther) rootView.findViewById(R.id.scroll_view);

        // 初始化三塊的View (Load View) --> 撰寫在 Xml 裡以供 三塊能分別抓到
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.userinformationother_head_view, null, false);
        View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.userinformationother_zoom_view, null, false);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.userinformationother_content_view, null, false);
        zoomView.measure(0, 0);
        Log.d("UserInformationOther","zoomView Layout 高度 "+zoomView.getMeasuredHeight());

        headView.measure(0,0);
        Log.d("UserInformationOther","headView Layout 高度 "+headView.getMeasuredHeight());

        // 初始化三塊的位置
        pullView.setHeaderView(headView);
        pullView.setZoomView(zoomView);
        pullView.setScrollContentView(contentView);

    }

}
