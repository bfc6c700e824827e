/*
 * Holds one int identifier per named layout resource, covering action bar, menu, search, dialog,
 * notification and camera and liveness screens, so other code can refer to a layout by a constant
 * rather than by its name. The identifiers increase in the same order as the fields are listed.
 * Most fields get their value in their declaration; four are blank finals filled in by the static
 * block instead. The class keeps no instance state and has no methods besides its constructor.
 */
package com.allevex.faceid5sdk;

public final class R$layout {
    /**
     * Values rise with declaration order but skip numbers in places (2131427337 is followed by
     * 2131427339), so no identifier should be derived by adding an offset to another.
     */
    public static final int abc_action_bar_title_item = 2131427328;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_menu_item_layout = 2131427330;
    public static final int abc_action_menu_layout = 2131427331;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_action_mode_close_item_material = 2131427333;
    public static final int abc_activity_chooser_view = 2131427334;
    public static final int abc_activity_chooser_view_list_item = 2131427335;
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_dialog_title_material = 2131427339;
    public static final int abc_expanded_menu_layout = 2131427340;
    public static final int abc_list_menu_item_checkbox = 2131427341;
    public static final int abc_list_menu_item_icon = 2131427342;
    public static final int abc_list_menu_item_layout = 2131427343;
    public static final int abc_list_menu_item_radio = 2131427344;
    public static final int abc_popup_menu_item_layout = 2131427346;
    public static final int abc_screen_content_include = 2131427347;
    public static final int abc_screen_simple = 2131427348;
    public static final int abc_screen_simple_overlay_action_mode = 2131427349;
    public static final int abc_screen_toolbar = 2131427350;
    public static final int abc_search_dropdown_item_icons_2line = 2131427351;
    public static final int abc_search_view = 2131427352;
    public static final int abc_select_dialog_material = 2131427353;
    /**
     * No initializer here, so this is a blank final set in the static block; unlike the constant
     * fields, its value is not inlined into other classes that read it, and it cannot serve as a
     * switch case label.
     */
    public static final int activity_sample_image_capture;
    public static final int arrow_widget = 2131427399;
    public static final int notification_media_action = 2131427619;
    public static final int notification_media_cancel_action = 2131427620;
    public static final int notification_template_big_media = 2131427621;
    public static final int notification_template_big_media_narrow = 2131427623;
    public static final int notification_template_media = 2131427628;
    public static final int notification_template_part_chronometer = 2131427630;
    public static final int notification_template_part_time = 2131427631;
    /**
     * Blank final like activity_sample_image_capture; its value, 2131427632, comes from the static
     * block.
     */
    public static final int oliveapp_activity_sample_idcard_captor;
    public static final int oliveapp_camera_controls = 2131427633;
    public static final int oliveapp_camera_count_down_to_capture = 2131427634;
    public static final int oliveapp_camera_countdown_setting_popup = 2131427635;
    public static final int oliveapp_camera_face_guide = 2131427636;
    public static final int oliveapp_camera_face_view = 2131427637;
    public static final int oliveapp_camera_list_pref_setting_popup = 2131427638;
    public static final int oliveapp_camera_photo_module = 2131427639;
    public static final int oliveapp_camera_review_module_control = 2131427640;
    public static final int oliveapp_camera_setting_item = 2131427641;
    public static final int oliveapp_camera_switcher_popup = 2131427642;
    public static final int oliveapp_database_image_fanpai = 2131427643;
    public static final int oliveapp_database_image_leiizhengjianzhao = 2131427644;
    public static final int oliveapp_sample_liveness_detection_main_landscape = 2131427645;
    /**
     * Blank final; the static block gives it 2131427646, between its landscape and tablet
     * neighbours.
     */
    public static final int oliveapp_sample_liveness_detection_main_portrait_phone;
    public static final int oliveapp_sample_liveness_detection_main_portrait_tablet = 2131427647;
    /**
     * Blank final; assigned 2131427648 in the static block.
     */
    public static final int oliveapp_sample_start_portrait_phone;
    public static final int prefs_list_s_item = 2131427650;
    public static final int select_dialog_item_material = 2131427661;
    public static final int select_dialog_multichoice_material = 2131427662;
    public static final int select_dialog_singlechoice_material = 2131427663;
    public static final int support_simple_spinner_dropdown_item = 2131427677;

    static {
        // Each blank final must be assigned exactly once here or the class does not compile, and
        // this block runs once when the class is initialized, before any of these fields can be
        // read.
        activity_sample_image_capture = 2131427389;
        oliveapp_activity_sample_idcard_captor = 2131427632;
        oliveapp_sample_liveness_detection_main_portrait_phone = 2131427646;
        oliveapp_sample_start_portrait_phone = 2131427648;
    }

    /**
     * Every member is static, so an instance carries no state; callers read the fields through the
     * class name.
     */
    public R$layout() {
    }
}
