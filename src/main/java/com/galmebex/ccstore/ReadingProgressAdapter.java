/*
 * Shows one row per book from the application-wide readingBookJson array, with its cover, title,
 * author and an off-shelf or read-prohibited badge. The constructor and refreshData copy each JSON
 * row into parallel String arrays indexed by adapter position, and onBindViewHolder and the click
 * handlers read those arrays by the same position. Covers are loaded with Glide from a per-account
 * local file, or with Picasso from a bundled default drawable. Tapping a row stores the book id in
 * the global value object and hands the row's data to SecondBookCaseFragment when that fragment is
 * current. Swiping and long-press dragging are turned off through the SwipeActions callbacks.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能說明:閱讀進度的線上書& 線下書 Adapter
 */
final public class ReadingProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {

    private final String TAG = "SecondBookCaseLocalReadingProgressAdapter";

    private Activity activity;
    private Context context;
    private String source;
    /**
     * Holds the same JSONArray reference as globalValue.readingBookJson. If that array changes,
     * the field arrays below stay stale until refreshData runs, while getItemCount already reads
     * the new length.
     */
    private JSONArray bookList;

    /**
     * getItemViewType returns VIEW_TYPE_COVER whenever bookList has rows, and VIEW_TYPE_TEXT only
     * when it is empty.
     */
    private final int VIEW_TYPE_COVER = 0;
    private final int VIEW_TYPE_TEXT = 1;

    private View itemView;
    private OnItemClickListener clickListener = null;
    /**
     * Starts with the single entry "0". onItemMoved swaps entries of this list by position; the
     * rows shown are not read from it.
     */
    private List<String> order = new ArrayList<>();
    /**
     * Keyed by adapter position. onItemSwiped drops the entry for the swiped position.
     */
    private Map<Integer, String> pendingRemovals = new HashMap<>();

    /**
     * Shared application object. It supplies the book JSON, the progress values, device type,
     * account and login token, and the fragment manager used on click.
     */
    private MyGlobalValue globalValue;

    /**
     * Parallel arrays: index i of each one describes row i of bookList, and all of them are sized
     * to bookList.length() together.
     */
    private String[] bookIds;
    private String[] titles;
    private String[] coverUrls;
    private String[] authors;
    private String[] pendingNames;
    private String[] pendingCovers;
    private String[] statusStatus;
    private String[] mainCategories;
    private String[] subCategories;
    private String[] contentTypes;
    private String[] contentRatings;
    private String[] publishTimes;
    private String[] readProgress;
    private String[] pendingStatuses;
    private String[] isShelf;
    private String[] readProhibition;

