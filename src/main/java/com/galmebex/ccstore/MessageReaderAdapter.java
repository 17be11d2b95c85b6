/*
 * Shows readers' comments held in the application's shared JSONArray (globalValue.messageList) as
 * RecyclerView rows, with an optional load-more footer. parseMessages copies each JSON message
 * into parallel string arrays indexed by position, and onBindViewHolder reads those arrays to fill
 * a MessageViewHolder or, at the footer position, a FooterViewHolder. Each row's expanded or
 * collapsed state lives in expandedStates as the strings "true"/"false" and outlives rebinding; a
 * call with initialed true and reset false keeps it, and only new positions are added. The footer
 * text follows mCurrentState, which setLoadState changes before redrawing every row.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

//RecyclerView.Adapter<T> 的 T 是 RecyclerView.ViewHolder
public final class MessageReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //變數在整個adapter都有效
    private Activity activity;
    /**
     * Used only as the Picasso context when loading avatars.
     */
    private Context context;

    private final String logTag = "MessageReaderAdapter";

    /**
     * Application object cast to MyGlobalValue; it supplies the message list, the signed-in
     * account and userInfo with the writer's avatar and nickname.
     */
    private MyGlobalValue globalValue;

    //儲存類別
    private String type = "";

    //留言資料
    private JSONArray messages;

    //儲存每筆留言是否展開
    private ArrayList expandedStates;
    /**
     * Shared by every row, so a tap on any row's toggle blocks toggling on all rows for 300 ms
     * until the posted Runnable sets it back to true.
     */
    private boolean canToggle = true;

    /**
     * Parallel arrays, each as long as messages at the last parseMessages call; index j holds
     * field values of message j, and a field stays null if parsing that message threw before
     * reaching it.
     */
    private String[] forumIds;
    private String[] readerAccounts;
    private String[] readerNicknames;
    private String[] readerAvatars;
    private String[] contents;
    private String[] createDates;
    private String[] ids;
    private String[] titles;

    //種類
    private final int typeNone = 0;

    private final int typeFirst  = 1;
    private final int typeSecond = 2;

    /**
     * The view type getItemViewType returns for every non-footer row; onCreateViewHolder inflates
     * the message layout for it.
     */
    private final int typeItem   = 3;              //內容

    //loadMoreLayout相關
    private final int VIEW_TYPE_FOOTER      = 999;


    /**
     * Footer states read by the switch in onBindViewHolder; any other value, including the initial
     * 0, matches no case, so the footer only has its progress bar hidden.
     */
    private final int STATE_LOADING_NEW     = 998;
    private final int STATE_LOADING         = 997;
    private final int STATE_ALL_LOADED      = 996;

    /**
     * Set through setLoadState and read each time the footer is bound.
     */
    int mCurrentState                       = 0;     //loadMoreLayout狀態的值

    ///////////////////////////////////////////////////////////
    // 自訂 ClickListener
    ///////////////////////////////////////////////////////////
    public interface OnItemClickListener {
        /**
         * Receives the tag of the tapped row, which onBindViewHolder sets to that message's id.
         */
        void onItemClick(String articleId);
    }

    // Private Fields
    OnItemClickListener listener;


    ///////////////////////////////////////////////////////////
    // ViewHolder 內容框架,繼承RecyclerView.ViewHolder
    ///////////////////////////////////////////////////////////
    final class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once in the constructor so binding only sets text, visibility and
         * images.
         */
        LinearLayout allLayout;
        LinearLayout layout;
        LinearLayout userImageLayout;
        ImageView userImage;
        ImageView crownIcon;

        TextView username;
        TextView datetime;

        RelativeLayout contentLayout;
        TextView content;
        TextView contentAll;
        LinearLayout showMoreLayout;
        TextView showMore;
        TextView line;


        public MessageViewHolder(View itemView) {
            super(itemView);

            allLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageReader_all);
            layout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageReader_layout);
            userImageLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageReader_userimage_layout);
            userImage = (ImageView) itemView.findViewById(R.id.adapter_MessageReader_userimage);
            crownIcon = (ImageView) itemView.findViewById(R.id.adapter_MessageReader_userimage_icon_crownbig);
            username = (TextView) itemView.findViewById(R.id.adapter_MessageReader_username);
            datetime = (TextView) itemView.findViewById(R.id.adapter_MessageReader_datetime);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_MessageReader_content_layout);
            content = (TextView) itemView.findViewById(R.id.adapter_MessageReader_content);
            contentAll = (TextView) itemView.findViewById(R.id.adapter_MessageReader_content_all);
            showMoreLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageReader_showmore_layout);
            //顯示是否展開
            showMore = (TextView) itemView.findViewById(R.id.adapter_MessageReader_showmore);
            MyGlobalValue.expandTouchArea(showMore);
            line = (TextView) itemView.findViewById(R.id.adapter_MessageReader_line);

        }
    }

    //footer是否顯示bar
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Footer views whose text and progress visibility are chosen from mCurrentState on each
         * bind.
         */
        TextView loadMoreText;
        ProgressBar loadProgress;
        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }

    //更新footer狀態
    public final void setLoadState(int state) {
        // notifyDataSetChanged rebinds every row, not just the footer, so the new state text
        // appears at once.
        mCurrentState = state;
        this.notifyDataSetChanged();
    }


    ///////////////////////////////////////////////////////////
    // 建構子
    ///////////////////////////////////////////////////////////
    public MessageReaderAdapter(Activity activity, Context context, String type) {

        //宣告來自Activity的變數
        this.activity = activity;
        // Type decides the item count: "PHONE_TYPE" uses the message count plus a footer, anything
        // else a fixed four rows.
        this.context = context;
        this.type = type;

        //取得全域資料
        this.globalValue = (MyGlobalValue) this.activity.getApplication();

        //第一次進來同時宣告
        parseMessages(false, false);
    }

    //顯示報告內容主要部分
    public final void parseMessages(Boolean initialed, Boolean reset) {

        //取得
        this.messages =this.globalValue.messageList;

        //load more不會進來
        if (!initialed || reset) {
            //儲存展開的狀態值
            expandedStates = new ArrayList();
        }

        // Arrays are rebuilt at the current size on every call, so all messages, old and new, are
        // parsed again from the shared list.
        this.forumIds = new String[this.messages.length()];
        this.readerAccounts = new String[this.messages.length()];   //讀者的ID
        this.readerNicknames = new String[this.messages.length()];
        this.readerAvatars = new String[this.messages.length()];
        this.contents = new String[this.messages.length()];
        this.createDates = new String[this.messages.length()];
        this.ids = new String[this.messages.length()];
        this.titles = new String[this.messages.length()];

        // 逐筆及逐個欄位讀出報告資料
        for (int j = 0; j < this.messages.length(); j++) {

            //只為新增的項目加入展開狀態,false表示尚未展開
            if (j + 1 > expandedStates.size()) {
                // Appends "false" only for positions past the end of the list; e.g. with 10 stored
                // states and 20 messages, positions 10 to 19 get "false" while 0 to 9 keep their
                // state, and after a reset the list starts empty so all become "false".
                expandedStates.add(String.valueOf(false));

            }

            // A missing key throws JSONException and a non-numeric create_date throws
            // NumberFormatException from Long.parseLong; either is printed and the loop moves to
            // the next message, leaving the rest of that row's fields null.
            try {
                // 逐筆及逐個欄位讀出報告資料
                this.forumIds[j] = this.messages.getJSONObject(j).getString("forum_id");

                this.readerAccounts[j] = this.messages.getJSONObject(j).getString("reader_account");   //讀者的ID
                this.readerNicknames[j] = this.messages.getJSONObject(j).getString("reader_nickname");
                this.readerAvatars[j] = this.messages.getJSONObject(j).getString("reader_avatar");
                this.contents[j] = this.messages.getJSONObject(j).getString("content");

                // create_date is read as a string of a number, parsed to long and turned into
                // display text by MyGlobalValue.formatTimestamp.
                String timestampStr = this.messages.getJSONObject(j).getString("create_date");
                this.createDates[j] = MyGlobalValue.formatTimestamp(Long.parseLong(timestampStr));

                this.ids[j] = this.messages.getJSONObject(j).getString("id");
                this.titles[j] = this.messages.getJSONObject(j).getString("title");

            } catch (JSONException e) {
                e.printStackTrace();
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        //重新載入時通知更新
        if (initialed) {
            // The constructor passes false here, so only later calls ask the RecyclerView to
            // redraw.
            this.notifyDataSetChanged();
        }



    }



    ///////////////////////////////////////////////////////////
    // 決定項目數量
    ///////////////////////////////////////////////////////////
    @Override
    public final int getItemCount() {

        // In PHONE_TYPE a footer row is added only once at least 10 messages exist; with 9
        // messages the count is 9 and no footer is shown.
        if ("PHONE_TYPE".equals(type)) {
            /*
            加一個footer
            第一次 messages = 10, 回傳 11
            第二次 messages = 20, 回傳 21
            */
            if (this.messages.length() >= 10) {
                // One extra position for the footer, e.g. 20 messages give 21 rows with the footer
                // at position 20.
                return messages.length() + 1;   //是否有load more
            }
            else {
                return messages.length();
            }
        }
        else {
            // Fixed at four rows whatever the length of messages.
            return 4;
        }
    }

    /**
     * The footer test does not check type, so with any type and at least 10 messages the last
     * counted position is the footer; in non-PHONE types that is position 3 of the four rows.
     */
    @Override
    public final int getItemViewType(int position) {
        //最後一個TYPE_FOOTER，主要解決load more問題
        if (this.messages.length() >= 10 && position + 1 == getItemCount()) {  //position從0開始
            return VIEW_TYPE_FOOTER;
        }
        return typeItem;
    }

    ///////////////////////////////////////////////////////////
    // 對於每一行呈現的資料內容
    ///////////////////////////////////////////////////////////

    private View currentItemView;

    /**
     * Message rows are filled from the parallel arrays at the same position and restore the saved
     * expand state, since holders are reused for other positions.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MessageViewHolder) {

            //保留供listener
            holder.itemView.setTag(this.ids[position]);

            // The tag set just above is what the click listener from onCreateViewHolder passes on
            // as the message id.
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

            // 日期
            messageViewHolder.datetime.setText(""+this.createDates[position]);

            // 內容
            messageViewHolder.content.setText(this.contents[position]);
            messageViewHolder.contentAll.setText(this.contents[position]);
            // The saved string decides which of the two text views is shown and which label the
            // toggle shows, so a recycled holder matches its new position.
            if (expandedStates.get(position).equals(String.valueOf(false))) {
                messageViewHolder.content.setVisibility(View.VISIBLE);
                messageViewHolder.contentAll.setVisibility(View.GONE);
                messageViewHolder.showMore.setText("展開");
            }
            else {
                // The short view is made INVISIBLE rather than GONE, so it keeps its place in the
                // RelativeLayout while the full text is shown.
                messageViewHolder.content.setVisibility(View.INVISIBLE);
                messageViewHolder.contentAll.setVisibility(View.VISIBLE);
                messageViewHolder.showMore.setText("收合");
            }

            /////////////////////////////////////////
            /////////////////////////////////////////

            //指定圖片與新聞內容主要資料，指定標題
            String profileUrl = "";

            // Debug log comparing the row's reader account with the signed-in account.
            Log.d(logTag, "20180510 position = " + position + " , reader_account = " + this.readerAccounts[position] +
                    " , getMemberAccount = " + this.globalValue.account);

            //如果會員是讀者身分
            if (this.readerAccounts[position] != null && this.readerAccounts[position].equals(this.globalValue.account)){

                // When the row's reader account equals the signed-in account, the row gets the
                // orange ring and crown and uses the writer avatar and nickname from userInfo
                // instead of the message's reader fields.
                messageViewHolder.userImage.setBackgroundResource(R.drawable.oval_imagetype_padding_1_orange);
                messageViewHolder.crownIcon.setVisibility(View.VISIBLE);

                // If userInfo lacks either key the exception is only printed, so profileUrl can
                // stay empty and the name keeps whatever text the recycled holder had.
                try {
                    //使用作者頭像與暱稱
                    profileUrl = this.globalValue.userInfo.getString("writer_avatar") + "?="
                            + (int) (Math.random() * 999 + 1) + " ";
                    ((MessageViewHolder) holder).username.setText(this.globalValue.userInfo.getString("writer_nickname") + " 於 "+ titles[position] +" 留言");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                messageViewHolder.userImage.setBackgroundResource(R.drawable.oval_imagetype_padding_2_white);
                messageViewHolder.crownIcon.setVisibility(View.GONE);

                // (int)(Math.random() * 999 + 1) yields 1 to 999, so the URL gets a changing query
                // such as "?=537 ", and each bind requests a different address.
                profileUrl = this.readerAvatars[position] + "?="
                        + (int) (Math.random() * 999 + 1) + " ";
                ((MessageViewHolder) holder).username.setText(this.readerNicknames[position] + " 於 "+ titles[position] +" 留言");
            }





            // Picasso loads the avatar without memory caching, shows default_member on error, and
            // resizes to 300 by 300 with center crop before the circular transformation.
            Picasso.with(this.context)
                    .load(profileUrl)
                    .error(R.drawable.default_member)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)    //清除圖片memory
                    .transform(new CircleTransformation())  //會員圖變圓型
                    .resize(300, 300)
                    .centerCrop()
                    .into(messageViewHolder.userImage);

            /////////////////////////決定是否使用展開鈕
            final TextView tv = messageViewHolder.content;
            final TextView showMore = messageViewHolder.showMore;

            // The text width is only known after layout, so a listener waits for the next global
            // layout and removes itself first so it runs once per bind.
            tv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public final void onGlobalLayout() {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);    //調用ViewTreeObserver的 removeGlobalOnLayoutListener()方法即可刪除監聽器

                        tv.getHeight();

                        // Width of the collapsed TextView in pixels once laid out.
                        double tvWidth = tv.getWidth();

                        //文字寬度超過View寬度時顯示展開鈕
                        TextPaint textPaint = tv.getPaint();
                        // Width of the whole text drawn on one line; e.g. text measuring 750 px in
                        // a 600 px view passes the check below.
                        double textWidth = textPaint.measureText(tv.getText().toString());

                        // The toggle is shown only when the text is at least as wide as the view,
                        // meaning it cannot fit on one line.
                        if (textWidth >= tvWidth) {
                            showMore.setVisibility(View.VISIBLE);
                        }
                    }
                }
            );


            //點纔會展開
            messageViewHolder.showMore.setOnClickListener(new View.OnClickListener() {

                // Toggles between the two text views, deciding by the toggle's current label and
                // saving the new state at this bind's position so rebinding restores it.
                @Override
                public final void onClick(View view) {

                    // Ignores taps while the 300 ms lock from an earlier tap on any row is active.
                    if (canToggle)
                    {

                        canToggle = false;

                        // The label is the record of the current state here: "展開" means collapsed,
                        // so this branch expands.
                        if (((MessageViewHolder) holder).showMore.getText().equals("展開")) {

                            Log.d(logTag, "執行展開"+ position);


                            ((MessageViewHolder) holder).contentAll.getHeight();
                            ((MessageViewHolder) holder).content.getHeight();


                            ((MessageViewHolder) holder).content.setVisibility(View.INVISIBLE);
                            ((MessageViewHolder) holder).contentAll.setVisibility(View.VISIBLE);
                            ((MessageViewHolder) holder).showMore.setText("收合");

                            // Stored as a string because the rest of the adapter compares against
                            // String.valueOf(false).
                            expandedStates.set(position,String.valueOf(true));
                        }
                        else{



                            Log.d(logTag, "執行收合 " + position);

                            ((MessageViewHolder) holder).contentAll.getHeight();
                            ((MessageViewHolder) holder).content.getHeight();

                            ((MessageViewHolder) holder).content.setVisibility(View.VISIBLE);
                            ((MessageViewHolder) holder).contentAll.setVisibility(View.GONE);
                            ((MessageViewHolder) holder).showMore.setText("展開");

                            // Saving "false" makes later binds of this position show the short
                            // text and the "展開" label.
                            expandedStates.set(position, String.valueOf(false));
                        }


                        //300毫秒後才可再次切換
                        Handler handler = new Handler();
                        // The Handler is created on the thread running onClick, the UI thread, and
                        // releases the lock after 300 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canToggle = true;
                            }
                        },300);


                    }
                }
            });








        }
        else if (holder instanceof FooterViewHolder) {

            // Footer rows show only state text and progress; no message data is read.
            FooterViewHolder footerHolder = (FooterViewHolder) holder;


            //預設是隱藏
            footerHolder.loadProgress.setVisibility(View.GONE);

            // The progress bar was hidden just above, so only the two loading states show it
            // again.
            switch (mCurrentState) {

                //沒有更多
                case STATE_ALL_LOADED:
                    // All loaded: text only, no progress bar.
                    footerHolder.loadMoreText.setText("已全數載完!");
                    footerHolder.loadProgress.setVisibility(View.GONE);
                    break;

                //準備讀取,顯示progressBar
                case STATE_LOADING_NEW:
                    // About to load: text with a spinning progress bar.
                    footerHolder.loadMoreText.setText("載入新資料");
                    footerHolder.loadProgress.setVisibility(View.VISIBLE);
                    break;

                //讀取中
                case STATE_LOADING:

                    // Load in progress: text with a spinning progress bar.
                    footerHolder.loadMoreText.setText("載入中請稍候...");
                    footerHolder.loadProgress.setVisibility(View.VISIBLE);
                    break;

                // Unknown states, including the initial 0, keep the text from the inflated layout.
                default:
                    break;
            }

            //數量
            getItemCount();
        }
    }





    ///////////////////////////////////////////////////////////
    // 建製viewholder,就是建立畫面
    ///////////////////////////////////////////////////////////
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        // 進來的第二個參數叫viewType,底下所有區域變數都與viewType有關,所以是區域
        if (typeItem == viewType) {

            // 製作出每一個項目的View
            this.currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_messagereader,parent,false);
            // 將關連值送給構造
            final MessageViewHolder myViewHolder = new MessageViewHolder(this.currentItemView);

            //ClickListener
            this.currentItemView.setOnClickListener(new View.OnClickListener() {

                // One listener per created holder; it reads the tag at click time, so a reused
                // holder reports the id of the message it currently shows.
                @Override
                public final void onClick(View view) {

                    // With no listener set, taps on a row are ignored.
                    if (listener != null) {
                        listener.onItemClick((String) view.getTag());
                    }
                }
            });

            // 進行関連值的回傳
            return myViewHolder;

        }
        else if (viewType == VIEW_TYPE_FOOTER) {

            // The footer layout holds the load-more text and progress bar that FooterViewHolder
            // looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer,parent,false);
            // 將關連值送給構造
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);

            // Logged each time a footer holder is created.
            Log.d("Footer","開始載入");

            return footerViewHolder;

        }
        else{
            // getItemViewType returns only typeItem or VIEW_TYPE_FOOTER, so no view type handled
            // by this adapter reaches this branch.
            return null;
        }
    }






}
