/*
 * A RecyclerView adapter that lists book categories taken from the shelves in the shared
 * MyGlobalValue object. It keeps one main category selected and uploads the project whenever that
 * choice changes. The constructor fills the row maps and a check-state list, then hands that list
 * to globalValue.checkedStates. Binding and click handling read and change this shared state,
 * along with the remembered selected views and the counter view. A click that changes the
 * selection sets globalValue.mainCategory and calls submitBookData. That method builds
 * globalValue.projectParams from globalValue.projectJson, then starts SubmitProjectTask, which
 * POSTs the parameters with globalValue.coverBitmap as multipart form data.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditorBookInformationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final private String logTag = "EditorBookInformationListAdapter";

    private Context context;
    private Activity activity;

    /**
     * The only view type: getItemViewType returns it for every position, and onCreateViewHolder
     * inflates a row only when the requested type equals it, so every row is an ItemViewHolder.
     */
    final private int viewType = 0;
    
    private MyGlobalValue globalValue;
    
    private List<String> items = new ArrayList<String>();
    private Map<Integer, Map<String, String>> itemData = new HashMap<>();
    private Map<String, String> params = new HashMap<>();


    /**
     * Chooses how the constructor fills the rows: "bookClass" and "bookClassification" load
     * categories, while "bookTag" or any other value leaves the maps empty, so getItemCount
     * returns 0.
     */
    private String listType = "";

    //自訂 Item 點擊監聽
    public interface ItemClickListener {
        void onItemClick(String position);
    }

    /**
     * Stays null unless set from outside; row clicks in onCreateViewHolder are forwarded only when
     * it is non-null.
     */
    ItemClickListener listener = null;



    /**
     * Keyed by row index 0..n-1; this map holds each book's name, which the row shows in rightText
     * and uses as the category id stored in mainCategory.
     */
    private Map<Integer, String> classIds = new HashMap<>();
    /**
     * Same keys as classIds, holding each book's url, which the row shows in leftText.
     */
    private Map<Integer, String> classNames = new HashMap<>();

    /**
     * One flag per row, in the same index order as classIds; at most one is true while category
     * ids are distinct.
     */
    private List<Boolean> checkStates = new ArrayList<Boolean>();

    public EditorBookInformationListAdapter(Activity activity, Context context, String type) {
        this.activity = activity;
        this.context = context;
        this.listType = type;

        // The activity's Application must be a MyGlobalValue, or this cast throws.
        globalValue = (MyGlobalValue) this.activity.getApplication();

        switch (listType){
            case "bookClass":
            case "bookClassification":
                ArrayList<BookCaseData.Shelf> shelves = globalValue.bookCaseData.shelves;
                int i = 0;
                // The outer loop stops before the last shelf, so its books are never listed; with
                // no shelves the bound is -1 and nothing is added.
                for(int j = 0; j < shelves.size() - 1; j++){
                    ArrayList<BookCaseData.Shelf.Book> books = shelves.get(j).books;
                    for(int k = 0; k < books.size(); k++){
                        BookCaseData.Shelf.Book book = books.get(k);
                        // The row index i keeps counting across shelves: with 2 books on shelf 0
                        // and 3 on shelf 1, the rows are 0-1 and then 2-4.
                        classIds.put(i, book.name);
                        classNames.put(i, book.url);
                        // A row starts checked when its id matches the category already held in
                        // globalValue.mainCategory.
                        if(globalValue.mainCategory != "" && globalValue.mainCategory.equals(classIds.get(i).toString())){
                            checkStates.add(true);
                        }else{
                            checkStates.add(false);
                        }
                        i++;
                    }
                }
                // Stores a reference to the same list, not a copy, so the click handler's set()
                // calls on globalValue.checkedStates change what this adapter binds.
                globalValue.checkedStates = checkStates;
                break;
            case "bookTag":
                break;
        }

    }


    /**
     * Sends the cover image and globalValue.projectParams as one multipart/form-data POST. The task
     * reads submitParams on a worker thread, so they must be assigned before execute().
     */
    public final class SubmitProjectTask extends AsyncTask
    {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on the worker thread; whatever uploadProject returns ("" or null) is passed to
            // onPostExecute.
            return uploadProject();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground; the shared loadingView stays visible
            // until onPostExecute hides it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait....");

            globalValue.loadingView.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the empty string, or null when an exception is caught and logged here, so
         * onPostExecute still runs and hides the loading view.
         */
        private String uploadProject(){
            String result = "" ;
            String requestBody = "";
            try{
                URL url = new URL("https://books.example/dcstore/AddProject");
                HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();
                // A cookie is attached only when a login token is set; only the first cookie
                // parsed from the token string is stored and sent.
                if(globalValue.loginToken != null && globalValue.loginToken != ""){
                    CookieManager manager = new CookieManager();
                    manager.getCookieStore().add(null, HttpCookie.parse(globalValue.loginToken).get(0));
                    String cookie = TextUtils.join(";", manager.getCookieStore().getCookies());
                    httpsURLConnection.setRequestProperty("Cookie", cookie);
                    Log.d("getCookieum2"," 有帶著 cookie 去要資料") ;
                }

                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setUseCaches(false);
                httpsURLConnection.setRequestMethod("POST");
                // Sends "close" below KitKat and "Keep-Alive" from KitKat on.
                httpsURLConnection.setRequestProperty("Connection", Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive");
                httpsURLConnection.setRequestProperty("Charset", "utf-8");
                String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";
                String contentType = "multipart/form-data; boundary=" + boundary;
                httpsURLConnection.setRequestProperty("Content-Type", contentType);

                // Every part must be written to this stream before getResponseCode is called,
                // because that call completes the request.
                DataOutputStream request = new DataOutputStream(
                        httpsURLConnection.getOutputStream());

                // Each part is "--boundary CRLF", its headers, a blank line, the body and a CRLF;
                // the whole body ends with "--boundary--".
                String twoHyphens = "--";
                String crlf = "\r\n";

                //add image
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encodes the whole cover in memory as PNG, where the quality argument has no
                // effect; a null coverBitmap throws here, and the catch turns that into a null
                // result and the failure toast.
                globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byte_arr = stream.toByteArray();
                ByteArrayInputStream in = new ByteArrayInputStream(byte_arr);
                // The image is copied in chunks of at most 256 KiB. For a 600 KiB PNG, the reads
                // are 262144, then 262144, then 90112 bytes; after that available() is 0, a
                // zero-length read returns 0, and the loop ends.
                int maxBufferSize = 1024 * 256;

                String fileName = "user-profile.jpg";
                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"imgcover\"; filename=\"" + fileName + "\"" + crlf );
                // requestBody mirrors the text written to the stream, without the image bytes, and
                // is used only for the log lines below.
                requestBody += twoHyphens + boundary + crlf;
                requestBody += "Content-Disposition: form-data; name=\"imgcover\"; filename=\"imgcover.jpg\"" + crlf;
                request.writeBytes("Content-Type: image/jpg" + crlf);
                request.writeBytes(crlf);
                requestBody += "Content-Type: image/jpg" + crlf;
                int bytesAvailable = in.available();

                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = in.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    request.write(buffer, 0, bufferSize);
                    bytesAvailable = in.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = in.read(buffer, 0, bufferSize);
                }
                request.writeBytes(crlf);
                requestBody += crlf;

                // add text
                Iterator it = globalValue.projectParams.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    String key = (String)pair.getKey();
                    String value = (String)pair.getValue();
                    request.writeBytes(twoHyphens + boundary + crlf);
                    request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + crlf);
                    requestBody += twoHyphens + boundary + crlf;
                    requestBody += "Content-Disposition: form-data; name=\"" + key + "\"" + crlf;
                    request.writeBytes(crlf);
                    // getBytes uses the platform default charset, which is UTF-8 on Android; a
                    // null value throws and ends in the catch with a null result.
                    request.write(value.getBytes());
                    request.writeBytes(crlf);
                    requestBody += crlf;
                    requestBody += value;
                    requestBody += crlf;
                }

                // Closing delimiter: the boundary followed by two hyphens ends the multipart body.
                request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                requestBody += twoHyphens + boundary + twoHyphens + crlf;
                // A status other than 200 is only logged here, and result stays "" on this path.
                int serverResponseCode = httpsURLConnection.getResponseCode();

                if(200 != serverResponseCode)
                {
                    Log.d("EditorBookInData"," 失敗狀態 "+ httpsURLConnection.getResponseCode());
                }

                Log.d("EditorBookInData"," 狀態 "+ httpsURLConnection.getResponseCode());

                Log.d("EditorBookInData","summit : " + requestBody);

                // HttpURLConnection throws here for 4xx and 5xx statuses, so those uploads reach
                // the catch and return null.
                InputStream is = httpsURLConnection.getInputStream();
                Log.d("EditorBookInData","summit : 1");

                Log.d("EditorBookInData","summit : 2");

                Log.d("EditorBookInData"," result " + result);

                Log.d("EditorBookInData","summit : " + requestBody);
                is.close();

                request.flush();
                request.close();

            }
            catch(Exception ex){
                Log.d("EditorBookInData","error :" + ex);
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // uploadProject returns a String or null, so this cast holds.
            super.onPostExecute((String)result);

            if(progressDialog != null)
                progressDialog.dismiss();

            globalValue.loadingView.setVisibility(View.GONE);
            // Only the null result from the catch shows a toast; every path that finishes the try
            // returns "".
            if (result == null) {
                Toast.makeText(activity, "Upload failed, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The fields below are filled by submitBookData from the project JSON on each call, and the
     * upload reads them through submitParams.
     */
    private JSONObject bookInfo;

    private String account;
    private String title;
    private String projectUid;
    private String contentRating;
    private String author;
    private String summary;
    private String isFree;
    private String status;
    private String isPublished;
    private String imgCover;
    private String versionString;
    private String contentType;

    /**
     * Builds the form fields from globalValue.projectJson and the current selections, then starts
     * SubmitProjectTask.
     */
    public final void submitBookData(){

        InputMethodManager inputManager;
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the token of itemView, the row view inflated most recently, so at least one row
        // must have been created before this runs.
        inputManager.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
        bookInfo = globalValue.projectJson;
        try {
            account = globalValue.account;

            author = bookInfo.get("author").toString();
            isFree = bookInfo.get("isfree").toString();
            contentRating = bookInfo.get("contentrating").toString();
            contentType = bookInfo.get("contenttype").toString();
            // versionString gets the text form of "ver", while the next line reads the same key as
            // an array of version objects.
            versionString = bookInfo.get("ver").toString();

            versions = bookInfo.getJSONArray("ver");

            // Chooses the version with the largest ver_no, read as a float, and ties keep the
            // earliest. For ver_no values "1.0", "1.2" and "1.1", maxItem ends as 1. An empty
            // array throws at getJSONObject(0), so nothing is sent.
            float verNoMax = Float.parseFloat(versions.getJSONObject(0).getString("ver_no"));
            int maxItem = 0;

            Log.d("EditorBookInData","length : "+ versions.length());

            for(int y = 0 ; y < versions.length(); y++){
                float verNoTemp = Float.parseFloat(versions.getJSONObject(y).getString("ver_no"));

                Log.d("EditorBookInData","verNoTemp : " + verNoTemp + " ,verNoMax : " + verNoMax + " VS : " + (verNoTemp > verNoMax));
                if(verNoTemp > verNoMax){
                    Log.d("EditorBookInData","maxItem : " + y );
                    verNoMax = verNoTemp;
                    maxItem = y;
                }
            }
            title = versions.getJSONObject(maxItem).getString("title").toString();
            summary = versions.getJSONObject(maxItem).getString("summary").toString();


            imgCover = versions.getJSONObject(maxItem).getString("imgcover") !=null ?
                    versions.getJSONObject(maxItem).getString("imgcover"):"";
            projectUid = "" + globalValue.projectUid;
            // Any key missing from projectJson throws JSONException, so no task starts and the
            // loading view is not shown.
            status = bookInfo.get("status_status").toString();
            isPublished = bookInfo.get("ispublished").toString();
            // main_category is read from globalValue.mainCategory, which the click handler sets
            // before calling this method. The new id is therefore the one sent.
            Map<String, String> submitParams = new HashMap<>(11);
            submitParams.put("account", globalValue.account.toString());
            submitParams.put("title", title);
            submitParams.put("author", author);
            submitParams.put("summary", summary);
            submitParams.put("contenttype", contentType);
            submitParams.put("contentrating", contentRating);
            submitParams.put("isfree", isFree);
            submitParams.put("imgcover", imgCover);
            submitParams.put("project_uid",String.valueOf(globalValue.projectUid));
            submitParams.put("status", status);
            submitParams.put("ispublished", isPublished);
            submitParams.put("main_category", globalValue.mainCategory);
            submitParams.put("sub_category", globalValue.subCategory);
            submitParams.put("language", globalValue.language);
            submitParams.put("chapterpoint", "");

            // Hands the fields to the worker thread through globalValue.projectParams, which
            // uploadProject iterates; it must be assigned before execute().
            globalValue.projectParams = submitParams;
            new SubmitProjectTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        Log.d(logTag, classIds.size() + "");
        return classIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The actual binding is posted to the UI thread from a new thread, so the views are filled
        // after onBindViewHolder returns, using the position captured here.
        if (holder instanceof ItemViewHolder) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            // 綁定資料
                            ((ItemViewHolder) holder).itemView.setTag(position);
                            Log.d(logTag, classIds.get(position).toString() + " -- " + classNames.get(position).toString());

                            ((ItemViewHolder) holder).leftText.setText(classNames.get(position).toString());
                            ((ItemViewHolder) holder).rightText.setText(classIds.get(position).toString());

                            // A checked row records its id as mainCategory and remembers its text
                            // and icon views, so a later click on another row can uncheck them
                            // directly.
                            if(globalValue.checkedStates.get(position)){
                                int mColor = activity.getResources().getColor(R.color.color1);
                                ((ItemViewHolder) holder).leftText.setTextColor(mColor);
                                ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.icon_check);
                                //記錄被選擇的項目
                                globalValue.mainCategory = "" + ((ItemViewHolder) holder).rightText.getText();
                                globalValue.selectedCountView.setText("1/1");

                                //暫存標題容器指標與圖案容器指標
                                globalValue.selectedTextView = ((ItemViewHolder) holder).leftText;
                                globalValue.selectedIconView = ((ItemViewHolder) holder).selectIcon;
                            }else{
                                int mColor = activity.getResources().getColor(R.color.color2);
                                ((ItemViewHolder) holder).leftText.setTextColor(mColor);
                                ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.checkmarknoback_empty);
                            }
                            // The counter shows "1/1" when any main category is set and "0/1"
                            // otherwise, since only one can be chosen.
                            if(globalValue.mainCategory != ""){
                                globalValue.selectedCountView.setText("1/1");
                            }else{
                                globalValue.selectedCountView.setText("0/1");
                            }
                            ((ItemViewHolder) holder).childLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(logTag, "原本的分類ID:" + globalValue.mainCategory);
                                    Log.d(logTag, "按鈕事件，選擇的分類ID：" + classIds.get(position).toString());
                                    Log.d(logTag, "分類ID:" + ((ItemViewHolder) holder).rightText.getText());
                                    // Three cases: another category already chosen (switch to this
                                    // row and submit), the same row clicked again (inner check
                                    // fails, nothing happens), or no category chosen yet (check
                                    // this row and submit without clearing others).
                                    if(!globalValue.mainCategory.equals("") && globalValue.mainCategory != null && !globalValue.mainCategory.equals("請選擇書籍分類")){
                                        if(!globalValue.mainCategory.equals(((ItemViewHolder) holder).rightText.getText().toString())) {
                                            Log.d(logTag, "就取消原本項目，勾選點選項目" );
                                            //就取消原本項目，勾選點選項目
                                            for(int x = 0; x < globalValue.checkedStates.size(); x++){
                                                globalValue.checkedStates.set(x, false);
                                            }

                                            for(int y = 0; y < globalValue.subCheckedStates.size(); y++){
                                                globalValue.subCheckedStates.set(y, false);
                                            }
                                            globalValue.mainCategory = "";
                                            int mColor = activity.getResources().getColor(R.color.color2);
                                            // Unchecks the previously chosen row through its
                                            // remembered views, which need no rebind.
                                            globalValue.selectedTextView.setTextColor(mColor);
                                            globalValue.selectedIconView.setImageResource(R.drawable.checkmarknoback_empty);

                                            mColor = activity.getResources().getColor(R.color.color1);
                                            ((ItemViewHolder) holder).leftText.setTextColor(mColor);
                                            ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.icon_check);

                                            globalValue.mainCategory = ((ItemViewHolder) holder).rightText.getText()+"";
                                            globalValue.checkedStates.set(position, true);
                                            globalValue.selectedTextView = ((ItemViewHolder) holder).leftText;
                                            globalValue.selectedIconView = ((ItemViewHolder) holder).selectIcon;

                                            // Each change of selection uploads the full project,
                                            // including the cover image.
                                            submitBookData();
                                        }
                                    }else{
                                        int mColor = activity.getResources().getColor(R.color.color1);
                                        ((ItemViewHolder) holder).leftText.setTextColor(mColor);
                                        ((ItemViewHolder) holder).selectIcon.setImageResource(R.drawable.icon_check);

                                        globalValue.mainCategory = ((ItemViewHolder) holder).rightText.getText()+"";
                                        globalValue.selectedCountView.setText("1/1");
                                        globalValue.checkedStates.set(position, true);

                                        globalValue.selectedTextView = ((ItemViewHolder) holder).leftText;
                                        globalValue.selectedIconView = ((ItemViewHolder) holder).selectIcon;

                                        submitBookData();
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Overwritten by every onCreateViewHolder call, so it holds the last row inflated;
     * submitBookData uses it for its window token.
     */
    private View itemView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == this.viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_editorbookinformationlist, viewGroup, false);
            vh = new ItemViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the row's tag, which onBindViewHolder sets, to the outside
                        // listener.
                        listener.onItemClick((String) view.getTag());
                    }
                }
            });
        }
        return vh;
    }

    /**
     * Looks up the row's layout, both texts and the check icon once per holder, so binding does
     * not repeat findViewById.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private LinearLayout childLayout;
        private TextView leftText;
        private TextView rightText;
        private ImageView selectIcon;


        public ItemViewHolder(View view) {
            super(view);
            rootView = view;

            childLayout = (LinearLayout) rootView.findViewById(R.id.child_layout);

            leftText = (TextView)  rootView.findViewById(R.id.child_left_text);

            rightText = (TextView)  rootView.findViewById(R.id.child_right_text);

            selectIcon = (ImageView) rootView.findViewById(R.id.child_select);

        }
    }

    /**
     * Filled by submitBookData with the project's "ver" array and used to pick the newest version.
     */
    JSONArray versions;
}
