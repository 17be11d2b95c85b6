/*
 * Shows the current project's details from the shared projectJson and turns every edit into a full
 * AddProject upload followed by a ShowProject reload, after which a broadcast redraws the rows.
 * The switches save at once, the cover dialog goes through the camera, the picker or the
 * default-cover page and comes back in onActivityResult, and the text rows open their own edit
 * pages. The new-chapter button chains three requests through static listener classes before the
 * editor opens. All shared data passes through MyGlobalValue rather than through fields of this
 * fragment.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.category.NovelCategoryList;
import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.model.BookCaseResponse;
import com.galmebex.ccstore.myeditor.EditorToolsUtil;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 0 "作品資訊" of EditorBookInformationFragment: cover, title, author, summary, category,
 * chapter points and publish state of the work, each opening its edit page; redrawn on the
 * "EditorBookInformationData_updata" broadcast those pages send after saving.
 */
public final class EditorBookInformationFragment2 extends Fragment {

    /**
     * Application-wide state, set in onCreateView; every request, listener and redraw here reads
     * and writes through it.
     */
    MyGlobalValue appState;
    /**
     * Uri returned by takePhoto, handed to getBitmapFromResult when the camera result comes back,
     * so it must still be set when onActivityResult runs.
     */
    Uri cameraPhoto;
    private View rootView;
    private ImageView coverImage;
    private TextView titleText, authorText, summaryText, categoryText, pointText;
    private Switch publishSwitch, statusSwitch;
    /**
     * One instance reused across resume and pause, so unregisterReceiver removes exactly the
     * receiver that registerReceiver added.
     */
    private final BookInfoUpdateReceiver updateReceiver = new BookInfoUpdateReceiver();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are bound before setListeners and showBookInfo, which both dereference them.
        rootView = inflater.inflate(R.layout.fragment_editor_bookinformation2, container, false);
        appState = (MyGlobalValue) getActivity().getApplication();
        coverImage = (ImageView) rootView.findViewById(R.id.EditorBookInformation2_cover);
        titleText = (TextView) rootView.findViewById(R.id.EditorBookInformation2_bookName);
        authorText = (TextView) rootView.findViewById(R.id.EditorBookInformation2_bookAuthor);
        summaryText = (TextView) rootView.findViewById(R.id.EditorBookInformation2_bookIntroduction);
        categoryText = (TextView) rootView.findViewById(R.id.EditorBookInformation2_category);
        pointText = (TextView) rootView.findViewById(R.id.EditorBookInformation2_chapterPoint);
        publishSwitch = (Switch) rootView.findViewById(R.id.EditorBookInformation2_publish);
        statusSwitch = (Switch) rootView.findViewById(R.id.EditorBookInformation2_status);
        setListeners();
        // Draws projectJson as it stands when the view is built; later changes arrive through the
        // update broadcast.
        showBookInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while this page is paused are not
        // received.
        getContext().registerReceiver(updateReceiver, new IntentFilter("EditorBookInformationData_updata"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(updateReceiver);
    }

    /**
     * Redraws the rows from the project JSON (newest ver by ver_no holds title, summary, cover).
     */
    void showBookInfo() {
        try {
            JSONObject project = appState.projectJson;
            // Index 0 after sorting is the version whose title, summary and cover are shown; an
            // empty ver array throws JSONException before any row is drawn.
            final JSONObject ver = MyGlobalValue.sortJsonByIntKey(project.getJSONArray("ver"), "ver_no", true).getJSONObject(0);
            titleText.setText(ver.getString("title"));
            authorText.setText(project.get("author").toString());
            summaryText.setText(ver.getString("summary"));
            // Each id goes through categoryName, which falls back to the raw id; optString gives
            // "" for a missing key, so a project without categories shows just a space.
            categoryText.setText(categoryName(project.optString("main_category")) + " " + categoryName(project.optString("sub_category")));
            pointText.setText(project.optString("chapterpoint") + " 點");
            // The point row is filled for every content type but stays visible only when
            // contenttype is "2".
            rootView.findViewById(R.id.EditorBookInformation2_chapterPoint_layout)
                    .setVisibility(project.get("contenttype").toString().equals("2") ? View.VISIBLE : View.GONE);
            // The listener is removed before setChecked and restored after, so a redraw does not
            // fire saveProject and send another AddProject for a value that did not change.
            publishSwitch.setOnCheckedChangeListener(null);
            publishSwitch.setChecked(!project.get("ispublished").toString().equals("0"));
            publishSwitch.setOnCheckedChangeListener(publishListener);
            statusSwitch.setOnCheckedChangeListener(null);
            // The switch reads status_status, while a save sends the key status; saveProject
            // copies status_status into status, so both stay in step.
            statusSwitch.setChecked(!project.get("status_status").toString().equals("0"));
            statusSwitch.setOnCheckedChangeListener(statusListener);
            // The cover is re-sent with every AddProject, so the current one is kept as a bitmap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on a background thread because the download blocks; a null bitmap
                        // leaves both coverBitmap and the image as they were.
                        final Bitmap bitmap = appState.downloadBitmapWithTimeout(ver.getString("imgcover"));
                        // getActivity is checked because the fragment may have been detached while
                        // downloading.
                        if (bitmap != null && getActivity() != null) {
                            appState.coverBitmap = bitmap;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Views may only be touched on the UI thread, hence the hop
                                    // through runOnUiThread.
                                    coverImage.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The name the category lists show for a category id (novel tree, then book tree). */
    private String categoryName(String id) {
        // Searches the novel tree first, checking each main category and then its subcategories,
        // and returns on the first match.
        for (NovelCategoryList.Category main : appState.novelCategories.categories) {
            if (main.id.equals(id)) return main.name;
            for (NovelCategoryList.Category.SubCategory sub : main.subCategories) if (sub.id.equals(id)) return sub.name;
        }
        // The book tree is searched only when bookCaseResponse has been loaded; there the id is
        // compared with name fields and the text returned comes from cover or url.
        if (appState.bookCaseResponse != null) {
            for (BookCaseResponse.BookShelfData main : appState.bookCaseResponse.bookCases) {
                if (main.name.equals(id)) return main.cover;
                for (BookCaseResponse.BookShelfData.BookItem sub : main.items) if (sub.name.equals(id)) return sub.url;
            }
        }
        // With no match the id itself is returned, so an unknown id "17" is shown as "17".
        return id;
    }

    private final CompoundButton.OnCheckedChangeListener publishListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isChecked becomes "1" or "0", the same encoding showBookInfo reads back from
            // ispublished, where anything other than "0" counts as on.
            saveProject("ispublished", isChecked ? "1" : "0");
        }
    };

    private final CompoundButton.OnCheckedChangeListener statusListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Sent under the key status, replacing the value saveProject copied from
            // status_status.
            saveProject("status", isChecked ? "1" : "0");
        }
    };

