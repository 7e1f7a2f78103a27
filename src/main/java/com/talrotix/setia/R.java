package com.talrotix.setia;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int backbtn = 2131165306;
        public static int blog = 2131165307;
        public static int border = 2131165308;
        public static int faq = 2131165341;
        public static int gif = 2131165342;
        public static int help = 2131165345;
        public static int home = 2131165346;
        public static int home2 = 2131165347;
        public static int ic_launcher_background = 2131165361;
        public static int ic_launcher_foreground = 2131165362;
        public static int info = 2131165372;
        public static int law = 2131165373;
        public static int logo = 2131165374;
        public static int logo2 = 2131165375;
        public static int logofull = 2131165376;
        public static int logout = 2131165377;
        public static int married = 2131165390;
        public static int msg = 2131165403;
        public static int msg2 = 2131165404;
        public static int noticon = 2131165443;
        public static int pass = 2131165457;
        public static int pin = 2131165458;
        public static int profile = 2131165459;
        public static int profile2 = 2131165460;
        public static int search = 2131165462;
        public static int search2 = 2131165463;
        public static int setting3 = 2131165464;
        public static int settings = 2131165465;
        public static int settings2 = 2131165466;
        public static int settings4 = 2131165467;
        public static int share = 2131165468;
        public static int sms = 2131165469;
        public static int spinner = 2131165470;
        public static int splash = 2131165471;
        public static int splashgif = 2131165472;
        public static int star = 2131165473;
        public static int support = 2131165474;
        public static int toastshape = 2131165476;
        public static int ver = 2131165479;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int custom_tab_layout_height = 2131099745;
        public static int fab_margin = 2131099801;
        public static int tab_icon_size = 2131100683;
        public static int tab_label = 2131100684;
        public static int tab_max_width = 2131100685;
        public static int tab_padding_bottom = 2131100686;

        private dimen() {
        }
    }

    public static final class color {
        public static int colorBack = 2131034159;
        public static int colorBlack = 2131034160;
        public static int colorBlue = 2131034161;
        public static int colorDarkBlue = 2131034162;
        public static int colorDarkHint = 2131034163;
        public static int colorGreen = 2131034164;
        public static int colorHint = 2131034165;
        public static int colorHint2 = 2131034166;
        public static int colorOrange = 2131034167;
        public static int colorPrimary = 2131034168;
        public static int colorPrimaryDark = 2131034169;
        public static int colorRed = 2131034170;
        public static int colorWhite = 2131034171;
        public static int colorWhitetr = 2131034172;
        public static int colorlowPrimary = 2131034173;

        private color() {
        }
    }

    public static final class anim {
        public static int fadein = 2130771996;
        public static int fadeout = 2130771997;
        public static int hide = 2130771999;
        public static int in_from_left = 2130772000;
        public static int in_from_right = 2130772001;
        public static int out_to_left = 2130772017;
        public static int out_to_right = 2130772018;
        public static int slide_down = 2130772019;
        public static int slide_up = 2130772020;

        private anim() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_adaptive_back = 2131558401;
        public static int ic_launcher_adaptive_fore = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131755035;
        public static int app_name = 2131755037;
        public static int default_web_client_id = 2131755073;
        public static int gcm_defaultSenderId = 2131755080;
        public static int google_api_key = 2131755081;
        public static int google_app_id = 2131755082;
        public static int google_crash_reporting_api_key = 2131755083;
        public static int google_storage_bucket = 2131755084;
        public static int hello_blank_fragment = 2131755085;
        public static int hello_world = 2131755086;
        public static int project_id = 2131755202;
        public static int ratelater = 2131755203;
        public static int ratenever = 2131755204;
        public static int ratenow = 2131755205;
        public static int ratetext = 2131755206;
        public static int ratetitle = 2131755207;
        public static int title_activity_forget = 2131755215;
        public static int title_activity_login = 2131755216;
        public static int title_activity_login1 = 2131755217;
        public static int title_activity_mainlogin = 2131755218;
        public static int title_activity_one_fragment = 2131755219;
        public static int title_activity_pin = 2131755220;
        public static int title_activity_register = 2131755221;
        public static int title_activity_signup = 2131755222;
        public static int title_activity_splash = 2131755223;
        public static int title_activity_splash2 = 2131755224;

        private string() {
        }
    }

    public static final class id {
        public static int android_material_design_spinner = 2131230799;
        public static int bdglt = 2131230816;
        public static int bloglyt = 2131230821;
        public static int blogtext = 2131230822;
        public static int btn_login = 2131230828;
        public static int btn_signup = 2131230829;
        public static int checkBox1 = 2131230841;
        public static int dialogButtonOK = 2131230881;
        public static int forget = 2131230931;
        public static int forgetlink = 2131230932;
        public static int gifTextView = 2131230938;
        public static int gtlogout = 2131230945;
        public static int helplyt = 2131230947;
        public static int helptext = 2131230948;
        public static int home_wv = 2131230955;
        public static int icon = 2131230958;
        public static int image = 2131230964;
        public static int imageView = 2131230965;
        public static int imageView10 = 2131230966;
        public static int imageView11 = 2131230967;
        public static int imageView12 = 2131230968;
        public static int imageView15 = 2131230969;
        public static int imageView16 = 2131230970;
        public static int imageView2 = 2131230971;
        public static int imageView3 = 2131230972;
        public static int imageView4 = 2131230973;
        public static int imageView5 = 2131230974;
        public static int imageView6 = 2131230975;
        public static int imageView7 = 2131230976;
        public static int imageView8 = 2131230977;
        public static int imageView9 = 2131230978;
        public static int imageViewmarried = 2131230979;
        public static int imageViewsms = 2131230980;
        public static int infolyt = 2131230985;
        public static int infotext = 2131230986;
        public static int input_mobile = 2131230987;
        public static int input_name = 2131230988;
        public static int input_password = 2131230989;
        public static int like_popup_layout = 2131231002;
        public static int like_popup_tv = 2131231003;
        public static int linearLayout = 2131231007;
        public static int link_login = 2131231008;
        public static int link_signup = 2131231009;
        public static int link_signup2 = 2131231010;
        public static int loader = 2131231013;
        public static int loader_wv = 2131231014;
        public static int logouttext = 2131231015;
        public static int maillyt = 2131231017;
        public static int mailtext = 2131231018;
        public static int main_content = 2131231019;
        public static int marriedlyt = 2131231021;
        public static int marriedtext = 2131231022;
        public static int msg_wv = 2131231057;
        public static int passlyt = 2131231131;
        public static int passtext = 2131231132;
        public static int pinView = 2131231139;
        public static int pinView2 = 2131231140;
        public static int pinlyt = 2131231141;
        public static int pintext = 2131231142;
        public static int privacy = 2131231146;
        public static int profile_wv = 2131231147;
        public static int profpanel = 2131231148;
        public static int profweb = 2131231149;
        public static int ratelyt = 2131231153;
        public static int ratetext = 2131231154;
        public static int rback = 2131231157;
        public static int rolltext = 2131231166;
        public static int ruleslyt = 2131231169;
        public static int search_wv = 2131231190;
        public static int setpin = 2131231194;
        public static int settoken = 2131231195;
        public static int sex = 2131231196;
        public static int sharelyt = 2131231199;
        public static int sharetext = 2131231200;
        public static int smslyt = 2131231209;
        public static int smstext = 2131231210;
        public static int supportlyt = 2131231240;
        public static int supportlyt2 = 2131231241;
        public static int supporttext = 2131231242;
        public static int supporttext2 = 2131231243;
        public static int swipeToRefresh = 2131231244;
        public static int tabs = 2131231246;
        public static int telegram = 2131231260;
        public static int text = 2131231261;
        public static int textView2 = 2131231268;
        public static int textView4 = 2131231269;
        public static int textView5 = 2131231270;
        public static int ticketlyt = 2131231281;
        public static int tickettext = 2131231282;
        public static int type = 2131231303;
        public static int viewpager = 2131231317;
        public static int webpanel = 2131231320;
        public static int wv = 2131231329;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_loader = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_mainlogin = 2131427358;
        public static int activity_pin = 2131427359;
        public static int activity_register = 2131427360;
        public static int activity_signup = 2131427361;
        public static int activity_splash = 2131427362;
        public static int activity_splash2 = 2131427363;
        public static int activity_sync = 2131427364;
        public static int android_material_design_spinner = 2131427365;
        public static int content_forget = 2131427366;
        public static int customealert = 2131427368;
        public static int customprogress = 2131427369;
        public static int fragment_home = 2131427385;
        public static int fragment_msg = 2131427386;
        public static int fragment_profile = 2131427387;
        public static int fragment_search = 2131427388;
        public static int fragment_settings = 2131427389;
        public static int my_custom_tab = 2131427445;
        public static int toast = 2131427457;

        private layout() {
        }
    }

    public static final class style {
        public static int MyButton = 2131820863;
        public static int MyButton2 = 2131820864;
        public static int MyEditText = 2131820865;
        public static int MyMaterialTheme_AppBarOverlay = 2131820866;
        public static int MyMaterialTheme_PopupOverlay = 2131820867;
        public static int MyRadioButton = 2131820868;
        public static int SplashTheme = 2131820991;
        public static int Theme_setia = 2131821247;
        public static int Theme_setia_AppBarOverlay = 2131821248;
        public static int Theme_setia_NoActionBar = 2131821249;
        public static int Theme_setia_PopupOverlay = 2131821250;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }
}
