/*
 * Edits one chapter of a work in a rich-text editor and sends it to the server as a form post.
 * onCreateView binds the views, then showArticle fills them from globalValue.articleJson, and then
 * setListeners wires the buttons. The shared MyGlobalValue application object carries the account,
 * project, article uid, content type, login token and media lists between this fragment and its
 * nested tasks, bodies and listeners. Save runs through checkAndSave and SaveCheckRunnable, while
 * publish calls submitArticle directly. Both build the form with ArticleBody, and on status 200
 * they reload the chapter list, broadcast a redraw and close the editor. Media replies fill
 * globalValue.mediaJson or mediaList, which feed the horizontal library row and the image picker
 * dialog, and the add-video dialog inserts an embed into the editor.
 */
package com.galmebex.ccstore;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myeditor.RichEditorV2;
import com.galmebex.ccstore.myutil.PageTypes.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.net.MultipartPostTask;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;
import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;
import com.galmebex.ccstore.net.HttpPostUtils.FormEncoder;
import com.galmebex.ccstore.net.HttpPostUtils.PostBodyProvider;
import java.io.UnsupportedEncodingException;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich-text chapter editor ("編輯章節"), opened by OpenEditorResponseListener once ShowArticle has
 * stored the article in globalValue.articleJson. Save / publish go to EditArticle{Novel|Book}.
 */
public final class EditorChapterFragment extends Fragment {

    /** Most videos one chapter may hold. */
    static int maxVideosPerChapter = 5;

    /**
     * The application object, cast in onCreateView. Every request, body and listener below reads
     * account, projectUid, articleUid, contentType and loginToken from it, so it must be set
     * before any handler fires.
     */
    MyGlobalValue globalValue;
    RichEditorV2 editor;
    /**
     * The last HTML known to the fragment. It is set from the newest version, from a picked
     * version, or by the text-change callback. AddVideoListener counts video markers in this field
     * rather than asking the editor.
     */
    String contentHtml = "";
    /**
     * Overwritten with a fresh Calendar by getNowTimestamp and by VideoOkListener. Each reader
     * refreshes it first, so it carries nothing between calls.
     */
    Calendar calendar;
    CompoundButton releaseTimeSwitch;
    CompoundButton tollSwitch;
    EditText titleEdit;
    /**
     * contentHtml with its tags stripped. ArticleBody only logs it, and the content actually
     * posted comes from the editor.
     */
    String plainText = "";
    /**
     * Copy of the article's "ispublished" value, "0" when absent. ArticleBody maps it to
     * action_type for an existing article.
     */
    String publishedState = "0";
    private View rootView;
    private TextView releaseTimeText;
    private RecyclerView mediaRecycler;
    /**
     * Created with the fragment's creation time and changed only by the date and time pickers.
     * Until a pick is made, getPickedTimestamp returns the minute the fragment was created.
     */
    private Calendar pickedCalendar = Calendar.getInstance();

    public static EditorChapterFragment newInstance() {
        return new EditorChapterFragment();
    }

