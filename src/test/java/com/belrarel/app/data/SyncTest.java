/*
 * Runs the app's real sync path. The service behind the framework's SyncAdapter intent is built
 * from the manifest and bound, and its binder is told to start a sync; the test then reads what
 * the server holds for the user. Before each test the service's static adapter is cleared, a
 * sign-up token is committed to preferences, and three modules with one quiz each are inserted.
 * Tests add log rows and call sync with the id of the last log it should store. The upload groups
 * logs by course id and then by module, and the stored last id makes a later sync send only newer
 * logs.
 */
package com.belrarel.app.data;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Process;

import com.belrarel.app.AppTestBase;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.sync.SyncService;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Quiz logs stored by earlier steps are uploaded by the SyncAdapter that the manifest's
 * sync service hands to the framework, for the app's sync account.
 */
public class SyncTest extends AppTestBase {

    private static final String USER = "0712345678";
    private SharedPreferences mPref;

    @Before
    public void signedIn() throws Exception {
        // The service keeps one adapter per process; each test is a new process.
        Field adapter = SyncService.class.getDeclaredField("sSyncAdapter");
        // The field is private and static, so it is made accessible and set on a null target;
        // without the reset, an adapter built for an earlier test's app would be reused.
        adapter.setAccessible(true);
        adapter.set(null, null);

        mPref = app.getSharedPreferences("", 0);
        // commit writes the token before any sync runs, whereas apply could still be pending when
        // the adapter reads it.
        mPref.edit().putString(Constants.TOKEN_KEY, signUp(USER, "pw", "")).commit();

        // Two modules of course 1, one of course 2, each with its quiz, as a download stores them
        int[][] modules = {{11, 1}, {12, 1}, {21, 2}};
        for (int[] m : modules) {
            ContentValues module = new ContentValues();
            module.put("_id", m[0]);
            module.put("name", "Module " + m[0]);
            module.put("course_id", m[1]);
            resolver.insert(DbContract.Module.CONTENT_URI, module);
            ContentValues quiz = new ContentValues();
            // Each quiz id is its module id times ten, so module 11 gets quiz 110; addLog uses the
            // same rule, which makes every log join both tables.
            quiz.put("_id", m[0] * 10);
            quiz.put("name", "Quiz " + m[0]);
            quiz.put("module_id", m[0]);
            resolver.insert(DbContract.Quiz.CONTENT_URI, quiz);
        }
    }

    @Test
    public void syncUploadsLogsGroupedByCourseAndModule() throws Exception {
        // Logs get ids 1 to 4 in this order, which is why sync waits for last id 4.
        addLog(11);
        addLog(11);
        addLog(12);
        addLog(21);

        sync(4);

        JsonObject logs = uploaded();
        // The upload has one key per course, "1" and "2". Course 1 lists modules 11 and 12 in that
        // order, module 11 holds both of its logs, and the module and quiz names come from the
        // joined rows.
        assertEquals(2, logs.size());
        JsonArray course1 = logs.getAsJsonArray("1");
        assertEquals(2, course1.size());
        JsonObject module11 = course1.get(0).getAsJsonObject();
        assertEquals(11, module11.get("moduleId").getAsInt());
        assertEquals("Module 11|Quiz 11", module11.get("moduleName").getAsString() + "|"
                + module11.getAsJsonArray("logs").get(0).getAsJsonObject().get("quizName").getAsString());
        assertEquals(2, module11.getAsJsonArray("logs").size());
        assertEquals(12, course1.get(1).getAsJsonObject().get("moduleId").getAsInt());
        assertEquals(1, course1.get(1).getAsJsonObject().getAsJsonArray("logs").size());
        assertEquals(1, logs.getAsJsonArray("2").size());
        // The last sync date is stored as today's date through the same Helper.formatDate the app
        // uses.
        assertEquals(Helper.formatDate(new Date()), mPref.getString(Constants.APP_LAST_SYNC_DATE_KEY, null));
    }

    @Test
    public void secondSyncSendsOnlyNewerLogs() throws Exception {
        addLog(11);
        addLog(21);
        // The first sync sends logs 1 and 2 and stores 2 as the last id; the log added next
        // becomes id 3.
        sync(2);
        addLog(11);

        sync(3);

        JsonArray course1 = uploaded().getAsJsonArray("1");
        assertEquals(2, course1.size());
        // The second module entry of course 1 carries only log 3, and course 2 still has one
        // entry, so logs 1 and 2 were not sent again.
        JsonArray sent = course1.get(1).getAsJsonObject().getAsJsonArray("logs");
        assertEquals(1, sent.size());
        assertEquals(3, sent.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(1, uploaded().getAsJsonArray("2").size());
    }

    /** A submitted quiz's log row, as QuizActivity stores it. */
    private void addLog(int moduleId) {
        ContentValues log = new ContentValues();
        log.put("module_id", moduleId);
        log.put("quiz_id", moduleId * 10);
        log.put("scores", 50f);
        log.put("question_correct_ids", "[\"1\",\"2\"]");
        log.put("status", Constants.PASS);
        resolver.insert(DbContract.Logs.CONTENT_URI, log);
    }

    /**
     * Binds the service that answers the framework's sync intent and starts a sync on its binder
     * as the system does, for the account the app's sync requests name; waits until the upload
     * answered and the last synced id was stored.
     */
    private void sync(final int lastId) throws Exception {
        Account account = Helper.createSyncAccount(app);
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        // The service class is looked up through the SyncAdapter action in the manifest rather
        // than named, so the test fails if the manifest does not declare it.
        ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                .create().get();
        // The calling uid is set to the system's so the adapter's binder accepts startSync as a
        // call from the system.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(intent))
                .startSync(null, Constants.AUTHORITY, account, new Bundle());
        // The sync runs on the adapter's own thread; one sync at a time.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads named SyncAdapterThread are joined so the upload has finished before the
            // preferences are polled.
            if (thread.getName().startsWith("SyncAdapterThread")) {
                thread.join();
            }
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the sync has stored anything the default 0 is read, which never equals a
                // last id here, since ids start at 1.
                return mPref.getInt(Constants.APP_LAST_SYNC_ID_KEY, 0) == lastId;
            }
        });
    }

    private JsonObject uploaded() {
        // Only the logs object of the user's stored record is returned; the parse assumes a record
        // exists, which sign-up in signedIn ensures.
        return new Gson().fromJson(server.stored(USER), JsonObject.class).getAsJsonObject("logs");
    }
}
