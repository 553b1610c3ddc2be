package com.fennovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The "com.fennovel.app.service.assistprocess" service that SplashActivity starts. Requests run
 * in the app process (ServiceProcessProxy), so it has no work of its own: it is not restarted
 * and cannot be bound.
 */
public class AssistProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // There is no work to redo, so the system does not recreate the service after killing the
        // process.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means bindService can never connect.
        return null;
    }
}
