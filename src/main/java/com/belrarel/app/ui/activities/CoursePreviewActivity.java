/*
 * Shows a course preview fetched from the server and lets the user download courses into the local
 * content provider. On create it reads a stored token, builds the course endpoint, requests the
 * preview, and starts a loader that queries the local course row for the same id. If that row
 * already exists, the loader callback opens ModulesActivity and finishes this screen. Otherwise
 * the join button shows a progress dialog and downloads the course list, inserting every returned
 * course with its modules, objectives, images, quizzes, questions and notes. It then opens the
 * modules screen only when the previewed course matches the selected language. The fields
 * courseId, joinNow and dialog are shared by the UI setup, the network callbacks and the loader
 * callbacks.
 */
package com.belrarel.app.ui.activities;

import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.model.Course;
import com.belrarel.app.model.Heading;
import com.belrarel.app.model.Image;
import com.belrarel.app.model.ModuleObjective;
import com.belrarel.app.model.Notes;
import com.belrarel.app.model.Objective;
import com.belrarel.app.model.Page;
import com.belrarel.app.model.Paragraph;
import com.belrarel.app.model.Question;
import com.belrarel.app.model.Quiz;
import com.belrarel.app.net.ApiClientFactory;
import com.belrarel.app.net.ErrorUtils;
import com.belrarel.app.net.apiEndPoints.CourseEndpoint;
import com.belrarel.app.net.model.CoursePreviewResponse;
import com.belrarel.app.net.model.CoursesDownloadResponse;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the loader callbacks itself, so the local course cursor is delivered straight to this
 * activity.
 */
