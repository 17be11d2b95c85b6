/*
 * Runs the author home tab: after a login check it lists the user's projects and lets the user
 * open one or add a new one. Opening chains three requests (ShowProject, the chapter list and
 * Target "select") and stores each reply in globalValue before switching to the book information
 * page. globalValue.loadingFlag gates taps; it starts false in onCreateView and turns true after
 * loadingDelay or on message 1001. loadProjectList is public and always stores the projects in
 * globalValue.editorProjects, but redraws only when an adapter exists.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Author home (tab 創作): the list of my works from ShowProjectList and the "新增作品" button.
 * Found by others under the tag EditorHomeFragment.class.getName() to reload the list after edits.
 */
public final class EditorHomeFragment extends Fragment {

    private View rootView;
    private MyGlobalValue globalValue;
    private RecyclerView recyclerView;
    private EditorHomeAdapter adapter;
    private RelativeLayout addBookLayout;
    private RelativeLayout loginLayout;

    public static EditorHomeFragment newInstance() {
        return new EditorHomeFragment();
    }

    public static PageType getPageType() {
        return PageType.EditorHomeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_home, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // Taps on projects are ignored until this flag turns true again.
        globalValue.loadingFlag = false;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The handler installed below replaces whatever globalValue.handler held, so messages sent
        // through it now reach this page.
        super.onActivityCreated(savedInstanceState);
        // Message 1001 (network back / logged in) rebuilds the page.
        globalValue.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    globalValue.loadingView.setVisibility(View.GONE);
                    globalValue.loadingFlag = true;
                    // initViews runs again, so a new adapter is built and the list is requested
                    // again.
                    initViews();
                    globalValue.hideLoadingViews();
                }
            }
        };
        initViews();
        // Reaches the same end state as message 1001, but after globalValue.loadingDelay and
        // without rebuilding the views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                globalValue.loadingFlag = true;
                globalValue.hideLoadingViews();
            }
        }, globalValue.loadingDelay);
    }

    private void initViews() {
        MyGlobalValue.readerType = PageType.EditorHomeFragment;
        // The tab bar is shown with the create tab highlighted: its icon uses the "on" drawable
        // and its label is orange, while the others are black.
        globalValue.contentRoot.setVisibility(View.VISIBLE);
        globalValue.homeIcon.setImageResource(R.drawable.icon_store);
        globalValue.bookcaseIcon.setImageResource(R.drawable.icon_bookcase);
        globalValue.createIcon.setImageResource(R.drawable.icon_createon);
        globalValue.messageIcon.setImageResource(R.drawable.icon_message);
        globalValue.mineIcon.setImageResource(R.drawable.icon_mine);
        globalValue.homeText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.bookcaseText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.createText.setTextColor(getActivity().getResources().getColor(R.color.orange));
        globalValue.messageText.setTextColor(getActivity().getResources().getColor(R.color.black));
        globalValue.mineText.setTextColor(getActivity().getResources().getColor(R.color.black));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.EditorHome_recycler);
        addBookLayout = (RelativeLayout) rootView.findViewById(R.id.EditorHome_AddBook);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.EditorHome_LoginLayout);

        // Not logged in: only the login prompt is offered.
        if (globalValue.loginToken == null || globalValue.loginToken.equals("")) {
            // A null or empty token counts as logged out.
            loginLayout.setVisibility(View.VISIBLE);
            loginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This page is stored as pendingPage before the login page opens.
                    globalValue.pendingPage = PageType.EditorHomeFragment;
                    ((MainActivity) getActivity()).openLoginFragment();
                }
            });
            // Returning here creates no adapter and loads no list.
            return;
        }
        loginLayout.setVisibility(View.GONE);

        addBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("EditorHome", "新增作品");
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorHomeFragment, EditorAddBookClassFragment.newInstance(), EditorAddBookClassFragment.getPageType());
            }
        });

        // The global list is made non-null before the adapter is built and before the first reply
        // arrives.
        if (globalValue.editorProjects == null) {
            globalValue.editorProjects = new JSONArray();
        }
        // isTablet picks "PAD_TYPE" or "PHONE_TYPE" for the adapter.
        adapter = new EditorHomeAdapter(getActivity(), getContext(), globalValue.isTablet ? "PAD_TYPE" : "PHONE_TYPE");
        adapter.itemClickListener = new EditorHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String position) {
                // The tag is "<project_uid>split<position>".
                String projectUid = position.split("split")[0];
                // For example, the tag "57split3" splits to "57", which parses to 57; the part
                // after "split" is not used.
                openProject(Integer.parseInt(projectUid));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        loadProjectList(getContext(), null);
    }

    /**
     * ShowProject {account, project_uid} fills the project JSON the editor pages read, then opens
     * the work editor.
     */
    private void openProject(final int projectUid) {
        // A tap while loadingFlag is false returns without a request, so a second tap during
        // ShowProject does not start another one.
        if (!globalValue.loadingFlag) {
            return;
        }
        globalValue.loadingFlag = false;
        // projectUid is stored before the request, so it changes even when the request fails.
        globalValue.projectUid = projectUid;
        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account", "project_uid"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account, "" + projectUid};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The flag is set back on any reply, null included, and before the chapter
                // requests finish, so taps are accepted again from here.
                globalValue.loadingFlag = true;
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").toString().equals("200")) {
                            globalValue.projectJson = jsonObject;
                            // contenttype is read with get, so a reply without it throws and the
                            // page is not opened. The other three use optString and fall back to
                            // empty text.
                            globalValue.contentType = jsonObject.get("contenttype").toString();
                            globalValue.language = jsonObject.optString("language");
                            globalValue.mainCategory = jsonObject.optString("main_category");
                            globalValue.subCategory = jsonObject.optString("sub_category");
                            loadChaptersAndOpen(projectUid);
                        } else {
                            Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask requestTask = task.setRequestType("1");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/ShowProject");
    }

    /**
     * ShowArticleList{Novel|Book} → globalValue.chapterList (tab 1) and Target "select" →
     * globalValue.wordCountInfo (tab 2), then the work editor opens.
     */
    private void loadChaptersAndOpen(final int projectUid) {
        // A one-element array holds the step because the anonymous listener needs a final
        // reference yet must change the value between its two calls.
        final int[] step = {0};
        // One listener handles both replies. At step 0 it stores the chapter list, sets step 1 and
        // sends Target with itself as the listener; at step 1 it stores the word-count reply and
        // switches page.
        ApiRequestTask.ResponseListener listener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // jsonObject is null for a null reply, so the check below covers both kinds of
                    // failure.
                    JSONObject jsonObject = response == null ? null : new JSONObject(response);
                    // A null reply or another status shows a toast and ends the chain; the page is
                    // not opened and nothing is retried.
                    if (jsonObject == null || !jsonObject.get("status").toString().equals("200")) {
                        Toast.makeText(getActivity(), response == null ? "請確認網路連線狀態" : "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (step[0] == 0) {
                        // A reply without "list" throws here, the exception is printed, and Target
                        // is never sent.
                        globalValue.chapterList = jsonObject.getJSONArray("list");
                        step[0] = 1;
                        send(new String[]{"type", "project_id", "account"}, new String[]{"select", "" + projectUid, globalValue.account}, this,
                                "https://api.example/store/Target");
                    } else {
                        globalValue.wordCountInfo = jsonObject;
                        // EditorBookInformationFragment gets projectUid directly; the lists it
                        // reads are already in globalValue by this point.
                        FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorHomeFragment, EditorBookInformationFragment.newInstance(projectUid), EditorBookInformationFragment.getPageType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // contentType "2" picks the Book list, and any other value picks the Novel list.
        String list = globalValue.contentType.equals("2") ? "ShowArticleListBook" : "ShowArticleListNovel";
        send(new String[]{"account", "project_uid"}, new String[]{globalValue.account, "" + projectUid}, listener,
                "https://stories.example/dcstore/" + list);
    }

    /**
     * Builds a task of request type "0" whose provider returns the given arrays, which must have
     * the same length and pair by index.
     */
    private void send(final String[] names, final String[] values, ApiRequestTask.ResponseListener listener, String url) {
        ApiRequestTask task = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return names;
            }

            @Override
            public String[] getParamValues() {
                return values;
            }
        });
        task.responseListener = listener;
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = globalValue.loginToken;
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other tasks
        // instead of queueing behind them.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * ShowProjectList {account} → globalValue.editorProjects → list redrawn. nextPage is the page
     * the caller came from (EditorChapter after a new chapter); the list is reloaded either way.
     */
    public void loadProjectList(final Context context, final PageType nextPage) {
        // context is passed in, so callers such as the chapter list listener can reload this list
        // with their own context; the toasts use it too.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
            @Override
            public String[] getParamNames() {
                return new String[]{"account"};
            }

            @Override
            public String[] getParamValues() {
                return new String[]{globalValue.account};
            }
        });
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.get("status").toString().equals("200")) {
                            // The global list is replaced even when no adapter exists to redraw.
                            globalValue.editorProjects = jsonObject.getJSONArray("list");
                            Log.d("EditorHome", "loadProjectList " + nextPage + " : " + globalValue.editorProjects.length());
                            // adapter is null when this page never got past the login check, or
                            // before initViews has run.
                            if (adapter != null) {
                                // reloadData runs before notifyDataSetChanged, so the redraw
                                // follows the reload.
                                adapter.reloadData();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.books.example/dcstore/ShowProjectList");
    }
}
