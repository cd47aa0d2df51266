/*
 * Exposes the XDS consumer operations to the GWT client as a remote service servlet. Each method
 * looks up a plugin access object in the current EHR session and forwards the client's request to
 * the method of the same name. It passes along a newly created plugin connection context and null
 * as the last argument. All calls except createReport go to the plugin registered as
 * "XdsConsumerEBP". The servlet keeps no state of its own between calls.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPAccess;
import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPCreator;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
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
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

public class EhrRS_XdsConsumerImpl extends SpiritRemoteServiceServlet implements EhrRS_XdsConsumer
{
  /**
   * Serialization version ID for the servlet class; it carries no request data.
   */
  private static final long serialVersionUID = 7650900428274707235L;

  /**
   * The plugin is looked up again on every call, so each request reaches the plugin of its own
   * session. The cast fails with ClassCastException if the plugin registered under
   * "XdsConsumerEBP" is not an XdsConsumerEBPAccess.
   */
  private XdsConsumerEBPAccess getXdsConsumerPluginAccess() throws EhrException
  {
    return (XdsConsumerEBPAccess)getEhrSession().getPluginAccess("XdsConsumerEBP");
  }

  /**
   * Runs the query for one patient's content on the XDS consumer plugin. The response comes back
   * from the plugin without any change.
   */
  public EhrXdsQRsp queryPatientContent(EhrXdsQArgsReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().queryPatientContent(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Takes the same argument type as queryPatientContent but returns a patient response type. The
   * query is done entirely by the plugin.
   */
  public EhrPatientRsp queryMultiplePatientContent(EhrXdsQArgsReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().queryMultiplePatientContent(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Returns the attestation worklist as a patient response. The request arguments are passed on
   * unread.
   */
  public EhrPatientRsp queryAttestionWorklist(EhrXdsQArgsReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().queryAttestionWorklist(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Fetches XDS-I data for the retrieve request through the plugin.
   */
  public EhrXdsIRetrRsp retrieveXdsIData(EhrXdsRetrReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().retrieveXdsIData(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Starts a document pre-retrieve through the plugin. The response's store ID is what later
   * decrypt uploads point at.
   */
  public EhrXdsRetrRsp preRetrieveDocument(EhrXdsRetrReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().preRetrieveDocument(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * The report (a print form of the request's template) is made by the session's reporting plugin.
   */
  public ReportRsp createReport(XdsReportReq rq) throws EhrException
  {
    // The lookup uses the reporting plugin's name constant, and the result is cast to
    // ReportingEBPAccess. An XdsReportReq is passed where the reporting access expects its
    // request.
    return ((ReportingEBPAccess)getEhrSession().getPluginAccess(ReportingEBPCreator.PLUGIN_NAME)).createReport(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Passes the decrypted-data request to the plugin. In the decrypt handler below, this request
   * carries the store ID of an entry written by the DICOM decrypt upload.
   */
  public EhrXdsIRetrRsp retrieveXdsIDecryptedData(EhrXdsIDecryptedRetrReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().retrieveXdsIDecryptedData(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Asks the plugin to trigger the 3D renderer for the request.
   */
  public EhrTrigger3DRsp trigger3DRenderer(EhrTrigger3DReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().trigger3DRenderer(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Starts a visual compare. stopVisualCompare takes the same request type.
   */
  public EhrTriggerVisualCompareRsp triggerVisualCompare(EhrTriggerVisualCompareReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().triggerVisualCompare(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Ends a visual compare. It uses the same request and response types as triggerVisualCompare.
   */
  public EhrTriggerVisualCompareRsp stopVisualCompare(EhrTriggerVisualCompareReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().stopVisualCompare(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Fetches a large attachment through the plugin rather than within a retrieve response.
   */
  public EhrXdsBigAttachmentRsp getBigAttachment(EhrXdsBigAttachmentReq rq) throws EhrException
  {
    return getXdsConsumerPluginAccess().getBigAttachment(
        rq,
        createEhrBasePluginConnectionContext(),
        null);
  }

  /**
   * Same forwarding pattern as the other methods, with the parameter named request instead of rq.
   */
  public EhrXdsTiffResponse getTiffImages(EhrXdsTiffRequest request) throws EhrException
  {
    return getXdsConsumerPluginAccess().getTiffImages(
            request,
            createEhrBasePluginConnectionContext(),
            null);
  }
}
