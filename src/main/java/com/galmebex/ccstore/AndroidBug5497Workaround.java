/*
 * Resizes the activity's root content view so that it follows the window's visible height when the
 * soft keyboard opens or closes, but only on certain pages. assistActivity builds an instance. Its
 * constructor reads the status bar height, takes the first child of the activity's content frame
 * and hooks a global layout listener onto it. All measured heights and the layout params are kept
 * in static fields, which both that listener and adjustLayout read and write. On the first layout
 * the listener records a content height for both orientations; on each later change in visible
 * height it sets the params' height and requests a layout. adjustLayout is meant to be called by
 * the activity on rotation, after assistActivity has run.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.galmebex.ccstore.myutil.PageTypes.PageType;

/**
 * 依軟鍵盤的顯示狀態，調整 Activity 內容 layout 的高度。
 */
public final class AndroidBug5497Workaround {

    /**
     * Static, so the static adjustLayout and every listener act on the view from the most recent
     * assistActivity call.
     */
    private static View contentView;
    private static int statusBarHeight;
    /**
     * Visible window height at the last resize; the listener only recalculates when the current
     * visible height differs from it.
     */
    private static int lastVisibleHeight;
    private static int contentHeight;
    private MyGlobalValue globals;

    // 第一次 layout 時記下的橫向、直向內容高度
    private static int landscapeContentHeight;
    /**
     * Both orientation heights are filled in on the first layout, whatever the starting
     * orientation, so a later rotation can restore a stored height without measuring again.
     */
    private static int portraitContentHeight;
    /**
     * Layout params of the content view; every height change writes into this object before
     * requestLayout is called.
     */
    private static FrameLayout.LayoutParams contentLayoutParams;
    /**
     * Orientation as last set by the first layout or by adjustLayout; when the keyboard is judged
     * closed it chooses between the landscape and the portrait branch.
     */
    private static Boolean isLandscape = false;
    /**
     * Per instance, so each new activity's listener records its own first-layout heights, even
     * though the results go into shared static fields.
     */
    private boolean firstLayout = true;

