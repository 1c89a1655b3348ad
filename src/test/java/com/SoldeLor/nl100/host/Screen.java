package com.SoldeLor.nl100.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.SoldeLor.nl100.view.WordImageButton;
import com.SoldeLor.nl100.view.WordImageView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What the user sees: the windows of the top activity (its own, then the dialogs and popups shown
 * over it), the views and texts in them, and the screen drawn into a PNG.
 */
public final class Screen {

    private Screen() {
    }

    /** The shown windows of an activity, bottom first: the activity's own, then dialogs and popups. */
    static List<View> windows(Activity activity) {
        List<View> result = new ArrayList<>();
        if (activity == null) {
            return result;
        }
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : new ArrayList<>(roots)) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && owner(root) == activity) {
                result.add(root);
            }
        }
        View decor = activity.getWindow().getDecorView();
        result.remove(decor);
        result.add(0, decor);
        return result;
    }

    /** The window that takes the user's input: a dialog or popup over the activity, else the activity's. */
    public static View topWindow(Activity activity) {
        List<View> w = windows(activity);
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }

    /** The activity a window belongs to, from the context of its window or of its views. */
    static Activity owner(View root) {
        try {
            Window window = ReflectionHelpers.getField(root, "mWindow");
            Activity a = activity(window.getContext());
            if (a != null) {
                return a;
            }
        } catch (RuntimeException notADecorView) {
            // a popup's window: its views' context tells
        }
        View v = root;
        for (int depth = 0; v != null && depth < 4; depth++) {
            Activity a = activity(v.getContext());
            if (a != null) {
                return a;
            }
            v = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0) : null;
        }
        return null;
    }

    private static Activity activity(Context c) {
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        return null;
    }

    /** Whether the user can see the view: shown, and some of it inside the window. */
    static boolean visible(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /** The views in a window with that id, those that the user sees first. */
    public static List<View> byId(View root, int id) {
        List<View> all = new ArrayList<>();
        collect(root, v -> v.getId() == id, all);
        return seenFirst(all);
    }

    /** The views in a window that show this text (as written in the app, or as shown), word buttons last. */
    public static List<View> byText(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, v -> v instanceof TextView && text.equals(shown((TextView) v)), all);
        collect(root, v -> v instanceof TextView && !all.contains(v) && text.equals(String.valueOf(((TextView) v).getText())), all);
        collect(root, v -> v instanceof TextView && !all.contains(v) && text.equalsIgnoreCase(shown((TextView) v).trim()), all);
        collect(root, v -> text.equals(word(v)), all);
        return seenFirst(all);
    }

    private static void collect(View v, Predicate<View> m, List<View> out) {
        if (m.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), m, out);
            }
        }
    }

    private static List<View> seenFirst(List<View> views) {
        List<View> result = new ArrayList<>();
        for (View v : views) {
            if (visible(v)) {
                result.add(v);
            }
        }
        for (View v : views) {
            if (!result.contains(v) && v.isShown()) {
                result.add(v);
            }
        }
        return result;
    }

    /** The first shown view in a window that shows exactly this text (any shown view for ""), or null. */
    public static View find(View view, String text) {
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

    /** The showing dialog, the last shown first, whose window passes the test; or null. */
    public static Dialog dialog(Predicate<View> shows) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && shows.test(d.getWindow().getDecorView())) {
                return d;
            }
        }
        return null;
    }

    /** The clickable view that a tap on the middle of a view reaches, the innermost first; or null. */
    static View clickableAt(View view) {
        return clickableAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static View clickableAt(View v, float x, float y) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x + g.getScrollX() - c.getLeft();
                float cy = y + g.getScrollY() - c.getTop();
                if (c.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
                    View hit = clickableAt(c, cx, cy);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        return v.isClickable() ? v : null;
    }

    /** The outermost clickable view in a view (the view itself first), breadth first; or null. */
    static View firstClickable(View view) {
        List<View> queue = new ArrayList<>();
        queue.add(view);
        for (int i = 0; i < queue.size(); i++) {
            View v = queue.get(i);
            if (v.isClickable() && v.getVisibility() == View.VISIBLE) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    queue.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return null;
    }

    /** The word that an icon button shows over its art, or null for any other view. */
    static String word(View v) {
        boolean button = v instanceof WordImageView || v instanceof WordImageButton;
        return button ? String.valueOf(v.getContentDescription()) : null;
    }

    /** The text as the user sees it (capitals, password dots). */
    static String shown(TextView tv) {
        CharSequence text = tv.getText();
        TransformationMethod tm = tv.getTransformationMethod();
        if (tm != null && text != null) {
            text = tm.getTransformation(text, tv);
        }
        return text == null ? "" : text.toString();
    }

    /** Every text that the user sees in a window, one an item, in the views' order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        texts(root, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && visible(v)) {
            TextView tv = (TextView) v;
            String text = shown(tv).trim();
            String id = idName(v);
            if (v instanceof EditText) {
                String hint = tv.getHint() == null ? "" : tv.getHint().toString();
                out.add("[edit" + (id.isEmpty() ? "" : " " + id) + "] "
                        + (text.isEmpty() ? "(hint) " + hint : text));
            } else if (v instanceof CompoundButton) {
                out.add((((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text + tag(id));
            } else if (!text.isEmpty()) {
                out.add(text + tag(id));
            }
        } else if (word(v) != null && visible(v)) {
            out.add(word(v) + tag(idName(v)));
        } else if (!(v instanceof ViewGroup) && v.isClickable() && visible(v) && !idName(v).isEmpty()) {
            out.add("[" + idName(v) + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    private static String tag(String id) {
        return id.isEmpty() ? "" : "  #" + id;
    }

    /** The id's name (android ids with their "android:" prefix), or "" for none. */
    static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return "";
        }
        try {
            String pkg = v.getResources().getResourcePackageName(id);
            String name = v.getResources().getResourceEntryName(id);
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Draws the activity's window and the windows over it, as the screen shows them, into a PNG. */
    static void savePng(Activity activity, File file) throws IOException {
        List<View> windows = windows(activity);
        View decor = windows.get(0);
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams lp = window.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) window.getLayoutParams() : new WindowManager.LayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
            }
            int gravity = lp.gravity == 0 ? Gravity.CENTER : lp.gravity;
            Rect frame = new Rect();
            Gravity.apply(gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
