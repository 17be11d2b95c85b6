/*
 * Polls once a second until the activity's downloadStarted flag is set. Once it is, it starts the
 * download task registered for one API name and cancels that name's pending runnable.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;

final class DownloadPollRunnable implements Runnable {
    final MainActivity activity;
    final String apiName;
    final Handler handler;

    DownloadPollRunnable(MainActivity activity, String apiName, Handler handler) {
        this.activity = activity;
        this.apiName = apiName;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (activity.downloadStarted) {
            Log.d("MainActivity", "20180427 \u6301\u7e8c\u53d6\u8cc7\u6599 API " + apiName);
            // apiName needs an entry in both downloadHandlers and downloadRunnables; the task
            // starts 100 ms later on its own handler, and this poller is not posted again.
            activity.downloadHandlers.get(apiName).postDelayed(activity.downloadRunnables.get(apiName), 100);

            handler.removeCallbacks(activity.pendingRunnables.get(apiName));
        } else {
            Log.d("MainActivity", "20180427 \u7b49\u5f85\u56de APP \u53d6\u8cc7\u6599 API " + apiName);
            handler.postDelayed(this, 1000);
        }
    }
}
