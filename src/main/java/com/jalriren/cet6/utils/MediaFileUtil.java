/*
 * Static file helpers: copyFile streams bytes into a new or overwritten file, logs any IO error
 * and returns false, while rename moves a file or folder only when the target name is free.
 */
package com.jalriren.cet6.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地音频文件和文件夹的复制、改名
 */
public class MediaFileUtil {

    /**
     * 把 oldPath 的文件复制到 newPath：newPath 是文件夹（已存在或以 / 结尾）时复制到其中、保留文件名
     *
     * @return 复制成功
     */
    public static boolean copyFile(String oldPath, String newPath) {
        File src = new File(oldPath);
        // Folders and missing sources are refused, so only a single regular file is ever copied.
        if (!src.isFile() || newPath == null) {
            return false;
        }
        File dest = new File(newPath);
        if (newPath.endsWith("/") || dest.isDirectory()) {
            dest = new File(dest, src.getName());
        }
        // Opening the output stream on the source itself would truncate it, so copying onto the
        // same path counts as done.
        if (dest.getAbsolutePath().equals(src.getAbsolutePath())) {
            return true;
        }
        // The result of mkdirs is not checked; if the folder is still missing, opening the output
        // throws and false is returned.
        dest.getAbsoluteFile().getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("MediaFileUtil", "copy " + oldPath + " -> " + dest + ": " + e);
            return false;
        }
    }

    /**
     * 文件或文件夹改名（移动）；新名字已被占用时不改
     */
    public static boolean rename(String oldPath, String newPath) {
        File from = new File(oldPath);
        File to = new File(newPath);
        // Returns false when the source is missing, the target exists or renameTo fails; because
        // of the && order, renameTo runs only after both checks pass.
        return from.exists() && !to.exists() && from.renameTo(to);
    }
}
