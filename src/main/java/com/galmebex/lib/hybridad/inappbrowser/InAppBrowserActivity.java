/*
 * Shows a web page inside the app in a full-screen activity with a title bar, a close button, an
 * optional share button and an optional overflow spinner. Callers start it through the static show
 * and showForResult methods, which pack the URL, a black-or-white color mode and a serializable
 * InAppBrowserParameter into the intent. onCreate reads these back and sets up each bar view
 * before loading the URL. From then on the page clients drive the bar: a page start hides share
 * and shows progress, and a page finish re-enables share and adds back/forward arrows to the
 * spinner. The ImgResRegister classes let callers replace any bar icon, with a resource ID of 0
 * meaning keep the built-in drawable.
 */
package com.galmebex.lib.hybridad.inappbrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.Util;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.view.SpinnerEx;
import com.galmebex.lib.hybridad.ericlib.view.ViewEx;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds per-instance state read once from the intent in onCreate. The nested adapter and clients
 * are inner classes, so they reach mWebView, mPrgProgress and mInAppBrowserPara directly.
 */
public class InAppBrowserActivity extends Activity {
    /**
     * Holds one drawable resource for an icon. The initial value 0 is not a valid Android resource
     * ID, so every reader treats it as unset and falls back to a built-in drawable.
     */
    public static class ImgResRegister1 implements Serializable {
        private static final long serialVersionUID = 7730226582879297282L;
        private int mResId = 0;

        public int getResId() {
            return mResId;
        }

        /**
         * Returns this so setters can chain. Subclasses narrow the return type by casting, which
         * holds because the object returned is always the receiver.
         */
        public ImgResRegister1 setResId(@DrawableRes int resId) {
            mResId = resId;
            return this;
        }
    }

    /**
     * Adds a pressed-state drawable. When it is set, prvCreateIvXXXDrawable2 builds a
     * StateListDrawable instead of a single drawable.
     */
    public static class ImgResRegister2 extends ImgResRegister1 implements Serializable {
        private static final long serialVersionUID = 5345724920103114956L;
        private int mResIdPressed = 0;

        public int getResIdPressed() {
            return mResIdPressed;
        }

        @Override
        public ImgResRegister2 setResId(@DrawableRes int resId) {
            // The cast cannot fail, because super returns this and this is an ImgResRegister2;
            // callers can therefore chain on to setResIdPressed.
            return (ImgResRegister2)super.setResId(resId);
        }

        public ImgResRegister2 setResIdPressed(@DrawableRes int resIdPressed) {
            mResIdPressed = resIdPressed;
            return this;
        }
    }

    /**
     * Adds a disabled-state drawable, read through prvGetIvXXXDisableResId for the arrows and the
     * share icon when they cannot be used.
     */
    public static class ImgResRegister3 extends ImgResRegister2 implements Serializable {
        private static final long serialVersionUID = 1672773955539150436L;
        private int mResIdDisabled = 0;

        public int getResIdDisabled() {
            return mResIdDisabled;
        }

        @Override
        public ImgResRegister3 setResId(@DrawableRes int resId) {
            return (ImgResRegister3)super.setResId(resId);
        }

        public ImgResRegister3 setResIdDisabled(@DrawableRes int resIdDisabled) {
            mResIdDisabled = resIdDisabled;
            return this;
        }

        @Override
        public ImgResRegister3 setResIdPressed(@DrawableRes int resIdPressed) {
            // Overridden only to return ImgResRegister3, so a chain such as
            // setResIdPressed(a).setResIdDisabled(b) compiles.
            return (ImgResRegister3)super.setResIdPressed(resIdPressed);
        }
    }

