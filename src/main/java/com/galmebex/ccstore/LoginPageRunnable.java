/*
 * Opens the login page in the activity's shared web view: it passes the fixed URL to showWebPage,
 * loads it, and then makes both the web container and the web view visible.
 */
package com.galmebex.ccstore;

import android.view.View;

final class LoginPageRunnable implements Runnable {
    final MainActivity activity;

    LoginPageRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String toUrl = "https://auth.bookstore.example/Member/GTAuth/Login";
        activity.globalValue.showWebPage(toUrl);
        activity.globalValue.webView.loadUrl(toUrl);
        activity.globalValue.webContainer.setVisibility(View.VISIBLE);
        activity.globalValue.webView.setVisibility(View.VISIBLE);
    }
}
