/*
 * Binds the bottom send bar layout to a send-bar view model and a presenter. The view model
 * supplies three LiveData values, text, mode and sending, which are observed as local fields 0 to
 * 2. A change to any of them, or a new view model or presenter, sets bits in mDirtyFlags and
 * requests a rebind. executeBindings later reads and clears those bits and updates only the
 * affected views. Clicks on four views go through ItemClickBinder instances into onItemClick,
 * which forwards them to whatever presenter is set at click time.
 */
package com.renlaro.app.im.databinding;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renlaro.app.im.ImStatusCodes;

public class ImLayoutDetailMessageBottomSendbarBlackBindingImpl extends ImLayoutDetailMessageBottomSendbarBlackBinding implements com.renlaro.app.libraries.channel.ItemClickBinder.ItemClickListener {

    /**
     * Both stay null, so mapBindings gets no included layouts and no table of id-only views.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // dirty flags
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * mboundView1 shows the mode count and reports clicks as id 2; mboundView2 shows the view
     * model's text.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Each of the four click listeners carries the id that onItemClick switches on: 1 for
     * replyContainer, 2 for mboundView1, 3 for photoButton and 4 for sendButton.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public ImLayoutDetailMessageBottomSendbarBlackBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 6 views. The casts below place the root RelativeLayout at index 0,
        // replyContainer at 1, mboundView1 at 2, mboundView2 at 3, photoButton at 4 and sendButton
        // at 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ImLayoutDetailMessageBottomSendbarBlackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the count of observable local fields, matching LiveData ids 0, 1 and 2 used in
        // onFieldChange and executeBindings.
        super(bindingComponent, root, 3
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            );
        this.sendButton.setTag(null);
        this.photoButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[2];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[3];
        this.mboundView2.setTag(null);
        this.replyContainer.setTag(null);
        // Stores this binding on the root view so later binding lookups for that view find it.
        setRootTag(root);
        // listeners
        mCallback2 = new com.renlaro.app.libraries.channel.ItemClickBinder(this, 2);
        mCallback3 = new com.renlaro.app.libraries.channel.ItemClickBinder(this, 3);
        mCallback1 = new com.renlaro.app.libraries.channel.ItemClickBinder(this, 1);
        mCallback4 = new com.renlaro.app.libraries.channel.ItemClickBinder(this, 4);
        // Replaces the initial -1 flags with 0x20 and schedules the first bind; click listeners
        // are attached only on a pass where bit 0x20 is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the full-refresh bit and is part of the text, mode, sending and listener
                // masks, so one pass rebinds every view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the -1 start value, means a bind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id leaves variableSet false, which tells the caller that this layout has no
        // such variable.
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setViewModel((com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarVM) variable);
        }
        else if (ImStatusCodes.STATUS_ONE == variableId) {
            setPresenter((com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarVM ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 marks a new view model. It is in the text, mode and sending masks, so all
            // three LiveData are re-read and re-registered.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        super.requestRebind();
    }
    @Override
    public void setPresenter(@Nullable com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            // Bit 0x10 is in none of the masks in executeBindings. The presenter is read fresh in
            // onItemClick, so setting it changes no view.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id passed to updateLiveDataRegistration: 0 for text, 1 for mode and
        // 2 for sending. Returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelText((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelMode((LiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelSending((LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelText(MutableLiveData<String> ViewModelText, int fieldId) {
        // Only the STATUS_ZERO field id marks bit 0x1; any other id is ignored and reports no
        // change.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMode(LiveData<java.lang.Integer> ViewModelMode, int fieldId) {
        // Same rule as for text, but it sets bit 0x2 for mode.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSending(LiveData<java.lang.Boolean> ViewModelSending, int fieldId) {
        // Same rule again, setting bit 0x4 for sending.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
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
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives while
            // views are being updated sets new bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarVM viewModel = this.viewModel;
        java.lang.String javaLangStringViewModel2Text = null;
        MutableLiveData<String> viewModelText = null;
        java.lang.String viewModelModeJavaLangStringInt0 = null;
        int viewModelModeBooleanViewVISIBLEViewINVISIBLE = 0;
        boolean viewModelModeInt0 = false;
        int viewModelModeJavaLangInteger0 = 0;
        java.lang.String viewModelModeJavaLangString = null;
        LiveData<java.lang.Integer> viewModelMode = null;
        java.lang.Integer viewModelModeGetValue = null;
        boolean viewModelModeInt99 = false;
        LiveData<java.lang.Boolean> viewModelSending = null;
        java.lang.Boolean viewModelSendingGetValue = null;
        boolean viewModelSendingBoolean = false;
        int viewModelSendingBooleanViewVISIBLEViewGONE = 0;

        // 0x2f combines the full-refresh, view model, text, mode and sending bits. A change to the
        // presenter bit 0x10 alone skips all of these reads.
        if ((dirtyFlags & 0x2fL) != 0) {


            // 0x29 means a full refresh, a new view model or a changed text. Re-registering on
            // each pass keeps local field 0 observing whichever LiveData the current view model
            // returns.
            if ((dirtyFlags & 0x29L) != 0) {

                    // read viewModel.text
                    viewModelText = (viewModel != null) ? viewModel.getText() : null;
                    updateLiveDataRegistration(0, viewModelText);


                    // read viewModel.text.value
                    javaLangStringViewModel2Text = (viewModelText != null) ? viewModelText.getValue() : null;
            }
            // 0x2a covers mode. A null view model or a null value unboxes to 0, so the count text
            // becomes "0" and the view is made INVISIBLE.
            if ((dirtyFlags & 0x2aL) != 0) {

                    // read viewModel.mode
                    viewModelMode = (viewModel != null) ? viewModel.getMode() : null;
                    updateLiveDataRegistration(1, viewModelMode);


                    // read viewModel.mode.value
                    viewModelModeGetValue = (viewModelMode != null) ? viewModelMode.getValue() : null;
                    // read safeUnbox(viewModel.mode.value)
                    viewModelModeJavaLangInteger0 = android.databinding.ViewDataBinding.safeUnbox(viewModelModeGetValue);
                    // read (safeUnbox(viewModel.mode.value)) > 99
                    viewModelModeInt99 = (viewModelModeJavaLangInteger0) > (99);
                    // read (safeUnbox(viewModel.mode.value)) > 0
                    viewModelModeInt0 = (viewModelModeJavaLangInteger0) > (0);
                // The result of the greater-than-99 test is recorded in the local copy only, as
                // 0x800 or 0x400. Bit 0x400 later decides whether the number is turned into a
                // string.
                if((dirtyFlags & 0x2aL) != 0) {
                    if(viewModelModeInt99) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // Bits 0x200 and 0x100 record the greater-than-0 result in the same way.
                if((dirtyFlags & 0x2aL) != 0) {
                    if(viewModelModeInt0) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read (safeUnbox(viewModel.mode.value)) > 0 ? View.VISIBLE : View.INVISIBLE
                    viewModelModeBooleanViewVISIBLEViewINVISIBLE = ((viewModelModeInt0) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            // 0x2c covers sending; a null view model or a null value unboxes to false.
            if ((dirtyFlags & 0x2cL) != 0) {

                    // read viewModel.sending
                    viewModelSending = (viewModel != null) ? viewModel.getSending() : null;
                    updateLiveDataRegistration(2, viewModelSending);


                    // read viewModel.sending.value
                    viewModelSendingGetValue = (viewModelSending != null) ? viewModelSending.getValue() : null;
                    // read safeUnbox(viewModel.sending.value)
                    viewModelSendingBoolean = android.databinding.ViewDataBinding.safeUnbox(viewModelSendingGetValue);
                // Records true as 0x80 and false as 0x40, in the local copy only.
                if((dirtyFlags & 0x2cL) != 0) {
                    if(viewModelSendingBoolean) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read safeUnbox(viewModel.sending.value) ? View.VISIBLE : View.GONE
                    viewModelSendingBooleanViewVISIBLEViewGONE = ((viewModelSendingBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // The number is formatted only when mode is 99 or less. For example, mode 5 gives "5",
        // while mode 150 sets 0x800 and this step is skipped.
        if ((dirtyFlags & 0x400L) != 0) {

                // read String.valueOf(safeUnbox(viewModel.mode.value))
                viewModelModeJavaLangStringInt0 = String.valueOf((viewModelModeJavaLangInteger0));
        }


        // Above 99 the fixed placeholder string replaces the number: 100 shows the placeholder and
        // 99 shows "99".
        if ((dirtyFlags & 0x2aL) != 0) {

                // read safeUnbox(viewModel.mode.value) > 99 ? "\u00b7\u00b7\u00b7" : String.valueOf(safeUnbox(viewModel.mode.value))
                viewModelModeJavaLangString = ((viewModelModeInt99) ? ("\u00b7\u00b7\u00b7") : (viewModelModeJavaLangStringInt0));
        }
        // Listeners are set only on a full refresh. They are final fields and dispatch through
        // onItemClick, so they never need replacing.
        if ((dirtyFlags & 0x20L) != 0) {

            this.sendButton.setOnClickListener(mCallback4);
            this.photoButton.setOnClickListener(mCallback3);
            this.mboundView1.setOnClickListener(mCallback2);
            this.replyContainer.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x2cL) != 0) {

            // When sending is true replyContainer is shown; false or unknown makes it GONE, which
            // removes it from the layout.
            this.replyContainer.setVisibility(viewModelSendingBooleanViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            // The count view is VISIBLE only when mode is above 0. INVISIBLE keeps its space in
            // the layout.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelModeJavaLangString);
            this.mboundView1.setVisibility(viewModelModeBooleanViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            // Mirrors the current text value, which is null when there is no view model or no
            // value.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, javaLangStringViewModel2Text);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void onItemClick(int position, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView presenter = this.presenter;



        // position is the id given to each ItemClickBinder. Id 4 (sendButton) calls openEmotion, 3
        // (photoButton) calls openMedia, 2 (mboundView1) calls sendEmpty and 1 (replyContainer)
        // calls release. Every case checks for null first, so clicks before setPresenter do
        // nothing.
        switch (position) {
            case 4: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.openEmotion();
                }
                break;
            }
            case 3: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.openMedia();
                }
                break;
            }
            case 2: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.sendEmpty();
                }
                break;
            }
            case 1: {
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {



                    presenter.release();
                }
                break;
            }

        }
    }
}
