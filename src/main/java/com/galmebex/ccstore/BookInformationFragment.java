/*
 * Shows the detail page for one store book. It copies the book JSON held in the shared
 * MyGlobalValue application object into per-field arrays, then fills the header, stats,
 * introduction, author, rating, comment and contents sections, and wires the read, contents,
 * shelf, purchase, share, report and search buttons. The page is built in a fixed order:
 * onCreateView inflates and takes globalValue, and onActivityCreated runs initViews, bindListeners
 * and updateCollectionState, then showContentRatingDialog after a delay; message 1001 on
 * globalValue.handler and reload() repeat the same chain. Network calls go through ApiRequestTask
 * on the thread-pool executor, and their replies come back to anonymous listeners here or to
 * BookInformation* helper classes that receive this fragment. State is shared through globalValue
 * fields (book, rating, writer and shelf JSON, loadingFlag, clickCount, mask and loading views)
 * and through static fields of this class.
 */
package com.galmebex.ccstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.CircleTransformation;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no constructor arguments or bundle. Everything shown is read from globalValue while
 * initViews runs, so bookDetailJson, ratingJson, writerInfo, commentArray and purchaseJsonArray
 * must be filled before this fragment is switched in. All views are found through rootView, which
 * exists only after onCreateView.
 */
public class BookInformationFragment extends Fragment {

    /**
     * Public and static, so it holds the scroll view of whichever instance last ran initViews;
     * reload() scrolls it to the top and adjustForOrientation attaches the actionbar fade listener
     * to it.
     */
    public static NestedScrollView scrollView;

    LinearLayout layoutView;  // 最上層的圖片區塊
    private ImageView backButton;  // 標題列左側 x 返回
    private TextView topTitleView;  // 標題列中間的標題
    private FrameLayout statusBarLayout;  // 模擬狀態列
    private ImageView searchOuterButton;  // 外層右上搜尋
    private ImageView searchInnerButton;  // 內層右上搜尋
    private RelativeLayout reportLayout;  // 檢舉書按鈕
    private RelativeLayout maskLayout;  // 讀取時遮住畫面
    private ProgressBar maskProgressBar;
    private TextView goDirectoryView;
    /**
     * Gets a layout manager and adapter only when initDirectory does not jump straight to the
     * contents page.
     */
    RecyclerView directoryList;
    /**
     * Created only in the final branch of initDirectory; refreshDirectory calls into it, so the
     * inline contents list must have been built first.
     */
    BookInformationDirectoryAdapter directoryAdapter;
    private RelativeLayout starLayout;

    private LinearLayout shareLayout;
    private ImageView bookImage;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;
    private TextView score1View;
    private TextView score2View;
    private LinearLayout collectionLayout;

    private ImageView latestChaptersImage;  // 最新章節外框
    private TextView latestChapterDateView; // 最新章節發佈日期
    private TextView latestChaptersView;  // 最新章節標題
    private TextView latestChapterPointView;  // 最新章節點數
    private LinearLayout latestChapterLayout;

    private TextView introAllView;  // 書的介紹：全文版
    private TextView introLineView;
    private TextView viewCountView;
    private TextView collectionView;
    private TextView serializedView;
    private TextView serializedStatusView;
    private TextView introLine3View;
    private TextView buyPointView;  // 全書購買的點數
    private LinearLayout authorizeLayout;
    private TextView authorizeView;
    private LinearLayout gradedLayout;
    private TextView gradedView;
    private LinearLayout languageLayout;
    private TextView languageView;
    private TextView wordsView;
    private LinearLayout wordsLayout;
    private LinearLayout publicationDateLayout;
    private TextView publicationDateView;
    private LinearLayout tagLayout;
    /**
     * Assigned only inside showContentRatingDialog for restricted books; the dismiss listener
     * reads it again after a button may have stored "true".
     */
    private SharedPreferences contentRatingPrefs;
    /**
     * Inflated in onCreateView; every findViewById in this class goes through it, so no view
     * lookup works before that call.
     */
    View rootView;
    /**
     * The application object cast to MyGlobalValue. It carries the book, rating and writer JSON
     * into this page and holds shared views, such as the mask, loading view and big rating stars,
     * that other pages also show or hide.
     */
    MyGlobalValue globalValue;
    String lastClickSource = ""; // 開啟目錄的按鈕來源

    /**
     * globalValue.account when a login token is present and "GUEST" otherwise; it keys the local
     * product record and the per-account cover folder.
     */
    private String userAccount = "";
    private Boolean isLoaded = Boolean.FALSE;
    private TextView introView;
    private TextView allCommentView;  // 全部評論
    private TextView noCommentView;  // 尚無人評論
    private TextView commentTitleView;  // 評論區標題
    private TextView commentGoView;  // 「登入評論」或「我要評論」
    private RecyclerView commentList;
    private TextView authorIntroView;  // 簡短作者簡介
    private TextView authorIntroAllView;  // 完整作者簡介
    private LinearLayout bookAuthorLayout;
    private TextView bookAuthorNameView;
    private LinearLayout authorImageLayout;  // 點擊作者照片前往作者資料
    private TextView authorNameView;

    static Boolean bookIntroAnimating = Boolean.TRUE; // 書籍簡介的動畫是否已跑完
    static int bookIntroScrollDistance; // 書籍簡介展開時移動的距離
    static String bookIntroState; // 書籍簡介 up/down 狀態

    private TextView showMoreView; // 書籍簡介收合與展開
    private static RelativeLayout homeLayout; // 上方的 actionbar
    private static int initialCount = 1;
    private static Boolean authorIntroAnimating = Boolean.TRUE; // 作者簡介的動畫是否已跑完
    private static int authorIntroScrollDistance; // 作者簡介展開時移動的距離
    private static String authorIntroState; // 作者簡介 up/down 狀態
    private TextView authorShowMoreView; // 作者簡介收合與展開
    private TextView authorShowMoreLineView; // 作者簡介收合與展開下方的橫線

    private static float shadowRadius = 10.0F;
    private static float shadowOffset = 10.0F;
    /**
     * Takes three values: "false" while the bar is hidden, "true" while it is shown, and "X"
     * during the 500 ms lock after a fade starts, when scrolling triggers nothing.
     */
    private String scrollState = "false"; // 捲動超過上方圖片區塊時才出現 actionbar

    /**
     * Set from the shelf response's is_purchase for this book, then copied into the local product
     * record.
     */
    String isPurchase;

    private static int columnCount = 2;

    /**
     * Same object as globalValue.bookDetailJson, taken at the start of initViews.
     */
    private JSONObject bookInfo;
    /**
     * Each of these arrays is sized to the number of keys in bookInfo, but only index 0 is ever
     * filled or read; index 0 holds that field for the one book on this page.
     */
    String[] bookIds;
    private String[] authors;
    String[] titles;
    private String[] chargeFlags;
    private String[] shelfFlags;
    private String[] buyPoints;
    private String[] readProhibitions;
    private String[] publishTimes;
    private String[] statusValues;
    private String[] promoTags;
    private String[] summaries;
    private String[] wordCounts;
    private String[] authorizes;
    private String[] coverImages;
    private String[] shareCounts;
    String[] mainCategories;
    String[] subCategories;
    private String[] contentRatings;
    String[] contentTypes; // "1":小說, "2":出版創作, "3":有聲書
    private String[] viewCounts;
    private String[] collectionCounts;
    private String[] publishArticles;

    /**
     * Becomes "Y" when the shelf entry has is_collection or is_purchase equal to "Y"; while it is
     * "Y", the shelf button only shows a toast instead of adding the book again.
     */
    private String collectionState = "N"; // 在書架內時顯示打勾的圖示
    File shareImageFile;

