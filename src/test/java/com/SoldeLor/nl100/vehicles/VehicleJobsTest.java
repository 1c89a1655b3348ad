/*
 * Runs the ways of choosing a vehicle or function, from the app's launch, on folders that
 * VehicleHost.install lays out as the store would unpack them. The tests open a session from
 * service by make, from a special function, and from the ECU group. Each session is started in
 * demo mode through the run mode dialog and left through leaveSession back to the screen below.
 * Two logged-in tests cover the user's own vehicles: renaming one and adding one through
 * CarActivity, and adding a brand to a serial's bound brands, checked through CommCache.
 */
package com.SoldeLor.nl100.vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.CarActivity;
import com.SoldeLor.nl100.activity.CarActivity1;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.MenuActivity;
import com.SoldeLor.nl100.activity.VehicleManagementActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.host.NewProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Choosing a vehicle or function and the user's own vehicles, each from the app's start against
 * the stand-in server, on vehicle software laid out as the store installs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class VehicleJobsTest {

    @Rule
    public final NewProcess process = new NewProcess(true);
    /**
     * A new instance for each test, so the host holds no state from an earlier test.
     */
    private final VehicleHost v = new VehicleHost();

    /** Demo mode, offered as no VCI is connected, then the session's first menu. */
    private void startInDemoMode(String entry) {
        // The dialog is found by its text; the tap then picks its right-hand button by id.
        v.waitFor("the run mode dialog", () -> v.shows(v.app.getString(R.string.run_mode_tip)));
        v.tap(R.id.btn_common_dialog_double_right);
        v.waitFor(MenuActivity.class, entry);
    }

    @Test
    public void groupPageAndItsSubMenuStartTheChosenVehicle() throws Exception {
        // The folders are laid out before launch, so the app finds the installed vehicles when it
        // starts.
        VehicleHost.install("DEMO", "SAMPLE");
        v.launch();
        v.tap("Service");
        v.tap("Service by make");
        v.waitFor(CarActivity1.class, "Europe");
        v.tap("Asia");
        v.tap("Sample Cars");
        startInDemoMode("Transmission");
        v.leaveSession("Transmission", CarActivity1.class);
    }

    @Test
    public void specialFunctionStartsForTheVehicleChosenFromItsConfig() throws Exception {
        VehicleHost.install("OILRESET");
        v.launch();
        v.tap("Service");
        v.tap("Oil Reset");
        v.waitFor(CarActivity1.class, "Asia");
        v.tap("DEMO");
        startInDemoMode("Reset service reminder");
        // The name and root id come from the special function's config, not from the group pages.
        assertEquals("DEMO", RunEnvironmentSetting.vehicleName);
        assertEquals("1", RunEnvironmentSetting.vehicleRootId);
        v.leaveSession("Reset service reminder", CarActivity1.class);
    }

    @Test
    public void ecuGroupStartsItsVehicle() throws Exception {
        VehicleHost.install("DEMO");
        v.launch();
        v.tap("ECU");
        v.tap("Demo Motors ECU");
        startInDemoMode("ABS");
        v.leaveSession("ABS", MainActivity.class);
    }

    @Test
    public void myVehiclesShowRenameAndAddOne() throws Exception {
        // Logging in first makes install put the folders under this serial.
        v.logIn("nb10000011", "sn000011");
        VehicleHost.install("DEMO");
        v.launch();
        v.tap("My vehicles");
        v.waitFor(MainActivity.class, "Workshop car");
        assertTrue(v.shows("Demo Motors diagnosis"));
        // Only DEMO was installed, so Oil Reset does not appear under My vehicles.
        assertFalse(v.shows("Oil Reset"));
        v.tap(R.id.iv_name_revise_edit);
        v.type(R.id.et_edit_dialog, "Van 7");
        v.tap(R.id.btn_ok);
        // The new name appears once the edit dialog's OK has been handled.
        v.waitFor(MainActivity.class, "Van 7");

        v.tap(R.id.iv_vehicle_add);
        v.waitFor(CarActivity.class, "Asia");
        v.tap("Asia");
        v.tap("Sample Cars");
        // The page list comes from the server again: the vehicle was added there.
        v.waitFor(MainActivity.class, "Sample Cars");
    }

    @Test
    public void vehicleBrandAddedToTheBoundOnes() throws Exception {
        v.logIn("nw10000021", "sn000021");
        // With no codes, only the base data is laid out, and no vehicle is installed.
        VehicleHost.install();
        v.launch();
        v.tap(v.app.getString(R.string.vehicle_management));
        v.waitFor(VehicleManagementActivity.class, "Demo Motors");
        v.tap(R.id.iv_vehicle_add);
        v.waitFor(CarActivity.class, "Asia");
        v.tap("Asia");
        v.tap("Sample Cars");
        v.waitFor(VehicleManagementActivity.class, "Sample Cars");
        // The added brand comes first in the owned string, joined with "-", and is also the chosen
        // car.
        assertEquals("Sample Cars-Demo Motors", CommCache.getOwnedCar(v.app));
        assertEquals("Sample Cars", CommCache.getChosenCar(v.app));

        // Reopened, the screen lists the serial's brands from the server, the added one among them.
        v.back();
        v.tap(v.app.getString(R.string.vehicle_management));
        // The wait ends once the owned string no longer starts with the added brand, meaning the
        // screen has replaced it with the server's list.
        v.waitFor("the server's list", () -> !CommCache.getOwnedCar(v.app).startsWith("Sample Cars-"));
        // The server lists the serial's brands in its own order, with the added brand second.
        assertEquals("Demo Motors-Sample Cars", CommCache.getOwnedCar(v.app));
    }
}
