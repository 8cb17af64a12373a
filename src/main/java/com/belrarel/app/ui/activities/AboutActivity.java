/*
 * Shows the about screen with an up arrow in the toolbar and fills the version line from
 * versioning.App.
 */
package com.belrarel.app.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.versioning.App;

/**
 * The app's name, what it is for, and the version that versioning.App reports.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initializeUi, whose findViewById calls need the inflated views.
        setContentView(R.layout.activity_about);
        initializeUi();
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar has to become the action bar first, or getSupportActionBar below would
        // return null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.version)).setText(
                getResources().getString(R.string.about_version, new App(this).currentVersion()));
    }
}
