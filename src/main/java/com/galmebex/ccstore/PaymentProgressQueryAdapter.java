/*
 * Shows a fixed list of five payment-progress rows, each filled with hard-coded date, revenue and
 * status text chosen by its position. The rows that show a detail link open a dialog containing a
 * nested ProgressQueryAdapter list and fixed receipt text. Binding is posted through a worker
 * thread onto the UI thread. The dialog last opened is kept in a shared field so its OK button can
 * dismiss it. The class also implements the move and swipe actions of ReadingRecordSwipeCallback
 * but reports both as not allowed; those handlers edit itemList and itemMap, which binding does
 * not read.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能說明: 付款進度查詢細項作品 adapter
 */
public final class PaymentProgressQueryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ReadingRecordSwipeCallback.SwipeActions{
    
    /**
     * Declares no methods; a non-null clickListener only gates the row click set up in
     * onCreateViewHolder.
     */
    public interface ClickListener {
    }
    
    private final String logTag = "UserInformation_v1_Payment_ProgressQuery_adapter";
    /**
     * The only view type; getItemViewType always returns it.
     */
    private final int defaultType = 0;
    private Activity activity;
    private Context context;
    private MyGlobalValue globalValue;
    private View currentView;
    /**
     * Reordered by onItemMoved; not read when rows are bound.
     */
    private List<String> itemList = new ArrayList<>();
    // 滑動要用的list
    private Map<Integer, String> itemMap = new HashMap<>();
    
    /**
     * While this is null, the row click set in onCreateViewHolder does nothing.
     */
    private ClickListener clickListener = null;
    
    
    public PaymentProgressQueryAdapter(Activity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        // The cast requires the application to be MyGlobalValue; the view holder reads isTablet
        // from it and onItemSwiped writes swipeEnabled.
        globalValue = ((MyGlobalValue) activity.getApplication());
    }

