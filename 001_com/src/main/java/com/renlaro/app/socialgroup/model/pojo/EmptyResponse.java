/*
 * Fieldless type; @Keep stops shrinkers from removing or renaming it.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

@Keep
public class EmptyResponse {
}
