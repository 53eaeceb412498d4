package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for play-services-cast's CastRemoteDisplayLocalService (not served; a Cast receiver is a
 * device). It holds only the members that zzy and zzaa call: pending notification settings are kept,
 * messages are logged and the stop callback clears the service's state.
 */
public class CastRemoteDisplayLocalService extends Service {

    private NotificationSettings notificationSettings;
    private Object state;

    public static class NotificationSettings {
    }

    static void access$5200(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    static void access$6100(CastRemoteDisplayLocalService service, Object state) {
        service.state = state;
    }

    void zzdo(String message) {
        Log.d("CastRemoteDisplay", message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
