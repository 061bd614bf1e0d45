/*
 * Interface that a page hosting bridge content implements, so handlers can push events back, run
 * scripts, control paging, back, title and finishing, and query visibility, attachment, context,
 * launch arguments and the content view. BridgeDispatcher uses onEvent to deliver asynchronous
 * results keyed by callback id. EventBridgeHandler uses onEventWithData for subscribed events.
 */
package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface BridgeContainer {
    /**
     * 发送事件
     *
     * @param event 事件名
     * @param args  事件参数
     */
    void onEvent(String event, Object args);

    /**
     * 发送带附加数据的事件
     *
     * @param event    事件名
     * @param args     事件参数
     * @param withData 需要添加的数据
     */
    void onEventWithData(String event, Object args, Object withData);

    void evaluateScript(String module, String page);

    void setViewPagerScrollDisabled(boolean disabled);

    void setBackEnabled(boolean enabled);

    void setPageTitle(String title);

    /**
     * 当前页面是否处于可见状态
     */
    boolean isPageVisible();

    Context getContext();

    /**
     * 当前页面是否已经依附到window
     */
    boolean isAttached();

    Bundle getLaunchArguments();

    View getContentView();

    void finishPage();

    String getPageName2();
}
