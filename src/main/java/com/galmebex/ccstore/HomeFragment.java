/*
 * Runs the store's home screen: it builds the top tab pager, restyles the shared bottom bar and
 * status bar, and fetches home data through many small request helpers. Shared state lives in the
 * MyGlobalValue application object, bound to globals in onCreateView, so every method and handler
 * that touches globals needs that call to have run. Each helper pairs a ParamsProvider, whose
 * names and values line up by index, with a ResponseListener, then runs an ApiRequestTask on the
 * thread-pool executor. Replies often start the next request, as in the chain of weekly hot,
 * popular and newest products that fills weeklyRecommendData. Push notification bundles are routed
 * to book, reader, category, author, search or web targets by handlePushNotification.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.model.BookCaseResponse;
import com.galmebex.ccstore.category.NovelCategoryList;
import com.galmebex.ccstore.customclass.BanViewPager;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the home page. Views and listeners are set up in onActivityCreated, after
 * onCreateView has inflated the layout and bound globals; apart from those two, the lifecycle
 * overrides only call super and log.
 */
public final class HomeFragment extends android.support.v4.app.Fragment {
    /**
     * Application-wide state, cast from getActivity().getApplication() in onCreateView. It is null
     * before that, so any loader or handler running earlier would throw NullPointerException.
     */
    MyGlobalValue globals;
    private View rootView;
    /**
     * Latest task built by scheduleSyncCheck; each call replaces the reference.
     */
    Runnable syncRunnable;
    /**
     * Latest task built by schedulePendingCheck; each call replaces the reference.
     */
    Runnable pendingRunnable;
    Boolean enabled = true;
    private RelativeLayout mainLayout;
    private RelativeLayout homeLayout;
    private android.widget.ImageView searchButton;
    private android.widget.FrameLayout statusBarView;
    private android.widget.RelativeLayout gtLayout;
    private android.widget.ImageView gtSearchButton;
    /**
     * Found in onActivityCreated and cast to BanViewPager, so the layout's container view must be
     * of that type.
     */
    ViewPager viewPager;
    TabLayout tabLayout;
    private RelativeLayout maskLayout;
    private android.widget.ProgressBar maskProgress;
    private android.widget.TextView logoText;
    private android.widget.ImageView logoImage;

