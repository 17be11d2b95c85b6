/*
 * Shows one writer's profile page: avatar, work and follower counts, name, a collapsible
 * introduction, a follow button and a three-tab pager. Most data comes from the shared application
 * object (writerInfo, followData, allBooks, bookDetailJson, loginToken, account), which must be
 * filled before the views are built. onActivityCreated builds the views and listeners and installs
 * a handler whose message 1001 rebuilds them. The follow button sends its request through
 * AttentionRequestParams and AttentionResponseListener, which refresh follower data via
 * AuthorRequestParams and FollowListResponseListener. Those helpers write back into the
 * package-private fields attentionActionButton, attentionCountView and followMeList, and read
 * writerAccount, tabPosition and channelName.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 書籍-作者資料頁
 */
public final class BookInformationAuthorFragment extends Fragment {

    private FrameLayout statusBarLayout;
    private View rootView;
    private ImageView searchButton;
    private ImageView backButton, userImage;
    /**
     * The application object, cast in onCreateView; nearly every method here reads or writes
     * shared state through it.
     */
    MyGlobalValue globals;
    /**
     * Written by FollowListResponseListener after a follow-data reload, as well as by initViews.
     */
    TextView attentionCountView;
    /**
     * Its text doubles as the follow state: the click handler sends type "2" when it reads "關注中"
     * and type "1" otherwise, and AttentionResponseListener sets the text from the reply.
     */
    TextView attentionActionButton;
    /**
     * Read from the "writer_account" argument; both request parameter providers send it as the
     * writer's account.
     */
    String writerAccount;
    /**
     * The "follow_me_list" array of globals.followData. Each entry's reader_account is matched
     * against the logged-in account.
     */
    JSONArray followMeList;
    /**
     * Second segment of every tracking label. It is chosen from bookDetailJson's contenttype in
     * initViews, and is empty when bookDetailJson is null.
     */
    String channelName;
    private AppBarLayout appBar;
    private TabLayout tabLayoutAll, tabLayout;
    private ViewPager viewPager;

    private Boolean loaded = true;
    private RelativeLayout topLayout, topElevationLayout, maskLayout, userDataLayout, userDataLayoutAll, introLayout;
    private ProgressBar maskProgressBar;
    private TextView worksCountView, authorNameView, authorIntroView, authorIntroAllView, showMoreView, showMoreLine;
    private LinearLayout showMoreLayout;
    /**
     * "down" while the short introduction shows and "up" while the full one shows. Being static,
     * it is shared by every instance of this fragment.
     */
    private static String expandState;
    /**
     * Full introduction height minus short introduction height in pixels, measured 500 ms after
     * initIntroduction; zero disables the show-more toggle.
     */
    private static int moveDistance;
    /**
     * True when a show-more tap may start a transition; false during the 300 ms between a tap and
     * the view swap.
     */
    private static Boolean animating = true;
    /**
     * -999 until the pager is first set up, then the index of the selected tab; the tab listener
     * tracks a page view only when this changes.
     */
    int tabPosition;

    /**
     * The account is stored in the arguments bundle so onCreateView can read it back, including
     * after the framework recreates the fragment.
     */
    public static BookInformationAuthorFragment newInstance(String writerAccount) {
        BookInformationAuthorFragment fragment = new BookInformationAuthorFragment();
        Bundle args = new Bundle();
        args.putString("writer_account", writerAccount);
        fragment.setArguments(args);
        return fragment;
    }

