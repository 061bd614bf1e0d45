/*
 * Lists a topic message's replies in a RecyclerView with a send bar and loads more replies on
 * demand. createContentView sets up the reply view model and binding before onContentViewCreated
 * wires up the list. When only the two leading items are present, an empty footer is shown until
 * the first reply arrives; otherwise load-more starts immediately. Each further page comes from
 * the host's queryDetail in batches of 10 and is appended through listUpdater.
 */
package com.renlaro.app.im.detailvm.mainpage;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;
import cn.gardero.im.core.entity.message.topic.TopicMessageDetail;

import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.im.R;
import com.renlaro.app.im.databinding.DialogImReplyMessageDetailBinding;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;

import java.util.List;

/**
 * 回复消息列表页 MainPage for showing topic message replies
 */
public class MessageDetailMainPage extends BaseDetailMainPage {
    private DialogImReplyMessageDetailBinding binding;

    private int pageIndex;
    private LoadMoreView loadMoreView;

    public MessageDetailMainPage() {
        super();
        setKeepAlive(true);
        setPadding(R.anim.input_method_enter, 0, 0, R.anim.input_method_exit);
    }

    @Override
    protected void onCountChanged(int count) {
        super.onCountChanged(count);
        // After the base handling, scrolls to the position equal to the new count.
        binding.mRecyclerView.scrollToPosition(count);
    }

    @Override
    public boolean canScrollUp() {
        // The null checks cover calls made before the binding exists; -1 checks upward and 1
        // downward.
        return binding != null && binding.mRecyclerView != null && binding.mRecyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown() {
        return binding != null && binding.mRecyclerView != null && binding.mRecyclerView.canScrollVertically(1);
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();
        // In forward mode there is nothing to reply to, so the send bar is hidden.
        if (forwardMode) {
            findViewById(R.id.sendBarInclude).setVisibility(View.GONE);
        }

        binding.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.mRecyclerView.setAdapter(adapter);

        // Page 1 came with the initial detail, so the first load-more asks for page 2.
        pageIndex = 1;
        // 是否添加了详情
        if (adapter.getItemCount() == 2 && !forwardMode) {
            addEmptyView(adapter);
            // Watches only the first insertion. If it starts at position 2, the first reply after
            // the two leading items, the empty footer is removed and load-more is set up. The
            // observer unregisters either way.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    if (positionStart == 2) {
                        adapter.removeAllFooters();
                        setupLoadMore();
                    }
                    adapter.unregisterAdapterDataObserver(this);
                }
            });
        } else {
            setupLoadMore();
        }
    }

    private void addEmptyView(ReplyAdapter adapt) {
        adapt.addFooterView(LayoutInflater.from(adapt.getContext()).inflate(R.layout.im_url_detail_replylist_panel_empty, binding.mRecyclerView, false));
    }

    private void setupLoadMore() {
        loadMoreView = LoadMoreView.createWithTips(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        TopicMessageDetail detail = viewModel.detail;
        // The initial detail's page info decides whether the footer offers more replies or shows
        // the end.
        if (detail != null && detail.getPage().hasNext()) {
            loadMoreView.showLoadingMore();
        } else {
            loadMoreView.showNoMore();
        }
    }

    private void loadNextPage() {
        // The index grows before the request and is rolled back on failure, so a retry asks
        // for the same page.
        pageIndex++;
        loadMoreView.showIdle();
        host.queryDetail(viewModel.getTopicMessage().getMessageId(), pageIndex, 10, new DataResultCallback<TopicMessageDetail>() {
            @Override
            public void onSuccess(TopicMessageDetail detail) {
                List<MessageInfo> messages = detail.getList();
                // An empty page ends paging even if the previous page reported more.
                if (messages == null || messages.isEmpty()) {
                    loadMoreView.showNoMore();
                    return;
                }
                listUpdater.appendMessages(detail.getList());
                if (detail.getPage().hasNext()) {
                    loadMoreView.showLoadingMore();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                pageIndex--;
                loadMoreView.showLoadFailed();
            }
        });
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model must exist before binding, since the layout is bound to it and
        // setupLoadMore later reads its detail.
        viewModel = ViewModelProviders.of(this).get(IMReplyMsgDetailMainViewModel.class);
        ((IMReplyMsgDetailMainViewModel) viewModel).setHideReplyInfo(forwardMode);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_im_reply_message_detail, null, false);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        binding.setMainPage(this);

        sendBar = new IMReplyDetailSendBarView(binding.mSendBar, this, this, this);
        sendBar.setLoading(false);

        return binding.getRoot();
    }
}
