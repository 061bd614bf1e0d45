/*
 * Turns the view model's LiveData, the presenter and the dark-theme flag into view state for the
 * send bar. Each setter and each LiveData change sets a bit in mDirtyFlags and requests a rebind.
 * executeBindings then snapshots and clears those bits under the lock, recomputes only the
 * expressions whose inputs changed, and writes the results to the views. The four click listeners
 * are ItemClickBinder instances tagged with ids 1 to 4, and all of them route back to onItemClick,
 * which reads the current presenter. setVariable is the generic entry that sends variable ids to
 * the typed setters.
 */
package com.renlaro.app.im.databinding;

import com.renlaro.app.im.R;
import android.arch.lifecycle.LiveData;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlaro.app.im.ImStatusCodes;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarVM;
import com.renlaro.app.im.detailvm.sendbar.IMReplyDetailSendBarView;
import com.renlaro.app.libraries.channel.ItemClickBinder;

public class ImLayoutDetailMessageBottomSendbarBindingImpl extends ImLayoutDetailMessageBottomSendbarBinding  implements ItemClickBinder.ItemClickListener {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final RelativeLayout mboundView0;
  @NonNull
  private final TextView mboundView2;
  @NonNull
  private final FrameLayout mboundView3;
  @NonNull
  private final TextView mboundView4;
  @NonNull
  private final View mboundView7;
  // listeners
  @Nullable
  private final android.view.View.OnClickListener mCallback29;
  @Nullable
  private final android.view.View.OnClickListener mCallback27;
  @Nullable
  private final android.view.View.OnClickListener mCallback28;
  @Nullable
  private final android.view.View.OnClickListener mCallback26;
  // runtime

