/*
 * Handles the server reply to the note "select" request sent after an upload. On status "200" it
 * replaces the shared note list, picks the current note again, fills the header, title and tag
 * views, asks the sticky-notes list screen to rebuild its recycler, and goes back. A null response
 * shows a network toast, and any other status shows a generic toast. All reads and writes go
 * through fragment.appState, so the fragment's views must already be set up and the fragment must
 * still be attached.
 */
package com.galmebex.ccstore;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveNoteListener implements ApiRequestTask.ResponseListener {
    final StickyNoteEditFragment2 fragment;

    SaveNoteListener(StickyNoteEditFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject output = new JSONObject(response);
                int i;
                // The status is compared through toString(), so a numeric 200 and a string "200"
                // both count as success.
                if (output.get("status").toString().equals("200")) {
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "20180602 content : " + response );
                    fragment.appState.noteList = MyGlobalValue.sortJsonByIntKey(output.getJSONArray("list"), "note_id", Boolean.valueOf(true)) ;
                    // Both fields now point at the same sorted JSONArray object.
                    fragment.appState.noteListCopy = fragment.appState.noteList;
                    // When an existing note is being edited, the loop looks for its note_id in the
                    // unsorted server list and swaps in the server copy. If no id matches, the old
                    // noteJson stays.
                    if (fragment.appState.noteJson != null) {
                        for(i=0; i < output.getJSONArray("list").length(); ++i) {
                            if (output.getJSONArray("list").getJSONObject(i).getString("note_id").equals(fragment.appState.noteJson.getString("note_id"))) {
                                fragment.appState.noteJson = (output.getJSONArray("list").getJSONObject(i));
                                break;
                            }
                        }
                    } else {
                        // For a new note, element 0 of the list re-sorted by create_date becomes
                        // the current note. An empty list makes getJSONObject(0) throw a
                        // JSONException, which is caught below.
                        fragment.appState.noteJson = (MyGlobalValue.sortJsonByIntKey(output.getJSONArray("list"), "create_date", Boolean.valueOf(true)).getJSONObject(0));
                    }

                    fragment.appState.editHeader.setText("編輯便利貼");
                    fragment.appState.noteTitleView.setText(fragment.appState.noteJson.getString("title"));
                    // The stored tag form "a##b" is shown as "#a #b". An empty tag string splits
                    // to one empty entry and shows as "#".
                    String[] tagsList =  fragment.appState.noteJson.getString("tag").split("##");
                    String tempText = "";
                    for(i = 0; i < tagsList.length; ++i) { if (i == 0) { tempText = tempText + "#" + tagsList[i]; } else { tempText = tempText + " #" + tagsList[i]; } }
                    fragment.appState.noteTagsView.setText(tempText);
                    Log.d("EditorCreativeToolsStickyNotesEditTag", "20180730 EditorCreativeToolsStickyNotes.class.getName() : " + StickyNotesFragment.class.getName());
                    Fragment fragmentNow = fragment.appState.fragmentManager.findFragmentByTag(StickyNotesFragment.class.getName());
                    // The list screen is rebuilt only if a fragment is registered under
                    // StickyNotesFragment's class-name tag and is of that type.
                    if (fragmentNow instanceof StickyNotesFragment) { ((StickyNotesFragment)fragmentNow).setupRecyclerView(); }
                    ((MainActivity)fragment.getActivity()).onBackPressed();
                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
