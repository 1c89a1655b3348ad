/*
 * Opens the home screen's Language, Settings and About us entries and checks what each screen
 * changes. openFromHome finds a menu entry by its label text, clicks it and builds the activity it
 * starts. pick and confirm answer the dialogs these screens open, idling the main looper after
 * each click. A language change kills the process and restarts through SplashActivity;
 * chooseLanguageAndRestart replays that by rerunning the application's onCreate and building a new
 * home screen. tearDown stops StandInServer and puts back the statics the settings screen changes.
 */
package com.SoldeLor.nl100.account;

import static com.SoldeLor.nl100.account.Ui.tap;
import static com.SoldeLor.nl100.account.Ui.text;
import static com.SoldeLor.nl100.account.Ui.type;
import static com.SoldeLor.nl100.account.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.AboutUsActivity;
import com.SoldeLor.nl100.activity.LanguageActivity;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.activity.SystemActivity;
import com.SoldeLor.nl100.activity.WebViewActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/**
 * The home screen's Language, Settings and About us entries, and what these screens change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final FlApplication app = (FlApplication) RuntimeEnvironment.getApplication();
    /**
     * Replaced after each replayed restart, so openFromHome and lastMenuEntries read the current
     * home screen.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        // Puts VERSION_TYPE back to 1, the run mode to 0 and demo mode off, undoing what
        // settingsChangeSearchEngineRunModeAndChannel sets.
        Config.VERSION_TYPE = 1;
        SettingActivity.TYPE_RUN_MODE = 0;
        RunEnvironmentSetting.isbDemo = false;
    }

    /** Taps the home entry labelled label and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromHome(int label, Class<T> type) {
        // Every menu entry is a TextView child of ll_main_menu, and the one whose text equals the
        // label is clicked; if none matches, nothing starts and the test fails on the intent read
        // below.
        LinearLayout menu = home.findViewById(R.id.ll_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView entry = (TextView) menu.getChildAt(i);
            if (entry.getText().toString().equals(app.getString(label))) {
                entry.performClick();
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The started intent must target type before it is used to build and set up that activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(int which) {
        // Clicks row which of the latest AlertDialog's list; getChildAt finds only rows already
        // laid out, and the idle lets the click's handling run.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Clicks the right-hand button of the app's two-button dialog, the one that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_double_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses the language named languageName on the Language screen, confirms the restart, and
     * starts the app again as the new process does, on the home screen.
     */
    private void chooseLanguageAndRestart(int languageName) {
        LanguageActivity language = openFromHome(R.string.language, LanguageActivity.class);
        ListView list = language.findViewById(R.id.lv_language_activity);
        // Waits until the language list holds its six rows.
        waitFor(() -> list.getCount() == 6);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter rather than taken from the list's children, so each
            // of the six can be matched even if not laid out; the matching row's ll_language is
            // clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_language)).getText().toString().equals(app.getString(languageName))) {
                row.findViewById(R.id.ll_language).performClick();
            }
        }
        confirm();

        // Confirming starts SplashActivity and kills the process, which Robolectric only records.
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clears the recorded kill so the next language change can be checked, then reruns
        // onCreate and builds a new home screen as the restarted process would.
        ShadowProcess.clearKilledProcesses();
        app.onCreate();
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The last three entries of the home screen's menu. */
    private List<String> lastMenuEntries() {
        LinearLayout menu = home.findViewById(R.id.ll_main_menu);
        List<String> texts = new ArrayList<>();
        // With, say, six entries the loop reads children 3, 4 and 5; the menu must hold at least
        // three.
        for (int i = menu.getChildCount() - 3; i < menu.getChildCount(); i++) {
            texts.add(((TextView) menu.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void chosenLanguageIsSavedAndAppliedAfterRestart() {
        // A serial is saved so the Language screen lets a language be chosen;
        // languageWithoutSerialOffersLogin covers the case with none.
        PreferencesUtil.setSerPreferences(app, "nb10000011");
        chooseLanguageAndRestart(R.string.languages_chinese_simplified);
        assertEquals("CN", PreferencesUtil.getLanguagePreferences(app));
        // The menu labels follow the language chosen before the replayed restart.
        assertEquals(Arrays.asList("语言", "设置", "关于我们"), lastMenuEntries());

        chooseLanguageAndRestart(R.string.languages_english);
        assertEquals("EN", PreferencesUtil.getLanguagePreferences(app));
        assertEquals(Arrays.asList("Language", "Settings", "About us"), lastMenuEntries());
    }

    @Test
    public void languageWithoutSerialOffersLogin() {
        // With no serial saved, the Language screen shows the whether_to_login dialog, and
        // confirming it opens LoginActivity.
        LanguageActivity language = openFromHome(R.string.language, LanguageActivity.class);
        waitFor(() -> {
            // There may be no dialog yet, or a different one, so the hint is checked for null, for
            // the expected text and for the dialog showing.
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView hint = latest == null ? null : latest.findViewById(R.id.tv_common_dialog_hint);
            return hint != null && latest.isShowing() && hint.getText().toString().equals(app.getString(R.string.whether_to_login));
        });
        confirm();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(language).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangeSearchEngineRunModeAndChannel() {
        SettingActivity settings = openFromHome(R.string.settings, SettingActivity.class);
        tap(settings, R.id.ll_search_engine);
        // Row 1 of each dialog: Baidu search with query type 1, demo run mode, and version type 0,
        // shown as beta.
        pick(1);
        assertEquals(1, CommCache.getQueryType(app));
        assertEquals(app.getString(R.string.search_type_baidu), text(settings, R.id.tv_search_engine));
        tap(settings, R.id.ll_run_mode);
        pick(1);
        assertTrue(RunEnvironmentSetting.isbDemo);
        assertEquals(app.getString(R.string.dialog_setting_demo), text(settings, R.id.tv_run_mode));
        tap(settings, R.id.ll_version_type);
        pick(1);
        assertEquals(0, Config.VERSION_TYPE);
        assertEquals(app.getString(R.string.history_beta), text(settings, R.id.tv_version_type));

        // The system info and privacy entries only start SystemActivity and WebViewActivity.
        tap(settings, R.id.ll_system_info);
        assertEquals(SystemActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, R.id.ll_yinsizhengce);
        assertEquals(WebViewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Removes account on the settings screen; the app returns home. */
    private void removeAccount(String account, String password) {
        SettingActivity settings = openFromHome(R.string.settings, SettingActivity.class);
        // The removal dialog takes the account and password; after OK, the settings screen
        // finishes once the server confirms, with the success toast.
        tap(settings, R.id.lay_remove_account);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_account)).setText(account);
        ((TextView) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(settings::isFinishing);
        assertEquals(app.getString(R.string.remove_account_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removedAccountsStayRefused() {
        // Both accounts are removed, and a later login with the removed email account is refused
        // with please_register_again.
        removeAccount("demo@example.com", "demo1234");
        removeAccount("13800000001", "phone1234");

        // Bluetooth permissions are granted so the login tap sends the request instead of raising
        // a permission dialog.
        shadowOf(app).grantPermissions(PermissionUtils.BLUETOOTH);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        type(login, R.id.et_account, "demo@example.com");
        type(login, R.id.tv_password, "demo1234");
        tap(login, R.id.btn_login);
        assertEquals(app.getString(R.string.please_register_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOpensAboutUs() {
        AboutUsActivity about = openFromHome(R.string.about_us, AboutUsActivity.class);
        // The About us screen's window is shown once the activity is set up.
        assertTrue(about.getWindow().getDecorView().isShown());
    }
}
