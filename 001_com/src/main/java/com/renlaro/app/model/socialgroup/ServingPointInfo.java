/*
 * Identifies a serving point by id and by type, either a channel or a social group. The optional
 * game id and status are excluded from JSON in both directions, so they never come from parsed
 * data.
 */
package com.renlaro.app.model.socialgroup;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 社交关系组的服务点
 */
@Keep
public class ServingPointInfo {

    public final static int SERVING_POINT_TYPE_CHANNEL = 1;

    public final static int SERVING_POINT_TYPE_SOCIAL_GROUP = 2;

    /**
     * 服务点id
     */
    public long servingPointId;

    /**
     * 服务点类型
     */
    public int servingPointType;

    /**
     * 游戏id
     */
    @JSONField(serialize = false, deserialize = false)
    public long gameId;

    /**
     * 服务点状态
     */
    @JSONField(serialize = false, deserialize = false)
    public String status;

    public ServingPointInfo() {

    }

    public ServingPointInfo(long servingPointId, int servingPointType) {
        this.servingPointId = servingPointId;
        this.servingPointType = servingPointType;
    }

    /**
     * Delegates to the two-argument constructor and sets the game id, leaving status null.
     */
    public ServingPointInfo(long servingPointId, int servingPointType, long gameId) {
        this(servingPointId, servingPointType);
        this.gameId = gameId;
    }

    public ServingPointInfo(long servingPointId, int servingPointType, long gameId, String status) {
        this.servingPointId = servingPointId;
        this.servingPointType = servingPointType;
        this.gameId = gameId;
        this.status = status;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality uses only the id and the type. Two points that differ only in game id or status
        // therefore compare equal.
        if (obj == null || !(obj instanceof ServingPointInfo)) {
            return false;
        }

        return servingPointId == ((ServingPointInfo) obj).servingPointId && servingPointType == ((ServingPointInfo) obj).servingPointType;
    }
}
