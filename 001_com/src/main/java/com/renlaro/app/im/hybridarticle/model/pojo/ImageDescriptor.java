/*
 * Describes one picture by its local and preview Uri, remote URL, size and sort position, with
 * JSON conversion and ordering. toJson and fromJson carry only localUri, remoteUrl, width and
 * height, so previewUri and sortOrder are lost in a round trip.
 */
package com.renlaro.app.im.hybridarticle.model.pojo;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renlaro.app.libraries.channel.LogFacade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 图片描述
 */
public class ImageDescriptor implements Comparable {

    public Uri localUri;
    public Uri previewUri;
    public String remoteUrl;
    public int width;
    public int height;
    public int sortOrder;

    public ImageDescriptor() {
    }

    public ImageDescriptor(Uri localUri) {
        this.localUri = localUri;
    }

    public ImageDescriptor(Uri localUri, int sortOrder) {
        this.localUri = localUri;
        this.sortOrder = sortOrder;
    }

    public ImageDescriptor(String remoteUrl, int width, int height) {
        this.remoteUrl = remoteUrl;
        this.width = width;
        this.height = height;
    }

    public boolean hasRemoteUrl() {
        return !TextUtils.isEmpty(remoteUrl);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null localUri is passed as null, which JSONObject.put treats as removing the key,
            // so the output then has no "localUri" entry.
            jsonObject.put("localUri", localUri == null ? null : localUri.toString());
            jsonObject.put("remoteUrl", remoteUrl);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (JSONException e) {
            LogFacade.warnObject(e.toString());
        }
        return jsonObject;
    }

    public static ImageDescriptor fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        ImageDescriptor descriptor = new ImageDescriptor();

        // optString never returns null, so localUri is always a parsed Uri after this, even when
        // toJson wrote no such key.
        descriptor.localUri = Uri.parse(json.optString("localUri"));
        descriptor.remoteUrl = json.optString("remoteUrl");
        descriptor.width = json.optInt("width");
        descriptor.height = json.optInt("height");

        return descriptor;
    }

    public boolean isGif() {
        if (localUri == null) {
            return false;
        }
        String gifUrl = localUri.toString().toLowerCase();
        String fileType = gifUrl.substring(gifUrl.lastIndexOf(".") + 1);
        return "gif".equals(fileType);
    }

    /**
     * Orders by ascending sortOrder, and equal orders compare as 0. Against any object that is not
     * an ImageDescriptor, it returns -1, so this one sorts first.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if (o instanceof ImageDescriptor) {
            ImageDescriptor that = (ImageDescriptor) o;
            if (sortOrder == that.sortOrder) {
                return 0;
            } else {
                return sortOrder > that.sortOrder ? 1 : -1;
            }
        }

        return -1;
    }
}
