/*
 * Holds no fields; @Keep keeps shrinking tools from removing it.
 */
package com.renlaro.app.room.pojo.msg;

import android.support.annotation.Keep;

@Keep
public class EmptyResponse {

}