    /**
     * Title, author and summary share BookInformationEditFragment, told apart by a type string;
     * category, chapter point and new chapter each get their own handler.
     */
    private void setListeners() {
        rootView.findViewById(R.id.EditorBookInformation2_cover_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoverDialog();
            }
        });
        openOnClick(R.id.EditorBookInformation2_bookName_layout, "bookName");
        openOnClick(R.id.EditorBookInformation2_bookAuthor_layout, "bookAuthor");
        openOnClick(R.id.EditorBookInformation2_bookIntroduction_layout, "bookIntroduction");
        rootView.findViewById(R.id.EditorBookInformation2_category_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appState.contentType, not the contenttype in projectJson, decides which category
                // editor opens: "2" gets the book one, any other value the novel one.
                if (appState.contentType.equals("2")) {
                    FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorBookInformation, EditorBookCategoryFragment.newInstance(), EditorBookCategoryFragment.getPageType());
                } else {
                    FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorBookInformation, EditorNovelCategoryFragment.newInstance(), EditorNovelCategoryFragment.getPageType());
                }
            }
        });
        rootView.findViewById(R.id.EditorBookInformation2_chapterPoint_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorBookInformation, EditorBookInformationChapterPointFragment.newInstance(), EditorBookInformationChapterPointFragment.getPageType());
            }
        });
        rootView.findViewById(R.id.EditorBookInformation2_newChapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newChapter(getContext());
            }
        });
    }

    /**
     * editType is final so the click listener can capture it; each row gets its own listener
     * carrying its own type.
     */
    private void openOnClick(int layoutId, final String editType) {
        rootView.findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorBookInformation, BookInformationEditFragment.newInstance(editType), BookInformationEditFragment.getPageType());
            }
        });
    }

    /**
     * "更換封面" dialog: the three labels are the same literals the confirm handler compares.
     */
    private void showCoverDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.radiobutton_dialog);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // Starts as "", so pressing confirm before choosing anything matches no option.
        final String[] selectedText = new String[]{""};
        String[] labels = new String[]{"相機拍攝", "上傳圖片", "選擇預設封面"};
        for (String label : labels) {
            RadioButton button = new RadioButton(getActivity());
            button.setText(label);
            // generateViewId gives each button a distinct id, which CoverOptionListener compares
            // with checkedId.
            button.setId(View.generateViewId());
            radioGroup.addView(button);
        }
        // All three listeners share selectedText and the same dialog, so confirm acts on whichever
        // option was checked last.
        radioGroup.setOnCheckedChangeListener(new CoverOptionListener(this, selectedText));
        dialog.findViewById(R.id.radio_group_cancle).setOnClickListener(new CoverCancelListener(this, selectedText, dialog));
        dialog.findViewById(R.id.radio_group_ok).setOnClickListener(new CoverConfirmListener(this, selectedText, dialog));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // For this request code the bitmap comes from appState.selectedCoverBitmap rather than
        // from data, whatever resultCode is, and the cover page is hidden.
        if (requestCode == 20180716) {
            bitmap = appState.selectedCoverBitmap;
            appState.slideCoverPage("hide");
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 8 || requestCode == 9)) {
            // 8 and 9 are the codes CoverConfirmListener passes to takePhoto and openImagePicker;
            // any other code or a cancelled result leaves bitmap null.
            bitmap = EditorToolsUtil.getBitmapFromResult(getActivity(), requestCode, resultCode, data, cameraPhoto);
        }
        // The new cover is stored in coverBitmap before the save because SaveProjectTask uploads
        // whatever coverBitmap holds.
        if (bitmap != null) {
            appState.coverBitmap = bitmap;
            coverImage.setImageBitmap(bitmap);
            // null, null changes no text field, so the upload carries the current values plus the
            // new image.
            saveProject(null, null);
        } else {
            // Without a bitmap only the progress view is hidden and nothing is uploaded.
            appState.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole project to AddProject with one field changed (or only the cover when field
     * is null), then reloads it with ShowProject.
     */
    void saveProject(String field, String value) {
        try {
            JSONObject project = appState.projectJson;
            // Values come from projectJson and its newest ver, so every field the server holds is
            // sent again; a missing key throws JSONException and nothing is sent.
            JSONObject ver = MyGlobalValue.sortJsonByIntKey(project.getJSONArray("ver"), "ver_no", true).getJSONObject(0);
            // A HashMap, so the parts go out in no fixed order.
            Map<String, String> varMap = new HashMap<String, String>(16);
            varMap.put("account", appState.account);
            varMap.put("title", ver.getString("title"));
            varMap.put("author", project.get("author").toString());
            varMap.put("summary", ver.getString("summary"));
            varMap.put("contenttype", project.get("contenttype").toString());
            varMap.put("contentrating", project.get("contentrating").toString());
            varMap.put("isfree", project.get("isfree").toString());
            varMap.put("imgcover", ver.getString("imgcover"));
            // projectUid comes from appState, not from projectJson.
            varMap.put("project_uid", String.valueOf(appState.projectUid));
            varMap.put("status", project.get("status_status").toString());
            varMap.put("ispublished", project.get("ispublished").toString());
            varMap.put("main_category", project.optString("main_category"));
            varMap.put("sub_category", project.optString("sub_category"));
            varMap.put("language", project.optString("language"));
            // chapterpoint is sent only for contenttype "2", the same case in which showBookInfo
            // shows its row.
            if (project.get("contenttype").toString().equals("2")) {
                varMap.put("chapterpoint", project.optString("chapterpoint"));
            }
            // The changed field is put last so it replaces the copied value under the same key:
            // field "ispublished" with value "0" overwrites a copied "1".
            if (field != null) {
                varMap.put(field, value);
            }
            // SaveProjectTask reads its parameters from appState.projectParams when it runs, not
            // from this call.
            appState.projectParams = varMap;
            // execute uses AsyncTask's serial executor, while the ApiRequestTasks below run on the
            // thread pool.
            new SaveProjectTask(getContext()).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multipart/form-data POST by hand: an optional cover part, then one part per
     * parameter, then the closing boundary. A null result means failure and an empty string means
     * the request completed.
     */
    final class SaveProjectTask extends AsyncTask<Void, Void, String> {
        final Context context;

        SaveProjectTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Every part starts with "--" plus this boundary and the body ends with it followed by
            // "--", so it must not occur inside any value.
            String boundary = "Boundary-E6833B05-2F85-4E10-8F10-4D6CD118CE32";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://story.galmebex.com/dcstore/AddProject").openConnection();
                // Only a non-empty token is sent: it is parsed as a cookie header and the first
                // cookie is joined into the Cookie request header.
                if (appState.loginToken != null && !appState.loginToken.equals("")) {
                    CookieManager cookieManager = new CookieManager();
                    cookieManager.getCookieStore().add(null, HttpCookie.parse(appState.loginToken).get(0));
                    connection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
                }
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // A null coverBitmap leaves out the file part, so the request then carries only
                // the imgcover text field from the map.
                if (appState.coverBitmap != null) {
                    ByteArrayOutputStream image = new ByteArrayOutputStream();
                    // PNG ignores the quality argument, so 100 changes nothing here.
                    appState.coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"imgcover\"; filename=\"user-profile.jpg\"\r\n");
                    out.writeBytes("Content-Type: image/jpg\r\n\r\n");
                    out.write(image.toByteArray());
                    out.writeBytes("\r\n");
                }
                for (Map.Entry<String, String> entry : appState.projectParams.entrySet()) {
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    // Values are written as UTF-8 bytes, but the header lines use writeBytes,
                    // which keeps only the low byte of each char, so keys must be ASCII.
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
                out.writeBytes("--" + boundary + "--\r\n");
                out.flush();
                out.close();
                // getResponseCode sends the request and waits; the code is only logged, and a
                // status of 400 or above makes getInputStream throw so the task returns null,
                // while any other code counts as success.
                Log.d("EditorBookInformationData", "AddProject " + connection.getResponseCode());
                connection.getInputStream().close();
            } catch (Exception e) {
                Log.d("EditorBookInformationData", "error :" + e);
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress view is hidden on both outcomes; only success goes on to reload the
            // project.
            appState.progressView.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            reloadProject(context);
        }
    }

    /**
     * ShowProject {account, project_uid}: the version listener stores it and reloads the home
     * list; the project JSON is then taken again so the rows show what the server holds.
     */
    void reloadProject(final Context context) {
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new VersionParams(this));
        // The subclass runs the normal VersionListener handling first and broadcasts after it
        // returns; since that handling catches its own errors, the broadcast goes out even when
        // nothing new was stored.
        task.responseListener = new VersionListener(this, true, context) {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                context.sendBroadcast(new Intent("EditorBookInformationData_updata"));
            }
        };
        // Each request here follows the same order: params provider, listener, request type, login
        // cookie, then executeOnExecutor on the thread pool so it does not wait behind other
        // AsyncTasks.
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://story.galmebex.com/dcstore/ShowProject");
    }

    /**
     * New blank chapter: EditArticle → chapter list → chapter detail → editor opened.
     */
    void newChapter(Context context) {
        // First step of the chain; NewArticleListener calls loadChapterList only on success, so
        // any failure stops the chain there.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new NewArticleParams(this));
        task.responseListener = new NewArticleListener(this);
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl("EditArticle"));
    }

    void loadChapterList(Context context) {
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ArticleListParams(this));
        task.responseListener = new ArticleListListener(this);
        // This list request passes an empty request type, unlike the "0" the other requests use.
        ApiRequestTask requestTask = task.setRequestType("");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl("ShowArticleList"));
    }

    void loadChapterDetail(Context context) {
        // Needs articleUid stored by NewArticleListener; ArticleDetailParams reads it when the
        // task asks for values.
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ArticleDetailParams(this));
        task.responseListener = new ArticleDetailListener(this, context);
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = appState.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl("ShowArticle"));
    }

    /** Novel ("1") and book ("2") works have their own endpoints; other types have none. */
    private String articleUrl(String name) {
        // appState.contentType picks the suffix, so "1" with "EditArticle" gives a URL ending in
        // EditArticleNovel.
        switch (appState.contentType) {
            case "1":
                return "https://api.example/store/" + name + "Novel";
            case "2":
                return "https://api.example/store/" + name + "Book";
            default:
                return "";
        }
    }

    public final class BookInfoUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again although the filter allows only this one, so any other
            // intent delivered here is ignored.
            if ("EditorBookInformationData_updata".equals(intent.getAction())) {
                Log.d("EditorBookInformationData", "onReceive " + intent.getExtras());
                // Receivers registered without a handler run on the main thread, so showBookInfo
                // may touch views directly.
                showBookInfo();
            }
        }
    }

    static class CoverOptionListener implements RadioGroup.OnCheckedChangeListener {
        final EditorBookInformationFragment2 editorFragment;
        final String[] selectedText;

        CoverOptionListener(final EditorBookInformationFragment2 self, final String[] paramString) {
            editorFragment = self;
            selectedText = paramString;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                // The cast holds because showCoverDialog adds only RadioButtons to the group.
                RadioButton btn = (RadioButton) group.getChildAt(i);
                if (btn.getId() == checkedId) {
                    Log.e("selected RadioButton->", btn.getText().toString());
                    // The one-element array lets this listener record the chosen label for any holder
                    // of the same array. If no child matches checkedId, the array is left unchanged.
                    this.selectedText[0] = btn.getText().toString();
                }
            }
        }
    }

    /**
     * Cancel handler. It only logs the current choice and closes the dialog, leaving the recorded
     * selection unused.
     */
    static class CoverCancelListener implements View.OnClickListener {
        final EditorBookInformationFragment2 editorFragment;
        final String[] selectedText;
        final Dialog dialog;

        CoverCancelListener(final EditorBookInformationFragment2 self, final String[] paramString, final Dialog paramDialog) {
            editorFragment = self;
            selectedText = paramString;
            dialog = paramDialog;
        }

        @Override
        public void onClick(View v) {
            Log.e("selected RadioButton->", "取消 " + this.selectedText[0]);
            dialog.dismiss();
        }
    }

    /**
     * Confirm handler that acts on the label recorded in selectedText[0].
     */
    static class CoverConfirmListener implements View.OnClickListener {
        final EditorBookInformationFragment2 editorFragment;
        final String[] selectedText;
        final Dialog dialog;

        CoverConfirmListener(final EditorBookInformationFragment2 self, final String[] paramString, final Dialog paramDialog) {
            editorFragment = self;
            selectedText = paramString;
            dialog = paramDialog;
        }

        @Override
        public void onClick(View v) {
            // selectedText[0] is never null: it starts as "" and is only ever set from a button's
            // text.
            if (this.selectedText[0].equals("相機拍攝")) {
                // The returned Uri is kept on the fragment so onActivityResult can read the photo
                // for request code 8.
                Log.e("EditorBookInformationData", "onClick --> 相機拍攝 ");
                //開啟相機拍照
                editorFragment.cameraPhoto = EditorToolsUtil.takePhoto(editorFragment.getActivity(), 8);
            } else if (this.selectedText[0].equals("上傳圖片")) {
                Log.e("EditorBookInformationData", "onClick --> 上傳圖片 ");
                //開啟圖片選擇器 (OPEN IMAGE PICKER)
                EditorToolsUtil.openImagePicker(editorFragment.getActivity(), 9);
            } else if (this.selectedText[0].equals("選擇預設封面")) {
                // Unlike the other two options, no request code is passed for this one.
                Log.e("EditorBookInformationData", "onClick --> 選擇預設封面 ");
                //顯示預設封面列表
                editorFragment.appState.slideCoverPage("show");
                // This dismisses and returns so the shared dismiss at the end is not reached a second
                // time.
                dialog.dismiss();
                return;
            } else {
                // If the label matches none of the three options, the dialog stays open.
                return;
            }
            // Camera and picker reach this shared dismiss after starting their activity.
            dialog.dismiss();
        }
    }
    /**
     * Handles the project version response. isRefresh decides whether the home project list is
     * reloaded afterwards.
     */
    static class VersionListener implements ApiRequestTask.ResponseListener {
        final EditorBookInformationFragment2 editorFragment;
        final Boolean isRefresh;
        final Context context;

        /**
         * isRefresh is fixed at construction, so one listener instance always either reloads the
         * home list or never does.
         */
        VersionListener(final EditorBookInformationFragment2 self, final Boolean paramBoolean, final Context paramActivity) {
            editorFragment = self;
            isRefresh = paramBoolean;
            context = paramActivity;
        }

        @Override
        public void onResponse(String response) {
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared as text, so a numeric 200 and the string "200" both pass.
                    if (jsonObject.get("status").toString().equals("200")) {
                        Log.d("EditorBookInformationData", "content : " + response);
                        editorFragment.appState.projectJson = jsonObject;
                        // needsRefresh is cleared only on success, so a failed reply leaves it as
                        // it was.
                        editorFragment.appState.needsRefresh = false;

                        JSONArray bookInfo_verArray = editorFragment.appState.projectJson.getJSONArray("ver");
                        // After sorting by ver_no, index 0 supplies the title. An empty "ver" array
                        // throws here and lands in a catch, with versionInfo already replaced.
                        bookInfo_verArray = MyGlobalValue.sortJsonByIntKey(bookInfo_verArray, "ver_no", true);
                        // The header title is updated too, so the screen header shows the title of
                        // the newest version.
                        editorFragment.appState.headerTitleView.setText(bookInfo_verArray.getJSONObject(0).getString("title"));
                        // Project版本更新成功後重新取得所有Project列表並更新
                        if (isRefresh) {
                            // The home list reloads only if that fragment is still registered under
                            // its class-name tag.
                            Fragment fragment = editorFragment.appState.fragmentManager.findFragmentByTag(EditorHomeFragment.class.getName());
                            if (fragment instanceof EditorHomeFragment) {
                                ((EditorHomeFragment) fragment).loadProjectList(context, null);
                            }
                        }
                    } else {
                        // A non-200 reply leaves projectJson untouched.
                        Toast.makeText(editorFragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null response only shows a toast; nothing is stored.
                    Toast.makeText(editorFragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Values are read when the task asks for them, not when this object is built, so the
     * projectUid current at send time is used.
     */
    static class VersionParams implements ApiRequestTask.ParamsProvider {
        final EditorBookInformationFragment2 editorFragment;

        VersionParams(final EditorBookInformationFragment2 self)  {
            editorFragment = self;
        }

        @Override
        public String[] getParamNames() {
            // Names and values pair by position. Keep both arrays in the same order.
            return new String[]{"account", "project_uid"};
        }

        @Override
        public String[] getParamValues() {
            // projectUid is turned into a string through concatenation.
            return new String[]{editorFragment.appState.account, "" + editorFragment.appState.projectUid};
        }
    }
    /**
     * Stores the book info response and then starts the chapter load.
     */
    static class NewArticleListener implements ApiRequestTask.ResponseListener {
        final EditorBookInformationFragment2 editorFragment;

        NewArticleListener(final EditorBookInformationFragment2 self) {
            editorFragment = self;
        }

        @Override
        public void onResponse(String response) {
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("status").toString().equals("200")) {
                        Log.d("EditorBookInformationData", "content : " + response);

                        editorFragment.appState.articleJson = jsonObject;
                        // A non-numeric project_uid throws NumberFormatException. It is caught below,
                        // after articleJson has already been replaced, and the chapter load is skipped.
                        editorFragment.appState.projectUid = Integer.parseInt(jsonObject.get("project_uid").toString());
                        // article_uid is stored as text, with no number check, for
                        // ArticleDetailParams to send back.
                        editorFragment.appState.articleUid = jsonObject.get("article_uid").toString();
                        // This runs only after both ids are stored. A failure on either id skips it.
                        editorFragment.loadChapterList(editorFragment.getContext());
                    } else {
                        Toast.makeText(editorFragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(editorFragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    static class NewArticleParams implements ApiRequestTask.ParamsProvider {
        final EditorBookInformationFragment2 editorFragment;

        NewArticleParams(final EditorBookInformationFragment2 self)  {
            editorFragment = self;
        }

        @Override
        public String[] getParamNames() {
            // These seven names pair by position with getParamValues. Reordering one array breaks the
            // request.
            return new String[]{"account", "action_type", "title", "content", "isfree", "project_uid", "publishtime"};
        }

        @Override
        public String[] getParamValues() {
            // A new article always gets fixed defaults: a placeholder title, empty content and publish
            // time, and "1" for action_type and isfree.
            String action_type = "1";
            String title = "未命名";
            String content = "";
            String isfree = "1";
            // This is the project shown on this page; NewArticleListener replaces projectUid only
            // from the reply.
            String project_uid = "" + editorFragment.appState.projectUid;
            String publishtime = "";

            return new String[]{editorFragment.appState.account, action_type, title, content, isfree, project_uid, publishtime};
        }
    }
    /**
     * Receives the chapter list of the current project.
     */
    static class ArticleListListener implements ApiRequestTask.ResponseListener {
        final EditorBookInformationFragment2 editorFragment;

        ArticleListListener(final EditorBookInformationFragment2 self)  {
            editorFragment = self;
        }

        // --------------- 取得所有Article章節列表 --------------- //
        @Override
        public void onResponse(String response) {
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("status").toString().equals("200")) {
                        Log.d("EditorBookInformationData", "content : " + response);

                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // chapterList is replaced before reloadChapters() and before the detail load. A
                        // missing "list" key throws here, which leaves the old list and skips both
                        // steps.
                        editorFragment.appState.chapterList = jsonArray;
                        ((EditorChapterAdapter) editorFragment.appState.chapterAdapter).reloadChapters();
                        // 載入章節內細節資訊
                        editorFragment.loadChapterDetail(editorFragment.getContext());
                    } else {
                        Toast.makeText(editorFragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(editorFragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    static class ArticleListParams implements ApiRequestTask.ParamsProvider {
        final EditorBookInformationFragment2 editorFragment;

        ArticleListParams(final EditorBookInformationFragment2 self)  {
            editorFragment = self;
        }

        @Override
        public String[] getParamNames() {
            // This is the same account and project_uid pair that the version request sends.
            return new String[]{"account", "project_uid"};
        }

        @Override
        public String[] getParamValues() {
            // Values pair by position with the names above.
            return new String[]{editorFragment.appState.account, "" + editorFragment.appState.projectUid};
        }
    }
    /**
     * Runs after a blank article has been created.
     */
    static class ArticleDetailListener implements ApiRequestTask.ResponseListener {
        final EditorBookInformationFragment2 editorFragment;
        final Context context;

        ArticleDetailListener(final EditorBookInformationFragment2 self, final Context paramActivity) {
            editorFragment = self;
            context = paramActivity;
        }

        // --------------- 新建 Article 空白章節 --------------- //
        @Override
        public void onResponse(String response) {
            try {
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.get("status").toString().equals("200")) {
                        Log.d("EditorBookInformationData", "content : " + response);

                        // articleJson now holds the detail reply, replacing the EditArticle reply
                        // that NewArticleListener stored.
                        editorFragment.appState.articleJson = jsonObject;
                        // A missing "ver" key throws here after articleJson has been replaced. Opening
                        // the editor and reloading the project list are then skipped.
                        Log.d("EditorBookInformationData", " length : " + editorFragment.appState.articleJson.length() +
                                " ver : " + jsonObject.get("ver").toString());
                        Log.d("EditorBookInformationData", " toString : " + editorFragment.appState.articleJson.toString());

                        // Whatever occupies fragment_layout must be an EditorBookInformationFragment.
                        // Any other fragment, or none, throws, and the generic catch swallows it. The
                        // project list then never reloads.
                        EditorBookInformationFragment bookInfoFragment = (EditorBookInformationFragment) editorFragment.appState.fragmentManager.findFragmentById(R.id.fragment_layout);
                        // The editor opens before the home list reload, so an exception in
                        // openNewArticleEditor also skips the reload.
                        bookInfoFragment.openNewArticleEditor();
                        // 重新取得所有Project列表並更新
                        Fragment fragment = editorFragment.appState.fragmentManager.findFragmentByTag(EditorHomeFragment.class.getName());
                        // Unlike the version response, this reload passes PageType.EditorChapter
                        // rather than null.
                        if (fragment instanceof EditorHomeFragment) {
                            ((EditorHomeFragment) fragment).loadProjectList(context, PageType.EditorChapter);
                        }
                    } else {
                        Toast.makeText(editorFragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(editorFragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    static class ArticleDetailParams implements ApiRequestTask.ParamsProvider {
        final EditorBookInformationFragment2 editorFragment;

        ArticleDetailParams(final EditorBookInformationFragment2 self) {
            editorFragment = self;
        }

        @Override
        public String[] getParamNames() {
            // Three parameters, paired by position with getParamValues.
            return new String[]{"account", "project_uid", "article_uid"};
        }

        /**
         * articleUid is whatever NewArticleListener stored last, so this must run after that
         * listener succeeded.
         */
        @Override
        public String[] getParamValues() {
            // articleUid is already held as a String, so only projectUid needs the string conversion.
            return new String[]{editorFragment.appState.account, "" + editorFragment.appState.projectUid, editorFragment.appState.articleUid};
        }
    }
}
