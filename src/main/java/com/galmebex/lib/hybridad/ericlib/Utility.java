/*
 * Static helpers for an Android app, grouped in one final class that cannot be instantiated. They
 * cover preferences, bitmaps, maps, network checks, WebView setup, dialogs, toasts, intents, files
 * and formatting. Most methods are independent and need only a Context or a value. A few share
 * state: the debug flag goes through the Preference singleton, and every toast overload ends in
 * prvShowToast, which reads the TOAST_GRAVITY_DEFAULT sentinel. Failures are mostly turned into
 * defaults (empty string, null, false or a caller-given value) and logged through logE instead of
 * being thrown.
 */
package com.galmebex.lib.hybridad.ericlib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.StringRes;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.lib.hybridad.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class Utility {

    /**
     * Tag used by logD; the tags keep debug and error output apart in logcat even though both go
     * out at error level.
     */
    private static final String LOG_TAG_DEBUG = "Alan-D";
    private static final String LOG_TAG_ERROR = "Alan-E";

    /**
     * Sentinel meaning "keep the toast's own gravity"; prvShowToast only calls setGravity when the
     * gravity differs from this value.
     */
    private static final int TOAST_GRAVITY_DEFAULT = -1;

    /**
     * Lazily created singleton over the default SharedPreferences; every write commits
     * synchronously and returns whether the commit succeeded.
     */
    public static final class Preference {
        private SharedPreferences mSharedPref;

        /**
         * Created by the first getInstance call; later calls return it whatever Context they pass.
         */
        private static Preference mPref = null;

        //create instance
        public static Preference getInstance(Context context) {
            if(mPref == null) {
                // Only the first Context decides which default preferences file is bound, because
                // the instance is never rebuilt.
                mPref = new Preference(context);
            }

            return mPref;
        }

        //private mode
        private Preference(Context context) {
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        }

        //write pref by key
        public final boolean putString(String key, String value) {
            // commit() blocks until the write is stored, so the returned boolean reflects the real
            // result.
            return mSharedPref.edit().putString(key, value).commit();
        }
        public final boolean putBoolean(String key, boolean value) {
            return mSharedPref.edit().putBoolean(key, value).commit();
        }
        public final boolean putLong(String key, long value) {
            return mSharedPref.edit().putLong(key, value).commit();
        }

        //read pref by key
        public final String getString(String key, String defaultValue) {
            return mSharedPref.getString(key, defaultValue);
        }
        public final String getString(String key) {
            // Returns null when the key is absent, unlike the two-argument form, which lets the
            // caller choose the fallback.
            return mSharedPref.getString(key, null);
        }
        public final boolean getBoolean(String key, boolean defaultValue) {
            return mSharedPref.getBoolean(key, defaultValue);
        }
        public final long getLong(String key, long defaultValue) {
            return mSharedPref.getLong(key, defaultValue);
        }

        //for 測試用
        public final void showAll() {
            Map<String, ?> keys = mSharedPref.getAll();
            for(String key : keys.keySet()) {
                logD("showAll(): key = " + key);
                // Tries each stored value first as a String and then as a long; a
                // ClassCastException moves on to the next type, and success leaves the loop.
                // Values of other types, such as booleans, fail both tries and only their key is
                // logged.
                for(int i = 0; i < 2; i++) {
                    try {
                        switch(i) {
                            case 0:
                                logD("showAll(): value = " + getString(key));
                                break;
                            default:
                            case 1:
                                logD("showAll(): value = " + getLong(key, 0));
                                break;
                        }
                        break; //若能正常執行就離開
                    }
                    catch (ClassCastException e) {
                        ;
                    }
                }
            }
        }

        //for 測試用
        public final void showAllKey() {
            Map<String, ?> keys = mSharedPref.getAll();
            for(String key : keys.keySet()) {
                logD("showAllKey(): key = " + key);
            }
        }

        //remove by key
        public final boolean remove(String key) {
            return mSharedPref.edit().remove(key).commit();
        }

        //remove all by key pre-fix
        public final void removeWithKeyPrefix(String keyPrefix) {
            Map<String, ?> keys = mSharedPref.getAll();
            for(String key : keys.keySet()) {
                // indexOf == 0 means the key starts with the prefix; an empty prefix therefore
                // matches and removes every key.
                if(key.indexOf(keyPrefix) == 0 ) {
                    // Each match is removed with its own commit, so a failure part way leaves the
                    // earlier removals stored.
                    remove(key);
                }
            }
        }
    }

    public static String composeHttpDownloadStaticGoogleMapURL(final int SCALE, final String coordinate) {
        return composeHttpDownloadStaticGoogleMapURL(SCALE, coordinate, null);
    }

    /**
     * Fills placeholders in a fixed 300x300 zoom-16 static map URL. With a pin colour the marker
     * template is used, and its [coordinate] appears twice; String.replace changes every
     * occurrence. Example: scale 2, "25.04,121.51", no colour gives center=25.04,121.51 and
     * scale=2.
     */
    public static String composeHttpDownloadStaticGoogleMapURL(final int SCALE, final String coordinate, final String pinColor) {
        final String URL1 = "https://maps.googleapis.com/maps/api/staticmap?center=[coordinate]&zoom=16&size=300x300&maptype=roadmap&sensor=false&scale=[scale]&language=[language]";
        final String URL2 = "https://maps.googleapis.com/maps/api/staticmap?center=[coordinate]&zoom=16&size=300x300&maptype=roadmap&sensor=false&scale=[scale]&language=[language]&markers=color:[color]%7C[coordinate]";
        String baseURL = URL1;

        //有指定顏色時加上標記
        if(pinColor != null) baseURL = URL2.replace("[color]", pinColor);

        String result = baseURL.replace("[scale]", String.valueOf(SCALE));
        result = result.replace("[coordinate]", coordinate);
        // The language comes from the device locale as "language-country", with "zh-tw" used when
        // the country is empty.
        return result.replace("[language]", getDefaultLanguageCode("zh-tw"));
    }

    //計算兩個座標的距離。
    public static double computeDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; a one-element array is
        // enough because only that distance is read.
        android.location.Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
        return results[0];
    }

    /**
     * 產生空心圓的圖片
     *
     * @param BitmapWidth  圖片寬度
     * @param BitmapHeight 圖片高度
     * @param x            圓心X
     * @param y            圓心Y
     * @param radius       半徑
     * @param strokeWidth  線的寬度
     * @param color        線的顏色 int型態
     * @return 畫好的圖片
     */
    public static Bitmap createCircleImg(int BitmapWidth, int BitmapHeight, int x, int y,
                                         int radius, int strokeWidth, int color) {
        // ARGB_8888 keeps the unpainted area transparent, so only the ring is visible.
        Bitmap newb = Bitmap.createBitmap(BitmapWidth, BitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);

        // 建立畫筆
        Paint p = new Paint();
        p.setAntiAlias(true);// 設置畫筆的鋸齒效果。 true是去除
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        //這邊STROKE是空心，還有Style.FILL是實心與Style.FILL_AND_STROKE
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, radius, p);
        return newb;
    }

    public static Bitmap createCrossImg(int BitmapWidth, int BitmapHeight, int x1, int y1,
                                        int x2, int y2, int strokeWidth, int color) {
        Bitmap newb = Bitmap.createBitmap(BitmapWidth, BitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);

        // 建立畫筆
        Paint p = new Paint(); //這邊畫兩條線，第二條線用另一支畫筆。
        p.setAntiAlias(true);// 設置畫筆的鋸齒效果。 true是去除
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        canvas.drawLine(x1, y1, x2, y2, p);
        Paint p2 = new Paint();
        p2.setAntiAlias(true);
        p2.setColor(color);
        p2.setStrokeWidth(strokeWidth);
        // Draws the other diagonal of the box by swapping the y values: x1,y1 to x2,y2, then x1,y2
        // to x2,y1.
        canvas.drawLine(x1, y2, x2, y1, p2);
        return newb;
    }

    //產生黑白圖
    public static Bitmap bitmapBlackAndWhite(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        // RGB_565 has no alpha channel, so transparent areas of the source come out black, not
        // transparent.
        Bitmap bmpBlack = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas cvBlack = new Canvas(bmpBlack); //將黑白的圖畫到空白圖

        Paint ptBlack = new Paint();
        ptBlack.setAntiAlias(true);
        ColorMatrix cmBlack = new ColorMatrix();
        cmBlack.setSaturation(0); //再沒此句之前，它依然是彩色的
        ColorMatrixColorFilter tempFilter = new ColorMatrixColorFilter(cmBlack);
        ptBlack.setColorFilter(tempFilter);

        //將原始圖畫到空白圖
        cvBlack.drawBitmap(srcBitmap, 0, 0, ptBlack);
        return bmpBlack;
    }

    //產生圓角圖
    public static Bitmap bitmapRoundCorner(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        // Rounds every corner with a fixed 12-pixel radius whatever the bitmap size. The opaque
        // rounded rectangle is drawn first; SRC_IN then keeps source pixels only where that shape
        // exists. The grey colour only supplies alpha, so its RGB never shows. Corners outside the
        // shape stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect DstSrcRect = new Rect(0, 0, width, height);
        final RectF DstSrcRectF = new RectF(DstSrcRect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(DstSrcRectF, roundPx, roundPx, paint);
        // Must be set after the rounded rectangle is drawn and before the bitmap; in the other
        // order the mask would not limit the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, DstSrcRect, DstSrcRect, paint);

        return output;
    }

    public static byte[] bitmapDrawableToByteArray(BitmapDrawable bDrawable) {
        Bitmap bmp = bDrawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        return stream.toByteArray();
    }

    public static Bitmap byteArrayToBitmap(byte[] byteArray, float SCALE) {
        Bitmap bitmap;
        BitmapFactory.Options options;

        options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // inPurgeable is set only below API 21.
            options.inPurgeable = true;
        }
        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // Decoding returns null for bytes that are not an image; the null is returned as is and
        // scaling is skipped. Example: SCALE 0.5 on a 200x100 image gives 100x50, with fractions
        // truncated by the int cast.
        if(bitmap != null && SCALE != 1.0f) {
            int width = (int) (bitmap.getWidth() * SCALE);
            int height = (int) (bitmap.getHeight() * SCALE);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    public static Drawable byteArrayToDrawable(byte[] byteArray) {
        Bitmap bitmap;
        BitmapFactory.Options options;

        options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            options.inPurgeable = true;
        }

        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        // The drawable is built without Resources, so no density scaling is applied; a failed
        // decode leaves it wrapping a null bitmap.
        Drawable result = new BitmapDrawable(bitmap);

        return result;
    }

    public static boolean checkCoordinateString(String coordinate) {
        // split drops trailing empty strings, so "25.0," yields one part and is rejected.
        // Float.parseFloat ignores surrounding whitespace, so " 25.0 , 121.5" passes. The range of
        // latitude and longitude is not checked.
        String[] coordinatesArray = coordinate.split(",");
        if(coordinatesArray.length != 2) return false;

        try {
            Float.parseFloat(coordinatesArray[0]);
            Float.parseFloat(coordinatesArray[1]);
            return true; //沒有異常便是合法座標
        } catch (NumberFormatException e) { //異常便是不合法的座標
            return false;
        }
    }

    public static boolean checkNetworkStatus(Context context) {
        // A null context counts as no network instead of throwing.
        if(context == null) return false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Checks isAvailable, not isConnected, so a network that can connect but is not yet
        // connected still counts as up.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean checkRequestPermissionsResultGranted(int[] grantResults) {
        // Only the first result is checked, which suits a request for a single permission. An
        // empty array, seen when the request is cancelled, gives false.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passing null key and trust managers makes the context use the platform defaults, so server
     * certificates are still verified; the fresh SecureRandom seeds the handshakes.
     */
    public static SSLSocketFactory createTrustAllSslSocketFactory()
            throws KeyManagementException, NoSuchAlgorithmException {
        // Use the platform's default trust managers
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());

        return sslContext.getSocketFactory();
    }

    public static void disableWebViewScroll(WebView webView) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE stops dragging while taps and other events still
                // reach the WebView.
                return (event.getAction() == android.view.MotionEvent.ACTION_MOVE);
            }
        });
    }
    public static void disableWebViewScrollBars(WebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    public static int dpsToPixels(Context context, int dps) {
        // Uses the default display's metrics from getDisplayMetrics. Example: 10 dp at density 2.0
        // gives 20 px, and fractions are truncated.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getDisplayMetrics(context) );
    }

    //編碼失敗時回傳原字串
    public static String encodeURL(String url) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F". For
            // only replacing spaces with %20 see encodeURLSpace.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    public static String encodeURLSpace(String url) {
        // A null URL gives an empty string rather than an exception.
        if(url == null) return "";
        return url.replace(" ", "%20");
    }

    //get fb comment 的內容
    public static String getFB_CommentURL(String FB_URL) throws UnsupportedEncodingException {
        // Removes the fixed popup prefix and URL-decodes what is left; input without that prefix
        // is decoded whole.
        return URLDecoder.decode(FB_URL.replace("https://www.facebook.com/plugins/close_popup.php?reload=", ""), "UTF-8");
    }

    public static String getIntentStringExtra(Intent intent, String key) {
        return getIntentStringExtra(intent, key, "");
    }
    public static String getIntentStringExtra(Intent intent, String key, String defaultValue) {
        // getStringExtra gives null when the extra is missing or not a String, and the default
        // replaces that null.
        String result = intent.getStringExtra(key);
        return result != null ? result : defaultValue;
    }

    //由座標取得地址，失敗時回傳空字串
    @TargetApi(9)
    public static String getAddress(Context context, double latitude, double longitude) {
        String result = "";
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            if(Geocoder.isPresent()) {
                // Asks for at most one match and returns its first address line. Any exception,
                // including a null list reaching size(), is logged and gives "".
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if(addresses.size() > 0) result = addresses.get(0).getAddressLine(0);
            }
            return result;
        } catch (Exception e) {
            logE(e.toString());
            return "";
        }
    }

    //由地址取得座標，找不到時回傳null
    public static Address getLocationFromAddress(Context context, String address) {
        Geocoder geocoder = new Geocoder(context);
        try {
            if(Geocoder.isPresent()) {
                // Up to five candidates are requested but only the first is returned. Only
                // IOException is caught, so other exceptions reach the caller.
                List<Address> addresses = geocoder.getFromLocationName(address, 5);
                if(addresses != null && addresses.size() > 0) return addresses.get(0);
            }
            return null;
        } catch (IOException e) {
            logE(e.toString());
            return null;
        }
    }

    public static String getNetworkTypeName(Context context, String defaultNetWorkTypeName) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Returns the default unless a network is actually connected. Mobile links are labelled by
        // generation; others return the platform type name, such as "WIFI".
        if(networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ?
                    getNetworkTypeNameMobile(context) : networkInfo.getTypeName();
        }
        return defaultNetWorkTypeName;
    }

    //getNetworkType() Returns: One of NETWORK_TYPE_UNKNOWN, NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_UMTS, NETWORK_TYPE_CDMA, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_1xRTT, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_IDEN, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_LTE, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP..
    public static String getNetworkTypeNameMobile(Context context){
        TelephonyManager teleMgr =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the radio technology to a generation label; any type not listed, including unknown,
        // gives "Mobile".
        switch(teleMgr.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";

            default:
                return "Mobile";
        }
    }

    public static Boolean getPrefIsDebug(Context context) {
        // The flag is stored as "Y"/"N" by registerPrefIsDebug; a missing key reads as "N", so the
        // result is false until that method sets it.
        return Preference.getInstance(context).getString("isDebug", "N").equals("Y");
    }

    //取得裝置螢幕大小
    public static String getScreenSize(Context context) {
        // The mask keeps only the size bits of screenLayout; an undefined size gives "?".
        switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "SMALL";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "NORMAL";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "LARGE";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "XLARGE";
            default:
                return "?";
        }
    }

    /**
     * 運用Android API取得狀態欄的高度
     *
     * @param context 調用Activity或Fragment
     * @return 取得之高度
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        // Looks up the framework's own dimension by name; a result of 0 means it does not exist,
        // and 0 is then returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data; only versionName is read. Failure is logged
            // and gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            logE(e.toString());
        }
        return "";
    }

    public static String getYouTubeURLVideoId(String url) {
        int index = url.indexOf("watch?v=");
        return index >= 0 ? url.substring(index + 8) : url.split("/")[url.split("/").length - 1];
    }

    public static void killMyProcess() {
        // Ends the current process at once; no Activity lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Both log helpers write at error level; only the tag tells debug output from error output.
     */
    public static void logD(String msg) { Log.e(LOG_TAG_DEBUG, msg); }
    public static void logE(String msg) { Log.e(LOG_TAG_ERROR, msg); }

    public static double logWithBase(double Value, double Base) {
        // Change of base through natural logs; logWithBase(8, 2) is about 3. A value of 0 gives
        // negative infinity and negative values give NaN.
        return Math.log(Value) / Math.log(Base);
    }

    public static int pixelsToDps(Context context, int pixels) {
        // Reads density from the Resources display metrics, while dpsToPixels uses the
        // WindowManager metrics. Example: 30 px at density 2.0 gives 15, truncated.
        return (int) (pixels / context.getResources().getDisplayMetrics().density);
    }

    public static void printHashKey(Context context, String packageName) {
        try {
            // Logs a SHA-1 digest of each signing certificate in Base64; Base64.DEFAULT adds a
            // trailing newline. An unknown package or missing digest logs nothing.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                logD("printHashKey(): HashKey = " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
    }

    public static Runnable processRunOnce(Runnable runnable) {
        // Always returns null, so a caller that writes the result back into its own field clears
        // it and the runnable cannot run a second time.
        if(runnable != null) runnable.run();
        return null;
    }

    public static void registerPrefIsDebug(Context context, boolean isDebug) {
        Preference.getInstance(context).putString("isDebug", isDebug ? "Y" : "N");
    }

    //滑鼠觸碰效果
    public static void registerSimpleOnTouchVisualEffect(ImageView buttonImg) {
        buttonImg.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                ImageView img = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (img.getBackground() != null) {
                            // Tints the background drawable with translucent black while pressed;
                            // an ImageView without a background gets no effect.
                            img.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            img.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (img.getBackground() != null) {
                            img.getBackground().clearColorFilter();
                            img.invalidate();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so click listeners on the view
                // still fire.
                return false;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebView(@NonNull WebView webView) {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true); //預設顯示縮放按鈕
        settings.setSupportZoom(true);
        // Wide viewport together with overview mode lays pages out at their declared width and
        // zooms out to fit; setWebViewWithoutRWD omits both.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check; it allows HTTP
        // content on HTTPS pages.
        if(isAboveApiLevel21()) settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewWithoutRWD(@NonNull WebView webView) {
        WebSettings webSettings = webView.getSettings();

        //讓webview能夠運作javascript
        webSettings.setJavaScriptEnabled(true);
        //顯示縮放工具出來
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true); //支援縮放

        //跟自動打開網頁新開視窗相關, <a href="xxxxxxx" onclick="window.open(this.href, 'sub', 'width=640, height=360, scrollbars=yes');">xxx</a>
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //開啟本地DOM儲存
        webSettings.setDomStorageEnabled(true);
        if(isAboveApiLevel21()) webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public static void showSimpleAlertDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog can be dismissed from outside only when no listener is given, so any supplied
        // callback is reached only through the button.
        boolean cancelable = listener == null; //按到旁邊會取消

        builder.setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), listener)
                .setCancelable(cancelable)
                .show();
    }
    public static void showSimpleAlertDialog(Context context, String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only the negative listener decides whether it can be cancelled; with listener2 set the
        // user must pick yes or no.
        boolean cancelable = listener2 == null; //按到旁邊會取消

        builder.setMessage(message)
                .setPositiveButton(context.getString(android.R.string.yes), listener1)
                .setNegativeButton(context.getString(android.R.string.no), listener2)
                .setCancelable(cancelable)
                .show();
    }
    public static void showSimpleAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean cancelable = listener == null; //按到旁邊會取消

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), listener)
                .setCancelable(cancelable)
                .show();
    }
    public static void showSimpleAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        boolean cancelable = listener2 == null; //按到旁邊會取消

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.yes), listener1)
                .setNegativeButton(context.getString(android.R.string.no), listener2)
                .setCancelable(cancelable)
                .show();
    }

    //簡單的dialog，處理中之類的
    //當需要改變提示訊息時，在相同的context下去調整progressDialog
    //當處理完成後要將dialog關閉
    public static ProgressDialog showSimpleProgressDialog(Context context, boolean cancelable) {
        // The dialog is shown at once and returned; the caller must dismiss it when the work ends.
        return showSimpleProgressDialog(context, cancelable, context.getString(R.string.please_wait));
    }
    public static ProgressDialog showSimpleProgressDialog(Context context, boolean cancelable, CharSequence message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable); //true if the dialog is cancelable
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    public static void showToast(Context context, @StringRes int messageStrResId) {
        showToast(context, messageStrResId, true);
    }

    public static void showToast(Context context, @LayoutRes int layoutResId, @StringRes int messageStrResId, boolean longLength, int gravity) {
        // The layout must contain a TextView with id android.R.id.message, or
        // IllegalArgumentException is thrown before any toast is built.
        View view = prvCreateCustomizeToastView(context, layoutResId, messageStrResId);
        Toast toast = new Toast(context);
        toast.setDuration(longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        prvShowToast(toast, gravity);
    }

    public static void showToast(Context context, @LayoutRes int layoutResId, String message, boolean longLength, int gravity) {
        View view = prvCreateCustomizeToastView(context, layoutResId, message);
        Toast toast = new Toast(context);
        toast.setDuration(longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        prvShowToast(toast, gravity);
    }

    public static void showToast(Context context, @StringRes int messageStrResId, boolean longLength) {
        // Passing TOAST_GRAVITY_DEFAULT keeps the gravity that Toast.makeText gives.
        showToast(context, messageStrResId, longLength, TOAST_GRAVITY_DEFAULT);
    }

    public static void showToast(Context context, @StringRes int messageStrResId, boolean longLength, int gravity) {
        Toast toast = Toast.makeText(context, messageStrResId, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        prvShowToast(toast, gravity);
    }

    public static void showToast(Context context, String message) {
        // String toasts default to the long duration, as the resource-id form does.
        showToast(context, message, true);
    }

    public static void showToast(Context context, String message, boolean longLength) {
        showToast(context, message, longLength, TOAST_GRAVITY_DEFAULT);
    }

    public static void showToast(Context context, String message, boolean longLength, int gravity) {
        Toast toast = Toast.makeText(context, message, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        prvShowToast(toast, gravity);
    }

    @RequiresPermission(Manifest.permission.CALL_PHONE)
    public static void startActivityIntentActionCall(Context context, String phoneNumber) {
        // ACTION_CALL places the call without asking, which is why CALL_PHONE is required; the
        // Dial variant only opens the dialer.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void startActivityIntentActionDial(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void startActivityIntentActionView(Context context, String uri) {
        // If no app handles the URI, ActivityNotFoundException reaches the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Returns false and appends a reason to debugMsgOut when the package has no launchable
     * activity; the buffer is appended to, never cleared.
     */
    public static boolean startAnotherApp(Context context, final String packageName, @NonNull StringBuffer debugMsgOut) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent != null) {
            context.startActivity(intent);
            return true;
        }
        else {
            debugMsgOut.append("startAnotherApp(): Doesn't know how to launch ");
            debugMsgOut.append(packageName);
        }
        return false;
    }

    public static void startGooglePlayStore(Context context, String packageName) {
        try {
            // Tries the store app's market scheme first; if nothing handles it, the same page
            // opens as an https link, which a browser can take.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void toClipBoard(Context context, String label, String text) {
        ((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * 將字串寫入本機檔案。
     * @param context context
     * @param filePath 路徑，含檔名。
     * @param data 要寫入檔案的字串。
     * @param mode true, 是否接續舊檔資料(append)，false:完全覆寫。
     */
    public static void writeFile(Context context, String filePath, String data, boolean mode) {
        try {
            // mode true appends to an existing file and false truncates it; a missing file is
            // created, but a missing folder is not.
            FileWriter fw = new FileWriter(filePath, mode);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(data);
            // A line separator always follows the data, so repeated appends give one record per
            // line.
            bw.newLine();
            bw.flush();  //清空緩衝區
            bw.close();
        }
        catch (IOException e) {
            Utility.logE("writeLocalFile(): "+e);
            // Failures are only logged and toasted; the caller gets no return value to check.
            Utility.showToast(context, "writeLocalFile(): "+e);
        }
    }

    public static void writeToDownloadFolder(Context context, String fileName, String data, boolean appendMode) {
        // Get the directory for the user's public download directory.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); // Get the Download directory path
        Utility.logD("writeToDownloadFolder(): file.getPath() = " + file.getPath());

        // Builds "<Download directory>/<fileName>" and leaves error handling to writeFile.
        writeFile(context, file.getPath()+"/"+fileName, data, appendMode);
    }

    /**
     * 載入動畫，並在動畫結束後執行指定的code。
     * @param context context
     * @param animResId XML格式的動畫ResID
     * @param runOnce 動畫結束後要執行的code。
     * @return animation 動畫由你來進行
     */
    public static Animation prepareAnimation(Context context, int animResId, final Runnable runOnce) {
        // The animation is loaded but not started; the caller attaches it to a view.
        Animation animation = AnimationUtils.loadAnimation(context, animResId);

        //在動畫結束後做一些事
        animation.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationEnd(Animation _animation) {
                // processRunOnce skips a null runnable, so runOnce may be null.
                processRunOnce(runOnce);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        return animation;
    }

    private static View prvCreateCustomizeToastView(Context context, @LayoutRes int layoutResId, @StringRes int messageStrResId) {
        return prvCreateCustomizeToastView(context, layoutResId, context.getString(messageStrResId));
    }

    private static View prvCreateCustomizeToastView(Context context, @LayoutRes int layoutResId, String message) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
        TextView messageText;

        try {
            // findViewById returns null when the id is missing, which the check after this block
            // handles; the cast fails when the id belongs to a view that is not a TextView.
            messageText = (TextView)view.findViewById(android.R.id.message);
        }
        catch(ClassCastException e) {
            throw new IllegalArgumentException("layoutResId must has a TextView with id: android.R.id.message");
        }

        if(messageText == null) throw new IllegalArgumentException("layoutResId must has a TextView with id: android.R.id.message");

        messageText.setText(message);
        return view;
    }

    private static void prvShowToast(Toast toast, int gravity) {
        // Offsets are always 0,0, so only the anchor edge changes.
        if(gravity != TOAST_GRAVITY_DEFAULT) toast.setGravity(gravity, 0, 0); //若gravity==-1(not set), 使用預設的Toast.makeText()
        toast.show();
    }

    //如果你輸入的座標是 " 25.047174 , 121.516997" 這樣，會有空白。請用這個function解
    public static String refineCoordinateString(String coordinate) {
        // Trims each half, so " 25.047174 , 121.516997" becomes "25.047174,121.516997"; input
        // without exactly two parts is returned unchanged.
        String[] coordinatesArray = coordinate
                .split(",");
        if(coordinatesArray.length != 2) return coordinate;

        return coordinatesArray[0].trim()+","+coordinatesArray[1].trim();
    }

    public static String refineURLString(String url) { //下載用網址
        // Same replacement as encodeURLSpace, but without its null check.
        return url.replace(" ", "%20");
    }

    public static String refineYouTubeURLString(String url) {
        int index = url.indexOf("watch?v=");
        String vtag = index < 0 ? url.split("/")[url.split("/").length-1] : url.substring(url.indexOf("watch?v=")+8);

        return "https://www.youtube.com/embed/"+vtag;
    }

    /**
     * 這邊使用getExternalStorageState;
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 這邊使用getExternalStorageState;
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();

        // A read-only mount counts as readable but not as writable.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isAboveApiLevel21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses != null) { //null pointer check
            final String packageName = context.getPackageName();
            for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                //只看第一個同名的process
                if(appProcess.processName.equals(packageName)) {
                    return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Any successful lookup means installed; GET_ACTIVITIES only asks for extra data that
            // is not used.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * 是否為公司配發平板
     */
    public static boolean isDeviceOfDotCom() {
        // Passes Build.SERIAL and "," to StringEx.hasThisString along with a fixed comma-separated
        // list.
        return new StringEx("4d00961cb86b60ad,4103771778dc300f,4d0030ee515960bf").hasThisString(Build.SERIAL, ",");
    }

    /**
     * 是否為開發者的平板
     */
    public static boolean isDeviceOfEric() {
        return new StringEx("4107a32e5d1c8fef,FA45RWM02055,FBAZCY144154,WUJ01LQ6JR").hasThisString(Build.SERIAL, ",");
    }

    @SuppressLint("InlinedApi")
    public static boolean isGPSEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // From API 19 the location mode decides first; off gives false and any on mode
                // gives true. An unknown mode or a missing setting falls through to the provider
                // checks below.
                switch(locationMode) {
                    case Settings.Secure.LOCATION_MODE_OFF: //尚未開啟定位
                        return false;
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        return true;
                }
            } catch (Settings.SettingNotFoundException e) {
                logE("isGPSEnabled(): " + e);
            }
        }

        LocationManager lman = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProviderEnabled = false;
        try {
            // Each provider is queried separately with exceptions ignored, so one failing query
            // still leaves the other able to report true.
            gpsProviderEnabled = lman.isProviderEnabled(LocationManager.GPS_PROVIDER);
            logD("isGPSEnabled(): gpsProviderEnabled = " + gpsProviderEnabled);
        } catch(Exception ignored) {}

        boolean networkProviderEnabled = false;
        try {
            networkProviderEnabled = lman.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            logD("isGPSEnabled(): networkProviderEnabled = " + networkProviderEnabled);
        } catch(Exception ignored) {}

        return (gpsProviderEnabled || networkProviderEnabled);
    }

    public static boolean isLargeScreenAbove(Context context) {
        switch(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                // Both LARGE and XLARGE count; SMALL, NORMAL and undefined do not.
                return true; //LARGE or XLARGE
        }
        return false;
    }

    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics(); //螢幕
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm); //顯示螢幕的資訊
        return dm;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getDefaultLanguageCode(String defaultLanguageCode) {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // Gives e.g. "en-US"; when the locale has no country the default is returned, even if the
        // language is set.
        return language != null && !country.isEmpty() ? (language + "-" + country) : defaultLanguageCode;
    }

    //讀取背光亮度檔，讀不到時回傳預設值
    public static int getCurrentSystemScreenBrightness(int defBrightness) {
        int result;
        BufferedReader reader = null; //緩衝reader
        try {
            final String BRIGHTNESS_FILE = "/sys/class/leds/lcd-backlight/brightness";
            FileReader fileReader = new FileReader(BRIGHTNESS_FILE); //建立一個Reader物件
            reader = new BufferedReader(fileReader); //將Reader物件包進緩衝reader，於finally關閉。
            // Only the first line is read and parsed; an empty file (null line) gives the default,
            // as does any IOException.
            String line = reader.readLine(); //讀檔
            result =  line != null ? IntegerEx.parseInt(line, defBrightness) : defBrightness; //readLine()達檔案結尾回null
        }
        catch (IOException e) {
            logE("getCurrentScreenBrightness(): " + e);
            result = defBrightness;
        }
        finally {
            if (reader != null) {
                try {
                    // Closed in finally so a failed parse or read still frees the file; if opening
                    // failed, reader is still null and nothing is closed.
                    reader.close(); //關閉reader
                } catch (IOException e) {
                    logE("getCurrentScreenBrightness(): " + e);
                }
            }
        }
        return result;
    }

    @TargetApi(9)
    public static String milliSecondsToHHMMSS(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        // Seconds left after whole minutes. Example: 3,725,000 ms gives hours 1, minutes 62 - 60 =
        // 2, seconds 3725 - 3720 = 5, shown as "1:02:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        return String.format(Locale.getDefault(), "%d:"+"%02d:"+"%02d", hours, minutes, seconds);
    }

    @TargetApi(9)
    public static String milliSecondsToMMSS(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) ;
        // Minutes are not capped at 59: 3,725,000 ms gives 62 minutes and 5 seconds, shown as
        // "62:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.getDefault(), "%d:"+"%02d", minutes, seconds);
    }

    public static void finishActivity(Activity activity, int RESULT_CODE, Intent resultIntent, int exitAnimResId){
        if(resultIntent == null){
            // setResult is called before finish() so the result is set when the activity closes.
            activity.setResult(RESULT_CODE);
        }else{
            activity.setResult(RESULT_CODE, resultIntent);
        }
        activity.finish();
        if(exitAnimResId != 0){
            // Runs after finish() with enter animation 0, so only the closing activity animates;
            // an exitAnimResId of 0 keeps the system transition.
            activity.overridePendingTransition(0, exitAnimResId);
        }
    }

    public static boolean createFolder(String path, @NonNull StringBuffer debugMsgOut) {
        File folder = new File(path);
        // Returns true when the path already exists or mkdirs creates it with any missing parents;
        // on failure the reason is appended to debugMsgOut.
        if(!folder.exists() && !folder.mkdirs()) {
            debugMsgOut.append("CreateFolder(): mkdirs() fail. path = ");
            debugMsgOut.append(path);
            return false;
        }
        return true;
    }

    public static Long parseLong(String s, long defaultValue) {
        try {
            // Long.parseLong throws NumberFormatException for null, empty or out-of-range text, so
            // all of these give the default; the result is boxed.
            return Long.parseLong(s);
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String formatAmount(long amount) {

        Formatter formatter = new Formatter();
        // Uses the default locale's grouping; 1234567 gives "1,234,567" in English locales.
        // Closing the Formatter after the result is taken is enough because it writes to its own
        // buffer.
        String result = formatter.format("%,d", amount).toString();
        formatter.close();
        return result;
    }

    public static String inputStreamToString(InputStream inputStream) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logE("inputStreamToString(): "+e.toString());
            return null;
        }
        String readLine;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while (((readLine = reader.readLine()) != null)) {
                // Every line, including the last, gets "\n", so "a\r\nb" becomes "a\nb\n"; empty
                // input gives "".
                stringBuilder.append(readLine).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            logE("inputStreamToString(): "+e.toString());
            // A read failure returns null, not the partial text; the reader is closed only on the
            // success path.
            return null;
        }
        return stringBuilder.toString();
    }

    @SuppressLint("NewApi")
    public static boolean hasPermission(Activity activity, String permission) {
        // Below API 23 permissions are granted at install, so true is returned without asking;
        // checkSelfPermission exists only from API 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Private constructor; the class holds only static members and is not meant to be created.
     */
    private Utility() { }
}
