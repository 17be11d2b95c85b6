/*
 * Lists the raw "tag" string of each entry in the shared MyGlobalValue's noteListShown as a
 * RecyclerView list. refreshTags copies those strings into tagNames, and onBindViewHolder writes
 * each one both as the row text and as the row view's tag. The click listener attached in
 * onCreateViewHolder then passes that tag text to OnTagClickListener. getItemViewType returns
 * typeTag for every position, and a footer holder type chooses its loading text from loadState.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one row per entry in globalValue.noteListShown. Only each entry's "tag" text is kept, in
 * tagNames at the same index.
 */
public final class StickyNotesTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "EditorCreativeToolsStickyNotesEditTagAdapter";
    private String mode = "";

    // 母體 Context
    private Context context;
    private Activity activity;
    /**
     * The Application object cast to MyGlobalValue; its noteListShown is the data source.
     */
    private MyGlobalValue globalValue;

    /**
     * Parallel to tagsArray: index i holds the "tag" string of entry i.
     */
    private String[] tagNames;

    /**
     * The only value getItemViewType returns.
     */
    private final int typeTag = 3;
    private final int typeFooter = 999;
    /**
     * The states recognised by the footer's switch; other values, including the initial 0, change
     * nothing.
     */
    private final int stateLoadingNew = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;

    // 負責顯示目前是否離開頁面停滯還是現正載入
    int loadState = 0; //目前載入狀態

    private JSONArray tagsArray;

    /**
     * While null, row clicks do nothing.
     */
    OnTagClickListener listener = null;

    private View rootView;

    // Constructor
    public StickyNotesTagAdapter(final Activity activity, final Context context, String mode) {
        this.activity = activity;
        this.context = context;
        this.mode = mode;
        // Throws ClassCastException if the application class is not MyGlobalValue.
        globalValue = (MyGlobalValue)this.activity.getApplication();

        // Fills tagNames before the first bind, so no notify is needed.
        refreshTags(false);
    }

    // 載入狀態轉換通知資料更新
    public final void setLoadState(int loadingstate)
    {
        // Rebinds all visible rows so a footer shows the new state.
        this.loadState = loadingstate;
        notifyDataSetChanged();
    }

    //更新tag資料, 設定是否自動刷新頁面
    public final void refreshTags(Boolean updatePage) {
        // Holds the same JSONArray reference as noteListShown at the last refresh; an entry
        // without a string "tag" is logged and leaves tagNames[i] null.
        tagsArray = globalValue.noteListShown;
        tagNames = new String[tagsArray.length()];

        for (int i = 0; i < tagsArray.length(); i++) {
            try {
                // The whole string is kept unsplit, so a value like "work##idea" appears on one
                // row as written.
                tagNames[i] = tagsArray.getJSONObject(i).getString("tag");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } //end for

        // 將資料匯入Adapter 這步驟很重要
        if (updatePage) notifyDataSetChanged();

    }//end refreshTags()

    // 取得data數量
    @Override
    public final int getItemCount() {
        // The count comes from tagsArray, so refreshTags must follow any replacement of
        // globalValue.noteListShown.
        return tagsArray.length();
    }

    // 設定viewHolder type
    @Override
    public final int getItemViewType(int position) {
        return typeTag;
    }

    // 設定resource xml & view holder
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TagViewHolder) {
            // The row view's tag is the tag text itself, which the click listener reports.
            holder.itemView.setTag(tagNames[position]);

            ((TagViewHolder)holder).tagText.setText(tagNames[position]);
        }
        else if (holder instanceof TagFooterViewHolder) {
            ((TagFooterViewHolder)holder).progressBar.setVisibility(View.GONE);

            //根據目前狀態顯示載入的訊息
            switch(loadState)
            {
                case stateLoadingNew:
                    ((TagFooterViewHolder)holder).loadingText.setText("載入新資料");
                    ((TagFooterViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                case stateLoading:
                    ((TagFooterViewHolder)holder).loadingText.setText("載入中請稍候...");
                    ((TagFooterViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                case stateAllLoaded:
                    ((TagFooterViewHolder)holder).loadingText.setText("已全數載完!");
                    ((TagFooterViewHolder)holder).progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            getItemCount();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == typeTag) {
            // Inflated with attachToRoot false so the RecyclerView attaches it.
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_editorcreativetoolsstickynotesedittag, parent, false);

            // 內容
            TagViewHolder tagViewHolder = new TagViewHolder(rootView);

            // Reports the row's view tag, which onBindViewHolder sets to the tag text.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onTagClick((String)view.getTag());
                    }
                }
            });

            return tagViewHolder;
        } else if (viewType == typeFooter) {

            View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pulluploading_footer, parent, false);

            TagFooterViewHolder tagFooterViewHolder = new TagFooterViewHolder(footerView);

            Log.d("Footer", "開始載入");
            return tagFooterViewHolder;
        }
        return  null;
    }

    /**
     * ViewHolder for tag.
     */
    final class TagViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView tagText;
        TextView lineView;


        // Constructor
        public TagViewHolder(View v) {

            super(v);

            layout = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotesEditTag_layout);
            tagText = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotesEditTag_content);
            lineView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotesEditTag_line);

            // On tablets the divider height is 1.5dp converted to pixels and rounded.
            if (globalValue.isTablet) {
                int dpLayout = Math.round(MyGlobalValue.dpToPx((float)1.5, context));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpLayout);
                lineView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * ViewHolder for footer.
     */
    public final class TagFooterViewHolder extends RecyclerView.ViewHolder{

        TextView loadingText;
        ProgressBar progressBar;

        // Constructor
        public TagFooterViewHolder(View v) {

            super(v);

            //載入下一頁時顯示部分
            loadingText = v.findViewById(R.id.search_refresh_loadmore_text);
            progressBar = v.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Receives the clicked row's tag text.
     */
    public interface OnTagClickListener {
        void onTagClick(String id);
    }
}
