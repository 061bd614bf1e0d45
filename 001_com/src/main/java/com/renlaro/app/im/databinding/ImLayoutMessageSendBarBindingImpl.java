/*
 * Binds the message send bar layout to a SendBarViewModel and a SendBarActions. It keeps view
 * visibility, the emoji button background and the hint text in step with the model's LiveData
 * values, and it routes button clicks to the actions object. Setters and LiveData change callbacks
 * set bits in mDirtyFlags and request a rebind. executeBindings then snapshots and clears those
 * bits, recomputes only the groups whose bits are set, applies them to the views, and finally runs
 * the two included panel bindings. The three click listeners are built once in the constructor and
 * read the current actions at click time.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renlaro.app.im.BR;

public class ImLayoutMessageSendBarBindingImpl extends ImLayoutMessageSendBarBinding  implements com.renlaro.app.libraries.channel.SendBarClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot layout for mapBindings: the root, in slot 0, includes the reply panel layout into
        // slot 7, and the container in slot 5 includes the input ext panel into slot 8.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(
            12);
        sIncludes.setIncludes(
            0, new String[]{"im_layout_message_send_bar_reply_panel"}, new int[]{7}, new int[]{R.layout.im_layout_message_send_bar_reply_panel});
        sIncludes.setIncludes(
            5, new String[]{"im_layout_message_input_ext_panel"}, new int[]{8}, new int[]{R.layout.im_layout_message_input_ext_panel});
        // Views with no binding tag are found by resource id instead and placed in slots 9 to 11.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_to_multi_img, 10);
        sViewsWithIds.put(R.id.btn_game, 11);
        sViewsWithIds.put(R.id.et_text, 9);
    }
    @NonNull
    private final android.widget.Button btnReply;
    @NonNull
    private final android.widget.Button btnSend;
    @NonNull
    private final com.renlaro.app.libraries.uikit.DrawableCenterTextView tvHint;
    /**
     * Each listener sends its fixed source id (1, 2 or 3) back to onClick, which chooses the
     * action from that id alone.
     */
    @Nullable
    private final android.view.View.OnClickListener mReplyClickListener;
    @Nullable
    private final android.view.View.OnClickListener mSendClickListener;
    @Nullable
    private final android.view.View.OnClickListener mVoiceClickListener;

    public ImLayoutMessageSendBarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a 12-slot array, which the private constructor
        // then unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ImLayoutMessageSendBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of local observable field ids (0 to 7) that onFieldChange dispatches on.
        // Each array index decides which view lands in which field, so the indices must stay in
        // step with sIncludes and sViewsWithIds.
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (com.renlaro.messageapi.widget.EmotionPanelView) bindings[6]
            , (com.renlaro.app.libraries.uikit.CustomMenuEditText) bindings[9]
            , (android.widget.LinearLayout) bindings[0]
            , (com.renlaro.app.im.databinding.ImLayoutMessageSendBarReplyPanelBinding) bindings[7]
            , (com.renlaro.app.im.databinding.ImLayoutMessageInputExtPanelBinding) bindings[8]
            , (android.widget.FrameLayout) bindings[5]
            );
        this.btnEmoji.setTag(null);
        this.emotionPanel.setTag(null);
        this.sendBarLayout.setTag(null);
        this.btnReply = (android.widget.Button) bindings[2];
        this.btnReply.setTag(null);
        this.btnSend = (android.widget.Button) bindings[3];
        this.btnSend.setTag(null);
        this.tvHint = (com.renlaro.app.libraries.uikit.DrawableCenterTextView) bindings[4];
        this.tvHint.setTag(null);
        this.inputExtContainer.setTag(null);
        // Ties the root view to this binding object.
        setRootTag(root);
        // listeners
        mReplyClickListener = new com.renlaro.app.libraries.channel.SendBarClickListener(this, 1);
        mSendClickListener = new com.renlaro.app.libraries.channel.SendBarClickListener(this, 2);
        mVoiceClickListener = new com.renlaro.app.libraries.channel.SendBarClickListener(this, 3);
        // Runs last, after every view field is set, so that the first pass computes every group
        // and attaches the click listeners, which only bit 0x400 enables.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x400 appears in every mask executeBindings tests, so this single bit makes
                // the next pass recompute every group and reattach the click listeners.
                mDirtyFlags = 0x400L;
        }
        // The included bindings are invalidated too, so their own passes redo everything when
        // executeBindingsOn reaches them.
        replyPanel.invalidateAll();
        inputExtPanel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending work anywhere counts: own flags are checked first under the lock, then each
        // included binding, and the first hit returns true.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (replyPanel.hasPendingBindings()) {
            return true;
        }
        if (inputExtPanel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.renlaro.app.im.message.sendbar.SendBarViewModel) variable);
        }
        else if (BR.actions == variableId) {
            setActions((com.renlaro.app.im.message.sendbar.SendBarActions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renlaro.app.im.message.sendbar.SendBarViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x100 is in all six group masks, so a new view model makes the next pass fetch every
            // LiveData again and move the observers onto them.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setActions(@Nullable com.renlaro.app.im.message.sendbar.SendBarActions actions) {
        this.actions = actions;
        synchronized(this) {
            // 0x200 appears in no mask in executeBindings, so this rebind changes no view; onClick
            // picks up the new actions the next time a button is pressed.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.actions);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner owner) {
        // LiveData registered in executeBindings is only observed while a lifecycle owner is set.
        // Passing the owner on lets the included panels observe theirs too.
        super.setLifecycleOwner(owner);
        replyPanel.setLifecycleOwner(owner);
        inputExtPanel.setLifecycleOwner(owner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration: 0 emotion panel visible, 1
        // show emoji icon, 4 send button visible, 5 input ext panel visible, 6 reply button
        // visible, 7 hint text. Each case sets bit 1 shifted left by that id.
        switch (localFieldId) {
            case 0 :
                return onLoadingChanged((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onCanSendChanged((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onReplyPanelChanged((com.renlaro.app.im.databinding.ImLayoutMessageSendBarReplyPanelBinding) object, fieldId);
            case 3 :
                return onInputExtPanelChanged((com.renlaro.app.im.databinding.ImLayoutMessageInputExtPanelBinding) object, fieldId);
            case 4 :
                return onEmojiVisibleChanged((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onSendEnabledChanged((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onVoiceVisibleChanged((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 7 :
                return onHintTextChanged((android.arch.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        // Unknown ids mark nothing dirty and return false, so no rebind follows.
        return false;
    }
    private boolean onLoadingChanged(android.arch.lifecycle.LiveData<java.lang.Boolean> LoadingObj, int fieldId) {
        // Only a whole-object change (BR._all) marks the bit; any other field id returns false and
        // requests no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCanSendChanged(android.arch.lifecycle.LiveData<java.lang.Boolean> CanSendObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onReplyPanelChanged(com.renlaro.app.im.databinding.ImLayoutMessageSendBarReplyPanelBinding ReplyPanelObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onInputExtPanelChanged(com.renlaro.app.im.databinding.ImLayoutMessageInputExtPanelBinding InputExtPanelObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 4 is the send button LiveData: its change sets 0x10, which only mask 0x510 contains, so
     * the next pass recomputes just btnSend's visibility.
     */
    private boolean onEmojiVisibleChanged(android.arch.lifecycle.LiveData<java.lang.Boolean> EmojiVisibleObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onSendEnabledChanged(android.arch.lifecycle.LiveData<java.lang.Boolean> SendEnabledObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onVoiceVisibleChanged(android.arch.lifecycle.LiveData<java.lang.Boolean> VoiceVisibleObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 7 is the hint text LiveData: 0x80 is only in mask 0x580, which sets both tvHint's text
     * and its visibility.
     */
    private boolean onHintTextChanged(android.arch.lifecycle.LiveData<java.lang.String> HintTextObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means bits set by setters while this pass runs stay
        // for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.renlaro.app.im.message.sendbar.SendBarViewModel viewModel = this.viewModel;
        com.renlaro.app.im.message.sendbar.SendBarActions actions = this.actions;
        // viewModel.getEmotionPanelVisible()
        android.arch.lifecycle.LiveData<java.lang.Boolean> mGroupEmojiVisible = null;
        java.lang.Boolean mGroupEmojiVisibleGetValue = null;
        boolean mGroupEmojiVisibleGetValueBoolean = false;
        int mGroupEmojiVisibleGetValueBooleanViewVISIBLEViewGONE = 0;
        // viewModel.getShowEmojiIcon()
        android.arch.lifecycle.LiveData<java.lang.Boolean> mEmojiVisible = null;
        java.lang.Boolean mEmojiVisibleGetValue = null;
        boolean emojiVisible = false;
        int emojiIconResCgInputbarEmojiIconCgInputbarKeyboardIcon = 0;
        android.graphics.drawable.Drawable emojiIconRes = null;
        // viewModel.getSendButtonVisible()
        android.arch.lifecycle.LiveData<java.lang.Boolean> mSendEnabled = null;
        java.lang.Boolean mSendEnabledGetValue = null;
        boolean mSendEnabledGetValueBoolean = false;
        int mSendEnabledGetValueBooleanViewVISIBLEViewGONE = 0;
        // viewModel.getInputExtPanelVisible()
        android.arch.lifecycle.LiveData<java.lang.Boolean> mInputExtPanelVisible = null;
        java.lang.Boolean mInputExtPanelVisibleGetValue = null;
        boolean mInputExtPanelVisibleGetValueBoolean = false;
        int inputExtPanelVisibleViewVISIBLEViewGONE = 0;
        // viewModel.getReplyButtonVisible()
        android.arch.lifecycle.LiveData<java.lang.Boolean> mReplyPanelVisible = null;
        java.lang.Boolean mReplyPanelVisibleGetValue = null;
        boolean mReplyPanelVisibleGetValueBoolean = false;
        int mReplyPanelVisibleGetValueBooleanViewVISIBLEViewGONE = 0;
        // viewModel.getHintText()
        android.arch.lifecycle.LiveData<java.lang.String> mHintText = null;
        java.lang.String mHintTextGetValue = null;
        boolean mHintTextGetValueJavaLangObjectIsEmpty = false;
        int mHintTextGetValueJavaLangObjectIsEmptyViewGONEViewVISIBLE = 0;

        // 0x5f3 is the union of the six group masks. Each group mask is 0x400 (invalidate all)
        // plus 0x100 (view model) plus that group's own LiveData bit, e.g. 0x501 for id 0.
        if ((dirtyFlags & 0x5f3L) != 0) {

                if ((dirtyFlags & 0x501L) != 0) {

                        // With no view model the LiveData stays null, so registering null drops
                        // the old observer for id 0, and the value unboxes to false, hiding the
                        // panel.
                        if (viewModel != null) {
                                mGroupEmojiVisible = viewModel.getEmotionPanelVisible();
                        }

                        // Registering under id 0 routes later changes of this LiveData to
                        // onFieldChange case 0 and bit 0x1.
                        updateLiveDataRegistration(0, mGroupEmojiVisible);


                        if (mGroupEmojiVisible != null) {
                                mGroupEmojiVisibleGetValue = mGroupEmojiVisible.getValue();
                        }


                        // safeUnbox turns a null Boolean into false, so an unset value means GONE.
                        mGroupEmojiVisibleGetValueBoolean = android.databinding.ViewDataBinding.safeUnbox(mGroupEmojiVisibleGetValue);
                        if((dirtyFlags & 0x501L) != 0) {
                                if(mGroupEmojiVisibleGetValueBoolean) {
                                        dirtyFlags |= 0x1000L;
                                }
                                else {
                                        dirtyFlags |= 0x800L;
                                }
                        }

                        // mGroupEmojiVisibleGetValueBoolean?View.VISIBLE:View.GONE
                        mGroupEmojiVisibleGetValueBooleanViewVISIBLEViewGONE = ((mGroupEmojiVisibleGetValueBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if ((dirtyFlags & 0x502L) != 0) {

                        if (viewModel != null) {
                                mEmojiVisible = viewModel.getShowEmojiIcon();
                        }

                        updateLiveDataRegistration(1, mEmojiVisible);


                        if (mEmojiVisible != null) {
                                mEmojiVisibleGetValue = mEmojiVisible.getValue();
                        }


                        emojiVisible = android.databinding.ViewDataBinding.safeUnbox(mEmojiVisibleGetValue);
                        if((dirtyFlags & 0x502L) != 0) {
                                if(emojiVisible) {
                                        dirtyFlags |= 0x4000L;
                                }
                                else {
                                        dirtyFlags |= 0x2000L;
                                }
                        }

                        // True selects the emoji icon; false, including a null value or no view
                        // model, selects the keyboard icon.
                        if (emojiVisible) {
                                // emojiVisible?@drawable/cg_inputbar_emoji_icon:@drawable/cg_inputbar_keyboard_icon
                                emojiIconResCgInputbarEmojiIconCgInputbarKeyboardIcon = R.drawable.cg_inputbar_emoji_icon;
                        }
                        else {
                                emojiIconResCgInputbarEmojiIconCgInputbarKeyboardIcon = R.drawable.cg_inputbar_keyboard_icon;
                        }
                        // The drawable is resolved through btnEmoji and later applied as its
                        // background, not as an image.
                        emojiIconRes = getDrawableFromResource(this.btnEmoji, emojiIconResCgInputbarEmojiIconCgInputbarKeyboardIcon);
                }
                if ((dirtyFlags & 0x510L) != 0) {

                        if (viewModel != null) {
                                mSendEnabled = viewModel.getSendButtonVisible();
                        }

                        // Id 4 links this LiveData to bit 0x10 and mask 0x510, which drives
                        // btnSend's visibility.
                        updateLiveDataRegistration(4, mSendEnabled);


                        if (mSendEnabled != null) {
                                mSendEnabledGetValue = mSendEnabled.getValue();
                        }


                        mSendEnabledGetValueBoolean = android.databinding.ViewDataBinding.safeUnbox(mSendEnabledGetValue);
                        if((dirtyFlags & 0x510L) != 0) {
                                if(mSendEnabledGetValueBoolean) {
                                        dirtyFlags |= 0x400000L;
                                }
                                else {
                                        dirtyFlags |= 0x200000L;
                                }
                        }

                        // mSendEnabledGetValueBoolean?View.VISIBLE:View.GONE
                        mSendEnabledGetValueBooleanViewVISIBLEViewGONE = ((mSendEnabledGetValueBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if ((dirtyFlags & 0x520L) != 0) {

                        if (viewModel != null) {
                                mInputExtPanelVisible = viewModel.getInputExtPanelVisible();
                        }

                        // Id 5 maps to bit 0x20. The resulting visibility is applied to the
                        // included panel's root view, not to inputExtContainer.
                        updateLiveDataRegistration(5, mInputExtPanelVisible);


                        if (mInputExtPanelVisible != null) {
                                mInputExtPanelVisibleGetValue = mInputExtPanelVisible.getValue();
                        }


                        mInputExtPanelVisibleGetValueBoolean = android.databinding.ViewDataBinding.safeUnbox(mInputExtPanelVisibleGetValue);
                        if((dirtyFlags & 0x520L) != 0) {
                                if(mInputExtPanelVisibleGetValueBoolean) {
                                        dirtyFlags |= 0x100000L;
                                }
                                else {
                                        dirtyFlags |= 0x80000L;
                                }
                        }

                        // mInputExtPanelVisibleGetValueBoolean?View.VISIBLE:View.GONE
                        inputExtPanelVisibleViewVISIBLEViewGONE = ((mInputExtPanelVisibleGetValueBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if ((dirtyFlags & 0x540L) != 0) {

                        if (viewModel != null) {
                                mReplyPanelVisible = viewModel.getReplyButtonVisible();
                        }

                        // Id 6 maps to bit 0x40 and mask 0x540, which drives btnReply's
                        // visibility.
                        updateLiveDataRegistration(6, mReplyPanelVisible);


                        if (mReplyPanelVisible != null) {
                                mReplyPanelVisibleGetValue = mReplyPanelVisible.getValue();
                        }


                        mReplyPanelVisibleGetValueBoolean = android.databinding.ViewDataBinding.safeUnbox(mReplyPanelVisibleGetValue);
                        if((dirtyFlags & 0x540L) != 0) {
                                if(mReplyPanelVisibleGetValueBoolean) {
                                        dirtyFlags |= 0x10000L;
                                }
                                else {
                                        dirtyFlags |= 0x8000L;
                                }
                        }

                        // mReplyPanelVisibleGetValueBoolean?View.VISIBLE:View.GONE
                        mReplyPanelVisibleGetValueBooleanViewVISIBLEViewGONE = ((mReplyPanelVisibleGetValueBoolean) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if ((dirtyFlags & 0x580L) != 0) {

                        if (viewModel != null) {
                                mHintText = viewModel.getHintText();
                        }

                        // Id 7 maps to bit 0x80 and mask 0x580, which drives tvHint.
                        updateLiveDataRegistration(7, mHintText);


                        if (mHintText != null) {
                                mHintTextGetValue = mHintText.getValue();
                        }


                        // isEmpty is true for both null and "", so the hint hides when there is no
                        // view model or no text; a value such as "Say hi" makes it VISIBLE.
                        mHintTextGetValueJavaLangObjectIsEmpty = android.text.TextUtils.isEmpty(mHintTextGetValue);
                        if((dirtyFlags & 0x580L) != 0) {
                                if(mHintTextGetValueJavaLangObjectIsEmpty) {
                                        dirtyFlags |= 0x40000L;
                                }
                                else {
                                        dirtyFlags |= 0x20000L;
                                }
                        }

                            // mHintTextGetValueJavaLangObjectIsEmpty?View.GONE:View.VISIBLE
                            mHintTextGetValueJavaLangObjectIsEmptyViewGONEViewVISIBLE = ((mHintTextGetValueJavaLangObjectIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    }
                }

        // Listeners are attached only on a full invalidation. They never change and read actions
        // at click time, so attaching them once is enough.
        if ((dirtyFlags & 0x400L) != 0) {

            this.btnEmoji.setOnClickListener(mReplyClickListener);
            this.btnReply.setOnClickListener(mSendClickListener);
            this.btnSend.setOnClickListener(mVoiceClickListener);
        }

        // Each apply step tests the same mask as its compute step, so a view is only touched when
        // its value was recomputed in this pass.
        if ((dirtyFlags & 0x502L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.btnEmoji, emojiIconRes);
        }
        if ((dirtyFlags & 0x501L) != 0) {

            this.emotionPanel.setVisibility(mGroupEmojiVisibleGetValueBooleanViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x520L) != 0) {

            this.inputExtPanel.getRoot().setVisibility(inputExtPanelVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x540L) != 0) {

            this.btnReply.setVisibility(mReplyPanelVisibleGetValueBooleanViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x510L) != 0) {

            this.btnSend.setVisibility(mSendEnabledGetValueBooleanViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x580L) != 0) {

            // The text is set even when the view is hidden, so a gone tvHint holds the null or
            // empty text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvHint, mHintTextGetValue);
            this.tvHint.setVisibility(mHintTextGetValueJavaLangObjectIsEmptyViewGONEViewVISIBLE);
        }
        // The included bindings run last, after this layout's own views, and make their own dirty
        // checks.
        executeBindingsOn(replyPanel);
        executeBindingsOn(inputExtPanel);
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // actions
        com.renlaro.app.im.message.sendbar.SendBarActions actions = null;
        // actions != null
        boolean actionsJavaLangObjectNull = false;



        // sourceId is the id each SendBarClickListener was built with. actions is read at click
        // time, and while it is null the click does nothing.
        switch(sourceId) {
            case 1: {
                // actions
                actions = this.actions;

                // actions != null
                actionsJavaLangObjectNull = (actions) != (null);
                if (actionsJavaLangObjectNull) {



                    actions.onEmojiButtonClick();
                }
                break;
            }
            case 2: {
                // actions
                actions = this.actions;

                // actions != null
                actionsJavaLangObjectNull = (actions) != (null);
                if (actionsJavaLangObjectNull) {



                    actions.onReplyButtonClick();
                }
                break;
            }
            case 3: {
                // actions
                actions = this.actions;

                // actions != null
                actionsJavaLangObjectNull = (actions) != (null);
                if (actionsJavaLangObjectNull) {



                    actions.onSendButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
