/*
 * Backs a RecyclerView that shows one book header row followed by one row per chapter, built from
 * JSON kept in the shared application object. Creating the header holder parses the book and
 * chapter JSON into parallel arrays and index lists, and binding a chapter row reads from them, so
 * chapter rows depend on the header having been created. Binding work is posted to the UI thread
 * and checks the view tag to drop stale binds. A cover click starts a chain of API requests
 * (account, shelf, score, writer, forum) whose listeners call back into the request methods here.
 * The header's buttons download or delete a whole book for the current account.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChapterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final String logTag = "NovelChapterContentListAdapter";
    /**
     * Package-visible so the listener classes can show toasts on it. It is also used here to post
     * binding work to the UI thread and to resolve external files directories.
     */
    Activity activity;
    /**
     * The application object cast to MyGlobalValue. It holds the book JSON inputs, the login state
     * and the fields the request chain writes.
     */
    MyGlobalValue globalValue;
    private Context mContext;
    /**
     * Compared with "PHONE_TYPE" and "PAD_TYPE" in getItemViewType to choose the row type.
     */
    private String deviceIdType;
    private View itemView;
    private ViewTagListener listener;
    /**
     * These per-chapter arrays are all sized to the chapter list length and filled at the same
     * index i, after sorting. A row reaches them by parsing its entry in chapterIndexes.
     */
    private String[] chapterIds;
    private String[] chapterTitles;
    private String[] freeFlags;
    private String[] points;
    private String[] versions;
    private String[] rights;
    private String[] publishTimes;
    private String[] orders;
    private JSONObject bookInfo;
    /**
     * bookTitles, authors and covers are sized to the number of keys in bookDetailJson, but only
     * slot 0 is ever written or read.
     */
    private String[] bookTitles;
    private String[] authors;
    private String[] covers;
    /**
     * The "list" array of bookInfoJson after sorting by the integer "order" key. The per-chapter
     * arrays follow this order.
     */
    private JSONArray chapterList;

    /**
     * As the constants are used, TYPE_INFO marks chapter rows and TYPE_PHONE_CHAPTER marks the
     * book header row at position 0.
     */
    private final int TYPE_INFO = 0;
    private final int TYPE_PAD = 1;
    private final int TYPE_PHONE_CHAPTER = 2;

    /**
     * Holds true at index i when chapter i's "right" field is "Y". It is rebuilt together with the
     * arrays.
     */
    private List<Boolean> purchased = new ArrayList<Boolean>();
    /**
     * Holds "0" to "n-1" as strings, mapping a row's position minus one to an array slot. Its size
     * drives getItemCount, so it stays empty until the header holder has loaded the chapters.
     */
    private List<String> chapterIndexes = new ArrayList<>();
    private List<String> pendingIndexes = new ArrayList<>();
    private List<String> sortedIndexes = new ArrayList<>();
    /**
     * The "id" of bookInfoJson. It is used for the cover file path, the download-flag lookup and
     * both whole-book buttons.
     */
    private String bookId;

    /**
     * The activity's Application must be a MyGlobalValue, or the cast throws ClassCastException.
     */
    public ChapterListAdapter(Activity activity, Context context, String deviceType)
    {
        listener = null;
        this.activity = activity;
        this.mContext = context;
        this.deviceIdType = deviceType;
        this.globalValue = (MyGlobalValue) activity.getApplication();
    }


    /**
     * Creating the header (TYPE_PHONE_CHAPTER) is where all book and chapter data is loaded.
     * Creating a chapter row (TYPE_INFO) only inflates the row and records the chapter count.
     * TYPE_PAD creates no holder and returns null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if(viewType == TYPE_INFO)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bookinformation_phone, parent, false);
            holder = new ChapterViewHolder(itemView);
            // Copies the current number of loaded chapters into global state each time a chapter
            // row view is inflated.
            globalValue.chapterCount = chapterIndexes.size();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                    {
                        v.getTag();
                    }
                }
            });
        }
        else if(viewType == TYPE_PAD)
        {

        }
        else if(viewType == TYPE_PHONE_CHAPTER)
        {

            try
            {
                // Cover, title and author are each read in their own try block, so a missing key
                // leaves only that slot null. A null bookDetailJson throws at the log line and is
                // caught by the outer handler, which skips all chapter loading.
                bookInfo = globalValue.bookDetailJson;
                Log.d("20180212", "跑閱讀頁目錄抓不到資料 前 ? ");
                Log.d("20180212", "跑閱讀頁目錄抓不到資料 中 ? " + bookInfo.toString());
                Log.d("20180212", "跑閱讀頁目錄抓不到資料 後 ? ");

                covers = new String[bookInfo.length()];
                try
                {
                    covers[0] = bookInfo.get("imgcover").toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                bookTitles = new String[bookInfo.length()];
                try
                {
                    bookTitles[0] = bookInfo.get("title").toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                authors = new String[bookInfo.length()];
                try
                {
                    authors[0] = bookInfo.get("author").toString();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The chapters come from a fresh JSONObject parsed from bookInfoJson's text. The
                // list that is read and sorted therefore belongs to this parse, not to the shared
                // object.
                String bookInfoText = globalValue.bookInfoJson.toString();
                Log.d(logTag, bookInfoText);
                Boolean orderByAsc = false;
                JSONObject jsonObj = new JSONObject(bookInfoText);
                chapterList = jsonObj.getJSONArray("list");
                // orderByAsc is false, so the list is sorted by "order" in whatever direction the
                // helper uses for false. Index i below refers to this sorted position.
                chapterList = MyGlobalValue.sortJsonByIntKey(chapterList, "order", orderByAsc);
                // A missing "id" throws here, before any array is built, so the adapter keeps
                // whatever chapter data it had before.
                bookId = globalValue.bookInfoJson.get("id").toString();
                chapterIds = new String[chapterList.length()];
                chapterTitles = new String[chapterList.length()];
                freeFlags = new String[chapterList.length()];
                points = new String[chapterList.length()];
                publishTimes = new String[chapterList.length()];
                orders = new String[chapterList.length()];
                versions = new String[chapterList.length()];
                rights = new String[chapterList.length()];
                // Both lists are cleared before refilling, so creating the header a second time
                // does not append a duplicate set of chapters.
                purchased.clear();
                chapterIndexes.clear();

                // getString throws when a chapter lacks any of these keys. The loop then stops,
                // leaving later array slots null and chapterIndexes and purchased shorter than the
                // arrays. The row count shrinks to match.
                for (int i = 0; i < chapterList.length(); i++)
                {
                    chapterIds[i] = chapterList.getJSONObject(i).getString("chapter_id");
                    // The title passes through Html.fromHtml, so HTML entities and tags in the
                    // server text become plain characters.
                    chapterTitles[i] = Html.fromHtml(chapterList.getJSONObject(i).getString("title")).toString();
                    freeFlags[i] = chapterList.getJSONObject(i).getString("isfree");
                    points[i] = chapterList.getJSONObject(i).getString("point");
                    publishTimes[i] = chapterList.getJSONObject(i).getString("publishtime");
                    orders[i] = chapterList.getJSONObject(i).getString("order");
                    versions[i] = chapterList.getJSONObject(i).getString("ver");
                    rights[i] = chapterList.getJSONObject(i).getString("right");
                    // The index is stored as text, and every later lookup parses it back with
                    // Integer.parseInt. For example, entry 4 holds "4" and selects slot 4 of each
                    // array.
                    chapterIndexes.add(i, String.valueOf(i));

                    // Only the exact string "Y" counts as purchased. Any other "right" value,
                    // including "y" or "1", gives false.
                    if(rights[i].equals("Y"))
                        purchased.add(true);
                    else
                        purchased.add(false);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            sortedIndexes = new ArrayList<>(chapterIndexes);

            // The header view is inflated after the try blocks, so the header is still shown when
            // loading the JSON failed.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_novel_bookdata, parent, false);
            holder = new BookDataViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // For the phone type, position 0 is the book header and every other position is a chapter
        // row. The pad type gets TYPE_PAD at every position, and any other value falls through to
        // TYPE_INFO.
        if(deviceIdType == "PHONE_TYPE" && position != 0)
            return TYPE_INFO;
        else if(deviceIdType == "PAD_TYPE")
            return TYPE_PAD;
        else if(deviceIdType == "PHONE_TYPE" && position == 0)
            return TYPE_PHONE_CHAPTER;
        else
            return TYPE_INFO;
    }

    @Override
    public final int getItemCount()
    {
        // One extra row for the header. With 12 chapters loaded the count is 13; with none loaded
        // it is 1, which is only the header.
        return chapterIndexes.size() + 1;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // For chapter rows, the position is saved as the view tag so the posted runnable can tell
        // whether the holder was rebound to another position before it ran.
        if(holder instanceof ChapterViewHolder)
        {
            holder.itemView.setTag(position);
            // The new thread only posts a runnable back to the UI thread, so every view change
            // below runs on the UI thread.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the tag no longer equals this position, the holder now shows
                            // another row, and this bind returns without touching it.
                            if (!Integer.valueOf(position).equals(holder.itemView.getTag())) {
                                return;
                            }
                            try
                            {
                                // Position 1 is the first chapter because position 0 is the
                                // header. For example, position 3 gives index 2,
                                // chapterIndexes.get(2) is "2", and slot 2 of each array supplies
                                // the row.
                                final int index = position - 1;
                                // A chapter is free when "isfree" is "1" or "Y". Free rows hide
                                // both the lock icon and the price.
                                if (freeFlags[Integer.parseInt(chapterIndexes.get(index))].equals("1") || freeFlags[Integer.parseInt(chapterIndexes.get(index))].equals("Y"))
                                {
                                    ((ChapterViewHolder) holder).image.setVisibility(View.INVISIBLE);
                                    ((ChapterViewHolder) holder).titleView.setText(chapterTitles[Integer.parseInt(chapterIndexes.get(index))]);
                                    ((ChapterViewHolder) holder).pointView.setVisibility(View.GONE);
                                    //下載章節圖案
                                    if(globalValue.chapterImageFlags.get(bookId).size() > 0)
                                    {
                                        // The download icon follows this book's flag list, read at
                                        // the display index. It changes only when the list has
                                        // entries, and only the text "true" shows it.
                                        Log.d(logTag, "20180614 是否顯示已下載的圖案 " + index + " : " + globalValue.chapterImageFlags.get(bookId).get(index).equals("true"));
                                        if (globalValue.chapterImageFlags.get(bookId).get(index).equals("true"))
                                        {
                                            ((ChapterViewHolder) holder).downloadImage.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            ((ChapterViewHolder) holder).downloadImage.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                else
                                {
                                    // For paid chapters, a purchased chapter shows the unlocked
                                    // icon with the price hidden. An unpurchased one shows the
                                    // locked icon and the point price; for example, "30" is shown
                                    // as "30點".
                                    if (purchased.get(Integer.parseInt(chapterIndexes.get(index))))
                                    {
                                        ((ChapterViewHolder) holder).image.setVisibility(View.VISIBLE);
                                        ((ChapterViewHolder) holder).image.setImageResource(R.drawable.icon_lockoff);
                                        ((ChapterViewHolder) holder).titleView.setText(chapterTitles[Integer.parseInt(chapterIndexes.get(index))]);
                                        ((ChapterViewHolder) holder).pointView.setVisibility(View.GONE);
                                        ((ChapterViewHolder) holder).pointView.setText(points[Integer.parseInt(chapterIndexes.get(index))] + "點");

                                        //下載章節圖案
                                        if(globalValue.chapterImageFlags.get(bookId).size() > 0)
                                        {
                                            Log.d(logTag, "20180614 是否顯示已下載的圖案 " + index + " : " + globalValue.chapterImageFlags.get(bookId).get(index).equals("true"));
                                            if (globalValue.chapterImageFlags.get(bookId).get(index).equals("true"))
                                            {
                                                ((ChapterViewHolder) holder).downloadImage.setVisibility(View.VISIBLE);
                                            } else
                                            {
                                                ((ChapterViewHolder) holder).downloadImage.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        //下載章節圖案
                                        if(globalValue.chapterImageFlags.get(bookId).size() > 0)
                                        {
                                            // Unpurchased chapters still show the downloaded icon
                                            // when their flag is "true".
                                            Log.d(logTag, "20180614 是否顯示已下載的圖案 (無權限不處理) " + index + " : " + globalValue.chapterImageFlags.get(bookId).get(index).equals("true"));
                                            if (globalValue.chapterImageFlags.get(bookId).get(index).equals("true"))
                                            {
                                                ((ChapterViewHolder) holder).downloadImage.setVisibility(View.VISIBLE);
                                            } else
                                            {
                                                ((ChapterViewHolder) holder).downloadImage.setVisibility(View.GONE);
                                            }
                                        }

                                        ((ChapterViewHolder) holder).image.setVisibility(View.VISIBLE);
                                        ((ChapterViewHolder) holder).image.setImageResource(R.drawable.icon_lockon);
                                        ((ChapterViewHolder) holder).titleView.setText(chapterTitles[Integer.parseInt(chapterIndexes.get(index))]);
                                        ((ChapterViewHolder) holder).pointView.setVisibility(View.VISIBLE);
                                        ((ChapterViewHolder) holder).pointView.setText(points[Integer.parseInt(chapterIndexes.get(index))] + "點");
                                    }
                                }

                                ((ChapterViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.black));

                                // The title was reset to black just before, so a recycled row
                                // never keeps an old highlight. In the chapter-content reader, the
                                // row whose index equals pendingChapterIndexA is then drawn
                                // orange.
                                if(MyGlobalValue.getReaderType().toString().equals("NovelChapterContent"))
                                {
                                    if (globalValue.pendingChapterIndexA == index)
                                    {
                                        Log.d(logTag, "20180212 橘色 " + String.valueOf(index));
                                        ((ChapterViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.orange));
                                    }
                                    else
                                    {
                                        Log.d(logTag, "20180212 黑色 " + String.valueOf(index));
                                        ((ChapterViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.black));
                                    }
                                }

                                // In the book-information reader, the row gets 7dp top and bottom
                                // margins and a 25dp right margin. The icon becomes a 15dp square
                                // with 5dp side margins, centred vertically, and the divider line
                                // is hidden.
                                if(MyGlobalValue.getReaderType().toString().equals("BookInformation"))
                                {
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp.setMargins(0, Math.round(MyGlobalValue.dpToPx(7, mContext)), Math.round(MyGlobalValue.dpToPx(25, mContext)), Math.round(MyGlobalValue.dpToPx(7, mContext)));
                                    ((ChapterViewHolder) holder).rootLayout.setLayoutParams(lp);

                                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Math.round
                                            (MyGlobalValue.dpToPx(15, mContext)), Math.round
                                            (MyGlobalValue.dpToPx(15, mContext)));
                                    lp2.setMargins(Math.round
                                            (MyGlobalValue.dpToPx(5, mContext)), 0, Math.round
                                            (MyGlobalValue.dpToPx(5, mContext)), 0);
                                    lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                                    ((ChapterViewHolder) holder).image.setLayoutParams(lp2);

                                    ((ChapterViewHolder) holder).lineView.setVisibility(View.GONE);
                                }

                                ((ChapterViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                                    // Each branch only logs which case applies: free, bought or
                                    // not bought. Every case then stores this index as
                                    // pendingChapterIndexA and asks global state to hide the
                                    // chapter list.
                                    public void onClick(View v) {
                                        if (freeFlags[Integer.parseInt(chapterIndexes.get(index))].equals("1") || freeFlags[Integer.parseInt(chapterIndexes.get(index))].equals("Y"))
                                        {
                                            Log.d("Directory", "免費章節，導向小說內容 chapter_id : " + chapterIds[Integer.parseInt(chapterIndexes.get(index))]);
                                        }
                                        else
                                        {
                                            if (purchased.get(Integer.parseInt(chapterIndexes.get(index))))
                                                Log.d("Directory", "已購買章節，導向小說內容 chapter_id : " + chapterIds[Integer.parseInt(chapterIndexes.get(index))] );
                                            else
                                                Log.d("Directory", "尚未購買，導向購買頁面 chapter_id : " + chapterIds[Integer.parseInt(chapterIndexes.get(index))] );
                                        }

                                        globalValue.pendingChapterIndexA = index;
                                        globalValue.slideChapterList("hide", true);
                                    }
                                });

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            thread.start();

        }
        else if(holder instanceof BookDataViewHolder)
        {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Guest mode is used when loginToken is null or empty. Otherwise
                                // the stored account names the per-account folders used here and
                                // by the buttons.
                                String account = "GUEST";
                                if(globalValue.loginToken == null || globalValue.loginToken.equals(""))
                                {
                                    account = "GUEST";
                                }
                                else
                                {
                                    account = globalValue.account;
                                }

                                // For example, account "GUEST" and bookId "123" give the folder
                                // GUEST/BookCover/123/ under the app's external files directory,
                                // holding BookCover.jpg. When that file cannot be loaded, Glide
                                // shows the default cover instead.
                                String filePath = account + "/" + "BookCover" + "/" + bookId + "/";
                                File f = new File(activity.getExternalFilesDir(filePath).getPath() + "/", "BookCover.jpg");
                                Glide.with(mContext).load(f).error(R.drawable.defaultcover).into(((BookDataViewHolder) holder).coverImage);

                                ((BookDataViewHolder) holder).titleView.setText(bookTitles[0]);
                                ((BookDataViewHolder) holder).authorView.setText(authors[0]);

                                ((BookDataViewHolder) holder).coverImage.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        Log.d(logTag, "按下圖片" + position);

                                        try {
                                            Log.d(logTag, "20180425 writer_account : " + globalValue.bookDetailJson.get("writer_account").toString());
                                            // The book page request chain runs only when is_shelf
                                            // is "Y"; otherwise a toast reports that the work has
                                            // been taken down. Logged-in users start at account
                                            // data, then shelf, then score, while guests start
                                            // directly at score. A missing writer_account or
                                            // is_shelf key throws, and nothing is requested.
                                            if(globalValue.bookDetailJson.get("is_shelf").toString().equals("Y"))
                                            {
                                                // The loading view is shown before the first request
                                                // is sent.
                                                globalValue.loadingView.setVisibility(View.VISIBLE);

                                                if(globalValue.loginToken != null && globalValue.loginToken != "")
                                                {
                                                    requestAccountData(mContext);
                                                }
                                                else
                                                {
                                                    requestScore(mContext, globalValue.bookId);
                                                }
                                            }
                                            else
                                            {
                                                globalValue.showToast("此作品已下架");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // Copied into a final local because the click handlers below must
                                // capture an effectively final variable.
                                String finalAccount = account;
                                ((BookDataViewHolder) holder).downloadAllButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d(logTag, "全書下載功能 " + bookId);

                                        try {

                                            String bookType = "";
                                            // contenttype "1", "2" and "3" map to tracking labels.
                                            // Any other value leaves bookType empty, and the
                                            // tracking path still contains it as an empty segment.
                                            switch(globalValue.bookDetailJson.getString("contenttype"))
                                            {
                                                case "1":
                                                    bookType = "讀小說";
                                                    break;
                                                case "2":
                                                    bookType = "出版創作";
                                                    break;
                                                case "3":
                                                    bookType = "有聲書";
                                                    break;
                                            }
                                            // The fragment in fragment_layout must be a
                                            // NovelChapterFragment with a view, and mContext must
                                            // be a MainActivity. Otherwise the cast or lookup
                                            // throws, the catch swallows it, and no download
                                            // starts.
                                            NovelChapterFragment fragment = (NovelChapterFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                                            TextView titleText = (TextView) fragment.getView().findViewById(R.id.fragment_novelchaptercontent_title);

                                            // The event label is the book title and the current
                                            // chapter title joined with "/". The category path
                                            // joins fixed labels with the book type, the main and
                                            // sub categories, and the same two titles.
                                            GaTracker.trackEvent(
                                                    mContext,
                                                    "文章頁", "全書下載",
                                                    globalValue.bookDetailJson.getString("title") + "/" + titleText.getText().toString(),
                                                    "市集" + "/" + bookType + "/" + "文章頁" + "/" + globalValue.bookDetailJson.getString("main_category") + "/" + globalValue.bookDetailJson.getString("sub_category") + "/" + globalValue.bookDetailJson.getString("title") + "/" + titleText.getText().toString() );

                                            ((MainActivity)mContext).downloadBookChapters(bookId, finalAccount, globalValue.bookDetailJson.getString("title"), globalValue.bookDetailJson.getString("contenttype"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                ((BookDataViewHolder) holder).deleteAllButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d(logTag, "全書刪除功能 " + bookId);

                                        try {
                                            // Removes this book's stored chapter content for the
                                            // account from the database first, then deletes the
                                            // per-book image folder
                                            // account/NovelContentImage/bookId/.
                                            globalValue.chapterContentDb.deleteByProductAndAccount(bookId, finalAccount);

                                            String filePath = finalAccount + "/" + "NovelContentImage" + "/" + bookId + "/";
                                            Log.d(logTag, "20180417 filePath : " + filePath);
                                            File f = new File(activity.getExternalFilesDir(filePath).getPath() + "/");
                                            globalValue.deleteDirectory(activity.getExternalFilesDir(filePath).getPath() + "/");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            thread.start();
        }
    }

    // Logged-in chain: account data, then shelf, then score, then writer data and forum.
    void requestAccountData(Context context)
    {
        // Each request method follows this pattern: a params provider, a listener that holds this
        // adapter, request type "0", and execution on AsyncTask's shared thread pool so tasks can
        // run in parallel. The account request also sends the login token as its cookie.
        ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListAccountParams(this));
        requestTask.responseListener = new ChapterListAccountListener(this, context);
        ApiRequestTask typedTask = requestTask.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.bookstore.example/store/AccountData");
    }

    void requestScore(Context context, String id)
    {
        // No cookie is set on the score request, so it also runs for guests. Its listener receives
        // the book id, which it uses only for logging.
        ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListScoreParams(this, id));
        requestTask.responseListener = new ChapterListScoreListener(this, id, context);
        requestTask.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.bookstore.example/store/Score");
    }

    void requestForum(Context context, String type, String id, String amountPerPage)
    {
        // The forum params always ask for page 1. A successful reply makes the listener open the
        // book information page.
        ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListForumParams(this, type, id, amountPerPage));
        requestTask.responseListener = new ChapterListForumListener(this, context);
        ApiRequestTask typedTask = requestTask.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.bookstore.example/store/Forum");
    }

    void requestMyShelf(Context context)
    {
        // The shelf listener stores the purchase list and then calls requestScore, which continues
        // the chain.
        ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListShelfParams(this));
        requestTask.responseListener = new ChapterListShelfListener(this, context);
        ApiRequestTask typedTask = requestTask.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.bookstore.example/store/MyShelf");
    }

    void requestWriterAccountData(Context context, String account)
    {
        // This uses the same AccountData endpoint as requestAccountData, but the params carry the
        // writer's account and the reply goes to the writer listener instead.
        ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ChapterListWriterParams(this, account));
        requestTask.responseListener = new ChapterListWriterListener(this, context);
        ApiRequestTask typedTask = requestTask.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.bookstore.example/store/AccountData");
    }

    public interface ViewTagListener
    {

    }

    final class ChapterViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The views are found in field initializers, which run after super(v) has set the
         * inherited itemView. The lookups therefore search this row's inflated view, not the
         * adapter's own itemView field.
         */
        ImageView image = (ImageView) itemView.findViewById(R.id.adapter_bookinformation_image), downloadImage = (ImageView)itemView.findViewById(R.id.adapter_bookinformation_download_image);
        TextView lineView = (TextView) itemView.findViewById(R.id.adapter_bookinformation_line), titleView = (TextView) itemView
                .findViewById(R.id.adapter_bookinformation_textview), pointView = (TextView) itemView.findViewById(R
                .id.adapter_bookinformation_point);
        RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_bookinformation_all);

        public ChapterViewHolder(View v)
        {
            super(v);
        }
    }

    final class BookDataViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Like the chapter holder, these lookups run after super(v) has assigned the header view.
         */
        ImageView coverImage = (ImageView) itemView.findViewById(R.id.adapter_novel_bookdata_img);
        TextView titleView = (TextView) itemView.findViewById(R.id.adapter_novel_bookdata_title), authorView = (TextView) itemView.findViewById(R.id.adapter_novel_bookdata_author);
        TextView downloadAllButton = (TextView) itemView.findViewById(R.id.adapter_novel_bookdata_alldownload), deleteAllButton = (TextView) itemView.findViewById(R.id.adapter_novel_bookdata_alldelete);

        public BookDataViewHolder(View v)
        {
            super(v);

            try
            {
                // On tablets the cover is resized to 122 by 146 dp. Any failure here is printed,
                // and the holder is still created.
                if(globalValue.isTablet)
                {
                    coverImage.setLayoutParams(new LinearLayout.LayoutParams(Math.round(globalValue.dpToPx(122, mContext)),
                            Math.round(globalValue.dpToPx(146, mContext))));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
