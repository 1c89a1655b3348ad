/*
 * Static file helpers for the app. They copy a bundled raw database into a private databases
 * directory on a background thread and report the outcome through Callback. They also copy and
 * delete files and whole directory trees, list the files under fixed app folders from AppFilePath,
 * and read UTF-16 text files. Further helpers check whether a file's first line matches a version
 * tag, and save a screenshot of a view's root, or a given bitmap, as an image file. The database
 * helpers share the DATABASE_PATH prefix.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.SoldeLor.nl100.config.AppFilePath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Built once at class load; database file names are appended directly to this prefix, so it
     * ends with a slash.
     */
    private static String DATABASE_PATH = ResUtil.getFilePath() + "/databases/";
    private static final String FILESFFIX_IMAGE = ".png";
    private static final String FILESFFIX_VIDEO = ".mp4";

    /**
     * 初始化车型数据库
     *
     * @param dataBaseName
     * @param resId
     * @param onFinish
     */
    public static void initDatabase(final String dataBaseName, final int resId, final Callback onFinish) {
        // Runs on a new thread, so onFinish is called from that thread, not from the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
                if (!checkDataBase(dataBaseName)) {
                    // The copy runs only when the file cannot be opened. An existing, openable
                    // database is never overwritten.
                    boolean isOk = copyDataBase(resId, dataBaseName);
                    onFinish.onResult(isOk);
                } else {
                    onFinish.onResult(true);
                }
            }
        }).start();
    }

    /**
     * 检查数据库文件是否存在
     *
     * @param dataBaseName
     * @return
     */
    private static boolean checkDataBase(String dataBaseName) {
        SQLiteDatabase checkDb = null;
        try {
            // Opening read-only checks both that the file exists and that SQLite accepts it. A
            // missing or unreadable file throws SQLiteException, which leaves checkDb null.
            checkDb = SQLiteDatabase.openDatabase(DATABASE_PATH + dataBaseName, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (checkDb != null) {
            checkDb.close();
        }
        // True only when the open succeeded. The handle is closed right away because it served
        // only as a probe.
        return !(checkDb == null);

    }

    /**
     * 复制整个文件到缓存目录
     *
     * @param currentFile 已经存在的文件
     * @param savePath    保存路径
     * @return
     */
    public static boolean copyFileToDir(File currentFile, String savePath) {
        if (!currentFile.exists()) return false;
        // Source files under 1024 bytes are rejected without copying, as are missing sources and
        // an empty target path.
        if (currentFile.length() < 1024) return false;
        if (TextUtils.isEmpty(savePath))
            return false;
        FileOutputStream toFile = null;
        try {
            toFile = new FileOutputStream(new File(savePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        FileInputStream oldFile;
        try {
            oldFile = new FileInputStream(currentFile);
        } catch (FileNotFoundException e1) {
            // An unreadable source turns into an unchecked exception rather than a false return.
            throw new RuntimeException(e1);
        }
        int len;
        byte[] buffer = new byte[1024];
        try {
            // Streams 1 KB at a time. Any read or write error returns false, and finally still
            // closes both streams.
            while ((len = oldFile.read(buffer)) != -1) {
                toFile.write(buffer, 0, len);
            }
            toFile.flush();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                oldFile.close();
                toFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 复制数据库，从raw 到 DATABASE_PATH
     */
    private static boolean copyDataBase(int resId, String dataBaseName) {
        //得到要复制的数据库名的path
        String databaseFilenames = DATABASE_PATH + dataBaseName;
        //数据库存放目录
        File dir = new File(DATABASE_PATH);
        //目录不存在则创建
        if (!dir.exists()) dir.mkdir();
        // Any existing file at this path is truncated, so a partial copy leaves a damaged database
        // behind.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(databaseFilenames);//得到数据库文件的写入流
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //得到数据库文件的数据流
        InputStream is = ResUtil.getResources().openRawResource(resId);
        //用流读写进行数据操作
        byte[] buffer = new byte[8192];
        int count = 0;
        try {
            // Copies in 8 KB chunks until read returns -1. A zero-length read would also end the
            // loop.
            while ((count = is.read(buffer)) > 0) {//读取大于0的数据
                os.write(buffer, 0, count);
                os.flush();
            }
        } catch (Exception e) {
            try {
                is.close();
                if (os != null) os.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // On a copy error both streams are closed first, then false is passed on through
            // initDatabase's callback.
            return false;
        }
        //关闭数据流
        try {
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty. Failures
     * from delete are ignored, and a path that does not exist is left alone.
     */
    public static void DeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // A null listing (unreadable directory) is treated like an empty one, and the
            // directory itself is deleted.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                DeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 获取文件名后缀
     * @param pdfPath
     * @return
     */
    public static String getFileType(String pdfPath) {
        // Uses the last dot, so "report.tar.gz" gives "gz" and "a/b.pdf" gives "pdf". A name with
        // no dot gives null.
        int i = pdfPath.lastIndexOf(".");
        if (i == -1) {
            return null;
        }
        return pdfPath.substring(i + 1);
    }

    /**
     * 删除文件
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            // Returns false both for a missing path and for a directory, since only plain files
            // are deleted.
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 车辆文件
     * @return
     */
    public static List<String> getAllCarPath() {
        List<String> list = new ArrayList<>();
        File sdDir;
        File[] files0;
        // Walks two levels under this root. Only the entries inside each first-level child are
        // collected, as path strings.
        sdDir = new File(AppFilePath.getPath(5));
        files0 = sdDir.listFiles();
        if (files0 == null) {
            return list;
        }
        for (int i = 0; i < files0.length; i++) {
            LogUtil.v("MAC1=" + files0[i]);
            String[] str0 = (files0[i] + "").split("\\/");
            File files3File = new File(files0[i] + "/");
            // A first-level entry that is a plain file lists as null and contributes nothing.
            File[] files3 = files3File.listFiles();
            if (files3 != null) {
                for (int j = 0; j < files3.length; j++) {
                    LogUtil.v("MAC2=" + files3[j]);
                    String file3Tittle = files3[j] + "";
                    LogUtil.i("GetImagePath " + file3Tittle);
                    list.add(file3Tittle);
                }
            }
        }
        return list;
    }

    public static ArrayList<String> getNativeImagePath() {
        String filePath = AppFilePath.getPath(22);
        // Lists only the top level of the folder, keeping names that end in ".png".
        return scanFile(FILESFFIX_IMAGE, filePath);
    }

    public static ArrayList<String> getNativeVideoPath() {
        String filePath = AppFilePath.getPath(20);
        return scanFile(FILESFFIX_VIDEO, filePath);
    }

    /*
     * 此方法用于扫描指定文件
     */
    private static ArrayList<String> scanFile(String suffix,String filePath) {

        //获取到录像文件夹并进行操作
        File root = new File(filePath);
        ArrayList<String> arrayList = new ArrayList<>();
        // A null result means the folder is missing or is not a directory, and an empty list comes
        // back.
        String fileName[] = root.list();
        if (fileName != null){
            if (fileName.length == 0) {
                return arrayList;
            }

            for (String name : fileName) {
                // The suffix test is case-sensitive, so "shot.PNG" is skipped when scanning for
                // ".png".
                if (name.endsWith(suffix)) {
                    // Returns full paths built from the folder path and the file name, not bare
                    // names.
                    arrayList.add(filePath + File.separator + name);
                    LogUtil.d("文件路径：" + name);
                }
            }
        }
        return arrayList;
    }

    /**
     * 保存view截图到本地
     * @param view 需要截图的view
     * @param context 上下文
     * @return
     */
    public static boolean saveImage(View view, Context context) {
        String filePath = AppFilePath.getPath(22);
        File file = new File(filePath) ;
        if (!file.exists()) {
            boolean mkdir = file.mkdirs();
            if (!mkdir) {
                return false;
            }
        }
        // The file name comes from TextPinyinUtil.getSystemTime(), so two captures that get the
        // same value write to the same file.
        String fileName = AppFilePath.getPath(22) + File.separator + TextPinyinUtil.getSystemTime() + FILESFFIX_IMAGE;
        View view2 = view.getRootView();
        // The whole root view is captured, not only the view passed in. Its drawing cache must be
        // enabled and built before getDrawingCache returns a bitmap.
        view2.setDrawingCacheEnabled(true);
        view2.buildDrawingCache();
        Bitmap bitmap1 = view2.getDrawingCache();
        if (bitmap1 != null) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The media-scanner broadcast makes the new image visible to gallery apps. It is
                // sent before the stream is closed.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(fileName));
                intent.setData(uri);
                context.sendBroadcast(intent);
                LogUtil.d("保存的图片=="+fileName);
                fileOutputStream.close();
                // 销毁缓存信息
                view2.setDrawingCacheEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                // The cache is turned off on the failure path as well, so the root view does not
                // keep drawing into it.
                view2.setDrawingCacheEnabled(false);
                return false;
            } finally {
                // 如果图没释放掉 手动释放图片
                if (bitmap1 != null) {
                    // Recycling happens on success and failure alike, so callers get only the file
                    // or path and never a usable bitmap.
                    bitmap1.recycle();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 截屏图片保存
     *
     * @param view
     * @return 存储位置，失败返回空
     */
    public static String getImage(View view) {
        String filePath = AppFilePath.getPath(22);
        File file = new File(filePath) ;
        if (!file.exists()) {
            boolean mkdir = file.mkdirs();
            if (!mkdir) {
                return "";
            }
        }
        // Same capture as saveImage but without the media-scanner broadcast. It returns the path
        // instead of a flag.
        String fileName = AppFilePath.getPath(22) + File.separator + TextPinyinUtil.getSystemTime() + FILESFFIX_IMAGE;
        View view2 = view.getRootView();
        view2.setDrawingCacheEnabled(true);
        view2.buildDrawingCache();
        Bitmap bitmap1 = view2.getDrawingCache();
        if (bitmap1 != null) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                LogUtil.d("保存的图片==" + fileName);
                fileOutputStream.close();
                // 销毁缓存信息
                view2.setDrawingCacheEnabled(false);
                return fileName;
            } catch (Exception e) {
                e.printStackTrace();
                view2.setDrawingCacheEnabled(false);
                return "";
            } finally {
                // 如果图没释放掉 手动释放图片
                if (bitmap1 != null) {
                    bitmap1.recycle();
                }
            }

        }
        return "";
    }

    /**
     * 读取UTF-16文本文件，codeLine为1时返回首行，否则返回首行之后的内容
     */
    public static String readTxtFile(String filePath, int codeLine) {
        StringBuilder content = new StringBuilder(); //文件内容字符串
        File file = new File(filePath);
        if (file.exists()) {
            try {
                InputStream instream = new FileInputStream(file);
                // Decodes as UTF-16, which uses a byte-order mark to pick endianness, so files in
                // another encoding read as garbled text.
                InputStreamReader inputReader = new InputStreamReader(instream, "UTF-16");
                BufferedReader buffreader = new BufferedReader(inputReader);
                String line = "";
                String firstLine = "";
                int lineCount = 1;
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    // For a file "V1.2", "a", "b": with codeLine 1 the result is "V1.2", and any
                    // other codeLine gives "a\nb\n".
                    if(lineCount == 1) {
                        firstLine = line;
                    } else {
                        content.append(line);
                        content.append("\n");
                    }
                    lineCount++;
                }
                instream.close();
                if (codeLine == 1) {
                    content = new StringBuilder(firstLine);
                }
            } catch (Exception e) {
                // On an error the partial content read so far is returned. A missing file gives an
                // empty string.
                e.printStackTrace();
            }

        }
        return content.toString();
    }

    /**
     * 判断文件存不存在 存在返回true 不存在还是false
     *
     * @param filePath
     * @return
     */
    public static boolean fileIsExists(String filePath) {
        boolean flag = false;
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            // A null path makes new File throw, and that case also returns false.
            return false;
        }
        flag = true;
        return flag;
    }

    /**
     * 判断文件首行是否为指定版本号（"V" + version）
     *
     * @param filePath
     * @return
     */
    public static boolean isVersion(String filePath, String version) {
        boolean flag = false;
        boolean fileExists = new File(filePath).exists();
        if (!fileExists) return false;
        try {
            // The comparison is exact and case-sensitive: version "1.2" matches only a first line
            // of exactly "V1.2".
            if (readTxtFile(filePath,1).equals("V" + version)) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static String saveBitmap(Bitmap bitmap) {
        String filename = "";

        try {
            File file = new File(AppFilePath.getPath(22));
            if (!file.exists()) {
                // mkdirs also creates any missing parent directories.
                file.mkdirs();
            }
            // Named from the current time in milliseconds and written as JPEG at the highest
            // quality setting.
            file = new File(AppFilePath.getPath(22) + "/IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean isSave = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            // The path is returned only when compress reports success. Otherwise, or when the file
            // cannot be opened, an empty string is returned.
            if (isSave) {
                filename = file.getAbsolutePath();
            }
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.dt("dong", "saveBitmap: " + filename);
        return filename;
    }

    /**
     * Receives the result of initDatabase on its worker thread: true if the database already
     * opened or was copied, false if the copy failed.
     */
    public interface Callback {
        void onResult(boolean isSuccess);
    }
}
