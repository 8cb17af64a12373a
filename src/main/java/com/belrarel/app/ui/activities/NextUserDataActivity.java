/*
 * Collects an email, a password typed twice, a region and a district for a user whose username
 * arrives in the launching intent, then sends them all to the server in one update request.
 * setRegionSpinner wires two dependent spinners: picking a region stores its name and rebuilds the
 * district spinner from the matching string array, and that spinner's listener stores the
 * district. The submit click checks every field and calls updateUserData only when all checks
 * pass; updateUserData shows the progress bar and enqueues the request. Both callbacks end in
 * onComplete, which hides the bar and re-enables the button, and on success the app is marked
 * registered and the user guide screen opens.
 */
package com.belrarel.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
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

public class NextUserDataActivity extends BaseActivity {
    /**
     * region and district hold the chosen names and become empty when the first row of a spinner
     * is selected; username comes from the intent extra and is sent unchanged.
     */
    private String region, district, username;
    private UserLoginEndpoint userEndpoint;
    private TextView errorView;
    private ProgressBar progressBar;
    /**
     * Kept as fields so the showDropDown handlers can open them from other views.
     */
    private Spinner regionView, districtView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_user_data);
        userEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
        initializeUi();
        //Get username from Intent
        Intent intent = getIntent();
        if (intent != null) {
            // Read after initializeUi, which is fine because username is only used when a request
            // is built at submit time.
            username = intent.getExtras().getString("username");
        }
    }

    private void initializeUi(){
        final Button button = (Button)findViewById(R.id.button);
        errorView = (TextView)findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Until a spinner listener fires, region and district are null, and TextUtils.isEmpty
        // treats null like an empty string at submit.
        setRegionSpinner();
        //submit fields
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at tap time rather than cached, so the latest text is what gets
                // checked.
                String email = ((EditText)findViewById(R.id.email)).getText().toString();
                String password = ((EditText)findViewById(R.id.password)).getText().toString();
                String passwordAgain = ((EditText)findViewById(R.id.passwordAgain)).getText().toString();
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // shows; for example a bad email hides a password mismatch. Each failure leaves
                // the button enabled for another try.
                if(!Helper.isValidEmail(email)){
                    Toast.makeText(NextUserDataActivity.this, R.string.invalid_email,  Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                }else if(!TextUtils.equals(password, passwordAgain)){
                    Toast.makeText(NextUserDataActivity.this, R.string.not_equal_password,  Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                }else if(TextUtils.isEmpty(password)){
                    Toast.makeText(NextUserDataActivity.this, R.string.invalid_password,  Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                }else if(TextUtils.isEmpty(region)) {
                    Toast.makeText(NextUserDataActivity.this, R.string.invalid_region, Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                }else if(TextUtils.isEmpty(district)){
                    Toast.makeText(NextUserDataActivity.this, R.string.invalid_district,  Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                }else{
                    // Enabled again by onComplete, so one tap sends one request.
                    button.setEnabled(false);
                    updateUserData(password, email);
                }
            }
        });
    }

    /**
     * Builds a User from the checked values plus the username and enqueues it asynchronously;
     * Retrofit on Android delivers the callbacks on the main thread, so the UI calls inside them
     * are allowed.
     */
    private void updateUserData(String password, String email){
        //Show progressbar
        progressBar.setVisibility(View.VISIBLE);
        User user = new User();
        user.setPassword(password);
        user.setEmail(email);
        user.setRegion(region);
        user.setDistrictName(district);
        user.setUsername(username);
        userEndpoint.updateUserDetails(new UserRegisterRequest(user)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Only 2xx responses get here; the server message is shown, then registration is
                // persisted, logged and the user guide opened.
                if(response.isSuccessful()){
                    ApiResponse apiResponse = response.body();
                    Toast.makeText(NextUserDataActivity.this, "Message: "+apiResponse.getData().getMessage(),  Toast.LENGTH_LONG).show();
                    //Mark the app as registered
                    SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // apply writes the flag asynchronously, so the next screen is started without
                    // waiting for the disk write.
                    editor.putBoolean("APP_REGISTER_KEY", true);
                    editor.apply();
                    //Facebook Completed Registration Event
                    AppEventsLogger logger = AppEventsLogger.newLogger(NextUserDataActivity.this);
                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                    // The username is passed on under the same extra key this screen read;
                    // CLEAR_TOP removes activities above an existing UserGuideActivity in the task
                    // if one is there.
                    Intent intent = new Intent(NextUserDataActivity.this, UserGuideActivity.class);
                    intent.putExtra("username", username);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // This activity is not finished, so pressing back from the guide returns here
                    // with the button enabled again.
                    onComplete();
                }else{
                    // Non-2xx path: ErrorUtils turns the response into text, and an empty result
                    // leaves the earlier error text in place, as showError explains.
                    showError(ErrorUtils.parseAndGetErrorMessage(response));
                    onComplete();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Called for transport failures such as no connection, not for HTTP error codes.
                showError(getResources().getString(R.string.network_error));
                onComplete();
            }
        });
    }

    /**
     * performClick opens the spinner's drop-down from another view; the public method with a
     * single View parameter is the shape android:onClick handlers require.
     */
    public void showDropDownRegion(View v) {
        regionView.performClick();
    }

    public void showDropDownDistrict(View v) {
        districtView.performClick();
    }

    /**
     * Binds the region names to the first spinner; its listener decides which district array the
     * second spinner shows.
     */
    private void setRegionSpinner() {
        regionView = (Spinner) findViewById(R.id.region);
        districtView = (Spinner) findViewById(R.id.district);
        final String[] regionLists = getResources().getStringArray(R.array.regions);
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_row, regionLists);
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionView.setAdapter(regionAdapter);
        regionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 counts as no choice, so region becomes empty and submit rejects it; for
                // example position 3 stores regionLists[3] and loads dodoma_districts, while
                // position 0 stores an empty string.
                region = (position != 0) ? regionLists[position] : "";
                // Each position maps to one district array and must follow the order of
                // R.array.regions; inserting a region there shifts every case below it.
                switch (position) {
                    case 1:
                        setDistrictSpinner(R.array.arusha_districts);
                        break;
                    case 2:
                        setDistrictSpinner(R.array.dar_districts);
                        break;
                    case 3:
                        setDistrictSpinner(R.array.dodoma_districts);
                        break;
                    case 4:
                        setDistrictSpinner(R.array.iringa_districts);
                        break;
                    case 5:
                        setDistrictSpinner(R.array.kagera_districts);
                        break;
                    case 6:
                        setDistrictSpinner(R.array.katavi_districts);
                        break;
                    case 7:
                        setDistrictSpinner(R.array.kigoma_districts);
                        break;
                    case 8:
                        setDistrictSpinner(R.array.kilimanjaro_districts);
                        break;
                    case 9:
                        setDistrictSpinner(R.array.lindi_districts);
                        break;
                    case 10:
                        setDistrictSpinner(R.array.manyara_districts);
                        break;
                    case 11:
                        setDistrictSpinner(R.array.mara_districts);
                        break;
                    case 12:
                        setDistrictSpinner(R.array.mbeya_districts);
                        break;
                    case 13:
                        setDistrictSpinner(R.array.morogoro_districts);
                        break;
                    case 14:
                        setDistrictSpinner(R.array.mtwara_districts);
                        break;
                    case 15:
                        setDistrictSpinner(R.array.mwanza_districts);
                        break;
                    case 16:
                        setDistrictSpinner(R.array.njombe_districts);
                        break;
                    case 17:
                        setDistrictSpinner(R.array.pemba_north_districts);
                        break;
                    case 18:
                        setDistrictSpinner(R.array.pemba_south_districts);
                        break;
                    case 19:
                        setDistrictSpinner(R.array.pwani_districts);
                        break;
                    case 20:
                        setDistrictSpinner(R.array.rukwa_districts);
                        break;
                    case 21:
                        setDistrictSpinner(R.array.ruvuma_districts);
                        break;
                    case 22:
                        setDistrictSpinner(R.array.shinyanga_districts);
                        break;
                    case 23:
                        setDistrictSpinner(R.array.simiyu_districts);
                        break;
                    case 24:
                        setDistrictSpinner(R.array.singida_districts);
                        break;
                    case 25:
                        setDistrictSpinner(R.array.tabora_districts);
                        break;
                    case 26:
                        setDistrictSpinner(R.array.tanga_districts);
                        break;
                    case 27:
                        setDistrictSpinner(R.array.zanzibar_central_districts);
                        break;
                    case 28:
                        setDistrictSpinner(R.array.zanzibar_north_districts);
                        break;
                    case 29:
                        setDistrictSpinner(R.array.zanzibar_urban_districts);
                        break;
                    // Position 0 and any index past 29 land here and show the Arusha list, while
                    // region keeps the value set above.
                    default:
                        setDistrictSpinner(R.array.arusha_districts);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces the district adapter and listener on every region change, so district choices
     * always come from the latest region's array.
     */
    private void setDistrictSpinner(int arrayId) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_list_row, getResources().getStringArray(arrayId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtView.setAdapter(adapter);
        districtView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The row view is cast to TextView, which holds because an ArrayAdapter built with
                // only a layout resource needs that layout to be a TextView.
                TextView tv = (TextView) view;
                // As with regions, row 0 clears district so submit rejects it.
                if (position != 0) {
                    district = tv.getText().toString();
                } else {
                    district = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Always makes the error view visible; an empty message keeps whatever text the view already
     * had.
     */
    private void showError(String errorMessage){
        errorView.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }

    /**
     * Shared end of every response path; it hides the progress bar and re-enables the button that
     * was disabled on submit.
     */
    private void onComplete() {
        //Hide progressbar
        progressBar.setVisibility(View.GONE);
        ((Button) findViewById(R.id.button)).setEnabled(true);
    }
}
