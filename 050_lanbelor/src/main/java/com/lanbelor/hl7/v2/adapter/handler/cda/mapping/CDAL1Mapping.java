/*
 * Turns one HL7 v2 document message into the values for a CDA level 1 document and its XDS
 * metadata. All the work happens during construction, and callers then read the results through
 * getters. doCDAL1Mapping runs the steps in a fixed order: the document relation from EVN, then
 * TXA (type code, ids, persons, related and fulfilled documents), then PV1 (encounter and practice
 * setting), then the OBX key/value groups, and last the XDS fallbacks from configuration. The TXA
 * step swaps objTypeCodeContentMap for the type-specific map, which the later steps read, so the
 * steps cannot be reordered freely. Several values missing from the message fall back to the
 * type-specific map first and then to the general content map.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.HealthcareFacility;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.metadata.IHEClassification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds the mapping results as fields filled during construction; getters return these fields
 * directly, so lists come back as the live objects, not copies.
 */
public class CDAL1Mapping extends CDAMappingBase {
	/**
	 * Display value of the CDA document type mapped from TXA-2; mapTXA throws when it stays empty,
	 * so a constructed object always has one.
	 */
	protected String strTypeCode = "";
	protected String strConfidentialityCode = "";
	protected ArrayList<MedicalPerson> objAuthorList;
	protected MedicalPerson objDataEnterer;
	protected ArrayList<MedicalPerson> objInformationRecipientList;
	protected ArrayList<MedicalPerson> objParticipantList;
	protected MedicalPerson objLegalAuthenticator;
	protected ArrayList<RelatedDocument> objRelatedDocumentList;
	/**
	 * Relation type given to each related-document entry; it must be set before
	 * mapTXA2RelatedDocument reads it.
	 */
	private String strDocumentRelation;
	private String strTitle = "";
	private Identifier objSetId = null;
	private String strVersion = "";
	/**
	 * Filled from the comma-separated TemplateId item of the type-specific map.
	 */
	private ArrayList<Identifier> objTemplateIdList; // Document-based
	// templateIds
	private byte[] byteFile;
	private String strMediaType;
	private String strContentTypeCode;
	private String strFormatCode;
	private String strClassCode;
	private String strHealthcareFacilityTypeCode;
	private String strPracticeSettingCode;
	/**
	 * Receives one CX-style reference, built from the setId in mapXDSMetadata.
	 */
	private ArrayList<String> objReferenceIdList;
	private String strSourceId;
	/**
	 * Starts as the whole content map given to the constructor and is replaced in mapTXA by its
	 * child named contentMap_<type code>, so reads before that point see the whole map.
	 */
	private CodeObject objTypeCodeContentMap; // type code specific content map

	/**
	 * The base class receives only the cdal1ContentMap child, while the full map is kept for the
	 * type-specific lookup in mapTXA. Any exception that escapes a mapping step aborts
	 * construction.
	 */
	public CDAL1Mapping(STL log, Message objHL7Msg, CodeObject objContentMap,
			CodeObject objCdaL1Mappings) throws Exception {
		super(log, objHL7Msg,
				objContentMap.getCINotNull("cdal1ContentMap"), objCdaL1Mappings);
		// These assignments run after super returns, and doCDAL1Mapping must stay last so that the
		// lists it fills already exist.
		objAuthorList = new ArrayList<MedicalPerson>();
		objDataEnterer = null;
		objInformationRecipientList = new ArrayList<MedicalPerson>();
		objParticipantList = new ArrayList<MedicalPerson>();
		objLegalAuthenticator = null;
		objRelatedDocumentList = new ArrayList<RelatedDocument>();
		strDocumentRelation = "";
		objTemplateIdList = new ArrayList<Identifier>();
		strFormatCode = "";
		strContentTypeCode = "";
		strClassCode = "";
		strHealthcareFacilityTypeCode = "";
		strPracticeSettingCode = "";
		objReferenceIdList = new ArrayList<String>();
		objTypeCodeContentMap = objContentMap;
		doCDAL1Mapping();
	}

	protected void doCDAL1Mapping() throws Exception {
		// Must precede mapTXA, whose related-document step reads strDocumentRelation.
		setDocumentRelation();

		// PV1 Visit Information
		Segment objPV1 = objFinder.findSegment("PV1", 0);

		// TXA Document Information
		Segment objTXA = objFinder.findSegment("TXA", 0);

		// Throws when TXA is missing; it also selects the type-specific map that the calls below
		// read.
		mapTXA(objTXA, objPV1);

		// Runs after mapTXA so it sees the type-specific ComponentOf flag, the custodian-based
		// facility and the TXA-4 time.
		mapPV12EncompassingEncounter(objPV1, objTXA);

		// May still leave the code empty; mapXDSMetadata repeats the configuration fallback.
		mapPV12PracticeSettingCode(objPV1);

		// OBX Observations/Results
		mapOBX();

		// Map XDS Metadata
		mapXDSMetadata();
	}

	@Override
	protected void setPersonMapping() throws Exception {
		// Supplies the CDAL1PersonMapping that mapTXA and mapTXA2DocumentationOf cast
		// objPersonMapping to; any other type there would make those casts fail. The
		// addDefaultOrganization flag is read from the general content map, with true as its
		// default argument.
		this.objPersonMapping = new CDAL1PersonMapping(this.log, this.objHL7Msg,
				this.strSendingFacilityOID, resolveCodeItem(this.objContentMap, "addDefaultOrganization", true));
	}

