/*
 * Queue status dialog showing the queue position and estimated wait, refreshed every five seconds,
 * plus tool shortcuts and a group chat entry taken from the runtime. Views are resolved in field
 * initializers, onCreate fills them once, and dismiss stops the refresh. Cancel ends the game;
 * confirm only closes the dialog, since no confirm listener is set.
 */
package com.renlaro.app.libraries.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.cloudgame.GameStatTracker;
import com.renlaro.app.cloudgame.R;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.model.game.GameToolInfo;
import com.renlaro.app.model.group.Group;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.List;

public class QueueInfoDialog extends BaseChannelDialog {
    private CloudGameRuntime host;

    public QueueInfoDialog(CloudGameRuntime host) {
        this.host = host;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cg_layout_dialog_queue_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelText("取消排队");
        setConfirmText("知道了");

        // The re-enter hint is visible only while the runtime holds a failed schedule id.
        findViewById(R.id.tv_re_enter).setVisibility(host.hasLastFailedScheduleId() ? View.VISIBLE : View.GONE);

        setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameStatTracker.reportQueueDialogCancel(host);
                host.destroyGame();
            }
        });

        refreshTask.run();

        List<GameToolInfo> tools = host.getQueueGameTools();
        // With a null or empty tool list, the default image takes the tools' place.
        if (tools != null && !tools.isEmpty()) {
            LayoutInflater li = LayoutInflater.from(getContext());
            for (final GameToolInfo tool : tools) {
                final String url = tool.getUrl();
                // Each item is inflated with the container supplying layout params, added, then
                // loaded from the tool's queue picture URL.
                ImageView image = (ImageView) li.inflate(R.layout.cg_layout_dialog_queue_tool_item, toolsContainer, false);
                toolsContainer.addView(image);
                ImageLoadHelper.loadImage(image, tool.getQueuePicUrl());
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a tool's URL also dismisses the dialog, which stops the refresh
                        // loop.
                        Navigation.navigate(url, (Bundle) null);
                        dismiss();
                    }
                });
            }
            toolsContainer.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.GONE);
        } else {
            toolsContainer.setVisibility(View.GONE);
            defaultImage.setVisibility(View.VISIBLE);
        }

        final Group group = host.getSocialGroup();
        if (group != null && group.type == 5) {
            // 只有 5 类型的群展示
            worldChannelContainer.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadImage(groupIcon, group.iconUrl);
            groupNameText.setText(group.bizGroupName);

            // For onlineUserNum of 0 or less the text is "等你来聊"; otherwise it is the formatted
            // count followed by "人在聊".
            String countText = group.onlineUserNum > 0 ? FormatUtils.formatCount(group.onlineUserNum) + "人在聊" : "等你来聊";
            groupCountText.setText(countText);

            worldChannelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageType.channelWorldPage.jumpWithParams(new BundleBuilder().putLong("socialGroupId", group.socialGroupId).getBundle());
                    dismiss();
                    BizLogBuilder.map("worldchat_entry_click")
                            .putValue("game_id", Long.valueOf(group.gameId))
                            .commitAsync();
                }
            });
            // The show log is sent on each onCreate that finds a type 5 group.
            BizLogBuilder.map("worldchat_entry_show")
                    .putValue("game_id", Long.valueOf(group.gameId))
                    .commitAsync();
        } else {
            worldChannelContainer.setVisibility(View.GONE);
            // Clearing the listener keeps the hidden entry from reacting to clicks.
            worldChannelContainer.setOnClickListener(null);
        }
    }

    /**
     * These initializers run after the BaseChannelDialog constructor has set the content view, so
     * the lookups find the layout's views. onCreate uses them without null checks, so the layout
     * must contain every id.
     */
    private final ImageView defaultImage = (ImageView) findViewById(R.id.iv_default_img);
    private final LinearLayout toolsContainer = (LinearLayout) findViewById(R.id.ll_tools_container);
    private final View worldChannelContainer = findViewById(R.id.ll_world_channel_container);
    private final ImageView groupIcon = (ImageView) findViewById(R.id.iv_group_icon);
    private final TextView groupNameText = (TextView) findViewById(R.id.tv_group_name);
    private final TextView groupCountText = (TextView) findViewById(R.id.tv_group_count);

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The queue position goes into the order text and the estimated wait divided by 60000
            // into the time text; for an integer value of 150000 that shows "2".
            setOrderText(String.format("当前排队第%s位", host.getQueuePosition()));
            setTimeText(String.valueOf(host.getEstimateWaitTime() / 60000));

            AppTaskExecutor.postDelayed(5000, refreshTask);
        }
    };

    @Override
    public void dismiss() {
        // Stops the five-second loop; Dialog.cancel() also ends in dismiss(), so both ways of
        // closing pass through here.
        AppTaskExecutor.removeCallbacks(refreshTask);
        super.dismiss();
    }
}
