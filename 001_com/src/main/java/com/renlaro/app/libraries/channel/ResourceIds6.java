/*
 * Holds Android resource ids and styleable index tables as int constants, grouped by resource type
 * into nested holder classes. Most values are assigned in static blocks rather than in their
 * declarations, so they are not compile-time constants: readers fetch them at run time instead of
 * having them copied in, and they cannot serve as switch case labels. Each nested class is
 * initialized on its own the first time one of its members is read. The styleable arrays hold
 * attribute ids whose values repeat those in AttrRes, and the index constants beside each array
 * locate an attribute within it.
 */
package com.renlaro.app.libraries.channel;

public final class ResourceIds6 {
  /**
   * Private constructors here and in every nested class keep these holders from being
   * instantiated; they serve only as namespaces.
   */
  private ResourceIds6() {}

  /**
   * Each int[] is an attribute set to pass to obtainStyledAttributes, and each Name_attr constant
   * is the position of attr in that array, used to read the matching value from the returned
   * TypedArray.
   */
  public static final class StyleableRes {
    public static final int[] CoordinatorLayout;

    /**
     * Index 0 picks the first CoordinatorLayout entry, which has the same value as
     * AttrRes.keylines; index 1 picks the second, equal to AttrRes.statusBarBackground.
     */
    public static final int CoordinatorLayout_keylines = 0;

    public static final int CoordinatorLayout_statusBarBackground = 1;

    public static final int[] CoordinatorLayout_Layout;

    /**
     * Index 0 is the platform entry android.R.attr.layout_gravity, and the android_ prefix in the
     * name marks it as a platform attribute; the app attributes follow from index 1.
     */
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;

    /**
     * Indexes 1 to 6 hold values equal to AttrRes layout_anchor, layout_anchorGravity,
     * layout_behavior, layout_dodgeInsetEdges, layout_insetEdge and layout_keyline, in that order.
     */
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;

    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static final int CoordinatorLayout_Layout_layout_behavior = 3;

    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static final int CoordinatorLayout_Layout_layout_keyline = 6;

    public static final int[] FontFamily;

    /**
     * The six FontFamily entries equal AttrRes fontProviderAuthority, Certs, FetchStrategy,
     * FetchTimeout, Package and Query, so indexes 0 to 5 follow that order.
     */
    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    public static final int[] FontFamilyFont;

    /**
     * Indexes follow array order, not declaration order: android.R.attr.font is at 0, fontWeight
     * at 1 and fontStyle at 2, so android_fontStyle is 2 while android_fontWeight is 1.
     */
    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontWeight = 1;

    /**
     * Positions 3 to 5 hold values equal to AttrRes.font, fontStyle and fontWeight.
     */
    public static final int FontFamilyFont_font = 3;

    public static final int FontFamilyFont_fontStyle = 4;

    public static final int FontFamilyFont_fontWeight = 5;

    static {
      // The arrays are filled in when StyleableRes is first initialized; moving an entry without
      // changing its index constant makes TypedArray reads return another attribute's value.
      CoordinatorLayout = new int[] {
        2130903482,
        2130903698
      };
      // This array mixes a platform attribute, whose id comes from android.R.attr and is fixed by
      // the platform, with app attributes given as plain numbers.
      CoordinatorLayout_Layout = new int[] {
        android.R.attr.layout_gravity,
        2130903486,
        2130903487,
        2130903488,
        2130903533,
        2130903545,
        2130903546
      };
      FontFamily = new int[] {
        2130903410,
        2130903411,
        2130903412,
        2130903413,
        2130903414,
        2130903415
      };
      FontFamilyFont = new int[] {
        android.R.attr.font,
        android.R.attr.fontWeight,
        android.R.attr.fontStyle,
        2130903408,
        2130903416,
        2130903417
      };
    }

    private StyleableRes() {}
  }

  /**
   * Style ids; like the other id holders below, each field is a blank final that gets its value
   * once in the static block, and reading any field first runs that block.
   */
  public static final class StyleRes {
    public static final int TextAppearance_Compat_Notification;

    public static final int TextAppearance_Compat_Notification_Info;

    public static final int TextAppearance_Compat_Notification_Line2;

    public static final int TextAppearance_Compat_Notification_Time;

    public static final int TextAppearance_Compat_Notification_Title;

    public static final int Widget_Compat_NotificationActionContainer;

    public static final int Widget_Compat_NotificationActionText;

    public static final int Widget_Support_CoordinatorLayout;

    static {
      // A blank static final must be assigned exactly once here; a second assignment or a missing
      // one fails compilation.
      TextAppearance_Compat_Notification = 2131689729;
      TextAppearance_Compat_Notification_Info = 2131689730;
      TextAppearance_Compat_Notification_Line2 = 2131689732;
      TextAppearance_Compat_Notification_Time = 2131689735;
      TextAppearance_Compat_Notification_Title = 2131689737;
      Widget_Compat_NotificationActionContainer = 2131689864;
      Widget_Compat_NotificationActionText = 2131689865;
      Widget_Support_CoordinatorLayout = 2131689877;
    }

