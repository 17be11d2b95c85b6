/*
 * Feeds a RecyclerView with rows built from a JSON search result that the application object
 * holds, picked by a tab index. loadData copies each entry of the "list" array into parallel
 * string arrays indexed by row position, and getItemCount, getItemViewType and onBindViewHolder
 * then read those arrays. The type string chooses between phone, pad and search layouts. In long
 * search lists a footer row shows the load state set through setLoadState, and a click on a search
 * row passes that row's id to an OnItemClickListener.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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
import com.squareup.picasso.RequestCreator;
import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //private members...
    private Activity activity = null;
    private Context context = null;
    private MyGlobalValue globalValue = null;
    /**
     * Holds the view most recently inflated by onCreateViewHolder; PhoneTypeViewHolder reads its
     * child views from this field while it is being constructed.
     */
    private View inflatedView;
    private final String TAG = "SearchAdapter";

    private JSONObject tabData = null;
    private JSONArray listArray = null;
    /**
     * Parallel arrays with one slot per entry of listArray, where index i of every array belongs
     * to the same entry; a slot stays null when that field, or an earlier one in the same entry,
     * failed to parse.
     */
    private String[] ids, titles, coverUrls, authors, statuses, publishArticles, wordCounts, viewCounts, collections, shares;
    private String[] mainCategories, subCategories, contentTypes, contentRatings, publishTimes, summaries;

    private String type = "";
    private String tabIndex = "";

    private final int VIEW_TYPE_PHONE  = 0;
    private final int VIEW_TYPE_PAD    = 1;
    private final int VIEW_TYPE_SEARCH = 2;
    /**
     * Kept apart from the three layout values so that onCreateViewHolder can tell the footer from
     * a content row.
     */
    private final int VIEW_TYPE_FOOTER = 999;

    /**
     * The footer switch in onBindViewHolder compares loadState against these values, so callers of
     * setLoadState must pass one of them.
     */
    private final int STATE_LOAD_NEW  = 998;
    private final int STATE_LOADING   = 997;
    private final int STATE_ALL_LOADED   = 996;
    /**
     * Starts at 0, which matches no state, so until setLoadState is called the footer keeps
     * whatever text it already shows and hides its progress bar.
     */
    int loadState =0;

    /**
     * While this is null, clicks on search rows are ignored.
     */
    OnItemClickListener onItemClickListener = null;

    /**
     * The activity's Application must be a MyGlobalValue or the cast below throws; data loads at
     * once and without a change notification, since no rows have been bound yet.
     */
    public SearchResultAdapter(Activity activity, Context context, String type, String tabIndex) {
        this.activity = activity;
        this.context = context;
        this.type = type;
        this.tabIndex = tabIndex;

        globalValue = (MyGlobalValue)this.activity.getApplication();
        loadData(false);
    }

    /**
     * Redraws every row, not only the footer, so the new state shows up on the next bind.
     */
    public final void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds all the parallel arrays from the current tab's JSON; pass true when the data
     * changes after rows are already on screen, so that the RecyclerView is told to rebind.
     */
    public final void loadData(Boolean blLoadMore) {
        // A tab index outside "0" to "3" leaves tabData as it was, which is null on the first
        // call.
        switch (tabIndex){
            case "0":
                tabData = globalValue.searchAllJson;
                break;
            case "1":
                tabData = globalValue.searchTab1Json;
                break;
            case "2":
                tabData = globalValue.searchTab2Json;
                break;
            case "3":
                tabData = globalValue.searchTab3Json;
                break;
        }

        // A null tabData or a missing "list" key is caught here, and listArray then keeps whatever
        // it held before.
        try {
            listArray = tabData.getJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an array that was never set is replaced by an empty one, which gives zero rows for
        // search.
        if (listArray == null)
            listArray = new JSONArray();

        // Each call allocates fresh arrays sized to the current list, replacing those from the
        // previous load.
        ids = new String[listArray.length()];
        titles = new String[listArray.length()];
        coverUrls = new String[listArray.length()];
        authors = new String[listArray.length()];
        statuses = new String[listArray.length()];
        publishArticles = new String[listArray.length()];
        wordCounts = new String[listArray.length()];
        viewCounts = new String[listArray.length()];
        collections = new String[listArray.length()];
        shares = new String[listArray.length()];
        mainCategories = new String[listArray.length()];
        subCategories = new String[listArray.length()];
        contentTypes = new String[listArray.length()];
        contentRatings = new String[listArray.length()];
        publishTimes = new String[listArray.length()];
        summaries = new String[listArray.length()];

        for (int i=0; i<listArray.length(); i++) {
            try {
                // Fields are read in this order, so if an entry lacks, for example, "author", its
                // id, title, cover and earlier fields are kept while author and every later field
                // stay null.
                ids[i] = listArray.getJSONObject(i).getString("id");
                titles[i] = listArray.getJSONObject(i).getString("title");
                coverUrls[i] = listArray.getJSONObject(i).getString("imgcover");
                authors[i] = listArray.getJSONObject(i).getString("author");
                statuses[i] = listArray.getJSONObject(i).getString("status_status");
                publishArticles[i] = listArray.getJSONObject(i).getString("publish_article");
                wordCounts[i] = listArray.getJSONObject(i).getString("words");
                viewCounts[i] = listArray.getJSONObject(i).getString("view");
                collections[i] = listArray.getJSONObject(i).getString("collection");
                shares[i] = listArray.getJSONObject(i).getString("share");
                mainCategories[i] = listArray.getJSONObject(i).getString("main_category");
                subCategories[i] = listArray.getJSONObject(i).getString("sub_category");
                contentTypes[i] = listArray.getJSONObject(i).getString("contenttype");
                contentRatings[i] = listArray.getJSONObject(i).getString("contentrating");
                publishTimes[i] = listArray.getJSONObject(i).getString("publishtime");
                // Html.fromHtml turns the HTML summary into plain text, so tags and entities don't
                // show up in the row.
                summaries[i] = android.text.Html.fromHtml(listArray.getJSONObject(i).getString("summary")).toString();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Skipped on the constructor's call, where the adapter has no observers yet.
        if( blLoadMore )
            notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // For the search layout one footer row is added once there are ten or more entries, so 12
        // entries give 13 rows and 9 entries give 9 rows; the other branches give four rows.
        if(type == "PHONE_TYPE")
            return 4;
        else if(type == "PAD_TYPE")
            return 4;
        else if(type == "Search_Type") {
            if(listArray.length() >= 10)
                return listArray.length() + 1;

            else
                return listArray.length();
        }
        else
            return 4;
    }

    @Override
    public final int getItemViewType(int position) {
        // The phone and pad layouts have their own rows; for search, the footer test repeats the
        // ">= 10" rule in getItemCount, so the two must change together.
        if("PHONE_TYPE".equals(type))
            return VIEW_TYPE_PHONE;
        else if("PAD_TYPE".equals(type))
            return VIEW_TYPE_PAD;
        // With 12 entries the count is 13, so position 12 is the footer and positions 0 to 11 map
        // to array index 0 to 11.
        if( listArray.length() >= 10 && (position + 1) == getItemCount() ) { // Footer
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_SEARCH;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The work runs on a new thread but is posted straight back to the UI thread, because
        // views may only be changed there.
        if(holder instanceof PhoneTypeViewHolder) {
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ((PhoneTypeViewHolder) holder).titleText.setText(globalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel) + position);
                            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            int screenWidth = wm.getDefaultDisplay().getWidth();
                            int screenHeight = wm.getDefaultDisplay().getHeight();
                            // Each column gets half of the screen width left over after the
                            // padding; if dpToPx gives 126 for 42dp, a 1080-pixel screen makes
                            // each column (1080 − 126) / 2 = 477 pixels wide.
                            int padding = Math.round(globalValue.dpToPx(42, context));

                            int width = (screenWidth - padding) / 2;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                            ((PhoneTypeViewHolder) holder).leftLayout.setLayoutParams(params);
                            ((PhoneTypeViewHolder) holder).rightLayout.setLayoutParams(params);

                            final Button btn[] = new Button[9];

                            // Builds four buttons with ids 0 to 3; i of 0 and 1 go into the left
                            // column and 2 and 3 into the right, so each column gets two.
                            for (int i = 0; i <= 3; i++) {
                                btn[i] = new Button(context);
                                btn[i].setText("藝術設計");
                                btn[i].setId(i);
                                btn[i].setBackgroundColor(Color.parseColor("#FFFFFF"));
                                btn[i].setTextColor(Color.parseColor("#878787"));
                                btn[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                if (i <= 1) {
                                    btn[i].setText("藝術設計" + i);
                                    ((PhoneTypeViewHolder) holder).leftLayout.addView(btn[i]);
                                } else {
                                    btn[i].setText("藝術設計" + i);
                                    ((PhoneTypeViewHolder) holder).rightLayout.addView(btn[i]);
                                }

                                // Copied into a final local so that each click listener shows the
                                // text of its own button.
                                final String buttonText = btn[i].getText().toString();
                                btn[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(activity, "點擊" + buttonText, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        } else if(holder instanceof PadTypeViewHolder) {

        } else if(holder instanceof SearchItemViewHolder) {
            // Stores the entry's id on the row view so that the click listener set up in
            // onCreateViewHolder can read it back; the tag is null if that entry's id failed to
            // parse.
            holder.itemView.setTag(ids[position]);

            if (listArray != null) {
                RequestCreator img = null;
                // A non-empty URL loads from the network with the default cover as the error
                // image, and NO_CACHE with NO_STORE stops Picasso from reading or writing its
                // memory cache; a missing URL loads the default cover directly.
                if( coverUrls[position] != null && coverUrls[position].length() > 0 ) {
                    img = Picasso.with(context).load(coverUrls[position].toString()).error(R.drawable.defaultcover).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                } else {
                    img = Picasso.with(context).load(R.drawable.defaultcover).fit();
                }
                // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves
                // bitmap memory but drops transparency; fit() scales the image to the ImageView's
                // bounds.
                img.config(Bitmap.Config.RGB_565).into(((SearchItemViewHolder) holder).coverImage);
            }
            ((SearchItemViewHolder) holder).titleText.setText(titles[position]);
            ((SearchItemViewHolder) holder).authorText.setText(authors[position] != null ? authors[position] : "");
            ((SearchItemViewHolder) holder).summaryText.setText(summaries[position] != null ? summaries[position] : "");
        } else if(holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
            // Each state sets its own message; loading new data and loading show the progress bar,
            // and all loaded hides it.
            switch (loadState) {
                case STATE_LOAD_NEW:
                    ((FooterViewHolder) holder).loadMoreText.setText("載入新資料");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                    break;

                case STATE_LOADING:
                    ((FooterViewHolder) holder).loadMoreText.setText("載入中請稍候...");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                    break;

                case STATE_ALL_LOADED:
                    ((FooterViewHolder) holder).loadMoreText.setText("已全數載完!");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
                    break;
            }

            getItemCount();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so rows of the same kind share holders when
        // they are recycled.
        if(viewType == VIEW_TYPE_PHONE) {
            // inflatedView must be assigned before the holder is built, because
            // PhoneTypeViewHolder reads its children from this field and not from its view
            // argument.
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_phone_type, parent, false);
            return new PhoneTypeViewHolder(inflatedView);
        } else if(viewType == VIEW_TYPE_PAD) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pad_type, parent, false);
            return new PadTypeViewHolder(inflatedView);
        } else if(viewType == VIEW_TYPE_SEARCH) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_type, parent, false);
            final SearchItemViewHolder viewHolder = new SearchItemViewHolder(inflatedView);

            // One listener per created row; it reads the tag at click time, so a recycled row
            // reports the id of the entry it is showing now.
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( onItemClickListener != null ) {
                        String contentId = (String)v.getTag();
                        onItemClickListener.onItemClick(contentId);
                    }
                }
            });

            return viewHolder;
        } else if(viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            FooterViewHolder viewHolder = new FooterViewHolder(view);
            Log.d("Footer", "開始載入");
            return viewHolder;
        }

        // getItemViewType only yields the four known types, so this line is reached only for some
        // other value.
        return null;
    }

    /**
     * Receives the tag of the clicked search row, which is null when that entry's id was missing.
     */
    public interface OnItemClickListener {
        public void onItemClick(String contentId);
    }

    /**
     * Title text plus two column layouts into which the phone binding adds buttons.
     */
    final class PhoneTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        LinearLayout leftLayout, rightLayout;

        public PhoneTypeViewHolder(View view) {
            super(view);
            titleText = (TextView) inflatedView.findViewById(R.id.adapter_phone_type_tv1);
            leftLayout = (LinearLayout) inflatedView.findViewById(R.id.adapter_phone_type_LinearLayout1);
            rightLayout = (LinearLayout) inflatedView.findViewById(R.id.adapter_phone_type_LinearLayout2);
        }
    }

    /**
     * Has no child views, and the pad branch of onBindViewHolder binds nothing.
     */
    final class PadTypeViewHolder extends RecyclerView.ViewHolder {
        public PadTypeViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Caches the cover, title, author and summary views once so that binding doesn't search the
     * row each time.
     */
    final class SearchItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText, authorText, summaryText;

        public SearchItemViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.adapter_image_text_img);
            titleText = (TextView) view.findViewById(R.id.adapter_image_text_tv1);
            authorText = (TextView) view.findViewById(R.id.adapter_image_text_tv2);
            summaryText = (TextView) view.findViewById(R.id.adapter_image_text_tv3);
        }
    }

    /**
     * Holds the message text and progress bar that the footer branch of onBindViewHolder updates
     * from loadState.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }
}
