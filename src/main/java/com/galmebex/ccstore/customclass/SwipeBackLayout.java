/*
 * Lets the user drag the content of this FrameLayout to the right to leave the screen.
 * onInterceptTouchEvent records the down point and claims a gesture that moves right past the
 * touch slop with little vertical drift, unless it starts over a ViewPager showing a later page.
 * onTouchEvent then scrolls contentParent with the finger. Dragging, or releasing, past a quarter
 * of the width starts a Scroller slide-out. computeScroll advances that slide-out frame by frame
 * and then calls onBackPressed on the hosting MainActivity. A shorter drag animates back to rest.
 */
package com.galmebex.ccstore.customclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.galmebex.ccstore.MainActivity;
import com.galmebex.ccstore.gt.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    private static final String TAG = SwipeBackLayout.class.getSimpleName();

    /**
     * 和谁绑定 直接设计为和Activity绑定
     */
    private Activity activity;

    /**
     * 存放自定义控件布局中的ViewPager，用于解决和ViewPager左右滑动的冲突
     */
    private List<ViewPager> viewPagers = new LinkedList<>();

    /**
     * 包含内容布局View
     */
    private View contentParent;

    /**
     * 移动产生反馈的最小距离，用于判断是否滑动
     */
    private int touchSlop;

    /**
     * 上一次移动事件的x坐标
     */
    private int lastX;

    /**
     * 第一次按下的位置，后续所有滑动事件都在此基础上做运算
     */
    private int downX, downY;

    /**
     * 由于View的scrollBy和scrollTo只能画面跟随手指，所以这里需要Scroller来将画面一点点缓慢的移动
     */
    private Scroller scroller;

    /**
     * 是否正在滑动
     */
    private boolean scrolling = false;

    /**
     * 布局宽度，其实就是屏幕宽度
     */
    private int layoutWidth;

    /**
     * 是否需要结束Activity，在松开手指时，滑动距离到达标准，就将该布局滑出屏幕，并结束Activity
     */
    private boolean finishing = false;

    /**
     * 阴影
     */
    private Drawable shadowDrawable = null;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // activity is set only for an Activity context, and computeScroll casts it to
        // MainActivity, so the layout assumes it is inflated inside a MainActivity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);

        shadowDrawable = getResources().getDrawable(R.drawable.rectangle_gradient_black);
    }

    /**
     * 滑出屏幕并结束Activity
     */
    private void scrollOutAndFinish() {
        // Example: width 1080 and scrollX -300 give dis 780, so the content scrolls from -300 by
        // -779 to -1079 over 780 ms. The +1 stops one pixel short of the full width, and the
        // duration in milliseconds equals the remaining distance in pixels.
        int dis = layoutWidth + contentParent.getScrollX();
        scroller.startScroll(contentParent.getScrollX(), 0, -dis + 1, 0, Math.abs(dis));
        postInvalidate();
    }

    /**
     * 收集所有包含在此框架的ViewPager，用于处理左右滑动的冲突
     */
    private void collectViewPagers(List<ViewPager> result, ViewGroup root) {
        for (int i = 0, len = root.getChildCount(); i < len; i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewPager) {
                result.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                collectViewPagers(result, (ViewGroup) child);
            }
        }
    }

    private void setContentView(View view) {
        // Called with child 0, so contentParent is this layout itself. Scrolling it shifts all its
        // children, and a negative scrollX moves them to the right.
        contentParent = (View) view.getParent();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            setContentView(getChildAt(0));
        }
    }

    /**
     * 滚动由该方法继续执行，直到完成整个滚动
     */
    @Override
    public void computeScroll() {
        // Scroller only computes positions. Each frame applies the current x and posts an
        // invalidate, which calls computeScroll again until the animation ends. The frame that
        // reaches the end reports isFinished, so onBackPressed runs once the slide-out completes.
        // It runs only when finishing is set, so a snap-back never triggers it.
        if (scroller.computeScrollOffset()) {
            contentParent.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            Log.d("20171109", "有到最後判斷");
            if (scroller.isFinished() && finishing) {

                Log.d("20171109", "2 執行返回");
                ((MainActivity) activity).onBackPressed();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 画滑动的阴影
        if (shadowDrawable != null && contentParent != null) {
            // The strip is drawn in this layout's scrolled canvas, one intrinsic width left of
            // contentParent's left edge. It therefore moves with the content and comes into view
            // as the content slides right.
            int left = contentParent.getLeft() - shadowDrawable.getIntrinsicWidth();
            int right = left + shadowDrawable.getIntrinsicWidth();
            int top = contentParent.getTop();
            int buttom = contentParent.getBottom();
            shadowDrawable.setBounds(left, top, right, buttom);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 逐个判断是否是点在ViewPager中，是的话如果ViewPager不在第一页就不进行左右滑动的监听
        ViewPager mViewPager = null;
        if (viewPagers != null && viewPagers.size() != 0) {
            Rect frame = new Rect(); // Rect(left,top,right,bottom)
            for (ViewPager v : viewPagers) {
                v.getHitRect(frame);// 获取点击区域矩形
                if (frame.contains((int) ev.getX(), (int) ev.getY())) {// 判断触点是否在区域内
                    mViewPager = v;
                    break;
                }
            }
        }
        Log.i(TAG, "mViewPager = " + mViewPager);
        // A touch over a pager showing a later page is left to normal handling so the pager can
        // swipe. Touches on page 0, or outside any pager, go through swipe-back detection.
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(ev);
        } else {
            Log.d("20171109", "事件攔截操作");
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    Log.d("20171109", "事件攔截操作 ACTION_MOVE");
                    int moveX = (int) ev.getRawX();
                    // Only rightward travel counts. Example: with slop 24 and down at (100, 500),
                    // a move to (130, 510) gives 30 > 24 and a drift of 10 < 24, so the gesture is
                    // claimed.
                    if (moveX - downX > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    Log.d("20171109", "事件攔截操作 ACTION_DOWN");
                    // Raw screen coordinates stay comparable while this layout scrolls its own
                    // content. Seeding lastX here makes the first move's delta start from the down
                    // point.
                    downX = lastX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // 本布局的宽度，其实就是屏幕宽度
            layoutWidth = getWidth();
            // 获取本布局中所有的ViewPager，用于处理滑动冲突
            collectViewPagers(viewPagers, this);

            Log.i(TAG, "ViewPager size = " + viewPagers.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d("20171109", "onTouchEvent");
        Boolean Remove = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                Log.d("20171109", "onTouchEvent ACTION_MOVE");
                int moveX = (int) ev.getRawX();

                // deltaX is negative for a rightward move, so scrollBy shifts the content right by
                // that many pixels. Updating lastX makes each move apply only the distance since
                // the previous event.
                int deltaX = lastX - moveX;
                lastX = moveX;
                if (moveX - downX > touchSlop
                        && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                    scrolling = true;
                }
                if (moveX - downX >= 0 && scrolling) {
                    contentParent.scrollBy(deltaX, 0);
                }
                Log.d("20171109", "moveX  " + moveX);
                Log.d("20171109", "deltaX  " + deltaX);

                // This tests the distance dragged from the down point. On 1080 px, dragging past
                // 270 starts the finish during the move.
                if (moveX - downX > layoutWidth / 2 / 2) {
                    // With finishing set, the later ACTION_UP skips its own checks and the
                    // slide-out keeps running in computeScroll.
                    Log.d("20171109", "onTouchEvent ACTION_MOVE 畫面向右移動 isFinish true");
                    scrolling = false;
                    finishing = true;

                    scrollOutAndFinish();
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
                Log.d("20171109", "onTouchEvent ACTION_UP");
                Log.d("20171109", "onTouchEvent getScrollX = " + contentParent.getScrollX());
                Log.d("20171109", "onTouchEvent viewWidth / 2 = " + layoutWidth / 2);
                scrolling = false;

                // If a move already started the finish, release does nothing more. Otherwise the
                // threshold is a quarter of the width, measured on scrollX: with width 1080, a
                // scrollX of -270 or less slides out, while -200 animates back to 0 over 200 ms.
                if (finishing) {
                } else if (contentParent.getScrollX() <= -(layoutWidth / 2)/2) {
                    Log.d("20171109", "onTouchEvent ACTION_UP 畫面向右移動 isFinish true");
                    finishing = true;
                    scrollOutAndFinish();
                } else {
                    // 滑动距离不足时，松开手指之后自动恢复原位
                    Log.d("20171109", "onTouchEvent ACTION_UP 畫面向左移動 isFinish false");
                    int dis = contentParent.getScrollX();
                    scroller.startScroll(contentParent.getScrollX(), 0, -dis, 0, Math.abs(dis));
                    postInvalidate();
                    finishing = false;
                }
                break;
            default:
                break;
        }
        return true;
    }
}
