/*
 * Shows the subcategories of one main category as a three-column grid of selectable cells and
 * moves the current project into the tapped category. A tap saves the old category, writes the new
 * main and sub category into the shared MyGlobalValue application object, then calls submitBook.
 * submitBook rebuilds the full project parameter map from the cached project JSON, and
 * AddProjectTask posts that map with the cover bitmap as a multipart form. On success the old and
 * new cells are rebound in their grids and the project is fetched again, ending in a broadcast. On
 * failure the saved categories are restored. Grids, selection and project data are shared only
 * through globalValue fields.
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
import com.galmebex.ccstore.model.BookCaseResponse;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EditorBookCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Application object cast in the constructor. It carries every piece of shared state this
     * adapter reads or writes, including categories, login cookie, project JSON, upload
     * parameters, the loading view and the array of grid adapters.
     */
    MyGlobalValue globalValue;
    private final String TAG = "EditorBookCategoryAdapter";

    /**
     * 0 is the only view type: getItemViewType returns 0 and onCreateViewHolder inflates a cell
     * only for case 0.
     */
    private final int viewType = 0;

    /**
     * Reassigned by every onCreateViewHolder call, so it holds the most recently inflated cell.
     * submitBook needs its window token, so at least one cell must have been created before a
     * click.
     */
    private View rootView;
    /**
     * Cells of this grid; the adapter position indexes this list directly.
     */
    private ArrayList<BookCaseResponse.BookShelfData.BookItem> subCategories;
    /**
     * Every main category with its items. A click searches it to find the gridAdapters index and
     * item index of both the old and the new selection.
     */
    private ArrayList<BookCaseResponse.BookShelfData> mainCategories;

    private Context context;
    private Activity activity;
    private String categoryName = "";
    /**
     * Name of the main category this grid shows. It is compared with globalValue.mainCategory for
     * highlighting and with mainCategories names to find this grid's index.
     */
    private String mainId = "";

    /**
     * Position of the category selected before the click, as a gridAdapters index and an item
     * index in that main's items. It is -999 when the search in the click handler finds no match,
     * and onPostExecute skips the refresh then.
     */
    private int selectedMainIndex = 0;
    private int selectedSubIndex = 0;
    /**
     * Position of the tapped cell, as this grid's gridAdapters index and its index in
     * subCategories. The click handler writes it and onPostExecute reads it.
     */
    private int clickedMainIndex = 0;
    private int clickedSubIndex = 0;
    private int itemWidth = 0;
    /**
     * Categories in effect before the click, kept so a failed upload can put them back into
     * globalValue.
     */
    private String previousMainCategory = "";
    private String previousSubCategory = "";

    private JSONObject bookInfo;
    /**
     * Filled by submitBook from globalValue.projectJson and the newest version entry, then copied
     * into the upload parameters.
     */
    private String title, author, coverImage, summary, projectUid, contentType, contentRating, isFree, status, isPublished, account, version;
    private JSONArray versions;

    /**
     * Sent only when contentType is "2". It falls back to "0" when the project JSON has no
     * chapterpoint key.
     */
    private String chapterPoint;

    /**
     * The first argument, an Activity, is stored in activity; the second is stored in context. The
     * Activity supplies the application object and the window manager used for sizing.
     */
    public EditorBookCategoryAdapter(Activity context, Context activity, String categoryName, ArrayList<BookCaseResponse.BookShelfData.BookItem> subCategories, String mainId, ArrayList<BookCaseResponse.BookShelfData> mainCategories) {
        this.activity = context;
        this.context = activity;
        this.categoryName = categoryName;
        this.subCategories = subCategories;
        this.mainId = mainId;
        this.mainCategories = mainCategories;
        // Cast fails with ClassCastException unless the application class is MyGlobalValue.
        globalValue = (MyGlobalValue) this.activity.getApplication();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels, e.g. 1080 px at density 3: 25 dp is 75 px and 12 dp is 36 px, so
        // itemWidth = (1080 - 75 - 75 - 36 - 36) / 3 = 286 px.
        int deviceWidth = windowManager.getDefaultDisplay().getWidth();
        int deviceHeight = windowManager.getDefaultDisplay().getHeight();
        // Three items per row, minus the side paddings and the gaps between items
        itemWidth = (deviceWidth - Math.round(MyGlobalValue.dpToPx(25, activity)) - Math.round(MyGlobalValue.dpToPx(25, activity)) - Math.round(MyGlobalValue.dpToPx(12, activity)) - Math.round(MyGlobalValue.dpToPx(12, activity))) / 3;
    }

    /**
     * Posts a multipart form: one cover-image part, one text part per entry in
     * globalValue.projectParams, then the closing boundary. On failure, onPostExecute restores the
     * previous category and neither refreshes the cells nor reloads the project.
     */
    public final class AddProjectTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please Wait....");
            // The failure branch of onPostExecute hides this shared loading view again.
            globalValue.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Text copy of the form parts, used only in logs; the image bytes are not appended to
            // it.
            String result = "";

            try {
                String end = "\r\n";
                String twoHyphens = "--";
                // Separates every part. It must match the boundary in the Content-Type header, and
                // the final separator gets two extra trailing hyphens.
                String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";

                URL url = new URL("https://store.example/dcstore/AddProject");
                HttpURLConnection httpUrlConnection = null;
                // Opening does not connect yet, so headers and the cookie can still be set until
                // getOutputStream is called.
                httpUrlConnection = (HttpURLConnection) url.openConnection();

                // Add Cookie 添加 Cookie
                if (globalValue.loginToken != null && !globalValue.loginToken.equals("")) {
                    // Parses loginToken as a Set-Cookie style string and sends only the first
                    // cookie as the Cookie header. If parsing yields no cookie, get(0) throws, and
                    // the catch turns that into the failure result.
                    CookieManager manager = new CookieManager();
                    CookieStore cookieStore = manager.getCookieStore();
                    List<HttpCookie> cookies = HttpCookie.parse(globalValue.loginToken);
                    cookieStore.add(null, cookies.get(0));
                    String cookiestr = TextUtils.join(";", manager.getCookieStore().getCookies());

                    httpUrlConnection.setRequestProperty("Cookie", cookiestr);
                    Log.d("getCookieum2", " 有帶著 cookie 去要資料");
                }

                // All request settings must come before getOutputStream, after which they can no
                // longer be changed.
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("POST");
                // Sends "close" below API 19 (KitKat) and "Keep-Alive" from there on.
                httpUrlConnection.setRequestProperty("Connection", (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "close" : "Keep-Alive"));
                httpUrlConnection.setRequestProperty("Charset", "utf-8");
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
                ByteArrayOutputStream bs = new ByteArrayOutputStream();

                // The cover is encoded into memory first, so its full size is known through
                // available().
                globalValue.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                byte[] byte_arr = bs.toByteArray();
                ByteArrayInputStream fileInputStream = new ByteArrayInputStream(byte_arr);

                // Start Media
                request.writeBytes(twoHyphens + boundary + end);
                request.writeBytes("Content-Disposition: form-data; name=\"imgcover\"; filename=\"user-profile.jpg\"" + end);

                result += twoHyphens + boundary + end;
                result += "Content-Disposition: form-data; name=\"imgcover\"; filename=\"imgcover.jpg\"" + end;

                request.writeBytes("Content-Type: image/jpg" + end);
                request.writeBytes(end);

                result += "Content-Type: image/jpg" + end;

                // create a buffer of maximum size
                int bytesAvailable = fileInputStream.available();

                // Copies the image in chunks of at most 256 KiB. For a 600 KiB image the chunks
                // are 256, 256 and 88 KiB; then available() is 0, read returns 0 or -1, and the
                // loop ends.
                int maxBufferSize = 256 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    request.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                request.writeBytes(end);
                result += end;

                // End Media

                // Add params 新增 參數 params
                for (String key : globalValue.projectParams.keySet()) {
                    // Each entry becomes a text part without its own Content-Type. The value goes
                    // out through getBytes() in the platform default charset, and a null value
                    // throws, which leads to the failure result.
                    String value = globalValue.projectParams.get(key);

                    request.writeBytes(twoHyphens + boundary + end);
                    request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + end);
                    request.writeBytes(end);
                    request.write(value.getBytes());
                    request.writeBytes(end);

                    result += twoHyphens + boundary + end;
                    result += "Content-Disposition: form-data; name=\"" + key + "\"" + end;
                    result += end;
                    result += value;
                    result += end;
                }

                // Closing boundary
                request.writeBytes(twoHyphens + boundary + twoHyphens + end);

                result += twoHyphens + boundary + twoHyphens + end;

                // Response code from the server
                int serverResponseCode = httpUrlConnection.getResponseCode();
                // getResponseCode sends the request and waits for the reply. Any status other than
                // 200 is thrown and caught below, so doInBackground returns null.
                if (HttpURLConnection.HTTP_OK != serverResponseCode) {
                    Log.d("EditorBookInData", " 失敗狀態 " + httpUrlConnection.getResponseCode());
                    throw new Exception("HTTP " + serverResponseCode);
                }
                Log.d("EditorBookInData", " 狀態 " + httpUrlConnection.getResponseCode());
                Log.d("EditorBookInData", "summit : " + result );

                // The body is opened and closed without being read; success depends only on the
                // status code.
                InputStream iss = httpUrlConnection.getInputStream();

                Log.d("EditorBookInData","summit : 1");
                Log.d("EditorBookInData","summit : 2");

                Log.d("EditorBookInData"," result ");

                Log.d("EditorBookInData","summit : " + result );
                iss.close();

                request.flush();
                request.close();
            } catch (Exception e) {
                // Any exception from cookie parsing, bitmap encoding or I/O ends here and selects
                // the failure branch.
                Log.d("EditorBookInData", "error :" + e);
                return null;
            }

            // Returns "" on success and null on failure, so the String cast in onPostExecute holds.
            return "";
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute((String) object);
            // Restores the saved categories, so a later rebind highlights the old cell again, and
            // shows a toast.
            if (object == null) {
                globalValue.mainCategory = previousMainCategory;
                globalValue.subCategory = previousSubCategory;
                globalValue.loadingView.setVisibility(View.GONE);
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d(TAG, "getItemCount " + globalValue.listAdapter.getItemCount());
            // -999 means the previous selection was not found, so there is no old cell to rebind.
            if(selectedMainIndex != -999)
            {
                // Rebinding reruns the highlight test against the new globalValue categories.
                // Example: old selection at grid 1 item 4 and a tap on grid 0 item 2 rebind
                // gridAdapters[1] item 4 and gridAdapters[0] item 2.
                globalValue.gridAdapters[selectedMainIndex].notifyItemRangeChanged(selectedSubIndex, 1);
            }

            globalValue.gridAdapters[clickedMainIndex].notifyItemRangeChanged(clickedSubIndex, 1);

            // Reload the project so the information page shows the new category
            ApiRequestTask showProjectTask = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                @Override
                public String[] getParamNames() {
                    return new String[]{"account", "project_uid"};
                }

                @Override
                public String[] getParamValues() {
                    return new String[]{globalValue.account, "" + globalValue.projectUid};
                }
            });
            showProjectTask.responseListener = new ApiRequestTask.ResponseListener() {
                @Override
                public void onResponse(String content) {
                    // Status is compared as text. Only "200" replaces the cached project, clears
                    // needsRefresh and copies contenttype and language.
                    try {
                        if (content != null) {
                            JSONObject jsonObject = new JSONObject(content);
                            String status = jsonObject.get("status").toString();
                            if (status.equals("200")) {
                                Log.d(TAG, "content : " + content);
                                globalValue.projectJson = jsonObject;
                                globalValue.needsRefresh = false;
                                globalValue.contentType =  jsonObject.get("contenttype").toString();

                                Log.d(TAG,"語系 : " + jsonObject.get("language").toString());
                                globalValue.language = jsonObject.get("language").toString();

                                Log.d(TAG,"20180803 01 ");
                                // Broadcasts the action "EditorBookInformationData_updata" with
                                // BookCategory "true" so registered receivers reload the
                                // information page.
                                Intent question = new Intent("EditorBookInformationData_updata");
                                question.putExtra("BookCategory", "true");
                                context.sendBroadcast(question);

                                Log.d(TAG,"20180803 02 ");
                            } else
                                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Sends the login cookie and runs on the thread pool, so the request does not queue
            // behind serial AsyncTasks.
            ApiRequestTask projectRequest = showProjectTask.setRequestType("1");
            projectRequest.cookie = globalValue.loginToken;
            projectRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://store.example/dcstore/ShowProject");
        }
    }

    /**
     * Expects rootView to be set, globalValue.projectJson to be loaded, and the click handler to
     * have already written the new main and sub category.
     */
    public final void submitBook() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

        // Resends every project field unchanged except main_category and sub_category, which come
        // from globalValue.
        bookInfo = globalValue.projectJson;
        try {
            account = globalValue.account;
            author = bookInfo.get("author").toString();
            isFree = bookInfo.get("isfree").toString();
            contentRating = bookInfo.get("contentrating").toString();
            contentType = bookInfo.get("contenttype").toString();

            // Tests globalValue.contentType, which the ShowProject reply sets from the same
            // contenttype key.
            if (globalValue.contentType.equals("2"))
            {
                try {
                    chapterPoint = bookInfo.get("chapterpoint").toString();
                }
                catch (JSONException e)
                {
                    chapterPoint = "0";
                }
                catch (Exception es)
                {
                    es.printStackTrace();
                }

            }
            else
            {
                chapterPoint = "";
            }

            // version holds the whole "ver" array as text; versions holds the parsed array used
            // below.
            version = bookInfo.get("ver").toString();
            versions = bookInfo.getJSONArray("ver");

            // Use the entry with the highest version number
            int maxItem = 0;
            // Starts from entry 0, and the strict > keeps the earliest of equal numbers. For
            // ver_no "1.0", "1.2", "1.2" maxItem ends as 1. An empty array throws JSONException
            // here, so no upload starts.
            float verNoMax = Float.parseFloat(versions.getJSONObject(0).getString("ver_no"));

            Log.d("EditorBookInData", "length : " + versions.length());
            for(int i = 0; i < versions.length(); i++)
            {
                float verNoTemp = Float.parseFloat(versions.getJSONObject(i).getString("ver_no"));
                Log.d("EditorBookInData", "verNoTemp : " + verNoTemp + " ," + "verNoMax : " + verNoMax + " VS : " + (verNoTemp > verNoMax));
                if(verNoTemp > verNoMax)
                {
                    Log.d("EditorBookInData", "maxItem : " + i +  "");
                    verNoMax = verNoTemp;
                    maxItem = i;
                }
            }


            // Title, summary and cover come from the newest version entry found above.
            title = versions.getJSONObject(maxItem).getString("title").toString();
            summary = versions.getJSONObject(maxItem).getString("summary").toString();
            coverImage = (versions.getJSONObject(maxItem).getString("imgcover") != null)? versions.getJSONObject(maxItem).getString("imgcover") : "";
            projectUid = globalValue.projectUid + "";
            status = bookInfo.get("status_status").toString();
            isPublished = bookInfo.get("ispublished").toString();

            // Keys are the form field names. The map must be stored in globalValue.projectParams
            // before the task starts, because AddProjectTask reads it from there.
            Map<String, String> paramsMap1 = new HashMap<>(11);
            paramsMap1.put("account", globalValue.account.toString());
            paramsMap1.put("title", title);
            paramsMap1.put("author", author);
            paramsMap1.put("summary", summary);
            paramsMap1.put("contenttype", contentType);
            paramsMap1.put("contentrating", contentRating);
            paramsMap1.put("isfree", isFree);
            paramsMap1.put("imgcover", coverImage);
            paramsMap1.put("project_uid", String.valueOf(globalValue.projectUid));
            paramsMap1.put("status", status);
            paramsMap1.put("ispublished", isPublished);
            paramsMap1.put("main_category", globalValue.mainCategory);
            paramsMap1.put("sub_category", globalValue.subCategory);
            paramsMap1.put("language", globalValue.language);
            if (globalValue.contentType.equals("2"))
                paramsMap1.put("chapterpoint", chapterPoint);

            globalValue.projectParams = paramsMap1;

            // execute() uses the default serial executor.
            new AddProjectTask().execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            // The work is posted back to the UI thread, so every view change below runs on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Margins depend on the column; the last row gets no bottom margin
                            if (position % 3 == 0) {
                                // Left column: 4 dp right margin, and 10 dp bottom margin unless
                                // it is in the last row. With 7 items, position 3 gets 10 dp (7 -
                                // 3 = 4 > 3) and position 6 gets 0.
                                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(itemWidth, Math.round(MyGlobalValue.dpToPx(45, context)));
                                lparam.setMargins(0
                                        , 0
                                        , Math.round(MyGlobalValue.dpToPx(4, context))
                                        , (subCategories.size() - position > 3)? Math.round(MyGlobalValue.dpToPx(10, context)) : 0);
                                ((CategoryViewHolder) holder).layout.setLayoutParams(lparam);
                            } else if (position % 3 == 1) {
                                // Middle column: 4 dp on both sides. With 7 items, position 4 gets
                                // 10 dp because 7 - 4 = 3 > 2.
                                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(itemWidth, Math.round(MyGlobalValue.dpToPx(45, context)));
                                lparam.setMargins(Math.round(MyGlobalValue.dpToPx(4, context))
                                        , 0
                                        , Math.round(MyGlobalValue.dpToPx(4, context))
                                        , (subCategories.size() - position > 2)? Math.round(MyGlobalValue.dpToPx(10, context)) : 0);
                                ((CategoryViewHolder) holder).layout.setLayoutParams(lparam);
                            } else if (position % 3 == 2) {
                                // Right column: 8 dp left margin, with a bottom margin only when a
                                // later row exists.
                                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(itemWidth, Math.round(MyGlobalValue.dpToPx(45, context)));

                                lparam.setMargins(Math.round(MyGlobalValue.dpToPx(8, context))
                                        , 0
                                        , 0
                                        , (subCategories.size() - position > 1)? Math.round(MyGlobalValue.dpToPx(10, context)) : 0);
                                ((CategoryViewHolder) holder).layout.setLayoutParams(lparam);
                            }

                            ((CategoryViewHolder) holder).titleView.setText(subCategories.get(position).url);
                            ((CategoryViewHolder) holder).subtitleView.setText(subCategories.get(position).cover);

                            // Highlighted only when both the item name matches
                            // globalValue.subCategory and this grid's mainId matches
                            // globalValue.mainCategory. Otherwise the default colours are set,
                            // because recycled cells keep their previous look.
                            if (subCategories.get(position).name.equals(globalValue.subCategory) && mainId.equals(globalValue.mainCategory)) {
                                ((CategoryViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.orange));
                                ((CategoryViewHolder) holder).layout.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_orange);
                            } else {
                                ((CategoryViewHolder) holder).titleView.setTextColor(activity.getResources().getColor(R.color.black));
                                ((CategoryViewHolder) holder).layout.setBackgroundResource(R.drawable.rectangle_circleangel_5_color_line);
                            }

                            ((CategoryViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener captures position from this bind, so it acts on
                                    // the item shown when the cell was last bound.
                                    Log.d(TAG, "按鈕事件 mainId：" + mainId);
                                    Log.d(TAG, "按鈕事件 subId：" + subCategories.get(position).name);

                                    // Resetting to -999 keeps indices from an earlier click from
                                    // being reused when a search finds nothing.
                                    selectedMainIndex = -999;
                                    selectedSubIndex = -999;
                                    clickedMainIndex = -999;
                                    clickedSubIndex = -999;

                                    // One pass over mainCategories finds both positions. With
                                    // duplicate names the last match wins, since neither inner
                                    // loop breaks.
                                    for (int i = 0; i < mainCategories.size(); i++) {
                                        if (mainCategories.get(i).name.equals(globalValue.mainCategory)) {
                                            selectedMainIndex = i;
                                            for (int j = 0; j < mainCategories.get(i).items.size(); j++) {
                                                if (mainCategories.get(i).items.get(j).name.equals(globalValue.subCategory))
                                                    selectedSubIndex = j;
                                            }
                                        }

                                        if (mainCategories.get(i).name.equals(mainId)) {
                                            clickedMainIndex = i;
                                            // Searches this grid's list by name, so the result
                                            // equals position unless names repeat.
                                            for (int j = 0; j < subCategories.size(); j++) {
                                                if (subCategories.get(j).name.equals(subCategories.get(position).name))
                                                    clickedSubIndex = j;
                                            }
                                        }
                                    }

                                    // Saved before overwriting so onPostExecute can restore them
                                    // if the upload fails.
                                    previousMainCategory = globalValue.mainCategory;
                                    previousSubCategory = globalValue.subCategory;
                                    globalValue.mainCategory = mainId;
                                    globalValue.subCategory = subCategories.get(position).name;
                                    // Starts the upload with the new categories already in
                                    // globalValue.
                                    submitBook();
                                }
                            });
                        }
                    });

                }
            }).start();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Overwrites rootView each time a cell is inflated.
                rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_editorbookcategory, parent, false);
                // Every other view type returns null, and getItemViewType only ever returns 0.
                return new CategoryViewHolder(rootView);
        }
        return null;
    }

    @Override
    public final int getItemViewType(int position) {
        // The grid has a single kind of cell.
        return 0;
    }

    @Override
    public final int getItemCount() {
        Log.d(TAG, subCategories + "");
        // subCategories must be non-null; the logged string is the list's toString on every call.
        return subCategories.size();
    }

    /**
     * Holds the views of one cell; all three ids must exist in adapter_editorbookcategory or the
     * fields stay null.
     */
    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView titleView;
        TextView subtitleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.adapter_bookcategory_all);
            titleView = (TextView) itemView.findViewById(R.id.adapter_bookcategory_textview1);
            subtitleView = (TextView) itemView.findViewById(R.id.adapter_bookcategory_textview2);
        }
    }
}