    @Override
    public int getItemViewType(int position) {
        return defaultType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == defaultType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_userinformation_v1_payment_progressquery, parent, false);
            holder = new PaymentViewHolder(view);
            // Keeps the most recently inflated row; each new holder overwrites it.
            currentView = view;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag that onBindViewHolder stores, which is the row's bound
                    // position.
                    if (clickListener != null) {
                        v.getTag();
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PaymentViewHolder) {
            // As in the other adapters, the thread only posts to the UI thread, so the row is
            // filled on a later main-loop pass using the position captured at bind time.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// Stores the bound position on the row view so the click listener from
                        	// onCreateViewHolder can find it.
                        	holder.itemView.setTag(position);
                            
                            // Colours are resolved once per bind: orange marks the pending
                            // statuses of rows 0 and 1, and black marks the settled rows 2 to 4.
                            int colorBlack = activity.getResources().getColor(R.color.black);
                            int colorOrange = activity.getResources().getColor(R.color.orange);
                            
                            ((PaymentViewHolder) holder).settlementLayout.setVisibility(View.VISIBLE);
                            ((PaymentViewHolder) holder).remittanceLayout.setVisibility(View.VISIBLE);
                            // Both layouts were just reset to visible because cases 2 to 4 never
                            // set them; without the reset, a holder recycled from row 0 or 1 would
                            // keep them hidden. Rows 0 and 1 hide the settlement and remittance
                            // lines and the detail link, while rows 2 to 4 show them.
                            switch (position) {
                            	case 0:
                            		((PaymentViewHolder) holder).settlementLayout.setVisibility(View.GONE);
                            		((PaymentViewHolder) holder).remittanceLayout.setVisibility(View.GONE);
                            		((PaymentViewHolder) holder).dateText.setText("2017/10/17");
                            		((PaymentViewHolder) holder).revenueText.setText("4870元");
                            		((PaymentViewHolder) holder).settlementText.setText("2018/01/10");
                            		((PaymentViewHolder) holder).remittanceText.setText("2018/01/10");
                            		((PaymentViewHolder) holder).statusText.setText("未請款");
                            		((PaymentViewHolder) holder).statusText.setTextColor(colorOrange);
                            		((PaymentViewHolder) holder).detailButton.setVisibility(View.GONE);
                            		break;
                                case 1:
                                    ((PaymentViewHolder) holder).settlementLayout.setVisibility(View.GONE);
                                    ((PaymentViewHolder) holder).remittanceLayout.setVisibility(View.GONE);
                                    ((PaymentViewHolder) holder).dateText.setText("2017/10/18");
                                    ((PaymentViewHolder) holder).revenueText.setText("4871元");
                                    ((PaymentViewHolder) holder).settlementText.setText("2018/01/11");
                                    ((PaymentViewHolder) holder).remittanceText.setText("2018/01/11");
                                    ((PaymentViewHolder) holder).statusText.setText("請款中");
                                    ((PaymentViewHolder) holder).statusText.setTextColor(colorOrange);
                                    ((PaymentViewHolder) holder).detailButton.setVisibility(View.GONE);
                                    break;
                                // From row 2 onward the detail link is made visible, so only rows
                                // 2, 3 and 4 can open the dialog below.
                                case 2:
                                	((PaymentViewHolder) holder).dateText.setText("2017/10/19");
                                	((PaymentViewHolder) holder).revenueText.setText("4872元");
                                	((PaymentViewHolder) holder).settlementText.setText("2018/01/12");
                                	((PaymentViewHolder) holder).remittanceText.setText("2018/01/12");
                            		((PaymentViewHolder) holder).statusText.setText("已結清");
                            		((PaymentViewHolder) holder).statusText.setTextColor(colorBlack);
                            		((PaymentViewHolder) holder).detailButton.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                	((PaymentViewHolder) holder).dateText.setText("2017/10/20");
                                	((PaymentViewHolder) holder).revenueText.setText("4873元");
                                	((PaymentViewHolder) holder).settlementText.setText("2018/01/13");
                                	((PaymentViewHolder) holder).remittanceText.setText("2018/01/13");
                            		((PaymentViewHolder) holder).statusText.setText("已結清");
                            		((PaymentViewHolder) holder).statusText.setTextColor(colorBlack);
                            		((PaymentViewHolder) holder).detailButton.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                	((PaymentViewHolder) holder).dateText.setText("2017/10/21");
                                	((PaymentViewHolder) holder).revenueText.setText("4874元");
                                	((PaymentViewHolder) holder).settlementText.setText("2018/01/14");
                                	((PaymentViewHolder) holder).remittanceText.setText("2018/01/14");
                            		((PaymentViewHolder) holder).statusText.setText("已結清");
                            		((PaymentViewHolder) holder).statusText.setTextColor(colorBlack);
                            		((PaymentViewHolder) holder).detailButton.setVisibility(View.VISIBLE);
                                    break;
                            }
                            
                            ((PaymentViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the row body only logs the position.
                                    Log.d(logTag, "按下 " + position);

                                }
                            });
                            
                            //詳細
                            ((PaymentViewHolder) holder).detailButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(logTag, "按下 詳細 " + position);
                                    
                                    // A fresh Dialog is built on every tap and stored in the
                                    // shared field. The OK button below reads that field, so it
                                    // dismisses the most recently opened dialog.
                                    dialog = new Dialog(context);
                        	        dialog.setContentView(R.layout.userinformation_v1_progressquery_mydialog);
                        	        
                        	        RecyclerView recyclerView = dialog.findViewById(R.id.userinformation_v1_progressquery_mydialog_recycler);
                        	        
                        	        ProgressQueryAdapter adapter;
                        	        
                        	        // The detail link is visible only for rows 2 to 4, so row 3
                        	        // gets the "PHONE_TYPE" adapter and rows 2 and 4 get
                        	        // "PHONE_TYPE1".
                        	        if(position==3) {
                        	        	adapter = new ProgressQueryAdapter(activity, context,"PHONE_TYPE");
                        	        }else {
                        	        	adapter = new ProgressQueryAdapter(activity, context,"PHONE_TYPE1");
                        	        }
                        	        
                                	// The nested list needs its own layout manager before it can
                                	// lay out the adapter's rows.
                                	RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                                	recyclerView.setLayoutManager(layoutManager);
                                	recyclerView.setAdapter(adapter);	
                                	
