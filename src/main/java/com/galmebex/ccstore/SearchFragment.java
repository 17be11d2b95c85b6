/*
 * Runs a store search screen: a search field, a clear icon and a close button sit above a results
 * area, which is a ViewPager of result pages. A keyword can come from a pending push bundle in the
 * shared MyGlobalValue application object, from the fragment arguments, or from the keyboard's
 * done action. Each of these paths reaches performSearch after appState.backDelay. performSearch
 * chains five requests to the same product-list endpoint, and each one is started only from the
 * previous response handler. The parsed results are written into appState fields, and only after
 * the fifth response succeeds is the pager built with SearchPagerAdapter. onCreateView must run
 * first, because it inflates rootView and sets appState; onActivityCreated then runs initViews
 * before setListeners or any search, since both use the views that initViews finds.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps references to the views found in initViews and the keyword read in onCreateView. Most
 * state that outlives this screen is in appState, the application object cast to MyGlobalValue.
 * The fragment reads appState (backDelay, loadingDelay, loginToken, lastReaderType, loadingFlag)
 * and also writes to it (search results, the keyword, the mask views, the handler and the flags).
 */
public final class SearchFragment extends Fragment {
    private TextView searchText;
    private ImageView cleanImage;
    private ImageView closeButton;
    private LinearLayout searchBarLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout elevationLayout;
    private RelativeLayout maskLayout;
    private ProgressBar maskProgress;
    private LinearLayout firstView;
    private LinearLayout secondView;
    /**
     * viewPager and tabLayout stay null until the last request of a search chain succeeds, because
     * that is the only place they are looked up; setupViewPager uses tabLayout and must not be
     * reached before this.
     */
    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Starts empty. performSearch may install this map as appState.pageCounts and seed it with
     * keys 0, 1 and 2, the same indexes that setupViewPager passes to its pages.
     */
    private Map<Integer, Integer> tabStates = new HashMap<>();//儲存搜尋列表的狀態
    /**
     * The five elevation frames are made visible only on the three-page branch of setupViewPager;
     * otherwise their visibility is whatever the layout gives them.
     */
    FrameLayout elevation5Frame;
    FrameLayout elevation4Frame;
    FrameLayout elevation3Frame;
    FrameLayout elevation2Frame;
    FrameLayout elevation1Frame;
    /**
     * Read from the "bundleSearchString" argument in onCreateView. A non-empty value starts a
     * search in onActivityCreated; an empty one focuses the field and shows the keyboard instead.
     */
    String searchString;
    /**
     * Set in onCreateView from getActivity().getApplication(), so any use before onCreateView
     * finds it null.
     */
    MyGlobalValue appState;
    private FrameLayout statusBarFrame;
    /**
     * Inflated in onCreateView without attaching to the container. Every view lookup and every
     * window token used to hide the keyboard comes from it.
     */
    View rootView;

    /**
     * Pager adapter whose pages are built ahead of time by addFragment instead of being created on
     * demand. All pages must be added before setAdapter is called, or notifyDataSetChanged must be
     * called after changing the lists, so that the pager sees the current count.
     */
    final class SearchPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * fragments and titles are parallel lists. addFragment appends to both, so index i in each
         * belongs to the same page, and getItem, getCount and getPageTitle stay in step as long as
         * nothing edits one list without the other.
         */
        final List<Fragment> fragments;
        final List<String> titles;
        /**
         * Stored so that setupViewPager can start a transaction on the same manager the base
         * adapter was given, in order to remove earlier child fragments.
         */
        FragmentManager fragmentManager;

