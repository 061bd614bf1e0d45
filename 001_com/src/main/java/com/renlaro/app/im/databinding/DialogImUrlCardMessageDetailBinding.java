/*
 * Abstract data-binding type for the dialog_im_url_card_message_detail layout, a detail view for a
 * URL card message with back, reply and more buttons, an avatar, a nickname and three
 * FrameLayouts. It declares two bindable variables, a MessageDetailUrlMainPage and an
 * IMUrlMsgDetailMainViewModel, with getters here and setters left to the concrete binding. Every
 * static inflate and bind overload resolves to the same layout id, using the default
 * DataBindingComponent when none is passed.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.im.detailvm.mainpage.IMUrlMsgDetailMainViewModel;
import com.renlaro.app.im.detailvm.mainpage.MessageDetailUrlMainPage;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public abstract class DialogImUrlCardMessageDetailBinding extends ViewDataBinding {

    @Bindable
    protected MessageDetailUrlMainPage mMainPage;

    @Bindable
    protected IMUrlMsgDetailMainViewModel mViewModel;

    /**
     * Filled with the user's avatar URL through BindAdapterUtil.loadAvatarUrl on each user update.
     */
    @NonNull
    public final ImageLoadView mAvatarView;

    @NonNull
    public final ImageView mBackButton;

    @NonNull
    public final ImageView mReplyButton;

    @NonNull
    public final ImageView mMoreButton;

    /**
     * The pop area, send-bar container and web-view container receive no values or listeners from
     * the binding; they are only exposed as references.
     */
    @NonNull
    public final FrameLayout mPopArea;

    @NonNull
    public final FrameLayout mSendBarContainer;

    @NonNull
    public final TextView mNicknameView;

    @NonNull
    public final FrameLayout mWebViewContainer;

    /**
     * Several parameters share a type (three ImageViews, three FrameLayouts), so a swapped
     * argument would compile yet bind the wrong view.
     */
    protected DialogImUrlCardMessageDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageLoadView avatarView, ImageView backButton, ImageView replyButton, ImageView moreButton, FrameLayout popArea, FrameLayout sendBarContainer, TextView nicknameView, FrameLayout webViewContainer) {
        super(bindingComponent, root, localFieldCount);
        this.mAvatarView = avatarView;
        this.mBackButton = backButton;
        this.mReplyButton = replyButton;
        this.mMoreButton = moreButton;
        this.mPopArea = popArea;
        this.mSendBarContainer = sendBarContainer;
        this.mNicknameView = nicknameView;
        this.mWebViewContainer = webViewContainer;
    }

    @Nullable
    public MessageDetailUrlMainPage getMainPage() {
        return mMainPage;
    }

    @Nullable
    public IMUrlMsgDetailMainViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable IMUrlMsgDetailMainViewModel IMUrlMsgDetailMainViewModel);

    public abstract void setMainPage(@Nullable MessageDetailUrlMainPage MessageDetailUrlMainPage);

    @NonNull
    public static DialogImUrlCardMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogImUrlCardMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DialogImUrlCardMessageDetailBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_im_url_card_message_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogImUrlCardMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogImUrlCardMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Detached inflation: no parent and attachToRoot false, so the caller must add the root
        // view itself.
        return (DialogImUrlCardMessageDetailBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_im_url_card_message_detail, null, false, bindingComponent);
    }

    public static DialogImUrlCardMessageDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogImUrlCardMessageDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (DialogImUrlCardMessageDetailBinding)bind(bindingComponent, view, R.layout.dialog_im_url_card_message_detail);
    }
}
