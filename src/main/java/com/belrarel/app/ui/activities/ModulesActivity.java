/*
 * Lists the modules of one course and shows that course's name and progress. onCreate reads the
 * "_CID" extra and starts two independent loaders: one returns every module row of the course and
 * is handed to ModulesAdapter, the other reads the single course row by appended id and fills the
 * heading, progress text and progress bar. Each list row shows a letter tile, the module name
 * split over two text views, completion and pass status, a control that opens
 * ModulePreviewActivity with the module id, and one that toasts the score. onLoaderReset clears
 * the adapter's cursor.
 */
package com.belrarel.app.ui.activities;

import android.app.LoaderManager;
import android.content.ContentUris;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;

public class ModulesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = ModulesActivity.class.getSimpleName();
    /**
     * Ids that select the query in onCreateLoader and the handling in onLoadFinished.
     */
    private static final int LOADER_ID_MODULES = 0x01;
    private static final int LOADER_ID_COURSE = 0x02;

    /**
     * courseId comes from the intent; courseLangId is filled from the course row's "lang_id"
     * column.
     */
    private Integer courseId;
    private Integer courseLangId;
    private final String[] modules = new String[]{"Strengthening your inner motivation", "Nurturing relationships that matter",
            "Entrepreneurial learning", "Cultivating integrity and reliability", "Goal setting and effective execution"};
    /**
     * Built at field initialisation with no cursor; it gets rows only when the modules loader
     * delivers one through changeCursor.
     */
    private ModulesAdapter modulesAdapter = new ModulesAdapter(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modules);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // The conditional's type is Integer, so the null branch assigns null without unboxing.
        courseId = intent != null ? intent.getExtras().getInt("_CID") : null;

        ListView list = (ListView) findViewById(R.id.lview);

        if (courseId != null){
            // The adapter is attached before loading starts, so the list shows empty until the
            // first cursor arrives.
            list.setAdapter(modulesAdapter);

            getLoaderManager().initLoader(LOADER_ID_MODULES, null, this);
            getLoaderManager().initLoader(LOADER_ID_COURSE, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        String selection;
        String[] selectionArgs;
        switch (id) {
            case LOADER_ID_MODULES:
                selection = "course_id=?";
                // The course id is sent as a bound argument, e.g. 4 becomes {"4"} against
                // "course_id=?".
                selectionArgs = new String[]{String.valueOf(courseId)};
                loader = new CursorLoader(
                        this, DbContract.Module.CONTENT_URI,
                        null, selection, selectionArgs, null);
                break;
            case LOADER_ID_COURSE:
                loader = new CursorLoader(
                        this, ContentUris.withAppendedId(DbContract.Course.CONTENT_URI, courseId), null, null, null, null);

                break;
            default:
                throw new IllegalArgumentException("Invalid Loader ID");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        if (data != null) {
            switch (loader.getId()) {
                case LOADER_ID_MODULES:
                    // CursorAdapter.changeCursor closes any cursor it held before, so each
                    // delivery replaces the rows shown.
                    modulesAdapter.changeCursor(data);
                    break;
                case LOADER_ID_COURSE:
                    // moveToFirst also reads a cursor kept over a rotation, which comes back past
                    // its row.
                    if (data.moveToFirst()){
                        ((TextView) findViewById(R.id.course_heading)).setText(data.getString(
                                data.getColumnIndexOrThrow("name")));
                        ((TextView) findViewById(R.id.more_details)).setText(getResources().getString(
                                R.string.activity_course_progress,
                                data.getInt(data.getColumnIndexOrThrow("studied")),
                                data.getInt(data.getColumnIndexOrThrow("no_of_modules"))));

                        ((ProgressBar) findViewById(R.id.progressBar)).setMax(data.getInt(
                                data.getColumnIndexOrThrow(
                                        "no_of_modules")));
                        ((ProgressBar) findViewById(R.id.progressBar)).setProgress(data.getInt(
                                data.getColumnIndexOrThrow("studied")));
                        courseLangId = data.getInt(data.getColumnIndexOrThrow("lang_id"));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Invalid Loader ID");
            }
        } else {
            Log.d(TAG, "Cursor is NULL");
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (modulesAdapter != null) {
            // Passing null makes the adapter drop and close the cursor the loader is about to
            // release.
            modulesAdapter.changeCursor(null);
        }
    }

    /**
     * Binds each module row of the current cursor to one list row; the cursor is shared and
     * repositioned for every row.
     */
    private class ModulesAdapter extends CursorAdapter {

        Context context;
        public ModulesAdapter(Context context) {
            // Starts with no cursor; rows appear only after changeCursor.
            super(context, null, FLAG_AUTO_REQUERY);
            this.context = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false applies its layout parameters without attaching the
            // row, which the list does itself.
            View view = inflater.inflate(R.layout.listview_course_modules_row, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, final Context context, final Cursor data) {
            // Captured as a final local so the click listener keeps this row's id after the cursor
            // moves on.
            final int moduleId = data.getInt(data.getColumnIndexOrThrow("_id"));
            String moduleName = data.getString(
                    data.getColumnIndexOrThrow("name"));


            ColorGenerator generator = ColorGenerator.MATERIAL;

// generate random color
            int color = generator.getRandomColor();

            TextDrawable drawable  = TextDrawable.builder()
                    .buildRoundRect(String.valueOf(moduleName.charAt(0)), color, 10); // radius in px


            ((ImageView)view.findViewById(R.id.image_view)).setImageDrawable(drawable);
            TextView largeText = (TextView) view.findViewById(R.id.largeText);
            TextView smallText = (TextView) view.findViewById(R.id.smallText);
            TextView start = (TextView) view.findViewById(R.id.listText);

            // Splits on single spaces; "Goal setting and effective execution" gives five parts, so
            // the large text is "Goal setting and" and the small one "effective execution " with a
            // trailing space.
            String[] parts = moduleName.split(" ");

            if (parts.length == 1){
                largeText.setText(moduleName);
            }else if (parts.length == 2){
                largeText.setText(parts[0]);
                smallText.setText(parts[1]);
            }else if (parts.length == 3){
                largeText.setText(parts[0] + " " + parts[1]);
                smallText.setText(parts[2]);
            }else if (parts.length > 3){
                largeText.setText(parts[0] + " " + parts[1] + " " + parts[2]);
                smallText.setText(getLastPart(parts));
            }

            int completion = data.getInt(
                    data.getColumnIndexOrThrow("completion"));

            // Only the value 1 counts as completed; any other value shows not started.
            if (completion == 1) {
                ((TextView) view.findViewById(R.id.status)).setText(context.getResources().getString(R.string.module_status_completed));
            } else {
                ((TextView) view.findViewById(R.id.status)).setText(context.getResources().getString(R.string.module_status_not_started));
            }


            // A null status shows "N/A"; an exact "PASS" shows passed, and any other text shows
            // failed.
            if (data.getString(data.getColumnIndexOrThrow("status")) != null) {
                if (TextUtils.equals(
                        data.getString(data.getColumnIndexOrThrow("status")), "PASS")) {
                    ((TextView)view.findViewById(R.id.button1)).setText(context.getString(R.string.module_status_passed));
                } else {
                    ((TextView) view.findViewById(R.id.button1)).setText(context.getString(R.string.module_status_failed));
                }
            }else{
                ((TextView) view.findViewById(R.id.button1)).setText("N/A");
            }
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the context handed to bindView, and startActivity is the enclosing
                    // activity's method.
                    Intent intent = new Intent(context, ModulePreviewActivity.class);
                    intent.putExtra("_MID", moduleId);
                    startActivity(intent);
                }
            });
            // read the score now, the shared cursor moves on to other rows later
            final double score = data.getDouble(data.getColumnIndexOrThrow("score"));
            ((TextView) view.findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The score read at bind time fills the resource's format argument.
                    Toast.makeText(context,
                            context.getString(R.string.course_activity_logs_scores,
                                    score),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Joins the parts from index 3 on, each followed by a space, so ["a","b","c","d","e"]
         * gives "d e ".
         */
        private String getLastPart(String[] parts){
            String lastPart = "";
            for (int i = 3; i < parts.length; i++){
                lastPart+=parts[i]+" ";
            }
            return lastPart;
        }
    }
}
