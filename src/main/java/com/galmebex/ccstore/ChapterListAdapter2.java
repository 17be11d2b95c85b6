/*
 * Builds a chapter list for a RecyclerView from the shared application state and binds each row
 * from parallel per-chapter arrays. The constructor calls loadChapters once, which parses
 * appState.offShelfChapterJson into those arrays, so the adapter shows a snapshot taken at
 * construction. onCreateViewHolder inflates a row and stores it in layoutView before building the
 * holder, because the holder's field initializers look up their views from that field.
 * onBindViewHolder posts its work back to the UI thread. It styles each row by the current reader
 * type, and it writes the tapped position into appState.pendingChapterIndexB, which later binds
 * read to highlight that row.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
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

import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the chapters held in appState.offShelfChapterJson, sorted by the integer "order" key. Each row
 * shows a title, a lock icon and a point price, depending on whether the chapter is free or
 * already purchased. Only one view type is ever produced.
 */
public final class ChapterListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag for this adapter's debug logs; the click handler logs under a separate "Directory" tag.
     */
    private final String logTag = "NovelChapterContentListAdapter_N";
    private final int TYPE_CHAPTER = 0;
    private final int TYPE_HEADER = 1;

    /**
     * Chapter entries after sorting; every array below is indexed by position in this sorted list,
     * not by position in the source JSON.
     */
    private JSONArray chapterList;
    private String    currentId;
    private String[]  chapterIds;
    private String[]  chapterTitles;
    private String[]  isFreeFlags;
    private String[]  points;
    private String[]  publishTimes;
    private String[]  chapterOrders;
    private String[]  versions;
    private String[]  rightFlags;
    /**
     * Maps each adapter position to an index into the parallel arrays, stored as a string;
     * loadChapters fills it with "0", "1", "2"… so position 2 reads index 2.
     */
    private List<String> displayIndexes = new ArrayList<>();
    /**
     * One entry per chapter: true only when the chapter's "right" value is exactly "Y".
     */
    private List<Boolean> purchasedFlags = new ArrayList<>();
    private String           deviceType;
    private Activity         activity;
    private Context          context;
    private MyGlobalValue    appState;
    /**
     * The row view inflated most recently; ChapterViewHolder reads its child views from this field
     * while it is being constructed.
     */
    private View             layoutView;
    private ItemClickListener itemClickListener = null;

    public interface ItemClickListener{}

    /**
     * The activity's Application is cast to MyGlobalValue, so the app must run with that
     * Application class or this cast throws.
     */
    public ChapterListAdapter2(Activity activity, Context context, String deviceType) {
        this.activity         = activity;
        this.context          = context;
        this.deviceType       = deviceType;
        this.appState         = ((MyGlobalValue)this.activity.getApplication());
        // Only the constructor calls this private method, so the chapter data stays fixed for the
        // life of the adapter.
        this.loadChapters();
    }

    /**
     * Parses the shared chapter JSON into the parallel arrays. Any failure is caught and printed,
     * and the adapter keeps whatever rows were completed before the failure.
     */
    private void loadChapters(){
        try{
            // The shared object is serialised and then parsed into a fresh JSONObject, so the sort
            // and the reads below work on a separate parsed copy.
            String chapterData = appState.offShelfChapterJson.toString();
            Log.d(logTag, chapterData);
            JSONObject content = new JSONObject(chapterData);
            // Sorts the "list" array by its integer "order" key; a missing "list" throws and is
            // caught below, leaving zero rows.
            this.chapterList = MyGlobalValue.sortJsonByIntKey(content.getJSONArray("list"), "order", false);
            // get("id") throws JSONException when the key is absent, which skips the whole loop.
            this.currentId   = appState.offShelfChapterJson.get("id").toString();

            chapterIds     = new String[chapterList.length()];
            chapterTitles  = new String[chapterList.length()];
            isFreeFlags    = new String[chapterList.length()];
            points         = new String[chapterList.length()];
            publishTimes   = new String[chapterList.length()];
            chapterOrders  = new String[chapterList.length()];
            versions       = new String[chapterList.length()];
            rightFlags     = new String[chapterList.length()];
            purchasedFlags.clear();
            displayIndexes.clear();

            // Every field is read with getString, so an entry missing any key throws and stops the
            // loop at that entry; earlier entries stay intact.
            for (int i = 0; i < chapterList.length(); i++) {
                chapterIds[i]     = chapterList.getJSONObject(i).getString("chapter_id");                      // 章節編號
                // Html.fromHtml turns markup and entities in the title into plain text before
                // display.
                chapterTitles[i]  = Html.fromHtml(chapterList.getJSONObject(i).getString("title")).toString(); // 標題,titleView
                isFreeFlags[i]    = chapterList.getJSONObject(i).getString("isfree");                          // 是否免費,Y 或是 1 -> isFreeFlags
                points[i]         = chapterList.getJSONObject(i).getString("point");                           // 點數,pointView
                publishTimes[i]   = chapterList.getJSONObject(i).getString("publishtime");                     // 上架時間
                chapterOrders[i]  = chapterList.getJSONObject(i).getString("order");
                versions[i]       = chapterList.getJSONObject(i).getString("ver");
                rightFlags[i]     = chapterList.getJSONObject(i).getString("right");                           // 已經購買過 Y or 尚未購買 N 呢 -> 決定點數要不要秀出來

                // Index i equals the current list size, so this insert always appends.
                displayIndexes.add(i, String.valueOf(i));

                // Only the exact string "Y" counts as purchased; "N", "y", "1" or an empty value
                // all count as not purchased.
                if (rightFlags[i].equals("Y")) {
                    Log.d(logTag, "取得閱讀權限");
                    purchasedFlags.add(true);
                } else {
                    Log.d(logTag, "未取得閱讀權限");
                    purchasedFlags.add(false);
                }

            }
        }catch(JSONException e){
            // Errors are only printed, and the adapter is still usable with zero or partial rows.
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts only fully parsed entries, because an index is added after all of that entry's fields
     * are read. If the fourth entry (i = 3) lacks "ver", the count is 3.
     */
    @Override
    public int getItemCount() { return displayIndexes.size(); }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the chapter layout, so onCreateViewHolder only ever receives
        // TYPE_CHAPTER.
        return TYPE_CHAPTER;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The position is stored as the row's tag, and the spawned thread does nothing but post
        // the real work to the UI thread. The binding therefore runs later, on the main thread.
        if(holder instanceof ChapterViewHolder) {
            holder.itemView.setTag(position);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // By the time the posted runnable runs, RecyclerView may have rebound
                            // this holder to another position. A tag mismatch means the holder now
                            // belongs to that newer bind, so this stale update is dropped.
                            if (!Integer.valueOf(position).equals(holder.itemView.getTag())) {
                                return;
                            }
                            // A chapter is free when "isfree" is "1" or "Y". Free rows hide both
                            // the lock icon and the price, whatever the purchase flag says.
                            if (isFreeFlags[Integer.parseInt(displayIndexes.get(position))].equals("1") || isFreeFlags[Integer.parseInt(displayIndexes.get(position))].equals("Y")) {
                                ((ChapterViewHolder) holder).lockIcon.setVisibility(RelativeLayout.INVISIBLE);
                                ((ChapterViewHolder) holder).titleView.setText(chapterTitles[Integer.parseInt(displayIndexes.get(position))]);
                                ((ChapterViewHolder) holder).pointView.setVisibility(View.INVISIBLE);
                            } else {
                                // A paid chapter that is purchased shows the unlocked icon and
                                // hides the price; one not yet bought shows the locked icon and
                                // the visible price. For example, a point value of "5" displays as
                                // "5點".
                                if (purchasedFlags.get(Integer.parseInt(displayIndexes.get(position))) == true) {
                                    ((ChapterViewHolder) holder).lockIcon.setVisibility(RelativeLayout.VISIBLE);
                                    ((ChapterViewHolder) holder).lockIcon.setImageResource(R.drawable.icon_lockoff);
                                    ((ChapterViewHolder) holder).titleView.setText(chapterTitles[Integer.parseInt(displayIndexes.get(position))]);
                                    ((ChapterViewHolder) holder).pointView.setVisibility(View.INVISIBLE);
                                    ((ChapterViewHolder) holder).pointView.setText(points[Integer.parseInt(displayIndexes.get(position))] + "點");
                                } else {
                                    ((ChapterViewHolder) holder).lockIcon.setVisibility(RelativeLayout.VISIBLE);
                                    ((ChapterViewHolder) holder).lockIcon.setImageResource(R.drawable.icon_lockon);
                                    ((ChapterViewHolder) holder).titleView.setText(chapterTitles[Integer.parseInt(displayIndexes.get(position))]);
                                    ((ChapterViewHolder) holder).pointView.setVisibility(View.VISIBLE);
                                    ((ChapterViewHolder) holder).pointView.setText(points[Integer.parseInt(displayIndexes.get(position))] + "點");
                                }
                            }

                            ((ChapterViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.black));

                            // In the reader view, the row whose position equals
                            // appState.pendingChapterIndexB turns orange, and all other rows
                            // revert to black. That value is set by the click handler below.
                            if (appState.getReaderType().toString().equals("NovelChapterContent")) {
                                if (appState.pendingChapterIndexB == position) {
                                    ((ChapterViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.orange));
                                } else {
                                    ((ChapterViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.black));
                                }
                            }
                            // In the book-information view, the row, icon and divider are resized
                            // in code, overriding the inflated layout's sizes.
                            if (appState.getReaderType().toString().equals("BookInformation")) {
                                // Each row fills the width and wraps its height.
                                LinearLayout.LayoutParams chapterLayoutParameter = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );

                                // Margins in left, top, right, bottom order: 0, 7dp, 25dp, 7dp,
                                // each rounded to whole pixels.
                                chapterLayoutParameter.setMargins(
                                        0,
                                        Math.round(appState.dpToPx(7, context)),
                                        Math.round(appState.dpToPx(25, context)),
                                        Math.round(appState.dpToPx(7, context))
                                );

                                ((ChapterViewHolder) holder).chapterLayout.setLayoutParams(chapterLayoutParameter);

                                 // The lock icon becomes a fixed 15dp square.
                                 RelativeLayout.LayoutParams lockIconLayoutParameter = new RelativeLayout.LayoutParams(
                                        Math.round(appState.dpToPx(15, context)),
                                        Math.round(appState.dpToPx(15, context))
                                );
                                // The icon gets 5dp of horizontal space on each side and none
                                // vertically.
                                lockIconLayoutParameter.setMargins(
                                        Math.round(appState.dpToPx(5, context)),
                                        0,
                                        Math.round(appState.dpToPx(5, context)),
                                        0
                                );
                                // Without this rule the icon would sit at the top of its
                                // RelativeLayout instead of centring beside the title.
                                lockIconLayoutParameter.addRule(RelativeLayout.CENTER_VERTICAL);

                                ((ChapterViewHolder) holder).lockIcon.setLayoutParams(lockIconLayoutParameter);

                                ((ChapterViewHolder) holder).lineView.setVisibility(View.GONE);
                            }
                            ((ChapterViewHolder) holder).chapterLayout.setOnClickListener(new View.OnClickListener() {
                                // The free/purchased checks are repeated at tap time but only
                                // choose which message to log; every branch then runs the same two
                                // steps below.
                                @Override
                                public void onClick(View v) {
                                    if (isFreeFlags[Integer.parseInt(displayIndexes.get(position))].equals("1") || isFreeFlags[Integer.parseInt(displayIndexes.get(position))].equals("Y")) {
                                        Log.d("Directory", "免費章節，導向小說內容 chapter_id : " + chapterIds[Integer.parseInt(displayIndexes.get(position))]);
                                    } else {
                                        if (purchasedFlags.get(Integer.parseInt(displayIndexes.get(position))) == true) {
                                            Log.d("Directory", "已購買章節，導向小說內容 chapter_id : " + chapterIds[Integer.parseInt(displayIndexes.get(position))]);
                                        } else {
                                            Log.d("Directory", "尚未購買，導向購買頁面 chapter_id : " + chapterIds[Integer.parseInt(displayIndexes.get(position))]);
                                        }
                                    }

                                    // Stores the sorted position, which is the same value the
                                    // reader-type branch compares with to highlight the row.
                                    appState.pendingChapterIndexB = position;
                                    // Passes "hide" and true to the shared list-sliding routine
                                    // after recording the selection.
                                    appState.slideChapterListNext("hide", true);
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Since getItemViewType always returns TYPE_CHAPTER, this branch handles every call.
        if (viewType == TYPE_CHAPTER) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bookinformation_phone , parent, false);
            // layoutView must be assigned before this constructor runs, because the holder's field
            // initializers read it.
            ChapterViewHolder vh = new ChapterViewHolder(layoutView);
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        view.getTag();
                    }
                }
            });

            return vh;
        }
        // Reached only for a view type other than TYPE_CHAPTER.
        return null;
    }

    /**
     * The field initializers run during construction, right after super(view), and pull each child
     * from the adapter's layoutView, which at that moment is the same view passed to the
     * constructor.
     */
    final class ChapterViewHolder extends RecyclerView.ViewHolder {
        ImageView      lockIcon       = (ImageView)layoutView.findViewById(R.id.adapter_bookinformation_image);
        TextView       lineView       = (TextView)layoutView.findViewById(R.id.adapter_bookinformation_line);
        TextView       titleView      = (TextView)layoutView.findViewById(R.id.adapter_bookinformation_textview);
        TextView       pointView      = (TextView)layoutView.findViewById(R.id.adapter_bookinformation_point);
        RelativeLayout chapterLayout  = (RelativeLayout) layoutView.findViewById(R.id.adapter_bookinformation_all);

        public ChapterViewHolder(View view){
            super(view);
        }
    }

}
