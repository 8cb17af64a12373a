/*
 * Wraps each screen's base context in the saved locale.
 */
package com.belrarel.app.ui.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.belrarel.app.helpers.LocaleManager;

/**
 * Every screen extends this, so each one opens in the language that LocaleManager stored.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so setContentView already inflates with the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
