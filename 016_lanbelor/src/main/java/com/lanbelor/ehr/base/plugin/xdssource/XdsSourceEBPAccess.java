package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcMoveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

import java.io.InputStream;

/**
 * SAPI for XdsSourceEBP plugin
 */
public interface XdsSourceEBPAccess extends EhrBasePluginAccess
{
   /**
    * submit documents to XDS repository
    * @param eRq a XdsSrcSubmitReq object specifying the request
    * @return a XdsSrcSubmitRsp
    */
   public XdsSrcSubmitRsp submit(XdsSrcSubmitReq eRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;

   /**
    * submit without connection context (a caller outside the web application, e.g. a susi handler)
    */
   public default XdsSrcSubmitRsp submit(XdsSrcSubmitReq eRq, STLSoap stlSoap) throws EhrException {
      return submit(eRq, null, stlSoap);
   }
   /**
    * move documents to a patient located in a foreign xds domain
    */
   public XdsSrcSubmitRsp move(XdsSrcSubmitReq eRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * append a set of documents to this declared as parent documents for 
    * in the previous submitted transforms
    * @param eRq a XdsSrcApRpReq object specifying the request
    * @return a XdsSrcSubmitRsp
    */
   public XdsSrcSubmitRsp append(XdsSrcApRpReq eRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * replace a set of documents with another set of documents declared as replacements for.
    * @param eRq a XdsSrcApRpReq object specifying the request
    * @return a XdsSrcSubmitRsp
    */
   public XdsSrcSubmitRsp replace(XdsSrcApRpReq eRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Takes the same XdsSrcApRpReq as append and replace and answers with the common
    * XdsSrcSubmitRsp.
    */
   public XdsSrcSubmitRsp transform(XdsSrcApRpReq eRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Shares the XdsSrcApRpReq request type with transform, append and replace.
    */
   public XdsSrcSubmitRsp transformAndReplace(XdsSrcApRpReq eRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Delete, approve, update, move, link and unlink each have their own request type but all
    * answer with XdsSrcSubmitRsp.
    */
   public XdsSrcSubmitRsp delete(XdsSrcDeleteRq xdsSrcDeleteRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   public XdsSrcSubmitRsp approve(XdsSrcApproveRq xdsSrcApproveRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;

   /** For all documents provided in the prior submit of a transform a deprecation of status is submitted.
    *  with this all active transforms will changed their status from active to 'deprecate'
    */
   public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateRq xdsSrcDeprecateRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * Like deprecate, takes a dedicated request type and returns the shared XdsSrcSubmitRsp.
    */
   public XdsSrcSubmitRsp update(XdsSrcUpdateRq xdsSrcUpdateRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Distinct from move, which takes an XdsSrcSubmitReq; this variant takes an XdsSrcMoveRq.
    */
   public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveRq xdsSrcMoveRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Link and unlink use separate request types, XdsSrcLinkRq and XdsSrcUnlinkRq.
    */
   public XdsSrcSubmitRsp link(XdsSrcLinkRq xdsSrcLinkRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   public XdsSrcSubmitRsp unlink(XdsSrcUnlinkRq xdsSrcUnlinkRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * A document is updated with a signature and signature array as a new version of the document
    * then the approval workflow for this updated document will be started
    */
   public XdsSrcSubmitRsp sign(XdsSrcSignRq xdsSrcSignRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * submit documents as an XDR
    */
   public XdsSrcSubmitRsp submitXDR(XdrSrcSubmitRq xdrSrcSubmitRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * merge a new patient with the assigned patientId to an existing or newly created master patient
    * 
    * @param conContext
    *            the EHR-context for the current request
    * @param stlSoap
    *            soap context for translog
    * @return an EhrPatientRsp object containing the result of the request
    */
   public EhrPatientRsp preparePatForXds(EhrPatientRq ehrPatientRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * Takes the file content as a raw InputStream instead of a request object. Its response type is
    * shared with removeFile, which takes an XdsSrcUploadRq.
    */
   public XdsSrcUploadRsp uploadFile(InputStream inputStream, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Returns the same XdsSrcUploadRsp type as uploadFile.
    */
   public XdsSrcUploadRsp removeFile(XdsSrcUploadRq xdsSrcUploadRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * Signature and encryption certificates use one request type and one response type. Only the
    * method called tells them apart.
    */
   public XdsCertificateUploadRsp uploadSignatureCertificate(XdsCertificateUploadRq xdsCertificateUploadRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Same request and response types as uploadSignatureCertificate.
    */
   public XdsCertificateUploadRsp uploadEncryptCertificate(XdsCertificateUploadRq xdsCertificateUploadRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * Request and response are DICOM-specific types, not the shared XdsSrcSubmitRsp.
    */
   public DicomMetadataBindingRsp getDicomMetadataBinding(DicomMetadataBindingRq dicomMetadataBindingRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;

   /**
    * Returns its own EhrTrigger3DScreenshotRsp, not the shared submit response.
    */
   public EhrTrigger3DScreenshotRsp submit3DScreenshot(EhrTrigger3DScreenshotRq ehrTrigger3DScreenshotRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;

   /**
    * Returns a PdfSummaryRsp rather than a submit response.
    */
   public PdfSummaryRsp createPdfSummary(PdfSummaryRq pdfSummaryRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * Submit documents to a new xds source (repository) using the same metadata.
    */
   public XdsSrcSubmitRsp reSubmit(XdsSrcSubmitReq reSubmitRq, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
   /**
    * submitConsultation and createConsultationXdw take the same XdwConsultationSubmitRequest and
    * both return XdsSrcSubmitRsp.
    */
   public XdsSrcSubmitRsp submitConsultation(XdwConsultationSubmitRequest xdwConsultationSubmitRequest, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   public XdsSrcSubmitRsp createConsultationXdw(XdwConsultationSubmitRequest xdwConsultationSubmitRequest, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   /**
    * Redirect, import and storno of a consultation each have a dedicated request and response
    * pair.
    */
   public XdwConsultationRedirectResponse redirectConsultation(XdwConsultationRedirectRequest xdwConsultationRedirectRequest, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   public XdwConsultationImportResponse importConsultation(XdwConsultationImportRequest xdwConsultationImportRequest, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   public XdwConsultationStornoResponse stornoConsultation(XdwConsultationStornoRequest xdwConsultationStornoRequest, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;

   /**
    * Takes an ISImportRequest and returns an ISImportResponse, outside the XdsSrcSubmitRsp family.
    */
   public ISImportResponse importInformationSystem(ISImportRequest isImportRequest, EhrBasePluginConnectionContext conContext, STLSoap stlSoap) throws EhrException;
   
}
