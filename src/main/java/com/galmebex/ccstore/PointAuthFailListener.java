/*
 * No-data path of a chapter purchase. ApiRequestTask calls onNoData when the request returns
 * nothing, and the loading views on the shared globalValue are hidden.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/** No reply from PointAuth: the chapter stays locked and the loading views go away. */
final class PointAuthFailListener implements ApiRequestTask.OnNoDataListener {
    private final NovelChapterFragment fragment;
    private final int position;

    PointAuthFailListener(NovelChapterFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onNoData() {
        fragment.globalValue.hideLoadingViews();
    }
}
