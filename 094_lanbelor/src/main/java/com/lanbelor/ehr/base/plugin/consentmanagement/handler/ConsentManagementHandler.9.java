package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.DocumentCommunityMove;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveRequest;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveResponse;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Moves a document between the private and the public community, or updates its consent use cases,
 * which are stored as the document's event codes. A document flagged neither private nor public
 * counts as remote.
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {
  private SHandlerExecRspUsrObj<DocumentCommunityMoveResponse, DocumentCommunityMoveRequest> _moveDocumentCommunityExec;
  {
    // Both exec overloads delegate to the same method. The overload without a connection context
    // passes null for it.
    _moveDocumentCommunityExec = new SHandlerExecRspUsrObj<DocumentCommunityMoveResponse, DocumentCommunityMoveRequest>(this, "moveDocumentCommunity") {

      @Override
      protected DocumentCommunityMoveResponse exec(DocumentCommunityMoveRequest rq, STLSoap t) throws Exception {
        return _moveDocumentCommunity(rq, null, t);
      }

      @Override
      protected DocumentCommunityMoveResponse exec(DocumentCommunityMoveRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        return _moveDocumentCommunity(rq, connectionContext, t);
      }

    };
  }

  public static final String HANDLE_SUBMIT_EVDS = "submitEvds";

  public DocumentCommunityMoveResponse moveDocumentCommunity(DocumentCommunityMoveRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return _moveDocumentCommunityExec.execBase(rq, connectionContext, t);
  }

  /**
   * Decision table. Private with use cases: copy to public. Private without: nothing. Public
   * without use cases: delete the public copy if it references a private original, else move to
   * private. Public with changed use cases: update in place. Remote: consent update.
   */
  private DocumentCommunityMoveResponse _moveDocumentCommunity(DocumentCommunityMoveRequest rq,
                                                               EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

    ConsentManagementEBPCfg config = getCfg();

    DocumentCommunityMove configDocumentCommunityMove = config.getDocumentCommunityMove();
    if (configDocumentCommunityMove == null) {
      throw new Exception("No configuration for DocumetnCommunityMove available!");
    }

    EhrPatientClientDto patient = rq.getPatient();
    log.addContent(STLLevel.INFO, new STLContentClientDto(patient, "Patient"));

    DocumentClientDto documentToMove = rq.getDocument();
    log.addContent(STLLevel.INFO, new STLContentClientDto(documentToMove, "Document to move"));

    List<PatientConsentClientDto> useCases = rq.getUseCases();

    // Only the remote branch uses the full request list instead of this selection.
    List<PatientConsentClientDto> useCasesSelected = getSelectedUseCases(useCases, log);

    ArrayList<AuthorMetadataClientDto> authors = rq.getAuthors();

    // A null or empty author list is replaced, so every submission set gets an author.
    if (authors == null || authors.size() == 0) {
      authors = createAuthor(log);
    }

    // check source from where the document comes from
    if (isCommunity(documentToMove, DocumentFlagMeaning.COMMUNITY_PRIVATE.name())) {
      log.info("Document is from a private community");
      if (useCasesSelected == null || useCasesSelected.isEmpty()) {
        // do nothing
        log.info("No use cases selected, do nothing");
      } else {
        // document from private to public
        return copyDocumentToPublic(patient, documentToMove, useCasesSelected, authors, configDocumentCommunityMove,
                connectionContext, log);
      }
    } else if (isCommunity(documentToMove, DocumentFlagMeaning.COMMUNITY_PUBLIC.name())) {
      log.info("Document is from a public community");
      if (useCasesSelected == null || useCasesSelected.isEmpty()) {
        log.info("No use cases selected");
        if (documentToMove.getReferenceIdList() == null || documentToMove.getReferenceIdList().isEmpty()) {
          log.info("Document contains no referenced id list");
          // document from public to private
          return moveDocumentToPrivate(patient, documentToMove, authors, configDocumentCommunityMove, connectionContext, log);
        } else {
          // A reference counts only if it contains the configured reference ID. submitDocument
          // writes that ID into every copy it creates.
          if (isReferenced(documentToMove.getReferenceIdList(), configDocumentCommunityMove.getReferenceID())) {
            log.info("Document contains a reference to a private document");
            return deleteDocumentFromPublic(patient, documentToMove, configDocumentCommunityMove, connectionContext, log);
          } else {
            log.info("Document contains references but nothing points to a private document");
              // document from public to private
              return moveDocumentToPrivate(patient, documentToMove, authors, configDocumentCommunityMove,
                      connectionContext, log);
          }
        }
      } else {
        // check modification
        if (isUseCaseModified(documentToMove, useCasesSelected, log)) {
          log.info("Use cases modified");
          // update public document
          return updatePublicDocument(patient, documentToMove, useCasesSelected,
                  authors, connectionContext, log);
        } else {
          // do nothing
          log.info("No use cases modified, do nothing");
        }
      }
    } else {
      log.info("Document is from a remote community");
      // update foreign document
      return updateForeignDocument(patient, documentToMove, useCases, authors, connectionContext, log);
    }

    // Reached only when nothing was changed; the response carries no UUID.
    return new DocumentCommunityMoveResponse();
  }

  /**
   * Reads a Boolean flag keyed by the flag meaning's name. A missing flag map or a missing key
   * both count as false.
   */
  private boolean isCommunity(DocumentClientDto document, String meaning) {
    if (document.getDocumentFlags() == null) {
      return false;
    }

    if (document.getDocumentFlags().get(meaning) == null) {
      return false;
    }

    return document.getDocumentFlags().get(meaning);
  }

  /**
   * This is a substring match, not equality. The caller ensures the list is non-null and
   * non-empty.
   */
  private boolean isReferenced(List<String> referencedIDs, String referenceIdType) throws Exception {
    for (String referencedID : referencedIDs) {
      if (referencedID.contains(referenceIdType)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the text before the first "^" of the first matching entry. For
   * "urn:uuid:1234^^^&&ISO^R^&&ISO" with reference ID "R" it returns "urn:uuid:1234". A matching
   * entry must contain "^", or substring(0, -1) throws.
   */
  private String getReferencedUUID(List<String> referencedIDs, String referenceIdType) throws Exception {
    for (String referencedID : referencedIDs) {
      if (referencedID.contains(referenceIdType)) {
        return referencedID.substring(0, referencedID.indexOf("^"));
      }
    }

    return null;
  }

  /**
   * Unchanged means: both sides are empty, or the sizes match and every event code's node
   * representation equals some use case id. Duplicates are not counted, so codes {A, A} against
   * use cases {A, B} count as unchanged.
   */
  private boolean isUseCaseModified(DocumentClientDto document, List<PatientConsentClientDto> useCases,
                                    STLSoap log) {
    log.info("isUseCaseModified");

    List<IHEClassificationClientDto> eventCodes = document.getEventCode();
    if ((eventCodes == null || eventCodes.isEmpty()) && (useCases == null || useCases.isEmpty())) {
      log.info("No eventcodes and nothing selected, not modifed");
      return false;
    } else if ((eventCodes != null && !eventCodes.isEmpty()) && (useCases == null || useCases.isEmpty())) {
      log.info("Eventcodes but nothing selected, modifed");
      return true;
    } else if ((eventCodes == null || eventCodes.isEmpty()) && (useCases != null && !useCases.isEmpty())) {
      log.info("No eventcodes but selected one, modifed");
      return true;
    }

    // Past the checks above, both lists are non-empty, so neither is null here.
    if (eventCodes.size() != useCases.size()) {
      log.info("Size differs, modifed");
      return true;
    }

    log.info("Check every code for modification");
    boolean isModified = false;
    for (IHEClassificationClientDto eventCode : eventCodes) {
      // The call stays left of "||" so that every code is checked and logged instead of stopping
      // at the first change.
      isModified = isModified(eventCode.getNodeRepresentation(), useCases, log) || isModified;
    }

    log.info("return isUseCaseModified " + isModified);

    return isModified;
  }

  /**
   * Returns true when no use case id equals this code. Every use case must have a non-null consent
   * use case.
   */
  private boolean isModified(String eventCode, List<PatientConsentClientDto> useCases, STLSoap log) {
    log.info(eventCode);

    for (PatientConsentClientDto useCase : useCases) {
      if (useCase.getConsentUseCase().getId().equals(eventCode)) {
        log.info("isModified false");
        return false;
      }
    }

    log.info("isModified true");
    return true;
  }

  /**
   * The private original stays in place. Its content is fetched to a local file and resubmitted
   * under a new UUID with the new event codes. The copy carries a reference back to the original.
   */
  private DocumentCommunityMoveResponse copyDocumentToPublic(EhrPatientClientDto patient, DocumentClientDto document,
                                                             List<PatientConsentClientDto> useCases,
                                                             ArrayList<AuthorMetadataClientDto> authors,
                                                             DocumentCommunityMove configDocumentCommunityMove,
                                                             EhrBasePluginConnectionContext connectionContext,
                                                             STLSoap log) throws Exception {
    log.info("Copy document from private to public");

    log.info("Retrieve private document");
    String storeID = retrieveDocumentForReSubmit(document, connectionContext, log);

    if (storeID == null || storeID.isEmpty()) {
      throw new Exception("Get no storeID for document retrieve");
    }

    log.info("Set store ID as LoaderUri: " + storeID);
    document.setLoaderUri(storeID);

    // remove event codes
    log.info("Remove all event codes");
    // Clears the list object held by the request before replacing it. getEventCode() must not
    // return null here.
    document.getEventCode().clear();

    log.info("Set new event codes");
    // useCases is non-empty here, so createEventCodes returns a list and not null.
    document.setEventCode(createEventCodes(useCases, log));

    submitDocument(patient, document, authors, configDocumentCommunityMove, connectionContext, log);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

  /**
   * Resubmits the document as a private copy with the configured private event code. Then it
   * deprecates the public original.
   */
  private DocumentCommunityMoveResponse moveDocumentToPrivate(EhrPatientClientDto patient, DocumentClientDto document,
                                                              ArrayList<AuthorMetadataClientDto> authors,
                                                              DocumentCommunityMove configDocumentCommunityMove,
                                                              EhrBasePluginConnectionContext connectionContext,
                                                              STLSoap log) throws Exception {
    log.info("Move document from public to private");

    log.info("Retrieve public document");
    String storeID = retrieveDocumentForReSubmit(document, connectionContext, log);

    if (storeID == null || storeID.isEmpty()) {
      throw new Exception("Get no storeID for document retrieve");
    }

    log.info("Set store ID as LoaderUri: " + storeID);
    document.setLoaderUri(storeID);

    log.info("Clone document for deprecate");
    // The copy must be taken before submitDocument, which overwrites UUID, unique ID, patient ID,
    // community ID and repository ID on the document.
    DocumentClientDto deprecateDocument = new DocumentClientDto();
    deprecateDocument.setPatientId(document.getPatientId());
    deprecateDocument.setUUID(document.getUUID());
    deprecateDocument.setUniqueId(document.getUniqueId());
    deprecateDocument.setDocStatus(document.getDocStatus());
    deprecateDocument.setRepositoryUniqueId(document.getRepositoryUniqueId());
    deprecateDocument.setHomeCommunityId(document.getHomeCommunityId());
    // This shares, not copies, the submission set object. createSubmissionSet edits it in place
    // for both the submit and the deprecate call.
    deprecateDocument.setSubmissionSet(document.getSubmissionSet());

    // remove event codes
    log.info("Remove all event codes");
    document.getEventCode().clear();

    log.info("Set private event code");
    if (configDocumentCommunityMove.getEventCodePrivate() == null ||
            configDocumentCommunityMove.getEventCodePrivate().length() == 0) {
      throw new Exception("No eventCode for private community defined!");
    }

    // Expects "code^scheme^display", for example "X^Y^Z" becomes node X, schema [Y], value Z.
    // split drops trailing empty parts, so "X^Y^" yields two parts and is rejected.
    String[] codeParts = configDocumentCommunityMove.getEventCodePrivate().split("\\^");
    if (codeParts.length != 3) {
      throw new Exception("Not all parts for private eventCode defined!");
    }

    IHEClassificationClientDto eventCodePrivate = new IHEClassificationClientDto();
    eventCodePrivate.setNodeRepresentation(codeParts[0]);
    eventCodePrivate.setSchema(new String[]{codeParts[1]});
    eventCodePrivate.setValue(codeParts[2]);

    ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();
    eventCodes.add(eventCodePrivate);

    document.setEventCode(eventCodes);

    submitDocument(patient, document, authors, configDocumentCommunityMove, connectionContext, log);

    // Deprecation runs only after the submit returned, so a failed submit leaves the original
    // undeprecated.
    log.info("Deprecate document " + deprecateDocument.getUUID());
    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    XdsSrcDeprecateRq deprecateRequest = new XdsSrcDeprecateRq(patient, deprecateDocument,
            createSubmissionSet(deprecateDocument, authors, log));

    source.deprecate(deprecateRequest, connectionContext, log);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

  /**
   * Writes the retrieved content to a uniquely named file under "XdsSrcUploadedFiles". It returns
   * the file ID, not the path; callers use it as the loader URI.
   */
  private String retrieveDocumentForReSubmit(DocumentClientDto document, EhrBasePluginConnectionContext connectionContext,
                                             STLSoap log) throws Exception {
    log.info("Retrieve for reSubmit");

    String fileID = "communityMove_" + IDGenerator.generateGUID(new Object());

    log.info("Create target output stream " +
            FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", fileID).getAbsolutePath());
    final OutputStream docFile = new FileOutputStream(
            FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", fileID).getAbsolutePath());

    EhrXdsRetrieveListener retrieveListener = new EhrXdsRetrieveListener() {

      // Image streams are ignored; only the document stream is written.
      @Override
      public void loadImage(InputStream wadoStream, String mimeType) {

      }

      @Override
      public void loadDocument(InputStream docStream) {
        try {
          log.info("Copy xds stream to target output stream");
          FileSystemUtil.copyInOut(docStream, docFile);
        } catch (IOException e) {
          log.error("retrieveDocumentForReSubmit: ERROR DURING READ/WRITE");
          e.printStackTrace();
        }
      }
    };

    XdsConsumerEBPAccess consumer = getSession().getPluginAccess("XdsConsumerEBP");
    EhrXdsRetrReq retrieveRequest = new EhrXdsRetrReq(document);
    consumer.retrieveDocument(retrieveRequest, retrieveListener, connectionContext, log);

    return fileID;
  }

  /**
   * Submits the document as a new entry. The reference is built from the current UUID, e.g.
   * "urn:uuid:1234" and reference ID "R" give "urn:uuid:1234^^^&&ISO^R^&&ISO".
   */
  private void submitDocument(EhrPatientClientDto patient, DocumentClientDto document,
                              ArrayList<AuthorMetadataClientDto> authors,
                              DocumentCommunityMove configDocumentCommunityMove,
                              EhrBasePluginConnectionContext connectionContext,
                              STLSoap log) throws Exception {

    String uuidReference = document.getUUID();
    log.info("Set referenceIdList: " + uuidReference + "^^^&&ISO^" +
            configDocumentCommunityMove.getReferenceID() + "^&&ISO");

    // This replaces any existing reference list with the single back-reference.
    ArrayList<String> referenceIdList = new ArrayList<>();
    referenceIdList.add(uuidReference + "^^^&&ISO^" +
            configDocumentCommunityMove.getReferenceID() + "^&&ISO");

    document.setReferenceIdList(referenceIdList);

    log.info("Remove IDs");
    // This must come after the reference is built, since the UUID is replaced next.
    document.setUniqueId(null);
    document.setUUID("urn:uuid:" + UUID.randomUUID().toString());
    document.setPatientId(null);
    document.setHomeCommunityId(null);
    document.setRepositoryUniqueId(null);

    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
    ArrayList<DocumentClientDto> documents = new ArrayList<>();
    documents.add(document);
    sourceSubmission.setDocuments(documents);
    sourceSubmission.setSubmissionSet(createSubmissionSet(document, authors, log));

    log.info("Submit document " + document.getUUID());
    XdsSrcSubmitReq submitRequest = new XdsSrcSubmitReq(patient, sourceSubmission);

    source.submit(submitRequest, connectionContext, log);
  }

  /**
   * Deletes only the public document. The response carries the UUID of the private original it
   * references, which can be null if no entry matches.
   */
  private DocumentCommunityMoveResponse deleteDocumentFromPublic(EhrPatientClientDto patient, DocumentClientDto document,
                                                                 DocumentCommunityMove configDocumentCommunityMove,
                                                                 EhrBasePluginConnectionContext connectionContext,
                                                                 STLSoap log) throws Exception {

    log.info("Delete document from public");
    String uuid = getReferencedUUID(document.getReferenceIdList(),
            configDocumentCommunityMove.getReferenceID());
    log.info("Referenced document in private location " + uuid);

    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    log.info("Delete document " + document.getUUID());
    XdsSrcDeleteRq deleteRequest = new XdsSrcDeleteRq(patient, document);
    source.delete(deleteRequest, connectionContext, log);

    return new DocumentCommunityMoveResponse(uuid);
  }

  /**
   * Keeps the document's UUID and sends its replaced event codes as an update.
   */
  private DocumentCommunityMoveResponse updatePublicDocument(EhrPatientClientDto patient,
                                                             DocumentClientDto document, List<PatientConsentClientDto> useCases,
                                                             ArrayList<AuthorMetadataClientDto> authors,
                                                             EhrBasePluginConnectionContext connectionContext,
                                                             STLSoap log) throws Exception {

    log.info("Update public document");

    // remove event codes
    log.info("Remove all event codes");
    document.getEventCode().clear();

    log.info("Set new event codes");
    document.setEventCode(createEventCodes(useCases, log));

    SubmissionSetClientDto submissionSet = createSubmissionSet(document, authors, log);
    XdsSourceEBPAccess source = getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);

    log.info("send update");
    XdsSrcUpdateRq updateRequest = new XdsSrcUpdateRq(patient, document, submissionSet);
    source.update(updateRequest, connectionContext, log);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

  /**
   * Edits the document's own submission set in place and returns it. The submission set must not
   * be null. The patient ID is whatever the document holds at call time; after submitDocument that
   * is null.
   */
  private SubmissionSetClientDto createSubmissionSet(DocumentClientDto document,
                                                     ArrayList<AuthorMetadataClientDto> authors,
                                                     STLSoap log) {
    log.info("createSubmissionSet");

    SubmissionSetClientDto submissionSet = document.getSubmissionSet();

    // remove IDs
    log.info("remove IDs and author");
    submissionSet.setUUID(null);
    submissionSet.setUniqueId(null);

    // set patient ID
    log.info("set patient id");
    submissionSet.setPatientId(document.getPatientId());

    // set author
    log.info("add author");
    submissionSet.setAuthor(authors);

    return submissionSet;
  }

  /**
   * Returns null, not an empty list, for no use cases. Mapping: use case id to node representation
   * (what isModified compares against), code system to schema, name to value.
   */
  private ArrayList<IHEClassificationClientDto> createEventCodes(List<PatientConsentClientDto> useCases, STLSoap log)
          throws Exception {

    ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<>();

    if (useCases == null || useCases.size() == 0) {
      return null;
    } else {
      for (PatientConsentClientDto useCase : useCases) {
        String eventCodeCode = useCase.getConsentUseCase().getId();
        String eventCodeDisplay = useCase.getConsentUseCase().getName();
        String eventCodeCodingScheme = useCase.getConsentUseCase().getCodeSystem();
        log.info("eventCode: " + eventCodeCode + "^" + eventCodeDisplay + "^" + eventCodeCodingScheme);

        IHEClassificationClientDto iheEventCode = new IHEClassificationClientDto();
        iheEventCode.setNodeRepresentation(eventCodeCode);
        iheEventCode.setSchema(new String[]{eventCodeCodingScheme});
        iheEventCode.setValue(eventCodeDisplay);
        eventCodes.add(iheEventCode);
      }
    }

    return eventCodes;
  }

  /**
   * Leaves the remote document untouched and updates the patient's consents instead. The response
   * echoes the unchanged UUID.
   */
  private DocumentCommunityMoveResponse updateForeignDocument(EhrPatientClientDto patient, DocumentClientDto document,
                                                              List<PatientConsentClientDto> useCases,
                                                              ArrayList<AuthorMetadataClientDto> authors,
                                                              EhrBasePluginConnectionContext connectionContext,
                                                              STLSoap t) throws Exception {

    List<PatientConsentClientDto> preparedUseCases =
            preparePatientConsentUseCasesForForeignDocumentUpdate(document, useCases, t);

    UpdatePatientConsentRq rq = new UpdatePatientConsentRq();
    rq.setPatient(patient);
    rq.getPatientConsents().addAll(preparedUseCases);
    _updatePatientConsent(rq, connectionContext, t);

    return new DocumentCommunityMoveResponse(document.getUUID());
  }

}
