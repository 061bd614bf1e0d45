/*
 * Video payload: duration, thumbnail, size and rotation angle.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

/**
 * 视频消息
 */
@Keep
public class MessageVideoData extends MessageFileData {

    public long duration; // 视频时长
    public String thumb;  // 视频缩略图
    public int width;
    public int height;
    public int rotate;//旋转角度


}