	/**
	 * Gets document relation from EVN-1 in HL7 and maps it via the CDA L1
	 * mapping. If missing, use default configuration document relation type.
	 * 
	 * @throws Exception
	 */
	private void setDocumentRelation() throws Exception {
		// Errors while reading or mapping EVN-1, including the SException raised below, are only
		// logged here, so processing continues to the configured default.
		try {
			Segment objEVN = objFinder.findSegment("EVN", 0);
			// First component of the first EVN-1 repetition.
			String strEventTypeCode = Terser.get(objEVN, 1, 0, 1, 1);
			log.info("setDocumentRelation: Event TypeCode="
					+ strEventTypeCode);

			if (strEventTypeCode != null && !strEventTypeCode.equals("")) {
				try {
					// Map event type code to document relation type.
					CodeObject objEventTypeCode = resolveFromCdaL1Mapping(
							ContentMapKeySet.HL7DocumentRelation.getKey(), strEventTypeCode,
							log);
					// With no mapping the relation stays empty, which triggers the default below.
					if (objEventTypeCode != null) {
						strDocumentRelation = objEventTypeCode.getDisplay();
					}
					log.info("setDocumentRelation: "+
							strEventTypeCode + "=" + strDocumentRelation);
				} catch (Exception e) {
				    throw new SException(
		                    SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
		                    e.getMessage(), "CDAL1Mapping.setDocumentRelation", e);
				}
			}
		} catch (Exception e) {
			log.error("Exception when try to read EVN segment.", e);
		}

		// If missing, use default document relation.
		if (strDocumentRelation == null || strDocumentRelation.equals("")) {
			strDocumentRelation = resolveCodeItem(this.objContentMap,
			        ContentMapKeySet.DocumentRelation.getKey(), "RPLC");
		}
	}

	/**
	 * Maps PV1-3.6 to the XDS practice setting code.
	 * 
	 * @param objPV1
	 * @throws Exception
	 */
    public void mapPV12PracticeSettingCode(Segment objPV1) throws Exception {
        // Component 6 of the first PV1-3 repetition.
        String strHL7PracticeSettingCode = Terser.get(objPV1, 3, 0, 6, 1);
        CodeObject objCode = null;
        try {
            objCode = resolveFromCdaL1Mapping(
                    ContentMapKeySet.HL7PracticeSettingCode.getKey(),
                    strHL7PracticeSettingCode, log);
        } catch (Exception e) {
            throw new SException(
                    SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
                    e.getMessage(),
                    "CDAL1Mapping.mapPV12PracticeSettingCode", e);
        }
        // Resolution order: the mapped display, then the type-specific PracticeSettingCode item
        // (default null), then the general map's item when the first two give null or empty.
        if (objCode != null) {
            strPracticeSettingCode = objCode.getDisplay();
        } else {
            // If missing, use type specific practice setting code from configuration map.
            strPracticeSettingCode = resolveCodeItem(objTypeCodeContentMap,
                    ContentMapKeySet.PracticeSettingCode.getKey(), null);
            if (strPracticeSettingCode == null || strPracticeSettingCode.equals(""))
            {
                // If missing, use default practice setting code from configuration map.
                strPracticeSettingCode = resolveCodeItem(this.objContentMap,
                        ContentMapKeySet.PracticeSettingCode.getKey());
            }
            log.debug("mapPV12PracticeSettingCode: "
                    + "PracticeSettingCode=" + strPracticeSettingCode);
        }
        log.debug("mapPV12PracticeSettingCode: "
                + "Mapped HL7 practiceSettingCode '"
                + strHL7PracticeSettingCode + "' to " + "XDS practiceSettingCode '"
                + strPracticeSettingCode + "'.");
    }

