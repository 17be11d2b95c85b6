/*
 * Shows the author's word-count goal for the current project and lets them set a new one.
 * onActivityCreated binds the views, fills a list with CreativeToolsAdapter, and renders
 * globalValue.wordCountInfo through updateWordCount. updateWordCount chooses one of three states:
 * no target, in progress with a percentage, or reached. The setting button opens a dialog whose
 * entry is posted to the Target endpoint. On success, a second request with type "select" fetches
 * fresh counts into wordCountInfo and redraws. globalValue.loadingFlag is cleared when the view is
 * created and set again, with clickCount reset, after globalValue.loadingDelay.
 */
package com.galmebex.ccstore;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.customclass.CircularProgressView;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 創作者工具畫面,主要為提供使用者目前工作進度、字數與設定字數目標等功能。
 */
public final class CreativeToolsFragment extends Fragment {
    MyGlobalValue globalValue;
    private CircularProgressView progressView;
    private Button settingButton;
    private RecyclerView recyclerView;
    private TextView targetText;
    private TextView currentText;
    private TextView finishTargetText;
    private TextView progressLabel;
    private TextView percentText;
    private int limit = 90;
    private int counter = 0;
    private LinearLayout noTargetLayout;
    private LinearLayout haveTargetLayout;
    private LinearLayout finishLayout;

    private View rootView;

