/*
 * Shows book categories, taken from the shared book-case data, as a single-choice list, and each
 * time the user picks a different category it rebuilds the project form and posts it to the
 * server. The constructor flattens the shelves into position-keyed name and url maps plus a
 * checked-flag list, and that same list becomes globalValue.checkedStates. Row binding and taps
 * keep globalValue's mainCategory, selectedTextView, selectedIconView and selectedCountView in
 * step. A tap that changes the selection calls submitProject, which stores the form in
 * globalValue.projectParams and starts UploadProjectTask. That task's uploadProject reads the form
 * back, together with globalValue.coverBitmap, on a background thread.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditorBookInformationListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "EditorBookInformationListAdapter1";
    /**
     * getItemViewType always returns this 0, so onCreateViewHolder always takes its inflating
     * branch.
     */
    private final int viewType = 0;

    private JSONObject bookInfo;
    private JSONArray versions;

    private Activity activity;
    private Context context;

    private MyGlobalValue globalValue;

    private List<String> categoryNames = new ArrayList<>();
    private Map<Integer, Map<String, String>> categoryAttributes = new HashMap<>();
    private Map<String, String> bookInfoMap = new HashMap<>();

    /**
     * classNames, classIds and checkedStates are parallel and indexed by the same flattened row
     * position; classNames holds book names and classIds holds book urls.
     */
    private Map<Integer, String> classNames = new HashMap<>();
    private Map<Integer, String> classIds = new HashMap<>();
    /**
     * The constructor hands this same list object to globalValue.checkedStates, so later changes
     * made through globalValue are the flags that rows are bound from.
     */
    private List<Boolean> checkedStates = new ArrayList<>();

    /**
     * Only "bookClass" and "bookClassification" fill the row maps; "bookTag" and any other value
     * leave them empty, so getItemCount returns 0.
     */
    private String classType;

    // 送出專案會用到的參數
    private String account;
    /**
     * These fields are filled by submitProject from globalValue.projectJson; the upload itself
     * reads globalValue.projectParams, not these fields.
     */
    private String title;
    private String author;
    private String summary;
    private String contentType;
    private String contentRating;
    private String isFree;
    private String imgCover;
    private String projectUid;
    private String status;
    private String isPublished;
    private String version;

    /**
     * Holds the most recently inflated row; submitProject hides the keyboard with this view's
     * window token, so at least one row must have been created before a submit.
     */
    private View itemLayoutView;

    public EditorBookInformationListAdapter2(Activity activity, Context context, String classType) {
        this.activity = activity;
        this.context = context;
        this.classType = classType;
        globalValue = (MyGlobalValue)this.activity.getApplication();

        switch (this.classType) {
            case "bookClass":
            case "bookClassification":
                // 本棚清單 -> 分類
                ArrayList<BookCaseData.Shelf> bookData = globalValue.bookCaseData.shelves;
                int count = 0;
                // Starting at 1 skips shelf 0, and count numbers rows across shelves. Example:
                // shelves holding 3, 2 and 1 books give rows 0 and 1 from shelf 1 and row 2 from
                // shelf 2.
                for (int i=1; i<bookData.size(); i++) {
                    ArrayList<BookCaseData.Shelf.Book> items = bookData.get(i).books;
                    for (int j=0; j<items.size(); j++) {
                        BookCaseData.Shelf.Book file = items.get(j);

                        classNames.put(count, file.name);
                        classIds.put(count, file.url);

                        // A row starts checked when its name equals the stored mainCategory, so a
                        // category chosen earlier shows as selected when the list is rebuilt.
                        if (globalValue.mainCategory != "" && globalValue.mainCategory.equals(classNames.get(count).toString())) {
                            checkedStates.add(true);
                        }
                        else {
                            checkedStates.add(false);
                        }

                        count++;
                    }
                }
                // Publishing the list lets the tap handlers clear or set any row's flag through
                // globalValue.
                globalValue.checkedStates = checkedStates;
                break;
            case "bookTag":
                // 目前無分類
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorbookinformationlist, parent, false);
            ItemViewHolder item = new ItemViewHolder(itemLayoutView);

            // Forwards row taps to itemClickListener when one is set; that field is
            // package-private and starts null.
            itemLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((String)(view.getTag()));
                    }
                }
            });
            return item;
        }

        // Reached only for view types other than 0, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ItemViewHolder) {
            // The thread's only job is to post the binding back with runOnUiThread, so all view
            // changes still happen on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ItemViewHolder) holder).itemView.setTag(position);
                            Log.d(logTag, classNames.get(position).toString() + " -- " + classIds.get(position).toString());

                            ((ItemViewHolder) holder).leftText.setText(classIds.get(position).toString());
                            ((ItemViewHolder) holder).rightText.setText(classNames.get(position).toString());

                            // A checked row is coloured with color1 and gets the check icon, and
                            // its views are remembered globally so that a later tap on another row
                            // can unmark them without rebinding.
                            if (globalValue.checkedStates.get(position)) {
                                int checkedTextColor = activity.getResources().getColor(R.color.color1);
                                ((ItemViewHolder) holder).leftText.setTextColor(checkedTextColor);
                                ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.icon_check);
                                globalValue.mainCategory = ((ItemViewHolder) holder).rightText.getText() + "";
                                globalValue.selectedCountView.setText("1/1");
                                globalValue.selectedTextView = ((ItemViewHolder) holder).leftText;
                                globalValue.selectedIconView = ((ItemViewHolder) holder).selectIcon;
                            }
                            else {
                                int checkedTextColor = activity.getResources().getColor(R.color.color2);
                                ((ItemViewHolder) holder).leftText.setTextColor(checkedTextColor);
                                ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.checkmarknoback_empty);
                            }

                            // This runs for every bound row, so the counter reads 1/1 whenever any
                            // category is stored and 0/1 otherwise.
                            if (globalValue.mainCategory != "") globalValue.selectedCountView.setText("1/1");
                            else globalValue.selectedCountView.setText("0/1");

                            ((ItemViewHolder) holder).childLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Log.d(logTag,  "原本的分類ID:" + globalValue.mainCategory);
                                    Log.d(logTag,  "按鈕事件，選擇的分類ID：" + classNames.get(position).toString());
                                    Log.d(logTag,  "分類ID:" + ((ItemViewHolder) holder).rightText.getText());

                                    // A selection counts as present only when mainCategory is
                                    // non-empty and is not the prompt text "請選擇書籍分類"; otherwise
                                    // the tapped row is simply marked.
                                    if (!globalValue.mainCategory.equals("") && globalValue.mainCategory != null && !globalValue.mainCategory.equals("請選擇書籍分類")) {
                                        // 已有選取的分類
                                        if (!globalValue.mainCategory.equals(((ItemViewHolder) holder).rightText.getText().toString())) {
                                            // 點選不同項目，切換選項
                                            Log.d(logTag,  "就取消原本項目，勾選點選項目");
                                            // Switching the main category also resets every
                                            // sub-category flag and every main-category flag
                                            // before the tapped row is set.
                                            for (int i=0; i<globalValue.subCheckedStates.size(); i++) {
                                                globalValue.subCheckedStates.set(i, false);
                                            }
                                            for (int i=0; i<globalValue.checkedStates.size(); i++) {
                                                globalValue.checkedStates.set(i, false);
                                            }
                                            globalValue.mainCategory = "";
                                            int emptyTextColor = activity.getResources().getColor(R.color.color2);
                                            // These are the views remembered from the previous
                                            // selection; recolouring them unmarks the old row
                                            // directly, since the list is not rebound.
                                            globalValue.selectedTextView.setTextColor(emptyTextColor);
                                            globalValue.selectedIconView.setImageResource(R.drawable.checkmarknoback_empty);

                                            int checkedTextColor = activity.getResources().getColor(R.color.color1);
                                            ((ItemViewHolder) holder).leftText.setTextColor(checkedTextColor);
                                            ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.icon_check);
                                            globalValue.mainCategory = ((ItemViewHolder) holder).rightText.getText() + "";
                                            globalValue.checkedStates.set(position, true);
                                            globalValue.selectedTextView = ((ItemViewHolder) holder).leftText;
                                            globalValue.selectedIconView = ((ItemViewHolder) holder).selectIcon;

                                            // Submits with the new mainCategory. Tapping the row
                                            // that is already selected returns above with no
                                            // change and no upload.
                                            submitProject();
                                        }
                                        else {
                                            return;
                                        }
                                    }

                                    else {
                                        // 尚未選取分類，直接勾選點選的項目
                                        int checkedTextColor = activity.getResources().getColor(R.color.color1);
                                        ((ItemViewHolder) holder).leftText.setTextColor(checkedTextColor);
                                        ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.icon_check);
                                        // With no prior selection the row is marked, its name
                                        // stored and the counter set to 1/1, then the form is
                                        // submitted just as in the switching branch.
                                        globalValue.mainCategory = ((ItemViewHolder) holder).rightText.getText() + "";
                                        globalValue.selectedCountView.setText("1/1");
                                        globalValue.checkedStates.set(position, true);
                                        globalValue.selectedTextView = ((ItemViewHolder) holder).leftText;
                                        globalValue.selectedIconView = ((ItemViewHolder) holder).selectIcon;

                                        submitProject();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        Log.d(logTag, classNames.size() + "");
        // The row count is the number of flattened books, which is 0 for "bookTag" and for unknown
        // class types.
        return classNames.size();
    }

    OnItemClickListener itemClickListener = null;

    /**
     * Receives the clicked row view's tag, cast to String.
     */
    public interface OnItemClickListener {
        public void onItemClick(String url);
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding does not search
     * again.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemRoot;
        private LinearLayout childLayout;
        private TextView leftText;
        private TextView rightText;
        private ImageView selectIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;

            childLayout = (LinearLayout) itemRoot.findViewById(R.id.child_layout);
            leftText = (TextView) itemRoot.findViewById(R.id.child_left_text);
            rightText = (TextView) itemRoot.findViewById(R.id.child_right_text);
            selectIcon = (ImageView) itemRoot.findViewById(R.id.child_select);
        }
    }

    /**
     * Hides the keyboard, builds the form fields from globalValue.projectJson, using title, summary
     * and cover from the version with the highest ver_no, stores them in globalValue.projectParams
     * and starts the upload. If a key is missing, getString or get throws, the exception is logged
     * and no upload starts.
     */
    public void submitProject() {
        // 收鍵盤
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the last inflated row only for its window token; any view in the same window would
        // do.
        imm.hideSoftInputFromWindow(itemLayoutView.getWindowToken(), 0);

        bookInfo = globalValue.projectJson;
        try {
            // 送出專案會用到的參數組
            account = globalValue.account;
            author = bookInfo.get("author").toString();
            isFree = bookInfo.get("isfree").toString();
            contentRating = bookInfo.get("contentrating").toString();
            contentType = bookInfo.get("contenttype").toString();
            version = bookInfo.get("ver").toString();

            int verMbean;

            versions = bookInfo.getJSONArray("ver");

            verMbean = 0;
            float verNoTemp;
            // Seeding the maximum from entry 0 means an empty "ver" array throws JSONException
            // here, which the catch logs, so no upload starts.
            float verNoMax = Float.parseFloat(versions.getJSONObject(0).getString("ver_no"));

            Log.d("EditorBookInData", "length : " + versions.length());

            // Picks the entry with the largest ver_no parsed as a float; a strict > keeps the
            // earliest of equal values. Example: "1.0", "1.2", "1.2" selects index 1. A
            // non-numeric ver_no throws NumberFormatException, which the generic catch logs.
            for(int i = 0; i < versions.length(); i++){
                verNoTemp = Float.parseFloat(versions.getJSONObject(i).getString("ver_no"));
                Log.d("EditorBookInData", "verNoTemp : " + verNoTemp + " ,verNoMax : " + verNoMax + " VS : " + (verNoTemp > verNoMax));
                if(verNoTemp > verNoMax){
                    // 換原來最大的數字
                    verNoMax = verNoTemp;
                    verMbean = i;
                    Log.d("EditorBookInData", "maxItem : " + i);
                }
            }


            title = versions.getJSONObject(verMbean).getString("title").toString();
            summary = versions.getJSONObject(verMbean).getString("summary").toString();
            imgCover = versions.getJSONObject(verMbean).getString("imgcover")!=null? versions.getJSONObject(verMbean).getString("imgcover") : "";

            projectUid = globalValue.projectUid+"";
            status = bookInfo.get("status_status").toString();
            isPublished = bookInfo.get("ispublished").toString();

            // Fifteen text fields, with chapterpoint always empty; the cover image is not among
            // them and is sent as a separate file part from globalValue.coverBitmap.
            Map<String, String> params = new HashMap<>(11);
            params.put("account", globalValue.account.toString());
            params.put("title", title);
            params.put("author", author);
            params.put("summary", summary);
            params.put("contenttype", contentType);
            params.put("contentrating", contentRating);
            params.put("isfree", isFree);
            params.put("imgcover", imgCover);
            params.put("project_uid", String.valueOf(globalValue.projectUid));
            params.put("status", status);
            params.put("ispublished", isPublished);
            params.put("main_category", globalValue.mainCategory);
            params.put("sub_category", globalValue.subCategory);
            params.put("language", globalValue.language);
            params.put("chapterpoint", "");

            // uploadProject reads the form from here on the background thread, so it must be
            // stored before the task starts.
            globalValue.projectParams = params;

            // Started with no arguments; the result is "" when the request completed and null when
            // an exception was thrown.
            new UploadProjectTask().execute();

        } catch (JSONException jex) {
            jex.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onPreExecute shows globalValue.loadingView, doInBackground runs uploadProject off the UI
     * thread, and onPostExecute hides the loading view and shows a toast when the result is null.
     */
    public final class UploadProjectTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait....");
            // Runs on the UI thread before the background work begins.
            globalValue.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String result = uploadProject();
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns a String or null, so this cast holds.
            super.onPostExecute((String)result);
            if(progressDialog!=null)
                progressDialog.dismiss();

            globalValue.loadingView.setVisibility(View.GONE);
            // null comes only from an exception in uploadProject. HttpURLConnection.getInputStream
            // throws for 4xx and 5xx responses, so those responses also end here.
            if (result == null) {
                Toast.makeText(activity, "Upload failed, please try again.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Writes a multipart/form-data body by hand. The cover PNG goes first as a file part, then
         * one part for each projectParams entry, then the closing delimiter. It returns "" when it
         * finishes and null on any exception.
         */
        private String uploadProject() {

            int status = 0;

            // link
            String urlString ="https://publisher.example/store/AddProject";

            // Separates the parts of the body; it must match the boundary named in the
            // Content-Type header below.
            String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";
            String CRLF = "\r\n";
            String Hyphens = "--";

            DataOutputStream os = null;
            InputStream is = null;
            HttpURLConnection urlConn = null;
            // Collects a text copy of the headers and field values that are written, for logging
            // only; the image bytes are not added to it.
            String summit = "";

            try {
                urlConn = (HttpURLConnection) new URL(urlString).openConnection();

                //帶上 Cookie 去
                String cookieString = globalValue.loginToken;
                // loginToken is parsed as a cookie header; only the first cookie is sent, as a
                // Cookie request header. A token that does not parse throws, and the upload
                // returns null.
                if (cookieString != null && cookieString!="") {
                    CookieManager cookieManager = new CookieManager();
                    HttpCookie cookie = HttpCookie.parse(cookieString).get(0);
                    cookieManager.getCookieStore().add(null, cookie);
                    urlConn.setRequestProperty( "Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
                    Log.d("getCookieum2", " 有帶著 cookie 去要資料");
                }

                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false);
                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Connection", "Keep-Alive");
                // Below KitKat the keep-alive header set just above is replaced with close.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    urlConn.setRequestProperty("Connection", "close");
                }
                urlConn.setRequestProperty("Charset", "utf-8");
                urlConn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);

                os = new DataOutputStream(urlConn.getOutputStream());
                Map<String, String> textParams = globalValue.projectParams;

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The cover is re-encoded as PNG; PNG ignores the quality argument. A null
                // coverBitmap throws here and the upload returns null.
                globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                ByteArrayInputStream fileInputStream = new ByteArrayInputStream(byteArray);

                os.writeBytes(Hyphens + boundary + CRLF);
                os.writeBytes("Content-Disposition: form-data; name=\"imgcover\"; filename=\"user-profile.jpg\"" + CRLF);
                summit += Hyphens + boundary + CRLF;
                summit += "Content-Disposition: form-data; name=\"imgcover\"; filename=\"imgcover.jpg\"" + CRLF;
                os.writeBytes("Content-Type: image/jpg" + CRLF);
                os.writeBytes(CRLF);
                summit += "Content-Type: image/jpg" + CRLF;

                // create a buffer of maximum size
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 256 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    // 分包傳
                    os.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // This CRLF ends the file part before the next boundary line.
                os.writeBytes(CRLF);
                summit += CRLF;

                // Each text field becomes its own part. HashMap iteration order decides the order
                // of the fields in the body. A null value, for example an unset subCategory or
                // language, throws, and the whole upload returns null.
                for (String key : textParams.keySet()) {
                    String value = textParams.get(key);
                    os.writeBytes(Hyphens + boundary + CRLF);
                    os.writeBytes("Content-Disposition: form-data; name=\"" + key+"\"" + CRLF);
                    summit += Hyphens + boundary + CRLF;
                    summit += "Content-Disposition: form-data; name=\"" + key+"\"" + CRLF;
                    os.writeBytes(CRLF);
                    summit += CRLF;
                    os.write(value.getBytes());
                    summit += value;
                    os.writeBytes(CRLF);
                    summit += CRLF;
                }

                // The closing delimiter is the boundary followed by two hyphens, which tells the
                // server that no more parts follow.
                os.writeBytes(Hyphens + boundary + Hyphens + CRLF);
                summit += Hyphens + boundary + Hyphens + CRLF;

                // getResponseCode sends the request and waits for the reply, so the whole body has
                // to be written before this call.
                status = urlConn.getResponseCode();


                // A status other than 200 is only logged; whether the method then fails depends on
                // getInputStream throwing.
                if(HttpURLConnection.HTTP_OK != status){
                    Log.d("EditorBookInData", " 失敗狀態 " + urlConn.getResponseCode());
                }

                Log.d("EditorBookInData", " 狀態 " + urlConn.getResponseCode());
                Log.d("EditorBookInData", "summit : " + summit);
                is = urlConn.getInputStream();
                Log.d("EditorBookInData", "summit : 1");
                Log.d("EditorBookInData", "summit : 2");
                String result = "";
                Log.d("EditorBookInData", " result " + result);
                Log.d("EditorBookInData", "summit : " + summit);
                is.close();
                os.flush();
                os.close();

            } catch (Exception e) {
                Log.d("EditorBookInData", "error :" + e);
                return null;
            }

            // The caller gets "" when the upload completed and null when it failed.
            return "";
        }
    }
}