                                	// Fills the dialog's text view with a fixed list of numbered
                                	// entries joined by newlines.
                                	TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
                                	textView3.setText(  "1. 發票號碼：AA12345678" +"\n"+
                                						"2. 發票號碼：AU12345678" +"\n"+
                                						"2. 發票號碼：AU12345678" +"\n"+
														"2. 發票號碼：AU12345678" +"\n"+
                                						"2. 發票號碼：AU12345678" +"\n"+
														"2. 發票號碼：AU12345678" +"\n"+
														"2. 發票號碼：AU12345678" +"\n"+
														"2. 發票號碼：AU12345678" +"\n"+
                                						"3. 收據號碼：AV12345678"
                                					);                            	
                        	        
                                	// Although this view is a TextView, it acts as the dialog's
                                	// confirm button, and its only action is to close the dialog.
                                	TextView buyButton = (TextView) dialog.findViewById(R.id.UserInformation_v1_progressquery_mydialog_ok);
                                	
                                	buyButton.setOnClickListener(new View.OnClickListener() {
			                            @Override
			                            public void onClick(View v) {
			                                dialog.dismiss();
			                            } 
                                	});
                                	
                        	        // The dialog is shown last, after the list, text and button
                        	        // are set up.
                        	        dialog.show();
                                }
                            });
                            
                            
                        }
                    });
                }
            });
            thread.start();
            
            
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at five rows, matching the five switch cases in onBindViewHolder; itemList and
        // itemMap do not affect the count.
        return 5;
    }
    

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        //  List隨著onMove而更動
        Log.d("EditorBookInChapterAda", "fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda", "toPosition : " + String.valueOf(toPosition));
        // Swaps the two entries in itemList to mirror the drag, then reports the move so the
        // RecyclerView animates one row instead of rebinding all of them.
        Collections.swap(itemList , fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // remove Recycler View Item
        Log.d("position", String.valueOf(position));
        // The position is boxed to an Integer, so this removes the map entry keyed by that value;
        // a missing key leaves the map unchanged.
        itemMap.remove(position);
        notifyItemRemoved(position);
        // Clears the shared swipe flag after each removal.
        globalValue.swipeEnabled = false;
    }

    // 是否可滑動
    @Override
    public boolean isLongDragAllowed() {
        // Both checks return false, so the swipe callback is told that neither long-press drag nor
        // swipe is allowed on these rows.
        return false;
    }

    @Override
    public boolean isSwipeAllowed() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Logs every lookup; without stable ids, the inherited method returns RecyclerView.NO_ID.
        Log.d("RecyclerView getItemId", "getItemId:" + String.valueOf(position));
        return super.getItemId(position);
    }

    //設計View畫面
    final class PaymentViewHolder extends RecyclerView.ViewHolder {
    	RelativeLayout allLayout;
        LinearLayout dateLayout,revenueLayout,settlementLayout,remittanceLayout;
        TextView dateText,revenueText,settlementText,remittanceText,statusText,detailButton;
        TextView lineView; //分隔線
        /**
         * Looks up every row view once per holder. As an inner class, it reads globalValue and
         * context from the enclosing adapter, whose constructor has already set them.
         */
        public PaymentViewHolder(View view) {
            super(view);
            allLayout = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_allLayout);
            dateLayout = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_DateOfPayment_layout);
            dateText = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_DateOfPayment); //付款日期
            revenueLayout = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_CumulativeRevenue_layout);
            revenueText = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_CumulativeRevenue); //銷售營收
            settlementLayout = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_SettlementDate_layout);
            settlementText = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_SettlementDate); //銷售結算
            remittanceLayout = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_RemittanceDate_layout);
            remittanceText = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_RemittanceDate); //匯款日期
            statusText = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_RightStatus); //狀態
            detailButton = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_RightStatusDetailed); //詳細
            
            // The label is built from HTML so that it appears underlined.
            detailButton.setText(Html.fromHtml("<u>(詳細)</u>"));
            
            lineView = view.findViewById(R.id.UserInformation_v1_Payment_ProgressQuery_line);
            // On tablets the divider height becomes 1.5 dp converted to pixels and rounded; for
            // example, a conversion result of 2.25 gives 2 px. The new params span the full width,
            // pin the divider to the bottom, and replace any params it had from the layout file.
            if (globalValue.isTablet) {
                float density = MyGlobalValue.dpToPx(1.5f, context);
                int newHeight = Math.round(density);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineView.setLayoutParams(layoutParams);
            }
        }
    }
    
    //詳細的dialog資料內容
    Dialog dialog;
    
}
