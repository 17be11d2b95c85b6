/*
 * Builds the form for editing one role, fills it from the shared application object, and on save
 * sends the edit to the server. After a successful save it re-fetches the project's role list,
 * refreshes the role list page and pops back. State is shared through the MyGlobalValue
 * application object: the current role, role groups, account, login token, and the
 * loadingFlag/clickCount pair that guards taps. Android calls onCreateView first, which sets
 * appContext. onActivityCreated then runs initViews (which ends in fillData) and bindListeners,
 * and after loadingDelay it re-enables taps.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.RangeInputFilter;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one role's details: name, group, importance, appearance, inner features and a brief
 * description, each text field with a live character counter.
 */
public final class RolesEditFragment extends Fragment
{
    /**
     * Set in onCreateView from getActivity().getApplication(); every later method reads and writes
     * shared state through it, so nothing here may run before onCreateView.
     */
    MyGlobalValue appContext;										//存取全域變數

    private View rootView; 											//fragment實體

    private ImageView closeButton;									// 左上角叉叉
    private TextView btn_save;										// 右上角儲存
    private FrameLayout statusBarLayout, bottomLayout;				// 調整狀態列、最底下顏色

    private TextView titleView;										// 標題

    /**
     * Height in pixels of the system status bar, used both for the top spacer and for the bottom
     * spacer.
     */
    private int statusBarHeight;

    /**
     * Character caps shown in the counters and enforced by the text watchers; the inner features
     * field also uses appearanceMaxLength, so its cap is 300 as well.
     */
    private int nameMaxLength = 50, appearanceMaxLength = 300, descriptionMaxLength = 500;

    private RelativeLayout categoryLayout, maskLayout;				// 群組、Mask
    private EditText categoryEdit;
    private TextView nameCountView, appearanceCountView, innerFeaturesCountView, descriptionCountView;

    private ProgressBar progressBar;								// 進度條

    public RolesEditFragment()
    {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all data the page needs (current role, groups, project) is read from
     * appContext rather than from fragment arguments.
     */
    public static RolesEditFragment newInstance()
    {
        RolesEditFragment fragment = new RolesEditFragment();
        return fragment;
    }

    // 記錄fragment名稱
    public static PageTypes.PageType getPageType()
    {
        // The page type used to identify this screen to FragmentUtils and to
        // MyGlobalValue.readerType.
        return PageTypes.PageType.EditorCreativeToolsRolesEdit;
    }

    /**
     * The five editable fields of the form; package-private and read by the save and
     * group-selection handlers.
     */
    EditText nameEdit, importanceEdit, appearanceEdit, innerFeaturesEdit, descriptionEdit;

    /** 初始化各view*/
    private void initViews()
    {
        // Marks this page as the active reader type and hides the shared content root so only this
        // fragment's layout shows.
        MyGlobalValue.readerType = PageTypes.PageType.EditorCreativeToolsRolesEdit;
        appContext.contentRoot.setVisibility(View.GONE);

        // 調整狀態列高度
        // 獲取狀態欄高度
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the platform has no status_bar_height dimension, resourceId is 0 and this throws;
        // onActivityCreated catches it and stops setup, so no listeners get bound.
        statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);

        statusBarLayout = (FrameLayout) rootView.findViewById(R.id.RolesEdit_statusbar);
        // One LayoutParams instance whose height equals the status bar height, e.g. 72 px on a
        // device reporting that value; it is reused for the bottom spacer below.
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarLayout.setLayoutParams(statusBarParams);

        // Lollipop 以上讓內容延伸到狀態列下，狀態列改為透明
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect,
            // and the layout flags above let the content draw under the now transparent bar, which
            // the top spacer then pads.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        bottomLayout = (FrameLayout) rootView.findViewById(R.id.RolesEdit_bottomLayout);
        // The bottom spacer gets the same params object, so it is exactly as tall as the status
        // bar.
        bottomLayout.setLayoutParams(statusBarParams);

        SwipeBackLayout_V1 baseLayout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
        // Hooks the swipe-back container to the activity held in MyGlobalValue.
        baseLayout.attachActivity(MyGlobalValue.getActivity());

        maskLayout = (RelativeLayout) rootView.findViewById(R.id.EditorCreativeToolsRolesEdit_Mask);
        // The mask and its progress bar are published on appContext so other code can show or hide
        // this page's loading overlay.
        appContext.maskView = maskLayout;
        // An empty click handler still consumes the tap, so while the mask is visible the form
        // underneath cannot be clicked.
        maskLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // 截斷傳給下層view的點擊事件
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.EditorCreativeToolsRolesEdit_Mask_progressbar);
        appContext.maskProgressBar = progressBar;

