/*
 * Tests the serial list reached by an account login, driven through AppHost under the NewProcess
 * rule. openSerials starts from home, logs in with the demo account, accepts the Bluetooth
 * permission dialog and waits for SelectSerialActivity to list nw10000021. Each test then chooses,
 * binds, unbinds or refuses serials on that list. Rows are read back as SerialResponse.DataBean
 * items from the list view of the activity on top.
 */
package com.SoldeLor.nl100.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SelectSerialActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.NewProcess;
import com.SoldeLor.nl100.net.response.SerialResponse;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The account's device serials after an account login from the app's start: listed, bound,
 * unbound and switched to.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialsTest {

    @Rule
    public final NewProcess process = new NewProcess(true);
    /**
     * AppHost acts on whichever activity is on top; list and serialAt read from it.
     */
    private final AppHost host = new AppHost();

    private ListView list() {
        return host.top().findViewById(R.id.lv_select_serial);
    }

    private String serialAt(int row) {
        // The cast holds only while the top activity shows the serial list, whose items are
        // SerialResponse.DataBean.
        return ((SerialResponse.DataBean) list().getItemAtPosition(row)).getSerialnumber();
    }

    /**
     * Logs in with the demo account from the home screen's store button, as a new user does: the
     * login first asks for the Bluetooth permissions. The account's serials are listed.
     */
    private void openSerials() {
        host.home();
        host.tap(R.id.btn_store);
        host.waitFor(LoginActivity.class, "");
        host.type(R.id.et_account, "demo@example.com");
        host.type(R.id.tv_password, "demo1234");
        // The first login tap raises the permission dialog; after OK the login must be tapped
        // again to send the request.
        host.tap(R.id.btn_login);
        host.tap(host.app.getString(R.string.dialog_ok));
        host.tap(R.id.btn_login);
        host.waitFor(SelectSerialActivity.class, "nw10000021");
    }

    /** Fills the add dialog and taps continue. */
    private void add(String serial, String password) {
        host.tap(R.id.ll_add);
        // The add dialog is the latest one shown; its fields are filled directly, and settle lets
        // the answer to continue arrive.
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.et_serial)).setText(serial);
        ((TextView) add.findViewById(R.id.et_password)).setText(password);
        add.findViewById(R.id.btn_continue).performClick();
        host.settle();
    }

    @Test
    public void chosenSerialRestartsTheAppWithIt() {
        openSerials();
        // The account lists nb10000011 first and nw10000021 second.
        assertEquals("nb10000011", serialAt(0));
        // Choosing nw10000021 and confirming saves it with its config, token, product and link
        // type, and the app comes back up in MainActivity.
        host.touch("nw10000021");
        host.tap(host.app.getString(R.string.dialog_ok));
        host.waitFor(MainActivity.class, "");
        assertEquals("nw10000021", PreferencesUtil.getSerPreferences(host.app));
        assertEquals("{\"Config\":[1,2,555]}", CommCache.getConfig(host.app));
        assertEquals(FlApplication.sToken, CommCache.getToken(host.app));
        assertEquals("ND201ALL", CommCache.getProduct(host.app));
        assertEquals(1, PreferencesUtil.getVCILinkType(host.app));
        // The restarted app logs the serial in again with the saved password, the account's.
        assertEquals("demo1234", PreferencesUtil.getPassPreferences(host.app));
        // The restarted app sends a product login; the test waits for it among the server's
        // recorded requests and checks that it was answered with 200.
        host.waitFor("the re-login", () -> StandInServer.requests().toString().contains("api/product/login"));
        assertTrue(StandInServer.requests().contains("POST erp.vendor-one.example/api/product/login -> 200"));
    }

    @Test
    public void boundSerialUnboundByItsSwipeMenu() {
        openSerials();
        add("nc10000031", "sn000031");
        // The bound serial appears as a third row, after the account's two.
        host.waitFor("the bound serial", () -> list().getCount() == 3);
        assertEquals("nc10000031", serialAt(2));

        // Swiping the first row, nb10000011, reveals its delete item; once it is unbound,
        // nw10000021 moves to the top.
        host.swipe(list().getChildAt(0));
        host.touch(host.app.getString(R.string.delete));
        host.waitFor("the unbound serial", () -> list().getCount() == 2);
        assertEquals("nw10000021", serialAt(0));
    }

    @Test
    public void bindingRefusesEmptyOrUnknownSerial() {
        openSerials();
        // An empty serial is refused on the spot with a toast, an unknown one by the server after
        // a wait; either way the list keeps its two rows.
        add("", "sn000031");
        assertEquals(host.app.getString(R.string.serial_number_is_empty), ShadowToast.getTextOfLatestToast());
        add("nx99999999", "sn000031");
        host.waitFor("the refusal", () -> "Serial number does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list().getCount());
    }
}
