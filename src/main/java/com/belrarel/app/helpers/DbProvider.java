/*
 * Exposes the app's SQLite tables through an Android content provider: URI_MATCHER turns each
 * request URI into an integer code, and URI_CODE_TABLE_MAP turns that code into the table the
 * operation runs on. Table URIs such as "courses" act on a whole table with the caller's
 * selection. Row URIs such as "courses/#" act on the single row whose _id is the last path
 * segment. The "module-logs" URI can only be read, and it answers with a join of logs, modules and
 * quizzes. query registers each cursor on its URI and insert, update and delete notify the URI
 * they were given; bulkInsert and applyBatch wrap the inherited per-row handling in one database
 * transaction.
 */
package com.belrarel.app.helpers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbProvider extends ContentProvider {
     //Constants
    private static final String TAG = DbProvider.class.getSimpleName();

    /**
     * Codes 100 to 119 come in pairs: an even code for a whole table and the next odd code for one
     * row of that table.
     */
    private static final int CODE_ALL_COURSES = 100;
    private static final int CODE_COURSE_ID = 101;
    private static final int CODE_ALL_MODULES = 102;
    private static final int CODE_MODULE_ID = 103;
    private static final int CODE_ALL_NOTES = 104;
    private static final int CODE_NOTES_ID = 105;
    private static final int CODE_ALL_PAGES = 106;
    private static final int CODE_PAGE_ID = 107;
    private static final int CODE_ALL_PARAGRAPHS = 108;
    private static final int CODE_PARAGRAPH_ID = 109;
    private static final int CODE_ALL_IMAGES = 110;
    private static final int CODE_IMAGE_ID = 111;
    private static final int CODE_ALL_HEADINGS = 112;
    private static final int CODE_HEADING_ID = 113;
    private static final int CODE_ALL_QUIZES = 114;
    private static final int CODE_QUIZ_ID = 115;
    private static final int CODE_ALL_QUESTIONS = 116;
    private static final int CODE_QUESTION_ID = 117;
    private static final int CODE_ALL_MODULE_OBJECTIVES = 118;
    private static final int CODE_MODULE_OBJECTIVE_ID = 119;

    /**
     * In this range the objectives and logs pairs keep the even/odd pattern, but notifications use
     * 205 for a row and 206 for the table, and 204 has no row form, so switches must test the
     * named constants and never parity.
     */
    private static final int CODE_ALL_OBJECTIVES = 200;
    private static final int CODE_OBJECTIVE_ID = 201;
    private static final int CODE_ALL_LOGS = 202;
    private static final int CODE_LOGS_ID = 203;
    /**
     * CODE_MODULE_LOGS has no entry in URI_CODE_TABLE_MAP and only query handles it. insert,
     * delete and update reject it with IllegalArgumentException, and getType returns null for it.
     */
    private static final int CODE_MODULE_LOGS = 204;
    private static final int CODE_NOTIFICATION_ID = 205;
    private static final int CODE_ALL_NOTIFICATIONS = 206;




    /**
     * The table code and the row code of each entity map to the same table name, so every handler
     * can find its table from the matched code alone; a code missing here makes get return null.
     */
    private static final SparseArray<String> URI_CODE_TABLE_MAP = new SparseArray<>();
    /**
     * With NO_MATCH, match returns -1 for any URI not registered below. Each switch sends that to
     * its default branch, except getType, which has no default and returns null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_CODE_TABLE_MAP.put(CODE_ALL_COURSES, "tbl_courses");
        URI_CODE_TABLE_MAP.put(CODE_COURSE_ID, "tbl_courses");

        URI_CODE_TABLE_MAP.put(CODE_ALL_MODULES, "tbl_modules");
        URI_CODE_TABLE_MAP.put(CODE_MODULE_ID, "tbl_modules");

        URI_CODE_TABLE_MAP.put(CODE_ALL_NOTES, "tbl_notes");
        URI_CODE_TABLE_MAP.put(CODE_NOTES_ID, "tbl_notes");

        URI_CODE_TABLE_MAP.put(CODE_ALL_PAGES, "tbl_pages");
        URI_CODE_TABLE_MAP.put(CODE_PAGE_ID, "tbl_pages");

        URI_CODE_TABLE_MAP.put(CODE_ALL_PARAGRAPHS, "tbl_paragraphs");
        URI_CODE_TABLE_MAP.put(CODE_PARAGRAPH_ID, "tbl_paragraphs");

        URI_CODE_TABLE_MAP.put(CODE_ALL_IMAGES, "tbl_images");
        URI_CODE_TABLE_MAP.put(CODE_IMAGE_ID, "tbl_images");

        URI_CODE_TABLE_MAP.put(CODE_ALL_HEADINGS, "tbl_headings");
        URI_CODE_TABLE_MAP.put(CODE_HEADING_ID, "tbl_headings");

        URI_CODE_TABLE_MAP.put(CODE_ALL_QUIZES, "tbl_quizes");
        URI_CODE_TABLE_MAP.put(CODE_QUIZ_ID, "tbl_quizes");

        URI_CODE_TABLE_MAP.put(CODE_ALL_QUESTIONS, "tbl_questions");
        URI_CODE_TABLE_MAP.put(CODE_QUESTION_ID, "tbl_questions");

        URI_CODE_TABLE_MAP.put(CODE_ALL_MODULE_OBJECTIVES, "tbl_module_objectives");
        URI_CODE_TABLE_MAP.put(CODE_MODULE_OBJECTIVE_ID, "tbl_module_objectives");

        URI_CODE_TABLE_MAP.put(CODE_ALL_OBJECTIVES, "tbl_objectives");
        URI_CODE_TABLE_MAP.put(CODE_OBJECTIVE_ID, "tbl_objectives");

        URI_CODE_TABLE_MAP.put(CODE_ALL_LOGS, "tbl_logs");
        URI_CODE_TABLE_MAP.put(CODE_LOGS_ID, "tbl_logs");

        URI_CODE_TABLE_MAP.put(CODE_ALL_NOTIFICATIONS, "tbl_notifications");
        URI_CODE_TABLE_MAP.put(CODE_NOTIFICATION_ID, "tbl_notifications");


        // The # wildcard only matches a segment of digits, so a URI such as courses/abc gives
        // NO_MATCH; query relies on this when it writes the last segment straight into its SQL.
        URI_MATCHER.addURI(DbContract.AUTHORITY, "courses", CODE_ALL_COURSES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "courses/#", CODE_COURSE_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "modules", CODE_ALL_MODULES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "modules/#", CODE_MODULE_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "notes", CODE_ALL_NOTES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "notes/#", CODE_NOTES_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "pages", CODE_ALL_PAGES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "pages/#", CODE_PAGE_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "paragraphs", CODE_ALL_PARAGRAPHS);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "paragraphs/#", CODE_PARAGRAPH_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "headings", CODE_ALL_HEADINGS);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "headings/#", CODE_HEADING_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "images", CODE_ALL_IMAGES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "images/#", CODE_IMAGE_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "quizes", CODE_ALL_QUIZES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "quizes/#", CODE_QUIZ_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "questions", CODE_ALL_QUESTIONS);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "questions/#", CODE_QUESTION_ID);
        
        URI_MATCHER.addURI(DbContract.AUTHORITY, "module_objectives", CODE_ALL_MODULE_OBJECTIVES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "module_objectives/#", CODE_MODULE_OBJECTIVE_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "objectives", CODE_ALL_OBJECTIVES);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "objectives/#", CODE_OBJECTIVE_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "logs", CODE_ALL_LOGS);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "logs/#", CODE_LOGS_ID);

        URI_MATCHER.addURI(DbContract.AUTHORITY, "notifications", CODE_ALL_NOTIFICATIONS);
        URI_MATCHER.addURI(DbContract.AUTHORITY, "notifications/#", CODE_NOTIFICATION_ID);

        // The path is hyphenated, unlike module_objectives, so callers must use exactly
        // "module-logs".
        URI_MATCHER.addURI(DbContract.AUTHORITY, "module-logs", CODE_MODULE_LOGS);

    }

    /**
     * Set in onCreate, which the platform calls before any query or write reaches the provider;
     * each handler asks it for a readable or writable database on every call.
     */
    private DbHelper helper;

    @Override
    public boolean onCreate() {
        helper = DbHelper.getInstance(getContext());
        // Returning true reports the provider as loaded. No database is opened here; that waits
        // for the first getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The default _id ordering gives table and row queries a stable order. The module-logs
        // branch replaces sortOrder anyway, so a caller's order is ignored there.
        if (sortOrder == null) {
            sortOrder = "_id";
        }
        Cursor cursor;

        SQLiteDatabase db = helper.getReadableDatabase();
        int code = URI_MATCHER.match(uri);
        Log.d(TAG, "URI MATCHER CODE" + code);

        switch (code) {
            case CODE_ALL_COURSES:
            case CODE_ALL_MODULES:
            case CODE_ALL_MODULE_OBJECTIVES:
            case CODE_ALL_NOTES:
            case CODE_ALL_PAGES:
            case CODE_ALL_PARAGRAPHS:
            case CODE_ALL_IMAGES:
            case CODE_ALL_HEADINGS:
            case CODE_ALL_QUIZES:
            case CODE_ALL_QUESTIONS:
            case CODE_ALL_OBJECTIVES:
            case CODE_ALL_LOGS:
            case CODE_ALL_NOTIFICATIONS:
                 // Table queries pass the caller's projection, selection and arguments straight to
                 // SQLite; a null projection returns all columns and a null selection returns all
                 // rows.
                 cursor = db.query(URI_CODE_TABLE_MAP.get(code), projection, selection, selectionArgs, null, null, sortOrder);
                 break;

            case CODE_MODULE_LOGS:
                // The builder joins each log to its module and its quiz. Because both are inner
                // joins, a log shows up only when both partners exist: a log with module_id 3 and
                // quiz_id 8 appears only if modules row 3 and quizes row 8 are both present.
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                String tableJoin = String.format("%s INNER JOIN %s ON (%s.%s=%s.%s) INNER JOIN %s ON (%s.%s=%s.%s)",
                        "tbl_logs",
                        "tbl_modules", "tbl_logs", "module_id", "tbl_modules", "_id",
                        "tbl_quizes", "tbl_logs", "quiz_id", "tbl_quizes", "_id");
                builder.setTables(tableJoin);
                // The map turns the column names a caller asks for into qualified expressions,
                // since _id and name exist in more than one joined table. Once a map is set,
                // asking for a column it doesn't list fails with IllegalArgumentException, and a
                // null projection selects every mapped expression.
                Map<String, String> projectionMap = new HashMap<>();
                projectionMap.put("_id", String.format("%s.%s", "tbl_logs", "_id"));
                projectionMap.put("name", String.format("%s.%s", "tbl_modules", "name"));
                projectionMap.put("course_id", String.format("%s.%s", "tbl_modules", "course_id"));
                projectionMap.put("quiz_id", String.format("%s.%s", "tbl_logs", "quiz_id"));
                // The quiz name is aliased to quiz_name so it doesn't collide with the module's
                // name, which the "name" key already supplies.
                projectionMap.put("quiz_name", String.format("%s.%s AS %s", "tbl_quizes", "name", "quiz_name"));
                projectionMap.put("_desc", String.format("%s.%s", "tbl_logs", "_desc"));
                projectionMap.put("created_at", String.format("%s.%s", "tbl_logs", "created_at"));
                projectionMap.put("scores", String.format("%s.%s", "tbl_logs", "scores"));
                projectionMap.put("status", String.format("%s.%s", "tbl_logs", "status"));
                projectionMap.put("question_correct_ids", String.format("%s.%s", "tbl_logs", "question_correct_ids"));
                projectionMap.put("questions_correct", String.format("%s.%s", "tbl_logs", "questions_correct"));
                // Asking for logs_id yields the log id under the column name _id, and module_id
                // yields tbl_modules._id renamed module_id; the cursor exposes these by their
                // alias, not by the map key.
                projectionMap.put("logs_id", String.format("%s.%s AS %s", "tbl_logs", "_id", "_id"));
                projectionMap.put("module_id", String.format("%s.%s AS %s", "tbl_modules", "_id", "module_id"));

                builder.setProjectionMap(projectionMap);

                // The sort column is qualified because a bare _id would be ambiguous across the
                // three joined tables.
                sortOrder = String.format("%s.%s", "tbl_logs", "_id");
                // The caller's selection becomes the WHERE of the join, so a condition on a column
                // name that appears in more than one joined table must carry its table prefix.
                cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                 break;
            case CODE_COURSE_ID:
            case CODE_MODULE_ID:
            case CODE_NOTES_ID:
            case CODE_PAGE_ID:
            case CODE_PARAGRAPH_ID:
            case CODE_IMAGE_ID:
            case CODE_HEADING_ID:
            case CODE_QUIZ_ID:
            case CODE_QUESTION_ID:
            case CODE_MODULE_OBJECTIVE_ID:
            case CODE_OBJECTIVE_ID:
            case CODE_LOGS_ID:
            case CODE_NOTIFICATION_ID:

                // A row URI already picks the row, so a caller's selection is rejected here rather
                // than merged with the id.
                if (selection != null) {
                    throw new IllegalArgumentException("Selection must be null when specifying ID as part of uri.");
                }

                 // The id goes into the SQL text directly, which depends on the # pattern having
                 // admitted only digits. For modules/7 this queries tbl_modules with "_id = 7",
                 // still ordered by sortOrder.
                 selection = "_id = " + uri.getLastPathSegment();
                 cursor = db.query(URI_CODE_TABLE_MAP.get(code), projection, selection, selectionArgs, null, null, sortOrder);
                 break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // insert, update and delete notify the URI they were called with, so a cursor registered
        // here is told to reload when a write notifies its URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * MIME types take the form vnd.android.cursor.dir/vnd.<authority>.<path> for table URIs and
     * vnd.android.cursor.item/vnd.<authority>.<path> for row URIs. For example, courses/5 gives
     * vnd.android.cursor.item/vnd.<authority>.courses.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {

        String type = null;
        int code = URI_MATCHER.match(uri);
        switch (code) {
            case CODE_ALL_COURSES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "courses");
                break;
            case CODE_COURSE_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "courses");
                break;
            case CODE_ALL_MODULES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "modules");
                break;
            case CODE_MODULE_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "modules");
                break;
            case CODE_ALL_NOTES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "notes");
                break;
            case CODE_NOTES_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "notes");
                break;
            case CODE_ALL_PAGES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "pages");
                break;
            case CODE_PAGE_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "pages");
                break;
            case CODE_ALL_PARAGRAPHS:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "paragraphs");
                break;
            case CODE_PARAGRAPH_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "paragraphs");
                break;
            case CODE_ALL_IMAGES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "images");
                break;
            case CODE_IMAGE_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "images");
                break;
            case CODE_ALL_HEADINGS:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "headings");
                break;
            case CODE_HEADING_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "headings");
                break;
            case CODE_ALL_QUIZES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "quizes");
                break;
            case CODE_QUIZ_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "quizes");
                break;
            case CODE_ALL_QUESTIONS:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "questions");
                break;
            case CODE_QUESTION_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "questions");
                break;
            case CODE_ALL_MODULE_OBJECTIVES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "module_objectives");
                break;
            case CODE_MODULE_OBJECTIVE_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "module_objectives");
                break;
            case CODE_ALL_OBJECTIVES:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "objectives");
                break;
            case CODE_OBJECTIVE_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "objectives");
                break;
            case CODE_ALL_LOGS:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "logs");
                break;
            case CODE_LOGS_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "logs");
                break;
            case CODE_NOTIFICATION_ID:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, DbContract.AUTHORITY, "notifications");
                break;
            case CODE_ALL_NOTIFICATIONS:
                type = String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_DIR_BASE_TYPE, DbContract.AUTHORITY, "notifications");
                break;

        }
        // The result stays null for an unmatched URI and for module-logs, instead of throwing.
        return type;
    }

    /**
     * Only table URIs are accepted, because SQLite assigns the new row's id. A row URI or
     * module-logs falls to the default branch and throws.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri rowUri = null;
        long id;
        int code = URI_MATCHER.match(uri);

        switch (code) {
            case CODE_ALL_COURSES:
            case CODE_ALL_MODULES:
            case CODE_ALL_MODULE_OBJECTIVES:
            case CODE_ALL_NOTES:
            case CODE_ALL_PAGES:
            case CODE_ALL_PARAGRAPHS:
            case CODE_ALL_IMAGES:
            case CODE_ALL_HEADINGS:
            case CODE_ALL_QUIZES:
            case CODE_ALL_QUESTIONS:
            case CODE_ALL_OBJECTIVES:
            case CODE_ALL_LOGS:
            case CODE_ALL_NOTIFICATIONS:
                // insertOrThrow raises SQLException on a failed insert instead of returning -1. A
                // failure therefore leaves before any notification or row URI, and it is the
                // exception that lets bulkInsert roll back.
                id = helper.getWritableDatabase().insertOrThrow(URI_CODE_TABLE_MAP.get(code), null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                Log.e(TAG,"Content Resolver notification after the insert");
                // The result is the table URI with the new id appended, so an insert on notes that
                // gets id 12 returns notes/12, which matches CODE_NOTES_ID for later reads.
                rowUri = ContentUris.withAppendedId(uri, id);
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = URI_MATCHER.match(uri);
        int count;
        switch (code) {
            case CODE_ALL_COURSES:
            case CODE_ALL_MODULES:
            case CODE_ALL_MODULE_OBJECTIVES:
            case CODE_ALL_NOTES:
            case CODE_ALL_PAGES:
            case CODE_ALL_PARAGRAPHS:
            case CODE_ALL_IMAGES:
            case CODE_ALL_HEADINGS:
            case CODE_ALL_QUIZES:
            case CODE_ALL_QUESTIONS:
            case CODE_ALL_OBJECTIVES:
            case CODE_ALL_LOGS:
            case CODE_ALL_NOTIFICATIONS:
                // With a null selection SQLite deletes every row of the table and returns how many
                // rows it removed.
                count = helper.getWritableDatabase().delete(URI_CODE_TABLE_MAP.get(code), selection, selectionArgs);
                break;
            case CODE_COURSE_ID:
            case CODE_MODULE_ID:
            case CODE_NOTES_ID:
            case CODE_PAGE_ID:
            case CODE_PARAGRAPH_ID:
            case CODE_IMAGE_ID:
            case CODE_HEADING_ID:
            case CODE_QUIZ_ID:
            case CODE_QUESTION_ID:
            case CODE_MODULE_OBJECTIVE_ID:
            case CODE_OBJECTIVE_ID:
            case CODE_LOGS_ID:
            case CODE_NOTIFICATION_ID:
                // Unlike query, this also rejects non-null selectionArgs, because the only
                // argument used is the id from the URI.
                if (selection != null || selectionArgs != null) {
                    throw new IllegalArgumentException("Selection must be null when specifying ID as part of uri.");
                }
                // The last segment is bound to the ? placeholder, so notes/4 deletes from
                // tbl_notes where _id = 4 and returns 0 if no such row exists.
                count = helper.getWritableDatabase().delete(URI_CODE_TABLE_MAP.get(code), "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // Observers are notified even when count is 0, so a delete that matched nothing still
        // triggers reloads.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int code = URI_MATCHER.match(uri);
        int count;

        switch (code) {
            case CODE_ALL_COURSES:
            case CODE_ALL_MODULES:
            case CODE_ALL_MODULE_OBJECTIVES:
            case CODE_ALL_NOTES:
            case CODE_ALL_PAGES:
            case CODE_ALL_PARAGRAPHS:
            case CODE_ALL_IMAGES:
            case CODE_ALL_HEADINGS:
            case CODE_ALL_QUIZES:
            case CODE_ALL_QUESTIONS:
            case CODE_ALL_OBJECTIVES:
            case CODE_ALL_LOGS:
            case CODE_ALL_NOTIFICATIONS:
                // Only the columns present in values change, and a null selection updates every
                // row of the table.
                count = helper.getWritableDatabase().update(URI_CODE_TABLE_MAP.get(code), values, selection, selectionArgs);
                break;
            case CODE_COURSE_ID:
            case CODE_MODULE_ID:
            case CODE_NOTES_ID:
            case CODE_PAGE_ID:
            case CODE_PARAGRAPH_ID:
            case CODE_IMAGE_ID:
            case CODE_HEADING_ID:
            case CODE_QUIZ_ID:
            case CODE_QUESTION_ID:
            case CODE_MODULE_OBJECTIVE_ID:
            case CODE_OBJECTIVE_ID:
            case CODE_LOGS_ID:
            case CODE_NOTIFICATION_ID:
                // Row updates follow the same rule as delete: selection and selectionArgs must
                // both be null.
                if (selection != null || selectionArgs != null) {
                    throw new IllegalArgumentException("Selection must be null when specifying ID as part of uri.");
                }
                // For questions/9 this updates tbl_questions where _id = 9 and returns 0 if that
                // row doesn't exist.
                count = helper.getWritableDatabase().update(URI_CODE_TABLE_MAP.get(code), values, "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // The notification goes out whatever count is, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * The inherited bulkInsert calls insert once per element and returns the number of elements.
     * Opening one transaction around it commits all rows together; if any insertOrThrow throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the rows already added.
     */
    @Override
   public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        int returnCount;
        try {
            returnCount = super.bulkInsert(uri, values);
            // This is reached only after every insert has returned, and the finally always ends
            // the transaction even when an exception propagates to the caller.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return returnCount;
    }

    /**
     * Batches follow the same pattern: the inherited applyBatch runs each operation through this
     * provider's insert, update, delete or query. Any exception, including
     * OperationApplicationException, skips the success mark, so endTransaction discards the whole
     * batch before the exception reaches the caller.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results;
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;

    }
}
