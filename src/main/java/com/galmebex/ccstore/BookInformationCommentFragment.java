/*
 * Shows the comment page for one book: a list of the newest comments loaded ten per page from the
 * server, the signed-in reader's avatar, and an input row at the bottom for posting a comment.
 * newInstance puts the book id and an editor flag into the arguments, and onCreateView reads them
 * and binds the application-wide MyGlobalValue. onActivityCreated then runs initViews before
 * initListeners, and initListeners builds the list in initOrderList and sends the screen hit in
 * trackCommentScreen. The current page number is kept in requestParams under "page", and the
 * loaded comments are kept in globalValue.commentArray, after which the adapter is told to reload.
 * Posting, pull-to-refresh and scrolling to the bottom all send the same list request and handle
 * the reply the same way: page 1 replaces the array and later pages append to it. The close button
 * and pendingHandler work with globalValue.loadingFlag, clickCount and the delays stored in
 * MyGlobalValue to decide when taps and reloads take effect.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品內文>發佈評論
 */

public class BookInformationCommentFragment extends Fragment {

    /**
     * Inflated in onCreateView. Every findViewById in initViews and initOrderList searches this
     * view, so neither can run before onCreateView has returned.
     */
    View rootView;
    /**
     * The Application object cast to MyGlobalValue. It holds the session (account, loginToken),
     * the current book's JSON, the shared comment array and the loading flags that this page reads
     * and writes.
     */
    MyGlobalValue globalValue;

    /**
     * Static, so it outlives any single instance; newInstance overwrites it with each fragment it
     * builds.
     */
    private static Fragment currentFragment;

    /**
     * Root layout of the page; initListeners gives it a click listener that does nothing but
     * absorb taps.
     */
    private RelativeLayout mainLayout;
    private FrameLayout statusBarView; // 狀態列

    /**最新評論區*/
    private RecyclerView newOrderRecycler;
    private TextView newOrderCountView; // 最新評論標題
    /**
     * Created in initOrderList. After that, every list response handler drives it through
     * setLoadState and loadComments(true), and the scroll listener reads its loadState field.
     */
    BookCommentAdapter commentAdapter;
    /**
     * Read from the arguments in onCreateView. Sent as the "id" parameter of the post request and
     * of every list request.
     */
    String bookId;
    /**
     * A boxed Boolean read from the arguments. When it is true, initViews focuses the input and
     * opens the keyboard after 300 ms.
     */
    private Boolean editorFlag;

    /**
     * Set in initViews to the same true or false value as editorFlag.
     */
    private Boolean editorFlagValue;

    // 按讚區域
    private RecyclerView mostLikesRecycler;

    // 底部區域 與 評論輸入框
    private LinearLayout bottomLayout;
    private RelativeLayout actionLayout;
    EditText commentEdit;
    private TextView sendButton;

    private NestedScrollView nestedScrollView; // 最外圈的捲動區域
    /**
     * Also passed to the adapter's constructor. The list handlers call setRefreshing(false) on it
     * after a 200 reply, and the refresh path also calls it on failure.
     */
    SwipeRefreshLayout refreshLayout; // 下拉更新物件
    /**
     * Kept in a field so that the OK button's listener can dismiss the dialog built in the same
     * tap; each tap on the question mark replaces it.
     */
    private Dialog dialog; // 說明問號

    /**無評論提示*/
    RelativeLayout noCommentLayout;
    private ImageView userImage ; // 使用者頭像
    private LinearLayout bottomLoginLayout;

    private ImageView closeButton; // 左上角返回
    private ImageView questionButton; // 右上說明問號

    /**
     * Index of the last completely visible row, recomputed on every onScrolled call. When
     * scrolling stops, it is compared with the adapter's item count to detect the bottom of the
     * list.
     */
    private int lastVisiblePosition = 0;
    /**
     * Makes sure one stop at the bottom schedules only one delayed page request. It is cleared
     * when a load is scheduled and set again as soon as that request has been started.
     */
    private Boolean loadingEnabled = true;
    /**
     * Uses only the "page" key, which holds the page number of the most recent list request.
     * initOrderList, pull-to-refresh and a successful post reset it to 1, and each bottom load
     * adds 1.
     */
    Map<String, Integer> requestParams  = new HashMap<String, Integer>();

    /**
     * Returns the PageType constant for this page, the same value that initViews writes into
     * MyGlobalValue.readerType.
     */
    public static PageType getPageType() {
        return PageType.BookInformationComment;
    }

    /**
     * The only shown way the fragment gets its arguments. onCreateView reads "bookId" and
     * "editorFlag" with the same keys. Because putBoolean takes a primitive, passing a null
     * editorFlag throws NullPointerException when it is unboxed here.
     */
    public static BookInformationCommentFragment newInstance(String bookId, Boolean editorFlag) {
        BookInformationCommentFragment myFragment = new BookInformationCommentFragment();

        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putBoolean("editorFlag", editorFlag);
        myFragment.setArguments(args);
        // Records this instance in the static field before handing it back.
        currentFragment = myFragment;
        return myFragment;
    }

