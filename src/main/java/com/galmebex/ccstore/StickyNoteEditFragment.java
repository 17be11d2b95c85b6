/*
 * Shows the first step of a sticky note edit, filling the title, rich editor and tag label from
 * globalValue.noteJson when a note exists. The header, title and tag views are handed to
 * globalValue so that later pages can reach them. Tapping next passes the typed title and the
 * editor HTML to StickyNoteEditFragment2, and back goes through MainActivity. After
 * globalValue.backDelay the shared loading views are hidden.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myeditor.RichEditorV2_forEditorCreativeToolsStickyNotes;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

import org.json.JSONException;

/**
 * Sticky note page: title and content of globalValue.noteJson (null = new note). "下一步" opens the
 * tag page (StickyNoteEditFragment2), which saves the note and updates the views published here.
 */
public final class StickyNoteEditFragment extends Fragment {

    private View rootView;
    private MyGlobalValue globalValue;
    private EditText titleEdit;
    private RichEditorV2_forEditorCreativeToolsStickyNotes editor;

    public static StickyNoteEditFragment newInstance() {
        return new StickyNoteEditFragment();
    }

    public static PageType getPageType() {
        return PageType.EditorCreativeToolsStickyNotesEdit;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editorcreativetoolsstickynotesedit, container, false);
        // The Application is cast to MyGlobalValue, which holds the note JSON and the shared
        // views; readerType is static, so it marks this page for every reader of that field.
        globalValue = (MyGlobalValue) getActivity().getApplication();
        MyGlobalValue.readerType = PageType.EditorCreativeToolsStickyNotesEdit;
        globalValue.contentRoot.setVisibility(View.GONE);
        globalValue.editHeader = (TextView) rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_TopLayout_title);
        titleEdit = (EditText) rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_title);
        globalValue.noteTitleView = titleEdit;
        globalValue.noteTagsView = (TextView) rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_tag);
        editor = (RichEditorV2_forEditorCreativeToolsStickyNotes) rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_editor);
        editor.setPlaceholder("請輸入內容");
        try {
            if (globalValue.noteJson == null) {
                globalValue.editHeader.setText("新增便利貼");
            } else {
                globalValue.editHeader.setText("編輯便利貼");
                titleEdit.setText(globalValue.noteJson.getString("title"));
                editor.setHtml(globalValue.noteJson.getString("content"));
                // Stored tags are joined by "##" with no leading "#", e.g. "work##home" becomes
                // "work #home" and, with the prefix, "#work #home".
                globalValue.noteTagsView.setText("#" + globalValue.noteJson.getString("tag").replace("##", " #"));
            }
        } catch (JSONException e) {
            // getString throws for a missing key, and the fields are filled in order, so a missing
            // content key leaves the title set but the editor and tags empty.
            e.printStackTrace();
        }
        rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_TopLayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        rootView.findViewById(R.id.EditorCreativeToolsStickyNotesEdit_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null editor result becomes "", so StickyNoteEditFragment2 always receives
                // non-null content.
                String content = editor.getHtml() == null ? "" : editor.getHtml();
                // Title and content are read when next is tapped, so everything typed up to that
                // tap is carried over.
                FragmentUtils.FragmentSwitcher.switchPage(getActivity(), PageType.EditorCreativeToolsStickyNotesEdit,
                        StickyNoteEditFragment2.newInstance(titleEdit.getText().toString(), content), StickyNoteEditFragment2.getPageType());
            }
        });
        // The Handler is created on the thread running onCreateView, so the runnable runs there
        // after backDelay milliseconds; it sets loadingFlag before hiding the loading views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                globalValue.loadingFlag = true;
                globalValue.hideLoadingViews();
            }
        }, globalValue.backDelay);
        return rootView;
    }
}