        titleView = (TextView) rootView.findViewById(R.id.RolesEdit_title_name);
        // The title view is published too; fillData sets and reads its text through appContext
        // rather than through the local field.
        appContext.rolesEditTitle = titleView;
        closeButton = (ImageView) rootView.findViewById(R.id.x_btn);

        MyGlobalValue.expandTouchArea(closeButton);

        // Looked up from the activity, not from rootView, because the save button sits outside
        // this fragment's layout.
        btn_save = (TextView) getActivity().findViewById(R.id.save_tv);

        nameEdit = (EditText) rootView.findViewById(R.id.RolesEdit_name);
        nameEdit.setHintTextColor(getResources().getColor(R.color.word));
        appContext.rolesEditName = nameEdit;
        nameCountView = (TextView) rootView.findViewById(R.id.RolesEdit_name_NumberOfWords);

        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.RolesEdit_category_r);
        categoryEdit = (EditText) rootView.findViewById(R.id.RolesEdit_category);
        // Not focusable, so a tap fires the click listener in bindListeners instead of opening the
        // keyboard; the group can only be changed on the group selection page.
        categoryEdit.setFocusable(false);
        categoryEdit.setFocusableInTouchMode(false);
        appContext.rolesEditCategory = categoryEdit;

        importanceEdit = (EditText) rootView.findViewById(R.id.RolesEdit_importance);
        // The importance field gets a RangeInputFilter built with the bounds "1" and "10".
        importanceEdit.setFilters(new InputFilter[] { new RangeInputFilter("1", "10") });
        appContext.rolesEditImportance = importanceEdit;

        appearanceEdit = (EditText) rootView.findViewById(R.id.RolesEdit_AppearanceCharacteristics);
        appearanceEdit.setHintTextColor(getResources().getColor(R.color.word));
        appearanceCountView = (TextView) rootView.findViewById(R.id.RolesEdit_AppearanceCharacteristics_NumberOfWords);

        innerFeaturesEdit = (EditText) rootView.findViewById(R.id.RolesEdit_InnerFeatures);
        innerFeaturesEdit.setHintTextColor(getResources().getColor(R.color.word));
        innerFeaturesCountView = (TextView) rootView.findViewById(R.id.RolesEdit_InnerFeatures_NumberOfWords);

        descriptionEdit = (EditText) rootView.findViewById(R.id.RolesEdit_BriefDescription);
        descriptionEdit.setHintTextColor(getResources().getColor(R.color.word));
        descriptionCountView = (TextView) rootView.findViewById(R.id.RolesEdit_BriefDescription_NumberOfWords);

        // Runs last so every view field above is assigned before fillData writes into them.
        fillData();
    }

    /** click listeners*/
    private void bindListeners()
    {
        /** 點右上角儲存*/
        btn_save.setOnClickListener(new View.OnClickListener() {
            // Save only acts when name, group and importance are non-blank after trimming, and
            // only when appContext.currentRole is set; otherwise it shows the required-fields
            // toast or does nothing.
            @Override public void onClick(View v)
            {
                try
                {
                    // 點右上角儲存後更新角色資料，重新讀取角色列表並回到上一頁
                    Log.d("EditorCreativeToolsRolesEdit", "儲存");

                    // 當名稱、群組、重要性都有的時候才能儲存
                    if (nameEdit.getText().toString().trim().length() > 0 && categoryEdit.getText().toString().trim().length() > 0 && importanceEdit.getText().toString().trim().length() > 0)
                    {
                        if (appContext.currentRole != null)
                        {
                            // edit
                            // role_id,account,name,group_id,look_feel,character,description,weight
                            final String roleId = appContext.currentRole.getString("role_id");
                            final String name = nameEdit.getText().toString();
                            final String groupId = appContext.currentRole.getString("group_id");
                            final String lookFeel = appearanceEdit.getText().toString();
                            final String character = innerFeaturesEdit.getText().toString();
                            final String description = descriptionEdit.getText().toString();
                            // A blank importance becomes "1", though the required-field check
                            // above already rejects a blank value before this point.
                            final String weight = (importanceEdit.getText().toString().trim().equals("")) ? "1" : importanceEdit.getText().toString();

                            // 點儲存後隱藏鍵盤
                            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);	// 隱藏鍵盤

                            // The request is posted after backDelay, once the keyboard hide has
                            // been requested, rather than sent at once.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override public void run()
                                {
                                    appContext.loadingFlag = true;

                                    final String type = "edit";
                                    // projectId is only sent in the "add" parameter set; with type
                                    // fixed to "edit" the role_id list is what goes out.
                                    final String projectId = ""+ appContext.projectUid;

                                    final ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider()
                                    {
                                        @Override
                                        public String[] getParamNames()
                                        {
                                            // Names and values are returned in matching order; the
                                            // server receives them pairwise, so adding a parameter
                                            // means adding it at the same index in both arrays.
                                            if (type.equals("add"))
                                                return new String[]{ "type", "account", "project_id", "name", "group_id", "look_feel", "character", "description", "weight" };
                                            else
                                                return new String[]{ "type", "account", "role_id", "name", "group_id", "look_feel", "character", "description", "weight" };
                                        }

                                        @Override
                                        public String[] getParamValues()
                                        {
                                            if (type.equals("add"))
                                                return new String[]{type, appContext.account, projectId, name, groupId, lookFeel, character, description, weight};
                                            else
                                                return new String[]{type, appContext.account, roleId, name, groupId, lookFeel, character, description, weight};
                                        }
                                    });
                                    // Handles the save reply: status "200" triggers the role-list
                                    // reload, any other status shows a generic error toast, a null
                                    // response shows the network-check toast, and parse errors are
                                    // only logged.
                                    apiRequestTask.responseListener = new ApiRequestTask.ResponseListener()
                                    {
                                        @Override public void onResponse(String response)
                                        {
                                            try
                                            {
                                                if (response != null)
                                                {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // status is compared as a string, so a numeric 200
                                                    // or a string "200" both pass.
                                                    if (jsonObject.get("status").toString().equals("200"))
                                                    {
                                                        Log.d("EditorCreativeToolsRolesEdit", "content : " + response);

                                                        // 儲存成功後重新讀取角色列表
                                                        final String type = "select";
                                                        final String currentProjectId = ""+ appContext.projectUid;
                                                        // Second request, chained inside the first reply so
                                                        // the list is only re-fetched after the edit has
                                                        // been accepted.
                                                        final ApiRequestTask roleListTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider()
                                                        {
                                                            @Override
                                                            public String[] getParamNames()
                                                            {
                                                                return new String[]{ "type", "account", "project_id" };
                                                            }

                                                            @Override
                                                            public String[] getParamValues()
                                                            {
                                                                return new String[]{ type, appContext.account, currentProjectId };
                                                            }
                                                        });
                                                        roleListTask.responseListener = new ApiRequestTask.ResponseListener()
                                                        {
                                                            @Override public void onResponse(String response)
                                                            {
                                                                try
                                                                {
                                                                    if (response != null)
                                                                    {
                                                                        JSONObject jsonObject = new JSONObject(response);
                                                                        if (jsonObject.get("status").toString().equals("200"))
                                                                        {
                                                                            Log.d("EditorCreativeToolsRolesEdit", "content : " + response);

                                                                            // Replaces the cached role list with the server's
                                                                            // fresh "list" array before the list page is told to
                                                                            // redraw.
                                                                            appContext.roleList = jsonObject.getJSONArray("list");
                                                                            Log.d("EditorCreativeToolsRolesEdit", "20180730 EditorCreativeToolsRoles.class.getName() : " + RoleManagerFragment.class.getName());

                                                                            // 通知角色列表頁更新
                                                                            Fragment fragment = appContext.fragmentManager.findFragmentByTag(RoleManagerFragment.class.getName());
                                                                            if (fragment instanceof RoleManagerFragment)
                                                                                ((RoleManagerFragment) fragment).setupRecyclerView();

                                                                            ((MainActivity) getActivity()).onBackPressed();
                                                                        }
                                                                        else
                                                                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                    else
                                                                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                }
                                                                catch (JSONException e)
                                                                {
                                                                    e.printStackTrace();
                                                                }
                                                                catch (Exception e)
                                                                {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        // Request type "0" for the list fetch, "1" for the
                                                        // save below; both carry the login token as the
                                                        // cookie.
                                                        ApiRequestTask roleListRequest = roleListTask.setRequestType("0");
                                                        roleListRequest.cookie = appContext.loginToken;
                                                        roleListRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Role");
                                                    }
                                                    else
                                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                }
                                                else
                                                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    // Sends the edit request on the thread pool executor so it can
                                    // run alongside other AsyncTasks instead of waiting in the
                                    // serial queue.
                                    ApiRequestTask saveRequest = apiRequestTask.setRequestType("1");
                                    saveRequest.cookie = appContext.loginToken;
                                    saveRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Role");
                                }
                            }, appContext.backDelay);
                        }
                    }
                    else
                    {
                        appContext.showToast("請輸入必填欄位");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        /** 點左上角叉叉*/
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // clickCount counts taps since the last reset; only the first tap while
                // loadingFlag is true is acted on, so a double tap cannot trigger two back
                // navigations.
                appContext.clickCount = (appContext.clickCount + 1);
                // Example: loadingFlag true and clickCount 0, the tap makes it 1 and proceeds; a
                // second quick tap makes it 2 and is ignored until something resets clickCount to
                // 0.
                if (appContext.loadingFlag && appContext.clickCount == 1)
                {
                    appContext.loadingFlag = false;
                    // 點叉叉後隱藏鍵盤
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);	// 隱藏鍵盤
                    // Back navigation waits backDelay and re-checks getActivity(), since the
                    // fragment may have been detached while waiting.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            appContext.loadingFlag = true;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, appContext.backDelay);
                }
            }
        });

        /** 群組點下進入選擇群組頁*/
        categoryEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // 前往選擇類別頁
                Log.d("EditorCreativeToolsRolesEdit", "前往選擇類別");

                // Same single-tap guard as the close button, sharing the same clickCount and
                // loadingFlag.
                appContext.clickCount = (appContext.clickCount + 1);
                if (appContext.loadingFlag && appContext.clickCount == 1)
                {
                    // Clearing loadingFlag and showing the mask block further taps on this page
                    // while the group list loads.
                    appContext.loadingFlag = false;
                    appContext.maskView.setVisibility(View.VISIBLE);
                    appContext.progressView.setVisibility(View.VISIBLE);

                    // 隱藏鍵盤
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);	// 隱藏鍵盤

                    // After backDelay the project's groups are fetched from the server, and only
                    // then does the page switch.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override public void run()
                        {
                            appContext.loadingFlag = true;

                            final String type = "select";
                            final ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider()
                            {
                                @Override
                                public String[] getParamNames()
                                {
                                    return new String[]{ "type", "project_id", "account" };
                                }

                                @Override
                                public String[] getParamValues()
                                {
                                    return new String[]{ type, ""+ appContext.projectUid, appContext.account };
                                }
                            });
                            apiRequestTask.responseListener = new ApiRequestTask.ResponseListener()
                            {
                                @Override public void onResponse(String response)
                                {
                                    try
                                    {
                                        if (response != null)
                                        {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.get("status").toString().equals("200"))
                                            {
                                                Log.d("EditorCreativeToolsRolesEdit", "content : " + response);

                                                // Stores the fresh group list in appContext, which
                                                // fillData also reads to turn a group_id into a
                                                // display name.
                                                appContext.roleGroups = jsonObject.getJSONArray("list");

                                                // Current field contents, edited or not, are handed
                                                // to the group page so they are not lost when this
                                                // page is replaced; blank importance is sent as "1".
                                                String name = nameEdit.getText().toString();
                                                String lookFeel = appearanceEdit.getText().toString();
                                                String character = innerFeaturesEdit.getText().toString();
                                                String description = descriptionEdit.getText().toString();
                                                String weight = (importanceEdit.getText().toString().trim().equals("")) ? "1" : importanceEdit.getText().toString();

                                                // Replaces this page with the group selection page,
                                                // recording this page's type as the one being left.
                                                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageTypes.PageType.EditorCreativeToolsRolesEdit,
                                                        RoleCategoryEditFragment.newInstance(name, lookFeel, character, description, weight), RoleCategoryEditFragment.getPageType());
                                            }
                                            else
                                            {
                                                // On any failure the mask is removed and clickCount
                                                // goes back to 0, so the group field can be tapped
                                                // again; loadingFlag is already true at this point.
                                                resetCategoryTap();
                                                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else
                                        {
                                            resetCategoryTap();
                                            Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        resetCategoryTap();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        resetCategoryTap();
                                    }
                                }
                            };
                            ApiRequestTask groupRequest = apiRequestTask.setRequestType("0");
                            groupRequest.cookie = appContext.loginToken;
                            groupRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/dcstore/Group");
                        }
                    }, appContext.backDelay);
                }
            }
        });

        //      處理Enter鍵事件要實作OnEditorActionListener
        nameEdit.setOnEditorActionListener(new EditText.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Swallows the Enter key from a hardware or soft keyboard event; returning false
                // for every other action lets the default handling run.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                {
                    return true;
                }

                return false;
            }
        });

        /** 角色名稱輸入框*/
        nameEdit.addTextChangedListener(new TextWatcher()
        {
            // Per-watcher state: each of the four fields has its own copy of this pattern with its
            // own cap.
            private CharSequence previousText;
            private int selectionStart ,selectionEnd;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // previousText holds the CharSequence passed here, so in afterTextChanged its
                // length is the text after the edit.
                previousText = s;
            }

            @Override public void afterTextChanged(Editable s)
            {
                // Counter shows current length over the cap, e.g. "12/50".
                nameCountView.setText(s.length() + "/" + nameMaxLength);
                selectionStart = nameEdit.getSelectionStart();
                selectionEnd = nameEdit.getSelectionEnd();
                // Only runs once the text is over the cap, e.g. 51 characters against a cap of 50.
                if (previousText.length() > nameMaxLength)
                {
                    // Removes from one character before the cursor up to the selection end; with
                    // 51 characters and the cursor at the end this is delete(50, 51), dropping the
                    // last typed character and leaving 50.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText fires this watcher again with the trimmed text, which is then within
                    // the cap, so the second pass only refreshes the counter.
                    nameEdit.setText(s);
                    nameEdit.setSelection(tempSelection);
                }
            }
        });

        /** 角色外觀輸入框*/
        appearanceEdit.addTextChangedListener(new TextWatcher()
        {
            private CharSequence previousText;
            private int selectionStart ,selectionEnd;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                previousText = s;
            }


            @Override public void afterTextChanged(Editable s) {
                // Same cap-and-trim logic as the name field, with the 300-character appearance
                // cap.
                appearanceCountView.setText(s.length() + "/" + appearanceMaxLength);

                selectionStart = appearanceEdit.getSelectionStart();
                selectionEnd = appearanceEdit.getSelectionEnd();
                if (previousText.length() > appearanceMaxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    appearanceEdit.setText(s);
                    appearanceEdit.setSelection(tempSelection);
                }
            }
        });

        /** 角色內在特色輸入框*/
        innerFeaturesEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence previousText;
            private int selectionStart ,selectionEnd;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                previousText = s;
            }


            @Override public void afterTextChanged(Editable s)
            {
                // Counter and trim check both use appearanceMaxLength, so this field is capped at
                // 300 characters.
                innerFeaturesCountView.setText(s.length() + "/" + appearanceMaxLength);

                selectionStart = innerFeaturesEdit.getSelectionStart();
                selectionEnd = innerFeaturesEdit.getSelectionEnd();
                if (previousText.length() > appearanceMaxLength)
                {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    innerFeaturesEdit.setText(s);
                    innerFeaturesEdit.setSelection(tempSelection);
                }
            }
        });

        /** 角色簡介*/
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart ,selectionEnd;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                previousText = s;
            }


            @Override public void afterTextChanged(Editable s)
            {
                // Brief description uses the largest cap, 500, with the same trim logic.
                descriptionCountView.setText(s.length() + "/" + descriptionMaxLength);

                selectionStart = descriptionEdit.getSelectionStart();
                selectionEnd = descriptionEdit.getSelectionEnd();
                if (previousText.length() > descriptionMaxLength)
                {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    descriptionEdit.setText(s);
                    descriptionEdit.setSelection(tempSelection);
                }
            }
        });
    }

    /** 群組讀取失敗時收起Mask並允許再次點擊*/
    private void resetCategoryTap()
    {
        // Hides the mask and the progress view shown by the group tap and lets the next tap
        // through by resetting clickCount to 0.
        appContext.maskView.setVisibility(View.GONE);
        appContext.progressView.setVisibility(View.GONE);
        appContext.clickCount = 0;
    }

    /** 填入相關資料*/
    private void fillData()
    {
        try
        {
            // A null currentRole means a new role: only the title changes and every field keeps
            // its layout default.
            if (appContext.currentRole == null)
            {
                appContext.rolesEditTitle.setText("新增角色");
            }
            else
            {
                // 編輯角色
                appContext.rolesEditTitle.setText("編輯角色");
                nameEdit.setText(appContext.currentRole.getString("name"));
                nameCountView.setText(nameEdit.getText().toString().length() + "/" + nameMaxLength);

                // Linear scan of roleGroups for the role's group_id; if several entries match, the
                // last match's name is shown, and if none match the group field stays empty.
                for (int i = 0; i < appContext.roleGroups.length(); i++)
                {
                    if (appContext.roleGroups.getJSONObject(i).getString("group_id").equals(appContext.currentRole.getString("group_id")))
                        categoryEdit.setText(appContext.roleGroups.getJSONObject(i).getString("name"));
                }

                // Setting text here fires the watchers already bound when rebuilding via message
                // 1001; on first load the counters are set explicitly below because no watchers
                // exist yet.
                importanceEdit.setText(appContext.currentRole.getString("weight"));
                appearanceEdit.setText(appContext.currentRole.getString("look_feel"));
                appearanceCountView.setText(appContext.currentRole.getString("look_feel").length() + "/" + appearanceMaxLength);

                innerFeaturesEdit.setText(appContext.currentRole.getString("character"));
                innerFeaturesCountView.setText(appContext.currentRole.getString("character").length() + "/" + appearanceMaxLength);

                descriptionEdit.setText(appContext.currentRole.getString("description"));

                descriptionCountView.setText(appContext.currentRole.getString("description").length() + "/" + descriptionMaxLength);
            }

            // GA
            if (appContext.rolesEditTitle.getText().equals("新增角色"))
            {
                // A screen view is tracked only for a new role, with the current header title
                // appended to the tracked path.
                GaTracker.trackScreenView((getContext()), "\u5275\u4F5C/\u5275\u4F5C\u5DE5\u5177/\u89D2\u8272\u95DC\u4FC2\u5716/\u65B0\u589E\u89D2\u8272/"+appContext.headerTitleView.getText());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** fragment取得時進行的動作*/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Any code holding appContext.handler can send what == 1001 to rebuild this page.
            // That reruns initViews, including fillData from currentRole, then bindListeners, then
            // hides the loading views.
            Handler h = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.what == 1001)
                    {
                        appContext.loadingView.setVisibility(View.GONE);
                        appContext.loadingFlag = true;
                        initViews();
                        bindListeners();
                        appContext.hideLoadingViews();
                    }
                }
            };

            // Publishing the handler lets other code ask this page to rebuild by sending message
            // 1001.
            appContext.handler = h;

            // First build of the page; views must exist before bindListeners attaches listeners to
            // them.
            initViews();
            bindListeners();
            // Taps stay blocked (loadingFlag false from onCreateView) until loadingDelay passes;
            // then both guard values are reset and loading views hidden.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    appContext.loadingFlag = true;
                    appContext.clickCount = 0;
                    appContext.hideLoadingViews();
                }
            }, appContext.loadingDelay);
        }
        catch (Exception ex)
        {
            // Any failure during setup, such as the status bar lookup above, ends here; the page
            // keeps whatever was built before the exception and listeners may be unbound.
            ex.printStackTrace();
            Log.d("EditorCreativeToolsRolesEdit","onActivityCreated Exception");
            return;
        }
    }

    /** 開啟fragment時進行的動作*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsrolesedit, container, false);

        // appContext must be assigned here, before onActivityCreated runs initViews, which relies
        // on it throughout.
        appContext = (MyGlobalValue) getActivity().getApplication();
        // Blocks the close and group taps until the delayed runnable in onActivityCreated sets
        // loadingFlag back to true.
        appContext.loadingFlag = false;
        // Inflate the layout for this fragment
        return rootView;
    }
}
