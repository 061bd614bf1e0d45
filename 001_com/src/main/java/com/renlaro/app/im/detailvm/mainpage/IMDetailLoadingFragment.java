/*
 * Shows a loading state while it fetches the first page of a message's detail through the bound
 * host, then picks one of two main pages from the result and attaches it as a child. bindHost and
 * bindRefresh must run before the content view is created, because loading starts at once and the
 * collaborators are handed on to the chosen page. The retry and empty-view buttons both rerun the
 * same load, and scroll queries are forwarded to the attached page.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.im.R;
import com.renlaro.app.im.databinding.DialogImDetailContainerBinding;
import com.renlaro.app.libraries.channel.ActionTarget;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DetailHost;
import com.renlaro.app.libraries.channel.DetailRefreshListener;
import com.renlaro.app.libraries.channel.DetailScrollable;
import com.renlaro.app.libraries.channel.MessageSender;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.Objects;

/**
 * 私信详情里在进入界面的时候，需要先通过 messageId 获取详情，再决定使用那个页面
 */
public class IMDetailLoadingFragment extends BaseBizRootViewFragment implements DetailScrollable {
    /**
     * Null until a detail arrives, so both scroll checks return false while loading.
     */
    BaseDetailMainPage mainPage;
    private DialogImDetailContainerBinding binding;
    private String messageId;
    private DetailHost host;
    private MessageSender sender;
    private DetailRefreshListener refreshListener;
    private ActionTarget actionTarget;

    public void bindHost(DetailHost host, MessageSender sender) {
        this.host = host;
        this.sender = sender;
    }

    public void bindRefresh(DetailRefreshListener refreshListener, ActionTarget actionTarget) {
        this.refreshListener = refreshListener;
        this.actionTarget = actionTarget;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogImDetailContainerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onContentViewCreated() {
        messageId = BundleUtils.getString(getExtras(), "message_id");
        binding.stateView.setOnErrorToRetryClickListener(this::onRetryClick);
        binding.stateView.setOnEmptyViewBtnClickListener(this::onEmptyButtonClick);
        loadDetail();
    }

    private void onRetryClick(View view) {
        loadDetail();
    }

    private void onEmptyButtonClick(View view) {
        loadDetail();
    }

    private void loadDetail() {
        binding.stateView.setState(StateView.ContentState.LOADING);
        // Requests page 1 with 10 items; the main pages count their first load-more request from
        // page 2.
        host.queryDetail(messageId, 1, 10, new DataResultCallback<TopicMessageDetail>() {
            @Override
            public void onSuccess(TopicMessageDetail detail) {
                // The callback can arrive after the fragment is detached, and child fragments must
                // not be touched then.
                if (!isAdded()) {
                    return;
                }
                binding.stateView.setState(StateView.ContentState.CONTENT);
                // A response without a topic message is shown as empty, which the user can retry
                // through the empty-view button.
                if (detail == null || detail.topicMessage == null) {
                    binding.stateView.setState(StateView.ContentState.EMPTY);
                    return;
                }
                // Only a URL audit card whose state isn't 8 gets the web page; every other
                // message, including such a card in state 8, uses the reply list page.
                if (Objects.equals(detail.topicMessage.getDataType(), "custom_audit_url_card")
                        && detail.topicMessage.getState() != 8) {
                    mainPage = (BaseDetailMainPage) Fragment.instantiate(getContext(), MessageDetailUrlMainPage.class.getName());
                } else {
                    mainPage = (BaseDetailMainPage) Fragment.instantiate(getContext(), MessageDetailMainPage.class.getName());
                }
                // Extras, collaborators and detail are set before the transaction, so the page has
                // them when it builds its views.
                mainPage.setExtras(getExtras());
                mainPage.bindHost(host, sender);
                mainPage.bindRefresh(refreshListener, actionTarget);
                mainPage.setTopicDetail(detail);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, mainPage)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                binding.stateView.setState(StateView.ContentState.ERROR);
            }
        });
    }

    @Override
    public boolean canScrollUp() {
        return mainPage != null && mainPage.canScrollUp();
    }

    @Override
    public boolean canScrollDown() {
        return mainPage != null && mainPage.canScrollDown();
    }
}
