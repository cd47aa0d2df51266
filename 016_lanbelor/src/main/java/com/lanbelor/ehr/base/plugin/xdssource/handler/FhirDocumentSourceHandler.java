/*
 * Carries out XDS-style document-source operations against a FHIR R4 server, using HAPI generic
 * clients, MHD-style transaction bundles, resource reads, deletes, updates and JSON Patch
 * requests. Each operation resolves the named FhirSource from the plugin configuration, checks its
 * request, and builds a client for the recipient endpoint. A patient is either fetched directly
 * from an "http" logical id or searched by the identifier from the configured XDS domain, and that
 * search goes to the supplier endpoint when one is configured. Every client built here logs each
 * request and response. Each result wraps the request patient with an empty response detail, and
 * submit and update results also return the documents with their bytes cleared.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.model.dstu2.composite.IdentifierDt;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.api.MethodOutcome;
import ca.uhn.fhir.rest.api.PreferReturnEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;
import ca.uhn.fhir.rest.client.api.ServerValidationModeEnum;
import ca.uhn.fhir.rest.gclient.TokenClientParam;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.fhir.DocumentMetadataFHIRMapper;
import com.lanbelor.ehr.base.mapper.fhir.FhirUtil;
import com.lanbelor.ehr.base.mapper.fhir.FolderMetadataFHIRMapper;
import com.lanbelor.ehr.base.mapper.fhir.SubmissionMetadataFHIRMapper;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.config.FhirSource;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcBaseRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcMoveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.util.DocumentHashCreator;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hl7.fhir.instance.model.api.IAnyResource;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;

/**
 * Overrides the operation hooks of DocumentSourceHandler with FHIR calls; _submitXDR and
 * _preparePatForXds are not supported here and throw UnsupportedOperationException.
 */
public class FhirDocumentSourceHandler extends DocumentSourceHandler {

	/**
	 * Resolves to "FhirDocumentSourceHandler", the simple class name, and is returned as the
	 * handler name.
	 */
	public static final String HANDLER_NAME = FhirDocumentSourceHandler.class.getSimpleName();

	/**
	 * Base source handler name for the configuration
	 *
	 */
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Ties this handler to the XDS_b license component.
	 */
	@Override
	protected Component getLicenseProfile() {
		return Component.XDS_b;
	}

	/**
	 * Submits the documents of the source submission as one transaction bundle:
	 * first the documents (DocumentReference and Binary), then the folder,
	 * then the submission set.
	 */
	@Override
	protected XdsSrcSubmitRsp _submit(XdsSrcSubmitReq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// Looks up the FHIR source named in the request; the cast assumes the plugin configuration
		// is an XdsSourceEBPCfg.
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());

