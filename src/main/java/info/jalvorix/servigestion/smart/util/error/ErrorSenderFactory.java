/*
 * Plugs into ACRA as a report-sender factory: each create call returns an ErrorSender, which logs
 * the crash report and mails it through EMailSender. The mail body and the sender name come from
 * standard report fields plus two keys, userId and deviceId, read from the report's custom data as
 * key=value lines. A mailing failure is logged and rethrown as ReportSenderException, so ACRA sees
 * the send as failed.
 */
package info.jalvorix.servigestion.smart.util.error;

import android.content.Context;
import android.util.Log;

import info.jalvorix.servigestion.smart.R;
import info.jalvorix.servigestion.smart.util.mail.EMailSender;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;

public class ErrorSenderFactory implements ReportSenderFactory {

    /**
     * Key looked up in the custom-data lines; when present, its value names the sender and adds an
     * ID line to the body.
     */
    public static final String USER_ID = "userId";

    public static final String DEVICE_ID = "deviceId";

    @Override
    public ReportSender create(Context context, ACRAConfiguration acraConfiguration) {
        return new ErrorSender();
    }

    class ErrorSender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData crashReportData) throws ReportSenderException {

            // The body is built once here for the log and again below for the mail, both from the
            // same report.
            Log.e("Error Sender", cuerpoMensaje(context, crashReportData).toString());

            EMailSender sender = new EMailSender();

            try {

                String imei = getImei(crashReportData);

                String user = getUser(crashReportData);

                // When userId is absent, the deviceId value takes its place in the sender name.
                String from = context.getString(R.string.app_name) + " " + (user != null ? user : imei) + " " + "<" + "errors@mailer.example" + " >";

                sender.sendMail("Error en " + context.getString(R.string.app_name), cuerpoMensaje(context, crashReportData).toString(), null, from, "support@vendor.example");

            } catch (Exception e) {
                Log.e("Error Sender", "Enviando correo de error", e);
                // Wrapping keeps the original cause and marks this report as not sent.
                throw new ReportSenderException("Enviando correo de error", e);
            }
        }

        private StringBuffer cuerpoMensaje(Context context, CrashReportData crashReportData) {

            StringBuffer buff = new StringBuffer();

            buff.append("Aplicación : " + context.getString(R.string.app_name) + "\n");
            buff.append("Versión    : " + crashReportData.get(ReportField.APP_VERSION_CODE) + "\n");
            buff.append("Android    : " + crashReportData.get(ReportField.ANDROID_VERSION) + "\n");
            buff.append("Modelo     : " + crashReportData.get(ReportField.PHONE_MODEL) + "\n");
            // The ID line is written only when userId exists; the Imei line is always written,
            // even when get returned null.
            if (getUser(crashReportData) != null) {
                buff.append("ID         : " + getUser(crashReportData) + "\n");
            }
            buff.append("Imei       : " + getImei(crashReportData) + "\n");
            buff.append("Stack      : " + crashReportData.get(ReportField.STACK_TRACE) + "\n");
            buff.append("Log        : " + crashReportData.get(ReportField.LOGCAT) + "\n");

            return buff;
        }

        private String getUser(CrashReportData crashReportData) {
            return get(crashReportData, USER_ID);
        }

        private String getImei(CrashReportData crashReportData) {
            return get(crashReportData, DEVICE_ID);
        }

        // Busca "clave = valor" en los datos personalizados del informe
        private String get(CrashReportData crashReportData, String key) {
            // Stays null when no line carries the key.
            String value = null;

            for (String line : crashReportData.get(ReportField.CUSTOM_DATA).split("\n")) {
                // Each line is split at every '=', so "userId = 42" gives "42", and a value that
                // itself holds '=' keeps only the text before that sign.
                String[] splittedString = line.split("=");
                if (splittedString.length > 1) {
                    // No break, so with duplicate keys the last matching line wins.
                    if (splittedString[0].trim().equals(key)) {
                        value = splittedString[1].trim();
                    }
                }
            }

            return value;
        }
    }

}
