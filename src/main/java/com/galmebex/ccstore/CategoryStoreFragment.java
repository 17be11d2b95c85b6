/*
 * Shows one tab of a category store as a paged book list and opens a book's detail page when a
 * book is tapped. The tab index passed to newInstance selects which content type the tab lists,
 * and onActivityCreated wires that tab's adapter, paging scroll listener, click handler and
 * pull-to-refresh. List pages come from loadStoreList, which stores or appends results in the
 * app-wide MyGlobalValue state the adapter reads, and tracks the page number per tab in
 * appState.pageNumbers. A tap starts a fixed chain of requests (product, chapters, then account
 * and shelf when signed in, score, writer account when the book has one, forum), each step started
 * from the previous step's response. Any failing step ends the chain through endBookChain, which
 * hides the progress and loading views the tap showed.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab fragment for the category store; one instance is built per tab index through newInstance,
 * and most of its data lives in appState rather than in the fragment.
 */
public final class CategoryStoreFragment extends Fragment {
    /**
     * Inflated in onCreateView and searched for the list and refresh views in onActivityCreated,
     * so it must be set before onActivityCreated runs.
     */
    private View rootView;
    RecyclerView recyclerView;
    /**
     * Application object cast to MyGlobalValue; holds the shared lists, page numbers, book details
     * and loading views that every request callback reads or writes.
     */
    MyGlobalValue appState;
    private JSONObject storeListJson;
    private JSONArray storeListArray;
    /**
     * Tab index read from the arguments; it chooses the content type in onActivityCreated and keys
     * the page number rolled back in onStoreListFailed.
     */
    private int position;
    /**
     * Adapter position of the last visible row, refreshed on every scroll event so the idle-state
     * check can tell whether the list bottom was reached.
     */
    int lastVisibleItem = 0;
    /**
     * Category id sent with every list request as the category parameter.
     */
    String categoryId;
    SwipeRefreshLayout refreshLayout;

    /**
     * Boxed Boolean guard shared by the scroll listener and loadStoreList; it starts true so the
     * first scroll to the bottom can request page 2.
     */
    Boolean loadEnabled = true;

    /**
     * Builds a tab fragment whose arguments carry the tab index and category id; the keys written
     * here must match the ones read back in onCreateView.
     */
    public static CategoryStoreFragment newInstance(int position, String categoryId) {
        CategoryStoreFragment categoryStoreFragment = new CategoryStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("myposition", position);
        bundle.putString("category_id", categoryId);
        categoryStoreFragment.setArguments(bundle);
        return categoryStoreFragment;
    }

