/*
 * Parses a book reply and stores it through setBookInfo. It then replaces the chapterStore rows
 * for globals.bookId and the chosen account, and continues the chain with loadChapterDetail. Every
 * failure path hides loadingView and the other loading views.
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

/**
 * Handles the book lookup reply. It stores the parsed JSON in globals, saves the first chapter for
 * the current account or guest, then opens that chapter's detail.
 */
final class BookChapterResponseHandler implements ApiRequestTask.ResponseListener {
    private final HomeFragment fragment;
    /**
     * Passed to loadChapterDetail and used for the not-found toast.
     */
    private final Context ctx;

    BookChapterResponseHandler(HomeFragment fragment, Context ctx) {
        this.fragment = fragment;
        this.ctx = ctx;
    }

    @Override
    public void onResponse(String result) {
        try {
            // No null check comes first, so a null or malformed result makes parsing throw, and
            // the catch blocks then end loading.
            JSONObject jObj = new JSONObject(result);

            // The status check and the chapter list below read globals.bookInfoJson, not jObj.
            fragment.globals.setBookInfo(jObj);
            Log.d("HomeFragment", "status : " + fragment.globals.bookInfoJson.get("status").toString());

            if (fragment.globals.bookInfoJson.get("status").toString().equals("200")) {

                // Chosen once and used for both the delete and the insert.
                String tempAccount;
                // A null or empty login token counts as a guest, and chapters are then stored
                // under the account "GUEST".
                if (fragment.globals.loginToken != null && !fragment.globals.loginToken.equals("")) {
                    tempAccount = fragment.globals.account;
                } else {
                    tempAccount = "GUEST";
                }

                // Called with the same bookId and account as the insert that follows, and before
                // it.
                fragment.globals.chapterStore.deleteByProductAndAccount(fragment.globals.bookId, tempAccount);

                // A missing "list" key throws JSONException here, which ends in the catch that
                // hides loading.
                JSONArray chapters = fragment.globals.bookInfoJson.getJSONArray("list");

                // The body runs exactly once and always saves list entry 0, together with the
                // whole raw response.
                for (int i = 0; i <= 0; i++) {
                    // Every column comes from list entry 0; a missing field such as isfree or ver
                    // throws JSONException and skips loadChapterDetail.
                    fragment.globals.chapterStore.insertChapter(fragment.globals.bookId, chapters.getJSONObject(0).getString("chapter_id"),
                            tempAccount, chapters.getJSONObject(0).getString("title"),
                            chapters.getJSONObject(0).getString("isfree"), chapters.getJSONObject(0).getString("point"),
                            chapters.getJSONObject(0).getString("publishtime"), chapters.getJSONObject(0).getString("order"),
                            chapters.getJSONObject(0).getString("ver"), chapters.getJSONObject(0).getString("right"), result);
                }

                // An empty "list" throws JSONException here or above, which the catch below only
                // logs.
                String targetChapterId = fragment.globals.bookInfoJson.getJSONArray("list").getJSONObject(0).getString("chapter_id");
                // The loading views stay shown on this path while loadChapterDetail takes over.
                fragment.loadChapterDetail(ctx, targetChapterId);
            } else {
                // Any status other than "200" is shown as book-not-found and hides the loading
                // indicator.
                Toast.makeText(ctx, "找不到這本書", Toast.LENGTH_SHORT).show();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            }

        } catch (JSONException e) {
            // Each catch also ends loading, so a parse or store failure does not leave the screen
            // covered.
            e.printStackTrace();
            fragment.globals.loadingView.setVisibility(View.GONE);
            fragment.globals.hideLoadingViews();
        } catch (Exception e) {
            e.printStackTrace();
            fragment.globals.loadingView.setVisibility(View.GONE);
            fragment.globals.hideLoadingViews();
        }
    }
}
