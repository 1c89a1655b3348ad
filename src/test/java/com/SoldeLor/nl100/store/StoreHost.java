package com.SoldeLor.nl100.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.InitializationActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.host.AppHost;
import com.SoldeLor.nl100.host.Screen;

import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The user of the store on the start command's host (host.AppHost), while downloads run on their
 * threads: opens and leaves the store, taps in its rows and dialogs, and waits for the server.
 */
final class StoreHost extends AppHost {

    /** The app may use the phone's storage; waits fail after 20 s. */
    StoreHost() {
        super(20, 20_000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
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

    /** Waits for the stand-in server's log line of a request, e.g. "GET host/path -> 200". */
    void waitForRequest(String line) {
        waitFor(line, () -> StandInServer.requests().contains(line));
    }

    /** Waits for the latest toast to show the string. */
    void waitForToast(int text) {
        String shown = app.getString(text);
        waitFor("toast " + shown, () -> shown.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the view with the id in the list row that shows the text. */
    void tapInRow(String text, int id) {
        inRow(text, id).performClick();
        settle();
    }

    /** The view with the id in the list row that shows the text. */
    View inRow(String text, int id) {
        waitFor(text, () -> Screen.find(top().getWindow().getDecorView(), text) != null);
        View row = Screen.find(top().getWindow().getDecorView(), text);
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
}
