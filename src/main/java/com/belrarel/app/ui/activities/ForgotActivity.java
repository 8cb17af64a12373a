/*
 * Requests a password reset for a phone number. A button click validates the number locally, then
 * sends the formatted number to the login endpoint. On success it opens ActivationActivity with
 * the phone as "username" and a true "forgot" flag; server or network errors appear in errorView.
 * The progress bar and button are toggled for the request's duration, and onLoginComplete restores
 * them after every outcome.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.UserForgotPasswordRequest;
import com.belrarel.app.net.model.UserResponse;
import com.belrarel.app.utils.Helper;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotActivity extends BaseActivity {

    private Button button;
    private TextView errorView;
    private UserLoginEndpoint loginEndpoint;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        loginEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
        initializeUi();
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        button = (Button) findViewById(R.id.button);
        errorView = (TextView) findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the previous error on each click before validating again.
                errorView.setVisibility(View.GONE);

                String phone = ((TextView)findViewById(R.id.phone)).getText().toString();
                if(!Helper.isValidPhone(phone)){
                    showLoginError(getResources().getString(R.string.invalid_phone));
                }else {
                    // The formatted number is what gets sent and later passed on as "username".
                    forgotPassword(Helper.getFormattedPhone(phone));
                }
            }
        });
    }

    private void forgotPassword(final String phone) {
        progressBar.setVisibility(View.VISIBLE);
        // Disabled while the request is in flight so another tap cannot start a second request;
        // onLoginComplete re-enables it.
        button.setEnabled(false);

        Call<UserResponse> call = loginEndpoint.forgotPassword(new UserForgotPasswordRequest(phone));
        call.enqueue(new retrofit2.Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    UserResponse userResponse = response.body();

                    Intent intent = new Intent(ForgotActivity.this, ActivationActivity.class);
                    intent.putExtra("username", phone);
                    // Tells ActivationActivity that this activation belongs to the reset flow.
                    intent.putExtra("forgot", true);
                    startActivity(intent);

                    // This activity is not finished, so going back returns here with the button
                    // enabled again.
                    onLoginComplete();

                } else {
                    showLoginError(ErrorUtils.parseAndGetErrorMessage(response));
                    onLoginComplete();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                showLoginError(getResources().getString(R.string.network_error));
                onLoginComplete();
            }
        });
    }

    /**
     * A null or empty message still shows the view but leaves whatever text it held before.
     */
    private void showLoginError(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }

    /**
     * Called from every response and failure path, so the screen never stays locked after a
     * request.
     */
    private void onLoginComplete() {
        progressBar.setVisibility(View.GONE);
        button.setEnabled(true);
    }
}
