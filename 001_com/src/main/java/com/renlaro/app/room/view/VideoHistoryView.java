/*
 * A horizontal strip listing the current room's history videos, with a button that leaves video
 * mode. setHistory stores the listener, selects the first video and records its URL, picking the
 * variant by whether the network is Wi-Fi. It then builds the adapter, whose holder callback marks
 * the chosen video as selected. After a 500 ms debounce, refreshTask passes the latest URL to
 * onPlayVideo. The exit button calls onExitVideo, so setHistory must run before it is tapped.
 */
package com.renlaro.app.room.view;

import com.renlaro.app.room.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.businessbase.adapter.net.state.NetworkStateHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.ServiceResultCallback;
import com.renlaro.app.libraries.uikit.recyclerview.SpacingItemDecoration;
import com.renlaro.app.room.RoomManager;
import com.renlaro.app.room.fragment.viewholder.VideoHistoryViewHolder;
import com.renlaro.app.room.pojo.VideoInfo;

import java.util.List;

public class VideoHistoryView extends FrameLayout {
    private TextView exitButton;
    private RecyclerView recyclerView;
    private ReplyAdapter<VideoInfo> adapter;

    private VideoHistoryListener listener;
    /**
     * This is the URL that refreshTask hands to onPlayVideo when the debounce fires.
     */
    private String currentVideoUrl;

    public VideoHistoryView(Context context) {
        super(context);
        initViews();
    }

    public VideoHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_history, this, true);
        exitButton = (TextView) findViewById(R.id.btn_exit_video_mode);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExitVideo();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setHistory(@NonNull final VideoHistoryListener listener) {
        this.listener = listener;
        RoomManager manager = RoomManager.getInstance();

        // This is the room's own list, so the isSelect flags set below change it in place.
        final List<VideoInfo> historyVideos = manager.getCurrentRoom().historyVideoList;
        // With an empty list the listener is kept but no adapter is created, so the strip stays
        // blank.
        if (historyVideos.isEmpty()) {
            return;
        }
        historyVideos.get(0).isSelect = true;
        // The first video is only marked and its URL recorded. Nothing plays until the holder
        // callback fires.
        currentVideoUrl = historyVideos.get(0).getVideoUrl(NetworkStateHelper.getNetworkState().isWifi());

        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory viewHolderFactory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        // Registers view type 0. Its callback receives the VideoInfo of an item, and the view then
        // reselects and replays from it.
        viewHolderFactory.register(0, VideoHistoryViewHolder.layoutId, VideoHistoryViewHolder.class, new ServiceResultCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                for (VideoInfo video : historyVideos) {
                    // Matching is by startTime, so every video that shares the chosen startTime
                    // becomes selected.
                    if (videoInfo.startTime == video.startTime) {
                        video.isSelect = true;
                    } else {
                        video.isSelect = false;
                    }
                }
                currentVideoUrl = videoInfo.getVideoUrl(NetworkStateHelper.getNetworkState().isWifi());
                // Redraws every item, because any of the flags may have flipped.
                adapter.notifyDataSetChanged();
                scheduleRefresh();
            }

            @Override
            public void onError(int code, String message) {}
        });

        adapter = new ReplyAdapter<>(getContext(), historyVideos, viewHolderFactory);

        // Puts 5 dp of spacing between items.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dpToPx(getContext(), 5), 0));
        recyclerView.setAdapter(adapter);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            listener.onPlayVideo(currentVideoUrl);
        }
    };

    /**
     * Removing the pending task first debounces rapid taps. For example, taps on A at 0 ms and on
     * B at 300 ms lead to a single onPlayVideo call with B's URL at 800 ms.
     */
    private void scheduleRefresh() {
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 500L);
    }

    public interface VideoHistoryListener {
        /**
         * 播放视频
         *
         * @param videoUrl 播放地址
         */
        void onPlayVideo(String videoUrl);

        /**
         * 退出精彩时刻
         */
        void onExitVideo();
    }
}
