/*
 * Handles an inbound HL7 v2 message by first inserting or updating the patient through a PIX
 * request built as an ADT A28 message, then letting a subclass build a CDA document that is
 * submitted to an XDS repository. execute drives the flow: it resets per-transaction values,
 * performs the patient update, logs the mapping resources and calls createAndSubmitCdaDocument
 * only when the PatientIdContainer holds an XDS patient id. The short submitCdaDocument overload
 * resolves the related parent document through a registry query and delegates to the long
 * overload. The long overload serializes the DOM, derives submission set and document metadata,
 * completes event codes from configuration and sends a Provide and Register request.
 * getPatientInformation and filterPatientIdentifiers both work on the same per-transaction
 * PatientIdContainer.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.mapping.XdsMetadata;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.HL7DateTimeUtils;
import com.lanbelor.hl7.v2.adapter.handler.PatientIdContainer;
import com.lanbelor.hl7.v2.adapter.handler.V2AdpBaseHandler;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.CDAL1Mapping;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.CDAMappingBase;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLSoapTxtContent;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.handler.tools.XdsDumpSubmitDocument;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Base for CDA-producing adapter handlers; the mapping resources are loaded in classLoaded and
 * then read by every execute call.
 */
public class V2CdaBaseHandler extends V2AdpBaseHandler {

	/**
	 * Loaded from the handler filter resource "contentMap" on each classLoaded call and written to
	 * the debug log on every execute.
	 */
	protected CodeObject contentMap;
	/**
	 * Optional mapping; stays null when the configuration item "hl7CdaMapping" does not exist, so
	 * every use must check for null as execute does.
	 */
	protected CodeObject hl7Mapping;
	/**
	 * Shared by all instances and threads; SimpleDateFormat keeps internal state, so every format
	 * call synchronizes on this object. The pattern yields a 14-digit local timestamp: four-digit
	 * year, month, day, 24-hour hour, minutes and seconds.
	 */
	private static SimpleDateFormat YYYMMMddDateFormatLocal = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Passed to createAdt_A28Msg when building the patient update message; defaults to true.
	 */
	protected boolean isMDMMessage = true;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		contentMap = handler().filter().resource("contentMap", true);

