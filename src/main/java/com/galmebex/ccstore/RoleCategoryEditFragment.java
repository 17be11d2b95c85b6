/*
 * Lets the user pick a group (category) for a role that is being created or edited, add new
 * groups, and save the choice to the server. Arguments from newInstance are read in onCreateView.
 * onActivityCreated then runs initViews and setListeners, and after a delay it turns on the shared
 * loadingFlag that gates the save and close buttons. Saving runs requestRole and then
 * requestRoleList, which refreshes the shared role state and goes back to the previous page.
 * Adding a group runs requestGroup, whose reply goes to RoleCategoryEditResponseListener to reload
 * the groups. Most state (group arrays, checked flags, current role, loading flag and click
 * counter) lives on the shared MyGlobalValue application object, not in the fragment.
 */
package com.galmebex.ccstore;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoleCategoryEditFragment extends Fragment {
    private View rootView;
    MyGlobalValue globalValue;
    private FrameLayout statusBarView;
    private int statusBarHeight;
    private RelativeLayout tagAddLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Updated from the layout manager on every scroll; compared with the adapter's item count to
     * detect that the last row is on screen.
     */
    private int lastVisiblePosition = 0;
    private String categoryName, lookFeel, character, description, weight;
    /**
     * canLoadMore blocks a second page load for 200 ms after one starts; tagClicked is set
     * whenever an item is tapped.
     */
    private Boolean canLoadMore = true, enabled = true, tagClicked = false;

    private ImageView closeButton;

    private TextView saveView;
    EditCategoryAdapter adapter;

    /**
     * Packs the five role fields into the argument bundle under keys that onCreateView reads back,
     * so the two sets of keys must match. Callers must pass non-null strings, because the save
     * handler calls trim() on every one of them.
     */
    public static RoleCategoryEditFragment newInstance(String sendName, String sendlook_feel, String sendcharacter, String senddescription, String sendweight) {
        RoleCategoryEditFragment editorcreativetoolsroleseditcategoryFragment = new RoleCategoryEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sendName", sendName);
        bundle.putString("sendlook_feel", sendlook_feel);
        bundle.putString("sendcharacter", sendcharacter);
        bundle.putString("senddescription", senddescription);
        bundle.putString("sendweight", sendweight);


        editorcreativetoolsroleseditcategoryFragment.setArguments(bundle);
        return editorcreativetoolsroleseditcategoryFragment;
    }

    /**
     * The same page type that initViews stores in globalValue.readerType.
     */
    public static PageTypes.PageType getPageType() {
        return PageTypes.PageType.EditorCreativeToolsRolesEditCategory;
    }



    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsroleseditcategory, container, false);
        // The application object must be MyGlobalValue; every listener and request below reads and
        // writes its shared fields.
        globalValue = (MyGlobalValue) getActivity().getApplication();

        categoryName = getArguments().getString("sendName");
        Log.d("EditorCreativeToolsRolesEditCategory", "20180706 sendName : " + categoryName);

        lookFeel = getArguments().getString("sendlook_feel");
        character = getArguments().getString("sendcharacter");
        description = getArguments().getString("senddescription");
        weight = getArguments().getString("sendweight");

        // Cleared here so that save and close taps are ignored until onActivityCreated's delayed
        // runnable, or handler message 1001, sets it back to true.
        globalValue.loadingFlag = false;

        return rootView;
    }

    private void initViews() {

        globalValue.readerType = PageTypes.PageType.EditorCreativeToolsRolesEditCategory;
        globalValue.contentRoot.setVisibility(View.GONE);

        // Reads the platform status bar height so the spacer view at the top matches it. The
        // window is made to draw under the status bar below, so the spacer keeps content from
        // sitting beneath it.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        statusBarView = rootView.findViewById(R.id.EditorCreativeToolsRolesEditCategory_statusbar);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(lp);

        // On API 21 and later the status bar becomes transparent and the layout extends behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        SwipeBackLayout_V1 swipeBackLayout = rootView.findViewById(R.id.base_v1);
        swipeBackLayout.attachActivity(MyGlobalValue.getActivity());

        closeButton = rootView.findViewById(R.id.x_btn);
        MyGlobalValue.expandTouchArea(closeButton);

        // Looked up in the activity's whole view tree, not only in rootView.
        saveView = getActivity().findViewById(R.id.EditorCreativeToolsRolesEditCategory_save_tv);

        tagAddLayout = rootView.findViewById(R.id.EditorCreativeToolsRolesEditCategory_tag_add_layout);
        recyclerView = rootView.findViewById(R.id.EditorCreativeToolsRolesEditCategory_recycler);
        refreshLayout = rootView.findViewById(R.id.EditorCreativeToolsRolesEditCategory_refresh);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        // Pull-to-refresh is switched off, so a swipe does not fire the refresh listener set in
        // initRecycler.
        refreshLayout.setEnabled(false);

        // Must run after recyclerView and refreshLayout are found, because initRecycler configures
        // both.
        initRecycler();

    }

    private void setListeners() {


        //儲存  新增群組選擇 或者 修改群組選擇
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while the page is still loading, and also after a save has been
                // scheduled, because loadingFlag is cleared before the delayed request.
                if (!globalValue.loadingFlag) {
                    return;
                }

                Log.d("EditorCreativeToolsRolesEditCategory", "儲存");

                // Walks the groups in order and saves with the first one whose checked flag is
                // set. Both branches return, so later checked groups are never sent. checkedFlags
                // must have an entry for every index of groupList.
                for(int index= 0; index < globalValue.groupList.length();index++)
                {

                    if(globalValue.checkedFlags.get(index))
                    {



                        try {


                            Log.d("EditorCreativeToolsRolesEditCategory", "儲存");
                            if (globalValue.currentRole == null) //群組選擇 = 新增
                            {
                                final String sendName;
                                final String operation = "add";

                                // A blank or whitespace-only name is replaced by the default name
                                // "未命名"; any other name is sent untrimmed.
                                if (categoryName.trim().equals("")) {
                                    sendName = "未命名";

                                }else{
                                    sendName = categoryName;

                                }
                                Log.d("EditorCreativeToolsRolesEditCategory", "20180706 sendName : " + sendName);


                                final String groupId = globalValue.groupList.getJSONObject(index).getString("group_id");
                                // A blank weight defaults to "1", and blank look, character and
                                // description become the empty string, so whitespace-only input is
                                // never sent. These assignments change the fields themselves, so
                                // they persist across later taps.
                                if (weight.trim().equals("")) {
                                    weight = "1";
                                }
                                if (lookFeel.trim().equals("")) {
                                    lookFeel = "";
                                }
                                if (character.trim().equals("")) {
                                    character = "";
                                }
                                if (description.trim().equals("")) {
                                    description = "";
                                }

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                                // Cleared before the delay, so a second tap within backDelay
                                // returns at the top instead of sending a duplicate request.
                                globalValue.loadingFlag = false;


                                // Waits backDelay ms with the keyboard already hidden, then
                                // re-enables taps and sends an add request with the project id and
                                // an empty role id. For add, requestRole puts project_id in the
                                // third slot, so the empty role id is not sent.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        globalValue.loadingFlag = true;

                                        Log.d("EditorCreativeToolsRolesEditCategory", "20180706 sendName : " + sendName);
                                        requestRole(getContext(), operation, "" + globalValue.projectUid, "",
                                                sendName, groupId, lookFeel, character, description, weight);

                                    }
                                }, globalValue.backDelay);
                                return;
                            } else {

                                final String sendName;
                                final String operation = "edit";


                                // Edit mode takes role_id from the shared current role. A missing
                                // key throws JSONException, which is caught below and ends the
                                // save with only a log entry.
                                final String roleId = globalValue.currentRole.getString("role_id");

                                if (categoryName.trim().equals("")) {
                                    sendName = "未命名";

                                }else{
                                    sendName = categoryName;

                                }

                                final String groupId = globalValue.groupList.getJSONObject(index).getString("group_id");

                                if (weight.trim().equals("")) {
                                    weight = "1";
                                }
                                if (lookFeel.trim().equals("")) {
                                    lookFeel = "";
                                }
                                if (character.trim().equals("")) {
                                    character = "";
                                }
                                if (description.trim().equals("")) {
                                    description = "";
                                }

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                                globalValue.loadingFlag = false;

                                // Same delayed send as the add branch, but with operation edit and
                                // the role id, which requestRole sends as role_id instead of
                                // project_id.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        globalValue.loadingFlag = true;
                                        requestRole(getContext(), operation, "" + globalValue.projectUid, roleId,
                                                sendName, groupId, lookFeel, character, description, weight);
                                    }
                                }, globalValue.backDelay);
                                return;


                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    else
                    {
                        // An unchecked entry shows the choose-category toast only at the last
                        // index. Reaching it means no earlier index was checked, because a checked
                        // index returns first. With an empty groupList the loop body never runs
                        // and no toast appears.
                        if(index == globalValue.groupList.length() -1)
                        {
                            if(!globalValue.checkedFlags.get(index)) {
                                globalValue.showToast("請選擇類別");
                            }
                        }
                    }
                }
            }
        });



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickCount counts taps since it was last reset to 0 in onActivityCreated. Only
                // the first tap made while loadingFlag is true navigates, so repeated taps before
                // the reset do nothing.
                globalValue.clickCount += 1;
                if (globalValue.loadingFlag && globalValue.clickCount == 1) {
                    globalValue.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // After backDelay the flag is restored and MainActivity's back handling closes
                    // this page; the cast fails if the host activity is not MainActivity.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            globalValue.loadingFlag = true;
                            ((MainActivity)getActivity()). onBackPressed();

                        }
                    }, globalValue.backDelay);
                }
            }
        });



        tagAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EditorCreativeToolsRolesEditCategory", "新增角色類別");
                // Builds a fresh dialog on each tap for entering the name of a new group.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.editorcreativetoolsroleseditcategory_dialog);

                TextView tv1 = (TextView) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_tv1);
                tv1.setText("title");
                tv1.setVisibility(View.GONE);

                final EditText et1 = (EditText) dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_et);
                et1.setVisibility(View.VISIBLE);
                et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Consumes the Enter key event so it neither inserts a line break nor
                        // triggers an editor action; other actions fall through.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            return true;
                        }
                        return false;
                    }
                });

                TextView tv2 = dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_ok);
                tv2.setText("確定");
                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whitespace-only input shows a prompt and keeps the dialog open. Any
                        // other input is sent untrimmed as a new group, and the dialog closes
                        // without waiting for the reply.
                        if (et1.getText().toString().trim().equals("")) {
                            globalValue.showToast("請輸入類別");
                        } else {
                            requestGroup(getContext(), "add", et1.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });

                TextView tv3 = dialog.findViewById(R.id.editorcreativetoolsroleseditcategory_dialog_dialog_cancle);
                tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // When enabled, moves the dialog 200 pixels up from where it would otherwise sit.
                if (globalValue.dialogOffsetEnabled) {
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
                    windowLayoutParams.y = -200;
                    dialogWindow.setAttributes(windowLayoutParams);
                }
                // After 200 ms, toggles the soft keyboard, which brings it up for the dialog's
                // text field when it was hidden.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 200);
            }
        });
    }

    private void initRecycler() {

        try {
            // groupList ends up pointing at the same JSONArray object as roleGroups, so the empty
            // array created here is dropped at once and both names share one array.
            globalValue.groupList = new JSONArray();

            globalValue.groupList = globalValue.roleGroups;

            // The adapter is also stored on globalValue as categoryAdapter, besides this
            // fragment's own field.
            adapter = new EditCategoryAdapter(getActivity(), getActivity(), "PHONE_TYPE");
            globalValue.categoryAdapter = adapter;

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // load state 996 marks the end of the list, 998 marks loading in progress
            if (adapter.getItemCount() < 10) {
                // With fewer than 10 rows there is no later page, so the list starts in the end
                // state.
                adapter.setLoadState(996);
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (canLoadMore) {
                        // Loads more only when scrolling has stopped, the last adapter row is
                        // visible and the end state is not set. For example, 10 rows with
                        // lastVisiblePosition 9 gives 9 + 1 == 10.
                        if (adapter.loadState != 996 && newState == recyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                            Log.d("search", "監聽到移動準備載入");
                            // canLoadMore and state 998 prevent another load until the 200 ms
                            // timer below re-enables it.
                            canLoadMore = false;
                            adapter.setLoadState(998);
                            try {
                                // Copies the next block from roleGroups into groupList: 10 items
                                // when at least 10 remain, otherwise the remainder, otherwise it
                                // sets the end state. For example, with 25 groups and 10 shown,
                                // indices 10 to 19 are copied; the next load copies 20 to 24, and
                                // the one after that marks the end.
                                if ((globalValue.roleGroups.length() - globalValue.groupList.length()) >= 10) {
                                    for (int count = globalValue.groupList.length(), max = globalValue.groupList.length() + 10; count < max; count++) {
                                        globalValue.groupList.put(globalValue.roleGroups.getJSONObject(count));
                                    }
                                    refreshLayout.setRefreshing(false);
                                    adapter.refreshGroups(true, false, 0);

                                } else if ((globalValue.roleGroups.length() - globalValue.groupList.length()) < 10 && (globalValue.roleGroups.length() != globalValue.groupList.length())) {
                                    for (int count = globalValue.groupList.length(), max = globalValue.roleGroups.length(); count < max; count++) {
                                        globalValue.groupList.put(globalValue.roleGroups.getJSONObject(count));
                                    }
                                    refreshLayout.setRefreshing(false);
                                    adapter.refreshGroups(true, false, 0);

                                } else {
                                    adapter.setLoadState(996);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    canLoadMore = true;
                                }
                            }, 200);
                        }
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Kept current on every scroll so that onScrollStateChanged can compare it
                    // with the item count.
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            });

            adapter.itemClickListener = new EditCategoryAdapter.ItemClickListener() {
                @Override
                public void onItemClick(String groupName) {
                    Log. d("EditorCreativeToolsRolesEditCategory", "點擊標籤 : " + groupName);

                    // Only records that an item was tapped; this callback does not touch the
                    // checked flags that the save button reads.
                    tagClicked = true;
                }
            };

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        JSONObject jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A refresh only sets the loading state; swipe refresh is disabled in
                    // initViews.
                    adapter.setLoadState(998);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        try {

            // Installs the shared handler on the main thread's looper. Message 1001 hides the
            // progress view, re-enables taps, resets clickCount, rebuilds views and listeners and
            // hides the loading views.
            globalValue.handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1001){
                        globalValue.progressView.setVisibility(View.GONE);


                        globalValue.loadingFlag = true;

                        globalValue.clickCount = 0;

                        initViews();
                        setListeners();

                        globalValue.hideLoadingViews();
                    }

                }
            };

            // Setup runs immediately, but taps stay disabled until loadingDelay passes and the
            // runnable below sets loadingFlag and clears clickCount.
            initViews();
            setListeners();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;

                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.d("EditorCreativeToolsRolesEditCategory", "onActivityCreated Exception");
        }

    }

    /**
     * Sends a group request with the given type (add or select) and name. The name and value
     * arrays are matched by position, so their orders must stay aligned. The reply goes to
     * RoleCategoryEditResponseListener, which branches on the same type.
     */
    void requestGroup(Context context, final String type, final String name) {
        ApiRequestTask apiPostAsyncTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{
                        "type",
                        "project_id",
                        "account",
                        "name"
                };
            }
            @Override
            public String[] getParamValues() {
                return new String[]{
                        type,
                        "" + globalValue.projectUid,
                        globalValue.account,
                        name};
            }
        });
        apiPostAsyncTask.responseListener = new RoleCategoryEditResponseListener(RoleCategoryEditFragment.this, type);
        ApiRequestTask mAsyncTask = apiPostAsyncTask.setRequestType("0");
        // The login token is sent as the request cookie.
        mAsyncTask.cookie = globalValue.loginToken;
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://store.example/dcstore/Group"});
    }

    /**
     * Creates or edits a role. Add sends project_id in the third slot and edit sends role_id
     * there, so only one of projectId and roleId is used. A 200 status chains to requestRoleList;
     * any other status or a null response only shows a toast, and the page stays open.
     */
    private void requestRole(Context context, final String operation, final String projectId, final String roleId,
                             final String sendName, final String groupId, final String sendLookFeel,
                             final String sendCharacter, final String sendDescription, final String sendWeight) {
        ApiRequestTask apiPostAsyncTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {

                // The third parameter name changes with the operation, and getParamValues below
                // must switch the value in that same position.
                return new String[]{
                        "type",
                        "account",
                        operation.equals("add") ? "project_id" : "role_id",
                        "name",
                        "group_id",
                        "look_feel",
                        "character",
                        "description",
                        "weight"
                };
            }
            @Override
            public String[] getParamValues() {

                if(operation.equals("add")){
                    return new String[]{
                            operation,
                            globalValue.account,
                            projectId,
                            sendName,
                            groupId,
                            sendLookFeel,
                            sendCharacter,
                            sendDescription,
                            sendWeight};

                }else
                    return new String[]{
                            operation,
                            globalValue.account,
                            roleId,
                            sendName,
                            groupId,
                            sendLookFeel,
                            sendCharacter,
                            sendDescription,
                            sendWeight};

            }
        });
        apiPostAsyncTask.responseListener = new ApiRequestTask.ResponseListener() {
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // status is read through toString, so both a numeric 200 and the string
                        // "200" match.
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {

                            Log.d("EditorCreativeToolsRolesEditCategory", "content : " + response);
                            requestRoleList(getContext(), "select", "" + globalValue.projectUid);
                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask mAsyncTask = apiPostAsyncTask.setRequestType("1");
        mAsyncTask.cookie = globalValue.loginToken;
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://store.example/dcstore/Role"});
    }

    /**
     * Reloads all roles of the project, updates the shared current role and the role edit page's
     * labels, rebuilds the role manager list and then leaves this page.
     */
    private void requestRoleList(Context context, final String type, final String projectId) {
        ApiRequestTask apiGetAsyncTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{
                        "type",
                        "account",
                        "project_id"};

            }
            @Override
            public String[] getParamValues() {

                return new String[]{
                        type,
                        globalValue.account,
                        projectId};

            }
        });
        apiGetAsyncTask.responseListener = new ApiRequestTask.ResponseListener() {
            public void onResponse(String response) {
                try {


                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.get("status").toString();
                        if (status.equals("200")) {
                            Log.d("EditorCreativeToolsRolesEditCategory", "content : " + response);
                            // the fresh role list, which the role page redraws from
                            globalValue.roleList = jsonObject.getJSONArray("list");
                            // When editing, the stale currentRole object is replaced by the fresh
                            // entry with the same role_id; if none matches, the old object stays.
                            if (globalValue.currentRole != null) {
                                for (int index = 0; index < jsonObject.getJSONArray("list").length(); index++) {
                                    if (jsonObject.getJSONArray("list").getJSONObject(index).getString("role_id").equals(globalValue.currentRole.getString("role_id"))) {
                                        globalValue.currentRole = jsonObject.getJSONArray("list").getJSONObject(index);
                                        break;
                                    }
                                }
                            } else {
                                // After an add there is no current role, so the list is sorted by
                                // role_id through sortJsonByIntKey and entry 0 becomes the current
                                // role. An empty list makes getJSONObject(0) throw; that is caught
                                // below, so the labels are not updated and the page stays open.
                                JSONArray sortedJsonArray = globalValue.
                                        sortJsonByIntKey(jsonObject.getJSONArray("list"), "role_id", true);
                                globalValue.currentRole = sortedJsonArray.getJSONObject(0);
                            }

                            globalValue.rolesEditTitle.setText("編輯角色");
                            globalValue.rolesEditName.setText(globalValue.currentRole.getString("name"));

                            // Finds the category label by matching group_id in roleGroups. The
                            // loop has no break, so the last match wins, and no match leaves the
                            // previous label unchanged.
                            for (int index = 0; index < globalValue.roleGroups.length(); index++) {
                                if (globalValue.roleGroups.getJSONObject(index).getString("group_id").equals(globalValue.currentRole.getString("group_id"))) {
                                    globalValue.rolesEditCategory.setText(globalValue.roleGroups.getJSONObject(index).getString("name"));
                                }
                            }



                            Log.d("EditorCreativeToolsRolesEditCategory", "20180730 EditorCreativeToolsRoles.class.getName() : " + RoleManagerFragment.class.getName());

                            RoleManagerFragment roleFragment = null;
                            // The role manager page is looked up by its class-name tag; if it is
                            // present, its list is rebuilt before going back.
                            Fragment fragment = globalValue.fragmentManager.findFragmentByTag(RoleManagerFragment.class.getName());
                            if (fragment instanceof RoleManagerFragment) {
                                roleFragment = (RoleManagerFragment) fragment;
                                roleFragment.setupRecyclerView();
                            }

                            ((MainActivity)getActivity()).onBackPressed();

                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask mAsyncTask = apiGetAsyncTask.setRequestType("0");
        mAsyncTask.cookie = globalValue.loginToken;
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://store.example/dcstore/Role"});
    }
}
