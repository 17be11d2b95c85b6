package com.galmebex.ccstore;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the shelf list and refreshes purchased books. Then it either finishes a delete or
 * rebuilds the view pager.
 */
final class SecondBookCaseFragment$21 implements ResponseListener {
    final Context val$context;
    final SecondBookCaseFragment bookCase;
    final String val$action;

    SecondBookCaseFragment$21(SecondBookCaseFragment bookCase, String action, Context context) {
        this.bookCase = bookCase;
        val$action = action;
        val$context = context;
    }

    @Override
    public final void onResponse(String response) {
        JSONObject message = null;
        try {
            message = new JSONObject(response);
            bookCase.globalValue.responseJson = message;
            Log.d("SecondBookCase", "status : " + bookCase.globalValue.responseJson.get("status").toString());

            if (bookCase.globalValue.responseJson.get("status").toString().equals("200")) {

                JSONArray tempArray = message.getJSONArray("list");

                // purchaseList is not reset here, so the loop appends to whatever it already
                // holds.
                bookCase.globalValue.purchasedBooks = new JSONArray();
                bookCase.globalValue.purchasedCopy = new JSONArray();

                for (int i = 0; i < tempArray.length(); i++) {
                    // Only contenttype "2" entries that are collected or purchased are kept. A
                    // missing field throws JSONException and ends handling.
                    if (tempArray.getJSONObject(i).getString("contenttype").equals("2")) {
                        // 判斷購買、收藏標籤
                        if (tempArray.getJSONObject(i).getString("is_collection").equals("Y") || tempArray.getJSONObject(i).getString("is_purchase").equals("Y")) {
                            bookCase.globalValue.purchasedBooks.put(tempArray.getJSONObject(i));
                            bookCase.globalValue.purchaseList.put(tempArray.getJSONObject(i));
                        }
                    }
                }

                SecondBookCaseFragment.notifyAdaptersChanged(bookCase);
                // sortedBooks now refers to the same array as purchaseList until it is reassigned
                // by the sort below.
                bookCase.globalValue.sortedBooks = bookCase.globalValue.purchaseList;
                bookCase.buildAllBooksJson();
                bookCase.globalValue.loadingFlag = true;

                // "delectAction" arrives from the reading-record response when its action was "0".
                if (val$action.equals("delectAction")) {
                    // In the reader on the first tab, jumps to the last tab to refresh it, then
                    // returns to tab 0 after 500 ms.
                    if (bookCase.viewPager.getCurrentItem() == 0 && MyGlobalValue.getReaderType() == PageTypes.PageType.NovelChapterContent) {
                        Log.d("SecondBookCase", "20180828 mTabLayout.getTabCount()-1 : " + (bookCase.tabLayout.getTabCount() - 1));
                        bookCase.viewPager.setCurrentItem(bookCase.tabLayout.getTabCount() - 1);

                        // 直接刷新列表
                        if (bookCase.globalValue.sortedBooks.length() > 0)
                            bookCase.globalValue.cloudAdapter.notifyItemRangeChanged(0, bookCase.globalValue.sortedBooks.length());

                        Handler hand = new Handler();
                        // 延遲後切回第一個分頁
                        hand.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                bookCase.viewPager.setCurrentItem(0);
                            }
                        }, 500);
                    } else {
                        bookCase.globalValue.sortedBooks = MyGlobalValue.sortJsonByIntKey(bookCase.globalValue.sortedBooks, "create_date", true);
                        bookCase.globalValue.cloudAdapter.markAllLoaded();
                        bookCase.globalValue.cloudAdapter.reloadBooks(true, false);
                    }
                    Log.d("SecondBookCase", "20180828 A ");

                    // With three tabs, local is tab 1 and all is tab 2. With two tabs they are 0
                    // and 1. Edit mode ends when the current tab's list is empty.
                    if (bookCase.tabLayout.getTabCount() == 3) { // 書櫃有三個分頁時
                        if ((bookCase.viewPager.getCurrentItem() == 1 && bookCase.globalValue.localBooks.length() == 0) || (bookCase.viewPager.getCurrentItem() == 2 && bookCase.globalValue.sortedBooks.length() == 0)) {
                            Log.d("SecondBookCase", "20180828 B ");
                            bookCase.exitEditMode();
                        }
                    } else { // 書櫃有兩個分頁時
                        if ((bookCase.viewPager.getCurrentItem() == 0 && bookCase.globalValue.localBooks.length() == 0) || (bookCase.viewPager.getCurrentItem() == 1 && bookCase.globalValue.sortedBooks.length() == 0)) {
                            Log.d("SecondBookCase", "20180828 C ");
                            bookCase.exitEditMode();
                        }
                    }

                    WindowManager wm = (WindowManager) bookCase.getActivity().getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int height = wm.getDefaultDisplay().getHeight();
                    // Empty-state views are laid out using the default display width.
                    bookCase.allBooksFragment.updateEmptyState(val$context, bookCase.globalValue, width);
                    bookCase.localFragment.updateEmptyState(val$context, bookCase.globalValue, width);
                } else {
                    SecondBookCaseFragment.setupViewPager(bookCase, bookCase.viewPager);
                }
            } else {
                // A non-200 status switches to offline mode.
                bookCase.switchToOffline();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
