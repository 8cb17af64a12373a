/*
 * Walks the signed-in side of the app from the launcher: schema creation, sign-in and remembered
 * credentials, language switching, MainActivity's toolbar menu, and the help and terms screens.
 * Each flow opens a screen with the intent the previous one started, taken through the local next
 * helper, which both consumes that intent and checks its target class. createUser sets up an
 * active account first. openLogin and signIn then reach MainActivity the way a user would, so
 * later assertions see the preferences that sign-in writes.
 */
package com.belrarel.app.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.app.App;
import com.belrarel.app.AppTestBase;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.DbHelper;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.model.Course;
import com.belrarel.app.ui.activities.AboutActivity;
import com.belrarel.app.ui.activities.FAQActivity;
import com.belrarel.app.ui.activities.FAQAnswerActivity;
import com.belrarel.app.ui.activities.HelpCenterActivity;
import com.belrarel.app.ui.activities.LoginActivity;
import com.belrarel.app.ui.activities.MainActivity;
import com.belrarel.app.ui.activities.NotificationsActivity;
import com.belrarel.app.ui.activities.ProfileActivity;
import com.belrarel.app.ui.activities.RegisterActivity;
import com.belrarel.app.ui.activities.SettingsActivity;
import com.belrarel.app.ui.activities.Terms;
import com.belrarel.app.ui.activities.UserGuideActivity;
import com.belrarel.app.ui.fragments.CoursesUploadedFragment;
import com.belrarel.app.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, sign in, language switch, MainActivity's menu, help and terms.
 */
public class SignInJobsTest extends AppTestBase {

    /**
     * PHONE is the local form a user types; USERNAME is the international form that the account
     * and preferences hold.
     */
    private static final String PHONE = "0712345678";
    private static final String USERNAME = "+255712345678";
    private static final String PASSWORD = "secret1";

    @Test
    public void startOpensLauncherUnderAppWithLocaleAndBuildsSchema() throws Exception {
        SharedPreferences pref = app.getSharedPreferences("", 0);
        // commit writes synchronously, so the language is already stored when the launcher screen
        // is created below.
        pref.edit().putString(Constants.LANGUAGE_KEY, "sw").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be UserGuideActivity.
        assertEquals(UserGuideActivity.class.getName(), launch.getComponent().getClassName());
        Activity guide = open(UserGuideActivity.class, launch);
        assertTrue(guide.getApplication() instanceof App);
        // The stored language, not the device default, sets the screen's locale.
        assertEquals("sw", guide.getResources().getConfiguration().locale.getLanguage());

        // Querying through the content provider makes it open the database, which creates the file
        // and its tables.
        resolver.query(DbContract.Course.CONTENT_URI, null, null, null, null).close();
        File file = app.getDatabasePath("belrarel.db");
        // Opening the file directly and reading sqlite_master checks the tables that really exist,
        // apart from the helper's own bookkeeping.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        Set<String> tables = new HashSet<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        db.close();
        // DbHelper.Tables must have exactly 13 public fields, so adding a table means changing
        // this count. Every field's static value must also be the name of an existing table.
        assertEquals(13, DbHelper.Tables.class.getFields().length);
        for (Field table : DbHelper.Tables.class.getFields()) {
            assertTrue(table.get(null) + " missing", tables.contains((String) table.get(null)));
        }
    }

    @Test
    public void signInStoresProfileAndRemembersOrForgetsCredentials() throws Exception {
        createUser();
        final LoginActivity login = openLogin();
        final TextView error = (TextView) login.findViewById(R.id.login_error_textview);
        login.findViewById(R.id.button).performClick();
        // Empty fields are rejected on the screen itself, and no screen is started.
        assertEquals(app.getString(R.string.user_credentials_required), error.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.email)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.button).performClick();
        // The wrong-password message arrives asynchronously, so the test polls for it instead of
        // checking at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getText().toString().startsWith("Wrong phone number or password");
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn(login, true);
        SharedPreferences pref = app.getSharedPreferences("", 0);
        // A successful sign-in stores a token and the profile fields under fixed preference keys.
        // The name and region come from the fields createUser supplied.
        assertFalse(pref.getString("TOKEN_KEY", "").isEmpty());
        assertEquals("Asha Juma", pref.getString("NAME", ""));
        assertEquals(USERNAME, pref.getString("USERNAME", ""));
        assertEquals("Arusha", pref.getString("REGION", ""));
        // With remember checked, the password is kept under ACCOUNT_PASSWORD.
        assertEquals(PASSWORD, pref.getString("ACCOUNT_PASSWORD", ""));

