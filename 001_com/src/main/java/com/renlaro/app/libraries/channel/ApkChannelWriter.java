/*
 * Rewrites the APK Signing Block of a file in place. rewrite locates the ZIP end record, the
 * central directory and the signing block, and keeps only the entry under the ID it checks for the
 * v2 signature block. A BlockTransform then builds the new block from that entry, which is written
 * where the old block began, followed by the saved central directory and end record. The file is
 * then trimmed and its central-directory offset patched. The write overloads all narrow to a map
 * of ID to data merged into that entry, and removeBlock drops one ID instead.
 */
package com.renlaro.app.libraries.channel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 向 APK 签名块写入或移除 ID-Value 数据块。
 * <p>
 * 重写时只保留 V2 签名块，再由回调决定写入哪些块，签名块中的其它块不会保留。
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ApkChannelWriter {

    private ApkChannelWriter() {
    }

    /**
     * 写入渠道信息块
     *
     * @param apk  apk源码文件，可读可写
     * @param key  Key的id，用于读取指定数据
     * @param data 需要写入的数据
     */
    public static void write(File apk, int key, String data) throws IOException, SqlException {
        write(apk, key, data, false);
    }

    /**
     * 写入渠道信息块，startPosition 为 true 时用临时文件缓存中央目录及之后的数据
     */
    private static void write(File apk, int key, String data, boolean startPosition)
            throws IOException, SqlException {
        // The text is stored as UTF-8 bytes; byte order does not affect a byte put, and flip sets
        // position 0 and the limit to the byte count so the whole value is read.
        byte[] bytes = data.getBytes("UTF-8");
        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(bytes, 0, bytes.length);
        byteBuffer.flip();
        write(apk, key, byteBuffer, startPosition);
    }

    /**
     * 写入渠道信息块
     */
    private static void write(File apk, int key, ByteBuffer data)
            throws IOException, SqlException {
        write(apk, key, data, false);
    }

    /**
     * 写入渠道信息块，startPosition 为 true 时用临时文件缓存中央目录及之后的数据
     */
    private static void write(File apk, int key, ByteBuffer data, boolean startPosition)
            throws IOException, SqlException {
        Map<Integer, ByteBuffer> map = new HashMap<>();
        map.put(key, data);
        write(apk, map, startPosition);
    }

    /**
     * 写入多个渠道信息块
     */
    private static void write(File apk, Map<Integer, ByteBuffer> blocks)
            throws IOException, SqlException {
        write(apk, blocks, false);
    }

    /**
     * 写入多个渠道信息块，startPosition 为 true 时用临时文件缓存中央目录及之后的数据
     */
    private static void write(File apk, final Map<Integer, ByteBuffer> blocks, boolean startPosition) throws IOException, SqlException {
        rewrite(apk, new BlockTransform() {
            @Override
            public PackageWriter transform(Map<Integer, ByteBuffer> source) {
                // Caller blocks follow the v2 entry in the LinkedHashMap, so Packets are added
                // with the v2 entry first; a caller block under the v2 ID replaces its data in
                // place.
                if (blocks != null && !blocks.isEmpty()) {
                    source.putAll(blocks);
                }
                PackageWriter target = new PackageWriter();
                for (Map.Entry<Integer, ByteBuffer> entry : source.entrySet()) {
                    target.addItem(new Packet(entry.getKey(), entry.getValue()));
                }
                return target;
            }
        }, startPosition);
    }

    private static void removeBlock(File apk, int key) throws IOException, SqlException {
        removeBlock(apk, key, false);
    }

    /**
     * 移除指定 key 的块
     */
    private static void removeBlock(File apk, final int key, boolean startPosition) throws IOException, SqlException {
        rewrite(apk, new BlockTransform() {
            @Override
            public PackageWriter transform(Map<Integer, ByteBuffer> source) {
                PackageWriter target = new PackageWriter();
                for (Map.Entry<Integer, ByteBuffer> map : source.entrySet()) {
                    // The source holds only the v2 entry, so removing any other ID leaves just
                    // that entry, while removing the v2 ID leaves an empty writer.
                    if (map.getKey() != key) {
                        target.addItem(new Packet(map.getKey(), map.getValue()));
                    }
                }
                return target;
            }
        }, startPosition);
    }

    // Receives the retained entries, which it may change, and returns the writer whose bytes
    // become the new signing block.
    interface BlockTransform {
        PackageWriter transform(Map<Integer, ByteBuffer> source);
    }

    static void rewrite(File apk, BlockTransform transform, boolean startPosition) throws IOException, SqlException {
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            randomAccessFile = new RandomAccessFile(apk, "rw");
            fileChannel = randomAccessFile.getChannel();

            // 第一步：读取 ZIP 注释长度
            long eocdBlockOffset = ApkSigningBlockUtils.findZipCommentLength(fileChannel);

            // 第二步：查找中央目录的起始位置
            long magicOffset = ApkSigningBlockUtils.findCentralDirStartOffset(fileChannel, eocdBlockOffset);

            // 第三步：查找签名块及其位置
            Pair2<ByteBuffer, Long> pair = ApkSigningBlockUtils.findApkSigningBlock(fileChannel, magicOffset);
            ByteBuffer apkSignatureBlock = pair.getFirst();
            // The second value is where the new block is written below; everything from it up to
            // the central directory start, magicOffset, is replaced.
            long centralDirOffset = pair.getSecond();

            // 第四步：取出V2签名块，签名块中的其它块不保留
            Map<Integer, ByteBuffer> pairs = ApkSigningBlockUtils.findIdValues(apkSignatureBlock);
            // Fails before any byte is written if the v2 entry is absent, leaving the file
            // unchanged.
            ByteBuffer byteBuffer = pairs.get(1896449818);
            if (byteBuffer == null) {
                throw new IOException("No APK Signature Scheme v2 block in APK Signing Block");
            }
            Map<Integer, ByteBuffer> blocks = new LinkedHashMap<>();
            blocks.put(1896449818, byteBuffer);

            // 第五步：开始回调
            PackageWriter target = transform.transform(blocks);
            // The transform has already run, but with either offset at zero the method returns
            // without touching the file.
            if (centralDirOffset == 0L || magicOffset == 0L) {
                return;
            }
            // Saves everything from the central directory start to the end of the file, since the
            // new block may differ in length and would overwrite it.
            randomAccessFile.seek(magicOffset);
            File tempFile = null;
            // now we need to save information below: Central Directory (and End of Central
            // Directory)
            byte[] tempCache = null;
            // true spills the tail to a randomly named file beside the APK, deleted after
            // copy-back; false holds it in one array whose size must fit an int.
            if (startPosition) {
                // cache the remaining data in a temporary file instead of memory
                tempFile = new File(apk.getParent(), UUID.randomUUID().toString());
                FileOutputStream cacheOutputStream = null;
                try {
                    cacheOutputStream = new FileOutputStream(tempFile);
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = randomAccessFile.read(buffer)) > 0) {
                        cacheOutputStream.write(buffer, 0, len);
                    }
                } finally {
                    if (cacheOutputStream != null) cacheOutputStream.close();
                }
            } else {
                tempCache = new byte[(int) (fileChannel.size() - magicOffset)];
                randomAccessFile.read(tempCache);
            }
            // The channel and the RandomAccessFile share one file pointer, so this places the
            // following writeTo at the old block start.
            fileChannel.position(centralDirOffset);
            long totalSizeOfApkSigningBlock = target.writeTo(randomAccessFile);
            // Once the tail is rewritten, the file pointer marks the new end, and setLength cuts
            // off old bytes left over when the new block is shorter than the old one.
            if (!startPosition) {
                randomAccessFile.write(tempCache);
            } else {
                FileInputStream cacheInputStream = null;
                try {
                    cacheInputStream = new FileInputStream(tempFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = cacheInputStream.read(buffer)) > 0) {
                        randomAccessFile.write(buffer, 0, len);
                    }
                } finally {
                    if (cacheInputStream != null) cacheInputStream.close();
                    // delete the cache file.
                    tempFile.delete();
                }
            }
            // set the new length of the file
            randomAccessFile.setLength(randomAccessFile.getFilePointer());
            // update the offset of start of central directory in End of Central Directory
            long offsetOfEocdStartPosition = fileChannel.size() - eocdBlockOffset;
            // In the ZIP format the end record is 22 bytes plus the comment, and its 4-byte
            // central directory offset sits 6 bytes before the comment, so size minus comment
            // length minus 6 addresses that field.
            randomAccessFile.seek(offsetOfEocdStartPosition - 6);
            ByteBuffer b = ByteBuffer.allocate(4);
            b.order(ByteOrder.LITTLE_ENDIAN);
            // This simplifies to block start plus returned size plus 8. E.g. block start 1000,
            // central directory 1500 and size 600 give 1500 + 600 + 8 - 500 = 1608, so writeTo's
            // return must be 8 less than the bytes it wrote.
            b.putInt((int) (magicOffset + totalSizeOfApkSigningBlock + 8 - (magicOffset - centralDirOffset)));
            b.flip();
            randomAccessFile.write(b.array());
        } finally {
            if (fileChannel != null) {
                fileChannel.close();
            }
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }
}
