package cloud.melvono.api;

public final class R {

    public static final class styleable {
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamily = {2130772176, 2130772177, 2130772178, 2130772179, 2130772180, 2130772181};
        public static final int[] FontFamilyFont = {2130772182, 2130772183, 2130772184};
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131230860;
        public static final int TextAppearance_Compat_Notification_Info = 2131230861;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131230862;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131230989;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131230990;
        public static final int TextAppearance_Compat_Notification_Media = 2131230863;
        public static final int TextAppearance_Compat_Notification_Time = 2131230864;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131230865;
        public static final int TextAppearance_Compat_Notification_Title = 2131230866;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131230867;
        public static final int Widget_Compat_NotificationActionContainer = 2131230868;
        public static final int Widget_Compat_NotificationActionText = 2131230869;
    }

    public static final class string {
        public static final int app_name = 2131099690;
        public static final int okhttp_app_name = 2131099714;
        public static final int rxvolley_app_name = 2131099727;
        public static final int status_bar_notification_info_overflow = 2131099668;
    }

    public static final class raw {
        public static final int keep = 2131034114;
    }

    public static final class layout {
        public static final int getui_notification = 2130903119;
        public static final int notification_action = 2130903130;
        public static final int notification_action_tombstone = 2130903131;
        public static final int notification_media_action = 2130903132;
        public static final int notification_media_cancel_action = 2130903133;
        public static final int notification_template_big_media = 2130903134;
        public static final int notification_template_big_media_custom = 2130903135;
        public static final int notification_template_big_media_narrow = 2130903136;
        public static final int notification_template_big_media_narrow_custom = 2130903137;
        public static final int notification_template_custom_big = 2130903138;
        public static final int notification_template_icon_group = 2130903139;
        public static final int notification_template_lines_media = 2130903140;
        public static final int notification_template_media = 2130903141;
        public static final int notification_template_media_custom = 2130903142;
        public static final int notification_template_part_chronometer = 2130903143;
        public static final int notification_template_part_time = 2130903144;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131492867;
        public static final int status_bar_notification_info_maxnum = 2131492869;
    }

