/*
 * Shows a full-screen overlay with an ad page in a centered WebView over a translucent dark
 * backdrop, plus a bottom-left hint made of a track image, instruction text and a hand image that
 * is slid along the track. Callers load a page with loadWebView, call appear to fade the overlay
 * in and slide the WebView in from the right, and call disappearToRight to animate both out and
 * hide them. After appearing, a chain of delayed runnables plays the hand motion twice; each step
 * checks that its token is still in mTokenList, and hiding the view with GONE empties that list so
 * every pending step stops. Gestures that MotionRegister classifies as rightward, finished page
 * loads and link taps are reported to the listener.
 */
package com.galmebex.lib.hybridad.floatad;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.Util;
import com.galmebex.lib.hybridad.ericlib.MotionRegister;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.view.ImageViewEx;
import com.galmebex.lib.hybridad.ericlib.view.ViewEx;
import com.galmebex.lib.hybridad.ericlib.view.ViewMover;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class UdnHybridFloatMainView extends RelativeLayout {
    /**
     * Set to true when the WebView reports a finished page; nothing in this class sets it back to
     * false.
     */
    private boolean mIsLoaded = false;

    private MotionRegister mMotionRegister;
    private WebView mWebView;
    private RelativeLayout mRlFingerMotion;
    private ImageView mIvFinger;
    /**
     * Value returned by displayWithCustomizeHeight for the track image; prvStartFingerMotion
     * divides the track height by it to get the hand's travel distance.
     */
    private double mIvFingerMotionTrackAspectRatio;

    /**
     * Tokens of hint sequences that may still run. registerFingerMotion adds one per call and
     * setVisibility(GONE) clears them all. PrvToken does not override equals, so contains matches
     * by identity only.
     */
    private final PrvTokenList mTokenList = new PrvTokenList();

    /**
     * May be null; every callback below checks it first.
     */
    private UdnHybridFloatMainViewListener mListener;

    /**
     * Each of the four constructors builds the same child views through prvProcessView.
     */
    public UdnHybridFloatMainView(Context context) {
        super(context);

        prvProcessView();
    }

    public UdnHybridFloatMainView(Context context, AttributeSet attrs) {
        super(context, attrs);

        prvProcessView();
    }

    public UdnHybridFloatMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        prvProcessView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UdnHybridFloatMainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        prvProcessView();
    }

    /**
     * Emptying the list invalidates every outstanding token at once; posted runnables are not
     * removed from their Handler but find their token gone when they run.
     */
    private void prvCancelFingerMotion() {
        synchronized(mTokenList){
            mTokenList.clear();
        }
    }

    /**
     * Used by the first delayed step of a pass; a stale token also hides the hint overlay so a
     * half-started hint is not left on screen.
     */
    private boolean prvCheckToken(PrvToken checkToken) {
        if (mTokenList.contains(checkToken)) {
            return true;
        } else {
            mRlFingerMotion.setVisibility(GONE);

            return false;
        }
    }

    /**
     * The WebView is added before the hint overlay, so RelativeLayout draws the overlay on top of
     * it. The MotionRegister must exist before any touch arrives.
     */
    private void prvProcessView() {
        mMotionRegister = new MotionRegister(getContext());

        setBackgroundColor(Color.parseColor("#88000000"));

        prvProcessViewWebView();
        prvProcessViewFingerMotion();
    }

    /**
     * Builds the hint overlay: track at its top-left, instruction text below the track, and the
     * hand image with only a top margin, so it sits at the overlay's top-left over the track.
     */
    private void prvProcessViewFingerMotion() {
        mRlFingerMotion = new RelativeLayout(getContext());

        ImageView ivTrack = new ImageView(getContext());
        ivTrack.setId(ViewEx.generateViewId());
        ivTrack.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivTrack.setImageResource(R.drawable.icon_bar);

        RelativeLayout.LayoutParams rlParam;
        rlParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        mRlFingerMotion.addView(ivTrack, rlParam);

        // The returned ratio is kept so the hand's travel distance can be derived from the same
        // track height later.
        ImageViewEx ivExTrack = new ImageViewEx(ivTrack);
        mIvFingerMotionTrackAspectRatio = ivExTrack.displayWithCustomizeHeight(
                getContext().getResources().getDimensionPixelSize(R.dimen.iv_finger_motion_track_height)
        );

        TextView tvInstruction = new TextView(getContext());
        tvInstruction.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimensionPixelSize(R.dimen.tv_instruction_text_size)
        );
        tvInstruction.setTextColor(Color.WHITE);
        tvInstruction.setText(getContext().getString(R.string.tv_instruction_text));

        rlParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rlParam.addRule(RelativeLayout.BELOW, ivTrack.getId());
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rlParam.setMargins(
                0, getContext().getResources().getDimensionPixelSize(R.dimen.tv_instruction_margin_top), 0, 0
        );

        mRlFingerMotion.addView(tvInstruction, rlParam);

        mIvFinger = new ImageView(getContext());
        mIvFinger.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIvFinger.setImageResource(R.drawable.icon_hand);

        rlParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rlParam.setMargins(
                0, getContext().getResources().getDimensionPixelSize(R.dimen.iv_finger_margin_top), 0, 0
        );

        mRlFingerMotion.addView(mIvFinger, rlParam);

        ImageViewEx ivExFinger = new ImageViewEx(mIvFinger);
        ivExFinger.displayWithCustomizeHeight(
                getContext().getResources().getDimensionPixelSize(R.dimen.iv_finger_height)
        );

        // The overlay spans the full width, sits at the bottom-left of this view and is inset 10dp
        // from the left.
        rlParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
        rlParam.setMargins(Utility.dpsToPixels(getContext(), 10), 0, 0, 0);

        addView(mRlFingerMotion, rlParam);

        // Stays hidden until prvStartFingerMotion shows it.
        mRlFingerMotion.setVisibility(GONE);
    }

    /**
     * The WebView has a fixed size from dimension resources and a transparent background, so the
     * dark backdrop shows around and behind the page.
     */
    private void prvProcessViewWebView() {
        mWebView = new WebView(getContext());
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        int webViewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.float_ad_web_view_width);
        int webViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.float_ad_web_view_height);

        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(webViewWidth, webViewHeight);
        rlParam.addRule(
                RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE
        );

        addView(mWebView, rlParam);
    }

    /**
     * times is the pass number, 1 for the first pass and 2 for the second; it travels with the
     * token to PrvViewMoverCaller, which decides whether another pass follows.
     */
    private void prvStartFingerMotion(int times, final PrvToken token) {
        mRlFingerMotion.setVisibility(VISIBLE);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (!prvCheckToken(token)) {
                    return;
                }

                final int measurement;
                // Example: with a track height of 40 px and a ratio of 0.3 the result is 133.33,
                // which the int cast truncates to 133 px.
                measurement = (int) (
                        getContext().getResources().getDimensionPixelSize(R.dimen.iv_finger_motion_track_height)
                                / mIvFingerMotionTrackAspectRatio
                );
                new ViewMover(mIvFinger, measurement, 0, 20, 700, new PrvViewMoverCaller(times, token));
            }

        };

        new Handler().postDelayed(runnable, 80);
    }

    /**
     * Both views are made visible before animating, undoing an earlier disappearToRight.
     * registerFingerMotion is handed to the fade-in's preparation, so the hint sequence is tied to
     * the overlay appearing.
     */
    void appear() {
        setVisibility(VISIBLE);
        mWebView.setVisibility(VISIBLE);

        Runnable runnable1;
        runnable1 = new Runnable() {

            @Override
            public void run() {
                registerFingerMotion();
            }

        };

        Animation animation1;
        animation1 = Utility.prepareAnimation(getContext(), R.anim.alpha_in_500, runnable1);
        Animation animation2 = Utility.prepareAnimation(getContext(), R.anim.translate_in_from_right_500, null);

        startAnimation(animation1);
        mWebView.startAnimation(animation2);
    }

    /**
     * Each view is hidden by the runnable handed with its own out animation. Hiding the outer view
     * with GONE goes through the overridden setVisibility, which also cancels any pending hint.
     */
    void disappearToRight() {
        Runnable runnable1;
        runnable1 = new Runnable() {

            @Override
            public void run() {
                setVisibility(GONE);
            }

        };

        Runnable runnable2;
        runnable2 = new Runnable() {

            @Override
            public void run() {
                mWebView.setVisibility(GONE);
            }

        };

        Animation animation1;
        animation1 = Utility.prepareAnimation(getContext(), R.anim.alpha_out_500, runnable1);
        Animation animation2 = Utility.prepareAnimation(getContext(), R.anim.translate_out_to_right_500, runnable2);

        startAnimation(animation1);
        mWebView.startAnimation(animation2);
    }

    WebView getWebView() {
        return mWebView;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * The client is installed before loading, so this load's page-finished and link callbacks
     * reach the listener.
     */
    void loadWebView(String url) {
        mWebView.setWebViewClient(new PrvWebViewClient());

        Utility.setWebView(mWebView);
        mWebView.loadUrl(url);
    }

    /**
     * On ACTION_DOWN the start is recorded but false is returned, so children such as the WebView
     * still receive the gesture. On ACTION_UP a rightward motion is reported and true is returned,
     * taking the event away from the child; every other action passes through.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMotionRegister.startMotion(ev);

            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            MotionRegister.MotionInfo motionInfo = mMotionRegister.endMotion(ev);
            switch (motionInfo.getDirection()) {
                case MOTION_DIR_RIGHT:
                    if (mListener != null) {
                        mListener.onFlingRight();
                    }
                    return true;
                default:
                    break;
            }

            return false;
        }

        return false;
    }

    /**
     * Handles gestures that no child consumed. Returning true on ACTION_DOWN is needed for this
     * view to receive the matching ACTION_UP; other actions fall back to RelativeLayout's
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mMotionRegister.startMotion(event);

            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            MotionRegister.MotionInfo motionInfo = mMotionRegister.endMotion(event);
            switch (motionInfo.getDirection()) {
                case MOTION_DIR_RIGHT:
                    if (mListener != null) {
                        mListener.onFlingRight();
                    }
                    return true;
                default:
                    break;
            }

            return false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Once Util reports the hint as already shown, the first pass waits 2000 ms instead of 1000
     * ms. Each call starts an independent sequence under a new token.
     */
    void registerFingerMotion() {
        long delay;
        if (Util.isFingerMotionDone(getContext())) {
            delay = 2000;
        } else {
            delay = 1000;
        }

        // The token stays valid until the view is hidden; pending runnables check it before running
        final PrvToken token = new PrvToken();
        mTokenList.add(token);

        Runnable runnable = new PrvRunnableWithToken(token) {

            @Override
            protected void prtRunWithToken() {
                prvStartFingerMotion(1, mToken);
            }

        };

        new Handler().postDelayed(runnable, delay);
    }

    public void setListener(UdnHybridFloatMainViewListener listener) {
        mListener = listener;
    }

    /**
     * Only GONE cancels hints, including the GONE set at the end of disappearToRight; INVISIBLE
     * and VISIBLE leave pending steps running.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            prvCancelFingerMotion();
        }

        super.setVisibility(visibility);
    }

    /**
     * Stateless marker; only its identity matters for the token checks.
     */
    static class PrvToken {
        private PrvToken() {
        }
    }

    static class PrvTokenList extends ArrayList<PrvToken> {
        private static final long serialVersionUID = 3204448987171017651L;

        private PrvTokenList() {
        }
    }

    /**
     * Receives ViewMover's completion for one pass and chains the next steps: a fade-out of the
     * hint 300 ms later, then either another pass or the end of the sequence.
     */
    class PrvViewMoverCaller implements ViewMover.ViewMoverCaller {
        private final int mTimes;
        private final PrvToken mToken;

        private PrvViewMoverCaller(int times, PrvToken token) {
            mTimes = times;
            mToken = token;
        }

        /**
         * On a stale token the hand is also moved back, so a later sequence starts from its
         * original position.
         */
        private boolean prvCheckToken(final ViewMover viewMover) {
            if (mTokenList.contains(mToken)) {
                return true;
            } else {
                mRlFingerMotion.setVisibility(GONE);
                viewMover.restoreLocation();

                return false;
            }
        }

        /**
         * Builds a 300 ms linear fade; at its end the overlay is set to GONE before the follow-up
         * runs, so the follow-up always starts with the hint hidden.
         */
        private Animation prvPrepareAlphaOutAnim(final Runnable runAfterAnim) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRlFingerMotion.setVisibility(GONE);
                    runAfterAnim.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

            });

            return animation;
        }

        /**
         * Example: with mTimes 1 the follow-up waits 1000 ms, moves the hand back and starts pass
         * 2; with mTimes 2 it hides the overlay and moves the hand back, ending the sequence. The
         * first branch checks the token before and after the wait, because the view may be hidden
         * in between.
         */
        private Runnable prvPrepareRunOnEnd(final ViewMover viewMover) {
            Runnable runnable;
            if (mTimes < 2) {
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        if (!prvCheckToken(viewMover)) {
                            return;
                        }

                        Runnable runnable;
                        runnable = new Runnable() {

                            @Override
                            public void run() {
                                if (!prvCheckToken(viewMover)) {
                                    return;
                                }

                                viewMover.restoreLocation();
                                prvStartFingerMotion(mTimes + 1, mToken);
                            }

                        };

                        new Handler().postDelayed(runnable, 1000);
                    }

                };
            } else {
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        mRlFingerMotion.setVisibility(GONE);

                        viewMover.restoreLocation();
                    }

                };
            }

            return runnable;
        }

        /**
         * Every pass that finishes with a valid token records the hint as done through Util, so
         * the next registerFingerMotion waits 2000 ms. A stale token returns before anything is
         * posted or recorded.
         */
        @Override
        public void onFinished(final ViewMover viewMover) {
            if (!prvCheckToken(viewMover)) {
                return;
            }

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Runnable runOnEnd = prvPrepareRunOnEnd(viewMover);
                    Animation animation = prvPrepareAlphaOutAnim(runOnEnd);

                    mRlFingerMotion.startAnimation(animation);
                }
            };

            new Handler().postDelayed(runnable, 300);

            Util.registerFingerMotionIsDone(getContext());
        }
    }

    /**
     * Base for delayed runnables whose body runs only while their token is listed; unlike
     * prvCheckToken it does not hide the overlay when the token is gone.
     */
    abstract class PrvRunnableWithToken implements Runnable {
        protected PrvToken mToken;

        private PrvRunnableWithToken(PrvToken token) {
            mToken = token;
        }

        protected abstract void prtRunWithToken();

        @Override
        public void run() {
            if (mTokenList.contains(mToken)) {
                prtRunWithToken();
            }
        }
    }

    /**
     * onPageFinished marks the ad loaded and notifies the listener. shouldOverrideUrlLoading
     * always returns true, so the WebView never navigates by itself and each requested URL goes to
     * the listener instead.
     */
    class PrvWebViewClient extends WebViewClient {

        private PrvWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mIsLoaded = true;

            if (mListener != null) {
                mListener.onAdLoaded();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mListener != null) {
                mListener.onOverrideUrlLoading(url);
            }

            return true;
        }

    }
}
