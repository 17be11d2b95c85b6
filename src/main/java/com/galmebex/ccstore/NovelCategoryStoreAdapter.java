/*
 * Turns category list JSON, cached on the application object, into rows of a RecyclerView.
 * loadData picks the cached JSON for categoryId, sorts it for one category, and copies the fields
 * of each entry into parallel String arrays, so onBindViewHolder can fill a row from its position
 * alone. getItemCount and getItemViewType together decide whether a trailing footer exists, and
 * setLoadState changes what that footer says. Each row carries its entry id as a tag, which the
 * click listener made in onCreateViewHolder passes to OnItemClickListener. loadData(true) rebuilds
 * all the arrays and then redraws, so the count and the arrays stay in step.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NovelCategoryStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final String TAG = "NovelCategoryStoreViewPagerAdapter";
    private List<Boolean> flags;

    /**
     * Points at one of the application's cached objects. loadData reassigns it on every call, so a
     * later change in the cache is seen only after the next loadData.
     */
    private JSONObject jsonObject = null;
    /**
     * The list that every count and row comes from. For category 5 it holds whatever
     * sortJsonByIntKey returned.
     */
    private JSONArray listArray = null;

    private String layoutType = "";
    private String categoryId = "";
    /**
     * Slot i of each of these arrays holds one field of entry i of listArray. loadData replaces
     * all of them together.
     */
    private String[] ids;
    private String[] titles;
    private String[] coverUrls;
    private String[] summaries;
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

    private View rootView;
    private MyGlobalValue globalValue;

    private Activity activity;
    private Context context;

    /**
     * View types for rows and the footer. The load states use separate values near the footer
     * type, so none of them collides with a row type.
     */
    private final int typePhone = 0;
    private final int typePad = 1;
    private final int typeSearch = 2;
    private final int typeFooter = 999;
    private final int stateLoadingNew = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;
    /**
     * Package-private, so writing it directly changes nothing on screen until the next bind.
     * setLoadState also redraws.
     */
    int loadState = 0;


    /**
     * layoutType chooses the count in getItemCount. categoryId chooses the cached JSON and whether
     * rank badges show.
     */
    public NovelCategoryStoreAdapter(Activity activity, Context context, String layoutType, String categoryId){
        this.activity = activity;
        this.context = context;
        this.layoutType = layoutType;
        this.categoryId = categoryId;
        // The application object holds the cached category JSON that loadData reads.
        globalValue = (MyGlobalValue) this.activity.getApplication();
        // Runs with false because nothing is bound yet. It still has to run here, since
        // getItemCount and getItemViewType read listArray.
        loadData(false);
    }

    /**
     * Read when a row is clicked, not when it is bound, so a listener assigned after the rows
     * exist still gets their clicks.
     */
    OnItemClickListener listener = null;

    /**
     * Use stateLoading, stateLoadingNew or stateAllLoaded. Notifying rebinds every row, including
     * the footer that shows this state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;  // 重要！等於把傳進來的狀態參數，設成this.loadState
        notifyDataSetChanged();  // 提醒需要更新畫面，就這邊會觸發onBindViewHolder()
    }

    /**
     * Fills parallel arrays, one slot per entry of the cached "list" array, so one position reads
     * the same entry in every array. Category ids "1" to "5" use their own cached JSON; any other
     * id uses the default one. Pass true to redraw the list afterwards.
     */
    public void loadData(Boolean reload){
        // A switch on a String compares with equals, so an id such as "01" or " 1" falls through
        // to defaultJson like any other unlisted id.
        switch (categoryId){
            case "1":
                jsonObject = globalValue.type1ListJson;
                break;
            case "2":
                jsonObject = globalValue.type2ListJson;
                break;
            case "3":
                jsonObject = globalValue.type3ListJson;
                break;
            case "4":
                jsonObject = globalValue.type4ListJson;
                break;
            case "5":
                jsonObject = globalValue.type5ListJson;
                break;
            default:
                jsonObject = globalValue.defaultJson;
                break;
        }
        try {
            // 分類 5 依 publishtime 排序
            if(categoryId.equals("5")){
                // Only category 5 is reordered by publishtime; the other categories keep the order
                // of the cached list.
                listArray = MyGlobalValue.sortJsonByIntKey( jsonObject.getJSONArray("list"), "publishtime", true );
            }else {
                listArray = jsonObject.getJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every array is sized from the same listArray, so each position is valid in all of them.
        ids = new String[listArray.length()];
        titles = new String[listArray.length()];
        coverUrls = new String[listArray.length()];
        authors = new String[listArray.length()];
        statuses = new String[listArray.length()];
        publishArticles = new String[listArray.length()];
        wordCounts = new String[listArray.length()];
        viewCounts = new String[listArray.length()];
        collectionCounts = new String[listArray.length()];
        shareCounts = new String[listArray.length()];
        mainCategories = new String[listArray.length()];
        subCategories = new String[listArray.length()];
        contentTypes = new String[listArray.length()];
        contentRatings = new String[listArray.length()];
        publishTimes = new String[listArray.length()];
        summaries = new String[listArray.length()];

        for (int i = 0; i < listArray.length(); i++) {
            // If a key is missing in an entry, that field is read as an empty string and the
            // other fields of that entry are still read. Later entries are still read.
            try {
                ids[i] = listArray.getJSONObject(i).optString("id");
                titles[i] = listArray.getJSONObject(i).optString("title");
                coverUrls[i] = listArray.getJSONObject(i).optString("imgcover");
                authors[i] = listArray.getJSONObject(i).optString("author");
                statuses[i] = listArray.getJSONObject(i).optString("status_status");
                publishArticles[i] = listArray.getJSONObject(i).optString("publish_article");
                wordCounts[i] = listArray.getJSONObject(i).optString("words");
                viewCounts[i] = listArray.getJSONObject(i).optString("view");
                collectionCounts[i] = listArray.getJSONObject(i).optString("collection");
                shareCounts[i] = listArray.getJSONObject(i).optString("share");
                mainCategories[i] = listArray.getJSONObject(i).optString("main_category");
                subCategories[i] = listArray.getJSONObject(i).optString("sub_category");
                contentTypes[i] = listArray.getJSONObject(i).optString("contenttype");
                contentRatings[i] = listArray.getJSONObject(i).optString("contentrating");
                publishTimes[i] = listArray.getJSONObject(i).optString("publishtime");
                // Stores the summary as plain text, with the HTML markup removed by Html.fromHtml.
                summaries[i] = Html.fromHtml(listArray.getJSONObject(i).optString("summary")).toString();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Rebuilt on each load: six entries, and only indices 1 and 2 are true.
        flags = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if(i==1 || i ==2){
                flags.add(true);
            }else {
                flags.add(false);
            }
        }
        // The constructor passes false, since nothing has been bound yet at that point.
        if(reload){
            // Needed when the arrays change after the list is shown; without it the RecyclerView
            // keeps its old count and may ask for positions the new arrays do not have.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer only when the list holds 10 or more entries, matching
        // the extra slot added in getItemCount. With 12 entries there are 13 positions: 0 to 11
        // index the arrays and 12 is the footer. Only the search and footer types are ever
        // returned here.
        if(listArray.length() >= 10 && position + 1 == getItemCount()) {
            return typeFooter;
        } else {
            return typeSearch;
        }
    }

    @Override
    public int getItemCount() {
        // Search_Type counts one row per entry, plus one footer slot when there are 10 or more
        // entries. Every other layout type reports a fixed 4.
        if(layoutType == "PHONE_TYPE"){
            // PHONE_TYPE, PAD_TYPE and any unknown layout type all report 4 rows, whatever the
            // list holds.
            return  4;
        }else if(layoutType == "PAD_TYPE"){
            return  4;
        }else if (layoutType == "Search_Type"){
            // 判斷最後長度 大於等於10才要+1be標 footer, 如果length<10(沒在下拉更新的話)不要加1
            if(listArray.length() >= 10){
                // 10 entries give 11 positions; 9 entries give 9 and no footer.
                return listArray.length() + 1;
            }else {
                return listArray.length();
            }
        }else{
            return  4;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhoneTypeViewHolder) {
            Runnable run = new Runnable() {
                @Override
                public void run() {

                    ((PhoneTypeViewHolder) holder).typeText.setText(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel) + position);

                    WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int height = wm.getDefaultDisplay().getHeight();
                    int padding = Math.round(globalValue.dpToPx(42.0f, context));

                    LinearLayout.LayoutParams params;
                    // Splits the width left after padding between the two columns. A width of 1080
                    // with a padding of 126 gives (1080 - 126) / 2 = 477 for each.
                    int avaliableWidth = (width-padding) / 2;
                    params = new LinearLayout.LayoutParams(avaliableWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ((PhoneTypeViewHolder) holder).layout1.setLayoutParams(params);
                    ((PhoneTypeViewHolder) holder).layout2.setLayoutParams(params);

                    // Only slots 0 to 3 are filled: 0 and 1 go into layout1 and 2 and 3 into
                    // layout2, two buttons per column.
                    final Button[] btn = new Button[9];
                    for (int i = 0; i <= 3; i++){
                        btn[i] = new Button(context);
                        btn[i].setText(String.valueOf("藝術設計"));
                        btn[i].setId(i);


                        btn[i].setBackgroundColor(Color.parseColor("#FFFFFF"));
                        btn[i].setTextColor(Color.parseColor("#878787"));
                        btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                        if(i <= 1){
                            btn[i].setText("藝術設計" + i);
                            ((PhoneTypeViewHolder) holder).layout1.addView(btn[i]);
                        }else {
                            btn[i].setText("藝術設計" + i);
                            ((PhoneTypeViewHolder) holder).layout2.addView(btn[i]);
                        }
                        // Read once per loop pass, so each click handler shows the label of its
                        // own button; the third button's label ends in 2.
                        final String temp = btn[i].getText().toString(); //記得要加final
                        btn[i].setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Toast.makeText(activity, "點擊" + temp, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };
        }else if (holder instanceof PadTypeViewHolder) {

        }else if (holder instanceof SearchTypeViewHolder) {
            ((SearchTypeViewHolder) holder).itemView.setTag(ids[position]);

            // getItemViewType has already read listArray.length() for this position, so binding
            // reaches this check only with a list in place.
            if(listArray != null) {
                // image url長度大於0 才把url放進去load
                RequestCreator requestCreator = null;
                // An empty cover URL loads the bundled default cover. A non-empty URL falls back
                // to the same cover on error, and it neither reads nor writes Picasso's memory
                // cache.
                if (coverUrls[position].length() > 0) {
                    requestCreator = Picasso.with(context).load(coverUrls[position].toString()).error(R.drawable.defaultcover).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);

                } else {
                    // The bundled cover is loaded without the no-cache policy, so Picasso's
                    // default memory caching applies to it.
                    requestCreator = Picasso.with(context).load(R.drawable.defaultcover).fit();
                }
                // RGB_565 uses 2 bytes per pixel with no alpha channel, half of ARGB_8888.
                requestCreator.config(Bitmap.Config.RGB_565).into(((SearchTypeViewHolder) holder).textImage);
            }

            ((SearchTypeViewHolder) holder).titleText.setText(titles[position]);
            ((SearchTypeViewHolder) holder).authorText.setText(""+authors[position]);
            ((SearchTypeViewHolder) holder).summaryText.setText(""+summaries[position]);

            // Rank badges appear only for category 1 while the fragment in fragment_layout is
            // HomeStoreNoTabFragment. Otherwise the badge and empty layouts keep whatever
            // visibility they already had.
            if(categoryId.equals("1") && globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof HomeStoreNoTabFragment) {
                ((SearchTypeViewHolder) holder).numberLayout.setVisibility(View.VISIBLE);
                ((SearchTypeViewHolder) holder).emptyLayout.setVisibility(View.GONE);

                // 榜單圖示帶入
                switch (position){
                    case 0:
                        ((SearchTypeViewHolder) holder).numberImage.setVisibility(View.VISIBLE);
                        ((SearchTypeViewHolder) holder).numberText.setVisibility(View.GONE);
                        // Positions 0 to 2 show the top1, top2 and top3 drawables in the image
                        // view and hide the number text.
                        Picasso.with(context).load(R.drawable.top1).into(((SearchTypeViewHolder) holder).numberImage);
                        break;
                    case 1:
                        ((SearchTypeViewHolder) holder).numberImage.setVisibility(View.VISIBLE);
                        ((SearchTypeViewHolder) holder).numberText.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.top2).into(((SearchTypeViewHolder) holder).numberImage);
                        break;
                    case 2:
                        ((SearchTypeViewHolder) holder).numberImage.setVisibility(View.VISIBLE);
                        ((SearchTypeViewHolder) holder).numberText.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.top3).into(((SearchTypeViewHolder) holder).numberImage);
                        break;
                    // From the fourth row on, the number is shown instead of an image. Position 3
                    // shows "4".
                    default:
                        ((SearchTypeViewHolder) holder).numberImage.setVisibility(View.GONE);
                        ((SearchTypeViewHolder) holder).numberText.setVisibility(View.VISIBLE);
                        ((SearchTypeViewHolder) holder).numberText.setText("" + (position+1));
                }
            }
        }else if(holder instanceof FooterViewHolder){
            ((FooterViewHolder) holder).footerProgress.setVisibility(View.GONE); // 更新item前，箭頭進度 先消失
            // Other values, including the initial 0, leave the footer text as the layout or the
            // last bind left it, with the spinner hidden.
            switch (loadState) {
                // These labels compile because the state fields are final ints with constant
                // initialisers.
                case stateLoading:
                    ((FooterViewHolder) holder).footerText.setText("載入中請稍候...");
                    ((FooterViewHolder) holder).footerProgress.setVisibility(View.VISIBLE);
                    break;
                case stateLoadingNew:
                    ((FooterViewHolder) holder).footerText.setText("載入新資料");
                    ((FooterViewHolder) holder).footerProgress.setVisibility(View.VISIBLE);
                    break;
                case stateAllLoaded:
                    ((FooterViewHolder) holder).footerText.setText("已全數載完!");
                    ((FooterViewHolder) holder).footerProgress.setVisibility(View.GONE);
                    break;
            }
            getItemCount();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // rootView is replaced on each call, and PhoneTypeViewHolder reads it in its field
        // initialisers, so it has to be assigned just before that holder is built.
        if(viewType == typePhone){
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phone_type, parent, false);
            final PhoneTypeViewHolder vh = new PhoneTypeViewHolder(rootView);
            return vh;
        }else if(viewType == typePad){
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pad_type, parent, false);
            final PadTypeViewHolder vh = new PadTypeViewHolder(rootView);
            return vh;
        }else if(viewType == typeSearch){
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_type, parent, false);
            final SearchTypeViewHolder vh = new SearchTypeViewHolder(rootView);

            // item點擊
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored.
                    if (listener != null) {
                        // The cast relies on onBindViewHolder having set the tag from ids, which
                        // holds Strings.
                        listener.onItemClick((String) v.getTag());
                    }
                }
            });
            return vh;
        }else if(viewType == typeFooter){
            // The footer is inflated into a local view, so rootView still refers to the last row
            // that was inflated.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            FooterViewHolder viewHolder = new FooterViewHolder(view);
            Log.d("Footer","開始載入");
            return viewHolder;
        }
        // No holder exists for other view types; getItemViewType gives only search and footer.
        return null;
    }

    /**
     * These fields are read from the adapter's rootView, which onCreateViewHolder sets just before
     * it builds this holder.
     */
    final class PhoneTypeViewHolder extends RecyclerView.ViewHolder {
        TextView typeText = (TextView) rootView.findViewById(R.id.adapter_phone_type_tv1);
        LinearLayout layout1 = (LinearLayout) rootView.findViewById(R.id.adapter_phone_type_LinearLayout1);
        LinearLayout layout2 = (LinearLayout) rootView.findViewById(R.id.adapter_phone_type_LinearLayout2);

        public PhoneTypeViewHolder(View itemView) {
            super(itemView);
        }
    }
    final class PadTypeViewHolder extends RecyclerView.ViewHolder {

        public PadTypeViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Every row that getItemViewType marks as a search row is built with this holder.
     */
    final class SearchTypeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout numberLayout;
        LinearLayout emptyLayout;
        ImageView numberImage, textImage;
        TextView numberText, titleText, authorText, summaryText;

        public SearchTypeViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind only sets text, images and visibility.
            numberLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_image_number_layout);
            emptyLayout = (LinearLayout) itemView.findViewById(R.id.adapter_search_type_Layout_empty);
            numberImage = (ImageView) itemView.findViewById(R.id.adapter_image_number_img);
            numberText = (TextView) itemView.findViewById(R.id.adapter_image_number_tv);
            textImage = (ImageView) itemView.findViewById(R.id.adapter_image_text_img);
            titleText = (TextView) itemView.findViewById(R.id.adapter_image_text_tv1);
            authorText = (TextView) itemView.findViewById(R.id.adapter_image_text_tv2);
            summaryText = (TextView) itemView.findViewById(R.id.adapter_image_text_tv3);
        }
    }
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        ProgressBar footerProgress;
        public FooterViewHolder(View view) {
            super(view);
            // Only these two views change when a footer is bound, and loadState decides how.
            footerText = (TextView) view.findViewById(R.id.search_refresh_loadmore_text);
            footerProgress = (ProgressBar) view.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Receives the id stored in the clicked row's tag.
     */
    public interface OnItemClickListener{
        void onItemClick(String item);
    }
}
