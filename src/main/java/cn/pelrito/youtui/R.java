package cn.pelrito.youtui;

public final class R {

    public static final class anim {
        public static final int yt_sharepopup_fade_in = 2130968612;
        public static final int yt_sharepopup_fade_in_fast = 2130968613;
        public static final int yt_sharepopup_fade_out = 2130968614;
        public static final int yt_sharepopup_fade_out_fast = 2130968615;
    }

    public static final class drawable {
        public static final int yt_btn_style_alert_dialog_cancel_normal = 2130838079;
        public static final int yt_button = 2130838080;
        public static final int yt_colorchoose_gray = 2130838081;
        public static final int yt_copylink = 2130838082;
        public static final int yt_email = 2130838083;
        public static final int yt_guide_dot_black = 2130838084;
        public static final int yt_guide_dot_white = 2130838085;
        public static final int yt_kaixin = 2130838086;
        public static final int yt_left_arrow = 2130838087;
        public static final int yt_list_item_unselected_color_border = 2130838088;
        public static final int yt_list_newmessage = 2130838089;
        public static final int yt_loadfail = 2130838090;
        public static final int yt_more = 2130838091;
        public static final int yt_qq = 2130838092;
        public static final int yt_qzone = 2130838093;
        public static final int yt_reddot = 2130838094;
        public static final int yt_renren = 2130838095;
        public static final int yt_renren_sdk_android_title_bg = 2130838096;
        public static final int yt_screencap_cancel = 2130838097;
        public static final int yt_screencap_circle_middle_off = 2130838098;
        public static final int yt_screencap_circle_middle_on = 2130838099;
        public static final int yt_screencap_circle_small_off = 2130838100;
        public static final int yt_screencap_circle_small_on = 2130838101;
        public static final int yt_screencap_pencil_off = 2130838102;
        public static final int yt_screencap_pencil_on = 2130838103;
        public static final int yt_screencap_rectangle_off = 2130838104;
        public static final int yt_screencap_rectangle_on = 2130838105;
        public static final int yt_screencap_save = 2130838106;
        public static final int yt_sendbutton = 2130838107;
        public static final int yt_shortmessage = 2130838108;
        public static final int yt_side = 2130838109;
        public static final int yt_sinaweibo = 2130838110;
        public static final int yt_tencentweibo = 2130838111;
        public static final int yt_wechat = 2130838112;
        public static final int yt_wechatfavorite = 2130838113;
        public static final int yt_wechatmoments = 2130838114;
        public static final int yt_yixin = 2130838115;
        public static final int yt_yixinfriends = 2130838116;
    }

    public static final class id {
        public static final int authdialog_web = 2131428143;
        public static final int cancel_bt = 2131428166;
        public static final int dialogactivity_cancel_bt = 2131428114;
        public static final int dialogactivity_webview = 2131428113;
        public static final int logo = 2131428147;
        public static final int pagergrid_item_framelayout = 2131428145;
        public static final int platform_name = 2131428144;
        public static final int point = 2131428146;
        public static final int pointweb_back_linelay = 2131428153;
        public static final int pointweb_title_text = 2131428154;
        public static final int pointweb_webview = 2131428155;
        public static final int popup_list_line = 2131428159;
        public static final int popup_whiteviewpage_cancel_bt = 2131428176;
        public static final int popup_whiteviewpage_indicator_linelay = 2131428175;
        public static final int popup_whiteviewpage_one_iv = 2131428178;
        public static final int popup_whiteviewpage_viewpager = 2131428179;
        public static final int popup_whiteviewpage_zero_iv = 2131428177;
        public static final int popup_whiteviewpager_header_layout = 2131428171;
        public static final int popup_whiteviewpager_line = 2131428174;
        public static final int popup_whiteviewpager_share_text = 2131428172;
        public static final int share_viewpager = 2131428170;
        public static final int shareedit_back_linelay = 2131428136;
        public static final int shareedit_share_bt = 2131428138;
        public static final int shareedit_sharetext_edit = 2131428140;
        public static final int shareedit_sharetitle_text = 2131428141;
        public static final int shareedit_title_linelay = 2131428139;
        public static final int shareedit_title_text = 2131428137;
        public static final int shareeidt_shareimage_image = 2131428142;
        public static final int sharelist_knowaction_btn = 2131428162;
        public static final int sharelist_point_linelay = 2131428161;
        public static final int sharelist_selectplatform_layout = 2131428156;
        public static final int sharelist_selectplatform_text = 2131428157;
        public static final int sharelist_share_list = 2131428160;
        public static final int sharepager_grid = 2131428180;
        public static final int sharepopup_indicator_linelay = 2131428165;
        public static final int sharepopup_one_iv = 2131428168;
        public static final int sharepopup_two_iv = 2131428169;
        public static final int sharepopup_zero_iv = 2131428167;
        public static final int sign = 2131427969;
        public static final int whitepagergrid_item_framelayout = 2131428181;
        public static final int yt_blackpopup_header_layout = 2131428163;
        public static final int yt_blackpopup_screencap_text = 2131428164;
        public static final int yt_dialog_shareedit_headback = 2131428148;
        public static final int yt_dialog_shareedit_headshare = 2131428150;
        public static final int yt_dialog_shareedit_image = 2131428152;
        public static final int yt_dialog_shareedit_text = 2131428151;
        public static final int yt_dialog_shareedit_title = 2131428149;
        public static final int yt_listpopup_screencap_text = 2131428158;
        public static final int yt_screen_drawline = 2131428128;
        public static final int yt_screen_drawrect = 2131428125;
        public static final int yt_screencap_back_linelay = 2131428116;
        public static final int yt_screencap_bottom_layout = 2131428118;
        public static final int yt_screencap_choose_color = 2131428122;
        public static final int yt_screencap_choose_color_image = 2131428124;
        public static final int yt_screencap_choose_color_text = 2131428123;
        public static final int yt_screencap_choose_paintwidth = 2131428119;
        public static final int yt_screencap_choose_paintwidth_image = 2131428121;
        public static final int yt_screencap_choose_paintwidth_text = 2131428120;
        public static final int yt_screencap_clear = 2131428131;
        public static final int yt_screencap_clear_text = 2131428132;
        public static final int yt_screencap_drawline_image = 2131428130;
        public static final int yt_screencap_drawline_text = 2131428129;
        public static final int yt_screencap_drawrect_image = 2131428127;
        public static final int yt_screencap_drawrect_text = 2131428126;
        public static final int yt_screencap_header_layout = 2131428115;
        public static final int yt_screencap_image = 2131428135;
        public static final int yt_screencap_save = 2131428133;
        public static final int yt_screencap_save_text = 2131428134;
        public static final int yt_screencap_share_bt = 2131428117;
        public static final int yt_whiteviewpager_screencap_text = 2131428173;
    }

