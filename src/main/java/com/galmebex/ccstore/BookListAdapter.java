/*
 * Adapter for lists of books in a RecyclerView. loadData picks one JSON list from MyGlobalValue by
 * sourceType and splits each item into parallel string arrays indexed by position. layoutType
 * decides the rows: "PHONE_TYPE", "PAD_TYPE" and any unmatched value give four rows, and
 * "Search_Type" gives one row per book plus a footer row once there are at least 10 books. A tap
 * on a search row sends the row's book id to OnBookClickListener, and setLoadState changes the
 * footer's text and spinner.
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
import org.json.JSONObject;

public final class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "BookCategoryStoreViewPagerAdapter";

    /**
     * Compared against "PHONE_TYPE", "PAD_TYPE" and "Search_Type" in getItemCount and
     * getItemViewType.
     */
    private String layoutType = "";
    private String sourceType = "";
    /**
     * Rebuilt on every loadData call with six entries, true at indexes 1 and 2 only.
     */
    private List<Boolean> itemFlags;

    // JSONObject data
    private JSONObject dataJson;
    private JSONArray dataList;
    /**
     * This class has no setter for it; when it is null, taps on search rows do nothing.
     */
    OnBookClickListener listener = null;

    private MyGlobalValue globalValue;
    private Context context;
    private Activity activity;

    /**
     * Parallel arrays that always have dataList's length, where index i holds the fields of list
     * item i.
     */
    private String[] ids;
    private String[] titles;
    private String[] coverUrls;
    private String[] authors;
    private String[] statuses;
    private String[] publishArticles;
    private String[] wordCounts;
    private String[] viewCounts;
    private String[] collectionCounts;
    private String[] shareCounts;
    private String[] mainCategories;
    private String[] subCategories;
    private String[] contentTypes;
    private String[] contentRatings;
    private String[] publishTimes;
    private String[] summaries;

    /**
     * onCreateViewHolder compares the literal numbers 0, 1, 2 and 999, so these values must stay
     * in step with those checks.
     */
    private final int viewTypePhone = 0;
    private final int viewTypePad = 1;
    private final int viewTypeSearch = 2;
    private final int viewTypeFooter = 999;

    /**
     * Footer states for setLoadState. The initial loadState of 0, or any other value, leaves the
     * footer text unchanged and the spinner hidden.
     */
    private final int stateLoadNew = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;

    /**
     * The holders' field initializers read this field, so it must be assigned right before each
     * holder is constructed.
     */
    private View inflatedView;

    /**
     * The data is loaded without a refresh, because nothing is observing the adapter yet.
     */
    public BookListAdapter(Activity currentActivity, Context currentContext, String layout, String contentType) {
        this.activity = currentActivity;
        this.context = currentContext;
        this.layoutType = layout;
        this.sourceType = contentType;

        globalValue = (MyGlobalValue) this.activity.getApplication();

        loadData(false);
    }

    int loadState = 0;

    /**
     * Rebinds every row, so the footer picks up the new state.
     */
    public void setLoadState(int state) {
        this.loadState = state;
        notifyDataSetChanged();
    }

    /**
     * sourceType "1" to "5" picks a list, and anything else uses defaultJson. Only "5" is
     * reordered by its integer "publishtime" key. The arrays are rebuilt on every call, and the
     * adapter is refreshed only when notifyDataSetChange is true.
     */
    public void loadData(Boolean notifyDataSetChange){
        JSONObject dt;
        switch (sourceType){
            case "1":
                dt = globalValue.type1ListJson;
                break;
            case "2":
                dt = globalValue.type2ListJson;
                break;
            case "3":
                dt = globalValue.type3ListJson;
                break;
            case "4":
                dt = globalValue.type4ListJson;
                break;
            case "5":
                dt = globalValue.type5ListJson;
                break;
            default:
                dt = globalValue.defaultJson;
                break;
        }
        dataJson = dt;
        try {
            if(sourceType.equals("5")) {
                // List "5" is reordered by its integer publishtime value before the arrays are
                // filled.
                dataList = MyGlobalValue.sortJsonByIntKey(dataJson.getJSONArray("list"), "publishtime", true);
            }
            else {
                dataList = dataJson.getJSONArray("list");
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every array is resized to the current list, so an older shorter or longer array never
        // stays in use after a reload.
        ids   = new String[dataList.length()];
        titles = new String[dataList.length()];
        coverUrls = new String[dataList.length()];
        authors = new String[dataList.length()];
        statuses = new String[dataList.length()];
        publishArticles = new String[dataList.length()];
        wordCounts = new String[dataList.length()];
        viewCounts = new String[dataList.length()];
        collectionCounts = new String[dataList.length()];
        shareCounts = new String[dataList.length()];
        mainCategories = new String[dataList.length()];
        subCategories = new String[dataList.length()];
        contentTypes = new String[dataList.length()];
        contentRatings = new String[dataList.length()];
        publishTimes= new String[dataList.length()];
        summaries= new String[dataList.length()];

        for (int i = 0 ; i < dataList.length() ; i++) {
            // A missing key throws at that field, so the item keeps the values read before it, the
            // later fields stay null, and the loop moves on to the next item.
            try {
                ids[i] = dataList.getJSONObject(i).getString("id");
                titles[i] = dataList.getJSONObject(i).getString("title");
                coverUrls[i] = dataList.getJSONObject(i).getString("imgcover");
                authors[i] = dataList.getJSONObject(i).getString("author");
                statuses[i] = dataList.getJSONObject(i).getString("status_status");
                publishArticles[i] = dataList.getJSONObject(i).getString("publish_article");
                wordCounts[i] = dataList.getJSONObject(i).getString("words");
                viewCounts[i] = dataList.getJSONObject(i).getString("view");
                collectionCounts[i] = dataList.getJSONObject(i).getString("collection");
                shareCounts[i] = dataList.getJSONObject(i).getString("share");
                mainCategories[i] = dataList.getJSONObject(i).getString("main_category");
                subCategories[i] = dataList.getJSONObject(i).getString("sub_category");
                contentTypes[i] = dataList.getJSONObject(i).getString("contenttype");
                contentRatings[i] = dataList.getJSONObject(i).getString("contentrating");
                publishTimes[i] = dataList.getJSONObject(i).getString("publishtime");
                // Html.fromHtml turns the HTML summary into plain text for the row.
                summaries[i] = Html.fromHtml(dataList.getJSONObject(i).getString("summary")).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        itemFlags = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if (i == 1 || i == 2) {
                itemFlags.add(true);
            } else {
                itemFlags.add(false);
            }
        }

        if(notifyDataSetChange) {
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        // For search, 12 books give 13 rows, with the last row being the footer; 9 books give 9
        // rows and no footer.
        if("PHONE_TYPE".equals(layoutType)) {
            return 4;
        }else if("PAD_TYPE".equals(layoutType)){
            return 4;
        }
        else if("Search_Type".equals(layoutType)){
            if(dataList.length() >= 10) {
                return dataList.length() + 1;
            }else{
                return dataList.length();
            }

        }
        return 4;
    }

    /**
     * The phone and pad layouts have their own rows; search rows get the footer at the end.
     */
    @Override
    public int getItemViewType(int position) {
        if ("PHONE_TYPE".equals(layoutType)) {
            return viewTypePhone;
        } else if ("PAD_TYPE".equals(layoutType)) {
            return viewTypePad;
        }
        // The last position holds the footer once the list has at least 10 items
        if (dataList.length() >= 10) {
            if (position + 1 == this.getItemCount()) {
                return viewTypeFooter;
            }
        }
        return viewTypeSearch;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof PhoneViewHolder){
            // The runnable's body sets the title to a localized string plus the position, splits
            // the screen width into two columns, and fills them with four buttons that show a
            // toast.
            new Runnable(){
                @Override
                public void run() {

                    ((PhoneViewHolder) holder).titleView.setText(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel) + position);
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

                    int windowsWidth = wm.getDefaultDisplay().getWidth();
                    wm.getDefaultDisplay().getHeight();
                    // Each column is half of the width left after 42 dp. For example, a 1080 px
                    // screen at density 3 loses 126 px, leaving 477 px per column.
                    int linearLayoutParamsLeftWidth =
                            (windowsWidth - Math.round(MyGlobalValue.dpToPx((float)42,context))) / 2;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(linearLayoutParamsLeftWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((PhoneViewHolder) holder).leftLayout.setLayoutParams(layoutParams);
                    ((PhoneViewHolder) holder).rightLayout.setLayoutParams(layoutParams);

                    Button[] mButton = new Button[9];

                    for(int i = 0 ; i <= 3 ; i++){
                        mButton[i] = new Button(context);
                        mButton[i].setText(String.valueOf("藝術設計"));
                        mButton[i].setId(i);
                        mButton[i].setBackgroundColor(Color.parseColor("#FFFFFF"));
                        mButton[i].setTextColor(Color.parseColor("#878787"));
                        mButton[i].setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

                        // Buttons 0 and 1 go into the left column, and buttons 2 and 3 go into the
                        // right column.
                        if(i <= 1){
                            mButton[i].setText(String.valueOf("藝術設計"+String.valueOf(i)));
                            ((PhoneViewHolder) holder).leftLayout.addView(mButton[i]);
                        }else{
                            mButton[i].setText(String.valueOf("藝術設計"+String.valueOf(i)));
                            ((PhoneViewHolder) holder).rightLayout.addView(mButton[i]);
                        }
                        // Copied into a final local so each button's listener shows its own label.
                        final String label = mButton[i].getText().toString();

                        mButton[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(activity, "點擊"+label, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }
            };
        }else if (holder instanceof PadViewHolder) {
            // Nothing to bind for the pad layout
        }else if(holder instanceof ItemViewHolder){
            // The book id is stored as the tag so the click listener set in onCreateViewHolder can
            // read it back.
            holder.itemView.setTag(ids[position]);
            if (dataList != null) {
                // A missing or empty cover URL loads the default cover directly, and a failed load
                // falls back to the same image. Caching is turned off and RGB_565 is used, which
                // takes half the memory of ARGB_8888 for each pixel.
                if (coverUrls[position] != null && coverUrls[position].length() > 0) {
                    Picasso.with(context).load(coverUrls[position].toString()).error(R.drawable.defaultcover).fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565)
                            .into(((ItemViewHolder) holder).coverImage);
                } else {
                    Picasso
                            .with(context)
                            .load(R.drawable.defaultcover)
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565)
                            .into(((ItemViewHolder) holder).coverImage);
                }
            }
            ((ItemViewHolder) holder).titleText.setText(titles[position]);
            ((ItemViewHolder) holder).authorText.setText(""+authors[position]);
            ((ItemViewHolder) holder).summaryText.setText(""+summaries[position]);

        }else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder)holder).loadMoreProgress.setVisibility(View.GONE);
            switch (loadState){
                case stateLoadNew:
                    ((FooterViewHolder)holder).loadMoreText.setText("載入新資料");
                    ((FooterViewHolder)holder).loadMoreProgress.setVisibility(View.VISIBLE);
                    break;
                case stateLoading:
                    ((FooterViewHolder)holder).loadMoreText.setText("載入中請稍候...");
                    ((FooterViewHolder)holder).loadMoreProgress.setVisibility(View.VISIBLE);
                    break;
                case stateAllLoaded:
                    ((FooterViewHolder)holder).loadMoreText.setText("已全數載完!");
                    ((FooterViewHolder)holder).loadMoreProgress.setVisibility(View.GONE);
                    break;
            }
            getItemCount();

        }

    }

    /**
     * Any view type other than the four listed returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if(viewType == 0) { // viewTypePhone
            inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_phone_type, parent, false);
            return  new PhoneViewHolder(inflatedView);
        } else if (viewType == 1) { // viewTypePad
            inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pad_type, parent, false);
            return  new PadViewHolder(inflatedView);
        } else if (viewType == 2) { // viewTypeSearch
            inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_search_type, parent, false);
            RecyclerView.ViewHolder rvh = new ItemViewHolder(inflatedView);
            // The listener is attached once when the row is created and reads the tag at tap time,
            // so it reports whichever book is currently bound to that row.
            inflatedView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    if(listener != null) {
                        listener.onBookClick((String) view.getTag());
                    }
                }
            });
            return rvh;

        } else if (viewType == 999) { // viewTypeFooter
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            RecyclerView.ViewHolder vh = new FooterViewHolder(v);
            Log.d("Footer", "開始載入");
            return vh;
        }
        return null;
    }

    /**
     * Receives the book id taken from the tapped row's tag.
     */
    public interface OnBookClickListener {
        public void onBookClick(String tag);
    }

    /**
     * The field initializers run after super(view) and read the adapter's inflatedView, which
     * onCreateViewHolder sets to this same view just before construction.
     */
    final class PhoneViewHolder extends RecyclerView.ViewHolder {
        TextView titleView = (TextView)inflatedView.findViewById(R.id.adapter_phone_type_tv1);
        LinearLayout leftLayout = (LinearLayout) inflatedView.findViewById(R.id.adapter_phone_type_LinearLayout1);
        LinearLayout rightLayout = (LinearLayout) inflatedView.findViewById(R.id.adapter_phone_type_LinearLayout2);

        public PhoneViewHolder(View view) {
            super(view);
        }
    }

    final class PadViewHolder extends RecyclerView.ViewHolder {

        public PadViewHolder(View view) {
            super(view);
        }
    }

    final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage = (ImageView) inflatedView
                .findViewById(R.id.adapter_image_text_img);
        TextView titleText = (TextView) inflatedView
                .findViewById(R.id.adapter_image_text_tv1);
        TextView authorText = (TextView) inflatedView
                .findViewById(R.id.adapter_image_text_tv2);
        TextView summaryText = (TextView) inflatedView
                .findViewById(R.id.adapter_image_text_tv3);

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Unlike the other holders, this one looks up its views from the view passed in, so it does
     * not depend on inflatedView.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadMoreProgress;

        public FooterViewHolder (View view){
            super(view);
            loadMoreText = (TextView)view.findViewById(R.id.search_refresh_loadmore_text);
            loadMoreProgress = (ProgressBar)view.findViewById(R.id.search_refresh_load_progress);
        }
    }

}
