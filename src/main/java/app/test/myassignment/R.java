package app.test.myassignment;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 0x7f06004f;
        public static int colorPrimary = 0x7f060050;
        public static int colorPrimaryDark = 0x7f060051;

        private color() {
        }
    }

    public static final class dimen {
        public static int image_size = 0x7f0700e7;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int edt_back = 0x7f080104;
        public static int ic_launcher_background = 0x7f08012c;
        public static int ic_launcher_foreground = 0x7f08012d;
        public static int ic_search = 0x7f080138;
        public static int ic_search_large = 0x7f08013a;

        private drawable() {
        }
    }

    public static final class id {
        public static int card_image = 0x7f0900a3;
        public static int card_view = 0x7f0900a4;
        public static int cir_loader = 0x7f0900b0;
        public static int column_2 = 0x7f0900b9;
        public static int column_3 = 0x7f0900ba;
        public static int column_4 = 0x7f0900bb;
        public static int edt_search_term = 0x7f0900fd;
        public static int fragment_container = 0x7f09011c;
        public static int image = 0x7f090163;
        public static int listfooter = 0x7f090190;
        public static int loader = 0x7f090191;
        public static int more_progress = 0x7f0901ba;
        public static int recycler_view = 0x7f09020f;
        public static int toolbar = 0x7f0902da;
        public static int view_pager = 0x7f0902f5;

        private id() {
        }
    }

    public static final class integer {
        public static int grid_span_count2 = 0x7f0a000e;
        public static int grid_span_count3 = 0x7f0a000f;
        public static int grid_span_count4 = 0x7f0a0010;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0c001c;
        public static int custom_loadmore_layout = 0x7f0c0034;
        public static int fragment_grid = 0x7f0c0045;
        public static int fragment_image = 0x7f0c0046;
        public static int fragment_pager = 0x7f0c0047;
        public static int image_card = 0x7f0c0054;
        public static int layout_material_loader = 0x7f0c0055;
        public static int toolbar = 0x7f0c00b5;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_grid_columns_update = 0x7f0e0003;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int api_error = 0x7f12001d;
        public static int api_failure = 0x7f12001e;
        public static int app_name = 0x7f12001f;
        public static int call_cancelled = 0x7f120049;
        public static int column_2 = 0x7f120056;
        public static int column_3 = 0x7f120057;
        public static int column_4 = 0x7f120058;
        public static int got_response = 0x7f12009f;
        public static int image_description = 0x7f1200b6;
        public static int no_data = 0x7f120120;
        public static int no_internet = 0x7f120121;
        public static int response_error = 0x7f120154;
        public static int same_search = 0x7f12015d;
        public static int search = 0x7f12015e;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f130009;

        private style() {
        }
    }

    public static final class transition {
        public static int grid_exit_transition = 0x7f150000;
        public static int image_shared_element_transition = 0x7f150001;

        private transition() {
        }
    }
}
