/*
 * Runs the store's and the app store's jobs end to end from the home screen, logged in as
 * nb10000011, with StoreHost tapping and waiting for the UI while downloads run on their own
 * threads. Each test checks results outside the screens as well: files under AppFilePath folders,
 * rows from VehicleService, cached JSON, and the request lines logged by StandInServer. The
 * purchase tests build on one another's steps: adding to the cart, checking out with btn_pay, then
 * listing purchased packages. For that last step, StandInServer.markPaid turns an order into a
 * paid one.
 */
package com.SoldeLor.nl100.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityAppDetailActivity;
import com.SoldeLor.nl100.activity.AppStoreActivity;
import com.SoldeLor.nl100.activity.AppTypeActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.MenuActivity;
import com.SoldeLor.nl100.activity.OrderActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.host.NewProcess;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.DesUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.server.StandInServer;

/**
 * The store's jobs, each from the app's start against the stand-in server, as the logged-in
 * device nb10000011.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StoreJobsTest {

    /**
     * As a JUnit rule, it wraps each test method.
     */
    @Rule
    public final NewProcess process = new NewProcess(true);
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh StoreHost, and its
     * constructor grants the storage permissions again.
     */
    private final StoreHost host = new StoreHost();

    @Before
    public void logIn() {
        // Runs before every test, so each job starts as the same logged-in device.
        host.logIn("nb10000011", "sn000011");
    }

    @Test
    public void storeButtonFetchesBaseDataThenOpensTheStore() {
        host.home();
        host.openStore();
        assertTrue(host.shows("Vehicle") && host.shows("Special") && host.shows("V1.1"));
        // The base data is fetched on the way into the store; its root_EN.json file shows that it
        // was unpacked.
        assertTrue(new File(AppFilePath.getPath(6), "root_EN.json").exists());
        // The list is cached as JSON, the form in which SpecialFragment reads it back.
        SoftResponse cached = new Gson().fromJson(CommCache.getVehicleInfo(host.app), SoftResponse.class);
        // The cached text is parsed with Gson; this passes only if it holds the server's list,
        // with DEMO as the first software of the first entry.
        assertEquals("DEMO", cached.getData().get(0).getSoftware().get(0).getSoftwareCode());
    }

    @Test
    public void selectedPackageInstallsAndItsVehicleStartsFromHome() throws Exception {
        host.home();
        host.openStore();
        host.tap(R.id.iv_all_select);
        host.tap(R.id.iv_download);
        // Waiting on the installed text, not only on the activity, holds the test until the
        // download and unpack have finished.
        host.waitFor(StoreActivity.class, host.app.getString(R.string.store_installed));

        assertTrue(new File(AppFilePath.getPath(5), "DEMO/Data_EN.bin").exists());
        List<Vehicle> rows = VehicleService.instance().queryAllVehicle();
        assertEquals(1, rows.size());
        // The version is compared as a double, with 1e-6 as the allowed difference.
        assertEquals(1.1, rows.get(0).getVersion(), 1e-6);
        // The license is the DesUtils encryption, with key "blossom", of the login, a fixed hex
        // string, the language and the software code joined in that order.
        assertEquals(new DesUtils("blossom").encrypt("nb10000011" + "4E4C31303000000011" + "EN" + "DEMO"),
                rows.get(0).getLicense());

        host.back();
        host.waitFor(MainActivity.class, "Demo Motors");
        // Only DEMO was installed, so the home screen lists Demo Motors and not Sample Cars.
        assertFalse(host.shows("Sample Cars"));
        host.tap("Demo Motors");
        host.tapDialog(host.app.getString(R.string.run_mode_tip), R.id.btn_common_dialog_double_right);
        host.waitFor(MenuActivity.class, "ABS");
        host.back();
        // The test ends only after isStartDiagnose drops, so the session's shutdown finishes
        // inside this test.
        host.waitFor("the session's end",
                () -> host.top() instanceof MainActivity && !RunEnvironmentSetting.isStartDiagnose);
    }

    @Test
    public void olderVersionChosenInTheListIsInstalledAlone() throws Exception {
        host.home();
        host.openStore();
        host.tap("Demo Motors");
        String version = host.app.getString(R.string.version2);
        // The text must match the row exactly, spaces included, so the spacing here follows the
        // row's layout.
        assertTrue(host.shows(version + "  V1.1          16KB"));
        host.tap(version + "  V1.0          16KB");
        host.tapDialog("Demo Motors", R.id.btn_continue);
        host.tapInRow("V1.0", R.id.iv_update);
        host.waitFor(StoreActivity.class, host.app.getString(R.string.store_installed));

        List<Vehicle> rows = VehicleService.instance().queryAllVehicle();
        assertEquals(1, rows.size());
        assertEquals(1.0, rows.get(0).getVersion(), 1e-6);
        // The server's log shows that the 1.0 archive, and not 1.1, was fetched.
        host.waitForRequest("GET erp.vendor-one.example/files/soft/DEMO/1.0/DEMO_EN.7z -> 2672 bytes");
    }

    @Test
    public void appStoreBrowsedBySearchCategoryAndProduct() {
        host.home();
        host.tap(host.app.getString(R.string.app_store));
        host.waitFor(AppStoreActivity.class, "Sample Cars");
        assertTrue(host.shows("TPMS Reset"));
        host.type(R.id.et_store, "tpms");
        host.tap(R.id.iv_search);
        // The search counts as done once Sample Cars has gone from the list.
        host.waitFor("the search", () -> !host.shows("Sample Cars"));
        assertTrue(host.shows("TPMS Reset"));
        host.tap("Special functions");
        host.waitFor(AppTypeActivity.class, "TPMS Reset");
        host.tapInRow("TPMS Reset", R.id.tv_more);
        host.waitFor(ActivityAppDetailActivity.class, "9.90");
        assertTrue(host.shows("TPMS Reset") && host.shows("1.0") && host.shows("First release"));
    }

    @Test
    public void cartSumsTheCheckedRowsAndDeletes() {
        host.home();
        host.tap(host.app.getString(R.string.app_store));
        addToCart("Sample Cars");
        addToCart("TPMS Reset");
        host.tap(host.app.getString(R.string.store_cart));
        host.waitFor(AppStoreActivity.class, "TPMS Reset");
        host.tapInRow("Sample Cars", R.id.iv_check);
        host.tapInRow("TPMS Reset", R.id.iv_check);
        // Both rows are checked, so the total is 29.9 for Sample Cars plus 9.9 for TPMS Reset,
        // which is 39.8.
        assertTrue(host.shows(host.app.getString(R.string.storemqtt_total, 39.8)));
        host.tapInRow("TPMS Reset", R.id.tv_delete);
        // After TPMS Reset is deleted, only Sample Cars' 29.9 stays in the total.
        host.waitFor(AppStoreActivity.class, host.app.getString(R.string.storemqtt_total, 29.9));
        assertFalse(host.shows("TPMS Reset"));
    }

    @Test
    public void checkoutCreatesAnOrderThatStaysUnpaid() {
        host.home();
        host.tap(host.app.getString(R.string.app_store));
        addToCart("Sample Cars");
        host.tap(host.app.getString(R.string.store_cart));
        host.tapInRow("Sample Cars", R.id.iv_check);
        host.tap(R.id.btn_checkout);
        host.waitFor(OrderActivity.class, "29.9");
        host.tap(host.app.getString(R.string.store_paypal));
        host.tap(R.id.btn_pay);
        // The order creation call was answered with 200, yet the order is still unpaid.
        host.waitForRequest("POST erp.vendor-one.example/api/software/ordercreate -> 200");
        host.back();
        host.tap(host.app.getString(R.string.store_purchased));
        // The expired purchase of the account shows; the unpaid order is no purchase.
        host.waitFor(AppStoreActivity.class, "TPMS Reset");
        assertFalse(host.shows("Sample Cars"));
    }

    @Test
    public void purchasedListsShowPaidAndExpiredPackages() {
        host.home();
        host.tap(host.app.getString(R.string.app_store));
        host.tapInRow("Sample Cars", R.id.bt_buy);
        host.tap(R.id.btn_pay);
        host.waitForRequest("POST erp.vendor-one.example/api/software/ordercreate -> 200");
        // markPaid returns how many orders it changed, so 1 shows that exactly one order became
        // paid.
        assertEquals(1, StandInServer.markPaid("501"));
        host.back();
        host.tap(host.app.getString(R.string.store_purchased));
        host.waitFor(AppStoreActivity.class, "Sample Cars");
        host.tapInRow("Sample Cars", R.id.bt_download);
        // A download started from the purchased list ends with the save_suc toast.
        host.waitForToast(R.string.save_suc);
        host.tap(host.app.getString(R.string.expireds));
        host.waitFor(AppStoreActivity.class, "TPMS Reset");
    }

    private void addToCart(String product) {
        // Clearing the toasts means the second call waits for its own save_suc toast, not the one
        // the first call left behind.
        ShadowToast.reset();
        host.tapInRow(product, R.id.bt_shopping_cart);
        host.waitForToast(R.string.save_suc);
    }
}
