/*
 * Lists every role from the shared role list except the current role, each row showing that role's
 * existing relation to the current role. loadRoles merges globalValue.roleList and relationList
 * into filteredRoles, then copies its fields into parallel string arrays indexed by row position,
 * which onBindViewHolder reads along with globalValue.checkedFlags. A row without a relation
 * toggles its checked flag when tapped. A row with a relation shows a cancel control that, after a
 * confirm dialog, sends a delete request. Its reply goes to RelationResponseHandler, which
 * re-queries the relations and calls loadRoles(true) on this adapter. The check state and the
 * lists live on the application object, so they are shared with any other code that reads them.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 關聯設定列表
 */
public final class RolesEditSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String myLogTag = "EditorCreativeToolsRolesEditSettingAdapter";
    /**
     * Receives the clicked row view's tag as a String; while null, row clicks set in
     * onCreateViewHolder do nothing.
     */
    ItemClickListener itemClickListener = null;
    /**
     * Parallel arrays, all the length of filteredRoles, where index i holds the fields of row i;
     * loadRoles replaces them on every call.
     */
    private String[] roleIds, groupIds, names, lookFeels, characters, descriptions, weights, relationIds, targetRoleIds, targetRoleNames, relationTexts;

    Activity activity;
    private Context context;
    MyGlobalValue globalValue;

    private String mode = "";
    /**
     * relations and roles point at the global lists, while filteredRoles is a new array built on
     * each load.
     */
    private JSONArray relations, roles, filteredRoles;

    /**
     * getItemViewType only ever returns typeItem; the three state values are what footerState is
     * compared against when a FooterViewHolder is bound.
     */
    private final int typeItem = 3, typeFooter = 999, stateNewData = 998, stateLoading = 997, stateAllLoaded = 996;
    /**
     * 0 matches none of the footer states, so the footer text is left as inflated.
     */
    int footerState = 0;
    private View itemLayout;

    public RolesEditSettingAdapter(Activity activity, Context context, String mode) {
        this.activity = activity;
        this.context = context;
        this.mode = mode;
        // The application object must be a MyGlobalValue or this cast throws.
        globalValue = (MyGlobalValue) this.activity.getApplication();

        // Flags are cleared before the first load so loadRoles creates exactly one false flag per
        // row; loadRoles(false) skips the notify because nothing is bound yet.
        globalValue.checkedFlags.clear();
        loadRoles(false);

    }

    public final void setFooterState(int state) {
        footerState = state;
        // Any change of footer state rebinds every row.
        notifyDataSetChanged();
    }

    /**
     * 建立除目前角色外的角色清單，並帶入各角色與目前角色的關聯
     */
    public final void loadRoles(final Boolean isUpdateItemList) {
        // Needs currentRole, roleList and relationList on globalValue; a missing key throws, the
        // rest of the method is skipped, and the exception is only logged.
        try {
            // 使用全域relations
            relations = globalValue.relationList;
            roles = globalValue.roleList;
            filteredRoles = new JSONArray(); // Original roles exclude current role
            for(int i=0;i<roles.length();i++) {
                if(!roles.getJSONObject(i).getString("role_id").equals(globalValue.currentRole.getString("role_id"))) {
                    filteredRoles.put(roles.getJSONObject(i));
                    // Every row gets the four relation keys as empty strings first, so the
                    // getString calls below find them even when the role has no relation.
                    filteredRoles.getJSONObject(filteredRoles.length()-1).put("relation_id", "");
                    filteredRoles.getJSONObject(filteredRoles.length()-1).put("target_role_id", "");
                    filteredRoles.getJSONObject(filteredRoles.length()-1).put("target_role_name", "");
                    filteredRoles.getJSONObject(filteredRoles.length()-1).put("relation", "");

                    // A relation may be stored in either direction. In the first branch the
                    // current role is the source, so the target fields are copied. In the second
                    // it is the target, so the other role's id and name come from role_id and
                    // name. For example, with current role A and a relation {role_id: B,
                    // target_role_id: A}, B's row gets target_role_id B. The break keeps only the
                    // first matching relation.
                    for(int j=0;j<relations.length();j++) {
                        if(relations.getJSONObject(j).getString("role_id").equals(globalValue.currentRole.getString("role_id")) &&
                                relations.getJSONObject(j).getString("target_role_id").equals(roles.getJSONObject(i).getString("role_id"))) {
                            // 修改與 currentRole 的關聯
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("relation_id", relations.getJSONObject(j).getString("relation_id"));
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("target_role_id", relations.getJSONObject(j).getString("target_role_id"));
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("target_role_name", relations.getJSONObject(j).getString("target_role_name"));
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("relation", relations.getJSONObject(j).getString("relation"));
                            break;
                        } else if(relations.getJSONObject(j).getString("target_role_id").equals(globalValue.currentRole.getString("role_id")) &&
                                relations.getJSONObject(j).getString("role_id").equals(roles.getJSONObject(i).getString("role_id"))) {
                            // 修改與 currentRole 的關聯
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("relation_id", relations.getJSONObject(j).getString("relation_id"));
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("target_role_id", relations.getJSONObject(j).getString("role_id"));
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("target_role_name", relations.getJSONObject(j).getString("name"));
                            filteredRoles.getJSONObject(filteredRoles.length()-1).put("relation", relations.getJSONObject(j).getString("relation"));
                            break;
                        }
                    }
                }
            }

            // Published on the global value so other code sees the same rows this adapter shows.
            globalValue.filteredRoleList = filteredRoles;

            roleIds = new String[filteredRoles.length()];
            groupIds = new String[filteredRoles.length()];
            names = new String[filteredRoles.length()];
            lookFeels = new String[filteredRoles.length()];
            characters = new String[filteredRoles.length()];
            descriptions = new String[filteredRoles.length()];
            weights = new String[filteredRoles.length()];
            relationIds = new String[filteredRoles.length()];
            targetRoleIds = new String[filteredRoles.length()];
            targetRoleNames = new String[filteredRoles.length()];
            relationTexts = new String[filteredRoles.length()];

            for (int i = 0; i < filteredRoles.length(); i++) {
                roleIds[i] = filteredRoles.getJSONObject(i).getString("role_id");
                groupIds[i] = filteredRoles.getJSONObject(i).getString("group_id");
                names[i] = filteredRoles.getJSONObject(i).getString("name");
                lookFeels[i] = filteredRoles.getJSONObject(i).getString("look_feel");
                characters[i] = filteredRoles.getJSONObject(i).getString("character");
                descriptions[i] = filteredRoles.getJSONObject(i).getString("description");
                weights[i] = filteredRoles.getJSONObject(i).getString("weight");
                relationIds[i] = filteredRoles.getJSONObject(i).getString("relation_id");
                targetRoleIds[i] = filteredRoles.getJSONObject(i).getString("target_role_id");
                targetRoleNames[i] = filteredRoles.getJSONObject(i).getString("target_role_name");
                relationTexts[i] = filteredRoles.getJSONObject(i).getString("relation");

            }

            // 初始化Checked Flags
            if(globalValue.checkedFlags.size() == 0) {
                for(int i=0;i<filteredRoles.length();i++) {
                    globalValue.checkedFlags.add(false);
                }
            }

            // With false, the caller is responsible for refreshing the view.
            if (isUpdateItemList)
                notifyDataSetChanged();



        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // There is no extra footer row; the count is the number of other roles, and the
        // constructor's loadRoles always assigns filteredRoles before anything can throw.
        return filteredRoles.length();
    }

    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            itemViewHolder.nameText.setText(names[position]);

            // A relation that is blank after trimming means there is no relation, so the row is
            // selectable and shows its check state with the cancel control hidden. Otherwise the
            // relation text is shown, the select icon shows the off image, and cancel is visible.
            if(relationTexts[position].trim().equals("")) {
                itemViewHolder.relationText.setText("");
                itemViewHolder.relationText.setVisibility(View.GONE);
                itemViewHolder.cancelLayout.setVisibility(View.INVISIBLE);
                if(globalValue.checkedFlags.get(position)) {
                    itemViewHolder.selectImage.setImageResource(R.drawable.icon_clickon);
                } else {
                    itemViewHolder.selectImage.setImageResource(R.drawable.icon_clicknone);
                }
            } else {
                itemViewHolder.relationText.setText(relationTexts[position]);
                itemViewHolder.relationText.setVisibility(View.VISIBLE);
                itemViewHolder.selectImage.setImageResource(R.drawable.icon_clickoff);
                itemViewHolder.cancelLayout.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind so that they capture this bind's position.
            itemViewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(myLogTag, "點選項目 : " + position);

                    // Only rows with no relation toggle; the flag and the icon are updated in
                    // place without a notify, so no other row rebinds.
                    if(relationTexts[position].trim().equals("")) {
                        if(globalValue.checkedFlags.get(position)) {
                            globalValue.checkedFlags.set(position, false);
                            itemViewHolder.selectImage.setImageResource(R.drawable.icon_clicknone);
                        } else {
                            globalValue.checkedFlags.set(position, true);
                            itemViewHolder.selectImage.setImageResource(R.drawable.icon_clickon);
                        }
                    }

                }
            });

            itemViewHolder.cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while the cancel control is shown, which binding allows only for
                    // rows that have a relation.
                    if (((ItemViewHolder) holder).cancelLayout.getVisibility() == View.VISIBLE) {
                        Log.d(myLogTag, "取消關聯 : " + position);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("");
                        builder.setMessage("取消此關聯？");

                        //Yes button clicked
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete carries the project uid and this row's relation id,
                                // and the login token is sent as the cookie. Running on the thread
                                // pool means repeated taps can send requests in parallel.
                                ApiRequestTask mApiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new RelationSettingParams(RolesEditSettingAdapter.this, "delete", globalValue.projectUid + "", relationIds[position]));
                                mApiRequestTask.responseListener = new RelationResponseHandler(RolesEditSettingAdapter.this, "delete", (ItemViewHolder) holder, context);
                                ApiRequestTask requestTask = mApiRequestTask.setRequestType("0");
                                requestTask.cookie = globalValue.loginToken;
                                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Relation");
                            }
                        });

                        //No button clicked
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Do nothing
                            }
                        });

                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        //Open the confirmation dialog
                        AlertDialog dialog = builder.create();
                        // The dialog creates its buttons on show(), so the recolouring below must
                        // come after this call.
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.orange));
                    } else {
                        Log.d(myLogTag, "隱藏中，不處理");
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The progress bar is hidden first so that a state matching no case leaves it hidden.
            footerViewHolder.footerProgress.setVisibility(View.GONE);

            switch (footerState) {
                case stateNewData: {
                    footerViewHolder.footerText.setText("載入新資料");
                    footerViewHolder.footerProgress.setVisibility(View.VISIBLE);
                    break;
                }
                case stateLoading: {
                    footerViewHolder.footerText.setText("載入中請稍候...");
                    footerViewHolder.footerProgress.setVisibility(View.VISIBLE);
                    break;
                }
                case stateAllLoaded: {
                    footerViewHolder.footerText.setText("已全數載完!");
                    footerViewHolder.footerProgress.setVisibility(View.GONE);
                    break;
                }
            }

            // The returned count is discarded, so this call has no effect on binding.
            this.getItemCount();

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than the two handled here.
        RecyclerView.ViewHolder vh = null;

        // 判斷是那種ViewType，並回傳對應的ViewHolder
        if (viewType == typeItem) {
            // 建立item的版面配置
            itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorcreativetoolsroleseditsetting, parent, false);

            // 將我們設定好的版面配置給ViewHolder完成後回傳
            vh = new ItemViewHolder(itemLayout);

            // Each inflated row forwards its view tag, cast to String, to itemClickListener.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((String) view.getTag());
                    }
                }
            });

        } else if (viewType == typeFooter) {
            // 同上述作法
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            vh = new FooterViewHolder(layoutView);
            Log.d("Footer", "開始載入");
        }

        return vh;
    }

    /**
     * Declared as an inner class so the constructor can reach the adapter's globalValue.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout actionLayout;
        ImageView selectImage;
        TextView nameText, relationText;
        LinearLayout cancelLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditSetting_action_layout);
            cancelLayout = (LinearLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditSetting_cancel_layout);
            globalValue.expandTouchArea(cancelLayout);
            selectImage = (ImageView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditSetting_SelectImage);
            nameText = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditSetting_name);
            relationText = (TextView)  itemView.findViewById(R.id.adapter_EditorCreativeToolsRolesEditSetting_Relationship);
        }

    }

    /**
     * Holds the footer's text and progress views, which are set from footerState in
     * onBindViewHolder.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        ProgressBar footerProgress;

        public FooterViewHolder(View view) {
            super(view);
            footerText = (TextView) view.findViewById(R.id.search_refresh_loadmore_text);
            footerProgress = (ProgressBar) view.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Called with the tag of the clicked row view.
     */
    public interface ItemClickListener {
        void onItemClick(String uri);
    }
}
