/*
 * Concrete binding for lineme_dialog_calling. Its constructor lets mapBindings fill a four-slot
 * array from the id table, then hands slots 3, 1 and 2 to the base class as button, avatar and
 * text. It keeps slot 0 as a private root frame and marks itself dirty. There are no variables or
 * observed fields, so binding passes only clear the flag.
 */
package com.renlaro.app.business.lineme.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaro.app.business.lineme.R;
import com.renlaro.app.libraries.imageload.ImageLoadView;

public class LinemeDialogCallingBindingImpl extends LinemeDialogCallingBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // These slot numbers fix the array indexes read in the private constructor, so changing one
    // means changing both.
    sViewsWithIds.put(R.id.im_avatar, 1);
    sViewsWithIds.put(R.id.tv_content, 2);
    sViewsWithIds.put(R.id.btn_cancel, 3);
  }
  @NonNull
  private final FrameLayout rootLayout;

  private long mDirtyFlags = -1L;
  public LinemeDialogCallingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 4 is the root slot plus the three id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private LinemeDialogCallingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Button) bindings[3]
        , (ImageLoadView) bindings[1]
        , (TextView) bindings[2]
        );
    // The root frame is kept only here, because the base class declares no field for it.
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single dirty bit and schedules a rebind.
        mDirtyFlags = 0x1L;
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
        mDirtyFlags = 0;
    }
  }
}
