/*
 * Shows one game's list of help requests in a RecyclerView with a reversed layout and keeps the
 * list in step with live chat messages. Pages come from SeekHelpListModel: loadFirstPage replaces
 * the list and drives the StateView, while loadNextPage appends items through the load-more
 * header. While the fragment is registered with the media service, onReceiveMessage inserts each
 * new help message at position 0 once its sender is resolved. onMessageUpdate patches or removes
 * an existing entry, matched by message id. Entries whose message has status 3, or that have no
 * message, use the delete-item layout and holder.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;
import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelMessageListener;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.model.user.User;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpListModel;
import com.renlaro.app.socialgroup.seekhelp.model.entity.SeekHelpInfo;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder.SmallSeekHelpItemDeleteHolder;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder.SmallSeekHelpItemHolder;
import com.renlaro.messageapi.MessageCenter;
import com.renlaro.messageapi.UserCallback;
import com.renlaro.messageapi.messageinfo.GameHelpMessage;

import java.util.ArrayList;
import java.util.List;

public class SmallSeekHelpListFragment extends BaseBizRootViewFragment implements ChannelMessageListener {

    private RecyclerView recyclerView;
    private StateView stateView;
    private ReplyAdapter<SeekHelpInfo> adapter;
    private LoadMoreView loadMoreView;
    private LinearLayoutManager layoutManager;

    private SeekHelpListModel model;
    /**
     * Read from the "gameId" extra; both listener callbacks ignore messages for any other game.
     */
    private int gameId;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_small_seek_help_list, container, false);
    }

    @Override
    public void onContentViewCreated() {
        gameId = BundleUtils.getInt(getExtras(), "gameId");
        model = new SeekHelpListModel.SeekHelpModel(gameId);
        stateView = (StateView) findViewById(R.id.state_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // With no item animator, inserts, removals and in-place updates apply without animation.
        recyclerView.setItemAnimator(null);
        // reverseLayout is true, so adapter position 0 is drawn at the bottom; that is why live
        // messages go in at index 0 and scrollToPosition(0) reveals the newest one.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);

        // View type 0 is the normal item and 1 is the delete holder. For example, a message with
        // status 3, or an entry with a null info or msg, maps to 1, while a message with status 2
        // maps to 0.
        MultiTypeHolderFactory<SeekHelpInfo> holderFactory = new MultiTypeHolderFactory<>(
            new MultiTypeHolderFactory.PositionConverter<SeekHelpInfo>() {
                @Override
                public int convert(List<SeekHelpInfo> dataList, int position) {
                    SeekHelpInfo info = dataList.get(position);
                    if (info != null && info.msg != null && info.msg.status != 3) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        holderFactory.register(0, R.layout.sg_small_seek_help_item, SmallSeekHelpItemHolder.class, this);
        holderFactory.register(1, R.layout.sg_small_seek_help_delete_item, SmallSeekHelpItemDeleteHolder.class, this);

        adapter = new ReplyAdapter<>(getContext(), new ArrayList<SeekHelpInfo>(), holderFactory);
        // The load-more control is attached to the adapter as a header, and its listener fetches
        // the next page.
        loadMoreView = LoadMoreView.createPrettyHeader(adapter, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);

        // Both the error retry and the empty-view button restart from the first page.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });
        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage();
            }
        });

        // The listener is registered here and unregistered in onDestroy, so messages are received
        // only during that span. The callbacks use the views set up above, so this call must come
        // after them.
        ServiceLocator.getMediaService().registerListener(this);

        loadFirstPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLocator.getMediaService().unregisterListener(this);
    }

    /**
     * On success the adapter is cleared and refilled. A null or empty page shows EMPTY. Otherwise
     * the state becomes CONTENT: the header goes idle if more pages exist, or it is set to no-more
     * and stacked from the end. A failure is logged and shows ERROR.
     */
    private void loadFirstPage() {
        stateView.setState(StateView.ContentState.LOADING);
        model.loadFirstPage(false, new PagedCallback<List<SeekHelpInfo>, Integer>() {
            @Override
            public void onSuccess(List<SeekHelpInfo> items, Integer obj) {
                // The list is cleared before the empty check, so a reload that returns nothing
                // also drops stale entries.
                adapter.clearItems();
                if (items == null || items.isEmpty()) {
                    stateView.setState(StateView.ContentState.EMPTY);
                } else {
                    adapter.addAllItems(items);
                    if (model.hasNext()) {
                        loadMoreView.showIdle();
                    } else {
                        layoutManager.setStackFromEnd(true);
                        loadMoreView.showNoMore();
                    }
                    stateView.setState(StateView.ContentState.CONTENT);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.warnObject((Object) ("SmallSeekHelpListFragment onFailure " + code + " " + msg));
                stateView.setState(StateView.ContentState.ERROR);
            }
        });
    }

    /**
     * Appends to the current list without touching the StateView; a failure only marks the header
     * as failed, so entries already loaded stay visible.
     */
    private void loadNextPage() {
        model.loadNextPage(new PagedCallback<List<SeekHelpInfo>, Integer>() {
            @Override
            public void onSuccess(List<SeekHelpInfo> items, Integer obj) {
                if (items != null) {
                    adapter.addAllItems(items);
                }
                // Any null or empty page ends paging even if the model still reports more; for
                // example, an empty second page with hasNext true shows no-more.
                if (items == null || items.isEmpty() || !model.hasNext()) {
                    loadMoreView.showNoMore();
                } else {
                    loadMoreView.showIdle();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.warnObject((Object) ("SmallSeekHelpListFragment onFailure " + code + " " + msg));
                loadMoreView.showLoadFailed();
            }
        });
    }

    @Override
    public void onReceiveMessage(long msgGameId, final MessageInfo msg) {
        if (gameId == msgGameId) {
            if (msg == null) {
                return;
            }
            boolean bIsSeekHelp = TextUtils.equals(msg.getDataType(), "custom_audit_game_help");
            if (!bIsSeekHelp) {
                return;
            }
            final GameHelpMessage message = (GameHelpMessage)msg.getDataObject();
            if (message == null) {
                return;
            }
            final String okUid = msg.getAppUid();

            MessageCenter.getInstance().getUser(okUid, new UserCallback() {
                @Override
                public void onGetUser(@Nullable User user) {
                    if (user != null) {
                        SeekHelpInfo info = new SeekHelpInfo();
                        info.msg = message;
                        info.user = user;
                        // Status 1 marks the current account's own request and 0 marks anyone
                        // else's; only an own post scrolls into view below.
                        info.status = TextUtils.equals(okUid, String.valueOf(ServiceLocator.getAccountService().getUid())) ? 1 : 0;
                        // The count is read before the insert, since it can never be zero
                        // afterwards; a list that was empty gets the same stack-from-end and
                        // no-more header as a final first page.
                        boolean isEmpty = (adapter.getDataCount() == 0);
                        adapter.insertItem(info, 0);
                        if (isEmpty) {
                            layoutManager.setStackFromEnd(true);
                            loadMoreView.showNoMore();
                        }
                        stateView.setState(StateView.ContentState.CONTENT);
                        if (info.status != 0) {
                            // Position 0 is the newest entry, drawn at the bottom by the reversed
                            // layout.
                            recyclerView.scrollToPosition(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMessageUpdate(long msgGameId, MessageInfo msg) {
        if (gameId != msgGameId || msg == null) {
            return;
        }
        boolean isSeekHelp = TextUtils.equals(msg.getDataType(), "custom_audit_game_help");
        if (!isSeekHelp) {
            return;
        }
        GameHelpMessage newMessage = (GameHelpMessage)msg.getDataObject();
        if (newMessage == null) {
            return;
        }
        SeekHelpInfo existInfo = null;
        List<SeekHelpInfo> seekHelpInfos = adapter.getModel();
        if (seekHelpInfos != null) {
            // The search walks a copy of the adapter's list, not the list itself.
            List<SeekHelpInfo> temp = new ArrayList<>(seekHelpInfos);
            for (SeekHelpInfo info : temp) {
                if (info != null && info.msg != null && info.msg.id == newMessage.id) {
                    existInfo = info;
                    break;
                }
            }
        }

        if (existInfo != null) {
            if (newMessage.status == 3) {
                adapter.removeItem(existInfo);
                if (adapter.getDataCount() == 0) {
                    stateView.setState(StateView.ContentState.EMPTY);
                }
                return;
            }

            existInfo.msg = newMessage;
        }
        if (existInfo != null) {
            // Writes the updated entry back at its own index; the list notifies the adapter, so the
            // card rebinds.
            seekHelpInfos.set(seekHelpInfos.indexOf(existInfo), existInfo);
        }
    }
}
