/*
 * After a page finishes loading, runs a script in the webViews2 WebView at position that uses $ to
 * display the element with id showFlag2018. It targets the stored slot rather than the view
 * argument, so each instance serves one page slot. The script has effect only if the loaded page
 * defines $ and contains that element.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class NovelWebViewClient extends WebViewClient {
    final NovelChapterFragment fragment;
    final int position;
    
    NovelWebViewClient(NovelChapterFragment novelChapterFragment, int position) {
        this.fragment = novelChapterFragment;
        this.position = position;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息");
        fragment.webViews2[position].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
        Log.d("NovelChapterContent", "20180322 執行完畢");
    }
}
