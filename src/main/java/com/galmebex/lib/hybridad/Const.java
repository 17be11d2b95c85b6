/*
 * Holds the ad library's shared constants: ad view error messages, ad type labels, animation and
 * delay timings, and the two API address templates that composeUrl fills in.
 */
package com.galmebex.lib.hybridad;

public class Const {

    private Const() {
    }

    public static final String UDN_AD_VIEW_ERR_MSG_MISSING_AD_SIZE = "Missing AD-Size";
    public static final String UDN_AD_VIEW_ERR_MSG_MISSING_AD_UNIT_ID = "Missing AD-Unit-Id";
    public static final String UDN_AD_VIEW_ERR_MSG_MISSING_DEVICE_ID = "Missing Device-Id";
    public static final String UDN_AD_VIEW_ERR_MSG_REPLACE_UNCHANGED = "Replace unchanged";

    public static final int ANIM_DURATION_500 = 500;

    /**
     * Both templates carry the two bracketed placeholders that composeUrl substitutes, and they
     * differ only in the _test suffix of the path.
     */
    private static final String URL_TEST = "https://adapi.example/prod/userBehaviorApplicationPlatformAPI_test?material_position=[material_position]&deviceId=[deviceId]";
    private static final String URL_FORMAL = "https://adapi.example/prod/userBehaviorApplicationPlatformAPI?material_position=[material_position]&deviceId=[deviceId]";

    private static final String URL_ARG = "?material_position=[material_position]&deviceId=[deviceId]";

    public static final String AD_TYPE_NATIVE = "Native";
    public static final String AD_TYPE_PAGE = "Page";

    public static final String AD_TYPE_BANNER_320_100 = "Banner_320x100";
    public static final String AD_TYPE_BANNER_300_250 = "Banner_300x250";
    public static final String AD_TYPE_BANNER_728_90 = "Banner_728x90(pad)";

    public static final String AD_TYPE_FLOAT_XXX = "Float_";

    public static final String AD_TYPE_INTERSTITIAL_XXX = "Interstitial_";

    public static final long FLOAT_MAIN_VIEW_DISAPPEAR_DELAY = 2000L;
    public static final String FLOAT_MAIN_VIEW_BACK_COLOR = "#88000000";

    public static final long FLOAT_FINGER_MOTION_ANIM_DELAY_1 = 1000L;
    public static final long FLOAT_FINGER_MOTION_ANIM_DELAY_2 = 2000L;
    public static final int FLOAT_FINGER_MOTION_DURATION = 700;
    public static final int FLOAT_FINGER_MOTION_STAY_DURATION = 300;
    public static final int FLOAT_FINGER_MOTION_REPEAT_TIMES = 2;
    public static final int FLOAT_FINGER_MOTION_REPEAT_DURATION = 1000;

    public static final long FLOAT_BUTTON_VIEW_APPEAR_AFTER_SCROLL_DELAY = 500L;
    public static final long FLOAT_BUTTON_VIEW_APPEAR_AFTER_SWIPE_OUT_DELAY = 1000L;

    public static final int MIN_PAGE_AD_PAGE_TIMES = 2;

    /**
     * Picks the test or formal template, then replaces every literal placeholder with no URL
     * encoding. For example, isTest false with position A1 and device d9 gives the formal address
     * ending in ?material_position=A1&deviceId=d9. A null argument makes String.replace throw
     * NullPointerException.
     */
    public static String composeUrl(boolean isTest, String materialPosition, String deviceId) {
        String out = ((isTest ? URL_TEST : URL_FORMAL)
                .replace("[material_position]", materialPosition));

        // Because deviceId is replaced second, a position value containing the text [deviceId] is
        // substituted too.
        return out.replace("[deviceId]", deviceId);
    }

}
