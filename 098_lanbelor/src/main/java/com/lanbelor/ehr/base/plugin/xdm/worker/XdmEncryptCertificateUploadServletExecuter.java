/*
 * Handles a multipart upload of encryption and signature key files for an XDM export. After the
 * action name is checked, the request parameters are validated by certificate and signature type,
 * and the parts named certificateFile and signatureFile are picked out of the body. Everything is
 * then packed into an XdmEncryptReq. That request goes to the session's XDM export plugin, and the
 * returned download URL is written back as a short text reply. Each validation failure throws an
 * EhrException before the plugin is called.
 */
package com.lanbelor.ehr.base.plugin.xdm.worker;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.XdmExportEBPAccess;
import com.lanbelor.ehr.base.plugin.xdm.XdmExportEBPCreator;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmEncryptReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;

/**
 * Servlet to handle the certificate upload to the server.
 */
public class XdmEncryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Value the Act parameter must carry for this executer to run.
	 */
	public static final String ACTION_CERTIFICATE_UPLOAD = "xdmEncryptCertificateUpload";

	
	/**
	 * Entry point without a connection context; it delegates with null.
	 */
	public void executeServletRequest(LoaderData loaderData,
			EhrSessionBase session, STLSoap t) throws Exception {
		this.executeServletRequest(loaderData, session, null, t);
	}
	
	public void executeServletRequest(LoaderData loaderData,
			EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		// A missing or mismatched Act is logged and rejected, so the cast and upload below run
		// only for this action.
		String action = loaderData.getParameter("Act");    
		if (!ACTION_CERTIFICATE_UPLOAD.equals(action)) 
		{
			t.error("XdmEncryptCertificateUploadServletExecuter.executeServletRequest: found ACTION= "
					+ action
					+ "expected ACTION= "
					+ ACTION_CERTIFICATE_UPLOAD);
			throw new EhrException (EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		// The cast requires an HttpLoaderData; any other LoaderData type fails with
		// ClassCastException.
		upload( (HttpLoaderData) loaderData, session, connectionContext, t );
	}
	
	public void upload(HttpLoaderData loaderData, 
			EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException, FileUploadException 
	{
		// Opens a trace part that the finally block closes with stopActPart, even when validation
		// throws.
		t.startPart(this.getClass(), "XdmEncryptCertificateUploadServletExecuter.upload");
		try 
		{
			// The id of the process folder
			String id = loaderData.getParameter("id");
			// id, certificateType and signatureType must be non-empty, while file and both aliases
			// are never checked and may be null.
			if (id == null || id.length() == 0) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Directory ID provided!"); 
			}
			
			// The name of the xml file
			String file = loaderData.getParameter("file");       

			// Certificate type 
			String certificateType = loaderData.getParameter("certificateType");
			if (certificateType == null || certificateType.length() == 0) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Certificate Type provided!"); 
			}
			
			// Signature type 
			String signatureType = loaderData.getParameter("signatureType");
			if (signatureType == null || signatureType.length() == 0) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Signature Type provided!"); 
			}	

			String certificateAlias = loaderData.getParameter("certificateAlias");
			String certificatePassword = loaderData.getParameter("certificatePassword");
			
			// certificatePassword is not needed when symetric
			if ( (!certificateType.equalsIgnoreCase("SYMMETRIC")) && ( certificatePassword == null || certificatePassword.length() == 0 ) ) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Certificate Password provided!"); 
			}

			String signatureAlias = loaderData.getParameter("signatureAlias");
			String signaturePassword = loaderData.getParameter("signaturePassword");
			
			// signaturePassword is needed only when signature is provided
			if ( signatureType.equals("JKS SIGN") && ( signaturePassword == null || signaturePassword.length() == 0 ) ) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Signature Password provided!");
			}
						
			DiskFileItem certificateFile = null;
			DiskFileItem signatureFile = null; 

			// The multipart body is parsed only after all parameter checks, so a bad parameter
			// rejects the request before the parts are parsed here.
			JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
			List<DiskFileItem> items = upload.parseRequest(loaderData.getReq());
			t.info("XdmEncryptCertificateUploadServletExecuter.upload: items.size= " + items.size());
			// Parts are matched by field name. If a name repeats, the last matching part wins, and
			// parts with other names are ignored.
			for ( DiskFileItem item : items )
			{
				if (item.getFieldName() != null && item.getFieldName().equals("certificateFile")) 
				{
					certificateFile = item;
				}  		
				if (item.getFieldName() != null && item.getFieldName().equals("signatureFile")) 
				{
					signatureFile = item;
				}  				

			}
			
			// the certificate file must be present when file certificate type is sellected
			if ( certificateType.equalsIgnoreCase("JKS CRYPT") && certificateFile == null ) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Certificate File provided!"); 
			}
			
			// the symetric key file must be present when symmetric certificate type is sellected
			if ( certificateType.equalsIgnoreCase("SYMMETRIC") && certificateFile == null ) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Symetric Key File provided!"); 
			}
			
			// the signature file must be present when the signature type is sellected
			if ( signatureType.equalsIgnoreCase("JKS SIGN") && signatureFile == null ) 
			{
				throw new EhrException (new EhrExceptionCode(IllegalArgumentException.class.getName(), "IllegalArgumentException"), "No Signature File provided!"); 
			}
				
			t.info("XdmEncryptCertificateUploadServletExecuter.id: " + id);
			t.info("XdmEncryptCertificateUploadServletExecuter.file: " + file);
			t.info("XdmEncryptCertificateUploadServletExecuter.certificateType: " + certificateType);
			t.info("XdmEncryptCertificateUploadServletExecuter.certificateAlias: " + certificateAlias);
			// passwords are masked in the log
			t.info("XdmEncryptCertificateUploadServletExecuter.certificatePassword: " + (certificatePassword == null ? null : "*****"));
			t.info("XdmEncryptCertificateUploadServletExecuter.signatureType: " + signatureType);
			t.info("XdmEncryptCertificateUploadServletExecuter.signatureAlias: " + signatureAlias);
			t.info("XdmEncryptCertificateUploadServletExecuter.signaturePassword: " + (signaturePassword == null ? null : "*****"));
		
			// Only the parts actually received are attached; each sets a file name and an input
			// stream taken from the part, and these streams are not closed here.
			XdmEncryptReq rq = new XdmEncryptReq(id, file);
			
			rq.setCertificateType(certificateType);
			rq.setSignatureType(signatureType);
			
			if ( certificateFile != null ) 
			{
				rq.setCertificateFilename(certificateFile.getName());
				rq.setCertificateInputStream(certificateFile.getInputStream());
			}

			if ( signatureFile != null ) 
			{
				rq.setSignatureFilename(signatureFile.getName());
				rq.setSignatureInputStream(signatureFile.getInputStream());
			}
			
			// Aliases and passwords are passed on unchanged, including nulls, such as a missing
			// password for a symmetric key.
			rq.setCertificateAlias(certificateAlias);
			rq.setCertificatePassword(certificatePassword);
			rq.setSignatureAlias(signatureAlias);
			rq.setSignaturePassword(signaturePassword);
		
			// The connection context may be null when the three-argument entry point was used.
			XdmExportEBPAccess xdmEbp = (XdmExportEBPAccess) session.getPluginAccess(XdmExportEBPCreator.PLUGIN_NAME);
			XdmExportContentRsp response = xdmEbp.uploadCertificate(rq, connectionContext, t);
			t.info("XdmEncryptCertificateUploadServletExecuter.response: URL = " + response.getDownloadUrl());
			t.info("XdmEncryptCertificateUploadServletExecuter.response: directoryID = " + response.getDir());
			t.info("XdmEncryptCertificateUploadServletExecuter.response: file = " + response.getFile());
			
			// The reply body is UTF-8 text made of "url=", the download URL and a semicolon, so a
			// URL "abc" gives "url=abc;". The stream is flushed but not closed.
			OutputStream out = loaderData.getOutStream();
			out.write( ("url="+  response.getDownloadUrl()   + ";").getBytes("UTF-8"));
			out.flush();

		} 
		finally 
		{
			t.stopActPart();
		}
		
	}
	
	
}