    /**
     * 呼叫起始方法
     * */
    public static void assistActivity(Activity activity) {
        // The instance is not stored; it stays reachable through the listener it registers on the
        // view tree.
        new AndroidBug5497Workaround(activity);
    }
    /**
     * 橫豎軸改變時，需在方法外主動呼叫
     * */
    public static void adjustLayout(Boolean landscape) {
        try {
            isLandscape = landscape;
            if (landscape == true) {
                // 現在是橫屏
                int usableHeightNow = getVisibleDisplayHeight();
                // Gap between the stored landscape height and what is visible now; for example,
                // 1080 stored and 680 visible gives 400.
                int heightDifference = landscapeContentHeight - usableHeightNow;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Subtracting the gap from the same stored height leaves the visible height
                    // plus the status bar; with the numbers above and a 72 px bar, 1080 − 400 + 72
                    // = 752.
                    contentLayoutParams.height = landscapeContentHeight - heightDifference + statusBarHeight;
                } else {
                    contentLayoutParams.height = landscapeContentHeight - heightDifference;
                    System.out.println("20180612 现在是横屏，版本較低，有執行 - statusBarHeight ");
                }
                contentView.requestLayout();
                // Recording the new visible height stops the layout listener from recalculating
                // for this same height.
                lastVisibleHeight = getVisibleDisplayHeight();
                Log.d("AndroidBug5497Workaround", "20180612 D : 橫向 的高度是" + contentLayoutParams.height);
            } else {
                //直向 不需要計算
                contentHeight = portraitContentHeight;
                contentLayoutParams.height = contentHeight;
                contentView.requestLayout();
                lastVisibleHeight = getVisibleDisplayHeight();
                Log.d("AndroidBug5497Workaround", "20180612 D : 直向 的高度是：" + contentLayoutParams.height);
            }
        } catch (Exception e) {
            // Any exception is only printed, including a null view or null params when
            // assistActivity has not run yet.
            e.printStackTrace();
        }
    }
    private AndroidBug5497Workaround(Activity activity) {
        this.globals = (MyGlobalValue) activity.getApplication();
        Log.d("AndroidBug5497Workaround","Now Page :"+globals.getReaderType());

        // 取得狀態列高度
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Used in the Lollipop-and-later branches to add the status bar height back onto the
        // visible height.
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        //取得Activity 的Layout作為 基準 layout
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // The first child of the content frame is the layout the activity set, and it is the view
        // that gets resized.
        contentView = content.getChildAt(0);

        // 這邊做監聽器觸發，目前是監聽鍵盤變化
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // 第一次 layout 時記下各方向的高度，後面再用
                if(firstLayout) {
                    Configuration cfg = activity.getResources().getConfiguration();
                    if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){

                        System.out.println("20180612 .getRootView().getWidth 會抓螢幕真正的寬度 " + contentView.getRootView().getWidth());
                        System.out.println("20180612 getWidth 會抓螢幕真正的寬度 " + contentView.getWidth());
                        System.out.println("20180612 getScreenWidth 會抓螢幕真正的寬度 減掉系統的高度 " + globals.screenWidth);
                        System.out.println("20180612 .getRootView().getHeight 會抓UI真正的高度 " + contentView.getRootView().getHeight());
                        System.out.println("20180612 getHeight 會抓UI真正的高度 減掉系統的高度 " + contentView.getHeight());
                        System.out.println("20180612 getScreenHeight 會抓螢幕真正的高度" + globals.screenHeight);

                        isLandscape = true;
                        contentHeight = globals.screenWidth;

                        landscapeContentHeight = contentView.getHeight();

                        // Portrait height is derived from landscape values: globals.screenHeight
                        // minus the gap between the root view height and the content height; for
                        // example, 1920 − (1080 − 1008) = 1848.
                        portraitContentHeight = globals.screenHeight
                                                       - (contentView.getRootView().getHeight() - contentView.getHeight());

                        System.out.println("20180612 现在是横屏 " + contentHeight);
                    }

                    if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {

                        System.out.println("20180612 .getRootView().getWidth " + contentView.getRootView().getWidth());
                        System.out.println("20180612 getWidth " + contentView.getWidth());
                        System.out.println("20180612 getScreenWidth " + globals.screenWidth);
                        System.out.println("20180612 .getRootView().getHeight " + contentView.getRootView().getHeight());
                        System.out.println("20180612 getHeight " + contentView.getHeight());
                        System.out.println("20180612 getScreenHeight " + globals.screenHeight);

                        isLandscape = false;

                        // Landscape height is derived the same way from widths:
                        // globals.screenWidth minus the gap between the root view width and the
                        // content width.
                        landscapeContentHeight = globals.screenWidth
                                                - (contentView.getRootView().getWidth() - contentView.getWidth());

                        portraitContentHeight = contentView.getHeight();
                        contentHeight = contentView.getHeight();

                        System.out.println("20180612 现在是竖屏 " + contentHeight);
                    }
                    firstLayout = false;

                    Log.d("AndroidBug5497Workaround", "20180612 第一次 contentHeight : " + contentHeight);
                }

                // 未強制調整時，只有以下頁面才調整 layout
                if(!globals.adjustDone || globals.forceAdjust) {
                    // This gate applies only when adjustDone is false or forceAdjust is true; then
                    // any page not named returns. BookInformationComment counts only with
                    // forceAdjust set, and GT_MemberLogin only while globals.webView is visible.
                    // With adjustDone true and forceAdjust false, every page is adjusted.
                    if(globals.getReaderType() != PageType.EditorAddBookName
                            && globals.getReaderType() != PageType.EditorBookInformation
                            && globals.getReaderType() != PageType.EditorBookInformationEdit
                            && globals.getReaderType() != PageType.EditorChapter
                            && globals.getReaderType() != PageType.VerificationPersonal
                            && globals.getReaderType() != PageType.VerificationCompany
                            && globals.getReaderType() != PageType.UserInformation_v1_writer_Modify
                            && globals.getReaderType() != PageType.UserInformation_v1_reader_Modify
                            && (globals.getReaderType() != PageType.BookInformationComment
                                || globals.forceAdjust)
                            && globals.getReaderType() != PageType.MessageReaderSend_MeBook_Add
                            && globals.getReaderType() != PageType.BookInformationReport
                            && globals.getReaderType() != PageType.EditorCreativeToolsStickyNotesEdit
                            && globals.getReaderType() != PageType.EditorCreativeToolsRolesEdit
                            && (globals.getReaderType() != PageType.GT_MemberLogin
                                || globals.webView.getVisibility() != View.VISIBLE)
                            ) {
                        return;
                    }
                }

                int usableHeightNow = getVisibleDisplayHeight();
                // An unchanged visible height returns at once, which also keeps the listener from
                // reacting again to the layout it requested itself.
                if (usableHeightNow != lastVisibleHeight) {
                    int heightDifference = 0;
                    // The root view's height is taken as the window height with no keyboard.
                    int usableHeightSansKeyboard = contentView.getRootView().getHeight();
                    heightDifference = usableHeightSansKeyboard - usableHeightNow;

                    // 可見高度少於根畫面四分之三時，視為軟鍵盤開啟
                    if (heightDifference > (usableHeightSansKeyboard/4)) {
                        // If the visible height is more than a quarter below the root height, the
                        // keyboard is treated as open. For example, root 1920 and visible 1000
                        // give a difference of 920, which exceeds 480; on Lollipop and later the
                        // height becomes 1920 − 920 + statusBarHeight, the visible height plus the
                        // bar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Log.d("AndroidBug5497Workaround", "20180612 A");

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;

                            } else {
                                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                            }
                        } else {
                            Log.d("AndroidBug5497Workaround", "20180612 B");
                            // Before KitKat the new height is just the visible height, with no
                            // status bar added.
                            contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                        }
                    } else if(isLandscape) {
                        // In landscape with the keyboard judged closed, the height is still set
                        // from the current visible height, not from the stored landscape height.
                        Log.d("AndroidBug5497Workaround", "20180612 C : 橫向");

                        // 更新此刻顯示的UI高度
                        usableHeightNow = getVisibleDisplayHeight();

                        // contentView根頁面的高度
                        int usableHeightSansKeyboardX = contentView.getRootView().getHeight();

                        heightDifference = usableHeightSansKeyboardX - usableHeightNow;

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            contentLayoutParams.height = usableHeightSansKeyboardX - heightDifference + statusBarHeight;
                        } else {

                            contentLayoutParams.height = usableHeightSansKeyboardX - heightDifference;
                            System.out.println("20180612 现在是横屏，版本較低，有執行 - statusBarHeight ");
                        }


                        contentView.requestLayout(); //請求重新繪製
                        lastVisibleHeight = getVisibleDisplayHeight();
                    } else {
                        // In portrait with the keyboard judged closed, the height stored on first
                        // layout is restored.
                        contentHeight = portraitContentHeight;
                        contentLayoutParams.height = contentHeight;

                        Log.d("AndroidBug5497Workaround", "20180612 C : 直向");
                    }

                    Log.d("AndroidBug5497Workaround", "20180612 高度是 : " + contentLayoutParams.height);

                    contentView.requestLayout(); //請求重新繪製
                    // Stored so that the next callback at the same visible height returns early.
                    lastVisibleHeight = usableHeightNow;
                }
            }
        });

        //獲取當前activity的最外層容器 及Layout，將它暫存，並動態更改
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * 畫面顯示高度
     * */
    private static int getVisibleDisplayHeight() {
        Rect rect = new Rect();
        // Fills the rect with the part of the window not covered by system decorations, such as
        // the status bar or an open soft keyboard.
        contentView.getWindowVisibleDisplayFrame(rect);

        // Only the height is returned, so a keyboard covering the bottom of the window shrinks
        // this value.
        int screenHeight = rect.bottom - rect.top;
        return screenHeight;
    }
}
