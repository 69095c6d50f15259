package com.adsdk;

public final class R {

    public static final class layout {
        public static final int activity_sdk_entry = 0x7f020001;
        public static final int activity_main = 0x7f020000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
    }

    public static final class id {
        public static final int button_ad_test = 0x7f010001;
        public static final int button_cheat_back_display = 0x7f010002;
        public static final int button_cheat_invisible = 0x7f010003;
        public static final int button_cheat_small_size = 0x7f010004;
        public static final int activity_layout = 0x7f010000;
        public static final int opens_screen_ad_layout = 0x7f010005;

    }
}
