/*
 * Supplies the id, order_by and account parameters for a chapter request, reading the book id from
 * the fragment's globals at call time and fixing order_by to "chapter".
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterQueryParams implements ApiRequestTask.ParamsProvider {
    private final HomeFragment fragment;
    private final String chapterId;

    ChapterQueryParams(HomeFragment fragment, String chapterId) {
        this.fragment = fragment;
        this.chapterId = chapterId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id", "order_by", "account"};
    }

    @Override
    public String[] getParamValues() {
        // Logs only whether globals.account is null; the value list below does not read it.
        Log.d("HomeFragment", (fragment.globals.account == null) + "");
        // The order here must match getParamNames().
        return new String[]{fragment.globals.bookId, "chapter", chapterId};
    }
}
