/*
 * Streams one XDS document to the servlet response without rendering it. executeServletRequest
 * checks the Act parameter. retrieveDocument then copies request parameters into a
 * DocumentClientDto, wraps it in an EhrXdsRetrReq and passes it, with an anonymous
 * EhrXdsRetrieveListener, to the XdsConsumerEBP plugin taken from the session. The plugin drives
 * the transfer: when it calls loadDocument, the listener sets the content type from the mimeType
 * parameter and copies the stream into the LoaderData output stream.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.IOException;
import java.io.InputStream;

public class DocumentRetrieveServletExecuter implements EhrBasePluginServletExecuter {

    /**
     * Value the Act request parameter must have. Any other value, including a missing one, is
     * rejected before anything is retrieved.
     */
    public static final String DOCLOAD_ACTION    = "xdsRetrieve";

    /**
     * Keys of the request parameters read by retrieveDocument. selfXca is parsed as a boolean; the
     * others are read as plain strings.
     */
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
    public static final String CLASSCODE_FOR_XDMEXPORT = "xdmExport";
    public static final String CLASSCODE_FOR_DOWNLOAD = "download";
    public static final String DOCLOAD_DEPRECATED = "deprecated";
    public static final String DOCLOAD_SIZE = "size";
    public static final String DOCLOAD_BIGATTACHMENT = "big";
    public static final String DOCLOAD_TIFF = "tiff";



    /**
     * Delegates with a null connection context. That null is passed through unchanged to the
     * consumer plugin's retrieveDocument.
     */
    public void executeServletRequest(final LoaderData loaderData, final EhrSessionBase session, final STLSoap log) throws EhrException, IOException {
        executeServletRequest(loaderData, session,  null, log);
    }

    /**
     * Validates the action first. A request with a different or missing Act fails with
     * PLUGIN_SERVEXEC and ACTION_MISSMATCH, and nothing is written to the output.
     */
    public void executeServletRequest(final LoaderData loaderData,
                                      final EhrSessionBase session,
                                      final EhrBasePluginConnectionContext connectionContext,
                                      final STLSoap log) throws EhrException, IOException {

        //Action
        final String action = loaderData.getParameter("Act");
        // Calling equals on the constant makes a missing Act (null) fail the check instead of
        // throwing NullPointerException.
        if(!DOCLOAD_ACTION.equals(action)){
            log.error("DocumentRetrieveServletExecuter.executeServletRequest: found ACTION= "+action+"expected ACTION= "+ DOCLOAD_ACTION);
            throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
        }

        retrieveDocument(loaderData, session, connectionContext, log);
    }



    /**
     * Builds the retrieve request and delegates it to the plugin. All writing to the response
     * happens inside the listener callback that the plugin invokes.
     */
    private void retrieveDocument(final LoaderData loaderData,
                                  final EhrSessionBase session,
                                  final EhrBasePluginConnectionContext connectionContext,
                                  final STLSoap log) throws EhrException, IOException {
        final String docUri         = loaderData.getParameter(DOCLOAD_DOCURI);
        final String repUid         = loaderData.getParameter(DOCLOAD_REPUID);
        final String homeComId      = loaderData.getParameter(DOCLOAD_HOMECOMID);
        final String uniqueId       = loaderData.getParameter(DOCLOAD_UNIQUEID);
        final String xdsPatId       = loaderData.getParameter(DOCLOAD_XDSPATID);
        final String usedXdsCons    = loaderData.getParameter(DOCLOAD_USEDXDSCONS);
        final String mimeType       = loaderData.getParameter(DOCLOAD_MIMETYPE);
        final String classCode      = loaderData.getParameter(DOCLOAD_CLASSCODE);
        final String typeCode       = loaderData.getParameter(DOCLOAD_TYPECODE);
        final String fileName       = loaderData.getParameter(DOCLOAD_FILENAME);
        final String deprecated     = loaderData.getParameter(DOCLOAD_DEPRECATED);
        final String size           = loaderData.getParameter(DOCLOAD_SIZE);
        final String big            = loaderData.getParameter(DOCLOAD_BIGATTACHMENT);
        final String tiff           = loaderData.getParameter(DOCLOAD_TIFF);

        // Boolean.parseBoolean gives true only for "true", ignoring case. A missing value or any
        // other text, e.g. "yes", gives false.
        final boolean selfXca       = Boolean.parseBoolean(loaderData.getParameter(DOCLOAD_SELFXCA));

        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_DOCURI+"= "+docUri);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_REPUID+"= "+repUid);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_HOMECOMID+"= "+homeComId);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_UNIQUEID+"= "+uniqueId);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_SELFXCA+"= "+selfXca);

        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_XDSPATID+"= "+xdsPatId);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_USEDXDSCONS+"= "+usedXdsCons);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_MIMETYPE+"= "+mimeType);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_CLASSCODE+"= "+classCode);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_TYPECODE+"= "+typeCode);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_FILENAME+"= "+fileName);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_DEPRECATED+"= "+deprecated);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_SIZE+"= "+size);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_BIGATTACHMENT+"= "+big);
        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: found in ParameterMap -> "+DOCLOAD_TIFF+"= "+tiff);

        // Eight fields identify the document for the plugin. Size is not set on this path.
        final DocumentClientDto doc = new DocumentClientDto();

        doc.setUri(docUri);
        doc.setRepositoryUniqueId(repUid);
        doc.setHomeCommunityId(homeComId);
        doc.setUniqueId(uniqueId);
        doc.setSelfXca(selfXca);
        doc.setPatientId(xdsPatId);
        doc.setUsedXdsCons(usedXdsCons);
        doc.setMimeType(mimeType);
        // The DTO is recorded twice: as structured trace content, and as a trace line built from
        // its toString.
        log.addContent(STLLevel.TRACE, new STLContentClientDto(doc, "retrieveDocument: created DocumentClientDto"));
        log.trace("DocumentRetrieveServletExecuter.retrieveDocument: created DocumentClientDto: "+doc);


        final EhrXdsRetrReq rq = new EhrXdsRetrReq(doc);


        // The cast requires that the session object registered as XdsConsumerEBP implements
        // XdsConsumerEBPAccess; otherwise it throws ClassCastException.
        final XdsConsumerEBPAccess consumerPlugin = (XdsConsumerEBPAccess) session.getPluginAccess("XdsConsumerEBP");


        // Anonymous listener that closes over loaderData, mimeType and log. The plugin calls it
        // with the document stream.
        final EhrXdsRetrieveListener retrieveListener = new EhrXdsRetrieveListener() {

            @Override
            public void loadDocument(final InputStream docStream) {
                try {
                    log.debug("DocumentRetrieveServletExecuter.retrieveDocument: setting ContentType= "+mimeType);
                    // The content type is set before the copy, so it is in place before any body
                    // bytes reach the output stream.
                    loaderData.onSetContentType(mimeType);
                    log.debug("DocumentRetrieveServletExecuter.retrieveDocument: EhrXdsRetrieveListener.loadDocument() is called -> copyInOut");
                    FileSystemUtil.copyInOut(docStream, loaderData.getOutStream());
                } catch (Exception e) {
                    log.error("DocumentRetrieveServletExecuter.retrieveDocument: ERROR writing to OutputStream",e);
                    // The error is rethrown unchecked because this loadDocument declares no
                    // checked exceptions. The RuntimeException leaves through the plugin call
                    // unless the plugin catches it.
                    throw new RuntimeException("ERROR writing to OutputStream", e);
                }
            }

            // Image callbacks write nothing to the response in this executer.
            @Override
            public void loadImage(InputStream imageStream, String mimeType) {

            }
        };


        log.debug("DocumentRetrieveServletExecuter.retrieveDocument: retrieving Document via EhrXdsRetrieveListener");
        // connectionContext is null when the three-argument entry point was used.
        consumerPlugin.retrieveDocument(rq, retrieveListener, connectionContext, log);
    }
}
