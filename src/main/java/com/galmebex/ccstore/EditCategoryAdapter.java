/*
 * Drives a list of groups in which the user picks one, renames it or deletes it. The constructor
 * copies globalValue.groupList into groupIds and groupNames through refreshGroups.
 * onBindViewHolder wires each row's views to handlers that share this adapter's activity,
 * globalValue and inflatedView. A rename tap opens a dialog whose confirm goes through
 * ConfirmClickListener, and a delete tap posts DeleteConfirmRunnable. Both requests end in
 * EditResponseHandler, which reloads the list and calls refreshGroups again, so the rows rebind
 * from the new arrays.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the groups in globalValue.groupList, one row per group, with select, rename and delete
 * actions. The selection is kept in globalValue.checkedFlags, which refreshGroups rebuilds with
 * one flag per group, in list order.
 */
public final class EditCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "EditorCreativeToolsRolesEditCategoryAdapter";

    Activity activity;
    Context context;
    /**
     * The same JSONArray object as globalValue.groupList at the last refresh; its length is the
     * row count.
     */
    private JSONArray groups;

    /**
     * Parallel to groupNames and to globalValue.checkedFlags: index i of each describes row i.
     */
    String[] groupIds;
    String[] groupNames;
    private String category = "";

    /**
     * The application object cast to MyGlobalValue. It holds the group list, selection flags,
     * login token and delays that the handlers in this package read.
     */
    MyGlobalValue globalValue;

    // Adapter 類型 分為 類別項目、載入更多
    private final int VIEW_TYPE_ITEM = 3;
    private final int VIEW_TYPE_FOOTER = 999;

    /**
     * onBindViewHolder maps these three states to footer text. Any other loadState, such as the
     * initial 0, leaves the footer text as it is and its progress bar hidden.
     */
    private final int STATE_LOADING_NEW = 998;
    private final int STATE_LOADING = 997;
    private final int STATE_END = 996;
    int loadState = 0;

    /**
     * Set by the owner to receive row clicks; while it is null, clicks on a row root do nothing.
     */
    ItemClickListener itemClickListener = null;

    public EditCategoryAdapter(
            final Activity activity, final Context context,
            final String category) {
        this.activity = activity;
        this.context = context;
        this.category = category;

        globalValue = (MyGlobalValue) this.activity.getApplication();

        // This runs before any RecyclerView observes the adapter, so both notify flags are false
        // and only the arrays and flags are built.
        refreshGroups(false, false, 0);
    }

    // 改變載入狀態
    public final void setLoadState(final int loadState) {
        // notifyDataSetChanged rebinds every holder, so a footer shows the text for the new state.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(final int position) {
        // Every position reports VIEW_TYPE_ITEM, so onCreateViewHolder builds an
        // EditCategoryViewHolder for each row.
        return VIEW_TYPE_ITEM;
    }

    // 根據不同的item種類回傳不同的Viewholder實體。
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_ITEM) {
            // Each new row overwrites inflatedView. The keyboard-hiding code in the delete
            // handlers and in ConfirmClickListener takes its window token from whichever row was
            // inflated last.
            inflatedView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_editorcreativetoolsroleseditcategory, parent, false);
            viewHolder = new EditCategoryViewHolder(inflatedView);
            // A click on the row root goes to itemClickListener, if one is set, with the view's
            // tag cast to String.
            inflatedView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((String) v.getTag());
                    }
                }
            });

        } else if (viewType == VIEW_TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_pulluploading_footer, parent, false);
            viewHolder = new FooterViewHolder(footer);
            Log.d("Footer", "開始載入");
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof EditCategoryViewHolder) {


            ((EditCategoryViewHolder) holder).nameText.setText(groupNames[position]);

            // checkedFlags has one entry per group in list order, so position indexes it directly;
            // true shows the selected icon.
            if (globalValue.checkedFlags.get(position)) {
                ((EditCategoryViewHolder) holder).selectImage.setImageResource(R.drawable.icon_clickon);
            } else {
                ((EditCategoryViewHolder) holder).selectImage.setImageResource(R.drawable.icon_clicknone);
            }

            // 點選項目 Layout
            ((EditCategoryViewHolder) holder).actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "點選項目 : " + position);

                    ((EditCategoryViewHolder) holder).selectImage.setImageResource(R.drawable.icon_clickon);
                    // Clears every flag, then sets only the one at the position captured at bind
                    // time, so a single row ends up checked. For flags [true, false, false],
                    // tapping row 2 gives [false, false, true].
                    for (int i = 0; i < globalValue.checkedFlags.size(); i++) {
                        globalValue.checkedFlags.set(i, false);
                    }
                    globalValue.checkedFlags.set(position,  true);

                    // Rebinds all rows so the previously checked row switches back to the empty
                    // icon. The icon set just above shows the choice before this rebind lands.
                    notifyItemRangeChanged(0, globalValue.checkedFlags.size());
                }
            });

            // 編輯按鈕
            ((EditCategoryViewHolder) holder).editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "編輯類別 : " + position);

                    // Builds the rename dialog. The title view is hidden and the field is
                    // prefilled with the row's current name. Confirm and cancel go to
                    // ConfirmClickListener and CancelClickListener, which get this row's position
                    // and the dialog.
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.editorcreativetoolsroleseditcategory_dialog);

                    TextView tv1 = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_tv1);
                    tv1.setText("title");
                    tv1.setVisibility(View.GONE);

                    final EditText et = (EditText) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_et);
                    et.setVisibility(View.VISIBLE);
                    et.setText(groupNames[position]);
                    // EnterKeyListener consumes Enter key events from the field, so the name is
                    // sent only through the confirm view.
                    et.setOnEditorActionListener(new EnterKeyListener(EditCategoryAdapter.this));

                    TextView ok = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_ok);
                    ok.setText("確定");
                    ok.setOnClickListener(new ConfirmClickListener(EditCategoryAdapter.this, et, position, dialog));

                    TextView cancel = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_cancle);
                    cancel.setOnClickListener(new CancelClickListener(EditCategoryAdapter.this, dialog));

                    dialog.show();

                    if (globalValue.isTablet) {
                        // 設置擺放位置
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        // On tablets a y offset of -100 * 2 = -200 px moves the dialog up from
                        // where its gravity places it.
                        layoutParams.y = -100 * 2;
                        window.setAttributes(layoutParams);
                    }

                    // show the keyboard after a short delay
                    new Handler().postDelayed(new ShowKeyboardRunnable(EditCategoryAdapter.this), 200);
                }
            });

            // 編輯圖示
            ((EditCategoryViewHolder) holder).editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "編輯類別 : " + position);

                    // The edit icon opens the same rename dialog as the edit layout, built in the
                    // same steps.
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.editorcreativetoolsroleseditcategory_dialog);

                    TextView tv1 = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_tv1);
                    tv1.setText("title");
                    tv1.setVisibility(View.GONE);

                    final EditText et = (EditText) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_et);
                    et.setVisibility(View.VISIBLE);
                    et.setText(groupNames[position]);
                    et.setOnEditorActionListener(new EnterKeyListener(EditCategoryAdapter.this));

                    TextView ok = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_ok);
                    ok.setText("確定");
                    ok.setOnClickListener(new ConfirmClickListener(EditCategoryAdapter.this, et, position, dialog));

                    TextView cancel = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_cancle);
                    cancel.setOnClickListener(new CancelClickListener(EditCategoryAdapter.this, dialog));

                    dialog.show();

                    if (globalValue.isTablet) {
                        // 設置擺放位置
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.y = -100 * 2;
                        window.setAttributes(layoutParams);
                    }

                    // show the keyboard after a short delay
                    new Handler().postDelayed(new ShowKeyboardRunnable(EditCategoryAdapter.this), 200);
                }
            });

            // 刪除按鈕
            ((EditCategoryViewHolder) holder).deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "刪除類別 : " + position);

                    // Hides the soft keyboard, then posts DeleteConfirmRunnable 200 ms later to
                    // ask for confirmation for this position.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inflatedView.getWindowToken(), 0);

                    // show the delete confirmation after a short delay
                    new Handler().postDelayed(new DeleteConfirmRunnable(EditCategoryAdapter.this, position), 200);
                }
            });

            // 刪除按鈕
            ((EditCategoryViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "刪除類別 : " + position);

                    // The delete icon does the same as the delete layout: it hides the keyboard,
                    // then shows the confirmation after 200 ms.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inflatedView.getWindowToken(), 0);

                    // show the delete confirmation after a short delay
                    new Handler().postDelayed(new DeleteConfirmRunnable(EditCategoryAdapter.this, position), 200);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);

            // The progress bar is hidden before the switch, so any state outside the three cases
            // ends with no spinner shown.
            switch (loadState) {
                case STATE_LOADING_NEW:
                    ((FooterViewHolder) holder).loadMoreText.setText("載入新資料");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING:
                    ((FooterViewHolder) holder).loadMoreText.setText("載入中請稍候...");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_END:
                    ((FooterViewHolder) holder).loadMoreText.setText("已全數載完!");
                    ((FooterViewHolder) holder).loadProgress.setVisibility(View.GONE);
                    break;
            }

            getItemCount();
        }
    }

    /**
     * The last row view inflated by onCreateViewHolder; it is read only for its window token when
     * the keyboard is hidden.
     */
    View inflatedView;

    /**
     * Rebuilds ids, names and check flags from globalValue.groupList. If currentRole is null, no
     * row is checked. refreshAll triggers a full rebind. remove reports a removal at position and
     * rebinds from there on. A JSON error stops the loop: later array entries stay null,
     * groupChecked ends up shorter than the arrays, and no notify is sent.
     */
    public final void refreshGroups(final Boolean refreshAll, final Boolean remove, int position) {
        try {

            // groups shares the JSONArray object held in globalValue.groupList.
            // EditResponseHandler replaces that field with the server's new list before calling
            // here.
            groups = globalValue.groupList;
            groupIds = new String[groups.length()];
            groupNames = new String[groups.length()];

            String currentGroupId = "";
            if (globalValue.currentRole != null) {
                currentGroupId = globalValue.currentRole.getString("group_id");
            }
            // The flags are cleared and then refilled in the same loop as the arrays, so after a
            // full parse checkedFlags.size() equals groups.length().
            globalValue.checkedFlags.clear();
            for (int i = 0; i < groups.length(); i++) {
                groupIds[i] = groups.getJSONObject(i).getString("group_id");
                groupNames[i] = groups.getJSONObject(i).getString("name");
                // Example: groups with ids "a", "b" and "c" and a current role id of "b" give
                // flags [false, true, false].
                globalValue.checkedFlags.add(groupIds[i].equals(currentGroupId));
            }

            // 重畫 圖片及文字
            if (refreshAll) {
                // refreshAll rebinds every row from the new arrays; EditResponseHandler passes
                // true after it reloads the list.
                notifyDataSetChanged();
            }
            if (remove) {
                // For remove, the row at position is reported gone, and rows from position onward
                // are rebound with their shifted indices.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, groups.length());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // recyclerview的item數目
    @Override
    public final int getItemCount() {
        // The row count follows groups, the array last taken from globalValue.groupList by
        // refreshGroups.
        return groups.length();
    }

    /**
     * Receives the tag of a clicked row root.
     */
    public interface ItemClickListener {
        void onItemClick(final String url);
    }


    // 一般的item
    final class EditCategoryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout actionLayout;
        ImageView selectImage;
        TextView nameText;
        RelativeLayout editLayout;
        ImageView editButton;
        RelativeLayout deleteLayout;
        ImageView deleteButton;
        TextView lineView;

        /**
         * Looks up each row's views once, so binding only sets their content and listeners.
         */
        public EditCategoryViewHolder(final View itemView) {
            super(itemView);

            actionLayout = (LinearLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_action_layout);
            selectImage = (ImageView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_SelectImage);
            nameText = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_name);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_edit_layout);
            editButton = (ImageView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_edit);
            deleteButton = (ImageView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_delete);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_delete_layout);
            lineView = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditCategory_line);

            // if tablet, adjust the line height
            if (globalValue.isTablet) {
                // On tablets the divider line is given the full parent width and a height of 1.5
                // dp, converted by MyGlobalValue.dpToPx and rounded to whole pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Math.round(MyGlobalValue.dpToPx((float) 1.5, context)));
                lineView.setLayoutParams(layoutParams);
            }
        }
    }

    // 載入更多的FooterView
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        /**
         * Holds the footer's status text and progress bar, which onBindViewHolder sets from
         * loadState.
         */
        public FooterViewHolder(final View itemView) {
            super(itemView);

            loadMoreText = (TextView) itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = (ProgressBar) itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }


}
