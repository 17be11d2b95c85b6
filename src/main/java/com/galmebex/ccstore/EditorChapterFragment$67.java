package com.galmebex.ccstore;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import com.galmebex.ccstore.net.HttpPostUtils.FormEncoder;
import com.galmebex.ccstore.net.HttpPostUtils.PostBodyProvider;

/**
 * Builds the form body for submitting a chapter. A mode of "save" sends an empty action time.
 */
final class EditorChapterFragment$67 extends PostBodyProvider {

    final EditorChapterFragment fragment;
    final String val$mode;


    EditorChapterFragment$67(EditorChapterFragment fragment, String str) {
        this.fragment = fragment;
        this.val$mode = str;
    }

    @Override
    public final String buildBody() {
        String nowTimestamp = this.fragment.getNowTimestamp();
        String nowTimeStamp = MyGlobalValue.dateStringToTimestamp(nowTimestamp);
        // Drops the last three characters, e.g. "1700000000123" becomes "1700000000". It throws if
        // the string is shorter than three.
        nowTimeStamp = nowTimeStamp.substring(0,nowTimeStamp.length()-3);

        Log.d("EditorChapter", "選擇的台灣上架時間：" + this.fragment.getPickedTimestamp());
        String pickedTimestamp = this.fragment.getPickedTimestamp();
        String SelectDateTime = MyGlobalValue.dateStringToTimestamp(pickedTimestamp);
        SelectDateTime = SelectDateTime.substring(0,SelectDateTime.length()-3);
        String actionDatetime = "";


        String action_type = "";
        if (this.val$mode.equals("save")) {
            actionDatetime = "";
        } else {
            actionDatetime = nowTimeStamp;
        }
        String str = "account";
        String str2 = "action_type";
        String str3 = "title";
        String str4 = "content";
        String str5 = "isfree";
        String str6 = "project_uid";
        String str7 = "article_uid";
        String str8 = "publishtime";
        String str9 = "contentrating";

        String[] strArr;
        String[] strArr2;
        Log.d("EditorChapter", "內容：" + this.fragment.editor.getHtml().toString());
        Log.d("EditorChapter", "內容移除TAG：" + this.fragment.plainText);
        String htmlData = EditorChapterFragment.getEditorContent(this.fragment);


        // Only contentType "2" keeps "<br>". Other types get the four literal characters
        // backslash, r, backslash, n.
        if(fragment.globalValue.contentType.toString().equals("2")){
            Log.d("EditorChapter" , "一般書不需處理<br>");
        }else{
            Log.d("EditorChapter" , "小說類要處理<br>");
            htmlData = htmlData.replace("<br>" , "\\r\\n");
        }


        // A checked toll switch sends isfree "0", and an unchecked one sends "1".
        String isfreeFlag = this.fragment.tollSwitch.isChecked() ? "0" : "1";
        Log.d("EditorChapter", "getMemberAccount : " + this.fragment.globalValue.memberAccount);
        Log.d("EditorChapter", "forum_title : " + fragment.titleEdit.getText().toString());
        Log.d("EditorChapter", "mEditor.getHtml().toString() : " + fragment.editor.getHtml().toString());
        Log.d("EditorChapter", "EditorUploadString : " + htmlData);
        Log.d("EditorChapter", "isfreeFlag : " + isfreeFlag);
        Log.d("EditorChapter", "getEditBookinformation_project_uid : " + this.fragment.globalValue.projectUid);
        Log.d("EditorChapter", "getShowArticleNovelArticleUid : " + this.fragment.globalValue.articleUid);
        Log.d("EditorChapter", "SelectDateTime : " + SelectDateTime);
        Log.d("EditorChapter", "actionDatetime : " + actionDatetime);
        // An empty articleUid means a new article. It sends action_type "1" with no article_uid or
        // contentrating.
        if (this.fragment.globalValue.articleUid.equals("")) {
            // publishtime gets the picked time when scheduling is on. Otherwise it gets
            // actionDatetime, which is empty for "save".
            if (this.fragment.releaseTimeSwitch.isChecked()) {
                strArr = new String[]{
                        str,
                        str2,
                        str3,
                        str4,
                        str5,
                        str6,
                        str8
                };
                strArr2 = new String[]{
                        this.fragment.globalValue.memberAccount,
                        "1",
                        fragment.titleEdit.getText().toString(),
                        htmlData,
                        isfreeFlag,
                        this.fragment.globalValue.projectUid + "",
                        String.valueOf(SelectDateTime)
                };
            } else {
                strArr = new String[]{
                        str,
                        str2,
                        str3,
                        str4,
                        str5,
                        str6,
                        str8
                };
                strArr2 = new String[]{
                        this.fragment.globalValue.memberAccount,
                        "1",
                        fragment.titleEdit.getText().toString(),
                        htmlData,
                        isfreeFlag,
                        this.fragment.globalValue.projectUid + "",
                        String.valueOf(actionDatetime)
                };
            }
        } else {
            // Save maps state "0" and "3" to action "2", and "1" to "3". Any other state leaves
            // action_type empty.
            if (this.val$mode.equals("save")) {
                actionDatetime = "";
                if (!this.fragment.publishedState.equals("0")) {
                    if (this.fragment.publishedState.equals("1")) {
                        action_type = "3";
                    } else if(this.fragment.publishedState.equals("3")) {
                        action_type = "2";
                    }
                } else {
                    action_type = "2";
                }
            } else {
                actionDatetime = nowTimeStamp;
                // Other modes map "0" and "3" to "2", and "1" to "3", also leaving other states
                // empty.
                if (this.fragment.publishedState.equals("3") || this.fragment.publishedState.equals("0")) {
                    action_type = "2";
                } else if (this.fragment.publishedState.equals("1")) {
                    action_type = "3";
                }
            }

            if (this.fragment.releaseTimeSwitch.isChecked()) {
                // Names pair with values by index, so contentrating must stay at position 4 in
                // both arrays.
                strArr = new String[]{
                        str,
                        str2,
                        str3,
                        str4,
                        str9,
                        str5,
                        str6,
                        str7,
                        str8
                };
                // contentInfo.get throws JSONException when "contentrating" is absent, and then
                // the values array becomes null.
                try {
                    strArr2 = new String[]{
                            this.fragment.globalValue.memberAccount,
                            action_type,
                            fragment.titleEdit.getText().toString(),
                            htmlData,
                            this.fragment.globalValue.contentInfo.get("contentrating").toString(),
                            isfreeFlag,
                            this.fragment.globalValue.projectUid + "",
                            this.fragment.globalValue.articleUid + "",
                            String.valueOf(SelectDateTime)
                    };
                } catch (JSONException e) {
                    e.printStackTrace();
                    strArr2 = null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    strArr2 = null;
                }
            } else {
                strArr = new String[]{
                        str,
                        str2,
                        str3,
                        str4,
                        str9,
                        str5,
                        str6,
                        str7,
                        str8
                };
                try {
                    strArr2 = new String[]{
                            this.fragment.globalValue.memberAccount,
                            action_type,
                            fragment.titleEdit.getText().toString(),
                            htmlData,
                            this.fragment.globalValue.contentInfo.get("contentrating").toString(),
                            isfreeFlag,
                            this.fragment.globalValue.projectUid + "",
                            this.fragment.globalValue.articleUid + "",
                            String.valueOf(actionDatetime)
                    };
                } catch (JSONException e) {
                    e.printStackTrace();
                    strArr2 = null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    strArr2 = null;
                }
            }
        }
        String data = null;
        // The cookie is set before encoding, so it applies to the request carrying this body.
        PostBodyProvider.setCookie(this.fragment.globalValue.cookie);
        try {
            // If encoding throws, the body returned is null.
            data = FormEncoder.encode(strArr, strArr2);
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        return data;
    }
}
