/*
 * Drives the change-password screen, the update offer made as the main screen starts, and the
 * back-key exit against the local fleet server. Helpers build each activity by hand from the
 * intent the previous screen queued, waiting on the looper for the login reply. The base class
 * gives every test a fresh server and cleared preferences, so a changed password or a set latest
 * version lasts one test only.
 */
package com.fennovel.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.ChangePswActivity;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change password, the update check on start and the double-back exit, against the stand-in. */
public class StartUpMoreTest extends AppTestCase {

    /**
     * Waits only until some activity has been started; the caller checks which.
     */
    private static LoginActivity login(String account, String psw) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(psw);
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /**
     * Always uses the password 123456 and fails at once if the login leads anywhere but the main
     * screen.
     */
    private static MainActivity main(String account) {
        Intent next = shadowOf(login(account, "123456")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * The api_data extra tells the screen it was opened from the login; with it set, success leads
     * on to the main screen.
     */
    private static ChangePswActivity changePsw(boolean fromLogin, String old, String psw, String again) {
        ChangePswActivity screen = Robolectric.buildActivity(ChangePswActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePswActivity.class)
                        .putExtra("api_data", fromLogin)).setup().get();
        ((EditText) screen.findViewById(R.id.mOldPswET)).setText(old);
        ((EditText) screen.findViewById(R.id.mNewPswET)).setText(psw);
        ((EditText) screen.findViewById(R.id.mNewPsw1ET)).setText(again);
        screen.findViewById(R.id.mSubmitBT).performClick();
        return screen;
    }

    private static String hint(ChangePswActivity screen) {
        return ((TextView) screen.findViewById(R.id.mPswHintTV)).getText().toString();
    }

    @Test
    public void changePasswordFromTheLoginOpensTheMainScreen() {
        login("team", "123456");
        ChangePswActivity screen = changePsw(true, "123456", "team789", "team789");
        // Waiting for the screen to finish covers the round trip to the server.
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("team789", SharedPre.getInstance(screen).getUserPswd());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the server took the new password
        Intent main = shadowOf(login("team", "team789")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusals() {
        login("team", "123456");
        // These two refusals are asserted without waiting, so the letters-and-digits and repeat
        // checks run locally; only the wrong old password needs a reply.
        ChangePswActivity screen = changePsw(false, "123456", "654321", "654321");
        assertEquals("密码必须是字母和数字组合!", hint(screen));
        screen = changePsw(false, "123456", "abc123", "abc124");
        assertEquals("两次输入密码不一致!", hint(screen));
        ChangePswActivity wrong = changePsw(false, "999999", "abc123", "abc123");
        waitFor(() -> hint(wrong).length() > 0);
        assertEquals("The old password is wrong", hint(wrong));
        assertFalse(wrong.isFinishing());
        // The saved password stays the one from the login after the refusal.
        assertEquals("123456", SharedPre.getInstance(wrong).getUserPswd());
    }

    private static DialogFragment updateDialog(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DownloadDialog");
    }

    private MainActivity offered() {
        // Set before the main screen exists, so the update check it runs on start is offered
        // 1.2.4.
        server.setLatestVersion("124", "1.2.4");
        MainActivity main = main("demo");
        waitFor(() -> updateDialog(main) != null);
        assertTrue(texts(updateDialog(main).getView()).contains("1.2.4"));
        return main;
    }

    @Test
    public void confirmedUpdateDownloadsAndChecksTheSignature() {
        MainActivity main = offered();
        View dialog = updateDialog(main).getView();
        // Widgets are taken before the click because the dialog fragment goes away when the
        // download ends, while its view can still be read.
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.download_progress);
        dialog.findViewById(R.id.bt_update).performClick();
        waitFor(() -> updateDialog(main) == null);
        assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax()); // the whole file arrived
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.load_percent)).getText().toString());
        // the stand-in's package is unsigned: refused and deleted, the installer is not started
        assertFalse(FileUtil.createDownloadFile("com.fennovel.tuqiangfengkong_v1.2.4.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a package that passes the check goes to the installer through the FileProvider
        main.onUpdateFileSuccess(FileUtil.createDownloadFile("app_v1.2.4.apk"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Authority, then the external_files path, then download/ and the file name: the file is
        // exposed through the FileProvider, and the read-grant flag below lets the installer open
        // it.
        assertEquals("content://com.fennovel.tuqiangfengkong.FileProvider/external_files/download/app_v1.2.4.apk",
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelledUpdateDownloadsNothing() {
        MainActivity main = offered();
        View dialog = updateDialog(main).getView();
        dialog.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> updateDialog(main) == null);
        // Extra looper time gives any download started despite the cancel a chance to show before
        // progress and directory are checked.
        settle(500);
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.download_progress)).getProgress());
        assertEquals(0, FileUtil.getDownloadDir().list().length);
    }

    private static boolean back(MainActivity main) {
        // Calls onKeyDown directly, so only the activity's own back handling runs.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void secondBackPressExits() {
        MainActivity main = main("demo");
        back(main);
        assertEquals(LanguageUtil.getInstance().getString("common_tip_exit_app"), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // Exiting also clears the saved app status.
        assertFalse(SharedPre.getInstance(main).getAppstatus());
    }

    @Test
    public void aDueRatingPromptComesBeforeTheExit() {
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
        // Unlike secondBackPressExits, a handler for the store's market intent exists here, and
        // with it the second press shows the rating popup instead of finishing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        MainActivity main = main("demo");
        back(main);
        back(main);
        assertFalse(main.isFinishing());
        PopupWindow rate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(rate.isShowing());
        rate.dismiss(); // "later": the prompt is not due again for 30 days
        // Once the popup is dismissed, exiting takes two presses again.
        back(main);
        back(main);
        assertTrue(main.isFinishing());
    }
}
