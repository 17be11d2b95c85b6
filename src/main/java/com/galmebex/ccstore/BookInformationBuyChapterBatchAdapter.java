/*
 * Feeds a RecyclerView with a fixed list of chapter entries read from a string array resource,
 * where tapping an entry toggles its selected state. Selection lives in selectedStates, which
 * stays the same length as items. Running totals of selected and remaining points are written to
 * fields and TextViews held by the application-wide MyGlobalValue object. onCreateViewHolder also
 * acts on a select-all or reset request posted in globalValue.selectState, and onBindViewHolder
 * draws each row and attaches its toggle listener. Each selected entry costs 50 points, and the
 * entries at indices 3 and 4 show no icon and cannot be selected.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BookInformationBuyChapterBatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fetched from the activity's Application each time a holder is created; the row click
     * handlers read it, so it is already set before any row can be tapped.
     */
    private MyGlobalValue globalValue;
    private final String logTag = "BookInformationBuyChapterBatchAdapter";//日志标签
    private Activity activity;//活动对象
    private Context context;//上下文
    private String deviceType;//设备类型
    /**
     * Holds the flag text ("1" or "0") that the tapped row showed just before its toggle.
     */
    private String lastClickedText = "";//上次点击项目的已选标记文字
    /**
     * Goes up or down by one on each toggle and up by one for each row in a select-all pass; it
     * appears in the selected-info text.
     */
    private int selectedCount = 0;//被设置为已选的项目数量，初始数量为0
    private List<String> items = new ArrayList<>();//项目集合
    private OnItemClickListener itemClickListener = null;//定义项目的点击事件为空(无点击事件)
    /**
     * Filled with false in the constructor, one entry per item, so lookups by adapter position
     * stay in range.
     */
    private List<Boolean> selectedStates;//已选状态集合(对应项目集合的每项)
    private final int viewTypePhone = 0;
    private final int viewTypePad = 1;
    /**
     * Most recently inflated row view; ItemViewHolder looks up its children here, so the holder
     * must be built right after the inflate that sets this field.
     */
    private View layoutView;

    public BookInformationBuyChapterBatchAdapter(Activity activity, Context context, String deviceType) {
        this.activity = activity;
        this.context = context;
        this.deviceType = deviceType;
        // 固定数据
        items.addAll(Arrays.asList(context.getResources().getStringArray(R.array.dummy_items)));
        // 初始化已选状态集合
        selectedStates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            selectedStates.add(false);
        }
    }

    // 定义项目点击监听器接口
    public interface OnItemClickListener {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A deviceType that matches neither branch, null included, falls through to the phone view
        // type.
        if (deviceType == "PHONE_TYPE"){
            return viewTypePhone;
        }
        else if (deviceType == "PAD_TYPE"){
            return viewTypePad;
        }
        else {
            return viewTypePhone;
        }
    }

    //create a new view and its view holder, which holds the view.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the phone view type builds a holder here.
        if (viewType == viewTypePhone) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            layoutView = layoutInflater.inflate(R.layout.adapter_bookinformationbuychapterbatch_phone,parent, false);

            final ItemViewHolder viewHolder = new ItemViewHolder(layoutView);
            globalValue = (MyGlobalValue) activity.getApplication();
            globalValue.itemCount = items.size();

            // selectState 1 requests a select-all pass, and switching it to 2 marks the request as
            // handled so later holder creations do not repeat it. Each row outside indices 3 and 4
            // is marked selected and moves 50 points from remaining to selected. For example, with
            // six items, rows 0, 1, 2 and 5 are taken, which adds 200 selected points and removes
            // 200 remaining.
            if (globalValue.selectState == 1){
                globalValue.selectState = 2;

                for (int j = 0; j < items.size(); j++) {
                    //第4、5項(索引3、4)不處理
                    if (j != 3 && j != 4) {
                        selectedStates.set(j, true);
                        selectedCount += 1;

                        globalValue.selectedPoints = globalValue.selectedPoints + 50;
                        globalValue.selectedInfoView.setText("已選 " + selectedCount + " 項，共 " + globalValue.selectedPoints + " 點");

                        globalValue.remainingPoints = globalValue.remainingPoints - 50;
                        globalValue.remainingPointsView.setText("剩餘點數：" + globalValue.remainingPoints);
                    }
                }
            }
            else if (globalValue.selectState == 3){
                globalValue.selectState = 0;

                for (int i = 0; i < items.size(); i++) {
                    //第4、5項(索引3、4)不處理
                    if (i != 3 && i != 4) {
                        globalValue.selectedPoints = 0;
                        globalValue.selectedInfoView.setText("已選 " + selectedCount + " 項，共 " + globalValue.selectedPoints + " 點");

                        globalValue.remainingPoints = 1000;
                        globalValue.remainingPointsView.setText("剩餘點數：" + globalValue.remainingPoints);
                    }
                }
            }

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view's tag is read only while a listener is set.
                    if (itemClickListener != null) {
                        // 监听器接口未定义回调，仅读取标签
                        v.getTag();
                    }
                }
            });

            return viewHolder;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
        if (holder instanceof ItemViewHolder){
            ((ItemViewHolder) holder).boundPosition = position;
            // The worker thread only hands the drawing to the UI thread, so the row is filled some
            // time after this method returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A recycled holder may be rebound to another position before this
                            // post runs; comparing the stored position drops the stale update.
                            if (((ItemViewHolder) holder).boundPosition != position) {
                                return;
                            }
                            Log.d(logTag, position + "");
                            // Rows 3 and 4 hide the icon, which also blocks toggling them, because
                            // the click handler acts only while the icon is visible.
                            if(position == 0 || position == 1 || position == 2){
                                ((ItemViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                                ((ItemViewHolder) holder).textView.setText(Html.fromHtml( items.get(position) + "第一章節 一切隨緣"));
                            }else if(position == 3 || position == 4){
                                ((ItemViewHolder) holder).imageView.setVisibility(View.INVISIBLE);
                                ((ItemViewHolder) holder).textView.setText(Html.fromHtml( items.get(position) + "第一章節 一切隨緣"));
                            }else{
                                ((ItemViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                                ((ItemViewHolder) holder).textView.setText(Html.fromHtml( items.get(position) + "第一章節 一切隨緣"));
                            }

                            //依照對應位置的已選狀態更換電子書的圖片
                            if (selectedStates.get(position)) {
                                ((ItemViewHolder) holder).flagText.setText("1");
                                ((ItemViewHolder) holder).imageView.setImageResource(R.drawable.icon_circle_on);
                            } else {
                                ((ItemViewHolder) holder).flagText.setText("0");
                                ((ItemViewHolder) holder).imageView.setImageResource(R.drawable.icon_circle_off);
                            }

                            //項目點擊事件：切換已選狀態
                            ((ItemViewHolder) holder).allLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(logTag, "點擊換圖動作" + position);

                                    //點擊後的圖片與對應的資料判斷、數量計算紀錄
                                    if (((ItemViewHolder) holder).imageView.getVisibility() == View.VISIBLE){
                                        lastClickedText =  ((ItemViewHolder) holder).flagText.getText().toString();
                                        // An unselected row becomes selected, which raises the
                                        // count by one and moves 50 points from remaining to
                                        // selected; a selected row reverses both, so selecting and
                                        // then deselecting a row leaves the totals unchanged.
                                        if (!selectedStates.get(position)) {
                                            selectedStates.set(position, true);
                                            selectedCount += 1;

                                            ((ItemViewHolder) holder).flagText.setText("1");
                                            ((ItemViewHolder) holder).imageView.setImageResource(R.drawable.icon_circle_on);

                                            // With 1000 remaining and nothing selected, the first
                                            // tap shows 1 item, 50 points and 950 remaining.
                                            globalValue.selectedPoints = globalValue.selectedPoints + 50;
                                            globalValue.selectedInfoView.setText("已選 " + selectedCount + " 項，共 " + globalValue.selectedPoints + " 點");

                                            globalValue.remainingPoints = globalValue.remainingPoints - 50;
                                            globalValue.remainingPointsView.setText("剩餘點數：" + globalValue.remainingPoints);
                                        }else {
                                            selectedStates.set(position, false);
                                            selectedCount -= 1;

                                            ((ItemViewHolder) holder).flagText.setText("0");
                                            ((ItemViewHolder) holder).imageView.setImageResource(R.drawable.icon_circle_off);

                                            globalValue.selectedPoints = globalValue.selectedPoints - 50;
                                            globalValue.selectedInfoView.setText("已選 " + selectedCount + " 項，共 " + globalValue.selectedPoints + " 點");

                                            globalValue.remainingPoints = globalValue.remainingPoints + 50;
                                            globalValue.remainingPointsView.setText("剩餘點數：" + globalValue.remainingPoints);
                                        }
                                    }
                                }});

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Caches the child views of one row so each bind can update the icon, the title and the hidden
     * flag text without searching again.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout allLayout;
        TextView flagText;
        int boundPosition = -1;

        ImageView imageView;//可更换图片(电子书)
        TextView textView;//文字(电子书名称)
        TextView pointView;//文字(点数)
        TextView textLineView;//线(两个项目间的分隔线)


        public ItemViewHolder(View itemView) {
            super(itemView);

            // Children are looked up in layoutView rather than the itemView passed in; these are
            // the same view only because onCreateViewHolder builds the holder right after
            // inflating.
            allLayout = (RelativeLayout)layoutView.findViewById(R.id.adapter_bookinformationbuychapterbatch_phone_alllayout);
            flagText = (TextView)layoutView.findViewById(R.id.adapter_bookinformationbuychapterbatch_phone_changeImageFlag);

            imageView = (ImageView)layoutView.findViewById(R.id.adapter_bookinformationbuychapterbatch_image);
            textView = (TextView)layoutView.findViewById(R.id.adapter_bookinformationbuychapterbatch_textview);
            pointView = (TextView)layoutView.findViewById(R.id.adapter_bookinformationbuychapterbatch_point);
            textLineView = (TextView)layoutView.findViewById(R.id.adapter_bookinformationbuychapterbatch_text_line);

        }
    }
}
