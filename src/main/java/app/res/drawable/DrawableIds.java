/*
 * Holds the integer ids that the rest of the program uses to refer to drawable resources, one
 * public static final int per drawable name. Most fields are compile-time constants, so their
 * values are copied into each class that reads them when that class is compiled. Eight fields are
 * declared blank and filled in by the static block at the end, so they are read at run time, after
 * DrawableIds has been initialized. There are no methods and no mutable state: callers only read
 * fields, and every value here is distinct.
 */
package app.res.drawable;

/**
 * Only static fields are declared, so callers read ids through the class name, and an instance
 * would carry no state.
 */
public final class DrawableIds {
    /**
     * Values rise with the alphabetical order of the names. This first id is 2131230761, and each
     * following abc_ entry adds one, up to abc_vector_test at 2131230846. A changed constant value
     * here does not reach classes compiled against the old one until they are recompiled, because
     * the compiler inlines it.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230761;
    public static final int abc_action_bar_item_background_material = 2131230762;
    public static final int abc_btn_borderless_material = 2131230763;
    public static final int abc_btn_check_material = 2131230764;
    public static final int abc_btn_check_material_anim = 2131230765;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;
    public static final int abc_btn_colored_material = 2131230768;
    public static final int abc_btn_default_mtrl_shape = 2131230769;
    public static final int abc_btn_radio_material = 2131230770;
    public static final int abc_btn_radio_material_anim = 2131230771;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;
    public static final int abc_cab_background_internal_bg = 2131230776;
    public static final int abc_cab_background_top_material = 2131230777;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230778;
    public static final int abc_control_background_material = 2131230779;
    public static final int abc_dialog_material_background = 2131230780;
    public static final int abc_edit_text_material = 2131230781;
    public static final int abc_ic_ab_back_material = 2131230782;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;
    public static final int abc_ic_clear_material = 2131230784;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230785;
    public static final int abc_ic_go_search_api_material = 2131230786;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230788;
    public static final int abc_ic_menu_overflow_material = 2131230789;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230791;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230792;
    public static final int abc_ic_search_api_material = 2131230793;
    public static final int abc_ic_star_black_16dp = 2131230794;
    public static final int abc_ic_star_black_36dp = 2131230795;
    public static final int abc_ic_star_black_48dp = 2131230796;
    public static final int abc_ic_star_half_black_16dp = 2131230797;
    public static final int abc_ic_star_half_black_36dp = 2131230798;
    public static final int abc_ic_star_half_black_48dp = 2131230799;
    public static final int abc_ic_voice_search_api_material = 2131230800;
    public static final int abc_item_background_holo_dark = 2131230801;
    public static final int abc_item_background_holo_light = 2131230802;
    public static final int abc_list_divider_material = 2131230803;
    public static final int abc_list_divider_mtrl_alpha = 2131230804;
    public static final int abc_list_focused_holo = 2131230805;
    public static final int abc_list_longpressed_holo = 2131230806;
    public static final int abc_list_pressed_holo_dark = 2131230807;
    public static final int abc_list_pressed_holo_light = 2131230808;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230809;
    public static final int abc_list_selector_background_transition_holo_light = 2131230810;
    public static final int abc_list_selector_disabled_holo_dark = 2131230811;
    public static final int abc_list_selector_disabled_holo_light = 2131230812;
    public static final int abc_list_selector_holo_dark = 2131230813;
    public static final int abc_list_selector_holo_light = 2131230814;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230815;
    public static final int abc_popup_background_mtrl_mult = 2131230816;
    public static final int abc_ratingbar_indicator_material = 2131230817;
    public static final int abc_ratingbar_material = 2131230818;
    public static final int abc_ratingbar_small_material = 2131230819;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230820;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230821;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230822;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230823;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230824;
    public static final int abc_seekbar_thumb_material = 2131230825;
    public static final int abc_seekbar_tick_mark_material = 2131230826;
    public static final int abc_seekbar_track_material = 2131230827;
    public static final int abc_spinner_mtrl_am_alpha = 2131230828;
    public static final int abc_spinner_textfield_background_material = 2131230829;
    public static final int abc_switch_thumb_material = 2131230830;
    public static final int abc_switch_track_mtrl_alpha = 2131230831;
    public static final int abc_tab_indicator_material = 2131230832;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230833;
    public static final int abc_text_cursor_material = 2131230834;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230835;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230836;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230837;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230838;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230839;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230840;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230841;
    public static final int abc_textfield_default_mtrl_alpha = 2131230842;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230843;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230844;
    public static final int abc_textfield_search_material = 2131230845;
    public static final int abc_vector_test = 2131230846;
    /**
     * The sequence jumps here from 2131230846 to 2131230883, and similar gaps follow later, so
     * neighbouring fields are not always consecutive and one id cannot be computed from another by
     * adding an offset.
     */
    public static final int avd_hide_password = 2131230883;
    public static final int avd_show_password = 2131230884;
    public static final int btn_checkbox_checked_mtrl = 2131230904;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230905;
    public static final int btn_checkbox_unchecked_mtrl = 2131230906;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230907;
    public static final int btn_radio_off_mtrl = 2131230923;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230924;
    public static final int btn_radio_on_mtrl = 2131230925;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230926;
    /**
     * Blank final with no initializer, so it is not a constant expression. It cannot appear as a
     * switch case label or an annotation value, and each read loads the field, first triggering
     * initialization of DrawableIds. The static block gives it 2131230992, one below
     * design_fab_background.
     */
    public static final int design_bottom_navigation_item_background;
    public static final int design_fab_background = 2131230993;
    public static final int design_ic_visibility = 2131230994;
    public static final int design_ic_visibility_off = 2131230995;
    /**
     * Filled with 2131230996 in the static block, which places it between design_ic_visibility_off
     * (2131230995) and design_snackbar_background (2131230997) and keeps the ascending order
     * intact.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 2131230997;
    public static final int ic_clock_black_24dp = 2131231164;
    public static final int ic_keyboard_black_24dp = 2131231269;
    public static final int ic_mtrl_checked_circle = 2131231293;
    public static final int ic_mtrl_chip_checked_black = 2131231294;
    public static final int ic_mtrl_chip_checked_circle = 2131231295;
    public static final int ic_mtrl_chip_close_circle = 2131231296;
    public static final int material_cursor_drawable = 2131231485;
    /**
     * Assigned 2131231486 below, one above material_cursor_drawable; like every blank final here,
     * it must be assigned exactly once in the static block or the class does not compile.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 2131231487;
    /**
     * Assigned 2131231488 below, filling the slot between material_ic_clear_black_24dp
     * (2131231487) and material_ic_keyboard_arrow_left_black_24dp (2131231489).
     */
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231489;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231490;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231491;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231492;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231493;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231494;
    public static final int mtrl_dialog_background = 2131231512;
    /**
     * This field and the next receive 2131231513 and 2131231514 in the static block, the two ids
     * between mtrl_dialog_background and mtrl_ic_arrow_drop_up.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 2131231515;
    /**
     * Assigned 2131231516 below, between mtrl_ic_arrow_drop_up (2131231515) and mtrl_ic_error
     * (2131231517).
     */
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error = 2131231517;
    public static final int mtrl_popupmenu_background = 2131231518;
    public static final int mtrl_popupmenu_background_dark = 2131231519;
    public static final int mtrl_tabs_default_indicator = 2131231520;
    /**
     * Assigned 2131231532 below, which falls in the gap between mtrl_tabs_default_indicator
     * (2131231520) and notification_action_background (2131231547), so the ascending order still
     * holds.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 2131231547;
    public static final int notification_bg = 2131231548;
    public static final int notification_bg_low = 2131231549;
    public static final int notification_bg_low_normal = 2131231550;
    public static final int notification_bg_low_pressed = 2131231551;
    public static final int notification_bg_normal = 2131231552;
    public static final int notification_bg_normal_pressed = 2131231553;
    /**
     * The notification ids skip 2131231554 and then 2131231556 through 2131231558, so this run is
     * not a contiguous range either.
     */
    public static final int notification_icon_background = 2131231555;
    public static final int notification_template_icon_bg = 2131231559;
    public static final int notification_template_icon_low_bg = 2131231560;
    public static final int notification_tile_bg = 2131231561;
    public static final int notify_panel_notification_icon_bg = 2131231562;
    /**
     * The last ids jump from 2131231562 to 2131231734 and then to 2131231741. The largest value in
     * the class, 2131231742, belongs to tooltip_frame_light.
     */
    public static final int test_custom_background = 2131231734;
    public static final int tooltip_frame_dark = 2131231741;
    public static final int tooltip_frame_light = 2131231742;

    // These ids are assigned at class initialization rather than inlined as constants.
    static {
        // Each assignment runs once, when DrawableIds is initialized on its first active use. The
        // block reads no other class, so these values do not depend on the order in which other
        // classes initialize.
        design_bottom_navigation_item_background = 2131230992;
        design_password_eye = 2131230996;
        material_ic_calendar_black_24dp = 2131231486;
        material_ic_edit_black_24dp = 2131231488;
        mtrl_dropdown_arrow = 2131231513;
        mtrl_ic_arrow_drop_down = 2131231514;
        mtrl_ic_cancel = 2131231516;
        // Last blank final. A new one needs a declaration above with no initializer and a single
        // assignment here, with a value that no other field already uses.
        navigation_empty_icon = 2131231532;
    }
}
