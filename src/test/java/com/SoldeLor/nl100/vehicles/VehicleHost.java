package com.SoldeLor.nl100.vehicles;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.Screen;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The user of the vehicle lists on the start command's host (host.AppHost): lays out what the
 * store installs, taps what the top window shows and waits for it.
 */
final class VehicleHost extends AppHost {

    private static final String DATA = "stubs/server/data/";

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

    /** Starts the app from its launcher and waits for the home screen. */
    @Override
    public void launch() {
        super.launch();
        waitFor("the home screen", () -> top() instanceof MainActivity);
    }

    /**
     * Whether the top window (a dialog over the activity, else the activity) shows the text on
     * the page that each pager around it shows, not on a page beside it.
     */
    @Override
    public boolean shows(String text) {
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

    /**
     * Taps the view showing the text (one scrolled out of sight, like a tab, too): its row of a
     * list or grid, or its first clickable view up.
     */
    @Override
    public void tap(String text) {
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
        settle();
    }

    /** Taps the view with that id in the top window. */
    @Override
    public void tap(int id) {
        waitFor("view " + id, () -> top() != null && !Screen.byId(Screen.topWindow(top()), id).isEmpty());
        Screen.byId(Screen.topWindow(top()), id).get(0).performClick();
        settle();
    }

    @Override
    public void type(int id, String text) {
        List<View> found = Screen.byId(Screen.topWindow(top()), id);
        ((EditText) found.get(0)).setText(text);
        settle();
    }

    /** The back key, to the top window. */
    @Override
    public void back() {
        View window = Screen.topWindow(top());
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Leaves a session from its first menu, which shows the entry, and waits for the screen below. */
    void leaveSession(String entry, Class<?> below) {
        waitFor("the first menu", () -> shows(entry));
        back();
        waitFor("the end of the session", () -> below.isInstance(top()) && !RunEnvironmentSetting.isStartDiagnose);
    }
}