	/**
	 * TXA-2 (Document Type) is mapped to the class CDA.code.
	 * 
	 * @param objTXA
	 * @param objPV1
	 * @throws Exception
	 */
	protected void mapTXA(final Segment objTXA, final Segment objPV1)
			throws Exception {
		// Guard chain: no TXA, an empty TXA-2, an unmapped type code or no template ids each end
		// in an Exception from the matching else branch below.
		if (objTXA != null) {
			// First component of the first TXA-2 repetition is the HL7 document type.
			String strHL7TypeCode = Terser.get(objTXA, 2, 0, 1, 1);

			if (strHL7TypeCode != null && !strHL7TypeCode.equals("")) {
				try {
					// Map HL7 document type to the CDA document type.
					CodeObject objTypeCode = resolveFromCdaL1Mapping(
							ContentMapKeySet.HL7DocumentTypeCode.getKey(),
							strHL7TypeCode, log);
					if (objTypeCode != null) {
						strTypeCode = objTypeCode.getDisplay();
					}
				} catch (Exception e) {
				    throw new SException(
		                    SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
		                    e.getMessage(), "CDAL1Mapping.mapTXA", e);
				}

				// An unmapped type code leaves strTypeCode empty and reaches the "No mapping
				// found" error.
				if (strTypeCode != null && !strTypeCode.equals("")) {
					// Set codemap for CDA L1 Mapping
					String strTypeCodeContentMap = "contentMap_" + strTypeCode;
					log.debug("mapTXA: "
							+ "Set TypeCodeContentMap '"
							+ strTypeCodeContentMap
							+ "' for handling HL7 message.");
					// From here on every lookup on objTypeCodeContentMap uses the type-specific
					// child.
					objTypeCodeContentMap = objTypeCodeContentMap
							.getCINotNull(strTypeCodeContentMap);

					// TXA-22 (EffectiveTime) is mapped to the attribute
					// effectiveTime for CDA.ClinicalDocument Class.
					Date datDocumentEffectiveTime = mapTS2Date(Terser.get(
							objTXA, 22, 0, 15, 1));
					if (datDocumentEffectiveTime != null) {
						datEffectiveTime = datDocumentEffectiveTime;
					}

					// TXA-12 (Unique Document Number) is mapped to Identifier
					// class
					String strDocumentExtension = Terser.get(objTXA, 12, 0, 1,
							1);
					// TXA-12.1 gives the extension and TXA-12.3 the root of the document id; the
					// parent id in mapTXA2RelatedDocument is built the same way but with true as
					// the last argument.
					String strDocumentRoot = Terser.get(objTXA, 12, 0, 3, 1);
					objId = CdaUtilities.getDocumentIdentifier(strDocumentRoot,
							strDocumentExtension, false);

					// TXA-18 (Confidentiality) is mapped to
					// confidentialityCode
					String strHL7ConfidentialityCode = Terser.get(objTXA, 18,
							0, 1, 1);
					try {
						CodeObject objConfidentialityCode = resolveFromCdaL1Mapping(
								ContentMapKeySet.HL7ConfidentialityCode.getKey(),
								strHL7ConfidentialityCode, log);
						// When TXA-18 has no mapping, the configured confidentiality code (else N)
						// is used.
						strConfidentialityCode = objConfidentialityCode != null ? objConfidentialityCode
								.getDisplay()
								: resolveCodeItem(this.objContentMap,
										ContentMapKeySet.Confidentiality.getKey(),
									"N"
								);
					} catch (Exception e) {
					    throw new SException(
		                        SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
		                        e.getMessage(), "CDAL1Mapping.mapTXA", e);
					}

					// Map Id to TemplateIds for document type
					String strTemplateIds = resolveCodeItem(
							objTypeCodeContentMap, ContentMapKeySet.TemplateId.getKey());
					// Example: "1.2.3,1.2.4" gives two template identifiers; a value made only of
					// commas splits into an empty array and reaches the error branch.
					String[] strTemplateIdArray = strTemplateIds.split(",");
					if (strTemplateIdArray != null
							&& strTemplateIdArray.length > 0) {
						for (String strTemplateId : strTemplateIdArray) {
							this.objTemplateIdList.add(new Identifier(
									strTemplateId));
						}

						// Each person role is read from TXA by the person mapping; these calls run
						// only after the template ids are known.
						this.objAuthorList = ((CDAL1PersonMapping) this.objPersonMapping)
								.mapTXA2AuthorPerson(objTXA);

						this.objDataEnterer = ((CDAL1PersonMapping) this.objPersonMapping)
								.mapTXA2DataEnterer(objTXA);

						this.objInformationRecipientList = ((CDAL1PersonMapping) this.objPersonMapping)
								.mapTXA2IntendedRecipient(objTXA);

						this.objLegalAuthenticator = ((CDAL1PersonMapping) this.objPersonMapping)
								.mapTXA2LegalAuthenticator(objTXA);

						// Participants, only if fully configured for the document type
						String strPartTemplateId = resolveCodeItem(
								this.objTypeCodeContentMap,
								ContentMapKeySet.PARTICIPANTTemplateId.getKey(),
								null);
						String strPartTypeCode = resolveCodeItem(
								this.objTypeCodeContentMap,
								ContentMapKeySet.PARTICIPANTTypeCode.getKey(),
								null);
						String strPartClassCode = resolveCodeItem(
								this.objTypeCodeContentMap,
								ContentMapKeySet.PARTICIPANTClassCode.getKey(),
								null);
						log.debug("mapTXA: "
								+ "Participant.TemplateId="
								+ strPartTemplateId + ", "
								+ "Participant.TypeCode="
								+ strPartTypeCode + ", "
								+ "Participant.ClassCode="
								+ strPartClassCode);
						// All three participant items must be configured, or no participants are
						// added.
						if (strPartTemplateId != null && strPartTypeCode != null
								&& strPartClassCode != null) {
							this.objParticipantList
									.addAll(((CDAL1PersonMapping) this.objPersonMapping)
											.mapTXA2Participant(objTXA,
													strPartTemplateId,
													strPartTypeCode,
													strPartClassCode));
						}

						// TXA-14
						this.mapTXA2InFulfillmentOf(objTXA);

						// TXA-13
						this.mapTXA2RelatedDocument(objTXA);

						// TXA-4
						this.mapTXA2DocumentationOf(objTXA, objPV1);
					} else {
						throw new Exception("No TemplateIds found for document type '"
								+ strTypeCode + "'.");
					}
				} else {
					throw new Exception("No mapping found for TypeCode '"
							+ strHL7TypeCode + "'.");
				}
			} else {
				throw new Exception("No required TypeCode found in TXA-2.");
			}
		} else {
			throw new Exception("No TXA segment available.");
		}
	}

