package com.alvovio.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorPrimary = 0x7f060037;
        public static int colorPrimaryDark = 0x7f060038;
        public static int iconBackground = 0x7f06007c;
        public static int notification_icon_color = 0x7f060258;
        public static int splashscreen_background = 0x7f060269;
    }

    public static final class drawable {
        private drawable() {}

        public static int assets_images_ai_question_ai_question = 0x7f08008e;
        public static int assets_images_anonymous_avatar_anonymous = 0x7f08008f;
        public static int assets_images_askai_trust_fe_askai_trust_fe = 0x7f080090;
        public static int assets_images_cat_in_hole_cat_in_hole = 0x7f080091;
        public static int assets_images_chat_chat = 0x7f080092;
        public static int assets_images_compass_compass = 0x7f080093;
        public static int assets_images_conversation_conversation = 0x7f080094;
        public static int assets_images_cta_ask_ai_cta_ask_ai = 0x7f080095;
        public static int assets_images_cta_lightbulb_cta_lightbulb = 0x7f080096;
        public static int assets_images_cta_quiz_cta_quiz = 0x7f080097;
        public static int assets_images_discover_discover = 0x7f080098;
        public static int assets_images_document_thumbnail_document_thumbnail = 0x7f080099;
        public static int assets_images_downloads_empty_downloads_empty = 0x7f08009a;
        public static int assets_images_error_cat_error_cat = 0x7f08009b;
        public static int assets_images_error_computer_error_computer = 0x7f08009c;
        public static int assets_images_header_bubble_header_bubble = 0x7f08009d;
        public static int assets_images_high_school_high_school = 0x7f08009e;
        public static int assets_images_join_group_join_group = 0x7f08009f;
        public static int assets_images_lightbulb_lightbulb = 0x7f0800a0;
        public static int assets_images_logo = 0x7f0800a1;
        public static int assets_images_not_found_not_found = 0x7f0800a2;
        public static int assets_images_onboarding_onboarding = 0x7f0800a3;
        public static int assets_images_playing_cat_playing_cat = 0x7f0800a4;
        public static int assets_images_premium_badge_premium_badge = 0x7f0800a5;
        public static int assets_images_quiz_generation_quiz_generation = 0x7f0800a6;
        public static int assets_images_quiz_question_quiz_question = 0x7f0800a7;
        public static int assets_images_sad_document_sad_document = 0x7f0800a8;
        public static int assets_images_studeersnel_logo_dark_studeersnel_dark = 0x7f0800a9;
        public static int assets_images_studeersnel_logo_studeersnel_logo = 0x7f0800aa;
        public static int assets_images_alvovio_logo_dark_alvovio_dark = 0x7f0800ab;
        public static int assets_images_alvovio_logo_alvovio_logo = 0x7f0800ac;
        public static int assets_images_university_university = 0x7f0800ad;
        public static int assets_images_update_splash_update_splash = 0x7f0800ae;
        public static int ic_launcher_background = 0x7f0800e3;
        public static int node_modules_exporouter_assets_error = 0x7f08010c;
        public static int node_modules_exporouter_assets_file = 0x7f08010d;
        public static int node_modules_exporouter_assets_forward = 0x7f08010e;
        public static int node_modules_exporouter_assets_pkg = 0x7f08010f;
        public static int node_modules_exporouter_assets_sitemap = 0x7f080110;
        public static int node_modules_exporouter_assets_unmatched = 0x7f080111;
        public static int node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 0x7f080112;
        public static int node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 0x7f080113;
        public static int node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 0x7f080114;
        public static int node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 0x7f080115;
        public static int node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 0x7f080116;
        public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_colorcircle = 0x7f080117;
        public static int node_modules_storybook_addonondevicecontrols_dist_components_colorpicker_resources_hsv_triangle_mask = 0x7f080118;
        public static int notification_icon = 0x7f080120;
        public static int rn_edit_text_material = 0x7f08012b;
        public static int splashscreen_logo = 0x7f08012d;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 0x7f0a0035;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001d;
        public static int default_web_client_id = 0x7f110066;
        public static int expo_splash_screen_resize_mode = 0x7f110073;
        public static int expo_splash_screen_status_bar_translucent = 0x7f110074;
        public static int expo_system_ui_user_interface_style = 0x7f110075;
        public static int firebase_database_url = 0x7f110084;
        public static int gcm_defaultSenderId = 0x7f110085;
        public static int google_api_key = 0x7f110089;
        public static int google_app_id = 0x7f11008a;
        public static int google_crash_reporting_api_key = 0x7f11008b;
        public static int google_storage_bucket = 0x7f11008c;
        public static int project_id = 0x7f1100f2;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f12000a;
        public static int ResetEditText = 0x7f120145;
        public static int Theme_App_SplashScreen = 0x7f120218;
        public static int UCropActivityTheme = 0x7f1202f3;
    }

    public static final class xml {
        private xml() {}

        public static int locales_config = 0x7f140007;
    }
}
