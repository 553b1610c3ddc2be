/*
 * Checks CalendarHelper.getDaysofMonth for 31-day, 30-day and February lengths, including the
 * century rule: 1900 is divisible by 100 but not by 400, so it is not a leap year, while 2000 is.
 */
package com.fennovel.app.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CalendarHelperTest {

    @Test
    public void monthLengthsCountLeapYears() {
        assertEquals(31, CalendarHelper.getDaysofMonth(2023, 1));
        assertEquals(28, CalendarHelper.getDaysofMonth(2023, 2));
        assertEquals(29, CalendarHelper.getDaysofMonth(2024, 2));
        assertEquals(28, CalendarHelper.getDaysofMonth(1900, 2));
        assertEquals(29, CalendarHelper.getDaysofMonth(2000, 2));
        assertEquals(30, CalendarHelper.getDaysofMonth(2023, 11));
        assertEquals(31, CalendarHelper.getDaysofMonth(2023, 12));
    }
}
