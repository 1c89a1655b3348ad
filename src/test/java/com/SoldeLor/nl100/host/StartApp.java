package com.SoldeLor.nl100.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer;

/**
 * The app's start command (the host's part, with Robolectric as the host): starts the stand-ins
 * that exist, launches the manifest's launcher activity, and follows the action file named by
 * -Dactions (one action a line: tap id-name | tap "text" | type id-name text | item id-name n |
 * hold id-name [n] | swipe id-name [n] | back | wait ms | picture file | shot name; # starts a
 * comment; {code:account} stands for the verification code that the stand-in server last sent to
 * the account). With no file it lets the splash pass and takes one shot. Run: mvn -q test
 * -Dtest=StartApp -Dactions=file; -Dlocale=zh-rCN sets the phone's language (English without);
 * -Dlogcat=true also prints the app's log. It is excluded from the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp")
public class StartApp {

    /** The stand-ins for the outside parts; each one whose class exists is started (static start()). */
    private static final String[] STAND_INS = {
            "standin.server.StandInServer",
            "standin.vci.StandInVci",
            "standin.vci.StandInVciBle",
            "standin.broker.StandInBroker",
    };

    /** {code:account} in an action: the verification code that the stand-in server last sent to the account. */
    private static final Pattern CODE = Pattern.compile("\\{code:([^}]+)}");

    private AppHost host;
    private int line;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.out;
        }
        List<Class<?>> started = startStandIns();
        try {
            host = new AppHost();
            host.launch();
            String file = System.getProperty("actions", "");
            if (file.isEmpty()) {
                String launcher = host.top().getClass().getName();
                for (int t = 0; t < 15_000 && host.top() != null
                        && host.top().getClass().getName().equals(launcher); t += 100) {
                    host.waitFor(100);
                }
                host.waitFor(1000);
                shot("start");
            } else {
                for (String text : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                    line++;
                    text = text.trim();
                    if (text.isEmpty() || text.startsWith("#")) {
                        continue;
                    }
                    System.out.println(line + ": " + text);
                    act(codes(text));
                    host.settle();
                }
            }
        } finally {
            for (int i = started.size() - 1; i >= 0; i--) {
                started.get(i).getMethod("stop").invoke(null);
            }
        }
    }

    private static List<Class<?>> startStandIns() throws Exception {
        List<Class<?>> started = new ArrayList<>();
        for (String name : STAND_INS) {
            Class<?> c;
            try {
                c = Class.forName(name);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            try {
                c.getMethod("start").invoke(null);
            } catch (InvocationTargetException e) {
                // e.g. its port is taken by one that runs already
                System.out.println("! stand-in " + c.getSimpleName() + " did not start: " + e.getCause());
                continue;
            }
            System.out.println("stand-in " + c.getSimpleName() + " started");
            started.add(c);
        }
        return started;
    }

    private void act(String text) throws Exception {
        String[] w = text.split("\\s+", 3);
        String verb = w[0];
        if (verb.equals("tap") && w.length >= 2) {
            String arg = text.substring(3).trim();
            if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
                tapText(arg.substring(1, arg.length() - 1));
            } else {
                click(view(arg));
            }
        } else if (verb.equals("type") && w.length >= 2) {
            View v = view(w[1]);
            if (!(v instanceof EditText)) {
                fail(w[1] + " is no text field");
            }
            String value = w.length > 2 ? unquote(w[2]) : "";
            v.requestFocus();
            ((EditText) v).setText(value);
            ((EditText) v).setSelection(value.length());
        } else if (verb.equals("item") && w.length == 3) {
            item(view(w[1]), Integer.parseInt(w[2]));
        } else if (verb.equals("hold") && w.length >= 2) {
            host.hold(row(view(w[1]), w.length == 3 ? Integer.parseInt(w[2]) : -1));
        } else if (verb.equals("swipe") && w.length >= 2) {
            host.swipe(row(view(w[1]), w.length == 3 ? Integer.parseInt(w[2]) : -1));
        } else if (verb.equals("back") && w.length == 1) {
            back();
        } else if (verb.equals("wait") && w.length == 2) {
            host.waitFor(Long.parseLong(w[1]));
        } else if (verb.equals("picture") && w.length >= 2) {
            picture(new File(unquote(text.substring(7).trim())));
        } else if (verb.equals("shot") && w.length == 2) {
            shot(w[1]);
        } else {
            fail("unknown action");
        }
    }

    /** The action with each {code:account} replaced by the code sent to the account (waited for). */
    private String codes(String text) {
        Matcher m = CODE.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String account = m.group(1);
            host.waitFor("a verification code sent to " + account,
                    () -> StandInServer.lastVerificationCode(account) != null);
            m.appendReplacement(out, Matcher.quoteReplacement(StandInServer.lastVerificationCode(account)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private View window() {
        Activity top = host.top();
        if (top == null) {
            fail(host.topEntry() == null ? "the app is closed" : "an app outside this one is on top: "
                    + host.topEntry().name());
        }
        return Screen.topWindow(top);
    }

    /** The view with that id name (the app's, or android:name) in the top window. */
    private View view(String idName) {
        View root = window();
        String pkg = host.app.getPackageName();
        String name = idName;
        if (name.startsWith("android:id/") || name.startsWith("android:")) {
            pkg = "android";
            name = name.substring(name.lastIndexOf(name.contains("/") ? '/' : ':') + 1);
        }
        int id = host.app.getResources().getIdentifier(name, "id", pkg);
        if (id == 0) {
            fail("no id named " + idName);
        }
        List<View> found = Screen.byId(root, id);
        if (found.isEmpty()) {
            fail("no shown view " + idName + " in the top window");
        }
        return found.get(0);
    }

    private void click(View v) {
        if (!v.isEnabled()) {
            System.out.println("  (" + Screen.idName(v) + " is disabled: the tap does nothing)");
            return;
        }
        v.performClick();
    }

    /**
     * Taps the view showing the text: its first clickable view up the tree; or, in a row of a list,
     * a finger on the text, as the list takes it.
     */
    private void tapText(String text) {
        List<View> found = Screen.byText(window(), text);
        if (found.isEmpty()) {
            fail("no shown view shows \"" + text + "\"");
        }
        View v = found.get(0);
        while (v != null) {
            ViewParent parent = v.getParent();
            if (v.hasOnClickListeners()) {
                click(v);
                return;
            }
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
                if (!Screen.visible(found.get(0))) {
                    fail("\"" + text + "\" is outside the screen");
                }
                host.touch(found.get(0));
                return;
            }
            if (v.isClickable() || parent == null || !(parent instanceof View)) {
                click(v);
                return;
            }
            v = (View) parent;
        }
    }

    /**
     * Clicks row n of a list, grid or recycler view as a tap on it does: a clickable view in its
     * middle takes the tap, else the list's item click, else the row's outermost clickable view
     * when the list has no item click. A spinner selects item n.
     */
    private void item(View v, int n) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            if (rv.findViewHolderForAdapterPosition(n) == null) {
                rv.scrollToPosition(n);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                fail("row " + n + " of " + Screen.idName(v) + " is not there");
            }
            View hit = Screen.clickableAt(holder.itemView);
            if (hit == null) {
                hit = Screen.firstClickable(holder.itemView);
            }
            click(hit != null ? hit : holder.itemView);
        } else if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            if (adapter == null || n >= adapter.getCount()) {
                fail("row " + n + " of " + Screen.idName(v) + " is not there");
            }
            if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
                list.setSelection(n);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            if (row == null) {
                row = adapter.getView(n, null, list);
            }
            View hit = Screen.clickableAt(row);
            if (hit == null && list.getOnItemClickListener() == null && !(list instanceof ExpandableListView)) {
                hit = Screen.firstClickable(row);
            }
            if (hit != null) {
                click(hit);
            } else {
                list.performItemClick(row, n, adapter.getItemId(n));
            }
        } else {
            fail(Screen.idName(v) + " is no list");
        }
    }

    /** Row n of a list or grid, scrolled into view; the view itself for n < 0. */
    private View row(View v, int n) {
        if (n < 0) {
            return v;
        }
        if (!(v instanceof AdapterView)) {
            fail(Screen.idName(v) + " is no list");
        }
        AdapterView<?> list = (AdapterView<?>) v;
        if (n >= list.getCount()) {
            fail("row " + n + " of " + Screen.idName(v) + " is not there");
        }
        if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
            list.setSelection(n);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    /** The back key: to the top window (a dialog or popup first), or to the outside app on top. */
    private void back() {
        AppHost.Entry top = host.topEntry();
        if (top == null) {
            fail("the app is closed");
        }
        if (top.controller == null) {
            host.finish(top, true);
            return;
        }
        View root = window();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Answers the camera or gallery that the app started last with the picture in file. */
    private void picture(File file) throws Exception {
        if (!file.isFile()) {
            fail("no picture file " + file);
        }
        AppHost.Entry outside = null;
        for (int i = host.stack.size() - 1; i >= 0 && outside == null; i--) {
            AppHost.Entry e = host.stack.get(i);
            String action = e.controller == null ? String.valueOf(e.intent.getAction()) : "";
            if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(Intent.ACTION_GET_CONTENT)
                    || action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_OPEN_DOCUMENT)) {
                outside = e;
            }
        }
        if (outside == null) {
            fail("the app started no camera or gallery");
        }
        Intent data = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(outside.intent.getAction())) {
            Uri output = outside.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                Bitmap full = BitmapFactory.decodeFile(file.getPath());
                data.putExtra("data", Bitmap.createScaledBitmap(full, 160, 160 * full.getHeight() / full.getWidth(), true));
            } else {
                try (OutputStream out = host.app.getContentResolver().openOutputStream(output)) {
                    Files.copy(file.toPath(), out);
                }
                data = null;
            }
        } else {
            data.setData(Uri.fromFile(file.getAbsoluteFile()));
        }
        outside.resultCode = Activity.RESULT_OK;
        outside.resultData = data;
        host.finish(outside, true);
    }

    /** Prints the top activity and every text that the user sees, and saves the screen as a PNG. */
    private void shot(String name) throws Exception {
        host.settle();
        AppHost.Entry top = host.topEntry();
        if (top == null) {
            System.out.println("== " + name + ": the app is closed");
            return;
        }
        if (top.controller == null) {
            System.out.println("== " + name + ": " + top.name());
            return;
        }
        Activity activity = top.activity();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        for (String t : Screen.texts(Screen.topWindow(activity))) {
            System.out.println("  " + t);
        }
        File png = new File(System.getProperty("buildDir", "target"), "screens/" + name + ".png");
        Screen.savePng(activity, png);
        System.out.println("  -> " + png.getPath());
    }

    private void fail(String why) {
        Activity top = host.top();
        if (top != null) {
            System.out.println("== " + top.getClass().getSimpleName() + " (at the failed action)");
            for (String t : Screen.texts(Screen.topWindow(top))) {
                System.out.println("  " + t);
            }
        }
        throw new AssertionError("action file line " + line + ": " + why);
    }
}
