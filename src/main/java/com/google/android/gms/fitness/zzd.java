/*
 * Removes a registered BLE scan callback and reports the outcome through a Boolean task. The
 * holder given at construction is matched against registered callbacks via zzd.zzaqt(); a removal
 * request is sent to the service only if a match is found, otherwise the task ends at once with
 * false.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.api.internal.zzck;
import com.google.android.gms.common.api.internal.zzdn;
import com.google.android.gms.fitness.request.BleScanCallback;
import com.google.android.gms.fitness.request.zzbh;
import com.google.android.gms.internal.zzbve;
import com.google.android.gms.internal.zzbxi;
import com.google.android.gms.internal.zzcac;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzd extends zzdn<Boolean> {
    /**
     * Holder whose callback is looked up when the task runs; set once in the constructor.
     */
    private zzci<BleScanCallback> zzgpb;

    zzd(BleClient bleClient, zzck<Boolean> key, zzci<BleScanCallback> callbackHolder) {
        super(key);
        this.zzgpb = callbackHolder;
    }

    @Override
    public final void zzc(Api.zzb apiClient, TaskCompletionSource taskCompletionSource) {
        // The cast assumes the client is a zzbve; any other type throws ClassCastException.
        zzbve fitnessClient = (zzbve) apiClient;
        // The lookup goes by holder, so it yields null unless this exact holder was registered.
        com.google.android.gms.fitness.request.zza registeredCallback = com.google.android.gms.fitness.request.zzd.zzaqt().zzb(this.zzgpb);
        if (registeredCallback == null) {
            // Nothing registered for this callback, so nothing is removed.
            taskCompletionSource.setResult(Boolean.valueOf(false));
        } else {
            ((zzbxi) fitnessClient.zzakn()).zza(new zzbh(registeredCallback, zzcac.zzb(taskCompletionSource)));
        }
    }
}