    public CreativeToolsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorcreativetools, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Cleared here and set back only by the delayed task at the end of onActivityCreated, so
        // code gated on loadingFlag stays blocked while the screen starts.
        globalValue.loadingFlag = false;
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            settingButton = (Button) rootView.findViewById(R.id.EditorCreativeTools_setting);
            // Default label for the no-target state; updateWordCount replaces it whenever a target
            // exists.
            settingButton.setText("立即設定");
            noTargetLayout = (LinearLayout) rootView.findViewById(R.id.EditorCreativeTools_NoSettingWordCountTarget_layout);
            haveTargetLayout = (LinearLayout) rootView.findViewById(R.id.EditorCreativeTools_HaveSettingWordCountTarget_MainLayout);
            targetText = (TextView) rootView.findViewById(R.id.EditorCreativeTools_HaveSettingWordCountTarget);
            currentText = (TextView) rootView.findViewById(R.id.EditorCreativeTools_NowWordCount);
            finishLayout = (LinearLayout) rootView.findViewById(R.id.EditorCreativeTools_FinishWordCountTarget_MainLayout);
            finishTargetText = (TextView) rootView.findViewById(R.id.EditorCreativeTools_FinishWordCountTarget);
            progressLabel = (TextView) rootView.findViewById(R.id.CircularProgressView_tv1);
            percentText = (TextView) rootView.findViewById(R.id.CircularProgressView_tv2);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorCreativeTools_recycle);
            // 配置layoutManager (linearVertical or horizontal)
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            // 配置 adapter
            CreativeToolsAdapter adapter = new CreativeToolsAdapter(this.getActivity(), this.getContext());
            recyclerView.setAdapter(adapter);

            //try to update wordcount information
            updateWordCount();

            // init dialog and set onClick listener
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("EditorCreativeTools", "設定字數");
                    // A new Dialog is built on every tap and kept in the dialog field, which the
                    // cancel and OK handlers dismiss.
                    dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.editorcreativetoolsdialog);
                    TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_tv);
                    dialog_title.setText("請輸入目標字");
                    final EditText dialog_edittext = (EditText) dialog.findViewById(R.id.dialog_et);
                    dialog.show();
                    // move the dialog up
                    if (globalValue.dialogOffsetEnabled){
                        // Shifts the dialog window 200 px above its default position, only when
                        // globalValue.dialogOffsetEnabled is set.
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.y = -200;
                        dialogWindow.setAttributes(lp);
                    }
                    // show soft keyboard
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 200 ms after show() so the EditText already sits in a visible
                            // window when focus and the keyboard are requested. Flag 1 is
                            // InputMethodManager.SHOW_IMPLICIT.
                            dialog_edittext.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(dialog_edittext, 1);
                        }
                    }, 200);
                    // btn listener
                    TextView cancleBtn = (TextView) dialog.findViewById(R.id.editorcreativetoolsdialog_cancle);
                    cancleBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Log.e("EditorCreativeTools", "取消 ");
                            dialog.dismiss();
                        }
                    });
                    TextView okBtn = (TextView) dialog.findViewById(R.id.editorcreativetoolsdialog_ok);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Log.e("EditorCreativeTools", "確定 : "+dialog_edittext.getText());
                            // set target count
                            if (!dialog_edittext.getText().toString().equals("")){
                                // Empty input sends nothing and shows a toast. Any other text,
                                // numeric or not, is sent as the type parameter together with the
                                // project uid and account.
                                final Context c1 = getContext();
                                final String requestType = dialog_edittext.getText().toString();
                                ApiRequestTask apiRequestTask = new ApiRequestTask(c1, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                    @Override
                                    public String[] getParamNames() {
                                        return new String[] {
                                                "type",
                                                "project_id",
                                                "account",
                                        };
                                    }

                                    @Override
                                    public String[] getParamValues() {
                                        return new String[] {
                                                requestType,
                                                globalValue.projectUid+"",
                                                globalValue.account,
                                        };
                                    }

                                });
                                apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // A null response is treated as no network connection
                                            // and only shows a toast.
                                            if (response != null) { // network is on
                                                JSONObject responseJson = new JSONObject(response);
                                                //check status
                                                if (responseJson.get("status").toString().equals("200")) {
                                                    // Long.parseLong(requestType) below throws on non-numeric
                                                    // input. The catch at the end then swallows it, so
                                                    // the follow-up select request is not sent.
                                                    Log.d("EditorCreativeTools", "content : " + response);
                                                    //if type == select then refresh the wordcount information
                                                    if (requestType.equals("select")){
                                                        //set wordCountInfo
                                                        globalValue.wordCountInfo = responseJson;
                                                        updateWordCount();
                                                        // Returning here skips both the analytics event and
                                                        // the follow-up select request, because this
                                                        // response already holds the counts.
                                                        return;
                                                    }
                                                    // analytics event: target set
                                                    GaTracker.trackEventWithValue(c1,"創作","設定目標",globalValue.userInfo.get("author").toString(), Long.parseLong(requestType), "創作/創作工具/主頁/"+globalValue.headerTitleView.getText());
                                                    // After a target is stored, a second call to the
                                                    // same endpoint with type "select" fetches the
                                                    // updated counts. Its success response replaces
                                                    // wordCountInfo as a whole, and updateWordCount then
                                                    // reads target_words and current_words from it.
                                                    final String selectType = "select";
                                                    ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                        @Override
                                                        public String[] getParamNames() {
                                                            return new String[]{
                                                                    "type",
                                                                    "project_id",
                                                                    "account",
                                                            };
                                                        }

                                                        @Override
                                                        public String[] getParamValues() {
                                                            return new String[]{
                                                                    selectType,
                                                                    globalValue.projectUid + "",
                                                                    globalValue.account,
                                                            };
                                                        }
                                                    });
                                                    apiRequestTask.responseListener = new ApiRequestTask.ResponseListener() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {
                                                                if (response != null) { // network is on
                                                                    JSONObject responseJson = new JSONObject(response);
                                                                    //check status
                                                                    if (responseJson.get("status").toString().equals("200")) {
                                                                        Log.d("EditorCreativeTools", "content : " + response);
                                                                        //set wordCountInfo
                                                                        globalValue.wordCountInfo = responseJson;
                                                                        updateWordCount();
                                                                    }else{
                                                                        //bad request alert
                                                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }else{
                                                                    // no internet
                                                                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                }
                                                            } catch (JSONException je) {
                                                                je.printStackTrace();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    };
                                                    // setRequestType returns the task to run. It gets
                                                    // the login token as its cookie and runs on
                                                    // AsyncTask.THREAD_POOL_EXECUTOR, so it can run
                                                    // alongside other AsyncTasks instead of queuing on
                                                    // the serial default executor.
                                                    ApiRequestTask selectTask = apiRequestTask.setRequestType("");
                                                    selectTask.cookie = globalValue.loginToken;
                                                    selectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Target");
                                                }else{
                                                    //bad request alert
                                                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                // no internet
                                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                // Same setup as the follow-up request: login cookie first, then
                                // execution on the parallel executor.
                                ApiRequestTask targetTask = apiRequestTask.setRequestType("");
                                targetTask.cookie = globalValue.loginToken;
                                targetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Target");
                            }else{
                                globalValue.showToast("請輸入目標字數");
                            }
                            // Reached both after a request starts and after the empty-input toast,
                            // so the response handlers run with the dialog already closed.
                            dialog.dismiss();
                        }
                    });

                }
            });

            // prevent fast double click

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs once, globalValue.loadingDelay ms after setup, re-enabling loadingFlag
                    // and zeroing clickCount.
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);

        } catch (Exception e) {
            // A failure anywhere in setup, such as a view id that finds nothing, is logged in one
            // line and the rest is skipped. If it happens before the Handler post, loadingFlag
            // also stays false.
            Log.d("EditorCreativeTools", "onActivityCreated Exception");
        }

    }
    /* vars for dialog */
    Dialog dialog;

    /**
     * Redraws the goal views from globalValue.wordCountInfo and needs the views bound in
     * onActivityCreated first. The request callbacks call it again. A missing key or non-numeric
     * count throws and is caught, leaving the views as they were.
     */
    final void updateWordCount(){

        try {
            //Try to navigate the view
            progressView = (CircularProgressView) rootView.findViewById(R.id.tasks_view);
            //確認作者有沒有設定目標字數
            if (globalValue.wordCountInfo.getString("target_words").equals("")) {
                noTargetLayout.setVisibility(View.VISIBLE);
            } else {
                // 如果 目標字 > 現在字數
                if (Long.parseLong(globalValue.wordCountInfo.getString("target_words").toString()) > Long.parseLong(globalValue.wordCountInfo.getString("current_words").toString())) {
                    haveTargetLayout.setVisibility(View.VISIBLE);
                    targetText.setText(globalValue.wordCountInfo.getString("target_words").toString());
                    currentText.setText(globalValue.wordCountInfo.getString("current_words").toString());
                    //set button text
                    settingButton.setText("重新設定");
                    //set percent
                    Long per = (Long.parseLong(globalValue.wordCountInfo.getString("current_words").toString()) * 100) / Long.parseLong(globalValue.wordCountInfo.getString("target_words").toString());
                    Log.d("EditorCreativeTools","20180518 :"+per);
                    percentText.setText(per.toString() +"%");
                    progressView.setProgress(Integer.parseInt(per.toString()));

                    noTargetLayout.setVisibility(View.GONE);
                    finishLayout.setVisibility(View.GONE);
                } else {
                    // 如果 目標字 <= 現在字數
                    if (Long.parseLong(globalValue.wordCountInfo.getString("target_words").toString()) <= Long.parseLong(globalValue.wordCountInfo.getString("current_words").toString())) {
                        finishLayout.setVisibility(View.VISIBLE);
                        finishTargetText.setText(globalValue.wordCountInfo.getString("target_words").toString());
                        //set button text
                        settingButton.setText("重新設定");
                        haveTargetLayout.setVisibility(View.GONE);
                        noTargetLayout.setVisibility(View.GONE);

                        percentText.setText("100%");
                        progressView.setProgress(100);
                    }
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
