/*
 * Collects a new book's title, author and summary from three text fields, caps each field's length
 * with live counters, and on "next" uploads a new project to the server as a hand-built multipart
 * POST with a default cover image. onCreateView inflates the layout and binds the shared
 * MyGlobalValue application object. onActivityCreated then looks up views and wires listeners, and
 * stores a handler that repeats that setup on message 1001. Form values, request parameters, the
 * cover bitmap, loading flags and the fragment manager all pass through that shared object. After
 * a successful upload, UploadProjectTask fetches the account's project list, stores it globally
 * and switches to the editor home page.
 */
package com.galmebex.ccstore;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the add-book form; it is created through newInstance and identified to the page
 * switcher by getPageType.
 */
public final class EditorAddBookFragment extends Fragment {

    /**
     * Application object cast in onCreateView; initViews, the listeners and UploadProjectTask all
     * read and write it, so it must be set before onActivityCreated runs.
     */
    MyGlobalValue globalValue;
    private View rootView;
     private FrameLayout statusBarView;//statusBar
    private RelativeLayout maskLayout ;
    private ProgressBar maskProgressBar;
    private TextView nameTv1,nameTv2,nameTv3;
    private TextView authorTv1,authorTv2,authorTv3;
    private TextView introTv1,introTv2,introTv3;
    private TextView previousButton,nextButton;

    private  EditText nameEditText , authorEditText , introEditText;

    /**
     * Character limit shared by the name and author fields; their counters show it as the
     * denominator, e.g. "12/30".
     */
    private int nameMaxLength = 30;
    /**
     * Character limit for the summary field, shown as "n/300" in its counter.
     */
    private int introMaxLength = 300;

