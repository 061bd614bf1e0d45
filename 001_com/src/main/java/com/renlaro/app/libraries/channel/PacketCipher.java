/*
 * Static XOR stream cipher for packet bodies. encode draws a random 4-byte salt, derives four more
 * header bytes from it, and XORs each body byte with an 8-entry running key. The key is advanced
 * every 8 bytes from two halves of a 16-entry int key plus the header bytes, and a masked 2-byte
 * checksum is appended. decode checks the magic bytes and rebuilds the same header and key stream
 * from the salt in the packet. It then decrypts the body in place in its input array and returns a
 * result code, not the plain bytes; it never reads the priority byte.
 */
package com.renlaro.app.libraries.channel;

import java.security.SecureRandom;

/**
 * Packet Encoder/Decoder
 * <p>
 * 1. Header
 * <p>
 * Length: 8
 * <p>
 * Content: [m90(3 bytes)][priority(1 byte)][salt A(4 bytes)]
 * <p>
 * 2. Body & checksum
 * <p>
 * Content: [body bytes(N bytes)][checksum(2 bytes)]
 */
public final class PacketCipher {
    // error codes
    public static final int RESULT_NULL_INPUT = -1;
    public static final int RESULT_BAD_HEADER = -2;
    public static final int RESULT_BAD_CHECKSUM = -3;
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    public static final int KEY_LENGTH = 8;
    /**
     * Counts the 8 header bytes plus the 2 checksum bytes, so it is the size of an encoded empty
     * body and the smallest input decode accepts.
     */
    public static final int HEADER_LENGTH = 10;

