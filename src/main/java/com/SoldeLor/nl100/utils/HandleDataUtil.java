/*
 * Static helpers for small text files: delete a single file, append a string as a CRLF-terminated
 * line, read one line by zero-based index, and count lines. A missing file is logged through
 * LogUtil and answered with false, null or 0. Exceptions are only printed, so callers see nothing
 * beyond those return values.
 */
package com.SoldeLor.nl100.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class HandleDataUtil {
    // 删除指定路径文件
    public static boolean delFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.isFile()) {
                return file.delete();
            }
            LogUtil.d("file is directory!");
        } else {
            LogUtil.d("file not find!");
        }
        return false;
    }

    public static void saveStrToFile(String path, String fileName, String str) {
        // Every slash is stripped from the name so it cannot reach into a subdirectory, e.g.
        // "a/b.txt" becomes "ab.txt".
        fileName = fileName.replaceAll("/", "");
        File file = new File(path, fileName);
        try {
            if (!file.exists()) {
                String pathName = file.getParent();

                File filePath = new File(pathName);
                // Parent directories are made first so createNewFile does not fail on a missing
                // folder.
                filePath.mkdirs();
                file.createNewFile();
            }
            // Opened in append mode, so each call adds one line after the existing content; the
            // string is encoded with the platform default charset.
            FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsoluteFile(), true);
            fileOutputStream.write(str.getBytes());
            fileOutputStream.write("\r\n".getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileToStr(String path, String fileName, int line) {
        int count = 0;
        File file = new File(path, fileName);
        if (!file.exists()) {
            LogUtil.d("file is not exists");
            return null;
        }
        String strLine = null;
        try {
            FileReader fileReader = new FileReader(file.getAbsoluteFile()); //文件流
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while ((strLine = bufferedReader.readLine()) != null) {
                if (count == line) {
                    break;
                }
                count++;
            }
            fileReader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strLine;
    }

    /**
     * Counts lines by reading to the end; a missing file gives 0, the same as an empty one.
     */
    public static int readFileLineCount(String path, String fileName) {
        int count = 0;
        File file = new File(path, fileName);
        if (!file.exists()) {
            LogUtil.d("file is not exists");
            return 0;
        }
        String strLine = null;
        try {
            FileReader fileReader = new FileReader(file.getAbsoluteFile()); //文件流
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while ((strLine = bufferedReader.readLine()) != null) {
                count++;
            }
            fileReader.close();
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
