/*
 * Reads the signed-in user's details from the app's shared preferences and writes each into its
 * TextView through a label format string. This happens once, in onCreate, and nothing listens for
 * changes, so a value saved later shows only when the screen is next opened.
 */
package com.belrarel.app.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.utils.Constants;

/**
 * Shows the profile that LoginActivity stored at sign-in. Nothing is fetched here, so it is as
 * fresh as the last sign-in.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initializeUi();
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This depends on the line above having made the toolbar the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Every string key falls back to an empty string and the invitation points fall back to 0,
        // so a user whose profile was never stored still sees each label, only without a value.
        SharedPreferences pref = getSharedPreferences("", 0);
        show(R.id.name, R.string.profile_name, pref.getString(Constants.CURRENT_USER_NAME_KEY, ""));
        show(R.id.phone, R.string.profile_phone, pref.getString(Constants.CURRENT_USER_PHONE_KEY, ""));
        show(R.id.email, R.string.profile_email, pref.getString(Constants.CURRENT_USER_EMAIL_KEY, ""));
        show(R.id.username, R.string.profile_username, pref.getString(Constants.CURRENT_USER_USERNAME_KEY, ""));
        show(R.id.sex, R.string.profile_sex, pref.getString(Constants.CURRENT_USER_SEX_KEY, ""));
        show(R.id.dob, R.string.profile_dob, pref.getString(Constants.CURRENT_USER_DOB_KEY, ""));
        show(R.id.region, R.string.profile_region, pref.getString(Constants.CURRENT_USER_REGION_KEY, ""));
        show(R.id.district, R.string.profile_district, pref.getString(Constants.CURRENT_USER_DISTRICT_KEY, ""));
        show(R.id.invitation_token, R.string.profile_invitation_token, pref.getString(Constants.CURRENT_USER_INVITATION_TOKEN_KEY, ""));
        ((TextView) findViewById(R.id.invitation_points)).setText(getResources().getString(
                R.string.profile_invitation_points, pref.getInt(Constants.CURRENT_USER_INVITATION_POINTS_KEY, 0)));
    }

    /**
     * The value fills the label resource's format argument; for example, an empty value leaves the
     * label with nothing after it.
     */
    private void show(int viewId, int labelId, String value) {
        ((TextView) findViewById(viewId)).setText(getResources().getString(labelId, value));
    }
}