    /**
     * Travels to the activity as a serializable intent extra, so every field type must stay
     * serializable. The defaults enable share, spinner, responsive layout and landscape, and leave
     * every icon at its built-in drawable.
     */
    public static class InAppBrowserParameter implements Serializable {
        private static final long serialVersionUID = 6047025147824750903L;
        private boolean mAllowShare = true;
        private boolean mSupportSpinner = true;
        private boolean mSupportRWD = true;
        private boolean mSupportLandscape = true;
        private ImgResRegister2 mIvCloseImgResRegister = new ImgResRegister2();
        private ImgResRegister1 mIvCopyLinkImgResRegister = new ImgResRegister1();
        private ImgResRegister2 mIvMoreImgResRegister = new ImgResRegister2();
        private ImgResRegister3 mIvNextPageImgResRegister = new ImgResRegister3();
        private ImgResRegister1 mIvOpenLinkInBrowserImgResRegister = new ImgResRegister1();
        private ImgResRegister3 mIvPreviousPageImgResRegister = new ImgResRegister3();
        private ImgResRegister1 mIvRefreshImgResRegister = new ImgResRegister1();
        private ImgResRegister3 mIvShareImgResRegister = new ImgResRegister3();
        /**
         * Null means no close-icon tint and no title color override. The boxed Integer is what
         * lets null mean unset, since every int is a valid color.
         */
        private Integer mIvCloseFilterColor;
        private Integer mTvTitleTextColor;

        @Nullable
        public Integer getIvCloseFilterColor() {
            return mIvCloseFilterColor;
        }

        public ImgResRegister2 getIvCloseImgResRegister() {
            return mIvCloseImgResRegister;
        }

        public ImgResRegister1 getIvCopyLinkImgResRegister() {
            return mIvCopyLinkImgResRegister;
        }

        public ImgResRegister2 getIvMoreImgResRegister() {
            return mIvMoreImgResRegister;
        }

        public ImgResRegister3 getIvNextPageImgResRegister() {
            return mIvNextPageImgResRegister;
        }

        public ImgResRegister1 getIvOpenLinkInBrowserImgResRegister() {
            return mIvOpenLinkInBrowserImgResRegister;
        }

        public ImgResRegister3 getIvPreviousPageImgResRegister() {
            return mIvPreviousPageImgResRegister;
        }

        public ImgResRegister1 getIvRefreshImgResRegister() {
            return mIvRefreshImgResRegister;
        }

        public ImgResRegister3 getIvShareImgResRegister() {
            return mIvShareImgResRegister;
        }

        @Nullable
        public Integer getTvTitleTextColor() {
            return mTvTitleTextColor;
        }

        public boolean isAllowShare() {
            return mAllowShare;
        }

        public boolean isSupportLandscape() {
            return mSupportLandscape;
        }

        public boolean isSupportRWD() {
            return mSupportRWD;
        }

        public boolean isSupportSpinner() {
            return mSupportSpinner;
        }

        public InAppBrowserParameter setAllowShare(boolean allowShare) {
            mAllowShare = allowShare;
            return this;
        }

        /**
         * Unlike the boolean setters this returns nothing, so it cannot sit in the middle of a
         * chain.
         */
        public void setIvCloseFilterColor(@ColorInt int color) {
            mIvCloseFilterColor = color;
        }

        public InAppBrowserParameter setSupportLandscape(boolean supportLandscape) {
            mSupportLandscape = supportLandscape;
            return this;
        }

        public InAppBrowserParameter setSupportRWD(boolean supportRWD) {
            mSupportRWD = supportRWD;
            return this;
        }

        public InAppBrowserParameter setSupportSpinner(boolean supportSpinner) {
            mSupportSpinner = supportSpinner;
            return this;
        }

        public void setTvTitleTextColor(@ColorInt int color) {
            mTvTitleTextColor = color;
        }
    }

    /**
     * Backs the overflow spinner. The collapsed view is a single more icon, and the drop-down rows
     * come from mFuncList, whose values pick each row's kind. The list starts as copy, open,
     * refresh; addPriorNextPage later inserts the arrow row at index 0.
     */
    class PrvSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * These values are row kinds, not positions. Positions come from the order of the values
         * in mFuncList.
         */
        private static final int FUNC_COPY_URL = 1;
        private static final int FUNC_OPEN_URL = 2;
        private static final int FUNC_PRIOR_NEXT = 0;
        private static final int FUNC_REFRESH = 3;
        private boolean mCanGoBack = false;
        private boolean mCanGoForward = false;
        private final List<Integer> mFuncList = new ArrayList<>();

