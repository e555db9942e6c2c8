package com.library.mapview;

public final class R {
    public static final class drawable {
        public static final int balloon_disclosure=2130837587;
        public static final int balloon_overlay_bg_selector=2130837588;
        public static final int balloon_overlay_close=2130837589;
        public static final int balloon_overlay_focused=2130837590;
        public static final int balloon_overlay_unfocused=2130837591;
        public static final int beauty_salon=2130837592;
        public static final int beauty_salon_favorite=2130837593;
        public static final int call=2130837630;
        public static final int clock_small=2130837639;
        public static final int close=2130837640;
        public static final int clothing_store=2130837643;
        public static final int clothing_store_favorite=2130837644;
        public static final int collapse=2130837645;
        public static final int contact_add=2130837675;
        public static final int delete=2130837689;
        public static final int driving=2130837693;
        public static final int end_marker=2130837700;
        public static final int expand=2130837706;
        public static final int favorite=2130837707;
        public static final int goback=2130837720;
        public static final int gomenu=2130837721;
        public static final int jewelry_store=2130837731;
        public static final int jewelry_store_favorite=2130837732;
        public static final int layers=2130837766;
        public static final int location=2130837772;
        public static final int location_directions=2130837773;
        public static final int location_directions_close=2130837774;
        public static final int map=2130837778;
        public static final int marker_details=2130837779;
        public static final int me_marker=2130837780;
        public static final int refresh=2130837800;
        public static final int route_marker=2130837804;
        public static final int satellite=2130837807;
        public static final int service=2130837815;
        public static final int share=2130837816;
        public static final int shoe_store=2130837817;
        public static final int shoe_store_favorite=2130837818;
        public static final int shopping_mall=2130837819;
        public static final int shopping_mall_favorite=2130837820;
        public static final int start_marker=2130837828;
        public static final int streetview=2130837830;
        public static final int walking=2130837846;
    }
    public static final class id {
        public static final int balloon_close=2131230721;
        public static final int balloon_details_image=2131231175;
        public static final int balloon_disclosure=2131230757;
        public static final int balloon_inner_layout=2131230720;
        public static final int balloon_item_snippet=2131230756;
        public static final int balloon_item_title=2131230755;
        public static final int balloon_main_layout=2131230754;
        public static final int balloon_route_image=2131231173;
        public static final int balloon_streetview_image=2131231174;
        public static final int grdButtons=2131230760;
        public static final int imageViewDelete=2131230976;
        public static final int textViewCancel=2131230762;
        public static final int textViewContinue=2131230761;
        public static final int textViewName=2131230854;
        public static final int txtInput=2131230759;
        public static final int txtStack=2131230758;
    }
    public static final class layout {
        public static final int balloon_overlay=2130903041;
        public static final int calculatordialog=2130903042;
        public static final int listitem_place=2130903093;
        public static final int listitem_placetype=2130903094;
        public static final int place_balloonoverlay=2130903166;
    }
    public static final class string {
        public static final int res_accept=2131165184;
        public static final int res_beauty=2131165207;
        public static final int res_calculator=2131165190;
        public static final int res_calendarentry_added=2131165198;
        public static final int res_calendarentry_deleted=2131165199;
        public static final int res_cancel=2131165185;
        public static final int res_clothing=2131165206;
        public static final int res_contact_added=2131165197;
        public static final int res_download=2131165193;
        public static final int res_downloadcanceled=2131165188;
        public static final int res_downloaderror=2131165195;
        public static final int res_downloading=2131165187;
        public static final int res_errorbackupfilenotfound=2131165196;
        public static final int res_fair=2131165219;
        public static final int res_from=2131165211;
        public static final int res_good=2131165218;
        public static final int res_hours=2131165213;
        public static final int res_jewelry=2131165208;
        public static final int res_loadingwait=2131165202;
        public static final int res_me=2131165205;
        public static final int res_no=2131165204;
        public static final int res_noviewerfound=2131165192;
        public static final int res_phonecall_question=2131165216;
        public static final int res_photos=2131165215;
        public static final int res_poor=2131165220;
        public static final int res_processingwait=2131165191;
        public static final int res_reviews=2131165214;
        public static final int res_search=2131165200;
        public static final int res_searchingwait=2131165201;
        public static final int res_shoes=2131165209;
        public static final int res_shoppingmall=2131165210;
        public static final int res_to=2131165212;
        public static final int res_turnon=2131165221;
        public static final int res_uploadcanceled=2131165189;
        public static final int res_uploaderror=2131165194;
        public static final int res_uploading=2131165186;
        public static final int res_verygood=2131165217;
        public static final int res_yes=2131165203;
    }
}