	/**
	 * Map PV1 (person visit) to Encompassing Encounter
	 * 
	 * @param objPV1
	 * @throws Exception
	 */
	private void mapPV12EncompassingEncounter(Segment objPV1, Segment objTXA)
			throws Exception {
		// Check if encompassing encounter should be set (and setting done) from configuration
		boolean bolSetComponentOf = resolveCodeItem(
				this.objTypeCodeContentMap,
				ContentMapKeySet.ComponentOf.getKey(), true);
		// ComponentOf defaults to true; a false item or a missing PV1 leaves
		// objEncompassingEncounter untouched.
		log.debug("mapPV12EncompassingEncounter: setComponentOf="
				+ bolSetComponentOf);
		if (bolSetComponentOf && objPV1 != null) {
			EncompassingEncounter objEncounter = new EncompassingEncounter();

			// PV1-2 Class Code to HL7PatientClass->PatientClass (CDA Code)
			String strPatientClass = Terser.get(objPV1, 2, 0, 1, 1);
			// PV1-2 takes precedence; PV1-10 is consulted only when PV1-2 is empty.
			if (strPatientClass != null && !strPatientClass.equals("")) {
				try {
					// Map HL7 PatientClass to CDA equivalent.
					CodeObject objPatientClass = resolveFromCdaL1Mapping(
							ContentMapKeySet.HL7PatientClass.getKey(),
							strPatientClass, log);
					// An unmapped class keeps the raw PV1-2 value.
					if (objPatientClass != null) {
						strPatientClass = objPatientClass.getDisplay();
					}
					log.info( "mapPV12EncompassingEncounter: "
							+ objPatientClass);
				} catch (Exception e) {
				    throw new SException(
	                        SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
	                        e.getMessage(), "CDAL1Mapping.mapPV12EncompassingEncounter", e);
				}

				// If CDA equivalent is mapped to HL7PatientClass
				ConceptDescriptor objPatientClass = CdaUtilities
						.createConceptDescriptor(
								SchemeSetDefinition.HL7PatientClass,
								this.strLanguageCode, strPatientClass);
				// otherwise, try Class.PatientClass
				if (objPatientClass == null
						|| (objPatientClass.getCode().equals("")
								&& objPatientClass.getDisplay().equals("") && objPatientClass
								.getCodeSystem().equals(""))) {
					objPatientClass = CdaUtilities.createConceptDescriptor(
							SchemeSetDefinition.PatientClass,
							this.strLanguageCode, strPatientClass);
				}
				objEncounter.setCode(objPatientClass);
			} else {
				// PV1-10 HospitalService to HL7HospitalService (CDA Code)
				// if no class code given
				String strHospitalService = Terser.get(objPV1, 10, 0, 1, 1);
				if (strHospitalService != null
						&& !strHospitalService.equals("")) {
					try {
						// Map HL7 HospitalService to CDA equivalent.
						CodeObject objHospitalService = resolveFromCdaL1Mapping(
								ContentMapKeySet.HL7HospitalService.getKey(), strHospitalService,
								log);
						if (objHospitalService != null) {
							strHospitalService = objHospitalService.getDisplay();
						}
						log.info(
								"mapPV12EncompassingEncounter: "
										+ objHospitalService);
					} catch (Exception e) {
                        throw new SException(
                                SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
                                e.getMessage(), "CDAL1Mapping.mapPV12EncompassingEncounter", e);
					}
				}

				// Uses the mapped display, or the raw PV1-10 value when it is unmapped.
				objEncounter.setCode(CdaUtilities.createConceptDescriptor(
						SchemeSetDefinition.HL7HospitalService,
						this.strLanguageCode, strHospitalService));
			}

			// PV1-19 (PV1-50) [EncompassingEncounter->EncounterIdentifier]
			String strId = Terser.get(objPV1, 19, 0, 1, 1);
			// PV1-19.4.2 is the assigning-authority subcomponent; example: PV1-19 "123^^^&1.2.3"
			// gives Identifier("1.2.3", "123").
			String strAssigningAuthority = Terser.get(objPV1, 19, 0, 4, 2);
			if (strAssigningAuthority != null
					&& !strAssigningAuthority.equals("") && strId != null
					&& !strId.equals("")) { // AssigningAuthority + Id
				objEncounter.getEncounterIdList().add(
						new Identifier(strAssigningAuthority, strId));
			} else if (strId != null && !strId.equals("")) { // Id only
				objEncounter.getEncounterIdList().add(new Identifier(strId));
			} else if (strAssigningAuthority != null
					&& !strAssigningAuthority.equals("")) { // AssigningAuthority only
				objEncounter.getEncounterIdList().add(
						new Identifier(strAssigningAuthority));
			}
			// PV1-50 is read only when none of the three PV1-19 cases added an id, so both fields
			// never contribute together.
			if (objEncounter.getEncounterIdList().isEmpty()) { // If not filled from PV1-19, use PV1-50
				strId = Terser.get(objPV1, 50, 0, 1, 1);
				strAssigningAuthority = Terser.get(objPV1, 50, 0, 4, 2);
				if (strAssigningAuthority != null
						&& !strAssigningAuthority.equals("") && strId != null
						&& !strId.equals("")) { // AssigningAuthority + Id
					objEncounter.getEncounterIdList().add(
							new Identifier(strAssigningAuthority, strId));
				} else if (strId != null && !strId.equals("")) { // Id only
					objEncounter.getEncounterIdList().add(new Identifier(strId));
				} else if (strAssigningAuthority != null
						&& !strAssigningAuthority.equals("")) { // AssigningAuthority only
					objEncounter.getEncounterIdList().add(
							new Identifier(strAssigningAuthority));
				}
			}

			// TXA-4 [EncompassingEncounter->EffectiveTime]
			Date datAdmitDateTime = mapTS2Date(Terser
					.get(objTXA, 4, 0, 1, 1));
			// TXA-4 serves as the admit time and PV1-45 as the discharge time.
			objEncounter.setAdmitDateTime(datAdmitDateTime);

			// PV1-45 [EncompassingEncounter->EffectiveTime]
			objEncounter.setDischargeDateTime(mapTS2Date(Terser.get(objPV1, 45,
					0, 1, 1)));

			// Custodian as organization of the healthcare facility
			HealthcareFacility objFacility = new HealthcareFacility();
			// The facility's organization is the custodian, so it reflects whatever objCustodian
			// holds at this point.
			objFacility.setOrganization(this.objCustodian);
			objEncounter.setHealthcareFacility(objFacility);

			// Check object to exist
			if (objEncounter.hasValue()) {
				// Assigned only when the encounter carries some value, so an empty encounter keeps
				// the previous field value.
				this.objEncompassingEncounter = objEncounter;
			}
		}
	}

