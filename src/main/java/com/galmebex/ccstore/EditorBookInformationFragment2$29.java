package com.galmebex.ccstore;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.myeditor.EditorToolsUtil;

/**
 * Confirm handler that acts on the label recorded in selectedText[0].
 */
class EditorBookInformationFragment2$29 implements View.OnClickListener {
    final EditorBookInformationFragment2 editorFragment;
    final String[] selectedText;
    final Dialog dialog;

    EditorBookInformationFragment2$29(final EditorBookInformationFragment2 self, final String[] paramString, final Dialog paramDialog) {
        editorFragment = self;
        selectedText = paramString;
        dialog = paramDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.selectedText[0] == "相機拍攝") {
            Log.e("EditorBookInformationData", "onClick --> 相機拍攝 ");
            //開啟相機拍照
            editorFragment.cameraPhoto = EditorToolsUtil.takePhoto(editorFragment.getActivity(), 8);
        } else if (this.selectedText[0] == "上傳圖片") {
            Log.e("EditorBookInformationData", "onClick --> 上傳圖片 ");
            //開啟圖片選擇器 (OPEN IMAGE PICKER)
            EditorToolsUtil.openImagePicker(editorFragment.getActivity(), 9);
        } else if (this.selectedText[0] == "選擇預設封面") {
            Log.e("EditorBookInformationData", "onClick --> 選擇預設封面 ");
            //顯示預設封面列表
            editorFragment.appState.slideCoverPage("show");
            // This dismisses and returns so the shared dismiss at the end is not reached a second
            // time.
            dialog.dismiss();
            return;
        } else {
            // If the label matches none of the three options, the dialog stays open.
            return;
        }

        dialog.dismiss();
    }
}
