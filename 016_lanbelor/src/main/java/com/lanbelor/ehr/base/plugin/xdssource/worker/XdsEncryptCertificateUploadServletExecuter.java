/*
 * Accepts a multipart upload of an encryption certificate or symmetric key, plus an optional
 * signing keystore, and hands it to the XDS source plugin. executeServletRequest checks the "Act"
 * parameter against ACTION_CERTIFICATE_UPLOAD and only then calls upload. upload validates the
 * query parameters, parses the multipart body for the two file fields, fills an
 * XdsCertificateUploadRq and calls uploadEncryptCertificate. The directory ID from the response is
 * written back to the client as "id=<value>;" in UTF-8.
 */
package com.lanbelor.ehr.base.plugin.xdssource.worker;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRsp;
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

public class XdsEncryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter
{

	/**
	 * Value the "Act" parameter must carry; any other value, including a missing one, is logged
	 * and ends in an ACTION_MISSMATCH exception.
	 */
	public static final String		ACTION_CERTIFICATE_UPLOAD								= "xdsEncryptCertificateUpload";

  /**
   * Variant without a connection context; it delegates with null, which upload passes unchanged to
   * the plugin.
   */
  public void executeServletRequest(LoaderData in, EhrSessionBase sessionContext, STLSoap t) throws Exception
  {
    executeServletRequest(in, sessionContext, null, t);
  }

  public void executeServletRequest(LoaderData in, EhrSessionBase sessionContext, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    String action = in.getParameter("Act");
    if (!ACTION_CERTIFICATE_UPLOAD.equals(action))
    {
      t.error("XdsEncryptCertificateUploadServletExecuter.executeServletRequest: found ACTION= "+action +"expected ACTION= "
          + ACTION_CERTIFICATE_UPLOAD);

      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    }

    // The cast expects HTTP loader data, because upload needs the servlet request for multipart
    // parsing and the output stream for the reply.
    upload((HttpLoaderData) in, sessionContext, connectionContext, t);
  }

  /**
   * Checks run in a fixed order, so the first missing value decides the exception message, and the
   * plugin is only called once every check has passed.
   */
  public void upload(HttpLoaderData loaderData, EhrSessionBase sessionBase, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException, FileUploadException
  {
    String certificateType = loaderData.getParameter("certificateType");
    if (certificateType == null || certificateType.length() == 0)
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Type provided!");

    String signatureType = loaderData.getParameter("signatureType");
    if (signatureType == null || signatureType.length() == 0)
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Signature Type provided!");

    String certificateAlias = loaderData.getParameter("certificateAlias");
    String certificatePassword = loaderData.getParameter("certificatePassword");
    // A password is required for every certificate type except SYMMETRIC, compared
    // case-insensitively. For example, type "symmetric" with no password passes, while "JKS CRYPT"
    // with no password throws.
    if (!certificateType.equalsIgnoreCase("SYMMETRIC") && (certificatePassword == null || certificatePassword.length() == 0))
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");

    String signatureAlias = loaderData.getParameter("signatureAlias");
    String signaturePassword = loaderData.getParameter("signaturePassword");
    // This comparison is case-sensitive, so only the exact text "JKS SIGN" demands a signature
    // password, while the file check further down matches any case.
    if (signatureType.equals("JKS SIGN") && (signaturePassword == null || signaturePassword.length() == 0))
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Signature Password provided!");

    DiskFileItem certificateFile = null;
    DiskFileItem signatureFile = null;
    // The multipart body is parsed only after the plain parameters have been checked, and it is
    // read once for both file fields.
    JakartaServletDiskFileUpload df = new JakartaServletDiskFileUpload();

    @SuppressWarnings("unchecked")
    List<DiskFileItem> items = df.parseRequest(loaderData.getReq());
    t.info("XdsEncryptCertificateUploadServletExecuter.upload: items.size= " + items.size());
    // Fields are matched by exact name, and any other field is ignored. If a name occurs more than
    // once, the last item wins.
    for (DiskFileItem item : items)
    {
      if (item.getFieldName() != null && item.getFieldName().equals("certificateFile")) certificateFile = item; 
      if (item.getFieldName() != null && item.getFieldName().equals("signatureFile")) signatureFile = item;
    }

    // Which files are required depends on the type: JKS CRYPT and SYMMETRIC need certificateFile,
    // and JKS SIGN needs signatureFile. Any other type goes on without files, and the matching
    // request fields stay unset.
    if (certificateType.equalsIgnoreCase("JKS CRYPT") && certificateFile == null) throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");
    if (certificateType.equalsIgnoreCase("SYMMETRIC") && certificateFile == null) throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Symetric Key File provided!");
    if (signatureType.equalsIgnoreCase("JKS SIGN") && signatureFile == null) throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Signature File provided!");

    t.info("XdsEncryptCertificateUploadServletExecuter.certificateType: " +certificateType);
    t.info("XdsEncryptCertificateUploadServletExecuter.certificateAlias: "+certificateAlias);
    // Only whether a password was given is logged, as a mask or as null, never its value.
    t.info("XdsEncryptCertificateUploadServletExecuter.certificatePassword: "+(certificatePassword != null ? "******" : null));

    t.info("XdsEncryptCertificateUploadServletExecuter.signatureType: " +signatureType);
    t.info("XdsEncryptCertificateUploadServletExecuter.signatureAlias: "+signatureAlias);
    t.info("XdsEncryptCertificateUploadServletExecuter.signaturePassword: "+(signaturePassword != null ? "******" : null));

    XdsCertificateUploadRq request = new XdsCertificateUploadRq();
    request.setCertificateType(certificateType);
    request.setSignatureType(signatureType);
    if (certificateFile != null)
    {
      request.setCertificateFilename(certificateFile.getName());
      // The stream comes from the parsed upload item, which the library keeps either in memory or
      // in a temporary file.
      request.setCertificateInputStream(certificateFile.getInputStream());
    }
    if (signatureFile != null)
    {
      request.setSignatureFilename(signatureFile.getName());
      request.setSignatureInputStream(signatureFile.getInputStream());
    }
    request.setCertificateAlias(certificateAlias);
    request.setCertificatePassword(certificatePassword);
    request.setSignatureAlias(signatureAlias);
    request.setSignaturePassword(signaturePassword);

    // The plugin is looked up by name in the session, and the cast expects that name to yield an
    // XdsSourceEBPAccess.
    XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess) sessionBase.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    XdsCertificateUploadRsp ret = null;
    ret = xdsSourceAccess.uploadEncryptCertificate(request, connectionContext, t);

    OutputStream out = loaderData.getOutStream();
    // The reply is a single token; for example, a directory ID of 42 gives the body "id=42;".
    out.write(("id="+ret.getDirectoryID()+";").getBytes("UTF-8"));
    out.flush();
  }
}
