/*
 * Holds the app's shared constants: storage and intent keys, the local phone-number format, the
 * identifiers for the sync account, quiz question types, and the integer status codes for courses,
 * modules and quizzes.
 */
package com.belrarel.app.utils;

public class Constants {
    public static final String TAG = "BELRAREL";
    /**
     * Helper.getFormattedPhone writes the literal "+255" instead of reading this constant, so
     * changing the value here does not change its output.
     */
    public static final String COUNTRY_CODE = "+255";
    /**
     * Helper.isValidPhone and Helper.getPhoneWithoutCountryCode also compare against a literal "0"
     * rather than this constant.
     */
    public static final String PHONE_START_CODE = "0";
    /**
     * A local number is 10 characters starting with PHONE_START_CODE, e.g. "0712345678".
     * Helper.isValidPhone checks the same rule.
     */
    public static final int PHONE_NUMBER_LENGTH = 10;
    /**
     * Helper.createSyncAccount builds its Account from ACCOUNT and ACCOUNT_TYPE together. Changing
     * either value makes later calls create a different account instead of finding the existing
     * one.
     */
    public final static String ACCOUNT = "default_account";
    public final static String ACCOUNT_TYPE = "com.belrarel";
    public final static String AUTHORITY = "com.belrarel.app.provider";
    //Default language key value pair stored for later use
    public static final String LANGUAGE_KEY = "language_key";
    //Supported App Languages
    public static final String LANGUAGE_ENGLISH = "en";
    /**
     * Both language values are two-letter ISO 639-1 codes, the form that java.util.Locale accepts.
     */
    public static final String LANGUAGE_SWAHILI = "sw";
    //In-App Users Storage Keys
    public static final String APP_USER = "appuser";
    /**
     * Lookups match on the string value, not on the constant's name. If a value is edited,
     * anything already written under the old value can no longer be found.
     */
    public static final String APP_INSTALLED_KEY = "APP_INSTALLED_KEY";
    public static final String APP_REGISTER_KEY = "APP_REGISTER_KEY";
    public static final String APP_DATA_RESTORED_KEY = "APP_DATA_RESTORED_KEY";
    public static final String APP_DATA_RESTORED_SHOW_MESSAGE_KEY = "APP_DATA_RESTORED_SHOW_MESSAGE_KEY";
    public static final String APP_ACCEPT_INVITATION_KEY = "APP_ACCEPT_INVITATION_KEY";
    public static final String APP_FCM_TOKEN_KEY = "APP_FCM_TOKEN_KEYY";
    public static final String ACCOUNT_USERNAME_KEY = "ACCOUNT_USERNAME";
    public static final String ACCOUNT_PASSWORD_KEY = "ACCOUNT_PASSWORD";
    public static final String REMEMBER_ME_KEY = "REMEMBER_ME";
    public static final String TOKEN_KEY = "TOKEN_KEY";
    public static final String CURRENT_USER_DISTRICT_KEY = "DISTRICT";
    public static final String CURRENT_USER_LOCATION_KEY = "LOCATION";
    public static final String CURRENT_USER_PHONE_KEY = "PHONE";
    public static final String CURRENT_USER_EMAIL_KEY = "EMAIL";
    public static final String CURRENT_USER_ID_KEY = "ID";
    public static final String CURRENT_USER_DOB_KEY = "DOB";
    public static final String CURRENT_USER_INVITATION_POINTS_KEY = "INVITATION_POINTS";
    public static final String CURRENT_USER_GCM_KEY = "GCM";
    public static final String CURRENT_USER_NAME_KEY = "NAME";
    public static final String CURRENT_USER_REGION_KEY = "REGION";
    public static final String CURRENT_USER_USERNAME_KEY = "USERNAME";
    public static final String CURRENT_USER_SEX_KEY = "SEX";
    public static final String CURRENT_USER_INVITATION_TOKEN_KEY = "INVITATION_TOKEN";
    public static final String APP_LAST_SYNC_DATE_KEY = "APP_LAST_SYNC_DATE_KEY";
    public static final String APP_LAST_SYNC_ID_KEY = "APP_LAST_SYNC_ID_KEY";
    public static final String SYNC_DATA = "sync_data";
    /**
     * These four values are intent extra keys, so the sender and the receiving screen must both
     * use the same constant.
     */
    public static final String COURSE_INTENT_KEY = "_CID";
    public static final String MODULE_INTENT_KEY = "_MID";
    public static final String QUIZ_INTENT_KEY = "_TID";
    public static final String PAGE_INTENT_KEY = "_PID";
    public static final String TOTAL_SCORE = "TOTAL_SCORE";
    public static final String CORRECT_QNS_IDS = "CORRECT_QNS_ID";
    /**
     * Question types are plain lowercase phrases that contain a space, so any comparison must
     * match this exact text.
     */
    public static final String MULTIPLE_CHOICE = "multiple choice";
    public static final String TRUE_OR_FALSE = "true or false";
    /**
     * Helper.getMarksStatus returns one of these two values.
     */
    public static final String FAIL = "FAIL";
    public static final String PASS = "PASS";
    //MODULE AND CONTENT STATUS
    public static final int MODULE_LAST_STATUS = 1;
    //TOTAL QUESTIONS
    public static final int TOTAL_QUESTION_PER_MODULE = 10;

    /**
     * Several unrelated statuses share the value 1, so a status number only has meaning next to
     * the field it came from.
     */
    public static final int MODULE_COMPLETION_STATUS = 1;
    public static final int QUIZ_COMPLETION_STATUS = 1;
    /**
     * A course's progress runs 0 for not started, 1 for started and 2 for completed.
     */
    public static final int COURSE_COMPLETION_STATUS = 2;
    public static final int COURSE_NOT_STARTED_STATUS = 0;
    public static final int COURSE_STARTED_STATUS = 1;
    /**
     * Booking is a separate 0/1 flag, independent of the progress codes above.
     */
    public static final int COURSE_NOT_BOOKED_STATUS = 0;
    public static final int COURSE_BOOKED_STATUS = 1;
    public static final int QUIZ_REPEAT_STATUS = 1;

    //SUPPORT
    public static final String PHONE_SUPPORT = "+255700000000";
    public static final String EMAIL_SUPPORT = "support@helpdesk.example";
    //SUBSCRIPTION
    public static final String SUBSCRIBED = "subscribed";
}
