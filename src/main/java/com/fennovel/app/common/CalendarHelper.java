package com.fennovel.app.common;

import java.util.Calendar;

/**
 * Today's date and month lengths for the track date strip. Months are 1..12.
 */
public class CalendarHelper {

    public static int getCurrentYear() {
        // Each getter reads the clock anew, so a year, month and day read by separate calls around
        // midnight can belong to different dates.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 = January ... 12 = December. */
    public static int getCurrentMonth() {
        // Calendar.MONTH counts from 0, so January gives 1, the same range getDaysofMonth takes.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Number of days of the month (1..12) in that year, leap years counted. */
    public static int getDaysofMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return isLeapYear(year) ? 29 : 28;
            default:
                // A month outside 1..12, such as a 0-based value, throws instead of being guessed.
                throw new IllegalArgumentException("month " + month);
        }
    }

    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}
