/*
 * Creates one SyncAdapter per process the first time a service is created, and returns its binder
 * on every bind.
 */
package com.belrarel.app.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * Hands the sync framework the binder of the one SyncAdapter of the process.
 */
public class SyncService extends Service {
    // Shared by every binding, so only one sync runs at a time
    private static SyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        // The check and the creation happen under one lock, so concurrent creations cannot build
        // two adapters.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Android calls onCreate before onBind, so the adapter is always set here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
