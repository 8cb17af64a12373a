/*
 * Lets the user book a date for the course whose id arrives in the "_CID" extra. On creation two
 * independent paths start: a CursorLoader reads that course row from the local content provider to
 * show its name and average score, and a Retrofit call fetches the bookable dates to fill a
 * spinner. Choosing a spinner item records the date text and its id, and the button sends a
 * booking request built from the course id, the loaded score and that selection. On success the
 * local course row is updated in the background and a dialog leads to the modules screen; on
 * failure the error is shown and the button is enabled again.
 */
package com.belrarel.app.ui.activities;

import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.BookingDateResponse;
import com.belrarel.app.net.model.BookingRequest;
import com.belrarel.app.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = BookingActivity.class.getSimpleName();
    /**
     * The id of the only loader this screen starts; onCreateLoader builds a cursor only for this
     * value.
     */
    private static final int LOADER_ID_COURSE = 1;
    /**
     * The token handed to the query handler with the course update, so its completion callbacks
     * can tell which operation finished.
     */
    private static final int UPDATE_ID_COURSE = 2;
    private UserEndpoint userEndpoint;
    /**
     * Set only when the launching intent carries "_CID"; the loader selection, the booking request
     * and the local update all read it.
     */
    private Integer mCourseId;
    /**
     * Filled by onLoadFinished from the course row; if the user books before the loader delivers,
     * the request carries the field's default of 0.
     */
    private float mScore;

    /**
     * This and mBookingDateId stay null until the spinner reports a selection, and both are then
     * set from the same position, so the date text and its id belong to the same entry.
     */
    private String mBookingDate;
    private Integer mBookingDateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
        // The saved token falls back to the empty default when none is stored; every request of
        // this screen goes through the endpoint built from it.
        final SharedPreferences prefs = getSharedPreferences("", Context.MODE_PRIVATE);
        String token = prefs.getString("TOKEN_KEY", "");
        userEndpoint = ApiClientFactory.getInstance(this).getUserEndpoint(token);
        Intent intent = getIntent();
        // Without the extra nothing loads and the button gets no listener, so the progress bar
        // shown above is never hidden.
        if (intent.hasExtra("_CID")) {
            mCourseId = intent.getExtras().getInt("_CID");
            getLoaderManager().initLoader(LOADER_ID_COURSE, null, this);
            // Runs alongside the loader; the two fill different views and neither waits for the
            // other.
            retrieveBookingDates(mCourseId);
            ((Button) findViewById(R.id.btnQz)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeBooking();
                }
            });
        }

    }

    /**
     * Copies the returned dates into two parallel arrays, labels for display and ids for the
     * request, keeping the server's order so one spinner position indexes both. An error reply
     * toasts the parsed message and a network failure toasts a fixed one; either way the progress
     * bar is hidden and the button is left as it was.
     */
    private void retrieveBookingDates(int id) {
        userEndpoint.retrieveBookingDates(id).enqueue(new Callback<BookingDateResponse>() {
            @Override
            public void onResponse(Call<BookingDateResponse> call, Response<BookingDateResponse> response) {
                if(response.isSuccessful()){
                    BookingDateResponse bookingDateResponse = response.body();
                    List<BookingDateResponse.Data> dates = bookingDateResponse.getData();
                    // For example, a reply with two entries gives two arrays of length 2, and
                    // index 1 in each comes from the second entry.
                    String[] dateList = new String [dates.size()];
                    Integer[] dateListIds = new Integer [dates.size()];
                    int i = 0;
                    for (BookingDateResponse.Data date: dates) {
                        dateList[i] = date.getDate();
                        dateListIds[i] = date.getId();
                        i++;
                    }
                    updateDropdown(dateList, dateListIds);
                } else {
                    Toast.makeText(BookingActivity.this, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<BookingDateResponse> call, Throwable t) {
                Toast.makeText(BookingActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Puts the date labels into the spinner and hides the progress bar. The button is enabled only
     * when at least one date exists; an empty list leaves it unchanged. The listener captures both
     * arrays so a selection can look up the matching id.
     */
    private void updateDropdown(final String[] dateList, final Integer[] dateListIds) {
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, dateList);
        spinner.setAdapter(adapter);
        ((ProgressBar) findViewById(R.id.progress_bar)).setVisibility(View.GONE);
        if(dateList.length > 0){
            ((Button) findViewById(R.id.btnQz)).setEnabled(true);
        }
        ((Spinner) findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from dateList, so the position lines up with both arrays.
                mBookingDateId = dateListIds[position];
                mBookingDate = dateList[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than LOADER_ID_COURSE returns null; onCreate starts only that one.
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_COURSE:
                // Selects the course row whose _id equals the course id, passed as a bound
                // argument rather than placed in the string.
                String selection = "_id=?";
                String[] selectionArgs = new String[] {String.valueOf(mCourseId)};
                loader = new CursorLoader(this,
                        DbContract.Course.CONTENT_URI, null, selection, selectionArgs, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is read; a null or empty cursor keeps the previous score and leaves
        // the views as they were.
        if (data != null && data.getCount() > 0) {
            if (data.moveToFirst()) {
                // The score is cast to int for the arc, so 72.9 shows there as 72, while the text
                // below is formatted from the full float.
                mScore = data.getFloat(data.getColumnIndexOrThrow("average_score"));
                ((ArcProgress) findViewById(R.id.arc_progress)).setProgress((int) mScore);
                String title = data.getString(data.getColumnIndexOrThrow("name"));
                ((TextView) findViewById(R.id.title)).setText(title);
                ((TextView) findViewById(R.id.average_score)).setText(getResources().getString(R.string.course_scores_desc, mScore));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Shows the booking progress bar and disables the button before sending, so further taps are
     * ignored while the request is in flight. The request carries whatever score and selected date
     * the screen holds at the moment of the tap. The error paths undo the busy state through
     * onBookingComplete; the success path leaves it, because the screen is replaced.
     */
    private void makeBooking(){
        ((ProgressBar) findViewById(R.id.booking_progress)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btnQz)).setEnabled(false);

        BookingRequest bookingRequest = new BookingRequest(mCourseId,
                mScore, mBookingDateId, mBookingDate);
        // Created for each booking; it holds the activity only weakly, so a pending database
        // operation does not keep a finished activity in memory.
        final QueryHandler handlerQuery = new QueryHandler(this, getContentResolver());

        userEndpoint.makeBooking(bookingRequest).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()){
                    ContentValues contentValues = new ContentValues();
                    // Marks the local course row with the completion and booked status constants
                    // once the server has accepted the booking.
                    contentValues.put("status", Constants.COURSE_COMPLETION_STATUS);
                    contentValues.put("booked", Constants.COURSE_BOOKED_STATUS);
                    String selection = "_id=?";
                    String[] selectionArgs = new String[] {String.valueOf(mCourseId)};

                    // The update runs on the handler's worker thread, and the dialog below opens
                    // without waiting for it.
                    handlerQuery.startUpdate(UPDATE_ID_COURSE, null, DbContract.Course.CONTENT_URI,
                            contentValues, selection, selectionArgs);
                    new SweetAlertDialog(BookingActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getResources().getString(R.string.booking_dialog_success_title))
                            .setContentText(getResources().getString(R.string.booking_dialog_success_content))
                            .setConfirmText(getResources().getString(R.string.booking_dialog_success_button_text))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // CLEAR_TOP closes any activities above an existing modules
                                    // screen in the task instead of stacking a new one, and finish
                                    // removes the booking screen itself.
                                    Intent intent = new Intent(BookingActivity.this, ModulesActivity.class);
                                    intent.putExtra("_CID", mCourseId);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                    sDialog.dismissWithAnimation();
                                }
                            }).show();

                } else {
                    ((TextView) findViewById(R.id.login_error_textview)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.login_error_textview)).setText(ErrorUtils.parseAndGetErrorMessage(response));
                    // Restores the button so the user can retry after reading the error.
                    onBookingComplete();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ((TextView) findViewById(R.id.login_error_textview)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.login_error_textview)).setText(getResources().getString(R.string.network_error));
                onBookingComplete();
            }
        });
    }

    /**
     * Reverses the busy state set at the start of makeBooking; both error paths call it.
     */
    private void onBookingComplete(){
        ((ProgressBar) findViewById(R.id.booking_progress)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btnQz)).setEnabled(true);
    }

    /**
     * Runs content-provider operations off the main thread and reports their results through the
     * overridden callbacks. It keeps only a weak reference to the activity, which may already be
     * destroyed when a callback arrives.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<BookingActivity> mActivity;

        public QueryHandler(BookingActivity activity, ContentResolver cr) {
            super(cr);
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            final BookingActivity activity = mActivity.get();
            // Any token other than UPDATE_ID_COURSE raises IllegalArgumentException; for that
            // token the id is parsed from the returned uri.
            switch (token) {
                case UPDATE_ID_COURSE:
                    int itemId = (int) ContentUris.parseId(uri);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid Loader ID");
            }
        }
    }
}
