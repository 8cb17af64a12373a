/*
 * Background sync job that reads stored quiz logs from the content provider, groups them by course
 * and then by module, and posts the whole tree to the server in one request. onPerformSync builds
 * the tree using the lookup helpers and getLogs, records the _id of the last row read in lastId,
 * then calls syncData. The request runs asynchronously. Its success callback saves lastId and the
 * current date in preferences, and the next normal sync reads only rows whose _id is greater than
 * the saved id.
 */
package com.belrarel.app.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.model.CourseLogs;
import com.belrarel.app.model.Logs;
import com.belrarel.app.model.ModuleLogs;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.CourseEndpoint;
import com.belrarel.app.net.apiEndPoints.UserEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.SyncDataRequest;
import com.belrarel.app.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /*
    * Used in debugging statements to indicate which class the output came from.
    * */
    private static final String TAG = SyncAdapter.class.getSimpleName();
    /**
     * _id of the final cursor row in the latest pass; written in onPerformSync and read later by
     * the success callback in syncData, which stores it as the resume point.
     */
    private int lastId;

    /*
     * Contains a handle to the system content resolver for updating local
     * repository
     */
    private ContentResolver mContentResolver;
    /*
    * Handle to an app preference
    * */
    private SharedPreferences mPref;
    /**
     * Rebuilt at the start of every onPerformSync with the token read from preferences, so a
     * changed token takes effect on the next run.
     */
    private CourseEndpoint mCourseEndpoint;
    // Handle to the context object
    Context context;
    private UserEndpoint mUserEndpoint;

    /**
     * Set up the sync adapter.
     */
    public SyncAdapter(
            Context context,
            boolean autoInitialize) {
        super(context, autoInitialize);
    /*
     * If your app uses a content resolver, get an instance of it
     * from the incoming Context
     */
        this.context = context;
        mContentResolver = context.getContentResolver();
        mPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /**
     * Set up the sync adapter. This form of the
     * constructor maintains compatibility with Android 3.0
     * and later platform versions
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    /*
     * If your app uses a content resolver, get an instance of it
     * from the incoming Context
     */
        this.context = context;
        mContentResolver = context.getContentResolver();
        mPref = context.getSharedPreferences("", Context.MODE_PRIVATE);

    }
    /**
     * Called by the Android system in response to a request to run the sync adapter.
     * Reads the logs stored in the content provider, groups them by course and module
     * and sends them to the server.
     * <p>
     * <p>{@link AbstractThreadedSyncAdapter} guarantees that this will be called on a non-UI thread.
     * <p>
     * <p>The syncResult argument allows you to pass information back to the method that triggered
     * the sync.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {

        final String accessToken = mPref.getString("TOKEN_KEY","");
        mCourseEndpoint = ApiClientFactory.getInstance(context).getCourseEndpoint(accessToken);
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            // Callers can put "sync_data" = true in the extras to resend every row; if it is
            // absent or false, the run is incremental.
            boolean forceSync = extras.getBoolean("sync_data", false);
            /*Set up sync params: without a forced sync only logs newer than the last synced one are sent*/
            if(!forceSync) {
                selection = "tbl_logs._id > ?";
                // Example: if the last successful sync stored 42, only rows with _id greater than
                // 42 are read; with nothing stored, the default 0 selects every row with a
                // positive _id.
                selectionArgs = new String[]{String.valueOf(mPref.getInt("APP_LAST_SYNC_ID_KEY",0))};

            }
            // No sort order is given, so rows arrive in whatever order the provider returns, and
            // that order decides both the grouping order and which row sets lastId.
            cursor = mContentResolver.query(DbContract.LogsModule.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);
            List<CourseLogs> courseLogsList = new ArrayList<>();
            // A null or empty cursor skips the whole block, so no request is sent and the saved
            // resume point stays unchanged.
            if(cursor != null && cursor.getCount() >0) {
                while (cursor.moveToNext()) {
                    int courseId = cursor.getInt(cursor.getColumnIndexOrThrow("course_id"));
                    int moduleId = cursor.getInt(cursor.getColumnIndexOrThrow("module_id"));
                    // Rows are grouped by first appearance: rows (course 1, module 2), (course 1,
                    // module 3), (course 1, module 2) give one CourseLogs holding module 2 with
                    // two logs and module 3 with one.
                    if (!listHasCourseId(courseLogsList, courseId)) {
                        CourseLogs courseLogs = new CourseLogs();
                        ModuleLogs moduleLogs = new ModuleLogs();

                        courseLogs.setCourseId(courseId);
                        courseLogsList.add(courseLogs);

                        moduleLogs.setModuleId(cursor.getInt(cursor.getColumnIndexOrThrow("module_id")));
                        moduleLogs.setModuleName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        moduleLogs.addLogs(getLogs(cursor));
                        courseLogs.addLogs(moduleLogs);

                    } else {
                        // Non-null here because listHasCourseId has just found this id in the
                        // list.
                        CourseLogs courseLogs = getCourseLogWithId(courseLogsList, courseId);
                        ModuleLogs moduleLogs;
                        if (!listHasModuleId(courseLogs.getLogs(), moduleId)) {
                            moduleLogs = new ModuleLogs();
                            moduleLogs.setModuleId(cursor.getInt(cursor.getColumnIndexOrThrow("module_id")));
                            moduleLogs.setModuleName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                            moduleLogs.addLogs(getLogs(cursor));
                            courseLogs.addLogs(moduleLogs);
                        } else {
                            // Non-null for the same reason: listHasModuleId has confirmed that
                            // this module exists under the course.
                            moduleLogs = getModuleLogWithId(courseLogs.getLogs(), moduleId);
                            moduleLogs.addLogs(getLogs(cursor));
                        }

                    }

                    // Only the final row sets lastId, so it holds the _id of whichever row the
                    // cursor returns last.
                    if(cursor.isLast()){
                        lastId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    }
                }
                if(courseLogsList.size() > 0) {
                    syncData(courseLogsList, syncResult);
                }else{
                    Log.i(TAG,"Nothing to sync");
                }
            }
        } catch (Exception e) {
            // Any failure while querying or building the tree, including a missing column reported
            // by getColumnIndexOrThrow, ends this run with only a debug log, and no request is
            // sent.
            Log.d(TAG,e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Linear search over one course's modules; it returns null when the id is absent, so callers
     * check with listHasModuleId first.
     */
    private ModuleLogs getModuleLogWithId(List<ModuleLogs> logs, int moduleId) {
        for(ModuleLogs moduleLog:logs){
            if(moduleLog.getModuleId() == moduleId){
                return moduleLog;
            }
        }
        return null;
    }

    private CourseLogs getCourseLogWithId(List<CourseLogs> courseLogsList, int courseId) {
        for(CourseLogs courseLog:courseLogsList){
            if(courseLog.getCourseId() == courseId){
                return courseLog;
            }
        }
        return null;
    }

    /**
     * Maps the cursor's current row to one Logs entry; it reads but never moves the cursor, so the
     * caller's loop position is kept.
     */
    private Logs getLogs(Cursor cursor) {
        Gson gson = new Gson();
        Logs logs = new Logs();
        logs.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("_desc")));
        logs.setScores(cursor.getFloat(cursor.getColumnIndexOrThrow("scores")));
        logs.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        logs.setQuestionCorrectTotal(cursor.getInt(cursor.getColumnIndexOrThrow("questions_correct")));
        // The column holds a JSON array of ids, which Gson parses into a String array.
        String[] ids = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("question_correct_ids")), String[].class);
        // Copying into an ArrayList gives a resizable list; Arrays.asList alone returns a
        // fixed-size list backed by the array.
        logs.setQuestionCorrectIds(new ArrayList<>(Arrays.asList(ids)));
        logs.setQuizId(cursor.getInt(cursor.getColumnIndexOrThrow("quiz_id")));
        logs.setQuizName(cursor.getString(cursor.getColumnIndexOrThrow("quiz_name")));
        return logs;
    }
    private boolean listHasCourseId(List<CourseLogs> courseLogsList,int id){
        for(CourseLogs course:courseLogsList){
            if (course.getCourseId() == id){
                return true;
            }
        }
        return false;
    }

    private boolean listHasModuleId(List<ModuleLogs> moduleLogsList,int id){
        for(ModuleLogs module:moduleLogsList){
            if (module.getModuleId() == id){
                return true;
            }
        }
        return false;
    }

    /*Method to send Course logs to the server*/
    private void syncData(List<CourseLogs> courseLogsList, final SyncResult syncResult) {
        SyncDataRequest request = new SyncDataRequest(courseLogsList);
        // The endpoint comes from the field set in onPerformSync, so syncData must run only after
        // that assignment.
        Call<ApiResponse> call = mCourseEndpoint.syncData(request);
        // enqueue returns at once and runs the callbacks later, so onPerformSync can finish before
        // either callback updates preferences or syncResult.
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if(response.isSuccessful()){
                    Log.i(TAG,"Network synchronization complete");
                    //Update sync params
                    SharedPreferences.Editor editor = mPref.edit();
                    // lastId is saved only after a successful response, so a failed run keeps the
                    // old resume point and the same rows are sent again next time.
                    editor.putInt("APP_LAST_SYNC_ID_KEY",lastId);
                    Date date = new Date();
                    editor.putString("APP_LAST_SYNC_DATE_KEY", Helper.formatDate(date));
                    editor.apply();
                    Log.i(TAG,"Last sync logID: ("+lastId+") Completed at: "+Helper.formatDate(date));
                }else{
                    Log.e(TAG, ErrorUtils.parseAndGetErrorMessage(response));
                    // A non-success HTTP reply is reported to the framework as a database error,
                    // while a transport failure below is counted as an I/O exception.
                    syncResult.databaseError = true;
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e(TAG,"Error reading from network: " + t.toString());
                syncResult.stats.numIoExceptions++;
            }
        });
    }

}
