package com.SoldeLor.nl100.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.WifiConnectActivity;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.NewProcess;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.IOException;

import standin.server.StandInServer;
import standin.vci.StandInVci;
import standin.vci.StandInVciBle;
import standin.vci.StandInVciBluetooth;

/**
 * The app reaches the VCI: the home screen connects to the VCI of the saved serial (Wi-Fi: the
 * stand-in's TCP port; classic Bluetooth: the paired device of Robolectric's shadows; BLE 4.2: the
 * stand-in's BLE module, found by the scan), and the VCI connection screen joins the VCI's Wi-Fi
 * network on the host's Wi-Fi, where the stand-in's access point is in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInVciBluetooth.Socket.class, qualifiers = "w360dp-h640dp")
public class VciConnectTest {

    @Rule
    public final NewProcess process = new NewProcess();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LinkRig.setUp();
    }

    @After
    public void tearDown() {
        LinkRig.tearDown();
    }

    @Test
    public void homeConnectsOverWifi() {
        LinkRig.home(app, "nw10000021", 1);
        // The VCI counts the link once it has taken it, which may be after the app's side is up.
        LinkRig.waitFor(() -> RunEnvironmentSetting.bluetoothConnection && StandInVci.links() > 0, 5000);
        assertEquals(1, StandInVci.links());
        assertTrue(sent("com.SoldeLor.nl100.action.bluetoothConnected"));
        assertEquals(28, versionQuery());
    }

    @Test
    public void homeConnectsOverClassicBluetooth() {
        StandInVciBluetooth.pair("nb10000011");
        LinkRig.home(app, "nb10000011", 0);
        LinkRig.waitFor(() -> RunEnvironmentSetting.bluetoothConnection, 5000);
        assertTrue(sent("com.SoldeLor.nl100.action.bluetoothConnected"));
        assertEquals(28, versionQuery());
    }

    /**
     * A BLE serial logged in on the login screen: the app restarts in a new process, whose home
     * screen finds the VCI's BLE module by the serial's name and connects to it.
     */
    @Test
    public void bleSerialLoggedInConnectsAfterTheRestart() throws IOException {
        StandInServer.start();
        StandInVciBle.start();
        try {
            AppHost host = new AppHost();
            host.home();
            host.tap(R.id.btn_store);
            host.waitFor(LoginActivity.class, "");
            host.type(R.id.et_account, "nb10000011");
            host.type(R.id.tv_password, "sn000011");
            // The Bluetooth permissions are granted already, so the login goes out at once.
            host.tap(R.id.btn_login);
            host.waitFor("the BLE link", () -> RunEnvironmentSetting.bluetoothConnection && host.top() instanceof MainActivity);
            assertEquals(4, PreferencesUtil.getVCILinkType(app));
            assertTrue(sent("com.SoldeLor.nl100.action.bluetoothConnected"));
            // The answer comes as notifications, which reach the reader through the main looper.
            int[] length = {Integer.MIN_VALUE};
            new Thread(() -> length[0] = versionQuery()).start();
            host.waitFor("the answer", () -> length[0] != Integer.MIN_VALUE);
            assertEquals(28, length[0]);
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void linkWithoutBluetoothPermissionCloses() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        com.SoldeLor.nl100.config.Config.LINK_TYPE = 4;
        ServiceController<ConnectServer> link = Robolectric.buildService(ConnectServer.class).create();
        link.get().onBind(new Intent(app, ConnectServer.class));
        link.destroy();
    }

    @Test
    public void vciWifiJoinedFromTheList() {
        AppHost host = openVciConnection();
        host.waitFor(WifiConnectActivity.class, "nw10000021");
        host.touch("nw10000021");
        host.waitFor("the link", () -> StandInVci.links() > 0 && host.top() instanceof MainActivity);
        assertEquals("nw10000021", PreferencesUtil.getSerPreferences(app));
        assertEquals(1, PreferencesUtil.getVCILinkType(app));
        assertEquals(1, StandInVci.links());
        assertEquals(28, versionQuery());
    }

    @Test
    public void typedSerialJoinedOnlyWhenItsNetworkIsInRange() throws InterruptedException {
        AppHost host = openVciConnection();
        host.type(R.id.et_serial, " nw10000021 ");
        host.tap(R.id.tv_shou_connect);
        host.waitFor("the link", () -> StandInVci.links() > 0 && host.top() instanceof MainActivity);
        assertEquals("nw10000021", PreferencesUtil.getSerPreferences(app));

        host.tap(app.getString(R.string.home_vci_connect));
        host.type(R.id.et_serial, "nw10000099");
        host.tap(R.id.tv_shou_connect);
        host.waitFor(3000);
        assertTrue(host.top() instanceof WifiConnectActivity);
        assertFalse(RunEnvironmentSetting.bluetoothConnection);
        assertEquals(1, StandInVci.links());
    }

    /** The app from its launcher, then the home screen's VCI connection screen. */
    private AppHost openVciConnection() {
        AppHost host = new AppHost();
        host.home();
        host.tap(app.getString(R.string.home_vci_connect));
        host.waitFor(WifiConnectActivity.class, "");
        return host;
    }

    /** The length of the VCI's answer to its version query (00 02 FF). */
    private static int versionQuery() {
        byte[] reply = new byte[400];
        CommData.getInstance().Write(new byte[]{0x00, 0x02, (byte) 0xFF}, 3);
        return CommData.getInstance().Read(reply, null, 3000);
    }

    private boolean sent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
