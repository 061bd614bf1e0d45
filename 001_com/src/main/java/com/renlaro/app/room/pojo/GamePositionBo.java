/*
 * Wrapper holding a single GamePosition in its gamePosition field.
 */
package com.renlaro.app.room.pojo;

import android.support.annotation.Keep;

@Keep
public class GamePositionBo {

    public GamePosition gamePosition;

}