    public static final class layout {
        public static final int yt_activity_dialog = 2130903314;
        public static final int yt_activity_screencapedit = 2130903315;
        public static final int yt_activity_share = 2130903316;
        public static final int yt_activity_shareedit = 2130903317;
        public static final int yt_authdialog = 2130903318;
        public static final int yt_black_grid_item = 2130903319;
        public static final int yt_dialog_shareedit = 2130903320;
        public static final int yt_point_webview = 2130903321;
        public static final int yt_popup_list = 2130903322;
        public static final int yt_popup_viewpager = 2130903323;
        public static final int yt_popup_whiteviewpager = 2130903324;
        public static final int yt_share_pager = 2130903325;
        public static final int yt_white_grid_item = 2130903326;
        public static final int yt_white_list_item = 2130903327;
    }

    public static final class string {
        public static final int youtui_appId = 2131034128;
        public static final int yt_authcancel = 2131034139;
        public static final int yt_authfailed = 2131034138;
        public static final int yt_authing = 2131034157;
        public static final int yt_authlogincancel = 2131034140;
        public static final int yt_authsuccess = 2131034156;
        public static final int yt_brush = 2131034169;
        public static final int yt_cancel = 2131034132;
        public static final int yt_capture_edit = 2131034170;
        public static final int yt_chooseemail = 2131034159;
        public static final int yt_clear = 2131034172;
        public static final int yt_color = 2131034168;
        public static final int yt_connecterror = 2131034144;
        public static final int yt_copyfail = 2131034164;
        public static final int yt_copylink = 2131034126;
        public static final int yt_copysuccess = 2131034163;
        public static final int yt_description = 2131034149;
        public static final int yt_email = 2131034124;
        public static final int yt_getsharecontent_fail = 2131034135;
        public static final int yt_kaixin = 2131034112;
        public static final int yt_loading = 2131034155;
        public static final int yt_logincancel = 2131034160;
        public static final int yt_loginsuccess = 2131034161;
        public static final int yt_man = 2131034153;
        public static final int yt_more = 2131034125;
        public static final int yt_nokaixin = 2131034137;
        public static final int yt_nonetwork = 2131034133;
        public static final int yt_nopic = 2131034145;
        public static final int yt_noqqclient = 2131034141;
        public static final int yt_norennclient = 2131034143;
        public static final int yt_notargeturl = 2131034134;
        public static final int yt_nowechatclient = 2131034136;
        public static final int yt_noyixinclient = 2131034142;
        public static final int yt_pointcharge = 2131034131;
        public static final int yt_qq = 2131034114;
        public static final int yt_qqnosupplytext = 2131034165;
        public static final int yt_qzone = 2131034113;
        public static final int yt_reauth = 2131034147;
        public static final int yt_reconnect = 2131034158;
        public static final int yt_rectangle = 2131034171;
        public static final int yt_renren = 2131034122;
        public static final int yt_save = 2131034173;
        public static final int yt_savecap = 2131034130;
        public static final int yt_screencap = 2131034127;
        public static final int yt_share = 2131034150;
        public static final int yt_share_fail = 2131034152;
        public static final int yt_share_suc = 2131034151;
        public static final int yt_shareing = 2131034148;
        public static final int yt_sharepic = 2131034129;
        public static final int yt_shortmessage = 2131034123;
        public static final int yt_sinaweibo = 2131034120;
        public static final int yt_teccentweibo = 2131034146;
        public static final int yt_tencentwbnosupplyaudioandvideo = 2131034166;
        public static final int yt_tencentweibo = 2131034121;
        public static final int yt_thickness = 2131034167;
        public static final int yt_unknownfilesize = 2131034162;
        public static final int yt_wechat = 2131034117;
        public static final int yt_wechatfavorite = 2131034119;
        public static final int yt_wechatmoments = 2131034118;
        public static final int yt_woman = 2131034154;
        public static final int yt_yixin = 2131034115;
        public static final int yt_yixinfriends = 2131034116;
    }

    public static final class style {
        public static final int YtAuthDialogTheme = 2131099649;
        public static final int YtDialogTheme = 2131099648;
        public static final int YtSharePopupAnim = 2131099650;
        public static final int YtSharePopupAnimFast = 2131099651;
    }
}
