/*
 * Handles an HTTP upload of a decryption certificate or symmetric key for an XDS report and
 * answers with a load URI. A request must carry the matching "Act" value before upload reads and
 * checks the id, certificate type, signature settings and password parameters. It then parses the
 * multipart body for a "certificateFile" part. These values are packed into an XdsDecryptRequest
 * and passed to the session's "XdsConsumerEBP" plugin access. The returned pre-retrieval document
 * load URI is written back as "url=...;".
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsDecryptRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;

public class XdsReportDecryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Only requests whose "Act" parameter equals this string exactly (case-sensitive) are accepted
	 * by executeServletRequest.
	 */
	public static final String ACTION_CERTIFICATE_UPLOAD = "xdsReportDecryptCertificateUpload";

	/**
	 * Variant without a connection context; it forwards null as the context to the four-argument
	 * overload.
	 */
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase sess, STLSoap t) throws Exception {
		executeServletRequest(loaderData, sess, null, t);
	}

	public void executeServletRequest(LoaderData loaderData, EhrSessionBase sess, EhrBasePluginConnectionContext con, STLSoap t) throws Exception {
		String action = loaderData.getParameter("Act");
		// A missing "Act" parameter (null) also fails this check, so the request is logged as an
		// error and rejected without parsing the body.
		if (!ACTION_CERTIFICATE_UPLOAD.equals(action)) {
			t.error("XdsReportDecryptCertificateUploadServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ACTION_CERTIFICATE_UPLOAD);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		// The cast assumes the loader data came from an HTTP request; any other LoaderData type
		// raises a ClassCastException here.
		upload((HttpLoaderData) loaderData, sess, con, t);
	}

	public void upload(HttpLoaderData loaderData, EhrSessionBase sess, EhrBasePluginConnectionContext con, STLSoap t) throws EhrException, IOException, FileUploadException {
		// Opens a trace part that the finally block closes with stopActPart, so the pair stays
		// balanced even when validation throws.
		t.startPart(this.getClass(), "XdsReportDecryptCertificateUploadServletExecuter.upload");
		try {
			new DiskFileItemFactory();
			JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
			String id = (String) loaderData.getParameter("id");
			if (id == null || id.length() == 0)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No StoreID provided!");
			String certificateType = (String) loaderData.getParameter("certificateType");
			if (certificateType == null || certificateType.length() == 0)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Type provided!");
			String signatureType = (String) loaderData.getParameter("signatureType");
			// Empty values and the literal text "null" both become a real null for the signature
			// type.
			if (signatureType == null || signatureType.length() == 0 || signatureType.equals("null"))
				signatureType = null;
			String certificateAlias = (String) loaderData.getParameter("certificateAlias");
			String certificatePassword = (String) loaderData.getParameter("certificatePassword");
			// The password is mandatory unless the certificate type is "SYMMETRIC" (ignoring
			// case). For example, "Symmetric" with no password continues, while "JKS CRYPT"
			// without one is rejected here.
			if (!certificateType.equalsIgnoreCase("SYMMETRIC") && (certificatePassword == null || certificatePassword.length() == 0))
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");
			String parameter = loaderData.getParameter("signatureValidate");
			// Only the exact lowercase "true" turns validation on; any other value, or none, gives
			// false.
			boolean signatureValidate = "true".equals(parameter) ? true : false;
			DiskFileItem certificateItem = null;
			List<DiskFileItem> items = upload.parseRequest(loaderData.getReq());
			t.info("XdsReportDecryptCertificateUploadServletExecuter.upload: items.size= "+items.size());
			Iterator<DiskFileItem> iterator = items.iterator();
			// If several parts share the field name "certificateFile", the last one in the list is
			// kept.
			while (iterator.hasNext()) {
				DiskFileItem item = (DiskFileItem) iterator.next();
				if (item.getFieldName() != null && item.getFieldName().equals("certificateFile"))
					certificateItem = item;
			}
			// A file is required only for "JKS CRYPT" and "SYMMETRIC"; other certificate types may
			// proceed with no file part.
			if (certificateType.equalsIgnoreCase("JKS CRYPT") && certificateItem == null)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");
			if (certificateType.equalsIgnoreCase("SYMMETRIC") && certificateItem == null)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Symetric Key File provided!");
			t.info("XdsReportDecryptCertificateUploadServletExecuter.id: "+id);
			t.info("XdsReportDecryptCertificateUploadServletExecuter.certificateType: "+certificateType);
			t.info("XdsReportDecryptCertificateUploadServletExecuter.signatureType: "+signatureType);
			t.info("XdsReportDecryptCertificateUploadServletExecuter.signatureValidate: "+signatureValidate);
			XdsDecryptRequest decRequest = new XdsDecryptRequest(id);
			decRequest.setCertificateType(certificateType);
			decRequest.setSignatureType(signatureType);
			decRequest.setSignatureValidate(signatureValidate);
			// Filename and stream are set only when a file part exists; otherwise the request
			// keeps XdsDecryptRequest's defaults.
			if (certificateItem != null) {
				decRequest.setCertificateFilename(certificateItem.getName());
				decRequest.setCertificateInputStream(certificateItem.getInputStream());
			}
			decRequest.setCertificateAlias(certificateAlias);
			decRequest.setCertificatePassword(certificatePassword);
			XdsConsumerEBPAccess xdsConsumerEJB = (XdsConsumerEBPAccess) sess.getPluginAccess("XdsConsumerEBP");
			EhrXdsRetrRsp decRsp = xdsConsumerEJB.uploadReportDecryptCertificate(decRequest, con, t);
			t.info("XdsReportDecryptCertificateUploadServletExecuter.response: URL= "+decRsp.getPreRetrDocLoadUri());
			OutputStream os = loaderData.getOutStream();
			// The reply body is "url=" plus the load URI plus ";", for example "url=/doc/7;",
			// encoded with the platform default charset; a null URI is written as "null".
			os.write(new String("url="+decRsp.getPreRetrDocLoadUri()+";").getBytes());
			os.flush();
		}
		finally {
			t.stopActPart();
		}
	}

}
