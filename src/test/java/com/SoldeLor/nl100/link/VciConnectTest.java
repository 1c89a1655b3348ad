package com.SoldeLor.nl100.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.WifiConnectActivity;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import standin.vci.StandInVci;
import standin.vci.StandInVciBluetooth;

/**
 * The app reaches the VCI: the home screen connects to the VCI of the saved serial (Wi-Fi: the
 * stand-in's TCP port; classic Bluetooth: the paired device of Robolectric's shadows; BLE 4.2: the
 * stand-in's BLE module, found by the scan), and the VCI connection screen joins the VCI's Wi-Fi
 * network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInVciBluetooth.Socket.class)
public class VciConnectTest {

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
        LinkRig.waitFor(() -> RunEnvironmentSetting.bluetoothConnection, 5000);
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

    @Test
    public void homeConnectsOverBle42ToTheDeviceOfTheSerial() throws IOException {
        LinkRig.connectedBleHome(app);
        assertTrue(sent("com.SoldeLor.nl100.action.bluetoothConnected"));
        // The answer comes as notifications, which reach the reader through the main looper.
        int[] length = {Integer.MIN_VALUE};
        new Thread(() -> length[0] = versionQuery()).start();
        LinkRig.waitFor(() -> length[0] != Integer.MIN_VALUE, 5000);
        assertEquals(28, length[0]);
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
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2]", -50, 2412),
                ShadowScanResult.newInstance("nw10000021", "02:10:00:00:00:21", "[WPA2]", -40, 2437)));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        LinkRig.click(home.findViewById(R.id.ll_main_menu), app.getString(R.string.home_vci_connect));
        Intent next = shadowOf(home).getNextStartedActivity();
        WifiConnectActivity connect = Robolectric.buildActivity(WifiConnectActivity.class, next).setup().get();
        ListView list = connect.findViewById(R.id.lv_devicescan);
        LinkRig.waitFor(() -> list.getAdapter().getCount() == 1, 3000);
        LinkRig.pause(500);

        shadowOf(list).performItemClick(0);
        // The system grants the network that the app asked for.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
        LinkRig.waitFor(() -> RunEnvironmentSetting.bluetoothConnection, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(connect.isFinishing());
        assertEquals("nw10000021", PreferencesUtil.getSerPreferences(app));
        assertEquals(1, PreferencesUtil.getVCILinkType(app));
        assertEquals(1, StandInVci.links());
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
