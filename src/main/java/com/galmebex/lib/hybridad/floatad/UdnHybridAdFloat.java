/*
 * Runs a floating ad made of a full-screen main view and a small square button view. loadAd checks
 * the unit id and device id, then fetches ad JSON over HTTP GET and picks one matter entry through
 * AdShowCounter. It then loads the main view's content, if the entry has one, and downloads the
 * button image; the listener's onAdLoaded fires once both are loaded, and the host then calls
 * show(). A Timer schedules the delayed steps: the main view shrinks into the button, and the
 * button comes back after a scroll or a swipe-out. Each timer task only posts a message to a
 * Handler bound to the constructing thread, and that Handler runs the animations. The Timer exists
 * only between onResume and onPause, and every scheduling wrapper does nothing while it is null.
 */
package com.galmebex.lib.hybridad.floatad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galmebex.lib.hybridad.AdShowCounter;
import com.galmebex.lib.hybridad.Const;
import com.galmebex.lib.hybridad.R;
import com.galmebex.lib.hybridad.UdnAdErrorCode;
import com.galmebex.lib.hybridad.addata.AbsAdData;
import com.galmebex.lib.hybridad.addata.FloatAdData;
import com.galmebex.lib.hybridad.addata.FloatMatterDataList;
import com.galmebex.lib.hybridad.addata.UdnAdMetaData;
import com.galmebex.lib.hybridad.ericlib.Utility;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncDownloadToByteArrayStatic;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpGetStatic;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestPara;
import com.galmebex.lib.hybridad.ericlib.asynctask.AsyncHttpRequestResult;
import com.galmebex.lib.hybridad.ericlib.view.ViewEx;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns both views for its lifetime. The button's "sliding out" state is kept as a view tag rather
 * than a field, so it is read and written only through prvIsFbvButtonRunToDisappear and
 * prvSetFbvButtonViewRunToDisappear.
 */
public class UdnHybridAdFloat {
    private final Context mContext;
    private String mUdnAdUnitId;
    private String mDeviceId;
    private final PrvUdnHybridFloatButtonViewSet mFbvButtonViewSet;
    private final UdnHybridFloatMainView mFmvMainView;
    /**
     * Stays null until PrvAsyncHttpGetStatic.onPostExecute stores the chosen entry. show(),
     * getUdnAdMetaData(), fling handling and the button click all read it, so they expect a
     * completed load.
     */
    private FloatMatterDataList.FloatMatterData mFloatMatData;
    private UdnHybridAdFloatListener mListener;
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds this
     * object; every timer task delivers its work through it.
     */
    private PrvHandler mHandler;
    /**
     * Null before the first onResume and after onPause; each prvTimer* wrapper checks for null and
     * then does nothing.
     */
    private PrvTimer mTimer;
    /**
     * Set to true when the timed shrink of the main view starts. Until then onFlingRight ignores
     * swipes, so the swipe-out cannot run before the main view has handed over to the button.
     */
    private boolean mIsMainViewDisappearToButtonViewDone = false;

    // @formatter:off
    /**
     * Purpose: 自由創建多個UdnHybridAdFloat物件，填入mContext, fmvMainView, fbvButtonView物件，
     *               並呼叫[prvProcessView()]初始化這些UI物件。
     * [fbvButtonView] 將被設為正方形。
     * */
    // @formatter:on
    public UdnHybridAdFloat(Context context,
                            @NonNull UdnHybridFloatMainView fmvMainView,
                            @NonNull UdnHybridFloatButtonView fbvButtonView) {
        // The button's rightMargin is later read to work out how far it must travel to leave the
        // screen, so margin layout params are required up front. A view with no layout params
        // fails this instanceof test and also throws.
        if (!(fbvButtonView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            throw new IllegalStateException("fbvButtonView.getLayoutParams() should be instanceof ViewGroup.MarginLayoutParams");
        }
        mContext = context;
        mFmvMainView = fmvMainView;
        mFbvButtonViewSet = new PrvUdnHybridFloatButtonViewSet(fbvButtonView);
        mHandler = new PrvHandler(this);
        // Hides both views and sizes the button; nothing shows until show() is called after a
        // load.
        prvProcessView();
    }

    // @formatter:off
    /**
     * Purpose: 往右划出消失，相應的動畫包括：
     *              [mFbvButtonViewSet.fbvButtonView]: anim/translate_out_to_right_500.xml
     * */
    // @formatter:on
    private void prvAllViewDisappearToRight() {
        // Only entries that have a main view animate it; otherwise only the button slides out.
        if (mFloatMatData.hasMainView()) {
            mFmvMainView.disappearToRight();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // @formatter:off
                // 動畫完成時將fbvButtonView設為View.GONE，並排程讓它再次出現
                // @formatter:on
                mFbvButtonViewSet.fbvButtonView.setVisibility(View.GONE);
                // Brings the button back 1000 ms later through PrvTimer. While paused (mTimer
                // null) nothing is scheduled, and the button stays GONE until something else makes
                // it visible.
                prvTimerScheduleButtonViewAppearAfterSwipeOut();
            }
        };
        Animation anim = Utility.prepareAnimation(mContext, R.anim.translate_out_to_right_500, runnable);
        mFbvButtonViewSet.fbvButtonView.startAnimation(anim);
    }

