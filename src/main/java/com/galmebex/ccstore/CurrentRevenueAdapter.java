/*
 * Fills a RecyclerView with a fixed list of three revenue rows, each showing a book title, a
 * count, a date and an amount taken from literal strings chosen by position. onCreateViewHolder
 * inflates one row layout and wraps it in ItemViewHolder, which looks up the row's text views and,
 * on tablets, resizes the divider. onBindViewHolder then fills those views. The adapter also
 * implements the swipe-callback actions, answering false to both drag and swipe. App-wide state
 * comes from the MyGlobalValue application object fetched in the constructor.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CurrentRevenueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    /**
     * Holds the most recently inflated row view and is overwritten on every onCreateViewHolder
     * call; each holder keeps its own reference to its row.
     */
    private View itemLayout;
    private final String logTag = "UserInformation_v1_Payment_CurrentRevenue_adapter";
    /**
     * The single view type returned for every position, which is why onCreateViewHolder only needs
     * its case 0.
     */
    private final int viewType = 0;
    /* data */
    private List<String> items = new ArrayList<>();
    /**
     * Keyed by boxed adapter position; only onItemSwiped touches it.
     */
    private Map<Integer, String> positionMap = new HashMap<>();

    /* listener */
    private ItemClickListener listener = null;


    private Activity activity;
    private Context context;
    /**
     * The holder reads isTablet from this object and onItemSwiped writes swipeEnabled on it.
     */
    private MyGlobalValue appState;//存放全域變數




    /*Constructor*/
    public CurrentRevenueAdapter(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;

        // The cast needs the activity's Application to be a MyGlobalValue, or the constructor
        // throws ClassCastException.
        appState = ((MyGlobalValue) this.activity.getApplication());//存放全域變數
    }




    /**
     * The row count is fixed at 3 and does not depend on items, matching the three cases in
     * onBindViewHolder's switch.
     */
    @Override
    public int getItemCount() {
        int size = 3;
        return size ;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Holders that are not ItemViewHolder are left as they are. The views are filled in a Runnable
     * that a new thread posts back to the UI thread, so the text and tag are set some time after
     * this method returns, not during it.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row's tag is set to the adapter position it was bound for.
                            holder.itemView.setTag(position);
                            // Positions 0, 1 and 2 each get their own literal title, count, date
                            // and amount; any other position would leave the row's previous text
                            // in place.
                            switch (position) {
                                case 0:
                                    ((ItemViewHolder) holder).bookNameText
                                            .setText("三生三世十里桃花");
                                    ((ItemViewHolder) holder).cumulativeSpendingText
                                            .setText("50次");
                                    ((ItemViewHolder) holder).settlementDateText
                                            .setText("2018/01/13");
                                    ((ItemViewHolder) holder).revenueAmountText
                                            .setText("500元");
                                    break;
                                case 1:
                                    ((ItemViewHolder) holder).bookNameText
                                            .setText("一切都是最美好的安排");
                                    ((ItemViewHolder) holder).cumulativeSpendingText
                                            .setText("51次");
                                    ((ItemViewHolder) holder).settlementDateText
                                            .setText("2018/02/09");
                                    ((ItemViewHolder) holder).revenueAmountText
                                            .setText("700元");
                                    break;
                                case 2:
                                    ((ItemViewHolder) holder).bookNameText
                                            .setText("魔王的生命是用來消耗勇者的存檔次數嗎？");
                                    ((ItemViewHolder) holder).cumulativeSpendingText
                                            .setText("52次");
                                    ((ItemViewHolder) holder).settlementDateText
                                            .setText("2018/03/01");
                                    ((ItemViewHolder) holder).revenueAmountText
                                            .setText("900元");
                                    break;
                            }
                            ((ItemViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clicking a row's root layout only logs the bound position,
                                    // for example "按下 1" for the second row.
                                    Log.d(logTag, "按下 " + position);
                                }
                            });

                        }
                    });
                }
            }).start();
        }

    }

    /**
     * getItemViewType always returns 0, so the case 0 branch builds every holder; inflating with
     * attachToRoot false lets RecyclerView add the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

        /*title*/
            case 0:
                itemLayout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_userinformation_v1_payment_currentrevenue, parent, false);
                final ItemViewHolder itemViewHolder = new ItemViewHolder(itemLayout);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            v.getTag();
                        }
                    }
                });
                return itemViewHolder;
        /*end*/


        }
        // Reached only for a viewType other than 0, which this adapter never reports.
        return null;
    }

    /**
     * Both gesture checks return a constant false, so the answer never varies by row.
     */
    @Override
    public boolean isLongDragAllowed(){
        return false;
    }

    @Override
    public boolean isSwipeAllowed(){
        return false;
    }

    /**
     * Logs both positions, swaps the two entries in items, and tells RecyclerView the row moved so
     * it animates the change.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition){
        Log.d("EditorBookInChapterAda", "fromPosition : " + String.valueOf(fromPosition));
        Log.d("EditorBookInChapterAda", "toPosition : " + String.valueOf(toPosition));
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }



    @Override
    public void onItemSwiped(int position){
        Log.d("position", String.valueOf(position));
        // position is boxed to an Integer, so this removes the map entry with that key rather than
        // an index. The method also clears appState.swipeEnabled.
        positionMap.remove(position);
        notifyItemRemoved(position);
        appState.swipeEnabled = false;
    }




    /**
     * Logs each requested position, then returns the base adapter's id unchanged.
     */
    @Override
    public long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + String.valueOf(position));
        return super.getItemId(position);
    }

    /*Recycler View*/
    final class ItemViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout rootLayout;
        TextView bookNameText;
        TextView cumulativeSpendingText;
        TextView settlementDateText;
        TextView revenueAmountText;
        TextView dividerLine;


        /**
         * Finds the root layout and the five text views once per holder, so binding does not
         * repeat findViewById.
         */
        public ItemViewHolder(View v) {
            super(v);
            rootLayout = (RelativeLayout) v.findViewById(
                  R.id.userinformation_v1_payment_currentrevenue_adapter_allLayout);
            bookNameText = (TextView) v.findViewById(
                  R.id.userinformation_v1_payment_currentrevenue_BookName);
            cumulativeSpendingText = (TextView) v.findViewById(
                  R.id.userinformation_v1_payment_currentrevenue_CumulativeSpending);
            settlementDateText = (TextView) v.findViewById(
                  R.id.userinformation_v1_payment_currentrevenue_SettlementDate);
            revenueAmountText = (TextView) v.findViewById(
                  R.id.userinformation_v1_payment_currentrevenue_RevenueAmount);
            dividerLine = (TextView) v.findViewById(
                  R.id.userinformation_v1_payment_currentrevenue_adapter_line);
            // On tablets the divider gets the full row width, stays pinned to the row's bottom,
            // and takes a height of MyGlobalValue.dpToPx(1.5f) rounded with Math.round, so a
            // result of 2.25 becomes 2 pixels.
            if (appState.isTablet == true) {
                int lineHeight = Math.round(MyGlobalValue.dpToPx(1.5f, context));
                RelativeLayout.LayoutParams rl_layoutParams = new RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.MATCH_PARENT, lineHeight);
                rl_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                dividerLine.setLayoutParams(rl_layoutParams);
            }
        }
    }

    /**
     * Declares no methods; the listener field of this type is only ever checked against null.
     */
    public interface ItemClickListener {
    }

}
