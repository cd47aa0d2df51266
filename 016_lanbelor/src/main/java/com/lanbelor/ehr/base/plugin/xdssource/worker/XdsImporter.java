/*
 * Routes XDS submissions and metadata changes to SOAP endpoints through one source request and one
 * update request held per instance. importData builds the submission from a MetadataCreator after
 * stamping the source ID, and importXdm sends a ready-made submit request; both end in
 * provideAndRegister. The delete, remove, update and restricted-update methods pass their metadata
 * to the update request. Each operation rejects a null endpoint with an XDSSRC exception, and logs
 * any failure before rethrowing it unchanged.
 */
package com.lanbelor.ehr.base.plugin.xdssource.worker;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import org.w3c.dom.Document;

public class XdsImporter
{
  /**
   * Written into the submission set's source ID, and only by importData.
   */
  private String                  xdsSourceId                   = null;

  /**
   * Passed to MetadataCreator.create and to every provide-and-register request. It is null when
   * the one-argument constructor is used.
   */
  private String                  xcdrHomeCommunityID           = null;

  /**
   * Shared by importData and importXdm. Each sets its XDM flag before sending, so the flag keeps
   * whichever mode was used last.
   */
  private XdsSourceRequest        _xdsSrcRequest                = null;
  private XdsUpdateRequest        _xdsUpdateRequest             = null;

	/**
	 * Same as the two-argument constructor with no home community ID.
	 */
	public XdsImporter(String xdsSourceId) throws Exception
	{
    this(xdsSourceId, null);
	}

  public XdsImporter(String xdsSourceId, String xcdrHomeCommunityID) throws Exception
  {
    this.xdsSourceId = xdsSourceId;
    this.xcdrHomeCommunityID = xcdrHomeCommunityID;

    _xdsSrcRequest = new XdsSourceRequest();
    _xdsUpdateRequest = new XdsUpdateRequest();
  }

	public void importData(MetadataCreator mc, SourceDocumentItem[] documents, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception 
  {
    log.info("XdsImporter.importData: setting subSet.SourceID= " + xdsSourceId);

		_xdsSrcRequest.setXdmImport(false);
		// The source ID must be set before create is called so that it appears in the generated
		// submission document.
		mc.getSubmissionSetMetadata().setSourceID(xdsSourceId);
    provideAndRegister(mc.create(xcdrHomeCommunityID), documents, endpoint, auditParameter, log);
	}

  public void importXdm(Document submit_request, SourceDocumentItem[] documents, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception
  {
    // Marks the request as an XDM import, and the submit request is forwarded as received without
    // going through a MetadataCreator.
    _xdsSrcRequest.setXdmImport(true);
    provideAndRegister(submit_request, documents, endpoint, auditParameter, log);
  }

  public void deleteDocumentSet(final Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception
  {
    try
    {
      if(endpoint == null)
        throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DELETE_METADATA_ENDPOINT_FOUND");

      _xdsUpdateRequest.deleteDocumentSet(metadata, endpoint, auditParameter, log);
    }
    catch (Exception e)
    {
      log.error("XdsImporter.deleteData: Error on soapRequest", e);

      throw e;
    }
  }

  /**
   * Same pattern as deleteDocumentSet, but it calls removeDocuments on the update request and uses
   * its own error code text for a missing endpoint.
   */
  public void removeDocuments(final Document metadata, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception
  {
    try
    {
      if(endpoint == null)
        throw new EhrException(EhrExceptionCode.XDSSRC, "NO_REMOVE_DOCUMENT_ENDPOINT_FOUND");

      _xdsUpdateRequest.removeDocuments(metadata, endpoint, auditParameter, log);
    }
    catch (Exception e)
    {
      log.error("XdsImporter.deleteData: Error on soapRequest", e);

      throw e;
    }
  }

  public void updateMetadata(final Document doc, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception 
  {
    try
    {
      if(endpoint == null)
        throw new EhrException(EhrExceptionCode.XDSSRC, "NO_UPDATE_ENDPOINT_FOUND");

      _xdsUpdateRequest.updateDocumentSet(doc, endpoint, auditParameter, log);
    }
    catch (Exception e)
    {
      log.error("XdsImporter.updateMetadata: Error on soapRequest", e);

      throw e;
    }
  }

  /**
   * Same pattern as updateMetadata, but it sends a restricted update and reports a missing
   * endpoint with its own code text.
   */
  public void restrictedUpdateMetadata(final Document doc, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception 
  {
    try
    {
      if(endpoint == null)
        throw new EhrException(EhrExceptionCode.XDSSRC, "NO_RESTRICTED_UPDATE_ENDPOINT_FOUND");

      _xdsUpdateRequest.restrictedUpdateDocumentSet(doc, endpoint, auditParameter, log);
    }
    catch (Exception e)
    {
      log.error("XdsImporter.updateMetadata: Error on soapRequest", e);

      throw e;
    }
  }

  /**
   * Being public, it can be called directly with a built submit request; in that case the XDM flag
   * keeps the value left by the last importData or importXdm call on this instance.
   */
  public void provideAndRegister(Document submit_request, SourceDocumentItem[] documents, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log) throws Exception
  {
    try
    {
      if(endpoint == null)
        throw new EhrException(EhrExceptionCode.XDSSRC, "NO_PROVIDE_AND_REGISTER_ENDPOINT_FOUND");

      log.info("XdsImporter._provideAndRegister: " + endpoint.toString());
      // The home community ID goes with every submission, so all requests from one instance target
      // the same community setting.
      _xdsSrcRequest.request(submit_request, documents, endpoint, xcdrHomeCommunityID, auditParameter, log);
    }
    catch (Exception e)
    {
      log.error("XdsImporter._provideAndRegister: Error on soapRequest", e);

      throw e;
    }
  }
}
