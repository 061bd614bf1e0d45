/*
 * Reads and replaces the archive comment of a ZIP file by working directly on its end of central
 * directory record. Both paths search backwards for the record's signature, starting 22 bytes
 * before the end of the file. They then use the two-byte little-endian comment length stored 20
 * bytes into that record. replaceComment first copies the source to a temporary path, then
 * rewrites the length field, the new comment and any bytes that followed the old comment. ZipLong
 * and ZipShort convert between little-endian bytes and numbers.
 */
package com.renlaro.app.libraries.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

public class ZipCommentUtil {
    public static byte[] readComment(String srcArchive) throws IOException {
        RandomAccessFile raf = null;
        System.nanoTime();
        try {
            // The file is opened read-only and closed in finally, even when the search throws.
            raf = new RandomAccessFile(srcArchive, "r");
            return readCommentFromFile(raf);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
    }

    // Offset of the comment length field within the "End of central dir" record.
    private static final long EOCD_COMMENT_SIZE_OFFSET = 20L;
    private static final long EOCD_SIZE = 22;
    protected static final ZipLong EOCD_SIGNATURE = new ZipLong(0x06054b50);

    private static byte[] readCommentFromFile(RandomAccessFile srcArchive) throws IOException {
        // Find the "End of central dir" signature.
        long eocdPos = srcArchive.length() - EOCD_SIZE;
        srcArchive.seek(eocdPos);
        boolean foundSig = false;
        byte[] eocdSig = EOCD_SIGNATURE.toBytes();

        // Each pass reads up to four bytes; on a mismatch it moves the start back one byte and
        // tries again. Example: a 1010-byte file with a 10-byte comment starts at 988 and finds
        // the signature at 978 after ten steps back.
        for (int c = srcArchive.read(); c != -1; c = srcArchive.read()) {
            if (c == eocdSig[0] && srcArchive.read() == eocdSig[1] && srcArchive.read() == eocdSig[2] && srcArchive.read() == eocdSig[3]) {
                foundSig = true;
                break;
            }
            --eocdPos;
            srcArchive.seek(eocdPos);
        }
        if (!foundSig) {
            throw new ZipException("archive is not a ZIP archive");
        }

        long commentSizePos = eocdPos + EOCD_COMMENT_SIZE_OFFSET;
        srcArchive.seek(commentSizePos);
        byte[] commentSizeBuf = new byte[2];
        srcArchive.readFully(commentSizeBuf);
        // Bytes 0x0A 0x00 give a length of 10. A length of 0 returns null rather than an empty
        // array.
        int commentSize = new ZipShort(commentSizeBuf).getValue();
        if (commentSize == 0) {
            return null;
        }
        byte[] commentBuf = new byte[commentSize];
        // read is called once with a buffer of exactly the stored length.
        srcArchive.read(commentBuf);
        return commentBuf;
    }

    public static boolean replaceComment(String srcArchive, String zipOutTemp, byte[] comment) throws IOException {
        File srcZipFile = new File(srcArchive);
        File destZipFile = new File(zipOutTemp);
        // The temporary output is deleted and replaced by a full copy of the source, so
        // copyWithComment only has to overwrite the tail of the copy.
        FileUtils.deleteRecursive(destZipFile);
        FileUtils.copyFile(srcArchive, zipOutTemp);

        System.nanoTime();
        RandomAccessFile raf = null;
        RandomAccessFile raw = null;
        try {
            raf = new RandomAccessFile(srcZipFile, "r");
            raw = new RandomAccessFile(destZipFile, "rw");
            return copyWithComment(raf, raw, comment);
        } finally {
            if (raf != null) {
                raf.close();
            }

            if (raw != null) {
                raw.close();
            }
        }
    }
    private static boolean copyWithComment(RandomAccessFile raf, RandomAccessFile raw, byte[] comment) throws IOException {
        // Find the "End of central dir" signature.
        long eocdPos = raf.length() - EOCD_SIZE;
        raf.seek(eocdPos);
        boolean foundSig = false;
        byte[] eocdSig = EOCD_SIGNATURE.toBytes();

        for (int c = raf.read(); c != -1; c = raf.read()) {
            if (c == eocdSig[0] && raf.read() == eocdSig[1] && raf.read() == eocdSig[2] && raf.read() == eocdSig[3]) {
                foundSig = true;
                break;
            }
            --eocdPos;
            raf.seek(eocdPos);
        }
        if (!foundSig) {
            throw new ZipException("srcArchive is not a ZIP archive");
        }

        long commentSizePos = eocdPos + EOCD_COMMENT_SIZE_OFFSET;
        raf.seek(commentSizePos);
        byte[] commentSizeBuf = new byte[2];
        raf.readFully(commentSizeBuf);
        int oldCommentSize = new ZipShort(commentSizeBuf).getValue();
        raw.seek(commentSizePos);
        // comment must not be null. ZipShort.toBytes keeps only the low 16 bits of its length for
        // the length field.
        int commentSize = comment.length;
        raw.write(new ZipShort(commentSize).toBytes());
        raw.write(comment);
        // Truncating at the current pointer drops the old comment bytes left over from the copy,
        // before any trailing data is appended.
        raw.setLength(raw.getFilePointer());

        // Example: a 1010-byte source with the record at 978 has its length field at 998 and an
        // old comment of 10 bytes, so restLength is 1010 - 998 - 2 - 10 = 0. Writing a 5-byte
        // comment then leaves an output of 998 + 2 + 5 = 1005 bytes.
        long restLength = raf.length() - commentSizePos - 2 - oldCommentSize;
        if (restLength < 0) {
            throw new ZipException("srcArchive 's restLength is less than 0");
        }
        if (restLength == 0) {
            return true;
        }
        // Bytes after the old comment are copied from the source in chunks of up to four bytes,
        // starting at the output's new end.
        raf.seek(commentSizePos + 2 + oldCommentSize);
        byte[] commentBuf = new byte[4];
        for (int len = -1; (len = raf.read(commentBuf)) != -1; ) {
            raw.write(commentBuf, 0, len);
        }
        return true;
    }


    /**
     * Utility class that represents a four byte integer with conversion
     * rules for the little endian byte order of ZIP files.
     */
    public static final class ZipLong implements Cloneable {
        /**
         * value holds an unsigned 32-bit quantity in a long, so setting bit 31 does not make it
         * negative.
         */
        private long value;

        public ZipLong(byte[] buf) {
            this(buf, 0);
        }

        public ZipLong(byte[] buf, int offset) {
            // Bytes are little-endian: {0x50, 0x4B, 0x05, 0x06} yields 0x06054B50. The long mask
            // 0xFF000000l stops the top byte from sign-extending into a negative value.
            value = ((buf[offset + 3] << 24) & 0xFF000000l);
            value += ((buf[offset + 2] << 16) & 0xFF0000);
            value += ((buf[offset + 1] << 8) & 0xFF00);
            value += (buf[offset] & 0xFF);
        }

        public ZipLong(long value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof ZipLong)) {
                return false;
            }
            return value == ((ZipLong) o).getValue();
        }

