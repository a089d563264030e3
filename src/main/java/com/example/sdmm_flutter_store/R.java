package com.example.sdmm_flutter_store;

public final class R {

    public static final class drawable {
        public static int check_image = 2131230816;
        public static int launch_background = 2131230883;
        public static int login_logo_img = 2131230884;
        public static int login_onekey_btn_img = 2131230885;
        public static int return_bg = 2131230922;
        public static int uncheck_image = 2131230988;
        private drawable() {
        }
    }

    private R() {
    }

    public static final class mipmap {
        public static int check_image = 2131623936;
        public static int ic_launcher = 2131623943;
        public static int launch_image = 2131623946;
        public static int login_logo_img = 2131623947;
        public static int login_onekey_btn_img = 2131623948;
        public static int return_bg = 2131623962;
        public static int uncheck_image = 2131623964;
        private mipmap() {
        }
    }

    public static final class string {
        public static int all_device = 2131820575;
        public static int app_id = 2131820577;
        public static int app_name = 2131820578;
        public static int app_name_debug = 2131820579;
        public static int app_name_release = 2131820580;
        public static int authentication = 2131820583;
        public static int barcode = 2131820589;
        public static int bt_select = 2131820595;
        public static int cannot_find_serial = 2131820603;
        public static int check_link = 2131820607;
        public static int con_failed = 2131820610;
        public static int con_has_disconnect = 2131820611;
        public static int con_success = 2131820612;
        public static int connect = 2131820614;
        public static int connect_first = 2131820615;
        public static int context_and_code = 2131820616;
        public static int custom_fonts = 2131820624;
        public static int disconnect = 2131820627;
        public static int get_mac = 2131820666;
        public static int hint = 2131820669;
        public static int image = 2131820708;
        public static int none_ble_device = 2131820816;
        public static int none_ipaddress = 2131820817;
        public static int none_mac_address = 2131820818;
        public static int open_cash_drawer = 2131820848;
        public static int paired = 2131820849;
        public static int please_device = 2131820858;
        public static int pls_agree_bluetooth_permission = 2131820859;
        public static int press_feed = 2131820861;
        public static int print_barcode = 2131820862;
        public static int print_barcode2 = 2131820863;
        public static int print_failed = 2131820864;
        public static int print_qrcode = 2131820865;
        public static int print_table = 2131820866;
        public static int print_text = 2131820867;
        public static int printer_error = 2131820868;
        public static int printer_front_cover_open = 2131820869;
        public static int printer_normal = 2131820870;
        public static int printer_out_of_paper = 2131820871;
        public static int printer_status = 2131820872;
        public static int qrcode = 2131820873;
        public static int query_status = 2131820874;
        public static int refresh = 2131820875;
        public static int request_permission_fail = 2131820876;
        public static int sample = 2131820878;
        public static int select_bmp_mode = 2131820889;
        public static int self_check = 2131820891;
        public static int send_failed = 2131820892;
        public static int send_success = 2131820893;
        public static int set_bluetooth = 2131820894;
        public static int set_net = 2131820895;
        public static int start_cpcl_activity = 2131820897;
        public static int start_pos_activity = 2131820898;
        public static int start_tspl_activity = 2131820899;
        public static int start_zpl_activity = 2131820900;
        public static int text = 2131820906;
        public static int usb_attached = 2131820924;
        public static int usb_detached = 2131820925;
        public static int usb_pre_con = 2131820926;
        public static int usb_select = 2131820927;
        public static int wifi_config = 2131820937;
        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131886328;
        public static int NormalTheme = 2131886340;
        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths = 2132017157;
        private xml() {
        }
    }
}
