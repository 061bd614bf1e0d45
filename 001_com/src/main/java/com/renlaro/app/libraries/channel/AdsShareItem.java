/*
 * Share channel entry whose key is ADS_CHANNEL, which ShareHelper.share maps to no platform. Apart
 * from a fixed icon, title and empty image URL, it carries four settable values describing a
 * serving point and the content placed there; their names match the parameters that
 * ShareApi.publishAd sends.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import com.renlaro.app.share.R;

public class AdsShareItem extends ShareChannel {

    /**
     * The four serving values start at 0 or null and change only through their setters, which
     * store whatever they get without checks.
     */
    private long servingPointId;

    private int servingPointType;

    private int servingContentType;

    private String servingContent;

    public AdsShareItem(final Activity activity, ShareRequestHandler requestHandler) {
        super(activity, requestHandler);
    }

    @Override
    public int getIconRes() {
        return R.drawable.cg_share_ads_icon;
    }

    @Override
    public String getTitle() {
        return "社群运营位";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getKey() {
        return ShareHelper.ADS_CHANNEL;
    }

    public long getServingPointId() {
        return servingPointId;
    }

    public void setServingPointId(long servingPointId) {
        this.servingPointId = servingPointId;
    }

    public int getServingPointType() {
        return servingPointType;
    }

    public void setServingPointType(int servingPointType) {
        this.servingPointType = servingPointType;
    }

    public int getServingContentType() {
        return servingContentType;
    }

    public void setServingContentType(int servingContentType) {
        this.servingContentType = servingContentType;
    }

    public String getServingContent() {
        return servingContent;
    }

    public void setServingContent(String servingContent) {
        this.servingContent = servingContent;
    }
}
