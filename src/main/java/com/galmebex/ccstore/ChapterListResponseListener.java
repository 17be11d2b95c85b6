/*
 * Handles the chapter-list response by passing the JSON to globalValue.setBookInfo and reading the
 * status back from bookInfoJson. On "200" it replaces the locally stored chapters for the book and
 * account with only the first listed chapter, then asks the activity to load that chapter's
 * content. A non-200 status or any exception shows the not-found toast and hides the mask and
 * loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChapterListResponseListener implements ApiRequestTask.ResponseListener {
	final MainActivity activity;
	final Context context;

	ChapterListResponseListener(final MainActivity activity,
			final Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onResponse(final String content) {
		try {
			final JSONObject contentJson = new JSONObject(content);
			activity.globalValue.setBookInfo(contentJson);
			Log.d("MainActivity",
					"20180730 status : "
							+ activity.globalValue.bookInfoJson.get("status")
									.toString());
			if (activity.globalValue.bookInfoJson.get("status").toString()
					.equals("200")) {
				final String account;
				if (activity.globalValue.loginToken != null && !activity.globalValue.loginToken.equals("")) {
					account = activity.globalValue.account;
				} else {
					account = "GUEST";
				}
				// All existing rows for the book and account are deleted first. If the insert
				// below then throws, the old rows are already gone.
				activity.globalValue.chapterStore.deleteByProductAndAccount(
								activity.globalValue.bookId, account);

				// An empty list makes getJSONObject(0) throw. Nothing is then inserted, and the
				// loading views are hidden by the catch below.
				final JSONArray chapterArray = activity.globalValue.bookInfoJson
						.getJSONArray("list");
				// 只寫入第一個章節
				for (int i = 0; i < 1; i++) {
					// The loop body runs exactly once, for index 0. Each getString throws if its
					// key is missing, and the full raw response is stored alongside the chapter
					// fields.
					activity.globalValue.chapterStore
							.insertChapter(activity.globalValue.bookId,
									chapterArray.getJSONObject(i).getString(
											"chapter_id"),
									account,
									chapterArray.getJSONObject(i)
											.getString("title"),
									chapterArray
											.getJSONObject(i)
											.getString("isfree"),
									chapterArray.getJSONObject(i).getString(
											"point"),
									chapterArray
											.getJSONObject(i)
											.getString("publishtime"),
									chapterArray
											.getJSONObject(i)
											.getString("order"),
									chapterArray.getJSONObject(i).getString(
											"ver"),
									chapterArray.getJSONObject(i).getString(
											"right"), content);
				}
				// This reads the same first entry that was just inserted, so the content request
				// matches the stored chapter.
				String chapterAndBookId =

				activity.globalValue.bookInfoJson.getJSONArray("list")
						.getJSONObject(0).getString("chapter_id");
				Log.d("MainActivity",
						"20180801 : 返回 章節 ID 是 (不是這個 ID，這裡的ID 是第一篇文章) : "
								+ chapterAndBookId);

				activity.loadChapterContent(context,
						chapterAndBookId);
			} else {
				Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
				activity.globalValue.maskView.setVisibility(View.GONE);
				activity.globalValue.hideLoadingViews();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
			activity.globalValue.maskView.setVisibility(View.GONE);
			activity.globalValue.hideLoadingViews();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
			activity.globalValue.maskView.setVisibility(View.GONE);
			activity.globalValue.hideLoadingViews();
		}
	}
}
