/*
 * Extends ApiRequestTask so one listener can both receive the response and, if it also implements
 * ParamsProvider, supply the posted fields; failures can be routed to a separate failListener.
 */
package com.galmebex.ccstore.task;

import android.content.Context;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Point authorisation request (paying a chapter with points). The listener receives the response;
 * when it also provides parameters, those are posted. A failed request goes to failListener.
 */
public class PointAuthTask extends ApiRequestTask {

    public ApiRequestTask.OnNoDataListener failListener;

    public PointAuthTask(Context context, Context activity, ApiRequestTask.ResponseListener listener) {
        super(context, activity, listener instanceof ApiRequestTask.ParamsProvider ? (ApiRequestTask.ParamsProvider) listener : null);
        responseListener = listener;
    }

    @Override
    public PointAuthTask setRequestType(String requestType) {
        super.setRequestType(requestType);
        return this;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result goes to failListener before the parent's timeout and no-data
        // checks, so a timeout also lands here when failListener is set; the parent's
        // onPostExecute does not run in that case.
        if ((result == null || result.isEmpty()) && failListener != null) {
            failListener.onNoData();
            return;
        }
        super.onPostExecute(result);
    }
}
