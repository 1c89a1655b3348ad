/*
 * Checks the rules a diagnosis session rests on, driving the app through SessionHost on a 360 by
 * 1000 dp screen under the NewProcess rule. Most tests start the demo vehicle and walk its menus,
 * waiting for each screen by class and shown text. engineErrorFeedbackReachesTheServer also runs
 * StandInServer, which writes the feedback it receives into a temporary folder.
 * brokenVehiclePackageIsOfferedAgainInTheStore installs a session file with no step before
 * starting the vehicle.
 */
package com.SoldeLor.nl100.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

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
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.TD.Model.Diagnose;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.StandInServer;

/**
 * The rules a diagnosis session rests on: an answer reaches the waiting engine, even one given
 * at once; back on a screen leaves it; the engine's results -1 (error, then feedback) and -2
 * (broken vehicle package) take their paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DiagnosisRulesTest {

    @Rule
    public final NewProcess process = new NewProcess();
    /**
     * Holds the folder received feedback is written into; JUnit deletes it after each test.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final SessionHost host = new SessionHost();

    @Test
    public void answerGivenAtOnceReachesTheWaitingEngine() throws Exception {
        host.startDemo();
        host.leave();
        // The vehicle again, on the Controller that stays. The app handles the engine's first
        // message, a status box that is answered at once, before the engine's thread waits.
        synchronized (Diagnose.getData()) {
            // While this thread holds the lock on Diagnose.getData(), no other thread can enter a
            // block synchronized on that object. The 300 ms sleep and settle let the app handle
            // the first message and answer it before the lock is released.
            host.tapItem("Demo Motors");
            Thread.sleep(300);
            host.settle();
        }
        // Reaching the menu shows the early answer was not lost.
        host.waitForMenu("ABS");
        host.leave();
    }

    @Test
    public void backLeavesEachScreen() throws IOException {
        host.startDemo();
        host.tap("ABS");
        host.waitFor(MultiSelectActivity.class, "Rear left");
        // Back on the multi-select screen, on the input screen and on the result message each
        // returns to the vehicle menu.
        host.back();
        host.waitForMenu("ABS");
        host.tap("Service");
        host.waitFor(ActivityWidget.class, "Enter the new service interval (km)");
        host.back();
        host.waitForMenu("ABS");
        host.tap("Service");
        host.waitFor(ActivityWidget.class, "Enter the new service interval (km)");
        // Confirming without typing gives a service interval of 15000 km.
        host.tap(R.id.iv_inputui_ok);
        host.waitFor(DiagnosisActivity.class, "Service interval set to 15000 km.");
        host.back();
        host.waitForMenu("ABS");
        host.tap("Quick scan");
        host.waitFor(QuickScanActivity.class, "Engine");
        // Back is pressed only after the quick scan has ended.
        host.waitFor("the scan's end", host::scanEnded);
        host.back();
        host.leave();
    }

    /**
     * The Demo Motors item whose control unit never answers ends the session in an error; its
     * dialog opens feedback, which sends the text, two gallery pictures and the vehicle's log to
     * the stand-in server, then deletes them.
     */
    @Test
    public void engineErrorFeedbackReachesTheServer() throws IOException {
        File received = tmp.newFolder("feedback");
        // setProperty returns the previous value, which the finally block puts back.
        String feedbackDir = System.setProperty("standin.server.feedbackDir", received.getPath());
        StandInServer.start();
        try {
            // The vehicle's log is copied into AppFilePath.getPath(23) so the feedback has a log
            // to send.
            File log = new File(AppFilePath.getPath(23), "DEMO/DEMO_20240101.log");
            log.getParentFile().mkdirs();
            Files.copy(new File(SessionHost.PACKAGES + "DEMO/Diagnosis/Log/DEMO/DEMO_20240101.log").toPath(), log.toPath());
            host.startDemo();
            host.tap("Airbag");
            host.waitForDialog(host.app.getString(R.string.unknownerror_please_contact_the_manufacturer));
            // The error dialog's right button is tapped only after the session has ended.
            host.waitFor("the session's end", () -> !RunEnvironmentSetting.isStartDiagnose);
            host.tapDialog(R.id.btn_common_dialog_double_right);
            host.waitFor(FeedbackActivity.class, "");
            // The brand is picked from the list and committed, after which the feedback screen
            // shows Demo Motors.
            host.tap(R.id.ll_name_feedback);
            host.tap("Demo Motors");
            host.tap(R.id.iv_commit);
            host.waitFor(FeedbackActivity.class, "Demo Motors");
            // Storage permission is granted before pictures are added from the gallery.
            shadowOf(host.app).grantPermissions(PermissionUtils.STORAGE);
            for (String picture : new String[]{"car1.png", "default_car.png"}) {
                // Each gallery request is answered with a file URI from the app's drawables, and
                // the test waits until the image row grows by one.
                int shown = ((ViewGroup) host.top().findViewById(R.id.ll_add_image_feedback)).getChildCount();
                host.tap(R.id.id_iv_fee_ico);
                host.answer(new Intent().setData(Uri.fromFile(new File("src/main/res/drawable-mdpi", picture).getAbsoluteFile())));
                host.waitFor("the picture", () -> ((ViewGroup) host.top().findViewById(R.id.ll_add_image_feedback)).getChildCount() > shown);
            }
            host.type(R.id.et_content_feedback, "The airbag control unit does not answer");
            host.tap(R.id.iv_commit_feedback);
            host.waitFor("the feedback sent", () -> !(host.top() instanceof FeedbackActivity));

            // The server stores one folder per feedback. Sorted, its names are two numbered .jpg
            // pictures, since digits sort before letters, then the log and fields.json.
            File[] stored = received.listFiles();
            assertEquals(1, stored.length);
            String fields = new String(Files.readAllBytes(new File(stored[0], "fields.json").toPath()), StandardCharsets.UTF_8);
            assertTrue(fields.contains("\"brand\": \"Demo Motors\"") && fields.contains("The airbag control unit does not answer"));
            String[] names = stored[0].list();
            Arrays.sort(names);
            assertTrue(names[0].matches("\\d+\\.jpg") && names[1].matches("\\d+\\.jpg"));
            assertEquals(Arrays.asList("DEMO_20240101.log", "fields.json"), Arrays.asList(names).subList(2, names.length));
            // What was sent is deleted: the log folder and the pictures' compressed copies.
            assertFalse(log.getParentFile().exists());
            // AppFilePath.getPath(9) held the compressed picture copies and must now be empty.
            assertEquals(0, new File(AppFilePath.getPath(9)).list().length);
        } finally {
            StandInServer.stop();
            System.setProperty("standin.server.feedbackDir", feedbackDir);
        }
    }

    @Test
    public void brokenVehiclePackageIsOfferedAgainInTheStore() throws IOException {
        // A session holding only a comment line makes the app offer the model again; accepting
        // opens the store.
        startVehicleWithSession("# no step\n");
        host.waitForDialog(host.app.getString(R.string.the_model_again));
        host.tapDialog(R.id.btn_common_dialog_double_right);
        host.waitFor("the store", () -> host.top() instanceof StoreActivity);
        // Accepting also removes the vehicle's DEMO folder under AppFilePath.getPath(5).
        assertFalse(new File(AppFilePath.getPath(5), "DEMO").exists());
    }

    private void startVehicleWithSession(String session) throws IOException {
        // The session text goes into a temp file, which SessionHost.install puts into the DEMO
        // package before the vehicle is started.
        File file = File.createTempFile("session", ".bin");
        Files.write(file.toPath(), session.getBytes(StandardCharsets.UTF_8));
        SessionHost.install("DEMO", file);
        host.startVehicle("Demo Motors");
    }
}
