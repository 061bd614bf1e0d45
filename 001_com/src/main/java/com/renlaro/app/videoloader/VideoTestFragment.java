/*
 * Manual test page for the player. The user types a URL and three buffer durations; Start builds a
 * player config from them and plays, and Release stops the layout, frees its player and drops the
 * loader's cached player. Layout and view ids come from the module's resources.
 */
package com.renlaro.app.videoloader;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalvevia.videoplayer.api.base.UVideoPlayerConfig;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.videoloader.view.VideoLayout;

public class VideoTestFragment extends BaseBizRootViewFragment {
    /**
     * Package-visible field set in createContentView and used by both buttons and onDestroyView.
     */
    VideoLayout videoLayout;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_video, container, false);

        final EditText url = (EditText)view.findViewById(R.id.et_video_url);
        final EditText startBufferDuration = (EditText)view.findViewById(R.id.et_start_buffer_duration);
        final EditText highBufferDuration = (EditText)view.findViewById(R.id.et_high_buffer_duration);
        final EditText maxBufferDuration = (EditText)view.findViewById(R.id.et_max_buffer_duration);
        videoLayout = (VideoLayout)view.findViewById(R.id.video_layout);
        Button start = (Button)view.findViewById(R.id.btn_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String u = url.getText().toString();
                // An empty URL shows a toast and stops there.
                if (TextUtils.isEmpty(u)) {
                    ToastUtils.showAppShortToast("url\u4e3a\u7a7a");
                    return;
                }
                // All three buffer fields must hold integers. Empty or non-numeric text shows a
                // toast and playback is not started.
                int start, high, max;
                try {
                    start = Integer.parseInt(startBufferDuration.getText().toString());
                    high = Integer.parseInt(highBufferDuration.getText().toString());
                    max = Integer.parseInt(maxBufferDuration.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showAppShortToast("\u7f13\u51b2\u65f6\u957f\u65e0\u6548");
                    return;
                }

                // Timeout 10000 and 2 retries are fixed; only the three buffer values come from
                // the form. Example: entering 1000, 3000 and 5000 sets start 1000, high 3000 and
                // max 5000, with no check of how they relate.
                UVideoPlayerConfig config = new UVideoPlayerConfig();
                config.mClearFrameWhenStop = true;
                config.mNetworkTimeout = 10000;
                config.mNetworkRetryCount = 2;
                config.mMaxBufferDuration = max;
                config.mHighBufferDuration = high;
                config.mStartBufferDuration = start;

                // The URL is set on the layout first, then playback starts with the config.
                videoLayout.setData(u);
                videoLayout.start(config);
            }
        });

        Button stop = (Button)view.findViewById(R.id.btn_release);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before freeing the layout's player, then clears the loader's
                // cached player too.
                videoLayout.stop();
                videoLayout.releasePlayer();
                HostAppVideoLoader.getInstance(getContext()).release();
            }
        });

        return view;
    }

    @Override
    public void onContentViewCreated() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a destroy that comes before createContentView assigned the field.
        if (videoLayout != null) {
            videoLayout.stop();
        }
    }
}
