package com.renlaro.app.im.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubTextViewModel;
import com.renlaro.app.libraries.emoticon.emotion.EmotionTextView;

/**
 * Binds the root EmotionTextView of the sub-text layout to the view model's text LiveData.
 */
public class ImLayoutDetailMessageListSubTextBindingImpl extends ImLayoutDetailMessageListSubTextBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * 0x1 is LiveData slot 0 (text), 0x2 the view model, 0x4 the full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public ImLayoutDetailMessageListSubTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private ImLayoutDetailMessageListSubTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (EmotionTextView) bindings[0]
        );
        this.contentText.setTag(null);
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
        boolean variableSet = true;
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setViewModel((DetailSubTextViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DetailSubTextViewModel ViewModel) {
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
        DetailSubTextViewModel viewModel = this.viewModel;
        CharSequence text = null;
        if ((dirtyFlags & 0x7L) != 0) {
            LiveData<CharSequence> textLiveData = viewModel != null ? viewModel.getText() : null;
            updateLiveDataRegistration(0, textLiveData);
            if (textLiveData != null) {
                text = textLiveData.getValue();
            }
            android.databinding.adapters.TextViewBindingAdapter.setText(this.contentText, text);
        }
    }
}
