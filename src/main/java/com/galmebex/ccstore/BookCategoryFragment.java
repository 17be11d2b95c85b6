/*
 * Shows one book category as a store page: a status-bar spacer, a header with back and search
 * icons, a loading mask, and a ViewPager of three CategoryStoreFragment tabs linked to a
 * TabLayout. onCreateView reads the category arguments and copies them into the shared
 * MyGlobalValue application object. onActivityCreated then runs setupTopLayout and
 * bindClickListeners, and it registers a handler that runs them again on message 1001.
 * setupTopLayout either restores tab state when the previous page was BookInformation or starts
 * fresh, and every tab change is written back to the global object and reported as a screen view
 * through GaTracker.
 */
package com.galmebex.ccstore;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most page state lives in MyGlobalValue, so other pages can read the selected tab, the mask and
 * the category parameters.
 */
public final class BookCategoryFragment extends Fragment {

    private View rootView;
    private MyGlobalValue globalValue;

    /**
     * Spacer sized to the status bar height, so the header sits below a status bar that the
     * content draws under.
     */
    private FrameLayout titleLayout;
    /**
     * Published to globalValue.pageMask, so code outside this class can cover the page while
     * content loads.
     */
    private RelativeLayout maskLayout;

    /**
     * Keyed by tab index 0–2. When the page is not entered from BookInformation, setupTopLayout
     * hands this map to globalValue.pageNumbers and sets every tab to 1.
     */
    private Map<Integer, Integer> tabLoadFlags = new HashMap<Integer, Integer>();
    private ViewPager viewPager;
    private TabLayout tabOutLayout;

    /**
     * The first three come from the fragment arguments in onCreateView; publishCategory is a fixed
     * string used as the second segment of every screen path.
     */
    private String categoryId, categoryName, publishCategory, mainCategory;
    private ProgressBar progressBar;

    // 客製化內容
    private ImageView topLayout_back;
    private ImageView topLayout_search;
    private TextView topLayout_title;


