package com.renlaro.app.libraries.channel;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.ui.PageListener;

import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;

/**
 * Builds the IM detail pages and send bars for other modules; reached through
 * ServiceLocator.getLoginService().
 */
public interface IMDetailProvider {
    BaseBizFragment createDetailFragment(Context context, String sessionId, DetailRole role, LegoRepository legoRepository, DetailDataViewAdapter detailDataViewAdapter, ActionTarget statProvider);

    BaseBizFragment createLoadingFragment(Context context, String sessionId, DetailRole role, LegoRepository legoRepository, DetailDataViewAdapter detailDataViewAdapter, ActionTarget statProvider);

    View createSendBarView(Fragment fragment, ViewGroup container, boolean attachToRoot, LegoRepository base, boolean somethingSend, MessageStat stat);

    View createDefaultSendBarView(Fragment fragment, ViewGroup container, boolean attachToRoot, LegoRepository base, MessageStat stat);

    void registerGroupChatListener(PageListener pageListener);

    void registerHybridArticleListener(PageListener pageListener);
}
