/*
 * Shows the point-purchase plans as a RecyclerView list, one row per PointsResponse.PointItem in
 * the list passed to the constructor. onCreateViewHolder inflates each row, and its holder sizes
 * the row's info block from the screen width. onBindViewHolder then fills in the title and price
 * and sets a click handler. That handler logs an analytics event and starts a purchase through the
 * reserve-value fragment currently shown in R.id.fragment_layout. The application object, cast to
 * MyGlobalValue, is the shared state: it supplies the fragment manager and dp conversion and holds
 * the swipeEnabled flag that onItemSwiped clears.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PointsResponse;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 儲值頁_點數方案
public final class PointsProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {
    private final String logTag = "UserInformation_v1_ReserveValue_PointsProgram_adapter";
    /**
     * The adapter's only view type: getItemViewType returns it for every position, and
     * onCreateViewHolder builds a holder only when asked for it.
     */
    private final int viewType = 0;

    // 拖曳
    private List<String> items = new ArrayList<>();

    /**
     * Keyed by adapter position. onItemSwiped removes the swiped position's entry.
     */
    private Map<Integer, String> removedPositions = new HashMap<>();

    @Override
    public final void onItemSwiped(int position) {
        Log.d("position", String.valueOf(position));
        removedPositions.remove(position);
        this.notifyItemRemoved(position);
        globalValue.swipeEnabled = false;
    }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition){
        Log.d("EditorBookInChapterAda", "fromPosition : " + fromPosition);
        Log.d("EditorBookInChapterAda", "toPosition : " + toPosition);
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public final boolean isLongDragAllowed(){
        return false;
    }

    @Override
    public final boolean isSwipeAllowed(){
        return false;
    }

    // 按下item的事件
    public interface ItemClickListener {

    }
    /**
     * The click handler set in onCreateViewHolder checks this; while it is null, that handler does
     * nothing.
     */
    private ItemClickListener listener = null;

    private MyGlobalValue globalValue;
    private Activity activity;
    private Context context;
    /**
     * The plan list: getItemCount returns its size, and onBindViewHolder indexes into it by
     * position.
     */
    private ArrayList<PointsResponse.PointItem> data;

    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View inflatedView;

    /**
     * data must be non-null and hold at least one item, because data.get(0) is read here and
     * throws IndexOutOfBoundsException on an empty list. The activity's application must be a
     * MyGlobalValue, or the cast throws ClassCastException.
     */
    public PointsProgramAdapter(Activity activity, Context context, ArrayList<PointsResponse.PointItem> data) {
        this.activity = activity;
        this.context = context;
        this.data = data;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();
        Log.d(this.logTag, "" + AccessController.getContext().getClass().getPackage().getName());
        Log.d(this.logTag, "" + this.data.get(0).title);
    }

    @Override
    public final int getItemCount() {
        return this.data.size();
    }

    @Override
    public final long getItemId(int position) {
        Log.d("RecyclerView getItemId", "getItemId:" + position);
        return super.getItemId(position);
    }

    @Override
    public final int getItemViewType (final int position) {
        return viewType;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof PointsProgramHolder) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.itemView.setTag(position);
                            ((PointsProgramHolder) holder).upointText.setText(data.get(position).title);
                            ((PointsProgramHolder) holder).upointGtText.setText(data.get(position).title);

                            // Constants.TRUE picks the layout: when true, the ccstore block is
                            // hidden and the gt block shown. Otherwise the reverse, and the
                            // subtitle is shown in parentheses, so a subTitle of "abc" reads "(
                            // abc )".
                            if(Constants.TRUE){
                                ((PointsProgramHolder) holder).ccstoreLayout.setVisibility(LinearLayout.GONE);
                                ((PointsProgramHolder) holder).gtLayout.setVisibility(RelativeLayout.VISIBLE);
                            }
                            else {
                                ((PointsProgramHolder) holder).ccstoreLayout.setVisibility(LinearLayout.VISIBLE);
                                ((PointsProgramHolder) holder).gtLayout.setVisibility(RelativeLayout.GONE);
                                ((PointsProgramHolder) holder).readNovelPointsText.setText("( "+ data.get(position).subTitle + " )");
                            }

                            ((PointsProgramHolder) holder).pricePointText.setText(data.get(position).price + "元");

                            ((PointsProgramHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click logs the row, then records an analytics event
                                    // whose label is the plan title.
                                    Log.d(logTag, "點擊 " + position);

                                    GaTracker.trackEvent(context,"購買點數", "購買點數",
                                            data.get(position).title, "我的/讀者/我要儲值");

                                    // A purchase starts only if the fragment in
                                    // R.id.fragment_layout is a
                                    // UserInformationReserveValueFragment; with any other
                                    // fragment, the click only logs and tracks.
                                    if (globalValue.fragmentManager.findFragmentById(R.id.fragment_layout) instanceof UserInformationReserveValueFragment) {
                                        UserInformationReserveValueFragment userInformationReserveValueFragment =
                                                (UserInformationReserveValueFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                                        String product_id = data.get(position).productId;
                                        // selectedProductId is set before PurchaseLaunchTask is posted,
                                        // so the fragment already holds the chosen product id when
                                        // the runnable runs.
                                        userInformationReserveValueFragment.selectedProductId = product_id;
                                        // Fragment.getActivity returns null once the fragment is
                                        // detached, and then this line throws
                                        // NullPointerException.
                                        userInformationReserveValueFragment.getActivity().runOnUiThread(new PurchaseLaunchTask(userInformationReserveValueFragment, product_id));
                                    }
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
            inflatedView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.adapter_userinformation_v1_reservevalue_pointsprogram, viewGroup, false);
            RecyclerView.ViewHolder holder = new PointsProgramHolder(inflatedView);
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
     * Looks up the row's views once and sets the main layout's width and margins so the info block
     * fills the space left by the price block.
     */
    final class PointsProgramHolder extends RecyclerView.ViewHolder {
        LinearLayout allLayout;
        RelativeLayout mainLayout;

        LinearLayout ccstoreLayout;
        RelativeLayout gtLayout;

        RelativeLayout priceLayout;

        TextView upointText;
        TextView upointGtText;
        TextView readNovelPointsText;
        TextView pricePointText;

        public PointsProgramHolder(View itemView) {
            super(itemView);

            allLayout = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_allLayout);
            mainLayout = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_main_layout);

            ccstoreLayout = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_main_ccstore);
            gtLayout = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_main_gt);

            upointText = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_Upoint);
            upointGtText = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_Upoint_gt);

            readNovelPointsText = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_ReadNovelPoints);

            pricePointText = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_price_point);

            priceLayout = itemView.findViewById(R.id.adapter_userinformation_v1_reservevalue_pointsprogram_price_layout);

            // Sets the outer adapter's globalValue field again from the activity's application.
            globalValue = (MyGlobalValue) activity.getApplication();

            // 調整資訊區塊的寬
            WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            // Width of the default display in pixels.
            int widthX = windowManager.getDefaultDisplay().getWidth();
            Log.d(logTag, "螢幕寬X高 : " + widthX + " : " + windowManager.getDefaultDisplay().getHeight());

            // measure(0, 0) passes a spec of size 0 in UNSPECIFIED mode, so the price block
            // reports its natural width before any layout pass.
            priceLayout.measure(0, 0);

            int gueseWidth = priceLayout.getMeasuredWidth();

            // Subtracts from the screen width the price width, two 25dp and two 15dp spacings. For
            // example, with a 1080px screen, a 200px price block, dpToPx(25) rounding to 75 and
            // dpToPx(15) rounding to 45: 1080 - (200 + 150 + 90) = 640px.
            int layoutWidth = widthX - (gueseWidth + (Math.round(globalValue.dpToPx(25.0f, context)) * 2) + (Math.round(globalValue.dpToPx(15.0f, context)) * 2));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins: 15dp on the left, 20dp on top and bottom, none on the right.
            layoutParams.setMargins(Math.round(globalValue.dpToPx(15.0f, context)), Math.round(globalValue.dpToPx(20.0f, context)),
                    0, Math.round(globalValue.dpToPx(20.0f, context)));
            mainLayout.setLayoutParams(layoutParams);

        }
    }
}
