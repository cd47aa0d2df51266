/*
 * Asynchronous counterpart of EhrRS_XdsConsumer, used by browser code through the proxy from
 * EhrRS_XdsConsumer.Util. Each method has the same name and request argument as its synchronous
 * twin, plus an AsyncCallback typed with that twin's return type, and returns nothing. The call
 * returns at once, and the outcome arrives later: the response goes to onSuccess, while an
 * EhrException or a transport error goes to onFailure. GWT checks this pairing when the proxy is
 * generated, so renaming or retyping a method on one interface means changing the other too.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public interface EhrRS_XdsConsumerAsync {
    /**
     * The callback's type parameter must equal the synchronous method's return type, here
     * EhrXdsQRsp.
     */
    public abstract void queryPatientContent(EhrXdsQArgsReq req, AsyncCallback<EhrXdsQRsp> callback);

    public abstract void queryMultiplePatientContent(EhrXdsQArgsReq req, AsyncCallback<EhrPatientRsp> callback);

    /**
     * Has no modifiers, but interface methods are public and abstract anyway, so it behaves like
     * the others.
     */
    void queryAttestionWorklist(EhrXdsQArgsReq req, AsyncCallback<EhrPatientRsp> callback);

    public abstract void retrieveXdsIData(EhrXdsRetrReq req, AsyncCallback<EhrXdsIRetrRsp> callback);

    /**
     * The report response arrives through the callback once the server has built the report.
     */
    public abstract void createReport(XdsReportReq req, AsyncCallback<ReportRsp> callback);

    public abstract void retrieveXdsIDecryptedData(EhrXdsIDecryptedRetrReq req, AsyncCallback<EhrXdsIRetrRsp> callback);

    /**
     * The response delivered to onSuccess carries the store id under which the server kept the
     * document.
     */
    public abstract void preRetrieveDocument(EhrXdsRetrReq req, AsyncCallback<EhrXdsRetrRsp> callback);

    public abstract void trigger3DRenderer(EhrTrigger3DReq req, AsyncCallback<EhrTrigger3DRsp> callback);

    public abstract void triggerVisualCompare(EhrTriggerVisualCompareReq req, AsyncCallback<EhrTriggerVisualCompareRsp> callback);
    
    /**
     * Shares its request and response types with triggerVisualCompare.
     */
    public abstract void stopVisualCompare(EhrTriggerVisualCompareReq req, AsyncCallback<EhrTriggerVisualCompareRsp> callback);

    public abstract void getBigAttachment(EhrXdsBigAttachmentReq req, AsyncCallback<EhrXdsBigAttachmentRsp> callback);
    
    /**
     * Like every method here, a failure on the server reaches onFailure instead of being thrown to
     * the caller.
     */
    public abstract void getTiffImages(EhrXdsTiffRequest req, AsyncCallback<EhrXdsTiffResponse> callback);
}
