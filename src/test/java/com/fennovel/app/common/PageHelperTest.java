/*
 * Drives one PageHelper of page size 50, starting at index 1, through a paging cycle and records
 * each startIndex it asks the listener for. The recorded list shows the expected behaviour. A call
 * while a page is in flight is dropped, and a failed page is asked again. A full page of 50 opens
 * the next page, a short page of 10 ends paging, and reset starts over at index 1.
 */
package com.fennovel.app.common;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PageHelperTest {

    @Test
    public void pagesAreAskedOnceInOrderUntilAShortPage() {
        final List<Integer> asked = new ArrayList<Integer>();
        PageHelper pages = new PageHelper(1, 50);
        pages.setOnPageHelperListener(new PageHelper.onPageHelperListener() {
            @Override
            public void onNextPage(int startIndex, int pageSize) {
                asked.add(startIndex);
            }
        });
        pages.nextPage();
        pages.nextPage(); // in flight: ignored (scroll events repeat it)
        pages.pageFail();
        assertEquals(1, pages.getCurPageIdx()); // TraceDetailActivity tests this after pageFail
        pages.nextPage();
        pages.pageDone(50);
        assertTrue(pages.hasNextPage());
        pages.nextPage();
        assertEquals(2, pages.getCurPageIdx());
        pages.pageDone(10);
        assertFalse(pages.hasNextPage());
        pages.nextPage(); // no more pages
        pages.reset();
        pages.nextPage();
        // The trace is: ask 1, drop the repeat, fail, ask 1 again, done with 50, ask 2, done with
        // 10, the next call asks nothing, reset, ask 1.
        assertEquals(Arrays.asList(1, 1, 2, 1), asked);
    }
}
