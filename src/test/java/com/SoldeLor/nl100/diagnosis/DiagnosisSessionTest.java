/*
 * Drives whole diagnosis sessions through the app's screens under Robolectric, each test starting
 * at the home screen and ending on the vehicle list. Each test goes through SessionHost: startDemo
 * installs the Demo Motors package, picks it, accepts demo mode and waits for the first menu, the
 * one showing ABS. Taps, typing and back keys then move the session, and every waitFor lets looper
 * and real time pass until the named screen class shows the text. leave goes back from that first
 * menu and checks the diagnosis has stopped.
 */
package com.SoldeLor.nl100.diagnosis;

import static org.junit.Assert.assertTrue;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityProgressBar;
import com.SoldeLor.nl100.activity.ActivityWidget;
import com.SoldeLor.nl100.activity.BatteryPackTestActivity;
import com.SoldeLor.nl100.activity.DTCActivity;
import com.SoldeLor.nl100.activity.DataStreamActivity;
import com.SoldeLor.nl100.activity.DiagnosisActivity;
import com.SoldeLor.nl100.activity.ECUInfoActivity;
import com.SoldeLor.nl100.activity.MultiSelectActivity;
import com.SoldeLor.nl100.activity.NewQuickScanActivity;
import com.SoldeLor.nl100.activity.ObdCheckActivity;
import com.SoldeLor.nl100.activity.QuickScanActivity;
import com.SoldeLor.nl100.activity.QuickTestLookActivity;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.host.NewProcess;
import com.SoldeLor.nl100.link.LinkRig;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import standin.vci.StandInVci;
import standin.vci.StandInVciBle;

