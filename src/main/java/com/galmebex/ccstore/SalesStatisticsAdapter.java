/*
 * Lists a user's books with their sales statistics. Per-book counts ("id", "view", "collection",
 * "u_point") are copied from the shared salesData JSONArray on MyGlobalValue into parallel arrays.
 * Book name, author, three flags and update stamps arrive from the caller as further parallel
 * arrays, and a row's position indexes every one of them. updateData repeats the constructor's
 * extraction into fresh arrays and then calls notifyDataSetChanged. Binding posts its view work
 * onto the activity's UI thread and turns flags and stamps into display labels.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

// 點數銷售統計adapter
public final class SalesStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final String logTag = "UserInformation_v1_SalesStatistics_adapter";

    /**
     * The adapter's only view type: getItemViewType returns it, and onCreateViewHolder builds a
     * holder only for it.
     */
    private final int viewType = 0;

    /**
     * Source of salesData, isTablet, dpToPx and formatTimestamp for this adapter and its holders.
     */
    private MyGlobalValue globalValue;

    // 按下item的事件
    public interface SalesItemListener {

    }
    /**
     * The row click handler in onCreateViewHolder checks this; while it is null, that handler does
     * nothing.
     */
    private SalesItemListener listener = null;

    private Activity activity;
    private Context context;

    private View inflatedView;

    /**
     * The constructor fills this with one fixed string. Binding reads updateStamps instead.
     */
    private String[] updateTimes;

    // 更新時間
    private String[] updateStamps;

    /**
     * The same JSONArray that globalValue.salesData held at construction or at the last
     * updateData. If salesData is replaced later, this keeps the old array until updateData runs.
     */
    private JSONArray jsonData;

    private String[] ids;
    private String[] bookNames;
    private String[] authors;
    private String[] feeFlags;
    private String[] finishFlags;
    private String[] publicFlags;

    /**
     * views, collections and uPoints hold the string values that fill the row's three count texts.
     */
    private String[] views;
    private String[] collections;
    private String[] uPoints;

    /**
     * globalValue.salesData must be non-null, since its length is read right away. The activity's
     * application must be a MyGlobalValue.
     */
    public SalesStatisticsAdapter(Activity activity, Context context, String[] bookNames, String[] authors,
                                  String[] feeFlags, String[] finishFlags, String[] publicFlags, String[] updateStamps) {
        this.activity = activity;
        this.context = context;

        this.globalValue = (MyGlobalValue)this.activity.getApplication();

        this.updateTimes = new String[1];
        this.updateTimes[0] = "2017/10/11 16:18:23";

        this.jsonData = this.globalValue.salesData;
        Log.d(this.logTag, "adapter 資料筆數 : " + this.jsonData.length());

        this.ids = new String[this.jsonData.length()];
        this.views = new String[this.jsonData.length()];
        this.collections = new String[this.jsonData.length()];
        this.uPoints = new String[this.jsonData.length()];


        // getString throws JSONException when an entry lacks a key, and the remaining fields of
        // that entry stay null. For example, a missing "collection" sets ids and views at that
        // index but leaves collections and uPoints null, which binding then shows as the text
        // "null".
        for(int count = 0; count < this.jsonData.length(); count++){
            try {
                this.ids[count] = this.jsonData.getJSONObject(count).getString("id");
                this.views[count] = this.jsonData.getJSONObject(count).getString("view");
                this.collections[count] = this.jsonData.getJSONObject(count).getString("collection");
                this.uPoints[count] = this.jsonData.getJSONObject(count).getString("u_point");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        // The caller's arrays are kept as given. Each must be at least as long as salesData, or
        // binding throws ArrayIndexOutOfBoundsException on the later rows.
        this.bookNames = bookNames;
        this.authors = authors;
        this.feeFlags = feeFlags;
        this.finishFlags = finishFlags;
        this.publicFlags = publicFlags;
        this.updateStamps = updateStamps;
    }

    /**
     * Rebuilds all four count arrays from the current salesData and swaps in the caller's new
     * arrays. The old arrays are replaced, not merged.
     */
    public final void updateData(String[] bookNames, String[] authors, String[] feeFlags, String[] finishFlags,
                                 String[] publicFlags, String[] updateStamps) {
        this.jsonData = this.globalValue.salesData;
        Log.d(this.logTag, "adapter 資料筆數 : " + this.jsonData.length());

        this.ids = new String[this.jsonData.length()];
        this.views = new String[this.jsonData.length()];
        this.collections = new String[this.jsonData.length()];
        this.uPoints = new String[this.jsonData.length()];


        for(int count = 0; count < this.jsonData.length(); count++){
            try {
                this.ids[count] = this.jsonData.getJSONObject(count).getString("id");
                this.views[count] = this.jsonData.getJSONObject(count).getString("view");
                this.collections[count] = this.jsonData.getJSONObject(count).getString("collection");
                this.uPoints[count] = this.jsonData.getJSONObject(count).getString("u_point");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        this.bookNames = bookNames;
        this.authors = authors;
        this.feeFlags = feeFlags;
        this.finishFlags = finishFlags;
        this.publicFlags = publicFlags;
        this.updateStamps = updateStamps;
        // Comes after every array has been replaced, so each row the RecyclerView rebinds reads
        // the new data.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if(this.jsonData.length() > 0) {
            return this.jsonData.length();
        }
        else {
            return 0;
        }
    }

    @Override
    public final int getItemViewType(final int position) {
        return this.viewType;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof SalesStatisticsHolder) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A holder rebound to another row, or data replaced, before this ran
                            // keeps its newer binding.
                            if (holder.getAdapterPosition() != position) return;
                            holder.itemView.setTag(position);
                            ((SalesStatisticsHolder) holder).bookNameText.setText(SalesStatisticsAdapter.this.bookNames[position]);
                            ((SalesStatisticsHolder) holder).authorText.setText(SalesStatisticsAdapter.this.authors[position]);

                            // Only "N" means free. Any other value, including an empty string or
                            // the null left by a book whose details failed, shows as paid.
                            if("N".equals(SalesStatisticsAdapter.this.feeFlags[position])){
                                ((SalesStatisticsHolder) holder).feeStatusText.setText("免費");
                            }
                            else{
                                ((SalesStatisticsHolder) holder).feeStatusText.setText("收費");
                            }

                            // Only "N" shows as serialising ("連載中"); any other value, null
                            // included, shows as finished ("已完結").
                            if("N".equals(SalesStatisticsAdapter.this.finishFlags[position])){
                                ((SalesStatisticsHolder) holder).finishStatusText.setText("連載中");
                            }
                            else{
                                ((SalesStatisticsHolder) holder).finishStatusText.setText("已完結");
                            }

                            // Unlike the two flags above, only "Y" maps to the first label here
                            // ("公開"); anything else, null included, shows as hidden ("隱藏").
                            if("Y".equals(SalesStatisticsAdapter.this.publicFlags[position])){
                                ((SalesStatisticsHolder) holder).publicStatusText.setText("公開");
                            }
                            else{
                                ((SalesStatisticsHolder) holder).publicStatusText.setText("隱藏");
                            }

                            // Each update stamp must be a decimal integer within int range (at
                            // most 2147483647). Otherwise parseInt throws NumberFormatException.
                            // A null stamp (details failed) shows no time.
                            String releaseTime = SalesStatisticsAdapter.this.updateStamps[position] == null ? "" : globalValue.formatTimestamp(Integer.parseInt(SalesStatisticsAdapter.this.updateStamps[position]));
                            ((SalesStatisticsHolder) holder).updateTimeText.setText("更新時間 " + releaseTime);

                            ((SalesStatisticsHolder) holder).view1Text.setText("" + SalesStatisticsAdapter.this.views[position]);
                            ((SalesStatisticsHolder) holder).view2Text.setText("" + SalesStatisticsAdapter.this.collections[position]);
                            ((SalesStatisticsHolder) holder).view3Text.setText("" + SalesStatisticsAdapter.this.uPoints[position]);

                            ((SalesStatisticsHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping a row only writes a log line.
                                    Log.d(logTag, "點擊");
                                }
                            });

                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == this.viewType){
            inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_userinformation_v1_salesstatistics, viewGroup, false);
            RecyclerView.ViewHolder holder = new SalesStatisticsHolder(inflatedView);
            //---- 點Item ----
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        v.getTag();
                    }
                }
            });
            return holder;
        }

        return null;
    }

    /**
     * Looks up the row's views once. On tablets it also replaces the divider's layout params.
     */
    final class SalesStatisticsHolder extends RecyclerView.ViewHolder {
        RelativeLayout allLayout;

        TextView bookNameText;
        TextView authorText;
        TextView feeStatusText;
        TextView finishStatusText;
        TextView publicStatusText;
        TextView updateTimeText;
        TextView view1Text;
        TextView view2Text;
        TextView view3Text;

        TextView lineView;

        public SalesStatisticsHolder(View itemView) {
            super(itemView);

            allLayout = (RelativeLayout)itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_all);
            bookNameText = (TextView)itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_BookName);
            authorText = (TextView)itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_Author);
            feeStatusText = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_status_layout1);
            finishStatusText = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_status_layout2);
            publicStatusText = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_status_layout3);
            updateTimeText = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_udpatetime);
            view1Text = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_count1);
            view1Text = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_count1);
            view2Text = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_count2);
            view3Text = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_count3);
            lineView = (TextView) itemView.findViewById(R.id.adapter_userinformation_v1_salesstatistics_line);

            // 分隔線
            if(globalValue.isTablet){
                // On tablets the divider spans the full row width, is 1.5dp high (rounded to whole
                // pixels) and is pinned to the row's bottom edge.
                int dividerHeight = Math.round(globalValue.dpToPx(1.5f, context));
                RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight);
                LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(LayoutParams);
            }

        }


    }
}
