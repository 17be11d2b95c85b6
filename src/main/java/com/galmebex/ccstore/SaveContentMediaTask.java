/*
 * Parses mediaJson as a JSON array on whatever thread runs this task and asks the fragment to
 * download each entry, passing novelId, chapterId and account with the entry's media_uid and
 * media_url. All state is fixed at construction.
 */
package com.galmebex.ccstore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Saves every image of a chapter: mediaJson is the content reply's "media" array of
 * {media_uid, media_url}; each image goes to SaveContentImageRunnable through the fragment.
 */
final class SaveContentMediaTask implements Runnable {
    final NovelChapterFragment fragment;
    final String mediaJson;
    final String account;
    final String novelId;
    final String chapterId;
    final String version;

    SaveContentMediaTask(NovelChapterFragment fragment, String mediaJson, String account, String novelId, String chapterId, String version) {
        this.fragment = fragment;
        this.mediaJson = mediaJson;
        this.account = account;
        this.novelId = novelId;
        this.chapterId = chapterId;
        this.version = version;
    }

    @Override
    public final void run() {
        try {
            // A mediaJson that is not an array, or an entry missing either key, throws
            // JSONException: the loop stops there, so earlier downloads stay requested and later
            // entries are skipped.
            JSONArray media = new JSONArray(mediaJson);
            for (int i = 0; i < media.length(); i++) {
                fragment.downloadChapterMedia(novelId, chapterId, account,
                        media.getJSONObject(i).getString("media_uid"), media.getJSONObject(i).getString("media_url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
