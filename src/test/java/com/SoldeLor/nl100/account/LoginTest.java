/*
 * Logs in on LoginActivity against StandInServer and checks where each kind of login leads. A
 * device serial that differs from the saved one stores the server's config, product, token and
 * link type, then restarts through SplashActivity and kills the process. A serial matching the
 * saved serial and config opens MainActivity instead. An email or phone account keeps a
 * 32-character token and opens the serial list. Wrong input is answered by toasts and starts no
 * screen.
 */
package com.SoldeLor.nl100.account;

import static com.SoldeLor.nl100.account.Ui.tap;
import static com.SoldeLor.nl100.account.Ui.type;
import static com.SoldeLor.nl100.account.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.RepairReportActivity;
import com.SoldeLor.nl100.activity.SelectSerialActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.activity.WebViewActivity;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * Logging in on the login screen, as the app opens it, against the stand-in server: with a device
 * serial, with an email or phone account, and the answers to wrong input; the home screen then
 * names the member in the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by setUp before each test, so every test starts from a new login screen.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The server is started before the login screen is built, so anything the screen requests
        // from its creation on gets an answer.
        StandInServer.start();
        // Bluetooth permissions are granted first; without them the login tap raises a permission
        // dialog before logging in, as SerialsTest's openSerials has to accept.
        shadowOf(app).grantPermissions(PermissionUtils.BLUETOOTH);
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        // Clears the static names a login sets, so they do not carry into the next test.
        Config.V_VEHICLE_NAME = "";
        ConnectServer.VCINAME = "";
    }

    /**
     * Fills both fields and taps login. The tap only idles the main looper, and the server's
     * answer may come later, so callers wait with waitFor where an answer is expected.
     */
    private void logIn(String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.tv_password, password);
        tap(login, R.id.btn_login);
    }

    @Test
    public void serialLoginSavesDeviceAndRestarts() {
        logIn("nw10000021", "sn000021");

        // Waits until some activity is started, then checks that it is the restart: SplashActivity
        // with FLAG_ACTIVITY_CLEAR_TASK set and the process killed.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The config, product and link type saved here are the ones StandInServer answers for
        // nw10000021, and the cached token equals the one held in FlApplication.sToken.
        assertEquals("{\"Config\":[1,2,555]}", CommCache.getConfig(app));
        assertEquals("ND201ALL", CommCache.getProduct(app));
        assertEquals("nw10000021", PreferencesUtil.getSerPreferences(app));
        assertEquals(1, PreferencesUtil.getVCILinkType(app));
        assertEquals(FlApplication.sToken, CommCache.getToken(app));
    }

    @Test
    public void sameSerialAndConfigOpenHomeWithoutRestart() {
        // Presetting the same serial and config as the server's answer makes this login take the
        // path to MainActivity with no restart.
        PreferencesUtil.setSerPreferences(app, "nw10000021");
        CommCache.saveConfig(app, "{\"Config\":[1,2,555]}");
        logIn("nw10000021", "sn000021");

        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void homeAfterLoginNamesTheMemberInReports() throws Exception {
        PreferencesUtil.setSerPreferences(app, "nw10000021");
        CommCache.saveConfig(app, "{\"Config\":[1,2,555]}");
        logIn("nw10000021", "sn000021");
        waitFor(login::isFinishing);
        // The home screen is built from the intent the login started, then the test waits until
        // the user info has loaded into FlApplication.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> ((FlApplication) app).getUserInfo() != null);

        // The trouble-code list's repair report saves a report of one code.
        RepairReportActivity.actStart(home, "P0101", "Mass air flow circuit");
        RepairReportActivity repair = Robolectric.buildActivity(RepairReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(repair, R.id.btn_save_repair_report_activity);
        // Takes the first file listed in AppFilePath.getPath(11), so the folder is expected to
        // hold only this report.
        File report = new File(AppFilePath.getPath(11)).listFiles()[0];
        String html = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        // The company, region and email rows must carry the member's details from the user info;
        // the html is the failure message, so a mismatch prints the whole report.
        assertTrue(html, html.contains(app.getString(R.string.report_pdf_company) + "</b>Demo Garage Ltd<")
                && html.contains(app.getString(R.string.report_pdf_region) + "</b>United Kingdom-英国<")
                && html.contains(app.getString(R.string.report_pdf_email) + "</b>demo@example.com<"));
    }

    @Test
    public void accountLoginKeepsTokenAndOpensSerials() {
        // A phone-number account, not a serial, leads to SelectSerialActivity.
        logIn("13800000001", "phone1234");

        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SelectSerialActivity.class.getName(), next.getComponent().getClassName());
        // The account token is 32 characters long, and the account and password are both saved in
        // preferences.
        assertEquals(32, FlApplication.sToken.length());
        assertEquals("13800000001", PreferencesUtil.getAccountPreferences(app));
        assertEquals("phone1234", PreferencesUtil.getPassPreferences(app));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void chinesePhoneSkipsOnlyAfterThePrivacyCheck() {
        assertEquals("CN", PreferencesUtil.getLanguagePreferences(app));
        assertEquals(View.VISIBLE, login.findViewById(R.id.mCheckox2).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_skip).getVisibility());
        assertEquals("跳过", Ui.text(login, R.id.btn_skip));

        // Skipping with the privacy box unchecked only shows a toast and starts nothing.
        tap(login, R.id.btn_skip);
        assertEquals("请先同意隐私政策。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Opening the privacy link starts WebViewActivity but does not tick the box, so the box is
        // ticked by hand before the second skip.
        tap(login, R.id.tv_protocal2);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) login.findViewById(R.id.mCheckox2)).setChecked(true);
        tap(login, R.id.btn_skip);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongInputIsRefusedWithItsMessage() {
        // The empty password's toast is asserted right after the tap, with no wait.
        logIn("demo@example.com", "");
        assertEquals(app.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());

        // Each refusal from the server comes later, so the test waits for its exact message.
        logIn("demo@example.com", "wrong");
        waitFor(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));

        logIn("nx99999999", "sn000011");
        waitFor(() -> "Serial number does not exist".equals(ShadowToast.getTextOfLatestToast()));

        logIn("nb10000011", "sn999999");
        waitFor(() -> "Incorrect serial number password".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejected serial password nothing has been started and no serial is saved.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", PreferencesUtil.getSerPreferences(app));
    }
}
