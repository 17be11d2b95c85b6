/*
 * Shows a confirmation dialog for deleting the group at position; EditCategoryAdapter posts it 200
 * ms after a delete tap. Only the positive button sends a "delete" request, with an empty name,
 * and EditResponseHandler handles the reply. The negative button and dismissal just close the
 * dialog.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask;

final class DeleteConfirmRunnable implements Runnable {
    final EditCategoryAdapter adapter;
    final int position;
    DeleteConfirmRunnable(
            final EditCategoryAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);

        builder.setTitle("");
        // The group name is read from adapter.groupNames at position when the runnable runs, so it
        // reflects the arrays as they stand at that moment.
        builder.setMessage("確定刪除類別 " + adapter.groupNames[position] + " ?");

        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built the same way as an edit request, but RequestParamsProvider sends only
                // type, account and group_id for "delete".
                ApiRequestTask taskForDetailTab = new ApiRequestTask(adapter.context, MyGlobalValue.getActivity(),
                        new RequestParamsProvider(adapter, "delete", adapter.groupIds[position], ""));
                taskForDetailTab.responseListener = new EditResponseHandler(adapter, "delete", adapter.groupIds[position], "",
                        adapter.context, position);
                ApiRequestTask postTask = taskForDetailTab.setRequestType("0");
                postTask.cookie = adapter.globalValue.loginToken;
                postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Group");
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        final AlertDialog alert = builder.create();
        // The buttons are colored only after show(), because AlertDialog creates its button views
        // while it is shown and getButton returns null before then.
        alert.show();

        // update dialog button colors
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).
                setTextColor(adapter.activity.getResources().getColor(R.color.orange));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).
                setTextColor(adapter.activity.getResources().getColor(R.color.orange));
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).
                setTextColor(adapter.activity.getResources().getColor(R.color.orange));
    }
}
