/*
 * Handles a content-list reply to decide how to fetch a book. It looks for the entry whose id
 * equals the book id. If that book is already collected or purchased, it starts downloading its
 * chapters right away. Otherwise it asks the activity to add the book to the bookshelf. A non-200
 * status or a null reply shows a toast, and parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ContentListResponseListener implements ApiRequestTask.ResponseListener {

    public final void onResponse(final String jDat) {
        try {
            if(jDat != null)
            {
                Log.d("MainActivity", "content : " + jDat);
                JSONObject jData = new JSONObject(jDat);
                // Reading status with get(...).toString() accepts it as either a number or a
                // string.
                String status = jData.get("status").toString();
                JSONArray jsonaList;
                if(status.equals("200"))
                {
                    jsonaList = jData.getJSONArray("list");
                    // If no entry's id matches, nothing happens at all: no toast and no download.
                    for(int i = 0; i < jsonaList.length(); i++)
                        if(jsonaList.getJSONObject(i).getString("id").equals(bookId))
                        {
                            // Either flag equal to Y is enough, and is_purchase is not read when
                            // is_collection is Y; a missing key makes getString throw, and that
                            // exception is only printed.
                            if(jsonaList.getJSONObject(i).getString("is_collection").equals("Y") || jsonaList.getJSONObject(i).getString("is_purchase").equals("Y")) {
                                activity.globalValue.showToast("開始下載文章內容，一次最多 50 篇");
                                activity.startDownloadChapterContent(bookId, bookTitle, bookAuthor, titles, publishTimes, contentTypes);
                            } else {
                                // The context given to the constructor is used only on this
                                // bookshelf path.
                                activity.addToBookshelf(context, bookId, bookTitle, bookAuthor, titles, publishTimes, contentTypes);
                            }
                            // only the first matching entry is handled
                            i = jsonaList.length();
                        }
                } else {
                    Toast.makeText(MyGlobalValue.getActivity(), "無法加入書櫃", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
        }
        return;
    }

    ContentListResponseListener(MainActivity activity, String bookId, String bookTitle, String bookAuthor, List titles, List publishTimes, List contentTypes, Context context) {
        this.activity = activity;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.titles = titles;
        this.publishTimes = publishTimes;
        this.contentTypes = contentTypes;
        this.context = context;
    }

    final MainActivity activity;
    final String bookId;
    final String bookTitle;
    final String bookAuthor;
    final List titles;
    final List publishTimes;
    final List contentTypes;
    final Context context;
}
