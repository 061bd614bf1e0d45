/*
 * Shows a bottom sheet listing the tools of one game, using the gameId and socialGroupId read from
 * the extras. onSheetViewCreated finds the views, builds the list through initList and then starts
 * loadTools, which pages GameToolInfo items from a lazily created GameToolListModel into the
 * adapter. Reaching the list end calls loadMoreTools for further pages. Each row is a
 * GameToolsViewHolder that draws icon and name and opens the tool URL on tap. For plugin tools the
 * row also keeps an on/off switch whose state lives in the app preference store as a
 * comma-separated id list under a per-game key.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.businessbase.R;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.AppContext;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.PreferenceStore;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.imageload.ImageLoader;
import com.renlaro.app.model.game.GameToolInfo;
import com.renlaro.app.socialgroup.model.GameToolListModel;
import com.renlaro.app.socialgroup.view.DialogToolBar;
import com.renlaro.app.socialgroup.view.ItemClickListener;
import com.renlaro.app.stat.BizLogBuilder;

import cn.gardero.hradapter.viewholder.BaseViewHolder;
import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 游戏工具列表弹窗
 */
public class GameToolsDialog extends BaseBizBottomSheetFragment {

    /**
     * Prefix of the preference key that holds enabled plugin tool ids; the game id is appended, so
     * game 42 uses "game_tool_switch_42". The holder both reads and writes this key.
     */
    public static final String TOOL_SWITCH_PREFIX = "game_tool_switch_";

    /**
     * 游戏id
     */
    private long gameId;

    /**
     * 圈子id
     */
    private long socialGroupId;

    private DialogToolBar toolBar;

    private RecyclerView recyclerView;

    private StateView stateView;

    private LoadMoreView loadMoreView;

    private ReplyAdapter adapter;

