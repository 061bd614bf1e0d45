/*
 * Base payload for file-like messages: remote address, format, size, a local file and a remote
 * directory. Image, video, voice and sticker payloads extend it.
 */
package cn.gardero.im.core.entity.message;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;

/**
 * 文件类消息内容
 */
@Keep
public class MessageFileData extends MessageData {
    /**
     * 文件远端地址
     */
    public String url;
    /**
     * 文件格式，如mp3、mp4、png、jpg
     */
    public String format;
    /**
     * 文件大小
     */
    public long fileSize;
    /**
     * 本地文件
     */
    @JSONField(serialize = false)
    public File file;
    /**
     * 文件存储远程路径
     */
    public String remoteDir = null;


    /**
     * Lists the file fields only; the fields inherited from MessageData are not printed.
     */
    @Override
    public String toString() {
        return "MessageFileData{" +
                "url='" + url + '\'' +
                ", format='" + format + '\'' +
                ", fileSize=" + fileSize +
                ", file=" + file +
                ", remoteDir=" + remoteDir +
                '}';
    }
}