    public static final class id {
        public static final int action0 = 2131427806;
        public static final int action_container = 2131427803;
        public static final int action_divider = 2131427810;
        public static final int action_image = 2131427804;
        public static final int action_text = 2131427805;
        public static final int actions = 2131427819;
        public static final int async = 2131427377;
        public static final int blocking = 2131427378;
        public static final int cancel_action = 2131427807;
        public static final int chronometer = 2131427815;
        public static final int end_padder = 2131427821;
        public static final int forever = 2131427379;
        public static final int getui_big_bigtext_defaultView = 2131427754;
        public static final int getui_big_bigview_defaultView = 2131427753;
        public static final int getui_big_defaultView = 2131427745;
        public static final int getui_big_default_Content = 2131427744;
        public static final int getui_big_imageView_headsup = 2131427742;
        public static final int getui_big_imageView_headsup2 = 2131427737;
        public static final int getui_big_notification = 2131427749;
        public static final int getui_big_notification_content = 2131427752;
        public static final int getui_big_notification_date = 2131427747;
        public static final int getui_big_notification_icon = 2131427746;
        public static final int getui_big_notification_icon2 = 2131427748;
        public static final int getui_big_notification_title = 2131427750;
        public static final int getui_big_notification_title_center = 2131427751;
        public static final int getui_big_text_headsup = 2131427743;
        public static final int getui_bigview_banner = 2131427734;
        public static final int getui_bigview_expanded = 2131427733;
        public static final int getui_headsup_banner = 2131427736;
        public static final int getui_icon_headsup = 2131427738;
        public static final int getui_message_headsup = 2131427741;
        public static final int getui_notification_L = 2131427763;
        public static final int getui_notification_L_context = 2131427768;
        public static final int getui_notification_L_icon = 2131427756;
        public static final int getui_notification_L_line1 = 2131427760;
        public static final int getui_notification_L_line2 = 2131427764;
        public static final int getui_notification_L_line3 = 2131427767;
        public static final int getui_notification_L_right_icon = 2131427769;
        public static final int getui_notification_L_time = 2131427766;
        public static final int getui_notification__style2_title = 2131427727;
        public static final int getui_notification_bg = 2131427719;
        public static final int getui_notification_date = 2131427721;
        public static final int getui_notification_download_L = 2131427757;
        public static final int getui_notification_download_content = 2131427731;
        public static final int getui_notification_download_content_L = 2131427761;
        public static final int getui_notification_download_info_L = 2131427762;
        public static final int getui_notification_download_progressBar_L = 2131427759;
        public static final int getui_notification_download_progressbar = 2131427732;
        public static final int getui_notification_download_title_L = 2131427758;
        public static final int getui_notification_headsup = 2131427735;
        public static final int getui_notification_icon = 2131427720;
        public static final int getui_notification_icon2 = 2131427722;
        public static final int getui_notification_l_layout = 2131427755;
        public static final int getui_notification_style1 = 2131427723;
        public static final int getui_notification_style1_content = 2131427725;
        public static final int getui_notification_style1_title = 2131427724;
        public static final int getui_notification_style2 = 2131427726;
        public static final int getui_notification_style3 = 2131427728;
        public static final int getui_notification_style3_content = 2131427729;
        public static final int getui_notification_style4 = 2131427730;
        public static final int getui_notification_title_L = 2131427765;
        public static final int getui_root_view = 2131427718;
        public static final int getui_time_headsup = 2131427740;
        public static final int getui_title_headsup = 2131427739;
        public static final int icon = 2131427405;
        public static final int icon_group = 2131427820;
        public static final int info = 2131427816;
        public static final int italic = 2131427380;
        public static final int line1 = 2131427341;
        public static final int line3 = 2131427342;
        public static final int media_actions = 2131427809;
        public static final int normal = 2131427356;
        public static final int notification_background = 2131427817;
        public static final int notification_main_column = 2131427812;
        public static final int notification_main_column_container = 2131427811;
        public static final int right_icon = 2131427818;
        public static final int right_side = 2131427813;
        public static final int status_bar_latest_event_content = 2131427808;
        public static final int text = 2131427351;
        public static final int text2 = 2131427352;
        public static final int time = 2131427814;
        public static final int title = 2131427353;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130838004;
        public static final int notification_bg = 2130838005;
        public static final int notification_bg_low = 2130838006;
        public static final int notification_bg_low_normal = 2130838007;
        public static final int notification_bg_low_pressed = 2130838008;
        public static final int notification_bg_normal = 2130838009;
        public static final int notification_bg_normal_pressed = 2130838010;
        public static final int notification_icon_background = 2130838011;
        public static final int notification_template_icon_bg = 2130838090;
        public static final int notification_template_icon_low_bg = 2130838091;
        public static final int notification_tile_bg = 2130838012;
        public static final int notify_panel_notification_icon_bg = 2130838013;
        public static final int welcome0 = 2130838085;
        public static final int welcome1 = 2130838086;
        public static final int welcome2 = 2130838087;
        public static final int welcome3 = 2130838088;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165269;
        public static final int compat_button_inset_vertical_material = 2131165270;
        public static final int compat_button_padding_horizontal_material = 2131165271;
        public static final int compat_button_padding_vertical_material = 2131165272;
        public static final int compat_control_corner_material = 2131165273;
        public static final int notification_action_icon_size = 2131165303;
        public static final int notification_action_text_size = 2131165304;
        public static final int notification_big_circle_margin = 2131165305;
        public static final int notification_content_margin_start = 2131165202;
        public static final int notification_large_icon_height = 2131165306;
        public static final int notification_large_icon_width = 2131165307;
        public static final int notification_main_column_padding_top = 2131165203;
        public static final int notification_media_narrow_margin = 2131165204;
        public static final int notification_right_icon_size = 2131165308;
        public static final int notification_right_side_padding_top = 2131165200;
        public static final int notification_small_icon_background_padding = 2131165309;
        public static final int notification_small_icon_size_as_large = 2131165310;
        public static final int notification_subtext_size = 2131165311;
        public static final int notification_top_pad = 2131165312;
        public static final int notification_top_pad_large_text = 2131165313;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131361792;
        public static final int notification_icon_bg_color = 2131361865;
        public static final int notification_material_background_media_default_color = 2131361866;
        public static final int primary_text_default_material_dark = 2131361874;
        public static final int ripple_material_light = 2131361882;
        public static final int secondary_text_default_material_dark = 2131361883;
        public static final int secondary_text_default_material_light = 2131361884;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131296256;
    }

    public static final class attr {
        public static final int font = 2130772183;
        public static final int fontProviderAuthority = 2130772176;
        public static final int fontProviderCerts = 2130772179;
        public static final int fontProviderFetchStrategy = 2130772180;
        public static final int fontProviderFetchTimeout = 2130772181;
        public static final int fontProviderPackage = 2130772177;
        public static final int fontProviderQuery = 2130772178;
        public static final int fontStyle = 2130772182;
        public static final int fontWeight = 2130772184;
    }
}
