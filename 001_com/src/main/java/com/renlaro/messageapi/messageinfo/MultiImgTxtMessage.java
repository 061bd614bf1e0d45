/*
 * Custom message made of an ordered list of text, image and video parts, each parsed from its
 * dataType. Adding a part appends its preview label to previewText. Before sending,
 * genFileListForUpload collects the files behind the image and video parts and indexes them by
 * path. setUrlForImage then swaps each uploaded file's local path for its URL, so these two calls
 * must run in that order.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;
import android.text.TextUtils;

import cn.gardero.im.core.entity.MessageInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.libraries.channel.JsonUtils;
import com.renlaro.app.libraries.channel.LogFacade;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MultiImgTxtMessage extends BaseCustomMessage implements Serializable {

    public static final String MESSAGE_TYPE = "custom_audit_multi_image_text";

    /**
     * Holds the parts in display order; it stays null until the first part is added.
     */
    public List<DataTypeProvider> messageList;

    /**
     * Accumulated preview built from every added part, in order.
     */
    public String previewText = "";

    /**
     * Built by genFileListForUpload and consulted by setUrlForImage; it is private and is not set
     * from parsed JSON.
     */
    private Map<String, MultiContentImage> imageMessageMap;

    public MultiImgTxtMessage() {
        // default constructor
    }

    @Override
    protected String getDataType() {
        return MESSAGE_TYPE;
    }

    @Override
    protected String buildMessageData() {
        return super.buildMessageData();
    }

    /**
     * Appends the part and its preview label; a text part whose content is null adds the literal
     * "null" to the preview, because of string concatenation.
     */
    public void addMessage(DataTypeProvider message) {
        if (messageList == null) {
            messageList = new ArrayList<>();
        }
        messageList.add(message);
        this.previewText += getPreviewTextFromMessage(message);
    }

    /**
     * Rebuilds the parts from a JSON array and skips null elements; an element whose dataType is
     * empty or unknown parses to null and is still added.
     */
    public void setMessageList(JSONArray messages) {
        if (messages == null) {
            return;
        }
        for (int i = 0, len = messages.size(); i < len; i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message == null) {
                continue;
            }
            String dataType = message.getString("dataType");
            DataTypeProvider provider = parseMessage(dataType, message.toString());
            // Each non-null mention inside a text part also registers its uid through addAtAppUid.
            if (provider instanceof MultiContentText) {
                List<Mention> mentionList = ((MultiContentText) provider).mentionList;
                if (mentionList != null) {
                    for (Mention mention : mentionList) {
                        if (mention != null) {
                            addAtAppUid(mention.getUid());
                        }
                    }
                }
            }
            addMessage(provider);
        }
    }

    /**
     * Returns null when there are no parts. Otherwise it lists one file per image or video part,
     * skipping text and null parts. Two parts with the same path share one map entry, and only the
     * later part receives the URL.
     */
    public List<File> genFileListForUpload() {
        if (messageList == null || messageList.isEmpty()) {
            return null;
        }
        List<File> files = new ArrayList<>();
        imageMessageMap = new HashMap<>();
        for (DataTypeProvider provider : messageList) {
            if (!(provider instanceof MultiContentImage)) {
                continue;
            }
            MultiContentImage image = (MultiContentImage) provider;
            File file = new File(image.path);
            files.add(file);
            imageMessageMap.put(file.getPath(), image);
        }
        return files;
    }

    /**
     * Works only after genFileListForUpload; the file is matched by its path string, and a null
     * file, an empty URL or an unknown path is ignored.
     */
    public void setUrlForImage(String url, File file) {
        if (imageMessageMap == null || imageMessageMap.isEmpty() || file == null || TextUtils.isEmpty(url)) {
            return;
        }
        MultiContentImage multiContentImage = imageMessageMap.get(file.getPath());
        if (multiContentImage != null) {
            multiContentImage.path = url;
        }
    }

    /**
     * Returns null for a missing message, empty data, or a data object that cannot be read or
     * cast; the error is logged.
     */
    public static MultiImgTxtMessage parseFromMessageInfo(MessageInfo message) {
        if (message == null || TextUtils.isEmpty(message.getData())) {
            return null;
        }
        try {
            return (MultiImgTxtMessage) message.getDataObject();
        } catch (Exception e) {
            LogFacade.errorObject(e);
            return null;
        }
    }

    /**
     * Videos are checked before images because MultiContentVideo is a subclass of
     * MultiContentImage.
     */
    private static String getPreviewTextFromMessage(DataTypeProvider provider) {
        if (provider instanceof MultiContentText) {
            return ((MultiContentText) provider).content;
        }
        if (provider instanceof MultiContentVideo) {
            return "[视频]";
        }
        if (provider instanceof MultiContentImage) {
            return "[图片]";
        }
        return "";
    }

    /**
     * A "pic" part is first read as a video; if it has no videoUrl it is re-read as a plain image,
     * so {"dataType":"pic","path":"a"} becomes a MultiContentImage. Other types give null.
     */
    private static DataTypeProvider parseMessage(String dataType, String json) {
        if (TextUtils.isEmpty(dataType)) {
            return null;
        }

        DataTypeProvider realMessage = null;
        switch (dataType) {
            case "text":
                realMessage = JsonUtils.parse(json, MultiContentText.class);
                break;
            case "pic":
                realMessage = JsonUtils.parse(json, MultiContentVideo.class);
                if (realMessage == null || ((MultiContentVideo) realMessage).videoUrl == null) {
                    realMessage = JsonUtils.parse(json, MultiContentImage.class);
                }
                break;
            default:
                break;
        }
        return realMessage;
    }

}
