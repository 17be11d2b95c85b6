/*
 * Handles the server reply to an add-to-bookshelf request. On status 200 it marks the book's local
 * record as stored, for the current account or for GUEST when there is no login token, and saves
 * it through the product DAO. It then hands the book and its chapter lists to the activity to
 * start downloading chapters. A non-200 status or a null reply shows a toast instead, and JSON or
 * other errors are only printed.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.db.BookRecord;

final class AddBookResponseListener implements ApiRequestTask.ResponseListener {

    public final void onResponse(String jDat) {
        try {
            if(jDat != null)
            {
                Log.d("MainActivity", "content : " + jDat);
                JSONObject jData = new JSONObject(jDat);
                // get(...).toString() lets both a numeric 200 and the string "200" match.
                String status = jData.get("status").toString();
                if(status.equals("200"))
                {
                    action.equals("add");
                    String account;
                    List records;
                    // A null or empty login token counts as a guest, so records are looked up
                    // under the literal account GUEST.
                    if(activity.globalValue.loginToken != null && !activity.globalValue.loginToken.equals(""))
                        account = activity.globalValue.account;
                    else
                        account = "GUEST";
                    records = activity.globalValue.productDao.findByProductAndAccount(bookId, account);
                    // Only the first matching record is marked and saved; an empty result makes
                    // get(0) throw, which the generic catch only prints, so no toast or download
                    // follows.
                    Log.d("size", "" + records.size());
                    ((BookRecord)records.get(0)).localStatus = "true";
                    activity.globalValue.productDao.updateProduct((BookRecord)records.get(0));
                    activity.globalValue.showToast("已加入書架並開始下載，一次最多50篇");
                    activity.startDownloadChapterContent(bookId, bookTitle, bookAuthor, titles, publishTimes, contentTypes);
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

    /**
     * The three lists are indexed together per chapter, since the chapter download reads all of
     * them with the same counter.
     */
    AddBookResponseListener(MainActivity activity, String action, String bookId, String bookTitle, String bookAuthor, List titles, List publishTimes, List contentTypes) {
        this.activity = activity;
        this.action = action;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.titles = titles;
        this.publishTimes = publishTimes;
        this.contentTypes = contentTypes;
    }

    final MainActivity activity;
    final String action;
    final String bookId;
    final String bookTitle;
    final String bookAuthor;
    final List titles;
    final List publishTimes;
    final List contentTypes;
}
