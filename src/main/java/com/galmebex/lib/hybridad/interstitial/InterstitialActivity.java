/*
 * Shows a preloaded interstitial ad page full screen, with back, forward, open-in-browser and
 * close buttons over it. show() starts the activity with a serialized parameter and an animation
 * flag. onCreate reads both, may lock portrait, then takes the WebView from
 * UdnHybridAdInterstitial.consumeWebView() and inserts it into the layout. The page client keeps
 * the arrow images and the progress bar in step with navigation, and hands video, phone, messaging
 * and mail links to other apps. While resumed the activity registers itself with
 * UdnHybridAdInterstitial, and every close goes through prvFinish, which reports onAdClosed to the
 * shared listener.
 */
package com.galmebex.lib.hybridad.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.Util;
import com.galmebex.lib.hybridad.ericlib.Utility;

import java.io.Serializable;

public class InterstitialActivity extends Activity
{
    private static String                       EXTRA_PARAMETER        = "parameter";
    private static String                       EXTRA_USE_ANIM         = "useAnim";

    private boolean                             mUseAnim;
    private InterstitialAdParameter             mInterstitialAdPara;

    private WebView                             mWebView;

    private ProgressBar                         mPrgProgress;

    static void show(final Context context, InterstitialAdParameter v )
    {
        // Only an Activity can override its pending transition, so a plain Context opens the ad
        // without the slide-in animation; the same flag is passed along so the closing animation
        // matches.
        boolean useAnim = (context instanceof Activity);
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra(EXTRA_USE_ANIM,useAnim);
        // The parameter travels as a Serializable extra and is read back with getSerializableExtra
        // in prvProcessIntent.
        intent.putExtra(EXTRA_PARAMETER,v);
        context.startActivity(intent);
        if( useAnim )
            ((Activity)context).overridePendingTransition( R.anim.translate_in_from_bottom_500,R.anim.steady);
    }

    private void prvFinish()
    {
        // The slide-out animation is used only when the activity was opened with the slide-in one;
        // otherwise 0 is passed.
        Utility.finishActivity(this,0,null,(mUseAnim)?R.anim.translate_out_to_bottom_500:0);
        // stListener is static and shared with UdnHybridAdInterstitial, so the listener set most
        // recently on any ad object receives the close event.
        if( UdnHybridAdInterstitial.stListener!=null )
            UdnHybridAdInterstitial.stListener.onAdClosed();
    }

    private void prvProcessIntent()
    {
        Intent intent = getIntent();
        mUseAnim = intent.getBooleanExtra(EXTRA_USE_ANIM,false);
        mInterstitialAdPara = (InterstitialAdParameter)intent.getSerializableExtra(EXTRA_PARAMETER);
    }

    private void prvProcessView()
    {
        // The WebView is handed over only once. When it is null, for example on a second onCreate,
        // no button is wired and no page is added, so only the layout shows.
        mWebView = UdnHybridAdInterstitial.consumeWebView();
        if( mWebView==null )
            return;

        prvProcessViewIvPriorPage();
        prvProcessViewIvNextPage();
        prvProcessViewIvOpenBrowser();
        prvProcessViewIvClose();

        // Replacing the loader's client here means later page events update this activity's
        // buttons and progress bar instead of raising onAdLoaded again.
        mWebView.setWebChromeClient( new WebChromeClient());
        mWebView.setWebViewClient( new PrvWebViewClient());

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rlRoot = (RelativeLayout)findViewById(R.id.rlRootView);
        // Index 0 puts the WebView first among the root's children, so it is drawn behind the
        // buttons from the layout and fills the whole root.
        rlRoot.addView(mWebView,0,rlp);
    }

