package com.bradavan.huajideng;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int screen=0x7f020000;
    }
    public static final class mipmap {
        public static final int icon=0x7f030000;
    }
    public static final class string {
        public static final int activity_name=0x7f050000;
        public static final int app_name=0x7f050001;
        public static final int launcher_name=0x7f050002;
    }
    public static final class style {
        public static final int test=0x7f060000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
