package com.SoldeLor.nl100.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.AppStoreActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.NewProcess;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.server.StandInServer;

/**
 * The rules that the store's downloads rest on: failures install nothing, an installed package
 * is not offered again, a package keeps one record, a paid package waits for its payment, and a
 * list that fails leaves no dialog, nor does one that comes after the store has closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StoreRulesTest {

    @Rule
    public final NewProcess process = new NewProcess(true);
    private final StoreHost host = new StoreHost();

    @Before
    public void setUp() {
        host.logIn("nb10000011", "sn000011");
        host.home();
    }

    @Test
    public void archiveThatFailsToUnpackInstallsNothingUntilDownloadedAgain() throws Exception {
        host.openStore();
        // A file where the vehicle's folder goes: the archive cannot be unpacked.
        File blocked = new File(AppFilePath.getPath(5), "DEMO");
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        host.tapInRow("Demo Motors", R.id.iv_update);
        host.waitForToast(R.string.download_failed);
        assertTrue(VehicleService.instance().queryAllVehicle().isEmpty());

        assertTrue(blocked.delete());
        host.leaveStore();
        host.openStore();
        host.tapInRow("Demo Motors", R.id.iv_update);
        host.waitFor(StoreActivity.class, host.app.getString(R.string.store_installed));
        assertEquals(1, VehicleService.instance().queryAllVehicle().size());
    }

    @Test
    public void downloadThatFailsInstallsNothing() {
        host.openStore();
        StandInServer.stop();
        host.tapInRow("Demo Motors", R.id.iv_update);
        String url = SdkConstants.ROOT_URL_FILE + "files/soft/DEMO/1.1/DEMO_EN.7z";
        String path = AppFilePath.getPath(24) + "/DEMO_Language_EN.7z";
        host.waitFor("the download's end",
                () -> FileDownloader.getImpl().getStatus(url, path) == FileDownloadStatus.error);
        host.leaveStore();
        assertTrue(VehicleService.instance().queryAllVehicle().isEmpty());
        assertFalse(new File(AppFilePath.getPath(5), "DEMO").exists());
        assertFalse(host.shows("Demo Motors"));
    }

    @Test
    public void installedPackageIsNotOfferedAgain() {
        host.openStore();
        host.tapInRow("Demo Motors", R.id.iv_update);
        host.waitFor(StoreActivity.class, host.app.getString(R.string.store_installed));
        host.leaveStore();
        // The base data is current too: the store opens without asking to update it.
        host.tap(R.id.btn_store);
        host.waitFor(StoreActivity.class, "Demo Motors");
        assertFalse(host.inRow("Demo Motors", R.id.iv_update).isShown());
        assertFalse(host.inRow("Demo Motors", R.id.iv_check).isShown());
    }

    @Test
    public void packageInstalledTwiceKeepsOneRecord() {
        // The packages have no German files: the stand-in sends the English ones.
        PreferencesUtil.setLanguagePreferences(host.app, "DE");
        host.openStore();
        host.tapInRow("Demo Motors", R.id.iv_update);
        host.waitFor(StoreActivity.class, host.app.getString(R.string.store_installed));
        host.leaveStore();
        host.openStore();
        host.tapInRow("Demo Motors", R.id.iv_update);
        host.waitFor(StoreActivity.class, host.app.getString(R.string.store_installed));
        VehicleService vehicles = VehicleService.instance();
        assertEquals(1, vehicles.queryVehicleToFileNameAndLanguage("nb10000011", "DEMO", "DE").size());
    }

    /** Without the server the app store's list fails: its progress dialog goes and it says so. */
    @Test
    public void appStoreListThatFailsLeavesNoDialog() {
        StandInServer.stop();
        host.tap(host.app.getString(R.string.app_store));
        host.waitFor("the list's failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        host.waitForToast(R.string.network_connection_hint);
    }

    /**
     * A store left before its list comes asks for no login from the closed screen, though the
     * list's code is 401: the server answers once the store has closed.
     */
    @Test
    public void storeLeftBeforeItsListAsksNoLogin() throws Exception {
        host.openStore();
        host.leaveStore();
        FlApplication.sToken = "unknown";
        Object backend = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StandInServer.class, "running"), "backend");
        synchronized (backend) {
            host.tap(R.id.btn_store);
            host.waitFor(StoreActivity.class, "");
            host.back();
        }
        host.waitFor("the list's 401", () -> StandInServer.requests().contains("GET erp.vendor-one.example/api/software/list -> 401"));
        host.waitFor(1000);
        assertNull(AppHost.dialog(host.app.getString(R.string.whether_to_login)));
    }

    @Test
    public void paidPackageIsOfferedOnlyOnceItsOrderIsPaid() {
        host.tap(host.app.getString(R.string.app_store));
        host.tapInRow("Sample Cars", R.id.bt_buy);
        host.tap(R.id.btn_pay);
        host.waitForRequest("POST erp.vendor-one.example/api/software/ordercreate -> 200");
        host.back();
        host.waitFor(AppStoreActivity.class, "Sample Cars");
        host.back();
        host.waitFor(MainActivity.class, "");
        host.openStore();
        assertFalse(host.shows("Sample Cars"));

        StandInServer.markPaid("501");
        host.leaveStore();
        host.openStore();
        host.waitFor(StoreActivity.class, "Sample Cars");
    }
}
