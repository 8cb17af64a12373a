/*
 * Screen where a user enters an activation code for a username passed in the launching intent.
 * Unless the intent marks a password reset with "forgot", it asks the server for the token and
 * fills it into the code input itself. The next button checks the code and the username, then
 * activateAccount posts both. On success it opens ChangePasswordActivity for a reset or
 * UserDataActivity otherwise, passes the username on, and closes itself. onLoginComplete hides the
 * progress bar and re-enables the button after every outcome.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raycoarana.codeinputview.CodeInputView;
import com.belrarel.app.R;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.AccountActivationRequest;
import com.belrarel.app.net.model.ActivationTokenResponse;
import com.belrarel.app.net.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationActivity extends BaseActivity {

    private UserLoginEndpoint userLoginEndpoint;
    /**
     * Set only from the launching intent's extras; it is null when the extras carry no username,
     * which the click handler checks before activating.
     */
    private String username;

    private TextView errorView;
    private ProgressBar progressBar;
    private CodeInputView inputView;
    private Button next;

    /**
     * Decides both whether the token is fetched automatically and which screen follows a
     * successful activation.
     */
    private boolean isForgot = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_activation);
        userLoginEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
        Intent intent = getIntent();
        if(intent != null){


                username = intent.getExtras().getString("username");
                // The hasExtra guard and the false default keep isForgot false for a plain
                // activation launch.
                if(intent.hasExtra("forgot")) {
                    isForgot = intent.getBooleanExtra("forgot", false);
                }


        }
        initializeUi();
    }

    private void initializeUi() {
        next = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorView = (TextView) findViewById(R.id.login_error_textview);
        inputView = (CodeInputView) findViewById(R.id.code);

        TextView backButton = (TextView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User clicked the Cancel button
                finish();
            }
        });

        /* Unless a password is being reset, fill in the activation token automatically */
        if(!isForgot) {
            // Runs before the button listener is attached; the request is asynchronous, so a code
            // the user typed can be overwritten when the fetched token arrives.
            retrieveToken(username);
        }

        /*Set up listeners*/
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the code straight from the view, so a token filled in by retrieveToken and
                // one typed by hand are handled the same way.
                String activationToken = ((CodeInputView) findViewById(R.id.code)).getCode();
                if (TextUtils.isEmpty(activationToken)) {
                    Toast.makeText(ActivationActivity.this, R.string.account_activation_error, Toast.LENGTH_LONG).show();
                    return;
                }else{
                    if(username == null){
                        Toast.makeText(ActivationActivity.this, R.string.account_activation_username_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    activateAccount(activationToken);
                }
            }
        });
    }

    /**
     * Failures here are only logged; the user can still type the code, so activation is not
     * blocked.
     */
    private void retrieveToken(String username) {
        userLoginEndpoint.getToken(username).enqueue(new Callback<ActivationTokenResponse>() {
            @Override
            public void onResponse(Call<ActivationTokenResponse> call, Response<ActivationTokenResponse> response) {
                if(response.isSuccessful()){
                    ActivationTokenResponse activationTokenResponse = response.body();
                    ((CodeInputView) findViewById(R.id.code)).setCode(activationTokenResponse.getData().getToken());
                }else{
                    Log.e("Belrarel", ErrorUtils.parseAndGetErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<ActivationTokenResponse> call, Throwable t) {
                Log.e("Belrarel",getResources().getString(R.string.network_error));
            }
        });
    }

    /**
     * Shows the error message in the UI.
     **/
    private void showActivationError(String message) {
        // The error view is shown even for an empty message, and then it keeps whatever text it
        // had before.
        errorView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            errorView.setText(message);
        }
    }
    /**
     * Used by every callback of activateAccount to undo what it set up before the request: it
     * hides the progress bar and re-enables the next button.
     */
    private void onLoginComplete() {

            progressBar.setVisibility(View.GONE);
            Button button = (Button) findViewById(R.id.button);
            button.setEnabled(true);

    }

    private void activateAccount(String token){
        // Disabling the button while the request is pending stops a second tap from sending
        // another activation.
        progressBar.setVisibility(View.VISIBLE);
        next.setEnabled(false);
        AccountActivationRequest request = new AccountActivationRequest(username,token);
        userLoginEndpoint.activateAccount(request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                if(response.isSuccessful()){
                    ApiResponse apiResponse = response.body();
                    Toast.makeText(ActivationActivity.this,"Message: "+apiResponse.getData().getMessage(),Toast.LENGTH_LONG).show();

                    //Start next activity if account activation is successful
                    Log.e("ACTIVATION","Value of username: "+username+" And value of forgot: "+isForgot);
                    // Example: launched with forgot=true, a successful activation goes to
                    // ChangePasswordActivity; without that extra it goes to UserDataActivity, and
                    // each gets the same username.
                    if (isForgot){
                        Intent intent = new Intent(ActivationActivity.this,ChangePasswordActivity.class);
                        intent.putExtra("username",username);
                        startActivity(intent);

                    }else{
                        Log.e("ACTIVATION","else statement called");
                        Intent intent = new Intent(ActivationActivity.this, UserDataActivity.class);
                        intent.putExtra("username",username);
                        startActivity(intent);
                    }
                    onLoginComplete();
                    // finish closes this screen after the next one starts, so back navigation does
                    // not return to code entry.
                    finish();

                }else{
                    // When the request is rejected, the screen stays open with the server's error
                    // shown, and the button can be used again for another try.
                    showActivationError(ErrorUtils.parseAndGetErrorMessage(response));
                    onLoginComplete();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                showActivationError(getResources().getString(R.string.network_error));
                onLoginComplete();
            }
        });
    }

}
