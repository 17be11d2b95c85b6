/*
 * Shows a project's chapters as editable rows and drives their edit, publish and delete actions.
 * The chapter list from globalValue is sorted by order, rows whose status reads "null" are
 * dropped, and each field goes into a parallel array. chapterIndexes maps an adapter position to
 * an array row, and drag moves only reorder that mapping. A row tap asks the server for the
 * article and opens the editor. A menu action runs requestArticleDetail, VersionResponseListener,
 * sendEditArticle, EditResponseListener and loadArticleList in turn, with globalValue.articleUid
 * as the shared article key.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe and long-press drag are allowed only while the matching globalValue flags are true; the
 * constructor sets both to false.
 */
final class EditorChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ReadingRecordSwipeCallback.SwipeActions {

    private final String logTag = "EditorBookInformationChapterAdapter";

    /**
     * Used for API requests, toasts and analytics events.
     */
    private Context context;
    /**
     * Holds the last row view inflated; each new holder overwrites it.
     */
    private View itemView;
    /**
     * Package-visible so the response listeners can show toasts and switch pages on it.
     */
    Activity activity;
    /**
     * The application object, carrying the login data, current article uid and UI flags shared
     * with the listeners and parameter providers.
     */
    MyGlobalValue globalValue;
    /**
     * Holds only the most recently opened action dialog; opening another replaces the reference.
     */
    private Dialog dialog;

    /**
     * View type constants; onCreateViewHolder builds a holder only for phoneViewType.
     */
    private final int phoneViewType = 0, padViewType = 1;
    private String deviceType;

    /**
     * Filtered, sorted list that the arrays below are built from.
     */
    JSONArray chapterList;
    /**
     * Parallel arrays with one slot per row of chapterList. A display position reaches its slot
     * through Integer.parseInt(chapterIndexes.get(position)).
     */
    String projectUid, titles[], publishStates[], orders[], statuses[], freeFlags[], articleUids[];
    /**
     * Boxed, so a slot stays null when timecreated failed to parse.
     */
    Long createTimes[];
    /**
     * Replaced by a fresh instance on each currentTimestamp call.
     */
    private Calendar calendar;

    /**
     * Display order as decimal row numbers. Position p shows row chapterIndexes.get(p). After
     * swapping positions 0 and 1 in ["0","1","2"], it reads ["1","0","2"] and the arrays stay
     * unchanged.
     */
    List<String> chapterIndexes = new ArrayList<>();
    /**
     * Copy of the mapping as loaded. onBindViewHolder restores it when globalValue.needReload is
     * set, which undoes any drag order.
     */
    List<String> originalIndexes = new ArrayList<>();
    private Map<Integer, String> removedPositions = new HashMap<>();

