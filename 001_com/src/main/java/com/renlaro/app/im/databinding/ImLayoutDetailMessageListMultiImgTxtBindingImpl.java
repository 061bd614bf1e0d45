/*
 * Binds a DetailSubMultiImageTextViewModel to a layout whose content is drawn by one call to
 * BindAdapterUtil.showMultiImgTxtList into a single container. Setting the view model or
 * invalidating sets a dirty bit and requests a rebind. executeBindings later reads the model's
 * getVisible, getMessages and getDetail LiveData, observes them in local field slots 0 to 2, and
 * passes their current values to the adapter. A change to any observed LiveData sets its own dirty
 * bit, but all bits fall in one 0x1f mask, so each rebind redraws the whole list. Dirty bits are
 * read and written only under the instance lock.
 */
package com.renlaro.app.im.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.renlaro.app.im.BR;
import com.renlaro.app.im.util.BindAdapterUtil;

public class ImLayoutDetailMessageListMultiImgTxtBindingImpl extends ImLayoutDetailMessageListMultiImgTxtBinding {

    /**
     * No included layouts and no views looked up by id, so the root and the container are both
     * found through their binding tags, which is why mapBindings below is given two slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final LinearLayout contentLayout;

    public ImLayoutDetailMessageListMultiImgTxtBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and fills a two-element array: slot 0 is the root
        // LinearLayout and slot 1 is the container handed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ImLayoutDetailMessageListMultiImgTxtBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of LiveData observer slots, matching the three cases in onFieldChange
        // and the three updateLiveDataRegistration calls.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[1]
            );
        // The binding tags were only needed by mapBindings to find the views, so they are cleared
        // once each view is held in a field.
        this.container.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        // setRootTag stores this binding on the root view, so a later bind call on the same view
        // finds it instead of mapping the tree again.
        setRootTag(root);
        // The constructor ends by marking everything dirty, so the first rebind runs even with no
        // view model set, passing a null list, a null detail and false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: only the invalidate-all bit 0x10 remains, and it lies
                // inside the 0x1f mask, so a full rebind follows.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set; executeBindings clears the bits, so this turns false after
     * a rebind until the next change.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false so the caller can tell the
        // variable does not belong to this layout.
        if (BR.viewModel == variableId) {
            // A value of another type fails this cast with a ClassCastException.
            setViewModel((com.renlaro.app.im.detailvm.item.viewmodel.DetailSubMultiImageTextViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model, sets bit 0x8, notifies observers of the viewModel property and schedules a
     * rebind; the LiveData registrations move to the new model only when that rebind runs.
     */
    @Override
    public void setViewModel(@Nullable com.renlaro.app.im.detailvm.item.viewmodel.DetailSubMultiImageTextViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Called by the runtime when an observed slot changes; the slot picks the handler: 0 for
     * getVisible, 1 for getMessages, 2 for getDetail, as registered in executeBindings. Returning
     * false, as for an unknown slot, requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelImages((android.arch.lifecycle.LiveData<java.util.List<com.renlaro.messageapi.messageinfo.DataTypeProvider>>) object, fieldId);
            case 2 :
                return onChangeViewModelReply((android.arch.lifecycle.LiveData<com.renlaro.app.libraries.channel.MessageStat>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLoading(android.arch.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // Only a whole-value change (BR._all) sets bit 0x1 and returns true so a rebind follows;
        // the next two handlers do the same with bits 0x2 and 0x4.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelImages(android.arch.lifecycle.LiveData<java.util.List<com.renlaro.messageapi.messageinfo.DataTypeProvider>> ViewModelImages, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelReply(android.arch.lifecycle.LiveData<com.renlaro.app.libraries.channel.MessageStat> ViewModelReply, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean ViewModelLoadingGetValue = null;
        java.util.List<com.renlaro.messageapi.messageinfo.DataTypeProvider> ViewModelImagesGetValue = null;
        com.renlaro.app.im.detailvm.item.viewmodel.DetailSubMultiImageTextViewModel ViewModel = this.viewModel;
        android.arch.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading = null;
        android.arch.lifecycle.LiveData<com.renlaro.app.libraries.channel.MessageStat> ViewModelReply = null;
        com.renlaro.app.libraries.channel.MessageStat ViewModelReplyGetValue = null;
        android.arch.lifecycle.LiveData<java.util.List<com.renlaro.messageapi.messageinfo.DataTypeProvider>> ViewModelImages = null;
        boolean viewModelLoadingGetValueBoolean = false;

        // 0x1f covers bits 0x1 through 0x10, so any dirty reason re-reads all three sources.
        // Example: a getDetail change sets 0x4, and 0x4 & 0x1f is 0x4, so the whole block runs.
        if ((dirtyFlags & 0x1fL) != 0) {


            // With a null model all three LiveData stay null, and the registration calls below
            // then drop any observers left from a previous model.
            if (ViewModel != null) {
                // read ViewModel.getVisible()
                ViewModelLoading = ViewModel.getVisible();
                // read ViewModel.getMessages()
                ViewModelImages = ViewModel.getMessages();
                // read ViewModel.getDetail()
                ViewModelReply = ViewModel.getDetail();
            }
            // Registrations are refreshed on every pass, so each slot follows the LiveData the
            // current model returns.
            updateLiveDataRegistration(0, ViewModelLoading);
            updateLiveDataRegistration(1, ViewModelImages);
            updateLiveDataRegistration(2, ViewModelReply);


            if (ViewModelLoading != null) {
                // read ViewModel.getVisible().getValue()
                ViewModelLoadingGetValue = ViewModelLoading.getValue();
            }
            if (ViewModelImages != null) {
                // read ViewModel.getMessages().getValue()
                ViewModelImagesGetValue = ViewModelImages.getValue();
            }
        // A LiveData holding no value yields null; for getVisible, safeUnbox below turns null into
        // false.
        if (ViewModelReply != null) {
                // read ViewModel.getDetail().getValue()
                ViewModelReplyGetValue = ViewModelReply.getValue();
            }


                // read ViewModel.getVisible().getValue()
                viewModelLoadingGetValueBoolean = safeUnbox(ViewModelLoadingGetValue);
        }
        if ((dirtyFlags & 0x1fL) != 0) {

            // Hands the list, the detail and the flag to the adapter in one call; a null list or
            // detail is passed through as it is.
            BindAdapterUtil.showMultiImgTxtList(this.container, ViewModelImagesGetValue, ViewModelReplyGetValue, viewModelLoadingGetValueBoolean);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.loading
        flag 1 (0x2L): viewModel.images
        flag 2 (0x4L): viewModel.reply
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): invalidate all
    flag mapping end*/
}