    public static PageType getPageType() {
        return PageType.BookInformationAuthorData;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookinformationauthordata, container, false);
        globals = (MyGlobalValue) getActivity().getApplication();
        // loadingFlag stays false until a delayed task in onActivityCreated or initViews sets it,
        // so the back button does nothing while the page loads.
        globals.loadingFlag = false;
        writerAccount = getArguments().getString("writer_account");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This replaces any handler an earlier page stored in globals, so only the newest page
            // receives message 1001. That message hides the network overlay and rebuilds this page's
            // views and listeners.
            globals.handler = new Handler(){
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1001) {
                        globals.loadingView.setVisibility(View.GONE);
                        globals.loadingFlag = true;
                        // Rebuilding resets tabPosition to -999 and schedules the pager setup
                        // again, so tab 0's page view is tracked again.
                        initViews();
                        initListeners();
                        globals.hideLoadingViews();
                    }
                }
            };

            // The first build reads globals directly; any exception from it or from the handler
            // setup is only logged, which can leave the page partly built.
            initViews();
            initListeners();
            globals.fadeOutView();
            // After globals.loadingDelay ms, clickCount returns to 0 and loadingFlag to true, so
            // the next back tap counts as the first.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    globals.loadingFlag = true;
                    globals.clickCount = 0;
                    globals.hideLoadingViews();
                }
            }, globals.loadingDelay);
        } catch (Exception e) {
            Log.d("BookInformationAuthorData", "onActivityCreated Exception");
        }
    }


    /**
     * Builds the label "市集/<channel>/作者簡介 - <tab>/<nickname>", where <tab> is 作品, 訊息 or 動態 for
     * positions 0, 1 and 2. For example, channel 有聲書 at position 1 gives "市集/有聲書/作者簡介 -
     * 訊息/<nickname>". Any other position keeps the label empty, but it is still stored and
     * tracked. A writerInfo with no writer_nickname throws before pageTitle is set, so nothing is
     * stored or tracked.
     */
    private void trackPageView(String channelName, int position) {
        String label = "";
        try {
            Log.d("BookInformationAuthorData", "GA PageView: " + position) ;
            switch (position) {
                case 0:
                    label = "市集/"+ channelName +"/作者簡介 - 作品/"+ globals.writerInfo.get("writer_nickname").toString();
                    break;
                case 1:
                    label = "市集/"+ channelName +"/作者簡介 - 訊息/"+ globals.writerInfo.get("writer_nickname").toString();
                    break;
                case 2:
                    label = "市集/"+ channelName +"/作者簡介 - 動態/"+ globals.writerInfo.get("writer_nickname").toString();
                    break;
                default:
                    break;
            }

            globals.pageTitle = label;
            GaTracker.trackScreenView(getContext(), label);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can run more than once (again on message 1001). Each run finds the views anew, resets the
     * introduction and tab state, and schedules the pager setup again.
     */
    private void initViews() {
        MyGlobalValue.readerType = PageType.BookInformationAuthorData;
        globals.contentRoot.setVisibility(View.VISIBLE);

        try {
            // Marks the home tab of the shared bottom bar as current: its text is orange and the
            // other four are black.
            globals.homeIcon.setImageResource(R.drawable.icon_storeon);
            globals.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
            globals.createIcon.setImageResource(R.drawable.icon_create);
            globals.messageIcon.setImageResource(R.drawable.icon_message);
            globals.mineIcon.setImageResource(R.drawable.icon_mine);
            globals.homeText.setTextColor(getActivity().getResources().getColor(R.color.orange));
            globals.bookcaseText.setTextColor(getActivity().getResources().getColor(R.color.black));
            globals.createText.setTextColor(getActivity().getResources().getColor(R.color.black));
            globals.messageText.setTextColor(getActivity().getResources().getColor(R.color.black));
            globals.mineText.setTextColor(getActivity().getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
        Allow Android to show this View as "full screen".
        Add statusBar height and make the statusBar transparent.
         */
        int resource = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The spacer at the top is sized to the system status bar height, so content starts below
        // the bar once the window lays out under it.
        int height = getActivity().getResources().getDimensionPixelSize(resource);
        statusBarLayout = (FrameLayout) rootView.findViewById(R.id.fragment_BookInformationAuthorData_statusbar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        statusBarLayout.setLayoutParams(params);
        globals.statusBarLayout = statusBarLayout;
        // From Lollipop on, the window draws behind a fully transparent status bar (ARGB
        // 0x00000000); on older versions only the spacer is sized.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0x00000000);
        }

        SwipeBackLayout_V1 baseLayout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
        baseLayout.attachActivity(MyGlobalValue.getActivity());

        //Setting about Mask object.
        maskLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationAuthorData_Mask);
        // The mask and its progress bar are published on globals as well as kept here.
        globals.maskView = maskLayout;
        //Mask consumes clicks so the views below it don't get them.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        maskProgressBar = (ProgressBar) rootView.findViewById(R.id.BookInformationAuthorData_Mask_progressbar);
        globals.maskProgressBar = maskProgressBar;

        searchButton = (ImageView) rootView.findViewById(R.id.search_btn);
        backButton = (ImageView) rootView.findViewById(R.id.x_btn);

        // Back Button Click area
        MyGlobalValue.expandTouchArea(backButton);

        viewPager = (BanViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Reset on every build, so the delayed pager setup knows no tab has been tracked yet.
        tabPosition = -999;

        topLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationA_TopLayout_all);
        topElevationLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationA_TopLayout_all_elevation);
        tabLayoutAll = (TabLayout) rootView.findViewById(R.id.tabs);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        // At offset 0 nothing changes. When the bar is fully collapsed, the elevation layout is
        // hidden; in between, it is shown. With a scroll range of 400, an offset of -400 hides it
        // and -150 shows it.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    // 完全展開狀態
                    Log.d("BookInformationAuthorData", "20180410 完全展開狀態");

                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // 至頂
                    Log.d("BookInformationAuthorData", "20180410 至頂");
                    topElevationLayout.setVisibility(View.GONE);
                } else {
                    // 其他狀態
                    Log.d("BookInformationAuthorData", "20180410 其他");
                    topElevationLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        try {
            // If followData has no "follow_me_list", or any writerInfo key below is missing, the
            // JSONException skips the rest of this block: avatar, counts, follow button, click
            // listener, channel name and introduction.
            followMeList = globals.followData.getJSONArray("follow_me_list");

            // Set writer image.
            userImage = (ImageView) rootView.findViewById(R.id.BookInformationAuthorData_userimage);
            String userImageURL = globals.writerInfo.get("writer_avatar").toString();
            // NO_CACHE skips Picasso's memory cache, so the avatar is fetched again on each build.
            // It is cropped to a 300x300 circle, with default_member shown on error.
            Picasso.with(getContext())
                    .load(userImageURL)
                    .error(R.drawable.default_member)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(new CircleTransformation())
                    .resize(300,300)
                    .centerCrop()
                    .into(userImage);

            // Set writer works count.
            worksCountView = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_WorksCount);
            // Counts every entry of globals.allBooks as it stands when the view is built.
            worksCountView.setText(globals.allBooks.length() + "");

            // Set writer attention count.
            attentionCountView = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_AttentionCount);
            // Refreshed by FollowListResponseListener after each follow or unfollow.
            attentionCountView.setText(followMeList.length() + "");

            // Set writer name.
            authorNameView = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_AuthorName);
            authorNameView.setText(globals.writerInfo.get("writer_nickname").toString());

            // Set writer attention.
            attentionActionButton = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_AttentionAction);

            // Being logged in is decided by loginToken, but the follow check below matches
            // account.
            if ((globals.loginToken == null) || globals.loginToken.equals("")) {
                //目前是未登入者
                attentionActionButton.setText("關注");
                attentionActionButton.setTextColor(this.getActivity().getResources().getColor(R.color.white));
                attentionActionButton.setBackgroundResource(R.drawable.rectangle_color_line_background_orange);
            } else {
                if (followMeList.length() == 0) {
                    //作者目前有0個粉絲
                    attentionActionButton.setText("關注");
                    attentionActionButton.setTextColor(this.getActivity().getResources().getColor(R.color.white));
                    attentionActionButton.setBackgroundResource(R.drawable.rectangle_color_line_background_orange);
                } else {
                    //作者目前有 followMeList.length() 個粉絲

                    for (int i = 0; i < followMeList.length(); i++) {
                        // The loop looks for an entry whose reader_account equals globals.account.
                        // A match shows "關注中" and stops; reaching the last entry without a match
                        // shows "關注". With entries [a, b] and account b, i=0 misses but is not
                        // last, and i=1 matches. An entry without reader_account throws and ends
                        // the block.
                        Log.d("BookInformationAuthorData", "20180426 登入者 : " + globals.account);
                        Log.d("BookInformationAuthorData", "20180426 比對者 : " + followMeList.getJSONObject(i).getString("reader_account"));

                        if (globals.account.equals(followMeList.getJSONObject(i).getString("reader_account"))) {
                            //找到關注了，就break
                            attentionActionButton.setText("關注中");
                            attentionActionButton.setTextColor(this.getActivity().getResources().getColor(R.color.black));
                            attentionActionButton.setBackgroundResource(R.drawable.rectangle_color_line_background_white);
                            break;
                        } else {
                            if (i == (followMeList.length() - 1)) {
                                //找不到，已經是最後一個了
                                if (!globals.account.equals(followMeList.getJSONObject(i).getString("reader_account"))) {
                                    attentionActionButton.setText("關注");
                                    attentionActionButton.setTextColor(this.getActivity().getResources().getColor(R.color.white));
                                    attentionActionButton.setBackgroundResource(R.drawable.rectangle_color_line_background_orange);
                                }
                            }
                        }
                    }

                }
            }

            // Reached only if everything above parsed, so a JSON error leaves the button's
            // visibility as the layout sets it.
            attentionActionButton.setVisibility(View.VISIBLE);

            attentionActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Login is judged by loginToken alone, so a null or empty token only shows a
                    // toast and sends nothing.
                    if ((globals.loginToken == null) || globals.loginToken.equals("")) {
                        //目前是未登入者
                        globals.showToast("請先登入會員");
                    } else {


                        Log.d("BookInformationAuthorData", "20180426 登入者 : " + globals.account);

                        // The text decides the request: "關注中" sends type "2" and anything else
                        // sends type "1". The same type goes to the listener so it knows which way
                        // to flip the button.
                        if (attentionActionButton.getText().equals("關注中")) {
                            // 2:取消關注
                            ApiRequestTask attentionTask = new ApiRequestTask(
                                    getContext(),
                                    MyGlobalValue.getActivity(),
                                    new AttentionRequestParams(
                                            BookInformationAuthorFragment.this,
                                            globals.account,  // account
                                            "2"                     // type
                                    )
                            );
                            attentionTask.responseListener = new AttentionResponseListener(
                                    BookInformationAuthorFragment.this,
                                    "2"
                            );
                            // The task's cookie is loginToken, while the request parameter
                            // account is the account.
                            attentionTask
                                    .setRequestType("1")
                                    .cookie = globals.loginToken;

                            // The request runs on the shared thread pool, and the button text
                            // changes only when the reply arrives. Until then, each tap sends the
                            // same type again.
                            attentionTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://story.galmebex.com/dcstore/FollowControl"
                            );
                        } else {
                            // 1:加入關注
                            ApiRequestTask attentionTask = new ApiRequestTask(
                                    getContext(),
                                    MyGlobalValue.getActivity(),
                                    new AttentionRequestParams(
                                            BookInformationAuthorFragment.this,
                                            globals.account,  // account
                                            "1"                     // type
                                    )
                            );
                            attentionTask.responseListener = new AttentionResponseListener(
                                    BookInformationAuthorFragment.this,
                                    "1"
                            );
                            attentionTask.setRequestType("1")
                                    .cookie = globals.loginToken;
                            attentionTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://story.galmebex.com/dcstore/FollowControl"
                            );
                        }


                    }


                }
            });

            // 由content type判斷Tracking名稱
            if (globals.bookDetailJson != null) {
                // contenttype "1", "2" and "3" map to three channel names, and any other value
                // maps to "首頁". A missing contenttype throws, which leaves channelName unset and
                // skips initIntroduction.
                if (globals.bookDetailJson.get("contenttype").toString().equals("1")) {
                    this.channelName = "讀小說";
                } else if (globals.bookDetailJson.get("contenttype").toString().equals("2")) {
                    this.channelName = "出版創作";
                } else if (globals.bookDetailJson.get("contenttype").toString().equals("3")) {
                    this.channelName = "有聲書";
                } else {
                    this.channelName = "首頁";
                }
            } else {
                Log.d("BookInformationAuthorData", " 從 push 來作者頁，不知道 Channel Name ");
                this.channelName = "";
            }
            // The introduction is set up only after every lookup above has succeeded.
            initIntroduction(globals.writerInfo.get("writer_description").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The pager is built 800 ms later. The isAdded guard keeps getChildFragmentManager from
        // running on a detached fragment. setupWithViewPager and the loadingFlag reset run either
        // way.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isAdded()) {
                    AuthorPagerAdapter adapter = new AuthorPagerAdapter(getChildFragmentManager());
                    BookInformationAuthorDataBookViewPagerFragment one = new BookInformationAuthorDataBookViewPagerFragment();
                    Bundle data = new Bundle();
                    // These argument values are passed to the works tab as they stand.
                    data.putInt("myposition", 2);
                    data.putString("category_id", "5");
                    one.setArguments(data);
                    adapter.addFragment(one, "作品");
                    adapter.addFragment(new BookAuthorMessageFragment(), "訊息");
                    adapter.addFragment(new BookInformationFragment2(), "動態");
                    Log.d("BookInformationAuthorData", "頁籤 position : " + tabPosition);
                    viewPager.setCurrentItem(tabPosition);

                    // Still -999 means no tab has been tracked, so tab 0 is tracked once here.
                    // Setting tabPosition to 0 before setupWithViewPager means that if tab 0's
                    // selection reaches the tab listener, the equal positions keep it from being
                    // tracked twice.
                    if (tabPosition == -999) {
                        tabPosition = 0;
                        trackPageView(channelName, tabPosition);
                    }

                    viewPager.setAdapter(adapter);
                }
                tabLayout.setupWithViewPager(viewPager);
                globals.loadingFlag = true;
            }
        }, 800);

    }

    /**
     * Both text views receive the same introduction. The layout sizes them differently, and the
     * difference in their laid-out heights is the expand distance.
     */
    private void initIntroduction(String intro) {
        userDataLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationAuthorData_userDataLayout);
        userDataLayoutAll = (RelativeLayout) rootView.findViewById(R.id.BookInformationAuthorData_userDataLayout);
        introLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationAuthorData_authorintroduction_layout);
        showMoreLayout = (LinearLayout) rootView.findViewById(R.id.BookInformationAuthorData_showmore_layout);
        authorIntroView = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_tv_authorintroduction);
        authorIntroView.setText(intro);
        authorIntroAllView = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_tv_authorintroduction_all);
        authorIntroAllView.setText(intro);
        showMoreView = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_tv_authorintroduction_showmore);
        showMoreLine = (TextView) rootView.findViewById(R.id.BookInformationAuthorData_tv_authorintroduction_showmore_line);
        // Every build starts collapsed.
        expandState = "down";
        // Measure the short and full introduction once laid out to get the expand distance.
        new Handler().postDelayed (new Runnable () {
            @Override
            public void run() {
                Log.d("BookInformation", "不同方法五行高 : " + authorIntroView.getHeight());

                Log.d("BookInformation", "不同方法全部高 : " + authorIntroView.getHeight());

                // For example, a full height of 480 and a short height of 200 give a moveDistance
                // of 280. The full view must still be laid out when this runs, so it is hidden
                // only afterwards.
                moveDistance = authorIntroAllView.getHeight() - authorIntroView.getHeight();
                Log.d("BookInformation", "要移動的距離 : " + moveDistance);
                // Zero means the whole text fits in the short view. The show-more text is hidden,
                // and the divider becomes a 1 dp line with a 20 dp bottom margin.
                if (moveDistance == 0) {
                    showMoreView.setVisibility(View.GONE);
                    int height = Math.round(globals.dpToPx(1, getContext()));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    int rightMargin = Math.round(globals.dpToPx(20, getContext()));
                    params.setMargins(0, 0, 0, rightMargin );
                    showMoreLine.setLayoutParams(params);
                } else {
                    showMoreView.setVisibility(View.VISIBLE);
                }
                authorIntroAllView.setVisibility(View.GONE);

            }
        }, 500);

        showMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BookInformation", "onClick --> 顯示更多 ");
                // An expand needs a positive distance, no transition in progress, and the
                // collapsed state. State and animating are set first so taps during the next 300
                // ms are ignored.
                if ((moveDistance > 0) && animating && expandState.equals("down") ){
                    expandState = "up";
                    animating = false;
                    authorIntroView.measure(0, 0);
                    int textViewWidth = authorIntroView.getMeasuredWidth();
                    int textViewHeight = authorIntroView.getMeasuredHeight();
                    Log.d("BookInformation", "不同方法五行高 : " + authorIntroView.getHeight());

                    authorIntroAllView.measure(0, 0);
                    int textViewAllWidth = authorIntroAllView.getMeasuredWidth();
                    int textViewAllHeight = authorIntroAllView.getMeasuredHeight();
                    Log.d("BookInformation", "不同方法全部高 : " + authorIntroAllView.getHeight());

                    // The show-more row slides down by moveDistance over 300 ms while the three
                    // containers grow by the same amount; a userDataLayout of 600 grows to 880 for
                    // a distance of 280.
                    showMoreLayout.animate().translationYBy(moveDistance).setDuration(300);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, userDataLayout.getHeight() + moveDistance);
                    userDataLayout.setLayoutParams(params);

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, userDataLayoutAll.getHeight() + moveDistance);
                    userDataLayoutAll.setLayoutParams(params2);

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, introLayout.getHeight() + moveDistance);
                    // New layout params replace the old ones, so the BELOW rule is added again to
                    // keep the introduction under the follow button.
                    params3.addRule(RelativeLayout.BELOW, R.id.BookInformationAuthorData_AttentionAction);
                    introLayout.setLayoutParams(params3);

                    // After 300 ms the short view becomes INVISIBLE, keeping its space, and the
                    // full view is shown. Clearing animating then allows the next tap.
                    new Handler().postDelayed (new Runnable () {
                        @Override
                        public void run() {
                            animating = true;

                            authorIntroView.setVisibility(View.INVISIBLE);
                            authorIntroAllView.setVisibility(View.VISIBLE);
                        }
                    }, 300);



                    showMoreView.setText("收合");
                } else if ((moveDistance > 0) && animating && expandState.equals("up") ) {
                    // Collapse reverses the expand: it shrinks by the same moveDistance and slides
                    // up over 200 ms. The view swap and the reset of animating still wait 300 ms.
                    showMoreLayout.animate().translationYBy(-moveDistance).setDuration(200);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, userDataLayout.getHeight() - moveDistance);
                    userDataLayout.setLayoutParams(params);

                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, userDataLayoutAll.getHeight() - moveDistance);
                    userDataLayoutAll.setLayoutParams(params2);

                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, introLayout.getHeight() - moveDistance);
                    params3.addRule(RelativeLayout.BELOW, R.id.BookInformationAuthorData_AttentionAction);
                    introLayout.setLayoutParams(params3);
                    expandState = "down";
                    animating = false;
                    new Handler().postDelayed (new Runnable () {
                        @Override
                        public void run() {
                            authorIntroView.setVisibility(View.VISIBLE);
                            authorIntroAllView.setVisibility(View.GONE);
                            animating = true;
                        }
                    }, 300);
                    showMoreView.setText("展開");
                }
            }
        });
    }

    /**
     * Wires the back button and the tab listener. It is called after initViews, which must already
     * have found backButton and tabLayout.
     */
    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BookInformationAuthorData", "onClick --> 左上角返回 ");

                // Every tap raises clickCount, but only a tap that makes it exactly 1 while
                // loadingFlag is true goes back. Later taps are ignored until clickCount is reset
                // elsewhere.
                globals.clickCount ++;

                if (globals.loadingFlag && globals.clickCount == 1) {
                    //Avoid entering during loading.
                    globals.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the delayed back navigation. The runnable
                    // checks getActivity so it does nothing once the fragment is detached.
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    //Go back after a delay, once the keyboard is hidden.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //Back to loading completed status.
                            globals.loadingFlag = true;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globals.backDelay);
                }

            }
        });

        // A page view is tracked only when the selected position differs from tabPosition, which
        // is then updated. With tabPosition 0, tapping tab 2 tracks "動態" and stores 2; tapping tab
        // 2 again only reaches onTabReselected.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("BookInformationAuthorData", tab.getPosition() + "");
                if (tabPosition != tab.getPosition()) {
                    trackPageView(channelName, tab.getPosition());
                }
                Log.d("BookInformationAuthorData", "頁籤 position : " + tabPosition);
                tabPosition = tab.getPosition();
                Log.d("BookInformationAuthorData", "頁籤 position : " + tabPosition);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("BookInformationAuthorData", tab.getPosition() + "");

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * Holds page fragments and titles in two parallel lists filled by addFragment before
     * setAdapter. getItem returns the stored instances rather than creating new ones. The empty
     * destroyItem skips FragmentPagerAdapter's detach, so pages stay attached when they scroll
     * off-screen.
     */
    final class AuthorPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AuthorPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }


}
