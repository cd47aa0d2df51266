/*
 * Sends one email per request. It picks a named configuration, chooses recipients, and resolves
 * configured attachments under a base directory with a size check. It then reads a template file,
 * fills it with request values, and hands everything to a sender built from the server settings.
 * _sendEmail does this work and is reached through the _sendEmailExec plan for the "sendEmail"
 * action. Failures inside its try block are logged to the transaction log and rethrown as one
 * generic plugin-execution error. Configuration-selection errors are raised before that block and
 * keep their own PLUGIN_CFG code.
 */
package com.lanbelor.ehr.base.plugin.email.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.email.EmailEBPCfg;
import com.lanbelor.ehr.base.plugin.email.config.EmailConfiguration;
import com.lanbelor.ehr.base.plugin.email.config.EmailContentConfiguration;
import com.lanbelor.ehr.base.plugin.email.config.EmailServerConfiguration;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.email.EmailContentAttachment;
import com.lanbelor.generalpurpose.utils.email.EmailSender;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Handler for EmailHandler<br>
 * 
 */

public class EmailHandler extends EhrBasePluginHandler<EmailEBPCfg> {
	public static final String HANDLER_NAME = "EmailHandler";
	public static final String HANDLE_SEND_EMAIL = "sendEmail";

	@Override
	protected String getHandlerName() {
		return EmailHandler.HANDLER_NAME;
	}

	// ===========================================================
	// sendEmail
	// ===========================================================
	private EmailSendRsp _sendEmail(EmailSendRq rq, STLSoap t) throws EhrException {
		t.info("InsureeRegistrationHandler -> ############ sendEmail ############ rq :" + rq);

		EmailEBPCfg config = getCfg();

		// This runs before the try, so a blank or unknown config name reaches the caller as a
		// PLUGIN_CFG error and is not turned into the generic one.
		EmailConfiguration emailConfiguration = this.getEmailConfiguration(rq, config, t);
		EmailServerConfiguration serverConfig = emailConfiguration.getServerConfiguration();
		EmailContentConfiguration contentConfig = emailConfiguration.getContentConfiguration();

		EmailSendRsp rsp = null;
		try {
			String emailContentTemplateFileName = contentConfig.getContentTemplateFile();

			String emailFromRequest = rq.getEmail();
			t.info("emailFromRequest: " + emailFromRequest);

			// A non-empty request address wins and becomes the only recipient. The configured list
			// is used only when the request address is null or "". For example, an empty request
			// address with two configured addresses sends to both.
			List<String> emailsToUse = new ArrayList<String>(0);
			if(emailFromRequest != null && !emailFromRequest.isEmpty()) {
				emailsToUse.add(emailFromRequest);
			} else if(contentConfig.getToAddresses() != null && !contentConfig.getToAddresses().isEmpty()) {
				emailsToUse.addAll(contentConfig.getToAddresses());
			}

			if(emailsToUse == null || emailsToUse.isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No email-address avaiable!");
			}

			for(String currentEmailToUse : emailsToUse) {
				t.info("EmailToUse: " + currentEmailToUse);
			}

			String directory = config.getBaseDir();
			t.info("BaseDirectory: " + directory);

			if(directory == null || directory.isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Configured BaseDirectory is EMPTY or NULL!"));
			}

			// This folder is the root for both the relative attachment paths and the template file
			// name below.
			File fileSpiritCfgPatientAgreementFolder = SSysCfgImpl.instance().getCfgDirFor(directory, directory);

			List<EmailContentAttachment> attachmentsToUse = new ArrayList<EmailContentAttachment>(0);
			List<com.lanbelor.ehr.base.plugin.email.config.EmailContentAttachment> attachmentsFromConfig = contentConfig.getAttachments();
			if(attachmentsFromConfig != null && !attachmentsFromConfig.isEmpty()) {
				for(com.lanbelor.ehr.base.plugin.email.config.EmailContentAttachment currentAttachment : attachmentsFromConfig) {
					String currentAttachmentFilePath = currentAttachment.getFilePath();
					t.debug("currentAttachment path: '" + currentAttachmentFilePath + "'");

					// Attachment paths from the configuration are treated as relative and appended
					// to the folder's absolute path with the platform separator.
					String currentAttachmentFilePathAbsolute = fileSpiritCfgPatientAgreementFolder.getAbsolutePath() + File.separatorChar + currentAttachmentFilePath;
					t.debug("currentAttachment created absolute path: '" + currentAttachmentFilePathAbsolute + "'");

					File fileCurrentAttachment = new File(currentAttachmentFilePathAbsolute);
					// One missing attachment aborts the whole send. There is no fallback to a
					// shorter attachment list.
					if(!fileCurrentAttachment.exists()) {
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("The attachment file does not exist!"));
					}

					int maxSizeKB = currentAttachment.getMaxSizeKB();
					t.debug("maxSizeKiloBytes: " + maxSizeKB);

					long fileSizeBytes = fileCurrentAttachment.length();
					t.debug("fileSizeBytes: " + fileSizeBytes);

					// A limit of zero or less turns the size check off. Example: maxSizeKB 500
					// gives 512000 bytes, so a 600000-byte file is rejected and a 512000-byte file
					// passes.
					if(maxSizeKB > 0) {
						t.debug("Check maximum size");

						long maxSizeBytes = maxSizeKB * 1024;
						t.debug("maxSizeBytes: " + maxSizeBytes);

						if(fileSizeBytes > maxSizeBytes) {
							throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("The attachment file exceeds the configured maximum size!"));
						}
					}

					EmailContentAttachment attachmentToAdd = new EmailContentAttachment();
					attachmentToAdd.setFilePath(currentAttachmentFilePathAbsolute);
					attachmentsToUse.add(attachmentToAdd);
				}
			}

