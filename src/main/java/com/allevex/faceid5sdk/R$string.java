/*
 * Maps each named string resource to an int identifier, covering action bar and search
 * descriptions, the app names, camera preference labels, entries and defaults, camera messages and
 * step hints, so code can name a string by a constant and resolve its text through the platform's
 * resources for the current locale. Identifiers increase in the same order as the fields are
 * listed, with gaps between some neighbours. Most fields are compile-time constants; the four
 * step-hint fields are blank finals assigned in the static block.
 */
package com.allevex.faceid5sdk;

public final class R$string {
    /**
     * The abc_ identifiers run consecutively from 2131689481 to 2131689488, then jump to
     * 2131689501 at abc_search_hint, so neighbouring fields cannot be assumed to be one apart.
     */
    public static final int abc_action_bar_home_description = 2131689481;
    public static final int abc_action_bar_up_description = 2131689482;
    public static final int abc_action_menu_overflow_description = 2131689483;
    public static final int abc_action_mode_done = 2131689484;
    public static final int abc_activity_chooser_view_see_all = 2131689485;
    public static final int abc_activitychooserview_choose_application = 2131689486;
    public static final int abc_capital_off = 2131689487;
    public static final int abc_capital_on = 2131689488;
    public static final int abc_search_hint = 2131689501;
    public static final int abc_searchview_description_clear = 2131689502;
    public static final int abc_searchview_description_query = 2131689503;
    public static final int abc_searchview_description_search = 2131689504;
    public static final int abc_searchview_description_submit = 2131689505;
    public static final int abc_searchview_description_voice = 2131689506;
    public static final int abc_shareactionprovider_share_with = 2131689507;
    public static final int abc_shareactionprovider_share_with_application = 2131689508;
    public static final int abc_toolbar_collapse_description = 2131689509;
    /**
     * app_name sits at 2131689539, thirty above abc_toolbar_collapse_description (2131689509),
     * another gap; it is a separate identifier from oliveapp_app_name below, so the two can
     * resolve to different text.
     */
    public static final int app_name = 2131689539;
    /**
     * From here the identifiers are consecutive, one per field, from 2131690272 up to
     * oliveapp_step_hint_mouthopen at 2131690358.
     */
    public static final int oliveapp_app_name = 2131690272;
    public static final int oliveapp_camera_app_name = 2131690273;
    public static final int oliveapp_camera_camera_disabled = 2131690274;
    public static final int oliveapp_camera_camera_error_title = 2131690275;
    public static final int oliveapp_camera_camera_menu_more_label = 2131690276;
    public static final int oliveapp_camera_cannot_connect_camera = 2131690277;
    public static final int oliveapp_camera_count_down_title_text = 2131690278;
    public static final int oliveapp_camera_dialog_ok = 2131690279;
    public static final int oliveapp_camera_effect_none = 2131690280;
    public static final int oliveapp_camera_find_faces = 2131690281;
    public static final int oliveapp_camera_find_no_faces = 2131690282;
    public static final int oliveapp_camera_flash_off = 2131690283;
    public static final int oliveapp_camera_flash_on = 2131690284;
    public static final int oliveapp_camera_image_file_name_format = 2131690285;
    public static final int oliveapp_camera_out_of_memory_warning = 2131690286;
    public static final int oliveapp_camera_pref_camera_countdown_label_fifteen = 2131690287;
    public static final int oliveapp_camera_pref_camera_countdown_label_off = 2131690288;
    public static final int oliveapp_camera_pref_camera_countdown_label_one = 2131690289;
    public static final int oliveapp_camera_pref_camera_countdown_label_ten = 2131690290;
    public static final int oliveapp_camera_pref_camera_countdown_label_three = 2131690291;
    /**
     * Each flash-mode variant (default, entry, label, title, no_flash) is its own field, and the
     * values follow the order of the names rather than any grouping by meaning.
     */
    public static final int oliveapp_camera_pref_camera_flashmode_default = 2131690292;
    public static final int oliveapp_camera_pref_camera_flashmode_entry_auto = 2131690293;
    public static final int oliveapp_camera_pref_camera_flashmode_entry_off = 2131690294;
    public static final int oliveapp_camera_pref_camera_flashmode_entry_on = 2131690295;
    public static final int oliveapp_camera_pref_camera_flashmode_label = 2131690296;
    public static final int oliveapp_camera_pref_camera_flashmode_label_auto = 2131690297;
    public static final int oliveapp_camera_pref_camera_flashmode_label_off = 2131690298;
    public static final int oliveapp_camera_pref_camera_flashmode_label_on = 2131690299;
    public static final int oliveapp_camera_pref_camera_flashmode_no_flash = 2131690300;
    public static final int oliveapp_camera_pref_camera_flashmode_title = 2131690301;
    public static final int oliveapp_camera_pref_camera_focusmode_entry_auto = 2131690302;
    public static final int oliveapp_camera_pref_camera_focusmode_entry_infinity = 2131690303;
    public static final int oliveapp_camera_pref_camera_focusmode_entry_macro = 2131690304;
    public static final int oliveapp_camera_pref_camera_focusmode_label_auto = 2131690305;
    public static final int oliveapp_camera_pref_camera_focusmode_label_infinity = 2131690306;
    public static final int oliveapp_camera_pref_camera_focusmode_label_macro = 2131690307;
    public static final int oliveapp_camera_pref_camera_focusmode_title = 2131690308;
    public static final int oliveapp_camera_pref_camera_hdr_default = 2131690309;
    public static final int oliveapp_camera_pref_camera_hdr_label = 2131690310;
    public static final int oliveapp_camera_pref_camera_hdr_plus_default = 2131690311;
    public static final int oliveapp_camera_pref_camera_id_default = 2131690312;
    public static final int oliveapp_camera_pref_camera_id_entry_back = 2131690313;
    public static final int oliveapp_camera_pref_camera_id_entry_front = 2131690314;
    public static final int oliveapp_camera_pref_camera_id_label_back = 2131690315;
    public static final int oliveapp_camera_pref_camera_id_label_front = 2131690316;
    public static final int oliveapp_camera_pref_camera_id_title = 2131690317;
    /**
     * The picture-size entries follow the order of their names, so 13mp (2131690318) comes before
     * 1_3mp (2131690319) and 1mp (2131690321); the numeric value of an identifier says nothing
     * about the picture size it names.
     */
    public static final int oliveapp_camera_pref_camera_picturesize_entry_13mp = 2131690318;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_1_3mp = 2131690319;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_1_5mp = 2131690320;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_1mp = 2131690321;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_2mp = 2131690322;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_2mp_wide = 2131690323;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_3mp = 2131690324;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_4mp = 2131690325;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_5mp = 2131690326;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_8mp = 2131690327;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_qvga = 2131690328;
    public static final int oliveapp_camera_pref_camera_picturesize_entry_vga = 2131690329;
    public static final int oliveapp_camera_pref_camera_picturesize_title = 2131690330;
    public static final int oliveapp_camera_pref_camera_scenemode_title = 2131690331;
    public static final int oliveapp_camera_pref_camera_settings_category = 2131690332;
    public static final int oliveapp_camera_pref_camera_timer_default = 2131690333;
    public static final int oliveapp_camera_pref_camera_timer_sound_default = 2131690334;
    public static final int oliveapp_camera_pref_camera_timer_sound_title = 2131690335;
    public static final int oliveapp_camera_pref_camera_timer_title = 2131690336;
    public static final int oliveapp_camera_pref_camera_video_flashmode_default = 2131690337;
    public static final int oliveapp_camera_pref_camera_whitebalance_default = 2131690338;
    public static final int oliveapp_camera_pref_exposure_default = 2131690339;
    public static final int oliveapp_camera_pref_exposure_label = 2131690340;
    public static final int oliveapp_camera_pref_exposure_title = 2131690341;
    public static final int oliveapp_camera_sd_cannot_used = 2131690342;
    public static final int oliveapp_camera_set_duration = 2131690343;
    public static final int oliveapp_camera_setting_off = 2131690344;
    public static final int oliveapp_camera_setting_off_value = 2131690345;
    public static final int oliveapp_camera_setting_on = 2131690346;
    public static final int oliveapp_camera_setting_on_value = 2131690347;
    public static final int oliveapp_camera_tap_to_focus = 2131690348;
    public static final int oliveapp_camera_time_lapse_hours = 2131690349;
    public static final int oliveapp_camera_time_lapse_interval_set = 2131690350;
    public static final int oliveapp_camera_time_lapse_minutes = 2131690351;
    public static final int oliveapp_camera_time_lapse_seconds = 2131690352;
    /**
     * The two face database hints (2131690353 and 2131690354) directly precede the step hints,
     * continuing the same consecutive run.
     */
    public static final int oliveapp_face_database_image_hint_back = 2131690353;
    public static final int oliveapp_face_database_image_hint_front = 2131690354;
    /**
     * These four fields have no initializer, making them blank finals rather than compile-time
     * constants: other classes read their values at run time instead of inlining them, and they
     * cannot be used as switch case labels.
     */
    public static final int oliveapp_step_hint_eyeclose;
    public static final int oliveapp_step_hint_focus;
    public static final int oliveapp_step_hint_headup;
    public static final int oliveapp_step_hint_mouthopen;
    /**
     * This last field, at 2131690712, lies 354 above the last step hint (2131690358), so the value
     * after a field is not a safe guess for the next one.
     */
    public static final int status_bar_notification_info_overflow = 2131690712;

    static {
        // Java requires each blank final to be assigned exactly once in a static initializer;
        // dropping or repeating one of these lines stops the class from compiling, and the block
        // runs once at class initialization, before any field is read.
        oliveapp_step_hint_eyeclose = 2131690355;
        oliveapp_step_hint_focus = 2131690356;
        oliveapp_step_hint_headup = 2131690357;
        oliveapp_step_hint_mouthopen = 2131690358;
    }

    /**
     * Every member is static, so an instance holds no state; callers read the fields through the
     * class name.
     */
    public R$string() {
    }
}
