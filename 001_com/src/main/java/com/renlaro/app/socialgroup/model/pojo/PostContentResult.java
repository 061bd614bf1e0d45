/*
 * Holds the contentId returned in a response; @Keep preserves its field name.
 */
package com.renlaro.app.socialgroup.model.pojo;

import android.support.annotation.Keep;

@Keep
public class PostContentResult {

    public long contentId;

    public PostContentResult() {

    }
}