    /**
     * Casts the application to MyGlobalValue, so the app must run with that application class or a
     * ClassCastException is thrown here.
     */
    public EditorChapterAdapter(Activity activity, Context context, String deviceType) {
        this.activity = activity;
        this.context = context;
        this.deviceType = deviceType;
        this.globalValue = (MyGlobalValue) this.activity.getApplication();

        // Both gestures start off. Drag turns on only when 排序 is confirmed in a row menu.
        globalValue.swipeEnabled = false;
        globalValue.longDragEnabled = false;

        chapterList = globalValue.chapterList;
        // Sorting happens before the filter, so the arrays follow the sorted order.
        chapterList = MyGlobalValue.sortJsonByIntKey(chapterList, "order", false);

        // 移除 status 為 "null" 的篇章，並從頭重新檢查
        for (int i = 0; i < chapterList.length(); i++) {
            try {
                // A row without a status key throws JSONException, which is printed, and the row
                // stays in the list.
                if (chapterList.getJSONObject(i).getString("status").equals("null")) {
                    chapterList.remove(i);
                    // Set to -1 so the loop's i++ restarts at 0 after each removal. With statuses
                    // 1, null, null, 1, the first pass removes index 1. The restart removes the
                    // next null, now also at index 1, and a final pass finds none.
                    i = -1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        projectUid = globalValue.projectUid + "";
        // All arrays get the filtered length, so any row index is in range for every array.
        titles = new String[chapterList.length()];
        publishStates = new String[chapterList.length()];
        orders = new String[chapterList.length()];
        statuses = new String[chapterList.length()];
        freeFlags = new String[chapterList.length()];
        articleUids = new String[chapterList.length()];
        createTimes = new Long[chapterList.length()];

        chapterIndexes.clear();
        // Entries are appended, so a skipped chapter leaves no gap. Only a chapter whose fields
        // all parsed gets an entry. If a field fails part-way, the earlier arrays keep their
        // values for i and the later ones stay null.
        for (int i = 0; i < chapterList.length(); i++) {
            try {
                // Html.fromHtml turns entities and markup into plain text, so "A&amp;B" is stored
                // as "A&B".
                titles[i] = Html.fromHtml(chapterList.getJSONObject(i).getString("title")).toString();
                publishStates[i] = chapterList.getJSONObject(i).getString("ispublished");
                orders[i] = chapterList.getJSONObject(i).getString("order");
                statuses[i] = chapterList.getJSONObject(i).getString("status");
                freeFlags[i] = chapterList.getJSONObject(i).getString("isfree");
                articleUids[i] = chapterList.getJSONObject(i).getString("article_uid");

                // NumberFormatException from a non-numeric timecreated lands in the second catch.
                createTimes[i] = Long.parseLong(chapterList.getJSONObject(i).getString("timecreated"));

                chapterIndexes.add(String.valueOf(i));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // A separate list, so later swaps in chapterIndexes do not change this snapshot.
        originalIndexes = new ArrayList<>(chapterIndexes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == phoneViewType) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_editor_bookinformationchapter_phone, parent, false);
            ChapterViewHolder holder = new ChapterViewHolder(itemView);
            // globalValue is fetched again from the application each time a holder is made.
            globalValue = (MyGlobalValue) activity.getApplication();
            return holder;
        }
        return null;
    }

    @Override
    public void onItemSwiped(int position) {
        Log.d("position", String.valueOf(position));
        removedPositions.remove(position);
        notifyItemRemoved(position);
        globalValue.swipeEnabled = false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        Log.d("EditorBookInChapterAda", "fromPosition : " + fromPosition);
        Log.d("EditorBookInChapterAda", "toPosition : " + toPosition);

        Collections.swap(chapterIndexes, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean isLongDragAllowed() {
        return globalValue.longDragEnabled;
    }

    @Override
    public boolean isSwipeAllowed() {
        return globalValue.swipeEnabled;
    }

    /**
     * Rebuilds everything from globalValue.chapterList with the constructor's steps and redraws
     * all rows. Unlike the constructor, it leaves the swipe and drag flags as they are, and it
     * resets originalIndexes to the new load order.
     */
    public void reloadChapters() {
        chapterList = globalValue.chapterList;
        chapterList = MyGlobalValue.sortJsonByIntKey(chapterList, "order", false);

        // 移除 status 為 "null" 的篇章，並從頭重新檢查
        for (int i = 0; i < chapterList.length(); i++) {
            try {
                if (chapterList.getJSONObject(i).getString("status").equals("null")) {
                    chapterList.remove(i);
                    // Restarts the scan from 0, as in the constructor.
                    i = -1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        projectUid = globalValue.projectUid + "";
        titles = new String[chapterList.length()];
        publishStates = new String[chapterList.length()];
        orders = new String[chapterList.length()];
        statuses = new String[chapterList.length()];
        freeFlags = new String[chapterList.length()];
        articleUids = new String[chapterList.length()];
        createTimes = new Long[chapterList.length()];

        // Cleared and refilled, so the count seen by getItemCount follows this reload.
        chapterIndexes.clear();
        for (int i = 0; i < chapterList.length(); i++) {
            try {
                titles[i] = Html.fromHtml(chapterList.getJSONObject(i).getString("title")).toString();
                publishStates[i] = chapterList.getJSONObject(i).getString("ispublished");
                orders[i] = chapterList.getJSONObject(i).getString("order");
                statuses[i] = chapterList.getJSONObject(i).getString("status");
                freeFlags[i] = chapterList.getJSONObject(i).getString("isfree");
                articleUids[i] = chapterList.getJSONObject(i).getString("article_uid");

                createTimes[i] = Long.parseLong(chapterList.getJSONObject(i).getString("timecreated"));

                chapterIndexes.add(String.valueOf(i));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Reset here, so a later needReload returns to this reload's order, not the first one.
        originalIndexes = new ArrayList<>(chapterIndexes);
        // Full redraw, since sizes and the mapping may all have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts mapped rows only, so chapters that failed to parse take no place in the list.
        return chapterIndexes.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (deviceType == "PHONE_TYPE") {
            return phoneViewType; // 0
        }
        if (deviceType == "PAD_TYPE") {
            return padViewType; // 1
        }
        // Any deviceType not matched above, null included, gets the phone type.
        return phoneViewType;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // needReload is cleared by the first bind that sees it, so only that bind restores the
        // loaded order. Rows bound later use the restored list too.
        if (globalValue.needReload) {
            chapterIndexes.clear();
            chapterIndexes = new ArrayList<>(originalIndexes);
            globalValue.needReload = false;
        }

        if (holder instanceof ChapterViewHolder) {
            // The runnable posts its work back to the UI thread, so the row's views are filled
            // after onBindViewHolder has returned, using the bind-time position.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Array and mapping lookups below can throw; each failure ends in the
                            // data-error toast from the catches.
                            try {
                                ((ChapterViewHolder) holder).rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));;
                                ((ChapterViewHolder) holder).titleView
                                        .setText(titles[Integer.parseInt(chapterIndexes.get(position))]);

                                // The time shown comes from the mapped row's timecreated,
                                // formatted by globalValue.formatTimestamp.
                                String formatdate = globalValue.formatTimestamp(createTimes[Integer.parseInt(chapterIndexes.get(position))]);

                                ((ChapterViewHolder) holder).updatedTimeView.setText("更新時間 " + formatdate);
                                String message = "";
                                // Publish state "0" shows the draft label, "1" the listed label,
                                // "2" the takedown-requested label and "3" the taken-down label.
                                // Any other value leaves the status view's text and color from the
                                // view's previous use.
                                if (publishStates[Integer.parseInt(chapterIndexes.get(position))].equals("0")) {
                                    message += "不公開/";
                                    ((ChapterViewHolder) holder).statusView.setText(" 草稿 ");
                                    ((ChapterViewHolder) holder).statusView.setTextColor(activity.getResources().getColor(R.color.word));

                                } else if (publishStates[Integer.parseInt(chapterIndexes.get(position))].equals("1")) {
                                    message += "公開/";
                                    ((ChapterViewHolder) holder).statusView.setText(" 上架 ");
                                    ((ChapterViewHolder) holder).statusView.setTextColor(activity.getResources().getColor(R.color.black));

                                } else if (publishStates[Integer.parseInt(chapterIndexes.get(position))].equals("2")) {
                                    message += "申請下架中/";
                                    ((ChapterViewHolder) holder).statusView.setText(" 申請下架中 ");
                                    ((ChapterViewHolder) holder).statusView.setTextColor(activity.getResources().getColor(R.color.black));

                                } else if (publishStates[Integer.parseInt(chapterIndexes.get(position))].equals("3")) {
                                    message += "已下架/";
                                    ((ChapterViewHolder) holder).statusView.setText(" 下架 ");
                                    ((ChapterViewHolder) holder).statusView.setTextColor(activity.getResources().getColor(R.color.word));

                                }
                                if (statuses[Integer.parseInt(chapterIndexes.get(position))].equals("1")) {

                                } else {

                                }

                                // Both "1" and "Y" count as free; every other value, "0" included,
                                // shows the paid label. A null flag throws NullPointerException
                                // and ends in the data-error toast.
                                if (freeFlags[Integer.parseInt(chapterIndexes.get(position))].equals("1")
                                        || freeFlags[Integer.parseInt(chapterIndexes.get(position))].equals("Y")) {
                                    message += "免費/";
                                    ((ChapterViewHolder) holder).priceView.setText(" 免費 ");
                                } else {
                                    message += "付費/";
                                    ((ChapterViewHolder) holder).priceView.setText(" 付費 ");
                                }

                                // Drag mode swaps the label and icon. Every row shows it once all
                                // rows are rebound after 排序 is confirmed.
                                if (globalValue.longDragEnabled) {
                                    ((ChapterViewHolder) holder).actionLabelView.setText("長按");
                                    ((ChapterViewHolder) holder).moreImageView.setImageResource(R.drawable.icon_rank);
                                } else {
                                    ((ChapterViewHolder) holder).actionLabelView.setText("。。。");
                                    ((ChapterViewHolder) holder).moreImageView.setImageResource(R.drawable.icon_dots);
                                }
                                ((ChapterViewHolder) holder).rootLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        // Position is read again at click time, since the row may
                                        // have moved since it was bound.
                                        final int position = holder.getAdapterPosition();
                                        // While drag mode is on, tapping a row does nothing.
                                        if (globalValue.longDragEnabled == false) {
                                            Log.d("EditorBookInChapterAda", "點擊編輯文章的 position " + position);
                                            Log.d("EditorBookInChapterAda", "文章 uid  " + articleUids[Integer.parseInt(chapterIndexes.get(position))]);
                                            Log.d("EditorBookInChapterAda", "文章 order  " + orders[Integer.parseInt(chapterIndexes.get(position))]);

                                            // Shows the mask and progress views before the request
                                            // starts.
                                            globalValue.maskView.setVisibility(View.VISIBLE);
                                            globalValue.progressView.setVisibility(View.VISIBLE);
                                            // Set before the request because
                                            // ArticleUidParamsProvider reads articleUid from
                                            // globalValue.
                                            globalValue.articleUid = articleUids[Integer.parseInt(chapterIndexes.get(position))];

                                            // The title passed on becomes the last part of the
                                            // tracked screen path.
                                            showArticleEditor(context, titles[Integer.parseInt(chapterIndexes.get(position))]);
                                        } else {

                                        }
                                    }
                                });

                                // 項目
                                String[] items_sorted = new String[] {"排序", "刪除", "取消"};
                                // Each list holds the options shown for one publish state; the
                                // switch in the menu click below picks one.
                                List<String> itemList_sorted = new ArrayList<>(Arrays.asList("排序", "刪除"));

                                String[] items_delete = new String[] {"上架", "刪除", "取消"};
                                List<String> itemList_delete = new ArrayList<>(Arrays.asList("上架", "刪除"));

                                String[] items_unpublish = new String[] {"下架", "取消"};
                                List<String> itemList_unpublish = new ArrayList<>(Arrays.asList("下架"));

                                String[] items_cancel = new String[] {"上架", "取消"};
                                List<String> itemList_cancel = new ArrayList<>(Arrays.asList("上架"));

                                String[] items_publish = new String[] {"上架", "取消"};
                                List<String> itemList_publish = new ArrayList<>(Arrays.asList("上架"));

                                ((ChapterViewHolder) holder).imageLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Click-time position, also captured by the OK handler
                                        // below.
                                        final int position = holder.getAdapterPosition();
                                        List moreitemlist = new ArrayList();
                                        // State "0" offers 上架 and 刪除, and "1" offers 下架. States
                                        // "2" and "3" offer 上架. Any other state leaves the list
                                        // empty, so the dialog shows no options.
                                        switch (publishStates[Integer.parseInt(chapterIndexes.get(position))]) {
                                            case "0":
                                                moreitemlist = itemList_delete;
                                                break;
                                            case "1":
                                                moreitemlist = itemList_unpublish;
                                                break;
                                            case "2":
                                                moreitemlist = itemList_cancel;
                                                break;
                                            case "3":
                                                moreitemlist = itemList_publish;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (globalValue.longDragEnabled) {

                                        }
                                        Log.d(logTag, "測試對話框功能");

                                        // A new Dialog is made on every tap, and the shared field
                                        // points at it for the cancel and OK handlers.
                                        dialog = new Dialog(activity);

                                        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                                        // The layout must provide radio_group, radio_group_cancle
                                        // and radio_group_ok, which are looked up below.
                                        dialog.setContentView(R.layout.radiobutton_dialog);

                                        List<String> stringList = new ArrayList<>();
                                        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);

                                        // One radio button per option. RadioGroup gives each added
                                        // button a generated id, which onCheckedChanged then
                                        // compares with checkedId.
                                        for (int i = 0; i < moreitemlist.size(); i++) {
                                            RadioButton rb = new RadioButton(activity); // dynamically creating RadioButton and adding to RadioGroup.
                                            rb.setButtonDrawable(R.drawable.radio);
                                            rb.setPadding(40, 20, 0, 20);
                                            // getDimension already returns pixels, so the size is
                                            // set in COMPLEX_UNIT_PX to avoid scaling it twice.
                                            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.H3));
                                            rb.setText((String) moreitemlist.get(i));

                                            rg.addView(rb);
                                        }
                                        dialog.show();

                                        // A one-element array lets the listener below write the
                                        // choice from inside an anonymous class. It starts empty,
                                        // so OK with nothing chosen only closes the dialog.
                                        final String[] selected_item = {""};

                                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                                            @Override
                                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                // Scans all buttons to turn checkedId back into its
                                                // label.
                                                int count = group.getChildCount();
                                                for (int i = 0; i < count; i++) {
                                                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                                                    if (radioButton.getId() == checkedId) {
                                                        Log.e("selected RadioButton->", radioButton.getText().toString());
                                                        selected_item[0] = radioButton.getText().toString();
                                                    }
                                                }

                                            }
                                        });

                                        TextView txt = (TextView) dialog.findViewById(R.id.radio_group_cancle);
                                        txt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Log.e("selected RadioButton->", "取消 " + selected_item[0]);

                                                // Cancel hides only the mask view, then closes the
                                                // dialog.
                                                globalValue.maskView.setVisibility(View.GONE);
                                                dialog.dismiss();

                                            }
                                        });

