package com.renlaro.app.libraries.channel;

/**
 * A post's content page hosted in a bottom sheet: tells the sheet whether its list is scrolled to
 * the top or the bottom, so the sheet knows when a drag should move the sheet instead.
 */
public interface ChannelContentFragment {

    boolean isAtTop();

    boolean isAtBottom();
}
