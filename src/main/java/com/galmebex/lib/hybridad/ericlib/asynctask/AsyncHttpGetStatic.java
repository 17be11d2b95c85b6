package com.galmebex.lib.hybridad.ericlib.asynctask;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.ericlib.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class provides the regular simple HTTP GET request in static class.
 *   It will assume that the content must be in String (i.e., the content of InputStream is always converted into
 *   the String).
 * Inheritance: The method {@link #onConnectionOpened(HttpURLConnection)} does nothing by default, and could be
 *   re-implemented in the class inherited from this class to handle the opened connection.
 */
public class AsyncHttpGetStatic<C extends Context> extends AsyncTask<AsyncHttpRequestPara, Void, AsyncHttpRequestResult> {

// ===== PUSR =====

    protected final int mRequestCode;
    /**
     * A weak reference, so a pending request does not keep the context alive.
     */
    protected final WeakReference<C> mCRef;
    protected String mURL;


// ===== PVT =====

    private boolean mIsDebug = false; // For debug log output
    private boolean mLogError = true; // If true, log all abnormal errors
    private final boolean mShowProg;
    private final String mProgMsg;
    private ProgressDialog mProg;
    private long mTestDelay = 0; // For delay during test, to assure the processing is not finished before getting the progress dialog


// ===== constructor =====

    public AsyncHttpGetStatic(int requestCode, C context) {
        this(requestCode, context, false, null); // (false, null): No progress dialog
    }

    public AsyncHttpGetStatic(int requestCode, C context, boolean showProg) {
        this(requestCode, context, showProg, null);
    }

    public AsyncHttpGetStatic(int requestCode, C context, boolean showProg, String progMsg) {
        super();
        mRequestCode = requestCode;
        mCRef = new WeakReference<>(context);
        mShowProg = showProg;
        mProgMsg = progMsg;
    }

    /**
     * This uses request code 0 and shows no progress dialog.
     */
    public AsyncHttpGetStatic(C context) {
        this(0, context, false);
    }


// ===== public method =====

    public AsyncHttpGetStatic<C> setIsDebug(boolean debug) {
        mIsDebug = debug;
        return(this);
    }

    public AsyncHttpGetStatic<C> setLogError(boolean logError) {
        mLogError = logError;
        return(this);
    }

    /**
     * Set the delay during test, to assure the processing is not finished before getting the onPostExecute().
     * @param delay The delay time in millisecond.
     * @return The {@link AsyncHttpGetStatic} itself.
     */
    public AsyncHttpGetStatic<C> setTestDelay(long delay) {
        mTestDelay = delay;
        return(this);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void executeParalleled(AsyncHttpRequestPara... paras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Runs on the shared thread pool so several requests can run at once.
            // executeOnExecutor() exists only from API 11.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paras);
        }
        else {
            execute(paras);
        }
    }


// ===== override protected method =====

    @Override
    protected void onPreExecute() {
        final Context context = mCRef.get(); // This works because of the null check of onPostExecute.
        // The dialog is shown only when requested and the context is still alive. Otherwise mProg
        // stays null, which onPostExecute() and onCancelled() check.
        if (context != null && mShowProg) {
            mProg = new ProgressDialog(context);
            if (mProgMsg != null) {
                mProg.setMessage(mProgMsg);
            }
            mProg.show();
        }
    }

    @Override
    protected AsyncHttpRequestResult doInBackground(AsyncHttpRequestPara... paras) {
        final AsyncHttpRequestResult result = new AsyncHttpRequestResult(false);
        // Exactly one parameter is supported. Any other count fails before mURL is set, so the
        // error log then shows a null URL.
        if (paras == null || paras.length != 1) {
            result.errMsg = "doInBackground(): Argument error.";
            return (result);
        }

        mURL = paras[0].urlString; // Keep it for the later onPostExecute() to display the error message when failure happens.
        if (mIsDebug) {
            Utility.logD("doInBackground(): mURL = " + mURL);
        }
        final URL url;
        try {
            url = new URL(paras[0].urlString);
        } catch (MalformedURLException e) {
            result.errMsg = "doInBackground(): " + e.toString();
            return(result);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Lets a subclass set up the connection, for example timeouts, before the first
            // request is sent.
            onConnectionOpened(conn);

            // To re-direct, get the "Location" HTTP header, and open a connection to it.
            String redirUrl = conn.getHeaderField("Location");
            // Reading a header already sends the request. Only one Location hop is followed. The
            // new connection skips onConnectionOpened(), so settings made there do not apply to
            // it.
            if (redirUrl != null)
                conn = (HttpURLConnection) new URL(redirUrl).openConnection();

            if (mIsDebug) {
                Utility.logD("doInBackground(): conn.getResponseCode() = " + conn.getResponseCode());
            }
            // An error status makes getInputStream() throw an IOException, which is handled below.
            final InputStream in = conn.getInputStream();
            result.content = Utility.inputStreamToString(in);
            conn.disconnect();
        }
        catch (IOException e) {
            // With a live context and no network, the message is replaced by the localized
            // no-internet text. Otherwise it keeps the exception text.
            result.errMsg = "doInBackground(): " + e.toString();
            final Context context = mCRef.get();
            if (context != null) {
                result.errMsg = Utility.checkNetworkStatus(context) ? "doInBackground(): " + e.toString() :
                    context.getString(R.string.no_internet);
            }
            return(result);
        }
        catch (Exception e) {
            // Same handling as the IOException case, for any other failure, such as a runtime
            // exception from onConnectionOpened().
            result.errMsg = "doInBackground(): " + e.toString();
            final Context context = mCRef.get();
            if (context != null) {
                result.errMsg = Utility.checkNetworkStatus(context) ? "doInBackground(): " + e.toString() :
                    context.getString(R.string.no_internet);
            }
            return(result);
        }

        // For test purpose
        if (mTestDelay > 0) {
            // The sleep comes after the content is read and before success is set. An interrupt
            // just ends the sleep.
            try {
                Thread.sleep(mTestDelay);
            } catch (InterruptedException ignored) {
            }
        }

        // Success is set only after the whole body has been read into content.
        result.isSuccess = true;
        return(result);
    }

    @Override
    protected void onCancelled(AsyncHttpRequestResult result) {
        // onPostExecute() is not called for a cancelled task, so the dialog is also dismissed
        // here.
        if (mProg != null) {
            mProg.dismiss();
        }
    }

    @Override
    protected void onPostExecute(AsyncHttpRequestResult result) {
        if (mProg != null) {
            mProg.dismiss();
        }
        // The log message includes the URL kept in doInBackground(), and setLogError(false) turns
        // this log off.
        if (!result.isSuccess && mLogError) {
            Utility.logE("AsyncHttpGet.onPostExecute(): " + mURL + " : " + result.errMsg);
        }
    }


// ===== protected method =====

    /**
     * This default method does nothing.
     * The class inherited from this will re-implement this method to handle the opened
     * connection, before it is actually connected, such as setting the timeout time.
     */
    protected void onConnectionOpened(HttpURLConnection conn) {
    }
}
