/*
 * Feeds a RecyclerView with book rows taken from the book list held on the MyGlobalValue
 * application object. refreshData copies each book's JSON fields into parallel string arrays, and
 * onBindViewHolder reads those arrays by position, so refreshData must run before any row is
 * bound; the constructor does this. getItemCount and getItemViewType set how many rows there are
 * and which holder onCreateViewHolder inflates. Search rows report taps through
 * OnItemClickListener, using the id stored as the row's tag. Callers change the footer text with
 * setLoadState, which redraws the list.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds rows from globalValue.visibleBooks. Every row is a search-style item, and one extra footer
 * row is added when the list holds at least 15 books. The phone and pad holders are wired up in
 * onCreateViewHolder, but getItemViewType never returns their types.
 */
public final class BookInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String logTag = "BookInformationAuthorDataBookViewPagerAdapter";
    private Activity activity;
    private Context context;
    private View rootView;
    private JSONArray books;
    /**
     * getItemCount compares this against "PHONE_TYPE", "PAD_TYPE" and "Search_Type"; a value that
     * matches none of them leaves the count at 4.
     */
    private String deviceType = "";// 顯示類型 (PHONE_TYPE / PAD_TYPE / Search_Type)

    private final int TYPE_PHONE = 0; // 手機
    private final int TYPE_PAD = 1; // 平板
    private final int TYPE_SEARCH = 2; // 搜尋

    private MyGlobalValue globalValue; // global values

    /**
     * These are parallel arrays indexed by adapter position, each as long as books. The footer
     * sits at position books.length(), so it has no entry in them and onBindViewHolder never reads
     * them for it.
     */
    private String[] ids; // 書籍記錄id
    private String[] titles; // 書籍記錄名稱
    private String[] coverUrls; // 書籍封面圖片
    private String[] authors; // 書籍作者
    private String[] publishTimes; // 書籍出版日期
    private String[] summaries; // 書籍簡介
    private String[] mainCategories; // 書籍主分類
    private String[] subCategories; // 書籍次分類

    /**
     * refreshData rebuilds this list on each call, whatever the number of books.
     */
    private List<Boolean> flags;// 收藏紀錄

    // adapter更新範圍
    private int oldCount = 0;
    /**
     * newCount follows the same rule as the search-type count in getItemCount: the book count,
     * plus one footer row once there are 15 books or more.
     */
    private int newCount = 0;

    /**
     * The footer view type is kept apart from the row types 0 to 2. The three STATE codes are the
     * loadState values that the footer switch in onBindViewHolder turns into text.
     */
    private final int VIEW_TYPE_FOOTER = 999;
    private final int STATE_LOADING_NEW = 998;
    private final int STATE_LOADING = 997;
    private final int STATE_ALL_LOADED = 996;

    // default 的時候不顯示
    int loadState = 0;
    // 點擊事件
    OnItemClickListener onItemClickListener = null;

    /**
     * item click listener
     */
    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    /**
     * Holds the cover and the three text views of adapter_search_type, so each bind reuses them
     * instead of looking them up again.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView authorText;
        TextView summaryText;

        public ItemViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.adapter_image_text_img);
            titleText = view.findViewById(R.id.adapter_image_text_tv1);
            authorText = view.findViewById(R.id.adapter_image_text_tv2);
            summaryText = view.findViewById(R.id.adapter_image_text_tv3);
        }
    }

    final class PhoneTypeViewHolder extends RecyclerView.ViewHolder {
        /**
         * These initialisers read the adapter's rootView field, not the view argument.
         * onCreateViewHolder must therefore assign the freshly inflated layout to rootView before
         * it constructs this holder.
         */
        TextView titleView = rootView.findViewById(R.id.adapter_phone_type_tv1);
        LinearLayout leftLayout = rootView.findViewById(R.id.adapter_phone_type_LinearLayout1);
        LinearLayout rightLayout = rootView.findViewById(R.id.adapter_phone_type_LinearLayout2);

        public PhoneTypeViewHolder(View view) {
            super(view);

        }
    }

    final class PadTypeViewHolder extends RecyclerView.ViewHolder {
        public PadTypeViewHolder(View view) {
            super(view);
        }
    }

    // adapter_pulluploading_footer
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadingText;
        ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * The activity supplies the application object, cast to MyGlobalValue. refreshData(false)
     * fills the arrays without a notify, because no RecyclerView has this adapter yet while it is
     * being built.
     */
    public BookInformationAdapter(Activity activity, Context context, String deviceType) {
        super();
        this.activity = activity;
        this.context = context;
        this.deviceType = deviceType;
        globalValue = (MyGlobalValue) this.activity.getApplication();
        this.refreshData(false);
    }

    // 設置加載狀態
    public void setLoadState(int loadState) {
        // notifyDataSetChanged rebinds every visible row, not just the footer, so the new state
        // text shows wherever the footer currently sits.
        this.loadState = loadState;
        // 重新刷新
        notifyDataSetChanged();
    }

    /**
     * Reloads the parallel arrays from globalValue.visibleBooks. The old length is taken before the
     * swap, and the whole list is then redrawn. Example: 20 old books and
     * 25 new ones give oldCount 20 and newCount 26.
     */
    public void refreshData(Boolean flag) {

        // getJSONObject throws JSONException if an element is not an object. That stops the loop,
        // later slots stay null, and the catch only prints the stack trace.
        try {
            Log.d(logTag, "20180515 準備處理 adapter ");
            // adapter更新範圍
            if (this.books == null) {
                this.oldCount = 0;
            } else {
                this.oldCount = this.books.length();
            }
            // Only the reference is kept. getItemCount and getItemViewType read books.length()
            // live, while the string arrays keep the length they had here.
            this.books = globalValue.visibleBooks;

            // adapter更新範圍
            if (this.books.length() >= 15) {
                // +1代表要顯示上拉加載文字
                this.newCount = this.books.length() + 1;
            } else {
                this.newCount = this.books.length();
            }

            // 創建數據量大小(所有元素數目)
            ids = new String[books.length()];
            titles = new String[books.length()];
            coverUrls = new String[books.length()];
            authors = new String[books.length()];
            mainCategories = new String[books.length()];
            subCategories = new String[books.length()];
            publishTimes = new String[books.length()];
            summaries = new String[books.length()];

            // All arrays share one index per book. If a key is missing, optString gives an empty
            // string and the loop carries on with the next book. The arrays keep their full length.
            for (int i = 0; i < books.length(); i++) {
                ids[i] = this.books.getJSONObject(i).optString("id");
                titles[i] = this.books.getJSONObject(i).optString("title");
                // 書籍圖片
                coverUrls[i] = this.books.getJSONObject(i).optString("imgcover");
                authors[i] = this.books.getJSONObject(i).optString("author");
                mainCategories[i] = this.books.getJSONObject(i).optString("main_category");
                subCategories[i] = this.books.getJSONObject(i).optString("sub_category");
                publishTimes[i] = this.books.getJSONObject(i).optString("publishtime");
                // Html.fromHtml parses the summary's markup, and toString keeps only the text,
                // dropping the tags.
                summaries[i] = Html.fromHtml(this.books.getJSONObject(i).optString("summary")).toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 收藏紀錄
        flags = new ArrayList<Boolean>();
        // Always six entries, true only at index 1 and 2.
        for (int i = 0; i < 6; i++) {
            if (i == 1 || i == 2) {
                flags.add(true);
            } else {
                flags.add(false);
            }
        }

        // With false, the data is replaced without telling the RecyclerView; the constructor
        // relies on this.
        if (flag) {
            Log.d(logTag, "20180515 準備處理 notifyData ");
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The default of 4 covers the phone and pad types. For Search_Type, 14 books give 14 rows
        // and 15 books give 16, with the footer last.
        int itemCount = 4;
        if (deviceType == "PHONE_TYPE") {
            itemCount = 4;
        } else if (deviceType == "PAD_TYPE") {
            itemCount = 4;
            // 搜尋
        } else if (deviceType == "Search_Type") {
            // adapter更新範圍
            if (this.books.length() >= 15) {
                // +1代表要顯示上拉加載文字
                itemCount = this.books.length() + 1;
            } else {
                itemCount = this.books.length();
            }
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 is TYPE_SEARCH. Because the footer test calls getItemCount, a search list of 20 books
        // has 21 rows: positions 0 to 19 are books and position 20 is the footer.
        int item = 2;
        // 位置+1(最後一個) 代表移動到最後要顯示上拉的按鈕
        // 其餘都是 TYPE_SEARCH
        if (this.books.length() >= 15) {
            if (position + 1 == getItemCount()) {
                return VIEW_TYPE_FOOTER;
            }
        }
        return item;
    }

    // 包含有上拉加載畫面
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhoneTypeViewHolder) { // 手機類型
            // task 只建立, 未被執行
            final Runnable task = new Runnable() {
                public void run() {
                    Button[] button = new Button[9];
                    ((PhoneTypeViewHolder) holder).titleView.setText(globalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel) + String.valueOf(position));
                    // 計算寬度
                    WindowManager windowbManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

                    int deviceWidth = windowbManager.getDefaultDisplay().getWidth();
                    int deviceHeight = windowbManager.getDefaultDisplay().getHeight();

                    int dpPadding = 42;
                    int padding = Math.round(MyGlobalValue.dpToPx(dpPadding, context));

                    // The screen width minus 42dp of padding is split evenly between the left and
                    // right columns. For example, if the padding converts to 126px, a 1080px
                    // screen gives (1080 - 126) / 2 = 477px per column.
                    int widgetWidth = (deviceWidth - padding) / 2;

                    LinearLayout.LayoutParams divDetailBtnLayoutParams = new LinearLayout.LayoutParams(widgetWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    ((PhoneTypeViewHolder) holder).leftLayout.setLayoutParams(divDetailBtnLayoutParams);
                    ((PhoneTypeViewHolder) holder).rightLayout.setLayoutParams(divDetailBtnLayoutParams);

                    // Four buttons are built: indexes 0 and 1 go into the left column and 2 and 3
                    // into the right. The array has nine slots, but only 0 to 3 are filled.
                    for (int index = 0; index <= 3; index++) {
                        button[index] = new Button(context);
                        button[index].setText(String.valueOf("藝術設計"));
                        button[index].setId(index);

                        button[index].setBackgroundColor(Color.parseColor("#FFFFFF"));
                        button[index].setTextColor(Color.parseColor("#878787"));
                        button[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                        if (index <= 1) {
                            button[index].setText("藝術設計" + index);
                            ((PhoneTypeViewHolder) holder).leftLayout.addView(button[index]);
                        } else {
                            button[index].setText("藝術設計" + index);
                            ((PhoneTypeViewHolder) holder).rightLayout.addView(button[index]);
                        }

                        // The label is copied into a final local so the anonymous listener can
                        // capture it; each button then toasts its own text.
                        final String label = button[index].getText().toString();
                        button[index].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(activity, "點擊" + label, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
        } else if (holder instanceof PadTypeViewHolder) {
        } else if (holder instanceof ItemViewHolder) {
            // 點擊事件
            holder.itemView.setTag(ids[position]);

            // using Picasso to load cover images
            if (coverUrls[position] != null && coverUrls[position].length() > 0) {
                // The memory cache is neither read nor written for covers, and RGB_565 uses two
                // bytes per pixel. fit() scales the image to the ImageView's measured size, and a
                // failed load shows defaultcover.
                Picasso.with(context).load(coverUrls[position].toString())
                        .error(R.drawable.defaultcover)
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(((ItemViewHolder) holder).coverImage);
            } else {
                // An empty or null URL skips the network and loads the bundled default cover
                // straight away.
                Picasso.with(context).load(R.drawable.defaultcover)
                        .fit()
                        .config(Bitmap.Config.RGB_565)
                        .into(((ItemViewHolder) holder).coverImage);
            }
            ((ItemViewHolder) holder).titleText.setText(titles[position]);
            ((ItemViewHolder) holder).authorText.setText("" + authors[position]);
            ((ItemViewHolder) holder).summaryText.setText("" + summaries[position]);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The spinner is hidden first, so a state that matches no case, such as the initial 0,
            // leaves it off.
            footerHolder.progressBar.setVisibility(View.GONE);

            switch (loadState) {
                case STATE_ALL_LOADED:
                    footerHolder.loadingText.setText("已全數載完!");
                    footerHolder.progressBar.setVisibility(View.GONE);
                    break;
                case STATE_LOADING:
                    footerHolder.loadingText.setText("載入中請稍候...");
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING_NEW:
                    footerHolder.loadingText.setText("載入新資料");
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            getItemCount();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null for any viewType that no branch below matches.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_PHONE) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phone_type, parent, false);
            holder = new PhoneTypeViewHolder(rootView);
        } else if (viewType == TYPE_PAD) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pad_type, parent, false);
            holder = new PadTypeViewHolder(rootView);
        } else if (viewType == TYPE_SEARCH) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_type, parent, false);
            ItemViewHolder item1ViewHolder = new ItemViewHolder(rootView);

            // 加入點擊事件
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        String title = (String) v.getTag();
                        onItemClickListener.onItemClick(title);
                    }
                }
            });
            holder = item1ViewHolder;

        } else if (viewType == VIEW_TYPE_FOOTER) {
            // The footer uses its own layout and does not touch rootView, so a later phone holder
            // never reads the footer view.
            final View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            holder = new FooterViewHolder(footer); // 製作頁腳
            Log.d("Footer", "開始載入");
        }
        return holder;
    }

}
