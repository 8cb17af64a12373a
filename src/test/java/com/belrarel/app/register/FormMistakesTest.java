/*
 * Each test opens one or two registration screens with the username in the Intent, fills them with
 * a single bad value, and calls submit. submit presses the button, reads the error from the error
 * label or, when that is hidden, from the latest toast, and asserts that no next screen started.
 * Afterwards stored or user reads the server's record back to show that nothing changed. Steps
 * that need an existing account first call signUp, activated or not.
 */
package com.belrarel.app.register;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.belrarel.app.R;
import com.belrarel.app.ui.activities.ActivationActivity;
import com.belrarel.app.ui.activities.ChangePasswordActivity;
import com.belrarel.app.ui.activities.ForgotActivity;
import com.belrarel.app.ui.activities.NextUserDataActivity;
import com.belrarel.app.ui.activities.NidaRegistrationActivity;
import com.belrarel.app.ui.activities.RegisterActivity;
import com.belrarel.app.ui.activities.UserDataActivity;
import com.belrarel.app.ui.activities.VerificationActivity;
import com.raycoarana.codeinputview.CodeInputView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * One harmless mistake per registration form: the form says what is wrong and goes nowhere, and
 * the stand-in keeps what it held.
 */
public class FormMistakesTest extends RegisterTestBase {

    /** Submits the form and checks the message it shows and that no screen follows. */
    private void submit(Activity form, String message) {
        form.findViewById(R.id.button).performClick();
        // Some forms show errors in the label and others by toast; checking the label first lets
        // one helper serve both.
        String shown = form.findViewById(R.id.login_error_textview).isShown()
                ? text(form, R.id.login_error_textview) : ShadowToast.getTextOfLatestToast();
        assertEquals(message, shown);
        // getNextStartedActivity returns null only if the refused submit started no screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void fullFormWithoutBirthDateSendsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RegisterActivity form = open(RegisterActivity.class);
        type(form, R.id.fname, "Asha");
        type(form, R.id.lname, "Juma");
        type(form, R.id.phone, PHONE);
        type(form, R.id.email, "asha@example.com");
        type(form, R.id.password, "secret1");
        // Every field but the birth date is filled, so invalid_dob is the only error the form can
        // give. A null stored record shows that no sign-up request was sent.
        submit(form, app.getString(R.string.invalid_dob));
        assertNull(stored());
    }

    @Test
    public void activationRefusesAnEmptyOrWrongCode() throws Exception {
        signUp(false);
        final ActivationActivity activation = open(ActivationActivity.class, new Intent()
                .putExtra("username", USERNAME).putExtra("forgot", true));
        // An empty code is refused on the screen itself, so the message comes at once from
        // resources.
        submit(activation, app.getString(R.string.account_activation_error));

        ((CodeInputView) activation.findViewById(R.id.code)).setCode(code(USERNAME).equals("000000") ? "111111" : "000000");
        activation.findViewById(R.id.button).performClick();
        // A wrong code is refused only after the server answers, so the test waits for the label.
        // The message is checked against a literal, not a string resource.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activation.findViewById(R.id.login_error_textview).isShown();
            }
        });
        assertEquals("Wrong activation code", text(activation, R.id.login_error_textview));
        assertNull(shadowOf(activation).getNextStartedActivity());
        // The account is still inactive after the failed attempt.
        assertFalse(stored().get("active").getAsBoolean());
    }

    @Test
    public void profileFormsRefuseAMissingNameOrUnequalPasswords() throws Exception {
        signUp(true);
        UserDataActivity names = open(UserDataActivity.class);
        type(names, R.id.fname, "Neema");
        pickBirthDate(names);
        // The first name and birth date are set and only the last name is empty, so
        // invalid_lastname is the error expected.
        submit(names, app.getString(R.string.invalid_lastname));

        NextUserDataActivity details = open(NextUserDataActivity.class);
        type(details, R.id.email, "neema@example.com");
        type(details, R.id.password, "newpass");
        type(details, R.id.passwordAgain, "newpas");
        submit(details, app.getString(R.string.not_equal_password));
        // firstName and email are absent from the record, so user gives "null" for each, and the
        // password is still the one from sign-up.
        assertEquals("null null secret1", user("firstName") + " " + user("email") + " " + user("password"));
    }

    @Test
    public void nationalIdFormsRefuseAPhoneWithCountryCodeOrShortId() throws Exception {
        VerificationActivity verification = open(VerificationActivity.class);
        // A phone with its country code is refused, even though the sign-up stores that same
        // number in prefixed form.
        type(verification, R.id.phone, "255712345678");
        submit(verification, app.getString(R.string.invalid_phone));
        assertNull(stored());

        signUp(false);
        NidaRegistrationActivity nida = open(NidaRegistrationActivity.class);
        type(nida, R.id.national_id, "1990030512345000012");
        submit(nida, app.getString(R.string.invalid_national_id));
        // nid is absent from the record, so the refused form sent nothing.
        assertNull(user("nid"));
    }

    @Test
    public void passwordResetFormsRefuseAShortPhoneOrUnequalPasswords() throws Exception {
        signUp(true);
        ForgotActivity forgot = open(ForgotActivity.class);
        // Nine digits are one short of a valid local number.
        type(forgot, R.id.phone, "071234567");
        submit(forgot, app.getString(R.string.invalid_phone));

        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.password, "fresh22");
        type(change, R.id.passwordAgain, "fresh2");
        submit(change, app.getString(R.string.not_equal_password));
        // The password stays the one from sign-up, so neither refused form reached the server.
        assertEquals("secret1", user("password"));
    }
}
