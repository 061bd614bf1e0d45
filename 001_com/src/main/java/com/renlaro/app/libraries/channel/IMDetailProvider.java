package com.renlaro.app.libraries.channel;

import cn.belrador.genericframework.ui.PageListener;

/**
 * Builds the IM detail pages for other modules; reached through ServiceLocator.getLoginService().
 * The detail and send-bar factories (createDetailFragment, createLoadingFragment,
 * createSendBarView, createDefaultSendBarView) join this interface once their parameter types
 * (DetailRole, LegoRepository, DetailDataViewAdapter, ActionTarget) exist.
 */
public interface IMDetailProvider {
    void registerGroupChatListener(PageListener pageListener);

    void registerHybridArticleListener(PageListener pageListener);
}
