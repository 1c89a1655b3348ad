/*
 * Drives the home screen's Query page under Robolectric and follows each tool into the screen it
 * starts. The tools are the trouble-code list filtered by typed text, the web look-up whose
 * address depends on the search-engine setting, the dictionary page, and the VIN query with its
 * specification, recall, bulletin, history and scanner screens. Every screen is reached from a
 * newly built MainActivity: the started Intent is read with shadowOf and the next activity is
 * built from it, so screens are chained by hand. The VIN look-ups reach a StandInServer started
 * once for the class, and waitUntil runs the main looper while each answer arrives.
 */
package com.SoldeLor.nl100.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BulletinsActivity;
import com.SoldeLor.nl100.activity.BulletinsDetailActivity;
import com.SoldeLor.nl100.activity.CaptureActivity;
import com.SoldeLor.nl100.activity.CarInquireActivity;
import com.SoldeLor.nl100.activity.DTCQueryActivity;
import com.SoldeLor.nl100.activity.DTCWebQueryActivity;
import com.SoldeLor.nl100.activity.DictionaryNetActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.RecallsActivity;
import com.SoldeLor.nl100.activity.RecallsDetailActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.activity.VehicleSpecificationsActivity;
import com.SoldeLor.nl100.activity.VinReportActivity;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.android.material.tabs.TabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The query tools of the home screen: trouble codes from the bundled database and the web, the
 * online dictionary, and the VIN look-up against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupsTest {

    /**
     * The server answers this VIN with the Demo Motors 2024 vehicle the assertions expect, and the
     * history test expects to find it in the VIN history afterwards.
     */
    private static final String VIN = "1STND1NV5RA000001";

    /**
     * Started once for the whole class because several tests query it, so it is running before any
     * CarInquireActivity sends a look-up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Stops the server after the last test so it does not outlive the class.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * The other tests open tools by the grid positions 0, 1 and 2 checked here, so reordering the
     * grid breaks them as well as this test.
     */
    @Test
    public void homeQueryPageOffersTheThreeTools() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tl_main);
        // The last tab, found with getTabCount() - 1, must be Query; queryGrid relies on the same
        // last position in the ViewPager.
        assertEquals("Query", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        AdapterView<?> grid = queryGrid(home);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("DTC query", rowText(grid, 0, R.id.tv_name));
        assertEquals("Dictionary", rowText(grid, 1, R.id.tv_name));
        assertEquals("VIN query", rowText(grid, 2, R.id.tv_name));
    }

    @Test
    public void typedCodeShowsItsDescriptionFromTheDatabase() {
        DTCQueryActivity dtc = openTool(0, DTCQueryActivity.class);
        ListView list = dtc.findViewById(R.id.lv_dtcquery_content);
        // With the field empty the adapter holds all seven codes of the English table.
        assertEquals(7, list.getAdapter().getCount());

        ((TextView) dtc.findViewById(R.id.cedt_dtcquery_input_faultcode)).setText("p0300");

        // Setting the text filters the list at once, with no button press; the lower-case p0300
        // still finds P0300.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("P0300", rowText(list, 0, R.id.tv_dtcquery_id));
        assertEquals("General", rowText(list, 0, R.id.tv_dtcquery_vehicle));
        // Only the end of the description is compared, so whatever text precedes it does not
        // affect the result.
        assertTrue(rowText(list, 0, R.id.tv_dtcquery_description)
                .endsWith("Random/Multiple Cylinder Misfire Detected"));
    }

    @Test
    public void webLookUpLoadsTheAddressBuiltForTheCodeWithTheChosenEngine() {
        // The first look-up runs with the engine that is set before any choice is made in
        // Settings.
        assertEquals("https://www.google.com/search?q=trouble code P0420", webLookUp("P0420"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settings is reached through the home menu entry whose text matches the settings label,
        // as a user would reach it.
        SettingActivity settings = next(home, SettingActivity.class, menuEntry(home, R.string.settings));
        settings.findViewById(R.id.ll_search_engine).performClick();
        ListView engines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id 1 pick the second engine; performItemClick passes the freshly built row,
        // position and id on to the list's click listener.
        engines.performItemClick(engines.getAdapter().getView(1, null, engines), 1, 1);

        // The same code now gives another address, so the engine choice survives into a newly
        // opened DTCWebQueryActivity.
        assertEquals("https://www.baidu.com/s?wd=\u6545\u969c\u7801P0420", webLookUp("P0420"));
    }

    @Test
    public void dictionaryLoadsTheTranslator() {
        DictionaryNetActivity dictionary = openTool(1, DictionaryNetActivity.class);
        WebView web = dictionary.findViewById(R.id.web_dic_content);
        // shadowOf records the last URL given to loadUrl, so this checks the page the dictionary
        // opens with no user input.
        assertEquals("https://translate.google.com/#auto/en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void vinShowsSpecificationsRecallsAndBulletinsFromTheService() {
        // Each detail screen is started by CarInquireActivity itself, so inquire stays the source
        // screen for all three next() calls.
        CarInquireActivity inquire = openTool(2, CarInquireActivity.class);
        lookUp(inquire, VIN);
        assertEquals("Demo Motors", text(inquire, R.id.tv_model_vehicle_info_activity));
        assertEquals("2024", text(inquire, R.id.tv_year_vehicle_info_activity));

        VehicleSpecificationsActivity specs = next(inquire, VehicleSpecificationsActivity.class,
                inquire.findViewById(R.id.ll_vehicle_specifications_vehicle_info_activity));
        ListView rows = specs.findViewById(R.id.lv_vehicle_specifications_vehicle_activity);
        // Eight specification rows come back and the engine is row 4, so the order of the server's
        // fields decides these indexes.
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Engine", rowText(rows, 4, R.id.tv_name));
        assertEquals("2.0L I4 petrol", rowText(rows, 4, R.id.tv_value));

        RecallsActivity recalls = next(inquire, RecallsActivity.class,
                inquire.findViewById(R.id.ll_recalls_vehicle_info_activity));
        ExpandableListView recallList = recalls.findViewById(R.id.lv_recalls_activity);
        // Group 0 holds two recalls; child() builds the second one's row from the adapter, and
        // clicking it must start RecallsDetailActivity.
        assertEquals(2, recallList.getExpandableListAdapter().getChildrenCount(0));
        RecallsDetailActivity recall = next(recalls, RecallsDetailActivity.class, child(recallList, 0, 1));
        assertEquals("Rear-view camera image may not display", text(recall, R.id.tv_subject_recalls_detail_activity));
        assertEquals("2024-07-02", text(recall, R.id.tv_date_recalls_detail_activity));

        BulletinsActivity bulletins = next(inquire, BulletinsActivity.class,
                inquire.findViewById(R.id.ll_service_bulletins_vehicle_info_activity));
        ExpandableListView bulletinList = bulletins.findViewById(R.id.lv_bulletins_activity);
        // Bulletins come in two groups; opening child 0 of group 1 checks that a row from the
        // second group carries its own number and summary.
        assertEquals(2, bulletinList.getExpandableListAdapter().getGroupCount());
        BulletinsDetailActivity bulletin = next(bulletins, BulletinsDetailActivity.class, child(bulletinList, 1, 0));
        assertEquals("SB-24-007", text(bulletin, R.id.tv_num_bulletins_detail_activity));
        assertEquals("Replace the telematics module fuse and update its software.",
                text(bulletin, R.id.tv_summary_bulletins_detail_activity));
    }

    @Test
    public void historyAndScannerFillTheVinAndHistoryKeepsEachVinOnce() {
        // The first screen looks the VIN up once and is destroyed, so each round below begins with
        // a new CarInquireActivity.
        ActivityController<CarInquireActivity> first = openToolController(2, CarInquireActivity.class);
        lookUp(first.get(), VIN);
        first.pause().stop().destroy();

        for (int round = 0; round < 2; round++) {
            ActivityController<CarInquireActivity> again = openToolController(2, CarInquireActivity.class);
            CarInquireActivity inquire = again.get();
            inquire.findViewById(R.id.iv_history_vehicle_info_activity).performClick();
            // The history icon starts VinReportActivity; its intent is kept so receiveResult can
            // answer that same request.
            Intent toHistory = shadowOf(inquire).getNextStartedActivity();
            VinReportActivity history = Robolectric.buildActivity(VinReportActivity.class, toHistory).setup().get();
            ListView vins = history.findViewById(R.id.lv_vinreport_activity);
            // There is one row in both rounds, after the look-up and after the first round's pick,
            // so choosing a VIN from history does not add it again.
            assertEquals(1, vins.getAdapter().getCount());
            vins.performItemClick(vins.getAdapter().getView(0, null, vins), 0, 0);
            // Tapping the row sets a result and finishes the history screen; Robolectric does not
            // pass it back, so receiveResult delivers the recorded code and intent by hand.
            assertTrue(history.isFinishing());
            shadowOf(inquire).receiveResult(toHistory, shadowOf(history).getResultCode(),
                    shadowOf(history).getResultIntent());
            assertEquals(VIN, text(inquire, R.id.et_vin_vehicle_info_activity));
            again.pause().stop().destroy();
        }
        // The last VIN is kept for the application in CommCache, so it outlives the destroyed
        // screens.
        assertEquals(VIN, CommCache.getVin(RuntimeEnvironment.getApplication()));

        // CAMERA is granted before the screen opens so the scan icon can start CaptureActivity, as
        // the next assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CarInquireActivity inquire = openTool(2, CarInquireActivity.class);
        inquire.findViewById(R.id.iv_codescan_vehicle_info_activity).performClick();
        Intent toScanner = shadowOf(inquire).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        // The scanner's answer is faked with RESULT_OK and a vin extra; the screen copies it into
        // the field, so lookUp gets null to keep that text and shows the second vehicle.
        shadowOf(inquire).receiveResult(toScanner, Activity.RESULT_OK,
                new Intent().putExtra("vin", "JSTND2CV8PA000002"));
        lookUp(inquire, null);
        assertEquals("Sample Cars", text(inquire, R.id.tv_model_vehicle_info_activity));
    }

    @Test
    public void unknownCodeWarnsAndKeepsTheListAndChineseUiReadsTheChineseTable() {
        DTCQueryActivity dtc = openTool(0, DTCQueryActivity.class);
        ListView list = dtc.findViewById(R.id.lv_dtcquery_content);
        TextView input = dtc.findViewById(R.id.cedt_dtcquery_input_faultcode);
        // The partial code comes first so the list holds its matches when the unknown code is
        // typed.
        input.setText("P04");
        input.setText("P9999");
        assertEquals("No such trouble code", ShadowToast.getTextOfLatestToast());
        // An unmatched code only warns and leaves the previous rows in place instead of emptying
        // the list.
        assertEquals("P0420", rowText(list, 0, R.id.tv_dtcquery_id));
        input.setText("");
        // Clearing the field brings back all seven rows.
        assertEquals(7, list.getAdapter().getCount());

        // With the language preference set to CN, a newly opened screen reads another table, which
        // has two rows.
        PreferencesUtil.setLanguagePreferences(RuntimeEnvironment.getApplication(), "CN");
        dtc = openTool(0, DTCQueryActivity.class);
        list = dtc.findViewById(R.id.lv_dtcquery_content);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(list, 1, R.id.tv_dtcquery_description).endsWith("电子前传感器1性能"));
    }

    @Test
    public void emptyMalformedOrUnknownVinShowsNoVehicle() {
        CarInquireActivity inquire = openTool(2, CarInquireActivity.class);
        View query = inquire.findViewById(R.id.btn_vehicle_info_activity);
        query.performClick();
        // An empty field stops the query with a toast that asks for a VIN.
        assertEquals(inquire.getString(R.string.choose_or_enter_vin), ShadowToast.getTextOfLatestToast());
        ((TextView) inquire.findViewById(R.id.et_vin_vehicle_info_activity)).setText("1STND1NV5RA00001");
        query.performClick();
        assertEquals(inquire.getString(R.string.vin_code_inquiry), ShadowToast.getTextOfLatestToast());

        ((TextView) inquire.findViewById(R.id.et_vin_vehicle_info_activity)).setText("1STND1NV5RA000009");
        query.performClick();
        waitUntil(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(inquire.findViewById(R.id.ll_info_vehicle_info_activity).isShown());
        assertTrue(query.isShown());
    }

    // ---------------------------------------------------------------- helpers

    /** The DTC query list of the home screen, typed code, net icon of the first row: the address loaded. */
    private static String webLookUp(String code) {
        // A new screen is opened on each call, so an engine chosen between two calls is read
        // afresh.
        DTCQueryActivity dtc = openTool(0, DTCQueryActivity.class);
        ((TextView) dtc.findViewById(R.id.cedt_dtcquery_input_faultcode)).setText(code);
        ListView list = dtc.findViewById(R.id.lv_dtcquery_content);
        // Row 0 is built after filtering, so its net icon belongs to the row of the typed code.
        View row = list.getAdapter().getView(0, null, list);
        DTCWebQueryActivity web = next(dtc, DTCWebQueryActivity.class, row.findViewById(R.id.iv_net));
        return shadowOf((WebView) web.findViewById(R.id.web_dtc_content)).getLastLoadedUrl();
    }

    /** Types the VIN (null keeps the field) and queries; waits for the answer. */
    private static void lookUp(CarInquireActivity inquire, String vin) {
        if (vin != null) {
            ((TextView) inquire.findViewById(R.id.et_vin_vehicle_info_activity)).setText(vin);
        }
        inquire.findViewById(R.id.btn_vehicle_info_activity).performClick();
        // The info panel becoming visible marks a successful answer; a look-up that fails leaves
        // it hidden, and waitUntil then fails after 10 seconds.
        waitUntil(() -> inquire.findViewById(R.id.ll_info_vehicle_info_activity).isShown());
    }

    private static <T extends Activity> T openTool(int position, Class<T> type) {
        // Used by tests that never drive the tool screen's lifecycle afterwards.
        return openToolController(position, type).get();
    }

    /** Opens the home screen, goes to its Query page and taps the tool at position. */
    private static <T extends Activity> ActivityController<T> openToolController(int position, Class<T> type) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grid = queryGrid(home);
        // The position is also passed as the id, so the click listener gets the same number
        // whichever of the two it reads.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails at once if the tapped cell started a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the new activity from create through resume, so its views and listeners
        // exist before the caller uses them.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static AdapterView<?> queryGrid(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.vp_main);
        // The Query page is the pager's last; switching to it and idling the main looper lets the
        // pager build that page, and only then is gv_obd_fragment in the view tree.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = home.findViewById(R.id.gv_obd_fragment);
        assertNotNull(grid);
        return grid;
    }

    private static View menuEntry(MainActivity home, int label) {
        ViewGroup menu = home.findViewById(R.id.ll_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Entries are matched by their shown text against the string resource, so each child
            // the loop reaches must be a TextView or the cast throws.
            if (home.getString(label).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu entry " + home.getString(label));
    }

    /** Clicks the view and builds the activity that the click started from the given screen. */
    private static <T extends Activity> T next(Activity from, Class<T> type, View click) {
        click.performClick();
        // getNextStartedActivity removes and returns the oldest recorded intent, so an earlier
        // intent left unread would be returned here instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View child(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A null convertView makes the adapter build a new child view; false says the child is not
        // the last in its group.
        return adapter.getChildView(group, child, false, null, list);
    }

    private static String rowText(AdapterView<?> list, int position, int id) {
        // The row is built anew from the adapter instead of taken from the list's laid-out
        // children, so rows off screen can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitUntil(BooleanSupplier done) {
        // The deadline is 10 seconds from the first call.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each pause, so a condition that never holds fails
            // with timed out instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The pause lets work running off the main thread post its UI update, and idle() then
            // runs that update before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
