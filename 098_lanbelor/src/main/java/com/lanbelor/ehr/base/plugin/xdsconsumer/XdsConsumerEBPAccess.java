/*
 * Contract of the XDS consumer plugin, built on the base plugin access type, and implemented by
 * XdsConsumerEBP. Each of its operations takes a typed request, a plugin connection context and an
 * STLSoap, and returns a typed response or throws EhrException. Three retrieve operations also
 * take an EhrXdsRetrieveListener. Patient queries return EhrPatientRsp, document retrieves
 * EhrXdsRetrRsp, and imaging retrieves EhrXdsIRetrRsp.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

public interface XdsConsumerEBPAccess extends EhrBasePluginAccess {

  /**
   * Single-patient content query; the multi-patient variant and the worklist below take the same
   * argument type but return EhrPatientRsp.
   */
  public EhrXdsQRsp queryPatientContent (EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrPatientRsp queryMultiplePatientContent (EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrPatientRsp queryAttestionWorklist (EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * Takes the document retrieve request type but returns the imaging response type.
   */
  public EhrXdsIRetrRsp retrieveXdsIData (EhrXdsRetrReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrXdsIRetrRsp retrieveXdsIDecryptedData (EhrXdsIDecryptedRetrReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * Retrieves a document; the listener is handed on to the implementation.
   */
  public EhrXdsRetrRsp retrieveDocument (EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

  /**
   * Retrieves the document into the session's data store and answers with its loader URI.
   */
  public EhrXdsRetrRsp preRetrieveDocument (EhrXdsRetrReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException;

  /**
   * The WADO and imaging set retrieves share one signature and differ only in name.
   */
  public EhrXdsIRetrRsp retrieveWadoImage (EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrXdsIRetrRsp retrieveImagingDocumentSet (EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * The two signature checks each have their own request and response types.
   */
  public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity (EhrXdsSignatureIntegrityVerificationReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified (EhrXdsSignatureUnmodifiedVerificationReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * Trigger and stop for visual compare share request and response types; the 3D call has its own.
   */
  public EhrTrigger3DRsp trigger3DRenderer (EhrTrigger3DReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
  public EhrTriggerVisualCompareRsp triggerVisualCompare (EhrTriggerVisualCompareReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
  public EhrTriggerVisualCompareRsp stopVisualCompare (EhrTriggerVisualCompareReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * Both uploads take XdsDecryptRequest, but the report upload returns the document response type
   * and the DICOM upload the imaging one.
   */
  public EhrXdsRetrRsp uploadReportDecryptCertificate(XdsDecryptRequest rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrXdsIRetrRsp uploadDicomDecryptCertificate(XdsDecryptRequest rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
  
  /**
   * Big attachment and TIFF retrieval each have their own request and response types.
   */
  public EhrXdsBigAttachmentRsp getBigAttachment(EhrXdsBigAttachmentReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public EhrXdsTiffResponse getTiffImages(EhrXdsTiffRequest request, EhrBasePluginConnectionContext connectionContext,STLSoap t ) throws EhrException;
}
