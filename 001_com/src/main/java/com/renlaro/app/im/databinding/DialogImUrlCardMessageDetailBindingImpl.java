/*
 * Concrete binding for the URL card detail dialog: it shows the observed user's avatar and
 * nickname and the topic message's relative send time. Taps on the back, reply and more buttons go
 * to the bound MessageDetailUrlMainPage. setViewModel, setMainPage, changes to the user LiveData
 * and full invalidation each set a bit in mDirtyFlags and request a rebind; executeBindings takes
 * and clears those bits and refreshes only the views they cover. onItemClick reads the page and
 * view model at tap time.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.detailvm.mainpage.BaseDetailViewModel;
import com.renlaro.app.im.detailvm.mainpage.IMUrlMsgDetailMainViewModel;
import com.renlaro.app.im.detailvm.mainpage.MessageDetailUrlMainPage;
import com.renlaro.app.im.util.BindAdapterUtil;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.app.model.user.User;

public class DialogImUrlCardMessageDetailBindingImpl extends DialogImUrlCardMessageDetailBinding implements ItemClickBinder.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Bits: 0x1 user LiveData changed, 0x2 view model set, 0x4 main page set, 0x8 full
     * invalidation; -1 marks everything dirty until the constructor's invalidateAll resets it to
     * 0x8.
     */
    private long mDirtyFlags = -1L;

    @NonNull
    private final FrameLayout mRootLayout;
    @NonNull
    private final TextView mTimeView;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback1;

    static {
        // Views without binding expressions are located by id: web-view container slot 7, send-bar
        // container slot 8, pop area slot 9.
        sViewsWithIds.put(R.id.web_view_container, 7);
        sViewsWithIds.put(R.id.sendBarContainer, 8);
        sViewsWithIds.put(R.id.pop_area, 9);
    }

    public DialogImUrlCardMessageDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private DialogImUrlCardMessageDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot map: 0 root, 1 back, 2 reply, 3 avatar, 4 nickname, 5 time, 6 more; only slots with
        // expressions get their tag cleared below. Local field count 1 is the user LiveData.
        super(bindingComponent, root, 1, (ImageLoadView) bindings[3]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[6]
            , (FrameLayout) bindings[9]
            , (FrameLayout) bindings[8]
            , (TextView) bindings[4]
            , (FrameLayout) bindings[7]
        );
        this.mAvatarView.setTag(null);
        this.mBackButton.setTag(null);
        this.mReplyButton.setTag(null);
        this.mMoreButton.setTag(null);
        this.mRootLayout = (FrameLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mTimeView = (TextView) bindings[5];
        this.mTimeView.setTag(null);
        this.mNicknameView.setTag(null);
        setRootTag(root);
        // Ids 1, 2 and 3 go to the back, reply and more buttons in executeBindings and select the
        // branch in onItemClick.
        this.mCallback2 = new ItemClickBinder(this, 2);
        this.mCallback3 = new ItemClickBinder(this, 3);
        this.mCallback1 = new ItemClickBinder(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (ImStatusCodes.STATUS_TWO == variableId) {
            setViewModel((IMUrlMsgDetailMainViewModel) variable);
        } else if (ImStatusCodes.STATUS_ONE == variableId) {
            setMainPage((MessageDetailUrlMainPage) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable IMUrlMsgDetailMainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        // Requests a rebind so the user LiveData registration and the time text follow the new
        // model on the next pass.
        super.requestRebind();
    }

    @Override
    public void setMainPage(@Nullable MessageDetailUrlMainPage MainPage) {
        this.mMainPage = MainPage;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUserData((LiveData<User>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeUserData(LiveData<User> userData, int fieldId) {
        // Only ImStatusCodes.STATUS_ZERO marks the user views dirty; other field ids cause no
        // rebind.
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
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
        IMUrlMsgDetailMainViewModel viewModel = mViewModel;
        // The fields are read once here, so every view in this pass uses the same objects.
        MessageDetailUrlMainPage mainPage = mMainPage;
        String userDataGetValueGetDisplayNickname = null;
        User userDataGetValue = null;
        MessageInfo topicMessage = null;
        String javaLangStringFormatTimeToString = null;
        LiveData<User> userData = null;
        String userDataGetValueAvatar = null;

        // Mask 0xb (full, view model, user) guards the user views; a main-page change (0x4) alone
        // redraws nothing because only the click handlers use the page.
        if ((dirtyFlags & 0xbL) != 0) {


            if (viewModel != null) {
                // read viewModel.userData
                userData = viewModel.getUserData();
            }
            // Observer slot 0 follows the view model's current user LiveData, or is cleared when
            // the view model is null.
            updateLiveDataRegistration(0, userData);


            if (userData != null) {
                // read viewModel.userData.getValue()
                userDataGetValue = userData.getValue();
            }

            if (userDataGetValue != null) {
                // read viewModel.userData.getValue().getDisplayNickname()
                userDataGetValueGetDisplayNickname = userDataGetValue.getDisplayNickname();
                // read viewModel.userData.getValue().avatar
                userDataGetValueAvatar = userDataGetValue.avatar;
            }
            // The time depends only on the view model, so mask 0xa skips it on user-only changes.
            // getTopicMessage is not observed, so a new topic message shows only after the view
            // model is set again or the binding is invalidated.
            if ((dirtyFlags & 0xaL) != 0) {

                    if (viewModel != null) {
                        topicMessage = viewModel.getTopicMessage();
                    }
                    // format the send time of the topic message
                    javaLangStringFormatTimeToString = TimeUtils.formatRelativeDateTime(topicMessage != null ? topicMessage.getSendTime() : 0L);
            }
        }
        // A null user leaves both values null, so null goes to the avatar loader and the nickname
        // is blanked.
        if ((dirtyFlags & 0xbL) != 0) {

            BindAdapterUtil.loadAvatarUrl(this.mAvatarView, userDataGetValueAvatar);
            TextViewBindingAdapter.setText(this.mNicknameView, userDataGetValueGetDisplayNickname);
        }
        // Listeners are fixed, so they are attached only on full invalidation.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mBackButton.setOnClickListener(mCallback1);
            this.mReplyButton.setOnClickListener(mCallback2);
            this.mMoreButton.setOnClickListener(mCallback3);
        }
        // Shares the 0xa mask with the time computation, so the text is set exactly when it was
        // recomputed.
        if ((dirtyFlags & 0xaL) != 0) {

            TextViewBindingAdapter.setText(this.mTimeView, javaLangStringFormatTimeToString);
        }
    }


    // callback impls
    @Override
    public final void onItemClick(int id, View view) {
        switch(id) {
        // Back button: the page decides through closeIfNotHandled; nothing happens while no page
        // is bound.
        case 1: {
            // mainPage
            MessageDetailUrlMainPage mainPage = mMainPage;
            // mainPage != null
            boolean mainPageJavaLangObjectNull = false;



            mainPageJavaLangObjectNull = (mainPage) != (null);
            if (mainPageJavaLangObjectNull) {




                mainPage.closeIfNotHandled();
            }
            break;
        }
        // Reply button: calls unregisterTags on the page when one is bound.
        case 2: {
            // mainPage
            MessageDetailUrlMainPage mainPage = mMainPage;
            // mainPage != null
            boolean mainPageJavaLangObjectNull = false;



            mainPageJavaLangObjectNull = (mainPage) != (null);
            if (mainPageJavaLangObjectNull) {




                mainPage.unregisterTags();
            }
            break;
        }
        // More button: passes the current right-button value to the page, requiring page, view
        // model and LiveData to be non-null; the value itself may be null.
        case 3: {
            // viewModel
            IMUrlMsgDetailMainViewModel viewModel = mViewModel;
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
            MessageDetailUrlMainPage mainPage = mMainPage;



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
    }
    }
}
