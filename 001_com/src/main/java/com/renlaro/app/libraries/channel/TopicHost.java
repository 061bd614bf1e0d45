package com.renlaro.app.libraries.channel;

/**
 * Host of a topic's detail page that owns its "more" button.
 */
public interface TopicHost {

    boolean isMoreButtonVisible();

    void onRightButtonClick();
}
