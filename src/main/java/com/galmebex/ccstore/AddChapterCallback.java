/*
 * Handles the chapter-list response that AddToShelfCallback requests. On status 200 it replaces
 * the stored chapter rows for globals.bookId and the current account with one row built from the
 * first list entry, then shows a success toast and hides the progress views. A null response or
 * any other status shows a not-found toast and hides the loading views. It also reads
 * globals.bookDetailJson, which AddToShelfCallback filled before starting this request.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AddChapterCallback implements ApiRequestTask.ResponseListener
{
    final SecondBookCaseCloudAdapter adapter;
    final Context context;

    AddChapterCallback(SecondBookCaseCloudAdapter adapter, Context context)
    {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final void onResponse(String content)
    {
        if (content == null)
        {
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globals.progressView.setVisibility(View.GONE);
            adapter.globals.hideLoadingViews();
            return;
        }

        try
        {
            // Null content is handled above by showing a message and hiding the loading views.
            JSONObject jsonObj = new JSONObject(content);

            // The status is read back through globals.bookInfoJson after this call, not from
            // jsonObj directly.
            adapter.globals.setBookInfo(jsonObj);

            Log.d("SecondBookCaseCloudAdapter", "status : " + adapter.globals.bookInfoJson.get("status").toString());

            if (adapter.globals.bookInfoJson.get("status").toString().equals("200"))
            {
                String account;

                // A null or empty login token keys the chapters under GUEST. AddToShelfCallback
                // uses the same rule for the product record, so both tables share one account key.
                if (adapter.globals.loginToken == null || adapter.globals.loginToken.equals(""))
                {
                    account = "GUEST";
                }
                else
                {
                    account = adapter.globals.account;
                }

                // Old rows for this book and account are deleted first, so adding the same book
                // again does not leave duplicate chapters.
                adapter.globals.chapterStore.deleteByProductAndAccount(adapter.globals.bookId, account);

                JSONArray jsonPdArray_Chapter = adapter.globals.bookInfoJson.getJSONArray("list");

                // The body runs once and always reads element 0, so only the first chapter is
                // stored. An empty list makes getJSONObject(0) throw, and the catch below only
                // prints the trace. The full response text is kept in the last column.
                for (int j = 0; j <= 0; j++)
                {
                    adapter.globals.chapterStore.insertChapter(adapter.globals.bookId,
                            jsonPdArray_Chapter.getJSONObject(0).getString("chapter_id"),
                            account,
                            jsonPdArray_Chapter.getJSONObject(0).getString("title"),
                            jsonPdArray_Chapter.getJSONObject(0).getString("isfree"),
                            jsonPdArray_Chapter.getJSONObject(0).getString("point"),
                            jsonPdArray_Chapter.getJSONObject(0).getString("publishtime"),
                            jsonPdArray_Chapter.getJSONObject(0).getString("order"),
                            jsonPdArray_Chapter.getJSONObject(0).getString("ver"),
                            jsonPdArray_Chapter.getJSONObject(0).getString("right"),
                            content);
                }

                // The title comes from bookDetailJson, which AddToShelfCallback set, not from this
                // response.
                Toast.makeText(context, "《" + adapter.globals.bookDetailJson.get("title").toString() + "》成功加入本地", Toast.LENGTH_SHORT).show();

                // Success hides progressView and loadingView directly, while the failure paths
                // call hideLoadingViews.
                adapter.globals.progressView.setVisibility(View.GONE);
                adapter.globals.loadingView.setVisibility(View.GONE);
            }
            else
            {
                Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                adapter.globals.progressView.setVisibility(View.GONE);
                adapter.globals.hideLoadingViews();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
