/*
 * Shows the writer's reader-message list. It pages the shared allMessages array into
 * visibleMessages ten entries at a time and displays it through MessageReaderSendAdapter.
 * onCreateView inflates the layout and clears the shared loadingFlag. onActivityCreated then runs
 * setupViews, which builds the recycler through setupRecycler, and setupListeners, and re-enables
 * the flag after loadingDelay. Scrolling to the footer appends the next page after a 300 ms pause.
 * Pull-to-refresh requests the message list from the server to rebuild the shared messageMap
 * counts and reset to the first page, and tapping a row opens BookMessageListFragment for that
 * message.
 */
package com.galmebex.ccstore;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageReaderSendFragment extends Fragment {
    private View rootView;
    MyGlobalValue globalValue;

    private FrameLayout statusBarView;
    private ImageView backButton;
    private ImageView searchButton;
    private TextView titleView;
    MessageReaderSendAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView contentTextView;

    private RecyclerView recyclerView;
    /**
     * The last visible adapter position. It is updated on every scroll and compared with the item
     * count when scrolling stops.
     */
    private int lastVisibleItem = 0;
    private Map<Integer, Integer> countMap = new HashMap<>();
    /**
     * Cleared while a page append is pending, so only one delayed append is scheduled at a time;
     * it is set again after the append.
     */
    private Boolean loadingEnabled = true;
    /**
     * Replaced with a new map on each successful refresh and then published as
     * globalValue.messageMap.
     */
    Map<String, JSONArray> typeMessages = new HashMap<>();

    public MessageReaderSendFragment(){
    }
    /**
     * Attaches an empty argument Bundle; the fragment takes all its data from MyGlobalValue.
     */
    public static MessageReaderSendFragment newInstance() {
        MessageReaderSendFragment fragment = new MessageReaderSendFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public static PageTypes.PageType getPageType(){
        return PageTypes.PageType.MessageReaderSend;
    }

    /**
     * Needs rootView and globalValue from onCreateView, so it runs only from onActivityCreated or
     * its handler.
     */
    private void setupViews(){
        MyGlobalValue.readerType = PageTypes.PageType.MessageReaderSend;
        globalValue.contentRoot.setVisibility(View.GONE);
        // Reads the platform status_bar_height dimension so the spacer view takes exactly the
        // status bar's height.
        final int statusBarHeight =
                getActivity().getResources().getDimensionPixelSize(
                        getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android"));
        statusBarView = (FrameLayout)rootView.findViewById(R.id.MessageReaderSend_statusbar);
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarParams);
        // From Lollipop on, content is drawn under a transparent status bar, and the spacer sized
        // above reserves that height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        SwipeBackLayout_V1 swipeBackLayout = (SwipeBackLayout_V1) rootView.findViewById(R.id.base_v1);
        swipeBackLayout.attachActivity(MyGlobalValue.getActivity());

        backButton = (ImageView)rootView.findViewById(R.id.MessageReaderSend_TopLayout_back);
        MyGlobalValue.expandTouchArea(backButton);
        searchButton = (ImageView)rootView.findViewById(R.id.MessageReaderSend_TopLayout_search);
        titleView = (TextView)rootView.findViewById(R.id.MessageReaderSend_TopLayout_title);

        contentTextView = (TextView)rootView.findViewById(R.id.MessageReaderSend_tv);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.MessageReaderSend_recycler);

        // setupRecycler uses recyclerView and contentTextView, so it must follow the lookups
        // above.
        setupRecycler();

        showHint();
    }

    private void setupListeners(){
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.e("MessageReaderSend", "onClick --> 左上角返回 ");

                // Counts taps since clickCount was last reset. Only the first tap while
                // loadingFlag is true acts, and later taps do nothing until clickCount is set back
                // to 0.
                globalValue.clickCount++;
                if(globalValue.loadingFlag && globalValue.clickCount == 1) {
                    // Clearing the flag keeps this branch from running again until the delayed
                    // runnable restores it.
                    globalValue.loadingFlag = false;

                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    // Back navigation waits globalValue.backDelay milliseconds. The getActivity
                    // check skips it if the fragment was detached in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.e("MessageReaderSend", "onClick --> 右上角搜尋 ");
            }
        });
    }

    /**
     * Resets the visible window to the first ten messages, or all of them when there are ten or
     * fewer: 25 messages give 10, and 7 give 7. This must come before the adapter constructor,
     * which reads visibleMessages.
     */
    final void setupRecycler() {
        try {
            globalValue.visibleMessages = new JSONArray();
            if (globalValue.allMessages.length() > 10) {
                for (int i = 0; i < 10; i++) {
                    JSONObject jsonObject = globalValue.allMessages.getJSONObject(i);
                    globalValue.visibleMessages.put(jsonObject);
                }
            } else {
                for (int i = 0; i < globalValue.allMessages.length(); i++) {
                    JSONObject jsonObject = globalValue.allMessages.getJSONObject(i);
                    globalValue.visibleMessages.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // RecyclerView_Region
        adapter = new MessageReaderSendAdapter(getActivity(), getContext(), "PHONE_TYPE");
        // Stored in MyGlobalValue alongside the shared message arrays.
        globalValue.readerSendAdapter = adapter;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With fewer than ten messages the adapter has no footer row, and state 996 also stops the
        // scroll listener from trying to load more.
        if (adapter.getItemCount() < 10) {
            // 996: footer shows "all loaded"
            adapter.setFooterState(996);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.d("MessageReaderSend", "20171222 lastVisibleItem : " + lastVisibleItem);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("MessageReaderSend", "20180507 4 : lastVisibleItem + 1 = " + lastVisibleItem + " " +
                        adapter.getItemCount() + " " + ((lastVisibleItem + 1) == adapter.getItemCount()));
                // A load starts only when no append is pending, more data may exist, scrolling has
                // stopped and the last visible position is the final row. With ten or more
                // messages that final row is the footer.
                if(loadingEnabled) {
                    if (adapter.footerState != 996) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                            Log.d("search", "監聽到移動準備載入");
                            loadingEnabled = false;
                            // 998: footer shows "loading new data"
                            adapter.setFooterState(998);
                                // Runs 300 ms later on the main thread; until then the footer
                                // shows state 998.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setFooterState(998);
                                        try {
                                            // Example with 25 messages: from 10 visible, 15
                                            // remain, so exactly ten are appended (20). Next time
                                            // 5 remain, so the rest are appended (25). The time
                                            // after that the lengths are equal, nothing is added
                                            // and the footer switches to 996.
                                            if (globalValue.allMessages.length() -
                                                    globalValue.visibleMessages.length() >= 10) {
                                                // end is fixed once before the loop because each put
                                                // lengthens visibleMessages; a bound reread from the
                                                // growing array would never be reached.
                                                for(int i = globalValue.visibleMessages.length(),
                                                    end = globalValue.visibleMessages.length() + 10;
                                                    i < end; i++) {
                                                    JSONObject jsonObject = globalValue.allMessages.getJSONObject(i);
                                                    globalValue.visibleMessages.put(jsonObject);
                                                }
                                                swipeRefreshLayout.setRefreshing(false);
                                                // Rebuilds the adapter's row arrays from the
                                                // enlarged visibleMessages and notifies the
                                                // RecyclerView.
                                                adapter.loadData(true);
                                            }
                                            else if(!(globalValue.allMessages.length() -
                                                     globalValue.visibleMessages.length() >= 10) &&
                                                     !(globalValue.allMessages.length() ==
                                                     globalValue.visibleMessages.length()) ){

                                                for(int i = globalValue.visibleMessages.length();
                                                    i < globalValue.allMessages.length(); i++) {
                                                    JSONObject jsonObject = globalValue.allMessages.getJSONObject(i);
                                                    globalValue.visibleMessages.put(jsonObject);
                                                }
                                                swipeRefreshLayout.setRefreshing(false);
                                                adapter.loadData(true);

                                            } else {
                                                adapter.setFooterState(996);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Re-enabled after the append attempt, so the next scroll
                                        // that stops at the end can trigger another.
                                        loadingEnabled = true;

                                    }
                                }, 300);
                        }
                    }
                }
            }
        });

        adapter.itemClickListener = new MessageReaderSendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String view) {
                Log.d("MessageReaderSend", "點擊事件 : " + String.valueOf(view));
                // The adapter's tag is the id, the separator and the title, so params[0] is the
                // message id and params[1] its title; both go to BookMessageListFragment.
                String[] params = view.split("split20180330");
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(),
                        MyGlobalValue.getReaderType(),
                        BookMessageListFragment.newInstance(params[0], params[1]),
                        BookMessageListFragment.getPageType());
            }
        };

        // SwipeRefreshLayout_Region
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.MessageReaderSend_swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        final MessageReaderSendFragment fragment = this;
        // Refresh re-requests the message list and rebuilds the per-id counts. The visible rows
        // still come from globalValue.allMessages, which this handler does not change.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject("{\"message\":\"200\",\"status\":\"200\"," +
                            "\"list\":[]}");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The request sends type 4 with the signed-in writer's account. type is captured
                // by the anonymous provider, so it must stay effectively final.
                String type = "4";
                final Boolean refresh = true;
                ApiRequestTask task = new ApiRequestTask(getContext(),
                        MyGlobalValue.getActivity(),
                        new ApiRequestTask.ParamsProvider() {
                            @Override
                            public String[] getParamNames() {
                                return new String[]{"type", "writer_account"};
                            }
                            @Override
                            public String[] getParamValues() {
                                return new String[]{type, globalValue.account};
                            }
                        });
                task.responseListener = new ApiRequestTask.ResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            JSONObject jsonObj = null;

                            // Three outcomes: null content means no response and shows a
                            // connection toast. A blank body counts as status 200 with an empty
                            // list and marks the footer all loaded. Any other body is parsed and
                            // sets the footer to the loading state.
                            if (content != null) {
                                if (content.trim().length() > 0) {
                                    jsonObj = new JSONObject(content);
                                    adapter.setFooterState(998);
                                } else {
                                    jsonObj = new JSONObject("{\"message\":\"200\",\"status\":\"200\"," +
                                            "\"list\":[]}"); // no recodr, return 200

                                    adapter.setFooterState(996);
                                }
                            } else {
                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                swipeRefreshLayout.setRefreshing(false);
                                return ;
                            }

                            // Any status other than the string "200" shows a generic error toast
                            // and only stops the spinner.
                            String msgStrinig = jsonObj.get("status").toString();
                            if (msgStrinig.equals("200")){
                                Log.d("MessageReaderSend", "content : " + String.valueOf(content));
                                JSONArray tempMessages = new JSONArray(jsonObj.getJSONArray("list").toString()); //API回傳值

                                // Groups the returned entries. Every message_type "1" entry goes
                                // into one array under "type1", each message_type "2" entry goes
                                // into an array keyed by its own id, and other types are dropped.
                                // Example: two type-2 entries with id "7" give messageMap["7"] of
                                // length 2, which the adapter shows as message 7's count.
                                typeMessages = new HashMap<>();
                                if (typeMessages.get("type1") == null) {
                                    typeMessages.put("type1", new JSONArray());
                                }
                                for (int i = 0; i < tempMessages.length(); i++) {
                                    if (tempMessages.getJSONObject(i).getString("message_type").equals("1")) {
                                        typeMessages.get("type1").put(tempMessages.getJSONObject(i));
                                    } else if (tempMessages.getJSONObject(i).getString("message_type").equals("2")) {

                                        if (typeMessages.get(tempMessages.getJSONObject(i).getString("id")) == null) {
                                            typeMessages.put(tempMessages.getJSONObject(i).getString("id"), new JSONArray());
                                        }
                                        typeMessages.get(tempMessages.getJSONObject(i).getString("id")).put(tempMessages.getJSONObject(i));
                                    }

                                }

                                // Replaces the shared map wholesale, so counts from earlier
                                // refreshes do not carry over.
                                globalValue.messageMap = typeMessages;

                                Log.d("MessageReaderSend", "20180504 作者訊息清單，共 " + globalValue.allMessages.length() + " 個搜尋結果");
                                // refresh is always true here, so the window resets to the first
                                // ten messages and the adapter reloads them.
                                if(refresh) {
                                    try {
                                        globalValue.visibleMessages = new JSONArray();
                                        if (globalValue.allMessages.length() > 10) {
                                            for (int i = 0; i < 10; i++) {
                                                JSONObject jsonObject = globalValue.allMessages.getJSONObject(i);
                                                globalValue.visibleMessages.put(jsonObject);
                                            }
                                        } else {
                                            for (int i = 0; i < globalValue.allMessages.length(); i++) {
                                                JSONObject jsonObject = globalValue.allMessages.getJSONObject(i);
                                                globalValue.visibleMessages.put(jsonObject);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Stops the spinner after the window is rebuilt;
                                    // loadData(true) then recomputes counts from the new
                                    // messageMap.
                                    swipeRefreshLayout.setRefreshing(false);
                                    adapter.loadData(true);
                                }
                                else {
                                    setupRecycler();
                                }
                            } else {
                                Toast.makeText(fragment.getActivity(), "Something Went Wrong",
                                        Toast.LENGTH_SHORT).show();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                // The returned task is the one that gets the cookie and is executed.
                task = task.setRequestType("0");

                // The login token is sent as the request cookie.
                task.cookie = globalValue.loginToken;
                // Runs on the thread-pool executor, so it does not queue behind other AsyncTasks
                // on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.example/store/Message");
            }
        });

        contentTextView.setVisibility(View.VISIBLE);
    }

    private void showHint(){
        // Records an analytics screen view each time setupViews runs, including reruns from the
        // handler.
        GaTracker.trackScreenView(getContext(), "訊息/讀者留言/發訊息給讀者");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        try{
            // Created on the main thread, so messages posted to it run there. A message with what
            // 1001 hides the loading view, reopens loadingFlag and rebuilds the views and
            // listeners, which creates a new adapter and resets to the first ten messages.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1001){
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        setupViews();
                        setupListeners();
                        globalValue.hideLoadingViews();
                    }
                }
            };
            // Storing the handler in MyGlobalValue lets code that holds the application post that
            // 1001 message to this fragment.
            globalValue.handler = handler;
            setupViews();
            setupListeners();
            // After loadingDelay the back button works again: loadingFlag is true and clickCount 0
            // makes the next tap the first.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);
        } catch (Exception e){
            Log.d("MessageReaderSend","onActivityCreated Exception");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagereadersend, container, false);
        // globalValue is set here so setupViews and the listeners, which run later, can use it.
        globalValue = (MyGlobalValue)getActivity().getApplication();
        // Keeps the back button inert until onActivityCreated's delayed runnable sets the flag
        // back to true.
        globalValue.loadingFlag = false;
        return rootView;
    }
}
