/*
 * Serves the uploadPatientPhoto plugin action. It checks the Act parameter, parses the multipart
 * request and requires exactly one item. It then writes that item's bytes back to the response as
 * Base64 text. The three-argument entry point delegates with a null connection context. The item's
 * stream is closed and its stored data deleted whether or not the write succeeds.
 */
package com.lanbelor.ehr.base.plugin.adtsource.servlet;

import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;

public class AdtSrcPatientPhotoUploadServletExecuter implements EhrBasePluginServletExecuter {

    public static final String ACTION = "uploadPatientPhoto";


    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap t) throws Exception {
        // The connection context is not used by the upload path, so null is passed through.
        executeServletRequest(loaderData,session,null,t);
    }


    @Override
    public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        String action = loaderData.getParameter("Act");
        // Calling equals on the constant means a missing Act parameter also lands here instead of
        // throwing NullPointerException.
        if (!ACTION.equals(action)) {
            t.error("AdtSrcPatientPhotoUploadServletExecuter.executeServletRequest: found ACTION= "+
                    action+"expected ACTION= "+ACTION);
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }

        // The cast requires HTTP loader data; any other LoaderData type throws ClassCastException.
        uploadPatientPhoto((HttpLoaderData)loaderData, session,connectionContext,t);
    }



    private void uploadPatientPhoto(HttpLoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContex, STLSoap t) throws EhrException, IOException, FileUploadException {

        JakartaServletDiskFileUpload upload = new JakartaServletDiskFileUpload();
        List<DiskFileItem> items = upload.parseRequest(loaderData.getReq());
        // parseRequest returns plain form fields as items too, so a request with no part, two
        // files, or one file plus any field is rejected.
        if (items.size() != 1) {
            throw new EhrException(EhrExceptionCode.XDSSRC, "NO_OR_MORE_THEN_ONE_FILE_UPLOADED");
        }
        DiskFileItem item = items.get(0);
        t.info("AdtSrcPatientPhotoUploadServletExecuter.uploadPatientPhoto: " + item.getContentType());
        t.info("AdtSrcPatientPhotoUploadServletExecuter.uploadPatientPhoto: " + item.getFieldName());
        t.info("AdtSrcPatientPhotoUploadServletExecuter.uploadPatientPhoto: " + item.getName());
        t.info("AdtSrcPatientPhotoUploadServletExecuter.uploadPatientPhoto: " + item.getSize());

        InputStream in = item.getInputStream();
        try {
        if (in != null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // The photo is read in 64 KiB chunks, but the whole file is buffered in memory before
            // encoding.
            byte[] buffer = new byte[65536];
            int bytes = 0;
            while((bytes = in.read(buffer)) != -1) {
                bout.write(buffer,0,bytes);
            }
            // the uploaded photo is returned Base64 encoded
            String base64Buffer = Base64.getEncoder().encodeToString(bout.toByteArray());
            OutputStream out = loaderData.getOutStream();
            // Base64 output is plain ASCII, so the default charset of getBytes gives the same
            // bytes on any ASCII-compatible platform.
            out.write(base64Buffer.getBytes());
            out.flush();
        }
        } finally {
            if (in != null) {
                in.close();
            }
            // Deleting the item frees its temporary storage even when reading or writing threw.
            item.delete();
        }
    }
}
