/*
 * Shows one list that mixes two kinds of transaction rows. In-app purchase rows come first and are
 * built from the pointItems and purchases lists. Point records follow, read from the JSON array
 * held in the application's MyGlobalValue. The constructor copies field values from both sources
 * into parallel arrays indexed by row. onBindViewHolder fills each holder through a worker thread
 * that posts straight back to the UI thread, and checks a view tag so a recycled row is not filled
 * with stale data. A purchase row's error button passes its position and point id to the
 * ConsumerRecordsFragment on screen.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PointsResponse;
import com.galmebex.iab.udniablib.util.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also implements the swipe callback's actions, but reports both swipe and long drag as not
 * allowed.
 */
public final class TransactionRecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    private final String logTag = "UserInformation_v1_ConsumerRecords_TransactionRecords_adapter";
    /**
     * View type codes: point-record rows use 0 and purchase rows use 1, and onCreateViewHolder
     * picks the holder class by them.
     */
    private final int pointViewType = 0;
    private final int purchaseViewType = 1;

    private Activity activity;
    private Context context;
    private MyGlobalValue globalValue;

    //接收字串使用
    private ArrayList<PointsResponse.PointItem> pointItems;
    /**
     * These purchase arrays are parallel to pointItems, so for purchase rows they are indexed
     * directly by adapter position.
     */
    private String[] productTitles;  //消費儲值資料 Prod 商品名稱
    private String[] productIds;  //消費儲值資料 Prod 商品名稱id
    private Long[] purchaseTimes;    //消費儲值資料 Prod 購買時間

    /**
     * The arrays below are indexed by record number, which is the adapter position minus
     * pointItems.size().
     */
    private JSONArray pointRecords; //儲值記錄資料
    private String[] orderIds;  //儲值記錄資料 訂單id
    private String[] points;  //儲值記錄資料 虛擬幣/點數
    private String[] contents;  //儲值記錄資料 購買內容
    private Long[] recordTimes;    //儲值記錄資料 購買日期

    /**
     * Holds the record index computed by the most recent point-row bind.
     */
    int recordIndex = 0;

    private List<String> items = new ArrayList<>();
    private Map<Integer, String> swipedItems = new HashMap<>();//UI 上被滑掉的Item欄位

    private ArrayList<Purchase> purchases;   //購買資料列表

    private View rowView;
    public interface TransactionClickListener {}//介面監聽動作
    private TransactionClickListener clickListener = null;

    /**
     * Needs purchases to hold at least as many entries as pointItems, because entry i of each is
     * read together. globalValue.pointRecords must already be set, since its length sizes the
     * record arrays.
     */
    public TransactionRecordsAdapter(Activity activity, Context context, ArrayList<PointsResponse.PointItem> pointItems, ArrayList<Purchase> purchases) {
        this.activity = activity;
        this.context = context;
        this.pointItems = pointItems;
        this.purchases = purchases;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();

        productTitles = new String[pointItems.size()];  //消費儲值資料 Prod 商品名稱
        productIds = new String[pointItems.size()];  //消費儲值資料 Prod 商品名稱id
        purchaseTimes = new Long[pointItems.size()];   //消費儲值資料 Prod 購買時間

        // Both lists are read at the same index i, so purchase i supplies the time for point item
        // i.
        for (int i = 0; i < pointItems.size(); i++) {
            productTitles[i] = pointItems.get(i).title;
            productIds[i] = pointItems.get(i).pointId;
            //購買時間去掉末三位數字
            if((purchases.get(i).getPurchaseTime()+"").equals("")){
                purchaseTimes[i] = Long.parseLong("0");
            }else {
                // Drops the last three digits of the purchase time; e.g. 1546000000123 becomes the
                // text "1546000000" and then the number 1546000000.
                purchaseTimes[i] = Long.parseLong((purchases.get(i).getPurchaseTime()+"").substring(0,(purchases.get(i).getPurchaseTime()+"").length()-3));
            }
        }

        //接收儲值資料
        this.pointRecords = this.globalValue.pointRecords;
        this.orderIds = new String[pointRecords.length()];  //儲值記錄資料 訂單id
        this.points = new String[pointRecords.length()];  //儲值記錄資料 虛擬幣/點數
        this.contents = new String[pointRecords.length()];  //儲值記錄資料 購買內容
        this.recordTimes = new Long[pointRecords.length()];    //儲值記錄資料 購買日期
        for (int j = 0; j < pointRecords.length(); j++) {
            // Each record is read in its own try. A missing key or a non-numeric create_date stops
            // only that record: fields assigned before the failing one keep their values, the rest
            // stay null, and the loop goes on.
            try {
                this.orderIds[j] = this.pointRecords.getJSONObject(j).getString("ec_id");//消費記錄訂單
                //點數處理
                if((this.pointRecords.getJSONObject(j).getString("u_point")).equals("")){
                    // An empty u_point is shown as 0 points.
                    this.points[j] = "0";
                }else {
                    this.points[j] = this.pointRecords.getJSONObject(j).getString("u_point");
                }

                this.contents[j] = this.pointRecords.getJSONObject(j).getString("memo");//明細
                //日期處理
                if((this.pointRecords.getJSONObject(j).getString("create_date")).equals("")){
                    // An empty create_date becomes 0, which onBindViewHolder shows as a blank
                    // date.
                    this.recordTimes[j] = Long.parseLong("0");
                }else {
                    // Long.parseLong throws NumberFormatException on anything but digits, and the
                    // generic catch below takes it.
                    this.recordTimes[j] = Long.parseLong(this.pointRecords.getJSONObject(j).getString("create_date"));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the row views for a point record and keeps the layout's default visibilities, unlike
     * PurchaseViewHolder.
     */
    final class PointViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout allLayout;
        TextView bookChaptersText;
        TextView invoiceNumberText;
        TextView orderNumberText;
        TextView dateText;
        TextView pointText;
        TextView lineView;

        public PointViewHolder(View itemView) {
            super(itemView);

            allLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_allLayout);
            bookChaptersText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_BookChapters);
            invoiceNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_InvoiceNumber);
            orderNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_OrderNumber);
            dateText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime);
            pointText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point);
            lineView = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_line);

            // On tablets the divider is resized to a full-width strip 1.5dp high, pinned to the
            // bottom of its RelativeLayout parent.
            if(globalValue.isTablet){
                int square_68dp = Math.round(globalValue.dpToPx(1.5f,context));
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , square_68dp);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(params);
            }
        }
    }

    /**
     * Uses the same layout as PointViewHolder but switches it to purchase form: date shown, point
     * area, point text and order number hidden, error button shown.
     */
    final class PurchaseViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout allLayout;
        TextView bookChaptersText;
        TextView invoiceNumberText;
        TextView orderNumberText;
        TextView dateText;
        TextView pointText;
        TextView lineView;

        LinearLayout dateLayout;
        RelativeLayout pointLayout;

        Button errorButton;

        TextView orderNumberSubText;

        public PurchaseViewHolder(View itemView) {
            super(itemView);

            allLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_allLayout);
            bookChaptersText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_BookChapters);
            invoiceNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_InvoiceNumber);
            orderNumberText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_OrderNumber);
            dateText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime);
            pointText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point);
            lineView = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_line);

            dateLayout = (LinearLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_datetime_layou);
            dateLayout.setVisibility(View.VISIBLE);

            pointLayout = (RelativeLayout) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_point_layout);
            pointLayout.setVisibility(View.GONE);

            //錯誤商品按鈕
            errorButton = (Button) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_ErrorDataType_Button);
            errorButton.setVisibility(View.VISIBLE);

            // The product title is shown in this secondary order-number view, since the primary
            // one is hidden below.
            orderNumberSubText = (TextView) itemView.findViewById(R.id.userinformation_v1_consumerrecords_transactionrecords_OrderNumber_);

            pointText.setVisibility(View.GONE);  //點數隱藏
            orderNumberText.setVisibility(View.GONE);  //點數訂單數字隱藏
            dateText.setVisibility(View.VISIBLE);  //日期顯示


            // Same tablet divider sizing as in PointViewHolder.
            if(globalValue.isTablet){
                int square_68dp = Math.round(globalValue.dpToPx(1.5f,context));
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , square_68dp);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(params);
            }

        }
    }

    @Override
    public int getItemCount() {
        Log.d(logTag,"20181227 項目總數量 : "+(this.pointItems.size()+this.pointRecords.length()));
        // Purchase rows plus point records; e.g. 3 purchases and 2 records give 5 rows.
        return this.pointItems.size()+this.pointRecords.length();
    }

    @Override
    public long getItemId(int position) {
        // Only logs the position; the id itself comes from the base adapter.
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    /**
     * Positions below pointItems.size() are purchase rows (type purchaseViewType); the rest are point records (type pointViewType).
     * Example: 3 purchases and 2 records give 5 rows; positions 0-2 are purchases and positions
     * 3-4 map to records 0-1.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        if (position < this.pointItems.size()) {
            result = purchaseViewType;
        } else {
            result = pointViewType;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        // Both branches defer filling the views. A new thread only posts a runnable to the UI
        // thread, so the texts are set after this method has returned.
        if(holder instanceof PointViewHolder){
            // A fresh token object marks this bind. If the holder is rebound before the posted
            // runnable runs, the tag no longer matches and the stale runnable exits without
            // touching the views.
            final Object bindToken = new Object();
            holder.itemView.setTag(bindToken);
            final Runnable task = new Runnable()
            {
                public void run()
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (holder.itemView.getTag() != bindToken) {
                                return;
                            }
                            // Turns the adapter position into an index into the point-record
                            // arrays (orderIds, points, contents, recordTimes) by skipping the purchase rows.
                            recordIndex = position-pointItems.size();
                            holder.itemView.setTag(recordIndex);
                            ((PointViewHolder)holder).pointText.setText(points[recordIndex]+"點");//點數
                            ((PointViewHolder)holder).bookChaptersText.setText(""+contents[recordIndex]);//消費明細
                            ((PointViewHolder)holder).invoiceNumberText.setText("gf38746794 (API 缺) ");//發票號碼
                            ((PointViewHolder)holder).orderNumberText.setText(orderIds[recordIndex]);//訂單號碼
                            //時間轉換
                            String gmtTime = globalValue.formatTimestamp(recordTimes[recordIndex]);
                            // A stored time of 0 (an empty create_date) leaves the date blank.
                            // Otherwise the last three characters of the formatted time are
                            // dropped, unlike purchase rows, which show it whole.
                            if((recordTimes[recordIndex]+"").equals("0")) {
                                ((PointViewHolder)holder).dateText.setText("");
                            }
                            else {
                                ((PointViewHolder)holder).dateText.setText(gmtTime.substring(0,gmtTime.length()-3));
                            }

                            ((PointViewHolder)holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(logTag,"按下 "+orderIds[recordIndex]);
                                }
                            });
                        }
                    });
                }
            };
            new Thread(task).start();
        }
        else if(holder instanceof PurchaseViewHolder) {
            // Purchase rows use the position itself as the tag. The posted runnable compares it by
            // value and binds only if it still matches, so a holder rebound to another position
            // skips the stale update.
            holder.itemView.setTag(position);
            final Runnable task = new Runnable()
            {
                public void run()
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!Integer.valueOf(position).equals(holder.itemView.getTag())) {
                                return;
                            }
                            ((PurchaseViewHolder)holder).orderNumberSubText.setText(productTitles[position]);

                            //時間轉換
                            String gmtTime = globalValue.formatTimestamp(purchaseTimes[position]);
                            // A purchase time of 0 leaves the date blank; any other value is shown
                            // as the full formatted text.
                            if((purchaseTimes[position]+"").equals("0")) {
                                ((PurchaseViewHolder)holder).dateText.setText("");
                            }
                            else {
                                ((PurchaseViewHolder)holder).dateText.setText(gmtTime);
                            }

                            //按鈕按下觸發事件
                            ((PurchaseViewHolder)holder).errorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(logTag,"按下 "+productTitles[position]);

                                    // Looks up whichever fragment sits in R.id.fragment_layout
                                    // through the fragment manager kept in MyGlobalValue; nothing
                                    // happens unless it is a ConsumerRecordsFragment.
                                    FragmentManager fragmentManager = globalValue.fragmentManager;
                                    Fragment rootFragment;
                                    rootFragment = fragmentManager.findFragmentById(R.id.fragment_layout);
                                    if(rootFragment instanceof ConsumerRecordsFragment){
                                        ConsumerRecordsFragment homePageFragment = (ConsumerRecordsFragment) fragmentManager.findFragmentById(R.id.fragment_layout);

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", position);
                                        bundle.putString("pointId", productIds[position]);
                                        // The extras are added to the activity's own launch
                                        // intent, so position and pointId stay on that intent
                                        // after this call.
                                        Intent intent = activity.getIntent();
                                        intent.putExtras(bundle);

                                        // Calls the fragment's onActivityResult directly with
                                        // request code 20181227 and result -1, the value of
                                        // Activity.RESULT_OK, passing the intent as its data.
                                        homePageFragment.onActivityResult(20181227,-1,intent);
                                    }
                                }
                            });

                        }
                    });
                }
            };
            new Thread(task).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null, and null is returned, for any view type other than the two defined in this
        // class.
        RecyclerView.ViewHolder result = null;

        // Both types inflate the same layout, and the holder constructors decide which parts are
        // visible.
        if (viewType == pointViewType) {
            // rowView only holds the most recently inflated row view.
            this.rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_consumerrecords_transactionrecords, parent, false);
            result = new PointViewHolder(this.rowView);
            this.rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != clickListener) {
                        TransactionClickListener listener = clickListener;
                        v.getTag();
                    }
                }
            });
        }
        else if(viewType == purchaseViewType){
            this.rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_consumerrecords_transactionrecords, parent, false);
            result = new PurchaseViewHolder(this.rowView);
            this.rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (null != clickListener) {
                        TransactionClickListener listener = clickListener;
                        v.getTag();
                    }
                }
            });
        }

        return result;
    }

    @Override
    public void onItemSwiped(int position) {
        Log.d("position", String.valueOf(position));
        // position is boxed to an Integer, so this removes by key; a missing key is ignored.
        swipedItems.remove(position);
        notifyItemRemoved(position);
        // Turns off the shared swipe flag in MyGlobalValue after each swipe.
        globalValue.swipeEnabled = false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + fromPosition);
        Log.d("EditorBookInChapterAda", "toPosition : " + toPosition);
        // Reorders only items, which is not the data the rows are bound from.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean isSwipeAllowed() {
        return false;
    }

    @Override
    public boolean isLongDragAllowed() {
        return false;
    }
}
