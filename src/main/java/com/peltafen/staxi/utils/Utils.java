package com.peltafen.staxi.utils;

import java.io.File;

public class Utils {
    public static boolean isSubclassOf(Class<?> clazz, Class<?> superClass) {
        return superClass.isAssignableFrom(clazz);
    }

    /**
     * Deletes a file, or a folder with all its contents.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
