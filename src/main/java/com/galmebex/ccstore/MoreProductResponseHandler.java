/*
 * Handles HomeFragment's reply to a more-products request. A "200" reply that has a list is saved
 * to globals, and the handler then switches to the novel or book category page. Hiding loading
 * depends on the path: a null reply or a non-200 status hides it, while parse failures leave it
 * visible and are only printed.
 */
package com.galmebex.ccstore;

import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a "200" reply, stores the list JSON in globals.type5ListJson, then opens the category page
 * chosen by tabType.
 */
final class MoreProductResponseHandler implements ApiRequestTask.ResponseListener {
    private final HomeFragment fragment;
    private final String tabType;
    /**
     * storeType, categoryId and categoryName are only passed to the newInstance call of the page
     * that is opened.
     */
    private final String storeType;
    private final String categoryId;
    private final String categoryName;

    MoreProductResponseHandler(HomeFragment fragment, String tabType, String storeType, String categoryId, String categoryName) {
        this.fragment = fragment;
        this.tabType = tabType;
        this.storeType = storeType;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @Override
    public void onResponse(final String result) {
        try {
            // A null result means no reply arrived. The user gets a connection toast and loading
            // is hidden.
            if (result != null) {
                // Text that is not JSON throws to the outer catch, which only prints it and leaves
                // loading visible.
                JSONObject jObj = new JSONObject(result);

                // get() followed by toString() makes a numeric 200 match "200"; a missing status
                // key throws to the outer catch.
                if (jObj.get("status").toString().equals("200")) {
                    try {

                        // With a non-empty list, the whole reply, other top-level fields included,
                        // is what gets stored.
                        JSONObject bookList = jObj;
                        // A missing "list" throws JSONException, and the inner catch only logs it.
                        // No page switch happens in that case.
                        JSONArray listData = bookList.getJSONArray("list");
                        // An empty list becomes a fresh object with status and message "200" and
                        // an empty list, which drops any other top-level fields.
                        if(listData.length() == 0){
                            bookList = new JSONObject("{" +
                                    "  \"message\": \"200\"," +
                                    "  \"status\": \"200\"," +
                                    "  \"list\": [" +
                                    "  ]" +
                                    "}");
                        }

                        // Stored before the switch, so the value is already in globals when the
                        // category page is created. For example, an empty list is stored as the
                        // three-field object built above, and a list of five as the full reply.
                        fragment.globals.type5ListJson = bookList;

                        // "1" opens NovelCategoryFragment and "2" opens BookCategoryFragment. Any
                        // other value stores the list but opens no page and leaves the loading
                        // indicator as is. A null tabType throws and the inner catch only logs it.
                        if (tabType.equals("1")) {
                            // Both branches switch from the HomeFragment page type, not from the
                            // current reader type.
                            FragmentUtils.FragmentSwitcher.switchPage(
                                    fragment.getActivity(),
                                    PageTypes.PageType.HomeFragment,
                                    NovelCategoryFragment.newInstance(storeType, categoryId, categoryName),
                                    NovelCategoryFragment.getPageType()
                            );
                        } else if (tabType.equals("2")) {

                            FragmentUtils.FragmentSwitcher.switchPage(
                                    fragment.getActivity(),
                                    PageTypes.PageType.HomeFragment,
                                    BookCategoryFragment.newInstance(storeType, categoryId, categoryName),
                                    BookCategoryFragment.getPageType()
                            );
                        }
                    } catch (JSONException e) {
                        // These errors come after the status check, so the loading views are not
                        // hidden on these paths.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status hides loading without a message.
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
