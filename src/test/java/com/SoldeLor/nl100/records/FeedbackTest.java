package com.SoldeLor.nl100.records;

import static com.SoldeLor.nl100.records.PlaybackTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ChooseCarActivity1;
import com.SoldeLor.nl100.activity.FeedbackActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * Feedback: text, a screenshot and the logs of a diagnosed vehicle reach the stand-in server (the
 * feedback screen with gallery pictures, from an engine error: diagnosis/DiagnosisRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Each test gets a fresh folder that is deleted afterwards, so stored feedback never carries
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the server writes into; every feedback it accepts shows up as one subfolder, and
     * storedNames and fields depend on that layout.
     */
    private File received;
    /**
     * Value the property had before setUp changed it, so tearDown can put it back.
     */
    private String feedbackDir;

    @Before
    public void setUp() throws Exception {
        received = tmp.newFolder("feedback");
        // System.setProperty returns the previous value, which is null when the property was
        // unset.
        feedbackDir = System.setProperty("standin.server.feedbackDir", received.getPath());
        StandInServer.start();
        PreferencesUtil.setSerPreferences(app, "nb10000011");
        new File(AppFilePath.getPath(6)).mkdirs();
        // Vehicle menu in getPath(6) with one "Europe" group of two entries; each entry's
        // vehicleName (DEMO, SAMPLE) matches a log folder written below.
        Files.write(new File(AppFilePath.getPath(6), "root_EN.json").toPath(), ("{\"menu\":[{\"classic\":\"Europe\",\"software\":["
                + "{\"name\":\"Demo Motors\",\"diagDir\":\"SCAN/DEMO\",\"vehicleName\":\"DEMO\"},"
                + "{\"name\":\"Sample Cars\",\"diagDir\":\"SCAN/SAMPLE\",\"vehicleName\":\"SAMPLE\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // One log per vehicle lets a test tell whose logs were sent: picking Sample Cars must send
        // SAMPLE_20240101.log and not the DEMO one.
        log("DEMO", "DEMO_20240101.log");
        log("SAMPLE", "SAMPLE_20240101.log");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        // setProperty throws on a null value, so a property that was unset before is cleared
        // instead.
        if (feedbackDir == null) {
            System.clearProperty("standin.server.feedbackDir");
        } else {
            System.setProperty("standin.server.feedbackDir", feedbackDir);
        }
    }

    /** A session log as the engine leaves it: a file in the vehicle's folder of getPath(23). */
    static File log(String vehicle, String name) throws Exception {
        File folder = new File(AppFilePath.getPath(23), vehicle);
        folder.mkdirs();
        File file = new File(folder, name);
        // The content only tags the vehicle; the tests check file names and existence, not bytes.
        Files.write(file.toPath(), ("log of " + vehicle).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Hands the result of child back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // receiveResult pairs the result with the intent that from last started for a result, and
        // getNext consumes that entry; from must not have started another screen since child.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * Opens the vehicle chooser from the feedback screen, searches, picks rows by name, clears
     * the search and returns.
     */
    static void chooseVehicles(FeedbackActivity feedback, String search, String... names) {
        feedback.findViewById(R.id.ll_name_feedback).performClick();
        // peek leaves the entry in place so returnResult can consume it afterwards.
        Intent intent = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        ChooseCarActivity1 choose = Robolectric.buildActivity(ChooseCarActivity1.class, intent).setup().get();
        ((EditText) choose.findViewById(R.id.et_search)).setText(search);
        GridView grid = choose.findViewById(R.id.gv_choose_car);
        // Only rows left by the search are visited, and getView with a null view builds a fresh
        // cell each time; every row whose label is in names gets clicked.
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (Arrays.asList(names).contains(((TextView) cell.findViewById(R.id.tv_car)).getText().toString())) {
                cell.findViewById(R.id.rl_layout).performClick();
            }
        }
        ((EditText) choose.findViewById(R.id.et_search)).setText("");
        choose.findViewById(R.id.iv_commit).performClick();
        // The commit sets the chooser's result, which is then handed back to the feedback screen.
        returnResult(feedback, choose);
    }

    /** The sorted names of the files of the one feedback the server stored. */
    private List<String> storedNames() {
        File[] folders = received.listFiles();
        // Exactly one feedback is expected; none or several fails the test.
        assertEquals(1, folders.length);
        List<String> names = new ArrayList<>();
        for (File file : folders[0].listFiles()) {
            names.add(file.getName());
        }
        // listFiles gives no order, so the names are sorted before comparing.
        Collections.sort(names);
        return names;
    }

    /** The form fields of the one feedback the server stored. */
    private JsonObject fields() throws Exception {
        File[] folders = received.listFiles();
        return JsonParser.parseString(new String(Files.readAllBytes(new File(folders[0], "fields.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The title bar's feedback button takes a screenshot; the dialog sends it with the chosen
     * vehicle's logs and deletes it.
     */
    @Test
    public void screenshotFeedbackReachesServer() throws Exception {
        new File(AppFilePath.getPath(5), "DEMO").mkdirs();
        // A one-byte Data_EN.bin under DEMO in getPath(5), written before the home screen opens.
        Files.write(new File(AppFilePath.getPath(5), "DEMO/Data_EN.bin").toPath(), new byte[]{1});
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        home.findViewById(R.id.iv_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The click has just saved exactly one screenshot; shots[0] later names the uploaded file
        // and is checked to be gone.
        File[] shots = new File(AppFilePath.getPath(22)).listFiles();
        assertEquals(1, shots.length);
        dialog.findViewById(R.id.rl_brand).performClick();
        // The latest dialog is now the brand list opened by rl_brand; confirming it without a tap
        // yields Demo Motors, as the next line checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("Demo Motors", ((TextView) dialog.findViewById(R.id.tv_brand)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_feedback)).setText("Wrong value on this screen");
        dialog.findViewById(R.id.btn_send).performClick();
        // Sending runs in the background and the dialog closes when it is done.
        waitFor(() -> !dialog.isShowing());

        assertEquals("Wrong value on this screen", fields().get("problemDescription").getAsString());
        List<String> sent = new ArrayList<>(Arrays.asList("DEMO_20240101.log", shots[0].getName(), "fields.json"));
        Collections.sort(sent);
        assertEquals(sent, storedNames());
        assertTrue(!shots[0].exists());
    }

    /** Feedback needs a vehicle but no text; a vehicle picked in a search sends its own logs. */
    @Test
    public void feedbackNeedsVehicleNotText() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class)).setup().get();
        feedback.findViewById(R.id.iv_commit_feedback).performClick();
        assertEquals(app.getString(R.string.brand_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, received.listFiles().length);

        // The lowercase search "sample" still finds "Sample Cars".
        chooseVehicles(feedback, "sample", "Sample Cars");
        feedback.findViewById(R.id.iv_commit_feedback).performClick();
        waitFor(feedback::isFinishing);
        // No text is sent as an empty string, not left out.
        assertEquals("", fields().get("problemDescription").getAsString());
        assertEquals("Sample Cars", fields().get("brand").getAsString());
        assertEquals(Arrays.asList("SAMPLE_20240101.log", "fields.json"), storedNames());
    }

    /** Old logs are pruned: the app's start keeps the newest five of a vehicle, feedback two. */
    @Test
    public void oldLogsArePruned() throws Exception {
        // Times are one minute apart, so logs[6] is the newest of the seven; DEMO_20240101.log
        // from setUp, written now, is newer still, giving eight files. Keeping five leaves it plus
        // logs[6..3], so logs[0..2] go; keeping two later leaves it plus logs[6], so logs[3..5]
        // go.
        File[] logs = new File[7];
        for (int i = 0; i < logs.length; i++) {
            logs[i] = log("DEMO", "DEMO_" + i + ".log");
            logs[i].setLastModified(1_700_000_000_000L + i * 60_000L);
        }
        // The package's launch intent starts SplashActivity as a real app start would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Pruning runs in the background; logs[2] going is the sign it has finished.
        waitFor(() -> !logs[2].exists());
        assertTrue(!logs[0].exists() && !logs[1].exists() && logs[3].exists());

        // Storage permission is granted before the feedback screen opens and does its own pruning.
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE);
        Robolectric.buildActivity(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).setup();
        waitFor(() -> !logs[5].exists());
        assertTrue(!logs[3].exists() && !logs[4].exists() && logs[6].exists());
    }

    /**
     * At the app's start, the log bundles that the engine lists in LogConfig.xml are sent and
     * deleted; within two hours of that, the next start sends none.
     */
    @Test
    public void engineLogsAreSentAtStart() throws Exception {
        File log = log("DEMO", "DEMO_session.log");
        File config = new File(AppFilePath.getPath(23), "LogConfig.xml");
        // A LogConfig.xml item with describe, vehicle, version and one File path; the checks below
        // expect describe as problemDescription, vehicle as brand and feedbackWay "3".
        Files.write(config.toPath(), ("<LogConfig><Item describe=\"Engine stopped\" vehicle=\"DEMO\" version=\"V1.10\">"
                + "<File>" + log.getPath() + "</File></Item></LogConfig>").getBytes(StandardCharsets.UTF_8));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The config file being deleted marks the end of the send.
        waitFor(() -> !config.exists());
        assertTrue(!log.exists());
        JsonObject fields = fields();
        assertEquals("Engine stopped", fields.get("problemDescription").getAsString());
        assertEquals("DEMO", fields.get("brand").getAsString());
        assertEquals("3", fields.get("feedbackWay").getAsString());
        assertEquals(Arrays.asList("DEMO_session.log", "fields.json"), storedNames());

        // The second start comes straight after the first, well within two hours.
        File again = log("DEMO", "DEMO_later.log");
        Files.write(config.toPath(), ("<LogConfig><Item describe=\"Later\" vehicle=\"DEMO\" version=\"V1.10\">"
                + "<File>" + again.getPath() + "</File></Item></LogConfig>").getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // There is no event to wait for here, so the test sleeps and idles once to give a send the
        // chance to happen. The config and log must remain, and the server must still hold one
        // feedback.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(config.exists() && again.exists());
        assertEquals(1, received.listFiles().length);
    }
}
