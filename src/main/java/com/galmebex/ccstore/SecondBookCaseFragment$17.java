package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reading-record response by rebuilding readingList and recentList, then always
 * chaining into the shelf sync.
 */
final class SecondBookCaseFragment$17 implements ResponseListener {
    final Context val$context;
    final SecondBookCaseFragment bookCase;
    final String val$action;

    SecondBookCaseFragment$17(SecondBookCaseFragment bookCase, String action, Context context) {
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

                // Both lists are replaced rather than appended, so each 200 response discards
                // earlier records.
                bookCase.globalValue.readingList = new JSONArray();
                bookCase.globalValue.recentList = new JSONArray();

                for (int i = 0; i < tempArray.length(); i++) {
                    // Entries are kept only when userToken is non-null and non-empty, so a guest
                    // ends up with empty lists.
                    if (bookCase.globalValue.loginToken != null && !bookCase.globalValue.loginToken.equals("")) {
                        bookCase.globalValue.readingList.put(tempArray.getJSONObject(i));
                    }
                }

                // 依 last_reading_date 排序後複製一份
                bookCase.globalValue.readingList = MyGlobalValue.sortJsonByIntKey(bookCase.globalValue.readingList, "last_reading_date", true);
                JSONArray list2 = new JSONArray();

                for (int i = 0; i < bookCase.globalValue.readingList.length(); i++) {
                    list2.put(bookCase.globalValue.readingList.getJSONObject(i));
                }

                bookCase.globalValue.readingList = list2;

                //只取前30筆書籤紀錄
                JSONArray temp = new JSONArray();

                // The cap applies after sorting. For example, 45 records keep the first 30 in
                // sorted order, and 30 or fewer pass through unchanged.
                if (bookCase.globalValue.readingList.length() > 30) {
                    for (int i = 0; i < 30; i++) {
                        temp.put(bookCase.globalValue.readingList.getJSONObject(i));
                    }
                    bookCase.globalValue.readingList = temp;
                }

                for (int i = 0; i < bookCase.globalValue.readingList.length(); i++) {
                    bookCase.globalValue.recentList.put(bookCase.globalValue.readingList.getJSONObject(i));
                }

                bookCase.globalValue.loadingFlag = true;

            } else {
                // There is no early return, so on a non-200 status the sort and sync below still
                // run on the previous recentList.
                SecondBookCaseFragment fragment = (SecondBookCaseFragment) bookCase.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                fragment.switchToOffline();
            }

            bookCase.globalValue.recentList = MyGlobalValue.sortJsonByIntKey(bookCase.globalValue.recentList, "last_reading_date", true);

            
            // Inside the reader page the adapter reloads its records. Elsewhere it only redraws
            // the existing range. Both are skipped when recentList is empty or the adapter is
            // null.
            if (bookCase.globalValue.recentList.length() > 0 && bookCase.globalValue.readingRecordAdapter != null) {
                if (MyGlobalValue.getReaderType() == PageTypes.PageType.NovelChapterContent) {
                    Log.d("SecondBookCase", "20181204 在閱讀頁時更新書櫃閱讀紀錄");
                    bookCase.globalValue.readingRecordAdapter.loadRecords(true);
                }
                 
            }

            if (bookCase.globalValue.recentList.length() > 0 && bookCase.globalValue.readingRecordAdapter != null) {
                if (MyGlobalValue.getReaderType() != PageTypes.PageType.NovelChapterContent) {
                    bookCase.globalValue.readingRecordAdapter.notifyItemRangeChanged(0, bookCase.globalValue.recentList.length());
                }
                
            }

            
            

            // Action "0" passes "delectAction" so the shelf response takes its delete path. Any
            // other action passes an empty string.
            if (val$action.equals("0")) {
                SecondBookCaseFragment.syncShelfFromServer(bookCase, val$context, "delectAction");
            } else {
                SecondBookCaseFragment.syncShelfFromServer(bookCase, val$context, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
