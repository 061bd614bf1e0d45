/*
 * Concrete binding for the reply-message detail dialog: it shows the current right-button mode's
 * text in the title view and routes clicks on the title, send and more buttons to the bound
 * MessageDetailMainPage. Changes arrive through setViewModel, setMainPage, the observed
 * right-button LiveData or a full invalidation. Each one sets a bit in mDirtyFlags and requests a
 * rebind, and executeBindings later takes and clears the bits and updates only the views they
 * cover. The included send-bar binding is invalidated, checked for pending work, given the
 * lifecycle owner and executed alongside this one.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.detailvm.mainpage.BaseDetailViewModel;
import com.renlaro.app.im.detailvm.mainpage.MessageDetailMainPage;
import com.renlaro.app.libraries.channel.ItemClickBinder;

public class DialogImReplyMessageDetailBindingImpl extends DialogImReplyMessageDetailBinding implements ItemClickBinder.ItemClickListener {

    /**
     * Describes the one included layout so the view mapping step creates its binding instead of a
     * plain view.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bits: 0x1 right-button LiveData changed, 0x2 send bar changed, 0x4 view model set, 0x8 main
     * page set, 0x10 full invalidation; starting at -1 sets every bit until the constructor's
     * invalidateAll narrows it to 0x10.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final LinearLayout mContainer;
    @NonNull
    private final TextView mTitleView;
    @NonNull
    private final ImageView mMoreButton;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The root (slot 0) includes the send-bar layout, whose binding lands in slot 4 of the
        // six-slot array; the RecyclerView is found by id into slot 5.
        sIncludes.setIncludes(0
            , new String[]{"im_layout_detail_message_bottom_sendbar"}
            , new int[]{4}
            , new int[]{R.layout.im_layout_detail_message_bottom_sendbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 5);
    }

    public DialogImReplyMessageDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DialogImReplyMessageDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot map: 0 container, 1 title, 2 send button, 3 more button, 4 send-bar binding, 5
        // RecyclerView; local field count 2 covers the right-button LiveData (0) and the send bar
        // (1).
        super(bindingComponent, root, 2, (ImageView) bindings[2]
            , (RecyclerView) bindings[5]
            , (ImLayoutDetailMessageBottomSendbarBinding) bindings[4]
        );
        this.mSendButton.setTag(null);
        this.mContainer = (LinearLayout) bindings[0];
        this.mContainer.setTag(null);
        this.mTitleView = (TextView) bindings[1];
        this.mTitleView.setTag(null);
        this.mMoreButton = (ImageView) bindings[3];
        this.mMoreButton.setTag(null);
        setRootTag(root);
        // Each listener carries its id back to onItemClick: executeBindings wires 1 to the title,
        // 2 to the send button and 3 to the more button.
        this.mCallback1 = new ItemClickBinder(this, 1);
        this.mCallback2 = new ItemClickBinder(this, 2);
        this.mCallback3 = new ItemClickBinder(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        // The included binding is invalidated too, so a full refresh redraws the send bar as well.
        mSendBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the send bar counts as pending here, because this binding's
        // executeBindings is what runs it.
        if (mSendBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setViewModel((BaseDetailViewModel) variable);
        } else if (ImStatusCodes.STATUS_ONE == variableId) {
            setMainPage((MessageDetailMainPage) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable BaseDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        // Notifies property callbacks registered on this binding under the view model's id before
        // the rebind is scheduled.
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        super.requestRebind();
    }

    @Override
    public void setMainPage(@Nullable MessageDetailMainPage MainPage) {
        this.mMainPage = MainPage;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the send bar's own LiveData observation follow the same
        // lifecycle.
        mSendBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeRightBtnMode((LiveData<BaseDetailViewModel.RightBtnMode>) object, fieldId);
            case 1:
                return onChangeSendBar((ImLayoutDetailMessageBottomSendbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeRightBtnMode(LiveData<BaseDetailViewModel.RightBtnMode> RightBtnMode, int fieldId) {
        // Only the ImStatusCodes.STATUS_ZERO field id marks the title dirty; any other id is
        // ignored and triggers no rebind.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSendBar(ImLayoutDetailMessageBottomSendbarBinding SendBar, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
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
        BaseDetailViewModel viewModel = mViewModel;
        MessageDetailMainPage mainPage = mMainPage;
        LiveData<BaseDetailViewModel.RightBtnMode> rightBtnMode = null;
        BaseDetailViewModel.RightBtnMode rightBtnModeGetValue = null;
        String rightBtnModeGetValueGetText = null;

        // Mask 0x15 is full invalidation, a new view model or a new right-button value; a
        // main-page change (0x8) alone skips this, since the page is read only at click time.
        if ((dirtyFlags & 0x15L) != 0) {


            if (viewModel != null) {
                // read viewModel.rightBtnMode
                rightBtnMode = viewModel.getRightBtnMode();
            }
            // Re-points observer slot 0 at the current LiveData, or clears it when the view model
            // is null, so only the live model's mode changes reach onChangeRightBtnMode.
            updateLiveDataRegistration(0, rightBtnMode);


            if (rightBtnMode != null) {
                // read viewModel.rightBtnMode.getValue()
                rightBtnModeGetValue = rightBtnMode.getValue();
            }

            // Any null along the view model, its LiveData or its value leaves the text null, which
            // blanks the title.
            if (rightBtnModeGetValue != null) {
                // read viewModel.rightBtnMode.getValue().getText()
                rightBtnModeGetValueGetText = rightBtnModeGetValue.getText();
            }
        }
        // Listeners never change, so they are attached only on full invalidation, which the
        // constructor triggers.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mSendButton.setOnClickListener(mCallback2);
            this.mTitleView.setOnClickListener(mCallback1);
            this.mMoreButton.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.mTitleView, rightBtnModeGetValueGetText);
        }
        // Runs the send bar's pending bindings after this binding's own, keeping the two in step.
        executeBindingsOn(mSendBar);
    }


    // callback impls
    @Override
    public final void onItemClick(int id, View view) {
        switch(id) {
        // Title taps (1) and send-button taps (2) do the same thing: pass the current right-button
        // value to the page, reading the view model at click time.
        case 1: {
            // viewModel
            BaseDetailViewModel viewModel = mViewModel;
            // mainPage.handleRightButton(viewModel.getRightBtnMode().getValue())
            // mainPage != null
            boolean mainPageJavaLangObjectNull = false;
            // viewModel.getRightBtnMode().getValue()
            BaseDetailViewModel.RightBtnMode viewModelGetRightBtnModeGetValue = null;
            // viewModel.getRightBtnMode() != null
            boolean viewModelGetRightBtnModeJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getRightBtnMode()
            LiveData<BaseDetailViewModel.RightBtnMode> viewModelRightBtnMode = null;
            // mainPage
            MessageDetailMainPage mainPage = mMainPage;



            mainPageJavaLangObjectNull = (mainPage) != (null);
            if (mainPageJavaLangObjectNull) {




                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModelRightBtnMode = viewModel.getRightBtnMode();

                    viewModelGetRightBtnModeJavaLangObjectNull = (viewModelRightBtnMode) != (null);
                    if (viewModelGetRightBtnModeJavaLangObjectNull) {

                        viewModelGetRightBtnModeGetValue = viewModelRightBtnMode.getValue();



                        // Reached only when page, view model and LiveData are all non-null; the
                        // value itself may still be null.
                        mainPage.handleRightButton(viewModelGetRightBtnModeGetValue);
                    }
                }
            }
            break;
        }
        case 2: {
            // viewModel
            BaseDetailViewModel viewModel = mViewModel;
            // mainPage.handleRightButton(viewModel.getRightBtnMode().getValue())
            // mainPage != null
            boolean mainPageJavaLangObjectNull = false;
            // viewModel.getRightBtnMode().getValue()
            BaseDetailViewModel.RightBtnMode viewModelGetRightBtnModeGetValue = null;
            // viewModel.getRightBtnMode() != null
            boolean viewModelGetRightBtnModeJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getRightBtnMode()
            LiveData<BaseDetailViewModel.RightBtnMode> viewModelRightBtnMode = null;
            // mainPage
            MessageDetailMainPage mainPage = mMainPage;



            mainPageJavaLangObjectNull = (mainPage) != (null);
            if (mainPageJavaLangObjectNull) {




                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModelRightBtnMode = viewModel.getRightBtnMode();

                    viewModelGetRightBtnModeJavaLangObjectNull = (viewModelRightBtnMode) != (null);
                    if (viewModelGetRightBtnModeJavaLangObjectNull) {

                        viewModelGetRightBtnModeGetValue = viewModelRightBtnMode.getValue();



                        mainPage.handleRightButton(viewModelGetRightBtnModeGetValue);
                    }
                }
            }
            break;
        }
        // The more button (3) needs only the page and calls its unregisterTags.
        case 3: {
            // mainPage != null
            boolean mainPageJavaLangObjectNull = false;
            // mainPage
            MessageDetailMainPage mainPage = mMainPage;



            mainPageJavaLangObjectNull = (mainPage) != (null);
            if (mainPageJavaLangObjectNull) {




                mainPage.unregisterTags();
            }
            break;
        }
    }
    }
}
