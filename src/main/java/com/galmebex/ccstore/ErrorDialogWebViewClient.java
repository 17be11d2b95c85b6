/*
 * Keeps link navigation inside the WebView and reports load errors. Each clicked link is loaded in
 * the same view. Each reported error is logged, shown as a short toast, and written into the
 * shared AlertDialog, which is then shown with an OK button.
 */
package com.galmebex.ccstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class ErrorDialogWebViewClient extends WebViewClient {

    ErrorDialogWebViewClient(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onPageFinished(WebView webview, String url) {
        Log.i("MainActivity", "Finished loading URL: " + url);
    }

    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        Log.e("MainActivity", "Error: " + description);
        Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
        dialog.setTitle("Error");
        dialog.setMessage(description);
        // The OK listener does nothing; an AlertDialog button dismisses the dialog by default.
        dialog.setButton("OK", new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dialog, int j) {
            }

        });
        // The same dialog instance serves every error, so a later error replaces the earlier title
        // and message.
        dialog.show();
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        Log.i("MainActivity", "Processing webview url click...");
        // Loading the URL here and returning true keeps the link in this WebView instead of
        // passing it to another app.
        webview.loadUrl(url);
        return true;
    }

    final MainActivity activity;
    final AlertDialog dialog;
}
