/*
 * Handles the product-information reply started by a cover tap in MessageListAdapter. On status
 * 200 it stores the object as the global book detail, logs an analytics event whose label is built
 * from the content type, categories and title, and requests the chapter list, passing the reply to
 * ProductChapterListener. A null reply shows a connection toast. A non-200 status or a parse
 * failure shows a book-not-found toast. Every failure path hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductInfoListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    private final Context context;

    ProductInfoListener(MessageListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        String contenttype;
        try {
            //region 取得書籍基本資訊
            if (result != null) {

                JSONObject jsonObj = new JSONObject(result);

                if (jsonObj.get("status").toString().equals("200")) {

                    Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "content : " + result);

                    //save _bookBaseObject to globalValue
                    adapter.globalValue.bookDetailJson = jsonObj;

                    String page_source = "";

                    // Content type 1 maps to the novel label, 2 to published works and 3 to
                    // audiobooks. For example, type "3" with main_category "A", sub_category "B"
                    // and title "T" gives 市集/有聲書/作品頁/A/B/T, while type "9" gives 市集//作品頁/A/B/T.
                    // Missing category or title keys throw before any chapter request is made.
                    contenttype = jsonObj.get("contenttype").toString();
                    switch (contenttype) {
                        case "1":
                            page_source = "讀小說";
                            break;
                        case "2":
                            page_source = "出版創作";
                            break;
                        case "3":
                            page_source = "有聲書";
                            break;
                    }

                    //GA
                    GaTracker.trackEvent(context, "作品頁來源", "分類頁", adapter.globalValue.gaScreenName, "市集/" + page_source + "/作品頁/" + jsonObj.get("main_category").toString() + "/" + jsonObj.get("sub_category").toString() + "/" + jsonObj.get("title").toString());

                    //====== region 取得書籍章節資訊(購買資訊)
                    String accountStr = "";

                    // A null or empty account is sent as "", so guests still get a chapter
                    // request.
                    if (adapter.globalValue.account != null && !adapter.globalValue.account.equals("")) {
                        accountStr = adapter.globalValue.account;
                    }
                    ApiRequestTask productChapterRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new ProductChapterParams(adapter, accountStr));
                    productChapterRequestTask.responseListener = new ProductChapterListener(adapter, context);
                    ApiRequestTask typedRequestTask = productChapterRequestTask.setRequestType("1");
                    // For guests the token may be null here. ProductChapterListener checks the
                    // same token to choose the guest path.
                    typedRequestTask.cookie = adapter.globalValue.loginToken;
                    typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/ShowStoreProductChapter");

                } else {/*書籍 json 取不到 status*/
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    adapter.globalValue.progressView.setVisibility(View.GONE);
                    adapter.globalValue.hideLoadingViews();
                }
            } else {/*書籍 json 未回傳*/
                // This path hides the loading views but, unlike the non-200 path, leaves
                // progressView unchanged.
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                adapter.globalValue.hideLoadingViews();
            }//end check jsonobject null

            //endregion
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globalValue.hideLoadingViews();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globalValue.hideLoadingViews();
        }
    }
}
