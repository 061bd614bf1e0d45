/*
 * Shows a size-limited dialog listing the users tied to one help request; tapping a row toggles
 * that user's checked flag. After each toggle, updateResolveButtons leaves exactly one action
 * button enabled: the selected-users button while any user is checked, the other while none is.
 * The selected-users action sends the checked users' ids to SeekHelpApi.markSolved, and the other
 * sends only helpId to SeekHelpApi.markUnresolved. Success on either shows a toast and cancels the
 * dialog; a failure only shows the returned message.
 */
package com.renlaro.app.socialgroup.seekhelp.ui;

import com.renlaro.app.businessbase.R;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.hradapter.model.AdapterList;

import com.noober.background.drawable.DrawableCreator;
import com.renlaro.app.businessbase.ui.dialog.MessageDialog;
import com.renlaro.app.libraries.channel.ImageLoadHelper;
import com.renlaro.app.libraries.channel.DensityUtil;
import com.renlaro.app.libraries.channel.ToastUtils;
import com.renlaro.app.libraries.channel.ReplyAdapter;
import com.renlaro.app.libraries.channel.DataResultCallback;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.libraries.uikit.container.SizeLimitLinearLayout;
import com.renlaro.app.libraries.uikit.recyclerview.ColorDividerDrawable;
import com.renlaro.app.libraries.uikit.recyclerview.DividerItemDecoration;
import com.renlaro.app.libraries.uikit.recyclerview.SizeLimitRecyclerView;
import com.renlaro.app.socialgroup.seekhelp.model.api.SeekHelpApi;
import com.renlaro.app.socialgroup.seekhelp.model.entity.MySeekHelp;
import com.renlaro.app.socialgroup.seekhelp.model.entity.UserInfo;
import com.renlaro.app.stat.BizLogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ResolveHelpDialog extends MessageDialog {

    private ImageView closeButton;
    private SizeLimitRecyclerView helpList;
    private TextView resolveSelectedButton;
    private TextView resolveAllButton;

    /**
     * Given to the adapter as its list; updateResolveButtons and onResolveSelectedClick scan it
     * for checked users.
     */
    private AdapterList<UserInfo> userList;
    private ReplyAdapter adapter;
    /**
     * helpId is sent with both api calls; gameId is used only in the analytics event.
     */
    private long helpId;
    private long gameId;

    /**
     * Order matters here: views are looked up first, the adapter is attached before setHelp fills
     * it, and sizing runs last on the content view.
     */
    public ResolveHelpDialog(Context context, long gameId, long helpId, MySeekHelp help) {
        super(context);

        this.helpId = helpId;
        this.gameId = gameId;

        closeButton = (ImageView) findContentViewById(R.id.btn_close);
        helpList = (SizeLimitRecyclerView) findContentViewById(R.id.seekhelp_list);
        resolveSelectedButton = (TextView) findContentViewById(R.id.btn_resolved_h);
        resolveAllButton = (TextView) findContentViewById(R.id.btn_resolved_m);

        userList = new AdapterList<>();
        cn.gardero.hradapter.viewholder.MultiTypeHolderFactory factory = new cn.gardero.hradapter.viewholder.MultiTypeHolderFactory<>();
        // Row taps reach updateResolveButtons through this listener, which
        // SeekHelpUserViewHolder.onItemClick calls after toggling.
        factory.register(0, SeekHelpUserViewHolder.layoutRes, SeekHelpUserViewHolder.class, (View.OnClickListener) view -> updateResolveButtons(view));
        adapter = new ReplyAdapter(getContext(), userList, factory);

        // Transparent 8dp-tall divider that spaces the rows vertically.
        ColorDividerDrawable dDrawable = new ColorDividerDrawable(getContext().getResources().getColor(R.color.transparent), 1, DensityUtil.dpToPx(getContext(), 8));
        helpList.addItemDecoration(new DividerItemDecoration(dDrawable, true, true));
        helpList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        helpList.setAdapter(adapter);

        setHelp(help);

        bindListeners();

        SizeLimitLinearLayout dialogContentView = (SizeLimitLinearLayout) findContentViewById(R.id.dialog_content_view);
        // Portrait caps the dialog at 70% of screen height (1400px on a 2000px screen), makes it
        // 296dp wide and caps the list at 263dp. Landscape uses a 312dp height cap, 360dp width
        // and a 181dp list.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogContentView.setMaxHeight((int) (DensityUtil.getScreenHeight() * 0.7f));
            dialogContentView.getLayoutParams().width = DensityUtil.dpToPx(getContext(), 296);
            helpList.setMaxHeight(DensityUtil.dpToPx(getContext(), 263 ));
        } else {
            dialogContentView.setMaxHeight(DensityUtil.dpToPx(getContext(), 312));
            dialogContentView.getLayoutParams().width = DensityUtil.dpToPx(getContext(), 360);
            helpList.setMaxHeight(DensityUtil.dpToPx(getContext(), 181));
        }
    }

    /**
     * Stops at the first checked user; when none is checked the all-button is enabled again and
     * the selected-users button is disabled.
     */
    private void updateResolveButtons(View v) {
        for (UserInfo user : userList) {
            if (user.isChecked()) {
                resolveAllButton.setEnabled(false);
                resolveSelectedButton.setEnabled(true);
                return;
            }
        }

        resolveAllButton.setEnabled(true);
        resolveSelectedButton.setEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_resolve_help;
    }

    /**
     * The selected-users button is disabled before the users are added; only updateResolveButtons
     * turns it on, after a toggle.
     */
    public void setHelp(MySeekHelp help) {
        resolveSelectedButton.setEnabled(false);
        adapter.addAllItems(help.helpUsers);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(view -> onCloseClick(view));
        resolveSelectedButton.setOnClickListener(view -> onResolveSelectedClick(view));
        resolveAllButton.setOnClickListener(view -> onResolveAllClick(view));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onResolveSelectedClick(View v) {
        // The local list of ids shadows the field, so the loop reads this.userList.
        List<Long> userList = new ArrayList<>();
        for (UserInfo info : this.userList) {
            if (info.isChecked()) {
                userList.add(info.userId);
            }
        }
        SeekHelpApi.markSolved(helpId, userList, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showAppShortToast("求助已解决");

                // Logged only on the selected-users path, with helpId under k1.
                BizLogBuilder.map("ingame_help_solve_thank")
                             .putValue("game_id", gameId)
                             .putValue("k1", helpId)
                             .commitAsync();
                ResolveHelpDialog.this.cancel();
            }

            @Override
            public void onFailure(String errorCode, String errorInfo) {
                ToastUtils.showAppShortToast(errorInfo);
            }
        });
    }

    private void onResolveAllClick(View v) {
        // Takes no user ids; helpId alone identifies the request.
        SeekHelpApi.markUnresolved(helpId, new DataResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showAppShortToast("求助已解决");
                ResolveHelpDialog.this.cancel();
            }

            @Override
            public void onFailure(String errorCode, String errorInfo) {
                ToastUtils.showAppShortToast(errorInfo);
            }
        });
    }

    /**
     * Row for one UserInfo with avatar, nickname and a like icon showing its checked state.
     */
    public static class SeekHelpUserViewHolder extends cn.gardero.hradapter.viewholder.BaseViewHolder {

        public static int layoutRes = R.layout.im_layout_seekhelp_user_item;

        ImageLoadView avatarView;
        TextView nameText;
        ImageView likeIcon;

        @Override
        public void setData(Object data) {
            bindUser((UserInfo) data);
        }

        public SeekHelpUserViewHolder(View itemView) {
            super(itemView);

            avatarView = (ImageLoadView) itemView.findViewById(R.id.iv_user_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        }

        /**
         * The click listener is set again on every bind, replacing the earlier one on a reused
         * row.
         */
        public void bindUser(UserInfo user) {
            super.setData(user);
            ImageLoadHelper.loadImage(avatarView, user.avatarUrl);
            nameText.setText(user.nickname);
            updateCheckState(user.isChecked());
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        /**
         * Flips the checked flag on the object returned by getData, redraws the row, then notifies
         * the dialog so it can rescan userList.
         */
        private void onItemClick(View v) {
            ((UserInfo) getData()).setChecked(!((UserInfo) getData()).isChecked());
            updateCheckState(((UserInfo) getData()).isChecked());
            ((View.OnClickListener) getListener()).onClick(itemView);
        }

        /**
         * Both states use a rounded rectangle with 4dp corners in color_fg_1; the checked state
         * adds a color_main_blue stroke of width 1 and selects likeIcon.
         */
        private void updateCheckState(boolean isChecked) {
            likeIcon.setSelected(isChecked);
            if (isChecked) {
                itemView.setBackground(new DrawableCreator.Builder()
                    .setShape(DrawableCreator.Shape.Rectangle)
                    .setSolidColor(getContext().getResources().getColor(R.color.color_fg_1))
                    .setCornersRadius(DensityUtil.dpToPx(getContext(), 4))
                    .setStrokeColor(getContext().getResources().getColor(R.color.color_main_blue))
                    .setStrokeWidth(1)
                    .build());
            } else {
                itemView.setBackground(new DrawableCreator.Builder()
                    .setShape(DrawableCreator.Shape.Rectangle)
                    .setSolidColor(getContext().getResources().getColor(R.color.color_fg_1))
                    .setCornersRadius(DensityUtil.dpToPx(getContext(), 4))
                    .build());
            }
        }
    }
}
