package com.google.android.gms.cast;

/**
 * Defers applying notification settings to the service until this runnable is posted and run.
 */
final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzekd;
    private CastRemoteDisplayLocalService.NotificationSettings zzekg;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzekd = castRemoteDisplayLocalService;
        this.zzekg = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5200(this.zzekd, this.zzekg);
    }
}
