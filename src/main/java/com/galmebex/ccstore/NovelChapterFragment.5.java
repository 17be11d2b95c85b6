package com.galmebex.ccstore;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chapter reader fragment: keeps parallel per-chapter arrays (web views, check boxes, labels, ids
 * and point costs), checks the point balance to auto-buy chapters, and restores local or cloud
 * reading progress.
 */
public class NovelChapterFragment extends Fragment {

    // 自動跳轉到有閱讀進度的頁面
    private Boolean jumpToLastRead = true;

    NoScrollViewPager pager;
    NoScrollViewPager pager2;
    TouchyWebView[] webViews;
    private ImageView iconView;
    private RelativeLayout bottomBarLayout;
    MyGlobalValue globalValue;
    CheckBox[] checkBoxes;
    TextView[] pageLabels;
    TextView titleView;
    String[] chapterIds;
    // 各章節所需點數
    String[] chapterOrders2;
    private String chapterId;
    RelativeLayout contentLayout;
    private Boolean enabled = true;
    Boolean animating = false;
    private Runnable pendingTask;
    /**
     * Index shared by webViews, chapterIds and checkBoxes, so it must stay within their common
     * length.
     */
    int currentPage2 = 0;
    Boolean autoBuyPending = false;
    private int downloadingCount = 0;

    File cacheFile;

