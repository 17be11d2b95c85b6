/*
 * Turns the JSON array held in globalValue.searchResults into search-result rows, wrapping every
 * occurrence of the search word in an orange font tag and rendering the result as HTML. loadData
 * copies each result's fields into parallel arrays indexed by row, and onBindViewHolder reads them
 * back by position. When a "Search_Type" search has ten or more results, an extra last row becomes
 * a footer whose text and spinner follow loadState, which callers change through setLoadState. A
 * row tap hands the listener a comma-joined string of publish status, page position and div tag.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

public final class ChapterContentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "NovelChapterContentSearchAdapter";
    private View searchItemView;
    private Activity activity;
    private Context context;
    private JSONArray chapters;
    private MyGlobalValue globalValue;



    /**
     * Only the value "Search_Type" uses the result count; any other category makes getItemCount
     * report four rows.
     */
    private String searchType = "";
    private final int typeNone = 0;
    private final int typeHeader = 1;
    private final int typeItem = 2;
    private final int typeFooter = 999;

    /**
     * These are the three footer states. loadState starts at 0, which matches none of them, so the
     * footer keeps its inflated text with the spinner hidden.
     */
    private final int stateRefreshing = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;


    int loadState = 0;

    private String[] publishStatuses, chapterIds, pagePositions, divTags,highlightedContents, contentTitles;


    /**
     * Rebinds every row so the footer picks up the new state at once.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }


    OnSearchItemClickListener listener = null;


    public interface OnSearchItemClickListener {
        void onItemClick(String pos);
    }


    public void loadData(Boolean needNotify, String word){
        // The arrays are sized from this snapshot of searchResults, so a later change to the
        // global array is not seen until loadData runs again.
        chapters = globalValue.searchResults;

        publishStatuses = new String[chapters.length()];
        chapterIds = new String[chapters.length()];
        pagePositions = new String[chapters.length()];
        divTags = new String[chapters.length()];
        highlightedContents = new String[chapters.length()];
        contentTitles = new String[chapters.length()];




        for (int i = 0; i < chapters.length(); i++) {
            try {

                publishStatuses[i] = chapters.getJSONObject(i).getString("publishStatus");
                chapterIds[i] = chapters.getJSONObject(i).getString("Chapter_ID");
                pagePositions[i] = chapters.getJSONObject(i).getString("PagePosition");
                divTags[i] = chapters.getJSONObject(i).getString("divTag");

                String contentTemp = chapters.getJSONObject(i).getString("contentTemp");




                if (i != 0){ // > 0

                    if (chapterIds[i].equals(chapterIds[i-1])) {  //上一筆的 Chapter_ID 與現在的相同
                        if (pagePositions[i].equals(pagePositions[i-1])) { //上一筆的 PagePosition 與現在的相同
                            divTags[i].equals(divTags[i-1]);
                        }
                    }
                }


                // length is the offset where the next search starts, measured in the string that
                // already contains the inserted tags.
                int length = 0; // 起點,會從 最後一個被加亮的位置

                while (true){
                    String solved_text = contentTemp.substring(length, contentTemp.length());

                    if (solved_text.indexOf(word) != -1){ //有在 content 中找到 word

                        // indexOf is relative to the remaining text, so adding it to length turns
                        // it into an offset in the whole string.
                        length = length + solved_text.indexOf(word);

                        contentTemp = contentTemp.substring(0, length) + "<font color='#FF5A19'>"+word+"</font>" + contentTemp.substring(length + word.length(), contentTemp.length());
                        // Jumps past the inserted markup: 22 characters for the opening font tag,
                        // then the word, then 7 for the closing tag. For word "ab" in "xabyab",
                        // the match at 1 gives "x<font color='#FF5A19'>ab</font>yab" and length
                        // becomes 1+22+2+7 = 32, which points at the "y". The second "ab" is found
                        // next, and the first is never wrapped twice.
                        length = length + 22 + word.length() + 7;


                        // This is set only after a match, so a result whose text lacks the word
                        // leaves its entry null.
                        highlightedContents[i] = contentTemp;
                    }
                    else //沒找到
                    break;
                }


                contentTitles[i] = chapters.getJSONObject(i).getString("contentTitle");
                // The title goes through Html.fromHtml to strip markup and decode entities, so
                // only plain text is stored.
                contentTitles[i] = (Html.fromHtml(contentTitles[i])).toString();

            } catch (JSONException e) {
                // An exception on one result is printed and the loop moves on, leaving that row
                // with whatever fields were filled before the failure.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if(needNotify){
            notifyDataSetChanged();
        }
    }


    public final class FooterViewHolder extends RecyclerView.ViewHolder { // Footer 加載更多
        public TextView messageText;
        public ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.search_refresh_loadmore_text);
            progressBar = (ProgressBar) view.findViewById(R.id.search_refresh_load_progress);
        }
    }




    public ChapterContentSearchAdapter(Activity activity, Context context,  String category, String word) {
        this.activity = activity;
        this.context = context;

        searchType = category;
        globalValue = (MyGlobalValue) this.activity.getApplication();


        // Fills the arrays without notifying, since nothing has been bound yet.
        loadData(false,word);

    }


    @Override
    public int getItemCount() {
        if ("Search_Type".equals(searchType)){
            // With 10 or more results, one extra row is added for the footer; for example, 12
            // results report 13 rows, with position 12 as the footer.
            if (chapters.length()>=10) {
                return chapters.length() + 1;
            } else {
                return chapters.length();
            }
        } else {
            return 4;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The footer test uses only the result count and the last position, which matches the
        // extra row getItemCount adds for "Search_Type".
        if (chapters.length()>=10) {
            if (position + 1 == getItemCount()) {
                return typeFooter;
            } else {
                return typeItem;
            }
        } else {
            return typeItem;
        }

    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case typeItem: {



                SearchResultViewHolder vh1 = (SearchResultViewHolder) holder;
                // The tag is "publishStatus,page,divTag". When PagePosition parses to -1, the
                // row's own position is used instead, so row 3 with "-1" gives a middle field of
                // "3". A non-numeric PagePosition makes parseInt throw NumberFormatException.
                vh1.itemView.setTag(publishStatuses[position] + "," + ((Integer.parseInt(pagePositions[position])==-1)?(String.valueOf(position)):("" + pagePositions[position])) + "," + divTags[position]);  // Item Click (publishStatuses,pagePositions,divTags)

                vh1.contentText.setText(Html.fromHtml(highlightedContents[position]));
                vh1.titleText.setText(contentTitles[position]);



                break;
            }
            case typeFooter: {
                FooterViewHolder footer = (FooterViewHolder) holder;


                // The spinner is hidden first, so any state not listed below leaves it off.
                footer.progressBar.setVisibility(View.GONE);

                switch (loadState) {
                    case stateAllLoaded: {
                        footer.messageText.setText("已全數載完!");
                        footer.progressBar.setVisibility(View.GONE);
                        break;
                    }
                    case stateLoading: {
                        footer.messageText.setText("載入中請稍候...");
                        footer.progressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                    case stateRefreshing: {
                        footer.messageText.setText("載入新資料");
                        footer.progressBar.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                getItemCount();

                break;
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeItem:
                searchItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_novelchaptercontentsearch, parent, false);
                SearchResultViewHolder vh1 = new SearchResultViewHolder(searchItemView);

                searchItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener receives the tag string set for this row in
                            // onBindViewHolder.
                            listener.onItemClick((String) v.getTag());
                        }
                    }
                });
                return vh1;
            case typeFooter:

                View headerViewV3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
                FooterViewHolder vh3 = new FooterViewHolder(headerViewV3);
                Log.d("Footer", "開始載入");
                return vh3;
        }
        return null;
    }






    final class SearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView contentText, titleText;
        TextView typeText;

        public SearchResultViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.adapter_text_tv1);
            titleText = (TextView) view.findViewById(R.id.adapter_text_tv2);

            typeText = (TextView) view.findViewById(R.id.adapter_novelchaptercontentsearch_type_Layout);


            // On tablets the type view is resized to full width and 1.5dp height, rounded to whole
            // pixels. This needs the adapter's globalValue and context, which the constructor
            // sets.
            if (globalValue.isTablet) {// 大尺寸定義
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Math.round(MyGlobalValue.dpToPx(1.5f, context)));
                typeText.setLayoutParams(params);

            }



        }
    }


}
