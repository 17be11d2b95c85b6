package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelChapterFragment extends Fragment {
    private ImageView wordIcon;
    NoScrollViewPager pager2;
    TextView[] pageLabels;
    private RelativeLayout buyLayout;

    MyGlobalValue globalValue;//使用全域變數

    RelativeLayout contentLayout;//該章節的內容

    //中間章節內容
    CheckBox[] checkBoxes;//中間章節內容的訂閱checkbox
    TextView titleView;//章節內容的title

    //fragment內容
    private String chapterId;//這個fragment的章節id
    private FrameLayout fragmentLayout;

    private Boolean enabled = true;
    private int currentIndex = 0;
    private Runnable pendingTask;

    String novelId;//該章節的小說id
    String[] chapterIds;//章節id
    Boolean barsHidden = true;
    Boolean animating = false;

    File cacheFile;

    Boolean autoBuyPending = false;

    private int downloadingCount = 0;

    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                final String msg = paramAnonymousIntent.getAction();
                // Only this action is handled; a missing extra leaves the setting unchanged. Any
                // exception thrown here, including from a null action, ends in hideLoadingViews().
                if (msg.equals("NovelChapterContent_updata")) {
                    String KeepOneditor = paramAnonymousIntent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent","20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : "+KeepOneditor);
                    if (KeepOneditor != null) {
                        applyKeepOnSetting(KeepOneditor);
                    }
                }
            }
            catch (Exception localException){
                globalValue.hideLoadingViews();
            }

        }
    }

    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The fragments and titles lists are parallel, so index i of each describes the same page.
         * Add through this method only, so the two never differ in length.
         */
        public final void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        /**
         * Left empty so the base adapter never detaches a page. A fragment that scrolls off screen
         * stays attached.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public final void readChapter(final Context context, final int position) {
        String tempString = "";
        boolean bool = this.globalValue.loginAccount != null && !this.globalValue.loginAccount.equals("");
        if (bool) {
            tempString = this.globalValue.accountKey;
        }else{
            tempString = "GUEST";
        }
        // The account is fixed here so the anonymous provider can capture it. It is the accountKey
        // when logged in, otherwise "GUEST".
        final String account = tempString;

        ApiRequestTask e = (new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getRequestKeys() {
                return new String[]{"account","id","chapter_id"};
            }
            @Override
            public String[] getRequestValues() {
                // The position is captured when readChapter is called, so it must index chapterIds
                // at that time.
                return new String[]{account, NovelChapterFragment.this.novelId, NovelChapterFragment.this.chapterIds[position]};
            }
        }));
        e.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String param1String) {
                try {
                    JSONObject jsonObject = new JSONObject(param1String);
                    Log.d("NovelChapterContent","status : " + jsonObject.get("status").toString());
                    if(jsonObject.get("status").toString().equals("200")) {
                        Log.d("NovelChapterContent","20180106 200");
                    }else{
                        Log.d("NovelChapterContent","20180106 ReadChapter ERROR");
                    }
                    //判斷閱讀亮度浮動
                    if(globalValue.brightnessPanelOpen){
                        globalValue.readPosition =0;
                        globalValue.loadingFlag = true;
                        globalValue.toggleBrightnessPanel();
                    }

                    //取得上一頁的類別
                    Log.d("NovelChapterContent","前一頁 : "+ globalValue.currentPageType);
                    //處理書架閱讀進度
                    String tempString2 = "";
                    // The account is worked out again from the login state at response time, not
                    // at request time.
                    boolean bool2 = globalValue.loginAccount != null && !globalValue.loginAccount.equals("");
                    if (bool2) {
                        tempString2 = globalValue.accountKey;
                    }else{
                        tempString2 = "GUEST";
                    }
                    final String account2 = tempString2;
                    String updateTime = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                    String timestamp2 = updateTime.substring(0, updateTime.length());
                    // get(0) needs at least one record. With none, the catch below swallows the
                    // exception, and the content request at the end never runs.
                    List<BookRecord> s = globalValue.chapterDao.findBooks(novelId, account2);//取得目前小說的本子
                    // Only when coming from the second bookcase is the first record marked for
                    // sync and stamped with the current time. An empty progress is stored as "0".
                    if(globalValue.currentPageType == PageTypes.PageType.SecondBookCase || globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment){
                        Log.d("size 2184 : ", ""+s.size());
                        if(s.get(0).readProgress.equals("")){
                            s.get(0).readProgress = "0";
                        }
                        s.get(0).needsSync = "true";
                        s.get(0).updateTime = timestamp2;
                        globalValue.chapterDao.updateBook(s.get(0));
                    }

                    //更新本地最後閱讀章節
                    Log.d("NovelChapterContent","20181204 會執行到 ReadChapter 更新本地 chapter_id : "+ chapterIds[position] + " , position : " + position);
                    List<BookRecord> book = globalValue.chapterDao.findBooks(novelId, account2);//由小說id與用戶資訊來取得此本小說
                    // extraJson must parse as a JSON object. If it does not, the JSONException
                    // skips the rest of this handler, including the content fetch.
                    JSONObject extraData = new JSONObject(book.get(0).extraJson);
                    extraData.put("last_reading_chapter_id", chapterIds[position]);//更新本地最後閱讀章節
                    book.get(0).extraJson = extraData.toString();
                    globalValue.chapterDao.updateBook(book.get(0));
                    Log.d("NovelChapterContent","20181204 換頁時 本地 紀錄最後閱讀章節 : "+ extraData.getString("last_reading_chapter_id"));

                    //取得章節自動購買記錄
                    SharedPreferences sharedPreferences = MyGlobalValue.getActivity().getSharedPreferences("KeepOn" + globalValue.accountKey, 0);
                    sharedPreferences.edit();
                    Log.d("NovelChapterContent","20180705 ReadChapter 紀錄是否自動購買 " + chapterId + " : " + sharedPreferences.getString(chapterId, "false"));

                    //試看一段
                    if (globalValue.chapterJson.getJSONObject(position).get("isfree").equals("N") && globalValue.chapterJson.getJSONObject(position).get("right").equals("N") && globalValue.loginAccount != null && !globalValue.loginAccount.equals("") && sharedPreferences.getString(chapterId, "false").equals("true")) {
                        checkBoxes[position].setChecked(true);
                        globalValue.lockView.setVisibility(View.VISIBLE);
                    }else {
                        globalValue.lockView.setVisibility(View.GONE);
                        if(sharedPreferences.getString(chapterId,"false").equals("false")) {//自動購買沒打勾
                            checkBoxes[position].setChecked(false);
                            checkBoxes[globalValue.selectedPosition].setChecked(false);
                            // The current position is remembered so the next page change can
                            // update the checkbox of this page.
                            globalValue.selectedPosition = position;
                        } else {
                            checkBoxes[position].setChecked(true);
                            checkBoxes[globalValue.selectedPosition].setChecked(true);
                            globalValue.selectedPosition = position;
                        }
                    }
                    //免費章節
                    if (globalValue.chapterJson.getJSONObject(position).get("isfree").equals("N") && globalValue.chapterJson.getJSONObject(position).get("right").equals("N")) {
                        wordIcon.setImageResource(R.drawable.icon_worddis);
                    }else {
                        wordIcon.setImageResource(R.drawable.icon_word);
                    }

                    //重新取得章節
                    NovelChapterFragment fragment = NovelChapterFragment.this;
                    ApiRequestTask contentTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterParamsProvider(fragment, position));
                    contentTask.responseListener = new ChapterResponseListener(fragment, position);
                    ApiRequestTask contentRequest = contentTask.setSuffix("");
                    contentRequest.account = fragment.globalValue.loginAccount;
                    contentRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://reader.example/dcstore/ShowStoreProductChapterContent"});
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        };
        ApiRequestTask request = e.setSuffix("");
        request.account = globalValue.loginAccount;
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://reader.example/dcstore/ReadChapter"});
    }

    public final void onDataChanged(String chapter_id, String action, List<Integer> page_list) {
        try {
            // Broadcasts for any other chapter are ignored.
            if(!chapter_id.equals(chapterId)){
                Log.d("NovelChapterContent","20180627 換別本書在閱讀了，資料不用更新");
                return;
            }
            // "new" resets the count and refreshes, "buy" adds one to the count, "update" applies
            // the page list, and "delete" resets the state. Any other action does nothing.
            switch (action){
                case "new":
                    Log.d("NovelChapterContent","20180627 new");
                    downloadingCount = 0;
                    refreshDownloadState();
                    break;
                case "buy":
                    Log.d("NovelChapterContent","20180627 buy");
                    downloadingCount++;
                    break;
                case "update":
                    Log.d("NovelChapterContent","20180627 update");
                    applyPageList(page_list);
                    break;
                case "delete":
                    Log.d("NovelChapterContent","20180627 delete");
                    resetDownloadState();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
