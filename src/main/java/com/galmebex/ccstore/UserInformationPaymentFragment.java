/*
 * Builds an author payment screen with two tabs. onCreateView inflates the layout, takes the
 * application object as the shared MyGlobalValue and clears loadingFlag, which keeps the back
 * button inert. onActivityCreated then runs initViews before bindListeners, since the listeners
 * attach to views that initViews looks up. initViews sizes a status-bar spacer, lets the window
 * draw under a transparent status bar on Lollipop and later, builds the help dialog and fills the
 * pager. The back button and the delayed runnables coordinate through loadingFlag, clickCount and
 * delay values held on MyGlobalValue, and a handler stored there lets other code rebuild the
 * screen.
 */
package com.galmebex.ccstore;

import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;
import java.util.List;

public final class UserInformationPaymentFragment extends Fragment {
    /**
     * Inflated layout; assigned in onCreateView and needed by initViews and by the back handler
     * for its window token.
     */
    private View rootView;
    
    private ViewPager viewPager;
    private RelativeLayout topLayoutAll;
    private RelativeLayout topLayout;
    private FrameLayout statusBarView;
    private TextView logoutView; //登出用
    private ImageView questionMarkView; //問號
    /**
     * Built on each initViews call with fixed text; the question-mark click shows it and its OK
     * view dismisses it.
     */
    private Dialog helpDialog;
    private ImageView backButton;
    private TabLayout tabLayout;

    /**
     * Application object cast to MyGlobalValue; it is set in onCreateView, so every method here
     * that touches it must run after that.
     */
    private MyGlobalValue globalValue;

    public static UserInformationPaymentFragment newInstance() {
        return new UserInformationPaymentFragment();
    }

    private void setupViewPager(ViewPager viewPager) {
        // Returns before touching getChildFragmentManager when the fragment is not attached, which
        // leaves the pager without an adapter.
        if (!isAdded()) {
            return;
        }
        // Insertion order fixes tab order: index 0 is the revenue page and index 1 the progress
        // page, which matches the position checks in the tab listener.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new CurrentRevenueFragment(), "目前營收");
        adapter.addFragment(new PaymentProgressQueryFragment(), "進度查詢");
        viewPager.setAdapter(adapter);
        // The first tab's screen view is logged here because the tab listener is only attached
        // later, in bindListeners.
        GaTracker.trackScreenView(getContext(), "我的/作者/我要請款/目前營收");
    }

