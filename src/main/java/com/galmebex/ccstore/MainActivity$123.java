package com.galmebex.ccstore;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
* Listener that handles the user's search within the chapter content.
*/
final class MainActivity$123 implements TextView.OnEditorActionListener {
    final MainActivity activity;

    MainActivity$123(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(final TextView aTextView, int actionID, KeyEvent event) {
        Log.d("MainActivity", "actionId:" + String.valueOf(actionID));
        // Only the done action searches. An empty keyword shows a toast instead.
        if (String.valueOf(actionID).equals("6")) {
            if (activity.chapterTitle.getText().length() > 0) {

                Log.d("MainActivity", "閱讀頁搜尋：" + activity.chapterTitle.getText());
                Log.d("MainActivity", "20180322 上架文章是否顯示 : " + (activity.globalValue.publishedPager.getVisibility()== View.VISIBLE));
                Log.d("MainActivity", "20180322 上架文章當前位置 : " + activity.globalValue.publishedPager.getCurrentItem());
                Log.d("MainActivity", "20180322 下架文章是否顯示 : " + (activity.globalValue.unpublishedPager.getVisibility()== View.VISIBLE));
                Log.d("MainActivity", "20180322 下架文章當前位置 : " + activity.globalValue.unpublishedPager.getCurrentItem());
                // The loading view is shown before the search call. Nothing in this listener hides
                // it again.
                activity.globalValue.searchLoadingView.setVisibility(View.VISIBLE);

                // Passes the switch state and the keyword as typed to access$6600.
                MainActivity.access$6600(activity, activity.nightModeSwitch.isChecked(), activity.chapterTitle.getText().toString());
            } else {
                Toast.makeText(activity, "請輸入搜尋關鍵字", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning false keeps the editor's default handling of the done action.
        return false;
    }
}
