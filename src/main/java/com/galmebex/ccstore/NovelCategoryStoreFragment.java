/*
 * Shows one tab of a store category list in a RecyclerView and runs the request chain that opens a
 * book's detail page. newInstance stores the tab index and category id as arguments, onCreateView
 * reads them back, and onActivityCreated maps tab 0, 1 or 2 to type "5", "2" or "1" before wiring
 * an adapter, scroll paging, pull-to-refresh and item clicks. addTypeList fetches 10-item pages
 * and stores or appends them in the matching list JSON on the shared MyGlobalValue application
 * object, then tells the adapter to reload. A click sets the book id and starts chained requests:
 * detail, chapters, account and shelf when logged in, score, writer when known, forum. Each step
 * saves its result on appGlobals and starts the next; the last step opens the detail page, and any
 * failure hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Each instance serves one tab. lastVisibleItem and canLoadMore belong to the instance, while page
 * numbers, list JSON, the saved scroll position and all book data live on appGlobals and are
 * shared with other screens. onCreateView must run before onActivityCreated, because setup uses
 * rootView, appGlobals and position.
 */
public final class NovelCategoryStoreFragment
        extends Fragment {
    /**
     * Tab index read from the arguments. It is also set as the RecyclerView tag and picks the
     * switch case; only 0, 1 and 2 get an adapter and listeners.
     */
    private int position;
    /**
     * Sent as the "category" parameter of every list request in addTypeList, so it must be read
     * from the arguments before any page is fetched.
     */
    String categoryId;

    private View rootView;
    /**
     * Holds the same JSONObject reference as this tab's list field on appGlobals at setup time; a
     * later refresh or page-1 response replaces the appGlobals field, not this one.
     */
    private JSONObject categoryJson;
    /**
     * The "list" array taken from categoryJson at setup. If categoryJson is null or lacks "list",
     * the catch leaves this field unchanged.
     */
    private JSONArray listArray;

    // 下方loading
    int lastVisibleItem = 0;

    /**
     * Cleared when a page load is scheduled, which blocks a second trigger while the delayed
     * runnable is pending. The runnable sets it back right after the request is started, not when
     * its response arrives.
     */
    Boolean canLoadMore = true;

    /**
     * The application object cast in onCreateView. It carries the page counters, stored list JSON,
     * shared mask and loading views, and every result of the book-detail chain.
     */
    MyGlobalValue appGlobals;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    /**
     * The argument keys "myposition" and "category_id" must match the keys read in onCreateView.
     * Fragment arguments are kept when the framework recreates the fragment, so both values come
     * back after recreation.
     */
    public static NovelCategoryStoreFragment newInstance( int position, String categoryId) {
        NovelCategoryStoreFragment fragment = new NovelCategoryStoreFragment();
        Bundle args = new Bundle();
        args.putInt("myposition", position);
        args.putString("category_id", categoryId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Inflates with attachToRoot false because the framework attaches the returned view itself.
     * The arguments are read here so position and categoryId are set before onActivityCreated
     * runs.
     */
    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_novelcategorystoreviewpager,
                container, false);

        // The cast needs the application class to be MyGlobalValue; any other application class
        // throws ClassCastException here.
        appGlobals = ((MyGlobalValue) getActivity().getApplication());

        position = getArguments().getInt("myposition");
        categoryId = getArguments().getString("category_id");
        return rootView;
    }

    /**
     * Each of the three cases follows the same steps and differs only in its position constant,
     * its type string and which appGlobals list field it reads and resets.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The whole setup sits in one try. Any exception is logged with a fixed message and the
        // rest is skipped; for example, a missing refresh layout id would leave the list with no
        // adapter.
        try {
            recyclerView = ((RecyclerView) rootView.findViewById(R.id.NovelCategoryStoreViewPager_recycler));
            // The index is stored as the view's tag and read back by the switch; the (int) cast
            // unboxes the Integer tag.
            recyclerView.setTag(position);

            refreshLayout = ((SwipeRefreshLayout) rootView.findViewById(R.id.NovelCategoryStoreViewPager_refresh));

            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));


            // Tab to type mapping: 0 uses "5", 1 uses "2" and 2 uses "1". Any other index matches
            // no case and leaves the list unconfigured.
            switch ((int) recyclerView.getTag()) {
                case 0:

                    // A final local lets the anonymous listeners below use the tab index as the
                    // key into appGlobals.pageNumbers.
                    final int position0 = 0;
                    // The type string given here must match the one passed to addTypeList for this
                    // tab. Otherwise pages would be stored under a different list field than the
                    // one this adapter shows.
                    final NovelCategoryStoreAdapter adapter0 = new NovelCategoryStoreAdapter( getActivity(), getContext(), "Search_Type", "5");
                    final LinearLayoutManager manager0 = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(manager0);
                    recyclerView.setAdapter(adapter0);

                    // Right after construction, fewer than 10 items sets state 996, and the scroll
                    // listener skips loading while loadState is 996. For example, an adapter built
                    // with 4 items never pages until a non-empty response sets 998.
                    if (adapter0.getItemCount() < 10){adapter0.setLoadState(996);}

                    // 完純使用偵測滾動來作無限loading
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            // Fires only when scrolling has stopped and the last visible row is
                            // the last item. With 20 items, lastVisibleItem 19 gives 19 + 1 == 20
                            // and a load starts; a stop at row 18 does nothing.
                            if (canLoadMore && adapter0.loadState != 996 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter0.getItemCount()){

                                Log.d("search", "監聽到移動準備載入");

                                canLoadMore = false;

                                // The page counter is advanced before the request, for example
                                // from 1 to 2, so addTypeList asks for the next page and its
                                // response takes the append branch.
                                appGlobals.pageNumbers.put(position0, appGlobals.pageNumbers.get(position0) + 1);

                                // A Handler made with no arguments binds to the current thread's
                                // Looper. Scroll callbacks run on the main thread, so the delayed
                                // runnable runs there too.
                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {


                                        final ArrayList<String> list = new ArrayList<>();

                                        // The outer field is named with
                                        // NovelCategoryStoreFragment.this because the callback's
                                        // recyclerView parameter hides it.
                                        addTypeList(getContext(), NovelCategoryStoreFragment.this.recyclerView, "5", appGlobals.pageNumbers.get(position0), adapter0);

                                        canLoadMore = true;
                                    }
                                }, 300);
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // findLastVisibleItemPosition gives the adapter index of the last
                            // visible row, or RecyclerView.NO_POSITION (-1) when nothing is laid
                            // out. That -1 can never satisfy the trigger check above.
                            lastVisibleItem = manager0.findLastVisibleItemPosition();
                        }
                    });

                    // 先取得列表的json物件
                    categoryJson = appGlobals.type5ListJson;
                    try {

                        // If the stored JSON is still null, the NullPointerException is caught by
                        // the generic catch and setup continues.
                        listArray = categoryJson.getJSONArray("list");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // Saves the scroll position and the book id before it shows the loading views
                    // and starts the chain, because every step of the chain reads
                    // appGlobals.bookId.
                    adapter0.listener = new NovelCategoryStoreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String bookID) {

                            // getChildAt(0) is the first attached row, so this saves the layout
                            // position of the top visible item. It is the value restored below
                            // when the user comes back from the detail page.
                            appGlobals.scrollPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                            Log.d("NovelCategoryStoreViewPager", "0.recyclerView position : " + recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)));
                            appGlobals.bookId = (String.valueOf(bookID));

                            appGlobals.maskView.setVisibility(View.VISIBLE);
                            appGlobals.loadingView.setVisibility(View.VISIBLE);
                            addBookDetailApiTask(getContext());

                        }
                    };

                    // Restores only when the previous page was BookInformation and returnTabIndex
                    // names this tab. With returnTabIndex 0, only tab 0 scrolls back.
                    if (appGlobals.lastReaderType == PageTypes.PageType.BookInformation && appGlobals.returnTabIndex == 0) {
                        Log.d("NovelCategoryStoreViewPager", "0.recyclerView position : " + appGlobals.scrollPosition);
                        appGlobals.scrollToPosition( recyclerView, appGlobals.scrollPosition);
                    }

                    // Replaces the stored list with an empty-list object before asking for page 1.
                    // If the response is empty, the tab then shows nothing instead of old items,
                    // and later appends still find a "list" array.
                    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            JSONObject dummyJSON = null;

                            try {
                                dummyJSON = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            appGlobals.type5ListJson = dummyJSON;

                            // Resetting to 1 makes addTypeList replace the stored object instead
                            // of appending to it.
                            appGlobals.pageNumbers.put(position0, 1);

                            addTypeList(getContext(), recyclerView, "5", appGlobals.pageNumbers.get(position0), adapter0);

                        }
                    });

                    break;

                case 1:

                    // Same wiring as tab 0, keyed by position 1, type "2" and
                    // appGlobals.type2ListJson.
                    final int position1 = 1;
                    final NovelCategoryStoreAdapter adapter1 = new NovelCategoryStoreAdapter( getActivity(), getContext(),"Search_Type", "2");
                    final LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(manager1);
                    recyclerView.setAdapter(adapter1);

                    if (adapter1.getItemCount() < 10){adapter1.setLoadState(996);}

                    // 完純使用偵測滾動來作無限loading
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            // Reads the shared lastVisibleItem field, which this tab's own
                            // onScrolled keeps current from manager1.
                            if (canLoadMore && adapter1.loadState != 996 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter1.getItemCount()){

                                Log.d("search", "監聽到移動準備載入");

                                canLoadMore = false;

                                appGlobals.pageNumbers.put(position1, appGlobals.pageNumbers.get(position1) + 1);

                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {


                                        final ArrayList<String> list = new ArrayList<>();

                                        addTypeList(getContext(), NovelCategoryStoreFragment.this.recyclerView, "2", appGlobals.pageNumbers.get(position1), adapter1);

                                        canLoadMore = true;
                                    }
                                }, 300);
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            lastVisibleItem = manager1.findLastVisibleItemPosition();
                        }
                    });

                    // Tab 1 reads type2ListJson, the same field that addTypeList writes for type
                    // "2".
                    categoryJson = appGlobals.type2ListJson;

                    try {

                        listArray = categoryJson.getJSONArray("list");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adapter1.listener = new NovelCategoryStoreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String bookID) {
                            appGlobals.scrollPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                            Log.d("NovelCategoryStoreViewPager", "1.recyclerView position : " + recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)));
                            appGlobals.bookId = (String.valueOf(bookID));
                            appGlobals.maskView.setVisibility(View.VISIBLE);
                            appGlobals.loadingView.setVisibility(View.VISIBLE);

                            addBookDetailApiTask(getContext());
                        }
                    };

                    // Restores only when returnTabIndex is 1, so a return to another tab leaves
                    // this list at its top.
                    if (appGlobals.lastReaderType == PageTypes.PageType.BookInformation && appGlobals.returnTabIndex == 1) {
                        Log.d("NovelCategoryStoreViewPager", "1.recyclerView position : " + appGlobals.scrollPosition);
                        appGlobals.scrollToPosition(recyclerView, appGlobals.scrollPosition);
                    }

                    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            JSONObject dummyJSON = null;

                            try {
                                dummyJSON = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Clearing type2ListJson here matches the type "2" branch in
                            // addTypeList, which fills it again on a page-1 response.
                            appGlobals.type2ListJson = dummyJSON;

                            appGlobals.pageNumbers.put(position1, 1);

                            addTypeList(getContext(), recyclerView, "2", appGlobals.pageNumbers.get(position1), adapter1);

                        }
                    });

                    break;

                case 2:

                    // Same wiring as tab 0, keyed by position 2, type "1" and
                    // appGlobals.type1ListJson.
                    final int position2 = 2;
                    final NovelCategoryStoreAdapter adapter2 =  new NovelCategoryStoreAdapter( getActivity(), getContext(),"Search_Type", "1");
                    final LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(manager2);
                    recyclerView.setAdapter(adapter2);

                    if (adapter2.getItemCount() < 10){adapter2.setLoadState(996);}

                    // 完純使用偵測滾動來作無限loading
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (canLoadMore && adapter2.loadState != 996 &&  newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter2.getItemCount()){

                                Log.d("search", "監聽到移動準備載入");

                                canLoadMore = false;

                                // Advances the page counter stored under key 2, which refresh for
                                // this tab resets to 1.
                                appGlobals.pageNumbers.put(position2, appGlobals.pageNumbers.get(position2) + 1);

                                Handler handler = new Handler();

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {


                                        final ArrayList<String> list = new ArrayList<>();

                                        addTypeList(getContext(), NovelCategoryStoreFragment.this.recyclerView, "1", appGlobals.pageNumbers.get(position2), adapter2);

                                        canLoadMore = true;
                                    }
                                }, 300);
                            }
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            lastVisibleItem = manager2.findLastVisibleItemPosition();
                        }
                    });

                    // 先取得列表的json物件
                    categoryJson = appGlobals.type1ListJson;

                    try {

                        listArray = categoryJson.getJSONArray("list");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adapter2.listener = new NovelCategoryStoreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String bookID) {


                            appGlobals.scrollPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                            Log.d("NovelCategoryStoreViewPager", "2.recyclerView position : " + recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)));
                            appGlobals.bookId = (String.valueOf(bookID));
                            appGlobals.maskView.setVisibility(View.VISIBLE);
                            appGlobals.loadingView.setVisibility(View.VISIBLE);

                            addBookDetailApiTask(getContext());
                        }
                    };

                    if (appGlobals.lastReaderType == PageTypes.PageType.BookInformation && appGlobals.returnTabIndex == 2) {
                        Log.d("NovelCategoryStoreViewPager", "2.recyclerView position : " + appGlobals.scrollPosition);
                        appGlobals.scrollToPosition( recyclerView, appGlobals.scrollPosition);
                    }

                    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            JSONObject dummyJSON = null;

                            try {
                                dummyJSON = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only type1ListJson is cleared, so the lists of the other two tabs
                            // keep their content.
                            appGlobals.type1ListJson = dummyJSON;

                            appGlobals.pageNumbers.put(position2, 1);

                            addTypeList(getContext(), recyclerView, "1", appGlobals.pageNumbers.get(position2), adapter2);

                        }
                    });

                    break;
            }

        } catch (Exception e) {
            Log.d("NovelCategoryStoreViewPager","onActivityCreated Exception");
        }
    }

    /**
     * Requests one page of the list for a type and stores it in the matching appGlobals field,
     * then reloads the adapter. The request runs asynchronously and the listener handles the
     * result later. Callers control replace or append through page: page 1 replaces and any other
     * page appends.
     */
    void addTypeList(final Context context, final RecyclerView recyclerView, final String type, final int page, final NovelCategoryStoreAdapter adapter){

        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                // Names and values are paired by index with getParamValues: contenttype, type,
                // amount_per_page, page, category, platform.
                return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
            }

            @Override
            public String[] getParamValues() {
                // For tab 0 asking for page 3, this sends "1", "5", "10", "3", the category id and
                // "2"; the page is turned into text by concatenation.
                return new String[]{"1", type, "10", "" + page, categoryId, "2"};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // A null result is treated as no response and gives the network-check toast;
                    // nothing is stored.
                    if (result != null) {

                        JSONObject jsonObject = new JSONObject(result);

                        // The status is compared as text through toString, so a numeric 200 and a
                        // string "200" both pass.
                        if (jsonObject.get("status").toString().equals("200")) {

                            try {

                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                if (jsonArray.length() != 0) {

                                    // Every non-empty page sets 998, which turns scroll paging
                                    // back on after an earlier 996.
                                    adapter.setLoadState(998);
                                    switch (type) {
                                        case "1":
                                            // On page 1 the whole stored object is replaced. On
                                            // later pages each item is put onto the stored "list"
                                            // array; for example, 10 stored items plus a 10-item
                                            // page 2 makes 20.
                                            if (page == 1) {

                                                appGlobals.type1ListJson = jsonObject;
                                            } else {

                                                // Appending needs the stored object to already hold
                                                // a "list" array, which a page-1 response or a
                                                // refresh provides.
                                                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {

                                                    appGlobals.type1ListJson.getJSONArray("list").put(jsonObject.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;

                                        case "2":
                                            if (page == 1) {

                                                appGlobals.type2ListJson = jsonObject;
                                            } else {

                                                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {

                                                    appGlobals.type2ListJson.getJSONArray("list").put(jsonObject.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;

                                        case "3":
                                            if (page == 1) {

                                                appGlobals.type3ListJson = jsonObject;
                                            } else {

                                                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {

                                                    appGlobals.type3ListJson.getJSONArray("list").put(jsonObject.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;

                                        case "4":
                                            if (page == 1) {

                                                appGlobals.type4ListJson = jsonObject;
                                            } else {

                                                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {

                                                    appGlobals.type4ListJson.getJSONArray("list").put(jsonObject.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;

                                        case "5":
                                            if (page == 1) {

                                                appGlobals.type5ListJson = jsonObject;
                                            } else {

                                                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {

                                                    appGlobals.type5ListJson.getJSONArray("list").put(jsonObject.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;

                                        // Types with no field of their own go to defaultJson. This
                                        // fragment passes only "1", "2" and "5".
                                        default:

                                            appGlobals.defaultJson = jsonObject;
                                    }

                                } else if (jsonArray.length() == 0) {

                                    // An empty page stops paging with 996 when the adapter already
                                    // has items. With no items it stores an empty-list object, so
                                    // the tab shows an empty list instead of earlier content.
                                    if (adapter.getItemCount() > 0) {

                                        adapter.setLoadState(996);
                                    }

                                    else {

                                        JSONObject tempJsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                                        switch (type) {
                                            case "1":

                                                appGlobals.type1ListJson = tempJsonObject;
                                                break;
                                            case "2":

                                                appGlobals.type2ListJson = tempJsonObject;
                                                break;
                                            case "3":

                                                appGlobals.type3ListJson = tempJsonObject;
                                                break;
                                            case "4":

                                                appGlobals.type4ListJson = tempJsonObject;
                                                break;
                                            case "5":

                                                appGlobals.type5ListJson = tempJsonObject;
                                                break;
                                            default:

                                                appGlobals.defaultJson = tempJsonObject;
                                                break;
                                        }

                                    }
                                }

                                // Only reached on a status-200 response with no exception. The
                                // other branches leave the refresh indicator and the adapter as
                                // they were.
                                refreshLayout.setRefreshing(false);

                                // Called after the stored JSON is updated, so the adapter reloads
                                // the data this response just wrote.
                                adapter.loadData(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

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
        // setRequestType returns the task, which then gets the login token as cookie.
        // THREAD_POOL_EXECUTOR lets this request run in parallel, not queued behind other
        // AsyncTasks on the default serial executor.
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/ShowStoreProductList"});

    }

    /**
     * First step of the book chain. It stores bookDetailJson, which later steps read: contenttype
     * for the shelf, writer_account and id for score and forum, and imgcover for opening the page.
     */
    void addBookDetailApiTask(final Context context) {

        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"id"};
            }

            @Override
            public String[] getParamValues() {
                // bookId is read when the task asks for its parameters, so it uses the value set
                // by the item click.
                return new String[]{appGlobals.bookId};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.get("status").toString().equals("200")) {
                            Log.d("NovelCategoryStoreViewPager", "content : " + result);
                            // The whole detail response is stored before the tracking call, so a
                            // missing tracking key still leaves bookDetailJson set even though the
                            // chain stops.
                            appGlobals.bookDetailJson = jsonObject;
                            String sourceLabel = "";
                            String contentType = jsonObject.get("contenttype").toString();
                            // contenttype "1", "2" and "3" choose the category label; any other
                            // value leaves the label empty in the event path.
                            switch (contentType) {
                                case "1":
                                    sourceLabel = "讀小說";
                                    break;
                                case "2":
                                    sourceLabel = "出版創作";
                                    break;
                                case "3":
                                    sourceLabel = "有聲書";
                                    break;
                            }
                            // Builds a path such as "市集/有聲書/作品頁/A/B/T" for contenttype "3",
                            // main_category A, sub_category B and title T. A missing key throws
                            // JSONException, which hides the loading views and ends the chain.
                            GaTracker.trackEvent(context, "作品頁來源", "分類頁", appGlobals.gaScreenName, "市集/" + sourceLabel + "/作品頁/" + jsonObject.get("main_category").toString() + "/" + jsonObject.get("sub_category").toString() + "/" + jsonObject.get("title").toString());

                            // Chapters are requested only after a 200 detail response; the return
                            // skips the not-found handling below.
                            addChapterApiTask(context);
                            return;
                        }
                        // Non-200 detail: shows a book-not-found toast, hides the empty view and
                        // the loading views, and ends the chain.
                        Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                        appGlobals.emptyView.setVisibility(View.GONE);
                        appGlobals.hideLoadingViews();
                        return;
                    }
                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    appGlobals.hideLoadingViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }
            }
        };
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/ShowStoreProduct"});
    }

    /**
     * Second step. It fetches the chapter list ordered by "chapter" for the current book and
     * account, hands the response to setBookInfo, then branches on login.
     */
    void addChapterApiTask(final Context context) {

        // 會員資訊
        final String account = appGlobals.account != null && !appGlobals.account.equals("") ? appGlobals.account : "";

        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"id", "order_by", "account"};
            }

            @Override
            public String[] getParamValues() {
                // Logs only whether the account is null; the value actually sent is the account
                // captured when the method was called.
                Log.d("NovelCategoryStoreViewPager", String.valueOf(appGlobals.account == null));
                return new String[]{appGlobals.bookId, "chapter", account};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result == null) {
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appGlobals.hideLoadingViews();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // setBookInfo gets the parsed response before the status check, so a non-200
                    // body is also passed to it.
                    appGlobals.setBookInfo(jsonObject);
                    Log.d("NovelCategoryStoreViewPager", "status : " + jsonObject.get("status").toString());
                    if (jsonObject.get("status").toString().equals("200")) {
                        // With a login token, the chain goes through account data and shelf before
                        // score; without one, it jumps straight to score.
                        if (appGlobals.loginToken != null && appGlobals.loginToken != "") {
                            addAccountDataApiTask(context);
                            return;
                        }
                        addScoreApiTask(context, appGlobals.bookId);
                        return;
                    }
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    appGlobals.emptyView.setVisibility(View.GONE);
                    appGlobals.hideLoadingViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }
            }
        };
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/ShowStoreProductChapter"});
    }

    // 取得個人資料
    void addAccountDataApiTask(final Context context) {

        // Asks for the signed-in user's record with action "select", using the current
        // appGlobals.account.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{appGlobals.account, "select"};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.get("status").toString().equals("200")) {
                            Log.d("NovelCategoryStoreViewPager", "content : " + result);
                            // Stores the user's data as contentJson, then continues to the shelf
                            // request; other statuses end the chain with a toast.
                            appGlobals.contentJson = jsonObject;
                            addMyShelfApiTask(context);
                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            appGlobals.hideLoadingViews();
                        }
                    } else {

                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appGlobals.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }

            }
        };
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/AccountData"});
    }

    // 會員書架資料
    void addMyShelfApiTask(final Context context) {

        // Third optional step. It asks for the user's shelf for the book's content type and stores
        // the list before moving on to score.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "contenttype"};
            }

            @Override
            public String[] getParamValues() {
                try {
                    // String concatenation turns a null account into the text "null". contenttype
                    // comes from bookDetailJson, which addBookDetailApiTask stored earlier in the
                    // chain.
                    return new String[]{appGlobals.account + "", appGlobals.bookDetailJson.getString("contenttype") + ""};
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {

                        Log.d("NovelCategoryStoreViewPager", "content : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.get("status").toString().equals("200")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            // purchaseJsonArray is replaced by this response's list, then the
                            // score request continues the chain for the same book id.
                            appGlobals.purchaseJsonArray = jsonArray;

                            addScoreApiTask(context, appGlobals.bookId);
                        } else {
                            // Toasts here use MyGlobalValue.getActivity(), while the other steps
                            // use getActivity(); both end the chain by hiding the loading views.
                            Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            appGlobals.hideLoadingViews();
                        }
                    } else {

                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appGlobals.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }
            }
        };
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/MyShelf"});
    }

    /**
     * Requests rating data with type "2" for the given book id, stores it as ratingJson, and then
     * goes on to the writer or the forum step depending on writer_account.
     */
    void addScoreApiTask(final Context context, final String bookId) {

        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"type", "id"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{"2", bookId};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {

                        Log.d("NovelCategoryStoreViewPager", "20180503 content " + bookId + " : " + result);

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.get("status").toString().equals("200")) {
                            Log.d("NovelCategoryStoreViewPager", "20180503 content : " + result);
                            JSONObject jsonObject_Content = jsonObject;
                            appGlobals.ratingJson = jsonObject_Content;

                            Log.d("NovelCategoryStoreViewPager", "20180425 writer_account : " + appGlobals.bookDetailJson.get("writer_account").toString());

                            // Both paths reach addForumApiTask: a non-empty writer_account goes
                            // through addWriterApiTask, which calls the forum step itself, and an
                            // empty one goes straight there.
                            if (!appGlobals.bookDetailJson.get("writer_account").toString().equals("")) {

                                // 作者資料，作家詳細資訊
                                addWriterApiTask(getContext(), appGlobals.bookDetailJson.get("writer_account").toString());
                                return;
                            }
                            // Cleared so writerInfo never keeps the writer of an earlier book.
                            appGlobals.writerInfo = null;

                            // Asks for the first forum page with type "3", the book id from
                            // bookDetailJson and 10 entries per page.
                            addForumApiTask(getContext(), "3", appGlobals.bookDetailJson.getString("id") + "", "10");

                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            appGlobals.hideLoadingViews();
                        }
                    } else {

                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appGlobals.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }
            }
        };
        // Chained directly without the local modeTask used by the other steps; no cookie is set
        // before execution.
        task.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/Score"});
    }

    /**
     * Uses the same AccountData endpoint as addAccountDataApiTask, but for the book's writer. The
     * result goes to writerInfo.
     */
    void addWriterApiTask(final Context context, final String account) {

        // The account parameter is the writer_account value read from bookDetailJson by
        // addScoreApiTask.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{account, "select"};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.get("status").toString().equals("200")) {
                            Log.d("NovelCategoryStoreViewPager", "20180425 content : " + result);
                            JSONObject writerJsonObject = jsonObject;
                            appGlobals.writerInfo = writerJsonObject;

                            // The forum call is the same one the score step makes when there is no
                            // writer, so both routes end at the same step.
                            addForumApiTask(getContext(), "3", appGlobals.bookDetailJson.getString("id") + "", "10");
                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            appGlobals.hideLoadingViews();
                        }
                    } else {

                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appGlobals.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }
            }
        };
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/AccountData"});
    }

    // 作品論壇資料
    void addForumApiTask(final Context context, final String type, final String id, final String amountPerPage) {

        // Fixed at 1, so only the first page of forum entries is fetched before the detail page
        // opens.
        final int page = 1;

        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
            }

            @Override
            public String[] getParamValues() {
                // writer_account carries appGlobals.account, and the book id goes in "id".
                return new String[]{type, appGlobals.account, id, amountPerPage, "" + page};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {

                        // A blank body becomes an empty-list object with status "200", so the
                        // chain still opens the detail page with no comments.
                        final JSONObject jsonObject = result.trim().length() > 0 ?
                                new JSONObject(result) :
                                new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        if (jsonObject.get("status").toString().equals("200")) {

                            Log.d("NovelCategoryStoreViewPager", "content : " + result);

                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            // commentArray is replaced by this response's list; a blank body gives
                            // an empty array.
                            appGlobals.commentArray = jsonArray;

                            // The empty view is hidden before opening, matching what the not-found
                            // branches do.
                            appGlobals.emptyView.setVisibility(View.GONE);

                            // Opens the detail page with the book id, the account or "GUEST", the
                            // cover from bookDetailJson, NovelCategoryStore as the source page
                            // type and a new BookInformationFragment. That source page type is
                            // what the scroll restore in onActivityCreated relies on.
                            appGlobals.openBookDetail(

                                    appGlobals.bookId,
                                    appGlobals.account == "" ? "GUEST" : appGlobals.account,
                                    appGlobals.bookDetailJson.get("imgcover").toString(),
                                    PageTypes.PageType.NovelCategoryStore,
                                    BookInformationFragment.newInstance(),
                                    BookInformationFragment.getPageType());

                        } else {

                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            appGlobals.hideLoadingViews();
                        }
                    } else {

                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appGlobals.hideLoadingViews();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    appGlobals.hideLoadingViews();
                }

            }
        };
        // Same execution pattern as the other steps: request type "0", the login token as cookie,
        // and the parallel executor.
        ApiRequestTask modeTask = task.setRequestType("0");
        modeTask.cookie = appGlobals.loginToken;
        modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/Forum"});
    }
}
