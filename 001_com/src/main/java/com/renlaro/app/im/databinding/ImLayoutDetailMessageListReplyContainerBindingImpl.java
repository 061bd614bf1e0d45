/*
 * Binds a BaseDetailContainerViewModel to a reply row: sender avatar, nickname and admin badge,
 * send time, source message summary and author, a visibility toggle for the source block, and a
 * sub-view placed into a frame. executeBindings reads six LiveData from the model, registers them
 * in local field slots 0 to 5, and writes only the views whose dirty mask matches, so a change in
 * one LiveData touches only its own views. Clicks on the root and on the avatar both come back
 * through onItemClick with ids 1 and 2, which forward the model's getMessageInfo value to the
 * listener. Dirty bits live in one long guarded by the instance lock.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.BR;
import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel;
import com.renlaro.app.im.util.BindAdapterUtil;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.emoticon.emotion.EmotionTextView;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.MessageCenter;

/**
 * Implementing ItemClickListener lets the two ItemClickBinder objects made in the constructor call
 * back into onItemClick with their id.
 */
public class ImLayoutDetailMessageListReplyContainerBindingImpl extends ImLayoutDetailMessageListReplyContainerBinding implements ItemClickBinder.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * divider and reply_area have view ids but no expressions, so mapBindings places them by id in
     * slots 9 and 10, after the nine tagged views in slots 0 to 8.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 9);
        sViewsWithIds.put(R.id.reply_area, 10);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final ImageLoadView avatarView;
    @NonNull
    private final TextView nameView;
    @NonNull
    private final TextView badgeView;
    @NonNull
    private final RelativeLayout recallLayout;
    @NonNull
    private final EmotionTextView titleText;
    @NonNull
    private final EmotionTextView contentText;
    @NonNull
    private final FrameLayout subViewContainer;
    @NonNull
    private final TextView replyText;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener rootClickListener;
    /**
     * Attached to avatarView, not to the reply text; it reports event id 2.
     */
    @Nullable
    private final android.view.View.OnClickListener replyClickListener;

    public ImLayoutDetailMessageListReplyContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: nine tagged views plus the two views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ImLayoutDetailMessageListReplyContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of LiveData slots, matching cases 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6
            , (android.view.View) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarView = (com.renlaro.app.libraries.imageload.ImageLoadView) bindings[1];
        this.avatarView.setTag(null);
        this.nameView = (android.widget.TextView) bindings[2];
        this.nameView.setTag(null);
        this.badgeView = (android.widget.TextView) bindings[3];
        this.badgeView.setTag(null);
        this.recallLayout = (android.widget.RelativeLayout) bindings[4];
        this.recallLayout.setTag(null);
        this.titleText = (com.renlaro.app.libraries.emoticon.emotion.EmotionTextView) bindings[5];
        this.titleText.setTag(null);
        this.contentText = (com.renlaro.app.libraries.emoticon.emotion.EmotionTextView) bindings[6];
        this.contentText.setTag(null);
        this.subViewContainer = (android.widget.FrameLayout) bindings[7];
        this.subViewContainer.setTag(null);
        this.replyText = (android.widget.TextView) bindings[8];
        this.replyText.setTag(null);
        setRootTag(root);
        // listeners
        this.rootClickListener = new com.renlaro.app.libraries.channel.ItemClickBinder(this, 1);
        // Each binder carries its id, and onItemClick uses it to choose event 1 or event 2.
        this.replyClickListener = new com.renlaro.app.libraries.channel.ItemClickBinder(this, 2);
        // Marking everything dirty makes the first pass also attach the click listeners, which
        // happens only under the 0x100 bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x100; every group mask below contains 0x100, so all views are
                // rewritten and the click listeners are attached again.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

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
        // Accepts BR.viewModel and BR.listener only; any other id returns false so the caller
        // knows it was not used.
        if (BR.viewModel == variableId) {
            setViewModel((com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel) variable);
        }
        else if (BR.listener == variableId) {
            setListener((com.renlaro.app.libraries.channel.BaseDetailViewHolder.OnItemEventListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x40 lies in every group mask, so a new model causes all six LiveData to be re-read
            // and re-registered.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable com.renlaro.app.libraries.channel.BaseDetailViewHolder.OnItemEventListener Listener) {
        this.listener = Listener;
        synchronized(this) {
            // 0x80 lies in none of the group masks, so a new listener causes a rebind pass that
            // changes no view; the listener is read only when a click arrives.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers follow the registration order in executeBindings: 0 getUser, 1 getSendTime,
        // 2 getSourceMessage, 3 getSourceVisible, 4 getAnchorView, 5 getSourceUser. Returning true
        // asks the runtime to rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSender((android.arch.lifecycle.LiveData<com.renlaro.app.model.user.User>) object, fieldId);
            case 1 :
                return onChangeViewModelText((android.arch.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMessage((android.arch.lifecycle.LiveData<cn.gardero.im.core.entity.MessageInfo>) object, fieldId);
            case 3 :
                return onChangeViewModelRecalled((android.arch.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelSubView((android.arch.lifecycle.LiveData<android.view.View>) object, fieldId);
            case 5 :
                return onChangeViewModelUser((android.arch.lifecycle.LiveData<com.renlaro.app.model.user.User>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSender(android.arch.lifecycle.LiveData<com.renlaro.app.model.user.User> ViewModelSender, int fieldId) {
        // Only a whole-value change (BR._all) counts and sets bit 0x1; the other handlers do the
        // same with bits 0x2 to 0x20 in slot order.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelText(android.arch.lifecycle.LiveData<java.lang.String> ViewModelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessage(android.arch.lifecycle.LiveData<cn.gardero.im.core.entity.MessageInfo> ViewModelMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelRecalled(android.arch.lifecycle.LiveData<java.lang.Boolean> ViewModelRecalled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubView(android.arch.lifecycle.LiveData<android.view.View> ViewModelSubView, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }
    private boolean onChangeViewModelUser(android.arch.lifecycle.LiveData<com.renlaro.app.model.user.User> ViewModelUser, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change during this pass sets fresh bits for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSenderGetDisplayNickname = null;
        boolean viewModelSenderIsSuperAdmin = false;
        java.lang.String viewModelSenderAvatar = null;
        java.lang.String viewModelTextGetValue = null;
        int viewModelRecalledViewVISIBLEViewGONE = 0;
        android.view.View viewModelSubViewGetValue = null;
        java.lang.String viewModelUserGetDisplayNickname = null;
        java.lang.String viewModelMessageSummaryText = null;
        // Model and listener are read once into locals, so the whole pass works from one pair of
        // values.
        BaseDetailContainerViewModel ViewModel = viewModel;
        BaseDetailViewHolder.OnItemEventListener Listener = listener;
        MessageInfo viewModelMessageGetValue = null;
        LiveData<String> ViewModelText = null;
        int senderIsSuperAdminViewVISIBLEViewGONE = 0;
        LiveData<Boolean> ViewModelRecalled = null;
        LiveData<User> ViewModelUser = null;
        LiveData<User> ViewModelSender = null;
        LiveData<View> ViewModelSubView = null;
        User viewModelSenderGetValue = null;
        java.lang.Boolean viewModelRecalledGetValue = null;
        User viewModelUserGetValue = null;
        LiveData<MessageInfo> ViewModelMessage = null;

        // 0x17f holds every LiveData bit plus the model bit and invalidate-all, leaving out only
        // the listener bit 0x80, so a listener change skips all reads.
        if ((dirtyFlags & 0x17fL) != 0) {
                // Each group mask is the invalidate-all bit 0x100, the model bit 0x40 and one
                // LiveData bit, here 0x1 for getUser. Example: a getSourceUser change sets 0x20,
                // and 0x20 & 0x141 is 0, so this group and its views are skipped.
                if ((dirtyFlags & 0x141L) != 0) {
                        if (ViewModel != null) {
                            // read ViewModel.getUser()
                            ViewModelSender = ViewModel.getUser();
                        }
                        // Registering a null LiveData still clears the observer in slot 0, so
                        // after a model change updates from the previous model stop.
                        updateLiveDataRegistration(0, ViewModelSender);


                        if (ViewModelSender != null) {
                            // read ViewModel.getUser().getValue()
                            viewModelSenderGetValue = ViewModelSender.getValue();
                        }


                        // With no user value, avatar and nickname stay null and isSuperAdmin stays
                        // false, which hides the badge.
                        if (viewModelSenderGetValue != null) {
                            // read ViewModel.getUser().getValue().isSuperAdmin()
                            viewModelSenderIsSuperAdmin = viewModelSenderGetValue.isSuperAdmin();
                            // read ViewModel.getUser().getValue().avatar
                            viewModelSenderAvatar = viewModelSenderGetValue.avatar;
                            // read ViewModel.getUser().getValue().getDisplayNickname()
                            viewModelSenderGetDisplayNickname = viewModelSenderGetValue.getDisplayNickname();
                        }
                    // Records which branch the badge choice takes, in the local copy of the flags
                    // only.
                    if((dirtyFlags & 0x141L) != 0) {
                        if(viewModelSenderIsSuperAdmin) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }
                        // read ViewModel.getUser().getValue().isSuperAdmin() ? View.VISIBLE : View.GONE
                        senderIsSuperAdminViewVISIBLEViewGONE = ((viewModelSenderIsSuperAdmin) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x142 adds bit 0x2 for getSendTime, whose value goes unchanged into replyText.
                if ((dirtyFlags & 0x142L) != 0) {
                        if (ViewModel != null) {
                            // read ViewModel.getSendTime()
                            ViewModelText = ViewModel.getSendTime();
                        }
                        updateLiveDataRegistration(1, ViewModelText);


                        if (ViewModelText != null) {
                            // read ViewModel.getSendTime().getValue()
                            viewModelTextGetValue = ViewModelText.getValue();
                        }
                }
                // 0x144 adds bit 0x4 for getSourceMessage; its value, null included, goes through
                // MessageCenter.getSummaryText to give the text for contentText.
                if ((dirtyFlags & 0x144L) != 0) {
                        if (ViewModel != null) {
                            // read ViewModel.getSourceMessage()
                            ViewModelMessage = ViewModel.getSourceMessage();
                        }
                        updateLiveDataRegistration(2, ViewModelMessage);


                        if (ViewModelMessage != null) {
                            // read ViewModel.getSourceMessage().getValue()
                            viewModelMessageGetValue = ViewModelMessage.getValue();
                        }


                        // read MessageCenter.getSummaryText(ViewModel.getSourceMessage().getValue())
                        viewModelMessageSummaryText = MessageCenter.getSummaryText(viewModelMessageGetValue);
                }
                // 0x148 adds bit 0x8 for getSourceVisible, the flag that drives recallLayout.
                if ((dirtyFlags & 0x148L) != 0) {
                        if (ViewModel != null) {
                            // read ViewModel.getSourceVisible()
                            ViewModelRecalled = ViewModel.getSourceVisible();
                        }
                        updateLiveDataRegistration(3, ViewModelRecalled);


                        if (ViewModelRecalled != null) {
                            // read ViewModel.getSourceVisible().getValue()
                            viewModelRecalledGetValue = ViewModelRecalled.getValue();
                        }


                        // A missing value unboxes to false, so recallLayout stays GONE until the
                        // LiveData holds true.
                        boolean viewModelRecalledValue = safeUnbox(viewModelRecalledGetValue);
                    if((dirtyFlags & 0x148L) != 0) {
                        if(viewModelRecalledValue) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                        // read ViewModel.getSourceVisible().getValue() ? View.VISIBLE : View.GONE
                        viewModelRecalledViewVISIBLEViewGONE = ((viewModelRecalledValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x150 adds bit 0x10 for getAnchorView, a View that bindSubView places into
                // subViewContainer.
                if ((dirtyFlags & 0x150L) != 0) {
                        if (ViewModel != null) {
                            // read ViewModel.getAnchorView()
                            ViewModelSubView = ViewModel.getAnchorView();
                        }
                        updateLiveDataRegistration(4, ViewModelSubView);


                        if (ViewModelSubView != null) {
                            // read ViewModel.getAnchorView().getValue()
                            viewModelSubViewGetValue = ViewModelSubView.getValue();
                        }
                }
                // 0x160 adds bit 0x20 for getSourceUser; its nickname goes to titleText, and stays
                // null when there is no user.
                if ((dirtyFlags & 0x160L) != 0) {
                        if (ViewModel != null) {
                            // read ViewModel.getSourceUser()
                            ViewModelUser = ViewModel.getSourceUser();
                        }
                        updateLiveDataRegistration(5, ViewModelUser);


                        if (ViewModelUser != null) {
                            // read ViewModel.getSourceUser().getValue()
                            viewModelUserGetValue = ViewModelUser.getValue();
                        }


                        if (viewModelUserGetValue != null) {
                            // read ViewModel.getSourceUser().getValue().getDisplayNickname()
                            viewModelUserGetDisplayNickname = viewModelUserGetValue.getDisplayNickname();
                        }
                }
        }
        // The click listeners are fixed objects, so they are attached only under invalidate-all
        // and need not be set again on model or listener changes.
        if ((dirtyFlags & 0x100L) != 0) {

            this.rootLayout.setOnClickListener(rootClickListener);
            this.avatarView.setOnClickListener(replyClickListener);
        }
        // Each write block uses the same mask as its read block, so a view is written only with
        // values computed in this pass; locals of skipped groups keep their defaults and are never
        // applied.
        if ((dirtyFlags & 0x141L) != 0) {

            // A null avatar URL is passed to loadAvatarUrl as it is.
            BindAdapterUtil.loadAvatarUrl(this.avatarView, viewModelSenderAvatar);
            TextViewBindingAdapter.setText(this.nameView, viewModelSenderGetDisplayNickname);
            this.badgeView.setVisibility(senderIsSuperAdminViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x148L) != 0) {

            this.recallLayout.setVisibility(viewModelRecalledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x160L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, viewModelUserGetDisplayNickname);
        }
        if ((dirtyFlags & 0x144L) != 0) {

            TextViewBindingAdapter.setText(this.contentText, viewModelMessageSummaryText);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            // A null sub-view is passed to bindSubView as it is.
            BindAdapterUtil.bindSubView(this.subViewContainer, viewModelSubViewGetValue);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            TextViewBindingAdapter.setText(this.replyText, viewModelTextGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // viewModel.getMessageInfo().getValue()
        cn.gardero.im.core.entity.MessageInfo viewModelMessageGetValue = null;
        // viewModel
        com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel ViewModel = viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.getMessageInfo()
        android.arch.lifecycle.LiveData<cn.gardero.im.core.entity.MessageInfo> ViewModelMessage = null;
        // listener
        com.renlaro.app.libraries.channel.BaseDetailViewHolder.OnItemEventListener Listener = listener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // viewModel.getMessageInfo() != null
        boolean viewModelMessageJavaLangObjectNull = false;



        // The id comes from the ItemClickBinder: 1 from the root layout, 2 from the avatar view;
        // both cases take the same steps and differ only in the event id passed on.
        switch(callbackArg_0) {
            case 1: {
                // listener != null
                listenerJavaLangObjectNull = (Listener) != (null);
                // viewModel != null
                viewModelJavaLangObjectNull = (ViewModel) != (null);
                // Nothing is sent unless listener and model are both set and getMessageInfo
                // returns a LiveData; that LiveData's value may still be null and is passed on as
                // it is.
                if ((listenerJavaLangObjectNull) && (viewModelJavaLangObjectNull)) {
                    if (ViewModel != null) {
                        // read viewModel.getMessageInfo()
                        ViewModelMessage = ViewModel.getMessageInfo();
                    }

                    // viewModel.getMessageInfo() != null
                    viewModelMessageJavaLangObjectNull = (ViewModelMessage) != (null);
                    if (viewModelMessageJavaLangObjectNull) {


                        if (ViewModelMessage != null) {
                            // read viewModel.getMessageInfo().getValue()
                            viewModelMessageGetValue = ViewModelMessage.getValue();
                        }
                        // The clicked view goes along as the third argument.
                        Listener.onItemEvent(1, viewModelMessageGetValue, callbackArg_1);
                    }
                }
            }
            break;
            case 2: {
                // listener != null
                listenerJavaLangObjectNull = (Listener) != (null);
                // viewModel != null
                viewModelJavaLangObjectNull = (ViewModel) != (null);
                if ((listenerJavaLangObjectNull) && (viewModelJavaLangObjectNull)) {
                    if (ViewModel != null) {
                        // read viewModel.getMessageInfo()
                        ViewModelMessage = ViewModel.getMessageInfo();
                    }

                    // viewModel.getMessageInfo() != null
                    viewModelMessageJavaLangObjectNull = (ViewModelMessage) != (null);
                    if (viewModelMessageJavaLangObjectNull) {


                        if (ViewModelMessage != null) {
                            // read viewModel.getMessageInfo().getValue()
                            viewModelMessageGetValue = ViewModelMessage.getValue();
                        }
                        // Same steps as case 1, reporting event 2.
                        Listener.onItemEvent(2, viewModelMessageGetValue, callbackArg_1);
                    }
                }
            }
            break;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.sender
        flag 1 (0x2L): viewModel.text
        flag 2 (0x4L): viewModel.message
        flag 3 (0x8L): viewModel.recalled
        flag 4 (0x10L): viewModel.subView
        flag 5 (0x20L): viewModel.user
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): listener
        flag 8 (0x100L): invalidate all
        flag 9 (0x200L): sender is not a super admin
        flag 10 (0x400L): sender is a super admin
        flag 11 (0x800L): recalled is false
        flag 12 (0x1000L): recalled is true
    flag mapping end*/
}
