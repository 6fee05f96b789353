package com.lenovo.lenovomain;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int hui=0x7f040002;
        public static final int white=0x7f040001;
    }
    public static final class drawable {
        public static final int accept_send_bg=0x7f020000;
        public static final int back=0x7f020001;
        public static final int bg_2=0x7f020002;
        public static final int bg_3=0x7f020003;
        public static final int bg_4=0x7f020004;
        public static final int bg_5=0x7f020005;
        public static final int bg_6=0x7f020006;
        public static final int box_1=0x7f020007;
        public static final int box_2=0x7f020008;
        public static final int bt_1=0x7f020009;
        public static final int cb_no=0x7f02000a;
        public static final int cb_yes=0x7f02000b;
        public static final int change_password=0x7f02000c;
        public static final int chat=0x7f02000d;
        public static final int clear_bind_bg=0x7f02000e;
        public static final int edit_text=0x7f02000f;
        public static final int fengex=0x7f020010;
        public static final int gbpasswordbox_bg=0x7f020011;
        public static final int gerenzx=0x7f020012;
        public static final int head=0x7f020013;
        public static final int ic_action_search=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int ico_lingshou=0x7f020016;
        public static final int input_1=0x7f020017;
        public static final int line=0x7f020018;
        public static final int link=0x7f020019;
        public static final int login=0x7f02001a;
        public static final int login_bg2=0x7f02001b;
        public static final int login_log=0x7f02001c;
        public static final int loginbox_bg=0x7f02001d;
        public static final int lszy_bg=0x7f02001e;
        public static final int main_head=0x7f02001f;
        public static final int main_head_now=0x7f020020;
        public static final int newbb=0x7f020021;
        public static final int newtitle=0x7f020022;
        public static final int person_bg=0x7f020023;
        public static final int send_accept_bg=0x7f020024;
        public static final int send_and_accept_bg=0x7f020025;
        public static final int table_bg_head=0x7f020026;
        public static final int toggle_button_bg=0x7f020027;
        public static final int user=0x7f020028;
        public static final int xiaoxi=0x7f020029;
        public static final int xinjian=0x7f02002a;
    }
    public static final class id {
        public static final int ItemImage=0x7f080056;
        public static final int ItemText=0x7f080057;
        public static final int ItemTitle=0x7f080058;
        public static final int bt_back=0x7f08001c;
        public static final int bt_change_password=0x7f080004;
        public static final int bt_close_download_apk=0x7f08000f;
        public static final int bt_down_download_apk=0x7f08000e;
        public static final int bt_download=0x7f080015;
        public static final int bt_fabu=0x7f080033;
        public static final int bt_submit=0x7f08001b;
        public static final int et_content=0x7f080032;
        public static final int et_itcode=0x7f080017;
        public static final int et_new_password=0x7f080002;
        public static final int et_password=0x7f080001;
        public static final int et_repeat_new_password=0x7f080003;
        public static final int et_title=0x7f08002f;
        public static final int et_yzm=0x7f080019;
        public static final int hsv=0x7f08000d;
        public static final int iv=0x7f080052;
        public static final int iv_back_download_apk=0x7f080008;
        public static final int iv_fabu=0x7f080029;
        public static final int iv_icon=0x7f080011;
        public static final int iv_icon_download_apk=0x7f080009;
        public static final int iv_item_image=0x7f080041;
        public static final int iv_personal_info=0x7f080025;
        public static final int iv_pic_download_apk=0x7f080007;
        public static final int iv_xiaoxi=0x7f080026;
        public static final int listView1=0x7f080054;
        public static final int ll=0x7f080051;
        public static final int ll_abort=0x7f08003f;
        public static final int ll_bg=0x7f080016;
        public static final int ll_change_password=0x7f08003c;
        public static final int ll_content=0x7f080045;
        public static final int ll_download_apk=0x7f080006;
        public static final int ll_exit=0x7f080040;
        public static final int ll_login=0x7f08001d;
        public static final int ll_person_info=0x7f08003a;
        public static final int ll_pics=0x7f080014;
        public static final int ll_push=0x7f08002a;
        public static final int ll_rember_id=0x7f080020;
        public static final int ll_send=0x7f08002c;
        public static final int ll_title=0x7f080044;
        public static final int ll_yzm=0x7f080018;
        public static final int login=0x7f080022;
        public static final int lv_accept=0x7f080059;
        public static final int lv_main=0x7f080027;
        public static final int lv_send=0x7f08005a;
        public static final int menu_settings=0x7f08005b;
        public static final int password=0x7f08001f;
        public static final int pb_download_apk=0x7f080005;
        public static final int pb_update_progress=0x7f080028;
        public static final int relativeLayout1=0x7f080055;
        public static final int remeber_pass=0x7f080021;
        public static final int retrievepass=0x7f080023;
        public static final int rl=0x7f080010;
        public static final int sp_fenqu=0x7f080031;
        public static final int sp_juese=0x7f080030;
        public static final int tb_bind_user=0x7f08003d;
        public static final int tb_push=0x7f08003e;
        public static final int tv=0x7f080053;
        public static final int tv_accept_message=0x7f08002b;
        public static final int tv_bind=0x7f080024;
        public static final int tv_content=0x7f080013;
        public static final int tv_content_send=0x7f08004c;
        public static final int tv_count_send=0x7f08004f;
        public static final int tv_createtime=0x7f080049;
        public static final int tv_createtime_send=0x7f080050;
        public static final int tv_detail_download_apk=0x7f08000c;
        public static final int tv_email=0x7f080037;
        public static final int tv_fenqu_send=0x7f08004b;
        public static final int tv_itcode=0x7f080046;
        public static final int tv_item_content=0x7f080043;
        public static final int tv_item_name=0x7f080042;
        public static final int tv_juese_send=0x7f08004d;
        public static final int tv_name_download_apk=0x7f08000a;
        public static final int tv_number_account=0x7f080034;
        public static final int tv_office_phone=0x7f080038;
        public static final int tv_pc=0x7f080048;
        public static final int tv_phone=0x7f080039;
        public static final int tv_send_message=0x7f08002d;
        public static final int tv_state=0x7f080047;
        public static final int tv_state_send=0x7f08004e;
        public static final int tv_title=0x7f080012;
        public static final int tv_title_download_apk=0x7f08000b;
        public static final int tv_title_send=0x7f08004a;
        public static final int tv_type=0x7f080036;
        public static final int tv_user_name=0x7f080035;
        public static final int tv_yzm=0x7f08001a;
        public static final int username=0x7f08001e;
        public static final int view_line=0x7f08003b;
        public static final int viewpager=0x7f08002e;
        public static final int wv=0x7f080000;
    }
    public static final class layout {
        public static final int activity_abort=0x7f030000;
        public static final int activity_change_password=0x7f030001;
        public static final int activity_download_apk=0x7f030002;
        public static final int activity_download_child_apk=0x7f030003;
        public static final int activity_find_password=0x7f030004;
        public static final int activity_login=0x7f030005;
        public static final int activity_main=0x7f030006;
        public static final int activity_my_all_info=0x7f030007;
        public static final int activity_my_send_message=0x7f030008;
        public static final int activity_person_info=0x7f030009;
        public static final int activity_setting=0x7f03000a;
        public static final int lv_main_item=0x7f03000b;
        public static final int lv_push_info_item=0x7f03000c;
        public static final int lv_send_info_item=0x7f03000d;
        public static final int main_lv_item=0x7f03000e;
        public static final int msg_layout=0x7f03000f;
        public static final int msg_listview=0x7f030010;
        public static final int msg_lv_item=0x7f030011;
        public static final int spinner_item=0x7f030012;
        public static final int viewpager_item_1=0x7f030013;
        public static final int viewpager_item_2=0x7f030014;
    }
    public static final class menu {
        public static final int activity_login=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int title_activity_login=0x7f050003;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
