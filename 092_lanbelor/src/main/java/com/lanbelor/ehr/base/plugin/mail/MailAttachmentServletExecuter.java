/*
 * Serves one mail attachment as a download. It reads the email, uid and file parameters, fetches
 * the attachment's bytes through the session's mail client plugin, and names the download after
 * the file. For HTTP requests it also marks the content as a generic binary stream. Finally it
 * writes the bytes to the loader's output stream.
 */
package com.lanbelor.ehr.base.plugin.mail;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.translog.soap.STLSoap;

import java.io.OutputStream;

/**
 * The loader action "mailAttachment" (parameters email, uid, file): a message's attachment for the browser, as the
 * EHR portal's mail content opens it (MailAttachment's url).
 */
public class MailAttachmentServletExecuter implements EhrBasePluginServletExecuter {

	public static final String ACTION = "mailAttachment";
	/**
	 * The query string a page uses to reach this action through the loader servlet.
	 */
	public static final String ACTION_URL = "LoaderServlet?Act=" + ACTION;

	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap soap) throws Exception {
		// The short form runs without a connection context and passes null for it.
		executeServletRequest(loaderData, session, null, soap);
	}

	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext context, STLSoap soap) throws Exception {
		String file = loaderData.getParameter("file");
		// The session must have a mail client plugin; the cast relies on that plugin implementing
		// MailClientEBPAccess.
		byte[] content = ((MailClientEBPAccess) session.getPluginAccess(MailClientEBPCreator.PLUGIN_NAME)).getAttachment(loaderData.getParameter("email"),
				loaderData.getParameter("uid"), file);
		soap.info("MailAttachmentServletExecuter: " + file + ", " + content.length + " bytes");
		// The file name and content type are set before anything is written, because response
		// headers can no longer change once the body has started.
		loaderData.onSetFileName(file);
		// Other kinds of loader data get the bytes with no content type set here.
		if (loaderData instanceof HttpLoaderData)
			((HttpLoaderData) loaderData).getRsp().setContentType("application/octet-stream");
		OutputStream out = loaderData.getOutStream();
		out.write(content);
		out.flush();
	}
}
