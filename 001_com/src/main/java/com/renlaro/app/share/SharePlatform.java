/*
 * String identifiers of share targets; the first four match entries of ShareParameter's built-in
 * allow list.
 */
package com.renlaro.app.share;

public interface SharePlatform {

    String WECHAT = "wechat";

    String WECHAT_TIMELINE = "wechat_timeline";

    String QQ = "qq";

    String QZONE = "qzone";

    String SMS = "sms";

    String COPY_LINK = "copy_link";

    String MORE = "more";
}
