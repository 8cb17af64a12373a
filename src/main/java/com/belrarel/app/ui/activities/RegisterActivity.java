/*
 * Runs a sign-up screen that collects personal details, a region and a district from two linked
 * spinners, and a date of birth, then posts them with device details to the registration endpoint.
 * onCreate wires the views through initializeUi, then asks for the phone-state permission so that
 * deviceId is filled either at once or later in onRequestPermissionsResult. The region listener
 * rebuilds the district spinner, the date dialog fills dob, and the spinner listeners write region
 * and district. The submit handler reads these shared fields, checks them in a fixed order and
 * calls registerUser. The network callback either opens the activation screen and finishes, or
 * shows an error and re-enables the button.
 */
package com.belrarel.app.ui.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.device.DeviceName;
import com.belrarel.app.R;
import com.belrarel.app.model.User;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.UserRegisterRequest;
import com.belrarel.app.utils.Font;
import com.belrarel.app.utils.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * User login endpoint
     */
    private UserLoginEndpoint userEndpoint;

    /**
     * The error {@link TextView}.
     */
    private TextView errorView;

    /**
     * The {@link ProgressBar} shown while registering.
     */
    private ProgressBar progressBar;

    /**
     * Holds the last chosen date of birth. It starts at the current date, and the dialog is built
     * from its fields on every click, so a reopened dialog shows the previous choice.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Formats dates as year-month-day, so 5 March 1990 becomes "1990-03-05". The fixed US locale
     * keeps this text the same whatever the device language.
     */
    private SimpleDateFormat dobFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Region text from the region spinner, or empty while its first row is selected. An empty
     * value blocks submission.
     */
    private String region;
    /**
     * District text taken from the selected district row, or empty for the first row. It is only
     * set once a region choice has built the district spinner.
     */
    private String district;
    /**
     * Date of birth in the dobFormatter format. It stays null until a date is picked, which the
     * submit check treats as empty.
     */
    private String dob;
    private Spinner regionView;
    private Spinner districtView;
    /**
     * Filled asynchronously by the device-name lookup in initializeUi. If it has not arrived yet,
     * registerUser sends an empty string.
     */
    private String deviceModel;
    private String deviceName;


    public static final int REQUEST_READ_PHONE_STATE = 0;   // Request code for the phone state permission
    /**
     * Set from Helper.getDeviceId only once the phone-state permission is held, and null
     * otherwise.
     */
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must be assigned before any click can reach registerUser, which uses it.
        userEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();

        initializeUi();

        // If the permission is already held, the id is read now. Otherwise the request is
        // asynchronous, and the id arrives later through onRequestPermissionsResult, or never if
        // the user denies it.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted. Request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            deviceId = Helper.getDeviceId(this);
        }

    }


    private void initializeUi() {
        TextView terms = (TextView) findViewById(R.id.terms);
        // Html.fromHtml renders the markup stored in the string resource instead of showing the
        // tags literally.
        terms.setText(Html.fromHtml(getResources().getString(R.string.welcome_terms)));
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, Terms.class));
            }
        });

        TextView login = (TextView) findViewById(R.id.login);
        login.setText(Html.fromHtml(getResources().getString(R.string.welcome_have_account)));

        final Button button = (Button) findViewById(R.id.button);
        // Obtain views.
        errorView = (TextView) findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Binds both spinners. This must run before the submit handler can read region or
        // district.
        setRegionSpinner();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        });

        Button bdBtn = (Button) findViewById(R.id.dob);
        bdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar and DatePickerDialog both count months from zero, so cal's month is
                // passed through unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(RegisterActivity.this, R.style.MyDialogTheme,
                        new OnDateSelectListener(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeat taps cannot send duplicate requests. Every failing
                // check below re-enables it, and a sent request re-enables it through
                // onLoginComplete.
                button.setEnabled(false);
                String fname = ((EditText) findViewById(R.id.fname)).getText().toString();
                String lname = ((EditText) findViewById(R.id.lname)).getText().toString();
                String phone = ((EditText) findViewById(R.id.phone)).getText().toString();
                String email = ((EditText) findViewById(R.id.email)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                String sex;
                if (((RadioButton) findViewById(R.id.male)).isChecked()) {
                    sex = "male";
                } else {
                    sex = "female";
                }


                // Math.min keeps substring in range for input shorter than five characters; for
                // example, "071" logs "071".
                Log.d("BELRAREL", "Extrated Char : " + phone.substring(0, Math.min(5, phone.length())));


                // The first name is checked with an early return, and the rest by the chain below.
                // Only the first failing field is reported, in the order last name, phone, email,
                // date of birth, password, region, district.
                if (TextUtils.isEmpty(fname)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_firstname,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                    return;
                }

                if (TextUtils.isEmpty(lname)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_lastname,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (!Helper.isValidPhone(phone)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_phone,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (!Helper.isValidEmail(email)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_email,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(dob)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_dob,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_password,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(region)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_region,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else if (TextUtils.isEmpty(district)) {
                    Toast.makeText(RegisterActivity.this, R.string.invalid_district,
                            Toast.LENGTH_LONG).show();
                    button.setEnabled(true);
                } else {
                    // The phone is validated in its raw form but sent in the form returned by
                    // Helper.getFormattedPhone, which registerUser also uses as the username.
                    registerUser(fname, lname, Helper.getFormattedPhone(phone), email, password, sex, region, district);
                }

            }
        });


        // Looks up the device model and name asynchronously. The results land in fields that
        // registerUser reads later.
        DeviceName.with(this).request(new DeviceName.Callback() {
            @Override public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                deviceModel = info.model;
                deviceName = info.getName();
            }
        });

    }

    /**
     * Opens the region spinner's drop-down as if the spinner had been tapped. It takes a View so
     * that it matches the click-handler signature.
     */
    public void showDropDownRegion(View v) {
        regionView.performClick();
    }

    /**
     * Same as showDropDownRegion, for the district spinner.
     */
    public void showDropDownDistrict(View v) {
        districtView.performClick();
    }

    private void setFontFamily() {
        Font.initFont(this);
    }

    /**
     * Fills the region spinner from the regions array and links it to the district spinner, so a
     * region choice decides which district list is shown.
     */
    private void setRegionSpinner() {
        regionView = (Spinner) findViewById(R.id.region);
        districtView = (Spinner) findViewById(R.id.district);

        // Declared final so the anonymous listener can read it. A spinner position indexes
        // straight into this array.
        final String[] regionLists = getResources().getStringArray(R.array.regions);


        ArrayAdapter<String> regionAdapter = new ArrayAdapter<String>(this, R.layout.spinner_list_row, regionLists);

        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionView.setAdapter(regionAdapter); // Set the custom adapter to the spinner

        regionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 counts as no choice. Region becomes empty, and submission stays
                // blocked until a real row is picked.
                if (position != 0) {
                    region = regionLists[position];
                } else {
                    region = "";
                }


                // Positions 1 to 29 each load their own district array, in the same order as the
                // regions array; for example, position 2 loads dar_districts. Any other position,
                // including 0, loads the arusha_districts list.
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
                    default:
                        setDistrictSpinner(R.array.arusha_districts);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Replaces the district spinner's adapter and listener on every call, so the district list
     * always matches the last region chosen.
     */
    private void setDistrictSpinner(int districtArrayId) {

        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_list_row, getResources().getStringArray(districtArrayId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        districtView.setAdapter(adapter); // Set the custom adapter to the spinner

        districtView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because an ArrayAdapter built from a layout resource alone
                // requires that layout to be a TextView.
                TextView text = ((TextView) view);

                // As with regions, the first row counts as no choice and leaves district empty.
                if (position != 0) {
                    district = text.getText().toString();
                } else {
                    district = "";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }


    /**
     * Show the error view with the error message.
     */
    private void showLoginError(String errorMessage) {
        // The view is shown even for an empty message, and then keeps whatever text it already
        // held.
        errorView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }


    /**
     * Shared by the success path and both failure paths. It hides the progress bar and re-enables
     * the submit button that the click handler disabled.
     */
    private void onLoginComplete() {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.button).setEnabled(true);

    }

    /**
     * Builds a User from the checked form values plus dob and the device fields, then enqueues the
     * request. Retrofit delivers the callback on the main thread, so the callback can touch views
     * directly.
     */
    private void registerUser(String fname, String lname, final String phone, String email,
                              final String password, final String sex,
                              String region, String district) {

        progressBar.setVisibility(View.VISIBLE);
        User user = new User();
        user.setFirstName(fname);
        user.setLastName(lname);
        user.setPhone(phone);
        user.setEmail(email);
        // The formatted phone doubles as the username and is also passed to the activation screen
        // below.
        user.setUsername(phone);
        user.setPassword(password);
        user.setSex(sex);
        user.setRegion(region);
        user.setDistrictName(district);
        user.setDob(dob);
        user.setOs(Helper.getDeviceOsName());
        user.setGcm(Helper.getGoogleFcm());
        user.setVersion(Helper.getDeviceOsVersion());

        // Any of the three device values not yet known is replaced by a fixed literal, so none of
        // them is sent as null.
        user.setImei(deviceId != null ? deviceId : "000000000000000");
        user.setModel(deviceModel != null ? deviceModel : "");
        user.setDeviceName(deviceName != null ? deviceName : "");

        userEndpoint
                .registerUser(new UserRegisterRequest(user))
                .enqueue(new Callback<ApiResponse>() {

                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // On a successful HTTP status, the body's message is shown in a toast. The
                        // screen then hands the username to ActivationActivity and finishes, so
                        // the back key does not return to this form.
                        if (response.isSuccessful()) {
                            ApiResponse apiResponse = response.body();
                            Toast.makeText(RegisterActivity.this, "Message: " + apiResponse.getData().getMessage(), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(RegisterActivity.this, ActivationActivity.class);
                            intent.putExtra("username", phone);
                            startActivity(intent);

                            onLoginComplete();
                            finish();
                        } else {
                            //Parse Error here

                            showLoginError(ErrorUtils.parseAndGetErrorMessage(response));
                            // On a non-success status, the server's parsed error message is shown
                            // and the form keeps its values for another try.
                            onLoginComplete();


                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Reached when no HTTP response arrives at all, for example when the
                        // network is unreachable. A generic network error string is shown.
                        showLoginError(getResources().getString(R.string.network_error));
                        onLoginComplete();


                    }
                });
    }


    /**
     * Stores the chosen date both as the button label and in dob, which the submit check requires.
     */
    private class OnDateSelectListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Writing to the shared cal also makes the next dialog open on this date.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            ((Button) findViewById(R.id.dob)).setText(dobFormatter.format(cal.getTime()));

            dob = dobFormatter.format(cal.getTime());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the phone-state request is handled. The id is read only when the first result
            // is a grant; otherwise deviceId stays null.
            case REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, get device id
                    deviceId = Helper.getDeviceId(this);

                }
                break;
            }
        }
    }


}
