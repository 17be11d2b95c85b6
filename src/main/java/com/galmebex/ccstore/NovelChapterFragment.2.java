package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.model.ChapterContentItem;
import com.galmebex.ccstore.myutil.AnalyticsHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

public class NovelChapterFragment extends Fragment {

    int currentPage=0;

    TextView titleView;
    RelativeLayout contentLayout;

//    用來顯示部分文章時的按鈕控制
    RelativeLayout[] buyLayouts;

    String[] chapterTitles;

    TextView[] pageLabels;

    String[] chapterIds;

    // 內文圖片的網址與編號
    String[] imageUrls;
    String[] imageIds;

    NoScrollViewPager pager2;

    TouchyWebView[] webViews;

    File cacheFile;

    /*
    * 文字變更需要的參數
    * */

    // 文字大小
    int fontSizeIndex;

    // 可選的文字大小
    List<String> fontSizes = new ArrayList<>();

    String bodyLineHeight="1em";

    String contentLineHeight="1.7em";

    // 背景主題
    String backgroundTheme="white";

    // 簡繁主題
    String chineseVariant="";

    int bottomPadding=0;

    Boolean enabled2=false;

    // 文字樣式是否剛被變更
    Boolean textStyleChanged=false;

    // 正在下載的頁面數量
    private int downloadingCount = 0;

    LinearLayout bottomBar;

    SharedPreferences prefs;

    private int pageIndexNow;

    private String chapterId;

    private Runnable pendingTask;

    MyGlobalValue globalValue;

    String novelId;

