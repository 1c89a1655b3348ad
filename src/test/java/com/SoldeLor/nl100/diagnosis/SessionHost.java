package com.SoldeLor.nl100.diagnosis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.MenuActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.Screen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * A diagnosis session on the start command's host (host.AppHost), while the engine stand-in runs
 * on its own thread: lays out the vehicle's session, starts it from the home screen, and taps and
 * waits on its screens and message boxes.
 */
final class SessionHost extends AppHost {

    static final String PACKAGES = "stubs/server/data/packages/";

    private Dialog dialog;

    /** The user allows what the app asks for; waits fail after 10 s. */
    SessionHost() {
        super(10, 10_000);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Lays out the base data and a vehicle folder with its session file, as the store installs them. */
    static void install(String code, File session) throws IOException {
        File data = new File(AppFilePath.getPath(6));
        data.mkdirs();
        Files.copy(new File("stubs/server/data/basedata/BASEDATA/Diagnosis/Data/root_EN.json").toPath(),
                new File(data, "root_EN.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        File vehicle = new File(AppFilePath.getPath(5), code);
        vehicle.mkdirs();
        Files.copy(session.toPath(), new File(vehicle, "Data_EN.bin").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Starts the app from its launcher, picks the vehicle on the home screen and runs it in demo mode. */
    void startVehicle(String name) {
        home();
        tapItem(name);
        // No VCI is connected: the app offers demo mode.
        waitForDialog(app.getString(R.string.run_mode_tip));
        tapDialog(R.id.btn_common_dialog_double_right);
    }

    /** Starts the Demo Motors package of the stand-in server and waits for its first menu. */
    MenuActivity startDemo() throws IOException {
        install("DEMO", new File(PACKAGES + "DEMO/Diagnosis/SCAN/DEMO/Data_EN.bin"));
        startVehicle("Demo Motors");
        return waitForMenu("ABS");
    }

    /** Back on the vehicle's first menu: the session ends where it started, on the vehicle list. */
    void leave() {
        waitForMenu("ABS");
        back();
        waitFor("the vehicle list", () -> top() instanceof MainActivity && !RunEnvironmentSetting.isStartDiagnose);
    }

    /**
     * Back on a screen over a menu that stays shown: waits until the engine has sent that menu
     * again, so that a back on it reaches an engine that waits for it.
     */
    void backToShownMenu() {
        int sent = menusSent();
        back();
        waitFor("the engine's menu", () -> menusSent() > sent);
    }

    private int menusSent() {
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent += MenuActivity.RECEIVER.equals(intent.getAction()) ? 1 : 0;
        }
        return sent;
    }

    /** Waits for the menu screen showing the entry. */
    MenuActivity waitForMenu(String entry) {
        return waitFor(MenuActivity.class, entry);
    }

    /** Waits for a dialog showing the text; tapDialog taps on it. */
    Dialog waitForDialog(String text) {
        waitFor("dialog " + text, () -> (dialog = holding(text)) != null);
        return dialog;
    }

    /** Whether the quick scan on top has stopped its radar: its results are final. */
    boolean scanEnded() {
        return top().findViewById(R.id.ll_radar_scan_content).getVisibility() != View.VISIBLE;
    }

    /** Whether the texts of the top screen, or of a dialog over it, hold the text. */
    @Override
    public boolean shows(String text) {
        return texts(top().getWindow().getDecorView()).contains(text) || holding(text) != null;
    }

    /** Taps a button of the dialog that waitForDialog found. */
    void tapDialog(int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    /**
     * Touches the row of a list or grid that shows the text with a finger: down and up on its
     * middle, through the window, so the row's views take the touch before the list does.
     */
    void tapItem(String text) {
        waitFor(text, () -> Screen.find(top().getWindow().getDecorView(), text) != null);
        View row = Screen.find(top().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list clicks its row once the row's pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
        settle();
    }

    /** The dialog shown last of those whose texts hold the text, null when none does. */
    private static Dialog holding(String text) {
        return Screen.dialog(window -> texts(window).contains(text));
    }

    /** Every text shown in the view tree, one a line. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