    /**
     * Builds a fragment with no arguments bundle; every input comes from globals instead.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Requests the first page of ten products in one category and passes the reply, with category,
     * title, cover and contentType, to ChapterListResponseHandler. handlePushNotification calls it
     * with contentType "1" for novel subcategories and "2" for bookshelf matches.
     */
    void loadProductList(Context paramContext, final String category, final String title, final String cover, final String contentType) {
        ApiRequestTask localTaskMain = new ApiRequestTask
                (paramContext, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        // Keys and values are matched by index. getParamValues must return one value
                        // per key in the same order.
                        String[] paramsKeys = new String[]
                                {
                                        "contenttype",
                                        "type",
                                        "amount_per_page",
                                        "page",
                                        "category",
                                        "platform"
                                };
                        return paramsKeys;
                    }

                    @Override
                    public String[] getParamValues() {
                        // Example: category "A1" with contentType "2" sends contenttype=2, type=1,
                        // amount_per_page=10, page=1, category=A1, platform=2.
                        String[] paramsValues = new String[]
                                {
                                        contentType,
                                        "1",
                                        "10",
                                        "1",
                                        category,
                                        "2"
                                };
                        return paramsValues;
                    }
                });
        localTaskMain.responseListener = new ChapterListResponseHandler(this, paramContext, category, title, cover, contentType);
        // Request type "0" here; the weekly-hot and IndexDiv helpers use "1" or an empty string
        // instead.
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        // Running on the shared thread-pool executor lets this request overlap other requests
        // instead of waiting behind them on AsyncTask's default serial executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    final class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * Pages and titles are parallel lists; addPage appends to both, so index i in one always
         * matches index i in the other.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList();

        /**
         * setupPager passes getChildFragmentManager, so the tab pages are nested fragments owned
         * by this fragment.
         */
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Pages appear in the order added. setupPager adds all of them before calling setAdapter,
         * so the pager sees the full count from the start.
         */
        public void addPage(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        /**
         * Left empty, so FragmentPagerAdapter does not detach pages that leave the pager's
         * offscreen range, and those pages keep their views.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            // Count follows the list: three pages normally, one when AppFlavor.GT is true.
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // that position yet, so each stored instance is handed out as built.
            return this.fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // A position past the last added page throws IndexOutOfBoundsException.
            return this.titles.get(i);
        }
    }

    /**
     * 設置所有頁籤及內容
     */
    void setupPager(ViewPager viewPager) {
        // Returns early when the fragment is not attached, since getChildFragmentManager and
        // getActivity need an attached fragment.
        if(!isAdded()){return;}
        // A fresh three-slot array replaces any from an earlier pass. It has three slots even when
        // AppFlavor.GT adds only one page.
        globals.pageLayouts = new RelativeLayout[3];
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // With AppFlavor.GT true the tab strip is hidden and a single novel page with contenttype
        // 1 is shown; otherwise three tabs carry contenttype 10, 1 and 2 in that order.
        if (AppFlavor.GT) {
            tabLayout.setVisibility(View.GONE);
            // Titles come from MainActivity.createLocalizedContext, so the host activity must be a
            // MainActivity or this cast throws ClassCastException.
            adapter.addPage(HomeViewFragment.newInstance(1), ((MainActivity)getActivity()).createLocalizedContext().getResources().getString(R.string.ContenttypeNovel));
        }
        else {
            tabLayout.setVisibility(View.VISIBLE);
            adapter.addPage(HomeViewFragment.newInstance(10), ((MainActivity)getActivity()).createLocalizedContext().getResources().getString(R.string.ContenttypeHome));//首頁：contenttype = 10
            adapter.addPage(HomeViewFragment.newInstance(1), ((MainActivity)getActivity()).createLocalizedContext().getResources().getString(R.string.ContenttypeNovel));//小說：contenttype = 1
            adapter.addPage(HomeViewFragment.newInstance(2), ((MainActivity)getActivity()).createLocalizedContext().getResources().getString(R.string.ContenttypeBook));//書籍：contenttype = 2
        }
        viewPager.setAdapter(adapter);
        Log.d("HomeFragment", "首頁頁籤 position : " + globals.selectedTab);
        // Restores the tab stored in globals.selectedTab. ViewPager clamps out-of-range values:
        // -999, stored when the home data is reloaded, opens the first tab, and 5 with three pages
        // opens the last one.
        this.viewPager.setCurrentItem(globals.selectedTab);

    }

    /**
     * Maps a tab position to a screen name, stores it in globals.gaScreenName and sends it as a
     * screen view. Positions 0 to 3 have names; any other position stores and sends an empty name.
     */
    void trackPageView(int position) {
        Log.d("HomeFragment", "GA PageView: " + position);
        String screenName = "";
        switch (position) {
            case 0:
                screenName = "市集/首頁";
                break;
            case 1:
                screenName = "市集/讀小說/主頁";
                break;
            case 2:
                screenName = "市集/出版創作/主頁";
                break;
            case 3:
                screenName = "市集/有聲書/主頁";
                break;
            default:
                break;
        }
        globals.gaScreenName = screenName;
        GaTracker.trackScreenView(getContext(), screenName);
    }

    /**
     * Fetches the score for a book id with type "2". ScoreResponseHandler stores the reply and
     * continues with the writer's account data or with the forum comments.
     */
    void loadScore(Context context, String id) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ScoreParams(this, id));
        localTaskMain.responseListener = new ScoreResponseHandler(this, id, context);
        localTaskMain.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Score");
    }

    /**
     * Uses the same product-list endpoint as loadProductList, with CategoryProductParams building
     * the query; position is only passed on to the handler.
     */
    void loadCategoryProducts(Context context, String category, int position, String title, String cover, String contentType) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new CategoryProductParams(this, contentType, category));
        localTaskMain.responseListener = new CategoryProductResponseHandler(this, context, category, position, title, cover, contentType);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    /**
     * IndexDiv loaders for block, row, list, group, panel, section, extra and flavor differ only
     * in their params and handler classes and in request type: empty here and in most of them, "0"
     * for extra, and "0" or empty by flavor.
     */
    void loadIndexDivBlock(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new BlockDivParams(this, id, type));
        localTaskMain.responseListener = new BlockDivResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = new BlockParamsProvider(this);
        request.noDataListener = new BlockNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    /**
     * Fetches forum comments for ForumResponseHandler. Arguments reach ForumParams by position, so
     * this method's id becomes the request's type, its type becomes the id, and its page becomes
     * amount_per_page.
     */
    void loadForum(Context context, String id, String type, String page) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ForumParams(this, id, type, page));
        localTaskMain.responseListener = new ForumResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Forum");
    }

    /**
     * Loads more products of one category; MoreProductResponseHandler receives contentType,
     * category, title and cover, but no context.
     */
    void loadMoreProducts(Context context, String category, String title, String cover, String contentType) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MoreProductParams(this, contentType, category));
        localTaskMain.responseListener = new MoreProductResponseHandler(this, contentType, category, title, cover);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    /**
     * Runs WorkerRunnable on a new plain thread rather than the main thread, so any view change
     * inside it has to be posted back to the main thread.
     */
    void startWorkerThread(String id, String name, String type) {
        new Thread(new WorkerRunnable(this, type, name, id)).start();
    }

    /**
     * Static page tag, used when switching pages through FragmentSwitcher and stored in
     * MyGlobalValue.readerType.
     */
    public static PageType getPageType() {
        return PageType.HomeFragment;
    }

    //星期熱門data
    final class WeeklyHotResponseHandler implements ApiRequestTask.ResponseListener
    {
        /**
         * Context passed on to loadHomeProductList. The HomeFragment constructor argument is not
         * kept, because globals and getActivity resolve on the enclosing instance of this inner
         * class.
         */
        private final Context context;

        public WeeklyHotResponseHandler(HomeFragment paramHomeFragment, Context paramContext)
        {
            this.context = paramContext;
        }

        @Override
        public final void onResponse(String content)
        {
            try {
                JSONObject contentJson;
                // A null response is treated as a connection failure, and any status other than
                // "200" as a server error. Neither path updates weeklyRecommendData.
                if (content != null) {
                    // Malformed JSON or a missing status throws JSONException here; the outer
                    // catch only logs it, so no toast is shown and the chain stops.
                    contentJson = new JSONObject(content);
                    String status = contentJson.getString("status");
                    if (status.equals("200")) {
                        try {
                            if (0 == contentJson.getJSONArray("list").length()) {
                                // An empty "list" is replaced with an object whose list is also
                                // empty. The check below then skips the loop, and weeklyRecommendData
                                // ends up as a response with an empty list. loadHomeProductList
                                // still runs in that case.
                                contentJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            }
                            // Result skeleton whose list stays empty when the reply had no items.
                            JSONObject myJSONObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            // Section template for the weekly hot block: div_id 6, ui type MC,
                            // weight 3. Its div_item array is filled by the loop below.
                            JSONObject myJSONObject1 = new JSONObject("{\"div_id\":\"6\",\"div_type\":\"M\",\"div_ui_type\":\"MC\",\"div_title\":\"本周最熱\",\"div_sub_title\":\"\",\"div_weight\":\"3\",\"div_item\":[]}");
                            JSONArray div_item = new JSONArray();
                            JSONObject portalNoListItem;
                            if (0 < contentJson.getJSONArray("list").length()) {
                                for (int i = 0; i < contentJson.getJSONArray("list").length(); i++) {
                                    portalNoListItem = new JSONObject();
                                    // Only id, title, imgcover, author and summary are copied. If
                                    // any item lacks one of them, get() throws JSONException. The
                                    // catch below then leaves weeklyRecommendData unchanged and skips
                                    // loadHomeProductList.
                                    portalNoListItem.put("id", contentJson.getJSONArray("list").getJSONObject(i).get("id"));
                                    portalNoListItem.put("title", contentJson.getJSONArray("list").getJSONObject(i).get("title"));
                                    portalNoListItem.put("imgcover", contentJson.getJSONArray("list").getJSONObject(i).get("imgcover"));
                                    portalNoListItem.put("author", contentJson.getJSONArray("list").getJSONObject(i).get("author"));
                                    portalNoListItem.put("summary", contentJson.getJSONArray("list").getJSONObject(i).get("summary"));
                                    div_item.put(portalNoListItem);
                                }
                                // Example: a reply with three items gives list = [{div_id 6,
                                // div_item of 3}]. ProductListResponseHandler and
                                // StoreProductResponseHandler later append their own sections to
                                // this same list.
                                myJSONObject1.put("div_item", div_item);

                                JSONArray list = new JSONArray();
                                list.put(myJSONObject1);
                                myJSONObject.put("list", list);

                            }
                            // Replaces any earlier weeklyRecommendData, so each run of the chain
                            // starts again from this one section, or from an empty list.
                            globals.weeklyRecommendData = myJSONObject;

                            // Next link of the chain: popular products, whose handler appends to
                            // the object just stored, so this assignment must come first.
                            loadHomeProductList(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The chain stops here; no later request is made.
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
    }
    //星期熱門
    void loadWeeklyHot(Context paramContext){
        // Starts the home chain when AppFlavor.GT is true: up to 100 items of contenttype 1 and
        // type 6, page 1, empty category, sent with request type "1".
        ApiRequestTask localTaskMain = new ApiRequestTask
                (paramContext, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        String[] paramsKeys = new String[]
                                {
                                        "contenttype",
                                        "type",
                                        "amount_per_page",
                                        "page",
                                        "category",
                                        "platform"
                                };
                        return paramsKeys;
                    }

                    @Override
                    public String[] getParamValues() {

                        // Values line up by index with the names above; for example val_type "6"
                        // goes out as type and val_amount_per_page "100" as amount_per_page.
                        String val_contentType = "1", val_type = "6", val_amount_per_page = "100", val_page = "1", val_category = "", val_platform = "2";


                        String[] paramsValues = new String[]
                                {
                                        val_contentType,
                                        val_type,
                                        val_amount_per_page,
                                        val_page,
                                        val_category,
                                        val_platform
                                };
                        return paramsValues;
                    }
                });
        localTaskMain.responseListener = new WeeklyHotResponseHandler(this, paramContext);
        ApiRequestTask request = localTaskMain.setRequestType("1");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    void schedulePendingCheck() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the runnable then runs 100 ms later on that
        // thread.
        Handler handler = new Handler();
        pendingRunnable = new PendingCheckRunnable(this, handler);
        handler.postDelayed(pendingRunnable, 100L);
    }

    void scheduleSyncCheck() {
        // Polls the terms and points states from the main thread's Looper, starting 100 ms later.
        Handler handler = new Handler();
        syncRunnable = new SyncCheckRunnable(this, handler);
        handler.postDelayed(syncRunnable, 100L);
    }

    /**
     * Second link of the chain. Its handler appends the popular section to weeklyRecommendData, so
     * WeeklyHotResponseHandler must have stored that object first.
     */
    void loadHomeProductList(Context context) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ProductParams(this));
        localTaskMain.responseListener = new ProductListResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    /**
     * Fetches account data for one account; ScoreResponseHandler calls it with the book's
     * writer_account.
     */
    void loadAccountData(Context context, String account) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AccountParams(this, account));
        localTaskMain.responseListener = new AccountResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /**
     * Row variant of the IndexDiv loaders, with request type empty.
     */
    void loadIndexDivRow(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new RowDivParams(this, id, type));
        localTaskMain.responseListener = new RowDivResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = new RowParamsProvider(this);
        request.noDataListener = new RowNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    /**
     * Third link of the chain; its handler adds the newest-products section and then starts the
     * list IndexDiv request.
     */
    void loadStoreProductList(Context context) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new StoreProductParams(this));
        localTaskMain.responseListener = new StoreProductResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    /**
     * Fetches the content of one chapter by id with request type "0".
     */
    void loadChapterContent(Context context, String id) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterContentParams(this, id));
        localTaskMain.responseListener = new ChapterContentResponseHandler(this);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapterContent");
    }

    /**
     * Last link of the chain, called with id "1" and type "A" by StoreProductResponseHandler.
     */
    void loadIndexDivList(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ListDivParams(this, id, type));
        localTaskMain.responseListener = new ListDivResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = new ListParamsProvider(this);
        request.noDataListener = new ListNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    /**
     * Fetches the type B purchase record for the current account; the handler stores the list and
     * then calls checkPointRecord on the same endpoint.
     */
    void loadPointRecord(Context context) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new PointRecordParams(this));
        localTaskMain.responseListener = new PointRecordResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/PointRecord");
    }

    /**
     * Called by FollowResponseHandler after followData is stored; the account, there an author id,
     * goes both to the params and to the handler.
     */
    void loadAccountInfo(Context context, String account) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AccountInfoParams(this, account));
        localTaskMain.responseListener = new AccountInfoResponseHandler(this, account);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /**
     * Request type depends on flavor: "0" when AppFlavor.GT is true, empty otherwise.
     */
    void loadIndexDivForFlavor(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new FlavorDivParams(this, id, type));
        localTaskMain.responseListener = new FlavorDivResponseHandler(this, context);
        localTaskMain.timeoutCallback = new FlavorParamsProvider(this);
        localTaskMain.noDataListener = new FlavorNoDataListener(this);
        localTaskMain.timeoutCallback = globals.timeoutCallback;
        localTaskMain.setRequestType(AppFlavor.GT ? "0" : "")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    /**
     * Shows the logged-out notice only while globals.logoutPending is set, clearing isLoggedIn
     * first. logoutPending is cleared in both cases, so one pending logout shows the notice once.
     */
    void showLogoutDialog() {
        if (globals.logoutPending) {
            globals.isLoggedIn = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("您已登出");
            builder.setPositiveButton("確定", new LogoutConfirmListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
            // AlertDialog builds its buttons when shown, so getButton returns a button only after
            // dialog.show(); the colour change must stay after that call.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
        }
        globals.logoutPending = false;
        // Posted to the tab strip's message queue, so TabRefreshRunnable runs after the current
        // work on the main thread, whether or not the dialog appeared.
        tabLayout.post(new TabRefreshRunnable(this));
    }

    /**
     * Second request to the point-record endpoint, sent by PointRecordResponseHandler after
     * purchaseList is stored; PointCheckResponseHandler receives no context.
     */
    void checkPointRecord(Context context) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new PointCheckParams(this));
        localTaskMain.responseListener = new PointCheckResponseHandler(this);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/PointRecord");
    }

    /**
     * Same endpoint as loadAccountInfo, with AccountRefreshParams and
     * AccountRefreshResponseHandler for the given account.
     */
    void refreshAccountData(Context context, String account) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AccountRefreshParams(this, account));
        localTaskMain.responseListener = new AccountRefreshResponseHandler(this, account);
        localTaskMain.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /**
     * Group variant of the IndexDiv loaders, with request type empty.
     */
    void loadIndexDivGroup(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new GroupDivParams(this, id, type));
        localTaskMain.responseListener = new GroupDivResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = new GroupParamsProvider(this);
        request.noDataListener = new GroupNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    // 依推播內容前往對應頁面
    void handlePushNotification() {
        // Everything sits in one try. A null pushBundle, or a null ext1 (a switch on a null String
        // throws NullPointerException), ends in the catch with pushPending still true, because
        // each case clears it only once entered.
        try {
            if (globals.pushPending) {
                Bundle bundle = globals.pushBundle;
                Log.d("HomeFragment", "20180913 message : " + bundle.getString("message"));
                Log.d("HomeFragment", "20180913 pushId : " + bundle.getString("pushId"));
                Log.d("HomeFragment", "20180913 ext1 : " + bundle.getString("ext1"));
                Log.d("HomeFragment", "20180913 ext2 : " + bundle.getString("ext2"));
                Log.d("HomeFragment", "20180913 showimage : " + bundle.getString("showimage"));
                // ext1 selects the target. pushId carries a book or category value, and ext2
                // carries an author id, a search keyword or a URL.
                String pushType = bundle.getString("ext1");
                switch (pushType) {
                    case "works": {
                        Log.d("HomeFragment", "Push 前往 作品頁 : " + pushType + " / 作品 ID : " + bundle.getString("pushId"));
                        globals.pushPending = false;
                        // Each book target resets listPosition and listOffset to 0 before the book
                        // is opened.
                        globals.listPosition = 0;
                        globals.listOffset = 0;
                        globals.bookId = bundle.getString("pushId");
                        globals.maskView.setVisibility(View.VISIBLE);
                        globals.loadingView.setVisibility(View.VISIBLE);
                        // loadBookDetail reads globals.bookId when its request is built, so the
                        // assignment above must come first.
                        loadBookDetail(getContext());
                        return;
                    }
                    case "read": {
                        Log.d("HomeFragment", "Push 前往 閱讀頁 : " + pushType + " / 作品 ID : " + bundle.getString("pushId"));
                        globals.pushPending = false;
                        globals.listPosition = 0;
                        globals.listOffset = 0;
                        globals.bookId = bundle.getString("pushId");
                        globals.maskView.setVisibility(View.VISIBLE);
                        globals.loadingView.setVisibility(View.VISIBLE);
                        Log.d("HomeFragment", "20180815 前往閱讀頁");
                        // When checkLogin returns false, no product detail request is sent from
                        // this case.
                        if (globals.checkLogin(getActivity())) {
                            Context context = getContext();
                            ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ProductDetailParams(this));
                            localTaskMain.responseListener = new ProductDetailResponseHandler(this, context);
                            ApiRequestTask request = localTaskMain.setRequestType("0");
                            request.timeoutCallback = globals.timeoutCallback;
                            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProduct");
                        }
                        return;
                    }
                    case "cata": {
                        Log.d("HomeFragment", "Push 前往 分類頁 : " + pushType + " / 分類 ID : " + bundle.getString("pushId"));
                        globals.pushPending = false;
                        Boolean found = false;
                        // First search: novel categories, matched by subcategory id. Example:
                        // pushId "12" equal to subcategory 12 under a category named Fantasy calls
                        // loadProductList with 12, the subcategory name, Fantasy and contentType
                        // "1".
                        ArrayList<NovelCategoryList.Category> novelCategories = globals.novelCategories.categories;
                        for (int i = 0; i < novelCategories.size(); i++) {
                            NovelCategoryList.Category category = novelCategories.get(i);
                            ArrayList<NovelCategoryList.Category.SubCategory> subCategories = category.subCategories;
                            for (int j = 0; j < subCategories.size(); j++) {
                                NovelCategoryList.Category.SubCategory subCategory = subCategories.get(j);
                                if (subCategory.id.equals(bundle.getString("pushId"))) {
                                    globals.maskView.setVisibility(View.VISIBLE);
                                    globals.loadingView.setVisibility(View.VISIBLE);
                                    found = true;
                                    loadProductList(getContext(), subCategory.id, subCategory.name, category.name, "1");
                                    // break leaves only the inner loop; the found check below then
                                    // ends the outer loop.
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        if (!found) {
                            // Second search: bookshelves, matched by name rather than id. A shelf
                            // whose name equals pushId wins before its own items are checked;
                            // otherwise the first matching item in that shelf is used. Both load
                            // with contentType "2".
                            ArrayList<BookCaseResponse.BookShelfData> bookCategories = globals.bookCaseResponse.bookCases;
                            for (int i = 0; i < bookCategories.size(); i++) {
                                BookCaseResponse.BookShelfData category = bookCategories.get(i);
                                if (category.name.equals(bundle.getString("pushId"))) {
                                    globals.maskView.setVisibility(View.VISIBLE);
                                    globals.loadingView.setVisibility(View.VISIBLE);
                                    found = true;
                                    // Shelf match: the shelf name is the category and its cover is
                                    // passed as both title and cover.
                                    loadProductList(getContext(), category.name, category.cover, category.cover, "2");
                                    return;
                                }
                                ArrayList<BookCaseResponse.BookShelfData.BookItem> subCategories = category.items;
                                for (int j = 0; j < subCategories.size(); j++) {
                                    BookCaseResponse.BookShelfData.BookItem subCategory = subCategories.get(j);
                                    if (subCategory.name.equals(bundle.getString("pushId"))) {
                                        globals.maskView.setVisibility(View.VISIBLE);
                                        globals.loadingView.setVisibility(View.VISIBLE);
                                        found = true;
                                        // Item match: the item name is the category, its url is
                                        // passed as title, and the shelf cover as cover.
                                        loadProductList(getContext(), subCategory.name, subCategory.url, category.cover, "2");
                                        break;
                                    }
                                }
                                if (found) {
                                    return;
                                }
                            }
                            // No match in either list returns quietly; pushPending is already
                            // false, so this push is not handled again.
                            return;
                        }
                        return;
                    }
                    case "author": {
                        Log.d("HomeFragment", "Push 前往 作者頁 : " + pushType + " / 作者 ID : " + bundle.getString("ext2"));
                        globals.pushPending = false;
                        globals.maskView.setVisibility(View.VISIBLE);
                        globals.loadingView.setVisibility(View.VISIBLE);
                        Context context = getContext();
                        // The author id comes from ext2, not pushId, and goes to FollowParams
                        // together with "10".
                        String authorId = bundle.getString("ext2");
                        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new FollowParams(this, authorId, "10"));
                        localTaskMain.responseListener = new FollowResponseHandler(this, authorId);
                        localTaskMain.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/FollowControl");
                        return;
                    }
                    case "search": {
                        Log.d("HomeFragment", "Push 前往 搜尋頁 : " + pushType + " / 關鍵字 : " + bundle.getString("ext2"));
                        // The only case that sets pushPending to true instead of clearing it
                        // before switching to the search page.
                        globals.pushPending = true;
                        globals.maskView.setVisibility(View.VISIBLE);
                        globals.loadingView.setVisibility(View.VISIBLE);
                        FragmentSwitcher.switchPage(getActivity(), PageType.HomeFragment, SearchFragment.newInstance(), PageType.SearchFragment1);
                        return;
                    }
                    case "url": {
                        Log.d("HomeFragment", "Push 前往 網址 : " + pushType + " / 網址 : " + bundle.getString("ext2"));
                        globals.pushPending = false;
                        if (bundle.getString("ext2").length() > 4 && bundle.getString("ext2").substring(0, 4).equals("http")) {
                            globals.maskView.setVisibility(View.VISIBLE);
                            globals.loadingView.setVisibility(View.VISIBLE);
                            globals.showWebPage(bundle.getString("ext2"));
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Reached for unknown ext1 values and for rejected URLs; both paths clear
                // pushPending.
                Log.d("HomeFragment", "Push 前往 異常 : " + pushType);
                globals.pushPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadChapterList(Context context) {
        // A null or empty account becomes "", so the account value sent is never null; bookId is
        // read later, when ChapterParams builds its values.
        String account = globals.account != null && !globals.account.equals("") ? globals.account : "";
        ApiRequestTask localTaskChapterList = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterParams(this, account));
        localTaskChapterList.responseListener = new ChapterResponseHandler(this, context);
        ApiRequestTask requestChapter = localTaskChapterList.setRequestType("0");
        requestChapter.timeoutCallback = globals.timeoutCallback;
        requestChapter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapter");
    }

    void loadIndexDivPanel(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new PanelDivParams(this, id, type));
        localTaskMain.responseListener = new PanelDivResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = new PanelParamsProvider(this);
        request.noDataListener = new PanelNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    void loadMemberData(Context context) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MemberDataParams(this));
        localTaskMain.responseListener = new MemberDataResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    void loadIndexDivSection(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new SectionDivParams(this, id, type));
        localTaskMain.responseListener = new SectionDivResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = new SectionParamsProvider(this);
        request.noDataListener = new SectionNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    void showUnclaimedPointsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage("您有點數尚未領取，是否前往消費紀錄領取點數？");
        builder.setPositiveButton("立即前往", new GoToPointRecordListener(this));
        builder.setNegativeButton("取消", new CancelPointDialogListener(this));
        builder.setOnDismissListener(new PointDialogDismissListener(this));
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.orange));
    }

    void loadMyShelf(Context context) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MyShelfParams(this));
        localTaskMain.responseListener = new MyShelfResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/MyShelf");
    }

    void loadIndexDivExtra(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ExtraDivParams(this, id, type));
        localTaskMain.responseListener = new ExtraDivResponseHandler(this);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = new ExtraParamsProvider(this);
        request.noDataListener = new ExtraNoDataListener(this);
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");
    }

    void loadChapterListForBook(Context context) {
        String account;
        // account becomes "" when globals.account is null and otherwise passes through unchanged;
        // it is handed to ChapterQueryParams, and the reply goes to BookChapterResponseHandler.
        if (globals.account == null) {
            String[] keys = {"id", "order_by", "account"};
            String[] values = {globals.bookId, "chapter", ""};
            account = "";
        } else {
            String[] keys = {"id", "order_by", "account"};
            String[] values = {globals.bookId, "chapter", globals.account};
            account = globals.account;
        }
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterQueryParams(this, account));
        localTaskMain.responseListener = new BookChapterResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * Fetches messages for id and type; MessageResponseHandler gets the type but no context.
     */
    void loadMessages(Context context, String id, String type) {
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageParams(this, id, type));
        localTaskMain.responseListener = new MessageResponseHandler(this, type);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Message");
    }

    final class BookIdResponseHandler implements ApiRequestTask.ResponseListener
    {
        /**
         * Context passed on to loadChapterList. The HomeFragment argument is not kept; globals and
         * getActivity come from the enclosing instance.
         */
        private final Context context;

        public BookIdResponseHandler(HomeFragment paramHomeFragment, Context paramContext)
        {
            context = paramContext;
        }

        @Override
        public final void onResponse(String content)
        {

            JSONObject locJSONObject;
            JSONObject localJSONObject;
            String cType;
            try {
                if (content != null) {
                    // A parse failure is caught below without hiding the empty or loading views.
                    locJSONObject = new JSONObject(content);
                    if (locJSONObject.get("status").toString().equals("200")) {
                        localJSONObject = locJSONObject;
                        Log.d("HomeFragment", "content : " + content);

                        // Stored before contenttype is read, so a reply lacking contenttype still
                        // updates bookDetailJson, while the JSONException skips loadChapterList.
                        globals.bookDetailJson = localJSONObject;
                        cType = localJSONObject.get("contenttype").toString();

                        int typeIndex;
                        switch (cType) {
                            case "1":
                                typeIndex = 0;
                                break;
                            case "2":
                                typeIndex = 1;
                                break;
                            case "3":
                                typeIndex = 2;
                                break;
                            default:
                                typeIndex = -1;
                                break;
                        }

                        HomeFragment fragment;
                        switch (typeIndex) {
                            case 0: {
                                fragment = HomeFragment.this;
                                MyGlobalValue value = fragment.globals;
                                break;
                            }
                            case 1: {
                                fragment = HomeFragment.this;
                                MyGlobalValue value = fragment.globals;
                                break;
                            }
                            case 2: {
                                fragment = HomeFragment.this;
                                MyGlobalValue value = fragment.globals;
                                break;
                            }
                            default:
                                break;
                        }

                        // Next step for a found book: the chapter list for globals.bookId.
                        loadChapterList(context);

                    } else {
                        // A status other than 200 shows the not-found toast and hides the empty
                        // and loading views.
                        Toast.makeText(getActivity(), "找不到這本書", Toast.LENGTH_SHORT).show();
                        globals.emptyView.setVisibility(View.GONE);
                        globals.hideLoadingViews();
                    }
                } else {
                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    globals.emptyView.setVisibility(View.GONE);
                    globals.hideLoadingViews();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 呼叫書籍資訊 API
    void loadBookDetail(Context context) {
        // Sends one parameter, id, read from globals.bookId when the values are requested, so
        // callers set bookId before calling, as handlePushNotification does. The reply goes to
        // BookIdResponseHandler.
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{
                        "id",
                };
            }

            @Override
            public String[] getParamValues() {

                return new String[]{
                        globals.bookId
                };
            }
        });
        localTaskMain.responseListener = new BookIdResponseHandler(this, context);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProduct");
    }

    /**
     * Wires up the home page once the activity exists. The whole body sits in one try, so any
     * exception logs one line and skips every step after it, including the listeners and
     * scheduleSyncCheck at the end.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Publishes this fragment's root view and makes the shared content root visible before
            // the other setup.
            globals.fragmentRootView = rootView;
            globals.contentRoot.setVisibility(View.VISIBLE);

            Log.d("Color", "查顏色號碼：2131099719");
            // Created during onActivityCreated, which runs on the main thread, so this Handler
            // processes messages on the main Looper; it is stored in globals.handler for code that
            // holds globals.
            globals.handler = new Handler() {
                @Override
                public void handleMessage(Message message) {

                    // Message 1001 hides the network overlay and replaces the current reader page
                    // with a fresh HomeFragment.
                    if(message.what == 1001){
                        globals.loadingView.setVisibility(View.GONE);
                        globals.loadingFlag = true;
                        FragmentSwitcher.switchPage(getActivity(), globals.getReaderType(), com.galmebex.ccstore.HomeFragment.newInstance(), getPageType());
                    }
                }
            };


            // A static field, so every reader of MyGlobalValue.readerType sees this page as
            // current.
            MyGlobalValue.readerType = PageType.HomeFragment;
            mainLayout = ((RelativeLayout) rootView.findViewById(R.id.a_layout));


            //region »»» 共用設定
            globals.mainLayoutRef = this.mainLayout;

            // homeReady is set false while the page is rebuilt. The bottom bar then shows the
            // store icon as active, with orange text for home and black for the other four
            // entries.
            globals.homeReady = false;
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

            // region »» 矩形TopBar狀態列全透明

            int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the system has no status_bar_height;
            // getDimensionPixelSize(0) then throws, and the catch skips the rest of setup.
            int sBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
            statusBarView = (FrameLayout) rootView.findViewById(R.id.fragment_home_statusbar);
            final RelativeLayout.LayoutParams statusBarLayoutSize = new RelativeLayout.LayoutParams
                    (android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, sBarHeight);
            // The placeholder is sized to the status bar height, so content below it is not drawn
            // under the transparent bar.
            statusBarView.setLayoutParams(statusBarLayoutSize);
            globals.statusBarHolder = statusBarView;

            // On Lollipop and later the window lays out behind the status bar and paints it
            // transparent; older versions keep their default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                Window window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // endregion
            //endregion

            //region »»» 頁面跳轉

            int size = globals.fragmentManager.getBackStackEntryCount();
            // The count is read once before the loop. popBackStack only queues the pop, so
            // getBackStackEntryAt(i) still sees the original entries, and popping entry 0
            // inclusively already removes every entry above it, leaving an empty back stack once
            // the queue runs.
            for (int i = 0; i < size; ++i) {
                int id = globals.fragmentManager.getBackStackEntryAt(i).getId();
                globals.fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            maskLayout = (RelativeLayout) rootView.findViewById(R.id.HomeFragment_Mask);
            globals.maskView = this.maskLayout;
            // Exposed as globals.maskView, which handlePushNotification makes visible;
            // MaskClickListener receives taps on it.
            maskLayout.setOnClickListener(new MaskClickListener(this));

            maskProgress = (android.widget.ProgressBar) rootView.findViewById(R.id.HomeFragment_Mask_progressbar);
            globals.maskProgressBar = maskProgress;


            //endregion

            //region »»» 畫面元件取得及設定

            logoText = (android.widget.TextView) rootView.findViewById(R.id.logoTextView);
            logoImage = (android.widget.ImageView) rootView.findViewById(R.id.logoImageView);

            // With AppFlavor.GT true the separate header layout and its search button are shown;
            // otherwise mainLayout is shown. searchButton below is bound in both cases.
            if (AppFlavor.GT) {
                gtLayout = (RelativeLayout) rootView.findViewById(R.id.GT_a_layout);
                gtLayout.setVisibility(View.VISIBLE);
                gtSearchButton = (android.widget.ImageView) rootView.findViewById(R.id.GT_search_btn);
                // expandTouchArea is applied before the click listener is attached.
                MyGlobalValue.expandTouchArea(this.gtSearchButton);
                gtSearchButton.setOnClickListener(new GtSearchClickListener(this));
            } else {
                mainLayout.setVisibility(View.VISIBLE);
            }
            searchButton = (android.widget.ImageView) rootView.findViewById(R.id.search_btn);
            MyGlobalValue.expandTouchArea(this.searchButton);
            // The cast requires the container to be a BanViewPager.
            viewPager = (BanViewPager) rootView.findViewById(R.id.container);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

            homeLayout = ((RelativeLayout) rootView.findViewById(R.id.LinearLayout_home));
            globals.homeLayoutRef = this.homeLayout;

            // The in-app web page of banners and links is hidden on every entry to this page.
            globals.webContainer.setVisibility(View.GONE);
            //endregion

            //region »»» 特定情況停留原位
            if (
                    globals.lastReaderType == PageTypes.PageType.BookInformation ||
                            globals.lastReaderType == PageTypes.PageType.HomeStoreTab ||
                            globals.lastReaderType == PageTypes.PageType.HomeStoreNoTab ||
                            globals.lastReaderType == PageTypes.PageType.NovelCategoryMain ||
                            globals.lastReaderType == PageTypes.PageType.BookCategoryMain ||
                            globals.lastReaderType == PageTypes.PageType.HomeSeeMore ||
                            globals.lastReaderType == PageTypes.PageType.SearchFragment1) {
                // Returning from a book, store tab, category, see-more or search page rebuilds the
                // tabs at the stored selectedTab without any request and marks loading as done.
                this.setupPager(viewPager);
                // Called after setupPager, so the tab strip takes its tabs and titles from the
                // adapter just set.
                tabLayout.setupWithViewPager(viewPager);
                globals.loadingFlag = true;
            } else {
                //1.如果都沒有進入頁籤設定，將標記重置成首頁
                globals.selectedTab = -999;

                if (AppFlavor.GT) {
                    // With AppFlavor.GT true the weekly-hot chain starts; setupPager is not called
                    // on this path.
                    loadWeeklyHot(getContext());
                } else {
                    // Other flavors ask the IndexDiv endpoint with ContentTypeParams built from
                    // "0" and "M" and request type "1"; IndexDivResponseHandler takes over from
                    // there.
                    Context applicationContext = getContext();
                    ApiRequestTask localTaskMain = new ApiRequestTask
                            (applicationContext, MyGlobalValue.getActivity(), new ContentTypeParams(HomeFragment.this, "0", "M"));

                    localTaskMain.responseListener = new IndexDivResponseHandler(HomeFragment.this, applicationContext);

                    ApiRequestTask request = localTaskMain.setRequestType("1");
                    request.timeoutCallback = new HomeParamsProvider(HomeFragment.this);
                    request.noDataListener = new HomeNoDataListener(HomeFragment.this);
                    request.timeoutCallback = globals.timeoutCallback;


                    request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/IndexDiv");


                }
            }

            // Listeners are attached after the pager branch, so the setCurrentItem call in
            // setupPager above does not reach TabSelectedListener on this pass.
            searchButton.setOnClickListener(new SearchClickListener(this));
            tabLayout.setOnTabSelectedListener(new TabSelectedListener(this));
            // Polling starts last, after the views and globals references above are in place.
            scheduleSyncCheck();
            //endregion


        }catch(Exception E){
            // Only this message is logged; the exception itself is not printed.
            Log.d("HomeFragment","onActivityCreated Exception");
        }

    }
    @Override
    public void onAttach(Activity act) {
        Log.i("HomeFragment", "onAttach()............");
        // The Activity overload of onAttach; it only logs and calls super.
        super.onAttach(act);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // globals is bound here, before onActivityCreated and every loader use it.
        globals = (MyGlobalValue) getActivity().getApplication();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("HomeFragment", "onDestroy()............");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("HomeFragment", "onDestroyView()............");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("HomeFragment", "onDetach()............");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("HomeFragment", "onPause()............");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("HomeFragment", "onResume()............");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("HomeFragment", "onStart()............");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("HomeFragment", "onStop()............");
    }


    // 推播「閱讀」：取得會員資料後再取章節內容
    void loadChapterDetail(Context context, String chapterId) {
        // Sends MemberDataParams to the account-data endpoint first; ContentResponseHandler keeps
        // chapterId for the step that follows.
        ApiRequestTask localTaskMain = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MemberDataParams(this));
        localTaskMain.responseListener = new ContentResponseHandler(this, chapterId);
        ApiRequestTask request = localTaskMain.setRequestType("0");
        request.timeoutCallback = globals.timeoutCallback;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /**
     * Stores the author's followers, then loads the author's account data.
     */
    final class FollowResponseHandler implements ApiRequestTask.ResponseListener {
        /**
         * The HomeFragment argument is not kept; this inner class reaches globals through its
         * enclosing instance.
         */
        private final String authorId;

        FollowResponseHandler(HomeFragment fragment, String authorId) {
            this.authorId = authorId;
        }

        @Override
        public void onResponse(String content) {
            try {
                if (content != null) {
                    JSONObject contentJson = new JSONObject(content);
                    // A 200 reply returns here. Any other status falls through and hides the
                    // loading views without a toast.
                    if (contentJson.get("status").toString().equals("200")) {
                        globals.followData = contentJson;
                        loadAccountInfo(getContext(), authorId);
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
                globals.emptyView.setVisibility(View.GONE);
                globals.hideLoadingViews();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the popular-products reply in the weekly-hot chain: its items become a div_id 7
     * section (ui type MS, weight 2) appended to weeklyRecommendData, and then
     * loadStoreProductList runs. Being static, it holds the fragment explicitly.
     */
    static final class ProductListResponseHandler implements ApiRequestTask.ResponseListener {
        final HomeFragment fragment;

        final Context context;

        ProductListResponseHandler(HomeFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            JSONObject jsonObject = null;
            JSONObject item;
            JSONArray items;
            try {
                if (response != null) {
                    jsonObject = new JSONObject(response);//回傳值放入jsonObject物件中
                    // getString throws JSONException when status is missing; the outer catch logs
                    // it and the chain stops.
                    String call_status = jsonObject.getString("status");

                    if (call_status.equals("200")) {
                        try {
                            // Same empty-list swap as in WeeklyHotResponseHandler; with no items
                            // no section is appended.
                            if (jsonObject.getJSONArray("list").length() == 0) {
                                jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            }
                            JSONObject temp = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                            item = new JSONObject("{\"div_id\":\"7\",\"div_type\":\"M\",\"div_ui_type\":\"MS\",\"div_title\":\"人氣作品\",\"div_sub_title\":\"\",\"div_weight\":\"2\",\"div_item\":[]}");
                            items = new JSONArray();

                            if (jsonObject.getJSONArray("list").length() > 0) {
                                //getJSONArray("list")抓出data裡list的內容
                                for (int k = 0; k < jsonObject.getJSONArray("list").length(); k++) {
                                    JSONObject tempItem = new JSONObject();
                                    // Each item must carry id, title, imgcover, author and
                                    // summary, or get throws and the chain stops before
                                    // loadStoreProductList.
                                    tempItem.put("id", jsonObject.getJSONArray("list").getJSONObject(k).get("id"));
                                    tempItem.put("title", jsonObject.getJSONArray("list").getJSONObject(k).get("title"));
                                    tempItem.put("imgcover", jsonObject.getJSONArray("list").getJSONObject(k).get("imgcover"));
                                    tempItem.put("author", jsonObject.getJSONArray("list").getJSONObject(k).get("author"));
                                    tempItem.put("summary", jsonObject.getJSONArray("list").getJSONObject(k).get("summary"));

                                    items.put(tempItem);// items 新增 tempItem
                                }
                                //將組裝好的items放入item中
                                item.put("div_item", items);
                                // Appends to the list stored by WeeklyHotResponseHandler; if
                                // weeklyRecommendData is null this throws NullPointerException,
                                // caught below, and the chain stops. Example: [div 6] becomes [div
                                // 6, div 7].
                                fragment.globals.weeklyRecommendData.getJSONArray("list").put(item);
                            }

                            //依全域參數來組織畫面
                            fragment.loadStoreProductList(context);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Third handler of the weekly-hot chain: builds a div_id 5 section (ui type MC, weight 1),
     * appends it, and then requests the list IndexDiv with id 1 and type A.
     */
    static final class StoreProductResponseHandler implements ApiRequestTask.ResponseListener {
        final HomeFragment fragment;

        final Context context;

        StoreProductResponseHandler(HomeFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            JSONObject jsonObject = null;
            JSONObject item;
            JSONArray items;
            try {
                if (response != null) {
                    jsonObject = new JSONObject(response);//回傳值放入jsonObject物件中
                    String call_status = jsonObject.getString("status");

                    if (call_status.equals("200")) {
                        try {
                            if (jsonObject.getJSONArray("list").length() == 0) {
                                jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            }
                            JSONObject temp = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                            item = new JSONObject("{\"div_id\":\"5\",\"div_type\":\"M\",\"div_ui_type\":\"MC\",\"div_title\":\"最新上架\",\"div_sub_title\":\"\",\"div_weight\":\"1\",\"div_item\":[]}");
                            items = new JSONArray();

                            if (jsonObject.getJSONArray("list").length() > 0) {
                                //getJSONArray("list")抓出data裡list的內容
                                for (int k = 0; k < jsonObject.getJSONArray("list").length(); k++) {
                                    JSONObject tempItem = new JSONObject();
                                    tempItem.put("id", jsonObject.getJSONArray("list").getJSONObject(k).get("id"));
                                    tempItem.put("title", jsonObject.getJSONArray("list").getJSONObject(k).get("title"));
                                    tempItem.put("imgcover", jsonObject.getJSONArray("list").getJSONObject(k).get("imgcover"));
                                    tempItem.put("author", jsonObject.getJSONArray("list").getJSONObject(k).get("author"));
                                    tempItem.put("summary", jsonObject.getJSONArray("list").getJSONObject(k).get("summary"));

                                    items.put(tempItem);// items 新增 tempItem
                                }
                                //將組裝好的items放入item中
                                item.put("div_item", items);
                                // Example end state when all three replies have items: list holds
                                // div 6, div 7 and div 5 in that order, with div_weight 3, 2 and
                                // 1.
                                fragment.globals.weeklyRecommendData.getJSONArray("list").put(item);
                            }
                            // Runs after an empty list too, but not after a parse failure or a
                            // missing item field.
                            fragment.loadIndexDivList(context, "1","A");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the reply's list as globals.purchaseList and then calls checkPointRecord; a missing
     * list throws before either happens.
     */
    static final class PointRecordResponseHandler
        implements ApiRequestTask.ResponseListener {

        final Context context;
        final HomeFragment fragment;

        PointRecordResponseHandler(HomeFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        public void onResponse(String response) {
            String status;
            try {
                // A null reply only shows the connection toast.
                if (response == null) {
                    Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = new JSONObject(response);
                    status = json.getString("status");
                    if (status.equals("200")) {
                        try {
                            JSONArray purchases = json.getJSONArray("list");
                            fragment.globals.purchaseList = purchases;
                            fragment.checkPointRecord(context);
                            return;
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                            return;
                        }
                    } else {
                        Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * memberAccount is read each time getParamValues runs, not when this object is built. Type is "B" with
     * period "-1".
     */
    static final class PointRecordParams
        implements ApiRequestTask.ParamsProvider {

        final HomeFragment fragment;

        PointRecordParams(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public String[] getParamNames() {
            return (new String[] {
                "account", "type", "period"
            });
        }

        @Override
        public String[] getParamValues() {
            return (new String[] {
                fragment.globals.account, "B", "-1"
            });
        }
    }

    /**
     * Query for a book's chapters ordered by chapter. The account is fixed when the object is
     * built, while bookId is read from globals each time values are requested.
     */
    static final class ChapterParams implements ApiRequestTask.ParamsProvider
    {
    	final HomeFragment fragment;
    	final String account;

    	ChapterParams(HomeFragment fragment, String account)
    	{
    		this.fragment = fragment;
    		this.account = account;
    	}

    	@Override
        public final String[] getParamNames()
    	{ 
    		String[] strs = {"id", "order_by", "account"};
    		return strs;
    	}

    	@Override
        public final String[] getParamValues()
    	{ 
    		// Logs only whether globals.account is null; the value sent is the account given to
    		// the constructor.
    		Log.d("HomeFragment", (fragment.globals.account == null) + "");
    		String[] strs = {fragment.globals.bookId, "chapter", account};
    		return strs;
    	}
    }

    /**
     * Stores the reply as ratingJson. With a writer account it then asks for that writer's advertised
     * books. Without one it clears writerInfo and goes straight to the messages request.
     */
    static final class ScoreResponseHandler implements ApiRequestTask.ResponseListener
    {
    	final HomeFragment fragment;
    	/**
    	 * Used only in the log line; loadScore passes the book id into this slot.
    	 */
    	final String type;
    	final Context context;

    	ScoreResponseHandler(HomeFragment fragment, String type, Context context)
    	{
    		this.fragment = fragment;
    		this.type = type;
    		this.context = context;
    	}

    	@Override
        public final void onResponse(String response)
    	{
    		try {
    			if (response != null) {
    				Log.d("HomeFragment", "20180503 content " + type + " : " + response);
    				JSONObject obj = new JSONObject(response);
    				String status = obj.get("status").toString();
    				if (status.equals("200")) {
    					Log.d("HomeFragment", "20180503 content : " + response);
    					fragment.globals.ratingJson = obj;
    					// bookDetailJson must already hold writer_account, as stored by
    					// BookIdResponseHandler; if it is missing, get throws JSONException, the
    					// catch logs it, and the loading views are left as they are.
    					Log.d("HomeFragment", "20180425 writer_account : " + fragment.globals.bookDetailJson.get("writer_account").toString());
    					if (!fragment.globals.bookDetailJson.get("writer_account").toString().equals(""))
    						fragment.loadAccountData(fragment.getActivity(), fragment.globals.bookDetailJson.get("writer_account").toString());
                        else {
                            // writerInfo is set to null so no earlier writer data remains for this
                            // book.
                            fragment.globals.writerInfo = null;
                            // Trace: loadForum(context, "3", id, "10") reaches ForumParams as type
                            // 3, bookId id, amount_per_page 10 and page 1.
                            fragment.loadForum(context, "3", fragment.globals.bookDetailJson.getString("id") + "", "10");
                        }
                    } else {
                        fragment.globals.loadingView.setVisibility(View.GONE);
                        fragment.globals.hideLoadingViews();
    				}
    			} else {
    				Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
    			}
    		} catch (JSONException e) {
    			e.printStackTrace ();
    		} catch (Exception e) {
    			e.printStackTrace ();
    		}
    	}
    }

    /**
     * Score query with type fixed at "2" and the book id passed in.
     */
    static final class ScoreParams implements ApiRequestTask.ParamsProvider
    {
    	final HomeFragment fragment;
    	final String bookId;

    	ScoreParams(HomeFragment fragment, String bookId)
    	{
    		this.fragment = fragment;
    		this.bookId = bookId;
    	}

    	@Override
        public final String[] getParamNames()
    	{ 
    		String[] strings = {"type", "id"};
    		return strings;
    	}

    	@Override
        public final String[] getParamValues()
    	{
    		String[] strs = {"2", bookId};
    		return strs;
    	}
    }

    /**
     * Last step before the book information page: stores the comment list and opens
     * BookInformationFragment.
     */
    static final class ForumResponseHandler implements ApiRequestTask.ResponseListener
    {
    	final HomeFragment fragment;
    	final Context context;

    	ForumResponseHandler(HomeFragment fragment, Context context)
    	{
    		this.fragment = fragment;
    		this.context = context;
    	}

    	@Override
        public final void onResponse(String response)
    	{
    		try {
    			if (response != null) {
    				JSONObject json = null;
    	            // A blank or whitespace-only reply is treated as success with no comments, so
    	            // the book page still opens with an empty commentArray.
    	            if (response.trim().length() > 0) {
    	            	json = new JSONObject(response);
    	            } else {
    	            	String tempString = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
    	            	json = new JSONObject(tempString);
    	            }
    				String status = json.get("status").toString();
    				if (status.equals("200")) {
    					Log.d("HomeFragment", "content : " + response);
    					JSONArray comments = json.getJSONArray("list");
    				    fragment.globals.commentArray = comments;
                        fragment.globals.loadingView.setVisibility(View.GONE);
    					// An empty account is sent as GUEST; a null account is passed as null,
    					// because "".equals(null) is false. The cover comes from imgcover in
    					// bookDetailJson.
    					fragment.globals.openBookDetail(fragment.globals.bookId, "".equals(fragment.globals.account) ? "GUEST" : fragment.globals.account, fragment.globals.bookDetailJson.get("imgcover").toString(), fragment.globals.getReaderType(), BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
    				} else {
                        fragment.globals.loadingView.setVisibility(View.GONE);
                        fragment.globals.hideLoadingViews();
    				}
    			} else {
    				Toast.makeText (context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
    			}
    		} catch (JSONException e) {
    			e.printStackTrace ();
    		} catch (Exception e) {
    			e.printStackTrace ();
    		}
    	}
    }

    /**
     * Comment query for one book. Values are built when getParamValues runs, so writer_account
     * follows globals.account at that moment.
     */
    static final class ForumParams implements ApiRequestTask.ParamsProvider
    {
    	final HomeFragment fragment;
    	final String type;
    	final String bookId;
    	final String amountPerPage;
        /**
         * Page is fixed at 1; no constructor argument sets it.
         */
        final int page = 1;

    	ForumParams(HomeFragment fragment, String type, String bookId, String amountPerPage)
    	{
    		this.fragment = fragment;
    		this.type = type;
            this.bookId = bookId;
            this.amountPerPage = amountPerPage;
    	}

    	@Override
        public final String[] getParamNames()
    	{ 
    		String[] strings = {"type", "writer_account", "id", "amount_per_page", "page"};
    		return strings;
    	}

    	@Override
        public final String[] getParamValues()
    	{
    		// writer_account comes from globals.account at request time, not from the constructor.
    		String[] strs = {type, fragment.globals.account, bookId, amountPerPage, page + ""};
    		return strs;
    	}
    }

}
