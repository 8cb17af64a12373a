/*
 * Drives each registration screen the way a user would, starting from the screen that leads to it.
 * Each test checks which screen starts next, the fields that user(...) and stored() read back, and
 * the flags left in shared preferences. Every screen is opened with the exact intent the previous
 * screen started, so any extras the app puts on those intents reach the next screen as they would
 * on a device. The next helper returns that started intent, which later steps reuse.
 */
package com.belrarel.app.register;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belrarel.app.R;
import com.belrarel.app.ui.activities.ActivationActivity;
import com.belrarel.app.ui.activities.ChangePasswordActivity;
import com.belrarel.app.ui.activities.ForgotActivity;
import com.belrarel.app.ui.activities.LoginActivity;
import com.belrarel.app.ui.activities.NextUserDataActivity;
import com.belrarel.app.ui.activities.NidaRegistrationActivity;
import com.belrarel.app.ui.activities.RegisterActivity;
import com.belrarel.app.ui.activities.UserDataActivity;
import com.belrarel.app.ui.activities.UserGuideActivity;
import com.belrarel.app.ui.activities.VerificationActivity;
import com.raycoarana.codeinputview.CodeInputView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each registration step from the screen where the user starts it to the next screen.
 */
public class RegistrationJobsTest extends RegisterTestBase {

    @Test
    public void fullFormRegistersTheUserAndOpensActivation() throws Exception {
        // Granted before any screen opens, so the form runs with phone-state permission already
        // held and no permission request interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UserGuideActivity guide = open(UserGuideActivity.class, null);
        guide.findViewById(R.id.register).performClick();
        // getNextStartedActivity hands over and removes the intent that the guide's register
        // button started, so the form is built from the app's own intent.
        RegisterActivity form = open(RegisterActivity.class, shadowOf(guide).getNextStartedActivity());
        type(form, R.id.fname, "Asha");
        type(form, R.id.lname, "Juma");
        type(form, R.id.phone, PHONE);
        type(form, R.id.email, "asha@example.com");
        type(form, R.id.password, "secret1");
        pickBirthDate(form);
        // The region list order matters: index 2 must be the region asserted below, while index 1
        // elsewhere in this file yields Arusha. The district index picks within the chosen region.
        pick(form, R.id.region, 2);
        pick(form, R.id.district, 1);
        form.findViewById(R.id.button).performClick();

        // next's third argument is USERNAME for every step except the final password change, which
        // passes null.
        next(form, ActivationActivity.class, USERNAME);
        // The form finishes itself after a successful submit, so Back does not return to it.
        assertTrue(form.isFinishing());
        // Sex is expected as male although this form never picks one, so that is the value sent
        // when the field is left alone. The birth date is whatever pickBirthDate sets.
        assertEquals("Asha Juma " + USERNAME + " asha@example.com male 1990-03-05 Dar es Salaam Ilala",
                user("firstName") + " " + user("lastName") + " " + user("phone") + " " + user("email") + " "
                        + user("sex") + " " + user("dob") + " " + user("region") + " " + user("districtName"));
        // The os and version fields carry the running device's Build.BRAND and
        // Build.VERSION.RELEASE, which here are Robolectric's values.
        assertEquals(Build.BRAND + " " + Build.VERSION.RELEASE, user("os") + " " + user("version"));
        // A fresh sign-up stays inactive until the activation code is entered.
        assertFalse(stored().get("active").getAsBoolean());
    }

