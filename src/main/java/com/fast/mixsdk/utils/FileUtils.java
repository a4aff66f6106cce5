package com.fast.mixsdk.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes everything inside the directory and keeps the directory itself. False when something
     * could not be deleted; a missing directory counts as empty.
     */
    public static boolean deleteAllInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        boolean ok = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Contents go first, since File.delete fails on a non-empty directory.
                    ok &= deleteAllInDir(file.getPath());
                }
                // Keeps going after a failure; any single failure makes the result false.
                ok &= file.delete();
            }
        }
        return ok;
    }
}
