package com.dralerix.shamvpn;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034208;
        public static int purple_200 = 2131035044;
        public static int purple_500 = 2131035045;
        public static int purple_700 = 2131035046;
        public static int teal_200 = 2131035059;
        public static int teal_700 = 2131035060;
        public static int white = 2131035065;

        private color() {
        }
    }

    public static final class drawable {
        public static int foreground = 2131165320;
        public static int ic_launcher_foreground = 2131165333;
        public static int latest = 2131165344;
        public static int one = 2131165418;
        public static int r0_c0_cs1_rs1 = 2131165419;
        public static int r0_c1_cs1_rs1 = 2131165420;
        public static int r0_c2_cs1_rs1 = 2131165421;
        public static int r0_c3_cs1_rs1 = 2131165422;
        public static int r0_c4_cs1_rs1 = 2131165423;
        public static int r1_c0_cs3_rs2 = 2131165424;
        public static int r1_c1_cs3_rs2 = 2131165425;
        public static int r1_c2_cs1_rs2 = 2131165426;
        public static int r2_c0_cs3_rs2 = 2131165427;
        public static int r2_c1_cs1_rs2 = 2131165428;
        public static int r2_c2_cs3_rs2 = 2131165429;

        private drawable() {
        }
    }

    public static final class font {
        public static int font_awesome_7_brands = 2131230720;
        public static int font_awesome_7_solid = 2131230721;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int AuthAction_btn_signup = 2131755008;
        public static int AuthAction_btn_verify = 2131755009;
        public static int AuthAction_btn_verify_otp = 2131755010;
        public static int AuthAction_continue = 2131755011;
        public static int AuthAction_email = 2131755012;
        public static int AuthAction_error = 2131755013;
        public static int AuthAction_new_password = 2131755014;
        public static int AuthAction_otp = 2131755015;
        public static int AuthAction_password = 2131755016;
        public static int AuthAction_success = 2131755017;
        public static int AuthAction_title_forgot_pass = 2131755018;
        public static int AuthAction_title_otp = 2131755019;
        public static int AuthAction_title_signup = 2131755020;
        public static int Broadcasts_empty = 2131755021;
        public static int Broadcasts_mark_read = 2131755022;
        public static int Broadcasts_title = 2131755023;
        public static int ContactUsScreen_intro = 2131755024;
        public static int ContactUsScreen_title = 2131755025;
        public static int Login_auth_error = 2131755026;
        public static int Login_btn = 2131755027;
        public static int Login_btn_create_account = 2131755028;
        public static int Login_btn_forgot_question = 2131755029;
        public static int Login_email = 2131755030;
        public static int Login_expired_message = 2131755031;
        public static int Login_internal_error = 2131755032;
        public static int Login_invalid_email = 2131755033;
        public static int Login_pass_min_length = 2131755034;
        public static int Login_password = 2131755035;
        public static int Login_title = 2131755036;
        public static int MainScreen_connect = 2131755037;
        public static int MainScreen_connected = 2131755038;
        public static int MainScreen_connecting_status = 2131755039;
        public static int MainScreen_device_data_error = 2131755040;
        public static int MainScreen_device_id_resolution_error = 2131755041;
        public static int MainScreen_disconnect = 2131755042;
        public static int MainScreen_disconnected = 2131755043;
        public static int MainScreen_fetch_servers_failure = 2131755044;
        public static int MainScreen_home = 2131755045;
        public static int MainScreen_no_responsive_servers = 2131755046;
        public static int MainScreen_resolve_device_id_failure = 2131755047;
        public static int MainScreen_selectCountries = 2131755048;
        public static int MainScreen_vpn_permission_error = 2131755049;
        public static int MainScreen_vpn_status = 2131755050;
        public static int MainScreen_vpn_status_all_countries = 2131755051;
        public static int MainScreen_vpn_status_connected_detail = 2131755052;
        public static int MainScreen_vpn_status_country_list = 2131755053;
        public static int MainScreen_vpn_status_specific_country = 2131755054;
        public static int Main_Activity_initialization_failed = 2131755055;
        public static int Main_Activity_retry = 2131755056;
        public static int MyVpn_invalid_config = 2131755057;
        public static int MyVpn_notification_running = 2131755058;
        public static int MyVpn_notification_title_running = 2131755059;
        public static int MyVpn_wg_get_exception = 2131755060;
        public static int Notifications_empty = 2131755061;
        public static int Notifications_mark_read = 2131755062;
        public static int Notifications_title = 2131755063;
        public static int Onboarding_btn_login_string = 2131755064;
        public static int Onboarding_btn_signup_string = 2131755065;
        public static int Onboarding_error_message = 2131755066;
        public static int Onboarding_expired_message = 2131755067;
        public static int Onboarding_get_started_string = 2131755068;
        public static int Onboarding_get_started_title = 2131755069;
        public static int Onboarding_stay_private_string = 2131755070;
        public static int Onboarding_stay_private_title = 2131755071;
        public static int Onboarding_unrestricted_access_string = 2131755072;
        public static int Onboarding_unrestricted_access_title = 2131755073;
        public static int Onboarding_welcome_string = 2131755074;
        public static int Onboarding_welcome_title = 2131755075;
        public static int RateUs_description = 2131755076;
        public static int RateUs_later = 2131755077;
        public static int RateUs_submit = 2131755078;
        public static int RateUs_title = 2131755079;
        public static int Settings_btn_log_out = 2131755080;
        public static int Settings_contact_msg = 2131755081;
        public static int Settings_contact_us = 2131755082;
        public static int Settings_device_id = 2131755083;
        public static int Settings_device_uuid = 2131755084;
        public static int Settings_devices_num = 2131755085;
        public static int Settings_lang = 2131755086;
        public static int Settings_lang_ar = 2131755776;
        public static int Settings_lang_en = 2131755777;
        public static int Settings_launch_error = 2131755087;
        public static int Settings_purchase = 2131755088;
        public static int Settings_select_lang = 2131755089;
        public static int Settings_sub_end = 2131755090;
        public static int Settings_sub_start = 2131755091;
        public static int Settings_subscription_info_title = 2131755092;
        public static int Settings_user_id = 2131755093;
        public static int Settings_user_info_title = 2131755094;
        public static int Shared_Settings_title = 2131755095;
        public static int Shared_exit_message = 2131755096;
        public static int SubHubScreen_get_started = 2131755097;
        public static int SubHubScreen_opening_sentence = 2131755098;
        public static int SubHubScreen_point_1 = 2131755099;
        public static int SubHubScreen_point_2 = 2131755100;
        public static int SubHubScreen_point_3 = 2131755101;
        public static int SubHubScreen_trust_indicator_1 = 2131755102;
        public static int SubHubScreen_trust_indicator_2 = 2131755103;
        public static int SubHubScreen_trust_title = 2131755104;
        public static int Subscribe_already_bought = 2131755105;
        public static int Subscribe_choose_your_plan = 2131755106;
        public static int Subscribe_error_launching_app = 2131755107;
        public static int Subscribe_family_plan = 2131755108;
        public static int Subscribe_get_data_error = 2131755109;
        public static int Subscribe_inquiries_string = 2131755110;
        public static int Subscribe_monthly = 2131755111;
        public static int Subscribe_n_days = 2131755112;
        public static int Subscribe_n_devices = 2131755113;
        public static int Subscribe_no_plans_available = 2131755114;
        public static int Subscribe_no_subscription = 2131755115;
        public static int Subscribe_personal_plan = 2131755116;
        public static int Subscribe_refresh_status = 2131755117;
        public static int Subscribe_special_offer = 2131755118;
        public static int Subscribe_sub_not_found = 2131755119;
        public static int Subscribe_unknown_error = 2131755120;
        public static int Subscribe_yearly = 2131755121;
        public static int VpnSettings_all_countries = 2131755122;
        public static int VpnSettings_fetch_servers_err = 2131755123;
        public static int VpnSettings_load_servers_err = 2131755124;
        public static int VpnSettings_retry = 2131755125;
        public static int VpnSettings_select_countries = 2131755126;
        public static int VpnSettings_unknown_country_id = 2131755127;
        public static int activate_now = 2131755155;
        public static int activation_activate_button = 2131755156;
        public static int activation_activation_description = 2131755157;
        public static int activation_camera_rationale = 2131755158;
        public static int activation_code_hint = 2131755159;
        public static int activation_code_label = 2131755160;
        public static int activation_enter_manually = 2131755161;
        public static int activation_failed = 2131755162;
        public static int activation_grant_camera = 2131755163;
        public static int activation_instruction = 2131755164;
        public static int activation_inv_process_error = 2131755165;
        public static int activation_invoice_description = 2131755166;
        public static int activation_open_scanner = 2131755167;
        public static int activation_processing_activation = 2131755168;
        public static int activation_processing_invoice = 2131755169;
        public static int activation_redeem_manually = 2131755170;
        public static int activation_scan_activation_qr = 2131755171;
        public static int activation_scan_invoice_qr = 2131755172;
        public static int activation_scan_qr = 2131755173;
        public static int activation_title = 2131755174;
        public static int activation_title_2 = 2131755175;
        public static int activation_unknown = 2131755176;
        public static int activation_wrong_activation_qr = 2131755177;
        public static int activation_wrong_invoice_qr = 2131755178;
        public static int all = 2131755179;
        public static int app_label = 2131755183;
        public static int app_name = 2131755184;
        public static int broadcasts_title = 2131755191;
        public static int carrier_enter_otp = 2131755199;
        public static int carrier_enter_phone = 2131755200;
        public static int carrier_otp_label = 2131755201;
        public static int carrier_phone_label = 2131755202;
        public static int carrier_qr_generated = 2131755203;
        public static int cart_amount = 2131755204;
        public static int cart_delete = 2131755205;
        public static int cart_delete_not_implemented = 2131755206;
        public static int cart_empty = 2131755207;
        public static int cart_empty_description = 2131755208;
        public static int cart_expires_on = 2131755209;
        public static int cart_expires_soon = 2131755210;
        public static int cart_invoice_number = 2131755211;
        public static int cart_loading = 2131755212;
        public static int cart_pay_now = 2131755213;
        public static int cart_pending = 2131755214;
        public static int cart_share = 2131755215;
        public static int cart_title = 2131755216;
        public static int checkout_activation_qr_instruction = 2131755220;
        public static int checkout_activation_qr_ready = 2131755221;
        public static int checkout_amount = 2131755222;
        public static int checkout_change_payment_method = 2131755223;
        public static int checkout_code_copied = 2131755224;
        public static int checkout_completed_payment = 2131755225;
        public static int checkout_confirm_payment = 2131755226;
        public static int checkout_copy_code = 2131755227;
        public static int checkout_done = 2131755873;
        public static int checkout_enter_otp = 2131755228;
        public static int checkout_expiration = 2131755229;
        public static int checkout_gateway_mtn_desc = 2131755230;
        public static int checkout_gateway_paymera_desc = 2131755231;
        public static int checkout_gateway_syriatel_desc = 2131755232;
        public static int checkout_invoice_notice = 2131755233;
        public static int checkout_invoice_number = 2131755234;
        public static int checkout_invoice_summary = 2131755235;
        public static int checkout_open_fullscreen_qr = 2131755236;
        public static int checkout_open_payment_page = 2131755237;
        public static int checkout_operation_number = 2131755238;
        public static int checkout_otp_code = 2131755239;
        public static int checkout_otp_instruction = 2131755240;
        public static int checkout_pay_now = 2131755241;
        public static int checkout_pay_with_paymera = 2131755242;
        public static int checkout_payment_successful = 2131755243;
        public static int checkout_paymera_instruction = 2131755244;
        public static int checkout_phone_hint = 2131755245;
        public static int checkout_phone_invalid = 2131755246;
        public static int checkout_phone_number = 2131755247;
        public static int checkout_plan = 2131755248;
        public static int checkout_processing_payment = 2131755249;
        public static int checkout_select_payment_method = 2131755250;
        public static int checkout_title = 2131755251;
        public static int currency = 2131755255;
        public static int duration_days = 2131755259;
        public static int last_month = 2131755270;
        public static int last_week = 2131755271;
        public static int later = 2131755272;
        public static int load_more = 2131755273;
        public static int loading_broadcasts = 2131755274;
        public static int loading_notifications = 2131755275;
        public static int mark_as_read = 2131755359;
        public static int mark_as_unread = 2131755360;
        public static int my_qr_codes_loading = 2131755449;
        public static int my_qr_codes_title = 2131755450;
        public static int next = 2131755454;
        public static int no_available_qr_codes = 2131755455;
        public static int no_available_qr_codes_description = 2131755456;
        public static int no_broadcasts = 2131755457;
        public static int no_notifications = 2131755458;
        public static int no_qr_codes = 2131755459;
        public static int no_qr_codes_description = 2131755460;
        public static int no_used_qr_codes = 2131755461;
        public static int no_used_qr_codes_description = 2131755462;
        public static int notifications_title = 2131755464;
        public static int payment_choose_method = 2131755470;
        public static int payment_mtn = 2131755471;
        public static int payment_promo_label = 2131755472;
        public static int payment_stripe = 2131755473;
        public static int payment_syriatel = 2131755474;
        public static int payment_title = 2131755475;
        public static int period_custom = 2131755476;
        public static int period_monthly = 2131755477;
        public static int period_yearly = 2131755478;
        public static int plan_info_load_error = 2131755479;
        public static int qr_code_copied = 2131755480;
        public static int qr_copy_code = 2131755481;
        public static int qr_display_activation_description = 2131755482;
        public static int qr_display_activation_header = 2131755483;
        public static int qr_display_activation_title = 2131755484;
        public static int qr_display_copied = 2131755485;
        public static int qr_display_copy = 2131755486;
        public static int qr_display_invoice_description = 2131755487;
        public static int qr_display_invoice_header = 2131755488;
        public static int qr_display_invoice_title = 2131755489;
        public static int qr_display_save_failed = 2131755490;
        public static int qr_display_save_gallery = 2131755491;
        public static int qr_display_save_hint = 2131755492;
        public static int qr_display_saved = 2131755493;
        public static int qr_display_share = 2131755494;
        public static int qr_error_message = 2131755495;
        public static int qr_expires_on = 2131755496;
        public static int qr_expires_soon = 2131755497;
        public static int qr_filter_available = 2131755498;
        public static int qr_filter_used = 2131755499;
        public static int qr_gen_activation = 2131755500;
        public static int qr_gen_helper = 2131755501;
        public static int qr_never_expires = 2131755502;
        public static int qr_ready_to_activate = 2131755503;
        public static int qr_saved_failed = 2131755504;
        public static int qr_saved_success = 2131755505;
        public static int qr_security_warning = 2131755506;
        public static int qr_used = 2131755507;
        public static int rate_now = 2131755510;
        public static int rate_us_desc = 2131755511;
        public static int rate_us_title = 2131755512;
        public static int read = 2131755513;
        public static int retry = 2131755514;
        public static int save_qr = 2131755515;
        public static int selected_region = 2131755521;
        public static int shared_apply = 2131755522;
        public static int shared_cancel = 2131755523;
        public static int shared_skip = 2131755524;
        public static int skip = 2131755527;
        public static int store_add_to_cart = 2131755872;
        public static int store_added_to_cart = 2131755533;
        public static int store_already_have_access = 2131755534;
        public static int store_apply_promo = 2131755535;
        public static int store_contact_support = 2131755536;
        public static int store_enter_promo = 2131755537;
        public static int store_failed_add_to_cart = 2131755538;
        public static int store_failed_create_invoice = 2131755539;
        public static int store_most_popular = 2131755540;
        public static int store_pay_invoice = 2131755541;
        public static int store_redeem_code = 2131755542;
        public static int subscribe_title = 2131755543;
        public static int type_custom = 2131755549;
        public static int type_family = 2131755550;
        public static int type_single = 2131755551;
        public static int unread = 2131755552;
        public static int update_available_message = 2131755553;
        public static int update_available_title = 2131755554;
        public static int update_play_store = 2131755555;
        public static int update_required_message = 2131755556;
        public static int update_required_title = 2131755557;
        public static int update_website = 2131755558;
        public static int verify = 2131755559;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_App_Starting = 2131821146;
        public static int Theme_ShamVPN = 2131821252;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
