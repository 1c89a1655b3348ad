/*
 * Copies a native library file from a caller-given path into the app's private jniLibs directory
 * under a given file name. loadData and copySo2Libs run the same steps: split the path on the
 * name, require the source to exist, delete any earlier copy, then let writeFile stream the source
 * into the target. loadData then loads the copy and returns a status code, while copySo2Libs
 * returns the copy's absolute path or null. deleteLibsSo removes the copy.
 */
package com.SoldeLor.nl100.nativesupport;

import android.content.Context;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将 so 库复制到应用私有的 app_jniLibs 目录下，并从该目录加载。
 */
public class ControllerLoadLocalSO {
    private String TAG = "ControllerLoadLocalSO";

    /**
     * Returns 0 after loading, 1 if the source file is missing, -3 when the path checks fail, and
     * -1 for any Exception; Errors such as those System.load may throw are not caught here.
     */
    public int loadData(final String localPath, final String localFileName, Context context) {
        try {
            LogUtil.v(TAG, "LazyBandingLib localPath:" + localPath);
            // localFileName acts as a regular expression and trailing empty pieces are dropped, so
            // "/data/x/libfoo.so" split on "libfoo.so" gives ["/data/x/"], while a path equal to
            // the name gives an empty array and returns -3.
            String[] tokens = localPath.split(localFileName);
            if (tokens != null && tokens.length > 0) {
                if (tokens[tokens.length - 1] == "") {
                    LogUtil.v(TAG, "");
                    return -3;
                }

                //打开文件
                File localFile = new File(localPath);
                if (!localFile.exists()) {
                    LogUtil.v(TAG, localFile.getAbsolutePath() + " is not fond!");
                    return 1;
                }
                FileInputStream mFis = new FileInputStream(localFile);

                // app_jniLibs 所在的路径
                File dir = context.getDir("jniLibs", Context.MODE_PRIVATE);
                File file = new File(dir, localFileName);

                if (file.exists()) {
                    file.delete();
                }

                writeFile(file, tokens, mFis);
                mFis.close();

                //运行库，先将so库放到系统已知路径，再用下面代码运行
                LogUtil.i("LoadingSo", file.getAbsolutePath());
                // Loads the private copy rather than the source, by absolute path as System.load
                // requires.
                System.load(file.getAbsolutePath());
            } else {
                LogUtil.v(TAG, "");
                return -3;
            }
            return 0;
        } catch (Exception e) {
            LogUtil.v("LoadingSo", "Exception   " + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the whole source into memory, then writes it to the target in one call; the caller
     * closes mFis, and tokens only feed the log.
     */
    private void writeFile(File file, String[] tokens, FileInputStream mFis) throws IOException {
        LogUtil.v(TAG, "### " + file.getAbsolutePath() + " is not exists");

        FileOutputStream mFos = new FileOutputStream(file);
        LogUtil.v(TAG, "FileOutputStream:" + mFos.toString()
                + "," + "tokens:" + tokens[tokens.length - 1]);

        // The cache directory listing is only logged and plays no part in the copy.
        String dir = FlApplication.sInstance.getCacheDir().getAbsolutePath();

        File dirFile = new File(dir);
        File[] nowFileList = dirFile.listFiles();
        for (int i = 0; i < nowFileList.length; ++i) {
            LogUtil.v(TAG, "### " + nowFileList[i] + "############################");

        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] arrayBytes = new byte[1024];

        //每次读取字节
        int len;
        // read returns -1 at end of stream and may fill less than the buffer, so only len bytes
        // are kept each pass: a 2500-byte file gives 1024, 1024 and 452.
        while ((len = mFis.read(arrayBytes)) != -1) {
            // 保存字节
            bos.write(arrayBytes, 0, len);
        }
        byte[] fileBytes = bos.toByteArray();

        mFos.write(fileBytes);

        bos.close();
        mFos.close();
    }


    /**
     * 将 so 库复制到 app_jniLibs 目录下
     *
     * @param localPath
     * @param localFileName
     * @param mContext
     * @return 复制后的路径，失败时为 null
     */
    public String copySo2Libs(final String localPath, final String localFileName, Context mContext) {
        // Same checks and copy as loadData but without loading; every failure, including an
        // exception, yields null.
        try {

            String[] tokens = localPath.split(localFileName);
            if (tokens != null && tokens.length > 0) {
                if (tokens[tokens.length - 1] == "") {
                    return null;
                }
                //打开文件
                File localFile = new File(localPath);
                if (!localFile.exists()) {
                    return null;
                }
                FileInputStream mFis = new FileInputStream(localFile);
                File dir = mContext.getDir("jniLibs", Context.MODE_PRIVATE);
                File file = new File(dir, localFileName);
                if (file.exists()) {
                    file.delete();
                    LogUtil.dt("dong", "删除现存的jniLibs下面的so库 " + file.getAbsolutePath());
                }
                writeFile(file, tokens, mFis);
                mFis.close();
                return file.getAbsolutePath();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除 app_jniLibs 里面的东西
     *
     * @param localFileName
     * @param mContext
     */
    public String deleteLibsSo(final String localFileName, Context mContext) {
        // The path is returned whether or not a file existed, and the result of delete is ignored.
        File dir = mContext.getDir("jniLibs", Context.MODE_PRIVATE);
        File file = new File(dir, localFileName);
        if (file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }
}
