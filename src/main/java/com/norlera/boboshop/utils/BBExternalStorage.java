/*
 * Returns the path of dir under the external storage root, creating any missing directories first,
 * or of file inside it when file is non-null; a null file gives the directory itself.
 */
package com.norlera.boboshop.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD卡路径工具
 */
public class BBExternalStorage {

    /**
     * 获取SD卡上的目录（file不为空时为其中的文件）路径，目录不存在时创建
     *
     * @param dir  目录名
     * @param file 文件名，可为null
     * @return 路径
     */
    public static String getSDCardFilePath(String dir, String file) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (file == null) {
            return folder.getPath();
        }
        return new File(folder, file).getPath();
    }
}
