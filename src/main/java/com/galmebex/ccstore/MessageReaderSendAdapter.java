/*
 * Shows the messages in the application's shared visibleMessages array as RecyclerView rows, with
 * an optional last footer row that reports paging progress. loadData copies each message's id,
 * title and cover URL into parallel arrays and looks up its count in the shared messageMap. The
 * binding methods then read those arrays by position. The owning fragment refills visibleMessages
 * before calling loadData(true) and sets the footer text through setFooterState. It receives row
 * taps through itemClickListener as an id and a title joined by a fixed separator.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageReaderSendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final String tag =
            "MessageReaderSendAdapter";

    private Context context;
    private Activity activity;
    /**
     * Holds the shared array itself, not a copy. Its length, which getItemCount and
     * getItemViewType use, is whatever the fragment last put into it.
     */
    private JSONArray messages;

    /**
     * getItemCount ties the row count to the messages only for "PHONE_TYPE"; any other value gives
     * a fixed count of four rows.
     */
    private String listType = "";
    /**
     * Reassigned on every item inflation, so it refers only to the most recently created item
     * view.
     */
    private View currentView;

    private final int STATE_IDLE = 0;
    private final int STATE_FIRST = 1;
    private final int STATE_SECOND = 2;

    /**
     * Item rows use view type 3 and the footer uses 999. The values 996 to 998 are footer states,
     * not view types, and the fragment sets them by number.
     */
    private final int VIEW_TYPE_ITEM = 3;
    private final int STATE_ALL_LOADED = 996;
    private final int STATE_LOADING = 997;
    private final int STATE_LOADING_NEW = 998;
    private final int VIEW_TYPE_FOOTER = 999;

    private MyGlobalValue globalValue;
    /**
     * Package-private so the fragment's scroll listener can read it. It starts at STATE_IDLE,
     * which matches no case in onBindViewHolder.
     */
    int footerState = STATE_IDLE;

    /**
     * Parallel arrays indexed by adapter position and rebuilt by loadData. A slot stays null if
     * its message failed to parse.
     */
    private String[] ids;
    private String[] titles;
    private String[] coverUrls;
    private String[] counts;

    /**
     * One flag per message. The lists stay the same length as messages because each flag is added
     * before the parsing that can throw.
     */
    private List<Boolean> firstFlags = new ArrayList<>();
    private List<Boolean> secondFlags = new ArrayList<>();

    private String[] extraInfo;

    /**
     * notifyDataSetChanged rebinds every row, and that rebind is how the footer picks up the text
     * for the new state.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds all row data from the shared visibleMessages. Example: three messages give
     * firstFlags [true,false,false] and secondFlags [false,true,false], so row 0 is the fixed
     * label row and row 1 shows the extra message text.
     */
    public void loadData(Boolean loadFlag) {
        messages = globalValue.visibleMessages;
        ids = new String[messages.length()];
        titles = new String[messages.length()];
        coverUrls = new String[messages.length()];
        extraInfo = new String[messages.length()];

        counts = new String[messages.length()];

        firstFlags.clear();
        secondFlags.clear();

        for(int i = 0; i < messages.length(); i++) {
            firstFlags.add((i == 0)? true : false);
            secondFlags.add((i == 1)? true : false);
            try {
                JSONObject jsonObj = messages.getJSONObject(i);
                ids[i] = jsonObj.getString("id");
                titles[i] = jsonObj.getString("title");
                coverUrls[i] = jsonObj.getString("imgcover");

                // messageMap is keyed by message id, and the count is the length of that id's
                // entry: an array of 4 gives "4", and an id absent from the map gives "0".
                if (globalValue.messageMap.get(ids[i]) != null) {
                    counts[i] = globalValue.messageMap.get(ids[i]).length() + "";

                } else {
                    counts[i] = "0";

                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        messages.length();
        // The constructor passes false, so building the adapter sends no change notification.
        if(loadFlag) {
            notifyDataSetChanged();
        }
    }

    public MessageReaderSendAdapter(Activity activity, Context context, String listType) {
        this.activity = activity;
        this.context = context;
        this.listType = listType;
        // The Application must be MyGlobalValue. loadData reads its visibleMessages, so the
        // fragment fills that array before constructing the adapter.
        globalValue = (MyGlobalValue) this.activity.getApplication();
        loadData(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces 3 or 999, so the final null return is not reached for the
        // types it gives.
        if (viewType == VIEW_TYPE_ITEM) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_messagereadersend,
                    parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(currentView);
            // The click reads the tag set in onBindViewHolder, so the listener sees the row
            // currently bound to this recycled view.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick((String) v.getTag());
                    }
                }
            });
            return viewHolder;
        } else if (viewType == VIEW_TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            FooterViewHolder viewHolder = new FooterViewHolder(v);
            Log.d("Footer", "開始載入");
            return viewHolder;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Example for "PHONE_TYPE": 10 messages give 11 rows, the extra last one being the footer;
        // 7 messages give 7 rows and no footer.
        int count = 4;
        if(listType == "PHONE_TYPE") {
            if(messages.length() >= 10) {
                count = messages.length() + 1;
            } else{
                count = messages.length();
            }
        } else {
            count = 4;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_ITEM;
        // Mirrors getItemCount: the last position is the footer only with ten or more messages;
        // below that every position is an item.
        if(messages.length() >= 10 && (position + 1) == getItemCount()){
            type = VIEW_TYPE_FOOTER;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The tag joins id and title with a fixed separator string that the fragment's click
        // handler splits on, so neither value may contain that separator.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).itemView.setTag(ids[position] + "split20180330" + titles[position]);

            // Row 0 shows a fixed label and no cover image instead of its own title; every other
            // row loads its cover.
            if (firstFlags.get(position)) {
                ((ItemViewHolder) holder).bookName.setText("關注我的讀者");
                ((ItemViewHolder) holder).bookImage.setVisibility(View.GONE);
                ((ItemViewHolder) holder).countView.setText(counts[position]);
            } else {

                // Covers skip Picasso's memory cache, fall back to the default cover on error and
                // are resized to fit the ImageView.
                String url = coverUrls[position];
                RequestCreator creator = Picasso.with(context)
                        .load(url)
                        .error(R.drawable.defaultcover)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit();
                creator.into(((ItemViewHolder) holder).bookImage);
                ((ItemViewHolder) holder).bookImage.setVisibility(View.VISIBLE);

                ((ItemViewHolder) holder).bookName.setText(titles[position]);
                ((ItemViewHolder) holder).countView.setText(counts[position]);
            }
            // Only row 1 shows messageText. Setting GONE on the other rows matters because a
            // holder bound to row 1 can be recycled for another row.
            if (secondFlags.get(position)) {
                ((ItemViewHolder) holder).messageText.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) holder).messageText.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
            // The progress bar was just hidden, so STATE_ALL_LOADED leaves it hidden and the two
            // loading states show it again. STATE_IDLE matches no case and keeps the layout's own
            // text.
            switch (footerState) {
                case STATE_ALL_LOADED:
                    ((FooterViewHolder) holder).loadText.setText("已全數載完!");
                    ((FooterViewHolder) holder).progressBar.setVisibility(View.GONE);
                    break;
                case STATE_LOADING:
                    ((FooterViewHolder) holder).loadText.setText("載入中請稍候...");

                    ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING_NEW:
                    ((FooterViewHolder) holder).loadText.setText("載入新資料");

                    ((FooterViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                    break;
            }
            getItemCount();
        }
    }

    /**
     * Looks up the item row's child views once per holder, so binding does not search the view
     * tree again.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout allLayout;
        LinearLayout userImageLayout;
        TextView messageText;
        ImageView bookImage;
        TextView bookName;
        TextView countView;
        TextView lineView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            allLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageReaderSend_all);
            userImageLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageReaderSend_userimage_layout);
            messageText = (TextView) itemView.findViewById(R.id.adapter_MessageReaderSend_tv);
            bookImage = (ImageView) itemView.findViewById(R.id.adapter_MessageReaderSend_bookimageview);

            bookName = (TextView) itemView.findViewById(R.id.adapter_MessageReaderSend_bookname);
            countView = (TextView) itemView.findViewById(R.id.adapter_MessageReaderSend_count);
            lineView = (TextView) itemView.findViewById(R.id.adapter_MessageReaderSend_line);
        }
    }

    public final class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView loadText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Assigned directly by the fragment after it constructs the adapter. While it is null, row
     * taps do nothing.
     */
    OnItemClickListener itemClickListener = null;
    public interface OnItemClickListener {
        void onItemClick(String view);
    }

}
