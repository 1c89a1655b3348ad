package com.SoldeLor.nl100.account;

import static com.SoldeLor.nl100.account.Ui.tap;
import static com.SoldeLor.nl100.account.Ui.text;
import static com.SoldeLor.nl100.account.Ui.type;
import static com.SoldeLor.nl100.account.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.SelectSerialActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.net.response.SerialResponse;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The account's device serials after an account login: listed, bound, unbound and switched to.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        shadowOf(app).grantPermissions(PermissionUtils.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        Config.V_VEHICLE_NAME = "";
        ConnectServer.VCINAME = "";
    }

    private static String serialAt(ListView list, int row) {
        return ((SerialResponse.DataBean) list.getItemAtPosition(row)).getSerialnumber();
    }

    /** Logs in with the demo account and opens its serials as the login screen does. */
    private SelectSerialActivity openSerials() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        type(login, R.id.et_account, "demo@example.com");
        type(login, R.id.tv_password, "demo1234");
        tap(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // The system keeps the connectivity broadcast sticky; the screen loads its list on it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SelectSerialActivity serials = Robolectric.buildActivity(SelectSerialActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = serials.findViewById(R.id.lv_select_serial);
        waitFor(() -> list.getCount() == 2);
        return serials;
    }

    /** Fills the add dialog and taps continue. */
    private static void add(SelectSerialActivity serials, String serial, String password) {
        tap(serials, R.id.ll_add);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.et_serial)).setText(serial);
        ((TextView) add.findViewById(R.id.et_password)).setText(password);
        add.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void bindUnbindAndSwitchSerial() {
        SelectSerialActivity serials = openSerials();
        ListView list = serials.findViewById(R.id.lv_select_serial);
        assertEquals("nb10000011", text(list.getChildAt(0), R.id.tv_serial_select_serial));

        add(serials, "nc10000031", "sn000031");
        waitFor(() -> list.getCount() == 3);
        assertEquals("nc10000031", serialAt(list, 2));

        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> list.getCount() == 2);
        assertEquals("nw10000021", serialAt(list, 0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_double_right).performClick();
        Intent restart = shadowOf(serials).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("nw10000021", PreferencesUtil.getSerPreferences(app));
        assertEquals("{\"Config\":[1,2,555]}", CommCache.getConfig(app));
        assertEquals(FlApplication.sToken, CommCache.getToken(app));
        assertEquals("ND201ALL", CommCache.getProduct(app));
        assertEquals(1, PreferencesUtil.getVCILinkType(app));
    }

    @Test
    public void startAfterChosenSerialLogsItInWithTheAccountsPassword() {
        SelectSerialActivity serials = openSerials();
        ListView list = serials.findViewById(R.id.lv_select_serial);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_double_right).performClick();
        assertEquals("demo1234", PreferencesUtil.getPassPreferences(app));

        // The restarted app logs the saved serial in again with the saved password.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(serials).getNextStartedActivity()).setup();
        waitFor(() -> StandInServer.requests().toString().contains("api/product/login"));
        assertTrue(StandInServer.requests().contains("POST erp.vendor-one.example/api/product/login -> 200"));
    }

    @Test
    public void bindingRefusesEmptyOrUnknownSerial() {
        SelectSerialActivity serials = openSerials();
        add(serials, "", "sn000031");
        assertEquals(app.getString(R.string.serial_number_is_empty), ShadowToast.getTextOfLatestToast());
        add(serials, "nx99999999", "sn000031");
        waitFor(() -> "Serial number does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((ListView) serials.findViewById(R.id.lv_select_serial)).getCount());
    }
}
