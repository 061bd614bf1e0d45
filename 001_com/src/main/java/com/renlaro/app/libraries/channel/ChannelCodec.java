package com.renlaro.app.libraries.channel;

/**
 * 管道编码器.
 */
public interface ChannelCodec {

    /** 不需要编码. */
    int TYPE_NONE = 0;

    /** 文本编码. */
    int TYPE_TEXT = 1;

    /** 元数据编码. */
    int TYPE_BINARY = 2;

    /**
     * 编码数据.
     *
     * @param version 版本号
     * @param data    需要编码的数据
     * @return 编码后的数据
     */
    byte[] encode(int version, byte[] data);

    /**
     * 解码数据.
     *
     * @param version 版本号
     * @param data    需要解码的数据
     * @return 解码后的数据
     */
    byte[] decode(int version, byte[] data);

    /**
     * 编码器对应的类型.
     *
     * @return 编码类型
     */
    int getType();
}
