/*
 * Shows one tab of store search results, and drives both list paging and the chain of requests
 * that opens a book's detail page. onCreateView reads the tab position and query from the
 * arguments. onActivityCreated then builds a SearchResultAdapter for tabs 0 to 3, writes the
 * result summary, and installs scroll, refresh and item-click listeners. A bottom scroll or a
 * refresh calls loadSearchResults, which fetches the whole result set to split it by contenttype
 * and fill the counts, then calls loadSearchPage, which stores or appends one ten-item page into
 * shared JSON held on MyGlobalValue. An item click runs loadBookDetail and loadChapters,
 * optionally loadAccountData and loadShelf, then loadScore, optionally loadWriterAccount, and
 * finally loadForum; each step starts the next from its response and stores its part on app, while
 * the loading flag and app.pageCounts are shared between the scroll listeners and the paging
 * responses.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves the tab given by its position. The stored result lists live on the
 * MyGlobalValue application object, so every tab built for the same search reads and writes the
 * same searchAllJson and searchTab1Json to searchTab3Json fields rather than a copy of its own.
 */
public final class SearchViewPagerFragment extends Fragment {

    private TextView titleView;

    /**
     * Application object, cast in onCreateView. It holds the search JSON, page counters, book
     * detail state and the loading views, so it must be set before any listener or request in this
     * class runs.
     */
    MyGlobalValue app;

    /**
     * Tab index read from the myposition argument. It is also set as the tag of countView and
     * recyclerView, and onActivityCreated reads it back from the recycler's tag to choose the tab
     * branch.
     */
    private int position;
    /**
     * Query read from the searchstring argument; every search request sends it. The summary text
     * is built from app.searchKeyword instead, so the shown keyword and the sent query come from
     * different places.
     */
    String searchString;
    View rootView;
    TextView summaryView;
    TextView countView;
    RecyclerView recyclerView;
    /**
     * listData and listArray hold the JSON and list last chosen for the summary, either by
     * onActivityCreated or by loadSearchResults. listArray.length() is the number written into
     * countView and the summary, so whichever path ran last decides the count shown.
     */
    JSONObject listData;
    JSONArray listArray;
    SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;

    private int pageNumber = 0;

    /**
     * Guards the scroll-triggered loads. It is cleared when a load is scheduled and set back once
     * the page response has arrived or the request has failed.
     */
    Boolean loading = true;

    /**
     * The position and query go into the arguments Bundle under myposition and searchstring, so
     * onCreateView can read them again when the system recreates the fragment, which plain
     * constructor fields would not survive.
     */
    public static SearchViewPagerFragment newInstance(final int position, String s) {
        SearchViewPagerFragment f = new SearchViewPagerFragment();
        Bundle b = new Bundle();
        b.putInt("myposition", position);
        b.putString("searchstring", s);
        f.setArguments(b);
        return f;
    }

