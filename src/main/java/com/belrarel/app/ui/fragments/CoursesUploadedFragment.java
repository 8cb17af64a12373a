/*
 * Shows the courses published on the server for the current language, and around that list handles
 * invitation tokens and restores a user's earlier courses and quiz history into the local
 * database. onAttach stores the host activity as the context before onCreate opens the
 * preferences. onCreateView builds the views and endpoints, then starts a cursor loader on the
 * local course table; each finished load starts a server fetch whose result fills a CourseList
 * adapter. Shared preferences hold the auth and invitation tokens and the flags that decide
 * whether the invitation prompt and the restore prompt appear. A restore downloads the user's
 * courses, writes each one not yet stored locally on a background thread, then replays its study
 * logs into module scores and course averages.
 */
package com.belrarel.app.ui.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.model.Course;
import com.belrarel.app.model.Heading;
import com.belrarel.app.model.Image;
import com.belrarel.app.model.Logs;
import com.belrarel.app.model.ModuleLogs;
import com.belrarel.app.model.ModuleObjective;
import com.belrarel.app.model.Notes;
import com.belrarel.app.model.Objective;
import com.belrarel.app.model.Page;
import com.belrarel.app.model.Paragraph;
import com.belrarel.app.model.Question;
import com.belrarel.app.model.Quiz;
import com.belrarel.app.model.StudyHistory;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.CourseEndpoint;
import com.belrarel.app.net.apiEndPoints.UserEndpoint;
import com.belrarel.app.net.model.AcceptInvitationRequest;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.InvitationTokenResponse;
import com.belrarel.app.net.model.UploadedCoursesResponse;
import com.belrarel.app.net.model.UserCoursesDownloadResponse;
import com.belrarel.app.net.model.UserCoursesResponse;
import com.belrarel.app.ui.activities.CoursePreviewActivity;
import com.belrarel.app.ui.activities.FAQActivity;
import com.belrarel.app.ui.activities.HelpCenterActivity;
import com.belrarel.app.ui.activities.MainActivity;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the courses uploaded to the server and handles invitations and restoring user data.
 * Use the {@link CoursesUploadedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CoursesUploadedFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Arguments key for the second value; both are read back in onCreate only when arguments were
     * set.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Loader id passed to initLoader and matched in onCreateLoader; any other id yields a null
     * loader.
     */
    private static final int LOADER_ID_COURSES = 0x0001;

    private static final String TAG = CoursesUploadedFragment.class.getSimpleName();

    /**
     * Values copied from the arguments bundle in onCreate; they stay null when the fragment was
     * created without arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach to the hosting MainActivity, and used by every later lifecycle method,
     * network callback and adapter in this class.
     */
    private  Context context;
    /**
     * Nothing in this class assigns it, so onButtonPressed forwards only when some other code has
     * set a listener; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;
    private  MainActivity mainActivity;
    private TextView desc;
    /**
     * Opened in onCreate and shared by all handlers here. It holds the auth token, the invitation
     * token and points, and the invitation, restore and sync flags.
     */
    private SharedPreferences pref;
    private ExpandableHeightListView listView;
    private static final String TOKEN = "FFG54";
    private RelativeLayout emptyView;
    private CourseEndpoint courseEndpoint;
    private TextView notAvailableView;
    /**
     * Rebuilt from the local course table each time the loader delivers a cursor.
     */
    private ArrayList<Course> downloadedCourses;
    private ProgressBar progressBar;
    private TextView inviteToken;
    private Button inviteButton;

    private RelativeLayout invites;
    private LinearLayout faqView;
    private TextView contactUs;

    public CoursesUploadedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CoursesUploadedFragment.
     */
    public static CoursesUploadedFragment newInstance(String param1, String param2) {
        // The values travel in the arguments bundle rather than the constructor, so the framework
        // can recreate the fragment with its no-argument constructor and still hand them back in
        // onCreate.
        CoursesUploadedFragment fragment = new CoursesUploadedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, after the framework has attached them; getArguments returns
        // null when newInstance was not used.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Uses context, which onAttach sets, so this relies on onAttach running before onCreate,
        // as the fragment lifecycle guarantees.
        pref = context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_uploaded_courses, container, false);

        // Must run before initLoader, because the loader's onLoadFinished calls retrieveCourses,
        // which uses courseEndpoint, listView and the other views bound here.
        initializeUi(view);

        // initLoader reuses an existing loader with this id when the view is recreated, so
        // onLoadFinished may be called again with the current cursor rather than after a new
        // query.
        getLoaderManager().initLoader(LOADER_ID_COURSES, null, this);

        return view;
    }

    /**
     * Wires every view and click handler, builds both endpoints from the stored token, and may
     * open the invitation prompt and start the restore check. The result is that one call from
     * onCreateView starts all the network work of this screen.
     */
    private void initializeUi(View view) {

        // Read from preferences under TOKEN_KEY; the same token is handed to both endpoint
        // builders, so every call made here carries the same credentials.
        String token = pref.getString("TOKEN_KEY", "");

        courseEndpoint = ApiClientFactory.getInstance(context).getCourseEndpoint(token);
        // Assigned here together with courseEndpoint; the invitation calls in acceptInvitation and
        // requestInvitationToken depend on this having run first.
        userEndPoint = ApiClientFactory.getInstance(context).getUserEndpoint(token);

        desc = (TextView) view.findViewById(R.id.textView6);
        notAvailableView = (TextView) view.findViewById(R.id.not_available_view);

        // invites
        inviteToken = (TextView) view.findViewById(R.id.invite_token);
        inviteButton = (Button) view.findViewById(R.id.invite_button);

        String data = context.getResources().getString(R.string.user_support);
        // The support text is a string resource with markup, so Html.fromHtml turns it into styled
        // text before the click handler opens the help center.
        desc.setText(Html.fromHtml(data));

        // Fills the invite label from the token saved by requestInvitationToken, so a token
        // fetched earlier is shown again after a restart without a network call.
        inviteToken.setText(Html.fromHtml(context.getString(R.string.invite_token, pref.getString("INVITATION_TOKEN", ""))));

        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, HelpCenterActivity.class));
            }
        });

        ((TextView) view.findViewById(R.id.invite_readmore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points come from preferences under INVITATION_POINTS, and default to 0 when
                // nothing has been stored.
                int points = pref.getInt("INVITATION_POINTS", 0);
                showReadMoreDialog(points);
            }
        });

        ((Button) view.findViewById(R.id.invite_button)).setText(context.getString(R.string.invite_button));

        ((Button) view.findViewById(R.id.invite_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides between fetching a token and sharing one. With no stored token the
                // server is asked for one, and the share sheet opens only after that call
                // succeeds; otherwise the stored token is shared at once.
                String invitationToken = pref.getString("INVITATION_TOKEN", "");
                if (TextUtils.equals(invitationToken, "")) {
                    requestInvitationToken();
                } else {
                    shareInvitation(invitationToken);
                }
            }
        });

        ((LinearLayout) view.findViewById(R.id.faq_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, FAQActivity.class));
            }
        });

        ((ImageView) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top panel is looked up inside the click, using the view passed to
                // initializeUi, and hiding it with GONE also frees its space in the layout.
                RelativeLayout topView = (RelativeLayout) view.findViewById(R.id.topPanel);
                topView.setVisibility(View.GONE);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty);
        invites = (RelativeLayout) view.findViewById(R.id.invites);
        faqView = (LinearLayout) view.findViewById(R.id.faq_layout);

        // The empty view starts hidden and the progress bar visible; retrieveCourses shows the
        // empty view only for an empty server list, and onRetrieveComplete hides the progress bar.
        emptyView.setVisibility(View.GONE);

        listView = (ExpandableHeightListView) view.findViewById(R.id.listView);
        // setExpanded(true) on this list type sizes it to all its rows, which lets it sit inside
        // the surrounding layout without its own scrolling.
        listView.setExpanded(true);
        listView.setFocusable(false);
        progressBar.setVisibility(View.VISIBLE);

        // ask user to enter invitation token if not accepted yet
        if (pref.getBoolean("APP_REGISTER_KEY", false) && !pref.getBoolean("APP_ACCEPT_INVITATION_KEY", false)) {
            showAcceptDialog();
        }

        // Asks the server for the user's courses only while needsToRestore allows it. A completed
        // restore, or ticking "don't show" in that dialog, turns the flag off for later visits.
        if (needsToRestore()) {
            checkUserCourses();
        }
    }

    /**
     * Builds a dialog with a text input. The typed token is read from the dialog's edit text when
     * Submit is pressed, which is why the input callback itself is left empty.
     */
    private void showAcceptDialog() {
        new MaterialDialog.Builder(context)
                .title(R.string.invitation_accept_title)
                .content(R.string.invitation_accept_message)
                .positiveText(R.string.invitation_accept_submit)
                .negativeText(R.string.invitation_accept_skip)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reads the raw text, so an empty field is still sent to acceptInvitation
                        // and the server's error reply is what the user sees.
                        String token = dialog.getInputEditText().getText().toString();
                        acceptInvitation(token);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Skipping records the prompt as handled, exactly as an accepted
                        // invitation does, so the dialog will not return.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("APP_ACCEPT_INVITATION_KEY", true);
                        editor.apply();

                        dialog.dismiss();
                    }
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(
                        "", "",
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        }
                )
                .checkBoxPrompt(context.getString(R.string.user_course_dialog_not_show_message), false, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Ticked, the prompt is not shown again, as after Skip; unticked, it is.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("APP_ACCEPT_INVITATION_KEY", b);
                        editor.apply();
                    }
                })
                .build()
                .show();
    }

    /**
     * Declared here, apart from the other fields, and assigned in initializeUi next to
     * courseEndpoint; it serves the accept and token-request calls.
     */
    UserEndpoint userEndPoint;

    /**
     * Sends the token to the server and shows the progress bar until the reply or failure arrives.
     * Only a successful reply marks the invitation as accepted, so after an error or a network
     * failure the prompt appears again on the next visit.
     */
    private void acceptInvitation(String token) {
        progressBar.setVisibility(View.VISIBLE);
        userEndPoint.acceptInvitation(new AcceptInvitationRequest(token)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("APP_ACCEPT_INVITATION_KEY", true);
                    editor.apply();

                    // The success toast shows the message text from the response body, and the
                    // error branch shows the parsed server error instead.
                    Toast.makeText(context, response.body().getData().getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server for a new invitation token. On success the token is stored, shown in the
     * invite label and passed straight to shareInvitation, so one tap both fetches and shares. On
     * an error reply or a network failure only a toast appears and nothing is stored.
     */
    private void requestInvitationToken() {
        progressBar.setVisibility(View.VISIBLE);
        userEndPoint.requestInvitationToken().enqueue(new Callback<InvitationTokenResponse>() {
            @Override
            public void onResponse(Call<InvitationTokenResponse> call, Response<InvitationTokenResponse> response) {
                if (response.isSuccessful()) {
                    SharedPreferences.Editor editor = pref.edit();
                    // Storing the token makes the next tap on the invite button share it directly
                    // instead of calling the server again.
                    editor.putString("INVITATION_TOKEN", response.body().getData().getInvitationToken());
                    editor.apply();

                    inviteToken.setText(Html.fromHtml(context.getString(R.string.invite_token, response.body().getData().getInvitationToken())));
                    progressBar.setVisibility(View.GONE);

                    shareInvitation(response.body().getData().getInvitationToken());
                } else {
                    Toast.makeText(context, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<InvitationTokenResponse> call, Throwable t) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates the read-more layout without a parent, because MaterialDialog takes it as a custom
     * view. It fills the points line from the value passed in, so a user who has never earned
     * points sees 0.
     */
    private void showReadMoreDialog(int points) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View detailedView = inflater.inflate(R.layout.invitation_read_more, null);

        TextView details = (TextView) detailedView.findViewById(R.id.invite_point_title);
        details.setText(Html.fromHtml(context.getString(R.string.invite_points_title, points)));

        new MaterialDialog.Builder(context)
                .title(R.string.invite_title)
                .customView(detailedView, false)
                .positiveText(R.string.invite_readmore_dialog_button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Forwards a URI to the listener and does nothing when no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by MainActivity; any other activity
        // throws ClassCastException here.
        mainActivity = (MainActivity)activity;
        context = mainActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener reference keeps the detached activity from being held through this
        // fragment.
        mListener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_COURSES:
                loader = new CursorLoader(context, DbContract.Course.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Course course;

        if (data != null) {
            downloadedCourses = new ArrayList<>();
            // moveToNext starts from before the first row, so the loop visits every row from the
            // first; an empty cursor gives an empty list.
            while (data.moveToNext()) {
                course = new Course();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so the course table must contain all five columns read here.
                course.set_id(data.getInt(data.getColumnIndexOrThrow("_id")));
                course.setName(data.getString(data.getColumnIndexOrThrow("name")));
                course.setCode(data.getString(data.getColumnIndexOrThrow("code")));
                course.setCreatedAt(Helper.parseDate(data.getString(data.getColumnIndexOrThrow("created_at"))));
                course.setDownloadedAt(Helper.parseDate(data.getString(data.getColumnIndexOrThrow("downloaded_at"))));
                downloadedCourses.add(course);
            }
        }

        retrieveCourses();
    }

    /**
     * Asks the server which courses the user already has. The restore dialog appears only when
     * that list is not empty, and errors or network failures are only logged, so the user sees
     * nothing in those cases.
     */
    private void checkUserCourses() {
        courseEndpoint.getUserCourses().enqueue(new Callback<UserCoursesResponse>() {
            @Override
            public void onResponse(Call<UserCoursesResponse> call, Response<UserCoursesResponse> response) {
                if (response.isSuccessful()) {
                    UserCoursesResponse userCoursesResponse = response.body();
                    List<Course> courses = userCoursesResponse.getData().getCourses();
                    if (courses.size() > 0) {

                        new MaterialDialog.Builder(context)
                                .title(R.string.user_course_dialog_title)
                                .content(R.string.user_course_dialog_message)
                                .positiveText(R.string.user_course_dialog_restore_button)
                                .negativeText(R.string.user_course_dialog_not_now_button)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Passes the dialog along so restoreUserData can dismiss
                                        // it once the download call returns.
                                        restoreUserData(dialog);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // "Not now" only closes the dialog and leaves the
                                        // preferences untouched, so the restore prompt appears
                                        // again on the next visit.
                                        dialog.dismiss();
                                    }
                                })
                                .checkBoxPrompt(context.getString(R.string.user_course_dialog_not_show_message), false, new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        // Checking the box sets APP_DATA_RESTORED_KEY to false;
                                        // unchecking removes it, which needsToRestore then reads
                                        // as its default of true.
                                        if (b)
                                            updateRestoreSettings();
                                        else {
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.remove("APP_DATA_RESTORED_KEY");
                                            editor.apply();

                                            Toast.makeText(context, "Dont show message not activated", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .build()
                                .show();

                    }
                } else {
                    Log.e(TAG, ErrorUtils.parseAndGetErrorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<UserCoursesResponse> call, Throwable t) {
                Log.e(TAG, context.getString(R.string.network_error));
            }
        });
    }

    /**
     * Downloads the user's full course data and hands it to a background task, because the many
     * content-resolver queries and inserts must not run on the main thread. The dialog is
     * dismissed as soon as the network call returns, while the task may still be writing.
     */
    private void restoreUserData(final MaterialDialog dialog) {
        progressBar.setVisibility(View.VISIBLE);
        courseEndpoint.downloadUserCourses().enqueue(new Callback<UserCoursesDownloadResponse>() {

            @Override
            public void onResponse(Call<UserCoursesDownloadResponse> call, Response<UserCoursesDownloadResponse> response) {
                if (response.isSuccessful()) {
                    UserCoursesDownloadResponse userCoursesDownload = response.body();
                    final List<Course> courses = userCoursesDownload.getData().getCourses();

                    // The course list is passed as the execute argument and read back as params[0]
                    // on the worker thread.
                    new AsyncTask<List, Void, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Boolean doInBackground(List... params) {
                            // The cast is unchecked, because AsyncTask parameters are a raw List
                            // here; it holds because execute is always called with this list of
                            // courses.
                            List<Course> courses = (List<Course>) params[0];

                            for (Course course : courses) {
                                try {
                                    // Matches local rows by _index, not _id, and a course is
                                    // written only when no row has that index. Restoring twice
                                    // therefore adds no second copy of a course, and a course
                                    // already on the device keeps its stored content.
                                    String selection = "_index= ?";
                                    String[] selectionArgs = new String[]{String.valueOf(course.getIndex())};
                                    Cursor data = context.getContentResolver().query(
                                            DbContract.Course.CONTENT_URI,
                                            null,
                                            selection,
                                            selectionArgs,
                                            null
                                    );

                                    if (data != null && data.getCount() == 0) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("_id", course.get_id());
                                        contentValues.put("name", course.getName());
                                        contentValues.put("lang_id", course.getLangId());
                                        contentValues.put("no_of_modules", course.getNoOfModules());
                                        contentValues.put("_index", course.getIndex());
                                        contentValues.put("created_at", Helper.formatDate(course.getCreatedAt()));
                                        // The download date is set to now, not taken from the
                                        // server, because the course is being saved on this device
                                        // at this moment.
                                        contentValues.put("downloaded_at", Helper.formatDate(new Date()));
                                        context.getContentResolver().insert(DbContract.Course.CONTENT_URI, contentValues);

                                        for (com.belrarel.app.model.Module module : course.getModules()) {
                                            ContentValues mContentValues = new ContentValues();
                                            mContentValues.put("_id", module.get_id());
                                            mContentValues.put("name", module.getName());
                                            mContentValues.put("course_id", module.getCourseId());

                                            int position;
                                            // Uses the server's module position when it has one,
                                            // otherwise the one-based place in the list. Example:
                                            // in a three-module course a module at index 2 with no
                                            // position gets 3.
                                            if (module.getPosition() != null) {
                                                position = module.getPosition();
                                                mContentValues.put("_position", position);
                                            } else {
                                                position = course.getModules().indexOf(module) + 1;
                                                mContentValues.put("_position", position);
                                            }

                                            // Marks the last module of the course by comparing its
                                            // position with the module count. In a three-module
                                            // course, position 3 equals the size 3 and so gets the
                                            // last-module status.
                                            if (position == course.getModules().size()) {
                                                mContentValues.put("_last", Constants.MODULE_LAST_STATUS);
                                            }

                                            context.getContentResolver().insert(DbContract.Module.CONTENT_URI, mContentValues);

                                            // Each module carries one objective block with one
                                            // image, and both are inserted before the objective's
                                            // individual items, which point back through
                                            // objective_id.
                                            ModuleObjective mObjective = module.getObjective();
                                            ContentValues mbContentValues = new ContentValues();
                                            mbContentValues.put("_id", mObjective.getId());
                                            mbContentValues.put("heading", mObjective.getHeading());
                                            mbContentValues.put("_desc", mObjective.getDesc());
                                            mbContentValues.put("module_id", mObjective.getModuleId());
                                            context.getContentResolver().insert(DbContract.ModuleObjective.CONTENT_URI, mbContentValues);

                                            Image image = mObjective.getImage();
                                            ContentValues imContentValues = new ContentValues();
                                            imContentValues.put("_id", image.getId());
                                            imContentValues.put("image_name", image.getImageName());
                                            imContentValues.put("image_path", image.getImagePath());
                                            imContentValues.put("_position", image.getPosition());
                                            imContentValues.put("page_id", image.getPageId());
                                            imContentValues.put("objective_id", image.getObjectiveId());
                                            // Objective images go into the same image table as the
                                            // page images in saveNotes; here objective_id links
                                            // the row, while saveNotes rows are linked by page_id
                                            // only.
                                            context.getContentResolver().insert(DbContract.Image.CONTENT_URI, imContentValues);

                                            for (Objective objective : mObjective.getObjectives()) {
                                                ContentValues oContentValues = new ContentValues();
                                                oContentValues.put("_id", objective.getId());
                                                oContentValues.put("_desc", objective.getDesc());
                                                oContentValues.put("objective_id", objective.getObjectiveId());

                                                context.getContentResolver().insert(DbContract.Objective.CONTENT_URI, oContentValues);
                                            }

                                            for (Quiz quiz : module.getQuizList()) {
                                                ContentValues qContentValues = new ContentValues();
                                                qContentValues.put("_id", quiz.getId());
                                                qContentValues.put("name", quiz.getName());
                                                qContentValues.put("module_id", quiz.getModuleId());
                                                context.getContentResolver().insert(DbContract.Quiz.CONTENT_URI, qContentValues);

                                                for (Question qn : quiz.getQuestions()) {
                                                    ContentValues qnContentValues = new ContentValues();
                                                    qnContentValues.put("_id", qn.getId());
                                                    qnContentValues.put("answer", qn.getAnswer());
                                                    qnContentValues.put("a", qn.getA());
                                                    qnContentValues.put("b", qn.getB());
                                                    qnContentValues.put("c", qn.getC());
                                                    qnContentValues.put("d", qn.getD());
                                                    qnContentValues.put("qn", qn.getQn());

                                                    // When the server gives no question type, it is
                                                    // inferred from option C: with an option C the
                                                    // question is multiple choice, without one it is
                                                    // true or false.
                                                    if (qn.getqType() == null)
                                                        qnContentValues.put("q_type", (qn.getC() != null) ? "multiple choice" : "true or false");
                                                    else
                                                        qnContentValues.put("q_type", qn.getqType());

                                                    qnContentValues.put("question_number", qn.getQuestionNumber());
                                                    qnContentValues.put("quiz_id", qn.getQuizId());
                                                    context.getContentResolver().insert(DbContract.Question.CONTENT_URI, qnContentValues);
                                                }
                                            }

                                            // Notes are written after the module, its objective
                                            // and its quizzes, one notes row per module.
                                            saveNotes(module.getNotes());
                                        }
                                    }
                                    // The cursor is closed after every course, whether or not that
                                    // course was inserted.
                                    if (data != null) {
                                        data.close();
                                    }
                                } catch (SQLiteException ignored) {

                                }
                            }

                            // save logs
                            parseAndSaveLogs(courses);

                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            // The task always returns true, so this branch shows the saved
                            // message, clears the restore flag so the prompt stops, and restores
                            // the normal screen state.
                            if (result) {
                                Toast.makeText(context, R.string.course_saved_message, Toast.LENGTH_LONG).show();
                                updateRestoreSettings();
                                onRetrieveComplete();
                            }

                        }
                    }.execute(courses);

                } else {
                    Toast.makeText(context, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    onRetrieveComplete();
                }
                // Runs for success and error replies alike; on success this is before the
                // background task has finished.
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onFailure(Call<UserCoursesDownloadResponse> call, Throwable t) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                if (dialog != null)
                    dialog.dismiss();
                onRetrieveComplete();
            }
        });
    }

    /**
     * Replays each course's study history into the local logs table and updates module and course
     * progress from it. Each history entry holds a JSON activity string decoded into module logs.
     * Every log is stored, but only the first passing log per module sets that module's score,
     * status and completion. Courses with no history are left unchanged.
     */
    private void parseAndSaveLogs(List<Course> courses) {
        for (Course course : courses) {
            // Per course, these track which modules have already been marked completed, and the
            // score taken for each of them; the first feeds the studied count and the second the
            // average.
            List<Integer> updatedModule = new ArrayList<>();
            List<Integer> moduleScores = new ArrayList<>();
            List<StudyHistory> history = course.getLogs();
            for (StudyHistory mLog : history) {
                // The date format must match the one the server uses inside the activity JSON;
                // otherwise the date fields in it cannot be parsed.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                try {
                    // A malformed activity string or missing field throws, and the catch below
                    // skips the rest of that history entry while the other entries are still
                    // processed.
                    ModuleLogs moduleLogs = gson.fromJson(mLog.getActivity(), ModuleLogs.class);
                    Log.d("LOG", "Module Id: " + moduleLogs.getModuleId() + " Module Name: " + moduleLogs.getModuleName());

                    List<Logs> logs = moduleLogs.getLogs();
                    // One timestamp is shared by every log saved from this entry, so they all get
                    // the same created_at.
                    Date date = new Date();
                    for (Logs log : logs) {
                        ContentValues contentValues = new ContentValues();
                        // The list of correct question ids is stored as a JSON string in a single
                        // column.
                        contentValues.put("question_correct_ids", gson.toJson(log.getQuestionCorrectIds()));
                        contentValues.put("scores", log.getScores());
                        contentValues.put("questions_correct", log.getQuestionCorrectTotal());
                        // The score is truncated to int before its status is worked out, so a
                        // score of 79.9 is graded as 79.
                        contentValues.put("status", Helper.getMarksStatus((int) log.getScores()));
                        contentValues.put("created_at", Helper.formatDate(date));
                        contentValues.put("module_id", moduleLogs.getModuleId());
                        contentValues.put("quiz_id", log.getQuizId());
                        contentValues.put("_desc", log.getDesc());
                        context.getContentResolver().insert(DbContract.Logs.CONTENT_URI, contentValues);

                        if (TextUtils.equals(Helper.getMarksStatus((int) log.getScores()), "PASS")) {
                            // Only the first passing log for a module counts. If a module has
                            // passes of 60 and then 90, the module keeps 60 and the average uses
                            // 60.
                            if (!updatedModule.contains(moduleLogs.getModuleId())) {
                                int position = 0;
                                String moduleSelection = "_id= ?";
                                String[] moduleSelectionArgs = new String[]{String.valueOf(moduleLogs.getModuleId())};
                                // Looks up the module by its id to find its position; a position
                                // of 0 means the module was not found, so no update is made.
                                Cursor module = context.getContentResolver().query(DbContract.Module.CONTENT_URI, null, moduleSelection, moduleSelectionArgs, null);
                                if (module != null && module.getCount() > 0) {
                                    module.moveToFirst();
                                    position = module.getInt(module.getColumnIndexOrThrow("_position"));
                                }
                                if (module != null) {
                                    module.close();
                                }

                                if (position != 0) {
                                    ContentValues mContentValues = new ContentValues();
                                    mContentValues.put("score", (int) log.getScores());
                                    mContentValues.put("status", Helper.getMarksStatus((int) log.getScores()));
                                    mContentValues.put("completion", Constants.MODULE_COMPLETION_STATUS); // completed
                                    // Updates by position inside the course found by _index, using
                                    // a sub-select on the course table, because the restore stored
                                    // modules and courses under those keys.
                                    String selection = "_position= ? AND course_id IN (SELECT _id FROM tbl_courses WHERE _index= ?)";
                                    String[] selectionArgs = new String[]{String.valueOf(position), String.valueOf(course.getIndex())};
                                    context.getContentResolver().update(DbContract.Module.CONTENT_URI, mContentValues, selection, selectionArgs);

                                    updatedModule.add(moduleLogs.getModuleId());
                                    moduleScores.add((int) log.getScores());
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Only courses that had history get a new average, studied count and sync marker; a
            // course with an empty log list is left as it was.
            if (!history.isEmpty()) {
                // update course average score and total modules studied
                String selection = "_id= ?";
                String[] selectionArgs = new String[]{String.valueOf(course.get_id())};
                // The course row is first looked up by _id, but then updated by _index; the update
                // runs only when that _id lookup finds a row.
                Cursor data = context.getContentResolver().query(DbContract.Course.CONTENT_URI, null, selection, selectionArgs, null);
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    ContentValues contentValues = new ContentValues();
                    // Example: modules passed with 80 and 60 give an average of 70.0 and a studied
                    // count of 2.
                    contentValues.put("average_score", calculateAverage(moduleScores));
                    contentValues.put("studied", updatedModule.size());
                    String courseSelection = "_index=?";
                    String[] courseSelectionArgs = new String[]{String.valueOf(course.getIndex())};
                    context.getContentResolver().update(DbContract.Course.CONTENT_URI, contentValues, courseSelection, courseSelectionArgs);
                }
                if (data != null) {
                    data.close();
                }

                // update study history on preferences
                Cursor logs = context.getContentResolver().query(DbContract.Logs.CONTENT_URI, null, null, null, null);
                if (logs != null && logs.moveToLast()) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("APP_LAST_SYNC_ID_KEY", logs.getInt(logs.getColumnIndexOrThrow("_id")));
                    editor.putString("APP_LAST_SYNC_DATE_KEY", Helper.formatDate(new Date()));
                    editor.apply();
                }
                if (logs != null) {
                    logs.close();
                }
            }
        }
    }

    /**
     * Returns the mean of the marks as a double, and 0 for an empty list. Example: 70 and 75 give
     * 145 / 2 = 72.5, the division done in floating point.
     */
    private double calculateAverage(List<Integer> marks) {
        Integer sum = 0;
        if (!marks.isEmpty()) {
            for (Integer mark : marks) {
                sum += mark;
            }
            return sum.doubleValue() / marks.size();
        }
        return sum;
    }

    /**
     * Writes a module's notes row, then each page followed by that page's paragraphs, headings and
     * images. Each child row carries its parent id as returned by the server.
     */
    private void saveNotes(Notes notes) {
        ContentValues nContentValues = new ContentValues();
        nContentValues.put("_id", notes.getId());
        nContentValues.put("module_id", notes.getModuleId());
        context.getContentResolver().insert(DbContract.Notes.CONTENT_URI, nContentValues);

        for (Page page : notes.getPages()) {
            ContentValues pContentValues = new ContentValues();
            pContentValues.put("_id", page.getId());
            pContentValues.put("no_of_images", page.getNoOfImages());
            pContentValues.put("no_of_headings", page.getNoOfHeadings());
            pContentValues.put("no_of_paragraphs", page.getNoOfParagraphs());
            pContentValues.put("page_no", page.getPageNo());
            pContentValues.put("notes_id", page.getNotesId());
            context.getContentResolver().insert(DbContract.Page.CONTENT_URI, pContentValues);

            for (Paragraph paragraph : page.getParagraphs()) {
                ContentValues ppContentValues = new ContentValues();
                ppContentValues.put("_id", paragraph.getId());
                ppContentValues.put("content", paragraph.getContent());
                ppContentValues.put("_position", paragraph.getPosition());
                ppContentValues.put("page_id", paragraph.getPageId());
                context.getContentResolver().insert(DbContract.Paragraph.CONTENT_URI, ppContentValues);
            }

            for (Heading heading : page.getHeadings()) {
                ContentValues hContentValues = new ContentValues();
                hContentValues.put("_id", heading.getId());
                hContentValues.put("content", heading.getContent());
                hContentValues.put("_position", heading.getPosition());
                hContentValues.put("page_id", heading.getPageId());
                context.getContentResolver().insert(DbContract.Heading.CONTENT_URI, hContentValues);
            }

            for (Image image : page.getImages()) {
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("_id", image.getId());
                mContentValues.put("image_name", image.getImageName());
                mContentValues.put("image_path", image.getImagePath());
                mContentValues.put("_position", image.getPosition());
                mContentValues.put("page_id", image.getPageId());
                context.getContentResolver().insert(DbContract.Image.CONTENT_URI, mContentValues);
            }
        }
    }

    /**
     * Writing false under APP_DATA_RESTORED_KEY makes needsToRestore return false, so the restore
     * prompt is not shown again; a later removal of the key brings it back.
     */
    private void updateRestoreSettings() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("APP_DATA_RESTORED_KEY", false);
        editor.apply();
    }

    /**
     * The restore check runs only when both flags allow it; either key missing reads as true.
     * Example: a fresh install has neither key, so it returns true and checkUserCourses runs.
     */
    private boolean needsToRestore() {
        if (!pref.getBoolean("APP_DATA_RESTORED_SHOW_MESSAGE_KEY", true)) return false;
        return pref.getBoolean("APP_DATA_RESTORED_KEY", true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Fetches the published courses for the app language, sending 1 for English and 2 for any
     * other language. Every path ends in onRetrieveComplete, so the progress bar is hidden after
     * success, an error reply or a failure.
     */
    private void retrieveCourses() {
        final String lang = LocaleManager.getLanguage(context);
        int langId = (TextUtils.equals(lang, "en")) ? 1 : 2;

        courseEndpoint.getCourses(langId).enqueue(new Callback<UploadedCoursesResponse>() {
            @Override
            public void onResponse(Call<UploadedCoursesResponse> call, Response<UploadedCoursesResponse> response) {
                if (response.isSuccessful()) {
                    UploadedCoursesResponse uploadedCoursesResponse = response.body();
                    List<Course> courses = uploadedCoursesResponse.getData().getCourses();
                    // A non-empty list gets a fresh adapter each time; an empty list shows the
                    // empty view and, for English only, replaces its text with a fixed message.
                    if (courses.size() > 0) {
                        listView.setAdapter(new CourseList(context, courses));
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        if (TextUtils.equals(lang, "en")) {
                            notAvailableView.setText("English Content is currently not available");
                        }
                    }

                    onRetrieveComplete();
                } else {
                    Toast.makeText(context, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();

                    onRetrieveComplete();
                }
            }

            @Override
            public void onFailure(Call<UploadedCoursesResponse> call, Throwable t) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                onRetrieveComplete();
            }
        });
    }

    /**
     * Shared end point of the fetch and restore flows: hides the progress bar and reveals the
     * invite and FAQ sections, which stay hidden until a first result or error arrives.
     */
    private void onRetrieveComplete() {
        progressBar.setVisibility(View.GONE);
        invites.setVisibility(View.VISIBLE);
        faqView.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over the server course list. It fills a row layout per course, loads each cover
     * image from cache first, and opens the preview screen or a popup menu for that course.
     */
    private class CourseList extends BaseAdapter {
        private Context context;
        private List<Course> courses;

        CourseList(Context context, List<Course> courses) {
            this.context = context;
            this.courses = courses;
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the list holds no stable ids of its own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and every field and listener is set again below,
            // so nothing from the course it showed before remains.
            View gridView = convertView;

            if (gridView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                gridView = inflater.inflate(R.layout.listview_recent_added_course_row, parent, false);

            }

            ((TextView) gridView.findViewById(R.id.textView6)).setText(courses.get(position).getName());
            ((TextView) gridView.findViewById(R.id.published)).setText(Html.fromHtml(context.getResources().getString(R.string.course_uploaded_fragment_desc, Helper.formatDate(courses.get(position).getCreatedAt()))));
            ((TextView) gridView.findViewById(R.id.modules)).setText(Html.fromHtml(context.getResources().getString(R.string.course_modules, courses.get(position).getNoOfModules())));
            ((TextView) gridView.findViewById(R.id.downloads)).setText(Html.fromHtml(context.getResources().getString(R.string.course_downloads, courses.get(position).getDownloadsCount())));

            ((TextView) gridView.findViewById(R.id.ratingTitle)).setText(Html.fromHtml(context.getResources().getString(R.string.ratings_title)));
            ((RatingBar) gridView.findViewById(R.id.ratingBar)).setRating(courses.get(position).getRatings().intValue());

            final View finalView = gridView;

            // Uses the course image path, or a fixed file name when the course has no image.
            final String imageUrl =
                    (courses.get(position).getImage() != null) ?
                            courses.get(position).getImage().getImagePath() : "e8bb49dc3db6333e187e40caf4571babd4ecf80279e0addfa9a7be57f0f40beb.jpg";

            // NetworkPolicy.OFFLINE makes Picasso serve only from its cache. When that misses,
            // onError loads again with the network allowed, with a placeholder and an error
            // drawable.
            Picasso.with(context).load(imageUrl)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into((ImageView) gridView.findViewById(R.id.imageView), new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Loading Image OFFLINE");
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "Loading Image ONLINE");
                            // The retry targets finalView, the view this row was bound with,
                            // because the callback runs after getView has returned.
                            Picasso.with(context)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_filter_hdr_24px)
                                    .error(R.drawable.ic_filter_hdr_24px)
                                    .into((ImageView) finalView.findViewById(R.id.imageView));
                        }
                    });

            ((Button) gridView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CoursePreviewActivity.class);
                    // The course id is the only extra passed, under _CID, for the preview screen
                    // to find the course by.
                    intent.putExtra("_CID", courses.get(position).get_id());
                    startActivity(intent);
                }
            });

            ((ImageView) gridView.findViewById(R.id.popup)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v, position);
                }
            });

            return gridView;
        }

        /**
         * Binds the menu listener to the id and name of the course at this position, then inflates
         * the course action menu into a popup themed by a wrapped context.
         */
        public void showPopup(View v, int position) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.MyPopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, v);
            MenuInflater inflater = popup.getMenuInflater();
            popup.setOnMenuItemClickListener(new PopupMenuListener(courses.get(position).get_id(), courses.get(position).getName()));
            inflater.inflate(R.menu.menu_all_courses_actions, popup.getMenu());
            popup.show();
        }
    }

    /**
     * Handles the popup menu of one course, with the id and name stored when the popup was built.
     * Any other item returns false so the menu can pass the click on.
     */
    private class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {

        int courseId;
        String courseName;

        PopupMenuListener(int courseId, String courseName) {
            this.courseId = courseId;
            this.courseName = courseName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean handled = false;
            switch (item.getItemId()) {
                case R.id.action_review:
                    handled = true;
                    // Opens the same preview screen as the row's button, with the same _CID extra.
                    Intent cIntent = new Intent(context, CoursePreviewActivity.class);
                    cIntent.putExtra("_CID", courseId);
                    startActivity(cIntent);
                    break;
                case R.id.action_share:
                    handled = true;
                    // share course details
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The share text is built from a template holding the course name; the chooser
                    // lets the user pick any app that accepts plain text.
                    String body = context.getResources().getString(R.string.course_share_template, courseName);
                    String title = context.getResources().getString(R.string.course_share_title);
                    String subject = context.getResources().getString(R.string.course_share_subject);
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    startActivity(Intent.createChooser(intent, title));
                    break;
            }
            return handled;
        }
    }

    /**
     * Builds a plain-text share with the invitation message holding the token. It reuses the
     * course share title and subject, then opens a chooser.
     */
    private void shareInvitation(String token) {
        // share invitation token
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String body = context.getResources().getString(R.string.invite_message, token);
        String title = context.getResources().getString(R.string.course_share_title);
        String subject = context.getResources().getString(R.string.course_share_subject);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Lets the hosting activity receive interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed through onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Saves the new language, then starts MainActivity in a new task and clears the back stack so
     * every screen is rebuilt with the new locale. With restartProcess true the process is also
     * ended with System.exit(0), so the app restarts from scratch. Always returns true.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        LocaleManager.setNewLocale(context, language);
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // clear back stack
        startActivity(i);
        if (restartProcess) {
            System.exit(0);
        }
        return true;
    }
}
