package com.renlaro.app.libraries.channel;

/**
 * 位操作工具包，注意要区分大端还是小端，Java采用的是大端模式，也就是高字节数据存放在内存低的地址位置。
 */
public class BitUtils {

    /**
     * 以int类型来展现一个字节的内容，注意区别高低前后
     */
    public static int[] toIntBits(byte[] bytes) {
        // Index 0 is the high bit of the first byte.
        boolean[] bools = toBoolBits(bytes);
        int[] ints = new int[bools.length];
        for (int i = 0; i < bools.length; i++) {
            ints[i] = bools[i] ? 1 : 0;
        }
        return ints;
    }

    /**
     * 以布尔值指定字节内的每个位
     */
    public static boolean[] toBoolBits(byte[] bytes) {
        boolean[] bools = new boolean[bytes.length * 8];
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            boolean[] item = byteToBits(bytes[i]);
            System.arraycopy(item, 0, bools, index, item.length);
            index += item.length;
        }
        return bools;
    }

    /**
     * 将一个字节拆成八个位的数组，前面对应高位
     */
    public static boolean[] byteToBits(byte b) {
        boolean[] bits = new boolean[8];
        for (int i = 0; i < bits.length; i++) {
            // Index 0 is the most significant bit, so 0x80 yields true first.
            bits[i] = bitAt(b, i);
        }
        return bits;
    }

    /**
     * 根据布尔值组合出整型数，组合的过程中，先获取数组中的数据，若为真则十进制的数据+1，直到结束为止
     *
     * @param value 布尔值组
     * @param start 开始位置
     * @param count 位数
     * @return 组合的整型数
     */
    public static int bitsToInt(boolean[] value, int start, int count) {
        int val = 0;
        // Bits are read most-significant first, e.g. bits 1,0,1 with count 3 give 5. count must be
        // at least 1 for the break to be reached.
        for (int i = 0; ; i++) {
            if (value[start + i]) {
                val++;
            }
            if (i == count - 1) {
                break;
            }
            val <<= 1;
        }
        return val;
    }

    /**
     * 字节数组转换成整型数，参见 {@link #bitsToInt(boolean[], int, int)}
     *
     * @param value 字节数组
     * @param start 开始位置
     * @param count 位数
     * @return 组合的整型数
     */
    public static int bytesToInt(byte[] value, int start, int count) {
        // start and count are bit positions, not byte positions.
        return bitsToInt(toBoolBits(value), start, count);
    }

    /**
     * 将一个整数的二进制低位部分打成字节，放在字节的高位，不足八位的低位以零填充
     *
     * @param value 整型数
     * @param count 需要组合的位数
     * @return 字节
     */
    public static byte packBits(int value, int count) {
        // Example: value 5, count 3 gives 0b10100000. The lowest bit of value ends up furthest
        // right of the packed bits.
        byte val = 0;
        for (int i = 0; i < count; i++) {
            int last = value % 2;
            val >>= 1;
            if (last == 1) {
                val |= 128;
            } else {
                // Arithmetic right shift copies the sign bit, so the top bit must be cleared
                // explicitly for a zero.
                val &= 0b01111111;
            }
            value /= 2;
        }
        return val;
    }

    /**
     * 获取一个字节的第N位
     *
     * @param b     字节
     * @param index 第N位索引
     * @return 值
     */
    public static boolean bitAt(byte b, int index) {
        // Index 0 masks 0x80 and index 7 masks 0x01.
        byte mask = (byte) (1 << (8 - index - 1));
        return (b & mask) == mask;
    }
}
