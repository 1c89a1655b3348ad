package com.SoldeLor.nl100.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.FuzhuActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.link.LinkRig;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.vci.StandInVci;

/**
 * The auxiliary bus tester, from the home screen, on the stand-in VCI over Wi-Fi. Its init
 * commands and baud rate table are among the literals the code leaves empty, so Start cannot set
 * up a bus; what runs is shown here.
 */
@RunWith(RobolectricTestRunner.class)
public class AuxTesterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LinkRig.setUp();
    }

    @After
    public void tearDown() {
        ConnectServer.fuzhuDataFlag = false;
        LinkRig.tearDown();
    }

    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Picks a row of one of the tester's pickers (a list dialog) and confirms it. */
    private static void pick(FuzhuActivity tester, int picker, int row) {
        tester.findViewById(picker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf((ListView) dialog.findViewById(R.id.lv_wifi)).performItemClick(row);
        dialog.findViewById(R.id.btn_continue).performClick();
    }

    private static String text(FuzhuActivity tester, int id) {
        return ((TextView) tester.findViewById(id)).getText().toString();
    }

    /** Whether the traffic log holds a line that starts with start. */
    private static boolean logged(FuzhuActivity tester, String start) {
        ViewGroup log = tester.findViewById(R.id.lay_content);
        for (int i = 0; i < log.getChildCount(); i++) {
            if (((TextView) log.getChildAt(i)).getText().toString().startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** The tester opened from the home screen of the Wi-Fi VCI's serial, once the VCI is connected. */
    private FuzhuActivity openTester() throws Exception {
        PreferencesUtil.setSerPreferences(app, "nw10000021");
        PreferencesUtil.setVCILinkType(app, 1);
        Config.LINK_TYPE = 1;
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        waitFor(() -> RunEnvironmentSetting.bluetoothConnection, 5000);
        return PlaybackTest.openFromHome(home, FuzhuActivity.class, R.string.home_auxiliary_tester);
    }

    @Test
    public void testerStartsVciAndLogsItsTraffic() throws Exception {
        FuzhuActivity tester = openTester();

        // The VCI start-up (version query, then run) enables the tester, and its traffic is logged.
        waitFor(() -> tester.findViewById(R.id.ck_dianzu).isEnabled(), 15000);
        waitFor(() -> logged(tester, app.getString(R.string.send) + "00 02 FF")
                && logged(tester, app.getString(R.string.accept) + "AA 55"), 2000);

        pick(tester, R.id.lay_menufacture_encode, 1);
        pick(tester, R.id.lay_qudao_encode, 0);
        pick(tester, R.id.lay_rx_port, 5);
        pick(tester, R.id.lay_tx_port, 13);
        assertEquals("CAN", text(tester, R.id.tv_menufacture_encode));
        assertEquals("9600", text(tester, R.id.tv_qudao_encode));
        assertEquals("6", text(tester, R.id.tv_rx_port));
        assertEquals("14", text(tester, R.id.tv_tx_port));

        // The pin voltage command is one of the literals the code leaves empty: an empty frame
        // goes out, the VCI acknowledges it, and no voltage shows.
        int sent = StandInVci.commands().size();
        tester.findViewById(R.id.tv_read_voltage).performClick();
        waitFor(() -> StandInVci.commands().size() > sent, 5000);
        assertEquals("", StandInVci.commands().get(sent));
        assertEquals("", text(tester, R.id.tv_obd_pin16));
    }

    /**
     * Start, pressed before the start-up is done and before a protocol is chosen, asks for the
     * protocol and leaves no progress dialog over the screen.
     */
    @Test
    public void startBeforeAProtocolIsChosenLeavesNoDialog() throws Exception {
        FuzhuActivity tester = openTester();
        tester.findViewById(R.id.tv_start).performClick();
        assertEquals(app.getString(R.string.please_select_protocol), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The start-ups end before the link closes.
        String fault = app.getString(R.string.hardware_connection_fault);
        waitFor(() -> tester.findViewById(R.id.ck_dianzu).isEnabled() || fault.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }
}
