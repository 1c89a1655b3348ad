/*
 * Drives each generic OBD-II function through its own screens under Robolectric, with LinkRig
 * linking the app to StandInVci, and checks what each screen shows, saves or sends. Every test
 * reaches its function the same way: scan connects the home screen and picks the function from the
 * OBD-II dialog, next waits for the intent that was started and builds that screen, and open
 * chains the two. Each screen that is built is kept in screens, so tearDown can destroy them in
 * reverse order before the link is torn down. Assertions read screens through rows and texts,
 * which flatten adapter rows into "|"-separated text, and read saved files through report and
 * frames. setUp resets static database state because static fields outlive a single test.
 */
package com.SoldeLor.nl100.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BatteryActivity;
import com.SoldeLor.nl100.activity.ChooseCarActivity;
import com.SoldeLor.nl100.activity.ClearActivity;
import com.SoldeLor.nl100.activity.DataDetailActivity;
import com.SoldeLor.nl100.activity.FreezeFrameActivity;
import com.SoldeLor.nl100.activity.ImActivity;
import com.SoldeLor.nl100.activity.LiveActivity;
import com.SoldeLor.nl100.activity.LiveCustomActivity;
import com.SoldeLor.nl100.activity.LiveListActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.MilStatusActivity;
import com.SoldeLor.nl100.activity.Mode6Activity;
import com.SoldeLor.nl100.activity.O2SensorActivity;
import com.SoldeLor.nl100.activity.ProtocolActivity;
import com.SoldeLor.nl100.activity.ReadCodesActivity;
import com.SoldeLor.nl100.activity.RepairReportActivity;
import com.SoldeLor.nl100.activity.VehicleInfoActivity;
import com.SoldeLor.nl100.activity.VehicleReportActivity;
import com.SoldeLor.nl100.bean.ProtocolBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.link.LinkRig;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import standin.vci.StandInVci;

