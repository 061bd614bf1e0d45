/*
 * Shows a channel's name and description for editing, along with a few channel actions. onCreate
 * reads the detail and group model from the extras; onContentViewCreated binds the views, disables
 * every input, builds the toolbar and fills the fields. Only admins get a save button and editable
 * fields, through the toolbar item's getView. Saving sends both texts to updateChannelInfo and
 * broadcasts channel_name_change on success. Super admins also see an action that publishes this
 * channel to the second serving point, and the notice row leads to notification settings, going
 * through the not-member dialog for non-members.
 */
package com.renlaro.app.socialgroup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlaro.app.businessbase.gundamadapter.BaseBizRootViewFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.ui.toolbar.Toolbar;
import com.renlaro.app.businessbase.ui.toolbar.ToolbarItem;
import com.renlaro.app.libraries.base.navigation.Navigation;
import com.renlaro.app.libraries.channel.ChannelHost;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.PageType;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.AdsManager;
import com.renlaro.app.libraries.channel.BundleBuilder;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.HttpClient;
import com.renlaro.app.model.socialgroup.MsgInfo;
import com.renlaro.app.socialgroup.R;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannelDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;

import java.util.List;

public class ChannelInfoSettingFragment extends BaseBizRootViewFragment implements View.OnClickListener {

    /**
     * onCreate replaces this default with the extra, which can be null, so the view setup checks
     * it before use.
     */
    private SocialChannelDetail channelDetail = new SocialChannelDetail();
    private SocialGroupModel socialGroupModel;
    private Toolbar toolbar;

    private TextView channelNameView;
    private TextView channelContentView;
    private View noticeView;
    private View upToChatView;
    private View upToNormalView;

    private EditText channelNameEdit;
    private EditText channelContentEdit;

    private String cachedName;
    private String cachedDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelDetail = (SocialChannelDetail) BundleUtils.getParcelable(getExtras(), "socialChannelDetails");
        socialGroupModel = (SocialGroupModel) BundleUtils.getParcelable(getExtras(), "socialGroupModel");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_info_setting, container, false);
    }

    @Override
    public void onContentViewCreated() {
        channelNameView = (TextView) findView(R.id.tv_channel_name);
        channelContentView = (TextView) findView(R.id.tv_channel_content);
        channelNameEdit = (EditText) findView(R.id.et_channel_name);
        channelContentEdit = (EditText) findView(R.id.et_channel_content);
        noticeView = findView(R.id.tv_notice);
        upToChatView = findView(R.id.tv_up_to_chat_operation);
        upToNormalView = findView(R.id.tv_up_to_normal_operation);

        upToNormalView.setOnClickListener(this);
        // The publish-to-normal action is shown only to super admins.
        upToNormalView.setVisibility(channelDetail != null && channelDetail.isSuperAdmin() ? View.VISIBLE : View.GONE);
        noticeView.setOnClickListener(this);
        // Inputs start disabled and the toolbar item enables them for admins when its view is
        // built, so non-admins see read-only text.
        channelNameView.setEnabled(false);
        channelContentView.setEnabled(false);
        channelNameEdit.setEnabled(false);
        channelContentEdit.setEnabled(false);

        initToolbar();
        // Sets the texts only; whether they are editable was already settled by the toolbar item.
        fillChannelInfo();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findView(R.id.tool_bar);
        ToolbarItem toolbarItem = new ToolbarItem() {
            @Override
            public View getView() {
                // The enable calls on the fields inside this method require onContentViewCreated to
                // have bound them before the toolbar asks for the view.
                View vView = LayoutInflater.from(getContext()).inflate(R.layout.view_button_toolbar, null, false);
                vView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigation.goBack();
                    }
                });
                TextView tvTitle = (TextView) vView.findViewById(R.id.tv_title);
                TextView tvText = (TextView) vView.findViewById(R.id.tv_right_btn);
                tvTitle.setText("频道设置");
                tvText.setVisibility(View.GONE);
                // For non-admins the right button stays hidden, so saveChannelInfo has no entry
                // point.
                if (channelDetail != null && channelDetail.isAdmin()) {
                    tvText.setText("保存");
                    tvText.setVisibility(View.VISIBLE);
                    tvText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveChannelInfo();
                        }
                    });
                    channelNameView.setEnabled(true);
                    channelContentView.setEnabled(true);
                    channelNameEdit.setEnabled(true);
                    channelContentEdit.setEnabled(true);
                }
                return vView;
            }

            @Override
            public LinearLayout.LayoutParams getBarLayoutParam() {
                return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void setTransparent(float percent) {

            }
        };
        toolbar.addItem(toolbarItem);
    }

    private void saveChannelInfo() {
        ToastUtils.ignoreMessage("debug:保存操作");
        // The texts are read as they stand at tap time, with no trimming done here.
        final String name = channelNameEdit.getText().toString();
        final String desc = channelContentEdit.getText().toString();

        HttpClient.create()
                .setHost(ChannelHost.CORE)
                .setApi("/client/1/socialChannel.updateChannelInfo")
                .put("socialChannelId", channelDetail.getChannelId())
                .putStringParam("name", name)
                .putStringParam("description", desc)
                .execute(new DataResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.ignoreMessage("debug:修改成功");
                        //发通知
                        EventRegistry.getInstance().sendEvent(
                                "channel_name_change",
                                new BundleBuilder()
                                        .putLong("socialChannelId", channelDetail.getChannelId())
                                        .putString("socialChannelName", name)
                                        .putString("socialChannelDesc", desc)
                                        .getBundle()
                        );
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        // The prefix, error code and message are joined without separators; code
                        // "E1" with message "busy" shows the prefix followed by "E1busy".
                        ToastUtils.showAppShortToast("修改失败" + errorCode + message);
                    }
                });
    }

    private void fillChannelInfo() {
        if (channelDetail != null) {
            channelNameEdit.setText(channelDetail.getChannelName());
            channelContentEdit.setText(channelDetail.getChannelDesc());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == noticeView) {
            // Non-members must pass the not-member dialog first, and only its success opens the
            // settings; members go straight there.
            if (!channelDetail.isMember()) {
                socialGroupModel.showNotMemberDialog(channelDetail.getSocialGroupId(),
                    new PagedCallback<SocialDetail, List<SocialChannel>>() {
                        @Override
                        public void onSuccess(SocialDetail model, List<SocialChannel> list) {
                            openNotificationSetting();
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {}
                    });
            } else {
                openNotificationSetting();
            }
        } else if (v == upToChatView) {

        } else if (v == upToNormalView) {
            // Unlike the chat operation-position action, this message info carries the channel id
            // and is published to the second serving point.
            MsgInfo msgInfo = new MsgInfo(2, String.valueOf(channelDetail.getChannelId()));
            AdsManager.getInstance().publishAd(channelDetail.getServingPointInfo2(), msgInfo, new DataResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ToastUtils.ignoreMessage("debug:设置成功");
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    ToastUtils.showAppShortToast(ChannelKeyParser.rewriteKey(errorCode, message));
                }
            });
        }
    }

    private void openNotificationSetting() {
        // Passes the group id, channel id and channel name to the notification settings page.
        PageType.socialGroupNotificationSettingPage.jumpWithParams(new BundleBuilder()
                .putLong("socialGroupId", channelDetail.getSocialGroupId())
                .putLong("socialChannelId", channelDetail.getChannelId())
                .putString("socialName", channelDetail.getChannelName())
                .getBundle());
    }
}
