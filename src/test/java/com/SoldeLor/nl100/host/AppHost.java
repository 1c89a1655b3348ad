package com.SoldeLor.nl100.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse2;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.vci.StandInVci;
import sun.misc.Unsafe;

/**
 * The host's part of running the app, as Android would under Robolectric: the task's activity
 * stack (launch, pause, stop, finish, results handed back to the caller), the apps outside this
 * one (camera, gallery, settings) as placeholders on the stack, started and bound services,
 * runtime permission requests (answered "allow"), toasts, the sticky connectivity broadcast, the
 * Wi-Fi access points in range and the joining of one, a killed process, and the passing of time.
 * Also what the user does on it: tap, touch and swipe with a finger, type, go back, and wait for
 * what the screen shows.
 */
public class AppHost {

    /** Step of real and looper time while waiting, so background threads and the looper interleave. */
    private final long stepMs;
    /** How long waitFor waits for a condition before the test fails. */
    private final long boundMs;

    /** Activity.requestPermissions starts the system's dialog with these (PackageManager's hidden names). */
    private static final String PERMISSIONS_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** One screen of the task: an activity of the app, or an app outside it (controller null). */
    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Entry caller;
        int requestCode = -1;
        boolean resumed;
        boolean stopped;
        /** An outside app's answer, which the host gives for it. */
        int resultCode = Activity.RESULT_CANCELED;
        Intent resultData;

        Activity activity() {
            return controller == null ? null : controller.get();
        }

