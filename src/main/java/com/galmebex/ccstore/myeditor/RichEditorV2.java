package com.galmebex.ccstore.myeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RichEditorV2 extends WebView {

    private String html;
    /**
     * Shared state: EditorWebViewClient sets it on each finished page load, and runScript waits on
     * it.
     */
    private boolean pageLoaded = false;
    private OnTextChangeListener textChangeListener;
    private OnDecorationChangeListener decorationChangeListener;//目前没有提供需要的方法
    private OnInitialLoadListener initialLoadListener;//对外提供的初始化加载完毕回调接口

    public RichEditorV2(Context context) {
        this(context, null);
    }

    public RichEditorV2(Context context, AttributeSet attrs) {
        // Passes the platform WebView style as the default style attribute, as WebView's own
        // two-argument constructor does.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public RichEditorV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //免去WebView消除滚动条空白
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Script must be enabled both for the RE calls sent below and for the page's callback
        // navigations.
        getSettings().setJavaScriptEnabled(true);
        //支援WebAPI
        getSettings().setDomStorageEnabled(true);
        //加速WebView網頁載入
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //設定為true讓WebView阻斷網路圖片下載
        getSettings().setBlockNetworkImage(true);
        //AppCache，使用預設的快取模式
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //設定App最大提供的Cache空間
        getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        //設定App快取的路徑
        String appCachePath = getContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        //既開啟權限
        getSettings().setAllowFileAccess(true);
        //開啟Cache功能
        getSettings().setAppCacheEnabled(true);
        setWebChromeClient(new WebChromeClient());
        //設定WebViewClient
        setWebViewClient(new EditorWebViewClient());
        //載入網頁
        loadUrl("file:///android_asset/editor.html");

        //Attributes 與 Styling
        TypedArray ta = context.obtainStyledAttributes(attrs,new int[]{android.R.attr.gravity});
        // Only exact gravity values are mapped, and -1 stands for an absent attribute. A combined
        // value such as left|top (51) matches no case and sets nothing. Each script is queued
        // through runScript because the page has only just started loading.
        switch (ta.getInt(0,-1)) {
            case Gravity.CENTER_HORIZONTAL://1
                runScript("javascript:RE.setTextAlign(\"center\")");
                break;
            case Gravity.LEFT://3
                runScript("javascript:RE.setTextAlign(\"left\")");
                break;
            case Gravity.RIGHT://5
                runScript("javascript:RE.setTextAlign(\"right\")");
                break;
            case Gravity.TOP://48
                runScript("javascript:RE.setVerticalAlign(\"top\")");
                break;
            case Gravity.BOTTOM://80
                runScript("javascript:RE.setVerticalAlign(\"bottom\")");
                break;
            case Gravity.CENTER_VERTICAL://16
                runScript("javascript:RE.setVerticalAlign(\"middle\")");
                break;
            case Gravity.CENTER://17
                // CENTER (17) is sent as both a vertical middle and a horizontal centre.
                runScript("javascript:RE.setVerticalAlign(\"middle\")");
                runScript("javascript:RE.setTextAlign(\"center\")");
                break;
            default:
                break;
        }
        ta.recycle();
    }

    /**
     * Tracks when the editor page has loaded and intercepts the page's callback URLs.
     */
    protected final class EditorWebViewClient extends WebViewClient {
        @Override public final void onPageFinished(WebView view, String url) {
            // A finished load of any other URL sets the flag back to false, which holds new
            // runScript calls until the editor page loads again.
            pageLoaded = url.equalsIgnoreCase("file:///android_asset/editor.html");
            if (initialLoadListener!=null) {
                //OnInitialLoadListener 目前沒有提供方法
                OnInitialLoadListener listener = initialLoadListener;
                boolean isReady = pageLoaded;
            }
        }
        @Override public final boolean shouldOverrideUrlLoading(WebView view,String url) {
            String decode;
            // If decoding throws, the URL is not intercepted and the WebView loads it normally.
            try {
                decode = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //No handling
                return false;
            }
            // Callback fro text change
            if (TextUtils.indexOf(url, "re-callback://") == 0) {
                html = decode.replaceFirst("re-callback://", "");
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(html);
                }
                // Returning true keeps the WebView from navigating to the callback URL.
                return true;
            }
            // 找到渲染时的样式状态
            if (TextUtils.indexOf(url, "re-state://") == 0) {
                // The state text is upper-cased, and each EditorStyle whose name occurs anywhere
                // in it matches: "bold,h2" matches BOLD and H2. The URL is consumed in either
                // case.
                String state = decode.replaceFirst("re-state://", "").toUpperCase(Locale.ENGLISH);
                List<EditorStyle> tmpStates = new ArrayList<>();
                for (EditorStyle _EditorStyle : EditorStyle.values()) {
                    if (TextUtils.indexOf(state, _EditorStyle.name()) != -1) {
                        tmpStates.add(_EditorStyle);
                    }
                }
                return true;
            }
            // Any other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    //所有相關的設定都等頁面載入完成
    protected final void runScript(final String script) {
        // Each pending script reschedules itself every 100 ms until the flag is set, with no limit
        // on the number of attempts.
        if(pageLoaded) {
            evaluate(script);
        } else{
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    runScript(script);
                }
            },100);
        }
    }
    private void evaluate(String script) {
        // evaluateJavascript exists from KitKat (API 19); older versions run the script as a
        // javascript: URL.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script,null);
        } else {
            loadUrl(script);
        }
    }
    //drawable轉成bitmap
    @Override public void setBackground(Drawable background) {
        // The View implementation is not called. The drawable becomes Base64 text that is embedded
        // in an image/png data URI and set as the page background image, and the bitmap is
        // recycled once it has been encoded.
        Bitmap bitmap = ImageConverter.drawableToBitmap(background);
        String base64 = ImageConverter.bitmapToBase64(bitmap);
        bitmap.recycle();
        runScript("javascript:RE.setBackgroundImage('url(data:image/png;base64,"+base64+")');");
    }
    public void setCoverimage(final String url) {
        // Unlike runScript, this posts a single loadUrl to the UI thread without waiting for the
        // page to load.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:setCoverimage('"+escapeJsString(url)+"')");
            }
        });
    }
    //判斷Drawable ID處理相關設定
    @Override public void setBackgroundResource(int background) {
        // Works like setBackground(Drawable), but starts from a drawable resource id.
        Bitmap bitmap = ImageConverter.resourceToBitmap(getContext(), background);
        String base64 = ImageConverter.bitmapToBase64(bitmap);
        bitmap.recycle();
        runScript("javascript:RE.setBackgroundImage('url(data:image/png;base64,"+base64+")');");
    }

    public void setBackground(String url) {
        // The url is escaped before it is placed inside the single-quoted script string.
        runScript("javascript:RE.setBackgroundImage('url(" + escapeJsString(url) + ")');");
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the native view background changes; no script is sent to the page, and
        // setEditorBackgroundColor relies on this.
        super.setBackgroundColor(color);
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || " .,/:_-".indexOf(c) >= 0)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04X", (int) c));
            }
        }
        return sb.toString();
    }

    private static String toHexColor(int dec) {
        String format = "#%06X";
        // Alpha is masked off and the rest is printed as six upper-case hex digits: 0xFF336699
        // gives "#336699".
        return String.format(format, dec & 0xFFFFFF);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Native padding and the editor's CSS padding get the same numbers, in px: setPadding(16,
        // 8, 16, 8) sends '16px', '8px', '16px', '8px'.
        runScript("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom
                + "px');");
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // Start and end are passed on as left and right, with no layout-direction check.
        setPadding(start, top, end, bottom);
    }

    //供外部調用的初始載入回調接口
    public interface OnInitialLoadListener  {
    }

    public interface OnTextChangeListener  {
        void onTextChange(String text);
    }

    public interface OnDecorationChangeListener  {
    }

    public enum EditorStyle {BOLD,ITALIC,SUBSCRIPT,SUPERSCRIPT,STRIKETHROUGH,UNDERLINE,H1,H2,H3,H4,H5,H6
    }

    public String getHtml() {
        return html;
    }
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }
    public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
        Log.d("20171202","20171202 ");
        decorationChangeListener = listener;
    }
    public void setOnInitialLoadListener(OnInitialLoadListener listener) {
        Log.d("20171202","20171202 ");
        initialLoadListener = listener;
    }

    public void setPlaceholder(String placeholder) {
        runScript("javascript:RE.setPlaceholder('" + escapeJsString(placeholder) + "');");
    }

    public void setHeading(int heading) {
        // The number is sent as a string argument: 2 becomes RE.setHeading('2').
        runScript("javascript:RE.setHeading('" + heading + "');");
    }

    public void setEditorFontSize(int px) {
        runScript("javascript:RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorFontColor(int color) {
        runScript("javascript:RE.setBaseTextColor('" + toHexColor(color) + "');");
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setEditorWidth(int px) {
        runScript("javascript:RE.setWidth('" + px + "px');");
    }

    public void setEditorHeight(int px) {
        runScript("javascript:RE.setHeight('" + px + "px');");
    }

    public final void insertVideo(String url,String positionUrl,String sizeUrl) {
        // prepareInsert is queued before the insert call, and both wait for the page through
        // runScript.
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.insertVideo('" + escapeJsString(url) + "', '"+escapeJsString(positionUrl)+"', '"+escapeJsString(sizeUrl)+"');");
    }

    public final void insertImage(final String url) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:displayInputImage('" + escapeJsString(url) + "')");
            }
        });
    }
    //刪除圖片
    public final void removeImage(final String fileName) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:Editor_RemoveImage('" + escapeJsString(fileName) + "')");
            }
        });
    }

    public final void insertImageMark(String url) {
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.insertImageMark('" + escapeJsString(url) + "');");
    }

    public final void insertLink(String href, String title) {
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.insertLink('" + escapeJsString(href) + "', '" + escapeJsString(title) + "');");
    }

    public final void setTodo() {
        runScript("javascript:RE.prepareInsert();");
        // The current time in milliseconds is passed as the call's only argument.
        runScript("javascript:RE.setTodo('" + System.currentTimeMillis() + "');");
    }

    public void setTextColor(int color) {
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.setTextColor('" + toHexColor(color) + "');");
    }

    public void setTextBackgroundColor(int color) {
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.setTextBackgroundColor('" + toHexColor(color) + "');");
    }

    //更常用的設置html方法
    public void setHtml(String contents) {
        // Null is sent, and stored, as empty content.
        if (contents == null) {
            contents = "";
        }
        try {
            // URL encoding leaves no quotes or line breaks in the literal. Spaces become '+', so
            // "a b" is sent as 'a+b'.
            runScript("javascript:RE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            Log.d("RichEditorV2.java","setHtml "+"Error");
        }
        // The stored copy is updated at once, even while the script is still waiting for the page.
        html = contents;
    }

    //設置字的大小
    public void setFontSize(int fontSize) {
        // Values outside 1–7 are logged but still sent: 9 is passed on as '9'.
        if (fontSize>7||fontSize<=0)
            Log.e("RichEditor", "Font size should have a value between 1-7");
        runScript("javascript:RE.setFontSize('" + fontSize + "');");
    }

    //取消动作
    public final void undo() {
        runScript("javascript:RE.undo();");
    }

    //取消取消
    public final void redo() {
        runScript("javascript:RE.redo();");
    }

    //設置字體粗體
    public final void setBold() {
        runScript("javascript:RE.setBold();");
    }

    //設置字體斜體
    public final void setItalic() {
        runScript("javascript:RE.setItalic();");
    }

    //設置下標文字
    public final void setSubscript() {
        runScript("javascript:RE.setSubscript();");
    }

    //設置上標文字
    public final void setSuperscript() {
        runScript("javascript:RE.setSuperscript();");
    }

    //設置字體包含刪除線
    public final void setStrikeThrough() {
        runScript("javascript:RE.setStrikeThrough();");
    }

    //設置底線
    public final void setUnderline() {
        runScript("javascript:RE.setUnderline();");
    }

    public void getBodyHeight() {
        // Returns nothing itself; the page function runs once on the UI thread, without waiting
        // for the page to load.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:getBodyHeight()");
            }
        });
    }
    public void getBodyHeight1() {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:getBodyHeight1()");
            }
        });
    }

    //設置文字增加左縮排
    public final void setIndent() {
        runScript("javascript:RE.setIndent();");
    }

    //設置文字減少左縮排
    public final void setOutdent() {
        runScript("javascript:RE.setOutdent();");
    }

    public final void setJustifyLeft() {
        runScript("javascript:RE.setJustifyLeft();");
    }

    public final void setJustifyCenter() {
        runScript("javascript:RE.setJustifyCenter();");
    }

    public final void setJustifyRight() {
        runScript("javascript:RE.setJustifyRight();");
    }

    public final void setBlockquote() {
        runScript("javascript:RE.setBlockquote();");
    }

    //取消游標
    public final void blurFocus() {
        runScript("javascript:RE.blurFocus();");
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Log.d("20171202","20171202 "+"startActionMode1");
        // Both overloads only log and then defer to WebView, so the default selection menu is
        // kept.
        return super.startActionMode(callback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Log.d("20171202","20171202 "+"startActionMode2");
        return super.startActionMode(callback, type);
    }
}
