/*
 * Loads the notification table through a CursorLoader and shows each row's content and time in a
 * list. initializeUi has to create the adapter before initLoader runs, since onLoadFinished hands
 * every cursor straight to it.
 */
package com.belrarel.app.ui.activities;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;

/**
 * Lists every stored notification, read or not, newest first.
 */
public class NotificationsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies this loader to the LoaderManager, and it only has to be unique within this
     * activity.
     */
    private static final int LOADER_ID_NOTIFICATIONS = 1;
    private NotificationsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initializeUi();
        // After a configuration change this reconnects to the existing loader instead of running
        // the query again.
        getLoaderManager().initLoader(LOADER_ID_NOTIFICATIONS, null, this);
    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdapter = new NotificationsAdapter(this);
        ListView lView = (ListView) findViewById(R.id.lview);
        lView.setAdapter(mAdapter);
    }

    /**
     * created_at is text such as "Mon, Jan 1, 2024", which does not sort by time, so the newest
     * row is the one inserted last, as on MainActivity's banner.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, DbContract.Notification.CONTENT_URI, null, null, null,
                DbContract.Notification._ID + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor, so old results are released as soon as new ones
        // arrive.
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor before the loader closes it, so the list never reads a closed
        // cursor.
        mAdapter.changeCursor(null);
    }

    private class NotificationsAdapter extends CursorAdapter {
        public NotificationsAdapter(Context context) {
            // Starts with no cursor and flags 0, so the adapter never requeries on its own; the
            // loader supplies every cursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated against the list without attaching, because the ListView adds the row
            // itself.
            return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.listview_notifications_row, parent, false);
        }

        /**
         * getColumnIndexOrThrow throws if a column is missing; the null projection returns every
         * column, so both columns are present.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.notification_content)).setText(
                    cursor.getString(cursor.getColumnIndexOrThrow(DbContract.Notification.CONTENT)));
            ((TextView) view.findViewById(R.id.notification_time)).setText(
                    cursor.getString(cursor.getColumnIndexOrThrow(DbContract.Notification.CREATED_AT)));
        }
    }
}
