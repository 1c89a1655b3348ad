/*
 * Drives the Data manage screen, reached from the home screen through PlaybackTest.openFromHome,
 * over files the tests first write into AppFilePath folders: PNG screenshots, a few video header
 * bytes, and vehicle app folders with their menu file and downloaded-list preference. Each test
 * finds the page fragment it needs by class, clicks grid cells and dialog buttons, and checks both
 * the grid counts and the files left on disk. Native graphics mode lets Bitmap write real PNG data
 * for the image viewer to load. One test queues AsyncTask work instead of running it, so the
 * delete's UI step and its background step can be checked apart.
 */
package com.SoldeLor.nl100.records;

import static com.SoldeLor.nl100.records.PlaybackTest.openFromHome;
import static com.SoldeLor.nl100.records.PlaybackTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DataManageActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.ShowBigImageActivity;
import com.SoldeLor.nl100.activity.VideoSurfaceActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.fragment.AppFragment;
import com.SoldeLor.nl100.fragment.ImageFragment;
import com.SoldeLor.nl100.fragment.VideoFragment;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.view.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved data from the home screen's "Data manage": screenshots show full size and delete, a screen
 * recording plays, and an installed vehicle app deletes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataManageTest {

    /**
     * Runs both before and after each test, so no test sees file provider paths set up by another.
     */
    @Before
    @After
    public void forgetFileProviderPaths() {
        ReportsTest.newProcessFileProvider();
    }

    /** An older screenshot as FileUtils.saveImage stores it: a PNG in the image folder. */
    private static File screenshot(String name, int width, int height) throws Exception {
        File file = new File(AppFilePath.getPath(22), name);
        // Native graphics mode makes this a real bitmap, so compress writes a PNG the image viewer
        // can load.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill gives the file pixel data; the colour itself is never checked.
        bitmap.eraseColor(0xFF1565C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Fragments are looked up by type among those the manager holds, so the pager's page order
     * does not matter; a missing page fails with its class name.
     */
    private static <T extends Fragment> T page(DataManageActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void screenshotShowsFullSizeAndDeletes() throws Exception {
        // Written first under a fixed name, so the screenshot the click saves is the only other
        // file and can be told apart by name.
        screenshot("20000101120000.png", 64, 48);
        // The title bar's screenshot button saves the home screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class)).setup().get();
        home.findViewById(R.id.iv_screenshot).performClick();
        File[] saved = new File(AppFilePath.getPath(22)).listFiles((dir, name) -> !name.equals("20000101120000.png"));
        assertEquals(1, saved.length);
        File shot = saved[0];
        DataManageActivity screen = openFromHome(home, DataManageActivity.class, R.string.data_manage);
        View images = page(screen, ImageFragment.class).getView();
        GridView grid = images.findViewById(R.id.gv_image_fragment);
        assertEquals(2, grid.getCount());
        // The grid's order is not asserted, so the new screenshot's position is found by comparing
        // item 0's path.
        int shotAt = grid.getAdapter().getItem(0).toString().equals(shot.getPath()) ? 0 : 1;

        // A tap shows the picture full size, fitted to the screen.
        View cell = grid.getAdapter().getView(shotAt, null, grid);
        cell.findViewById(R.id.iv_image_manage).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        ShowBigImageActivity big = Robolectric.buildActivity(ShowBigImageActivity.class, show).setup().visible().get();
        ViewPager pager = big.findViewById(R.id.vp_datamanage_image_show);
        // The image loads off the main thread, so the wait polls until the pager has a page whose
        // PhotoView holds a drawable.
        waitFor(() -> pager.getChildCount() > 0 && photo(pager).getDrawable() != null);
        PhotoView photo = photo(pager);
        // Glide scales the screenshot to the view; its shape stays.
        assertEquals(home.getWindow().getDecorView().getWidth() / (float) home.getWindow().getDecorView().getHeight(),
                photo.getDrawable().getIntrinsicWidth() / (float) photo.getDrawable().getIntrinsicHeight(), 0.02f);
        // The ratio check above allows 0.02, so a screenshot of the whole window keeps the
        // window's shape once scaled; the photo then fills the pager's width and starts at scale
        // 1, unzoomed.
        assertEquals(pager.getWidth(), photo.getWidth());
        assertEquals(1f, photo.getScale(), 0.001f);

        // A long press starts the selection; a tap selects; delete asks, and yes deletes.
        View image = cell.findViewById(R.id.iv_image_manage);
        // The long press switches the grid into selection mode, which makes the following tap mark
        // the cell instead of opening it full size as before.
        image.performLongClick();
        image.performClick();
        images.findViewById(R.id.iv_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The left button confirms; idling the main looper runs the delete and the grid refresh,
        // which leaves only the older file's cell.
        ask.findViewById(R.id.btn_common_dialog_double_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shot.exists());
        assertEquals(1, grid.getCount());
    }

    /** A saved screen recording opens in the player, which plays it. */
    @Test
    public void savedVideoPlays() throws Exception {
        File video = new File(AppFilePath.getPath(20), "20240101120000.mp4");
        // Only a few header bytes are written; the player is checked for the URI it gets and its
        // start state, not for decoded frames.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataManageActivity screen = openFromHome(DataManageActivity.class, R.string.data_manage);
        ((ViewPager) screen.findViewById(R.id.vp_data_manage)).setCurrentItem(2);
        // The videos are on pager page 2, and idling lets that page's view be created before
        // page() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = page(screen, VideoFragment.class).getView().findViewById(R.id.gv_image_fragment);
        assertEquals(1, grid.getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_video_manage).performClick();
        VideoSurfaceActivity player = Robolectric.buildActivity(VideoSurfaceActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowVideoView shown = shadowOf((VideoView) player.findViewById(R.id.video_surface));
        // The player gets a content URI from the app's FileProvider built from the file's folder
        // and name, not a plain file path.
        assertEquals("content://com.SoldeLor.nl100.fileprovider/files/NexzGroup/Video/20240101120000.mp4",
                shown.getVideoURIString());
        // START is the shadow's state once start() has been called, so the player begins playing
        // as soon as it opens.
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
    }

    /**
     * An app found by the search deletes, and no other: the grid's list changes before the
     * delete's background work and is read again after it. Its code leaves the downloaded list,
     * and no other code loses a part. Clearing the search after blanks shows all apps again. A
     * delete that ends after its screen has closed finishes without it.
     */
    @Test
    public void searchedAppDeletesAlone() throws Exception {
        // The downloaded list is kept per serial, and the app folders lie under the serial's.
        PreferencesUtil.setSerPreferences(RuntimeEnvironment.getApplication(), "nb10000011");
        new File(AppFilePath.getPath(6)).mkdirs();
        // The two menu entries' diagDir values end in DEMO and SAMPLE, the same names as the app
        // folders created below.
        Files.write(new File(AppFilePath.getPath(6), "root_EN.json").toPath(), ("{\"menu\":[{\"classic\":\"Europe\",\"software\":["
                + "{\"name\":\"Demo Motors\",\"diagDir\":\"SCAN/DEMO\"},{\"name\":\"Sample Cars\",\"diagDir\":\"SCAN/SAMPLE\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Each app folder gets one data file, so a delete has to remove a folder that is not
        // empty.
        for (String code : new String[]{"DEMO", "SAMPLE"}) {
            new File(AppFilePath.getPath(5), code).mkdirs();
            Files.write(new File(AppFilePath.getPath(5), code + "/Data_EN.bin").toPath(), new byte[]{1});
        }
        // The list joins SAMPLE, DEMO and SAMPLE_EU with #; SAMPLE_EU begins with SAMPLE, so
        // removing by exact code can be told apart from removing by prefix.
        PreferencesUtil.setDownloadVehicle(RuntimeEnvironment.getApplication(), "SAMPLE#DEMO#SAMPLE_EU");
        // The delete's background work starts late, as a busy phone may start it.
        List<Runnable> background = new ArrayList<>();
        // AsyncTasks are queued in this list instead of run, so the test decides when the delete's
        // background step happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        DataManageActivity screen = openFromHome(DataManageActivity.class, R.string.data_manage);
        View apps = page(screen, AppFragment.class).getView();
        GridView grid = apps.findViewById(R.id.gv_app_fragment);
        assertEquals(2, grid.getCount());
        EditText search = apps.findViewById(R.id.et_search);
        search.setText("sample");
        // The lower-case search matches one of the two apps, so the filter ignores case.
        assertEquals(1, grid.getCount());
        search.setText("  ");
        search.setText("");
        assertEquals(2, grid.getCount());
        // The search is set again so the delete below runs on a filtered grid.
        search.setText("sample");
        assertEquals(1, grid.getCount());
        // Tapping the frame selects the only cell of the filtered grid, the SAMPLE app.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.fl_app_manage).performClick();
        apps.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_double_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after the confirm, before any queued work runs, the filtered grid is already
        // empty.
        assertEquals(0, grid.getAdapter().getCount());
        // Running the queued work does the deletion; idling then lets the grid be read again from
        // disk, which brings back the DEMO app.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the exact SAMPLE code leaves the list: the leading # stays and SAMPLE_EU is kept.
        assertEquals("#DEMO#SAMPLE_EU", PreferencesUtil.getDownloadVehicle(RuntimeEnvironment.getApplication()));
        assertFalse(new File(AppFilePath.getPath(5), "SAMPLE").exists());
        assertTrue(new File(AppFilePath.getPath(5), "DEMO/Data_EN.bin").exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("DEMO", ((AppData) grid.getAdapter().getItem(0)).appName);

        // A delete whose background work ends after the screen has closed still deletes.
        background.clear();
        // Built directly instead of from home; DEMO, the only app left, is at cell 0.
        ActivityController<DataManageActivity> closing = Robolectric.buildActivity(DataManageActivity.class).setup();
        View left = page(closing.get(), AppFragment.class).getView();
        GridView leftGrid = left.findViewById(R.id.gv_app_fragment);
        leftGrid.getAdapter().getView(0, null, leftGrid).findViewById(R.id.fl_app_manage).performClick();
        left.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_dialog_double_left).performClick();
        // The screen is destroyed before the queued work runs, so the delete has to finish with
        // its activity gone.
        closing.pause().stop().destroy();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(AppFilePath.getPath(5), "DEMO").exists());
    }

    private static PhotoView photo(ViewPager pager) {
        // The PhotoView is looked up in the pager's first child, which both the wait and the size
        // checks read.
        return pager.getChildAt(0).findViewById(R.id.image_show_big_photoview);
    }
}
