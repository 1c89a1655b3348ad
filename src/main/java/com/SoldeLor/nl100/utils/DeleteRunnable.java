package com.SoldeLor.nl100.utils;

import java.io.File;

/**
 * Deletes the files under path whose names end with suffix (case-insensitive). With list true
 * the sub-folders are searched too; otherwise only path itself. A path that is a file is deleted
 * when it has the suffix.
 */
public class DeleteRunnable implements Runnable {

    private final String path;
    private final boolean list;
    private final String suffix;

    public DeleteRunnable(String path, boolean list, String suffix) {
        this.path = path;
        this.list = list;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        if (path == null || suffix == null) {
            return;
        }
        delete(new File(path), true);
    }

    private void delete(File file, boolean top) {
        if (file.isDirectory()) {
            if (!top && !list) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File child : files) {
                delete(child, false);
            }
        } else if (file.getName().toLowerCase().endsWith(suffix.toLowerCase())) {
            if (!file.delete()) {
                LogUtil.w("DeleteRunnable", "not deleted: " + file.getAbsolutePath());
            }
        }
    }
}
