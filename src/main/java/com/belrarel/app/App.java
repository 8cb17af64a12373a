/*
 * Runs every application-wide context through LocaleManager.setLocale: the base context before it
 * is attached, and the application itself after each configuration change, logging both events.
 */
package com.belrarel.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.belrarel.app.helpers.LocaleManager;

public class App extends Application {

    private final String TAG = App.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by setLocale, not base, becomes the base context, so resources
        // resolve through it.
        super.attachBaseContext(LocaleManager.setLocale(base));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // if the system locale changes apply your custom Locale
        LocaleManager.setLocale(this);
        Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
    }
}
