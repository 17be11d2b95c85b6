/*
 * Shows the notes held in the shared MyGlobalValue's noteListCopy as a RecyclerView list, each row
 * with title, HTML content, formatted creation date and tags. refreshNotes copies each note's
 * fields into parallel arrays that onBindViewHolder reads by position, so the arrays and
 * notesArray must be rebuilt together whenever noteListCopy is replaced. Tapping a row stores that
 * note's JSON in the shared object and switches to the edit page. The delete button asks for
 * confirmation, sends a delete request, then fetches the project's note list again, stores it
 * sorted by note_id and calls refreshNotes to animate the removal. A footer holder type sets its
 * loading text from loadState.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one row per note in globalValue.noteListCopy. Its fields are read into parallel arrays,
 * and index i of every array belongs to the i-th note of notesArray.
 */
public final class StickyNotesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "EditorCreativeToolsStickyNotesAdapter";
    private String mode = "";

    // 母體 Context
    private Context context;
    Activity activity;
    /**
     * The Application object cast to MyGlobalValue; it supplies the note lists, account, login
     * token and project id, and holds the mask, progress and empty views this adapter toggles.
     */
    MyGlobalValue globalValue;
    /**
     * The note id is also set as each row view's tag and is the note_id sent with a delete
     * request.
     */
    private String[] noteIds;
    private String[] titles;
    private String[] contents;
    private String[] pictures;
    private String[] tagStrings;
    /**
     * Scratch array overwritten on every bind, so after binding it holds only the split tags of
     * the row bound last.
     */
    private String[] tagNames;

    /**
     * Already formatted strings, made from create_date parsed as a long timestamp.
     */
    private String[] dates;

    /**
     * typeNote is the only value getItemViewType returns, so onCreateViewHolder inflates a note
     * row for every position.
     */
    private final int typeNote = 3;
    private final int typeFooter = 999;
    /**
     * The three load states are the values the footer's switch recognises; any other value,
     * including the initial 0, leaves the footer text as the layout set it.
     */
    private final int stateLoadingNew = 998;
    private final int stateLoading = 997;
    private final int stateAllLoaded = 996;
    // 負責顯示目前是否離開頁面停滯還是現正載入
    int loadState = 0; //目前載入狀態

    /**
     * Holds the same JSONArray reference as globalValue.noteListCopy at the last refreshNotes, and
     * getItemCount reads its length, so the array sizes and the count stay equal.
     */
    private JSONArray notesArray;
    private TextView[] tagViews;

    /**
     * Called from the row click listener made in onCreateViewHolder with the row's view tag (the
     * note id); while null those clicks do nothing.
     */
    OnNoteClickListener listener = null;

    /**
     * Only the most recently inflated row view; each inflation replaces it.
     */
    private View noteView;

    // Constructor
    public StickyNotesAdapter(final Activity activity, final Context context, String mode) {
        this.activity = activity;
        this.context = context;
        this.mode = mode;
        // Assumes the application class is MyGlobalValue; any other Application type makes this
        // cast throw ClassCastException.
        globalValue = (MyGlobalValue)this.activity.getApplication();

        // Fills the arrays before the RecyclerView first asks for the item count; no notify is
        // needed because nothing is bound yet.
        refreshNotes(false, false, 0);
    }

    // 載入狀態轉換通知資料更新
    public final void setLoadState(int loadingstate)
    {
        // notifyDataSetChanged rebinds every visible row so a footer picks up the new state.
        this.loadState = loadingstate;
        notifyDataSetChanged();
    }

    //更新note資料, 設定是否自動刷新頁面, 設定是否通知項目已移除, 設定移除項目的位置
    public final void refreshNotes(Boolean updatePage, Boolean noteMarkClicked, int scrollToPosition) {
        // All six arrays are resized to the current list length; a missing or non-string field in
        // one note is logged and the loop moves on, leaving that note's later fields null at that
        // index.
        notesArray = globalValue.noteListCopy;
        noteIds = new String[notesArray.length()];
        titles = new String[notesArray.length()];
        contents = new String[notesArray.length()];
        pictures = new String[notesArray.length()];
        tagStrings = new String[notesArray.length()];
        dates = new String[notesArray.length()];

        for (int i = 0; i < notesArray.length(); i++) {
            try {
                noteIds[i] = notesArray.getJSONObject(i).getString("note_id");
                titles[i] = notesArray.getJSONObject(i).getString("title");
                contents[i] = notesArray.getJSONObject(i).getString("content");
                pictures[i] = notesArray.getJSONObject(i).getString("pic");
                tagStrings[i] = notesArray.getJSONObject(i).getString("tag");

                // A create_date that is not a number raises NumberFormatException, which the
                // generic catch below logs; dates[i] then stays null.
                dates[i] = MyGlobalValue.formatTimestamp(Long.parseLong(notesArray.getJSONObject(i).getString("create_date")));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } //end for

        // 將資料匯入Adapter 這步驟很重要
        if (updatePage) notifyDataSetChanged();
        // After a delete, notifyItemRemoved animates the row away and notifyItemRangeChanged
        // rebinds the rows from that position on so their click listeners capture their shifted
        // positions; for example deleting position 2 of 5 leaves length 4 and calls
        // notifyItemRemoved(2) then notifyItemRangeChanged(2, 4).
        if (noteMarkClicked) {
            notifyItemRemoved(scrollToPosition);
            notifyItemRangeChanged(scrollToPosition, notesArray.length());
        }
    }//end refreshNotes()

    // 取得data數量
    @Override
    public final int getItemCount() {
        // The count comes from notesArray, so refreshNotes must run after globalValue.noteListCopy
        // is replaced.
        return notesArray.length();
    }

    // 設定viewHolder type
    @Override
    public final int getItemViewType(int position) {
        // Every position is a note row; no position maps to typeFooter here.
        return typeNote;
    }

    // 設定resource xml & view holder
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Views are reused, so every branch below sets visibility both ways instead of relying on
        // the inflated defaults.
        if (holder instanceof NoteViewHolder) {
            holder.itemView.setTag(noteIds[position]);
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public final Drawable getDrawable(String source) {
                    int stickerId = Integer.parseInt(source);
                    Drawable drawable = activity.getResources().getDrawable(stickerId);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            };
            //拿書籤內容
            ((NoteViewHolder)holder).titleView.setText(titles[position]);

            //設定要顯示的note contents內容
            if (contents[position].trim().equals("")) {
                ((NoteViewHolder)holder).contentView.setVisibility(View.GONE);
            } else {
                ((NoteViewHolder)holder).contentView.setVisibility(View.VISIBLE);
                ((NoteViewHolder)holder).contentView.setText(Html.fromHtml(contents[position]));
            }

            ((NoteViewHolder)holder).dateView.setText(dates[position]);

            //最後一筆顯示空白區塊, 點選時擋住事件
            if (position == titles.length-1) {
                ((NoteViewHolder) holder).emptyLayout.setVisibility(View.VISIBLE);
            } else {
                ((NoteViewHolder) holder).emptyLayout.setVisibility(View.GONE);
            }
            ((NoteViewHolder)holder).emptyLayout.setOnClickListener(new View.OnClickListener() {
                // Consumes taps on the trailing blank area of the last row so they do not fall
                // through to the row behind it.
                @Override
                public final void onClick(View v) {
                    Log.d(logTag, "擋住事件");
                }
            });

            //有標籤時顯示標籤文字
            if (!tagStrings[position].trim().equals("")) {
                ((NoteViewHolder)holder).tagView.setVisibility(View.VISIBLE);
                // Tags are stored joined by "##"; for example "work##idea" is shown as "#work
                // #idea".
                String tagStr = "#" + tagStrings[position].replaceAll("##", "  #");
                ((NoteViewHolder) holder).tagView.setText(tagStr);
            } else {
                ((NoteViewHolder)holder).tagView.setVisibility(View.GONE);
            }

            // Splitting "work##idea" gives ["work", "idea"]; an empty tag string splits to [""],
            // length 1, which is why the check below also tests whether the first entry is blank.
            tagNames = tagStrings[position].split("##");
            // One TextView per tag, rebuilt on every bind and added to the cleared container.
            tagViews = new TextView[tagNames.length];
            // 重複使用的ViewHolder需先清除舊的標籤
            ((NoteViewHolder)holder).tagsContainer.removeAllViews();
            //若標籤陣列長度大於0且第一個索引值不為空字串時, 才解析標籤呈標籤layout, 否則隱藏標籤layout
            if (tagNames.length > 0 && !tagNames[0].trim().equals("")) {
                ((NoteViewHolder)holder).tagsContainer.setVisibility(View.VISIBLE);
                for (int i = 0 ; i < tagNames.length ; i++) {
                    tagViews[i] = new TextView(context);
                    // Ids run 0 to n-1 and are unique only within this row's container.
                    tagViews[i].setId(i);
                    tagViews[i].setTextColor(context.getResources().getColor(R.color.orange));
                    tagViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tagViews[i].setMaxLines(999);
                    tagViews[i].setVisibility(View.VISIBLE);
                    // setPadding takes pixels, not dp.
                    tagViews[i].setPadding(0,5,15,5); //設定元件內距
                    int primaryColor = context.getResources().getColor(R.color.n);
                    tagViews[i].setBackgroundColor(primaryColor); //設定元件背景色
                    if (i == 0) {
                        // The first tag gets "#" and later ones " #", so "work##idea" becomes the
                        // chips "#work" and " #idea".
                        tagViews[i].setText("#" + tagNames[i]);
                    } else {
                        tagViews[i].setText(" #" + tagNames[i]);
                    }
                    Log.d(logTag, "20180528 textViews["+i+"] = " + tagViews[i].getText());
                    ((NoteViewHolder)holder).tagsContainer.addView(tagViews[i]);
                }
            } else {
                ((NoteViewHolder) holder).tagsContainer.setVisibility(View.GONE);
            }

            //點選整張便利貼前往單一便利貼資料頁
            ((NoteViewHolder)holder).layout.setOnClickListener(new View.OnClickListener() {
                // Opens the edit page for the note at the position captured when this row was
                // bound.
                @Override
                public final void onClick(View view) {
                    Log.d(logTag, "前往單一便利貼資料頁 : " + noteIds[position]);

                    try {
                        // Stores the note in the shared object before the page switch; on
                        // JSONException the previous noteJson is left in place.
                        globalValue.noteJson = notesArray.getJSONObject(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //開啟修改note的頁面
                    globalValue.maskView.setVisibility(View.VISIBLE);
                    // Mask and progress views are shown before the fragment switch, which happens
                    // right after.
                    globalValue.progressView.setVisibility(View.VISIBLE);
                    FragmentUtils.FragmentSwitcher.switchPage(activity, PageTypes.PageType.EditorCreativeToolsStickyNotes, StickyNoteEditFragment.newInstance(), StickyNoteEditFragment.getPageType());
                }
            });

            ((NoteViewHolder)holder).deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Uses the holder's current adapter position instead of the bound position,
                    // since rows can shift after earlier deletions.
                    Log.d(logTag, "刪除單一便利貼 " + holder.getAdapterPosition() + " : " + noteIds[holder.getAdapterPosition()]);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("");
                    dialog.setMessage("確定刪除便利貼?");
                    dialog.setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int i) {
                                    final String type = "delete";

                                    // Id and position are read when the user confirms and kept as
                                    // finals for the asynchronous callbacks below.
                                    final String noteId = "" + noteIds[holder.getAdapterPosition()];
                                    final int sctollToPosition = holder.getAdapterPosition();

                                    // Delete request; parameter names and values are matched by
                                    // index: type=delete, account, note_id.
                                    ApiRequestTask createNote = new ApiRequestTask(context, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                        @Override
                                        public final String[] getParamNames() {
                                            return new String[]{"type", "account", "note_id"};
                                        }

                                        @Override
                                        public final String[] getParamValues() {
                                            return new String[]{type, globalValue.account, noteId};
                                        }
                                    });

                                    // A null response is reported as a connection problem;
                                    // "status" is compared through toString, so a numeric 200 and
                                    // the string "200" both count as success.
                                    createNote.responseListener = new ApiRequestTask.ResponseListener() {
                                        @Override
                                        public final void onResponse(String json) {
                                            try {
                                                if (json != null) {
                                                    JSONObject jsonObject = new JSONObject(json);

                                                    if (jsonObject.get("status").toString().equals("200")) {
                                                        Log.d(logTag, "20180602 content : " + json);

                                                        //取得筆記列表
                                                        final String type = "select";
                                                        // The project id is turned into a string so it can
                                                        // be sent as a parameter value.
                                                        final String projectId = "" + globalValue.projectUid;

                                                        // Second request: selects the whole note list of the
                                                        // current project after the delete succeeds.
                                                        ApiRequestTask getNoteList = new ApiRequestTask(activity, MyGlobalValue.getActivity(), new ApiRequestTask.ParamsProvider() {
                                                            @Override
                                                            public final String[] getParamNames() {
                                                                return new String[]{"type", "account", "project_id"};
                                                            }

                                                            @Override
                                                            public final String[] getParamValues() {
                                                                return new String[]{type, globalValue.account, projectId};
                                                            }
                                                        });

                                                        getNoteList.responseListener = new ApiRequestTask.ResponseListener() {

                                                            @Override
                                                            public final void onResponse(String json) {
                                                                try {
                                                                    if (json != null) {
                                                                        JSONObject jsonObject = new JSONObject(json);
                                                                        if (jsonObject.get("status").toString().equals("200")) {
                                                                            Log.d(logTag, "20180602 content : " + json);

                                                                            //重新取得的筆記列表依note_id排序後更新
                                                                            globalValue.noteList = MyGlobalValue.sortJsonByIntKey(jsonObject.getJSONArray("list"), "note_id", true);
                                                                            // noteListCopy, which refreshNotes reads, is set
                                                                            // from its own sort call on the same "list" array,
                                                                            // ordered by the integer note_id.
                                                                            globalValue.noteListCopy = MyGlobalValue.sortJsonByIntKey(jsonObject.getJSONArray("list"), "note_id", true);

                                                                            // Rebuilds the arrays from the new list and notifies
                                                                            // the removal at the deleted row's position, without
                                                                            // a full refresh.
                                                                            refreshNotes(false, true, sctollToPosition);

                                                                            // The shared empty-state view is shown once no notes
                                                                            // remain; this code never hides it.
                                                                            if (globalValue.noteList.length() == 0) {
                                                                                globalValue.noteEmptyLayout.setVisibility(View.VISIBLE);
                                                                            }

                                                                        } else {
                                                                            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        };

                                                        // Request type "0" is used for the select, while the
                                                        // delete uses "1"; the login token is set as the
                                                        // cookie before execution.
                                                        ApiRequestTask getNoteListRequest = getNoteList.setRequestType("0");
                                                        getNoteListRequest.cookie = globalValue.loginToken;
                                                        // THREAD_POOL_EXECUTOR lets the request run
                                                        // alongside other AsyncTasks instead of queuing on
                                                        // the default serial executor.
                                                        getNoteListRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                "https://service.example/store/Note");
                                                    } else {
                                                        Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // Runs once the confirm button is pressed, after the response
                                    // listener is attached, so the listener is in place before the
                                    // request starts.
                                    ApiRequestTask createNoteRequest = createNote.setRequestType("1");
                                    createNoteRequest.cookie = globalValue.loginToken;
                                    createNoteRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            "https://service.example/store/Note");
                                }
                            });

                    // Cancel has no action; the dialog simply closes.
                    dialog.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int i) {
                                }
                            });

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public final void onDismiss(DialogInterface dialog) {
                        }
                    });

                    // Dialog buttons exist only after show(), so the colour changes must come
                    // after this call.
                    AlertDialog alert = dialog.create();
                    alert.show();
                    alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.orange));
                    alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(activity.getResources().getColor(R.color.orange));
                }
            });
        }
        else if (holder instanceof NoteFooterViewHolder) {
            ((NoteFooterViewHolder)holder).progressBar.setVisibility(View.GONE);

            //根據目前狀態顯示載入的訊息
            switch(loadState)
            {
                case stateLoadingNew:
                    ((NoteFooterViewHolder)holder).loadingText.setText("載入新資料");
                    ((NoteFooterViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                case stateLoading:
                    ((NoteFooterViewHolder)holder).loadingText.setText("載入中請稍候...");
                    ((NoteFooterViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
                    break;
                case stateAllLoaded:
                    ((NoteFooterViewHolder)holder).loadingText.setText("已全數載完!");
                    ((NoteFooterViewHolder)holder).progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            getItemCount();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == typeNote) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            noteView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_editorcreativetoolsstickynotes, parent, false);

            // 內容
            NoteViewHolder notesViewHolder = new NoteViewHolder(noteView);

            // Reports the row's view tag, which onBindViewHolder sets to the note id.
            noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onNoteClick((String)view.getTag());
                    }
                }
            });

            return notesViewHolder;
        } else if (viewType == typeFooter) {

            // Footer layout with a loading text and progress bar, read by NoteFooterViewHolder.
            View footerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pulluploading_footer, parent, false);

            NoteFooterViewHolder noteFooterViewHolder = new NoteFooterViewHolder(footerView);

            Log.d("Footer", "開始載入");
            return noteFooterViewHolder;
        }
        return  null;
    }

    /**
     * ViewHolder for note.
     */
    final class NoteViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row layout that opens the edit page when tapped.
         */
        LinearLayout layout;
        /**
         * Tapping it starts the delete confirmation.
         */
        LinearLayout deleteLayout;
        TextView titleView;
        TextView contentView;
        TextView dateView;
        LinearLayout tagLayout;
        TextView tagView;
        /**
         * Container that receives the per-tag TextViews built in onBindViewHolder.
         */
        com.galmebex.ccstore.customclass.CustomerFlexBoxLayout tagsContainer;
        LinearLayout tagTempLayout;
        TextView tagTempView;
        /**
         * Blank area shown only on the last row.
         */
        LinearLayout emptyLayout;
        TextView lineView;

        // Constructor
        public NoteViewHolder(View v) {

            super(v);

            layout = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_layout);
            deleteLayout = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_delete_layout);
            titleView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_title);
            contentView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_content);
            dateView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_datetime);
            tagLayout = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_tag_layout);
            tagView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_tag);
            tagsContainer = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_tag_CustomerFlexBoxLayout);
            tagTempLayout = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_tagTemp_layout);
            tagTempView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_tagTemp);
            emptyLayout = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_empty);
            lineView = v.findViewById(R.id.adapter_EditorCreativeToolsStickyNotes_line);

            // On tablets the divider height is set to 1.5dp converted to pixels and rounded; for
            // example a conversion result of 3.0 gives a 3px line.
            if (globalValue.isTablet) {
                int dpLayout = Math.round(MyGlobalValue.dpToPx((float)1.5, context));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpLayout);
                lineView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * ViewHolder for footer.
     */
    public final class NoteFooterViewHolder extends RecyclerView.ViewHolder{

        /**
         * Footer views whose text and visibility onBindViewHolder sets from loadState.
         */
        TextView loadingText;
        ProgressBar progressBar;

        // Constructor
        public NoteFooterViewHolder(View v) {

            super(v);

            //載入下一頁時顯示部分
            loadingText = v.findViewById(R.id.search_refresh_loadmore_text);
            progressBar = v.findViewById(R.id.search_refresh_load_progress);
        }
    }

    /**
     * Receives the clicked row's view tag, which onBindViewHolder sets to the note id.
     */
    public interface OnNoteClickListener {
        void onNoteClick(String id);
    }
}
