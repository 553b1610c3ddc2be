/*
 * Drives the settings screens through Robolectric. Each test logs in on the login screen, opens
 * the me tab, and then clicks rows. Robolectric only records the activities a click asks for and
 * does not launch them, so each one is built by hand from the recorded intent. Server replies
 * arrive as EventBus events, which Replies counts by success flag, and waitFor polls until an
 * expected count or view state appears. Several tests reopen a screen to check that saved settings
 * come back from the server.
 */
package com.fennovel.app.modules.setting;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.modules.device.NewFunctionActivity;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.modules.device.UsualQuestionActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs, each started from the "me" tab against the stand-in server. */
public class SettingsTest extends AppTestCase {

    /** Counts the replies the request chain posts, by flag. */
    public static class Replies {
        /**
         * In this EventBus, onEvent subscribers run on the posting thread, so the list is written
         * from the request thread while the test reads it; copy-on-write lets of() iterate without
         * locking.
         */
        final List<String> flags = new CopyOnWriteArrayList<String>();

        public void onEvent(EventBusModel event) {
            flags.add(event.flag);
        }

        /**
         * Counts only flags equal to the success flag for that method name, so failures and other
         * methods are ignored. For example, two SetConfigure successes and one failure give
         * of("SetConfigure") == 2.
         */
        int of(String name) {
            int n = 0;
            for (String f : flags)
                n += f.equals(C.message.getSuccessFlag(name)) ? 1 : 0;
            return n;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One subscriber serves every login in a test, so counts accumulate across screens, and waits
     * compare against running totals such as 3 or 4.
     */
    private final Replies replies = new Replies();

    /** Logs in through the login screen and opens the main screen on its me tab. */
    private MainActivity meTab(String account) {
        // EventBus rejects registering the same subscriber twice, and meTab can run more than once
        // in one test.
        if (!EventBus.getDefault().isRegistered(replies))
            EventBus.getDefault().register(replies);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        // The next screen is started only after the login reply, so the test polls until an intent
        // is queued.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.main_rb_me).performClick();
        // The me tab is ready once the user name stored at login appears among the screen's texts.
        waitFor(() -> texts(main).contains(SharedPre.getInstance(app).getUserName()));
        return main;
    }

    private SettingActivity settings(String account) {
        return open(meTab(account), R.id.mine_setting, SettingActivity.class);
    }

    /** Clicks the row and starts the activity it asked for. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        Intent intent = next(from, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pops recorded intents until one targets the given class, discarding the others on the way,
     * and fails if the queue runs out. Two starts of the same class therefore need two calls.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertTrue("no " + type.getSimpleName() + " started", intent != null);
        return intent;
    }

    private MessageSettingActivity messages(SettingActivity settings) {
        MessageSettingActivity m = open(settings, R.id.setting_about_msg_layout, MessageSettingActivity.class);
        // The message settings load from the server on open, and the loading view hides once the
        // reply is applied.
        waitFor(() -> m.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        return m;
    }

    /**
     * Clicks every touchable TextView with exactly that text, for dialog buttons found by label
     * instead of id.
     */
    private static void clickText(View root, String text) {
        for (View v : root.getTouchables())
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                v.performClick();
    }

    /**
     * setLength extends the new file to the given size without writing data; the parent
     * directories are made first.
     */
    private static File fill(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(bytes);
        }
        return f;
    }

    /** Whether this process holds the file open. */
    private static boolean heldOpen(File file) throws Exception {
        // Each entry in /proc/self/fd links to a file this process has open, and canonical paths
        // compare the link target with the file.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalFile().equals(file.getCanonicalFile()))
                return true;
        return false;
    }

    @Test
    public void settingsShowsAndClearsTheCacheAndLogsOut() throws Exception {
        // 2 << 20 is 2,097,152 bytes, which the cache label is expected to show as 2M.
        File ads = fill(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), C.ADS_PATH), "ad.png", 2 << 20);
        File apk = fill(new File(app.getExternalFilesDir(null), "download"), "app.apk", 4096);
        SettingActivity s = settings("demo");
        TextView size = (TextView) s.findViewById(R.id.clear_cache_tv);
        assertEquals("2M", size.getText().toString());
        assertFalse(heldOpen(ads) || heldOpen(apk)); // the sizes are read without keeping the files open

        s.findViewById(R.id.setting_about_clear_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clean_confirm).performClick();
        // Confirming the clean dialog deletes both files and drops the label to 0kB.
        assertEquals("0kB", size.getText().toString());
        assertFalse(ads.exists() || apk.exists());

