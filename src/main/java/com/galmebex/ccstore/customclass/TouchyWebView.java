/*
 * Extends WebView to turn scrolling and touch gestures into callbacks on one
 * OnScrollChangeListener, and to replace the text-selection action mode with its own menu.
 * onScrollChanged reports top, bottom or plain scrolling. onTouchEvent records the down and up
 * points and reports horizontal moves of more than 300 pixels as "left" or "right" swipes. The
 * selection menu lists the titles given to setActionList plus the select_action_menu resource, and
 * a tapped item runs page script that passes the selected text and the item title to a JavaScript
 * object named JSInterface. The listener is called directly, so setOnScrollChangeListener must
 * come before the view scrolls or gets a finished gesture.
 */
package com.galmebex.ccstore.customclass;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

public class TouchyWebView extends WebView {
    static String TAG = "CustomActionWebView";
    /**
     * Receives every scroll, edge and swipe report; onScrollChanged and onTouchEvent both call it.
     */
    public OnScrollChangeListener scrollChangeListener;
    OnActionSelectListener actionSelectListener;
    ActionMode actionMode;
    /**
     * Replaced by a fresh SelectActionCallback on every startActionMode call.
     */
    private ActionMode.Callback actionCallback;
    public int selectedPosition=0;
    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Cleared when an up event is judged a swipe, so the same release is not also reported as a
     * drag. It is set back to true at the start of each ACTION_UP.
     */
    Boolean swipeEnabled = true;
    /**
     * Points of the last down and up or cancel events, in view coordinates. They stay zero until
     * the first event, and the swipe checks treat a zero down point as "no gesture yet".
     */
    float downX = 0;
    float downY = 0;
    float upX = 0;
    float upY = 0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Content height is in CSS pixels, so it is scaled to screen pixels before it is compared
        // with the view height plus the scroll offset.
        float webViewContentHeight = this.getContentHeight() * this.getScale();//网页内容高度

        float webViewCurrentHeight = this.getHeight()+this.getScrollY();//WebView高度+偏移高度

        Log.i("TouchyWebView", "webview.getScrollY()====>>"+this.getScrollY());
        //webview的高度和内容的高度有一点点误差
        if(Math.abs(webViewContentHeight - webViewCurrentHeight) < 1) {
            Log.i("TouchyWebView", "已经处于底端");
            scrollChangeListener.onReachBottom();
            // 已经处于底端  
        }else if(this.getScrollY() == 0){
            Log.i("TouchyWebView", "已经处于顶端");
            scrollChangeListener.onReachTop();
            // 已经处于顶端  
        }else {
            // The drag flag is false here, telling the listener that the report came from a scroll
            // change rather than a finger release.
            scrollChangeListener.onScrolled(l, t, oldl, oldt, false);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Asks the parent views to stop intercepting once the page scrolls past its edge, so the
        // rest of the gesture stays with the web view.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int what = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (what) {
            case MotionEvent.ACTION_DOWN: {
                // 按下
                Log.d("TouchyWebView", "ACTION_DOWN");
                downX = x;
                downY = y;
            }
            break;
            case MotionEvent.ACTION_UP: {
                // 抬起
                Log.d("TouchyWebView", "ACTION_UP");
                upX = x;
                upY = y;
                //恢复允许滑动
                swipeEnabled = true;
                Log.d("TouchyWebView", "" + (downX - upX));
                // A zero down point means no ACTION_DOWN has been recorded, so no swipe is judged;
                // a press exactly on the left or top edge is skipped for the same reason.
                if (downX != 0 && downY != 0) {
                    // A positive distance means the finger moved left. A down at 500 and an up at
                    // 150 give 350, which is over the 300-pixel threshold, so "left" is reported;
                    // a distance under -300 reports "right".
                    if ((downX - upX) > 300) {
                        //左
                        Log.i("TouchyWebView", "left");
                        //讓點擊後不會被當成滑動
                        swipeEnabled = false;
                        scrollChangeListener.onSwipe("left");
                    } else if ((downX - upX) < -300) {
                        //右
                        Log.i("TouchyWebView", "right");
                        //讓點擊後不會被當成滑動
                        swipeEnabled = false;
                        scrollChangeListener.onSwipe("right");
                    }
                    // When no swipe was reported, onScrolled gets the down and up points with a
                    // true drag flag whenever downX - upX is below 1. That covers a finger that
                    // moved right or less than a pixel left; a move from 100 to 50 (difference 50)
                    // reports nothing.
                    if (swipeEnabled && ((downX - upX) < 1 || downX - upX < -1))
                        scrollChangeListener.onScrolled((int) downX, (int) downY, (int) upX, (int) upY, true);
                }
            }
            break;
            // A cancelled gesture still reports swipes from its last point, but it sends no drag
            // report and does not reset swipeEnabled.
            case MotionEvent.ACTION_CANCEL:

                // 事件被上层拦截
                Log.d("TouchyWebView", "ACTION_CANCEL");
                upX = x;
                upY = y;
                if (downX != 0 && downY != 0) {
                    if ((downX - upX) > 300) {
                        //左
                        Log.i("TouchyWebView", "left");
                        //讓點擊後不會被當成滑動
                        swipeEnabled = false;
                        scrollChangeListener.onSwipe("left");
                    } else if ((downX - upX) < -300) {
                        //右
                        Log.i("TouchyWebView", "right");
                        //讓點擊後不會被當成滑動
                        swipeEnabled = false;
                        scrollChangeListener.onSwipe("right");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 事件传递中
                Log.d("TouchyWebView", "ACTION_MOVE");
                break;
            default:
                break;
        }

        // 与ACTION_DOWN相比，判断是否有多点触摸事件
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, 0);
        if (pointerIndex == -1) {
            return super.onTouchEvent(event);
        }
        // 如果有两个或者两个以上的手指放在屏幕上，则启动parent调用的requestDisallowTnterceptTocuhEvent()执行到webView上
        requestDisallowInterceptTouchEvent(event.getPointerCount() >= 2);
        return super.onTouchEvent(event);
    }

