/*
 * Lets the web client read patients and their contents from XDM media through the session's XDM
 * import plugin and import them, and adds a way to load media from a mail attachment. The query
 * and import methods forward their request unchanged to the plugin with a new connection context
 * and null as the last argument. uploadXdmDirect chains two plugins: it fetches the attachment's
 * bytes from the mail client plugin, then hands them to the XDM plugin's uploadFile.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.mail.MailClientEBPAccess;
import com.lanbelor.ehr.base.plugin.mail.MailClientEBPCreator;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPAccess;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPCreator;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_XdmImport;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.ByteArrayInputStream;

/**
 * The XDM import service: the patients and contents of XDM media uploaded to the session (LoaderServlet action
 * "xdmUpload", or a mail attachment's) and their import, through the session's XDM import plugin (016).
 */
public class EhrRS_XdmImportImpl extends SpiritRemoteServiceServlet implements EhrRS_XdmImport {

	private static final long serialVersionUID = 1L;

	/**
	 * Resolved on every call, so each method reaches the plugin of the session serving the current
	 * request.
	 */
	private XdmImportEBPAccess plugin() throws EhrException {
		return (XdmImportEBPAccess) getEhrSession().getPluginAccess(XdmImportEBPCreator.PLUGIN_NAME);
	}

	@Override
	public XdmPatientOnMediaRsp getPatientOnMedia(XdmPatientOnMediaRq rq) throws EhrException {
		return plugin().getPatientOnMedia(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public XdmPatientContentOnMediaRsp getPatientContentOnMedia(XdmPatientContentOnMediaRq rq) throws EhrException {
		return plugin().getPatientContentOnMedia(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public XdmImportPatientContentRsp importPatientContentFromMedia(XdmImportPatientContentRq rq) throws EhrException {
		return plugin().importPatientContentFromMedia(rq, createEhrBasePluginConnectionContext(), null);
	}

	/**
	 * The media of a mail attachment, read through the session's mail client plugin, uploaded as the loader's upload does.
	 */
	@Override
	public XdmUploadRsp uploadXdmDirect(XdmDirectImportRequest rq) throws EhrException {
		// The attachment carries the mailbox address, message UID and file name that identify the
		// bytes to fetch.
		MailAttachment attachment = rq.getAttachment();
		byte[] media = ((MailClientEBPAccess) getEhrSession().getPluginAccess(MailClientEBPCreator.PLUGIN_NAME)).getAttachment(attachment.getEmail(),
				attachment.getMessageUID(), attachment.getFilename());
		// The upload reuses the attachment's own file name, and the whole attachment sits in
		// memory as a byte array behind the stream.
		XdmUploadRq upload = new XdmUploadRq();
		upload.setFilename(attachment.getFilename());
		upload.setInputStream(new ByteArrayInputStream(media));
		// Both plugins are looked up within this one request; an EhrException from either the mail
		// fetch or the upload reaches the client unchanged.
		return plugin().uploadFile(upload, createEhrBasePluginConnectionContext(), null);
	}
}
