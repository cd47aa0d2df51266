package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionUtils;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.source.command.DocumentDelete;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class consumes the registry API to update document metadata.
 */
public class XdsDocumentUpdater {
  private DocumentConsumer documentConsumer = null;
  private ArchiveLinkScanConfiguration archiveLinkScanConfiguration = null;

  /**
   * Sets the configuration and creates the document consumer.
   *
   * @param archiveLinkScanConfiguration
   *          the archive link scan configuration
   */
  public XdsDocumentUpdater(ArchiveLinkScanConfiguration archiveLinkScanConfiguration) {
    this.archiveLinkScanConfiguration = archiveLinkScanConfiguration;
    // The consumer is created once from the registry endpoint in the configuration, which must
    // therefore be set before this constructor runs.
    this.documentConsumer = new DocumentConsumer(archiveLinkScanConfiguration.getRegistryEndpoint());
  }

  /**
   * Updates the document metadata (using the unique xds id) in the registry.
   *
   * @param uniqueId
   *          the unique id of the existing document
   * @param documentMetaData
   *          the new document metadata
   * @param existingDocument
   *          the existing document
   * @param stl
   *          the stl
   * @param assertions
   *          the assertions
   * @throws Exception
   *           the exception
   */
  private void updateDocument(String uniqueId, DocumentItem documentMetaData, DocumentItem existingDocument, STLSoap stl,
	Element[] assertions) throws Exception {
    // The registry copy is read again here. If not exactly one document matches, the 404 or 409
    // SException is thrown before anything is sent.
    DocumentItem exisDocument = this.documentConsumer.queryForUniqueId(uniqueId, stl, assertions);
    // The new metadata is forced to Approved and takes the unique id, logical id, hash, repository
    // id and version from the registry copy, so the update applies to the same logical document.
    documentMetaData.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
    documentMetaData.setUniqueID(exisDocument.getUniqueID());
    documentMetaData.setLogicalID(exisDocument.getLogicalID());
    documentMetaData.setHash(exisDocument.getHash());
    documentMetaData.setRepositoryUniqueID(exisDocument.getRepositoryUniqueID());
    documentMetaData.setVersion(exisDocument.getVersion());

    SubmissionSetMetadata submissionSetMetadata = XDSSubmissionUtils.createSubmissionSetMetadata(documentMetaData, archiveLinkScanConfiguration.getCsvToXdsMappingConfiguration(), stl);
    // The existing document must carry its submission set, because its unique id is copied into
    // the new submission set.
    submissionSetMetadata.setUniqueID(exisDocument.getSubmissionSet().getUniqueID());
    
   
    // create and send
    MetadataUpdateCreator metadataUpdateCreator = new MetadataUpdateCreator();
    Document updateDocument = metadataUpdateCreator.createUpdatePreviousVersion(documentMetaData, submissionSetMetadata);

    stl.info(CommandUtils.currentTime() + ": Update XDS Document Request Created, Sending Request to Registry");
    XdsUpdateRequest xdsUpdateRequest = new XdsUpdateRequest();
    xdsUpdateRequest.updateDocumentSet(updateDocument, new XdsB12Endpoint(this.archiveLinkScanConfiguration.getRegistryEndpoint(), assertions), stl);
    
    // delete old version if desired
    if (this.archiveLinkScanConfiguration.isDeleteOldVersionOnUpdate()) {
      stl.info(CommandUtils.currentTime() + ": Deleting Old Document Enabled, Sending Delete Request to Registry");
      new DocumentDelete(this.archiveLinkScanConfiguration.getRegistryEndpoint(), false).execute(exisDocument, assertions, stl);
    }
  }
}
