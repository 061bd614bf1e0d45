package com.renlaro.app.im.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.R;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubUrlCardViewModel;
import com.renlaro.messageapi.messageinfo.UrlParseResultMessage;

/**
 * Binds the URL card of the detail list (title and description) to the view model's urlCard
 * LiveData.
 */
public class ImLayoutDetailMessageListSubUrlBindingImpl extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.tv_content, 2);
    }

    @NonNull
    private final LinearLayout layoutRoot;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView descView;

    @Nullable
    private DetailSubUrlCardViewModel viewModel;

    /**
     * 0x1 is LiveData slot 0 (urlCard), 0x2 the view model, 0x4 the full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public ImLayoutDetailMessageListSubUrlBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ImLayoutDetailMessageListSubUrlBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.descView = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setViewModel((DetailSubUrlCardViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(@Nullable DetailSubUrlCardViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0 && fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DetailSubUrlCardViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 0x7L) != 0) {
            LiveData<UrlParseResultMessage> card = viewModel != null ? viewModel.getUrlCard() : null;
            updateLiveDataRegistration(0, card);
            UrlParseResultMessage value = card != null ? card.getValue() : null;
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, value != null ? value.getTitle() : null);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descView, value != null ? value.getDesc() : null);
        }
    }
}
