/*
 * Session plugin that passes document query, retrieve, imaging, signature check, decryption,
 * certificate upload and viewer trigger calls to handlers it fetches by name through getHandler on
 * every call. Its constructor runs the base setup with the shared config descriptor, then
 * registers seven servlet executers on the session under fixed keys. Most query and retrieve calls
 * go through getQueryHandler, which reads the protocol from config on each call, so they use the
 * FHIR or the XDS handler. Multi-patient and worklist queries go to the MPQ handler, decrypted
 * imaging and certificate uploads to the DEN decrypt handler, signature checks to the DSG verify
 * handler, and imaging document sets to the XDSI retrieve handler. Some calls return the handler's
 * own result, while others take an executor from the handler and cast what execBase returns.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.DENDecryptHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.DSGVerifyHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.DocumentQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.FhirDocumentQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.MPQQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.XDSIRetrieveHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.XdsDocumentQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.DocumentRetrieveServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.LoadDocServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.LoadPreLoadedDocServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.LoadWadoServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.LoadXdsiServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.XdsDicomDecryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.XdsReportDecryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Final and package-private, with a package-private constructor, so only code in this package can
 * create it; callers outside use it through XdsConsumerEBPAccess.
 */
final class XdsConsumerEBP extends EhrBasePlugin<XdsConsumerEBPCfg> implements XdsConsumerEBPAccess {
  /**
   * Static, so every plugin instance shares this one descriptor, and each construction passes it
   * to the base constructor; it is keyed to XdsConsumerEBPCfg, the type getCfg() returns here.
   */
  private static final COBCfg<XdsConsumerEBPCfg> ebpCobCfg = new COBCfg<XdsConsumerEBPCfg>(
      new COBIteratorFilterClass(XdsConsumerEBPCfg.class), EhrBaseService.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdsConsumerEBPCfg.class, null, false, "XdsConsumerEBPCfg");

  /**
   * Java requires the base constructor to run first, so the session and config are set up before
   * any executer is registered; an exception from either step fails construction.
   */
  XdsConsumerEBP ( final EhrSessionBase session ) throws Exception {
    super( session, ebpCobCfg );

    // Each construction registers a new executer instance under each of these string keys on the
    // given session.
    session.addServletExecuter("loadDoc", new LoadDocServletExecuter());
    session.addServletExecuter("xdsRetrieve", new DocumentRetrieveServletExecuter());
    session.addServletExecuter("loadWado", new LoadWadoServletExecuter());
    session.addServletExecuter("loadXdsi", new LoadXdsiServletExecuter());
    session.addServletExecuter("loadPreLoadedDoc", new LoadPreLoadedDocServletExecuter());
    session.addServletExecuter("xdsReportDecryptCertificateUpload",new XdsReportDecryptCertificateUploadServletExecuter());
    session.addServletExecuter("xdsDicomDecryptCertificateUpload",new XdsDicomDecryptCertificateUploadServletExecuter());

  }

  /**
   * A constant that does not depend on config; it differs from the descriptor's name string
   * "XdsConsumerEBPCfg".
   */
  @Override public String getPluginName () {
    return "XdsConsumerEBP";
  }

  /**
   * Picks the handler for every query-side call. Only the exact, case-sensitive value "FHIR"
   * selects the FHIR handler; any other value, including null, selects the XDS handler. A failing
   * config read, a failing FHIR lookup or a failed cast is printed and rethrown, so a broken FHIR
   * setup fails the call instead of being served by XDS.
   */
  private DocumentQueryHandler getQueryHandler() throws EhrException {
    try {
      if("FHIR".equals(getCfg().getProtocol())){
        return (FhirDocumentQueryHandler) getHandler(FhirDocumentQueryHandler.HANDLER_NAME);
      }
    } catch (EhrException e) {
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
      throw new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
    }

    // As in the FHIR branch, a failure here reaches the caller as EhrException.
    return (XdsDocumentQueryHandler) getHandler(XdsDocumentQueryHandler.HANDLER_NAME);
  }

  /**
   * This accessor and the three below look a handler up by a string literal on every call and cast
   * it. The literal must match the name getHandler knows, and a handler of another type gives
   * ClassCastException rather than EhrException.
   */
  private DSGVerifyHandler dsgVerifyHandler() throws EhrException {
    return (DSGVerifyHandler) getHandler("DSGVerifyHandler");
  }

  private DENDecryptHandler denDecryptHandler() throws EhrException {
    return (DENDecryptHandler) getHandler("DENDecryptHandler");
  }

  private MPQQueryHandler mpqQueryHandler() throws EhrException {
    return (MPQQueryHandler) getHandler("MPQQueryHandler");
  }

  private XDSIRetrieveHandler xdsiRetrieveHandler() throws EhrException {
    return (XDSIRetrieveHandler) getHandler("XDSIRetrieveHandler");
  }

