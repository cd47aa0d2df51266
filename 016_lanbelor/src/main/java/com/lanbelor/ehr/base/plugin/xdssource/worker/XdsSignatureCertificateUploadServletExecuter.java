/*
 * Accepts a multipart upload of a signing certificate and passes it to the XDS source plugin.
 * executeServletRequest checks "Act" against ACTION_CERTIFICATE_UPLOAD and calls upload. upload
 * requires the certificateType and certificatePassword parameters, parses the request for a
 * certificateFile part, fills an XdsCertificateUploadRq and calls uploadSignatureCertificate. The
 * returned directory ID is written back as "id=<value>;" in UTF-8.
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

public class XdsSignatureCertificateUploadServletExecuter implements EhrBasePluginServletExecuter
{
	/**
	 * Value the "Act" parameter must carry; a mismatch is logged and ends in an ACTION_MISSMATCH
	 * exception.
	 */
	public static final String		ACTION_CERTIFICATE_UPLOAD								= "xdsSignatureCertificateUpload";

  /**
   * Variant without a connection context; it delegates with null, which reaches the plugin
   * unchanged.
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
      t.error("XdsSignatureCertificateUploadServletExecuter.executeServletRequest: found ACTION= "+action +"expected ACTION= "
          + ACTION_CERTIFICATE_UPLOAD);

      throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    }

    upload((HttpLoaderData) in, sessionContext, connectionContext, t);
  }

  public void upload(HttpLoaderData loaderData, EhrSessionBase sessionBase, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException, FileUploadException
  {
    // The value of the certificateType parameter is carried as the request's event code, and a
    // missing or empty value stops the upload.
    String eventCode = loaderData.getParameter("certificateType");
    if (eventCode == null || eventCode.length() == 0)
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Event Code provided!");

    String certificateAlias = loaderData.getParameter("certificateAlias");
    String certificatePassword = loaderData.getParameter("certificatePassword");
    // A password is required here for every type, unlike the encryption upload, which exempts
    // SYMMETRIC.
    if (certificatePassword == null || certificatePassword.length() == 0)
      throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate Password provided!");

    DiskFileItem certificateFile = null;
    JakartaServletDiskFileUpload df = new JakartaServletDiskFileUpload();

    @SuppressWarnings("unchecked")
    List<DiskFileItem> items = df.parseRequest(loaderData.getReq());
    t.info("XdsSignatureCertificateUploadServletExecuter.upload: items.size= " + items.size());
    // Only the field named exactly "certificateFile" is used; if it occurs more than once, the
    // last item wins.
    for (DiskFileItem item : items)
    {
      if (item.getFieldName() != null && item.getFieldName().equals("certificateFile")) certificateFile = item; 
    }

    if (certificateFile == null) throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "No Certificate File provided!");

    t.info("XdsSignatureCertificateUploadServletExecuter.eventCode: " +eventCode);
    t.info("XdsSignatureCertificateUploadServletExecuter.certificateAlias: "+certificateAlias);
    // Only whether a password exists is logged, as a mask, never its value.
    t.info("XdsSignatureCertificateUploadServletExecuter.certificatePassword: "+(certificatePassword != null ? "******" : null));

    XdsCertificateUploadRq request = new XdsCertificateUploadRq();
    // Only the event code, the file, the alias and the password are set, so the request's type and
    // signature fields stay unset.
    request.setEventCode(eventCode);
    if (certificateFile != null)
    {
      request.setCertificateFilename(certificateFile.getName());
      request.setCertificateInputStream(certificateFile.getInputStream());
    }
    request.setCertificateAlias(certificateAlias);
    request.setCertificatePassword(certificatePassword);

    XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess) sessionBase.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    XdsCertificateUploadRsp ret = null;
    // The connection context is passed through as received, so it is null when the three-argument
    // entry point was used.
    ret = xdsSourceAccess.uploadSignatureCertificate(request, connectionContext, t);

    OutputStream out = loaderData.getOutStream();
    // The reply is a single token; for example, a directory ID of 7 gives "id=7;".
    out.write(("id="+ret.getDirectoryID()+";").getBytes("UTF-8"));
    out.flush();
  }
}
