package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Type;
import ca.uhn.hl7v2.model.v25.message.ADT_A05;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordAddedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordRevisedMapper;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3UpdateRsp;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base of the adapter handlers: the patient ids of the request, kept per transaction in a
 * PatientIdContainer, and the PIX feed (insert or update) of a patient.
 */
public abstract class V2AdpBaseHandler extends SusiHandlerExecutionCallBack<V2AdpTransactionInstance> {

	/**
	 * The identifier part (configuration item "referenceIdIdentifier", for example
	 * "^^^&amp;1.2.3&amp;ISO^urn:ihe:iti:xds:2013:uniqueId") appended to a document id to make it a reference id;
	 * null when it is not configured.
	 */
	protected CodeItem referenceIdIdentifier = null;

	/**
	 * The document's XDS unique id is its CDA id (attribute useCdaUniqueId, default true), else a new
	 * one.
	 */
	protected boolean useCdaUniqueId = true;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		this.referenceIdIdentifier = handler().getCI("referenceIdIdentifier");
		this.useCdaUniqueId = handler().getAttrValBool("useCdaUniqueId", true);
	}

	/**
	 * Whether the patient's domain carries its namespace id (attribute useNamespace, default false).
	 */
	protected boolean useNamespace() {
		return handler().getAttrValBool("useNamespace", false);
	}

	/**
	 * Whether the XDS author institution carries its OID as "urn:oid:..." (attribute
	 * isUrnOidOrganizationID, default false).
	 */
	protected boolean isUrnOidOrganizationID() {
		return handler().getAttrValBool("isUrnOidOrganizationID", false);
	}

	/**
	 * The container of the patient ids of this transaction, made on first use.
	 */
	protected PatientIdContainer getPatientIdContainer(V2AdpTransactionInstance trans) {
		PatientIdContainer container = (PatientIdContainer) trans.data().getCachedObject(PatientIdContainer.class.getName());
		if (container == null) {
			container = new PatientIdContainer();
			trans.data().storeCachedObject(PatientIdContainer.class.getName(), container);
		}
		return container;
	}

	/**
	 * Clears the patient ids an earlier handler left for this transaction.
	 */
	protected void clearValues(V2AdpTransactionInstance trans) throws SException {
		getPatientIdContainer(trans).clearValues();
	}

	/**
	 * The patient id of the request: the first PI-typed one (else the first) of PID-3, or of MRG-1
	 * for the donor of a merge; null when there is none.
	 */
	protected PatID extractPatientId(V2AdpTransactionInstance trans, boolean donor) throws SException {
		PatIDList ids = donor ? trans.data().rqMsgMRGs() : trans.data().rqMsgPIDs();
		for (PatID id : ids) {
			if ("PI".equals(id.getPatIDType())) return id;
		}
		return ids.isEmpty() ? null : ids.get(0);
	}

	/**
	 * The patient id of the request (as for a patient that is not the donor of a merge), kept in the
	 * transaction's PatientIdContainer as the source record target of the documents.
	 */
	protected PatID extractPatientId(V2AdpTransactionInstance trans) throws SException {
		PatID patId = extractPatientId(trans, false);
		getPatientIdContainer(trans).setSourceRecordTarget(patId);
		return patId;
	}

	/**
	 * The patient id of an XDS entry (its CX form).
	 */
	protected PatID createPatIDfromXdsPatID(String xdsPatId) {
		return xdsPatId == null ? null : new PatIdImpl(xdsPatId);
	}

	/**
	 * An ADT^A28 (add person information) of the request's patient: its PID segment and its PV1
	 * segment, sent by the request's sender. The request is an ADT message or, isMDM, an MDM message
	 * (which carries the patient and the visit in the same segments).
	 */
	protected Message createAdt_A28Msg(V2AdpTransactionInstance trans, boolean isMDM) throws SException {
		try {
			Message rq = trans.data().rqMsg();
			Terser rqTerser = new Terser(rq);
			ADT_A05 a28 = new ADT_A05();
			a28.initQuickstart("ADT", "A28", rqTerser.get("/MSH-11"));
			Terser terser = new Terser(a28);
			for (int f = 3; f <= 6; f++) {
				String v = rqTerser.get("/MSH-" + f);
				if (v != null) terser.set("/MSH-" + f, v);
			}
			a28.getPID().parse(rqTerser.getSegment("/.PID").encode());
			String pv1 = rqTerser.getSegment("/.PV1").encode();
			if (pv1.length() > 4) a28.getPV1().parse(pv1);
			return a28;
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Feeds the patient of the message to PIX: as a new record, or as an update of a known one.
	 */
	protected PixV3UpdateRsp pixInsertOrUpdate(V2AdpTransactionInstance trans, Message msg, boolean update) throws SException {
		PixV3ClientResource pix = trans.service().pixClientResourceNN();
		Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(pix.wse(), trans);
		PixV3UpdateRsp rsp;
		try {
			rsp = update ? pix.recordRevised(new RecordRevisedMapper().map_v2v3(msg), assertions, trans.stl())
					: pix.recordAdded(new RecordAddedMapper().map_v2v3(msg), assertions, trans.stl());
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		}
		if (!rsp.isSuccess()) trans.stl().warn("PIX " + (update ? "update" : "insert") + " failed", rsp.getThrowable());
		return rsp;
	}

	/**
	 * Inserts the patient into PIX, or updates it when PIX knows the patient id. For the source record
	 * target of documents (see extractPatientId(trans)), the ids PIX then links with it in the XDS
	 * domains of the local community become the transaction's patient ids.
	 *
	 * @return whether PIX accepted it
	 */
	protected boolean doPixInsertOrUpdate(PatID patId, Message msg, V2AdpTransactionInstance trans) throws SException {
		if (patId == null) {
			throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, handler().buildCfgHierarchyInfo());
		}
		PixV3ClientResource pix = trans.service().pixClientResourceNN();
		boolean exists = pix.queryForIdentfiers(patId, null, trans.stl(), SusiSoapSecurityTransaction.assertionElements4WSE(pix.wse(), trans), false).patientExists();
		trans.stl().debug("Patient (" + patId + ") " + (exists ? "found in PIX: update" : "not found in PIX: insert"));
		boolean success = pixInsertOrUpdate(trans, msg, exists).isSuccess();
		PatientIdContainer container = getPatientIdContainer(trans);
		if (success && patId == container.getSourceRecordTarget()) {
			// the patient of documents: its ids in the XDS domains of the local community
			List<String> domains = new ArrayList<String>();
			for (Domain domain : trans.service().localCommunityNN().domains().list(Domain.DomainType.XDS)) domains.add(domain.domain());
			container.setPatientIDs(new ArrayList<PatID>(pix.queryForIdentfiers(patId, domains.toArray(new String[0]), trans.stl(),
					SusiSoapSecurityTransaction.assertionElements4WSE(pix.wse(), trans), false).getIDs()));
			trans.stl().debug("XDS patient ids of " + patId + ": " + container.getPatientIDs());
		}
		return success;
	}

	/**
	 * The endpoint of the XDS registry of the service.
	 */
	protected WSE getXdsRegistry(V2AdpTransactionInstance trans) throws SException {
		return trans.service().getXdsRegistry();
	}

	/**
	 * The endpoint of the XDS repository of the service.
	 */
	protected WSE getXdsRepository(V2AdpTransactionInstance trans) throws SException {
		return trans.service().getXdsRepository();
	}

	/**
	 * The code with this key of the scheme set (of the code system XdsCodes), a copy that may be
	 * changed; null when the scheme set has no such code.
	 */
	protected Code getCodeItemFromSchemeSet(SchemeSetDefinition schemeSet, String languageCode, String code, STL stl) throws SException {
		try {
			Code found = ((SchemeSetSystem) new SchemeSetAccess(CodeSystemDef.XdsCodes, languageCode).cs()).schemeSetNN(schemeSet).getCode(code);
			stl.debug("Code '" + code + "' of " + schemeSet + ": " + (found != null ? found.getDisplay() : "not found"));
			return found instanceof CodeImpl ? ((CodeImpl) found).reCreate() : found;
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, "Scheme set " + schemeSet + ", code '" + code + "'",
					handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * As getCodeItemFromSchemeSet; when mandatory, a code the scheme set does not hold fails.
	 */
	protected Code getCodeItemFromSchemeSet(SchemeSetDefinition schemeSet, String languageCode, String code, STL stl, boolean mandatory)
			throws SException {
		Code found = getCodeItemFromSchemeSet(schemeSet, languageCode, code, stl);
		if (found == null && mandatory) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, "Scheme set " + schemeSet + " has no code '" + code + "'",
					handler().buildCfgHierarchyInfo());
		}
		return found;
	}

	/**
	 * The XDS classification of the code of the scheme set, which must hold it.
	 */
	protected IHEClassification createClassification(SchemeSetDefinition schemeSet, String languageCode, String code, STL stl) throws SException {
		return createClassificationWithCode(getCodeItemFromSchemeSet(schemeSet, languageCode, code, stl, true));
	}

	/**
	 * The XDS classification of a code: its code, display and coding scheme.
	 */
	protected IHEClassification createClassificationWithCode(Code code) {
		return new IHEClassification(code.getCode(), code.getDisplay(), code.getCodingScheme());
	}

	/**
	 * The service events of the document (event codes), from the resolver "serviceEvents": each value
	 * "code^display^scheme", or a code of the scheme set ServiceEvent; null when it is not configured.
	 */
	protected ArrayList<IHEClassification> createServiceEventList(V2AdpTransactionInstance trans, String languageCode) throws SException {
		ValueResolverBase<?> serviceEvents = handler().getCP("serviceEvents");
		if (serviceEvents == null) return null;
		ArrayList<IHEClassification> list = new ArrayList<IHEClassification>();
		for (String event : serviceEvents.resolveValueList(trans.data(), null, trans.stl())) {
			String[] parts = event.split("\\^");
			list.add(parts.length == 3 ? new IHEClassification(parts[0], parts[1], parts[2])
					: createClassification(SchemeSetDefinition.ServiceEvent, languageCode, parts[0], trans.stl()));
		}
		return list;
	}

	/**
	 * The custom slots of the document: per resolver of the element "customSlots", the slot named by
	 * its key with the values it resolves; null when the resource is not configured.
	 */
	protected HashMap<String, List<String>> getCustomSlot(V2AdpTransactionInstance trans) throws SException {
		CodeObject customSlots = handler().getCP("customSlots");
		if (customSlots == null) return null;
		HashMap<String, List<String>> slots = new HashMap<String, List<String>>();
		for (CodeObject co : customSlots.getChilds()) {
			if (co instanceof ValueResolverBase<?>) {
				List<String> values = ((ValueResolverBase<?>) co).resolveValueList(trans.data(), null, trans.stl());
				if (!values.isEmpty()) slots.put(co.getKey(), values);
			}
		}
		return slots;
	}

	/**
	 * The reference ids of the document: the values of the resolver "referenceIdList", each with the
	 * referenceIdIdentifier appended when it is configured; null when the resolver is not configured.
	 */
	protected List<String> getReferenceIdList(V2AdpTransactionInstance trans) throws SException {
		ValueResolverBase<?> referenceIds = handler().getCP("referenceIdList");
		if (referenceIds == null) return null;
		List<String> list = new ArrayList<String>();
		for (String id : referenceIds.resolveValueList(trans.data(), null, trans.stl())) {
			list.add(referenceIdIdentifier != null && referenceIdIdentifier.getValue() != null ? id + referenceIdIdentifier.getValue() : id);
		}
		return list;
	}

	/**
	 * The source patient info of the documents (XDS sourcePatientInfo): the source record target as
	 * PID-3 and the name, birth date, sex and address of the request's PID segment, each as
	 * "PID-n|value".
	 */
	protected List<String> getSourceRecordTargetInfo(V2AdpTransactionInstance trans) throws SException {
		List<String> info = new ArrayList<String>();
		PatID source = getPatientIdContainer(trans).getSourceRecordTarget();
		if (source != null) info.add("PID-3|" + source.getXdsCX());
		try {
			Segment pid = new Terser(trans.data().rqMsg()).getSegment("/.PID");
			for (int field : new int[] {5, 7, 8, 11}) {
				for (Type value : pid.getField(field)) {
					String encoded = value.encode();
					if (encoded != null && encoded.replace("^", "").trim().length() > 0) info.add("PID-" + field + "|" + encoded);
				}
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		}
		return info;
	}

	/**
	 * The approved document of the patient that holds one of these reference ids; null when there is
	 * none.
	 */
	protected DocumentItem queryForParentDocumentByReferenceId(V2AdpTransactionInstance trans, String[] referenceIds) throws SException {
		List<DocumentItem> docs = new XdsQualifiedQuery(new XdsB12Endpoint(getXdsRegistry(trans),
				SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRegistry(trans), trans)), (STLSoap) trans.stl())
				.findDocumentsByReferenceId(new XdsAuditParameter("HL7V2Adapters", null, null, null),
						getPatientIdContainer(trans).getPatientId().getXdsCX(), referenceIds);
		return docs.isEmpty() ? null : docs.get(0);
	}
}
