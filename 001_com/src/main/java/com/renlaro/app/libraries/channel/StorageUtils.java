/*
 * Reports free space on the data partition through StatFs. getAvailableBytes multiplies available
 * blocks by block size, using the long-returning methods on API 18 and above. getAvailableDataSize
 * converts that figure to kilobytes. The byte method returns -1 on failure, and the kilobyte
 * method turns any non-positive result into 0.
 */
package com.renlaro.app.libraries.channel;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    /**
     * 获取data分区可用空间
     *
     * @return 单位是KB
     */
    public static long getAvailableDataSize() {
        try {
            long available = getAvailableBytes(Environment.getDataDirectory().getPath());
            if (available > 0) {
                // Integer division truncates, so 1536 bytes reports as 1 KB.
                return available / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static long getAvailableBytes(String path) {
        long avaliableSize = 0;
        try {
            StatFs fs = new StatFs(path);
            // JELLY_BEAN_MR2 is API level 18, where the Long variants of the StatFs getters were
            // added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                avaliableSize = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
            } else {
                // Avoid the overflow of getAvailableBlocks() * getBlockSize()
                // because the block count and block size may be quite large
                avaliableSize = (long) fs.getAvailableBlocks() * fs.getBlockSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return avaliableSize;
    }
}
