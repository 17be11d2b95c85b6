/*
 * Handles the server's reply to a shelf request. A null reply and a non-200 status each end in a
 * toast. On status 200, the local BookRecord for this book is marked local and given the
 * fragment's purchase flag, its chapters are saved, an analytics event is sent and the fragment
 * reloads. Any exception along the way is only printed, so the later steps are skipped without
 * notice.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.db.BookRecord;
import com.galmebex.ccstore.myutil.GaTracker;
import com.galmebex.ccstore.net.ApiRequestTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class BookInformationAddShelfHandler implements ApiRequestTask.ResponseListener {
    BookInformationAddShelfHandler(final BookInformationFragment fragment, final String action)
    {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onResponse(String res) {
        try {
            if (res != null) {
                Log.d("BookInformation", "content : " + res);
                JSONObject root = new JSONObject(res);
                Log.d("BookInformation", "20180709 status : " + root.get("status").toString());
                Log.d("BookInformation", "20180709 message : " + root.get("message").toString());
                // The status is compared as text, so both a numeric 200 and the string "200" pass.
                if (root.get("status").toString().equals("200")) {
                    action.equals("add");
                    Toast.makeText(fragment.getActivity(), "已加入至書架", Toast.LENGTH_SHORT).show();
                    String ac = "";
                    // The DAO lookup key is "GUEST" when the login token is null or empty, and
                    // globalValue.account otherwise.
                    if (fragment.globalValue.loginToken == null || fragment.globalValue.loginToken.equals("")){
                        ac = "GUEST";
                    } else {
                        ac = fragment.globalValue.account;
                    }

                    // Only the first matching record is updated. With no match, get(0) throws, the
                    // catch below swallows it, and the chapter save, the event and the reload do
                    // not run.
                    List<BookRecord> list =  fragment.globalValue.productDao.findByProductAndAccount(fragment.bookIds[0], ac);
                    Log.d("size",list.size()+"");
                    list.get(0).localStatus = "true";
                    list.get(0).isPurchase=fragment.isPurchase;
                    fragment.globalValue.productDao.updateProduct(list.get(0));
                    // A local book keeps its chapter list, for the offline bookcase and reader.
                    fragment.saveChapterRecord();
                    String typeStr = "";
                    // A contentTypes value from "1" to "3" chooses the label; any other value
                    // leaves typeStr empty, which leaves an empty segment in the path below.
                    switch(fragment.contentTypes[0])
                    {
                        case "1":
                            typeStr = "讀小說";
                            break;
                        case "2":
                            typeStr = "出版創作";
                            break;
                        case "3":
                            typeStr = "有聲書";
                            break;
                    }

                    // The label is a slash-joined path; for type "3", categories A and B and title
                    // T it reads 市集/有聲書/作品頁/A/B/T.
                    GaTracker.trackEvent(fragment.getContext(), "作品頁", "收藏", fragment.titles[0],"市集"+"/"+typeStr+"/"+"作品頁"+"/"+fragment.mainCategories[0]+"/"+fragment.subCategories[0]+"/"+fragment.titles[0]);
                    fragment.reload();
                } else {
                    Log.d("BookInformation", "有付費紀錄的商品無法自書架移除");
                    Toast.makeText(fragment.globalValue.getActivity(), "有付費紀錄的商品無法自書架移除", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.globalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final BookInformationFragment fragment;
    final String action;
}
