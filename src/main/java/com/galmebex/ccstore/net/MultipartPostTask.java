/*
 * Sends a POST to the URL given as the first execute argument, taking the body from a
 * PostBodyProvider. The provider's static request mode decides the body format: a plain form
 * string, or a multipart body of text fields from a JSON object followed by JPEG image parts. The
 * response is either saved to a file or read into a String and returned as T through an unchecked
 * cast. onPostExecute then passes it, with the session cookie, to the subclass's onResponse on the
 * UI thread. getBody is called before the mode is read, so a provider may set the mode while
 * building its body.
 */
package com.galmebex.ccstore.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MultipartPostTask<T> extends AsyncTask<String, Integer, T> {
    /**
     * Parallel to fieldNames: image i is sent under fieldNames[i].
     */
    private Uri[] uris;
    private String response;

    private Context context;
    private String[] fieldNames;
    /**
     * Image parts are read and written only when this is true; the constructor sets it false.
     */
    private boolean hasUris;

    private ProgressDialog progressDialog;

    private final int chunkSize = 256 * 1024;

    /**
     * Chooses the return type: true returns outputFile as T, false returns the response String as
     * T, so T must match the chosen mode.
     */
    private boolean saveToFile;
    private File outputFile;

    /**
     * Copied from the provider's statics on each request rather than set on this task.
     */
    private int requestMode;
    private HttpPostUtils.PostBodyProvider provider;
    private String cookie;
    /**
     * When true, onPostExecute later makes the dialog cancelable by an outside touch.
     */
    private boolean cancelAfterDelay;
    private Activity activity;

    /**
     * The context is used only to build a dialog that cannot be cancelled; this class never shows
     * it.
     */
    public MultipartPostTask(Activity activity, Context context, HttpPostUtils.PostBodyProvider provider){
        this.activity = activity;
        this.provider = provider;
        hasUris = false;
        cancelAfterDelay = true;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        saveToFile = false;
    }

    /**
     * Decodes the image to a Bitmap and re-encodes it as JPEG at quality 100, so the uploaded
     * bytes are a fresh JPEG, not the original file, matching the image/jpeg part header.
     */
    private static byte[] readImageBytes(Context context, Uri uri) {

        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
            Log.d("DataPostTaskTools","uri : " + uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); // Bitmap 壓縮成 JPEG 格式
        return outputStream.toByteArray();
    }

    private T sendRequest(String... params) {
        // 由 uri 變成 byte[]
        ArrayList<byte[]> imageByteDataList = new ArrayList<>();
        // A null URI keeps a null slot, so list indexes stay aligned with uris and fieldNames, and
        // writeImagePart skips that slot.
        if(hasUris){
            for(int i = 0; i < uris.length; i++){
                if(uris[i] == null){
                    byte[] imageByteData = null;
                    imageByteDataList.add(imageByteData);
                }else{
                    byte[] imageByteData = readImageBytes(context, uris[i]);
                    imageByteDataList.add(imageByteData);
                }
            }
        }


        String boundary = "********************c8763";
        URL url;

        final String lineEnd = "\r\n";
        final String twoHyphens = "--";
        // Buffer size used only for reading the response.
        final int bufferSize = 4069;

        try {
            url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Must run before the mode is read, because building the body (for example through
            // FormEncoder.encode) can change the static requestMode.
            String data = provider.getBody();
            Log.d("DataPostTaskTools", "data: \n"+data);

            requestMode = provider.requestMode;
            cookie = provider.cookie;

            // A null cookie becomes "", an empty cookie sends no header, and otherwise only the
            // first parsed cookie is sent.
            if(cookie != null){
                if(cookie.equals("")){

                }else{
                    CookieManager c = new CookieManager();
                    c.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    if(c.getCookieStore().getCookies().size() > 0){
                        conn.setRequestProperty("Cookie", TextUtils.join(";",  c.getCookieStore().getCookies()));
                        Log.d("getCookieum2", " 有帶著 cookie 去要資料");
                    }
                }
            }else {
                cookie = "";
            }

            // 利用 HttpURLConnection 對象,我們可以從網路中獲取網頁數據.
            conn.setDoInput(true);
            // 允許寫入 request body
            conn.setDoOutput(true);
            conn.setUseCaches(false); // 不使用快取

            // Form mode writes the prepared string as UTF-8 with default chunking and no extra
            // headers.
            if(requestMode == HttpPostUtils.PostMode.FORM){
                conn.setChunkedStreamingMode(0);

                OutputStream outputStream = new BufferedOutputStream(
                        conn.getOutputStream());
                OutputStreamWriter writer = new OutputStreamWriter(outputStream,
                            "UTF-8");
                writer.write(data);
                writer.flush();

            }else if(requestMode == HttpPostUtils.PostMode.MULTIPART){

                conn.setChunkedStreamingMode(chunkSize);

                // Pre-KitKat devices get "Connection: close"; newer ones keep the connection
                // alive.
                conn.setRequestProperty("Connection", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                                ? "close"
                                : "Keep-Alive");

                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + boundary);
                conn.setRequestMethod("POST"); // 設定請求方式
                conn.setReadTimeout(10000); // 設定讀取超時時長為10000ms
                conn.setConnectTimeout(15000);
                // Connects explicitly after all request properties are set, since headers cannot
                // change once the connection is open.
                conn.connect(); // 鏈接到伺服器

                DataOutputStream dataOS = new DataOutputStream(conn.getOutputStream());

                // ----------- separate -----------
                if (data != null) {
                    try{
                        JSONObject jsonObject = new JSONObject(data);
                        for (int i = 0; i < jsonObject.length(); i++) {
                            String key = (String) jsonObject.getJSONArray(String.valueOf(i)).get(0);
                            String value = (String) jsonObject.getJSONArray(String.valueOf(i)).get(1);

                            try {
                                dataOS.writeBytes(twoHyphens + boundary + lineEnd);
                                dataOS.writeBytes("Content-Disposition: form-data; name=\"" + key
                                        + "\"" + lineEnd);
                                dataOS.writeBytes(lineEnd);
                                dataOS.writeBytes(URLEncoder.encode(value, "UTF-8"));
                                dataOS.writeBytes(lineEnd);
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }

                            Log.d("DataPostTaskTools", "key: " + key + ", value: " + value);
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                        try{
                            // If the data is not JSON, the whole string is written URL-encoded
                            // with no part headers or boundary.
                            dataOS.writeBytes(URLEncoder.encode(data, "UTF-8"));
                        }catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Log.d("DataPostTaskTools", "data: \n"+data);
                }
                // ----------- separate -----------
                if(hasUris){
                    for (int i = 0; i < imageByteDataList.size(); i++) {
                        String fieldName = fieldNames[i];
                        byte[] imageByteData = imageByteDataList.get(i);
                        Uri uri = uris[i];
                        HttpPostUtils.PostBodyProvider.writeImagePart(dataOS, imageByteData, uri,
                                fieldName);
                    }
                }
                // ----------- separate -----------

                dataOS.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                dataOS.flush();
                dataOS.close();
            }

            //cookie 存起來
            if(conn.getHeaderField("set-cookie") != null){
                cookie = conn.getHeaderField("set-cookie");
                // 只保留 name=value 部分 (若後面還有屬性)
                if (cookie.indexOf(";") >= 0) {
                    cookie = cookie.substring(0,cookie.indexOf(";"));
                }
            }

            // Also completes the request in form mode, where nothing else has asked for the
            // response yet.
            int resultCode = conn.getResponseCode();
            Log.d("DataPostTaskTools", "statusCode: " + resultCode);

            // The file is written only for HTTP 200; any other status returns null in place of the
            // file.
            if (saveToFile) {
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(conn.getInputStream()); // 得到輸入流
                    try {
                        OutputStream out = new FileOutputStream(outputFile);
                        byte[] bufferOut = new byte[bufferSize];
                        for (int readByte = -1; (readByte = in.read(bufferOut)) != -1; ) {
                            out.write(bufferOut, 0, readByte);
                        }
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    outputFile = null;
                }
                return (T) outputFile;
            } else {
                // For HTTP 200 the body bytes are decoded with the platform default charset; other
                // statuses give null.
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(conn.getInputStream()); // 得到輸入流
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] bufferOut = new byte[bufferSize];
                        for (int readByte = -1; (readByte = in.read(bufferOut)) != -1; ) {
                            out.write(bufferOut, 0, readByte);
                        }
                        in.close();
                        out.close();

                        response = new String(out.toByteArray());
                        Log.d("DataPostTaskTools", "response: " + response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    response = null;
                }

                return (T) response;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A malformed URL or an I/O failure ends here, so onResponse receives null.
        return null;
    }

    @Override
    protected T doInBackground(String... params) {
        // 獲取上傳網址後呼叫傳遞資料函數
        return sendRequest(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(T result) {
        // Runs on the UI thread; the cookie passed is the trimmed Set-Cookie value if one arrived,
        // otherwise the provider's cookie or "".
        onResponse(result, cookie);
        Log.d("DataPostTaskTools", "onPostExecute result: "+result);
        Log.d("DataPostTaskTools", "onPostExecute response: "+response);
        // A background thread waits 15 seconds and then allows the dialog to be dismissed by
        // touching outside it.
        if(cancelAfterDelay){
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(15000);
                        progressDialog.setCanceledOnTouchOutside(true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Subclass hook that receives the file or response String as T, possibly null, plus the
     * session cookie.
     */
    protected abstract void onResponse(T result, String sessionCookie);
}
