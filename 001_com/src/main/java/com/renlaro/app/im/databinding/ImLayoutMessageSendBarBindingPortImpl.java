/*
 * Connects the send bar's views to a view model and a click handler. Setters and LiveData change
 * callbacks set bits in a dirty mask and request a rebind. executeBindings later reads and clears
 * that mask, then recomputes only the view values whose bit group is set. Five Boolean LiveData
 * values and one String LiveData from the view model drive the emotion panel, the input extension
 * panel, the primary, secondary and hint views, and the emoji button background. Five click
 * listeners route taps back to the presenter through onItemClick. The two included layouts, the
 * reply panel and the input extension panel, are invalidated, given the lifecycle owner and
 * rebound together with this one.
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

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.message.sendbar.PanelController;
import com.renlaro.app.im.message.sendbar.SendBarViewModel;
import com.renlaro.app.im.message.view.ImVoiceButton;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.uikit.CustomMenuEditText;
import com.renlaro.app.libraries.uikit.DrawableCenterTextView;
import com.renlaro.messageapi.widget.EmotionPanelView;

/**
 * Binds the send bar layout to a SendBarViewModel and PanelController. Each bit of mDirtyFlags
 * marks one source that changed, and executeBindings only touches the views that depend on the set
 * bits. Bits 0x1 to 0x80 are the local fields in onFieldChange order, 0x100 is the view model,
 * 0x200 the presenter, and 0x400 means bind everything.
 */
public class ImLayoutMessageSendBarBindingPortImpl extends ImLayoutMessageSendBarBinding implements ItemClickBinder.ItemClickListener {

    /**
     * Sized 14 to match the number of slots mapBindings fills. The static block below registers
     * which included layouts go where.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(14);
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The reply panel is included inside slot 0, the root bar, and its binding lands in slot
        // 9. The input extension panel is included inside slot 7, the container, and lands in slot
        // 10.
        includes.setIncludes(0, new String[] {"im_layout_message_send_bar_reply_panel"}, new int[] {9}, new int[] {
            R.layout.im_layout_message_send_bar_reply_panel});
        includes.setIncludes(7, new String[] {"im_layout_message_input_ext_panel"}, new int[] {10}, new int[] {
            R.layout.im_layout_message_input_ext_panel});
        // Views with an id but no binding expression get fixed slots 11 to 13, so the constructor
        // can read them from the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_text, 11);
        sViewsWithIds.put(R.id.btn_to_multi_img, 12);
        sViewsWithIds.put(R.id.btn_game, 13);
    }

    /**
     * Starts with all bits set, but the constructor's call to invalidateAll replaces it with 0x400
     * before any binding runs. Every read and write is done under this object's monitor.
     */
    private long mDirtyFlags = -1;

    /**
     * These three views are held here rather than in the base class, taken from slots 4, 5 and 6
     * of the bindings array.
     */
    @NonNull
    private final Button btnSecondary;

    @NonNull
    private final Button btnPrimary;

    @NonNull
    private final DrawableCenterTextView btnHint;

    /**
     * Each callback is an ItemClickBinder carrying its own id, and onItemClick uses that id to
     * pick the presenter method. Ids 1 to 5 go to the voice, add, emoji, secondary and primary
     * buttons.
     */
    @Nullable
    private final View.OnClickListener mClickCallback2;

    @Nullable
    private final View.OnClickListener mClickCallback1;

    @Nullable
    private final View.OnClickListener mClickCallback5;

    @Nullable
    private final View.OnClickListener mClickCallback4;

    @Nullable
    private final View.OnClickListener mClickCallback3;

    public ImLayoutMessageSendBarBindingPortImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 14-slot array from the include and id
        // tables above. The private constructor then unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, includes, sViewsWithIds));
    }

    private ImLayoutMessageSendBarBindingPortImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the count of local observable fields, matching the eight cases of
        // onFieldChange. Each view argument is taken from a fixed slot of the array.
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
        // Clearing the tags removes the markers that mapBindings used to find these views.
        this.btnEmoji.setTag(null);
        this.btnAdd.setTag(null);
        this.btnVoice.setTag(null);
        this.emotionPanel.setTag(null);
        this.rootBar.setTag(null);
        this.btnSecondary = (Button) bindings[4];
        this.btnSecondary.setTag(null);
        this.btnPrimary = (Button) bindings[5];
        this.btnPrimary.setTag(null);
        this.btnHint = (DrawableCenterTextView) bindings[6];
        this.btnHint.setTag(null);
        this.container.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mClickCallback2 = new ItemClickBinder(this, 2);
        mClickCallback1 = new ItemClickBinder(this, 1);
        mClickCallback5 = new ItemClickBinder(this, 5);
        mClickCallback4 = new ItemClickBinder(this, 4);
        mClickCallback3 = new ItemClickBinder(this, 3);
        // Forces the first executeBindings to compute every view value and attach the click
        // listeners. Listeners are attached only when bit 0x400 is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing is enough, because 0x400 is part of every mask that
            // executeBindings checks.
            mDirtyFlags = 0x400L;
        }
        // Included bindings keep their own dirty state, so each one must be invalidated
        // separately.
        replyPanel.invalidateAll();
        inputExtPanel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work in either included layout also counts, so a caller checking this
            // binding sees nested changes too.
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
        boolean variableSet = true;
        // Returns false for any id other than these two, telling the caller the variable does not
        // belong to this layout.
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setViewModel((SendBarViewModel) variable);
        } else if (ImStatusCodes.STATUS_ONE == variableId) {
            setPresenter((PanelController) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SendBarViewModel ViewModel) {
        // Bit 0x100 is in every value mask, so a new view model recomputes all six view values and
        // re-registers every LiveData observer. A null view model is accepted: each LiveData then
        // reads as null, so the Booleans become false and the text becomes null.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        super.requestRebind();
    }

    @Override
    public void setPresenter(@Nullable PanelController Presenter) {
        // Only bit 0x200 is set, and no mask read in executeBindings includes it. The presenter is
        // only read in onItemClick when a click happens, so changing it needs no view update.
        this.presenter = Presenter;
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passed on to both included layouts so their LiveData observers follow the same lifecycle
        // owner.
        super.setLifecycleOwner(lifecycleOwner);
        this.replyPanel.setLifecycleOwner(lifecycleOwner);
        this.inputExtPanel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration in executeBindings.
        // Slots 0, 1, 4, 5, 6 and 7 hold view model LiveData, and cases 2 and 3 receive the
        // included bindings. Each handler ORs in bit 1 << localFieldId, so slot 5 sets 0x20.
        // Returning true asks for a rebind.
        switch (localFieldId) {
            case 0:
                return onFirstFlagChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return onSecondFlagChanged((LiveData<Boolean>) object, fieldId);
            case 2:
                return onReplyPanelChanged((ImLayoutMessageSendBarReplyPanelBinding) object, fieldId);
            case 3:
                return onInputExtPanelChanged((ImLayoutMessageInputExtPanelBinding) object, fieldId);
            case 4:
                return onThirdFlagChanged((LiveData<Boolean>) object, fieldId);
            case 5:
                return onFourthFlagChanged((LiveData<Boolean>) object, fieldId);
            case 6:
                return onFifthFlagChanged((LiveData<Boolean>) object, fieldId);
            case 7:
                return onTextChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onFirstFlagChanged(LiveData<Boolean> firstFlag, int fieldId) {
        // Only the field id STATUS_ZERO dirties the view. Any other id returns false, and no
        // rebind follows from it.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onSecondFlagChanged(LiveData<Boolean> secondFlag, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onReplyPanelChanged(ImLayoutMessageSendBarReplyPanelBinding replyPanel, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onInputExtPanelChanged(ImLayoutMessageInputExtPanelBinding inputExtPanel, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onThirdFlagChanged(LiveData<Boolean> thirdFlag, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onFourthFlagChanged(LiveData<Boolean> fourthFlag, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onFifthFlagChanged(LiveData<Boolean> fifthFlag, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onTextChanged(LiveData<String> text, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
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
            // The mask is copied and zeroed under the lock. A change that arrives during this pass
            // sets fresh bits for the next pass instead of being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read once into locals, so the whole pass works on the same view model
        // even if a setter runs meanwhile.
        SendBarViewModel viewModel = this.viewModel;
        PanelController presenter = this.presenter;
        // These defaults are used only when a group's bit is clear. In that case the matching
        // setter below is skipped too, so a default never reaches a view.
        int emotionPanelVisibility = 0;
        Drawable btnEmojiBackground = null;
        int btnPrimaryVisibility = 0;
        int inputExtPanelRootVisibility = 0;
        int btnSecondaryVisibility = 0;
        String hintText = null;
        int btnHintVisibility = 0;

        // 0x5f3 is the union of the six value masks below. Each mask is that LiveData's own bit
        // plus 0x100 (view model replaced) plus 0x400 (bind all). For example, 0x501 = 0x400 |
        // 0x100 | 0x1 fires on the first bind, on a new view model, or when the emoji LiveData
        // changes.
        if ((dirtyFlags & 0x5f3L) != 0) {

            if ((dirtyFlags & 0x501L) != 0) {
                LiveData<Boolean> firstFlag = null;
                if (viewModel != null) {
                    firstFlag = viewModel.getEmojiEnabled();
                }
                // Re-registering slot 0 moves the observer to the current LiveData, or drops it on
                // null. A later change to its value then arrives in onFieldChange case 0.
                updateLiveDataRegistration(0, firstFlag);

                // safeUnbox turns a missing LiveData or a null value into false, so the emotion
                // panel is GONE until getEmojiEnabled holds true.
                boolean firstFlagValue = safeUnbox(firstFlag != null ? firstFlag.getValue() : null);
                if ((dirtyFlags & 0x501L) != 0) {
                    if (firstFlagValue) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                emotionPanelVisibility = firstFlagValue ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x502L) != 0) {
                LiveData<Boolean> secondFlag = null;
                if (viewModel != null) {
                    secondFlag = viewModel.getInputEnabled();
                }
                updateLiveDataRegistration(1, secondFlag);

                boolean secondFlagValue = safeUnbox(secondFlag != null ? secondFlag.getValue() : null);
                if ((dirtyFlags & 0x502L) != 0) {
                    if (secondFlagValue) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                int newDrawable;
                // True picks the emoji icon and false the keyboard icon. With no view model the
                // value is false, so the keyboard icon shows.
                if (secondFlagValue) {
                    newDrawable = R.drawable.cg_inputbar_emoji_icon;
                } else {
                    newDrawable = R.drawable.cg_inputbar_keyboard_icon;
                }
                btnEmojiBackground = getDrawableFromResource(this.btnEmoji, newDrawable);
            }

            if ((dirtyFlags & 0x510L) != 0) {
                LiveData<Boolean> thirdFlag = null;
                if (viewModel != null) {
                    thirdFlag = viewModel.getKeyboardVisible();
                }
                updateLiveDataRegistration(4, thirdFlag);

                boolean thirdFlagValue = safeUnbox(thirdFlag != null ? thirdFlag.getValue() : null);
                if ((dirtyFlags & 0x510L) != 0) {
                    if (thirdFlagValue) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                // The primary button is visible only while getKeyboardVisible holds true.
                btnPrimaryVisibility = thirdFlagValue ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x520L) != 0) {
                LiveData<Boolean> fourthFlag = null;
                if (viewModel != null) {
                    fourthFlag = viewModel.getVoiceEnabled();
                }
                updateLiveDataRegistration(5, fourthFlag);

                boolean fourthFlagValue = safeUnbox(fourthFlag != null ? fourthFlag.getValue() : null);
                if ((dirtyFlags & 0x520L) != 0) {
                    if (fourthFlagValue) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                // This value drives the root view of the included input extension panel, not a
                // view of this layout.
                inputExtPanelRootVisibility = fourthFlagValue ? View.VISIBLE : View.GONE;
            }

            if ((dirtyFlags & 0x580L) != 0) {
                LiveData<String> text = null;
                if (viewModel != null) {
                    text = viewModel.getDraftText();
                }
                updateLiveDataRegistration(7, text);

                // The draft text is copied unchanged into the hint view.
                hintText = text != null ? text.getValue() : null;

                // TextUtils.isEmpty treats null and zero-length text alike, so both hide the hint
                // view. Any other text shows it.
                boolean hintTextEmpty = TextUtils.isEmpty(hintText);
                if ((dirtyFlags & 0x580L) != 0) {
                    if (hintTextEmpty) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                btnHintVisibility = hintTextEmpty ? View.GONE : View.VISIBLE;
            }

            if ((dirtyFlags & 0x540L) != 0) {
                LiveData<Boolean> fifthFlag = null;
                if (viewModel != null) {
                    fifthFlag = viewModel.getMuted();
                }
                updateLiveDataRegistration(6, fifthFlag);

                boolean fifthFlagValue = safeUnbox(fifthFlag != null ? fifthFlag.getValue() : null);
                if ((dirtyFlags & 0x540L) != 0) {
                    if (fifthFlagValue) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // The secondary button is visible only while getMuted holds true.
                btnSecondaryVisibility = fifthFlagValue ? View.VISIBLE : View.GONE;
            }
        }
        // The listeners are fixed objects and are attached only on a full bind. The presenter they
        // lead to is looked up at click time.
        if ((dirtyFlags & 0x400L) != 0) {
            this.btnEmoji.setOnClickListener(mClickCallback3);
            this.btnAdd.setOnClickListener(mClickCallback2);
            this.btnVoice.setOnClickListener(mClickCallback1);
            this.btnPrimary.setOnClickListener(mClickCallback5);
            this.btnSecondary.setOnClickListener(mClickCallback4);
        }
        // Each setter is guarded by the same mask that computed its value, so a view is written
        // only when its local was computed in this pass.
        if ((dirtyFlags & 0x502L) != 0) {
            ViewBindingAdapter.setBackground(this.btnEmoji, btnEmojiBackground);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            this.emotionPanel.setVisibility(emotionPanelVisibility);
        }
        if ((dirtyFlags & 0x520L) != 0) {
            this.inputExtPanel.getRoot().setVisibility(inputExtPanelRootVisibility);
        }
        if ((dirtyFlags & 0x580L) != 0) {
            TextViewBindingAdapter.setText(this.btnHint, hintText);
            this.btnHint.setVisibility(btnHintVisibility);
        }
        if ((dirtyFlags & 0x510L) != 0) {
            this.btnPrimary.setVisibility(btnPrimaryVisibility);
        }
        if ((dirtyFlags & 0x540L) != 0) {
            this.btnSecondary.setVisibility(btnSecondaryVisibility);
        }
        // The included layouts are rebound within this pass, each according to its own dirty
        // state.
        executeBindingsOn(replyPanel);
        executeBindingsOn(inputExtPanel);
    }

    @Override
    public final void onItemClick(int i, View view) {
        // i is the id given to the ItemClickBinder: 1 voice, 2 add, 3 emoji, 4 secondary, 5
        // primary. A null presenter turns the click into a no-op.
        switch (i) {
        case 2:
        {
            PanelController presenter = this.presenter;
            if (presenter != null) {
                presenter.onAddClick();
            }
            break;
        }
        case 1:
        {
            PanelController presenter = this.presenter;
            if (presenter != null) {
                presenter.onVoiceClick();
            }
            break;
        }
        case 5:
        {
            PanelController presenter = this.presenter;
            if (presenter != null) {
                presenter.onSendClick();
            }
            break;
        }
        case 4:
        {
            PanelController presenter = this.presenter;
            if (presenter != null) {
                presenter.onVoiceToggleClick();
            }
            break;
        }
        case 3:
        {
            PanelController presenter = this.presenter;
            if (presenter != null) {
                presenter.onEmojiClick();
            }
            break;
        }
        }
    }
}