    /*
  Constructor for initialization
 */
    public ReadingProgressAdapter(Activity activity, Context context, String source) {
        this.activity = activity;
        this.context = context;
        this.source= source;

        // order gets its one initial entry here, so a fresh adapter always has exactly one.
        order.add(0, "0");

        // Casting requires the hosting Activity's Application to be a MyGlobalValue, or a
        // ClassCastException is thrown here.
        globalValue = (MyGlobalValue) (this.activity.getApplication());

        bookList = globalValue.readingBookJson;
        bookIds = new String[bookList.length()];
        titles = new String[bookList.length()];
        coverUrls = new String[bookList.length()];
        authors = new String[bookList.length()];
        pendingNames = new String[bookList.length()];
        pendingCovers = new String[bookList.length()];
        statusStatus = new String[bookList.length()];
        mainCategories = new String[bookList.length()];
        subCategories = new String[bookList.length()];
        contentTypes = new String[bookList.length()];
        contentRatings = new String[bookList.length()];
        publishTimes = new String[bookList.length()];
        readProgress = new String[bookList.length()];
        pendingStatuses = new String[bookList.length()];
        isShelf = new String[bookList.length()];
        readProhibition = new String[bookList.length()];

        // Each row is parsed on its own. If a key is missing, the fields of that row read before
        // the failure keep their values, the rest stay null (the cover URL, shelf and prohibition
        // fields become empty instead), and parsing goes on with the next row.
        for (int i = 0; i < bookList.length(); i++) {
            try {
                Log.d(TAG, "" + bookList.getJSONObject(i).getString("id"));
                bookIds[i] = bookList.getJSONObject(i).getString("id");
                titles[i] = bookList.getJSONObject(i).getString("title");
                coverUrls[i] = bookList.getJSONObject(i).getString("imgcover");
                authors[i] = bookList.getJSONObject(i).getString("author");
                statusStatus[i] = bookList.getJSONObject(i).getString("status_status");
                mainCategories[i] = bookList.getJSONObject(i).getString("main_category");
                subCategories[i] = bookList.getJSONObject(i).getString("sub_category");
                contentTypes[i] = bookList.getJSONObject(i).getString("contenttype");
                contentRatings[i] = bookList.getJSONObject(i).getString("contentrating");
                publishTimes[i] = bookList.getJSONObject(i).getString("publishtime");
                // Reading progress comes from globalValue.readingBookIds by the same index, not from
                // the JSON row, so that array must be in the same order as readingList. If it is
                // shorter, the catch below takes over for that row.
                readProgress[i] = globalValue.readingBookIds[i];
                isShelf[i] = bookList.getJSONObject(i).getString("is_shelf");
                readProhibition[i] = bookList.getJSONObject(i).getString("read_prohibition");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after a good or a failed parse, so the three fields that onBindViewHolder calls
            // equals on are never null.
            fillMissing(i);
        }
    }

    /**
     * Turns nulls left by a failed parse into "" for row i only. With an empty cover URL the row
     * shows the default cover, and with empty shelf and prohibition values no badge appears and
     * clicks take the on-shelf path.
     */
    private void fillMissing(int i) {
        if (coverUrls[i] == null) coverUrls[i] = "";
        if (isShelf[i] == null) isShelf[i] = "";
        if (readProhibition[i] == null) readProhibition[i] = "";
    }

    /**
     * Holder for a book row. On tablets the constructor resizes the item to 242×150 dp with a 10
     * dp left margin, and the cover box to 110×130 dp.
     */
    final class BookCoverViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public RelativeLayout coverLayout;
        public RelativeLayout isShelfLayout;
        public RelativeLayout readProhibitionLayout;
        public TextView title, author;
        public LinearLayout itemLayout, layoutRoot;

        public BookCoverViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.adapter_image_text_img);
            coverLayout = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_img_layout);
            isShelfLayout = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_img_is_shelf);
            readProhibitionLayout = (RelativeLayout) view.findViewById(R.id.adapter_secondbookcase_img_read_prohibition);

            title = (TextView) view.findViewById(R.id.adapter_image_text_tv1);
            author = (TextView) view.findViewById(R.id.adapter_image_text_tv2);
            itemLayout = (LinearLayout) view.findViewById(R.id.adapter_image_text_all);
            layoutRoot = (LinearLayout) view.findViewById(R.id.adapter_image_text_L);

            // Sizes are converted from dp with globalValue.dpToPx and rounded to whole pixels
            // before they become layout params.
            if(globalValue.isTablet){
                int width = Math.round(globalValue.dpToPx(242,context));
                int height = Math.round(globalValue.dpToPx(150,context));
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width,height);
                linearParams.setMargins(Math.round(globalValue.dpToPx(10,context)),0,0,0);
                itemLayout.setLayoutParams(linearParams);

                width = Math.round(globalValue.dpToPx(110,context));
                height = Math.round(globalValue.dpToPx(130,context));
                LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(width,height);
                coverLayout.setLayoutParams(linearParams1);
            }
        }
    }

    /**
     * Holder for the VIEW_TYPE_TEXT row. It binds the same view ids as the book holder, under
     * different field names.
     */
    final class TextImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, author;
        LinearLayout textLayout, layout;

        public TextImageViewHolder(View view) {
            super(view);
            image =(ImageView) view.findViewById(R.id.adapter_image_text_img);
            title=(TextView)view.findViewById(R.id.adapter_image_text_tv1);
            author=(TextView)view.findViewById(R.id.adapter_image_text_tv2);
            layout =(LinearLayout)view. findViewById(R.id.adapter_image_text_all);
            textLayout =(LinearLayout)view. findViewById(R.id.adapter_image_text_L);
        }
    }

    /**
     * Drops any pending removal kept for the position and tells the list that the row is gone,
     * then clears the global swipeFlag. None of the field arrays change here, so the data behind
     * later positions is not shifted.
     */
    @Override
    public final void onItemSwiped(int position) {
        Log.d("position",String.valueOf(position));
        pendingRemovals.remove(position);
        notifyItemRemoved(position);
        globalValue.swipeFlag = false;
    }

    @Override
    public final boolean isLongDragAllowed() { return false; }

    @Override
    public final boolean isSwipeAllowed() { return false; }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda", "toPosition : " + String.valueOf(toPosition));

                Collections.swap(order, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }



    /*
        The count of items in the list
     */
    @Override
    public final int getItemCount() {
        // The row count follows bookList directly, so it must match the length of the field
        // arrays. refreshData keeps the two in step.
        if(bookList.length() > 0) {
            return bookList.length();
        } else {
            return 0;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Logs the position and returns the RecyclerView default id.
        Log.d("RecyclerView getItemId", "getItemId:" + String.valueOf(position));
        return super.getItemId(position);
    }

    /*
        The type of item of the specific position
     */
    @Override
    public final int getItemViewType(int position) {
        if(bookList.length() > 0) {
            return VIEW_TYPE_COVER;
        } else {
            return VIEW_TYPE_TEXT;
        }
    }

    /*
        Fit data to view
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only book-cover holders get sizes, images, click handling and badges. The text holder
        // gets fixed placeholder content.
        if(holder instanceof BookCoverViewHolder){
            LinearLayout.LayoutParams linearParams;
            // Tablet rows are 242×150 dp and phone rows are 192×100 dp.
            if(globalValue.isTablet){
                linearParams = new LinearLayout.LayoutParams(
                        Math.round(globalValue.dpToPx(242,context)),
                        Math.round(globalValue.dpToPx(150,context))
                );
            }else {
                linearParams = new LinearLayout.LayoutParams(
                        Math.round(globalValue.dpToPx(192,context)),
                        Math.round(globalValue.dpToPx(100,context))
                );
            }

            // The last row gets a 10 dp left and 25 dp right margin, and the first row gets a 25
            // dp left margin. With a single book, position 0 is also the last, so it takes the
            // 10/25 margins. Other positions keep whatever layout params the holder already has.
            if(position == bookList.length() - 1){
                linearParams.setMargins(Math.round(globalValue.dpToPx(10,context)),0,Math.round(globalValue.dpToPx(25,context)),0);
                ((BookCoverViewHolder) holder).itemLayout.setLayoutParams(linearParams);
            }else if(position == 0){
                linearParams.setMargins(Math.round(globalValue.dpToPx(25,context)),0,0,0);
                ((BookCoverViewHolder) holder).itemLayout.setLayoutParams(linearParams);
            }

            // The Runnable is posted to the UI thread from a new thread, so it runs after
            // onBindViewHolder returns. It then reads the arrays at the captured final position.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the book id as the row view's tag.
                            holder.itemView.setTag(bookIds[position]);
                            // An empty cover URL gives the default cover. A non-empty one gives
                            // the default cover only for a book that is off shelf ("N") and
                            // read-prohibited ("Y"); otherwise the locally saved cover file is
                            // loaded.
                            if (!coverUrls[position].equals("") && coverUrls[position].length() > 0) {
                                if(isShelf[position].equals("N") && readProhibition[position].equals("Y")){
                                    Picasso.with(context)
                                            .load(R.drawable.defaultcover)
                                            .error(R.drawable.defaultcover)
                                            .fit()
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .config(Bitmap.Config.RGB_565)
                                            .into(((BookCoverViewHolder) holder).cover);
                                }else {
                                    String coverPath;
                                    // Uses the account folder only when both account and
                                    // loginToken are non-empty, and "GUEST" otherwise. For
                                    // example, account "abc" with a token and book id "42" gives
                                    // "abc/BookCover/42/", while a missing token gives
                                    // "GUEST/BookCover/42/".
                                    if(globalValue.account != null && !globalValue.account.equals("")){
                                        coverPath = ((globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.account)+"/BookCover/"+bookIds[position]+"/";
                                    }else{//未登入狀況下
                                        coverPath = "GUEST"+"/BookCover/"+bookIds[position]+"/";
                                    }
                                    // The cover is the file BookCover.jpg inside the app's
                                    // external files directory for coverPath. Glide shows
                                    // defaultcover if it cannot load that file.
                                    File path = new File(activity.getExternalFilesDir(coverPath).getPath() + "/", "BookCover.jpg");
                                    Glide.with(context).load(path).error(R.drawable.defaultcover).into(((BookCoverViewHolder) holder).cover);
                                }
                            } else {
                                Picasso.with(context).load(R.drawable.defaultcover)
                                        .fit()
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .config(Bitmap.Config.RGB_565)
                                        .into(((BookCoverViewHolder) holder).cover);
                            }
                            ((BookCoverViewHolder) holder).title.setText(titles[position]);
                            ((BookCoverViewHolder) holder).author.setText(authors[position]);
                        }
                    });
                }
            }).start();

            ((BookCoverViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, " 編號 : " + bookIds[position]);
                    String bookId = bookIds[position];
                    // Stores the tapped book id globally before the fragment handler runs. Nothing
                    // happens if this row's id failed to parse.
                    if(bookId != null){
                        globalValue.bookId = String.valueOf(bookId);
                        // An is_shelf value of "N" marks an off-shelf book, which goes to
                        // handleOffShelfBook with its title, progress, prohibition flag and 1.
                        // Every other value goes to handleOnShelfBook. Either call is made only
                        // when the fragment in fragment_layout is a SecondBookCaseFragment.
                        if(isShelf[position].equals("N")){//是否為線下書
                              if(globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment)
                                  ((SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).handleOffShelfBook(titles[position], readProgress[position], readProhibition[position],1);
                        }else{
                            if(globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment)
                                ((SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).handleOnShelfBook(context,readProgress[position], readProhibition[position]);
                        }
                    }
                }
            });

            ((BookCoverViewHolder) holder).isShelfLayout.setVisibility(View.GONE);
            ((BookCoverViewHolder) holder).readProhibitionLayout.setVisibility(View.GONE);
            // Both badges are hidden first, so a recycled holder never keeps the last book's
            // badge. An off-shelf book that is not prohibited shows the shelf badge; an off-shelf
            // prohibited book shows the prohibition badge.
            if(isShelf[position].equals("N") && readProhibition[position].equals("N")){
                ((BookCoverViewHolder) holder).isShelfLayout.setVisibility(View.VISIBLE);
            }else if(isShelf[position].equals("N") && readProhibition[position].equals("Y")){
                ((BookCoverViewHolder) holder).readProhibitionLayout.setVisibility(View.VISIBLE);
            }
        }else if(holder instanceof TextImageViewHolder){
            // Fills the text holder with the default cover and fixed sample title and author
            // strings.
            Picasso.with(context).load(R.drawable.defaultcover)
                    .into(((TextImageViewHolder) holder).image);
            ((TextImageViewHolder) holder).title.setText("魔神仙王");
            ((TextImageViewHolder) holder).author.setText("作者／示範筆名");
        }
    }

    /*
        Fit view of some type into RecyclerView
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate adapter_readingprogress; only the holder class differs. An
        // unknown viewType returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            //書籍封面
            case VIEW_TYPE_COVER:
                // itemView keeps only the most recently inflated row.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_readingprogress, parent, false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null){
                            view.getTag();
                        }
                    }
                });
                holder = new BookCoverViewHolder(itemView);
                break;
            //空位置
            case VIEW_TYPE_TEXT:
               itemView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_readingprogress, parent, false);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null){
                            view.getTag();
                        }
                    }
                });
                holder = new TextImageViewHolder(itemView);
                break;
        }
        return holder;
    }

    /**
     * Rebuilds every field array from globalValue.readingBookJson with the same per-row parsing as the
     * constructor. With flag false the list is not notified, so the caller must do it.
     */
    public final void refreshData(Boolean flag){
        // Picks up the current readingBookJson reference before every array is reallocated to its
        // length.
        bookList = globalValue.readingBookJson;

        bookIds = new String[bookList.length()];
        titles = new String[bookList.length()];
        coverUrls = new String[bookList.length()];
        authors = new String[bookList.length()];
        pendingNames = new String[bookList.length()];
        pendingCovers = new String[bookList.length()];
        statusStatus = new String[bookList.length()];
        mainCategories = new String[bookList.length()];
        subCategories = new String[bookList.length()];
        contentTypes = new String[bookList.length()];
        contentRatings = new String[bookList.length()];
        publishTimes = new String[bookList.length()];
        readProgress = new String[bookList.length()];
        pendingStatuses = new String[bookList.length()];
        isShelf = new String[bookList.length()];
        readProhibition = new String[bookList.length()];

        for (int i = 0; i < bookList.length(); i++) {
            try {
                bookIds[i] = bookList.getJSONObject(i).getString("id");
                titles[i] = bookList.getJSONObject(i).getString("title");
                coverUrls[i] = bookList.getJSONObject(i).getString("imgcover");
                authors[i] = bookList.getJSONObject(i).getString("author");
                statusStatus[i] = bookList.getJSONObject(i).getString("status_status");
                mainCategories[i] = bookList.getJSONObject(i).getString("main_category");
                subCategories[i] = bookList.getJSONObject(i).getString("sub_category");
                contentTypes[i] = bookList.getJSONObject(i).getString("contenttype");
                contentRatings[i] = bookList.getJSONObject(i).getString("contentrating");
                publishTimes[i] = bookList.getJSONObject(i).getString("publishtime");
                // As in the constructor, progress is read by index from readingBookIds, so that
                // array must follow the order of readingBookJson.
                readProgress[i] = globalValue.readingBookIds[i];
                isShelf[i] = bookList.getJSONObject(i).getString("is_shelf");
                readProhibition[i] = bookList.getJSONObject(i).getString("read_prohibition");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fillMissing(i);
        }
        // The list is notified only when flag is true. Since flag is a Boolean, passing null
        // throws a NullPointerException when it is unboxed here.
        if(flag){
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
    }

}
