/*
 * Pairs a UserDetail with three flags; the constructor sets only the first two, so enabledThree
 * starts out true.
 */
package com.renlaro.app.room.pojo;

import com.renlaro.app.model.user.UserDetail;

public class UserItem {
    public boolean       enabledOne   = true;
    public boolean       enabledTwo   = true;
    public boolean       enabledThree = true;
    public UserDetail user;

    public UserItem(UserDetail user, boolean enabledOne, boolean enabledTwo) {
        this.user = user;
        this.enabledOne = enabledOne;
        this.enabledTwo = enabledTwo;
    }
}
