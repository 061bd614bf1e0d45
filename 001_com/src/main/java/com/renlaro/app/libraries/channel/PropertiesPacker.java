/*
 * Stores a Properties set plus optional extra bytes in a zip file's comment and reads them back.
 * The comment holds the MAGIC marker, a two-byte length of the serialized properties, the
 * properties text, then any extra bytes. PackWriter builds that layout and writePackage hands it
 * to ZipCommentUtil.replaceComment with the input and output file names; PackReader parses a
 * comment fetched by ZipCommentUtil.readComment and rejects anything not starting with MAGIC.
 */
package com.renlaro.app.libraries.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * 将自定义{@link Properties}作为二进制数据打包到zip包的注释栏中，
 * 通过本类提供的方法可快速为指定zip包配置属性或解包，完成自定义数据读取
 */
public final class PropertiesPacker {

    private static class PropertyKeys {
        /**
         * 渠道
         */
        static final String CHANNEL_KEY = "c";

        /**
         * 渠道签名加密类型
         */
        static final String ENCRYPT_TYPE_KEY = "encryptType";
    }

    /**
     * Marker at the start of every packed comment; PackReader refuses bytes that do not begin with
     * it.
     */
    private static final ZipCommentUtil.ZipShort MAGIC = new ZipCommentUtil.ZipShort(0x4D98);

    private static class PackWriter {

        byte[] packed;

        PackWriter(LatinProperties properties, byte[] bytes) throws IOException {
            // Empty or null properties and a null extra array are rejected; an empty extra array
            // is allowed.
            if (properties == null || properties.isEmpty()) {
                throw new IOException("properties is null or Empty");
            }
            if (bytes == null) {
                throw new IOException("extendData[] is null");
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The bytes written by store() are exactly what the length field that follows counts.
            properties.store(outputStream, null);
            byte[] data = outputStream.toByteArray();

            // The staging buffer is fixed at 4096 bytes, so marker, length, properties and extra
            // bytes together must fit or put throws BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            buffer.put(MAGIC.toBytes());
            buffer.put(new ZipCommentUtil.ZipShort(data.length).toBytes());
            buffer.put(data);
            buffer.put(bytes);

            // The result is trimmed to exactly what was written, read back from position 0: with
            // 100 bytes of properties and no extra data, packed is the marker length + 2 + 100 + 0
            // bytes.
            packed = new byte[MAGIC.toBytes().length + 2 + data.length + bytes.length];
            ((Buffer) buffer).position(0);
            buffer.get(packed);

        }

        /**
         * Formats its arguments, not the packed bytes.
         */
        public String describe(Properties properties, byte[] extendData) {
            return "ZipPackInfoIn [properties=" + properties + ", extendData=" + Arrays.toString(extendData)
                    + "]";
        }

    }

    private static class PackReader {

        Properties properties = new Properties();
        /**
         * Stays null when nothing follows the properties block.
         */
        byte[] extendData;

        PackReader(byte[] bytes) throws IOException {
            if (bytes == null) {
                throw new IOException("data is null");
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes);

            byte[] magicBytes = new byte[MAGIC.toBytes().length];
            // Input shorter than the marker makes get throw BufferUnderflowException before the
            // marker is compared.
            buffer.get(magicBytes);
            if (!MAGIC.equals(new ZipCommentUtil.ZipShort(magicBytes))) {
                throw new ProtocolException("unknow protocl [" + Arrays.toString(bytes) + "]");
            }
            // More than two bytes must follow the marker, i.e. the length field plus at least one
            // more.
            if (bytes.length - magicBytes.length <= 2) {
                throw new IOException("data.length is less than 2");
            }

            byte[] length = new byte[2];
            buffer.get(length);
            int len = new ZipCommentUtil.ZipShort(length).getValue();

            // The declared length may not exceed what follows the length field; bytes beyond it
            // are allowed and become extendData.
            if (bytes.length - magicBytes.length - length.length < len) {
                throw new IOException("data.length is not right");
            }

            byte[] data = new byte[len];
            buffer.get(data);
            properties.load(new ByteArrayInputStream(data));

            // Whatever remains after marker, length field and properties: a comment of marker
            // length + 2 + 100 + 6 bytes with len 100 leaves 6 extra bytes.
            int extendDataLen = bytes.length - magicBytes.length - data.length - length.length;
            if (extendDataLen > 0) {
                extendData = new byte[extendDataLen];
                buffer.get(extendData);
            }
        }

        @Override
        public String toString() {
            return "ZipPackInfoOut [properties=" + properties + ", extendData=" + Arrays.toString(extendData)
                    + "]";
        }

    }

    /**
     * 从zip包中获取渠道id
     *
     * @param filename APK名
     * @return channel信息，如果不存在返回null
     */
    public static String readChannel(String filename) throws IOException {
        return readProperty(filename, PropertyKeys.CHANNEL_KEY);
    }

    /**
     * 从zip包中获取指定属性的值
     *
     * @param filename APK名
     * @return 属性值，如果不存在返回null
     */
    public static String readProperty(String filename, String name) throws IOException {
        // Null when readComment finds no comment; a comment in another format throws instead of
        // returning null.
        byte[] bytes = ZipCommentUtil.readComment(filename);
        if (bytes == null) {
            return null;
        }
        PackReader reader = new PackReader(bytes);
        // Null also when the key is absent from an otherwise valid comment.
        return reader.properties.getProperty(name);
    }

    public static Properties unpack(byte[] bytes) throws IOException {
        if (bytes == null) {
            return null;
        }
        PackReader reader = new PackReader(bytes);
        return reader.properties;
    }

    /**
     * 将指定文件进行打包
     *
     * @param outFilename 目标文件
     * @param inFilename  文件来源
     * @param properties  属性
     * @param extendData  扩展数据
     * @return 打包结果, true:成功, false:失败
     */
    public static boolean writePackage(String outFilename, String inFilename,
                                       LatinProperties properties, byte[] extendData) throws IOException {
        // PackWriter's validation errors surface as IOException before replaceComment is called;
        // the boolean comes from replaceComment.
        return ZipCommentUtil.replaceComment(outFilename, inFilename, new PackWriter(properties, extendData).packed);
    }

    /**
     * 为压缩包打包一组指定属性值
     *
     * @param outFilename 打包目标文件
     * @param inFilename  包的路径
     * @param channel     要打包到文件中的渠道号
     * @param prop        要打包进文件中的属性，与已有key相同时覆盖
     */
    public static boolean writeWithProperties(String outFilename, String inFilename,
                                              String channel, Map<String, String> prop) throws IOException {
        LatinProperties properties = new LatinProperties();
        properties.put(PropertyKeys.CHANNEL_KEY, channel);
        // The digest of "2" is added only when the caller supplies no encryptType of its own.
        if (prop == null || !prop.containsKey(PropertyKeys.ENCRYPT_TYPE_KEY)) {
            // 未指定加密类型时默认使用 "2"
            String encryptedValue = DigestUtil.digest("2");
            properties.put(PropertyKeys.ENCRYPT_TYPE_KEY, encryptedValue);
        }
        if (prop != null && !prop.isEmpty()) {
            // Caller entries are copied last, so they replace the defaults, including the channel
            // if prop has its own "c" entry.
            for (String key : prop.keySet()) {
                properties.put(key, prop.get(key));
            }
        }
        // An empty extra array passes PackWriter's null check and adds nothing after the
        // properties.
        return PropertiesPacker.writePackage(outFilename, inFilename, properties, new byte[0]);
    }
}
