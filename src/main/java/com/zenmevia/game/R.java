package com.zenmevia.game;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int buttontext=0x7f050000;
    }
    public static final class drawable {
        public static final int ballzz_icon=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon2_48=0x7f020002;
    }
    public static final class id {
        public static final int btnBuy=0x7f060002;
        public static final int btnStart=0x7f060008;
        public static final int btnUpgrade=0x7f060005;
        public static final int cbHiQuality=0x7f06000a;
        public static final int checkBoxLayout=0x7f060009;
        public static final int endTrialLayout=0x7f060000;
        public static final int scrollBuyInfo=0x7f060003;
        public static final int scrollTxtInfo=0x7f06000b;
        public static final int titleLayout=0x7f060006;
        public static final int txtBuyInfo=0x7f060004;
        public static final int txtBuyTitle=0x7f060001;
        public static final int txtContributor=0x7f06000d;
        public static final int txtInfo=0x7f06000c;
        public static final int txtTitle=0x7f060007;
    }
    public static final class layout {
        public static final int endtrial=0x7f030000;
        public static final int endtrial_inappbilling=0x7f030001;
        public static final int main=0x7f030002;
        public static final int start=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
