/*
 * Tests that open TraceDetailActivity with an IMEI and a time window, and DevicePointActivity with
 * a trip flag. They check the text of trace_loading_view for an empty window, a refused window, a
 * device without trips and a failed call. Each test first logs in through TrackPlaybackTest.logIn,
 * which fills the global user.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** TraceDetailActivity's first page when the window has no points, and when the server refuses it; the trips screen's states. */
public class TraceDetailActivityTest extends AppTestCase {

    private TraceDetailActivity open(String startTime, String endTime) {
        // The extras are the IMEI, the window start and the window end, under the same keys the
        // track screen's detail button uses.
        Intent intent = new Intent().putExtra("EXTRA_ACTIVITY", TrackPlaybackTest.IMEI)
                .putExtra("EXTRA_ACTIVITY1", startTime).putExtra("EXTRA_ACTIVITY2", endTime);
        return Robolectric.buildActivity(TraceDetailActivity.class, intent).setup().get();
    }

    private static String state(TraceDetailActivity a) {
        // texts gives each shown text followed by a newline, so a single message reads "No
        // data\n".
        return texts(a.findViewById(R.id.trace_loading_view));
    }

    @Test
    public void emptyWindowSaysNoDataAndARefusedOneOffersRetry() {
        TrackPlaybackTest.logIn();
        // A past day with no points.
        TraceDetailActivity empty = open("2020-01-01 00:00:00", "2020-01-01 23:59:59");
        waitFor(() -> state(empty).equals("No data\n"));

        // The server refuses a window ending before it starts (a non-zero code): the error and its retry.
        TraceDetailActivity refused = open("2020-01-02 00:00:00", "2020-01-01 00:00:00");
        waitFor(() -> state(refused).equals("Network error, please check your connection\nRetry\n"));
        // After the refusal the list stays empty.
        assertEquals(0, ((PullToRefreshListView) refused.findViewById(R.id.trace_lv)).getRefreshableView().getCount());
    }

    @Test
    public void tripsScreenSaysWhenADeviceRecordsNoTripsAndOffersRetryWhenTheCallFails() {
        TrackPlaybackTest.logIn();
        Intent intent = new Intent().putExtra("imei", TrackPlaybackTest.IMEI).putExtra("tripflag", "0");
        DevicePointActivity none = Robolectric.buildActivity(DevicePointActivity.class, intent).setup().get();
        // This is asserted straight after setup with no waitFor, so with tripflag "0" the state is
        // there without any reply.
        assertEquals("This device records no trips.\n", texts(none.findViewById(R.id.trace_loading_view)));

        server.stop();
        // putExtra changes the same intent, so this screen gets tripflag "1" and makes a call that
        // fails.
        DevicePointActivity failed = Robolectric.buildActivity(DevicePointActivity.class, intent.putExtra("tripflag", "1")).setup().get();
        waitFor(() -> texts(failed.findViewById(R.id.trace_loading_view)).equals("Network error, please check your connection\nRetry\n"));
    }
}