    private StyleRes() {}
  }

  /**
   * Holds one string id; StringRes is initialized separately from the other holders, so reading it
   * does not run their static blocks.
   */
  public static final class StringRes {
    public static final int status_bar_notification_info_overflow;

    static {
      status_bar_notification_info_overflow = 2131624098;
    }

    private StringRes() {}
  }

  /**
   * Layout ids, usable wherever an API takes a layout resource id, for example
   * LayoutInflater.inflate.
   */
  public static final class LayoutRes {
    public static final int notification_action;

    public static final int notification_action_tombstone;

    public static final int notification_template_custom_big;

    public static final int notification_template_icon_group;

    public static final int notification_template_part_chronometer;

    public static final int notification_template_part_time;

    static {
      notification_action = 2131362162;
      notification_action_tombstone = 2131362163;
      notification_template_custom_big = 2131362170;
      notification_template_icon_group = 2131362171;
      notification_template_part_chronometer = 2131362175;
      notification_template_part_time = 2131362176;
    }

    private LayoutRes() {}
  }

  /**
   * Holds one integer resource id; the integer value itself is read through Resources.getInteger
   * with this id.
   */
  public static final class IntegerRes {
    public static final int status_bar_notification_info_maxnum;

    static {
      status_bar_notification_info_maxnum = 2131296270;
    }

    private IntegerRes() {}
  }

  /**
   * View ids, as used with findViewById; every value in this class is distinct, so each name maps
   * to its own view id.
   */
  public static final class IdRes {
    public static final int action_container;

    public static final int action_divider;

    public static final int action_image;

    public static final int action_text;

    public static final int actions;

    public static final int async;

    public static final int blocking;

    public static final int bottom;

    public static final int chronometer;

    public static final int end;

    public static final int forever;

    public static final int icon;

    public static final int icon_group;

    public static final int info;

    public static final int italic;

    public static final int left;

    public static final int line1;

    public static final int line3;

    public static final int none;

    public static final int normal;

    public static final int notification_background;

    public static final int notification_main_column;

    public static final int notification_main_column_container;

    public static final int right;

    public static final int right_icon;

    public static final int right_side;

    public static final int start;

    public static final int tag_transition_group;

    public static final int text;

    public static final int text2;

    public static final int time;

    public static final int title;

    public static final int top;

    static {
      action_container = 2131230784;
      action_divider = 2131230786;
      action_image = 2131230787;
      action_text = 2131230793;
      actions = 2131230794;
      async = 2131230832;
      blocking = 2131230874;
      bottom = 2131230875;
      chronometer = 2131231043;
      end = 2131231163;
      forever = 2131231258;
      icon = 2131231312;
      icon_group = 2131231319;
      info = 2131231346;
      italic = 2131231353;
      left = 2131231461;
      line1 = 2131231465;
      line3 = 2131231466;
      none = 2131231576;
      normal = 2131231577;
      notification_background = 2131231578;
      notification_main_column = 2131231579;
      notification_main_column_container = 2131231580;
      right = 2131231676;
      right_icon = 2131231678;
      right_side = 2131231680;
      start = 2131231785;
      tag_transition_group = 2131231806;
      text = 2131231807;
      text2 = 2131231808;
      time = 2131231823;
      title = 2131231829;
      top = 2131231850;
    }

    private IdRes() {}
  }

  /**
   * Drawable ids, turned into drawables at run time through Resources or ContextCompat with the
   * given id.
   */
  public static final class DrawableRes {
    public static final int notification_action_background;

    public static final int notification_bg;

    public static final int notification_bg_low;

    public static final int notification_bg_low_normal;

    public static final int notification_bg_low_pressed;

    public static final int notification_bg_normal;

    public static final int notification_bg_normal_pressed;

    public static final int notification_icon_background;

    public static final int notification_template_icon_bg;

    public static final int notification_template_icon_low_bg;

    public static final int notification_tile_bg;

    public static final int notify_panel_notification_icon_bg;

    static {
      notification_action_background = 2131166132;
      notification_bg = 2131166133;
      notification_bg_low = 2131166134;
      notification_bg_low_normal = 2131166135;
      notification_bg_low_pressed = 2131166136;
      notification_bg_normal = 2131166137;
      notification_bg_normal_pressed = 2131166138;
      notification_icon_background = 2131166139;
      notification_template_icon_bg = 2131166140;
      notification_template_icon_low_bg = 2131166141;
      notification_tile_bg = 2131166142;
      notify_panel_notification_icon_bg = 2131166143;
    }

    private DrawableRes() {}
  }

