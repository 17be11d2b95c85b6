package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Positive-button handler of the add-video dialog. It turns the typed link into an embed URL and a
 * bare id, then inserts the video.
 */
final class EditorChapterFragment$2$1 implements DialogInterface.OnClickListener {

        final EditorChapterFragment$2 parent;
        final EditText val$input;

        EditorChapterFragment$2$1(EditorChapterFragment$2 o, EditText input) {
            this.parent = o;
            this.val$input = input;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            String ToYTUrl = "";
            String ToYTId = "";
            String url = this.val$input.getText().toString();

            // The checks run in this order, so a link holding both "v=" and "embed" takes this
            // branch. Everything after "v=" is kept, e.g. "watch?v=abc" gives "abc".
            if (url.indexOf("v=") != -1) {
                ToYTUrl = "https://www.youtube.com/embed/" + url.substring(url.indexOf("v=") + 2, url.length());
                ToYTId = "" + url.substring(url.indexOf("v=") + 2, url.length());
            } else if(url.indexOf("embed") != -1) {
                int indexStartEmbed = url.indexOf("embed");
                int indexEndEmbed = url.indexOf("\"", indexStartEmbed);
                // plain embed URL without a closing quote: take the rest of the text
                if (indexEndEmbed == -1) {
                    indexEndEmbed = url.length();
                }
                // The +6 skips "embed" plus one separator character, e.g. ".../embed/abc" gives
                // "abc".
                ToYTUrl = "https://www.youtube.com/embed/" + url.substring(indexStartEmbed+6, indexEndEmbed);
                ToYTId = ""  + url.substring(indexStartEmbed+6, indexEndEmbed);
            } else if(url.indexOf("youtu.be/") != -1){
                ToYTUrl = "https://www.youtube.com/embed/" + url.substring(url.indexOf("youtu.be/") + 9, url.length());
                ToYTId = "" + url.substring(url.indexOf("youtu.be/") + 9, url.length());
            } else {
                // Unrecognised text becomes the URL unchanged, and the id stays empty.
                ToYTUrl = url;
            }

            // Only the id is cut at the first "?", e.g. "abc?t=5" becomes "abc"; the URL keeps its
            // query.
            if(ToYTId.indexOf( "?" ) != -1){
                ToYTId = "" + ToYTId.substring(0, ToYTId.indexOf( "?" ));
            }
            parent.fragment.calendar = Calendar.getInstance();
            int second = parent.fragment.calendar.get(Calendar.SECOND);
            int millisecond = parent.fragment.calendar.get(Calendar.MILLISECOND);
            String nowTimeStamp = MyGlobalValue.dateStringToTimestamp(parent.fragment.getNowTimestamp());
            // The timestamp is followed by unpadded second and millisecond, e.g. 7 and 45 append
            // "745".
            String video_id = nowTimeStamp.substring(0, nowTimeStamp.length()) + second + millisecond;
            Log.d("EditorChapter"  , "video_id : " + String.valueOf(video_id));
            parent.fragment.editor.insertVideo(ToYTUrl.toString() + "?modestbranding=1&showinfo=0&controls=1", String.valueOf(video_id), String.valueOf(ToYTId));
            Log.d("EditorChapter"  , "mEditor: " + parent.fragment.editor.getHtml());
        }
    }
