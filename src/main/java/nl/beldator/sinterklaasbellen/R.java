package nl.beldator.sinterklaasbellen;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;

        private array() {}
    }

    public static final class drawable {
        public static int ic_onesignal_large_icon_default = 0x7f080135;
        public static int ic_stat_onesignal_default = 0x7f08013b;
        public static int icon = 0x7f08013c;
        public static int splash_screen = 0x7f08019b;

        private drawable() {}
    }

    public static final class string {
        public static int ad_interval = 0x7f12001b;
        public static int app_name = 0x7f12001f;
        public static int applovin_key = 0x7f120026;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120059;
        public static int default_web_client_id = 0x7f120088;
        public static int facebook_app_id = 0x7f120091;
        public static int facebook_client_token = 0x7f120092;
        public static int fb_login_protocol_scheme = 0x7f120096;
        public static int firebase_database_url = 0x7f120098;
        public static int gcm_defaultSenderId = 0x7f120099;
        public static int google_api_key = 0x7f12009a;
        public static int google_app_id = 0x7f12009b;
        public static int google_app_key = 0x7f12009c;
        public static int google_crash_reporting_api_key = 0x7f12009d;
        public static int google_storage_bucket = 0x7f12009e;
        public static int project_id = 0x7f120133;
        public static int unity_ads_id = 0x7f120170;
        public static int web_client_id = 0x7f120176;

        private string() {}
    }

    public static final class style {
        public static int Theme_FCM = 0x7f130240;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f160005;
        public static int providers = 0x7f160006;

        private xml() {}
    }
}
