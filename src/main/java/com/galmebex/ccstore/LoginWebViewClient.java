/*
 * Watches a WebView that hosts the login and logout pages and ties their progress to the
 * activity's shared state. lastNoticeState carries state between callbacks: shouldInterceptRequest
 * sets it to "true" when the partner login page's logo is requested, shouldOverrideUrlLoading sets
 * it to "false" on the logout success page, and onPageFinished acts on it. After login, it takes
 * the um2 cookie as the login token and injects script that passes the page's pre content to the
 * java_obj bridge. After logout, it blanks and hides the web view and clears the flag. Links to a
 * book page hide the web view and open that book from the home fragment.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmebex.ccstore.gt.R;

final class LoginWebViewClient extends WebViewClient {

    public final void onPageFinished(WebView webview, final String url) {
        try
        {
            // Login counts as finished when the bookstore login URL completes while the flag is
            // "true" and the container is visible.
            if(activity.lastNoticeState.equals("true") && activity.globalValue.webContainer.getVisibility() == View.VISIBLE && url.contains("https://login.bookstore.example/Member/GTAuth/Login"))
            {
                String cookies = CookieManager.getInstance().getCookie(url);
                // keep only the um2 cookie
                String token;
                // Example: for cookies "a=1; um2=xyz; b=2" the token is "um2=xyz", with the name
                // kept; if um2 is last, the rest of the string is taken. With no um2 cookie,
                // indexOf gives -1 and substring throws, and a null cookie string throws too, so
                // the catch path runs.
                if(cookies.substring(cookies.indexOf("um2="), cookies.length()).indexOf(";") != -1)
                    token = cookies.substring(cookies.indexOf("um2="), cookies.length()).substring(0, cookies.substring(cookies.indexOf("um2="), cookies.length()).indexOf(";"));
                else
                    token = cookies.substring(cookies.indexOf("um2="), cookies.length());
                activity.globalValue.loginToken = token;
                activity.globalValue.progressView.setVisibility(View.VISIBLE);
                // The injected script passes the innerHTML of the page's first pre element to the
                // object registered as java_obj.
                webview.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('pre')[0].innerHTML);");
            }
            // Logout is finished once the flag is "false" and the container is already not
            // visible; the view is reset to a blank page and hidden, and the flag is cleared so
            // later page loads skip this branch until it is set again.
            if(activity.lastNoticeState.equals("false") && activity.globalValue.webContainer.getVisibility() != View.VISIBLE)
            {
                Log.d("MainActivity", "20180808 登出 要清空 WebView");
                activity.globalValue.webView.loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script></head><body background-color: #FFFFFF;\" ></body></html>", "text/html", "utf-8", null);
                activity.globalValue.webContainer.setVisibility(View.GONE);
                activity.globalValue.webView.setVisibility(View.GONE);
                activity.lastNoticeState = "";
            }
        }
        catch(Exception e)
        {
            // On any failure, such as a missing um2 cookie, retryLogin runs at once, then a posted
            // task hides the web page and posts a second retryLogin call.
            e.printStackTrace();
            Log.d("MainActivity", "登入失敗");
            activity.retryLogin();
            activity.globalValue.webView.post(new Runnable() {

                public final void run() {
                    activity.globalValue.hideWebPage();
                    activity.globalValue.webView.post(new Runnable() {

                        public final void run() {
                            activity.retryLogin();
                        }
                    });
                }
            });
        }
        return;
    }

    public final WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
        try
        {
            // This callback can run off the UI thread, so flag and view changes below are posted
            // with runOnUiThread.
            Log.d("MainActivity", "20180808 WebResourceResponse url :" + url);
            Log.d("MainActivity", "20180808 WebResourceResponse uri.getPath().contains(PATH_OAUTH_LOGIN) " + url.contains("//sso.partner.example/cas/img/logo.png"));
            // the partner login page is being shown
            if(url.contains("//sso.partner.example/cas/img/logo.png"))
                activity.runOnUiThread(new Runnable() {

                    public final void run() {
                        activity.lastNoticeState = "true";
                    }
                });
            // The flag read here may not yet include the update posted just above, since that runs
            // later on the UI thread; the view is made invisible, not gone, under the same
            // condition onPageFinished checks.
            if(activity.lastNoticeState.equals("true") && activity.globalValue.webContainer.getVisibility() == View.VISIBLE && url.contains("https://login.bookstore.example/Member/GTAuth/Login"))
                activity.runOnUiThread(new Runnable() {

                    public final void run() {
                        activity.globalValue.webView.setVisibility(View.INVISIBLE);
                    }

                });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returning the superclass result lets every request load normally, so this method only
        // observes.
        return super.shouldInterceptRequest(webview, url);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, final String url) {
        try
        {
            Log.d("MainActivity", "20180808 shouldOverrideUrlLoading url :" + url);
            Log.d("MainActivity", "20180808 shouldOverrideUrlLoading url.contains(URL_PATH) " + url.contains("//reader.bookstore.example/dcstore/StoreBook.do?id="));
            if(url.contains("//reader.bookstore.example/dcstore/StoreBook.do?id="))
            {
                // The book id is everything after ?id=, so any later query parameters stay in it;
                // e.g. StoreBook.do?id=123 gives 123.
                final String bookId = url.substring(url.indexOf("?id=") + 4, url.length());
                activity.runOnUiThread(new Runnable() {

                    public final void run() {
                        Log.d("MainActivity", "20180808 shouldInterceptRequest 即將前往單書頁 : " + bookId);
                        activity.globalValue.hideWebPage();
                        activity.globalValue.bookId = bookId;
                        (new Handler()).postDelayed(new Runnable() {

                            // After a 300 ms delay, the book detail loads only if the fragment in
                            // fragment_layout is a HomeFragment; otherwise the id is stored in
                            // globalValue.bookId but nothing opens.
                            public final void run() {
                                if(activity.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof HomeFragment) {
                                    HomeFragment homeFragment = (HomeFragment)activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                                    Log.d("HomeFragment", "PUSH 開啟 WebView 並點選到書本資料，關閉 WebView 後前往單書頁");
                                    homeFragment.globals.maskView.setVisibility(View.VISIBLE);
                                    homeFragment.globals.loadingView.setVisibility(View.VISIBLE);
                                    homeFragment.loadBookDetail(homeFragment.getContext());
                                }
                            }

                        }
                        , 300L);
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The logout check has its own try, so a failure in the book-link block above cannot skip
        // it.
        try
        {
            Log.d("MainActivity", "20180808 shouldOverrideUrlLoading url : " + url);
            Log.d("MainActivity", "20180808 shouldOverrideUrlLoading url.contains(PATH_OAUTH_LOGOUT) : " + url.contains("https://login.bookstore.example/Member/LogoutSuccess"));
            Log.d("MainActivity", "20180808 shouldOverrideUrlLoading !url.contains(PATH_OAUTH_LOGOUT_N) : " + (!url.contains("=https")));
            // A logout success URL that contains =https anywhere does not set the flag.
            if(url.contains("https://login.bookstore.example/Member/LogoutSuccess") && !url.contains("=https"))
                activity.lastNoticeState = "false";
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returning false lets the WebView load every URL itself, book links included.
        return false;
    }

    LoginWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;
}
