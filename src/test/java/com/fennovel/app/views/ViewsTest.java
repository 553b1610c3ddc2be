/*
 * Robolectric tests of two custom views, each built on a bare Activity. ContainsEmojiEditText must
 * drop emoji from set text and show a toast, and must drop Chinese characters silently once
 * setFilteringChinese(true) is called. LoadingView must show its retry button only in the
 * network-error state and must call the retry listener when that button is clicked.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void emojiAreRefusedChineseOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainsEmojiEditText edit = new ContainsEmojiEditText(activity);
        // The surrogate pair is one emoji and the only character expected to go; 中 stays because
        // Chinese filtering is off until setFilteringChinese(true).
        edit.setText("ab\uD83D\uDE00c中");
        assertEquals("abc中", edit.getText().toString());
        assertEquals("Emoji are not supported", ShadowToast.getTextOfLatestToast());
        // Reset the toast record so the assertNull below sees only toasts shown after this point.
        ShadowToast.reset();
        edit.setFilteringChinese(true);
        edit.setText("x中y");
        assertEquals("xy", edit.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void networkErrorOffersARetry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loading = new LoadingView(activity);
        // A one-element array lets the anonymous listener increment a count that the test reads
        // afterwards.
        final int[] retries = {0};
        loading.setNetworkRetryListener(new LoadingView.onNetworkRetryListener() {
            @Override
            public void onNetworkRetryEvent() {
                retries[0]++;
            }
        });
        Button retry = findButton(loading);
        assertEquals(View.GONE, retry.getVisibility());
        loading.showNetworkError("offline");
        assertEquals(View.VISIBLE, retry.getVisibility());
        // performClick returns true only when a click listener ran, so this also proves the button
        // was wired to the retry listener.
        assertTrue(retry.performClick());
        assertEquals(1, retries[0]);
        // The retry button belongs only to the network-error state, so switching to any other
        // state must hide it again.
        loading.showNoResultData();
        assertEquals(View.GONE, retry.getVisibility());
    }

    /**
     * Depth-first search for the first Button in the view tree, or null when there is none. A
     * subtree that contains one is searched twice: once to test it and once to return the result.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button)
                return (Button) v;
            if (v instanceof ViewGroup && findButton((ViewGroup) v) != null)
                return findButton((ViewGroup) v);
        }
        return null;
    }
}
