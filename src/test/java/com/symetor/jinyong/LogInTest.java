/*
 * Exercises the account log-in screen and the Facebook and Weibo log-ins against the test server.
 * Account tests fill the screen through accountScreen, press log-in and read the result dialog.
 * They then check the global Values.isLogined flag and the saved log-in reply at PURCHASES. Social
 * tests pick the signed-in user through the stub.facebook.user and stub.weibo.uid system
 * properties, and the @After method clears both. Several tests restart MainActivity and check
 * whether the saved log-in is renewed, and mainThreadRequests must list no login_jy request.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.symetor.jinyong.other.Load;
import com.symetor.jinyong.other.Values;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: the account log-in and the social log-ins through the sign-in stand-ins. */
public class LogInTest extends AppTest {
    /**
     * Saved log-in reply: it exists while the user is logged in and is gone after a restart
     * without auto log-in.
     */
    private static final String PURCHASES = Values.DATA_PATH + "dpa.jinyongsc/3B611719EE950BCC74E123";

    @After
    public void signOutOfTheStandIns() {
        // System properties last for the whole JVM, so without clearing them a later test would
        // find a user already signed in.
        System.clearProperty("stub.facebook.user");
        System.clearProperty("stub.weibo.uid");
    }

    @Test
    public void accountLogInWithAutoLogInSurvivesARestart() throws Exception {
        HHCLoginActivity login = accountScreen(EMAIL, PASSWORD);
        // The next test shows that a restart without auto log-in logs the user out.
        click(login, "auto_login_btn");
        pressLogIn(login);
        assertEquals(login.getString(R.string.loginss), message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        follow(login, IndexActivity.class);
        assertTrue(Values.isLogined);
        assertTrue(Load.readTextFromFile(PURCHASES).contains("\"login_result\":\"true\""));
        assertARestartKeepsTheLogIn();
    }

    /** The app starts again, and its saved log-in is checked with the server again. */
    private static void assertARestartKeepsTheLogIn() throws Exception {
        // The flag is cleared first, so only MainActivity's own start-up check can set it again.
        Values.isLogined = false;
        start(MainActivity.class);
        // 1500 ms of looper time lets the start-up check reach the server and return.
        run(1500);
        assertTrue(Values.isLogined);
        assertTrue(new File(PURCHASES).exists());
        // An empty list means no login_jy request ran on the main thread. The loop checks that no
        // recorded request contains the word password.
        assertEquals(List.of(), mainThreadRequests("login_jy"));
        for (String request : requests)
            assertFalse(request, request.contains("password"));
    }

    @Test
    public void withoutAutoLogInARestartLogsOut() throws Exception {
        HHCLoginActivity login = accountScreen(EMAIL, PASSWORD);
        pressLogIn(login);
        assertTrue(Values.isLogined);

        start(MainActivity.class);
        run(1500);
        assertFalse(Values.isLogined);
        assertFalse(new File(PURCHASES).exists());
    }

    @Test
    public void onAnotherDeviceTheAccountMovesOnlyWhenTheUserConfirms() throws Exception {
        logIn(EMAIL, PASSWORD);
        // Deleting the INSTALLATION file and the cached id gives the app a new installation id, so
        // the server sees another device.
        deleteAll(new File(RuntimeEnvironment.getApplication().getFilesDir(), "INSTALLATION"));
        forgetInstallationId();

        HHCLoginActivity login = accountScreen(EMAIL, PASSWORD);
        pressLogIn(login);
        // The server holds the log-in until the move is confirmed, so the flag is still false
        // here.
        assertEquals("This account is in use on another device. Move it to this one?", message(dialog()));
        assertFalse(Values.isLogined);
        press(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> dialog() != null && login.getString(R.string.loginss).equals(message(dialog())));
        assertTrue(Values.isLogined);
    }

    @Test
    public void enterInThePasswordFieldLogsInOnce() throws Exception {
        HHCLoginActivity login = accountScreen(EMAIL, PASSWORD);
        TextView password = field(login, "pw_login_edtxt");
        // Both key-down and key-up are sent. Counting the alert dialogs shown, leaving out
        // progress dialogs, proves one Enter press gives exactly one log-in.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        runUntil(() -> dialog() != null);
        run(1000);
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count());
        assertTrue(Values.isLogined);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        HHCLoginActivity login = accountScreen(EMAIL, "wrong-password");
        pressLogIn(login);
        assertEquals("Wrong e-mail or password.", message(dialog()));
        assertFalse(Values.isLogined);
    }

    @Test
    public void offlineTheSavedReplyLogsInWithTheSamePasswordOnly() throws Exception {
        pressLogIn(accountScreen(EMAIL, PASSWORD));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app falls back to the reply saved by the first log-in, which
        // only accepts the password used then.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        HHCLoginActivity wrong = accountScreen(EMAIL, "wrong-password");
        wrong.login(Values.getUserLoginPath(false));
        run(300);
        assertEquals(wrong.getString(R.string.wrongpw), message(dialog()));

        HHCLoginActivity right = accountScreen(EMAIL, PASSWORD);
        right.login(Values.getUserLoginPath(false));
        run(300);
        assertEquals(right.getString(R.string.loginss), message(dialog()));
    }

