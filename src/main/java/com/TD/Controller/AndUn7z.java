/*
 * Unpacks a 7z archive into a target directory by running a 7z command line through P7ZipApi, logs
 * a named status for the known nonzero exit codes, and deletes the archive only after a zero
 * result, which is also the only case that returns true.
 */
package com.TD.Controller;

import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.hzy.libp7zip.P7ZipApi;

import java.io.File;

public class AndUn7z {


    static {
        System.loadLibrary("un7zip");
    }
    interface IExtractCallback {
        void onError(int i, String str);

        void onGetFileNum(int i);

        void onProgress(String str, long j);

        void onStart();

        void onSucceed();
    }

    public static boolean extract7z(String soPath,String OutSoPath) {
        File file = new File(OutSoPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // x extracts keeping stored paths, -o takes the output directory with no space after it,
        // and -aoa overwrites existing files without asking.
        int result =  P7ZipApi.executeCommand(String.format("7z x '%s' '-o%s' -aoa", soPath, OutSoPath));
        if (result != 0) {
            // Codes not listed here are not logged but still make the method return false.
            switch (result) {
                case 8:
                    LogUtil.dt("AndUn7z","MEMORY_ERROR");
                    break;

                case 2:
                    LogUtil.dt("AndUn7z","FATAL");
                    break;

                case 7:
                    LogUtil.dt("AndUn7z","CMD_ERROR");
                    break;

                case 255:
                    LogUtil.dt("AndUn7z","NOT_SUPPORT");
                    break;

                case 1:
                    LogUtil.dt("AndUn7z","WARNING");
                    break;
            }
        } else {
            AppFileUtil.delFile(soPath);
            LogUtil.dt("AndUn7z","success");
        }
        return result == 0;
    }



    private static native int nExtractFile(String zipPath, String destPath, IExtractCallback iExtractCallback, long progressInterval);

}