	/**
	 * Map requests list.
	 * 
	 * @param objTXA
	 * @throws Exception
	 */
	protected void mapTXA2InFulfillmentOf(final Segment objTXA)
			throws Exception {
		// Builds one InFulfillmentOf entry that collects an identifier for each usable TXA-14
		// repetition.
		ArrayList<Identifier> objInFulFillmentOfList = new ArrayList<Identifier>();
		String strExtensionId = null;
		String strRootId = null;
		// Fulfills IDs
		if (objTXA.getField(14) != null && objTXA.getField(14).length > 0) {
			int intRepLen = objTXA.getField(14).length;
			for (int intRep = 0; intRep < intRepLen; ++intRep) {
				strExtensionId = Terser.get(objTXA, 14, intRep, 1, 1); // IdNumber
				// The root comes from component 3 of the repetition via mapHD2ID; createIdentifier
				// falls back to the sending facility OID when it is empty.
				strRootId = mapHD2ID(objTXA, 14, intRep, 3); // ApplicationId
				Identifier objId = this.createIdentifier(strRootId,
						strExtensionId);
				// Repetitions without an id number give null and are skipped; example: three
				// repetitions, one with an empty TXA-14.1, yield two identifiers.
				if (objId != null && objId.hasValue()) {
					objInFulFillmentOfList.add(objId);
				}
			}
		}
		// No usable repetition means no entry is added at all.
		if (objInFulFillmentOfList.size() > 0) {
			InFulfillmentOf objInFulfillmentOf = new InFulfillmentOf("FLFS",
					"ACT", "RQO", objInFulFillmentOfList);
			this.objInFulfillmentOfList.add(objInFulfillmentOf);
		}
	}

	/**
	 * Map RelatedDocument
	 * 
	 * @param objTXA
	 * @throws Exception
	 */
	protected void mapTXA2RelatedDocument(final Segment objTXA)
			throws Exception {
		// TXA-13
		String strParentExtension = Terser.get(objTXA, 13, 0, 1, 1); // Entity Identifier
		String strParentRoot = Terser.get(objTXA, 13, 0, 3, 1); // Namespace Id
		// TXA-13.1 is the extension and TXA-13.3 the root of the parent document id.
		Identifier objParentId = CdaUtilities.getDocumentIdentifier(
				strParentRoot, strParentExtension, true);

		// Going by the log texts, results 0 and 1 stand for replacement or addendum triggers and 2
		// for an insert trigger.
		int intTriggerResult = performTriggerValidation();
		// A parent id with a replacement or addendum trigger becomes a related document with
		// strDocumentRelation; with an insert trigger it is only logged and dropped.
		if (objParentId != null && intTriggerResult <= 1) {
			RelatedDocument objRelatedDocument = new RelatedDocument(
					objParentId, this.strDocumentRelation);
			log.info("mapTXA2RelatedDocument: " + objRelatedDocument);
			this.objRelatedDocumentList.add(objRelatedDocument);
		} else if (objParentId != null && intTriggerResult == 2) {
			log
					.warn("Insert-Trigger '"
							+ strTrigger
							+ "' doesn't allow replacement or addendum. No parent document information allowed ('"
							+ objParentId + "').");
		} else if (objParentId == null
				&& (intTriggerResult == 0 || intTriggerResult == 1)) {
			log.error("Replacement/Addendum-Trigger '"
					+ strTrigger
					+ "' doesn't allow insert. No parent document for replacement or addendum ('"
					+ this.strDocumentRelation + "') is given.");
			throw new Exception(
					"Replacement/Addendum-Trigger '"
							+ strTrigger
							+ "' doesn't allow insert. No parent document for replacement or addendum ('"
							+ this.strDocumentRelation + "') is given.");
		}
	}

	/**
	 * Create an Identifiers object from IDs while using empty root OID
	 * replacement if necessary.
	 * 
	 * @param strRootId
	 * @param strExtensionId
	 * @return
	 * @throws Exception
	 */
	protected Identifier createIdentifier(String strRootId,
			String strExtensionId) throws Exception {
		// Returns null when the extension is null or empty; otherwise the root is the given one
		// or, if that is empty, the sending facility OID. Example: ("", "42") gives the facility
		// OID with extension 42.
		Identifier objOrderId = null;
		if (strExtensionId != null && !strExtensionId.equals("")) {
			if (strRootId != null && !strRootId.equals("")) {
				objOrderId = new Identifier(strRootId, strExtensionId);
			} else {
				log
						.warn("createIdentifier: "
								+ "No root id given for filler order number. Set facility OID "
								+ "'"
								+ this.strSendingFacilityOID
								+ "' instead.");
				objOrderId = new Identifier(this.strSendingFacilityOID,
						strExtensionId);
			}
		}
		return objOrderId;
	}

	/**
	 * TXA-4: start_datetime
	 * 
	 * @param objTXA
	 * @throws Exception
	 */
	protected void mapTXA2DocumentationOf(final Segment objTXA, Segment objPV1)
			throws Exception {
		// TXA-4
		Date datActivityTime = mapTS2Date(Terser.get(objTXA, 4, 0, 1, 1));
		// TXA-4 is the service start time and PV1-45 the end time.
		Date datDischargeTime = mapTS2Date(Terser.get(objPV1, 45, 0, 1, 1));
		ArrayList<MedicalPerson> objPerformerList = ((CDAL1PersonMapping) this.objPersonMapping)
				.mapTXA2Performer(objTXA);

		if (objPV1 != null) {
			// The same performer list is handed to the PV1 step, so PV1 performers can join the
			// TXA ones.
			this.objPersonMapping.mapPV12Performer(objPV1, objPerformerList);
		}

		// Created only when there is a start time or at least one performer; otherwise
		// objDocumentationOf keeps its earlier value.
		if (datActivityTime != null
				|| (objPerformerList != null && objPerformerList.size() > 0)) {
			objDocumentationOf = new DocumentationOf(null,
					datActivityTime,
					datDischargeTime, objPerformerList);
		}
	}

