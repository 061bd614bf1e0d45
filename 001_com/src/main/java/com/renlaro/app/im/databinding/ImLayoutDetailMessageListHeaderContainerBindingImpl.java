/*
 * Binds the header of a message detail item. A container view model supplies seven LiveData
 * values: user, send time, content origin, message info, anchor view, stat and attribute handler.
 * executeBindings copies their current values into the twelve views collected by mapBindings. The
 * setters and LiveData callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings then snapshots and clears those bits and refreshes only the views whose mask
 * matches. A click on the avatar reaches the header item listener through onItemClick, and the
 * header item is used nowhere else.
 */
package com.renlaro.app.im.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.detailvm.item.viewmodel.BaseDetailContainerViewModel;
import com.renlaro.app.im.util.BindAdapterUtil;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.channel.MessageStat;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.socialgroup.ContentOriginInfo;
import com.renlaro.app.model.user.User;
import com.renlaro.messageapi.widget.MessageAttributeLayout;

/**
 * Implements ItemClickBinder.ItemClickListener so that the listener created in the constructor can
 * call back into onItemClick.
 */
public class ImLayoutDetailMessageListHeaderContainerBindingImpl extends ImLayoutDetailMessageListHeaderContainerBinding implements ItemClickBinder.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout layoutRoot;
    @NonNull
    private final ImageLoadView avatarView;
    @NonNull
    private final TextView transferUserNicknameView;
    @NonNull
    private final TextView contentTextView;
    @NonNull
    private final TextView nicknameView;
    @NonNull
    private final TextView adminBadgeView;
    @NonNull
    private final FrameLayout subViewContainer;
    @NonNull
    private final MessageAttributeLayout attributeLayout;
    @NonNull
    private final LinearLayout originLayout;
    @NonNull
    private final TextView transferPrefixView;
    @NonNull
    private final TextView originSocialGroupView;
    @NonNull
    private final TextView originLabelView;
    /**
     * Created once in the constructor and attached to avatarView only when the full-rebind bit
     * 0x200 is set.
     */
    @Nullable
    private final View.OnClickListener avatarClickListener;

    /**
     * Bit set of pending work. Bits 0x1 to 0x40 are the seven LiveData fields in local field
     * order, 0x80 is the container view model, 0x100 is the header item and 0x200 is a full rebind
     * from invalidateAll. The methods below read and write it only inside synchronized (this).
     */
    private long mDirtyFlags = -1L;

    public ImLayoutDetailMessageListHeaderContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 12 views of the layout into an array whose indexes the private
        // constructor depends on. No included layouts or id-only views are declared.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ImLayoutDetailMessageListHeaderContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of LiveData local fields, and it must cover ids 0 to 6 as used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 7);
        // Each array index is tied to one view of the layout, and the cast throws
        // ClassCastException if the view at that index changes type. For example, index 10 is the
        // transfer nickname view and index 11 is the content text view.
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.avatarView = (ImageLoadView) bindings[1];
        this.avatarView.setTag(null);
        this.transferUserNicknameView = (TextView) bindings[10];
        this.transferUserNicknameView.setTag(null);
        this.contentTextView = (TextView) bindings[11];
        this.contentTextView.setTag(null);
        this.nicknameView = (TextView) bindings[2];
        this.nicknameView.setTag(null);
        this.adminBadgeView = (TextView) bindings[3];
        this.adminBadgeView.setTag(null);
        this.subViewContainer = (FrameLayout) bindings[4];
        this.subViewContainer.setTag(null);
        this.attributeLayout = (MessageAttributeLayout) bindings[5];
        this.attributeLayout.setTag(null);
        this.originLayout = (LinearLayout) bindings[6];
        this.originLayout.setTag(null);
        this.transferPrefixView = (TextView) bindings[7];
        this.transferPrefixView.setTag(null);
        this.originSocialGroupView = (TextView) bindings[8];
        this.originSocialGroupView.setTag(null);
        this.originLabelView = (TextView) bindings[9];
        this.originLabelView.setTag(null);
        setRootTag(root);
        // listeners
        this.avatarClickListener = new ItemClickBinder(this, 1);
        // Replaces the initial -1 with only the full-rebind bit, so the first pass fills every
        // view and attaches the avatar listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x200 is part of every view mask (0x281 through 0x2c0), so
            // this bit alone reruns every section, and any earlier bits add nothing.
            mDirtyFlags = 0x200L;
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
        // Routes the two layout variable ids to their typed setters and returns false for any
        // other id. A value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setContainerViewModel((BaseDetailContainerViewModel) variable);
        } else if (ImStatusCodes.STATUS_ONE == variableId) {
            setHeaderItem((BaseDetailViewHolder.OnItemEventListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setContainerViewModel(@Nullable BaseDetailContainerViewModel ContainerViewModel) {
        this.containerViewModel = ContainerViewModel;
        synchronized (this) {
            // 0x80 is in every view mask, so a new view model re-reads all seven LiveData sources
            // and moves the observers onto its LiveData.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        super.requestRebind();
    }

    @Override
    public void setHeaderItem(@Nullable BaseDetailViewHolder.OnItemEventListener HeaderItem) {
        this.headerItem = HeaderItem;
        synchronized (this) {
            // 0x100 is in no view mask. The next executeBindings clears it without touching a
            // view, because the header item is read only when the avatar is clicked.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateLiveDataRegistration: 0 user, 1 send time, 2
        // content origin, 3 message info, 4 anchor view, 5 stat, 6 attribute handler. Returning
        // true marks the change as one that needs a rebind.
        switch (localFieldId) {
            case 0:
                return onUserChanged((LiveData<User>) object, fieldId);
            case 1:
                return onContentChanged((LiveData<String>) object, fieldId);
            case 2:
                return onOriginInfoChanged((LiveData<ContentOriginInfo>) object, fieldId);
            case 3:
                return onMessageInfoChanged((LiveData<MessageInfo>) object, fieldId);
            case 4:
                return onSubViewChanged((LiveData<View>) object, fieldId);
            case 5:
                return onStatChanged((LiveData<MessageStat>) object, fieldId);
            case 6:
                return onAttributeActionChanged((LiveData<MessageAttributeLayout.AttributeActionHandler>) object, fieldId);
        }
        return false;
    }

    private boolean onUserChanged(LiveData<User> user, int fieldId) {
        // Only STATUS_ZERO counts as a value change, and any other field id returns false without
        // touching the flags. The six handlers below follow the same pattern, each with its own
        // bit.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onContentChanged(LiveData<String> content, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onOriginInfoChanged(LiveData<ContentOriginInfo> originInfo, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onMessageInfoChanged(LiveData<MessageInfo> messageInfo, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onSubViewChanged(LiveData<View> subView, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onStatChanged(LiveData<MessageStat> stat, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onAttributeActionChanged(LiveData<MessageAttributeLayout.AttributeActionHandler> attributeAction, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A change that arrives while views are
        // being updated sets fresh bits for another pass instead of being wiped out.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BaseDetailContainerViewModel containerViewModel = this.containerViewModel;
        BaseDetailViewHolder.OnItemEventListener headerItem = this.headerItem;
        int userAdminVisibility = 0;
        String userAvatar = null;
        String userDisplayNickname = null;
        String contentValue = null;
        String contentOriginOriginSocialGroupName = null;
        String contentOriginDisplay1 = null;
        String contentOriginDisplay = null;
        String contentOriginInfo1 = null;
        int contentOriginVisible = 0;
        MessageInfo messageInfoValue = null;
        View subViewValue = null;
        MessageAttributeLayout.AttributeActionHandler attributeActionValue = null;
        Bundle statBundle = null;

        // 0x2ff is the union of every mask below, which is everything except the header item bit
        // 0x100. When only 0x100 is set, no LiveData is read.
        if ((dirtyFlags & 0x2ffL) != 0) {
            // Runs on a full rebind (0x200), a new view model (0x80) or a user change (0x1). For
            // example, if only the send time changed the flags are 0x2, so this block is skipped
            // and the user views keep their values.
            if ((dirtyFlags & 0x281L) != 0) {
                LiveData<User> user = null;
                if (containerViewModel != null) {
                    user = containerViewModel.getUser();
                }
                // Called even when user is null, so that id 0 always tracks the current view
                // model's LiveData rather than an earlier one.
                updateLiveDataRegistration(0, user);

                User userValue = null;
                if (user != null) {
                    userValue = user.getValue();
                }

                boolean userIsSuperAdmin = false;
                // With no view model or no user value, avatar and nickname stay null and the admin
                // badge stays GONE.
                if (userValue != null) {
                    // read User.superAdmin
                    userIsSuperAdmin = userValue.isSuperAdmin();
                    // read User.avatar
                    userAvatar = userValue.avatar;
                    // read User.displayNickname
                    userDisplayNickname = userValue.getDisplayNickname();
                }
                if ((dirtyFlags & 0x281L) != 0) {
                    if (userIsSuperAdmin) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }

                // read User.superAdmin ? View.VISIBLE : View.GONE
                userAdminVisibility = (userIsSuperAdmin) ? View.VISIBLE : View.GONE;
            }
            // The send-time string is what ends up in contentTextView.
            if ((dirtyFlags & 0x282L) != 0) {
                LiveData<String> sendTime = null;
                if (containerViewModel != null) {
                    sendTime = containerViewModel.getSendTime();
                }
                updateLiveDataRegistration(1, sendTime);

                if (sendTime != null) {
                    contentValue = sendTime.getValue();
                }
            }
            if ((dirtyFlags & 0x284L) != 0) {
                LiveData<ContentOriginInfo> contentOrigin = null;
                if (containerViewModel != null) {
                    contentOrigin = containerViewModel.getContentOrigin();
                }
                updateLiveDataRegistration(2, contentOrigin);

                ContentOriginInfo contentOriginInfo = null;
                if (contentOrigin != null) {
                    contentOriginInfo = contentOrigin.getValue();
                }

                // A null origin hides the whole origin layout, although the texts below are still
                // assigned.
                boolean originInfoIsNull = (contentOriginInfo) == (null);
                if ((dirtyFlags & 0x284L) != 0) {
                    if (originInfoIsNull) {
                        dirtyFlags |= 0x2000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                    }
                }

                // read ContentOriginInfo.transferUserNickname
                String contentOriginTransferUserNickname = (contentOriginInfo != null) ? contentOriginInfo.transferUserNickname : null;
                // read ContentOriginInfo.originSocialGroupName
                contentOriginOriginSocialGroupName = (contentOriginInfo != null) ? contentOriginInfo.originSocialGroupName : null;
                // the origin block is shown only when origin info exists
                contentOriginVisible = (originInfoIsNull) ? View.GONE : View.VISIBLE;

                // Trailing spaces pad the nickname from the following label. For example, nickname
                // "Ann" gives "Ann   ".
                contentOriginDisplay1 = (contentOriginTransferUserNickname + "   ");

                // These empty checks choose the connector texts. An empty nickname blanks the "
                // by " label and an empty group name blanks the prefix, so a missing part leaves
                // no stray words.
                boolean transferUserNicknameIsEmpty = TextUtils.isEmpty(contentOriginTransferUserNickname);
                boolean originSocialGroupNameIsEmpty = TextUtils.isEmpty(contentOriginOriginSocialGroupName);
                if ((dirtyFlags & 0x284L) != 0) {
                    if (transferUserNicknameIsEmpty) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x284L) != 0) {
                    if (originSocialGroupNameIsEmpty) {
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x4000L;
                    }
                }

                // read ContentOriginInfo.transferUserNickname.isEmpty() ? "" : "  by "
                contentOriginDisplay = (transferUserNicknameIsEmpty) ? ("") : ("  by ");
                // read ContentOriginInfo.originSocialGroupName.isEmpty() ? "" : "转发自 "
                contentOriginInfo1 = (originSocialGroupNameIsEmpty) ? ("") : ("转发自 ");
            }
            if ((dirtyFlags & 0x288L) != 0) {
                LiveData<MessageInfo> messageInfo = null;
                if (containerViewModel != null) {
                    messageInfo = containerViewModel.getMessageInfo();
                }
                updateLiveDataRegistration(3, messageInfo);

                if (messageInfo != null) {
                    messageInfoValue = messageInfo.getValue();
                }
            }
            if ((dirtyFlags & 0x290L) != 0) {
                LiveData<View> subView = null;
                if (containerViewModel != null) {
                    // The anchor view is handed to BindAdapterUtil.bindSubView for
                    // subViewContainer.
                    subView = containerViewModel.getAnchorView();
                }
                updateLiveDataRegistration(4, subView);

                if (subView != null) {
                    subViewValue = subView.getValue();
                }
            }
            if ((dirtyFlags & 0x2a0L) != 0) {
                LiveData<MessageStat> stat = null;
                if (containerViewModel != null) {
                    stat = containerViewModel.getSendBar();
                }
                updateLiveDataRegistration(5, stat);

                MessageStat statValue = null;
                if (stat != null) {
                    statValue = stat.getValue();
                }

                if (statValue != null) {
                    // Only the Bundle from MessageStat reaches the view. A null stat or stat value
                    // sends null to setStatBundle.
                    statBundle = statValue.getStatBundle();
                }
            }
            if ((dirtyFlags & 0x2c0L) != 0) {
                LiveData<MessageAttributeLayout.AttributeActionHandler> attributeAction = null;
                if (containerViewModel != null) {
                    attributeAction = containerViewModel.getAttributes();
                }
                updateLiveDataRegistration(6, attributeAction);

                if (attributeAction != null) {
                    attributeActionValue = attributeAction.getValue();
                }
            }
        }
        // The listener never changes after construction, so it is attached only on a full rebind.
        if ((dirtyFlags & 0x200L) != 0) {
            this.avatarView.setOnClickListener(avatarClickListener);
        }
        if ((dirtyFlags & 0x281L) != 0) {
            BindAdapterUtil.loadAvatarUrl(this.avatarView, userAvatar);
            TextViewBindingAdapter.setText(this.nicknameView, userDisplayNickname);
            this.adminBadgeView.setVisibility(userAdminVisibility);
        }
        if ((dirtyFlags & 0x284L) != 0) {
            TextViewBindingAdapter.setText(this.transferUserNicknameView, contentOriginDisplay1);
            this.originLayout.setVisibility(contentOriginVisible);
            TextViewBindingAdapter.setText(this.transferPrefixView, contentOriginInfo1);
            TextViewBindingAdapter.setText(this.originSocialGroupView, contentOriginOriginSocialGroupName);
            TextViewBindingAdapter.setText(this.originLabelView, contentOriginDisplay);
        }
        if ((dirtyFlags & 0x282L) != 0) {
            TextViewBindingAdapter.setText(this.contentTextView, contentValue);
        }
        if ((dirtyFlags & 0x290L) != 0) {
            BindAdapterUtil.bindSubView(this.subViewContainer, subViewValue);
        }
        // Message info, stat bundle and action handler each reach attributeLayout under their own
        // bit, so a stat change does not reset the data or the handler.
        if ((dirtyFlags & 0x288L) != 0) {
            this.attributeLayout.setData(messageInfoValue);
        }
        if ((dirtyFlags & 0x2a0L) != 0) {
            this.attributeLayout.setStatBundle(statBundle);
        }
        if ((dirtyFlags & 0x2c0L) != 0) {
            this.attributeLayout.setActionHandler(attributeActionValue);
        }
    }

    /**
     * sourceId is ignored. Nothing happens unless both the header item and the view model are set.
     * Event code 2 is passed along with the message info's current value, which may be null.
     */
    public final void onItemClick(int sourceId, View view) {
        // localize variables for thread safety
        BaseDetailContainerViewModel containerViewModel = this.containerViewModel;
        BaseDetailViewHolder.OnItemEventListener headerItem = this.headerItem;

        if (headerItem != null && containerViewModel != null) {
            LiveData<MessageInfo> containerViewModelMessageInfo = containerViewModel.getMessageInfo();
            if (containerViewModelMessageInfo != null) {
                headerItem.onItemEvent(2, containerViewModelMessageInfo.getValue(), view);
            }
        }
    }
}
