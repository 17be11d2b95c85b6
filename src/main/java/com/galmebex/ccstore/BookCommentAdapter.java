/*
 * Shows a book's comments in a RecyclerView, taking them from the shared application state
 * (appState.commentArray) and splitting each JSON entry into parallel string arrays indexed by
 * adapter position. In "MostLikes" mode at most three rows are shown; in any other mode a loading
 * footer row is added once there are ten or more comments, and its text follows loadState. Each
 * row lets the commenter or the book's writer delete it. The delete goes through a confirmation
 * dialog, then a "type 2" request to the Forum endpoint and, on success, a "type 3" request for
 * the first page of ten comments. That second response replaces the shared array and calls
 * loadComments(true) to rebuild the rows.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row reads from the same appState, so any code that swaps appState.commentArray must then
 * call loadComments for this adapter to see the new list, because the adapter keeps its own
 * reference in the comments field.
 */
public final class BookCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String logTag = "BookInformationCommentAdapter";
    /**
     * View type for comment rows; getItemViewType returns it and onCreateViewHolder compares
     * against it.
     */
    private final int normalType = 0;
    /**
     * Compared with equals() in getItemCount, getItemViewType and onBindViewHolder, so it must not
     * be null; only "MostLikes" changes behaviour here (three-row cap and no footer).
     */
    private String sortType;

    /**
     * Sent as the "id" parameter when the comment list is fetched again after a deletion.
     */
    String bookId;

    /**
     * The Application object cast to MyGlobalValue; holds the comment array, login account and
     * token, book details, writer info and the empty-state views this adapter toggles.
     */
    MyGlobalValue appState;
    private Activity activity;
    private Context context;

    /**
     * The activity's Application must be a MyGlobalValue or the cast below throws
     * ClassCastException, and appState.commentArray must already be non-null because loadComments
     * calls length() on it. false is passed so no notifyDataSetChanged is issued from the
     * constructor.
     */
    public BookCommentAdapter(Activity activity,Context context, String sortType, SwipeRefreshLayout ref,String inputBookId){
        this.activity = activity;
        this.context = context;
        this.sortType = sortType;
        this.bookId = inputBookId;
        this.refreshLayout = ref;

        // Zero means no line limit; onBindViewHolder only sets ellipsize and maxLines on the
        // content text when this is above zero.
        maxLines = 0;

        appState = ((MyGlobalValue)activity.getApplication());
        loadComments(false);
    }

    /**
     * Holds the same JSONArray reference as appState.commentArray at the last loadComments call;
     * getItemCount and getItemViewType size the list from it.
     */
    private JSONArray comments;
    SwipeRefreshLayout refreshLayout;
    /**
     * forumIds, readerAccounts, readerNicknames, readerAvatars, contents and createDates are
     * parallel arrays, each as long as comments, where index i holds one field of comment i.
     */
    private String[] forumIds;
    private String[] readerAccounts;
    private String[] readerNicknames;
    private String[] readerAvatars;
    private String[] contents;
    private String[] createDates;
    /**
     * Rebuilds all six arrays from the shared comment array, then notifies the RecyclerView only
     * when notifyChange is true. The parameter is a boxed Boolean, so passing null throws
     * NullPointerException on unboxing at the final check.
     */
    public void loadComments(Boolean notifyChange){
        comments = appState.commentArray;

        if(sortType.equals("MostLikes")){
        }else if(sortType.equals("NewOrder")){
        }
        // The arrays are reallocated on every call so their lengths match the current comment
        // count; a row is never read from an older, shorter array.
        forumIds = new String[comments.length()];
        readerAccounts = new String[comments.length()];
        readerNicknames = new String[comments.length()];
        readerAvatars = new String[comments.length()];
        contents = new String[comments.length()];
        createDates = new String[comments.length()];

        for (int i = 0; i < comments.length(); i++) {
            // A bad entry is caught per index: fields read before the failing key keep their
            // values and later ones stay null. For example, if "content" is missing, the id,
            // account, nickname and avatar are filled but contents[i] and createDates[i] remain
            // null; the loop then continues with the next entry.
            try {
                forumIds[i] = comments.getJSONObject(i).getString("forum_id");
                readerAccounts[i] = comments.getJSONObject(i).getString("reader_account");
                readerNicknames[i] = comments.getJSONObject(i).getString("reader_nickname");
                readerAvatars[i] = comments.getJSONObject(i).getString("reader_avatar");
                contents[i] = comments.getJSONObject(i).getString("content");
                // create_date is read as a string and must be a decimal number that fits a long;
                // otherwise Long.parseLong throws NumberFormatException, which the generic catch
                // below absorbs.
                createDates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(comments.getJSONObject(i).getString("create_date")));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(notifyChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one of the footer state codes 996 to 998; the starting value 0 matches no case in the
     * footer switch, so the footer keeps its layout's default text with the progress bar hidden.
     */
    int loadState = 0;
    /**
     * Notifies the whole data set so the footer row is rebound with the new state text.
     */
    public final void setLoadState(int loadstate) {
        loadState = loadstate;
        notifyDataSetChanged();
    }

    /**
     * Only set in the "MostLikes" branch of getItemCount; onBindViewHolder uses it to find the
     * last visible row. In other modes it keeps its last value (0 at first), and position + 1 is
     * never 0.
     */
    private int visibleCount = 0;
    /**
     * The count is derived from comments.length(). In "MostLikes" mode it is capped at 3: with 5
     * comments it returns 3 and sets visibleCount to 3. In other modes 12 comments give 13 (12
     * rows plus a footer) and 9 comments give 9.
     */
    @Override
    public int getItemCount() {
        int itemcount = 0;
        if (sortType.equals("MostLikes")) {
            if (comments.length() > 3) {
                itemcount = 3;
                visibleCount = 3;
            } else {
                itemcount = comments.length();
                visibleCount = comments.length();
            }
        } else {
            if (comments.length() < 10) {//假如留言數小於10筆，不要出現 footer.
                itemcount = comments.length();
            } else {
                // The extra slot at index comments.length() is the footer, which getItemViewType
                // reports as footerType.
                itemcount = comments.length() + 1;
            }
        }
        return itemcount;
    }

    /**
     * footerType is a view type distinct from normalType; the three state codes below are
     * loadState values. All four must stay final with constant initializers because the footer
     * switch uses the state codes as case labels.
     */
    private final int footerType = 999;
    private final int stateNewData = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;

    /**
     * The row view most recently inflated; only used within onCreateViewHolder.
     */
    private View currentItemView;

    /**
     * "MostLikes" rows are always comment rows. Otherwise the footer is the last position when
     * there are at least ten comments: with 10 comments getItemCount is 11, so position 10 returns
     * footerType and positions 0 to 9 return normalType.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.sortType.equals("MostLikes")) {
            return this.normalType;
        } else {
            if (comments.length() >= 10 && position + 1 == getItemCount()) {
                return footerType;
            } else {
                return normalType;
            }
        }
    }

    /**
     * Comment rows get text, author badge, avatar, date, delete visibility and a delete click
     * handler; footer rows get the text matching loadState. Rows are indexed straight into the
     * parallel arrays, so they must be at least as long as the non-footer item count.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            // The click listener attached in onCreateViewHolder reads this tag, so a click reports
            // the position the view was last bound to.
            holder.itemView.setTag(position);
            if (this.sortType.equals("MostLikes")) {
            } else if (this.sortType.equals("NewOrder")) {
            }
            ((CommentViewHolder) holder).content.setText(contents[position]);  //留言內容

            // The separator is hidden and the margins are replaced only on the BookInformation
            // page and only for the row whose position equals visibleCount - 1; for example with
            // visibleCount 3 that is position 2.
            if(MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformation && (position+1) == visibleCount){
                //如果是在瀏覽頁面，則只出現 visibleCount 數量的留言，而最後一筆不出現底線。
                ((CommentViewHolder) holder).lineView.setVisibility(View.GONE);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are 25dp left and right, 10dp top and 0 bottom, each converted to pixels
                // and rounded to an int.
                linearParams.setMargins(Math.round(MyGlobalValue.dpToPx(25,context)),Math.round(MyGlobalValue.dpToPx(10,context)),Math.round(MyGlobalValue.dpToPx(25,context)),Math.round(MyGlobalValue.dpToPx(0,context)));
                ((CommentViewHolder) holder).commentLayout.setLayoutParams(linearParams);
            }

            //如果有對最大行數進行設定。
            if(maxLines > 0) {
                ((CommentViewHolder) holder).content.setEllipsize(TextUtils.TruncateAt.END);
                ((CommentViewHolder) holder).content.setMaxLines(maxLines);
            }

            // Math.random() is in [0, 1), so the result is in 1 to 999; for example 0.5 gives
            // 500.5, truncated to 500. It is appended as "?=500 " to the avatar URL so each bind
            // requests a differently keyed URL, along with NO_CACHE on the Picasso request.
            int imageRandom = (int)(Math.random() * 999 + 1);
            String fullImageString = "";
            // bookDetailJson.get throws JSONException if "writer_account" is absent. The catch
            // below then skips the rest of this block for the row: delete visibility, badge, name,
            // avatar and date. The delete button is shown only for a non-empty logged-in account
            // that is either the book's writer or this comment's author.
            try {
                Log.d(logTag, "20180528 登入帳號 " + appState.account);
                Log.d(logTag, "20180528 書本作者帳號 " + appState.bookDetailJson.get("writer_account").toString());
                Log.d(logTag, "20180528 留言帳號 " + readerAccounts[position]);
                //判斷留言帳號，假如是登入者帳號，則能夠有刪除功能。
                //假如登入者為書本作者，也能夠有刪除功能。
                if((appState.account.equals(appState.bookDetailJson.get("writer_account").toString()) || appState.account.equals(readerAccounts[position])) &&
                        appState.account.equals("") == false && appState.account.length() > 0) {
                    ((CommentViewHolder) holder).deleteLayout.setVisibility(View.VISIBLE);
                }else {
                    ((CommentViewHolder) holder).deleteLayout.setVisibility(View.GONE);
                }

                Log.d(logTag, "20180510 position = " + position + " , reader_account = " + readerAccounts[position] + " , writer_account = " + appState.bookDetailJson.get("writer_account").toString());

                //假如留言是店長，則有橘底圈。
                if(appState.bookDetailJson.get("writer_account").toString().equals(readerAccounts[position])){
                    ((CommentViewHolder) holder).userImage.setBackgroundResource(R.drawable.oval_imagetype_padding_1_orange);
                    ((CommentViewHolder) holder).crownIcon.setVisibility(View.VISIBLE);
                }else{
                    ((CommentViewHolder) holder).userImage.setBackgroundResource(R.drawable.oval_imagetype_padding_2_white);
                    ((CommentViewHolder) holder).crownIcon.setVisibility(View.GONE);
                }

                //假如是店長，則使用 writerInfo 的資訊。
                if(appState.loginToken != null && appState.loginToken != "") {
                    // Reached only when a login token is present. When the viewer is the writer
                    // and also wrote this comment, the nickname and avatar come from
                    // appState.writerInfo rather than the comment entry.
                    if (appState.bookDetailJson.get("writer_account").toString().equals(readerAccounts[position]) && appState.account.equals(readerAccounts[position])) {
                        // getString throws JSONException when writerInfo lacks "writer_avatar" or
                        // "writer_nickname", ending this row's binding at the catch below.
                        fullImageString = appState.writerInfo.getString("writer_avatar") + "?=" + imageRandom + " ";
                        ((CommentViewHolder) holder).userName.setText(appState.writerInfo.getString("writer_nickname"));
                    }else {
                        // The avatar URL takes the same random query suffix in both the logged-in
                        // and logged-out branches.
                        fullImageString = readerAvatars[position] + "?=" + imageRandom + " ";
                        ((CommentViewHolder) holder).userName.setText(readerNicknames[position]);  //username
                    }
                }else{
                    fullImageString = readerAvatars[position] + "?=" + imageRandom + " ";
                    ((CommentViewHolder) holder).userName.setText(readerNicknames[position]);  //username
                }

                // The image is fetched from the built URL without using the memory cache, replaced
                // by default_member on error, and passed through CircleTransformation before the
                // 300x300 resize and centre crop.
                Picasso.with(context)
                        .load(fullImageString)
                        .error(R.drawable.default_member)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new CircleTransformation()).resize(300, 300).centerCrop()
                        .into(((CommentViewHolder) holder).userImage);

                ((CommentViewHolder) holder).dateTime.setText(this.createDates[position]); //留言時間
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // Copied into a final local so the anonymous listeners can capture it; the delete
            // handler therefore uses the position from this bind for readerAccounts and forumIds.
            final int position_final = position;
            ((CommentViewHolder) holder).deleteLayout.setOnClickListener(new View.OnClickListener() {
                // Checks permission again on click with the same writer-or-author test used for
                // visibility; only a passing check opens the confirmation dialog.
                @Override
                public void onClick(View view) {
                    Log.d(logTag,"執行刪除 reader_account = " + readerAccounts[position_final] + " , getMemberAccount = " + appState.account);
                    try {
                        //登入帳號與留言帳號相同，或登入者是作者本人
                        if (appState.account.equals(readerAccounts[position_final]) || appState.account.equals(appState.bookDetailJson.get("writer_account").toString())) {
                            Log.d(logTag, "執行刪除");

                            //跳出互動式對話框進行執行。
                            final Dialog d = new Dialog(activity);
                            // Android requires requestWindowFeature to be called before
                            // setContentView, so these two lines cannot be swapped.
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.messagefollowmanagement_dialog);
                            //一、更改對話框顯示文字與按鈕文字。
                            TextView MessageFollowManagement_dialog_tv1 = (TextView) d.findViewById(R.id.MessageFollowManagement_dialog_tv1);
                            TextView MessageFollowManagement_dialog_tv2 = (TextView) d.findViewById(R.id.MessageFollowManagement_dialog_tv2);
                            MessageFollowManagement_dialog_tv2.setVisibility(View.VISIBLE);
                            TextView MessageFollowManagement_dialog_ok = (TextView) d.findViewById(R.id.MessageFollowManagement_dialog_ok);
                            MessageFollowManagement_dialog_tv1.setText("確認刪除留言");
                            MessageFollowManagement_dialog_tv2.setText("");
                            MessageFollowManagement_dialog_tv2.setVisibility(View.GONE);
                            MessageFollowManagement_dialog_ok.setText("刪除");

                            // Confirming sends the delete request and then dismisses the dialog at
                            // once, without waiting for the server's reply.
                            MessageFollowManagement_dialog_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //直接使用 forumIds 判斷是哪一個的 ID
                                    //執行刪除留言
                                    ApiRequestTask deleteForum = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                        @Override
                                        public String[] getParamNames(){
                                            return new String[]{"type", "writer_account", "forum_id"};
                                        }
                                        @Override
                                        public String[] getParamValues(){
                                            // Pairs as type=2, writer_account=the logged-in
                                            // account, forum_id=the id of the comment at the
                                            // captured position.
                                            return new String[]{"2", appState.account, forumIds[position_final]};
                                        }
                                    });
                                    // A null response shows the network toast. A blank one is
                                    // treated as success with an empty list through the built-in
                                    // JSON text below. Anything else is parsed as JSON, and a
                                    // parse failure is caught and only printed.
                                    deleteForum.responseListener = new ApiRequestTask.ResponseListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                if (response != null) {
                                                    JSONObject obj;
                                                    if (response.trim().length() > 0) {
                                                        obj = new JSONObject(response);
                                                    } else {
                                                        obj = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                    }

                                                    // status is compared through toString(), so both a
                                                    // numeric 200 and the string "200" count as success.
                                                    if (obj.get("status").toString().equals("200")) {
                                                        Log.d(logTag, "content : " + String.valueOf(response));

                                                        //重撈所有留言。
                                                        final int page = 1;
                                                        // The follow-up request always asks for page 1,
                                                        // because page is the constant 1; every page check
                                                        // below therefore takes its first-page path.
                                                        ApiRequestTask requestInternal = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                            @Override
                                                            public String[] getParamNames() {
                                                                return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                                                            }
                                                            @Override
                                                            public String[] getParamValues() {
                                                                // Pairs as type=3, writer_account=account,
                                                                // id=bookId, amount_per_page=10, page=1.
                                                                return new String[]{"3", appState.account,bookId, "10",1+""};
                                                            }
                                                        });

                                                        requestInternal.responseListener = new ApiRequestTask.ResponseListener() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    if (response != null) {
                                                                        JSONObject json;
                                                                        if (response.trim().length() > 0) {
                                                                            json = new JSONObject(response);
                                                                        } else {
                                                                            json = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                        }

                                                                        if (json.get("status").toString().equals("200")) {
                                                                            Log.d(logTag, "content : " + String.valueOf(response));
                                                                            // getJSONArray throws JSONException when "list" is
                                                                            // missing, which the outer catch absorbs without
                                                                            // changing the adapter.
                                                                            JSONArray list = json.getJSONArray("list");
                                                                            //看是在哪個頁面，如果在留言頁，則重新撈資料並且依據照目前資料顯示。
                                                                            if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformationComment) {
                                                                                if (list.length() != 0) {//資料正確回傳，且總筆數不為零
                                                                                    //取得成功，則把 no data 蓋住。
                                                                                    appState.noCommentLayout.setVisibility(View.GONE);
                                                                                    if (page == 1) {//如果是第一頁, 則會把上為留言資料覆蓋掉
                                                                                        // The footer state is set and notified before the
                                                                                        // array swap; loadComments(true) then rebuilds the
                                                                                        // row arrays from the new list and notifies again.
                                                                                        setLoadState(stateNewData);
                                                                                        appState.commentArray = list;
                                                                                        // Needed after reassigning appState.commentArray
                                                                                        // because the adapter still holds the previous array
                                                                                        // in its comments field.
                                                                                        loadComments(true);
                                                                                    } else {//第二頁後之留言累加
                                                                                        for (int i = 0; i < list.length(); i++) {
                                                                                            appState.commentArray.put(list.getJSONObject(i));
                                                                                        }
                                                                                        loadComments(true);
                                                                                    }
                                                                                } else if (list.length() == 0) {//因為留言頁上，是有分頁功能，所以也會有查無資料的狀況。
                                                                                    //假如不是在第一頁，則是該頁無資料，但其他頁不會有問題。
                                                                                    //假如是第一頁，則會跳出沒有資料，並且清空留言陣列。
                                                                                    Log.d(logTag, "20180510 刪除後 重撈 數量為 0 ， 而 getItemCount() = " + getItemCount());
                                                                                    // getItemCount still counts the old comments here
                                                                                    // because loadComments has not run yet, so this
                                                                                    // tests whether the adapter was showing anything
                                                                                    // before the refetch.
                                                                                    if (getItemCount() <= 0) { //長度為零的判斷，因為NoData不一定會被代表。
                                                                                        Log.d(logTag, "20180510 刪除後 重撈 數量為 0 且 getItemCount() = 0 ， 出現目前尚無訊息 ");
                                                                                        appState.noCommentLayout.setVisibility(View.VISIBLE);
                                                                                        JSONArray briefList = new JSONArray("[]");
                                                                                    } else {//有訊息，則原畫面不要變動就好。但上次撈到是第二頁，這次顯示第一頁，所以要重設一些數字。
                                                                                        if (page == 1) {//如果是第一頁, 則會把上為留言資料覆蓋掉
                                                                                            // Example: the adapter showed 1 comment, it was
                                                                                            // deleted and the refetch returned an empty list.
                                                                                            // getItemCount is 1, so the shared array is emptied
                                                                                            // here, the no-comment layout is shown, the footer
                                                                                            // becomes "all loaded" and loadComments leaves 0
                                                                                            // rows.
                                                                                            appState.commentArray = new JSONArray("[]");
                                                                                            Log.d(logTag, "20180510 刪除後 重撈 數量為 0 且 getItemCount()>0 且 page = 1 ， 出現目前尚無訊息 ");
                                                                                            appState.noCommentLayout.setVisibility(View.VISIBLE);
                                                                                        }
                                                                                        // stateAllLoaded makes the footer show its finished
                                                                                        // text with the progress bar hidden.
                                                                                        setLoadState(stateAllLoaded);
                                                                                        loadComments(true);
                                                                                    }
                                                                                }
                                                                                // Runs after either list branch on the comment page;
                                                                                // refreshLayout must be non-null.
                                                                                refreshLayout.setRefreshing(false);
                                                                            } else {
                                                                                // On other pages, the fetched list replaces the
                                                                                // shared array directly. An empty result swaps the
                                                                                // "all comments" link for the "no comments" text, as the book page does.
                                                                                appState.commentArray = list;
                                                                                if(appState.commentArray.length() == 0){
                                                                                    //在資料無任何留言時，不要有綠色底。
                                                                                    appState.allCommentView.setVisibility(View.GONE);
                                                                                    appState.noCommentView.setVisibility(View.VISIBLE);
                                                                                }
                                                                                // Rebuilds the rows from the replaced array; in
                                                                                // "MostLikes" mode getItemCount still caps the
                                                                                // visible rows at three.
                                                                                loadComments(true);
                                                                            }
                                                                        } else {
                                                                            // Any status other than 200 on the refetch only
                                                                            // shows a toast; the list and footer stay as they
                                                                            // were.
                                                                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        // A null response is treated as a connection
                                                                        // problem, and only this toast is shown.
                                                                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };

                                                        // The task returned by setRequestType carries the
                                                        // login token as its cookie and is run on the
                                                        // parallel thread-pool executor, with the endpoint
                                                        // URL as its only argument.
                                                        ApiRequestTask requestInternal2 = requestInternal.setRequestType("0");
                                                        requestInternal2.cookie = appState.loginToken;
                                                        requestInternal2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://store.example/api/Forum"});
                                                    } else {
                                                        Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // The delete request is started the same way: request type
                                    // "0", login token as cookie, thread-pool executor.
                                    ApiRequestTask reqt = deleteForum.setRequestType("0");
                                    reqt.cookie = appState.loginToken;
                                    reqt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://store.example/api/Forum"});
                                    d.dismiss();
                                }
                            });
                            // Cancel only closes the dialog; no request is sent.
                            TextView cancleText = (TextView) d.findViewById(R.id.MessageFollowManagement_dialog_cancle);
                            cancleText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                }
                            });
                            d.show();
                        } else {//有登入,但和店長或留言人身分不同
                            // Reached when the account matches neither the commenter nor the
                            // writer; only a log line is written and no dialog appears.
                            Log.d(logTag, "請先登入，或帳號不符合，無刪除權限");
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
            // The progress bar is hidden before the switch, so an unmatched loadState leaves it
            // hidden; stateNewData and stateLoading turn it back on.
            switch (loadState) {
                case stateNewData:
                    ((FooterViewHolder) holder).loadMoreText.setText("載入新資料");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case stateLoading:
                    ((FooterViewHolder) holder).loadMoreText.setText("載入中請稍候...");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case stateAllLoaded:
                    ((FooterViewHolder) holder).loadMoreText.setText("已全數載完!");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
                    break;
            }
            getItemCount();
        }
    }

    /**
     * Only normalType (0) and footerType (999) come from getItemViewType; any other view type
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == normalType) {
            currentItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_bookinformation_comment, parent, false);
            final BookCommentAdapter.CommentViewHolder commentViewHolder = new BookCommentAdapter.CommentViewHolder(currentItemView);

            // Attached once per created view rather than per bind, so it reads the position from
            // the tag set in onBindViewHolder. A row last bound at position 4 reports "4".
            currentItemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // itemClickListener starts as null and is a package-private field, so clicks
                    // do nothing until code in the same package assigns it.
                    if(itemClickListener != null){
                        itemClickListener.onCommentClick(v.getTag().toString());
                    }
                }
            });
            return commentViewHolder;
        } else if (viewType == footerType) {
            final View currentItemView_Footer = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pulluploading_footer, parent, false);
            final BookCommentAdapter.FooterViewHolder footerViewHolder = new BookCommentAdapter.FooterViewHolder(currentItemView_Footer);
            Log.d("Footer", "開始載入");
            return footerViewHolder;
        }
        return null;
    }

    /**
     * Looks up the row's child views once from adapter_bookinformation_comment so binding does not
     * search the layout again; a field is null if its id is absent from the inflated layout.
     */
    final class CommentViewHolder extends RecyclerView.ViewHolder{
        LinearLayout allLayout, commentLayout, deleteLayout;
        ImageView userImage, crownIcon;
        TextView userName, dateTime;
        TextView content;
        LinearLayout goodLayout;
        ImageView goodImage;
        TextView goodCount;
        LinearLayout badLayout;
        ImageView badImage;
        TextView badCount;

        TextView lineView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            allLayout = itemView.findViewById(R.id.adapter_comment_all);
            commentLayout = itemView.findViewById(R.id.adapter_comment_layout);
            deleteLayout = itemView.findViewById(R.id.adapter_comment_delete_layout);
            userImage = itemView.findViewById(R.id.adapter_comment_userimage);
            crownIcon = itemView.findViewById(R.id.adapter_comment_userimage_icon_crownbig);
            userName = itemView.findViewById(R.id.adapter_comment_username);
            dateTime = itemView.findViewById(R.id.adapter_comment_datetime);
            content = itemView.findViewById(R.id.adapter_comment_content);
            goodLayout = itemView.findViewById(R.id.adapter_comment_good_Layout);
            goodImage = itemView.findViewById(R.id.adapter_comment_good_image);
            goodCount = itemView.findViewById(R.id.adapter_comment_good_count);
            badLayout = itemView.findViewById(R.id.adapter_comment_bad_Layout);
            badImage = itemView.findViewById(R.id.adapter_comment_bad_image);
            badCount = itemView.findViewById(R.id.adapter_comment_bad_count);
            lineView = itemView.findViewById(R.id.adapter_comment_line);
        }
    }

    /**
     * Holds the footer's status text and progress bar, which onBindViewHolder sets from loadState.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View itemview) {
            super(itemview);
            loadMoreText = itemview.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = itemview.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * A value above zero truncates comment text to that many lines with a trailing ellipsis; both
     * this initializer and the constructor leave it at 0.
     */
    private int maxLines = 0;//假如沒有設定，則依然顯示完全。

    OnCommentClickListener itemClickListener = null;

    /**
     * Receives the clicked row's adapter position as a string taken from the view tag, not the
     * comment's id.
     */
    public static interface OnCommentClickListener{
        void onCommentClick(String viewTagPosition);
    }
}
