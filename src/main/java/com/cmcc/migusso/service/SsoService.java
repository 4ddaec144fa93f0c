/*
 * A bound service that owns a single BusinessThread. onCreate starts it with this service, every
 * binder call hands its command bundle and callback to it, and onDestroy cancels it.
 */
package com.cmcc.migusso.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import pay.core.BusinessThread;

/**
 * The sign-in service that AuthnHelper binds inside the host app: every command bundle goes to
 * the BusinessThread worker, which answers through the command's IPCCallback.
 */
public class SsoService extends Service {
    private final BusinessThread worker = new BusinessThread();

    private final ISsoService.Stub binder = new ISsoService.Stub() {
        @Override
        public void callback(Bundle bundle, IPCCallback callback) {
            // Every client's commands go to the one worker started in onCreate.
            worker.addPacket(bundle, callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Started in onCreate, so the worker exists before onBind can hand out the binder.
        worker.start(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.cancelThread();
        super.onDestroy();
    }
}
