/*
 * Shows the screen for editing a sticky note's tags and saving the note. onCreateView inflates the
 * layout and reads the title and content arguments. onActivityCreated registers a message handler
 * in the shared app state and runs initViews and then setListeners; these wire the save and close
 * buttons, a tag editor that adds "#" prefixes automatically, and a paged list of existing notes
 * whose tags can be tapped in. The editor text is normalized into "tag##tag" form in showTextView,
 * and that form is what gets saved. Saving runs SaveNoteRunnable, then UploadNoteTask (a multipart
 * POST), then a select request that SaveNoteListener handles. appState.loadingFlag acts as a
 * shared gate: buttons clear it and delayed runnables set it again.
 */
package com.galmebex.ccstore;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.ccstore.customclass.SwipeBackLayout_V1;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StickyNoteEditFragment2 extends Fragment {
    MyGlobalValue appState;
    String content;
    private StickyNotesTagAdapter adapter;
    /**
     * Cleared by onTextChanged before it edits the text itself, so the nested callback caused by
     * its own setText does not prefix again.
     */
    private Boolean autoPrefixEnabled = true;
    TextView showTextView;
    private ImageView xButton;
    ImageView picImageView;
    public static PageType getPageType() {
        return PageType.EditorCreativeToolsStickyNotesEditTag;
    }
    private RecyclerView recyclerView;
    /**
     * Cleared while a page of notes is being appended and set true again 200 ms later, so one
     * scroll cannot trigger two page loads.
     */
    private Boolean canLoadMore = true;
    /**
     * Written by onScrolled and compared with the item count when scrolling stops.
     */
    private int lastVisiblePosition = 0;

    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Set before code appends a tag. onTextChanged then skips auto-prefixing, clears the flag and
     * moves the cursor to the end.
     */
    private Boolean tagInserted = false;
    private FrameLayout statusBarView;
    private TextView saveTextView;
    private EditText tagEditText;
    private TextWatcher tagWatcher;
    private TextView testTextView;
    String title;
    private int statusBarHeight = 0;

    /**
     * Title and content travel as fragment arguments, so they survive re-creation. onCreateView
     * copies them into the fields that SaveNoteRunnable reads.
     */
    public static StickyNoteEditFragment2 newInstance(String title, String content) {
        StickyNoteEditFragment2 fragment = new StickyNoteEditFragment2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces every filter on the field with one that turns a typed single space into " #", so
     * typing "a b" gives "a #b". Any other input passes unchanged because the filter returns null.
     */
    private static void addHashtagFilter(EditText editText) {
        InputFilter[] prefixFilter = new InputFilter[]{new InputFilter() {
            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) { return " #"; } return null;
            }
        }};
        editText.setFilters(prefixFilter);
    }

    /**
     * Needs rootView and appState, so it can only run after onCreateView. The 1001 message can run
     * it again, and each run looks up the views and builds the adapter anew.
     */
    private void initViews(){
        MyGlobalValue.readerType = getPageType();
        appState.contentRoot.setVisibility(View.GONE);
        // 透明狀態列
        int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The spacer view is sized to the system status-bar height. On Lollipop and later the
        // layout extends under a transparent status bar, and the spacer keeps content out from
        // under it.
        statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);
        statusBarView = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_statusbar);
        RelativeLayout.LayoutParams statusBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(statusBarParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        SwipeBackLayout_V1 base_v1 = rootView.findViewById(R.id.base_v1);
        base_v1.attachActivity(MyGlobalValue.getActivity());

        xButton = rootView.findViewById(R.id.x_btn);
        MyGlobalValue.expandTouchArea(xButton);
        // Unlike the other views, the save button is looked up in the activity's layout rather
        // than in rootView.
        saveTextView = getActivity().findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_save_tv);

        tagEditText = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_et);
        tagEditText.setHintTextColor(getResources().getColor(R.color.word));
        addHashtagFilter(tagEditText);

        testTextView = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_test);
        showTextView = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_show);
        picImageView = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_Image);
        recyclerView = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_recycler);
        refreshLayout = rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEditTag_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));
        // The pull-to-refresh gesture is switched off, so the refresh listener set in
        // setupRecycler does not fire from a swipe.
        refreshLayout.setEnabled(false);
        // The recycler and its adapter are built only when there are notes; with none, adapter
        // stays unset.
        if(appState.noteList.length() > 0 ){ setupRecycler(); }
    }

    /**
     * Safe to call again: the previous tag watcher is removed before a new one is added, and each
     * setOn...Listener call replaces the earlier listener.
     */
    private void setListeners(){
        saveTextView.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                Log.d("EditorCreativeToolsStickyNotesEditTag", "儲存 : " + showTextView.getText().toString());
                // The tap clears the gate, so a second tap during loadingDelay does nothing. The
                // gate opens again and the save thread starts only after the delay.
                if (appState.loadingFlag) {
                    appState.loadingFlag = false;
                    ((InputMethodManager) getActivity().getSystemService(MainActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    final Handler handler = new Handler(); final Runnable runnable = new Runnable() {
                        @Override public void run() { appState.loadingFlag = true; new Thread(new SaveNoteRunnable(StickyNoteEditFragment2.this)).start(); }
                    };
                    handler.postDelayed(runnable, appState.loadingDelay);
                }
            }
        });

        xButton.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // clickCount counts every tap, but only the first tap after onActivityCreated
                // resets it to 0 can trigger going back.
                appState.clickCount++;
                if (appState.loadingFlag && appState.clickCount == 1) {
                    appState.loadingFlag = false;
                    ((InputMethodManager) getActivity().getSystemService(MainActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    final Handler handler = new Handler(); final Runnable runnable = new Runnable() {
                        @Override public void run() {
                            appState.loadingFlag = true;
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).onBackPressed();
                            }
                        }
                    };
                    handler.postDelayed(runnable, appState.loadingDelay);
                }
            }
        });

        tagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            // Returning true for an Enter key event consumes it. Editor actions without a key
            // event return false and get default handling.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { //enter
                if (event != null) {
                    return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
                return false;
            }
        });

        testTextView.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                Log.d("EditorCreativeToolsStickyNotesEditTag", "點擊標籤");
                String tempString = tagEditText.getText().toString().trim();
                // Setting the flag before setText makes the watcher skip prefixing and put the
                // cursor at the end of the appended fixed tag.
                tagInserted = true;
                tagEditText.setText(tagEditText.getText().toString().trim() + " #" + "動作");
            }
        });

        if (tagWatcher != null) { tagEditText.removeTextChangedListener(tagWatcher); }
        tagEditText.addTextChangedListener(tagWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Normalizes the editor text into the saved form. For example, "#a #b" becomes "#a#b",
            // then splits to "", "a", "b"; removeDuplicates is applied, empty entries are dropped,
            // and the result is "a##b".
            @Override public void afterTextChanged(Editable s) {

                String originalString = tagEditText.getText().toString().trim();
                Log.d("EditorCreativeToolsStickyNotesEditTag", "20180531 整理字串 :" + originalString);

                String[] textStringArray = originalString.replaceAll(" #", "#").split("#");
                textStringArray = appState.removeDuplicates(textStringArray);

                String formatedString = "";
                for (int i = 0; i < textStringArray.length; i++) {
                    if(textStringArray[i].trim().length() > 0){
                        formatedString += textStringArray[i].trim() + "##";
                    }
                }
                // The trailing "##" is cut only when at least one tag was added, so blank input
                // gives "".
                if(formatedString.length() >= 2){
                    formatedString = formatedString.substring(0, formatedString.length()-2);
                }

                showTextView.setText(formatedString);
            }

                // Runs for every text change, including the ones it causes itself with setText.
                @Override public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "20180531 輸入監聽 , onTextChanged 執行 --> s="+s+"變化後的字串");
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "20180531 輸入監聽 , onTextChanged 執行 --> i="+i+"從 position 開始做動作");
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "20180531 輸入監聽 , onTextChanged 執行 --> i1="+i1+"原本要被替換的字串長度，通常為 1");
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "20180531 輸入監聽 , onTextChanged 執行 --> i2="+i2+"要變化增加的長度，若是刪除則為 0");
                    // 自動按空白鍵後 補 #號
                if (autoPrefixEnabled && i2 != 0 && !tagInserted) {
                    autoPrefixEnabled = false;
                    if(i == 0 && !( ( s.toString().substring(0,1) ).equals(" ") ) && !( ( s.toString().substring(1,1) ).equals("#") ) ) {
                        Log.d("EditorCreativeToolsStickyNotesEditTag", "20180531 輸入監聽 , onTextChanged 執行 --> A ");
                        tagEditText.setText("#" + tagEditText.getText());
                        // When the text now starts with "#", the cursor moves past the inserted
                        // text plus the added "#".
                        if(tagEditText.getText().toString().substring(0,1).equals("#"))
                        { tagEditText.setSelection(i+1+i2); }else{ tagEditText.setSelection(i+2); }
                    }else if(i != 0 && ((s.toString().substring(i-1,i)).equals(" "))){
                        // When the insert follows a space, "#" goes in at the insert point and the
                        // cursor lands just after the inserted text.
                        Log.d("EditorCreativeToolsStickyNotesEditTag", "輸入監聽 , onTextChanged 執行 --> B " + s.toString().substring(i-1,i));
                        tagEditText.setText( (tagEditText.getText().toString()).substring(0,i) + "#" + (tagEditText.getText().toString()).substring(i,(tagEditText.getText().toString()).length()) ); //實際內容
                        tagEditText.setSelection(i+1+i2); //游標
                    }
                }else if (tagInserted) {
                    tagInserted = false;
                    tagEditText.setSelection((tagEditText.getText().toString()).length());
                }
                else { autoPrefixEnabled = true; }
            }
    });

        if(appState.noteJson != null){
            try {
                // A stored "a##b" is loaded as "a #b". Because setText fires onTextChanged at
                // position 0 with a non-zero added length, branch A then prepends "#", which gives
                // "#a #b".
                String editedTagString = appState.noteJson.getString("tag").replaceAll("##", " #");
                tagEditText.setText(editedTagString);

                // An empty pic value hides the image view, which also affects the drawing cache
                // used when saving.
                if(appState.noteJson.getString("pic").toString().equals("")){
                    picImageView.setVisibility(View.GONE);
                }else{
                    String imageUrl = appState.noteJson.getString("pic").toString();
                    String timeStamp = buildTimestamp();
                    String millis = MyGlobalValue.dateStringToTimestamp(timeStamp);

                    // The last three characters are dropped from the value returned by
                    // dateStringToTimestamp.
                    String rmTmsImg = millis.substring(0, millis.length() - 3);

                    // The query string adds that value, a random number from 1 to 999 and a
                    // trailing space to the URL. Together with NO_CACHE, this makes Picasso fetch
                    // the image again rather than use its memory cache.
                    imageUrl  = imageUrl.toString() + "?=" +rmTmsImg + (int)(Math.random() * 999 + 1) + " ";
                    Picasso.with(getContext())
                            .load(imageUrl)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(picImageView);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the tag list from the notes in appState. It shares the adapter through
     * appState.tagAdapter, adds a scroll listener that pages in notes, and sets the tag-click
     * callback. Any exception is printed, and the recycler is then left partly set up.
     */
    private void setupRecycler(){
        try{
            appState.noteListShown = new JSONArray();
            appState.noteListShown = appState.noteList;
            adapter = new StickyNotesTagAdapter(getActivity(), getActivity(), "PHONE_TYPE");
            appState.tagAdapter = adapter;
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setSmoothScrollbarEnabled(true);
            layoutManager.setAutoMeasureEnabled(true);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // With fewer than 10 items the adapter gets load state 996, and the scroll listener
            // does not load more while the state is 996.
            if(adapter.getItemCount() < 10 ){ adapter.setLoadState(996); }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(canLoadMore) {
                        if ( adapter.loadState != 996 ) {
                            // Paging starts only when scrolling stops with the last item visible.
                            // With 10 items, a last visible position of 9 gives 9+1 == 10 and
                            // triggers it.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == adapter.getItemCount()) {
                                Log.d("search","監聽到移動準備載入");
                                canLoadMore = false;
                                adapter.setLoadState(998);
                                try {
                                    // Appends up to 10 notes from noteList to noteListShown. With
                                    // 25 notes and 20 shown, 5 remain, so the second branch
                                    // appends those 5. When none remain, the state is set to 996.
                                    if (appState.noteList.length() - appState.noteListShown.length() >= 10) {
                                        int end = appState.noteListShown.length() + 10;
                                        for (int i = appState.noteListShown.length(); i < end ; i++) { appState.noteListShown.put(appState.noteList.getJSONObject(i)); }
                                        refreshLayout.setRefreshing(false);
                                        adapter.refreshTags(true);
                                    } else if (appState.noteList.length() - appState.noteListShown.length() < 10 && appState.noteList.length() != appState.noteListShown.length()) {
                                        for (int i = appState.noteListShown.length(); i < appState.noteList.length(); i++) { appState.noteListShown.put(appState.noteList.getJSONObject(i)); }
                                        refreshLayout.setRefreshing(false);
                                        adapter.refreshTags(true);
                                    } else {
                                        adapter.setLoadState(996);
                                    }
                                } catch (JSONException e) { e.printStackTrace(); }
                                new Handler().postDelayed(new Runnable() { @Override public void run() { canLoadMore = true; } }, 200);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            });
            // A tapped tag is appended as " #tag". tagInserted stops the watcher from adding
            // another prefix and sends the cursor to the end.
            adapter.listener = new StickyNotesTagAdapter.OnTagClickListener() {
                @Override public void onTagClick(String tagContent) {
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "點擊標籤 : " + tagContent);
                    tagInserted = true;
                    tagEditText.setText(tagEditText.getText().toString()  + " #" + tagContent);
                }
            };

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        JSONObject json = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                    } catch (JSONException e) { e.printStackTrace(); }catch (Exception e) { e.printStackTrace(); }
                    // The only lasting effect of a refresh is setting the adapter's load state to
                    // 998.
                    adapter.setLoadState(998);
                }
            });
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Builds the local time as "yyyy-MM-dd HH:mm:59" with zero-padding and the seconds fixed at
     * 59. For month 4, day 3, hour 7 and minute 5, the part after the year is "-04-03 07:05:59".
     */
    private static String buildTimestamp(){ //取得現在時間
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR); int month = cal.get(Calendar.MONTH) + 1; int day = cal.get(Calendar.DATE); String yearC = String.valueOf(year); String monthC = String.valueOf(month); String dayC = String.valueOf(day);
        if (month < 10) { monthC = "0" + String.valueOf(month); } if (day < 10) { dayC = "0" + String.valueOf(day); }
        int hour = cal.get(Calendar.HOUR_OF_DAY); int minute = cal.get(Calendar.MINUTE);
        String hourC = String.valueOf(hour); String minuteC = String.valueOf(minute);
        if (hour < 10) { hourC = "0" + String.valueOf(hour); }
        if (minute < 10) { minuteC = "0" + String.valueOf(minute); }
        String second="59";
        String timestamp = yearC + "-" + monthC + "-" + dayC + " " + hourC + ":" + minuteC + ":" + second ;
        Log.d("現在日期時間",yearC+monthC+dayC+hourC+minuteC);return timestamp;
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{
            // Stored in appState.handler so other code can send message 1001. That message hides
            // the loading views, opens the gate and runs initViews and setListeners again.
            Handler loadHandler = new Handler(){
                @Override public void handleMessage (Message msg) {
                    // Another screen can post 1001 through appState.handler to hide the
                    // loading view and rebuild views and listeners.
                    if (msg.what == 1001) {
                        //hidden loading view
                        appState.loadingView.setVisibility(View.GONE);
                        appState.loadingFlag = true; StickyNoteEditFragment2.this.initViews(); StickyNoteEditFragment2.this.setListeners();
                        appState.hideLoadingViews();
                    }
                }
            };
            appState.handler = loadHandler;
            initViews(); setListeners();
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override public void run() {
                    // After loadingDelay the gate that onCreateView closed is opened again, and
                    // clickCount is reset so the close button can fire once.
                    appState.loadingFlag = true; appState.clickCount = 0;
                    appState.hideLoadingViews();
                }
            }; handler.postDelayed(runnable, appState.loadingDelay);
        }catch (Exception e){ e.printStackTrace(); Log.d("EditorCreativeToolsStickyNotesEditTag", "onActivityCreated Exception"); }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsstickynotesedittag, container, false);
        appState = (MyGlobalValue) getActivity().getApplication();
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        // Buttons ignore taps until the delayed runnable in onActivityCreated sets this flag
        // again.
        appState.loadingFlag = false;
        return rootView;
    }

    /**
     * Posts the note in the background, then always sends a select request in onPostExecute,
     * whatever the upload returned. Like any AsyncTask, it must be executed from the UI thread.
     */
    final class UploadNoteTask extends AsyncTask {
        ProgressDialog dialog;
        Bitmap bitmap;
        /**
         * The constructor replaces this initial map with the caller's map.
         */
        Map<String, String> params = new HashMap<String, String>(6);

        public UploadNoteTask(Bitmap bitmap, Map<String, String> params) {
            this.bitmap = bitmap;
            this.params = params;
        }

        /**
         * Writes a multipart body: a "pic" part that is always present and is empty when there is
         * no bitmap, one part per parameter, then the closing boundary. Returns the response body,
         * or "" when any exception is logged. postDataString holds the same text for logging,
         * without the image bytes.
         */
        private String uploadNote(){
            String serverResponseMessage = "";
            try{
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ByteArrayInputStream inputStream = null;
                if(bitmap != null){
                    //convert image to byte array
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] bitmapData = byteArrayOutputStream.toByteArray();
                    inputStream = new ByteArrayInputStream(bitmapData);
                }
                String end = "\r\n";
                String twoHyphens = "--";
                String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";

                int bufferSize;
                byte[] buffer;

                URL connectURL = new URL("https://notes.example/store/Note");
                HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
                if(appState.loginToken != null && appState.loginToken != ""){
                    CookieManager cookieManager = new CookieManager();
                    // Only the first cookie parsed from appState.loginToken is sent.
                    List<HttpCookie> cookies = HttpCookie.parse(appState.loginToken);
                    // HttpCookie.parse throws on a malformed header; the catch below logs it and
                    // the method returns "".
                    cookieManager.getCookieStore().add(null, cookies.get(0));
                    conn.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
                    Log.d("getCookieum2", "20180602 cookie set");
                }
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                // Versions below KitKat ask the server to close the connection; later versions ask
                // to keep it open.
                conn.setRequestProperty("Connection", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
                DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

                //for the picture file
                String postDataString = "";
                outputStream.writeBytes(twoHyphens + boundary + end);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\""+end);
                postDataString += twoHyphens + boundary + end;
                postDataString += "Content-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"" + "\r\n";
                outputStream.writeBytes("Content-Type: image/jpg"+end);
                outputStream.writeBytes(end);
                postDataString += "Content-Type: image/jpg" +"\r\n";

                if(bitmap != null){
                    // available() on a ByteArrayInputStream gives the bytes left, so the image is
                    // copied in chunks of at most 256 KB. A 307200-byte image goes out as 262144
                    // bytes and then 45056. After that, a zero-length read returns 0 and the loop
                    // ends.
                    bufferSize = Math.min(inputStream.available(), (256*1024));
                    buffer = new byte[bufferSize];

                    //read file and write to it
                    while (inputStream.read(buffer, 0, bufferSize) > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                        bufferSize = Math.min(inputStream.available(), (256 * 1024));
                    }
                }
                outputStream.writeBytes(end);
                postDataString += end;

                //for the other params except the file
                for (String name : params.keySet()) {
                    String value = params.get(name);

                    outputStream.writeBytes(twoHyphens + boundary + end);
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + end);
                    outputStream.writeBytes(end);
                    // writeBytes keeps only the low byte of each char, so header lines hold ASCII,
                    // while values are encoded with getBytes in the platform charset (UTF-8 on
                    // Android) so non-ASCII titles and tags survive.
                    outputStream.write(value.getBytes());
                    outputStream.writeBytes(end);

                    postDataString += twoHyphens + boundary + end;
                    postDataString += "Content-Disposition: form-data; name=\"" + name + "\"" + end;
                    postDataString += end;
                    postDataString += value;
                    postDataString += end;
                }
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
                postDataString += twoHyphens + boundary + twoHyphens + end;
                //post data finish

                if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                    Log.d("EditorCreativeToolsStickyNotesEditTag", " 失敗狀態 " + conn.getResponseCode() );
                }
                Log.d("EditorCreativeToolsStickyNotesEditTag", " 狀態 " + conn.getResponseCode() );
                Log.d("EditorCreativeToolsStickyNotesEditTag", "20180602 summit : \n" + postDataString );

                InputStream serverResponseStream = conn.getInputStream();
                Log.d("EditorCreativeToolsStickyNotesEditTag","summit : 1");
                serverResponseMessage = readStream(serverResponseStream);
                Log.d("EditorCreativeToolsStickyNotesEditTag","summit : 2");

                Log.d("EditorCreativeToolsStickyNotesEditTag", " result " + serverResponseMessage);

                if(bitmap != null){
                    //close the streams
                    inputStream.close();
                }
                serverResponseStream.close();
                outputStream.flush();
                outputStream.close();

            }catch (Exception e){ Log.d("EditorCreativeToolsStickyNotesEditTag", "error :" + e); }

            return serverResponseMessage;
        }

        /**
         * Joins the response lines with no separators and closes the stream even if reading fails.
         */
        private String readStream(InputStream is) {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            try {
                // Read Server Response
                while ((line = rd.readLine()) != null) {
                    // Append server response in string
                    response.append(line);
                }
            } catch (IOException e) { e.printStackTrace();
            }finally {
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            return response.toString();
        }

        @Override protected Object doInBackground(Object[] objects) {
            String result = uploadNote();
            return result;
        }
        @Override protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("Please Wait....");
            // Shows the shared progress view while the upload runs.
            appState.progressView.setVisibility(View.VISIBLE);

        }

        @Override protected void onPostExecute(Object result) {
            String output = (String) result;
            super.onPostExecute(output);
            if (dialog != null) { dialog.dismiss(); }
            // Queries the notes of the current project so that SaveNoteListener can refresh the
            // shared state and leave the screen.
            ApiRequestTask apiRequestTask = new ApiRequestTask(getContext(), MyGlobalValue.getActivity(), new SaveNoteParams(StickyNoteEditFragment2.this, "select", appState.projectUid+""));
            apiRequestTask.responseListener = new SaveNoteListener(StickyNoteEditFragment2.this);
            apiRequestTask.setRequestType("0").cookie = appState.loginToken;
            // Running on the thread-pool executor keeps this request from waiting behind other
            // serially executed AsyncTasks.
            apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://notes.example/store/Note");
        }
    }
}