        public SearchPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
            this.fragmentManager = fragmentManager;
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns the fragment stored by addFragment and does not create a new one. position
            // must be below getCount, or the list throws IndexOutOfBoundsException.
            return this.fragments.get(position);
        }

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        /**
         * The title is stored at the same index as the fragment, so the tab strip built by
         * setupWithViewPager shows it for that page.
         */
        public final void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        /**
         * Returning POSITION_NONE for every page makes the ViewPager treat each page as gone on
         * notifyDataSetChanged and ask for it again, so a replaced page list is shown instead of
         * stale cached pages.
         */
        @Override
        public final int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            //Pages are kept; nothing is destroyed here
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Creates the fragment with an empty keyword. onActivityCreated treats that as no search,
     * unless a push is pending, and instead focuses the field and opens the keyboard.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundleSearchString", "");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the fragment with a keyword that is searched as soon as the views are ready. The
     * keyword must not be null, because onActivityCreated calls equals on it; the exception would
     * be caught there and the rest of setup would be skipped.
     */
    public static SearchFragment newInstance(String searchString) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundleSearchString", searchString);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and reads state here. The views are looked up later in
        // initViews, which needs both rootView and appState to be set by this method.
        rootView = inflater.inflate(R.layout.fragment_search1, container, false);
        appState = (MyGlobalValue) getActivity().getApplication();
        // loadingFlag stays false until the delayed task at the end of onActivityCreated sets it
        // to true, so until then the close button counts taps but does not close the screen.
        appState.loadingFlag = false;

        Bundle bundle = getArguments();
        // getArguments must be non-null. Both newInstance methods set a bundle, but a fragment
        // created any other way would throw on this line.
        searchString = bundle.getString("bundleSearchString");
        Log.d("SearchFragment1", "20190103 帶搜尋字串 : " + searchString);

        return rootView;
    }

    /**
     * Static, so callers can get this screen's page type without an instance. initViews writes the
     * same value to MyGlobalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.SearchFragment1;
    }

    /**
     * Looks up every view that setListeners and performSearch use and stores the mask views in
     * appState, so it must run before both. It also hides appState.contentRoot and lets the window
     * draw behind a transparent status bar.
     */
    private void initViews() {
        MyGlobalValue.readerType = PageTypes.PageType.SearchFragment1;
        appState.contentRoot.setVisibility(View.GONE);

        //改變狀態列顏色
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen "status_bar_height" sizes statusBarFrame to the height of the status
        // bar; for example, a 24dp bar at density 3 gives 72 pixels. If the identifier lookup
        // returns 0 this call throws, and the catch in onActivityCreated absorbs the exception.
        int height = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarFrame = rootView.findViewById(R.id.fragment_search_statusbar);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        statusBarFrame.setLayoutParams(params1);
        // From Lollipop on, the layout extends under the status bar and the bar is made
        // transparent. The statusBarFrame, sized just above, fills the strip the bar covers so
        // that the search bar starts below it. Older versions skip this block and keep the default
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // 5.x以上
            Window window = getActivity().getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN together with LAYOUT_STABLE lays the content out behind the status
            // bar while keeping the insets stable. The window flags that follow are what make the
            // transparent colour take effect.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        //左滑
        SwipeBackLayout_V1 swipeBackLayout_v1 = rootView.findViewById(R.id.base_v1);
        swipeBackLayout_v1.attachActivity(MyGlobalValue.getActivity());

        Log.d("SearchFragment1", "20180730 backStackCount 總數 : " + String.valueOf(appState.fragmentManager.getBackStackEntryCount()));

        maskLayout = rootView.findViewById(R.id.search_layout_Mask);
        appState.searchMaskLayout = maskLayout;
        // An empty click listener makes the mask clickable. While the mask is visible it takes
        // taps itself instead of passing them to the views beneath.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        maskProgress = rootView.findViewById(R.id.search_layout_Mask_progressbar);
        // Both mask views are stored in appState fields as well as in this fragment, so anything
        // holding appState can change their visibility.
        appState.searchMaskProgress = maskProgress;

        elevationLayout = rootView.findViewById(R.id.Search_elevation_layout);
        elevation5Frame = rootView.findViewById(R.id._elevation5);
        elevation4Frame = rootView.findViewById(R.id._elevation4);
        elevation3Frame = rootView.findViewById(R.id._elevation3);
        elevation2Frame = rootView.findViewById(R.id._elevation2);
        elevation1Frame = rootView.findViewById(R.id._elevation1);

        searchLayout = rootView.findViewById(R.id.search_layout);
        searchText = rootView.findViewById(R.id.search_text);
        cleanImage = rootView.findViewById(R.id.clean_image);
        closeButton = rootView.findViewById(R.id.x_btn);
        MyGlobalValue.expandTouchArea(closeButton);
        searchBarLayout = rootView.findViewById(R.id.LinearLayout_search);
        // firstView is what shows before any search. performSearch hides it and shows secondView,
        // which holds the tabs and the pager.
        firstView = rootView.findViewById(R.id.Search_FirstView);
        secondView = rootView.findViewById(R.id.Search_SecondView);
    }

    /**
     * Wires up the field's editor action, the clear icon and the close button. It reads
     * searchText, cleanImage, closeButton and rootView, so initViews must have run first.
     */
    private void setListeners() {
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("SearchFragment1", "actionId:" + String.valueOf(actionId));
                // actionId is compared as text. "6" is the value of EditorInfo.IME_ACTION_DONE, so
                // only the keyboard's done action starts a search; any other action goes straight
                // to return false.
                if (String.valueOf(actionId).equals("6")) {
                    // An empty field shows a toast and starts no request, and
                    // appState.searchKeyword is left as it was.
                    if (searchText.getText().toString().length() > 0) {

                        appState.searchKeyword = searchText.getText().toString();
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                        // The search waits appState.backDelay after the keyboard is hidden. The
                        // field is read again when the task runs, so an edit made during the delay
                        // is what actually gets searched.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                performSearch(searchText.getText().toString());
                            }
                        }, appState.backDelay);

                    } else {
                        Toast.makeText(getContext(), "請輸入搜尋關鍵字", Toast.LENGTH_SHORT).show();
                    }


                }
                // Returning false leaves the action unconsumed, so the view's default handling for
                // it still runs after a search has been scheduled.
                return false;
            }
        });

        cleanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SearchFragment1", "清除搜尋字串");
                // Clears both the field and the shared keyword. Results already shown stay on
                // screen, and the first and second views are not switched back.
                searchText.setText("");
                appState.searchKeyword = "";
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickCount grows on every tap and is reset to 0 only by the loading-delay task
                // in onActivityCreated. Only the first tap after that reset can close the screen.
                // For example, once loading ends, a tap makes the count 1 and schedules the back
                // press; a second tap before it runs makes the count 2 and is ignored.
                appState.clickCount++;
                if (appState.loadingFlag) {
                    if (appState.clickCount == 1) {
                        // Clearing loadingFlag at once blocks any other code that checks it. The
                        // delayed task sets it back to true just before it presses back.
                        appState.loadingFlag = false;

                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                appState.loadingFlag = true;
                                MainActivity activity = (MainActivity) getActivity();
                                // getActivity returns null once the fragment is detached. If the
                                // screen goes away within backDelay, no back press is sent.
                                if (activity != null) {
                                    activity.onBackPressed();
                                }
                            }
                        }, appState.backDelay);
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh adapter on the child fragment manager and sets it on pager. It runs only
     * while isAdded is true, because it is called from a network response that may arrive after
     * the fragment has left its activity; in that case nothing is built. tabLayout must already be
     * assigned.
     */
    private void setupViewPager(ViewPager pager, String keyword) {
        if (isAdded()) {
            SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager());
            // When Constants.TRUE holds, there is a single page built with index 1 and the
            // localized ContenttypeNovel title, and the tab strip is hidden. Otherwise three pages
            // with indexes 0, 1 and 2 are shown under visible tabs.
            if (Constants.TRUE) {
                tabLayout.setVisibility(View.GONE);
                adapter.addFragment(SearchViewPagerFragment.newInstance(1, keyword),
                        MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel));
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                elevation5Frame.setVisibility(View.VISIBLE);
                elevation4Frame.setVisibility(View.VISIBLE);
                elevation3Frame.setVisibility(View.VISIBLE);
                elevation2Frame.setVisibility(View.VISIBLE);
                elevation1Frame.setVisibility(View.VISIBLE);
                if (adapter.getCount() > 0) {
                    //移除舊的頁面後重新加入
                    FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
                    // Every fragment the child manager holds is removed, not just pages from this
                    // adapter. Then both lists are cleared and the adapter is notified before the
                    // new pages are added.
                    List fragments = adapter.fragmentManager.getFragments();
                    Log.d("SearchFragment1", "" + fragments.size());
                    if (fragments != null && fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            transaction.remove((Fragment) fragments.get(i));
                        }
                    }
                    transaction.commit();
                    // The lists are cleared only after the remove transaction is committed, and
                    // notifyDataSetChanged makes the pager drop the old count before the three new
                    // pages are added.
                    adapter.fragments.clear();
                    adapter.titles.clear();
                    adapter.notifyDataSetChanged();
                    adapter.addFragment(SearchViewPagerFragment.newInstance(0, keyword),
                            MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.all));
                    adapter.addFragment(SearchViewPagerFragment.newInstance(1, keyword),
                            MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel));
                    adapter.addFragment(SearchViewPagerFragment.newInstance(2, keyword),
                            MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeBook));
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.addFragment(SearchViewPagerFragment.newInstance(0, keyword),
                            MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.all));
                    adapter.addFragment(SearchViewPagerFragment.newInstance(1, keyword),
                            MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel));
                    adapter.addFragment(SearchViewPagerFragment.newInstance(2, keyword),
                            MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeBook));
                }
            }
            // The adapter is set only after all pages have been added, so the pager reads the
            // final page count the first time.
            pager.setAdapter(adapter);
        }
    }

    /**
     * Switches the screen to the results view, resets the tab states when needed, then chains five
     * requests. Each request starts only inside the previous one's handler after a "200" status. A
     * null response or any other status stops the chain with a toast, and the pager is not
     * rebuilt. Each call starts a new chain, and nothing here cancels a chain that is already
     * running.
     */
    public final void performSearch(final String keyword) {
        Log.d("SearchFragment1", "搜尋字串:" + keyword);
        // The clear icon becomes visible on the first search, and nothing in this class hides it
        // again.
        cleanImage.setVisibility(View.VISIBLE);
        if (Constants.TRUE) {
            elevationLayout.setVisibility(View.VISIBLE);
        } else {
            elevationLayout.setVisibility(View.GONE);
        }
        // The view swap happens at once, before any request is sent, so secondView is shown with
        // its old content, or none, until the chain finishes.
        firstView.setVisibility(View.GONE);
        secondView.setVisibility(View.VISIBLE);

        // The event is tracked on every call, before any request is sent and whatever the outcome
        // of the chain.
        GaTracker.trackEvent(getContext(), "搜尋", "搜尋", keyword, "市集");

        /*
        從書籍資訊頁返回時，避免tabStates被重置
        * */
        if (appState.lastReaderType != PageTypes.PageType.BookInformation || ((appState.lastReaderType == PageTypes.PageType.BookInformation) && (appState.pageCounts == null))) {
            // The shared tab states are reset whenever the current page is not BookInformation, or
            // it is but no states exist yet. Returning from a book's page with saved states keeps
            // them. After this assignment appState.pageCounts is this fragment's own
            // tabStates map, so writes through either reference change the same map. Each of tabs
            // 0, 1 and 2 starts at 1.
            appState.pageCounts = tabStates;
            appState.pageCounts.put(0, 1);
            appState.pageCounts.put(1, 1);
            appState.pageCounts.put(2, 1);
        }

        // The Context is captured once here and passed to all five requests, so later steps do not
        // call getContext again.
        final Context context = getContext();
        // First request: keyword, amount_per_page 9999999, page 1 and platform 2. Its list is
        // split by contenttype below into the typed result fields.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                // The names in this array line up by position with the values in getParamValues;
                // changing one array without the other would pair a name with the wrong value.
                return new String[]{"searchstring", "amount_per_page", "page", "platform"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{keyword, "9999999", "1", "2"};
            }
        });

        // This handler owns the next step: the second request is built and started only inside it,
        // after a "200" status.
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(String result) {
                try {
                    // A null result goes to the connection toast at the end of this handler, and
                    // the chain stops there.
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status is compared with toString, so both the number 200 and the
                        // string "200" pass this check.
                        if (jsonObject.get("status").toString().equals("200")) {
                            try {
                                //處理分類
                                JSONArray array = jsonObject.getJSONArray("list");
                                // A single object with an empty list. On an empty response all
                                // four result fields are set to this same instance, so they share
                                // it.
                                JSONObject emptyJsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                if (array.length() == 0) {
                                    //處理全部沒有回來
                                    appState.allResults = emptyJsonObject;
                                    appState.typeOneResults = emptyJsonObject;
                                    appState.typeTwoResults = emptyJsonObject;
                                    appState.typeThreeResults = emptyJsonObject;

                                } else {
                                    //分類1~3
                                    JSONObject typeOneObject = new JSONObject();
                                    JSONObject typeTwoObject = new JSONObject();
                                    JSONObject typeThreeObject = new JSONObject();
                                    JSONObject tempJsonObject = new JSONObject();
                                    // Copies sixteen fields of each item into a new object and
                                    // files it by contenttype: "1", "2" and "3" go to the three
                                    // typed lists, and any other value is left out of all three,
                                    // although allResults keeps the full response. For example,
                                    // items with contenttype "1", "3" and "5" give one item in
                                    // typeOne, none in typeTwo and one in typeThree.
                                    Collection Collectiontypeone = new ArrayList();
                                    Collection Collectiontypetwo = new ArrayList();
                                    Collection Collectiontypethree = new ArrayList();
                                    for (int i = 0; i < array.length(); i++) {
                                        // A new object is needed for each item; reusing one would
                                        // fill the lists with the same object, holding only the
                                        // last item's values.
                                        tempJsonObject = new JSONObject();
                                        // getString throws if a key is missing and turns a
                                        // non-string value into text. A throw jumps to the catch
                                        // below and leaves all four result fields as they were,
                                        // and the chain still goes on to the next request.
                                        tempJsonObject.put("id", array.getJSONObject(i).getString("id"));
                                        tempJsonObject.put("title", array.getJSONObject(i).getString("title"));
                                        tempJsonObject.put("imgcover", array.getJSONObject(i).getString("imgcover"));
                                        tempJsonObject.put("author", array.getJSONObject(i).getString("author"));
                                        tempJsonObject.put("status_status", array.getJSONObject(i).getString("status_status"));
                                        tempJsonObject.put("publish_article", array.getJSONObject(i).getString("publish_article"));
                                        tempJsonObject.put("words", array.getJSONObject(i).getString("words"));
                                        tempJsonObject.put("view", array.getJSONObject(i).getString("view"));
                                        tempJsonObject.put("collection", array.getJSONObject(i).getString("collection"));
                                        tempJsonObject.put("share", array.getJSONObject(i).getString("share"));
                                        tempJsonObject.put("main_category", array.getJSONObject(i).getString("main_category"));
                                        tempJsonObject.put("sub_category", array.getJSONObject(i).getString("sub_category"));

                                        tempJsonObject.put("contenttype", array.getJSONObject(i).getString("contenttype"));
                                        tempJsonObject.put("contentrating", array.getJSONObject(i).getString("contentrating"));
                                        tempJsonObject.put("publishtime", array.getJSONObject(i).getString("publishtime"));
                                        tempJsonObject.put("summary", array.getJSONObject(i).getString("summary"));
                                        // Values are matched as strings, so a contenttype sent as
                                        // the number 1 still matches "1" after getString.
                                        switch (array.getJSONObject(i).getString("contenttype")) {
                                            case "1":
                                                Collectiontypeone.add(tempJsonObject);
                                                break;
                                            case "2":
                                                Collectiontypetwo.add(tempJsonObject);
                                                break;
                                            case "3":
                                                Collectiontypethree.add(tempJsonObject);
                                                break;
                                        }
                                    }

                                    // Each typed object holds only a "list" key, unlike
                                    // allResults, which is the whole response including its
                                    // status.
                                    typeOneObject.put("list", new JSONArray(Collectiontypeone));
                                    typeTwoObject.put("list", new JSONArray(Collectiontypetwo));
                                    typeThreeObject.put("list", new JSONArray(Collectiontypethree));

                                    // The four fields are assigned only after the whole loop
                                    // succeeds, so a failure partway through never leaves them
                                    // half updated.
                                    appState.allResults = jsonObject;
                                    appState.typeOneResults = typeOneObject;
                                    appState.typeTwoResults = typeTwoObject;
                                    appState.typeThreeResults = typeThreeObject;

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The screen view is tracked once the first response has status "200",
                            // whether or not its list parsed.
                            String screenName = "市集" + "/" + "搜尋結果";
                            GaTracker.trackScreenView(getContext(), screenName);
                            // gaScreenName keeps the name just tracked in appState.
                            appState.gaScreenName = screenName;

                            ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                @Override
                                public String[] getParamNames() {
                                    return new String[]{"searchstring", "amount_per_page", "page", "platform"};
                                }

                                @Override
                                public String[] getParamValues() {
                                    // Unlike the first request this asks for 10 per page; the
                                    // result goes to searchAllJson.
                                    return new String[]{keyword, "10", "1", "2"};
                                }
                            });

                            // Works the same way as the first handler: an empty list stores a
                            // fresh empty object in searchAllJson, and otherwise the whole
                            // response is stored. A list failure leaves searchAllJson unchanged
                            // but still starts the contenttype "1" request.
                            task.responseListener = new ApiRequestTask.ResponseListener() {
                                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onResponse(String result) {
                                    try {
                                        if (result != null) {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.get("status").toString().equals("200")) {
                                                try {
                                                    JSONArray array = jsonObject.getJSONArray("list");
                                                    if (array.length() == 0) {
                                                        JSONObject emptyJsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                        appState.searchAllJson = emptyJsonObject;
                                                    } else {
                                                        appState.searchAllJson = jsonObject;
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                    @Override
                                                    public String[] getParamNames() {
                                                        return new String[]{"contenttype", "searchstring", "amount_per_page", "page", "platform"};
                                                    }

                                                    @Override
                                                    public String[] getParamValues() {
                                                        // Same as the previous request plus contenttype "1";
                                                        // the result goes to searchTab1Json.
                                                        return new String[]{"1", keyword, "10", "1", "2"};
                                                    }
                                                });

                                                // Handler for the contenttype "1" request. On "200"
                                                // it fills searchTab1Json in the same empty-or-whole
                                                // way, then starts the contenttype "2" request.
                                                task.responseListener = new ApiRequestTask.ResponseListener() {
                                                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                                    @Override
                                                    public void onResponse(String result) {
                                                        try {
                                                            if (result != null) {
                                                                JSONObject jsonObject = new JSONObject(result);
                                                                if (jsonObject.get("status").toString().equals("200")) {
                                                                    try {
                                                                        JSONArray array = jsonObject.getJSONArray("list");
                                                                        if (array.length() == 0) {
                                                                            JSONObject emptyJsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                            appState.searchTab1Json = emptyJsonObject;
                                                                        } else {
                                                                            appState.searchTab1Json = jsonObject;
                                                                        }

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                                        @Override
                                                                        public String[] getParamNames() {
                                                                            return new String[]{"contenttype", "searchstring", "amount_per_page", "page", "platform"};
                                                                        }

                                                                        @Override
                                                                        public String[] getParamValues() {
                                                                            // contenttype "2"; the result goes to searchTab2Json.
                                                                            return new String[]{"2", keyword, "10", "1", "2"};
                                                                        }
                                                                    });

                                                                    // Handler for the contenttype "2" request. It fills
                                                                    // searchTab2Json, then starts the last request, the
                                                                    // one for contenttype "3".
                                                                    task.responseListener = new ApiRequestTask.ResponseListener() {
                                                                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                                                        @Override
                                                                        public void onResponse(String result) {
                                                                            try {
                                                                                if (result != null) {
                                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                                    if (jsonObject.get("status").toString().equals("200")) {
                                                                                        try {
                                                                                            JSONArray array = jsonObject.getJSONArray("list");
                                                                                            if (array.length() == 0) {
                                                                                                JSONObject emptyJsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                                                appState.searchTab2Json = emptyJsonObject;
                                                                                            } else {
                                                                                                appState.searchTab2Json = jsonObject;
                                                                                            }

                                                                                        } catch (JSONException e) {
                                                                                            e.printStackTrace();
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }

                                                                                        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                                                            @Override
                                                                                            public String[] getParamNames() {
                                                                                                return new String[]{"contenttype", "searchstring", "amount_per_page", "page", "platform"};
                                                                                            }

                                                                                            @Override
                                                                                            public String[] getParamValues() {
                                                                                                // Same parameters as the previous request with
                                                                                                // contenttype "3"; the value passed to setRequestType
                                                                                                // is "0" here and "1" on every other step. The result
                                                                                                // goes to searchTab3Json.
                                                                                                return new String[]{"3", keyword, "10", "1", "2"};
                                                                                            }
                                                                                        });

                                                                                        // Last handler. It fills searchTab3Json and only
                                                                                        // then builds the pager, so every result field
                                                                                        // written by this chain is set before the pages are
                                                                                        // created.
                                                                                        task.responseListener = new ApiRequestTask.ResponseListener() {
                                                                                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                                                                            @Override
                                                                                            public void onResponse(String result) {
                                                                                                try {
                                                                                                    if (result != null) {
                                                                                                        JSONObject jsonObject = new JSONObject(result);
                                                                                                        if (jsonObject.get("status").toString().equals("200")) {
                                                                                                            try {
                                                                                                                JSONArray array = jsonObject.getJSONArray("list");
                                                                                                                if (array.length() == 0) {
                                                                                                                    JSONObject emptyJsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                                                                    appState.searchTab3Json = emptyJsonObject;
                                                                                                                } else {
                                                                                                                    appState.searchTab3Json = jsonObject;
                                                                                                                }

                                                                                                            } catch (JSONException e) {
                                                                                                                e.printStackTrace();
                                                                                                            } catch (Exception e) {
                                                                                                                e.printStackTrace();
                                                                                                            }

                                                                                                            // The pager and tabs are looked up here rather than
                                                                                                            // in initViews. tabLayout must be assigned before
                                                                                                            // setupViewPager, which sets its visibility.
                                                                                                            viewPager = rootView.findViewById(R.id.Search_container);
                                                                                                            tabLayout = rootView.findViewById(R.id.Search_tabs);
                                                                                                            setupViewPager(viewPager, keyword);
                                                                                                            // setupWithViewPager takes the page titles from the
                                                                                                            // adapter, so it must follow setupViewPager. It also
                                                                                                            // runs when the single-page branch has hidden the
                                                                                                            // strip.
                                                                                                            tabLayout.setupWithViewPager(viewPager);
                                                                                                            // Selecting a tab moves the pager to the page with
                                                                                                            // the same index.
                                                                                                            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                                                                                                @Override
                                                                                                                public void onTabSelected(TabLayout.Tab tab) {
                                                                                                                    viewPager.setCurrentItem(tab.getPosition());
                                                                                                                }

                                                                                                                @Override
                                                                                                                public void onTabUnselected(TabLayout.Tab tab) {
                                                                                                                }

                                                                                                                @Override
                                                                                                                public void onTabReselected(TabLayout.Tab tab) {
                                                                                                                }
                                                                                                            });
                                                                                                            // Posted so adjustTabPadding runs after the tab strip
                                                                                                            // has been laid out with the new tabs.
                                                                                                            tabLayout.post(new Runnable() {
                                                                                                                @Override
                                                                                                                public void run() {
                                                                                                                    appState.adjustTabPadding(tabLayout);
                                                                                                                }
                                                                                                            });

                                                                                                        } else {
                                                                                                            // Any status other than "200" on the last step stops
                                                                                                            // the chain here. The fields written by earlier
                                                                                                            // steps keep their new values, but the pager keeps
                                                                                                            // its old adapter or none.
                                                                                                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                                                        }
                                                                                                    } else {
                                                                                                        // A null result on the last step shows the
                                                                                                        // connection toast. Every step handles null the same
                                                                                                        // way, so the chain stops at whichever step first
                                                                                                        // gets no response.
                                                                                                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                                                    }
                                                                                                } catch (JSONException e) {
                                                                                                    e.printStackTrace();
                                                                                                } catch (Exception e) {
                                                                                                    e.printStackTrace();
                                                                                                }
                                                                                            }
                                                                                        };

                                                                                        ApiRequestTask request = task.setRequestType("0");
                                                                                        // Every step sends appState.loginToken as its
                                                                                        // cookie, read when that step starts and not when
                                                                                        // performSearch was called.
                                                                                        request.cookie = appState.loginToken;
                                                                                        // executeOnExecutor with THREAD_POOL_EXECUTOR runs
                                                                                        // the request on the pool instead of queuing it
                                                                                        // behind other AsyncTasks on the default serial
                                                                                        // executor.
                                                                                        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductList");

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

                                                                    ApiRequestTask request = task.setRequestType("1");
                                                                    request.cookie = appState.loginToken;
                                                                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductList");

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

                                                ApiRequestTask request = task.setRequestType("1");
                                                request.cookie = appState.loginToken;
                                                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductList");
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

                            ApiRequestTask request = task.setRequestType("1");
                            request.cookie = appState.loginToken;
                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductList");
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

        ApiRequestTask request = task.setRequestType("1");
        request.cookie = appState.loginToken;
        // This is the first request of the chain. performSearch returns once it is queued, and the
        // results arrive through the nested handlers.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductList");

    }

    /**
     * Creates the message handler, the views and the listeners, picks the keyword source in
     * priority order (pending push, then the argument, otherwise the keyboard), and schedules the
     * end of loading. Any exception is logged and ends the method, so the loading-delay task is
     * not posted and loadingFlag stays false.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Created on the thread that runs onActivityCreated and stored in appState.handler. A
            // message whose what is 1001 hides the loading views, sets loadingFlag, and runs
            // initViews and setListeners again, which looks up the views anew and replaces the
            // listeners; other codes are ignored.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 1001:
                            appState.loadingView.setVisibility(View.GONE);
                            appState.progressView.setVisibility(View.GONE);
                            appState.loadingFlag = true;
                            initViews();
                            setListeners();
                            appState.hideLoadingViews();
                            break;
                        default:
                            break;
                    }
                }
            };
            appState.handler = handler;

            // The views and listeners must exist before any branch below, since each branch uses
            // searchText or rootView.
            initViews();
            setListeners();

            // pushPending is cleared before use, so a push keyword is searched only once.
            // pushBundle must be non-null whenever pushPending is true.
            if (appState.pushPending) {
                // The keyword comes from the bundle's "ext2" value; the other logged fields are
                // only written to the log.
                appState.pushPending = false;
                Bundle bundle = appState.pushBundle;

                Log.d("SearchFragment1", "20180913 message : " + bundle.getString("message"));
                Log.d("SearchFragment1", "20180913 pushId : " + bundle.getString("pushId"));
                Log.d("SearchFragment1", "20180913 ext1 : " + bundle.getString("ext1"));
                Log.d("SearchFragment1", "20180913 ext2 : " + bundle.getString("ext2"));
                Log.d("SearchFragment1", "20180913 showimage : " + bundle.getString("showimage"));

                final String ext2 = bundle.getString("ext2");
                searchText.setText(ext2);
                appState.searchKeyword = ext2;
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Handler mHandler = new Handler();
                // The search waits backDelay after the keyboard is hidden, the same way as the
                // other keyword paths, and uses the value read from ext2 at this point.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        performSearch(ext2);
                    }
                }, appState.backDelay);

            } else {

                //帶關鍵字搜尋
                if (!searchString.equals("")) {
                    // A keyword from the arguments fills the field and the shared keyword before
                    // the delayed search, in the same order as the push path.
                    searchText.setText(searchString);
                    appState.searchKeyword = searchString;
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            performSearch(searchString);
                        }
                    }, appState.backDelay);

                } else {
                    /*
                    進入搜尋將鍵盤置傲在編輯器上*/
                    // 强制显示键盘
                    searchText.requestFocus();
                    // Posted 300 ms later so that the focused field can receive the keyboard.
                    // toggleSoftInput shows the keyboard when it is hidden, but would hide it if
                    // it were already showing.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) MyGlobalValue.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, 300);
                }
            }

            // After loadingDelay the close button is enabled and its tap count is reset. This runs
            // on every path, including one with a search already started, and does not wait for
            // any result.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    appState.loadingFlag = true;
                    appState.clickCount = 0;
                    appState.hideLoadingViews();
                }
            }, appState.loadingDelay);
        } catch (Exception e) {
            // Setup failures end here quietly. Depending on where the exception was thrown, some
            // listeners or the delayed searches may be missing.
            Log.d("SearchFragment1", "onActivityCreated Exception");
            return;
        }

    }
}