    @Test
    public void activationFillsInTheCodeAndOpensProfile() throws Exception {
        // After signUp(false), active is asserted true only after the button press below, so
        // activation is what flips it.
        signUp(false);
        final ActivationActivity activation = open(ActivationActivity.class);
        final String code = code(USERNAME);
        // The test never types the code. The activation screen fills it into the code view on its
        // own, and waitFor polls until it matches code(USERNAME).
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.equals(((CodeInputView) activation.findViewById(R.id.code)).getCode());
            }
        });
        activation.findViewById(R.id.button).performClick();

        next(activation, UserDataActivity.class, USERNAME);
        assertTrue(stored().get("active").getAsBoolean());
    }

    @Test
    public void profileStepOneSendsNamesSexAndBirthDate() throws Exception {
        signUp(true);
        UserDataActivity profile = open(UserDataActivity.class);
        type(profile, R.id.fname, "Neema");
        type(profile, R.id.lname, "Mushi");
        // Clicking the female option must override the default that the full form sends.
        profile.findViewById(R.id.female).performClick();
        pickBirthDate(profile);
        profile.findViewById(R.id.button).performClick();

        next(profile, NextUserDataActivity.class, USERNAME);
        assertEquals("Neema Mushi female 1990-03-05",
                user("firstName") + " " + user("lastName") + " " + user("sex") + " " + user("dob"));
    }

    @Test
    public void profileStepTwoCompletesRegistration() throws Exception {
        signUp(true);
        NextUserDataActivity profile = open(NextUserDataActivity.class);
        type(profile, R.id.email, "neema@example.com");
        type(profile, R.id.password, "newpass");
        type(profile, R.id.passwordAgain, "newpass");
        pick(profile, R.id.region, 1);
        pick(profile, R.id.district, 1);
        profile.findViewById(R.id.button).performClick();

        // Finishing the profile returns to the guide with FLAG_ACTIVITY_CLEAR_TOP. The flag is
        // tested by masking, since other bits may be set too.
        Intent next = next(profile, UserGuideActivity.class, USERNAME);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The preferences file named "" must hold APP_REGISTER_KEY as true; the false default
        // makes a missing key fail.
        assertTrue(app.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("APP_REGISTER_KEY", false));
        // The password is stored exactly as typed, along with the region and district the spinners
        // picked.
        assertEquals("neema@example.com newpass Arusha Arusha City",
                user("email") + " " + user("password") + " " + user("region") + " " + user("districtName"));
    }

    @Test
    public void nationalIdRegistrationFromTheLoginScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.register).performClick();
        VerificationActivity verification = open(VerificationActivity.class, shadowOf(login).getNextStartedActivity());
        type(verification, R.id.phone, PHONE);
        verification.findViewById(R.id.button).performClick();

        NidaRegistrationActivity nida = open(NidaRegistrationActivity.class,
                next(verification, NidaRegistrationActivity.class, USERNAME));
        // PHONE was typed but USERNAME is stored, so the verification screen converts the number
        // before sending it.
        assertEquals(USERNAME, user("phone"));
        type(nida, R.id.national_id, "19900305123450000123");
        nida.findViewById(R.id.button).performClick();

        next(nida, NextUserDataActivity.class, USERNAME);
        // The national id string is stored unchanged, and the same submit marks the user verified.
        assertEquals("19900305123450000123", user("nid"));
        assertTrue(stored().get("verified").getAsBoolean());
    }

    @Test
    public void forgotPasswordResetsItWithTheCode() throws Exception {
        signUp(true);
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.forgot).performClick();
        ForgotActivity forgot = open(ForgotActivity.class, shadowOf(login).getNextStartedActivity());
        type(forgot, R.id.phone, PHONE);
        forgot.findViewById(R.id.button).performClick();

        Intent next = next(forgot, ActivationActivity.class, USERNAME);
        // The forgot extra tells ActivationActivity that it is resetting a password rather than
        // activating an account.
        assertTrue(next.getBooleanExtra("forgot", false));
        ActivationActivity activation = open(ActivationActivity.class, next);
        CodeInputView codeView = (CodeInputView) activation.findViewById(R.id.code);
        // Unlike after sign-up, the code is not filled in for a reset, so the test sets it itself.
        assertEquals("", codeView.getCode());
        codeView.setCode(code(USERNAME));
        activation.findViewById(R.id.button).performClick();

        ChangePasswordActivity change = open(ChangePasswordActivity.class,
                next(activation, ChangePasswordActivity.class, USERNAME));
        type(change, R.id.password, "fresh22");
        type(change, R.id.passwordAgain, "fresh22");
        change.findViewById(R.id.button).performClick();

        // After the change the app returns to the guide, again clearing the screens above it.
        next = next(change, UserGuideActivity.class, null);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("fresh22", user("password"));
    }
}
