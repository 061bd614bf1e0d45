/*
 * Abstract data-binding type for the dialog_im_reply_message_detail layout, holding a send button,
 * a RecyclerView and the binding of an included bottom send bar. Two bindable variables, a
 * MessageDetailMainPage and a BaseDetailViewModel, are read back through getters and written
 * through abstract setters. The concrete binding implements those setters to mark the variable
 * dirty and schedule a rebind. The static inflate and bind overloads mirror each other,
 * substituting the default DataBindingComponent when none is given.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlaro.app.im.detailvm.mainpage.BaseDetailViewModel;
import com.renlaro.app.im.detailvm.mainpage.MessageDetailMainPage;

public abstract class DialogImReplyMessageDetailBinding extends ViewDataBinding {

    @Bindable
    protected MessageDetailMainPage mMainPage;

    @Bindable
    protected BaseDetailViewModel mViewModel;

    @NonNull
    public final ImageView mSendButton;

    @NonNull
    public final RecyclerView mRecyclerView;

    /**
     * Binding of the included send-bar layout, owned by this binding and rebound along with it.
     */
    @NonNull
    public final ImLayoutDetailMessageBottomSendbarBinding mSendBar;

    protected DialogImReplyMessageDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView sendButton, RecyclerView recyclerView, ImLayoutDetailMessageBottomSendbarBinding sendBar) {
        super(bindingComponent, root, localFieldCount);
        this.mSendButton = sendButton;
        this.mRecyclerView = recyclerView;
        this.mSendBar = sendBar;
        // Marks the send bar as a child binding, so its own rebind requests are routed through
        // this binding.
        setContainedBinding(this.mSendBar);
    }

    @Nullable
    public MessageDetailMainPage getMainPage() {
        return mMainPage;
    }

    @Nullable
    public BaseDetailViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Implementations must store the value in mViewModel and schedule a rebind so the title text
     * is recomputed.
     */
    public abstract void setViewModel(@Nullable BaseDetailViewModel BaseDetailViewModel);

    public abstract void setMainPage(@Nullable MessageDetailMainPage MessageDetailMainPage);

    @NonNull
    public static DialogImReplyMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogImReplyMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // All four inflate paths reach this layout id; only the parent, attach flag and component
        // differ.
        return (DialogImReplyMessageDetailBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_im_reply_message_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DialogImReplyMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogImReplyMessageDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (DialogImReplyMessageDetailBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_im_reply_message_detail, null, false, bindingComponent);
    }

    public static DialogImReplyMessageDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DialogImReplyMessageDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (DialogImReplyMessageDetailBinding)bind(bindingComponent, view, R.layout.dialog_im_reply_message_detail);
    }
}
