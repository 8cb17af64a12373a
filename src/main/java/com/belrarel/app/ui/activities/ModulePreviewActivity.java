/*
 * Shows one module's preview (heading, description, image and objective list) from the content
 * provider through three chained cursor loaders. onCreate starts only the module-objective loader
 * for the "_MID" extra. The first row of that loader sets moduleObjectiveId, which the image and
 * objective queries then select on, so those two loaders may start only after it is set. Objective
 * rows become radio buttons through addObjectives, which hides the progress bar shown in onCreate.
 * The image is tried from Picasso's offline cache first and fetched again without that policy on a
 * miss, and the Start button opens NotesActivity for the same module.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.model.Objective;

import java.util.ArrayList;
import java.util.List;

public class ModulePreviewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{


    /**
     * Ids that key both onCreateLoader and onLoadFinished; initLoader with an id the LoaderManager
     * already holds reconnects to that loader rather than building a new one.
     */
    private static final int LOADER_ID_MODULE_OBJECTIVES = 0x01;
    private static final int LOADER_ID_OBJECTIVES = 0x02;
    private static final int LOADER_ID_IMAGE = 0x03;

    private static final String TAG = ModulePreviewActivity.class.getSimpleName();
    ProgressBar progressBar;

    /**
     * moduleId comes from the launching intent; moduleObjectiveId stays null until the first
     * module-objective row arrives, and both id-based queries below read it.
     */
    Integer moduleId;
    Integer moduleObjectiveId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Intent intent = getIntent();
        // Bundle.getInt yields 0 when "_MID" is absent, so the id is then queried as module 0.
        moduleId = intent.getExtras().getInt("_MID");

        if (moduleId != null) {
            // Only this loader starts here, because the image and objective loaders need
            // moduleObjectiveId from its result.
            getLoaderManager().initLoader(LOADER_ID_MODULE_OBJECTIVES, null, this);
            // The bar is hidden only in addObjectives, so it stays visible when the objective
            // loader never delivers.
            progressBar.setVisibility(View.VISIBLE);

            final Button startNotesButton = (Button) findViewById(R.id.start);

            startNotesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ModulePreviewActivity.this, NotesActivity.class);
                    // Forwards the module id under the same "_MID" key this activity reads.
                    intent.putExtra("_MID", moduleId);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for the objective and image ids while moduleObjectiveId is unset;
        // onLoadFinished starts those loaders only after assigning it.
        Loader<Cursor> loader = null;
        String selection;
        String[] selectionArgs;
        switch (id) {
            case LOADER_ID_MODULE_OBJECTIVES:
                selection = "module_id=?";
                // The id is passed as a bound argument, so module 7 becomes {"7"} against
                // "module_id=?".
                selectionArgs = new String[]{String.valueOf(moduleId)};
                loader = new CursorLoader(
                          this, DbContract.ModuleObjective.CONTENT_URI,
                        null, selection, selectionArgs, null);
                break;
            case LOADER_ID_OBJECTIVES:
                if (moduleObjectiveId != null){
                    selection = "objective_id=?";
                    selectionArgs = new String[]{String.valueOf(moduleObjectiveId)};
                    loader = new CursorLoader(
                            this, DbContract.Objective.CONTENT_URI,
                            null, selection, selectionArgs, null);
                }
                break;
            case LOADER_ID_IMAGE:
                if (moduleObjectiveId != null){
                    selection = "objective_id=?";
                    selectionArgs = new String[]{String.valueOf(moduleObjectiveId)};
                    loader = new CursorLoader(
                            this, DbContract.Image.CONTENT_URI,
                            null, selection, selectionArgs, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid Loader ID");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // A null cursor is ignored for every loader id.
        if (data != null){
            switch (loader.getId()) {
                case LOADER_ID_MODULE_OBJECTIVES:
                    // Only the first matching row is used, and any further rows are ignored. With
                    // no rows, the image and objective loaders never start. moveToFirst also reads
                    // a cursor kept over a rotation, which comes back past its rows.
                    if (data.moveToFirst()){
                        moduleObjectiveId = data.getInt(
                                data.getColumnIndexOrThrow("_id"));

                        ((TextView) findViewById(R.id.left)).setText(data.getString(
                                data.getColumnIndexOrThrow("heading")));

                        ((TextView) findViewById(R.id.textView2)).setText(data.getString(
                                data.getColumnIndexOrThrow("_desc")));
                        getLoaderManager().initLoader(LOADER_ID_IMAGE, null, this);
                        getLoaderManager().initLoader(LOADER_ID_OBJECTIVES, null, this);
                    }
                    break;
                case LOADER_ID_OBJECTIVES:
                    List<Objective> objectives = new ArrayList<>();
                    // Rewinds to before the first row so the loop reads every row, also when a
                    // delivered cursor was left at another position.
                    data.moveToPosition(-1);
                    while (data.moveToNext()){
                        Objective o = new Objective();
                        o.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
                        o.setDesc(data.getString(data.getColumnIndexOrThrow("_desc")));
                        objectives.add(o);
                    }
                    // Runs on each delivery, so a changed objective table replaces the radio rows
                    // rather than adding to them.
                    addObjectives(objectives);
                    break;
                case LOADER_ID_IMAGE:
                    if (data.moveToFirst()){
                        Log.d(TAG, "Image URL: " + data.getString(data.getColumnIndexOrThrow("image_path")));
                        // A null image_path is still passed to Picasso load.
                        final String imagePath = data.getString(data.getColumnIndexOrThrow("image_path"));
                        Picasso.with(ModulePreviewActivity.this).load(
                                imagePath)
                                .networkPolicy(NetworkPolicy.OFFLINE) //load for OFFLINE first
                                .into((ImageView) findViewById(R.id.imageView1), new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "Loading Image OFFLINE");
                                    }

                                    @Override
                                    public void onError() {
                                        // Runs after the offline attempt fails; the second request
                                        // has no network policy, so it may fetch over the network,
                                        // showing the icon while loading and again if that fetch
                                        // fails too.
                                        Log.d(TAG, "Loading Image ONLINE");
                                        // The retry uses the path read above, as the loader may
                                        // have closed its cursor by the time Picasso reports the miss.
                                        Picasso.with(ModulePreviewActivity.this).load(
                                                imagePath)
                                                .placeholder(R.drawable.ic_filter_hdr_24px) // place holder image
                                                .error(R.drawable.ic_filter_hdr_24px) // if image not available show this one
                                                .into(((ImageView) findViewById(R.id.imageView1)));

                                    }
                                });


                    }
                    break;
                default:
                    throw new IllegalArgumentException("Invalid Loader ID");
            }
        }


    }

    /**
     * Nothing is held from these cursors after onLoadFinished returns, so a reset has no
     * references to drop.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Adds one radio-button row per objective, in list order, in place of rows added earlier.
     * An empty list adds nothing but still hides the progress bar.
     */
    private void addObjectives(List<Objective> list){
        LinearLayout linearObjectives = (LinearLayout) findViewById(R.id.objective);
        linearObjectives.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;
        RadioButton rb;
        for (int i = 0; i < list.size(); i++){
            // Inflating with a null parent means the row root's layout parameters are not applied
            // before addView.
            v = inflater.inflate(R.layout.objective_radiobutton, null);
            rb = (RadioButton) v.findViewById(R.id.a_module);
            rb.setText(list.get(i).getDesc());
            // setTextSize with one argument takes scaled pixels, so this is 12sp.
            rb.setTextSize(12);
            linearObjectives.addView(v);
        }
        progressBar.setVisibility(View.GONE);
    }
}
