package com.galmebex.lib.hybridad;

/**
 * Resource ids of the hybridad library.
 */
public final class R {

	private R() {
	}

	public static final class dimen {

		private dimen() {
		}

		public static final int activity_interstitial_tool_bar_horizontal_margin = 2131165268;

		public static final int activity_interstitial_tool_bar_vertical_margin = 2131165269;

		public static final int float_ad_web_view_width = 2131165375;
		public static final int float_ad_web_view_height = 2131165374;

		public static final int iv_finger_height = 2131165386;
		public static final int iv_finger_margin_top = 2131165387;
		public static final int iv_finger_motion_track_height = 2131165388;

		public static final int navigation_bar_height = 2131165395;
		public static final int spinner_drop_down_list_height = 2131165421;

		public static final int tv_instruction_margin_top = 2131165435;
		public static final int tv_instruction_text_size = 2131165436;

	}

	public static final class style {

		private style() {

		}

		public static final int udnLib_TvActivityTitle = 2131755473;

		public static final int udnLib_RlActivityTitle = 2131755472;
		public static final int udnLib_IvActivityTitleLeftImg = 2131755468;
		public static final int udnLib_VSepHorizontal = 2131755474;
		public static final int udnLib_VSepVertical = 2131755476;
		public static final int udnLib_IvAlignLeft = 2131755469;
		public static final int udnLib_IvAlignRight = 2131755470;

		public static final int udnLib_IvAlignXXX = 2131755471;
		public static final int udnLib_VSepSpinnerItem0 = 2131755475;
	}

	public static final class layout {

		private layout() {
		}

		public static final int activity_in_app_browser = 2131492895;
		public static final int activity_interstitial = 2131492896;

		public static final int spinner_view = 2131493152;
		public static final int spinner_more_item_1 = 2131493150;
		public static final int spinner_more_item_2 = 2131493151;

	}

	public static final class string {

		private string() {
		}

		public static final int app_name = 2131689527;

		public static final int copy_url = 2131689617;
		public static final int no_internet = 2131689702;
		public static final int open_url = 2131689704;
		public static final int please_wait = 2131689712;
		public static final int refresh = 2131689714;
		public static final int tv_instruction_text = 2131689730;

	}

	public static final class id {

		private id() {
		}

		public static final int vSepTop = 2131298863;
		public static final int vSepCenter = 2131298862;

		public static final int rlActivityTitle = 2131298571;

		public static final int ivIcon = 2131298339;

		public static final int tvActivityTitle = 2131298746;
		public static final int tvTitle = 2131298747;

		public static final int wvWebView = 2131299023;

		public static final int prgProgress = 2131298531;

		public static final int llXXXFunc = 2131298361;

		public static final int ivClose = 2131298338;
		public static final int ivMore = 2131298340;
		public static final int ivOpenBrowser = 2131298342;
		public static final int ivNextPage = 2131298341;
		public static final int ivPreviousPage = 2131298343;
		public static final int ivShare = 2131298344;

		public static final int spnSpinner = 2131298662;
		public static final int rlRootView = 2131298572;

		public static final int floating_ad_button_run_to_disappear = 2131298180;
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int btn_arrowback_d = 2131230862;
		public static final int btn_arrownext_d = 2131230864;
		public static final int btn_backpage_d = 2131230866;
		public static final int btn_nextpage_d = 2131230877;
		public static final int btn_share_w_d = 2131230887;
		public static final int btn_anotheropen = 2131230860;
		public static final int btn_arrowback = 2131230861;
		public static final int btn_arrownext = 2131230863;
		public static final int btn_close = 2131230870;
		public static final int btn_copylink = 2131230871;
		public static final int btn_share_b = 2131230884;
		public static final int btn_backpage = 2131230865;
		public static final int btn_more_w = 2131230875;
		public static final int btn_nextpage = 2131230876;
		public static final int btn_share_w = 2131230886;
		public static final int btn_down_b = 2131230872;
		public static final int btn_more_b = 2131230874;
		public static final int btn_share_b_d = 2131230885;
		public static final int btn_openlink = 2131230878;
		public static final int btn_refresh = 2131230879;
		public static final int btn_down_w = 2131230873;

		public static final int spinner_item_bg = 2131231606;

		public static final int icon_hand = 2131231322;
		public static final int icon_bar = 2131231249;

	}

	public static final class anim {

		private anim() {
		}

		// Type 0x01 (0x7f01...) cannot hold anims here: aapt v1 always gives type 0x01 to attr,
		// so the anims are pinned at 0x7f02... in res/values/public.xml (same entry numbers).
		public static final int alpha_in_500 = 2130837514;
		public static final int alpha_out_500 = 2130837515;

		public static final int steady = 2130837541;

		public static final int translate_in_from_bottom_500 = 2130837547;

		public static final int translate_in_from_right_500 = 2130837548;

		public static final int translate_out_to_bottom_500 = 2130837551;

		public static final int translate_out_to_right_500 = 2130837552;

	}

	public static final class color {

		private color() {
		}

		public static final int gray_dd = 2131099783;

	}

}
