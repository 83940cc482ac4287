/*
 * Builds and sends one plain-text mail per call, creating the session from the current system
 * properties each time, so mail settings changed at runtime apply on the next send.
 */
package info.jalvorix.servigestion.smart.util.mail;

import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envía un correo de texto por SMTP con la configuración propia de JavaMail (mail.smtp.host,
 * mail.smtp.port de las propiedades del sistema; por defecto localhost:25).
 */
public class EMailSender {

	public void sendMail(String subject, String body, String cc, String from, String to) throws MessagingException {
		MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
		message.setFrom(new InternetAddress(from));
		// InternetAddress.parse accepts a comma-separated list, so to and cc may each name several
		// recipients; a malformed address throws, aborting the send.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		if (cc != null) {
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		// Subject and body both use UTF-8, so accented text keeps its characters.
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
