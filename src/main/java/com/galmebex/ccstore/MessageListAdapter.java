/*
 * RecyclerView adapter for the message list held in the global value. loadMessages copies each
 * JSON row into parallel per-field arrays indexed by position, and onBindViewHolder reads those
 * arrays to fill a row whose look depends on message_type. On the phone layout with ten or more
 * messages a loading footer follows the rows, and setLoadState sets the footer's state. Tapping a
 * row reports its id to itemClickListener. Tapping a book cover stores the book id and starts the
 * request chain handled by ProductInfoListener and the listeners it schedules, which ends in
 * opening the book detail page.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;

public final class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final String logTag = "BookInformationAuthorDataMessageViewPagerAdapter";

    /**
     * Compared by reference with "PHONE_TYPE" in getItemCount. Any other value fixes the item
     * count at four.
     */
    private String layoutType = "";

    private final int typeNone = 0;
    private final int typeOne = 1;
    private final int typeTwo = 2;

    //view
    private View contentView;
    /**
     * typeItem and typeFooter are the view types returned by getItemViewType and matched in
     * onCreateViewHolder.
     */
    private final int typeItem = 3;
    private final int typeFooter = 999;

    /**
     * Footer states matched against loadState in onBindViewHolder. Any other value, including the
     * starting 0, leaves the footer text as inflated and hides its spinner.
     */
    private final int stateLoadingNew = 998;
    private final int stateLoading = 997;
    private final int stateFinished = 996;

    //data
    MyGlobalValue globalValue;
    /**
     * The listeners in this package use it for toasts, and the constructor casts its Application
     * to MyGlobalValue.
     */
    Activity activity;
    private Context context;

    //data
    private JSONArray messageList;

    /**
     * Parallel arrays with one slot for each entry of messageList, filled by loadMessages and read
     * by position in onBindViewHolder. When a row fails to parse, the fields after the failing one
     * stay null.
     */
    private String[] messageIds;
    private String[] writerAccounts;
    private String[] writerNicknames;
    private String[] writerAvatars;
    private String[] messageTypes;
    private String[] contents;
    private String[] ids;
    private String[] titles;
    private String[] imageCovers;
    private String[] createDates;


    //Pullup
    int loadState = 0;

    //======
    //監聽器
    public interface ItemClickListener {
        void onItemClick(String id);
    }
    /**
     * Null by default, in which case row taps do nothing. It is assigned directly as a
     * package-private field.
     */
    ItemClickListener itemClickListener = null;

    //======
    //程式實作
    public MessageListAdapter(Activity activity, Context context, String layoutType){
        this.activity = activity;
        this.context = context;
        this.layoutType = layoutType;

        // The cast requires the application class to be MyGlobalValue. The first load passes
        // false, so it sends no change notification.
        globalValue = (MyGlobalValue)this.activity.getApplication();

        //loadData
        loadMessages(false);
    }

    /**
     * Notifies the whole data set rather than only the footer, so every visible row is rebound
     * along with the new state.
     */
    public final void setLoadState(int state){
        loadState = state;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every array from globalValue.messageArray. Pass true when rows are already on
     * screen so the RecyclerView refreshes. An empty messageArray gives empty arrays and, on the
     * phone layout, zero items.
     */
    public final void loadMessages(Boolean doChange){
        //data
        messageList = globalValue.messageArray;

        messageIds = new String[messageList.length()];
        writerAccounts = new String[messageList.length()];
        writerNicknames = new String[messageList.length()];
        writerAvatars = new String[messageList.length()];
        messageTypes = new String[messageList.length()];
        contents = new String[messageList.length()];
        ids = new String[messageList.length()];
        titles = new String[messageList.length()];
        imageCovers = new String[messageList.length()];
        createDates = new String[messageList.length()];

        //region data

        for(int i = 0; i < messageList.length(); i ++){

            // Each row is parsed in its own try, so one bad row does not stop the loop. Fields
            // assigned before the failure keep their values.
            try {
                //region parser

                messageIds[i] = messageList.getJSONObject(i).getString("message_id");
                writerAccounts[i] = messageList.getJSONObject(i).getString("writer_account");
                writerNicknames[i] = messageList.getJSONObject(i).getString("writer_nickname");
                writerAvatars[i] = messageList.getJSONObject(i).getString("writer_avatar");
                messageTypes[i] = messageList.getJSONObject(i).getString("message_type");
                contents[i] = messageList.getJSONObject(i).getString("content");
                ids[i] = messageList.getJSONObject(i).getString("id");
                titles[i] = messageList.getJSONObject(i).getString("title");
                imageCovers[i] = messageList.getJSONObject(i).getString("imgcover");

                //時間轉換
                long d = Long.parseLong(messageList.getJSONObject(i).getString("create_date"));
                // create_date is parsed as a decimal long before formatting. A non-numeric value
                // throws NumberFormatException, which the general catch below handles, leaving
                // createDates[i] null.
                String ds = MyGlobalValue.formatTimestamp(d);
                createDates[i] = ds;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        //endregion

        if(doChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Phone layout example: 12 messages give 13 items with the footer at position 12, while 9
     * messages give 9 items and no footer. Any other layoutType always reports 4.
     */
    @Override
    public int getItemCount(){
        if(layoutType == "PHONE_TYPE"){
            if(messageList.length() >= 10){
                return messageList.length() + 1;
            }else{
                return messageList.length();
            }
        }else{
            return 4;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer rule checks only the message count, not layoutType. With ten or more
        // messages, the last position (item count minus one) is the footer.
        if(messageList.length() >= 10){
            if (position + 1 == getItemCount()) {
                return typeFooter;
            } else {
                return typeItem;
            }
        }else{
            return typeItem;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than typeItem or typeFooter.
        RecyclerView.ViewHolder holder = null;

        if (viewType == typeItem) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bookinformationauthordatamessageviewpageradapter, parent, false);
            holder = new MessageViewHolder(contentView);

            // Attached once per inflated row. It reads the view's tag, which onBindViewHolder
            // resets to the bound message's id, so a recycled row reports whichever message it
            // currently shows.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick((String)v.getTag());
                    }
                }
            });

        } else if(viewType == typeFooter) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            holder = new FooterViewHolder(footerView);

            Log.d("Footer", "開始載入");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){

        if(holder instanceof MessageViewHolder) {

            //======
            final int currentPosition = position;
            ((MessageViewHolder) holder).itemView.setTag(ids[currentPosition]);

            //======
            //set view
            //圖片
            String imgUrl = writerAvatars[currentPosition];
            // The avatar falls back to the default member drawable on error. NO_CACHE skips the
            // memory-cache lookup, fit sizes the image to the ImageView's bounds, and then
            // CircleTransformation is applied.
            RequestCreator loadImage = Picasso.with(context)
                    .load(imgUrl)
                    .error(R.drawable.default_member)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .fit()
                    .transform(new CircleTransformation());

            MessageViewHolder messageViewHolder = (MessageViewHolder)holder;

            loadImage.into(messageViewHolder.userImage);
            messageViewHolder.dateTime.setText(createDates[currentPosition]);

            // message_type picks the layout. "1" shows the avatar and the author label with no
            // cover. "2" adds the book title to the name line and shows the cover. "3" and "4"
            // hide the avatar and show the cover under the work label. Any other value is shown as
            // an announcement with neither avatar nor cover.
            if(messageTypes[currentPosition].equals("1")){
                messageViewHolder.userImageLayout.setVisibility(View.VISIBLE);
                messageViewHolder.userName.setText(writerNicknames[currentPosition] + " 說");
                messageViewHolder.contentText.setText(contents[currentPosition]);
                messageViewHolder.typeLabel.setText("作者");
                messageViewHolder.typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.FF9400));
                messageViewHolder.crownIcon.setVisibility(View.VISIBLE);
                messageViewHolder.bookCover.setVisibility(View.GONE);
            }else if(messageTypes[currentPosition].equals("2")){
                messageViewHolder.userImageLayout.setVisibility(View.VISIBLE);
                messageViewHolder.userName.setText(writerNicknames[currentPosition] + "對關注 " + titles[currentPosition] + " 的讀者說");
                messageViewHolder.contentText.setText(contents[currentPosition]);
                messageViewHolder.typeLabel.setText("作者");
                messageViewHolder.typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.FF9400));
                messageViewHolder.crownIcon.setVisibility(View.VISIBLE);

                //Picasso
                RequestCreator imgRequestCreator;
                // An empty imgcover loads the default cover drawable directly instead of
                // requesting an empty URL. A non-empty one falls back to the same drawable on
                // error.
                if (imageCovers[currentPosition].length() > 0) {
                    imgRequestCreator = Picasso.with(context)
                            .load(imageCovers[currentPosition])
                            .error(R.drawable.defaultcover);
                } else {
                    imgRequestCreator = Picasso.with(context)
                            .load(R.drawable.defaultcover);
                }
                imgRequestCreator.memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(messageViewHolder.bookCover);
                messageViewHolder.bookCover.setVisibility(View.VISIBLE);
            }else if(messageTypes[currentPosition].equals("3")){
                messageViewHolder.userImageLayout.setVisibility(View.GONE);
                messageViewHolder.contentText.setText(contents[currentPosition]);
                messageViewHolder.typeLabel.setText("作品");
                messageViewHolder.typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.F65955));
                //Picasso
                RequestCreator imgRequestCreator;
                if (imageCovers[currentPosition].length() > 0) {
                    imgRequestCreator = Picasso.with(context)
                            .load(imageCovers[currentPosition])
                            .error(R.drawable.defaultcover);
                } else {
                    imgRequestCreator = Picasso.with(context)
                            .load(R.drawable.defaultcover);
                }
                imgRequestCreator.memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(messageViewHolder.bookCover);
                messageViewHolder.bookCover.setVisibility(View.VISIBLE);
            }else if(messageTypes[currentPosition].equals("4")) {
                messageViewHolder.userImageLayout.setVisibility(View.GONE);
                messageViewHolder.contentText.setText(contents[currentPosition]);
                messageViewHolder.typeLabel.setText("作品");
                messageViewHolder.typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.F65955));
                //Picasso
                RequestCreator imgRequestCreator;
                if (imageCovers[currentPosition].length() > 0) {
                    imgRequestCreator = Picasso.with(context)
                            .load(imageCovers[currentPosition])
                            .error(R.drawable.defaultcover);
                } else {
                    imgRequestCreator = Picasso.with(context)
                            .load(R.drawable.defaultcover);
                }
                imgRequestCreator.memoryPolicy(MemoryPolicy.NO_CACHE)
                        .fit()
                        .into(messageViewHolder.bookCover);
                messageViewHolder.bookCover.setVisibility(View.VISIBLE);
            }else{
                messageViewHolder.userImageLayout.setVisibility(View.GONE);
                messageViewHolder.contentText.setText(contents[currentPosition]);
                messageViewHolder.typeLabel.setText("公告");
                messageViewHolder.typeLabel.setBackgroundColor(activity.getResources().getColor(R.color.Color1EBABA));
                messageViewHolder.bookCover.setVisibility(View.GONE);
            }

            // Stores this row's id as the global book id before starting the request, because
            // ProductInfoParams and the later listeners read bookId from the global value.
            // currentPosition is fixed when the row is bound.
            messageViewHolder.bookCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //set product id
                    globalValue.bookId = "" + ids[currentPosition];

                    ApiRequestTask productInfoRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new ProductInfoParams(MessageListAdapter.this));
                    productInfoRequestTask.responseListener = new ProductInfoListener(MessageListAdapter.this, context);
                    ApiRequestTask typedRequestTask = productInfoRequestTask.setRequestType("1");
                    // The login token is sent as the cookie. It may be null for a guest, and
                    // ProductChapterListener later checks that same token.
                    typedRequestTask.cookie = globalValue.loginToken;
                    typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/ShowStoreProduct");
                }
            });
        }else if(holder instanceof FooterViewHolder){
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            // The spinner is hidden first, so states that the switch does not recognise show no
            // spinner.
            footerViewHolder.loadProgress.setVisibility(View.GONE);

            switch (loadState){
                case stateLoadingNew:
                    footerViewHolder.loadMoreText.setText("載入新資料");
                    footerViewHolder.loadProgress.setVisibility(View.VISIBLE);
                    break;
                case stateLoading:
                    footerViewHolder.loadMoreText.setText("載入中請稍候...");
                    footerViewHolder.loadProgress.setVisibility(View.VISIBLE);
                    break;
                case stateFinished:
                    footerViewHolder.loadMoreText.setText("已全數載完!");
                    footerViewHolder.loadProgress.setVisibility(View.GONE);
                    break;
            }

            getItemCount();

        }
    }

    /**
     * ViewHolder of item.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout allLayout;
        LinearLayout layout;

        LinearLayout userImageLayout;
        ImageView userImage;
        ImageView crownIcon;
        TextView userName;
        ImageView bookCover;
        TextView dateTime;
        TextView typeLabel;
        TextView contentText;
        TextView divider;

        //region init
        public MessageViewHolder(View itemView) {

            super(itemView);

            allLayout = (LinearLayout) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_all);
            layout = (LinearLayout) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_layout);

            //view -
            userImageLayout = (LinearLayout) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_userimage_layout);
            userImage = (ImageView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_userimage);
            crownIcon = (ImageView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_userimage_icon_crownbig);
            userName = (TextView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_username);
            bookCover = (ImageView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_bookimageview);
            dateTime = (TextView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_datetime);
            typeLabel = (TextView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_type);
            contentText = (TextView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_content);
            divider = (TextView) itemView.findViewById(R.id.adapter_BookInformationAuthorDataMessageViewPagerAdapter_line);

        }
        //endregion
    }

    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        //view
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View itemView) {
            super(itemView);

            loadMoreText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }
}
