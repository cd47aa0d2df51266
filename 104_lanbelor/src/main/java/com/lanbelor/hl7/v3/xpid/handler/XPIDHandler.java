/*
 * Handles a duplicates-resolved patient merge by moving registry document metadata from the
 * previous patient identity to the new one. execute checks the message type and takes the
 * identifiers an earlier parsing step cached. It queries approved documents under the new
 * identifier and approved or deprecated ones under the previous identifier, then pairs them by
 * logical id. Each stored hash is checked against a recomputation under the previous identifier
 * and rewritten in memory. One non-versioning ITI-57 update per set is then sent, unless
 * simulation mode is on, and a success acknowledgement becomes the SOAP response.
 */
package com.lanbelor.hl7.v3.xpid.handler;

import com.google.common.hash.Hashing;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.exception.info.SExceptionInfoXPID;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.hl7.v3.define.HL7V3MessageID;
import com.lanbelor.hl7.v3.handler.HL7Handler;
import com.lanbelor.hl7.v3.xpid.parser.DuplicatesResolvedACKCreator;
import com.lanbelor.hl7.v3.xpid.parser.IdHolder;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xds.util.ElgaHashUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class XPIDHandler extends HL7Handler {

	/**
	 * filterDocs and matchDocs compare only the first element of a status array; queryDocs passes
	 * the whole array to the registry query as its status filter.
	 */
	private static final String[] DOC_STAT_APPR = { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" };

	private static final String[] DOC_STAT_DEPR = { "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" };

	private static final String[] DOC_STAT_APPR_DEPR = { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" };

	/**
	 * Replacement hash that checkAndCorrectElgaHash writes to every old document. It is computed
	 * once, when the class initialises, from a constant string in the configured charset, so all
	 * old documents receive the same value.
	 */
	private static final String OLDDOC_ELGAHASH = Hashing.murmur3_128(873826393).hashBytes("xpid_merged_doc".getBytes(SSysCfgImpl.instance().getEncodingCharset())).toString();

	/**
	 * Passed to every hash computation. Stays null when the configuration lacks it and
	 * requireRefIdIdentifierType is false.
	 */
	private String refIdIdentifierType = null;

	/**
	 * When true, updateDocs builds and traces the ITI-57 messages but does not send them;
	 * classLoaded rejects this setting on a production configuration.
	 */
	private boolean simulationMode = false;

	/**
	 * Stays null unless classLoaded sets it; the endpoint helpers then fall back to the local
	 * community registry.
	 */
	private WSE registryWSEUpdate;

	private WSE registryWSEQuery;

	/**
	 * When false, a missing refIdIdentifierType entry leaves the field null instead of failing
	 * classLoaded.
	 */
	protected boolean requireRefIdIdentifierType = true;

	protected boolean requireRegistryWSEs = true;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Resolved through the handler's configuration hierarchy; null means no entry at any
		// level.
		CodeObject cob = handler().filter().resolveHierarchical("refIdIdentifierType");
		if (cob == null && requireRefIdIdentifierType) {
			throw new CodeSystemException("NO refIdIdentifierType found for: " + handler().buildCfgHierarchyInfo());
		}
		if (cob != null) {
			this.refIdIdentifierType = cob.getValue();
		}
		this.simulationMode = handler().getAttrValBool("simulationMode", false);
		// Loading fails so that a production system never runs with registry updates suppressed.
		if (this.simulationMode && handler().susiCfg().isProduction()) {
			throw new CodeSystemException("simulationMode=TRUE AND isProduction=TRUE: " + handler().buildCfgHierarchyInfo());
		}
		if (this.requireRegistryWSEs) {
			// The update endpoint comes from the configuration key registryWSEStorno, the query
			// endpoint from registryWSEQuery.
			this.registryWSEUpdate = handler().filter().wsEndoint("registryWSEStorno");
			this.registryWSEQuery = handler().filter().wsEndoint("registryWSEQuery");
		}
	}

	private XdsB12Endpoint registryWSEQuery(SusiTransactionInstance trans) throws SException {
		// Each call builds a new endpoint with security assertion elements taken from the given
		// transaction, so endpoints are not shared across transactions.
		WSE wse = this.registryWSEQuery != null ? this.registryWSEQuery : this.localCommunityNN().xdsRegistryWSE();
		return new XdsB12Endpoint(wse, SusiSoapSecurityTransaction.assertionElements4WSE(wse, trans));
	}

	private XdsB12Endpoint registryWSEUpdate(SusiTransactionInstance trans) throws SException {
		WSE wse = this.registryWSEUpdate != null ? this.registryWSEUpdate : this.localCommunityNN().xdsRegistryWSE();
		return new XdsB12Endpoint(wse, SusiSoapSecurityTransaction.assertionElements4WSE(wse, trans));
	}

	protected void checkIsMerge(SusiSoapTransactionInstance trans) throws SException {
		// Only merge (duplicates resolved) messages are handled; any other type fails before any
		// registry query is made.
		if (!this.isPIXMergeAction(trans)) {
			throw new SException(SExceptionInfoXPID.NO_MRG_MSG, "found message not beeing of type '" + HL7V3MessageID.ITI44_PIX_DUPLICATE_RESOLVED.id() + "'", handler().buildCfgHierarchyInfo());
		}
	}

	protected IdHolder idHolder(SusiSoapTransactionInstance trans) throws SException {
		// An earlier handler in the same transaction must have cached the holder under this key;
		// otherwise processing stops here.
		IdHolder idh = (IdHolder) trans.data().getCachedObject("XpidIDHolder");
		if (idh == null) {
			throw new SException(SExceptionInfoXPID.UnexpectedError, "no XpidIdHolder cache object found - no XPIDParsingHandler used?",
					handler().buildCfgHierarchyInfo());
		}
		return idh;
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		this.checkIsMerge(trans);
		STLSoap stl = trans.stl();
		IdHolder idh = this.idHolder(trans);
		// Both queries throw when they find no qualifying documents, so the sets passed on are
		// never empty, which submissionSetMetadata requires.
		XdsDocs newDocs = this.queryAndFilterNewDocs(idh, trans);
		XdsDocs oldDocs = this.queryAndFilterOldDocs(idh, trans);
		// Keeps only the new documents whose logical id equals an old document's id, and throws
		// unless that count equals the number of old documents.
		newDocs = this.matchLID(newDocs, oldDocs, stl);
		// Each hash is checked against a recomputation that assumes the previous identifier and
		// approved status. A mismatch aborts before anything is sent, because hashes are only
		// changed in memory at this point.
		for (XdsDoc xdsDoc : oldDocs) {
			this.checkAndCorrectElgaHash(xdsDoc, idh.getPrevXPID(), DOC_STAT_APPR, true, trans);
		}
		for (XdsDoc xdsDoc : newDocs) {
			this.checkAndCorrectElgaHash(xdsDoc, idh.getPrevXPID(), DOC_STAT_APPR, false, trans);
		}
		// New documents are updated before old ones. If the first update fails, the old documents
		// keep their registry flags and hashes.
		this.updateDocs(newDocs, false, trans);
		this.updateDocs(oldDocs, true, trans);
		// Reached only after both updates succeed, or after both are skipped in simulation mode.
		this.setXPIDSuccessACK(trans);
		return HandlerTerminationCondition.CONTINUE;
	}

	protected void setXPIDSuccessACK(SusiSoapTransactionInstance trans) throws SException {
		try {
			// Any failure here, including a missing id holder, is wrapped as
			// UNABLE_TO_CREATE_XPID_SUCCESS_RSP.
			Document outBound = DuplicatesResolvedACKCreator.createSuccessAcknowledgement(this.idHolder(trans));
			trans.data().createSetSoapRsp(outBound.getDocumentElement(), trans.stl());
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoXPID.UNABLE_TO_CREATE_XPID_SUCCESS_RSP, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Builds the submission set only from the first document: its patient id, its first author
	 * institution and its type code. Callers must pass at least one document, and every document
	 * in one update shares this metadata.
	 */
	private SubmissionSetMetadata submissionSetMetadata(String comment, XdsDocs docs, STL stl) throws SException {
		SubmissionSetMetadata subSet = new SubmissionSetMetadata();
		// Source id comes from the handler attribute XdsSourceID, with a fixed default when it is
		// absent.
		subSet.setSourceID(this.handler().getAttrVal("XdsSourceID", "Acme.XPID.Source"));
		subSet.setPatientID(((String) XdsDoc.T_PatId.read((XdsObjBase) docs.get(0), true).value()));
		stl.trace("add patientID '" + subSet.getPatientID() + "' from document");
		subSet.setSubmissionTime(subSet.createDateTime());
		subSet.setUniqueID(subSet.createUniqueID());
		subSet.setDescription(comment);
		subSet.setName(comment);
		List<String> author = new ArrayList<String>();
		author.add(((List<String>) XdsDoc.T_AuthorInstitution.read((XdsObjBase) docs.get(0), true).value()).get(0));
		subSet.setAuthor(new ArrayList<AuthorMetadata>());
		subSet.getAuthor().add(new AuthorMetadata(author, null, null));
		stl.trace("add author '" + author + "' from document");
		try {
			// The type code is read three times to get its node representation, value and schemas.
			// A failure in this block is wrapped as UnableToReadMetadataAttribute.
			String code = XdsDoc.T_TypeCode.read((XdsObjBase) docs.get(0), true).getNodeRepresentation();
			String value = XdsDoc.T_TypeCode.read((XdsObjBase) docs.get(0), true).getValue();
			List<String> schema = XdsDoc.T_TypeCode.read((XdsObjBase) docs.get(0), true).getSchemas();
			stl.trace("add typeCode '" + code + "/" + value + "/" + schema + "' from document");
			subSet.setContentTypeCode(new IHEClassification(code, value, schema));
			return subSet;
		}
		catch (Exception e1) {
			throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e1.getMessage(), this.handler().buildCfgHierarchyInfo(), e1);
		}
	}

	/**
	 * Sends one ITI-57 availability-status update per document, setting it to deprecated, and
	 * stops at the first failure. Documents already processed stay deprecated.
	 */
	protected void invalidateDocs(XdsDocs docs, SusiSoapTransactionInstance trans) throws SException {
		trans.stl().debug("having '" + docs.size() + "' to invalidate");
		// Each startPart is paired with stopActPart in the finally block, so the log part is
		// closed even when an update fails.
		trans.stl().startPart(this.getClass(), "invalidateDocs");
		try {
			for (XdsDoc doc : docs) {
				MetadataUpdateCreator mduc = new MetadataUpdateCreator();
				// set the document's availability status to deprecated via ITI-57
				DocumentItem item = new DocumentItem((String) doc.getId().value());
				item.setDocumentStatus((String) XdsDoc.T_Status.read(doc, true).value());
				Document iti57 = mduc.createUpdateAvailabilityStatus(item, "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated",
						this.submissionSetMetadata("XPID storno documents", docs, trans.stl()));
				trans.stl().trace(
						new STLXmlDocContent(iti57, "ITI-57 Update Document Set (Trigger Event 'AvailabilityStatusUpdate' storno)"));
				try {
					SOAPMessage soapRsp = new XdsUpdateRequest().updateDocumentSet(iti57, this.registryWSEUpdate(trans), trans.stl());
					XdsStatusParser p = new XdsStatusParser(trans.data().soapBody(soapRsp), trans.stl());
					this.checkXdsStatus(p, trans);
				}
				catch (Exception e) {
					e.printStackTrace();
					// SExceptions, including the one checkXdsStatus throws, pass through
					// unchanged. Other exceptions are wrapped with the configuration info of the
					// handler currently executing.
					if (e instanceof SException) {
						throw (SException) e;
					}
					else {
						throw new SException(SExceptionInfoXDS.UpdateDocumentException, e.getMessage(),
								trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
					}
				}
			}
		}
		finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * Sends one ITI-57 non-versioning update for the whole set. It carries each document's id,
	 * hash and flag as checkAndCorrectElgaHash left them in memory.
	 */
	private void updateDocs(XdsDocs docs, boolean oldDocs, SusiSoapTransactionInstance trans) throws SException { // ITI-57
		STLSoap stl = trans.stl();
		MetadataUpdateCreator mduc = new MetadataUpdateCreator();
		XdsUpdateRequest xdsUpdater = new XdsUpdateRequest();
		String comment = null;
		if (oldDocs) {
			comment = "XPID update ELGA Flag";
		}
		else {
			comment = "XPID update ELGA Hash";
		}
		// Old and new sets differ only in the submission set's name and description.
		SubmissionSetMetadata subSet = this.submissionSetMetadata(comment, docs, trans.stl());
		try {
			// One row per document in list order, each {uuid, elgaHash, elgaFlag}; for example,
			// two documents give a 2x3 array.
			String[][] docElgaDatas = new String[docs.size()][];
			for (int i = 0; i < docs.size(); i++) {
				XdsDoc doc = (XdsDoc) docs.get(i);
				stl.trace(new STLContentObjToString(doc, "Document for " + comment));
				String uuid = (String) doc.getValue(XdsDoc.T_ID).value();
				String elgaHash = (String) doc.getValue(XdsDoc.T_ElgaHash).value();
				String elgaFlag = (String) doc.getValue(XdsDoc.T_ElgaFlag).value();
				docElgaDatas[i] = new String[] { uuid, elgaHash, elgaFlag };
			}
			Document iti57 = mduc.createNonVersioningUpdate(docElgaDatas, subSet);
			stl.trace(new STLXmlDocContent(iti57, "ITI-57 Update Document Set (Trigger Event 'NonVersioningUpdate')"));
			if (!this.simulationMode) { // send ITI-57
				SOAPMessage soapRsp = xdsUpdater.updateDocumentSet(iti57, this.registryWSEUpdate(trans), stl);
				// A failed registry status turns into a thrown SException in checkXdsStatus, which
				// the catch below rethrows unchanged.
				this.checkXdsStatus(new XdsStatusParser(soapRsp.getSOAPBody(), stl), trans);
			}
			else {
				stl.warn("XPIDHandler.uodateDocs: simulationMode active --> don't send ITI-57");
			}
		}
		catch (Exception e) {
			// Non-SException failures, such as SOAP errors, become XDS_UPDATE_ERROR.
			if (e instanceof SException) {
				throw (SException) e;
			}
			else {
				throw new SException(SExceptionInfoXPID.XDS_UPDATE_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
		}
	}

	/**
	 * On a failed registry response, every error except the last is attached to the transaction
	 * and the last is thrown. The attached errors are partial exceptions when the response reports
	 * partial success, plain exceptions otherwise. With three errors, the first two are added and
	 * the third is thrown.
	 */
	private void checkXdsStatus(XdsStatusParser p, SusiSoapTransactionInstance trans) throws SException {
		if (!p.success()) {
			List<SException> errors = p.registryErrors();
			for (int i = 0; i < (errors.size() - 1); i++) {
				SException ex = errors.get(i);
				if (p.partialSuccess()) {
					trans.addPartialException(ex);
				}
				else {
					trans.addException(ex);
				}
			}
			// the last error is thrown, all others are added to the transaction
			throw errors.get(errors.size() - 1);
		}
	}

	/**
	 * Compares every old document's id with every new document's logical id in a nested loop. For
	 * example, old documents A and B and new documents with logical ids A, B and C return the A
	 * and B documents. If only A matched, 1 versus 2 raises LINKCHANGE_WRONG_CNT.
	 */
	private XdsDocs matchLID(XdsDocs newDocs, XdsDocs oldDocs, STLSoap stl) throws SException {
		XdsDocs lidMatchNewDocs = new XdsDocs(null);
		String oldDocLID = null;
		String newDocLID = null;
		try {
			for (XdsDoc oldDoc : oldDocs) {
				oldDocLID = (String) (oldDoc.getId().value());
				stl.debug("XPIDHandler.matchLID: oldDocUUID '" + oldDocLID + "'");
				for (XdsDoc newDoc : newDocs) {
					newDocLID = (String) (newDoc.getLid().value());
					if (oldDocLID.equals(newDocLID)) {
						stl.debug("XPIDHandler.matchLID: newDocLID '" + newDocLID + "' matches oldDocUUID");
						lidMatchNewDocs.add(newDoc);
					}
					else {
						stl.debug("XPIDHandler.matchLID: newDocLID '" + newDocLID + "' NOT matches oldDocUUID");
					}
				}
			}
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoXPID.XPID_PROC_FAILED, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		String countCompare = "lidMatchNewDocsCnt: '" + lidMatchNewDocs.size() + "', oldDocsCnt: '" + oldDocs.size() + "'";
		if (lidMatchNewDocs.size() != oldDocs.size()) {
			stl.error("XPIDHandler.matchLID: " + countCompare + " --> NO COUNTMATCH !!!");
			throw new SException(SExceptionInfoXPID.LINKCHANGE_WRONG_CNT, countCompare + "", handler().buildCfgHierarchyInfo());
		}
		stl.info("XPIDHandler.matchLID: " + countCompare + " --> COUNTMATCH !!!");
		return lidMatchNewDocs;
	}

	/**
	 * Queries approved documents under the new identifier, then keeps those whose source patient
	 * id and status match. Either step throws when nothing is left.
	 */
	protected XdsDocs queryAndFilterNewDocs(IdHolder idh, SusiSoapTransactionInstance trans) throws SException {
		STLSoap stl = trans.stl();
		stl.info("XPIDHandler.queryAndFilterNewDocs: with newXPID: '" + idh.getNewXPID() + "' and status: '"
				+ Arrays.deepToString(DOC_STAT_APPR) + "'");
		XdsDocs newDocs = this.queryDocs(idh.getNewXPID(), DOC_STAT_APPR, SExceptionInfoXPID.NO_DOC_FOR_NEWXPID, true, trans);
		stl.info("XPIDHandler.queryAndFilterNewDocs: found: '" + newDocs.size() + "' docs");
		XdsDocs filteredDocs = this.filterDocs(newDocs, idh.getSrcPatId(), DOC_STAT_APPR, SExceptionInfoXPID.NO_DOC_FOR_LOCPATID,
				true, stl);
		stl.info("XPIDHandler.queryAndFilterNewDocs: filter with srcPatId: '" + idh.getSrcPatId() + "' -->  '"
				+ filteredDocs.size() + "' docs left.");
		return filteredDocs;
	}

	/**
	 * Unlike the other query methods, empty results do not throw here. The query runs with its
	 * no-documents error disabled and filterDocs gets no exception info. Each empty case is handed
	 * to SExceptionInfoXDS.process, and the possibly empty set is returned.
	 */
	protected XdsDocs queryAndFilterDocsForStorno(IdHolder idh, SusiSoapTransactionInstance trans) throws SException {
		STLSoap stl = trans.stl();
		stl.startPart(this.getClass(), "queryAndFilterDocsForStorno");
		try {
			stl.info("XPIDHandler.queryAndFilterDocsForStorno: with oldXPID: '" + idh.getPrevXPID() + "' and status: '"
					+ Arrays.deepToString(DOC_STAT_APPR) + "'");
			XdsDocs docs2Upd = this.queryDocs(idh.getNewXPID(), DOC_STAT_APPR, SExceptionInfoXPID.NO_DOC_FOR_NEWXPID,
					false, trans);
			stl.info("XPIDHandler.queryAndFilterDocsForStorno: found: '" + docs2Upd.size() + "' docs");
			if (docs2Upd.size() == 0) {
				SExceptionInfoXDS.process(
						new SException(SExceptionInfoXDS.NoDocsToInvalidateFoundInReg, this.handler().buildCfgHierarchyInfo()),
						stl);
				return docs2Upd;
			}
			XdsDocs filteredDocs = this.filterDocs(docs2Upd, idh.getSrcPatId(), DOC_STAT_APPR, null, true, stl);
			stl.info("XPIDHandler.queryAndFilterDocsForStorno: filter with srcPatId: '" + idh.getSrcPatId() + "' -->  '"
					+ filteredDocs.size() + "' docs left.");
			if (filteredDocs.size() == 0) {
				SExceptionInfoXDS.process(
						new SException(SExceptionInfoXDS.NoDocsToInvalidateFoundForSrcPidInReg, this.handler().buildCfgHierarchyInfo()),
						stl);
			}
			return filteredDocs;
		}
		finally {
			stl.stopActPart();
		}
	}

	/**
	 * Queries approved and deprecated documents under the previous identifier, then applies three
	 * checks. At least one must be deprecated, none with the source patient id may still be
	 * approved, and at least one with it must be deprecated. Only that last set is returned.
	 */
	private XdsDocs queryAndFilterOldDocs(IdHolder idh, SusiSoapTransactionInstance trans) throws SException {
		STLSoap stl = trans.stl();
		stl.info("XPIDHandler.queryAndFilterOldDocs: with prevXPID: '" + idh.getPrevXPID() + "' and status: '"
				+ Arrays.deepToString(DOC_STAT_APPR_DEPR) + "'");
		XdsDocs oldDocs = this.queryDocs(idh.getPrevXPID(), DOC_STAT_APPR_DEPR, SExceptionInfoXPID.NO_DOC_FOR_PREVXPID, true, trans);
		stl.info("XPIDHandler.queryAndFilterOldDocs: found: '" + oldDocs.size() + "' docs");
		stl.info("XPIDHandler.queryAndFilterOldDocs: match for: '" + Arrays.deepToString(DOC_STAT_DEPR) + "' docs");
		this.matchDocs(oldDocs, DOC_STAT_DEPR, SExceptionInfoXPID.NO_DOC_FOR_PREVXPID, true, stl);
		II srcPatId = null;
		SExceptionInfoXPID sex = null;
		// A link change matches on the plain source patient id. Otherwise the subsumed source
		// patient id is used, with its own error info.
		if (idh.isLinkChange()) {
			srcPatId = idh.getSrcPatId();
			sex = SExceptionInfoXPID.NO_DOC_FOR_LOCPATID;
		}
		else {
			srcPatId = idh.getSrcPatIdsubsumed();
			sex = SExceptionInfoXPID.NO_DOC_FOR_LOCPATIDSUBSUMED;
		}
		stl.info(
				"XPIDHandler.queryAndFilterOldDocs: filter with srcPatId: '" + srcPatId + "' and status '" + Arrays.deepToString(DOC_STAT_APPR));
		// Only the check matters here: expectMatch false makes it throw UNEXP_DOCSTATUS if any
		// approved document with this source patient id remains, and the next line replaces the
		// result.
		XdsDocs filteredDocs = this.filterDocs(oldDocs, srcPatId, DOC_STAT_APPR, SExceptionInfoXPID.UNEXP_DOCSTATUS, false, stl);
		stl.info("XPIDHandler.queryAndFilterOldDocs: found: '" + filteredDocs.size() + "' docs");
		stl.info(
				"XPIDHandler.queryAndFilterOldDocs: filter with srcPatId: '" + srcPatId + "' and status '" + Arrays.deepToString(DOC_STAT_DEPR));
		filteredDocs = this.filterDocs(oldDocs, srcPatId, DOC_STAT_DEPR, sex, true, stl);
		stl.info("XPIDHandler.queryAndFilterOldDocs: found: '" + filteredDocs.size() + "' docs");
		return filteredDocs;
	}

	/**
	 * Checks that the stored hash equals one recomputed with the patient id set to xPid and the
	 * status set to status[0]. On success it rewrites hash and flag in the tag map: old documents
	 * get flag "false" and the fixed OLDDOC_ELGAHASH, new documents get the hash of their current
	 * metadata.
	 */
	private void checkAndCorrectElgaHash(XdsDoc doc, II xPid, String[] status, boolean oldDoc, SusiSoapTransactionInstance trans)
			throws SException {
		STLSoap stl = trans.stl();
		ElgaHashUtil hashUtil = new ElgaHashUtil();
		XdsValueString patIdOrg = null;
		XdsValueString statusOrg = null;
		try {
			// get id first
			String uuid = (String) doc.getId().value();
			// prepare values for hash generation
			// ----------------------------------------------------------------
			String currentElgaHash = (String) doc.getValue(XdsDoc.T_ElgaHash).value();
			stl.info("XPIDHandler.checkAndCorrectElgaHash: currentElgaHash: " + currentElgaHash); // for debugging
			// Computed from the document as stored, with its current patient id and status; this
			// is the value a new document receives.
			String newElgaHash = hashUtil.buildElgaHash(null, doc, trans, false, this.refIdIdentifierType);
			// temporarily set patient id and status to the expected values
			// ----------------------------------------------------------------
			patIdOrg = XdsDoc.T_PatId.read(doc, true);
			statusOrg = XdsDoc.T_Status.read(doc, true);
			// Overwrites the tag map entries in place. The finally block restores them, but only
			// for values that were read successfully.
			doc.getTagMap().put(XdsDoc.T_PatId.getId(), new XdsValueString(toXC(xPid)));
			doc.getTagMap().put(XdsDoc.T_Status.getId(), new XdsValueString(status[0]));
			// recalculate hash with the expected values -> compare hashes
			// --------------------------------------------------------------------------------------
			String reproducedElgaHash = hashUtil.buildElgaHash(null, doc, trans, false, this.refIdIdentifierType);
			stl.info("XPIDHandler.checkAndCorrectElgaHash: reproducedElgaHash: " + reproducedElgaHash); // for debugging
			// A missing stored hash or a null recomputation counts as a mismatch.
			if (currentElgaHash == null || reproducedElgaHash == null || !currentElgaHash.equals(reproducedElgaHash)) {
				throw new SException(SExceptionInfoXPID.ELGAHASH_MISSMATCH, "currentElgaHash: " + currentElgaHash
						+ "reproducedElgaHash: " + reproducedElgaHash, this.handler().buildCfgHierarchyInfo());
			}
			// if everything worked out as expected ->
			// now correct hash/flags
			// --------------------------------------------------------------------------------------
			if (oldDoc) {
				// The flag is stored as the string "false" inside an XdsValueString.
				stl.info("XPIDHandler.checkAndCorrectElgaHash: ElgaFlag --> 'false' for uuid: " + uuid);
				doc.getTagMap().put(XdsDoc.T_ElgaFlag.getId(), new XdsValueString("false"));
				doc.getTagMap().put(XdsDoc.T_ElgaHash.getId(), new XdsValueString(OLDDOC_ELGAHASH));
			}
			else { // newDocs --> set new generated hash
				stl.info("XPIDHandler.checkAndCorrectElgaHash: newElgaHash: '" + newElgaHash + "' for uuid: " + uuid);
				doc.getTagMap().put(XdsDoc.T_ElgaHash.getId(), new XdsValueString(newElgaHash));
			}
		}
		catch (Exception e) {
			if (e instanceof SException) {
				throw (SException) e;
			}
			else {
				throw new SException(SExceptionInfoXPID.XPID_PROC_FAILED, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
		}
		finally {
			// reset to original value
			if (patIdOrg != null) {
				doc.getTagMap().put(XdsDoc.T_PatId.getId(), patIdOrg);
			}
			if (statusOrg != null) {
				doc.getTagMap().put(XdsDoc.T_Status.getId(), statusOrg);
			}
		}
	}

	/**
	 * Keeps documents whose source patient id equals the given id and whose status equals
	 * status[0]. The count is then checked against expectMatch: true throws on zero matches, false
	 * throws on any match.
	 */
	private XdsDocs filterDocs(XdsDocs docs, II srcPatId, String[] status, SExceptionInfoXPID exInfo, boolean expectMatch, STLSoap stl)
			throws SException {
		XdsDocs filterdDocs = new XdsDocs(null);
		stl.debug("XPIDHandler.filterDocs: srcPatId: '" + srcPatId + "', status: '" + Arrays.deepToString(status) + "'");
		// The identifier is converted once and compared as a string with each document's source
		// patient id tag.
		String pid = toXC(srcPatId);
		String docSrcPatId = null;
		String docStatus = null;
		for (XdsDoc doc : docs) {
			try {
				docSrcPatId = (String) doc.getValue(XdsDoc.T_SourcePatientId).value();
				if (pid.equals(docSrcPatId)) {
					stl.debug("XPIDHandler.filterDocs: docSrcPatId '" + docSrcPatId + "' matches requested srcPatId");
					docStatus = (String) doc.getValue(XdsDoc.T_Status).value();
					if (status[0].equals(docStatus)) {
						stl.debug("XPIDHandler.filterDocs: docStatus '" + docStatus + "' matches requested status --> doc matches requested criteria !!");
						filterdDocs.add(doc);
					}
					else {
						stl.debug("XPIDHandler.filterDocs: docStatus '" + docStatus + "' NOT matches requested status");
					}
				}
				else {
					stl.debug("XPIDHandler.filterDocs: docSrcPatId '" + docSrcPatId + "' NOT matches requested srcPatId");
				}
			}
			catch (Exception e) {
				// A failure while reading either tag aborts the whole filter instead of skipping
				// the document.
				throw new SException(SExceptionInfoXPID.XPID_PROC_FAILED, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
			}
		}
		int cntDocsMatch = filterdDocs.size();
		stl.debug("XPIDHandler.matchDocs: cntDocsMatch: " + cntDocsMatch);
		// With null exInfo the count is not checked at all, which queryAndFilterDocsForStorno
		// relies on.
		if (exInfo != null) {
			if (expectMatch && cntDocsMatch == 0) {
				throw new SException(exInfo, this.handler().buildCfgHierarchyInfo());
			}
			if (!expectMatch && cntDocsMatch != 0) {
				throw new SException(exInfo, this.handler().buildCfgHierarchyInfo());
			}
		}
		return filterdDocs;
	}

	/**
	 * Counts documents whose status equals status[0] and only checks the count against
	 * expectMatch; the list is left unchanged.
	 */
	private void matchDocs(XdsDocs docs, String[] status, SExceptionInfoXPID exInfo, boolean expectMatch, STLSoap stl) throws SException {
		int cntDocsMatch = 0;
		String docStatus = null;
		for (XdsDoc xdsDoc : docs) {
			try {
				docStatus = (String) xdsDoc.getValue(XdsDoc.T_Status).value();
				if (status[0].equals(docStatus)) {
					stl.debug("XPIDHandler.matchDocs: docStatus matches status");
					cntDocsMatch++;
				}
			}
			catch (Exception e) {
				throw new SException(SExceptionInfoXPID.XPID_PROC_FAILED, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
			}
		}
		stl.debug("XPIDHandler.matchDocs: cntDocsMatch: " + cntDocsMatch);
		if (expectMatch && cntDocsMatch == 0) {
			throw new SException(exInfo, this.handler().buildCfgHierarchyInfo());
		}
		if (!expectMatch && cntDocsMatch != 0) {
			throw new SException(exInfo, this.handler().buildCfgHierarchyInfo());
		}
	}

	/**
	 * Runs a registry stored query for documents of the patient id with the given statuses. Any
	 * failure inside the try, including an SException from checkQueryRsp, is rethrown as
	 * XDSQ_ERROR. The emptiness check sits after the try so that its own exInfo is not wrapped.
	 */
	private XdsDocs queryDocs(II patId, String[] docStatus, SExceptionInfoXPID exInfo, boolean errorIfNoDocsFoundF,
			SusiSoapTransactionInstance trans) throws SException {
		XdsDocs docs = null;
		try {
			String pid = toXC(patId);
			XdsQualifiedQuery query = new XdsQualifiedQuery(this.registryWSEQuery(trans), trans.stl());
			// The audit device and user values are fixed; only the patient id varies per query.
			XdsAuditParameter ap = new XdsAuditParameter("XPIDManager-Device", "XPIDManager-UserId", "XPIDManager-UserName", pid);
			SOAPMessage soap = query.getDocumentsForPatientUnparsed(ap, new DocumentEntryPatientId(pid), null, null, null, null,
					null, null, null, null, null, null, null, docStatus, null, null, null);
			XdsQueryRspParser p = new XdsQueryRspParser(soap.getSOAPBody().getParentElement(), trans.stl());
			p.checkQueryRsp(trans.stl(), this.handler().buildCfgHierarchyInfo());
			docs = p.getDocs();
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoXPID.XDSQ_ERROR, e.getMessage(), this.handler().buildCfgHierarchyInfo(), e);
		}
		if (errorIfNoDocsFoundF && docs.size() == 0) {
			throw new SException(exInfo, this.handler().buildCfgHierarchyInfo());
		}
		return docs;
	}
}