    /**
     * Encode input bytes into bytes with header.
     *
     * @return byte stream after encode
     */
    public static final byte[] encode(int priority, byte[] input, int[] key) {
        // key must hold at least 16 ints, or arraycopy throws. Entries 0-7 seed the running key
        // and entries 8-15 are added to it at every step; both halves are copied, so the caller's
        // array is never changed.
        int[] key_0 = new int[8];
        System.arraycopy(key, 0, key_0, 0, KEY_LENGTH);
        int[] key_1 = new int[8];
        System.arraycopy(key, 8, key_1, 0, KEY_LENGTH);
        byte[] header = new byte[8];
        int rand = new SecureRandom().nextInt();
        header[0] = (byte) ((rand >> 24) & 0xff);
        header[1] = (byte) ((rand >> 16) & 0xff);
        header[2] = (byte) ((rand >> 8) & 0xff);
        header[3] = (byte) (rand & 0xff);
        // header[4..7] are never sent: each is a salt byte plus a fixed offset, and decode
        // recomputes them the same way, so only the 4 salt bytes travel in the packet.
        header[4] = (byte) ((header[0] + 87) % 256);
        header[5] = (byte) ((header[1] + 29) % 256);
        header[6] = (byte) ((header[2] + 171) % 256);
        header[7] = (byte) ((header[3] + 148) % 256);
        // body content
        int len = input.length;
        // Layout is 3 magic bytes, 1 priority byte, 4 salt bytes, the body, then 2 checksum bytes,
        // so a 5-byte body gives 15 bytes.
        byte[] dst = new byte[len + 10];
        // header
        dst[0] = 'm';
        dst[1] = '9';
        dst[2] = '0';
        // Only the low 8 bits of priority are kept.
        dst[3] = (byte) priority;
        dst[4] = header[0];
        dst[5] = header[1];
        dst[6] = header[2];
        dst[7] = header[3];
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // The key advances before body bytes 0, 8, 16 and so on, so even the first block uses
            // an advanced key rather than the raw first half.
            int idx = i % 8;
            if (idx == 0) {
                // Header bytes are signed and Java's % keeps the sign, so an entry can go
                // negative, e.g. 10 + 5 + (byte) 0xF0 (-16) = -1. decode runs the identical
                // arithmetic, and only the low 8 bits reach the output.
                key_0[0] = (key_0[0] + key_1[0] + header[0]) % 256;
                key_0[1] = (key_0[1] + key_1[1] + header[1]) % 256;
                key_0[2] = (key_0[2] + key_1[2] + header[2]) % 256;
                key_0[3] = (key_0[3] + key_1[3] + header[3]) % 256;
                key_0[4] = (key_0[4] + key_1[4] + header[4]) % 256;
                key_0[5] = (key_0[5] + key_1[5] + header[5]) % 256;
                key_0[6] = (key_0[6] + key_1[6] + header[6]) % 256;
                key_0[7] = (key_0[7] + key_1[7] + header[7]) % 256;
            }
            // Masking gives the 0-255 value, so the checksum is the XOR of all plain bytes; for an
            // empty body it is 0.
            int plain = input[i] & 0xff;
            int cipher = plain ^ key_0[idx];
            dst[8 + i] = (byte) (cipher & 0xff);
            checksum ^= plain;
        }
        int end = 8 + len;
        // The trailer is the checksum XORed with key entries 0 and 1 from the last key state. For
        // an empty body the key never advances, so entries 0 and 1 of the key as given are used.
        dst[end] = (byte) (checksum ^ key_0[0] & 0xff);
        dst[end + 1] = (byte) (checksum ^ key_0[1] & 0xff);
        return dst;
    }

    public static final int decode(byte[] input, int[] key) {
        // Null input returns RESULT_NULL_INPUT. Input shorter than HEADER_LENGTH, or without the
        // magic, returns RESULT_BAD_HEADER before any byte is changed.
        if (input == null)
            return RESULT_NULL_INPUT;
        int len = input.length;
        if (len < HEADER_LENGTH || !(input[0] == 'm' && input[1] == '9' && input[2] == '0'))
            return RESULT_BAD_HEADER;
        int[] key_0 = new int[8];
        System.arraycopy(key, 0, key_0, 0, KEY_LENGTH);
        int[] key_1 = new int[8];
        System.arraycopy(key, 8, key_1, 0, KEY_LENGTH);
        // header
        byte[] header = new byte[8];
        header[0] = input[4];
        header[1] = input[5];
        header[2] = input[6];
        header[3] = input[7];
        header[4] = (byte) ((header[0] + 87) % 256);
        header[5] = (byte) ((header[1] + 29) % 256);
        header[6] = (byte) ((header[2] + 171) % 256);
        header[7] = (byte) ((header[3] + 148) % 256);
        int checksum = 0;
        // i runs over absolute positions 8 to len-3. Position 8+k has the same value mod 8 as body
        // offset k in encode, so the key advances at the same block boundaries and both key
        // streams stay in step.
        for (int i = 8; i < len - 2; i++) {
            int idx = i % 8;
            if (idx == 0) {
                key_0[0] = (key_0[0] + key_1[0] + header[0]) % 256;
                key_0[1] = (key_0[1] + key_1[1] + header[1]) % 256;
                key_0[2] = (key_0[2] + key_1[2] + header[2]) % 256;
                key_0[3] = (key_0[3] + key_1[3] + header[3]) % 256;
                key_0[4] = (key_0[4] + key_1[4] + header[4]) % 256;
                key_0[5] = (key_0[5] + key_1[5] + header[5]) % 256;
                key_0[6] = (key_0[6] + key_1[6] + header[6]) % 256;
                key_0[7] = (key_0[7] + key_1[7] + header[7]) % 256;
            }
            // input[i] is a signed byte, so decoded may carry sign bits. Only its low 8 bits are
            // written back, and the checksum comparison below also looks only at the low 8 bits.
            int decoded = input[i] ^ key_0[idx];
            // The plain body ends up in input[8..len-3]; the header and trailer stay as received.
            input[i] = (byte) (decoded & 0xff);
            checksum ^= decoded;
        }
        // On RESULT_BAD_CHECKSUM the body bytes have already been overwritten in place.
        if (input[len - 2] == (byte) ((checksum ^ key_0[0]) & 0xff)
                && input[len - 1] == (byte) ((checksum ^ key_0[1]) & 0xff))
            return RESULT_OK;
        else
            return RESULT_BAD_CHECKSUM;
    }
}