    /**
     * Asks the shelf endpoint for this account's items of the book's content type. On status "200"
     * it stores the whole list in globalValue.purchaseJsonArray, which updateCollectionState later
     * reads without a new request, then updates this book's local record and the shelf icon. It
     * needs bookIds[0] and contentTypes[0] from initViews, and saveChapterRecord calls it at the
     * end.
     */
    void loadMyShelf(Context context) {
        ApiRequestTask shelfTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"account", "contenttype"};
                    }

                    @Override
                    public String[] getParamValues() {
                        // Both values are joined onto an empty string, so a null account or
                        // content type is sent as the text "null" instead of throwing.
                        return new String[]{"" + globalValue.account, "" + contentTypes[0]};
                    }
                });
        shelfTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null response is taken as a connection problem and shows the network toast
                    // at the bottom; a status other than "200" shows the generic error toast
                    // instead.
                    if (response != null) {
                        Log.d("BookInformation", "content : " + response);
                        JSONObject object = new JSONObject(response);
                        if (object.get("status").toString().equals("200")) {
                            JSONArray shelfArray = object.getJSONArray("list");
                            globalValue.purchaseJsonArray = shelfArray;
                            // Stops at the first entry whose id matches bookIds[0]. If none
                            // matches, isPurchase and collectionState keep their earlier values
                            // and the icon below is drawn from that.
                            for (int i = 0; i < shelfArray.length(); i++) {
                                if (shelfArray.getJSONObject(i).getString("id").equals(bookIds[0])) {
                                    isPurchase = shelfArray.getJSONObject(i).getString("is_purchase");
                                    // Uses "GUEST" without a login token, the same key initViews
                                    // used when it inserted the record, so list.get(0) finds the
                                    // row created when the page was first built.
                                    String account = (globalValue.loginToken != null && !globalValue.loginToken.equals(""))
                                            ? globalValue.account : "GUEST";
                                    List<BookRecord> list = globalValue.productDao.findByProductAndAccount(bookIds[0], account);
                                    Log.d("size", "" + list.size());
                                    list.get(0).isPurchase = isPurchase;
                                    globalValue.productDao.updateProduct(list.get(0));
                                    // Either flag set to "Y" counts as on the shelf: is_collection
                                    // "N" with is_purchase "Y" still gives "Y".
                                    if (!shelfArray.getJSONObject(i).getString("is_collection").equals("Y")
                                            && !shelfArray.getJSONObject(i).getString("is_purchase").equals("Y")) {
                                        collectionState = "N";
                                    } else {
                                        collectionState = "Y";
                                    }
                                    break;
                                }
                            }
                            // The check icon marks a book already on the shelf and the plus icon
                            // marks one that can be added; both paths return, so the error toasts
                            // below are skipped.
                            if (collectionState.equals("Y")) {
                                rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcasecheck);
                                return;
                            }
                            rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcaseplus);
                            return;
                        }
                        Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Request type "0" is used for this read, and the login token goes along as the cookie, as
        // in the other account-bound calls in this class.
        ApiRequestTask shelfRequest = shelfTask.setRequestType("0");
        shelfRequest.cookie = globalValue.loginToken;
        shelfRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/MyShelf");
    }

    /**
     * Does one of two jobs, chosen by type. Type "1" submits a user's score with request type "1";
     * any other type fetches the book's rating data with request type "0". After a successful
     * submit it calls itself with type "2", an empty account and the same score, so one rating
     * makes two requests. The listener runs later, so its getContext() and getActivity() calls
     * depend on the fragment still being attached.
     */
    final void sendScore(final Context context, final String type, final String account, final String id, final String score) {
        ApiRequestTask scoreTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"type", "account", "id", "score"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{type, account, id, score};
                    }
                });
        scoreTask.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        Log.d("BookInformation", "20180503 content " + id + " : " + response);
                        JSONObject object = new JSONObject(response);
                        if (object.get("status").toString().equals("200")) {
                            Log.d("BookInformation", "20180503 content : " + response);
                            // Runs only after a submit the server accepted; the steps below save
                            // the rating locally, log it, and then fetch the refreshed averages.
                            if (type.equals("1")) {
                                // 記錄此帳號已評過這本書
                                SharedPreferences accountPreferences = getContext()
                                        .getSharedPreferences("BookinformationStarScoreAccount", Context.MODE_PRIVATE);
                                SharedPreferences.Editor accountEditor = accountPreferences.edit();
                                // The preference keeps one JSON array under "data" of {account,
                                // id} pairs; the star click handler scans the same array to refuse
                                // a second rating. For example, [{"account":"a","id":"7"}] blocks
                                // account a from rating book 7 again.
                                JSONArray rateJsonArray = new JSONArray(accountPreferences.getString("data", "[]"));
                                JSONObject rateJsonObject = new JSONObject();
                                rateJsonObject.put("account", globalValue.account);
                                rateJsonObject.put("id", id);
                                rateJsonArray.put(rateJsonObject);
                                // commit() writes at once, so the pair is stored before the
                                // follow-up fetch is started.
                                accountEditor.putString("data", rateJsonArray.toString()).commit();
                                String typeName = "";
                                // Maps the content type to the category label used in tracking
                                // paths; an unknown type leaves it empty, giving a path like
                                // "市集//作品頁/…".
                                switch (contentTypes[0]) {
                                    case "1":
                                        typeName = "讀小說";
                                        break;
                                    case "2":
                                        typeName = "出版創作";
                                        break;
                                    case "3":
                                        typeName = "有聲書";
                                        break;
                                    default:
                                        break;
                                }
                                // Long.parseLong needs score to be a whole-number string such as
                                // "4". Anything else throws into the catch below and skips the
                                // follow-up fetch, even though the rated pair was already saved.
                                GaTracker.trackEventWithValue(context, "作品頁", "評價", titles[0],
                                        Long.parseLong(score),
                                        "市集/" + typeName + "/作品頁/" + mainCategories[0] + "/" + subCategories[0]
                                        + "/" + titles[0]);
                                // Because score is not empty, the response to this type "2" fetch
                                // takes the branch that stores ratingJson and redraws the small
                                // stars through updateScore("").
                                sendScore(getContext(), "2", "", globalValue.bookId, score);
                                return;
                            }
                            // An empty score marks a fetch made without a rating. After ratingJson
                            // is stored, a book with a writer_account loads that writer's data
                            // first; a book without one clears writerInfo and opens a fresh copy
                            // of this page.
                            if (score.equals("")) {
                                globalValue.ratingJson = object;
                                Log.d("BookInformation",
                                        "20180425 writer_account : " + globalValue.bookDetailJson.get("writer_account").toString());
                                if (!globalValue.bookDetailJson.get("writer_account").toString().equals("")) {
                                    loadWriterData(getContext(), globalValue.bookDetailJson.get("writer_account").toString());
                                    return;
                                }
                                // A null writerInfo makes loadAuthor hide the whole author block
                                // on the new page.
                                globalValue.writerInfo = null;
                                globalValue.progressView.setVisibility(View.GONE);
                                // Switches in a new instance of this fragment, which rebuilds
                                // itself from the globals set just above.
                                FragmentUtils.FragmentSwitcher.switchPage(getActivity(),
                                        PageTypes.PageType.BookInformation, newInstance(), getPageType());
                                return;
                            }
                            // The refresh after a submit: the new averages are stored, and
                            // updateScore("") redraws them and closes the rating input.
                            globalValue.ratingJson = object;
                            updateScore("");
                            return;
                        }
                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A submit uses request type "1" and a fetch uses "0"; unlike the shelf calls, no login
        // cookie is attached here.
        scoreTask.setRequestType(type.equals("1") ? "1" : "0")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/Score");
    }

    /**
     * Adds this book to the user's shelf through the collection-manager endpoint, using request
     * type "1" and the login cookie. BookInformationShelfRequest supplies the parameters and
     * BookInformationAddShelfHandler handles the reply; both receive this fragment and "add". It
     * is only reached from the shelf button, after the login and already-on-shelf checks.
     */
    private void addToShelf(Context context) {
        collectionState.equals("Y");
        ApiRequestTask shelfTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationShelfRequest(this, "add"));
        shelfTask.responseListener = new BookInformationAddShelfHandler(this, "add");
        ApiRequestTask shelfRequest = shelfTask.setRequestType("1");
        shelfRequest.cookie = globalValue.loginToken;
        shelfRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/CollectManager");
    }

    /**
     * Reached from sendScore when the book has a writer_account. BookInformationSelectRequest
     * builds the account-data request for that account, and BookInformationDetailHandler handles
     * the reply with this fragment.
     */
    private void loadWriterData(Context context, String writerAccount) {
        ApiRequestTask writerTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationSelectRequest(this, writerAccount));
        writerTask.responseListener = new BookInformationDetailHandler(this);
        writerTask.setRequestType("0")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/AccountData");
    }

    /**
     * Requests the book's chapter list. chapterCount and page go to BookInformationChapterRequest:
     * the contents and single-purchase buttons pass "200" and "1", and the read button passes two
     * empty strings. BookInformationResponseHandler handles the reply, and the login token is sent
     * as the cookie.
     */
    private void loadChapters(Context context, String chapterCount, String page) {
        // The choice here depends on globalValue.account, not on the login token; a signed-out
        // user is sent as an empty account, while the local database code in this class keys such
        // users as "GUEST".
        String account;
        if (globalValue.account != null && !globalValue.account.equals("")) {
            String[] keys = {"id", "order_by", "account"};
            String[] values = {bookIds[0], "chapter", globalValue.account};
            account = globalValue.account;
        } else {
            String[] keys = {"id", "order_by", "account"};
            String[] values = {bookIds[0], "chapter", ""};
            account = "";
        }
        ApiRequestTask detailTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationChapterRequest(this, account, chapterCount, page));
        detailTask.responseListener = new BookInformationResponseHandler(this);
        ApiRequestTask detailRequest = detailTask.setRequestType("0");
        detailRequest.cookie = globalValue.loginToken;
        detailRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://store.example/dcstore/ShowStoreProductChapter");
    }

    /**
     * Account-data request with request type "1" and the login cookie;
     * BookInformationAccountRequest and BookInformationContentHandler build the parameters and
     * handle the reply, each holding this fragment.
     */
    void loadAccountData(Context context) {
        ApiRequestTask accountTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationAccountRequest(this));
        accountTask.responseListener = new BookInformationContentHandler(this);
        ApiRequestTask accountRequest = accountTask.setRequestType("1");
        accountRequest.cookie = globalValue.loginToken;
        accountRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/AccountData");
    }

    /**
     * Fetches a member's publications from the account-data endpoint with request type "0" and no
     * cookie; BookInformationListHandler receives the member account along with this fragment.
     */
    void loadWriterPublications(Context context, String memberAccount) {
        ApiRequestTask memberTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationPublishRequest(this, memberAccount));
        memberTask.responseListener = new BookInformationListHandler(this, memberAccount);
        memberTask.setRequestType("0")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/AccountData");
    }

    /**
     * Calls the follow-control endpoint for a writer; the author photo click passes type "10".
     * BookInformationLoadHandler receives the writer account along with this fragment.
     */
    void loadWriterFollow(Context context, String writerAccount, String type) {
        ApiRequestTask loadTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationTypeRequest(this, writerAccount, type));
        loadTask.responseListener = new BookInformationLoadHandler(this, writerAccount);
        loadTask.setRequestType("0")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/FollowControl");
    }

    /**
     * Plain construction with no arguments: what the page shows is read from globalValue when
     * initViews runs, so the globals must be filled before the switch.
     */
    public static BookInformationFragment newInstance() {
        Log.d("BookInformation", "20180724 2");
        BookInformationFragment fragment = new BookInformationFragment();
        Log.d("BookInformation", "20180724 3");
        return fragment;
    }

    /**
     * Message-endpoint request about a writer, with the login cookie; BookInformationWriterRequest
     * receives the type and writer account, and BookInformationMessageHandler receives the
     * account.
     */
    void loadWriterMessages(Context context, String type, String writerAccount) {
        ApiRequestTask messageTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                new BookInformationWriterRequest(this, type, writerAccount));
        messageTask.responseListener = new BookInformationMessageHandler(this, writerAccount);
        ApiRequestTask messageRequest = messageTask.setRequestType("0");
        messageRequest.cookie = globalValue.loginToken;
        messageRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/Message");
    }

    /**
     * The page type passed to FragmentSwitcher when this page is switched in or used as the source
     * page.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.BookInformation;
    }

    /**
     * Builds the whole page from globalValue.bookDetailJson in one pass: bottom bar, header size,
     * status bar, mask, field arrays, local record, then each section's text and listeners, ending
     * with initDirectory and a screen-view event. It all sits in one try, so a throw at any step
     * prints the trace, hides the loading views and leaves the later views unset. It runs again on
     * message 1001 and on reload().
     */
    private void initViews() {
        try {
            Log.d("BookInformation", "20180903 0");

            // Marks this page as current; the back buttons compare MyGlobalValue.getReaderType()
            // with it to decide whether to go back at once.
            MyGlobalValue.readerType = PageTypes.PageType.BookInformation;

            // 高亮底部工具列：首頁
            globalValue.contentRoot.setVisibility(View.VISIBLE);
            // Highlights the store tab of the shared bottom bar in orange and resets the other
            // four tabs to their plain icons and black text.
            globalValue.homeIcon.setImageResource(R.drawable.icon_storeon);
            globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
            globalValue.createIcon.setImageResource(R.drawable.icon_create);
            globalValue.messageIcon.setImageResource(R.drawable.icon_message);
            globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
            globalValue.homeText.setTextColor(getActivity().getResources().getColor(R.color.orange));
            globalValue.bookcaseText.setTextColor(getActivity().getResources().getColor(R.color.black));
            globalValue.createText.setTextColor(getActivity().getResources().getColor(R.color.black));
            globalValue.messageText.setTextColor(getActivity().getResources().getColor(R.color.black));
            globalValue.mineText.setTextColor(getActivity().getResources().getColor(R.color.black));

            scrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_view);

            // Called before layoutView is assigned below. On tablets its view work is posted to
            // the UI thread and so runs after this method returns, when layoutView is set. It also
            // attaches the scroll listener to scrollView, which is why scrollView is found first.
            adjustForOrientation();

            // 上方圖片區塊高度依螢幕寬度調整
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            // The header height is the screen width scaled by 12/16, so a 1080 px wide screen
            // gives an 810 px header; on tablets adjustForOrientation later replaces these params.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width,
                    (int) (width / 16.0F * 12.0F)
            );
            layoutView = (LinearLayout) rootView.findViewById(R.id.layout_view);
            layoutView.setLayoutParams(params);

            // 模擬狀態列
            int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            // Reads the platform status_bar_height dimension so the fake bar matches the real one,
            // since the content is laid out under the status bar below. If the resource is not
            // found, the id is 0 and getDimensionPixelSize throws into the outer catch.
            int statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
            Log.d("BookInformation ", "statusBarHeight : " + String.valueOf(statusBarHeight));
            statusBarLayout = (FrameLayout) rootView.findViewById(R.id.fragment_bookinformation_home_statusbar);
            RelativeLayout.LayoutParams statusBarLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarLayout.setLayoutParams(statusBarLayoutParams);

            // 狀態列變透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the window draws the system bar backgrounds with a fully
                // transparent status bar color and lays out full screen, so the header image runs
                // under the status bar; older versions keep their default status bar.
                Window window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
            }

            // 讀取時的遮罩，攔截點擊
            maskLayout = (RelativeLayout) rootView.findViewById(R.id.BookInformation_Mask);
            // Stored in globalValue.maskView so the buttons here, and other pages, show and hide
            // the same mask.
            globalValue.maskView = maskLayout;
            // Giving the mask a click listener makes it clickable, so taps on it are consumed and
            // do not reach the views underneath while it is visible.
            maskLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 只用來攔截點擊
                }
            });

            maskProgressBar = (ProgressBar) rootView.findViewById(R.id.BookInformation_Mask_progressbar);
            globalValue.maskProgressBar = maskProgressBar;

            searchOuterButton = (ImageView) rootView.findViewById(R.id.fragment_bookinformation_home_search);
            MyGlobalValue.expandTouchArea(searchOuterButton);

            searchInnerButton = (ImageView) rootView.findViewById(R.id.bookinformation_search);
            MyGlobalValue.expandTouchArea(searchInnerButton);

            backButton = (ImageView) rootView.findViewById(R.id.x_btn_top);
            MyGlobalValue.expandTouchArea(backButton);

            // Later reads through bookInfo and through globalValue.bookDetailJson see the same
            // data.
            bookInfo = globalValue.bookDetailJson;
            bookIds = new String[bookInfo.length()];
            titles = new String[bookInfo.length()];
            authors = new String[bookInfo.length()];
            publishTimes = new String[bookInfo.length()];
            statusValues = new String[bookInfo.length()];
            publishArticles = new String[bookInfo.length()];
            wordCounts = new String[bookInfo.length()];
            viewCounts = new String[bookInfo.length()];
            buyPoints = new String[bookInfo.length()];
            shareCounts = new String[bookInfo.length()];
            mainCategories = new String[bookInfo.length()];
            subCategories = new String[bookInfo.length()];
            authorizes = new String[bookInfo.length()];
            contentTypes = new String[bookInfo.length()];
            coverImages = new String[bookInfo.length()];
            readProhibitions = new String[bookInfo.length()];
            summaries = new String[bookInfo.length()];
            chargeFlags = new String[bookInfo.length()];
            promoTags = new String[bookInfo.length()];
            contentRatings = new String[bookInfo.length()];
            shelfFlags = new String[bookInfo.length()];
            collectionCounts = new String[bookInfo.length()];

            // A missing key throws here and is caught locally, so the fields after that key stay
            // null and the page carries on with them.
            try {
                // 先標記 "\r\n" 的位置，經過 Html.fromHtml 後再補回去
                String summaryTemp;
                Log.d("BookInformation", "summaryTemp 1 : " + bookInfo.get("summary").toString());
                // Html.fromHtml treats raw line breaks as plain whitespace, so each CR-LF pair is
                // swapped for a marker word first and restored afterwards. For example,
                // "Line1\r\n<b>Line2</b>" comes out as "Line1", a line break, then "Line2" with
                // the tags removed. A lone "\n" is not protected this way.
                summaryTemp = bookInfo.get("summary").toString().replaceAll("\\r\\n", "RecordRNPositionForSummary");
                Log.d("BookInformation", "summaryTemp 2 : " + summaryTemp);
                summaryTemp = Html.fromHtml(summaryTemp).toString();
                Log.d("BookInformation", "summaryTemp 3 : " + summaryTemp);
                summaryTemp = summaryTemp.replaceAll("RecordRNPositionForSummary", "\r\n");
                Log.d("BookInformation", "summaryTemp 4 : " + summaryTemp);
                summaries[0] = summaryTemp;

                publishArticles[0] = bookInfo.get("publish_article").toString();
                buyPoints[0] = bookInfo.get("buy_point").toString();
                collectionCounts[0] = bookInfo.get("collection").toString();
                contentTypes[0] = bookInfo.get("contenttype").toString();
                mainCategories[0] = bookInfo.get("main_category").toString();
                authorizes[0] = bookInfo.get("authorize").toString();
                promoTags[0] = bookInfo.get("promotag").toString();
                // globalValue.bookId is the id that updateScore and sendScore rate, so it must
                // match the book shown.
                globalValue.bookId = bookInfo.get("id").toString();
                bookIds[0] = bookInfo.get("id").toString();
                authors[0] = bookInfo.get("author").toString();
                titles[0] = bookInfo.get("title").toString();
                shareCounts[0] = bookInfo.get("share").toString();
                wordCounts[0] = bookInfo.get("words").toString();
                publishTimes[0] = bookInfo.get("publishtime").toString();
                coverImages[0] = bookInfo.get("imgcover").toString();
                contentRatings[0] = bookInfo.get("contentrating").toString();
                viewCounts[0] = bookInfo.get("view").toString();
                statusValues[0] = bookInfo.get("status_status").toString();
                Log.d("BookInformation", "" + statusValues[0]);

                subCategories[0] = bookInfo.get("sub_category").toString();

                chargeFlags[0] = bookInfo.get("is_charge").toString();
                shelfFlags[0] = bookInfo.get("is_shelf").toString();
                readProhibitions[0] = bookInfo.get("read_prohibition").toString();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same rule as elsewhere in this class: without a login token, local rows and cover
            // files belong to "GUEST".
            if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {
                userAccount = "GUEST";
            } else {
                userAccount = globalValue.account;
            }
            // The shelf, buy and contents actions read this book's local record: the page stores one when there is none.
            if (globalValue.productDao.findByProductAndAccount(bookIds[0], userAccount).isEmpty()) {
                // The new row is seeded with "false" and three "0" values ahead of the book
                // fields. It stores the raw summary rather than the cleaned one, "N" after the
                // shelf flag, the whole book JSON last, and the timestamp string with its last
                // three characters cut off.
                String now = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                globalValue.productDao.insertProduct(bookIds[0], userAccount, "false", "0", "0", "0", titles[0], coverImages[0], userAccount + "/BookCover/", authors[0], statusValues[0], publishArticles[0], wordCounts[0], viewCounts[0], collectionCounts[0], shareCounts[0], mainCategories[0], subCategories[0], authorizes[0], contentTypes[0], contentRatings[0], publishTimes[0], bookInfo.get("summary").toString(), buyPoints[0], promoTags[0], chargeFlags[0], shelfFlags[0], "N", readProhibitions[0], "", now.substring(0, now.length() - 3), bookInfo.toString());
            }

            topTitleView = (TextView) rootView.findViewById(R.id.topTitle);
            topTitleView.setText(titles[0]);

            shareLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_share_layout);
            collectionLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_collection_layout);

            bookImage = (ImageView) rootView.findViewById(R.id.bookinformation_bookimage);
            String localPhotoPath = userAccount + "/BookCover/" + bookIds[0] + "/"; // 每個帳號各自的書封目錄
            // getExternalFilesDir creates the per-account folder if it is missing; Glide shows
            // defaultcover when BookCover.jpg is absent or unreadable, for example before any
            // cover was saved for this account.
            File coverLocation = new File(getContext().getExternalFilesDir(localPhotoPath).getPath() + "/", "BookCover.jpg");
            Glide.with(getContext()).load(coverLocation)
                    .error(R.drawable.defaultcover).into(bookImage);

            bookNameView = (TextView) rootView.findViewById(R.id.bookinformation_tv_bookname);
            bookNameView.setText(titles[0].toString());

            bookAuthorView = (TextView) rootView.findViewById(R.id.bookinformation_tv_bookauthor);
            bookAuthorView.setText(authors[0].toString());
            bookAuthorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            starLayout = (RelativeLayout) rootView.findViewById(R.id.bookinformation_star_layout);
            star1View = (ImageView) rootView.findViewById(R.id.bookinformation_star1);
            star2View = (ImageView) rootView.findViewById(R.id.bookinformation_star2);
            star3View = (ImageView) rootView.findViewById(R.id.bookinformation_star3);
            star4View = (ImageView) rootView.findViewById(R.id.bookinformation_star4);
            star5View = (ImageView) rootView.findViewById(R.id.bookinformation_star5);
            score1View = (TextView) rootView.findViewById(R.id.bookinformation_Score1);
            score2View = (TextView) rootView.findViewById(R.id.bookinformation_Score2);
            // Rating needs a login. A signed-in user who has not rated this book before gets the
            // shared score input and frame, with all five big stars in globalValue.starViews reset
            // to gray; those big stars live outside this fragment's layout.
            starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BookInformation", "點擊星星，鎖住畫面並開啟評分視窗");

                    if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {
                        globalValue.showToast("請先登入會員");
                        return;
                    }

                    SharedPreferences accountPreferences = getContext().getSharedPreferences("BookinformationStarScoreAccount", Context.MODE_PRIVATE);
                    accountPreferences.edit();

                    try {
                        // Scans the {account, id} pairs that sendScore saves after a successful
                        // submit; a match on both the current account and bookIds[0] shows the
                        // already-rated toast and keeps the input closed.
                        JSONArray rateJsonArray = new JSONArray(accountPreferences.getString("data", "[]"));

                        // 此帳號評過這本書就不再開啟評分視窗
                        Boolean isUnrated = Boolean.TRUE;
                        for (int i = 0; i < rateJsonArray.length(); i++) {
                            if (rateJsonArray.getJSONObject(i).getString("account").equals(globalValue.account)
                                    && rateJsonArray.getJSONObject(i).getString("id").equals(bookIds[0])) {
                                globalValue.showToast("您已評過分數囉");
                                isUnrated = Boolean.FALSE;
                                break;
                            }
                        }

                        // A JSON error in the saved array is caught below and also leaves the
                        // input closed.
                        if (isUnrated) {
                            globalValue.starViews.get(0).setImageResource(R.drawable.icon_stargraybig);
                            globalValue.starViews.get(1).setImageResource(R.drawable.icon_stargraybig);
                            globalValue.starViews.get(2).setImageResource(R.drawable.icon_stargraybig);
                            globalValue.starViews.get(3).setImageResource(R.drawable.icon_stargraybig);
                            globalValue.starViews.get(4).setImageResource(R.drawable.icon_stargraybig);
                            globalValue.scoreInputLayout.setVisibility(View.VISIBLE);
                            globalValue.scoreFrame.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Draws the small stars and counts from globalValue.ratingJson as it is now, and also
            // hides the score input, so the page always opens with the rating input closed.
            updateScore("");

            introView = (TextView) rootView.findViewById(R.id.bookinformation_tv_bookintroduction);
            introView.setText(summaries[0].toString());

            introAllView = (TextView) rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all);
            introAllView.setText(summaries[0].toString());

            introLineView = (TextView) rootView.findViewById(R.id.bookinformation_text_line1);

            buyPointView = (TextView) rootView.findViewById(R.id.bookinformation_tv_buy_point);
            // Whole-book price in points, shown exactly as the buy_point text arrives.
            buyPointView.setText("全書購買：" + buyPoints[0].toString() + " 點");

            serializedStatusView = (TextView) rootView.findViewById(R.id.Serialized_status);
            // Only "N" means still being serialized; any other status value, including an empty
            // one, shows as finished.
            if (statusValues[0].toString().equals("N")) {
                serializedStatusView.setText("連載中");
            } else {
                serializedStatusView.setText("已完結");
            }

            viewCountView = (TextView) rootView.findViewById(R.id.viewcount_tv);
            viewCountView.setText(MyGlobalValue.formatCount(viewCounts[0].toString()) + "次");

            collectionView = (TextView) rootView.findViewById(R.id.Collection_tv);
            collectionView.setText(collectionCounts[0].toString() + "人");

            serializedView = (TextView) rootView.findViewById(R.id.Serialized_tv);
            serializedView.setText(publishArticles[0].toString() + "回");

            goDirectoryView = (TextView) rootView.findViewById(R.id.bookinformation_go_directory);
            latestChapterLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_LatestChapte);
            globalValue.latestChapterLayout = latestChapterLayout;
            latestChaptersImage = (ImageView) rootView.findViewById(R.id.bookinformation_LatestChapters_image);
            globalValue.latestChaptersImage = latestChaptersImage;
            latestChapterDateView = (TextView) rootView.findViewById(R.id.bookinformation_LatestChapteDate);
            globalValue.latestChapterDateView = latestChapterDateView;
            latestChaptersView = (TextView) rootView.findViewById(R.id.temp_bookinformation_LatestChapters);
            globalValue.latestChaptersView = latestChaptersView;
            latestChapterPointView = (TextView) rootView.findViewById(R.id.temp_bookinformation_Point);
            globalValue.latestChapterPointView = latestChapterPointView;
            directoryList = (RecyclerView) rootView.findViewById(R.id.bookinformatio_directoryn);

            // Resets the contents sort to "sort" and clears the pending-sort flag on every build;
            // the read and contents buttons set "sort" again before they load.
            globalValue.directorySortOrder = "sort";
            globalValue.sortPending = Boolean.FALSE;

            // 出版授權
            authorizeLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_authorize_layout);
            authorizeView = (TextView) rootView.findViewById(R.id.bookinformation_authorize);
            // An empty authorize value hides the whole row; the text is set either way.
            if (authorizes[0].equals("")) {
                authorizeLayout.setVisibility(View.GONE);
            } else {
                authorizeLayout.setVisibility(View.VISIBLE);
            }
            authorizeView.setText(authorizes[0].toString());

            bookAuthorLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_bookauthor_layout);
            bookAuthorNameView = (TextView) rootView.findViewById(R.id.bookinformation_bookauthor);
            // The book-author and language rows are always hidden on this page, whatever the data
            // holds.
            bookAuthorLayout.setVisibility(View.GONE);

            wordsLayout = (LinearLayout) rootView.findViewById(R.id.words_tv_layout);
            wordsView = (TextView) rootView.findViewById(R.id.words_tv);
            wordsView.setText(wordCounts[0].toString());

            // 出版日期，只取日期部分
            publicationDateLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_publication_date_layout);
            publicationDateView = (TextView) rootView.findViewById(R.id.bookinformation_publication_date);
            // publishtime is trimmed, parsed as an int, formatted, and split on spaces, and the
            // first piece is kept as the date, dropping any time part after the first space. A
            // non-numeric value throws NumberFormatException into the outer catch and ends the
            // build here.
            String[] dateArray = MyGlobalValue.formatTimestamp(Integer.parseInt(publishTimes[0].trim().toString())).split(" ");
            publicationDateView.setText(dateArray[0]);

            languageLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_language_layout);
            languageView = (TextView) rootView.findViewById(R.id.bookinformation_language);
            languageLayout.setVisibility(View.GONE);

            // 分級
            gradedLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_graded_layout);
            gradedView = (TextView) rootView.findViewById(R.id.bookinformation_graded);
            // An empty rating hides the row; otherwise the raw value is shown, and "限制級" also
            // triggers the age check in showContentRatingDialog.
            if (contentRatings[0].equals("")) {
                gradedLayout.setVisibility(View.GONE);
            } else {
                gradedView.setText(contentRatings[0]);
            }

            // 檢舉書
            reportLayout = (RelativeLayout) rootView.findViewById(R.id.bookinformation_report_layout);
            // A signed-in user gets the mask and loading view, then the report page with the book
            // id, title and two empty strings. Otherwise pendingPage is set to this page and the
            // login page opens.
            reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BookInformation", "20180717 檢舉書 ID : " + bookIds[0] + " , 書名 : " + titles[0].toString());

                    if (globalValue.loginToken != null && globalValue.loginToken != "") {
                        globalValue.maskView.setVisibility(View.VISIBLE);
                        globalValue.loadingView.setVisibility(View.VISIBLE);
                        FragmentUtils.FragmentSwitcher.switchPage(getActivity(),
                                PageTypes.PageType.BookInformation,
                                BookInformationReportFragment.newInstance(bookIds[0].toString(), titles[0].toString(), "", ""),
                                BookInformationReportFragment.getPageType());
                        return;
                    }

                    Log.d("BookInformation", "舉報，但尚未登入，前往登入頁");
                    globalValue.pendingPage = PageTypes.PageType.BookInformation; // 登入後返回的頁面
                    MyGlobalValue.getActivity().openLoginFragment();
                }
            });

            tagLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_TagLayout);
            introLine3View = (TextView) rootView.findViewById(R.id.bookinformation_text_line3);
            // Only the exact value "N" hides the promotion tag row; any other value shows it.
            if (promoTags[0].equals("N")) {
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
            }

            // Starts with the plus icon; updateCollectionState, which runs right after initViews,
            // and loadMyShelf switch it to the check icon when the book is on the shelf.
            rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcaseplus);

            // Runs after a read or contents click may have set lastClickSource; on such a rebuild
            // initDirectory jumps straight to the contents page.
            initDirectory();

            // GA 畫面瀏覽路徑
            switch (contentTypes[0]) {
                // Screen-view path by content type; an unknown type sends no screen view.
                case "1":
                    GaTracker.trackScreenView(getContext(),
                            "市集/讀小說/作品頁/" + mainCategories[0] + "/" + subCategories[0] + "/" + titles[0]);
                    break;
                case "2":
                    GaTracker.trackScreenView(getContext(),
                            "市集/出版創作/作品頁/" + mainCategories[0] + "/" + subCategories[0] + "/" + titles[0]);
                    break;
                case "3":
                    GaTracker.trackScreenView(getContext(),
                            "市集/有聲書/作品頁/" + mainCategories[0] + "/" + subCategories[0] + "/" + titles[0]);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the build above ends here, so the loading views do not stay on screen
            // over a half-filled page.
            globalValue.hideLoadingViews();
        }
    }

    /**
     * Wires click handlers on views that initViews found, so it must run after initViews in the
     * same pass. It also starts the one-second introduction measurement, builds the comment
     * section, attaches the swipe-back layout and fills the author block.
     */
    private void bindListeners() {

        // 內層右上搜尋
        searchInnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 內層右上搜尋 ");

                int backStackCount = globalValue.fragmentManager.getBackStackEntryCount();
                Log.d("BookInformation", "20180730 backStackCount 總數 : " + String.valueOf(backStackCount));
                Log.d("BookInformation", "20180730 最後一頁，第 " + (backStackCount - 1) + " 頁 : " +
                        globalValue.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName());

                // 目前在搜尋頁且上一頁也是搜尋頁時，只回上一頁
                if (globalValue.lastReaderType == PageTypes.PageType.SearchFragment1) {
                    // If the previous page was the first search page and the top back-stack entry
                    // carries that name, going back avoids stacking a second search page.
                    // getBackStackEntryAt(count - 1) needs at least one entry, and valueOf needs
                    // the entry name to be a PageType constant.
                    if (PageTypes.PageType.valueOf(globalValue.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName()) == PageTypes.PageType.SearchFragment1) {
                        ((MainActivity) getActivity()).onBackPressed();
                        return;
                    }
                }

                // Otherwise a new search page is pushed, with this page recorded as its source.
                FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(),
                        PageTypes.PageType.BookInformation,
                        SearchFragment.newInstance(),
                        SearchFragment.getPageType());
            }
        });

        // 外層右上搜尋
        searchOuterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 外層右上搜尋 ");

                // Same rule as the inner search button, for the search icon on the fading
                // actionbar.
                int backStackCount = globalValue.fragmentManager.getBackStackEntryCount();
                Log.d("BookInformation", "20180730 backStackCount 總數 : " + String.valueOf(backStackCount));
                Log.d("BookInformation", "20180730 最後一頁，第 " + (backStackCount - 1) + " 頁 : " +
                        globalValue.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName());

                // 目前在搜尋頁且上一頁也是搜尋頁時，只回上一頁
                if (globalValue.lastReaderType == PageTypes.PageType.SearchFragment1) {
                    if (PageTypes.PageType.valueOf(globalValue.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName()) == PageTypes.PageType.SearchFragment1) {
                        ((MainActivity) getActivity()).onBackPressed();
                        return;
                    }
                }

                FragmentUtils.FragmentSwitcher.switchPage(MyGlobalValue.getActivity(),
                        PageTypes.PageType.BookInformation,
                        SearchFragment.newInstance(),
                        SearchFragment.getPageType());
            }
        });

        // 分享
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 從目錄的按鈕換成分享 ");

                String typeName1 = "";
                switch (contentTypes[0]) {
                    case "1":
                        typeName1 = "讀小說";
                        break;
                    case "2":
                        typeName1 = "出版創作";
                        break;
                    case "3":
                        typeName1 = "有聲書";
                        break;
                    default:
                        break;
                }

                // Logs a share event with the same category path that the screen view uses.
                GaTracker.trackEvent(getContext(),
                        "作品頁",
                        "分享",
                        titles[0],
                        "市集/" + typeName1 + "/作品頁/" +
                        mainCategories[0] + "/" +
                        subCategories[0] + "/" +
                        titles[0]
                );

                // Sends the title from the book JSON, a store link built from bookIds[0], and
                // shareImageFile to globalValue.shareText; get("title") throws if the key is
                // missing, which the catch absorbs.
                try {
                    globalValue.shareText(getContext(), "分享到",
                            "我覺得你可能會喜歡《" + globalValue.bookDetailJson.get("title").toString() + "》 by 範例書城",
                            "https://store.example/dcstore/StoreBook.do?id=" + bookIds[0],
                            shareImageFile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 看完整目錄
        goDirectoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 看完整目錄 ");

                String typeName = "";
                switch (contentTypes[0]) {
                    case "1":
                        typeName = "讀小說";
                        break;
                    case "2":
                        typeName = "出版創作";
                        break;
                    case "3":
                        typeName = "有聲書";
                        break;
                    default:
                        break;
                }
                GaTracker.trackEvent(getContext(),
                        "作品頁",
                        "閱讀/完整目錄",
                        titles[0],
                        "市集/" + typeName + "/作品頁/" +
                                mainCategories[0] + "/" +
                                subCategories[0] + "/" +
                                titles[0]
                );

                globalValue.directorySortOrder = "sort";

                // Together with the mask and loading view, this marks the click as pending. When
                // initViews runs again, initDirectory sees the source, opens the contents page and
                // clears it.
                lastClickSource = "bookinformation_bt_go_directory";
                globalValue.maskView.setVisibility(View.VISIBLE);
                globalValue.loadingView.setVisibility(View.VISIBLE);

                loadChapters(getContext(), "200", "1");
            }
        });

        // 加入書架
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 收藏 ");

                // Shelf actions need a login; a signed-out tap only shows a toast, with no
                // redirect.
                if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {
                    Log.d("BookInformation", "先導向登入頁，之後再弄SQLife");
                    Toast.makeText(MyGlobalValue.getActivity(), "請先登入會員", Toast.LENGTH_LONG).show();
                    return;
                }

                // A book already on the shelf is not sent again; otherwise addToShelf makes the
                // request.
                if (collectionState.equals("Y")) {
                    Toast.makeText(getActivity(), "已加入至書架", Toast.LENGTH_SHORT).show();
                    return;
                }

                addToShelf(getContext());
            }
        });

        // 閱讀
        rootView.findViewById(R.id.bookinformation_bt_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 閱讀 ");

                String typeName1 = "";
                switch (contentTypes[0]) {
                    case "1":
                        typeName1 = "讀小說";
                        break;
                    case "2":
                        typeName1 = "出版創作";
                        break;
                    case "3":
                        typeName1 = "有聲書";
                        break;
                    default:
                        break;
                }
                GaTracker.trackEvent(getContext(),
                        "作品頁",
                        "閱讀/閱讀",
                        titles[0],
                        "市集/" + typeName1 + "/作品頁/" +
                                mainCategories[0] + "/" +
                                subCategories[0] + "/" +
                                titles[0]
                );

                globalValue.directorySortOrder = "sort";

                // Same as the contents button, but it loads with an empty count and page;
                // initDirectory treats both sources alike and opens the contents page.
                lastClickSource = "bookinformation_bt_read";
                globalValue.maskView.setVisibility(View.VISIBLE);
                globalValue.loadingView.setVisibility(View.VISIBLE);

                loadChapters(getContext(), "", "");
            }
        });

        // 單篇購買
        rootView.findViewById(R.id.bookinformation_bt_buyone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 單篇購買 (導向目錄) ");

                // Loads with the contents-page arguments, but sets neither lastClickSource nor the
                // mask, so lastClickSource keeps whatever value it already had.
                globalValue.directorySortOrder = "sort";

                loadChapters(getContext(), "200", "1");
            }
        });

        // 全書購買
        rootView.findViewById(R.id.bookinformation_bt_buyall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 全書購買 ");
                // Uses a local name that hides the field, computed the same way from the login
                // token; the row found is the one initViews inserts when it is missing.
                String userAccount = (globalValue.loginToken != null && !globalValue.loginToken.equals("")) ? globalValue.account : "GUEST";

                List<BookRecord> list = globalValue.productDao.findByProductAndAccount(bookIds[0], userAccount);
                Log.d("size", "" + list.size());
                BookRecord bookRecord = list.get(0);
                // Marks the local record's localStatus as "true"; no request is sent from this
                // handler.
                bookRecord.localStatus = "true";
                globalValue.productDao.updateProduct(bookRecord);
            }
        });

        MyGlobalValue.expandTouchArea(rootView.findViewById(R.id.editorBookin_x_btn));
        // Closes the page from the second close button with the same single-tap rule as backButton
        // below.
        rootView.findViewById(R.id.editorBookin_x_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 左上角返回 ");

                // 只處理第一次點擊，避免連點
                globalValue.clickCount = globalValue.clickCount + 1;
                // clickCount counts taps since its last reset to 0 (reload and the delayed step in
                // onActivityCreated). Only tap number one acts, and only while loadingFlag is
                // true, which onCreateView clears until the page has settled.
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    globalValue.loadingFlag = Boolean.FALSE;
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // When this page is current, it goes back at once and restores loadingFlag.
                    // Otherwise loadingFlag stays false for backDelay, so taps in that window are
                    // ignored, and the delayed step checks getActivity() in case the fragment was
                    // detached in the meantime.
                    if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformation) {
                        globalValue.loadingFlag = Boolean.TRUE;
                        ((MainActivity) getActivity()).onBackPressed();
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag = Boolean.TRUE;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        // The title-bar close button, with the same single-tap back logic as the close button
        // above.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 左上角返回 ");

                // 只處理第一次點擊，避免連點
                globalValue.clickCount = globalValue.clickCount + 1;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    globalValue.loadingFlag = Boolean.FALSE;
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    if (MyGlobalValue.getReaderType() == PageTypes.PageType.BookInformation) {
                        globalValue.loadingFlag = Boolean.TRUE;
                        ((MainActivity) getActivity()).onBackPressed();
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag = Boolean.TRUE;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        // homeLayout is static, and it starts fully transparent but visible, so setActionBarAlpha
        // can fade it in by changing alpha alone.
        homeLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_bookinformation_home);
        homeLayout.setAlpha(0.0F);
        homeLayout.setVisibility(View.VISIBLE);

        // 等簡介排版完成後，計算展開時要移動的距離
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("BookInformation", "不同方法五行高 : " + rootView.findViewById(R.id.bookinformation_tv_bookintroduction).getHeight());
                Log.d("BookInformation", "不同方法全部高 : " + rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).getHeight());
                // The one-second delay lets both introduction TextViews finish layout; the full
                // version is still visible, so its height can be read before it is hidden at the
                // end. For example, 620 px full and 300 px short gives 320 px. showMoreView is
                // found further down this method and is set by the time this runs.
                bookIntroScrollDistance = rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).getHeight()
                        - rootView.findViewById(R.id.bookinformation_tv_bookintroduction).getHeight();
                Log.d("BookInformation", "要移動的距離 : " + bookIntroScrollDistance);
                // A zero distance means the whole text already fits, so the toggle is hidden and
                // the line below shrinks to 1 dp with no margins.
                if (bookIntroScrollDistance == 0) {
                    showMoreView.setVisibility(View.GONE);
                    int lineHeight = Math.round(MyGlobalValue.dpToPx(1.0F, getContext()));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
                    params.setMargins(0, 0, 0, 0);
                    introLineView.setLayoutParams(params);
                } else {
                    showMoreView.setVisibility(View.VISIBLE);
                }
                rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).setVisibility(View.GONE);
            }
        }, 1000L);

        // The comment views are found here, and the two count views are stored in globalValue for
        // use outside this fragment.
        commentList = (RecyclerView) rootView.findViewById(R.id.bookinformation_comment_recycle);
        commentTitleView = (TextView) rootView.findViewById(R.id.bookinformation_comment_tv);
        commentGoView = (TextView) rootView.findViewById(R.id.bookinformation_comment_Go_tv);
        MyGlobalValue.expandTouchArea(commentGoView);
        allCommentView = (TextView) rootView.findViewById(R.id.bookinformation_tv_allcomment);
        globalValue.allCommentView = allCommentView;
        noCommentView = (TextView) rootView.findViewById(R.id.bookinformation_tv_Nocomment);
        globalValue.noCommentView = noCommentView;
        // Needs the comment views found just above.
        loadComments();

        showMoreView = (TextView) rootView.findViewById(R.id.bookinformation_tv_showmore);
        // The state is static and reset to "down" on every bind to match the collapsed layout;
        // bookIntroAnimating is true whenever no toggle animation is running.
        bookIntroState = "down";
        rootView.findViewById(R.id.bookinformation_tv_showmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BookInformation", "onClick --> 顯示更多 ");

                // Expanding needs a positive distance, no running animation and the collapsed
                // state. The _r wrapper grows by the distance, the short text turns invisible but
                // keeps its space, the full text shows, and the anim block slides down by the same
                // amount in 300 ms; the flag is released after 300 ms.
                if (bookIntroScrollDistance > 0 && bookIntroAnimating && bookIntroState.equals("down")) {
                    bookIntroState = "up";
                    bookIntroAnimating = Boolean.FALSE;

                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction).measure(0, 0);
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction).getMeasuredWidth();
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction).getMeasuredHeight();
                    Log.d("BookInformation", "不同方法五行高 : " + rootView.findViewById(R.id.bookinformation_tv_bookintroduction).getHeight());
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).measure(0, 0);
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).getMeasuredWidth();
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).getMeasuredHeight();
                    Log.d("BookInformation", "不同方法全部高 : " + rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).getHeight());

                    LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).getHeight() + bookIntroScrollDistance
                    );
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).setLayoutParams(bookParams);

                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).setVisibility(View.VISIBLE);

                    // ViewPropertyAnimator starts on its own. translationYBy adds to the current
                    // offset, so expand and collapse must alternate for the block to return to
                    // zero; the state check above enforces that.
                    rootView.findViewById(R.id.bookinformation_anim).animate().translationYBy(bookIntroScrollDistance).setDuration(300L);
                    // Mode 1 shows the actionbar without the stepwise fade.
                    setActionBarAlpha(Boolean.TRUE, 1);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bookIntroAnimating = Boolean.TRUE;
                        }
                    }, 300L);

                    showMoreView.setText("收合");
                    return;
                }
                // Collapsing shrinks the wrapper back and slides the block up over 500 ms, but the
                // short text returns and the flag is released after 300 ms.
                if (bookIntroScrollDistance > 0 && bookIntroAnimating && bookIntroState.equals("up")) {
                    LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).getHeight() - bookIntroScrollDistance
                    );
                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).setLayoutParams(bookParams);

                    bookIntroState = "down";
                    bookIntroAnimating = Boolean.FALSE;

                    rootView.findViewById(R.id.bookinformation_anim).animate().translationYBy(-bookIntroScrollDistance).setDuration(500L);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.findViewById(R.id.bookinformation_tv_bookintroduction).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.bookinformation_tv_bookintroduction_all).setVisibility(View.GONE);
                            bookIntroAnimating = Boolean.TRUE;
                        }
                    }, 300L);
                    setActionBarAlpha(Boolean.TRUE, 1);
                    showMoreView.setText("展開");
                }
            }
        });

        Log.d("BookInformation", "1 :" + rootView.findViewById(R.id.layout_view).getMeasuredHeight());
        Log.d("BookInformation", "2 :" + rootView.findViewById(R.id.layout_view).getHeight());
        Log.d("BookInformation", "3 :" + rootView.findViewById(R.id.bookinformation_layout_all).getMeasuredHeight());
        Log.d("BookInformation", "4 :" + rootView.findViewById(R.id.bookinformation_layout_all).getHeight());
        ((SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1)).attachActivity(MyGlobalValue.getActivity());
        // Fills or hides the author block from globalValue.writerInfo; it runs last, after the
        // comment section.
        loadAuthor();
    }

    // 限制級作品需確認年齡
    private void showContentRatingDialog() {
        Log.d("BookInformation", "20180724 7");
        // Only a rating of exactly "限制級" is checked. The answer is stored in one app-wide
        // preference, not per book or account, so after one "18 or older" answer no restricted
        // book asks again.
        if (contentRatings[0].equals("限制級")) {
            contentRatingPrefs =
                    getContext().getSharedPreferences("sharedPreferences_BookinformationContentrating", Context.MODE_PRIVATE);
            final SharedPreferences.Editor contentRatingEditor = contentRatingPrefs.edit();

            if (contentRatingPrefs.getString("data", "false").equals("false")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("此作品為限制級");
                // The positive button is the under-18 answer and goes back; the negative button is
                // the confirmation and stores "true". Closing any other way, such as with the back
                // key, reaches the dismiss check with "false" still stored and also goes back.
                builder.setPositiveButton("我還未滿18歲", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                });
                builder.setNegativeButton("我已滿18歲了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes at once, so the dismiss listener, which runs after the
                        // button handler, already reads "true" and keeps the page open.
                        contentRatingEditor.putString("data", "true").commit();
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (contentRatingPrefs.getString("data", "false").equals("false")) {
                            ((MainActivity) getActivity()).onBackPressed();
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                // Dialog buttons exist only after show(), so the colors are set after it.
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.orange));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.orange));
            }
        }
    }

    // 依據書架中收藏或購買的狀態變更圖示
    private void updateCollectionState() {
        try {
            // Starts from "N" on every call, so a signed-out user, or a book missing from
            // globalValue.purchaseJsonArray, gets the plus icon and the shelf button tries to add
            // again.
            collectionState = "N";

            Log.d("BookInformation", "20180903 1");
            if (globalValue.loginToken != null && globalValue.loginToken != "") {

                JSONArray purchaseJsonArray = globalValue.purchaseJsonArray;
                // Reads the shelf list cached by the last loadMyShelf rather than sending a
                // request; a null list throws here, and the catch leaves the icon that initViews
                // set.
                for (int i = 0; i < purchaseJsonArray.length(); i++) {
                    if (purchaseJsonArray.getJSONObject(i).getString("id").equals(bookIds[0])) {
                        collectionState = !purchaseJsonArray.getJSONObject(i).getString("is_collection").equals("Y")
                                && !purchaseJsonArray.getJSONObject(i).getString("is_purchase").equals("Y") ? "N" : "Y";
                        break;
                    }
                }
                if (collectionState.equals("Y")) {
                    rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcasecheck);
                } else {
                    rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcaseplus);
                }
            } else {
                rootView.findViewById(R.id.bookinformation_collection_heart).setBackgroundResource(R.drawable.icon_bookcaseplus);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On tablets it swaps the phone and pad versions of the shelf and share blocks by orientation
     * and resizes the header; on every device it installs the scroll listener that fades the
     * actionbar.
     */
    private void adjustForOrientation() {
        if (globalValue.isTablet) {
            // The new thread only posts to the UI thread, so all view work still happens there,
            // queued after the current initViews call; that order is what lets it use layoutView,
            // which is assigned after this method is called.
            new Thread() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            int width = wm.getDefaultDisplay().getWidth();
                            wm.getDefaultDisplay().getHeight();

                            Configuration mConfiguration = getActivity().getResources().getConfiguration();

                            // Landscape hides the phone shelf and share layouts and shows the pad
                            // ones; any other orientation does the reverse.
                            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                System.out.println("20180614 现在是横屏 ");
                                rootView.findViewById(R.id.bookinformation_collection_layout1).setVisibility(View.GONE);
                                rootView.findViewById(R.id.bookinformation_collection_layout2).setVisibility(View.GONE);

                                rootView.findViewById(R.id.bookinformation_share_layout1).setVisibility(View.GONE);
                                rootView.findViewById(R.id.bookinformation_share_layout2).setVisibility(View.GONE);

                                rootView.findViewById(R.id.bookinformation_collection_layout1_pad).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.bookinformation_collection_layout2_pad).setVisibility(View.VISIBLE);

                                rootView.findViewById(R.id.bookinformation_share_layout1_pad).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.bookinformation_share_layout2_pad).setVisibility(View.VISIBLE);
                            } else {
                                System.out.println("20180614 现在是豎屏 ");
                                rootView.findViewById(R.id.bookinformation_collection_layout1).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.bookinformation_collection_layout2).setVisibility(View.VISIBLE);

                                rootView.findViewById(R.id.bookinformation_share_layout1).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.bookinformation_share_layout2).setVisibility(View.VISIBLE);

                                rootView.findViewById(R.id.bookinformation_collection_layout1_pad).setVisibility(View.GONE);
                                rootView.findViewById(R.id.bookinformation_collection_layout2_pad).setVisibility(View.GONE);

                                rootView.findViewById(R.id.bookinformation_share_layout1_pad).setVisibility(View.GONE);
                                rootView.findViewById(R.id.bookinformation_share_layout2_pad).setVisibility(View.GONE);
                            }

                            // 書封寬度為螢幕寬扣除收藏與分享區塊，高度依 3:4 比例
                            RelativeLayout.LayoutParams params;
                            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                System.out.println("20180614 现在是横屏 ");

                                final LinearLayout bookinformationCollectionlayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_collection_layout);
                                // measure(0, 0) measures with unspecified specs, so these are the
                                // blocks' natural content widths, not their laid-out widths.
                                bookinformationCollectionlayout.measure(0, 0);
                                int w = bookinformationCollectionlayout.getMeasuredWidth();
                                bookinformationCollectionlayout.getMeasuredHeight();

                                final LinearLayout bookinformationSharelayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_share_layout);
                                bookinformationSharelayout.measure(0, 0);
                                int x = bookinformationSharelayout.getMeasuredWidth();
                                bookinformationSharelayout.getMeasuredHeight();

                                // Both branches compute the same size: the cover width is the
                                // screen width minus the shelf and share widths, and the height is
                                // (coverWidth / 3) * 4 with integer division. For example, 1200 -
                                // 150 - 150 = 900 gives 1200, while 1000 gives 333 * 4 = 1332.
                                int coverWidth = (width - w - x);
                                Log.d("BookInformation", "20180614 書封寬度 = " + coverWidth + " = " + width + " - " + w + " - " + x);

                                int layoutViewHeight = (coverWidth / 3) * 4;
                                Log.d("BookInformation", "20180614 整體高度 = " + layoutViewHeight + " = ( " + coverWidth + " / 3 ) * 4");

                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int heightPixels = displayMetrics.heightPixels;
                                int widthPixels = displayMetrics.widthPixels;
                                // The header still spans the full screen width; only its height
                                // follows the cover-width calculation.
                                params = new RelativeLayout.LayoutParams(width, layoutViewHeight);
                            } else {
                                System.out.println("20180614 现在是豎屏 ");

                                final LinearLayout bookinformationCollectionlayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_collection_layout);
                                bookinformationCollectionlayout.measure(0, 0);
                                int w = bookinformationCollectionlayout.getMeasuredWidth();
                                bookinformationCollectionlayout.getMeasuredHeight();

                                final LinearLayout bookinformationSharelayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_share_layout);
                                bookinformationSharelayout.measure(0, 0);
                                int x = bookinformationSharelayout.getMeasuredWidth();
                                bookinformationSharelayout.getMeasuredHeight();

                                int coverWidth = (width - w - x);
                                Log.d("BookInformation", "20180614 書封寬度 = " + coverWidth + " = " + width + " - " + w + " - " + x);

                                int layoutViewHeight = (coverWidth / 3) * 4;
                                Log.d("BookInformation", "20180614 整體高度 = " + layoutViewHeight + " = ( " + coverWidth + " / 3 ) * 4");

                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                int heightPixels = displayMetrics.heightPixels;
                                int widthPixels = displayMetrics.widthPixels;
                                params = new RelativeLayout.LayoutParams(width, layoutViewHeight);
                            }

                            // Replaces the 16:12 header height set in initViews and swaps the
                            // phone separator lines for the pad ones.
                            layoutView.setLayoutParams(params);
                            rootView.findViewById(R.id.bookinformation_LatestChapte_line_ForPhone).setVisibility(View.GONE);
                            rootView.findViewById(R.id.bookinformation_LatestChapte_line_ForPad).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.bookinformation_text_line2_ForPhone).setVisibility(View.GONE);
                            rootView.findViewById(R.id.bookinformation_text_line2_ForPad).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }.start();
        } else {
            Log.d("BookInformation", "單書頁手機 ");
        }

        // 捲過上方圖片區塊時顯示 actionbar，捲回時隱藏
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The header height is read on every scroll event, so a tablet resize is picked
                // up.
                final int layoutViewHeight = rootView.findViewById(R.id.layout_view).getHeight();

                // Scrolling past the header's bottom edge while the bar is hidden starts the
                // fade-in; scrolling back above it while shown starts the fade-out. The "X" state
                // blocks both for 500 ms, longer than the roughly 180 ms fade, so fades never
                // overlap. With an 810 px header, scrolling to 900 shows the bar and scrolling
                // back to 700 hides it.
                if (scrollState == "false" && scrollY > layoutViewHeight) {
                    Log.d("BookInformation", "20180726 執行出現 : " + layoutViewHeight + " " + scrollX + " " + scrollY);
                    scrollState = "X";
                    setActionBarAlpha(Boolean.TRUE, 0);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollState = "true";
                        }
                    }, 500L);

                } else if (scrollState == "true" && scrollY < layoutViewHeight) {
                    Log.d("BookInformation", "20180726 執行隱藏 : " + layoutViewHeight + " " + scrollX + " " + scrollY);
                    scrollState = "X";
                    setActionBarAlpha(Boolean.FALSE, 0);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollState = "false";
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Fills the author block from globalValue.writerInfo, or hides it when that is null. Its
     * introduction toggle works like the book one, but moves the author-and-comment blocks.
     */
    private void loadAuthor() {
        if (globalValue.writerInfo != null) {
            try {
                // 加上亂數參數，避免取到快取的舊頭像
                String randomPicture = globalValue.writerInfo.get("writer_avatar").toString() + "?=" + (int) (Math.random() * 999.0 + 1.0) + " ";

                // Cropped to a 300×300 center square and drawn as a circle; a failed load shows
                // defaultcover.
                Picasso.with(getContext())
                        .load(randomPicture)
                        .error(R.drawable.defaultcover)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new CircleTransformation())
                        .resize(300, 300)
                        .centerCrop()
                        .into((ImageView) rootView.findViewById(R.id.bookinformation_authorimage));

                authorNameView = (TextView) rootView.findViewById(R.id.bookinformation_authorname);
                authorNameView.setText(globalValue.writerInfo.get("writer_nickname").toString());

                authorImageLayout = (LinearLayout) rootView.findViewById(R.id.bookinformation_authorimage_layout);
                // Shows the mask and loading view, then starts the follow-control call with type
                // "10" for the book's writer_account; a missing key is caught and nothing loads.
                authorImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Log.d("BookInformation", "20180426 前往作者資料頁 : " + globalValue.bookDetailJson.get("writer_account").toString());

                            globalValue.maskView.setVisibility(View.VISIBLE);
                            globalValue.loadingView.setVisibility(View.VISIBLE);

                            loadWriterFollow(getContext(), globalValue.bookDetailJson.get("writer_account").toString(), "10");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                authorIntroView = (TextView) rootView.findViewById(R.id.bookinformation_tv_authorintroduction);
                authorIntroView.setText(globalValue.writerInfo.get("writer_description").toString());

                authorIntroAllView = (TextView) rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all);
                authorIntroAllView.setText(globalValue.writerInfo.get("writer_description").toString());
                authorShowMoreView = (TextView) rootView.findViewById(R.id.bookinformation_tv_authorintroduction_showmore);
                authorShowMoreLineView = (TextView) rootView.findViewById(R.id.bookinformation_tv_authorintroduction_showmore_line);
                authorIntroState = "down";
                // Same one-second measure as the book introduction. A zero distance hides the
                // toggle and leaves a 1 dp line with a 20 dp bottom margin.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("BookInformation", "不同方法五行高 : " + rootView.findViewById(R.id.bookinformation_tv_authorintroduction).getHeight());
                        Log.d("BookInformation", "不同方法全部高 : " + rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).getHeight());
                        authorIntroScrollDistance = rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).getHeight() - rootView.findViewById(R.id.bookinformation_tv_authorintroduction).getHeight();
                        Log.d("BookInformation", "要移動的距離 : " + authorIntroScrollDistance);
                        if (authorIntroScrollDistance == 0) {
                            authorShowMoreView.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    Math.round(MyGlobalValue.dpToPx(1.0F, getContext()))
                            );
                            params.setMargins(0, 0, 0, Math.round(MyGlobalValue.dpToPx(20.0F, getContext())));
                            authorShowMoreLineView.setLayoutParams(params);
                        } else {
                            authorShowMoreView.setVisibility(View.VISIBLE);
                        }
                        rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).setVisibility(View.GONE);
                    }
                }, 1000L);

                rootView.findViewById(R.id.bookinformation_tv_authorintroduction_showmore).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("BookInformation", "onClick --> 顯示更多 ");

                        // Expanding grows the same _r wrapper that the book introduction uses, and
                        // the author-and-comment layout, by the distance, swaps in the full text
                        // and slides the move-and-comment block down over 300 ms.
                        if (authorIntroScrollDistance > 0 && authorIntroAnimating && authorIntroState.equals("down")) {
                            authorIntroState = "up";
                            authorIntroAnimating = Boolean.FALSE;

                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction).measure(0, 0);
                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction).getMeasuredWidth();
                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction).getMeasuredHeight();
                            Log.d("BookInformation", "不同方法五行高 : " + rootView.findViewById(R.id.bookinformation_tv_authorintroduction).getHeight());
                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).measure(0, 0);
                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).getMeasuredWidth();
                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).getMeasuredHeight();
                            Log.d("BookInformation", "不同方法全部高 : " + rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).getHeight());

                            LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).getHeight() + authorIntroScrollDistance
                            );
                            rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).setLayoutParams(bookParams);

                            LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    rootView.findViewById(R.id.bookinformation_AuthorAndComment_layout).getHeight() + authorIntroScrollDistance
                            );
                            rootView.findViewById(R.id.bookinformation_AuthorAndComment_layout).setLayoutParams(totalParams);

                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction).setVisibility(View.INVISIBLE);

                            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).setVisibility(View.VISIBLE);

                            rootView.findViewById(R.id.bookinformation_MoveAndComment_layout).animate().translationYBy(authorIntroScrollDistance).setDuration(300L);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    authorIntroAnimating = Boolean.TRUE;
                                }
                            }, 300L);

                            authorShowMoreView.setText("收合");
                            return;
                        }
                        // Collapsing reverses both heights and slides up over 500 ms; the short
                        // text returns and the flag is released after 300 ms.
                        if (authorIntroScrollDistance > 0 && authorIntroAnimating && authorIntroState.equals("up")) {
                            LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).getHeight() - authorIntroScrollDistance
                            );
                            rootView.findViewById(R.id.bookinformation_tv_bookintroduction_r).setLayoutParams(bookParams);

                            LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    rootView.findViewById(R.id.bookinformation_AuthorAndComment_layout).getHeight() - authorIntroScrollDistance
                            );
                            rootView.findViewById(R.id.bookinformation_AuthorAndComment_layout).setLayoutParams(totalParams);

                            authorIntroState = "down";
                            authorIntroAnimating = Boolean.FALSE;

                            rootView.findViewById(R.id.bookinformation_MoveAndComment_layout).animate().translationYBy(-authorIntroScrollDistance).setDuration(500L);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rootView.findViewById(R.id.bookinformation_tv_authorintroduction).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).setVisibility(View.GONE);
                                    authorIntroAnimating = Boolean.TRUE;
                                }
                            }, 300L);

                            authorShowMoreView.setText("展開");
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Without writer data, the photo, both introduction texts, the toggle and its line are
            // all hidden.
            rootView.findViewById(R.id.bookinformation_authorimage_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.bookinformation_tv_authorintroduction).setVisibility(View.GONE);
            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_all).setVisibility(View.GONE);
            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_showmore).setVisibility(View.GONE);
            rootView.findViewById(R.id.bookinformation_tv_authorintroduction_showmore_line).setVisibility(View.GONE);
        }
    }

    /**
     * Either opens the contents page at once, when a read or contents click is pending in
     * lastClickSource, or sets up the inline contents list. The source is cleared after the switch
     * so the next rebuild stays on this page; in that case directoryAdapter is not created.
     */
    private void initDirectory() {
        // 由閱讀或看完整目錄按鈕而來時，直接開啟目錄頁
        if (lastClickSource.equals("bookinformation_bt_read")) {
            FragmentUtils.FragmentSwitcher.switchPage(
                    getActivity(),
                    PageTypes.PageType.BookInformation,
                    BookInformationDirectoryFragment.newInstance(),
                    BookInformationDirectoryFragment.getPageType());

            lastClickSource = "";

            return;
        } else if (lastClickSource.equals("bookinformation_bt_go_directory")) {
            FragmentUtils.FragmentSwitcher.switchPage(
                    getActivity(),
                    PageTypes.PageType.BookInformation,
                    BookInformationDirectoryFragment.newInstance(),
                    BookInformationDirectoryFragment.getPageType());

            lastClickSource = "";

            return;
        }

        // The inline list uses the "PHONE_TYPE" adapter with "1" in a plain vertical
        // LinearLayoutManager.
        directoryAdapter = new BookInformationDirectoryAdapter(getActivity(), getContext(), "PHONE_TYPE", "1");
        directoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        directoryList.setAdapter(directoryAdapter);
    }

    private void loadComments() {

        // 尚無人評論
        if (globalValue.commentArray.length() == 0) {
            // With no comments, the all-comments link is hidden and the empty note shown; a
            // non-empty array leaves both as the layout defines them.
            allCommentView.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
        }

        commentTitleView.setText("評論");

        // A signed-in user opens the comment page in writing mode (TRUE); otherwise the link sets
        // pendingPage to this page and opens login.
        if (globalValue.loginToken != null && globalValue.loginToken != "") {
            commentGoView.setText("我要評論");
            commentGoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BookInformation", "登入評論 or 我要評論");

                    globalValue.maskView.setVisibility(View.VISIBLE);
                    globalValue.loadingView.setVisibility(View.VISIBLE);

                    FragmentUtils.FragmentSwitcher.switchPage(
                            getActivity(),
                            MyGlobalValue.getReaderType(),
                            BookInformationCommentFragment.newInstance(bookIds[0], Boolean.TRUE),
                            BookInformationCommentFragment.getPageType()
                    );
                }
            });
        } else {
            commentGoView.setText("登入評論");
            commentGoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("BookInformation", "登入評論 or 我要評論");

                    globalValue.pendingPage = PageTypes.PageType.BookInformation; // 登入後返回的頁面
                    MyGlobalValue.getActivity().openLoginFragment();
                }
            });
        }

        // The all-comments link opens the same comment page in list mode (FALSE), without the
        // mask.
        allCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("BookInformation", "看全部評論");

                FragmentUtils.FragmentSwitcher.switchPage(getActivity(),
                        MyGlobalValue.getReaderType(),
                        BookInformationCommentFragment.newInstance(bookIds[0], Boolean.FALSE),
                        BookInformationCommentFragment.getPageType());
            }
        });

        // A one-column staggered grid, so the comments show as a single vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        commentList.setLayoutManager(layoutManager);

        // The adapter is given "MostLikes", a null argument and bookIds[0]; its click callback
        // only logs.
        BookCommentAdapter commentAdapter = new BookCommentAdapter(getActivity(),
                getContext(),
                "MostLikes",
                null,
                bookIds[0]);
        commentList.setAdapter(commentAdapter);

        commentAdapter.itemClickListener = new BookCommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(String position) {
                Log.d("BookInformation", "點擊評論 : " + position);
            }
        };
    }

    // 以最新章節清單重建本書的章節紀錄
    void saveChapterRecord() {
        // Uses the same key rule as the product record: the account with a login token, otherwise
        // "GUEST".
        String account;
        if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
            account = globalValue.account;
        } else {
            account = "GUEST";
        }
        Log.d("BookInformation", "delete 似乎也會造成延遲");
        // Every chapter row for this book and account is removed before the insert, so the table
        // ends up holding only what the loop writes.
        globalValue.chapterStore.deleteByProductAndAccount(bookIds[0], account);
        try {
            // An empty or missing "list" throws here, after the delete; loadMyShelf is then
            // skipped.
            JSONArray chapterArray = globalValue.bookInfoJson.getJSONArray("list");
            // The loop body runs once, for index 0, so only the first chapter in the list is
            // stored, together with the whole bookInfoJson text.
            for (int i = 0; i <= 0; i++) {
                Log.d("BookInformation", "此處一直insert table 造成延遲");
                globalValue.chapterStore.insertChapter(bookIds[0], chapterArray.getJSONObject(0).getString("chapter_id"), account,
                        chapterArray.getJSONObject(0).getString("title"), chapterArray.getJSONObject(0).getString("isfree"),
                        chapterArray.getJSONObject(0).getString("point"),
                        chapterArray.getJSONObject(0).getString("publishtime"),
                        chapterArray.getJSONObject(0).getString("order"), chapterArray.getJSONObject(0).getString("ver"),
                        chapterArray.getJSONObject(0).getString("right"), globalValue.bookInfoJson.toString());
            }
            loadMyShelf(getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the page in place: it scrolls to the top, runs the same chain as message 1001
     * without touching the progress or loading views, and resets loadingFlag and clickCount so the
     * back buttons work again.
     */
    public final void reload() {
        scrollView.scrollTo(0, 0);
        initViews();
        bindListeners();
        updateCollectionState();
        showContentRatingDialog();
        globalValue.loadingFlag = Boolean.TRUE;
        globalValue.clickCount = 0;
    }

    // 以每 20ms 一階的方式漸變 actionbar 透明度
    public final void setActionBarAlpha(Boolean show, int mode) {
        if (show) {
            // Mode 1, used by the introduction toggles, skips the steps: a constant 1.0-to-1.0
            // AlphaAnimation held by fillAfter for one second, plus VISIBLE. It does not change
            // the view's own alpha value.
            if (mode == 1) {
                Log.d("BookInformation", "20180726 actionbar 出現 1");
                AlphaAnimation animation = new AlphaAnimation(1.0F, 1.0F);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(animation);
                set.setDuration(1000L);
                set.setFillAfter(true);
                homeLayout.startAnimation(set);
                homeLayout.setVisibility(View.VISIBLE);
                return;
            }
            Log.d("BookInformation", "20180726 actionbar 出現 0");
            // Each step sets one alpha value and posts the next 20 ms later, from 0.1 now to 1.0
            // about 180 ms later. Nothing cancels a running chain, so a hide started during a show
            // would mix values; the scroll listener's 500 ms lock keeps them apart.
            homeLayout.setAlpha(0.1F);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeLayout.setAlpha(0.2F);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            homeLayout.setAlpha(0.3F);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    homeLayout.setAlpha(0.4F);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            homeLayout.setAlpha(0.5F);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    homeLayout.setAlpha(0.6F);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            homeLayout.setAlpha(0.7F);
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    homeLayout.setAlpha(0.8F);
                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            homeLayout.setAlpha(0.9F);
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    homeLayout.setAlpha(1.0F);
                                                                                }
                                                                            }, 20L);
                                                                        }
                                                                    }, 20L);
                                                                }
                                                            }, 20L);
                                                        }
                                                    }, 20L);
                                                }
                                            }, 20L);
                                        }
                                    }, 20L);
                                }
                            }, 20L);
                        }
                    }, 20L);
                }
            }, 20L);
            return;
        }
        if (!show) {
            Log.d("BookInformation", "20180726 actionbar 隱藏");
            // The hide runs from 0.9 down to 0.0 in the same steps and ignores mode.
            homeLayout.setAlpha(0.9F);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeLayout.setAlpha(0.8F);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            homeLayout.setAlpha(0.7F);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    homeLayout.setAlpha(0.6F);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            homeLayout.setAlpha(0.5F);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    homeLayout.setAlpha(0.4F);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            homeLayout.setAlpha(0.3F);
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    homeLayout.setAlpha(0.2F);
                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            homeLayout.setAlpha(0.1F);
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    homeLayout.setAlpha(0.0F);
                                                                                }
                                                                            }, 20L);
                                                                        }
                                                                    }, 20L);
                                                                }
                                                            }, 20L);
                                                        }
                                                    }, 20L);
                                                }
                                            }, 20L);
                                        }
                                    }, 20L);
                                }
                            }, 20L);
                        }
                    }, 20L);
                }
            }, 20L);
        }
    }

    // 空字串時依評分資料更新星星，否則送出評分
    public final void updateScore(String score) {
        // An empty score redraws the stars from globalValue.ratingJson; a non-empty one is
        // submitted through sendScore with type "1" for globalValue.bookId under the current
        // account.
        if (score.equals("")) {
            String average_score = "";
            double doubleValue = 0.0;
            // If average_score is missing or not a number, doubleValue stays 0.0; average_score
            // keeps whatever text was read. score2View gets "/" plus the ppl count only when both
            // reads succeed.
            try {
                average_score = globalValue.ratingJson.getString("average_score");
                doubleValue = Double.parseDouble(average_score);
                String person = globalValue.ratingJson.getString("ppl");
                score2View.setText("/" + String.valueOf(person));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException nfe) {
                System.out.println("浮點數轉換錯誤");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("BookInformation", "20180503 string = " + average_score + " , double = " + doubleValue
                    + " , ceil(無條件進位) = " + Math.ceil(doubleValue) + " round(四捨五入) = " + Math.round(doubleValue));
            Log.d("BookInformation", "20180503 test 0.0 = " + Math.round(0.0) + " , test 1.4 = " + Math.round(1.4)
                    + " , test 2.5 = " + Math.round(2.5));

            // 非整數的分數以半顆星表示
            String scoreString = "";
            // Each open interval between whole numbers becomes that number plus a half, so 3.7
            // gives "3.5" and 0.2 gives "0.5", while exact whole values keep their own case.
            // Values below 0 or above 5 match nothing, so scoreString stays empty and the switch
            // changes neither the stars nor the label.
            if (doubleValue == 0.0) {
                scoreString = "0.0";
            } else if (0.0 < doubleValue && doubleValue < 1.0) {
                scoreString = "0.5";
            } else if (doubleValue == 1.0) {
                scoreString = "1.0";
            } else if (1.0 < doubleValue && doubleValue < 2.0) {
                scoreString = "1.5";
            } else if (doubleValue == 2.0) {
                scoreString = "2.0";
            } else if (2.0 < doubleValue && doubleValue < 3.0) {
                scoreString = "2.5";
            } else if (doubleValue == 3.0) {
                scoreString = "3.0";
            } else if (3.0 < doubleValue && doubleValue < 4.0) {
                scoreString = "3.5";
            } else if (doubleValue == 4.0) {
                scoreString = "4.0";
            } else if (4.0 < doubleValue && doubleValue < 5.0) {
                scoreString = "4.5";
            } else if (doubleValue == 5.0) {
                scoreString = "5.0";
            }

            Log.d("BookInformation", "20180503 scoreString = " + scoreString);
            // Stars fill from the first, so "3.5" gives three yellow stars, a half fourth and a
            // gray fifth. The label shows the raw average_score text, not the rounded bucket.
            switch (scoreString) {
                case "0.0":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_stargraysmall);
                    star2View.setImageResource(R.drawable.icon_stargraysmall);
                    star3View.setImageResource(R.drawable.icon_stargraysmall);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "0.5":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_starhalf);
                    star2View.setImageResource(R.drawable.icon_stargraysmall);
                    star3View.setImageResource(R.drawable.icon_stargraysmall);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "1.0":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_stargraysmall);
                    star3View.setImageResource(R.drawable.icon_stargraysmall);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "1.5":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_starhalf);
                    star3View.setImageResource(R.drawable.icon_stargraysmall);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "2.0":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_stargraysmall);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "2.5":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_starhalf);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "3.0":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_staryellowsmall);
                    star4View.setImageResource(R.drawable.icon_stargraysmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "3.5":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_staryellowsmall);
                    star4View.setImageResource(R.drawable.icon_starhalf);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "4.0":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_staryellowsmall);
                    star4View.setImageResource(R.drawable.icon_staryellowsmall);
                    star5View.setImageResource(R.drawable.icon_stargraysmall);
                    break;

                case "4.5":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_staryellowsmall);
                    star4View.setImageResource(R.drawable.icon_staryellowsmall);
                    star5View.setImageResource(R.drawable.icon_starhalf);
                    break;

                case "5.0":
                    score1View.setText(average_score);
                    star1View.setImageResource(R.drawable.icon_staryellowsmall);
                    star2View.setImageResource(R.drawable.icon_staryellowsmall);
                    star3View.setImageResource(R.drawable.icon_staryellowsmall);
                    star4View.setImageResource(R.drawable.icon_staryellowsmall);
                    star5View.setImageResource(R.drawable.icon_staryellowsmall);
                    break;

                default:
                    break;
            }

            // 收起評分視窗
            globalValue.scoreInputLayout.setVisibility(View.GONE);
            // Closes the rating input opened by the star click, both on first draw and once a
            // submit has been refreshed.
            globalValue.scoreFrame.setVisibility(View.GONE);
            return;
        }
        // The submit's reply, through sendScore's type "2" follow-up, calls this method again with
        // an empty score to redraw.
        sendScore(getContext(), "1", globalValue.account, globalValue.bookId, score);
    }

    /**
     * Asks the inline contents adapter to reload its data; directoryAdapter exists only when
     * initDirectory took its final branch, so the inline list must have been built.
     */
    public final void refreshDirectory() {
        Log.d("BookInformation", "20190128 購買章節後，如果前面有單書頁，就即時更新 : 更新");
        directoryAdapter.loadData(Boolean.TRUE);
    }

    /**
     * Builds the page once right away. After globalValue.loadingDelay it runs the rating check and
     * resets the back-button flags; 500 ms later it hides the loading views and closes an open
     * chapter list when returning from chapter content. It also registers a handler so message
     * 1001 rebuilds this page.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Created on the UI thread with no looper argument, so it handles messages on that
            // thread; anything that sends 1001 through globalValue.handler gets the progress view
            // hidden and the page rebuilt.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        globalValue.progressView.setVisibility(View.GONE);
                        globalValue.loadingFlag = Boolean.TRUE;
                        initViews();
                        bindListeners();
                        updateCollectionState();
                        showContentRatingDialog();
                        globalValue.hideLoadingViews();
                    }
                }
            };
            globalValue.handler = handler;

            // The same three steps as the 1001 rebuild, in the same order, with the rating check
            // deferred below.
            initViews();
            bindListeners();
            updateCollectionState();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showContentRatingDialog();
                    // loadingFlag true and clickCount 0 turn on the single-tap back handling;
                    // until now the false from onCreateView kept the back buttons inert.
                    globalValue.loadingFlag = Boolean.TRUE;
                    globalValue.clickCount = 0;

                    // The fade-out is skipped when the previous page was the author data page.
                    if (globalValue.lastReaderType != PageTypes.PageType.BookInformationAuthorData) {
                        globalValue.fadeOutView();
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.hideLoadingViews();

                            // The top back-stack entry name must be a PageType constant for
                            // valueOf here; when it is NovelChapterContent and the chapter list
                            // backdrop is visible, the list slides away.
                            int backStackCount = globalValue.fragmentManager.getBackStackEntryCount();
                            Log.d("BookInformation", "20180730 backStackCount 總數 : " + String.valueOf(backStackCount));

                            // 從章節內頁返回時收起章節清單
                            if (PageTypes.PageType.valueOf(globalValue.fragmentManager.getBackStackEntryAt(backStackCount - 1).getName())
                                    == PageTypes.PageType.NovelChapterContent) {
                                if (globalValue.chapterListBackdrop.getVisibility() == View.VISIBLE) {
                                    globalValue.slideChapterList("hide", Boolean.FALSE);
                                }
                            }
                        }
                    }, 500L);
                }
            }, globalValue.loadingDelay);

        } catch (Exception error) {
            error.printStackTrace();
            Log.d("BookInformation", "onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_bookinformation, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Clearing loadingFlag here makes the back buttons ignore taps until onActivityCreated's
        // delayed step sets it again.
        globalValue.loadingFlag = Boolean.FALSE;
        Log.d("BookInformation", "20180724 6");
        return rootView;
    }
}
