/*
 * Shows the support phone number and email address, and makes each one open the matching app when
 * tapped.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.utils.Constants;

/**
 * The support contacts. A tap hands the phone to the dialer and the email to a mail app, so the
 * user still confirms the call or message there.
 */
public class HelpCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initializeUi();
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView phone = (TextView) findViewById(R.id.phone);
        // The shown text and the dial URI come from the same constant, so the number the user sees
        // is the number dialed.
        phone.setText(Constants.PHONE_SUPPORT);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer, so the app needs no permission to place
                // calls.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.PHONE_SUPPORT)));
            }
        });

        TextView email = (TextView) findViewById(R.id.email);
        email.setText(Constants.EMAIL_SUPPORT);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps and fills in the
                // recipient.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.EMAIL_SUPPORT)));
            }
        });
    }
}
