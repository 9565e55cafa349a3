package com.belraria.videodownloader.utils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * A null path or a missing file gives false; never throws.
     */
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
