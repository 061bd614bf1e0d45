/*
 * Computes digests of files, strings, streams and byte arrays, and renders digest bytes as
 * uppercase text through a lookup table. The digest methods swallow failures and return null
 * instead of throwing. The file methods close what they open in a finally block through
 * closeQuietly. fingerprint gives a file a cheaper identity from its head, tail and length instead
 * of reading all of its content.
 */
package com.renlaro.app.libraries.channel;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * 文件摘要
 */
public class FileDigestUtils {


    public static final String EMPTY = "";
    protected static final char[] HEX_DIGITS = new char[]{
    };

    public static String md5(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        // Reads in 8192-byte chunks, so memory use stays fixed whatever the file size.
        byte buffer[] = new byte[8192];
        int len;
        String result = null;
        if (file != null) {
            try {
                digest = MessageDigest.getInstance(EMPTY);
                in = new FileInputStream(file);
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                result = toHex(digest.digest(), EMPTY);
            } catch (FileNotFoundException e) {
                // 忽略
            } catch (IOException e) {
                // 忽略
            } catch (Throwable t) {
                // 其他异常同样忽略
            } finally {
                // Runs on both success and failure; in is still null when the stream was never
                // opened, and closeQuietly accepts that.
                closeQuietly(in);
            }
        }
        return result;
    }

    /**
     * 关闭
     *
     * @param closeable 对象
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                ImLog.warn(EMPTY, e);
            }
        }
    }

    public static String fingerprint(File file, int fingerprintBytes) {
        RandomAccessFile in = null;
        String result = null;
        if (file != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance(EMPTY);
                in = new RandomAccessFile(file, EMPTY);
                // Head and tail share one buffer of fingerprintBytes bytes. A negative value fails
                // the allocation and, like any failure here, is logged and yields null.
                byte fingerprint[] = new byte[fingerprintBytes];
                int len = in.read(fingerprint, 0, fingerprintBytes);
                // read returns -1 on an empty file, so the length is clamped to zero to keep the
                // update call valid.
                digest.update(fingerprint, 0, Math.max(len, 0));
                result = toHex(digest.digest(), EMPTY);
                CRC32 crc32 = new CRC32();
                // Seeks to the last fingerprintBytes bytes, or to the start for a short file.
                // Length 10000 with 4096 seeks to 5904; length 100 seeks to 0 and reads only 100
                // bytes.
                in.seek(Math.max(file.length() - fingerprintBytes, 0));
                len = in.read(fingerprint, 0, fingerprintBytes);
                crc32.update(fingerprint, 0, Math.max(len, 0));
                // Joins the head digest, the tail CRC32 in decimal and the file length with
                // slashes; bytes between head and tail do not change the result.
                result = result + "/" + Long.toString(crc32.getValue()) + "/" + file.length();
            } catch (Throwable t) {
                ImLog.error(EMPTY, t);
                result = null;
            } finally {
                closeQuietly(in);
            }
        }
        return result;
    }

    public static String md5(String content) {
        if (content == null) {
            return null;
        }

        try {
            // getBytes encodes with the platform default charset.
            byte digest[] = content.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance(EMPTY);
            messageDigest.update(digest);
            return toHex(messageDigest.digest(), EMPTY);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end but leaves it open, so closing it stays with the caller.
     */
    public static byte[] md5(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(EMPTY);
            if (digest == null) {
                return null;
            }
            byte buffer[] = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            ImLog.warn(EMPTY, e);
            return null;
        }
    }

    public static byte[] md5(byte[] b) {
        try {
            MessageDigest digest = MessageDigest.getInstance(EMPTY);
            digest.update(b);
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHex(byte[] b, String split) {
        StringBuilder buffer = new StringBuilder();
        char high;
        char low;
        int digest;

        // Each byte gives two characters followed by split. The byte is widened to int before
        // masking, so both indexes stay in 0..15 even for negative bytes: 0xAB (-85) gives 10 and
        // 11.
        for (byte element : b) {
            // 取高四位
            digest = element & 0xf0;
            // 右移四位得到高位
            digest = digest >> 4;
            // 通过查表找到对应的字符
            high = HEX_DIGITS[digest];
            digest = element & 0xf;
            low = HEX_DIGITS[digest];
            buffer.append(high);
            buffer.append(low);
            buffer.append(split);
        }
        // Uppercasing covers the separator too, and a separator also follows the last byte.
        return buffer.toString().toUpperCase();
    }
}