	/**
	 * Saves values of the OBX segments.
	 * 
	 * @throws Exception
	 */
	public void mapOBX() throws Exception {
		// Each "OBXNTE" group gives one key/value pair: the key from OBX-3.2 (OBX-3.1 when it is
		// empty), the value from OBX-5.
		Object[] objOBXGroupArray = objHL7Msg.getAll("OBXNTE");
		log.debug("mapOBX: Found "
				+ objOBXGroupArray.length
				+ " 'OBXNTE' groups in HL7 message.");

		// Collects DOCBLOCK text across groups so the embedded file can be decoded once after the
		// loop.
		String strB46FileContent = "";
		for (int i = 0; i < objOBXGroupArray.length; ++i) {
			Group objOBXGroup = (Group) objOBXGroupArray[i];
			Segment objOBX = (Segment) objOBXGroup.get("OBX");

			// OBX-3.2: Map Key, OBX-5: Map value
			String strKey = Terser.get(objOBX, 3, 0, 2, 1);
			// Example: OBX-3 "X^MIME" gives key MIME; "MIME" with an empty second component also
			// gives MIME.
			if (strKey == null || strKey.equals("")) {
				strKey = Terser.get(objOBX, 3, 0, 1, 1);
			}
			log.debug("mapOBX: Key="
					+ strKey);

			if (strKey != null && !strKey.equals("")) {
				// Keys are compared without case, and unknown keys are ignored.
				if (strKey.equalsIgnoreCase("MIME")) {// Media Type of binary document
					this.strMediaType = Terser.get(objOBX, 5, 0, 1, 1);
					log.debug("mapOBX: "
							+ "MediaType for embeded document=" + this.strMediaType);
				} else if (strKey.equalsIgnoreCase("FORMATCODE")) { // Format Code
					// OBX format codes are taken only when the MapOBX item is true, and its
					// default argument is false.
					boolean bolMapOBXFormatCode = this.resolveCodeItem(
							this.objContentMap,
							ContentMapKeySet.MapOBX.getKey(), false);
					log.debug("mapOBX: "
							+ "MapOBXFormatCode=" + bolMapOBXFormatCode);
					if (bolMapOBXFormatCode) {
						this.strFormatCode = Terser.get(objOBX, 5, 0, 1, 1);
						log.debug("mapOBX: "
								+ "FormatCode=" + this.strFormatCode);
					}
				} else if (strKey.equalsIgnoreCase("SUBJECT")) { // Title
					this.strTitle = Terser.get(objOBX, 5, 0, 1, 1);
					log.debug("mapOBX: "
							+ "Title=" + this.strTitle);
					// An empty SUBJECT falls back to the type-specific Title item.
					if (this.strTitle == null || this.strTitle.equals("")) { // From configuration
						this.strTitle = resolveCodeItem(
								this.objTypeCodeContentMap,
								ContentMapKeySet.Title.getKey());
					}
				} else if (strKey.equalsIgnoreCase("setId")) { // SetId
					// OBX-5.1 is the setId extension and OBX-5.3 its root.
					String strSetIdExtension = Terser.get(objOBX, 5, 0, 1, 1);
					String strSetIdRoot = Terser.get(objOBX, 5, 0, 3, 1);
					this.objSetId = new Identifier(strSetIdRoot,
							strSetIdExtension);
					log.debug("mapOBX: "
							+ "setId=" + this.objSetId);
				} else if (strKey.equalsIgnoreCase("versionNumber")) { // Version Number
					this.strVersion = Terser.get(objOBX, 5, 0, 1, 1);
					log.debug("mapOBX: "
							+ "Version=" + this.strVersion);
				} else if (strKey.equalsIgnoreCase("DOCBLOCK")) { // Embedded document
					// OBX-5.5 is preferred, and OBX-5.1 is used only when 5.5 is null.
					String strDocBlock = Terser.get(objOBX, 5, 0, 5, 1);
					if (strDocBlock == null) {
						strDocBlock = Terser.get(objOBX, 5, 0, 1, 1);
					}
					// Example: blocks "AB" and "CD" in two groups join to "ABCD" before decoding.
					strB46FileContent += strDocBlock;
				} else if (strKey.equalsIgnoreCase("HealthcareFacilityTypeCode")) { // Healthcare Facility Type Code
					String strHealthcareFacilityTypeCode = Terser.get(objOBX,
							5, 0, 1, 1);
					try {
						CodeObject objHealthcareFacilityTypeCode = resolveFromCdaL1Mapping(
								ContentMapKeySet.HL7HealthcareFacilityTypeCode.getKey(),
								strHealthcareFacilityTypeCode, this.log);
						if (objHealthcareFacilityTypeCode != null) {
							strHealthcareFacilityTypeCode = objHealthcareFacilityTypeCode
									.getDisplay();
						}
					} catch (Exception e) {
						throw new SException(
		                        SExceptionInfoHl7V2Adapters.RoleUnknownToMappingResource,
		                        e.getMessage(), "CDAL1Mapping.mapOBX", e);
					}
					// The field is assigned inside this log expression; dropping or moving the log
					// call would lose the value.
					this.log.debug("mapOBX: "
							+ "HealthcareFacilityTypeCode="
							+ (this.strHealthcareFacilityTypeCode = strHealthcareFacilityTypeCode));
				} else if (strKey.equalsIgnoreCase("ClassCode")) { // Class Code
					this.strClassCode = Terser.get(objOBX, 5, 0, 1, 1);
					this.log.debug("mapOBX: "
							+ "ClassCode=" + this.strClassCode);
				} else if (strKey.equalsIgnoreCase("ContentTypeCode")) { // Content Type Code
					this.strContentTypeCode = Terser.get(objOBX, 5, 0, 1, 1);
					this.log.debug("mapOBX: "
							+ "ContentTypeCode=" + this.strContentTypeCode);
				}
			} else {
				this.log.warn("No key found in OBX-3.");
			}
		}

		// Decode base64 file
		this.byteFile = Base64.decodeBase64(strB46FileContent);
	}

