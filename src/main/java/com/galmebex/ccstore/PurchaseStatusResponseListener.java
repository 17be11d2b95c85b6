/*
 * Handles the purchase-list response and stores the list in globalValue.purchaseJsonArray. It
 * finds the first entry whose "id" equals the current bookId and copies its "is_purchase" value
 * into the local BookRecord for the account, or for "GUEST". It then calls updateBookView, even
 * when no entry matched. Null content and non-200 statuses show toasts through
 * MyGlobalValue.getActivity().
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.net.ApiRequestTask;

final class PurchaseStatusResponseListener implements ApiRequestTask.ResponseListener {
	final MainActivity activity;

	PurchaseStatusResponseListener(final MainActivity activity) {this.activity = activity;}

	@Override
	public final void onResponse(final String content) {
		try {
			if (content != null) {
				Log.d("MainActivity", "content : " + content);
				final JSONObject contentJson = new JSONObject(content);
				if (contentJson.get("status").toString().equals("200")) {
					final JSONArray purchaseArray = contentJson
							.getJSONArray("list");
					activity.globalValue.purchaseJsonArray = purchaseArray;
					int i = 0;
					// A linear scan: i advances only on a mismatch, and the first match ends the
					// loop through break.
					while (i < purchaseArray.length()) {
						if (purchaseArray.getJSONObject(i).getString("id")
								.equals(activity.globalValue.bookId)) {
							final String purchaseStatus = purchaseArray
									.getJSONObject(i).getString("is_purchase");
							final String account;
							if (activity.globalValue.loginToken != null && !activity.globalValue.loginToken.equals("")) {
								account = activity.globalValue.account;
							} else {
								account = "GUEST";
							}
							// Uses the same token rule as the other listeners, so it updates the
							// same row that BookInfoResponseListener wrote.
							final List<BookRecord> chapterList = activity.globalValue.productDao
									.findByProductAndAccount(activity.globalValue.bookId,
											account);
							Log.d("size", chapterList.size() + "");
							// If no local record exists, get(0) throws. The catch then swallows
							// it, and updateBookView is skipped.
							chapterList.get(0).isPurchase = purchaseStatus;
							activity.globalValue.productDao
									.updateProduct(chapterList.get(0));
							break;
						} else {
							i++;
						}
					}
					// Runs after the scan whether or not any entry matched the book.
					activity.updateBookView();
				} else {
					Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
