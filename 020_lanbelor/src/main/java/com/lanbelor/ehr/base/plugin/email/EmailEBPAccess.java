/*
 * Contract through which other code asks the email plugin to send a message, passing the request
 * and the SOAP transaction log used for tracing.
 */
package com.lanbelor.ehr.base.plugin.email;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRq;
import com.lanbelor.ehr.base.plugin.email.data.EmailSendRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The <code>&lt;CLASS&gt;</code> EmailEBPAccess.
 *
 */
public interface EmailEBPAccess extends EhrBasePluginAccess {
	public EmailSendRsp sendEmail(EmailSendRq rq, STLSoap t) throws EhrException;
}
