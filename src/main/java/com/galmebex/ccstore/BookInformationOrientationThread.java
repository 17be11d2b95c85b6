/*
 * Adjusts the book-information layout to the current orientation. The thread's run only posts work
 * to the UI thread, where all view changes happen. There, landscape shows the pad variants of the
 * collection and share layouts and hides the phone ones, and portrait does the reverse. Then the
 * collection and share layouts are measured, the cover height is derived from the width left
 * between them, and layoutView is resized to the full screen width by that height. Finally the pad
 * divider lines are shown and the phone ones hidden, whatever the orientation.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmebex.ccstore.gt.R;

final class BookInformationOrientationThread extends Thread {
    BookInformationOrientationThread(final BookInformationFragment fragment)
    {
        this.fragment = fragment;

    }
    @Override
    public final void run() {
        // View changes must happen on the UI thread, so the thread does nothing itself but hand
        // this Runnable to the activity.
        fragment.getActivity().runOnUiThread(new Runnable(){
            @Override
            public final void run() {
                final WindowManager wm = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();

                Configuration mConfiguration = fragment.getActivity().getResources().getConfiguration();
                // Only ORIENTATION_LANDSCAPE takes this branch; portrait and any other value fall
                // to the else.
                if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    System.out.println("20180614 现在是横屏 ");
                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout1).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout2).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout1).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout2).setVisibility(View.GONE);

                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout1_pad).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout2_pad).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout1_pad).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout2_pad).setVisibility(View.VISIBLE);

                }
                else
                {
                    System.out.println("20180614 现在是豎屏 ");
                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout1).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout2).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout1).setVisibility(View.VISIBLE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout2).setVisibility(View.VISIBLE);

                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout1_pad).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.bookinformation_collection_layout2_pad).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout1_pad).setVisibility(View.GONE);
                    fragment.rootView.findViewById(R.id.bookinformation_share_layout2_pad).setVisibility(View.GONE);
                }

                // The two branches below compute the same size; only the log text and the
                // visibility block above depend on orientation.
                RelativeLayout.LayoutParams linearParams;
                int destWidth = 0;
                int destHeight = 0;
                if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    System.out.println("20180614 现在是横屏 ");

                    LinearLayout leftBtnLayout = (LinearLayout) fragment.rootView.findViewById(R.id.bookinformation_collection_layout);
                    // measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so the
                    // layout reports the size its content wants, not a size bounded by the screen.
                    // It runs after the visibility changes above, and a GONE child takes no space
                    // in a measurement.
                    leftBtnLayout.measure(0, 0);
                    int leftBtnLayoutW = leftBtnLayout.getMeasuredWidth();
                    int leftBtnLayoutH = leftBtnLayout.getMeasuredHeight();

                    LinearLayout rightBtnLayout = (LinearLayout) fragment.rootView.findViewById(R.id.bookinformation_share_layout);
                    rightBtnLayout.measure(0, 0);
                    int rightBtnLayoutW = rightBtnLayout.getMeasuredWidth();
                    int rightBtnLayoutH = rightBtnLayout.getMeasuredHeight();

                    // The cover width is the screen width minus both side layouts; for a
                    // 1080-pixel screen with 200-pixel layouts on each side it is 680. It goes
                    // negative if the sides are wider than the screen.
                    int coverLayoutWidth = width - leftBtnLayoutW - rightBtnLayoutW;
                    Log.d("BookInformation", "20180614 書封寬度 = " + coverLayoutWidth + " = " + width + " - " + leftBtnLayoutW + " - " + rightBtnLayoutW);


                    // The integer division runs first, so the height follows a 3:4 ratio rounded
                    // down to a multiple of 4: 680 / 3 = 226, and 226 times 4 gives 904 rather
                    // than 906.
                    int coverLayoutHeight = ((coverLayoutWidth / 3) * 4);
                    Log.d("BookInformation", "20180614 整體高度 = " + coverLayoutHeight + " = ( " + coverLayoutWidth + " / 3 ) * 4");


                    DisplayMetrics metric = new DisplayMetrics();
                    fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int height1 = metric.heightPixels;   // 螢幕高度（PX）
                    int width1 = metric.widthPixels;     // 螢幕寬度（PX）

                    // The width given to layoutView is the full screen width, not the cover width;
                    // only the height comes from the cover computation.
                    destWidth = width ;
                    destHeight = coverLayoutHeight;

                    linearParams = new RelativeLayout.LayoutParams(destWidth, destHeight);
                }
                else
                {
                    System.out.println("20180614 现在是豎屏 ");


                    LinearLayout leftBtnLayout = (LinearLayout) fragment.rootView.findViewById(R.id.bookinformation_collection_layout);
                    leftBtnLayout.measure(0, 0);
                    int leftBtnLayoutW = leftBtnLayout.getMeasuredWidth();
                    int leftBtnLayoutH = leftBtnLayout.getMeasuredHeight();

                    LinearLayout rightBtnLayout = (LinearLayout) fragment.rootView.findViewById(R.id.bookinformation_share_layout);
                    rightBtnLayout.measure(0, 0);
                    int rightBtnLayoutW = rightBtnLayout.getMeasuredWidth();
                    int rightBtnLayoutH = rightBtnLayout.getMeasuredHeight();

                    // Same arithmetic as the landscape branch: the screen width minus both
                    // measured side layouts.
                    int coverLayoutWidth = width - leftBtnLayoutW - rightBtnLayoutW;
                    Log.d("BookInformation", "20180614 書封寬度 = " + coverLayoutWidth + " = " + width + " - " + leftBtnLayoutW + " - " + rightBtnLayoutW);


                    // Same 3:4 height with the integer division first, so the result is always a
                    // multiple of 4.
                    int coverLayoutHeight = ((coverLayoutWidth / 3) * 4);
                    Log.d("BookInformation", "20180614 整體高度 = " + coverLayoutHeight + " = ( " + coverLayoutWidth + " / 3 ) * 4");


                    DisplayMetrics metric = new DisplayMetrics();
                    fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int height1 = metric.heightPixels;   // 螢幕高度（PX）
                    int width1 = metric.widthPixels;     // 螢幕寬度（PX）

                    destWidth = width ;
                    destHeight = coverLayoutHeight;

                    linearParams = new RelativeLayout.LayoutParams(destWidth, destHeight);
                }
                // The params are RelativeLayout.LayoutParams, so layoutView's parent is expected
                // to be a RelativeLayout.
                fragment.layoutView.setLayoutParams(linearParams);

                // These four lines run for both orientations, so the pad variants of the chapter
                // and text lines always show and the phone variants stay hidden.
                fragment.rootView.findViewById(R.id.bookinformation_LatestChapte_line_ForPhone).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.bookinformation_LatestChapte_line_ForPad).setVisibility(View.VISIBLE);
                fragment.rootView.findViewById(R.id.bookinformation_text_line2_ForPhone).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.bookinformation_text_line2_ForPad).setVisibility(View.VISIBLE);

            }
        });
    }
    final BookInformationFragment fragment;
}
