/*
 * Models one block of a mixed text, image and video article and moves it between JSON, Android
 * parcels and outgoing message payloads. parseDataList and parseData read received JSON, filling
 * the type string and the nested data fields but leaving contentType null. toJSONObject goes the
 * other way: it picks its keys by contentType and writes the type string back onto the item as a
 * side effect. For text blocks, handleMentions rebuilds mentions from TextLinkSpan spans in the
 * live Editable, and both toJSONObject and toOnlyTextContent call it. The parcel constructor and
 * writeToParcel must keep the same field order, and neither carries editable or mentionList.
 */
package com.renlaro.app.im.hybridarticle.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Editable;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.message.view.TextLinkSpan;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.messageapi.messageinfo.Mention;
import com.renlaro.messageapi.messageinfo.MessageMentionData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 单个文本或图片，视频内容
 */
@Keep
public class HybridArticleContent implements Parcelable {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PIC = "pic";

    /**
     * Upload states held in imageState and videoState; the helper predicates below test only the
     * fail and success values.
     */
    public static final int UPLOAD_STATE_IDLE = 0;
    public static final int UPLOAD_STATE_UPLOADING = 1;
    public static final int UPLOAD_STATE_UPLOAD_FAIL = 2;
    public static final int UPLOAD_STATE_UPLOAD_SUCCESS = 3;

    public static final Creator<HybridArticleContent> CREATOR = new Creator<HybridArticleContent>() {

        @Override
        public HybridArticleContent createFromParcel(Parcel source) {
            return new HybridArticleContent(source);
        }

        @Override
        public HybridArticleContent[] newArray(int size) {
            return new HybridArticleContent[size];
        }
    };

    /**
     * text, pic, video
     */
    public String type;

    public HybridArticleContentType contentType;
    /**
     * text
     */
    public String text = "";

    public int appendTextLength = -1;

    /**
     * When true, the text view holder clears its field before setting the rebuilt text, so the new
     * content goes into an empty view.
     */
    public boolean isSplitEditText = false;

    /**
     * 实际编辑的文字内容
     */
    public Editable editable;

    /**
     * 解析@信息
     */
    public List<Mention> mentionList;

    /**
     * insert  图片宽
     */
    public int width;

    /**
     * insert  图片高
     */
    public int height;

    /**
     * image and video
     */
    public String imgUrl;
    public String imgLocalPath;

    /**
     * video
     */
    public String videoUrl;
    public String videoLocalPath;
    /**
     * video  时长
     */
    public long duration;

    public int rotate;

    /**
     * video 大小（B）
     */
    public long size;

    /**
     * 图片上传状态
     */
    public int imageState = UPLOAD_STATE_IDLE;

    /**
     * Video upload state, using the same UPLOAD_STATE_ values as imageState; the video view holder
     * shows its retry mask when either state is the fail value.
     */
    public int videoState = UPLOAD_STATE_IDLE;

    public HybridArticleContent() {

    }

    public HybridArticleContent(HybridArticleContentType contentType) {
        this.contentType = contentType;
    }

    protected HybridArticleContent(Parcel in) {
        type = in.readString();
        int tmpStatus = in.readInt();
        // -1 is the marker written for a null contentType. Any other value is read as an enum
        // ordinal, not as HybridArticleContentType.value(), so this mapping depends on the order
        // in which the constants are declared.
        contentType = tmpStatus == -1 ? null : HybridArticleContentType.values()[tmpStatus];
        text = in.readString();
        appendTextLength = in.readInt();
        isSplitEditText = in.readByte() != 0;
        imgUrl = in.readString();
        imgLocalPath = in.readString();
        videoUrl = in.readString();
        videoLocalPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        imageState = in.readInt();
        videoState = in.readInt();
        rotate = in.readInt();
    }

