package com.galmebex.ccstore.customclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p><b>Usage:</b><br>
 * <div xmlns:android="http://schemas.android.com/apk/res/android"
 * android:layout_width="match_parent"
 * android:layout_height="match_parent"
 * android:orientation="vertical">
 * <com.galmebex.ccstore.customclass.EchartForce
 * android:id="@+id/editor"
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * android:minHeight="48dp"
 * android:padding="10dp"
 * android:gravity="top"
 * android:background="@null"/>
 * </div></p>*/
public class EchartForce extends WebView {
    private String callbackData;
    private OnPageLoadListener pageListener;
    private OnTextChangeListener textChangeListener;
    /**
     * Gates executeScript. Only PageClient.onPageFinished writes it, setting it true for the asset
     * page URL and false for any other finished URL.
     */
    private boolean pageLoaded = false;
    public interface OnPageLoadListener {
    }
    public interface OnTextChangeListener {
    }
    public EchartForce(Context context) {
        this(context, null);
    }
    public EchartForce(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }
    @SuppressLint("SetJavaScriptEnabled")
    public EchartForce(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //Set value.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Images the page would fetch over the network are not loaded.
        getSettings().setBlockNetworkImage(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored under the app cache
        // directory set on the next lines.
        getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        //Others.
        setWebViewClient(new PageClient());
        // Loading only starts here, so the alignment scripts below are queued through
        // executeScript rather than run at once.
        loadUrl("file:///android_asset/EchartForce.html");

        String state = null;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.gravity});
        // Reads android:gravity, or -1 when the attribute is absent, so no case matches. Only
        // single gravity constants match; a combined value such as top|left equals none of the
        // cases and sends nothing. Example: gravity="top" from the usage sample gives Gravity.TOP
        // and queues setVerticalAlign("top").
        int align = ta.getInt(0, -1);
        switch (align) {
            case Gravity.LEFT:
                state = "javascript:RE.setTextAlign(\"left\")";
                executeScript(state);
                break;
            case Gravity.RIGHT:
                state = "javascript:RE.setTextAlign(\"right\")";
                executeScript(state);
                break;
            case Gravity.TOP:
                state = "javascript:RE.setVerticalAlign(\"top\")";
                executeScript(state);
                break;
            case Gravity.BOTTOM:
                state = "javascript:RE.setVerticalAlign(\"bottom\")";
                executeScript(state);
                break;
            case Gravity.CENTER_VERTICAL:
                state = "javascript:RE.setVerticalAlign(\"middle\")";
                executeScript(state);
                break;
            case Gravity.CENTER_HORIZONTAL:
                state = "javascript:RE.setTextAlign(\"center\")";
                executeScript(state);
                break;
            case Gravity.CENTER:
                executeScript("javascript:RE.setVerticalAlign(\"middle\")");
                state = "javascript:RE.setTextAlign(\"center\")";
                executeScript(state);
                break;
            default:
                break;
        }
        ta.recycle();
    }
    /**
     * Uses evaluateJavascript from API 19 (KitKat) on and discards its result. Older releases load
     * the script as a javascript: URL, which is why callers keep that prefix.
     */
    private void evaluateJs(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl(js);
        }
    }
    // Runs the script once the page has loaded, retrying every 100 ms until then.
    protected final void executeScript(final String script) {
        // Each script issued before load runs its own 100 ms retry loop. If the asset URL is never
        // reported as finished, the retries continue.
        if (pageLoaded) evaluateJs(script);
        else postDelayed(new Runnable() {
            @Override
            public final void run() {
                executeScript(script);
            }
        }, 100);
    }
    /*
     * Set Value.
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }
    public enum TextStyle {
        BOLD,
        ITALIC,
        SUBSCRIPT,
        SUPERSCRIPT,
        STRIKETHROUGH,
        UNDERLINE,
        H1,
        H2,
        H3,
        H4,
        H5,
        H6
    }

    protected final class PageClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoaded = url.equalsIgnoreCase("file:///android_asset/EchartForce.html");
            if (pageListener != null) {
                OnPageLoadListener listener = pageListener;
                boolean loaded = pageLoaded;
            }
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decoded;
            try {
                // If the decoder throws, returning false lets the WebView handle the URL itself.
                decoded = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            if (TextUtils.indexOf(url, "re-callback://") == 0) {
                callbackData = decoded.replaceFirst("re-callback://", "");
                return true;
            } else if (TextUtils.indexOf(url, "re-state://") == 0) {
                String state = decoded.replaceFirst("re-state://", "").toUpperCase(Locale.ENGLISH);
                List<TextStyle> contents = new ArrayList<>();
                for (TextStyle item : TextStyle.values()) {
                    if (TextUtils.indexOf(state, item.name()) != -1) {
                        contents.add(item);
                    }
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
