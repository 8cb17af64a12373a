package com.belrarel.app.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens belrarel.db and builds its schema from asset files named belrarel.db.<version>.sql, one file
 * per schema version.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * SystemProperty to enable debug logging for SQL Statements.
     */
    @SuppressWarnings("unused")
    public static final boolean DEBUG_SQL_STATEMENTS = Log.isLoggable("SQLiteStatements", Log.VERBOSE);
    private static final String TAG = DbHelper.class.getSimpleName();
    /**
     * Current schema version
     */
    private static final int SCHEMA_VERSION = 3;
    /**
     * Part of every asset name. Raising SCHEMA_VERSION to 4 needs an asset named belrarel.db.4.sql.
     */
    private static final String DB_NAME = "belrarel.db";
    private static DbHelper instance;
    private final Context context;

    // Synchronized to prevent thread interleaving
    public static synchronized DbHelper getInstance(Context context) {
        // The first caller's context is kept in the static instance, and later contexts are
        // ignored.
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    /**
     * Creates a new helper object.
     */
    public DbHelper(Context context) {
        super(context, DB_NAME, null, SCHEMA_VERSION);
        this.context = context;

        // Attempt to enable write-ahead-log; below API 16 onConfigure is not available
        if (Build.VERSION.SDK_INT < 16) {
            // Below API 16 the database is opened here, at construction, because onConfigure is
            // never called on those versions.
            SQLiteDatabase db = getWritableDatabase();
            db.enableWriteAheadLogging();
            // Turn on foreign key constraints
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
    }

    /**
     * Sets up the database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install runs every file from 1 upward in order, so each file holds only the
        // changes since the previous version.
        for (int i = 1; i <= SCHEMA_VERSION; i++) {
            applySqlFile(db, i);
        }
    }

    /**
     * Applies the SQL file of every version after the old one up to the new one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from 1 to 3 applies files 2 and 3. Edits to a file that was already applied
        // never reach existing installs.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            applySqlFile(db, i);
        }
    }

    /**
     * This is only available on API >= 16. This enables SQLite "Write Ahead Logging," speeding up
     * database writes. But this is only available in 16 and higher. And we are also enabling this
     * manually in the constructor for lower API levels.
     */
    @Override
    @TargetApi(16)
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Runs whenever a connection is configured, before onCreate and onUpgrade, so foreign keys
        // are enforced while the SQL files run.
        setWriteAheadLoggingEnabled(true);
        // Turn on foreign key constraints
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Applies the given SQL file onto the database. This allows us to make database changes using
     * .sql files instead of code.
     *
     * @param db      SQLiteDatabase object
     * @param version Version of the .sql file in the assets
     */
    private void applySqlFile(SQLiteDatabase db, int version) {
        BufferedReader reader = null;

        try {
            final String filename = String.format("%s.%d.sql", DB_NAME, version);
            final InputStream is = this.context.getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            final StringBuilder statement = new StringBuilder();
            // Lines are trimmed and joined with no separator, so a line break alone must not be
            // the only thing separating two tokens.
            while ((line = reader.readLine()) != null) {

                // Ignore all sql comments
                if (!TextUtils.isEmpty(line) && !line.startsWith("--")) {
                    statement.append(line.trim());
                }

                // SQL files should have a ; after every SQL statement
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not apply SQL file", e);
            // Thrown so the open rolls back and the version stays, and the next open tries again
            throw new SQLException("Could not apply SQL file " + version, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.w(TAG, "Could not close reader", e);
                }
            }
        }
    }

    public interface Tables {
        String COURSE = "tbl_courses";
        String MODULE = "tbl_modules";
        String PAGE = "tbl_pages";
        String HEADING = "tbl_headings";
        String NOTES = "tbl_notes";
        String PARAGRAPH = "tbl_paragraphs";
        String IMAGE = "tbl_images";
        String QUIZ = "tbl_quizes";
        String QUESTION = "tbl_questions";
        String LOGS = "tbl_logs";
        String NOTIFICATIONS = "tbl_notifications";
        String OBJECTIVE = "tbl_objectives";
        String MODULE_OBJECTIVE = "tbl_module_objectives";
    }
}
