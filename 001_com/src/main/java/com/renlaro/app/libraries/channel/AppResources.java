/*
 * Holds fixed integer resource ids, grouped into nested holder classes by resource kind, plus two
 * attribute-id arrays with index constants for reading styled font attributes. Nothing is computed
 * here: code reads the constants directly. The outer class and every nested class have a private
 * constructor, so none of them is ever instantiated and they serve only as namespaces.
 */
package com.renlaro.app.libraries.channel;

public final class AppResources {
    private AppResources(){}

    /**
     * Holds attribute-id arrays and the position of each attribute within them. An index constant
     * selects an entry of its array; it is not itself a resource id.
     */
    public static final class StyleableRes {
        /**
         * The six entries equal the six fontProvider ids in AttrRes, in the same order. So
         * FontFamily_fontProviderAuthority = 0 picks 2130903410, which is
         * AttrRes.fontProviderAuthority, and FontFamily_fontProviderQuery = 5 picks
         * AttrRes.fontProviderQuery.
         */
        public static final int[] FontFamily = {
                2130903410,
                2130903411,
                2130903412,
                2130903413,
                2130903414,
                2130903415
        };
        /**
         * The entries run in ascending numeric order. The last three equal AttrRes.font,
         * AttrRes.fontStyle and AttrRes.fontWeight, at indices 3, 4 and 5; the first three ids
         * have no named constant in this class.
         */
        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                2130903408,
                2130903416,
                2130903417
        };
        /**
         * These are indices into FontFamily, so reordering that array means renumbering them,
         * because each must keep pointing at its own attribute.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        /**
         * It is declared before android_fontWeight yet indexes position 2, while
         * android_fontWeight indexes 1. The values follow array positions, not the order of these
         * declarations, so lookups must use the constants rather than an assumed order.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        private StyleableRes(){}
    }

    /**
     * Style ids are not contiguous (2131689729, 2131689730, then 2131689732), so no id can be
     * computed from another by an offset; refer to each one by its constant.
     */
    public static final class StyleRes {
        public static final int TextAppearance_Compat_Notification = 2131689729;
        public static final int TextAppearance_Compat_Notification_Info = 2131689730;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689732;
        public static final int TextAppearance_Compat_Notification_Time = 2131689735;
        public static final int TextAppearance_Compat_Notification_Title = 2131689737;
        public static final int Widget_Compat_NotificationActionContainer = 2131689864;
        public static final int Widget_Compat_NotificationActionText = 2131689865;

        private StyleRes(){}
    }

    /**
     * Like every holder here, its constant is a compile-time int. Java copies such values into the
     * classes that use them, so those classes must be rebuilt whenever a value changes.
     */
    public static final class StringRes {
        public static final int status_bar_notification_info_overflow = 2131624098;

        private StringRes(){}
    }

    /**
     * Layout ids, like the ids in every other holder, are plain ints with no type check. Passing
     * one where another kind of resource is expected still compiles.
     */
    public static final class LayoutRes {
        public static final int notification_action = 2131362162;
        public static final int notification_action_tombstone = 2131362163;
        public static final int notification_template_custom_big = 2131362170;
        public static final int notification_template_icon_group = 2131362171;
        public static final int notification_template_part_chronometer = 2131362175;
        public static final int notification_template_part_time = 2131362176;

        private LayoutRes(){}
    }

    public static final class IntegerRes {
        public static final int status_bar_notification_info_maxnum = 2131296270;

        private IntegerRes(){}
    }

