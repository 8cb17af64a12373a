/*
 * Lets a user set a new password for the username passed in the launching intent. The button
 * handler requires both entries to match and be non-empty before resetPassword sends a request
 * carrying the password and the username; while it runs, the button is disabled and a progress bar
 * shows. A successful reply toasts the server's message and opens the user guide screen with
 * CLEAR_TOP, while an error reply or a network failure is written to the error view. All three
 * outcomes end in onComplete, which hides the progress bar and re-enables the button.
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
import android.widget.Toast;

import com.belrarel.app.R;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.UserChangePasswordRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    private UserLoginEndpoint loginEndpoint;
    private Button button;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * Read from the "username" extra in onCreate and sent with the new password.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        loginEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
        initializeUi();
        Intent intent = getIntent();
        if (!(intent == null)) {
            username = intent.getExtras().getString("username");
        }
    }

    private void initializeUi(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        button = (Button) findViewById(R.id.button);
        errorView = (TextView) findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((TextView) findViewById(R.id.password)).getText().toString();
                String passwordAgain = ((TextView) findViewById(R.id.passwordAgain)).getText().toString();
                // The mismatch test runs first, so two different entries report not_equal_password
                // even when one is empty; two empty entries pass the equality test and are then
                // caught by the empty check.
                if(!TextUtils.equals(password, passwordAgain)){
                    Toast.makeText(ChangePasswordActivity.this, R.string.not_equal_password, Toast.LENGTH_LONG).show();
                    // The button is not disabled on this path; enabling it here just keeps it
                    // usable for another try.
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(password)){
                    Toast.makeText(ChangePasswordActivity.this, R.string.invalid_password, Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else {
                    resetPassword(password);
                }

            }
        });

    }

    private void resetPassword(String password){
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        UserChangePasswordRequest request = new UserChangePasswordRequest(password, username);
        loginEndpoint.resetPassword(request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()){
                    ApiResponse apiResponse = response.body();
                    // The toast text is the data message from the reply body, prefixed with
                    // "Message: ".
                    Toast.makeText(ChangePasswordActivity.this, "Message: " + apiResponse.getData().getMessage(), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(ChangePasswordActivity.this, UserGuideActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // This activity is not finished here, so the button is restored in case the
                    // user comes back to this screen.
                    onComplete();
                } else {
                    showError(ErrorUtils.parseAndGetErrorMessage(response));
                    onComplete();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                showError(getResources().getString(R.string.network_error));
                onComplete();
            }
        });
    }

    /**
     * The view is always made visible, but an empty message keeps whatever text it showed before.
     */
    private void showError(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }

    /**
     * Undoes the busy state set by resetPassword; all three outcomes of the request call it.
     */
    private void onComplete(){
        progressBar.setVisibility(View.GONE);
        ((Button) findViewById(R.id.button)).setEnabled(true);
    }
}
