package com.SoldeLor.nl100.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.InitializationActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse2;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the store tests under Robolectric, as Android does it: activities that the
 * app starts are launched on one task, finished ones leave it, started services are created,
 * and time passes on the main looper while downloads run on their threads. Also what the user does:
 * tap, wait, go back.
 */
final class StoreHost {

    private static final long STEP_MS = 20;

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();

    /** Retrofit's platform before this host set Android's. */
    private final Object jvmPlatform;

    /**
     * A new app process: no vehicle table of an earlier test's app, storage with room, and
     * Retrofit handing the answers of the app's own clients to the main thread as on Android.
     */
    StoreHost() {
        jvmPlatform = AppHost.setRetrofitPlatform(ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "retrofit2.Platform$Android")));
        ReflectionHelpers.setStaticField(VehicleService.class, "sInstance", null);
        SettingActivity.TYPE_RUN_MODE = 0;
        RunEnvironmentSetting.isbDemo = false;
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Gives Retrofit back the platform it found in this JVM. */
    void close() {
        AppHost.setRetrofitPlatform(jvmPlatform);
    }

    /** Logs the device in at the stand-in server and keeps what LoginActivity keeps of it. */
    void logIn(String serial, String password) {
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

    /** Starts the app from its launcher and waits for the home screen. */
    MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch);
        stack.add(splash);
        splash.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return waitFor(MainActivity.class, "");
    }

    /**
     * From the home screen's store button to the store: on first use the base data is fetched
     * first (the forced update dialog, then InitializationActivity, back to the home screen).
     */
    StoreActivity openStore() {
        tap(R.id.btn_store);
        String update = app.getString(R.string.check_base_data_go_to_update2);
        waitFor("the base data check", () -> top() instanceof StoreActivity || dialog(update) != null);
        if (dialog(update) != null) {
            tapDialog(update, R.id.btn_common_dialog_double_right);
            waitFor(InitializationActivity.class, "");
            waitFor(MainActivity.class, "");
            tap(R.id.btn_store);
        }
        return waitFor(StoreActivity.class, "Demo Motors");
    }

    /** Back from the store to the home screen, confirming when it counts a download as running. */
    MainActivity leaveStore() {
        back();
        String quit = app.getString(R.string.do_you_quit);
        if (dialog(quit) != null) {
            tapDialog(quit, R.id.btn_common_dialog_double_right);
        }
        return waitFor(MainActivity.class, "");
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Waits for the stand-in server's log line of a request, e.g. "GET host/path -> 200". */
    void waitForRequest(String line) {
        waitFor(line, () -> StandInServer.requests().contains(line));
    }

    /** Waits for the latest toast to show the string. */
    void waitForToast(int text) {
        String shown = app.getString(text);
        waitFor("toast " + shown, () -> shown.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a screen of the class on top, showing the text. */
    <T extends Activity> T waitFor(Class<T> screen, String text) {
        waitFor(screen.getSimpleName() + " with " + text, () -> screen.isInstance(top()) && shows(text));
        return screen.cast(top());
    }

    /** Whether the top screen, or a dialog over it, shows the text. */
    boolean shows(String text) {
        return find(top().getWindow().getDecorView(), text) != null || dialog(text) != null;
    }

    /**
     * Taps the text on a dialog or else on the top screen: the click goes to the nearest
     * clickable view around it, or to the row of its list.
     */
    void tap(String text) {
        waitFor(text, () -> shows(text));
        Dialog dialog = dialog(text);
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        click(find(root, text));
    }

    /** Taps the shown view with the id on the top screen. */
    void tap(int id) {
        View view = shown(top().getWindow().getDecorView(), id);
        if (view == null) {
            fail("no shown view " + app.getResources().getResourceEntryName(id) + " on " + top());
        }
        view.performClick();
        settle();
    }

    void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
        settle();
    }

    /** Taps the view with the id in the list row that shows the text. */
    void tapInRow(String text, int id) {
        inRow(text, id).performClick();
        settle();
    }

    /** The view with the id in the list row that shows the text. */
    View inRow(String text, int id) {
        waitFor(text, () -> find(top().getWindow().getDecorView(), text) != null);
        View row = find(top().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView || row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** Taps the view with the id on the dialog that shows the text. */
    void tapDialog(String text, int id) {
        waitFor("dialog " + text, () -> dialog(text) != null);
        dialog(text).findViewById(id).performClick();
        settle();
    }

    /** The back key. */
    void back() {
        top().onBackPressed();
        settle();
    }

    private void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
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

    /**
     * Lets time pass, on the main looper as for the download threads, until done holds; fails
     * after 20 s.
     */
    void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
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

    /** Runs what is due on the main looper and launches and finishes activities as Android does. */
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
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    if (!stopped.remove(gone)) {
                        gone.pause().stop();
                    }
                    gone.destroy();
                    if (i == stack.size() && !stack.isEmpty()) {
                        ActivityController<? extends Activity> below = stack.get(i - 1);
                        if (stopped.remove(below)) {
                            below.restart();
                        }
                        below.resume();
                    }
                    changed = true;
                }
            }
        }
    }

    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        try {
            Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            for (Service s : services) {
                if (cls.isInstance(s)) {
                    s.onStartCommand(intent, 0, 1);
                    return;
                }
            }
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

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
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.pause().stop();
            stopped.add(below);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
    }

    /** The shown dialog that shows the text, null when none does. */
    static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /** The shown text view with the text (any shown view for ""), or null. */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text.isEmpty() || view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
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
