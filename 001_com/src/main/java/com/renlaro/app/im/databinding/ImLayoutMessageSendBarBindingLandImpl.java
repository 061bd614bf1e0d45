/*
 * Connects the landscape send bar views to a SendBarViewModel and a PanelController. Six LiveData
 * values from the view model set the visibility of the emotion panel, send button, voice toggle
 * and input extension panel, the emoji button's background, and the send hint text. Five buttons
 * forward their clicks to the presenter through onItemClick. Setters and LiveData change callbacks
 * only set bits in mDirtyFlags and request a rebind; executeBindings later takes a snapshot of
 * those bits, updates just the views whose inputs changed, then runs the two included bindings.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaro.app.im.BR;
import com.renlaro.app.im.message.sendbar.PanelController;
import com.renlaro.app.im.message.sendbar.SendBarViewModel;
import com.renlaro.app.im.message.view.ImVoiceButton;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.uikit.CustomMenuEditText;
import com.renlaro.app.libraries.uikit.DrawableCenterTextView;
import com.renlaro.messageapi.widget.EmotionPanelView;

/**
 * This object is also the click listener target: each ItemClickBinder built in the constructor
 * carries it and a callback id.
 */
public class ImLayoutMessageSendBarBindingLandImpl extends ImLayoutMessageSendBarBinding implements ItemClickBinder.ItemClickListener {

    /**
     * Include table: the reply panel is included in view 0 as slot 9, and the input extension
     * panel in view 7 as slot 10.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * These views are found by id rather than by binding tag, and are mapped to slots 11, 12 and
     * 13.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final Button btnSend;
    @NonNull
    private final Button btnVoiceToggle;
    /**
     * Shows the view model's draft text and is hidden when that text is null or has zero length.
     */
    @NonNull
    private final DrawableCenterTextView tvSendHint;

    /**
     * The number in each listener name matches the id passed to its ItemClickBinder and the case
     * in onItemClick. For example, mCallback5 is set on btnVoiceToggle, and case 5 calls
     * onVoiceToggleClick.
     */
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    /**
     * Bit set of pending changes: bits 0 to 7 are the eight observed fields, 0x100 is the view
     * model, 0x200 the presenter and 0x400 a full rebind. It is read and written only under
     * synchronized(this). It starts at -1 (all bits) until the constructor's invalidateAll sets it
     * to 0x400.
     */
    private long mDirtyFlags = -1L;


