package com.galmebex.ccstore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.TouchyWebView;
import com.galmebex.ccstore.db.ChapterItem;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NovelChapterFragment extends Fragment {

    File cacheFile;
    MyGlobalValue globalValue;
    TextView titleView;

    String[] chapterIds;
    String novelId;
    String[] chapterTitles;
    String[] chapterRights;
    String[] freeFlags;
    RelativeLayout[] buyLayouts;
    int fontSizeIndex;
    TouchyWebView[] webViews;
    Boolean pageLoaded = Boolean.FALSE;
    List<String> fontSizes = new ArrayList<>();
    String bodyLineHeight = "1em";
    String contentLineHeight = "1.7em";
    String backgroundTheme = "white";
    String chineseVariant = "";
    int bottomPadding = 0;
    Boolean menuShown = Boolean.FALSE;

    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String keepOnEditor = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + String.valueOf(keepOnEditor));
                    if (keepOnEditor != null) {
                        updateKeepOnEditor(keepOnEditor);
                    }
                }
            } catch (Exception e) {
                globalValue.handleError();
            }
        }
    }

    final class ChapterPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments= new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ChapterPagerAdapter(FragmentManager manager) {
            super(manager);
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

        public final void addFragment(Fragment fg, String title) {
            fragments.add(fg);
            titles.add(title);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object){

        }
    }

    private Runnable pendingTask;

    public final void loadChapter(final int position) {

        try {
                Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("contenttype"));
                Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookDetailJson.getString("main_category"));
                if (globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")){
                    Log.d("NovelChapterContent", "20180625 出現遮罩");
                    globalValue.recyclerView.setVisibility(View.VISIBLE);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String AccountId;
                                    if ( globalValue.accountId == null || globalValue.accountId.equals("") ){
                                        AccountId = "GUEST";
                                    } else {
                                        AccountId = globalValue.accountName;
                                    }

                                    List<ChapterItem> chapterContentItems = globalValue.chapterDao.queryChapterContent(novelId, chapterIds[position], AccountId);
                                    Log.d("NovelChapterContent", "chapterContentItems.size() : " + String.valueOf(chapterContentItems.size()));
                                    String contentTemp = "";
                                    if (chapterContentItems.size() > 0) {

                                        String htmlContext = "<!DOCTYPE html><html>" +
                                                "<head>" +
                                                "<style type=\"text/css\">" +
                                                ".title {" +
                                                "padding: 60px;" +
                                                "height: auto;" +
                                                "text-align: center;" +
                                                "}" +
                                                ".content {" +
                                                "padding-right: 50px;" +
                                                "padding-left: 50px;" +
                                                "padding-bottom: "+ bottomPadding +"px;" +
                                                "height: auto;" +
                                                "line-height: 52px;" +
                                                "text-align: justify;\n" +
                                                "　text-justify: inter-ideograph;\n" +
                                                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                                "　-webkit-text-align-last:justify; /*Chrome*/" +
                                                "}" +
                                                "</style>" +
                                                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                                "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                                "</head>";

                                        switch (backgroundTheme) {
                                            case "white":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                                    "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                                        "word-break: break-word; " +
                                                                            "color: #000000;" +
                                                                                "background-color: #FFFFFF;\" >";
                                                break;
                                            case "orange":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                                    "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                                        "word-break: break-word; " +
                                                                            "color: #000000;" +
                                                                                "background-color: #FFFADC;\" >";
                                                break;
                                            case "black":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                                    "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                                        "word-break: break-word; " +
                                                                            "color: #FFFFFF;" +
                                                                                "background-color: #000000;\" >";
                                                break;
                                        }
                                        htmlContext += "<div class=\"title\"><br><br><br>" + TextUtils.htmlEncode(String.valueOf(chapterTitles[position])) + "<br><br></div>";

                                        if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                                            contentTemp = chapterContentItems.get(0).content.toString()
                                                    .replaceAll("\\r\\n", "<BR>");
                                        } else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                                            contentTemp = chapterContentItems.get(0).content.toString()
                                                    .replaceAll("\\r\\n", "");
                                        }

                                        contentTemp = contentTemp
                                                .replaceAll("\\n\\n\\n", "</p>")
                                                .replaceAll("\\n", "<p>");
                                        htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >" + contentTemp + "</div>";
                                        htmlContext += "</body> ";

                                        if (chineseVariant.equals("Traditional")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                        } else if (chineseVariant.equals("Simplified")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                        }
                                        htmlContext += "</html>";

                                        JSONArray jsonArray = null;

                                        try {
                                            jsonArray = new JSONArray(chapterContentItems.get(0).imageJson.toString());

                                            if (jsonArray.length() > 0) {
                                                Log.d("NovelChapterContent", "20180625 離線 開始替換 image 字串");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    Log.d("NovelChapterContent", "20180625 離線 替換 image 字串 : " + String.valueOf(i));
                                                    String mediaUid = jsonArray.getJSONObject(i).getString("media_uid");
                                                    jsonArray.getJSONObject(i).getString("media_url");
                                                    // Offline images are stored under the app's external files directory
                                                    String ContentPath = AccountId + "/NovelContentImage/" + novelId + "/" + chapterIds[position] + "/";
                                                    File folder = new File( getActivity().getExternalFilesDir(ContentPath).getPath() + "/");
                                                    if (!folder.exists()) { folder.mkdir(); }
                                                    File fileContentImage = new File( getActivity().getExternalFilesDir(ContentPath).getPath() + "/", mediaUid + ".jpg");
                                                    Bitmap bitmap = null;
                                                    FileInputStream is = null;

                                                    try {
                                                        is = new FileInputStream(fileContentImage);
                                                        bitmap = BitmapFactory.decodeStream(is);
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    String newString = ("data:image/jpeg;base64," + encodeBitmap(bitmap)).replace("\n", "");
                                                    htmlContext = htmlContext.replace("<!--image" + mediaUid + "-->", "<br><div class=\"" + mediaUid + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + newString.toString() + "\" style=\"width: 100%;height: auto;\" /></div><br>");
                                                }

                                                Log.d("NovelChapterContent", "20180625 離線 替換完 image 字串");


                                                Log.d("NovelChapterContent", "contentTemp : " + String.valueOf(htmlContext));
                                            }

                                            // Replace <!--video...--> placeholders with embedded YouTube players
                                            Boolean Checking = true;
                                            String EditorVideoString = htmlContext;

                                            while (Checking) {
                                                int p1 = EditorVideoString.indexOf("<!--video");
                                                int p2 = EditorVideoString.indexOf("-->", p1);
                                                if (p1 == -1 || p2 == -1) {
                                                    Checking = false;
                                                } else {

                                                    String ytbid = EditorVideoString.substring(p1 + 9, p2);
                                                    String ytburl = "https://www.youtube.com/embed/" + ytbid;

                                                    String oldString = EditorVideoString.substring(p1, p2 + 3);
                                                    String newString = "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <iframe class=\"f" + ytbid + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\"" + ytburl + "\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br> <script type=\"Text/JavaScript\"> $('.f" + ytbid + "').height( ($('.f" + ytbid + "').width() / 3 ) *2 ); </script>";
                                                    EditorVideoString = EditorVideoString.replace(oldString, newString);
                                                }
                                            }
                                            Log.d("NovelChapterContent", "EditorVideoString : " + String.valueOf(EditorVideoString));
                                            htmlContext = EditorVideoString;

                                            Log.d("NovelChapterContent", "htmlContext : " + String.valueOf(htmlContext));

                                            // Replace <!--audio...--> placeholders with embedded audio players
                                            Checking = true;
                                            String EditorAudioString = htmlContext;

                                            while (Checking) {
                                                int p1 = EditorAudioString.indexOf("<!--audio");
                                                int p2 = EditorAudioString.indexOf("-->", p1);
                                                if (p1 == -1 || p2 == -1) {
                                                    Checking = false;
                                                } else {
                                                    String Temp = EditorAudioString.substring(p1 + 9, p2);
                                                    String audioid = "http://www.iwant-music.com/music/" + Temp + ".mp3";

                                                    String oldString = EditorAudioString.substring(p1, p2 + 3);
                                                    String newString = "<br>  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">  <embed src=\"" + audioid + "\" width=\"100%\" height=\"100px\" autostart=\"true\" loop=\"true\"></embed></div><br> ";
                                                    EditorAudioString = EditorAudioString.replace(oldString, newString);
                                                }
                                            }
                                            Log.d("NovelChapterContent", "EditorAudioString : " + String.valueOf(EditorAudioString));
                                            htmlContext = EditorAudioString;

                                            Log.d("NovelChapterContent", "htmlContext : " + String.valueOf(htmlContext));

                                            webViews[position].getSettings().setJavaScriptEnabled(true);
                                            webViews[position].getSettings().setDefaultTextEncodingName("utf-8");
                                            webViews[position].getSettings().setDomStorageEnabled(true);
                                            webViews[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                                            webViews[position].getSettings().setBlockNetworkImage(true);
                                            webViews[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                            webViews[position].getSettings().setLoadWithOverviewMode(true);
                                            webViews[position].getSettings().setUseWideViewPort(true);
                                            webViews[position].getSettings().setSupportZoom(true);
                                            webViews[position].getSettings().setBuiltInZoomControls(true);

                                            try {
                                                if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                                                    htmlContext = htmlContext
                                                            .replaceAll("\\r\\n", "<BR>");
                                                } else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                                                    htmlContext = htmlContext
                                                            .replaceAll("\\r\\n", "");
                                                }
                                            }catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            htmlContext = htmlContext
                                                    .replaceAll("\\n\\n\\n", "</p>")
                                                    .replaceAll("\\n", "<p>");

                                            webViews[position].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    webViews[position].getSettings().setBlockNetworkImage(false);
                                                }
                                            }, 1000);
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    webViews[position].getSettings().setBlockNetworkImage(false);
                                                }
                                            }, 2000);

                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        String htmlContext = "<!DOCTYPE html><html>" +
                                                "<head>" +
                                                "<style type=\"text/css\">" +
                                                ".title {" +
                                                "padding: 60px;" +
                                                "height: auto;" +
                                                "text-align: center;" +
                                                "}" +
                                                ".content {" +
                                                "padding-right: 50px;" +
                                                "padding-left: 50px;" +
                                                "padding-bottom: "+ bottomPadding +"px;" +
                                                "height: auto;" +
                                                "line-height: 52px;" +
                                                "text-align: justify;\n" +
                                                "　text-justify: inter-ideograph;\n" +
                                                "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                                "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                                "　-webkit-text-align-last:justify; /*Chrome*/" +
                                                "}" +
                                                "</style>" +
                                                "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                                "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                                "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                                "</head>";

                                        switch (backgroundTheme) {
                                            case "white":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                        "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                        "word-break: break-word; " +
                                                            "color: #000000;" +
                                                                "background-color: #FFFFFF;\" >";
                                                break;
                                            case "orange":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                        "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                        "word-break: break-word; " +
                                                            "color: #000000;" +
                                                                "background-color: #FFFADC;\" >";
                                                break;
                                            case "black":
                                                htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";" +
                                                        "font-size: " + fontSizes.get(fontSizeIndex) + "; " +
                                                        "word-break: break-word; " +
                                                            "color: #FFFFFF;" +
                                                                "background-color: #000000;\" >";
                                                break;
                                        }
                                        htmlContext += "<div class=\"title\"><br><br><br>" + TextUtils.htmlEncode(String.valueOf(chapterTitles[position])) + "<br><br></div>";


                                        contentTemp = "此篇文章尚未下載！";

                                        htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >" + contentTemp + "</div>";
                                        htmlContext += "</body> ";

                                        if (chineseVariant.equals("Traditional")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                        } else if (chineseVariant.equals("Simplified")) {
                                            htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                        }
                                        htmlContext += "</html>";

                                        webViews[position].getSettings().setJavaScriptEnabled(true);
                                        webViews[position].getSettings().setDefaultTextEncodingName("utf-8");
                                        webViews[position].getSettings().setDomStorageEnabled(true);
                                        webViews[position].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                                        webViews[position].getSettings().setBlockNetworkImage(true);
                                        webViews[position].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                        webViews[position].getSettings().setLoadWithOverviewMode(true);
                                        webViews[position].getSettings().setUseWideViewPort(true);
                                        webViews[position].getSettings().setSupportZoom(true);
                                        webViews[position].getSettings().setBuiltInZoomControls(true);

                                        try {
                                            if (globalValue.bookDetailJson.get("contenttype").toString().equals("1")) {
                                                htmlContext = htmlContext
                                                        .replaceAll("\\r\\n", "<BR>");
                                            } else if (globalValue.bookDetailJson.get("contenttype").toString().equals("2")) {
                                                htmlContext = htmlContext
                                                        .replaceAll("\\r\\n", "");
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        htmlContext = htmlContext
                                                .replaceAll("\\n\\n\\n", "</p>")
                                                    .replaceAll("\\n", "<p>");

                                        webViews[position].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                webViews[position].getSettings().setBlockNetworkImage(false);
                                            }
                                        }, 1000);
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                webViews[position].getSettings().setBlockNetworkImage(false);
                                            }
                                        }, 2000);
                                    }

                                    if((freeFlags[position].equals("0")||freeFlags[position].equals("N"))&&chapterRights[position].equals("N")){
                                        buyLayouts[position].setVisibility(View.GONE);
                                        webViews[position].setWebViewClient(new WebViewClient(){
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                Log.d("NovelChapterContent", "20180322 執行 將左右滑動訊息隱藏");
                                                webViews[position].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"none\");");
                                                Log.d("NovelChapterContent", "20180322 執行完畢");
                                            }
                                        });
                                    } else{
                                        buyLayouts[position].setVisibility(View.GONE);
                                    }

                                    webViews[position].getSettings().setBlockNetworkImage(false);

                                    if (globalValue.bookDetailJson.getString("contenttype").equals("2") && globalValue.bookDetailJson.getString("main_category").equals("圖文")){
                                        Log.d("NovelChapterContent", "20180625 隱藏遮罩");
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                globalValue.recyclerView.setVisibility(View.GONE);
                                            }
                                        }, 3000);
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                globalValue.recyclerView.setVisibility(View.GONE);
                                            }
                                        }, 1000);
                                    }


                                    checkHistory();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });

                thread.start();
            }
        }, 100);
    }
}