  /**
   * Dimension ids; Resources.getDimension or getDimensionPixelSize turns one into a size for the
   * current screen density.
   */
  public static final class DimenRes {
    public static final int compat_button_inset_horizontal_material;

    public static final int compat_button_inset_vertical_material;

    public static final int compat_button_padding_horizontal_material;

    public static final int compat_button_padding_vertical_material;

    public static final int compat_control_corner_material;

    public static final int notification_action_icon_size;

    public static final int notification_action_text_size;

    public static final int notification_big_circle_margin;

    public static final int notification_content_margin_start;

    public static final int notification_large_icon_height;

    public static final int notification_large_icon_width;

    public static final int notification_main_column_padding_top;

    public static final int notification_media_narrow_margin;

    public static final int notification_right_icon_size;

    public static final int notification_right_side_padding_top;

    public static final int notification_small_icon_background_padding;

    public static final int notification_small_icon_size_as_large;

    public static final int notification_subtext_size;

    public static final int notification_top_pad;

    public static final int notification_top_pad_large_text;

    static {
      compat_button_inset_horizontal_material = 2131099748;
      compat_button_inset_vertical_material = 2131099749;
      compat_button_padding_horizontal_material = 2131099750;
      compat_button_padding_vertical_material = 2131099751;
      compat_control_corner_material = 2131099752;
      notification_action_icon_size = 2131099870;
      notification_action_text_size = 2131099871;
      notification_big_circle_margin = 2131099872;
      notification_content_margin_start = 2131099873;
      notification_large_icon_height = 2131099874;
      notification_large_icon_width = 2131099875;
      notification_main_column_padding_top = 2131099876;
      notification_media_narrow_margin = 2131099877;
      notification_right_icon_size = 2131099878;
      notification_right_side_padding_top = 2131099879;
      notification_small_icon_background_padding = 2131099880;
      notification_small_icon_size_as_large = 2131099881;
      notification_subtext_size = 2131099882;
      notification_top_pad = 2131099883;
      notification_top_pad_large_text = 2131099884;
    }

    private DimenRes() {}
  }

  /**
   * Color ids, read through Resources.getColor or ContextCompat.getColor.
   */
  public static final class ColorRes {
    public static final int notification_action_color_filter;

    public static final int notification_icon_bg_color;

    public static final int ripple_material_light;

    public static final int secondary_text_default_material_light;

    static {
      notification_action_color_filter = 2131034316;
      notification_icon_bg_color = 2131034317;
      ripple_material_light = 2131034339;
      secondary_text_default_material_light = 2131034341;
    }

    private ColorRes() {}
  }

  /**
   * Unlike the other holders, its only field has an initializer, so it is a compile-time constant.
   */
  public static final class BoolRes {
    /**
     * Being a constant, this value is copied into each class that reads it when that class is
     * compiled, so a change here reaches those classes only after they are recompiled.
     */
    public static final int abc_action_bar_embed_tabs = 2130968576;

    private BoolRes() {}
  }

  /**
   * Attribute ids; several are repeated as plain numbers inside the StyleableRes arrays, so a
   * change here has to be made there as well to keep the two in step.
   */
  public static final class AttrRes {
    public static final int coordinatorLayoutStyle;

    public static final int font;

    public static final int fontProviderAuthority;

    public static final int fontProviderCerts;

    public static final int fontProviderFetchStrategy;

    public static final int fontProviderFetchTimeout;

    public static final int fontProviderPackage;

    public static final int fontProviderQuery;

    public static final int fontStyle;

    public static final int fontWeight;

    public static final int keylines;

    public static final int layout_anchor;

    public static final int layout_anchorGravity;

    public static final int layout_behavior;

    public static final int layout_dodgeInsetEdges;

    public static final int layout_insetEdge;

    public static final int layout_keyline;

    public static final int statusBarBackground;

    static {
      // coordinatorLayoutStyle does not appear in any of the StyleableRes arrays.
      coordinatorLayoutStyle = 2130903352;
      // font, fontStyle and fontWeight reappear at positions 3 to 5 of
      // StyleableRes.FontFamilyFont.
      font = 2130903408;
      fontProviderAuthority = 2130903410;
      fontProviderCerts = 2130903411;
      fontProviderFetchStrategy = 2130903412;
      fontProviderFetchTimeout = 2130903413;
      fontProviderPackage = 2130903414;
      fontProviderQuery = 2130903415;
      fontStyle = 2130903416;
      fontWeight = 2130903417;
      // keylines and statusBarBackground are the two values found in
      // StyleableRes.CoordinatorLayout.
      keylines = 2130903482;
      layout_anchor = 2130903486;
      layout_anchorGravity = 2130903487;
      layout_behavior = 2130903488;
      layout_dodgeInsetEdges = 2130903533;
      layout_insetEdge = 2130903545;
      layout_keyline = 2130903546;
      statusBarBackground = 2130903698;
    }

    private AttrRes() {}
  }
}
