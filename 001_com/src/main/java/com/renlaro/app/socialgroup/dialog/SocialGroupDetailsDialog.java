/*
 * Shows a social group's header and the current user's member options in a bottom sheet, and runs
 * the actions behind them. onCreate reads the group detail and model from the fragment arguments.
 * onSheetViewCreated then finds the views, binds the header, applies the member state and
 * registers for two registry notifications, which onSheetViewDestroyed drops again. Taps arrive in
 * one onClick and go to confirm dialogs or to model calls whose success callbacks update
 * socialDetail and the options. Notifications for this group id re-run the same bind and refresh
 * steps, so changes made elsewhere reach the open sheet.
 */
package com.renlaro.app.socialgroup.dialog;

import com.renlaro.app.socialgroup.R;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.belrador.genericframework.basic.FrameworkNotification;
import cn.belrador.genericframework.basic.NotificationObserver;

import com.renlaro.app.businessbase.gundamadapter.BaseBizBottomSheetFragment;
import com.renlaro.app.businessbase.gundamadapter.EventRegistry;
import com.renlaro.app.businessbase.modelapi.account.bean.LoginOptions;
import com.renlaro.app.businessbase.ui.TextLengthUtil;
import com.renlaro.app.businessbase.ui.dialog.DanmakuInputDialog;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.businessbase.ui.view.OptionNaviView;
import com.renlaro.app.libraries.channel.BindPhoneCallback;
import com.renlaro.app.libraries.channel.BundleUtils;
import com.renlaro.app.libraries.channel.ChannelKeyParser;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.PagedCallback;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.channel.ServiceLocator;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.socialgroup.model.SocialGroupModel;
import com.renlaro.app.socialgroup.model.pojo.SocialChannel;
import com.renlaro.app.socialgroup.model.pojo.SocialDetail;
import com.renlaro.app.socialgroup.model.pojo.SocialGroupInfo;
import com.renlaro.app.socialgroup.view.ExpandableTextView;
import com.renlaro.app.stat.BizLogBuilder;

import java.text.MessageFormat;
import java.util.List;

public class SocialGroupDetailsDialog extends BaseBizBottomSheetFragment implements View.OnClickListener, NotificationObserver {

    private Context context;
    private SocialGroupModel groupModel;
    /**
     * Detail read from the arguments. It is replaced by the returned detail after a successful
     * join, and changed in place on exit, on a private-letter toggle and on nick-name
     * notifications.
     */
    private SocialDetail socialDetail;

    private ScrollView scrollView;
    private ImageLoadView groupBgView;
    private ImageLoadView groupIconView;
    private TextView groupNameView;
    private ExpandableTextView groupDescView;
    private TextView onlineNumberView;
    private TextView memberNumberView;

    private OptionNaviView markAsReadOption;
    private OptionNaviView nickNameOption;
    private OptionNaviView hideMutedOption;
    private OptionNaviView allowPrivateLetterOption;
    private OptionNaviView quitOrJoinOption;

