package com.SoldeLor.nl100.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DTCNetWorkActivity;
import com.SoldeLor.nl100.activity.PlaybackHomeActivity;
import com.SoldeLor.nl100.activity.ReportManageDiaActivity;
import com.SoldeLor.nl100.config.AppFilePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Saved reports: the trouble-code screen's "reports" button lists them, a tap shows one, and
 * select-all then delete removes it; empty folders show "no data".
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * FileProvider keeps the folders it found in a static cache; a new process of the app starts
     * without them, and each test's files folder is another. Cleared before and after each test.
     */
    static void newProcessFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Before
    @After
    public void forgetFileProviderPaths() {
        newProcessFileProvider();
    }

    @Test
    public void reportIsListedOpenedAndDeleted() throws Exception {
        // As CreateReportUtil names a trouble-code report of the OBD-II screen.
        File report = new File(AppFilePath.getPath(11), "DTC_1700000000000.html");
        Files.write(report.toPath(), "<html><body>P0101</body></html>".getBytes(StandardCharsets.UTF_8));
        // The intent of ReadCodesActivity's reports button.
        Intent intent = new Intent(app, ReportManageDiaActivity.class).putExtra("type_report", "dtcinfo");
        ReportManageDiaActivity list = Robolectric.buildActivity(ReportManageDiaActivity.class, intent).setup().get();
        ListView lv = list.findViewById(R.id.lv_manage_dtc_home);
        assertEquals(1, lv.getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(app.getString(R.string.report_pdf_dtc_info),
                ((TextView) row.findViewById(R.id.tv_manage_item_dtc_name)).getText().toString());

        lv.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DTCNetWorkActivity.class.getName(), open.getComponent().getClassName());
        DTCNetWorkActivity view = Robolectric.buildActivity(DTCNetWorkActivity.class, open).setup().get();
        String shown = shadowOf((android.webkit.WebView) view.findViewById(R.id.web_dia_content)).getLastLoadedUrl();
        assertTrue(shown, shown.startsWith("content://com.SoldeLor.nl100.fileprovider/")
                && shown.endsWith("DTC_1700000000000.html"));

        // A long press starts selection; select all and delete remove the file.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
        list.findViewById(R.id.iv_manage_dtc_bottom_select).performClick();
        list.findViewById(R.id.iv_manage_dtc_bottom_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.exists());
        assertEquals(0, lv.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_manage_no_data).getVisibility());
    }

    /** With an empty folder, the report and recording lists give way to the "no data" picture. */
    @Test
    public void emptyFoldersShowNoData() {
        Intent intent = new Intent(app, ReportManageDiaActivity.class).putExtra("type_report", "quickscan");
        ReportManageDiaActivity reports = Robolectric.buildActivity(ReportManageDiaActivity.class, intent).setup().get();
        assertEquals(View.GONE, reports.findViewById(R.id.lv_manage_dtc_home).getVisibility());
        assertEquals(View.VISIBLE, reports.findViewById(R.id.iv_manage_no_data).getVisibility());
        assertEquals(View.GONE, reports.findViewById(R.id.ll_manage_dtc_bottom).getVisibility());

        PlaybackHomeActivity recordings = Robolectric.buildActivity(PlaybackHomeActivity.class,
                new Intent(app, PlaybackHomeActivity.class)).setup().get();
        assertEquals(View.GONE, recordings.findViewById(R.id.lv_playback_home).getVisibility());
        assertEquals(View.VISIBLE, recordings.findViewById(R.id.iv_no_data).getVisibility());
        assertEquals(View.GONE, recordings.findViewById(R.id.rl_select).getVisibility());
    }
}
