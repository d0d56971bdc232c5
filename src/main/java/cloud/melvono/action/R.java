package cloud.melvono.action;

public final class R {
	public static final class attr {
        public static final int font=0x7f0100d7;
        public static final int fontStyle=0x7f0100d6;
        public static final int fontProviderAuthority=0x7f0100d0;
        public static final int fontProviderCerts=0x7f0100d3;
        public static final int fontProviderFetchStrategy=0x7f0100d4;
        public static final int fontProviderFetchTimeout=0x7f0100d5;
        public static final int fontProviderPackage=0x7f0100d1;
        public static final int fontProviderQuery=0x7f0100d2;
        public static final int fontWeight=0x7f0100d8;
    }
	public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f090000;
    }
	public static final class color {
        public static final int notification_action_color_filter=0x7f0a0000;
        public static final int notification_icon_bg_color=0x7f0a0049;
        public static final int notification_material_background_media_default_color=0x7f0a004a;
        public static final int primary_text_default_material_dark=0x7f0a0052;
        public static final int ripple_material_light=0x7f0a005a;
        public static final int secondary_text_default_material_dark=0x7f0a005b;
        public static final int secondary_text_default_material_light=0x7f0a005c;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f070055;
        public static final int compat_button_inset_vertical_material=0x7f070056;
        public static final int compat_button_padding_horizontal_material=0x7f070057;
        public static final int compat_button_padding_vertical_material=0x7f070058;
        public static final int compat_control_corner_material=0x7f070059;
        public static final int notification_action_icon_size=0x7f070077;
        public static final int notification_action_text_size=0x7f070078;
        public static final int notification_big_circle_margin=0x7f070079;
        public static final int notification_content_margin_start=0x7f070012;
        public static final int notification_large_icon_height=0x7f07007a;
        public static final int notification_large_icon_width=0x7f07007b;
        public static final int notification_main_column_padding_top=0x7f070013;
        public static final int notification_media_narrow_margin=0x7f070014;
        public static final int notification_right_icon_size=0x7f07007c;
        public static final int notification_right_side_padding_top=0x7f070010;
        public static final int notification_small_icon_background_padding=0x7f07007d;
        public static final int notification_small_icon_size_as_large=0x7f07007e;
        public static final int notification_subtext_size=0x7f07007f;
        public static final int notification_top_pad=0x7f070080;
        public static final int notification_top_pad_large_text=0x7f070081;
    }

    public static final class drawable {

        public static final int notification_action_background=0x7f0201f4;
        public static final int notification_bg=0x7f0201f5;
        public static final int notification_bg_low=0x7f0201f6;
        public static final int notification_bg_low_normal=0x7f0201f7;
        public static final int notification_bg_low_pressed=0x7f0201f8;
        public static final int notification_bg_normal=0x7f0201f9;
        public static final int notification_bg_normal_pressed=0x7f0201fa;
        public static final int notification_icon_background=0x7f0201fb;
        public static final int notification_template_icon_bg=0x7f02024a;
        public static final int notification_template_icon_low_bg=0x7f02024b;
        public static final int notification_tile_bg=0x7f0201fc;
        public static final int notify_panel_notification_icon_bg=0x7f0201fd;
        public static final int welcome0=0x7f020245;
        public static final int welcome1=0x7f020246;
        public static final int welcome2=0x7f020247;
        public static final int welcome3=0x7f020248;

    }
    public static final class id {
        public static final int action0=0x7f0b01de;
        public static final int action_container=0x7f0b01db;
        public static final int action_divider=0x7f0b01e2;
        public static final int action_image=0x7f0b01dc;
        public static final int action_text=0x7f0b01dd;
        public static final int actions=0x7f0b01eb;
        public static final int async=0x7f0b0031;
        public static final int blocking=0x7f0b0032;
        public static final int cancel_action=0x7f0b01df;
        public static final int chronometer=0x7f0b01e7;
        public static final int end_padder=0x7f0b01ed;
        public static final int forever=0x7f0b0033;
        public static final int getui_big_bigtext_defaultView=0x7f0b01aa;
        public static final int getui_big_bigview_defaultView=0x7f0b01a9;
        public static final int getui_big_defaultView=0x7f0b01a1;
        public static final int getui_big_default_Content=0x7f0b01a0;
        public static final int getui_big_imageView_headsup=0x7f0b019e;
        public static final int getui_big_imageView_headsup2=0x7f0b0199;
        public static final int getui_big_notification=0x7f0b01a5;
        public static final int getui_big_notification_content=0x7f0b01a8;
        public static final int getui_big_notification_date=0x7f0b01a3;
        public static final int getui_big_notification_icon=0x7f0b01a2;
        public static final int getui_big_notification_icon2=0x7f0b01a4;
        public static final int getui_big_notification_title=0x7f0b01a6;
        public static final int getui_big_notification_title_center=0x7f0b01a7;
        public static final int getui_big_text_headsup=0x7f0b019f;
        public static final int getui_bigview_banner=0x7f0b0196;
        public static final int getui_bigview_expanded=0x7f0b0195;
        public static final int getui_headsup_banner=0x7f0b0198;
        public static final int getui_icon_headsup=0x7f0b019a;
        public static final int getui_message_headsup=0x7f0b019d;
        public static final int getui_notification_L=0x7f0b01b3;
        public static final int getui_notification_L_context=0x7f0b01b8;
        public static final int getui_notification_L_icon=0x7f0b01ac;
        public static final int getui_notification_L_line1=0x7f0b01b0;
        public static final int getui_notification_L_line2=0x7f0b01b4;
        public static final int getui_notification_L_line3=0x7f0b01b7;
        public static final int getui_notification_L_right_icon=0x7f0b01b9;
        public static final int getui_notification_L_time=0x7f0b01b6;
        public static final int getui_notification__style2_title=0x7f0b018f;
        public static final int getui_notification_bg=0x7f0b0187;
        public static final int getui_notification_date=0x7f0b0189;
        public static final int getui_notification_download_L=0x7f0b01ad;
        public static final int getui_notification_download_content=0x7f0b0193;
        public static final int getui_notification_download_content_L=0x7f0b01b1;
        public static final int getui_notification_download_info_L=0x7f0b01b2;
        public static final int getui_notification_download_progressBar_L=0x7f0b01af;
        public static final int getui_notification_download_progressbar=0x7f0b0194;
        public static final int getui_notification_download_title_L=0x7f0b01ae;
        public static final int getui_notification_headsup=0x7f0b0197;
        public static final int getui_notification_icon=0x7f0b0188;
        public static final int getui_notification_icon2=0x7f0b018a;
        public static final int getui_notification_l_layout=0x7f0b01ab;
        public static final int getui_notification_style1=0x7f0b018b;
        public static final int getui_notification_style1_content=0x7f0b018d;
        public static final int getui_notification_style1_title=0x7f0b018c;
        public static final int getui_notification_style2=0x7f0b018e;
        public static final int getui_notification_style3=0x7f0b0190;
        public static final int getui_notification_style3_content=0x7f0b0191;
        public static final int getui_notification_style4=0x7f0b0192;
        public static final int getui_notification_title_L=0x7f0b01b5;
        public static final int getui_root_view=0x7f0b0186;
        public static final int getui_time_headsup=0x7f0b019c;
        public static final int getui_title_headsup=0x7f0b019b;
        public static final int icon=0x7f0b004d;
        public static final int icon_group=0x7f0b01ec;
        public static final int info=0x7f0b01e8;
        public static final int italic=0x7f0b0034;
        public static final int line1=0x7f0b000d;
        public static final int line3=0x7f0b000e;
        public static final int media_actions=0x7f0b01e1;
        public static final int normal=0x7f0b001c;
        public static final int notification_background=0x7f0b01e9;
        public static final int notification_main_column=0x7f0b01e4;
        public static final int notification_main_column_container=0x7f0b01e3;
        public static final int right_icon=0x7f0b01ea;
        public static final int right_side=0x7f0b01e5;
        public static final int status_bar_latest_event_content=0x7f0b01e0;
        public static final int text=0x7f0b0017;
        public static final int text2=0x7f0b0018;
        public static final int time=0x7f0b01e6;
        public static final int title=0x7f0b0019;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0c0003;
        public static final int status_bar_notification_info_maxnum=0x7f0c0005;
    }
    public static final class layout {
        public static final int getui_notification=0x7f03004f;
        public static final int notification_action=0x7f03005a;
        public static final int notification_action_tombstone=0x7f03005b;
        public static final int notification_media_action=0x7f03005c;
        public static final int notification_media_cancel_action=0x7f03005d;
        public static final int notification_template_big_media=0x7f03005e;
        public static final int notification_template_big_media_custom=0x7f03005f;
        public static final int notification_template_big_media_narrow=0x7f030060;
        public static final int notification_template_big_media_narrow_custom=0x7f030061;
        public static final int notification_template_custom_big=0x7f030062;
        public static final int notification_template_icon_group=0x7f030063;
        public static final int notification_template_lines_media=0x7f030064;
        public static final int notification_template_media=0x7f030065;
        public static final int notification_template_media_custom=0x7f030066;
        public static final int notification_template_part_chronometer=0x7f030067;
        public static final int notification_template_part_time=0x7f030068;
    }
    public static final class raw {
            public static final int keep=0x7f050002;
        }
    public static final class string {
        public static final int app_name=0x7f06002a;
        public static final int okhttp_app_name=0x7f060042;
        public static final int rxvolley_app_name=0x7f06004f;
        public static final int status_bar_notification_info_overflow=0x7f060014;
    }
    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f0100d0, 0x7f0100d1, 0x7f0100d2, 0x7f0100d3,
            0x7f0100d4, 0x7f0100d5
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {
            0x7f0100d6, 0x7f0100d7, 0x7f0100d8
        };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
    };
    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f08008c;
        public static final int TextAppearance_Compat_Notification_Info=0x7f08008d;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f08008e;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f08010d;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f08010e;
        public static final int TextAppearance_Compat_Notification_Media=0x7f08008f;
        public static final int TextAppearance_Compat_Notification_Time=0x7f080090;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f080091;
        public static final int TextAppearance_Compat_Notification_Title=0x7f080092;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f080093;
        public static final int Widget_Compat_NotificationActionContainer=0x7f080094;
        public static final int Widget_Compat_NotificationActionText=0x7f080095;
    }

}