        String name() {
            return controller == null ? "outside " + describe(intent) : activity().getClass().getSimpleName();
        }
    }

    /** Holds a started service in Robolectric's bind machinery, as the start holds it in Android. */
    private static final ServiceConnection STARTED = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public final Application app;
    final List<Entry> stack = new ArrayList<>();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> askedPermissions = new HashMap<>();
    private int toastsSeen;
    /** The access points in range, and the Wi-Fi network requests that got their network. */
    private final List<ScanResult> accessPoints = new ArrayList<>();
    private final Set<ConnectivityManager.NetworkCallback> joined = new HashSet<>();

    public AppHost() {
        this(50, 15_000);
    }

    /** A host whose waits pass time in steps of stepMs and fail after boundMs. */
    public AppHost(long stepMs, long boundMs) {
        this.stepMs = stepMs;
        this.boundMs = boundMs;
        app = RuntimeEnvironment.getApplication();
        // bindService creates the app's own service and hands its binder to the connection.
        System.setProperty("robolectric.bindRealServices", "true");
        // The phone's storage has room (FileDownloader checks the free space first).
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // The system keeps the connectivity broadcast sticky: a receiver registered for it gets
        // the phone's network state at once.
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (network != null) {
            connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, network.getType());
        } else {
            connectivity.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        app.sendStickyBroadcast(connectivity);
        setRetrofitPlatform(ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "retrofit2.Platform$Android")));
    }

    /**
     * Retrofit picks its platform once, by the VM's name: on Android it calls back on the main
     * thread, in this JVM on OkHttp's threads. Returns the platform it had.
     */
    public static Object setRetrofitPlatform(Object platform) {
        try {
            Field field = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
            field.setAccessible(true);
            Object old = field.get(null);
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), platform);
            return old;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the manifest's launcher activity as the home screen's launcher does. The stand-in
     * VCI's access point, named by its serial, is in range of the phone while the VCI runs.
     */
    public void launch() {
        accessPoints.clear();
        try {
            accessPoints.add(ShadowScanResult.newInstance(StandInVci.serial(), "02:00:00:00:00:01",
                    "[WPA2-PSK-CCMP][ESS]", -45, 2437));
        } catch (IllegalStateException vciOff) {
            // no VCI is on: no access point
        }
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(accessPoints);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        startActivity(launch, null, -1);
        settle();
    }

    /** The activity on top, or null when the app is closed or an outside app is on top. */
    public Activity top() {
        Entry e = topEntry();
        return e == null ? null : e.activity();
    }

    Entry topEntry() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Lets ms pass on the main looper while the real time passes for the background threads. */
    public void waitFor(long ms) throws InterruptedException {
        long left = ms;
        while (left > 0) {
            long step = Math.min(stepMs, left);
            Thread.sleep(step);
            loop(step);
            frame();
            settle();
            left -= step;
        }
    }

    /** A frame of the display: views that scroll by themselves (a pager turning to a tab's page) move on, as drawing moves them. */
    private void frame() {
        for (View window : Screen.windows(top())) {
            computeScroll(window);
        }
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Lets time pass for the looper and the app's threads until done holds; fails after the bound. */
    public void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + boundMs;
        settle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; shown: " + (top() == null ? "nothing"
                        : top().getClass().getSimpleName() + " " + Screen.texts(Screen.topWindow(top()))));
            }
            try {
                waitFor(stepMs);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a screen of the class on top, showing the text. */
    public <T extends Activity> T waitFor(Class<T> screen, String text) {
        waitFor(screen.getSimpleName() + " showing " + text, () -> screen.isInstance(top()) && shows(text));
        return screen.cast(top());
    }

    /** Starts the app from its launcher, the splash's wait passing at once, and waits for the home screen. */
    public MainActivity home() {
        launch();
        loop(1600);
        return waitFor(MainActivity.class, "");
    }

    /** Logs the device in at the stand-in server and keeps what LoginActivity keeps of it. */
    public void logIn(String serial, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("serialNum", serial);
        params.put("password", password);
        params.put("clientType", "app");
        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants.URL_SERIAL_LOGIN).create();
        client.requestPost(params);
        String[] answer = new String[1];
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(String error) {
                answer[0] = error;
            }
        });
        waitFor("the login", () -> answer[0] != null);
        LoginResponse2 login = new Gson().fromJson(answer[0], LoginResponse2.class);
        assertEquals(200, login.getCode());
        FlApplication.sToken = login.getData().getToken();
        CommCache.saveToken(app, FlApplication.sToken);
        CommCache.saveConfig(app, "{\"Config\":" + login.getData().getConfig() + "}");
        CommCache.saveProduct(app, login.getData().getProductCode());
        PreferencesUtil.setMcuidPreferences(app, login.getData().getMcuid());
        PreferencesUtil.setSerPreferences(app, serial);
        PreferencesUtil.setPassPreferences(app, password);
    }

    /** Whether the top screen, or a dialog over it, shows a view with the text ("": any view). */
    public boolean shows(String text) {
        return shown(text) != null;
    }

    /** The view with the text on the last dialog that shows it, else on the top screen; or null. */
    private View shown(String text) {
        Dialog dialog = dialog(text);
        return Screen.find((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), text);
    }

    /** The showing dialog, the last shown first, with a view that shows the text; or null. */
    public static Dialog dialog(String text) {
        return Screen.dialog(window -> Screen.find(window, text) != null);
    }

    /**
     * Taps the text on a dialog or else on the top screen: the click goes to the nearest
     * clickable view around it, or to the row of its list.
     */
    public void tap(String text) {
        waitFor(text, () -> shown(text) != null);
        View view = shown(text);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** Taps the shown view with the id on the top screen. */
    public void tap(int id) {
        List<View> found = Screen.byId(top().getWindow().getDecorView(), id);
        if (found.isEmpty()) {
            fail("no shown view " + app.getResources().getResourceEntryName(id) + " on " + top());
        }
        found.get(0).performClick();
        settle();
    }

    /**
     * A finger's tap on the middle of the view: down and up on its window, as the screen takes
     * them (a list takes it as a tap on the row under the finger, once the row shows pressed).
     */
    public void touch(View view) {
        press(view, 0);
        loop(ViewConfiguration.getPressedStateDuration());
        settle();
    }

    /** A finger on the text, where the top window (a dialog or popup first) shows it. */
    public void touch(String text) {
        waitFor(text, () -> !Screen.byText(Screen.topWindow(top()), text).isEmpty());
        touch(Screen.byText(Screen.topWindow(top()), text).get(0));
    }

    /** A finger's swipe to the left across the middle of the view, from near its right edge to near its left. */
    public void swipe(View view) {
        float[] at = middle(view);
        float from = at[0] + view.getWidth() * 0.4f;
        float to = at[0] - view.getWidth() * 0.4f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, at[1], 0));
        for (int step = 1; step <= 10; step++) {
            loop(10);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, at[1], 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                to, at[1], 0));
        // What the swipe moved comes to rest (a row's menu opens).
        loop(500);
        settle();
    }

    /**
     * A finger's long press on the middle of the view: held past the long-press time, then up; the
     * release may click, as it does on a phone.
     */
    public void hold(View view) {
        press(view, ViewConfiguration.getLongPressTimeout() + 200);
        settle();
    }

    /** A finger down on the middle of the view, held heldMs of the main looper's time, then up. */
    private void press(View view, long heldMs) {
        float[] at = middle(view);
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        if (heldMs > 0) {
            loop(heldMs);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0], at[1], 0));
    }

    private static float[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    public void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
        settle();
    }

    /** The back key, as the top activity takes it. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The user's choice in the app outside this one on top (a gallery): it answers OK with the data. */
    public void answer(Intent data) {
        Entry outside = topEntry();
        if (outside == null || outside.controller != null) {
            fail("no app outside this one is on top");
        }
        outside.resultCode = Activity.RESULT_OK;
        outside.resultData = data;
        finish(outside, true);
        settle();
    }

    /** Runs what is due on the main looper and does what Android does for the app's requests. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            loop(0);
            boolean changed = processKilled();
            changed |= startedActivities();
            changed |= finishedActivities();
            changed |= services();
            changed |= wifiRequests();
            toasts();
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Runs the main looper as Looper.loop does, one message at a time, while ms of its time pass.
     * The message that kills the app's process is its last: nothing that the dead process left
     * on the queue runs.
     */
    private void loop(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (!killed()) {
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            long now = SystemClock.uptimeMillis();
            long next = looper.getNextScheduledTaskTime().toMillis();
            long until = next > now && next < end ? next : end;
            if (until <= now) {
                return;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(until - now));
        }
    }

    private static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /**
     * Process.killProcess (Robolectric's only records it; the JVM runs on): the app's activities
     * are destroyed, its services, receivers, bindings, network requests, BLE scans and the
     * messages it left on the main looper vanish without a call, and its Application starts again,
     * as in the new process that Android gives the app. Static fields keep their values.
     */
    private boolean processKilled() {
        if (!killed()) {
            return false;
        }
        ShadowProcess.clearKilledProcesses();
        System.out.println("~ process killed: the app starts again");
        for (int i = stack.size() - 1; i >= 0; i--) {
            destroy(stack.get(i), "< killed ");
        }
        stack.clear();
        services.clear();
        realBoundServices().clear();
        ((Map<?, ?>) ReflectionHelpers.getField(boundMachinery(), "recordsByConnection")).clear();
        shadowOf(app).clearRegisteredReceivers();
        networkCallbacks().clear();
        joined.clear();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(bluetooth).getLeScanCallbacks())) {
            bluetooth.stopLeScan(scan);
        }
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        dropMessages();
        app.onCreate();
        return true;
    }

    /**
     * Drops what the dead process left on the main looper: the messages of every handler that has
     * a plain message there. The display's frames (asynchronous messages) and the barriers that
     * wait for them stay, as the screen goes on.
     */
    private static void dropMessages() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Set<Handler> left = new HashSet<>();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null;
                    m = ReflectionHelpers.getField(m, "next")) {
                if (m.getTarget() != null && !m.isAsynchronous()) {
                    left.add(m.getTarget());
                }
            }
        }
        for (Handler h : left) {
            h.removeCallbacksAndMessages(null);
        }
    }

    private boolean startedActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = nextStartedActivity()) != null) {
            if (PERMISSIONS_ACTION.equals(started.intent.getAction())) {
                allowPermissions(started.intent);
            } else {
                Entry caller = started.requestCode >= 0 ? callerForResult() : null;
                startActivity(started.intent, caller, started.requestCode);
            }
            changed = true;
        }
        return changed;
    }

    /** The next activity that the app started, with its request code (-1 for a plain start). */
    private ShadowActivity.IntentForResult nextStartedActivity() {
        Object instrumentation = Shadow.extract(
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        ShadowActivity.IntentForResult started =
                ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
        if (started != null) {
            // The plain list of started activities moves along with it.
            shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    /** The activity that called startActivityForResult: Activity marks it in mStartedActivity. */
    private Entry callerForResult() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller != null && (boolean) ReflectionHelpers.getField(e.activity(), "mStartedActivity")) {
                ReflectionHelpers.setField(e.activity(), "mStartedActivity", false);
                return e;
            }
        }
        return topEntry();
    }

    /** Launches an intent as Android would: in the app, or as an outside app on top of the task. */
    void startActivity(Intent intent, Entry caller, int requestCode) {
        ActivityInfo info = resolveActivity(intent);
        Entry entry = new Entry();
        entry.intent = intent;
        entry.caller = caller;
        entry.requestCode = requestCode;
        if (info == null) {
            pauseTop();
            System.out.println("> start " + entry.name());
            stack.add(entry);
            stopBelowTop();
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                finish(topEntry(), false);
            }
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        int existing = indexOf(info.name);
        if (clearTop && existing >= 0) {
            while (stack.size() - 1 > existing) {
                finish(topEntry(), false);
            }
            if (!singleTop && info.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
                finish(topEntry(), false);
            }
        }
        Entry top = topEntry();
        if (top != null && top.controller != null && (singleTop || clearTop)
                && top.activity().getClass().getName().equals(info.name)) {
            System.out.println("> new intent " + top.name());
            if (top.resumed) {
                top.controller.pause();
                top.resumed = false;
            }
            top.controller.newIntent(intent);
            resume(top);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the manifest names " + info.name + ", which does not exist", e);
        }
        pauseTop();
        System.out.println("> start " + cls.getSimpleName());
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        entry.controller.setup();
        entry.resumed = true;
        stopBelowTop();
    }

    private ActivityInfo resolveActivity(Intent intent) {
        PackageManager pm = app.getPackageManager();
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            if (!cn.getPackageName().equals(app.getPackageName())) {
                return null;
            }
            try {
                return pm.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError("the manifest does not declare " + cn.getClassName());
            }
        }
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            if (ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                return ri.activityInfo;
            }
        }
        return null;
    }

    private int indexOf(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller != null && e.activity().getClass().getName().equals(className)) {
                return i;
            }
        }
        return -1;
    }

    private void pauseTop() {
        Entry top = topEntry();
        if (top != null && top.controller != null && top.resumed) {
            top.controller.pause();
            top.resumed = false;
        }
    }

    /** The screen below a new top stops once the new one shows. */
    private void stopBelowTop() {
        if (stack.size() < 2) {
            return;
        }
        Entry below = stack.get(stack.size() - 2);
        if (below.controller != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void resume(Entry e) {
        if (e.controller == null || e.resumed || e.activity().isFinishing()) {
            return;
        }
        if (e.stopped) {
            e.controller.restart();
            e.stopped = false;
        }
        e.controller.resume();
        e.resumed = true;
    }

    private boolean finishedActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller != null && e.activity().isFinishing()) {
                finish(e, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a screen from the task: a caller waiting for its result gets it (RESULT_CANCELED
     * unless it set one), and when it was on top and resumeBelow is true, the new top resumes.
     */
    void finish(Entry e, boolean resumeBelow) {
        boolean wasTop = e == topEntry();
        if (e.controller != null && e.resumed) {
            e.controller.pause();
            e.resumed = false;
        }
        stack.remove(e);
        if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
            int code = e.resultCode;
            Intent data = e.resultData;
            if (e.controller != null) {
                code = shadowOf(e.activity()).getResultCode();
                data = shadowOf(e.activity()).getResultIntent();
            }
            shadowOf(e.caller.activity()).receiveResult(e.intent, code, data);
        }
        if (wasTop && resumeBelow && topEntry() != null) {
            resume(topEntry());
        }
        if (e.controller != null) {
            destroy(e, "< finish ");
        } else {
            System.out.println("< finish " + e.name());
        }
    }

    private void destroy(Entry e, String verb) {
        if (e.controller == null) {
            return;
        }
        if (e.resumed) {
            e.controller.pause();
            e.resumed = false;
        }
        if (!e.stopped) {
            e.controller.stop();
            e.stopped = true;
        }
        e.controller.destroy();
        askedPermissions.remove(e.activity());
        System.out.println(verb + e.activity().getClass().getSimpleName());
    }

    /**
     * Answers a runtime permission request as a user who taps "Allow": the system's dialog pauses
     * the asking activity, and the answer reaches it through onRequestPermissionsResult.
     */
    private void allowPermissions(Intent request) {
        Entry asking = null;
        for (Entry e : stack) {
            if (e.controller != null) {
                ShadowActivity.PermissionsRequest req = shadowOf(e.activity()).getLastRequestedPermission();
                if (req != null && askedPermissions.get(e.activity()) != req) {
                    askedPermissions.put(e.activity(), req);
                    asking = e;
                }
            }
        }
        if (asking == null) {
            asking = topEntry();
        }
        String[] names = request.getStringArrayExtra(PERMISSIONS_NAMES);
        if (names == null || asking == null || asking.controller == null) {
            return;
        }
        System.out.println("> permission allow " + String.join(", ", names));
        shadowOf(app).grantPermissions(names);
        Intent answer = new Intent().putExtra(PERMISSIONS_NAMES, names)
                .putExtra(PERMISSIONS_RESULTS, new int[names.length]);
        boolean wasResumed = asking.resumed;
        if (wasResumed) {
            asking.controller.pause();
            asking.resumed = false;
        }
        shadowOf(asking.activity()).receiveResult(request, Activity.RESULT_OK, answer);
        if (wasResumed) {
            resume(asking);
        }
    }

    /** Started services are created once and get each start; stopped ones are destroyed. */
    private boolean services() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName cn = resolveService(intent);
            if (cn == null) {
                System.out.println("> service outside " + describe(intent));
                continue;
            }
            Service s = service(cn, intent);
            System.out.println("> service " + cn.getShortClassName());
            s.onStartCommand(intent, 0, 1);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName cn = resolveService(intent);
            if (cn != null && services.containsKey(cn)) {
                stopService(cn);
                changed = true;
            }
        }
        for (Map.Entry<ComponentName, Service> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue()).isStoppedBySelf()) {
                stopService(e.getKey());
                changed = true;
            }
        }
        return changed;
    }

    /** A stopped service is destroyed once no binding holds it either. */
    private void stopService(ComponentName cn) {
        Service s = services.remove(cn);
        Object record = realBoundServices().get(cn);
        if (record != null) {
            Set<ServiceConnection> connections = ReflectionHelpers.getField(record, "connections");
            connections.remove(STARTED);
            if (!connections.isEmpty()) {
                return;
            }
            realBoundServices().remove(cn);
        }
        System.out.println("< service " + cn.getShortClassName());
        s.onDestroy();
    }

    private ComponentName resolveService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            cn = ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        return cn != null && cn.getPackageName().equals(app.getPackageName()) ? cn : null;
    }

    /**
     * The one instance of a service: the one that a bind made, or a new one, which is also handed
     * to Robolectric's bind machinery so that a later bind reaches it. While started it is held
     * there by the STARTED connection, so that the last unbind does not destroy it.
     */
    @SuppressWarnings("unchecked")
    private Service service(ComponentName cn, Intent intent) {
        Service s = services.get(cn);
        if (s != null) {
            return s;
        }
        Map<ComponentName, Object> records = realBoundServices();
        Object record = records.get(cn);
        if (record != null && ReflectionHelpers.getField(record, "service") != null) {
            s = ReflectionHelpers.getField(record, "service");
        } else {
            try {
                Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> c = Robolectric.buildService(cls, intent);
                s = c.create().get();
                record = ReflectionHelpers.callConstructor(
                        Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord"),
                        ClassParameter.from(ComponentName.class, cn));
                ReflectionHelpers.setField(record, "service", s);
                records.put(cn, record);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("the manifest names " + cn.getClassName() + ", which does not exist", e);
            }
        }
        ((Set<ServiceConnection>) ReflectionHelpers.getField(record, "connections")).add(STARTED);
        services.put(cn, s);
        return s;
    }

    /** The services that Robolectric's bind machinery made, by component. */
    private static Map<ComponentName, Object> realBoundServices() {
        return ReflectionHelpers.getField(boundMachinery(), "records");
    }

    private static Object boundMachinery() {
        return ReflectionHelpers.getField(Shadow.extract(
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "realBoundServices");
    }

    /**
     * A request for a Wi-Fi network (WifiNetworkSpecifier, as the app asks to join the VCI's
     * access point) gets the network once an access point in range has an SSID that the request
     * names, as the phone joins it; a request that no access point fits never gets one.
     */
    private boolean wifiRequests() {
        boolean changed = false;
        for (Map.Entry<ConnectivityManager.NetworkCallback, Object> e : new ArrayList<>(networkCallbacks().entrySet())) {
            NetworkRequest request = ReflectionHelpers.getField(e.getValue(), "request");
            if (request == null || !(request.getNetworkSpecifier() instanceof WifiNetworkSpecifier)
                    || joined.contains(e.getKey())) {
                continue;
            }
            WifiNetworkSpecifier wanted = (WifiNetworkSpecifier) request.getNetworkSpecifier();
            for (ScanResult ap : accessPoints) {
                if (wanted.ssidPatternMatcher.match(ap.SSID)) {
                    System.out.println("> wifi joined " + ap.SSID);
                    joined.add(e.getKey());
                    e.getKey().onAvailable(ShadowNetwork.newInstance(100 + joined.size()));
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /** The network requests and callbacks that the app registered, in Robolectric's ConnectivityManager. */
    private static Map<ConnectivityManager.NetworkCallback, Object> networkCallbacks() {
        return ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
    }

    private void toasts() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            Toast t = shown.get(toastsSeen);
            Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            if (text == null && t.getView() != null) {
                text = String.join(" / ", Screen.texts(t.getView()));
            }
            System.out.println("! toast: " + text);
        }
    }

    static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append(intent.getAction() == null ? "" : intent.getAction());
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(' ').append(intent.getType());
        }
        if (intent.getComponent() != null) {
            sb.append(' ').append(intent.getComponent().flattenToShortString());
        }
        return sb.toString().trim();
    }
}
