/*
 * Maps string names to fixed int values so code can refer to each value by name. Every field is
 * static final with a constant initializer, which makes each a compile-time constant that the
 * compiler copies into the classes that use it. A changed value therefore reaches a caller only
 * after that caller is recompiled. The constants can also serve as switch case labels. Being
 * abstract, the class cannot be instantiated directly.
 */
package strings;

public abstract class StringResources {
    /**
     * The 27 abc_ values run without gaps from 2131886105 to 2131886131, each one more than the
     * entry above, in the same order as the names.
     */
    public static final int abc_action_bar_home_description = 2131886105;
    public static final int abc_action_bar_up_description = 2131886106;
    public static final int abc_action_menu_overflow_description = 2131886107;
    public static final int abc_action_mode_done = 2131886108;
    public static final int abc_activity_chooser_view_see_all = 2131886109;
    public static final int abc_activitychooserview_choose_application = 2131886110;
    public static final int abc_capital_off = 2131886111;
    public static final int abc_capital_on = 2131886112;
    public static final int abc_menu_alt_shortcut_label = 2131886113;
    public static final int abc_menu_ctrl_shortcut_label = 2131886114;
    public static final int abc_menu_delete_shortcut_label = 2131886115;
    public static final int abc_menu_enter_shortcut_label = 2131886116;
    public static final int abc_menu_function_shortcut_label = 2131886117;
    public static final int abc_menu_meta_shortcut_label = 2131886118;
    public static final int abc_menu_shift_shortcut_label = 2131886119;
    public static final int abc_menu_space_shortcut_label = 2131886120;
    public static final int abc_menu_sym_shortcut_label = 2131886121;
    public static final int abc_prepend_shortcut_label = 2131886122;
    public static final int abc_search_hint = 2131886123;
    public static final int abc_searchview_description_clear = 2131886124;
    public static final int abc_searchview_description_query = 2131886125;
    public static final int abc_searchview_description_search = 2131886126;
    public static final int abc_searchview_description_submit = 2131886127;
    public static final int abc_searchview_description_voice = 2131886128;
    public static final int abc_shareactionprovider_share_with = 2131886129;
    public static final int abc_shareactionprovider_share_with_application = 2131886130;
    public static final int abc_toolbar_collapse_description = 2131886131;
    /**
     * From here the values are no longer consecutive; this one is 18 above the last abc_ value.
     */
    public static final int appbar_scrolling_view_behavior = 2131886149;
    /**
     * This entry and the next are listed out of numeric order: bottom_sheet_behavior is one below
     * bottomsheet_action_expand_halfway, so the list is not sorted strictly by value.
     */
    public static final int bottomsheet_action_expand_halfway = 2131886247;
    public static final int bottom_sheet_behavior = 2131886246;
    /**
     * The three character_counter values are consecutive, 2131886268 to 2131886270.
     */
    public static final int character_counter_content_description = 2131886268;
    public static final int character_counter_overflowed_content_description = 2131886269;
    public static final int character_counter_pattern = 2131886270;
    public static final int chip_text = 2131886273;
    public static final int clear_text_end_icon_content_description = 2131886277;
    public static final int error_icon_content_description = 2131886363;
    public static final int exposed_dropdown_menu_content_description = 2131886425;
    public static final int fab_transformation_scrim_behavior = 2131886426;
    public static final int fab_transformation_sheet_behavior = 2131886427;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886487;
    public static final int icon_content_description = 2131886514;
    public static final int item_view_role_description = 2131886531;
    /**
     * The 20 material_ entries form one unbroken run from 2131886543 to 2131886562, so each equals
     * the first plus its position; e.g. material_hour_suffix is 2131886543 + 3.
     */
    public static final int material_clock_display_divider = 2131886543;
    public static final int material_clock_toggle_content_description = 2131886544;
    public static final int material_hour_selection = 2131886545;
    public static final int material_hour_suffix = 2131886546;
    public static final int material_minute_selection = 2131886547;
    public static final int material_minute_suffix = 2131886548;
    public static final int material_motion_easing_accelerated = 2131886549;
    public static final int material_motion_easing_decelerated = 2131886550;
    public static final int material_motion_easing_emphasized = 2131886551;
    public static final int material_motion_easing_linear = 2131886552;
    public static final int material_motion_easing_standard = 2131886553;
    public static final int material_slider_range_end = 2131886554;
    public static final int material_slider_range_start = 2131886555;
    public static final int material_timepicker_am = 2131886556;
    public static final int material_timepicker_clock_mode_description = 2131886557;
    public static final int material_timepicker_hour = 2131886558;
    public static final int material_timepicker_minute = 2131886559;
    public static final int material_timepicker_pm = 2131886560;
    public static final int material_timepicker_select_time = 2131886561;
    public static final int material_timepicker_text_input_mode_description = 2131886562;
    /**
     * The 35 mtrl_ entries form one run from 2131886647 to 2131886681 with no gaps.
     */
    public static final int mtrl_badge_numberless_content_description = 2131886647;
    public static final int mtrl_chip_close_icon_content_description = 2131886648;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131886649;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886650;
    public static final int mtrl_picker_a11y_next_month = 2131886651;
    public static final int mtrl_picker_a11y_prev_month = 2131886652;
    public static final int mtrl_picker_announce_current_selection = 2131886653;
    public static final int mtrl_picker_cancel = 2131886654;
    public static final int mtrl_picker_confirm = 2131886655;
    public static final int mtrl_picker_date_header_selected = 2131886656;
    public static final int mtrl_picker_date_header_title = 2131886657;
    public static final int mtrl_picker_date_header_unselected = 2131886658;
    public static final int mtrl_picker_day_of_week_column_header = 2131886659;
    public static final int mtrl_picker_invalid_format = 2131886660;
    public static final int mtrl_picker_invalid_format_example = 2131886661;
    public static final int mtrl_picker_invalid_format_use = 2131886662;
    public static final int mtrl_picker_invalid_range = 2131886663;
    public static final int mtrl_picker_navigate_to_year_description = 2131886664;
    public static final int mtrl_picker_out_of_range = 2131886665;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886666;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886667;
    public static final int mtrl_picker_range_header_selected = 2131886668;
    public static final int mtrl_picker_range_header_title = 2131886669;
    public static final int mtrl_picker_range_header_unselected = 2131886670;
    public static final int mtrl_picker_save = 2131886671;
    public static final int mtrl_picker_text_input_date_hint = 2131886672;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886673;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886674;
    public static final int mtrl_picker_text_input_day_abbr = 2131886675;
    public static final int mtrl_picker_text_input_month_abbr = 2131886676;
    public static final int mtrl_picker_text_input_year_abbr = 2131886677;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886678;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886679;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886680;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886681;
    /**
     * The five entries from password_toggle_content_description to path_password_strike_through
     * are consecutive, 2131886752 to 2131886756.
     */
    public static final int password_toggle_content_description = 2131886752;
    public static final int path_password_eye = 2131886753;
    public static final int path_password_eye_mask_strike_through = 2131886754;
    public static final int path_password_eye_mask_visible = 2131886755;
    public static final int path_password_strike_through = 2131886756;
    /**
     * The last two values, 2131886815 and 2131886843, are not adjacent to each other or to the run
     * above.
     */
    public static final int search_menu_title = 2131886815;
    public static final int status_bar_notification_info_overflow = 2131886843;
}
