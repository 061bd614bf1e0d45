/*
 * Provides the shared screen for picking someone to forward to: a toolbar with a back button and a
 * title, a searchable list of ChannelItem rows, and a state view for the loading, empty and error
 * states. Subclasses fill the protected items list in loadFirstPage and rebuild the adapter from
 * it in onSearchChanged, which runs after the search box has set searchKeyword. Tapping a user row
 * packs that row's id, name and avatar url into a result Bundle and closes the page.
 * onContentViewCreated starts the first load, and the retry and empty buttons restart it the same
 * way.
 */
package com.renlaro.app.im.forward;

import com.renlaro.app.im.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.hradapter.model.TypedEntry;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.ui.template.TemplateListFragment;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.businessbase.ui.toolbar.ItemIcon;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.im.forward.viewHolder.IMForwardSubtitleViewHolder;
import com.renlaro.app.im.forward.viewHolder.IMForwardUserViewHolder;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.libraries.channel.ChannelItem;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.PagedDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 转发
 */
public abstract class IMForwardBaseList<Model extends PagedDataSource> extends TemplateListFragment<Model> {

    /**
     * Unfiltered rows for the whole result; subclasses clear and refill it on load and build the
     * displayed list from it, so search filtering never removes entries from it.
     */
    protected final List<ChannelItem> items = new ArrayList<>();
    /**
     * Trimmed search text, or null until the first delayed update runs; subclasses treat null and
     * empty alike as no filter.
     */
    protected String searchKeyword;
    /**
     * Non-null only while a delayed search is scheduled, which keeps further text changes from
     * scheduling another.
     */
    private Runnable pendingSearch;

    @Override
    protected int getLayoutId() {
        return R.layout.share_layout_forward_list;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        // Added before the title item, so it sits at the left; the back icon calls handleBackPress
        // without setting any result.
        this.toolbar.addItem(new ItemIcon(getContext(), R.drawable.cg_nav_back_icon_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMForwardBaseList.this.handleBackPress();
            }
        }));
        this.toolbar.addItem(new ToolbarItem() {
            @Override
            public View getView() {
                View inflate = LayoutInflater.from(IMForwardBaseList.this.getContext())
                    .inflate(R.layout.im_layout_message_toolbar_title, IMForwardBaseList.this.toolbar, false);
                final TextView title = inflate.findViewById(R.id.tv_title);
                // The text comes from the subclass through getTitle.
                title.setText(IMForwardBaseList.this.getTitle());
                return inflate;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                // Width 0 with weight 1 makes the title fill whatever width the other toolbar
                // items leave; the 40dp right margin is converted to pixels for the screen
                // density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.rightMargin = DensityUtil.dipToPx(IMForwardBaseList.this.getContext(), 40);
                return params;
            }

            @Override
            public void setTransparent(float v) {

            }
        });
    }

    @Override
    protected void initStateView() {
        super.initStateView();

        // Both the error retry and the empty-view button show the loading state and reload from
        // the first page.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadFirstPage();
            }
        });

        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadFirstPage();
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the clear-and-refill that subclasses do on each search redraws
        // without animated transitions.
        recyclerView.setItemAnimator(null);
        // Every entry the adapter holds must wrap a ChannelItem, because the converter casts each
        // entry to one.
        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory<TypedEntry>(

            new MultiTypeHolderFactory.PositionConverter<TypedEntry>() {
                @Override
                public int convert(List<TypedEntry> datas, int position) {
                    // The factory receives the wrapped ChannelItem's own position field instead of
                    // the adapter index.
                    return ((ChannelItem)datas.get(position).getEntry()).position;
                }
            }

        );

        holderFactory.register(IMForwardSubtitleViewHolder.getViewType(), IMForwardSubtitleViewHolder.layoutRes,
            IMForwardSubtitleViewHolder.class);
        holderFactory.register(IMForwardUserViewHolder.getViewType(), IMForwardUserViewHolder.layoutRes,
            IMForwardUserViewHolder.class, new IMForwardUserViewHolder.UserClickListener() {
                @Override
                public void onUserClick(ChannelItem item) {
                    // The keys userId, userName and url form the result the caller reads; item.id
                    // must hold a decimal number, because Long.valueOf throws on any other text.
                    Bundle result = new Bundle();
                    //设置返回的个联id
                    result.putLong("userId", Long.valueOf(item.id));
                    //设置返回的名称
                    result.putString("userName", item.name);
                    //设置返回的头像
                    result.putString("url", item.url);
                    IMForwardBaseList.this.setResult(result);
                    IMForwardBaseList.this.handleBackPress();
                }
            });

        this.listHelper = new ReplyAdapter<>(getContext(), holderFactory);
        // The load-more footer, the only thing that calls loadNextPage here, exists only when the
        // subclass reports itself searchable.
        if (isSearchable()) {
            this.loadMoreView = LoadMoreView.createWithTips(this.listHelper, new LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    IMForwardBaseList.this.loadNextPage();
                }
            });
        }

        recyclerView.setAdapter(this.listHelper);
    }

    @Override
    public void onContentViewCreated() {
        super.onContentViewCreated();

        final EditText searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入防抖: 300ms 后按当时的文本过滤
                if (IMForwardBaseList.this.pendingSearch == null) {
                    // The window is fixed from the first change and is not restarted by later
                    // keys, and the runnable reads the box when it fires. Typing a at 0ms, b at
                    // 100ms and c at 250ms gives one search for "abc" at 300ms; a key at 350ms
                    // schedules a new one.
                    IMForwardBaseList.this.pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            IMForwardBaseList.this.updateSearchKeyword(searchInput);
                            // Cleared after the update so the next text change can schedule again.
                            IMForwardBaseList.this.pendingSearch = null;
                        }
                    };
                    AppTaskExecutor.postDelayed(300, IMForwardBaseList.this.pendingSearch);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each page loads its data once when its content view exists.
        this.showLoading();
        this.loadFirstPage();
    }

    private void updateSearchKeyword(EditText searchInput) {
        // Trimming turns an input of only spaces into "", which subclasses treat as no filter.
        this.searchKeyword = searchInput.getText().toString().trim();
        this.onSearchChanged();
    }

    /**
     * Called by the load-more footer; the default does nothing, so subclasses without paging can
     * leave it alone.
     */
    protected void loadNextPage() {

    }

    /**
     * Called on creation and again from the retry and empty buttons, always after showLoading.
     */
    protected abstract void loadFirstPage();

    /**
     * Called after searchKeyword changes; it must rebuild the adapter from items.
     */
    protected abstract void onSearchChanged();

    /**
     * Decides whether initRecyclerView creates the load-more footer.
     */
    protected abstract boolean isSearchable();

    protected abstract String getTitle();
}
