package com.ixmevex.wemxplayer;

public final class R {
    public static final class array {
        public static final int bundled_in_assets=0x7f060009;
        public static final int bundled_in_lib=0x7f060008;
        public static final int bundled_libs=0x7f060006;
        public static final int hmx_directory=0x7f060002;
        public static final int hmx_list=0x7f060000;
        public static final int hmx_md5_list=0x7f060001;
        public static final int hmx_price_list=0x7f060003;
        public static final int hmx_product_id=0x7f060004;
        public static final int qt_libs=0x7f060007;
        public static final int qt_sources=0x7f060005;
    }
    public static final class attr {
        public static final int landscape_layout_width_weight=0x7f010001;
        public static final int portrait_layout_height_weight=0x7f010000;
    }
    public static final class color {
        public static final int advertisement_background=0x7f070013;
        public static final int advertisement_button_panel=0x7f070014;
        public static final int advertisement_button_pressed=0x7f070017;
        public static final int advertisement_button_text=0x7f070015;
        public static final int advertisement_button_unpressed=0x7f070016;
        public static final int black_overlay=0x7f070004;
        public static final int hmx_list_back=0x7f070005;
        public static final int hmx_list_bg=0x7f070012;
        public static final int hmx_list_title=0x7f070000;
        public static final int hmx_list_title_sub=0x7f070001;
        public static final int hmx_main_text=0x7f070011;
        public static final int hmx_preload_installed=0x7f070002;
        public static final int hmx_preload_uninstalled=0x7f070003;
        public static final int intro_bg=0x7f070008;
        public static final int list_item_pressed=0x7f070006;
        public static final int list_item_unpressed=0x7f070007;
        public static final int popup_back=0x7f07000f;
        public static final int popup_back_border=0x7f070010;
        public static final int popup_btn_pressed=0x7f07000a;
        public static final int popup_btn_text=0x7f07000b;
        public static final int popup_btn_text_highlight=0x7f07000c;
        public static final int popup_btn_unpressed=0x7f070009;
        public static final int popup_text=0x7f070018;
        public static final int popup_text_disable=0x7f07000e;
        public static final int popup_text_normal=0x7f07000d;
    }
    public static final class dimen {
        public static final int adverting_image_height=0x7f08000b;
        public static final int adverting_image_width=0x7f08000a;
        public static final int adverting_progress_margin=0x7f08000c;
        public static final int adverting_progress_margin_land=0x7f08000d;
        public static final int adverting_progress_size=0x7f08000e;
        public static final int adverting_webview_margin=0x7f08000f;
        public static final int advertisement_button_height=0x7f080019;
        public static final int advertisement_button_text_size=0x7f080018;
        public static final int block_image_height=0x7f080011;
        public static final int block_image_margin_top=0x7f080012;
        public static final int block_image_width=0x7f080010;
        public static final int button_height=0x7f080006;
        public static final int button_margin=0x7f080008;
        public static final int button_text_size=0x7f080001;
        public static final int content_margin=0x7f080007;
        public static final int content_text_size=0x7f080000;
        public static final int list_item_button_width=0x7f080004;
        public static final int list_item_height=0x7f080003;
        public static final int list_item_text_size=0x7f080002;
        public static final int list_land_margin=0x7f080017;
        public static final int list_margin=0x7f080016;
        public static final int main_front_icon_margin=0x7f080014;
        public static final int main_front_icon_size=0x7f080013;
        public static final int main_setting_size=0x7f080015;
        public static final int portrait_popup_margin=0x7f080005;
        public static final int view_margin=0x7f080009;
    }
    public static final class drawable {
        public static final int advertisement_popup_botton=0x7f020000;
        public static final int bg_1=0x7f020001;
        public static final int bg_2=0x7f020002;
        public static final int bg_3=0x7f020003;
        public static final int bg_4=0x7f020004;
        public static final int btn=0x7f020005;
        public static final int btn_off=0x7f020006;
        public static final int btn_off_dis=0x7f020007;
        public static final int btn_on=0x7f020008;
        public static final int btn_on_dis=0x7f020009;
        public static final int hmx_list_btn=0x7f02000a;
        public static final int hmx_main_icon=0x7f02000b;
        public static final int hmx_main_setting=0x7f02000c;
        public static final int hmx_main_setting_active=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int list_item_back=0x7f02000f;
        public static final int loading_1=0x7f020010;
        public static final int logo=0x7f020011;
        public static final int logo_wemx=0x7f020012;
        public static final int popup_back=0x7f020013;
        public static final int popup_background=0x7f020014;
        public static final int popup_btn=0x7f020015;
        public static final int popup_list_back=0x7f020016;
        public static final int poweredby=0x7f020017;
        public static final int progress_bg=0x7f020018;
        public static final int progress_image=0x7f020019;
        public static final int setting_button=0x7f02001a;
        public static final int setting_toggle=0x7f02001b;
    }
    public static final class id {
        public static final int advertisement_layout=0x7f0c0009;
        public static final int advertng_layout=0x7f0c0000;
        public static final int agreement_layout=0x7f0c000a;
        public static final int approval=0x7f0c000b;
        public static final int block_purchase_button=0x7f0c000d;
        public static final int block_text_view=0x7f0c000c;
        public static final int btn_center=0x7f0c0011;
        public static final int btn_left=0x7f0c0010;
        public static final int btn_right=0x7f0c0013;
        public static final int close=0x7f0c0008;
        public static final int hmx_list_item_button=0x7f0c0018;
        public static final int hmx_list_item_text=0x7f0c0017;
        public static final int hmx_list_main_view=0x7f0c0014;
        public static final int hmx_list_view=0x7f0c0016;
        public static final int hmx_main_item_button=0x7f0c001c;
        public static final int hmx_main_item_icon=0x7f0c001a;
        public static final int hmx_main_item_text=0x7f0c001b;
        public static final int hmx_main_view=0x7f0c0019;
        public static final int hmx_setting_item_text=0x7f0c001e;
        public static final int hmx_setting_item_toggleButton=0x7f0c001f;
        public static final int hmx_setting_main_view=0x7f0c001d;
        public static final int info_left_layout=0x7f0c0021;
        public static final int intro_layout=0x7f0c0020;
        public static final int left_layout=0x7f0c0001;
        public static final int logo=0x7f0c0004;
        public static final int main_layout=0x7f0c0015;
        public static final int noshow_week=0x7f0c0006;
        public static final int progress_bar=0x7f0c0005;
        public static final int splash_image=0x7f0c0022;
        public static final int splashimageView1=0x7f0c000e;
        public static final int split_line_1=0x7f0c0007;
        public static final int split_line_2=0x7f0c0012;
        public static final int txt_content=0x7f0c000f;
        public static final int view_frame=0x7f0c0002;
        public static final int webview=0x7f0c0003;
    }
    public static final class integer {
        public static final int adverting_content_rate=0x7f090001;
        public static final int adverting_land_content_rate=0x7f090003;
        public static final int adverting_land_space_rate=0x7f090002;
        public static final int adverting_space_rate=0x7f090000;
        public static final int google_play_services_version=0x7f09000a;
        public static final int list_content_rate=0x7f090005;
        public static final int list_land_content_rate=0x7f090007;
        public static final int list_land_space_rate=0x7f090006;
        public static final int list_space_rate=0x7f090004;
        public static final int popup_land_content_rate=0x7f090009;
        public static final int popup_land_space_rate=0x7f090008;
    }
    public static final class layout {
        public static final int adverting_main=0x7f030000;
        public static final int advertisement_popup=0x7f030001;
        public static final int agreement_advertisement_popup=0x7f030002;
        public static final int agreement_popup=0x7f030003;
        public static final int block_layout=0x7f030004;
        public static final int custom_dialog=0x7f030005;
        public static final int dialog_layout=0x7f030006;
        public static final int hmx_list=0x7f030007;
        public static final int hmx_list_item=0x7f030008;
        public static final int hmx_main=0x7f030009;
        public static final int hmx_main_item=0x7f03000a;
        public static final int hmx_setting=0x7f03000b;
        public static final int hmx_setting_item=0x7f03000c;
        public static final int intro_approval=0x7f03000d;
        public static final int splash=0x7f03000e;
        public static final int splash_dialog=0x7f03000f;
    }
    public static final class style {
        public static final int CustomProgressDialogStyle=0x7f0b0002;
        public static final int Theme_SplashDialog=0x7f0b0000;
        public static final int TransparentDialogStyle=0x7f0b0001;
    }
    public static final class string {
        public static final int Payload=0x7f0a0026;
        public static final int adverting_close=0x7f0a0017;
        public static final int adverting_week_noshow=0x7f0a0016;
        public static final int always=0x7f0a001f;
        public static final int always_replace_info=0x7f0a0030;
        public static final int app_name=0x7f0a0000;
        public static final int backkey_exit_msg=0x7f0a0013;
        public static final int block_msg=0x7f0a0004;
        public static final int btn_delete=0x7f0a002a;
        public static final int btn_install=0x7f0a0029;
        public static final int buy=0x7f0a001c;
        public static final int cancel=0x7f0a0019;
        public static final int clear_complete_msg=0x7f0a0011;
        public static final int clear_msg=0x7f0a0010;
        public static final int clear_text=0x7f0a0009;
        public static final int consume_plc_license=0x7f0a0038;
        public static final int delete_information=0x7f0a0028;
        public static final int device_id=0x7f0a0025;
        public static final int done_hmx_buy_msg=0x7f0a002d;
        public static final int fatal_error_msg=0x7f0a0003;
        public static final int google_account_error=0x7f0a0037;
        public static final int google_player_version_not_compatible_error=0x7f0a0039;
        public static final int hax_deleted=0x7f0a0034;
        public static final int hide_installed_hmx=0x7f0a0022;
        public static final int hmx_installed=0x7f0a0033;
        public static final int info_email_message=0x7f0a0036;
        public static final int info_email_subject=0x7f0a0035;
        public static final int info_mail=0x7f0a0024;
        public static final int initialize=0x7f0a0020;
        public static final int intro_accept_button=0x7f0a0015;
        public static final int intro_information=0x7f0a0014;
        public static final int invalid_playstore_service_msg=0x7f0a000e;
        public static final int manual=0x7f0a001b;
        public static final int ministro_needed_msg=0x7f0a0002;
        public static final int ministro_not_found_msg=0x7f0a0001;
        public static final int ok=0x7f0a0018;
        public static final int purchase_add_text=0x7f0a0006;
        public static final int purchase_error=0x7f0a002e;
        public static final int purchase_hmx_info_msg=0x7f0a002c;
        public static final int purchase_info_msg=0x7f0a0012;
        public static final int purchase_plugin_info_msg=0x7f0a0032;
        public static final int purchase_text=0x7f0a0005;
        public static final int receive_fail_msg=0x7f0a000c;
        public static final int register=0x7f0a001d;
        public static final int register_device_msg=0x7f0a000a;
        public static final int register_text=0x7f0a0007;
        public static final int replace_info=0x7f0a002f;
        public static final int restart_for_hmx=0x7f0a001a;
        public static final int restart_msg=0x7f0a000d;
        public static final int running_hmx_info=0x7f0a002b;
        public static final int show_information=0x7f0a0023;
        public static final int show_notification=0x7f0a0021;
        public static final int unregister=0x7f0a001e;
        public static final int unregister_device_msg=0x7f0a000b;
        public static final int unregister_text=0x7f0a0008;
        public static final int used_license_text=0x7f0a000f;
        public static final int user_id=0x7f0a0027;
        public static final int wait_restart_player=0x7f0a003a;
        public static final int wemx_hmi_scada=0x7f0a0031;
    }
    public static final class xml {
        public static final int device_filter=0x7f050000;
    }
    public static final class styleable {
        /** Attributes that can be used with a DualWeightedLayout.
         @see #DualWeightedLayout_landscape_layout_width_weight
         @see #DualWeightedLayout_portrait_layout_height_weight
         */
        public static final int[] DualWeightedLayout = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.ixmevex.wemxplayer.R.attr#landscape_layout_width_weight}
          attribute's value can be found in the {@link #DualWeightedLayout} array.
          */
        public static final int DualWeightedLayout_landscape_layout_width_weight = 1;
        /**
          <p>This symbol is the offset where the {@link com.ixmevex.wemxplayer.R.attr#portrait_layout_height_weight}
          attribute's value can be found in the {@link #DualWeightedLayout} array.
          */
        public static final int DualWeightedLayout_portrait_layout_height_weight = 0;
    };
    /**  Animations *
         */
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
    }
}
