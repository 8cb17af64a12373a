/*
 * Bound service that gives the system the binder of an authenticator created once in onCreate, so
 * the account framework can reach it.
 */
package com.belrarel.app.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AuthenticatorService extends Service{
    // Instance field that stores the authenticator object
    private Authenticator mAuthenticator;
    @Override
    public void onCreate() {
        // Create a new authenticator object
        mAuthenticator = new Authenticator(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
       // onCreate always runs before onBind, so the authenticator is already set here.
       return mAuthenticator.getIBinder();
    }
}
