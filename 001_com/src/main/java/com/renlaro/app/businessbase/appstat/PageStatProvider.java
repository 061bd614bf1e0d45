/*
 * Exposes a page's name, id, logging and visibility flags, plus Bundle state save and restore.
 */
package com.renlaro.app.businessbase.appstat;

import android.os.Bundle;

public interface PageStatProvider {

    String getPageName();

    String getPageId();

    boolean isLoggable();
    /**
     * 判断页面是否可见
     */
    boolean isPageVisible();

    Bundle saveState();

    void restoreState(Bundle bundle);

}