	/**
	 * Map XDS metadata values set in previous steps, resolve document type or
	 * ids according to configuration if there was no value in the HL7 message.
	 * Order of resolve: 1st type specific content map item, 2nd non-type specific
	 * content map item.
	 * 
	 * @throws Exception
	 */
	private void mapXDSMetadata() throws Exception {
		// Each check below fills a value only when it is still null or empty after the message
		// steps.
		if (this.strPracticeSettingCode == null
				|| this.strPracticeSettingCode.equals("")) {
			this.log
					.debug("No PracticeSettingCode found in PV1.3.6. "
							+ "Get value from configuration.");
			// The type-specific item is looked up with the general map's item as its default.
			this.strPracticeSettingCode = resolveCodeItem(
					this.objTypeCodeContentMap, ContentMapKeySet.PracticeSettingCode
							.getKey(), resolveCodeItem(this.objContentMap,
							ContentMapKeySet.PracticeSettingCode.getKey()));
			this.log.debug("mapXDSMetadata: "
					+ "PracticeSettingCode=" + this.strPracticeSettingCode);
		}
		// FormatCode, ClassCode and ContentTypeCode fall back to the type-specific map only.
		if (this.strFormatCode == null || this.strFormatCode.equals("")) {
			this.log.debug("No FormatCode found in OBX. "
					+ "Get value from configuration.");
			this.strFormatCode = resolveCodeItem(this.objTypeCodeContentMap,
			        ContentMapKeySet.FormatCode.getKey());
			this.log.debug("mapXDSMetadata: "
					+ "FormatCode=" + this.strFormatCode);
		}
		if (this.strHealthcareFacilityTypeCode == null
				|| this.strHealthcareFacilityTypeCode.equals("")) {
			this.log
					.debug("No HealthcareFacilityTypeCode found in OBX. "
							+ "Get value from configuration.");
			this.strHealthcareFacilityTypeCode = resolveCodeItem(
					this.objTypeCodeContentMap,
					ContentMapKeySet.HealthcareFacilityTypeCode.getKey(),
					resolveCodeItem(this.objContentMap,
							ContentMapKeySet.HealthcareFacilityTypeCode.getKey()));
			this.log.debug("mapXDSMetadata: "
					+ "HealthcareFacilityTypeCode="
					+ this.strHealthcareFacilityTypeCode);
		}
		if (this.strClassCode == null || this.strClassCode.equals("")) {
			this.log.debug("No ClassCode found in OBX. "
					+ "Get value from configuration.");
			this.strClassCode = resolveCodeItem(this.objTypeCodeContentMap,
			        ContentMapKeySet.ClassCode.getKey());
			this.log.debug("mapXDSMetadata: "
					+ "ClassCode=" + this.strClassCode);
		}
		if (this.strContentTypeCode == null
				|| this.strContentTypeCode.equals("")) {
			this.log.debug("No ContentTypeCode found in OBX. "
					+ "Get value from configuration.");
			this.strContentTypeCode = resolveCodeItem(
					this.objTypeCodeContentMap, ContentMapKeySet.ContentTypeCode.getKey());
			this.log.debug("mapXDSMetadata: "
					+ "ContentTypeCode=" + this.strContentTypeCode);
		}
		// Without a usable OBX setId, the document id from TXA-12 is reused, so mapTXA must have
		// set objId.
		if (this.objSetId == null || !this.objSetId.hasValue()) {
			this.log
					.warn("No setId found in OBX. Set Id for setId.");
			this.objSetId = new Identifier(this.objId.getRoot(),
					this.objId.getExtension());
			this.log.debug("mapXDSMetadata: "
					+ "setId=" + this.objSetId);
		}
		// Same type-specific-then-general order as above.
		String strHomeCommunityId = resolveCodeItem( this.objTypeCodeContentMap,
				ContentMapKeySet.HomeCommunityId.getKey(),
				resolveCodeItem(this.objContentMap,
						ContentMapKeySet.HomeCommunityId.getKey()));
		// Example: setId extension 42, root 1.2.3 and home community 1.2.9 give
		// "42^^^&1.2.3&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&1.2.9&ISO"; null parts become
		// empty.
		String strReferenceId = (this.objSetId.getExtension() != null ? this.objSetId
				.getExtension()
				: "")
				+ "^^^&"
				+ (this.objSetId.getRoot() != null ? this.objSetId.getRoot()
						: "")
				+ "&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&"
				+ strHomeCommunityId + "&ISO";
		this.objReferenceIdList.add(strReferenceId);
		this.log.debug("mapXDSMetadata: "
				+ "referenceIdList - setId=" + strReferenceId);
		// No default is given, so the source id may be null.
		this.strSourceId = resolveCodeItem(this.objContentMap,
		    "documentOID", null);
		this.log.debug("mapXDSMetadata: "
				+ "documentOID - XDS SourceID= "
				+ this.strSourceId);
	}

