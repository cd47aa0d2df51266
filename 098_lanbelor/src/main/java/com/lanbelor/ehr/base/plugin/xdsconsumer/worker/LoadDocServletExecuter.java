/*
 * Serves an XDS document to the servlet response, optionally rendering it first.
 * executeServletRequest checks that Act equals loadDoc. _loadDoc then either streams a locally
 * stored file, when the big or tiff parameter is present, or asks the XdsConsumerEBP plugin to
 * retrieve the document through an anonymous EhrXdsRetrieveListener. The listener uses classCode,
 * renderType and the mime type to choose one of three outputs: the bytes as stored, a PDF form, or
 * the result of transform, which renders XML through the CDA transform plugin. Errors inside the
 * callback are captured and rethrown as EhrException after the plugin returns.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPAccess;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformEBPCreator;
import com.lanbelor.ehr.base.plugin.cdatransform.converter.FormularPDFCreator;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRq;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderRsp;
import com.lanbelor.ehr.base.plugin.cdatransform.data.CdaRenderType;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class LoadDocServletExecuter implements EhrBasePluginServletExecuter {

    /**
     * Expected Act value. It differs from DocumentRetrieveServletExecuter's value, so each
     * executer accepts only its own action.
     */
    public static final String DOCLOAD_ACTION    = "loadDoc";

    public static final String DOCLOAD_DOCURI    = "docUri";
    public static final String DOCLOAD_REPUID    = "repUid";
    public static final String DOCLOAD_HOMECOMID = "homeComId";
    public static final String DOCLOAD_UNIQUEID  = "uniqueId";
    public static final String DOCLOAD_SELFXCA   = "selfXca";
    public static final String DOCLOAD_XDSPATID  = "xdsPatId";
    public static final String DOCLOAD_USEDXDSCONS = "usedXdsCons";
    public static final String DOCLOAD_MIMETYPE  = "mimeType";
    public static final String DOCLOAD_CLASSCODE = "classCode";
    public static final String DOCLOAD_TYPECODE = "typeCode";
    public static final String DOCLOAD_FILENAME = "fileName";
    /**
     * classCode values that bypass rendering, so the stored bytes are returned as they are.
     * download also sets the response file name.
     */
    public static final String CLASSCODE_FOR_XDMEXPORT = "xdmExport";
    public static final String CLASSCODE_FOR_DOWNLOAD = "download";
    public static final String DOCLOAD_DEPRECATED = "deprecated";
    public static final String DOCLOAD_SIZE = "size";
    public static final String DOCLOAD_BIGATTACHMENT = "big";
    public static final String DOCLOAD_TIFF = "tiff";



    /**
     * Delegates with a null connection context, which is passed unchanged to the consumer plugin.
     */
    public void executeServletRequest(final LoaderData loaderData, final EhrSessionBase session, final STLSoap log) throws EhrException, IOException {
        executeServletRequest(loaderData, session,  null, log);
    }

    public void executeServletRequest(final LoaderData loaderData,
                                      final EhrSessionBase session,
                                      final EhrBasePluginConnectionContext connectionContext,
                                      final STLSoap log) throws EhrException, IOException {

        //Action
        final String action = loaderData.getParameter("Act");
        // The constant-first comparison treats a missing Act as a mismatch instead of throwing
        // NullPointerException.
        if(!DOCLOAD_ACTION.equals(action)){
            log.error("LoadDocServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ DOCLOAD_ACTION);
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }

        _loadDoc(loaderData, session, connectionContext, log);
    }



    /**
     * Three mutually exclusive paths, tried in order: big, then tiff, then XDS retrieval. The
     * first two return early without contacting the plugin.
     */
    private void _loadDoc(final LoaderData loaderData,
                          final EhrSessionBase session,
                          final EhrBasePluginConnectionContext connectionContext,
                          final STLSoap log) throws EhrException, IOException {
        final String docUri = loaderData.getParameter(DOCLOAD_DOCURI);
        final String repUid = loaderData.getParameter(DOCLOAD_REPUID);
        final String homeComId = loaderData.getParameter(DOCLOAD_HOMECOMID);
        final String uniqueId = loaderData.getParameter(DOCLOAD_UNIQUEID);
        final String xdsPatId = loaderData.getParameter(DOCLOAD_XDSPATID);
        final String usedXdsCons = loaderData.getParameter(DOCLOAD_USEDXDSCONS);
        final String mimeType = loaderData.getParameter(DOCLOAD_MIMETYPE);
        final String classCode = loaderData.getParameter(DOCLOAD_CLASSCODE);
        final String typeCode = loaderData.getParameter(DOCLOAD_TYPECODE);
        final String fileName = loaderData.getParameter(DOCLOAD_FILENAME);
        final String deprecated = loaderData.getParameter(DOCLOAD_DEPRECATED);
        final String size = loaderData.getParameter(DOCLOAD_SIZE);
        final String big = loaderData.getParameter(DOCLOAD_BIGATTACHMENT);
        final String tiff = loaderData.getParameter(DOCLOAD_TIFF);

        final boolean selfXca = Boolean.parseBoolean(loaderData.getParameter(DOCLOAD_SELFXCA));

        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_DOCURI + "= " + docUri);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_REPUID + "= " + repUid);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_HOMECOMID + "= " + homeComId);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_UNIQUEID + "= " + uniqueId);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_SELFXCA + "= " + selfXca);

        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_XDSPATID + "= " + xdsPatId);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_USEDXDSCONS + "= " + usedXdsCons);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_MIMETYPE + "= " + mimeType);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_CLASSCODE + "= " + classCode);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_TYPECODE + "= " + typeCode);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_FILENAME + "= " + fileName);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_DEPRECATED + "= " + deprecated);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_SIZE + "= " + size);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_BIGATTACHMENT + "= " + big);
        log.debug("LoadDocServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_TIFF + "= " + tiff);


        final DocumentClientDto doc = new DocumentClientDto();

        doc.setUri(docUri);
        doc.setRepositoryUniqueId(repUid);
        doc.setHomeCommunityId(homeComId);
        doc.setUniqueId(uniqueId);
        doc.setSelfXca(selfXca);
        doc.setPatientId(xdsPatId);
        doc.setUsedXdsCons(usedXdsCons);
        doc.setMimeType(mimeType);
        // A non-empty size must parse as a decimal long, or new Long throws NumberFormatException
        // before anything is written. For example, "2048" becomes 2048L, while an empty or missing
        // size becomes -1.
        if (size != null && !size.isEmpty())
            doc.setSize(new Long(size));
        else
            doc.setSize(-1L);


        //only for big files and tiff
        if (big != null) {

            // Only the presence of big matters, so any value, even "false", selects this path.
            // Content type and file name are set before the copy so they precede the body.
            loaderData.onSetContentType(mimeType);

            // When fileName is missing or empty, uniqueId is used as the download name.
            if (fileName != null && !fileName.isEmpty())
                loaderData.onSetFileName(fileName);
            else
                loaderData.onSetFileName(uniqueId);

            // Directory under the JVM user's home. It is created on demand even when no file has
            // been stored yet.
            String path = System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "veryBigFiles";
            File bigDir = new File(path);
            if (!bigDir.exists())
                bigDir.mkdirs();
            // The file is looked up by uniqueId directly inside this directory. If it is absent or
            // fails the path check, nothing is written and the response body stays empty.
            File tmp = new File(bigDir, uniqueId);
            // only files inside the directory are served
            if (tmp.exists() && tmp.getCanonicalPath().startsWith(bigDir.getCanonicalPath() + File.separator))
                FileSystemUtil.copyInOut(new FileInputStream(tmp), loaderData.getOutStream());
            // Returns without retrieval, rendering or logging of the DTO.
            return;
        }
        // As with big, only presence counts, and the response is always declared image/png. The
        // tiff value names a file inside a subdirectory named by uniqueId. For example,
        // tiff=page1.png with uniqueId=abc reads tiff/abc/page1.png.
        if (tiff != null) {
            loaderData.onSetContentType("image/png");
            String path = System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "tiff" + File.separator + uniqueId;
            File tiffDir = new File(path);
            if (!tiffDir.exists())
                tiffDir.mkdirs();
            File tmp = new File(tiffDir, tiff);
            // only files below the tiff directory are served
            File tiffRoot = new File(System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "tiff");
            // A missing or rejected file leaves the response with the png content type but no
            // body.
            if (tmp.exists() && tmp.getCanonicalPath().startsWith(tiffRoot.getCanonicalPath() + File.separator))
                FileSystemUtil.copyInOut(new FileInputStream(tmp), loaderData.getOutStream());
            return;
        }

        // Reached only on the retrieval path, after both local-file branches have returned.
        log.addContent(STLLevel.TRACE, new STLContentClientDto(doc, "_loadDoc: created DocumentClientDto"));
        log.trace("LoadDocServletExecuter._loadDoc: created DocumentClientDto: " + doc);

        final EhrXdsRetrReq rq = new EhrXdsRetrReq(doc);

        final XdsConsumerEBPAccess consumerPlugin = (XdsConsumerEBPAccess) session.getPluginAccess("XdsConsumerEBP");

        // A one-element array lets the anonymous listener record a failure, since the locals it
        // captures must be effectively final. It is checked once the plugin call returns.
        final Exception[] loadError = new Exception[1];
        final EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {

            @Override
            public void loadDocument(final InputStream docStream) {
                try {
                    // Starts from the requested mime type. transform may later replace both fields
                    // of data.
                    String contentType = mimeType;
                    RetrieveData data = new RetrieveData(contentType, docStream);
                    // xdmExport and download skip all rendering, so the raw document goes out with
                    // the requested mime type.
                    if (classCode != null && (classCode.equals(CLASSCODE_FOR_XDMEXPORT) || classCode.equals(CLASSCODE_FOR_DOWNLOAD))) {
                        log.info("LoadDocServletExecuter._loadDoc: native this is a xdmExport or a download");
                    } else {
                        //if native xml rendering is requested, skip the transformation
                        if (loaderData.getParameter("renderType") != null && loaderData.getParameter("renderType").equals("XML")) {
                            log.info("LoadDocServletExecuter._loadDoc: native xml requested");
                        } else {
                            // Only XML documents are rendered, and the comparison ignores case,
                            // e.g. "Text/XML" matches. Other mime types pass through unchanged.
                            if (data.contentType.equalsIgnoreCase("text/xml") || data.contentType.equalsIgnoreCase("application/xml")) {
                                // The class code 11111-1 produces a PDF written directly to the
                                // output. Returning here skips the later content-type and copy
                                // steps, which would otherwise overwrite the PDF content type.
                                if (classCode != null && classCode.equals("11111-1")) {
                                    log.info("LoadDocServletExecuter._loadDoc: NOEBIS form requested transform to pdf");
                                    loaderData.onSetContentType("application/pdf");
                                    new FormularPDFCreator().createPDF(new XmlReader().read(data.docStream), null, null, loaderData.getOutStream());
                                    return;
                                }
                                // The map starts empty. deprecated is added as param_isdeprecated
                                // only when it has non-blank text: " " is dropped, "true" is
                                // passed.
                                HashMap<String, Object> transformationParameters = new HashMap<String, Object>(0);
                                if (deprecated != null && !deprecated.trim().isEmpty()) {
                                    transformationParameters.put("param_isdeprecated", deprecated);
                                }
                                log.info("LoadDocServletExecuter._loadDoc: cda requested transform");
                                // An unknown renderType name makes CdaRenderType.valueOf throw
                                // IllegalArgumentException inside transform. The catch below then
                                // records it in loadError.
                                data = transform(data, classCode, typeCode, loaderData.getParameter("renderType"), transformationParameters, session, log);
                            }
                        }
                    }

                    log.debug("LoadDocServletExecuter._loadDoc: setting ContentType= " + data.contentType);
                    // Uses the type left in data, which is the rendered mime type from the CDA
                    // plugin when transform ran.
                    loaderData.onSetContentType(data.contentType);
                    // Only download sets the file name, taken from the fileName parameter as it
                    // is.
                    if (classCode != null && classCode.equals(CLASSCODE_FOR_DOWNLOAD)) {
                        //set file name for download
                        loaderData.onSetFileName(fileName);
                    }
                    log.debug("LoadDocServletExecuter._loadDoc: EhrXdsRetrieveListener.loadDocument() is called -> copyInOut");
                    FileSystemUtil.copyInOut(data.docStream, loaderData.getOutStream());
                } catch (Exception e) {
                    log.error("LoadWadoServletExecuter._loadDoc: ERROR writing to OutputStream", e);
                    // The error is stored instead of thrown, so _loadDoc can raise it as a checked
                    // EhrException after the plugin returns.
                    loadError[0] = e;
                }
            }

            @Override
            public void loadImage(InputStream imageStream, String mimeType) {
            }
        };


        log.debug("LoadDocServletExecuter._loadDoc: retrieving Document via EhrXdsDocListener");
        consumerPlugin.retrieveDocument(rq, retrLsnr, connectionContext, log);
        // Checked only after the plugin returns. Bytes written before the failure may already be
        // in the output stream.
        if (loadError[0] != null) {
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "LOADDOC_ERROR: " + loadError[0]);
        }
    }


    /**
     * Renders XML through the CDA transform plugin and returns the same RetrieveData instance with
     * contentType and docStream replaced. Input that is not XML is returned untouched.
     */
    public static RetrieveData transform(RetrieveData data, String classCode,
                                         String typeCode, String renderType,
                                         HashMap<String, Object> transformationParameters,
                                         EhrSessionBase session,
                                         STLSoap log) throws EhrException, IOException {
        log.debug("LoadDocServletExecuter.transform: ContentType= " + data.contentType);
        log.debug("LoadDocServletExecuter.transform: RenderType= " + renderType);

        if (data.contentType.equalsIgnoreCase("text/xml") || data.contentType.equalsIgnoreCase("application/xml")) {
            // The cast requires the plugin registered under CdaTransformEBPCreator.PLUGIN_NAME to
            // implement CdaTransformEBPAccess.
            CdaTransformEBPAccess cdaPlugin = (CdaTransformEBPAccess) session.getPluginAccess(CdaTransformEBPCreator.PLUGIN_NAME);
            //transform
            CdaRenderRq rq = new CdaRenderRq();
            rq.setClassCode(classCode);
            rq.setTypeCode(typeCode);
            //set cda render type if defined
            if (renderType != null && !renderType.isEmpty()) {
                // valueOf requires an exact constant name of CdaRenderType and throws
                // IllegalArgumentException for any other text.
                rq.setCdaRenderType(CdaRenderType.valueOf(renderType));
                // The XML render type short-circuits: the stream is left unread and only the
                // content type is normalised to text/xml.
                if (rq.getCdaRenderType().equals(CdaRenderType.XML)) {
                    //replace contenttype
                    data.contentType = "text/xml";
                    return data;
                }
            }
            //read the cda and render it
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole document is buffered in memory in reads of up to 64 KiB, because the
            // render request takes a byte array. This consumes the original stream, which is
            // replaced below.
            byte[] buffer = new byte[65536];
            int bytes = 0;
            while ((bytes = data.docStream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytes);
            }
            rq.setCda(baos.toByteArray());
            //set transformationParameters (e.g. isDeprecated) if available
            if (transformationParameters != null) {
                rq.setTransformationParameters(transformationParameters);
            }
            final CdaRenderRsp xRsp = cdaPlugin.renderCda(rq, log);
            //replace ContentType
            data.contentType = xRsp.getMimeType();
            // The rendered bytes become the new stream, so callers copy them exactly as they would
            // have copied the original.
            data.docStream = new ByteArrayInputStream(xRsp.getTransformedCda());
        }
        return data;

    }
}
