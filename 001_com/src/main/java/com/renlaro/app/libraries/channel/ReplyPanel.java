/*
 * Wraps an inflated reply-list binding in a BottomSheetView. The constructor sets up the
 * RecyclerView with the given adapter, adds a message attribute header only if none exists, and
 * picks an empty footer or a load-more footer. It then builds the sheet. Load-more outcomes come
 * back through parentCallback.setActionListener, whose three actions switch the footer to loading,
 * no-more or failed. release detaches footers, observer and adapter, and removes the sheet from
 * its parent.
 */
package com.renlaro.app.libraries.channel;

import com.renlaro.app.im.R;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.gundamadapter.BottomSheetView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.im.databinding.ImUrlDetailReplyPanelBinding;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

/**
 * Bottom-sheet panel that shows a reply list inside a ReplyAdapter and forwards refresh
 * requests to the parent listener.
 */
public class ReplyPanel implements ListEventListener {

    private final ImUrlDetailReplyPanelBinding binding;

    private final BottomSheetView bottomSheet;

    private ListEventListener parentCallback;

    /**
     * Non-null only while the panel waits for the first insertion after starting with one data
     * item. It is cleared once that insertion arrives.
     */
    private RecyclerView.AdapterDataObserver scrollObserver;

    private LoadMoreView loadMoreView;

    public View getView() {
        return bottomSheet;
    }

    public void release() {
        // Assumes the RecyclerView still holds a ReplyAdapter; calling release twice would
        // fail here, because the adapter is cleared below.
        ReplyAdapter adapter = (ReplyAdapter) binding.recyclerView.getAdapter();
        adapter.removeAllFooters();
        if (scrollObserver != null) {
            try {
                adapter.unregisterAdapterDataObserver(scrollObserver);
            } catch (Exception e) {
                LogFacade.warnObject(e);
            }
        }

        // Detaching lets the same adapter be attached to a new panel. That panel's constructor
        // then sees the existing header and does not add another.
        binding.recyclerView.setAdapter(null);

        View view = getView();
        // Removing the sheet from its parent lets the panel's view be dropped or attached
        // elsewhere.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public ReplyPanel(@android.support.annotation.NonNull final Context context, final ReplyAdapter adapter,
        final MessageInfo messageInfo, final MessageAttributeLayout.AttributeActionHandler actionHandler,
        final Bundle statBundle, final ListEventListener parentCallback) {

        binding = ImUrlDetailReplyPanelBinding.inflate(LayoutInflater.from(context), null, false);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        binding.recyclerView.setAdapter(adapter);
        // The header is added only when the adapter has none, so reusing an adapter does not stack
        // attribute headers.
        if (adapter.getHeaderCount() == 0 && messageInfo != null) {
            View view = LayoutInflater.from(context)
                .inflate(R.layout.im_layout_detail_message_list_attribute, binding.recyclerView, false);

            MessageAttributeLayout attrLayout = (MessageAttributeLayout)view.findViewById(R.id.msg_attr_layout);
            attrLayout.setData(messageInfo);

            attrLayout.setStatBundle(statBundle);

            adapter.addHeaderView(view);

            attrLayout.setActionHandler(actionHandler);
        }

        // With exactly one data item the empty footer is shown. Only an insertion starting at
        // adapter position 2 replaces it with the load-more footer. The observer unregisters
        // itself after the first insertion of any kind, so later insertions never swap footers.
        if (adapter.getDataCount() == 1) {
            addEmptyView(adapter);
            adapter.registerAdapterDataObserver(scrollObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    if (positionStart == 2) {
                        adapter.removeAllFooters();
                        setupLoadMore(adapter);
                    }

                    adapter.unregisterAdapterDataObserver(this);
                    scrollObserver = null;
                }
            });
        } else {
            setupLoadMore(adapter);
        }

        binding.setReplyPanelVM(this);

        this.parentCallback = parentCallback;

        Bundle bundle = new BundleBuilder()
            .putInt("key_min_y", 0)
            .putInt("key_show_y", 0)
            .getBundle();
        // In landscape the sheet gets a 380dp content width and its "disable" flag set to true.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bundle.putInt("contentWidth", DensityUtil.dp2px(context, 380.0F));
            bundle.putBoolean("disable", true);
        }

        bottomSheet = new BottomSheetView(context, bundle,
            new BottomSheetView.BottomSheetCallback() {

                @Override
                public void onShown() {

                }

                @Override
                public void onDismissed() {
                    // Closing the sheet asks the parent for a refresh through onRefresh.
                    onRefresh();
                }

                @Override
                public boolean isContentScrolled() {
                    // canScrollVertically(-1) is true while the list is not at its top.
                    // canDragDown below uses the opposite direction, 1.
                    return binding.recyclerView.canScrollVertically(-1);
                }

                @Override
                public boolean canDragDown() {
                    return binding.recyclerView.canScrollVertically(1);
                }

                @Override
                public View createContentView(ViewGroup coordinatorLayout) {
                    return binding.getRoot();
                }

                @Override
                public View createBottomView(ViewGroup parent) {
                    // A transparent spacer of send_bar_height is the sheet's bottom view.
                    FrameLayout view = new FrameLayout(parent.getContext());

                    view.setBackgroundColor(Color.TRANSPARENT);
                    int height = (int)parent.getResources().getDimension(R.dimen.send_bar_height);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    return view;
                }

                @Override
                public View createTopView(ViewGroup coordinatorLayout) {
                    return null;
                }
            });

        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The list is passed as parent only for layout params and is not attached; the footer adapter
     * does the attaching.
     */
    private void addEmptyView(ReplyAdapter adapter) {
        final LayoutInflater inflater = LayoutInflater.from(adapter.getContext());
        View emptyView = inflater.inflate(
            R.layout.im_url_detail_replylist_panel_empty,
            binding.recyclerView,
            false);

        adapter.addFooterView(emptyView);
    }

    /**
     * Does nothing while any footer exists, such as the empty view. The insert observer removes
     * footers before calling this.
     */
    public void setupLoadMore(ReplyAdapter adapter) {
        if (adapter.getFooterCount() == 0) {
            loadMoreView = LoadMoreView.createWithTips(adapter, new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Each load-more request resets the footer to idle and installs a new action
                    // listener on the parent, replacing the previous one. The parent's primary,
                    // secondary and dismiss actions then report loading, no more data or failure.
                    loadMoreView.showIdle();
                    parentCallback.setActionListener(new ClickActionListener() {

                        @Override
                        public void onPrimaryAction() {
                            loadMoreView.showLoadingMore();

                        }

                        @Override
                        public void onSecondaryAction() {
                            loadMoreView.showNoMore();
                        }

                        @Override
                        public void onDismissAction() {
                            loadMoreView.showLoadFailed();
                        }
                    });

                }
            });

            // The footer starts in its loading state as soon as it is created.
            loadMoreView.showLoadingMore();

        }
    }

    @Override
    public void onRefresh() {
        if (parentCallback != null) {
            parentCallback.onRefresh();
        }
    }

    @Override
    public void setActionListener(ClickActionListener actionListener) {

    }
}
