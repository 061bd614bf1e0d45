/*
 * Shows a bottom sheet that plays one help video above a two-column grid of recommended videos.
 * `onContentViewCreated` reads `help_id` and `select_id`, builds the header and grid, and calls
 * `loadData`. That method requests the selected video plus recommendations and, on success, fills
 * the header, video player and list. Picking a recommendation changes `selectId` and reloads,
 * while `helpId` stays fixed. Playback stops whenever loading starts or the fragment goes to the
 * background. It resumes in the foreground.
 */
package com.renlaro.app.socialgroup.seekhelp.videodetail;

import com.renlaro.app.socialgroup.R;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.viewholder.MultiTypeHolderFactory;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.ui.StateView;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.LogFacade;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.socialgroup.seekhelp.model.entity.HelpVideoInfo;
import com.renlaro.app.socialgroup.seekhelp.videodetail.model.SeekHelpVideoRepository;
import com.renlaro.app.stat.BizLogBuilder;
import com.renlaro.app.videoloader.view.VideoFullLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮玩视频详情
 */
public class HelpVideoDetailFragment extends BaseBizBottomSheetFragment implements View.OnClickListener, HelpVideoRecommendItemHolder.OnRecommendClickListener {

    /**
     * The request id, fixed for this fragment. `selectId` is the video currently chosen and is
     * replaced by `onRecommendClick`.
     */
    private long helpId;
    private long selectId;

    private StateView stateView;
    private VideoFullLayout videoLayout;

    private RecyclerView recyclerView;
    private ReplyAdapter<HelpVideoInfo> adapter;

    private ImageView authorAvatar;
    private TextView authorName;
    private TextView contentText;
    private View expandButton;
    private View emptyView;

