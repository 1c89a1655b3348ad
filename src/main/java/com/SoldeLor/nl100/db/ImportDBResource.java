package com.SoldeLor.nl100.db;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a database bundled in the app's assets into the app's database folder, so that it can
 * be opened with SQLiteDatabase. The copy is made only once; an existing file is kept.
 */
public class ImportDBResource {
    /**
     * Absolute path of the last database file set up by a constructor call.
     */
    public static String dbPath;

    private Context mContext;
    private String mDbName;

    public ImportDBResource(Context context, String dbName) {
        this.mContext = context;
        this.mDbName = dbName;
        dbPath = context.getDatabasePath(dbName).getAbsolutePath();
    }

    /**
     * Copies assets/&lt;dbName&gt; to dbPath when the file is not there yet.
     *
     * @return true when the database file is ready, false when the copy failed
     */
    public boolean importDatabase() {
        File dbFile = new File(dbPath);
        if (dbFile.exists()) {
            return true;
        }
        File dir = dbFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = mContext.getAssets().open(mDbName);
            os = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file would pass the exists check next time.
            dbFile.delete();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
