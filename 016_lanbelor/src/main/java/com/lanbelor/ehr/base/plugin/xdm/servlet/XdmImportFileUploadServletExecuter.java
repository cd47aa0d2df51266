/*
 * Receives one uploaded file through a multipart request whose Act parameter selects the XDM
 * upload, and passes its name and stream to the XDM plugin access in the session. The directory id
 * and the encryption and signature state returned by the plugin are written back as a
 * semicolon-separated text line. Once the plugin call ends, the stream is closed and the temporary
 * upload item is deleted.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPAccess;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportEBPCreator;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;

public class XdmImportFileUploadServletExecuter implements EhrBasePluginServletExecuter{

    /**
     * Required value of the Act parameter for this executer.
     */
    public static final String ACTION_XDM_UPLOAD = "xdmUpload";

    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap soap) throws Exception{
        // Delegates with a null connection context, which reaches uploadFile unchanged.
        this.executeServletRequest(loaderData, session, null, soap);
    }

    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext context, STLSoap soap) throws Exception{
        String action = loaderData.getParameter("Act");
        if(!ACTION_XDM_UPLOAD.equals(action)){
            soap.error("XdmImportFileUploadServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION_XDM_UPLOAD);
            throw (new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH"));
        }
        // The cast requires an HttpLoaderData, since the multipart body is parsed from its servlet
        // request.
        this.upload((HttpLoaderData) loaderData, session,context, soap);

    }

    /**
     * Method to process all stages of an uploaded file, by delegating appropriately.
     */
    public void upload(HttpLoaderData loaderData, EhrSessionBase session,EhrBasePluginConnectionContext context, STLSoap soap) throws EhrException, IOException, FileUploadException{
        // Create a new file upload handler
        JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
        // Parse the request
        List<DiskFileItem> items = upload.parseRequest(loaderData.getReq());
        soap.debug("XdmImportFileUploadServletExecuter.upload: items.size= " + items.size());
        // Exactly one multipart item must arrive; an empty body or any extra form field, even a
        // plain text one, aborts before the plugin is called.
        if(items.size() != 1){
            throw (new EhrException(EhrExceptionCode.XDSSRC, "NO_OR_MORE_THEN_ONE_FILE_UPLOADED"));
        }
        DiskFileItem fileItem = items.get(0);
        soap.info("XdmImportFileUploadServletExecuter.upload: " + fileItem.getContentType());
        soap.info("XdmImportFileUploadServletExecuter.upload: " + fileItem.getFieldName());
        soap.info("XdmImportFileUploadServletExecuter.upload: " + fileItem.getName());
        soap.info("XdmImportFileUploadServletExecuter.upload: " + fileItem.getSize());
        InputStream zipInputStream = fileItem.getInputStream();
        try {
        // If the item yields no stream, nothing is uploaded and no response body is written, but
        // the finally block still deletes the item.
        if(zipInputStream != null){
            XdmUploadRq uploadRq = new XdmUploadRq();
            uploadRq.setFilename(fileItem.getName());
            uploadRq.setInputStream(zipInputStream);
            // The stream stays open while the plugin reads it inside uploadFile and is closed only
            // after that call returns or throws.
            XdmUploadRsp response = ((XdmImportEBPAccess)session.getPluginAccess(XdmImportEBPCreator.PLUGIN_NAME)).uploadFile(uploadRq, context, soap);
            soap.info("XdmImportFileUploadServletExecuter.upload: directoryID= " + response.getDirectoryID());
            OutputStream out = loaderData.getOutStream();
            // Same format as the certificate upload, e.g.
            // id=D1;encrypted=false;encryptionMethod=M;signatureMethod=S; encoded in the platform
            // default charset.
            String responseText = new String("id=" + response.getDirectoryID() +
                    ";encrypted=" + response.isEncrypted() +
                    ";encryptionMethod=" + response.getEncryptionMethod() +
                    ";signatureMethod=" + response.getSignatureMethod() + ";");
            out.write(responseText.getBytes());
            out.flush();
        }
        } finally {
            if(zipInputStream != null){
                zipInputStream.close();
            }
            // delete removes the item's temporary storage, so the uploaded bytes are discarded
            // whether the plugin call succeeded or failed.
            fileItem.delete();
        }
    }

}