    /**
     * Inflates the tab layout and reads the arguments; the cast of the application requires it to
     * be a MyGlobalValue, or a ClassCastException is thrown here.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_bookcategorystoreviewpager, viewGroup, false);
        appState = (MyGlobalValue) getActivity().getApplication();
        position = getArguments().getInt("myposition");
        categoryId = getArguments().getString("category_id");
        return rootView;
    }

    /**
     * Sets up the tab chosen by position; the whole setup sits in one try block, so an exception
     * only logs a message and leaves the tab partly wired.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            recyclerView = rootView.findViewById(R.id.BookCategoryStoreViewPager_recycler);
            // The tab index is stored as the view tag and read back below, so typeIndex always
            // equals position for the listeners created here.
            recyclerView.setTag(position);

            refreshLayout = rootView.findViewById(R.id.BookCategoryStoreViewPager_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

            // Tab 0 lists content type "5", tab 1 type "2" and tab 2 type "1"; any other index
            // falls to default and gets no adapter or listeners.
            final int typeIndex = (int) recyclerView.getTag();
            switch (typeIndex) {

                case 0: {
                    // Tab 0 adapter for content type "5"; its item count is checked straight after
                    // construction, so it reflects whatever the adapter holds when built.
                    final BookListAdapter adapter = new BookListAdapter(getActivity(), getContext(), "Search_Type", "5");
                    final LinearLayoutManager recylerViewLayoutManager1 = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(recylerViewLayoutManager1);
                    recyclerView.setAdapter(adapter);

                    // load state 996 means there are no more pages to load
                    if (adapter.getItemCount() < 10) {
                        adapter.setLoadState(996);
                    }

                    // Paging listener: onScrolled records the last visible row and
                    // onScrollStateChanged asks for the next page once scrolling stops at the end.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            // Uses this tab's own layout manager, captured as final, so the
                            // position is for this list only.
                            lastVisibleItem = recylerViewLayoutManager1.findLastVisibleItemPosition();
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            // Blocks a second page request until the pending one is answered. The
                            // flag is set back to true by loadStoreList when the response arrives.
                            if (loadEnabled) {
                                // All three conditions must hold: more pages may exist, scrolling
                                // has stopped, and the last visible row is the adapter's last row;
                                // with 20 rows, lastVisibleItem 19 gives 19 + 1 == 20 and triggers
                                // a load.
                                if (adapter.loadState != 996
                                        && newState == RecyclerView.SCROLL_STATE_IDLE
                                        && lastVisibleItem + 1 == adapter.getItemCount()) {

                                    Log.d("search", "監聽到移動準備載入");
                                    // Cleared before the page number changes so further idle
                                    // events cannot queue a second request for the same page.
                                    loadEnabled = false;
                                    // Advances this tab's page number before the request, so a
                                    // scroll from page 2 asks for page 3; onStoreListFailed steps
                                    // it back if that request fails.
                                    appState.pageNumbers.put(typeIndex, appState.pageNumbers.get(typeIndex) + 1);

                                    // Waits 300 ms on the main thread before sending the request;
                                    // the page number is read when the runnable runs, not when it
                                    // is posted.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            ArrayList<String> names = new ArrayList<String>();
                                            loadStoreList(getContext(), "5", appState.pageNumbers.get(typeIndex), adapter);
                                        }
                                    }, 300);
                                }
                            }

                        }
                    });

                    // Reads a shared list from appState and logs how many entries it holds; a null
                    // list or a missing "list" key is caught and only printed.
                    try {
                        storeListJson = appState.type1ListJson;
                        storeListArray  = storeListJson.getJSONArray("list");
                        Log.d("BookCategoryStoreViewPager", "共 " + storeListArray.length() + " 個搜尋結果");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Tap handler for a book row: remembers the scroll offset, stores the chosen
                    // book id, shows the mask and loading views and starts the book request chain.
                    adapter.listener = new BookListAdapter.OnBookClickListener() {
                        @Override
                        public void onBookClick(String savedString) {
                            // Layout position of the first attached child, i.e. the top visible
                            // row, saved so the list can return there after the book page is
                            // closed.
                            appState.scrollPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                            Log.d("BookCategoryStoreViewPager", "0.recyclerView position : "+recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)));
                            appState.bookId = String.valueOf(savedString);
                            // These views stay visible until the chain reaches the book page or a
                            // failing step hides them.
                            appState.maskView.setVisibility(View.VISIBLE);
                            appState.loadingView.setVisibility(View.VISIBLE);
                            loadStoreProduct(getContext());
                        }
                    };

                    // scroll back to the saved position of this tab
                    if (appState.lastReaderType == PageTypes.PageType.BookInformation && appState.savedTabIndex == 0) {
                        Log.d("BookCategoryStoreViewPager", "0.recyclerView position : " + appState.scrollPosition);
                        appState.scrollToPosition(recyclerView, appState.scrollPosition);
                    }

                    // Pull-to-refresh: replaces this tab's stored list with an empty one, resets
                    // the page to 1 and reloads page 1, which replaces rather than appends in
                    // loadStoreList.
                    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            JSONObject emptyJson;
                            try {
                                // Empty list with status 200, the same shape loadStoreList stores
                                // when the server has no results; if parsing fails the stored list
                                // is set to null instead.
                                emptyJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                emptyJson = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                                emptyJson = null;
                            }
                            // Clears the content-type "5" list, the same slot a type "5" page-1
                            // response fills in loadStoreList.
                            appState.type5ListJson = emptyJson;
                            appState.pageNumbers.put(typeIndex, 1);
                            loadStoreList(getContext(), "5", appState.pageNumbers.get(typeIndex), adapter);
                        }
                    });
                    break;
                }

                // Tab 1: same wiring as tab 0, but for content type "2" and the type2 list slot.
                case 1: {
                    final BookListAdapter adapter2 = new BookListAdapter(getActivity(), getContext(), "Search_Type", "2");
                    final LinearLayoutManager recylerViewLayoutManager2 = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(recylerViewLayoutManager2);
                    recyclerView.setAdapter(adapter2);

                    if (adapter2.getItemCount() < 10) {
                        adapter2.setLoadState(996);
                    }

                    // Same paging rule as tab 0, checked against adapter2 and this tab's layout
                    // manager.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            lastVisibleItem = recylerViewLayoutManager2.findLastVisibleItemPosition();
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (loadEnabled) {
                                if (adapter2.loadState != 996
                                        && newState == RecyclerView.SCROLL_STATE_IDLE
                                        && lastVisibleItem + 1 == adapter2.getItemCount()) {

                                    Log.d("search", "監聽到移動準備載入");
                                    loadEnabled = false;
                                    // Increments this tab's entry in pageNumbers; typeIndex is 1
                                    // here, so it does not touch tab 0's page count.
                                    appState.pageNumbers.put(typeIndex, appState.pageNumbers.get(typeIndex) + 1);

                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            ArrayList<String> names = new ArrayList<String>();
                                            loadStoreList(getContext(), "2", appState.pageNumbers.get(typeIndex), adapter2);
                                        }
                                    }, 300);
                                }
                            }

                        }
                    });

                    // Same logging read as tab 0; a failure is printed and setup continues.
                    try {
                        storeListJson = appState.type1ListJson;
                        storeListArray  = storeListJson.getJSONArray("list");
                        Log.d("BookCategoryStoreViewPager", "共 " + storeListArray.length() + " 個搜尋結果");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same tap handling as tab 0; the log prefix marks tab 1.
                    adapter2.listener = new BookListAdapter.OnBookClickListener() {
                        @Override
                        public void onBookClick(String savedString) {
                            appState.scrollPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                            Log.d("BookCategoryStoreViewPager", "1.recyclerView position : "+recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)));
                            appState.bookId = String.valueOf(savedString);
                            appState.maskView.setVisibility(View.VISIBLE);
                            appState.loadingView.setVisibility(View.VISIBLE);
                            loadStoreProduct(getContext());
                        }
                    };

                    // Restores the scroll position only when returning from the book page to tab
                    // 1.
                    if (appState.lastReaderType == PageTypes.PageType.BookInformation && appState.savedTabIndex == 1) {
                        Log.d("BookCategoryStoreViewPager", "1.recyclerView position : " + appState.scrollPosition);
                        appState.scrollToPosition(recyclerView, appState.scrollPosition);
                    }

                    // Refresh for tab 1: clears the type2 list slot and reloads content type "2"
                    // from page 1.
                    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            JSONObject emptyJson;
                            try {
                                emptyJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                emptyJson = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                                emptyJson = null;
                            }
                            appState.type2ListJson = emptyJson;
                            appState.pageNumbers.put(typeIndex, 1);
                            loadStoreList(getContext(), "2", appState.pageNumbers.get(typeIndex), adapter2);
                        }
                    });
                    break;
                }

                // Tab 2: same wiring, for content type "1" and the type1 list slot.
                case 2: {
                    final BookListAdapter adapter3 = new BookListAdapter(getActivity(), getContext(), "Search_Type", "1");
                    final LinearLayoutManager recylerViewLayoutManager3 = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(recylerViewLayoutManager3);
                    recyclerView.setAdapter(adapter3);

                    if (adapter3.getItemCount() < 10) {
                        adapter3.setLoadState(996);
                    }

                    // Same paging rule, using adapter3 and its layout manager.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            lastVisibleItem = recylerViewLayoutManager3.findLastVisibleItemPosition();
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (loadEnabled) {
                                if (adapter3.loadState != 996
                                        && newState == RecyclerView.SCROLL_STATE_IDLE
                                        && lastVisibleItem + 1 == adapter3.getItemCount()) {

                                    Log.d("search", "監聽到移動準備載入");
                                    loadEnabled = false;
                                    appState.pageNumbers.put(typeIndex, appState.pageNumbers.get(typeIndex) + 1);

                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            ArrayList<String> names = new ArrayList<String>();
                                            loadStoreList(getContext(), "1", appState.pageNumbers.get(typeIndex), adapter3);
                                        }
                                    }, 300);
                                }
                            }

                        }
                    });

                    // Reads a shared list outside the try block; only the array lookup below is
                    // guarded.
                    storeListJson = appState.type5ListJson;
                    try {
                        storeListArray  = storeListJson.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Same tap handling; the log prefix marks tab 2.
                    adapter3.listener = new BookListAdapter.OnBookClickListener() {
                        @Override
                        public void onBookClick(String savedString) {
                            appState.scrollPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
                            Log.d("BookCategoryStoreViewPager", "2.recyclerView position : "+recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)));
                            appState.bookId = String.valueOf(savedString);
                            appState.maskView.setVisibility(View.VISIBLE);
                            appState.loadingView.setVisibility(View.VISIBLE);
                            loadStoreProduct(getContext());
                        }
                    };

                    // Restores the scroll position only when returning from the book page to tab
                    // 2.
                    if (appState.lastReaderType == PageTypes.PageType.BookInformation && appState.savedTabIndex == 2) {
                        Log.d("BookCategoryStoreViewPager", "2.recyclerView position : " + appState.scrollPosition);
                        appState.scrollToPosition(recyclerView, appState.scrollPosition);
                    }

                    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            JSONObject emptyJson;
                            try {
                                emptyJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                emptyJson = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                                emptyJson = null;
                            }
                            // Clears the type1 list slot, which type "1" responses fill in
                            // loadStoreList.
                            appState.type1ListJson = emptyJson;
                            appState.pageNumbers.put(typeIndex, 1);
                            loadStoreList(getContext(), "1", appState.pageNumbers.get(typeIndex), adapter3);
                        }
                    });
                    break;
                }

                // Any index beyond 2 leaves the list without adapter, scroll listener or refresh
                // handler.
                default:
                    break;
            }

        } catch (Exception e) {
            // Only a log line is written, without the stack trace, so setup failures show up only
            // as this message.
            Log.d("BookCategoryStoreViewPager", "onActivityCreated Exception");
        }

    }

    /**
     * First step of the book chain: requests the product by appState.bookId and, on status 200,
     * saves its details, sends an analytics event and moves on to loadChapters.
     */
    private void loadStoreProduct(final Context ctx) {
        ApiRequestTask apiRequestTask;

        // The ParamsProvider builds the request parameters: one id parameter taken from
        // appState.bookId.
        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"id"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{appState.bookId};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // A null result is taken as a network failure; this branch hides only the
                    // loading views, leaving the progress view untouched.
                    if (result != null) {
                        JSONObject tempJson = new JSONObject(result);
                        // The status field is compared as a string, so a numeric 200 or a string
                        // "200" both match.
                        if (tempJson.get("status").toString().equals("200")) {
                            Log.d("BookCategoryStoreViewPager", "content : " + result);

                            // Saved before the label is built; later steps read the writer
                            // account, id, content type and cover image from this object.
                            appState.bookDetailJson = tempJson;

                            // Maps content type "1", "2" or "3" to a store section label; any
                            // other value gives an empty label, so the event path then holds two
                            // slashes in a row.
                            String contenttype = tempJson.get("contenttype").toString();
                            String dcstoreLabel;
                            switch (contenttype) {
                                case "1":
                                    dcstoreLabel = "讀小說";
                                    break;
                                case "2":
                                    dcstoreLabel = "出版創作";
                                    break;
                                case "3":
                                    dcstoreLabel = "有聲書";
                                    break;
                                default:
                                    dcstoreLabel = "";
                                    break;
                            }

                            // Event path joins the label, main_category, sub_category and title;
                            // with content type "3", main "A", sub "B" and title "T" it reads
                            // 市集/有聲書/作品頁/A/B/T. A missing key throws and ends the chain before
                            // loadChapters.
                            GaTracker.trackEvent(ctx, "作品頁來源", "分類頁", appState.gaScreenName,
                                    "市集/" + dcstoreLabel + "/作品頁/" + tempJson.get("main_category").toString() + "/"
                                            + tempJson.get("sub_category").toString() + "/" + tempJson.get("title").toString());
                            loadChapters(ctx);
                        } else {
                            // Non-200 product status: tells the user the book was not found and
                            // hides the progress and loading views, the same views endBookChain
                            // hides.
                            Toast.makeText(ctx, "找不到這本書", Toast.LENGTH_SHORT).show();
                            appState.progressView.setVisibility(View.GONE);
                            appState.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        appState.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    // Parsing or lookup failures end the chain so the mask and loading views do
                    // not stay on screen.
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }

            }
        };
        // Request type "0" and the login token as cookie are set on the task setRequestType
        // returns, before it is started.
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        // Runs on the shared thread pool so this request does not wait behind other AsyncTasks on
        // the default serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProduct");
    }

    /**
     * Stores the writer's account data in appState.writerInfo, then loads the forum.
     */
    private void loadWriterAccount(Context ctx, final String writerAccount) {
        ApiRequestTask apiRequestTask;

        // Sends the writer's account with action "select".
        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"account", "action"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{writerAccount, "select"};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject tempJson = new JSONObject(result);
                        // Only status 200 stores the writer data and continues; the forum step
                        // gets type "3", the book id from bookDetailJson and 10 items per page.
                        if (tempJson.get("status").toString().equals("200")) {
                            Log.d("BookCategoryStoreViewPager", "20180425 content : " + result);
                            appState.writerInfo = tempJson;
                            // bookDetailJson was set by loadStoreProduct at the start of this
                            // chain, so the id here is the tapped book's.
                            loadForum(getContext(), "3", "" + appState.bookDetailJson.getString("id"), "10");
                        } else {
                            // Non-200 answer: short toast, then the chain stops through
                            // endBookChain.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            endBookChain();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        endBookChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /**
     * Requests one page of 10 items for a content type and this tab's category, then stores the
     * result in the matching appState list and tells the adapter to reload.
     */
    private void loadStoreList(Context ctx, final String type, final int page, final BookListAdapter adapter) {
        ApiRequestTask apiRequestTask;

        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"contenttype", "type", "amount_per_page", "page", "category", "platform"};
                    }

                    @Override
                    public String[] getParamValues() {
                        // Values line up with the names above: contenttype "2", the given type, 10
                        // per page, the page number, categoryId and platform "2".
                        return new String[]{"2", type, Integer.toString(10), page + "", categoryId, "2"};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                // Only page loads above 1 come from the scroll listener, which is the only code
                // that clears loadEnabled, so a page-1 refresh leaves the flag alone; it is reset
                // for null and failed responses too.
                if (page > 1) {
                    loadEnabled = true;
                }
                try {

                    if (result != null) {
                        JSONObject tempJson = new JSONObject(result);
                        // Status is checked before the list is read; a missing "list" key is
                        // caught by the inner try and skips the refresh-stop and adapter reload
                        // below.
                        if (tempJson.get("status").toString().equals("200")) {

                            try {
                                JSONArray temp = tempJson.getJSONArray("list");
                                // A non-empty page is stored; an empty one marks the end of the
                                // list or, when nothing has been loaded, stores an empty list.
                                if (temp.length() != 0) {

                                    // Sets load state 998, a value other than 996, so the scroll
                                    // listener may ask for further pages again.
                                    adapter.setLoadState(998);

                                    // pick the stored list for this content type
                                    int choice;
                                    // Type "1" to "5" map to slots 0 to 4, and so to type1ListJson
                                    // through type5ListJson; any other type goes to defaultJson.
                                    switch (type) {
                                        case "1":
                                            choice = 0;
                                            break;
                                        case "2":
                                            choice = 1;
                                            break;
                                        case "3":
                                            choice = 2;
                                            break;
                                        case "4":
                                            choice = 3;
                                            break;
                                        case "5":
                                            choice = 4;
                                            break;
                                        default:
                                            choice = -1;
                                            break;
                                    }

                                    // the first page replaces the stored list, later pages are appended
                                    switch (choice) {
                                        case 0:
                                            if (page == 1) {
                                                appState.type1ListJson = tempJson;
                                            } else {
                                                // Appends each new item to the list already stored
                                                // for this type; the stored list must already exist,
                                                // so page 1 has to have been loaded first.
                                                for (int j = 0; j < tempJson.getJSONArray("list").length(); j++) {
                                                    appState.type1ListJson.getJSONArray("list").put(tempJson.getJSONArray("list").getJSONObject(j));
                                                }
                                            }
                                            break;

                                        case 1:
                                            if (page == 1) {
                                                appState.type2ListJson = tempJson;
                                            } else {
                                                for (int j = 0; j < tempJson.getJSONArray("list").length(); j++) {
                                                    appState.type2ListJson.getJSONArray("list").put(tempJson.getJSONArray("list").getJSONObject(j));
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (page == 1) {
                                                appState.type3ListJson = tempJson;
                                            } else {
                                                for (int j = 0; j < tempJson.getJSONArray("list").length(); j++) {
                                                    appState.type3ListJson.getJSONArray("list").put(tempJson.getJSONArray("list").getJSONObject(j));
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (page == 1) {
                                                appState.type4ListJson = tempJson;
                                            } else {
                                                for (int j = 0; j < tempJson.getJSONArray("list").length(); j++) {
                                                    appState.type4ListJson.getJSONArray("list").put(tempJson.getJSONArray("list").getJSONObject(j));
                                                }
                                            }
                                            break;
                                        case 4:
                                            if (page == 1) {
                                                appState.type5ListJson = tempJson;
                                            } else {
                                                for (int j = 0; j < tempJson.getJSONArray("list").length(); j++) {
                                                    appState.type5ListJson.getJSONArray("list").put(tempJson.getJSONArray("list").getJSONObject(j));
                                                }
                                            }
                                            break;
                                        default:
                                            // Types outside "1" to "5" replace defaultJson and are
                                            // never appended, whatever the page number.
                                            appState.defaultJson = tempJson;
                                            break;
                                    }


                                } else if (temp.length() == 0) {
                                    // Empty page after earlier rows: the end has been reached, so
                                    // the 996 state stops further page requests.
                                    if (adapter.getItemCount() > 0) {
                                        adapter.setLoadState(996);
                                    } else {
                                        // No rows at all: stores an empty list with status 200 in
                                        // the same slot a page would fill, so the adapter sees an
                                        // empty result instead of stale data.
                                        String jsonStr = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
                                        JSONObject tempJson2 = new JSONObject(jsonStr);

                                        // Same type-to-slot mapping as for non-empty pages.
                                        int choice;
                                        switch (type) {
                                            case "1":
                                                choice = 0;
                                                break;
                                            case "2":
                                                choice = 1;
                                                break;
                                            case "3":
                                                choice = 2;
                                                break;
                                            case "4":
                                                choice = 3;
                                                break;
                                            case "5":
                                                choice = 4;
                                                break;
                                            default:
                                                choice = -1;
                                                break;
                                        }

                                        switch (choice) {
                                            case 0:
                                                appState.type1ListJson = tempJson2;
                                                break;
                                            case 1:
                                                appState.type2ListJson = tempJson2;
                                                break;
                                            case 2:
                                                appState.type3ListJson = tempJson2;
                                                break;
                                            case 3:
                                                appState.type4ListJson = tempJson2;
                                                break;
                                            case 4:
                                                appState.type5ListJson = tempJson2;
                                                break;
                                            default:
                                                appState.defaultJson = tempJson2;
                                                break;
                                        }

                                    }
                                }

                                // Stops the refresh spinner for both a pull-to-refresh and a
                                // scroll load once the response has been stored.
                                refreshLayout.setRefreshing(false);
                                // Runs after the stored list has been updated, so the adapter
                                // reloads from the new data.
                                adapter.loadData(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Non-200 list status: shows a message and rolls the page number back
                            // through onStoreListFailed.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            onStoreListFailed(page);
                        }
                    } else {
                        // A null result is treated as a connection failure and handled like a bad
                        // status.
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        onStoreListFailed(page);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Same task setup as the other requests: request type "0", login token as cookie,
        // thread-pool executor.
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductList");
    }

    /**
     * Asks for the book's score with an empty score value, stores it in appState.ratingJson, then
     * loads either the writer account or the forum.
     */
    private void loadScore(Context ctx, final String account, final String bookId) {
        ApiRequestTask apiRequestTask;

        // Sends type "2", the account, the book id and an empty score value; callers pass an empty
        // account.
        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"type", "account", "id", "score"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{"2", account, bookId, ""};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        Log.d("BookCategoryStoreViewPager", "20180503 content " + bookId + " : " + result);
                        // A null result skips parsing and goes to the connection-failure branch.
                        JSONObject tempJson = new JSONObject(result);
                        if (tempJson.get("status").toString().equals("200")) {
                            Log.d("BookCategoryStoreViewPager", "20180503 content : " + result);
                            // Stored before the writer check so the book page has the rating
                            // whether or not the writer step runs.
                            appState.ratingJson = tempJson;
                            Log.d("BookCategoryStoreViewPager",
                                    "20180425 writer_account : " + appState.bookDetailJson.get("writer_account").toString());
                            // An empty writer_account skips the writer account request.
                            // writerInfo is cleared so a previous book's writer data is not
                            // left in place.
                            if (!appState.bookDetailJson.get("writer_account").toString().equals("")) {
                                loadWriterAccount(getContext(), appState.bookDetailJson.get("writer_account").toString());
                                return;
                            }
                            appState.writerInfo = null;
                            // No writer account: writerInfo is cleared and the chain goes straight
                            // to the forum with type "3" and 10 items per page.
                            loadForum(getContext(), "3", "" + appState.bookDetailJson.getString("id"), "10");
                        } else {
                            // Non-200 score status ends the chain; the book page is not opened.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            endBookChain();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        endBookChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }
            }
        };
        // Started with request type "0" on the thread pool, like the other steps.
        apiRequestTask.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Score");
    }

    /**
     * Last step: stores the forum list in appState.commentArray, hides the progress view and opens
     * the book page from bookDetailJson.
     */
    private void loadForum(Context ctx, final String type, final String bookId, final String amountPerPage) {
        // Always asks for the first page of the forum list.
        final int page = 1;
        ApiRequestTask apiRequestTask;

        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                    }

                    @Override
                    public String[] getParamValues() {
                        // Values follow the parameter names: the forum type, appState.account as
                        // writer_account, the book id, the page size and page "1".
                        return new String[]{type, appState.account, bookId, amountPerPage, "" + page};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject tempJson;
                        // an empty response is treated as an empty list
                        if (result.trim().length() > 0) {
                            tempJson = new JSONObject(result);
                        } else {
                            // Blank result text becomes an empty list with status 200, so a book
                            // without comments still opens.
                            tempJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        if (tempJson.get("status").toString().equals("200")) {
                            Log.d("BookCategoryStoreViewPager", "content : " + result);
                            JSONArray list = tempJson.getJSONArray("list");
                            // The list is stored before the book page opens, so the page reads
                            // this book's comments.
                            appState.commentArray = list;
                            // Only the progress view is hidden here; the loading views stay as
                            // openBookDetail finds them.
                            appState.progressView.setVisibility(View.GONE);
                            // An account equal to "" is passed as "GUEST"; a null account is
                            // passed through, since "".equals(null) is false. The cover comes from
                            // bookDetailJson and the target page is a new BookInformationFragment.
                            appState.openBookDetail(appState.bookId, "".equals(appState.account) ? "GUEST" : appState.account,
                                    appState.bookDetailJson.get("imgcover").toString(), PageTypes.PageType.BookCategoryStore,
                                    BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
                        } else {
                            // Non-200 forum status ends the chain without opening the book page.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            endBookChain();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        endBookChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/Forum");
    }

    /**
     * Second chain step: requests the chapter list ordered by chapter, stores the response through
     * setBookInfo and picks the next step by sign-in state.
     */
    private void loadChapters(final Context ctx) {
        // Computed once before the request; a null or empty account is sent as "".
        final String account = appState.account != null && !appState.account.equals("") ? appState.account : "";
        ApiRequestTask apiRequestTask;

        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"id", "order_by", "account"};
                    }

                    @Override
                    public String[] getParamValues() {
                        // Logs whether appState.account is null at the time the parameters are
                        // built.
                        Log.d("BookCategoryStoreViewPager", "" + (appState.account == null));
                        return new String[]{appState.bookId, "chapter", account};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // Parsed without a null check; any exception from a null or malformed result
                    // is caught below and ends the chain.
                    JSONObject tempJson = new JSONObject(result);
                    // Handed to setBookInfo before the status is checked, so a non-200 answer is
                    // passed on as well.
                    appState.setBookInfo(tempJson);
                    Log.d("BookCategoryStoreViewPager", "status : " + tempJson.get("status").toString());
                    // On status 200, a non-empty login token leads to account data, shelf and then
                    // score; without one the chain goes straight to the score step.
                    if (tempJson.get("status").toString().equals("200")) {
                        // signed-in users load their account data first
                        if (appState.loginToken != null && !appState.loginToken.equals("")) {
                            loadAccountData(ctx);
                        } else {
                            loadScore(ctx, "", appState.bookId);
                        }
                    } else {
                        // Non-200 chapter status: shows the book-not-found message and hides the
                        // progress and loading views.
                        Toast.makeText(ctx, "找不到這本書", Toast.LENGTH_SHORT).show();
                        appState.progressView.setVisibility(View.GONE);
                        appState.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }
            }
        };
        // Sent with the login token as cookie on the thread-pool executor.
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * Signed-in step: stores the account data in appState.contentJson, then loads the shelf.
     */
    private void loadAccountData(final Context ctx) {
        ApiRequestTask apiRequestTask;

        // Asks for the signed-in account's data with action "select".
        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"account", "action"};
                    }

                    @Override
                    public String[] getParamValues() {
                        // Reads appState.account when the parameters are built; this step only
                        // runs when a login token exists.
                        return new String[]{appState.account, "select"};
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject tempJson = new JSONObject(result);
                        if (tempJson.get("status").toString().equals("200")) {
                            Log.d("BookCategoryStoreViewPager", "content : " + result);
                            appState.contentJson = tempJson;
                            // Shelf request runs only after contentJson is stored.
                            loadMyShelf(ctx);
                        } else {
                            // Non-200 account status ends the chain.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            endBookChain();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        endBookChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/AccountData");
    }

    /**
     * Stores the shelf list for the book's content type in appState.purchaseJsonArray, then goes on to the
     * score request.
     */
    private void loadMyShelf(final Context ctx) {
        ApiRequestTask apiRequestTask;

        apiRequestTask = new ApiRequestTask(ctx, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"account", "contenttype"};
                    }

                    @Override
                    public String[] getParamValues() {
                        // The shelf is queried for the tapped book's content type, read from
                        // bookDetailJson set in loadStoreProduct.
                        try {
                            return new String[]{"" + appState.account, "" + appState.bookDetailJson.getString("contenttype")};
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // When contenttype is missing the provider returns null instead of
                            // values.
                            return null;
                        }
                    }
                });
        apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        Log.d("BookCategoryStoreViewPager", "content : " + result);
                        JSONObject tempJson = new JSONObject(result);
                        if (tempJson.get("status").toString().equals("200")) {
                            JSONArray list = tempJson.getJSONArray("list");
                            // Stored before the score step so the book page has the shelf list.
                            appState.purchaseJsonArray = list;
                            // Continues to the score step with an empty account, as the signed-out
                            // path does.
                            loadScore(ctx, "", appState.bookId);
                        } else {
                            // Uses the activity from MyGlobalValue for the toast, not this
                            // fragment's getActivity.
                            Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            endBookChain();
                        }
                    } else {
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        endBookChain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    endBookChain();
                } catch (Exception e) {
                    e.printStackTrace();
                    endBookChain();
                }
            }
        };
        ApiRequestTask requestTask = apiRequestTask.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/MyShelf");
    }

    /**
     * Shared exit for failed chain steps: hides the progress view and the loading views shown when
     * the book was tapped.
     */
    private void endBookChain() {
        appState.progressView.setVisibility(View.GONE);
        appState.hideLoadingViews();
    }

    /**
     * Handles a failed or empty list response: stops the refresh spinner and undoes the page
     * increment made by the scroll listener.
     */
    private void onStoreListFailed(int page) {
        refreshLayout.setRefreshing(false);
        // Rolls back only pages above 1 and only if the counter still holds the failed page; after
        // a failed page 3 request the counter goes from 3 to 2, so the next scroll asks for 3
        // again.
        if (page > 1 && appState.pageNumbers.get(position) == page) {
            appState.pageNumbers.put(position, page - 1);
        }
    }


}
