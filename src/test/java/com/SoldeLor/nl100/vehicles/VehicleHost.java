package com.SoldeLor.nl100.vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.service.VehicleService;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.Screen;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse2;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.gson.Gson;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The user of the vehicle lists on the start command's host (host.AppHost): lays out what the
 * store installs, logs the device in, taps what the screen shows and waits for it.
 */
final class VehicleHost {

    private static final String DATA = "stubs/server/data/";

    final AppHost host;

    /** A new app process: real run mode, no session running, nothing of an earlier test's app. */
    VehicleHost() {
        Collection<?> delegates = ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
        delegates.clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(VehicleService.class, "sInstance", null);
        SettingActivity.TYPE_RUN_MODE = 0;
        RunEnvironmentSetting.isbDemo = false;
        RunEnvironmentSetting.isStartDiagnose = false;
        host = new AppHost();
    }

    /**
     * Lays out the stand-in server's base data and the vehicle folders of the codes as the store
     * unpacks them (under the serial logged in, if any).
     */
    static void install(String... codes) throws IOException {
        copy(new File(DATA + "basedata/BASEDATA/Diagnosis/Data"), new File(AppFilePath.getPath(6)));
        for (String code : codes) {
            copy(new File(DATA + "packages/" + code + "/Diagnosis/SCAN/" + code), new File(AppFilePath.getPath(5), code));
        }
    }

    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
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
        CommCache.saveToken(host.app, login.getData().getToken());
        CommCache.saveProduct(host.app, login.getData().getProductCode());
        PreferencesUtil.setSerPreferences(host.app, serial);
        PreferencesUtil.setPassPreferences(host.app, password);
        FlApplication.sToken = login.getData().getToken();
    }

    /** Starts the app from its launcher and waits for the home screen. */
    void launch() {
        host.launch();
        waitFor("the home screen", () -> top() instanceof MainActivity);
    }

    Activity top() {
        return host.top();
    }

    /**
     * Whether the top window (a dialog over the activity, else the activity) shows the text on
     * the page that each pager around it shows, not on a page beside it.
     */
    boolean shows(String text) {
        if (top() == null) {
            return false;
        }
        for (View found : Screen.byText(Screen.topWindow(top()), text)) {
            if (onShownPage(found)) {
                return true;
            }
        }
        return false;
    }

    private static boolean onShownPage(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) v.getParent();
                int page = ReflectionHelpers.getField(v.getLayoutParams(), "position");
                if (!((ViewPager.LayoutParams) v.getLayoutParams()).isDecor && page != pager.getCurrentItem()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Waits until the activity of that class is on top and shows the text. */
    void waitFor(Class<? extends Activity> screen, String text) {
        waitFor(screen.getSimpleName() + " showing " + text, () -> screen.isInstance(top()) && shows(text));
    }

    /** Lets time pass for the looper and the app's threads until done holds; fails after 15 s. */
    void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        host.settle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; shown: "
                        + (top() == null ? "nothing" : top().getClass().getSimpleName() + " "
                        + Screen.texts(Screen.topWindow(top()))));
            }
            try {
                host.waitFor(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the view showing the text (one scrolled out of sight, like a tab, too): its row of a
     * list or grid, or its first clickable view up.
     */
    void tap(String text) {
        waitFor("\"" + text + "\"", () -> top() != null && !Screen.byText(Screen.topWindow(top()), text).isEmpty());
        View v = Screen.byText(Screen.topWindow(top()), text).get(0);
        while (true) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.isClickable() || !(parent instanceof View)) {
                v.performClick();
                break;
            }
            v = (View) parent;
        }
        host.settle();
    }

    /** Taps the view with that id in the top window. */
    void tap(int id) {
        waitFor("view " + id, () -> top() != null && !Screen.byId(Screen.topWindow(top()), id).isEmpty());
        Screen.byId(Screen.topWindow(top()), id).get(0).performClick();
        host.settle();
    }

    void type(int id, String text) {
        List<View> found = Screen.byId(Screen.topWindow(top()), id);
        ((EditText) found.get(0)).setText(text);
        host.settle();
    }

    /** The back key, to the top window. */
    void back() {
        View window = Screen.topWindow(top());
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
    }

    /** Leaves a session from its first menu, which shows the entry, and waits for the screen below. */
    void leaveSession(String entry, Class<? extends Activity> below) {
        waitFor("the first menu", () -> shows(entry));
        back();
        waitFor("the end of the session", () -> below.isInstance(top()) && !RunEnvironmentSetting.isStartDiagnose);
    }
}
