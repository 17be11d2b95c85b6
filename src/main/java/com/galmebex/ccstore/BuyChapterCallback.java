/*
 * Handles the server reply to a chapter purchase. On status 200 it marks the novel's stored
 * product record for the current account as purchased and locally available. It then tells the
 * fragment about a "buy" change and asks for the chapter list again with the same chapter index.
 * Any other status shows an alert telling the user to top up points first, and that alert hides
 * the loading view. All state it reads or writes goes through the fragment's globalValue: login
 * token, account, product DAO and loading view.
 */
package com.galmebex.ccstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.net.ApiRequestTask;

final class BuyChapterCallback implements ApiRequestTask.ResponseListener{
    private final NovelChapterFragment fragment;
    private final int chapterIndex;

    BuyChapterCallback(NovelChapterFragment fragment, int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onResponse(String response) {
        try{
            JSONObject bData = new JSONObject(response);
            Log.d("NovelChapterContent", "status : " + bData.get("status").toString());

            // get("status").toString() matches both a numeric 200 and the string "200". A missing
            // status key throws JSONException, which is only printed, so the loading view stays as
            // it is.
            if(bData.get("status").toString().equals("200")) {
                // 更新 Content DB
                String userAccount;
                // Without a non-empty login token the record is looked up under the account name
                // GUEST, the same key ChapterListCallback uses.
                if (fragment.globalValue.loginToken != null && !fragment.globalValue.loginToken.equals("")) {
                    userAccount = fragment.globalValue.account;
                } else {
                    userAccount = "GUEST";
                }
                String thisDateTime = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                thisDateTime = thisDateTime.substring(0, thisDateTime.length());

                List<BookRecord> chapterData =
                        fragment.globalValue.productDao.findByProductAndAccount(
                                fragment.novelId, userAccount);
                Log.d("size 3435 : ", chapterData.size() + "");
                // Only the first matching record is changed. An empty list throws
                // IndexOutOfBoundsException, and a null readingProgress throws
                // NullPointerException; the last catch handles both by hiding the loading view.
                if (chapterData.get(0).readingProgress.equals("")) {
                    chapterData.get(0).readingProgress = "0";
                }
                chapterData.get(0).localStatus = "true";
                chapterData.get(0).isPurchase = "Y";
                chapterData.get(0).lastReadingTime = thisDateTime;

                fragment.globalValue.productDao.updateProduct(chapterData.get(0));
                fragment.onDataChanged(fragment.novelId, "buy", null);

                NovelChapterFragment.requestChapterList(fragment, MyGlobalValue.getActivity(),
                        chapterIndex);
            }
            else {
                // 回應錯誤處理
                Log.d("NovelChapterContent", "ERROR");
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(fragment.getActivity());
                alertDialogBuilder.setMessage("需先儲值點數，才能扣點閱讀");
                alertDialogBuilder.setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fragment.globalValue.loadingView.setVisibility(View.GONE);
                            }
                        });
                // Hiding the loading view on dismiss too covers the user closing the dialog
                // without pressing the button.
                alertDialogBuilder.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fragment.globalValue.loadingView.setVisibility(View.GONE);
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }catch(JSONException e){
            e.printStackTrace();
        } catch (Exception e) {
            // Any failure other than JSON parsing hides the loading view, so the screen is not
            // left covered after a failed update.
            e.printStackTrace();
            fragment.globalValue.loadingView.setVisibility(View.GONE);
        }
    }
}
