/*
 * Parses a bookshelf JSON reply into a BookCaseResponse of shelves and their book items, and
 * stores it on globalValue. It then hands off any pending push to the activity and, when refresh
 * is true, switches to the editor home page. Nothing happens for a null reply or for a status
 * other than "200". A JSONException from a missing key or wrong type is printed and stops the
 * parse before globalValue is touched, so the previous shelf data stays in place.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.model.BookCaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.net.ApiRequestTask;

final class BookShelfResponseListener implements ApiRequestTask.ResponseListener {
    final MainActivity activity;
    final Boolean refresh;

    BookShelfResponseListener(MainActivity activity, Boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    @Override
    public final void onResponse(String response) {
        if (null != response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("200")){
                    //解析data : {...}
                    BookCaseResponse bookCaseResponse = new BookCaseResponse();
                    bookCaseResponse.message = jsonObject.getString("status");
                    bookCaseResponse.message = jsonObject.getString("message");
                    //解析 list: {...}
                    ArrayList<BookCaseResponse.BookShelfData> arrayList = new ArrayList<>();
                    // Each list entry maps id, name, num_title, weight and level onto the shelf's
                    // name, cover, author, intro and status; a shelf without a member array aborts
                    // the whole reply.
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        BookCaseResponse.BookShelfData shelf = new BookCaseResponse.BookShelfData();
                        JSONObject jo_inside = array.getJSONObject(i);
                        shelf.name = jo_inside.getString("id");
                        shelf.cover = jo_inside.getString("name");
                        shelf.author = jo_inside.getString("num_title");
                        shelf.intro = jo_inside.getString("weight");
                        shelf.status = jo_inside.getString("level");
                        //解析 member : {...}
                        ArrayList<BookCaseResponse.BookShelfData.BookItem> inside_list = new ArrayList<>();
                        JSONArray jsonArray = jo_inside.getJSONArray("member");
                        // Book items read the same five keys in the same order as their shelf,
                        // into name, url, cover, intro and status.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            BookCaseResponse.BookShelfData.BookItem book = new BookCaseResponse.BookShelfData.BookItem();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            book.name = jsonObject1.getString("id");
                            book.url = jsonObject1.getString("name");
                            book.cover = jsonObject1.getString("num_title");
                            book.intro = jsonObject1.getString("weight");
                            book.status = jsonObject1.getString("level");

                            inside_list.add(book);
                        }
                        shelf.items = inside_list;
                        arrayList.add(shelf);
                    }
                    bookCaseResponse.bookCases = arrayList;
                    // Stored before the push check and the page switch, so both routePendingPush
                    // and the new page run with this list already in globalValue.
                    activity.globalValue.bookCaseResponse = bookCaseResponse;
                    // Routing happens only when a pending-push flag is set; otherwise this reply
                    // just stores data.
                    if (activity.globalValue.pushPending) {
                        activity.routePendingPush();
                    }
                    ArrayList<BookCaseResponse.BookShelfData> shelf_list = activity.globalValue.bookCaseResponse.bookCases;
                    for (int i = 0; i < shelf_list.size(); i++) {
                        ArrayList<BookCaseResponse.BookShelfData.BookItem> inside_book = shelf_list.get(i).items;
                        for (int j = 0; j < inside_book.size(); j++) {
                            BookCaseResponse.BookShelfData.BookItem book = inside_book.get(j);
                        }
                    }
                    // Auto-unboxed: a null refresh throws a NullPointerException, which the
                    // generic catch below prints after the data has already been stored.
                    if (refresh) {
                        // Passes the current reader type from globalValue as the page argument of
                        // the switch.
                        FragmentUtils.FragmentSwitcher.switchPage(activity, activity.globalValue.getReaderType(),
                                EditorHomeFragment.newInstance(), EditorHomeFragment.getPageType());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