			String pathToFile = fileSpiritCfgPatientAgreementFolder.getAbsolutePath() + File.separatorChar + emailContentTemplateFileName;
			t.debug("emailContentTemplate absolute path: '" + pathToFile + "'");
			// The template is read as UTF-8 and its lines are rejoined with the server's line
			// separator. Output line endings therefore follow the host OS, and a trailing newline
			// in the file is dropped.
			String emailContentTemplate = Files.readAllLines(Paths.get(pathToFile), StandardCharsets.UTF_8).stream().collect(Collectors.joining(System.getProperty("line.separator")));
			HashMap<String, String> valuesMap = rq.getTemplateValues();
			String content = emailContentTemplate;
			// With a null or empty map the template is sent unchanged. Otherwise each ${key} found
			// in the map is replaced, and unknown placeholders stay as written. For example, "Dear
			// ${givenName}" with givenName=Ann becomes "Dear Ann".
			if(valuesMap != null && !valuesMap.isEmpty()) {
				StrSubstitutor sub = new StrSubstitutor(valuesMap);
				content = sub.replace(emailContentTemplate);
			}
			t.debug("Email-Content:");
			t.debug(content);

			// Whitespace-only content, such as a blank template file, counts as no content.
			if(content == null || content.trim().isEmpty()) {
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("No content for the email available!"));
			}

			// The plugin's content settings are copied into the sender library's own configuration
			// type, together with the resolved recipients and the absolute attachment paths.
			com.lanbelor.generalpurpose.utils.email.EmailContentConfiguration emailSenderContentConfiguration = new com.lanbelor.generalpurpose.utils.email.EmailContentConfiguration();
			emailSenderContentConfiguration.setFromAddress(contentConfig.getFromAddress());
			emailSenderContentConfiguration.setFromName(contentConfig.getFromName());
			emailSenderContentConfiguration.setSubject(contentConfig.getSubject());
			emailSenderContentConfiguration.setToAddresses(emailsToUse);
			emailSenderContentConfiguration.setContentType(contentConfig.getContentType());
			emailSenderContentConfiguration.setAttachments(attachmentsToUse);

			// The port is held as text. A non-numeric value throws NumberFormatException, which
			// the catch below turns into the generic error.
			EmailSender emailSender = new EmailSender(serverConfig.getServer(), Integer.parseInt(serverConfig.getPort()), serverConfig.getUser(), serverConfig.getPassword());

			boolean useEndpoint = serverConfig.isUseEndpoint();
			t.info("useEndpoint: " + useEndpoint);
			// When useEndpoint is false, everything is still prepared and validated but nothing is
			// sent, and a success response is returned anyway.
			if(useEndpoint) {
				emailSender.execute(emailSenderContentConfiguration, content);
			}

			rsp = new EmailSendRsp();
		} catch (Exception e) {
			t.addException(STLLevel.ERROR, new STLException(e));
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "A problem occured");
		}

		return rsp;
	}

	/**
	 * Binds _sendEmail to this handler and the "sendEmail" action through an execution plan that
	 * skips request validation. It is created once per handler instance and returned by
	 * getSendEmailExec.
	 */
	private SHandlerExecRspRq<EmailSendRsp, EmailSendRq> _sendEmailExec = new SHandlerExecRspRq<EmailSendRsp, EmailSendRq>(new SExecPlanSessionNoRqValidation(this, HANDLE_SEND_EMAIL)) {
		@Override
		protected EmailSendRsp exec(EmailSendRq rq, STLSoap t) throws Exception {
			return _sendEmail(rq, t);
		}
	};

	public SHandlerExecRspRq<EmailSendRsp, EmailSendRq> getSendEmailExec() {
		return _sendEmailExec;
	}

	/**
	 * The name must be non-blank and present as a key in the plugin's configuration map, otherwise
	 * a PLUGIN_CFG exception is thrown. Lookup is exact, so only the blank check trims the name.
	 */
	protected EmailConfiguration getEmailConfiguration(EmailSendRq rq, EmailEBPCfg config, STLSoap t) throws EhrException {
		String configName = rq.getConfigName();
		t.info("configName: " + configName);
		if(configName == null || configName.trim().isEmpty()) {
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "Given ConfigName is NULL or EMPTY!");
		}
		EmailConfiguration emailConfiguration = config.getEmailConfigurations().get(configName);
		t.info("Selected EmailConfiguration: " + emailConfiguration);
		if(emailConfiguration == null) {
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "No EmailConfiguration found!");
		}
		return emailConfiguration;
	}
}