    /**
     * Extra menu titles, added ahead of the resource menu; setActionList replaces this reference
     * with the caller's list.
     */
    List<String> actionList = new ArrayList<>();

    public void setActionList(List<String> actionList) {
        this.actionList = actionList;
    }

    public void setActionSelectListener(OnActionSelectListener actionSelectListener) {
        this.actionSelectListener = actionSelectListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both overloads ignore the caller's callback (and type) and start the mode on the parent
        // with a new SelectActionCallback. A view that has no parent gets no action mode.
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        actionCallback = new SelectActionCallback();
        return parent.startActionModeForChild(this, actionCallback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        actionCallback = new SelectActionCallback();
        return parent.startActionModeForChild(this, actionCallback);
    }

    final class SelectActionCallback implements ActionMode.Callback {
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Titles from actionList come first, in list order, followed by the items from
            // select_action_menu; returning true lets the mode start.
            actionMode = mode;
            for (int i = 0; i < actionList.size(); i++) {
                menu.add(actionList.get(i));
            }
            actionMode = mode;
            actionMode.getMenuInflater().inflate(R.menu.select_action_menu, menu);

            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed during prepare.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            //添加自定义菜单处理button
            if (item.getTitle().equals("分享1")) {
                // Both branches build the same script. It reads the page selection through
                // whichever selection API the page offers, then passes the text and the tapped
                // item's title to JSInterface.callback; the title is escaped before it goes inside
                // the double-quoted JS string.
                final String jsGetSelectedText = "(function getSelectedText() {"
                        + "var " + "txt" + ";"
                        + "var title = \"" + escapeJsString((String) item.getTitle()) + "\";"
                        + "if (window.getSelection) {"
                        + "txt = window.getSelection().toString();"
                        + "} else if (window.document.getSelection) {"
                        + "txt = window.document.getSelection().toString();"
                        + "} else if (window.document.selection) {"
                        + "txt = window.document.selection.createRange().text;"
                        + "}" + "JSInterface.callback(" + "txt" + "," + "title" + ");" + "})()";
                // evaluateJavascript exists from KitKat (API 19); older versions run the script as
                // a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript("javascript:" + jsGetSelectedText, null);
                } else {
                    loadUrl("javascript:" + jsGetSelectedText);
                }
                //自定义处理完后手动关闭ActionMode
                mode.finish();
                // Only the "分享1" item reports the click as handled; every other item runs the same
                // script, closes the mode and returns false.
                return true;
            } else {
                final String jsGetSelectedText = "(function getSelectedText() {"
                        + "var " + "txt" + ";"
                        + "var title = \"" + escapeJsString((String) item.getTitle()) + "\";"
                        + "if (window.getSelection) {"
                        + "txt = window.getSelection().toString();"
                        + "} else if (window.document.getSelection) {"
                        + "txt = window.document.getSelection().toString();"
                        + "} else if (window.document.selection) {"
                        + "txt = window.document.selection.createRange().text;"
                        + "}" + "JSInterface.callback(" + "txt" + "," + "title" + ");" + "})()";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript("javascript:" + jsGetSelectedText, null);
                } else {
                    loadUrl("javascript:" + jsGetSelectedText);
                }
                //自定义处理完后手动关闭ActionMode
                mode.finish();

                return false;
            }
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            // Once the menu closes, focus is taken from the web view and the stored mode is
            // dropped.
            TouchyWebView.this.clearFocus();
            actionMode = null;
        }
    }

    /**
     * onSwipe receives "left" or "right". The last argument of onScrolled is true for a finger
     * release and false for a scroll change.
     */
    public interface OnScrollChangeListener {
        void onReachTop();

        void onReachBottom();

        void onSwipe(String Action);

        void onScrolled(int l, int t, int oldl, int oldt, Boolean DragEvent);
    }

    public interface OnActionSelectListener {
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
}
