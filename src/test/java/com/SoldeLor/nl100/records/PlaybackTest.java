package com.SoldeLor.nl100.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DataStreamPlaybackActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.PlaybackHomeActivity;
import com.SoldeLor.nl100.bean.PlaybackBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.utils.HandleDataUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Recorded data streams: the home screen's "Data playback" lists the recordings of the live-data
 * screens, and one plays back, twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes one frame as LiveActivity.transcribeDataStream does. */
    static void record(String file, String rpm) {
        PlaybackBean bean = new PlaybackBean();
        List<PlaybackBean.DataBean> rows = new ArrayList<>();
        PlaybackBean.DataBean row = new PlaybackBean.DataBean();
        row.setName("Engine RPM");
        row.setValue(rpm);
        row.setUnit("rpm");
        rows.add(row);
        bean.setData(rows);
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), file, new Gson().toJson(bean));
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), file, "***");
    }

    /** Opens a home screen entry by its label and returns the screen it starts. */
    static <T extends Activity> T openFromHome(Class<T> type, int label) {
        Application app = RuntimeEnvironment.getApplication();
        return openFromHome(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get(), type, label);
    }

    static <T extends Activity> T openFromHome(MainActivity home, Class<T> type, int label) {
        ViewGroup menu = home.findViewById(R.id.ll_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (home.getString(label).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper while the background threads work, until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 1000 && !done.getAsBoolean(); t++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, done.getAsBoolean());
    }

    private static String shownValue(ListView lv) {
        if (lv.getCount() == 0) {
            return "";
        }
        View row = lv.getAdapter().getView(0, null, lv);
        return ((TextView) row.findViewById(R.id.tv_playback_item_value)).getText().toString();
    }

    /** Plays the open recording and waits for its two frames (400 ms a line) and its end. */
    private static void playToEnd(DataStreamPlaybackActivity play) throws InterruptedException {
        ListView rows = play.findViewById(R.id.lv_playback_content);
        play.findViewById(R.id.iv_playback_pause).performClick();
        waitFor(() -> shownValue(rows).startsWith("800"));
        waitFor(() -> shownValue(rows).startsWith("2500"));
        // The last line ends the play and fills the bar; then the player is reset for the next.
        SeekBar bar = play.findViewById(R.id.skb_playback_progress);
        waitFor(() -> bar.getProgress() == bar.getMax());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingPlaysBackTwice() throws Exception {
        record("PB_1700000000000.txt", "800");
        record("PB_1700000000000.txt", "2500");
        PlaybackHomeActivity home = openFromHome(PlaybackHomeActivity.class, R.string.data_playback);
        ListView recordings = home.findViewById(R.id.lv_playback_home);
        assertEquals(1, recordings.getCount());
        assertEquals(View.GONE, home.findViewById(R.id.iv_no_data).getVisibility());
        recordings.performItemClick(null, 0, 0);
        DataStreamPlaybackActivity play = Robolectric.buildActivity(DataStreamPlaybackActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        playToEnd(play);
        playToEnd(play);
    }

    /**
     * A recording cut off in its last frame (the app stopped between the frame and its "***")
     * plays its whole frames, and plays again.
     */
    @Test
    public void cutOffRecordingPlaysAgain() throws Exception {
        record("PB_DEMO_1700000000000.txt", "800");
        record("PB_DEMO_1700000000000.txt", "2500");
        HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), "PB_DEMO_1700000000000.txt", "{\"data\":[{\"name\":\"Eng");
        Intent intent = new Intent(app, DataStreamPlaybackActivity.class)
                .putExtra(DataStreamPlaybackActivity.PLAYBACK_FILE_NAME, "PB_DEMO_1700000000000.txt");
        DataStreamPlaybackActivity play = Robolectric.buildActivity(DataStreamPlaybackActivity.class, intent).setup().get();
        playToEnd(play);
        playToEnd(play);
    }

    /** A pause between a frame's data line and its "***" keeps that line for after the resume. */
    @Test
    public void pauseInsideAFrameKeepsItsLine() throws Exception {
        record("PB_1700000000001.txt", "800");
        record("PB_1700000000001.txt", "2500");
        Intent intent = new Intent(app, DataStreamPlaybackActivity.class)
                .putExtra(DataStreamPlaybackActivity.PLAYBACK_FILE_NAME, "PB_1700000000001.txt");
        DataStreamPlaybackActivity play = Robolectric.buildActivity(DataStreamPlaybackActivity.class, intent).setup().get();
        ListView rows = play.findViewById(R.id.lv_playback_content);
        View pause = play.findViewById(R.id.iv_playback_pause);
        for (int i = 0; i < 3; i++) {
            play.findViewById(R.id.iv_playback_left).performClick();
        }
        pause.performClick();
        waitFor(() -> shownValue(rows).startsWith("800"));
        // At 1 s a line, the next frame's data line is read 1 s after the first frame shows, and
        // the pause stops the player after it, before its "***".
        Thread.sleep(500);
        pause.performClick();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shownValue(rows).startsWith("800"));
        pause.performClick();
        waitFor(() -> shownValue(rows).startsWith("2500"));
    }
}
