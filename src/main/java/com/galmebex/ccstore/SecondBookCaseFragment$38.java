package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one book's chapter list. It stores the first chapter, recomputes the saved reading
 * position, then updates the reading record.
 */
final class SecondBookCaseFragment$38 implements ResponseListener {
    final Context val$context;
    final SecondBookCaseFragment bookCase;
    final String val$last_reading_chapter_id;
    final String val$mode;
    final String val$flag;

    SecondBookCaseFragment$38(SecondBookCaseFragment bookCase, String last_reading_chapter_id, String mode, String flag, Context context) {
        this.bookCase = bookCase;
        val$last_reading_chapter_id = last_reading_chapter_id;
        val$mode = mode;
        val$flag = flag;
        val$context = context;
    }

    @Override
    public final void onResponse(String response) {
        JSONObject message = null;
        try {
            message = new JSONObject(response);
            bookCase.globalValue.setBookInfo(message);
            Log.d("SecondBookCase", "status : " + bookCase.globalValue.bookInfoJson.get("status").toString());

            // Status is read from bookInfoJson as set by setBookInfo, not from message.
            if (bookCase.globalValue.bookInfoJson.get("status").toString().equals("200")) {

                String accountId = "GUEST";

                // A null or empty token both fall back to "GUEST".
                if (bookCase.globalValue.loginToken != null && !bookCase.globalValue.loginToken.equals("")) {
                    accountId = bookCase.globalValue.account;
                }

                bookCase.globalValue.readingRecordDao.insertBook(bookCase.globalValue.bookId, accountId);

                JSONArray tempArray = bookCase.globalValue.bookInfoJson.getJSONArray("list");

                // The loop runs exactly once. Only entry 0 is stored, together with the raw
                // response. An empty list throws and ends handling.
                for (int i = 0; i <= 0; i++) {
                    bookCase.globalValue.readingRecordDao.insertChapter(bookCase.globalValue.bookId, tempArray.getJSONObject(0).getString("chapter_id"), accountId, tempArray.getJSONObject(0).getString("title"),
                            tempArray.getJSONObject(0).getString("isfree"), tempArray.getJSONObject(0).getString("point"), tempArray.getJSONObject(0).getString("publishtime"),
                            tempArray.getJSONObject(0).getString("order"), tempArray.getJSONObject(0).getString("ver"), tempArray.getJSONObject(0).getString("right"),
                            response);
                }

                // 查詢並更新閱讀記錄的position欄位
                List<BookRecord> list = bookCase.globalValue.chapterDao.findRecords(bookCase.globalValue.bookId, accountId);
                // An empty findRecords result throws here, and the catch below ends handling.
                Log.d("SecondBookCase", "20181204 原 position : " + list.get(0).position);

                // Position is recomputed only on tab 0. This happens when the chapter differs from
                // lastReadChapterId, or in insert mode with flag "0" and the same chapter.
                if ((!bookCase.lastReadChapterId.equals(val$last_reading_chapter_id) && bookCase.viewPager.getCurrentItem() == 0 && val$last_reading_chapter_id != "") || (val$mode.equals("insert") && val$flag.equals("0") && bookCase.viewPager.getCurrentItem() == 0
                        && bookCase.lastReadChapterId.equals(val$last_reading_chapter_id))) {
                    Log.d("SecondBookCase", "20181204 不一樣，需比對出 position");

                    // Position is the list index of the first matching chapter. A match at index 4
                    // stores "4".
                    for (int i = 0; i < tempArray.length(); i++) {
                        if (tempArray.getJSONObject(i).getString("chapter_id").equals(val$last_reading_chapter_id)) {
                            Log.d("SecondBookCase", "20181204 比對到 position : " + i + " / last_reading_chapter_id : " + val$last_reading_chapter_id);
                            if (list.size() > 0) {
                                list.get(0).position = String.valueOf(i);
                                Log.d("SecondBookCase", "20181204 更新 position : " + bookCase.globalValue.chapterDao.updateRecord(list.get(0)));
                                break;
                            }
                        }
                    }
                }

                Log.d("SecondBookCase", "20181204 判斷後 position : " + list.get(0).position);
                String last_chapter_id = bookCase.globalValue.bookInfoJson.getJSONArray("list").getJSONObject(0).getString("chapter_id");
                SecondBookCaseFragment.updateReadingRecord(bookCase, val$context, last_chapter_id);

            } else {
                // A non-200 status shows a toast and clears both loading indicators.
                Toast.makeText(val$context, "找不到這本書", Toast.LENGTH_SHORT).show();
                bookCase.globalValue.loadingView.setVisibility(View.GONE);
                bookCase.globalValue.hideLoadingViews();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
