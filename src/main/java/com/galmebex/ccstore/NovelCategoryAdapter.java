/*
 * Shows one shelf's categories as a three-column grid of fixed-width cells and highlights the cell
 * whose name equals globalValue.mainCategory. A tap finds both the old and the tapped category by
 * group and item index across every shelf, makes the tapped one the main category and calls
 * submitBook. submitBook builds the project form from globalValue.projectJson and starts
 * ProjectSubmitTask, which posts the cover bitmap and the form as multipart data. On failure the
 * task restores the previous category; on success it redraws the two affected cells through
 * globalValue.gridAdapters and reloads the project.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseData;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one shelf (items) but also holds every shelf (groups), so a click can find
 * cell positions that belong to sibling adapters; the index fields below carry those positions
 * from the click handler to onPostExecute.
 */
public final class NovelCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "EditorNovelCategoryAdapter";
    /**
     * Always 0, so every row uses the same layout, and onCreateViewHolder returns null for any
     * other type.
     */
    private final int viewType;

    /**
     * Filled by submitBook from globalValue, the project JSON and its newest version entry before
     * they are put into the form map.
     */
    private String account;
    private String author;
    private String isFree;
    private String contentrating;
    private String contentType;
    private String version;
    private String title;
    private String summary;
    private String imgcover;
    private String project_uid;
    private String status;
    private String ispublished;

    /**
     * Last row view inflated by onCreateViewHolder; submitBook takes its window token to close the
     * soft keyboard.
     */
    private View rootView;

    /**
     * Computed once in the constructor; clicks change globalValue.mainCategory but not these
     * flags, and onBindViewHolder compares names directly instead.
     */
    private List<Boolean> selectedItemList = new ArrayList<>();

    /**
     * Group and item index of the category that was main before the click; -999 means it was not
     * found, and onPostExecute then skips redrawing it.
     */
    private int selectedGroupIndex = 0;
    private int selectedItemIndex = 0;

    /**
     * Saved by the click handler so onPostExecute can put the old category back when the upload
     * fails.
     */
    private String previousMainCategory = "";

    /**
     * Group and item index of the tapped category across all shelves, used to redraw its cell
     * after a successful upload.
     */
    private int currentGroupIndex = 0;
    private int currentItemIndex = 0;

    private Context context;
    private Activity activity;
    MyGlobalValue globalValue;

    private String gridTag;
    private ArrayList<BookCaseData.Shelf.Book> items;
    private ArrayList<BookCaseData.Shelf> groups;
    private JSONObject jobBookData;
    private JSONArray JAversion;

    /**
     * Width in pixels of one grid cell, fixed in the constructor for the screen width at that
     * moment.
     */
    private int cellWidth = 0;

    /**
     * items and groups are kept by reference, so later changes to those lists are seen here
     * without a new adapter.
     */
    public NovelCategoryAdapter(final Activity activity, Context context, String gridTag, ArrayList<BookCaseData.Shelf.Book> items, ArrayList<BookCaseData.Shelf> groups) {
        this.viewType = 0;
        this.activity = activity;
        this.context = context;
        this.gridTag = gridTag;
        this.items = items;
        this.groups = groups;

        // The application object must be a MyGlobalValue, otherwise this cast throws
        // ClassCastException and no adapter is built.
        this.globalValue = (MyGlobalValue) this.activity.getApplication();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).name.equals(this.globalValue.mainCategory)) {
                selectedItemList.add(true);
            } else {
                selectedItemList.add(false);
            }
        }

        // three columns share the screen width minus the side margins
        WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        int SCREEN_WIDTH = windowManager.getDefaultDisplay().getWidth();
        int SCREEN_HEIGHT = windowManager.getDefaultDisplay().getHeight();
        int marginA = Math.round(MyGlobalValue.dpToPx(25, context));
        int marginB = Math.round(MyGlobalValue.dpToPx(25, context));
        int marginC = Math.round(MyGlobalValue.dpToPx(12, context));
        int marginD = Math.round(MyGlobalValue.dpToPx(12, context));
        // Integer division drops the remainder: with a 1080 px screen and 75 px for each 25 dp
        // margin and 36 px for each 12 dp margin, (1080 - 75 - 75 - 36 - 36) / 3 = 858 / 3 = 286
        // px per cell.
        int cellWidth = (SCREEN_WIDTH - marginA - marginB - marginC - marginD) / 3;
        this.cellWidth = cellWidth;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the single view type is handled; any other value yields a null holder.
        if (viewType == this.viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rootView = inflater.inflate(R.layout.adapter_editornovelcategory, parent, false);
            CategoryViewHolder post = new CategoryViewHolder(rootView);
            return post;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).boundPosition = position;
            // The worker thread only posts a Runnable back to the UI thread, so the cell is filled
            // after onBindViewHolder has returned, on a later pass of the main loop.
            Thread myThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Between the post and this run the holder may have been rebound to
                            // another position; only the newest bind may touch the views.
                            if (((CategoryViewHolder) holder).boundPosition != position) {
                                return;
                            }

                            // margins depend on the column; the last row gets no bottom margin
                            LinearLayout.LayoutParams layoutParams;

                            // Left column: 4 dp right margin, and no bottom margin when the cell
                            // is in the last row. With 7 items, position 6 gives 7 - 6 = 1 <= 3,
                            // so 0; position 3 gives 4 > 3, so 10 dp.
                            if (position % 3 == 0) {
                                layoutParams = new LinearLayout.LayoutParams(NovelCategoryAdapter.this.cellWidth, Math.round(MyGlobalValue.dpToPx(45, context)));
                                layoutParams.setMargins(
                                        0,
                                        0,
                                        Math.round(MyGlobalValue.dpToPx(4, context)),
                                        ((NovelCategoryAdapter.this.items.size() - position) <= 3) ? 0 : Math.round(MyGlobalValue.dpToPx(10, context))
                                );

                                ((CategoryViewHolder) holder).container.setLayoutParams(layoutParams);
                            } else if (position % 3 == 1) {
                                // Middle column: 4 dp on both sides; size - position <= 2 marks
                                // the last row, e.g. with 6 items position 4 gives 2, so no bottom
                                // margin.
                                layoutParams = new LinearLayout.LayoutParams(NovelCategoryAdapter.this.cellWidth, Math.round(MyGlobalValue.dpToPx(45, context)));
                                layoutParams.setMargins(
                                        Math.round(MyGlobalValue.dpToPx(4, context)),
                                        0,
                                        Math.round(MyGlobalValue.dpToPx(4, context)),
                                        ((NovelCategoryAdapter.this.items.size() - position) <= 2) ? 0 : Math.round(MyGlobalValue.dpToPx(10, context))
                                );
                                ((CategoryViewHolder) holder).container.setLayoutParams(layoutParams);
                            } else if (position % 3 == 2) {
                                // Right column: 8 dp left margin; it is in the last row only when
                                // it is the final item, e.g. with 6 items position 5 gives 1.
                                layoutParams = new LinearLayout.LayoutParams(NovelCategoryAdapter.this.cellWidth, Math.round(MyGlobalValue.dpToPx(45, context)));
                                layoutParams.setMargins(
                                        Math.round(MyGlobalValue.dpToPx(8, context)),
                                        0,
                                        0,
                                        ((NovelCategoryAdapter.this.items.size() - position) <= 1) ? 0 : Math.round(MyGlobalValue.dpToPx(10, context))
                                );
                                ((CategoryViewHolder) holder).container.setLayoutParams(layoutParams);
                            }

                            ((CategoryViewHolder) holder).titleView.setText(NovelCategoryAdapter.this.items.get(position).url);

                            // The label shows the book's url field, while highlighting matches on
                            // name against globalValue.mainCategory; orange marks the current
                            // category.
                            if (NovelCategoryAdapter.this.items.get(position).name.equals(globalValue.mainCategory)) {
                                ((CategoryViewHolder) holder).titleView.setTextColor(NovelCategoryAdapter.this.activity.getResources().getColor(R.color.orange));
                                ((CategoryViewHolder) holder).container.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_orange);
                            } else {
                                ((CategoryViewHolder) holder).titleView.setTextColor(NovelCategoryAdapter.this.activity.getResources().getColor(R.color.black));
                                ((CategoryViewHolder) holder).container.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);
                            }

                            ((CategoryViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Log.d(logTag, "按鈕事件：" + NovelCategoryAdapter.this.items.get(position).name);

                                    //目前被選取類別
                                    NovelCategoryAdapter.this.selectedGroupIndex = -999;
                                    NovelCategoryAdapter.this.selectedItemIndex = -999;

                                    NovelCategoryAdapter.this.currentGroupIndex = -999;
                                    NovelCategoryAdapter.this.currentItemIndex = -999;

                                    // Scans every shelf for both the old main category and the
                                    // tapped one; a later match overwrites an earlier one, so with
                                    // duplicate names the last shelf and item win, and an index
                                    // stays -999 when nothing matches.
                                    for (int i = 0; i < NovelCategoryAdapter.this.groups.size(); i++) {
                                        NovelCategoryAdapter.this.groups.get(i);
                                        NovelCategoryAdapter.this.groups.get(i);
                                        NovelCategoryAdapter.this.groups.get(i);
                                        NovelCategoryAdapter.this.groups.get(i);
                                        NovelCategoryAdapter.this.groups.get(i);
                                        for (int x = 0; x < NovelCategoryAdapter.this.groups.get(i).books.size(); x++) {
                                            if (NovelCategoryAdapter.this.groups.get(i).books.get(x).name.equals(globalValue.mainCategory)) {
                                                NovelCategoryAdapter.this.selectedGroupIndex = i;
                                                NovelCategoryAdapter.this.selectedItemIndex = x;
                                            }
                                        }
                                        for (int x = 0; x < NovelCategoryAdapter.this.groups.get(i).books.size(); x++) {
                                            if (NovelCategoryAdapter.this.groups.get(i).books.get(x).name.equals(NovelCategoryAdapter.this.items.get(position).name)) {
                                                NovelCategoryAdapter.this.currentGroupIndex = i;
                                                NovelCategoryAdapter.this.currentItemIndex = x;
                                            }
                                        }
                                    }
                                    NovelCategoryAdapter.this.previousMainCategory = globalValue.mainCategory;
                                    globalValue.mainCategory = "";
                                    // The new name must be in globalValue before submitBook runs,
                                    // because it is read from there into the main_category field.
                                    globalValue.mainCategory = NovelCategoryAdapter.this.items.get(position).name;
                                    NovelCategoryAdapter.this.submitBook();
                                }
                            });

                        }
                    });
                }
            });
            myThread.start();
        }
    }

    @Override
    public int getItemCount() {
        // Logs the whole list each time RecyclerView asks for the count.
        Log.d(logTag, "" + this.items);
        return this.items.size();
    }


    /**
     * boundPosition is -1 until the first bind and is rewritten on every bind, so a posted
     * Runnable can tell whether it is stale.
     */
    final class CategoryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        int boundPosition = -1;
        TextView titleView;
        TextView subtitleView;

        public CategoryViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.adapter_editornovelcategory_all);
            titleView = (TextView) v.findViewById(R.id.adapter_editornovelcategory_textview1);
            subtitleView = (TextView) v.findViewById(R.id.adapter_editornovelcategory_textview2);
        }
    }

    /**
     * Builds the submit form from globalValue.projectJson and the newest version entry, stores it in
     * globalValue.projectParams and starts the upload. A missing key, an empty "ver" array or a
     * non-numeric ver_no is caught and logged, and then nothing is sent.
     */
    public void submitBook() {

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // rootView must already be inflated; flag 0 hides the keyboard without extra conditions.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // The same JSONObject as globalValue.projectJson, not a copy, so a refresh that replaces
        // projectJson affects only later calls.
        jobBookData = globalValue.projectJson;
        try {
            account = globalValue.account;
            author = jobBookData.get("author").toString();
            isFree = jobBookData.get("isfree").toString();
            contentrating = jobBookData.get("contentrating").toString();
            contentType = jobBookData.get("contenttype").toString();
            // Holds the text of the whole ver array, not one entry.
            version = jobBookData.get("ver").toString();
            float verNoTemp = 0;
            float verNoVale = 0;
            int maxItem = 0;
            JAversion = jobBookData.getJSONArray("ver");

            // pick the version with the highest ver_no
            verNoTemp = Float.parseFloat(JAversion.getJSONObject(0).getString("ver_no"));
            verNoVale = verNoTemp;
            Log.d("EditorBookInData", "length : " + JAversion.length());
            // The loop starts at 0, comparing the first entry with itself; strict > keeps the
            // first of equal maxima, so ver_no values 1.0, 2.0, 2.0 leave maxItem at 1.
            for (int i = 0; i < JAversion.length(); i++) {
                verNoTemp = Float.parseFloat(JAversion.getJSONObject(i).getString("ver_no"));
                Log.d("EditorBookInData", "verNoTemp : " + verNoTemp + " ," + "verNoMax : " + verNoVale + " VS : " + (verNoTemp > verNoVale));
                if (verNoTemp > verNoVale) {
                    verNoVale = verNoTemp;
                    maxItem = i;
                    Log.d("EditorBookInData", "maxItem : " + i);
                }
            }

            title = JAversion.getJSONObject(maxItem).getString("title").toString();
            summary = JAversion.getJSONObject(maxItem).getString("summary").toString();
            imgcover = (JAversion.getJSONObject(maxItem).getString("imgcover") != null) ? JAversion.getJSONObject(maxItem).getString("imgcover") : "";
            // Appending to an empty string turns the uid into text, the same value that is put
            // under project_uid below.
            project_uid = globalValue.projectUid + "";
            status = jobBookData.get("status_status").toString();
            ispublished = jobBookData.get("ispublished").toString();

            // 11 is only the initial capacity; the map ends with 15 keys and grows as needed, and
            // its iteration order decides the order of the form parts in upload.
            Map<String, String> submitParams = new HashMap<String, String>(11);
            submitParams.put("account", globalValue.account.toString());
            submitParams.put("title", title);
            submitParams.put("author", author);
            submitParams.put("summary", summary);
            submitParams.put("contenttype", contentType);
            submitParams.put("contentrating", contentrating);
            submitParams.put("isfree", isFree);
            submitParams.put("imgcover", imgcover);
            submitParams.put("project_uid", String.valueOf(globalValue.projectUid));
            submitParams.put("status", status);
            submitParams.put("ispublished", ispublished);
            submitParams.put("main_category", globalValue.mainCategory);
            submitParams.put("sub_category", globalValue.subCategory);
            submitParams.put("language", globalValue.language);
            submitParams.put("chapterpoint", "");
            // Stored in globalValue because upload reads the fields from there rather than from
            // this method.
            globalValue.projectParams = submitParams;

            NovelCategoryAdapter.ProjectSubmitTask projectSubmitTask = new NovelCategoryAdapter.ProjectSubmitTask();
            // execute runs onPreExecute on the UI thread first, then upload in the background.
            projectSubmitTask.execute();
        } catch (JSONException e) {
            // Failures are only printed: no request is sent, the loading view is not shown, and
            // mainCategory keeps the tapped name.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads the adapter's saved indices and previous category; upload returns
     * "" on success and null on any exception, and onPostExecute branches on that.
     */
    public final class ProjectSubmitTask extends AsyncTask<String, Integer, String> {

        ProgressDialog progress;

        @Override
        protected String doInBackground(String... params) {
            // The execute arguments are ignored; all input comes from globalValue.
            return upload();
        }

        private String upload() {
            // Collects a text copy of the part headers and form values for the log; the image
            // bytes are not added to it.
            String result = "";

            try {
                String LOG_TAG = "EditorBookInData";
                final String LINE_END = "\r\n";
                // Every part opens with "--" plus this boundary, and the body ends with "--" plus
                // it plus "--", matching the Content-Type header.
                final String BOUNDARY = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";

                URL url = new URL("https://store.example/dcstore/AddProject");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // A cookie is sent only for a non-empty token; HttpCookie.parse returns a list and
                // the first cookie is used. A malformed token makes parse throw, which ends in the
                // catch and a null result.
                if (globalValue.loginToken != null && !globalValue.loginToken.isEmpty()) {
                    CookieManager cookieManager = new CookieManager();
                    cookieManager.getCookieStore().add(null, HttpCookie.parse(globalValue.loginToken).get(0));
                    String cookiestrings = TextUtils.join(";", cookieManager.getCookieStore().getCookies());
                    connection.setRequestProperty("Cookie", cookiestrings);
                    Log.d("getCookieum2", " 有帶著 cookie 去要資料");
                }
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                // Below KitKat the connection is closed after the request; newer systems keep it
                // alive.
                connection.setRequestProperty("Connection", (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? "close" : "Keep-Alive");

                connection.setRequestProperty("Charset", "utf-8");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + (BOUNDARY));

                // getOutputStream connects, so every request property has to be set before this
                // line.
                DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                // 先創建一ByteArrayOutputStream對象，作完壓縮的圖片存入其中
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole cover is encoded into memory first. PNG is lossless, so the quality
                // value 100 has no effect. coverBitmap must be set, or the exception ends the
                // upload as a failure.
                globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // The whole PNG is held in memory, then read back through a stream for chunked
                // writing.
                byte[] compressedImageByte = baos.toByteArray();
                //初始化將要轉換為輸出流的inputstream
                ByteArrayInputStream fStrm = new ByteArrayInputStream(compressedImageByte);

                // Post File
                request.writeBytes("--" + BOUNDARY + LINE_END);
                request.writeBytes("Content-Disposition: form-data; name=\"" + "imgcover" + "\"; filename=\"user-profile.jpg\"" + LINE_END);
                result += "--" + BOUNDARY + LINE_END;
                result += "Content-Disposition: form-data; name=\"" + "imgcover" + "\"; filename=\"imgcover.jpg\"" + LINE_END;
                request.writeBytes("Content-Type: image/jpg" + LINE_END);
                request.writeBytes(LINE_END);
                result += "Content-Type: image/jpg" + LINE_END;

                // get file data
                int bufferSize = Math.min(fStrm.available(), 256 * 1024);
                byte[] buffer = new byte[bufferSize];
                while ((fStrm.read(buffer, 0, bufferSize)) > 0) {
                    request.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fStrm.available(), 256 * 1024);
                }

                // Ends the file data so the next boundary starts on its own line.
                request.writeBytes(LINE_END);
                result += LINE_END;

                // Upload POST Data
                for (String key : globalValue.projectParams.keySet()) {
                    String value = globalValue.projectParams.get(key);

                    request.writeBytes("--" + BOUNDARY + LINE_END);
                    request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
                    request.writeBytes(LINE_END);
                    request.write(value.getBytes());
                    request.writeBytes(LINE_END);

                    result += "--" + BOUNDARY + LINE_END;
                    result += "Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END;
                    result += LINE_END;
                    result += value;
                    result += LINE_END;
                }

                // Closing boundary; nothing may be written after it.
                request.writeBytes("--" + BOUNDARY + "--" + LINE_END);
                result += "--" + BOUNDARY + "--" + LINE_END;

                // getResponseCode sends the request. A non-200 status is only logged. For error
                // statuses getInputStream throws, and the catch returns null. onPostExecute runs
                // either way.
                if (200 != connection.getResponseCode()) {
                    Log.d(LOG_TAG, " 失敗狀態 " + connection.getResponseCode());
                }
                Log.d(LOG_TAG, " 狀態 " + connection.getResponseCode());
                Log.d(LOG_TAG, "summit : " + result);

                InputStream responseStream = connection.getInputStream();
                Log.d(LOG_TAG, "summit : 1");
                Log.d(LOG_TAG, "summit : 2");
                Log.d(LOG_TAG, " result ");
                Log.d(LOG_TAG, "summit : " + result);

                responseStream.close();

                request.flush();
                request.close();

                // "" tells onPostExecute the request completed without an exception.
                return "";

            } catch (Exception e) {
                Log.d("EditorBookInData", "error :" + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            if (data == null) {
                // Undoes the click's change to mainCategory; no cell is redrawn here, so the grid
                // keeps its last drawn state.
                globalValue.mainCategory = NovelCategoryAdapter.this.previousMainCategory;
                globalValue.loadingView.setVisibility(View.GONE);
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }

            // notifyItemRangeChanged(index, 1) rebinds just that cell, which reruns the name
            // comparison in onBindViewHolder and moves the highlight; gridAdapters is indexed by
            // shelf, as filled by NovelCategoryGroupAdapter.
            if (NovelCategoryAdapter.this.selectedGroupIndex != -999) {
                globalValue.gridAdapters[NovelCategoryAdapter.this.selectedGroupIndex].notifyItemRangeChanged(NovelCategoryAdapter.this.selectedItemIndex, 1);
            }
            globalValue.gridAdapters[NovelCategoryAdapter.this.currentGroupIndex].notifyItemRangeChanged(NovelCategoryAdapter.this.currentItemIndex, 1);

            final Context mCon = context;

            // Reloads the project with the account and project uid given as parallel name and
            // value arrays.
            ApiRequestTask apiRequestTask1 = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                @Override
                public String[] getParamNames() {
                    return new String[]{"account", "project_uid"};
                }

                @Override
                public String[] getParamValues() {
                    return new String[]{globalValue.account, globalValue.projectUid + ""};
                }
            });

            apiRequestTask1.responseListener = new ApiRequestTask.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (response != null) {
                            JSONObject responseJSONObject = new JSONObject(response);
                            // Only a body whose status field is "200" updates globalValue; the new
                            // projectJson is what the next submitBook reads.
                            if (responseJSONObject.get("status").toString().equals("200")) {
                                Log.d(logTag, "content : " + response);
                                globalValue.projectJson = responseJSONObject;
                                globalValue.needsRefresh = false;
                                globalValue.contentType = responseJSONObject.get("contenttype").toString();
                                Log.d(logTag, "語系 : " + responseJSONObject.get("language").toString());
                                globalValue.language = responseJSONObject.get("language").toString();
                                Log.d(logTag, "20180803 01 ");
                                Intent intent = new Intent("EditorBookInformationData_updata");
                                intent.putExtra("NovelCategory", "true");
                                mCon.sendBroadcast(intent);
                                Log.d(logTag, "20180803 02 ");
                            } else {
                                Toast.makeText(mCon, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null response is reported as a connection problem.
                            Toast.makeText(mCon, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // setRequestType returns the task it is called on; THREAD_POOL_EXECUTOR lets it run
            // alongside other AsyncTasks instead of queuing behind them.
            ApiRequestTask modeTask = apiRequestTask1.setRequestType("1");
            modeTask.cookie = globalValue.loginToken;
            modeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowProject");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(NovelCategoryAdapter.this.activity);
            progress.setMessage("Please Wait....");
            // Shown on the UI thread before the upload starts; the failure branch of onPostExecute
            // hides it again.
            globalValue.loadingView.setVisibility(View.VISIBLE);
        }
    }
}