    /**
     * The bundle keys written here must match the keys onCreateView reads back, or the category
     * fields end up null.
     */
    public static BookCategoryFragment newInstance(String aryId, String aryName, String mainCategory) {
        BookCategoryFragment fragment = new BookCategoryFragment();
        Bundle args = new Bundle();
        args.putString("category_id", aryId);
        args.putString("category_name", aryName);
        args.putString("MainCategory", mainCategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matches the value setupTopLayout writes to MyGlobalValue.readerType when this page is shown.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.BookCategoryStore;
    }

    /**
     * getChildFragmentManager needs the fragment to be attached, so a detached fragment skips the
     * whole setup. If the adapter already has pages, every child fragment is removed in one
     * transaction and the lists are cleared before the same three tabs (indexes 0, 1 and 2, all
     * for categoryId) are added again.
     */
    private void setupViewPager(final ViewPager viewPager) {
        if (!this.isAdded()) {
            return;
        }

        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager());
        if (adapter.getCount() > 0) {
            FragmentTransaction ft = adapter.fragmentManager.beginTransaction();
            List<Fragment> fs = adapter.fragmentManager.getFragments();
            Log.d(TAG, fs.size() + "");
            if (fs != null && fs.size() > 0) {
                for (int i = 0; i < fs.size(); i++) {
                    ft.remove(fs.get(i));
                }
            }
            ft.commit();
            adapter.fragments.clear();
            adapter.titles.clear();
            adapter.notifyDataSetChanged();
            adapter.addFragment(CategoryStoreFragment.newInstance(0, categoryId), "最新");
            adapter.addFragment(CategoryStoreFragment.newInstance(1, categoryId), "熱門");
            adapter.addFragment(CategoryStoreFragment.newInstance(2, categoryId), "暢銷");
            adapter.notifyDataSetChanged();
        } else {
            adapter.addFragment(CategoryStoreFragment.newInstance(0, categoryId), "最新");
            adapter.addFragment(CategoryStoreFragment.newInstance(1, categoryId), "熱門");
            adapter.addFragment(CategoryStoreFragment.newInstance(2, categoryId), "暢銷");
        }

        // -999 is the marker setupTopLayout sets when the page is entered fresh rather than from
        // BookInformation.
        Log.d(TAG, "排行頁籤 position : " + globalValue.selectedTab);
        this.viewPager.setCurrentItem(globalValue.selectedTab);

        // Resetting to 0 before the first report means onTabSelected, which reports only when the
        // position differs from selectedTab, does not send a second screen view for tab 0.
        if (globalValue.selectedTab == -999) {
            globalValue.selectedTab = 0;
            loadTabPage(publishCategory, 0);
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Builds a slash-separated screen path from a fixed prefix, pb, a fixed segment, the tab's
     * label, mainCategory and categoryName. For example, tab 1 with mainCategory "A" and
     * categoryName "B" ends in "熱門/A/B". A tab outside 0 to 2 leaves the path empty. The path is
     * stored in gaScreenName and sent to GaTracker.
     */
    private void loadTabPage(String pb, int tab) {
        String currentPath = "";
        switch (tab) {
            case 0:
                currentPath = "市集/" + pb + "/分類/" + "最新/" + mainCategory + "/" + categoryName;
                break;
            case 1:
                currentPath = "市集/" + pb + "/分類/" + "熱門/" + mainCategory + "/" + categoryName;
                break;
            case 2:
                currentPath = "市集/" + pb + "/分類/" + "暢銷/" + mainCategory + "/" + categoryName;
                break;
        }
        globalValue.gaScreenName = currentPath;
        GaTracker.trackScreenView(this.getContext(),currentPath);
    }

    /**
     * Sets up the header and mask, then chooses between restoring the previous tab state and
     * starting fresh before building the tabs.
     */
    private void setupTopLayout() {
        MyGlobalValue.readerType = PageTypes.PageType.BookCategoryStore;

        globalValue.contentRoot.setVisibility(View.VISIBLE);
        int titleBarHeight;
        // The status bar height is looked up by its system dimension name and used as the spacer
        // height.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        titleBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        titleLayout = rootView.findViewById(R.id.BookCategoryStore_statusbar);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        titleLayout.setLayoutParams(titleParams);
        // From Lollipop on, the layout extends under a transparent status bar, which is why the
        // spacer above is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Lets the page be closed with a swipe gesture inside the current activity.
        SwipeBackLayout_V1 base_v1 = rootView.findViewById(R.id.base_v1);
        base_v1.attachActivity(MyGlobalValue.getActivity());
        maskLayout = rootView.findViewById(R.id.BookCategoryStore_Mask);
        globalValue.pageMask = maskLayout;
        // Consumes clicks so they do not reach the views below the mask
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shared through globalValue together with the mask, so other code can show or hide it.
        progressBar = rootView.findViewById(R.id.BookCategoryStore_Mask_progressbar);
        globalValue.pageMaskProgress = progressBar;

        // When coming back from BookInformation, each back stack entry is popped by its id
        // together with every entry above it.
        int fragBackStackCount = globalValue.fragmentManager.getBackStackEntryCount();
        Log.d(TAG, "20180730 " + fragBackStackCount);
        if (globalValue.lastReaderType == PageTypes.PageType.BookInformation) {
            if (fragBackStackCount > 0) {
                for (int i = 0; i < fragBackStackCount; i++) {
                    int id = globalValue.fragmentManager.getBackStackEntryAt(i).getId();
                    globalValue.fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

        }

        topLayout_back = rootView.findViewById(R.id.BookCategoryStore_TopLayout_back);
        MyGlobalValue.expandTouchArea(topLayout_back);
        topLayout_search = rootView.findViewById(R.id.BookCategoryStore_TopLayout_search);
        topLayout_title = rootView.findViewById(R.id.BookCategoryStore_TopLayout_title);

        //客製化部分
        topLayout_title.setText(categoryName);

        // The restoring path waits 700 ms before building the tabs and then jumps to
        // lastTabPosition in setupTabs.
        if (globalValue.lastReaderType == PageTypes.PageType.BookInformation) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    setupTabs();
                }
            }, 700);
        } else {
            // The fresh path marks selectedTab with -999 and gives globalValue.pageNumbers this
            // fragment's map, with each of the three tabs set to 1.
            globalValue.selectedTab = -999;
            if (globalValue.lastReaderType != PageTypes.PageType.BookInformation) {
                globalValue.pageNumbers = tabLoadFlags;
                globalValue.pageNumbers.put(0, 1);
                globalValue.pageNumbers.put(1, 1);
                globalValue.pageNumbers.put(2, 1);
            }
            setupTabs();
        }
    }

