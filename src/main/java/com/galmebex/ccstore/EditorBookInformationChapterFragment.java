/*
 * Shows the chapter list of the project being edited and lets the user add a new chapter.
 * onCreateView inflates the layout and binds the shared MyGlobalValue application object, and
 * onActivityCreated then builds the views, adapter and click listeners and installs a handler that
 * rebuilds them on message 1001. Tapping the add layout runs three chained ApiRequestTask calls,
 * each started from the previous one's success callback: create an article, reload the chapter
 * list, then load the new article and open its editor. Project and article ids, the chapter list
 * and the article JSON pass between the steps through fields of MyGlobalValue. A broadcast
 * receiver, registered in onResume and unregistered in onDestroyView, rebuilds the adapter when
 * asked.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditorBookInformationChapterFragment extends Fragment {
    private View rootView;
    private CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView recyclerView;
    /**
     * Application-wide object, set in onCreateView, through which this fragment shares the
     * recycler view, adapter, ids, login token and loading views with the rest of the app.
     */
    MyGlobalValue globalValue;
    /**
     * Replaced with a new instance on every setupAdapter call for content types 1 and 2, and the
     * create flow calls reloadChapters on whichever instance is current at that moment.
     */
    EditorChapterAdapter adapter;
    StaggeredGridLayoutManager gridLayoutManager;
    ItemTouchHelper.Callback touchCallback;
    ItemTouchHelper itemTouchHelper;
    private RelativeLayout addBookLayout;
    /**
     * Non-null only while registered: onResume checks it so it does not register twice, and
     * onDestroyView clears it before unregistering.
     */
    private ChapterUpdateReceiver invoiceItemUpdateReceiver;

    /**
     * Finds the views and configures the list. It is called from onActivityCreated and again from
     * the 1001 handler, so each call finds the views again and rebuilds the adapter.
     */
    private void initViews() {
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.editorbookinformationchapter_collapsing_toolbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.editorbookinformationchapter_recyclerView);
        // This linear manager stays in place only when setupAdapter takes no branch (content type
        // 3 or any other value), because types 1 and 2 replace it with a one-column staggered
        // grid.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        // Published so other code holding MyGlobalValue can reach this list.
        globalValue.chapterRecyclerView = recyclerView;
        addBookLayout = (RelativeLayout) rootView.findViewById(R.id.editorbookinformationchapter_addbook_layout);
        // translationYBy is relative, so the layout moves 25dp (converted to pixels and rounded)
        // up from whatever offset it already has, and the 10 ms duration makes the move almost
        // instant.
        addBookLayout.animate().translationYBy(-Math.round(MyGlobalValue.dpToPx(25.0F, getContext()))).setDuration(10);
        addBookLayout.setVisibility(View.VISIBLE);

        setupAdapter();
    }

    /**
     * Only the add layout does real work here; the toolbar listener below only logs.
     */
    private void setListeners() {
        addBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading views are shown before the first request and hidden when the chain
                // ends, on success or on failure.
                globalValue.loadingView.setVisibility(View.VISIBLE);
                globalValue.progressView.setVisibility(View.VISIBLE);

                // The endpoint depends on contentType: "1" and "2" pick separate endpoints, while
                // "3" or any other value leaves path unset.
                String path = "";
                switch (globalValue.contentType.toString()) {
                    case "1":
                        path = "https://api.example/store/EditArticleNovel";
                        break;
                    case "2":
                        path = "https://api.example/store/EditArticleBook";
                        break;
                    case "3":
                        break;
                }

                // The ParamsProvider gives names and values as parallel arrays matched by index
                // (account with account, action_type with "1", and so on), so both arrays must
                // keep the same order and length.
                ApiRequestTask request = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                    @Override
                    public String[] getParamNames() {
                        return new String[]{
                                "account",
                                "action_type",
                                "title",
                                "content",
                                "isfree",
                                "project_uid",
                                "publishtime"
                        };
                    }

                    @Override
                    public String[] getParamValues() {
                        // Creates an article for the current projectUid with a placeholder title,
                        // empty content and an empty publish time, with action_type and isfree
                        // both fixed at "1".
                        return new String[]{
                                globalValue.account,
                                "1",
                                "未命名",
                                "",
                                "1",
                                "" + globalValue.projectUid,
                                ""
                        };
                    }
                });
                request.responseListener = new ApiRequestTask.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // A null response is handled as a connection problem and a non-200 status
                        // as a server error. Both, like any thrown exception, hide the loading
                        // views here, because no later step will run to hide them.
                        try {
                            if (response != null) {
                                JSONObject responseObject = new JSONObject(response);
                                // status is read with get(...).toString(), so both a numeric 200
                                // and the string "200" pass the check, while a missing key throws
                                // JSONException.
                                String statusCode = responseObject.get("status").toString();

                                if (statusCode.equals("200")) {
                                    Log.d("EditorBookInformationChapter", "content : " + response);
                                    globalValue.articleJson = responseObject;
                                    // projectUid and articleUid must be stored before the next
                                    // requests send their parameters, because their
                                    // ParamsProviders read these values from globalValue. A
                                    // non-numeric project_uid makes parseInt throw, which the
                                    // generic catch below handles.
                                    globalValue.projectUid = Integer.parseInt(responseObject.get("project_uid").toString());
                                    globalValue.articleUid = responseObject.get("article_uid").toString();

                                    String path = "";
                                    // Same contentType mapping as the first request, this time to
                                    // the list endpoint.
                                    switch (globalValue.contentType.toString()) {
                                        case "1":
                                            path = "https://api.example/store/ShowArticleListNovel";
                                            break;
                                        case "2":
                                            path = "https://api.example/store/ShowArticleListBook";
                                            break;
                                        case "3":
                                            break;
                                    }

                                    // Second step: reloads the project's chapter list using the
                                    // account and the projectUid saved above.
                                    ApiRequestTask request = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                        @Override
                                        public String[] getParamNames() {
                                            return new String[]{
                                                    "account",
                                                    "project_uid"
                                            };
                                        }

                                        @Override
                                        public String[] getParamValues() {
                                            return new String[]{
                                                    globalValue.account,
                                                    "" + globalValue.projectUid
                                            };
                                        }
                                    });
                                    request.responseListener = new ApiRequestTask.ResponseListener() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                if (response != null) {
                                                    JSONObject responseObject = new JSONObject(response);
                                                    String statusCode = responseObject.get("status").toString();

                                                    if (statusCode.equals("200")) {
                                                        Log.d("EditorBookInformationChapter", "content : " + response);
                                                        // The "list" array replaces the shared chapterList
                                                        // before reloadChapters is called, so the adapter
                                                        // redraws from the new data. A missing "list" key
                                                        // throws and ends up in the catch below.
                                                        JSONArray chapters = responseObject.getJSONArray("list");
                                                        globalValue.chapterList = chapters;
                                                        adapter.reloadChapters();

                                                        // Captured once so that the third request and the
                                                        // home-list reload both use the context obtained
                                                        // when the second step succeeded.
                                                        final Context requestContext = getContext();
                                                        String path = "";
                                                        switch (globalValue.contentType.toString()) {
                                                            case "1":
                                                                path = "https://api.example/store/ShowArticleNovel";
                                                                break;
                                                            case "2":
                                                                path = "https://api.example/store/ShowArticleBook";
                                                                break;
                                                            case "3":
                                                                break;
                                                        }
                                                        // Third step: fetches the article just created,
                                                        // identified by the projectUid and articleUid saved
                                                        // after the first step.
                                                        ApiRequestTask request = new ApiRequestTask(requestContext, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                            @Override
                                                            public String[] getParamNames() {
                                                                return new String[]{
                                                                        "account",
                                                                        "project_uid",
                                                                        "article_uid"
                                                                };
                                                            }

                                                            @Override
                                                            public String[] getParamValues() {
                                                                return new String[]{
                                                                        globalValue.account,
                                                                        "" + globalValue.projectUid,
                                                                        globalValue.articleUid
                                                                };
                                                            }
                                                        });
                                                        request.responseListener = new ApiRequestTask.ResponseListener() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                // This is the last step of the chain, so the loading
                                                                // views are hidden first, whatever the response
                                                                // turns out to be; that is why the failure branches
                                                                // below do not hide them again.
                                                                globalValue.hideLoadingViews();
                                                                try {
                                                                    if (response != null) {
                                                                        JSONObject responseObject = new JSONObject(response);
                                                                        String statusCode = responseObject.get("status").toString();

                                                                        if (statusCode.equals("200")) {
                                                                            Log.d("EditorBookInformationChapter", "content : " + response);
                                                                            // Overwrites the create response stored after the
                                                                            // first step with this article response.
                                                                            globalValue.articleJson = responseObject;
                                                                            Log.d("EditorBookInformationChapter", " length : " + globalValue.articleJson.length() + " ver : " + responseObject.get("ver").toString());
                                                                            Log.d("EditorBookInformationChapter", " toString : " + globalValue.articleJson.toString());

                                                                            // 開啟新章節 editor
                                                                            ((EditorBookInformationFragment) globalValue.fragmentManager.findFragmentById(R.id.fragment_layout)).openNewArticleEditor();

                                                                            // refresh the editor home fragment if it is present
                                                                            Fragment fragment = globalValue.fragmentManager.findFragmentByTag(EditorHomeFragment.class.getName());
                                                                            // instanceof is false when no fragment has that tag,
                                                                            // so a missing home fragment is skipped without
                                                                            // error.
                                                                            if (fragment instanceof EditorHomeFragment) {
                                                                                ((EditorHomeFragment) fragment).loadProjectList(requestContext, PageTypes.PageType.EditorChapter);
                                                                            }
                                                                        } else {
                                                                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };
                                                        // Steps one and three use request type "0", and the
                                                        // returned task receives the login cookie before it
                                                        // runs.
                                                        ApiRequestTask pagedRequest = request.setRequestType("0");
                                                        pagedRequest.cookie = globalValue.loginToken;
                                                        pagedRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

                                                    } else {
                                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                        globalValue.hideLoadingViews();
                                                    }
                                                } else {
                                                    Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                    globalValue.hideLoadingViews();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                globalValue.hideLoadingViews();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                globalValue.hideLoadingViews();
                                            }
                                        }
                                    };
                                    // Unlike the first and third steps, the list request is sent
                                    // with an empty request type.
                                    ApiRequestTask pagedRequest = request.setRequestType("");
                                    pagedRequest.cookie = globalValue.loginToken;
                                    pagedRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

                                } else {
                                    Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    globalValue.hideLoadingViews();
                                }
                            } else {
                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                globalValue.hideLoadingViews();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            globalValue.hideLoadingViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                            globalValue.hideLoadingViews();
                        }
                    }
                };
                // setRequestType returns the task that is then given the login cookie and
                // executed. The URL is passed as the AsyncTask argument, and THREAD_POOL_EXECUTOR
                // lets the task run alongside other AsyncTasks instead of waiting on the default
                // serial executor.
                ApiRequestTask pagedRequest = request.setRequestType("0");
                pagedRequest.cookie = globalValue.loginToken;
                pagedRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        });

        // Only logs the tap; adding a chapter is handled by addBookLayout.
        collapsingToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("觸發動作事件：", "新增章節");
            }
        });
    }

    /**
     * Builds a new adapter for content types 1 and 2, publishes it to globalValue, switches the
     * list to a one-column vertical staggered grid and attaches an ItemTouchHelper driven by
     * ReadingRecordSwipeCallback. Type 3 or any other value leaves the list unchanged, and a null
     * contentType throws and is only printed.
     */
    private void setupAdapter() {
        try {
            switch (globalValue.contentType.toString()) {
                case "1":
                    adapter = new EditorChapterAdapter(getActivity(), getContext(), "PHONE_TYPE");
                    globalValue.chapterAdapter = adapter;
                    gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                    touchCallback = new ReadingRecordSwipeCallback(adapter);
                    itemTouchHelper = new ItemTouchHelper(touchCallback);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    break;
                case "2":
                    adapter = new EditorChapterAdapter(getActivity(), getContext(), "PHONE_TYPE");
                    globalValue.chapterAdapter = adapter;
                    gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                    touchCallback = new ReadingRecordSwipeCallback(adapter);
                    itemTouchHelper = new ItemTouchHelper(touchCallback);
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    break;
                case "3":
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so globalValue is already set when it is used here.
        super.onActivityCreated(savedInstanceState);

        try {
            // Replaces the shared handler, so message 1001 now rebuilds this fragment: it hides
            // the loading view, marks loading as done and reruns initViews and setListeners.
            globalValue.handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 1001) {
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        setListeners();
                    }
                }
            };
            // If initViews or setListeners throws, the catch below only logs, and the delayed
            // reset is never scheduled, which leaves loadingFlag false.
            initViews();
            setListeners();

            // After loadingDelay, loadingFlag becomes true and clickCount goes back to 0, so taps
            // counted during loading do not affect click checks made afterwards.
            Handler delayClickCountInit = new Handler();
            delayClickCountInit.postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d("EditorBookInformationChapter", "onActivityCreated Exception");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("EditorBookInformationChapter", "onAttach()............");
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_bookinformationchapter, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // loadingFlag starts false for this page and is set true later by the delayed task or the
        // 1001 handler.
        globalValue.loadingFlag = false;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EditorBookInformationChapter", "onDestroy()............");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("EditorBookInformationChapter", "20180803 onDestroyView()............");
        try {
            // The field is cleared before unregistering, so the next onResume registers a new
            // receiver even if unregistering throws; in that case the catch still hides the
            // loading views.
            ChapterUpdateReceiver registeredReceiver = invoiceItemUpdateReceiver;
            invoiceItemUpdateReceiver = null;
            getContext().unregisterReceiver(registeredReceiver);
            globalValue.hideLoadingViews();
        } catch (Exception e) {
            globalValue.hideLoadingViews();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("EditorBookInformationChapter", "onDetach()............");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("EditorBookInformationChapter", "onPause()............");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("EditorBookInformationChapter", "20180803 onResume() star ............");
        // The receiver listens for this one action, and registering only while the field is null
        // keeps repeated resumes from adding a second receiver.
        IntentFilter intentFilter = new IntentFilter("EditorBookInformationChapter_updata");
        intentFilter.addAction("EditorBookInformationChapter_updata");
        if (invoiceItemUpdateReceiver == null) {
            invoiceItemUpdateReceiver = new ChapterUpdateReceiver();
            getContext().registerReceiver(invoiceItemUpdateReceiver, intentFilter);
        }
        Log.i("EditorBookInformationChapter", "20180803 onResume() end ............");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("EditorBookInformationChapter", "onStart()............");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("EditorBookInformationChapter", "onStop()............");
    }

    /**
     * An inner class, so onReceive can call setupAdapter on the enclosing fragment.
     */
    public class ChapterUpdateReceiver extends BroadcastReceiver {
        public ChapterUpdateReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("EditorBookInformationChapter", "20180803 onReceive 1");
            // Only a non-null extra under the EditorBookInformationChapterAdaoter key triggers a
            // rebuild. Its text is only logged, and setupAdapter rebuilds from the current
            // globalValue state.
            if (intent.getAction().equals("EditorBookInformationChapter_updata")) {
                String msg = intent.getStringExtra("EditorBookInformationChapterAdaoter");
                Log.d("EditorBookInformationChapter", "20180803 onReceive EditorBookInformationChapterAdaoter : " + msg);

                if (msg != null) {
                    Log.d("EditorBookInformationChapter", "20180803 onReceive EditorBookInformationChapterAdaoter : " + msg);
                    setupAdapter();
                }
            }
        }
    }
}
