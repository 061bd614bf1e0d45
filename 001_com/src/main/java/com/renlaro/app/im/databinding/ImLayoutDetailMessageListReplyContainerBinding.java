/*
 * Declares the public type of the reply-container layout binding: two views found by id, a
 * bindable view model, a bindable item-event listener and static factories. The inflate overloads
 * go through DataBindingUtil with R.layout.im_layout_detail_message_list_reply_container, and bind
 * attaches to a view that is already inflated. Each returns the concrete binding the runtime
 * creates, typed as this class. Both variables are set through abstract setters, which the
 * concrete binding implements to store the value and schedule a rebind, while the getters only
 * return the stored fields.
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
import android.widget.LinearLayout;

import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;

public abstract class ImLayoutDetailMessageListReplyContainerBinding extends ViewDataBinding {

    /**
     * The divider.
     */
    @NonNull
    public final View divider;

    /**
     * The reply area.
     */
    @NonNull
    public final LinearLayout replyArea;


    /**
     * The concrete binding reads this when a click arrives, not when views are bound, so replacing
     * it takes effect on the next click.
     */
    @Bindable
    protected BaseDetailViewHolder.OnItemEventListener listener;

    /**
     * Source of every value shown in the layout; while it is null the views are bound with empty
     * defaults.
     */
    @Bindable
    protected BaseDetailContainerViewModel viewModel;

    /**
     * localFieldCount is the number of LiveData slots the concrete binding observes; divider and
     * replyArea arrive already located by their view ids.
     */
    protected ImLayoutDetailMessageListReplyContainerBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , View divider
        , LinearLayout replyArea) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.replyArea = replyArea;
    }
    /**
     * Implementations must store the model in the field, since getViewModel below only returns it.
     */
    public abstract void setViewModel(@Nullable BaseDetailContainerViewModel viewModel);
    @Nullable
    public BaseDetailContainerViewModel getViewModel() {
        return viewModel;
    }
    /**
     * Implementations must store the listener in the field, since getListener below only returns
     * it.
     */
    public abstract void setListener(@Nullable BaseDetailViewHolder.OnItemEventListener listener);
    @Nullable
    public BaseDetailViewHolder.OnItemEventListener getListener() {
        return listener;
    }

    @NonNull
    public static ImLayoutDetailMessageListReplyContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the application's default binding component, which is null unless one has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListReplyContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds only because this layout resource maps to this binding type; with
        // attachToRoot false the inflated view is not added to root, which only supplies layout
        // params.
        return (ImLayoutDetailMessageListReplyContainerBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_detail_message_list_reply_container, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ImLayoutDetailMessageListReplyContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so no parent supplies layout params and the view is not
        // attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ImLayoutDetailMessageListReplyContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (ImLayoutDetailMessageListReplyContainerBinding)DataBindingUtil.inflate(inflater, R.layout.im_layout_detail_message_list_reply_container, null, false, bindingComponent);
    }

    /**
     * The view must be the root of a view inflated from this layout for the lookup and cast to
     * hold.
     */
    public static ImLayoutDetailMessageListReplyContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ImLayoutDetailMessageListReplyContainerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Reuses a binding already stored on the view or creates one for this layout id.
        return (ImLayoutDetailMessageListReplyContainerBinding)bind(bindingComponent, view, R.layout.im_layout_detail_message_list_reply_container);
    }
}
