/*
 * Picks which video row in a RecyclerView plays on its own. Each time scrolling settles, a delayed
 * call runs autoPlay. autoPlay takes the topmost visible auto-playable VideoPlayable holder that
 * is more than 80% on screen, pauses the one recorded in playingIndex if it differs, and starts
 * the new one. pauseAll pauses every attached video holder but leaves playingIndex as it is.
 * setAutoPlayEnabled turns autoPlay into a no-op.
 */
package com.renlaro.app.index.video;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;
import com.renlaro.app.libraries.channel.AppTaskExecutor;
import com.renlaro.app.videoloader.HostAppVideoLoader;

/**
 * 自动播放视频管理
 */
public class VideoAutoPlayManager {

    /**
     * Adapter position of the holder autoPlay last started, or -1 when none; it is written only by
     * autoPlay, which also runs from the delayed task.
     */
    private volatile int playingIndex = -1;
    private final RecyclerView recyclerView;
    private boolean autoPlayEnabled = true;

    public VideoAutoPlayManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The listener is added once per manager and fires on every scroll state change, but only
        // a change to idle schedules work.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // autoPlay checks the scroll state again, so a scroll that starts again within
                    // these 200 ms turns the delayed call into a no-op.
                    AppTaskExecutor.executeDelayed(200L, new Runnable() {
                        @Override
                        public void run() {
                            autoPlay();
                        }
                    });
                }
            }
        });
    }

    /**
     * 暂停所有播放器
     */
    public void pauseAll() {
        // Only children now attached are visited, and pause is called whether or not the holder is
        // playing.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                if (viewHolder instanceof VideoPlayable) {
                    VideoPlayable videoPlayable = (VideoPlayable) viewHolder;
                    videoPlayable.pause();
                }
            }
        }
    }

    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.autoPlayEnabled = autoPlayEnabled;
    }

    public void autoPlay() {
        if (!autoPlayEnabled) {
            return;
        }
        boolean isWifi = NetworkStateHelper.getNetworkState().isWifi();
        if (!isWifi && HostAppVideoLoader.getInstance(recyclerView.getContext()).getMode() != 1) {
            // 非wifi网络且播放模式不为1时不自动播放
            return;
        }
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // The cast assumes a LinearLayoutManager; any other layout manager throws
            // ClassCastException here.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int videoPlayingPosition = -1;
            VideoPlayable nextPlayingVideoViewHolder = null;
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                // A position without a bound holder gives null, which fails the instanceof check
                // and is skipped.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof VideoPlayable) {
                    VideoPlayable videoPlayable = (VideoPlayable) viewHolder;
                    if (videoPlayable.isAutoPlayable()) {
                        int top = viewHolder.itemView.getTop();
                        int bottom = viewHolder.itemView.getBottom();
                        // The full height is taken before clamping, so the ratio below is the
                        // on-screen part over the whole item.
                        int height = bottom - top;
                        if (top < 0) {
                            top = 0;
                        }
                        if (bottom > recyclerView.getHeight()) {
                            bottom = recyclerView.getHeight();
                        }
                        // For example, height 500 with top -120 and bottom 380 clamps to 0..380,
                        // and 380/500 = 0.76 fails. A zero-height item gives 0/0 = NaN, which also
                        // fails.
                        boolean pass = 1.0F * (bottom - top) / height > 0.8f;
                        if (pass) {
                            nextPlayingVideoViewHolder = videoPlayable;
                            videoPlayingPosition = i;
                            // Stopping at the first match means the topmost qualifying item wins.
                            break;
                        }
                    }
                }
            }
            // The old video is paused only when a different candidate was found; if nothing
            // qualifies, it keeps playing and playingIndex stays.
            if (playingIndex >= 0 && playingIndex != videoPlayingPosition && nextPlayingVideoViewHolder != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(playingIndex);
                if (viewHolder != null && viewHolder instanceof VideoPlayable) {
                    VideoPlayable videoPlayable = (VideoPlayable) viewHolder;
                    if (videoPlayable.isPlaying()) {
                        videoPlayable.pause();
                    }
                }
                playingIndex = -1;
            }
            if (nextPlayingVideoViewHolder != null) {
                // Skips play on a holder that is already playing, so playback is not restarted.
                if (!nextPlayingVideoViewHolder.isPlaying()) {
                    nextPlayingVideoViewHolder.play();
                }
                playingIndex = videoPlayingPosition;
            }
        }
    }
}
