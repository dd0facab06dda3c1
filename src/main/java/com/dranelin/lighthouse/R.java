package com.dranelin.lighthouse;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int blackgrad=0x7f020001;
        public static final int btn=0x7f020002;
        public static final int contact=0x7f020003;
        public static final int defaultscreen=0x7f020004;
        public static final int hometab=0x7f020005;
        public static final int ic_action_search=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int menu_bar=0x7f020008;
        public static final int menu_focus=0x7f020009;
        public static final int overlay=0x7f02000a;
        public static final int playc=0x7f02000b;
        public static final int rightarr=0x7f02000c;
        public static final int sample1=0x7f02000d;
        public static final int sample2=0x7f02000e;
        public static final int sample3=0x7f02000f;
        public static final int sample4=0x7f020010;
        public static final int sample5=0x7f020011;
        public static final int search_black=0x7f020012;
        public static final int search_white=0x7f020013;
        public static final int smap01=0x7f020014;
        public static final int smap02=0x7f020015;
        public static final int smap03=0x7f020016;
        public static final int tab1=0x7f020017;
        public static final int tab2=0x7f020018;
        public static final int tab3=0x7f020019;
        public static final int tab4=0x7f02001a;
        public static final int tab5=0x7f02001b;
    }
    public static final class id {
        public static final int addr01=0x7f080003;
        public static final int addr02=0x7f080009;
        public static final int addr03=0x7f08000f;
        public static final int bgImage=0x7f080031;
        public static final int btmbtn01=0x7f08001e;
        public static final int btmbtn02=0x7f080020;
        public static final int btmbtn03=0x7f080022;
        public static final int btmbtn04=0x7f080024;
        public static final int btnLeft=0x7f080026;
        public static final int btnRight=0x7f080028;
        public static final int categorybtn=0x7f080040;
        public static final int datebtn=0x7f08003f;
        public static final int header_title=0x7f080027;
        public static final int hscroll=0x7f08001b;
        public static final int hscrollcontainer=0x7f08001c;
        public static final int map01=0x7f080006;
        public static final int map02=0x7f08000c;
        public static final int map03=0x7f080012;
        public static final int mapbtn01=0x7f080007;
        public static final int mapbtn02=0x7f08000d;
        public static final int mapbtn03=0x7f080013;
        public static final int menu_settings=0x7f08004a;
        public static final int page1=0x7f080002;
        public static final int page2=0x7f080008;
        public static final int page3=0x7f08000e;
        public static final int pageind=0x7f08001d;
        public static final int playBtn=0x7f080034;
        public static final int rowDate=0x7f080048;
        public static final int rowDesp=0x7f080049;
        public static final int rowList=0x7f08003c;
        public static final int rowTitle=0x7f080047;
        public static final int searchlist=0x7f080042;
        public static final int speakerbtn=0x7f08003e;
        public static final int splashScreen=0x7f080001;
        public static final int srCat=0x7f08002a;
        public static final int srCatTitle=0x7f08002b;
        public static final int srDate=0x7f08002f;
        public static final int srDesp=0x7f080030;
        public static final int srItem=0x7f08002c;
        public static final int srPhoto=0x7f08002d;
        public static final int srTitle=0x7f08002e;
        public static final int surfaceView1=0x7f08003d;
        public static final int tWebView=0x7f080029;
        public static final int textContent=0x7f080032;
        public static final int textEmail1=0x7f080016;
        public static final int textEmail1a=0x7f080018;
        public static final int textEmail101=0x7f080005;
        public static final int textEmail2=0x7f08001a;
        public static final int textEmail201=0x7f08000b;
        public static final int textEmail301=0x7f080011;
        public static final int textTel1=0x7f080015;
        public static final int textTel101=0x7f080004;
        public static final int textTel1a=0x7f080017;
        public static final int textTel2=0x7f080019;
        public static final int textTel201=0x7f08000a;
        public static final int textTel301=0x7f080010;
        public static final int textView1=0x7f08001f;
        public static final int textView2=0x7f080021;
        public static final int textView3=0x7f080023;
        public static final int textView4=0x7f080025;
        public static final int titlebtn=0x7f080041;
        public static final int topCoverFlow=0x7f080000;
        public static final int toparea=0x7f080014;
        public static final int vhscroll=0x7f080039;
        public static final int vidDate=0x7f080037;
        public static final int vidDesp=0x7f080038;
        public static final int vidPeople=0x7f080036;
        public static final int vidPhoto=0x7f080033;
        public static final int vidTitle=0x7f080035;
        public static final int vlimage01=0x7f080043;
        public static final int vlimage02=0x7f080044;
        public static final int vlimage03=0x7f080045;
        public static final int vlimage04=0x7f080046;
        public static final int vpageind=0x7f08003b;
        public static final int vt_container=0x7f08003a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int contactpage1=0x7f030001;
        public static final int contactpage2=0x7f030002;
        public static final int contactpage3=0x7f030003;
        public static final int contactview=0x7f030004;
        public static final int footer=0x7f030005;
        public static final int header=0x7f030006;
        public static final int miracleview=0x7f030007;
        public static final int searchrow=0x7f030008;
        public static final int textviewer=0x7f030009;
        public static final int videodetail=0x7f03000a;
        public static final int videolist=0x7f03000b;
        public static final int videoplay=0x7f03000c;
        public static final int videosearch=0x7f03000d;
        public static final int videotop01=0x7f03000e;
        public static final int videotop02=0x7f03000f;
        public static final int videotop03=0x7f030010;
        public static final int videotop04=0x7f030011;
        public static final int vlrow=0x7f030012;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class string {
        public static final int addr1=0x7f050007;
        public static final int addr2=0x7f050009;
        public static final int addr3=0x7f05000a;
        public static final int app_name=0x7f050000;
        public static final int contact=0x7f050006;
        public static final int home=0x7f050003;
        public static final int livetv=0x7f050005;
        public static final int menu_settings=0x7f050001;
        public static final int pleasewait=0x7f05000c;
        public static final int sermons=0x7f050004;
        public static final int title_activity_main=0x7f050002;
        public static final int videosearch=0x7f05000d;
        public static final int workhour=0x7f050008;
        public static final int workhour2=0x7f05000b;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
