/*
 * Wraps a Context and starts a PushStatusTask on the thread pool to send a push registration.
 * registerPush returns at once and gives no result back to its caller.
 */
package com.galmebex.ccstore.push;

import android.content.Context;
import android.os.AsyncTask;

public final class PushRegistrar {
    Context context;

    public PushRegistrar(Context context) {
        this.context = context;
    }

    /**
     * The manufacturer argument becomes the task's userData, and topic becomes its tag.
     */
    public final void registerPush(String fcmToken, String manufacturer , String serial , String topic) {
        new PushStatusTask(
                this.context.getPackageName(),
                fcmToken,
                manufacturer,
                serial,
                topic
        ).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]
        );
    }
}
