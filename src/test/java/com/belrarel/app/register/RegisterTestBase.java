/*
 * Helpers shared by the registration tests. open builds a screen through Robolectric's setup, type
 * and text write and read TextViews, and pick and pickBirthDate drive a spinner and the date
 * dialog and then run the main looper so their callbacks fire. next waits for the started screen
 * and checks its class and username extra. stored and user parse the server's record for USERNAME,
 * and signUp creates that account either activated or left inactive.
 */
package com.belrarel.app.register;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrarel.app.AppTestBase;
import com.belrarel.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the registration tests share: typing into the app's views, following started screens, and
 * the stand-in's accounts that earlier steps would have made.
 */
abstract class RegisterTestBase extends AppTestBase {

    /**
     * PHONE is the local form of the number and USERNAME its prefixed form, which is how usernames
     * are passed between screens.
     */
    static final String PHONE = "0712345678";
    static final String USERNAME = "+255712345678";

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a step as the step before it does, with the username. */
    <T extends Activity> T open(Class<T> screen) {
        // The Intent names the screen class itself and carries USERNAME, the extra the following
        // steps read.
        return open(screen, new Intent(app, screen).putExtra("username", USERNAME));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks a spinner row. Robolectric's shortcut reports a pick without the row's view, which
     * Android always passes, so the real selection is used.
     */
    static void pick(Activity activity, int id, int position) {
        // The property is set only for this call and cleared in finally, so other spinners keep
        // Robolectric's default behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) activity.findViewById(id)).setSelection(position);
            // Idling the main looper for 100 ms lets the posted selection callback reach the
            // activity's listener.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Sets 5 March 1990 in the dialog of the dob button. */
    static void pickBirthDate(Activity activity) {
        activity.findViewById(R.id.dob).performClick();
        // The dob click shows the dialog, so the latest dialog is that one.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(1990, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posts, so the chosen date is on the form before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen the activity starts once its request answers. */
    static Intent next(final Activity activity, Class<?> screen, String username) throws Exception {
        // An array holds the result because the anonymous Callable can only capture final locals.
        // Each poll takes the next started intent from the queue.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        assertEquals(username, next[0].getStringExtra("username"));
        return next[0];
    }

    /** What the stand-in stores for the user, or null when it holds no such user. */
    JsonObject stored() {
        String json = server.stored(USERNAME);
        // The record is null when the server holds no such user, which the tests assert directly.
        return json == null ? null : new Gson().fromJson(json, JsonObject.class);
    }

    String user(String field) {
        JsonObject user = stored().getAsJsonObject("user");
        // A missing field gives null; callers print it as "null" when they build a single string.
        return user.has(field) ? user.get(field).getAsString() : null;
    }

    /** A sign-up as the full form sends it, activated with the code sent to the user when asked. */
    void signUp(boolean activate) throws Exception {
        if (activate) {
            // The activated path goes through the base class's three-argument signUp, with a JSON
            // fragment that adds the phone to the user.
            signUp(USERNAME, "secret1", ",\"phone\":\"" + USERNAME + "\"");
        } else {
            // This path posts the user JSON straight to users with no token and sends no
            // activation code, so the record stays inactive, as the activation test asserts.
            call("POST", "users", "{\"user\":{\"username\":\"" + USERNAME + "\",\"phone\":\"" + USERNAME
                    + "\",\"password\":\"secret1\"}}", null);
        }
    }
}