  /**
   * The handler is chosen anew on each call, so after a protocol change in config the next query
   * goes to the other handler.
   */
  public EhrXdsQRsp queryPatientContent (final EhrXdsQArgsReq request, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {

    return getQueryHandler().queryDocument(request, connectionContext, stl);
  }

  /**
   * execBase's result is cast to EhrPatientRsp; a response of another type throws
   * ClassCastException, not EhrException.
   */
  public EhrPatientRsp queryMultiplePatientContent (final EhrXdsQArgsReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return (EhrPatientRsp) mpqQueryHandler().getXdsMPQExec().execBase(rq, connectionContext, t);
  }

  /**
   * Uses the same MPQ handler as the multi-patient query, but calls a typed method, so no cast is
   * needed.
   */
  public EhrPatientRsp queryAttestionWorklist (final EhrXdsQArgsReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return mpqQueryHandler().queryAttestionWorklist(rq, connectionContext, t);
  }

  /**
   * Goes through the protocol-selected query handler, while the decrypted variant below uses the
   * DEN decrypt handler instead.
   */
  public EhrXdsIRetrRsp retrieveXdsIData (final EhrXdsRetrReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return (EhrXdsIRetrRsp) getQueryHandler().getXdsIRetrExec().execBase(rq, connectionContext, t);
  }

  public EhrXdsIRetrRsp retrieveXdsIDecryptedData (final EhrXdsIDecryptedRetrReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return denDecryptHandler().retrieveXdsIDecryptedData(rq, connectionContext, t);
  }

  /**
   * The listener is passed on unchanged to the handler, along with the request, context and log.
   */
  public EhrXdsRetrRsp retrieveDocument (final EhrXdsRetrReq rq, final EhrXdsRetrieveListener retrieveListener, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {

    return getQueryHandler().retrieveDocument(rq, retrieveListener, connectionContext, stl);
  }

  /**
   * Unlike retrieveDocument, this goes through the handler's pre-retrieve executor and passes no
   * listener; the result is cast to EhrXdsRetrRsp.
   */
  public EhrXdsRetrRsp preRetrieveDocument (final EhrXdsRetrReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap stl) throws EhrException {

    return (EhrXdsRetrRsp) getQueryHandler().getXdsPreRetrExec().execBase(rq, connectionContext, stl);
  }

  /**
   * Uses the execBase overload that also takes the listener; the result is cast to EhrXdsIRetrRsp.
   */
  public EhrXdsIRetrRsp retrieveWadoImage (final EhrXdsIRetrReq rq, final EhrXdsRetrieveListener retrieveListener, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return (EhrXdsIRetrRsp) getQueryHandler().getWadoRetrExec().execBase(rq, retrieveListener, connectionContext, t);
  }

  /**
   * Synchronized on the plugin instance, so concurrent imaging set retrievals on one instance run
   * one after another and the lock is held for the whole handler call. No other method here is
   * synchronized, so other calls are not blocked.
   */
  public synchronized EhrXdsIRetrRsp retrieveImagingDocumentSet (final EhrXdsIRetrReq rq, final EhrXdsRetrieveListener retrieveListener, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return xdsiRetrieveHandler().retrieveImagingDocumentSet(rq, retrieveListener, connectionContext, t);
  }

  /**
   * Both signature checks use the same DSG verify handler and differ only in which of its methods
   * they call.
   */
  public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity (final EhrXdsSignatureIntegrityVerificationReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return dsgVerifyHandler().verifySignatureIntegrity(rq, connectionContext, t);
  }

  public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified (final EhrXdsSignatureUnmodifiedVerificationReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {

    return dsgVerifyHandler().verifySignatureUnmodified(rq, connectionContext, t);
  }

  /**
   * The 3D and visual-compare calls go through getQueryHandler, so the FHIR or XDS choice applies
   * to them as well.
   */
  public EhrTrigger3DRsp trigger3DRenderer(final EhrTrigger3DReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t)
      throws EhrException {
	return getQueryHandler().trigger3D(rq, connectionContext, t);
  }
  
  public EhrTriggerVisualCompareRsp triggerVisualCompare(final EhrTriggerVisualCompareReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t)
      throws EhrException {
	return getQueryHandler().triggerVisualCompare(rq, connectionContext, t);
  }
  
  /**
   * Takes the same request type as triggerVisualCompare and answers with the same response type.
   */
  public EhrTriggerVisualCompareRsp stopVisualCompare(final EhrTriggerVisualCompareReq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t)
      throws EhrException {
	return getQueryHandler().stopVisualCompare(rq, connectionContext, t);
  }
  
  /**
   * Both certificate uploads take an XdsDecryptRequest and go to the DEN decrypt handler. This one
   * returns the document response type, and the DICOM one returns the imaging response type.
   */
  @Override
  public EhrXdsRetrRsp uploadReportDecryptCertificate(XdsDecryptRequest rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return denDecryptHandler().uploadReportDecryptCertificate(rq,connectionContext,t);
  }
  
  @Override
  public EhrXdsIRetrRsp uploadDicomDecryptCertificate(XdsDecryptRequest rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return denDecryptHandler().uploadDicomDecryptCertificate(rq,connectionContext,t);
  }

  /**
   * Goes through the protocol-selected query handler, like the other document calls.
   */
  public EhrXdsBigAttachmentRsp getBigAttachment(EhrXdsBigAttachmentReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return getQueryHandler().getBigAttachment(rq,connectionContext,t);
  }
  
  /**
   * Also routed by protocol; the handler's response is returned without a cast.
   */
  public EhrXdsTiffResponse getTiffImages(EhrXdsTiffRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
	return getQueryHandler().getTiffImages(request, connectionContext, t);
  }
}
