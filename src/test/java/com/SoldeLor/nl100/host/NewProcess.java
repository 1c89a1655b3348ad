package com.SoldeLor.nl100.host;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.bluetooth.DeviceControlManager;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.service.VehicleService;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import standin.server.StandInServer;

/**
 * Each test's app as a new process of it starts: what the app and the tests keep in static fields
 * (run mode, the caches of the process, AppCompat's live activities) is set back before and after
 * the test, Retrofit gets back the platform it finds in this JVM, and the stand-in server runs
 * during the test if asked for.
 */
public final class NewProcess extends ExternalResource {

    private final boolean server;

    public NewProcess() {
        this(false);
    }

    /** With server true, the stand-in server runs during each test. */
    public NewProcess(boolean server) {
        this.server = server;
    }

    @Override
    protected void before() throws IOException {
        reset();
        if (server) {
            StandInServer.start();
        }
    }

    @Override
    protected void after() {
        if (server) {
            StandInServer.stop();
        }
        // AppHost gives Retrofit Android's platform.
        AppHost.setRetrofitPlatform(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "retrofit2.Platform"), "findPlatform"));
        reset();
    }

    private static void reset() {
        SettingActivity.TYPE_RUN_MODE = 0;
        RunEnvironmentSetting.isbDemo = false;
        RunEnvironmentSetting.isStartDiagnose = false;
        FlApplication.isBatteryPack = false;
        Config.VERSION_TYPE = 1;
        Config.V_VEHICLE_NAME = "";
        ConnectServer.VCINAME = "";
        ReflectionHelpers.setStaticField(VehicleService.class, "sInstance", null);
        // The BLE link's manager holds the BLE service of the process that bound it.
        ReflectionHelpers.setStaticField(DeviceControlManager.class, "sInstance", null);
        // FileProvider keeps the folders it found; each test's files folder is another.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // A change of night mode (the OBD screen turns it on) would recreate the screens of earlier
        // tests, and their fragments would get this test's local broadcasts.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
