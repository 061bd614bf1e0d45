/*
 * Lists help videos for the gameId in the extras, using a reversed vertical list with a
 * header-style load-more view. onContentViewCreated builds the model, views and adapter, then
 * starts the first load. A StateView switches between loading, empty, content and error, and its
 * retry button reruns the first load. The header's load-more callback fetches the next page and
 * appends it. Footer states follow whether the returned page is empty and whether the model
 * reports more pages.
 */
package com.renlaro.app.socialgroup.seekhelp.ui.fragment;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreListener;
import com.renlaro.app.businessbase.ui.template.loadmore.LoadMoreView;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpListModel;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.socialgroup.seekhelp.ui.fragment.viewholder.SmallHelpVideoItemHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SmallHelpVideoListFragment extends BaseBizRootViewFragment {

    private RecyclerView recyclerView;
    private ReplyAdapter<HelpVideoInfo> videoAdapter;
    private LoadMoreView loadMoreView;
    private LinearLayoutManager layoutManager;

    private SeekHelpListModel listModel;
    private StateView stateView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sg_fragment_small_seek_help_list, container, false);
    }

    @Override
    public void onContentViewCreated() {
        Bundle bundle = getExtras();
        // gameId is read as an int from the extras and fixed into the model for the fragment's
        // lifetime.
        int gameId = BundleUtils.getInt(bundle, "gameId");
        listModel = new SeekHelpListModel.HelpVideoModel(gameId);

        stateView = (StateView) findViewById(R.id.state_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // With no item animator, appended pages appear without change animations.
        recyclerView.setItemAnimator(null);
        // The third argument reverses the layout, so item 0 sits at the bottom and later items
        // stack upward.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        MultiTypeHolderFactory holderFactory = new MultiTypeHolderFactory();
        // Type 0 is the only registered view type, so every item uses this holder; this fragment
        // is passed in with the registration.
        holderFactory.register(0, R.layout.sg_small_help_video_item, SmallHelpVideoItemHolder.class, this);
        videoAdapter = new ReplyAdapter<>(getContext(), new ArrayList<>(), holderFactory);
        loadMoreView = LoadMoreView.createPrettyHeader(videoAdapter, true, new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreVideos();
            }
        });
        recyclerView.setAdapter(videoAdapter);

        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstVideos();
            }
        });
        loadFirstVideos();
    }

    private void loadFirstVideos() {
        stateView.setState(StateView.ContentState.LOADING);
        // The first-page load is also the retry path, so everything it sets must be safe to
        // repeat.
        listModel.loadFirstPage(false, new PagedCallback<List<HelpVideoInfo>, Integer>() {
            @Override
            public void onSuccess(List<HelpVideoInfo> videoInfoList, Integer page) {
                // The adapter is cleared first, so a retry or reload never keeps old items; an
                // empty result leaves the list empty under the EMPTY state.
                videoAdapter.clearItems();
                if (videoInfoList == null || videoInfoList.isEmpty()) {
                    stateView.setState(StateView.ContentState.EMPTY);
                    return;
                }
                videoAdapter.addAllItems((Collection) videoInfoList);
                if (listModel.hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    // Stack-from-end is set only when the first page is also the last. Nothing in
                    // this class resets it, so it stays set across later retries.
                    layoutManager.setStackFromEnd(true);
                    loadMoreView.showNoMore();
                }
                // CONTENT is set only after the items and footer are ready.
                stateView.setState(StateView.ContentState.CONTENT);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LogFacade.warnObject((Object) ("SmallHelpVideoListFragment onFailure " + errCode + " " + errMsg));
                // The ERROR state is where the retry listener set above becomes reachable.
                stateView.setState(StateView.ContentState.ERROR);
            }
        });
    }

    private void loadMoreVideos() {
        listModel.loadNextPage(new PagedCallback<List<HelpVideoInfo>, Integer>() {
            @Override
            public void onSuccess(List<HelpVideoInfo> videoInfoList, Integer page) {
                // A null page adds nothing. A null or empty page also ends paging, whatever
                // hasNext reports: for example, an empty list gives "no more" even if the model
                // still claims a next page.
                if (videoInfoList != null) {
                    videoAdapter.addAllItems((Collection) videoInfoList);
                }
                if (videoInfoList == null || videoInfoList.isEmpty()) {
                    loadMoreView.showNoMore();
                } else if (listModel.hasNext()) {
                    loadMoreView.showIdle();
                } else {
                    loadMoreView.showNoMore();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                LogFacade.warnObject((Object) ("SmallHelpVideoListFragment onFailure " + errCode + " " + errMsg));
                // A failed next page only changes the header to its failed state; the loaded
                // videos stay.
                loadMoreView.showLoadFailed();
            }
        });
    }
}
