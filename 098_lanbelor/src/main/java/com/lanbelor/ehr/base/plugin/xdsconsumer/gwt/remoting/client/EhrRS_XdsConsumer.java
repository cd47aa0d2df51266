/*
 * Declares the GWT RPC service that client code calls to query XDS content for one or more
 * patients, retrieve documents and image data, create reports, and start or stop the 3D and visual
 * compare tools. Each method takes one request object and returns one response. A server-side
 * failure surfaces as EhrException. Client code does not call this interface directly:
 * Util.getInstance returns a generated proxy typed as EhrRS_XdsConsumerAsync, whose matching
 * methods take a callback in place of a return value.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsReportReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * The proxy posts calls to the module base URL followed by this path, so the server's servlet
 * mapping must use the same name.
 */
@RemoteServiceRelativePath("EhrRS_XdsConsumer")
public interface EhrRS_XdsConsumer extends RemoteService {
    public EhrXdsQRsp queryPatientContent(EhrXdsQArgsReq req) throws EhrException;

    /**
     * Takes the same request type as queryPatientContent but answers with a patient response
     * rather than an XDS query response.
     */
    public EhrPatientRsp queryMultiplePatientContent(EhrXdsQArgsReq req) throws EhrException;

    /**
     * Reuses the XDS query request type; the matching async method must keep the same argument and
     * result types.
     */
    EhrPatientRsp queryAttestionWorklist(EhrXdsQArgsReq req) throws EhrException;

    public EhrXdsIRetrRsp retrieveXdsIData(EhrXdsRetrReq req) throws EhrException;

    /**
     * A report of the patient or document from a report template.
     */
    public ReportRsp createReport(XdsReportReq req) throws EhrException;
    
    public EhrXdsIRetrRsp retrieveXdsIDecryptedData(EhrXdsIDecryptedRetrReq req) throws EhrException;

    /**
     * Retrieves the document into the data store; the answer's store id names it there.
     */
    public EhrXdsRetrRsp preRetrieveDocument(EhrXdsRetrReq req) throws EhrException;
    
    public EhrTrigger3DRsp trigger3DRenderer(EhrTrigger3DReq req) throws EhrException;

    public EhrTriggerVisualCompareRsp triggerVisualCompare(EhrTriggerVisualCompareReq req) throws EhrException;

    public EhrTriggerVisualCompareRsp stopVisualCompare(EhrTriggerVisualCompareReq req) throws EhrException;

    public EhrXdsBigAttachmentRsp getBigAttachment(EhrXdsBigAttachmentReq req) throws EhrException;
    
    public EhrXdsTiffResponse getTiffImages(EhrXdsTiffRequest req) throws EhrException;

    /**
     * Utility class to get the RPC Async interface from client-side code
     */
    public static class Util {
        /**
         * Caches the proxy so every caller shares one instance.
         */
        private static EhrRS_XdsConsumerAsync instance;

        public static EhrRS_XdsConsumerAsync getInstance(){
            // The check is not synchronized, which is enough because GWT client code runs on the
            // browser's single thread.
            if (instance == null) {
                // GWT.create is given the synchronous interface, and the generated proxy
                // implements the async one, which is why the cast is needed.
                instance = (EhrRS_XdsConsumerAsync) GWT.create(EhrRS_XdsConsumer.class);
            }
            return instance;
        }
    }
}
