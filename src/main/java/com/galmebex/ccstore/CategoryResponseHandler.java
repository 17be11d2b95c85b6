/*
 * Handles the third and last response of the chain. On status 200 it stores the body, or a fixed
 * empty-list object when the list is empty, as globalValue.type5ListJson and then opens
 * BookCategoryFragment for the category. A null response shows a connection toast, another status
 * shows an error toast, and a parse failure is only printed.
 */
package com.galmebex.ccstore;

import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CategoryResponseHandler
        implements ApiRequestTask.ResponseListener {
    final BookCategoryMainFragment fragment;
    final String categoryId;
    final String categoryName;
    final String categoryType;

    CategoryResponseHandler(BookCategoryMainFragment fragment, String categoryId, String categoryName, String categoryType) {
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryType = categoryType;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject tmpJa = new JSONObject(response);
                // toString lets a numeric 200 and the string "200" both match; a missing "status"
                // key throws JSONException, which the outer catch prints.
                String status = tmpJa.get("status").toString();
                if (status.equals("200")) {
                    try {
                        JSONArray tmpObj = tmpJa.getJSONArray("list");
                        // The empty list is replaced with a fixed object, e.g.
                        // {"status":200,"list":[]} becomes
                        // {"message":"200","status":"200","list":[]}. A missing "list" key throws
                        // and ends the chain without navigation.
                        if (tmpObj.length() == 0) {
                            tmpJa = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                        }
                        this.fragment.globalValue.type5ListJson = tmpJa;
                        // Passes the activity, this screen's page type, a new BookCategoryFragment
                        // built from the id, name and type, and that fragment's page type.
                        FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.BookCategoryMain, BookCategoryFragment.newInstance(categoryId, categoryName, categoryType), BookCategoryFragment.getPageType());
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e){
            e.printStackTrace();
            return;
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
    }
}
