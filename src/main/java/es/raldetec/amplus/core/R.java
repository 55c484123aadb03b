package es.raldetec.amplus.core;

public final class R {
    public static final class anim {
        public static final int go_down=0x7f040000;
        public static final int go_up=0x7f040001;
    }
    public static final class array {
        public static final int Idiomas=0x7f0a0000;
        public static final int IdiomasValores=0x7f0a0001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int blanco=0x7f08001b;
        public static final int contents_text=0x7f080000;
        public static final int encode_view=0x7f080001;
        public static final int estadoActual=0x7f08001a;
        public static final int help_button_view=0x7f080002;
        public static final int help_view=0x7f080003;
        public static final int localizadorText=0x7f080019;
        public static final int negro=0x7f08001c;
        public static final int possible_result_points=0x7f080004;
        public static final int result_image_border=0x7f080005;
        public static final int result_minor_text=0x7f080006;
        public static final int result_points=0x7f080007;
        public static final int result_text=0x7f080008;
        public static final int result_view=0x7f080009;
        public static final int sbc_header_text=0x7f08000a;
        public static final int sbc_header_view=0x7f08000b;
        public static final int sbc_layout_view=0x7f08000d;
        public static final int sbc_list_item=0x7f08000c;
        public static final int sbc_page_number_text=0x7f08000e;
        public static final int sbc_snippet_text=0x7f08000f;
        public static final int share_text=0x7f080010;
        public static final int share_view=0x7f080011;
        public static final int status_text=0x7f080013;
        public static final int status_view=0x7f080012;
        public static final int transparent=0x7f080014;
        public static final int viewfinder_frame=0x7f080015;
        public static final int viewfinder_laser=0x7f080016;
        public static final int viewfinder_mask=0x7f080017;
        public static final int white=0x7f080018;
    }
    public static final class dimen {
        public static final int ButtonMinWidth=0x7f070000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int splash=0x7f020002;
    }
    public static final class id {
        public static final int auto_focus=0x7f090000;
        public static final int backGround=0x7f090018;
        public static final int blueBar=0x7f090025;
        public static final int botonGuardar=0x7f09000e;
        public static final int buttonClear=0x7f09001d;
        public static final int buttonSave=0x7f09001e;
        public static final int buttonSettings=0x7f09001f;
        public static final int buttonsPanel=0x7f09001c;
        public static final int decode=0x7f090001;
        public static final int decode_failed=0x7f090002;
        public static final int decode_succeeded=0x7f090003;
        public static final int editNuevaPassword1=0x7f090013;
        public static final int editNuevaPassword2=0x7f090015;
        public static final int editPassword=0x7f090011;
        public static final int encode_failed=0x7f090004;
        public static final int encode_succeeded=0x7f090005;
        public static final int greenBar=0x7f090023;
        public static final int itemClear=0x7f090029;
        public static final int itemSave=0x7f09002b;
        public static final int itemSettings=0x7f09002a;
        public static final int launch_product_query=0x7f090006;
        public static final int quit=0x7f090007;
        public static final int restart_preview=0x7f090008;
        public static final int return_scan_result=0x7f090009;
        public static final int search_book_contents_failed=0x7f09000a;
        public static final int search_book_contents_succeeded=0x7f09000b;
        public static final int preview_view=0x7f09000c;
        public static final int painterView=0x7f09001b;
        public static final int textoComprobarPassword=0x7f090016;
        public static final int viewfinder_view=0x7f09000d;
        public static final int progressBar1=0x7f09001a;
        public static final int redBar=0x7f090021;
        public static final int splashImage=0x7f090019;
        public static final int splashLayout=0x7f090017;
        public static final int strokeWidthBar=0x7f090028;
        public static final int textBlue=0x7f090024;
        public static final int textGreen=0x7f090022;
        public static final int textRed=0x7f090020;
        public static final int textStrokeWidth=0x7f090027;
        public static final int textoNuevaPassword1=0x7f090012;
        public static final int textoNuevaPassword2=0x7f090014;
        public static final int textoPassword=0x7f090010;
        public static final int layoutColor=0x7f090026;
        public static final int layoutDialogoPassword=0x7f09000f;
    }
    public static final class layout {
        public static final int camera_capture=0x7f030000;
        public static final int config=0x7f030001;
        public static final int confirm_password_dialog=0x7f030002;
        public static final int main=0x7f030003;
        public static final int painter=0x7f030004;
        public static final int painter_settings=0x7f030005;
    }
    public static final class menu {
        public static final int menu=0x7f0c0000;
    }
    public static final class string {
        public static final int Acciones=0x7f06002f;
        public static final int Aceptar=0x7f060011;
        public static final int Anonimo=0x7f060017;
        public static final int AppVersion=0x7f060068;
        public static final int Application=0x7f060051;
        public static final int AuthenticationMessage=0x7f06005c;
        public static final int AuthenticationTitle=0x7f06005b;
        public static final int BorrarBDD=0x7f060030;
        public static final int CambiarPassword=0x7f060028;
        public static final int Cancel=0x7f060040;
        public static final int Cancelar=0x7f060016;
        public static final int Cargando=0x7f060015;
        public static final int Clear=0x7f060004;
        public static final int Cliente=0x7f060010;
        public static final int CloseApplicationMessage=0x7f06005a;
        public static final int CloseApplicationTitle=0x7f060059;
        public static final int CoincidePassword=0x7f06002a;
        public static final int Comunicaciones=0x7f06001f;
        public static final int Configuracion=0x7f06001a;
        public static final int Configuration=0x7f060045;
        public static final int ConfirmChanges=0x7f060037;
        public static final int ConfirmDelete=0x7f060048;
        public static final int ConfirmDeleteData=0x7f060067;
        public static final int ConfirmPassword=0x7f06004b;
        public static final int ConfirmarPassword=0x7f060029;
        public static final int Current=0x7f060049;
        public static final int Data=0x7f060044;
        public static final int DeleteData=0x7f060043;
        public static final int Dispositivo=0x7f060032;
        public static final int Done=0x7f060047;
        public static final int DownloadingApplication=0x7f060053;
        public static final int DownloadingApplications=0x7f060062;
        public static final int DownloadingMain=0x7f060054;
        public static final int DownloadingMasters=0x7f060055;
        public static final int Edicion=0x7f060019;
        public static final int EnviarDatos=0x7f060022;
        public static final int EnvioAutomatico=0x7f060021;
        public static final int EnviosPendientes=0x7f060025;
        public static final int Espanol=0x7f060026;
        public static final int Frecuencia=0x7f060023;
        public static final int FrecuencySecs=0x7f06003a;
        public static final int FrequencyWarning=0x7f060065;
        public static final int Guardar=0x7f06002e;
        public static final int IMEI=0x7f060033;
        public static final int Idioma=0x7f06001e;
        public static final int Information=0x7f060050;
        public static final int Ingles=0x7f060027;
        public static final int InvalidCurrentPassword=0x7f06004d;
        public static final int InvalidFrequency=0x7f060066;
        public static final int Language=0x7f060041;
        public static final int Login=0x7f06000d;
        public static final int ModeAutomatic=0x7f060042;
        public static final int NO=0x7f06003c;
        public static final int NewApplicationVersion=0x7f060052;
        public static final int NewPassword=0x7f06004a;
        public static final int NewPasswordAndConfirmedDontMatch=0x7f06004c;
        public static final int NoCoincidePassword=0x7f06002b;
        public static final int OK=0x7f06003f;
        public static final int OpenApplication=0x7f060063;
        public static final int OperationCouldNotBePerformed=0x7f06004e;
        public static final int Password=0x7f06000f;
        public static final int PasswordActual=0x7f06002c;
        public static final int PasswordChanged=0x7f06004f;
        public static final int PasswordNueva=0x7f06002d;
        public static final int PendingData=0x7f06005d;
        public static final int PendingDataProgress=0x7f060060;
        public static final int PendingDataSendMessage=0x7f06005f;
        public static final int PendingDataSendTilte=0x7f06005e;
        public static final int Pregunta_Salir=0x7f060031;
        public static final int Save=0x7f060003;
        public static final int SavingLayout=0x7f060056;
        public static final int ScreenNotFound=0x7f060058;
        public static final int SelectLanguage=0x7f060046;
        public static final int Services=0x7f060034;
        public static final int Servicios=0x7f06001c;
        public static final int Settings=0x7f060002;
        public static final int ShortTitleChangePassword=0x7f06003b;
        public static final int Sincronizacion=0x7f060020;
        public static final int Synchronization=0x7f060036;
        public static final int TextBlue=0x7f060007;
        public static final int TextGreen=0x7f060006;
        public static final int TextRed=0x7f060005;
        public static final int TextStrokeWidth=0x7f060008;
        public static final int TipoEnvio=0x7f060024;
        public static final int TituloListaAplicaciones=0x7f060012;
        public static final int URL=0x7f060038;
        public static final int UpdateData=0x7f060064;
        public static final int Url=0x7f06001b;
        public static final int UrlDescription=0x7f060039;
        public static final int User=0x7f060035;
        public static final int Usuario=0x7f06000e;
        public static final int UsuarioCliente=0x7f06001d;
        public static final int UsuarioCorrecto=0x7f060013;
        public static final int UsuarioIncorrecto=0x7f060014;
        public static final int Version=0x7f060061;
        public static final int ViewIdentifier=0x7f060057;
        public static final int Warning=0x7f06003e;
        public static final int Widgets=0x7f060018;
        public static final int YES=0x7f06003d;
        public static final int app_name=0x7f060001;
        public static final int button_ok=0x7f06000c;
        public static final int hello=0x7f060000;
        public static final int msg_camera_framework_bug=0x7f060009;
        public static final int msg_no_autofocus=0x7f06000b;
        public static final int no_autofocus=0x7f06000a;
    }
    public static final class style {
        public static final int TextoConfirmarPassword=0x7f0b0000;
    }
    public static final class styleable {
        public static final int[] ViewfinderView={  };
    }
    public static final class xml {
        public static final int phonegap=0x7f050000;
        public static final int plugins=0x7f050001;
        public static final int preferences_applist=0x7f050002;
        public static final int preferences_login=0x7f050003;
    }
}
