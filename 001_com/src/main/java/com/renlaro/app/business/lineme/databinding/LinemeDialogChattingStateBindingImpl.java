/*
 * Concrete binding for lineme_dialog_chatting_state. The constructor has mapBindings collect the
 * root and seven id-mapped views into an eight-slot array, reorders them into the base
 * constructor's parameter order, keeps the root frame privately and marks itself dirty. With no
 * variables or observed fields, a binding pass only clears the flag.
 */
package com.renlaro.app.business.lineme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class LinemeDialogChattingStateBindingImpl extends LinemeDialogChattingStateBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 7 follow this table; for example, btn_disconnect is slot 6, which the private
    // constructor passes first as btnDisconnect.
    sViewsWithIds.put(R.id.iv_close, 1);
    sViewsWithIds.put(R.id.cb_mic, 2);
    sViewsWithIds.put(R.id.cb_sound, 3);
    sViewsWithIds.put(R.id.tv_time, 4);
    sViewsWithIds.put(R.id.tv_content, 5);
    sViewsWithIds.put(R.id.btn_disconnect, 6);
    sViewsWithIds.put(R.id.im_avatar, 7);
  }
  @NonNull
  private final FrameLayout rootLayout;

  private long mDirtyFlags = -1L;
  public LinemeDialogChattingStateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots: the root at 0 plus the seven ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private LinemeDialogChattingStateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[6]
        , (CheckBox) bindings[2]
        , (CheckBox) bindings[3]
        , (ImageLoadView) bindings[7]
        , (ImageView) bindings[1]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        );
    this.rootLayout = (FrameLayout) bindings[0];
    // The layout tag is cleared on the root, then setRootTag links this binding to it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Nonzero flags mean invalidateAll ran without a later executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(
      int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Clearing the flags makes hasPendingBindings report false.
        mDirtyFlags = 0;
    }
  }
}
