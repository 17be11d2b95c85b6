/*
 * Shows the signed-in reader's followed authors as rows with an avatar, a nickname, an unfollow
 * button and a notification bell, and sends follow changes to the server. parseAuthors copies
 * globalValue.displayedWriters into four parallel arrays indexed by adapter position, and the bind
 * and click code read only those arrays. Each button opens a confirmation dialog whose OK button
 * calls sendFollowControl. On a "200" status that method updates the shared writer lists or the
 * notify state, then calls loadFollowMessages to refetch the message feed and refresh
 * globalValue.messageAdapter. On phones a footer row appears once ten or more authors are shown,
 * and loadStatus picks its text.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageFollowAuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String tag = "MessageFollowManagementAuthorAdapter";
    private Context context = null;
    Activity activity;
    MyGlobalValue globalValue;
    private String deviceType = "";
    /**
     * Points at the same JSONArray as globalValue.displayedWriters after parseAuthors; the four
     * per-author arrays always have its length at the time they were built.
     */
    private JSONArray authors;
    private View currentItemView;
    /*與通知有關之狀態*/
    String[] notifyStates;
    /*與用戶有關之資料*/
    private String[] accounts;
    /**
     * Parallel to notifyStates, accounts and avatarUrls, all indexed by adapter position and
     * rebuilt together by parseAuthors; in notifyStates "N" means this author's messages are
     * received (bell on), and any other value is shown as muted.
     */
    String[] nicknames;
    private String[] avatarUrls;
    private final int STATE_NONE = 0;
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    /**
     * The only non-footer view type getItemViewType returns, and the only one onCreateViewHolder
     * inflates an author row for.
     */
    private final int STATE_THREE = 3; // 作者項目
    //----------------加載
    private final int VIEW_TYPE_FOOTER = 999; //加載
    private final int STATUS_REFRESHED = 998; //加載更多
    private final int STATUS_LOADING = 997; //載入中
    private final int STATUS_ALL_LOADED = 996; //已全數載入
    /**
     * Starts at 0, which matches no footer case, so the footer keeps its layout text with the
     * progress bar hidden until setLoadStatus is called.
     */
    int loadStatus = 0;

    /**
     * Set from outside the adapter; while it is null, taps on an author row do nothing.
     */
    OnAuthorClickListener itemClickListener = null;

    /**
     * The activity's Application must be a MyGlobalValue or the cast throws; parseAuthors(false)
     * fills the arrays without notifying because no RecyclerView is observing yet.
     */
    public MessageFollowAuthorAdapter(Activity activity, Context context, String deviceType) {
        this.activity = activity;
        this.context = context;
        this.deviceType = deviceType;
        globalValue = ((MyGlobalValue) activity.getApplication());
        parseAuthors(false);
    }

    //跟著變動更新動態訊息
    private void loadFollowMessages(final Context context, final String type) {
        // Posts the feed type and the reader's account and, on success, replaces the shared
        // message feed; sendFollowControl calls it with type "5" after each follow change.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {

                    @Override
                    public String[] getParamNames() {
                        return new String[]{"type", "reader_account"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{type, globalValue.account};
                    }
                });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String responseBody) {
                try {
                    if (responseBody != null) {
                        //轉換成json 格式
                        JSONObject jObj;
                        // A blank body is treated as a success with an empty list, so the shared
                        // feed is cleared rather than left stale.
                        if (responseBody.trim().length() > 0) {
                            jObj = new JSONObject(responseBody);
                        } else {
                            jObj = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        if (jObj.get("status").toString().equals("200")) {
                            Log.d(tag, "content : " + responseBody);
                            // Round-tripping through toString gives typeList its own JSONArray,
                            // separate from the parsed response object.
                            JSONArray list = new JSONArray(jObj.getJSONArray("list").toString());
                            globalValue.typeList = list;
                            //-----第一次加載10筆
                            try {
                                // The first page holds min(10, list length) items: with 25 results
                                // messageArray gets indices 0 to 9, and with 7 results it gets all
                                // 7.
                                globalValue.messageArray = new JSONArray();
                                if (globalValue.typeList.length() > 10) {
                                    for (int i = 0; i < 10; i++) {
                                        globalValue.messageArray.put(globalValue.typeList.getJSONObject(i));
                                    }
                                } else {
                                    for (int i = 0; i < globalValue.typeList.length(); i++) {
                                        globalValue.messageArray.put(globalValue.typeList.getJSONObject(i));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The shared message adapter is marked refreshed before loadData(true)
                            // so it can show the new first page.
                            globalValue.messageAdapter.setLoadState(STATUS_REFRESHED);
                            globalValue.messageAdapter.loadData(true);
                        } else {
                            // Reached when the status field is anything other than "200".
                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null body is treated as a connection problem, and the toast asks the
                        // user to check the network.
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The cookie is set on, and the request is run from, the task that setRequestType returns.
        ApiRequestTask typedTask = task.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        // Runs on the thread-pool executor so it is not queued behind other AsyncTasks on the
        // serial default executor.
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/Message"});
    }

    /*變更關注狀態: 2 取消關注, 3 不接收作者訊息, 4 接收作者訊息*/
    private void sendFollowControl(final Context context, final String type, final String account,
                                   final AuthorViewHolder holder, final int position) {
        // Sends the reader's account, the type code and the author's account; position must match
        // the same author's index in followWriters, displayedWriters and the parallel arrays.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {

                    @Override
                    public String[] getParamNames() {
                        return new String[]{"account", "type", "writer_account"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{globalValue.account, type, account};
                    }
                });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String responseBody) {
                try {
                    if (responseBody != null) {
                        // Unlike loadFollowMessages, a blank body here fails to parse and is only
                        // logged by the catch, so no toast is shown.
                        JSONObject jObj = new JSONObject(responseBody);
                        if (jObj.get("status").toString().equals("200")) {
                            Log.d(tag, "content : " + responseBody);
                            // Unfollow removes index position from both shared lists before
                            // parseAuthors rebuilds the arrays, so later rows shift up by one.
                            // nicknames[position] is read while the arrays still hold the removed
                            // author, so the tracked event names the right person.
                            if (type.equals("2")) {
                                globalValue.followWriters.remove(position);
                                globalValue.displayedWriters.remove(position);
                                GaTracker.trackEvent(context, "訊息", "作者關注管理 - 取消關注",
                                        nicknames[position], "訊息/" + "動態消息/" + "關注管理/" + "作者");
                                parseAuthors(true);
                            } else if (type.equals("3")) {
                                // Muting updates the state array and the bell on this holder
                                // directly, without rebinding the row.
                                notifyStates[position] = "Y";
                                holder.notifyIcon.setImageResource(R.drawable.icon_belloff);
                                GaTracker.trackEvent(context, "訊息", "作者關注管理 - 不接收作者訊息",
                                        nicknames[position], "訊息/" + "動態消息/" + "關注管理/" + "作者");
                            } else if (type.equals("4")) {
                                notifyStates[position] = "N";
                                holder.notifyIcon.setImageResource(R.drawable.icon_bellon);
                                GaTracker.trackEvent(context, "訊息", "作者關注管理 - 接收作者訊息",
                                        nicknames[position], "訊息/" + "動態消息/" + "關注管理/" + "作者");
                            }
                            //跟著變動更新動態訊息
                            loadFollowMessages(context, "5");
                        } else {
                            // Reached when the server answers with a status other than "200";
                            // nothing local changes.
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.showProgress = true;
        task.cookie = globalValue.loginToken;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/FollowControl"});
    }

    /**
     * notifyDataSetChanged rebinds every row, so the footer picks up the new loadStatus on its
     * next bind.
     */
    public final void setLoadStatus(final int loadStatus) {
        this.loadStatus = loadStatus;
        notifyDataSetChanged();
    }

    /*解析資料*/
    public final void parseAuthors(Boolean refresh) {
        // If any entry lacks one of the four keys, the JSONException is only logged; the arrays
        // stay partly filled, with null entries from the failing index on, and no notify happens.
        try {
            authors = globalValue.displayedWriters;
            notifyStates = new String[authors.length()];
            accounts = new String[authors.length()];
            nicknames = new String[authors.length()];
            avatarUrls = new String[authors.length()];
            for (int i = 0; i < authors.length(); i++) {
                notifyStates[i] = authors.getJSONObject(i).getString("is_cancel_writer_message");
                accounts[i] = authors.getJSONObject(i).getString("writer_account");
                nicknames[i] = authors.getJSONObject(i).getString("writer_nickname");
                avatarUrls[i] = authors.getJSONObject(i).getString("writer_avatar");
            }
            if (refresh) {
                notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        // On phones 12 authors give 13 items, the extra one being the footer, while 9 authors give
        // 9. Any other deviceType always reports 4.
        if ("PHONE_TYPE".equals(deviceType)) {
            if (authors.length() >= 10) {
                return authors.length() + 1; // item 滿10個才可加載更多
            } else {
                return authors.length();
            }
        } else {
            return 4;
        }
    }

    @Override
    public final int getItemViewType(final int position) {
        // With ten or more authors the last position is the footer; for 12 authors position 12 is
        // the footer and positions 0 to 11 are author rows.
        if (authors.length() >= 10) {
            if (position + 1 == getItemCount()) {
                return VIEW_TYPE_FOOTER;
            } else {
                return STATE_THREE;
            }
        } else {
            return STATE_THREE;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AuthorViewHolder) {
            // The account is stored as the row's tag so the click listener set once in
            // onCreateViewHolder reports the author currently bound to a recycled view.
            viewHolder.itemView.setTag(accounts[position]);
            //-----用戶照片
            String avatarUrl = avatarUrls[position];
            // NO_CACHE stops Picasso from reading or writing its memory cache for avatars. Each
            // image is resized to 300x300, center-cropped and made circular, and default_member is
            // shown if loading fails.
            RequestCreator rc = Picasso.with(context).load(avatarUrl).error(R.drawable.default_member).memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).resize(300, 300).centerCrop();
            rc.into(((AuthorViewHolder) viewHolder).userImage);
            ((AuthorViewHolder) viewHolder).userName.setText(nicknames[position]);
            // The bell image mirrors notifyStates at bind time.
            if (notifyStates[position].equals("N")) {
                //--------與接收這個作者的訊息
                ((AuthorViewHolder) viewHolder).notifyIcon.setImageResource(R.drawable.icon_bellon);
            } else {
                //--------與接收這個作者的訊息
                ((AuthorViewHolder) viewHolder).notifyIcon.setImageResource(R.drawable.icon_belloff);
            }
            //--------取消關注
            ((AuthorViewHolder) viewHolder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound, and both this dialog and the OK
                    // handler use that captured value.
                    Log.d(tag, "取消關注 " + position);
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.messagefollowmanagement_dialog);
                    TextView tv1 = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_tv1);
                    tv1.setText("取消關注" + nicknames[position] + "的訊息 ?");
                    ((TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_ok)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Type "2" makes sendFollowControl remove the author from both shared
                            // lists and rebuild the adapter.
                            sendFollowControl(context, "2", accounts[position], (AuthorViewHolder) viewHolder, position);
                            dialog.dismiss();
                        }
                    });
                    ((TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_cancle)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            //--------通知
            ((AuthorViewHolder) viewHolder).notifyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(tag, "通知狀態變更 " + position);
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.messagefollowmanagement_dialog);
                    TextView tv1 = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_tv1);
                    TextView tv2 = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_tv2);
                    tv2.setVisibility(View.VISIBLE);
                    TextView dialogOKButton = (TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_ok);
                    // The dialog wording depends on the current state: "N" offers to turn messages
                    // off, and anything else offers to turn them on.
                    if (notifyStates[position].equals("N")) {
                        tv1.setText("關閉接收" + nicknames[position] + "的訊息?");
                        tv2.setText("關閉後仍會收到作者新增作品的系統通知");
                        dialogOKButton.setText("關閉訊息通知");
                    } else {
                        tv1.setText("開啟接收" + nicknames[position] + "的訊息?");
                        tv2.setText("開啟後會收到作者發布的訊息");
                        dialogOKButton.setText("開啟訊息通知");
                    }
                    dialogOKButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String type;
                            final String account;
                            // The state is read again when OK is pressed. "N" sends type "3"
                            // (mute) and any other value sends "4" (unmute), with the same account
                            // either way.
                            if (notifyStates[position].equals("N")) {
                                type = "3";
                                account = accounts[position];
                            } else {
                                type = "4";
                                account = accounts[position];
                            }
                            sendFollowControl(context, type, account, (AuthorViewHolder) viewHolder, position);
                            dialog.dismiss();
                        }
                    });
                    ((TextView) dialog.findViewById(R.id.MessageFollowManagement_dialog_cancle)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } else if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).loadProgress.setVisibility(View.GONE);
            // Any loadStatus outside these three cases, such as the initial 0, leaves the text
            // unchanged and the progress bar hidden by the line above.
            switch (loadStatus) {
                case STATUS_REFRESHED: //加載更多
                    ((FooterViewHolder) viewHolder).loadMoreText.setText("載入新資料");
                    ((FooterViewHolder) viewHolder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATUS_LOADING: //載入中
                    ((FooterViewHolder) viewHolder).loadMoreText.setText("載入中請稍候...");
                    ((FooterViewHolder) viewHolder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATUS_ALL_LOADED: //已全數載入
                    ((FooterViewHolder) viewHolder).loadMoreText.setText("已全數載完!");
                    ((FooterViewHolder) viewHolder).loadProgress.setVisibility(View.GONE);
                    break;
            }
            // Its return value is not used.
            getItemCount();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // currentItemView is overwritten by each new author row. The click listener reads the tag
        // from the clicked view itself, so it does not depend on that field.
        if (viewType == STATE_THREE) {
            currentItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_messagefollowmanagementauthor, viewGroup, false);
            AuthorViewHolder mHolder = new AuthorViewHolder(currentItemView);
            currentItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onAuthorClick((String) v.getTag());
                    }
                }
            });
            return mHolder;
        } else if (viewType == VIEW_TYPE_FOOTER) { // 加載
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pulluploading_footer, viewGroup, false);
            FooterViewHolder mHolder = new FooterViewHolder(view);
            Log.d("Footer", "開始載入");
            return mHolder;
        }
        // getItemViewType only returns STATE_THREE or VIEW_TYPE_FOOTER, so this line is reached
        // only for other view types.
        return null;
    }

    /**
     * Caches the views of one author row, looked up once per inflated view so binding avoids
     * repeated findViewById calls.
     */
    final class AuthorViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutAll;
        LinearLayout layoutUserImage;
        ImageView userImage;
        ImageView crownIcon;
        TextView userName;
        TextView deleteButton;
        ImageView notifyIcon;
        TextView lineView;

        public AuthorViewHolder(View view) {
            super(view);
            // Only userImage, userName, deleteButton and notifyIcon are used by onBindViewHolder;
            // the other views are looked up but not changed here.
            layoutAll = (LinearLayout) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_all);
            layoutUserImage = (LinearLayout) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_userimage_layout);
            userImage = (ImageView) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_userimage);
            crownIcon = (ImageView) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_userimage_icon_crownbig);
            userName = (TextView) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_username);
            //--------取消關注
            deleteButton = (TextView) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_delete);
            notifyIcon = (ImageView) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_notify);
            MyGlobalValue.expandTouchArea(notifyIcon);
            //--------分隔線
            lineView = (TextView) view.findViewById(R.id.adapter_MessageFollowManagementAuthor_line);
        }
    }

    //----------------加載
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The bind code sets the status text and shows or hides the progress bar according to
         * loadStatus.
         */
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View view) {
            super(view);
            loadMoreText = (TextView) view.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = (ProgressBar) view.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Receives the account string taken from the tapped row's tag.
     */
    public static interface OnAuthorClickListener {
        public void onAuthorClick(String account);
    }

}
