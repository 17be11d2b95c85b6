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

public class RichEditorV2_forEditorCreativeToolsStickyNotes extends WebView {

	public interface OnTextChangeListener {

		void onTextChanged(String text);
	}

	public interface OnDecorationChangeListener {

	}

	public interface OnInitialLoadListener {

	}

	public enum TextFormat {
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

	private static final String CALLBACK_SCHEME = "re-callback://";
	private static final String STATE_SCHEME = "re-state://";

    protected final class EditorWebViewClient extends WebViewClient {
    	@Override
    	public final void onPageFinished(WebView view, String url) {
    		// Only a finish for the editor asset sets the flag. A finish for any other URL clears
    		// it, so executeScript waits again.
    		editorLoaded = url.equalsIgnoreCase("file:///android_asset/editor_forEditorCreativeToolsStickyNotes.html");
    	}

    	@Override
    	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    		String decode;
			try {
    			// The decoded text supplies the payload, while the scheme prefix is matched on the
    			// raw url.
    			decode = URLDecoder.decode(url, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			// No handling
    			return false;
    		}

    		if (TextUtils.indexOf(url, CALLBACK_SCHEME) == 0) {
    			// replaceFirst treats its first argument as a regex, but the scheme strings hold
    			// no special characters, so only the literal prefix is removed.
    			html = decode.replaceFirst(CALLBACK_SCHEME, "");
    			if (textChangeListener != null) {
    				textChangeListener.onTextChanged(html);
    			}
    			return true;
    		} else if (TextUtils.indexOf(url, STATE_SCHEME) == 0) {
    			// Format names are matched as substrings of the upper-cased payload, so a payload
    			// such as "bold,italic" yields BOLD and ITALIC. The URL is consumed in either
    			// branch.
    			String stateUpperCase = decode.replaceFirst(STATE_SCHEME, "").toUpperCase(Locale.ENGLISH);
    			List<TextFormat> states = new ArrayList<>();
    			for (TextFormat type : TextFormat.values()) {
    				if (TextUtils.indexOf(stateUpperCase, type.name()) != -1) {
    					states.add(type);
    				}
    			}
    			return true;
    		}

    		// All other URLs get the default WebView handling.
    		return super.shouldOverrideUrlLoading(view, url);
    	}
    }
	 
	private static String colorToHex(int color) {
	    // Drops the alpha byte and pads to six hex digits, so 0xFF336699 gives #336699 and
	    // 0x0000FF gives #0000FF.
	    return String.format("#%06X", (0xFFFFFF & color));
	}

	private OnTextChangeListener textChangeListener;
	private OnDecorationChangeListener decorationChangeListener;
	private OnInitialLoadListener initialLoadListener;

	/**
	 * Last HTML known to the view. setHtml sets it at once, and each callback from the page
	 * replaces it.
	 */
	private String html;

	private boolean editorLoaded = false;

	public RichEditorV2_forEditorCreativeToolsStickyNotes(Context context) {
		this(context, null);
	}

	public RichEditorV2_forEditorCreativeToolsStickyNotes(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public RichEditorV2_forEditorCreativeToolsStickyNotes(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);

		getSettings().setDomStorageEnabled(true);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images are blocked. The app cache is capped at 8 MB and kept in the app's cache
		// directory.
		getSettings().setBlockNetworkImage(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getContext().getCacheDir().getAbsolutePath();
		getSettings().setAppCachePath(appCachePath);
		getSettings().setAllowFileAccess(true);
		getSettings().setAppCacheEnabled(true);

		setWebChromeClient(new WebChromeClient());
		setWebViewClient(new EditorWebViewClient());
		// The page loads asynchronously, so executeScript queues the alignment scripts below until
		// onPageFinished runs.
		loadUrl("file:///android_asset/editor_forEditorCreativeToolsStickyNotes.html");
			
		// Retrieve the gravity value that was specified in the layout
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.gravity});
	    // A value of -1 means no gravity attribute was set, which matches no case. The cases
	    // compare whole values, so a combined value such as LEFT|TOP (51) also falls through to
	    // default.
	    int gravity = typedArray.getInt(0, -1);

