/*
 * Lets the user edit one field of a book project (name, author or introduction, chosen by the
 * "mytype" argument), prefilled from the project JSON shared through the MyGlobalValue application
 * object. setupViews must run before loadBookData, because loadBookData fills and wires the views
 * that setupViews finds. On save, the edited text replaces one cached field, every field is put
 * into globalValue.projectParams, and SubmitProjectTask posts them with the cover image as a
 * multipart form. After a successful post it fetches the project again through ApiRequestTask,
 * stores the reply back in globalValue and broadcasts the saved summary. The close button, the
 * loading views and a reload handler are coordinated through loadingFlag, clickCount and handler
 * on globalValue.
 */
package com.galmebex.ccstore;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that caches every project field, not only the edited one, so that a save can resend
 * the whole record with a single value changed.
 */
public final class BookInformationEditFragment extends Fragment {
    MyGlobalValue globalValue;

    private View rootView;
    /**
     * Filled by loadBookData from the project JSON; on save all of them are resent unchanged
     * except the one that was edited.
     */
    private String title, author, contentRating, isFree, contentType,chapterPoint,ver;
    String summary;
    private String account, status, projectUid, imgCover, isPublished;
    private FrameLayout statusBarView;
    private ImageView closeButton,saveImage;
    private TextView titleView,saveText,countView;
    private EditText inputEdit;
    private JSONObject bookJson;
    private JSONArray versions;
    String editType;
    /**
     * Limit for the counter text and the trimming text watcher, applied to every edit type; name
     * and author also get stricter length filters in loadBookData.
     */
    private int maxLength=300;
    /**
     * The edit type is stored under "mytype", which setupViews reads into editType; loadBookData
     * and the save listener recognise only "bookName", "bookAuthor" and "bookIntroduction".
     */
    public static BookInformationEditFragment newInstance(String myText) {
        BookInformationEditFragment fragment = new BookInformationEditFragment();
        // 建立Bundle物件存放要傳遞的資料。
        Bundle bundle = new Bundle();
        // 把傳遞進來的資料放入bundle中
        bundle.putString("mytype", myText);
        fragment.setArguments(bundle);
        return fragment;
    }
    public static PageType getPageType() {
        return PageType.EditorBookInformationEdit;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_bookinformationedit, container, false);
        // The application object must be a MyGlobalValue or this cast throws; loadingFlag stays
        // false, so the close button does nothing until the delayed runnable in onActivityCreated
        // sets it again.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        globalValue.loadingFlag = false;

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Registered on globalValue so that other code can send message 1001 to rebuild the
            // views and reload the project data; any other message code is ignored.
            Handler getDataHandler = new Handler() {
                public void handleMessage(Message message) {
                    switch(message.what) {
                        case 1001:
                            globalValue.loadingView.setVisibility(View.GONE);
                            globalValue.loadingFlag = true;
                            setupViews();
                            loadBookData();
                            globalValue.hideLoadingViews();
                            break;
                    }

                }
            };
            globalValue.handler = getDataHandler;
            // The views are also built and filled right away, without waiting for message 1001.
            setupViews();
            loadBookData();
            Handler handler2 = new Handler();
            // After loadingDelay the close button is enabled again: loadingFlag becomes true and
            // clickCount returns to 0, so the next click counts as the first.
            handler2.postDelayed(new Runnable() {
                public void run() {
                    globalValue.loadingFlag = true;
                    globalValue.clickCount = 0;
                    globalValue.hideLoadingViews();
                }
            }, globalValue.loadingDelay);
        } catch (Exception e) {
            Log.d("EditorBookInformationEdit", "onActivityCreated Exception");
        }
    }
    private void setupViews() {
        MyGlobalValue.readerType=PageType.EditorBookInformationEdit;
        this.globalValue.contentRoot.setVisibility(View.GONE);
        // Reads the platform status_bar_height dimension by name so that the spacer view is
        // exactly as tall as the status bar; -1 in the layout params is MATCH_PARENT width.
        @SuppressLint("InternalInsetResource") int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);
        statusBarView = (FrameLayout)this.rootView.findViewById(R.id.fragment_editor_bookinformationedit_statusbar);
        RelativeLayout.LayoutParams statusLllayoutParams = new RelativeLayout.LayoutParams(-1, statusBarHeight);
        statusBarView.setLayoutParams(statusLllayoutParams);
        // On Lollipop and later, the layout is drawn under a transparent status bar, and the
        // spacer sized above keeps the content below it.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // getArguments() returns null if the fragment was not made through newInstance; the
        // resulting exception ends the try block in onActivityCreated.
        this.editType = getArguments().getString("mytype");
        this.closeButton = (ImageView) this.rootView.findViewById(R.id.editorBookin_x_btn);
        MyGlobalValue.expandTouchArea(closeButton);
        this.titleView = (TextView) this.rootView.findViewById(R.id.title);
        this.saveText = (TextView) this.rootView.findViewById(R.id.save_tv);
        this.inputEdit = (EditText) this.rootView.findViewById(R.id.edittext);
        this.countView = (TextView) this.rootView.findViewById(R.id.edittext_tv);
        this.saveImage = (ImageView) this.rootView.findViewById(R.id.save_img);
    }

    /**
     * Takes its data from globalValue.projectJson, so a reload after a save shows whatever the
     * ShowProject reply stored there.
     */
    private void loadBookData() {
        this.bookJson = globalValue.projectJson;
        try {
            this.account=globalValue.account;
            this.author = this.bookJson.get("author").toString();
            this.isFree = this.bookJson.get("isfree").toString();
            this.contentRating = this.bookJson.get("contentrating").toString();
            this.contentType = this.bookJson.get("contenttype").toString();
            // chapterpoint is only read for content type "2", matching the save listener, which
            // only sends it in that case; a missing key throws JSONException and falls back to
            // "0".
            if(globalValue.contentType.equals("2")){
                try {
                    this.chapterPoint = this.bookJson.get("chapterpoint").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.chapterPoint="0";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.ver = this.bookJson.get("ver").toString();
            // "ver" must be a non-empty array of version objects; otherwise getJSONArray or
            // getJSONObject(0) throws, and the catch skips the prefill and the counter text while
            // the listeners below are still attached.
            this.versions = this.bookJson.getJSONArray("ver");
            // Finds the version with the largest ver_no, parsed as a float. The comparison is
            // strict, so ties keep the earlier index: for ver_no "1.0", "1.2", "1.2" maxIndex ends
            // at 1. A non-numeric ver_no throws and is caught by the generic catch.
            int maxIndex = 0;
            JSONObject versionJson = this.versions.getJSONObject(0);
            float maxVersion = Float.parseFloat(versionJson.getString("ver_no"));
            Log.d("EditorBookInData", "length : " + this.versions.length());

            // 找出 ver_no 最大的版本
            for(int index = 0; index < this.versions.length(); ++index) {
                versionJson = this.versions.getJSONObject(index);
                float versionNo = Float.parseFloat(versionJson.getString("ver_no"));
                Log.d("EditorBookInData", "verNoTemp : " + versionNo + " ,verNoMax : " + maxVersion + " VS : " + (versionNo > maxVersion));
                if ((versionNo > maxVersion)) {
                    Log.d("EditorBookInData", "maxItem : " + index);
                    maxIndex = index;
                    maxVersion = versionNo;
                }
            }
            // Title, summary and cover are taken from that newest version, not from the top level
            // of the project JSON.
            this.title = this.versions.getJSONObject(maxIndex).getString("title").toString();
            this.summary = this.versions.getJSONObject(maxIndex).getString("summary").toString();
            this.imgCover = (this.versions.getJSONObject(maxIndex).getString("imgcover") != null) ? this.versions.getJSONObject(maxIndex).getString("imgcover"):"";
            this.projectUid =globalValue.projectUid + "";
            this.status = this.bookJson.get("status_status").toString();
            this.isPublished = this.bookJson.get("ispublished").toString();
            // Maps editType through a switch on its hashCode, and each case confirms the match
            // with equals; any other type leaves typeIndex at -1, so the field is neither titled
            // nor prefilled.
            byte typeIndex = -1;
            switch(this.editType.hashCode()) {
                case 1782101460:
                    if (this.editType.equals("bookAuthor")) {
                        typeIndex = 1;
                    }
                    break;
                case 2004454676:
                    if (this.editType.equals("bookName")) {
                        typeIndex = 0;
                    }
                    break;
                case 1433915811:
                    if (this.editType.equals("bookIntroduction")) {
                        typeIndex = 2;
                    }
            }
            // Name input is capped at 30 characters and author at 20 by length filters; the
            // introduction gets no filter and relies on the text watcher's maxLength check.
            switch(typeIndex) {
                case 0:
                    this.titleView.setText("修改書名");
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(30);
                    this.inputEdit.setFilters(filterArray);
                    this.inputEdit.setText(this.title);
                    break;
                case 1:
                    this.titleView.setText("修改作者");
                    InputFilter[] filterArray2 = new InputFilter[1];
                    filterArray2[0] = new InputFilter.LengthFilter(20);
                    this.inputEdit.setFilters(filterArray2);
                    this.inputEdit.setText(this.author);
                    break;
                case 2:
                    this.titleView.setText("修改簡介");
                    // Removes U+FFFD replacement characters from the stored summary before it is
                    // shown.
                    String summaryStr=this.summary.replace("\uFFFD","");
                    this.inputEdit.setText(summaryStr);
                    break;
            }

            Log.d("EditorBookInformationEdit","簡介字數 "+maxIndex+" : "+inputEdit.getText().toString().length());
            // The counter reads current length over maxLength, for example "12/300" for a
            // 12-character title.
            this.countView.setText(inputEdit.getText().toString().length()+"/"+this.maxLength);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selStart,selEnd;
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
                lastText = text;
            }

            // The counter is updated on every change. When the text grows past maxLength, the
            // character just before the cursor is removed through the end of the selection, the
            // text is set again, and the cursor is put back at the old selection end; setting the
            // text runs this watcher once more.
            public void afterTextChanged(Editable editable) {
                int limit = maxLength;
                int length = editable.length();
                countView.setText(editable.length()+ "/" + maxLength);
                selStart = inputEdit.getSelectionStart();
                selEnd = inputEdit.getSelectionEnd();
                if(lastText.length()>maxLength){
                    editable.delete(selStart - 1, selEnd);
                    int selection=selEnd;
                    inputEdit.setText(editable);
                    inputEdit.setSelection(selection);
                }
            }
        });

        this.saveText.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
                // Hides the soft keyboard before the edited value is read and the upload is
                // scheduled.
                int word = inputEdit.getText().toString().length();
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                Log.d("EditorBookInformationEdit","edittext : "+inputEdit.getText().toString());
                // Uses the same hash-then-equals mapping as loadBookData, so an unrecognised
                // editType saves the cached fields unchanged.
                byte typeIndex = -1;
                switch(editType.hashCode()) {
                    case 1782101460:
                        if (editType.equals("bookAuthor")) {
                            typeIndex = 1;
                        }
                        break;
                    case 2004454676:
                        if (editType.equals("bookName")) {
                            typeIndex = 0;
                        }
                        break;
                    case 1433915811:
                        if (editType.equals("bookIntroduction")) {
                            typeIndex = 2;
                        }
                }

                // Only the edited field is replaced; author and summary are also mirrored into
                // globalValue, and the title is not.
                switch(typeIndex) {
                    case 0:
                        title = inputEdit.getText().toString();
                        break;
                    case 1:
                        globalValue.author=inputEdit.getText().toString();
                        author = inputEdit.getText().toString();
                        break;
                    case 2:
                        // The regex "\\n" matches a line feed, so every line break is sent as
                        // CRLF: "a\nb" becomes "a\r\nb".
                        String summarydata= inputEdit.getText().toString().replaceAll("\\n","\r\n");
                        globalValue.summary=summarydata;
                        summary = summarydata;
                        break;
                }

                // Holds the full project record so that the server receives every field and not
                // only the changed one; chapterpoint is added only for content type "2", as in
                // loadBookData.
                Map<String, String> varMap = new HashMap(11);
                varMap.put("account",globalValue.account.toString());
                varMap.put("title", title);
                varMap.put("author", author );
                varMap.put("summary", summary);
                varMap.put("contenttype", contentType);
                varMap.put("contentrating", contentRating);
                varMap.put("isfree", isFree);
                varMap.put("imgcover", imgCover);
                varMap.put("project_uid", String.valueOf(globalValue.projectUid));
                varMap.put("status", status);
                varMap.put("ispublished", isPublished);
                varMap.put("main_category", globalValue.mainCategory);
                varMap.put("sub_category", globalValue.subCategory);
                varMap.put("language", globalValue.language);
                if(globalValue.contentType.equals("2")){
                    varMap.put("chapterpoint", chapterPoint);
                }
                // submitProject reads the parameters from globalValue, not from this local map.
                globalValue.projectParams = varMap;

                Handler handler = new Handler();
                // The upload task is created and started 200 ms later on the main thread, where
                // AsyncTask requires execute to be called.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        (new SubmitProjectTask()).execute(new String[0]);
                    }
                }, 200L);
            }
        });
        this.inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consumes Enter key events while editing name or author, which keeps those fields
                // to one line; the introduction passes Enter through, and IME actions with a null
                // event are not consumed.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && (editType.equals("bookName") || editType.equals("bookAuthor"));
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Every click is counted, but only the first click while loadingFlag is true goes
                // back; loadingFlag is cleared at once so further clicks are ignored until it is
                // set again.
                globalValue.clickCount = globalValue.clickCount + 1;
                if (globalValue.loadingFlag && globalValue.clickCount ==1) {
                    globalValue.loadingFlag = false;
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    Handler handler = new Handler();
                    // Goes back after backDelay, and the null check covers a fragment that was
                    // detached during the delay; clickCount is not reset here, only in
                    // onActivityCreated's delayed runnable.
                    handler.postDelayed(new Runnable() {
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
    }

    /**
     * doInBackground runs the multipart upload off the main thread, and onPostExecute then runs on
     * the main thread with its result.
     */
    public final class SubmitProjectTask extends AsyncTask {
        ProgressDialog progressDialog;

        SubmitProjectTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setMessage("Please Wait....");
            // The progress view is hidden again in this task only on the upload-failure path.
            globalValue.progressView.setVisibility(View.VISIBLE);
        }

        protected final Object doInBackground(Object[] params) {
            return this.submitProject();
        }

        /**
         * submitProject returns null when the upload failed; the user is told and nothing is
         * reloaded. Otherwise the project is fetched again with only account and project_uid.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute((String)result);
            if (result == null) {
                globalValue.progressView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            // A second request reloads the saved project, sending only account and project_uid.
            final Context context = getContext();
            ApiRequestTask requestTask;
            (requestTask = (new ApiRequestTask(context, MyGlobalValue.getActivity(),
                    new ApiRequestTask.ParamsProvider() {
                        public final String[] getParamNames() {
                            return (new String[]{"account","project_uid"});
                        }

                        public final String[] getParamValues() {
                            return (new String[]{globalValue.account, globalValue.projectUid+""});
                        }
                    })))
                    .responseListener = new ApiRequestTask.ResponseListener() {
                        public final void onResponse(String response) {
                            try {
                                if (response != null) {
                                    JSONObject responseJson;
                                    // Success is judged by the "status" field inside the JSON
                                    // body, compared as the string "200".
                                    if ((responseJson = new JSONObject(response)).get("status").toString().equals("200")) {
                                        Log.d("EditorBookInformationEdit", "content : " + response);

                                        // Replacing globalValue.projectJson means the next
                                        // loadBookData shows the saved values; contentType and
                                        // language are refreshed from the same reply.
                                        globalValue.projectJson = responseJson;
                                        globalValue.needsRefresh=false;
                                        globalValue.contentType = responseJson.get("contenttype").toString();
                                        Log.d("EditorBookInformationEdit","語系 : "+responseJson.get("language").toString());
                                        globalValue.language = responseJson.get("language").toString();
                                        Log.d("EditorBookInformationEdit","20180803 01 ");
                                        // The broadcast carries the saved summary under the
                                        // "summarydata" extra.
                                        Intent intent = new Intent("EditorBookInformationData_updata");
                                        intent.putExtra("summarydata", summary);
                                        context.sendBroadcast(intent);
                                        Log.d("EditorBookInformationEdit","20180803 02 ");
                                    } else {
                                        Toast.makeText(getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }

                                // A null response shows a message asking the user to check the
                                // network connection.
                                Toast.makeText(getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
            (requestTask = requestTask.setRequestType("0")).cookie = globalValue.loginToken;
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (
                    new String[]{"https://story.galmebex.com/dcstore/ShowProject"}));

        }
        /**
         * Builds a multipart/form-data body by hand and returns "" on success or null on any
         * exception, which onPostExecute uses to choose between reloading and showing an error.
         */
        private  String submitProject() {
            String urlString = "https://story.galmebex.com/dcstore/AddProject";
            // Every part starts with "--" plus this boundary and CRLF, and the body ends with "--"
            // boundary "--"; the boundary text must not occur inside any value.
            String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";
            String lineEnd = "\r\n";
            String newLine = "\r\n";
            String formLog = "";
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();


                // Only the first cookie parsed from the login token is stored, then sent as a
                // single Cookie header joined with ";".
                if (globalValue.loginToken != null && globalValue.loginToken != "") {
                    CookieManager cookieManager = new CookieManager();
                    CookieStore cookieStore = cookieManager.getCookieStore();
                    cookieStore.add(null,
                            HttpCookie.parse(globalValue.loginToken)
                                    .get(0));
                    connection.setRequestProperty("Cookie", TextUtils.join(";",
                            cookieManager.getCookieStore().getCookies()));
                    Log.d("getCookieum2", " 有帶著 cookie 去要資料");

                }

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // Connections are closed after the request before KitKat and kept alive from
                // KitKat on.
                connection.setRequestProperty("Connection",
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ?
                                "close" : "Keep-Alive");
                connection.setRequestProperty("Charset", "utf-8");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                ByteArrayOutputStream imageBytesStream = new ByteArrayOutputStream();
                // The cover bitmap is encoded as PNG, for which the quality argument is ignored,
                // and the whole image is held in memory before it is sent.
                globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageBytesStream);
                byte[] imageBytes = imageBytesStream.toByteArray();
                ByteArrayInputStream imageStream = new ByteArrayInputStream(imageBytes);
                outputStream.writeBytes("--"+boundary+lineEnd) ;
                outputStream.writeBytes("Content-Disposition: form-data; name=\"imgcover\"; filename=\"user-profile.jpg\""+newLine);
                formLog=formLog+"--"+boundary+lineEnd;
                formLog=formLog+"Content-Disposition: form-data; name=\"imgcover\"; filename=\"imgcover.jpg\"\r\n";
                outputStream.writeBytes("Content-Type: image/jpg"+newLine);
                outputStream.writeBytes(lineEnd);
                formLog=formLog+"Content-Type: image/jpg\r\n";
                // Copies the image in chunks of at most 262144 bytes. For a 600000-byte image the
                // writes are 262144, 262144 and 75712 bytes; chunkSize then becomes 0, the read
                // returns no more bytes and the loop ends.
                int chunkSize = Math.min(imageStream.available(), 262144);
                byte[] buffer = new byte[chunkSize];

                for(int bytesRead = imageStream.read(buffer, 0, chunkSize); bytesRead > 0; bytesRead = imageStream.read(buffer, 0, chunkSize)) {
                    outputStream.write(buffer, 0, chunkSize);
                    chunkSize = Math.min(imageStream.available(), 262144);
                }

                outputStream.writeBytes(lineEnd);
                formLog=formLog+lineEnd;
                // Parts are written in HashMap iteration order, not the order the fields were put
                // into the map. A null value throws in getBytes(); the exception is logged and the
                // task reports the failure instead of reloading the project.
                Iterator keys = globalValue.projectParams.keySet().iterator();
                while(keys.hasNext()) {
                    String key = (String)keys.next();
                    String value = globalValue.projectParams.get(key);
                    outputStream.writeBytes("--"+boundary+lineEnd) ;
                    formLog=formLog+"--"+"Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32"+lineEnd;
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + newLine);
                    formLog=formLog+"Content-Disposition: form-data; name=\"" + key + "\"" + newLine;
                    outputStream.writeBytes(newLine);
                    formLog=formLog+newLine;

                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    outputStream.write(value.getBytes());
                    outputStream.writeBytes(lineEnd);
                    formLog=formLog+value+newLine;
                }

                // The closing boundary line ends the form; no part may be written after it.
                outputStream.writeBytes("--" + "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32" + "--" + lineEnd);
                formLog=formLog+"--"+boundary+"--"+lineEnd;
                // getResponseCode sends the request and waits for the status; a status other than
                // 200 is only logged here, but getInputStream then throws for error statuses,
                // which sends the method to the catch and returns null.
                if (200 != connection.getResponseCode()) {
                    Log.d("EditorBookInData", " 失敗狀態 " + connection.getResponseCode());
                }

                Log.d("EditorBookInData", " 狀態 " + connection.getResponseCode());
                Log.d("EditorBookInData", "summit : " + formLog);
                // The response body is never read, and the method returns "" on success.
                InputStream inputStream = connection.getInputStream();

                Log.d("EditorBookInData", "summit : 1");

                Log.d("EditorBookInData", "summit : 2");
                String result ="";
                Log.d("EditorBookInData", " result " + result);
                Log.d("EditorBookInData", "summit : " + formLog);
                // The streams are closed only on the success path; an exception skips these lines.
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                return "";
            } catch (Exception e) {
                // Any failure, including an upload error, a missing cover bitmap or a null form
                // value, is logged and ends with null.
                Log.d("EditorBookInData", "error :" + e);
            }
            return null;
        }

    }
}
