/*
 * Computes a CRC32 over a ZIP file's central directory and extracts entries to disk.
 * computeFileCrc finds the End of Central Directory record by scanning backward for its signature.
 * It reads the central directory's size and offset from that record, then hashes exactly that many
 * bytes from that offset. extractEntries copies every entry under a path prefix and rejects any
 * entry whose resolved destination leaves the target directory. extractEntry and
 * extractEntryFromPath copy a single entry and report success as a boolean.
 */
package com.renlaro.app.libraries.channel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Utility methods for working with {@literal .zip} files.
 */
public final class ZipUtils {
    /**
     * Chunk size, 16 KiB, used when reading the central directory for the CRC.
     */
    private static final int BUFFER_SIZE = 16384;
    /**
     * Fixed EOCD length with an empty comment: a 4-byte signature, four 2-byte counts, a 4-byte
     * size, a 4-byte offset and a 2-byte comment length.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50; // 文件尾部签名，看文件格式文档

    /**
     * Computes the CRC32 checksum of the Central Directory of the given ZIP file.
     * <p>
     * CRC的计算范围：zip末尾的Central Directory内容
     */
    public static long computeFileCrc(File file) throws IOException {
        RandomAccessFile fd = new RandomAccessFile(file, "r");
        try {
            EndOfCentralDirectory eocd = findEndOfCentralDirectory(fd);
            return computeCrc32(fd, eocd);
        } finally {
            fd.close();
        }
    }

