/*
 * Handles the article detail reply in the edit chain. It picks the version with the highest
 * ver_no, then calls sendEditArticle with that version's content and title, along with the action
 * type and positions it was built with. The chapter's publish state decides whether the action
 * type is passed on. A non-200 status or null content shows a toast instead.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version response listener
 */
final class VersionResponseListener implements ApiRequestTask.ResponseListener {
    final EditorChapterAdapter adapter;
    final int position;
    final String actionType;
    final Context context;
    final int internalPosition;

    VersionResponseListener(final EditorChapterAdapter adapter,
                            final int position,
                            final String actionType,
                            final Context context,
                            final int internalPosition) {
        this.adapter = adapter;
        this.position = position;
        this.actionType = actionType;
        this.context = context;
        this.internalPosition = internalPosition;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);
                if (json.get("status").toString().equals("200")) {

                    adapter.globalValue.articleJson = json;
                    Log.d("EditorBookInformationChapterAdapter", " length : " + adapter.globalValue.articleJson.length() + " ver : "
                            + json.get("ver").toString());
                    Log.d("EditorBookInformationChapterAdapter", " toString : " + adapter.globalValue.articleJson.toString());

                    // ver is read through its string form and parsed again as an array, so it must
                    // be a JSON array. An empty one makes getJSONObject(0) throw, and the edit is
                    // dropped.
                    String ver_original = json.get("ver").toString();

                    JSONArray ja = new JSONArray(ver_original);

                    // 找出 ver_no 最大的版本
                    int maxItem = 0;
                    // Starts from item 0 and replaces only on a strictly larger value, so ties
                    // keep the earliest item. With ver_no "1", "2.5", "2", maxItem ends at 1.
                    float verNoMax = Float.parseFloat(ja.getJSONObject(0).getString("ver_no")), verNoTemp;
                    Log.d("EditorChapter", "length : " + ja.length());
                    for (int i = 0; i < ja.length(); i++) {
                        // ver_no is parsed as a float, so "1.10" equals "1.1". A non-numeric value
                        // throws NumberFormatException into the generic catch.
                        verNoTemp = Float.parseFloat(ja.getJSONObject(i).getString("ver_no"));
                        Log.d("EditorChapter", "verNoTemp : " + verNoTemp + " ," + "verNoMax : " + verNoMax + " VS : " + (verNoTemp > verNoMax));
                        if (verNoTemp > verNoMax) {

                            Log.d("EditorChapter", "maxItem : " + i);
                            verNoMax = verNoTemp;
                            maxItem = i;
                        }
                    }

                    String titlecontent = ja.getJSONObject(maxItem).getString("content");
                    String titles = ja.getJSONObject(maxItem).getString("title");

                    String editActionType = "";
                    // Publish states "0" to "3" forward the given action type; any other state
                    // sends an empty action type. A null state throws before sendEditArticle is
                    // reached.
                    if (adapter.publishStates[Integer.parseInt(adapter.chapterIndexes.get(position))].equals("0") ||
                            adapter.publishStates[Integer.parseInt(adapter.chapterIndexes.get(position))].equals("3") ||
                            adapter.publishStates[Integer.parseInt(adapter.chapterIndexes.get(position))].equals("2") ||
                            adapter.publishStates[Integer.parseInt(adapter.chapterIndexes.get(position))].equals("1")) {
                        editActionType = actionType;
                    }
                    // position indexes chapterIndexes as in the adapter, and internalPosition
                    // travels on to EditResponseListener.
                    adapter.sendEditArticle(context, position, editActionType, titlecontent, titles, internalPosition);

                } else {
                    final Toast toast = Toast.makeText(adapter.activity,
                            "Something Went Wrong A", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                final Toast toast = Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
