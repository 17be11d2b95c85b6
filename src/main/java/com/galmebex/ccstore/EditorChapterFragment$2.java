package com.galmebex.ccstore;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class EditorChapterFragment$2 implements View.OnClickListener {

    final EditorChapterFragment fragment;

    EditorChapterFragment$2(EditorChapterFragment fragment) {
        this.fragment = fragment;
    }

    // 新增影片
    @Override
    public final void onClick(View view) {

        // Counts "<!--video" markers in contentHtml, not in the live editor HTML. It stops at the
        // first miss or after permissionRequestCode matches.
        int videoCount = 0 , videoEndIndex = 0;
        videoEndIndex = this.fragment.contentHtml.indexOf("<!--video");
        if ( videoEndIndex != -1 ){
            for(int i=0; i< EditorChapterFragment.permissionRequestCode; i++){
                videoEndIndex = this.fragment.contentHtml.indexOf( "<!--video" , videoEndIndex);
                if(videoEndIndex != -1){
                    videoCount++;
                    // Moving 8 characters forward passes the start of this match, so the next
                    // search finds the following marker.
                    videoEndIndex += 8;
                }else{
                    i = EditorChapterFragment.permissionRequestCode;//中斷迴圈
                };
            }


            // When the count reaches permissionRequestCode, no dialog opens.
            if( videoCount >= EditorChapterFragment.permissionRequestCode ){
                Toast.makeText(this.fragment.getContext(),  "影片數量已達上限！", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // A synthetic down/up pair at (left+800, top+800) gives an editor whose HTML is null a tap
        // before the dialog opens.
        if (this.fragment.editor.getHtml() == null) {
            this.fragment.editor.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) (this.fragment.editor.getLeft() + 800), (float) (this.fragment.editor.getTop() + 800), 0));
            this.fragment.editor.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) (this.fragment.editor.getLeft() + 800), (float) (this.fragment.editor.getTop() + 800), 0));
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this.fragment.getContext());
        alert.setTitle("請輸入影片網址：");

        final EditText input = new EditText(this.fragment.getContext());
        alert.setView(input);

        alert.setPositiveButton("OK", new EditorChapterFragment$2$1(this, input));

        alert.setNegativeButton("Cancel", new EditorChapterFragment$2$2(this));

        alert.show();

    }
}
