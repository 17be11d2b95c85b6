/*
 * Handles the book-detail response. On status "200" it stores the JSON in
 * globalValue.bookDetailJson, inserts or refreshes the local BookRecord for the current account
 * (or "GUEST"), and then calls saveBookCover with the cover URL. A non-200 status shows a toast
 * and hides both the mask and the loading views. Null content hides only the loading views. Any
 * exception is just printed, which leaves the UI as it was.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class BookInfoResponseListener implements ApiRequestTask.ResponseListener {
	final MainActivity activity;

	BookInfoResponseListener(final MainActivity activity) {this.activity = activity;}

	@Override
	public final void onResponse(final String content) {
		try {
			if (content != null) {
				final JSONObject contentJson = new JSONObject(content);
				// The status is compared as a string, so both a numeric 200 and the text "200"
				// match.
				if (contentJson.get("status").toString().equals("200")) {
					Log.d("MainActivity", "content : " + content);
					activity.globalValue.bookDetailJson = contentJson;

					final String account;
					// A logged-in user needs a token that is both non-null and non-empty;
					// otherwise records are keyed under "GUEST". Other listeners use the same
					// rule, so they find the same rows.
					if (activity.globalValue.loginToken != null && !activity.globalValue.loginToken.equals("")) {
						account = activity.globalValue.account;
					} else {
						account = "GUEST";
					}
					// Only the first match is used when more than one record exists for the book
					// and account.
					final List<BookRecord> chapterList = activity.globalValue.productDao
							.findByProductAndAccount(
									activity.globalValue.bookId, account);

					Log.d("size 669 : ", "" + chapterList.size());

					final String currentDateTime = MyGlobalValue.currentDateTime();
					// Drops the last three characters of the current date-time string before it is
					// stored as the last time.
					final String currentDateTime0 = currentDateTime
							.substring(0, currentDateTime.length() - 3);

					// Every bookDetailJson.get here throws JSONException if its key is missing.
					// Nothing is then inserted or updated, saveBookCover is not called, and the
					// mask stays up.
					if (chapterList.size() == 0) {
						// 在 BookRecord 新增一筆記錄
						activity.globalValue.productDao
								.insertProduct(activity.globalValue.bookId, account
										, "false", "0", "0", "0", activity.globalValue.bookDetailJson.get("title").toString()
										, activity.globalValue.bookDetailJson.get("imgcover").toString()
										, account + "/BookCover/"
										, activity.globalValue.bookDetailJson.get("author").toString()
										, activity.globalValue.bookDetailJson.get("status_status").toString()
										, activity.globalValue.bookDetailJson.get("publish_article").toString()
										, activity.globalValue.bookDetailJson.get("words").toString()
										, activity.globalValue.bookDetailJson.get("view").toString()
										, activity.globalValue.bookDetailJson.get("collection").toString()
										, activity.globalValue.bookDetailJson.get("share").toString()
										, activity.globalValue.bookDetailJson.get("main_category").toString()
										, activity.globalValue.bookDetailJson.get("sub_category").toString()
										, activity.globalValue.bookDetailJson.get("authorize").toString()
										, activity.globalValue.bookDetailJson.get("contenttype").toString()
										, activity.globalValue.bookDetailJson.get("contentrating").toString()
										, activity.globalValue.bookDetailJson.get("publishtime").toString()
										, activity.globalValue.bookDetailJson.get("summary").toString()
										, activity.globalValue.bookDetailJson.get("buy_point").toString()
										, activity.globalValue.bookDetailJson.get("promotag").toString()
										, activity.globalValue.bookDetailJson.get("is_charge").toString()
										, activity.globalValue.bookDetailJson.get("is_shelf").toString()
										, "N"
										, activity.globalValue.bookDetailJson.get("read_prohibition").toString()
										, "", currentDateTime0, activity.globalValue.bookDetailJson.toString());
					} else {
						// Only the fields assigned below are refreshed. Fields set to fixed
						// initial values at insert time keep their stored values.
						chapterList.get(0).title = activity.globalValue.bookDetailJson.get("title").toString();
						chapterList.get(0).imgcover = activity.globalValue.bookDetailJson.get("imgcover").toString();
						// Stores only the account prefix. BookCoverDownloadTask adds the folder
						// name and file name when it writes the cover.
						chapterList.get(0).imgcoverPath = account + "/BookCover/";
						chapterList.get(0).author = activity.globalValue.bookDetailJson.get("author").toString();
						chapterList.get(0).statusStatus = activity.globalValue.bookDetailJson.get("status_status").toString();
						chapterList.get(0).publishArticle = activity.globalValue.bookDetailJson.get("publish_article").toString();
						chapterList.get(0).words = activity.globalValue.bookDetailJson.get("words").toString();
						chapterList.get(0).view = activity.globalValue.bookDetailJson.get("view").toString();
						chapterList.get(0).collection = activity.globalValue.bookDetailJson.get("collection").toString();
						chapterList.get(0).share = activity.globalValue.bookDetailJson.get("share").toString();
						chapterList.get(0).mainCategory = activity.globalValue.bookDetailJson.get("main_category").toString();
						chapterList.get(0).subCategory = activity.globalValue.bookDetailJson.get("sub_category").toString();
						chapterList.get(0).authorize = activity.globalValue.bookDetailJson.get("authorize").toString();
						chapterList.get(0).contentType = activity.globalValue.bookDetailJson.get("contenttype").toString();
						chapterList.get(0).contentRating = activity.globalValue.bookDetailJson.get("contentrating").toString();
						chapterList.get(0).publishTime = activity.globalValue.bookDetailJson.get("publishtime").toString();
						chapterList.get(0).summary = activity.globalValue.bookDetailJson.get("summary").toString();
						chapterList.get(0).buyPoint = activity.globalValue.bookDetailJson.get("buy_point").toString();
						chapterList.get(0).promoTag = activity.globalValue.bookDetailJson.get("promotag").toString();
						chapterList.get(0).isCharge = activity.globalValue.bookDetailJson.get("is_charge").toString();
						chapterList.get(0).isShelf = activity.globalValue.bookDetailJson.get("is_shelf").toString();
				        chapterList.get(0).readProhibition = activity.globalValue.bookDetailJson.get("read_prohibition").toString();
				        chapterList.get(0).jsonObjectString = activity.globalValue.bookDetailJson.toString();
				        chapterList.get(0).lastTime = currentDateTime0;
						activity.globalValue.productDao.updateProduct(chapterList.get(0));
					}

					Log.d("size 754 : ", "" + activity.globalValue.productDao.findByProductAndAccount(
							activity.globalValue.bookId, account).size());

					// Called only after the record has been written, so the cover step can rely on
					// the row existing.
					activity.saveBookCover(activity.globalValue.bookId,
							account, activity.globalValue.bookDetailJson.get("imgcover").toString());
				} else {
					Toast.makeText(activity, "找不到這本書", Toast.LENGTH_SHORT).show();
					activity.globalValue.maskView.setVisibility(View.GONE);
					activity.globalValue.hideLoadingViews();
				}
			} else {
				// Unlike the non-200 branch, this path leaves the mask view visible.
				Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
				activity.globalValue.hideLoadingViews();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
