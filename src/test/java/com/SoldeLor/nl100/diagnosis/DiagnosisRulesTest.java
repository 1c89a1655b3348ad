package com.SoldeLor.nl100.diagnosis;

import static org.junit.Assert.assertFalse;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityWidget;
import com.SoldeLor.nl100.activity.DiagnosisActivity;
import com.SoldeLor.nl100.activity.FeedbackActivity;
import com.SoldeLor.nl100.activity.MultiSelectActivity;
import com.SoldeLor.nl100.activity.QuickScanActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.host.NewProcess;
import com.TD.Model.Diagnose;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The rules a diagnosis session rests on: an answer reaches the waiting engine, even one given
 * at once; back on a screen leaves it; the engine's results -1 (error) and -2 (broken vehicle
 * package) take their paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DiagnosisRulesTest {

    @Rule
    public final NewProcess process = new NewProcess();
    private final SessionHost host = new SessionHost();

    @Test
    public void answerGivenAtOnceReachesTheWaitingEngine() throws Exception {
        host.startDemo();
        host.leave();
        // The vehicle again, on the Controller that stays. The app handles the engine's first
        // message, a status box that is answered at once, before the engine's thread waits.
        synchronized (Diagnose.getData()) {
            host.tapItem("Demo Motors");
            Thread.sleep(300);
            host.settle();
        }
        host.waitForMenu("ABS");
        host.leave();
    }

    @Test
    public void backLeavesEachScreen() throws IOException {
        host.startDemo();
        host.tap("ABS");
        host.waitFor(MultiSelectActivity.class, "Rear left");
        host.back();
        host.waitForMenu("ABS");
        host.tap("Service");
        host.waitFor(ActivityWidget.class, "Enter the new service interval (km)");
        host.back();
        host.waitForMenu("ABS");
        host.tap("Service");
        host.waitFor(ActivityWidget.class, "Enter the new service interval (km)");
        host.tap(R.id.iv_inputui_ok);
        host.waitFor(DiagnosisActivity.class, "Service interval set to 15000 km.");
        host.back();
        host.waitForMenu("ABS");
        host.tap("Quick scan");
        host.waitFor(QuickScanActivity.class, "Engine");
        host.waitFor("the scan's end", host::scanEnded);
        host.back();
        host.leave();
    }

    @Test
    public void engineErrorOffersFeedback() throws IOException {
        startVehicleWithSession("MAIN this line is no message\n");
        host.waitForDialog(host.app.getString(R.string.unknownerror_please_contact_the_manufacturer));
        host.waitFor("the session's end", () -> !RunEnvironmentSetting.isStartDiagnose);
        host.tapDialog(R.id.btn_common_dialog_double_right);
        host.waitFor("feedback", () -> host.top() instanceof FeedbackActivity);
    }

    @Test
    public void brokenVehiclePackageIsOfferedAgainInTheStore() throws IOException {
        startVehicleWithSession("# no step\n");
        host.waitForDialog(host.app.getString(R.string.the_model_again));
        host.tapDialog(R.id.btn_common_dialog_double_right);
        host.waitFor("the store", () -> host.top() instanceof StoreActivity);
        assertFalse(new File(AppFilePath.getPath(5), "DEMO").exists());
    }

    private void startVehicleWithSession(String session) throws IOException {
        File file = File.createTempFile("session", ".bin");
        Files.write(file.toPath(), session.getBytes(StandardCharsets.UTF_8));
        SessionHost.install("DEMO", file);
        host.startVehicle("Demo Motors");
    }
}
