/*
 * Handles the confirm view of the category edit dialog. A blank name gets a toast. Otherwise the
 * keyboard is hidden and, after the delay, an "edit" request is sent for the group at position
 * with the trimmed name. RequestParamsProvider builds the request fields, and EditResponseHandler
 * handles the reply.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ConfirmClickListener implements View.OnClickListener {
    final EditCategoryAdapter adapter;
    final EditText editText;
    final int position;
    final Dialog dialog;

    ConfirmClickListener(
            final EditCategoryAdapter adapter, final EditText editText,
            final int position, final Dialog dialog) {
        this.adapter = adapter;
        this.editText = editText;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // Trimming first means a name of only spaces, such as "   ", counts as empty, so no
        // request is made.
        if (editText.getText().toString().trim().equals("")) {
            adapter.globalValue.showToast("請輸入類別");
        } else {
            InputMethodManager imm = (InputMethodManager) adapter.activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(adapter.inflatedView.getWindowToken(), 0);

            // The keyboard is hidden first. The request is sent, and the dialog dismissed, only
            // after globalValue.loadingDelay ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs on the main thread, because new Handler() binds to the looper of
                    // the thread that handled the click. The group id and the field text are read
                    // here, when the runnable fires, not at click time.
                    ApiRequestTask taskForDetailTab = new ApiRequestTask(adapter.context, MyGlobalValue.getActivity(),
                            new RequestParamsProvider(adapter, "edit", adapter.groupIds[position], editText.getText().toString().trim()));
                    taskForDetailTab.responseListener = new EditResponseHandler(adapter, "edit", adapter.groupIds[position],
                            editText.getText().toString().trim(), adapter.context, position);
                    ApiRequestTask postTask = taskForDetailTab.setRequestType("0");
                    postTask.cookie = adapter.globalValue.loginToken;
                    postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Group");
                    dialog.dismiss();
                }
            }, adapter.globalValue.loadingDelay);
        }
    }
}