    public EditorAddBookFragment() {
        // Required empty public constructor
    }
    public static EditorAddBookFragment newInstance() {
        EditorAddBookFragment fragment = new EditorAddBookFragment();
        return fragment;
    }
    /**
     * Used in onPostExecute as the page being left when switching to the editor home.
     */
    public static PageType getPageType(){
        return PageType.EditorAddBookName;
    }
    /**
     * Must run after onCreateView has set rootView; the form fields and buttons are looked up
     * through getActivity().findViewById, so they must already be in the activity's view
     * hierarchy.
     */
    private void initViews()  {

        // readerType is static and records this page as current; the shared content root is hidden
        // while this form shows.
        MyGlobalValue.readerType = PageType.EditorAddBookName;
        globalValue.contentRoot.setVisibility(View.GONE);



        //statusBar設定
        int result = 0;
        // Reads the platform's status bar height in pixels so the spacer view below matches it; on
        // Lollipop and later the content is laid out fullscreen, and the spacer keeps the form
        // from sitting under the status bar.
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = getActivity().getResources().getDimensionPixelSize(resourceId);
        statusBarView = (FrameLayout)rootView.findViewById(R.id.fragment_editor_addbookname_statusbar);

        // The spacer fills the parent's width and is exactly one status bar tall.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                result);
        statusBarView.setLayoutParams(lParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // lay out the content behind the status bar
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.frame));
        }
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the fields stay
        // reachable instead of being covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The mask is published on the global object so other code can show or hide it; the empty
        // click listener makes it clickable, so it consumes taps and views beneath it get none
        // while it is visible.
        maskLayout = (RelativeLayout)rootView.findViewById(R.id.EdirorAddBookName_Mask);
        globalValue.maskView = maskLayout;
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        // Published globally alongside the mask so shared loading code can reach it.
        maskProgressBar = (ProgressBar)rootView.findViewById(R.id.EdirorAddBookName_Mask_progressbar);
        globalValue.maskProgressBar =  maskProgressBar;



        previousButton = (TextView)getActivity().findViewById(R.id.EditorAddBookName_button_Previous);
        MyGlobalValue.expandTouchArea(previousButton);

        nameTv1 = (TextView)getActivity().findViewById(R.id.addbookName_tv1);
        nameTv2 = (TextView)getActivity().findViewById(R.id.addbookName_tv2);
        nameTv3 = (TextView)getActivity().findViewById(R.id.addbookName_tv3);

        authorTv1 = (TextView)getActivity().findViewById(R.id.addbookAuthor_tv1);
        authorTv2 = (TextView)getActivity().findViewById(R.id.addbookAuthor_tv2);
        authorTv3 = (TextView)getActivity().findViewById(R.id.addbookAuthor_tv3);

        introTv1 = (TextView)getActivity().findViewById(R.id.addbookIntroduction_tv1);
        introTv2 = (TextView)getActivity().findViewById(R.id.addbookIntroduction_tv2);
        introTv3 = (TextView)getActivity().findViewById(R.id.addbookIntroduction_tv3);

        nameEditText = (EditText)getActivity().findViewById(R.id.addbookName_et);
        authorEditText = (EditText)getActivity().findViewById(R.id.addbookAuthor_et);
        introEditText = (EditText)getActivity().findViewById(R.id.addbookIntroduction_et);

        nextButton = (TextView)getActivity().findViewById(R.id.EditorAddBookName_button_next);
        MyGlobalValue.expandTouchArea(nextButton);
    }
    /**
     * Dereferences the views found by initViews, so it must run after that; it ends by sending the
     * screen-view event.
     */
    private void  setListeners()  {

        previousButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Two guards gate going back: loadingFlag must be true, and this must be the first
                // tap since clickCount was last reset. For example, the first tap after the
                // delayed reset in onActivityCreated makes clickCount 1 and schedules the back
                // press; a second tap makes it 2 and does nothing.
                globalValue.clickCount = globalValue.clickCount + 1;
                if ( (globalValue.loadingFlag == true)&& (globalValue.clickCount == 1)) {
                    // Cleared at once so other loading-gated actions are blocked during the
                    // backDelay wait; the runnable sets it back to true.
                    globalValue.loadingFlag = false;
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            globalValue.loadingFlag = true;
                            // The fragment can be detached during the delay, and getActivity then
                            // returns null, so the back press is skipped.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).onBackPressed();
                            }
                        }
                    }, globalValue.backDelay);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are checked in order: name, then author, then summary. The first one that
                // is empty after trimming shows its own toast, so a whitespace-only entry counts
                // as empty. The stored values themselves are not trimmed.
                if (nameEditText.getText().toString().trim().length() != 0) {
                    if (authorEditText.getText().toString().trim().length() != 0) {
                        if (introEditText.getText().toString().trim().length() != 0) {


                            globalValue.bookTitle = nameEditText.getText().toString();
                            globalValue.bookAuthor = authorEditText.getText().toString();
                            Log.d("EditorAddBookName","簡介 : " + introEditText.getText().toString());
                            Log.d("EditorAddBookName","簡介 : " + introEditText.getText().toString().replaceAll("\\n","\r\n"));
                            // Each line feed becomes CR LF before sending, e.g. "a\nb" is sent as
                            // "a\r\nb".
                            globalValue.bookSummary = introEditText.getText().toString().replaceAll("\\n","\r\n");
                            // Resets per-project state: no cover path, and project uid 0 for a new
                            // project.
                            globalValue.coverPath = "";

                            globalValue.projectUid = 0;

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                            // Every entry here becomes a text part of the multipart body in
                            // uploadProject; because it is a HashMap, the order of those parts is
                            // not fixed.
                            Map<String, String> contentData = new HashMap<>(11);
                            contentData.put("account", globalValue.account.toString());

                            // Maps the selected category text to the contenttype code. The fixed
                            // placeholder literal gives "0", the localized novel, book and
                            // audiobook strings give "1", "2" and "3", and any other text also
                            // leaves "0".
                            String type = "0";
                            if (globalValue.categoryType.toString().equals("請選擇書籍類別")) {
                                type = "0";
                            } else if (globalValue.categoryType.toString().equals(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel))) {
                                type = "1";
                            } else if (globalValue.categoryType.toString().equals(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeBook))) {
                                type = "2";
                            } else if (globalValue.categoryType.toString().equals(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeAudioBook))) {
                                type = "3";
                            }


                            contentData.put("title", globalValue.bookTitle.toString());
                            contentData.put("author", globalValue.bookAuthor.toString());
                            contentData.put("summary", globalValue.bookSummary.toString());
                            contentData.put("contenttype", type.toString());
                            // These values are the same for every new project: rating, free flag,
                            // unpublished status, empty categories and language.
                            contentData.put("contentrating", "普級");
                            contentData.put("isfree", "1");
                            contentData.put("imgcover", "");
                            contentData.put("project_uid", "");
                            contentData.put("status", "0");
                            contentData.put("ispublished", "0");
                            contentData.put("main_category", "");
                            contentData.put("sub_category", "");
                            contentData.put("language", "繁體中文");

                            // Only contenttype "2" gets a chapterpoint field.
                            if (type.toString().equals("2")) {
                                contentData.put("chapterpoint", "1");
                            }
                            // Stored globally because uploadProject reads these parameters on the
                            // background thread.
                            globalValue.projectParams = contentData;

                            // The bundled default drawable becomes the cover bitmap that
                            // uploadProject compresses and sends as the file part.
                            Bitmap cover = BitmapFactory.decodeResource(getResources(), R.drawable.defaultcover);
                            globalValue.coverBitmap = cover;

                            // The Handler is bound to the UI thread's looper, so the task is
                            // created and executed on the UI thread 150 ms after the tap, as
                            // AsyncTask requires.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    UploadProjectTask task = new UploadProjectTask();
                                    task.execute();
                                }
                            }, 150);
                        } else {
                            Toast.makeText(getActivity(), "請填寫摘要", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "請填寫作者", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "請填寫書名", Toast.LENGTH_LONG).show();
                }
            }
        });


        // A hardware Enter key event is consumed by returning true, so it produces no action in
        // this single-line field. Soft-keyboard actions arrive with a null event and return false,
        // so default handling goes ahead.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from the soft keyboard
                int action = event != null ? event.getAction() : 0;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {


                    return true;
                } else {
                    return false;
                }
            }
        });

        // Same Enter handling as the name field; the summary field has no such listener.
        authorEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from the soft keyboard
                int action = event != null ? event.getAction() : 0;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {


                    return true;
                } else {
                    return false;
                }
            }
        });



        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        authorEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        introEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });


        // onTextChanged stores the same live CharSequence that afterTextChanged receives, so
        // previousText.length() is already the new length. The counter is refreshed on every
        // change, and when the length passes 30 the character just before the cursor, through the
        // selection end, is deleted before the text and cursor are set again.
        nameEditText.addTextChangedListener(new TextWatcher() {
            int selectionStart,selectionEnd;
            CharSequence previousText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                previousText = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                int checkLength = nameMaxLength;

                checkLength = nameMaxLength - s.length();
                nameTv3.setText(s.length()+"/" + nameMaxLength);

                selectionStart = nameEditText.getSelectionStart();
                selectionEnd = nameEditText.getSelectionEnd();
                if(previousText.length() > nameMaxLength){
                    s.delete(selectionStart - 1, selectionEnd);
                    nameEditText.setText(s);
                    nameEditText.setSelection(selectionEnd);
                }
            }
        });

        // Same trimming and counter logic as the name field, also capped at nameMaxLength, with
        // the count shown in authorTv3.
        authorEditText.addTextChangedListener(new TextWatcher() {
            int selectionStart,selectionEnd;
            CharSequence previousText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                previousText = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                int checkLength = nameMaxLength;

                checkLength = nameMaxLength - s.length();
                authorTv3.setText(s.length()+"/" + nameMaxLength);

                selectionStart = authorEditText.getSelectionStart();
                selectionEnd = authorEditText.getSelectionEnd();
                if(previousText.length() > nameMaxLength){
                    s.delete(selectionStart - 1, selectionEnd);
                    authorEditText.setText(s);
                    authorEditText.setSelection(selectionEnd);
                }
            }
        });

        // Same logic as the name field, but capped at introMaxLength (300) with the count shown in
        // introTv3.
        introEditText.addTextChangedListener(new TextWatcher() {
            int selectionStart,selectionEnd;
            CharSequence previousText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                previousText = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                int checkLength = introMaxLength;

                checkLength = introMaxLength - s.length();
                introTv3.setText(s.length()+"/" + introMaxLength);

                selectionStart = introEditText.getSelectionStart();
                selectionEnd = introEditText.getSelectionEnd();
                if(previousText.length() > introMaxLength){
                    s.delete(selectionStart - 1, selectionEnd);
                    introEditText.setText(s);
                    introEditText.setSelection(selectionEnd);
                }
            }
        });
        // Runs each time setListeners runs, including the re-setup triggered by message 1001.
        trackPageView();
    }


    /**
     * Setup order matters: the refresh handler is registered first, then views and listeners are
     * wired, then after loadingDelay the loading flag is set and the click counter reset. That
     * final step is what makes the previous button respond. Any exception during this setup is
     * only logged.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Other code can send message 1001 through globalValue.handler to hide the loading
            // view, re-enable loading-gated actions and run the view and listener setup again.
            Handler uiRefresh = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1001) {
                        globalValue.loadingView.setVisibility(View.GONE);
                        globalValue.loadingFlag = true;
                        initViews();
                        setListeners();
                        globalValue.hideLoadingViews();
                    }
                }
            };
            globalValue.handler = uiRefresh;
            initViews();
            setListeners();
            // Runs on the UI thread after loadingDelay; until then loadingFlag stays false, as set
            // in onCreateView, so taps on the previous button are ignored.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);
        }catch (Exception e){
            Log.d("EditorAddBookName","onActivityCreated Exception");
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_editor_addbookname, container, false);

        // The application object must be MyGlobalValue for this cast; loadingFlag starts false so
        // navigation stays blocked until onActivityCreated's delayed reset.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        globalValue.loadingFlag = false;
        return rootView;
    }

    /**
     * Uses the same category comparisons as the next button, but produces analytics labels instead
     * of codes; the placeholder or an unmatched category gives "0" in the reported screen path.
     */
    private void trackPageView() {
        String type = "0";
        if (globalValue.categoryType.toString().equals("請選擇書籍類別")) {
            type = "0";
        }else if (globalValue.categoryType.toString().equals(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeNovel))) {
            type = "讀小說";
        }else if (globalValue.categoryType.toString().equals(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeBook))) {
            type = "出版創作";
        }else if (globalValue.categoryType.toString().equals(MyGlobalValue.getActivity().createLocalizedContext().getResources().getString(R.string.ContenttypeAudioBook))) {
            type = "有聲書";
        }
        GaTracker.trackScreenView(getContext(), "創作/新增作品/" + type + "/新增作品");
    }

    /**
     * Raw AsyncTask: onPreExecute shows the shared progress view, doInBackground runs
     * uploadProject off the UI thread, and onPostExecute branches on whether the result is null.
     * As an inner class it uses the fragment's globalValue and getActivity.
     */
    public final class UploadProjectTask extends AsyncTask {
        ProgressDialog progressDialog;

        // 申明表達分隔符，定義數據分隔線
        private final String BOUNDARY = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32" ;

        // 申明新的字符串
        private final String END = "\r\n";
        /**
         * Multipart constants; the boundary in the Content-Type header must equal the one written
         * between parts.
         */
        private final String MULTIPART_FORM_DATA = "multipart/form-data";
        private final String fileParamName = "imgcover";
        private final String fileName = "user-profile.jpg";
        private final String showRecordsURL = "https://story.books.example/dcstore/ShowProjectList"; //書籍資料
        /**
         * Writes the multipart body by hand: first one file part holding the cover bitmap, then
         * one text part per projectParams entry, then the closing delimiter. showData mirrors the
         * same headers and text for logging but leaves out the image bytes. Returns "" on HTTP 200
         * and null on any exception.
         */
        private String uploadProject() {

            InputStream in = null;
            try {
                String strUrl = "https://story.books.example/dcstore/AddProject";

                URL url = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // loginToken is parsed as a cookie header string; only the first parsed cookie is
                // passed through a fresh CookieManager store and joined into the Cookie request
                // header.
                if (globalValue.loginToken != null && globalValue.loginToken != "") {
                    List<HttpCookie> cookies = HttpCookie.parse(globalValue.loginToken);
                    java.net.CookieManager cm = new CookieManager();
                    cm.getCookieStore().add(null, cookies.get(0));
                    connection.setRequestProperty("Cookie", TextUtils.join(";",  cm.getCookieStore().getCookies()));
                    Log.d("getCookieum2"," 有帶著 cookie 去要資料");
                }

                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // Keep-alive is requested only on KitKat and later; older versions ask the server
                // to close the connection.
                connection.setRequestProperty("Connection", Build.VERSION.SDK_INT
                        < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive");

                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA +"; boundary=" + BOUNDARY  );

                // Opening the output stream connects, so every request property must be set above
                // this line; setting one afterward would throw.
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is compressed as PNG, which is lossless, so the quality value of 100
                // has no effect; the whole image is held in memory as fileBytes.
                globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] fileBytes = baos.toByteArray();
                ByteArrayInputStream fileStream = new ByteArrayInputStream(fileBytes);

                // Each part is written in this order: delimiter line, Content-Disposition,
                // Content-Type, a blank line, the bytes, then CRLF.
                dos.writeBytes("--" + BOUNDARY + END);
                dos.writeBytes("Content-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\"" + fileName + "\"" + END);
                String showData;
                showData= "";
                showData += "--" + BOUNDARY + END;
                showData += "Content-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\"" + "imgcover.jpg" + "\"" + END;

                dos.writeBytes("Content-Type: image/jpg" + END);
                dos.writeBytes("\r\n");
                showData += "Content-Type: image/jpg" + END;

                // Copies the image in chunks of at most 256 KiB. For example, 600 KiB goes out as
                // 256, 256 and 88 KiB; then available() is 0, the read returns no bytes and the
                // loop ends. Writing bufferSize bytes relies on ByteArrayInputStream filling each
                // requested chunk completely.
                int bytesPerTransfer = 256*1024;
                int bytesAvailable;
                int bufferSize;
                byte[] buffer;
                bytesAvailable = fileStream.available();
                bufferSize = Math.min(bytesAvailable, bytesPerTransfer);
                buffer = new byte[bufferSize];
                int bytesRead = fileStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fileStream.available();
                    bufferSize = Math.min(bytesAvailable, bytesPerTransfer);
                    bytesRead = fileStream.read(buffer, 0, bufferSize);
                }
                dos.writeBytes(END);
                showData += END;

                Map<String, String> myMap = globalValue.projectParams;
                // Each parameter becomes a part with only a Content-Disposition header; getBytes
                // uses the platform default charset, which is UTF-8 on Android.
                for (String stringKey : myMap.keySet()){
                    String varValue = myMap.get(stringKey);

                    dos.writeBytes("--" + BOUNDARY + END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + stringKey + "\"" + END);
                    dos.writeBytes( END);
                    dos.write(varValue.getBytes());
                    dos.writeBytes(END);
                    showData += "--" + BOUNDARY + END;
                    showData += "Content-Disposition: form-data; name=\"" + stringKey + "\"" + END;
                    showData += END;
                    showData += varValue;
                    showData += END;
                }

                // The trailing "--" after the boundary marks the end of the multipart body.
                dos.writeBytes("--" + BOUNDARY + "--" + END);
                showData += "--" + BOUNDARY + "--" + END;

                // 判斷伺服器返回狀態碼是否爲200
                int responseCode = connection.getResponseCode();
                // A non-200 status is only logged here; getInputStream then throws for error
                // statuses, so the catch block returns null.
                if (HttpURLConnection.HTTP_OK != responseCode) {
                    Log.d("EditorBookInData"," 失敗狀態 "+ String.valueOf(responseCode));
                }

                Log.d("EditorBookInData"," 狀態 "+ String.valueOf(responseCode));
                String result;

                Log.d("EditorBookInData","summit : " + String.valueOf(showData));
                in = connection.getInputStream();
                Log.d("EditorBookInData","summit : 1");

                Log.d("EditorBookInData","summit : 2");
                // the response body is not read
                result = HttpURLConnection.HTTP_OK == responseCode ? "" : null;
                Log.d("EditorBookInData"," result " + String.valueOf(result));


                Log.d("EditorBookInData","summit : " + String.valueOf(showData));
                // Closes the response stream, then flushes and closes the request stream, on the
                // success path only.
                in.close();
                dos.flush();
                dos.close();
                return result;
            } catch (Exception e) {
                // Any failure (URL, I/O, a null bitmap or parameter map, cookie parsing) is logged
                // and reported as null, which onPostExecute treats as a failed upload.
                Log.d("EditorBookInData","error :" + String.valueOf(e));
                return null;
            }
        }

        /**
         * Shows the shared progress view before the upload starts; the ProgressDialog here is only
         * given a message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait....");
            globalValue.progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadProject();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is either "" (HTTP 200) or null, so the cast never fails.
            super.onPostExecute((String) o);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // uploadProject returns null on any exception or non-200 status, so the project
            // list is requested only after a successful upload.
            if ((String) o != null) {
                Context context = getContext();
                // Requests the project list for the current account, sending the single "account"
                // parameter.
                ApiRequestTask task1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {

                    @Override
                    public String[] getParamNames() {
                        return new String[]{
                                "account",
                        };
                    }

                    @Override
                    public String[] getParamValues() {
                        return new String[]{
                                globalValue.account
                        };
                    }
                });
                task1.responseListener = new ApiRequestTask.ResponseListener() {
                    @Override
                    public void onResponse(String data) {

                        try {
                            if (data != null) {
                                // Expects a JSON object whose "status" is "200" and whose "list"
                                // array replaces globalValue.editorProjects; any other status
                                // shows a generic toast, and a null body shows a connection toast.
                                JSONObject jsonObject1 = new JSONObject(data);
                                String status = jsonObject1.get("status").toString();
                                if (status.equals("200")) {

                                    JSONArray jsonArray2 = jsonObject1.getJSONArray("list");

                                    globalValue.editorProjects = jsonArray2;
                                    int countFragmentManager = globalValue.fragmentManager.getBackStackEntryCount();
                                    Log.d("EditorAddBookName","20180730 " + String.valueOf(countFragmentManager) );

                                    // Only when the static readerType is BookInformation, each
                                    // back-stack entry is popped by its id, inclusively, before
                                    // switching pages.
                                    if (globalValue.readerType == PageType.BookInformation) {
                                        if (countFragmentManager > 0) {
                                            for (int i = 0; i < countFragmentManager ; i++) {
                                                int id = globalValue.fragmentManager.getBackStackEntryAt(i).getId();
                                                // 1 = POP_BACK_STACK_INCLUSIVE
                                                globalValue.fragmentManager.popBackStack(id, 1);
                                            }
                                        }
                                    }

                                    // Replaces this page with a new editor home page.
                                    FragmentUtils.FragmentSwitcher.switchPage(
                                            getActivity(),
                                            EditorAddBookFragment.getPageType(),
                                            EditorHomeFragment.newInstance(),
                                            EditorHomeFragment.getPageType());


                                } else {
                                    Toast.makeText(getActivity(), "Something Went Wrong",  Toast.LENGTH_SHORT).show();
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

                // The request carries the login token as its cookie and runs on
                // THREAD_POOL_EXECUTOR, so it is not queued behind other AsyncTasks on the default
                // serial executor.
                ApiRequestTask requestTask = task1.setRequestType("");
                requestTask.cookie =  globalValue.loginToken;
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, showRecordsURL);
            } else {
                // On a failed upload the loading views are hidden and the user stays on the form,
                // with the entered text still there.
                globalValue.hideLoadingViews();
                Toast.makeText(getActivity(), "Something Went Wrong",  Toast.LENGTH_SHORT).show();
            }
        }
    }


}