    /**
     * 向伺服器取得使用者資料，並顯示頭像
     */
    private void loadAccountData( final Context context) {
        // Requests the signed-in account's record with the params account and action "select",
        // then draws the avatar into userImage. It is called from initViews only when a login
        // token exists, and the token is sent as the cookie.
        ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "action"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, "select"};
            }
        });
        requestTask.responseListener=new ApiRequestTask.ResponseListener(){
            @Override
            public void onResponse(String content){
                try {
                    // A null reply is treated as a connection problem and only shows the
                    // connectivity toast. An unparseable reply throws JSONException, which is
                    // caught below.
                    if( content!= null ){
                        JSONObject newJson = new JSONObject(content);
                        // The status is compared as text, so a numeric 200 and a string "200" both
                        // count as success.
                        if (newJson.get("status").toString().equals("200")) {
                            Log.d("BookInformationComment", "content : " + content);
                            // Replaces whatever account JSON globalValue.contentJson held before
                            // with this reply.
                            globalValue.contentJson = newJson;

                            // 預設顯示讀者頭像
                            String avatarURL = globalValue.contentJson.getString("reader_avatar") + "?=" + (int) (Math.random() * 999 + 1) + " ";
                            // Both avatar URLs get "?=" plus a random integer from 1 to 999 and a
                            // trailing space. Math.random() lies in [0,1), so for example 0.5
                            // gives 0.5*999+1 = 500.5, which is cast to 500 and gives "...?=500 ".
                            // The writer avatar replaces the reader one only when the signed-in
                            // account equals the book's writer_account. If writer_account is
                            // missing, a JSONException is caught below and no image is loaded.
                            if( globalValue.account.equals(globalValue.bookDetailJson.get("writer_account").toString())){
                                //只在是作者時才顯示作者照片
                                avatarURL = globalValue.contentJson.getString("writer_avatar") + "?=" + (int) (Math.random() * 999 + 1) + " ";
                            }

                            // The image is resized to 300x300 and centre-cropped before the circle
                            // transform, so the circle is cut from a square. NO_CACHE stops
                            // Picasso from reading or storing this image in its memory cache, and
                            // together with the random query the avatar is fetched again on each
                            // visit. A failed load shows default_member.
                            Picasso.with(getContext())
                                    .load(avatarURL)
                                    .error(R.drawable.default_member)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .transform(new CircleTransformation())
                                    .resize(300, 300)
                                    .centerCrop()
                                    .into(userImage);
                        } else {
                            // Fail !
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                }  catch (JSONException e) {
                    // Any parse or other error is only printed, and userImage keeps whatever it
                    // showed before.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Sent with request type "0" and the login token as the cookie. THREAD_POOL_EXECUTOR lets
        // the task run alongside other AsyncTasks instead of queuing behind them on the default
        // serial executor.
        ApiRequestTask typedTask = requestTask.setRequestType("0");
        typedTask.cookie = globalValue.loginToken;
        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/store/AccountData");
    }

    /**
     * 初始化 View
     */
    private void initViews() {

        // Marks this page as the current reader type and hides globalValue.contentRoot, the view
        // underneath, before any of this page's views are set up.
        MyGlobalValue.readerType = PageType.BookInformationComment;
        //關閉後方作品內文
        globalValue.contentRoot.setVisibility(View.GONE);

        // Looks up the platform dimension "status_bar_height" by name and sizes the placeholder
        // bar to it. This keeps the page content below the status bar once the window is drawn
        // behind the bar.
        int statusBarMarginPixel = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarMarginPixel);

        // 狀態列 高度
        statusBarView = (FrameLayout)rootView.findViewById(R.id.BookInformationComment_statusbar);
        // Replaces the placeholder's layout params, so its height now comes from the platform
        // dimension rather than from the layout file.
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarParams);

        /**狀態列透明化*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, this clears the translucent-status flag, lays out full screen
            // behind the status bar, lets the window draw the bar's background and makes that
            // background transparent. On older versions the window is left unchanged, but the
            // placeholder still takes the status-bar height.
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }


        mainLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationComment_mainLayout);
        // 左上角叉叉
        closeButton = (ImageView) rootView.findViewById(R.id.x_btn);
        // Enlarges the close button's touch target; the amount is decided inside
        // MyGlobalValue.expandTouchArea.
        MyGlobalValue.expandTouchArea(closeButton);

        // 說明問號
        questionButton = (ImageView) rootView.findViewById(R.id.BookInformationComment_TopLayout_QuestionMark);


        //使用者頭像
        userImage = (ImageView) rootView.findViewById(R.id.BookInformationComment_userimage);

        // 底部區域 與 留言輸入 ActionLayout
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.BookInformationComment_BottomLayout);
        actionLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformationComment_ActionLayout);
        commentEdit = (EditText) rootView.findViewById(R.id.BookInformationComment_edit);
        sendButton = (TextView) rootView.findViewById(R.id.BookInformationComment_send);

        // Only afterTextChanged does any work. The other two callbacks are required by TextWatcher
        // and are left empty.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("BookInformationComment", "行數：" + commentEdit.getLineCount());
                // Maps the line count to the height of the input row: 0 or 1 line gives 45 dp, 2
                // gives 55, 3 gives 65 and 4 gives 85, each with 5 dp above and below, converted
                // by dpToPx and rounded. getLineCount is 0 before the EditText has been laid out,
                // which is why 0 gets the one-line size. From 5 lines on, no new params are set,
                // so the row keeps the 85 dp it reached at 4 lines.
                switch (commentEdit.getLineCount()) {
                    case 0: {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(45f, getContext())));
                        params.setMargins(0, Math.round(MyGlobalValue.dpToPx(5f, getContext())), 0, Math.round(MyGlobalValue.dpToPx(5f, getContext())));
                        actionLayout.setLayoutParams(params);
                        break;
                    }
                    case 1: {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(45f, getContext())));
                        params.setMargins(0, Math.round(MyGlobalValue.dpToPx(5f, getContext())), 0, Math.round(MyGlobalValue.dpToPx(5f, getContext())));
                        actionLayout.setLayoutParams(params);
                        break;
                    }
                    case 2: {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(55f, getContext())));
                        params.setMargins(0, Math.round(MyGlobalValue.dpToPx(5f, getContext())), 0, Math.round(MyGlobalValue.dpToPx(5f, getContext())));
                        actionLayout.setLayoutParams(params);
                        break;
                    }
                    case 3: {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(65f, getContext())));
                        params.setMargins(0, Math.round(MyGlobalValue.dpToPx(5f, getContext())), 0, Math.round(MyGlobalValue.dpToPx(5f, getContext())));
                        actionLayout.setLayoutParams(params);
                        break;
                    }
                    case 4: {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(85f, getContext())));
                        params.setMargins(0, Math.round(MyGlobalValue.dpToPx(5f, getContext())), 0, Math.round(MyGlobalValue.dpToPx(5f, getContext())));
                        actionLayout.setLayoutParams(params);
                        break;
                    }
                    default:
                        // 行數超過 4 ，不往上延伸
                        Log.d("BookInformationComment", "行數超過 4 了");
                        break;
                }
            }
        });

        // Posts the typed comment. On success it clears the input, sends a GaTracker event, and
        // reloads page 1 of the list so the new comment can appear.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BookInformationComment", "發佈");

                // Empty input shows the "請輸入評論" toast and sends nothing. Whitespace-only text has
                // a length above 0 and is posted.
                if (commentEdit.getText().length() > 0) {
                    // 收鍵盤
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    // Waits 200 ms after hiding the keyboard before building the request. The text
                    // is read inside the runnable, so the content at that moment is sent, not the
                    // content at the time of the tap.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            final Context context = getContext();
                            // Captured as final so the anonymous params provider below can read
                            // it.
                            final String content = commentEdit.getText().toString();

                            /**發佈評論功能*/
                            ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                @Override
                                public String[] getParamNames() {
                                    return new String[]{"type", "account", "id","content"};
                                }

                                @Override
                                public String[] getParamValues() {
                                    // Sends type "1", the account, the book id and the comment
                                    // text, in the order given by getParamNames.
                                    return new String[]{"1", globalValue.account, bookId, content};
                                }
                            });
                            requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    try {
                                        if (content != null) {
                                            Log.d("BookInformationComment", "20180504 資料長度 " + content.trim().length());
                                            JSONObject newJson = null;
                                            // A blank body is replaced with a status-200 object
                                            // that has an empty list. It is therefore handled like
                                            // a real success: the input is cleared and the list is
                                            // reloaded.
                                            if (content.trim().length() > 0) {
                                                newJson = new JSONObject(content);
                                            }else {
                                                newJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                            }

                                            if ((newJson.get("status").toString().equals("200"))) {

                                                // Cleared only after the server reports success. On
                                                // failure or a null reply the text stays in the box,
                                                // so the user can send it again.
                                                commentEdit.setText(""); // 清空原來的留言資料

                                                // 收鍵盤
                                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                                                /**作品內文評論 ga 追蹤發佈評論 */
                                                JSONObject item = globalValue.bookDetailJson;
                                                // Only slot 0 of each array is used; the array sizes
                                                // follow the number of keys in bookDetailJson. The
                                                // keys are read in the order contenttype,
                                                // main_category, title, sub_category, and the first
                                                // missing one stops the rest. If contenttype itself
                                                // is missing, the switch below on a null string
                                                // throws NullPointerException. The outer catch
                                                // swallows it, so neither the event nor the list
                                                // reload happens.
                                                String[] articleName = new String[item.length()];
                                                String[] category = new String[item.length()];
                                                String[] sub_category = new String[item.length()];
                                                String[] contenttype = new String[item.length()];
                                                try {
                                                    contenttype[0] = item.get("contenttype").toString();
                                                    category[0] = item.get("main_category").toString();
                                                    articleName[0] = item.get("title").toString();
                                                    sub_category[0] = item.get("sub_category").toString();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // 判斷來源
                                                String typeName = "";
                                                // Turns contenttype into a section name, and any
                                                // other value leaves typeName empty. For example,
                                                // "2" with main_category A, sub_category B and title
                                                // T gives the path "市集/出版創作/作品頁/A/B/T", while "9"
                                                // gives "市集//作品頁/A/B/T".
                                                switch (contenttype[0]) {
                                                    case "1": {
                                                        //讀小說
                                                        typeName = "讀小說";
                                                        break;
                                                    }
                                                    case "2": {
                                                        //出版創作
                                                        typeName = "出版創作";
                                                        break;
                                                    }
                                                    case "3": {
                                                        //有聲書
                                                        typeName = "有聲書";
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                                GaTracker.trackEvent(context,
                                                        "作品頁",
                                                        "發佈評論",
                                                        articleName[0],
                                                        "市集/" + typeName + "/作品頁/" + category[0] + "/" + sub_category[0] + "/" + articleName[0]);

                                                /**更新評論列表資料*/
                                                requestParams.put("page", 1);
                                                // page was just reset to 1, so a reply that has
                                                // items goes down the replace branch below and the
                                                // list restarts from the first page rather than
                                                // appending.
                                                final int page = requestParams.get("page");
                                                ApiRequestTask requestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                    @Override
                                                    public String[] getParamNames() {
                                                        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                                                    }

                                                    @Override
                                                    public String[] getParamValues() {
                                                        // The list request sends type "3", the account as
                                                        // writer_account, the book id, 10 items per page and
                                                        // the page number. page is a final local copy, so
                                                        // later changes to requestParams do not alter this
                                                        // request.
                                                        return new String[]{"3", globalValue.account, ""+bookId, "10", ""+page};
                                                    }
                                                });
                                                requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                                    @Override
                                                    public void onResponse(String content) {
                                                        try {
                                                            if (content != null) {
                                                                JSONObject newJson = null;
                                                                if (content.trim().length() > 0) {
                                                                    newJson = new JSONObject(content);
                                                                } else {
                                                                    newJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                                }
                                                                if (newJson.get("status").toString().equals("200")) {
                                                                    Log.d("BookInformationComment", "content : " + content);

                                                                    final JSONArray authors = newJson.getJSONArray("list");

                                                                    // A non-empty list hides the no-comment view. For
                                                                    // page 1, load state 998 is set and
                                                                    // globalValue.commentArray is replaced by the new
                                                                    // list. Otherwise each object is appended in order;
                                                                    // for example, 10 held plus 10 received gives 20.
                                                                    // Either way the adapter then reloads with
                                                                    // loadComments(true).
                                                                    if (authors.length() != 0) { // 僅在有資料時去判斷
                                                                        // 判斷有無評論先
                                                                        noCommentLayout.setVisibility(View.GONE);
                                                                        if (page == 1) {
                                                                            //清空舊的資料再加上新的資料
                                                                            commentAdapter.setLoadState(998);
                                                                            globalValue.commentArray = authors;
                                                                            commentAdapter.loadComments(true);
                                                                        } else {
                                                                            for (int i = 0; i < authors.length(); i++) {
                                                                                globalValue.commentArray.put(authors.getJSONObject(i));
                                                                            }
                                                                            commentAdapter.loadComments(true);
                                                                        }
                                                                    } else if (authors.length() == 0) {

                                                                        // An empty list with nothing in the adapter shows
                                                                        // the no-comment view. If the adapter already has
                                                                        // items, load state 996 is set instead. That value
                                                                        // makes the scroll listener stop asking for more
                                                                        // pages, and commentArray is left as it was.
                                                                        if (commentAdapter.getItemCount() <= 0) {
                                                                            // 無評論 訊息
                                                                            noCommentLayout.setVisibility(View.VISIBLE);
                                                                            JSONArray resultArray = new JSONArray("[]");
                                                                        } else {
                                                                            commentAdapter.setLoadState(996);
                                                                            commentAdapter.loadComments(true);
                                                                        }
                                                                    }
                                                                    // The spinner is stopped only on a 200 reply. A null
                                                                    // or non-200 reply here shows a toast without
                                                                    // calling setRefreshing(false).
                                                                    refreshLayout.setRefreshing(false);
                                                                } else {
                                                                    // Fail !
                                                                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };

                                                // The list request uses request type "0", while the
                                                // post that triggered it uses "1".
                                                ApiRequestTask typedTask = requestTask.setRequestType("0");
                                                typedTask.cookie = globalValue.loginToken;
                                                typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/store/Forum");
                                            } else {
                                                // Fail !
                                                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // The post is sent with request type "1" and the login token as the
                            // cookie, and the list reload above runs only from inside its success
                            // handler.
                            ApiRequestTask typedTask = requestTask.setRequestType("1");
                            typedTask.cookie = globalValue.loginToken;
                            typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/store/Forum");
                        }
                    }, 200);
                } else {
                    // showToast is used here, while the network handlers call Toast.makeText
                    // directly.
                    globalValue.showToast("請輸入評論");
                }

            }
        });

        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.BookInformationComment_NestedScrollView);

        // 設定下拉更新
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.BookInformationComment_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

        // 點讚區域
        mostLikesRecycler = (RecyclerView) rootView.findViewById(R.id.BookInformationComment_Recycler_MostLikes);

        // 無評論提示
        noCommentLayout = (RelativeLayout) rootView.findViewById(R.id.bookinformationcomment_nocomment);

        // The same view object is shared through globalValue; the list handlers in this fragment
        // show and hide it as well.
        globalValue.noCommentLayout = noCommentLayout; // 提供評論 使用

        // The starting state comes from the comment array already held globally. An empty array
        // shows the no-comment view; a non-empty one leaves its visibility as set in the layout.
        if (globalValue.commentArray.length() == 0) {
            noCommentLayout.setVisibility(View.VISIBLE);
        }

        noCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BookInformationComment", "20180510 點擊 目前尚無評論");
            }
        });


        // 尚未登入的使用者 提示區域
        bottomLoginLayout = (LinearLayout) rootView.findViewById(R.id.BookInformationComment_BottomLayout_Login);

        // Being logged in means a non-null, non-empty loginToken. Only in that case is the login
        // prompt hidden and the account requested for the avatar.
        if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
            bottomLoginLayout.setVisibility(View.GONE);

            this.loadAccountData(getContext());
        } else {
            // For a logged-out user, the page shows the login prompt, a login hint in the input,
            // "登入" on the send button and the default member image, loaded without the memory
            // cache.
            bottomLoginLayout.setVisibility(View.VISIBLE);

            // 尚未登入時使用預設會員圖
            commentEdit.setHint("登入即可發表評論");
            sendButton.setText("登入");
            Picasso.with(getContext())
                    .load(R.drawable.default_member)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(userImage);

            // The global network overlay is hidden while this page shows its own bottom prompt.
            globalValue.loadingView.setVisibility(View.GONE);
        }

        // 編輯模式 自動開啟鍵盤
        if (editorFlag) {

            // Focus and the keyboard request are posted 300 ms later instead of being run at once,
            // so they happen after the current setup pass finishes. SHOW_IMPLICIT asks for the
            // keyboard without forcing it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    commentEdit.requestFocus();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);

                }
            }, 300);
            editorFlagValue = true;
        } else {
            editorFlagValue = false;
        }

        // Sets lastReaderType to this page before asking MainActivity to open the login fragment,
        // so the value is already in place when that fragment starts.
        bottomLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalValue.lastReaderType = PageType.BookInformationComment;
                //向MainActivity發出開啟訊號
                MyGlobalValue.getActivity().openLoginFragment();
            }
        });

    }

    /**
     * 初始化 監聽處理
     */
    private void initListeners() {

        // 擋住背景所有事件
        mainLayout.setOnClickListener(new View.OnClickListener() {
            // Giving the root a click listener makes it clickable, so taps on empty parts of the
            // page are consumed here instead of reaching views layered behind this fragment.
            @Override
            public void onClick(View v) {
                Log.d("BookInformationComment", "20180524 擋住背景所有事件");
                //無須作用
            }
        });

        Log.d("AndroidBug", "20180515 進入此頁時的狀態 getAllActionFlag " + globalValue.loadingFlag);

        // 左上角返回
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformationComment", "onClick --> 左上角返回 ");

                // Every tap raises clickCount, but the back step runs only when loadingFlag is
                // true and this tap made the count exactly 1. After loadingDelay,
                // onActivityCreated resets the count to 0; the first tap then makes it 1 and goes
                // through, and a second tap makes it 2 and is ignored. Taps made before that reset
                // are thrown away by it.
                globalValue.clickCount = globalValue.clickCount + 1;
                if(globalValue.loadingFlag && globalValue.clickCount == 1) {
                    // Setting loadingFlag to false blocks any other tap from passing the check
                    // until the delayed runnable below sets it back to true.
                    globalValue.loadingFlag = false;
                    Log.e("BookInformationComment", "20180515- 左上角返回 收起鍵盤 " + globalValue.loadingFlag);

                    // 收鍵盤
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    // Waits backDelay + 200 ms before going back. getActivity() is checked because
                    // the fragment may have been detached during the wait, and the host is cast to
                    // MainActivity.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Log.e("BookInformationComment", "20180515 執行返回 ");
                            globalValue.loadingFlag = true;
                            Log.e("BookInformationComment", "20180515 啟動 " + globalValue.loadingFlag);
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).onBackPressed();
                            }

                        }
                    }, globalValue.backDelay + 200);
                }
            }
        });

        // Opens a dialog with the comment rules text and a single OK button that closes it.
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformationComment", "onClick --> 右上角問號 ");

                // A new Dialog is built on every tap and stored in the field, replacing the
                // previous one.
                dialog = new Dialog(getContext());
                // Reuses the layout userinformation_v1_reservevalue_mydialog; its textView1 and OK
                // ids are looked up in the dialog right after.
                dialog.setContentView(R.layout.userinformation_v1_reservevalue_mydialog);
                TextView name = (TextView) dialog.findViewById(R.id.textView1);
                name.setText("發佈評論，請遵守以下「文苑小站」評論規範，讓所有讀者及創作者皆可擁有一個充滿樂趣且安全的互動空間，並保障所有人有更好的閱讀體驗。" + "\n\n" +
                        "。請勿散佈不實言論、詆毀他人名譽或佯裝他人身分。" + "\n\n" +
                        "。請勿複製並發佈他人的素材、商標、智慧財產或未經事前授權的商業行為。" + "\n\n" +
                        "。請勿發佈冒犯、猥褻、謾罵言詞，評論不應流於騷擾、謾罵或威脅他人生命財產安全及令人不悅之內容。" + "\n\n" +
                        "。請勿發佈病毒或其他惡意程式，致使他人產生使用困擾。" + "\n\n" +
                        "。為維護隱私權，請勿發佈您或他人的個人隱私或機密資訊，例如郵寄地址、身分證件號碼、電子郵件地址或連結及任何其他未公開的資訊。" + "\n\n" +
                        "。請遵守以上評論規範，避免違反「文苑小站」相關條款。");
                TextView ok = (TextView) dialog.findViewById(R.id.UserInformation_v1_ReserveValue_mydialog_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();

            }
        });

        // 評論列表
        initOrderList();

        // ga 追蹤
        trackCommentScreen();
    }

    /**
     * Sets up the newest-comments list and two ways to reload it: reaching the bottom while
     * scrolling, and pull-to-refresh. It depends on refreshLayout and noCommentLayout, which
     * initViews has already found.
     */
    private void initOrderList() {

        newOrderCountView = (TextView) rootView.findViewById(R.id.BookInformationComment_NewOrderCount);
        newOrderRecycler = (RecyclerView) rootView.findViewById(R.id.BookInformationComment_Recycler_NewOrder);

        /** 創建一個 VERTICLE（垂直）排列使用 StaggeredGridLayoutManager（瀑布流式） 的 LayoutManager（佈局管理器） */
        StaggeredGridLayoutManager newOrderManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        // With one span in vertical orientation, the staggered grid lays the comments out as a
        // single column. Auto-measure lets it take its height from its content inside the scroll
        // view.
        newOrderManager.setAutoMeasureEnabled(true);
        newOrderManager.setOrientation(StaggeredGridLayoutManager.VERTICAL); //在佈局管理器上設定排列方向
        newOrderRecycler.setHasFixedSize(true);     //Recycler 大小固定，不隨內容改變
        newOrderRecycler.setItemAnimator(new DefaultItemAnimator()); //增加預設的動畫
        newOrderRecycler.setNestedScrollingEnabled(false);  //取消巢狀滑動
        newOrderRecycler.setLayoutManager(newOrderManager); //設定好 LayoutManager
        // The adapter is given refreshLayout and bookId, plus the mode string "NewOrder" as it
        // stands.
        commentAdapter = new BookCommentAdapter(getActivity(), getContext(), "NewOrder", refreshLayout, bookId);
        newOrderRecycler.setAdapter(commentAdapter);//新增 Adapter

        // 總數量不到 10 筆則不顯示載入中
        if (commentAdapter.getItemCount() < 10) {
            // With fewer than 10 items, load state 996 is set, which turns off the bottom-load
            // check in the scroll listener. With 10 or more, the adapter's current state is kept.
            commentAdapter.setLoadState(996);
        }

        // Sets the starting page, so the first bottom load asks for page 2.
        requestParams.put("page", 1);

        newOrderRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {//滾動監聽
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A page is loaded only when all of these hold: no load is already scheduled, the
                // load state is not 996, scrolling has just become idle, and the last completely
                // visible row is the adapter's last item.
                if (loadingEnabled) {
                    if (commentAdapter.loadState != 996) {
                        // 判斷目前捲動狀態
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // 最後可見的 position + 1 == Adapter 的資料總數時，代表滑到底部，準備載入新資料
                            if (lastVisiblePosition + 1 == commentAdapter.getItemCount()) {
                                // Example: with 10 items in the adapter and index 9 as the last
                                // completely visible row, 9 + 1 == 10, so the load starts.
                                Log.d("search", "監聽到移動準備載入");
                                // Both the flag and state 998 are set right away, before the 300
                                // ms delay, so another idle event in the meantime does not
                                // schedule a second load.
                                loadingEnabled = false;
                                commentAdapter.setLoadState(998);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        final ArrayList<Object> items = new ArrayList<>();
                                        /** 載入下一頁 */
                                        final BookCommentAdapter adapter = commentAdapter;
                                        adapter.setLoadState(998);

                                        // The counter is raised before the request is sent, for
                                        // example from 1 to 2. It is not rolled back if the
                                        // request fails, so the next bottom load asks for the page
                                        // after that.
                                        requestParams.put("page", requestParams.get("page") + 1) ;
                                        final int page = requestParams.get("page");

                                        ApiRequestTask requestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                            @Override
                                            public String[] getParamNames() {
                                                return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                                            }

                                            @Override
                                            public String[] getParamValues() {
                                                return new String[]{"3", globalValue.account, ""+bookId, "10", ""+page};
                                            }
                                        });
                                        requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                            @Override
                                            public void onResponse(String content) {
                                                try {
                                                    if (content != null) {
                                                        JSONObject newJson = null;
                                                        if (content.trim().length() > 0) {
                                                            newJson = new JSONObject(content);
                                                        } else {
                                                            newJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                                        }
                                                        if (newJson.get("status").toString().equals("200")) {
                                                            Log.d("BookInformationComment", "content : " + content);

                                                            final JSONArray authors = newJson.getJSONArray("list");

                                                            // On this path page is always at least 2, since it
                                                            // was raised from a value of at least 1. A non-empty
                                                            // reply is therefore appended to
                                                            // globalValue.commentArray.
                                                            if (authors.length() != 0) { // 僅在有資料時去判斷
                                                                // 判斷有無評論先
                                                                noCommentLayout.setVisibility(View.GONE);
                                                                if (page == 1) {
                                                                    //清空舊的資料再加上新的資料
                                                                    commentAdapter.setLoadState(998);
                                                                    globalValue.commentArray = authors;
                                                                    commentAdapter.loadComments(true);
                                                                } else {
                                                                    for (int i = 0; i < authors.length(); i++) {
                                                                        globalValue.commentArray.put(authors.getJSONObject(i));
                                                                    }
                                                                    commentAdapter.loadComments(true);
                                                                }
                                                            } else if (authors.length() == 0) {

                                                                // An empty next page with existing items sets state
                                                                // 996. That stops further bottom loads until a
                                                                // page-1 reply with items sets 998 again.
                                                                if (commentAdapter.getItemCount() <= 0) {
                                                                    // 無評論 訊息
                                                                    noCommentLayout.setVisibility(View.VISIBLE);
                                                                    JSONArray resultArray = new JSONArray("[]");
                                                                } else {
                                                                    commentAdapter.setLoadState(996);
                                                                    commentAdapter.loadComments(true);
                                                                }
                                                            }
                                                            refreshLayout.setRefreshing(false);
                                                        } else {
                                                            // Fail !
                                                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        ApiRequestTask typedTask = requestTask.setRequestType("0");
                                        typedTask.cookie = globalValue.loginToken;
                                        typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/store/Forum");
                                        // Loading is enabled again as soon as the request has been
                                        // started, not when its reply arrives.
                                        loadingEnabled = true;
                                    }
                                }, 300);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获取Recyclerview滚动状态更新后的最后可见项（通过瀑布流式布局）在适配器中的位置
                //除了可以表示当前数据集中的位置，还包含被删除数据但还没有移动出视图范围的区块的位置。如果返回RecyclerView.NO_POSITION，则表示此项没有绑定到适配器
                Log.d("BookInformationComment", "20180504 最後可見的 position : " + lastVisiblePosition);

                // Takes the largest of the last completely visible positions across all spans;
                // with a single span this is just arr[0]. When no item is completely visible, the
                // value is RecyclerView.NO_POSITION (-1), and -1 + 1 = 0 only equals the count of
                // an empty adapter.
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) newOrderRecycler.getLayoutManager();
                int[] arr = new int[layoutManager.getSpanCount()];
                layoutManager.findLastCompletelyVisibleItemPositions(arr);

                int last = arr[0];
                for (int value: arr) {
                    // 在数组中寻找最大的那个元素，作为最后的位置
                    if (value > last){
                        last = value;
                    }
                }
                layoutManager.findFirstVisibleItemPositions(arr);
                lastVisiblePosition = last;
                Log.d("BookInformationComment", "20180504 最後可見的 position : " + lastVisiblePosition);
            }
        });

        /**設定監聽事件*/
        commentAdapter.itemClickListener = new BookCommentAdapter.OnCommentClickListener() {
            // A tap on a comment only logs the string that the adapter passes in.
            @Override
            public void onCommentClick(String data) {
                Log.d("BookInformationComment","data "+data);
            }
        };

        newOrderCountView.setText("最新評論");
        // A pull-to-refresh resets page to 1 and sends the same list request. Unlike the other two
        // paths, it also stops the spinner when the reply is null or not 200.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Refresh items.
                try {
                    JSONObject newJson = null;
                    newJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                } catch ( JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                requestParams.put("page", 1);
                final int page = requestParams.get("page");

                /**更新評論列表資料*/
                ApiRequestTask requestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{"3", globalValue.account, ""+bookId, "10", ""+page};
                    }
                });
                requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            if (content != null) {
                                JSONObject newJson = null;
                                if (content.trim().length() > 0) {
                                    newJson = new JSONObject(content);
                                } else {
                                    newJson = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                                }
                                if (newJson.get("status").toString().equals("200")) {
                                    Log.d("BookInformationComment", "content : " + content);

                                    final JSONArray authors = newJson.getJSONArray("list");

                                    if (authors.length() != 0) { // 僅在有資料時去判斷
                                        // 判斷有無評論先
                                        noCommentLayout.setVisibility(View.GONE);
                                        // page is always 1 here. A non-empty reply therefore
                                        // replaces the array and sets state 998, which turns
                                        // bottom loads back on after a 996.
                                        if (page == 1) {
                                            //清空舊的資料再加上新的資料
                                            commentAdapter.setLoadState(998);
                                            globalValue.commentArray = authors;
                                            commentAdapter.loadComments(true);
                                        } else {
                                            for (int i = 0; i < authors.length(); i++) {
                                                globalValue.commentArray.put(authors.getJSONObject(i));
                                            }
                                            commentAdapter.loadComments(true);
                                        }
                                    } else if (authors.length() == 0) {

                                        // An empty page-1 reply while the adapter still has items
                                        // keeps the old comments, sets state 996 and reloads the
                                        // adapter with the unchanged array.
                                        if (commentAdapter.getItemCount() <= 0) {
                                            // 無評論 訊息
                                            noCommentLayout.setVisibility(View.VISIBLE);
                                            JSONArray resultArray = new JSONArray("[]");
                                        } else {
                                            commentAdapter.setLoadState(996);
                                            commentAdapter.loadComments(true);
                                        }
                                    }
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    // Fail !
                                    refreshLayout.setRefreshing(false);
                                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The spinner is stopped before the connectivity toast, so a null
                                // reply does not leave it spinning.
                                refreshLayout.setRefreshing(false);
                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                ApiRequestTask typedTask = requestTask.setRequestType("0");
                typedTask.cookie = globalValue.loginToken;
                typedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://shop.example/store/Forum");
            }
        });
    }

    /**
     * Sends one screen view named "市集/<section>/發佈評論/<main_category>/<sub_category>/<title>",
     * where contenttype "1", "2" or "3" picks the section. For example, "3" with A, B and T gives
     * "市集/有聲書/發佈評論/A/B/T". Any other contenttype sends nothing, and a missing key throws
     * JSONException before the switch, which is caught and also sends nothing.
     */
    private void trackCommentScreen(){
        /**作品內文評論 ga 追蹤 */
        JSONObject item = globalValue.bookDetailJson;
        String[] articleName = new String[item.length()];
        String[] category = new String[item.length()];
        String[] sub_category = new String[item.length()];
        String[] contenttype = new String[item.length()];
        try {
            contenttype[0] = item.get("contenttype").toString(); // for 判斷 頁名
            category[0] = item.get("main_category").toString();
            articleName[0] = item.get("title").toString();
            sub_category[0] = item.get("sub_category").toString();
            // 判斷來源
            switch (contenttype[0]) {
                case "1": {
                    //讀小說
                    GaTracker.trackScreenView(getContext(), "市集/讀小說/發佈評論/" + category[0] + "/" + sub_category[0] + "/" + articleName[0]);
                    break;
                }
                case "2": {
                    //出版創作
                    GaTracker.trackScreenView(getContext(), "市集/出版創作/發佈評論/" + category[0] + "/" + sub_category[0] + "/" + articleName[0]);
                    break;
                }
                case "3": {
                    //有聲書
                    GaTracker.trackScreenView(getContext(), "市集/有聲書/發佈評論/" + category[0] + "/" + sub_category[0] + "/" + articleName[0]);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Activity overload of onAttach; it calls super and logs.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.i("BookInformationComment", "onAttach()............");
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false, so the view is returned to the framework, which adds it to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_bookinformationcomment, container, false);

        //取得 作品id
        bookId = getArguments().getString("bookId");
        // getBoolean returns false when the key is missing. getArguments() is expected to be
        // non-null, which holds when the fragment is created through newInstance.
        editorFlag = getArguments().getBoolean("editorFlag");

        // The application class must be MyGlobalValue, or this cast throws ClassCastException.
        globalValue = (MyGlobalValue) getActivity().getApplication();

        // Blocks the close button until the delayed reset in onActivityCreated sets loadingFlag
        // back to true.
        globalValue.loadingFlag = false;

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // A message with what 1001 runs the whole setup again. It hides the loading view, sets
            // loadingFlag to true, and calls initViews and initListeners, which builds a new
            // adapter, adds another scroll listener and resets page to 1. Handler() with no
            // arguments uses the looper of the calling thread.
            Handler pendingHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        //重新載入
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        initListeners();
                        globalValue.hideLoadingViews();
                    }
                }
            };
            // Stored in globalValue so that code outside this fragment can send message 1001 to
            // rebuild the page.
            globalValue.pendingHandler = pendingHandler;

            // The order matters: initListeners uses mainLayout, closeButton, questionButton,
            // refreshLayout and noCommentLayout, all of which initViews finds first.
            this.initViews();
            this.initListeners();

            // After loadingDelay, the close button starts working (loadingFlag true, clickCount 0)
            // and the shared loading views are hidden.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);

        } catch (Exception exception) {
            // An exception anywhere in setup is printed and logged, and the steps after it are
            // skipped. If it happens before the delayed reset is posted, loadingFlag stays false.
            exception.printStackTrace();
            Log.d("BookInformationComment", "onActivityCreated Exception");
        }

    }


    /**
     * This and the lifecycle callbacks below only call super and log; none of them saves or
     * releases any state.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("BookInformationComment", "onPause()............");
    }

    // 1.onStart() --> 2.onResume()
    @Override
    public void onStart() {
        super.onStart();
        Log.i("BookInformationComment", "onStart()............");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("BookInformationComment", "onResume()............");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("BookInformationComment", "onStop()............");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BookInformationComment", "onDestroy()............");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("BookInformationComment", "onDetach()............");
    }

    /**
     * Only logs. Fields that point into the old view are reassigned the next time onCreateView and
     * initViews run.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("BookInformationComment", "onDestroyView()............");
    }
}
