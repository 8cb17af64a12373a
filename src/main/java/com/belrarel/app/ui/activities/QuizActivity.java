/*
 * Runs a quiz for one module. The module id from the launching intent drives an asynchronous query
 * of the quiz table, whose first row supplies the quiz id, the name and whether to shuffle; only
 * then does the question loader start. Loaded rows become Question objects, and setUpPage inflates
 * one view per question and hooks a listener to each correct option, so mSum and
 * mCorrectQuestionIds follow the user's picks. Submitting after a confirm dialog inserts one log
 * row asynchronously, and its completion opens the results screen with the score and closes this
 * one. A content observer on the log table, registered from onCreate until onPause and again on
 * each onResume, asks the sync adapter for an immediate sync.
 */
package com.belrarel.app.ui.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SyncAdapterType;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.model.Question;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Loader callbacks serve only the question list. The quiz lookup and the log insert go through
 * QueryHandler instead, with the ids below reused as its tokens.
 */
public class QuizActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = QuizActivity.class.getSimpleName();
    /**
     * Used as the QueryHandler token for the quiz lookup, not as a loader id.
     */
    private static final int LOADER_ID_QUIZ = 1;
    /**
     * The only id onCreateLoader builds a loader for. It must not start before mQuizId is set.
     */
    private static final int LOADER_ID_QNS = 2;
    private static final int LOADER_ID_MODULE = 4;
    /**
     * Token for the log insert. onInsertComplete opens the results screen only for this value and
     * throws on any other.
     */
    private static final int LOADER_ID_LOGS = 3;

    private Integer mModuleId;
    /**
     * Set from the first quiz row in onQueryComplete. It stays null when the module has no quiz
     * rows.
     */
    private Integer mQuizId;
    /**
     * True only when the chosen quiz row has both the completion status and the repeat status.
     * setUpPage reads it to decide on shuffling.
     */
    private boolean mRearrangeQns = false;
    /**
     * Running score of 10 per question whose correct option is checked. For example, three right
     * picks give 30, and unchecking one of them drops it to 20.
     */
    private int mSum = 0;
    /**
     * Filled from the delivered cursor in onLoadFinished. Its order, after an optional shuffle,
     * sets the on-screen order.
     */
    private List<Question> mQuestions = new ArrayList<>();
    /**
     * Ids of questions whose correct option is checked. They are sent as JSON in the log row and
     * as an extra to the results screen.
     */
    private ArrayList<Integer> mCorrectQuestionIds = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Name of the chosen quiz row, used in the log description.
     */
    private String mQuizName;


    /**
     * Progress dialog shown while the log insert runs. onInsertComplete cancels it.
     */
    SweetAlertDialog mDialog;
    LayoutInflater inflater;
    ContentResolver mContentResolver;
    Account mAccount;
    DataObserver mDataObserver;

    /**
     * The observer is registered before any query, so a later log insert can request a sync. The
     * quiz query starts only when the intent carries "_MID".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connect to the Sync Adapter
        mAccount = createSyncAccount(this);

        mContentResolver = getContentResolver();
        // The Handler is created on the main thread, so the observer's onChange runs there.
        mDataObserver = new DataObserver(new Handler());
        mContentResolver.registerContentObserver(DbContract.Logs.CONTENT_URI, true, mDataObserver);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Intent intent = getIntent();
        // Without this extra nothing is queried. The submit button below still works and would log
        // a zero score with null module and quiz ids.
        if (intent.hasExtra("_MID")) {
            mModuleId = intent.getExtras().getInt("_MID");
            if (mModuleId != null) {
                // Show the progress bar
                progressBar.setVisibility(View.VISIBLE);

                // Init the module tracker
                getLoaderManager().initLoader(LOADER_ID_MODULE, null, this);

                QueryHandler queryHandler = new QueryHandler(QuizActivity.this, getContentResolver());
                String selection = "module_id=?";
                String[] selectionArgs =  { String.valueOf(mModuleId) };
                // The result comes back in onQueryComplete, which sets mQuizId and only then
                // starts the question loader, so questions never load against an unset quiz id.
                queryHandler.startQuery(LOADER_ID_QUIZ, null, DbContract.Quiz.CONTENT_URI, null, selection, selectionArgs, null);
            }

        }

        // Submission takes two steps: a warning dialog asks for confirmation, and only its confirm
        // button writes the log row.
        Button button = (Button) findViewById(R.id.btnQz);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(QuizActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(QuizActivity.this.getResources().getString(R.string.quiz_submit_title))
                        .setContentText(QuizActivity.this.getResources().getString(R.string.quiz_submit_content))
                        .setConfirmText(QuizActivity.this.getResources().getString(R.string.quiz_submit_confirm))
                        .setCancelText(QuizActivity.this.getResources().getString(R.string.quiz_submit_cancel))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                // The progress dialog is not cancelable, so it stays up until
                                // onInsertComplete cancels it and leaves the screen.
                                mDialog = new SweetAlertDialog(QuizActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                                mDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                                mDialog.setTitleText(QuizActivity.this.getResources().getString(R.string.quiz_submit_progress_title));
                                mDialog.setCancelable(false);
                                mDialog.show();

                                // Bind user's corrected questions to the table
                                QueryHandler queryHandler = new QueryHandler(QuizActivity.this, getContentResolver());

                                Gson gson = new Gson();
                                Date date = new Date();
                                // Example: with correct ids 12 and 15 checked and mSum at 20, this
                                // gives "[12,15]", and the row stores scores 20 and
                                // questions_correct 2.
                                String correctQns = gson.toJson(mCorrectQuestionIds);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("question_correct_ids", correctQns);
                                contentValues.put("scores", mSum);
                                contentValues.put("questions_correct", mCorrectQuestionIds.size());
                                // The status is computed at submit time from the same mSum that is
                                // stored in scores.
                                contentValues.put("status", Helper.getMarksStatus(mSum));
                                contentValues.put("created_at", Helper.formatDate(date));
                                contentValues.put("module_id", mModuleId);
                                contentValues.put("quiz_id", mQuizId);
                                String desc = QuizActivity.this
                                        .getResources()
                                        .getString(R.string.user_activity_logs_desc, mQuizName, mSum);

                                contentValues.put("_desc", desc);
                                // The LOADER_ID_LOGS token must match the case in
                                // onInsertComplete. The screen changes only when that callback
                                // fires, not here.
                                queryHandler.startInsert(LOADER_ID_LOGS, null, DbContract.Logs.CONTENT_URI, contentValues);
                            }
                        }).show();
            }
        });
    }

    /**
     * Registers a fixed account of type "com.belrarel" for the sync adapter. addAccountExplicitly
     * returns false when the account already exists. The same Account value is returned either
     * way, so sync requests always target it.
     */
    private Account createSyncAccount(Context context) {
        Account newAccount = new Account("default_account", "com.belrarel");
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
        if (!accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.d(TAG, "Failed to add the account, The account Exists: " + accountManager.getAccountsByType("com.belrarel"));
        }
        return newAccount;
    }

    /**
     * Builds a loader only for LOADER_ID_QNS, filtering questions by mQuizId. Every other id gets
     * null back.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_QNS:
                String selection = "quiz_id=?";
                // String.valueOf turns the boxed id into the text bound to the quiz_id
                // placeholder, so this must run after onQueryComplete has set mQuizId.
                String[] selectionArgs =  { String.valueOf(mQuizId) };

                loader = new CursorLoader(this, DbContract.Question.CONTENT_URI, null, selection, selectionArgs, null);
                break;
        }
        return loader;
    }

    /**
     * Only the question loader is handled. A null cursor or another loader id leaves the page
     * unchanged.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            switch (loader.getId()) {
                case LOADER_ID_QNS:
                    // Each row becomes one Question appended to mQuestions. The column names must
                    // exist or getColumnIndexOrThrow throws. A cursor kept over a rotation comes
                    // back after its last row, so it is moved before the first one.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {

                        Question qn = new Question();
                        qn.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
                        qn.setQuizId(data.getInt(data.getColumnIndexOrThrow("quiz_id")));
                        qn.setQuestionNumber(data.getInt(data.getColumnIndexOrThrow("question_number")));
                        qn.setQn(data.getString(data.getColumnIndexOrThrow("qn")));
                        qn.setA(data.getString(data.getColumnIndexOrThrow("a")));
                        qn.setB(data.getString(data.getColumnIndexOrThrow("b")));
                        qn.setC(data.getString(data.getColumnIndexOrThrow("c")));
                        qn.setD(data.getString(data.getColumnIndexOrThrow("d")));
                        // answer and q_type are later matched exactly in setUpPage, so their
                        // stored spelling decides which view and which listener each question
                        // gets.
                        qn.setAnswer(data.getString(data.getColumnIndexOrThrow("answer")));
                        qn.setqType(data.getString(data.getColumnIndexOrThrow("q_type")));
                        mQuestions.add(qn);
                    }
                    // Set up the page
                    setUpPage();
                    break;
            }
        }
    }

    /**
     * Reacts to changes under the log table URI by requesting a sync. It runs on the thread of the
     * Handler it is given.
     */
    private class DataObserver extends ContentObserver {

        public DataObserver(Handler handler) {
            super(handler);
        }

        /**
         * This method is triggered when a change occurs in the content at the provided URI.
         * @param selfChange True if this is a self-change notification.
         */
        @Override
        public void onChange(boolean selfChange) {
            // Callers of the one-argument form land here. Forwarding with a null uri keeps a
            // single sync path for both forms.
            this.onChange(selfChange, null);
        }

        /**
         * This method is triggered when a change occurs in the content at the provided URI.
         * Subclasses should override one of these two forms.
         * @param uri The Uri of the changed contents.
         * @param selfChange True if this is a self-change notification.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The manual and expedited extras ask the framework to run this sync now rather than
            // wait for the adapter's normal schedule.
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // The account from createSyncAccount and this authority must match a declared sync
            // adapter, or no adapter picks the request up.
            ContentResolver.requestSync(mAccount, "com.belrarel.app.provider", settingsBundle);
        }

        private void syncData() {
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(
                    ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

            ContentResolver.requestSync(mAccount, "com.belrarel.app.provider", settingsBundle);
            ContentResolver.setSyncAutomatically(mAccount, "com.belrarel.app.provider", false);

            if (ContentResolver.isSyncActive(mAccount, "com.belrarel.app.provider")) {
                // Syncing is currently being performed.
                Log.d(TAG, "The Sync is active");
            }

            if (ContentResolver.isSyncPending(mAccount, "com.belrarel.app.provider")) {
                // Syncing is waiting to be performed.
                Log.d(TAG, "The Sync is pending");
            }

            Log.d(TAG, "Syncable value is " + ContentResolver.getIsSyncable(mAccount, "com.belrarel.app.provider"));

            SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
            for (SyncAdapterType type : types) {
                Log.d(TAG, type.accountType);
                Log.d(TAG, type.authority);
            }

            ContentResolver.getCurrentSyncs();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }

    /**
     * While paused the observer is unregistered, so log changes made then request no sync. The
     * field is nulled so that onResume knows to register again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDataObserver != null) {
            mContentResolver.unregisterContentObserver(mDataObserver);
            mDataObserver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the observer is still set, so this check avoids
        // registering it a second time.
        if (mDataObserver == null) {
            // Registered again after onPause, so a log row inserted on submit still requests a sync.
            mDataObserver = new DataObserver(new Handler());
            mContentResolver.registerContentObserver(DbContract.Logs.CONTENT_URI, true, mDataObserver);
        }
    }

    /**
     * Builds the question views and tracks the score of the chosen answers.
     */
    private void setUpPage(){
        // With no questions nothing is built, but the progress bar below is still hidden.
        if (mQuestions.size() > 0){
            LinearLayout mWrapper=(LinearLayout)findViewById(R.id.multiple);
            LinearLayout tWrapper=(LinearLayout)findViewById(R.id.trueorfalse);

            // mRearrangeQns is set by the quiz query before the questions load, so the shuffle
            // happens before any view is built. On-screen order then follows the shuffled list.
            if (mRearrangeQns) {

                Collections.shuffle(mQuestions);
            }

            // The loop variable is final, so each listener reports the id of its own question.
            for (final Question question: mQuestions) {

                String answer = question.getAnswer();

                View mView= inflater.inflate(R.layout.multiple_choice_template, null);

                // Types are matched exactly and case-sensitively. Any other q_type value reaches
                // the final else and throws.
                if (TextUtils.equals(question.getqType(), "multiple choice")) {

                    ((TextView)mView.findViewById(R.id.qn)).setText(question.getQn());
                    ((RadioButton)mView.findViewById(R.id.a)).setText(question.getA());
                    ((RadioButton)mView.findViewById(R.id.b)).setText(question.getB());
                    ((RadioButton)mView.findViewById(R.id.c)).setText(question.getC());
                    ((RadioButton)mView.findViewById(R.id.d)).setText(question.getD());

                    // Only the option named by answer, a lower-case a to d, gets a listener, so
                    // picking a wrong option changes nothing directly. A null answer makes this
                    // switch throw NullPointerException.
                    switch (answer) {
                        case "a":
                            ((RadioButton)mView.findViewById(R.id.a)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        // Checking the correct option adds 10 and records the id.
                                        // Unchecking it subtracts the 10 again. Example: checking
                                        // a, then unchecking it, gives +10 then -10, net 0.
                                        mSum = mSum + 10;
                                        mCorrectQuestionIds.add(question.getId());
                                    } else {
                                        mSum = mSum - 10;
                                        mCorrectQuestionIds.remove(question.getId());
                                    }
                                }
                            });
                            break;
                        case "b":
                            ((RadioButton)mView.findViewById(R.id.b)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        mSum = mSum + 10;
                                        mCorrectQuestionIds.add(question.getId());
                                    } else {
                                        mSum = mSum - 10;
                                        mCorrectQuestionIds.remove(question.getId());
                                    }
                                }
                            });
                            break;
                        case "c":
                            ((RadioButton)mView.findViewById(R.id.c)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        mSum = mSum + 10;
                                        mCorrectQuestionIds.add(question.getId());
                                    } else {
                                        mSum = mSum - 10;
                                        mCorrectQuestionIds.remove(question.getId());
                                    }
                                }
                            });
                            break;
                        case "d":
                            ((RadioButton)mView.findViewById(R.id.d)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        mSum = mSum + 10;
                                        mCorrectQuestionIds.add(question.getId());
                                    } else {
                                        mSum = mSum - 10;
                                        mCorrectQuestionIds.remove(question.getId());
                                    }
                                }
                            });
                            break;
                        default:
                            // An answer outside a to d throws on the main thread while the page is
                            // being built.
                            throw  new IllegalArgumentException("Invalid Answer");
                    }

                    // Add the view to the parent
                    mWrapper.addView(mView);
                } else if (TextUtils.equals(question.getqType(), "true or false")) {

                    // True-or-false questions use their own template, with option labels taken
                    // from resources rather than from the row.
                    View tView = inflater.inflate(R.layout.true_and_false_template, null);

                    // Set views
                    ((TextView)tView.findViewById(R.id.qn)).setText(question.getQn());
                    ((RadioButton)tView.findViewById(R.id.trueCheck)).setText(getResources().getString(R.string.quiz_true_option));
                    ((RadioButton)tView.findViewById(R.id.falseCheck)).setText(getResources().getString(R.string.quiz_false_option));

                    // Answers here must be exactly "True" or "False", capitalised, unlike the
                    // lower-case letters above.
                    switch (answer) {
                        case "True":
                            ((RadioButton)tView.findViewById(R.id.trueCheck)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        // Scoring matches the multiple-choice listeners: 10 points
                                        // per question, added on check and removed on uncheck.
                                        mSum = mSum + 10;
                                        mCorrectQuestionIds.add(question.getId());
                                    } else {
                                        mSum = mSum - 10;
                                        mCorrectQuestionIds.remove(question.getId());
                                    }
                                }
                            });
                            break;
                        case "False":
                            ((RadioButton)tView.findViewById(R.id.falseCheck)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        mSum = mSum + 10;
                                        mCorrectQuestionIds.add(question.getId());
                                    } else {
                                        mSum = mSum - 10;
                                        mCorrectQuestionIds.remove(question.getId());
                                    }
                                }
                            });
                            break;
                        default:
                            throw new IllegalArgumentException("Invalid Answer");
                    }

                    // Add the view to the parent
                    tWrapper.addView(tView);
                }


                else {
                    // Throwing here stops the page build partway, with the earlier question views
                    // already added.
                    throw  new IllegalArgumentException("Invalid Question");
                }
            }
        }

        // Hide the progress bar
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Handle all database related stuff
     */
    private static class QueryHandler extends AsyncQueryHandler {

        /**
         * A weak reference lets the activity be collected while a query or insert is pending. Each
         * callback checks for null first.
         */
        private final WeakReference<QuizActivity> mActivity;
        public QueryHandler(QuizActivity activity, ContentResolver cr) {
            super(cr);
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Picks the quiz for the module from the first row of the result. Example: rows with _id 7
         * then 9, where row 7 has both statuses, give mQuizId 7 and a shuffled question list. If
         * row 7 lacks either status, mQuizId is still 7, without shuffling.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            QuizActivity activity = mActivity.get();
            if (activity == null) {
                // The screen is gone: nothing is left to fill in.
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            // A null cursor hides the progress bar and shows an error toast, and no question
            // loader starts.
            if (cursor == null) {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.quiz_not_available_error, Toast.LENGTH_LONG).show();
            } else {
                int cursorCount = cursor.getCount();
                // An empty result skips everything inside: no quiz id is set, no question loader
                // starts and the progress bar stays visible.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    int repeat = cursor.getInt(cursor.getColumnIndexOrThrow("repeat"));
                    // Whatever the row count, the row read is the first one. The outcome is that
                    // row's id and name, with mRearrangeQns set exactly when both statuses match
                    // their constants.
                    if (status == Constants.QUIZ_COMPLETION_STATUS && repeat == Constants.QUIZ_REPEAT_STATUS) {
                        if (cursorCount < 2) {
                            activity.mQuizId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            activity.mQuizName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                            activity.mRearrangeQns = true;
                        } else if(cursor.moveToFirst()) {
                           status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                           repeat = cursor.getInt(cursor.getColumnIndexOrThrow("repeat"));
                            if (status == Constants.QUIZ_COMPLETION_STATUS && repeat == Constants.QUIZ_REPEAT_STATUS) {
                                activity.mQuizId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                                activity.mQuizName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                                activity.mRearrangeQns = true;
                            }
                        } else {
                            activity.mQuizId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                            activity.mQuizName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        }
                    } else {
                        activity.mQuizId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        activity.mQuizName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    }

                    // Init the question loader
                    activity.getLoaderManager().initLoader(LOADER_ID_QNS, null, activity);
                }
                // Only the quiz values are kept, so the cursor is closed here. The question loader
                // runs its own query.
                cursor.close();
            }
        }

        /**
         * Runs on the main thread once the log row is inserted. It opens the results screen with
         * the same score and ids that were written, then finishes, so back from the results does
         * not return to this quiz.
         */
        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);

            QuizActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (token) {
                case LOADER_ID_LOGS:
                    int logId = (int) ContentUris.parseId(uri);

                    // Dismiss the dialog
                    if (activity.mDialog != null) {
                        activity.mDialog.cancel();
                    }

                    // Start the results intent
                    Intent intent = new Intent(activity, QuizResultsActivity.class);

                    // Pass the data
                    intent.putIntegerArrayListExtra("CORRECT_QNS_ID", activity.mCorrectQuestionIds);
                    // The extras are CORRECT_QNS_ID for the correct question ids, TOTAL_SCORE for
                    // mSum, _TID for the quiz id and _MID for the module id.
                    intent.putExtra("TOTAL_SCORE", activity.mSum);
                    intent.putExtra("_TID", activity.mQuizId);
                    intent.putExtra("_MID", activity.mModuleId);

                    // Start the activity
                    activity.startActivity(intent);

                    // Close this activity
                    activity.finish();
                    break;
                default:
                    // Any token other than LOADER_ID_LOGS throws, so each new insert needs its own
                    // case here.
                    throw new IllegalArgumentException("Invalid Loader ID");

            }
        }
    }
}
