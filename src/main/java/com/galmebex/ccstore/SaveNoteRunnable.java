/*
 * Builds the add-or-edit form for the current note and starts an UploadNoteTask with it. The save
 * button starts this on a background thread, and it immediately posts its work to the UI thread,
 * because it reads views and AsyncTask.execute must be called from the main thread. When
 * appState.noteJson is null it sends an "add" with the project id and no image; otherwise it sends
 * an "edit" with note_id and the picture view's drawing cache.
 */
package com.galmebex.ccstore;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

final class SaveNoteRunnable implements Runnable {
    final StickyNoteEditFragment2 fragment;

    SaveNoteRunnable(StickyNoteEditFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getActivity().runOnUiThread((Runnable)( new Runnable() {
            @Override
            public final void run() {
                final Map params = (Map)(new HashMap(6));

                try {
                    if (fragment.appState.noteJson == null) {
                        params.put("type", "add");
                        params.put("project_id", fragment.appState.projectUid+"");
                        // A blank title is replaced by a fixed default string, and blank content
                        // is sent as an empty string.
                        params.put("title", fragment.title.trim().isEmpty() ? "未命名" : fragment.title);
                        params.put("content", fragment.content.trim().isEmpty() ? "" : fragment.content);
                        params.put("account", fragment.appState.account.toString());
                        // The tag sent is the normalized "a##b" text kept in showTextView, not the
                        // raw editor text.
                        params.put("tag", fragment.showTextView.getText().toString());

                        fragment.new UploadNoteTask((Bitmap)null, params).execute(new String[0]);
                    } else {
                        params.put("type", "edit");
                        params.put("note_id", fragment.appState.noteJson.getString("note_id").toString());
                        // On edit, a blank title or content falls back to the stored value, so
                        // clearing a field does not erase it on the server.
                        params.put("title", fragment.title.trim().isEmpty() ? fragment.appState.noteJson.getString("title").toString() : fragment.title);
                        params.put("content", fragment.content.trim().isEmpty() ? fragment.appState.noteJson.getString("content").toString() : fragment.content);
                        params.put("account", fragment.appState.account.toString());
                        params.put("tag", fragment.showTextView.getText().toString());
                        // The drawing cache must be enabled before getDrawingCache can return a
                        // bitmap. If it returns null, UploadNoteTask sends no image bytes.
                        fragment.picImageView.setDrawingCacheEnabled(true);
                        Bitmap bitmap = fragment.picImageView.getDrawingCache();
                        fragment.new UploadNoteTask(bitmap, params).execute(new String[0]);
                    }

                } catch (JSONException e) {
                    // A missing field in noteJson ends the save here, and no upload task is
                    // started.
                    e.printStackTrace();
                }

            }
        }));
    }
}
