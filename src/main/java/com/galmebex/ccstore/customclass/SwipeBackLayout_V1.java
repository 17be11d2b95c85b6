/*
 * Turns a rightward swipe on this FrameLayout into a back press on the hosting MainActivity,
 * without moving the content. attachActivity must be called first, because it stores the activity
 * and application object and sets contentParent, all of which the touch code uses.
 * onInterceptTouchEvent records the down point and claims rightward horizontal drags. onTouchEvent
 * decides only at ACTION_UP, comparing the release point with the down point against a third of
 * the width, then hides the soft keyboard and calls onBackPressed. A global reader type and the
 * visibility of novelPanel change when a swipe may finish.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.galmebex.ccstore.MainActivity;
import com.galmebex.ccstore.MyGlobalValue;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout_V1 extends FrameLayout {
    /**
     * Uses the SwipeBackLayout class name, so both layouts log under one tag.
     */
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
    private boolean scrolling;

    /**
     * 布局宽度，其实就是屏幕宽度
     */
    private int layoutWidth;

    /**
     * 是否需要结束Activity，在松开手指时，滑动距离到达标准，就结束Activity
     */
    private boolean finishing;

    /**
     * 阴影
     */
    private Drawable shadowDrawable;

    private MyGlobalValue globalValue;
    /**
     * These guard the finish at ACTION_UP. Together with finishing, they are cleared only in the
     * UserInformation_v1 branch there.
     */
    private Boolean keyboardHidden=false;
    private Boolean finishHandled=false;

    public SwipeBackLayout_V1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout_V1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);

        shadowDrawable = getResources().getDrawable(R.drawable.rectangle_gradient_black);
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

    /**
     * 创建时调用，设置绑定的activity以及contentParent
     */
	public final void attachActivity(Activity activity) {
		this.activity = activity;
        globalValue=((MyGlobalValue) activity.getApplication());
    // Passing this layout makes contentParent its parent view rather than the layout itself.
    // computeScroll scrolls that parent, and its window token is used to hide the keyboard.
    setContentView(this);
    }



    /**
     * 滚动由该方法继续执行，直到完成整个滚动
     */
    @Override
    public void computeScroll() {
        // Moves contentParent while a Scroller animation runs. When the animation ends with
        // finishing set, the back press is issued unless the reader type is UserInformation_v1
        // with novelPanel hidden.
        if (scroller.computeScrollOffset()) {
            contentParent.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            Log.d("20171109", "有到最後判斷");
            if (scroller.isFinished() && finishing) {

                Log.d("20171109", "2 執行返回");
                //UserInformation 關閉個人資料動作
                if(MyGlobalValue.getReaderType() != PageTypes.PageType.UserInformation_v1 || globalValue.novelPanel.getVisibility()==View.VISIBLE) ((MainActivity) activity).onBackPressed();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 画滑动的阴影
        if (shadowDrawable != null && contentParent != null) {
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
        // Over a ViewPager past its first page, the event normally gets default handling so the
        // pager can swipe. The exception is reader type UserInformation_v1 with novelPanel
        // visible: then the code falls through and swipe detection runs even there.
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            if(MyGlobalValue.getReaderType() != PageTypes.PageType.UserInformation_v1 || globalValue.novelPanel.getVisibility()!=View.VISIBLE){
                return super.onInterceptTouchEvent(ev);
            }
        }
            Log.d("20171109", "事件攔截操作");
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("20171109", "事件攔截操作 ACTION_DOWN");
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("20171109", "事件攔截操作 ACTION_MOVE");
                    int moveX = (int) ev.getRawX();
                    // Claims rightward travel beyond touchSlop while the vertical drift stays
                    // under it. Example: with slop 24, down at (100, 500) and a move to (130, 510)
                    // are claimed.
                    if (moveX - downX > touchSlop && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                        return true;
                    }
                    break;

                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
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
        Log.d("20171109", "onTouchEvent GO");
        Boolean Remove = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                Log.d("20171109", "onTouchEvent ACTION_MOVE");
                int moveX = (int) ev.getRawX();
                // Measured from the down point rather than the previous event. This case only
                // updates scrolling and does not scroll the content.
                int deltaX = downX-moveX;
                if (moveX - downX > touchSlop
                        && Math.abs((int) ev.getRawY() - downY) < touchSlop) {
                    scrolling = true;
                }
                Log.d("20171109","ACTION_MOVE moveX  "+String.valueOf(moveX));
                Log.d("20171109","ACTION_MOVE deltaX  "+String.valueOf(deltaX));
                int currentThirdWidth = layoutWidth / 2;
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                int ACTION_moveX = (int) ev.getRawX();
                // Negative when the finger ends to the right of where it went down. Example: width
                // 1080 gives a threshold of -360. Down at 50 and up at 420 give -370 and finish;
                // up at 300 gives -250 and nothing happens.
                int ACTION_deltaX = downX - ACTION_moveX;
                //UserInformation 關閉個人資料動作
                if(MyGlobalValue.getReaderType() == PageTypes.PageType.UserInformation_v1 && globalValue.novelPanel.getVisibility()==View.VISIBLE){
                    // For reader type UserInformation_v1 with novelPanel visible, all three flags
                    // are reset, so each swipe in that state can finish again. In other states,
                    // finishing and finishHandled stay set after the first finish, and later
                    // releases do nothing.
                    finishing=false;
                    keyboardHidden=false;
                    finishHandled=false;
                }
                if (finishing) {
                } else if (ACTION_deltaX <= -(layoutWidth / 3)) {
                    Log.d("20171109", "onTouchEvent ACTION_UP 畫面向右移動 isFinish true");
                    finishing = true;

                    if (finishing &&!keyboardHidden&&!finishHandled) {
                        finishHandled=true;
                        // The keyboard is hidden through contentParent's window before going back.
                        // The back press is then skipped only for reader type UserInformation_v1
                        // with novelPanel hidden, the same rule computeScroll applies.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(contentParent.getWindowToken(), 0);
                        //UserInformation 關閉個人資料動作
                        if(MyGlobalValue.getReaderType() != PageTypes.PageType.UserInformation_v1 || globalValue.novelPanel.getVisibility()==View.VISIBLE) ((MainActivity) activity).onBackPressed();
                    }
                }else{
                    Log.d("20171109", "onTouchEvent ACTION_UP 畫面向左移動 isFinish false");
                    finishing = false;
                }

                break;
            default:
                break;
        }
        return true;
    }

    public void setContentView(View view) {
        contentParent = (View) view.getParent();
    }

}
