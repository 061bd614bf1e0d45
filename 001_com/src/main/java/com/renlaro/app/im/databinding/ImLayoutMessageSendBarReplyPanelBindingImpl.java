/*
 * Binds the send bar's reply panel to an InputReplyPanelVM and a ReplyPanelPresenter. Setting
 * either variable, or a change in any of the seven LiveData values the view model exposes, sets a
 * bit in mDirtyFlags and requests a rebind. executeBindings() then takes and clears those bits,
 * re-reads and re-registers only the LiveData whose bits are set, and writes text, colour, images
 * and visibility into the views. The reply type decides which of the text, image and video areas
 * are shown. The close button goes through ItemClickBinder to onItemClick, which calls hidePanel
 * on whatever presenter is set at click time.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gardero.im.core.entity.message.MessageImageData;
import cn.gardero.im.core.entity.message.MessageVideoData;

import com.renlaro.app.im.BR;
import com.renlaro.app.im.util.BindAdapterUtil;
import com.renlaro.app.im.viewcomponent.replypanel.InputReplyPanelVM;
import com.renlaro.app.im.viewcomponent.replypanel.ReplyPanelPresenter;
import com.renlaro.app.libraries.channel.ItemClickBinder;
import com.renlaro.app.libraries.channel.TimeUtils;
import com.renlaro.app.libraries.imageload.ImageLoadView;
import com.renlaro.messageapi.MessageCenter;

/**
 * Generated data-binding class for the reply panel. Each bound value owns one bit of mDirtyFlags,
 * and executeBindings() redraws only the views whose bits are set.
 */
