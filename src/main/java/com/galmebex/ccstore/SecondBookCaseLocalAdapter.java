package com.galmebex.ccstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adapter 讓 RecyclerView 取得需要的資料
 */
public final class SecondBookCaseLocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 定義
    private final String logTag = "SecondBookCaseLocalListAdapter"; // log tag
    private final int viewType_Book = 0; // 定義 viewType_Book 的 viewType 為 0

    private MyGlobalValue globalValue; // 定義 MyGlobalValue : MyGlobalValue.java
    private Activity activity;
    private Context context; // 定義 Context 變數，用來儲存 context
    private JSONArray bookArray; // 定義 JSONArray 變數，用來儲存全部下載書本的 JSONArray

    /**
     * The following arrays run parallel to bookList: index i in every array describes the same
     * book, and the adapter position is used directly as that index.
     */
    private String[] ids; // 定義 String 陣列， 用來儲存全部下載書本的 metadata id
    private String[] titles; // 定義 String 陣列， 用來儲存全部下載書本的 title
    private String[] coverUrls;
    private String[] authors;
    private String[] reservedA;
    private String[] reservedB;
    private String[] statuses;
    private String[] mainCategories;
    private String[] subCategories;
    private String[] contentTypes;
    private String[] contentRatings;
    private String[] publishTimes;
    private String[] localPaths; // 定義 String 陣列， 用來儲存全部下載書本的 local path
    private String[] reservedC;
    private String[] isShelf;
    private String[] readProhibition;

    // 定義 checked 狀態變數，用來儲存所有下載書的狀態
    private List<Boolean> checkedStates;
    // 定義已選取的 ids 變數
    private List<String> selectedIds;

    // 定義 ClickListener
    private ItemClickListener clickListener = null;

    /**
     * 建構子
     */
    public SecondBookCaseLocalAdapter(Activity activity, Context context) {
        // The arrays below are sized and filled only once, here. bookArray is the same object as
        // globalValue.localBookJson, so getItemCount follows any later change to that list while the
        // per-field arrays keep their original length.
        this.activity = activity;
        this.context = context;
        // 向 MyGlobalValue 取得全域物件
        globalValue = (MyGlobalValue) this.activity.getApplication();

        // 宣告 bookArray
        this.bookArray = new JSONArray();
        // 宣告 checkedStates
        this.checkedStates = new ArrayList<>();
        // 宣告 selectedIds
        this.selectedIds = new ArrayList<>();

        // 對 bookArray 進行操作
        {
            // 取得 globalValue.localBookJson
            bookArray = globalValue.localBookJson;

            // 宣告集合陣列
            ids = new String[bookArray.length()];
            titles = new String[bookArray.length()];
            coverUrls = new String[bookArray.length()];
            authors = new String[bookArray.length()];
            reservedA = new String[bookArray.length()];
            reservedB = new String[bookArray.length()];
            statuses = new String[bookArray.length()];
            mainCategories = new String[bookArray.length()];
            subCategories = new String[bookArray.length()];
            contentTypes = new String[bookArray.length()];
            contentRatings = new String[bookArray.length()];
            publishTimes = new String[bookArray.length()];
            localPaths = new String[bookArray.length()];
            reservedC = new String[bookArray.length()];
            isShelf = new String[bookArray.length()];
            readProhibition = new String[bookArray.length()];

            for (int i = 0; i < bookArray.length(); i++) {
                // Each row has its own try block, so one bad book object affects only its own row.
                // Fields are filled in key order, and every field after the first missing key
                // stays null. onBindViewHolder later calls equals on isShelf and readProhibition,
                // so every book object needs all of these keys.
                try {
                    // 為集合陣列加值
                    ids[i] = bookArray.getJSONObject(i).getString("id");
                    titles[i] = bookArray.getJSONObject(i).getString("title");
                    coverUrls[i] = bookArray.getJSONObject(i).getString("imgcover");
                    authors[i] = bookArray.getJSONObject(i).getString("author");
                    statuses[i] = bookArray.getJSONObject(i).getString("status_status");
                    mainCategories[i] = bookArray.getJSONObject(i).getString("main_category");
                    subCategories[i] = bookArray.getJSONObject(i).getString("sub_category");
                    contentTypes[i] = bookArray.getJSONObject(i).getString("contenttype");
                    contentRatings[i] = bookArray.getJSONObject(i).getString("contentrating");
                    publishTimes[i] = bookArray.getJSONObject(i).getString("publishtime");
                    // The local path is taken by index from globalValue.localBookIds, so that
                    // list must follow bookList order and be at least as long. A shorter list
                    // throws here, the generic catch absorbs it, and isShelf and readProhibition
                    // for that row stay null.
                    localPaths[i] = globalValue.localBookIds[i];
                    isShelf[i] = bookArray.getJSONObject(i).getString("is_shelf");
                    readProhibition[i] = bookArray.getJSONObject(i).getString("read_prohibition");
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        // 對 checkedStates 進行操作
        {
            // When there are books, checkedStates gets exactly one entry per book, in the same
            // order as ids. Binding and clicks index it by adapter position.
            if (bookArray.length() > 0) {
                // 如果 bookArray 內有資料
                if (globalValue.selectAll) {
                    // 如果 全選
                    for (int i = 0; i < bookArray.length(); i++) {
                        // 就將每本書的狀態都設成 checked
                        checkedStates.add(true);
                    }
                } else {
                    // 如果 沒有全選
                    for (int i = 0; i < bookArray.length(); i++) {
                        // 就將每本書的狀態都設成 unchecked
                        checkedStates.add(false);
                    }
                }
            } else {
                // 如果 bookArray 沒有資料
                if (globalValue.selectAll) {
                    // 如果 全選
                    for (int i = 0; i < 5; i++) {
                        // 就將每本書的狀態都設成 checked
                        checkedStates.add(true);
                    }
                } else {
                    // 如果 沒有全選
                    for (int i = 0; i < 5; i++) {
                        if (i == 0 || i == 2 || i == 5 || i == 9 || i == 10) {
                            // 第一本、第三本、第六本、第十本、第十一本設成 checked
                            checkedStates.add(true);
                        } else {
                            // 其餘設成 unchecked
                            checkedStates.add(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type. onCreateViewHolder returns null for any other value, so any
        // new type needs a branch there.
        return viewType_Book;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == viewType_Book) {
            // ViewType 是 viewType_Book 的話 回傳 item_Book 的 ViewHolder
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_secondbookcase_local_line, parent, false);
            RecyclerView.ViewHolder vh = new ItemViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    if (clickListener != null) {
                        itemView.getTag();
                    }
                }
            });
            return vh;
        }

        // 回傳空的 ViewHolder
        return null;
    }

    /**
     * 實作有圖片和文字 text 的 ViewHolder
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage; // 圖片
        RelativeLayout imgLayout;
        RelativeLayout shelfLayout;
        RelativeLayout prohibitionLayout;
        TextView titleText; // 標題
        TextView authorText; // 作者
        LinearLayout bottomLayout;
        RelativeLayout allLayout;
        LinearLayout contentLayout;
        LinearLayout tempLayout; // 下一行暫時用來占格的 layout
        ImageView checkImage; // 選取時會用到的 check 圖示

        /**
         * This is an inner class, so it reads globalValue and context from the adapter. Those
         * fields must already be set, which the constructor does before any holder exists.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            // 取得 coverImage coverImage : 書的封面
            coverImage = itemView.findViewById(R.id.adapter_secondbookcase_img);
            // 取得 imgLayout : 封面圖的 layout
            imgLayout = itemView.findViewById(R.id.adapter_secondbookcase_img_layout);
            // 取得 shelfLayout : 下架標籤的 layout
            shelfLayout = itemView.findViewById(R.id.adapter_secondbookcase_img_is_shelf);
            // 取得 prohibitionLayout : 禁止閱覽的 layout
            prohibitionLayout = itemView.findViewById(R.id.adapter_secondbookcase_img_read_prohibition);

            // 取得 titleText : 書名
            titleText = itemView.findViewById(R.id.adapter_secondbookcase_tv1);
            // 取得 authorText
            authorText = itemView.findViewById(R.id.adapter_secondbookcase_tv2);
            // 取得 bottomLayout : 書名和作者的 layout
            bottomLayout = itemView.findViewById(R.id.adapter_secondbookcase_L);
            // 取得 allLayout : 最上層的 layout
            allLayout = itemView.findViewById(R.id.adapter_secondbookcase_all);
            // 取得 contentLayout
            contentLayout = itemView.findViewById(R.id.adapter_secondbookcase_layout);
            // 取得 tempLayout
            tempLayout = itemView.findViewById(R.id.adapter_secondbookcase_temp);
            // 取得 checkImage
            checkImage = itemView.findViewById(R.id.adapter_secondbookcase_check);

            // check 若為 pad 狀態，處理元素大小、間距
            if (globalValue.isTablet) {
                // 為了 pad 進行的 layout 參數設定
                LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(150, context)));
                // 將 匯入的 layout 參數設定為 allLayout 的 layout 參數
                allLayout.setLayoutParams(parameter);

                // 為了 pad 進行的 layout 參數設定
                RelativeLayout.LayoutParams parameter_contentLayout = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.round(MyGlobalValue.dpToPx(118, context)));
                // The margins are 15 dp top, 25 dp right and 15 dp bottom. These are truncated
                // with a cast, while the sizes above use Math.round, so the two can differ by one
                // pixel.
                parameter_contentLayout.setMargins(0, (int) MyGlobalValue.dpToPx(15, context), (int) MyGlobalValue.dpToPx(25, context), (int) MyGlobalValue.dpToPx(15, context));
                // 將 匯入的 layout 參數設定為 contentLayout 的 layout 參數
                contentLayout.setLayoutParams(parameter_contentLayout);

                // 為了 pad 進行的 layout 參數設定
                LinearLayout.LayoutParams parameter_img = new LinearLayout.LayoutParams(
                        Math.round(MyGlobalValue.dpToPx(90, context)), Math.round(MyGlobalValue.dpToPx(118, context)));
                // 將 匯入的 layout 參數設定為 img layout 的 layout 參數
                imgLayout.setLayoutParams(parameter_img);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            // 設定標籤
            holder.itemView.setTag(logTag + position);

            // refreshSelection is a one-shot request. The first bind that sees it rewrites every
            // checked state from selectAll and then clears the flag, so later binds keep the
            // user's individual toggles.
            if (globalValue.refreshSelection) {
                if (globalValue.selectAll) {
                    // 如果 全選
                    for (int i = 0; i < checkedStates.size(); i++) {
                        // 就將每本書的狀態都設成 checked
                        checkedStates.set(i, true);
                    }
                    // 清空已選取的 ids 變數
                    selectedIds.clear();
                    // 重新將已選取加入 ids
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            selectedIds.add(ids[i]);
                        }
                    }
                } else {
                    // 如果 沒有全選
                    for (int i = 0; i < checkedStates.size(); i++) {
                        // 就將每本書的狀態都設成 unchecked
                        checkedStates.set(i, false);
                    }
                    // 清空已選取的 ids 變數
                    selectedIds.clear();
                }

                // 將 selectedIds 回存到 globalValue.selectedBookIds
                globalValue.selectedBookIds = selectedIds;
                globalValue.refreshSelection = false;
            }

            // 判斷 isShelf 和 readProhibition 來決定 ImageView 需不需要使用 Glide
            // 有書的情況
            if (bookArray.length() > 0) {
                // 若有封面連結，使用本機的封面檔
                if (coverUrls[position].length() > 0) {

                    // An off-shelf, read-prohibited book always shows the default cover, even if a
                    // cover file exists. NO_CACHE and NO_STORE keep this image out of Picasso's
                    // memory cache. RGB_565 uses 2 bytes per pixel instead of 4.
                    if (isShelf[position].equals("N") && readProhibition[position].equals("Y")) {
                        // 下架且禁止閱讀
                        Picasso.with(context).load(R.drawable.defaultcover)
                                .error(R.drawable.defaultcover).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .config(Bitmap.Config.RGB_565).into(((ItemViewHolder) holder).coverImage);

                    } else {
                        // Step1. 準備路徑
                        // 彙整使用者路徑
                        String bookCoverFolderPath;
                        // A null or empty account falls back to the GUEST folder, so guest covers
                        // and account covers live in separate trees.
                        if (globalValue.account == null || globalValue.account.equals("")) {
                            bookCoverFolderPath = "GUEST";
                        } else {
                            bookCoverFolderPath = ((globalValue.loginToken == null || globalValue.loginToken.equals("")) ? "GUEST" : globalValue.account);
                        }
                        // 彙整書本封面路徑
                        bookCoverFolderPath = bookCoverFolderPath + "/BookCover/" + ids[position] + "/";
                        // 準備路徑
                        File bookCoverPath = new File(activity.getExternalFilesDir(bookCoverFolderPath).getPath()
                                + "/", "BookCover.jpg");

                        // Step2. 使用 Glide 進行 image 的設置
                        Glide.with(context).load(bookCoverPath).error(R.drawable.defaultcover)
                                .into(((ItemViewHolder) holder).coverImage);
                    }

                } else {
                    // 用 Picasso 進行 image 的設置
                    Picasso.with(context).load(R.drawable.defaultcover).fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565).into(((ItemViewHolder) holder).coverImage);
                }

                // 文字的部分
                // 設定書名
                ((ItemViewHolder) holder).titleText.setText(titles[position]);
                // 設定第二排字：作者
                ((ItemViewHolder) holder).authorText.setText(authors[position]);

            } else {
                // 沒有書的情況
                // 用預設封面 和 文字取代

                // 設定書本封面
                Picasso.with(context).load(R.drawable.defaultcover).into(((ItemViewHolder) holder).coverImage);
                // 設定書名
                ((ItemViewHolder) holder).titleText.setText("\u9b54\u795e\u4ed9\u738b");
                // 設定第二排字
                ((ItemViewHolder) holder).authorText.setText("\u4f5c\u8005\uff0f\u8f2a\u8ff4\u65b0\u751f");
            }

            // 設定編輯模式下的功能
            if (globalValue.editMode) {
                // globalValue.editMode 為 true，表示目前在編輯模式

                // 設定 check 的部分，讓使用者可以選取
                ((ItemViewHolder) holder).tempLayout.setVisibility(View.GONE);
                ((ItemViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
                // checkedStates must hold an entry for every bound position, or get throws.
                if (checkedStates.get(position)) {
                    Picasso.with(context).load(R.drawable.icon_clickon)
                            .into(((ItemViewHolder) holder).checkImage);
                } else {
                    Picasso.with(context).load(R.drawable.icon_clickoff)
                            .into(((ItemViewHolder) holder).checkImage);
                }
            } else {
                // globalValue.editMode 為 false，表示目前不在編輯模式
                ((ItemViewHolder) holder).tempLayout.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).checkImage.setVisibility(View.GONE);
            }

            // 點擊功能
            {
                // 匯入所點擊到的 layout 元件，並設定監聽器
                ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // 加入短暫時間內控制用來避免使用者動作過快

                        if (!globalValue.clickLocked) {
                            if (bookArray.length() > 0) {
                                // 如果 bookArray 的長度大於 0
                                if (globalValue.editMode) {
                                    // globalValue.editMode 為 true，表示在編輯模式
                                    // 先取得 position 的狀態，進行反向並調整 globalValue.selectedCount 的狀態
                                    if (checkedStates.get(position)) {
                                        // 如果 checkedState 的狀態為 true
                                        // 將 checkedState 的狀態設為 false
                                        checkedStates.set(position, false);
                                        // 設定 check icon 的圖像為沒選取
                                        Picasso.with(context).load(R.drawable.icon_clickoff)
                                                .into(((ItemViewHolder) holder).checkImage);

                                        // 將 globalValue.selectedCount 的數字減少 1
                                        globalValue.selectedCount = globalValue.selectedCount - 1;
                                    } else {
                                        // 如果 checkedState 的狀態為 false
                                        // 將 checkedState 的狀態設為 true
                                        checkedStates.set(position, true);
                                        // 設定 check icon 的圖像為已選取
                                        Picasso.with(context).load(R.drawable.icon_clickon)
                                                .into(((ItemViewHolder) holder).checkImage);

                                        // 將 globalValue.selectedCount 的數字增加 1
                                        globalValue.selectedCount += 1;
                                    }

                                    /* 更新 TopBar 和 BottomBar */
                                    globalValue.selectedCountTop.setText("\u5df2\u9078\u64c7 " + globalValue.selectedCount + " \u672c");
                                    // The count is concatenated into a String on purpose.
                                    // TextView.setText with a bare int treats the value as a
                                    // string resource id, not as text.
                                    globalValue.selectedCountBottom.setText("" + globalValue.selectedCount);

                                    // 設定正確選取
                                    selectedIds.clear();
                                    // The id list is rebuilt from all states rather than by adding
                                    // or removing one id. That way it holds no duplicates and its
                                    // order always follows the book list order.
                                    for (int i = 0; i < checkedStates.size(); i++) {
                                        // 依序從 checkedStates 取出每一個狀態，判斷是否是選取狀態
                                        if (checkedStates.get(i)) {
                                            // 若是選取狀態，則將 ids[i] 加入 selectedIds
                                            selectedIds.add(ids[i]);
                                        }
                                    }

                                    // 將 selectedIds 回存到 globalValue.selectedBookIds
                                    globalValue.selectedBookIds = selectedIds;
                                } else {
                                    // globalValue.editMode 為 false，表示不在編輯模式

                                    // 進入書的頁面
                                    if (bookArray.length() > 0) {
                                        // 若下載的書本裡面有書
                                        // 儲存點擊到的書的 id
                                        globalValue.bookId = ids[position];

                                        // An "N" is_shelf is sent to the off-shelf handler along
                                        // with the title and the constant 1. Both branches do
                                        // nothing unless the fragment in R.id.fragment_layout is a
                                        // SecondBookCaseFragment.
                                        if (isShelf[position].equals("N")) {
                                            // 此書已下架
                                            if (globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment) {
                                                ((SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).handleOffShelfBook(titles[position], localPaths[position], readProhibition[position], 1);
                                            }
                                        } else {
                                            if (globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof SecondBookCaseFragment) {
                                                ((SecondBookCaseFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).handleOnShelfBook(context, localPaths[position], readProhibition[position]);
                                            }
                                        }

                                    } else {
                                        // 若下載的書本裡面沒有書
                                        Log.d(logTag, "\u975e\u7de8\u8f2f\u72c0\u614b\uff0c\u76f4\u63a5\u8df3\u9801 " + position);
                                    }
                                }
                            } else {
                                // 如果 bookArray 的長度等於 0
                                // 先取得 position 的狀態，進行反向並調整 globalValue.selectedCount 的狀態
                                if (checkedStates.get(position)) {
                                    // 如果 checkedState 的狀態為 true
                                    // 將 checkedState 的狀態設為 false
                                    checkedStates.set(position, false);
                                    // 設定 check icon 的圖像為沒選取
                                    Picasso.with(context).load(R.drawable.icon_clickoff)
                                            .into(((ItemViewHolder) holder).checkImage);

                                    // 將 globalValue.selectedCount 的數字減少 1
                                    globalValue.selectedCount = globalValue.selectedCount - 1;
                                } else {
                                    // 如果 checkedState 的狀態為 false
                                    // 將 checkedState 的狀態設為 true
                                    checkedStates.set(position, true);
                                    // 設定 check icon 的圖像為已選取
                                    Picasso.with(context).load(R.drawable.icon_clickon)
                                            .into(((ItemViewHolder) holder).checkImage);

                                    // 將 globalValue.selectedCount 的數字增加 1
                                    globalValue.selectedCount += 1;
                                }

                                /* 更新 TopBar 和 BottomBar */
                                globalValue.selectedCountTop.setText("\u5df2\u9078\u64c7 " + globalValue.selectedCount + " \u672c");
                                globalValue.selectedCountBottom.setText("" + globalValue.selectedCount);
                            }
                        }
                    }
                });
            }

            // 重新將 selectedCount 歸零
            globalValue.selectedCount = 0;

            // 更新目前已選數量
            for (int i = 0; i < checkedStates.size(); i++) {
                // Every bind recounts the selection from scratch and overwrites the counter kept
                // by the click handler. For example, three checked entries out of five always ends
                // at 3. The bar texts are rewritten on every loop pass and the last pass wins.
                // With no entries the count becomes 0 and the texts are left as they were.
                if (checkedStates.get(i)) {
                    globalValue.selectedCount = globalValue.selectedCount + 1;
                }
                /* 更新 TopBar 和 BottomBar */
                globalValue.selectedCountTop.setText("\u5df2\u9078\u64c7 " + globalValue.selectedCount + " \u672c");
                globalValue.selectedCountBottom.setText("" + globalValue.selectedCount);
            }

            // 將兩種標籤樣式隱藏
            ((ItemViewHolder) holder).shelfLayout.setVisibility(View.GONE);
            ((ItemViewHolder) holder).prohibitionLayout.setVisibility(View.GONE);

            // 依情況顯示標籤樣式
            if (isShelf[position].equals("N") && readProhibition[position].equals("N")) {
                // 顯示下架字樣
                ((ItemViewHolder) holder).shelfLayout.setVisibility(View.VISIBLE);

            } else if (isShelf[position].equals("N") && readProhibition[position].equals("Y")) {
                // 顯示禁止閱讀的下架圖
                ((ItemViewHolder) holder).prohibitionLayout.setVisibility(View.VISIBLE);

            }

            // 加入短暫時間內控制用來避免使用者動作過快
            if (globalValue.clickLocked) {
                // new Handler() attaches to the Looper of the current thread, which is the main
                // thread during binding. Each bind that sees the lock posts its own reset, so
                // several resets may queue up. Each one only writes false, so the extra ones are
                // harmless.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        globalValue.clickLocked = false;
                    }
                }, 500);
            }
        }
    }

    @Override
    public int getItemCount() {
        // 回傳 bookArray 的長度

        if (bookArray.length() > 0) {
            // 如果 有書
            return bookArray.length();
        } else {
            // 如果 沒有書
            return 0;
        }
    }

    // 點擊監聽介面
    public interface ItemClickListener {
    }

}
