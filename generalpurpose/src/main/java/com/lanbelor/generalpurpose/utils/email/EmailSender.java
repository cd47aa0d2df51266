package com.lanbelor.generalpurpose.utils.email;

import com.lanbelor.config.interfaces.email.EmailContentCfg;
import com.lanbelor.config.interfaces.email.EmailServerCfg;
import com.lanbelor.translog.log.msg.STL;

import jakarta.activation.DataHandler;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Sends emails made from a template through an SMTP server: the placeholders ${name} of the subject
 * and the template are replaced by the given values.
 */
public class EmailSender
{
	private final EmailServerCfg serverConfiguration;

	public EmailSender(EmailServerCfg serverConfiguration)
	{
		this.serverConfiguration = serverConfiguration;
	}

	/**
	 * @param user no authentication when null or empty
	 */
	public EmailSender(String host, int port, String user, String password)
	{
		this.serverConfiguration = new EmailServerCfg();
		this.serverConfiguration.setAttribute("host", host);
		this.serverConfiguration.setAttribute("port", String.valueOf(port));
		if (user != null && !user.isEmpty())
		{
			this.serverConfiguration.setAttribute("user", user);
			this.serverConfiguration.setAttribute("password", password);
		}
	}

	/**
	 * @param content the sender, subject and template
	 * @param fromAddress the sender; the content's when null
	 * @param toAddress the receiver
	 * @param templateValues the values of the placeholders
	 * @param baseDirectory the directory the template's path is relative to
	 */
	public void execute(EmailContentCfg content,
						String fromAddress,
						String toAddress,
						Map<String, String> templateValues,
						String baseDirectory,
						STL stl) throws Exception
	{
		if (toAddress == null)
		{
			throw new IllegalArgumentException("No receiver address given!");
		}
		String body = new String(Files.readAllBytes(new File(baseDirectory, content.template()).toPath()), StandardCharsets.UTF_8);

		Properties properties = new Properties();
		properties.put("mail.smtp.host", serverConfiguration.host());
		properties.put("mail.smtp.port", String.valueOf(serverConfiguration.port()));
		properties.put("mail.smtp.starttls.enable", String.valueOf(serverConfiguration.startTls()));
		Authenticator authenticator = null;
		if (serverConfiguration.user() != null)
		{
			properties.put("mail.smtp.auth", "true");
			authenticator = new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(serverConfiguration.user(), serverConfiguration.password());
				}
			};
		}
		MimeMessage message = new MimeMessage(Session.getInstance(properties, authenticator));
		message.setFrom(new InternetAddress(fromAddress != null ? fromAddress : content.from()));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(toAddress));
		message.setSubject(fill(content.subject(), templateValues), "UTF-8");
		// the body as bytes of its content type (no content handler of the mail library needed)
		message.setDataHandler(new DataHandler(new ByteArrayDataSource(fill(body, templateValues).getBytes(StandardCharsets.UTF_8), content.contentType())));
		Transport.send(message);
		stl.info("EmailSender: email '" + message.getSubject() + "' sent to " + toAddress + " via " + serverConfiguration.host() + ":" + serverConfiguration.port());
	}

	/**
	 * Sends the given content to every receiver of the content configuration, with its attachments.
	 */
	public void execute(EmailContentConfiguration contentConfiguration, String content) throws Exception
	{
		MimeMessage message = new MimeMessage(session());
		message.setFrom(new InternetAddress(contentConfiguration.getFromAddress(), contentConfiguration.getFromName(), "UTF-8"));
		for (String to : contentConfiguration.getToAddresses())
		{
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
		}
		message.setSubject(contentConfiguration.getSubject(), "UTF-8");
		String contentType = contentConfiguration.getContentType() != null ? contentConfiguration.getContentType() : "text/plain; charset=UTF-8";
		DataHandler body = new DataHandler(new ByteArrayDataSource(content.getBytes(StandardCharsets.UTF_8), contentType));
		List<EmailContentAttachment> attachments = contentConfiguration.getAttachments();
		if (attachments == null || attachments.isEmpty())
		{
			message.setDataHandler(body);
		}
		else
		{
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setDataHandler(body);
			multipart.addBodyPart(text);
			for (EmailContentAttachment attachment : attachments)
			{
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(attachment.getFilePath());
				multipart.addBodyPart(part);
			}
			// the multipart's own content handler of the mail implementation (angus): another mail
			// library on the class path registers its handlers for multipart/* under the same type
			MailcapCommandMap commandMap = new MailcapCommandMap();
			commandMap.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
			DataHandler multipartHandler = new DataHandler(multipart, multipart.getContentType());
			multipartHandler.setCommandMap(commandMap);
			message.setDataHandler(multipartHandler);
		}
		Transport.send(message);
	}

	private Session session()
	{
		Properties properties = new Properties();
		properties.put("mail.smtp.host", serverConfiguration.host());
		properties.put("mail.smtp.port", String.valueOf(serverConfiguration.port()));
		properties.put("mail.smtp.starttls.enable", String.valueOf(serverConfiguration.startTls()));
		Authenticator authenticator = null;
		if (serverConfiguration.user() != null)
		{
			properties.put("mail.smtp.auth", "true");
			authenticator = new Authenticator()
			{
				@Override
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(serverConfiguration.user(), serverConfiguration.password());
				}
			};
		}
		return Session.getInstance(properties, authenticator);
	}

	private static String fill(String text, Map<String, String> values)
	{
		for (Map.Entry<String, String> e : values.entrySet())
		{
			text = text.replace("${" + e.getKey() + "}", e.getValue());
		}
		return text;
	}
}