    public static PageType getPageType() {
        return PageType.EditorChapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment's view must be, because the
        // fragment manager attaches it.
        rootView = inflater.inflate(R.layout.fragment_editor_chapter, container, false);
        globalValue = (MyGlobalValue) getActivity().getApplication();
        // readerType is static, so this marks the editor page for every reader of MyGlobalValue,
        // not only this instance.
        MyGlobalValue.readerType = PageType.EditorChapter;
        // The shared content root is hidden while the editor is on screen.
        globalValue.contentRoot.setVisibility(View.GONE);

        editor = (RichEditorV2) rootView.findViewById(R.id.EditorChapter_editor);
        titleEdit = (EditText) rootView.findViewById(R.id.EditorChapter_title);
        tollSwitch = (CompoundButton) rootView.findViewById(R.id.EditorChapter_toll);
        releaseTimeSwitch = (CompoundButton) rootView.findViewById(R.id.EditorChapter_release);
        releaseTimeText = (TextView) rootView.findViewById(R.id.EditorChapter_releaseTime);
        mediaRecycler = (RecyclerView) rootView.findViewById(R.id.EditorChapter_media);
        // The media bar and its hint are published through globalValue, and mediaBarShown is reset
        // to false for each new view of the editor.
        globalValue.mediaBar = rootView.findViewById(R.id.EditorChapter_media_bar);
        globalValue.mediaBarHint = rootView.findViewById(R.id.EditorChapter_media_hint);
        globalValue.mediaBarShown = false;
        editor.setPlaceholder("請輸入內容");
        // Keeps contentHtml and plainText in step with the editor. The regex removes everything
        // from a "<" to the next ">", so "<p>a</p>" gives "a".
        editor.setOnTextChangeListener(new RichEditorV2.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                contentHtml = text;
                plainText = text.replaceAll("<[^>]*>", "");
            }
        });
        // showArticle writes into titleEdit, editor and tollSwitch, so it must follow the lookups
        // above. setListeners runs after it, so filling the fields triggers none of the handlers.
        showArticle();
        setListeners();
        return rootView;
    }

    /**
     * Fills title, content and switches from the newest version (by ver_no) of the article.
     */
    private void showArticle() {
        // Any JSONException skips the rest of the method. The fields then keep their layout values
        // and publishedState keeps whatever was already set.
        try {
            JSONObject article = globalValue.articleJson;
            // Keeps the current articleUid when the JSON has no "article_uid".
            globalValue.articleUid = article.optString("article_uid", globalValue.articleUid);
            // Clears a version picked in an earlier editor session. showVersions sets it again
            // when a version is chosen.
            globalValue.selectedVer = "";
            publishedState = article.optString("ispublished", "0");
            // "ver" is re-parsed from its string form and sorted by the integer "ver_no" with the
            // flag true, and element 0 is taken. An empty array makes getJSONObject(0) throw,
            // which ends in the catch.
            JSONObject ver = MyGlobalValue.sortJsonByIntKey(new JSONArray(article.get("ver").toString()), "ver_no", true).getJSONObject(0);
            titleEdit.setText(ver.optString("title"));
            contentHtml = ver.optString("content");
            // The editor gets the same HTML as contentHtml, and plainText is derived from it with
            // the same regex as in the change callback.
            editor.setHtml(contentHtml);
            plainText = contentHtml.replaceAll("<[^>]*>", "");
            // Only "0" or "N" checks the toll switch. A missing value defaults to "1", which
            // leaves it unchecked, and ArticleBody later sends "0" for checked and "1" for
            // unchecked.
            String isfree = article.optString("isfree", "1");
            tollSwitch.setChecked(isfree.equals("0") || isfree.equals("N"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // AddVideoListener checks the per-chapter video limit before it opens the URL dialog.
        rootView.findViewById(R.id.EditorChapter_addVideo).setOnClickListener(new AddVideoListener(this));
        rootView.findViewById(R.id.EditorChapter_media_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown here. initMediaLibrary hides it on success, and
                // MediaLibraryTask hides it on each failure path.
                globalValue.loadingView.setVisibility(View.VISIBLE);
                // MediaListBody posts account and project_uid to MEDIA_URL. The reply is stored
                // whole in mediaJson and fills the horizontal media row.
                new MediaLibraryTask(EditorChapterFragment.this, getActivity(), getContext(), new MediaListBody(EditorChapterFragment.this))
                        .execute(new String[]{MEDIA_URL});
            }
        });
        rootView.findViewById(R.id.EditorChapter_media_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chapterMediaSelected and chapterMediaUids are read by the same index, so the two
                // must be in the same order. Each checked entry sends its own delete request, and
                // each successful reply triggers its own list reload.
                for (int i = 0; i < globalValue.chapterMediaSelected.size(); i++) {
                    if (globalValue.chapterMediaSelected.get(i)) {
                        deleteMedia(EditorChapterFragment.this, getContext(), globalValue.chapterMediaUids[i]);
                    }
                }
            }
        });
        rootView.findViewById(R.id.EditorChapter_insertImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request as the library button, but MediaPickerTask keeps only the "list"
                // array and then opens a picker dialog.
                globalValue.loadingView.setVisibility(View.VISIBLE);
                new MediaPickerTask(EditorChapterFragment.this, getActivity(), getContext(), new MediaListBody(EditorChapterFragment.this))
                        .execute(new String[]{MEDIA_URL});
            }
        });
        rootView.findViewById(R.id.EditorChapter_ver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version button toggles the version list open or closed.
                showVersions();
            }
        });
        // Closing goes through the activity's back handling. The cast requires the host activity
        // to be a MainActivity.
        rootView.findViewById(R.id.EditorChapter_x_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        rootView.findViewById(R.id.EditorChapter_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save passes through the release-time check first. Publish submits without that
                // check.
                checkAndSave();
            }
        });
        rootView.findViewById(R.id.EditorChapter_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitArticle(EditorChapterFragment.this, "publish");
            }
        });
        // Turning the switch on opens the pickers. Turning it off clears the label but keeps
        // pickedCalendar, and ArticleBody sends the picked time only while the switch is on.
        releaseTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pickReleaseTime();
                } else {
                    releaseTimeText.setText("");
                }
            }
        });
    }

    /** Version list of the chapter; a picked version is loaded into the title and the editor. */
    private void showVersions() {
        // The list is part of the layout. A tap while it is visible hides it instead of rebuilding
        // it.
        final RecyclerView verRecycler = (RecyclerView) rootView.findViewById(R.id.EditorChapter_ver_list);
        if (verRecycler.getVisibility() == View.VISIBLE) {
            verRecycler.setVisibility(View.GONE);
            return;
        }
        // A new adapter is built each time the list opens, with the tag "EditorChapter".
        ChapterVerAdapter adapter = new ChapterVerAdapter(getActivity(), getContext(), "EditorChapter");
        adapter.listener = new ChapterVerAdapter.VerSelectListener() {
            @Override
            public void select(String verNo) {
                // selectedVer is set even when no version matches, and in that case the title and
                // editor stay unchanged.
                globalValue.selectedVer = verNo;
                try {
                    // Every version whose "ver_no" matches is loaded, so with duplicates the last
                    // one wins. plainText is not recomputed here.
                    JSONArray vers = new JSONArray(globalValue.articleJson.get("ver").toString());
                    for (int i = 0; i < vers.length(); i++) {
                        if (vers.getJSONObject(i).getString("ver_no").equals(verNo)) {
                            titleEdit.setText(vers.getJSONObject(i).optString("title"));
                            contentHtml = vers.getJSONObject(i).optString("content");
                            editor.setHtml(contentHtml);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line is outside the try, so the list also closes after a JSON error.
                verRecycler.setVisibility(View.GONE);
            }
        };
        verRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        verRecycler.setAdapter(adapter);
        verRecycler.setVisibility(View.VISIBLE);
    }

    /** Date then time picker for the scheduled release ("預約發佈"). */
    private void pickReleaseTime() {
        // Both dialogs open at the current date and time, not at an earlier pick.
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The date is stored before the time dialog opens. Cancelling the time dialog
                // keeps the new date with the previous hour and minute and leaves the label
                // unchanged.
                pickedCalendar.set(year, month, dayOfMonth);
                // The final true argument makes the time dialog use 24-hour format.
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        pickedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        pickedCalendar.set(Calendar.MINUTE, minute);
                        // The label shows the same "yyyy-MM-dd HH:mm:59" text that checkAndSave
                        // and ArticleBody convert.
                        releaseTimeText.setText(getPickedTimestamp());
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Save: a scheduled release time must not lie in the past (checked by SaveCheckRunnable). */
    private void checkAndSave() {
        // Both strings end at second 59 of their minute, so a pick in the current minute equals
        // now and passes. For example, a pick of 10:05 at 10:05:30 gives two identical "10:05:59"
        // strings, and the less-than test fails.
        String selectedTime = MyGlobalValue.dateStringToTimestamp(getPickedTimestamp());
        String currentTime = MyGlobalValue.dateStringToTimestamp(getNowTimestamp());
        // loadingFlag is cleared here, and SaveCheckRunnable sets it true again when it runs.
        globalValue.loadingFlag = false;
        // new Handler() binds to the calling thread's looper, which is the main thread for a
        // click, so the check runs on a later pass of the message loop.
        new Handler().post(new SaveCheckRunnable(this, selectedTime, currentTime));
    }

    /** "yyyy-MM-dd HH:mm:59" of now. */
    String getNowTimestamp() {
        // Refreshing the shared calendar field means any caller reading it afterwards sees this
        // same instant.
        calendar = Calendar.getInstance();
        return formatTimestamp(calendar);
    }

    /** "yyyy-MM-dd HH:mm:59" of the time picked for the scheduled release (now if none). */
    String getPickedTimestamp() {
        return formatTimestamp(pickedCalendar);
    }

    /**
     * Calendar months are zero-based, hence the +1, and Locale.US keeps the digits ASCII. Month
     * index 2, hour 9 and minute 7 give "-03-" and "09:07:59", and the seconds are always the
     * literal 59.
     */
    private static String formatTimestamp(Calendar cal) {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:59", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     * Returns the live editor HTML and turns a null into an empty string, so ArticleBody's replace
     * call always has a string to work on.
     */
    static String getEditorContent(EditorChapterFragment fragment) {
        String html = fragment.editor.getHtml();
        return html == null ? "" : html;
    }

    /**
     * EditArticle{Novel|Book} with the form of ArticleBody; on success the chapter list is loaded
     * again, the chapter tab is told to redraw and the editor closes.
     */
    static void submitArticle(final EditorChapterFragment fragment, String mode) {
        // articleUrl picks the Novel or Book endpoint from contentType, and any other type gives
        // an empty URL.
        String url = articleUrl(fragment.globalValue, "EditArticle");
        // The mode travels to ArticleBody, where "save" sends an empty action time and any other
        // mode sends the trimmed current time.
        new MultipartPostTask(fragment.getActivity(), fragment.getContext(), new ArticleBody(fragment, mode)) {
            @Override
            protected void onResponse(Object result, String cookieValue) {
                try {
                    // A null result is treated as no network response, and nothing else happens.
                    if (result == null) {
                        Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject json = new JSONObject((String) result);
                    // status is compared through toString, so a numeric 200 also matches.
                    if (json.get("status").toString().equals("200")) {
                        // A new article takes the uid returned by the server. A later save from
                        // the same editor then goes down ArticleBody's existing-article branch.
                        if (fragment.globalValue.articleUid.equals("") && json.has("article_uid")) {
                            fragment.globalValue.articleUid = json.get("article_uid").toString();
                        }
                        // The success toast and closing of the editor wait for the chapter list
                        // reload.
                        reloadChapterList(fragment);
                    } else {
                        // Shows the server's "message" when present, otherwise a generic text.
                        Toast.makeText(MyGlobalValue.getActivity(), json.optString("message", "Something Went Wrong"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(new String[]{url});
    }

    /**
     * Fetches the chapter list for account and project_uid. On status 200 it stores the list,
     * broadcasts the update action with an extra naming this page, shows the saved toast and
     * presses back.
     */
    private static void reloadChapterList(final EditorChapterFragment fragment) {
        // The context is captured before the request, because the broadcast needs it after the
        // reply arrives.
        final Context context = fragment.getContext();
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ProjectParams(fragment));
        task.responseListener = new ApiRequestTask.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null or non-200 reply does nothing here, so the editor stays open without
                    // a message.
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        if (json.get("status").toString().equals("200")) {
                            fragment.globalValue.chapterList = json.getJSONArray("list");
                            Intent intent = new Intent("EditorBookInformationChapter_updata");
                            intent.putExtra("EditorBookInformationChapterAdaoter", "EditorChapter");
                            context.sendBroadcast(intent);
                            Toast.makeText(MyGlobalValue.getActivity(), "儲存成功", Toast.LENGTH_SHORT).show();
                            // Back is pressed on the shared activity, which closes the editor.
                            MyGlobalValue.getActivity().onBackPressed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // setRequestType returns the task, which is then given the login cookie.
        ApiRequestTask requestTask = task.setRequestType("");
        requestTask.cookie = fragment.globalValue.loginToken;
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them on the serial executor.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleUrl(fragment.globalValue, "ShowArticleList"));
    }

    /**
     * The name is joined with a suffix from contentType. "EditArticle" with type "2" gives the
     * Book endpoint, and "ShowArticleList" with type "1" gives the Novel list endpoint.
     */
    private static String articleUrl(MyGlobalValue globalValue, String name) {
        switch (globalValue.contentType) {
            case "1":
                return "https://stories.example/dcstore/" + name + "Novel";
            case "2":
                return "https://stories.example/dcstore/" + name + "Book";
            default:
                return "";
        }
    }

    /** Media library of the work (images to insert): account + project_uid lists it, action delete drops one. */
    static final String MEDIA_URL = "https://stories.example/dcstore/Media";

    /**
     * Re-fetches the media list. MediaRefreshListener stores the reply in mediaList and rebuilds
     * the row.
     */
    static void loadMediaList(EditorChapterFragment fragment, Context context) {
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MediaParams(fragment));
        task.responseListener = new MediaRefreshListener(fragment);
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = fragment.globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MEDIA_URL);
    }

    /**
     * The value passed in fills the media_uid slot, and media_file is sent empty.
     * MediaDeleteListener reloads the list on success.
     */
    static void deleteMedia(EditorChapterFragment fragment, Context context, String mediaFile) {
        ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new MediaDeleteParams(fragment, mediaFile));
        task.responseListener = new MediaDeleteListener(fragment);
        ApiRequestTask requestTask = task.setRequestType("0");
        requestTask.cookie = fragment.globalValue.loginToken;
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MEDIA_URL);
    }

    /**
     * Hides the loading view and rebuilds the row with a new adapter each time. Only the activity,
     * context and tag are passed to the adapter.
     */
    static void initMediaLibrary(EditorChapterFragment fragment) {
        fragment.globalValue.loadingView.setVisibility(View.GONE);
        fragment.mediaRecycler.setVisibility(View.VISIBLE);
        fragment.mediaRecycler.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        fragment.mediaRecycler.setAdapter(new ChapterMediaAdapter(fragment.getActivity(), fragment.getContext(), "EditorChapter"));
    }

    /** The library shows mediaJson["media"], so the refreshed list goes there and the rows are rebuilt. */
    static void updateMediaList(EditorChapterFragment fragment) {
        try {
            // put replaces any earlier "media" entry, so the row shows only the latest list.
            fragment.globalValue.mediaJson.put("media", fragment.globalValue.mediaList);
            initMediaLibrary(fragment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Novels insert the picked image as a mark, books show it in place. */
    static void openTypeOnePicker(EditorChapterFragment fragment, Context context) {
        pickMedia(fragment, true);
    }

    static void openTypeTwoPicker(EditorChapterFragment fragment, Context context) {
        pickMedia(fragment, false);
    }

    /**
     * Shows one dialog row per media entry, labelled by its "media_file". Choosing row which
     * inserts that entry's "url", and an empty list gives a dialog with no rows.
     */
    private static void pickMedia(final EditorChapterFragment fragment, final boolean mark) {
        final JSONArray list = fragment.globalValue.mediaList;
        String[] names = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            names[i] = list.optJSONObject(i).optString("media_file");
        }
        new AlertDialog.Builder(fragment.getContext()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // list is the array captured when the dialog opened. A later refresh of mediaList
                // does not change what the row index points to.
                String url = list.optJSONObject(which).optString("url");
                if (mark) {
                    fragment.editor.insertImageMark(url);
                } else {
                    fragment.editor.insertImage(url);
                }
            }
        }).show();
    }
    /**
     * Positive-button handler of the add-video dialog. It turns the typed link into an embed URL and a
     * bare id, then inserts the video.
     */
    static final class VideoOkListener implements DialogInterface.OnClickListener {

            /**
             * Gives access to the fragment whose calendar and editor receive the video.
             */
            final AddVideoListener parent;
            /**
             * The dialog's input field, read only when OK is pressed.
             */
            final EditText input;

            VideoOkListener(AddVideoListener o, EditText input) {
                this.parent = o;
                this.input = input;
            }

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                String ToYTUrl = "";
                String ToYTId = "";
                String url = this.input.getText().toString();

                // The checks run in this order, so a link holding both "v=" and "embed" takes this
                // branch. Everything after "v=" is kept, e.g. "watch?v=abc" gives "abc".
                if (url.indexOf("v=") != -1) {
                    ToYTUrl = "https://www.youtube.com/embed/" + url.substring(url.indexOf("v=") + 2, url.length());
                    ToYTId = "" + url.substring(url.indexOf("v=") + 2, url.length());
                } else if(url.indexOf("embed") != -1) {
                    int indexStartEmbed = url.indexOf("embed");
                    int indexEndEmbed = url.indexOf("\"", indexStartEmbed);
                    // plain embed URL without a closing quote: take the rest of the text
                    if (indexEndEmbed == -1) {
                        indexEndEmbed = url.length();
                    }
                    // The +6 skips "embed" plus one separator character, e.g. ".../embed/abc" gives
                    // "abc".
                    ToYTUrl = "https://www.youtube.com/embed/" + url.substring(indexStartEmbed+6, indexEndEmbed);
                    ToYTId = ""  + url.substring(indexStartEmbed+6, indexEndEmbed);
                } else if(url.indexOf("youtu.be/") != -1){
                    // The +9 skips "youtu.be/", so "youtu.be/abc" gives "abc".
                    ToYTUrl = "https://www.youtube.com/embed/" + url.substring(url.indexOf("youtu.be/") + 9, url.length());
                    ToYTId = "" + url.substring(url.indexOf("youtu.be/") + 9, url.length());
                } else {
                    // Unrecognised text becomes the URL unchanged, and the id stays empty.
                    ToYTUrl = url;
                }

                // Only the id is cut at the first "?", e.g. "abc?t=5" becomes "abc"; the URL keeps its
                // query.
                if(ToYTId.indexOf( "?" ) != -1){
                    ToYTId = "" + ToYTId.substring(0, ToYTId.indexOf( "?" ));
                }
                // Second and millisecond are read from this Calendar, while getNowTimestamp builds
                // its own text, which always ends in second 59.
                parent.fragment.calendar = Calendar.getInstance();
                int second = parent.fragment.calendar.get(Calendar.SECOND);
                int millisecond = parent.fragment.calendar.get(Calendar.MILLISECOND);
                String nowTimeStamp = MyGlobalValue.dateStringToTimestamp(parent.fragment.getNowTimestamp());
                // The timestamp is followed by unpadded second and millisecond, e.g. 7 and 45 append
                // "745".
                String video_id = nowTimeStamp.substring(0, nowTimeStamp.length()) + second + millisecond;
                Log.d("EditorChapter"  , "video_id : " + String.valueOf(video_id));
                // The fixed player parameters are appended to the URL as built. The editor
                // receives that URL, the generated id and the bare video id.
                parent.fragment.editor.insertVideo(ToYTUrl.toString() + "?modestbranding=1&showinfo=0&controls=1", String.valueOf(video_id), String.valueOf(ToYTId));
                Log.d("EditorChapter"  , "mEditor: " + parent.fragment.editor.getHtml());
            }
        }
    /**
     * Negative-button handler. The dialog closes by itself, so nothing else happens.
     */
    static final class VideoCancelListener implements DialogInterface.OnClickListener {

            final AddVideoListener parent;

            VideoCancelListener(AddVideoListener o) {
                this.parent = o;
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {
            }
        }
    /**
     * Click handler for the add-video button. It enforces the per-chapter video limit and then
     * opens a dialog whose OK button is handled by VideoOkListener.
     */
    static final class AddVideoListener implements View.OnClickListener {

        final EditorChapterFragment fragment;

        AddVideoListener(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        // 新增影片
        @Override
        public final void onClick(View view) {

            // Counts "<!--video" markers in contentHtml, not in the live editor HTML. It stops at the
            // first miss or after maxVideosPerChapter matches.
            int videoCount = 0 , videoEndIndex = 0;
            // The first search starts at index 0. When no marker exists, the loop and the limit
            // check are both skipped.
            videoEndIndex = this.fragment.contentHtml.indexOf("<!--video");
            if ( videoEndIndex != -1 ){
                // With two markers, the first two passes count them and the third search misses,
                // so i is set to the limit and the loop ends with a count of 2, below the limit of
                // 5.
                for(int i=0; i< EditorChapterFragment.maxVideosPerChapter; i++){
                    videoEndIndex = this.fragment.contentHtml.indexOf( "<!--video" , videoEndIndex);
                    if(videoEndIndex != -1){
                        videoCount++;
                        // Moving 8 characters forward passes the start of this match, so the next
                        // search finds the following marker.
                        videoEndIndex += 8;
                    }else{
                        i = EditorChapterFragment.maxVideosPerChapter;//中斷迴圈
                    };
                }


                // When the count reaches maxVideosPerChapter, no dialog opens.
                if( videoCount >= EditorChapterFragment.maxVideosPerChapter ){
                    Toast.makeText(this.fragment.getContext(),  "影片數量已達上限！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // A synthetic down/up pair at (left+800, top+800) gives an editor whose HTML is null a tap
            // before the dialog opens.
            if (this.fragment.editor.getHtml() == null) {
                this.fragment.editor.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) (this.fragment.editor.getLeft() + 800), (float) (this.fragment.editor.getTop() + 800), 0));
                this.fragment.editor.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) (this.fragment.editor.getLeft() + 800), (float) (this.fragment.editor.getTop() + 800), 0));
            }

            // The dialog is built with the fragment's current context. A detached fragment would
            // have no context to give.
            AlertDialog.Builder alert = new AlertDialog.Builder(this.fragment.getContext());
            alert.setTitle("請輸入影片網址：");

            // The same EditText is handed to VideoOkListener, which reads its text when OK is
            // pressed.
            final EditText input = new EditText(this.fragment.getContext());
            alert.setView(input);

            alert.setPositiveButton("OK", new VideoOkListener(this, input));

            alert.setNegativeButton("Cancel", new VideoCancelListener(this));

            alert.show();

        }
    }
    /**
     * Handles the reply to a media request by reloading the media list.
     */
    static final class MediaDeleteListener implements ResponseListener {

        /**
         * Used to reach globalValue and context when the delete reply arrives.
         */
        final EditorChapterFragment fragment;

        MediaDeleteListener(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onResponse(String result) {
            try {
                // A null result means no response, which is reported as a network problem.
                if (result == null) {
                    Toast.makeText(MyGlobalValue.getActivity() , "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("EditorChapter", "content : " + String.valueOf(result));
                // A non-JSON reply throws here and is only printed.
                JSONObject resultContent = new JSONObject(result);
                // Status is compared as a string, so both 200 and "200" pass.
                if (resultContent.get("status").toString().equals("200")) {
                    // A successful delete reloads the whole list through MediaRefreshListener.
                    EditorChapterFragment.loadMediaList(this.fragment, this.fragment.getContext());
                } else {
                    Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                // Parse errors are only printed and show no toast.
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Parameters for a media delete request.
     */
    static final class MediaDeleteParams implements ParamsProvider {

            final EditorChapterFragment fragment;
            final String mediaFile;


            /**
             * mediaFile is stored as given and placed in the media_uid slot of getParamValues.
             */
            MediaDeleteParams(EditorChapterFragment fragment, String mediaFile) {
                this.fragment = fragment;
                this.mediaFile = mediaFile;
            }

            @Override
            public final String[] getParamNames() {
                // The names pair with getParamValues by index, so both arrays must keep the same
                // order.
                return new String[]{
                        "account",
                        "action",
                        "project_uid",
                        "article_uid",
                        "media_uid",
                        "media_file"
                };
            }

            @Override
            public final String[] getParamValues() {
                // The "" + prefix turns a null projectUid or articleUid into the text "null"
                // instead of failing.
                return new String[]{
                        this.fragment.globalValue.account,
                        "delete",
                        "" + this.fragment.globalValue.projectUid,
                        "" + this.fragment.globalValue.articleUid,
                        this.mediaFile,
                        ""
                };
            }
        }
    /**
     * Runs the release-time check posted by checkAndSave and then submits with mode "save".
     */
    static final class SaveCheckRunnable implements Runnable {

        /**
         * The fragment whose switch and globalValue are read when the runnable runs, not when it
         * was posted.
         */
        final EditorChapterFragment fragment;
        final String selectedTime;
        final String currentTime;

        SaveCheckRunnable(EditorChapterFragment fragment, String selectedTime, String currentTime) {
            this.fragment = fragment;
            this.selectedTime = selectedTime;
            this.currentTime = currentTime;
        }

        @Override
        public void run() {
            // The flag is set before any check and stays set on the early return.
            fragment.globalValue.loadingFlag = true;
            // With the switch off, the time strings are never parsed.
            if (this.fragment.releaseTimeSwitch.isChecked()) {
                // Both values must be numeric strings, or parseLong throws.
                if (Long.parseLong(this.selectedTime) < Long.parseLong(this.currentTime)) {
                    Log.d("checkDateTime", "不能選擇過去時間");
                    // When the selected time is earlier than the current time, nothing is submitted.
                    return;
                }
                Log.d("checkDateTime", "可預約發佈");
                // An existing article submits here. A new one falls through to the submit below,
                // so every passing path makes exactly one "save" submit.
                if (!this.fragment.globalValue.articleUid.equals("")) {
                    EditorChapterFragment.submitArticle(this.fragment, "save");
                    return;
                }
            }
            if (!this.fragment.globalValue.articleUid.equals("")) {
            }
            // Every other path ends in a "save" submit.
            EditorChapterFragment.submitArticle(this.fragment, "save");
        }
    }
    /**
     * Builds the form body for submitting a chapter. A mode of "save" sends an empty action time.
     */
    static final class ArticleBody extends PostBodyProvider {

        /**
         * Supplies the switches, title, editor and globalValue read while the body is built.
         */
        final EditorChapterFragment fragment;
        /**
         * "save" or "publish", as passed to submitArticle.
         */
        final String mode;


        ArticleBody(EditorChapterFragment fragment, String mode) {
            this.fragment = fragment;
            this.mode = mode;
        }

        @Override
        public final String buildBody() {
            // The current minute is formatted with second 59 and then converted, so now never
            // includes the real seconds.
            String nowTimestamp = this.fragment.getNowTimestamp();
            String nowTimeStamp = MyGlobalValue.dateStringToTimestamp(nowTimestamp);
            // Drops the last three characters, e.g. "1700000000123" becomes "1700000000". It throws if
            // the string is shorter than three.
            nowTimeStamp = nowTimeStamp.substring(0,nowTimeStamp.length()-3);

            Log.d("EditorChapter", "選擇的台灣上架時間：" + this.fragment.getPickedTimestamp());
            String pickedTimestamp = this.fragment.getPickedTimestamp();
            // The picked time gets the same conversion and three-character trim as now. It is
            // built even when the switch is off and then left unused.
            String SelectDateTime = MyGlobalValue.dateStringToTimestamp(pickedTimestamp);
            SelectDateTime = SelectDateTime.substring(0,SelectDateTime.length()-3);
            String actionDatetime = "";


            // Stays empty for new articles, which send "1" instead.
            String action_type = "";
            if (this.mode.equals("save")) {
                actionDatetime = "";
            } else {
                actionDatetime = nowTimeStamp;
            }
            // The arrays below pair these keys with values by index, so each branch must list keys
            // and values in the same order.
            String accountKey = "account";
            String actionTypeKey = "action_type";
            String titleKey = "title";
            String contentKey = "content";
            String isfreeKey = "isfree";
            String projectUidKey = "project_uid";
            String articleUidKey = "article_uid";
            String publishTimeKey = "publishtime";
            String contentRatingKey = "contentrating";

            String[] names;
            String[] values;
            Log.d("EditorChapter", "內容：" + String.valueOf(this.fragment.editor.getHtml()));
            Log.d("EditorChapter", "內容移除TAG：" + this.fragment.plainText);
            // The posted content is the live editor HTML, not contentHtml or plainText.
            String htmlData = EditorChapterFragment.getEditorContent(this.fragment);


            // Only contentType "2" keeps "<br>". Other types get the four literal characters
            // backslash, r, backslash, n.
            if(fragment.globalValue.contentType.toString().equals("2")){
                Log.d("EditorChapter" , "一般書不需處理<br>");
            }else{
                Log.d("EditorChapter" , "小說類要處理<br>");
                // For example, "a<br>b" becomes "a", a backslash, "r", a backslash, "n", then "b".
                htmlData = htmlData.replace("<br>" , "\\r\\n");
            }


            // A checked toll switch sends isfree "0", and an unchecked one sends "1".
            String isfreeFlag = this.fragment.tollSwitch.isChecked() ? "0" : "1";
            Log.d("EditorChapter", "getMemberAccount : " + this.fragment.globalValue.account);
            Log.d("EditorChapter", "forum_title : " + fragment.titleEdit.getText().toString());
            Log.d("EditorChapter", "mEditor.getHtml().toString() : " + String.valueOf(fragment.editor.getHtml()));
            Log.d("EditorChapter", "EditorUploadString : " + htmlData);
            Log.d("EditorChapter", "isfreeFlag : " + isfreeFlag);
            Log.d("EditorChapter", "getEditBookinformation_project_uid : " + this.fragment.globalValue.projectUid);
            Log.d("EditorChapter", "getShowArticleNovelArticleUid : " + this.fragment.globalValue.articleUid);
            Log.d("EditorChapter", "SelectDateTime : " + SelectDateTime);
            Log.d("EditorChapter", "actionDatetime : " + actionDatetime);
            // An empty articleUid means a new article. It sends action_type "1" with no article_uid or
            // contentrating.
            if (this.fragment.globalValue.articleUid.equals("")) {
                // publishtime gets the picked time when scheduling is on. Otherwise it gets
                // actionDatetime, which is empty for "save".
                if (this.fragment.releaseTimeSwitch.isChecked()) {
                    // New scheduled article: seven fields, with publishtime taken from the picked
                    // time.
                    names = new String[]{
                            accountKey,
                            actionTypeKey,
                            titleKey,
                            contentKey,
                            isfreeKey,
                            projectUidKey,
                            publishTimeKey
                    };
                    values = new String[]{
                            this.fragment.globalValue.account,
                            "1",
                            fragment.titleEdit.getText().toString(),
                            htmlData,
                            isfreeFlag,
                            this.fragment.globalValue.projectUid + "",
                            String.valueOf(SelectDateTime)
                    };
                } else {
                    // New unscheduled article: the same seven keys, with publishtime set to
                    // actionDatetime, which is empty for "save" and the trimmed now for publish.
                    names = new String[]{
                            accountKey,
                            actionTypeKey,
                            titleKey,
                            contentKey,
                            isfreeKey,
                            projectUidKey,
                            publishTimeKey
                    };
                    values = new String[]{
                            this.fragment.globalValue.account,
                            "1",
                            fragment.titleEdit.getText().toString(),
                            htmlData,
                            isfreeFlag,
                            this.fragment.globalValue.projectUid + "",
                            String.valueOf(actionDatetime)
                    };
                }
            } else {
                // Save maps state "0" and "3" to action "2", and "1" to "3". Any other state leaves
                // action_type empty.
                if (this.mode.equals("save")) {
                    // Save always sends an empty action time for an existing article.
                    actionDatetime = "";
                    if (!this.fragment.publishedState.equals("0")) {
                        if (this.fragment.publishedState.equals("1")) {
                            action_type = "3";
                        } else if(this.fragment.publishedState.equals("3")) {
                            action_type = "2";
                        }
                    } else {
                        action_type = "2";
                    }
                } else {
                    // Publish sends the trimmed current time as publishtime when the switch is
                    // off.
                    actionDatetime = nowTimeStamp;
                    // Other modes map "0" and "3" to "2", and "1" to "3", also leaving other states
                    // empty.
                    if (this.fragment.publishedState.equals("3") || this.fragment.publishedState.equals("0")) {
                        action_type = "2";
                    } else if (this.fragment.publishedState.equals("1")) {
                        action_type = "3";
                    }
                }

                if (this.fragment.releaseTimeSwitch.isChecked()) {
                    // Names pair with values by index, so contentrating must stay at position 4 in
                    // both arrays.
                    names = new String[]{
                            accountKey,
                            actionTypeKey,
                            titleKey,
                            contentKey,
                            contentRatingKey,
                            isfreeKey,
                            projectUidKey,
                            articleUidKey,
                            publishTimeKey
                    };
                    // contentInfo.get throws JSONException when "contentrating" is absent, and then
                    // the values array becomes null.
                    try {
                        values = new String[]{
                                this.fragment.globalValue.account,
                                action_type,
                                fragment.titleEdit.getText().toString(),
                                htmlData,
                                this.fragment.globalValue.projectJson.get("contentrating").toString(),
                                isfreeFlag,
                                this.fragment.globalValue.projectUid + "",
                                this.fragment.globalValue.articleUid + "",
                                String.valueOf(SelectDateTime)
                        };
                    } catch (JSONException e) {
                        e.printStackTrace();
                        values = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        values = null;
                    }
                } else {
                    // The same nine keys as the scheduled branch. Only the last value differs,
                    // which is actionDatetime instead of the picked time.
                    names = new String[]{
                            accountKey,
                            actionTypeKey,
                            titleKey,
                            contentKey,
                            contentRatingKey,
                            isfreeKey,
                            projectUidKey,
                            articleUidKey,
                            publishTimeKey
                    };
                    try {
                        // The values again depend on projectJson holding "contentrating", and they
                        // become null when it does not.
                        values = new String[]{
                                this.fragment.globalValue.account,
                                action_type,
                                fragment.titleEdit.getText().toString(),
                                htmlData,
                                this.fragment.globalValue.projectJson.get("contentrating").toString(),
                                isfreeFlag,
                                this.fragment.globalValue.projectUid + "",
                                this.fragment.globalValue.articleUid + "",
                                String.valueOf(actionDatetime)
                        };
                    } catch (JSONException e) {
                        e.printStackTrace();
                        values = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        values = null;
                    }
                }
            }
            // names and values are assigned on every path above, and values may be null.
            String data = null;
            // The cookie is set before encoding, so it applies to the request carrying this body.
            PostBodyProvider.setCookie(this.fragment.globalValue.loginToken);
            try {
                // If encoding throws, the body returned is null.
                data = FormEncoder.encode(names, values);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The caller receives null when encoding failed.
            return data;
        }
    }
    // 取得媒體清單
    static final class MediaLibraryTask extends MultipartPostTask {

        /**
         * Loads the media library JSON and hands it to initMediaLibrary.
         */
        final EditorChapterFragment fragment;

        /**
         * Holds the fragment so the reply can reach globalValue and the media row.
         */
        MediaLibraryTask(EditorChapterFragment fragment, Activity activity, Context context, PostBodyProvider postBodyProvider) {
            super(activity, context, postBodyProvider);
            this.fragment = fragment;
        }

        /**
         * A non-200 status, a null result, a parse error and any other exception each hide the
         * loading view. Only status 200 leaves the hiding to initMediaLibrary.
         */
        @Override
        public final void onResponse(Object result, String cookieValue) {
            // The result must be a String or null, or the cast throws ClassCastException, which lands
            // in the generic catch.
            String content = (String) result;
            try {
                if (content != null) {
                    // Parsing happens before the status check, so a reply that is not JSON ends in
                    // the JSONException catch.
                    JSONObject mediaJson = new JSONObject(content);
                    if (mediaJson.get("status").toString().equals("200")) {
                        Log.d("EditorChapter", "content : " + content);
                        // The whole response object is stored, not just its list.
                        this.fragment.globalValue.mediaJson = mediaJson;
                        // On success the loading view is not hidden here.
                        EditorChapterFragment.initMediaLibrary(this.fragment);
                    } else {
                        Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                    }
                } else {
                    // Every failure path, including parse errors, hides the loading view so it does
                    // not stay on screen.
                    this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                    Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                this.fragment.globalValue.loadingView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                this.fragment.globalValue.loadingView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Form body holding the account and project for a media list request.
     */
    static final class MediaListBody extends PostBodyProvider {

        /**
         * Supplies the account, project and login token read while the body is built.
         */
        final EditorChapterFragment fragment;

        MediaListBody(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final String buildBody() {
            // The same two fields as MediaParams, sent as an encoded form body instead of
            // parameter arrays.
            String[] keys = {
                    "account",
                    "project_uid"
            };
            String[] values = {
                    this.fragment.globalValue.account,
                    String.valueOf(this.fragment.globalValue.projectUid)
            };
            String data = null;
            try {
                data = FormEncoder.encode(keys, values);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The cookie is set after encoding, and it is set even when data is null.
            PostBodyProvider.setCookie(this.fragment.globalValue.loginToken);
            // Returns null if encoding failed.
            return data;
        }
    }
    /**
     * Fetches the media list and then opens the picker that matches the content type.
     */
    static final class MediaPickerTask extends MultipartPostTask {

        /**
         * Holds the fragment whose mediaList and editor the picker uses.
         */
        final EditorChapterFragment fragment;

        MediaPickerTask(EditorChapterFragment fragment, Activity activity, Context context, PostBodyProvider postBodyProvider) {
            super(activity, context, postBodyProvider);
            this.fragment = fragment;
        }

        @Override
        public final void onResponse(Object result, String cookieValue) {
            // The same cast as in MediaLibraryTask, so a non-String result throws into the generic
            // catch.
            String content = (String) result;
            try {
                if (content != null) {
                    JSONObject mediaJson = new JSONObject(content);
                    if (mediaJson.get("status").toString().equals("200")) {
                        Log.d("EditorChapter", "content : " + content);
                        // getJSONArray throws when "list" is missing. That ends in the catch, and the
                        // loading view is still hidden.
                        JSONArray list = mediaJson.getJSONArray("list");
                        // The list is stored before the picker opens, because pickMedia reads it
                        // from globalValue.
                        this.fragment.globalValue.mediaList = list;
                        // The loading view is hidden before the picker opens.
                        this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                        // A null contentType throws here, and the catch hides the loading view
                        // again.
                        switch (fragment.globalValue.contentType.toString()){
                            case "1":
                                // Type "1" inserts the picked image as a mark, and type "2"
                                // inserts it in place.
                                EditorChapterFragment.openTypeOnePicker(this.fragment, this.fragment.getContext());
                                break;
                            case "2":
                                EditorChapterFragment.openTypeTwoPicker(this.fragment, this.fragment.getContext());
                                break;
                            // Type "3" and any unlisted type open no picker.
                            case "3":
                                break;
                        }

                    } else {
                        Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                }
                // This return skips the final hide. The branches above already hid the loading view
                // themselves.
                return;
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only reached after an exception.
            this.fragment.globalValue.loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * Refreshes the stored media list and the on-screen list from a list response.
     */
    static final class MediaRefreshListener implements ResponseListener {

        /**
         * Holds the fragment whose mediaList and row are refreshed.
         */
        final EditorChapterFragment fragment;

        MediaRefreshListener(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onResponse(String result) {
            try {
                // A null result means no response and is reported as a network problem.
                if (result == null) {
                    Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A reply that is not JSON throws here and is only printed.
                JSONObject mediaJson = new JSONObject(result);
                if (mediaJson.get("status").toString().equals("200")) {
                    Log.d("EditorChapter", "content : " + String.valueOf(result));
                    // A missing "list" throws, and the catch only prints it, so no toast appears.
                    JSONArray list = mediaJson.getJSONArray("list");
                    this.fragment.globalValue.mediaList = list;
                    // updateMediaList copies the list into mediaJson["media"] and rebuilds the
                    // row.
                    EditorChapterFragment.updateMediaList(this.fragment);
                    return;
                }
                // Reached only when the status is not "200".
                Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Account and project parameters for a media list request.
     */
    static final class MediaParams implements ParamsProvider {

        /**
         * Supplies the account and project read when the request is built.
         */
        final EditorChapterFragment fragment;

        MediaParams(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final String[] getParamNames() {
            // The names pair with getParamValues by index.
            return new String[]{
                    "account",
                    "project_uid"
            };
        }

        @Override
        public final String[] getParamValues() {
            // The "" + prefix turns a null projectUid into the text "null".
            return new String[]{
                    this.fragment.globalValue.account,
                    "" + this.fragment.globalValue.projectUid
            };
        }
    }
    /**
     * Same handling as the other list reply. It stores the list and refreshes the displayed media.
     */
    static final class MediaReloadListener implements ResponseListener {

        /**
         * Holds the fragment whose mediaList and row are refreshed.
         */
        final EditorChapterFragment fragment;

        MediaReloadListener(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onResponse(String result) {
            try {
                // A null result is reported as a network problem.
                if (result == null) {
                    Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A reply that is not JSON throws here and is only printed.
                JSONObject mediaJson = new JSONObject(result);
                if (mediaJson.get("status").toString().equals("200")) {
                    Log.d("EditorChapter", "content : " + String.valueOf(result));
                    // A missing "list" throws. The catch only prints it, with no toast and no refresh.
                    JSONArray list = mediaJson.getJSONArray("list");
                    this.fragment.globalValue.mediaList = list;
                    // As in MediaRefreshListener, the stored list is copied into mediaJson and the
                    // row is rebuilt.
                    EditorChapterFragment.updateMediaList(this.fragment);
                    return;
                }
                // Reached only when the status is not "200".
                Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Account and project parameters, identical to the other list request.
     */
    static final class ProjectParams implements ParamsProvider {
    
        /**
         * Supplies the account and project for the chapter-list request in reloadChapterList.
         */
        final EditorChapterFragment fragment;
    
        ProjectParams(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }
    
        @Override
        public final String[] getParamNames() {
            // Each name pairs by index with its value in getParamValues.
            return new String[]{
                    "account",
                    "project_uid"
            };
        }
    
        @Override
        public final String[] getParamValues() {
            // These values select the chapter list stored into globalValue.chapterList on success.
            return new String[]{
                    this.fragment.globalValue.account,
                    "" + this.fragment.globalValue.projectUid
            };
        }
    }
}
