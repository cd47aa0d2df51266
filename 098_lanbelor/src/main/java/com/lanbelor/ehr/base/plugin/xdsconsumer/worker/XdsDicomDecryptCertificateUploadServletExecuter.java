/*
 * Handles an HTTP upload of a decryption certificate or symmetric key for a stored DICOM item and
 * returns the resulting store ID. A request is first checked against the expected "Act" value,
 * then upload validates the query parameters, takes the "certificateFile" part from the multipart
 * body and packs everything into an XdsDecryptRequest. That request goes to the session's
 * "XdsConsumerEBP" plugin access. The reply is written to the output stream as a short "id=...;"
 * text.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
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
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;

public class XdsDicomDecryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Only requests whose "Act" parameter equals this string exactly (case-sensitive) are accepted
	 * by executeServletRequest.
	 */
	public static final String ACTION_CERTIFICATE_UPLOAD = "xdsDicomDecryptCertificateUpload";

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
		// error and rejected before any upload work starts.
		if (!ACTION_CERTIFICATE_UPLOAD.equals(action)) {
			t.error("XdsDicomDecryptCertificateUploadServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ACTION_CERTIFICATE_UPLOAD);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		// The cast assumes the loader data came from an HTTP request; any other LoaderData type
		// raises a ClassCastException here.
		upload((HttpLoaderData) loaderData, sess, con, t);
	}

	public void upload(HttpLoaderData loaderData, EhrSessionBase sess, EhrBasePluginConnectionContext con, STLSoap t) throws EhrException, IOException, FileUploadException {
		// Opens a trace part that the finally block closes with stopActPart, so the pair stays
		// balanced even when validation throws.
		t.startPart(this.getClass(), "XdsDicomDecryptCertificateUploadServletExecuter.upload");
		try {
			String id = (String) loaderData.getParameter("id");
			if (id == null || id.length() == 0)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No StoreID provided!");
			String certificateType = (String) loaderData.getParameter("certificateType");
			if (certificateType == null || certificateType.length() == 0)
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Type provided!");
			String signatureType = (String) loaderData.getParameter("signatureType");
			// Empty values and the literal text "null" both become a real null, so the request
			// never carries the string "null" as a signature type.
			if (signatureType == null || signatureType.length() == 0 || signatureType.equals("null"))
				signatureType = null;
			String certificateAlias = (String) loaderData.getParameter("certificateAlias");
			String certificatePassword = (String) loaderData.getParameter("certificatePassword");
			// The password is mandatory for every certificate type except "SYMMETRIC" (compared
			// ignoring case). For example, "symmetric" with no password passes, while "JKS CRYPT"
			// with an empty password is rejected.
			if (!certificateType.equalsIgnoreCase("SYMMETRIC") && (certificatePassword == null || certificatePassword.length() == 0))
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");
			String parameter = loaderData.getParameter("signatureValidate");
			// Only the exact lowercase "true" enables validation; "TRUE", "1" or a missing
			// parameter all give false.
			boolean signatureValidate = "true".equals(parameter) ? true : false;
			DiskFileItem certificateItem = null;
			JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
			List<DiskFileItem> items = upload.parseRequest(loaderData.getReq());
			t.info("XdsDicomDecryptCertificateUploadServletExecuter.upload: items.size= "+items.size());
			Iterator<DiskFileItem> iterator = items.iterator();
			// If several parts share the field name "certificateFile", the last one in the list
			// wins.
			while (iterator.hasNext()) {
				DiskFileItem item = iterator.next();
				if (item.getFieldName() != null && item.getFieldName().equals("certificateFile"))
					certificateItem = item;
			}
			// A file is required only for "JKS CRYPT" and "SYMMETRIC"; any other certificate type
			// may arrive without a file part.
			if (certificateType.equalsIgnoreCase("JKS CRYPT") && (certificateItem == null))
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");
			if (certificateType.equalsIgnoreCase("SYMMETRIC") && (certificateItem == null))
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Symetric Key File provided!");
			t.info("XdsDicomDecryptCertificateUploadServletExecuter.id: "+id);
			t.info("XdsDicomDecryptCertificateUploadServletExecuter.certificateType: "+certificateType);
			t.info("XdsDicomDecryptCertificateUploadServletExecuter.signatureType: "+signatureType);
			t.info("XdsReportDecryptCertificateUploadServletExecuter.signatureValidate: "+signatureValidate);
			XdsDecryptRequest decRequest = new XdsDecryptRequest(id);
			decRequest.setCertificateType(certificateType);
			decRequest.setSignatureType(signatureType);
			decRequest.setSignatureValidate(signatureValidate);
			// Filename and stream are set only when a file part was found; otherwise the request
			// keeps whatever defaults XdsDecryptRequest has.
			if (certificateItem != null) {
				decRequest.setCertificateFilename(certificateItem.getName());
				decRequest.setCertificateInputStream(certificateItem.getInputStream());
			}
			decRequest.setCertificateAlias(certificateAlias);
			decRequest.setCertificatePassword(certificatePassword);
			XdsConsumerEBPAccess xdsConsumerEJB = (XdsConsumerEBPAccess) sess.getPluginAccess("XdsConsumerEBP");
			EhrXdsIRetrRsp decRsp = xdsConsumerEJB.uploadDicomDecryptCertificate(decRequest, con, t);
			t.info("XdsDicomDecryptCertificateUploadServletExecuter.response: storeID= "+decRsp.getStoreID());
			OutputStream os = loaderData.getOutStream();
			// The reply body is "id=" plus the store ID plus ";", for example "id=42;", encoded
			// with the platform default charset.
			os.write(new String("id="+decRsp.getStoreID()+";").getBytes());
			os.flush();
		}
		finally {
			t.stopActPart();
		}
	}

}
