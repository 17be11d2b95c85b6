/*
 * Parses a bookcase JSON reply into a BookCaseData tree of shelves and books, stores it on the
 * activity's globalValue, and then asks the activity to refresh the bookcase with the given
 * context and refresh flag. Only a non-null reply whose status is "200" gets this far; a null
 * reply or any other status does nothing. A missing key or wrong type raises a JSONException that
 * is printed as a stack trace. The tree is assigned only after every shelf is parsed, so a failed
 * parse leaves the previous bookcase data and view as they were.
 */
package com.galmebex.ccstore;

import android.content.Context;

import com.galmebex.ccstore.model.BookCaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookCaseResponseListener implements ApiRequestTask.ResponseListener {
    final MainActivity activity;
    final Context context;
    final Boolean refresh;

    BookCaseResponseListener(MainActivity activity, Context context, Boolean refresh) {
        this.activity = activity;
        this.context = context;
        this.refresh = refresh;
    }

    @Override
    public final void onResponse(String response) {
        if (null != response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Plain string compare, so a status such as "500" skips both storing and
                    // refreshing, with no message to the user.
                    if (status.equals("200")){
                        jsonObject.getJSONArray("list");
                        //解析data : {...}
                        BookCaseData bookCaseData = new BookCaseData();
                        bookCaseData.name = jsonObject.getString("status");
                        bookCaseData.name = jsonObject.getString("message");
                        //解析 list: {...}
                        ArrayList<BookCaseData.Shelf> arrayList = new ArrayList<>();
                        // Each list entry becomes one shelf, its id, name, num_title, weight and
                        // level keys copied into title, cover, author, intro and status; every key
                        // must be present or the whole parse stops.
                        JSONArray array = jsonObject.getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            BookCaseData.Shelf shelf = new BookCaseData.Shelf();
                            JSONObject jo_inside = array.getJSONObject(i);
                            shelf.title = jo_inside.getString("id");
                            shelf.cover = jo_inside.getString("name");
                            shelf.author = jo_inside.getString("num_title");
                            shelf.intro = jo_inside.getString("weight");
                            shelf.status = jo_inside.getString("level");
                            //解析 member : {...}
                            ArrayList<BookCaseData.Shelf.Book> inside_list = new ArrayList<>();
                            // Each shelf needs a member array; an empty array gives a shelf with
                            // an empty book list, while a missing one aborts the reply.
                            JSONArray jsonArray = jo_inside.getJSONArray("member");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                BookCaseData.Shelf.Book book = new BookCaseData.Shelf.Book();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                book.name = jsonObject1.getString("id");
                                book.url = jsonObject1.getString("name");
                                book.cover = jsonObject1.getString("num_title");
                                book.intro = jsonObject1.getString("weight");
                                book.status = jsonObject1.getString("level");

                                inside_list.add(book);
                            }
                            shelf.books = inside_list;
                            arrayList.add(shelf);
                        }
                        bookCaseData.shelves = arrayList;
                        // Assigned only after the full tree is built, so globalValue never holds a
                        // partly built list from this parse.
                        activity.globalValue.bookCaseData = bookCaseData;
                        ArrayList<BookCaseData.Shelf> shelf_list = activity.globalValue.bookCaseData.shelves;
                        for (int i = 0; i < shelf_list.size(); i++) {
                            ArrayList<BookCaseData.Shelf.Book> inside_book = shelf_list.get(i).books;
                            for (int j = 0; j < inside_book.size(); j++) {
                                BookCaseData.Shelf.Book book = inside_book.get(j);
                            }
                        }
                        // Called only after globalValue holds the new data.
                        activity.refreshBookCase(context, refresh);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
