/*
 * Shows the current role's name as the title, lists roles through RolesEditSettingAdapter, and on
 * save sends one relation "add" request per checked role. Checked state lives in
 * globalValue.checkedFlags, whose index i must match entry i of globalValue.filteredRoleList. Each
 * successful add triggers a "select" reload, which clears checkedFlags first. The adds run in
 * parallel, so several reloads can follow one save. A delayed task marks loading as done and hides
 * the shared loading views.
 */
package com.galmebex.ccstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relations of globalValue.currentRole ("設定角色關係"): the other roles with their relation text
 * (RolesEditSettingAdapter); the checked ones get the typed relation with Relation "add".
 */
public final class EditorCreativeToolsRolesEditSettingFragment extends Fragment {

    private View rootView;
    private MyGlobalValue globalValue;
    private RolesEditSettingAdapter adapter;
    private EditText relationEdit;

    public static EditorCreativeToolsRolesEditSettingFragment newInstance() {
        return new EditorCreativeToolsRolesEditSettingFragment();
    }

    public static PageType getPageType() {
        return PageType.EditorCreativeToolsRolesEditSetting;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsroleseditsetting, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // readerType is static and records this page as the current one.
        MyGlobalValue.readerType = PageType.EditorCreativeToolsRolesEditSetting;
        // The shared content root and progress view are hidden while this page shows.
        globalValue.contentRoot.setVisibility(View.GONE);
        globalValue.progressView.setVisibility(View.GONE);
        relationEdit = (EditText) rootView.findViewById(R.id.EditorCreativeToolsRolesEditSetting_et);
        // If currentRole has no "name", the exception is printed and the layout's own title text
        // stays.
        try {
            ((TextView) rootView.findViewById(R.id.EditorCreativeToolsRolesEditSetting_TopLayout_title)).setText(globalValue.currentRole.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorCreativeToolsRolesEditSetting_recycler);
        // The layout type is always "PHONE_TYPE" here, also on tablets.
        adapter = new RolesEditSettingAdapter(getActivity(), getContext(), "PHONE_TYPE");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.EditorCreativeToolsRolesEditSetting_TopLayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        rootView.findViewById(R.id.EditorCreativeToolsRolesEditSetting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRelations();
            }
        });
        // After globalValue.backDelay milliseconds, loadingFlag is set and the loading views are
        // hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                globalValue.loadingFlag = true;
                globalValue.hideLoadingViews();
            }
        }, globalValue.backDelay);
        return rootView;
    }

    /** One Relation "add" per checked role, then the relations are selected again. */
    private void addRelations() {
        // Trimmed first, so text made only of spaces counts as empty and sends nothing.
        final String relation = relationEdit.getText().toString().trim();
        if (relation.isEmpty()) {
            globalValue.showToast("請輸入關係");
            return;
        }
        try {
            // A currentRole without "role_id" throws before any request is made.
            final String roleId = globalValue.currentRole.getString("role_id");
            // All the work stays inside one try. If entry i of filteredRoleList lacks "role_id",
            // the loop stops there, while requests already started for earlier roles still run.
            for (int i = 0; i < globalValue.checkedFlags.size(); i++) {
                if (!globalValue.checkedFlags.get(i)) {
                    continue;
                }
                // Kept in final locals so the params provider built below can read them when the
                // task asks.
                final String targetId = globalValue.filteredRoleList.getJSONObject(i).getString("role_id");
                // Each checked role gets its own task on the thread pool, so their responses can
                // come back in any order.
                ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{"type", "account", "project_id", "role_id", "target_role_id", "relation"};
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{"add", globalValue.account, "" + globalValue.projectUid, roleId, targetId, relation};
                    }
                });
                task.responseListener = new ApiRequestTask.ResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            // Any non-null reply with status 200 triggers a reload. A null reply
                            // or another status shows a toast, and a reply that is not JSON is
                            // only printed.
                            if (content != null && new JSONObject(content).get("status").toString().equals("200")) {
                                reloadRelations();
                            } else {
                                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // This add request uses type "1" while the reload uses "0"; both send the login
                // token as the cookie.
                ApiRequestTask requestTask = task.setRequestType("1");
                requestTask.cookie = globalValue.loginToken;
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Relation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reloadRelations() {
        // Flags are cleared before the select, so flags kept for the old list are not applied to
        // the reloaded one.
        globalValue.checkedFlags.clear();
        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new RelationSettingParams(adapter, "select", globalValue.projectUid + "", ""));
        // The same adapter is passed to both the params and the response handler.
        task.responseListener = new RelationResponseHandler(adapter, "select", null, getContext());
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Relation");
    }
}