public class CoursePreviewActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = CoursePreviewActivity.class.getSimpleName();
    ProgressBar progressBar;
    Button joinNow;
    /**
     * Set from the "_CID" extra in initializeUi. It is used for the preview request, for matching
     * in the download loop and for the loader's content URI.
     */
    private Integer courseId;
    /**
     * The only id that onCreateLoader handles; any other id produces a null loader.
     */
    private static final int LOADER_ID_COURSES = 1;
    CourseEndpoint courseEndpoint;
    /**
     * Built in the join click handler and dismissed in every branch of the download callbacks, so
     * those callbacks rely on the click having shown it first.
     */
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_preview);

        SharedPreferences preferences = getSharedPreferences("", Context.MODE_PRIVATE);
        // Falls back to an empty token when none has been stored; the endpoint is built with
        // whatever value is found.
        String token = preferences.getString("TOKEN_KEY", "");
        courseEndpoint = ApiClientFactory.getInstance(this).getCourseEndpoint(token);

        // initializeUi must run before initLoader, because onCreateLoader unboxes courseId to
        // build the course URI.
        initializeUi();
        getLoaderManager().initLoader(LOADER_ID_COURSES, null, this);


    }

    private void initializeUi() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Intent mIntent = getIntent();
        // Bundle.getInt returns 0 when the key is absent, and that value is boxed into courseId.
        courseId = mIntent.getExtras().getInt("_CID");
        if (courseId != null) {
            retrieveCourse(courseId);
        }

        joinNow = (Button) findViewById(R.id.join);
        // The dialog uses indeterminate progress and stays up until one of downloadCourse's
        // callbacks dismisses it.
        joinNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseId != null) {
                    dialog = new MaterialDialog.Builder(CoursePreviewActivity.this)
                            .title(R.string.course_download_title)
                            .content(R.string.course_download_message)
                            .progress(true, 0)
                            .progressIndeterminateStyle(true).show();
                    downloadCourse(courseId);
                }
            }
        });
    }

    private void retrieveCourse(Integer courseId) {
        // The bar stays visible until onRetrieveComplete runs: from addObjectives on success, or
        // directly on an error or failure.
        progressBar.setVisibility(View.VISIBLE);

        Call<CoursePreviewResponse> callResponse = courseEndpoint.getCourse(courseId);
        // Retrofit on Android delivers enqueue callbacks on the main thread, which is why the
        // callbacks can touch views directly.
        callResponse.enqueue(new retrofit2.Callback<CoursePreviewResponse>() {
            @Override
            public void onResponse(Call<CoursePreviewResponse> call, Response<CoursePreviewResponse> response) {
                if (response.isSuccessful()) {
                    CoursePreviewResponse coursePreviewResponse = response.body();

                    TextView textView = (TextView) findViewById(R.id.left);
                    // The label is a string resource, a space, then the course name.
                    textView.setText(getResources().getString(R.string.course_name_list_item) + " " + coursePreviewResponse.getData().getCourse().getName());

                    final String imageUrl;
                    // Uses the course's own image path when an image is attached, otherwise a
                    // fixed fallback file name.
                    if (coursePreviewResponse.getData().getCourse().getImage() != null) {
                        imageUrl = coursePreviewResponse.getData().getCourse().getImage().getImagePath();
                    } else {
                        imageUrl = "e8bb49dc3db6333e187e40caf4571babd4ecf80279e0addfa9a7be57f0f40beb.jpg";
                    }

                    // The first attempt reads only Picasso's cache (NetworkPolicy.OFFLINE). A
                    // cache miss lands in onError, which loads from the network with the same
                    // drawable as placeholder and error image.
                    Picasso.with(CoursePreviewActivity.this).load(imageUrl).networkPolicy(NetworkPolicy.OFFLINE).into((ImageView) findViewById(R.id.imageView1), new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "Loading Image OFFLINE");
                        }

                        @Override
                        public void onError() {
                            Log.d(TAG, "Loading Image ONLINE");

                            //Try again online if cache failed
                            Picasso.with(CoursePreviewActivity.this)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.ic_filter_hdr_24px)
                                    .error(R.drawable.ic_filter_hdr_24px)
                                    .into((ImageView) findViewById(R.id.imageView1));
                        }
                    });

                    // addObjectives hides the progress bar once the module list is built, so this
                    // success path needs no separate onRetrieveComplete call.
                    addObjectives(coursePreviewResponse.getData().getCourse().getModules());
                } else {
                    Toast.makeText(CoursePreviewActivity.this, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    onRetrieveComplete();
                }
            }

            @Override
            public void onFailure(Call<CoursePreviewResponse> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(CoursePreviewActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                onRetrieveComplete();
            }
        });
    }

    /**
     * Adds one inflated radio-button row per module, labelled with the module name at text size 12
     * (scaled pixels for setTextSize(float)). An empty list adds no rows but still hides the
     * progress bar.
     */
    private void addObjectives(List<com.belrarel.app.model.Module> modules) {
        LinearLayout linearObjectives = (LinearLayout) findViewById(R.id.objective);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < modules.size(); i++) {
            View v = inflater.inflate(R.layout.objective_radiobutton, null);
            RadioButton rb = (RadioButton) v.findViewById(R.id.a_module);
            rb.setText(modules.get(i).getName());
            rb.setTextSize(12);

            linearObjectives.addView(v);
        }

        onRetrieveComplete();
    }

    private void downloadCourse(final Integer courseId) {

        // The request carries no course id, so every course in the response is stored. The
        // previewed id only decides which course, if any, is opened afterwards.
        Call<CoursesDownloadResponse> call = courseEndpoint.downloadCourses();
        call.enqueue(new retrofit2.Callback<CoursesDownloadResponse>() {
            @Override
            public void onResponse(Call<CoursesDownloadResponse> call, Response<CoursesDownloadResponse> response) {
                if (response.isSuccessful()) {
                    CoursesDownloadResponse courseDownloadResponse = response.body();
                    List<Course> courses = courseDownloadResponse.getData().getCourses();
                    // Stays 0, meaning nothing to open, unless some course matches both courseId
                    // and the selected language.
                    int openCourseId = 0;

                    // Only SQLiteException is caught. It ends the loop at the failing insert and
                    // skips the success toast, the join-button change and the navigation, but the
                    // dialog is still dismissed after the catch.
                    try {
                        for (Course course : courses) {
                            // Looks up an existing course by _index. The cursor is only logged and
                            // closed, and the insert below runs whether or not a match exists.
                            String selection = "_index" + "= ?";
                            String[] selectionArgs = {String.valueOf(course.getIndex())};
                            Cursor data = getContentResolver().query(
                                    DbContract.Course.CONTENT_URI, null, selection, selectionArgs, null
                            );

                            if (data != null && data.getCount() > 0) {
                                Log.d(TAG, "Data Count: " + data.getCount() + " Data is Null? : " + (data != null));
                            }
                            if (data != null) {
                                data.close();
                            }

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_id", course.get_id());
                            contentValues.put("name", course.getName());
                            contentValues.put("lang_id", course.getLangId());
                            contentValues.put("no_of_modules", course.getNoOfModules());
                            contentValues.put("_index", course.getIndex());
                            // created_at comes from the server date; downloaded_at is the current
                            // time. Both are formatted by Helper.formatDate.
                            contentValues.put("created_at", Helper.formatDate(course.getCreatedAt()));
                            contentValues.put("downloaded_at", Helper.formatDate(new Date()));

                            getContentResolver().insert(DbContract.Course.CONTENT_URI, contentValues);

                            String courseLang;
                            // lang_id 1 maps to "en", and every other value maps to "sw".
                            if (course.getLangId() == 1) {
                                courseLang = "en";
                            } else {
                                courseLang = "sw";
                            }

                            // The previewed course is the one to open, when it is of the selected
                            // language.
                            String selectedLang = LocaleManager.getLanguage(CoursePreviewActivity.this);
                            // Example: selected language "sw", courseId 7, and a returned course
                            // with id 7 and lang_id 2 gives openCourseId 7. If that course has
                            // lang_id 1 instead, openCourseId stays 0 and the activity remains
                            // open.
                            if (TextUtils.equals(selectedLang, courseLang) && course.get_id() == courseId) {
                                openCourseId = course.get_id();
                            }

                            // Each module inserts, in order: the module row, its objective, the
                            // objective's image, the sub-objectives, each quiz with its questions,
                            // and then its notes.
                            for (com.belrarel.app.model.Module module : course.getModules()) {
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put("_id", module.get_id());
                                mContentValues.put("name", module.getName());
                                mContentValues.put("course_id", module.getCourseId());
                                //if any module does not contain a position field, use the index of the item
                                int position = course.getModules().indexOf(module) + 1;
                                if (module.getPosition() != null) {
                                    mContentValues.put("_position", module.getPosition());
                                } else {
                                    mContentValues.put("_position", position);
                                }

                                // _last is set only on the final module by list order, even when
                                // an explicit _position was stored. For example, with 4 modules
                                // only the fourth gets it, and the others omit the column.
                                if (position == course.getModules().size()) {
                                    mContentValues.put("_last", Constants.MODULE_LAST_STATUS);
                                }

                                getContentResolver().insert(DbContract.Module.CONTENT_URI, mContentValues);

                                ModuleObjective mObjective = module.getObjective();
                                ContentValues mbContentValues = new ContentValues();
                                mbContentValues.put("_id", mObjective.getId());
                                mbContentValues.put("heading", mObjective.getHeading());
                                mbContentValues.put("_desc", mObjective.getDesc());
                                mbContentValues.put("module_id", mObjective.getModuleId());

                                getContentResolver().insert(DbContract.ModuleObjective.CONTENT_URI, mbContentValues);

                                // The objective's image is stored with both page_id and
                                // objective_id, unlike page images in saveNotes, which carry only
                                // page_id.
                                Image image = mObjective.getImage();
                                ContentValues imContentValues = new ContentValues();
                                imContentValues.put("_id", image.getId());
                                imContentValues.put("image_name", image.getImageName());
                                imContentValues.put("image_path", image.getImagePath());
                                imContentValues.put("_position", image.getPosition());
                                imContentValues.put("page_id", image.getPageId());
                                imContentValues.put("objective_id", image.getObjectiveId());

                                getContentResolver().insert(DbContract.Image.CONTENT_URI, imContentValues);

                                for (Objective objective : mObjective.getObjectives()) {
                                    ContentValues oContentValues = new ContentValues();
                                    oContentValues.put("_id", objective.getId());
                                    oContentValues.put("_desc", objective.getDesc());
                                    oContentValues.put("objective_id", objective.getObjectiveId());

                                    getContentResolver().insert(DbContract.Objective.CONTENT_URI, oContentValues);
                                }

                                for (Quiz quiz : module.getQuizList()) {
                                    ContentValues qContentValues = new ContentValues();
                                    qContentValues.put("_id", quiz.getId());
                                    qContentValues.put("name", quiz.getName());
                                    qContentValues.put("module_id", quiz.getModuleId());

                                    getContentResolver().insert(DbContract.Quiz.CONTENT_URI, qContentValues);

                                    for (Question qn : quiz.getQuestions()) {
                                        ContentValues qnContentValues = new ContentValues();
                                        qnContentValues.put("_id", qn.getId());
                                        qnContentValues.put("answer", qn.getAnswer());
                                        qnContentValues.put("a", qn.getA());
                                        qnContentValues.put("b", qn.getB());
                                        qnContentValues.put("c", qn.getC());
                                        qnContentValues.put("d", qn.getD());
                                        qnContentValues.put("qn", qn.getQn());
                                        // Without a server type, a non-null option c means
                                        // "multiple choice"; otherwise the question is "true or
                                        // false". For example, a question with only options a and
                                        // b gets "true or false".
                                        if (qn.getqType() == null) {
                                            qnContentValues.put("q_type", qn.getC() != null ? "multiple choice" : "true or false");
                                        } else {
                                            qnContentValues.put("q_type", qn.getqType());
                                        }
                                        qnContentValues.put("question_number", qn.getQuestionNumber());
                                        qnContentValues.put("quiz_id", qn.getQuizId());

                                        getContentResolver().insert(DbContract.Question.CONTENT_URI, qnContentValues);

                                    }
                                }

                                saveNotes(module.getNotes());
                            }
                        }

                        // Runs only after every course has been written without an
                        // SQLiteException.
                        Toast.makeText(CoursePreviewActivity.this, R.string.course_saved_message, Toast.LENGTH_LONG).show();
                        joinNow.setEnabled(false);
                        updateRestoreSettings();

                        // When no course matched, the activity stays open with the join button
                        // disabled.
                        if (openCourseId != 0) {
                            Intent intent = new Intent(CoursePreviewActivity.this, ModulesActivity.class);
                            intent.putExtra("_CID", openCourseId);
                            startActivity(intent);
                            CoursePreviewActivity.this.finish();
                        }

                    } catch (SQLiteException e) {
                        Toast.makeText(CoursePreviewActivity.this, R.string.course_save_error_message, Toast.LENGTH_LONG).show();
                    }
                    // Dismissed on both the completed and the SQLiteException paths of a
                    // successful response.
                    dialog.dismiss();
                } else {
                    Toast.makeText(CoursePreviewActivity.this, ErrorUtils.parseAndGetErrorMessage(response), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }


            @Override
            public void onFailure(Call<CoursesDownloadResponse> call, Throwable t) {
                // On a network failure nothing is written and joinNow is left enabled, so the user
                // can tap it again.
                Toast.makeText(CoursePreviewActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores false under "APP_DATA_RESTORED_KEY"; apply() writes to disk asynchronously.
     */
    private void updateRestoreSettings() {
        SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("APP_DATA_RESTORED_KEY", false);
        editor.apply();
    }

    /**
     * Inserts the notes row, then for each page the page row followed by its paragraphs, headings
     * and images, each linked by page_id.
     */
    private void saveNotes(Notes notes) {
        ContentValues nContentValues = new ContentValues();
        nContentValues.put("_id", notes.getId());
        nContentValues.put("module_id", notes.getModuleId());
        getContentResolver().insert(DbContract.Notes.CONTENT_URI, nContentValues);

        for (Page page : notes.getPages()) {
            ContentValues pContentValues = new ContentValues();
            pContentValues.put("_id", page.getId());
            pContentValues.put("no_of_images", page.getNoOfImages());
            pContentValues.put("no_of_headings", page.getNoOfHeadings());
            pContentValues.put("no_of_paragraphs", page.getNoOfParagraphs());
            pContentValues.put("page_no", page.getPageNo());
            pContentValues.put("notes_id", page.getNotesId());
            getContentResolver().insert(DbContract.Page.CONTENT_URI, pContentValues);

            for (Paragraph paragraph : page.getParagraphs()) {
                ContentValues ppContentValues = new ContentValues();
                ppContentValues.put("_id", paragraph.getId());
                ppContentValues.put("content", paragraph.getContent());
                ppContentValues.put("_position", paragraph.getPosition());
                ppContentValues.put("page_id", paragraph.getPageId());

                getContentResolver().insert(DbContract.Paragraph.CONTENT_URI, ppContentValues);
            }

            for (Heading heading : page.getHeadings()) {
                ContentValues hContentValues = new ContentValues();
                hContentValues.put("_id", heading.getId());
                hContentValues.put("content", heading.getContent());
                hContentValues.put("_position", heading.getPosition());
                hContentValues.put("page_id", heading.getPageId());

                getContentResolver().insert(DbContract.Heading.CONTENT_URI, hContentValues);
            }

            for (Image image : page.getImages()) {
                ContentValues mContentValues = new ContentValues();
                mContentValues.put("_id", image.getId());
                mContentValues.put("image_name", image.getImageName());
                mContentValues.put("image_path", image.getImagePath());
                mContentValues.put("_position", image.getPosition());
                mContentValues.put("page_id", image.getPageId());

                getContentResolver().insert(DbContract.Image.CONTENT_URI, mContentValues);
            }

        }
    }

    /**
     * Only hides the progress bar; reached from addObjectives and from both preview error paths.
     */
    private void onRetrieveComplete() {
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Queries a single course by appending courseId to the course URI; for example, id 5 becomes
     * the content URI followed by "/5".
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        Uri courseUri = ContentUris.withAppendedId(DbContract.Course.CONTENT_URI, courseId);

        switch (id) {
            case LOADER_ID_COURSES:
                loader = new CursorLoader(this,
                        courseUri,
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
        // No cursor or no row means the course is not stored locally, so joining is allowed.
        if (data == null || data.getCount() == 0) {
            joinNow.setEnabled(true);
        } else {
            // The course is already stored, so the preview is skipped: the activity opens its
            // modules and finishes.
            joinNow.setEnabled(false);
            Intent mIntent = new Intent(CoursePreviewActivity.this, ModulesActivity.class);
            mIntent.putExtra("_CID", courseId);
            startActivity(mIntent);
            CoursePreviewActivity.this.finish();
        }
    }

    /**
     * No cursor reference is kept, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
