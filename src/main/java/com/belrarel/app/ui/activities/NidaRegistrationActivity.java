/*
 * Takes a national ID typed by the user, requires exactly 20 characters, and sends it with the
 * username from the launching intent to the server for registration. The submit click disables the
 * button first, then either re-enables it on a bad ID or calls register, which shows the progress
 * bar and enqueues the request. Every callback path ends in onLoadComplete to hide the bar and
 * re-enable the button, and on success NextUserDataActivity opens with the same username.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarel.app.R;
import com.belrarel.app.model.User;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.UserRegisterRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * This page takes the 20 character NID number.
 * The number is sent to the server for verification and if verification completes successfully,
 * the user is then allowed to complete registration, otherwise registration fails.
 */
public class NidaRegistrationActivity  extends  BaseActivity{

    private String username;
    private UserLoginEndpoint userEndpoint;
    private TextView errorView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nida_registration);
        userEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so username may be null and is
            // sent as is.
            username = intent.getStringExtra("username");
        }
        initializeUI();
    }

    private void initializeUI(){
        errorView = (TextView)findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        final Button button = (Button)findViewById(R.id.button);
        TextView backButton = (TextView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen, returning to whatever started it.
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation so a second tap cannot send another request; each
                // path below re-enables it.
                button.setEnabled(false);
                String id = ((EditText)findViewById(R.id.national_id)).getText().toString();
                // Length must be exactly 20: for example 19 or 21 characters show the toast, and
                // spaces count toward the length.
                if(TextUtils.isEmpty(id) || id.length() != 20){
                    Toast.makeText(NidaRegistrationActivity.this, R.string.invalid_national_id, Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                }else{
                    register(id);
                }
            }
        });
    }

    private void register(String id){
        progressBar.setVisibility(View.VISIBLE);
        User user = new User();
        user.setUsername(username);
        user.setNid(id);
        // Only username and NID are set on the User; no other fields are filled in here.
        userEndpoint.registerUsingNid(new UserRegisterRequest(user)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.isSuccessful()){
                    ApiResponse apiResponse = response.body();
                    Toast.makeText(NidaRegistrationActivity.this, "Message: "+apiResponse.getData().getMessage(),  Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(NidaRegistrationActivity.this, NextUserDataActivity.class);
                    intent.putExtra("username", username);
                    // This screen is not finished, so back from the next step returns here.
                    startActivity(intent);
                    onLoadComplete();
                }else{
                    // An empty parsed message leaves the error view's previous text visible.
                    showLoginError(ErrorUtils.parseAndGetErrorMessage(response));
                    onLoadComplete();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                showLoginError(getResources().getString(R.string.network_error));
                onLoadComplete();
            }
        });
    }

    private void showLoginError(String errorMessage){
        errorView.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }

    private void onLoadComplete() {
        progressBar.setVisibility(View.GONE);
        ((Button) findViewById(R.id.button)).setEnabled(true);
    }
}
