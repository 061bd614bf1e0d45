/*
 * Converts between strings or byte arrays and GZIP data using java.util.zip streams over in-memory
 * buffers. The String methods turn errors into a null result, while compress(byte[]) and
 * decompressToBytes pass IOException to the caller. The variants without a charset argument use
 * the platform default charset.
 */
package com.renlaro.app.libraries.channel;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip 压缩和解压
 */
public class GzipUtils {

    /**
     * Static, so setCharset called through any instance changes it for all of them.
     */
    private static String charset = "utf-8";

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        GzipUtils.charset = charset;
    }

    /**
     * @param string
     * @return 把String 转换而来的字节数组进行Gzip压缩然后返回Gzip压缩后字节数组
     */
    public static byte[] compress(String string) {
        // Null or empty input yields null rather than an empty GZIP stream.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        byte[] srcBytes = null;
        try {
            srcBytes = string.getBytes();
            srcBytes = compress(srcBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return srcBytes;
    }

    /**
     * @param string
     * @param charset
     * @return 把String 转换而来的字节数组进行Gzip压缩然后返回Gzip压缩后字节数组
     */
    public static byte[] compress(String string, String charset) {
        // An unknown charset raises UnsupportedEncodingException, an IOException, so it also
        // yields null.
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        byte[] srcBytes = null;
        try {
            srcBytes = string.getBytes(charset);
            srcBytes = compress(srcBytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return srcBytes;
    }

    /**
     * @param srcBytes
     * @return 对传入的字节数组进行Gzip压缩，然后返回Gzip压缩后的字节数组
     * @throws IOException
     */
    public static byte[] compress(byte[] srcBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(srcBytes);
            // Closing the GZIP stream before toByteArray finishes the deflater and writes the GZIP
            // trailer; reading earlier would return truncated data. The second close in finally
            // then has no further effect.
            gzip.close();
            out.close();
            return out.toByteArray();
        } finally {
            if (gzip != null) {
                gzip.close();
            }

            out.close();
        }
    }

    /**
     * @param compressed
     * @return 把字节数组使用GZip解压缩
     */
    public static String decompressToString(byte[] compressed) {
        if (compressed == null || compressed.length == 0) {
            return null;
        }

        GZIPInputStream gis;
        String outStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        try {
            gis = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset = -1;
            while ((offset = gis.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
        } catch (IOException e) {
            // ignore this exception and return what has been decompressed so far
        }
        // Also reached after an IOException, so corrupt or truncated input yields whatever was
        // inflated before the error, decoded with the default charset.
        outStr = out.toString();

        return outStr;
    }

    /**
     * @param compressed
     * @param charset
     * @return 把字节数组使用GZip解压缩, 然后转码
     */
    public static String decompressToString(byte[] compressed, String charset) {
        if (compressed == null || compressed.length == 0) {
            return null;
        }

        GZIPInputStream gis;
        String outStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        try {
            gis = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset = -1;
            while ((offset = gis.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
            // Here any IOException, including an unknown charset, drops the partial output and
            // yields null.
            outStr = out.toString(charset);

            return outStr;
        } catch (IOException e) {
            // ignore this exception and return null
        }

        return null;
    }

    /**
     * 把字节数组使用GZip解压缩，然后返回解压缩后字节数组
     */
    public static byte[] decompressToBytes(byte[] compressed) throws IOException {
        // No null or empty guard: null fails in the ByteArrayInputStream constructor, and empty or
        // non-GZIP input throws from the GZIPInputStream constructor.
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gis = null;
        try {
            // 读取GZIP数据块
            gis = new GZIPInputStream(in);
            byte[] buf = new byte[8192];
            int len;
            do {
                // The loop stops only on -1; positive counts are copied and a zero count is
                // skipped.
                len = gis.read(buf);
                if (len > 0) {
                    out.write(buf, 0, len);
                }
            } while (len >= 0);
            return out.toByteArray();
        } finally {
            if (gis != null) {
                gis.close();
            }
            out.close();
        }
    }

    private static final boolean DEBUG = false;
}
