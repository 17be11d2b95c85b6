/*
 * Handles the server reply to a chapter-content request for one chapter position of a
 * NovelChapterFragment. A status-200 reply is rewritten into HTML and stored as the shared
 * chapterContentJson. Its media entries become id and URL arrays on the fragment, which
 * MainActivity is asked to download, and then showChapterContent renders the chapter. A
 * ShowStoreProductChapterContent_002 reply shows the server message and renders an empty chapter.
 * Any other status only hides the loading view and shows a toast.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChapterContentCallback implements ApiRequestTask.ResponseListener {
    final NovelChapterFragment fragment;
    /**
     * Index into fragment.chapterIds; the same index is passed to startImageDownload and
     * showChapterContent.
     */
    final int position;

    ChapterContentCallback(NovelChapterFragment novelChapterFragment, int position) {
        this.fragment = novelChapterFragment;
        this.position = position;
    }

    @Override // com.galmebex.ccstore.net.ApiRequestTask.ResponseListener
    public final void onResponse(String result) {
        // Any JSON or other exception is only printed, so nothing is rendered and the loading view
        // is left as it was.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.get("status").toString().equals("200")) {
                // Always false on this path, while the 002 path below passes true to
                // showChapterContent.
                Boolean flag = false;
                String replace = "";
                // The newline rewrite runs over the whole raw JSON text, not just content.
                // replaceAll matches real CR LF characters, and replace matches the escaped
                // backslash-r backslash-n text inside JSON strings. Content type 1 turns them into
                // <BR> and type 2 drops them. Any other type leaves replace empty, so the parse
                // below throws and the catch handles it.
                if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                    replace = result.replaceAll("\\r\\n", "<BR>").replace("\\r\\n", "<BR>");
                } else if (fragment.globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                    replace = result.replaceAll("\\r\\n", "").replace("\\r\\n", "");
                }
                // Three real newlines become </p> and each escaped \n in the JSON text becomes
                // <p>; for example, the JSON text a\nb parses to the content a<p>b.
                JSONObject contentObject = new JSONObject(replace.replaceAll("\\n\\n\\n", "</p>").replace("\\n", "<p>").replaceAll("\\r\\n", ""));
                String formattedContent = MyGlobalValue.formatHtmlContent(contentObject.get("content").toString());
                contentObject.remove("content");
                // The formatted HTML replaces the raw content, so chapterContentJson holds
                // display-ready text.
                contentObject.put("content", formattedContent);
                fragment.globalValue.chapterContentJson = contentObject;
                Log.d("NovelChapterContent", "status : " + fragment.globalValue.chapterContentJson.get("status").toString());
                Log.d("NovelChapterContent", "content : " + fragment.globalValue.chapterContentJson.get("content").toString());
                // Same rule as ChapterRequestParams: the real account is used only when a
                // non-empty login token exists.
                String account = "GUEST";
                if (fragment.globalValue.loginToken != null && !fragment.globalValue.loginToken.equals("")) {
                    account = fragment.globalValue.account;
                }
                // getJSONArray throws when media is missing, which goes to the catch with nothing
                // displayed.
                JSONArray mediaArray = contentObject.getJSONArray("media");
                int mediaCount = mediaArray.length();
                if (mediaCount > 0) {
                    // Both arrays are sized to the media count and filled by the same index, so
                    // imageIds[i] and imageUrls[i] describe one entry.
                    fragment.imageIds = new String[mediaArray.length()];
                    fragment.imageUrls = new String[mediaArray.length()];
                    Log.d("NovelChapterContent", "20180625 contenttype : " + fragment.globalValue.bookDetailJson.getString("contenttype"));
                    Log.d("NovelChapterContent", "20180625 main_category : " + fragment.globalValue.bookDetailJson.getString("main_category"));
                    Log.d("NovelChapterContent", "20180625 sub_category : " + fragment.globalValue.bookDetailJson.getString("sub_category"));
                    if (fragment.globalValue.bookDetailJson.getString("contenttype").equals("2") && fragment.globalValue.bookDetailJson.getString("main_category").equals("圖文") && fragment.globalValue.bookDetailJson.getString("sub_category").equals("漫畫")) {
                    }
                    Log.d("NovelChapterContent", "20180625 漫畫下載內文圖片方式，總下載次數 " + mediaArray.length());
                    for (int i = 0; i < mediaArray.length(); i++) {
                        fragment.imageIds[i] = mediaArray.getJSONObject(i).getString("media_uid");
                        fragment.imageUrls[i] = mediaArray.getJSONObject(i).getString("media_url");
                        // The substring is the whole URL, so n is the marker's position in the
                        // full string.
                        int n = fragment.imageUrls[i].substring(0, (fragment.imageUrls[i].length())).indexOf("work_articles_img/");
                        // Relative image paths get the store host prefixed
                        if (n != -1 && (n < 8 || !fragment.imageUrls[i].substring(n - 8, n).equals("dcstore/")) && (!fragment.imageUrls[i].substring(0, 4).equals("http"))) {
                            // For example, work_articles_img/a.jpg has n = 0 and gains the prefix,
                            // dcstore/work_articles_img/a.jpg has dcstore/ before the marker and
                            // is kept, and http URLs are kept. The short-circuit order runs
                            // substring(n - 8, n) only when n >= 8 and substring(0, 4) only once
                            // the URL contains the 18-character marker.
                            fragment.imageUrls[i] = "https://books.example/dcstore/" + fragment.imageUrls[i];
                        }
                    }
                    Log.d("NovelChapterContent", "20180927 1 : " + (fragment.globalValue.loadingView.getVisibility() == View.VISIBLE ? true : false));
                    MainActivity mainActivity = (MainActivity) fragment.getActivity();
                    // The cast requires the host activity to be MainActivity; both the raw media
                    // array and the rewritten URLs are passed.
                    mainActivity.startImageDownload(fragment.novelId, fragment.chapterIds[position], account, mediaArray, fragment.imageIds, fragment.imageUrls);
                } else {
                    // With no media the arrays are cleared, so later code sees null rather than
                    // the previous chapter's images.
                    fragment.imageIds = null;
                    fragment.imageUrls = null;
                }
                Log.d("NovelChapterContent", "20180927 2 : " + (fragment.globalValue.loadingView.getVisibility() == View.VISIBLE ? true : false));
                NovelChapterFragment.showChapterContent(fragment, position, flag);
            } else if (jsonObject.get("status").toString().equals("ShowStoreProductChapterContent_002")) {
                fragment.globalValue.loadingView.setVisibility(View.GONE);
                Toast.makeText(MyGlobalValue.getActivity(), jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                // An empty reply in the normal shape, with status 200 and no media, so
                // showChapterContent can render it like any other chapter.
                JSONObject emptyContent = new JSONObject("{\"status\":\"200\",\"message\":\"\",\"content\":\"\",\"ver\":\"\",\"media\":[]}");
                fragment.globalValue.chapterContentJson = emptyContent;
                NovelChapterFragment.showChapterContent(fragment, position, true);
                fragment.imageUrls = null;
                fragment.imageIds = null;
            } else {
                // Any other status renders nothing and leaves chapterContentJson unchanged.
                fragment.globalValue.loadingView.setVisibility(View.GONE);
                Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                fragment.imageUrls = null;
                fragment.imageIds = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
