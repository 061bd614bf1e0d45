/*
 * Result holder whose single field is the string ID of an announcement.
 */
package cn.gardero.im.group;

import android.support.annotation.Keep;

@Keep
public class CreateAnnouncementResult {

    /**
     * 公告 ID
     */
    public String noticeId;
}
