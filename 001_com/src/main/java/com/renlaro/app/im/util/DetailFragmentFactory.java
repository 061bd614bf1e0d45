/*
 * Gives other modules the IM detail pieces through IMDetailProvider. It creates a loading fragment
 * configured with a message id, host, sender, refresh listener and action target, and builds the
 * bottom send bar view from data binding. It also registers page listeners with the framework
 * navigator for the group chat and hybrid article pages.
 */
package com.renlaro.app.im.util;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belrador.genericframework.basic.Framework;
import cn.belrador.genericframework.ui.PageListener;

import com.renlaro.app.businessbase.gundamadapter.BaseBizFragment;
import com.renlaro.app.im.R;
import com.renlaro.app.im.databinding.ImLayoutDetailMessageBottomSendbarBinding;
import com.renlaro.app.im.detailvm.mainpage.IMDetailLoadingFragment;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView;
import com.renlaro.app.im.group.GroupChatMessageListFragment;
import com.renlaro.app.im.hybridarticle.HybridArticleFragment;
import com.renlaro.app.libraries.channel.ActionTarget;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.DetailRefreshListener;
import com.renlaro.app.libraries.channel.IMDetailProvider;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.MessageStat;

/**
 * @Description: 跨模块打开会话页
 */
public class DetailFragmentFactory implements IMDetailProvider {
    @Override
    public BaseBizFragment createDetailFragment(Context context, String messageId, DetailHost host, MessageSender sender, DetailRefreshListener refreshListener, ActionTarget actionTarget) {
        // Delegates to createLoadingFragment and returns it as a BaseBizFragment.
        return createLoadingFragment(context, messageId, host, sender, refreshListener, actionTarget);
    }

    public IMDetailLoadingFragment createLoadingFragment(Context context, String messageId, DetailHost host, MessageSender sender, DetailRefreshListener refreshListener, ActionTarget actionTarget) {
        // Instantiated by class name, then configured. The message id goes into the extras under
        // message_id, while host, sender, refresh listener and action target are bound on the
        // instance before it is returned.
        IMDetailLoadingFragment f = (IMDetailLoadingFragment) IMDetailLoadingFragment.instantiate(context, IMDetailLoadingFragment.class.getName());

        f.setExtras(new BundleBuilder()
            .putString("message_id", messageId)
            .getBundle());
        f.bindHost(host, sender);
        f.bindRefresh(refreshListener, actionTarget);
        return f;
    }

    /**
     * 创建底部发送栏视图
     */
    @Override
    public View createSendBarView(Fragment fragment, ViewGroup container, boolean attachToRoot, MessageSender base, boolean somethingSend, MessageStat stat) {
        // attachToRoot is passed straight to the inflater. The returned view comes from
        // IMReplyDetailSendBarView, which wraps the binding.
        ImLayoutDetailMessageBottomSendbarBinding binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()), R.layout.im_layout_detail_message_bottom_sendbar, container, attachToRoot);
        final IMReplyDetailSendBarView sendBarView = new IMReplyDetailSendBarView(binding, fragment, base, stat);
        // The bar starts out of its loading state, and its visibility follows somethingSend.
        sendBarView.setLoading(false);
        sendBarView.setVisible(somethingSend);
        return sendBarView.getRootView();
    }

    /**
     * 创建底部发送栏视图，somethingSend 为 false
     */
    @Override
    public View createDefaultSendBarView(Fragment fragment, ViewGroup container, boolean attachToRoot, MessageSender base, MessageStat stat) {
        return createSendBarView(fragment, container, attachToRoot, base, false, stat);
    }

    @Override
    public void registerGroupChatListener(PageListener pageListener) {
        // The listener is keyed by the fragment's class name, so it is tied to the group chat page
        // only.
        Framework.getInstance().getNavigator().addPageListener(GroupChatMessageListFragment.class.getName(), pageListener);
    }

    @Override
    public void registerHybridArticleListener(PageListener pageListener) {
        Framework.getInstance().getNavigator().addPageListener(HybridArticleFragment.class.getName(), pageListener);
    }
}