  private long mDirtyFlags = -1;
  public ImLayoutDetailMessageBottomSendbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings collects 8 views into slots 0 to 7; the casts in the private constructor depend
    // on that slot order.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ImLayoutDetailMessageBottomSendbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Reserves 2 local fields for the LiveData registrations made in executeBindings: slot 0 for
    // the count and slot 1 for sending.
    super(bindingComponent, root, 2
        , (Button) bindings[6]
        , (Button) bindings[5]
        , (FrameLayout) bindings[1]
        );
    this.sendButton.setTag(null);
    this.photoButton.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (FrameLayout) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView7 = (View) bindings[7];
    this.mboundView7.setTag(null);
    this.replyButton.setTag(null);
    setRootTag(root);
    // listeners
    this.mCallback29 = new ItemClickBinder(this, 4);
    this.mCallback27 = new ItemClickBinder(this, 3);
    this.mCallback28 = new ItemClickBinder(this, 2);
    this.mCallback26 = new ItemClickBinder(this, 1);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x20 satisfies every mask in executeBindings (0x25, 0x26, 0x30 and 0x20), so a full pass
        // sets the listeners, the theme and both LiveData-driven states.
        mDirtyFlags = 32;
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
    // Dispatches by variable id. An unmatched id returns false, telling the caller this layout has
    // no such variable; an object of the wrong type for a matched id fails at the cast.
    if (ImStatusCodes.STATUS_TWO == variableId) {
      setViewModel((IMReplyDetailSendBarVM) variable);
    }
    else if (ImStatusCodes.STATUS_ONE == variableId) {
      setPresenter((IMReplyDetailSendBarView) variable);
    }
    else if (ImStatusCodes.STATUS_FOUR == variableId) {
      setDarkTheme((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable IMReplyDetailSendBarVM viewModel) {
    // Bit 0x4 is part of masks 0x25 and 0x26, so a new view model makes the next pass register and
    // read both of its LiveData again.
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(ImStatusCodes.STATUS_TWO);
    super.requestRebind();
  }
  @Override
  public void setPresenter(@Nullable IMReplyDetailSendBarView presenter) {
    // Bit 0x8 is in no mask in executeBindings, so setting the presenter changes no view; the
    // click handlers read the field when a click happens.
    this.presenter = presenter;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(ImStatusCodes.STATUS_ONE);
    super.requestRebind();
  }
  @Override
  public void setDarkTheme(@Nullable Boolean darkTheme) {
    this.darkTheme = darkTheme;
    synchronized(this) {
      // Bit 0x10 falls under mask 0x30, which recomputes every theme-dependent drawable, color and
      // visibility.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(ImStatusCodes.STATUS_FOUR);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId matches the slot given to updateLiveDataRegistration. Returning true tells the
    // base class that a rebind is needed, and unknown slots return false.
    switch (localFieldId) {
      case 0 :
        return onCountChanged((LiveData<Integer>) object, fieldId);
      case 1 :
        return onReplyEnabledChanged((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onCountChanged(LiveData<Integer> viewModelCount, int fieldId) {
    // Only a fieldId equal to ImStatusCodes.STATUS_ZERO counts as a change. Other ids leave the
    // flags untouched and return false.
    if (fieldId == ImStatusCodes.STATUS_ZERO) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else {
      return false;
    }
  }
  private boolean onReplyEnabledChanged(LiveData<Boolean> viewModelReplyEnabled, int fieldId) {
    // Handles local field 1, which is the LiveData registered from getSending, and sets bit 0x2 so
    // that mask 0x26 reads it again.
    if (fieldId == ImStatusCodes.STATUS_ZERO) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and reset happen together under the lock, so bits set by a change during this
        // pass survive for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Each input is copied to a local once, so the whole pass uses one set of values even if a
    // setter runs meanwhile.
    IMReplyDetailSendBarVM viewModel = this.viewModel;
    IMReplyDetailSendBarView presenter = this.presenter;
    Boolean darkTheme = this.darkTheme;
    int viewModelCountViewVISIBLEViewINVISIBLE = 0;
    int viewModelCountMoreThanIntegerValue99 = 0;
    int viewModelCountValue = 0;
    int viewModelSendingViewVISIBLEViewGONE = 0;
    Drawable darkThemeViewSendButtonAndroidCgInputbarEmojiIconBlackViewSendButtonAndroidCgInputbarEmojiIcon = null;
    int darkThemeColorImColorAccentViewRootLayoutColorImColorFg = 0;
    Drawable darkThemeViewPhotoContainerAndroidDrawableImBgMessageEditTextWhiteViewPhotoContainerAndroidDrawableImBgMessageEditText = null;
    Drawable darkThemeViewPhotoButtonAndroidCgInputbarIconPhotoBlackViewPhotoButtonAndroidCgInputbarIconPhoto = null;
    Drawable darkThemeViewSendTextAndroidDrawableImBgMessageEditTextWhiteViewSendTextAndroidDrawableImBgMessageEditText = null;
    int darkThemeViewVISIBLEViewGONE = 0;
    Drawable darkThemeViewReplyButtonAndroidCgInputbarIconReplyBlackViewReplyButtonAndroidCgInputbarIconReply = null;
    String javaLangStringValueOf = null;
    String viewModelCountText = null;

    // 0x27 is the union of masks 0x25 and 0x26; both branches below read from the view model.
    if ((dirtyFlags & 0x27L) != 0) {

      if ((dirtyFlags & 0x25L) != 0) {
        LiveData<Integer> viewModelCount = null;
        if (viewModel != null) {
          // The count comes from getMode. With a null view model the LiveData stays null, and the
          // value below unboxes to 0.
          viewModelCount = viewModel.getMode();
        }
        // Registers this LiveData under local field 0, which is how its later changes reach
        // onCountChanged.
        updateLiveDataRegistration(0, viewModelCount);

        // A null LiveData or a null value unboxes to 0. Example: 120 sets the over-99 flag to 1
        // and makes the badge visible, while 0 sets it to 0 and makes the badge INVISIBLE (4).
        viewModelCountValue = ViewDataBinding.safeUnbox(viewModelCount != null ? viewModelCount.getValue() : null);
        viewModelCountMoreThanIntegerValue99 = viewModelCountValue > 99 ? 1 : 0;
        boolean viewModelCountMoreThan0 = viewModelCountValue > 0;
        // These bits record which branch was taken in the local copy; 0x40000 later decides
        // whether the plain number string is built.
        if ((dirtyFlags & 0x25L) != 0) {
          if (viewModelCountMoreThanIntegerValue99 != 0) {
            dirtyFlags |= 0x80000L;
          }
          else {
            dirtyFlags |= 0x40000L;
          }
        }
        if ((dirtyFlags & 0x25L) != 0) {
          if (viewModelCountMoreThan0) {
            dirtyFlags |= 0x8000L;
          }
          else {
            dirtyFlags |= 0x4000L;
          }
        }
        // 0 and 4 are View.VISIBLE and View.INVISIBLE, so a badge for a count of zero or less
        // still keeps its space in the layout.
        viewModelCountViewVISIBLEViewINVISIBLE = viewModelCountMoreThan0 ? 0 : 4;
      }

      if ((dirtyFlags & 0x26L) != 0) {
        LiveData<Boolean> viewModelSending = null;
        if (viewModel != null) {
          viewModelSending = viewModel.getSending();
        }
        // Registers the sending LiveData under local field 1, which routes its changes to
        // onReplyEnabledChanged.
        updateLiveDataRegistration(1, viewModelSending);

        // A null sending LiveData or value counts as false, which hides the reply button with GONE
        // (8).
        boolean viewModelSendingValue = ViewDataBinding.safeUnbox(viewModelSending != null ? viewModelSending.getValue() : null);
        if ((dirtyFlags & 0x26L) != 0) {
          if (viewModelSendingValue) {
            dirtyFlags |= 0x200L;
          }
          else {
            dirtyFlags |= 0x100L;
          }
        }
        viewModelSendingViewVISIBLEViewGONE = viewModelSendingValue ? 0 : 8;
      }
    }
    if ((dirtyFlags & 0x30L) != 0) {
      // A null darkTheme unboxes to false, which selects the non-black icons and the color_fg root
      // background.
      boolean darkThemeBooleanValueOf = ViewDataBinding.safeUnbox(darkTheme);
      if ((dirtyFlags & 0x30L) != 0) {
        if (darkThemeBooleanValueOf) {
          dirtyFlags |= 0x80L | 0x800L | 0x2000L | 0x20000L | 0x200000L | 0x800000L | 0x2000000L;
        }
        else {
          dirtyFlags |= 0x40L | 0x400L | 0x1000L | 0x10000L | 0x100000L | 0x400000L | 0x1000000L;
        }
      }
      // Each resource is loaded through the view it will be applied to. Dark theme picks the
      // _black icons, the _white edit-text backgrounds and color_accent for the root.
      darkThemeViewSendButtonAndroidCgInputbarEmojiIconBlackViewSendButtonAndroidCgInputbarEmojiIcon = darkThemeBooleanValueOf
          ? getDrawableFromResource(sendButton, R.drawable.cg_inputbar_emoji_icon_black)
          : getDrawableFromResource(sendButton, R.drawable.cg_inputbar_emoji_icon);
      darkThemeColorImColorAccentViewRootLayoutColorImColorFg = darkThemeBooleanValueOf
          ? getColorFromResource(mboundView0, R.color.color_accent)
          : getColorFromResource(mboundView0, R.color.color_fg);
      darkThemeViewPhotoContainerAndroidDrawableImBgMessageEditTextWhiteViewPhotoContainerAndroidDrawableImBgMessageEditText = darkThemeBooleanValueOf
          ? getDrawableFromResource(mboundView3, R.drawable.im_bg_message_edit_text_white)
          : getDrawableFromResource(mboundView3, R.drawable.im_bg_message_edit_text);
      darkThemeViewPhotoButtonAndroidCgInputbarIconPhotoBlackViewPhotoButtonAndroidCgInputbarIconPhoto = darkThemeBooleanValueOf
          ? getDrawableFromResource(photoButton, R.drawable.cg_inputbar_icon_photo_black)
          : getDrawableFromResource(photoButton, R.drawable.cg_inputbar_icon_photo);
      darkThemeViewSendTextAndroidDrawableImBgMessageEditTextWhiteViewSendTextAndroidDrawableImBgMessageEditText = darkThemeBooleanValueOf
          ? getDrawableFromResource(mboundView4, R.drawable.im_bg_message_edit_text_white)
          : getDrawableFromResource(mboundView4, R.drawable.im_bg_message_edit_text);
      // mboundView7 is VISIBLE (0) only in dark theme and is removed from the layout with GONE (8)
      // otherwise.
      darkThemeViewVISIBLEViewGONE = darkThemeBooleanValueOf ? 0 : 8;
      darkThemeViewReplyButtonAndroidCgInputbarIconReplyBlackViewReplyButtonAndroidCgInputbarIconReply = darkThemeBooleanValueOf
          ? getDrawableFromResource(replyButton, R.drawable.cg_inputbar_icon_reply_black)
          : getDrawableFromResource(replyButton, R.drawable.cg_inputbar_icon_reply);
    }
    if ((dirtyFlags & 0x40000L) != 0) {
      // The number string is built only when the count is 99 or less. Example: 42 becomes "42",
      // while 100 skips this step and uses the fixed string below.
      javaLangStringValueOf = String.valueOf(viewModelCountValue);
    }
    // counts above 99 are shown as an ellipsis
    if ((dirtyFlags & 0x25L) != 0) {
      viewModelCountText = viewModelCountMoreThanIntegerValue99 != 0 ? "\u00b7\u00b7\u00b7" : javaLangStringValueOf;
    }
    // The listeners depend on no variable, so they are attached only on a full invalidate, which
    // the constructor's invalidateAll guarantees once.
    if ((dirtyFlags & 0x20L) != 0) {
      this.sendButton.setOnClickListener(mCallback29);
      this.photoButton.setOnClickListener(mCallback27);
      this.mboundView4.setOnClickListener(mCallback28);
      this.replyButton.setOnClickListener(mCallback26);
    }
    if ((dirtyFlags & 0x30L) != 0) {
      ViewBindingAdapter.setBackground(this.sendButton, darkThemeViewSendButtonAndroidCgInputbarEmojiIconBlackViewSendButtonAndroidCgInputbarEmojiIcon);
      ViewBindingAdapter.setBackground(this.photoButton, darkThemeViewPhotoButtonAndroidCgInputbarIconPhotoBlackViewPhotoButtonAndroidCgInputbarIconPhoto);
      // Converters wraps the chosen color int in a drawable before it is set as the root
      // background.
      ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(darkThemeColorImColorAccentViewRootLayoutColorImColorFg));
      ViewBindingAdapter.setBackground(this.mboundView3, darkThemeViewPhotoContainerAndroidDrawableImBgMessageEditTextWhiteViewPhotoContainerAndroidDrawableImBgMessageEditText);
      ViewBindingAdapter.setBackground(this.mboundView4, darkThemeViewSendTextAndroidDrawableImBgMessageEditTextWhiteViewSendTextAndroidDrawableImBgMessageEditText);
      this.mboundView7.setVisibility(darkThemeViewVISIBLEViewGONE);
      ViewBindingAdapter.setBackground(this.replyButton, darkThemeViewReplyButtonAndroidCgInputbarIconReplyBlackViewReplyButtonAndroidCgInputbarIconReply);
    }
    if ((dirtyFlags & 0x25L) != 0) {
      // The text and its visibility both follow the count, so they update together under the same
      // mask.
      TextViewBindingAdapter.setText(this.mboundView2, viewModelCountText);
      this.mboundView2.setVisibility(viewModelCountViewVISIBLEViewINVISIBLE);
    }
    if ((dirtyFlags & 0x26L) != 0) {
      // The reply button's visibility follows only the sending LiveData; the theme pass changes
      // its background but not its visibility.
      this.replyButton.setVisibility(viewModelSendingViewVISIBLEViewGONE);
    }
  }

  @Override
  public final void onItemClick(int sourceId, android.view.View callbackArg_0) {
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        IMReplyDetailSendBarView presenter = this.presenter;
        boolean presenterJavaLangObjectNull = (presenter != null);
        if (presenterJavaLangObjectNull) {
          presenter.release();
        }
        break;
      }
      case 2: {
        IMReplyDetailSendBarView presenter = this.presenter;
        boolean presenterJavaLangObjectNull = (presenter != null);
        if (presenterJavaLangObjectNull) {
          // Fired from mboundView4, the view given callback id 2.
          presenter.sendEmpty();
        }
        break;
      }
      case 3: {
        IMReplyDetailSendBarView presenter = this.presenter;
        boolean presenterJavaLangObjectNull = (presenter != null);
        if (presenterJavaLangObjectNull) {
          // Fired from the photo button (id 3).
          presenter.openMedia();
        }
        break;
      }
      case 4: {
        IMReplyDetailSendBarView presenter = this.presenter;
        boolean presenterJavaLangObjectNull = (presenter != null);
        if (presenterJavaLangObjectNull) {
          // Fired from the send button (id 4), whose background is the emoji icon.
          presenter.openEmotion();
        }
        break;
      }
      default:
        // Any other id is ignored.
        break;
    }
  }
}
