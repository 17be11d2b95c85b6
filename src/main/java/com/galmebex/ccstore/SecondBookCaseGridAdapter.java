/*
 * Shows the locally stored books from the application object's localBookJson in a RecyclerView
 * grid. The constructor copies each book's fields into parallel string arrays so that binding can
 * read them by position. Binding draws the cover, title and author, sets per-column margins for a
 * five-column (isTablet) or three-column layout, and in edit mode shows a check image driven by
 * checkedStates. Selection state is shared with the application object: refreshSelection triggers
 * a bulk select or clear, and clicks update selectedCount, the two count labels and
 * selectedBookIds. Outside edit mode a click hands the book to the SecondBookCaseFragment in
 * fragment_layout, and editModeJustEntered swallows clicks until a 500 ms delayed task clears it.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class SecondBookCaseGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used both as the prefix of every item view tag set in onBindViewHolder and as the Log tag.
     */
    private final String tag = "SecondBookCaseLocalGridAdapter";
    /**
     * The only view type: getItemViewType returns 0, which matches this constant, so the switch in
     * onCreateViewHolder always inflates a BookViewHolder.
     */
    private final int VIEWTYPE_PAGER = 0;
    private Context context;
    private Activity activity;
    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View rowView;
    /**
     * Starts null; the row click listener in onCreateViewHolder reads the view tag only when this
     * is non-null.
     */
    private ItemListener itemListener = null;
    private MyGlobalValue globalValue;
    /**
     * Parallel arrays where index i describes book i of localBookJson; entries stay null for a
     * book whose JSON read throws before reaching that field.
     */
    private String[] bookIds, titles, coverUrls, authors, spareLabels, spareNotes, statuses, mainCategories, subCategories, contentTypes, contentRatings, publishTimes, bookPaths, spareValues, shelfFlags, prohibitFlags;
    /**
     * After the constructor this refers to the application's localBookJson itself, while the
     * parallel arrays are sized from its length just once, at construction.
     */
    private JSONArray bookList = new JSONArray();
    /**
     * One Boolean per grid position, true meaning selected; with no books it holds five entries
     * instead.
     */
    private List<Boolean> checkedStates = new ArrayList<Boolean>();
    /**
     * Rebuilt from checkedStates in position order whenever the selection changes, and handed to
     * globalValue.selectedBookIds by reference, so the application sees the same list object that
     * later clear() calls empty.
     */
    private List<String> selectedIds = new ArrayList<String>();

    /**
     * Builds one array per book field, all indexed like globalValue.localBookJson. It also seeds
     * checkedStates from globalValue.selectAll.
     */
    public SecondBookCaseGridAdapter (Activity activity, Context context) {

        this.activity = activity;
        this.context = context;
        // The activity's Application must be a MyGlobalValue, or this cast throws
        // ClassCastException.
        this.globalValue = (MyGlobalValue)(activity).getApplication();


        bookList = globalValue.localBookJson;


        // Every array gets the same length, so one position indexes all of them consistently.
        bookIds = new String[bookList.length()];
        titles = new String[bookList.length()];
        coverUrls = new String[bookList.length()];
        authors = new String[bookList.length()];
        spareLabels = new String[bookList.length()];
        spareNotes = new String[bookList.length()];
        statuses = new String[bookList.length()];
        mainCategories = new String[bookList.length()];
        subCategories = new String[bookList.length()];
        contentTypes = new String[bookList.length()];
        contentRatings = new String[bookList.length()];
        publishTimes = new String[bookList.length()];

        bookPaths = new String[bookList.length()];
        spareValues = new String[bookList.length()];

        shelfFlags = new String[bookList.length()];
        prohibitFlags = new String[bookList.length()];

        // Each book is read inside its own try, so a missing key stops filling only that book's
        // remaining fields. For example, if book 2 lacks "author", getString throws, authors[2]
        // and every field read after it stay null, and book 3 still loads.
        for(int i=0; i<bookList.length(); i++){
            try {
                bookIds[i] = bookList.getJSONObject(i).getString("id");
                titles[i] = bookList.getJSONObject(i).getString("title");
                coverUrls[i] = bookList.getJSONObject(i).getString("imgcover");
                authors[i] = bookList.getJSONObject(i).getString("author");

                statuses[i] = bookList.getJSONObject(i).getString("status_status");
                mainCategories[i] = bookList.getJSONObject(i).getString("main_category");
                subCategories[i] = bookList.getJSONObject(i).getString("sub_category");
                contentTypes[i] = bookList.getJSONObject(i).getString("contenttype");
                contentRatings[i] = bookList.getJSONObject(i).getString("contentrating");
                publishTimes[i] = bookList.getJSONObject(i).getString("publishtime");


                // The path comes from globalValue.localBookIds at the same index, not from the
                // JSON; an index outside that array lands in the generic catch and leaves the
                // later fields of this book null.
                bookPaths[i] = globalValue.localBookIds[i];
                shelfFlags[i] = bookList.getJSONObject(i).getString("is_shelf");
                prohibitFlags[i] = bookList.getJSONObject(i).getString("read_prohibition");

            } catch (JSONException e1) {
                e1.printStackTrace();
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Seeds checkedStates so that edit mode starts with every book checked when selectAll is
        // set and none checked otherwise.
        if (bookList.length()>0) {
            if (globalValue.selectAll) {
                for (int i = 0; i < bookList.length(); i++) {
                    checkedStates.add(true);
                }
            } else {
                for (int i = 0; i < bookList.length(); i++) {
                    checkedStates.add(false);
                }
            }
        } else {
            // With an empty book list five entries are still created. In the unchecked branch only
            // indices 0 and 2 of 0..4 match the condition, giving true, false, true, false, false.
            if (globalValue.selectAll) {
                for (int i = 0; i < 5; i++) {
                    checkedStates.add(true);
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    if(i==0 || i==2 || i==5 || i==9 || i==10) {
                        checkedStates.add(true);
                    } else {
                        checkedStates.add(false);
                    }
                }
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getItemCount() {
        // Returns the live length of the shared JSON array, so an empty list shows no rows at all.
        if (bookList.length()>0) {
            return bookList.length();
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only BookViewHolder instances are bound; any other holder is left untouched.
        if (holder instanceof BookViewHolder){

            //以位置設定tag
            holder.itemView.setTag(tag + String.valueOf(position));

            //確認是否為全選模式開啟或關閉
            if (globalValue.refreshSelection){
                if (globalValue.selectAll){

                    for (int i=0; i<checkedStates.size(); i++) {
                        checkedStates.set(i, true);
                    }

                    // selectedIds is rebuilt only after every state is true, so it ends up holding
                    // every book id in position order.
                    selectedIds.clear();
                    for (int i=0; i<checkedStates.size(); i++){
                        if (checkedStates.get(i)){
                            selectedIds.add(bookIds[i]);
                        }
                    }
                    globalValue.selectedBookIds = selectedIds;
                } else{

                    for (int i=0; i<checkedStates.size(); i++) {
                        checkedStates.set(i, false);
                    }

                    selectedIds.clear();
                    globalValue.selectedBookIds = selectedIds;
                }
                // Clearing the flag here means later binds keep the user's per-item toggles
                // instead of reapplying selectAll.
                globalValue.refreshSelection = false;
            }

            //設定書名和作者
            if (bookList.length()>0) {

                //設定封面
                if (coverUrls[position].length() > 0) {

                    // An off-shelf book (is_shelf "N") that is also read-prohibited
                    // (read_prohibition "Y") always shows the bundled default cover. NO_CACHE and
                    // NO_STORE keep Picasso's memory cache out of it, and RGB_565 uses 2 bytes per
                    // pixel instead of the 4 of ARGB_8888.
                    if (shelfFlags[position].equals("N") && prohibitFlags[position].equals("Y")) {

                        Picasso.with(context).load(R.drawable.defaultcover).error(R.drawable.defaultcover)
                                .fit()
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .config( Bitmap.Config.RGB_565)
                                .into(( (BookViewHolder)holder).coverImage);

                    } else {

                        //注意：這邊假如沒有登入時Default用的UserID會是GUEST
                        String imgCoverPath = null;

                        // The cover folder depends on login state: GUEST when loginToken is null
                        // or empty, otherwise the account name. For book id 123 as a guest the
                        // file is <external files dir>/GUEST/BookCover/123/BookCover.jpg.
                        if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {

                            imgCoverPath = "GUEST" + "/BookCover/" + bookIds[position]+ "/";
                        } else {

                            imgCoverPath = globalValue.account + "/BookCover/" + bookIds[position]+ "/";
                        }
                        // getExternalFilesDir resolves the folder inside the app's external files
                        // directory and creates it if needed.
                        File file = new File(activity.getExternalFilesDir(imgCoverPath).getPath() + "/", "BookCover.jpg");

                        // Glide falls back to the default cover when the file cannot be loaded,
                        // for example when no cover has been saved yet.
                        Glide.with(context).load(file).error(R.drawable.defaultcover).into(((BookViewHolder) holder).coverImage);

                    }

                } else {

                    // An empty imgcover value also gets the default cover, with the same uncached
                    // RGB_565 load.
                    Picasso.with(context).load(R.drawable.defaultcover)
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config( Bitmap.Config.RGB_565)
                            .into(((BookViewHolder) holder).coverImage);
                }

                //設定書名
                ((BookViewHolder)holder).titleView.setText(titles[position]);

                //設定作者
                ((BookViewHolder)holder).authorView.setText(authors[position]);

            } else {

                //沒有書籍時顯示範例書單
                Picasso.with(context).load(R.drawable.defaultcover).into(((BookViewHolder) holder).coverImage);
                ((BookViewHolder)holder).titleView.setText("魔神仙王");
                ((BookViewHolder)holder).authorView.setText("作者／輪迴新生");
            }

            //是否為每行五本的版面
            if (globalValue.isTablet){

                //最後五本加上底部距離
                if (position + 5 >= bookList.length()) {

                    //設定四週的距離
                    int marginBottom = Math.round(MyGlobalValue.dpToPx(20, context));
                    // Tablet grid: the last five positions get a 20 dp bottom margin. For 12
                    // books, position + 5 >= 12 holds for positions 7 through 11, so those five
                    // rows get it.
                    int marginLeft = Math.round(MyGlobalValue.dpToPx(25, context));
                    int marginRight = Math.round(MyGlobalValue.dpToPx(15, context));
                    int marginMeduim = Math.round(MyGlobalValue.dpToPx(0, context));

                    //設定每行五本書的距離
                    if (position % 5 == 0) {
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginLeft, 0, -Math.round(MyGlobalValue.dpToPx(8, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 1) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(19, context)), 0, -Math.round(MyGlobalValue.dpToPx(3, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 2) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(13, context)), 0, Math.round(MyGlobalValue.dpToPx(2, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 3) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(8, context)), 0, Math.round(MyGlobalValue.dpToPx(8, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 4) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(0, context)), 0, Math.round(MyGlobalValue.dpToPx(15, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginRight, 0, marginMeduim, marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    }
                } else {

                    //設定四週的距離
                    int marginBottom = Math.round(MyGlobalValue.dpToPx(20, context));
                    int marginLeft = Math.round(MyGlobalValue.dpToPx(25, context));
                    int marginRight = Math.round(MyGlobalValue.dpToPx(15, context));
                    int marginMeduim = Math.round(MyGlobalValue.dpToPx(0, context));

                    //設定每行五本書的距離
                    if (position % 5 == 0) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Outside the last five positions, columns 0 and 4 get no bottom margin
                        // (marginMeduim is 0 dp), while columns 1 to 3 still get 20 dp.
                        params1.setMargins(marginLeft, 0, -Math.round(MyGlobalValue.dpToPx(8, context)), marginMeduim);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    } else if (position % 5 == 1) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(19, context)), 0, -Math.round(MyGlobalValue.dpToPx(3, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 2) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(13, context)), 0, Math.round(MyGlobalValue.dpToPx(2, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 3) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(8, context)), 0, Math.round(MyGlobalValue.dpToPx(8, context)), marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else if (position % 5 == 4) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(Math.round(MyGlobalValue.dpToPx(0, context)), 0, Math.round(MyGlobalValue.dpToPx(15, context)), marginMeduim);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);

                    } else {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginRight, 0, marginMeduim, marginMeduim);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    }
                }
            } else {

                //不是最後三本，不加底部距離
                if (position+3 < bookList.length()) {

                    // Column margins as left/right pairs: column 0 gets 25 dp and -5 dp, column 1
                    // gets 15 dp and 5 dp, column 2 gets 5 dp and 15 dp.
                    int marginMeduim = Math.round(MyGlobalValue.dpToPx(25, context));
                    int marginRight = Math.round(MyGlobalValue.dpToPx(15, context));
                    int marginLeft = Math.round(MyGlobalValue.dpToPx(5, context));

                    //設定每行三本書的距離
                    if (position%3 == 0){

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginMeduim, 0, -marginLeft, 0);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    } else if (position%3 ==2) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginLeft, 0, marginRight, 0);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    } else {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginRight, 0, marginLeft, 0);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    }
                } else {

                    //設定四週的距離
                    int marginBottom = Math.round(MyGlobalValue.dpToPx(20, context));
                    int marginMeduim = Math.round(MyGlobalValue.dpToPx(25, context));
                    int marginRight = Math.round(MyGlobalValue.dpToPx(15, context));
                    int marginLeft = Math.round(MyGlobalValue.dpToPx(5, context));

                    //設定每行三本書的距離
                    if (position%3 == 0){

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginMeduim, 0, -marginLeft, marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    } else if (position%3 ==2) {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginLeft, 0, marginRight, marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    } else {

                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(marginRight, 0, marginLeft, marginBottom);
                        ((BookViewHolder) holder).itemRoot.setLayoutParams(params1);
                    }
                }
            }

            //設定是否為編輯狀況，顯示checkBox
            if (globalValue.editMode) {

                ((BookViewHolder) holder).checkImage.setVisibility(View.VISIBLE);

                // Indexes checkedStates by position, which relies on the list having one entry per
                // book as seeded in the constructor.
                if (checkedStates.get(position)){
                    Picasso.with(context).load(R.drawable.icon_clickon).into(((BookViewHolder) holder).checkImage);
                } else {
                    Picasso.with(context).load(R.drawable.icon_clickoff).into(((BookViewHolder) holder).checkImage);
                }

            } else {

                ((BookViewHolder) holder).checkImage.setVisibility(View.GONE);
            }

            //點選後的狀態呈現
            ((BookViewHolder) holder).itemRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {

                    // The first tap after entering edit mode is swallowed until the delayed task
                    // scheduled at the end of binding clears editModeJustEntered.
                    if (globalValue.editModeJustEntered) {
                        //假如為剛進入編輯狀態的第一下點選則跳出
                    } else {

                        //判斷是否有書籍
                        if (bookList.length()>0) {

                            // In edit mode a tap toggles this position's state, swaps the check
                            // icon and moves selectedCount up or down by exactly one.
                            if (globalValue.editMode) {

                                //判斷是點選或取消
                                if (checkedStates.get(position)) {

                                    //設定為取消狀態
                                    checkedStates.set(position, false);

                                    Picasso.with(context).load(R.drawable.icon_clickoff).into(((BookViewHolder) holder).checkImage);
                                    globalValue.selectedCount = globalValue.selectedCount - 1;

                                } else {

                                    //設定為點選狀態
                                    checkedStates.set(position, true);

                                    Picasso.with(context).load(R.drawable.icon_clickon).into(((BookViewHolder) holder).checkImage);
                                    globalValue.selectedCount = globalValue.selectedCount + 1;
                                }

                                // selectedCountTop and selectedCountBottom are views held on the
                                // application object, so the counts appear outside this grid.
                                globalValue.selectedCountTop.setText("已選擇 " + globalValue.selectedCount + " 本");
                                globalValue.selectedCountBottom.setText(""+ globalValue.selectedCount);

                                //清除原有選取的書本
                                selectedIds.clear();
                                // Rebuilding from checkedStates keeps selectedIds in grid order,
                                // not in the order of the taps.
                                for (int i=0; i<checkedStates.size(); i++){
                                    if (checkedStates.get(i)){
                                        selectedIds.add(bookIds[i]);
                                    }
                                }

                                globalValue.selectedBookIds = selectedIds;

                            } else {

                                //確認是否有書籍存在
                                if (bookList.length() > 0) {

                                    // The chosen book id is stored on the application object
                                    // before the fragment handler runs.
                                    globalValue.bookId = bookIds[position];

                                    //依是否上架開啟書籍
                                    if (shelfFlags[position].equals("N")) {

                                        //下架書籍
                                        if (globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof com.galmebex.ccstore.SecondBookCaseFragment) {

                                            ((SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).handleOffShelfBook(titles[position], bookPaths[position], prohibitFlags[position], 1);
                                        }
                                    } else {

                                        //一般書籍
                                        if (globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof com.galmebex.ccstore.SecondBookCaseFragment) {

                                            ((SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).handleOnShelfBook(context, bookPaths[position], prohibitFlags[position]);
                                        }
                                    }

                                } else {
                                    Log.d(tag, "非編輯狀態，直接跳頁 " + position);
                                }
                            }

                        } else {

                            //判斷是點選或取消
                            if (checkedStates.get(position)) {

                                //設定為取消狀態
                                checkedStates.set(position, false);

                                Picasso.with(context).load(R.drawable.icon_clickoff).into(((BookViewHolder) holder).checkImage);
                                globalValue.selectedCount = globalValue.selectedCount - 1;

                            } else {

                                //設定為點選狀態
                                checkedStates.set(position, true);

                                Picasso.with(context).load(R.drawable.icon_clickon).into(((BookViewHolder) holder).checkImage);
                                globalValue.selectedCount = globalValue.selectedCount + 1;
                            }

                            globalValue.selectedCountTop.setText("已選擇 " + globalValue.selectedCount + " 本");
                            globalValue.selectedCountBottom.setText(""+ globalValue.selectedCount);
                        }
                    }
                }
            });

            //顯示現在選了幾本
            globalValue.selectedCount = 0;
            // selectedCount is recomputed from checkedStates on every bind, so it matches the
            // checked states however they were changed. For states true, false, true the labels
            // end at 2; they are rewritten on each pass of the loop and the last write wins.
            for (int i=0; i<checkedStates.size(); i++){
                if (checkedStates.get(i)){
                    globalValue.selectedCount = globalValue.selectedCount + 1;
                }

                globalValue.selectedCountTop.setText("已選擇 "+ globalValue.selectedCount +" 本");
                globalValue.selectedCountBottom.setText(""+ globalValue.selectedCount);
            }

            //顯示下架或禁止閱讀標記
            ((BookViewHolder)holder).shelfBadge.setVisibility(View.GONE);
            ((BookViewHolder)holder).prohibitBadge.setVisibility(View.GONE);
            // Both badges are hidden first because recycled holders keep their previous
            // visibility. Off-shelf with prohibition "N" shows the shelf badge, off-shelf with "Y"
            // shows the prohibition badge, and an on-shelf book shows neither.
            if (shelfFlags[position].equals("N") && prohibitFlags[position].equals("N")) {

                //下架書籍標記
                ((BookViewHolder)holder).shelfBadge.setVisibility(View.VISIBLE);
            } else if (shelfFlags[position].equals("N") && prohibitFlags[position].equals("Y")) {

                //禁止閱讀標記
                ((BookViewHolder)holder).prohibitBadge.setVisibility(View.VISIBLE);
            }

            //剛進入編輯狀態時，500毫秒後解除
            if (globalValue.editModeJustEntered) {

                // The Handler binds to the looper of the binding thread, the main thread for
                // RecyclerView. Every bind while the flag is still true posts another runnable,
                // and each one only sets the flag to false.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run() {

                        globalValue.editModeJustEntered = false;
                    }

                }, 500);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType){
            case VIEWTYPE_PAGER: {

                // attachToRoot is false because RecyclerView attaches the row itself.
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_secondbookcase_local_grid, parent, false);

                viewHolder = new BookViewHolder(rowView);
                // This listener sits on the row root; the per-book tap handling is the listener
                // set on itemRoot in onBindViewHolder.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (itemListener != null){
                            // Reads the tag set in onBindViewHolder, which is the tag prefix
                            // followed by the position.
                            view.getTag();
                        }
                    }
                });
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Sizes the cover area from the screen width once, when the holder is created;
     * onBindViewHolder later replaces itemRoot's layout params for each position.
     */
    final class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        RelativeLayout coverLayout , shelfBadge, prohibitBadge;
        TextView titleView, authorView;
        RelativeLayout itemLayout, itemRoot;
        ImageView checkImage;

        public BookViewHolder(View view) {
            super(view);

            coverImage = (ImageView) view.findViewById(R.id.adapter_secondbookcase_img);
            coverLayout = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_img_layout);

            shelfBadge = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_img_is_shelf);
            prohibitBadge = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_img_read_prohibition);

            titleView = (TextView) view.findViewById(R.id.adapter_secondbookcase_tv1);
            authorView = (TextView) view.findViewById(R.id.adapter_secondbookcase_tv2);

            itemLayout = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_L);
            itemRoot = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_all);

            checkImage = (ImageView) view.findViewById(R.id.adapter_secondbookcase_check);

            //取得螢幕大小
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // Width of the default display in pixels; it drives the cover size below.
            int width = wm.getDefaultDisplay().getWidth();
            wm.getDefaultDisplay().getHeight();

            // measure(0, 0) passes UNSPECIFIED specs, so itemLayout measures at its natural size.
            itemLayout.measure(0, 0);

            // Reassigns the outer adapter's globalValue field with the same application object.
            globalValue = (MyGlobalValue) activity.getApplication();
            int widthMedium = Math.round(MyGlobalValue.dpToPx(25, context));
            int widthChushi2 = Math.round(MyGlobalValue.dpToPx(20, context));
            int widthChushi3 = Math.round(MyGlobalValue.dpToPx(10, context));

            //每行五本的版面
            if (globalValue.isTablet){

                //設定5本的封面寬高（寬高比3:4）
                int parm_width = Math.round((width - (widthMedium*2) - (widthChushi2*4))/5 *1);
                // Tablet cover width is (screen width - 2 x 25 dp - 4 x 20 dp) / 5 using integer
                // division, and height is width / 3 x 4. With widthMedium 50, widthChushi2 40 and
                // a 1600 px screen: (1600 - 100 - 160) / 5 = 268, and 268 / 3 x 4 = 89 x 4 = 356.
                int parm_height = (parm_width / 3) * 4;

                coverLayout.setLayoutParams(new RelativeLayout.LayoutParams(parm_width, parm_height));

            } else {

                // On phones parm_width, (width - 4 x 25 dp) / 3, only feeds the height; the
                // applied width is (width - 3 x 20 dp - 3 x 10 dp) / 3. With values 50, 40 and 20
                // on a 1080 px screen: parm_width is 293, height is 97 x 4 = 388, and width is
                // 300.
                int parm_width = Math.round((width - (widthMedium*2) - (widthMedium*2))/3*1);
                int parm_height = (parm_width / 3) * 4;

                //設定3本的封面寬高
                coverLayout.setLayoutParams(new RelativeLayout.LayoutParams(Math.round((width-(widthChushi2*3)-(widthChushi3*3))/3*1), parm_height));
            }

            //整個項目填滿並清除邊距
            RelativeLayout.LayoutParams parm2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // itemRoot starts out filling its parent with zero margins; onBindViewHolder
            // overwrites this with the per-column params.
            parm2.setMargins(0, 0, 0, 0);
            itemRoot.setLayoutParams(parm2);
        }
    }

    /**
     * Declares no methods; the adapter only compares itemListener with null.
     */
    public interface ItemListener {
    }
}