        private PrvSpinnerAdapter() {
            super(InAppBrowserActivity.this, R.layout.spinner_view);
            mFuncList.addAll(Arrays.asList(FUNC_COPY_URL, FUNC_OPEN_URL, FUNC_REFRESH));
        }

        /**
         * Inserts the arrow row at most once: after the first call, index 0 already holds
         * FUNC_PRIOR_NEXT, so later calls only update the two flags and redraw. Example: the list
         * [1,2,3] becomes [0,1,2,3] on the first call and stays at four rows afterwards.
         */
        private void addPriorNextPage(boolean canGoBack, boolean canGoForward) {
            if (mFuncList.get(0) != FUNC_PRIOR_NEXT) {
                mFuncList.add(0, FUNC_PRIOR_NEXT);
            }

            mCanGoBack = canGoBack;
            mCanGoForward = canGoForward;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFuncList.size();
        }

        @NonNull
        @Override
        public View getDropDownView(
                final int position,
                View convertView,
                @NonNull
                ViewGroup parent) {
            View view;
            // Each row is inflated fresh rather than reusing convertView, because the two row
            // kinds use different layouts.
            final int func = mFuncList.get(position);

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (func == FUNC_PRIOR_NEXT) {
                view = inflater.inflate(R.layout.spinner_more_item_1, parent, false);
                ImageView ivPriorPage = (ImageView)view.findViewById(R.id.ivPreviousPage);

                // An enabled arrow gets a state drawable built from the caller's normal and
                // pressed IDs. A disabled arrow gets the single disabled ID. Both fall back to
                // built-in drawables.
                if (mCanGoBack) {
                    ivPriorPage.setImageDrawable(prvCreateIvXXXDrawable2(mInAppBrowserPara.getIvPreviousPageImgResRegister(), R.drawable.btn_arrowback));
                }
                else {
                    ivPriorPage.setImageResource(prvGetIvXXXDisableResId(mInAppBrowserPara.getIvPreviousPageImgResRegister(), R.drawable.btn_arrowback_d));
                }

                ivPriorPage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flags used for drawing can lag behind the WebView, so the
                                // click checks the history again before moving.
                                if (mWebView.canGoBack()) {
                                    mWebView.goBack();
                                }

                                prvHideSpinnerDropDownList();
                            }
                        });

                ImageView ivNextPage = (ImageView)view.findViewById(R.id.ivNextPage);
                if (mCanGoForward) {
                    ivNextPage.setImageDrawable(prvCreateIvXXXDrawable2(mInAppBrowserPara.getIvNextPageImgResRegister(), R.drawable.btn_arrownext));
                }
                else {
                    ivNextPage.setImageResource(prvGetIvXXXDisableResId(mInAppBrowserPara.getIvNextPageImgResRegister(), R.drawable.btn_arrownext_d));
                }

                ivNextPage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mWebView.canGoForward()) {
                                    mWebView.goForward();
                                }

                                prvHideSpinnerDropDownList();
                            }
                        });

                view.setOnClickListener(null);  // disable click event in dropdown box.
            }
            else {
                view = inflater.inflate(R.layout.spinner_more_item_2, parent, false);
                // Only the row at position 0 draws the top separator. With the list [1,2,3] the
                // copy row shows it; once the arrow row sits at position 0, no text row does.
                view.findViewById(R.id.vSepTop).setVisibility(position == 0? View.VISIBLE : View.GONE);

                ImageView ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
                TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle);

                switch (func) {
                    case FUNC_COPY_URL:
                        ivIcon.setImageDrawable(prvCreateIvXXXDrawable1(mInAppBrowserPara.getIvCopyLinkImgResRegister(), R.drawable.btn_copylink));
                        tvTitle.setText(R.string.copy_url);

                        view.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Copies the page's current URL, not the URL first loaded,
                                        // and then closes the drop-down.
                                        Utility.toClipBoard(getContext(), "", mWebView.getUrl());
                                        prvHideSpinnerDropDownList();
                                    }
                                });
                        break;
                    case FUNC_OPEN_URL:
                        ivIcon.setImageDrawable(prvCreateIvXXXDrawable1(mInAppBrowserPara.getIvOpenLinkInBrowserImgResRegister(), R.drawable.btn_anotheropen));
                        tvTitle.setText(R.string.open_url);

                        view.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utility.startActivityIntentActionView(v.getContext(), mWebView.getUrl());
                                        prvHideSpinnerDropDownList();
                                    }
                                });
                        break;
                    case FUNC_REFRESH:
                        ivIcon.setImageDrawable(prvCreateIvXXXDrawable1(mInAppBrowserPara.getIvRefreshImgResRegister(), R.drawable.btn_refresh));
                        tvTitle.setText(R.string.refresh);

                        view.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mWebView.reload();
                                        prvHideSpinnerDropDownList();
                                    }
                                });
                        break;
                }
            }

            return view;
        }

        /**
         * Draws the collapsed spinner as just the more icon for any position, reusing convertView
         * when one is given. The black mode uses the _w drawable and any other mode the _b one.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.spinner_view, parent, false);
            }

            // assign image
            ImageView ivMore = (ImageView)convertView.findViewById(R.id.ivMore);
            int resId = mPrimaryColor == PRIMARY_COLOR_BLACK? R.drawable.btn_more_w : R.drawable.btn_more_b;
            ivMore.setImageDrawable(prvCreateIvXXXDrawable2(mInAppBrowserPara.getIvMoreImgResRegister(), resId));

            return convertView;
        }
    }

    class PrvWebChromeClient extends WebChromeClient {

        private PrvWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Feeds the load percentage to the bar that the page start and page finish callbacks
            // show and hide.
            mPrgProgress.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Replaces the title bar text with each page's title as soon as the page reports it.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((TextView)findViewById(R.id.tvActivityTitle)).setText(title);
        }
    }

    class PrvWebViewClient extends WebViewClient {

        private PrvWebViewClient() {
        }

        /**
         * When the comments plugin's close-popup page finishes, this loads the URL saved in
         * fbCommentsUrl by prvShow and clears it, so each saved value is used once. Every finish
         * then hides the progress bar, re-enables share and refreshes the arrow row.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // hack! let fb facebook comments be refreshed.
            if (url.startsWith("https://m.facebook.com/plugins/close_popup.php?reload=")) {
                // reload fb url
                mWebView.loadUrl(fbCommentsUrl);
                fbCommentsUrl = null;
            }

            //  Stop progress
            mPrgProgress.setVisibility(View.GONE);

            // enable share button.
            prvSetIvShareStatus(true);

            // update prior/next page items.
            prvSetIvXXXPageStatus(view);
        }

        /**
         * Shows progress and disables share for the whole load. A share tap mid-load is ignored
         * until onPageFinished enables it again.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //  Start progress
            mPrgProgress.setVisibility(View.VISIBLE);

            // disable share button while loading.
            prvSetIvShareStatus(false);

            // update prior/next page items.
            prvSetIvXXXPageStatus(view);
        }

        /**
         * Returning true stops the WebView from loading the URL itself. The checks run in order
         * and the first match wins: a link ending in .mp4 goes to a video viewer, tel:123 to
         * whatever handles that scheme, and mailto: to a send intent. Anything unmatched returns
         * the default result and the WebView loads it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // watch vod
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The wildcard video type lets any installed video player resolve the intent.
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);

                return true;
            }

            // telephone, sms, mms
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing handler is only logged, and the URL is still reported as handled, so
                // the WebView never tries to load the scheme itself.
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utility.logE("shouldOverrideUrlLoading(): " + e);
                }

                return true;
            }

            // email
            if (url.startsWith("mailto:")) {
                // MailTo splits the address, subject, cc and body out of the URL. The recipient
                // goes into an array because EXTRA_EMAIL expects a String array.
                MailTo mt = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                intent.putExtra(Intent.EXTRA_CC, mt.getCc());
                intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(intent);

                return true;
            }

            // hack! fix fb facebook comments iframe url error.
            if (url.startsWith("https://www.facebook.com/plugins/close_popup.php")) {
                // Loads the URL rewritten by Utility.getFB_CommentURL instead of the original. If
                // encoding fails, control falls through to the default result so the original URL
                // loads.
                try {
                    view.loadUrl(Utility.getFB_CommentURL(url));
                    return true;
                } catch (UnsupportedEncodingException e) {
                    Utility.logE("shouldOverrideUrlLoading(): " + e);
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    // member field
    public static int PRIMARY_COLOR_BLACK = 1;
    /**
     * Color modes. Every check compares mPrimaryColor with PRIMARY_COLOR_BLACK, so any value other
     * than 1 gets a white bar, black title text and the _b drawables.
     */
    public static int PRIMARY_COLOR_WHITE = 0;
    // member field
    private static String EXTRA_PRIMARY_COLOR = "primaryColor";
    /**
     * Intent extra keys, written by prvShow and read back by prvProcessIntent.
     */
    private static String EXTRA_USE_ANIM = "useAnim";
    private static String EXTRA_URL = "url";
    private static String EXTRA_PARAMETER = "parameter";
    /**
     * mUseAnim is true only when the launching context was an Activity, and it decides whether
     * finishing slides out.
     */
    private boolean mUseAnim;
    private String mUrl;
    private int mPrimaryColor;
    private InAppBrowserParameter mInAppBrowserPara;
    /**
     * Assigned in prvProcessView before the first load. The page clients use both of these fields,
     * so their callbacks rely on that order.
     */
    private ProgressBar mPrgProgress;
    private WebView mWebView;
    /**
     * Static, so every instance shares it: prvShow stores a comments-plugin URL here, and
     * onPageFinished loads it once and then sets it to null.
     */
    static String fbCommentsUrl;

    /**
     * Uses the caller's resource when set, otherwise the default. Example: resId 0 with the
     * default btn_refresh loads btn_refresh.
     */
    private Drawable prvCreateIvXXXDrawable1(ImgResRegister1 ir1, @DrawableRes int defaultRedId) {
        int resId = ir1.getResId() == 0? defaultRedId : ir1.getResId();
        return getResources().getDrawable(resId);
    }

    /**
     * Without a pressed ID this returns the single drawable. With one, it adds the pressed state
     * first and the empty state set last. StateListDrawable uses the first matching entry and the
     * empty set matches every state, so reversing the order would never show the pressed image.
     */
    private Drawable prvCreateIvXXXDrawable2(ImgResRegister2 ir2, @DrawableRes int defaultResId) {
        defaultResId = ir2.getResId() == 0? defaultResId : ir2.getResId();

        if (ir2.getResIdPressed() == 0 ) {
            return getResources().getDrawable(defaultResId);
        }
        else {
            StateListDrawable sld = new StateListDrawable();
            Drawable dbPressed = getResources().getDrawable(ir2.getResIdPressed());
            Drawable dbNormal = getResources().getDrawable(defaultResId);
            sld.addState(new int[]{android.R.attr.state_pressed}, dbPressed );
            sld.addState(new int[] {}, dbNormal);

            return sld;
        }
    }

    /**
     * Finishes with RESULT_OK and no result data. The slide-out animation is used only when the
     * launcher was an Activity; 0 means no animation resource.
     */
    private void prvFinish() {
        Utility.finishActivity(this, RESULT_OK, null, mUseAnim? R.anim.translate_out_to_bottom_500 : 0);
    }

    /**
     * Returns a resource ID rather than a drawable, so disabled icons never get a pressed state.
     */
    private int prvGetIvXXXDisableResId(ImgResRegister3 ir3, int defaultResId) {
        return ir3.getResIdDisabled() == 0? defaultResId : ir3.getResIdDisabled();
    }

    /**
     * Called after every drop-down action so the list closes once the action runs.
     */
    private void prvHideSpinnerDropDownList() {
        SpinnerEx.hideSpinnerDropDown((Spinner)findViewById(R.id.spnSpinner));
    }

    /**
     * Must run before anything reads mInAppBrowserPara. A missing color extra gives
     * PRIMARY_COLOR_WHITE, and a missing animation flag gives false.
     */
    private void prvProcessIntent() {
        Intent intent = getIntent();

        mUseAnim = intent.getBooleanExtra(EXTRA_USE_ANIM, false);
        mUrl = intent.getStringExtra(EXTRA_URL);
        mPrimaryColor = intent.getIntExtra(EXTRA_PRIMARY_COLOR, PRIMARY_COLOR_WHITE);
        mInAppBrowserPara = (InAppBrowserParameter)intent.getSerializableExtra(EXTRA_PARAMETER);
    }

    /**
     * Order matters. The progress bar and the spinner adapter are set before the WebView gets its
     * clients, because the page callbacks use mPrgProgress and cast the spinner's adapter. The URL
     * loads last so every callback goes through these clients. A null URL leaves the page blank.
     */
    private void prvProcessView() {
        // RelativeLayout
        prvProcessViewRlTitle();

        // Image
        prvProcessViewIvClose();

        // TextView
        prvProcessViewTvActivityTitle();

        // Layout
        prvProcessViewLlXXXFunc();

        // Image
        prvProcessViewIvShare();

        // ProgressBar
        mPrgProgress = (ProgressBar)findViewById(R.id.prgProgress);

        // Spinner
        prvProcessViewSpnSpinner();

        // WebView, WebViewClient, ProgressBar
        mWebView = (WebView)findViewById(R.id.wvWebView);
        mWebView.setWebChromeClient(new PrvWebChromeClient());
        mWebView.setWebViewClient(new PrvWebViewClient());

        // Chooses between the two Utility WebView setups according to the caller's
        // responsive-layout flag.
        if (mInAppBrowserPara.isSupportRWD()) {
            Utility.setWebView(mWebView);
        }
        else {
            Utility.setWebViewWithoutRWD(mWebView);
        }

        // Load url
        if (mUrl != null)
        {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * The close icon finishes the activity. When a filter color is given, SRC_ATOP tints the
     * opaque pixels of whichever drawable was chosen, default or caller-supplied.
     */
    private void prvProcessViewIvClose() {
        final ImageView ivClose = (ImageView) findViewById(R.id.ivClose);

        int resId = mPrimaryColor == PRIMARY_COLOR_BLACK? R.drawable.btn_down_w : R.drawable.btn_down_b;
        ivClose.setImageDrawable(prvCreateIvXXXDrawable2(mInAppBrowserPara.getIvCloseImgResRegister(), resId));


        Integer color = mInAppBrowserPara.getIvCloseFilterColor();

        if (color != null) {
            ivClose.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        ivClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prvFinish();
                    }
                });
    }

    /**
     * The button starts with the disabled look, and prvSetIvShareStatus switches it as pages start
     * and finish. When share is off the view is gone, though prvSetIvShareStatus still updates its
     * image and clickability.
     */
    private void prvProcessViewIvShare() {
        ImageView ivShare = (ImageView) findViewById(R.id.ivShare);

        if (mInAppBrowserPara.isAllowShare() == false) {
            ivShare.setVisibility(View.GONE);
        }
        else {
            int resId = mPrimaryColor == PRIMARY_COLOR_BLACK? R.drawable.btn_share_w_d : R.drawable.btn_share_b_d;
            ivShare.setImageResource(prvGetIvXXXDisableResId(mInAppBrowserPara.getIvShareImgResRegister(), resId));

            ivShare.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds one explicit send intent for each app that handles a
                            // plain-text send, instead of a single generic intent.
                            List<Intent> targetShareIntents = new ArrayList<Intent>();

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                            String htmlString = mWebView.getUrl();
                            String textString = mWebView.getUrl();

                            // If no app handles the send, the click does nothing.
                            if (!resolveInfos.isEmpty()) {
                                for (ResolveInfo info : resolveInfos) {
                                    String packageName = info.activityInfo.packageName;
                                    Intent targetedShare;

                                    // Apps whose package equals the exact name checked here, or
                                    // whose package contains mail, get the URL passed through
                                    // Html.fromHtml as styled text. All other apps get the raw URL
                                    // string.
                                    if (TextUtils.equals(packageName, "com.google.android.gm") || packageName.contains("mail")) {
                                        targetedShare = new Intent();
                                        targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                                        targetedShare.setAction(Intent.ACTION_SEND);
                                        targetedShare.setType("text/plain");
                                        targetedShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlString));
                                    }
                                    else {
                                        targetedShare = new Intent();
                                        targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                                        targetedShare.setAction(Intent.ACTION_SEND);
                                        targetedShare.setType("text/plain");
                                        targetedShare.putExtra(Intent.EXTRA_TEXT, textString);
                                    }

                                    // The page title becomes the subject, and setPackage pins each
                                    // intent to its own app.
                                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, mWebView.getTitle());
                                    targetedShare.setPackage(packageName);
                                    targetShareIntents.add(targetedShare);
                                }

                                if (!targetShareIntents.isEmpty()) {
                                    // The first per-app intent becomes the chooser's main target
                                    // and the rest go in EXTRA_INITIAL_INTENTS. Example: with
                                    // three apps, one is removed for the chooser and two are
                                    // passed as extras.
                                    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                                    startActivity(chooserIntent);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * When share is shown but the spinner is hidden, adds a 10dp right margin to the function
     * layout, converted to pixels for the screen density.
     */
    private void prvProcessViewLlXXXFunc() {
        if (mInAppBrowserPara.isAllowShare() && !mInAppBrowserPara.isSupportSpinner()) {
            ViewEx vx = new ViewEx(findViewById(R.id.llXXXFunc));
            vx.setMargins(0, 0, Utility.dpsToPixels(this, 10), 0);
        }
    }

    /**
     * The bar background follows the color mode; any mode other than black gets white.
     */
    private void prvProcessViewRlTitle() {
        if (mPrimaryColor == PRIMARY_COLOR_BLACK) {
            findViewById(R.id.rlActivityTitle).setBackgroundResource(android.R.color.black);
        } else {
            findViewById(R.id.rlActivityTitle).setBackgroundResource(android.R.color.white);
        }
    }

    private void prvProcessViewSpnSpinner() {
        Spinner spnSpinner = ((Spinner) findViewById(R.id.spnSpinner));

        if (mInAppBrowserPara.isSupportSpinner() == false) {
            spnSpinner.setVisibility(View.GONE);
        }
        else {
            spnSpinner.setAdapter(new PrvSpinnerAdapter());
        }
    }

    /**
     * The default text color contrasts with the bar background, and a caller-supplied color
     * replaces it.
     */
    private void prvProcessViewTvActivityTitle() {
        TextView tvActivityTitle = ((TextView) findViewById(R.id.tvActivityTitle));

        tvActivityTitle.setTextColor(mPrimaryColor == PRIMARY_COLOR_BLACK ? getResources().getColor(android.R.color.white) : getResources().getColor(android.R.color.black));

        // set text color
        Integer color = mInAppBrowserPara.getTvTitleTextColor();
        if (color != null) {
            tvActivityTitle.setTextColor(color);
        }
    }

    /**
     * The button is clickable only while enabled, so taps during a load do nothing. Enabled uses
     * the caller's normal and pressed images; disabled uses the caller's disabled ID. Each falls
     * back to a built-in drawable that matches the color mode.
     */
    private void prvSetIvShareStatus(boolean enable) {
        ImageView ivShare = (ImageView)findViewById(R.id.ivShare);
        ivShare.setClickable(enable);

        if (enable) {
            int resId = mPrimaryColor == PRIMARY_COLOR_BLACK? R.drawable.btn_share_w : R.drawable.btn_share_b;
            ivShare.setImageDrawable(prvCreateIvXXXDrawable2(mInAppBrowserPara.getIvShareImgResRegister(), resId));
        }
        else {
            int resId = mPrimaryColor == PRIMARY_COLOR_BLACK? R.drawable.btn_share_w_d : R.drawable.btn_share_b_d;
            ivShare.setImageResource(prvGetIvXXXDisableResId(mInAppBrowserPara.getIvShareImgResRegister(), resId));
        }
    }

    /**
     * Returns early when the spinner is hidden, since no adapter was set in that case. The arrow
     * row is added only once there is history in some direction. Example: on the first page both
     * flags are false and the list stays [1,2,3].
     */
    private void prvSetIvXXXPageStatus(WebView view) {
        Spinner spnSpinner = (Spinner)findViewById(R.id.spnSpinner);

        if (spnSpinner.getVisibility() != View.VISIBLE) {
            return;
        }

        boolean canGoBack = view.canGoBack();
        boolean canGoForward = view.canGoForward();

        if (canGoBack || canGoForward) {
            ((PrvSpinnerAdapter)spnSpinner.getAdapter()).addPriorNextPage(canGoBack, canGoForward);
        }
    }

    /**
     * useAnim also serves as the is-Activity test, because startActivityForResult and
     * overridePendingTransition need an Activity. A negative requestCode, such as the -1 from
     * show, or a non-Activity context uses plain startActivity, so no result comes back. Example:
     * requestCode 5 from an Activity returns a result, but from an application context it does
     * not.
     */
    private static void prvShow(Context context, String url, int primaryColor, InAppBrowserParameter parameter, int requestCode) {
        boolean useAnim = context instanceof Activity;

        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.putExtra(EXTRA_USE_ANIM, useAnim);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PRIMARY_COLOR, primaryColor);
        intent.putExtra(EXTRA_PARAMETER, parameter);

        if ((requestCode >= 0) && useAnim) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
        else {
            context.startActivity(intent);
        }

        // Only comments-plugin URLs are saved, into the static field that onPageFinished reads.
        if (url.startsWith("https://www.facebook.com/plugins/comments.php")) {
            fbCommentsUrl = url;
        }

        if (useAnim) {
            ((Activity)context).overridePendingTransition(R.anim.translate_in_from_bottom_500, R.anim.steady);
        }
    }

    /**
     * Uses default parameters and the request code -1, so the activity starts without a result.
     */
    public static void show(Context context, String url, int primaryColor) {
        show(context, url, primaryColor, new InAppBrowserParameter());
    }

    public static void show(Context context, String url, int primaryColor, InAppBrowserParameter parameter) {
        prvShow(context, url, primaryColor, parameter, -1);
    }

    /**
     * Uses default parameters; the request code is passed through to prvShow.
     */
    public static void showForResult(Context context, String url, int primaryColor, int requestCode) {
        showForResult(context, url, primaryColor, new InAppBrowserParameter(), requestCode);
    }

    public static void showForResult(Context context, String url, int primaryColor, InAppBrowserParameter parameter, int requestCode) {
        prvShow(context, url, primaryColor, parameter, requestCode);
    }

    /**
     * Back walks the WebView history first. Only when there is none does it close the activity, in
     * the same way as the close icon.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            prvFinish();
        }
    }

    /**
     * setContentView comes first so findViewById works. prvProcessIntent comes before the
     * orientation check and the view setup, because both read mInAppBrowserPara.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_browser);

        prvProcessIntent();

        if (mInAppBrowserPara.isSupportLandscape() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prvProcessView();
    }

    /**
     * The null check covers a destroy after onCreate stopped before mWebView was assigned. The
     * WebView is paused before it is handed to Util.destroyWebView.
     */
    @Override
    protected void onDestroy() {
        if (mWebView != null)
        {
            mWebView.onPause();
            Util.destroyWebView(mWebView);
        }

        super.onDestroy();
    }
}