    /**
     * Pager adapter backed by two parallel lists that stay the same length, so one position
     * indexes both; addFragment must be called before setAdapter.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Because super is not called, the pager never detaches the page fragments it has created.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; nothing is destroyed.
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
    }

    /**
     * Static tag for this page, the same value that initViews writes to MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.UserInformation_v1_Payment;
    }

    private void initViews() {
        // Records this screen as the current page type in a static field and hides the shared
        // content root while the page is shown.
        MyGlobalValue.readerType = PageTypes.PageType.UserInformation_v1_Payment;
        globalValue.contentRoot.setVisibility(View.GONE);
        // Looks up the platform's status_bar_height dimension by name, so the spacer below matches
        // the device's status bar height in pixels.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        statusBarView = (FrameLayout) rootView.findViewById(R.id.UserInformation_v1_Payment_statusbar);
        RelativeLayout.LayoutParams statusBarViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusBarView.setLayoutParams(statusBarViewParams);

        // On API 21 and above, the layout extends under a transparent status bar, which is why the
        // spacer above reserves that bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        SwipeBackLayout_V1 swipeBackLayout_v1 = (SwipeBackLayout_V1) this.rootView.findViewById(R.id.base_v1);
        swipeBackLayout_v1.attachActivity(MyGlobalValue.getActivity());

        topLayoutAll = (RelativeLayout) rootView.findViewById(R.id.UserInformation_v1_Payment_TopLayout_all);
        topLayoutAll.setVisibility(View.VISIBLE);
        // The top-bar listeners only log, but being clickable they keep taps on the bars from
        // reaching views beneath.
        topLayoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("UserInformation_v1_Payment", "點擊 userinformation_v1_TopLayout_all");
            }
        });
        topLayout = (RelativeLayout) rootView.findViewById(R.id.UserInformation_v1_Payment_TopLayout);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("UserInformation_v1_Payment", "點擊 userinformation_v1_TopLayout");
            }
        });
        logoutView = (TextView) rootView.findViewById(R.id.UserInformation_v1_Payment_TopLayout_logout);
        backButton = (ImageView) rootView.findViewById(R.id.x_btn);
        MyGlobalValue.expandTouchArea(backButton);
        questionMarkView = (ImageView) rootView.findViewById(R.id.UserInformation_v1_Payment_TopLayout_QuestionMark);
        // Each initViews call builds a new dialog, so a rebuild through message 1001 replaces the
        // one the question mark shows.
        helpDialog = new Dialog(getContext());
        helpDialog.setContentView(R.layout.userinformation_v1_reservevalue_mydialog);
        TextView textview1 = (TextView) helpDialog.findViewById(R.id.textView1);
        textview1.setText("營收申請說明\n" +
                "※ 累計營收達 1,000元(含)以上，每月可請款1次。\n" +
                "※ 請於每月15號前完成請款(提領)。\n" +
                "※ 需檢附發票/收據者，請於每月15號前寄送(以郵戳為憑)。\n" +
                "※ 每次提領現金營收後，即視同結清，送出申請後無法修改。\n" +
                "※ 若有疑問，請洽客服信箱：service@mail.example，我們將盡快為您服務。");
        TextView ok = (TextView) helpDialog.findViewById(R.id.UserInformation_v1_ReserveValue_mydialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
        // The cast requires the container view in the layout to be a BanViewPager.
        viewPager = (BanViewPager) rootView.findViewById(R.id.container);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        setupViewPager(viewPager);
        // setupWithViewPager reads the adapter's page titles for the tab labels, so it must follow
        // setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Must run after initViews, since every view bound here is looked up there and a null field
     * would throw.
     */
    private void bindListeners() {
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("UserInformation_v1_Payment", "onClick --> 右上角登出 ");
            }
        });
        questionMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("UserInformation_v1_Payment", "20180104 onClick --> 右上角問號 ");
                helpDialog.show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("UserInformation_v1_Payment", "onClick --> 左上角返回 ");
                // Each tap raises clickCount, but back happens only when the count reaches exactly
                // 1 while loadingFlag is true. Example: after the loadingDelay runnable sets
                // clickCount to 0, the first tap makes it 1 and goes back; a second tap makes it 2
                // and does nothing while the count stays above 1.
                globalValue.clickCount += 1;
                if (globalValue.loadingFlag) {
                    if (globalValue.clickCount == 1) {
                        // Clearing loadingFlag at once blocks further taps until the delayed
                        // runnable sets it true again after backDelay.
                        globalValue.loadingFlag = false;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before the page is left.
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                globalValue.loadingFlag = true;
                                // Skips the back call if the fragment was detached during the
                                // delay, when getActivity() returns null.
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).onBackPressed();
                                }
                            }
                        }, globalValue.backDelay);
                    }
                }
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("UserInformation_v1_Payment", tab.getPosition() + "");
                // Position 0 is the first added page and any other position is the second;
                // setupViewPager logs the same screen path for position 0.
                if (tab.getPosition() == 0) {
                    GaTracker.trackScreenView(getContext(), "我的/" + "作者/" + "我要請款/" + "目前營收");
                } else {
                    GaTracker.trackScreenView(getContext(), "我的/" + "作者/" + "我要請款/" + "進度查詢");
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("UserInformation_v1_Payment", tab.getPosition() + "");
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception during setup is caught and only logged, which can leave the page partly
        // built.
        try {
            Handler h = new Handler() {
                public void handleMessage(final Message msg) {
                    switch (msg.what) {
                        case 1001:
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.loadingFlag = true;
                            initViews();
                            bindListeners();
                            globalValue.hideLoadingViews();
                            break;
                    }
                }
            };
            // Other code can send message 1001 through globalValue.handler to hide the
            // loading view, re-enable back and rebuild the views and listeners.
            globalValue.handler = h;
            // First build of the page; message 1001 repeats these same two calls in the same
            // order.
            initViews();
            bindListeners();
            // loadingFlag stays false from onCreateView until initialDelay has passed, so the back
            // button is inert right after the page opens; clickCount is also zeroed here so
            // the next tap counts as the first.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);
        }
        catch (Exception ex) {
            Log.d("UserInformation_v1_Payment", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_userinformation_v1_payment, container, false);
        // The application must be a MyGlobalValue, or this cast throws ClassCastException.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Each opening starts with back disabled; the delayed runnable in onActivityCreated
        // enables it again after loadingDelay.
        globalValue.loadingFlag = false;

        return this.rootView;
    }
}
