package info.jalvorix.servigestion.smart;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int activity_background=0x7f050001;
        public static final int black_overlay=0x7f050000;
        public static final int gesture_background=0x7f050002;
        public static final int gesture_color=0x7f050003;
        public static final int button_background=0x7f050004;
        public static final int button_background_anulacion=0x7f050005;
        public static final int button_color_text=0x7f050006;
        public static final int textview_color_text=0x7f050007;
        public static final int error_textview_color_text=0x7f050008;
        public static final int edittext_background=0x7f050009;
    }
    public static final class drawable {
        public static final int check_blue=0x7f020000;
        public static final int check_green=0x7f020001;
        public static final int check_grey=0x7f020002;
        public static final int check_grey_negative=0x7f020003;
        public static final int check_grey_positive=0x7f020004;
        public static final int check_orange=0x7f020005;
        public static final int check_red=0x7f020006;
        public static final int check_yellow_=0x7f020007;
        public static final int checkbox_negativa=0x7f020008;
        public static final int checkbox_positiva=0x7f020009;
        public static final int color_cursor=0x7f02000a;
        public static final int flag_ca=0x7f02000b;
        public static final int flag_es=0x7f02000c;
        public static final int flag_eu=0x7f02000d;
        public static final int flag_gl=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
    }
    public static final class id {
        public static final int spiCentrales=0x7f0a001a;
        public static final int edtHistorial=0x7f0a0035;
        public static final int signatureImageView=0x7f0a000f;
        public static final int txtFecha=0x7f0a0028;
        public static final int rbValoracion=0x7f0a000b;
        public static final int edtImporte=0x7f0a0038;
        public static final int edtFecha=0x7f0a0029;
        public static final int edtNombre=0x7f0a0031;
        public static final int btnGallego=0x7f0a0023;
        public static final int edtAbonado=0x7f0a002f;
        public static final int btnBorrarFirma=0x7f0a0012;
        public static final int fecha=0x7f0a0016;
        public static final int edtNumeroServicio=0x7f0a002b;
        public static final int btnEuskera=0x7f0a0024;
        public static final int edtCif=0x7f0a0033;
        public static final int rbValoracionNegativa=0x7f0a000d;
        public static final int layNumeroReserva=0x7f0a003f;
        public static final int numeroServicio=0x7f0a0015;
        public static final int fullscreen_content_controls=0x7f0a0001;
        public static final int btnConectar=0x7f0a0025;
        public static final int txtUsuario=0x7f0a001b;
        public static final int txtSalvar=0x7f0a001f;
        public static final int layAnulacion=0x7f0a0044;
        public static final int edtUsuario=0x7f0a001c;
        public static final int txtNombre=0x7f0a0030;
        public static final int layCif=0x7f0a0042;
        public static final int descripcion=0x7f0a0013;
        public static final int txtCentral=0x7f0a0019;
        public static final int spiMotivos=0x7f0a0000;
        public static final int txtPassword=0x7f0a001d;
        public static final int layHistorial=0x7f0a0043;
        public static final int anulacion=0x7f0a0018;
        public static final int importe=0x7f0a0017;
        public static final int txtAviso=0x7f0a0026;
        public static final int layFechaInicial=0x7f0a0004;
        public static final int txtHistorial=0x7f0a0034;
        public static final int chkGuardar=0x7f0a0027;
        public static final int edtPassword=0x7f0a001e;
        public static final int btnGuardar=0x7f0a0047;
        public static final int layItemServicio=0x7f0a0014;
        public static final int totales=0x7f0a0008;
        public static final int layKms=0x7f0a003a;
        public static final int listServicios=0x7f0a0009;
        public static final int btnConsultarServicio=0x7f0a0007;
        public static final int btnFirmarServicio=0x7f0a003d;
        public static final int rbValoracionPositiva=0x7f0a000c;
        public static final int fullscreen_foot_content_controls=0x7f0a0010;
        public static final int txtImporte=0x7f0a0037;
        public static final int btnFechaFinal=0x7f0a0006;
        public static final int txtKms=0x7f0a003b;
        public static final int layAbonado=0x7f0a0040;
        public static final int btnFechaInicial=0x7f0a0005;
        public static final int edtKms=0x7f0a003c;
        public static final int btnValidarFirma=0x7f0a0011;
        public static final int numerokms=0x7f0a0039;
        public static final int chkSalvar=0x7f0a0020;
        public static final int txtCif=0x7f0a0032;
        public static final int txtNumeroReserva=0x7f0a002c;
        public static final int layNumeroServicio=0x7f0a003e;
        public static final int btnCatala=0x7f0a0022;
        public static final int edtNumeroReserva=0x7f0a002d;
        public static final int btnAnularServicio=0x7f0a0002;
        public static final int fullscreen_head_content_controls=0x7f0a000a;
        public static final int btnBorrar=0x7f0a0046;
        public static final int menu_settings=0x7f0a0048;
        public static final int btnSalir=0x7f0a0003;
        public static final int txtAbonado=0x7f0a002e;
        public static final int menu_consultar_servicios=0x7f0a004a;
        public static final int txtAnulacion=0x7f0a0045;
        public static final int menu_enviar_servicios=0x7f0a0049;
        public static final int btnCastellano=0x7f0a0021;
        public static final int importe_carrera=0x7f0a000e;
        public static final int layImporte=0x7f0a0036;
        public static final int txtNumeroServicio=0x7f0a002a;
        public static final int layNombre=0x7f0a0041;
    }
    public static final class layout {
        public static final int anular_servicio=0x7f030000;
        public static final int consultar_servicios=0x7f030001;
        public static final int consultar_servicios_locales=0x7f030002;
        public static final int firma=0x7f030003;
        public static final int list_item_central=0x7f030004;
        public static final int list_item_servicio=0x7f030005;
        public static final int login=0x7f030006;
        public static final int main=0x7f030007;
        public static final int modificar_servicio=0x7f030008;
        public static final int mostrar_mensaje=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class mostrar_mensaje {
        public static final int titulo=0x7f0b0000;
        public static final int continuar=0x7f0b0001;
    }
    public static final class raw {
        public static final int mensaje=0x7f040000;
        public static final int servicio=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int firma=0x7f070002;
        public static final int principal=0x7f070001;
        public static final int borrar_firma_button=0x7f070034;
        public static final int guardar_button=0x7f070032;
        public static final int validar_firma_button=0x7f070033;
        public static final int enviar_servicio=0x7f07002d;
        public static final int firmar_button=0x7f070030;
        public static final int modificar_servicio=0x7f07002f;
        public static final int localizando=0x7f07002e;
        public static final int salir_button=0x7f070031;
        public static final int enviar_servicios=0x7f070039;
        public static final int iniciar_sesion=0x7f07000a;
        public static final int salvar=0x7f070008;
        public static final int password=0x7f070007;
        public static final int hay_servicios=0x7f07003a;
        public static final int usuario=0x7f070006;
        public static final int emisoras=0x7f070005;
        public static final int btr_consultar=0x7f070049;
        public static final int conectar=0x7f070009;
        public static final int abonado=0x7f070011;
        public static final int nombre=0x7f070014;
        public static final int guardar=0x7f07003b;
        public static final int central=0x7f070004;
        public static final int cif=0x7f070015;
        public static final int kms=0x7f070013;
        public static final int importe=0x7f070012;
        public static final int update=0x7f070042;
        public static final int fecha=0x7f070010;
        public static final int historial=0x7f070016;
        public static final int error_obtener_motivos=0x7f07000c;
        public static final int error_iniciar_sesion=0x7f07000b;
        public static final int error_obtener_abonados=0x7f07000d;
        public static final int num_servicio=0x7f07000e;
        public static final int num_reserva=0x7f07000f;
        public static final int importe_carrera=0x7f07001e;
        public static final int poblacion=0x7f070018;
        public static final int direccion=0x7f070017;
        public static final int cero=0x7f070019;
        public static final int valoracion=0x7f07001a;
        public static final int valoracion_positiva=0x7f07001b;
        public static final int valoracion_negativa=0x7f07001c;
        public static final int falta_valoracion=0x7f07001d;
        public static final int menu_settings=0x7f070003;
        public static final int motivo_anulacion=0x7f070020;
        public static final int anulacion=0x7f07001f;
        public static final int btn_anular=0x7f070022;
        public static final int enviada_anulacion=0x7f070021;
        public static final int seleccione_motivo=0x7f070023;
        public static final int consultar_servidor=0x7f070025;
        public static final int consultar_titulo=0x7f070024;
        public static final int hasta=0x7f070028;
        public static final int desde=0x7f070027;
        public static final int totales=0x7f070029;
        public static final int btn_consultar=0x7f070026;
        public static final int consultar_locales_titulo=0x7f07002a;
        public static final int idioma_castella=0x7f07002c;
        public static final int idioma_catala=0x7f07002b;
        public static final int enviado_correcto=0x7f070035;
        public static final int enviados_correcto=0x7f070036;
        public static final int servicio_guardado=0x7f070038;
        public static final int hay_mensajes_pendientes_de_enviar=0x7f070037;
        public static final int error_enviar_mail=0x7f07003c;
        public static final int error_enviar_http=0x7f07003d;
        public static final int error_borrar_firma=0x7f07003e;
        public static final int error_crear_firma=0x7f07003f;
        public static final int error_faltan_datos=0x7f070040;
        public static final int error_autentificacion=0x7f070041;
        public static final int error_actualizacion_programa=0x7f070043;
        public static final int gps_disabled=0x7f070044;
        public static final int gps_enabled=0x7f070045;
        public static final int error_comunicaciones=0x7f070046;
        public static final int crash_toast_text=0x7f070047;
        public static final int txt_error_gravar=0x7f070048;
        public static final int idioma_gallego=0x7f07004a;
        public static final int idioma_euskera=0x7f07004b;
        public static final int euskera=0x7f070050;
        public static final int localizano=0x7f07004c;
        public static final int gallego=0x7f07004f;
        public static final int catala=0x7f07004e;
        public static final int castellano=0x7f07004d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int FullscreenTheme=0x7f080002;
        public static final int ButtonBar=0x7f080003;
        public static final int ButtonBarButton=0x7f080004;
        public static final int FullscreenActionBarStyle=0x7f080005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = { 0x7f010000, 0x7f010001 };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    }
}
