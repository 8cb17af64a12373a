/*
 * Lists the activity log rows of one course: a CursorLoader reads them from the logs content URI
 * and a CursorAdapter shows them. onCreate reads the course id from the "_CID" extra and starts
 * the loader only when that extra is present; onLoadFinished then swaps the resulting cursor into
 * the adapter. Each row shows the day and month of created_at, the module name, the description
 * and a pass or fail label, plus a button that shows the score in a toast.
 */
package com.belrarel.app.ui.activities;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.utils.Helper;

import java.util.Calendar;
import java.util.Date;

public class LogsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set only from the "_CID" extra; it stays null when the extra is missing, and in that case no
     * loader starts.
     */
    private Integer mCourseId;
    private static final int LOADER_ID_LOGS = 1;
    private static final String TAG = LogsActivity.class.getSimpleName();
    private LogsAdapter mLogsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Without the extra, the adapter keeps its null cursor and the list stays empty.
        if(intent.hasExtra("_CID")){
            mCourseId = intent.getExtras().getInt("_CID");
            getLoaderManager().initLoader(LOADER_ID_LOGS, null, this);
        }

        mLogsAdapter = new LogsAdapter(this);
        ListView lView =(ListView) findViewById(R.id.lview);
        lView.setAdapter(mLogsAdapter);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_ID_LOGS:
                // Filters on tbl_modules.course_id with the id as a bound argument. With a null
                // projection all columns come back, and bindView depends on created_at, name,
                // status, _desc and scores being among them.
                loader = new CursorLoader(
                        this,
                        DbContract.LogsModule.CONTENT_URI,
                        null,
                        "tbl_modules.course_id = ?",
                        new String[]{String.valueOf(mCourseId)},
                        null
                );
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        System.out.print("Activity Logs");
        System.out.print(data);
        // changeCursor also closes the cursor the adapter held before.
        mLogsAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    /**
     * Starts with no cursor and flag 0, so it does no automatic requery; data arrives only through
     * changeCursor.
     */
    private class LogsAdapter extends CursorAdapter{
        private Context context;
        public LogsAdapter(Context context) {
            super(context, null, 0);
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.listview_activity_logs_row, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // getColumnIndexOrThrow throws if the provider omits a column, so a renamed column
            // must be matched in these lookups.
            Date createAt = Helper.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            Log.i(TAG, cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
            String moduleName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String statusName = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            String desc = cursor.getString(cursor.getColumnIndexOrThrow("_desc"));
            // score is final so the click listener below can capture this row's value. The
            // listener is replaced on every bind, so a recycled view always shows its current
            // row's score.
            final float score = cursor.getFloat(cursor.getColumnIndexOrThrow("scores"));

            // If created_at could not be parsed, the calendar keeps the current time and the row
            // shows today's day and month. The day is printed as the number followed by
            // Helper.getDaySuffix, and the zero-based Calendar.MONTH is passed to
            // Helper.getMonthForInt.
            Calendar calendar = Calendar.getInstance();
            if(createAt != null){
                calendar.setTime(createAt);
            }

            ((TextView) view.findViewById(R.id.textDay)).setText(calendar.get(Calendar.DAY_OF_MONTH)+ Helper.getDaySuffix(calendar.get(Calendar.DAY_OF_MONTH)));
            ((TextView) view.findViewById(R.id.textMonth)).setText(Helper.getMonthForInt(calendar.get(Calendar.MONTH)));
            ((TextView) view.findViewById(R.id.textHead)).setText(moduleName);
            ((TextView) view.findViewById(R.id.textDesc)).setText(desc);

            // Only the exact text PASS counts as passed; any other status, including null, shows
            // the failed label.
            if(TextUtils.equals(statusName, "PASS")) {
                ((TextView) view.findViewById(R.id.button1)).setText(context.getResources().getString(R.string.module_status_passed));
            }else{
                ((TextView) view.findViewById(R.id.button1)).setText(context.getResources().getString(R.string.module_status_failed));
            }
            ((TextView) view.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, context.getResources().getString(R.string.course_activity_logs_scores, score), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
