/*
 * Shows the shared message list held by the application object in a RecyclerView, with an optional
 * load-more footer, and starts one of two chains of network requests when a row's cover or avatar
 * is tapped. loadData copies each JSON message into parallel string arrays indexed by adapter
 * position, and onBindViewHolder reads those arrays to pick the labels and images for each message
 * type. Tapping a cover runs requestBookInfo through requestForum; each step stores its JSON in a
 * MyGlobalValue field that later steps read, and the chain ends by opening a book detail page.
 * Tapping an avatar runs requestFollowControl through requestAuthorAccountData and ends by
 * switching to an author page. globalValue.messageArray must be set before the adapter is built,
 * and loadData(true) must run again whenever that array changes.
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
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "MessageDynamicAdapter";

    /**
     * Selects how getItemCount counts rows: only the "PHONE_TYPE" branch derives the count from
     * the data, and every other value yields a fixed count.
     */
    private String deviceType = "";
    private final int TYPE_FIRST = 0;
    private final int TYPE_SECOND = 1;
    private final int TYPE_THIRD = 2;
    /**
     * View-type codes passed to onCreateViewHolder. getItemViewType returns only TYPE_ITEM or
     * TYPE_FOOTER, and onCreateViewHolder answers any other code with null.
     */
    private final int TYPE_ITEM = 3;
    private final int TYPE_FOOTER = 999;

    /**
     * Footer states applied by onBindViewHolder. loadState starts at 0, which matches none of
     * them, so until setLoadState is called the footer keeps its layout text and its progress bar
     * is hidden.
     */
    private final int STATE_LOADING_NEW = 998;
    private final int STATE_LOADING = 997;
    private final int STATE_END = 996;
    int loadState = 0;

    /**
     * Used for Picasso loads and as the context of most ApiRequestTask instances; activity
     * supplies resources and toasts and is the host for page switches.
     */
    private Context context;
    /**
     * The arrays below are all sized to messages.length() by loadData, so index i in each one
     * belongs to the i-th JSON message and to adapter position i.
     */
    private JSONArray messages;
    private String[] messageIds;
    private String[] writerAccounts;
    private String[] writerNicknames;
    private String[] writerAvatars;
    private String[] messageTypes;
    private String[] contents;
    private String[] itemIds;
    private String[] titles;
    private String[] coverUrls;
    private String[] createDates;

    /**
     * Receives the item id stored in a tapped row's tag; while it is null, row taps do nothing.
     */
    OnItemClickListener listener = null;
    MyGlobalValue globalValue;
    Activity activity;

    /**
     * Holds only the most recently inflated row view; each holder keeps its own child references,
     * so this field does not identify any particular row.
     */
    private View messageItemView;

    /**
     * The application object must be a MyGlobalValue, otherwise the cast throws. loadData(false)
     * skips notifyDataSetChanged because no observer can be attached to an adapter that is still
     * being constructed.
     */
    public MessageDynamicAdapter(Activity passActivity, Context context, String passDeviceType) {
        this.activity = passActivity;
        this.context = context;
        this.deviceType = passDeviceType;

        this.globalValue = (MyGlobalValue) this.activity.getApplication();

        loadData(false);
    }


    /**
     * Lets the owning screen change the footer text, for example to STATE_LOADING while a page is
     * fetched and STATE_END when nothing is left. notifyDataSetChanged rebinds every visible row,
     * not only the footer.
     */
    public final void setLoadState(int loadState){
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds all the parallel arrays from the shared message array. Pass true when the adapter
     * is already attached so the list redraws. Pass false from the constructor.
     */
    public final void loadData(Boolean doRefresh){

        // Only the reference is stored. getItemCount and getItemViewType read messages.length()
        // live, while the string arrays change only here, so call loadData again after the shared
        // array gains or loses entries.
        messages = this.globalValue.messageArray;
        messageIds = new String[messages.length()];
        writerAccounts = new String[messages.length()];
        writerNicknames = new String[messages.length()];
        writerAvatars = new String[messages.length()];
        messageTypes = new String[messages.length()];
        contents = new String[messages.length()];
        itemIds = new String[messages.length()];
        titles = new String[messages.length()];
        coverUrls = new String[messages.length()];
        createDates = new String[messages.length()];

        // Fields are read in order inside one try. If a key is missing at, say, "title", that row
        // keeps its earlier fields, while title, coverUrls and createDates stay null for that
        // index. The loop then moves on to the next message.
        for(int i = 0; i < messages.length(); i++){
            try {
                messageIds[i] = messages.getJSONObject(i).getString("message_id");
                writerAccounts[i] = messages.getJSONObject(i).getString("writer_account");
                writerNicknames[i] = messages.getJSONObject(i).getString("writer_nickname");
                writerAvatars[i] = messages.getJSONObject(i).getString("writer_avatar");
                messageTypes[i] = messages.getJSONObject(i).getString("message_type");
                contents[i] = messages.getJSONObject(i).getString("content");
                itemIds[i] = messages.getJSONObject(i).getString("id");
                titles[i] = messages.getJSONObject(i).getString("title");
                coverUrls[i] = messages.getJSONObject(i).getString("imgcover");
                // create_date arrives as a string of digits and is parsed to a long before
                // formatting. A non-numeric value throws NumberFormatException, which the second
                // catch takes, and createDates[i] stays null.
                createDates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(messages.getJSONObject(i).getString("create_date")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // Only an explicit true triggers a redraw. Callers that set up data before attaching the
        // adapter pass false.
        if(doRefresh == true) {
            notifyDataSetChanged();
        }

    }

    /**
     * Phone branch: the footer row is added only once there are at least 10 messages. For example,
     * 12 messages give 13 rows with the footer at position 12, while 7 messages give 7 rows and no
     * footer. Any other device type reports 4 rows whatever the data holds.
     */
    @Override
    public final int getItemCount() {
        if(deviceType == "PHONE_TYPE") {
            if(messages.length() >= 10) {
                return messages.length() + 1;
            }
            else{
                return messages.length();
            }
        }
        else {
            return 4;
        }
    }

    /**
     * The footer is the last position, but only when there are at least 10 messages. Under the
     * fixed count of 4 with 12 messages, position 3 becomes the footer because 3 + 1 == 4. With
     * fewer than 10 messages, every position is an item.
     */
    @Override
    public final int getItemViewType(int position) {
        if(messages.length() >= 10) {
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
        else{
            return TYPE_ITEM;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Items and the footer are told apart by holder class, which matches the type codes from
        // getItemViewType through onCreateViewHolder.
        if(holder instanceof MessageViewHolder) {
            // The click listener attached in onCreateViewHolder reads this tag, so a recycled view
            // reports the id of the row it currently shows.
            holder.itemView.setTag(itemIds[position]);

            //UserImage
            RequestCreator requestCreator_1 = Picasso.with(this.context).load(writerAvatars[position]).
                    error(R.drawable.default_member).
                    memoryPolicy(MemoryPolicy.NO_CACHE).transform(new CircleTransformation()).
                    resize(300, 300).centerCrop();
            // The avatar bypasses Picasso's memory cache, is cropped to a 300x300 circle, and
            // falls back to the default member drawable if the load fails.
            requestCreator_1.into(((MessageViewHolder) holder).userImage);

            ((MessageViewHolder) holder).datetimeText.setText(createDates[position]);

            // Types "1" and "2" show the writer row and crown under an orange label. "3" and "4"
            // hide the writer row and use a red label. Any other type, including an unknown one,
            // gets the teal label with no cover. Every branch sets the visibility of both
            // userImageLayout and bookImage, because a reused holder otherwise keeps whatever the
            // previous row set.
            if (messageTypes[position].equals("1")) {
                ((MessageViewHolder)holder).userImageLayout.setVisibility(View.VISIBLE);
                ((MessageViewHolder)holder).usernameText.setText(writerNicknames[position]);
                ((MessageViewHolder)holder).contentText.setText(contents[position]);
                ((MessageViewHolder)holder).typeText.setText("作者");
                ((MessageViewHolder)holder).typeText.setBackgroundColor(activity.getResources().getColor(R.color.FF9400));
                ((MessageViewHolder)holder).crownIcon.setVisibility(View.VISIBLE);
                ((MessageViewHolder)holder).bookImage.setVisibility(View.GONE);
            }
            else if(messageTypes[position].equals("2")) {
                ((MessageViewHolder)holder).userImageLayout.setVisibility(View.VISIBLE);
                ((MessageViewHolder)holder).usernameText.setText(writerNicknames[position]);
                ((MessageViewHolder)holder).contentText.setText(contents[position]);
                ((MessageViewHolder)holder).typeText.setText("作者");
                ((MessageViewHolder)holder).typeText.setBackgroundColor(activity.getResources().getColor(R.color.FF9400));
                ((MessageViewHolder)holder).crownIcon.setVisibility(View.VISIBLE);

                // Only type "2" among the writer-row types shows a cover. It bypasses the memory
                // cache and falls back to the default cover on error.
                Picasso.with(this.context).load(coverUrls[position]).error(R.drawable.defaultcover).memoryPolicy(MemoryPolicy.NO_CACHE).into(((MessageViewHolder)holder).bookImage);
                ((MessageViewHolder)holder).bookImage.setVisibility(View.VISIBLE);
            }
            else if(messageTypes[position].equals("3")) {
                ((MessageViewHolder)holder).userImageLayout.setVisibility(View.GONE);
                ((MessageViewHolder)holder).contentText.setText(contents[position]);
                ((MessageViewHolder)holder).typeText.setText("作品");
                ((MessageViewHolder)holder).typeText.setBackgroundColor(activity.getResources().getColor(R.color.F65955));

                // Types "3" and "4" bind the same way: content text, a work label and the cover
                // image.
                Picasso.with(this.context).load(coverUrls[position]).error(R.drawable.defaultcover).memoryPolicy(MemoryPolicy.NO_CACHE).into(((MessageViewHolder)holder).bookImage);
                ((MessageViewHolder)holder).bookImage.setVisibility(View.VISIBLE);
            }
            else if(messageTypes[position].equals("4")) {
                ((MessageViewHolder)holder).userImageLayout.setVisibility(View.GONE);
                ((MessageViewHolder)holder).contentText.setText(contents[position]);
                ((MessageViewHolder)holder).typeText.setText("作品");
                ((MessageViewHolder)holder).typeText.setBackgroundColor(activity.getResources().getColor(R.color.F65955));

                Picasso.with(this.context).load(coverUrls[position]).error(R.drawable.defaultcover).memoryPolicy(MemoryPolicy.NO_CACHE).into(((MessageViewHolder)holder).bookImage);
                ((MessageViewHolder)holder).bookImage.setVisibility(View.VISIBLE);
            }
            else {
                ((MessageViewHolder)holder).userImageLayout.setVisibility(View.GONE);
                ((MessageViewHolder)holder).contentText.setText(contents[position]);
                ((MessageViewHolder)holder).typeText.setText("公告");
                ((MessageViewHolder)holder).typeText.setBackgroundColor(activity.getResources().getColor(R.color.Color1EBABA));
                ((MessageViewHolder)holder).bookImage.setVisibility(View.GONE);
            }

            ((MessageViewHolder)holder).bookImage.setOnClickListener(new View.OnClickListener() {
                // Starts the book chain. bookId is set first because requestBookInfo and every
                // later step read it from globalValue rather than from a parameter.
                @Override
                public void onClick(View v) {
                    // The empty-string prefix turns a null itemIds entry into the text "null"
                    // instead of storing null.
                    globalValue.bookId = "" + itemIds[position];

                    //顯示遮罩
                    globalValue.maskView.setVisibility(View.VISIBLE);
                    //顯示讀取動畫
                    globalValue.progressView.setVisibility(View.VISIBLE);

                    requestBookInfo(context);
                }
            });

            ((MessageViewHolder)holder).userImage.setOnClickListener(new View.OnClickListener() {
                // Starts the author chain for the row's writer. Unlike the book chain, its failure
                // branches show only a toast and never call hideLoadingViews.
                @Override
                public void onClick(View v) {
                    Log.d(logTag, "20180426 前往作者資料頁 : " + writerAccounts[position]);

                    //顯示遮罩
                    globalValue.maskView.setVisibility(View.VISIBLE);
                    //顯示讀取動畫
                    globalValue.progressView.setVisibility(View.VISIBLE);

                    // "10" is sent as the follow-control type parameter. requestPublishedWorks
                    // reuses the same account for the next request.
                    requestFollowControl(context, writerAccounts[position], "10");
                }
            });
        }
        else if(holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Hiding the progress bar up front means the default state (loadState 0 or any
            // unlisted value) leaves it hidden.
            footerHolder.loadProgress.setVisibility(View.GONE);
            switch (loadState) {
                case STATE_END:
                    footerHolder.loadMoreText.setText("已全數載完!");
                    footerHolder.loadProgress.setVisibility(View.GONE);
                    break;
                case STATE_LOADING:
                    footerHolder.loadMoreText.setText("載入中請稍候...");
                    footerHolder.loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING_NEW:
                    footerHolder.loadMoreText.setText("載入新資料");
                    footerHolder.loadProgress.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            getItemCount();
        }
    }

    /**
     * First step of the book chain. A 200 status stores the response in bookDetailJson, which
     * requestPurchasedList, requestScore and requestForum later read. The chain continues to
     * requestBookChapters only when is_shelf is "Y".
     */
    private void requestBookInfo(final Context context) {
        // getParamValues reads globalValue.bookId when the task asks for it, not when the provider
        // is created. A later tap that changes bookId before the task runs would send the new id.
        ApiRequestTask apitask_1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"id"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {globalValue.bookId};
                return p;
            }
        });

        apitask_1.responseListener = new ApiRequestTask.ResponseListener() {

            @Override
            public void onResponse(String content_1) {
                try {
                    if (content_1 != null) {
                        JSONObject temp_json_1 = new JSONObject(content_1);
                        // The status is compared as text, so a numeric 200 and a string "200" both
                        // pass.
                        if (temp_json_1.get("status").toString().equals("200")) {
                            Log.d(logTag, "content : " + content_1);
                            globalValue.bookDetailJson = temp_json_1;

                            // An unshelved work gets a toast and the chain stops. This branch does
                            // not call hideLoadingViews.
                            if(globalValue.bookDetailJson.get("is_shelf").toString().equals("Y")) {
                                requestBookChapters(context);
                            }
                            else {
                                globalValue.showToast("此作品已下架");
                            }
                        } else {
                            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        // setRequestType returns the task itself, so request_1 and apitask_1 are the same object.
        // The login token is then attached as its cookie before execution.
        ApiRequestTask request_1 = apitask_1.setRequestType("0");
        request_1.cookie = globalValue.loginToken;
        request_1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/ShowStoreProduct");
    }

    /**
     * Second step of the book chain. It fetches the chapter list ordered by chapter and, on a 200
     * status, goes to the purchase lookup when a login token exists, or straight to requestScore
     * otherwise.
     */
    private void requestBookChapters(final Context context) {
        // The account is captured once, when this method is called, with null and the empty string
        // both sent as an empty account.
        final String tempStrAccount = globalValue.account != null && !globalValue.account.equals("") ? globalValue.account : "";

        ApiRequestTask apitask_2 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"id", "order_by", "account"};
                return p;
            }

            public String[] getParamValues() {
                Log.d(logTag, (globalValue.account == null) + "");
                String[] p = {globalValue.bookId, "chapter", tempStrAccount};
                return p;
            }
        });

        apitask_2.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_2) {
                try {
                    JSONObject temp_json_2 = new JSONObject(content_2);
                    // setBookInfo receives the parsed response before the status is checked, so a
                    // non-200 reply is stored as well.
                    globalValue.setBookInfo(temp_json_2);
                    Log.d(logTag, "status : " + temp_json_2.get("status").toString());
                    if (temp_json_2.get("status").toString().equals("200")) {
                        // A guest without a token skips the account and purchase lookups. In that
                        // case userInfo and purchaseJsonArray keep whatever an earlier chain left
                        // in them.
                        if (globalValue.loginToken != null && globalValue.loginToken != "") {
                            requestUserAccountData(context);
                        } else {
                            requestScore(context, globalValue.bookId);
                        }
                    } else {
                        Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_2 = apitask_2.setRequestType("0");
        request_2.cookie = globalValue.loginToken;
        request_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * Logged-in branch: loads the reader's own account record into userInfo, then continues to
     * requestPurchasedList.
     */
    private void requestUserAccountData(final Context context) {
        ApiRequestTask apitask_3 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"account", "action"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {globalValue.account, "select"};
                return p;
            }
        });

        apitask_3.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_3) {
                try {
                    if (content_3 != null) {
                        JSONObject temp_json_3 = new JSONObject(content_3);
                        if (temp_json_3.get("status").toString().equals("200")) {
                            Log.d(logTag, "content : " + content_3);
                            globalValue.userInfo = temp_json_3;

                            requestPurchasedList(context);
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_3 = apitask_3.setRequestType("0");
        request_3.cookie = globalValue.loginToken;
        request_3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/AccountData");
    }

    /**
     * Fetches the reader's shelf, filtered by the content type of the current book, and stores its
     * "list" array in purchaseJsonArray before moving on to requestScore.
     */
    private void requestPurchasedList(final Context context) {
        ApiRequestTask apitask_4 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"account", "contenttype"};
                return p;
            }

            public String[] getParamValues() {
                try {
                    // contenttype comes from the bookDetailJson stored by requestBookInfo, so this
                    // step depends on that step having succeeded in the same chain.
                    String[] p = {"" + globalValue.account, "" + globalValue.bookDetailJson.getString("contenttype")};
                    return p;
                } catch (final JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });

        apitask_4.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_4) {
                try {
                    if (content_4 != null) {
                        Log.d(logTag, "content : " + content_4);
                        JSONObject temp_json_4 = new JSONObject(content_4);
                        if (temp_json_4.get("status").toString().equals("200")) {
                            JSONArray temp_purchaseJsonArray = temp_json_4.getJSONArray("list");
                            globalValue.purchaseJsonArray = temp_purchaseJsonArray;

                            requestScore(context, globalValue.bookId);
                        } else {
                            Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_4 = apitask_4.setRequestType("0");
        request_4.cookie = globalValue.loginToken;
        request_4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/MyShelf");
    }

    /**
     * Requests score data with type "2" for the given book id. It stores the reply in ratingJson,
     * then branches on whether the book lists a writer account.
     */
    private void requestScore(final Context context, final String BookId) {
        ApiRequestTask apitask_5 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"type", "id"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {"2", BookId};
                return p;
            }
        });

        apitask_5.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_5) {
                try {
                    if (content_5 != null) {
                        Log.d(logTag, "20180503 content " + BookId + " : " + content_5);
                        JSONObject temp_json_5 = new JSONObject(content_5);
                        if (temp_json_5.get("status").toString().equals("200")) {
                            Log.d(logTag, "20180503 content : " + content_5);
                            globalValue.ratingJson = temp_json_5;

                            Log.d(logTag, "20180425 writer_account : " + globalValue.bookDetailJson.get("writer_account").toString());
                            // A non-empty writer_account first loads that writer's record. An
                            // empty one goes straight to the forum request.
                            if (!globalValue.bookDetailJson.get("writer_account").toString().equals("")) {
                                requestWriterAccountData(context, globalValue.bookDetailJson.get("writer_account").toString());
                            } else {
                                // writerInfo is cleared so a writer record from a previously
                                // opened book does not carry over to a book without a writer.
                                globalValue.writerInfo = null;
                                requestForum(context, "3", "" + globalValue.bookDetailJson.getString("id"), "10");
                            }
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        apitask_5.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Score");
    }

    /**
     * Loads the writer's account record into writerInfo, then fetches the book's comments. It uses
     * the same request as requestAuthorAccountData but continues to the book page instead of the
     * author page.
     */
    private void requestWriterAccountData(final Context context, final String WriterAccount) {
        ApiRequestTask apitask_6 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"account", "action"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {WriterAccount, "select"};
                return p;
            }
        });

        apitask_6.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_6) {
                try {
                    if (content_6 != null) {
                        JSONObject temp_json_6 = new JSONObject(content_6);
                        if (temp_json_6.get("status").toString().equals("200")) {
                            Log.d(logTag, "20180425 content : " + content_6);
                            globalValue.writerInfo = temp_json_6;

                            requestForum(context, "3", "" + globalValue.bookDetailJson.getString("id"), "10");
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_6 = apitask_6.setRequestType("0");
        request_6.cookie = globalValue.loginToken;
        request_6.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/AccountData");
    }

    /**
     * Last step of the book chain. It loads the first page of comments into commentArray and opens
     * the book detail page, passing MessageFragment as the page to return to.
     */
    private void requestForum(final Context context, final String type, final String BookId, final String amountPerPage) {
        // Only the first page is requested. amountPerPage sets its size ("10" from both callers).
        final int page = 1;
        ApiRequestTask apitask_7 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"type", "writer_account", "id", "amount_per_page", "page"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {type, globalValue.account, BookId, amountPerPage, "" + page};
                return p;
            }
        });

        apitask_7.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_7) {
                try {
                    if (content_7 != null) {
                        JSONObject temp_json_7;
                        // A blank body is treated as a success with an empty list, so a book with
                        // no comments still opens.
                        if (content_7.trim().length() > 0) {
                            temp_json_7 = new JSONObject(content_7);
                        } else {
                            String emptyJsonStr = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
                            temp_json_7 = new JSONObject(emptyJsonStr);
                        }

                        if (temp_json_7.get("status").toString().equals("200")) {
                            Log.d(logTag, "content : " + content_7);
                            JSONArray temp_forumArray = temp_json_7.getJSONArray("list");
                            globalValue.commentArray = temp_forumArray;

                            // loadingView is hidden here. globalValue.openBookDetail receives
                            // bookId, the account (or "GUEST" for the empty-string case), and the
                            // cover URL from bookDetailJson.
                            globalValue.loadingView.setVisibility(View.GONE);

                            //留言情報
                            globalValue.openBookDetail(
                                    globalValue.bookId,
                                    globalValue.account == "" ? "GUEST" : globalValue.account,
                                    globalValue.bookDetailJson.get("imgcover").toString(),
                                    PageType.MessageFragment,
                                    BookInformationFragment.newInstance(),
                                    BookInformationFragment.getPageType()
                            );
                        } else {
                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            globalValue.hideLoadingViews();
                        }
                    } else {
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        globalValue.hideLoadingViews();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_7 = apitask_7.setRequestType("0");
        request_7.cookie = globalValue.loginToken;
        request_7.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Forum");
    }

    /**
     * First step of the author chain. It stores the follow-control reply in followData and then
     * loads the writer's published works.
     */
    private void requestFollowControl(final Context context, final String account, final String type) {
        ApiRequestTask apitask_8 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"account", "type"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {account, type};
                return p;
            }
        });

        apitask_8.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_8) {
                try {
                    if (content_8 != null) {
                        JSONObject temp_json_8 = new JSONObject(content_8);
                        if (temp_json_8.get("status").toString().equals("200")) {
                            Log.d(logTag, "20180426 content : " + content_8);
                            globalValue.followData = temp_json_8;

                            requestPublishedWorks(context, account);
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        apitask_8.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/FollowControl");
    }

    /**
     * Fetches the writer's published works with the "select_publish" action and stores them in
     * authorBooks, then loads the writer's messages.
     */
    private void requestPublishedWorks(final Context context, final String account) {
        ApiRequestTask apitask_9 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"account", "action"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {account, "select_publish"};
                return p;
            }
        });

        apitask_9.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_9) {
                try {
                    if (content_9 != null) {
                        JSONObject temp_json_9 = new JSONObject(content_9);
                        if (temp_json_9.get("status").toString().equals("200")) {
                            Log.d(logTag, "content : " + content_9);
                            // Re-parsing the list's text produces a separate JSONArray, so later
                            // changes to authorBooks do not touch the response object.
                            JSONArray temp_publishedArray = new JSONArray(temp_json_9.getJSONArray("list").toString());
                            // An empty list is swapped for another empty array, so authorBooks
                            // holds an empty JSONArray either way.
                            if (temp_publishedArray.length() == 0) {
                                String emptyJsonStr = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
                                temp_publishedArray = new JSONObject(emptyJsonStr).getJSONArray("list");
                            }
                            globalValue.authorBooks = temp_publishedArray;

                            // The activity, not the context parameter, becomes the context of the
                            // next request.
                            requestWriterMessages(activity, "4", account);
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        apitask_9.setRequestType("0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/AccountData");
    }

    /**
     * Loads the writer's messages and splits them by type into two global arrays, then loads the
     * writer's account record.
     */
    private void requestWriterMessages(final Context context, final String type, final String WriterAccount) {
        ApiRequestTask apitask_10 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"type", "writer_account"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {type, WriterAccount};
                return p;
            }
        });

        apitask_10.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_10) {
                try {
                    if (content_10 != null) {
                        JSONObject temp_json_10;
                        // As in requestForum, a blank body is replaced by a success reply with an
                        // empty list, so a writer with no messages still reaches the author page.
                        if (content_10.trim().length() > 0) {
                            temp_json_10 = new JSONObject(content_10);
                        } else {
                            String emptyJsonStr = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
                            temp_json_10 = new JSONObject(emptyJsonStr);
                        }

                        if (temp_json_10.get("status").toString().equals("200")) {
                            Log.d(logTag, "content : " + content_10);
                            JSONArray temp_messageArray = new JSONArray(temp_json_10.getJSONArray("list").toString());
                            // Both arrays are replaced before filling, so messages from a
                            // previously viewed writer do not remain.
                            globalValue.allMessages = new JSONArray();
                            globalValue.messageList = new JSONArray();

                            // types 1 and 2 are author messages, types 3 and 4 are work messages
                            for (int i = 0; i < temp_messageArray.length(); i++) {
                                String messageType = temp_messageArray.getJSONObject(i).getString("message_type");
                                // Example: a list with types 1, 3, 5 and 2 gives allMessages two
                                // entries (types 1 and 2) and messageList one entry (type 3). Type
                                // 5 is dropped.
                                if (messageType.equals("1") || messageType.equals("2")) {
                                    globalValue.allMessages.put(temp_messageArray.getJSONObject(i));
                                } else if (messageType.equals("3") || messageType.equals("4")) {
                                    globalValue.messageList.put(temp_messageArray.getJSONObject(i));
                                }
                            }

                            requestAuthorAccountData(context, WriterAccount);
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_10 = apitask_10.setRequestType("0");
        request_10.cookie = globalValue.loginToken;
        request_10.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Message");
    }

    /**
     * Last step of the author chain. It stores the writer's record in writerInfo and switches to
     * the author information page for that account.
     */
    private void requestAuthorAccountData(final Context context, final String WriterAccount) {
        ApiRequestTask apitask_11 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            public String[] getParamNames() {
                String[] p = {"account", "action"};
                return p;
            }

            public String[] getParamValues() {
                String[] p = {WriterAccount, "select"};
                return p;
            }
        });

        apitask_11.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content_11) {
                try {
                    if (content_11 != null) {
                        JSONObject temp_json_11 = new JSONObject(content_11);
                        if (temp_json_11.get("status").toString().equals("200")) {
                            Log.d(logTag, "20180425 content : " + content_11);
                            globalValue.writerInfo = temp_json_11;

                            // The page is switched through FragmentUtils using the reader type
                            // from MyGlobalValue. The fragment is built with the writer account
                            // that started the chain.
                            FragmentUtils.FragmentSwitcher.switchPage(activity, MyGlobalValue.getReaderType(),
                                    BookInformationAuthorFragment.newInstance(WriterAccount),
                                    BookInformationAuthorFragment.getPageType());
                        } else {
                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        ApiRequestTask request_11 = apitask_11.setRequestType("0");
        request_11.cookie = globalValue.loginToken;
        request_11.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/AccountData");
    }

    /**
     * Builds a message row for TYPE_ITEM and a load-more footer for TYPE_FOOTER.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM) {
            messageItemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_messagedynamic, parent, false);

            MessageViewHolder vh = new MessageViewHolder(messageItemView);
            // The listener is attached once per inflated view and reads the view's tag at click
            // time, so it always reports the item id set by the latest onBindViewHolder call for
            // that view.
            messageItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((String) v.getTag());
                    }
                }
            });
            return vh;
        }
        else if(viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_pulluploading_footer, parent, false);

            FooterViewHolder footerHolder = new FooterViewHolder(footerView);
            Log.d("Footer", "開始載入");
            return footerHolder;
        }
        else {
            // getItemViewType produces only TYPE_ITEM or TYPE_FOOTER, so this adapter's own view
            // types never reach this branch.
            return null;
        }
    }

    /**
     * Caches the child views of one message row so onBindViewHolder does not look them up on every
     * bind.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        ImageView bookImage;
        LinearLayout userImageLayout;
        TextView usernameText;
        TextView datetimeText;
        ImageView crownIcon;
        TextView typeText;
        TextView contentText;
        LinearLayout allLayout;
        LinearLayout messageLayout;
        TextView lineText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            allLayout = itemView.findViewById(R.id.adapter_MessageDynamic_all);
            messageLayout = itemView.findViewById(R.id.adapter_MessageDynamic_layout);
            userImageLayout = itemView.findViewById(R.id.adapter_MessageDynamic_userimage_layout);
            userImage = itemView.findViewById(R.id.adapter_MessageDynamic_userimage);
            crownIcon = itemView.findViewById(R.id.adapter_MessageDynamic_userimage_icon_crownbig);
            usernameText = itemView.findViewById(R.id.adapter_MessageDynamic_username);
            bookImage = itemView.findViewById(R.id.adapter_MessageDynamic_bookimageview);
            datetimeText = itemView.findViewById(R.id.adapter_MessageDynamic_datetime);
            typeText = itemView.findViewById(R.id.adapter_MessageDynamic_type);
            contentText = itemView.findViewById(R.id.adapter_MessageDynamic_content);
            lineText = itemView.findViewById(R.id.adapter_MessageDynamic_line);
        }
    }

    /**
     * Caches the footer's status text and progress bar, which onBindViewHolder sets from
     * loadState.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Implemented by the owning screen to react to a tapped message row. The argument is the row's
     * "id" field as stored in itemIds.
     */
    public interface OnItemClickListener {
        void onItemClick(String itemId);
    }
}
