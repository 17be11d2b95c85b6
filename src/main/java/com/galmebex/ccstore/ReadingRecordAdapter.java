/*
 * Lists reading records in a RecyclerView from the shared globals.visibleRecords JSON array, which
 * the constructor re-sorts by last_reading_date. loadRecords copies each record's fields into
 * parallel string arrays indexed by adapter position. It also derives a read count from the local
 * product DAO and publishes those counts as globals.readCounts. getItemCount and getItemViewType
 * add one footer row once there are ten or more records, and footerState picks its label.
 * onBindViewHolder fills each row with a Picasso cover, title, reading date, a badge and click
 * handlers that store the chosen book in globals and hand off to SecondBookCaseFragment.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.db.BookRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class ReadingRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "SecondBookCaseReadingRecordAdapter";
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder; they only need to
     * differ from each other.
     */
    private final int VIEW_ITEM = 0;
    private final int VIEW_FOOTER = 999;

    /**
     * Footer label states, read only by the switch in the footer branch of onBindViewHolder.
     */
    private final int FOOTER_LOADING_NEW = 998;
    private final int FOOTER_LOADING = 997;
    private final int FOOTER_LOADED_ALL = 996;

    /**
     * Starts at 0, which matches none of the footer states, so until markAllLoaded or a refreshing
     * loadRecords runs the footer keeps its layout's own label with the progress bar hidden.
     */
    int footerState = 0;

    /**
     * Drives getItemCount; every parallel array below is indexed by the same position as this
     * array.
     */
    private JSONArray records;
    private List<String> titles;
    /**
     * One array per record field: element i describes records[i], and all of them are reallocated
     * together in loadRecords.
     */
    private String[] ids, bookTitles, coverUrls, authors, lastReadingDates, extras, lastUpdates, statuses,
            mainCategories, subCategories, contentTypes, contentRatings, publishTimes, purchases, tags, shelves,
            readCounts, readProhibitions;

    private ItemClickListener listener = null;
    private Context context = null;
    private Activity activity;
    private MyGlobalValue globals;

    /**
     * Interface定义Adapter里面item的点击事件
     */
    public interface ItemClickListener {

    }

    /**
     * 构造方法
     */
    public ReadingRecordAdapter(Activity refActivity, Context refContext) {
        super();
        this.activity = refActivity;
        this.context = refContext;

        // The application object must be a MyGlobalValue, otherwise this cast throws
        // ClassCastException and the adapter cannot be built.
        globals = (MyGlobalValue) this.activity.getApplication();
        // The sorted array replaces the shared one, so adapter positions here match the order
        // other code sees in globals.visibleRecords.
        globals.visibleRecords = MyGlobalValue.sortJsonByIntKey(globals.visibleRecords, "last_reading_date", true);

        // Passing false skips the footer change and notifyDataSetChanged while the adapter is
        // still being constructed.
        loadRecords(false);
    }

    /**
     * Forces the footer to its all-loaded label and rebinds every row; the label only appears when
     * the footer row exists, that is with ten or more records.
     */
    public final void markAllLoaded() {
        footerState = FOOTER_LOADED_ALL;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every cached field from the current records. refresh must not be null, because
     * unboxing it in the final if throws NullPointerException; true also sets the footer to
     * all-loaded and notifies the list.
     */
    public final void loadRecords(Boolean refresh) {
        records = new JSONArray();
        titles = new ArrayList<>();
        // A null or empty loginToken counts as logged out, and the list is then left empty so no
        // rows are shown.
        if (globals.loginToken != null && !globals.loginToken.equals("")) {
            // When logged in, records is the same instance as globals.visibleRecords. The arrays
            // below are sized from its length at this moment, so loadRecords must run again after
            // the shared array changes to keep them in step with getItemCount.
            records =  (globals.visibleRecords.length() > 0) ? globals.visibleRecords : new JSONArray();
        }else{
            records = new JSONArray();
        }

        // Each array is sized to the record count read now, so its length matches what
        // getItemCount returns until records changes.
        ids = new String[records.length()];
        bookTitles = new String[records.length()];
        coverUrls = new String[records.length()];
        authors = new String[records.length()];
        lastReadingDates = new String[records.length()];
        extras = new String[records.length()];
        lastUpdates = new String[records.length()];
        statuses = new String[records.length()];
        mainCategories = new String[records.length()];
        subCategories = new String[records.length()];
        contentTypes = new String[records.length()];
        contentRatings = new String[records.length()];
        publishTimes = new String[records.length()];
        purchases = new String[records.length()];
        tags = new String[records.length()];
        shelves = new String[records.length()];
        readProhibitions = new String[records.length()];
        readCounts =  new String[records.length()];
        // globals.readCounts receives this very array, so the counts written by the loop below are
        // visible through it as well.
        globals.readCounts = readCounts;

        int i = 0;
        for (i = 0; i < records.length(); i++) {
            // Any failure, such as a missing key or a non-numeric timestamp, is caught per record.
            // Fields set before it keep their values, later ones stay null except cover, shelf and
            // prohibition, which default to empty, and the loop moves on to the next record.
            try {
                ids[i] = records.getJSONObject(i).getString("id");
                bookTitles[i] = records.getJSONObject(i).getString("title");
                coverUrls[i] = records.getJSONObject(i).getString("imgcover");
                authors[i] = records.getJSONObject(i).getString("author");
                // The timestamp is stored as a string, parsed to long and then formatted; a value
                // such as "12a" throws NumberFormatException, which the generic catch handles.
                lastReadingDates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(records.getJSONObject(i).getString("last_reading_date")));
                lastUpdates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(records.getJSONObject(i).getString("last_update")));
                statuses[i] = records.getJSONObject(i).getString("status_status");
                mainCategories[i] = records.getJSONObject(i).getString("main_category");
                subCategories[i] = records.getJSONObject(i).getString("sub_category");
                contentTypes[i] = records.getJSONObject(i).getString("contenttype");
                contentRatings[i] = records.getJSONObject(i).getString("contentrating");
                publishTimes[i] = records.getJSONObject(i).getString("publishtime");
                purchases[i] = records.getJSONObject(i).getString("is_purchase");
                shelves[i] = records.getJSONObject(i).getString("is_shelf");
                readProhibitions[i] = records.getJSONObject(i).getString("read_prohibition");

                // local DB records of this book for the current account
                String accountId = (globals.loginToken != null && !globals.loginToken.equals("")) ? globals.account : "GUEST";
                // accountId is "GUEST" when loginToken is null or empty. This local records is the
                // DB result list and shadows the JSON field only within this try block.
                List<BookRecord> records = globals.productDao.findByProductAndAccount(ids[i], accountId);
                Log.d(TAG, "20180814 " + ids[i] + " : " + records.size());
                // The read count is one more than the position stored on the first matching DB
                // row: no rows gives 1, and a first row with position "4" gives 5. A non-numeric
                // position throws, which leaves readCounts[i] null.
                int count = 1 + ((records.size() > 0) ? Integer.parseInt(records.get(0).position) : 0);
                readCounts[i] = String.valueOf(count);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These three fields get "" instead of null because onBindViewHolder calls length()
            // and equals() on them without null checks.
            if (coverUrls[i] == null) coverUrls[i] = "";
            if (shelves[i] == null) shelves[i] = "";
            if (readProhibitions[i] == null) readProhibitions[i] = "";
        }

        // Only a refreshing load touches the footer state and redraws the list.
        if(refresh) {
            footerState = FOOTER_LOADED_ALL;
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        // 加入footer
        if(records.length() >= 10) {
            // One extra row is added for the footer once there are ten or more records: 9 records
            // give 9 rows, 10 give 11.
            return records.length() + 1;
        }else {
            return records.length();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if(records.length() >= 10) {
            // The footer is always the last row: with 12 records the count is 13 and position 12
            // is the footer.
            if (position + 1 == getItemCount()) {
                return VIEW_FOOTER;
            }
        }
        return VIEW_ITEM;
    }

    /**
     * Being an inner, non-static class, it reads the adapter's globals and context directly.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        RelativeLayout coverLayout;
        RelativeLayout shelfBadge;
        RelativeLayout prohibitionBadge;
        TextView titleView;
        TextView authorView;
        LinearLayout contentLayout;
        RelativeLayout itemContainer;
        TextView actionButton;
        LinearLayout layoutContainer;

        /**
         * Every view of the row layout is looked up once per holder, so binding does not search
         * the tree again.
         */
        public ItemViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.adapter_secondbookcasereadingrecord_img);
            coverLayout = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcasereadingrecord_img_layout);
            shelfBadge = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcasereadingrecord_img_is_shelf);
            prohibitionBadge = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcasereadingrecord_img_read_prohibition);
            titleView = (TextView) view.findViewById(R.id.adapter_secondbookcasereadingrecord_tv1);
            authorView = (TextView) view.findViewById(R.id.adapter_secondbookcasereadingrecord_tv2);
            contentLayout = (LinearLayout) view.findViewById(R.id.adapter_secondbookcasereadingrecord_L);
            itemContainer = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcasereadingrecord_all);
            actionButton = (TextView) view.findViewById(R.id.adapter_secondbookcasereadingrecord_button);
            layoutContainer = (LinearLayout) view.findViewById(R.id.adapter_secondbookcasereadingrecord_layout);

            // Tablet sizes converted from dp to px: a 150 dp row, a 118 dp inner layout with 15 dp
            // top and bottom margins and a 25 dp right margin, and a 90 by 118 dp cover. Each
            // LayoutParams class must match the type of that view's parent container.
            if(globals.isTablet) {
                //// Layout Params
                // adapter_secondbookcasereadingrecord_all
                int adapterHeight = Math.round(globals.dpToPx(150,context));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, adapterHeight);
                itemContainer.setLayoutParams(params2);
                // adapter_secondbookcasereadingrecord_layout
                int adapterLayoutHeight = Math.round(globals.dpToPx(118, context));
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adapterLayoutHeight);
                int topMargin = (int) globals.dpToPx(15,context);
                int rightMargin = (int) globals.dpToPx(25,context);
                params3.setMargins(0, topMargin, rightMargin, (int) globals.dpToPx(15,context));
                layoutContainer.setLayoutParams(params3);
                // adapter_secondbookcasereadingrecord_img_layout
                int coverImageWidth = Math.round(globals.dpToPx(90, context));
                int coverImageHeight = Math.round(globals.dpToPx(118, context));
                params2 = new LinearLayout.LayoutParams(coverImageWidth, coverImageHeight);
                coverLayout.setLayoutParams(params2);
            }
        }
    }

    /**
     * 给视图绑定数据
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Item rows get a cover, the title, and the formatted last reading date in the second text
        // view (not the author). Three click targets (cover, text block, whole row) run the same
        // logic. Afterwards both badges are hidden and at most one is shown again: shelf "N" with
        // prohibition "N" shows the shelf badge, "N" with "Y" shows the prohibition badge, and
        // both are labelled 已下架; any other combination is labelled 續看. Hiding first clears badges
        // left over on a recycled holder.
        if (holder instanceof ItemViewHolder) {
            holder.itemView.setTag("SecondBookCaseLocalListAdapter" + position);

            if(records.length() > 0) {
                RequestCreator rc;
                // An empty URL loads the default cover, and an off-shelf, read-prohibited book
                // also gets the default cover even when it has a URL. Otherwise the URL is loaded
                // with the default cover as its error image. Both non-empty cases bypass Picasso's
                // memory cache for reading and storing.
                if (coverUrls[position].length() > 0) {
                    if (shelves[position].equals("N") && readProhibitions[position].equals("Y")) {
                        rc = Picasso.with(context)
                                .load(R.drawable.defaultcover)
                                .error(R.drawable.defaultcover)
                                .fit()
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                    } else {
                        rc = Picasso.with(context)
                                .load(coverUrls[position].toString())
                                .error(R.drawable.defaultcover)
                                .fit()
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                    }
                }else{
                    rc = Picasso.with(context)
                            .load(R.drawable.defaultcover)
                            .fit();
                }

                // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving the
                // memory of each decoded cover.
                rc.config(Bitmap.Config.RGB_565)
                        .into(((ItemViewHolder) holder).coverImage);

                ((ItemViewHolder) holder).titleView.setText(bookTitles[position]);
                ((ItemViewHolder) holder).authorView.setText(lastReadingDates[position]);
            }else{
                Picasso.with(context).load(R.drawable.defaultcover)
                        .error(R.drawable.defaultcover)
                        .into(((ItemViewHolder) holder).coverImage);

                ((ItemViewHolder) holder).titleView.setText("魔神仙王");
                ((ItemViewHolder) holder).authorView.setText("作者／輪迴新生");
            }

            ((ItemViewHolder) holder).coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen book id and its position, as a string, are stored in globals
                    // before delegating, so the fragment reads them from there. The delegate runs
                    // only when the fragment in R.id.fragment_layout is a SecondBookCaseFragment.
                    // Shelf "N" goes to handleOffShelfBook with title, purchase, prohibition and
                    // 0; anything else goes to handleOnShelfBook.
                    if(records.length() > 0) {
                        globals.bookId = ids[position];
                        globals.currentBookIndex = String.valueOf(position);

                        if (shelves[position].equals("N")) {
                            final Fragment pageContainer = globals.fragmentManager.findFragmentById(R.id.fragment_layout);
                            if (pageContainer instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) (pageContainer)).handleOffShelfBook(bookTitles[position], purchases[position], readProhibitions[position], 0);
                            }
                        } else {
                            final Fragment pageContainer = globals.fragmentManager.findFragmentById(R.id.fragment_layout);
                            if (pageContainer instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) (pageContainer)).handleOnShelfBook(context, purchases[position], readProhibitions[position]);
                            }
                        }
                    }else{
                        Log.d(TAG, "非編輯狀態，直接跳頁 " + position);
                    }
                }
            });
            //文字敘述跟待閱讀冊也能有和封面一樣的功能
            ((ItemViewHolder) holder).layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(records.length() > 0) {
                        globals.bookId = ids[position];
                        globals.currentBookIndex = String.valueOf(position);

                        if (shelves[position].equals("N")) {
                            final Fragment pageContainer = globals.fragmentManager.findFragmentById(R.id.fragment_layout);
                            if (pageContainer instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) (pageContainer)).handleOffShelfBook(bookTitles[position], purchases[position], readProhibitions[position], 0);
                            }
                        } else {
                            final Fragment pageContainer = globals.fragmentManager.findFragmentById(R.id.fragment_layout);
                            if (pageContainer instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) (pageContainer)).handleOnShelfBook(context, purchases[position], readProhibitions[position]);
                            }
                        }
                    }else{
                        Log.d(TAG, "非編輯狀態，直接跳頁 " + position);
                    }
                }
            });
            ((ItemViewHolder) holder).itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This handler is the same as the cover's, so a tap anywhere on the row
                    // container acts like a tap on the cover.
                    if(records.length() > 0) {
                        globals.bookId = ids[position];
                        globals.currentBookIndex = String.valueOf(position);

                        if (shelves[position].equals("N")) {
                            final Fragment pageContainer = globals.fragmentManager.findFragmentById(R.id.fragment_layout);
                            if (pageContainer instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) (pageContainer)).handleOffShelfBook(bookTitles[position], purchases[position], readProhibitions[position], 0);
                            }
                        } else {
                            final Fragment pageContainer = globals.fragmentManager.findFragmentById(R.id.fragment_layout);
                            if (pageContainer instanceof SecondBookCaseFragment) {
                                ((SecondBookCaseFragment) (pageContainer)).handleOnShelfBook(context, purchases[position], readProhibitions[position]);
                            }
                        }
                    }else{
                        Log.d(TAG, "非編輯狀態，直接跳頁 " + position);
                    }
                }
            });

            ((ItemViewHolder) holder).shelfBadge.setVisibility(View.GONE);
            ((ItemViewHolder) holder).prohibitionBadge.setVisibility(View.GONE);

            // 已下架
            if(shelves[position].equals("N") && readProhibitions[position].equals("N")){
                ((ItemViewHolder) holder).shelfBadge.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).prohibitionBadge.setVisibility(View.GONE);
                ((ItemViewHolder) holder).actionButton.setText("已下架");
            // off shelf and read-prohibited
            }else if(shelves[position].equals("N") && readProhibitions[position].equals("Y")){
                ((ItemViewHolder) holder).shelfBadge.setVisibility(View.GONE);
                ((ItemViewHolder) holder).prohibitionBadge.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).actionButton.setText("已下架");
            }else{
                ((ItemViewHolder) holder).actionButton.setText("續看");
            }

        } else if (holder instanceof FooterViewHolder) {
            // The progress bar is hidden first, and each state then sets the label and shows or
            // hides the bar. A footerState matching no case, such as the initial 0, leaves the
            // label untouched.
            final FooterViewHolder fooHolder = (FooterViewHolder) holder;
            fooHolder.progress.setVisibility(View.GONE);

            switch (footerState) {
                case FOOTER_LOADING_NEW:
                    fooHolder.label.setText("載入新資料");
                    fooHolder.progress.setVisibility(View.VISIBLE);
                    break;
                case FOOTER_LOADING:
                    fooHolder.label.setText("載入中請稍候...");
                    fooHolder.progress.setVisibility(View.VISIBLE);
                    break;
                case FOOTER_LOADED_ALL:
                    fooHolder.label.setText("已全數載完!");
                    fooHolder.progress.setVisibility(View.GONE);
                    break;
            }

            getItemCount();
        }

    }

    /**
     * Holds the most recently inflated item view; each new item holder overwrites it.
     */
    private View itemView;
    /**
     * Footer row holder with a status label and a progress spinner.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ProgressBar progress;
        public FooterViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.search_refresh_loadmore_text);
            progress = (ProgressBar) view.findViewById(R.id.search_refresh_load_progress);
        }
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        // getItemViewType only returns VIEW_ITEM or VIEW_FOOTER, so one of these branches always
        // runs and vh is not left null. Both layouts are inflated with attachToRoot false because
        // RecyclerView attaches the views itself.
        if (viewType == VIEW_ITEM) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_secondbookcasereadingrecord, parent, false);
            vh = new ItemViewHolder(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        v.getTag();
                    }
                }
            });
        } else if (viewType == VIEW_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            vh = new FooterViewHolder(view);

            Log.d("Footer", "開始載入");
        }
        return vh;
    }
}
