package com.galmebex.lib.hybridad.ericlib.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.galmebex.lib.hybridad.ericlib.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * This class downloads the data of the given URL from network to the byte array in memory.
 * After downloading, the final data byte array could be processed. Please see
 *   {@link #onGotFinalByteData(byte[])} for more info.
 * This is a static class which keeps the context by a weak reference.
 */
public class AsyncDownloadToByteArrayStatic<C extends Context>
extends AsyncTask<String, Integer, AsyncDownloadToByteArrayStatic<C>.AsyncDownloadToByteArrayResult> {

// ===== PVT =====

    protected boolean mIsDebug = false;  // For debug log output

// ===== USR data member =====

    protected String mURL;
    /**
     * A weak reference, so a pending download does not keep the context alive.
     */
    protected final WeakReference<C> mCRef;
    protected long mTestDelay = 0L; // For delay during test, to assure the processing is not finished immediately.


// ===== PVT =====

    private PowerManager.WakeLock mWakeLock;


// ===== PVT static =====

    private final static int LEN_4096 = 4096;
    private final static int PROGRESS_MAX = 100;


// ===== USR static =====

    /*****
     * The result for AsyncTask.onPostExecute()
     ****/
    public static final int RESULT_FAIL = -1, RESULT_CANCEL = 0, RESULT_SUCCESS = 1;

    /*****
     * The processing result, plus additional data.
     ****/
    public class AsyncDownloadToByteArrayResult {
        /**
         * One of RESULT_FAIL, RESULT_CANCEL or RESULT_SUCCESS. errMsg is empty except on failure.
         */
        public int result; // The processing result
        public String errMsg; // The error message of processing result
        public AsyncDownloadToByteArrayResult(int theResult, String theErrMsg) {
            super();
            result = theResult;
            errMsg = theErrMsg;
        }
    }


// ===== private static class=====

    /**
     * This class is for the temporary data used in this algorithm.
     */
    class PrvData {
        int count = 0; // The actual number of data read from stream, maximum is {@link AsyncDownloadToByteArrayStatic#LEN_4096}.
        byte[] data = new byte[LEN_4096];

        private PrvData() {
        }
    }


// ===== constructor =====

    public AsyncDownloadToByteArrayStatic(C context) {
        super();
        mCRef = new WeakReference<>(context);
    }


// ===== public method =====

    public AsyncDownloadToByteArrayStatic<C> setIsDebug(boolean theDebug) {
        mIsDebug = theDebug;
        return(this);
    }

    public AsyncDownloadToByteArrayStatic<C> setTestDelay(long theDelay) {
        mTestDelay = theDelay;
        return(this);
    }

    // A rejected execution is reported by returning false.
    public boolean executeParalleled(String... urls) {
        // executeOnExecutor() exists only from API 11. The thread pool lets several downloads run
        // at once. Only a rejection from that pool is reported as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
            }
            catch (RejectedExecutionException e) {
                Utility.logE("executeParalleled(): e = " + e);
                return(false);
            }
        }
        else {
            execute(urls);
        }
        return(true);
    }

    /**
     * This is called from doInBackground(), so it runs on the worker thread before success is
     * returned. It is not called on failure or cancel.
     */
    protected void onGotFinalByteData(byte[] finalByteData) {
        // Override this to process the downloaded data.
    }


// ===== protected override method =====

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        final Context context = mCRef.get(); // This works because of the null check of onPostExecute.
        if (context != null) {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off. It is taken
            // only when the context is still alive.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
            mWakeLock.acquire();
        }
    }

    @Override
    protected AsyncDownloadToByteArrayResult doInBackground(String... sUrl) {
        InputStream input = null;
        HttpURLConnection connection = null;
        byte[] finalData;
        try {
            mURL = sUrl[0];
            if (mIsDebug)
                Utility.logD("doInBackground(): mURL = " + mURL);
            final URL url = new URL(Utility.encodeURLSpace(sUrl[0])); // For URL with space
            connection = (HttpURLConnection) url.openConnection();

            // HttpURLConnection follows redirects automatically, but not to another protocol (like HTTPS).
            final int respCode = connection.getResponseCode();
            // Any status other than 200 ends the task as a failure. The finally block below still
            // closes the connection.
            if (respCode != HttpURLConnection.HTTP_OK) {
                return (new AsyncDownloadToByteArrayResult(RESULT_FAIL,
                    "Server returned HTTP " + connection.getResponseCode() + " "
                    + connection.getResponseMessage()));
            }

            // get content length
            final int contentLength = connection.getContentLength();

            // Read HTTP response body till end
            input = connection.getInputStream();
            final List<PrvData> dataList = new ArrayList<>();
            int tDownloaded = 0; // total bytes downloaded in this time
            int n; // Number of data read from stream
            while (true) {
                // Each read gets a fresh buffer, because every chunk is kept in the list. read()
                // may fill fewer than 4096 bytes, so count records how many are valid.
                final PrvData data = new PrvData();
                n = input.read(data.data);
                if (n == -1) {
                    break;
                }
                data.count = n;
                // Cancellation is checked only after a read returns data, so a blocked read delays
                // it.
                if (isCancelled()) {
                    input.close();
                    return (new AsyncDownloadToByteArrayResult(RESULT_CANCEL, ""));
                }
                tDownloaded += n;
                dataList.add(data);
                // Content length is -1 when the server does not send it, and then no progress is
                // published. Example: 2048 of 8192 bytes gives 25.
                if (contentLength > 0) {
                    publishProgress(tDownloaded * PROGRESS_MAX / contentLength);
                }
            }
            // The chunks are joined in read order into one array of exactly the downloaded size.
            finalData = new byte[tDownloaded];
            int finalIdx = 0; // The index of the array "finalData"
            for (PrvData data : dataList) {
                for (int ii = 0; ii < data.count; ii ++) {
                    finalData[finalIdx ++] = data.data[ii];
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a malformed URL, becomes a failure that carries the
            // exception text.
            return (new AsyncDownloadToByteArrayResult(RESULT_FAIL, e.toString()));
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException ignored) {
                }
            }
            if (connection != null)
                connection.disconnect();
        }

        // For test purpose
        if (mTestDelay > 0) {
            // The sleep comes after the connection is closed and before the data is handed on. An
            // interrupt just ends the sleep.
            try {
                Thread.sleep(mTestDelay);
            }
            catch (InterruptedException e) {
            }
        }

        onGotFinalByteData(finalData); // This is for processing the final data, i.e. downloaded data.
        return (new AsyncDownloadToByteArrayResult(RESULT_SUCCESS, ""));
    }

    @Override
    protected void onPostExecute(AsyncDownloadToByteArrayResult result) {
        // The lock is null when the context was already gone in onPreExecute().
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The lock taken in onPreExecute() must also be released when the task is cancelled.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }
}