		EhrPatientClientDto patient = request.getPatient();
		SourceSubmissionClientDto submission = request.getSrcSubmission();
		// When a non-blank home community is configured, each reference id carrying the
		// ownDocument_setId marker is rewritten so that its sixth caret-separated component holds
		// that community.
		String zgfHomeCommunity = fhirSource.getElgaZgfHomeCommunityId();
		if (zgfHomeCommunity != null && zgfHomeCommunity.trim().length() != 0) {
			zgfHomeCommunity = zgfHomeCommunity.trim();
			for (DocumentClientDto document : submission.getDocuments()) {
				List<String> referencedIdList = document.getReferenceIdList();
				if (referencedIdList != null) {
					String oldOwnDocumentSetId=null;
					String ownDocumentSetId=null;
					for (String referencedId : referencedIdList) {
						if (referencedId != null && referencedId.contains("urn:elga:iti:xds:2014:ownDocument_setId")) {
							oldOwnDocumentSetId=referencedId;
							// The configured value is normalized to the "&value&ISO" form, so
							// "1.2.3" becomes "&1.2.3&ISO"; the guards keep a second matching
							// reference from wrapping it twice.
							if (!zgfHomeCommunity.startsWith("&")) {
								zgfHomeCommunity="&"+zgfHomeCommunity;
							}
							if (!zgfHomeCommunity.endsWith("&ISO")) {
								zgfHomeCommunity=zgfHomeCommunity+"&ISO";
							}
							// The limit of -1 keeps trailing empty fields, so an id ending in "^"
							// yields six parts with an empty last part instead of five; this is
							// what separates the five-part and six-part cases below.
							String cxParts[] = oldOwnDocumentSetId.split("\\^", -1);
							// Five parts means the community component is absent: "a^^^b^marker"
							// becomes "a^^^b^marker^&1.2.3&ISO".
							if (cxParts.length==5) {
								ownDocumentSetId=referencedId+"^"+zgfHomeCommunity;
							} else if (cxParts.length==6) {
								// Six parts with an empty last part already ends in "^", so the
								// community is appended directly without another separator.
								if (cxParts[5].isEmpty()) {
									ownDocumentSetId=referencedId+zgfHomeCommunity;
								} else {
									// An existing non-empty community component must equal the
									// normalized configured value; any other value aborts the
									// whole submission.
									if (!cxParts[5].equals(zgfHomeCommunity)) {
										throw new EhrException(EhrExceptionCode.XDSSRC,"zgfHomeCommunity mismatch, got "+cxParts[5]+" configured "+zgfHomeCommunity);
									} else {
										ownDocumentSetId=oldOwnDocumentSetId;
									}
								}
							} else {
								// Any part count other than five or six aborts the submission.
								throw new EhrException(EhrExceptionCode.XDSSRC,"ownDocument_setId to less segments "+oldOwnDocumentSetId);
							}
						}
					}
					// The swap happens after the loop because removing from the list inside the
					// for-each would throw ConcurrentModificationException. Only the last matching
					// id is swapped, and the new value is appended at the end of the list.
					if (oldOwnDocumentSetId!=null) {
						referencedIdList.remove(oldOwnDocumentSetId);
						referencedIdList.add(ownDocumentSetId);
					}
				}
			}
		}
		// Without a folder at least one document is required; with a folder, documents may be
		// missing only when that folder is to be created, so a submission that only creates an
		// empty folder passes.
		if (submission.getFolder() == null) {
			if (submission.getDocuments() == null || submission.getDocuments().size() == 0) {
				log.error(	"FhirDocumentSourceHandler._submit: " +
							"no Doc's found in SourceSubmission" +
							" -> can't make Submission without Document(s)");
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
			}
		} else {
			if (!submission.getFolder().isCreateFolderBooleanValue()) {
				if (submission.getDocuments() == null || submission.getDocuments().size() == 0) {
					log.error(
							"FhirDocumentSourceHandler._submit: " +
									"no Doc's found in SourceSubmission" +
									" -> can't make Submission without Document(s)");
					throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
				}
			}
		}
		// The identifier is the patient PID whose assigning authority matches the source's XDS
		// domain; its system and value drive the audit parameter and any patient search.
		IdentifierDt identifier = getXdsIdentifier(fhirSource, patient);
		XdsAuditParameter auditParameter = createAuditParameter(identifier.getValue(), request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));
		// The source id is set on the submission set before submitDocument maps it into the
		// submission List.
		submission.getSubmissionSet().setSourceId(fhirSource.getSourceID());

		// Builds one transaction bundle holding documents, binaries, the folder and the submission
		// set, and posts it.
		submitDocument(fhirSource,identifier, request, log);

		// clean up submission
		if (submission.getDocuments() != null) {
			// Content bytes are cleared so that the returned document list carries metadata only.
			for (DocumentClientDto doc : submission.getDocuments()) {
				doc.setBytes(null);
			}
		}

		XdsSrcSubmitRsp rsp = createResponse(patient);
		rsp.setDocumentList(submission.getDocuments());

		return rsp;
	}

	@Override
	protected XdsSrcSubmitRsp _move(XdsSrcSubmitReq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// Moving needs a target folder and exactly one document; the count check already rejects a
		// null document list.
		SourceSubmissionClientDto submission = request.getSrcSubmission();
		if (submission.getFolder() == null) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_FOLDER_GIVEN");
		}
		if (submission.getDocuments() == null || submission.getDocuments().size() != 1) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "EXACT_ONE_DOCUMENT_MUST_BE_GIVEN");
		}
		if (submission.getDocuments() == null) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCUMENT_GIVEN");
		}
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());

		XdsAuditParameter auditParameter = createAuditParameter(null, request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));

		// The folder is read first so that the patch can be shaped by whether it already has
		// entries.
		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);

		ListResource folder = iclient		// check if given folder exists
				.read()
				.resource(ListResource.class)
				.withId(new IdType(submission.getFolder().getLogicalId()))
				.execute();

		if (folder != null) {
			// The JSON Patch appends to an existing entry array with "/entry/-", and otherwise
			// adds a new one-element array at "/entry". For document "DocumentReference/42" and a
			// folder with entries the body is
			// [{"op":"add","path":"/entry/-","value":{"item":{"reference":"DocumentReference/42"}}}].
			String patch =
					"[" +
							"{" +
							"\"op\":\"add\"," +
							"\"path\":\"/entry" + (folder.hasEntry() ? "/-" : "") + "\"," +
							"\"value\":" + (folder.hasEntry() ? "" : "[") + "{\"item\":{\"reference\":\"" + submission.getDocuments().get(0).getLogicalId() + "\"}}" + (folder.hasEntry() ? "" : "]") +
							"}" +
							"]";

			iclient
					.patch()
					.withBody(patch)
					.withId(new IdType(submission.getFolder().getLogicalId()))
					.execute();
		}

		return createResponse(request.getPatient());
	}


	@Override
	protected XdsSrcSubmitRsp _delete(XdsSrcDeleteRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// Only both lists being null is rejected; empty lists pass and nothing is deleted.
		if (request.getDocuments() == null && request.getFolders() == null) {
			throw new Exception("No document or folder given for delete!");
		}
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());

		XdsAuditParameter auditParameter = createAuditParameter(null, request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));

		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);

		MethodOutcome response = null;

		// Each delete is a separate HTTP call, not a transaction, so a failure partway leaves the
		// earlier deletions in place.
		if (request.getDocuments() != null) {
			for (DocumentClientDto document : request.getDocuments()) {
				// The submission set is required for every document because its single-submission
				// flag is read just below.
				if (document.getSubmissionSet() == null) {
					throw new Exception("If you like to delete a Document please provide also the SubmissionSet!");
				}

				response = iclient
						.delete()
						.resourceById(new IdType(document.getLogicalId()))
						.execute();

				// The submission set is deleted along with the document only when it held that
				// single submission.
				if (document.getSubmissionSet().isSingleSubmission()) {
					response = iclient
							.delete()
							.resourceById(new IdType(document.getSubmissionSet().getLogicalId()))
							.execute();
				}

				if (request.isRemoveDocuments()) {
					// also delete the document content itself
					response = iclient
							.delete()
							.resourceById(new IdType(document.getUri()))
							.execute();
				}
			}
		}
		if (request.getFolders() != null) {
			for (FolderClientDto folder : request.getFolders()) {
				// Folders follow the same rule as documents: the submission set must be given and
				// is deleted only when it was a single submission.
				if (folder.getSubmissionSet() == null) {
					throw new Exception("If you like to delete a Folder please provide also the SubmissionSet!");
				}
				response = iclient
						.delete()
						.resourceById(new IdType(folder.getLogicalId()))
						.execute();

				if (folder.getSubmissionSet().isSingleSubmission()) {
					response = iclient
							.delete()
							.resourceById(new IdType(folder.getSubmissionSet().getLogicalId()))
							.execute();
				}
			}
		}
		return createResponse(request.getPatient());
	}

	@Override
	protected XdsSrcSubmitRsp updateAvailabiltyStatus(	XdsSrcUpdateRq request,
														EhrBasePluginConnectionContext connectionContext,
														STLSoap log) throws Exception {

		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());

		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);
		// JSON encoding is forced here, whatever format the configuration sets.
		iclient.setEncoding(EncodingEnum.JSON);

		String patch = null;
		// Deprecating a document sets status "superseded" and deprecating a folder sets "retired";
		// approving sets "current" for either. Any other request type throws before a server call.
		if (request instanceof XdsSrcDeprecateRq) {
			if (request.getDocument() != null) {
				patch =
						"[" +
						"{" +
						"\"op\":\"replace\"," +
						"\"path\":\"/status\"," +
						"\"value\":\"superseded\"" +
						"}" +
						"]";
			} else if (request.getFolder() != null) {
				patch =
						"[" +
						"{" +
						"\"op\":\"replace\"," +
						"\"path\":\"/status\"," +
						"\"value\":\"retired\"" +
						"}" +
						"]";
			}
		} else if (request instanceof XdsSrcApproveRq) {
			patch =
					"[" +
						"{" +
							"\"op\":\"replace\"," +
							"\"path\":\"/status\"," +
							"\"value\":\"current\"" +
						"}" +
					"]";
		} else {
			throw new Exception("Update availabilty status unknown!");
		}

		MethodOutcome outcome = null;

		// The patch goes to the folder when one is given, and otherwise to the document.
		if (request.getFolder() == null) {
			outcome = iclient
					.patch()
					.withBody(patch)
					.withId(new IdType(request.getDocument().getLogicalId()))
					.execute();
		} else if (request.getFolder() != null) {
			outcome = iclient
					.patch()
					.withBody(patch)
					.withId(new IdType(request.getFolder().getLogicalId()))
					.execute();
		}
		return createResponse(request.getPatient());
	}

	@Override
	protected XdsSrcSubmitRsp _update(XdsSrcUpdateRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// At least one of document or folder must be given.
		if (request.getDocument() == null && request.getFolder() == null) {
			throw new Exception("No document or folder given for update!");
		}
		DocumentClientDto document = request.getDocument();
		List<String> documentUniqueIDs = new ArrayList<>();
		// The document unique id is collected before the update so that the response can list it;
		// null or empty ids are left out.
		if (document != null && document.getUniqueId() != null && document.getUniqueId().length() !=0) {
			documentUniqueIDs.add(document.getUniqueId());
		}
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());
		IdentifierDt identifier = getXdsIdentifier(fhirSource, request.getPatient());
		XdsAuditParameter auditParameter = createAuditParameter(identifier.getValue(), request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));
		// Replaces the document or folder on the server and then creates a new submission set that
		// references the updated version.
		update(fhirSource,identifier, request, log);

		XdsSrcSubmitRsp rsp = createResponse(request.getPatient());
		if (document != null) {
			rsp.setDocumentUniqueIDs(documentUniqueIDs);
			// clean up submission
			document.setBytes(null);
			List<DocumentClientDto> documentList = new ArrayList<>();
			documentList.add(document);
			rsp.setDocumentList(documentList);
		}
		return rsp;
	}

	@Override
	protected XdsSrcSubmitRsp _moveDocumentToPatient(XdsSrcMoveRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// The document, its submission set and the target patient are all required before any
		// lookup.
		if (request.getDocument() == null) {
			throw new Exception("No document given for move!");
		}
		if (request.getDocument().getSubmissionSet() == null) {
			throw new Exception("No submissionSet given for move!");
		}
		if (request.getPatient() == null) {
			throw new Exception("No target Patient given for move!");
		}
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());
		IdentifierDt identifier = getXdsIdentifier(fhirSource, request.getPatient());
		XdsAuditParameter auditParameter = createAuditParameter(identifier.getValue(), request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));
		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);
		// A patient given by an "http" logical id is fetched directly; otherwise it is searched by
		// identifier, where zero or several hits throw.
		Patient patient = getPatient(request);
		if(patient == null) {
			patient = queryPatient(getSupplierFhirClient(fhirSource, log), identifier);
		}
		if (patient == null) {
			throw new Exception("Target Patient not found!");
		}
		// Replaces "/subject" with a reference built from resource type and id part, so a searched
		// patient with id "7" gives "Patient/7".
		String patch =
				"[" +
					"{" +
						"\"op\":\"replace\"," +
						"\"path\":\"/subject\"," +
						"\"value\":{\"reference\":\"" + patient.getResourceType().toString() + "/" + patient.getIdElement().getIdPart() + "\"}" +
					"}" +
				"]";

		// The same subject patch is sent first to the DocumentReference and then to its
		// submission-set List, as two separate calls.
		iclient.patch()
				.withBody(patch)
				.withId(new IdType(request.getDocument().getLogicalId()))
				.execute();
		iclient.patch()
				.withBody(patch)
				.withId(new IdType(request.getDocument().getSubmissionSet().getLogicalId()))
				.execute();
		return createResponse(request.getPatient());
	}

 	@Override
	protected XdsSrcSubmitRsp _link(XdsSrcLinkRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// Both documents and a non-empty relation code are required.
		if (request.getDocumentSource() == null || request.getDocumentTarget() == null) {
			throw new Exception("No source and target document given for link!");
		}
		if (request.getRelation() == null || request.getRelation().length() == 0) {
			throw new Exception("No relation given for link!");
		}
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());

		XdsAuditParameter auditParameter = createAuditParameter(null, request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));

		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);

		String relation = null;
		// Mapping is case-sensitive: RPLC to replaces, APND to appends, XFRM and XFRM_RPLC to
		// transforms, and "signs" to signs. Any other code throws before a server call.
		if (request.getRelation().equals("RPLC")) {
			relation = DocumentReference.DocumentRelationshipType.REPLACES.toCode();
		} else if (request.getRelation().equals("APND")) {
			relation = DocumentReference.DocumentRelationshipType.APPENDS.toCode();
		} else if (request.getRelation().equals("XFRM") || request.getRelation().equals("XFRM_RPLC")) {
			relation = DocumentReference.DocumentRelationshipType.TRANSFORMS.toCode();
		} else if (request.getRelation().equals("signs")) {
			relation = DocumentReference.DocumentRelationshipType.SIGNS.toCode();
		} else {
			throw new Exception("Unknown relation!");
		}

		// JSON Patch "add" on an existing object member replaces it, so this sets relatesTo to
		// exactly one relation. APND with target "DocumentReference/9" gives
		// [{"code":"appends","target":{"reference":"DocumentReference/9"}}].
		String patch =
				"[{" +
					"\"op\":\"add\"," +
					"\"path\":\"/relatesTo\"," +
					"\"value\":[{\"code\":\"" + relation + "\"," +
					"\"target\":{\"reference\":\"" + request.getDocumentTarget().getLogicalId() + "\"}}]" +
				"}]";

		iclient.patch()
				.withBody(patch)
				.withId(new IdType(request.getDocumentSource().getLogicalId()))
				.execute();

		// replacing relations supersede the target document
		if (request.getRelation().equals("RPLC") || request.getRelation().equals("XFRM_RPLC")) {
			// Only RPLC and XFRM_RPLC reach this branch; the source document is already patched
			// when the target's status is changed.
			patch =
					"[{" +
						"\"op\":\"replace\"," +
						"\"path\":\"/status\"," +
						"\"value\":\"superseded\"" +
					"}]";
			iclient.patch()
					.withBody(patch)
					.withId(new IdType(request.getDocumentTarget().getLogicalId()))
					.execute();
		}

		return createResponse(request.getPatient());
	}


	@Override
	protected XdsSrcSubmitRsp _unlink(XdsSrcUnlinkRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (request.getDocument() == null) {
			throw new Exception("No document given for unlink!");
		}
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());

		XdsAuditParameter auditParameter = createAuditParameter(null, request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));

		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);

		String patch = null;
		// Without a folder the first relatesTo element is removed, whichever relation it holds.
		if (request.getFolder() == null) {
			patch =
				"[{" +
					"\"op\":\"remove\"," +
					"\"path\":\"/relatesTo/0\"" +
				"}]";

			iclient.patch().withBody(patch).withId(new IdType(request.getDocument().getLogicalId())).execute();
		} else {
			ListResource folder = (ListResource) iclient    // read given folder
					.read()
					.resource(ListResource.class)
					.withId(new IdType(request.getFolder().getLogicalId()))
					.execute();

			if (folder != null) {
				// Entries are matched on id part only, so a full URL and a relative reference with
				// the same id both match. For entries [A, B, A] and document A the last hit wins
				// and the index is 2.
				int indexCounter = 0;
				int indexHit = -1;

				List<ListResource.ListEntryComponent> documentReferences = folder.getEntry();
				if (documentReferences != null) {
					for (ListResource.ListEntryComponent documentReference : documentReferences) {
						if (new IdType(request.getDocument().getLogicalId()).getIdPart().equals(documentReference.getItem().getReferenceElement().getIdPart())) {
							indexHit = indexCounter;
						}
						++indexCounter;
					}
				}

				// When the document is not in the folder, no patch is sent and the call still
				// returns a normal response.
				if (indexHit != -1) {

					patch =
							"[{" +
								"\"op\":\"remove\"," +
								"\"path\":\"/entry/" + Integer.toString(indexHit) + "\"" +
							"}]";

					iclient.patch().withBody(patch).withId(new IdType(request.getFolder().getLogicalId())).execute();
				}
			}
		}

		return createResponse(request.getPatient());
	}

	@Override
	protected XdsSrcSubmitRsp _submitXDR(XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		// Always throws; XDR submission has no FHIR path here.
		throw new UnsupportedOperationException("Method _submitXDR not in use and therefore not implemented in FHIR");
	}

	@Override
	protected EhrPatientRsp _preparePatForXds(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		// Always throws; patient preparation has no FHIR path here.
		throw new UnsupportedOperationException("Method _preparePatForXds not in use and therefore not implemented in FHIR");
	}

	@Override
	protected XdsSrcSubmitRsp _submitRelation(String relation, XdsSrcApRpReq request, STLSoap log) throws Exception {
		FhirSource fhirSource = ((XdsSourceEBPCfg) getCfg()).getFhirSourceForName(request.getXdsSource(), log);
		log.debug("FhirDocumentSourceHandler._submit: endpoint= " + fhirSource.getRecipientEndpoint().url());
		EhrPatientClientDto patient = request.getPatient();
		SourceSubmissionClientDto submission = request.getSrcSubmission();
		ArrayList<DocumentClientDto> docs = submission.getDocuments();
		// A relation submission takes exactly one new document and no folder.
		if (submission.getDocuments() == null || submission.getDocuments().size() == 0) {
			log.error(	"FhirDocumentSourceHandler._submitRelation: no Doc's found in SourceSubmission" +
						" -> can't make Submission without Document");
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
		}
		if (docs.size() > 1) {
			log.error("FhirDocumentSourceHandler._submitRelation: exact ONE Document must be given !");
			throw new EhrException(EhrExceptionCode.XDSSRC, "ONLY_ONE_DOC_ALLOWED");
		}
		if (submission.getFolder() != null) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_FOLDER_ALLOWED");
		}
		IdentifierDt identifier = getXdsIdentifier(fhirSource, patient);
		XdsAuditParameter auditParameter = createAuditParameter(identifier.getValue(), request);
		log.info("FhirDocumentSourceHandler auditParameter " + (auditParameter != null));
		// The source id is set before submitRelation maps the submission set.
		submission.getSubmissionSet().setSourceId(fhirSource.getSourceID());
		// Posts the new document with its submission set, and supersedes the old document for
		// replacing relations.
		submitRelation(fhirSource,identifier, relation, request, log);
		// clean up submission
		if (submission.getDocuments() != null) {
			for (DocumentClientDto doc : submission.getDocuments()) {
				doc.setBytes(null);
			}
		}
		XdsSrcSubmitRsp rsp = createResponse(patient);
		rsp.setDocumentList(submission.getDocuments());

		return rsp;
	}

	private XdsSrcSubmitRsp createResponse(EhrPatientClientDto pat) {
		// The detail is a fresh default EhrResponseDetail; failures never reach this point because
		// they are thrown.
		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp(pat);
		EhrResponseDetail detail = new EhrResponseDetail();
		rsp.setResponseDetail(detail);
		return rsp;
	}

	private IGenericClient getRecipientFhirClient(FhirSource source, STL log) throws Exception {
		// Recipient-side operations always go to the recipient endpoint URL.
		return getFhirClient(source.getRecipientEndpoint().url(), log);
	}

	private IGenericClient getSupplierFhirClient(FhirSource source, STL log) throws Exception {
		// Patient searches fall back to the recipient endpoint when no supplier endpoint is
		// configured.
		if (source.getSupplierEndpoint() == null) {
			return getFhirClient(source.getRecipientEndpoint().url(), log);
		} else {
			return getFhirClient(source.getSupplierEndpoint().url(), log);
		}
	}

	private IGenericClient getFhirClient(String baseURL, STL log) throws Exception {
		// A new R4 context is built for each client. Version ids are kept in references, and
		// server validation is NEVER, so no capability statement is fetched before the first call.
		FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
		ctx.getParserOptions().setStripVersionsFromReferences(false);
		ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);

		IGenericClient iclient = ctx.newRestfulGenericClient(baseURL);
		// Only the exact value "JSON" selects JSON encoding; null or any other value gives XML.
		if (((XdsSourceEBPCfg) getCfg()).getFormat() != null && ((XdsSourceEBPCfg) getCfg()).getFormat().equals("JSON")) {
			iclient.setEncoding(EncodingEnum.JSON);
		} else {
			iclient.setEncoding(EncodingEnum.XML);
		}
		iclient.setPrettyPrint(true);
		// Request logging errors are printed and swallowed, so they never stop the request.
		// IOExceptions while logging the response propagate to the caller.
		iclient.registerInterceptor(new IClientInterceptor() {

			@Override
			public void interceptResponse(IHttpResponse response) throws IOException {
				logResponse(response,log);
			}

			@Override
			public void interceptRequest(IHttpRequest request) {
				try {
					logRequest(request,log);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});
		return iclient;
	}

	/**
	 * Logs each header name and then each of its values on its own line, followed by the request
	 * URI and body.
	 */
	private void logRequest(IHttpRequest request, STL log) throws FileNotFoundException, IOException {
		Map<String, List<String>> headers = request.getAllHeaders();
		Iterator<String> it = headers.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			List<String> values = headers.get(key);
			log.info(key + ": ");
			for (String value : values) {
				log.info(value + "\n ");
			}
		}
		log.info("query: " + request.getUri());
		log.info("body: " + request.getRequestBodyFromStream());
	}

	/**
	 * Logs response headers and status, then reads the whole body into memory and logs it.
	 */
	private void logResponse(IHttpResponse response, STL log) throws FileNotFoundException, IOException {
		Map<String, List<String>> headers = response.getAllHeaders();
		Iterator<String> it = headers.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			List<String> values = headers.get(key);
			log.info(key + ": ");
			for (String value : values) {
				log.info(value + "\n ");
			}
		}
		log.info("status: " + response.getStatus());

		// Buffering comes before reading so that HAPI can still parse the body after this logging
		// has consumed it.
		response.bufferEntity();
		InputStream in = response.readEntity();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
		// The bytes are decoded with the platform default charset.
		log.info(new String(out.toByteArray()));

	}

	/**
	 * Directory name that FileSystemUtil.createDirAndOrFile combines with a document's loader URI
	 * to find its uploaded content file.
	 */
	public static final String UPL_FILE_DIR = "XdsSrcUploadedFiles";

	private void submitDocument(FhirSource fhirSource, IdentifierDt identifier, XdsSrcSubmitReq request, STL log) throws Exception {

		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);
		Patient patient = getPatient(request);
        // The patient is resolved before any bundle is built, so an unknown patient fails without
        // a server write.
        if (patient == null) {
            patient = queryPatient(getSupplierFhirClient(fhirSource, log), identifier);
        }
		if (patient == null) {
			throw new Exception("Patient resource not found!");
		}
		/*
		 * Build document reference (metadata)
		 */
		Bundle metadataBundle = new Bundle();
		// The bundle is tagged with the MHD comprehensive provide-bundle profile and typed as a
		// transaction, so the server applies all entries together or none of them.
		metadataBundle.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.ProvideBundle");
		metadataBundle.setType(Bundle.BundleType.TRANSACTION);

		List<DocumentItem> xdsDocuments = new ArrayList<>();

		// Mapping
		DocumentMetadataFHIRMapper fhirMapper = new DocumentMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut());

		/*
		 * Go through all documents
		 */
		for (DocumentClientDto documentDto : request.getSrcSubmission().getDocuments()) {
			String fileID = documentDto.getLoaderUri();
			File docFile = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID);
			// Mapping
			DocumentItem xdsDocument = EhrXdsSrcMapper.mapDocument(documentDto);
			// One random UUID links each pair: the DocumentReference fullUrl and URL, the
			// attachment URL "Binary/<uuid>", and the Binary id and URL all use it.
			String documentUUID = UUID.randomUUID().toString();
			xdsDocument.setUUID(documentUUID);
			// Size and hash are computed from the uploaded file so that the metadata matches the
			// Binary content.
			xdsDocument.setSize(docFile.length());
			xdsDocument.setHash(DocumentHashCreator.createHash(docFile));
			xdsDocument.setRepositoryUniqueID("123");
			xdsDocument.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");

			xdsDocuments.add(xdsDocument);

			DocumentReference documentReference = fhirMapper.toDocumentReference(xdsDocument);
			DocumentReference.DocumentReferenceContentComponent content = documentReference.getContentFirstRep();
			content.getAttachment().setUrl("Binary/" + documentUUID);

			Bundle.BundleEntryComponent documentReferenceEntry = metadataBundle.addEntry();
			documentReferenceEntry.setFullUrl("DocumentReference/" + documentUUID);
			documentReferenceEntry.setResource(documentReference);
			Bundle.BundleEntryRequestComponent referenceRequestComponent = new Bundle.BundleEntryRequestComponent();
			referenceRequestComponent.setMethod(Bundle.HTTPVerb.POST);
			referenceRequestComponent.setUrl("DocumentReference/" + documentUUID);
			documentReferenceEntry.setRequest(referenceRequestComponent);

			Binary binary = new Binary();
			binary.setId(documentUUID);
			binary.setContentType(xdsDocument.getMimeType().getMimeType());
			// The whole file is read into memory; the try block closes the stream.
			try (InputStream docIn = new FileInputStream(docFile)) {
				binary.setContent(getBytes(docIn));
			}
			Bundle.BundleEntryComponent binaryEntry = metadataBundle.addEntry();
			binaryEntry.setFullUrl("Binary/" + documentUUID);
			binaryEntry.setResource(binary);
			Bundle.BundleEntryRequestComponent binaryRequestComponent = new Bundle.BundleEntryRequestComponent();
			binaryRequestComponent.setMethod(Bundle.HTTPVerb.POST);
			binaryRequestComponent.setUrl("Binary/" + documentUUID);
			binaryEntry.setRequest(binaryRequestComponent);

			// remove tmp file
			docFile.delete();
		}
		/*
		 * Finally put the folder and the submission set together
		 */
		FolderItem xdsFolder = EhrXdsSrcMapper.mapFolder(request.getSrcSubmission().getFolder());
		// Without a folder in the request no List for a folder is added.
		if (xdsFolder == null) {

		} else if (request.getSrcSubmission().getFolder().isCreateFolderBooleanValue()) {
			// A created folder gets a new UUID and lists only the documents of this submission,
			// posted as "List/<uuid>".
			String folderUUID = UUID.randomUUID().toString();
			xdsFolder.setUUID(folderUUID);
			xdsFolder.setFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");

			ListResource folderList = new FolderMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut()).toListResource(xdsFolder, xdsDocuments);
			Bundle.BundleEntryComponent folderListEntry = metadataBundle.addEntry();
			folderListEntry.setFullUrl("List/" + folderUUID);
			folderListEntry.setResource(folderList);
			Bundle.BundleEntryRequestComponent folderListRequestComponent = new Bundle.BundleEntryRequestComponent();
			folderListRequestComponent.setMethod(Bundle.HTTPVerb.POST);
			folderListRequestComponent.setUrl("List/" + folderUUID);
			folderListEntry.setRequest(folderListRequestComponent);

		} else {
			/*
			 * without new documents nothing is submitted
			 */
			if (xdsDocuments.isEmpty()) return;

			// For an existing folder the new documents are appended to its known documents, and
			// the whole List is PUT at the folder's logical id.
			xdsFolder.getDocuments().addAll(xdsDocuments);
			ListResource folderList = new FolderMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut()).toListResource(xdsFolder, xdsFolder.getDocuments());
			Bundle.BundleEntryComponent folderListEntry = metadataBundle.addEntry();
			folderListEntry.setFullUrl(xdsFolder.getLogicalID());
			folderListEntry.setResource(folderList);
			Bundle.BundleEntryRequestComponent folderListRequestComponent = new Bundle.BundleEntryRequestComponent();
			folderListRequestComponent.setMethod(Bundle.HTTPVerb.PUT);
			folderListRequestComponent.setUrl(xdsFolder.getLogicalID());
			folderListEntry.setRequest(folderListRequestComponent);
		}

		// The submission set gets a fresh UUID and the current time, and references the documents
		// and the folder, which may be null.
		SubmissionSetItem xdsSubmissionSet = EhrXdsSrcMapper.mapSubSet(request.getSrcSubmission().getSubmissionSet());
		String submissionSetUUID = UUID.randomUUID().toString();
		xdsSubmissionSet.setUUID(submissionSetUUID);
		xdsSubmissionSet.setSubmissionTime(new GregorianCalendar());
		ListResource submissionList = new SubmissionMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut()).toListResource(xdsSubmissionSet, xdsDocuments, xdsFolder);
		Bundle.BundleEntryComponent submissionListEntry = metadataBundle.addEntry();
		submissionListEntry.setFullUrl("List/" + submissionSetUUID);
		submissionListEntry.setResource(submissionList);
		Bundle.BundleEntryRequestComponent submissionListRequestComponent = new Bundle.BundleEntryRequestComponent();
		submissionListRequestComponent.setMethod(Bundle.HTTPVerb.POST);
		submissionListRequestComponent.setUrl("List/" + submissionSetUUID);
		submissionListEntry.setRequest(submissionListRequestComponent);

		// HAPI throws on an error status, so a rejected transaction surfaces as an exception from
		// the calling operation.
		Bundle resp = iclient
				.transaction()
				.withBundle(metadataBundle)
				.execute();
	}



 	private void submitRelation(FhirSource fhirSource,
								IdentifierDt identifier,
								String relation,
								XdsSrcApRpReq request,
								STL log) throws Exception {

		// The new document is the only submission document, which _submitRelation has already
		// checked; the old document supplies the parent id and references.
		DocumentClientDto oldDoc = request.getOldDocument();
		DocumentClientDto newDoc =request.getSrcSubmission().getDocuments().get(0);
		IGenericClient iclient = getRecipientFhirClient(fhirSource, log);
		Patient patient = getPatient(request);
		if (patient == null) {
			patient = queryPatient(getSupplierFhirClient(fhirSource, log), identifier);
		}
		if (patient == null) {
			throw new Exception("Patient resource not found!");
		}

		/*
		 * Build document reference (metadata)
		 */
		Bundle metadataBundle = new Bundle();
		metadataBundle.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.ProvideBundle");
		metadataBundle.setType(Bundle.BundleType.TRANSACTION);
		// Every ownDocument_setId reference of the old document is appended to the new document's
		// list, which is created when it is null.
		List<String> referecedIdList = oldDoc.getReferenceIdList();
		if (referecedIdList != null) {
			for (String referecedId : referecedIdList) {
				if (referecedId.contains("urn:elga:iti:xds:2014:ownDocument_setId")) {
					ArrayList<String> newReferecedIdList=newDoc.getReferenceIdList();
					if (newReferecedIdList == null) {
						newReferecedIdList= new ArrayList<>();
					}
					newReferecedIdList.add(referecedId);
					newDoc.setReferenceIdList(newReferecedIdList);
				}
			}
		}
		// Parent id and relation type are set on the new document before it is mapped below.
		newDoc.setParentDocumentId(oldDoc.getLogicalId());
		newDoc.setParentDocumentRelationShip(relation);
		String fileID = newDoc.getLoaderUri();
		// The uploaded file is located the same way as in submitDocument.
		File docFile = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID);
		List<DocumentItem> xdsDocuments = new ArrayList<>();
		// Mapping
		DocumentItem xdsDocument = EhrXdsSrcMapper.mapDocument(newDoc);
		// As in submitDocument, one UUID ties the DocumentReference, the attachment URL and the
		// Binary together.
		String documentUUID = UUID.randomUUID().toString();
		xdsDocument.setUUID(documentUUID);
		xdsDocument.setSize(docFile.length());
		xdsDocument.setHash(DocumentHashCreator.createHash(docFile));
		xdsDocument.setRepositoryUniqueID("123");
		xdsDocument.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		xdsDocuments.add(xdsDocument);
		// Mapping
		DocumentMetadataFHIRMapper fhirMapper = new DocumentMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut());
		DocumentReference documentReference = fhirMapper.toDocumentReference(xdsDocument);
		DocumentReference.DocumentReferenceContentComponent content = documentReference.getContentFirstRep();
		content.getAttachment().setUrl("Binary/" + documentUUID);
		Bundle.BundleEntryComponent documentReferenceEntry = metadataBundle.addEntry();
		documentReferenceEntry.setFullUrl("DocumentReference/" + documentUUID);
		documentReferenceEntry.setResource(documentReference);
		Bundle.BundleEntryRequestComponent referenceRequestComponent = new Bundle.BundleEntryRequestComponent();
		referenceRequestComponent.setMethod(Bundle.HTTPVerb.POST);
		referenceRequestComponent.setUrl("DocumentReference/" + documentUUID);
		documentReferenceEntry.setRequest(referenceRequestComponent);
		Binary binary = new Binary();
		binary.setId(documentUUID);
		binary.setContentType(xdsDocument.getMimeType().getMimeType());
		try (InputStream docIn = new FileInputStream(docFile)) {
			binary.setContent(getBytes(docIn));
		}
		Bundle.BundleEntryComponent binaryEntry = metadataBundle.addEntry();
		binaryEntry.setFullUrl("Binary/" + documentUUID);
		binaryEntry.setResource(binary);
		Bundle.BundleEntryRequestComponent binaryRequestComponent = new Bundle.BundleEntryRequestComponent();
		binaryRequestComponent.setMethod(Bundle.HTTPVerb.POST);
		binaryRequestComponent.setUrl("Binary/" + documentUUID);
		binaryEntry.setRequest(binaryRequestComponent);

		// remove tmp file
		docFile.delete();
		/*
		 * Finally put  the submission set together
		 */
		SubmissionSetItem xdsSubmissionSet = EhrXdsSrcMapper.mapSubSet(request.getSrcSubmission().getSubmissionSet());
		String submissionSetUUID = UUID.randomUUID().toString();
		xdsSubmissionSet.setUUID(submissionSetUUID);
		xdsSubmissionSet.setSubmissionTime(new GregorianCalendar());
		// The submission set references only the new document and no folder.
		ListResource submissionList = new SubmissionMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut()).toListResource(xdsSubmissionSet, xdsDocuments, null);
		Bundle.BundleEntryComponent submissionListEntry = metadataBundle.addEntry();
		submissionListEntry.setFullUrl("List/" + submissionSetUUID);
		submissionListEntry.setResource(submissionList);
		Bundle.BundleEntryRequestComponent submissionListRequestComponent = new Bundle.BundleEntryRequestComponent();
		submissionListRequestComponent.setMethod(Bundle.HTTPVerb.POST);
		submissionListRequestComponent.setUrl("List/" + submissionSetUUID);
		submissionListEntry.setRequest(submissionListRequestComponent);
		Bundle resp = iclient
				.transaction()
				.withBundle(metadataBundle)
				.execute();
		// Superseding runs as a separate call after the transaction, so if it fails the new
		// document already exists on the server.
		if (relation.equals("RPLC") || relation.equals("XFRM_RPLC")) {
			String	patch =
					"[" +
							"{" +
							"\"op\":\"replace\"," +
							"\"path\":\"/status\"," +
							"\"value\":\"superseded\"" +
							"}" +
							"]";
			iclient
					.patch()
					.withBody(patch)
					.withId(new IdType(oldDoc.getLogicalId()))
					.execute();
		}
	}






	private void update(FhirSource fhirSource,
                		IdentifierDt identifier,
                		XdsSrcUpdateRq request,
                		STL log) throws Exception {

	    IGenericClient iclient = getRecipientFhirClient(fhirSource, log);
		Patient patient = getPatient(request);
        if (patient == null) {
            patient = queryPatient(getSupplierFhirClient(fhirSource, log), identifier);
        }
		if (patient == null) {
			throw new Exception("Patient resource not found!");
		}
		// Build document reference (metadata)
		Bundle metadataBundle = new Bundle();
		metadataBundle.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.ProvideBundle");
		metadataBundle.setType(Bundle.BundleType.TRANSACTION);

		List<DocumentItem> xdsDocuments = new ArrayList<>();
		FolderItem xdsFolder = null;
		IBaseResource updateResource=null;

        // A document takes precedence; the folder is updated only when no document is given.
        if (request.getDocument() != null) {

            DocumentItem xdsDocument = EhrXdsSrcMapper.mapDocument(request.getDocument());
            xdsDocument.setUUID(UUID.randomUUID().toString());

            xdsDocuments.add(xdsDocument);

            DocumentMetadataFHIRMapper fhirMapper = new DocumentMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut());
            DocumentReference documentReference = fhirMapper.toDocumentReference(xdsDocument);

            // The resource is PUT at its logical id with return=representation, so the server's
            // stored copy, including its new version id, comes back.
            MethodOutcome outcome = (MethodOutcome) iclient
                    .update()
                    .resource(documentReference)
                    .withId((new IdType(xdsDocument.getLogicalID())))
                    .prefer(PreferReturnEnum.REPRESENTATION)
                    .execute();
            FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
            System.out.println(ctx.newJsonParser().encodeResourceToString(outcome.getResource()));
            updateResource = outcome.getResource();
        } else if (request.getFolder() != null) {

            xdsFolder = EhrXdsSrcMapper.mapFolder(request.getFolder());
            xdsFolder.setUUID(UUID.randomUUID().toString());
            ListResource folderList = new FolderMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut()).toListResource(xdsFolder, xdsFolder.getDocuments());

        	MethodOutcome outcome = (MethodOutcome) iclient
                    .update()
                    .resource(folderList)
                    .withId((new IdType(xdsFolder.getLogicalID())))
                    .prefer(PreferReturnEnum.REPRESENTATION)
                    .execute();
            FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
            System.out.println(ctx.newJsonParser().encodeResourceToString(outcome.getResource()));
            updateResource = outcome.getResource();
        }


		// The submission set gets a new unique id, UUID and time, and is mapped without documents
		// or folder; its one entry is added just below.
		SubmissionSetItem xdsSubmissionSet = EhrXdsSrcMapper.mapSubSet(request.getSubmission());
		String submissionSetUUID = UUID.randomUUID().toString();
		xdsSubmissionSet.setUniqueID(xdsSubmissionSet.createUniqueID()); // new uniqueID
		xdsSubmissionSet.setUUID(submissionSetUUID);
		xdsSubmissionSet.setSubmissionTime(new GregorianCalendar());
		ListResource submissionList = new SubmissionMetadataFHIRMapper(identifier.getSystem(), null, null, null, patient, new STLSysOut()).toListResource(xdsSubmissionSet, null, null);

		// reference the updated resource
		(submissionList.addEntry()).setItem(new Reference((IAnyResource) updateResource));

    	// These options change the client's own context so that the version in List.entry
    	// references is kept when the submission set is encoded, pointing at the exact updated
    	// version.
    	FhirContext ctx = iclient.getFhirContext();
    	ctx.getParserOptions().setDontStripVersionsFromReferencesAtPaths("List.entry");
    	ctx.getParserOptions().setStripVersionsFromReferences(false);
		iclient.create().resource(submissionList).execute();
	}

	/**
	 * Returns null unless the patient logical id starts with "http"; callers then search by
	 * identifier.
	 */
	private Patient getPatient(XdsSrcBaseRq request) throws Exception {
		Patient patient = null;
	    if(request.getPatient()!=null && request.getPatient().getLogicalId()!=null && request.getPatient().getLogicalId().startsWith("http")){
	        FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
	        ctx.getRestfulClientFactory().setServerValidationMode(ServerValidationModeEnum.NEVER);
            String patientResourceURL = request.getPatient().getLogicalId();
    		// The format parameter is joined with "&" when the URL already has a query and with
    		// "?" otherwise.
    		if (patientResourceURL.contains("?")){
                patientResourceURL+="&_format=json";
            } else {
                patientResourceURL+="?_format=json";
            }
    		// The patient is read with a plain URL stream, so it bypasses the client's logging
    		// interceptor and encoding settings.
    		try (InputStream patientIn = new URL(patientResourceURL).openStream()) {
    			patient = (Patient) ctx.newJsonParser().parseResource(patientIn);
    		}
    		// The id base is set to the URL that was fetched, including the added format
    		// parameter.
    		patient.setIdBase(patientResourceURL);
        }
		return patient;
	}

    private Patient queryPatient(IGenericClient iclient, IdentifierDt identifier) throws Exception {

        Bundle bundlePatientReference = null;
        try {
            // Searches Patient by identifier token "system|value"; runtime errors from the client
            // are wrapped in a checked exception.
            bundlePatientReference = (Bundle) iclient
                    .search()
                    .forResource(Patient.class)
                    .where(new TokenClientParam("identifier").exactly().systemAndIdentifier(identifier.getSystem(), identifier.getValue()))
                    .returnBundle(Bundle.class)
                    .execute();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new Exception("PDQm query for patient failed!",e);
        }
        if (bundlePatientReference == null) {
            throw new Exception("PDQm  returned no patient bundle for 'identifier' system:" +identifier.getSystem()+ " value:" + identifier.getValue() + "!");
        }
        List<Patient> patients = FhirUtil.getPatients(bundlePatientReference);
        // Exactly one matching patient is required; zero or several hits throw and name the
        // identifier.
        if (patients.size() == 0) {
            throw new Exception("PDQm returned no patient for 'identifier' system: " +identifier.getSystem()+ " value: " + identifier.getValue() + "!");
        }
        if (patients.size() > 1) {
            throw new Exception("PDQm returned more then 1 patient for 'identifier' system: " +identifier.getSystem()+ " value: " + identifier.getValue() + "!");
        }
        return patients.get(0);
    }

    private IdentifierDt getXdsIdentifier(FhirSource fhirSource, EhrPatientClientDto patient) throws CodeSystemException {
		IdentifierDt  identifier = null;
	    Domain localXdsDomain = fhirSource.getXdsDomain();
		ArrayList<EhrPIDClientDto> pids = patient.getPid();
		// Keeps the last PID whose assigning authority equals the source's XDS domain, with system
		// "urn:oid:" plus that authority, so authority "1.2.3" gives "urn:oid:1.2.3". Returns null
		// when none match.
		for (EhrPIDClientDto pid : pids) {
			if (pid.getDomain().getAuthUniversalID().equals(localXdsDomain.domain())) {
				identifier=  new IdentifierDt("urn:oid:" + pid.getDomain().getAuthUniversalID(), pid.getPatientID());
			}
		}
		return identifier;
	}

	/**
	 * Reads the stream to its end in 64 KiB chunks without closing it; callers close it in
	 * try-with-resources.
	 */
	private byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
		return out.toByteArray();
	}

}