    /**
     * Purpose: Button View往右方Disappear。
     */
    private void prvButtonViewDisappearToRight() {
        // Does nothing if the button is already hidden or already sliding out. The tag flag keeps
        // repeated scroll events from restarting the slide from the beginning.
        if (mFbvButtonViewSet.fbvButtonView.getVisibility() != View.VISIBLE
            || prvIsFbvButtonRunToDisappear()) {
            return;
        }
        prvSetFbvButtonViewRunToDisappear(true);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFbvButtonViewSet.fbvButtonView.getLayoutParams();
        // Distance that takes the button fully past the right edge: for a 120 px wide button with
        // a 30 px right margin, dx = 150.
        float dx = mFbvButtonViewSet.fbvButtonView.getWidth() + layoutParams.rightMargin;
        final TranslateAnimation translateAnim = new TranslateAnimation(0f, dx, 0f, 0f);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(500);
        // The listener sets the button GONE and clears the sliding flag when the slide ends.
        translateAnim.setAnimationListener(new PrvAnimationListenerButtonViewDisappear());
        mFbvButtonViewSet.fbvButtonView.startAnimation(translateAnim);
    }

    /**
     * Called from both load paths, the main view's onAdLoaded and the button image download, so
     * whichever finishes last triggers onAdLoaded. When the entry has no main view, only the
     * button's isLoaded flag counts.
     */
    private void prvCheckAllLoaded() {
        boolean isAllLoaded = true;
        if (mFloatMatData.hasMainView() && !mFmvMainView.isLoaded()) {
            isAllLoaded = false;
        }
        if (isAllLoaded && mFbvButtonViewSet.isLoaded && mListener != null) {
            mListener.onAdLoaded();
        }
    }

