/*
 * Removes a registered sensor listener and reports the outcome through a Boolean task. The holder
 * given at construction is matched against registered listeners via zzan.zzaqv(); a removal
 * request is sent to the service only if a match is found, otherwise the task ends at once with
 * false.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.api.internal.zzck;
import com.google.android.gms.common.api.internal.zzdn;
import com.google.android.gms.fitness.request.SensorListener;
import com.google.android.gms.fitness.request.zzal;
import com.google.android.gms.fitness.request.zzan;
import com.google.android.gms.fitness.request.zzar;
import com.google.android.gms.internal.zzbwh;
import com.google.android.gms.internal.zzbxs;
import com.google.android.gms.internal.zzcac;
import com.google.android.gms.tasks.TaskCompletionSource;

final class zzp extends zzdn<Boolean> {
    /**
     * Holder whose listener is looked up when the task runs; set once in the constructor.
     */
    private zzci<SensorListener> zzgpb;

    zzp(SensorsClient sensorsClient, zzck<Boolean> key, zzci<SensorListener> listenerHolder) {
        super(key);
        this.zzgpb = listenerHolder;
    }

    @Override
    public final void zzc(Api.zzb apiClient, TaskCompletionSource taskCompletionSource) {
        // The cast assumes the client is a zzbwh; any other type throws ClassCastException.
        zzbwh fitnessClient = (zzbwh) apiClient;
        // The lookup goes by holder; on a match the zzar request is built with null as its second
        // argument and the task completion wrapped by zzcac.
        zzal registeredListener = zzan.zzaqv().zzd(this.zzgpb);
        if (registeredListener == null) {
            // Nothing registered for this listener, so nothing is removed.
            taskCompletionSource.setResult(Boolean.valueOf(false));
        } else {
            ((zzbxs) fitnessClient.zzakn()).zza(new zzar(registeredListener, null, zzcac.zzb(taskCompletionSource)));
        }
    }
}
