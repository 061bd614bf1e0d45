package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.friend.model.IMFriend;
import com.renlaro.app.model.im.MessageForwardMenuItem;

/**
 * One row of the forward target list: a section title, a social-group channel (menuItem), a
 * friend, or the "show more" row; viewType picks the view holder. selectable and selected carry
 * the multi-select state.
 */
public class ForwardItem {

    public final int viewType;

    public String title;

    public String subTitle;

    public int marginTop;

    public MessageForwardMenuItem menuItem;

    public IMFriend friend;

    public boolean selectable;

    public boolean selected;

    public ForwardItem(int viewType) {
        this.viewType = viewType;
    }
}
