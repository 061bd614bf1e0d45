/*
 * Starts a BizLogBuilder stat event for a social group or channel, always putting game_id and a
 * status value, and a type value only for a SocialChannelDetail.
 */
package com.renlaro.app.socialgroup;

import com.renlaro.app.socialgroup.model.pojo.SocialChannelDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.stat.BizLogBuilder;

/**
 * statUT 通用设置<br/>
 *
 */
public class SocialStatHelper {

    public static BizLogBuilder createStatEvent(String statUT, SocialDetail socialDetail) {
        BizLogBuilder builder = BizLogBuilder.map(statUT)
            .putValue("game_id", socialDetail.getGameId())
            .putValue("status", (socialDetail instanceof SocialChannelDetail) ? "zpd" : "sq");

        // A content channel gets status "zpd" and type "nr"; a plain SocialDetail gets status "sq"
        // and no type.
        if (socialDetail instanceof SocialChannelDetail) {
            builder.putValue("type", ((SocialChannelDetail) socialDetail).isContentChannel() ? "nr" : "lt");
        }
        return builder;
    }
}
