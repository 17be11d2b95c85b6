/*
 * Handles the content response. Null content shows a network toast, and a non-200 status shows a
 * generic toast. On status "200" it stores the JSON in globalValue.contentJson and calls
 * onContentLoaded with the book id given at construction. Parse errors are only printed, and no
 * path here hides loading views.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ContentResponseListener implements ApiRequestTask.ResponseListener {
	final MainActivity activity;
	final String bookId;

	ContentResponseListener(final MainActivity activity, final String bookId) {
		this.activity = activity;
		this.bookId = bookId;
	}

	@Override
	public final void onResponse(final String content) {
		try {
			if (content != null) {
				final JSONObject contentJson = new JSONObject(content);
				if (contentJson.get("status").toString().equals("200")) {
					Log.d("MainActivity", "20180425 content : " + content);
					// Set before onContentLoaded so the callback can read the new content.
					activity.globalValue.contentJson = contentJson;
					Log.d("MainActivity", "20180724 " + 1);
					activity.onContentLoaded(bookId);
				} else {
					Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