                                        TextView txt_ok = (TextView) dialog.findViewById(R.id.radio_group_ok);
                                        txt_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // position is the click-time value captured when the
                                                // menu opened, while holder.getAdapterPosition() is
                                                // read again at OK time.
                                                Log.e("selected RadioButton->", "確定 " + selected_item[0]);
                                                Log.d(logTag, "position : " + position);
                                                Log.d(logTag, "holder.getAdapterPosition() : " + holder.getAdapterPosition());
                                                // 排序 turns on drag mode and shows the done and
                                                // cancel bars in place of the title bar. It then
                                                // rebinds every row so each shows the drag label.
                                                if (selected_item[0].equals("排序")) {
                                                    globalValue.longDragEnabled = true;
                                                    globalValue.editTitleLayout.setVisibility(View.GONE);
                                                    globalValue.editDoneLayout.setVisibility(View.VISIBLE);
                                                    globalValue.editCancelLayout.setVisibility(View.VISIBLE);

                                                    notifyItemRangeChanged(0, chapterIndexes.size());

                                                } else if (selected_item[0].equals("刪除")) {
                                                    Log.d("EditorBookInChapterAda", "點擊編輯文章的 position " + position);
                                                    Log.d("EditorBookInChapterAda", "文章 uid  " + articleUids[Integer.parseInt(chapterIndexes.get(position))]);
                                                    Log.d("EditorBookInChapterAda", "文章 order  " + orders[Integer.parseInt(chapterIndexes.get(position))]);

                                                    // Delete rule: when the project's ispublished is
                                                    // other than "0", deletion is allowed once two
                                                    // chapters are published. With exactly one published
                                                    // chapter, it is allowed only if there are several
                                                    // chapters and publishStates[position] is "0".
                                                    // States "1","0","1" reach a count of 2 and allow
                                                    // it. An unpublished project always allows it.
                                                    Boolean isEnableDelete = false;
                                                    JSONObject bookInfoJSON = globalValue.projectJson;
                                                    try {
                                                        // A missing ispublished key throws, leaves
                                                        // isEnableDelete false and so leads to the refusal
                                                        // toast.
                                                        if(!bookInfoJSON.get("ispublished").toString().equals("0")){
                                                            int publishCount = 0;
                                                            for(int i = 0; i < publishStates.length; i++){
                                                                if(publishStates[i].equals("1")){
                                                                    publishCount++;
                                                                    if (publishCount > 1){
                                                                        isEnableDelete = true;
                                                                        // Two published chapters settle it, so the scan
                                                                        // stops.
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // 已公開作品需保留至少一篇上架篇章
                                                            if (publishCount == 1) {
                                                                if (publishStates.length > 1) {
                                                                    if (publishStates[position].equals("0")) {
                                                                        isEnableDelete = true;
                                                                    }
                                                                }
                                                            }
                                                        }else{
                                                            isEnableDelete = true;
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                    if (!isEnableDelete) {
                                                        // Refusal toast, shown when no rule above allowed
                                                        // the delete.
                                                        Toast.makeText(globalValue.getActivity(), "作品已上架，上架中篇章不可為 0 ", Toast.LENGTH_SHORT).show();
                                                    } else {

                                                        // Tracks the event, sets the article key and starts
                                                        // the fetch with action type "4". The adapter
                                                        // position read now travels as internalPosition.
                                                        trackArticleAction("刪除", titles[Integer.parseInt(chapterIndexes.get(position))]);
                                                        globalValue.articleUid = articleUids[Integer.parseInt(chapterIndexes.get(position))];
                                                        requestArticleDetail(context, position, "4", holder.getAdapterPosition());
                                                    }

                                                } else if(selected_item[0].equals("上架") || selected_item[0].equals("下架")) {
                                                    Log.d("EditorBookInChapterAda", "點擊編輯文章的 position " + position);
                                                    Log.d("EditorBookInChapterAda", "文章 uid  " + articleUids[Integer.parseInt(chapterIndexes.get(position))]);
                                                    Log.d("EditorBookInChapterAda", "文章 order  " + orders[Integer.parseInt(chapterIndexes.get(position))]);

                                                    // 上架 sends "3" when the chapter's state is "3" and
                                                    // "2" otherwise; 下架 sends "5".
                                                    String actionType = "";
                                                    if (selected_item[0].equals("上架")) {
                                                        if (publishStates[Integer.parseInt(chapterIndexes.get(position))].equals("3")) {
                                                            actionType = "3";
                                                        } else {
                                                            actionType = "2";
                                                        }
                                                        trackArticleAction("上架", titles[Integer.parseInt(chapterIndexes.get(position))]);
                                                    } else {
                                                        actionType = "5";
                                                        trackArticleAction("下架", titles[Integer.parseInt(chapterIndexes.get(position))]);
                                                    }
                                                    // Unpublish rule for a project whose ispublished is
                                                    // "1": allowed if more than one chapter is both
                                                    // published and free ("1"); otherwise allowed only
                                                    // when freeFlags[position] is "0". Projects in any
                                                    // other state unpublish without a check.
                                                    if (selected_item[0].equals("下架")) {
                                                        try {
                                                            // 查看此書狀態
                                                            if (globalValue.projectJson.getString("ispublished").equals("1")) {
                                                                Boolean isOtherPublished = false;
                                                                int publishCount_yes = 0;
                                                                for(int i = 0; i < publishStates.length; i++){
                                                                    // 計算已上架的免費篇章
                                                                    if(publishStates[i].equals("1") && freeFlags[i].equals("1")){
                                                                        publishCount_yes++;
                                                                        // Two matches are enough, so the loop stops at the
                                                                        // second.
                                                                        if(publishCount_yes > 1){
                                                                            isOtherPublished = true;
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                // More than one published free chapter exists, so
                                                                // this one may be taken down.
                                                                if(isOtherPublished){
                                                                    globalValue.articleUid = articleUids[Integer.parseInt(chapterIndexes.get(position))];
                                                                    requestArticleDetail(context, position, actionType, holder.getAdapterPosition());

                                                                }else{
                                                                    // 公開作品自少要有一篇上架的免費文章
                                                                    if (!freeFlags[position].equals("0")) {
                                                                        Toast.makeText(activity, "公開作品至少要有一篇上架的免費文章", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        globalValue.articleUid = articleUids[Integer.parseInt(chapterIndexes.get(position))];
                                                                        requestArticleDetail(context, position, actionType, holder.getAdapterPosition());
                                                                    }
                                                                }
                                                            } else {
                                                                // 未公開作品篇章可下架
                                                                globalValue.articleUid = articleUids[Integer.parseInt(chapterIndexes.get(position))];
                                                                requestArticleDetail(context, position, actionType, holder.getAdapterPosition());
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        } catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        // 上架 goes straight to the fetch with no check.
                                                        globalValue.articleUid = articleUids[Integer.parseInt(chapterIndexes.get(position))];
                                                        requestArticleDetail(context, position, actionType, holder.getAdapterPosition());
                                                    }
                                                } else {
                                                    // Nothing chosen, or a label not handled above, only
                                                    // closes the dialog.
                                                    dialog.dismiss();
                                                }

                                                // Every confirmed path ends by closing the dialog.
                                                dialog.dismiss();
                                            }

                                        });
                                    }
                                });

                            } catch (ArrayIndexOutOfBoundsException e) {
                                // Out-of-range lookups, such as a mapped row past the end of an
                                // array, show the data-error toast. The next catch treats every
                                // other exception the same way.
                                Toast.makeText(context, "資料異常，請洽客服人員。", Toast.LENGTH_SHORT).show();
                                Log.d(logTag, "error 1 :" + e);
                            }catch(Exception e) {
                            Toast.makeText(context, "資料異常，請洽客服人員。", Toast.LENGTH_SHORT).show();
                            Log.d(logTag, "error 2 :" +e);
                            }finally {
                                Log.d(logTag, "finally");
                            }

                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Holds the views of the phone row layout. The pad and phone divider lines are toggled by
     * globalValue.isTablet.
     */
    class ChapterViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, updatedTimeView, statusView, priceView;
        TextView actionLabelView;
        RelativeLayout row1Layout, row2Layout, row3Layout, imageLayout;
        ImageView moreImageView;
        LinearLayout rootLayout, spaceLayout;
        TextView phoneLineView, padLineView;

        /**
         * Looks up each view in the row passed to super, so the row layout must contain every id
         * below.
         */
        public ChapterViewHolder(View view) {
            super(view);

            titleView = itemView.findViewById(R.id.editorbookinformationchapter_phone_tv1);
            actionLabelView = itemView.findViewById(R.id.editorbookinformationchapter_phone_tv11);

            updatedTimeView = itemView.findViewById(R.id.editorbookinformationchapter_phone_tv2);
            statusView = itemView.findViewById(R.id.editorbookinformationchapter_phone_tv3);
            priceView = itemView.findViewById(R.id.editorbookinformationchapter_phone_tv4);

            rootLayout = itemView.findViewById(R.id.editorbookinformationchapter_phone);
            row1Layout = itemView.findViewById(R.id.editorbookinformationchapter_phone_r1);
            row2Layout = itemView.findViewById(R.id.editorbookinformationchapter_phone_r2);
            row3Layout = itemView.findViewById(R.id.editorbookinformationchapter_phone_r3);

            imageLayout = itemView.findViewById(R.id.editorbookinformationchapter_phone_image_layout);
            moreImageView = itemView.findViewById(R.id.editorbookinformationchapter_phone_image);
            spaceLayout = itemView.findViewById(R.id.editorbookinformationchapter_phone_space);

            globalValue.expandTouchArea(moreImageView);
            globalValue.expandTouchArea(imageLayout);

            phoneLineView = itemView.findViewById(R.id.editorbookinformationchapter_phone_line_ForPhone);
            padLineView = itemView.findViewById(R.id.editorbookinformationchapter_phone_line_ForPad);

            if (globalValue.isTablet) {
                phoneLineView.setVisibility(View.GONE);
                padLineView.setVisibility(View.VISIBLE);
            } else {
                phoneLineView.setVisibility(View.VISIBLE);
                padLineView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fetches the article named by globalValue.articleUid, which ShowArticleParamsProvider reads,
     * and hands the reply to VersionResponseListener, which calls sendEditArticle. position
     * indexes chapterIndexes, while internalPosition is the adapter position at confirmation.
     */
    private void requestArticleDetail(final Context context, final int position, final String actionType, final int internalPosition) {
        String url = "";
        // contentType "1" and "2" each choose an endpoint. "3" and any other value leave url
        // empty, and the task still runs with it.
        switch (globalValue.contentType.toString()) {
            case "1":
                url = "https://stories.example/dcstore/ShowArticleNovel";
                break;
            case "2":
                url = "https://stories.example/dcstore/ShowArticleBook";
                break;
            case "3":
                break;
            default:
                break;
        }

        // The task gets request type "1" and the login token as cookie, then runs on the shared
        // thread pool, so several requests may be in flight at once.
        ApiRequestTask updateTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ShowArticleParamsProvider(this));
        updateTask.responseListener = new VersionResponseListener(this, position, actionType, context, internalPosition);
        ApiRequestTask requestTask = updateTask.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Sends the edited article. It is called from VersionResponseListener with the newest
     * version's content and title. The reply goes to EditResponseListener, which stores it and
     * reloads the chapter list.
     */
    void sendEditArticle(final Context context, final int position, final String actionType, final String content, final String titles,
                                 final int internalPosition) {
        String url = "";
        switch (globalValue.contentType.toString()) {
            case "1":
                url = "https://stories.example/dcstore/EditArticleNovel";
                break;
            case "2":
                url = "https://stories.example/dcstore/EditArticleBook";
                break;
            case "3":
                break;
            default:
                break;
        }

        // 發佈時間：去掉時間戳記的最後三位
        String dateTimeNewTime2 = MyGlobalValue.dateStringToTimestamp(currentTimestamp())
                .substring(0, MyGlobalValue.dateStringToTimestamp(currentTimestamp()).length() - 3);

        Log.d(logTag, "getMemberAccount :" + globalValue.account);
        Log.d(logTag, "action_type:" + actionType);
        Log.d(logTag, "article_title:" + titles);
        Log.d(logTag, "article_content:" + content);
        // The logs use the same mapped row that EditArticleParamsProvider reads.
        Log.d(logTag, "isfree:" + freeFlags[Integer.parseInt(chapterIndexes.get(position))]);
        Log.d(logTag, "getEditBookinformation_project_uid:" + globalValue.projectUid);
        Log.d(logTag, "article_uid:" + articleUids[Integer.parseInt(chapterIndexes.get(position))]);
        Log.d(logTag, "DateTimeNew:" + dateTimeNewTime2);

        // Title, content, position and publish time are fixed now. Account, project and the row
        // arrays are read when the task asks for values.
        ApiRequestTask updateTask = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                        new EditArticleParamsProvider(this, actionType, titles, content, position, dateTimeNewTime2));

        // actionType and internalPosition are carried to loadArticleList after a 200 reply.
        updateTask.responseListener = new EditResponseListener(this, context, position, actionType, internalPosition);
        ApiRequestTask requestTask = updateTask.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    /**
     * Opens a chapter. It uses the same endpoints as requestArticleDetail, but with
     * ArticleUidParamsProvider, request type "0" and OpenEditorResponseListener, which switches to
     * the editor page on success.
     */
    private void showArticleEditor(final Context context, final String title) {
        String url = "";
        switch (globalValue.contentType.toString()) {
            case "1":
                url = "https://stories.example/dcstore/ShowArticleNovel";
                break;
            case "2":
                url = "https://stories.example/dcstore/ShowArticleBook";
                break;
            case "3":
                break;
            default:
                break;
        }

        ApiRequestTask updateTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ArticleUidParamsProvider(this));
        updateTask.responseListener = new OpenEditorResponseListener(this, title);
        ApiRequestTask requestTask = updateTask.setRequestType("0");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Fetches the chapter list again after an edit. EditorChapterListResponseListener gets the
     * action type and position, and the request type is the empty string.
     */
    void loadArticleList(final Context context, final String actionType, final int position) {
        String url = "";
        switch (globalValue.contentType.toString()) {
            case "1":
                url = "https://stories.example/dcstore/ShowArticleListNovel";
                break;
            case "2":
                url = "https://stories.example/dcstore/ShowArticleListBook";
                break;
            case "3":
                break;
            default:
                break;
        }

        ApiRequestTask updateTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new EditorChapterListParamsProvider(this));
        updateTask.responseListener = new EditorChapterListResponseListener(this, actionType, position, context);
        ApiRequestTask requestTask = updateTask.setRequestType("");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    // 追蹤點擊事件
    private void trackArticleAction(final String actionName, final String title) {
        try {
            // 類型
            String chapterType = "";
            // An unknown contenttype leaves an empty segment, giving "//" at that point in the
            // path.
            switch (globalValue.projectJson.get("contenttype").toString()) {
                case "1":
                    chapterType = "讀小說";
                    break;
                case "2":
                    chapterType = "出版創作";
                    break;
                case "3":
                    chapterType = "有聲書";
                    break;
                default:
                    break;
            }

            // 版本名稱
            String versionTitle = "";
            // Sorted with the flag true, unlike the false used for chapter order, and entry 0 is
            // taken. An empty ver array throws, and nothing is sent.
            versionTitle = MyGlobalValue.sortJsonByIntKey(globalValue.projectJson.getJSONArray("ver"), "ver_no", true).getJSONObject(0).getString("title");

            GaTracker.trackEvent(context, "創作", "文章狀態", actionName, "創作/編輯文章/" + chapterType + "/" + versionTitle + "/" + title);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 取得現在的日期時間字串（yyyy-MM-dd HH:mm:59）
     */
    final String currentTimestamp() {
        calendar = Calendar.getInstance();
        // 年
        int year = calendar.get(java.util.Calendar.YEAR);

        // 月
        int month = calendar.get(java.util.Calendar.MONTH) + 1;
        String monthText = String.valueOf(month);
        if (month < 10) {
            monthText = "0" + month;
        }

        // 日
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        String dayText = String.valueOf(day);
        if (day < 10) {
            dayText = "0" + day;
        }

        // 時
        int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        String hourText = String.valueOf(hour);
        if (hour < 10) {
            hourText = "0" + hour;
        }

        // 分
        int minute = calendar.get(java.util.Calendar.MINUTE);
        String minuteText = String.valueOf(minute);
        if (minute < 10) {
            minuteText = "0" + minute;
        }

        // The year is not padded, and the seconds are fixed text rather than read from the clock.
        String time = year + "-" + monthText + "-" + dayText + " " + hourText + ":" + minuteText + ":59";

        // Logs the same parts run together, with no separators or seconds.
        Log.d("現在日期時間", year + monthText + dayText + hourText + minuteText);
        return time;
    }
}
