package cn.gardero.im.core.entity.message.attitude;

/**
 * 消息点赞
 */
public class MessageAttitudeHolder {
}
