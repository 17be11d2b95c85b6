/*
 * Shows the current project's roles in a RecyclerView and sends the user to RolesEditFragment to
 * add or edit a role, or opens the relation chart. It writes shared state into MyGlobalValue:
 * readerType, emptyView, maskView, currentRole and relationListAll. The list comes from
 * globalValue.roleList, which must be non-null before the view is built. A delayed runnable hides
 * the loading views after globalValue.backDelay.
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
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Character list of the work (創作工具 → 角色關係圖): rows from globalValue.roleList, a row opens
 * RolesEditFragment on that role, "新增角色" opens it with no role.
 */
public final class RoleManagerFragment extends Fragment {

    private View rootView;
    private MyGlobalValue globalValue;
    private RecyclerView recyclerView;
    /**
     * Replaced by every setupRecyclerView call. showRelationChart passes whichever adapter is
     * current.
     */
    private EditorCreativeToolsRolesAdapter adapter;

    public static RoleManagerFragment newInstance() {
        return new RoleManagerFragment();
    }

    public static PageType getPageType() {
        return PageType.EditorCreativeToolsRoles;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsroles, container, false);
        // The Application object is cast to MyGlobalValue, and all the shared state below lives
        // there.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // readerType is static, so this sets it for the whole app, not only for this fragment.
        MyGlobalValue.readerType = PageType.EditorCreativeToolsRoles;
        globalValue.contentRoot.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorCreativeToolsRoles_recycler);
        // These views are stored on the shared globals and replace whatever views an earlier page
        // put there.
        globalValue.emptyView = rootView.findViewById(R.id.EditorCreativeToolsRoles_EmptyLayout);
        globalValue.maskView = rootView.findViewById(R.id.EditorCreativeToolsRoles_Mask);
        // The back arrow runs the activity's normal back handling.
        rootView.findViewById(R.id.EditorCreativeToolsRoles_TopLayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentRole must be cleared first, or the last role clicked would still be set
                // when the edit page opens.
                globalValue.currentRole = null;
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorCreativeToolsRoles, RolesEditFragment.newInstance(), RolesEditFragment.getPageType());
            }
        };
        rootView.findViewById(R.id.EditorCreativeToolsRoles_AddData_layout).setOnClickListener(addListener);
        rootView.findViewById(R.id.EditorCreativeToolsRoles_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelationChart();
            }
        });
        // Tapping the empty placeholder also starts a new role.
        globalValue.emptyView.setOnClickListener(addListener);
        // setupRecyclerView reads emptyView, so it must run after emptyView is assigned above.
        setupRecyclerView();
        // onCreateView runs on the main thread, so this Handler posts to the main looper. After
        // backDelay ms, loadingFlag is set and the loading views are hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                globalValue.loadingFlag = true;
                globalValue.hideLoadingViews();
            }
        }, globalValue.backDelay);
        return rootView;
    }

    /**
     * Relation "select" of the work, then the chart overlay of MainActivity draws the roles and
     * their relations (the page reads them through WebAppInterface.getChartData).
     */
    private void showRelationChart() {
        // projectUid is sent as text, and the adapter passed is the one built by the latest
        // setupRecyclerView.
        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new RelationParams(adapter, "select", globalValue.projectUid + ""));
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String content) {
                try {
                    // && skips parsing when content is null. Otherwise the body is parsed once
                    // here for the status and again below for the list.
                    if (content != null && new JSONObject(content).get("status").toString().equals("200")) {
                        // getJSONArray throws when "list" is missing. The catch only prints the
                        // error, so the chart stays hidden.
                        globalValue.relationListAll = new JSONObject(content).getJSONArray("list");
                        // relationListAll is assigned before the page load starts, so the data is
                        // in place when the page asks for it.
                        globalValue.chartLayout.setVisibility(View.VISIBLE);
                        ((MainActivity) getActivity()).chartView.loadUrl("file:///android_asset/EchartForce.html");
                    } else {
                        // A null reply gets the network-check toast, and any other status gets the
                        // generic one.
                        Toast.makeText(getActivity(), content == null ? "請確認網路連線狀態" : "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // setRequestType returns the task that is then given the cookie and run on the thread
        // pool.
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Relation");
    }

    /** Rebuilds the list from globalValue.roleList (called again after a role is added or saved). */
    public void setupRecyclerView() {
        // Each call builds a new adapter with its own click listener, and the RecyclerView
        // switches to it.
        adapter = new EditorCreativeToolsRolesAdapter(getActivity(), getContext(), "PHONE_TYPE");
        adapter.listener = new EditorCreativeToolsRolesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String itemTag) {
                // The tag is "<role_id>splteData<group_id>".
                String roleId = itemTag.split("splteData")[0];
                try {
                    // The scan never breaks early. If two roles share a role_id the last one wins,
                    // and if none matches, currentRole keeps its previous value.
                    for (int i = 0; i < globalValue.roleList.length(); i++) {
                        JSONObject role = globalValue.roleList.getJSONObject(i);
                        if (role.getString("role_id").equals(roleId)) {
                            globalValue.currentRole = role;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorCreativeToolsRoles, RolesEditFragment.newInstance(), RolesEditFragment.getPageType());
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // roleList must not be null. For example, 0 roles makes the placeholder VISIBLE and 3
        // roles make it GONE.
        globalValue.emptyView.setVisibility(globalValue.roleList.length() == 0 ? View.VISIBLE : View.GONE);
    }
}
