/*
 * Builds a book's chapter directory for a RecyclerView from the chapter list in the shared
 * application state (globalValue.bookInfoJson), showing each chapter's title with a lock icon and
 * point price, and fetching a chapter's content when a row is tapped. loadData, run from the
 * constructor, parses and sorts that list into parallel per-chapter arrays plus a list of string
 * indices that maps adapter rows to chapters; binding, clicks and the newest-chapter block all
 * read through that mapping. Book type "1" shows at most five rows and also fills the
 * newest-chapter views held in global state; type "2" adds a load-more footer row when there are
 * exactly 200 chapters. Ascending or reversed order is applied when a phone holder is created,
 * from flags in global state. A tap checks the local book record, shows the global mask and
 * spinner, runs the request on the thread pool and, on status "200", stores the reply globally and
 * switches to the chapter fragment.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookInformationDirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled from the "id" key of the book JSON by loadData; it is both the DAO lookup key and the
     * "id" request parameter in loadChapter.
     */
    String bookId; //書籍ID
    MyGlobalValue globalValue;
    Activity activity;
    private String bookType;
    private Context context;
    private String deviceType;
    private JSONObject bookInfo;
    private final String logTag="BookInformationDirectoryAdapter";
    private View rootView;
    private int totalCount;
    /**
     * After loadData both names point to the order-sorted "list" array; the newest-chapter block
     * and its click listener read its last element.
     */
    private JSONArray chapters, sortedChapters;
    private Boolean[] unlockedFlags;
    /**
     * Sized by the number of keys in the book object, not by the chapter count; only slot 0, the
     * book cover, is filled.
     */
    private String[] coverUrls;
    /**
     * Parallel arrays sized to the chapter count: slot i describes the i-th chapter of the sorted
     * list, whose index is stored as the string "i" in visibleIndices.
     */
    private String [] chapterIds, titles, freeFlags, points, publishTimes, orders, versions, rights;
    private ItemClickListener itemClickListener=null;
    /**
     * View type ids; they must stay distinct from VIEW_TYPE_FOOTER (999).
     */
    private final int VIEW_TYPE_PHONE=0, VIEW_TYPE_PAD=1;
    private List<String> sortBuffer = new ArrayList<>();
    /**
     * Snapshot of visibleIndices taken at the end of the constructor in ascending order; the
     * "sort" branch of onCreateViewHolder copies it back to undo a reverse sort.
     */
    private List<String> originalIndices;
    /**
     * Row-to-chapter map: the entry at a row position is a chapter index as a decimal string, e.g.
     * after reversing three chapters row 0 holds "2".
     */
    private List<String> visibleIndices=new ArrayList<>();
    private List<String> sortedIndices = new ArrayList<>();
    /**
     * Reading rights by chapter index, not by row: true only when the chapter's "right" is exactly
     * "Y".
     */
    private List<Boolean> rightFlags = new ArrayList<>();

    /**
     * Needs globalValue.bookInfoJson to be set; any failure while reading it is caught and
     * printed, leaving the adapter with whatever loadData managed to fill, possibly no rows.
     */
    public BookInformationDirectoryAdapter(Activity a, Context c, String  deviceType, String bookType){
        this.activity = a;
        this.context = c;
        this.deviceType = deviceType;
        this.bookType = bookType;
        globalValue = (MyGlobalValue) activity.getApplication();

        //載入所有需要的資料
        try {

            bookInfo = globalValue.bookInfoJson;
            coverUrls = new String[bookInfo.length()]; //存放書籍封面圖，0是本書封面

            try{
                // With a book object of no keys the array has length 0 and this write throws,
                // which the inner catch absorbs before loadData runs.
                coverUrls[0]= bookInfo.get("imgcover").toString(); //0 書籍封面
            } catch (JSONException je) {je.printStackTrace();}
            catch (Exception e) { e.printStackTrace(); }
            loadData(false);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Taken after loadData, so it holds "0".."n-1" in sorted-list order, or fewer entries if
        // parsing stopped early.
        originalIndices = new ArrayList<>(visibleIndices);

    }

    /**
     * Declares no methods; the root-view click hook in onCreateViewHolder only tests it for null.
     */
    public interface ItemClickListener{}

    /**
     * Looks its views up on the rootView field rather than the itemView argument, so it works only
     * when constructed right after onCreateViewHolder assigns the freshly inflated row to
     * rootView.
     */
    final class ChapterViewHolder extends RecyclerView.ViewHolder{
        ImageView lockIcon;
        TextView titleView;
        RelativeLayout container;
        TextView pointView;
        TextView lineView;
        public ChapterViewHolder(View itemView) {
            super(itemView);
            lockIcon = (ImageView) rootView.findViewById(R.id.adapter_bookinformation_image);
            titleView = (TextView)rootView.findViewById(R.id.adapter_bookinformation_textview);
            pointView = (TextView)rootView.findViewById(R.id.adapter_bookinformation_point);
            lineView = (TextView)rootView.findViewById(R.id.adapter_bookinformation_line);
            container = (RelativeLayout)rootView.findViewById(R.id.adapter_bookinformation_all);
        }
    }


    /**讀取章節內容，成功後切換至章節頁面**/
    private void loadChapter(Context context, final String chapterId, final int position){
        // A signed-in user is identified by a non-empty loginToken. Otherwise the database lookup and
        // the preferences file both use the "GUEST" account.
        String account = "GUEST";
        if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) { //當前使用者id
            account = globalValue.account; //當前使用者帳號
        }
        List<BookRecord> dbList = globalValue.productDao.findByProductAndAccount(bookId, account);
        Log.d("size", "" + dbList.size());
        // Assumes the database has at least one record for this book and account. With an empty
        // result nothing is loaded.
        if (dbList.isEmpty()) {
            return;
        }
        // Only the first matching record is consulted, even when the lookup returns several.
        String FreeReading = dbList.get(0).isShelf;
        // Only a book on sale (is_shelf "Y") leads to a request, free or charged; the reader locks
        // paid chapters. For any other value a tap does nothing.
        if (FreeReading.equals("Y")) {
            // Preferences live in a file named after the account, so GUEST and each signed-in
            // account keep separate flags.
            SharedPreferences mPrefs = context.getSharedPreferences(account, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            String FreeRead = mPrefs.getString(bookId, "true");
            if (FreeRead.equals("true")) {// 是否需要輸入推廣碼
                FreeReading = dbList.get(0).authorize; //是否需要推廣碼 Y/N
                if (FreeReading.equals("Y")) {
                    String Promotion = dbList.get(0).promoTag;//推廣碼
                    if (Promotion.equals("N")) { //無推廣碼問題
                    }
                }
            }
            String mappingId = globalValue.bookMappingId; //書籍mapping id
            // Once a chapter is opened the auto-show flag keyed by the mapping id becomes "false";
            // commit writes synchronously, so it is saved before the request starts.
            String autoShowList = mPrefs.getString(mappingId, "true");
            if (autoShowList.equals("true")) {
                editor.putString(globalValue.bookMappingId, "false").commit();
            }
            // Both directory page types show the same mask; on any other page only the spinner
            // below appears.
            if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformation) { //顯示目錄章節視窗
                globalValue.maskView.setVisibility(View.VISIBLE);
            } else if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformationDirectory) {
                globalValue.maskView.setVisibility(View.VISIBLE);
            }
            globalValue.loadingView.setVisibility(View.VISIBLE); //顯示進度轉圈
            //取得免費試閱文章
            ApiRequestTask api = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                @Override
                public String[] getParamNames() {
                    return new String[]{"id", "chapter_id", "account", "ver"};
                }

                @Override
                public String[] getParamValues() {
                    if(globalValue.loginToken != null) {
                        // A non-null loginToken sends the account here, even when loginToken is empty. The
                        // "ver" parameter is always sent empty.
                        return new String[]{bookId, chapterId, globalValue.account, ""};
                    }
                    return new String[]{bookId, chapterId, "GUEST", ""};

                }
            });
            // The parsed reply is stored globally before its status is checked, so it is in place
            // when the chapter page is shown.
            api.responseListener = new ApiRequestTask.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        globalValue.chapterContentJson = json;
                        Log.d(logTag, "status : " + globalValue.chapterContentJson.get("status").toString());
                        // The page is switched only when the response status is "200". Any other
                        // status leaves the loading views as they are; a parse failure hides them.
                        if(globalValue.chapterContentJson.get("status").toString().equals("200")) {
                            if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformation) {
                                // The current reader type is passed as the page being left;
                                // position is the chapter's index in the sorted list, not the
                                // adapter row.
                                FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.BookInformation,
                                        NovelChapterFragment.newInstance(bookId, position), NovelChapterFragment.getPageType());
                            } else {
                                FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.BookInformationDirectory,
                                        NovelChapterFragment.newInstance(bookId, position), NovelChapterFragment.getPageType());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        globalValue.maskView.setVisibility(View.GONE);
                        globalValue.loadingView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        globalValue.maskView.setVisibility(View.GONE);
                        globalValue.loadingView.setVisibility(View.GONE);
                    }
                }
            };
            ApiRequestTask task = api.setRequestType("0");
            // The cookie is the raw login token, which is null for a guest without one.
            task.cookie = globalValue.loginToken;
            // THREAD_POOL_EXECUTOR lets this request run in parallel with other AsyncTasks instead
            // of queuing behind them on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://books.example/dcstore/ShowStoreProductChapterContent");
        }
    }
    /**
     * Holds the load-more text and spinner for the extra last row that getItemCount adds.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView loadMoreText;
        ProgressBar loadMoreProgress ;
        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }
    /**
     * Starts at 0, which matches none of the STATE_ constants, so a footer bound before any state
     * is set keeps its layout text with the spinner hidden.
     */
    private int loadState = 0;  // 上拉刷新的Footer所在該有狀態

    private final int VIEW_TYPE_FOOTER = 999;
    private final int STATE_LOADING_NEW = 998;
    private final int STATE_LOADING = 997;
    private final int STATE_ALL_LOADED = 996;

    /**
     * isAdd must not be null, because comparing the Boolean to true unboxes it; with false the
     * state is only stored and appears at the footer's next bind.
     */
    public final void setLoadState(int loadState, Boolean isAdd) {
        this.loadState = loadState;
        if(isAdd==true) {
            notifyDataSetChanged();
        }
    }
    //載入畫面所有資料
    public final void loadData(Boolean isAdd){
        // Can be rerun: it clears the row map and rights list and reallocates every array from the
        // current bookInfoJson, but originalIndices is not refreshed, so a later "sort" restore
        // uses the constructor's snapshot. A JSON error is printed and stops parsing where it
        // occurred.
        try {
            String chaptersString = globalValue.bookInfoJson.toString();
            Log.d(logTag, chaptersString);
            // Parsing a string copy means the chapter array used here is separate from the one
            // inside the global object.
            JSONObject chapterWholeObj = new JSONObject(chaptersString);
            chapters = chapterWholeObj.getJSONArray("list"); //目錄所有章節列表
            // Everything below depends on this order: slot i of every array and index "i" in
            // visibleIndices refer to the i-th element after sorting, and the last element feeds
            // the newest-chapter block.
            sortedChapters = MyGlobalValue.sortJsonByIntKey(chapters, "order",false);//對資料依order排序
            chapters=sortedChapters;
            Log.d(logTag, "20190114 目錄筆數 : " + chapters.length()); //目錄所有章節數

            bookId = globalValue.bookInfoJson.get("id").toString();
            chapterIds = new String[chapters.length()]; //所有章節的chapter_id
            titles = new String[chapters.length()]; //所有章節的標題
            freeFlags = new String[chapters.length()]; //是否為免費章節標籤
            points = new String[chapters.length()]; //所有章節的點數資訊
            publishTimes = new String[chapters.length()]; //所有章節的發布時間
            orders = new String[chapters.length()]; //所有章節的順序號
            versions = new String[chapters.length()]; //所有章節的版號
            rights = new String[chapters.length()]; //所有章節的閱讀權限
            unlockedFlags = new Boolean[chapters.length()]; //存放各章節是否解鎖

            visibleIndices.clear();
            rightFlags.clear();
            // visibleIndices was cleared just above, so its size is 0 here and totalCount becomes
            // chapters.length(); the five-row limit comes from getItemCount.
            if (bookType.equals("1") && visibleIndices.size()> 5) {
                // 單書先取5篇, 若是只有5篇以內則取全部
                totalCount = 5;
            } else {
                totalCount = chapters.length();
            }
            Log.d(logTag, "20190128 type : " + bookType);
            Log.d(logTag, "20190128 總目錄數量 totalCount : "+ totalCount);
            // Each chapter needs all eight keys; a missing one throws JSONException, leaving later
            // slots null and visibleIndices shorter than the arrays.
            for (int i = 0; i < totalCount; i++) { //陣列逐一紀錄數值
                chapterIds[i] = chapters.getJSONObject(i).getString("chapter_id");
                // Html.fromHtml turns tagged or entity-encoded titles into plain text, e.g.
                // "A&amp;B" becomes "A&B".
                titles[i] = Html.fromHtml(chapters.getJSONObject(i).getString("title")).toString();
                freeFlags[i] = chapters.getJSONObject(i).getString("isfree");
                points[i] = chapters.getJSONObject(i).getString("point");
                publishTimes[i] = chapters.getJSONObject(i).getString("publishtime");
                orders[i] = chapters.getJSONObject(i).getString("order");
                versions[i] = chapters.getJSONObject(i).getString("ver");
                rights[i] = chapters.getJSONObject(i).getString("right");
                // add(i, ...) on a list of size i appends, so the list grows as "0", "1", ... in
                // sorted order.
                visibleIndices.add(i,String.valueOf(i));
                if (rights[i].equals("Y")){
                    rightFlags.add(true);
                    Log.d(logTag,"取得閱讀權限");
                }else {
                    Log.d(logTag, "未取得閱讀權限");
                    rightFlags.add(false);
                }
            }
            // 單書頁顯示最新一話
            if (bookType.equals("1")) {
                Log.d(logTag, "20190128 單書頁處理最新文章區塊");
                // The newest chapter is the last element of the sorted list; with no chapters the
                // index is -1 and the lookup throws JSONException, which is caught below, skipping
                // this block and the isAdd refresh.
                int id =  chapters.length()-1;
                // For a free chapter the lock icon and price text are left as they were.
                if (chapters.getJSONObject(id).getString("isfree").equals("1")
                        || chapters.getJSONObject(id).getString("isfree").equals("Y")) { //表示是免費的
                    //do nothing
                }else {
                    if(chapters.getJSONObject(id).getString("right").equals("Y")){
                        globalValue.latestChaptersImage.setImageResource(R.drawable.icon_lockoff);
                        globalValue.latestChapterPointView.setText("");
                    }else {
                        globalValue.latestChaptersImage.setImageResource(R.drawable.icon_lockon);
                        // Price text is the "point" value followed by 點, e.g. "30" shows as 30點.
                        globalValue.latestChapterPointView.setText(chapters.getJSONObject(id).getString("point") + "點");
                    }
                } //如果不是免費文
                globalValue.latestChaptersView.setText(Html.fromHtml(chapters.getJSONObject(id).getString("title")));
                // Replaces any earlier listener on the layout and opens the newest chapter,
                // passing its sorted-list index as the position.
                globalValue.latestChapterLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { //點擊讀取該章節資訊
                        try {
                            loadChapter(context, chapters.getJSONObject(id).getString("chapter_id"), id);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Only a call with isAdd true marks the footer as fully loaded and redraws; the
            // constructor passes false.
            if (isAdd) {
                loadState = STATE_ALL_LOADED;  // 修正狀態
                notifyDataSetChanged();//然後呼叫AndroidUI更新介面
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final
    int getItemCount() {
        // Recomputes totalCount from visibleIndices on each call. For book type "1": 8 chapters
        // give 5 rows, 3 give 3, and exactly 5 falls to the last branch and also gives 5. Other
        // types give one row per chapter, except exactly 200, which gives 201 so the footer has a
        // slot.
        if (bookType.equals("1") && visibleIndices.size()> 5) {
            // 單書最多只給幾筆資料
            totalCount = 5;
        }else if (bookType.equals("1") && visibleIndices.size()< 5) {
            totalCount = visibleIndices.size();//全部內容
        } else {
            totalCount = visibleIndices.size(); //全部內容
            if (totalCount==200){ //目錄剛好200筆時多留一格給Footer
                return totalCount + 1;
            }else {
                return totalCount;
            }
        }
        return totalCount;
    }

    @Override
    public final int getItemViewType(int position) {
        //如果是單書判斷是phone還是pad, 並設定對位元件生成
        if (bookType.equals("1")) {
            // deviceType is compared with ==, that is by reference, so only the same String
            // instance as these literals matches; anything else ends in VIEW_TYPE_PHONE below.
            if (deviceType=="PHONE_TYPE") {
                return VIEW_TYPE_PHONE;
            }else if (deviceType=="PAD_TYPE"){
                return VIEW_TYPE_PAD;
            }
        }else if(bookType.equals("2")){
            // A footer is chosen only for type "2" with exactly 200 sorted chapters, at the extra
            // position 200 that getItemCount adds.
            if (chapters.length()==200){
                if (position + 1 == getItemCount()) {
                    return VIEW_TYPE_FOOTER;//最後一個的地方加入一個footer試圖
                }
            }

        }
        // Used for every other case, so rows of types other than "1" and "2" use the phone layout.
        return VIEW_TYPE_PHONE;
    }


    /**目錄內容呈現對應方式**/
    @Override
    public final
    void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Chapter
        if (holder instanceof ChapterViewHolder){
            // The worker thread only posts the binding back to the UI thread, so views are filled
            // on the main thread after onBindViewHolder returns, and a recycled holder keeps its
            // old content until then.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each lookup converts the row's string in visibleIndices to a chapter
                            // index; after a reverse sort row 0 maps to the last chapter.
                            Log.d(logTag,"title"+ titles[Integer.parseInt(visibleIndices.get(position))]);
                            // A chapter counts as free when isfree is "1" or "Y"; the same test
                            // picks the log line on click.
                            if (freeFlags[Integer.parseInt(visibleIndices.get(position))].equals("1") || freeFlags[Integer.parseInt(visibleIndices.get(position))].equals("Y")) {
                                ((ChapterViewHolder)holder).lockIcon.setVisibility(View.INVISIBLE);
                                ((ChapterViewHolder)holder).titleView.setText(titles[Integer.parseInt(visibleIndices.get(position))]);
                                ((ChapterViewHolder)holder).pointView.setVisibility(View.INVISIBLE);
                            } else {
                                // rightFlags is indexed by chapter, so it stays aligned with the
                                // arrays whatever order visibleIndices is in.
                                if (rightFlags.get(Integer.parseInt(visibleIndices.get(position)))==false){
                                    ((ChapterViewHolder)holder).lockIcon.setVisibility(View.VISIBLE);
                                    ((ChapterViewHolder)holder).lockIcon.setImageResource(R.drawable.icon_lockon);
                                    ((ChapterViewHolder)holder).titleView.setText(titles[Integer.parseInt(visibleIndices.get(position))]);
                                    ((ChapterViewHolder)holder).pointView.setVisibility(View.VISIBLE);
                                    ((ChapterViewHolder)holder).pointView.setText(points[Integer.parseInt(visibleIndices.get(position))]+"點");

                                }else {
                                    ((ChapterViewHolder)holder).lockIcon.setVisibility(View.VISIBLE);
                                    ((ChapterViewHolder)holder).lockIcon.setImageResource(R.drawable.icon_lockoff);
                                    ((ChapterViewHolder)holder).titleView.setText(titles[Integer.parseInt(visibleIndices.get(position))]);
                                    ((ChapterViewHolder)holder).pointView.setVisibility(View.INVISIBLE);
                                    ((ChapterViewHolder)holder).pointView.setText(points[Integer.parseInt(visibleIndices.get(position))]+"點");

                                }
                            }
                            ((ChapterViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (freeFlags[Integer.parseInt(visibleIndices.get(position))].equals("1") || freeFlags[Integer.parseInt(visibleIndices.get(position))].equals("Y")) {
                                        Log.d(logTag, "免費章節，導向小說內容 chapter_id : " + chapterIds[Integer.parseInt(visibleIndices.get(position))]);
                                    }
                                    // visibleIndices is read when the click happens, and the
                                    // chapter index, not the row, is passed on, so the chapter
                                    // opened follows the order current at click time.
                                    loadChapter(context, chapterIds[Integer.parseInt(visibleIndices.get(position))], Integer.parseInt(visibleIndices.get(position)));
                                }
                            });
                            // Type "1" rows get fixed sizes: 7dp top and bottom and 25dp right
                            // margin on the row, a 15dp square lock icon with 5dp side margins
                            // centred vertically, and no divider line; Math.round turns each
                            // dpToPx result into whole pixels.
                            if(bookType.equals("1")){
                                LinearLayout.LayoutParams buttonPadding = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                buttonPadding.setMargins(0, Math.round(globalValue.dpToPx(7,context)), Math.round(globalValue.dpToPx(25,context)), Math.round(globalValue.dpToPx(7,context)));
                                ((ChapterViewHolder)holder).container.setLayoutParams(buttonPadding);
                                RelativeLayout.LayoutParams imageButtonPadding = new RelativeLayout.LayoutParams(Math.round(globalValue.dpToPx(15,context)), Math.round(globalValue.dpToPx(15,context)));
                                imageButtonPadding.setMargins(Math.round(globalValue.dpToPx(5,context)), 0, Math.round(globalValue.dpToPx(5,context)), 0);
                                imageButtonPadding.addRule(RelativeLayout.CENTER_VERTICAL);
                                ((ChapterViewHolder)holder).lockIcon.setLayoutParams(imageButtonPadding);
                                ((ChapterViewHolder)holder).lineView.setVisibility(View.GONE);

                                switch (position) {
                                    case 0:
                                        ((ChapterViewHolder)holder).titleView.setText(((ChapterViewHolder)holder).titleView.getText());
                                        break;
                                    case 1:
                                        ((ChapterViewHolder)holder).titleView.setText(((ChapterViewHolder)holder).titleView.getText());
                                        break;
                                    case 2:
                                        ((ChapterViewHolder)holder).titleView.setText(((ChapterViewHolder)holder).titleView.getText());
                                        break;
                                    case 3:
                                        ((ChapterViewHolder)holder).titleView.setText(((ChapterViewHolder)holder).titleView.getText());
                                        break;
                                    case 4:
                                        ((ChapterViewHolder)holder).titleView.setText(((ChapterViewHolder)holder).titleView.getText());
                                        break;
                                    default:
                                        break;
                                }
                            }else if(bookType.equals("2")){
                            }
                        }
                    });
                }
            }).start();
        }else if (holder instanceof FooterViewHolder) {		//这里控制Footer上的UI改变
            // Hides the spinner first so any state without a case, including the initial 0, leaves
            // it hidden.
            FooterViewHolder fvh = (FooterViewHolder) holder;
            fvh.loadMoreProgress.setVisibility(View.GONE);
            switch (loadState) {
                case STATE_LOADING_NEW:
                    fvh.loadMoreText.setText("載入新資料");
                    fvh.loadMoreProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING:
                    fvh.loadMoreText.setText("載入中請稍候...");
                    fvh.loadMoreProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_ALL_LOADED:
                    fvh.loadMoreText.setText("已全數載完!");
                    fvh.loadMoreProgress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // The result is unused; the call only refreshes totalCount.
            getItemCount();

        }
    }

    /**依viewType建立章節或Footer的ViewHolder**/
    @Override
    public final
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PHONE) {
            // The row is inflated into rootView before the holder is built, which
            // ChapterViewHolder relies on.
            rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_bookinformation_phone, parent, false);

            ChapterViewHolder chapterViewHolder =new ChapterViewHolder(rootView);
            // Set on each new phone holder to the number of entries in visibleIndices, not the
            // capped row count.
            globalValue.chapterCount = visibleIndices.size();
            Log.d(logTag, "getBookInformationDirectory_Sort : " + globalValue.directorySortOrder);
            Log.d(logTag, "getBookInformationDirectory_Sort_enable : " + globalValue.sortPending);
            // Each pending request sorts at most once because sortPending is cleared first; both
            // flags live in global state, and directorySortOrder must not be null.
            if (globalValue.directorySortOrder.equals("reversesort")&& globalValue.sortPending) {

                globalValue.sortPending = false; //暫存頁面重回不必再次排序

                sortBuffer.clear();
                // Sorts the chapter indices numerically, highest first, e.g. "0","1","10","2"
                // becomes "10","2","1","0", whereas a string sort would give "2","10","1","0".
                Collections.sort(visibleIndices, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return Integer.parseInt(o2)-Integer.parseInt(o1);
                    }
                });
                Log.d(logTag,"測試排序 : "+visibleIndices.toString());
            }else if (globalValue.directorySortOrder.equals("sort")&&globalValue.sortPending){
                globalValue.sortPending = false; //暫存頁面重回不必再次排序
                visibleIndices.clear();
                // Replaces the list object with a copy of the constructor snapshot, restoring
                // ascending order; no notify is issued, so rows already bound keep their content
                // until rebound.
                visibleIndices = new ArrayList<>(originalIndices);
            }
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            v.getTag();
                        }
                    }
                });
            return chapterViewHolder;
        } else if(viewType==VIEW_TYPE_PAD){
            //Pad Nothing
        }else if (viewType == VIEW_TYPE_FOOTER){
            // Inflated fresh for each footer; its text and spinner are set in onBindViewHolder
            // from loadState.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            FooterViewHolder footerHolder = new FooterViewHolder(view);
            Log.d("Footer", "開始載入");
            return footerHolder;
        }

        return null;
    }
}
