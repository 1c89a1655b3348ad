package com.SoldeLor.nl100.link;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.bluetooth.BLe42.LeProxy;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.bluetooth.DeviceControlManager;
import com.SoldeLor.nl100.bluetooth.ReadByteDataStream;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.wifi.WifiController;
import com.SoldeLor.nl100.wifi.WifiSendReceive;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.vci.StandInVci;
import standin.vci.StandInVciBle;

/**
 * What the link tests share: the stand-in VCI with the app's Wi-Fi setting pointed at it (and its
 * BLE module when asked for), the permissions the app asks for at its start, the home screen
 * started with a saved serial, and the waiting while the app's threads and looper run.
 */
public final class LinkRig {

    private static final Map<Class<? extends Service>, ServiceController<? extends Service>> STARTED = new HashMap<>();
    /** System properties as they were before setUp. */
    private static final Map<String, String> SAVED = new HashMap<>();

    private LinkRig() {
    }

    public static Application setUp() throws IOException {
        newProcessState();
        // A free port, so that test runs side by side do not meet.
        set("standin.vci.port", "0");
        StandInVci.start();
        set("nl100.vci.host", "127.0.0.1");
        set("nl100.vci.port", String.valueOf(StandInVci.port()));
        // bindService creates the app's own service, as Android does.
        set("robolectric.bindRealServices", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The phone's storage has room (downloads check the free space first).
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        return app;
    }

    /** Closes the link and clears what a new process of the app starts without. */
    public static void tearDown() {
        newProcessState();
        StandInVciBle.stop();
        StandInVci.stop();
        STARTED.clear();
        for (Map.Entry<String, String> p : SAVED.entrySet()) {
            if (p.getValue() == null) {
                System.clearProperty(p.getKey());
            } else {
                System.setProperty(p.getKey(), p.getValue());
            }
        }
        SAVED.clear();
    }

    /**
     * The link state that a new process of the app starts with, so that each test starts from its
     * own: no link, no Wi-Fi network asked for, no BLE service bound, nothing connected.
     */
    private static void newProcessState() {
        WifiSendReceive wifi = WifiSendReceive.getInstance();
        if (wifi != null) {
            wifi.closeWifi();
        }
        RunEnvironmentSetting.bluetoothConnection = false;
        RunEnvironmentSetting.isStartDiagnose = false;
        ConnectServer.mStatus = null;
        ConnectServer.DoConnectSuccess = false;
        RunEnvironmentSetting.BLE4_2_ADDR = null;
        FlApplication.isProtocolChecked = false;
        BasicDiagnosticUnitObd.PROTOCOL_TYPE = 0;
        for (String field : new String[]{"sSsid", "sPassword", "sType", "sCallback", "sNetwork"}) {
            ReflectionHelpers.setStaticField(WifiController.class, field, null);
        }
        // The receive queue is picked by the link type when first used; the BLE service bound
        // stays with its process.
        ReflectionHelpers.setStaticField(ReadByteDataStream.class, "mReadByteDataStream", null);
        ReflectionHelpers.setStaticField(DeviceControlManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LeProxy.class, "sInstance", null);
        // The receivers that an earlier process's link service registered there go with it.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void set(String key, String value) {
        String old = System.setProperty(key, value);
        if (!SAVED.containsKey(key)) {
            SAVED.put(key, old);
        }
    }

    /** The serial and link type saved as the serial screen saves them, then the home screen of the relaunched app. */
    public static MainActivity home(Application app, String serial, int linkType) {
        PreferencesUtil.setSerPreferences(app, serial);
        PreferencesUtil.setVCILinkType(app, linkType);
        Config.LINK_TYPE = PreferencesUtil.getVCILinkType(app);
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The home screen, connected to the stand-in VCI over Wi-Fi. */
    public static MainActivity connectedHome(Application app) {
        MainActivity home = home(app, "nw10000021", 1);
        waitFor(() -> RunEnvironmentSetting.bluetoothConnection, 5000);
        return home;
    }

    /** The home screen of the BLE serial nb10000011, connected to the stand-in VCI's BLE module. */
    public static MainActivity connectedBleHome(Application app) throws IOException {
        StandInVciBle.start();
        MainActivity home = home(app, "nb10000011", 4);
        waitFor(() -> RunEnvironmentSetting.bluetoothConnection, 5000);
        return home;
    }

    /** Lets the app run (its threads, its looper, the services it starts) until condition holds. */
    public static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for ms (a user looking at the screen). */
    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Creates and starts the services that the app started, as Android does. */
    @SuppressWarnings("unchecked")
    private static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = STARTED.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    STARTED.put(type, service);
                }
                service.withIntent(intent).startCommand(0, STARTED.size());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks the view under root that shows text. */
    public static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a view under root shows text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
