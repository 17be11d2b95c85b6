package com.galmebex.ccstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.model.ChapterContentItem;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NovelChapterContentFragment extends Fragment {
	
	String novelId;
	
	int fontSizeIndex;
	int currentPage = 0;
	int currentPage2 = 0;
	int startPage = 0;
	int bottomPadding = 0;
	
	String bodyLineHeight = "1em";
	String contentLineHeight = "1.7em";

	
	JSONArray chapters;
	JSONArray chapters2;
	String backgroundTheme = "white";
	private String[] imageUrls;
	private String[] imageTags;
	NoScrollViewPager pager;
	NoScrollViewPager pager2;
    View rootView;
    MyGlobalValue globalValue;
    Handler handler;
    TextView titleView;
    List<String> fontSizes = new ArrayList<String>();
    private Runnable pendingTask;
    
	View[] pageViews;
    View[] novelPageViews;
    
    TouchyWebView[] webViews;
    TouchyWebView[] webViews2;
    RelativeLayout contentLayout;
    LinearLayout bottomBar;
    RelativeLayout[] buyLayouts;
    RelativeLayout[] buyLayouts2;
    CheckBox[] checkBoxes;
    String chineseVariant = "";
    TextView[] pageLabels2;
    Boolean enabled2 = false;
    private ImageView pictureView;
    
    public final class ChapterUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            try
            {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                if(intent.getAction().equals("NovelChapterContent_updata"))
                {
                    String EditorKeepOn = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");

                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + EditorKeepOn);


                    if(EditorKeepOn != null)
                    {
                        NovelChapterContentFragment.handleKeepOn(NovelChapterContentFragment.this, EditorKeepOn);
                    }
                }
            }
            catch(Exception e)
            {
                globalValue.hideLoadingViews();
            }
        }
    }
	
    String[] chapterTitles2;
    String[] chapterAuthors;
    String[] chapterAuthors2;
    String[] chapterRights;
    String[] chapterRights2;
    String[] chapterOrders2;
    String[] chapterIds2;
    String[] chapterIds;
    String[] chapterTitles;
    String[] chapterOrders;
	String[] chapterMedia;
	String[] chapterMedia2;
	String[] chapterPrices;
	String[] chapterPrices2;
	String[] freeFlags;
	String[] freeFlags2;
	
	TextView[] pageLabels;
	
	File cacheFile;

    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public ChapterPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }
        
        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
        
        // Pages are kept alive, so nothing is destroyed here.
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    // Builds the HTML for one N chapter, loads it into its web view and stores the content locally.
    static void showChapterContent2(NovelChapterContentFragment fragment, int index) {
        try {
            String userId = fragment.globalValue.loginAccount != null && !fragment.globalValue.loginAccount.equals("")
                    ? fragment.globalValue.memberId : "GUEST";
            String html = "<!DOCTYPE html><html><head><style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}.content {padding-right: 50px;padding-left: 50px;padding-bottom: "
                    + fragment.bottomPadding
                    + "px;height: auto;line-height: 52px;text-align: justify;\n\u3000text-justify: inter-ideograph;\n\u3000-ms-text-justify: inter-ideograph; /*IE9*/\n\u3000-moz-text-align-last:justify; /*Firefox*/\n\u3000-webkit-text-align-last:justify; /*Chrome*/}</style><script src=\"http://code.jquery.com/jquery-1.10.2.js\"></script><script src=\"file:///android_asset/langConvert.js\"></script><script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script></head>";
            switch (fragment.backgroundTheme) {
                case "white":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight + ";font-size: "
                            + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                    break;
                case "orange":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight + ";font-size: "
                            + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                    break;
                case "black":
                    html = html + "<body style=\"line-height: " + fragment.bodyLineHeight + ";font-size: "
                            + fragment.fontSizes.get(fragment.fontSizeIndex)
                            + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                    break;
                default:
                    break;
            }
            html = html + "<div class=\"title\"><br><br><br>" + fragment.chapterTitles2[index] + "<br><br></div>";
            Log.d("NovelChapterContent", "\u5167\u6587:" + fragment.globalValue.chapterContent.get("content").toString());
            String content = "";
            if (fragment.globalValue.productInfo.get("contenttype").toString().equals("1")) {
                content = fragment.globalValue.chapterContent.get("content").toString().replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.productInfo.get("contenttype").toString().equals("2")) {
                content = fragment.globalValue.chapterContent.get("content").toString().replaceAll("\\r\\n", "");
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
            // Replace image markers with the matching image
            if (fragment.imageTags != null && fragment.imageTags.length > 0) {
                for (int i = 0; i < fragment.imageTags.length; i++) {
                    String tag = fragment.imageTags[i];
                    String url = fragment.imageUrls[i];
                    html = html.replace("<!--image" + tag + "-->",
                            "<br><div class=\"" + tag
                            + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + url
                            + "\" style=\"width: 100%;height: auto;\" /></div><br>");
                }
                Log.d("NovelChapterContent", "contentTemp : " + html);
            }
            // Replace video markers with embedded players
            while (true) {
                int start = html.indexOf("<!--video");
                int end = html.indexOf("-->", start);
                if (start == -1 || end == -1) {
                    break;
                }
                String videoId = html.substring(start + 9, end);
                String videoUrl = "https://www.youtube.com/embed/" + videoId;
                html = html.replace(html.substring(start, end + 3),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <iframe class=\"f"
                        + videoId + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\"" + videoUrl
                        + "\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br> <script type=\"Text/JavaScript\"> $('.f"
                        + videoId + "').height( ($('.f" + videoId + "').width() / 3 ) *2 ); </script>");
            }
            Log.d("NovelChapterContent", "EditorVideoString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);
            // Replace audio markers with embedded players
            while (true) {
                int start = html.indexOf("<!--audio");
                int end = html.indexOf("-->", start);
                if (start == -1 || end == -1) {
                    break;
                }
                String audioUrl = "http://music.example/music/" + html.substring(start + 9, end) + ".mp3";
                html = html.replace(html.substring(start, end + 3),
                        "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <embed src=\""
                        + audioUrl
                        + "\" width=\"100%\" height=\"100px\" autostart=\"true\" loop=\"true\"></embed></div><br> ");
            }
            Log.d("NovelChapterContent", "EditorAudioString : " + html);
            Log.d("NovelChapterContent", "htmlContext : " + html);
            fragment.webViews2[index].getSettings().setJavaScriptEnabled(true);
            fragment.webViews2[index].getSettings().setDefaultTextEncodingName("utf-8");
            fragment.webViews2[index].getSettings().setDomStorageEnabled(true);
            fragment.webViews2[index].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            fragment.webViews2[index].getSettings().setBlockNetworkImage(true);
            fragment.webViews2[index].getSettings().setCacheMode(-1);
            fragment.webViews2[index].getSettings().setLoadWithOverviewMode(true);
            fragment.webViews2[index].getSettings().setUseWideViewPort(true);
            fragment.webViews2[index].getSettings().setSupportZoom(true);
            fragment.webViews2[index].getSettings().setBuiltInZoomControls(true);
            if (fragment.globalValue.productInfo.get("contenttype").toString().equals("1")) {
                html = html.replaceAll("\\r\\n", "<BR>");
            } else if (fragment.globalValue.productInfo.get("contenttype").toString().equals("2")) {
                html = html.replaceAll("\\r\\n", "");
            }
            html = html.replaceAll("\\n\\n\\n", "</p>").replaceAll("\\n", "<p>");
            fragment.webViews2[index].loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            if (!fragment.chapterPrices2[index].equals("0") && !fragment.chapterPrices2[index].equals("N")
                    || !fragment.freeFlags2[index].equals("N")) {
                fragment.buyLayouts2[index].setVisibility(View.GONE);
                fragment.webViews2[index].setWebViewClient(new ChapterWebViewClient2(fragment, index));
            } else {
                fragment.buyLayouts2[index].setVisibility(View.VISIBLE);
                fragment.requestPurchaseInfo2(fragment.getContext(), index);
            }
            fragment.webViews2[index].getSettings().setBlockNetworkImage(false);
            new Handler().postDelayed(new ChapterRefreshShortTask(fragment, index), 300L);
            new Handler().postDelayed(new ChapterRefreshMediumTask(fragment, index), 1000L);
            new Handler().postDelayed(new ChapterRefreshLongTask(fragment, index), 2000L);
            List list = fragment.globalValue.chapterContentDb.queryChapterContent(fragment.novelId, fragment.chapterIds2[index], userId);
            Log.d("NovelChapterContent", "chapterContentItems.size() : " + list.size());
            if (list.size() > 0) {
                ChapterContentItem item = (ChapterContentItem) list.get(0);
                item.novelId = fragment.novelId;
                item.chapterId = fragment.chapterIds2[index];
                item.userId = userId;
                item.content = fragment.globalValue.chapterContent.get("content").toString();
                item.version = fragment.globalValue.chapterContent.get("ver").toString();
                item.media = fragment.globalValue.chapterContent.getJSONArray("media").toString();
                item.title = fragment.globalValue.chapterList2.getJSONObject(index).get("title").toString();
                item.order = fragment.globalValue.chapterList2.getJSONObject(index).get("order").toString();
                item.right = fragment.globalValue.chapterList2.getJSONObject(index).get("right").toString();
                fragment.globalValue.chapterContentDb.updateChapterContent(item);
            } else {
                fragment.globalValue.chapterContentDb.insertChapterContent(fragment.novelId, fragment.chapterIds2[index], userId,
                        fragment.globalValue.chapterContent.get("content").toString(),
                        fragment.globalValue.chapterContent.get("ver").toString(),
                        fragment.globalValue.chapterContent.getJSONArray("media").toString(),
                        fragment.globalValue.chapterList2.getJSONObject(index).get("title").toString(),
                        fragment.globalValue.chapterList2.getJSONObject(index).get("order").toString(),
                        fragment.globalValue.chapterList2.getJSONObject(index).get("right").toString());
            }
            Log.d("NovelChapterContent", fragment.globalValue.chapterContentDb.getAllChapterContent().toString());
            new Handler().postDelayed(new ChapterSavedTask(fragment), 200L);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void startChapterLoader(NovelChapterContentFragment fragment) {
        fragment.handler = new ChapterHandler(fragment);
        new ChapterLoadThread(fragment).start();
    }

    static void setupChapterPagers(NovelChapterContentFragment fragment) {
        fragment.pager2 = (NoScrollViewPager) fragment.rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_container_N);
        Log.d("NovelChapterContent",
                "20180801 N ------- \u662f\u5426\u57f7\u884c handleShowStoreProductChapterContent_v5_N");
        fragment.pager2.setAdapter(new ChapterPageAdapter2(fragment));
        fragment.pager2.setOnTouchListener(new PagerTouchListener2(fragment));
        fragment.globalValue.chapterPager2 = fragment.pager2;
        Log.d("NovelChapterContent", "20180801 N : " + fragment.chapters2.length());
        if (fragment.chapters2.length() > 0) {
            fragment.globalValue.chapterIndex2 = -1;
            Log.i("NovelChapterContent", "20180801 N \u4e00\u958b\u59cb\u8df3\u81f3 :0");
            fragment.pager2.setCurrentItem(0, true);
            if (fragment.novelPageViews[0] == null) {
                Log.d("NovelChapterContent", "20180801 N \u4e00\u958b\u59cb\u8df3\u9801\u6642 \u5efa\u7acb View  : 0");
                fragment.createPageView2(0);
            }
            if (fragment.globalValue.isNetworkAvailable(MyGlobalValue.getAppContext())) {
                Log.d("NovelChapterContent",
                        "20180801 : \u5f9e 2268 \u547c\u53eb N chapter_id_N : " + fragment.currentPage2 + "  "
                        + fragment.chapterIds2[fragment.currentPage2]);
                fragment.loadChapterContent2(MyGlobalValue.getAppContext(), 0);
            } else {
                fragment.loadOfflineChapter2(0);
            }
            fragment.pager2.setVisibility(View.GONE);
        }
        fragment.pager = (NoScrollViewPager) fragment.rootView.findViewById(com.galmebex.ccstore.gt.R.id.fragment_novelchaptercontent_container);
        Log.d("NovelChapterContent",
                "20180801 Y ------- \u662f\u5426\u57f7\u884c handleShowStoreProductChapterContent_v5");
        fragment.pager.setAdapter(new ChapterPageAdapter(fragment));
        fragment.pager.setOnTouchListener(new PagerTouchListener(fragment));
        fragment.globalValue.chapterPager = fragment.pager;
        fragment.currentPage = fragment.startPage;
        Log.i("NovelChapterContent", "20180801 Y \u4e00\u958b\u59cb\u8df3\u81f3 :" + fragment.startPage);
        fragment.pager.setCurrentItem(fragment.startPage, true);
        if (fragment.startPage == 0 || fragment.pageViews[fragment.currentPage] == null) {
            if (fragment.pageViews[fragment.currentPage] == null) {
                Log.d("NovelChapterContent",
                        "20180801 Y \u4e00\u958b\u59cb\u8df3\u9801\u6642 \u5efa\u7acb View  : " + fragment.currentPage);
                fragment.createPageView(fragment.currentPage);
            }
            try {
                fragment.titleView.setText(Html.fromHtml(fragment.chapters.getJSONObject(fragment.currentPage).getString("title")));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment.globalValue.isNetworkAvailable(MyGlobalValue.getAppContext())) {
                Log.d("NovelChapterContent",
                        "20180801 : \u5f9e 2115 \u547c\u53eb Y chapter_id : " + fragment.startPage + "  "
                        + fragment.chapterIds[fragment.startPage]);
                fragment.loadChapterContent(MyGlobalValue.getAppContext(), fragment.startPage);
            } else {
                fragment.loadOfflineChapter(fragment.startPage);
            }
        }
        fragment.globalValue.chapterListAdapter.notifyItemRangeChanged(0, 3);
        fragment.globalValue.chapterListAdapter.notifyItemRangeChanged(fragment.startPage + 1, 1);
    }

    // Sizes the per-chapter arrays for both chapter lists, then signals the handler.
    static void initChapterArrays(NovelChapterContentFragment fragment) {
        try {
            fragment.novelId = fragment.globalValue.storeProduct.get("id").toString();
            Log.d("NovelChapterContent", "20180627 id : " + fragment.novelId);
            fragment.chapterIds = new String[fragment.chapters.length()];
            fragment.chapterTitles = new String[fragment.chapters.length()];
            fragment.chapterPrices = new String[fragment.chapters.length()];
            fragment.chapterOrders = new String[fragment.chapters.length()];
            fragment.chapterRights = new String[fragment.chapters.length()];
            fragment.chapterAuthors = new String[fragment.chapters.length()];
            fragment.chapterMedia = new String[fragment.chapters.length()];
            fragment.freeFlags = new String[fragment.chapters.length()];
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.webViews = new TouchyWebView[fragment.chapters.length()];
        fragment.pageLabels = new TextView[fragment.chapters.length()];
        fragment.buyLayouts = new RelativeLayout[fragment.chapters.length()];
        fragment.checkBoxes = new CheckBox[fragment.chapters.length()];
        fragment.pageViews = new View[fragment.chapters.length()];
        try {
            fragment.novelId = fragment.globalValue.storeProduct2.get("id").toString();
            fragment.chapterIds2 = new String[fragment.chapters2.length()];
            fragment.chapterTitles2 = new String[fragment.chapters2.length()];
            fragment.chapterPrices2 = new String[fragment.chapters2.length()];
            fragment.chapterOrders2 = new String[fragment.chapters2.length()];
            fragment.chapterRights2 = new String[fragment.chapters2.length()];
            fragment.chapterAuthors2 = new String[fragment.chapters2.length()];
            fragment.chapterMedia2 = new String[fragment.chapters2.length()];
            fragment.freeFlags2 = new String[fragment.chapters2.length()];
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.webViews2 = new TouchyWebView[fragment.chapters2.length()];
        fragment.pageLabels2 = new TextView[fragment.chapters2.length()];
        fragment.buyLayouts2 = new RelativeLayout[fragment.chapters2.length()];
        fragment.novelPageViews = new View[fragment.chapters2.length()];
        fragment.handler.sendEmptyMessage(20180103);
    }
}
