/*
 * Response model that holds a list of numeric user IDs; @Keep keeps it intact under code
 * shrinking.
 */
package com.renlaro.app.im.index.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UserIdList {

    public List<Long> list;

}
