package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.ui.PageListener;

import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;

/**
 * Builds the IM detail pages for other modules; reached through ServiceLocator.getImDetailProvider().
 */
public interface IMDetailProvider {
    BaseBizFragment createDetailFragment(Context context, String sessionId, DetailHost host, MessageSender sender, DetailRefreshListener refreshListener, ActionTarget actionTarget);

    View createSendBarView(Fragment fragment, ViewGroup container, boolean attachToRoot, MessageSender sender, boolean somethingSend, MessageStat stat);

    View createDefaultSendBarView(Fragment fragment, ViewGroup container, boolean attachToRoot, MessageSender sender, MessageStat stat);

    void registerGroupChatListener(PageListener pageListener);

    void registerHybridArticleListener(PageListener pageListener);
}
