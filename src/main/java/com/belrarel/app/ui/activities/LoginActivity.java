/*
 * Collects a phone number and password, signs in through two chained API calls, then stores the
 * resulting profile before opening MainActivity. The login button calls loginUser, and the token
 * it gets feeds fetchCurrentUser. Only when the profile call succeeds are the profile fields, the
 * token and the remember-me credentials written to shared preferences. Every failing path goes
 * through showLoginError and onLoginComplete, which re-enable the form. initializeUi prefills the
 * form from those same preferences when REMEMBER_ME was saved true, and a language switch toggles
 * between "sw" and "en" and relaunches this screen in a fresh task.
 */
package com.belrarel.app.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.model.CurrentUser;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserEndpoint;
import com.belrarel.app.net.apiEndPoints.UserLoginEndpoint;
import com.belrarel.app.net.model.UserLoginRequest;
import com.belrarel.app.net.model.UserLoginResponse;
import com.belrarel.app.net.model.UserResponse;
import com.belrarel.app.utils.Font;
import com.belrarel.app.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private Button button;
    private TextView forgot,register;
    private TextView titleDesc;
    private EditText email;
    private EditText pwd;
    /**
     * Built on each login in fetchCurrentUser with the access token; it is null until the first
     * token arrives.
     */
    private UserEndpoint userEndpoint;
    /**
     * Created once in onCreate and used for the token request, which is sent without a token.
     */
    private UserLoginEndpoint loginEndpoint;
    private TextView errorView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initializeUi must follow setContentView because every findViewById in it needs the
        // inflated layout. loginEndpoint is set afterwards, which works because it is read only
        // when the button is clicked.
        initializeUi();
        loginEndpoint = ApiClientFactory.getInstance(this).getUserLoginEndpoint();
    }

    /**
     * Initializes UI
     */
    private void initializeUi(){
        button = (Button) findViewById(R.id.button);
        forgot = (TextView) findViewById(R.id.forgot);
        register = (TextView) findViewById(R.id.register);
        titleDesc = (TextView) findViewById(R.id.title_desc);
        email = (EditText) findViewById(R.id.email);
        pwd = (EditText) findViewById(R.id.password);
        errorView = (TextView) findViewById(R.id.login_error_textview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        SwitchCompat langSwitcher = (SwitchCompat) findViewById(R.id.lang_switcher);

        langSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isChecked value is ignored: the saved language alone decides the toggle, so
                // "sw" becomes "en" and "en" becomes "sw".
                String lang = LocaleManager.getLanguage(LoginActivity.this);

                switch (lang){
                    case "sw":setNewLocale("en", false);
                        break;
                    case "en":setNewLocale("sw", false);
                        break;
                    // Any other saved language throws from inside the listener, so a new language
                    // code has to be handled here before LocaleManager can return it.
                    default:throw new IllegalArgumentException(LoginActivity.this.getResources().getString(R.string.invalid_lang));
                }
            }
        });

        // Reads the same preferences store that fetchCurrentUser writes to; when REMEMBER_ME was
        // never saved, the default false leaves both fields empty.
        SharedPreferences pref = getSharedPreferences("", 0);
        boolean rememberMe = pref.getBoolean("REMEMBER_ME", false);

        if (rememberMe) {
            String username = pref.getString("ACCOUNT_USERNAME", "");
            String password = pref.getString("ACCOUNT_PASSWORD", "");
            // The stored username is the formatted phone that was sent to the API, so it is turned
            // back into the shorter form the user types; the click handler formats it again before
            // sending.
            email.setText(Helper.getPhoneWithoutCountryCode(username));
            pwd.setText(password);
        }

        CheckBox rememberMeView = (CheckBox) findViewById(R.id.rememberMe);
        // Mirrors the saved flag, so logging in again without touching the box keeps the previous
        // choice.
        rememberMeView.setChecked(rememberMe);

        setFontFamily();

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, VerificationActivity.class));
            }
        });        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = email.getText().toString();
                String password = pwd.getText().toString();

                // A blank username or password stops here with an error and no request.
                // Whitespace-only input is not empty for TextUtils.isEmpty, so it is sent.
                if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
                    showLoginError(LoginActivity.this.getResources().getString(R.string.user_credentials_required));
                } else {
                    // The box is read at click time, so the latest tick is what fetchCurrentUser
                    // persists.
                    boolean rememberMe = ((CheckBox) findViewById(R.id.rememberMe)).isChecked();
                    loginUser(Helper.getFormattedPhone(username), password, rememberMe);
                }
            }
        });
    }

    /**
     * First of two chained requests: it trades the credentials for an access token and hands the
     * token to fetchCurrentUser. The progress bar and disabled button stay that way across both
     * calls and are reset only by onLoginComplete on a terminal path, which also keeps a second
     * tap from sending a parallel login.
     */
    private void loginUser(final String username, final String password, final boolean rememberMe) {
        progressBar.setVisibility(View.VISIBLE);
        button.setEnabled(false);

        loginEndpoint.loginUser(new UserLoginRequest(username, password)).enqueue(new Callback<UserLoginResponse>() {
            @Override
            public void onResponse(Call<UserLoginResponse> call, Response<UserLoginResponse> response) {
                if (response.isSuccessful()) {
                    UserLoginResponse userLoginResponse = response.body();
                    // A 2xx reply is taken to carry data with a token. onLoginComplete is not
                    // called here because fetchCurrentUser ends the busy state.
                    String accessToken = userLoginResponse.getData().getAccessToken();
                    fetchCurrentUser(username, password, accessToken, rememberMe);
                } else {
                    // Non-2xx replies show the server's parsed message; if that message is empty,
                    // showLoginError keeps the view's earlier text.
                    showLoginError(ErrorUtils.parseAndGetErrorMessage(response));
                    onLoginComplete();
                }
            }

            @Override
            public void onFailure(Call<UserLoginResponse> call, Throwable t) {
                // onFailure covers requests that never produced an HTTP response, so a generic
                // network message is shown instead of server text.
                showLoginError(getResources().getString(R.string.network_error));
                onLoginComplete();
            }
        });
    }

    /**
     * Applies the shared font to the visible controls; it runs after initializeUi has assigned
     * every field it touches.
     */
    private void setFontFamily() {
        Font font = Font.initFont(this);
        font.setFont(new Button[]{button});
        font.setFont(titleDesc, forgot,register);
        font.setFont(new EditText[]{email, pwd});
    }

    /**
     * Always reveals the error view but replaces its text only when the message is non-empty, so a
     * blank message leaves whatever text the view held before.
     */
    private void showLoginError(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);

        if (! TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
    }

    /**
     * Ends the busy state started in loginUser; every terminal callback path calls it exactly
     * once.
     */
    private void onLoginComplete() {
        progressBar.setVisibility(View.GONE);
        button.setEnabled(true);
    }

    /**
     * Second request: fetches the profile for the same formatted username with a client bound to
     * the token. On success it writes the profile, the token and the remember-me state in one
     * editor before opening MainActivity.
     */
    private void fetchCurrentUser(final String username, final String password,
                                  final String accessToken, final boolean rememberMe) {

        userEndpoint = ApiClientFactory.getInstance(this).getUserEndpoint(accessToken);

        userEndpoint.retrieveUser(username).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful()) {
                    SharedPreferences pref = getSharedPreferences("", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    CurrentUser user = response.body().getUser();

                    // Missing values are stored as 0 or an empty string so that no null is
                    // written; for example, a profile with no dob saves DOB as an empty string.
                    editor.putInt("ID", user.getId() != null ? user.getId() : 0);
                    editor.putString("NAME", user.getName() != null ? user.getName() : "");
                    editor.putString("PHONE", user.getPhone() != null ? user.getPhone() : "");
                    editor.putString("EMAIL", user.getEmail() != null ? user.getEmail() : "");
                    editor.putString("USERNAME", user.getUsername() != null ? user.getUsername() : "");
                    editor.putString("SEX", user.getSex() != null ? user.getSex() : "");
                    editor.putString("DOB", user.getDob() != null ? user.getDob() : "");
                    editor.putString("GCM", user.getGcm() != null ? user.getGcm() : "");
                    // Region and district are stored by name only, or as an empty string when the
                    // object is absent.
                    editor.putString("REGION", user.getUserRegion() != null ?
                            user.getUserRegion().getName() : "");
                    editor.putString("DISTRICT", user.getUserDistrict() != null ?
                            user.getUserDistrict().getName() : "");
                    editor.putString("INVITATION_TOKEN", user.getInvitationToken() != null ?
                            user.getInvitationToken() : "");
                    // The invitation points key is filled from the user's shares count.
                    editor.putInt("INVITATION_POINTS", response.body().getUser().getShares() != null ?
                            response.body().getUser().getShares() : 0);
                    editor.putBoolean("REMEMBER_ME", rememberMe);
                    editor.putString("TOKEN_KEY", accessToken);

                    // Credentials are kept only when the box was ticked. Otherwise any earlier
                    // saved pair is removed, so the next launch starts with empty fields.
                    if (rememberMe) {
                        editor.putString("ACCOUNT_USERNAME", username);
                        editor.putString("ACCOUNT_PASSWORD", password);
                    } else {
                        editor.remove("ACCOUNT_USERNAME");
                        editor.remove("ACCOUNT_PASSWORD");
                    }

                    // apply writes asynchronously. After it, MainActivity is started and this
                    // screen finished, so Back does not return to the form.
                    editor.apply();
                    onLoginComplete();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    // A failed profile call writes nothing, so the preferences keep their earlier
                    // values, including any older token.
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
    private void changeLanguage(){
        
    }
    /**
     * Saves the language through LocaleManager and restarts this screen with NEW_TASK and
     * CLEAR_TASK, so the task is rebuilt under the new locale. Both callers pass false, so the
     * System.exit branch is not reached from this class, and the method always returns true.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        LocaleManager.setNewLocale(this, language);
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (restartProcess) {
            System.exit(0);
        }
        return true;
    }
}
