package com.talneria.supersaiyan;

public final class R {
    public static final class attr {
        public static final int ssjn_overlayHeight=0x7f010001;
        public static final int ssjn_overlayTextSize=0x7f010002;
        public static final int ssjn_overlaySizeScheme=0x7f010003;
        public static final int ssjn_overlayTextColor=0x7f010004;
        public static final int ssjn_overlayTheme=0x7f010005;
        public static final int ssjn_overlayWidth=0x7f010000;
    }
    public static final class color {
        public static final int ssjn__emphasis=0x7f050000;
    }
    public static final class dimen {
        public static final int ssjn__overlay_height=0x7f060000;
        public static final int ssjn__overlay_text_size_large=0x7f060006;
        public static final int ssjn__overlay_text_size_normal=0x7f060004;
        public static final int ssjn__overlay_text_size_small=0x7f060002;
        public static final int ssjn__overlay_text_size_xlarge=0x7f060008;
        public static final int ssjn__overlay_width_large=0x7f060005;
        public static final int ssjn__overlay_width_normal=0x7f060003;
        public static final int ssjn__overlay_width_small=0x7f060001;
        public static final int ssjn__overlay_width_xlarge=0x7f060007;
        public static final int ssjn__text_size_list_header=0x7f060009;
    }
    public static final class drawable {
        public static final int fastscroll_thumb_default_holo=0x7f0200a6;
        public static final int fastscroll_thumb_holo=0x7f0200a7;
        public static final int fastscroll_thumb_pressed_holo=0x7f0200a8;
        public static final int ic_launcher=0x7f0200b7;
        public static final int popup_full_bright=0x7f0200ec;
        public static final int popup_full_dark=0x7f0200ed;
    }
    public static final class id {
        public static final int dark=0x7f090006;
        public static final int large=0x7f090002;
        public static final int light=0x7f090007;
        public static final int list_header_title=0x7f090178;
        public static final int normal=0x7f090003;
        public static final int small=0x7f090004;
        public static final int xlarge=0x7f090005;
    }
    public static final class layout {
        public static final int list_header=0x7f030033;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class styleable {
        public static final int[] SuperSaiyanScrollView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int SuperSaiyanScrollView_ssjn_overlayHeight=1;
        public static final int SuperSaiyanScrollView_ssjn_overlaySizeScheme=3;
        public static final int SuperSaiyanScrollView_ssjn_overlayTextColor=4;
        public static final int SuperSaiyanScrollView_ssjn_overlayTextSize=2;
        public static final int SuperSaiyanScrollView_ssjn_overlayTheme=5;
        public static final int SuperSaiyanScrollView_ssjn_overlayWidth=0;
    }
}