/**
 * A vehicle's diagnosis session, from the app's start: the home screen's vehicle list, demo run
 * mode (or diagnosis mode with the stand-in VCI connected over BLE), the Controller service and the
 * engine stand-in playing the Demo Motors package of the stand-in server, through the session's
 * screens and back to the vehicle list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DiagnosisSessionTest {

    @Rule
    public final NewProcess process = new NewProcess();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host; its
     * constructor grants the Bluetooth and location permissions and bounds every wait at 10 s.
     */
    private final SessionHost host = new SessionHost();

    @Test
    public void menuItemOpensItsScreenAndBackReturnsToTheVehicleList() throws IOException {
        host.startDemo();
        host.tap("Engine");
        host.waitForMenu("Read trouble codes");
        host.tap("Read trouble codes");
        // The code and its description must both show on the DTCActivity on top.
        host.waitFor(DTCActivity.class, "P0101");
        host.waitFor(DTCActivity.class, "Random misfire detected");
        // The first back returns to the engine's menu; the second leaves it for the first menu,
        // where leave starts.
        host.back();
        host.waitForMenu("Read trouble codes");
        host.back();
        host.leave();
    }

    @Test
    public void typedInputReachesTheEngineAndShowsInTheNextPrompt() throws IOException {
        host.startDemo();
        host.tap("Service");
        host.waitFor(ActivityWidget.class, "Enter the new service interval (km)");
        // The text is set straight on the field, then the OK image confirms it; 12000 must come
        // back in the writing dialog and in the result.
        host.type(R.id.et_input_char, "12000");
        host.tap(R.id.iv_inputui_ok);
        host.waitForDialog("Writing 12000 km...");
        host.waitFor(DiagnosisActivity.class, "Service interval set to 12000 km.");
        host.tap(R.id.iv_commit_diagnosis_activity);
        host.leave();
    }

    @Test
    public void chosenRowAndMessageBoxButtonsLeadTheSession() throws IOException {
        host.startDemo();
        host.tap("ABS");
        host.waitFor(MultiSelectActivity.class, "Rear left");
        // tapItem touches the row through the window instead of clicking it, so the list clicks
        // the row as it would under a finger.
        host.tapItem("Rear left");
        host.tap(R.id.iv_diagnosis_multi_select_next);
        host.waitForDialog("Open the bleed screw of the rear left wheel");
        host.tapDialog(R.id.btn_common_dialog_double_left);
        // The pump dialog and the result dialog come in this order after the prompt is answered.
        host.waitForDialog("Running the pump...");
        host.waitForDialog("Bleeding finished.");
        host.tapDialog(R.id.btn_common_dialog_double_conter);
        host.leave();
    }

    @Test
    public void progressCancelledByBack() throws IOException {
        host.startDemo();
        host.tap("Engine");
        host.tap("Clear trouble codes");
        host.waitForDialog("Clear all trouble codes?");
        host.tapDialog(R.id.btn_common_dialog_double_left);
        host.waitFor(ActivityProgressBar.class, "Clearing trouble codes...");
        // Back on the progress screen is the cancel under test; the engine answers with its own
        // dialog.
        host.back();
        host.waitForDialog("Clearing cancelled.");
        host.tapDialog(R.id.btn_common_dialog_double_conter);
        host.waitForMenu("Clear trouble codes");
        host.back();
        host.leave();
    }

    @Test
    public void liveDataBatteryPackAndEcuInformation() throws IOException {
        host.startDemo();
        host.tap("Engine");
        host.tap("Live data");
        host.waitFor(DataStreamActivity.class, "Engine speed");
        // The engine sends frame after frame while the screen asks for them.
        host.waitFor(DataStreamActivity.class, "780");
        // Waiting for 780 and then 820 checks that the values shown change after the first frame.
        host.waitFor(DataStreamActivity.class, "820");
        host.back();
        host.waitForMenu("ECU information");
        host.tap("ECU information");
        host.waitFor(ECUInfoActivity.class, "WDM00000000000001");
        // The menu stays shown under ECUInfoActivity, so the next back must wait until the engine
        // has sent that menu again.
        host.backToShownMenu();
        host.waitForMenu("ECU information");
        host.back();
        host.waitForMenu("ABS");
        host.type(R.id.et_menu_search, "battery");
        host.tap("Hybrid battery");
        // The expected text is built from the app's own format string, so it follows the
        // resource's wording for the two voltages.
        host.waitFor(BatteryPackTestActivity.class, host.app.getString(R.string.battery_pack_voltage, "3.72", "3.69"));
        host.back();
        host.leave();
    }

    @Test
    public void quickScansAndTheirResults() throws IOException {
        host.startDemo();
        host.tap("Quick scan");
        host.waitFor(QuickScanActivity.class, "No trouble codes");
        // Results can show while the radar still runs; waiting until it hides makes the rows final
        // before one is tapped.
        host.waitFor("the scan's end", host::scanEnded);
        host.tapItem("Engine");
        host.waitFor(DTCActivity.class, "P0101");
        host.back();
        host.waitForMenu("ABS");
        host.type(R.id.et_menu_search, "system");
        host.tap("System scan");
        // Every system scanned: the results can be looked at.
        host.waitFor(NewQuickScanActivity.class, "ECUs 3");
        host.tap(R.id.iv_dia_quickscan_bottom_look_new);
        host.waitFor(QuickTestLookActivity.class, "Engine");
        host.back();
        // Back from the results returns to the system scan screen, still showing its count.
        host.waitFor(NewQuickScanActivity.class, "ECUs 3");
        host.back();
        host.leave();
    }

    @Test
    public void obdMenuOfTheEngine() throws IOException {
        host.startDemo();
        host.type(R.id.et_menu_search, "OBD");
        host.tap("OBD-II");
        // With an empty text, shows always holds, so this waits only for ObdCheckActivity on top.
        host.waitFor(ObdCheckActivity.class, "");
        host.tap(R.id.lin_read_dtc);
        host.waitFor(DTCActivity.class, "P0420");
        host.back();
        host.waitFor(ObdCheckActivity.class, "");
        host.back();
        host.leave();
    }

    @Test
    public void diagnosisModeOverBleStartsTheVciBeforeTheSession() throws IOException {
        LinkRig.setUp();
        try {
            PreferencesUtil.setSerPreferences(host.app, "nb10000011");
            // Only installs the package: with a VCI connected, no run mode dialog is answered,
            // unlike startDemo.
            SessionHost.install("DEMO", new File(SessionHost.PACKAGES + "DEMO/Diagnosis/SCAN/DEMO/Data_EN.bin"));
            // The BLE VCI runs before the app starts, so the home screen can find it.
            StandInVciBle.start();
            host.home();
            host.waitFor("the BLE link", () -> RunEnvironmentSetting.bluetoothConnection);
            // A VCI is connected: no run mode is asked for, the VCI's application runs first.
            host.tapItem("Demo Motors");
            host.waitForMenu("ABS");
            // The VCI must have received this command by the time the first menu shows.
            assertTrue(StandInVci.commands().contains("00FE08"));
            host.leave();
        } finally {
            // In finally, so it runs even when a wait or assertion fails.
            LinkRig.tearDown();
        }
    }
}
