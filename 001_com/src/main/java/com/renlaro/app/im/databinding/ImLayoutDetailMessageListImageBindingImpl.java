/*
 * Binds the single-image layout. The view model exposes four LiveData values (a visibility flag,
 * width, height and url), which executeBindings reads together and passes in one call to
 * BindAdapterUtil.loadImgUrl. Setters and LiveData callbacks set bits in mDirtyFlags: 0x1 to 0x8
 * for the LiveData fields, 0x10 for the view model, 0x20 for the action handler and 0x40 for a
 * full rebind. A click on the image reaches the action handler through onItemClick, carrying the
 * view model's message.
 */
package com.renlaro.app.im.databinding;

import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import cn.gardero.im.core.entity.MessageInfo;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.detailvm.item.viewmodel.DetailSubImageViewModel;
import com.renlaro.app.im.util.BindAdapterUtil;
import com.renlaro.app.libraries.channel.BaseDetailViewHolder;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class ImLayoutDetailMessageListImageBindingImpl extends ImLayoutDetailMessageListImageBinding implements ItemClickBinder.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout layoutRoot;
    @Nullable
    private final View.OnClickListener clickListener;

    private long mDirtyFlags = -1L;

    public ImLayoutDetailMessageListImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two views are mapped: index 0 is the root LinearLayout and index 1 is the image view
        // handed to the parent constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private ImLayoutDetailMessageListImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 local fields, one for each LiveData registered in executeBindings.
        super(bindingComponent, root, 4
                , (ImageLoadView) bindings[1]
        );
        this.imageView.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new ItemClickBinder(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 lies inside the image mask 0x5f, so a full rebind both reloads the image and
            // attaches the click listener.
            mDirtyFlags = 0x40L;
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
            setViewModel((DetailSubImageViewModel) variable);
        } else if (ImStatusCodes.STATUS_ONE == variableId) {
            setActionHandler((BaseDetailViewHolder.OnItemEventListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DetailSubImageViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
        super.requestRebind();
    }

    @Override
    public void setActionHandler(@Nullable BaseDetailViewHolder.OnItemEventListener ActionHandler) {
        this.actionHandler = ActionHandler;
        synchronized (this) {
            // 0x20 lies outside 0x5f, so changing the action handler does not reload the image.
            // The handler is read only on click.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match updateLiveDataRegistration: 0 flag, 1 width, 2 height, 3 url. Each
        // handler accepts only STATUS_ZERO and sets its own bit.
        switch (localFieldId) {
            case 0:
                return onFlagChanged((LiveData<Boolean>) object, fieldId);
            case 1:
                return onWidthChanged((LiveData<Integer>) object, fieldId);
            case 2:
                return onHeightChanged((LiveData<Integer>) object, fieldId);
            case 3:
                return onUrlChanged((LiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onFlagChanged(LiveData<Boolean> flag, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onWidthChanged(LiveData<Integer> width, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onHeightChanged(LiveData<Integer> height, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onUrlChanged(LiveData<String> url, int fieldId) {
        if (fieldId == ImStatusCodes.STATUS_ZERO) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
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
        DetailSubImageViewModel viewModel = this.viewModel;
        BaseDetailViewHolder.OnItemEventListener actionHandler = this.actionHandler;
        // 0x5f covers every bit except the action handler's 0x20. For example, if only the height
        // changed the flags are 0x4, and 0x4 & 0x5f is nonzero, so all four values are re-read and
        // the image is reloaded.
        long imageDirtyFlags = dirtyFlags & 0x5fL;
        int viewModelHeightNullableIntNonNullable = 0;
        String viewModelUrlValue = null;
        int viewModelWidthNullableIntNonNullable;
        boolean viewModelFlagIsTrue;
        if (imageDirtyFlags != 0) {
            LiveData<Boolean> viewModelFlag;
            LiveData<Integer> viewModelWidth;
            LiveData<Integer> viewModelHeight;
            LiveData<String> viewModelUrl;
            // Without a view model all four sources are null. The image is then loaded with a null
            // url, width and height 0, and flag false.
            if (viewModel != null) {
                viewModelFlag = viewModel.getVisible();
                viewModelWidth = viewModel.getWidth();
                viewModelHeight = viewModel.getHeight();
                viewModelUrl = viewModel.getUrl();
            } else {
                viewModelUrl = null;
                viewModelFlag = null;
                viewModelWidth = null;
                viewModelHeight = null;
            }
            updateLiveDataRegistration(0, viewModelFlag);
            updateLiveDataRegistration(1, viewModelWidth);
            updateLiveDataRegistration(2, viewModelHeight);
            updateLiveDataRegistration(3, viewModelUrl);

            Boolean viewModelFlagValue = viewModelFlag != null ? viewModelFlag.getValue() : null;
            Integer viewModelWidthValue = viewModelWidth != null ? viewModelWidth.getValue() : null;
            Integer viewModelHeightValue = viewModelHeight != null ? viewModelHeight.getValue() : null;
            if (viewModelUrl != null) {
                viewModelUrlValue = viewModelUrl.getValue();
            }
            // safeUnbox turns a null Boolean into false and a null Integer into 0, so an unset
            // width or height reaches loadImgUrl as 0.
            viewModelFlagIsTrue = ViewDataBinding.safeUnbox(viewModelFlagValue);
            viewModelWidthNullableIntNonNullable = ViewDataBinding.safeUnbox(viewModelWidthValue);
            viewModelHeightNullableIntNonNullable = ViewDataBinding.safeUnbox(viewModelHeightValue);
        } else {
            // These values are used only when imageDirtyFlags is nonzero. The defaults exist to
            // satisfy Java's definite assignment rule.
            viewModelWidthNullableIntNonNullable = 0;
            viewModelFlagIsTrue = false;
        }
        if ((dirtyFlags & 0x40L) != 0) {
            this.imageView.setOnClickListener(clickListener);
        }
        if (imageDirtyFlags != 0) {
            BindAdapterUtil.loadImgUrl(this.imageView, viewModelUrlValue, viewModelWidthNullableIntNonNullable, viewModelHeightNullableIntNonNullable, viewModelFlagIsTrue);
        }
    }

    /**
     * sourceId is ignored. With both the handler and the view model set, event code 3 is passed
     * along with the current MessageInfo, which may be null.
     */
    public final void onItemClick(int sourceId, View view) {
        // localize variables for thread safety
        DetailSubImageViewModel viewModel = this.viewModel;
        BaseDetailViewHolder.OnItemEventListener headerItem = this.actionHandler;

        if (headerItem != null && viewModel != null) {
            LiveData<MessageInfo> viewModelMessage = viewModel.getMessage();
            if (viewModelMessage != null) {
                headerItem.onItemEvent(3, viewModelMessage.getValue(), view);
            }
        }
    }
}
