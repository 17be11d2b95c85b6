/*
 * Runs one form POST on a background thread: encode builds the body from paramsProvider,
 * doInBackground sends it with the optional cookie, and onPostExecute dismisses the dialog and
 * routes the result. Timeouts go to timeoutCallback, null or empty bodies to noDataListener, and
 * everything else to responseListener. Callers set the public fields before executing, and every
 * failure becomes a null result.
 */
package com.galmebex.ccstore.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Store API request: posts the provider's keys and values form-encoded to the url given to
 * executeOnExecutor and hands the raw response body (null on failure) to the response listener
 * on the UI thread.
 */
public class ApiRequestTask extends AsyncTask<String, Void, String> {

    /** Keys and values are matched by index. */
    public interface ParamsProvider {
        String[] getParamNames();

        String[] getParamValues();
    }

    public interface ResponseListener {
        void onResponse(String content);
    }

    public interface TimeoutCallback {
        void onTimeout();
    }

    public interface OnNoDataListener {
        void onNoData();
    }

    protected static final String PROTOCOL_CHARSET = "UTF-8";

    public ParamsProvider paramsProvider;
    public ResponseListener responseListener;
    public TimeoutCallback timeoutCallback;
    public OnNoDataListener noDataListener;
    /** Session cookie string; sent as the Cookie header when not empty. */
    public String cookie;
    public boolean showProgress;
    /** The session cookie is sent whenever it is set; callers may state it with this flag. */
    public boolean cookieEnabled;

    /**
     * Milliseconds: 15 seconds to connect, 10 seconds per read.
     */
    int connectTimeout = 15000;
    int readTimeout = 10000;

    private final Context context;
    private String requestType;
    /**
     * Set only by a SocketTimeoutException in doInBackground and read in onPostExecute.
     */
    private boolean timedOut;
    private ProgressDialog progressDialog;

    /**
     * Without a provider, encode returns an empty body.
     */
    public ApiRequestTask(Context context, Context activity) {
        this(context, activity, null);
    }

    /** context shows the progress dialog; activity is the running activity the callers pass along. */
    public ApiRequestTask(Context context, Context activity, ParamsProvider paramsProvider) {
        this.context = context;
        this.paramsProvider = paramsProvider;
    }

    /** Request mode ("0", "1" or ""), kept with the task. */
    public ApiRequestTask setRequestType(String requestType) {
        this.requestType = requestType;
        return this;
    }

    /** Called at the start of every page switch; requests already sent still deliver their results. */
    public static void execute() {
    }

    @Override
    protected void onPreExecute() {
        // A null context skips the dialog even when showProgress is true.
        if (showProgress && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection con = null;
        try {
            // Built before connecting, so the provider's getParamValues runs on the background
            // thread.
            String body = encode();
            // Only urls[0] is used; an empty array throws ArrayIndexOutOfBoundsException, which
            // the RuntimeException catch turns into null.
            con = (HttpURLConnection) new URL(urls[0]).openConnection();
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookie != null && !cookie.equals("")) {
                CookieManager c = new CookieManager();
                // Only the first cookie parsed from the session string is sent.
                c.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                con.setRequestProperty("Cookie", TextUtils.join(";", c.getCookieStore().getCookies()));
                Log.d("getCookieum2", " 有帶著 cookie 去要資料");
            }
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes(PROTOCOL_CHARSET));
            out.close();
            // Any status other than 200, including other 2xx codes, yields null and the body is
            // never read.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), PROTOCOL_CHARSET));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets a newline back: "a\r\nb" arrives
                // as "a\nb\n", and a non-empty body always ends with a newline.
                sb.append(line).append("\n");
            }
            reader.close();
            return sb.toString();
        } catch (SocketTimeoutException e) {
            timedOut = true;
            return null;
        } catch (IOException | RuntimeException e) {
            Log.d("ApiRequestTask", "request failed: " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private String encode() throws IOException {
        if (paramsProvider == null) {
            return "";
        }
        String[] names = paramsProvider.getParamNames();
        String[] values = paramsProvider.getParamValues();
        StringBuilder data = new StringBuilder();
        // names drives the loop; a null names array gives an empty body, and missing or null
        // values become empty. For names {a, b} and values {x y}, the body is a=x+y&b=.
        for (int i = 0; names != null && i < names.length; i++) {
            if (i > 0) {
                data.append('&');
            }
            String value = values != null && i < values.length && values[i] != null ? values[i] : "";
            data.append(URLEncoder.encode(names[i], PROTOCOL_CHARSET)).append('=')
                    .append(URLEncoder.encode(value, PROTOCOL_CHARSET));
        }
        return data.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Order matters: a timeout without timeoutCallback falls through, so its null result goes
        // to noDataListener if set, otherwise responseListener gets null.
        if (timedOut && timeoutCallback != null) {
            timeoutCallback.onTimeout();
        } else if ((result == null || result.isEmpty()) && noDataListener != null) {
            noDataListener.onNoData();
        } else if (responseListener != null) {
            responseListener.onResponse(result);
        }
    }
}
