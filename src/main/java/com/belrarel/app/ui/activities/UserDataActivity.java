/*
 * Edits the details of an account identified by the username in the launching intent, through the
 * user-details update endpoint. initializeUi wires a back link that finishes the screen, a date
 * dialog that fills dob, and a submit button that checks the fields in order before calling
 * updateUserData. A successful response opens NextUserDataActivity with the same username without
 * finishing this screen. Any failure shows an error and re-enables the button.
 */
package com.belrarel.app.ui.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarel.app.R;
import com.belrarel.app.model.User;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.UserRegisterRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Collects the user's name, sex and date of birth and sends them to the server.
 */
public class UserDataActivity extends BaseActivity{

    /**
     * User login endpoint
     */
    private UserLoginEndpoint userEndpoint;

    /**
     * Built once in initializeUi with the date current at that moment. The dialog keeps its own
     * state between openings.
     */
    DatePickerDialog datePickerDialog;


    /**
     * The error {@link TextView}.
     */
    private TextView errorView;

    /**
     * The {@link ProgressBar} shown while updating.
     */
    private ProgressBar progressBar;

    /**
     * Starts at the current date and is updated on each date choice. Here it is used only to
     * produce the formatted text.
     */
    private Calendar cal = Calendar.getInstance();
    private SimpleDateFormat dobFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Null until a date is chosen, and the submit check rejects it while null.
     */
    private String dob;

    /**
     * Read from the "username" extra in onCreate, and null if that extra is absent.
     */
    private String username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        userEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
        // initializeUi runs before username is read. This order works because username is only
        // used after a button click.
        initializeUi();

        Intent intent = getIntent();
        if (intent != null) {
            username = intent.getStringExtra("username");

        }
    }


    private void initializeUi() {
        // Obtain views.
        errorView = (TextView) findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        final Button button = (Button) findViewById(R.id.button);

        final Button bdBtn = (Button) findViewById(R.id.dob);

        TextView back = (TextView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        datePickerDialog = new DatePickerDialog(UserDataActivity.this, R.style.MyDialogTheme,
                new OnDateSelectListener(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        bdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks the first touchable view inside the picker before showing the dialog. The
                // get(0) call needs the picker to expose at least one touchable view.
                View touched = datePickerDialog.getDatePicker().getTouchables().get(0);
                touched.performClick();
                datePickerDialog.show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled against repeat submissions. Each failing check re-enables it, and so
                // does onLoginComplete once the request ends.
                button.setEnabled(false);
                String fname = ((EditText) findViewById(R.id.fname)).getText().toString();
                String lname = ((EditText) findViewById(R.id.lname)).getText().toString();

                String sex;
                if (((RadioButton) findViewById(R.id.male)).isChecked()) {
                    sex = "male";
                } else {
                    sex = "female";
                }

                // Only the first empty field among first name, last name and date of birth is
                // reported.
                if (TextUtils.isEmpty(fname)) {
                    Toast.makeText(UserDataActivity.this, R.string.invalid_firstname,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(lname)) {
                    Toast.makeText(UserDataActivity.this, R.string.invalid_lastname,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(dob)) {
                    Toast.makeText(UserDataActivity.this, R.string.invalid_dob,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else {
                    // Passes the dob field, which the parameter of the same name shadows inside
                    // updateUserData.
                    updateUserData(fname, lname, dob, sex);
                }

            }
        });


    }

    /**
     * Show the error view with the error message.
     */
    private void showLoginError(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }


    /**
     * Shared by every callback path to undo the busy state set by the click handler and
     * updateUserData.
     */
    private void onLoginComplete() {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.button).setEnabled(true);

    }


    /**
     * Sends only the names, sex, dob and username, so the server matches the record by the
     * username taken from the intent.
     */
    private void updateUserData(String fname, String lname, final String dob, final String sex) {

        progressBar.setVisibility(View.VISIBLE);
        User user = new User();
        user.setFirstName(fname);
        user.setLastName(lname);
        user.setSex(sex);
        user.setDob(dob);
        user.setUsername(username);

        Log.e("UserDataActivity","Username value: "+username);

        userEndpoint
                .updateUserDetails(new UserRegisterRequest(user))
                .enqueue(new Callback<ApiResponse>() {

                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Unlike registration, success does not finish this activity, so pressing
                        // back returns to this form.
                        if (response.isSuccessful()) {
                            ApiResponse apiResponse = response.body();
                            Toast.makeText(UserDataActivity.this, "Message: " + apiResponse.getData().getMessage(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(UserDataActivity.this, NextUserDataActivity.class);
                            intent.putExtra("username", username);
                            startActivity(intent);
                            onLoginComplete();
                        } else {
                            //Parse Error here
                            showLoginError(ErrorUtils.parseAndGetErrorMessage(response));
                            onLoginComplete();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Shown when no HTTP response arrives at all.
                        showLoginError(getResources().getString(R.string.network_error));
                        onLoginComplete();
                    }
                });
    }


    /**
     * Handles dates the same way as registration. Zero-based months pass straight into cal, so 5
     * March 1990 becomes "1990-03-05" both on the button and in dob.
     */
    private class OnDateSelectListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            ((Button) findViewById(R.id.dob)).setText(dobFormatter.format(cal.getTime()));

            dob = dobFormatter.format(cal.getTime());

        }
    }
}
