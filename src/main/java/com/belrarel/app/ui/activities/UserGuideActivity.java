/*
 * Launcher screen with two buttons: one starts the sign-in screen and the other the registration
 * screen, each on top of this one. The guide is not finished, so it stays below them on the back
 * stack.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrarel.app.R;

/**
 * The launcher: a short guide to the app, then the way in, by signing in or by registering.
 * Logout, a password change and a finished registration all come back here.
 */
public class UserGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        initializeUi();
    }

    private void initializeUi() {
        ((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserGuideActivity.this, LoginActivity.class));
            }
        });
        ((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserGuideActivity.this, RegisterActivity.class));
            }
        });
    }
}