public class ImLayoutMessageSendBarReplyPanelBindingImpl extends ImLayoutMessageSendBarReplyPanelBinding implements ItemClickBinder.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have ids but no binding expressions. The static block gives them slots 8 to 10 of
     * the bindings array, so the constructor can pass them to the base class.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at -1 so every bit is set until invalidateAll() narrows it. Bits 0-6 are the seven
     * LiveData fields, 0x80 is viewModel, 0x100 is presenter, and 0x200 requests a full rebind.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout frameRoot;
    /**
     * One listener, used only by the close button, that forwards to onItemClick with source id 1.
     */
    @Nullable
    private final android.view.View.OnClickListener replyClickListener;

    static {
        sViewsWithIds.put(R.id.content_area, 8);
        sViewsWithIds.put(R.id.reply_scroll_view, 9);
        sViewsWithIds.put(R.id.scroll_child, 10);
    }

    public ImLayoutMessageSendBarReplyPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-slot array: slots 0 to 7 hold the views the layout tags for
        // binding, and 8 to 10 hold the id-only views registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ImLayoutMessageSendBarReplyPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observed LiveData fields, which matches the localFieldId cases
        // 0-6 in onFieldChange.
        super(bindingComponent, root, 7, (LinearLayout) bindings[8], (RelativeLayout) bindings[0], (ImageView) bindings[1], (ImageLoadView) bindings[3], (ImageLoadView) bindings[5], (ScrollView) bindings[9], (LinearLayout) bindings[10], (TextView) bindings[7], (TextView) bindings[6], (TextView) bindings[2]);
        // The layout's binding tags are only needed while mapBindings locates the views, so each
        // one is cleared. setRootTag then associates the root view with this binding.
        this.mRelativeContainer.setTag(null);
        this.mClose.setTag(null);
        this.mAvatar.setTag(null);
        this.mLink.setTag(null);
        this.frameRoot = (FrameLayout) bindings[4];
        this.frameRoot.setTag(null);
        this.mMessage.setTag(null);
        this.mGame.setTag(null);
        this.mUserName.setTag(null);
        setRootTag(root);
        // Built before invalidateAll() so that the first executeBindings() can attach it to mClose
        // under the 0x200 bit.
        this.replyClickListener = new ItemClickBinder(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 512 (0x200) makes executeBindings() recompute every expression, because each mask
            // tested there includes that bit.
            mDirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending until executeBindings() clears it, including the presenter
        // bit, which no view depends on.
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // An unknown id returns false, so the caller can tell that the variable is not part of
        // this layout. A value of the wrong type for a matching id fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((InputReplyPanelVM) value);
        } else if (BR.presenter == variableId) {
            setPresenter((ReplyPanelPresenter) value);
        } else return false;
        return true;
    }

    @Override
    public void setViewModel(@Nullable InputReplyPanelVM viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 0x80 is in every mask tested for the seven LiveData values. A new view model
            // therefore makes executeBindings() fetch each LiveData again and move the observer
            // registrations to it.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setPresenter(@Nullable ReplyPanelPresenter presenter) {
        this.mPresenter = presenter;
        synchronized (this) {
            // No mask in executeBindings() contains 0x100, so a new presenter updates no view. It
            // is only read when the close button is clicked.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // localFieldId is the id passed to updateLiveDataRegistration in executeBindings(), so
        // case n must stay paired with dirty bit 1<<n. Ids outside 0 to 6 report no change.
        switch(localFieldId) {
            case 0:
                return onChangeTitleData((LiveData<String>) observable, fieldId);
            case 1:
                return onChangeSubtitleData((LiveData<String>) observable, fieldId);
            case 2:
                return onChangeReplyTypeData((MutableLiveData<MessageCenter.ReplyObjType>) observable, fieldId);
            case 3:
                return onChangeVisibleData((LiveData<Boolean>) observable, fieldId);
            case 4:
                return onChangeTextColorData((LiveData<Integer>) observable, fieldId);
            case 5:
                return onChangeVideoData((LiveData<MessageVideoData>) observable, fieldId);
            case 6:
                return onChangeImageData((LiveData<MessageImageData>) observable, fieldId);
        }
        return false;
    }

    private boolean onChangeTitleData(LiveData<String> TitleData, int fieldId) {
        // Only a whole-value change (BR._all) marks the field dirty. Returning true tells the base
        // class that a rebind is needed.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeSubtitleData(LiveData<String> SubtitleData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeReplyTypeData(MutableLiveData<MessageCenter.ReplyObjType> ReplyTypeData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVisibleData(LiveData<Boolean> VisibleData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTextColorData(LiveData<Integer> TextColorData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeVideoData(LiveData<MessageVideoData> VideoData, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeImageData(LiveData<MessageImageData> ImageData, int fieldId) {
        // Bit 0x40 feeds mask 704, which reloads the image into mAvatar and nothing else.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the flags under the lock means a change that arrives during this
            // pass sets fresh bits, and the next rebind handles it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InputReplyPanelVM viewModel = mViewModel;
        ReplyPanelPresenter presenter = mPresenter;
        int titleVisibility;
        int videoVisibility;
        int imageVisibility;
        MessageVideoData videoData;
        String videoDataDuration;
        String titleData;
        String subtitleData;
        int viewModelTextColor;
        MessageImageData imageData;
        int panelVisibility;
        // 767 covers every bit from 0x1 to 0x80 plus 0x200, leaving out only the presenter bit
        // 0x100. Each inner mask is one LiveData bit plus 0x80 and 0x200, for example 641 = 0x200
        // | 0x80 | 0x1 for the title. A title-only change (0x1) re-reads just the title, while a
        // new view model (0x80) re-reads all seven.
        if ((dirtyFlags & 767) != 0) {
            if ((dirtyFlags & 641) != 0) {
                LiveData<String> title = null;
                if (viewModel != null) {
                    title = viewModel.getReplyText();
                }
                // Makes this binding observe the LiveData under id 0, replacing any earlier one,
                // so later changes reach onChangeTitleData. With a null view model the LiveData is
                // null and the registration is dropped.
                updateLiveDataRegistration(0, title);
                if (title != null) {
                    titleData = title.getValue();
                } else {
                    titleData = null;
                }
            } else {
                titleData = null;
            }
            if ((dirtyFlags & 642) != 0) {
                LiveData<String> subtitle = null;
                if (viewModel != null) {
                    subtitle = viewModel.getReplyNickname();
                }
                updateLiveDataRegistration(1, subtitle);
                if (subtitle != null) {
                    subtitleData = subtitle.getValue();
                } else {
                    subtitleData = null;
                }
            } else {
                subtitleData = null;
            }
            long replyTypeFlags = dirtyFlags & 644;
            // Starts as GONE. The visibility block below raises it to VISIBLE only when
            // panelVisible holds true, so a null LiveData or a null value leaves the panel hidden.
            panelVisibility = View.GONE;
            if (replyTypeFlags != 0) {
                MutableLiveData<MessageCenter.ReplyObjType> replyType = null;
                if (viewModel != null) {
                    replyType = viewModel.getReplyObjType();
                }
                updateLiveDataRegistration(2, replyType);
                MessageCenter.ReplyObjType replyTypeGetValue = null;
                if (replyType != null) {
                    replyTypeGetValue = replyType.getValue();
                }
                // A null reply type is neither IMAGE_URL nor VIDEO_URL, so the text is shown and
                // both the image and video views are hidden. VIDEO_URL shows the text and the
                // video, and IMAGE_URL shows only the image.
                boolean replyTypeNotequalsImage = replyTypeGetValue != MessageCenter.ReplyObjType.IMAGE_URL;
                boolean replyTypeEqualsVideo = replyTypeGetValue == MessageCenter.ReplyObjType.VIDEO_URL;
                boolean replyTypeEqualsImage = replyTypeGetValue == MessageCenter.ReplyObjType.IMAGE_URL;
                // These higher bits only record which branch was taken, in the local copy. No mask
                // tested later includes them, so they do not change which views are updated.
                if (replyTypeFlags != 0) {
                    if (replyTypeNotequalsImage) {
                        dirtyFlags |= 32768;
                    } else {
                        dirtyFlags |= 16384;
                    }
                }
                if ((dirtyFlags & 644) != 0) {
                    if (replyTypeEqualsVideo) {
                        dirtyFlags |= 8192;
                    } else {
                        dirtyFlags |= 4096;
                    }
                }
                if ((dirtyFlags & 644) != 0) {
                    if (replyTypeEqualsImage) {
                        dirtyFlags |= 131072;
                    } else {
                        dirtyFlags |= 65536;
                    }
                }
                titleVisibility = replyTypeNotequalsImage ? View.VISIBLE : View.GONE;
                videoVisibility = replyTypeEqualsVideo ? View.VISIBLE : View.GONE;
                imageVisibility = replyTypeEqualsImage ? View.VISIBLE : View.GONE;
            } else {
                // These zeros are never applied, because the views they feed are written only
                // under mask 644, which is false on this path.
                titleVisibility = 0;
                imageVisibility = 0;
                videoVisibility = 0;
            }
            if ((dirtyFlags & 648) != 0) {
                LiveData<Boolean> visible = null;
                if (viewModel != null) {
                    visible = viewModel.getPanelVisible();
                }
                updateLiveDataRegistration(3, visible);
                Boolean visibleData = null;
                if (visible != null) {
                    visibleData = visible.getValue();
                }
                boolean viewModelVisible = ViewDataBinding.safeUnbox(visibleData);
                if ((dirtyFlags & 648) != 0) {
                    if (viewModelVisible) {
                        dirtyFlags |= 2048;
                    } else {
                        dirtyFlags |= 1024;
                    }
                }
                if (viewModelVisible) {
                    panelVisibility = View.VISIBLE;
                }
            } else {
                // This VISIBLE is never applied, because mRelativeContainer is only written under
                // the same mask 648.
                panelVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 656) != 0) {
                LiveData<Integer> textColor = null;
                if (viewModel != null) {
                    textColor = viewModel.getTextColor();
                }
                updateLiveDataRegistration(4, textColor);
                Integer textColorData = null;
                if (textColor != null) {
                    textColorData = textColor.getValue();
                }
                // safeUnbox turns a null colour into 0, which is a fully transparent colour for
                // setTextColor.
                viewModelTextColor = ViewDataBinding.safeUnbox(textColorData);
            } else {
                viewModelTextColor = 0;
            }
            if ((dirtyFlags & 672) != 0) {
                LiveData<MessageVideoData> videoDataLive = null;
                if (viewModel != null) {
                    videoDataLive = viewModel.getVideoData();
                }
                updateLiveDataRegistration(5, videoDataLive);
                if (videoDataLive != null) {
                    videoData = videoDataLive.getValue();
                } else {
                    videoData = null;
                }
                // With no video data, 0L is formatted as the duration, and a null video is still
                // passed to loadImgUrl for mLink.
                videoDataDuration = TimeUtils.formatClockDuration(videoData != null ? videoData.duration : 0L);
            } else {
                videoData = null;
                videoDataDuration = null;
            }
            if ((dirtyFlags & 704) != 0) {
                LiveData<MessageImageData> imageDataLive = null;
                if (viewModel != null) {
                    imageDataLive = viewModel.getImageData();
                }
                updateLiveDataRegistration(6, imageDataLive);
                if (imageDataLive != null) {
                    imageData = imageDataLive.getValue();
                } else {
                    imageData = null;
                }
            } else {
                imageData = null;
            }
        } else {
            panelVisibility = 0;
            imageData = null;
            titleVisibility = 0;
            imageVisibility = 0;
            videoVisibility = 0;
            viewModelTextColor = 0;
            videoData = null;
            videoDataDuration = null;
            titleData = null;
            subtitleData = null;
        }
        // A view is written only when its mask was dirty, so an update to one LiveData leaves the
        // other views untouched.
        if ((dirtyFlags & 648) != 0) {
            this.mRelativeContainer.setVisibility(panelVisibility);
        }
        // Only invalidateAll() sets 0x200, so the close listener is attached after construction or
        // a full invalidation, not on every rebind.
        if ((dirtyFlags & 512) != 0) {
            this.mClose.setOnClickListener(replyClickListener);
        }
        if ((dirtyFlags & 644) != 0) {
            this.mAvatar.setVisibility(imageVisibility);
            this.frameRoot.setVisibility(videoVisibility);
            this.mMessage.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 704) != 0) {
            // The image is loaded into mAvatar and the video thumbnail into mLink.
            // Both share the visibility rules set above.
            BindAdapterUtil.loadImgUrl(this.mAvatar, imageData);
        }
        if ((dirtyFlags & 672) != 0) {
            BindAdapterUtil.loadImgUrl(this.mLink, videoData);
            TextViewBindingAdapter.setText(this.mGame, videoDataDuration);
        }
        if ((dirtyFlags & 656) != 0) {
            this.mMessage.setTextColor(viewModelTextColor);
        }
        // Title text and its colour (mask 656) are written separately, so a colour change alone
        // does not reset the text.
        if ((dirtyFlags & 641) != 0) {
            TextViewBindingAdapter.setText(this.mMessage, titleData);
        }
        if ((dirtyFlags & 642) != 0) {
            TextViewBindingAdapter.setText(this.mUserName, subtitleData);
        }
    }

    /**
     * mSourceId is ignored because the close button's listener, with id 1, is the only one built
     * here. The presenter is read at click time, so a presenter set after binding still receives
     * hidePanel, and a null presenter makes the click do nothing.
     */
    @Override
    public final void onItemClick(int mSourceId, View view) {
        ReplyPanelPresenter presenter = mPresenter;
        boolean viewModelPresenter = presenter != null;
        if (viewModelPresenter) {
            presenter.hidePanel();
        }
    }
}
