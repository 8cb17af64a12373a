/*
 * Takes course 1 from joining to booking a practical, one screen at a time. Each step checks what
 * the screen shows, what it stores through the content provider, and what reaches server.stored.
 * Each test calls join first, then opens screens with intents built by screen or taken through
 * next, while mOpen pauses and stops the previous screen as real navigation would. takeQuiz
 * answers questions by looking up each one's stored answer, so scores follow from the picks at 10
 * marks per right answer. The rule tests at the end cover scoring, progress updates, rotation and
 * the quiz gate.
 */
package com.belrarel.app.study;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrarel.app.AppTestBase;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.ui.activities.*;
import com.belrarel.app.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Studying course 1 (Housing, then Feeding, its last module) as CoursePreviewActivity's Join
 * stores it, and the scoring, progress and quiz-gate rules.
 */
public class StudyTest extends AppTestBase {

    /**
     * Written without the plus sign, in the form server.stored is queried with.
     */
    private static final String USER = "255712345678";
    /**
     * The controller of the screen opened last, kept so open can stop it and turn can recreate it.
     */
    private ActivityController<? extends Activity> mOpen;

    /** Loaders then load as they start and deliver in that order, so a screen settles predictably. */
    @Before
    public void loadInline() {
        // AsyncTasks then run on the calling thread as soon as they are executed.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    @Test
    public void modulesListShowsProgressAndOpensThePreview() throws Exception {
        ModulesActivity modules = open(ModulesActivity.class, join());
        View row = row(modules, 2);
        assertEquals("Poultry Keeping", text(modules, R.id.course_heading));
        // Nothing is studied yet, so the count is 0 of the course's 2 modules.
        assertEquals("0 of 2 modules studied", text(modules, R.id.more_details));
        // row(modules, 2) returns the first of the two rows, Housing. With no attempt yet, its
        // score button reads N/A.
        assertEquals("Housing|Not started|N/A", text(row, R.id.largeText) + "|" + text(row, R.id.status)
                + "|" + text(row, R.id.button1));
        row.findViewById(R.id.listText).performClick();
        // Tapping a row's text opens that module's preview, carrying its id as _MID.
        assertStarted(ModulePreviewActivity.class, "_MID", 1, next());
    }

    @Test
    public void modulePreviewShowsTheObjectiveAndOpensTheNotes() throws Exception {
        join();
        final Activity preview = open(ModulePreviewActivity.class, screen(ModulePreviewActivity.class, "_MID", 1));
        final ViewGroup objectives = (ViewGroup) preview.findViewById(R.id.objective);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Picasso shows the image it fetched in a drawable of its own; its placeholder and
                // error image are the app's resources.
                Object image = ((ImageView) preview.findViewById(R.id.imageView1)).getDrawable();
                return objectives.getChildCount() == 2 && image != null
                        && image.getClass().getSimpleName().equals("PicassoDrawable");
            }
        });
        assertEquals("A good poultry house", text(preview, R.id.left));
        assertEquals("This module shows how to build a safe house for chickens.", text(preview, R.id.textView2));
        // The objective text sits in the second child of the objective group.
        assertEquals("Keep the house clean and airy.", text(objectives.getChildAt(1), R.id.a_module));
        preview.findViewById(R.id.start).performClick();
        assertStarted(NotesActivity.class, "_MID", 1, next());
    }

    @Test
    public void notesShowPagesInPositionOrderAndOpenTheQuiz() throws Exception {
        join();
        NotesActivity notes = notes(1);
        ViewGroup first = (ViewGroup) page(notes, 0).findViewById(R.id.template);
        // Pages are numbered from 1 in the footer, so pager index 0 reads Page 1.
        assertEquals("Page 1 of 2", text(page(notes, 0), R.id.middle));
        assertEquals("Choosing the place", text(first.getChildAt(0), R.id.heading));
        assertEquals("Build the house on high ground away from floods.", text(first.getChildAt(1), R.id.paragraph));
        // The template builds one child per content block, in order: heading, paragraph, then
        // image.
        assertTrue(first.getChildAt(2).findViewById(R.id.img) instanceof ImageView);
        page(notes, 0).findViewById(R.id.next).performClick();
        assertEquals(1, ((ViewPager) notes.findViewById(R.id.container)).getCurrentItem());
        // On the last page the next button becomes the quiz button.
        assertEquals("Take the quiz", text(page(notes, 1), R.id.next));
        page(notes, 1).findViewById(R.id.next).performClick();
        assertStarted(QuizActivity.class, "_MID", 1, next());
    }

    @Test
    public void quizSubmitLogsTheScoreAndOpensTheResults() throws Exception {
        join();
        // Picks 1 to 4 answer the first four questions right, so the score is 4 × 10 = 40.
        Intent results = takeQuiz(1, 1, 2, 3, 4);
        assertStarted(QuizResultsActivity.class, "_MID", 1, results);
        assertEquals(40, results.getIntExtra("TOTAL_SCORE", -1));
        assertEquals(1, results.getIntExtra("_TID", -1));
        assertEquals(Arrays.asList(1, 2, 3, 4), results.getIntegerArrayListExtra("CORRECT_QNS_ID"));
        // Log row 1 holds the status, score, count of right answers, their ids, the module's quiz
        // id and a description.
        assertEquals("PASS|40|4|[1,2,3,4]|1|Housing Quiz: you scored 40 marks.", value(DbContract.Logs.CONTENT_URI, 1,
                "status", "scores", "questions_correct", "question_correct_ids", "quiz_id", "_desc"));
        // Running the main looper lets any posted work reach the sync request before its count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A nonzero syncRequests for the default account and the app's provider authority means
        // submitting the quiz asked for a sync.
        assertTrue(ShadowContentResolver.getStatus(new Account("default_account", "com.belrarel"),
                "com.belrarel.app.provider").syncRequests > 0);
    }

    @Test
    public void resultsShowTheMissedAnswersRateTheCourseAndBookThePractical() throws Exception {
        join();
        Activity results = results(takeQuiz(1, 1, 2, 3, 4));
        // The course row is updated after the results screen opens, so the test polls it.
        waitFor(course("studied", "1"));
        assertTrue(text(results, R.id.status).startsWith("Congratulations"));
        assertEquals("Correct answers: 4 (10 marks each)", text(results, R.id.score_text));
        ViewGroup missedTrueOrFalse = (ViewGroup) results.findViewById(R.id.trueorfalse);
        // Missed questions are listed by kind: two multiple-choice rows and four true-or-false
        // rows.
        assertEquals(2, ((ViewGroup) results.findViewById(R.id.multiple)).getChildCount());
        assertEquals(4, missedTrueOrFalse.getChildCount());
        View missed = missedTrueOrFalse.getChildAt(3);
        assertEquals("Chickens like wet floors.", text(missed, R.id.qn));
        // A missed row shows the right answer checked, here False for the fourth true-or-false
        // question.
        assertTrue(((RadioButton) missed.findViewById(R.id.falseCheck)).isChecked());
        // A passed module that is not the course's last leads back to the module list.
        assertEquals("Next module", text(results, R.id.btnQz));
        results.findViewById(R.id.btnQz).performClick();
        Intent modules = next();
        assertStarted(ModulesActivity.class, "_CID", 1, modules);
        Activity list = open(ModulesActivity.class, modules);
        View row = row(list, 2);
        // The passed module now counts, and its row reads Completed and Passed.
        assertEquals("1 of 2 modules studied", text(list, R.id.more_details));
        assertEquals("Completed|Passed", text(row, R.id.status) + "|" + text(row, R.id.button1));
        row.findViewById(R.id.button2).performClick();
        // The score button shows the stored score as a float, so 40 becomes 40.0.
        assertEquals("Score: 40.0", ShadowToast.getTextOfLatestToast());

        // Module 2 is the course's last; five right answers pass it and set the course status to
        // 2.
        results = results(takeQuiz(2, 1, 2, 3, 4, 5));
        waitFor(course("status", "2"));
        // Counting every dialog shown proves the rating prompt appeared exactly once.
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog.findViewById(R.id.ratingBar) != null ? 1 : 0;
        }
        assertEquals(1, shown);
        MaterialDialog rating = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.getCustomView().findViewById(R.id.ratingBar)).setRating(4);
        rating.getActionButton(DialogAction.POSITIVE).performClick();
        // Rating 4 is saved on course row 1 and appears in the server's stored data as {"1":4}.
        waitFor(course("rating", "4"));
        assertTrue(server.stored(USER).contains("\"ratings\":{\"1\":4}"));
        // After the last module, the button leads to booking instead.
        assertEquals("Book a practical", text(results, R.id.btnQz));
        results.findViewById(R.id.btnQz).performClick();
        assertStarted(BookingActivity.class, "_CID", 1, next());
    }

    @Test
    public void bookingSendsTheChosenDateAndMarksTheCourseBooked() throws Exception {
        join();
        ContentValues average = new ContentValues();
        average.put("average_score", 45);
        // With no selection, the update sets average_score on every course row; BookingActivity
        // shows it as 45.0.
        resolver.update(DbContract.Course.CONTENT_URI, average, null, null);
        final Activity booking = open(BookingActivity.class, screen(BookingActivity.class, "_CID", 1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The button stays disabled until the dates have loaded.
                return booking.findViewById(R.id.btnQz).isEnabled();
            }
        });
        Spinner dates = (Spinner) booking.findViewById(R.id.spinner);
        assertEquals(3, dates.getAdapter().getCount());
        assertEquals("Your average score: 45.0", text(booking, R.id.average_score));
        dates.setSelection(1);
        // Advancing the main looper 100 ms lets the spinner deliver the selection before the
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        booking.findViewById(R.id.btnQz).performClick();
        // Booking sets booked to 1 and status to 2 on the course row.
        waitFor(course("booked", "1"));
        assertEquals("2", value(DbContract.Course.CONTENT_URI, 1, "status"));
        // Spinner index 1 is sent as dateId 2, together with the average score and that date.
        assertTrue(server.stored(USER).contains("\"score\":45.0,\"dateId\":2,\"date\":\"2026-03-16\""));
        // Confirming the booking dialog returns to the module list.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertStarted(ModulesActivity.class, "_CID", 1, next());
    }

    @Test
    public void logsListTheCourseQuizLogs() throws Exception {
        join();
        takeQuiz(1, 1, 2, 3, 4);
        View row = row(open(LogsActivity.class, screen(LogsActivity.class, "_CID", 1)), 1);
        // The quiz log row gives the module's title, the log description and Passed.
        assertEquals("Housing|Housing Quiz: you scored 40 marks.|Passed", text(row, R.id.textHead) + "|"
                + text(row, R.id.textDesc) + "|" + text(row, R.id.button1));
        row.findViewById(R.id.button2).performClick();
        assertEquals("Score: 40.0", ShadowToast.getTextOfLatestToast());

        // Course 3, with no quiz taken, lists none of course 1's logs.
        ListView other = (ListView) open(LogsActivity.class, screen(LogsActivity.class, "_CID", 3))
                .findViewById(R.id.lview);
        // The idle lets the course 3 loader finish, so an empty list means a loaded empty cursor
        // rather than one that never arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((CursorAdapter) other.getAdapter()).getCursor());
        assertEquals(0, other.getCount());
    }

    /** Rule: a right answer adds 10 and its question id; answering it otherwise takes both back. */
    @Test
    public void quizScoresOnlyTheRightAnswersStillChecked() throws Exception {
        join();
        // 30 for the first three, then the first answered wrong, and a wrong fourth.
        Intent results = takeQuiz(1, 1, 2, 3, -1, -4);
        assertEquals(20, results.getIntExtra("TOTAL_SCORE", -1));
        assertEquals(Arrays.asList(2, 3), results.getIntegerArrayListExtra("CORRECT_QNS_ID"));
    }

    /** Rule: a first attempt and a failed one's retry update module and course; the last module ends it. */
    @Test
    public void resultsUpdateProgressOnFirstAttemptRetryAndLastModule() throws Exception {
        join();
        // One right answer gives 10, a FAIL with completion 1, and the course takes status 1 and
        // average 10.
        Activity results = results(takeQuiz(1, 1));
        waitFor(course("studied", "1"));
        assertEquals("FAIL|10|1", value(DbContract.Module.CONTENT_URI, 1, "status", "score", "completion"));
        assertEquals("1|10", value(DbContract.Course.CONTENT_URI, 1, "status", "average_score"));
        // A failed module offers a retry through its preview.
        assertEquals("Repeat the module", text(results, R.id.btnQz));
        results.findViewById(R.id.btnQz).performClick();
        assertStarted(ModulePreviewActivity.class, "_MID", 1, next());

        // The passing retry replaces the module's 10 with 40, and the course average follows it
        // rather than mixing both attempts.
        results(takeQuiz(1, 1, 2, 3, 4));
        waitFor(course("average_score", "40"));
        assertEquals("PASS|40", value(DbContract.Module.CONTENT_URI, 1, "status", "score"));

        // One right answer on module 2 gives 10, so the course average is (40 + 10) / 2 = 25.
        results = results(takeQuiz(2, 1));
        waitFor(course("average_score", "25"));
        assertEquals("2|2", value(DbContract.Course.CONTENT_URI, 1, "status", "studied"));
        assertEquals("FAIL", value(DbContract.Module.CONTENT_URI, 2, "status"));
        // A failed last module gets no rating prompt, the MaterialDialog seen when the course is
        // passed.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Repeat the module", text(results, R.id.btnQz));
    }

    /** Rule: a turned screen shows its rows again from the cursors its loaders kept. */
    @Test
    public void turnedScreensShowTheirRowsAgain() throws Exception {
        row(open(ModulesActivity.class, join()), 2);
        // The recreated module list shows its heading again from the kept cursor.
        assertEquals("Poultry Keeping", text(turn(), R.id.course_heading));

        open(ModulePreviewActivity.class, screen(ModulePreviewActivity.class, "_MID", 1));
        final Activity preview = turn();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) preview.findViewById(R.id.objective)).getChildCount() == 2;
            }
        });
        assertEquals("A good poultry house", text(preview, R.id.left));

        final QuizActivity quiz = open(QuizActivity.class, screen(QuizActivity.class, "_MID", 1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return questions(quiz).size() == Constants.TOTAL_QUESTION_PER_MODULE;
            }
        });
        // The quiz rebuilt after turning lists every question again.
        final Activity turnedQuiz = turn();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return questions(turnedQuiz).size() == Constants.TOTAL_QUESTION_PER_MODULE;
            }
        });

        results(takeQuiz(1, 1, 2, 3, 4));
        waitFor(course("studied", "1"));
        Activity results = turn();
        // The turned results screen still lists the six missed questions from the 40-mark attempt,
        // and its average matches the course row.
        assertEquals(6, questions(results).size());
        assertEquals("Course average: 40.0", text(results, R.id.average_score));
        assertEquals("40", value(DbContract.Course.CONTENT_URI, 1, "average_score"));
    }

    /** Rule: a module's quiz opens only when the module before it passed. */
    @Test
    public void notesOpenTheQuizOnlyAfterThePrecedingModulePassed() throws Exception {
        join();
        // Module 1 is set to no status, to FAIL and to PASS in turn, and module 2's quiz button is
        // tried after each.
        for (String status : new String[]{null, "FAIL", "PASS"}) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            resolver.update(DbContract.Module.CONTENT_URI, values, "_id=?", new String[]{"1"});
            // Clearing toasts keeps a message from an earlier round from satisfying this round's
            // check.
            ShadowToast.reset();
            page(notes(2), 1).findViewById(R.id.next).performClick();
            if (status == null || status.equals("FAIL")) {
                assertEquals("Pass the previous module before you take this quiz.", ShadowToast.getTextOfLatestToast());
                // A blocked quiz starts no screen.
                assertNull(shadowOf(app).getNextStartedActivity());
            } else {
                assertStarted(QuizActivity.class, "_MID", 2, next());
            }
        }
    }

    /**
     * Signs a user up and in on the stand-in, keeps the token as sign-in does and joins course 1 on
     * CoursePreviewActivity; returns the ModulesActivity intent that Join starts.
     */
    private Intent join() throws Exception {
        // signUp's result is kept as TOKEN_KEY, as sign-in would keep it, before any course screen
        // opens.
        app.getSharedPreferences("", 0).edit().putString("TOKEN_KEY", signUp(USER, "secret", "")).commit();
        open(CoursePreviewActivity.class, screen(CoursePreviewActivity.class, "_CID", 1))
                .findViewById(R.id.join).performClick();
        // Join starts ModulesActivity; next waits for that intent and returns it.
        return next();
    }

    private NotesActivity notes(int moduleId) throws Exception {
        final NotesActivity notes = open(NotesActivity.class, screen(NotesActivity.class, "_MID", moduleId));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page(notes, 1) != null;
            }
        });
        return notes;
    }

    /** The view of the notes page at a pager index, or null before it is built. */
    private static View page(NotesActivity notes, int index) {
        // FragmentPagerAdapter tags its pages android:switcher:<container id>:<index>, so a page
        // is found by its position.
        Fragment page = notes.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + index);
        return page == null ? null : page.getView();
    }

    /**
     * Opens a module's quiz as NotesActivity does, checks the stored right answer of the i-th
     * question on screen for each i in picks (a wrong option for -i) and submits it.
     */
    private Intent takeQuiz(int moduleId, int... picks) throws Exception {
        final QuizActivity quiz = open(QuizActivity.class, screen(QuizActivity.class, "_MID", moduleId));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return questions(quiz).size() == Constants.TOTAL_QUESTION_PER_MODULE;
            }
        });
        for (int pick : picks) {
            // A pick of n or -n refers to the n-th question in the order questions returns.
            View question = questions(quiz).get(Math.abs(pick) - 1);
            // The question's stored row is found by its displayed text.
            Cursor c = resolver.query(DbContract.Question.CONTENT_URI, null, "qn=?",
                    new String[]{text(question, R.id.qn)}, null);
            c.moveToFirst();
            String answer = c.getString(c.getColumnIndexOrThrow("answer"));
            c.close();
            // True-or-false answers are stored as True or False, multiple-choice ones as a single
            // letter a to d.
            boolean trueOrFalse = answer.length() > 1;
            int[] options = trueOrFalse ? new int[]{R.id.trueCheck, R.id.falseCheck} : new int[]{R.id.a, R.id.b, R.id.c, R.id.d};
            int index = trueOrFalse ? (answer.equals("True") ? 0 : 1) : answer.charAt(0) - 'a';
            // A negative pick clicks the option after the right one, wrapping around. Answer d
            // (index 3) gives (3 + 1) % 4 = 0, option a, and True flips to False.
            question.findViewById(options[pick > 0 ? index : (index + 1) % options.length]).performClick();
        }
        quiz.findViewById(R.id.btnQz).performClick();
        // Submitting asks for confirmation, which is accepted before the results screen starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        return next();
    }

    private static List<View> questions(Activity quiz) {
        List<View> list = new ArrayList<>();
        // Multiple-choice rows come first, then true-or-false, so pick numbers follow that order.
        for (int id : new int[]{R.id.multiple, R.id.trueorfalse}) {
            ViewGroup group = (ViewGroup) quiz.findViewById(id);
            for (int i = 0; i < group.getChildCount(); i++) {
                list.add(group.getChildAt(i));
            }
        }
        return list;
    }

    private Activity results(Intent intent) throws Exception {
        final Activity results = open(QuizResultsActivity.class, intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty average score is taken as the sign that the results have loaded.
                return text(results, R.id.average_score).length() > 0;
            }
        });
        return results;
    }

    /** Builds a screen and stops the one before, as leaving it would. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Pausing and stopping the previous screen keeps only one screen resumed, as leaving it
        // would.
        if (mOpen != null) {
            mOpen.pause().stop();
        }
        mOpen = Robolectric.buildActivity(screen, intent).setup();
        return screen.cast(mOpen.get());
    }

    /** Turns the open screen: it is rebuilt as on a rotation, keeping its loaders. */
    private Activity turn() {
        mOpen.recreate();
        // Idling delivers what the kept loaders post to the rebuilt screen before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return mOpen.get();
    }

    private Intent screen(Class<?> screen, String extra, int id) {
        return new Intent(app, screen).putExtra(extra, id);
    }

    private Intent next() throws Exception {
        // A one-element array lets the anonymous Callable hand the intent out; each poll consumes
        // whatever start it finds.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void assertStarted(Class<?> screen, String extra, int id, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extra reads as -1 and fails the check.
        assertEquals(id, intent.getIntExtra(extra, -1));
    }

    /** The first row of the screen's list, once it shows n rows. */
    private static View row(Activity screen, final int n) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.lview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for exactly n children means the list is laid out before its first row
                // is read.
                return list.getChildCount() == n;
            }
        });
        return list.getChildAt(0);
    }

    private static String text(Object parent, int id) {
        // Accepts either a screen or a view as the place to look up the TextView.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The row's columns joined with '|'. */
    private String value(Uri uri, int id, String... columns) {
        Cursor c = resolver.query(uri, columns, "_id=?", new String[]{"" + id}, null);
        StringBuilder sb = new StringBuilder();
        // Calling moveToFirst in the loop condition leaves the result empty when no row has that
        // id. Columns come back in the order asked.
        for (int i = 0; c.moveToFirst() && i < columns.length; i++) {
            sb.append(i > 0 ? "|" : "").append(c.getString(i));
        }
        c.close();
        return sb.toString();
    }

    private Callable<Boolean> course(final String column, final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares course 1's column as a string, so numbers are given as text, for
                // example "40".
                return expected.equals(value(DbContract.Course.CONTENT_URI, 1, column));
            }
        };
    }
}