    private void prvProcessViewIvClose()
    {
        ImageView iv =  (ImageView)findViewById(R.id.ivClose);
        iv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                prvFinish();
            }});
        Utility.registerSimpleOnTouchVisualEffect(iv);
    }

    private void prvProcessViewIvNextPage()
    {
        ImageView iv =  (ImageView)findViewById(R.id.ivNextPage);
        iv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if( mWebView.canGoForward() )
                    mWebView.goForward();
            }});
        Utility.registerSimpleOnTouchVisualEffect(iv);
    }

    private void prvProcessViewIvOpenBrowser()
    {
        ImageView iv =  (ImageView)findViewById(R.id.ivOpenBrowser);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String url = mWebView.getUrl();
                // Opens the page currently shown, not the original ad URL, in an external app.
                Utility.startActivityIntentActionView(InterstitialActivity.this, url);
            }});
        Utility.registerSimpleOnTouchVisualEffect(iv);
    }

    private void prvProcessViewIvPriorPage()
    {
        ImageView iv =  (ImageView)findViewById(R.id.ivPreviousPage);
        iv.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if( mWebView.canGoBack() )
                    mWebView.goBack();
            }});
    }

    /**
     * Returns true only when a visible bar was actually hidden, which lets onBackPressed use a
     * back press just to dismiss it. Nulling the field marks the bar as hidden and makes the next
     * show look it up again.
     */
    private boolean prvProgressBarHide()
    {
        if( mPrgProgress!=null )
        {
            mPrgProgress.setVisibility(View.GONE);
            mPrgProgress = null;
            return true;
        }
        return false;
    }

    /**
     * A non-null mPrgProgress means the bar is showing, so repeated page starts do not look it up
     * again.
     */
    private void prvProgressBarShow()
    {
        if( mPrgProgress==null )
        {
            mPrgProgress = (ProgressBar)findViewById(R.id.prgProgress);
            mPrgProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both arrows stay visible and only their images change. On the first page, for instance,
     * canGoBack() is false, so the back arrow gets btn_backpage_d.
     */
    private void prvSetIvXXXPageStatus( WebView view )
    {
        ImageView ivPrior = (ImageView)findViewById(R.id.ivPreviousPage);
        ImageView ivNext  = (ImageView)findViewById(R.id.ivNextPage);

        ivNext.setVisibility(View.VISIBLE);
        ivPrior.setVisibility(View.VISIBLE);
        ivPrior.setImageResource( (view.canGoBack())?R.drawable.btn_backpage:R.drawable.btn_backpage_d );
        ivNext.setImageResource( (view.canGoForward())?R.drawable.btn_nextpage:R.drawable.btn_nextpage_d );
    }

    /**
     * A back press is handled in order: first it hides a visible progress bar, then it steps back
     * through web history, and only then does it close the ad.
     */
    @Override
    public void onBackPressed()
    {
        if( prvProgressBarHide() )
            return;
        if( mWebView!=null && mWebView.canGoBack() )
        {
            mWebView.goBack();
            return;
        }
        prvFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        prvProcessIntent();

        // A default InterstitialAdParameter allows landscape, so portrait is locked only when the
        // caller set it to false.
        if( !mInterstitialAdPara.isSupportLandscape() )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        prvProcessView();
    }

    @Override
    protected void onDestroy()
    {
        // mWebView stays null when no view was consumed, so there is nothing to pause or destroy.
        if( mWebView!=null )
        {
            mWebView.onPause();
            Util.destroyWebView(mWebView);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Registration lasts from onResume to onPause, so UdnHybridAdInterstitial holds a
        // reference to this activity only while it is in the foreground.
        UdnHybridAdInterstitial.unregisterInterstitialActivity();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UdnHybridAdInterstitial.registerInterstitialActivity(this);
    }

    class PrvWebViewClient extends WebViewClient
    {
        private PrvWebViewClient()
        {
        }

        @Override
        public void onLoadResource(WebView view,String url)
        {
        }

        @Override
        public void onPageCommitVisible(WebView view, String url)
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Refreshes the arrow images now that the history may have changed, and removes the
            // loading indicator.
            prvSetIvXXXPageStatus(view);
            prvProgressBarHide();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap faviconA)
        {
            // Arrows are refreshed at the start as well, so they reflect the history before the
            // page finishes.
            prvSetIvXXXPageStatus(view);
            prvProgressBarShow();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url)
        {
            if (url.endsWith(".mp4"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                return true;
            }

            // Phone and messaging schemes go to the system. If no app handles them, the exception
            // is ignored, but the URL is still treated as handled.
            if( url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:") )
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    view.getContext().startActivity(intent);
                }
                catch( ActivityNotFoundException e )
                {
                }
                return true;
            }

            if (url.startsWith("mailto:"))
            {
                // The mailto URL is split into a send intent carrying recipient, subject, cc and
                // body as extras.
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{ mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, mt.getCc());
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                startActivity(i);
                return true;
            }
            // Any other URL gets the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Display options that show() passes through the intent, which is why the class is
     * Serializable. Landscape is allowed unless setSupportLandscape(false) is called, and the
     * setter returns this so calls can be chained.
     */
    public static class InterstitialAdParameter implements Serializable
    {
        private static final long serialVersionUID = -7750099875921438146L;

        private boolean mSupportLandscape ;

        public InterstitialAdParameter()
        {
            mSupportLandscape = true ;
        }

        public boolean isSupportLandscape()
        {
            return mSupportLandscape;
        }

        public InterstitialAdParameter setSupportLandscape( boolean v)
        {
            mSupportLandscape = v;
            return this;
        }
    }
}
