/*
 * Parses the chapter-content response and stores it in globalValue.chapterContentJson before the
 * status is checked. It opens the reader with the stored context only on status "200". Other
 * statuses and parse errors show no toast and hide no loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ChapterContentResponseListener implements ApiRequestTask.ResponseListener {
	final MainActivity activity;
	final Context context;

	ChapterContentResponseListener(final MainActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onResponse(final String content) {
		try {
			final JSONObject contentJson = new JSONObject(content);
			Log.d("MainActivity", "20180801 : 返回 章節 內容 是 : " + content);
			// Stored even when the status is not 200, so later readers always see the most recent
			// response.
			activity.globalValue.chapterContentJson = contentJson;
			Log.d("MainActivity",
					"status : "
							+ activity.globalValue.chapterContentJson
									.get("status").toString());
			if (activity.globalValue.chapterContentJson.get("status").toString()
					.equals("200")) {
				activity.openReader(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