        @Override
        public int hashCode() {
            return (int) value;
        }

        public byte[] toBytes() {
            byte[] result = new byte[4];
            // Reverses the byte constructor: each byte is masked out and shifted down, lowest byte
            // first.
            result[0] = (byte) ((value & 0xFF));
            result[1] = (byte) ((value & 0xFF00) >> 8);
            result[2] = (byte) ((value & 0xFF0000) >> 16);
            result[3] = (byte) ((value & 0xFF000000l) >> 24);
            return result;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Utility class that represents a two byte integer with conversion
     * rules for the little endian byte order of ZIP files.
     */
    public static final class ZipShort implements Cloneable {
        /**
         * Holds an unsigned 16-bit value, from 0 to 65535 when it is read from bytes.
         */
        private int value;

        public ZipShort(byte[] buf) {
            this(buf, 0);
        }

        public ZipShort(byte[] buf, int offset) {
            // {0x0A, 0x00} yields 10 and {0xFF, 0xFF} yields 65535. The masks stop the bytes from
            // sign-extending.
            value = ((buf[offset + 1] << 8) & 0xFF00);
            value += (buf[offset] & 0xFF);
        }

        public ZipShort(int value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof ZipShort)) {
                return false;
            }
            return value == ((ZipShort) o).getValue();
        }

        @Override
        public int hashCode() {
            return value;
        }

        public byte[] toBytes() {
            byte[] result = new byte[2];
            // Only the low 16 bits are written, low byte first.
            result[0] = (byte) (value & 0xFF);
            result[1] = (byte) ((value & 0xFF00) >> 8);
            return result;
        }

        public int getValue() {
            return value;
        }
    }
}
