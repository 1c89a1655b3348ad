package com.SoldeLor.nl100.diagnosis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.MenuActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a diagnosis session under Robolectric, as Android does it: activities that
 * the app (or its Controller service) starts are launched on one task with their launch modes,
 * finished ones leave it, started services get their start, and time passes on the main looper
 * while the engine stand-in runs on its own thread. Also what the user does: tap, type, back.
 */
final class SessionHost {

    static final String PACKAGES = "stubs/server/data/packages/";
    private static final long STEP_MS = 10;

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Service> services = new ArrayList<>();
    private Dialog dialog;

    /** A new app process: real run mode, no session running, no screens of earlier tests. */
    SessionHost() {
        SettingActivity.TYPE_RUN_MODE = 0;
        RunEnvironmentSetting.isbDemo = false;
        RunEnvironmentSetting.isStartDiagnose = false;
        FlApplication.isBatteryPack = false;
        // bindService creates the app's own service, and the user allows what the app asks for.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        forgetEarlierActivities();
    }

    /**
     * AppCompat's list of live activities and the local broadcast manager are static, so they
     * outlive the app of a test; a change of night mode (the OBD screen turns it on) would recreate
     * the screens of earlier tests, and their fragments would get this test's broadcasts.
     */
    static void forgetEarlierActivities() {
        Collection<?> delegates = ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
        delegates.clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch);
        stack.add(splash);
        splash.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor("the home screen", () -> top() instanceof MainActivity);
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

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Waits for the menu screen showing the entry. */
    MenuActivity waitForMenu(String entry) {
        return waitFor(MenuActivity.class, entry);
    }

    /** Waits for a screen of the class on top, showing the text. */
    <T extends Activity> T waitFor(Class<T> screen, String text) {
        waitFor(screen.getSimpleName() + " with " + text, () -> screen.isInstance(top()) && shows(text));
        return screen.cast(top());
    }

    /** Waits for a dialog showing the text; tapDialog taps on it. */
    Dialog waitForDialog(String text) {
        waitFor("dialog " + text, () -> (dialog = dialog(text)) != null);
        return dialog;
    }

    /** Whether the quick scan on top has stopped its radar: its results are final. */
    boolean scanEnded() {
        return top().findViewById(R.id.ll_radar_scan_content).getVisibility() != View.VISIBLE;
    }

    /** Whether the top screen, or a dialog over it, shows the text. */
    boolean shows(String text) {
        return texts(top().getWindow().getDecorView()).contains(text) || dialog(text) != null;
    }

    /**
     * Taps the text on the top screen: as a touch does, the click goes to the text's view or the
     * nearest clickable view around it.
     */
    void tap(String text) {
        waitFor(text, () -> find(top().getWindow().getDecorView(), text) != null);
        View view = find(top().getWindow().getDecorView(), text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    void tap(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** Taps a button of the dialog that waitForDialog found. */
    void tapDialog(int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    /** Taps the row of a list or grid that shows the text. */
    void tapItem(String text) {
        waitFor(text, () -> find(top().getWindow().getDecorView(), text) != null);
        View row = find(top().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
        settle();
    }

    /** The back key. */
    void back() {
        top().onBackPressed();
        settle();
    }

    /**
     * Lets time pass, on the main looper as for the engine's thread, until done holds; fails after
     * 10 s.
     */
    void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Activity top = top();
                fail("timed out waiting for " + what + "; on top: " + top
                        + (top == null ? "" : " showing\n" + texts(top.getWindow().getDecorView())));
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }

    /** Runs what is due on the main looper and does what Android does for the app's requests. */
    void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                launch(intent);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    remove(i);
                    changed = true;
                }
            }
        }
    }

    /** Gives a started service its start: the one instance that a bind made, or a new one. */
    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Service service = null;
        for (Service s : services) {
            if (s.getClass().getName().equals(name.getClassName())) {
                service = s;
            }
        }
        if (service == null) {
            Object bound = ReflectionHelpers.getField(Shadow.extract(
                    ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "realBoundServices");
            Map<ComponentName, Object> records = ReflectionHelpers.getField(bound, "records");
            Object record = records.get(name);
            service = record == null ? null : ReflectionHelpers.getField(record, "service");
        }
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        if (!services.contains(service)) {
            services.add(service);
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Launches an activity the app started, with its launch mode; intents for other apps are left. */
    private void launch(Intent intent) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int existing = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (cls.isInstance(stack.get(i).get())) {
                existing = i;
            }
        }
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (singleTask && existing >= 0) {
            while (stack.size() - 1 > existing) {
                remove(stack.size() - 1);
            }
        }
        boolean onTop = existing >= 0 && existing == stack.size() - 1;
        if (onTop && (singleTask || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            stack.get(existing).newIntent(intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
    }

    private void remove(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        controller.pause().stop().destroy();
        if (index == stack.size() && !stack.isEmpty()) {
            stack.get(stack.size() - 1).resume();
        }
    }

    /** The dialog shown last of those that show the text, null when none does. */
    static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown in the view tree, one a line. */
    static String texts(View view) {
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
