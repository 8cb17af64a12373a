/*
 * Takes a phone number, checks it, and asks the server to create a user whose username and phone
 * are both the formatted number. While the request runs, the progress bar shows and the button is
 * disabled, and both callbacks end in onComplete, which undoes that. On success the username goes
 * on to NidaRegistrationActivity as the "username" extra. On an error status or a network failure,
 * the message appears in errorView instead.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.model.User;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.UserRegisterRequest;
import com.belrarel.app.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of registering with a national ID: the phone number creates the account on the
 * server, then NidaRegistrationActivity takes the ID for that same username.
 */
public class VerificationActivity extends BaseActivity {

    /**
     * These views are looked up once in initializeUi and shared by the click handler and the
     * callbacks, which toggle them while a request is out.
     */
    private Button button;
    private TextView errorView;
    private ProgressBar progressBar;
    private UserLoginEndpoint loginEndpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // The endpoint is created before initializeUi, so it exists by the time the button can be
        // pressed.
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
                // Any earlier error is hidden on every tap, so only the outcome of this attempt is
                // shown.
                errorView.setVisibility(View.GONE);
                String phone = ((EditText) findViewById(R.id.phone)).getText().toString();
                // An invalid number shows an error and sends no request.
                if (!Helper.isValidPhone(phone)) {
                    showError(getResources().getString(R.string.invalid_phone));
                } else {
                    // The formatted form is sent, not the raw input, so what the user typed and
                    // the stored username can differ.
                    createUser(Helper.getFormattedPhone(phone));
                }
            }
        });
    }

    /**
     * The formatted phone is the username, as in the full registration form.
     */
    private void createUser(final String phone) {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second tap from sending another create request until this
        // one ends.
        button.setEnabled(false);

        User user = new User();
        user.setUsername(phone);
        user.setPhone(phone);
        loginEndpoint.createUser(new UserRegisterRequest(user)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    Intent intent = new Intent(VerificationActivity.this, NidaRegistrationActivity.class);
                    // This activity is not finished, so Back from the next screen returns here,
                    // with the button already enabled again by onComplete.
                    intent.putExtra("username", phone);
                    startActivity(intent);
                } else {
                    // When the parser gives an empty message, showError only reveals the view and
                    // leaves its earlier text in place.
                    showError(ErrorUtils.parseAndGetErrorMessage(response));
                }
                onComplete();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                showError(getResources().getString(R.string.network_error));
                onComplete();
            }
        });
    }

    private void showError(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        // A null or empty message only makes the view visible, so the view keeps whatever text it
        // already had.
        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }

    private void onComplete() {
        progressBar.setVisibility(View.GONE);
        button.setEnabled(true);
    }
}
