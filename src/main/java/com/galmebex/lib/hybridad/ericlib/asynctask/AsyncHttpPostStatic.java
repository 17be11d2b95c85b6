/*
 * Sends one HTTP POST on a background thread and hands back an AsyncHttpRequestResult holding
 * either the response body or an error message. The caller passes a single AsyncHttpPostPara (URL
 * plus body) to execute or executeParalleled. onPreExecute may show a ProgressDialog, and
 * doInBackground opens the connection, streams the body as UTF-8 and reads the reply.
 * onPostExecute or onCancelled then dismisses the dialog. The Context is held only weakly, so the
 * dialog and the offline message are skipped once it is gone. The chained setters are read on the
 * worker and UI threads, so set them before execution.
 */
package com.galmebex.lib.hybridad.ericlib.asynctask;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.ericlib.Utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncHttpPostStatic<C extends Context> extends AsyncTask<AsyncHttpPostStatic.AsyncHttpPostPara, Void, AsyncHttpRequestResult> {

    protected boolean mIsDebug = false;
    protected boolean mLogError = true;
    protected long mTestDelay = 0;

    protected final WeakReference<C> mCRef;
    protected final boolean mShowProg;
    protected ProgressDialog mProg;
    /**
     * Set from the parameter in doInBackground and read by onPostExecute for the error log; stays
     * null when the argument check fails.
     */
    protected String mURL;
    protected final String mProgMsg;
    protected final int mRequestCode;

    /**
     *
     * @param context Note: This method uses WeakReference to hold the Context, thus compare context
     *                object won't work if you want to capture it (something like getSource().equals(ctx))
     *                Use requestCode instead.
     */
    public AsyncHttpPostStatic(C context) {
        this(0, context, false, null);
    }

    public AsyncHttpPostStatic(int requestCode, C context) {
        this(requestCode, context, false, null);
    }

    public AsyncHttpPostStatic(int requestCode, C context, boolean showProg) {
        this(requestCode, context, showProg, null);
    }

    /**
     *
     * @param context Note: This method uses WeakReference to hold the Context, thus compare context
     *                object won't work if you want to capture it (something like getSource().equals(ctx))
     *                Use requestCode instead.
     */
    public AsyncHttpPostStatic(int requestCode, C context, boolean showProg, String progMsg) {
        mRequestCode = requestCode;
        mCRef = new WeakReference<C>(context);
        mShowProg = showProg;
        mProgMsg = progMsg;
    }

    @Override
    protected AsyncHttpRequestResult doInBackground(AsyncHttpPostPara... params) {
        AsyncHttpRequestResult rez = new AsyncHttpRequestResult(false);
        // Exactly one parameter set is accepted; zero or several return at once with errMsg set
        // and no network work done.
        if (params == null || params.length != 1) {
            rez.errMsg = "doInBackground(): Argument error.";
            return rez;
        }
        else {
            mURL = params[0].urlString;
            if (mIsDebug)
                Utility.logD("doInBackground(): mURL = " + mURL);
            URL url;
            try {
                url = new URL(params[0].urlString);
            }
            catch (MalformedURLException e) {
                rez.errMsg = "doInBackground(): " + e.toString();
                return rez;
            }
            try {
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                // The hook runs before setDoOutput and before the output stream is opened, so an
                // override can still configure the unconnected connection.
                onConnectionOpened(httpCon);
                //只要將參數設為true, 就是設定讓他做output的事
                httpCon.setDoOutput(true);
                httpCon.setChunkedStreamingMode(0);
                BufferedOutputStream os = new BufferedOutputStream(httpCon.getOutputStream());
                OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                osw.write(params[0].content);
                osw.flush();
                // Utility turns the response stream into the string; an HTTP error status makes
                // getInputStream throw IOException, which lands in the catch below.
                rez.content = Utility.inputStreamToString(httpCon.getInputStream());
                httpCon.disconnect();
            }
            catch (IOException e) {
                // Only while the Context still exists can Utility check connectivity; with no
                // network, errMsg gets the localized no_internet text, otherwise the exception
                // text.
                C cx = mCRef.get();
                if (cx != null) {
                    if (!Utility.checkNetworkStatus(cx))
                        rez.errMsg = cx.getString(R.string.no_internet);
                    else
                        rez.errMsg = "doInBackground(): " + e.toString();
                }
                else
                    rez.errMsg = "doInBackground(): " + e.toString();
                return rez;
            }
            //測試用, 藉以模擬網路延遲
            if (mTestDelay > 0) {
                try {
                    Thread.sleep(mTestDelay);
                }
                catch (InterruptedException e) {}
            }
            rez.isSuccess = true;
            return rez;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeParalleled(AsyncHttpPostPara... params) {
        // From Honeycomb on, plain execute runs tasks one at a time on a serial executor;
        // THREAD_POOL_EXECUTOR lets several requests run concurrently, while older versions fall
        // back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            execute(params);
    }

    @Override
    protected void onCancelled(AsyncHttpRequestResult asyncHttpRequestResult) {
        // onPostExecute is not called for a cancelled task, so the dialog is dismissed here as
        // well.
        if (mProg != null)
            mProg.dismiss();
    }

    protected void onConnectionOpened(HttpURLConnection httpCon) {};

    @Override
    protected void onPostExecute(AsyncHttpRequestResult asyncHttpRequestResult) {
        if (mProg != null)
            mProg.dismiss();
        if (!asyncHttpRequestResult.isSuccess && mLogError)
            Utility.logE("AsyncHttpPost.onPostExecute(): " + mURL + " : " + asyncHttpRequestResult.errMsg);
    }

    @Override
    protected void onPreExecute() {
        C cx = mCRef.get();
        if (cx != null) {
            // The dialog is made only when requested and the Context still exists; otherwise mProg
            // stays null, which both dismiss checks rely on.
            if (mShowProg) {
                mProg = new ProgressDialog(cx);
                if (mProgMsg != null)
                    mProg.setMessage(mProgMsg);
                mProg.show();
            }
        }
    }

    public AsyncHttpPostStatic<C> setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
        return this;
    }

    public AsyncHttpPostStatic<C> setLogError(boolean logError) {
        mLogError = logError;
        return this;
    }

    public AsyncHttpPostStatic<C> setTestDelay(long testDelay) {
        mTestDelay = testDelay;
        return this;
    }

    /**
     * Pair of target URL string and request body; its private fields are read directly by the
     * enclosing class.
     */
    public static class AsyncHttpPostPara {
        private String urlString;
        private String content;

        public AsyncHttpPostPara(String url, String content) {
            this.urlString = url;
            this.content = content;
        }
    }
}
