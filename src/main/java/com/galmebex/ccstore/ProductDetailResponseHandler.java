/*
 * Runs when a book-detail request answers. On status "200" the reply becomes the shared
 * bookDetailJson and is copied through productDao into the local record for the current user.
 * After that the cover thread and the chapter-list load start. A null reply or any other status
 * shows a toast and hides the loading views. JSON and key errors are only printed, so the loading
 * views stay as they were.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the book detail: stores it as bookDetailJson, inserts or refreshes the local book record
 * for the current user, saves the cover, then chains to the rating request.
 */
final class ProductDetailResponseHandler implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	/**
	 * Serves as the toast context on a bad status and is passed to loadChapterListForBook. The
	 * null-reply toast uses getActivity() instead.
	 */
	final Context context;

	ProductDetailResponseHandler(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				// get().toString() turns a numeric status into text, so 200 and "200" both match.
				// A missing status throws JSONException and skips everything below.
				String status = obj.get("status").toString();
				if (status.equals("200")) {
					Log.d("HomeFragment", "content : " + response);
					// This is stored before the database work, so bookDetailJson is replaced even
					// when a later key is missing and the handler stops partway.
					fragment.globals.bookDetailJson = obj;
					// Records are keyed by bookId and user. Without a non-empty login token they
					// go under "GUEST", even when userAccount is set.
					String user = "GUEST";
					if (fragment.globals.loginToken != null && !fragment.globals.loginToken.equals(""))
						user = fragment.globals.account;
                   
                    // An empty list means there is no record yet for this book and user, which
                    // picks the insert branch. A non-empty list picks the update branch.
                    List<BookRecord> temp = fragment.globals.productDao.findByProductAndAccount(fragment.globals.bookId, user);
                    Log.d("size", temp.size() + "");
                    // The timestamp string has its last three digits cut, e.g. "1525312345678"
                    // becomes "1525312345". A string shorter than three characters makes substring
                    // throw.
                    String now = MyGlobalValue.dateStringToTimestamp(MyGlobalValue.currentDateTime());
                    // drop the last three digits of the timestamp
                    now = now.substring(0, now.length() - 3);
                
                    // Every detail key read below must exist, or get() throws and the rest of this
                    // reply, including the rating request, is skipped after printing.
                    if (temp.size() == 0) {
                        Log.d("HomeFragment", "本地書櫃如果看到這行表示有異常");
                        // The fixed values "true", "0", "0", "0", "N" and "" are stored as given.
                        // now is written only when the record is inserted.
                        fragment.globals.productDao.insertProduct(fragment.globals.bookId, user, "true", "0", "0", "0", fragment.globals.bookDetailJson.get("title").toString(), fragment.globals.bookDetailJson.get("imgcover").toString(), user + "/BookCover/", fragment.globals.bookDetailJson.get("author").toString(), fragment.globals.bookDetailJson.get("status_status").toString(), fragment.globals.bookDetailJson.get("publish_article").toString(), fragment.globals.bookDetailJson.get("words").toString(), fragment.globals.bookDetailJson.get("view").toString(), fragment.globals.bookDetailJson.get("collection").toString(), fragment.globals.bookDetailJson.get("share").toString(), fragment.globals.bookDetailJson.get("main_category").toString(), fragment.globals.bookDetailJson.get("sub_category").toString(), fragment.globals.bookDetailJson.get("authorize").toString(), fragment.globals.bookDetailJson.get("contenttype").toString(), fragment.globals.bookDetailJson.get("contentrating").toString(), fragment.globals.bookDetailJson.get("publishtime").toString(), fragment.globals.bookDetailJson.get("summary").toString(), fragment.globals.bookDetailJson.get("buy_point").toString(), fragment.globals.bookDetailJson.get("promotag").toString(), fragment.globals.bookDetailJson.get("is_charge").toString(), fragment.globals.bookDetailJson.get("is_shelf").toString(), "N", fragment.globals.bookDetailJson.get("read_prohibition").toString(), "", now, fragment.globals.bookDetailJson.toString());
                    } else {
                        // Only the first matching record is refreshed. Its other columns, and any
                        // further matches, keep their stored values.
                        temp.get(0).title = fragment.globals.bookDetailJson.get("title").toString();
                        temp.get(0).imgcover = fragment.globals.bookDetailJson.get("imgcover").toString();
                        // The cover path is per user, e.g. "GUEST/BookCover/".
                        temp.get(0).imgcoverPath = user + "/BookCover/";
                        temp.get(0).author = fragment.globals.bookDetailJson.get("author").toString();
                        temp.get(0).statusStatus = fragment.globals.bookDetailJson.get("status_status").toString();
                        temp.get(0).publishArticle = fragment.globals.bookDetailJson.get("publish_article").toString();
                        temp.get(0).words = fragment.globals.bookDetailJson.get("words").toString();
                        temp.get(0).view = fragment.globals.bookDetailJson.get("view").toString();
                        temp.get(0).collection = fragment.globals.bookDetailJson.get("collection").toString();
                        temp.get(0).share = fragment.globals.bookDetailJson.get("share").toString();
                        temp.get(0).mainCategory = fragment.globals.bookDetailJson.get("main_category").toString();
                        temp.get(0).subCategory = fragment.globals.bookDetailJson.get("sub_category").toString();
                        temp.get(0).authorize = fragment.globals.bookDetailJson.get("authorize").toString();
                        temp.get(0).contentType = fragment.globals.bookDetailJson.get("contenttype").toString();
                        temp.get(0).contentRating = fragment.globals.bookDetailJson.get("contentrating").toString();
                        temp.get(0).publishTime = fragment.globals.bookDetailJson.get("publishtime").toString();
                        temp.get(0).summary = fragment.globals.bookDetailJson.get("summary").toString();
                        temp.get(0).buyPoint = fragment.globals.bookDetailJson.get("buy_point").toString();
                        temp.get(0).promoTag = fragment.globals.bookDetailJson.get("promotag").toString();
                        temp.get(0).isCharge = fragment.globals.bookDetailJson.get("is_charge").toString();
                        temp.get(0).isShelf = fragment.globals.bookDetailJson.get("is_shelf").toString();
                        temp.get(0).readProhibition = fragment.globals.bookDetailJson.get("read_prohibition").toString();
                        temp.get(0).jsonObjectString = fragment.globals.bookDetailJson.toString();
                        // Changes made to temp.get(0) reach the table only through this update
                        // call.
                        fragment.globals.productDao.updateProduct(temp.get(0));
                    }
                    // This second query only feeds the size log below.
                    temp = fragment.globals.productDao.findByProductAndAccount(fragment.globals.bookId, user);
                    Log.d("size", temp.size() + "");
                    Log.d("HomeFragment", "20180625 imgcover : " + fragment.globals.bookDetailJson.get("imgcover").toString());
                    // get() has already thrown for a missing imgcover, so appending "" only turns
                    // a present value into text.
                    fragment.startWorkerThread(fragment.globals.bookId, user, fragment.globals.bookDetailJson.get("imgcover").toString() + "");
                    // loadChapterListForBook is reached only on the success path. The error
                    // branches end after hiding the loading views.
                    fragment.loadChapterListForBook(context);
                } else {
                    Toast.makeText (context, "找不到這本書", Toast.LENGTH_SHORT).show ();
                    // Both loadingView and the other loading views are hidden, so no spinner stays
                    // after a lookup fails.
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
                }
			} else {
				// Unlike the bad-status branch, a null reply uses getActivity() as the toast
				// context.
				Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
			}
		} catch (JSONException e) {
			// Parse errors are printed only. No toast is shown and the loading views are not
			// hidden.
			e.printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