    // @formatter:off
    /**
     * Description:
     *     Send HTTP GET request to get AD data.
     *     If the response HTTP JSON status is true, pick the next AD to show and load its images.
     *     If the response HTTP JSON status is false, call [mListener.onAdFailedToLoad()];
     * @param test true to use test API, false to use Official API.
     * */
    // @formatter:on
    private void prvHttpGetAdData(boolean test) {
        // Missing identifiers are reported to the listener right away, on the caller's thread, and
        // no request is sent.
        if (mUdnAdUnitId == null) {
            prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_AD_UNIT_ID, "Missing AD-Unit-Id");
            return;
        }
        if (mDeviceId == null) {
            prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_MISSING_DEVICE_ID, "Missing Device-Id");
            return;
        }
        String composedUrl = Const.composeUrl(test, mUdnAdUnitId, mDeviceId);
        // The response is handled later in PrvAsyncHttpGetStatic.onPostExecute, which holds this
        // object only weakly.
        new PrvAsyncHttpGetStatic(this).execute(new AsyncHttpRequestPara(composedUrl));
    }

    /**
     * [mFbvButtonViewSet.fbvButtonView]執行往右方Disappear只是其中一個方向的動畫，不代表一定會Gone，
     * 所以不能用View.GONE判斷目前Disappear動畫的執行狀況。
     */
    private boolean prvIsFbvButtonRunToDisappear() {
        // A tag that was never set reads as null and counts as "not sliding". Both the getter and
        // the setter lock on the button view itself.
        synchronized (mFbvButtonViewSet.fbvButtonView) {
            Boolean value = (Boolean) mFbvButtonViewSet.fbvButtonView.getTag(R.id.floating_ad_button_run_to_disappear);
            return value != null && value;
        }
    }

    // @formatter:off
    /**
     * Description:
     *     Display float ad button when [mFmvMainView] is disappear.
     *     The size of [mFmvMainView] will be zoom out to zero,
     *         and its position also be moved to the center of [fbvButtonView].
     * */
    // @formatter:on
    private void prvMainViewDisappearToButtonView() {
        // Set before the visibility check, so fling-right becomes active even when the main view
        // was already hidden and no shrink animation runs.
        mIsMainViewDisappearToButtonViewDone = true;
        if (mFmvMainView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Scales from full size to zero around the view's own centre, both horizontally and
        // vertically.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setDuration(500l);
        ViewEx.ScreenLoc fbvButtonLoc = ViewEx.getCenterOnScreen(mFbvButtonViewSet.fbvButtonView);
        ViewEx.ScreenLoc fmvMainViewLocInit = ViewEx.getCenterOnScreen(mFmvMainView.getWebView());
        // The translation moves the web view's centre onto the button's centre. For example, a
        // button centre at (900, 1500) and a web view centre at (540, 960) give newX = 360 and
        // newY = 540.
        float newX = fbvButtonLoc.x - fmvMainViewLocInit.x;
        float newY = fbvButtonLoc.y - fmvMainViewLocInit.y;
        TranslateAnimation translateAnim = new TranslateAnimation(0f, newX, 0f, newY);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(500l);
        // Passing false lets each child keep its own LinearInterpolator; both children last 500
        // ms, so shrinking and moving end together.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(translateAnim);

        // The animation runs on the web view, but the listener hides the whole main view container
        // when it ends.
        animationSet.setAnimationListener(new PrvAnimationListener(mFmvMainView, View.GONE));

        mFmvMainView.getWebView().startAnimation(animationSet);
    }

    private void prvOnAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) {
        if (mListener != null) {
            mListener.onAdFailedToLoad(errorCode, errMsg);
        }
    }

    /**
     * Purpose: 初始化mFmvMainView和fbvButtonView這些UI物件
     */
    private void prvProcessView() {
        prvProcessViewFmvMainView();
        prvProcessViewFbvButtonView();
    }

    /**
     * Purpose: 初始化fbvButtonView這些UI物件
     */
    private void prvProcessViewFbvButtonView() {
        // The button is 80 dp on extra-large screens and 60 dp otherwise; width and height use the
        // same size, which makes it square.
        int size = Utility.isXLargeScreen(mContext) ? Utility.dpsToPixels(mContext, 80) : Utility.dpsToPixels(mContext, 60);
        new ViewEx(mFbvButtonViewSet.fbvButtonView).setAspect(size, size);
        mFbvButtonViewSet.fbvButtonView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden until show(); the click listener is attached only after ad data arrives.
        mFbvButtonViewSet.fbvButtonView.setVisibility(View.GONE);
    }

    private void prvProcessViewFmvMainView() {
        mFmvMainView.setListener(new PrvUdnHybridFloatMainViewListener());
        // Clears any click listener on the main view container.
        mFmvMainView.setOnClickListener(null);
        new ViewEx(mFmvMainView).setAspect(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFmvMainView.setVisibility(View.GONE);
    }

    /**
     * Purpose: 點擊Button View時顯示Main View，若沒有Main View則把連結交給listener。
     */
    private void prvSetFbvButtonViewOnClickListener() {
        // Attached only once mFloatMatData is set, because the handler reads it on every click.
        mFbvButtonViewSet.fbvButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFloatMatData.hasMainView()) {
                    mFmvMainView.appear();
                } else {
                    // Without a main view the click hands the entry's link to the host; with no
                    // listener the click does nothing.
                    if (mListener != null) {
                        mListener.onOverrideUrlLoading(mFloatMatData.getLink());
                    }
                }
            }
        });
    }

    /**
     * [mFbvButtonViewSet.fbvButtonView]執行往右方Disappear只是其中一個方向的動畫，不代表一定會Gone，
     * 所以不能用View.GONE判斷目前Disappear動畫的執行狀況。
     */
    private void prvSetFbvButtonViewRunToDisappear(boolean val) {
        synchronized (mFbvButtonViewSet.fbvButtonView) {
            mFbvButtonViewSet.fbvButtonView.setTag(R.id.floating_ad_button_run_to_disappear, val);
        }
    }

    /**
     * This wrapper and the prvTimerSchedule* wrappers below all do nothing while paused, because
     * mTimer is null.
     */
    private void prvTimerCancelButtonViewAppear() {
        if (mTimer != null) {
            mTimer.cancelButtonViewAppear();
        }
    }

    private void prvTimerCreate() {
        // Repeated onResume calls keep a single timer, since one is created only when none exists.
        if (mTimer == null) {
            mTimer = new PrvTimer();
        }
    }

    private void prvTimerDestroy() {
        if (mTimer != null) {
            // A cancelled java.util.Timer drops its pending tasks and cannot accept new ones, so
            // the field is cleared and a fresh timer is built on the next onResume.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void prvTimerScheduleButtonViewAppearAfterScroll() {
        if (mTimer != null) {
            mTimer.scheduleButtonViewAppearAfterScroll();
        }
    }

    private void prvTimerScheduleButtonViewAppearAfterSwipeOut() {
        if (mTimer != null) {
            mTimer.scheduleButtonViewAppearAfterSwipeOut();
        }
    }

    private void prvTimerScheduleMainViewDisappear() {
        if (mTimer != null) {
            mTimer.scheduleMainViewDisappear();
        }
    }

    /**
     * Reached through the handler 1000 ms after a swipe-out, unless the listener overrides it. The
     * view is made visible first, and then its on-screen position is read to set where the drop
     * starts.
     */
    public void buttonAppearFallingDown() {
        if (mFbvButtonViewSet.fbvButtonView.getVisibility() == View.VISIBLE) {
            return;
        }
        mFbvButtonViewSet.fbvButtonView.setVisibility(View.VISIBLE);
        // @formatter:off
            // 計算新的translate animation的相關參數
            // @formatter:on
        ViewEx.ScreenLoc loc = ViewEx.getLocationOnScreen(mFbvButtonViewSet.fbvButtonView);
        DisplayMetrics metrics = Utility.getDisplayMetrics(mContext);
        // The start lies at the right screen edge and three button-heights above. For example,
        // widthPixels 1080, loc.x 940 and height 120 give fromX = 140 and newY = -360. A negative
        // newX is clamped to 0 so the drop never starts further left than the final spot.
        float newX = metrics.widthPixels - loc.x;
        float newY = -(mFbvButtonViewSet.fbvButtonView.getHeight() * 3);
        float fromX = newX < 0f ? 0f : newX;

        TranslateAnimation anim = new TranslateAnimation(fromX, 0f, newY, 0f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);
        mFbvButtonViewSet.fbvButtonView.startAnimation(anim);
    }

    /**
     * Reached through the handler 500 ms after scrolling stops, unless the listener overrides it.
     * An already visible button is left alone.
     */
    public void buttonAppearFromRight() {
        if (mFbvButtonViewSet.fbvButtonView.getVisibility() == View.VISIBLE){
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFbvButtonViewSet.fbvButtonView.getLayoutParams();
        // Mirrors the slide-out distance in prvButtonViewDisappearToRight, so the button returns
        // along the same path it left by.
        float newX = mFbvButtonViewSet.fbvButtonView.getWidth() + layoutParams.rightMargin;

        // @formatter:off
        // 呼叫當下mFbvButtonViewSet.fbvButtonView不是在VISIBLE狀態
        // PrvAnimationListener將在動畫結束時把View.visibility設定為View.VISIBLE
        // @formatter:on
        TranslateAnimation translateAnim = new TranslateAnimation(newX, 0f, 0f, 0f);
        translateAnim.setInterpolator(new LinearInterpolator());
        translateAnim.setDuration(500);
        translateAnim.setAnimationListener(new PrvAnimationListener(mFbvButtonViewSet.fbvButtonView, View.VISIBLE));
        mFbvButtonViewSet.fbvButtonView.startAnimation(translateAnim);
    }

    /**
     * Valid only after a successful load has set mFloatMatData.
     */
    public UdnAdMetaData getUdnAdMetaData() {
        return mFloatMatData.getAdMetaData();
    }

    /**
     * Uses the official API; loadAd(true) selects the test API.
     */
    public void loadAd() {
        prvHttpGetAdData(false);
    }

    public void loadAd(boolean isTest) {
        prvHttpGetAdData(isTest);
    }

    public void onPause() {
        // Timer不會在離開此Activity時自動destroy，因此要呼叫此函數destroy Timer。
        prvTimerDestroy();
    }

    public void onResume() {
        prvTimerCreate();
    }

    public void setAdListener(UdnHybridAdFloatListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String udnAdUnitId) {
        mUdnAdUnitId = udnAdUnitId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Meant to be called by the host as scrolling starts and stops. Scrolling cancels any pending
     * reappearance, from either a scroll or a swipe-out, and slides the button out. Stopping
     * schedules a 500 ms reappearance, and each new schedule replaces the previous one.
     */
    public void setScrollState(boolean isScrolling) {
        if (isScrolling) {
            // @formatter:off
            // 若[mFbvButtonViewSet.fbvButtonView]在等待[ButtonView Appear After scroll]而尚未執行動畫，此時關閉動畫
            // @formatter:on
            prvTimerCancelButtonViewAppear();
            prvButtonViewDisappearToRight();
        } else {
            prvTimerScheduleButtonViewAppearAfterScroll();
        }
    }

    /**
     * Call after onAdLoaded. The main view fades in, and only when that fade finishes is the 2000
     * ms shrink-to-button scheduled. The button fades in whether or not there is a main view.
     */
    public void show() {
        if (mFloatMatData.hasMainView()) {
            mFmvMainView.setVisibility(View.VISIBLE);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    prvTimerScheduleMainViewDisappear();
                }
            };
            Animation anim = Utility.prepareAnimation(mContext, R.anim.alpha_in_500, runnable);
            mFmvMainView.startAnimation(anim);
        }
        mFbvButtonViewSet.fbvButtonView.setVisibility(View.VISIBLE);
        Animation anim = Utility.prepareAnimation(mContext, R.anim.alpha_in_500, null);
        mFbvButtonViewSet.fbvButtonView.startAnimation(anim);
    }

    /**
     * Pairs the button with its image-loaded flag, which the download task sets and
     * prvCheckAllLoaded reads.
     */
    static class PrvUdnHybridFloatButtonViewSet {
        private final UdnHybridFloatButtonView fbvButtonView;
        private boolean isLoaded = false;

        private PrvUdnHybridFloatButtonViewSet(UdnHybridFloatButtonView fbvButtonView) {
            this.fbvButtonView = fbvButtonView;
        }
    }

    /**
     * Relays the main view's events: load results feed prvCheckAllLoaded, a fling to the right
     * triggers the swipe-out, and link clicks go to the host.
     */
    class PrvUdnHybridFloatMainViewListener implements UdnHybridFloatMainViewListener {
        private PrvUdnHybridFloatMainViewListener() {
        }

        @Override
        public void onAdFailedToLoad(UdnAdErrorCode errorCode, String errMsg) {
            if (mListener != null) {
                mListener.onAdFailedToLoad(errorCode, errMsg);
            }
        }

        @Override
        public void onAdLoaded() {
            prvCheckAllLoaded();
        }

        @Override
        public void onFlingRight() {
            // Swipes are ignored until the timed shrink into the button has started.
            if (mIsMainViewDisappearToButtonViewDone) {
                prvAllViewDisappearToRight();
            }
        }

        @Override
        public void onOverrideUrlLoading(String url) {
            // Acts only when a host listener exists. The main view is hidden 250 ms after the link
            // is passed on, through a Handler on the calling thread's Looper.
            if (mListener != null) {
                mListener.onOverrideUrlLoading(url);
                // 開新頁面，關閉此全螢幕廣告
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mFmvMainView.setVisibility(View.GONE);
                    }
                };
                Handler handler = new Handler();
                handler.postDelayed(runnable, 250l);
            }
        }
    }

    /**
     * Description: This timer is used to do the following task:
     * 1. Schedule to disappear the mainView after a period of time.
     * 2. Scheduling to appear the buttonView after scroll-anim finished.
     * 3. Schedule to appear the buttonView after the buttonView disappear and a period of time.
     */
    class PrvTimer extends Timer {
        /**
         * Each field holds at most one pending task of its kind; scheduling cancels the earlier
         * task in its slot and nulls the field when cancelling.
         */
        private TimerTask mTimerTaskButtonViewAppearAfterScroll;
        private TimerTask mTimerTaskButtonViewAppearAfterSwipeOut;
        private TimerTask mTimerTaskMainViewDisappear;

        private PrvTimer() {
        }

        private void cancelButtonViewAppear() {
            prvCancelButtonViewAppearAfterScroll();
            prvCancelButtonViewAppearAfterSwipeOut();
        }

        private void cancelMainViewDisappear() {
            if (mTimerTaskMainViewDisappear != null) {
                mTimerTaskMainViewDisappear.cancel();
                mTimerTaskMainViewDisappear = null;
            }
        }

        private void prvCancelButtonViewAppearAfterScroll() {
            if (mTimerTaskButtonViewAppearAfterScroll != null) {
                mTimerTaskButtonViewAppearAfterScroll.cancel();
                mTimerTaskButtonViewAppearAfterScroll = null;
            }
        }

        private void prvCancelButtonViewAppearAfterSwipeOut() {
            if (mTimerTaskButtonViewAppearAfterSwipeOut != null) {
                mTimerTaskButtonViewAppearAfterSwipeOut.cancel();
                mTimerTaskButtonViewAppearAfterSwipeOut = null;
            }
        }

        private void scheduleButtonViewAppearAfterScroll() {
            // Cancels both button reappearance tasks, so only the newest reappearance route stays
            // pending.
            cancelButtonViewAppear();
            mTimerTaskButtonViewAppearAfterScroll = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own background thread, so it only
                    // sends a message and the handler touches the views.
                    mHandler.sendEmptyMessage(PrvHandler.MSG_BUTTON_VIEW_APPEAR_AFTER_SCROLL);
                }
            };
            // Reappears 500 ms after scrolling stops, unless scrolling resumes first and cancels
            // the task.
            schedule(mTimerTaskButtonViewAppearAfterScroll, 500);
        }

        private void scheduleButtonViewAppearAfterSwipeOut() {
            cancelButtonViewAppear();
            mTimerTaskButtonViewAppearAfterSwipeOut = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(PrvHandler.MSG_BUTTON_VIEW_APPEAR_AFTER_SWIPE_OUT);
                }
            };
            // 1000 ms pause between the swipe-out finishing and the button coming back.
            schedule(mTimerTaskButtonViewAppearAfterSwipeOut, 1000);
        }

        private void scheduleMainViewDisappear() {
            // Cancels only an earlier shrink task; pending button tasks are left untouched.
            cancelMainViewDisappear();
            mTimerTaskMainViewDisappear = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(PrvHandler.MSG_MAIN_VIEW_DISAPPEAR);
                }
            };
            // The main view stays up for 2000 ms after its fade-in before shrinking into the
            // button.
            schedule(mTimerTaskMainViewDisappear, 2000);
        }
    }

    /**
     * Description: This handler is used to do the following task:
     * 1. mainView disappear and zoom out to buttonView.
     * 2. buttonView appear after swipe out.
     * 3. buttonView appear after scroll-anim finished.
     */
    static class PrvHandler extends Handler {
        private static final int MSG_MAIN_VIEW_DISAPPEAR = 0;
        private static final int MSG_BUTTON_VIEW_APPEAR_AFTER_SWIPE_OUT = 1;
        private static final int MSG_BUTTON_VIEW_APPEAR_AFTER_SCROLL = 2;
        /**
         * Weak, so messages still queued do not keep the ad object alive; messages that arrive
         * after it is collected are dropped.
         */
        private WeakReference<UdnHybridAdFloat> mUdnHybridAdFloatRef;

        private PrvHandler(UdnHybridAdFloat udnHybridAdFloat) {
            mUdnHybridAdFloatRef = new WeakReference<UdnHybridAdFloat>(udnHybridAdFloat);
        }

        @Override
        public void handleMessage(Message msg) {
            UdnHybridAdFloat udnHybridAdFloat = mUdnHybridAdFloatRef.get();
            if (udnHybridAdFloat == null) {
                return;
            }
            switch (msg.what) {
                case MSG_MAIN_VIEW_DISAPPEAR: {
                    udnHybridAdFloat.prvMainViewDisappearToButtonView();
                }
                break;
                case MSG_BUTTON_VIEW_APPEAR_AFTER_SWIPE_OUT: {
                    // @formatter:off
                    // 允許由外部自行處理fbvButtonView的出現動畫，請注意fbvButtonView的大小 !
                    // @formatter:on
                    if (udnHybridAdFloat.mListener != null && udnHybridAdFloat.mListener.shouldOverrideButtonAppearAfterSwipeOut()) {
                        // The host takes over the appearance; it then has to handle the button's
                        // visibility and size itself.
                        return;
                    }
                    udnHybridAdFloat.buttonAppearFallingDown();
                }
                break;
                case MSG_BUTTON_VIEW_APPEAR_AFTER_SCROLL: {
                    // @formatter:off
                    // 允許由外部自行處理fbvButtonView的出現動畫，請注意fbvButtonView的大小 !
                    // @formatter:on
                    if (udnHybridAdFloat.mListener != null && udnHybridAdFloat.mListener.
                            shouldOverrideButtonAppearAfterScroll()) {
                        return;
                    }
                    udnHybridAdFloat.buttonAppearFromRight();
                }
                break;
            }
        }
    }

    /**
     * mCRef comes from the superclass and holds the context passed to super; both weak references
     * are checked before any result is used.
     */
    static class PrvAsyncHttpGetStatic extends AsyncHttpGetStatic<Context> {
        private final WeakReference<UdnHybridAdFloat> mUdnAdFloatRef;

        private PrvAsyncHttpGetStatic(UdnHybridAdFloat udnHybridAdFloat) {
            super(udnHybridAdFloat.mContext);
            mUdnAdFloatRef = new WeakReference<UdnHybridAdFloat>(udnHybridAdFloat);
        }

        @Override
        public void onPostExecute(AsyncHttpRequestResult result) {
            super.onPostExecute(result);

            Context cRef = mCRef.get();
            if (cRef == null) {
                return;
            }

            UdnHybridAdFloat udnHybridAdFloat = mUdnAdFloatRef.get();
            if (udnHybridAdFloat == null) {
                return;
            }

            // A transport failure is reported as an internet error with the request's own message.
            if (!result.isSuccess) {
                udnHybridAdFloat.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_INTERNET, result.errMsg);
                return;
            }

            FloatAdData floatAdData;
            try {
                floatAdData = new FloatAdData();
                // Parsing may throw UdnAdParseJsonException, which is reported as a parse error
                // below.
                floatAdData.from(result.content, "Float_");
                // A response that parses but has status false is passed on with the server's error
                // message.
                if (!floatAdData.status()) {
                    udnHybridAdFloat.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_JSON_STATUS_FALSE, floatAdData.getErrMsg());
                    return;
                }
            } catch (AbsAdData.UdnAdParseJsonException e) {
                e.printStackTrace();
                Utility.logE("onPostExecute(): e = " + e);
                udnHybridAdFloat.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_PARSE_JSON_EXCEPTION, e.toString());
                return;
            }
            List<String> floatIdList = floatAdData.getMatDataList().getIdList();
            AdShowCounter.Counter2List uhals = new AdShowCounter.Counter2List();
            // AdShowCounter.Counter2List chooses which entry id to show from the ids in the
            // response; a null id is reported as an unexpected error.
            String id = uhals.getNextId(floatIdList);
            if (id == null) {
                udnHybridAdFloat.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR, "onPostExecute(): id == null");
                return;
            }
            FloatMatterDataList.FloatMatterData floatMatData = floatAdData.getMatDataList().get(id);
            if (floatMatData == null) {
                udnHybridAdFloat.prvOnAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_UNEXPECTED_ERR, "onPostExecute(): floatMatData == null");
                return;
            }
            if (floatMatData.hasMainView()) {
                // The main view's load is started before the button download; both report back
                // through prvCheckAllLoaded.
                udnHybridAdFloat.mFmvMainView.loadWebView(floatMatData.getMainImg());
            }
            PrvAsyncDownloadToByteArray ayncTask = new PrvAsyncDownloadToByteArray(udnHybridAdFloat);
            ayncTask.executeParalleled(floatMatData.getButtonImg());
            // The chosen entry is stored, and the click listener that depends on it is attached
            // only at this point.
            udnHybridAdFloat.mFloatMatData = floatMatData;
            udnHybridAdFloat.prvSetFbvButtonViewOnClickListener();
        }
    }

    static class PrvAsyncDownloadToByteArray extends AsyncDownloadToByteArrayStatic<Context> {
        private final WeakReference<UdnHybridAdFloat> mUdnHybridAdFloat;
        /**
         * Decoded in onGotFinalByteData and applied to the button later in onPostExecute.
         */
        private Drawable mFinalDataDrawable;

        private PrvAsyncDownloadToByteArray(UdnHybridAdFloat udnHybridAdFloat) {
            super(udnHybridAdFloat.mContext);
            mUdnHybridAdFloat = new WeakReference<UdnHybridAdFloat>(udnHybridAdFloat);
        }

        @Override
        public void onGotFinalByteData(byte[] finalDataArray) {
            Context cRef = mCRef.get();
            if (cRef == null) {
                return;
            }

            // Skipped when the context is gone, in which case onPostExecute returns at the same
            // check.
            mFinalDataDrawable = Utility.byteArrayToDrawable(finalDataArray);
        }

        @Override
        public void onPostExecute(AsyncDownloadToByteArrayStatic<Context>.AsyncDownloadToByteArrayResult result) {
            super.onPostExecute(result);

            Context cRef = mCRef.get();
            if (cRef == null) {
                return;
            }

            UdnHybridAdFloat udnHybridAdFloat = mUdnHybridAdFloat.get();
            if (udnHybridAdFloat == null) {
                return;
            }
            // A result of -1 means the download failed; any other value counts as success.
            if (result.result != -1) {
                udnHybridAdFloat.mFbvButtonViewSet.fbvButtonView.setImageDrawable(mFinalDataDrawable);
                udnHybridAdFloat.mFbvButtonViewSet.isLoaded = true;
                udnHybridAdFloat.prvCheckAllLoaded();
            } else {
                // The failure message includes the URL and is both logged and sent to the listener
                // as an internet error.
                String errMsg = "PrvAsyncDownloadToByteArray.onPostExecute(): " + result.errMsg + " [mURL = " + mURL + "]";
                Utility.logE(errMsg);
                if (udnHybridAdFloat.mListener != null) {
                    udnHybridAdFloat.mListener.onAdFailedToLoad(UdnAdErrorCode.UDN_AD_ERR_CODE_INTERNET, errMsg);
                }
            }
        }
    }

    /**
     * Ends the button's slide-out: it hides the button and clears the sliding flag, so the next
     * scroll can slide it out again.
     */
    class PrvAnimationListenerButtonViewDisappear implements Animation.AnimationListener {
        private PrvAnimationListenerButtonViewDisappear() {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // @formatter:off
            // 動畫結束時將[mFbvButtonViewSet.fbvButtonView]消失
            // @formatter:on
            mFbvButtonViewSet.fbvButtonView.setVisibility(View.GONE);

            // @formatter:off
            // 往右方Disappear動畫已結束，清除執行中的標記
            // @formatter:on
            prvSetFbvButtonViewRunToDisappear(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Applies a fixed visibility to a view when an animation ends; it is used to hide the main
     * view after the shrink and to show the button after it slides in.
     */
    static class PrvAnimationListener implements Animation.AnimationListener {
        private final View mView;
        private final int mVisibility;

        private PrvAnimationListener(View view, int visibility) {
            mView = view;
            mVisibility = visibility;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.setVisibility(mVisibility);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
