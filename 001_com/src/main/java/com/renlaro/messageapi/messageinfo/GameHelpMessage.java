/*
 * Custom message describing a game help request, with its id, game, status, video flag and
 * attached media.
 */
package com.renlaro.messageapi.messageinfo;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class GameHelpMessage extends BaseCustomMessage implements Serializable {

    @Override
    protected String getDataType() {
        return MESSAGE_TYPE;
    }

    public static final String MESSAGE_TYPE = "custom_audit_game_help";

    /**
     * Status codes run from 0 to 3; a new instance starts at STATUS_OPENING.
     */
    public static final int STATUS_OPENING = 0;
    public static final int STATUS_HELPING = 1;
    public static final int STATUS_CLOSED = 2;
    public static final int STATUS_DELETE = 3;

    public long id;

    public int status = STATUS_OPENING;

    /** 是否有回答视频 */
    public boolean hasVideo = false;

    /**
     * 游戏 id
     */
    public long gameId;

    /**
     * It starts as an empty list; because MultiContentVideo extends MultiContentImage, entries may
     * be videos as well as images.
     */
    public List<MultiContentImage> urls = new ArrayList<>();
}
