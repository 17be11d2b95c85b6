/*
 * Receives the reply to the request that EditorChapterAdapter.showArticleEditor sends when a row
 * is tapped, and carries that row's title for the screen-view path. A non-200 status or null
 * content ends in a toast, and any exception is only printed. In those cases the page does not
 * change.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open editor response listener
 */
final class OpenEditorResponseListener implements ApiRequestTask.ResponseListener {
    /**
     * Handles the response to opening a chapter. It stores the result in globalValue.articleJson,
     * records a screen view and switches to the chapter editor page.
     */
    final EditorChapterAdapter adapter;
    /**
     * Last part of the tracked screen path, after the section name and book title.
     */
    final String title;

    OpenEditorResponseListener(final EditorChapterAdapter adapter,
                               final String title){
        this.adapter = adapter;
        this.title = title;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);
                // Status is compared as text, so 200 sent as a number or a string both match.
                if (json.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationChapterAdapter", "content : " + content);

                    adapter.globalValue.articleJson = json;
                    // json.get("ver") throws JSONException if the reply lacks ver. articleJson is
                    // already replaced by then, but no page switch happens.
                    Log.d("EditorBookInformationChapterAdapter", " length : " + adapter.globalValue.articleJson.length() + " ver : "
                            + json.get("ver").toString());
                    Log.d("EditorBookInformationChapterAdapter", " toString : " + adapter.globalValue.articleJson.toString());

                    // Expects the fragment in R.id.fragment_layout to be an
                    // EditorBookInformationFragment. Any other fragment raises ClassCastException,
                    // a missing one raises NullPointerException, and both are caught below without
                    // a switch.
                    EditorBookInformationFragment fragment = (EditorBookInformationFragment) adapter.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
                    GaTracker.trackScreenView(fragment.getContext(),
                            "創作/編輯文章/" + fragment.sectionName + "/" + fragment.bookTitle + "/" + title);
                    FragmentUtils.FragmentSwitcher.switchPage(adapter.activity, PageTypes.PageType.EditorBookInformation,
                            EditorChapterFragment.newInstance(), EditorChapterFragment.getPageType());
                } else {
                    final Toast toast = Toast.makeText(adapter.activity,
                            "Something Went Wrong D", Toast.LENGTH_SHORT);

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
