/*
 * Defines the content URIs and column names used to address the app's data through a content
 * provider under AUTHORITY. Each nested interface pairs a PATH, appended to AUTHORITY_URI to form
 * its CONTENT_URI, with the column name strings of one kind of record. The constants are fixed at
 * compile time and shared by any code that builds queries or content values. LogsModule combines
 * three of these interfaces under its own path.
 */
package com.belrarel.app.helpers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DbContract {

    /**
     * Resolves to "com.belrarel.app.provider". URIs built from it resolve only through a provider
     * registered under exactly this authority.
     */
    public static final String AUTHORITY = String.format("%s.provider", "com.belrarel.app");
    /**
     * The base {@link Uri} for accessing the content provider.
     */
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).build();

    public interface Course extends BaseColumns {
        /**
         * PATH strings are not the SQL table names: this one is courses while
         * DbHelper.Tables.COURSE is tbl_courses, so neither can be used in place of the other.
         */
        String PATH = "courses";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String NAME = "name";
        String _INDEX = "_index";
        String STATUS = "status";
        String CODE = "code";
        String AVERAGE_SCORE = "average_score";
        /**
         * Constant names and column strings differ here, e.g. MODULES_NUM holds no_of_modules, so
         * refer to columns through the constants.
         */
        String MODULES_STUDIED = "studied";
        String MODULES_NUM = "no_of_modules";
        String LANG_ID = "lang_id";
        String DOWNLOADED_AT = "downloaded_at";
        String RATING = "rating";
        String CERT_ID = "cert_id";
        String BOOKED = "booked";
        String CREATED_AT = "created_at";
        /**
         * Redeclares BaseColumns._ID with the same value _id, so Course._ID resolves to this field
         * and hides the inherited one; every interface below except LogsModule repeats this.
         */
        String _ID = "_id";
    }

    public interface Module extends BaseColumns {
        String PATH = "modules";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String NAME = "name";
        /**
         * The stored name is _position with a leading underscore; Heading, Paragraph and Image use
         * the same string, so a query joining these tables must qualify it by table.
         */
        String POSITION = "_position";
        String SCORE = "score";
        String STATUS = "status";
        String LAST = "_last";
        String COMPLETION = "completion";
        String COURSE_ID = "course_id";
        String _ID = "_id";
    }

    public interface Notes extends BaseColumns {
        String PATH = "notes";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String MODULE_ID = "module_id";
        String _ID = "_id";
    }

    public interface Page extends BaseColumns {
        String PATH = "pages";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String NOTES_ID = "notes_id";
        String PAGE_NUM = "page_no";
        String HEADINGS_NUM = "no_of_headings";
        String PARAGRAPHS_NUM = "no_of_paragraphs";
        String IMAGES_NUM = "no_of_images";
        String _ID = "_id";
    }

    public interface Heading extends BaseColumns {
        String PATH = "headings";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String PAGE_ID = "page_id";
        String CONTENT = "content";
        String POSITION = "_position";
        String _ID = "_id";
    }

    public interface Paragraph extends BaseColumns {
        String PATH = "paragraphs";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String PAGE_ID = "page_id";
        String CONTENT = "content";
        String POSITION = "_position";
        String _ID = "_id";
    }

    public interface Image extends BaseColumns {
        String PATH = "images";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String PAGE_ID = "page_id";
        String COURSE_ID = "course_id";
        String OBJECTIVE_ID = "objective_id";
        String IMAGE_PATH = "image_path";
        String IMAGE_NAME = "image_name";
        String POSITION = "_position";
        String _ID = "_id";
    }

    public interface Quiz extends BaseColumns {
        /**
         * Spelled quizes, matching DbHelper.Tables.QUIZ as tbl_quizes; a URI with any other
         * spelling won't carry this path.
         */
        String PATH = "quizes";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String MODULE_ID = "module_id";
        String REPEAT = "repeat";
        String NAME = "name";
        String STATUS = "status";
        String _ID = "_id";
    }

    public interface Question extends BaseColumns {
        String PATH = "questions";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String QUIZ_ID = "quiz_id";
        String QUESTION_NUM = "question_number";
        String QTYPE = "q_type";
        String QN = "qn";
        String A = "a";
        String B = "b";
        String C = "c";
        String D = "d";
        String ANSWER = "answer";
        String _ID = "_id";
    }

    public interface Objective extends BaseColumns {
        String PATH = "objectives";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        /**
         * Column string _desc, also used by ModuleObjective.DESC and Logs.DESC.
         */
        String DESC = "_desc";
        String OBJECTIVE_ID = "objective_id";
        String _ID = "_id";
    }

    public interface ModuleObjective extends BaseColumns {
        String PATH = "module_objectives";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);
        String MODULE_ID = "module_id";
        String HEADING = "heading";
        String DESC = "_desc";
        String _ID = "_id";
    }

    public interface Logs extends BaseColumns {
        String PATH = "logs";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String STATUS = "status";
        String QUESTION_CORRECT = "questions_correct";
        String MODULE_ID = "module_id";
        String QUIZ_ID = "quiz_id";
        String SCORES = "scores";
        String DESC = "_desc";

        String CREATED_AT = "created_at";
        /**
         * Distinct from QUESTION_CORRECT: this column is question_correct_ids, that one
         * questions_correct.
         */
        String CORRECT_QNS_IDS = "question_correct_ids";
        String _ID = "_id";
    }

    public interface Notification extends BaseColumns {
        String PATH = "notifications";
        /**
         * The content:// style URI for this resource.
         */
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        /**
         * Unlike Heading and Paragraph, whose CONTENT is content, this column is _content, so the
         * constant must come from the interface of the table being queried.
         */
        String CONTENT = "_content";
        String READ = "_read";
        String CREATED_AT = "created_at";
        String _ID = "_id";
    }

    /**
     * Fields redeclared here hide those of the same name inherited from Module, Logs and Quiz;
     * names the parents share that are not redeclared, such as _ID, NAME or STATUS, are ambiguous
     * when read through LogsModule and fail to compile, so read them through a single parent
     * instead.
     */
    public interface LogsModule extends Module, Logs, Quiz {
        /**
         * Uses a hyphen, and no name in DbHelper.Tables corresponds to it.
         */
        String PATH = "module-logs";
        Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, PATH);

        String MODULE_ID = "module_id";
        String LOGS_ID = "logs_id";
        String QUIZ_ID = "quiz_id";
    }

}
