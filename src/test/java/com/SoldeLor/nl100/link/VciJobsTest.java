package com.SoldeLor.nl100.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.InitializationActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.ProtocolActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.activity.SystemActivity;
import com.SoldeLor.nl100.bean.PersonDao;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.BaseDataUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import androidx.appcompat.app.AlertDialog;

import standin.server.StandInServer;
import standin.vci.StandInVci;

/**
 * The VCI's own jobs, each from the home screen (connected over Wi-Fi to the stand-in VCI where the
 * job needs the VCI, over BLE where named): start-up with its firmware check, system information,
 * firmware update, and the download of the base data and the VCI firmware from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VciJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LinkRig.setUp();
    }

    @After
    public void tearDown() {
        LinkRig.tearDown();
    }

    @Test
    public void startUpFlashesTheBundledFirmware() {
        MainActivity home = LinkRig.connectedHome(app);
        LinkRig.click(home.findViewById(R.id.ll_main_menu), app.getString(R.string.home_obd2));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ProtocolActivity.class, next).setup();

        // The VCI had version 52; assets/link/Link.bin (version 53) is flashed, then the scan starts.
        LinkRig.waitFor(() -> StandInVci.commands().contains("0105"), 15000);
        assertEquals(53, StandInVci.firmwareVersion());
        assertTrue(StandInVci.commands().contains("00FE08"));
    }

    @Test
    public void baseDataAndLinkFirmwareDownloaded() throws Exception {
        StandInServer.start();
        try {
            FlApplication.sToken = "token of the logged-in user";
            MainActivity home = LinkRig.home(app, "nw10000021", 1);
            home.findViewById(R.id.btn_store).performClick();
            LinkRig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseDataUpdateDialog, 5000);
            LinkRig.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.update_now));
            Intent next = shadowOf(home).getNextStartedActivity();
            InitializationActivity init = Robolectric.buildActivity(InitializationActivity.class, next).setup().get();

            LinkRig.waitFor(init::isFinishing, 30000);
            assertEquals(MainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
            assertEquals("3.7", new PersonDao(app).findByName("nw10000021LINK").getNumber());
            assertEquals(55, linkVersion(new File(AppFilePath.getPath(6), "Link.bin")));
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void firmwareUpdatedFromTheServersPack() throws Exception {
        StandInServer.start();
        try {
            // No base data is installed yet: the flashed firmware makes its folder to be kept there.
            SystemActivity system = systemInfo(LinkRig.connectedHome(app));
            ListView info = system.findViewById(R.id.lv_system);
            LinkRig.waitFor(() -> LinkRig.shows(info, "52"), 10000);
            system.findViewById(R.id.tv_firmware_update).performClick();
            Dialog update = ShadowDialog.getLatestDialog();
            ListView versions = update.findViewById(R.id.lv_version);
            LinkRig.waitFor(() -> versions.getAdapter().getCount() == 1 && LinkRig.shows(update.getWindow().getDecorView(), "V52"), 10000);
            update.findViewById(R.id.lay_select_version).performClick();
            shadowOf(versions).performItemClick(0);

            // The pack is not on the phone yet: the dialog offers to fetch it.
            update.findViewById(R.id.iv_update).performClick();
            Dialog fetch = ShadowDialog.getLatestDialog();
            LinkRig.click(fetch.getWindow().getDecorView(), app.getString(R.string.dialog_yes));
            Dialog loading = ShadowDialog.getLatestDialog();
            File pack = new File(AppFilePath.getPath(30), "3.7/Diagnosis/Data/Link.bin");
            LinkRig.waitFor(() -> pack.exists() && !loading.isShowing(), 20000);

            update.findViewById(R.id.iv_update).performClick();
            LinkRig.waitFor(() -> !update.isShowing(), 30000);
            assertEquals(app.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
            assertEquals(55, linkVersion(new File(AppFilePath.getPath(6), "Link.bin")));
            assertEquals(16, StandInVci.commands().stream().filter(c -> c.startsWith("000808")).count());
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void systemInfoShowsTheVcisFirmwareVersionAndItsUpdateClosesWhileNoneRuns() {
        SystemActivity system = systemInfo(LinkRig.connectedHome(app));
        ListView info = system.findViewById(R.id.lv_system);
        LinkRig.waitFor(() -> LinkRig.shows(info, "52"), 10000);
        assertTrue(LinkRig.shows(info, "nw10000021"));
        system.findViewById(R.id.tv_firmware_update).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.tv_close).performClick();
        assertFalse(update.isShowing());
    }

    @Test
    public void systemInfoOverBleShowsTheVcisFirmwareVersion() throws IOException {
        ListView info = systemInfo(LinkRig.connectedBleHome(app)).findViewById(R.id.lv_system);
        LinkRig.waitFor(() -> LinkRig.shows(info, "52"), 10000);
    }

    /**
     * Settings, then system information, from the connected home screen. The screen's first
     * commands go out while it comes up; the looper runs before the screen goes on coming up, as on
     * a phone whose main thread is free again within the 300 ms that the app leaves them: on BLE, whose
     * reads check no packet id, the answer to the reset that it sends first is taken in before its
     * version query goes out (README, Known limits).
     */
    private SystemActivity systemInfo(MainActivity home) {
        LinkRig.click(home.findViewById(R.id.ll_main_menu), app.getString(R.string.settings));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.ll_system_info).performClick();
        ActivityController<SystemActivity> system = Robolectric.buildActivity(SystemActivity.class,
                shadowOf(settings).getNextStartedActivity()).create();
        LinkRig.waitFor(() -> StandInVci.commands().contains("0002FF"), 5000);
        return system.start().postCreate(null).resume().visible().get();
    }

    /** The firmware version of a Link.bin: little-endian at offset 1024. */
    private static long linkVersion(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        return (b[1024] & 0xFF) | (b[1025] & 0xFF) << 8 | (b[1026] & 0xFF) << 16 | (long) (b[1027] & 0xFF) << 24;
    }
}