    /**
     * 获取ZIP尾部Central Directory信息
     */
    static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile fd) throws IOException {
        // Starts at the latest offset where a 22-byte EOCD could begin; a 100-byte file starts
        // scanning at 78.
        long pos = fd.length() - EOCD_SIZE;
        if (pos < 0) {
            throw new ZipException("File too short to be a zip file: " + fd.length());
        }

        // The ZIP comment length is a 16-bit field, so the signature cannot sit much more than 64
        // KiB before the last possible position. Clamping to 0 keeps small files in range.
        long maxCommentStart = Math.max(pos - 0x10000, 0); // 搜索EOCD_SIGNATURE的最小位置

        // Every zip file ends with a fixed size EOCD. The EOCD can also include a comment.
        // We can find the start of the EOCD by searching for the
        // EOCD_SIGNATURE, look for it starting at the end of the file and finishing at the
        // start of the comment.
        int magicSignature = Integer.reverseBytes(EOCD_SIGNATURE);

        boolean foundEOCDSignature = false;
        // Moves back one byte at a time, seeking and reading four bytes at each step. That is up
        // to 0x10001 positions when the file has a maximal comment.
        while (pos >= maxCommentStart) {
            fd.seek(pos);
            // ZIP stores the signature little-endian while readInt reads big-endian, which is why
            // the comparison value was byte-reversed.
            int sig = fd.readInt();
            if (sig == magicSignature) {
                foundEOCDSignature = true;
                break;
            }
            pos--;
        }
        if (!foundEOCDSignature) {
            throw new ZipException("End Of Central Directory signature not found");
        }

        // 搜索到EOCD_SIGNATURE，准备读取信息
        fd.skipBytes(2); // 跳过number of this disk
        fd.skipBytes(2); // 跳过disk where central directory starts
        fd.skipBytes(2); // 跳过number of central directory records on this disk
        fd.skipBytes(2); // 跳过total number of central directory records
        EndOfCentralDirectory eocd = new EndOfCentralDirectory();
        // Size and offset are stored little-endian, so each 32-bit read is byte-reversed before
        // use.
        eocd.centralDirSize = Integer.reverseBytes(fd.readInt());
        eocd.centralDirOffset = Integer.reverseBytes(fd.readInt());
        return eocd;
    }

    static long computeCrc32(RandomAccessFile fd, EndOfCentralDirectory eocd) throws IOException {
        CRC32 crc32 = new CRC32();
        // stopAt counts the bytes still to hash, so the CRC covers the central directory and
        // nothing after it.
        long stopAt = eocd.centralDirSize;
        fd.seek(eocd.centralDirOffset);
        // Example: a 40000-byte directory is read in chunks of 16384, 16384 and 7232. A size of 0
        // reads 0 bytes, so the loop breaks at once and returns the CRC of empty input.
        int toRead = (int) Math.min(BUFFER_SIZE, stopAt);
        byte[] buf = new byte[BUFFER_SIZE];
        int numRead = fd.read(buf, 0, toRead);
        // read may return fewer bytes than requested. The loop keeps going until stopAt reaches
        // zero or read returns -1 at end of file.
        while (numRead != -1) {
            crc32.update(buf, 0, numRead);
            stopAt -= numRead;
            if (stopAt == 0) {
                break;
            }
            // 取BUFFER大小和剩余需读取数量中较小的值
            toRead = (int) Math.min(BUFFER_SIZE, stopAt);
            numRead = fd.read(buf, 0, toRead);
        }
        return crc32.getValue();
    }

    /**
     * 将zip的部分文件解压到指定路径
     *
     * @param zipFile     zip文件
     * @param sourcePath  zip内的路径
     * @param desFilePath 解压到的路径
     */
    public static void extractEntries(ZipFile zipFile, String sourcePath, String desFilePath) throws IOException {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();

            // This is a plain string prefix test. Example: with sourcePath "assets/", the entry
            // "assets/a/b.so" gives subPath "a/b.so" and destination desFilePath + "/a/b.so".
            if (name.startsWith(sourcePath)) {
                String subPath = name.substring(sourcePath.length());
                String destionation = desFilePath + "/" + subPath;
                // The check runs before anything is written for this entry. An entry that resolves
                // outside desFilePath throws ZipException and ends the whole extraction, and
                // entries already written stay on disk.
                ensureInsideDir(desFilePath, destionation, name);

                // Directory entries only create the folder; the result of mkdirs is not checked.
                if (entry.isDirectory()) {
                    File f = new File(destionation);

                    if (f.exists() == false) {
                        f.mkdirs();
                    }

                    continue;
                }

                // The parent is cut at the last '/'. Intermediate directories are created here
                // even when the archive has no directory entries for them.
                String parentPath = destionation.substring(0, destionation.lastIndexOf("/"));
                File parentDir = new File(parentPath);
                if (parentDir.exists() == false) {
                    parentDir.mkdirs();
                }

                // An existing file at the destination is truncated and overwritten.
                BufferedOutputStream bufferoutputstream = new BufferedOutputStream(new FileOutputStream(desFilePath + "/" + subPath));
                BufferedInputStream bufferinputstream = new BufferedInputStream(zipFile.getInputStream(entry));
                byte[] buf = new byte[1024];
                int len = bufferinputstream.read(buf);

                while (len != -1) {
                    bufferoutputstream.write(buf, 0, len);
                    len = bufferinputstream.read(buf);
                }

                bufferinputstream.close();
                bufferoutputstream.close();
            }
        }
    }

    /**
     * 解压zip里的某个文件
     *
     * @param zipFile  zip文件
     * @param zipEntry 要解压的条目
     * @param toFile   解压到的文件
     */
    public static boolean extractEntry(ZipFile zipFile, ZipEntry zipEntry, File toFile) throws IOException {
        BufferedOutputStream out = null;
        // The entry stream is opened before the try block. An IOException from getInputStream
        // therefore reaches the caller instead of producing false.
        BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            byte[] buf = new byte[4096];
            int len = inputStream.read(buf);
            while (len != -1) {
                out.write(buf, 0, len);
                len = inputStream.read(buf);
            }
            // Set only after the full copy completes. Any failure, including failure to open
            // toFile, prints the stack trace and leaves the result false.
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(inputStream);
        }

        return result;
    }

    /**
     * Returns false when zipPath is null, when the entry is not in the archive, or when opening
     * the archive throws IOException.
     */
    public static boolean extractEntryFromPath(String zipPath, String entryFilePath, File toFile) {
        ZipFile zipfile = null;

        try {
            if (zipPath != null) {
                zipfile = new ZipFile(zipPath);
            }

            if (zipfile != null) {
                ZipEntry entry = zipfile.getEntry(entryFilePath);
                if (entry != null) {
                    return extractEntry(zipfile, entry, toFile);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return false;
    }

    private static void ensureInsideDir(String baseDir, String destination, String entryName) throws IOException {
        // Both paths are made canonical so ".." segments and symbolic links resolve before
        // comparison. Example: base "/data/out" and destination "/data/out/../x" become
        // "/data/out" and "/data/x", so the check throws.
        String base = new File(baseDir + "/").getCanonicalPath();
        String target = new File(destination).getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/out2/f" from passing a prefix test
        // against "/data/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new ZipException("Entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Carries the central directory offset and size from findEndOfCentralDirectory to
     * computeCrc32. The fields are long but are filled from 32-bit reads.
     */
    static class EndOfCentralDirectory {
        long centralDirOffset;

        long centralDirSize;
    }
}
