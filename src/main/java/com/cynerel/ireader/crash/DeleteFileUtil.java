/*
 * Static helper that forwards a path to FileUtils.deleteFileInDir with its flag set to true.
 */
package com.cynerel.ireader.crash;

import com.cynerel.ireader.util.FileUtils;

public class DeleteFileUtil {

    /** 删除文件或整个目录 */
    public static void delete(String path) {
        FileUtils.deleteFileInDir(path, true);
    }
}
