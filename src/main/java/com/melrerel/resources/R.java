package com.melrerel.resources;

public final class R {
	public static final class string {
		public static int app_name = 2131165188;
		public static int date = 2131165187;
		public static int hello = 2131165184;
		public static int message_content = 2131165186;
		public static int message_title = 2131165185;
		public static int open_feedback = 2131165189;
		public static int mark_as_read = 2131165192;
		public static int delete = 2131165193;
		public static int inbox_title = 2131165191;
		public static int separator = 2131165201;
		public static int no_messages_yet = 2131165202;
		public static int melrerel_logo = 2131165199;
		public static int powered_by = 2131165200;
		public static int inbox_icon = 2131165198;
		public static int more_apps_title = 2131165197;
		public static int close_icon = 2131165196;
		public static int more_apps_icon = 2131165194;
		public static int feedback_icon = 2131165195;
		public static int open_more_apps = 2131165190;
		public static int feedback_title = 2131165203;
		public static int oops_logo = 2131165204;
		public static int oops_icon = 2131165205;
		public static int oops_message = 2131165206;
	}
	
	public static final class raw {
		public static int alpha = 2131034112;
		public static int appoxeesound = 2131034113;
	}

	public static final class menu {
		public static int debug = 2131558400;
	}
	
	public static final class layout {
		public static int melrerel_default_feedback_layout = 2130903042;
		public static int melrerel_default_inbox_layout = 2130903043;
		public static int melrerel_default_inbox_list_item_view = 2130903044;
		public static int melrerel_default_inbox_message = 2130903045;
		public static int melrerel_default_moreapps_layout = 2130903046;
		public static int delete_button = 2130903048;
	 }					 
	
	public static final class id {
		public static int api = 2131230834;
		public static int melrerel_default_feedback_title = 2131230744;
		public static int feedback_header = 2131230742;
		public static int feedback_icon = 2131230743;
		public static int close_icon = 2131230745;
		public static int melrerel_default_feedback_webview=2131230746;
		public static int feedback_footer = 2131230747;
	    public static int melrerel_default_feedback_progress_bar = 2131230748;
	    public static int melrerel_default_feedback_error_message = 2131230749;
	    public static int oops_icon = 2131230752;
		public static int textView1 = 2131230751;
		public static int oops_logo = 2131230750;
		public static int melrerel_default_inbox_title = 2131230757;
		public static int inbox_icon = 2131230756;
		public static int inbox_header = 2131230755;
		public static int melrerel_logo = 2131230753;
		public static int powered_by = 2131230754;
		public static int melrerel_default_inbox_list = 2131230760;
		public static int inbox_footer_wrapper = 2131230759;
		public static int melrerel_default_inbox_list_frame = 2131230758;
		public static int melrerel_default_empty_inbox = 2131230761;
		public static int inbox_buttons = 2131230762;
		public static int empty_inbox_image = 2131230763;
		public static int feedback_button = 2131230764;
		public static int separator = 2131230765;
		public static int moreapps_button = 2131230766;
		public static int inbox_message_footer = 2131230774;
		public static int inbox_footer = 2131230767;
		public static int melrerel_default_inbox_message_layout = 2131230768;
		public static int melrerel_default_inbox_message_title = 2131230769;
		public static int melrerel_default_inbox_message_date = 2131230770;
		public static int melrerel_default_inbox_message_description = 2131230771;
		public static int melrerel_default_delete_button = 2131230772;
		public static int melrerel_default_inbox_message_webview = 2131230773;
		public static int melrerel_default_inbox_message_error_message = 2131230776;
		public static int melrerel_default_inbox_message_progress_bar = 2131230775;
		public static int more_apps_icon = 2131230778;
		public static int moreapps_header = 2131230777;
		public static int melrerel_default_moreapps_title = 2131230779;
		public static int melrerel_default_moreapps_webview = 2131230780;
		public static int moreapps_footer = 2131230781;
		public static int melrerel_default_moreapps_progress_bar = 2131230782;
		public static int melrerel_default_moreapps_error_message = 2131230783;
	}
   
	public static final class drawable {
		public static int header = 2130837622;
		public static int header_close_seprator_up = 2130837625;
		public static int header_close_seprator_down = 2130837623;
		public static int header_close_seprator_middle = 2130837624;
		public static int icn_inbox = 2130837631;
		public static int icn_feedback = 2130837630;
		public static int icn_close = 2130837629;
		public static int icn_moreapps = 2130837632;
		public static int no_connection = 2130837665;
		public static int oops = 2130837676;
		public static int buttons_seperator_up = 2130837539;
		public static int buttons_seperator_down = 2130837537;
		public static int buttons_seperator_middle = 2130837538;
		public static int logo = 2130837650;
		public static int btn_upper_left = 2130837534;
		public static int btn_upper_center = 2130837533;
		public static int btn_upper_right = 2130837535;
		public static int thank_you = 2130837790;
		public static int footer = 2130837617;
		public static int btn_bottom_left = 2130837520;
		public static int btn_bottom_center = 2130837519;
		public static int btn_bottom_right = 2130837521;
		public static int btn_mid_left = 2130837529;
		public static int btn_mid_center = 2130837528;
		public static int btn_mid_right = 2130837530;
		public static int melrerel_default_icon = 2130837509;
		public static int inbox_icon = 2130837633;
		public static int more_apps = 2130837654;
	}
 
    public static final class color {
    	public static int inbox_background_color=0x7f060000;
		public static int black = 2131099652;
		public static int header_background_color = 2131099649;
		public static int white = 2131099651;
		public static int footer_background_color = 2131099650;
		public static int melrerel_default_inbox_message_unread_backgound_color = 2131099656;
		public static int melrerel_default_inbox_message_read_backgound_color = 2131099653;
		public static int melrerel_default_inbox_message_unread_color = 2131099657;
		public static int melrerel_default_inbox_message_read_color = 2131099654;
		public static int melrerel_default_inbox_message_pressed_backgound_color = 2131099659;
		public static int melrerel_default_inbox_message_content_unread_color = 2131099658;
		public static int melrerel_default_inbox_message_content_read_color = 2131099655;
		public static int melrerel_default_inbox_message_pressed_color = 2131099660;
		public static int melrerel_default_inbox_message_content_pressed_color = 2131099661;
		public static int no_messages_yet = 2131099662;
		public static int buttons_background = 2131099663;
		public static int date_color = 2131099664;
		public static int delete_button_color = 2131099665;
		public static int yellow1 = 2131099666;
		public static int yellow2 = 2131099667;
		public static int grey05 = 2131099668;
		public static int orange5 = 2131099669;
		public static int orange4 = 2131099670;
		public static int red1 = 2131099671;
		public static int red2 = 2131099672;
		public static int pressed = 2131099673;
		public static int oops_message_color = 2131099674;
    }

}
