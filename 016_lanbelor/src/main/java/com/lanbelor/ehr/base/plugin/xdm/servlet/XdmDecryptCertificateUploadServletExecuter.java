/*
 * Handles the multipart request that supplies decryption material for an uploaded XDM medium. The
 * Act parameter is checked first; then the id, certificate type, signature type, alias and
 * password parameters are validated. The body is parsed to find the certificateFile field. The
 * result is packed into an XdmDecryptRq and handed to the XDM plugin access stored in the session.
 * The directory state returned by that call is written back as a semicolon-separated text line.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPAccess;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPCreator;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmDecryptRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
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

public class XdmDecryptCertificateUploadServletExecuter implements EhrBasePluginServletExecuter{

    /**
     * Value the Act parameter must carry; any other value, including a missing one, is rejected
     * before the request body is parsed.
     */
    public static final String ACTION_CERTIFICATE_UPLOAD = "xdmDecryptCertificateUpload";

    /**
     * Variant without a connection context: it delegates with a null context, which is passed
     * unchanged down to uploadCertificate.
     */
    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase ehrSessionBase, STLSoap stl) throws Exception{
        this.executeServletRequest(loaderData, ehrSessionBase, null, stl);
    }

    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase ehrSessionBase, EhrBasePluginConnectionContext context, STLSoap stl) throws Exception{
        String action = loaderData.getParameter("Act");
        if(!ACTION_CERTIFICATE_UPLOAD.equals(action)){
            stl.error("XdmDecryptCertificateUploadServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION_CERTIFICATE_UPLOAD);
            throw (new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH"));
        }
        // The cast requires the loader data to be an HttpLoaderData, because the multipart body is
        // read from its servlet request; any other LoaderData fails here with a
        // ClassCastException.
        this.upload((HttpLoaderData) loaderData, ehrSessionBase, context, stl);
    }

    public void upload(HttpLoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext context, STLSoap soap)
            throws EhrException, IOException, FileUploadException{
        String id = loaderData.getParameter("id");
        String file = null;
        if(id == null || id.length() == 0){
            throw (new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"),
                    "No Directory ID provided!"));
        }
        // The file parameter is optional and is only logged below; it is never put into the
        // decrypt request.
        file = loaderData.getParameter("file");
        String certificateType = loaderData.getParameter("certificateType");
        if(certificateType == null || certificateType.length() == 0){
            throw (new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"),
                    "No Certificate Type provided!"));
        }
        String signatureType = loaderData.getParameter("signatureType");
        // An empty value or the literal text null both mean no signature type, so the request
        // receives a real null rather than a string.
        if(signatureType == null || signatureType.length() == 0 || signatureType.equals("null")){
            signatureType = null;
        }
        String certificateAlias = loaderData.getParameter("certificateAlias");
        String certificatePassword = loaderData.getParameter("certificatePassword");
        // Every certificate type except SYMMETRIC, compared ignoring case, needs a non-empty
        // password; for SYMMETRIC the password may be missing and is passed on as it came.
        if(!certificateType.equalsIgnoreCase("SYMMETRIC")){
            if(certificatePassword == null || certificatePassword.length() == 0){
                throw (new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"),
                        "No Certificate Password provided!"));
            }
        }

        DiskFileItem certificateFile = null;
        // Create a new file upload handler
        JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
        // Parse the request
        List<DiskFileItem> items = upload.parseRequest(loaderData.getReq());
        soap.info("XdmDecryptCertificateUploadServletExecuter.upload: items.size= " + items.size());
        Iterator<DiskFileItem> iter = items.iterator();
        // All form items are scanned; if several carry the field name certificateFile, the last
        // one is kept.
        while(iter.hasNext()){
            DiskFileItem currentFile = iter.next();
            if(currentFile.getFieldName() != null){
                if(currentFile.getFieldName().equals("certificateFile")){
                    certificateFile = currentFile;
                }
            }
        }
        // A file is mandatory only for JKS CRYPT and SYMMETRIC, compared ignoring case; any other
        // type proceeds without one, and the request then has no filename or stream.
        if(certificateType.equalsIgnoreCase("JKS CRYPT") && certificateFile == null){
            throw (new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"),
                    "No Certificate File provided!"));
        }
        if(certificateType.equalsIgnoreCase("SYMMETRIC") && certificateFile == null){
            throw (new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"),
                    "No Symetric Key File provided!"));
        }
        soap.info("XdmDecryptCertificateUploadServletExecuter.id: " + id);
        soap.info("XdmDecryptCertificateUploadServletExecuter.file: " + file);
        soap.info("XdmDecryptCertificateUploadServletExecuter.certificateType: " + certificateType);
        soap.info("XdmDecryptCertificateUploadServletExecuter.signatureType: " + signatureType);
        XdmDecryptRq uploadRq = new XdmDecryptRq(id);
        uploadRq.setCertificateType(certificateType);
        uploadRq.setSignatureType(signatureType);
        if(certificateFile != null){
            uploadRq.setCertificateFilename(certificateFile.getName());
            uploadRq.setCertificateInputStream(certificateFile.getInputStream());
        }
        uploadRq.setCertificateAlias(certificateAlias);
        uploadRq.setCertificatePassword(certificatePassword);
        // The plugin access registered under the XDM plugin name must be an XdmImportEBPAccess; it
        // does the certificate handling and returns the directory's encryption and signature
        // state.
        XdmUploadRsp response = ((XdmImportEBPAccess)session.getPluginAccess(XdmImportEBPCreator.PLUGIN_NAME)).uploadCertificate(uploadRq, context, soap);
        soap.info("XdmDecryptCertificateUploadServletExecuter.response: directoryID= " + response.getDirectoryID());
        OutputStream out = loaderData.getOutStream();
        // The response is a flat key=value list closed by a semicolon, e.g.
        // id=D1;encrypted=true;encryptionMethod=M;signatureMethod=S; and getBytes encodes it in
        // the platform default charset.
        String responseText = new String("id=" + response.getDirectoryID() +
                ";encrypted=" + response.isEncrypted() +
                ";encryptionMethod=" + response.getEncryptionMethod() +
                ";signatureMethod=" + response.getSignatureMethod() + ";");
        out.write(responseText.getBytes());
        out.flush();
    }
}
