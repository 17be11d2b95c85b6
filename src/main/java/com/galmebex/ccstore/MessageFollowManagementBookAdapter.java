/*
 * Builds the followed-book rows from parallel arrays that refreshData fills from
 * globalValue.displayNovelList. After a reply, FollowResponseListener edits the flag arrays and
 * the tapped row's views in place. A row's button label picks the follow code a tap sends, and the
 * bell opens a confirm dialog only while that label reads "關注中". On the "PHONE_TYPE" path of
 * getItemCount, ten or more books add a footer row after the books, and its text tracks loadState
 * as set through setLoadState.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the followed books. Per-book fields from globalValue.displayNovelList are cached in parallel
 * arrays indexed by adapter position. Taps send FollowControl requests that pause or resume
 * following (5/6) or author messages (7/8).
 */
public final class MessageFollowManagementBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "MessageFollowManagementBookAdapter";

    /**
     * Package-visible so FollowResponseListener can read colors from its resources and show
     * toasts.
     */
    Activity activity;
    private Context context;

    /**
     * The Application object, shared with the listeners for the account, the login token and the
     * follow lists.
     */
    MyGlobalValue globalValue;

    /**
     * Same JSONArray reference as globalValue.displayNovelList at the last refresh; its length
     * drives getItemCount and getItemViewType.
     */
    private JSONArray bookArray;
    private String[] bookIds;
    private String[] bookCoverUrls;
    String[] bookTitles;
    /**
     * "N" means author messages are on and the bell is drawn on; any other value draws it off.
     */
    String[] isCancelWriterMessageFlags;
    /**
     * "N" means the book is followed and the button reads "關注中"; any other value shows the orange
     * "關注" button.
     */
    String[] isCancelFlags;

    private View rootView;

    /**
     * getItemCount compares this with "PHONE_TYPE" to choose between counting books and a fixed
     * count of 4.
     */
    private String deviceType = "";

    //分不同列表的type判斷
    private final int TYPE_NORMAL = 0;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;
    /**
     * View type of the appended footer row; only this and TYPE_THREE come out of getItemViewType.
     */
    private final int TYPE_FOOTER = 999;    //设定底部footer的type为999

    //上拉載入的狀態
    private final int STATE_LOADING_NEW_DATA = 998;
    /**
     * These are the values for loadState. The initial 0, or any other value, leaves the footer
     * text as the layout has it, with the progress bar hidden.
     */
    private final int STATE_LOADING = 997;    //正在載入
    private final int STATE_ALL_LOADED = 996;    //已全數載入

    //目前加载状态
    int loadState = 0;

    public MessageFollowManagementBookAdapter(Activity activity, Context context, String deviceType) {
        this.activity = activity;
        this.context = context;
        this.deviceType = deviceType;

        // The Application must be a MyGlobalValue, or this cast throws ClassCastException.
        globalValue = (MyGlobalValue) activity.getApplication();

        // The arrays are filled without notifying, since no RecyclerView is attached to the
        // adapter yet.
        refreshData(false);

    }

    /**
     * notifyDataSetChanged rebinds every row, not just the footer, so the book rows are also
     * redrawn from the arrays.
     */
    public final void setLoadState(int loadState) {
        this.loadState = loadState;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all five arrays with new ones sized to displayNovelList before the loop runs. If a
     * book lacks one of the keys, getString throws, the loop stops there and the remaining slots
     * stay null. With bool false, the caller must notify the adapter itself.
     */
    public final void refreshData(Boolean bool) {
        try {

            // Shares the reference rather than copying it, so in-place edits to displayNovelList
            // show in bookArray, but the arrays change only when this method runs.
            bookArray = globalValue.displayNovelList;
            bookIds = new String[bookArray.length()];
            isCancelFlags = new String[bookArray.length()];
            bookTitles = new String[bookArray.length()];
            isCancelWriterMessageFlags = new String[bookArray.length()];
            bookCoverUrls = new String[bookArray.length()];

            for (int i = 0; i < bookArray.length(); i++) {

                bookIds[i] = bookArray.getJSONObject(i).getString("id");
                isCancelFlags[i] = bookArray.getJSONObject(i).getString("is_cancel");
                bookTitles[i] = bookArray.getJSONObject(i).getString("title");
                isCancelWriterMessageFlags[i] = bookArray.getJSONObject(i).getString("is_cancel_writer_message");
                bookCoverUrls[i] = bookArray.getJSONObject(i).getString("imgcover");
            }

            if (bool) {
                this.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        RecyclerView.ViewHolder viewholder = null;

        // Builds a book row for TYPE_THREE and a footer for TYPE_FOOTER, the only two types
        // getItemViewType returns.
        if(type == TYPE_THREE) {
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_messagefollowmanagementbook, viewGroup, false);
            final BookViewHolder holder = new BookViewHolder(rootView);

            // The listener reads the view's tag, which onBindViewHolder sets to the book id, so it
            // reports the id of whichever book the view shows at click time.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bookClickListener starts as null, so clicks do nothing until one is
                    // assigned.
                    if (null != bookClickListener) {
                        String tag= (String)v.getTag();
                        bookClickListener.onItemClick(tag);
                    }
                }
            });

            viewholder = holder;

            return viewholder;
        }
        else if(type == TYPE_FOOTER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pulluploading_footer, viewGroup, false);

            final MessageFollowManagementBookAdapter.FooterViewHolder holder = new MessageFollowManagementBookAdapter.FooterViewHolder(view);
            Log.d("Footer", "開始載入");

            viewholder = holder;

            return viewholder;
        }
        else
            return null;

    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof BookViewHolder) {

            // The tag carries the book id for the row click listener set in onCreateViewHolder.
            holder.itemView.setTag(bookIds[position]);

            RequestCreator rc;
            String img_url = bookCoverUrls[position];

            // Picasso rejects an empty path, so an empty URL loads the bundled default cover
            // directly. A URL that fails to load falls back to the same image through error().
            if (bookCoverUrls[position].length() > 0) {
                rc = Picasso.with(context).load(img_url).error(R.drawable.defaultcover).fit();
                // NO_CACHE and NO_STORE skip reading and writing Picasso's memory cache, and
                // RGB_565 uses two bytes per pixel instead of four.
                rc.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(((BookViewHolder) holder).bookImage);
            } else {
                rc = Picasso.with(context).load(R.drawable.defaultcover).fit();
                rc.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(((BookViewHolder) holder).bookImage);
            }

            //設定書籍標題
            ((BookViewHolder) holder).bookName.setText(bookTitles[position]);

            //設定'是否已是追蹤作品'狀態
            if (isCancelFlags[position].equals("N")) {
                ((BookViewHolder) holder).deleteButton.setText("關注中");
                ((BookViewHolder) holder).deleteButton.setTextColor(activity.getResources().getColor(R.color.black));
                ((BookViewHolder) holder).deleteButton.setBackgroundResource(R.drawable.rectangle_color_line_background_white);
            } else {
                ((BookViewHolder) holder).deleteButton.setText("關注");
                ((BookViewHolder) holder).deleteButton.setTextColor(activity.getResources().getColor(R.color.white));
                ((BookViewHolder) holder).deleteButton.setBackgroundResource(R.drawable.rectangle_color_line_background_orange);
            }

            //設定'是否接收系統通知系統'狀態
            if (isCancelWriterMessageFlags[position].equals("N")) {
                ((BookViewHolder) holder).notifyIcon.setImageResource(R.drawable.icon_bellon);
            }
            else {
                ((BookViewHolder) holder).notifyIcon.setImageResource(R.drawable.icon_belloff);

            }

            //關注按鈕點擊事件
            ((BookViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    String type = "";
                    // The code depends on the button's current label, not on isCancelFlags: "關注中"
                    // sends 5 to pause following, and any other label sends 6 to resume.
                    if (((BookViewHolder) holder).deleteButton.getText().equals("關注中")){

                        //05:暫停關注商品
                        Log.d(TAG, "20180504 5：暫停關注商品 , pos = " + position + " , title : " + bookTitles[position]);
                        type = "5";
                    }
                    else {

                        //06:恢復關注商品
                        Log.d(TAG, "20180504 6：恢復關注商品 , pos = " + position + " , title : " + bookTitles[position]);
                        type = "6";
                    }

                    String api_name = "FollowControl";
                    String url = "https://api.bookstore.example/dcstore/" + api_name;

                    FollowParamsProvider followParamsProvider = new FollowParamsProvider(MessageFollowManagementBookAdapter.this,type, bookIds[position]);

                    ApiRequestTask myHttp = new ApiRequestTask(context, MyGlobalValue.getActivity(),followParamsProvider);
                    // position is the value from this bind, captured by the closure; the reply
                    // uses it as the index into the arrays and the global lists.
                    FollowResponseListener followResponseListener = new FollowResponseListener(MessageFollowManagementBookAdapter.this, type,position,(BookViewHolder) holder, context, bookIds[position]);

                    myHttp.responseListener = followResponseListener;
                    // All FollowControl calls use request type "1", and the login token is put in
                    // the task's cookie field before the task starts.
                    ApiRequestTask typedHttp = myHttp.setRequestType("1");
                    typedHttp.cookie = globalValue.loginToken;
                    typedHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

                }
            });

            //通知圖片點擊事件
            ((BookViewHolder) holder).notifyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Log.d(TAG, "通知狀態變更 " + position);
                        final Dialog dialog = new Dialog(activity);
                        // Android requires FEATURE_NO_TITLE to be requested before setContentView,
                        // or the call throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.messagefollowmanagement_dialog);

                        TextView mtv1 = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_tv1);
                        TextView mtv2 = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_tv2);
                        mtv2.setVisibility(View.VISIBLE);
                        TextView mbtnOK = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_ok);

                        // The texts offer turning messages off when the flag is "N", and on
                        // otherwise.
                        if (isCancelWriterMessageFlags[position].equals("N")) {
                            mtv1.setText("關閉接收" + bookTitles[position] + "的訊息?");
                            mtv2.setText("關閉後仍會收到作品文章更新的系統通知");
                            mbtnOK.setText("關閉訊息通知");
                        }
                        else{
                            mtv1.setText("開啟接收" + bookTitles[position] + "的訊息?");
                            mtv2.setText("開啟可收到作者訊息及作品文章更新的系統通知");
                            mbtnOK.setText("開啟訊息通知");
                        }

                        mbtnOK.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                String type = "";

                                //取消任何一本作品的「接收推播通知」狀態:7(取消指定作品通知)
                                if (isCancelWriterMessageFlags[position].equals("N")) {
                                    // The flag is read again when OK is tapped: "N" sends 7 to
                                    // stop author messages for this book, and any other value
                                    // sends 8 to resume them.
                                    type = "7";

                                    Log.d(TAG, "20180504 7：暫停接收由作者發佈之商品訊息 , pos = " + position + " , title : " + bookTitles[position]);

                                }
                                //回復任何一本作品的「接收推播通知」狀態:8(回復指定作品通知)
                                else {
                                    type = "8";

                                    Log.d(TAG, "20180504 8：恢復接收由作者發佈之商品訊息 , pos = " + position + " , title : " + bookTitles[position]);
                                }

                                String api_name = "FollowControl";
                                String url = "https://api.bookstore.example/dcstore/" + api_name;

                                FollowParamsProvider followParamsProvider = new FollowParamsProvider(MessageFollowManagementBookAdapter.this,type, bookIds[position]);

                                ApiRequestTask myHttp = new ApiRequestTask(context, MyGlobalValue.getActivity(),followParamsProvider);

                                FollowResponseListener followResponseListener = new FollowResponseListener(MessageFollowManagementBookAdapter.this,type,position,(BookViewHolder) holder, context, bookIds[position]);

                                myHttp.responseListener = followResponseListener;
                                ApiRequestTask typedHttp = myHttp.setRequestType("1");
                                typedHttp.cookie = globalValue.loginToken;
                                typedHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

                                // The dialog closes right after the request starts; the bell icon
                                // changes only when a 200 reply arrives.
                                dialog.dismiss();

                            }
                        });

                        TextView mbtnCANCLE = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_cancle);
                        mbtnCANCLE.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // The dialog is built and wired first but shown only while the row reads
                        // "關注中". Otherwise a toast says a follow is needed, and the dialog is
                        // never shown.
                        if (((BookViewHolder) holder).deleteButton.getText().equals("關注中")) {
                            dialog.show();
                        } else {
                            globalValue.showToast("關注作品後即可設定接收通知");
                        }
                    }

            });

        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder)holder).loadProgress.setVisibility(View.GONE);

            // The progress bar was hidden just above, so only 997 and 998 show it again.
            switch (loadState) {
                case STATE_LOADING://正在加載
                    ((FooterViewHolder)holder).loadMoreText.setText("載入中請稍候...");
                    ((FooterViewHolder)holder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING_NEW_DATA://載入新資料
                    ((FooterViewHolder)holder).loadMoreText.setText("載入新資料");
                    ((FooterViewHolder)holder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_ALL_LOADED://已加載完全部數據
                    ((FooterViewHolder)holder).loadMoreText.setText("已全數載完!");
                    ((FooterViewHolder)holder).loadProgress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            getItemCount();

            return;
        }
    }

    //列表項目點擊的監聽器
    OnBookClickListener bookClickListener = null;

    //接口
    public interface OnBookClickListener {
        /**
         * Receives the book id taken from the clicked row's tag.
         */
        public abstract void onItemClick(String id);
    }

    @Override
    public final int getItemCount() {
        // In the "PHONE_TYPE" branch, one footer slot is added once there are ten or more books:
        // 12 books give 13 rows, and 9 books give 9. Otherwise the count is 4, whatever the list
        // length.
        if(deviceType == "PHONE_TYPE"){
            if(bookArray.length()>= 10){
                return bookArray.length() + 1; //多加一個給footerView所用
            }
            else{
                return bookArray.length();
            }
        }
        else{
            return 4;
        }

    }

    //有上拉更新
    @Override
    public final int getItemViewType(int position) {
        // With ten or more books, the last position is the footer: with 13 rows, position 12 is
        // the footer and 0 to 11 are books.
        if (bookArray.length() >= 10) {
            // 最后一个item设置为footerView
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_THREE;
            }
        } else {
            return TYPE_THREE;
        }

    }

    //上拉載入的footer
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View rootView) {
            super(rootView);
            loadMoreText = (TextView) rootView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = (ProgressBar) rootView.findViewById(R.id.search_refresh_load_progress);
        }
    }

    //書籍項目的holder
    final class BookViewHolder extends RecyclerView.ViewHolder {
        LinearLayout allLayout,userImageLayout;
        ImageView bookImage, notifyIcon;
        TextView bookName, deleteButton, lineView;

        public BookViewHolder(View itemView) {
            super(itemView);
            allLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_all);
            userImageLayout = (LinearLayout) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_userimage_layout);
            bookImage = (ImageView) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_bookimageview);
            bookName = (TextView) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_bookname);
            // A TextView used as the follow toggle; the click handlers read its text to choose the
            // code to send.
            deleteButton = (TextView) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_delete);
            notifyIcon = (ImageView) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_notify);
            MyGlobalValue.expandTouchArea(notifyIcon);

            lineView = (TextView) itemView.findViewById(R.id.adapter_MessageFollowManagementBook_line);
        }
    }
}