    // 对话框复用
    private DanmakuInputDialog nickNameDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        Bundle bundle = getExtras();
        // Both come from the arguments under these keys. bindGroupInfo and refreshMemberState
        // dereference socialDetail, so it must be present by the time the sheet view is created.
        socialDetail = (SocialDetail) BundleUtils.getParcelable(bundle, "socialGroupDetails");
        groupModel = (SocialGroupModel) BundleUtils.getParcelable(bundle, "socialGroupModel");
    }

    @Override
    protected View createSheetContent(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout params and the inflated view
        // is returned unattached for the base sheet to place.
        return LayoutInflater.from(context).inflate(R.layout.dialog_social_group_details, viewGroup, false);
    }

    @Override
    protected boolean isContentScrolled() {
        // canScrollVertically(-1) is true once the content has moved away from its top, so the
        // sheet reports the content as scrolled.
        return scrollView.canScrollVertically(-1);
    }

    @Override
    protected boolean canDragDown() {
        // Passes on whether the ScrollView can still scroll toward its bottom, the positive
        // direction.
        return scrollView.canScrollVertically(1);
    }

    @Override
    protected void onSheetViewCreated(Bundle savedInstanceState) {
        super.onSheetViewCreated(savedInstanceState);

        // initViews must run first, because the two calls after it write into the views it looks
        // up.
        initViews();
        bindGroupInfo();
        refreshMemberState();

        // These are the keys onNotify checks. Both registrations are dropped by the single
        // unregister in onSheetViewDestroyed.
        EventRegistry.getInstance().registerForKey("social_group_member_status_change", this);
        EventRegistry.getInstance().registerForKey("social_group_member_nick_name_change", this);
    }

    @Override
    protected void onSheetViewDestroyed() {
        super.onSheetViewDestroyed();

        EventRegistry.getInstance().unregister(this);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        groupBgView = (ImageLoadView) findViewById(R.id.iv_group_bg);
        groupIconView = (ImageLoadView) findViewById(R.id.iv_group_icon);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        groupDescView = (ExpandableTextView) findViewById(R.id.tv_group_desc);
        onlineNumberView = (TextView) findViewById(R.id.tv_online_number);
        memberNumberView = (TextView) findViewById(R.id.tv_member_number);

        markAsReadOption = (OptionNaviView) findViewById(R.id.op_as_read);
        nickNameOption = (OptionNaviView) findViewById(R.id.op_group_nick_name);
        hideMutedOption = (OptionNaviView) findViewById(R.id.op_hide_muted_channels);
        allowPrivateLetterOption = (OptionNaviView) findViewById(R.id.op_allow_private_letter);
        quitOrJoinOption = (OptionNaviView) findViewById(R.id.op_quit_or_join);

        markAsReadOption.setOnClickListener(this);
        nickNameOption.setOnClickListener(this);
        hideMutedOption.setOnClickListener(this);
        // The switch uses its own listener hook, so its clicks reach onClick with the switch view.
        // That is why onClick compares against getSwitchView() for this option.
        allowPrivateLetterOption.setOnSwitchClickListener(this);
        quitOrJoinOption.setOnClickListener(this);

        // The collapsible description gets the screen width minus 32 dp. For example, a 1080 px
        // screen where 32 dp is 96 px gives 984 px.
        int width = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 32.0F);
        groupDescView.initWidth(width);
        // The description collapses to three lines, with the expand and collapse suffixes drawn in
        // the main blue.
        groupDescView.setMaxLines(3);
        groupDescView.setHasAnimation(false);
        groupDescView.setCloseInNewLine(false);
        groupDescView.setOpenSuffixColor(ContextCompat.getColor(context, R.color.color_main_blue));
        groupDescView.setCloseSuffixColor(ContextCompat.getColor(context, R.color.color_main_blue));
    }

    private void bindGroupInfo() {
        SocialGroupInfo socialGroupInfo = socialDetail.socialGroupInfo;
        // Without group info the header keeps whatever it showed. The method runs again on each
        // status-change notification for this group.
        if (socialGroupInfo == null) {
            return;
        }
        ImageLoadHelper.loadImage(groupBgView, socialGroupInfo.backgroundUrl);
        ImageLoadHelper.loadImage(groupIconView, socialGroupInfo.iconUrl);
        groupNameView.setText(socialGroupInfo.name);
        groupDescView.setOriginalText(socialGroupInfo.description);
        // When the count is a number, MessageFormat formats it for the default locale, so 12345
        // appears as 12,345 in an English locale.
        onlineNumberView.setText(MessageFormat.format("{0}人 在线", socialGroupInfo.onlookNumber));
        memberNumberView.setText(MessageFormat.format("{0}位 成员", socialGroupInfo.memberNumber));
    }

    private void refreshMemberState() {
        // The hide-muted option is hidden on every refresh, whatever the membership.
        hideMutedOption.setVisibility(View.GONE);

        // Members get the options enabled, their nick name shown and the label set to quit.
        // Non-members get the options disabled, the join label and the switch forced off.
        if (socialDetail.isMember()) {
            markAsReadOption.setEnabled(true);
            nickNameOption.setEnabled(true);
            allowPrivateLetterOption.setEnabled(true);

            nickNameOption.setContentText(socialDetail.getUserNickName());
            // Keeps the reused nick-name dialog's draft in step with a name that changed while the
            // dialog was closed.
            if (nickNameDialog != null) {
                nickNameDialog.setDraftText(socialDetail.getUserNickName());
            }

            quitOrJoinOption.setLabelText("退出社群");
            quitOrJoinOption.setLabelColor(ContextCompat.getColor(context, R.color.color_accent_pink));

            allowPrivateLetterOption.setChecked(socialDetail.isAllowPrivateLetter());
        } else {
            markAsReadOption.setEnabled(false);
            nickNameOption.setEnabled(false);
            allowPrivateLetterOption.setEnabled(false);

            quitOrJoinOption.setLabelText("加入社群");
            quitOrJoinOption.setLabelColor(ContextCompat.getColor(context, R.color.color_accent));

            allowPrivateLetterOption.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch compares view identity with the stored option views rather than ids.
        if (view == markAsReadOption) {
            // This is the mark-as-read prompt. clearAllMessage runs only when the user confirms,
            // while the log below fires as soon as the prompt opens.
            new MessageDialog(getContext())
                .setSubContent(("确认全部标记为已读?"))
                .setCancelText(("取消"))
                .setConfirmText(("确认"))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        groupModel.clearAllMessage();
                    }
                }).show();
            BizLogBuilder.map("association_detailed_allread").putValue("game_id", socialDetail.getGameId()).commitAsync();
        } else if (view == nickNameOption) {
            showNickNameDialog();
            BizLogBuilder.map("association_detailed_selfname").putValue("game_id", socialDetail.getGameId()).commitAsync();
        } else if (view == hideMutedOption) {
            ToastUtils.ignoreMessage("debug:默认关闭，用户开启后所有静音的频道都会直接被隐藏");
        } else if (view == allowPrivateLetterOption.getSwitchView()) {
            toggleAllowPrivateLetter();
        } else if (view == quitOrJoinOption) {
            quitOrJoinGroup();
        }
    }

    private void showNickNameDialog() {
        // The dialog is created on the first tap and reused afterwards. Its draft is set here once
        // and later kept current by refreshMemberState.
        if (nickNameDialog == null) {
            nickNameDialog = new ChangeNickNameDialog(context);
            nickNameDialog.setDraftText(socialDetail.getUserNickName());
            nickNameDialog.setSendListener(new DanmakuInputDialog.OnSendListener() {
                @Override
                public void onTextSubmitted(final String text) {
                    // Rejects names whose TextLengthUtil length exceeds 20, the same limit as the
                    // dialog's input filter. A null text skips the check and goes to the model as
                    // it is.
                    if (text != null && TextLengthUtil.getTextLength(text) > 20) {
                        ToastUtils.ignoreMessage("debug:昵称不可以超过20个字符");
                        return;
                    }

                    // The dialog closes before the request is sent. On success only the option's
                    // text changes, and socialDetail's nick name is updated when a nick-name
                    // notification arrives.
                    nickNameDialog.dismiss();
                    groupModel.setNickName(socialDetail.getSocialGroupId(), text, new DataResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            ToastUtils.ignoreMessage("debug:修改成功");
                            nickNameOption.setContentText(text);
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            ToastUtils.ignoreMessage("debug:修改失败" + ChannelKeyParser.rewriteKey(code, msg));
                        }
                    });
                }
            });
        }

        nickNameDialog.show();
    }

    private void toggleAllowPrivateLetter() {
        // The new value comes from socialDetail, which is updated on success. The switch is
        // set only on success, so on failure it keeps its old state.
        final boolean allow = !socialDetail.isAllowPrivateLetter();
        groupModel.setAllowPrivateLetter(socialDetail.getSocialGroupId(), allow, new DataResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.ignoreMessage("debug:" + (allow ? "允许私信" : "拒绝私信"));
                // The setting is stored as 1 when allowed and 2 when refused, while the log below
                // reports 1 or 0.
                socialDetail.currentUserInfo.allowPrivateLetter = allow ? 1 : 2;
                allowPrivateLetterOption.setChecked(allow);
                BizLogBuilder.map("association_detailed_allowchat").putValue("game_id", socialDetail.getGameId()).putValue("status", allow ? "1" : "0").commitAsync();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtils.ignoreMessage("debug:修改失败" + ChannelKeyParser.rewriteKey(code, msg));
            }
        });
    }

    private void quitOrJoinGroup() {
        if (socialDetail.isMember()) {
            // Members are asked to confirm before exitSocialGroup runs. Nothing is sent if the
            // prompt is cancelled.
            new MessageDialog(context).setContent(("确定要退出此社群么")).setConfirmText(("确定")).setCancelText(("取消"))
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        groupModel.exitSocialGroup(socialDetail.getSocialGroupId(), new DataResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The sheet's detail takes the exit too, as it may not be the
                                // model's own (a restored sheet). Only the label and the switch
                                // change here. The enabled state of the other options follows
                                // from refreshMemberState, when a status-change notification
                                // arrives.
                                ToastUtils.ignoreMessage("debug:退出成功");
                                socialDetail.currentUserInfo.entryType = 2;
                                quitOrJoinOption.setLabelText("加入社群");
                                allowPrivateLetterOption.setChecked(false);
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                ToastUtils.ignoreMessage("debug:退出失败" + ChannelKeyParser.rewriteKey(code, msg));
                            }
                        });
                    }
                }).show();
        } else {
            // 加入前需先登录
            ServiceLocator.getAccountService().login(LoginOptions.create("social_group"), new BindPhoneCallback() {
                @Override
                public void onSuccess() {
                    // Joining runs only after a successful login. Login errors and cancellation
                    // end silently and leave the sheet unchanged. The channel list in the result
                    // is not used here.
                    groupModel.enterSocialGroup(socialDetail.getSocialGroupId(), true, new PagedCallback<SocialDetail, List<SocialChannel>>() {
                        @Override
                        public void onSuccess(SocialDetail info, List<SocialChannel> socialChannels) {
                            // A returned detail that is not a membership leaves the sheet as it
                            // was, without a message.
                            if (info.isMember()) {
                                ToastUtils.ignoreMessage("debug:加入成功");
                                // The returned detail replaces the sheet's copy, so later taps and
                                // notifications see the membership. refreshMemberState then sets
                                // the enabled states, label, colour and switch from it.
                                socialDetail = info;
                                quitOrJoinOption.setLabelText("退出社群");
                                refreshMemberState();
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            ToastUtils.ignoreMessage("debug:加入失败" + ChannelKeyParser.rewriteKey(code, msg));
                        }
                    });
                }
                @Override
                public void onError(String code, int executeResult, String msg) {
                }
                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public void onNotify(FrameworkNotification notification) {
        if ("social_group_member_status_change".equals(notification.name)) {
            // Notifications carry the group id under socialGroupId, and those for other groups are
            // ignored.
            long socialGroupId = BundleUtils.getLong(notification.data, "socialGroupId");
            if (socialDetail.getSocialGroupId() == socialGroupId) {
                // Rebinds from socialDetail as it stands; the notification supplies only the id.
                bindGroupInfo();
                refreshMemberState();
            }
        } else if ("social_group_member_nick_name_change".equals(notification.name)) {
            long socialGroupId = BundleUtils.getLong(notification.data, "socialGroupId");
            if (socialDetail.getSocialGroupId() == socialGroupId) {
                // The new name arrives under the userName key and is written into the detail
                // before the refresh shows it.
                socialDetail.setUserNickName(BundleUtils.getString(notification.data, "userName"));
                refreshMemberState();
            }
        }
    }

    @Override
    public void onContentViewCreated() {
    }

    /**
     * 改昵称对话框
     */
    static class ChangeNickNameDialog extends DanmakuInputDialog {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Filters run in array order, so the default filter sees the input before the 20-unit
            // length limit does.
            InputFilter[] filters = new InputFilter[2];
            filters[0] = TextLengthUtil.createDefaultFilter();
            filters[1] = TextLengthUtil.createLengthFilter(20);
            inputEditText.setFilters(filters);

            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int textLen = TextLengthUtil.getTextLength(s);
                    // The clear button shows only while the field holds text by TextLengthUtil's
                    // measure.
                    clearButton.setVisibility(textLen > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            Window window = getWindow();
            // getWindow() can return null, so the centring and full-screen layout are applied only
            // when a window exists.
            if (window != null) {
                window.getAttributes().gravity = Gravity.CENTER;
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        public ChangeNickNameDialog(@NonNull Context context) {
            // Supplies the nick-name layout to DanmakuInputDialog, which provides the
            // inputEditText and clearButton used in onCreate.
            super(context, R.layout.dialog_change_nick_name);
        }
    }
}