        LoginActivity again = openLogin();
        // The remembered login is shown back in the typed PHONE form, with the checkbox still
        // ticked.
        assertEquals(PHONE, ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.rememberMe)).isChecked());
        signIn(again, false);
        // Signing in with remember unchecked drops the stored username and writes REMEMBER_ME as
        // false; the true default makes an absent key fail.
        assertFalse(pref.contains("ACCOUNT_USERNAME"));
        assertFalse(pref.getBoolean("REMEMBER_ME", true));
    }

    @Test
    public void languageSwitchesRestartScreensAndCourseListFollows() throws Exception {
        createUser();
        LoginActivity login = openLogin();
        ((SwitchCompat) login.findViewById(R.id.lang_switcher)).toggle();
        // The switch stores the new language at once, then restarts LoginActivity, whose intent is
        // opened next.
        assertEquals("sw", LocaleManager.getLanguage(app));
        login = open(LoginActivity.class, next(login, LoginActivity.class));
        assertEquals("sw", login.getResources().getConfiguration().locale.getLanguage());
        MainActivity main = signIn(login, false);
        // The course list is loaded in the current language, so the first course name comes back
        // in Swahili here and in English after the next switch.
        assertEquals("Ufugaji wa Kuku", firstCourse(main));

        // In MainActivity the switch lives in the lang_switcher menu item's action view rather
        // than in the layout.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ((SwitchCompat) menu.findItem(R.id.lang_switcher).getActionView()
                .findViewById(R.id.switchForActionBar)).toggle();
        assertEquals("en", LocaleManager.getLanguage(app));
        main = open(MainActivity.class, next(main, MainActivity.class));
        assertEquals("Poultry Keeping", firstCourse(main));

        // Switched back to Swahili from SettingsActivity, both restarted screens are Swahili,
        // Android's own texts included.
        Activity settings = open(SettingsActivity.class, null);
        ((SwitchCompat) settings.findViewById(R.id.lang_switcher)).toggle();
        assertEquals("sw", LocaleManager.getLanguage(app));
        // The settings switch starts both SettingsActivity and MainActivity, in that order, and
        // each next call consumes one of them.
        Activity[] restarted = {open(SettingsActivity.class, next(settings, SettingsActivity.class)),
                open(MainActivity.class, next(settings, MainActivity.class))};
        for (Activity screen : restarted) {
            assertEquals("sw", screen.getResources().getConfiguration().locale.getLanguage());
            // Even Android's own cancel text is translated, so the locale reaches the framework's
            // resources too.
            assertEquals("Ghairi", screen.getString(android.R.string.cancel));
        }
    }

    @Test
    public void menuOpensScreensAndLogoutForgetsCredentials() throws Exception {
        createUser();
        MainActivity main = signIn(openLogin(), true);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // items and screens are parallel arrays: the menu item at each index must start the screen
        // at the same index.
        int[] items = {R.id.action_settings, R.id.action_about, R.id.action_notifications, R.id.action_profile};
        Class<?>[] screens = {SettingsActivity.class, AboutActivity.class, NotificationsActivity.class,
                ProfileActivity.class};
        Intent shown = null;
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            // next consumes each started intent, so every round sees only its own. shown is left
            // holding the ProfileActivity intent.
            shown = next(main, screens[i]);
        }
        Activity profile = open(ProfileActivity.class, shown);
        // The profile shows the name saved at sign-in.
        assertEquals("Name: Asha Juma", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        // AboutActivity needs no extras, so it is built without an intent.
        Activity about = open(AboutActivity.class, null);
        assertEquals("Version 1", ((TextView) about.findViewById(R.id.version)).getText().toString());

        menu.performIdentifierAction(R.id.action_faq, 0);
        // Clicking list row 0 opens the answer screen with the first entries of faq_questions and
        // faq_answers, so the two arrays must stay in step.
        Activity faq = open(FAQActivity.class, next(main, FAQActivity.class));
        ((ListView) faq.findViewById(R.id.lview)).performItemClick(null, 0, 0);
        Activity answer = open(FAQAnswerActivity.class, next(faq, FAQAnswerActivity.class));
        assertEquals(app.getResources().getStringArray(R.array.faq_questions)[0],
                ((TextView) answer.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.faq_answers)[0],
                ((TextView) answer.findViewById(R.id.answer)).getText().toString());

        // Logout returns to the guide and removes all three remembered-credential keys, even after
        // a sign-in that remembered them.
        menu.performIdentifierAction(R.id.action_logout, 0);
        next(main, UserGuideActivity.class);
        SharedPreferences pref = app.getSharedPreferences("", 0);
        assertFalse(pref.contains("ACCOUNT_USERNAME") || pref.contains("ACCOUNT_PASSWORD") || pref.contains("REMEMBER_ME"));
    }

    @Test
    public void supportTextOpensHelpCenterAndRegisterTermsOpenTerms() throws Exception {
        createUser();
        // textView6 inside CoursesUploadedFragment is the support text that opens the help center.
        MainActivity main = signIn(openLogin(), false);
        ((TextView) uploadedFragment(main).getView().findViewById(R.id.textView6)).performClick();
        Activity help = open(HelpCenterActivity.class, next(main, HelpCenterActivity.class));
        help.findViewById(R.id.phone).performClick();
        // The phone row dials Constants.PHONE_SUPPORT through a tel: URI.
        assertEquals("tel:" + Constants.PHONE_SUPPORT, shadowOf(help).getNextStartedActivity().getData().toString());

        Activity guide = open(UserGuideActivity.class, null);
        guide.findViewById(R.id.register).performClick();
        Activity register = open(RegisterActivity.class, next(guide, RegisterActivity.class));
        register.findViewById(R.id.terms).performClick();
        Activity terms = open(Terms.class, next(register, Terms.class));
        // Terms shows terms_condition rendered from HTML, so both sides are compared as plain
        // text.
        assertEquals(Html.fromHtml(app.getString(R.string.terms_condition)).toString(),
                ((TextView) terms.findViewById(R.id.terms)).getText().toString());
    }

    /** Registers and activates, leaving the stand-in with an active user. */
    private void createUser() throws Exception {
        // The fragment begins with a comma and carries the phone, names and region that the
        // sign-in assertions later read back from preferences.
        signUp(USERNAME, PASSWORD, ",\"phone\":\"" + USERNAME
                + "\",\"firstName\":\"Asha\",\"lastName\":\"Juma\",\"region\":\"Arusha\"");
    }

    /**
     * The login screen is reached through the guide's login button, so it gets the intent the app
     * itself builds.
     */
    private LoginActivity openLogin() {
        Activity guide = open(UserGuideActivity.class, null);
        guide.findViewById(R.id.login).performClick();
        return open(LoginActivity.class, next(guide, LoginActivity.class));
    }

    /**
     * Fills in PHONE and PASSWORD, sets remember as asked, presses sign in and returns the
     * MainActivity it starts.
     */
    private MainActivity signIn(final LoginActivity login, boolean remember) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        ((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(remember);
        login.findViewById(R.id.button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so next below can still take
                // it and check its class.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return open(MainActivity.class, next(login, MainActivity.class));
    }

    /** The screen the app started last, checked to be the expected one, as the app joins it. */
    private static Intent next(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so two calls never see the same
        // start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the screen through create, start and resume, so its views and listeners are
        // ready on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Finds the course list tab among MainActivity's fragments, and fails the test if it is not
     * there.
     */
    private static CoursesUploadedFragment uploadedFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CoursesUploadedFragment) {
                return (CoursesUploadedFragment) f;
            }
        }
        throw new AssertionError("no course list tab");
    }

    private static String firstCourse(MainActivity main) throws Exception {
        final AdapterView<?> list = (AdapterView<?>) uploadedFragment(main).getView().findViewById(R.id.listView);
        // The adapter is set only once the courses have loaded, so the test waits for it before
        // reading row 0.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return ((Course) list.getAdapter().getItem(0)).getName();
    }
}
