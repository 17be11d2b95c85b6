/*
 * Runs one form-style HTTP POST off the UI thread and packs the outcome into an HttpResult. A
 * Request2 carries the URL and body, and building one also stores the Activity whose Application
 * (MyGlobalValue) holds the login token. So a Request2 must exist before the task executes.
 * doInBackground hands off to doPost, which sends the stored token as a Cookie header and saves
 * any returned Set-Cookie name=value back into that token. The progress dialog is created in
 * onPreExecute only when showProgress is set, and it is dismissed in onPostExecute or onCancelled.
 */
package com.galmebex.ccstore.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galmebex.ccstore.MyGlobalValue;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Generic HTTP POST client task.
 */
public class HttpPostTask<C extends Context> extends AsyncTask<HttpPostTask.Request2, Integer, HttpResult> {
    /**
     * Last Set-Cookie value received, trimmed to name=value; static, so every task instance shares
     * it, and doPost also copies it into the application's loginToken.
     */
    static String cookie;
	protected static final String PROTOCOL_CHARSET = "UTF-8";
	/**
	 * Static and assigned by the Request2 constructor, so the most recently constructed Request2
	 * decides which Application doPost reads the login token from.
	 */
	private static Activity activity;

	/**
	 * Held weakly so a running task does not keep the Context alive; it may be null by the time
	 * onPreExecute or the error handling in doPost reads it.
	 */
	protected final WeakReference<C> contextRef;
	protected final boolean showProgress;
	protected final String message;
	protected ProgressDialog progressDialog;
	protected boolean cancelled = false;
	protected boolean enabled = true;

	protected String url;

	/**
	 * If positive, the asynchronous thread will sleep for this number of
	 * milliseconds after finishing the HTTP task but before returning its
	 * result. Default is 0.
	 */
	protected long delayMillis = 0;

	protected final int retries;

	/** Creates an http POST task for the provided context with no progress dialog and an HTTP POST retry value of zero. */
	public HttpPostTask(C context) {
		// The byte argument only gives the private constructor a distinct signature; its value is
		// ignored.
		this(context, (byte) 0);
	}

	/** Creates an http POST task for the provided context with no progress dialog, no message and an HTTP POST retry value of zero. */
	private HttpPostTask(C context, byte dummy) {
		contextRef = new WeakReference<C>(context);
		showProgress = false;
		retries = 0;
		message = null;
	}

	/**
	 * Handles exactly one request; zero, several or a null array return an error result with
	 * success still false.
	 */
	private HttpResult doPost(Request2... requests) {
		HttpResult result = new HttpResult();
		if (requests == null || requests.length != 1) {
			result.error = "doInBackground(): Argument error.";
			return result;
		}
		url = requests[0].url;
		URL reqUrl = null;
		try {
			reqUrl = new URL(requests[0].url);
		} catch (MalformedURLException ex) {
			result.error = "doInBackground(): " + ex.toString();
			return result;
		}

		try {
		    // Depends on the static activity set by a Request2 constructor before this runs.
		    MyGlobalValue myApp = (MyGlobalValue) activity.getApplication();
			HttpURLConnection con = (HttpURLConnection) reqUrl.openConnection();
		    // The token is parsed with HttpCookie.parse, only its first cookie is kept, and the
		    // store's cookies are joined with ";" into one Cookie header.
		    if (myApp.loginToken != null && myApp.loginToken != "") {
		        CookieManager c = new CookieManager();
		        c.getCookieStore().add(null, HttpCookie.parse(myApp.loginToken).get(0));
		        con.setRequestProperty("Cookie", TextUtils.join(";", c.getCookieStore().getCookies()));
		        Log.d("getCookieum2"," 有帶著 cookie 去要資料");
		    }
			con.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body streams without a
			// Content-Length.
			con.setChunkedStreamingMode(0);
			OutputStream outputStream = new BufferedOutputStream(con.getOutputStream());
			OutputStreamWriter writer = new OutputStreamWriter(outputStream, PROTOCOL_CHARSET);
			writer.write(requests[0].body);
			writer.flush();

			// Reading the input stream sends the request; HttpURLConnection throws IOException
			// here for 4xx/5xx statuses, which lands in the catch below.
			String resposne = readStream(con.getInputStream());
			if (resposne == null)
				throw new IOException("Unable to read response body.");
			result.response = resposne;
			
			// Example: "SID=abc; Path=/" is cut to "SID=abc" before being stored as the login
			// token.
			if(con.getHeaderField("set-cookie") != null){
                cookie = con.getHeaderField("set-cookie");
                // keep only the name=value part, if attributes follow
                if (cookie.indexOf(";") >= 0) {
                    cookie = cookie.substring(0,cookie.indexOf(";"));
                }
                myApp.loginToken = cookie;
                Log.d("Member(AsyncHttpPostSt)", "cookieum2 received");
            }
			// The status is only logged; success means no IOException was thrown before this
			// point.
			int statusCode = con.getResponseCode();
            Log.d("AsyncHttpPostStatic", "statusCode : " + statusCode);
			con.disconnect();
		} catch (IOException ex) {
			// With a live context the error is split into "no_internet" when there is no active
			// available network, and otherwise the exception text; without a context only the
			// exception text is possible.
			Context context = this.contextRef.get();
			if (context == null) {
				result.error = "doInBackground(): " + ex.toString();
			} else {
				boolean networkAvailable = false;
				if (context != null) {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni != null)
						networkAvailable = ni.isAvailable();
				}
				if (!networkAvailable) {
					result.error = "no_internet";
				} else {
					result.error = "doInBackground(): " + ex.toString();
				}
			}
			return result;
		}

		// The delay applies only after a successful exchange; an interrupt just ends the sleep
		// early.
		if (this.delayMillis > 0)
			try {
				Thread.sleep(this.delayMillis);
			} catch (InterruptedException e) {}

		result.success = true;
		return result;
	}

	/**
	 * Decodes the body as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n"; it returns null on a decoding or read failure, which doPost turns into an
	 * IOException.
	 */
	private static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, PROTOCOL_CHARSET));
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			reader.close();
		} catch (IOException ex) {
			return null;
		}
		return sb.toString();
	}

	/** Handler for the post execute method. */
	protected void dismissDialog(final HttpResult result) {
		// Dismisses the dialog only if onPreExecute created one; the result is not consulted.
		if (progressDialog != null)
			this.progressDialog.dismiss();
	}

	@Override
	protected HttpResult doInBackground(Request2... args) {
		return doPost(args);
	}

	@Override
	protected void onCancelled(final HttpResult result) {
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
	}

	@Override
	protected void onPostExecute(final HttpResult result) {
		dismissDialog(result);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created only while the context is still reachable and showProgress is
		// true, so a dismissal later in this class is skipped when progressDialog stays null.
		final C context = contextRef.get();
		if (context != null && showProgress) {
			this.progressDialog = new ProgressDialog(context);
			if (this.message != null)
				this.progressDialog.setMessage(message);
			this.progressDialog.show();}
	}

	/**
	 * Arguments used to create a HTTP POST request.
	 */
	public static final class Request2 {

		String url;
		String body;

		/** Creates a new HTTP POST request and stores the activity used to reach the application. */
		public Request2(Activity activity,String url, String body) {
			this.url = url;
			this.body = body;
			// Overwrites the static shared by all tasks, not a per-request value.
			HttpPostTask.activity = activity;
		}
	}
}