    static {
        // Fourteen slots, matching the indices 0 to 13 used by the constructor's casts.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"im_layout_message_send_bar_reply_panel"}, new int[]{9}, new int[]{R.layout.im_layout_message_send_bar_reply_panel});
        sIncludes.setIncludes(7, new String[]{"im_layout_message_input_ext_panel"}, new int[]{10}, new int[]{R.layout.im_layout_message_input_ext_panel});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_text, 11);
        sViewsWithIds.put(R.id.btn_to_multi_img, 12);
        sViewsWithIds.put(R.id.btn_game, 13);
    }


    public ImLayoutMessageSendBarBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a 14-element array with views and included
        // bindings by index; the private constructor then casts each entry.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ImLayoutMessageSendBarBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the local field count, matching the ids 0 to 7 handled in onFieldChange.
        super(bindingComponent, root, 8
            , (Button) bindings[3]
            , (Button) bindings[13]
            , (Button) bindings[2]
            , (ImageView) bindings[12]
            , (ImVoiceButton) bindings[1]
            , (EmotionPanelView) bindings[8]
            , (CustomMenuEditText) bindings[11]
            , (LinearLayout) bindings[0]
            , (ImLayoutMessageSendBarReplyPanelBinding) bindings[9]
            , (ImLayoutMessageInputExtPanelBinding) bindings[10]
            , (FrameLayout) bindings[7]
        );
        // Clears the tags that mapBindings used to locate these views.
        this.btnEmoji.setTag(null);
        this.btnAdd.setTag(null);
        this.btnVoice.setTag(null);
        this.emotionPanel.setTag(null);
        this.rootBar.setTag(null);
        this.btnSend = (Button) bindings[4];
        this.btnSend.setTag(null);
        this.btnVoiceToggle = (Button) bindings[5];
        this.btnVoiceToggle.setTag(null);
        this.tvSendHint = (DrawableCenterTextView) bindings[6];
        this.tvSendHint.setTag(null);
        this.container.setTag(null);
        // Links the root view to this binding so that DataBindingUtil can find the binding from
        // the view.
        setRootTag(root);
        // listeners
        mCallback5 = new ItemClickBinder(this, 5);
        mCallback3 = new ItemClickBinder(this, 3);
        mCallback4 = new ItemClickBinder(this, 4);
        mCallback1 = new ItemClickBinder(this, 1);
        mCallback2 = new ItemClickBinder(this, 2);
        // Schedules the first full pass. That pass is what attaches the click listeners, because
        // they are set only when bit 0x400 is dirty.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x400 alone forces every branch of executeBindings, because
            // every mask tested there includes it.
            mDirtyFlags = 0x400L;
        }
        // The included bindings are invalidated too, so they also redo all of their bindings.
        replyPanel.invalidateAll();
        inputExtPanel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked under the lock; the included bindings are asked only after the
            // lock is released.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Routes a variable by its generated BR id. An unknown id returns false, and a value of
        // the wrong type fails the cast with a ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((SendBarViewModel) variable);
        } else {
            if (BR.presenter != variableId) {
                return false;
            }
            setPresenter((PanelController) variable);
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable SendBarViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x100 makes the next pass re-read all six LiveData from the new view model and
            // move the observers to them.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules a pass rather than binding now, so several setter calls in a row lead to a
        // single pass.
        super.requestRebind();
    }

    @Override
    public void setPresenter(@Nullable PanelController presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // No mask in executeBindings tests 0x200 on its own. The presenter is read at click
            // time in onItemClick, so swapping it needs no view update.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the owner to both included bindings so that their LiveData are observed with the
        // same owner.
        super.setLifecycleOwner(lifecycleOwner);
        replyPanel.setLifecycleOwner(lifecycleOwner);
        inputExtPanel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case marks bit 1 << localFieldId (for example, id 5 marks 0x20); an unknown id
        // reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelShowEmotionPanel((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelShowEmojiIcon((LiveData<Boolean>) object, fieldId);
            case 2:
                return onChangeReplyPanel((ImLayoutMessageSendBarReplyPanelBinding) object, fieldId);
            case 3:
                return onChangeInputExtPanel((ImLayoutMessageInputExtPanelBinding) object, fieldId);
            case 4:
                return onChangeViewModelShowVoiceToggle((LiveData<Boolean>) object, fieldId);
            case 5:
                return onChangeViewModelShowInputExtPanel((LiveData<Boolean>) object, fieldId);
            case 6:
                return onChangeViewModelShowSendButton((LiveData<Boolean>) object, fieldId);
            case 7:
                return onChangeViewModelHintText((LiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelShowEmotionPanel(LiveData<Boolean> viewModelShowEmotionPanel, int fieldId) {
        // Only a whole-object change (BR._all) counts. Returning true tells the base class that a
        // rebind is needed.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowEmojiIcon(LiveData<Boolean> viewModelShowEmojiIcon, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks 0x4 when the included reply panel reports a change. The reply panel's own bindings run
     * at the end of every pass regardless.
     */
    private boolean onChangeReplyPanel(ImLayoutMessageSendBarReplyPanelBinding replyPanel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeInputExtPanel(ImLayoutMessageInputExtPanelBinding inputExtPanel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowVoiceToggle(LiveData<Boolean> viewModelShowVoiceToggle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowInputExtPanel(LiveData<Boolean> viewModelShowInputExtPanel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelShowSendButton(LiveData<Boolean> viewModelShowSendButton, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelHintText(LiveData<String> viewModelHintText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes the flags and clears them in one locked step. Changes made while this pass
            // runs then set fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelShowEmotionPanelViewVISIBLEViewGONE = 0;
        LiveData<Boolean> viewModelShowEmotionPanel = null;
        boolean viewModelShowEmotionPanelGetValue = false;
        Drawable btnEmojiBackground = null;
        LiveData<Boolean> viewModelShowEmojiIcon = null;
        boolean viewModelShowEmojiIconGetValue = false;
        int viewModelShowVoiceToggleViewVISIBLEViewGONE = 0;
        LiveData<Boolean> viewModelShowVoiceToggle = null;
        boolean viewModelShowVoiceToggleGetValue = false;
        int viewModelShowInputExtPanelViewVISIBLEViewGONE = 0;
        LiveData<Boolean> viewModelShowInputExtPanel = null;
        boolean viewModelShowInputExtPanelGetValue = false;
        // The fields are copied to locals so the whole pass uses one view model and one presenter,
        // even if a setter runs meanwhile.
        SendBarViewModel viewModel = this.viewModel;
        int viewModelShowSendButtonViewVISIBLEViewGONE = 0;
        LiveData<Boolean> viewModelShowSendButton = null;
        boolean viewModelShowSendButtonGetValue = false;
        PanelController presenter = this.presenter;
        int viewModelHintTextEmptyViewGONEViewVISIBLE = 0;
        boolean viewModelHintTextEmpty = false;
        String viewModelHintTextGetValue = null;
        LiveData<String> viewModelHintText = null;

        // 0x5f3 covers bits 0, 1, 4, 5, 6 and 7 plus 0x100 and 0x400; if none of them is set, no
        // LiveData is read in this pass.
        if ((0x5f3L & dirtyFlags) != 0) {

            // 0x501 means its own LiveData changed (0x1), a new view model was set (0x100), or a
            // full rebind is due (0x400).
            if ((dirtyFlags & 0x501L) != 0) {
                if (viewModel != null) {
                    // The emotion panel's visibility follows getEmojiEnabled.
                    viewModelShowEmotionPanel = viewModel.getEmojiEnabled();
                }
                // Moves the observer for field 0 to the current LiveData. When the LiveData is
                // null the old observer is dropped, so a replaced or removed view model stops
                // driving the panel.
                updateLiveDataRegistration(0, viewModelShowEmotionPanel);
                // safeUnbox turns a null Boolean into false, so a missing view model or an unset
                // value hides the panel.
                viewModelShowEmotionPanelGetValue = ViewDataBinding.safeUnbox(viewModelShowEmotionPanel != null ? viewModelShowEmotionPanel.getValue() : null);
                if ((dirtyFlags & 0x501L) != 0) {
                    if (viewModelShowEmotionPanelGetValue) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                viewModelShowEmotionPanelViewVISIBLEViewGONE = viewModelShowEmotionPanelGetValue ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x502L) != 0) {
                if (viewModel != null) {
                    // The emoji button's background follows getInputEnabled: true picks the emoji
                    // icon, while false or null picks the keyboard icon.
                    viewModelShowEmojiIcon = viewModel.getInputEnabled();
                }
                updateLiveDataRegistration(1, viewModelShowEmojiIcon);
                viewModelShowEmojiIconGetValue = ViewDataBinding.safeUnbox(viewModelShowEmojiIcon != null ? viewModelShowEmojiIcon.getValue() : null);
                if ((dirtyFlags & 0x502L) != 0) {
                    if (viewModelShowEmojiIconGetValue) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                btnEmojiBackground = viewModelShowEmojiIconGetValue
                    ? getDrawableFromResource(this.btnEmoji, R.drawable.cg_inputbar_emoji_icon)
                    : getDrawableFromResource(this.btnEmoji, R.drawable.cg_inputbar_keyboard_icon);
            }
            if ((dirtyFlags & 0x510L) != 0) {
                if (viewModel != null) {
                    // The voice toggle's visibility follows getMuted.
                    viewModelShowVoiceToggle = viewModel.getMuted();
                }
                updateLiveDataRegistration(4, viewModelShowVoiceToggle);
                viewModelShowVoiceToggleGetValue = ViewDataBinding.safeUnbox(viewModelShowVoiceToggle != null ? viewModelShowVoiceToggle.getValue() : null);
                if ((dirtyFlags & 0x510L) != 0) {
                    if (viewModelShowVoiceToggleGetValue) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                viewModelShowVoiceToggleViewVISIBLEViewGONE = viewModelShowVoiceToggleGetValue ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x520L) != 0) {
                if (viewModel != null) {
                    // The input extension panel's visibility follows getVoiceEnabled.
                    viewModelShowInputExtPanel = viewModel.getVoiceEnabled();
                }
                updateLiveDataRegistration(5, viewModelShowInputExtPanel);
                viewModelShowInputExtPanelGetValue = ViewDataBinding.safeUnbox(viewModelShowInputExtPanel != null ? viewModelShowInputExtPanel.getValue() : null);
                if ((dirtyFlags & 0x520L) != 0) {
                    if (viewModelShowInputExtPanelGetValue) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                viewModelShowInputExtPanelViewVISIBLEViewGONE = viewModelShowInputExtPanelGetValue ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x540L) != 0) {
                if (viewModel != null) {
                    // The send button's visibility follows getKeyboardVisible.
                    viewModelShowSendButton = viewModel.getKeyboardVisible();
                }
                updateLiveDataRegistration(6, viewModelShowSendButton);
                viewModelShowSendButtonGetValue = ViewDataBinding.safeUnbox(viewModelShowSendButton != null ? viewModelShowSendButton.getValue() : null);
                if ((dirtyFlags & 0x540L) != 0) {
                    if (viewModelShowSendButtonGetValue) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                viewModelShowSendButtonViewVISIBLEViewGONE = viewModelShowSendButtonGetValue ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x580L) != 0) {
                if (viewModel != null) {
                    // The send hint's text comes from getDraftText.
                    viewModelHintText = viewModel.getDraftText();
                }
                updateLiveDataRegistration(7, viewModelHintText);
                if (viewModelHintText != null) {
                    viewModelHintTextGetValue = viewModelHintText.getValue();
                }
                // isEmpty is true for both null and zero-length text. For example, a draft of "hi"
                // gives VISIBLE, while null gives GONE.
                viewModelHintTextEmpty = TextUtils.isEmpty(viewModelHintTextGetValue);
                if ((dirtyFlags & 0x580L) != 0) {
                    if (viewModelHintTextEmpty) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                // the hint is shown only when it has text
                viewModelHintTextEmptyViewGONEViewVISIBLE = viewModelHintTextEmpty ? View.GONE : View.VISIBLE;
            }
        }
        // The listeners are set only on a full rebind and depend on no variable, because
        // onItemClick looks up the presenter when the click happens.
        if ((0x400L & dirtyFlags) != 0) {
            this.btnEmoji.setOnClickListener(mCallback3);
            this.btnAdd.setOnClickListener(mCallback2);
            this.btnVoice.setOnClickListener(mCallback1);
            this.btnSend.setOnClickListener(mCallback4);
            this.btnVoiceToggle.setOnClickListener(mCallback5);
        }
        if ((0x502L & dirtyFlags) != 0) {
            // Applies the drawable chosen above; the same 0x502 mask guarantees that the branch
            // computing it ran.
            ViewBindingAdapter.setBackground(this.btnEmoji, btnEmojiBackground);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            this.emotionPanel.setVisibility(viewModelShowEmotionPanelViewVISIBLEViewGONE);
        }
        if ((0x520L & dirtyFlags) != 0) {
            // The included panel is shown or hidden through its root view.
            this.inputExtPanel.getRoot().setVisibility(viewModelShowInputExtPanelViewVISIBLEViewGONE);
        }
        if ((0x540L & dirtyFlags) != 0) {
            this.btnSend.setVisibility(viewModelShowSendButtonViewVISIBLEViewGONE);
        }
        if ((0x510L & dirtyFlags) != 0) {
            this.btnVoiceToggle.setVisibility(viewModelShowVoiceToggleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x580L) != 0) {
            // Text and visibility are set together, so a null draft leaves the hint both cleared
            // and GONE.
            TextViewBindingAdapter.setText(this.tvSendHint, viewModelHintTextGetValue);
            this.tvSendHint.setVisibility(viewModelHintTextEmptyViewGONEViewVISIBLE);
        }
        // The included bindings run on every pass, whatever bits were dirty here.
        executeBindingsOn(replyPanel);
        executeBindingsOn(inputExtPanel);
    }

    // callbacks
    @Override
    public final void onItemClick(int callbackId, View view) {
        // localize variables for thread safety
        // presenter
        PanelController presenter = this.presenter;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;

        // callbackId selects the button: 1 voice, 2 add, 3 emoji, 4 send, 5 voice toggle. Each
        // case calls the matching presenter method only when a presenter is set, so clicks before
        // setPresenter do nothing.
        switch (callbackId) {
            case 1: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onVoiceClick();
                }
                break;
            }
            case 2: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onAddClick();
                }
                break;
            }
            case 3: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onEmojiClick();
                }
                break;
            }
            case 4: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onSendClick();
                }
                break;
            }
            case 5: {

                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {


                    presenter.onVoiceToggleClick();
                }
                break;
            }
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): viewModel.showEmotionPanel
        flag 1 (0x2L): viewModel.showEmojiIcon
        flag 2 (0x4L): replyPanel
        flag 3 (0x8L): inputExtPanel
        flag 4 (0x10L): viewModel.showVoiceToggle
        flag 5 (0x20L): viewModel.showInputExtPanel
        flag 6 (0x40L): viewModel.showSendButton
        flag 7 (0x80L): viewModel.hintText
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): presenter
        flag 10 (0x400L): null
        flag 11 (0x800L): viewModel.showEmotionPanel ? View.VISIBLE : View.GONE
        flag 12 (0x1000L): viewModel.showEmotionPanel ? View.VISIBLE : View.GONE
        flag 13 (0x2000L): viewModel.showEmojiIcon ? cg_inputbar_emoji_icon : cg_inputbar_keyboard_icon
        flag 14 (0x4000L): viewModel.showEmojiIcon ? cg_inputbar_emoji_icon : cg_inputbar_keyboard_icon
        flag 15 (0x8000L): viewModel.showSendButton ? View.VISIBLE : View.GONE
        flag 16 (0x10000L): viewModel.showSendButton ? View.VISIBLE : View.GONE
        flag 17 (0x20000L): TextUtils.isEmpty(viewModel.hintText) ? View.GONE : View.VISIBLE
        flag 18 (0x40000L): TextUtils.isEmpty(viewModel.hintText) ? View.GONE : View.VISIBLE
        flag 19 (0x80000L): viewModel.showInputExtPanel ? View.VISIBLE : View.GONE
        flag 20 (0x100000L): viewModel.showInputExtPanel ? View.VISIBLE : View.GONE
        flag 21 (0x200000L): viewModel.showVoiceToggle ? View.VISIBLE : View.GONE
        flag 22 (0x400000L): viewModel.showVoiceToggle ? View.VISIBLE : View.GONE
    flag mapping end*/
}
