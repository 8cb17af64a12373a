/*
 * Provides stateless static helpers for validating input, converting phone numbers between the
 * local 0-prefixed form and the +255 form, reading device details, marking pass or fail,
 * formatting dates and registering the sync account. The phone helpers assume the fixed local
 * layout described by Constants.PHONE_NUMBER_LENGTH. formatDate and parseDate share one pattern,
 * so a string produced by the first can be read back by the second.
 */
package com.belrarel.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Helper {

    /**
     * The emptiness check runs first, so the matcher never receives null and null input returns
     * false.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        // The isEmpty test comes first so that substring is never called on an empty string. For
        // example, "0712345678" passes, while "+255712345678" fails both the first-character test
        // and the length test.
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches() && TextUtils.equals(phone.substring(0, 1), "0") && phone.length() == Constants.PHONE_NUMBER_LENGTH;
    }

    /**
     * Input starting with "2" loses three leading characters and keeps indices 3 to 11, so
     * "255712345678" becomes "0712345678". Input starting with "+" loses four and keeps 4 to 12,
     * so "+255712345678" also becomes "0712345678". Input shorter than 12 or 13 characters throws.
     * Any other leading character is returned unchanged.
     */
    public static String getPhoneWithoutCountryCode(String countryPhoneNo) {
        if (countryPhoneNo == null || TextUtils.equals(countryPhoneNo, "")) {
            countryPhoneNo = "";
        } else if (!TextUtils.equals(countryPhoneNo.substring(0, 1), "0")) {
            if (TextUtils.equals(countryPhoneNo.substring(0, 1), "2")) {
                countryPhoneNo = TextUtils.concat("0", countryPhoneNo.substring(3, 12)).toString();
            } else if (TextUtils.equals(countryPhoneNo.substring(0, 1), "+")) {
                countryPhoneNo = TextUtils.concat("0", countryPhoneNo.substring(4, 13)).toString();
            }
        }
        return countryPhoneNo;
    }

    /**
     * The input must be non-empty, because substring(0, 1) runs before any check. For example,
     * "0712345678" and "255712345678" both give "+255712345678", and anything else, such as an
     * already prefixed number, is returned as is.
     */
    public static String getFormattedPhone(String phone) {

        return TextUtils.equals(phone.substring(0, 1), "0") ? TextUtils.concat("+255", phone.substring(1, 10)).toString() : TextUtils.equals(phone.substring(0, 1), "2") ? TextUtils.concat("+255", phone.substring(3, 12)).toString() : phone;
    }

    /**
     * TelephonyManager.getDeviceId needs the phone-state permission at runtime.
     */
    public static String getDeviceId(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getDeviceOsName() {
        // Returns the device brand string.
        return Build.BRAND;
    }

    public static String getGoogleFcm() {
        return "";
    }

    /**
     * The threshold of 40 is inclusive: 40 gives PASS and 39 gives FAIL.
     */
    public static String getMarksStatus(int marks) {

        return marks >= 40 ? Constants.PASS : Constants.FAIL;
    }

    public static String formatDate(Date date) {
        String formatted = "";
        // The pattern uses the default locale, so the day and month names follow the device
        // language. Null input yields "".
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d, yyyy");
        if (date != null) {
            formatted = formatter.format(date);
        }
        return formatted;
    }

    public static Date parseDate(String formatted) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d, yyyy");
        try {
            // On a parse failure the exception is logged and null is returned, so callers must
            // handle null.
            date = formatter.parse(formatted);
        } catch (ParseException ex) {
            Logger.getLogger(Helper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return date;
    }

    public static String getDaySuffix(int nDay) {
        String suffix = "";

        // 11, 12 and 13 are checked before the last digit so that they get "th". Otherwise 21
        // gives "st", 22 gives "nd", 23 gives "rd" and 24 gives "th".
        if (nDay >= 11 && nDay <= 13) {
            suffix = "th";
        } else {
            switch (nDay % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return suffix;
    }

    public static String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // The index is zero-based, so 0 gives January in the default locale. getMonths returns a
        // 13th empty entry, and the range check excludes it. Out-of-range input returns "wrong".
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    public static Account createSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(
                Constants.ACCOUNT, Constants.ACCOUNT_TYPE);

        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        /*
         * Add the account and account type, no password or user data
         * If successful, return the Account object, otherwise report an error.
         */
        if (!accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.d(Constants.TAG, "Failed to add the account, The account Exists: " + accountManager.getAccountsByType(Constants.ACCOUNT_TYPE));
        }
        // The same Account is returned whether or not addAccountExplicitly succeeded, so a repeat
        // call still hands back a usable account when it already exists.
        return newAccount;
    }

}