/**
 * The generic OBD-II functions, each from the home screen (connected over Wi-Fi to the stand-in
 * VCI, or over BLE where named) through the OBD-II entry, the protocol scan and the function's
 * screen, against the stand-in's simulated vehicle (stubs/vci/data/vehicle.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ObdJobsTest {

    /**
     * The VIN the simulated vehicle answers with; it is checked in the info rows and in the
     * battery and vehicle reports.
     */
    private static final String VIN = "WVWZZZ3CZGE123456";

    private Application app;
    /**
     * Set by scan or by connectedBleHome, and read by choose, so choose must come after one of
     * them.
     */
    private MainActivity home;
    /** The screens opened, closed at the end as the user leaves them (their polling stops). */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // LinkRig.setUp gives the Application that every string lookup and database wait below
        // uses.
        app = LinkRig.setUp();
        // Each test is a new process of the app: its databases are in its own data folder.
        ReflectionHelpers.setStaticField(FileUtils.class, "DATABASE_PATH", ResUtil.getFilePath() + "/databases/");
        // Clears the CmdInfoService singleton kept from an earlier test, so this test's first
        // CmdInfoService.instance() call works against the database path set just above.
        ReflectionHelpers.setStaticField(CmdInfoService.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        // Walks from the newest screen back to the oldest, the order a user pressing back would
        // close them in.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Runs only after every screen is destroyed, so no screen is still polling when the link
        // goes away.
        LinkRig.tearDown();
    }

    @Test
    public void protocolScanFindsTheCanBusThenVehicleInfoShowsVinCalidCvn() {
        // Opening the info screen means the scan has finished, so the protocol list and
        // FlApplication.binResult can be checked after it.
        ProtocolActivity scan = scan(R.string.vehicle_info);
        VehicleInfoActivity info = next(scan, VehicleInfoActivity.class);
        ListView protocols = scan.findViewById(R.id.lv_protocol_activity);
        // Status 1 on the first protocol row marks the protocol the scan found.
        assertEquals(1, ((ProtocolBean) protocols.getItemAtPosition(0)).getStatus());
        // One ECU answered, at address E8, which the code list later shows as "Engine (&E8)".
        assertEquals(Arrays.asList(0xE8), FlApplication.binResult);

        ListView list = info.findViewById(R.id.lv_vehicle_info);
        // The info is read item by item, so the test waits until all nine rows are in.
        LinkRig.waitFor(() -> list.getAdapter().getCount() == 9, 10000);
        String rows = rows(list);
        assertTrue(rows, rows.contains("|ISO15765-4(11B 500K)|"));
        assertTrue(rows, rows.contains("|" + VIN + "|"));
        // No closing "|" here, so the check only needs the row text to begin with this calibration
        // ID.
        assertTrue(rows, rows.contains("|03C906027AB"));
        assertTrue(rows, rows.contains("|1791BC82|"));
        // Service 01 PIDs 01-07, 0B-11, 13-15, 1C, 1F and the next block's map (20).
        assertTrue(rows, rows.contains("|PID 0100|11111110001111111011100000010011|"));

        // The next function reuses the scan: its screen opens with the engine ECU selected again.
        int sent = StandInVci.commands().size();
        choose(R.string.mil_status);
        // next asserts that the very next started screen is MilStatusActivity, so no second
        // ProtocolActivity may come between the menu and the function.
        next(home, MilStatusActivity.class);
        assertTrue(StandInVci.commands().subList(sent, StandInVci.commands().size()).stream().noneMatch("0105"::equals));
    }

    @Test
    public void vehicleInfoTroubleCodesAndLiveDataOverBle() throws IOException {
        // The app fills its table of live data items in the background at the first use of its database.
        CmdInfoService.instance();
        // Waits up to 30 s for the live data table to be filled before any screen needs it.
        LinkRig.waitFor(() -> CommCache.IsDBOk(app), 30000);
        // Same path as scan, but the home screen is connected over BLE.
        home = LinkRig.connectedBleHome(app);
        choose(R.string.vehicle_info);
        ListView info = next(next(home, ProtocolActivity.class), VehicleInfoActivity.class).findViewById(R.id.lv_vehicle_info);
        LinkRig.waitFor(() -> info.getAdapter().getCount() == 9, 10000);
        assertTrue(rows(info).contains("|" + VIN + "|"));

        choose(R.string.obd_trouble_code);
        ReadCodesActivity codes = next(home, ReadCodesActivity.class);
        // nextIntent takes the brand request off the queue, and the answer "Other Brand" is handed
        // back to the code screen by hand, without opening ChooseCarActivity.
        shadowOf(codes).receiveResult(nextIntent(codes), Activity.RESULT_OK, new Intent().putExtra("car", "Other Brand"));
        ExpandableListView list = codes.findViewById(R.id.lv_readcodes_activity);
        // The first group is expanded once the codes are listed, so this wait marks the end of the
        // read.
        LinkRig.waitFor(() -> list.isGroupExpanded(0), 5000);
        assertTrue(rows(list), rows(list).contains("|P0420|Catalyst System Efficiency Below Threshold (Bank 1)|(Confirmed and Current)|"));

        choose(R.string.live_data);
        LiveCustomActivity custom = next(home, LiveCustomActivity.class);
        ListView options = custom.findViewById(R.id.lv_live_fragment);
        LinkRig.waitFor(() -> options.getAdapter() != null, 10000);
        // Position 1 of the chooser opens the live values screen.
        shadowOf(options).performItemClick(1);
        ListView values = next(custom, LiveActivity.class).findViewById(R.id.lv_live_activity);
        // The first row is read: PID 04 5A, 35.3 %.
        LinkRig.waitFor(() -> rows(values).contains("|Calculated engine load value|[ 0.0  100.0 ]|35.3 %|"), 10000);
    }

    @Test
    public void readCodesWithDescriptionsBrandAndRepairReport() {
        ReadCodesActivity codes = open(R.string.obd_trouble_code, ReadCodesActivity.class);
        // P1101 is manufacturer-specific: the brand is asked for.
        Intent toBrand = nextIntent(codes);
        // The brand chooser is built straight from the request, as the user would see it.
        ChooseCarActivity brands = build(ChooseCarActivity.class, toBrand);
        GridView grid = brands.findViewById(R.id.gv_choose_car);
        // The third tile is TOYOTA; it is the one clicked next.
        assertEquals("TOYOTA", text(grid.getAdapter().getView(2, null, grid), R.id.tv_car));
        shadowOf(grid).performItemClick(2);
        // The chooser's result code and intent are passed to the code screen by hand, since the
        // two screens are not linked here.
        shadowOf(codes).receiveResult(toBrand, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());

        ExpandableListView list = codes.findViewById(R.id.lv_readcodes_activity);
        LinkRig.waitFor(() -> list.isGroupExpanded(0), 5000);
        String rows = rows(list);
        // startsWith checks that the engine group comes first, ahead of every code row.
        assertTrue(rows, rows.startsWith("|Engine (&E8)|"));
        assertTrue(rows, rows.contains("|P0301|Cylinder 1 Misfire Detected|(Confirmed)|"));
        assertTrue(rows, rows.contains("|P0420|Catalyst System Efficiency Below Threshold (Bank 1)|(Confirmed and Current)|"));
        assertTrue(rows, rows.contains("|P0171|System Too Lean (Bank 1)|(Pending)|"));
        assertTrue(rows, rows.contains("|P1101|Mass Air Flow Circuit Range/Performance|(Pending)|"));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The freeze frame was stored for P0301.
        assertEquals(View.VISIBLE, adapter.getChildView(0, 0, false, null, list).findViewById(R.id.iv_frame).getVisibility());
        assertEquals(View.GONE, adapter.getChildView(0, 1, false, null, list).findViewById(R.id.iv_frame).getVisibility());

        // A click on a code row opens its repair report for that code.
        adapter.getChildView(0, 0, false, null, list).performClick();
        RepairReportActivity report = next(codes, RepairReportActivity.class);
        assertEquals("P0301", text(report, R.id.tv_code_repair_report_activity));
        assertEquals("Cylinder 1 Misfire Detected", text(report, R.id.tv_explain_repair_report_activity));

        // The saved report gives each code the status of its read.
        codes.findViewById(R.id.iv_print).performClick();
        String saved = report(11);
        assertTrue(saved, saved.contains("P0301 Confirmed Cylinder 1 Misfire Detected"));
        assertTrue(saved, saved.contains("P0171 Pending System Too Lean (Bank 1)"));
    }

    @Test
    public void clearFromTheCodeListLeavesOnlyThePermanentCode() {
        ReadCodesActivity codes = open(R.string.obd_trouble_code, ReadCodesActivity.class);
        Intent toBrand = nextIntent(codes);
        // "Other Brand" answers the brand request, so the read goes on without a chooser screen.
        shadowOf(codes).receiveResult(toBrand, Activity.RESULT_OK, new Intent().putExtra("car", "Other Brand"));
        ExpandableListView list = codes.findViewById(R.id.lv_readcodes_activity);
        LinkRig.waitFor(() -> list.isGroupExpanded(0), 5000);

        codes.findViewById(R.id.iv_clear).performClick();
        // The right-hand button of the two-button dialog confirms the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_double_right).performClick();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Waits until the list is read again after the clear and holds a single group with a
        // single code.
        LinkRig.waitFor(() -> adapter.getGroupCount() == 1 && adapter.getChildrenCount(0) == 1, 10000);
        assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        // The check is made on the simulated vehicle as well, not just on the screen.
        assertTrue(StandInVci.vehicle().storedDtcs().isEmpty());
        // Service 04 leaves the permanent code, read again with 0A.
        assertEquals("|Engine (&E8)|P0420|Catalyst System Efficiency Below Threshold (Bank 1)|(Current)|", rows(list));
    }

    @Test
    public void clearScreenClearsTheStoredCodes() {
        ClearActivity clear = open(R.string.obd_clear_trouble_code, ClearActivity.class);
        // The confirmation dialog appears as soon as the screen opens, before any click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.clear_tip), text(confirm.getWindow().getDecorView(), R.id.tv_common_dialog_hint));
        confirm.findViewById(R.id.btn_common_dialog_double_right).performClick();
        // The screen finishes itself once the clear is done, so isFinishing marks completion.
        LinkRig.waitFor(clear::isFinishing, 10000);
        assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInVci.vehicle().storedDtcs().isEmpty());
    }

    @Test
    public void imReadinessCountsTheCodesAndShowsTheMonitors() {
        ImActivity im = open(R.string.im_readiness, ImActivity.class);
        // The report is saved with the monitors, the last read.
        LinkRig.waitFor(() -> new File(AppFilePath.getPath(17)).list().length == 1, 10000);
        // Matches the code list: P0301 and P0420 are confirmed, P0171 and P1101 pending, and only
        // P0420 current, giving 2, 2 and 1.
        assertEquals("2", text(im, R.id.tv_confirm_num));
        assertEquals("2", text(im, R.id.tv_pending_num));
        assertEquals("1", text(im, R.id.tv_current_num));
        assertEquals(app.getString(R.string.address_issues_before_smog_check), text(im, R.id.tv_smog));
        // Monitor bytes 07 65 00 of PID 01: spark ignition, the supported monitors all complete.
        String report = report(17);
        assertTrue(report, report.contains("Misfire Completed Fuel system Completed"));
        assertTrue(report, report.contains("Catalyst Completed Heated catalyst The vehicle does not support this test."));
        assertTrue(report, report.contains("EVAP system Completed"));
    }

    @Test
    public void mode6ListsTheMonitorsAndTheirTestResults() {
        // Groups appear one by one, so the wait below is for all four monitors.
        Mode6Activity mode6 = open(R.string.mode_6, Mode6Activity.class);
        ExpandableListView list = mode6.findViewById(R.id.lv_mode6_activity);
        // A monitor becomes a group once its results are in.
        LinkRig.waitFor(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == 4, 10000);
        String rows = rows(list);
        assertTrue(rows, rows.contains("|$01 - Oxygen Sensor Monitor Bank 1 - Sensor 1|TID $01 - Rich to lean sensor threshold voltage|"
                + "Min: 0|Value: 0.361|Max: 7.9953|Unit: V|"));
        assertTrue(rows, rows.contains("|TID $80 - Manufacturer description|Min: 0|Value: 0.0999|Max: 0.183|Unit: V|"));
        assertTrue(rows, rows.contains("|$21 - Catalyst Monitor Bank 1|"));
        assertTrue(rows, rows.contains("|$A2 - Misfire Cylinder 1 Data|TID $0B - EWMA misfire counts for last ten driving cycles|"
                + "Min: 0|Value: 4|Max: 50|Unit: counts|"));
    }

    @Test
    public void freezeFrameShowsTheCodeAndTheValuesStoredWithIt() {
        FreezeFrameActivity freeze = open(R.string.freeze_frame, FreezeFrameActivity.class);
        ListView list = freeze.findViewById(R.id.lv_freeze_frame_activity);
        // Twelve rows: the code that caused the frame plus the stored values; up to 20 s is
        // allowed.
        LinkRig.waitFor(() -> list.getAdapter().getCount() == 12, 20000);
        String rows = rows(list);
        assertTrue(rows, rows.contains("|DTC that caused freeze frame data|P0301|"));
        assertTrue(rows, rows.contains("|0C|Engine speed|1000rpm|"));
        assertTrue(rows, rows.contains("|0D|Vehicle speed|40km/h|"));
        assertTrue(rows, rows.contains("|05|Engine coolant temperature|90℃|"));
    }

    @Test
    public void milStatusShowsTheLampAndItsCountersAndSavesTheReport() {
        MilStatusActivity mil = open(R.string.mil_status, MilStatusActivity.class);
        // The report is saved once the last counter is read.
        LinkRig.waitFor(() -> new File(AppFilePath.getPath(16)).list().length == 1, 10000);
        assertEquals(app.getString(R.string.on), text(mil, R.id.tv_light_state_mil_status_activity));
        // PID 4D 0078: 120 minutes; 21 00C8: 200 km; 4E 0D80: 3456 minutes; 31 0F3C: 3900 km; 1F 02A3: 675 s.
        assertEquals("2", text(mil, R.id.tv_time_with_light_on_hour));
        // 0x00C8 = 200 km.
        assertEquals("200", text(mil, R.id.tv_distance_with_light_on_km));
        // 3456 minutes = 2 days (2880) + 576 minutes; 576 = 9 hours (540) + 36 minutes, so the
        // fields read 2, 9 and 36.
        assertEquals("2", text(mil, R.id.tv_time_since_codes_cleared_day));
        assertEquals("9", text(mil, R.id.tv_time_since_codes_cleared_hour));
        assertEquals("36", text(mil, R.id.tv_time_since_codes_cleared_minute));
        // 0x0F3C = 3900 km.
        assertEquals("3900", text(mil, R.id.tv_distance_since_codes_cleared_km));
        // 0x02A3 = 675 s = 11 minutes (660) + 15 s.
        assertEquals("11", text(mil, R.id.tv_time_since_engine_start_minute));
        assertEquals("15", text(mil, R.id.tv_time_since_engine_start_second));
        String report = report(16);
        assertTrue(report, report.contains("2 Days, 9 Hours, 36 Minutes"));
    }

    @Test
    public void batteryTestReadsTheVehicleAndSavesItsReport() {
        BatteryActivity battery = open(R.string.battery_test, BatteryActivity.class);
        // After VIN, CALID and CVN, the VCI's voltage is polled each second. Its command is one of
        // the literals the code leaves empty: the VCI only acknowledges it, and no voltage shows.
        LinkRig.waitFor(() -> StandInVci.commands().get(StandInVci.commands().size() - 1).isEmpty(), 10000);
        // The report is saved only on this click, which is why the wait above must come first.
        battery.findViewById(R.id.iv_save).performClick();
        String report = report(28);
        assertTrue(report, report.contains("VIN: " + VIN));
        assertTrue(report, report.contains("Calibration verification numbers: 1791BC82"));
    }

    @Test
    public void o2SensorTestShowsEachSensorMonitorOnce() {
        O2SensorActivity o2 = open(R.string.o2_sensor, O2SensorActivity.class);
        ExpandableListView list = o2.findViewById(R.id.lv_o2sensor_activity);
        // Two groups, one per oxygen sensor monitor.
        LinkRig.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2, 10000);
        // The pause gives the screen time to send any repeated request, so the counts below would
        // catch it.
        LinkRig.pause(500); // time to ask again, if it would
        String rows = rows(list);
        assertTrue(rows, rows.startsWith("|$01 - Oxygen Sensor Monitor Bank 1 - Sensor 1|TID $01 - Rich to lean sensor threshold voltage|"
                + "Min: 0|Value: 0.361|Max: 7.9953|Unit: V|"));
        assertTrue(rows, rows.contains("|$02 - Oxygen Sensor Monitor Bank 1 - Sensor 2|TID $80 - Manufacturer description|"));
        // On CAN the sensors' service 06 monitors (01-10) are read, each once.
        assertEquals(1, StandInVci.commands().stream().filter(c -> c.contains("020601")).count());
        assertEquals(1, StandInVci.commands().stream().filter(c -> c.contains("020602")).count());
    }

    @Test
    public void vehicleReportIsShownAndShared() {
        VehicleReportActivity vehicle = open(R.string.vehicle_report, VehicleReportActivity.class);
        WebView page = vehicle.findViewById(R.id.web_dia_content);
        // The page is loaded only once the report file exists, so this wait also covers the file
        // being written.
        LinkRig.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 15000);
        String report = report(12);
        assertTrue(report, report.contains("VIN: " + VIN));
        assertTrue(report, report.contains("Check engine light is on"));
        assertTrue(report, report.contains("Catalyst Completed"));
        for (String code : new String[]{"P0301", "P0420", "P0171", "P1101"}) {
            assertTrue(report, report.contains(code));
        }

        vehicle.findViewById(R.id.iv_share).performClick();
        // The share click starts a chooser; the share intent itself is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(vehicle).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file shared is the same one the page shows.
        assertEquals(shadowOf(page).getLastLoadedUrl(), shared.toString());
        assertTrue(shared.toString().startsWith("content://com.SoldeLor.nl100.fileprovider/"));
    }

    @Test
    public void liveDataOfChosenItemsWithOwnUnitAndColourIsReadAndRecorded() {
        LiveCustomActivity custom = open(R.string.live_data, LiveCustomActivity.class);
        ListView options = custom.findViewById(R.id.lv_live_fragment);
        LinkRig.waitFor(() -> options.getAdapter() != null, 10000);
        // Clicking the first row of the chooser opens the item picker, whose intent is taken
        // below.
        options.getAdapter().getView(0, null, options).performClick();
        Intent toItems = nextIntent(custom);
        LiveListActivity items = build(LiveListActivity.class, toItems);
        ListView itemList = items.findViewById(R.id.lv_live_list_activity);
        for (String name : new String[]{"Engine RPM", "Engine coolant temperature", "Vehicle speed"}) {
            // Checks three items, found by their shown names, not by position.
            row(itemList, name).findViewById(R.id.iv_check).performClick();
        }

        // The coolant temperature in Fahrenheit, drawn two colours further on.
        int colour = CmdInfoService.instance().getCmdInfoById(2L).getColor();
        row(itemList, "Engine coolant temperature").findViewById(R.id.ll_layout).performClick();
        DataDetailActivity detail = next(items, DataDetailActivity.class);
        detail.findViewById(R.id.rb_imperial_data_detail_activity).performClick();
        Gallery colours = detail.findViewById(R.id.gl_data_detail_activity);
        // Moves two places along the colour gallery.
        colours.setSelection(colours.getSelectedItemPosition() + 2);
        // Gives the selection time to be handled before the screen is closed.
        LinkRig.pause(100);
        // The unit and colour are read back from the database only after the detail screen is
        // closed.
        close(detail);
        CmdInfo coolant = CmdInfoService.instance().getCmdInfoById(2L);
        assertEquals("℉", coolant.getUnit());
        // The colours wrap after eight: colour 7 plus two gives 9 % 8 = 1.
        assertEquals((colour + 2) % 8, (int) coolant.getColor());

        // Committing asks for a name for the new item set.
        items.findViewById(R.id.iv_commit_live_list).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_edit_dialog)).setText("Mine");
        name.findViewById(R.id.btn_ok).performClick();
        // The picker's result is handed to the chooser by hand, and the new set "Mine" then shows
        // at position 1.
        shadowOf(custom).receiveResult(toItems, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertEquals("Mine", text(options.getAdapter().getView(1, null, options), R.id.tv_name));
        shadowOf(options).performItemClick(1);

        LiveActivity live = next(custom, LiveActivity.class);
        ListView values = live.findViewById(R.id.lv_live_activity);
        // Starts recording the values to a file in folder 19.
        live.findViewById(R.id.iv_transcribe).performClick();
        File records = new File(AppFilePath.getPath(19));
        // Each pass over the rows is recorded, then "***".
        LinkRig.waitFor(() -> records.list() != null && records.list().length == 1
                && read(records.listFiles()[0]).contains("***"), 10000);
        // A second on, the screen restarts its passes on the rows that it shows (all three fit);
        // the pass after the restarted one is looked at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count of passes after the restart; waiting for more than one extra ensures the pass
        // checked follows the restarted one.
        int passes = frames(records).length;
        LinkRig.waitFor(() -> frames(records).length > passes + 1, 10000);
        // Index 2 visible means all three rows fit on the screen.
        assertEquals(2, values.getLastVisiblePosition());
        // PID 0C 0C80: 800 rpm; 05 7B: 83 °C, 181 °F (no decimals); 0D 00: 0 km/h.
        String rows = rows(values);
        // 0x0C80 = 3200, and 3200/4 = 800 rpm.
        assertTrue(rows, rows.contains("|Engine RPM|[ 0.0  16383.0 ]|800.0 rpm|"));
        // 0x7B = 123, 123 − 40 = 83 °C, and 83·1.8 + 32 = 181.4, shown as 181.0 ℉.
        assertTrue(rows, rows.contains("|Engine coolant temperature|[ -40.0  419.0 ]|181.0 ℉|"));
        assertTrue(rows, rows.contains("|Vehicle speed|[ 0.0  255.0 ]|0.0 km/h|"));
        // The last finished frame must hold the same values as the screen, each as a name, value
        // and unit object.
        String[] frames = frames(records);
        String last = frames[frames.length - 1];
        assertTrue(last, last.contains("{\"name\":\"Engine RPM\",\"value\":\"800.0\",\"unit\":\"rpm\"}"));
        assertTrue(last, last.contains("{\"name\":\"Engine coolant temperature\",\"value\":\"181.0\",\"unit\":\"℉\"}"));
        assertTrue(last, last.contains("{\"name\":\"Vehicle speed\",\"value\":\"0.0\",\"unit\":\"km/h\"}"));
    }

    @Test
    public void liveDataOfItemsTheVehicleLacksWaitsWithoutAsking() {
        // The app fills its table of live data items in the background at the first use of its database.
        CmdInfoService.instance();
        // Waits for the live data table as in the BLE test, so the chooser has items to show.
        LinkRig.waitFor(() -> CommCache.IsDBOk(app), 30000);
        LiveCustomActivity custom = open(R.string.live_data, LiveCustomActivity.class);
        ListView options = custom.findViewById(R.id.lv_live_fragment);
        LinkRig.waitFor(() -> options.getAdapter() != null, 10000);
        // An empty list of supported PIDs leaves every item unsupported.
        FlApplication.sInstance.setSupportedPids(new ArrayList<>());
        shadowOf(options).performItemClick(1);
        LiveActivity live = next(custom, LiveActivity.class);
        // Pause, then play: every row is skipped, and the screen waits instead of looping.
        live.findViewById(R.id.iv_pause).performClick();
        live.findViewById(R.id.iv_pause).performClick();
        String rows = rows((ListView) live.findViewById(R.id.lv_live_activity));
        // 0.0 rpm shows that the row was never read.
        assertTrue(rows, rows.contains("|Engine RPM|[ 0.0  16383.0 ]|0.0 rpm|"));
    }

    @Test
    public void twoLiveItemsAreGraphedTogether() {
        LiveCustomActivity custom = open(R.string.live_data, LiveCustomActivity.class);
        ListView options = custom.findViewById(R.id.lv_live_fragment);
        LinkRig.waitFor(() -> options.getAdapter() != null, 10000);
        shadowOf(options).performItemClick(1);
        LiveActivity live = next(custom, LiveActivity.class);
        ListView values = live.findViewById(R.id.lv_live_activity);
        // Checks the first two rows, engine load and coolant temperature, for the merged chart.
        values.getAdapter().getView(0, null, values).findViewById(R.id.ll_check).performClick();
        values.getAdapter().getView(1, null, values).findViewById(R.id.ll_check).performClick();

        // Merge draws the checked items on one LineChart.
        live.findViewById(R.id.iv_merge).performClick();
        LineChart chart = live.findViewById(R.id.lc_live_activity);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Waits until the second data set has four points, so indexes 0 to 3 exist in both sets.
        LinkRig.waitFor(() -> chart.getData() != null && chart.getData().getDataSetByIndex(1).getEntryCount() >= 4, 10000);
        LineDataSet load = chart.getData().getDataSetByIndex(0);
        LineDataSet coolant = chart.getData().getDataSetByIndex(1);
        for (int i = 0; i < 4; i++) {
            // PID 04 5A: 35.3 %; 05 7B: 83 °C, at the same x.
            assertEquals(i, load.getEntryForIndex(i).getX(), 0);
            assertEquals(i, coolant.getEntryForIndex(i).getX(), 0);
            assertEquals(83, coolant.getEntryForIndex(i).getY(), 0);
        }
        // 90·100/255 = 35.29, within 0.01 of 35.3.
        assertEquals(35.3, load.getEntryForIndex(3).getY(), 0.01);
    }

    /** Home, the OBD-II entry and the function named title: the protocol scan that opens. */
    private ProtocolActivity scan(int title) {
        // Stores the connected home screen in home, which choose needs.
        home = LinkRig.connectedHome(app);
        choose(title);
        return next(home, ProtocolActivity.class);
    }

    /** The OBD-II entry of the home screen and the function named title. */
    private void choose(int title) {
        // Opens the OBD-II entry by its shown text; the functions then appear in a list dialog.
        LinkRig.click(home.findViewById(R.id.ll_main_menu), app.getString(R.string.home_obd2));
        ListView functions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < functions.getCount(); i++) {
            // Matches by the shown title, so the position of a function in the list does not
            // matter.
            if (app.getString(title).equals(functions.getItemAtPosition(i))) {
                shadowOf(functions).performItemClick(i);
            }
        }
    }

    /** The function's screen, opened after the protocol scan. */
    private <T extends Activity> T open(int title, Class<T> screen) {
        return next(scan(title), screen);
    }

    /** The next screen that from starts (permission requests aside), created and shown. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = nextIntent(from);
        // Fails at once if a different screen was started, with both class names in the message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return build(screen, intent);
    }

    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        // setup() takes the screen through creation to a visible, resumed state before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Kept so tearDown, or close, can destroy the screen and stop its polling.
        screens.add(controller);
        return controller.get();
    }

    /** The user leaves screen (back). */
    private void close(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                // Takes the screen down in the same order tearDown uses.
                controller.pause().stop().destroy();
                screens.remove(controller);
                // Returns right after the removal, so the loop never goes on over the changed
                // list.
                return;
            }
        }
    }

    private static Intent nextIntent(Activity from) {
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        LinkRig.waitFor(() -> {
            // Each call takes the next started intent off the queue; those with no component, such
            // as permission requests, are dropped and the wait goes on.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                next[0] = intent;
            }
            return next[0] != null;
        }, 30000);
        return next[0];
    }

    /** The row of list whose name is name, as the adapter draws it. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh with a null convertView, so rows that are off the screen can
            // be found too.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.tv_name))) {
                return row;
            }
        }
        // An AssertionError names the missing item, so the test fails with that name.
        throw new AssertionError(name + " not listed");
    }

    /** The newest HTML report in the report folder (AppFilePath) as its text, without the tags. */
    private static String report(int folder) {
        File[] files = new File(AppFilePath.getPath(folder)).listFiles();
        // Exactly one file must be in the folder; a second or missing report fails here.
        assertEquals(1, files.length);
        // Tags become spaces and runs of white space collapse, so "<td>VIN:</td><td>X</td>" reads
        // " VIN: X ".
        return read(files[0]).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /** The whole frames (each ended by a "***" line) of the one recording in the folder. */
    private static String[] frames(File records) {
        // Splits on each "***" and the white space after it, so "a***\nb***\n" gives ["a", "b"].
        return read(records.listFiles()[0]).split("\\*\\*\\*\\s*");
    }

    private static String read(File file) {
        try {
            // Read as UTF-8 so that ℉ and ℃ compare correctly.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as an AssertionError so callers, lambdas included, need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of all rows as the adapter draws them (those off the screen too), "|" around each. */
    private static String rows(ListView list) {
        // The leading "|" means every text has a bar on both sides, so checks like "|P0301|" match
        // whole texts only.
        StringBuilder s = new StringBuilder("|");
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Draws every row the adapter has, not only the visible ones.
            texts(adapter.getView(i, null, list), s);
        }
        return s.toString();
    }

    private static String rows(ExpandableListView list) {
        StringBuilder s = new StringBuilder("|");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Groups are drawn expanded, then each of their children follows in order.
            texts(adapter.getGroupView(g, true, null, list), s);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                texts(adapter.getChildView(g, c, false, null, list), s);
            }
        }
        return s.toString();
    }

    private static void texts(View view, StringBuilder s) {
        // Views that are hidden or gone add nothing, nor do their children, so a hidden freeze
        // frame icon or label never shows in the text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so no "||" appears for blank fields.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            s.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), s);
            }
        }
    }
}