    /**
     * View ids sorted ascending by value. Several of them (async, blocking, forever, italic,
     * normal) do not name notification parts, so this holder is not limited to notification views.
     */
    public static final class IdRes {
        public static final int action_container = 2131230784;
        public static final int action_divider = 2131230786;
        public static final int action_image = 2131230787;
        public static final int action_text = 2131230793;
        public static final int actions = 2131230794;
        public static final int async = 2131230832;
        public static final int blocking = 2131230874;
        public static final int chronometer = 2131231043;
        public static final int forever = 2131231258;
        public static final int icon = 2131231312;
        public static final int icon_group = 2131231319;
        public static final int info = 2131231346;
        public static final int italic = 2131231353;
        public static final int line1 = 2131231465;
        public static final int line3 = 2131231466;
        public static final int normal = 2131231577;
        public static final int notification_background = 2131231578;
        public static final int notification_main_column = 2131231579;
        public static final int notification_main_column_container = 2131231580;
        public static final int right_icon = 2131231678;
        public static final int right_side = 2131231680;
        public static final int text = 2131231807;
        public static final int text2 = 2131231808;
        public static final int time = 2131231823;
        public static final int title = 2131231829;

        private IdRes(){}
    }

    /**
     * Drawable ids that are consecutive from 2131166132 to 2131166143, one per constant, assigned
     * in alphabetical order of name.
     */
    public static final class DrawableRes {
        public static final int notification_action_background = 2131166132;
        public static final int notification_bg = 2131166133;
        public static final int notification_bg_low = 2131166134;
        public static final int notification_bg_low_normal = 2131166135;
        public static final int notification_bg_low_pressed = 2131166136;
        public static final int notification_bg_normal = 2131166137;
        public static final int notification_bg_normal_pressed = 2131166138;
        public static final int notification_icon_background = 2131166139;
        public static final int notification_template_icon_bg = 2131166140;
        public static final int notification_template_icon_low_bg = 2131166141;
        public static final int notification_tile_bg = 2131166142;
        public static final int notify_panel_notification_icon_bg = 2131166143;

        private DrawableRes(){}
    }

    /**
     * Dimension ids: five compat_ button and corner entries followed by notification sizes,
     * paddings and margins. The values rise with the names in alphabetical order.
     */
    public static final class DimenRes {
        public static final int compat_button_inset_horizontal_material = 2131099748;
        public static final int compat_button_inset_vertical_material = 2131099749;
        public static final int compat_button_padding_horizontal_material = 2131099750;
        public static final int compat_button_padding_vertical_material = 2131099751;
        public static final int compat_control_corner_material = 2131099752;
        public static final int notification_action_icon_size = 2131099870;
        public static final int notification_action_text_size = 2131099871;
        public static final int notification_big_circle_margin = 2131099872;
        public static final int notification_content_margin_start = 2131099873;
        public static final int notification_large_icon_height = 2131099874;
        public static final int notification_large_icon_width = 2131099875;
        public static final int notification_main_column_padding_top = 2131099876;
        public static final int notification_media_narrow_margin = 2131099877;
        public static final int notification_right_icon_size = 2131099878;
        public static final int notification_right_side_padding_top = 2131099879;
        public static final int notification_small_icon_background_padding = 2131099880;
        public static final int notification_small_icon_size_as_large = 2131099881;
        public static final int notification_subtext_size = 2131099882;
        public static final int notification_top_pad = 2131099883;
        public static final int notification_top_pad_large_text = 2131099884;

        private DimenRes(){}
    }

    public static final class ColorRes {
        public static final int notification_action_color_filter = 2131034316;
        public static final int notification_icon_bg_color = 2131034317;
        public static final int ripple_material_light = 2131034339;
        public static final int secondary_text_default_material_light = 2131034341;

        private ColorRes(){}
    }

    public static final class BoolRes {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private BoolRes(){}
    }

    /**
     * All nine of these ids reappear by value in the StyleableRes arrays. Changing one here means
     * changing the matching array entry too, or the index constants will name the wrong attribute.
     */
    public static final class AttrRes {
        public static final int font = 2130903408;
        public static final int fontProviderAuthority = 2130903410;
        public static final int fontProviderCerts = 2130903411;
        public static final int fontProviderFetchStrategy = 2130903412;
        public static final int fontProviderFetchTimeout = 2130903413;
        public static final int fontProviderPackage = 2130903414;
        public static final int fontProviderQuery = 2130903415;
        public static final int fontStyle = 2130903416;
        public static final int fontWeight = 2130903417;

        private AttrRes(){}
    }
}