    /**
     * The back icon works only after loading has finished (loadingFlag) and only on the first tap
     * since clickCount was last reset to 0. For example, two quick taps after loading give counts
     * 1 and 2, and only the first calls onBackPressed.
     */
    private void bindClickListeners() {
        topLayout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick --> 左上角返回 ");

                globalValue.clickCount = globalValue.clickCount + 1;
                if (globalValue.loadingFlag) {
                    if (globalValue.clickCount == 1) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                }
            }
        });
        // The search icon only logs the tap.
        topLayout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick --> 右上角搜尋 ");
            }
        });
    }

    /**
     * Needs rootView from onCreateView, and it can run up to 700 ms after setupTopLayout on the
     * restoring path.
     */
    private void setupTabs() {
        viewPager = rootView.findViewById(R.id.BookCategoryStore_container);
        setupViewPager(viewPager);


        tabOutLayout = rootView.findViewById(R.id.BookCategoryStore_tabs);
        tabOutLayout.setupWithViewPager(viewPager);
        tabOutLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A screen view is reported only when the tab really changes; selectedTab is
                // updated only after that check.
                if (globalValue.selectedTab != tab.getPosition()) {
                    loadTabPage(publishCategory, tab.getPosition());
                }
                Log.d(TAG, "頁籤 position : " + globalValue.selectedTab);
                globalValue.selectedTab = tab.getPosition();
                Log.d(TAG, "頁籤 position : " + globalValue.selectedTab);
                globalValue.lastTabPosition = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Posted so the padding is adjusted after the TabLayout has been laid out.
        tabOutLayout.post(new Runnable() {
            @Override
            public void run() {
                globalValue.adjustTabPadding(tabOutLayout);
            }
        });


        // On the restoring path, the pager jumps back to the tab that was open before
        // BookInformation.
        if (globalValue.lastReaderType == PageTypes.PageType.BookInformation) {
            viewPager.setCurrentItem(globalValue.lastTabPosition);
        }
    }

    private final String TAG = "BookCategoryStore";
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadingFlag is set to false here, so back taps are ignored until the delayed runnable in
        // onActivityCreated sets it again.
        rootView = inflater.inflate(R.layout.fragment_bookcategorystore, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        globalValue.loadingFlag = false;

        categoryId = getArguments().getString("category_id");
        categoryName = getArguments().getString("category_name");
        mainCategory = getArguments().getString("MainCategory");

        // Copies the category into globalValue.categoryParams so other pages can read it without
        // this fragment's arguments.
        globalValue.categoryParams.put("category_id", categoryId);
        globalValue.categoryParams.put("category_name", categoryName);
        globalValue.categoryParams.put("MainCategory", mainCategory);
        publishCategory = "出版創作";
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1001: {
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.loadingFlag = true;
                            setupTopLayout();
                            bindClickListeners();
                            globalValue.hideLoadingViews();

                            break;
                        }
                    }
                }
            };

            globalValue.messageHandler = handler;

            setupTopLayout();

            bindClickListeners();

            Handler handlerMask = new Handler();
            handlerMask.postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.fadeOutView();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            globalValue.hideLoadingViews();
                        }
                    }, 500);
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d(TAG, "onActivityCreated Exception");
        }
    }

    /**
     * Serves the pages from in-memory lists and keeps the manager it was built with, so
     * setupViewPager can remove old child fragments.
     */
    final class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        FragmentManager fragmentManager;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged instead of
         * keeping the old fragments in their positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept instead of being destroyed
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
