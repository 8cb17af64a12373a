/*
 * Drives MainActivity and the screens it opens against the StubServer. Each test signs a user up
 * over HTTP, signs in through LoginActivity, then opens tabs and taps views, dialogs and popup
 * menus. It then checks what is shown, what is started, what the content providers store and what
 * the server keeps. Network answers arrive through the main looper, so every step that waits on
 * one goes through waitFor, by way of shown, finish or confirm. Each read of Robolectric's queue
 * of started intents takes the next one, so checks of what was started must follow the taps in
 * order.
 */
package com.belrarel.app.courses;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrarel.app.AppTestBase;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.ui.activities.CoursePreviewActivity;
import com.belrarel.app.ui.activities.LoginActivity;
import com.belrarel.app.ui.activities.MainActivity;
import com.belrarel.app.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three tabs of MainActivity, course preview and download, invitations and the
 * restore of a user's courses, each started from MainActivity as sign-in opens it.
 */
public class CoursesTest extends AppTestBase {

    /**
     * newUser signs up with this password and signIn types it, so every user here signs in with
     * it.
     */
    private static final String PASSWORD = "pass1234";

    @Test
    public void browseServerCourses() throws Exception {
        newUser("0712000010");
        MainActivity main = signIn("0712000010");
        ListView list = list(tab(main, 0));
        assertEquals("Poultry Keeping", text(list.getChildAt(0), R.id.textView6));
        assertEquals(2, list.getCount());
        // A user with nothing stored on the server is expected to get no dialog after sign-in.
        assertNull(ShadowDialog.getLatestDialog());

        pick(list.getChildAt(0).findViewById(R.id.popup), R.id.action_review);
        // Review starts an activity that carries the course id in the _CID extra, which is 1 for
        // the first row.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("_CID", 0));
        pick(list.getChildAt(0).findViewById(R.id.popup), R.id.action_share);
        assertTrue(shared(main).contains("Poultry Keeping"));

        tab(main, 0).getView().findViewById(R.id.faq_layout).performClick();
        assertEquals("FAQActivity", started(main));
        tab(main, 0).getView().findViewById(R.id.textView6).performClick();
        assertEquals("HelpCenterActivity", started(main));

        // A MainActivity built after the language change loads its list again, and its first row
        // has the Swahili name.
        LocaleManager.setNewLocale(app, "sw");
        ListView swahili = list(tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 0));
        assertEquals("Ufugaji wa Kuku", text(swahili.getChildAt(0), R.id.textView6));
    }

    @Test
    public void previewJoinDownloadsEveryCourseAndOpensModules() throws Exception {
        newUser("0712000011");
        MainActivity main = signIn("0712000011");
        // The row's button queues the intent that build() then uses to open CoursePreviewActivity.
        list(tab(main, 0)).getChildAt(0).findViewById(R.id.button).performClick();
        CoursePreviewActivity preview = build(main, CoursePreviewActivity.class);
        // The preview's module rows also arrive from the server, so the layout is waited on like a
        // list.
        LinearLayout modules = shown((LinearLayout) preview.findViewById(R.id.objective));
        assertEquals(2, modules.getChildCount());
        assertEquals("Feeding", text(modules.getChildAt(1), R.id.a_module));

        // Join ends in finish(), and the test waits for that before it checks the store.
        finish(preview, R.id.join);
        assertEquals(1, shadowOf(preview).getNextStartedActivity().getIntExtra("_CID", 0));
        // Joining one course downloads all of them: 3 courses and their 5 modules end up in the
        // providers, and the server records downloads of ids 1, 2 and 3.
        assertEquals(3, count(DbContract.Course.CONTENT_URI));
        assertEquals(5, count(DbContract.Module.CONTENT_URI));
        assertTrue(server.stored("+255712000011").contains("\"downloads\":[1,2,3]"));

        // Progress made in course 1, then course 3 deleted and joined again: Join opens course 3
        // and course 1 keeps its progress.
        ContentValues progress = new ContentValues();
        progress.put("studied", 1);
        // Course 1 is marked as studied directly through the provider.
        resolver.update(DbContract.Course.CONTENT_URI, progress, "_id=?", new String[]{"1"});
        // The course is deleted through its item URI, which is the table URI with the id appended.
        resolver.delete(Uri.withAppendedPath(DbContract.Course.CONTENT_URI, "3"), null, null);
        preview = Robolectric.buildActivity(CoursePreviewActivity.class,
                new Intent().putExtra("_CID", 3)).setup().get();
        finish(preview, R.id.join);
        assertEquals(3, shadowOf(preview).getNextStartedActivity().getIntExtra("_CID", 0));
        // The count is back at 3 and course 1 still has studied=1, so the second download left
        // course 1's progress as it was.
        assertEquals(3, count(DbContract.Course.CONTENT_URI));
        assertEquals(1, count(DbContract.Course.CONTENT_URI, "studied=1"));

        CoursePreviewActivity stored = Robolectric.buildActivity(CoursePreviewActivity.class,
                new Intent().putExtra("_CID", 1)).setup().get();
        // For a course that is already stored, the preview finishes during setup and goes on to
        // ModulesActivity.
        assertTrue(stored.isFinishing());
        assertEquals("ModulesActivity", started(stored));
    }

    @Test
    public void invitationIsSharedAcceptedAndCounted() throws Exception {
        newUser("0712000012");
        MainActivity inviter = signIn("0712000012");
        // The invite button asks the server for a token, which lands in the INVITATION_TOKEN
        // preference; the wait ends once that preference is non-empty.
        tab(inviter, 0).getView().findViewById(R.id.invite_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs().getString("INVITATION_TOKEN", "").isEmpty();
            }
        });
        String token = prefs().getString("INVITATION_TOKEN", "");
        // The share chooser's text carries that same token.
        assertTrue(shared(inviter).contains(token));

        // A newly registered user is asked for a code; a wrong one is refused and asked again.
        newUser("0712000013");
        // Setting APP_REGISTER_KEY to true makes this sign-in count as the first one after
        // registering.
        prefs().edit().putBoolean("APP_REGISTER_KEY", true).commit();
        signIn("0712000013");
        // Ticking "do not show again" keeps the prompt away, as Skip does; unticking undoes it.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.setPromptCheckBoxChecked(true);
        // While the box is ticked, a second MainActivity shows no new dialog, so the latest dialog
        // is still the first prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        prompt.setPromptCheckBoxChecked(false);
        accept("WRONG1");
        assertEquals("Invalid invitation token", ShadowToast.getTextOfLatestToast());
        // After a refused code, the next MainActivity prompts again, so accept() finds a fresh
        // dialog showing.
        Robolectric.buildActivity(MainActivity.class).setup();
        accept(token);
        assertEquals("Invitation accepted", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("APP_ACCEPT_INVITATION_KEY", false));
        // Accepting credits the inviter on the server, whose stored record counts one share.
        assertTrue(server.stored("+255712000012").contains("\"shares\":1"));

        // The inviter signs in again, and the read-more dialog is expected to report the one
        // point.
        inviter = signIn("0712000012");
        tab(inviter, 0).getView().findViewById(R.id.invite_readmore).performClick();
        assertTrue(text(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), R.id.invite_point_title)
                .contains("You have 1 invitation points"));
    }

    @Test
    public void restoreBringsBackCoursesProgressAndLogs() throws Exception {
        // The access token from sign-up lets the test call the API as this user before the app
        // ever signs in.
        String token = newUser("0712000014");
        // On an earlier install the user downloaded the courses and the sync uploaded a passed quiz.
        call("GET", "courses/download", null, token);
        call("POST", "users/me/courses/uploadstudyhistory", "{\"courseLogs\":[{\"courseId\":1,\"logs\":[{\"moduleId\":1,"
                + "\"moduleName\":\"Housing\",\"logs\":[{\"id\":1,\"desc\":\"Housing Quiz\",\"scores\":80,"
                + "\"questionCorrectTotal\":4,\"questionCorrectIds\":[\"1\",\"2\",\"3\",\"4\"],\"quizId\":1}]}]}]}", token);

        signIn("0712000014");
        // The restore offer appears only after the server answers, so the test waits for any
        // dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // Ticking "do not show again" stops the offer; unticking brings it back.
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        offer.setPromptCheckBoxChecked(true);
        // Here the preference is read with true as its default, so false can only come from the
        // value that ticking the box stored.
        assertFalse(prefs().getBoolean("APP_DATA_RESTORED_KEY", true));
        offer.setPromptCheckBoxChecked(false);
        assertTrue(prefs().getBoolean("APP_DATA_RESTORED_KEY", true));
        // Confirming runs the restore, and the toast it ends with is what confirm() waits for.
        confirm();
        assertEquals(app.getString(R.string.course_saved_message), ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(DbContract.Course.CONTENT_URI));
        assertEquals(5, count(DbContract.Module.CONTENT_URI));
        // The uploaded quiz comes back as one passed log scoring 80, and module 1 is marked
        // complete with that score.
        assertEquals(1, count(DbContract.Logs.CONTENT_URI, "module_id=1 AND status='PASS' AND scores=80"));
        assertEquals(1, count(DbContract.Module.CONTENT_URI, "_id=1 AND completion=1 AND score=80"));
        // The progress belongs to the course studied, not to the other one.
        assertEquals(1, count(DbContract.Course.CONTENT_URI, "studied>0"));
        assertEquals(1, count(DbContract.Course.CONTENT_URI, "_id=1 AND studied=1 AND average_score=80"));
        // After a restore the offer stays off, just as with a ticked box.
        assertEquals(false, prefs().getBoolean("APP_DATA_RESTORED_KEY", true));
    }

    @Test
    public void myCoursesOfTheLanguageWithProgressAndActions() throws Exception {
        newUser("0712000016");
        // Both courses were joined; a passed first module started course 1.
        stored(1, "Poultry Keeping", 1, 1);
        stored(2, "Ufugaji wa Kuku", 2, 0);
        MainActivity main = signIn("0712000016");
        ListView list = list(tab(main, 1));
        // Only the course of the current language is listed, so one row shows of the two stored.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        // With studied 1 and no_of_modules 2, the row is expected to read 50%.
        assertEquals("Progress: 50%", text(row, R.id.progress));
        row.findViewById(R.id.button).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("_CID", 0));

        pick(row.findViewById(R.id.popup), R.id.action_share);
        assertTrue(shared(main).contains("Poultry Keeping"));
        pick(row.findViewById(R.id.popup), R.id.action_activity_logs);
        assertEquals("LogsActivity", started(main));
        pick(row.findViewById(R.id.popup), R.id.action_scores);
        // The stored average_score of 80 is shown with one decimal place.
        assertEquals("Your average score: 80.0", text(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), R.id.score_text));
        pick(row.findViewById(R.id.popup), R.id.action_syc);
        assertEquals(app.getString(R.string.sync_message), ShadowToast.getTextOfLatestToast());
        // The sync action is expected to leave exactly one sync request for the app's account on
        // the provider's authority.
        assertEquals(1, ShadowContentResolver.getStatus(new Account(Constants.ACCOUNT, Constants.ACCOUNT_TYPE),
                "com.belrarel.app.provider").syncRequests);

        // A started course is kept; the Swahili list's course, not started, is deleted.
        pick(row.findViewById(R.id.popup), R.id.action_delete);
        // The delete dialog's own confirm button carries out the request, not a MaterialDialog
        // action button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(app.getString(R.string.course_delete_not_allowed), ShadowToast.getTextOfLatestToast());
        LocaleManager.setNewLocale(app, "sw");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row = list(tab(main, 1)).getChildAt(0);
        assertEquals("Ufugaji wa Kuku", text(row, R.id.textView6));
        pick(row.findViewById(R.id.popup), R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Course 2, never started, is gone from the store, leaving course 1 as the only row.
        assertEquals(0, count(DbContract.Course.CONTENT_URI, "_id=2"));
        assertEquals(1, count(DbContract.Course.CONTENT_URI));
    }

    @Test
    public void grantsTabShowsItsText() throws Exception {
        newUser("0712000017");
        View grants = tab(signIn("0712000017"), 2).getView();
        // The first TextView found depth-first in the tab's view holds the grants text.
        assertEquals(app.getString(R.string.grants_none), find(grants, TextView.class).getText().toString());
    }

    /** A course row as joining it stored it, with the progress a first passed module leaves. */
    private void stored(int id, String name, int lang, int started) {
        // status and studied both take started, average_score is 80 when started and 0 otherwise,
        // and _index follows the id.
        ContentValues course = new ContentValues();
        course.put("_id", id);
        course.put("name", name);
        course.put("lang_id", lang);
        course.put("_index", id);
        course.put("no_of_modules", 2);
        course.put("status", started);
        course.put("studied", started);
        course.put("average_score", 80 * started);
        course.put("created_at", "Mon, Jan 15, 2024");
        course.put("downloaded_at", "Wed, Dec 16, 2026");
        resolver.insert(DbContract.Course.CONTENT_URI, course);
    }

    private static void accept(String token) throws Exception {
        // Fails at once if no dialog is showing, rather than typing into one already dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText(token);
        confirm();
    }

    /** Taps the latest dialog's positive button and waits for the toast it leads to. */
    private static void confirm() throws Exception {
        // The reset comes first so the wait cannot end on a toast left by an earlier step.
        ShadowToast.reset();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    /** Taps the button and waits until the activity finishes. */
    private static void finish(final Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private String newUser(String phone) throws Exception {
        // Drops the leading 0 and adds "+255": "0712000010" becomes "+255712000010", which is the
        // username server.stored looks up. Returns the access token from sign-in.
        return signUp("+255" + phone.substring(1), PASSWORD, "");
    }

    /** Signs in through LoginActivity and opens the MainActivity it starts. */
    private MainActivity signIn(String phone) throws Exception {
        // The phone number is typed into the R.id.email field, and the shared password into
        // R.id.password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        finish(login, R.id.button);
        // MainActivity is built from the intent LoginActivity started, so it gets the same extras
        // a real sign-in passes.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static Fragment tab(MainActivity main, int position) {
        // Selecting the page and then idling lets the pager create and attach the fragment before
        // it is asked for.
        main.getmViewPager().setCurrentItem(position);
        shadowOf(getMainLooper()).idle();
        // instantiateItem hands back the fragment the pager holds for that position.
        return (Fragment) main.getmViewPager().getAdapter().instantiateItem(main.getmViewPager(), position);
    }

    /** The tab's course list once its rows are shown. */
    private static ListView list(Fragment tab) throws Exception {
        return shown((ListView) tab.getView().findViewById(R.id.listView));
    }

    /** The group once the rows that arrive from the server are shown in it. */
    private static <T extends ViewGroup> T shown(final T group) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any child counts, so the wait ends with the first row shown; with none, waitFor
                // fails the test after 10 s.
                return group.getChildCount() > 0;
            }
        });
        return group;
    }

    /** Opens a row's popup menu and taps the item in the menu window it shows. */
    private static void pick(View popup, int itemId) {
        popup.performClick();
        shadowOf(getMainLooper()).idle();
        // The popup menu opens in a window of its own, and the last root view registered is that
        // newest window.
        String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
        ListView menu = find(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]), ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicking through the ListView runs the menu's own item handler, as a tap would.
                menu.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached when the menu lacks the item, for example when an id from another menu is
        // passed.
        throw new AssertionError("no menu item");
    }

    /**
     * Searches depth-first in child order; the first match wins, and null means there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Activity> T build(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Uses the same name and mode as the activities' own preference reads, so it sees what they
     * store.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("", 0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the share chooser the activity started. */
    private static String shared(Activity activity) {
        // The chooser wraps the share intent in EXTRA_INTENT, and the text is read from that inner
        // intent.
        return ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
    }

    private int count(Uri uri, String... where) {
        // Only the first where argument is used, with no selection args; with none, every row is
        // counted.
        Cursor c = resolver.query(uri, null, where.length > 0 ? where[0] : null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String started(Activity activity) {
        // The greedy pattern removes everything up to the last dot, so
        // com.belrarel.app.ui.activities.FAQActivity gives FAQActivity.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
