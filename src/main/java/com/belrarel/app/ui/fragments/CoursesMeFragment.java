/*
 * Shows the user's downloaded courses for the current app language and lets them share an
 * invitation code. Loaders read course rows from the app's content provider into a CursorAdapter,
 * which builds one row per course with progress, rating and image, and a popup menu for sharing,
 * logs, scores, sync and delete. The invitation flow reads the saved token from shared
 * preferences, or first fetches it through the Retrofit user endpoint. onAttach must run before
 * onCreate and onCreateView, because both read the context field it sets. onCreate must also run
 * before onCreateView, which reads the preferences loaded there.
 */
package com.belrarel.app.ui.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.UserEndpoint;
import com.belrarel.app.net.model.InvitationTokenResponse;
import com.belrarel.app.ui.activities.HelpCenterActivity;
import com.belrarel.app.ui.activities.LogsActivity;
import com.belrarel.app.ui.activities.MainActivity;
import com.belrarel.app.ui.activities.ModulesActivity;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own loader callback, so onCreateLoader, onLoadFinished and onLoaderReset
 * receive the results of both loaders it starts, told apart by loader id.
 */
public class CoursesMeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = CoursesMeFragment.class.getSimpleName();
    /**
     * Language ids matched against the lang_id column of course rows: ENG for English, SWA for
     * every other locale.
     */
    private static final int ENG = 1;
    private static final int SWA = 2;
    /**
     * Preferences file shared by the access token, read when the endpoint is built, and the cached
     * invitation token.
     */
    SharedPreferences pref;
    UserEndpoint userEndPoint;
    /**
     * Set once in onCreate; both loader queries filter on it, so a language change shows up only
     * in a newly created fragment.
     */
    private int selectedLangId;
    private ExpandableHeightListView listView;
    private String mParam1;
    private String mParam2;
    private RelativeLayout emptyView;
    private RelativeLayout invites;
    private OnFragmentInteractionListener mListener;
    private TextView desc;
    private TextView inviteToken;
    private Button inviteButton;
    private ProgressBar progressBar;
    private Context context;
    private MainActivity mainActivity;
    private CourseAdapter courseAdapter;
    private static final int LOADER_ID_COURSES_FROM_ANOTHER_LANG = 3;
    /**
     * Loader ids are the keys onLoadFinished and onLoaderReset switch on, so each query needs its
     * own distinct value.
     */
    private static final int LOADER_ID_COURSES = 1;
    private static final int LOADER_ID_CURRENT_COURSE = 2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CoursesMeFragment.
     */
    public static CoursesMeFragment newInstance(String param1, String param2) {
        // Arguments travel in a Bundle so the framework can recreate the fragment after process
        // death and still restore them in onCreate.
        CoursesMeFragment fragment = new CoursesMeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CoursesMeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        final String currentLang = LocaleManager.getLanguage(context);
        // Any language code other than exactly "en" maps to SWA, including a null return.
        selectedLangId = TextUtils.equals(currentLang,"en") ? ENG : SWA;

        // The same preferences instance is then read in onCreateView and in both invitation click
        // paths.
        pref = context.getSharedPreferences("",0);

        // Arguments are absent when the fragment was built with the constructor instead of
        // newInstance, so the parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty string is passed on when no token has been saved; the endpoint is built with it
        // anyway.
        String access_token = pref.getString("TOKEN_KEY", "");
        userEndPoint = ApiClientFactory.getInstance(context).getUserEndpoint(access_token);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_courses, container, false);

        desc = view.findViewById(R.id.textView6);
        inviteToken = view.findViewById(R.id.invite_token);
        inviteButton = view.findViewById(R.id.invite_button);

        String support = context.getResources().getString(R.string.user_support);
        desc.setText(Html.fromHtml(support));
        // Fills the invitation text from the cached token, which is an empty string until one has
        // been fetched.
        inviteToken.setText(Html.fromHtml(context.getString(R.string.invite_token, pref.getString("INVITATION_TOKEN", ""))));

        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, HelpCenterActivity.class));
            }
        });

        ((Button) view.findViewById(R.id.invite_button)).setText(context.getString(R.string.invite_button));
        ((Button) view.findViewById(R.id.invite_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty cached token means none was fetched yet, so the first tap requests one
                // and shares it when it arrives; later taps share the cached value at once.
                String key = pref.getString("INVITATION_TOKEN", "");
                if(TextUtils.equals(key,"")){
                    requestInvitationToken();
                }else{
                    shareInvitation(key);
                }
            }
        });

        ((Button) view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the host activity's ViewPager to its first page, which relies on
                // mainActivity having been set in onAttach.
                mainActivity.getmViewPager().setCurrentItem(0);
            }
        });

        // Keeps the inflated root in a final local so the anonymous listener can find the top
        // panel, since its own view parameter is only the close icon.
        final View lView = view;
        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RelativeLayout) lView.findViewById(R.id.topPanel)).setVisibility(View.GONE);
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);
        invites = view.findViewById(R.id.invites);
        emptyView = view.findViewById(R.id.empty);
        // The empty panel starts hidden so it does not flash before the course loader reports zero
        // rows.
        emptyView.setVisibility(View.GONE);
        listView = view.findViewById(R.id.listView);
        // Expanded mode makes the list measure all its rows, so it can sit inside a scrolling
        // parent without scrolling on its own.
        listView.setExpanded(true);
        listView.setFocusable(false);
        courseAdapter = new CourseAdapter(context);
        listView.setAdapter(courseAdapter);
        // initLoader reuses an existing loader with the same id after a view rebuild, so the data
        // is not queried twice.
        getLoaderManager().initLoader(LOADER_ID_CURRENT_COURSE, null,this);
        getLoaderManager().initLoader(LOADER_ID_COURSES, null,this);
        return view;
    }

    /**
     * Shows the spinner, then hides it on every outcome: success, server error and network
     * failure.
     */
    private void requestInvitationToken() {
        progressBar.setVisibility(View.VISIBLE);
        userEndPoint.requestInvitationToken().enqueue(new Callback<InvitationTokenResponse>() {
            @Override
            public void onResponse(Call<InvitationTokenResponse> call, Response<InvitationTokenResponse> response) {
                // On success the token is saved before sharing, so later taps on the invite button
                // skip the network call.
                if(response.isSuccessful()){
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("INVITATION_TOKEN", response.body().getData().getInvitationToken());
                    editor.apply();

                    // Updates the label at once, since it was filled from the empty cached value
                    // when the view was built.
                    inviteToken.setText(Html.fromHtml(context.getString(R.string.invite_token, response.body().getData().getInvitationToken())));
                    shareInvitation(response.body().getData().getInvitationToken());

                    progressBar.setVisibility(View.GONE);
                }else{
                    // Non-2xx responses are turned into a readable message by the app's error
                    // parser instead of a generic network error.
                    Toast.makeText(context, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<InvitationTokenResponse> call, Throwable t) {
                // onFailure covers transport errors such as no connectivity, not HTTP error codes.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends a plain-text ACTION_SEND through a chooser, so the user picks the sharing app each
     * time instead of a saved default.
     */
    private void shareInvitation(String inviteKey) {
        Intent	sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareBodyText = context.getResources().getString(R.string.invite_message, inviteKey);
        String chooserTitle = context.getResources().getString(R.string.course_share_title);
        String subject = context.getResources().getString(R.string.course_share_subject);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

    /**
     * Forwards to mListener only when it is non-null; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        mainActivity = (MainActivity) activity;
        this.context = mainActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Both course queries use the same provider URI and differ only in the selection, with every
     * value bound through ? placeholders.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String selection;
        String[] selectionArgs;
        // Unknown ids fall through the switch and return null.
        switch (id){
            // All courses in the selected language, whatever their status.
            case LOADER_ID_COURSES:
                selection = "lang_id=?";
                selectionArgs = new String[]{String.valueOf(selectedLangId)};
                loader = new CursorLoader(context, DbContract.Course.CONTENT_URI, null, selection, selectionArgs, null);
                break;
            case LOADER_ID_CURRENT_COURSE:
                // Only started courses in the selected language, with status matching
                // COURSE_STARTED_STATUS.
                selection = "status=? AND lang_id=?";
                selectionArgs = new String[]{String.valueOf(Constants.COURSE_STARTED_STATUS), String.valueOf(selectedLangId)};
                loader = new CursorLoader(context, DbContract.Course.CONTENT_URI, null, selection, selectionArgs, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results for both loader ids arrive here, routed by loader.getId().
        if(data != null) {
            switch (loader.getId()) {
                case LOADER_ID_COURSES:
                    // changeCursor closes the adapter's previous cursor, so no earlier result is
                    // left open.
                    courseAdapter.changeCursor(data);
                    // The two checks show the empty panel for zero rows, or hide it and show the
                    // invites panel for one or more rows. A later non-empty load does hide the
                    // empty panel again.
                    if (data.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (data.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        invites.setVisibility(View.VISIBLE);
                    }
                    break;
                case LOADER_ID_CURRENT_COURSE:
                    if (data.moveToFirst()) {

                    }
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the list's cursor is released on reset, so the adapter stops using a cursor the
        // loader is about to close.
        switch (loader.getId()) {
            case LOADER_ID_COURSES:
                courseAdapter.changeCursor(null);
                break;
        }
    }

    /**
     * Callback interface for interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Inner class so row clicks can call the fragment's startActivity and reach its context field;
     * the cursor comes from the courses loader.
     */
    private class CourseAdapter extends CursorAdapter {
        private Context c;
        public CourseAdapter(Context context) {
            // Starts with no cursor and flag 0 (no auto-requery), so rows appear only after
            // onLoadFinished passes a cursor through changeCursor.
            super(context, null, 0);
            c = context;
        }

        /**
         * Inflates the row without attaching it; CursorAdapter recycles these views and calls
         * bindView with each row.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listview_downloded_courses_row, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor data) {
            // getColumnIndexOrThrow makes a missing column fail loudly instead of reading index
            // -1.
            final int courseId = data.getInt(data.getColumnIndexOrThrow("_id"));
            final String courseName = data.getString(data.getColumnIndexOrThrow("name"));
            final String downloadedDate = data.getString(data.getColumnIndexOrThrow("downloaded_at"));
            final String published =  data.getString(data.getColumnIndexOrThrow("created_at"));
            final int modulesNum = data.getInt(data.getColumnIndexOrThrow("no_of_modules"));
            final int status = data.getInt(data.getColumnIndexOrThrow("status"));

            final int modulesStudied = data.getInt(data.getColumnIndexOrThrow("studied"));
            final float averageScore = data.getFloat(data.getColumnIndexOrThrow("average_score"));
            // Float division gives the studied fraction, for example 3 of 8 modules gives 0.375.
            final float percentage = ((float) modulesStudied / (float) modulesNum);
            // Multiplying by 100 and casting truncates rather than rounds: 0.375 becomes 37, and
            // 0.999 would show 99.
            final int complete = (int) (percentage * 100);
            final int rating = data.getInt(data.getColumnIndexOrThrow("rating"));

            ((TextView) view.findViewById(R.id.textView6)).setText(courseName);
            ((TextView) view.findViewById(R.id.published)).setText(Html.fromHtml(context.getResources().getString(R.string.course_uploaded_fragment_desc, published)));
            ((TextView) view.findViewById(R.id.modules)).setText(Html.fromHtml(context.getResources().getString(R.string.course_modules, modulesNum)));
            ((TextView) view.findViewById(R.id.downloads)).setText(Html.fromHtml(context.getResources().getString(R.string.course_downloaded_date, downloadedDate)));
            ((TextView) view.findViewById(R.id.ratingTitle)).setText(Html.fromHtml(context.getResources().getString(R.string.ratings_title)));

            ((TextView) view.findViewById(R.id.progress)).setText(context.getResources().getString(R.string.course_progress, complete + "%"));
            ((ProgressBar) view.findViewById(R.id.progressBar)).setProgress(complete);

            ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(rating);

            // Look up the course image in the content provider, falling back to a default image
            Cursor cursorImages = null;
            // Default image URL used when the course has no image row or the lookup fails.
            String imagePath = "https://images.example/e8bb49dc3db6333e187e40caf4571babd4ecf80279e0addfa9a7be57f0f40beb.jpg";
            try {
                String selectionImages = "course_id=?";
                String[] selectionImagesArgs = new String[]{String.valueOf(courseId)};
                // Runs a synchronous provider query on the UI thread for each bound row.
                cursorImages = getActivity().getContentResolver().query(DbContract.Image.CONTENT_URI, null, selectionImages, selectionImagesArgs, null);
                // Only the first matching image row is used when a course has several.
                if(cursorImages != null && cursorImages.getCount() > 0) {
                    cursorImages.moveToFirst();
                    imagePath = cursorImages.getString(cursorImages.getColumnIndexOrThrow("image_path"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the image cursor even when the query or column lookup
                // throws.
                if(cursorImages != null && !cursorImages.isClosed()) {
                    cursorImages.close();
                }
            }

            View finalView = view;
            // Copies into final locals because the Picasso callback is an anonymous class and can
            // only capture effectively final values.
            final String finalImagePath = imagePath;
            // The first attempt uses only Picasso's offline cache and disk, avoiding a network
            // fetch when the image is already stored.
            Picasso.with(context)
                    .load(imagePath)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into((ImageView) view.findViewById(R.id.imageView), new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Loading Image OFFLINE");
                        }

                        @Override
                        public void onError() {
                            // On an offline miss, the image is requested again with the network
                            // allowed, showing the placeholder while loading and on failure.
                            Log.d(TAG, "Loading Image ONLINE");
                            Picasso.with(c)
                                    .load(finalImagePath)
                                    .placeholder(R.drawable.ic_filter_hdr_24px)
                                    .error(R.drawable.ic_filter_hdr_24px)
                                    .into((ImageView) finalView.findViewById(R.id.imageView));
                        }
                    });
            ImageView popup = view.findViewById(R.id.popup);

            ((Button) view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent	intent	=	new Intent(c,	ModulesActivity.class);
                    // The course id is passed under the "_CID" extra; LogsActivity receives the
                    // same key from the popup menu.
                    intent.putExtra("_CID", courseId);
                    startActivity(intent);
                }
            });

            popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, courseId, courseName, averageScore, status);
                }
            });
        }

        /**
         * context here is the fragment's field, as this method has no context parameter.
         */
        public void showPopup(View v, int courseId, String courseName, float averageScore, int status) {
            // Wraps the context in the popup style theme so the PopupMenu takes that style.
            Context wrapper = new ContextThemeWrapper(context, R.style.MyPopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, v);
            MenuInflater inflater = popup.getMenuInflater();
            popup.setOnMenuItemClickListener(new PopupMenuListener(courseId, courseName, averageScore, status));
            inflater.inflate(R.menu.menu_my_courses_actions, popup.getMenu());
            popup.show();
        }
    }

    /**
     * Holds a copy of the row's values taken when the popup opens, because the adapter's cursor
     * will have moved to other rows by the time an item is clicked.
     */
    private class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
        int courseId;
        String courseName;
        float averageScore;
        int status;

        public PopupMenuListener(int courseId, String courseName, float averageScore, int status) {
            this.courseId = courseId;
            this.courseName = courseName;
            this.averageScore = averageScore;
            this.status = status;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Stays false for menu ids not handled below, so the click can still be handled
            // elsewhere.
            boolean ret = false;
            switch (item.getItemId()) {
                case R.id.action_share:
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareBodyText = context.getResources().getString(R.string.course_share_template, courseName);
                    String chooserTitle = context.getResources().getString(R.string.course_share_title);
                    String subject = context.getResources().getString(R.string.course_share_subject);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                    startActivity(Intent.createChooser(sendIntent, chooserTitle));
                    ret = true;
                    break;
                case R.id.action_activity_logs:
                    Intent logs = new Intent(context, LogsActivity.class);
                    logs.putExtra("_CID", courseId);
                    startActivity(logs);
                    ret = true;
                    break;
                case R.id.action_scores:
                    MaterialDialog dialog = new MaterialDialog.Builder(context)
                            .title(R.string.course_scores_title)
                            .customView(R.layout.average_course_score, true)
                            .positiveText(R.string.course_scores_positive_button)
                            .build();

                    View dialogView = dialog.getCustomView();
                    TextView text = dialogView.findViewById(R.id.score_text);
                    // averageScore is passed as a float format argument, so the string resource
                    // must have a matching float placeholder.
                    text.setText(context.getResources().getString(R.string.course_scores_desc, averageScore));
                    ArcProgress arcProgress = dialogView.findViewById(R.id.arc_progress);
                    // The arc takes an int, so the score is truncated: 72.6 shows as 72.
                    arcProgress.setProgress((int) averageScore);
                    dialog.show();
                    ret = true;
                    break;
                // Shows the toast first, then asks the system sync framework to run; the sync
                // itself runs later, outside this fragment.
                case R.id.action_syc:
                    Toast.makeText(context, R.string.sync_message, Toast.LENGTH_LONG).show();
                    sync();
                    ret = true;
                    break;
                case R.id.action_delete:
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(context.getResources().getString(R.string.course_delete_title))
                            .setContentText(context.getResources().getString(R.string.course_delete_content))
                            .setConfirmText(context.getResources().getString(R.string.course_delete_confirm))
                            .setCancelText(context.getResources().getString(R.string.course_delete_cancel))
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Deletion is allowed only for courses whose status is below
                                    // the started status; started or higher courses get a "not
                                    // allowed" toast instead.
                                    if (status < Constants.COURSE_STARTED_STATUS) {
                                        Uri courseUri = ContentUris.withAppendedId(DbContract.Course.CONTENT_URI, courseId);
                                        // Deletes by the row's own id URI; the courses loader
                                        // observes the provider, so the list is expected to
                                        // refresh after the change.
                                        int rowCount = context.getContentResolver().delete(courseUri, null, null);
                                        // A positive row count is the only sign of success. The
                                        // dialog then turns into a success message, and its
                                        // confirm listener is cleared so another confirm tap does
                                        // not run this deletion again.
                                        if (rowCount > 0) {
                                            sDialog.setTitleText(context.getResources().getString(R.string.course_deleted_title))
                                                    .setContentText(context.getResources().getString(R.string.course_deleted_content))
                                                    .setConfirmText(context.getResources().getString(R.string.course_deleted_confirm))
                                                    .showCancelButton(false)
                                                    .setConfirmClickListener(null)
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                        } else {
                                            Toast.makeText(context, R.string.course_delete_failed, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(context, R.string.course_delete_not_allowed, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .show();
                    ret = true;
                    break;
            }
            return ret;
        }

        /**
         * Builds a manual, expedited sync request for the app account and hands it to the system;
         * the call returns at once.
         */
        private void sync() {
            Account account = Helper.createSyncAccount(context);
            Bundle settingsBundle = new Bundle();
            // Manual and expedited ask the framework to run now, ignoring the user's auto-sync
            // setting and putting the request ahead of routine syncs.
            settingsBundle.putBoolean( ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // A custom extra passed next to the standard flags, for the sync adapter to read.
            settingsBundle.putBoolean("sync_data", true);
            // The authority string must match the one the sync adapter is registered for, or no
            // sync runs.
            ContentResolver.requestSync(account, "com.belrarel.app.provider", settingsBundle);
        }
    }

}
