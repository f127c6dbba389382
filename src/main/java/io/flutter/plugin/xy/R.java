package io.flutter.plugin.xy;

public final class R {
    public static final class anim {
        public static final int translate_in_back = 2130771992;
        public static final int translate_in_go = 2130771993;
        public static final int translate_out_back = 2130771994;
        public static final int translate_out_go = 2130771995;
    }

    public static final class attr {
        public static final int unit_height = 2130837817;
        public static final int unit_id = 2130837818;
        public static final int unit_size = 2130837819;
        public static final int unit_width = 2130837820;
    }

    public static final class drawable {
        public static final int ic_menu_back = 2131099746;
        public static final int ic_menu_close = 2131099747;
        public static final int ic_menu_forward = 2131099748;
        public static final int ic_menu_refresh = 2131099749;
    }

    public static final class id {
        public static final int action_back = 2131165224;
        public static final int action_close = 2131165232;
        public static final int action_forward = 2131165236;
        public static final int action_refresh = 2131165243;
        public static final int banner_size = 2131165253;
        public static final int native_11to4_size = 2131165344;
        public static final int native_16to9_size = 2131165345;
        public static final int native_1to1_size = 2131165346;
        public static final int native_2to1_size = 2131165347;
        public static final int native_3to2_size = 2131165348;
        public static final int native_4to3_size = 2131165349;
        public static final int native_size = 2131165350;
    }

    public static final class menu {
        public static final int menu = 2131361792;
    }

    public static final class string {
        public static final int app_name = 2131558439;
    }

    public static final class style {
        public static final int Theme_MainActivity = 2131624216;
    }

    public static final class styleable {
        public static final int View_android_focusable = 1;
        public static final int View_android_theme = 0;
        public static final int View_paddingEnd = 2;
        public static final int View_paddingStart = 3;
        public static final int[] View = new int[]{16842752, 16842970, 2130837684, 2130837685, 2130837771, 2130837817, 2130837818, 2130837819, 2130837820};
        public static final int View_theme = 4;
        public static final int View_unit_height = 5;
        public static final int View_unit_id = 6;
        public static final int View_unit_size = 7;
        public static final int View_unit_width = 8;
    }
}
