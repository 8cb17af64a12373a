/*
 * Checks the static rules of Helper directly, with no screens or provider involved: phone
 * validation and conversion between the local and 255-prefixed forms, the pass mark, the date
 * format round trip, English day suffixes, and month names by zero-based index.
 */
package com.belrarel.app.data;

import com.belrarel.app.AppTestBase;
import com.belrarel.app.utils.Constants;
import com.belrarel.app.utils.Helper;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of utils.Helper that the forms, the quiz and the sync rely on.
 */
public class HelperTest extends AppTestBase {

    @Test
    public void phonesAreLocalTenDigitNumbersAndConvertBothWays() {
        // Only exactly ten digits with a leading 0 pass; nine or eleven digits, a leading 7, empty
        // input and null all fail.
        assertTrue(Helper.isValidPhone("0712345678"));
        assertFalse(Helper.isValidPhone("071234567"));
        assertFalse(Helper.isValidPhone("07123456789"));
        assertFalse(Helper.isValidPhone("7712345678"));
        assertFalse(Helper.isValidPhone(""));
        assertFalse(Helper.isValidPhone(null));

        // Both prefixed forms, with or without +, become the local form, a local number stays as
        // it is, and null becomes an empty string rather than throwing.
        assertEquals("0712345678", Helper.getPhoneWithoutCountryCode("255712345678"));
        assertEquals("0712345678", Helper.getPhoneWithoutCountryCode("+255712345678"));
        assertEquals("0712345678", Helper.getPhoneWithoutCountryCode("0712345678"));
        assertEquals("", Helper.getPhoneWithoutCountryCode(null));

        // getFormattedPhone goes the other way and gives the same result whether its input is
        // local, prefixed, or already formatted.
        assertEquals("+255712345678", Helper.getFormattedPhone("0712345678"));
        assertEquals("+255712345678", Helper.getFormattedPhone("255712345678"));
        assertEquals("+255712345678", Helper.getFormattedPhone("+255712345678"));
    }

    @Test
    public void fortyMarksPass() {
        // 39 fails and 40 passes, so the pass mark is inclusive at 40.
        assertEquals(Constants.FAIL, Helper.getMarksStatus(39));
        assertEquals(Constants.PASS, Helper.getMarksStatus(40));
    }

    @Test
    public void datesDaySuffixesAndMonths() {
        Date day = new GregorianCalendar(2024, Calendar.MARCH, 21).getTime();
        // A midnight Date survives formatDate and then parseDate unchanged, so the format keeps
        // the day, month and year; null formats as an empty string.
        assertEquals(day, Helper.parseDate(Helper.formatDate(day)));
        assertEquals("", Helper.formatDate(null));

        // 11, 12 and 13 take th even though they end in 1, 2 and 3, while 21, 22 and 23 go back to
        // st, nd and rd.
        int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23};
        String[] suffixes = {"st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd"};
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + days[i], suffixes[i], Helper.getDaySuffix(days[i]));
        }

        // Month indexes run from 0 to 11; -1 and 12 both fall outside and give "wrong".
        assertEquals("wrong", Helper.getMonthForInt(-1));
        assertEquals("January", Helper.getMonthForInt(0));
        assertEquals("December", Helper.getMonthForInt(11));
        assertEquals("wrong", Helper.getMonthForInt(12));
    }
}
