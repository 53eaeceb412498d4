/*
 * A Runnable that, when run, passes the service and notification settings fixed at construction to
 * access$5200, so every run uses the same pair.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.service = castRemoteDisplayLocalService;
        this.settings = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5200(this.service, this.settings);
    }
}