    /**
     * Syncs the auto-buy check boxes when the "NovelChapterContent_updata" broadcast arrives; a
     * missing extra leaves them unchanged.
     */
    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String keepOn = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent",
                            "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : "
                            .concat(String.valueOf(keepOn)));
                    if (keepOn != null) {
                        updateAutoBuyCheckBoxes(NovelChapterFragment.this, keepOn);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling the broadcast only clears the loading views so the
                // screen is not left blocked.
                globalValue.hideLoadingViews();
            }
        }
    }

    /**
     * Fetches the account's remaining points, shows them on this chapter's label and auto-buys the
     * chapter when every purchase condition holds.
     */
    final void jumpToPage(final Context context, final int position) {
        ApiRequestTask requestPoint = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getKeys() {
                return new String[]{
                        "account",
                        "type",
                        "period"
                };
            }

            @Override
            public String[] getValues() {
                return new String[]{
                        globalValue.accountId,
                        "P",
                        ""
                };
            }
        });

        requestPoint.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String responseContent) {
                try {
                    if (responseContent != null) {
                        JSONObject jsonObject = new JSONObject(responseContent);
                        String status = jsonObject.getString("status");
                        if (status.equals("200")) {
                            try {
                                // The balance is rounded to one decimal before display and
                                // comparison, e.g. 12.345 becomes "12.3", then 12.3; DecimalFormat
                                // rounds half-even, so 7.25 becomes 7.2.
                                double numberA = Double.parseDouble(jsonObject.getString("remain_u_point").toString());
                                double numberB;
                                DecimalFormat df = new DecimalFormat("##.0");
                                numberB = Double.parseDouble(df.format(numberA));
                                globalValue.remainPoint = String.valueOf(numberB);
                                pageLabels[position].setText((numberB) + " 點");
                                Log.d("NovelChapterContent", "20180717 扣點 Double.parseDouble : " + Double.parseDouble(chapterOrders2[position]));

                                // 判斷是否自動扣點
                                SharedPreferences PointRecord = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + globalValue.accountId, 0);
                                PointRecord.edit();
                                Log.d("NovelChapterContent", "20180705 PointRecord 紀錄是否自動購買 " + chapterId + " : " + PointRecord.getString(chapterId, "false"));

                                // 非免費、未購買、已登入、已開啟自動購買且點數足夠時自動購買
                                if (globalValue.chapterList.getJSONObject(position).get("isfree").equals("N") && globalValue.chapterList.getJSONObject(position).get("right").equals("N")
                                        && globalValue.memberToken != null && !globalValue.memberToken.equals("") && PointRecord.getString(chapterId, "false").equals("true") &&
                                        (numberB) >= Double.parseDouble(chapterOrders2[position])
                                        ) {
                                    globalValue.historyLayout.setVisibility(View.VISIBLE);
                                    autoPurchaseChapter(NovelChapterFragment.this, position);
                                    // Returning here leaves the history overlay visible while the
                                    // purchase runs.
                                    return;
                                }
                                globalValue.historyLayout.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // A non-200 status shows a generic error; a null response is treated as no
                        // network below.
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask request = requestPoint.withParam("");
        request.token = this.globalValue.memberToken;
        // Runs on the thread pool, so this request is not queued behind other AsyncTasks, and
        // carries the member token.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.example/dcstore/PointRecord"});
    }

    /**
     * Any state other than "false" checks the boxes; both the current page and the global chapter
     * position are updated, and an out-of-range index is swallowed.
     */
    static void updateAutoBuyCheckBoxes(NovelChapterFragment fragment, String state) {
        try {
            if (state.equals("false")) {
                fragment.checkBoxes[fragment.currentPage2].setChecked(false);
                fragment.checkBoxes[fragment.globalValue.chapterPosition].setChecked(false);
                return;
            }
            fragment.checkBoxes[fragment.currentPage2].setChecked(true);
            fragment.checkBoxes[fragment.globalValue.chapterPosition].setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are added once through addFragment; titles are kept in the same order as fragments.
     */
    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(final Fragment fragment, final String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public final Fragment getItem(final int position) {
            return this.fragments.get(position);
        }

        @Override
        public final int getCount() {
            //顯示頁面數
            return this.fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return this.titles.get(position);
        }

        /**
         * Left empty so pages that leave the screen are not torn down by the adapter.
         */
        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        }
    }

    /**
     * Re-enables paging after 200 ms and, on the first call only, restores reading progress; later
     * calls just re-enable paging.
     */
    final void checkHistory() {
        Log.d("NovelChapterContent", "第幾頁 :" + currentPage2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                //可以左右滑動網頁內頁
                pager.setPagingEnabled(true);
                Log.d("NovelChapterContent", "20180927 checkHistory 0 : " + (globalValue.historyLayout.getVisibility() == View.VISIBLE));
            }
        }, 200L);
        Log.d("NovelChapterContent", "20180927 checkHistory 1 : " + (globalValue.historyLayout.getVisibility() == View.VISIBLE));
        Log.d("NovelChapterContent", "20180106 是否跳至最後閱讀章節進度 : " + jumpToLastRead);
        if (jumpToLastRead) {
            jumpToLastRead = false;
            String accountTemp;
            // Records are looked up under "GUEST" when there is no member token, so guest progress
            // is separate from account progress.
            if (globalValue.memberToken != null && !globalValue.memberToken.equals("")) {
                accountTemp = globalValue.accountId;
            } else {
                accountTemp = "GUEST";
            }
            String timeStamp = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
            timeStamp.substring(0, timeStamp.length() - 3);
            List<BookRecord> chapterList = globalValue.chapterDao.queryRecords(globalValue.bookId, accountTemp);
            Log.d("NovelChapterContent", "20180212 getShowStoreBookUid : " + globalValue.bookId);
            Log.d("NovelChapterContent", "20180212 accountTemp : " + accountTemp);

            Log.d("size 3273 : ", "" + chapterList.size());
            Log.d("NovelChapterContent", "20180927 checkHistory 2 : " + (globalValue.historyLayout.getVisibility() == View.VISIBLE));
            if (globalValue.novelPagerB != null) {
                globalValue.novelPagerB.setVisibility(View.GONE);
            }
            // Expects at least one record for the book; an empty list throws here.
            Log.d("NovelChapterContent", "20180106 閱讀進度 : " + chapterList.get(0).readProgress);

            // A progress of "0" means nothing to restore, so the cloud-sync check runs instead.
            if (!chapterList.get(0).readProgress.equals("0")) {

                final Dialog dialog;
                // 新版系統使用透明背景，舊版改用專用樣式
                if (Build.VERSION.SDK_INT > 19) {
                    dialog = new Dialog(MyGlobalValue.getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                } else {
                    dialog = new Dialog(MyGlobalValue.getActivity(), com.galmebex.ccstore.gt.R.style.CustomProgressBarKitkat);
                }
                //客製化進度轉轉圈圈
                dialog.setContentView(com.galmebex.ccstore.gt.R.layout.custom_progress);
                TextView text = (TextView) dialog.findViewById(com.galmebex.ccstore.gt.R.id.custom_textview);
                text.setText("  讀取中...");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                globalValue.progressDialog = dialog;
                // Progress must be an integer string; anything else throws NumberFormatException.
                globalValue.historyProgress = Integer.parseInt(chapterList.get(0).readProgress);
                Log.d("NovelChapterContent", "20180927 checkHistory 3 : " + (globalValue.historyLayout.getVisibility() == View.VISIBLE));

                // scrollRunnable starts about 500 ms after this call (400 ms plus 100 ms), after
                // the web view has laid out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("NovelChapterContent", "狀態欄高度：75 ");
                        Log.d("NovelChapterContent", "螢幕高度 : 1776 ");
                        Log.d("NovelChapterContent", "高度一 webView 螢幕高度： " + webViews[currentPage2].getHeight());
                        Log.d("NovelChapterContent", "高度一 webView 螢幕高度： " + webViews[currentPage2].getHeight());
                        Log.d("NovelChapterContent", "高度二 webView 總高度： " + webViews[currentPage2].getContentHeight());
                        Log.d("NovelChapterContent", "高度三 webView 螢幕高度： " + webViews[currentPage2].getMeasuredHeight());

                        Handler handler = new Handler();
                        Log.d("NovelChapterContent", "20180927 checkHistory 4 : " + (globalValue.historyLayout.getVisibility() == View.VISIBLE));
                        handler.postDelayed(scrollRunnable, 100L);
                    }
                }, 400L);
                // Returning skips the cloud-sync prompt when local progress is being restored.
                return;
            }
            animating = false;
            resumeReading();
        }
    }

    /**
     * Offers to jump to the cloud's last read chapter only when that id is non-empty and differs
     * from the current page's, the reader was opened from the bookcase, the network is available
     * and Constants.TRUE is false.
     */
    private void resumeReading() {
        try {
            Log.d("NovelChapterContent", "20181204 雲端  紀錄最後閱讀章節 : " + globalValue.bookDetailJson.getString("last_reading_chapter_id").toString());
            Log.d("NovelChapterContent", "20181204 本地  紀錄最後閱讀章節 : " + chapterIds[currentPage2]);
            Log.d("NovelChapterContent", "20181204 是否從書架來 : " + (globalValue.pageType == PageTypes.PageType.SecondBookCase));

            if (!chapterIds[currentPage2].equals(globalValue.bookDetailJson.getString("last_reading_chapter_id").toString()) &&
                    !globalValue.bookDetailJson.getString("last_reading_chapter_id").equals("") &&
                    !Constants.TRUE && globalValue.pageType == PageTypes.PageType.SecondBookCase &&
                    globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) {

                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                confirmDialog.setTitle("");
                confirmDialog.setMessage("有新的閱讀進度，是否同步?");
                // Labels are swapped: the positive button says "否" and does nothing, and the
                // negative button says "是" and performs the sync.
                confirmDialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                confirmDialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳到雲端紀錄的最後閱讀章節
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                globalValue.historyLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < globalValue.chapterList.length(); i++) {
                                    try {
                                        if (globalValue.chapterList
                                                .getJSONObject(i)
                                                .getString("chapter_id")
                                                .equals(
                                                        globalValue.bookDetailJson
                                                                .getString("last_reading_chapter_id")
                                                                .toString())
                                                ) {

                                            Log.d("NovelChapterContent", "20181204 比對到 position : " + i + " / last_reading_chapter_id : " + globalValue.bookDetailJson.getString("last_reading_chapter_id").toString());
                                            pager.setCurrentItem(i, true);
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                globalValue.historyLayout.setVisibility(View.GONE);
                            }
                        }, 100L);
                    }
                });

                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });

                final AlertDialog alertDialog = confirmDialog.create();
                // Buttons exist only after show(), so their colors are set afterwards.
                alertDialog.show();
                //指定字樣顏色
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getActivity().getResources().getColor(com.galmebex.ccstore.gt.R.color.orange));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
