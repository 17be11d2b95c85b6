/*
 * Takes the server's chapter list for a novel, refreshes every copy of it and then opens the
 * chapter at chapterIndex, marked as bought. The raw reply is always stored first. On status 200
 * it replaces the novel's cached chapter rows for the current account. It then splits the list
 * into on-shelf chapters (order other than -1, sorted by order) and off-shelf ones (order -1) and
 * stores both in globalValue. Finally it rebuilds the chapter RecyclerView adapter and refreshes
 * the directory and book-information fragments when they are registered under their class names.
 */
package com.galmebex.ccstore;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListCallback implements ApiRequestTask.ResponseListener {
    private final NovelChapterFragment fragment;
    final int chapterIndex;

    ChapterListCallback(NovelChapterFragment fragment, int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject onlineBookInfo = new JSONObject(response);
            // The raw reply is stored before the status check, so even a non-200 reply replaces
            // the stored book info; the status is then read back through bookInfoJson.
            fragment.globalValue.setBookInfo(onlineBookInfo);
            Log.d("NovelChapterContent", "status : " +
                    fragment.globalValue.bookInfoJson.get("status").toString());

            String userAccount;
            if (fragment.globalValue.loginToken != null &&
                    !fragment.globalValue.loginToken.equals("")) {
                userAccount = fragment.globalValue.account;
            } else {
                userAccount = "GUEST";
            }

            if (fragment.globalValue.bookInfoJson.get("status").toString().equals("200")) {

                //Insert Data into DB
                fragment.globalValue.chapterStore.deleteByProductAndAccount(fragment.novelId, userAccount);

                JSONArray onlineChapterList =
                        fragment.globalValue.bookInfoJson.getJSONArray("list");
                // The loop runs once and stores only the first list entry, with the whole reply
                // text as its last argument. An empty list throws JSONException here, and nothing
                // after this point runs.
                for (int i = 0; i <= 0; i++) {
                    fragment.globalValue.chapterStore.insertChapter(
                            fragment.novelId,
                            onlineChapterList.getJSONObject(0).getString("chapter_id"),
                            userAccount,
                            onlineChapterList.getJSONObject(0).getString("title"),
                            onlineChapterList.getJSONObject(0).getString("isfree"),
                            onlineChapterList.getJSONObject(0).getString("point"),
                            onlineChapterList.getJSONObject(0).getString("publishtime"),
                            onlineChapterList.getJSONObject(0).getString("order"),
                            onlineChapterList.getJSONObject(0).getString("ver"),
                            onlineChapterList.getJSONObject(0).getString("right"),
                            response
                    );
                }


                // Each filter parses the reply afresh, so removals on one copy do not touch the
                // other.
                JSONObject clearOnlineJson = new JSONObject(response);
                for (int i = 0; i < clearOnlineJson.getJSONArray("list").length(); i++) {
                    if (clearOnlineJson.getJSONArray("list").getJSONObject(i)
                            .getString("order").equals("-1")) {
                        clearOnlineJson.getJSONArray("list").remove(i);
                        // Removing at i shifts later entries left, so i is stepped back to test
                        // the same index again.
                        i--;
                    }
                }
                fragment.globalValue.setBookInfo(clearOnlineJson);

                //// 修改線下書架資料 : 刪除 order 不為 -1 的章節
                JSONObject offTiemLongJson = new JSONObject(response);
                Log.d("NovelChapterContent", "20180131 文章總數" +
                        offTiemLongJson.getJSONArray("list").length());
                // Example: orders 3, -1, 1 leave 3 and 1 in the on-shelf copy above and only -1 in
                // this off-shelf copy.
                for (int i = 0; i < offTiemLongJson.getJSONArray("list").length(); i++) {
                    if (!offTiemLongJson.getJSONArray("list").getJSONObject(i)
                            .getString("order").equals("-1")) {
                        offTiemLongJson.getJSONArray("list").remove(i);
                        i--;
                    }
                }
                Log.d("NovelChapterContent", "20180131 下架文章總數" +
                        offTiemLongJson.getJSONArray("list").length());
                fragment.globalValue.offShelfChapterJson = offTiemLongJson;

                // The list sorted here is read back from bookInfoJson after the filtered on-shelf
                // copy was stored through setBookInfo.
                JSONArray chapterListToSort = fragment.globalValue.bookInfoJson.
                        getJSONArray("list");

                JSONArray chapterSorted = MyGlobalValue.sortJsonByIntKey(
                        chapterListToSort, "order", false);

                fragment.chapters2 = fragment.globalValue.offShelfChapterJson.
                        getJSONArray("list");

                fragment.globalValue.chapterList = chapterSorted;
                fragment.globalValue.chapterList2 = fragment.chapters2;

                fragment.globalValue.chapterRecyclerView.setLayoutManager(
                        new LinearLayoutManager(MyGlobalValue.getActivity()));
                // The adapter is created only after chapterList and chapterList2 are assigned
                // above; it is passed no list of its own.
                fragment.globalValue.chapterRecyclerView.setAdapter(
                        new ChapterListAdapter(fragment.getActivity(), MyGlobalValue.getActivity(),
                                "PHONE_TYPE"));

                //更新 chapterRights
                fragment.chapterRights[chapterIndex] = "Y";

                Log.d("NovelChapterContent", "20190128 購買章節後，如果前一頁是書籍目錄，就即時更新");
                // Fragments are found by a tag equal to their class name. If none is registered
                // under that tag, instanceof on null is false and nothing is refreshed.
                Fragment fragmentTemp = fragment.globalValue.fragmentManager.
                        findFragmentByTag((BookInformationDirectoryFragment.class).getName());
                    if (fragmentTemp instanceof BookInformationDirectoryFragment){
                        Log.d("NovelChapterContent", "20190128 購買章節後，如果前一頁是書籍目錄，就即時更新 : 更新");
                        ((BookInformationDirectoryFragment)fragmentTemp).refreshList();
                }

                Log.d("NovelChapterContent", "20190128 購買章節後，如果前面有單書頁，就即時更新");
                Fragment singleFragmentTemp = fragment.globalValue.fragmentManager.
                        findFragmentByTag((BookInformationFragment.class).getName());
                if (singleFragmentTemp instanceof BookInformationFragment){
                    Log.d("NovelChapterContent", "20190128 購買章節後，如果前面有單書頁，就即時更新 : 更新");
                    ((BookInformationFragment)singleFragmentTemp).refreshDirectory();
                }
                // Opening the chapter is the last step, after the rights array, the lists and the
                // other screens are updated.
                fragment.readChapter(MyGlobalValue.getActivity(), chapterIndex);
            }
        } catch (JSONException e) {
            // Failures are only printed. Unlike BuyChapterCallback, this class never touches the
            // loading view.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
