/*
 * Handles completion of a task that stops the remote display. It passes one of two status messages
 * to the service's zzdo, chosen by whether the task succeeded, and then hands null to the service
 * through access$6100.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        CastRemoteDisplayLocalService castRemoteDisplayLocalService;
        String message;
        if (!task.isSuccessful()) {
            castRemoteDisplayLocalService = this.service;
            message = "Unable to stop the remote display, result unsuccessful";
        } else {
            castRemoteDisplayLocalService = this.service;
            message = "remote display stopped";
        }
        castRemoteDisplayLocalService.zzdo(message);
        // Runs on success and failure alike, after the message has been passed.
        CastRemoteDisplayLocalService.access$6100(this.service, null);
    }
}
