/*
 * Base for message-list rows built from two data bindings: an outer container binding driven by a
 * BaseDetailContainerViewModel, and an optional inner content binding from getLayoutResId driven
 * by the sub view model from createSubViewModel. The holder is its own LifecycleOwner, RESUMED
 * after construction and moved by onActive and onInactive, so LiveData observers tied to it get
 * updates only while the row is active. Subclass constructors use the protected setters to feed
 * origin info, attributes and stats into the view models, and bind loads each message into both
 * view models and flushes both bindings.
 */
package com.renlaro.app.libraries.channel;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.BR;
import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel;
import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailSubViewModel;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

/**
 * 所有视图的基类
 */
public abstract class BaseDetailViewHolder<Bind extends ViewDataBinding> extends cn.gardero.hradapter.viewholder.BaseViewHolder implements LifecycleOwner {
    /**
     * Initialized as a field so it already exists when the constructor body runs, which lets
     * createSubViewModel register observers against this holder.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    protected final ViewDataBinding binding;
    protected final BaseDetailContainerViewModel containerViewModel;
    protected final Bind contentBinding;

    protected final BaseDetailSubViewModel subViewModel;

    /**
     * getLayoutResId and createSubViewModel are called from here, before any subclass constructor
     * body runs, so their overrides must not rely on subclass instance fields; contentBinding is
     * assigned before createSubViewModel, so an override may use it.
     */
    public BaseDetailViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.binding.setLifecycleOwner(this);

        this.containerViewModel = new BaseDetailContainerViewModel();
        // A zero layout means no content binding; contentBinding stays null and the sub view model
        // is never set on a view.
        if (getLayoutResId() != 0) {
            View absoluteContainer = itemView;
            LayoutInflater li = LayoutInflater.from(absoluteContainer.getContext());
            contentBinding = DataBindingUtil.inflate(li, getLayoutResId(), (ViewGroup) absoluteContainer, false);
            contentBinding.setLifecycleOwner(this);
        } else {
            contentBinding = null;
        }

        this.subViewModel = createSubViewModel();
        this.binding.setVariable(BR.vm, this.containerViewModel);

        if (contentBinding != null) {
            containerViewModel.setAnchorView(contentBinding.getRoot());
            contentBinding.setVariable(BR.vm, subViewModel);
            contentBinding.executePendingBindings();
        }

        this.binding.executePendingBindings();

        // Reaching RESUMED lets LiveData deliver values to observers registered during
        // construction.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    /**
     * reply becomes the sub view model's visibility; nothing happens when createSubViewModel
     * returned null.
     */
    public BaseDetailViewHolder(ViewDataBinding binding, boolean reply) {
        this(binding);

        if (subViewModel != null) {
            subViewModel.setVisible(reply);
        }
    }

    protected void setAttributeLayout(MessageAttributeLayout.AttributeActionHandler handler) {
        if (containerViewModel != null) {
            containerViewModel.setAttributes(handler);
        }
    }

    protected void setMessageData(MessageStat messageStat) {
        if (containerViewModel != null) {
            containerViewModel.setSendBar(messageStat);
        }
        if (subViewModel != null) {
            subViewModel.setDetail(messageStat);
        }
    }

    public BaseDetailViewHolder setOriginInfo(ContentOriginInfo messageInfo) {
        containerViewModel.setContentOrigin(messageInfo);
        return this;
    }

    public void setSelectable(boolean selectable) {
        containerViewModel.setSourceVisible(selectable);
    }

    /**
     * May return null; bind and setMessageData then skip the sub view model.
     */
    protected abstract BaseDetailSubViewModel createSubViewModel();

    @LayoutRes
    protected abstract int getLayoutResId();


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onActive() {
        super.onActive();
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @Override
    public void onInactive() {
        super.onInactive();
        // CREATED stops LiveData from dispatching to observers owned by this holder until onActive
        // moves it back to RESUMED.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    @Override
    public void onItemSelected(Object data) {
        // Adapter callback forwarded to bind, so subclasses only override bind.
        bind((MessageInfo) data);
    }

    /**
     * Calls BaseViewHolder's onItemSelected through super, which does not loop back into the
     * override above. A non-null sub view model needs a non-zero layout, because its pending
     * bindings are flushed on contentBinding.
     */
    public void bind(MessageInfo object) {
        super.onItemSelected(object);
        if (containerViewModel != null) {
            containerViewModel.loadMessage(object);
            binding.executePendingBindings();
        }
        if (subViewModel != null) {
            subViewModel.bindMessage(object);
            contentBinding.executePendingBindings();
        }
    }

    public interface OnItemEventListener {

        int EVENT_FIRST = 1;
        int EVENT_SECOND = 2;
        int EVENT_THIRD = 3;

        void onItemEvent(int event, Object item, View view);

    }

    /**
     * Puts the same listener on both bindings so either layout can report EVENT_FIRST to
     * EVENT_THIRD (1 to 3) through onItemEvent.
     */
    public void setItemEventListener(OnItemEventListener listener) {
        if (binding != null) {
            binding.setVariable(BR.listener, listener);
        }
        if (contentBinding != null) {
            contentBinding.setVariable(BR.listener, listener);
        }
    }
}