        s.findViewById(R.id.tv_exit_bt).performClick();
        // The OK button is found by its text, and the login start is then read from the
        // application's shadow, not the activity's.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.views_ok));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedPre.getInstance(app).getAccount());
        assertTrue(s.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensItsPages() {
        // MAP_TYPE is static and outlives this test, so the finally block sets it back.
        Constant.MAP_TYPE = "google";
        try {
            AboutActivity about = open(settings("demo"), R.id.setting_about_about_layout, AboutActivity.class);
            assertTrue(texts(about).contains(app.getString(R.string.current_version) + "1.2.3"));
            about.findViewById(R.id.setting_about_layout).performClick();
            // With no newer version on the server, the check only shows the up-to-date toast.
            waitFor(() -> app.getString(R.string.version_is_latest).equals(ShadowToast.getTextOfLatestToast()));

            // Publishing 1.2.4 makes the same click open the download dialog, whose version line
            // formats the new name.
            server.setLatestVersion("124", "1.2.4");
            about.findViewById(R.id.setting_about_layout).performClick();
            waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("DownloadDialog") != null);
            Dialog dialog = ((DialogFragment) about.getSupportFragmentManager().findFragmentByTag("DownloadDialog")).getDialog();
            assertEquals(String.format(app.getString(R.string.version_code), "1.2.4"),
                    ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
            dialog.findViewById(R.id.bt_cancel).performClick(); // frees the update task

            about.findViewById(R.id.setting_function_layout).performClick();
            // next consumes intents in order, so the features start is taken before the privacy
            // policy's.
            NewFunctionActivity features = Robolectric.buildActivity(NewFunctionActivity.class, next(about, NewFunctionActivity.class)).setup().get();
            assertTrue(texts(features).contains(app.getString(R.string.new_function_content)));
            about.findViewById(R.id.privacy_policy_layout).performClick();
            next(about, PrivacyPolicyActivity.class);
        } finally {
            Constant.MAP_TYPE = "baidu";
        }
    }

    @Test
    public void messageSettingsAreSavedAndReadBack() {
        SettingActivity s = settings("demo");
        MessageSettingActivity m = messages(s);
        // Alarm notices start switched on for the demo account.
        assertTrue(((CheckBox) m.findViewById(R.id.common_msg_alarm_cb)).isChecked());
        m.findViewById(R.id.common_msg_alarm_cb).performClick();
        m.findViewById(R.id.common_msg_shake_cb).performClick();

        m.findViewById(R.id.common_msg_alarm_tone_layout).performClick();
        ListView tones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_tone_list);
        // Picks the fourth tone, which is saved with its own set_alarm_tone request.
        tones.performItemClick(null, 3, 3);
        waitFor(() -> replies.of("set_alarm_tone") == 1);

        m.findViewById(R.id.common_msg_disturb_layout).performClick();
        // The do-not-disturb window is started for a result, so it is built from that intent and
        // its result is handed back by hand.
        Intent ask = shadowOf(m).getNextStartedActivityForResult().intent;
        DisturbWindow w = Robolectric.buildActivity(DisturbWindow.class, ask).setup().get();
        ((CheckBox) w.findViewById(R.id.disturb_on)).setChecked(true);
        ((EditText) w.findViewById(R.id.disturb_start)).setText("21:30");
        ((EditText) w.findViewById(R.id.disturb_end)).setText("6:00");
        w.findViewById(R.id.disturb_save).performClick();
        shadowOf(m).receiveResult(ask, Activity.RESULT_OK, shadowOf(w).getResultIntent());
        // The summary shows hours only: 21:30 to 6:00 becomes "21-6" after the open label.
        String dnd = app.getString(R.string.set_open) + " 21-6";
        assertEquals(dnd, ((TextView) m.findViewById(R.id.common_msg_disturb_tv)).getText().toString());
        // Three SetConfigure saves: the alarm switch, the shake switch and the do-not-disturb
        // window.
        waitFor(() -> replies.of("SetConfigure") == 3);
        String tone = ((TextView) m.findViewById(R.id.current_alarm_tone)).getText().toString();
        m.finish();

        // Reopening loads again from the server, so the checks below read the saved state, not the
        // old screen.
        MessageSettingActivity again = messages(s);
        assertFalse(((CheckBox) again.findViewById(R.id.common_msg_alarm_cb)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.common_msg_shake_cb)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.common_msg_noise_cb)).isChecked());
        assertEquals(tone, ((TextView) again.findViewById(R.id.current_alarm_tone)).getText().toString());
        assertEquals(dnd, ((TextView) again.findViewById(R.id.common_msg_disturb_tv)).getText().toString());
        again.findViewById(R.id.common_msg_disturb_tv).performClick();
        String[] arg = next(again, DisturbWindow.class).getStringArrayExtra("arg");
        // The window's argument array carries the saved values. The end time comes back
        // zero-padded as 06:00, and index 10 holds the tone file.
        assertEquals("0|0|21:30|06:00|1|0|ordinary_4.wav", String.join("|", arg[1], arg[2], arg[3], arg[4], arg[5], arg[6], arg[10]));
    }

    @Test
    public void aLostSessionEndsOnTheLoginScreen() {
        SettingActivity s = settings("demo");
        // With tokens expired and the password changed, the automatic re-login fails.
        server.expireAllTokens();
        server.setPassword("demo", "654321");
        s.findViewById(R.id.setting_about_msg_layout).performClick();
        Robolectric.buildActivity(MessageSettingActivity.class, next(s, MessageSettingActivity.class)).setup();
        // The failed re-login turns auto-login off before the login screen is started.
        waitFor(() -> !SharedPre.getInstance(app).getAutoLogin());
        Intent login = next(s, LoginActivity.class);
        // CLEAR_TASK drops the settings screens beneath the login screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aFailedSaveSetsTheSwitchBackAndTrialAccountsAreRefused() {
        MessageSettingActivity m = messages(settings("demo"));
        // Port 1 on the loopback address refuses the connection, so the save fails in transport.
        Constant.API_HOST = "http://127.0.0.1:1";
        CheckBox alarm = (CheckBox) m.findViewById(R.id.common_msg_alarm_cb);
        alarm.performClick();
        waitFor(() -> app.getString(R.string.protocol_send_failure_and_error_code).equals(ShadowToast.getTextOfLatestToast()));
        // The switch was on before the click, so after the failed save it is checked again.
        assertTrue(alarm.isChecked());

        // Sends requests back to the server before logging in with the trial account.
        pointAt(server);
        SettingActivity trial = settings("trial");
        trial.findViewById(R.id.setting_about_msg_layout).performClick();
        // A trial account gets a refusal toast instead of the message settings screen.
        assertEquals(app.getString(R.string.protocol_test_account_no_right), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmReceiveSettingsAreSavedOneByOneAndAllAtOnce() {
        MessageSettingActivity m = messages(settings("demo"));
        AlarmReceiveSettingActivity a = open(m, R.id.common_msg_alarm_layout, AlarmReceiveSettingActivity.class);
        // GetAppSet replies keep a running count: 1 for loading, 2 for the all switch, 3 for one
        // row, and 4 for loading again.
        waitFor(() -> replies.of("GetAppSet") == 1);
        CheckBox all = (CheckBox) a.findViewById(R.id.alarm_receive_setting_item_cb);
        assertTrue(all.isChecked());
        all.performClick();
        waitFor(() -> replies.of("GetAppSet") == 2);
        assertFalse(all.isChecked());
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.common_listview)).getRefreshableView();
        // Turns only the second row back on, after the all switch turned every row off.
        row(list, 1).alarmStatu.performClick();
        waitFor(() -> replies.of("GetAppSet") == 3);
        a.finish();

        AlarmReceiveSettingActivity again = open(m, R.id.common_msg_alarm_layout, AlarmReceiveSettingActivity.class);
        waitFor(() -> replies.of("GetAppSet") == 4);
        ListView read = ((PullToRefreshListView) again.findViewById(R.id.common_listview)).getRefreshableView();
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < read.getAdapter().getCount(); i++)
            states.append(row(read, i).alarmStatu.isChecked() ? '1' : '0');
        // Seven rows, with only index 1 on.
        assertEquals("0100000", states.toString());
        assertTrue(((CheckBox) again.findViewById(R.id.alarm_receive_setting_item_cb)).isChecked());
    }

    private static AlarmReceiveSettingAdapter.ViewHolder row(ListView list, int position) {
        // Builds a fresh row with no view to reuse, so the holder reflects the adapter's data
        // rather than what is on screen.
        return (AlarmReceiveSettingAdapter.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    @Test
    public void usualQuestionsLoadTheServersPage() throws Exception {
        UsualQuestionActivity q = open(meTab("demo"), R.id.mine_question, UsualQuestionActivity.class);
        String url = shadowOf((WebView) q.findViewById(R.id.device_usualqusetion_webView)).getLastLoadedUrl();
        assertEquals(Constant.API_HOST + "/api/question?ver=2&method=getQuestionPage", url);
        // Fetches the page over the network; with the \A delimiter, next() returns the whole
        // stream as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Why is my device offline?"));
        }
    }

    @Test
    public void settingsShareTheAppThroughTheSystemShare() {
        SettingActivity s = settings("demo");
        s.findViewById(R.id.setting_about_share_layout).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain " + Constant.SHARE_URL,
                send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