    public static ArrayList<HybridArticleContent> parseDataList(JSONArray dataArr) {
        // Null or empty input gives a new empty list rather than null, so callers can iterate
        // without a check.
        if (dataArr == null || dataArr.length() == 0) {
            return new ArrayList<>();
        }
        int size = dataArr.length();
        ArrayList<HybridArticleContent> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Entries that are not JSON objects are skipped without notice.
            JSONObject obj = dataArr.optJSONObject(i);
            if (obj != null) {
                HybridArticleContent data = parseData(obj);
                if (data != null) {
                    list.add(data);
                }
            }
        }
        return list;
    }

    /**
     * Missing keys fall back to the optX defaults. An absent "data" object leaves the field
     * initializers in place; a present one with no "text" gives empty text and zero width, height
     * and size.
     */
    public static HybridArticleContent parseData(JSONObject item) {
        if (item == null) {
            return null;
        }
        HybridArticleContent hybridArticleTypeItem = new HybridArticleContent();

        hybridArticleTypeItem.type = item.optString("type");
        JSONObject dataObject = item.optJSONObject("data");
        if (dataObject != null) {
            hybridArticleTypeItem.text = dataObject.optString("text");
            // The "url" key feeds imgUrl; no video fields are read here.
            hybridArticleTypeItem.imgUrl = dataObject.optString("url");
            hybridArticleTypeItem.width = dataObject.optInt("width");
            hybridArticleTypeItem.height = dataObject.optInt("height");
            hybridArticleTypeItem.size = dataObject.optLong("size");
        }
        return hybridArticleTypeItem;
    }

    /**
     * contentType must be set before calling, because a switch on a null enum throws
     * NullPointerException, which the JSONException handler does not catch; parseData leaves it
     * null.
     */
    public static JSONObject toJSONObject(HybridArticleContent item) {
        if (item == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            // For the three known types, the branch both picks the JSON keys and overwrites
            // item.type. The "dataType" written after the switch therefore follows this mapping,
            // not the type the item arrived with.
            switch (item.contentType) {

                case CONTENT_TEXT:
                    //type
                    item.type = HybridArticleContent.TYPE_TEXT;
                    //text
                    object.put("content", item.text);
                    //@inforlist
                    if (item.editable != null) {
                        // Mentions come from the Editable's spans, not from mentionList, so only
                        // text held in an Editable carries mentions here; with no spans the
                        // "mentionList" key is left out.
                        ArrayList<Mention> mentionList = handleMentions(item.editable);
                        if (mentionList.size() > 0) {
                            JSONArray mentionArray = new JSONArray();

                            for (Mention mention : mentionList) {
                                JSONObject mentionObject = new JSONObject();
                                mentionObject.put("start", mention.start);
                                mentionObject.put("end", mention.end);
                                mentionObject.put("uid", mention.uid);
                                mentionObject.put("isMentionAll", mention.isMentionAll);
                                mentionArray.put(mentionObject);
                            }

                            object.put("mentionList", mentionArray);
                        }
                    }
                    break;
                case IMAGE:

                    item.type = HybridArticleContent.TYPE_PIC;
                    object.put("path", item.imgUrl);
                    object.put("width", item.width);
                    object.put("height", item.height);
                    break;
                case VIDEO:

                    // Video blocks keep the cover image under "path" with width and height, and
                    // add duration, the remote "videoUrl", "fileSize" taken from size, and rotate.
                    item.type = HybridArticleContent.TYPE_PIC;
                    object.put("path", item.imgUrl);
                    object.put("width", item.width);
                    object.put("height", item.height);
                    object.put("duration", item.duration);
                    object.put("videoUrl", item.videoUrl);
                    object.put("fileSize", item.size);
                    object.put("rotate", item.rotate);
                    break;
                default:
                    break;

            }
            object.put("dataType", item.type);

        } catch (JSONException e) {
            LogFacade.warnObject(e);
        }
        return object;
    }

    /**
     * Builds the message payload for a text block: the plain text plus every span-derived mention,
     * each also registered as an @ target by its uid. item.editable must be non-null, since
     * handleMentions reads it without a check.
     */
    public static String toOnlyTextContent(HybridArticleContent item, MessageInfo message) {

        MessageMentionData messageMentionData = new MessageMentionData();
        //text
        messageMentionData.content = item.text;

        messageMentionData.setSourceMessage(message);
        //@info
        ArrayList<Mention> mentionList = handleMentions(item.editable);
        for (Mention mention : mentionList) {

            messageMentionData.addAtAppUid(mention.getUid());
            messageMentionData.mentionList.add(mention);
        }

        return messageMentionData.toMessageData();
    }

    /**
     * Turns each TextLinkSpan across the whole Editable into a Mention. The span's start and end
     * become the offsets, the span's text becomes the uid, and isHighlighted sets the mention-all
     * flag. For example, a span over the first five characters yields start 0 and end 5. The
     * returned list is never null, only empty when there are no spans.
     */
    @NonNull
    private static ArrayList<Mention> handleMentions(Editable editable) {
        TextLinkSpan[] textLinkSpans = editable.getSpans(0, editable.toString().length(), TextLinkSpan.class);

        ArrayList<Mention> mentionList = new ArrayList<>();
        if (textLinkSpans != null && textLinkSpans.length > 0) {
            for (TextLinkSpan textLinkSpan : textLinkSpans) {

                Mention mention = new Mention(editable.getSpanStart(textLinkSpan), editable.getSpanEnd(textLinkSpan));
                mention.setMentionAll(textLinkSpan.isHighlighted());
                mention.setUid(textLinkSpan.getText());
                mentionList.add(mention);
            }
        }
        return mentionList;
    }

    /**
     * 是否为文本类型
     */
    public boolean isText() {
        return contentType == HybridArticleContentType.CONTENT_TEXT;
    }

    /**
     * 是否为图片类型
     */
    public boolean isImage() {
        return contentType == HybridArticleContentType.IMAGE;
    }

    /**
     * 是否为视频类型
     */
    public boolean isVideo() {
        return contentType == HybridArticleContentType.VIDEO;
    }

    public boolean isImageUploadFail() {
        return imageState == UPLOAD_STATE_UPLOAD_FAIL;
    }

    public boolean isImageUploadSuccess() {
        return imageState == UPLOAD_STATE_UPLOAD_SUCCESS;
    }

    public boolean isVideoUploadFail() {
        return videoState == UPLOAD_STATE_UPLOAD_FAIL;
    }

    public boolean isVideoUploadSuccess() {
        return videoState == UPLOAD_STATE_UPLOAD_SUCCESS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly; a new field has to go in at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        dest.writeString(this.text);
        dest.writeInt(this.appendTextLength);
        dest.writeByte(this.isSplitEditText ? (byte) 1 : (byte) 0);
        dest.writeString(this.imgUrl);
        dest.writeString(this.imgLocalPath);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoLocalPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
        dest.writeInt(this.imageState);
        dest.writeInt(this.videoState);
        dest.writeInt(this.rotate);
    }
}
