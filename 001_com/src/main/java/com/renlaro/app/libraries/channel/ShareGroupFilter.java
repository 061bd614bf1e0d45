/*
 * Share group whose item list is filtered on every read. The copy_link, im and five platform keys
 * are kept only when ShareItemShowConfig enables them, and the platform keys also require the
 * current activity's package to equal targetPackage. Any other key is always kept.
 */
package com.renlaro.app.libraries.channel;

import android.app.Activity;

import cn.belrador.genericframework.basic.Framework;

import java.util.ArrayList;
import java.util.List;

public class ShareGroupFilter extends ShareGroup {

    private final String targetPackage = "com.renlaro.app";

    public ShareGroupFilter() {

    }

    public ShareGroupFilter(String title) {
        this.title = title;
    }

    /**
     * Builds a new list on each call, so changes made to the returned list do not reach the group.
     */
    @Override
    public List<ShareChannel> getItems() {
        List<ShareChannel> shareChannelList = super.getItems();
        List<ShareChannel> items = new ArrayList<>();
        // The current activity is looked up once per call and is consulted only for the
        // weixin_circle, weixin, qq, qzone and sina keys.
        Activity mActivity = Framework.getInstance().getNavigator().getCurrentActivity();
        for (ShareChannel item : shareChannelList) {
            // A switch on a String throws NullPointerException when a channel's key is null.
            switch (item.getKey()) {
                case "copy_link":
                    if (ShareItemShowConfig.isCopyLinkShown()) {
                        items.add(item);
                    }
                    break;
                case "im":
                    if (ShareItemShowConfig.isImShown()) {
                        items.add(item);
                    }
                    break;
                case "weixin_circle":
                    if (ShareItemShowConfig.isWeixinCircleShown() && targetPackage.equals(mActivity.getPackageName())) {
                        items.add(item);
                    }
                    break;
                case "weixin":
                    if (ShareItemShowConfig.isWeixinShown() && targetPackage.equals(mActivity.getPackageName())) {
                        items.add(item);
                    }
                    break;
                case "qq":
                    if (ShareItemShowConfig.isQqShown() && targetPackage.equals(mActivity.getPackageName())) {
                        items.add(item);
                    }
                    break;
                case "qzone":
                    if (ShareItemShowConfig.isQzoneShown() && targetPackage.equals(mActivity.getPackageName())) {
                        items.add(item);
                    }
                    break;
                case "sina":
                    if (ShareItemShowConfig.isWeiboShown() && targetPackage.equals(mActivity.getPackageName())) {
                        items.add(item);
                    }
                    break;
                // Unlisted keys pass through without any config or package check.
                default:
                    items.add(item);
                    break;
            }
        }

        return items;
    }
}