    public final class ChapterUpdateReceiver
            extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {

            try {

                Log.i("NovelChapterContent", "20180803 onReceive 1");

                if(intent.getAction().equals("NovelChapterContent_updata")) {

                    String sharedPreferences_Novelchaptercontent_KeepOn_editor =
                            intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");

                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn_editor);

                    if(sharedPreferences_Novelchaptercontent_KeepOn_editor != null) {

                        NovelChapterFragment.switchChapter(NovelChapterFragment.this, sharedPreferences_Novelchaptercontent_KeepOn_editor);

                    }

                }

            } catch (Exception e) {

                globalValue.hideLoadingViews();

            }

        }

    }

    final class ChapterPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override public final int getCount() {
            return fragments.size();
        }

        @Override public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    // 組出章節的 html 並載入到對應的 webView，同時更新本機的章節內容
    static void showChapterContent(NovelChapterFragment fragment, int position, Boolean fromCache) {

        try {

            String html = "<!DOCTYPE html><html><head><style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}.content {padding-right: 50px;padding-left: 50px;padding-bottom: "
                    + fragment.bottomPadding
                    + "px;height: auto;line-height: 52px;text-align: justify;\n\u3000text-justify: inter-ideograph;\n\u3000-ms-text-justify: inter-ideograph; /*IE9*/\n\u3000-moz-text-align-last:justify; /*Firefox*/\n\u3000-webkit-text-align-last:justify; /*Chrome*/}</style><script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script><script src=\"file:///android_asset/langConvert.js\"></script><script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script></head>";

            switch (fragment.backgroundTheme) {
                case "white":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight
                            + ";font-size: " + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                    break;
                case "orange":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight
                            + ";font-size: " + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                    break;
                case "black":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight
                            + ";font-size: " + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                    break;
                default:
                    break;
            }

            html = html + "<div class=\"title\"><br><br><br>" + fragment.chapterTitles[position] + "<br><br></div>";

            Log.d("NovelChapterContent", "\u5167\u6587:" + fragment.globalValue.chapterContentJson.get("content").toString());

            String content = "";

            if (fragment.globalValue.novelInfoJson.get("contenttype").toString().equals("1")) {
                content = fragment.globalValue.chapterContentJson.get("content").toString().replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.novelInfoJson.get("contenttype").toString().equals("2")) {
                content = fragment.globalValue.chapterContentJson.get("content").toString().replaceAll("\\r\\n", "");
            }

            content = content.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");

            Log.d("NovelChapterContent", "\u53d6\u4ee3\\r\\n\u5167\u6587:" + content);

            html = html + "<div class=\"content\" style=\"line-height: " + fragment.contentLineHeight + ";\" >" + content + "</div>";
            html = html + "</body> ";

            if (fragment.chineseVariant.equals("Traditional")) {
                html = html + "<script type=\"text/javascript\"> TSC('big5'); </script>";
            } else if (fragment.chineseVariant.equals("Simplified")) {
                html = html + "<script type=\"text/javascript\"> TSC('gb'); </script>";
            }

            html = html + "</html>";

            // 將 <!--image編號--> 標記換成圖片
            if (fragment.imageIds != null && fragment.imageIds.length > 0) {

                for (int i = 0; i < fragment.imageIds.length; i++) {

                    String imageId = fragment.imageIds[i];
                    String imageUrl = fragment.imageUrls[i];

                    html = html.replace("<!--image" + imageId + "-->",
                            "<br><div class=\"" + imageId
                            + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + imageUrl
                            + "\" style=\"width: 100%;height: auto;\" /></div><br>");

                }

                Log.d("NovelChapterContent", "contentTemp : " + html);

            }

            // 將 <!--video影片編號--> 標記換成 YouTube 內嵌播放器
            while (true) {

                int start = html.indexOf("<!--video");
                int end = html.indexOf("-->", start);

                if (start == -1 || end == -1) {
                    break;
                }

                String videoId = html.substring(start + 9, end);
                String videoUrl = "https://www.youtube.com/embed/" + videoId;
                end += 3;

                html = html.replace(html.substring(start, end),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <iframe class=\"f"
                        + videoId + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\"" + videoUrl
                        + "\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br> <script type=\"Text/JavaScript\"> $('.f"
                        + videoId + "').height( ($('.f" + videoId + "').width() / 3 ) *2 ); </script>");

            }

            Log.d("NovelChapterContent", "EditorVideoString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);

            // 將 <!--audio音樂編號--> 標記換成音樂播放器
            while (true) {

                int start = html.indexOf("<!--audio");
                int end = html.indexOf("-->", start);

                if (start == -1 || end == -1) {
                    break;
                }

                String audioUrl = "http://www.iwant-music.com/music/" + html.substring(start + 9, end) + ".mp3";
                end += 3;

                html = html.replace(html.substring(start, end),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <embed src=\""
                        + audioUrl
                        + "\" width=\"100%\" height=\"100px\" autostart=\"true\" loop=\"true\"></embed></div><br> ");

            }

            Log.d("NovelChapterContent", "EditorAudioString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);

            fragment.webViews[position].getSettings().setJavaScriptEnabled(true);
            fragment.webViews[position].getSettings().setDefaultTextEncodingName("utf-8");
            fragment.webViews[position].getSettings().setDomStorageEnabled(true);
            fragment.webViews[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            fragment.webViews[position].getSettings().setBlockNetworkImage(true);
            fragment.webViews[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            fragment.webViews[position].getSettings().setLoadWithOverviewMode(true);
            fragment.webViews[position].getSettings().setUseWideViewPort(true);
            fragment.webViews[position].getSettings().setSupportZoom(true);
            fragment.webViews[position].getSettings().setBuiltInZoomControls(true);

            if (fragment.globalValue.novelInfoJson.get("contenttype").toString().equals("1")) {
                html = html.replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.novelInfoJson.get("contenttype").toString().equals("2")) {
                html = html.replaceAll("\\r\\n", "");
            }

            html = html.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");

            fragment.webViews[position].loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            if (fromCache) {

                fragment.buyLayouts[position].setVisibility(View.GONE);
                fragment.webViews[position].setWebViewClient(new CachedPageWebViewClient(fragment, position));

            } else if (fragment.globalValue.chapterListJson.getJSONObject(position).get("isfree").equals("N")
                    && fragment.globalValue.chapterListJson.getJSONObject(position).get("right").equals("N")) {

                fragment.buyLayouts[position].setVisibility(View.VISIBLE);
                fragment.showPurchaseLayout(fragment.getContext(), position);

            } else {

                fragment.buyLayouts[position].setVisibility(View.GONE);
                fragment.webViews[position].setWebViewClient(new AuthorizedPageWebViewClient(fragment, position));

            }

            fragment.webViews[position].getSettings().setBlockNetworkImage(false);

            new Handler().postDelayed(new ShortDelayPageTask(fragment, position), 300L);
            new Handler().postDelayed(new MediumDelayPageTask(fragment, position), 1000L);
            new Handler().postDelayed(new LongDelayPageTask(fragment, position), 2000L);

            String loginId = fragment.globalValue.loginToken != null && !fragment.globalValue.loginToken.equals("")
                    ? fragment.globalValue.memberId : "GUEST";

            List chapterContentItems = fragment.globalValue.chapterDao.findChapterContents(fragment.novelId, fragment.chapterIds[position], loginId);

            Log.d("NovelChapterContent", "20180927 chapterContentItems.size() : " + chapterContentItems.size());
            Log.d("NovelChapterContent", "20180326  " + fragment.globalValue.chapterListJson.getJSONObject(position).get("order").toString());

            if (chapterContentItems.size() > 0) {

                ChapterContentItem item = (ChapterContentItem) chapterContentItems.get(0);

                item.novelId = fragment.novelId;
                item.chapterId = fragment.chapterIds[position];
                item.userId = loginId;
                item.content = fragment.globalValue.chapterContentJson.get("content").toString();
                item.version = fragment.globalValue.chapterContentJson.get("ver").toString();
                item.media = fragment.globalValue.chapterContentJson.getJSONArray("media").toString();
                item.title = fragment.globalValue.chapterListJson.getJSONObject(position).get("title").toString();
                item.order = fragment.globalValue.chapterListJson.getJSONObject(position).get("order").toString();
                item.right = fragment.globalValue.chapterListJson.getJSONObject(position).get("right").toString();

                fragment.globalValue.chapterDao.updateChapterContent(item);

            } else {

                fragment.globalValue.chapterDao.insertChapterContent(fragment.novelId, fragment.chapterIds[position], loginId,
                        fragment.globalValue.chapterContentJson.get("content").toString(),
                        fragment.globalValue.chapterContentJson.get("ver").toString(),
                        fragment.globalValue.chapterContentJson.getJSONArray("media").toString(),
                        fragment.globalValue.chapterListJson.getJSONObject(position).get("title").toString(),
                        fragment.globalValue.chapterListJson.getJSONObject(position).get("order").toString(),
                        fragment.globalValue.chapterListJson.getJSONObject(position).get("right").toString());

            }

            Log.d("NovelChapterContent", fragment.globalValue.chapterDao.findAll().toString());

            if (fragment.globalValue.chapterListJson.getJSONObject(position).get("isfree").equals("N")
                    && fragment.globalValue.chapterListJson.getJSONObject(position).get("right").equals("N")) {

                Log.d("NovelChapterContent", "20180627 \u7121\u6b0a\u9650\u7ae0\u7bc0 ");

            } else {

                List<Integer> positions = new ArrayList<>();
                positions.add(Integer.valueOf(position));
                fragment.updateChapterDownloads(fragment.novelId, "update", positions);

            }

            Log.d("NovelChapterContent", "20180927 3 : " + (fragment.globalValue.loadingView.getVisibility() == View.VISIBLE));

            fragment.refreshReadingState();

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    static void requestLocalContent(NovelChapterFragment fragment, Context context) {
        fragment.showLocalContent(context);
    }

    static void applyFontSize(NovelChapterFragment fragment, String fontSize, int sizeIndex) {

        try {

            String category = "";

            switch (fragment.globalValue.novelInfoJson.getString("contenttype")) {
                case "1":
                    category = "\u8b80\u5c0f\u8aaa";
                    break;
                case "2":
                    category = "\u51fa\u7248\u5275\u4f5c";
                    break;
                case "3":
                    category = "\u6709\u8072\u66f8";
                    break;
                default:
                    break;
            }

            AnalyticsHelper.sendEvent(MyGlobalValue.getAppContext(), "\u6587\u7ae0\u9801", "\u5b57\u7d1a", "" + (sizeIndex + 1),
                    "\u5e02\u96c6/" + category + "/\u6587\u7ae0\u9801/" + fragment.globalValue.novelInfoJson.getString("main_category") + "/"
                    + fragment.globalValue.novelInfoJson.getString("sub_category") + "/" + fragment.globalValue.novelInfoJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        fragment.prefs = fragment.getActivity().getSharedPreferences("NovelChapterContentTextSize", Context.MODE_PRIVATE);
        fragment.prefs.edit().putInt("getcontentSizeListposition", sizeIndex).commit();

        fragment.textStyleChanged = Boolean.TRUE;

        fragment.webViews[fragment.currentPage].loadUrl("javascript:$('body').css('font-size','" + fontSize + "');");

        new Handler().postDelayed(new FontSizeAppliedTask(fragment), 200L);

    }

    static void applyLineHeight(NovelChapterFragment fragment, String lineHeight, String lineHeightLabel) {

        try {

            String category = "";

            switch (fragment.globalValue.novelInfoJson.getString("contenttype")) {
                case "1":
                    category = "\u8b80\u5c0f\u8aaa";
                    break;
                case "2":
                    category = "\u51fa\u7248\u5275\u4f5c";
                    break;
                case "3":
                    category = "\u6709\u8072\u66f8";
                    break;
                default:
                    break;
            }

            AnalyticsHelper.sendEvent(MyGlobalValue.getAppContext(), "\u6587\u7ae0\u9801", "\u884c\u9ad8", lineHeightLabel,
                    "\u5e02\u96c6/" + category + "/\u6587\u7ae0\u9801/" + fragment.globalValue.novelInfoJson.getString("main_category") + "/"
                    + fragment.globalValue.novelInfoJson.getString("sub_category") + "/" + fragment.globalValue.novelInfoJson.getString("title") + "/"
                    + fragment.titleView.getText().toString());

        } catch (JSONException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

        fragment.textStyleChanged = Boolean.TRUE;

        fragment.webViews[fragment.currentPage].loadUrl("javascript:$('.content').css('line-height','" + lineHeight + "');");

        new Handler().postDelayed(new LineHeightAppliedTask(fragment), 200L);

    }

    static void downloadImages(NovelChapterFragment fragment, String novelKey, String chapterKey, String mediaJson) {

        if (fragment.getActivity() != null) {

            new Thread(new ImageDownloadTask(fragment, mediaJson, chapterKey, novelKey)).start();
            return;

        }

        Log.d("NovelChapterContent",
                "20180212 getActivity \u662f null \u5c31\u4e0d\u4e0b\u8f09\u5716\u7247\u4e86\uff0c\u56e0\u70ba\u539f\u672c\u4e00\u5b9a\u6709\u4e0b\u8f09\u904e\u4e86");

        fragment.showLocalContent(MyGlobalValue.getAppContext());

    }

    static void saveContentMedia(NovelChapterFragment fragment, String novelKey, String chapterKey, String userKey, String version, String mediaJson) {

        Log.d("NovelChapterContent", "20180417 \u9032\u5165 saveContentMedia");

        SaveContentMediaTask task = new SaveContentMediaTask(fragment, mediaJson, userKey, novelKey, chapterKey, version);

        Log.d("NovelChapterContent", "20180417 \u63a5\u4e0b\u4f86\u57f7\u884c thread.start() ");

        new Thread(task).start();

    }

    private void applyPageList(List<Integer> list) {

        try {

            String loginId;

            if(globalValue.loginToken == null || globalValue.loginToken.equals("")) {

                loginId = "GUEST";

            } else {

                loginId = globalValue.memberId;

            }

            List chapterContentItems_Y = globalValue.chapterDao.findBookContents(this.chapterId, loginId);

            Log.d("NovelChapterContent", "20180627 " + this.chapterId + " 下載過的內容 chapterContentItems.size() : " + chapterContentItems_Y.size());
            Log.d("NovelChapterContent", "20180627 " + this.chapterId + " 目前正在下載的數量 : " + downloadingCount);

            if (chapterContentItems_Y.size() < downloadingCount) {

                globalValue.downloadCheckedMap.put(this.chapterId, true);
                globalValue.downloadPendingMap.put(this.chapterId, true);

            } else if (chapterContentItems_Y.size() == downloadingCount) {

                globalValue.downloadCheckedMap.put(this.chapterId, true);
                globalValue.downloadPendingMap.put(this.chapterId, false);

            } else {

                Log.d("NovelChapterContent", "20180627 異常 chapterContentItems_Y.size() : " + chapterContentItems_Y.size());
                Log.d("NovelChapterContent", "20180627 異常 nowChapterCanDownloadCount : " + downloadingCount);

            }

            for (int i = 0; i < list.size(); i++) {

                Log.d("NovelChapterContent", "20180627 第 " + String.valueOf(list.get(i)) + " 位置改為 true");

                globalValue.downloadedPagesMap.get(this.chapterId).put(list.get(i), "true");

            }

            updateDownloadUi();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    static int resetPageIndex(NovelChapterFragment fragment) {
        fragment.pageIndexNow = 0;
        return 0;
    }

}
