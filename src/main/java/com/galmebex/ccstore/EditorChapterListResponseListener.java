/*
 * Parses a chapter-list reply and, on status 200, replaces both the global chapter list and the
 * adapter's parallel per-chapter arrays, so index i of titles, orders, statuses and the rest
 * always describes chapterList entry i. Rows to draw are listed in chapterIndexes as text indexes,
 * and originalIndexes keeps a copy of them. A null reply or another status only shows a toast and
 * leaves the adapter as it was. Any exception during the update is printed and swallowed, so steps
 * already done before it stay done.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chapter list response listener
 */
final class EditorChapterListResponseListener implements ApiRequestTask.ResponseListener {
    /**
     * Stores the new chapter list globally and rebuilds the adapter's arrays with the same steps
     * as reloadChapters. It then refreshes the rows and the home project list.
     */
    final EditorChapterAdapter adapter;
    /**
     * actionType picks how rows are refreshed; position is the adapter row, and only the delete
     * branch uses it.
     */
    final String actionType;
    final int position;
    final Context context;

    EditorChapterListResponseListener(final EditorChapterAdapter adapter,
                                final String actionType,
                                final int position,
                                final Context context) {
        this.adapter = adapter;
        this.actionType = actionType;
        this.position = position;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);
                // The status is compared as text, so both a number 200 and the string "200" pass.
                if (json.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationChapterAdapter", "content : " + content);

                    // A missing "list" throws, and the adapter keeps its previous data.
                    JSONArray obj = json.getJSONArray("list");
                    adapter.globalValue.chapterList = obj;

                    // The seven arrays are dropped here and reallocated below at the length left
                    // after filtering.
                    adapter.titles = null;
                    adapter.publishStates = null;
                    adapter.orders = null;
                    adapter.statuses = null;
                    adapter.freeFlags = null;
                    adapter.articleUids = null;
                    adapter.createTimes = null;

                    adapter.chapterList = adapter.globalValue.chapterList;
                    // Sorting by the integer "order" key happens before filtering, so the filtered
                    // list keeps that order.
                    adapter.chapterList = adapter.globalValue.sortJsonByIntKey(adapter.chapterList, "order", false);

                    // 移除 status 為 "null" 的篇章，並從頭重新檢查
                    for (int i = 0; i < adapter.chapterList.length(); i++) {
                        try {
                            if (adapter.chapterList.getJSONObject(i).getString("status").equals("null")) {
                                adapter.chapterList.remove(i);
                                // Setting i to -1 restarts the scan at 0 after the loop increment,
                                // because remove shifts later entries down. For example, with
                                // "null" at 1 and 2, the first removal moves the second one to 1,
                                // which a plain i++ would skip. An entry without "status" throws,
                                // is caught and kept.
                                i = -1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    adapter.projectUid = adapter.globalValue.projectUid + "";
                    // Sized from the filtered list, so each array slot matches a chapterList
                    // index.
                    adapter.titles = new String[adapter.chapterList.length()];
                    adapter.publishStates = new String[adapter.chapterList.length()];
                    adapter.orders = new String[adapter.chapterList.length()];
                    adapter.statuses = new String[adapter.chapterList.length()];
                    adapter.freeFlags = new String[adapter.chapterList.length()];
                    adapter.articleUids = new String[adapter.chapterList.length()];
                    adapter.createTimes = new Long[adapter.chapterList.length()];

                    adapter.chapterIndexes.clear();
                    // An entry missing any field is skipped: the fields already read for it stay
                    // in the arrays, but its index is not added. For example, five entries where
                    // entry 2 lacks "isfree" give chapterIndexes ["0","1","3","4"].
                    for (int i = 0; i < adapter.chapterList.length(); i++) {
                        try {
                            Log.d("EditorBookInChapterAda", " title : " + adapter.chapterList.getJSONObject(i).getString("title"));
                            // Html.fromHtml turns markup and entities in the title into plain
                            // text.
                            adapter.titles[i] = Html.fromHtml(adapter.chapterList.getJSONObject(i).getString("title")).toString();
                            adapter.publishStates[i] = adapter.chapterList.getJSONObject(i).getString("ispublished");
                            adapter.orders[i] = adapter.chapterList.getJSONObject(i).getString("order");
                            adapter.statuses[i] = adapter.chapterList.getJSONObject(i).getString("status");
                            adapter.freeFlags[i] = adapter.chapterList.getJSONObject(i).getString("isfree");
                            adapter.articleUids[i] = adapter.chapterList.getJSONObject(i).getString("article_uid");

                            // A timecreated that is not a decimal number throws
                            // NumberFormatException, which the second catch takes, so that entry
                            // is skipped as well.
                            adapter.createTimes[i] = Long.parseLong(adapter.chapterList.getJSONObject(i).getString("timecreated"));

                            // An entry is added only when every field for index i parsed, and it
                            // is appended after the entries already in the list.
                            adapter.chapterIndexes.add(String.valueOf(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // A separate list, so later changes to chapterIndexes leave this snapshot as
                    // it is.
                    adapter.originalIndexes = new ArrayList<>(adapter.chapterIndexes);

                    // For a delete ("4"), the row at the adapter position is animated out. The
                    // rows from there on are then rebound so the positions they captured match the
                    // new order.
                    if (actionType.equals("4")) {
                        Log.d("sam.lee", "on Click onBindViewHolder");

                        adapter.notifyItemRemoved(position);
                        // The range starts at the removed row, and its item count is the full size
                        // of chapterIndexes.
                        adapter.notifyItemRangeChanged(position, adapter.chapterIndexes.size());

                    } else {
                        // Other actions redraw all rows through chapterRecycler: once now, and
                        // once more on a later pass of the UI thread.
                        adapter.globalValue.chapterAdapter.notifyItemRangeChanged(0, adapter.chapterIndexes.size());
                        // Both notifications go to globalValue.chapterAdapter, which is not
                        // necessarily this adapter. The thread does no work itself; it only posts
                        // to the UI thread, and chapterIndexes.size() is read when that post runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.globalValue.chapterAdapter.notifyItemRangeChanged(0, adapter.chapterIndexes.size());
                                    }
                                });
                            }
                        }).start();

                    }

                    // The home project list is reloaded only if that fragment is present under its
                    // class-name tag.
                    Fragment fragment = adapter.globalValue.fragmentManager.findFragmentByTag(EditorHomeFragment.class.getName());
                    // instanceof is also false when no fragment has the tag, so a null result
                    // skips the reload; the null page passed is only logged by loadProjectList.
                    if (fragment instanceof EditorHomeFragment) {
                        ((EditorHomeFragment) fragment).loadProjectList(context, null);
                    }

                } else {
                    final Toast toast = Toast.makeText(adapter.globalValue.getActivity(),
                            "Something Went Wrong C", Toast.LENGTH_SHORT);

                    toast.show();
                }
            } else {
                final Toast toast = Toast.makeText(adapter.globalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
