/*
 * Handles the roles response for CreativeToolsAdapter. A status of 200 stores the list in
 * MyGlobalValue.roleList and opens RoleManagerFragment. Any other status shows a generic toast,
 * and a null body shows a different toast.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class RoleResponseListener implements ApiRequestTask.ResponseListener {
final CreativeToolsAdapter adapter;
RoleResponseListener(CreativeToolsAdapter adapter){
this.adapter=adapter;
}
@Override
public final void onResponse(String content) {
                            try{
                                // A null content is treated as a failed connection and gets its
                                // own toast.
                                if (content != null) {
                                    final JSONObject jsonObject = new JSONObject(content);
                                    // toString makes a numeric 200 and a string "200" compare
                                    // alike; a missing status key throws JSONException, which is
                                    // caught below with no toast and no page switch.
                                    if(jsonObject.get("status").toString().equals("200")){
                                        Log.d("EditorCreativeToolsAdapter", "content : " + String.valueOf(content));
                                        // Unlike the notes list, roles are stored unsorted, in the
                                        // order the response gives them.
                                        adapter.globalValue.roleList = jsonObject.getJSONArray("list");
                                        // roleList is the one field that holds the role list.
                                        adapter.globalValue.roleList = jsonObject.getJSONArray("list");
                                        FragmentUtils.FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.EditorBookInformation, RoleManagerFragment.newInstance(), RoleManagerFragment.getPageType());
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
