/*
 * Covers start-up, where the splash picks the guide, the login, the main screen or change
 * password, then login refusals, the main screen's tabs, registration and the forgotten password,
 * against the local fleet server. Nothing starts activities by itself here: each step reads the
 * intent the previous screen queued and builds that activity, so next and open also assert where a
 * screen led. Server replies arrive asynchronously and are awaited with waitFor, while local input
 * checks are asserted right after the click.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.device.UsualQuestionActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.message.AlarmFragment;
import com.fennovel.app.modules.setting.SettingActivity;
import com.fennovel.app.modules.user.ChangePswActivity;
import com.fennovel.app.modules.user.InputPswActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.RegisterSuccessActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, login, the main screen's tabs, register and forgotten password against the stand-in. */
public class StartUpTest extends AppTestCase {

    private SharedPre sp;

    @Before
    public void prefs() {
        sp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Expected texts come from LanguageUtil, so asserts follow the language the app loads.
     */
    private static String str(String key) {
        return LanguageUtil.getInstance().getString(key);
    }

    /** The next activity the screen started, checked to be of the given class. */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent compares as a null name, so the assertion fails showing both names
        // instead of throwing NullPointerException.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** Types account and password into the login screen and submits. */
    private static LoginActivity login(String account, String psw) {
        // Does not wait: callers wait when a server reply is expected and assert at once for local
        // refusals.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(psw);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    private static MainActivity loggedIn(String account) {
        LoginActivity login = login(account, "123456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(login, MainActivity.class);
    }

    private SplashActivity splash(String account, String psw) {
        // A cleared just-installed flag makes the splash skip the guide and log in with the saved
        // account itself.
        sp.saveJustInstall(false);
        sp.saveAccount(account);
        sp.saveUserPswd(psw);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    private static void tab(MainActivity main, int id, Class<?> type) {
        main.findViewById(id).performClick();
        waitFor(() -> shown(main, type));
    }

    private static boolean shown(MainActivity main, Class<?> type) {
        // Tabs are looked up by their class's full name as tag; a tab counts as shown only when
        // added and not hidden.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }

    private static List<AlarmInfo> rows(Activity activity) {
        // Serves both the main screen's alarm tab and AlarmActivity, since both hold an alarm_list
        // whose adapter items are AlarmInfo.
        ListView list = (ListView) activity.findViewById(R.id.alarm_list);
        List<AlarmInfo> rows = new ArrayList<AlarmInfo>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((AlarmInfo) list.getAdapter().getItem(i));
        return rows;
    }

    @Test
    public void firstRunShowsTheGuideOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent service = shadowOf(splash.getApplication()).getNextStartedService();
        // An undeclared service would resolve to null, so this proves the manifest declares what
        // the splash starts.
        assertNotNull(splash.getPackageManager().resolveService(service, 0)); // the assist-process service is declared
        GuideActivity guide = open(splash, GuideActivity.class);
        guide.findViewById(R.id.message_button).performClick();
        next(guide, LoginActivity.class);
        // The guide's button clears the just-installed flag, so the second splash no longer shows
        // the guide.
        assertFalse(sp.getJustInstall());
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(again, LoginActivity.class); // no saved account: straight to the login
    }

    @Test
    public void loginOpensTheMainScreenOnTheHomeTab() {
        MainActivity main = loggedIn("demo");
        assertTrue(shown(main, HomeFragment.class));
        assertEquals("demo", sp.getAccount());
        // The name is the one the server returned, stored by the login.
        assertEquals("Li Ming", sp.getUserName());
        assertFalse(sp.getToken().isEmpty());
    }

    @Test
    public void loginRefusalsStayOnTheLoginScreen() {
        LoginActivity wrong = login("demo", "654321");
        TextView error = (TextView) wrong.findViewById(R.id.login_error);
        // A wrong password needs the server's reply, so the label is awaited; its text is the
        // server's message.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Wrong account or password", error.getText().toString());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertEquals("", sp.getToken());

        // An empty password is refused locally, so the message is set right after the click;
        // settle then shows no late reply opens a screen.
        LoginActivity empty = login("demo", "");
        assertEquals(str("screens_input_account_password"),
                ((TextView) empty.findViewById(R.id.login_error)).getText().toString());
        settle(300);
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void aDownloadedLanguagePackGivesTheTexts() throws Exception {
        Locale locale = RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
        File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "language");
        dir.mkdirs();
        // The name follows the current locale, so for en_US it is fengkong_en_US_1.xml in the
        // cache's language folder; the pack overrides one string.
        Files.write(new File(dir, "fengkong_" + locale.getLanguage() + "_" + locale.getCountry() + "_1.xml").toPath(),
                "<resources><string name=\"screens_input_account_password\">Both, please</string></resources>".getBytes("UTF-8"));
        // reInitInstance reloads LanguageUtil so the file is read; resetLanguage sits in finally
        // so it runs even when the assert fails.
        LanguageUtil.reInitInstance();
        try {
            LoginActivity empty = login("demo", "");
            assertEquals("Both, please", ((TextView) empty.findViewById(R.id.login_error)).getText().toString());
        } finally {
            LanguageUtil.resetLanguage();
        }
    }

    /** Records the replies the chain posts. */
    public static class Replies {
        /**
         * Filled by EventBus, which calls onEventMainThread on the main thread for each posted
         * EventBusModel.
         */
        final List<EventBusModel> events = new ArrayList<EventBusModel>();

        public void onEventMainThread(EventBusModel event) {
            events.add(event);
        }
    }

    @Test
    public void theDefaultPasswordLeadsToChangePassword() throws Exception {
        // An account whose password is still the default one (InputPswActivity refuses so simple a password).
        Replies replies = new Replies();
        // Registered on the default bus the base class reset for this test.
        EventBus.getDefault().register(replies);
        ServiceProcessProxy.getInstance().Method("reg_setPassword", "fresh", GlobalData.DEFAULT_PSW);
        // The reply arrives as an event, flagged with the request's success flag and code 0 on
        // success.
        waitFor(() -> !replies.events.isEmpty());
        assertEquals(C.message.getSuccessFlag("reg_setPassword"), replies.events.get(0).flag);
        assertEquals(0, replies.events.get(0).getCode());

        LoginActivity login = login("fresh", GlobalData.DEFAULT_PSW);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // api_data is true when the login opens the change-password screen, as StartUpMoreTest
        // passes for that case.
        assertTrue(next(login, ChangePswActivity.class).getBooleanExtra("api_data", false));
        // and the automatic login with that saved password as well
        next(splash("fresh", GlobalData.DEFAULT_PSW), ChangePswActivity.class);
    }

    @Test
    public void splashLogsInWithTheSavedAccount() {
        SplashActivity splash = splash("demo", "123456");
        next(splash, MainActivity.class);
        // The splash finishes itself once it hands over to the main screen.
        assertTrue(splash.isFinishing());
        assertFalse(sp.getToken().isEmpty());
        // GlobalData is logged out before each test, so this id was set by the splash's login.
        assertEquals("1001", GlobalData.getUser().id);
    }

    @Test
    public void splashFallsBackToTheLoginWhenRefused() {
        next(splash("demo", "654321"), LoginActivity.class);
        // A failed connection must lead to the login as a refusal does; the base class points the
        // hosts back at the server before the next test.
        Constant.API_HOST = "http://127.0.0.1:1"; // no server answers at all
        next(splash("demo", "123456"), LoginActivity.class);
    }

    @Test
    public void theTabsSwitchAndShowTheirScreens() {
        MainActivity main = loggedIn("demo");
        tab(main, R.id.main_rb_list, ListFragment.class);
        assertFalse(shown(main, HomeFragment.class));

        tab(main, R.id.main_rb_alarm, AlarmFragment.class);
        // The alarm list fills only after the reply, so rows are awaited.
        waitFor(() -> !rows(main).isEmpty());
        List<AlarmInfo> all = rows(main);
        // Newest first: the first row's pushTime string must not sort before the last one's.
        assertTrue(all.get(0).pushTime.compareTo(all.get(all.size() - 1).pushTime) >= 0);

        tab(main, R.id.main_rb_me, MineFragment.class);
        assertFalse(shown(main, AlarmFragment.class));
        String me = texts(main);
        assertTrue(me, me.contains("Li Ming") && me.contains("Fennovel Logistics Shenzhen"));
        main.findViewById(R.id.mine_setting).performClick();
        // Each click queues one start that next consumes, so the second check sees only the
        // question screen.
        next(main, SettingActivity.class);
        main.findViewById(R.id.mine_question).performClick();
        next(main, UsualQuestionActivity.class);

        tab(main, R.id.main_rb_home, HomeFragment.class);

        // The last row's IMEI opens AlarmActivity for one device, whose rows must all carry it.
        String imei = all.get(all.size() - 1).imei;
        AlarmActivity one = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(main, AlarmActivity.class).putExtra("imei", imei)).setup().get();
        waitFor(() -> !rows(one).isEmpty());
        for (AlarmInfo a : rows(one))
            assertEquals(imei, a.imei);
    }

    @Test
    public void theTabsKeepOneScreenEachWhenTheMainScreenIsRecreated() {
        LoginActivity login = login("demo", "123456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup();
        tab(controller.get(), R.id.main_rb_list, ListFragment.class);
        // recreate rebuilds the activity from its saved state, so the restored fragments must be
        // reused; a new one beside a restored one would make two visible.
        MainActivity main = controller.recreate().get(); // as after a rotation
        tab(main, R.id.main_rb_home, HomeFragment.class);
        tab(main, R.id.main_rb_list, ListFragment.class);
        // Counts fragments added, not hidden and in the main container; one means the list tab was
        // not added twice.
        int showing = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f != null && f.isAdded() && !f.isHidden() && f.getId() == R.id.app_main_fragment_container)
                showing++;
        assertEquals(1, showing);
    }

    /** Opens InputPswActivity from the login screen with the typed account. */
    private static InputPswActivity inputPsw(String account, int link) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        // The typed account goes on to InputPswActivity; link picks the register or
        // forgotten-password path.
        login.findViewById(link).performClick();
        return open(login, InputPswActivity.class);
    }

    private static void submit(InputPswActivity input, String psw, String again) {
        ((EditText) input.findViewById(R.id.user_enter_account)).setText(psw);
        ((EditText) input.findViewById(R.id.user_psw_number)).setText(again);
        input.findViewById(R.id.bt_next).performClick();
    }

    private static String error(InputPswActivity input) {
        return ((TextView) input.findViewById(R.id.password_set_error)).getText().toString();
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        InputPswActivity input = inputPsw("newdriver", R.id.login_register);
        // With a new account name the server accepts the registration, unlike demo below.
        submit(input, "abc123", "abc123");
        waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        RegisterSuccessActivity done = open(input, RegisterSuccessActivity.class);
        assertTrue(texts(done).contains("newdriver"));
        done.findViewById(R.id.message_button).performClick();
        LoginActivity login = open(done, LoginActivity.class);
        // The login screen returns with the new password filled in, so submitting logs in as the
        // new account.
        assertEquals("abc123", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
    }

    @Test
    public void inputPasswordChecksAndRefusals() {
        InputPswActivity input = inputPsw("demo", R.id.login_register);
        // Each local check is asserted right after its click, in order: empty, mismatch, too short
        // at four characters, then letters only.
        submit(input, "", "");
        assertEquals(str("common_input_pwd"), error(input));
        submit(input, "abc123", "abc124");
        assertEquals(str("user_password_not_equ"), error(input));
        submit(input, "ab12", "ab12");
        assertEquals(str("common_password_length_hint"), error(input));
        submit(input, "abcdefgh", "abcdefgh");
        assertEquals(str("too_simple_password"), error(input));
        // settle shows none of the local refusals sent a request that opened another screen.
        settle(300);
        assertNull(shadowOf(input).getNextStartedActivity());
        // the server refuses an account that exists: a toast, and the screen stays
        submit(input, "abc123", "abc123");
        // demo exists, so the server refuses; its reply shows only as a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordSetsANewOneAndGoesBackToTheLogin() {
        InputPswActivity input = inputPsw("demo", R.id.login_forgot);
        submit(input, "new456", "new456");
        waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
        next(input, LoginActivity.class);
        assertEquals(str("modify_password_success"), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server stored it.
        LoginActivity login = login("demo", "new456");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
    }
}
