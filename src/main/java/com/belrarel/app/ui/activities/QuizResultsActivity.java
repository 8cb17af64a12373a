/*
 * Shows the result of a finished module quiz and records it in the local content provider. It
 * reads the quiz outcome from the launching intent, draws the pass or fail status and the score
 * arc, and marks the quiz row completed through an AsyncQueryHandler, adding a repeat flag on a
 * fail. Two cursor loaders then run. One reads the module row, writes the module's score and
 * starts a third loader that averages every module score of the course into the course row. The
 * other lists the missed questions with their right answers checked. On a passed last module it
 * offers a course rating, which is posted to the server and then saved locally.
 */
package com.belrarel.app.ui.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.model.Question;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.CourseEndpoint;
import com.belrarel.app.net.model.ApiResponse;
import com.belrarel.app.net.model.CourseRatingRequest;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives the results of its own cursor loaders. The module loader is the first link in a
 * chain: it fills mCourseId, mCourseIndex, mStudiedModules, mModuleStatus and mLastModule, and
 * only then starts the scores loader, which reads all of them.
 */
public class QuizResultsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = QuizActivity.class.getSimpleName();
    /**
     * Filled from the missed-questions cursor and rendered once by setUpPage. Rows are appended to
     * what is already here, never replaced.
     */
    private List<Question> mQuestions = new ArrayList<>();
    /**
     * Loader ids are keys for LoaderManager and are matched in both onCreateLoader and
     * onLoadFinished. Any id not listed here makes onLoadFinished throw.
     */
    private static final int LOADER_ID_MODULE = 1;
    private static final int LOADER_ID_QNS = 2;
    private static final int LOADER_ID_MODULE_SCORES = 6;
    /**
     * Tokens passed to startUpdate and handed back to QueryHandler.onUpdateComplete. That method
     * throws for any token outside these three.
     */
    private static final int QUERY_UPDATE_ID_QUIZ = 3;
    private static final int QUERY_UPDATE_ID_MODULE = 4;
    private static final int QUERY_UPDATE_ID_COURSE = 5;
    /**
     * Created in onCreate before any update is started. Both the quiz update and the rating save
     * run through it.
     */
    QueryHandler queryHandler;
    /**
     * All boxed, so each stays null until onCreate or the module loader assigns it. mSum is the
     * total score from the intent. mStudiedModules takes the module's _position and is the divisor
     * for the course average.
     */
    private Integer mModuleId, mQuizId, mSum, mStudiedModules, mCourseIndex, mCourseId;
    /**
     * Ids of the questions answered correctly. The missed-questions loader excludes exactly these
     * ids, and the count of them is shown as the score.
     */
    private ArrayList<Integer> mCorrectQuestionIds = new ArrayList<>();
    /**
     * The module status as stored before this attempt is written. Null or "FAIL" means the result
     * must be saved, and it is checked both before the module update and before the course update.
     */
    private String mModuleStatus;
    /**
     * Set from the module row's _last column. It decides whether the course row is written as
     * completed or as started.
     */
    private boolean mLastModule = false;
    CourseEndpoint courseEndpoint;
    ProgressBar progressBar;
    Account mAccount;
    /**
     * True when Helper.getMarksStatus reports "FAIL" for mSum. It selects the repeat path for the
     * button text and the click target, and it suppresses the rating dialog.
     */
    private boolean mFailed = false;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_results);
        // The endpoint is built with the stored token, or with an empty string when none is saved.
        SharedPreferences sharedPreferences = getSharedPreferences("", MODE_PRIVATE);
        String apiToken = sharedPreferences.getString("TOKEN_KEY", "");
        courseEndpoint = ApiClientFactory.getInstance(this).getCourseEndpoint(apiToken);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The handler keeps only a weak reference to this activity, so a pending update does not
        // hold the activity alive.
        queryHandler = new QueryHandler(this, getContentResolver());
        // A sync is requested on every creation of this screen, using the account made just
        // before.
        mAccount = createSyncAccount(this);
        sync();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Intent intent = getIntent();

        // Only these three extras are required. Without all of them, the screen shows just its
        // layout and starts no loader or update.
        if (intent.hasExtra("_MID")
                && intent.hasExtra("TOTAL_SCORE")
                && intent.hasExtra("CORRECT_QNS_ID")) {

            mModuleId = intent.getExtras().getInt("_MID");
            // "_TID" is not among the extras checked above. Bundle.getInt yields 0 when the key is
            // absent, and that 0 then becomes the quiz id used in the update and the question
            // query.
            mQuizId = intent.getExtras().getInt("_TID");
            mSum = intent.getExtras().getInt("TOTAL_SCORE");
            mCorrectQuestionIds = intent.getIntegerArrayListExtra("CORRECT_QNS_ID");
            // Computed once here and read later by the loader callbacks and by the button's click
            // listener.
            mFailed = TextUtils.equals(Helper.getMarksStatus(mSum), "FAIL");

            // Html.fromHtml with a mode flag exists only from API 24, so the older single-argument
            // form is used below that level. The same split recurs wherever HTML text is set.
            if (Build.VERSION.SDK_INT >= 24) //greater than or equal to nougat
            {
                ((TextView) findViewById(R.id.status)).setText(
                        Html.fromHtml(TextUtils.equals(Helper.getMarksStatus(mSum), "PASS") ?
                                        getResources().getString(R.string.quiz_result_marks_status_pass) :
                                        getResources().getString(R.string.quiz_result_marks_status_fail),
                                Html.FROM_HTML_MODE_LEGACY
                        )
                );
            } else {
                ((TextView) findViewById(R.id.status)).setText(
                        Html.fromHtml(TextUtils.equals(Helper.getMarksStatus(mSum), "PASS") ?
                                getResources().getString(R.string.quiz_result_marks_status_pass) :
                                getResources().getString(R.string.quiz_result_marks_status_fail)
                        )
                );
            }

            ArcProgress arcProgress = (ArcProgress)findViewById(R.id.arc_progress);
            // The raw total score is used directly as the arc's progress value.
            arcProgress.setProgress(mSum);
            // Both loaders start independently. The scores loader is not started here because it
            // needs mCourseId, which only the module loader supplies.
            getLoaderManager().initLoader(LOADER_ID_MODULE, null, this);
            getLoaderManager().initLoader(LOADER_ID_QNS, null, this);

            /**
             * update the quiz table based on the results
             */
            ContentValues contentValues = new ContentValues();
            // Completion is written on every attempt. The repeat flag is added only on a fail, so
            // a pass leaves any earlier repeat value in place.
            contentValues.put("status", Constants.QUIZ_COMPLETION_STATUS);

            if (TextUtils.equals(Helper.getMarksStatus(mSum), "FAIL")) {

                contentValues.put("repeat", Constants.QUIZ_REPEAT_STATUS);

            }

            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(mQuizId)};
            // Runs asynchronously on the quiz table. The module and course writes happen later in
            // the loader callbacks and do not wait for this update.
            queryHandler.startUpdate(
                    QUERY_UPDATE_ID_QUIZ,
                    null,
                    DbContract.Quiz.CONTENT_URI,
                    contentValues,
                    selection,
                    selectionArgs
            );

        }
    }

    /**
     * trigger sync
     */
    private void sync() {

        // SYNC_EXTRAS_MANUAL and SYNC_EXTRAS_EXPEDITED ask the framework to run the sync now
        // rather than on its own schedule.
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // The authority string must match the provider the sync adapter is registered for, or the
        // request reaches no adapter.
        ContentResolver.requestSync(mAccount, "com.belrarel.app.provider", settingsBundle);
    }

    /**
     * create the dummy account that is passed to the sync adapter using requestSync(...)
     * <p/>
     * returns the newly created account
     */
    private Account createSyncAccount(Context context) {

        // The same name and type are used each time, so repeated calls refer to one account.
        Account newAccount = new Account("default_account", "com.belrarel");
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);

        //Adding the account explicitly in case it is not added
        if (!accountManager.addAccountExplicitly(newAccount, null, null))
            Log.d(TAG, "Failed to add the account, The account Exists: " + accountManager.getAccountsByType("com.belrarel"));

        // The account is returned whether or not addAccountExplicitly added it. When it already
        // exists, the existing account is used for requestSync.
        return newAccount;

    }

    /**
     * Called only from the module loader's result, on a passed last module, and by then mCourseId
     * is set for rateThisCourse. Skip just closes the dialog, and nothing is sent.
     */
    private void showRatingDialog() {

        new MaterialDialog.Builder(this)
                .title(R.string.certified_dialog_success_title)
                .customView(R.layout.course_rating, false)
                .positiveText(R.string.course_rating_dialog_submit)
                .negativeText(R.string.course_rating_dialog_skip)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // The rating bar lives in the course_rating custom view, so it is found
                        // through the dialog. Casting its float rating to int drops any fraction,
                        // for example 3.5 stars is sent as 3.
                        RatingBar ratingBar = (RatingBar) dialog.getCustomView().findViewById(R.id.ratingBar);
                        int rating = (int) ratingBar.getRating();
                        rateThisCourse(rating);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * The progress bar is shown before the request and hidden on each of the three outcomes:
     * success, error response and network failure.
     */
    private void rateThisCourse(final int rating) {

        progressBar.setVisibility(View.VISIBLE);

        // The request goes asynchronously through Retrofit, and its callbacks arrive on the main
        // thread, where they touch views.
        Call<ApiResponse> call = courseEndpoint.rateCourse(mCourseId, new CourseRatingRequest(rating));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {

                    // On success, the server's own message is shown, taken from the response
                    // body's data.
                    Toast.makeText(QuizResultsActivity.this, response.body().getData().getMessage(), Toast.LENGTH_LONG).show();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("rating", rating);

                    String selection = "_id=?";
                    String[] selectionArgs = {String.valueOf(mCourseId)};
                    // The rating is saved to the local course row only after the server accepts
                    // it. A failed request leaves the local row unchanged.
                    queryHandler.startUpdate(
                            QUERY_UPDATE_ID_COURSE,
                            null,
                            DbContract.Course.CONTENT_URI,
                            contentValues,
                            selection,
                            selectionArgs
                    );

                    progressBar.setVisibility(View.GONE);

                } else {

                    // Non-2xx responses have no usable body, so ErrorUtils extracts the message
                    // from the error response instead.
                    Toast.makeText(QuizResultsActivity.this, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                Toast.makeText(QuizResultsActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for an id not handled below.
        Loader<Cursor> loader = null;

        switch (id) {

            // Selects the single module row by its id. Its course_id, status, _position and _last
            // columns feed the rest of the flow.
            case LOADER_ID_MODULE:

                String selection = "_id=?";
                String[] selectionArgs = {String.valueOf(mModuleId)};

                loader = new CursorLoader(
                        this,
                        DbContract.Module.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        null
                );

                break;

            case LOADER_ID_QNS:

                // Builds the NOT IN list of correct ids. For example, ids [3, 7] give ",3,7)". The
                // leading comma is then dropped, giving "3,7)", and the final clause is "_id not
                // in (3,7) and quiz_id = ?".
                StringBuilder sb = new StringBuilder();

                for (Integer qn : mCorrectQuestionIds) {
                    sb.append(",").append(qn);
                }

                // The closing bracket is appended before the comma is trimmed. The length check
                // below therefore leaves a lone ")" as it is when the list is empty, which gives
                // "_id not in () and quiz_id = ?".
                sb.append(")");

                String missedSelection = sb.toString();

                // drop the leading comma
                if (missedSelection.length() > 1)
                    missedSelection = sb.toString().substring(1);

                // The ids are inlined as integers. Only the quiz id goes through a bound argument.
                missedSelection = "_id not in (" + missedSelection + " and quiz_id = ?";

                String[] missedSelectionArgs = {String.valueOf(mQuizId)};

                loader = new CursorLoader(
                        this,
                        DbContract.Question.CONTENT_URI,
                        null,
                        missedSelection,
                        missedSelectionArgs,
                        null
                );

                break;

            // Reads every module of the course, including this one, so the average includes the
            // score just written by the module branch.
            case LOADER_ID_MODULE_SCORES:

                String scoresSelection = "course_id=?";
                String[] scoresSelectionArgs = {String.valueOf(mCourseId)};

                loader = new CursorLoader(
                        this,
                        DbContract.Module.CONTENT_URI,
                        null,
                        scoresSelection,
                        scoresSelectionArgs,
                        null
                );


                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null cursor is ignored for every loader id.
        if (data != null) {

            switch (loader.getId()) {

                case LOADER_ID_MODULE:

                    // An empty result, such as an unknown module id, leaves the title, button and
                    // course fields untouched. It also never starts the scores loader.
                    if (data.moveToFirst()) {
                        String moduleName = data.getString(data.getColumnIndexOrThrow("name"));
                        // mCourseId is set here before anything reads it: the rating dialog, the
                        // button targets and the scores loader's selection.
                        mCourseId = data.getInt(data.getColumnIndexOrThrow("course_id"));

                        ((TextView) findViewById(R.id.title)).setText(
                                getResources().getString(R.string.quiz_result_title, moduleName)
                        );

                        if (Build.VERSION.SDK_INT >= 24) //greater than or equal to nougat
                        {
                            ((TextView) findViewById(R.id.score_text)).setText(
                                    Html.fromHtml(
                                            getResources().getString(R.string.quiz_result_score,
                                                    mCorrectQuestionIds.size(),
                                                    Constants.TOTAL_QUESTION_PER_MODULE
                                            ),
                                            Html.FROM_HTML_MODE_LEGACY
                                    )
                            );
                        } else {
                            ((TextView) findViewById(R.id.score_text)).setText(
                                    Html.fromHtml(
                                            getResources().getString(R.string.quiz_result_score,
                                                    mCorrectQuestionIds.size(),
                                                    Constants.TOTAL_QUESTION_PER_MODULE
                                            )
                                    )
                            );
                        }

                        // Read before the update below, so it still holds the status from before
                        // this attempt.
                        mModuleStatus = data.getString(data.getColumnIndexOrThrow("status"));
                        int position = data.getInt(data.getColumnIndexOrThrow("_position"));

                        ContentValues contentValues = new ContentValues();
                        // A module with no status yet, or with a previous fail, is written. An
                        // already passed module keeps its stored score, and the course row is not
                        // updated again either.
                        if (mModuleStatus == null || TextUtils.equals(mModuleStatus, "FAIL")) { //first time

                            String courseSelection = "_id= ?";
                            String[] courseSelectionArgs = {String.valueOf(mCourseId)};

                            // A synchronous query on the main thread. The course's _index is
                            // needed before the module update and the later course update can be
                            // matched.
                            Cursor cursor = getContentResolver().query(
                                    DbContract.Course.CONTENT_URI,
                                    null,
                                    courseSelection,
                                    courseSelectionArgs,
                                    null
                            );

                            // With no matching course row the index falls back to 0. If the query
                            // returns null, mCourseIndex keeps whatever value it had before.
                            if (cursor != null) {
                                if (cursor.moveToFirst())
                                    mCourseIndex = cursor.getInt(cursor.getColumnIndexOrThrow("_index"));
                                else
                                    mCourseIndex = 0;
                                cursor.close();
                            }

                            // The score, the pass or fail status and the completion mark are
                            // written together for this module.
                            contentValues.put("score", mSum);
                            contentValues.put("status", Helper.getMarksStatus(mSum));
                            contentValues.put("completion", Constants.MODULE_COMPLETION_STATUS);

                            // The module is matched by its position inside the course that has the
                            // given _index, not by the module id.
                            String moduleSelection = "_position= ? and course_id IN (SELECT _id FROM tbl_courses WHERE _index= ?)";
                            String[] moduleSelectionArgs = {String.valueOf(position), String.valueOf(mCourseIndex)};

                            // Written at once, so the scores loader started below reads this score.
                            getContentResolver().update(
                                    DbContract.Module.CONTENT_URI,
                                    contentValues,
                                    moduleSelection,
                                    moduleSelectionArgs
                            );
                        }

                        // The module's position is reused as the count of studied modules. For
                        // example, the third module gives 3, which both divides the score sum and
                        // is stored as "studied".
                        mStudiedModules = data.getInt(data.getColumnIndexOrThrow("_position"));
                        final int last = data.getInt(data.getColumnIndexOrThrow("_last"));
                        // The button text follows three cases: a passed last module books a
                        // practical, any fail repeats the module, and otherwise the user goes to
                        // the next module.
                        if (last == Constants.MODULE_LAST_STATUS && !mFailed) {
                            showRatingDialog();
                            ((Button) findViewById(R.id.btnQz)).setText(getResources().getString(R.string.quiz_result_book_practical_button));
                        } else {
                            if (mFailed) {
                                ((Button) findViewById(R.id.btnQz)).setText(getResources().getString(R.string.quiz_result_repeat_module_button));
                            } else {
                                ((Button) findViewById(R.id.btnQz)).setText(getResources().getString(R.string.quiz_result_next_module_button));
                            }
                        }

                        // Stored for the scores branch, which runs later and no longer has this
                        // cursor.
                        mLastModule = last == Constants.MODULE_LAST_STATUS;
                        // Started only now, because its selection needs the mCourseId read just
                        // above.
                        getLoaderManager().initLoader(LOADER_ID_MODULE_SCORES, null, this);

                        ((Button) findViewById(R.id.btnQz)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the captured "last" and the current mFailed, so the
                                // destination matches the button text set above: the practical
                                // booking, the same module again, or the module list.
                                if (last == Constants.MODULE_LAST_STATUS && !mFailed) {
                                    Intent intent = new Intent(QuizResultsActivity.this, BookingActivity.class);
                                    intent.putExtra("_CID", mCourseId);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else if (mFailed) {
                                    Intent intent = new Intent(QuizResultsActivity.this, ModulePreviewActivity.class);
                                    intent.putExtra("_MID", mModuleId);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {

                                    Intent intent = new Intent(QuizResultsActivity.this, ModulesActivity.class);
                                    intent.putExtra("_CID", mCourseId);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                            }
                        });

                        // The row is read once, as it stood before this attempt: the module update
                        // above would deliver it again, and a FAIL would then be written forever.
                        getLoaderManager().destroyLoader(LOADER_ID_MODULE);
                    }

                    break;

                case LOADER_ID_QNS:


                    // A cursor kept over a rotation comes back after its last row, so it is
                    // moved before the first one for moveToNext to visit every row.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {


                        Question question = new Question();
                        question.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
                        question.setQuizId(data.getInt(data.getColumnIndexOrThrow("quiz_id")));
                        question.setQuestionNumber(data.getInt(data.getColumnIndexOrThrow("question_number")));
                        question.setQn(data.getString(data.getColumnIndexOrThrow("qn")));
                        question.setA(data.getString(data.getColumnIndexOrThrow("a")));
                        question.setB(data.getString(data.getColumnIndexOrThrow("b")));
                        question.setC(data.getString(data.getColumnIndexOrThrow("c")));
                        question.setD(data.getString(data.getColumnIndexOrThrow("d")));
                        question.setAnswer(data.getString(data.getColumnIndexOrThrow("answer")));
                        question.setqType(data.getString(data.getColumnIndexOrThrow("q_type")));

                        // Appended, not replaced. setUpPage renders whatever the list holds at
                        // that point.
                        mQuestions.add(question);

                    }

                    // The question views are built only after every missed row has been read.
                    setUpPage();

                    break;

                case LOADER_ID_MODULE_SCORES:

                    // Sums the stored score of every module row of the course. The division below
                    // then averages over mStudiedModules, not over the number of rows.
                    double overallScore = 0;

                    data.moveToPosition(-1);
                    while (data.moveToNext()) {

                        double score = data.getDouble(data.getColumnIndexOrThrow("score"));
                        overallScore = overallScore + score;

                    }

                    // For example, module scores 80, 60 and 70 with mStudiedModules = 3 give 210 /
                    // 3 = 70.0. The numerator is a double, so the division is floating-point even
                    // though the divisor is an Integer.
                    double finalScore = overallScore / mStudiedModules;

                    Log.e(TAG, "LOADER_ID_MODULE_SCORES, NUMBER OF STUDIED MODULES: " + mStudiedModules);

                    if (Build.VERSION.SDK_INT >= 24) //greater than or equal to nougat
                    {
                        ((TextView) findViewById(R.id.average_score))
                                .setText(Html.fromHtml(
                                        getResources().getString(R.string.quiz_result_overall_score, finalScore),
                                        Html.FROM_HTML_MODE_LEGACY
                                        )
                                );
                    } else {
                        ((TextView) findViewById(R.id.average_score))
                                .setText(Html.fromHtml(
                                        getResources().getString(R.string.quiz_result_overall_score, finalScore)
                                        )
                                );
                    }

                    // The course row is updated under the same condition as the module write. This
                    // keeps the average, the studied count and the course status in step with it.
                    if (mModuleStatus == null || TextUtils.equals(mModuleStatus, "FAIL")) {

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("average_score", finalScore);
                        contentValues.put("studied", mStudiedModules);

                        if (mLastModule)
                            contentValues.put("status", Constants.COURSE_COMPLETION_STATUS);
                        else
                            contentValues.put("status", Constants.COURSE_STARTED_STATUS);

                        // The course is matched by the _index found in the module branch, not by
                        // mCourseId.
                        String selection = "_index=?";
                        String[] selectionArgs = {String.valueOf(mCourseIndex)};

                        queryHandler.startUpdate(
                                QUERY_UPDATE_ID_COURSE,
                                null,
                                DbContract.Course.CONTENT_URI,
                                contentValues,
                                selection,
                                selectionArgs
                        );

                    }

                    break;

                default:
                    // Reached only for a loader id this activity never creates.
                    throw new IllegalArgumentException("Invalid Loader ID");
            }

        }

    }

    /**
     * No cursor is kept in a field, so there is nothing to release when a loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Renders each missed question as a disabled-style sheet with its correct option already
     * checked. Multiple-choice and true-or-false questions go into separate containers.
     */
    private void setUpPage() {

        // With no missed questions, both containers stay empty.
        if (mQuestions.size() > 0) {

            LinearLayout mWrapper = (LinearLayout) findViewById(R.id.multiple);
            LinearLayout tWrapper = (LinearLayout) findViewById(R.id.trueorfalse);

            for (Question question : mQuestions) {

                String answer = question.getAnswer();

                // Inflated for every question, but used only by the multiple-choice branch.
                // True-or-false questions get their own view below.
                View mView = inflater.inflate(R.layout.multiple_choice_template, null);

                // The type string must match exactly. Any other type throws and stops rendering.
                if (TextUtils.equals(question.getqType(), "multiple choice")) {

                    ((TextView) mView.findViewById(R.id.qn)).setText(question.getQn());
                    ((RadioButton) mView.findViewById(R.id.a)).setText(question.getA());
                    ((RadioButton) mView.findViewById(R.id.b)).setText(question.getB());
                    ((RadioButton) mView.findViewById(R.id.c)).setText(question.getC());
                    ((RadioButton) mView.findViewById(R.id.d)).setText(question.getD());

                    // Only lowercase "a" to "d" are accepted. Any other stored answer throws
                    // IllegalArgumentException.
                    switch (answer) {

                        case "a":

                            ((RadioButton) mView.findViewById(R.id.a)).setChecked(true);

                            break;

                        case "b":

                            ((RadioButton) mView.findViewById(R.id.b)).setChecked(true);

                            break;

                        case "c":

                            ((RadioButton) mView.findViewById(R.id.c)).setChecked(true);

                            break;

                        case "d":

                            ((RadioButton) mView.findViewById(R.id.d)).setChecked(true);

                            break;

                        default:
                            // Throws while the views are being built, so the failure surfaces from
                            // onLoadFinished.
                            throw new IllegalArgumentException("Invalid Answer");
                    }

                    mWrapper.addView(mView);

                } else if (TextUtils.equals(question.getqType(), "true or false")) {

                    // Both option labels come from string resources rather than from the question
                    // row.
                    View tView = inflater.inflate(R.layout.true_and_false_template, null);

                    ((TextView) tView.findViewById(R.id.qn)).setText(question.getQn());
                    ((RadioButton) tView.findViewById(R.id.trueCheck)).setText(getResources().getString(R.string.quiz_true_option));
                    ((RadioButton) tView.findViewById(R.id.falseCheck)).setText(getResources().getString(R.string.quiz_false_option));

                    // The match is case-sensitive: only "True" or "False" is accepted, and
                    // anything else throws.
                    switch (answer) {

                        case "True":

                            ((RadioButton) tView.findViewById(R.id.trueCheck)).setChecked(true);

                            break;


                        case "False":

                            ((RadioButton) tView.findViewById(R.id.falseCheck)).setChecked(true);

                            break;

                        default:
                            throw new IllegalArgumentException("Invalid Answer");
                    }

                    tWrapper.addView(tView);

                } else
                    throw new IllegalArgumentException("Invalid Question");


            }

        }

    }

    /**
     * Static, so it holds no implicit reference to the activity. The only link is the weak
     * reference below.
     */
    private static class QueryHandler extends AsyncQueryHandler {

        /**
         * Held but never read by the callbacks here. It keeps the activity collectable while an
         * update is still pending.
         */
        private final WeakReference<QuizResultsActivity> mActivity;

        public QueryHandler(QuizResultsActivity activity, ContentResolver cr) {
            super(cr);
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Runs on the thread that created the handler once an update finishes. Nothing is done
         * with the row count.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);

            // The three known tokens end with no further work. Any other token throws, so a new
            // token must be added here before it is passed to startUpdate.
            switch (token) {

                case QUERY_UPDATE_ID_QUIZ:
                    break;

                case QUERY_UPDATE_ID_MODULE:
                    break;

                case QUERY_UPDATE_ID_COURSE:
                    break;

                default:
                    throw new IllegalArgumentException("Invalid Token");
            }

        }

        /**
         * No query is ever started through this handler, so this callback only defers to the base
         * class.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

        }
    }


}
