package com.galmebex.ccstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galmebex.ccstore.customclass.NoScrollViewPager;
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

    MyGlobalValue globalValue;
    String novelId;
    Boolean unlock = false;
    File cacheFile;
    Boolean animating = false;
    int fontSizeIndex;
    List<String> fontSizes = new ArrayList<String>();
    String bodyLineHeight = "1em";
    String contentLineHeight = "1.7em";
    String backgroundTheme = "white";
    String chineseVariant = "";
    String[] brightnessLabels;
    String[] viewerModeLabels;
    String[] chapterIds2;
    String[] chapterTitles2;
    int bottomPadding = 0;
    private Runnable pendingTask;
    TextView titleView;
    NoScrollViewPager pager2;
    TouchyWebView[] webViews2;
    RelativeLayout[] buyLayouts2;

    public final class ChapterUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                Log.i("NovelChapterContent", "20180803 onReceive 1");
                if (intent.getAction().equals("NovelChapterContent_updata")) {
                    String sharedPreferences_Novelchaptercontent_KeepOn = intent.getStringExtra("sharedPreferences_Novelchaptercontent_KeepOn_editor");
                    Log.d("NovelChapterContent", "20180803 onReceive sharedPreferences_Novelchaptercontent_KeepOn_editor : " + sharedPreferences_Novelchaptercontent_KeepOn);
                    if (sharedPreferences_Novelchaptercontent_KeepOn != null) {
                        NovelChapterFragment.this.applyKeepOnSetting(sharedPreferences_Novelchaptercontent_KeepOn);
                    }
                }
            } catch (Exception e) {
                NovelChapterFragment.this.globalValue.handleError();
            }
        }
    }

    //整個小所謂的方正排版
    public final void loadChapter2(final int number) {

        try {

            //用來辨別是否為圖文橫式閱讀模式
            Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookInfo.getString("contenttype"));
            Log.d("NovelChapterContent", "20180625 contenttype : " + globalValue.bookInfo.getString("main_category"));


            if (globalValue.bookInfo.getString("contenttype").equals("2") && globalValue.bookInfo.getString("main_category").equals("圖文")){
                Log.d("NovelChapterContent", "20180625 出現遮罩");
                globalValue.maskView.setVisibility(View.VISIBLE);
            }

        }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


        new Handler().postDelayed(new Runnable() {
            public void run() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            String userAccount = "";
                            if (globalValue.loginId == null || globalValue.loginId.equals("")){
                                userAccount = "GUEST";
                            }else{
                                userAccount = globalValue.userAccount;
                            }

                            //取得內頁資料
                            List<ChapterItem> chapterContentItems = globalValue.chapterDatabase.getChapterContent(novelId,chapterIds2[number],userAccount);

                             Log.d("NovelChapterContent", "chapterContentItems.size() : " + chapterContentItems.size() );

                            //取得方正排版內容
                            if (chapterContentItems.size() > 0){

                                String htmlContext = "<!DOCTYPE html>" +
                                        "<html>" +
                                        "<head>" +
                                        "<style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}" +
                                        ".content {padding-right: 50px;padding-left: 50px;padding-bottom: "+bottomPadding+"px;height: auto;line-height: 52px;text-align: justify;\n" +
                                        "　text-justify: inter-ideograph;\n" +
                                        "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                        "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                        "　-webkit-text-align-last:justify; /*Chrome*/" +
                                        "}</style>" +
                                        "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                        "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                        "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                        "</head>";

                                 switch (backgroundTheme) {
                                    case "white":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                                        break;
                                    case "orange":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                                        break;
                                    case "black":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                                        break;
                                }

                                 htmlContext += "<div class=\"title\"><br><br><br>" + chapterTitles2[number] + "<br><br></div>";



                                //抓文章內容
                                String contentForHtmlString = "";
                                try {
                                    if ( globalValue.bookInfo.get("contenttype").toString().equals("1") ){ contentForHtmlString = chapterContentItems.get(0).content.toString().replaceAll("\\r\\n","<BR>"); }
                                    else if ( globalValue.bookInfo.get("contenttype").toString().equals("2") ){ contentForHtmlString = chapterContentItems.get(0).content.toString().replaceAll("\\r\\n",""); }
                                }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


                                contentForHtmlString = contentForHtmlString.replaceAll("\\n\\n\\n", "</p>");
                                contentForHtmlString = contentForHtmlString.replaceAll("\\n", "<p>");

                                htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >" + contentForHtmlString + "</div>";

                                htmlContext += "</body> ";

                                if ( chineseVariant.equals("Traditional") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                }
                                else if( chineseVariant.equals("Simplified") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                }

                                htmlContext += "</html>";

                                 try{
                                     //取得內容圖片並轉Base64
                                     JSONArray chapterImageArray = new JSONArray(chapterContentItems.get(0).mediaJson.toString());

                                     if ( chapterImageArray.length() > 0 ){

                                         for (int j = 0; j < chapterImageArray.length(); j++) {

                                             String media_uid = chapterImageArray.getJSONObject(j).getString("media_uid");
                                             chapterImageArray.getJSONObject(j).getString("media_url");

                                             String writePath = userAccount + "/NovelContentImage/" + novelId + "/" + chapterIds2[number] + "/";
                                             File imageFile = new File(getActivity().getExternalFilesDir(writePath).getPath()+ "/");

                                             if (!imageFile.exists()) {
                                                 imageFile.mkdir();
                                             }

                                             imageFile = new File(getActivity().getExternalFilesDir(writePath).getPath()+ "/", media_uid + ".jpg");

                                             Log.d("NovelChapterContent", "20180417 測試路徑 : " + imageFile.getPath());

                                             if(imageFile.exists()){
                                                 Log.d("NovelChapterContent", "20180417 存在 : " + getActivity().getExternalFilesDir(writePath).getPath() + "/" + media_uid + ".jpg" );
                                             }else{
                                                 Log.d("NovelChapterContent", "20180417 不存在 : " + getActivity().getExternalFilesDir(writePath).getPath() + "/" + media_uid + ".jpg" );
                                             }

                                            Bitmap imageBitmap = null;

                                            try {
                                                imageBitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile));
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                             String imageBase64 = "data:image/jpeg;base64," + encodeBitmap(imageBitmap);
                                             imageBase64 = imageBase64.replace("\n", "");

                                             //把內容中的img替換成base64
                                             htmlContext = htmlContext.replace("<!--image" + media_uid + "-->", "<br><div class=\"" + media_uid + "\" contentEditable=\"false\" style=\"position:relative;\"><img src=\"" + imageBase64.toString() + "\" style=\"width: 100%;height: auto;\" /></div><br>");
                                         }

                                         Log.d("NovelChapterContent", "contentTemp : " + htmlContext);
                                     }

                                     //影片處理

                                     Boolean isVideo = true;

                                     while(isVideo){

                                         int videoFront = htmlContext.indexOf("<!--video");
                                         int videoEnd = htmlContext.indexOf("-->", videoFront);

                                         if (videoFront != -1 && videoEnd != -1 ){
                                             String vid = htmlContext.substring(videoFront + 9, videoEnd);
                                             String iframeVideoUrl = "https://www.youtube.com/embed/" + vid ;
                                             htmlContext = htmlContext.replace(htmlContext.substring(videoFront, videoEnd + 3), "<br>" +
                                                     "  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">" +
                                                     "  <iframe class=\"f" + vid + "\"  style=\"\" width=\"100%\" height=\"auto\" src=\""+ iframeVideoUrl +"\" frameborder=\"0\" allowfullscreen=\"\"  ></iframe></div><br>"+
                                                     " <script type=\"Text/JavaScript\"> $('.f" + vid + "').height( ($('.f" + vid + "').width() / 3 ) *2 ); </script>");
                                         }else{
                                             isVideo = false;
                                         }

                                     }

                                     Log.d("NovelChapterContent", "EditorVideoString : " + htmlContext);
                                     Log.d("NovelChapterContent", "htmlContext : " + htmlContext);

                                     //音樂處理

                                     Boolean isAudio = true;

                                     while(isAudio){

                                         int audioFront = htmlContext.indexOf("<!--audio");
                                         int audioEnd = htmlContext.indexOf("-->", audioFront);


                                         if (audioFront != -1 && audioEnd != -1 ){

                                             String aid = htmlContext.substring(audioFront + 9, audioEnd);
                                             String iframeAudioUrl = "http://www.iwant-music.com/music/" + aid + ".mp3" ;
                                             htmlContext = htmlContext.replace(htmlContext.substring(audioFront, audioEnd + 3), "<br>" +
                                                     "  <div style=\"position:relative;margin-top:35px;margin-bottom:5px;\">" +
                                                     "  <embed src=\""+ iframeAudioUrl +"\" width=\"100%\" height=\"100px\"" +
                                                     " autostart=\"true\" loop=\"true\"></embed></div><br> ");
                                         }else{
                                             isAudio = false;
                                         }
                                     }

                                     Log.d("NovelChapterContent", "EditorAudioString : " + htmlContext);
                                     Log.d("NovelChapterContent", "htmlContext : " + htmlContext);


                                     webViews2[number].getSettings().setJavaScriptEnabled(true);  //支援js
                                     webViews2[number].getSettings().setDefaultTextEncodingName("utf-8"); //編碼
                                     webViews2[number].getSettings().setDomStorageEnabled(true); //允許本地存取

                                     webViews2[number].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染的優先順序
                                     webViews2[number].getSettings().setBlockNetworkImage(true);  //把圖片加載放在最後來載入渲染


                                     //optimize the WebView
                                     webViews2[number].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                                     webViews2[number].getSettings().setLoadWithOverviewMode(true);
                                     webViews2[number].getSettings().setUseWideViewPort(true);

                                     // 设置可以支持缩放
                                     webViews2[number].getSettings().setSupportZoom(true);

                                     // 设置出现缩放工具
                                     webViews2[number].getSettings().setBuiltInZoomControls(true);

                                     try {
                                         if ( globalValue.bookInfo.get("contenttype").toString().equals("1") ){ htmlContext = htmlContext.replaceAll("\\r\\n","<BR>"); }
                                         else if ( globalValue.bookInfo.get("contenttype").toString().equals("2") ){ htmlContext = htmlContext.replaceAll("\\r\\n",""); }
                                     }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


                                     htmlContext = htmlContext.replaceAll("\\n\\n\\n", "</p>");
                                     htmlContext = htmlContext.replaceAll("\\n", "<p>");

                                     webViews2[number].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                     new Handler().postDelayed(new Runnable() {
                                         public void run() {
                                             webViews2[number].getSettings().setBlockNetworkImage(false);
                                         }
                                     }, 1000);

                                     new Handler().postDelayed(new Runnable() {
                                         public void run() {
                                             webViews2[number].getSettings().setBlockNetworkImage(false);
                                         }
                                     }, 2000);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }else{

                                String htmlContext = "<!DOCTYPE html>" +
                                        "<html>" +
                                        "<head>" +
                                        "<style type=\"text/css\">.title {padding: 60px;height: auto;text-align: center;}" +
                                        ".content {padding-right: 50px;padding-left: 50px;padding-bottom: "+bottomPadding+"px;" +
                                        "height: auto;line-height: 52px;text-align: justify;\n" +
                                        "　text-justify: inter-ideograph;\n" +
                                        "　-ms-text-justify: inter-ideograph; /*IE9*/\n" +
                                        "　-moz-text-align-last:justify; /*Firefox*/\n" +
                                        "　-webkit-text-align-last:justify; /*Chrome*/" +
                                        "}</style>" +
                                        "<script src=\"https://code.jquery.com/jquery-1.10.2.js\"></script>" +
                                        "<script src=\"file:///android_asset/langConvert.js\"></script>" +
                                        "<script type=\"text/javascript\"> function TSC1(str){TSC(str);} </script>" +
                                        "</head>";

                                switch (backgroundTheme) {
                                    case "white":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFFFF;\" >";
                                        break;
                                    case "orange":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #000000;background-color: #FFFADC;\" >";
                                        break;
                                    case "black":
                                        htmlContext += "<body style=\"line-height: " + bodyLineHeight + ";font-size: " + fontSizes.get(fontSizeIndex) + "; word-break: break-word; color: #FFFFFF;background-color: #000000;\" >";
                                        break;
                                }

                                htmlContext += "<div class=\"title\"><br><br><br>" + chapterTitles2[number] + "<br><br></div>";
                                htmlContext += "<div class=\"content\" style=\"line-height: " + contentLineHeight + ";\" >此篇文章尚未下載！</div>";

                                htmlContext += "</body> ";


                                if ( chineseVariant.equals("Traditional") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('big5'); </script>";
                                }
                                else if( chineseVariant.equals("Simplified") ){
                                    htmlContext += "<script type=\"text/javascript\"> TSC('gb'); </script>";
                                }

                                htmlContext += "</html>";

                                webViews2[number].getSettings().setJavaScriptEnabled(true);  //支援js
                                webViews2[number].getSettings().setDefaultTextEncodingName("utf-8"); //編碼
                                webViews2[number].getSettings().setDomStorageEnabled(true); //允許本地存取

                                webViews2[number].getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  //提高渲染的優先順序
                                webViews2[number].getSettings().setBlockNetworkImage(true);  //把圖片加載放在最後來載入渲染


                                //optimize the WebView
                                webViews2[number].getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                                webViews2[number].getSettings().setLoadWithOverviewMode(true);
                                webViews2[number].getSettings().setUseWideViewPort(true);

                                // 设置可以支持缩放
                                webViews2[number].getSettings().setSupportZoom(true);

                                // 设置出现缩放工具
                                webViews2[number].getSettings().setBuiltInZoomControls(true);

                                try {
                                    if ( globalValue.bookInfo.get("contenttype").toString().equals("1") ){ htmlContext = htmlContext.replaceAll("\\r\\n","<BR>"); }
                                    else if ( globalValue.bookInfo.get("contenttype").toString().equals("2") ){ htmlContext = htmlContext.replaceAll("\\r\\n",""); }
                                }catch (JSONException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}


                                htmlContext = htmlContext.replaceAll("\\n\\n\\n", "</p>");
                                htmlContext = htmlContext.replaceAll("\\n", "<p>");

                                webViews2[number].loadDataWithBaseURL(null, htmlContext, "text/html", "utf-8", null);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        webViews2[number].getSettings().setBlockNetworkImage(false);
                                    }
                                }, 1000);

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        webViews2[number].getSettings().setBlockNetworkImage(false);
                                    }
                                }, 2000);

                            }


                            // The purchase layout is hidden either way; only chapters passing this check also get the page-finished script
                            if ( !brightnessLabels[number].equals("0") && !brightnessLabels[number].equals("N") || !viewerModeLabels[number].equals("N") ){

                                buyLayouts2[number].setVisibility(View.GONE);

                                webViews2[number].setWebViewClient(new WebViewClient() {
                                    public void onPageFinished(WebView view, String url) {
                                        Log.d("NovelChapterContent", "20180322 執行 左右滑動訊息");
                                        webViews2[number].loadUrl("javascript:$(\"#showFlag2018\").css(\"display\", \"block\");");
                                        Log.d("NovelChapterContent", "20180322 執行完畢");
                                    }
                                });

                            }else{
                                buyLayouts2[number].setVisibility(View.GONE);
                            }

                            webViews2[number].getSettings().setBlockNetworkImage(false);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    animating = false;
                                    pager2.setPagingEnabled(true);
                                }
                            }, 200);

                            if(globalValue.bookInfo.getString("contenttype").equals("2") && globalValue.bookInfo.getString("main_category").equals("圖文")){
                                Log.d("NovelChapterContent", "20180625 隱藏遮罩");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        globalValue.maskView.setVisibility(View.GONE);
                                    }
                                }, 3000);
                            }else{
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        globalValue.maskView.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }

                        }catch (JSONException e){e.printStackTrace(); }catch (Exception e){e.printStackTrace();}

                    }
                });}
        }).start();

            }
        }, 100);
    }


}
