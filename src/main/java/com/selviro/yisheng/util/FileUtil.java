package com.selviro.yisheng.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /** Makes the folder and the (empty) file if missing; true when the file exists afterwards. */
    public static boolean createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) return false;
        File file = new File(folder, name);
        try {
            return file.isFile() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
