/*
 * Shows the project's roles from the shared application object as rows in a RecyclerView, each
 * with a name, a description, a delete control and a control for setting the role's relationships.
 * updateData copies globalValue.roleList into parallel per-field arrays that onBindViewHolder
 * reads by position, so it must run before binding and again whenever roleList changes. Deleting
 * asks for confirmation, then sends a delete request. Setting relationships stores the tapped role
 * as globalValue.currentRole and starts a chain of requests, relations and then groups, handled by
 * the response listener classes; on success the chain ends in a page switch. A footer holder shows
 * load-state text chosen by loadState.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;

public final class EditorCreativeToolsRolesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel arrays, one slot per role, all indexed by adapter position; updateData rebuilds all
     * seven together so they always match the length of roles.
     */
    private String[] roleIds;
    private String[] groupIds;
    private String[] names;
    private String[] lookFeels;
    private String[] characters;
    private String[] descriptions;
    private String[] weights;

    /**
     * Holds the last inflated item view; each call to onCreateViewHolder for a role row overwrites
     * it.
     */
    private View currentItemView;


    private final String TAG = "EditorCreativeToolsRolesAdapter";
    /**
     * Receives the tag of a tapped row; while it is null, taps on rows do nothing.
     */
    OnItemClickListener listener;
    Activity activity;
    private Context context;
    MyGlobalValue globalValue;
    /**
     * The array last read from globalValue.roleList; getItemCount reads its length, so roleList
     * must be non-null by the time the constructor runs.
     */
    private JSONArray roles;
    private String selection = "";

    //Here you can define we have two view type
    private final int VIEW_TYPE_ITEM = 3;
    /**
     * View type codes passed from getItemViewType to onCreateViewHolder; only their being distinct
     * matters.
     */
    private final int VIEW_TYPE_FOOTER = 999;

    //loading state
    private final int STATE_LOADING_NEW = 998; //載入新資料...
    private final int STATE_LOADING = 997; //載入中, 請稍後...
    private final int STATE_END = 996; //載入已全完...
    /**
     * Footer state; the initial 0 matches none of the STATE constants, so the footer keeps the
     * text from its layout with the progress bar hidden.
     */
    int loadState = 0;

    /**
     * Fills the arrays at once without notifying, because no row has been bound yet; the
     * activity's Application must be a MyGlobalValue or the cast throws ClassCastException.
     */
    public EditorCreativeToolsRolesAdapter(final Activity activity, final Context context, final String selection) {
        this.activity = activity;
        this.context = context;
        this.selection = selection;
        globalValue = (MyGlobalValue) this.activity.getApplication();
        updateData(Boolean.FALSE, Boolean.FALSE, 0);


    }

    /**
     * Redraws every row, because the footer's text is only set while binding.
     */
    public final void setLoadState(int loadState) {
        this.loadState = loadState;
        this.notifyDataSetChanged();
    }

    /**
     * A role missing one of the keys leaves that field, and the fields read after it, null at its
     * index, and the loop goes on with the next role. The two flags choose what the RecyclerView
     * is told: a full refresh, a removal at removePosition, both, or neither.
     */
    public final void updateData (Boolean notifyDataSetChanged, Boolean itemRemoved, int removePosition) {
        roles = globalValue.roleList;
        roleIds = new String[roles.length()];
        groupIds = new String[roles.length()];
        names = new String[roles.length()];
        lookFeels = new String[roles.length()];
        characters = new String[roles.length()];
        descriptions = new String[roles.length()];
        weights = new String[roles.length()];
        for (int i = 0; i < roles.length(); i++) {
            try {
                roleIds[i] = roles.getJSONObject(i).getString("role_id");
                groupIds[i] = roles.getJSONObject(i).getString("group_id");
                names[i] = roles.getJSONObject(i).getString("name");
                lookFeels[i] = roles.getJSONObject(i).getString("look_feel");
                characters[i] = roles.getJSONObject(i).getString("character");
                descriptions[i] = roles.getJSONObject(i).getString("description");
                weights[i] = roles.getJSONObject(i).getString("weight");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (notifyDataSetChanged) this.notifyDataSetChanged();
        // For a removal, roleList must already lack the removed role, so the new arrays are one
        // shorter; with 5 roles and removePosition 2, the arrays become length 4 and the role
        // formerly at 3 is rebound at 2 by notifyItemRangeChanged, which refreshes its click
        // handlers' captured position.
        if (itemRemoved) {
            this.notifyItemRemoved(removePosition);
            this.notifyItemRangeChanged(removePosition, roles.length());
        }
    }

    @Override
    public final int getItemCount() {
        return roles.length();
    }

    @Override
    public final int getItemViewType(final int position) {
        // Every row is a role row, so the item count equals the role count.
        return VIEW_TYPE_ITEM;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        if (baseHolder instanceof ItemViewHolder) {
            // The tag joins role id and group id; role "12" with group "3" gives "12splteData3",
            // which the click listener made in onCreateViewHolder passes to onItemClick.
            baseHolder.itemView.setTag(roleIds[position]+"splte"+"Data"+groupIds[position]);
            ItemViewHolder itemVH =  (ItemViewHolder) baseHolder;
            itemVH.titleView.setText(names[position]);
            itemVH.contentView.setText(descriptions[position]);

            // Only the last row shows the extra empty layout; with 4 roles that is position 3.
            if (position == (roles.length() - 1)) {
                itemVH.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                itemVH.emptyLayout.setVisibility(View.GONE);
            }
            // These listeners capture this bind's position and index the arrays and roles with it,
            // so they stay correct only until the row is rebound.
            itemVH.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "刪除單一角色 : " + roleIds[position]);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("");
                    builder.setMessage("確定刪除角色 " + names[position] + " ?");
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            // The request is built only after the user confirms; it sends type
                            // delete, the account and this role's id, uses request type 1 with the
                            // login token as cookie, and hands the position to the reply listener.
                            ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new RoleIdParams(EditorCreativeToolsRolesAdapter.this, "delete", roleIds[position]));
                            apiRequestTask.responseListener = new RoleDeleteResponseListener(EditorCreativeToolsRolesAdapter.this, context, position); //拿 project id 所有 role
                            apiRequestTask = apiRequestTask.setRequestType("1");
                            apiRequestTask.cookie = globalValue.loginToken;
                            apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/Role"});
                        } });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                        } });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The dialog's buttons can only be fetched once it is shown, so the colours
                    // are set after show().
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                    alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                    alertDialog.getButton(alertDialog.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.orange));
                }
            });

            itemVH.settingRoleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "設定角色關係 : " + position);
                    try {
                        // currentRole is set before any request, so it is already in place when
                        // the replies reach GroupResponseListener and the page switch.
                        globalValue.currentRole = roles.getJSONObject(position);
                        globalValue.progressView.setVisibility(View.VISIBLE);
                        globalValue.progressView.setVisibility(View.VISIBLE);
                        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new RelationParams(EditorCreativeToolsRolesAdapter.this, "select", globalValue.projectUid + ""));
                        apiRequestTask.responseListener = new RelationResponseListener(EditorCreativeToolsRolesAdapter.this, context); //拿到 relationship
                        apiRequestTask = apiRequestTask.setRequestType("0");
                        apiRequestTask.cookie = globalValue.loginToken;
                        apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/Relation"});
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Runs the same relationship action as settingRoleLayout, for the inner text view that
            // the holder passed to expandTouchArea.
            itemVH.settingRoleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "設定角色關係 : " + position);
                    try {
                        globalValue.currentRole = roles.getJSONObject(position);
                        globalValue.progressView.setVisibility(View.VISIBLE);
                        globalValue.progressView.setVisibility(View.VISIBLE);
                        ApiRequestTask apiRequestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new RelationParams(EditorCreativeToolsRolesAdapter.this, "select", globalValue.projectUid + ""));
                        apiRequestTask.responseListener = new RelationResponseListener(EditorCreativeToolsRolesAdapter.this, context); //拿到 relationship
                        apiRequestTask = apiRequestTask.setRequestType("0");
                        apiRequestTask.cookie = globalValue.loginToken;
                        apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/Relation"});
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (baseHolder instanceof FooterViewHolder) {
            final FooterViewHolder footerVH =  (FooterViewHolder) baseHolder;
            // The progress bar starts hidden, so a state without a case, such as 0, shows no
            // spinner.
            footerVH.loadProgress.setVisibility(View.GONE);
            switch (loadState) {
                case STATE_END: //已顯示所有資料
                    footerVH.loadMoreText.setText("已全數載完!");
                    footerVH.loadProgress.setVisibility(View.GONE);
                    break;
                case STATE_LOADING: //載入中, 請稍後...
                    footerVH.loadMoreText.setText("載入中請稍候...");
                    footerVH.loadProgress.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING_NEW: //載入新資料...
                    footerVH.loadMoreText.setText("載入新資料");
                    footerVH.loadProgress.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            getItemCount();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {

            currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorcreativetoolsroles, parent, false);
            ItemViewHolder itemVH = new ItemViewHolder (currentItemView);
            holder = itemVH;

            // The tag is read at tap time, so the listener reports whichever role was bound to
            // this view most recently.
            currentItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) listener.onItemClick((String) v.getTag());
                }
            });

        } else if (viewType == VIEW_TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pulluploading_footer, parent, false);
            FooterViewHolder footerVH = new FooterViewHolder (view);
            holder = footerVH;
            Log.d("Footer", "開始載入");
        }

        return holder;
    }

    /**
     * Callback for a tapped row, given the tag built in onBindViewHolder.
     */
    public interface OnItemClickListener {
        void onItemClick(final String itemTag);
    }

    /**
     * Inner rather than static, so its constructor can use the adapter's globalValue and context.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {

        /** For data binding **/
        LinearLayout layoutRoot;
        LinearLayout deleteLayout;
        TextView titleView;
        TextView contentView;
        TextView datetimeView;
        LinearLayout settingRoleLayout;
        TextView settingRoleView;
        LinearLayout emptyLayout;
        TextView lineView;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            layoutRoot = (LinearLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_layout);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_delete_layout);
            titleView = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_title);
            contentView = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_content);
            datetimeView = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_datetime);
            settingRoleLayout = (LinearLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_SettingRole_layout);
            settingRoleView = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_SettingRole);
            globalValue.expandTouchArea(settingRoleView);
            emptyLayout = (LinearLayout) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_empty);
            lineView = (TextView) itemView.findViewById(R.id.adapter_EditorCreativeToolsRoles_line);

            // On tablets the divider is given a 1.5 dp height converted by dpToPx and rounded to
            // whole pixels; the new params replace those from the layout for that view.
            if (globalValue.isTablet) {
                int lineHeightPx = Math.round(globalValue.dpToPx(1.5f, context));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeightPx);
                lineView.setLayoutParams(lineParams);
            }
        }
    }

    /**
     * Holds the footer's text and spinner that onBindViewHolder sets from loadState.
     */
    public final class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ProgressBar loadProgress;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.search_refresh_loadmore_text);
            loadProgress = itemView.findViewById(R.id.search_refresh_load_progress);
        }
    }

}
