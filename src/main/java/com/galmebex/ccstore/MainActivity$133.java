package com.galmebex.ccstore;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Registers the JavaScript interface once the chart page has finished loading
 */
 final class MainActivity$133 extends WebViewClient {
    final MainActivity activity;

    MainActivity$133(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onPageFinished(WebView arg1, String arg2) {
        // Runs after every page finish, so each load registers a new interface object under the
        // same name.
        activity.chartView.addJavascriptInterface(activity. new WebAppInterface(activity), "AAAAA");
    }
}