		// Set the alignment of the text inside this RichEditor component, based on the specified gravity
    	switch (gravity) {
	        case Gravity.LEFT:
    			executeScript("javascript:RE.setTextAlign(\"left\")");
	            break;
	        case Gravity.RIGHT:
    			executeScript("javascript:RE.setTextAlign(\"right\")");
	            break;
	        case Gravity.CENTER:
    			executeScript("javascript:RE.setVerticalAlign(\"middle\")");
    			executeScript("javascript:RE.setTextAlign(\"center\")");
	            break;
	        case Gravity.CENTER_VERTICAL:
    			executeScript("javascript:RE.setVerticalAlign(\"middle\")");
	            break;
	        case Gravity.CENTER_HORIZONTAL:
    			executeScript("javascript:RE.setTextAlign(\"center\")");
	            break;
	        case Gravity.TOP:
    			executeScript("javascript:RE.setVerticalAlign(\"top\")");
	            break;
	        case Gravity.BOTTOM:
    			executeScript("javascript:RE.setVerticalAlign(\"bottom\")");
	            break;
	        default:
	            break;
        }
    	
	    typedArray.recycle();  // Done with the TypedArray, so recycle it 
	}

	/**
	 * Run JavaScript designed to be compatible on all versions of Android.
	 * @param input the javascript string
	 */
	private void runJavascript(String input) {
		// evaluateJavascript exists from API 19. Older versions run the javascript: URL through
		// loadUrl instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			evaluateJavascript(input, null);
		} else {
			loadUrl(input);
		}
	}

	public final void setBold() {
		executeScript("javascript:RE.setBold();");
	}

	/**
	 * Runs the script once the editor page has loaded, retrying every 100 ms until then.
	 */

	protected final void executeScript(final String script) {
		if (editorLoaded) {
			runJavascript(script);
		} else {
			// There is no retry limit. Every retry uses the same 100 ms delay, so scripts queued
			// before the load normally run in the order issued, which keeps prepareInsert ahead of
			// the color calls.
			postDelayed(new Runnable() {
				@Override
				public final void run() {
					executeScript(script);
				}
			}, 100);
		}
	}

	public final void setItalic() {
		executeScript("javascript:RE.setItalic();");
	}

	public final void setUnderline() {
		executeScript("javascript:RE.setUnderline();");
	}

    public void getBodyHeight()
    {
        // Calls a page-level function through loadUrl on the UI thread. This bypasses
        // executeScript, so it does not wait for the page to load and returns nothing to the
        // caller.
        post(new Runnable() {
            @Override
            public void run() {

                RichEditorV2_forEditorCreativeToolsStickyNotes.this.loadUrl("javascript:getBodyHeight()");
            }
        });
    }

    public void getBodyHeight1()
    {
        // Same as getBodyHeight, but calls the page's getBodyHeight1 function.
        post(new Runnable() {
            @Override
            public void run() {

                RichEditorV2_forEditorCreativeToolsStickyNotes.this.loadUrl("javascript:getBodyHeight1()");
            }
        });
    }

	public String getHtml() {
		return html;
	}

	@Override
	public void setBackground(Drawable background) {
		// The image goes to the page as a base64 PNG data URL. The bitmap is recycled once the
		// string exists, and the native view background is left unchanged.
		Bitmap bmImage = ImageConverter.drawableToBitmap(background);
		String base64 = ImageConverter.bitmapToBase64(bmImage);
		bmImage.recycle();
		executeScript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64 + ")');");
	}

    public void setBackground(String url) {
        // The url is placed unchanged into a single-quoted script string.
        executeScript("javascript:RE.setBackgroundImage('url(" + url + ")');");
    }
	
	@Override
    public void setBackgroundColor(int color) {
		// Only the native view background changes; no script is sent.
		super.setBackgroundColor(color);
    }

	@Override
	public void setBackgroundResource(int resid) {
		Bitmap bmImage = ImageConverter.resourceToBitmap(getContext(), resid);
		String base64 = ImageConverter.bitmapToBase64(bmImage);
		bmImage.recycle();
		executeScript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64 + ")');");
	}
	
	 public void setCoverimage(final String resid)	 {
	        post(new Runnable() {
	            @Override
	            public void run() {

	                // Calls a page-level function directly, without executeScript's load check.
	                RichEditorV2_forEditorCreativeToolsStickyNotes.this.loadUrl("javascript:setCoverimage('"+resid+"')");
	            }
	        });
	    }
	
	public void setEditorBackgroundColor(int color) {
		// Goes through the overridden setBackgroundColor, so the color reaches the view, not the
		// page.
		setBackgroundColor(color);
	}

	public void setEditorFontColor(int color) {
		executeScript("javascript:RE.setBaseTextColor('" + colorToHex(color) + "');");
	}

	public void setEditorFontSize(int px)	  {
	     // The size reaches the page as a CSS pixel string, so 16 becomes '16px'.
	     executeScript("javascript:RE.setBaseFontSize('" + px + "px');");
	}
	 
	public void setEditorHeight(int px)	  {
	    executeScript("javascript:RE.setHeight('" + px + "px');");
	}
	 
	public void setEditorWidth(int px)	  {
	    executeScript("javascript:RE.setWidth('" + px + "px');");
	}
	 
	public void setFontSize(int fontSize)	 {
	 	// Values outside 1–7 are only logged; the script is still sent.
	 	if (fontSize > 7 || fontSize <= 0)		  {
	 	 	Log.e("RichEditor", "Font size should have a value between 1-7");
	 	}
		executeScript("javascript:RE.setFontSize('" + fontSize + "');");
	}

	public void setHeading(int heading) {
		executeScript("javascript:RE.setHeading('" + heading + "');");
	}

	public void setHtml(String contents) {
		if (contents == null) {
			contents = "";
		}
		try {
			// URL encoding turns quotes and backslashes into percent escapes, so the contents
			// cannot end the script's string literal.
			executeScript("javascript:RE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
		} catch (UnsupportedEncodingException e) {
			Log.d("RichEditorV2.java", "setHtml Error");
		}
		// html is updated even when encoding failed and no script was sent.
		html = contents;
	}

	public void setOnDecorationChangeListener(OnDecorationChangeListener listener) {
		Log.d("20171202","20171202 " );
		decorationChangeListener = listener;
	}

	public void setOnInitialLoadListener(OnInitialLoadListener listener) {
		Log.d("20171202","20171202 " );
		initialLoadListener = listener;
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		textChangeListener = listener;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		// Padding is applied both to the native view and, in CSS pixels, to the editor page.
		executeScript("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right + "px', '" + bottom + "px');");
	}

	@Override
	public void setPaddingRelative(int start, int top, int end, int bottom) {
		// still not support RTL.
		setPadding(start, top, end, bottom);
	}

	public void setPlaceholder(String placeholder) {
		// Backslashes are doubled before quotes are escaped, so it's becomes it\'s. The reverse
		// order would double the backslash added for each quote. A null placeholder becomes the
		// text "null".
		String escaped = String.valueOf(placeholder).replace("\\", "\\\\").replace("'", "\\'");
		executeScript("javascript:RE.setPlaceholder('" + escaped + "');");
	}

	public void setTextBackgroundColor(int color) {
		// prepareInsert is queued first so that it runs before the color call.
		executeScript("javascript:RE.prepareInsert();");
		executeScript("javascript:RE.setTextBackgroundColor('" + colorToHex(color) + "');");
	}

	public void setTextColor(int color) {
		executeScript("javascript:RE.prepareInsert();");
		executeScript("javascript:RE.setTextColor('" + colorToHex(color) + "');");
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
	    // Both overloads only log and then defer to WebView.
	    Log.d("20171202","20171202 startActionMode1 " );
	    return super.startActionMode(callback);
	}
	
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		Log.d("20171202","20171202 startActionMode2 " );
	    return super.startActionMode(callback, type);
	}


}
