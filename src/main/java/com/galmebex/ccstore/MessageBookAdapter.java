/*
 * Feeds a RecyclerView with messages taken from the shared application object's meBookMessages
 * JSON array. loadData copies each message's fields into parallel string arrays indexed by
 * position, and onBindViewHolder reads those arrays to fill the avatar, date, nickname, content
 * and optional cover image. When the array holds ten or more messages, one extra footer row
 * follows the messages, and its text reflects footerState as set through setFooterState. Tapping a
 * message row passes the message id, stored as the row's tag, to the registered ItemClickListener.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

public final class MessageBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final String logTag = "MessageReaderSend_MeBook_ListAdapter";

    /**
     * getItemCount compares this with "PHONE_TYPE" to size the list from the messages; for any
     * other value it reports exactly four rows.
     */
    private String layoutType = "";
    /**
     * "type1" hides the cover image in every message row; any other value loads the cover and
     * shows it.
     */
    private String coverStyle = "";

    /**
     * Parallel arrays with one slot per message, where index k always refers to message k; if
     * reading one field of a message throws, that field and the later ones stay null for that
     * index.
     */
    private String[] messageIds;
    private String[] writerAccounts;
    private String[] writerNicknames;
    private String[] writerAvatars;
    private String[] messageTypes;
    private String[] contents;
    private String[] ids;
    private String[] titles;
    private String[] coverUrls;
    private String[] dates;

    private final int typeFirst = 0;
    private final int typeSecond = 1;
    private final int typeThird = 2;
    /**
     * typeItem and footerType are the two values getItemViewType returns and onCreateViewHolder
     * inflates for.
     */
    private final int typeItem = 3;
    private final int footerType = 999;

    /**
     * Compared against footerState in onBindViewHolder; 998 and 997 show the spinner with text,
     * and 996 shows text only.
     */
    private final int stateLoadingNew = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;
    int footerState = 0;  //預設是什麼都不做

   private Context context;
    private Activity activity;
    private MyGlobalValue app;
    private View rowView;
    /**
     * The JSONArray that loadData last read from app; its length drives the row count and the
     * footer decision.
     */
    private JSONArray messages;

    /**
     * Package-level field assigned from outside; while it is null, row taps are ignored.
     */
    ItemClickListener listener = null;

    public interface ItemClickListener {
        public void onItemClick(String id);
    }

    final class MessageViewHolder extends RecyclerView.ViewHolder{

        LinearLayout allLayout;

        LinearLayout contentLayout;

        LinearLayout avatarLayout;  //放大頭貼跟皇冠
        ImageView avatar;
        ImageView crownIcon;
        TextView nickname;

        ImageView cover;

        TextView dateText;
        TextView typeText;

        TextView contentText;

        //補線段
        TextView lineView;

        /**
         * Looks up every child view once per inflated row, so later binds reuse these references
         * instead of searching the layout again.
         */
        public MessageViewHolder(View v) {
            super(v);

            allLayout = (LinearLayout) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_all);

            contentLayout = (LinearLayout) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_layout);

            avatarLayout = (LinearLayout) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_userimage_layout);
            avatar = (ImageView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_userimage);
            crownIcon = (ImageView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_userimage_icon_crownbig);
            nickname = (TextView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_username);


            cover = (ImageView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_bookimageview);

            dateText = (TextView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_datetime);
            typeText = (TextView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_type);

            contentText = (TextView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_content);

            lineView = (TextView) v.findViewById(R.id.adapter_MessageReaderSend_MeBook_List_line);
        }
    }

    //底部加載資料
    public final class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView loadMoreText;
        ProgressBar loadMoreProgress;

        public FooterViewHolder(View v) {
            super(v);
            loadMoreText = (TextView) v.findViewById(R.id.search_refresh_loadmore_text);
            loadMoreProgress = (ProgressBar) v.findViewById(R.id.search_refresh_load_progress);

        }

    }

    //初始設定, 初始化
    public MessageBookAdapter(Activity activity, Context context, String layoutType, String coverStyle) {

        this.activity = activity;
        this.context = context;
        this.layoutType = layoutType;
        this.coverStyle = coverStyle;

        // The application object must be a MyGlobalValue, otherwise this cast throws
        // ClassCastException; loadData reads meBookMessages from it.
        app = (MyGlobalValue) this.activity.getApplication();

        // Passes false because no observer is attached yet during construction, so there is
        // nothing to notify.
        loadData(false);
    }

    /**
     * Expects one of the state constants; notifyDataSetChanged rebinds every row so the footer
     * picks up the new text.
     */
    public final void setFooterState(int footerState) {

        this.footerState = footerState;
        notifyDataSetChanged();
    }

    public final void loadData(Boolean isNotify){

        // Keeps the same array reference as the application, so getItemCount sees its current
        // length even before the next loadData call.
        messages = app.meBookMessages;

        // The arrays are reallocated on each call, so their length always matches the current
        // message count, and an empty array yields zero-length arrays.
        messageIds = new String[messages.length()];
        writerAccounts = new String[messages.length()];
        writerNicknames = new String[messages.length()];
        writerAvatars = new String[messages.length()];
        messageTypes = new String[messages.length()];
        contents = new String[messages.length()];
        ids = new String[messages.length()];
        titles = new String[messages.length()];
        coverUrls = new String[messages.length()];
        dates = new String[messages.length()];

        // Fields are read in order, so a missing key throws and leaves that message's remaining
        // fields null, while the loop goes on with the next message.
        for(int k=0;k<messages.length();k++){
            try {
                messageIds[k] = messages.getJSONObject(k).getString("message_id");
                writerAccounts[k] = messages.getJSONObject(k).getString("writer_account");
                writerNicknames[k] = messages.getJSONObject(k).getString("writer_nickname");
                writerAvatars[k] = messages.getJSONObject(k).getString("writer_avatar");
                messageTypes[k] = messages.getJSONObject(k).getString("message_type");
                contents[k] = messages.getJSONObject(k).getString("content");
                ids[k] = messages.getJSONObject(k).getString("id");
                titles[k] = messages.getJSONObject(k).getString("title");
                coverUrls[k] = messages.getJSONObject(k).getString("imgcover");
                // create_date arrives as a string of digits; a non-numeric value throws
                // NumberFormatException, which the general catch below absorbs.
                dates[k] =MyGlobalValue.formatTimestamp(Long.parseLong(messages.getJSONObject(k).getString("create_date")));
            } catch (JSONException e) {

                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
        }



        // isNotify is unboxed for this comparison, so passing null throws NullPointerException.
        if(isNotify==true){
            this.notifyDataSetChanged();  //更新資料
        }

    }
    
    @Override
    public final int getItemCount() {

        int result = 0;

        // Example: 12 messages give 13 rows, the last being the footer; 7 messages give 7 rows and
        // no footer.
        if(this.layoutType == "PHONE_TYPE"){

            if(messages.length()>=10){
                result = messages.length()+1;
            }else{
                result = messages.length();
            }

        }else{  //else是表示顯示4張圖

            result = 4;
        }

        return  result;
    }

    @Override
    public final int getItemViewType(int position) {

        // Example: with 12 messages the count is 13, so position 12 satisfies 12 + 1 == 13 and
        // becomes the footer, while positions 0 to 11 are messages.
        if(messages.length()>=10){

            if (position + 1 == getItemCount()) {
                return footerType;
            } else {
                return typeItem;
            }

        }else{

            return typeItem;
        }


    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The message id set as the tag here is what the click listener created in
        // onCreateViewHolder reads, so a recycled row reports the id of its current message.
        if(holder instanceof  MessageViewHolder) {

            ((MessageViewHolder) holder).itemView.setTag(

                    messageIds[position]

            );

            // Download the image and circle it
            final String writer_avatar = writerAvatars[position];

            // Now Use Picasso
            RequestCreator requestCreator = Picasso.with(context).load(writer_avatar).error(R.drawable.default_member).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new com.galmebex.ccstore.customclass.CircleTransformation()).resize(300,300).centerCrop();

            //圖片轉換成圓圖
            requestCreator.into(((MessageViewHolder) holder).avatar);

            //日期
            ((MessageViewHolder) holder).dateText.setText(dates[position]);

            //Banner用標題類型--不顯示
            ((MessageViewHolder) holder).typeText.setVisibility(View.GONE);

            //依據Banner圖片類型==>開始
            if(this.coverStyle.equals("type1")){

                //==>type1  不載入Banner圖

                ((MessageViewHolder) holder).cover.setVisibility(View.GONE);

            }else{

                //==>type2  預設是要顯示圖片的

                //1.載入Banner圖片
                String cover = this.coverUrls[position];
                // fit() scales the image to the ImageView's size, the two NO_* policies skip
                // reading and writing Picasso's memory cache, and RGB_565 stores two bytes per
                // pixel; if loading fails, defaultcover is shown.
                Picasso.with(context)
                        .load(cover)
                        .error(R.drawable.defaultcover)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE , MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(((MessageViewHolder) holder).cover);

                //2.顯示Banner圖片
                ((MessageViewHolder) holder).cover.setVisibility(View.VISIBLE);

            }
            //依據Banner圖片類型==>結束

            //暱稱
            ((MessageViewHolder) holder).nickname.setText((writerNicknames[position]));

            //內容
            ((MessageViewHolder)holder).contentText.setText((contents[position]));

        }else if (holder instanceof FooterViewHolder){

            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Hides the spinner first so a recycled footer shows none unless a loading state turns
            // it back on.
            footerHolder.loadMoreProgress.setVisibility(View.GONE);

            switch (footerState) {

                case stateLoadingNew:  //有新資料要更新

                    footerHolder.loadMoreText.setText("載入新資料");
                    footerHolder.loadMoreProgress.setVisibility(View.VISIBLE);

                    break;
                case stateLoading:  //自動載入中

                    footerHolder.loadMoreText.setText("載入中請稍候...");
                    footerHolder.loadMoreProgress.setVisibility(View.VISIBLE);

                    break;
                case stateAllLoaded:  //已全數載完

                    footerHolder.loadMoreText.setText("已全數載完!");
                    footerHolder.loadMoreProgress.setVisibility(View.GONE);

                    break;

                default:

                    break;
            }

            getItemCount();

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Stays null for any type besides typeItem and footerType, which are the only values
        // getItemViewType returns.
        RecyclerView.ViewHolder viewHolder = null;

        if (type == typeItem) {
            // Each row's click listener uses its own View argument v, so overwriting rowView on
            // the next inflate does not change which row a click reports.
            rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_messagereadersend_mebook_list, parent, false);
            viewHolder = new MessageBookAdapter.MessageViewHolder(rowView);

            //建立item監聽
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    if (listener != null) {
                        listener.onItemClick((String) v.getTag());
                    }
                }
            });

        } else if (type == footerType) {  //載入用footer

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pulluploading_footer, parent, false);
            viewHolder = new MessageBookAdapter.FooterViewHolder(view);

            Log.d("Footer", "開始載入");
        }

        return  viewHolder;
    }

}
