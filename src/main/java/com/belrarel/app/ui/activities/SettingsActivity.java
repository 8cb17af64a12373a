/*
 * Shows a switch for English or Swahili and the date of the last log upload. Turning the switch
 * stores the other language through LocaleManager and restarts the task, so every open screen is
 * rebuilt in that language. The date is only read from the app's shared preferences, and a
 * never-synced text stands in when none is stored.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.utils.Constants;

/**
 * The app's one setting, the language, and the date the sync adapter last uploaded the logs.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initializeUi();
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SwitchCompat langSwitcher = (SwitchCompat) findViewById(R.id.lang_switcher);
        // Set before the listener is attached, so showing the stored language changes nothing.
        langSwitcher.setChecked(Constants.LANGUAGE_SWAHILI.equals(LocaleManager.getLanguage(this)));
        langSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch's new state is not used: the language stored now decides, and the
                // other of the two is chosen. For example, a stored "sw" gives "en" whatever
                // isChecked says.
                String lang = LocaleManager.getLanguage(SettingsActivity.this);

                switch (lang) {
                    case "sw": setNewLocale("en");
                        break;
                    case "en": setNewLocale("sw");
                        break;
                    // A stored language other than these two makes the listener throw
                    // IllegalArgumentException with the invalid_lang text.
                    default: throw new IllegalArgumentException(getResources().getString(R.string.invalid_lang));
                }
            }
        });

        // The fallback is the localized never-synced text, so it appears inside the same
        // settings_last_sync label that a real date would.
        String lastSync = getSharedPreferences("", 0).getString(Constants.APP_LAST_SYNC_DATE_KEY,
                getResources().getString(R.string.settings_never_synced));
        ((TextView) findViewById(R.id.last_sync)).setText(getResources().getString(R.string.settings_last_sync, lastSync));
    }

    /**
     * Only MainActivity opens this screen, so the task is rebuilt as MainActivity with this screen
     * on top: both show the new language and Back still leads to MainActivity.
     */
    private void setNewLocale(String language) {
        // The language is stored before the activities start, so the rebuilt screens read the new
        // one.
        LocaleManager.setNewLocale(this, language);
        startActivities(new Intent[]{
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                new Intent(this, SettingsActivity.class)});
    }
}
