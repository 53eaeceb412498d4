package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback for a remote-display stop task; logs the outcome on the service, then clears
 * its state either way.
 */
final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzekd;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzekd = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        CastRemoteDisplayLocalService castRemoteDisplayLocalService;
        String str;
        if (!task.isSuccessful()) {
            castRemoteDisplayLocalService = this.zzekd;
            str = "Unable to stop the remote display, result unsuccessful";
        } else {
            castRemoteDisplayLocalService = this.zzekd;
            str = "remote display stopped";
        }
        castRemoteDisplayLocalService.zzdo(str);
        // Runs on success and failure alike, so the service is reset even when stopping fails.
        CastRemoteDisplayLocalService.access$6100(this.zzekd, null);
    }
}