    // Loads the selected book's detail, then continues with its chapters
    private void loadBookDetail(final Context context) {
        // The id sent is app.bookId. Each item click sets app.bookId just before calling this
        // method, so the request refers to the tapped row.
        ApiRequestTask bookTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"id"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{app.bookId};
            }
        });
        bookTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject responseAll = new JSONObject(result);

                        // Only status 200 continues the chain. The parsed object becomes
                        // app.bookDetailJson, which the later steps read for contenttype,
                        // writer_account, id and imgcover, so this step has to succeed before any
                        // of them can run.
                        if (responseAll.get("status").toString().equals("200")) {
                            Log.d("SearchViewPager", "content : " + result);
                            app.bookDetailJson = responseAll;
                            String listType = "";
                            // Maps contenttype 1, 2 or 3 to a label for the analytics path. Any
                            // other value leaves listType empty, which gives an empty first
                            // segment after the fixed prefix of the path.
                            switch (responseAll.get("contenttype").toString()) {
                                case "1":
                                    listType = "讀小說";
                                    break;
                                case "2":
                                    listType = "出版創作";
                                    break;
                                case "3":
                                    listType = "有聲書";
                                    break;
                                default:
                                    break;
                            }
                            // Sends an event with app.account and a slash-separated path built
                            // from the type label, main_category, sub_category and title. A
                            // missing key throws JSONException here, which the catch below turns
                            // into the not-found toast with the loading views hidden.
                            GaTracker.trackEvent(context, "作品頁來源", "功能操作", app.account, "市集/" + listType + "/作品頁/" + responseAll.get("main_category").toString() + "/" + responseAll.get("sub_category").toString() + "/" + responseAll.get("title").toString());
                            // Hides the soft keyboard for the window that holds rootView before
                            // the detail flow continues.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                            // The chapter request is posted 200 ms later instead of starting at
                            // once; the Runnable captures the same context that was passed to this
                            // method.
                            Handler loadTimeHandler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    loadChapters(context);
                                }
                            };
                            loadTimeHandler.postDelayed(r, 200);
                        } else {
                            // A non-200 status ends the chain: after the toast, loadingView is set
                            // to GONE and app.hideLoadingViews() runs, undoing the loading state
                            // shown by the item click.
                            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                            app.loadingView.setVisibility(View.GONE);
                            app.hideLoadingViews();
                        }
                    } else {
                        // A null result is treated as a connection problem. This path calls
                        // hideLoadingViews only and does not set loadingView to GONE directly,
                        // unlike the other failure paths in this method.
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        app.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    // Parse errors and any other exception end the chain in the same way as a
                    // non-200 status.
                    e.printStackTrace();
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    app.loadingView.setVisibility(View.GONE);
                    app.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    app.loadingView.setVisibility(View.GONE);
                    app.hideLoadingViews();
                }
            }
        };
        // The task returned by setRequestType gets app.loginToken as its cookie and runs on
        // AsyncTask's thread-pool executor, so it can run in parallel with other pending tasks
        // instead of queuing behind them on the serial executor.
        ApiRequestTask request = bookTask.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/ShowStoreProduct");
    }

    /**
     * Requests the score for bookId with type "2" and stores it in app.ratingJson. From this step
     * on, a failure only shows a toast, and the loading views shown on item click are left
     * visible.
     */
    private void loadScore(final Context context, final String bookId) {
        // Sends type 2 and the bookId argument. Callers pass app.bookId: loadChapters does so when
        // there is no login token, and loadShelf does so otherwise.
        ApiRequestTask task5 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"type", "id"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{"2", bookId};
            }
        });
        task5.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        Log.d("SearchViewPager", "20180503 content " + bookId + " : " + result);
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.get("status").toString().equals("200")) {
                            Log.d("SearchViewPager", "20180503 content : " + result);
                            // The rating is kept on app.ratingJson. bookDetailJson must already
                            // have been set by loadBookDetail, because the next lines read
                            // writer_account from it.
                            app.ratingJson = resultJson;

                            Log.d("SearchViewPager", "20180425 writer_account : " + app.bookDetailJson.get("writer_account").toString());

                            // An empty writer_account skips the writer lookup and clears
                            // writerInfo, so no earlier book's writer data is left behind.
                            if (!app.bookDetailJson.get("writer_account").toString().equals("")) {
                                // Passes getContext() instead of the context argument, so this
                                // step uses the fragment's context at the moment the response
                                // arrives.
                                loadWriterAccount(getContext(), app.bookDetailJson.get("writer_account").toString());
                            } else {
                                app.writerInfo = null;
                                // The same forum call as after the writer lookup, so both branches
                                // end in loadForum and the opening of the detail page.
                                loadForum(getContext(), "3", "" + app.bookDetailJson.getString("id"), "10");
                            }
                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Exceptions are only printed. A missing writer_account or id key in
                    // bookDetailJson also lands here and stops the chain.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task5
                .setRequestType("0")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/Score");
    }

    // Fetches all search results and splits them by content type
    private void loadSearchResults(final Context context, final String query, final TextView summaryTextView, final TextView countTextView, final String tabType, final int pageCount, final SearchResultAdapter adapter) {
        // Requests the whole result set in one call, as page 1 with amount_per_page 9999999 and
        // platform 2. Unlike loadSearchPage it sends no contenttype, so one response feeds all
        // four tabs.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"searchstring", "amount_per_page", "page", "platform"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{query, "9999999", "1", "2"};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject responseAll = new JSONObject(result);
                        if (responseAll.get("status").toString().equals("200")) {
                            // Pages after the first keep the stored pages; the full set only feeds the counts.
                            JSONObject[] storedPages = {app.searchAllJson, app.searchTab1Json, app.searchTab2Json, app.searchTab3Json};

                            JSONArray resultArray;
                            try {
                                // A response without a list key throws here and is caught below,
                                // leaving all four stored objects as they were. The count and
                                // summary code after this try still runs.
                                resultArray = responseAll.getJSONArray("list");

                                // An empty object with status 200 and an empty list. The empty
                                // branch assigns this same instance to all four fields, so they
                                // alias one JSONObject until something replaces them.
                                JSONObject restEmpty = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                                if (resultArray.length() == 0) {
                                    app.searchAllJson = restEmpty;
                                    app.searchTab1Json = restEmpty;
                                    app.searchTab2Json = restEmpty;
                                    app.searchTab3Json = restEmpty;
                                } else {
                                    // Each tab object holds only a list key and no status, while
                                    // searchAllJson takes the full response as it arrived.
                                    JSONObject tab1DataObject = new JSONObject();
                                    JSONObject tab2DataObject = new JSONObject();
                                    JSONObject tab3DataObject = new JSONObject();
                                    JSONObject tabAllDataObject = new JSONObject();

                                    List<JSONObject> jsonValues1 = new ArrayList<JSONObject>();
                                    List<JSONObject> jsonValues2 = new ArrayList<JSONObject>();
                                    List<JSONObject> jsonValues3 = new ArrayList<JSONObject>();

                                    // Copies sixteen fields of each entry into a new object.
                                    // getString throws JSONException on a missing key, which
                                    // aborts the whole split: the assignments after the loop are
                                    // skipped and the four fields keep their previous values.
                                    for (int i = 0; i < resultArray.length(); i++) {
                                        JSONObject book = new JSONObject();
                                        book.put("id", resultArray.getJSONObject(i).getString("id"));
                                        book.put("title", resultArray.getJSONObject(i).getString("title"));
                                        book.put("imgcover", resultArray.getJSONObject(i).getString("imgcover"));
                                        book.put("author", resultArray.getJSONObject(i).getString("author"));
                                        book.put("status_status", resultArray.getJSONObject(i).getString("status_status"));
                                        book.put("publish_article", resultArray.getJSONObject(i).getString("publish_article"));
                                        book.put("words", resultArray.getJSONObject(i).getString("words"));
                                        book.put("view", resultArray.getJSONObject(i).getString("view"));
                                        book.put("collection", resultArray.getJSONObject(i).getString("collection"));
                                        book.put("share", resultArray.getJSONObject(i).getString("share"));
                                        book.put("main_category", resultArray.getJSONObject(i).getString("main_category"));
                                        book.put("sub_category", resultArray.getJSONObject(i).getString("sub_category"));
                                        book.put("contenttype", resultArray.getJSONObject(i).getString("contenttype"));
                                        book.put("contentrating", resultArray.getJSONObject(i).getString("contentrating"));
                                        book.put("publishtime", resultArray.getJSONObject(i).getString("publishtime"));
                                        book.put("summary", resultArray.getJSONObject(i).getString("summary"));

                                        // Entries whose contenttype is not 1, 2 or 3 go into no
                                        // tab list but stay in searchAllJson, so the all-tab count
                                        // can exceed the sum of the three tab counts. Example:
                                        // contenttypes 1, 1, 3 and 4 give counts of 4, 2, 0 and 1.
                                        switch (resultArray.getJSONObject(i).getString("contenttype")) {
                                            case "1":
                                                jsonValues1.add(book);
                                                break;
                                            case "2":
                                                jsonValues2.add(book);
                                                break;
                                            case "3":
                                                jsonValues3.add(book);
                                                break;
                                        }
                                    }
                                    tab1DataObject.put("list", new JSONArray(jsonValues1));
                                    tab2DataObject.put("list", new JSONArray(jsonValues2));
                                    tab3DataObject.put("list", new JSONArray(jsonValues3));

                                    app.searchAllJson = responseAll;
                                    app.searchTab1Json = tab1DataObject;
                                    app.searchTab2Json = tab2DataObject;
                                    app.searchTab3Json = tab3DataObject;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // tabType is the tab index as a string. Any value outside 0 to 3 maps
                            // to -1, which matches no case below, so listData keeps whatever it
                            // held before.
                            int currentItem;
                            switch (tabType) {
                                case "0":
                                    currentItem = 0;
                                    break;
                                case "1":
                                    currentItem = 1;
                                    break;
                                case "2":
                                    currentItem = 2;
                                    break;
                                case "3":
                                    currentItem = 3;
                                    break;
                                default:
                                    currentItem = -1;
                            }
                            switch (currentItem) {
                                case 0:
                                    listData = app.searchAllJson;
                                    break;
                                case 1:
                                    listData = app.searchTab1Json;
                                    break;
                                case 2:
                                    listData = app.searchTab2Json;
                                    break;
                                case 3:
                                    listData = app.searchTab3Json;
                                    break;
                            }
                            try {
                                // If listData is null or has no list, the exception is printed and
                                // listArray keeps its previous value, which then drives the count.
                                listArray = listData.getJSONArray("list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The count comes from the full result set, not from the ten-item page
                            // loaded next, so it shows the total for this tab. Example: 25 results
                            // split 12, 8 and 5 show 25 on tab 0 and 12 on tab 1.
                            countTextView.setText(listArray.length() + "");

                            int strColorInt = getResources().getColor(R.color.orange);

                            String prefix = app.searchKeyword + " ， ";
                            String count = listArray.length() + "";
                            String suffix = " 個搜尋結果";

                            String concatstring = prefix + count + suffix;

                            SpannableStringBuilder speString = new SpannableStringBuilder(concatstring);      // 需要处理的文本，类型为String

                            ForegroundColorSpan redSpan = new ForegroundColorSpan(strColorInt);                 // 需要改变的颜色
                            // The orange span starts at prefix.length() - 1, the space just before
                            // the number, and ends after the number. Example: keyword cat gives a
                            // prefix of cat, space, full-width comma and space, length 6; a count
                            // of 12 gives span 5 to 8, which covers that space and 12.
                            speString.setSpan(redSpan, prefix.length() - 1, prefix.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              // 开始改变

                            Log.d("SearchViewPager", "20190103 更新：" + (prefix.length() - 1));
                            Log.d("SearchViewPager", "20190103 更新：" + (count.length()));

                            summaryTextView.setText(speString);         // 变色后的文本显示到对应TextView上面

                            // From page 2 onward, the split full set written above is replaced by
                            // the objects saved before this call, so loadSearchPage appends to the
                            // pages already gathered. On page 1 the split stays for every tab, and
                            // loadSearchPage then overwrites only this tab's entry.
                            if (pageCount > 1) {
                                app.searchAllJson = storedPages[0];
                                app.searchTab1Json = storedPages[1];
                                app.searchTab2Json = storedPages[2];
                                app.searchTab3Json = storedPages[3];
                            }
                            // The page request starts only after the full-set response has been
                            // handled, so the count and summary are updated before the list.
                            loadSearchPage(context, query, tabType, pageCount, adapter);
                        } else {
                            // On these failure paths loading goes back to true, so the next bottom
                            // scroll can try again. pageCounts keeps the increment the scroll
                            // listener already made, so the retry asks for the following page
                            // number.
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            loading = true;
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        loading = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    loading = true;
                }
            }
        };
        ApiRequestTask request = task.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/ShowStoreProductList");
    }

    // Fetches one page of a tab's list and appends it to the stored results
    private void loadSearchPage(final Context context, final String query, final String tabType, final int pageCount, final SearchResultAdapter adapter) {
        // contenttype carries the tab index, 0 to 3, and the request asks for page pageCount with
        // 10 items per page.
        ApiRequestTask task2 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"contenttype", "searchstring", "amount_per_page", "page", "platform"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{tabType, query, "10", pageCount + "", "2"};
            }
        });
        task2.responseListener = new ApiRequestTask.ResponseListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(String result) {
                // Set first, before any check, so every response that arrives, success or not,
                // re-enables scroll loading.
                loading = true;
                try {
                    if (result != null) {
                        JSONObject responseAll = new JSONObject(result);
                        if (responseAll.get("status").toString().equals("200")) {
                            JSONArray resultArray;
                            try {
                                resultArray = responseAll.getJSONArray("list");
                                if (resultArray.length() != 0) {
                                    // State 998 is set whenever a page brings items. The scroll
                                    // listeners skip loading only while adapter.loadState is 996.
                                    adapter.setLoadState(998);
                                    switch (tabType) {
                                        case "0":
                                            // Page 1 replaces the tab's stored object with this
                                            // response; later pages append each new entry to the
                                            // stored list. Example: for a tab with 15 items, the
                                            // stored list holds 10 entries after page 1 and 15
                                            // after page 2.
                                            if (pageCount == 1) {
                                                app.searchAllJson = responseAll;
                                            } else {
                                                // Appending relies on loadSearchResults having
                                                // restored the saved objects first. If the stored
                                                // object lacks a list, getJSONArray throws and the
                                                // page is dropped, and the refresh stop and adapter
                                                // reload below are skipped.
                                                for (int i = 0; i < responseAll.getJSONArray("list").length(); i++) {
                                                    app.searchAllJson.getJSONArray("list").put(responseAll.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;
                                        case "1":
                                            if (pageCount == 1) {
                                                app.searchTab1Json = responseAll;
                                            } else {
                                                for (int i = 0; i < responseAll.getJSONArray("list").length(); i++) {
                                                    app.searchTab1Json.getJSONArray("list").put(responseAll.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;
                                        case "2":
                                            if (pageCount == 1) {
                                                app.searchTab2Json = responseAll;
                                            } else {
                                                for (int i = 0; i < responseAll.getJSONArray("list").length(); i++) {
                                                    app.searchTab2Json.getJSONArray("list").put(responseAll.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;
                                        case "3":
                                            if (pageCount == 1) {
                                                app.searchTab3Json = responseAll;
                                            } else {
                                                for (int i = 0; i < responseAll.getJSONArray("list").length(); i++) {
                                                    app.searchTab3Json.getJSONArray("list").put(responseAll.getJSONArray("list").getJSONObject(i));
                                                }
                                            }
                                            break;
                                        // A tabType outside 0 to 3 stores nothing, but the refresh
                                        // stop and adapter reload below still run.
                                        default:
                                            Log.d("SearchViewPager", "ERROR");
                                            break;
                                    }
                                } else {
                                    if (resultArray.length() == 0) {
                                        // An empty page while the adapter already has items is
                                        // treated as the end of the list: state 996 stops further
                                        // scroll loads for this adapter.
                                        if (adapter.getItemCount() > 0) {
                                            adapter.setLoadState(996);
                                        } else {
                                            // When the adapter has no items, the tab's stored
                                            // object becomes an empty list with status 200 before
                                            // the adapter is reloaded.
                                            JSONObject rest = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                            switch (tabType) {
                                                case "0":
                                                    app.searchAllJson = rest;
                                                    break;
                                                case "1":
                                                    app.searchTab1Json = rest;
                                                    break;
                                                case "2":
                                                    app.searchTab2Json = rest;
                                                    break;
                                                case "3":
                                                    app.searchTab3Json = rest;
                                                    break;
                                                default:
                                                    Log.d("SearchViewPager", "ERROR");
                                                    break;
                                            }
                                        }
                                    }
                                }
                                // Runs for both non-empty and empty pages, but only after a parsed
                                // status-200 response. It is the only call in this class that
                                // stops the refresh indicator.
                                refreshLayout.setRefreshing(false);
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
        ApiRequestTask request = task2.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/ShowStoreProductList");
    }

    /**
     * Fetches the first page of forum entries of the given type for the given id and, on success,
     * opens the book detail page, which ends the chain that starts in loadBookDetail. page is
     * fixed at 1, and the writer_account parameter carries app.account.
     */
    private void loadForum(final Context context, final String type, final String id, final String amountPerPage) {
        final int page = 1;
        ApiRequestTask task4 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{type, app.account, id, amountPerPage, page + ""};
            }
        });
        task4.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject resultJson;
                        // A blank or whitespace-only body is treated as status 200 with an empty
                        // list, so the detail page still opens, with an empty commentArray.
                        if (result.trim().length() > 0) {
                            resultJson = new JSONObject(result);
                        } else {
                            resultJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        if (resultJson.get("status").toString().equals("200")) {
                            Log.d("SearchViewPager", "content : " + result);
                            JSONArray resultArray = resultJson.getJSONArray("list");

                            // The list becomes app.commentArray, and loadingView is hidden before
                            // the detail page opens.
                            app.commentArray = resultArray;

                            //結束讀取頁面Layout
                            app.loadingView.setVisibility(View.GONE);

                            // Opens the detail page for app.bookId with the cover from
                            // bookDetailJson and a new BookInformationFragment. The account
                            // argument is GUEST when app.account == "" holds, and app.account
                            // otherwise.
                            app.openBookDetail(app.bookId, app.account == "" ? "GUEST" : app.account, app.bookDetailJson.get("imgcover").toString(), PageTypes.PageType.SearchFragment1, BookInformationFragment.newInstance(), BookInformationFragment.getPageType());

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
        ApiRequestTask request = task4.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/Forum");
    }

    /**
     * Requests the book's chapters ordered by chapter and passes the parsed response to
     * app.setBookInfo. On status 200 it branches on the login token: with a token it continues
     * through loadAccountData and loadShelf, and without one it goes straight to loadScore.
     */
    private void loadChapters(final Context context) {
        // Falls back to an empty string when app.account is null or empty, so the account
        // parameter always has a value.
        final String userAccount = app.account != null && !app.account.equals("") ? app.account : "";
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"id", "order_by", "account"};
            }

            @Override
            public String[] getParamValues() {
                Log.d("SearchViewPager", "" + (app.account == null));
                return new String[]{app.bookId, "chapter", userAccount};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    // A null result ends the chain with a toast and hidden loading views, and
                    // returns before any parsing.
                    if (result == null) {
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        app.loadingView.setVisibility(View.GONE);
                        app.hideLoadingViews();
                        return;
                    }
                    JSONObject responseAll = new JSONObject(result);
                    // setBookInfo gets the response before the status check, so it also receives
                    // non-200 responses.
                    app.setBookInfo(responseAll);
                    if (responseAll.get("status").toString().equals("200")) {
                        if (app.loginToken != null && app.loginToken != "") {
                            loadAccountData(context);
                        } else {
                            loadScore(context, app.bookId);
                        }
                    } else {
                        Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                        app.loadingView.setVisibility(View.GONE);
                        app.hideLoadingViews();
                    }
                } catch (JSONException e) {
                    // Every failure in this step hides the loading views; the steps after
                    // loadChapters only show a toast or print the trace.
                    e.printStackTrace();
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    app.loadingView.setVisibility(View.GONE);
                    app.hideLoadingViews();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    app.loadingView.setVisibility(View.GONE);
                    app.hideLoadingViews();
                }
            }
        };
        ApiRequestTask request = task.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/ShowStoreProductChapter");
    }

    /**
     * Looks up the book's writer on the AccountData endpoint and stores the result in writerInfo
     * before the forum step.
     */
    private void loadWriterAccount(final Context context, final String writerAccount) {
        // Sends the writer's account with action select to the same endpoint that loadAccountData
        // uses for the signed-in user.
        ApiRequestTask task6 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{writerAccount, "select"};
            }
        });
        task6.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.get("status").toString().equals("200")) {
                            Log.d("SearchViewPager", "20180425 content : " + result);
                            // Stored before the forum step, which replaces any writer data left
                            // from an earlier book.
                            app.writerInfo = resultJson;
                            loadForum(getContext(), "3", "" + app.bookDetailJson.getString("id"), "10");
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
        ApiRequestTask request = task6.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/AccountData");
    }

    /**
     * Reached only when a login token is present. It loads the signed-in account's data into
     * app.contentJson and continues with loadShelf; a failure shows a toast or prints the trace
     * and stops the chain with the loading views still shown.
     */
    private void loadAccountData(final Context context) {
        ApiRequestTask task2 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{app.account, "select"};
            }
        });
        task2.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.get("status").toString().equals("200")) {
                            Log.d("SearchViewPager", "content : " + result);
                            app.contentJson = resultJson;
                            loadShelf(context);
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
        ApiRequestTask request = task2.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/AccountData");
    }

    /**
     * Fetches the account's shelf for the book's contenttype, stores the list in
     * app.purchaseJsonArray, then continues with loadScore. Its toasts use
     * MyGlobalValue.getActivity() instead of this fragment's activity.
     */
    private void loadShelf(final Context context) {
        ApiRequestTask task3 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "contenttype"};
            }

            @Override
            public String[] getParamValues() {
                try {
                    // app.account + "" turns a null account into the text null. contenttype comes
                    // from bookDetailJson, so loadBookDetail must have succeeded first.
                    return new String[]{app.account + "", app.bookDetailJson.getString("contenttype") + ""};
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when contenttype is missing from bookDetailJson; the provider then
                // returns null instead of parameter values.
                return null;
            }
        });
        task3.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    if (result != null) {
                        Log.d("SearchViewPager", "content : " + result);
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.get("status").toString().equals("200")) {
                            JSONArray resultArray = resultJson.getJSONArray("list");

                            app.purchaseJsonArray = resultArray;

                            // The logged-in path rejoins the guest path here, since both go on to
                            // loadScore with app.bookId.
                            loadScore(context, app.bookId);
                        } else {
                            Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask request = task3.setRequestType("0");
        request.cookie = app.loginToken;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/api/MyShelf");
    }

    /**
     * Runs after onCreateView has set rootView, app and position, so it can look up the views and
     * build the tab. Tabs 0 to 3 each get their own SearchResultAdapter, with a type string equal
     * to the index, plus matching scroll, refresh and click listeners and a summary from that
     * tab's stored JSON.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // All view lookups and setup sit inside one try, so an exception anywhere leaves the
            // tab partly built and is only printed and logged at the end.
            summaryView = (TextView) rootView.findViewById(R.id.SearchViewPager_s1);
            titleView = (TextView) rootView.findViewById(R.id.SearchViewPager_s2);
            countView = (TextView) rootView.findViewById(R.id.SearchViewPager_count);
            // The tags carry the tab index; tabIndex is read back from the recycler's tag a few
            // lines below.
            countView.setTag(position);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.SearchViewPager_recycler);
            recyclerView.setTag(position);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.SearchViewPager_refresh);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
            scrollView = (NestedScrollView) rootView.findViewById(R.id.SearchViewPager_NestedScrollView);

            // Unboxes the Integer tag. tabIndex is final so the listeners and Runnables below can
            // capture it.
            final int tabIndex = (int) recyclerView.getTag();

            switch (tabIndex) {
                case 0: {
                    final SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), getContext(), "Search_Type", "0");

                    //intilaizing list layout
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    linearLayoutManager.setSmoothScrollbarEnabled(true);
                    linearLayoutManager.setAutoMeasureEnabled(true);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    // Only tab 0 sets a fixed size, the default animator, nested scrolling off and
                    // the smooth-scrollbar and auto-measure flags; tabs 1 to 3 use the layout
                    // manager as constructed.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    // A new adapter with fewer than 10 items starts in state 996, which blocks
                    // scroll loads until a page response with items sets 998, as after a refresh.
                    if (adapter.getItemCount() < 10) {
                        adapter.setLoadState(996);
                    }

                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            // Fires only at the exact bottom, where scrollY equals the content
                            // height minus the viewport height. Example: content of 2400 px in a
                            // 1600 px view triggers at scrollY 800, not at 799.
                            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {

                                Log.d("SearchViewPager", "20171222 到底了 ");

                                // loading blocks repeated triggers while the view rests at the
                                // bottom. It is set back to true when the page response arrives
                                // or the request fails.
                                if (loading) {
                                    // Both guards must pass. loading blocks repeat loads until a
                                    // response arrives, and state 996 is set when a page came back
                                    // empty after items or when the adapter started with fewer
                                    // than 10.
                                    if (adapter.loadState != 996) {
                                        Log.d("search", "監聽到移動準備載入");
                                        loading = false;
                                        // The tab's page counter goes up before the request, and
                                        // the Runnable reads the new value. Example: after page 1,
                                        // the first bottom scroll sets the counter to 2 and
                                        // requests page 2.
                                        app.pageCounts.put(tabIndex, app.pageCounts.get(tabIndex) + 1);

                                        Handler handler = new Handler();

                                        Runnable r = new Runnable() {
                                            public void run() {
                                                ArrayList<JSONObject> list = new ArrayList<>();
                                                loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                                            }
                                        };
                                        // The load starts 300 ms later. A second bottom event in
                                        // that gap is stopped because loading is already false.
                                        handler.postDelayed(r, 300);

                                    }
                                }
                            }
                        }
                    });

                    // The first summary uses whatever the shared searchAllJson holds when the view
                    // is built, which may come from an earlier search.
                    listData = app.searchAllJson;

                    try {
                        listArray = listData.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int strColorInt4 = getResources().getColor(R.color.orange);

                    String prefix = app.searchKeyword + " ， ";
                    String count = listArray.length() + "";
                    String suffix = " 個搜尋結果";

                    String concatstring = prefix + count + suffix;

                    SpannableStringBuilder speString = new SpannableStringBuilder(concatstring);      // 需要处理的文本，类型为String

                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);                 // 需要改变的颜色

                    Log.d("SearchViewPager", "20190103 頁籤一：" + (prefix.length() - 1));
                    Log.d("SearchViewPager", "20190103 頁籤一：" + (count.length()));

                    // Tabs 0 to 2 color the number with Color.RED, while tab 3 and
                    // loadSearchResults use the orange resource color. The span range is the same
                    // in all of them.
                    speString.setSpan(redSpan, prefix.length() - 1, prefix.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              // 开始改变

                    summaryView.setText(speString);         // 变色后的文本显示到对应TextView上面

                    adapter.onItemClickListener = new SearchResultAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String itemBookId) {
                            // app.bookId must be set before loadBookDetail runs, because that
                            // request and the later steps read the id from app, not from a
                            // parameter.
                            app.bookId = String.valueOf(itemBookId);

                            app.maskView.setVisibility(View.VISIBLE);
                            // loadingView is hidden again by loadForum on success, or by the
                            // failure paths of loadBookDetail and loadChapters.
                            app.loadingView.setVisibility(View.VISIBLE);

                            loadBookDetail(getContext());
                        }
                    };

                    // Pull-to-refresh empties this tab's stored object and restarts at page 1.
                    // With page 1, loadSearchResults keeps its fresh full-set split for all four
                    // tabs, and loadSearchPage then replaces this tab's entry with the first page.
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
                            app.searchAllJson = emptyJson;
                            // Resetting the counter to 1 makes later bottom scrolls continue from
                            // page 2.
                            app.pageCounts.put(tabIndex, 1);
                            loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                        }
                    });
                    break;
                }
                // Tab 1 repeats tab 0 with adapter type 1 and searchTab1Json as its stored object,
                // and skips the extra recycler settings.
                case 1: {
                    final SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), getContext(), "Search_Type", "1");

                    //intilaizing list layout
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    if (adapter.getItemCount() < 10) {
                        adapter.setLoadState(996);
                    }

                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {

                                Log.d("SearchViewPager", "20171222 到底了 ");

                                if (loading) {
                                    if (adapter.loadState != 996) {
                                        Log.d("search", "監聽到移動準備載入");
                                        loading = false;
                                        app.pageCounts.put(tabIndex, app.pageCounts.get(tabIndex) + 1);

                                        Handler handler = new Handler();

                                        Runnable r = new Runnable() {
                                            public void run() {
                                                ArrayList<JSONObject> list = new ArrayList<>();
                                                loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                                            }
                                        };
                                        handler.postDelayed(r, 300);

                                    }
                                }
                            }
                        }
                    });

                    listData = app.searchTab1Json;

                    try {
                        listArray = listData.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int strColorInt4 = getResources().getColor(R.color.orange);

                    String prefix = app.searchKeyword + " ， ";
                    String count = listArray.length() + "";
                    String suffix = " 個搜尋結果";

                    String concatstring = prefix + count + suffix;

                    SpannableStringBuilder speString = new SpannableStringBuilder(concatstring);      // 需要处理的文本，类型为String

                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);                 // 需要改变的颜色

                    Log.d("SearchViewPager", "20190103 頁籤二：" + (prefix.length() - 1));
                    Log.d("SearchViewPager", "20190103 頁籤二：" + (count.length()));

                    speString.setSpan(redSpan, prefix.length() - 1, prefix.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              // 开始改变

                    summaryView.setText(speString);         // 变色后的文本显示到对应TextView上面

                    adapter.onItemClickListener = new SearchResultAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String itemBookId) {
                            app.bookId = String.valueOf(itemBookId);

                            app.maskView.setVisibility(View.VISIBLE);
                            app.loadingView.setVisibility(View.VISIBLE);

                            loadBookDetail(getContext());
                        }
                    };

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
                            app.searchTab1Json = emptyJson;
                            app.pageCounts.put(tabIndex, 1);
                            loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                        }
                    });
                    break;
                }
                // Tab 2 repeats the same setup with adapter type 2 and searchTab2Json.
                case 2: {
                    final SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), getContext(), "Search_Type", "2");

                    //intilaizing list layout
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    if (adapter.getItemCount() < 10) {
                        adapter.setLoadState(996);
                    }

                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {

                                Log.d("SearchViewPager", "20171222 到底了 ");

                                if (loading) {
                                    if (adapter.loadState != 996) {
                                        Log.d("search", "監聽到移動準備載入");
                                        loading = false;
                                        app.pageCounts.put(tabIndex, app.pageCounts.get(tabIndex) + 1);

                                        Handler handler = new Handler();

                                        Runnable r = new Runnable() {
                                            public void run() {
                                                ArrayList<JSONObject> list = new ArrayList<>();
                                                loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                                            }
                                        };
                                        handler.postDelayed(r, 300);

                                    }
                                }
                            }
                        }
                    });

                    listData = app.searchTab2Json;

                    try {
                        listArray = listData.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int strColorInt4 = getResources().getColor(R.color.orange);

                    String prefix = app.searchKeyword + " ， ";
                    String count = listArray.length() + "";
                    String suffix = " 個搜尋結果";

                    String concatstring = prefix + count + suffix;

                    SpannableStringBuilder speString = new SpannableStringBuilder(concatstring);      // 需要处理的文本，类型为String

                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);                 // 需要改变的颜色

                    Log.d("SearchViewPager", "20190103 頁籤三：" + (prefix.length() - 1));
                    Log.d("SearchViewPager", "20190103 頁籤三：" + (count.length()));

                    speString.setSpan(redSpan, prefix.length() - 1, prefix.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              // 开始改变

                    summaryView.setText(speString);         // 变色后的文本显示到对应TextView上面

                    adapter.onItemClickListener = new SearchResultAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String itemBookId) {
                            app.bookId = String.valueOf(itemBookId);

                            app.maskView.setVisibility(View.VISIBLE);
                            app.loadingView.setVisibility(View.VISIBLE);

                            loadBookDetail(getContext());
                        }
                    };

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
                            app.searchTab2Json = emptyJson;
                            app.pageCounts.put(tabIndex, 1);
                            loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                        }
                    });
                    break;
                }
                // Tab 3 repeats the same setup with adapter type 3 and searchTab3Json.
                case 3: {
                    final SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), getContext(), "Search_Type", "3");

                    //intilaizing list layout
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                    if (adapter.getItemCount() < 10) {
                        adapter.setLoadState(996);
                    }

                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {

                                Log.d("SearchViewPager", "20171222 到底了 ");

                                if (loading) {
                                    if (adapter.loadState != 996) {
                                        Log.d("search", "監聽到移動準備載入");
                                        loading = false;
                                        app.pageCounts.put(tabIndex, app.pageCounts.get(tabIndex) + 1);

                                        Handler handler = new Handler();

                                        Runnable r = new Runnable() {
                                            public void run() {
                                                ArrayList<JSONObject> list = new ArrayList<>();
                                                loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                                            }
                                        };
                                        handler.postDelayed(r, 300);

                                    }
                                }
                            }
                        }
                    });

                    listData = app.searchTab3Json;

                    try {
                        listArray = listData.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int strColorInt4 = getResources().getColor(R.color.orange);

                    String prefix = app.searchKeyword + " ， ";
                    String count = listArray.length() + "";
                    String suffix = " 個搜尋結果";

                    String concatstring = prefix + count + suffix;

                    SpannableStringBuilder speString = new SpannableStringBuilder(concatstring);      // 需要处理的文本，类型为String

                    // Tab 3 colors the number with the orange resource color, as loadSearchResults
                    // does.
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(strColorInt4);                 // 需要改变的颜色

                    Log.d("SearchViewPager", "20190103 頁籤四：" + (prefix.length() - 1));
                    Log.d("SearchViewPager", "20190103 頁籤四：" + (count.length()));

                    speString.setSpan(redSpan, prefix.length() - 1, prefix.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              // 开始改变

                    summaryView.setText(speString);         // 变色后的文本显示到对应TextView上面

                    adapter.onItemClickListener = new SearchResultAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String itemBookId) {
                            app.bookId = String.valueOf(itemBookId);

                            app.maskView.setVisibility(View.VISIBLE);
                            app.loadingView.setVisibility(View.VISIBLE);

                            loadBookDetail(getContext());
                        }
                    };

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
                            app.searchTab3Json = emptyJson;
                            app.pageCounts.put(tabIndex, 1);
                            loadSearchResults(getContext(), searchString, summaryView, countView, "" + tabIndex, app.pageCounts.get(tabIndex), adapter);
                        }
                    });
                    break;
                }
                // Positions outside 0 to 3 get their views looked up but no adapter and no
                // listeners.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any setup failure is printed and logged; the fragment still shows its inflated
            // layout.
            e.printStackTrace();
            Log.d("SearchViewPager", "onActivityCreated Exception");
        }

    }


    /**
     * Inflates the layout without attaching it to the container, keeps it in rootView, then caches
     * the application object and the tab arguments. onActivityCreated and the request callbacks
     * depend on all three being set here.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchviewpager, container, false);
        // The cast requires the activity's application to be a MyGlobalValue.
        app = (MyGlobalValue) getActivity().getApplication();

        // getArguments() returns null unless arguments were set, as newInstance does; reading from
        // a null Bundle here would throw.
        position = getArguments().getInt("myposition");
        searchString = getArguments().getString("searchstring");

        return rootView;
    }
}
