/*
 * Handles the notes response for CreativeToolsAdapter. A status of 200 stores the list, sorted by
 * note_id, in MyGlobalValue.noteList and opens StickyNotesFragment. Any other status shows a
 * generic toast, and a null body shows a different toast.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class NoteResponseListener implements ApiRequestTask.ResponseListener {
final CreativeToolsAdapter adapter;
NoteResponseListener(CreativeToolsAdapter adapter){
this.adapter=adapter;
}
@Override
public final void onResponse(String content) {
                            try{
                                // A null content is treated as a failed connection and gets its
                                // own toast.
                                if (content != null) {
                                    final JSONObject jsonObject = new JSONObject(content);
                                    // get returns the raw value and toString makes a numeric 200
                                    // and a string "200" compare alike; a missing status key
                                    // throws JSONException, which is caught below, so neither a
                                    // toast nor a page switch follows.
                                    if(jsonObject.get("status").toString().equals("200")){
                                        Log.d("EditorCreativeToolsAdapter", "content : " + String.valueOf(content));
                                        // Entries are ordered by their integer note_id before they
                                        // replace any previous noteList.
                                        adapter.globalValue.noteList = adapter.globalValue.sortJsonByIntKey(jsonObject.getJSONArray("list"), "note_id", true);
                                        FragmentUtils.FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.EditorBookInformation, StickyNotesFragment.newInstance(), StickyNotesFragment.getPageType());
                                    }else{
                                        Toast.makeText(adapter.activity,"Something Went Wrong",Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(adapter.activity,"請確認網路連線狀態",Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch(JSONException e){
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
}
