/*
 * In PHONE_TYPE mode, shows chapter point choices in a RecyclerView and marks the one stored in
 * the project's chapterpoint. Tapping an unselected row saves the whole book record with the new
 * point, then reloads the project. The constructor fills three index-keyed structures:
 * pointLabels, pointIds and selectedFlags. Binding reads them at position+1. A tap sets
 * chapterPoint and calls saveBookInfo, which puts a form map into globalValue.projectParams.
 * SubmitBookTask posts that map with the cover bitmap as multipart form data, stores the reloaded
 * project JSON in globalValue and broadcasts an update carrying the chosen point.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.galmebex.ccstore.net.ApiRequestTask;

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

public final class EditorBookChapterPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String logTag = "EditorBookInformationChapterPointAdapter";
    /**
     * The only view type. getItemViewType always returns it, and onCreateViewHolder returns null
     * for any other value.
     */
    private final int defaultViewType = 0;
    /**
     * Only "PHONE_TYPE" is handled in the constructor. Any other mode leaves the labels, ids and
     * flags empty.
     */
    private String mode;
    private Context context;
    private Activity activity;
    private List<String> chapterTitles = new ArrayList<>();
    /**
     * Key i maps to the string form of i. onBindViewHolder shows it in rightText, and a tap copies
     * that text into chapterPoint.
     */
    private Map<Integer , String> pointIds = new HashMap();
    /**
     * Key i maps to the display label for i, shown in leftText.
     */
    private Map<Integer , String> pointLabels = new HashMap();
    /**
     * Indexed by the same numbers as the map keys. After a tap, exactly one entry is true.
     */
    private List<Boolean> selectedFlags = new ArrayList();
    /**
     * Holds the most recently inflated row. saveBookInfo hides the keyboard with its window token
     * outside its try block, so at least one view holder must have been created before
     * saveBookInfo runs.
     */
    private View rootView;
    /**
     * Shared Application state. It supplies projectJson, account, loginToken, coverBitmap,
     * progressView and pointAdapter, and it receives projectParams and the reloaded project JSON.
     */
    MyGlobalValue globalValue;

    public EditorBookChapterPointAdapter(Activity activity, Context context, String mode){
        this.activity = activity;
        this.context = context;
        this.mode = mode;
        // The cast sits before the try, so an Application of another class makes the constructor
        // throw.
        globalValue = ((MyGlobalValue) this.activity.getApplication());
        // If projectJson has no chapterpoint key, get throws on the first pass before anything is
        // added, and all three collections stay empty.
        try {
            //設定加入選項目前選取狀態，true:選取，false:未選取
            switch (this.mode){
                case "PHONE_TYPE":
                    // Builds 11 entries, for keys 0 through 10. With chapterpoint "5", only
                    // selectedFlags index 5 is true.
                    for (int i = 0; i < 11; i++) {
                        // The comparison is by string, so a stored value must match
                        // String.valueOf(i) exactly. For example, "5.0" matches no index.
                        if (globalValue.projectJson.get("chapterpoint").toString().equals(String.valueOf(i))) {
                            selectedFlags.add(true);
                        }else {
                            selectedFlags.add(false);
                        }
                        pointLabels.put(i, i + " 點");
                        pointIds.put(i, String.valueOf(i));
                    }
                    break;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's label, id, icon and the inner layout that receives the tap listener during
     * binding.
     */
    public class ChapterPointViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private LinearLayout childLayout;
        private TextView leftText;
        private TextView rightText;
        private ImageView selectIcon;

        public ChapterPointViewHolder(View v){
            super(v);
            view = v;
            childLayout = (LinearLayout) view.findViewById(R.id.child_layout);
            leftText = (TextView) view.findViewById(R.id.child_left_text);
            rightText = (TextView) view.findViewById(R.id.child_right_text);
            selectIcon = (ImageView) view.findViewById(R.id.child_select);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == defaultViewType){
            // Each created holder overwrites rootView, so saveBookInfo uses whichever row was
            // inflated last.
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorbookinformationchapterpointadapter , parent , false);
            ChapterPointViewHolder v = new ChapterPointViewHolder(rootView);
            // Forwards the row tag as a string, so Integer 3 becomes "3". Nothing happens while no
            // selectionListener is set.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionListener != null) {
                        // the item view's tag is the Integer set in onBindViewHolder
                        Object tag = view.getTag();
                        selectionListener.onChapterSelected(tag != null ? tag.toString() : null);
                    }
                }
            });
            return v;
        } else{
            return null;
        }
    }

    /**
     * Set from the tapped row's id text just before saveBookInfo. It is sent only when
     * globalValue.contentType is "2", and it is also put into the update broadcast. It stays null
     * until a tap.
     */
    String chapterPoint;

    /**
     * Builds the form from globalValue.projectJson, taking title, summary and imgcover from the
     * version with the highest ver_no, then starts SubmitBookTask. Any JSON or parsing error is
     * caught, and no request is sent.
     */
    public final void saveBookInfo() {
        // Precondition: rootView is non-null. This call and the next sit outside the try, so a
        // missing row makes saveBookInfo throw instead of being caught.
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.rootView.getWindowToken(), 0);
        // Refers to the same JSONObject held by globalValue, not a copy.
        this.bookJson = this.globalValue.projectJson;
        try{
            this.accountName = globalValue.account;
            this.author = this.bookJson.get("author").toString();
            this.isFree = this.bookJson.get("isfree").toString();
            this.contentRating = this.bookJson.get("contentrating").toString();
            this.contentType = this.bookJson.get("contenttype").toString();
            this.versionRaw = this.bookJson.get("ver").toString();
            this.versions = this.bookJson.getJSONArray("ver");
            // Seeds the maximum with element 0, so an empty ver array throws here. For ver_no
            // values "1.0", "1.2" and "1.10", parsing gives 1.0, 1.2 and 1.1, so maxItem ends at
            // 1. Ties keep the earliest element because the test is a strict greater-than.
            float verNoMax = Float.parseFloat(this.versions.getJSONObject(0).getString("ver_no"));
            int maxItem = 0;
            Log.d("EditorBookInData", "length : " + this.versions.length());
            for (int i = 0; i<this.versions.length();i++){
                float verNoTemp = Float.parseFloat(this.versions.getJSONObject(i).getString("ver_no"));
                Log.d("EditorBookInData", "verNoTemp : " + verNoTemp + " ,verNoMax : " + verNoMax+" VS : "+(verNoTemp>verNoMax));
                if (verNoTemp > verNoMax) {
                    verNoMax = verNoTemp;
                    maxItem = i;
                    Log.d("EditorBookInData","maxItem : " +i);
                }
            }
            this.title = this.versions.getJSONObject(maxItem).getString("title").toString();
            this.summary = this.versions.getJSONObject(maxItem).getString("summary").toString();
            // getString throws JSONException when imgcover is missing, so a missing key ends the
            // method without a request rather than falling back to "".
            this.imgCover = this.versions.getJSONObject(maxItem).getString("imgcover") != null ? this.versions.getJSONObject(maxItem).getString("imgcover") : "";
            this.projectUid = "" + this.globalValue.projectUid;
            this.status = this.bookJson.get("status_status").toString();
            this.isPublished = this.bookJson.get("ispublished").toString();
            final Map<String, String> formFields = new HashMap(11);
            formFields.put("account", this.globalValue.account.toString());
            formFields.put("title", this.title);
            formFields.put("author", this.author);
            formFields.put("summary", this.summary);
            formFields.put("contenttype", this.contentType);
            formFields.put("contentrating", this.contentRating);
            formFields.put("isfree", this.isFree);
            formFields.put("imgcover", this.imgCover);
            formFields.put("project_uid", String.valueOf(this.globalValue.projectUid));
            formFields.put("status", this.status);
            formFields.put("ispublished", this.isPublished);
            formFields.put("main_category", this.globalValue.mainCategory);
            formFields.put("sub_category", this.globalValue.subCategory);
            formFields.put("language", this.globalValue.language);
            // globalValue.contentType is replaced from each reload response in onPostExecute, so
            // it decides whether the next save includes chapterpoint.
            if(this.globalValue.contentType.equals("2")){
                formFields.put("chapterpoint", this.chapterPoint);
            }

            // SubmitBookTask reads globalValue.projectParams, not this local map, so this assignment
            // must come before execute.
            this.globalValue.projectParams = formFields;
            // Runs on AsyncTask's default serial executor. The empty argument array is not read by
            // doInBackground.
            new SubmitBookTask().execute(new String[0]);
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the shared progress view on the UI thread, doInBackground posts the form,
     * and onPostExecute reloads the project or reports failure.
     */
    public final class SubmitBookTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(EditorBookChapterPointAdapter.this.activity);
            this.progressDialog.setMessage("Please Wait....");
            // This class hides progressView only on the failure path in onPostExecute. On success
            // it stays visible as far as this code goes.
            EditorBookChapterPointAdapter.this.globalValue.progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return this.uploadBookInfo();
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is null when the upload failed, and then no reload happens. Otherwise this
            // step reloads the project from ShowProject.
            super.onPostExecute((String) result);
            final Context context = EditorBookChapterPointAdapter.this.context;
            if (result == null) {
                EditorBookChapterPointAdapter.this.globalValue.progressView.setVisibility(View.GONE);
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            // Parameter names and values are parallel arrays, read when the request is built. The
            // project uid is turned into a string by concatenation.
            ApiRequestTask requestTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                @Override
                public String[] getParamNames() {
                    return new String[]{"account", "project_uid"};
                }

                @Override
                public String[] getParamValues() {
                    return new String[]{EditorBookChapterPointAdapter.this.globalValue.account, "" + EditorBookChapterPointAdapter.this.globalValue.projectUid};
                }
            });
            requestTask.responseListener = new ApiRequestTask.ResponseListener() {
                @Override
                public void onResponse(String content) {
                    try {
                        if (content != null) {
                            JSONObject responseJson = new JSONObject(content);
                            // get returns whatever type the JSON holds, so toString makes a
                            // numeric 200 and a string "200" both match.
                            if (responseJson.get("status").toString().equals("200")) {
                                Log.d(EditorBookChapterPointAdapter.this.logTag, "content : " + content);
                                // Later saves and newly built adapters read this fresh project
                                // JSON instead of the one that was just submitted.
                                EditorBookChapterPointAdapter.this.globalValue.projectJson = responseJson;
                                EditorBookChapterPointAdapter.this.globalValue.needsRefresh = false;
                                EditorBookChapterPointAdapter.this.globalValue.contentType = responseJson.get("contenttype").toString();
                                Log.d(EditorBookChapterPointAdapter.this.logTag, "語系 : " + responseJson.get("language").toString());
                                EditorBookChapterPointAdapter.this.globalValue.language = responseJson.get("language").toString();

                                Log.d(EditorBookChapterPointAdapter.this.logTag, "20180803 01 ");
                                // Receivers must register for this exact action string. The extra
                                // carries the chapterPoint that was just saved.
                                Intent sendIntent = new Intent("EditorBookInformationData_updata");
                                sendIntent.putExtra("chapterpoint", EditorBookChapterPointAdapter.this.chapterPoint);
                                context.sendBroadcast(sendIntent);
                                Log.d(EditorBookChapterPointAdapter.this.logTag, "20180803 02 ");
                            } else {
                                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // setRequestType returns the task whose cookie is set and which is then executed.
            ApiRequestTask showProjectTask = requestTask.setRequestType("0");
            showProjectTask.cookie = EditorBookChapterPointAdapter.this.globalValue.loginToken;
            // THREAD_POOL_EXECUTOR lets this reload run without waiting behind tasks on the serial
            // executor, including the one still finishing.
            showProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.galmebex.com/dcstore/ShowProject"});
        }

        /**
         * Writes the cover part first, then one part per projectParams entry in HashMap iteration
         * order, then the closing delimiter. It returns "" on success and null on any exception.
         */
        private String uploadBookInfo() {
            try {
                URL url = new URL("https://story.galmebex.com/dcstore/AddProject");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only the first cookie parsed from loginToken is sent. HttpCookie.toString
                // renders it as name=value for the header.
                if (EditorBookChapterPointAdapter.this.globalValue.loginToken != null && !EditorBookChapterPointAdapter.this.globalValue.loginToken.isEmpty()) {
                    CookieManager cookieManager = new CookieManager();
                    List<HttpCookie> cookie = HttpCookie.parse(EditorBookChapterPointAdapter.this.globalValue.loginToken);
                    cookieManager.getCookieStore().add(null, cookie.get(0));
                    connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
                    Log.d("getCookieum2", " 有帶著 cookie 去要資料");
                }

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                // Before KitKat the connection is closed after each request instead of kept alive.
                String connectionValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive";
                connection.setRequestProperty("Connection", connectionValue);
                connection.setRequestProperty("Charset", "utf-8");
                // Every part delimiter below must use this same boundary literal, or the server
                // cannot split the parts.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32");
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // coverBitmap must be non-null, otherwise this throws and the method returns null.
                // PNG compression is lossless, so the quality value of 100 has no effect.
                EditorBookChapterPointAdapter.this.globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                dataOutputStream.writeBytes(new StringBuilder().append("--").append("Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32").append("\r\n").toString());
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"imgcover\"; filename=\"user-profile.jpg\"" + String.valueOf("\r\n"));
                // textual copy of the request body, only used for logging
                String requestLog = "";
                requestLog = requestLog + "--" + "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32" + "\r\n";
                requestLog = requestLog + "Content-Disposition: form-data; name=\"imgcover\"; filename=\"imgcover.jpg\"\r\n";
                dataOutputStream.writeBytes("Content-Type: image/jpg" + String.valueOf("\r\n"));
                dataOutputStream.writeBytes("\r\n");
                requestLog = requestLog + "Content-Type: image/jpg\r\n";
                // available() on a ByteArrayInputStream is the count of bytes not yet read. For a
                // 600000-byte image, the chunks are 262144, 262144 and 75712. After that
                // available() gives 0, read returns a value of at most 0, and the loop ends. An
                // empty image skips the loop entirely.
                int bufferSize = Math.min(byteArrayInputStream.available(), 262144);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = 0;

                while ((bytesRead = byteArrayInputStream.read(buffer, 0, bufferSize)) > 0) {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(byteArrayInputStream.available(), 262144);
                }

                dataOutputStream.writeBytes("\r\n");
                requestLog = requestLog + "\r\n";
                // Reads the shared map assigned in saveBookInfo, not a copy taken at execute time.
                Iterator fieldIterator = EditorBookChapterPointAdapter.this.globalValue.projectParams.keySet().iterator();

                while (fieldIterator.hasNext()) {
                    String key = (String) fieldIterator.next();
                    String value = EditorBookChapterPointAdapter.this.globalValue.projectParams.get(key);
                    dataOutputStream.writeBytes(new StringBuilder().append("--").append("Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32").append("\r\n").toString());
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                    dataOutputStream.writeBytes("\r\n");
                    // getBytes uses the platform default charset. A null value throws here, and
                    // the whole upload then returns null.
                    dataOutputStream.write(value.getBytes());
                    dataOutputStream.writeBytes("\r\n");
                    requestLog = requestLog + "--" + "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32" + "\r\n";
                    requestLog = requestLog + "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
                    requestLog = requestLog + "\r\n";
                    requestLog = requestLog + value;
                    requestLog = requestLog + "\r\n";
                }

                // The trailing "--" marks the final boundary, so no part may be written after it.
                dataOutputStream.writeBytes(new StringBuilder().append("--").append("Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32").append("--").append("\r\n").toString());
                requestLog = requestLog + "--" + "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32" + "--" + "\r\n";
                // getResponseCode sends the body and reads the status. A status other than 200 is
                // only logged here.
                if (200 != connection.getResponseCode()) {
                    Log.d("EditorBookInData", " 失敗狀態 " + connection.getResponseCode());
                }

                Log.d("EditorBookInData", " 狀態 " + connection.getResponseCode());
                Log.d("EditorBookInData", "summit : " + requestLog);
                // getInputStream throws for error statuses, which lands in the catch. The method
                // returns null on failure and "" otherwise.
                InputStream inputStream = connection.getInputStream();
                String result = "";
                Log.d("EditorBookInData", "summit : 1");
                Log.d("EditorBookInData", "summit : 2");
                Log.d("EditorBookInData", " result " + result);
                Log.d("EditorBookInData", "summit : " + requestLog);
                inputStream.close();
                dataOutputStream.flush();
                dataOutputStream.close();
            } catch (Exception e) {
                Log.d("EditorBookInData", "error :" + e);
                return null;
            }

            return "";
        }
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder , final int position) {
        if(holder instanceof ChapterPointViewHolder){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Row position p shows key p+1. Position 0 shows key 1, and with 11
                            // ids getItemCount gives 10 rows, covering keys 1 through 10.
                            final int index = position+1;
                            ((ChapterPointViewHolder) holder).itemView.setTag(index);
                            ((ChapterPointViewHolder) holder).leftText.setText(pointLabels.get(index).toString());
                            ((ChapterPointViewHolder) holder).rightText.setText(pointIds.get(index).toString());
                            int color;
                            // A selected row gets orange text and the others get color2. The
                            // select icon is hidden in both cases.
                            if (selectedFlags.get(index)) {
                                color = activity.getResources().getColor(R.color.orange);
                            } else {
                                color = activity.getResources().getColor(R.color.color2);
                            }
                            ((ChapterPointViewHolder) holder).leftText.setTextColor(color);
                            ((ChapterPointViewHolder) holder).selectIcon.setVisibility(View.INVISIBLE);

                            ((ChapterPointViewHolder) holder).childLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d(logTag,"選擇的分類Name:"+((ChapterPointViewHolder) holder).leftText.getText());
                                    Log.d(logTag,"選擇的分類ID:"+((ChapterPointViewHolder) holder).rightText.getText());
                                        // Tapping the row that is already selected only logs. No
                                        // save is sent.
                                        if (!selectedFlags.get(index)) {
                                            for (int i = 0; i < selectedFlags.size(); i++) {
                                                selectedFlags.set(i, false);
                                            }
                                            selectedFlags.set(index, true);
                                            // Notifies the adapter stored in
                                            // globalValue.pointAdapter rather than this one, so
                                            // that field must be non-null for the recolor to show.
                                            globalValue.pointAdapter.notifyItemRangeChanged(0,globalValue.pointAdapter.getItemCount());
                                            // Uses the displayed id text, which is the pointIds
                                            // value for the key. For example, the row for key 4
                                            // gives "4".
                                            chapterPoint = ((ChapterPointViewHolder) holder).rightText.getText().toString();
                                            saveBookInfo();
                                        }else{
                                            Log.d(logTag,"點選勾選項目");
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
    public int getItemCount() {
        // With the 11 entries built in PHONE_TYPE mode, this yields 10 rows.
        return pointIds.size()-1;

    }

    /**
     * Receives the row tag string from the click listener set in onCreateViewHolder.
     */
    public interface ChapterSelectListener{
        public void onChapterSelected(String tag);
    }

    /**
     * Package-private and null by default. The row-level click does nothing until it is assigned.
     */
    ChapterSelectListener selectionListener = null;
    /**
     * The fields from here down are overwritten on every saveBookInfo call. Only the values copied
     * into the form map reach the server.
     */
    private JSONObject bookJson;
    private String accountName;
    private String author;
    private String isFree;
    private String contentRating;
    private String contentType;
    private String versionRaw;
    private JSONArray versions;
    private String title;
    private String summary;
    private String imgCover;
    private String projectUid;
    private String status;
    private String isPublished;
}