	/**
	 * Non-empty once construction has succeeded.
	 */
	public String getTypeCode() {
		return this.strTypeCode;
	}

	public String getConfidentialityCode() {
		return this.strConfidentialityCode;
	}

	public ArrayList<MedicalPerson> getAuthorList() {
		return this.objAuthorList;
	}

	public MedicalPerson getDataEnterer() {
		return this.objDataEnterer;
	}

	public ArrayList<MedicalPerson> getInformationRecipientList() {
		return this.objInformationRecipientList;
	}

	public ArrayList<MedicalPerson> getParticipantList() {
		return this.objParticipantList;
	}

	public MedicalPerson getLegalAuthenticator() {
		return this.objLegalAuthenticator;
	}

	/**
	 * Attaches a service event code to objDocumentationOf, creating it with datEffectiveTime when
	 * none exists yet, and returns the field itself.
	 */
	public DocumentationOf generateDocumentationOf(
			ArrayList<IHEClassification> objServiceEventList, STL log)
			throws SException {
		if (objServiceEventList != null && objServiceEventList.size() != 0) {
			// This path runs only when the caller supplied service events.
			if (this.objDocumentationOf == null) { // Create objDocumentationOf from scratch 
				this.objDocumentationOf = new DocumentationOf();
				this.objDocumentationOf.setEffectiveTime(this.datEffectiveTime);
			}
			// An existing code with a value is kept; only the first service event is used.
			if (this.objDocumentationOf.getServiceEventCode() == null || !this.objDocumentationOf.getServiceEventCode().hasValue()) { // only existing values shall not be overwriten
				if (objServiceEventList.size() > 1)
					log.info("Retrieved multiple ServiceEvents : "+objServiceEventList+" : using first entry for CDAL1");
				
				// Code system without "urn:oid:" prefix
				String codeSystemCode=(String)objServiceEventList.get(0).getSchema().get(0);
				if (codeSystemCode != null && codeSystemCode.startsWith("urn:oid:"))
					codeSystemCode = codeSystemCode.substring("urn:oid:".length());

				ConceptDescriptor objServiceEventCode = new ConceptDescriptor(
							objServiceEventList.get(0).getNodeRepresentation(),
							objServiceEventList.get(0).getValue(),
							codeSystemCode,
							"");
				this.objDocumentationOf.setServiceEventCode(objServiceEventCode);
			}
		} else {
			// With no service events given, the code comes from the type-specific ServiceEventCode
			// item, but only if no code with a value exists yet.
			if (this.objDocumentationOf == null
					|| (this.objDocumentationOf != null && (this.objDocumentationOf
							.getServiceEventCode() == null || !this.objDocumentationOf
							.getServiceEventCode().hasValue()))) {
				try {
					// A missing item is passed on as null to the ServiceEvent concept lookup.
					String strCode = resolveCodeItem(
							this.objTypeCodeContentMap,	ContentMapKeySet.ServiceEventCode.getKey(), null);
					ConceptDescriptor objServiceEventCode = CdaUtilities
							.createConceptDescriptor(
									SchemeSetDefinition.ServiceEvent,
									this.strLanguageCode, strCode);
					log.debug("doCDAL1Mapping: "
									+ "ServiceEventCode: "	+ objServiceEventCode);
					// An existing DocumentationOf keeps its times and receives only the code; a
					// new one gets datEffectiveTime.
					if (this.objDocumentationOf != null) { 
						// Add ServiceEventCode to existing objDocumentationOf
						this.objDocumentationOf
								.setServiceEventCode(objServiceEventCode);
					} else { 
						// Create objDocumentationOf from scratch 
						this.objDocumentationOf = new DocumentationOf();
						this.objDocumentationOf
								.setServiceEventCode(objServiceEventCode);
						this.objDocumentationOf
								.setEffectiveTime(this.datEffectiveTime);
					}
				} catch (Exception e) {
					// Any failure in the configuration fallback is wrapped as an unexpected-error
					// SException.
					throw new SException(SExceptionInfo.UnexpectedError, e
							.getMessage(), "CdaL1Mapping.generateDocumentationOf",
							e);
				}
			}
		}
		log.debug("doCDAL1Mapping: "
		        + "DocumentationOf: " + this.objDocumentationOf);

		return this.objDocumentationOf;
	}

	public ArrayList<RelatedDocument> getRelatedDocumentList() {
		return this.objRelatedDocumentList;
	}

	public String getTitle() {
		return this.strTitle;
	}

	public Identifier getSetId() {
		return this.objSetId;
	}

	public String getVersion() {
		return this.strVersion;
	}

	public ArrayList<Identifier> getTemplateIdList() {
		return this.objTemplateIdList;
	}

	/**
	 * Empty when no DOCBLOCK was present, null only before mapOBX has run.
	 */
	public byte[] getFile() {
		return this.byteFile;
	}

	public String getMediaType() {
		return this.strMediaType;
	}

	public String getContentTypeCode() {
		return this.strContentTypeCode;
	}

	public String getFormatCode() {
		return this.strFormatCode;
	}

	public String getClassCode() {
		return this.strClassCode;
	}

	public String getHealthcareFacilityTypeCode() {
		return this.strHealthcareFacilityTypeCode;
	}

	public String getPracticeSettingCode() {
		return this.strPracticeSettingCode;
	}

	/**
	 * Returns the internal list, so changes by the caller affect this object.
	 */
	public List<String> getReferenceIdList() {
		return this.objReferenceIdList;
	}

	public String getSourceId() {
		return this.strSourceId;
	}
}