    @Override
    protected View createSheetContent(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_help_video_detail, container, false);
    }

    @Override
    protected boolean isContentScrolled() {
        // While loading, or in the error or empty state, this always reports `true`. Otherwise it
        // reports whether the list can still scroll up, i.e. is away from its top.
        if (stateView.getState() != StateView.ContentState.CONTENT) {
            return true;
        }
        return recyclerView.canScrollVertically(-1);
    }

    /**
     * Same as isContentScrolled but checks whether the list can still scroll down.
     */
    @Override
    protected boolean canDragDown() {
        if (stateView.getState() != StateView.ContentState.CONTENT) {
            return true;
        }
        return recyclerView.canScrollVertically(1);
    }

    @Override
    public void setExtras(Bundle extras) {
        // A null bundle is replaced so the two positions below can always be stored.
        if (extras == null) {
            extras = new Bundle();
        }

        // Both positions are set just below the status bar (the page fills the screen) and
        // override any values the caller passed in.
        int height = DensityUtil.getStatusBarHeight();
        extras.putInt("key_show_y", height);
        extras.putInt("key_min_y", height);

        super.setExtras(extras);
    }

    @Override
    public void onContentViewCreated() {
        helpId = BundleUtils.getLong(getExtras(), "help_id");
        selectId = BundleUtils.getLong(getExtras(), "select_id");

        stateView = (StateView) findViewById(R.id.state_view);
        videoLayout = (VideoFullLayout) findViewById(R.id.video_layout);
        videoLayout.setControlsVisible(true);

        // The header holds the author, text, expand button and empty view. It becomes adapter
        // position 0 through `addHeaderView`.
        View headerView = getLayoutInflater().inflate(R.layout.item_help_video_detail_head, recyclerView, false);
        //init header
        authorAvatar = headerView.findViewById(R.id.iv_author);
        authorName = headerView.findViewById(R.id.tv_author);
        contentText = headerView.findViewById(R.id.tv_content);
        expandButton = headerView.findViewById(R.id.btn_expand_content);
        emptyView = headerView.findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        MultiTypeHolderFactory factory = new MultiTypeHolderFactory();
        factory.register(0, R.layout.item_help_video_detail_recommend, HelpVideoRecommendItemHolder.class, this);
        adapter = new ReplyAdapter<>(getContext(), new ArrayList<HelpVideoInfo>(), factory);
        adapter.addHeaderView(headerView);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // Position 0 is the header and spans both columns. Every other position takes one column,
        // so recommendations at positions 1 and 2 share the first row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Both the error retry and the empty-state button rerun the same full request.
        stateView.setOnErrorToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        stateView.setOnEmptyViewBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(this);
        headerView.findViewById(R.id.btn_expand_content).setOnClickListener(this);

        loadData();
    }

    /**
     * Called on first creation, on retry and on each recommendation click. Every call shows the
     * loading state and fetches `selectId` afresh.
     */
    private void loadData() {
        stateView.setState(StateView.ContentState.LOADING);

        // Halts the current video before the request so it does not keep playing behind the
        // loading state.
        videoLayout.stop();

        SeekHelpVideoRepository.requestPlayDetail(helpId, selectId, new PagedCallback<HelpVideoInfo, List<HelpVideoInfo>>() {
            @Override
            public void onSuccess(HelpVideoInfo current, List<HelpVideoInfo> recommendList) {
                // The response can arrive after the fragment has been detached. In that case no
                // views are touched.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                // Hidden first so a previous video's expanded state does not carry over.
                expandButton.setVisibility(View.GONE);
                contentText.setText(current.content);
                // Posted so the check runs after the new text is laid out, since `getLayout()` can
                // be null before then. The expand button shows only when the laid-out text differs
                // from the full text.
                contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = contentText.getLayout();
                        if (layout != null && !TextUtils.equals(contentText.getText(), layout.getText())) {
                            expandButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                videoLayout.setData(current.videoPostUrl, current.videoUrl);

                if (current.helpUser != null) {
                    ImageLoadHelper.loadImage(authorAvatar, current.helpUser.avatarUrl);
                    authorName.setText(current.helpUser.nickname);
                }

                // Stopped and then restarted only if the fragment is in the foreground. Otherwise
                // `onForeground` starts playback later.
                videoLayout.stop();
                if (isForegroundEnabled()) {
                    videoLayout.play();
                }

                // Cleared before adding, so each reload replaces the recommendations rather than
                // appending to them. The empty view is part of the header and shows when the list
                // is null or empty.
                adapter.clearItems();
                if (recommendList == null || recommendList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.addAllItems(recommendList);
                }
                // Returns to the header, so after a recommendation click the newly loaded video is
                // in view.
                recyclerView.scrollToPosition(0);

                stateView.setState(StateView.ContentState.CONTENT);

                // `k1` is the help id and `k2` the video id of the loaded video, logged once per
                // successful load.
                BizLogBuilder.map("chosenhelpvideo_show")
                        .putValue("game_id", current.gameId)
                        .putValue("k1", current.helpId)
                        .putValue("k2", current.id)
                        .commitAsync();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Logged before the attachment check, so failures are recorded even when the
                // fragment is gone.
                LogFacade.warnObject((Object) ("HelpVideoDetailFragment refresh " + errorCode + " " + errorMessage));
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                stateView.setState(StateView.ContentState.ERROR);
            }
        });
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        videoLayout.play();
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        videoLayout.stop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismissSheet();
        } else if (id == R.id.btn_expand_content) {
            // Expanding removes the line limit and hides the button. It appears again only through
            // the check in the next `loadData`.
            v.setVisibility(View.GONE);
            contentText.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @Override
    public void onRecommendClick(HelpVideoInfo info) {
        // Only `selectId` changes, so the reload fetches the clicked video within the same
        // `helpId`.
        selectId = info.id;
        loadData();
        // Uses the clicked item's ids, which are known before the reload finishes.
        BizLogBuilder.map("chosenhelpvideo_recommend")
                .putValue("game_id", info.gameId)
                .putValue("k1", info.helpId)
                .putValue("k2", info.id)
                .commitAsync();
    }
}