		// ciExists guards getCLNotNull so a handler without this item loads normally; the else
		// branch explicitly resets the field instead of keeping an earlier value.
		if (handler().ciExists("hl7CdaMapping")) {
			hl7Mapping = handler().getCLNotNull("hl7CdaMapping");
		} else {
			hl7Mapping = null;
		}
	}

	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException {
		clearValues(trans);
		// The patient update must succeed before any document work; a false result aborts with
		// PatientUpdateOrInsertFailed. Java evaluates the arguments left to right, so
		// extractPatientId runs before the A28 message is built.
		if (!doPixInsertOrUpdate(extractPatientId(trans), createAdt_A28Msg(trans, isMDMMessage), trans))
			throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed, getName());

		trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(contentMap, "ContentMap"));
		if (hl7Mapping != null)
			trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(hl7Mapping, "CdaMappings"));
		// Checked after the PIX step; without an XDS patient id nothing is submitted and
		// PatientIdentifierIsNull is thrown. The success response is set only when
		// createAndSubmitCdaDocument returns without an exception.
		if (getPatientIdContainer(trans).getPatientId() != null) {
			createAndSubmitCdaDocument(trans);
			trans.data().setSuccessRsp();
			return HandlerTerminationCondition.CONTINUE;
		} else {
			throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, getName());
		}
	}

	/**
	 * Hook called by execute once the XDS patient id is known; subclasses build the CDA here and
	 * pass it to a submitCdaDocument overload.
	 */
	protected void createAndSubmitCdaDocument(V2AdpTransactionInstance trans) throws SException {

	}

	/**
	 * Builds the patient object from up to three identifiers and the demographics of the first PID
	 * segment. The source record target (flagged PI and local PI) and the XDS id (flagged XDS and
	 * local XDS) are mandatory: any failure, including a ClassCastException when the container
	 * does not hold a PatIdImpl, is wrapped as UnexpectedError. The SSNR entry is optional and a
	 * failure there only logs a warning.
	 */
	protected EhrPatientClientDto getPatientInformation(V2AdpTransactionInstance trans) throws SException {

		Message msg = trans.data().rqMsg().getMessage();
		STL log = trans.stl();

		EhrPatientClientDto objPatient = new EhrPatientClientDto();
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		PatientIdContainer patientIdContainer = getPatientIdContainer(trans);

		try {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			PatIdImpl patID = (PatIdImpl) patientIdContainer.getSourceRecordTarget();
			log.debug("Adding PIPID to Cda : " + patID);

			pid.setPatientID(patID.getPatID());
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(patID.getAssigningAuthority());
			domain.setAuthUniversalIDType(patID.getAssigningAuthorityType());
			// The namespace is copied only when useNamespace() is true; the SSNR domain below
			// never receives a namespace.
			if (useNamespace())
				domain.setAuthNamespaceID(patID.getNameSpace());
			pid.setDomain(domain);
			pid.setFlagPI();
			pid.setFlagLocalPI();
			pids.add(pid);
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, "Unable to add PixPID to Cda",
					handler().buildCfgHierarchyInfo(), e);
		}

		try {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			PatIdImpl xdsPatID = (PatIdImpl) patientIdContainer.getPatientId();
			log.debug("Adding XDSPID to Cda : " + xdsPatID);
			pid.setPatientID(xdsPatID.getPatID());
			EhrDomainClientDto domain = new EhrDomainClientDto();
			domain.setAuthUniversalID(xdsPatID.getAssigningAuthority());
			domain.setAuthUniversalIDType(xdsPatID.getAssigningAuthorityType());
			if (useNamespace())
				domain.setAuthNamespaceID(xdsPatID.getNameSpace());
			pid.setDomain(domain);
			pid.setFlagXDS();
			pid.setFlagLocalXDS();
			pids.add(pid);
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, "Unable to add XdsPID to Cda",
					handler().buildCfgHierarchyInfo(), e);
		}

		if (patientIdContainer.getSSNR() != null) {
			try {
				EhrPIDClientDto pid = new EhrPIDClientDto();
				PatIdImpl hcPatID = (PatIdImpl) patientIdContainer.getSSNR();
				log.debug("Adding HCPID to Cda : " + hcPatID);
				pid.setPatientID(hcPatID.getPatID());
				EhrDomainClientDto domain = new EhrDomainClientDto();
				domain.setAuthUniversalID(hcPatID.getAssigningAuthority());
				domain.setAuthUniversalIDType(hcPatID.getAssigningAuthorityType());
				pid.setDomain(domain);
				pid.setFlagHC();
				pids.add(pid);
			} catch (Exception e) {
				log.warn("Unable to add SSNR : " + patientIdContainer.getSSNR());
			}
		}

		try {
			// Only the first PID segment (repetition 0) is mapped; any exception from the lookup
			// or the mapping is wrapped as UnexpectedError.
			SegmentFinder finder = new SegmentFinder(msg);
			setPatientInformation(objPatient, finder.findSegment("PID", 0));
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, "Unable to add PatientInformation to Cda",
					handler().buildCfgHierarchyInfo(), e);
		}

		objPatient.setAllowRemoteSubmit(true);
		objPatient.setSubsetPatIdBehavior(2);
		
		objPatient.setPid(pids);
		// Logging is best effort: a failure in toString(true) or in the log call only writes a
		// debug line and the patient object is still returned.
		try {
			log.addContent(STLLevel.DEBUG, new STLContentString(objPatient.toString(true), "CdaPatient"));
		} catch (Exception e) {
			log.debug("Unable to write CdaPatientObject to STL : " + e.getMessage());

		}
		return objPatient;
	}

	/**
	 * Returns null for a null related document. Otherwise the first entry of the document id list
	 * is turned into a unique id and the registry is asked for documents with that single id. The
	 * registry endpoint carries WS-Security assertion elements built for the same registry
	 * address. The home community id is only written to the log.
	 */
	protected List<DocumentItem> getDocumentItemListFromRelatedDocument(V2AdpTransactionInstance trans,
			RelatedDocument objRelatedDocument, CDAMappingBase objCDAL1Mapping) throws Exception {
		if (objRelatedDocument == null)
			return null;
		String strHomeCommunityId = objCDAL1Mapping.getHomeCommunityId();
		Identifier objDocumentId = (objRelatedDocument.getDocumentIdList() != null
				&& objRelatedDocument.getDocumentIdList().size() > 0)
						? (Identifier) objRelatedDocument.getDocumentIdList().get(0)
						: null;
		String strUniqueID = CdaUtilities.getDocumentUniqueId(objDocumentId);
		String[] strUniqueIDs = new String[1];
		strUniqueIDs[0] = strUniqueID;

		trans.stl()
				.info("getVersionNumberFromParentDocument: Query parent document with uniqueID '" + strUniqueID
						+ "' and homeCommunityId '" + strHomeCommunityId + "'. ");
		XdsQualifiedQuery objXdsQuery = new XdsQualifiedQuery(
				new XdsB12Endpoint(getXdsRegistry(trans),
						SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRegistry(trans), trans)),
				(STLSoap) trans.stl());
		List<DocumentItem> objDocumentItemList = objXdsQuery.getDocuments(
				new XdsAuditParameter("HL7V2Adapters", null, null, null), null, strUniqueIDs, null);
		return objDocumentItemList;
	}

	protected String getVersionNumberFromParentDocument(V2AdpTransactionInstance trans,
			java.util.ArrayList<RelatedDocument> objRelatedDocumentList, CDAL1Mapping objCDAL1Mapping) throws Exception {
		String strVersion = "1";
		return strVersion;
	}

	/**
	 * Resolves the parent document from objRelatedDocument, dumps it to the log and delegates to
	 * the long overload. It passes null for the facility classification, the source id and the
	 * organization OID.
	 */
	public void submitCdaDocument(V2AdpTransactionInstance trans, CDAMappingBase objCDAL1Mapping, Document xmlDocument,
			String strContentTypeCode, String strClassCode, String strFormatCode,
			String strHealthcareFacilityTypeCode, String strPracticeSettingCode,
			ArrayList<IHEClassification> objEventCodeList, List<String> objReferenceIdList,
			RelatedDocument objRelatedDocument, String strSubmissionTime, HashMap<String, List<String>> objCustomMap,
			boolean isUrnOidOrganizationID, List<String> SourceRecordTargetInfo) throws Exception {

		DocumentItem objRelatedDocumentItem = this.getRelatedDocumentItem(trans, objCDAL1Mapping, objRelatedDocument);
		// The parent UUID is null when there is no related document; the relation type always
		// comes from the mapping.
		String strParentDocumentUUID = (objRelatedDocumentItem != null) ? objRelatedDocumentItem.getUUID() : null;
		String strParentRelation = objCDAL1Mapping.getDocumentRelation();

		// dump parent document to log
		XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
		dumper.dumpRelatedDocument(trans, objRelatedDocumentItem, dumper.getDumpRelationFor(strParentRelation));

		this.submitCdaDocument(trans, objCDAL1Mapping, xmlDocument, strContentTypeCode, strClassCode, strFormatCode,
				strHealthcareFacilityTypeCode, null, strPracticeSettingCode, objEventCodeList, objReferenceIdList,
				strParentDocumentUUID, strParentRelation, strSubmissionTime, null, objCustomMap, isUrnOidOrganizationID,
				SourceRecordTargetInfo, null);
	}

	/**
	 * Looks up the registry entry of the related document; returns null when no
	 * document is referenced.
	 */
	protected DocumentItem getRelatedDocumentItem(V2AdpTransactionInstance trans, CDAMappingBase objCDAL1Mapping,
			RelatedDocument objRelatedDocument) throws Exception {
		DocumentItem objDocumentItem;
		if (objRelatedDocument != null) {
			trans.stl().info("getRelatedDocumentItem: Related Document=" + objRelatedDocument);
			Identifier objDocumentId = (objRelatedDocument.getDocumentIdList() != null
					&& objRelatedDocument.getDocumentIdList().size() > 0)
							? (Identifier) objRelatedDocument.getDocumentIdList().get(0)
							: null;
			String strDocumentUniqueId = CdaUtilities.getDocumentUniqueId(objDocumentId);
			// A null or empty unique id counts as no reference and yields null. A non-empty id
			// must be found in the registry: an empty or null result throws
			// ParentDocumentNotFound, and only the first match is used.
			if (strDocumentUniqueId != null && !strDocumentUniqueId.equals("")) {
				List<DocumentItem> objDocumentItemList = this.getDocumentItemListFromRelatedDocument(trans,
						objRelatedDocument, objCDAL1Mapping);
				if (objDocumentItemList != null && objDocumentItemList.size() > 0)
					objDocumentItem = objDocumentItemList.get(0);
				else
					throw new SException(SExceptionInfoHl7V2Adapters.ParentDocumentNotFound,
							"Cn't find Document with ID [" + strDocumentUniqueId + "] for Replace.",
							handler().buildCfgHierarchyInfo());
			} else
				objDocumentItem = null;
		} else
			objDocumentItem = null;
		return objDocumentItem;
	}

	/**
	 * Serializes the CDA, builds XDS metadata from it and the given codes, and sends it to the
	 * repository. The submission time is always taken from the current clock; inputSubmissionTime
	 * is not read here. Precondition: the container holds a non-null XDS patient id and source
	 * record target, as execute checks for the former before calling createAndSubmitCdaDocument.
	 */
	public void submitCdaDocument(V2AdpTransactionInstance trans, CDAMappingBase objCDAL1Mapping,
			Document inputXmlDocument, String strContentTypeCode, String strClassCode, String strFormatCode,
			String strHealthcareFacilityTypeCode, IHEClassification objHealthcareFacilityTypeCode,
			String strPracticeSettingCode, ArrayList<IHEClassification> objEventCodeList, List<String> objReferenceIdList,
			String strParentDocumentUUID, String strParentRelation, String inputSubmissionTime, String strSourceId,
			HashMap<String, List<String>> objCustomMap, boolean isUrnOidOrganizationID, List<String> SourceRecordTargetInfo,
			String strOrganizationOID) throws Exception {
		// startPart is paired with stopActPart in the finally block, so the log part is closed
		// even when any step below throws.
		trans.stl().startPart(this.getClass(), "submitCdaDocument");
		try {
			ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
			StreamResult objOutResult = new StreamResult(objOutStream);
			DOMSource objDomSource = new DOMSource(inputXmlDocument);

			Transformer transformer = this.getTransformer();
			// The transform applies the encoding and indentation from getTransformer. These bytes
			// are what gets submitted, and parsing them back gives a Document whose metadata
			// matches the serialized content rather than the caller's DOM.
			transformer.transform(objDomSource, objOutResult);
			byte[] byteCdaArray = objOutStream.toByteArray();
			Document xmlDocument = new XmlReader().read(objOutStream.toByteArray());
			trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(objOutStream, "CdaOutDocument"));

			String strSubmissionTime;
			// Locks the shared static formatter; without the lock, concurrent transactions could
			// produce corrupted timestamps.
			synchronized (YYYMMMddDateFormatLocal) {
				strSubmissionTime = YYYMMMddDateFormatLocal.format(new Date());
			}
			PatientIdContainer patientIdContainer = this.getPatientIdContainer(trans);
			XdsMetadata objXdsMetadata = new XdsMetadata();

			SubmissionSetMetadata objSubSetMetadata = objXdsMetadata.getSubmissionSetMetadata(
					xmlDocument.getDocumentElement(), strContentTypeCode,
					patientIdContainer.getPatientId().getXdsCX(), strSubmissionTime, strSourceId,
					isUrnOidOrganizationID);

			DocumentMetadata objDocMetadata = objXdsMetadata.getDocumentMetadata(xmlDocument.getDocumentElement(),
					strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode,
					strParentDocumentUUID, strParentRelation, patientIdContainer.getPatientId().getXdsCX(),
					patientIdContainer.getSourceRecordTarget().getXdsCX(), objReferenceIdList, null, null,
					isUrnOidOrganizationID, useCdaUniqueId);

			objDocMetadata.setSourceRecordTargetInfo(SourceRecordTargetInfo);

			// Caller slots are merged into the slots derived from the CDA; putAll replaces any
			// entry with the same key.
			if (objCustomMap != null) {
				objDocMetadata.getCustomSlotMap().putAll(objCustomMap);
			}

			// Caller event codes are appended to those derived from the CDA; the list is created
			// first when the metadata has none.
			if (objEventCodeList != null && objEventCodeList.size() > 0) {
				if (objDocMetadata.getEventCode() == null)
					objDocMetadata.setEventCode(new ArrayList<IHEClassification>());
				objDocMetadata.getEventCode().addAll(objEventCodeList);
			}

			// verify that all event codes carry a display name and a coding scheme
			if (objDocMetadata.getEventCode() != null) {
				for (IHEClassification c : objDocMetadata.getEventCode()) {
					String display = c.getValue();
					String code = c.getNodeRepresentation();
					List<String> schemaL = c.getSchema();
					IHEClassification tmpC;
					// Rule: every event code must have a code, or the whole submission fails. When
					// the display name or coding scheme is missing, both are looked up in the
					// EventCodes value set using only the language part of the mapping locale, so
					// "de-AT" becomes "de". An unresolved code throws UnableToResolveValue.
					if (null == code || code.length() == 0)
						throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError,
								"V2CDABaseHanlder: found EventCode Classification without Code.",
								handler().buildCfgHierarchyInfo());
					else if (display == null || display.length() == 0 || schemaL == null || schemaL.size() == 0) {
						trans.stl().debug(
								"Found EventCode Classification without display/schema. Try to resolve display and schema via CFG.");
						tmpC = createClassification(SchemeSetDefinition.EventCodes,
								objCDAL1Mapping.getLocale().split("-")[0], code, trans.stl());
						if (tmpC == null)
							throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
									"ValueSet in HL7Message is not well formed (Code XOR Code^Display^CodingScheme), cannot resolve key='"
											+ code + "'",
									handler().buildCfgHierarchyInfo());
						else {
							c.setValue(tmpC.getValue());
							c.setSchema(tmpC.getSchema());
							trans.stl().debug("Found EventCode with code:" + code
									+ " in CFG -> set new Display and Scheme.");
						}
					}
				}
			}

			// remove duplicates
			if (objDocMetadata.getEventCode() != null) {
				// Deduplication by code runs after resolution, so entries that differed only in
				// missing display or scheme now collapse to one.
				List<IHEClassification> toBeAddedClassList = objDocMetadata
						.removeDuplicateNodeRepresentations(objDocMetadata.getEventCode());
				objDocMetadata.setEventCode(toBeAddedClassList);
			}

			// HealthcareFacility
			if (objHealthcareFacilityTypeCode != null) {
				objDocMetadata.setHealthcareFacilityCode(objHealthcareFacilityTypeCode);
			}

			trans.stl().addContent(STLLevel.DEBUG,
					new STLContentObjToString(objSubSetMetadata, "SubmissionSetMetadata"));
			trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(objDocMetadata, "DocumentMetadata"));

			// dump parent document and submission set to log
			XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
			dumper.dumpParentDocument(trans, objSubSetMetadata, objDocMetadata);

			MetadataCreator objMetadataCreator = new MetadataCreator(objDocMetadata, objSubSetMetadata, null);
			Document xmlMetadata = objMetadataCreator.create();

			// Trial serialization into a throwaway buffer, so metadata with characters that cannot
			// be serialized fails with UnableToSerializeXML before anything is sent.
			try {
				// checks that the metadata can be serialized without problems
				new XmlSerializer().serialize(xmlMetadata, new ByteArrayOutputStream());
			} catch (Exception e) {
				throw new SException(SExceptionInfoHl7V2Adapters.UnableToSerializeXML,
						"Document Metadata could not be serialized " + "because it contains not serializable characters!",
						trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
			}
			// The original transformed bytes are submitted, not a re-serialization of xmlDocument.
			InputStream objDocumentStream = new ByteArrayInputStream(byteCdaArray);
			SourceDocument objSrcDocument = new SourceDocument(objDocumentStream, objDocMetadata);
			SourceDocument[] objSrcDocumentArray = new SourceDocument[1];
			objSrcDocumentArray[0] = objSrcDocument;

			String soapAction = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
			if (objSrcDocumentArray == null || objSrcDocumentArray.length == 0) {
				soapAction = "urn:ihe:iti:2007:RegisterDocumentSet-b";
			}

			// Stored in the transaction cache under "SoapRequestAction" before the request is
			// made.
			trans.data().storeCachedObject("SoapRequestAction", soapAction);

			// Sent to the repository endpoint with WS-Security assertion elements built for that
			// address; the returned message is logged only when it is not null.
			SOAPMessage msg = new XdsSourceRequest().request(xmlMetadata, objSrcDocumentArray,
					new XdsB12Endpoint(getXdsRepository(trans),
							SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRepository(trans), trans)),
					(STLSoap) trans.stl());
			if (null != msg)
				trans.stl().addContent(STLLevel.DEBUG, new STLSoapTxtContent(msg, "CdaL1DocSubmit", true));
		} finally {
			trans.stl().stopActPart();
		}
	}

	/**
	 * A new transformer is created on every call. It keeps the XML declaration, uses the
	 * system-configured encoding and indents by two spaces through the Apache-specific
	 * indent-amount property.
	 */
	protected Transformer getTransformer() throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, SSysCfgImpl.instance().getEncoding());
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		return transformer;
	}

	/**
	 * Maps PID fields with the HAPI Terser, where fields and components are 1-based and
	 * repetitions 0-based. Only the first two repetitions of PID-5 (names) and PID-11 (addresses)
	 * are read; further repetitions are ignored, and an empty field leaves those values unset.
	 * Birth and death dates are passed through untrimmed, and PID-33 is converted with
	 * HL7DateTimeUtils.
	 */
	protected void setPatientInformation(EhrPatientClientDto objPatient, Segment pid) throws HL7Exception {
		for (int i = 0; i < pid.getField(5).length; i++) {
			if (i == 0) {
				objPatient.setFamilyName(trim(Terser.get(pid, 5, 0, 1, 1)));
				objPatient.setGivenName(trim(Terser.get(pid, 5, 0, 2, 1)));
				objPatient.setMiddleName(trim(Terser.get(pid, 5, 0, 3, 1)));
				objPatient.setNameSuffix(trim(Terser.get(pid, 5, 0, 4, 1)));
				objPatient.setNamePrefix(trim(Terser.get(pid, 5, 0, 5, 1)));
				objPatient.setDegree(trim(Terser.get(pid, 5, 0, 6, 1)));
				objPatient.setNameTypeCode(trim(Terser.get(pid, 5, 0, 7, 1)));
			} else if (i == 1) {
				objPatient.setSecondFamilyName(trim(Terser.get(pid, 5, 1, 1, 1)));
				objPatient.setSecondGivenName(trim(Terser.get(pid, 5, 1, 2, 1)));
				objPatient.setSecondMiddleName(trim(Terser.get(pid, 5, 1, 3, 1)));
				objPatient.setSecondNameSuffix(trim(Terser.get(pid, 5, 1, 4, 1)));
				objPatient.setSecondNamePrefix(trim(Terser.get(pid, 5, 1, 5, 1)));
				objPatient.setSecondDegree(trim(Terser.get(pid, 5, 1, 6, 1)));
				objPatient.setSecondNameTypeCode(trim(Terser.get(pid, 5, 1, 7, 1)));
			}
		}

		objPatient.setBirthdate(Terser.get(pid, 7, 0, 1, 1));

		objPatient.setBirthPlace(trim(Terser.get(pid, 23, 0, 1, 1)));
		objPatient.setMultipleBirth(toBoolean(Terser.get(pid, 24, 0, 1, 1)));
		objPatient.setBirthOrder(toInt(Terser.get(pid, 25, 0, 1, 1)));

		objPatient.setDeathdate(Terser.get(pid, 29, 0, 1, 1));
		objPatient.setDeathIndicator(toBoolean(Terser.get(pid, 30, 0, 1, 1)));

		objPatient.setMotherFamilyName(trim(Terser.get(pid, 6, 0, 1, 1)));
		objPatient.setMotherGivenName(trim(Terser.get(pid, 6, 0, 2, 1)));
		objPatient.setMotherMiddleName(trim(Terser.get(pid, 6, 0, 3, 1)));
		objPatient.setMotherNameSuffix(trim(Terser.get(pid, 6, 0, 4, 1)));
		objPatient.setMotherNamePrefix(trim(Terser.get(pid, 6, 0, 5, 1)));
		objPatient.setMotherID(trim(Terser.get(pid, 21, 0, 1, 1)));

		for (int i = 0; i < pid.getField(11).length; i++) {
			if (i == 0) {
				// Component 2 of the address is not mapped; components 1, 3, 4, 5 and 6 are.
				objPatient.setStreetAddress(trim(Terser.get(pid, 11, 0, 1, 1)));
				objPatient.setCity(trim(Terser.get(pid, 11, 0, 3, 1)));
				objPatient.setState(trim(Terser.get(pid, 11, 0, 4, 1)));
				objPatient.setZip(trim(Terser.get(pid, 11, 0, 5, 1)));
				objPatient.setCountry(trim(Terser.get(pid, 11, 0, 6, 1)));
			} else if (i == 1) {
				objPatient.setSecondStreetAddress(trim(Terser.get(pid, 11, 1, 1, 1)));
				objPatient.setSecondCity(trim(Terser.get(pid, 11, 1, 3, 1)));
				objPatient.setSecondState(trim(Terser.get(pid, 11, 1, 4, 1)));
				objPatient.setSecondZip(trim(Terser.get(pid, 11, 1, 5, 1)));
				objPatient.setSecondCountry(trim(Terser.get(pid, 11, 1, 6, 1)));
			}
		}

		objPatient.setHomePhone(trim(Terser.get(pid, 13, 0, 1, 1)));
		// Component 4 of the home and business phone fields is stored as the email address.
		objPatient.setEmailHome(trim(Terser.get(pid, 13, 0, 4, 1)));
		objPatient.setBusinessPhone(trim(Terser.get(pid, 14, 0, 1, 1)));
		objPatient.setEmailBusiness(trim(Terser.get(pid, 14, 0, 4, 1)));
		objPatient.setSex(toSex(Terser.get(pid, 8, 0, 1, 1)));
		objPatient.setAlias(trim(Terser.get(pid, 9, 0, 5, 1)));
		objPatient.setLanguage(trim(Terser.get(pid, 15, 0, 1, 1)));

		objPatient.setMaritalStatus(trim(Terser.get(pid, 16, 0, 1, 1)));
		objPatient.setReligion(trim(Terser.get(pid, 17, 0, 1, 1)));
		objPatient.setSsnNumber(trim(Terser.get(pid, 19, 0, 1, 1)));
		objPatient.setDrivingLicense(trim(Terser.get(pid, 20, 0, 1, 1)));
		objPatient.setEthnicGroup(trim(Terser.get(pid, 22, 0, 1, 1)));
		objPatient.setCitizenship(trim(Terser.get(pid, 26, 0, 1, 1)));
		objPatient.setNationality(trim(Terser.get(pid, 28, 0, 1, 1)));
		objPatient.setRace(trim(Terser.get(pid, 10, 0, 1, 1)));

		objPatient.setLastUpdtateTime(HL7DateTimeUtils.fromHl7Format(Terser.get(pid, 33, 0, 1, 1)));
	}

	/**
	 * Null-safe trim; null stays null.
	 */
	private static String trim(String s) {
		if (s == null)
			return null;
		return s.trim();
	}

	/**
	 * Null or empty gives null. Otherwise the trimmed, upper-cased value is compared with "Y": " y
	 * " gives true, "N" gives false, and "  " passes the length check, trims to "" and gives
	 * false.
	 */
	private static Boolean toBoolean(String s) {
		if (s == null || s.length() == 0)
			return null;
		return new Boolean(trim(s).toUpperCase().equals("Y"));
	}

	/**
	 * Null, empty or non-numeric input gives null. The value is not trimmed, so "3" gives 3 but "
	 * 3" gives null because parseInt rejects the space.
	 */
	private static Integer toInt(String s) {
		try {
			if (s == null || s.length() == 0)
				return null;
			return new Integer(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Accepts only a single character F, M, O or U, case-sensitive; "f", "FM" and "" all give
	 * null.
	 */
	private static String toSex(String s) {
		if (s == null)
			return null;
		if (s.length() == 1 && "FMOU".indexOf(s.charAt(0)) != -1)
			return s;
		return null;
	}
	
	
	
	
	/**
	 * Resolves the parent document and, when one exists, dumps it to the log and keeps only the
	 * container's patient IDs equal to the parent's registry patient id. It then fails with
	 * PatientIdentifierIsNull if the container has no XDS patient id. Returns the parent item, or
	 * null when no document is referenced. SExceptions pass through unchanged; any other exception
	 * is wrapped as UnexpectedError.
	 */
	protected DocumentItem filterPatientIdentifiers(V2AdpTransactionInstance trans, CDAMappingBase cdaMapping, RelatedDocument objRelatedDocument) throws SException {
		DocumentItem objRelatedDocumentItem = null;
		try {
			trans.stl().debug("Fetching the Related Documents");
			objRelatedDocumentItem = this.getRelatedDocumentItem(trans, cdaMapping, objRelatedDocument);
			if (objRelatedDocumentItem != null) {
				String strParentDocumentUUID = objRelatedDocumentItem.getUUID();
				String strParentRelation = cdaMapping.getDocumentRelation();

				trans.stl().debug("Extracted Document UUID and Type:" + strParentDocumentUUID + "/" + strParentRelation);
				
				XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
				dumper.dumpRelatedDocument(trans, objRelatedDocumentItem, dumper.getDumpRelationFor(strParentRelation));

				trans.stl().debug("Filtering Patient Identifiers based on the Parent Document XDS-Id");
				PatID parentDocumentPatientId = new PatIdImpl(objRelatedDocumentItem.getPatientID());
				trans.stl().debug("Parent Document XDS-ID:" + parentDocumentPatientId.toString());

				PatientIdContainer patientIdContainer = this.getPatientIdContainer(trans);

				if (patientIdContainer.getPatientIDs() != null) {
					trans.stl().debug("Size of the Patient IDs before Filtering:" + patientIdContainer.getPatientIDs().size());
					
					// Removes every non-matching ID from the container's own list, so later reads
					// through the same container see only the filtered IDs.
					patientIdContainer.getPatientIDs().removeIf(x -> !equals(parentDocumentPatientId, x) );
					
					trans.stl().debug("Size of the Patient IDs after Filtering:" + patientIdContainer.getPatientIDs().size());
				}

				if (patientIdContainer.getPatientId() == null) {
					throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, 
							"No Patient XDS-ID Found that Matchs the Parent XDS-ID",
							handler().buildCfgHierarchyInfo(), null );
				}
			}

			return objRelatedDocumentItem;

		} catch (Exception e) {
			if (e instanceof SException)
				throw (SException) e;
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Null-safe comparison of ID and domain: two nulls are equal and one null is not. Otherwise
	 * each part must match, using the first ID's equals, or be null on both sides. For example, ID
	 * "123" with a domain against ID "123" without one gives false.
	 */
	private static boolean equals(PatID id1, PatID id2) {
		boolean ret = true;
		
		if (id1 != null) {
			if (id2 != null) {
				
				if (id1.getID() != null)
					ret &= id1.getID().equals(id2.getID());
				else
					ret &= id2.getID() == null;
				
				if (id1.getDomain() != null)
					ret &= id1.getDomain().equals(id2.getDomain());
				else
					ret &= id2.getDomain() == null;
			}
			else
				ret = false;
		}
		else {
			if (id2 != null)
				ret = false;
			else
				ret = true;
		}
		
		return ret;
	}
}
