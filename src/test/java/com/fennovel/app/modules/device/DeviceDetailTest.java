/*
 * Runs the device info, picture, detail, edit and add screens in Robolectric after a login through
 * the login screen as "demo". Each test starts a screen with an "imei" extra and waits for its
 * asynchronous data to fill the views. It then takes the Intent that the screen starts and builds
 * the next screen from it. Saved names are checked twice: on the screen, and in the group's device
 * list that groupDevices fetches afresh, so a saved name must reach the data behind the list too.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.fennovel.app.modules.device.DeviceSingleActivityTest.groupDevices;
import static com.fennovel.app.modules.device.DeviceSingleActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info, picture, detail, edit and add screens of one device. */
public class DeviceDetailTest extends AppTestCase {

    private static final String VAN = "865000000000001";

    private static Intent withImei(String imei) {
        return new Intent().putExtra("imei", imei);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks the imei up in a newly fetched group list; if the group has no such device it returns
     * null, and the equality asserts then fail.
     */
    private static String nameOf(String imei) {
        for (Device d : groupDevices()) {
            if (d.imei.equals(imei)) return d.deviceName;
        }
        return null;
    }

    @Test
    public void infoShowsOwnerAndOpensPicture() {
        logIn("demo");
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, withImei(VAN)).setup().get();
        // The owner text arrives asynchronously, so the test waits for one known field and only
        // then asserts the others at once.
        waitFor(() -> texts(info).contains("Wuling Rongguang"));
        assertTrue(texts(info).contains("Zhang Wei"));
        assertTrue(texts(info).contains("Delivery van"));
        GridView grid = (GridView) info.findViewById(R.id.device_icon);
        // The device has two pictures; clicking position 1, the second one, must open the viewer
        // at "2/2", so the position shown is counted from 1.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent pictures = shadowOf(info).getNextStartedActivity();
        DeviceIconActivity icons = Robolectric.buildActivity(DeviceIconActivity.class, pictures).setup().get();
        assertEquals("2/2", text(icons, R.id.tv_position));
    }

    @Test
    public void detailShowsFieldsAndEditSavesName() {
        logIn("demo");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, withImei(VAN)).setup().get();
        waitFor(() -> text(detail, R.id.device_detail_device_tv).equals("SZ Van 01"));
        assertTrue(text(detail, R.id.device_detail_lat_tv).startsWith("22."));
        assertTrue(text(detail, R.id.device_detail_lng_tv).matches("11[34]\\..*")); // the van drives either side of 114°E

        // The navigation bar's right icon opens the editor for a result; the recorded Intent is
        // used both to build the editor and to hand the result back later.
        detail.getNavigation().getRightIv().performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        DeviceEditActivity editor = Robolectric.buildActivity(DeviceEditActivity.class, edit.intent).setup().get();
        EditText name = (EditText) editor.findViewById(R.id.device_edit_layout_plate);
        // The string ends in a surrogate pair, one emoji character; the field must drop it, keep
        // "Van " with its trailing space and show the not-supported toast.
        name.setText("Van \uD83D\uDE00");
        assertEquals("Van ", name.getText().toString());
        assertEquals(editor.getString(R.string.views_emoji_not_supported), ShadowToast.getTextOfLatestToast());
        name.setText("Van Blue");
        editor.findViewById(R.id.device_edit_layout_save).performClick();
        // Saving is asynchronous; the editor finishing marks the reply, and its result code must
        // then be the detail screen's RESULTCODE.
        waitFor(editor::isFinishing);
        assertEquals(DeviceDetailActivity.RESULTCODE, shadowOf(editor).getResultCode());

        // Robolectric does not pass the editor's result to the detail screen by itself, so it is
        // delivered by hand; the detail screen must then reload and show the new name.
        shadowOf(detail).receiveResult(edit.intent, DeviceDetailActivity.RESULTCODE, null);
        waitFor(() -> text(detail, R.id.device_detail_device_tv).equals("Van Blue"));
        assertEquals("Van Blue", nameOf(VAN));
    }

    @Test
    public void addLeadsToEditAndSavedDeviceIsListed() {
        logIn("demo");
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.add_imei)).setText("865000000000005");
        add.findViewById(R.id.add_next).performClick();
        Intent edit = shadowOf(add).getNextStartedActivity();
        DeviceEditActivity editor = Robolectric.buildActivity(DeviceEditActivity.class, edit).setup().get();
        assertEquals("865000000000005", text(editor, R.id.device_edit_layout_plate));
        ((EditText) editor.findViewById(R.id.device_edit_layout_plate)).setText("New Van");
        editor.findViewById(R.id.device_edit_layout_save).performClick();
        waitFor(editor::isFinishing);
        // After adding, the editor starts MainActivity rather than only returning, and the new
        // device appears in the group list under the name typed.
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals("New Van", nameOf("865000000000005"));
    }
}