    private GameToolListModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before any view exists, because initList copies both ids into each created
        // holder and createModel passes gameId to the model.
        gameId = BundleUtils.getLong(getExtras(), "gameId");
        socialGroupId = BundleUtils.getLong(getExtras(), "socialGroupId");
    }

    @Override
    protected View createSheetContent(ViewGroup contentContainer) {
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_game_tools, contentContainer, false);
    }

    @Override
    protected boolean isContentScrolled() {
        // True while the list is not at its top, that is, while it can still scroll upward
        // (direction -1).
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    protected boolean canDragDown() {
        // Returns whether the list can still scroll toward its end (direction 1).
        return recyclerView.canScrollVertically(1);
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);

        toolBar = findView(R.id.tool_bar);
        recyclerView = findView(R.id.rv_game_tools);
        stateView = findView(R.id.state_view);

        // Both the error retry and the empty-view button restart from the first page.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTools();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTools();
            }
        });

        // initList must run before loadTools, since the load callbacks use adapter and
        // loadMoreView, which initList creates.
        initList();

        loadTools();

        // Logs one event each time the sheet view is created, tagged with the game id.
        BizLogBuilder.map("association_module_tool_all")
                .putValue("status", "sq")
                .putValue("game_id", gameId)
                .commitAsync();
    }

    private void initList() {
        toolBar.setTitle("工具");
        toolBar.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every row gets 6dp below it, and only the row at adapter position 0 also gets 12dp
        // above, so the list starts with a 12dp gap and rows sit 6dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = DensityUtil.dipToPx(getContext(), 6);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = DensityUtil.dipToPx(getContext(), 12);
                }
            }
        });

        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        // View type 0 is the only type registered, so every row is a GameToolsViewHolder.
        holderFactory.register(0, GameToolsViewHolder.LAYOUT_ID, GameToolsViewHolder.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Holders get the ids after construction rather than through their constructor, so the
        // switch key and the click log of each row use this dialog's game id.
        holderFactory.setCreatedListener(new MultiTypeHolderFactory.OnViewHolderCreatedListener() {
            @Override
            public void onCreated(int type, BaseViewHolder holder) {
                if (holder instanceof GameToolsViewHolder) {
                    GameToolsViewHolder gameToolsHolder = (GameToolsViewHolder) holder;
                    gameToolsHolder.gameId = gameId;
                    gameToolsHolder.socialGroupId = socialGroupId;
                }
            }
        });

        adapter = new ReplyAdapter(getContext(), new ArrayList(), holderFactory);
        recyclerView.setAdapter(adapter);

        // When the list end is reached the footer is set idle and the next page is requested; the
        // result then switches the footer to loading-more or no-more.
        loadMoreView = LoadMoreView.createRecyclerDefault(adapter, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreView.showIdle();
                loadMoreTools();
            }
        });
    }

    /**
     * Shows the loading state, then fetches the first page. On success the adapter data is
     * replaced, not appended, so a retry does not duplicate rows.
     */
    private void loadTools() {
        stateView.setState(StateView.ContentState.LOADING);
        getModel().loadFirstPage(true, new PagedCallback<List<GameToolInfo>, Void>() {
            @Override
            public void onSuccess(List<GameToolInfo> data, Void object) {
                stateView.setState(StateView.ContentState.CONTENT);
                adapter.setData(data);

                // model is non-null here because getModel set it before the request was made.
                if (model.hasNext()) {
                    loadMoreView.showLoadingMore();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the whole sheet shows the error state, with text built from the code
                // and message; its retry listener calls this method again.
                stateView.setState(StateView.ContentState.ERROR);
                stateView.setErrorTxt(ChannelKeyParser.rewriteKey(code, message));
            }
        });
    }

    /**
     * Appends the next page to the adapter. A failure only marks the footer as failed and leaves
     * the loaded rows in place.
     */
    private void loadMoreTools() {
        getModel().loadNextPage(new PagedCallback<List<GameToolInfo>, Void>() {
            @Override
            public void onSuccess(List<GameToolInfo> data, Void object) {
                adapter.addAllItems(data);
                if (model.hasNext()) {
                    loadMoreView.showLoadingMore();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                loadMoreView.showLoadFailed();
            }
        });
    }

    /**
     * Protected factory used by getModel on first access; a subclass can override it to supply
     * another model.
     */
    protected GameToolListModel createModel() {
        return new GameToolListModel(gameId);
    }

    /**
     * Creates the model on first use, so all pages come from one instance and its paging position
     * carries over from loadTools to loadMoreTools.
     */
    protected GameToolListModel getModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    @Override
    public void onContentViewCreated() {
    }

    /**
     * Row of the tool list. gameId and socialGroupId are public so the dialog's creation listener
     * can set them.
     */
    public static class GameToolsViewHolder extends BaseViewHolder<GameToolInfo> {

        public static final int LAYOUT_ID = R.layout.vh_socialgroup_game_tools;

        public long gameId;
        public long socialGroupId;

        private ImageLoadView iconView;

        private TextView nameView;

        private Switch switchView;

        public GameToolsViewHolder(View itemView) {
            super(itemView);
            iconView = findView(R.id.iv_game_tool_icon);
            nameView = findView(R.id.tv_game_tool_name);
            switchView = findView(R.id.s_switch);
        }

        @Override
        public void onBindData(GameToolInfo tool, Object listener) {
            super.onBindData(tool, listener);

            // With a null tool the row keeps whatever text, image and listeners it held from a
            // previous bind.
            if (tool == null) {
                return;
            }

            nameView.setText(tool.getName());

            ImageLoader.ImageOptions options = new ImageLoader.ImageOptions()
                    .circle(true)
                    .placeholder(R.color.color_block_1)
                    .error(R.drawable.cg_tool_icon_default);
            ImageLoadHelper.loadImage(iconView, tool.getIconUrl(), options);

            // Only plugin tools show a switch; for others it is GONE and takes no space.
            switchView.setVisibility(tool.isPlugin() ? View.VISIBLE : View.GONE);

            if (tool.isPlugin()) {
                // The old listener is removed before setChecked because a recycled holder still
                // carries the listener of its previous tool. setChecked would fire that listener
                // and write the previous tool's state to preferences.
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(isToolEnabled(tool.getToolId()));
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        PreferenceStore store = AppContext.getInstance().getConfig();
                        String key = TOOL_SWITCH_PREFIX + gameId;

                        String switchStr = store.getString(key, null);

                        // Checking appends the id. Stored "a,b" plus tool "c" becomes "a,b,c", and
                        // a missing or empty value becomes just "c".
                        if (isChecked) {
                            String newStr = TextUtils.isEmpty(switchStr) ? tool.getToolId() : switchStr + "," + tool.getToolId();

                            store.put(key, newStr);

                        } else {
                            // Unchecking drops every entry equal to the id, so "a,c,a" minus "a"
                            // gives "c". If nothing remains the key is removed rather than storing
                            // an empty string, and with no stored value nothing is written.
                            if (switchStr != null) {
                                String newStr = Arrays.stream(switchStr.split(",")).filter(
                                        (str) -> {
                                            return !str.equals(tool.getToolId());
                                        })
                                        .collect(Collectors.joining(","));

                                if (TextUtils.isEmpty(newStr)) {
                                    store.remove(key);
                                } else {
                                    store.put(key, newStr);
                                }
                            }
                        }
                    }
                });
            }

            // A tap first calls the holder's listener if it is a View.OnClickListener. It then
            // opens the tool URL with fullscreen set to false and logs the tool name and game id.
            itemView.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v) {
                    if (getListener() instanceof View.OnClickListener) {
                        ((View.OnClickListener) getListener()).onClick(v);
                    }

                    ToastUtils.ignoreMessage(tool.getUrl());

                    Navigation.navigate(tool.getUrl(), new BundleBuilder().putBoolean("fullscreen", false).getBundle());
                    BizLogBuilder.map("association_toollist_click")
                            .putValue("tool_name", tool.getName())
                            .putValue("status", "sq")
                            .putValue("game_id", gameId)
                            .commitAsync();
                }
            });
        }

        /**
         * Compares whole entries, so with "ab,c" stored, tool "a" is off and "c" is on. A missing
         * value means off.
         */
        private boolean isToolEnabled(String toolId) {
            PreferenceStore store = AppContext.getInstance().getConfig();
            String key = TOOL_SWITCH_PREFIX + gameId;

            String switchStr = store.getString(key, null);

            // the stored value is a comma-separated list of tool ids
            return switchStr != null && Arrays.asList(switchStr.split(",")).contains(toolId);
        }
    }
}