    @Test
    public void forgottenPasswordShowsTheServersAnswerAndPagesOpenFromTheServer() throws Exception {
        HHCLoginActivity login = accountScreen("nobody@example.com", "x");
        ((TextView) field(login, "cant_access_acc_txt")).performClick();
        runUntil(() -> dialog() != null);
        assertEquals("No account has this e-mail.", message(dialog()));
        HHCLoginActivity known = accountScreen(EMAIL, "x");
        ((TextView) field(known, "cant_access_acc_txt")).performClick();
        runUntil(() -> dialog() != null && !message(dialog()).startsWith("No account"));
        assertEquals("A new password was sent to " + EMAIL + ".", message(dialog()));
        String forgotPassword = Values.FORGOT_PASSWORD;
        // The URL is set back right after the please-connect message appears.
        Values.FORGOT_PASSWORD = forgotPassword.replace("forgot_password", "missing"); // the server answers no JSON
        ((TextView) field(known, "cant_access_acc_txt")).performClick();
        runUntil(() -> known.getString(R.string.pleaseconnect).equals(message(dialog())));
        Values.FORGOT_PASSWORD = forgotPassword;
        // The progress dialog must also be closed on this failure path.
        assertFalse(known.progressBar.isShowing());

        // Both buttons open HtmlReader. The sign-up URL ends with Values.HWID, and the support URL
        // ends with the e-mail typed on the screen.
        click(login, "create_acc_login_btn");
        HtmlReader create = follow(login, HtmlReader.class);
        assertEquals(Values.CREATE_USER + Values.HWID, shadowOf((android.webkit.WebView) field(create, "webView")).getLastLoadedUrl());
        click(login, "tech_support_login_btn");
        HtmlReader support = follow(login, HtmlReader.class);
        assertEquals(Values.TECH_SUPPORT_PATH + "nobody@example.com",
                shadowOf((android.webkit.WebView) field(support, "webView")).getLastLoadedUrl());
    }

    /** The social check/connect/register flow after the stand-in signed the user in. */
    private static LoginActivity socialScreen() throws Exception {
        start(IndexActivity.class);
        run(300);
        return start(LoginActivity.class);
    }

    private static void fill(AlertDialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void facebookLogInOfANewUserRegistersAndEndsLoggedIn() throws Exception {
        // The property gives the user id and the e-mail, separated by a comma.
        System.setProperty("stub.facebook.user", "fb-1001,reader.fb@example.com");
        LoginActivity login = socialScreen();
        click(login, "fbBtn");
        runUntil(() -> dialog() != null);
        // An e-mail the server does not know leads to the create dialog, whose form asks for the
        // password twice.
        assertEquals(login.getString(R.string.create), message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        AlertDialog form = dialog();
        fill(form, R.id.email, "reader.fb@example.com");
        fill(form, R.id.password, "secret99");
        fill(form, R.id.re_password, "secret99");
        form.findViewById(R.id.btn_login).performClick();
        runUntil(() -> dialog() != null && login.getString(R.string.loginss).equals(message(dialog())));
        assertTrue(Values.isLogined);
        // The log-in type is saved as plain text in login_type.ddp. It stays empty when no social
        // log-in finished, as the last test checks.
        assertEquals("facebook", Load.readTextFromFile(Values.DATA_PATH + "/login_type.ddp"));
        assertEquals(List.of(), mainThreadRequests("login_jy"));
    }

    @Test
    public void facebookLogInWithTheEmailOfAnAccountConnectsToIt() throws Exception {
        System.setProperty("stub.facebook.user", "fb-1002," + EMAIL);
        LoginActivity login = socialScreen();
        click(login, "fbBtn");
        runUntil(() -> dialog() != null);
        // A known e-mail leads to the connect offer. Its form arrives with the e-mail already
        // filled in, so only the password is typed.
        assertEquals(login.getString(R.string.email_exist), message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        AlertDialog form = dialog();
        assertEquals(EMAIL, ((EditText) form.findViewById(R.id.email)).getText().toString());
        fill(form, R.id.password, PASSWORD);
        form.findViewById(R.id.btn_login).performClick();
        runUntil(() -> dialog() != null && login.getString(R.string.loginss).equals(message(dialog())));
        assertTrue(Values.isLogined);
    }

    @Test
    public void weiboLogInConnectsAnAccountAndIsLoggedInAgainAtTheNextStart() throws Exception {
        System.setProperty("stub.weibo.uid", "5551234");
        LoginActivity login = socialScreen();
        click(login, "wbBtn");
        runUntil(() -> dialog() != null);
        // After the negative button the test fills the form with the existing account's e-mail and
        // password.
        press(AlertDialog.BUTTON_NEGATIVE);
        AlertDialog form = dialog();
        fill(form, R.id.email, EMAIL);
        fill(form, R.id.password, PASSWORD);
        form.findViewById(R.id.btn_login).performClick();
        runUntil(() -> dialog() != null && login.getString(R.string.loginss).equals(message(dialog())));
        assertTrue(Values.isLogined);
        // The Weibo token is kept by AccessTokenKeeper. The restart check then shows the log-in is
        // renewed at the next start.
        assertTrue(AccessTokenKeeper.readAccessToken(login).isSessionValid());
        assertARestartKeepsTheLogIn();
    }

    @Test
    public void withNoSignedInUserTheSocialLogInsAreCancelled() throws Exception {
        // With neither property set, no provider has a user: the Facebook click changes nothing
        // and the Weibo click ends in the cancel toast.
        LoginActivity login = socialScreen();
        click(login, "fbBtn");
        run(300);
        click(login, "wbBtn");
        run(300);
        assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(Values.isLogined);
        assertEquals("", Load.readTextFromFile(Values.DATA_PATH + "/login_type.ddp"));
    }
}
