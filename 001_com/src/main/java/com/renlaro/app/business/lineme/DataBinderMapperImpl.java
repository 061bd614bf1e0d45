/*
 * Resolves this module's four data-binding layouts to their binding classes. getDataBinder turns a
 * layout id into a small local constant, checks that the root view's tag equals the expected
 * "layout/<name>_0" string, and constructs the matching Impl. getLayoutId maps such a tag string
 * back to its layout id, and convertBrIdToString names binding variable ids. collectDependencies
 * returns the mappers of two other modules.
 */
package com.renlaro.app.business.lineme;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can mean "not one of ours".
   */
  private static final int LAYOUT_CHATBALLVIEW = 1;

  private static final int LAYOUT_DIALOGCALLING = 2;

  private static final int LAYOUT_DIALOGCHATTINGSTATE = 3;

  private static final int LAYOUT_WINDOWRINGNOTIFICATION = 4;

  /**
   * Despite the field name, the keys are R.layout ids, not view ids; the values are the LAYOUT_
   * constants above.
   */
  private static final SparseIntArray layoutIdsByViewId = new SparseIntArray(4);

  static {
    layoutIdsByViewId.put(R.layout.lineme_chat_ball_view, LAYOUT_CHATBALLVIEW);
    layoutIdsByViewId.put(R.layout.lineme_dialog_calling, LAYOUT_DIALOGCALLING);
    layoutIdsByViewId.put(R.layout.lineme_dialog_chatting_state, LAYOUT_DIALOGCHATTINGSTATE);
    layoutIdsByViewId.put(R.layout.lineme_window_ring_notification, LAYOUT_WINDOWRINGNOTIFICATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent binding, View view, int layoutId) {
    int localizedLayoutId = layoutIdsByViewId.get(layoutId);
    // A layout id not registered above yields 0 and falls through to the null return, meaning this
    // mapper does not own that layout.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The switch below needs the inflated root's tag to pick a binding, so a root without a tag
      // is rejected.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CHATBALLVIEW: {
          // Only the exact "_0" tag is accepted; any other tag on a known layout throws instead of
          // returning null.
          if("layout/lineme_chat_ball_view_0".equals(tag)) {
            return new com.renlaro.app.business.lineme.databinding.LinemeChatBallViewBindingImpl(binding, view);
          }
          throw new IllegalArgumentException("The tag for lineme_chat_ball_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCALLING: {
          if("layout/lineme_dialog_calling_0".equals(tag)) {
            return new com.renlaro.app.business.lineme.databinding.LinemeDialogCallingBindingImpl(binding, view);
          }
          throw new IllegalArgumentException("The tag for lineme_dialog_calling is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCHATTINGSTATE: {
          if("layout/lineme_dialog_chatting_state_0".equals(tag)) {
            return new com.renlaro.app.business.lineme.databinding.LinemeDialogChattingStateBindingImpl(binding, view);
          }
          throw new IllegalArgumentException("The tag for lineme_dialog_chatting_state is invalid. Received: " + tag);
        }
        case  LAYOUT_WINDOWRINGNOTIFICATION: {
          if("layout/lineme_window_ring_notification_0".equals(tag)) {
            return new com.renlaro.app.business.lineme.databinding.LinemeWindowRingNotificationBindingImpl(binding, view);
          }
          throw new IllegalArgumentException("The tag for lineme_window_ring_notification is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent binding, View[] views, int layoutId) {
    // Multi-root variant: a null or empty array gives null. For a known layout it only checks that
    // the first view has a tag, then still returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdsByViewId.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagIds.idsByTag.get(tag);
    // An unregistered tag also gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids missing from VariableNames, such as 3, return null.
    String tmpVal = VariableNames.namesById.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added: the base adapters mapper first, then the
    // businessbase one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.renlaro.app.businessbase.DataBinderMapperImpl());
    return result;
  }

  /**
   * The reverse of the layout table, mapping tag strings to R.layout ids for getLayoutId.
   */
  private static class LayoutTagIds {
    static final HashMap<String, Integer> idsByTag = new HashMap<String, Integer>(4);
    static {
      idsByTag.put("layout/lineme_chat_ball_view_0", R.layout.lineme_chat_ball_view);
      idsByTag.put("layout/lineme_dialog_calling_0", R.layout.lineme_dialog_calling);
      idsByTag.put("layout/lineme_dialog_chatting_state_0", R.layout.lineme_dialog_chatting_state);
      idsByTag.put("layout/lineme_window_ring_notification_0", R.layout.lineme_window_ring_notification);
    }
  }

  /**
   * Maps binding variable ids to names; id 0 is "_all", and 1 and 2 are "presenter" and "vm".
   */
  private static class VariableNames {
    static final SparseArray<String> namesById = new SparseArray<String>(4);
    static {
      namesById.put(0, "_all");
      namesById.put(1, "presenter");
      namesById.put(2, "vm");
    }
  }
}
