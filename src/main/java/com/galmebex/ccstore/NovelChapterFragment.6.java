package com.galmebex.ccstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.db.ChapterItem;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.NavigationUtil;
import com.galmebex.ccstore.myutil.TrackingUtil;
import com.galmebex.ccstore.task.PointAuthTask;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;

public class NovelChapterFragment extends Fragment {
    String novelId;
    private String chapterId;
    TextView titleView;
    private int downloadingCount = 0;
    TextView[] pageLabels;
    Boolean barsHidden = true;
    String contentLineHeight = "1.7em";
    CheckBox[] checkBoxes;
    NoScrollViewPager pager2;
    MyGlobalValue globalValue;
    RelativeLayout contentLayout;
    Boolean animating = false;
    File cacheFile;
    private Runnable pendingTask;

    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent","20180803 onReceive 1");
                String action = intent.getAction();
                // Only this action is handled. A null action throws and falls through to the catch
                // below.
                if (action.equals("NovelChapterContent_updata")) {
                    String sharedPreferences_Novelchaptercontent_KeepOn_editor = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d( "NovelChapterContent" , "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn_editor);
                    // A missing extra leaves the keep-on value unchanged.
                    if( sharedPreferences_Novelchaptercontent_KeepOn_editor != null)
                        applyKeepOnValue(sharedPreferences_Novelchaptercontent_KeepOn_editor);
                }
            } catch (Exception e) {
                // Any failure in handling the broadcast still clears the loading views so they are
                // not left on screen.
                globalValue.hideLoadingViews();
            }
        }
    }

    //檢查DB下載狀況
    private void refreshDownloadState() {
        try {
            // Content stored without a login is looked up under "GUEST".
            String userId = "GUEST";
            if (globalValue.memberToken != null && !globalValue.memberToken.equals("")) {
                userId = globalValue.memberId;
            }
            //從資料庫取出該小說下載過的內容
            List<ChapterItem> chapterContentItems = globalValue.chapterDb.getChapterContents(chapterId, userId);
            Log.d("NovelChapterContent", "20180627 " + chapterId + " 下載過的內容 chapterContentItems.size() : " + chapterContentItems.size());
            List<String> temp_chapterId = new ArrayList<String>();
            List<String> getDownloadId = new ArrayList<String>();

            Map<Integer, String> getTempChapterId = new HashMap<Integer, String>();
            Map<Integer, String> getTempChapterStatus = new HashMap<Integer, String>();
            Map<Integer, String> getTempChapterSelect = new HashMap<Integer, String>();

            // Both flags start false on every refresh and are only set to true below, so stale
            // flags from an earlier scan never survive.
            globalValue.hasDownloaded.put(chapterId, false); //設定trusr為已下載內容
            globalValue.hasNotDownloaded.put(chapterId, false); //設定trusr為未下載內容

            // With no stored content, every accessible chapter is treated as not downloaded and no
            // index ever gets "true".
            if (chapterContentItems.size() > 0) {
                for (int y = 0; y < globalValue.chapterArray.length(); y++) {
                    Log.d("NovelChapterContent", "20180627 章節 ID " + y + ": " + globalValue.chapterArray.getJSONObject(y).get("chapter_id"));
                    getTempChapterId.put(y, globalValue.chapterArray.getJSONObject(y).get("chapter_id") + "");
                    getTempChapterStatus.put(y, "false");
                    getTempChapterSelect.put(y, "false");
                    // A chapter that is not free and has no right gets "" in both maps rather than
                    // "true" or "false", so it is neither downloaded nor selectable.
                    if ((globalValue.chapterArray.getJSONObject(y).get("isfree").equals("N")) && (globalValue.chapterArray.getJSONObject(y).get("right").equals("N"))) { //無權限章節
                        Log.d("NovelChapterContent", "20180627 無權限章節 ");
                        getTempChapterStatus.put(y, "");
                        getTempChapterSelect.put(y, "");
                    } else {
                        for (int z = 0; z < chapterContentItems.size(); z++) {
                            Log.d("NovelChapterContent", "20180627 比對章節 ID : " + chapterContentItems.get(z).chapterId);
                            if (getTempChapterId.get(y).equals(chapterContentItems.get(z).chapterId)) {
                                Log.d("NovelChapterContent", "20180627 有 已下載 項目 ");
                                getTempChapterStatus.put(y, "true");
                                globalValue.hasDownloaded.put(chapterId, true);//設定trusr為已下載內容
                                downloadingCount++;
                                break;
                            } else if (z == chapterContentItems.size() - 1 && !getTempChapterId.get(y).equals(chapterContentItems.get(z).chapterId)) {
                                Log.d("NovelChapterContent", "20180627 有 未下載 項目 ");
                                getTempChapterStatus.put(y, "false");
                                getTempChapterSelect.put(y, "false");
                                globalValue.hasNotDownloaded.put(chapterId, true);//設定trusr為未下載內容
                                downloadingCount++;
                            }
                        }
                    }
                }
            } else {
                for (int y = 0; y < globalValue.chapterArray.length(); y++) {
                    Log.d("NovelChapterContent", "20180627 章節 ID " + y + ": " + globalValue.chapterArray.getJSONObject(y).get("chapter_id"));
                    getTempChapterStatus.put(y, "false");
                    getTempChapterSelect.put(y, "false");
                    if ((globalValue.chapterArray.getJSONObject(y).get("isfree").equals("N")) && (globalValue.chapterArray.getJSONObject(y).get("right").equals("N"))) { //無權限章節
                        getTempChapterStatus.put(y, "");
                        getTempChapterSelect.put(y, "");
                        Log.d("NovelChapterContent", "20180627 無權限章節 ");
                    } else {
                        Log.d("NovelChapterContent", "20180627 有權限章節，數量 + 1  " );
                        downloadingCount++;
                    }
                }
                globalValue.hasDownloaded.put(chapterId, false); //設定trusr為已下載內容
                Log.d("NovelChapterContent", "20180627 無 已下載 項目 ");
                globalValue.hasNotDownloaded.put(chapterId, true);//設定trusr為未下載內容
                Log.d("NovelChapterContent", "20180627 有 未下載 項目 ");
            }
            // Both maps are keyed by index in chapterArray, not by chapter id.
            globalValue.chapterStatusMap.put(chapterId, getTempChapterStatus);
            globalValue.chapterSelectMap.put(chapterId, getTempChapterSelect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //將全部取消 被點選的item
    private void resetDownloadState() {
        try {
            Map<Integer, String> temp_chapterStatus = new HashMap<Integer, String>();
            // This drops the fresh map: status and select now hold the same map instance for this
            // chapter, so a later edit to one shows in the other.
            temp_chapterStatus = globalValue.chapterSelectMap.get(chapterId);
            globalValue.chapterStatusMap.put(chapterId, temp_chapterStatus);
            globalValue.hasDownloaded.put(chapterId, false); //設定trusr為已下載內容
            // Downloaded false with not-downloaded true picks the "never downloaded" look in
            // updateDownloadUi.
            globalValue.hasNotDownloaded.put(chapterId, true); //設定trusr為未下載內容
            updateDownloadUi();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //立即扣點購買章節
    static void buyChapter(NovelChapterFragment fragment, int position) {
        try {
            String contentType = "";
            switch (fragment.globalValue.bookInfo.getString("contenttype")) {
                case "1":
                    contentType = "讀小說";
                    break;
                case "2":
                    contentType = "出版創作";
                    break;
                case "3":
                    contentType = "有聲書";
                    break;
                default:
                    break;
            }
            // The tracking label joins title, category and chapter title with "/". A missing JSON
            // field only skips tracking and never stops the purchase.
            TrackingUtil.sendEvent(MyGlobalValue.getActivity(), "文章頁", "立即扣點",
                    fragment.globalValue.bookInfo.getString("title") + "/" + fragment.titleView.getText().toString(),
                    "市集/" + contentType + "/文章頁/" + fragment.globalValue.bookInfo.getString("main_category") + "/"
                    + fragment.globalValue.bookInfo.getString("sub_category") + "/" + fragment.globalValue.bookInfo.getString("title") + "/"
                    + fragment.titleView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("NovelChapterContent", "getMember_id: " + fragment.globalValue.memberId);
        // The token itself is never logged, only whether it is present.
        Log.d("NovelChapterContent", "getUm2: " + (fragment.globalValue.memberToken != null ? "[hidden]" : "null"));
        if (fragment.globalValue.memberToken != null && !fragment.globalValue.memberToken.equals("")) {
            // Auto-buy flags are kept per member, in a preferences file named "KeepOn" plus the
            // member id, keyed by chapter id.
            SharedPreferences sharedPreferences = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + fragment.globalValue.memberId, 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Log.d("NovelChapterContent", "20180705 buyChapter 紀錄是否自動購買 " + fragment.chapterId + " : " + sharedPreferences.getString(fragment.chapterId, "false"));
            // A missing entry reads as "false". The flag is only ever set to "true" here, and only
            // when the box at position is checked.
            if (sharedPreferences.getString(fragment.chapterId, "false").equals("false")) {
                Log.d("NovelChapterContent", "20180705 buyChapter 目前勾選狀態 : " + fragment.checkBoxes[position].isChecked());
                if (fragment.checkBoxes[position].isChecked()) {
                    // commit writes synchronously, so the flag is stored before the point check
                    // starts.
                    editor.putString(fragment.chapterId, "true").commit();
                    Log.d("NovelChapterContent", "20180705 buyChapter 紀錄是否自動購買 : " + sharedPreferences.getString(fragment.chapterId, "false"));
                }
            }
            Activity activity = MyGlobalValue.getActivity();
            PointAuthTask task = new PointAuthTask(activity, MyGlobalValue.getActivity(), new PointAuthListener(fragment, position));
            task.failListener = new PointAuthFailListener(fragment, position);
            PointAuthTask authTask = task.setAuthType("1");
            authTask.token = fragment.globalValue.memberToken;
            // Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
            // serial executor.
            authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://api.bookstore.example/dcstore/PointAuth"});
            return;
        }
        //未登入時記錄要購買的章節
        fragment.globalValue.pendingPage = NavigationUtil.TargetPage.NovelChapterContent;
        fragment.globalValue.pendingChapterPosition = String.valueOf(position);
        fragment.globalValue.pendingNovelId = fragment.novelId;
        ((MainActivity) fragment.getActivity()).openLoginPage();
    }

    //更新下載的UI
    private void updateDownloadUi() {
        try {
            // Only three flag combinations are handled. If both are false the icons keep whatever
            // they showed before.
            if (globalValue.hasDownloaded.get(chapterId) && globalValue.hasNotDownloaded.get(chapterId)) {  //有下載 及 有未下載 項目 (選擇下載全部)
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_b);
                globalValue.downloadLabel.setTextColor(Color.BLACK);
                globalValue.downloadBadge.setVisibility(View.VISIBLE);
                globalValue.deleteIcon.setImageResource(R.drawable.icon_garbage_b);
                globalValue.deleteLabel.setTextColor(Color.BLACK);
            } else if (!globalValue.hasDownloaded.get(chapterId) && globalValue.hasNotDownloaded.get(chapterId)) {  //無下載 及 有 未下載 項目 (未下載過)
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_b);
                globalValue.downloadLabel.setTextColor(Color.BLACK);
                globalValue.downloadBadge.setVisibility(View.GONE);
                globalValue.deleteIcon.setImageResource(R.drawable.icon_garbage_g);
                globalValue.deleteLabel.setTextColor(getResources().getColor(R.color.word));
            } else if (globalValue.hasDownloaded.get(chapterId) && !globalValue.hasNotDownloaded.get(chapterId)) {  //有下載 及 無 未下載 項目 (下載完後)
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_g);
                globalValue.downloadLabel.setTextColor(getResources().getColor(R.color.word));
                globalValue.downloadBadge.setVisibility(View.GONE);
                globalValue.deleteIcon.setImageResource(R.drawable.icon_garbage_b);
                globalValue.deleteLabel.setTextColor(Color.BLACK);
            }
            // Runs after the state branches so that offline always greys the download button,
            // whatever the download state is.
            if (!globalValue.isNetworkAvailable(MyGlobalValue.getActivity())) { //如果是無網路
                globalValue.downloadIcon.setImageResource(R.drawable.icon_download_g);
                globalValue.downloadLabel.setTextColor(getResources().getColor(R.color.word));
                globalValue.downloadBadge.setVisibility(View.GONE);
            }
            Log.d("NovelChapterContent", "20180627 更新 recyclerView");
            // Setting a new layout manager makes the list lay out and bind its rows again with the
            // new state.
            globalValue.recyclerView.setLayoutManager(new LinearLayoutManager(MyGlobalValue.getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists. addFragment is the only place that adds to
         * them, which keeps the same index pointing at a page and its title.
         */
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public final int getCount() {
            return this.fragments.size();
        }

        public final CharSequence getPageTitle(int pos) {
            return this.titles.get(pos);
        }

        public final Fragment getItem(int pos) {
            return this.fragments.get(pos);
        }

        /**
         * super is not called, so the adapter never detaches a page once it has been added.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
