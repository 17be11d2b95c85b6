package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 取消收藏 成功後的執行動作
final class SecondBookCaseFragment$7 implements ApiRequestTask.ResponseListener
{

    final SecondBookCaseFragment this$0;
    final String val$bookId;

    SecondBookCaseFragment$7(SecondBookCaseFragment secondbookcasefragment, String s)
    {
        this.this$0 = secondbookcasefragment;
        this.val$bookId = s;
    }

    @Override
    public final void onResponse(String response)
    {
        try {
            if (response != null) {
                JSONObject jsonobject;

                Log.d("SecondBookCase", "content : ".concat(String.valueOf(response)));
                jsonobject = new JSONObject(response);
                // status is compared as text, so a numeric 200 and the string "200" both pass. Any
                // other status leaves deleteIndex unchanged and the delete sequence stops.
                if (jsonobject.get("status").toString().equals("200"))
                {
                    String userId;
                    // Local records are looked up by account for a member with a non-empty
                    // memberId, and by "GUEST" otherwise.
                    if (this$0.globalValue.memberId != null && !this$0.globalValue.memberId.equals(""))
                        userId = this$0.globalValue.account;
                    else
                        userId = "GUEST";
                    List<BookRecord> records = this$0.globalValue.chapterDao.queryBooks(val$bookId,userId);
                    Log.d("size",""+ records.size());
                    // Only the first matching record is marked uncollected.
                    if (records.size() > 0) {
                        records.get(0).collected = "false";
                        this$0.globalValue.chapterDao.updateBook(records.get(0));
                    }

                    List<BookRecord> records1 = this$0.globalValue.chapterDao.queryBooks(val$bookId,userId);
                    if (records1.size() > 0) {
                        // Every case does nothing. Only the analytics event below runs, labelled
                        // with avatarUrl.
                        switch (records1.get(0).subscribeDate) {
                            case "1":
                                break;
                            case "2":
                                break;
                            case "3":
                                break;
                            default:
                                break;
                        }
                        GaTracker.trackEvent(this$0.getContext(), "書架",
                                "取消收藏", records1.get(0).avatarUrl, "書架/" + "全部");
                    }

                    // Deletes run one at a time. Each success posts the next after 100 ms until
                    // deleteCount is reached, then the list is redrawn once.
                    this$0.deleteIndex++;
                    if (this$0.deleteIndex < this$0.deleteCount)
                    {
                        this$0.handler.postDelayed(this$0.deleteRunnable, 100);
                    } else {
                        this$0.showBookList();
                    }
                }
            } else {
                // On a null response only the toast is shown, and the remaining deletes are not
                // posted.
                Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
