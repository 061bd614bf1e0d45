/*
 * Plain data holder for a social group label with its selection state.
 */
package com.renlaro.app.socialgroup.model;

import android.support.annotation.Keep;

@Keep
public class SocialGroupLabel {

    public long id;
    public String name;
    public boolean selected;
}
