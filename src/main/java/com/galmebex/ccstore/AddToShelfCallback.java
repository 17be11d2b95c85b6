/*
 * Handles the product-detail response for a cloud book the user taps to keep locally. On status
 * 200 it stores the JSON in globals.bookDetailJson and inserts or updates the product row for
 * globals.bookId and the account. It then starts two follow-ups: a BookDataLoader thread that
 * saves the cover and rebuilds the local shelf views, and a chapter request answered by
 * AddChapterCallback. Both follow-ups read globals.bookId and bookDetailJson while they run. Every
 * failure path shows a not-found toast and hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AddToShelfCallback implements ApiRequestTask.ResponseListener
{
    final SecondBookCaseCloudAdapter adapter;
    /**
     * Written into the record's isPurchase field. SecondBookCaseCloudAdapter passes the tapped
     * row's is_purchase string here.
     */
    final String bookId;
    final Context context;

    AddToShelfCallback(SecondBookCaseCloudAdapter adapter, String bookId, Context context)
    {
        this.adapter = adapter;
        this.bookId = bookId;
        this.context = context;
    }

    @Override
    public final void onResponse(String content)
    {
        try
        {
            // A null response means the request produced no content. It gets the same not-found
            // handling as a non-200 status.
            if (content != null)
            {
                JSONObject jsonObj = new JSONObject(content);

                // get throws JSONException when status is absent. That lands in the catch below
                // with the same toast as a non-200 status.
                if (jsonObj.get("status").toString().equals("200"))
                {
                    Log.d("SecondBookCaseCloudAdapter", "content : " + content);

                    // Stored first so that BookDataLoader, DefaultCoverLoader and
                    // AddChapterCallback can later read the details through globals.
                    adapter.globals.bookDetailJson = jsonObj;

                    String account;

                    // Without a login token the record is keyed under GUEST. The same key later
                    // becomes BookDataLoader's folder name.
                    if (adapter.globals.loginToken == null || adapter.globals.loginToken.equals(""))
                    {
                        account = "GUEST";
                    }
                    else
                    {
                        account = adapter.globals.account;
                    }

                    List<BookRecord> productItems = adapter.globals.productDao.findByProductAndAccount(adapter.globals.bookId, account);

                    Log.d("size", productItems.size() + "");

                    // Drops the last three characters of the timestamp string, so 1234567890123
                    // would become 1234567890. A string shorter than three characters throws, and
                    // the generic catch then shows the not-found toast.
                    String downloadDate = adapter.globals.dateStringToTimestamp(adapter.globals.currentDateTime());
                    downloadDate = downloadDate.substring(0, downloadDate.length() - 3);

                    // No row for this book and account means a fresh insert; otherwise only the
                    // first match is edited. The insert reads every value with get, so a missing
                    // detail key throws before anything is written. Its cover path, account +
                    // "/BookCover/", is the folder BookDataLoader writes the cover into.
                    if (productItems.size() == 0)
                    {
                        // 商品其他資訊寫入 DB
                        adapter.globals.productDao.insertProduct(adapter.globals.bookId, account, "true", "0", "0", "0",
                                adapter.globals.bookDetailJson.get("title").toString(), adapter.globals.bookDetailJson.get("imgcover").toString(), account + "/BookCover/", adapter.globals.bookDetailJson.get("author").toString(),
                                adapter.globals.bookDetailJson.get("status_status").toString(), adapter.globals.bookDetailJson.get("publish_article").toString(),
                                adapter.globals.bookDetailJson.get("words").toString(), adapter.globals.bookDetailJson.get("view").toString(),
                                adapter.globals.bookDetailJson.get("collection").toString(), adapter.globals.bookDetailJson.get("share").toString(),
                                adapter.globals.bookDetailJson.get("main_category").toString(), adapter.globals.bookDetailJson.get("sub_category").toString(),
                                adapter.globals.bookDetailJson.get("authorize").toString(), adapter.globals.bookDetailJson.get("contenttype").toString(),
                                adapter.globals.bookDetailJson.get("contentrating").toString(), adapter.globals.bookDetailJson.get("publishtime").toString(),
                                adapter.globals.bookDetailJson.get("summary").toString(), adapter.globals.bookDetailJson.get("buy_point").toString(),
                                adapter.globals.bookDetailJson.get("promotag").toString(), adapter.globals.bookDetailJson.get("is_charge").toString(),
                                adapter.globals.bookDetailJson.get("is_shelf").toString(), bookId,
                                adapter.globals.bookDetailJson.get("read_prohibition").toString(), "",
                                downloadDate, adapter.globals.bookDetailJson.toString());
                    }
                    else
                    {
                        // Overwrites the stored fields from bookDetailJson, sets localStatus to
                        // "true" and lastTime to the new download date. updateProduct at the end
                        // persists these edits.
                        productItems.get(0).localStatus = "true";
                        productItems.get(0).title = adapter.globals.bookDetailJson.get("title").toString();
                        productItems.get(0).imgcover = adapter.globals.bookDetailJson.get("imgcover").toString();
                        productItems.get(0).imgcoverPath = account + "/BookCover/";
                        productItems.get(0).author = adapter.globals.bookDetailJson.get("author").toString();
                        productItems.get(0).statusStatus = adapter.globals.bookDetailJson.get("status_status").toString();
                        productItems.get(0).publishArticle = adapter.globals.bookDetailJson.get("publish_article").toString();
                        productItems.get(0).words = adapter.globals.bookDetailJson.get("words").toString();
                        productItems.get(0).view = adapter.globals.bookDetailJson.get("view").toString();
                        productItems.get(0).collection = adapter.globals.bookDetailJson.get("collection").toString();
                        productItems.get(0).share = adapter.globals.bookDetailJson.get("share").toString();
                        productItems.get(0).mainCategory = adapter.globals.bookDetailJson.get("main_category").toString();
                        productItems.get(0).subCategory = adapter.globals.bookDetailJson.get("sub_category").toString();
                        // The loaders group local books by contentType.
                        productItems.get(0).authorize = adapter.globals.bookDetailJson.get("authorize").toString();
                        productItems.get(0).contentType = adapter.globals.bookDetailJson.get("contenttype").toString();
                        productItems.get(0).contentRating = adapter.globals.bookDetailJson.get("contentrating").toString();
                        productItems.get(0).publishTime = adapter.globals.bookDetailJson.get("publishtime").toString();
                        productItems.get(0).summary = adapter.globals.bookDetailJson.get("summary").toString();
                        productItems.get(0).buyPoint = adapter.globals.bookDetailJson.get("buy_point").toString();
                        productItems.get(0).promoTag = adapter.globals.bookDetailJson.get("promotag").toString();
                        productItems.get(0).isCharge = adapter.globals.bookDetailJson.get("is_charge").toString();
                        productItems.get(0).isShelf = adapter.globals.bookDetailJson.get("is_shelf").toString();
                        productItems.get(0).isPurchase = bookId;
                        productItems.get(0).readProhibition = adapter.globals.bookDetailJson.get("read_prohibition").toString();
                        productItems.get(0).jsonObjectString = adapter.globals.bookDetailJson.toString();
                        productItems.get(0).lastTime = downloadDate;
                        adapter.globals.productDao.updateProduct(productItems.get(0));
                    }

                    // This second lookup only logs the row count after the write.
                    List<BookRecord> productItems2 = adapter.globals.productDao.findByProductAndAccount(adapter.globals.bookId, account);
                    Log.d("size", productItems2.size() + "");

                    // The cover download runs on its own thread, with the account as the folder
                    // name. BookDataLoader then reloads the local shelf for that account on the UI
                    // thread. The DB write above has already finished, so that reload sees the new
                    // record.
                    new Thread(new BookDataLoader(adapter, adapter.globals.bookDetailJson.get("imgcover").toString(), account, adapter.globals.bookId)).start();

                    try
                    {
                        // Analytics errors are caught here so they cannot stop the chapter request
                        // below.
                        GaTracker.trackEvent(context, "書架", "加入本地", adapter.globals.bookDetailJson.getString("title"), "書架" + "/" + "全部");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    String account2;
                    String[] strKey2;
                    String[] strParams2;

                    // The chapter request's account comes from a null check on globals.account,
                    // not from the token check used for the DB key. With an empty token but an
                    // account still set, that account is sent.
                    if (adapter.globals.account == null)
                    {
                        strKey2 = new String[]{"id", "order_by", "account"};
                        strParams2 = new String[]{adapter.globals.bookId, "chapter", ""};
                        account2 = "";
                    }
                    else
                    {
                        strKey2 = new String[]{"id", "order_by", "account"};
                        strParams2 = new String[]{adapter.globals.bookId, "chapter", adapter.globals.account};
                        account2 = adapter.globals.account;
                    }

                    ApiRequestTask task;

                    // ChapterParams supplies id, order_by and account2, and the reply goes to
                    // AddChapterCallback. The login token is sent as the cookie. The task runs on
                    // the shared thread pool, so it can overlap the cover thread.
                    task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterParams(adapter, account2));
                    task.responseListener = new AddChapterCallback(adapter, context);
                    ApiRequestTask typedTask = task.setRequestType("0");
                    typedTask.cookie = adapter.globals.loginToken;
                    typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapter");
                }
                else
                {
                    Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                    adapter.globals.progressView.setVisibility(View.GONE);
                    adapter.globals.hideLoadingViews();
                }
            }
            else
            {
                // Only this null-content path uses the activity for the toast; the others use the
                // stored context.
                Toast.makeText(adapter.activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                adapter.globals.progressView.setVisibility(View.GONE);
                adapter.globals.hideLoadingViews();
            }
        }
        catch (JSONException e)
        {
            // Any exception in the success path lands here, such as a missing detail key or a
            // short timestamp. By then the DB row may already be written or the cover thread
            // started.
            e.printStackTrace();
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globals.progressView.setVisibility(View.GONE);
            adapter.globals.hideLoadingViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globals.progressView.setVisibility(View.GONE);
            adapter.globals.hideLoadingViews();
        }
    }
}
