/*
 * Builds the content of a laboratory CDA document from a parsed HL7 v2 message. The constructor
 * first maps PV1/PV2 into documentation and encounter data, then walks the ORU_R01 or OUL_R22
 * group tree, and finally fills the document-level codes from message fields or from content-map
 * entries with fallback defaults. The walk goes from PATIENT_RESULT (RESPONSE for v2.3) or
 * SPECIMEN groups down into order groups: the first ORC with a value fills order-level state, each
 * OBR becomes an ObservationOrganizer, and each OBX group becomes an Observation on the current
 * organizer. Shared fields collect the results: organizers, a sorted specimen list, reference ids,
 * and person lists filled through the LabPersonMapping. An isolate observation replaces its
 * organizer with an isolate battery, and later observations with the same OBX-4 group go into that
 * battery.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.parser.GenericParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Precondition;
import com.lanbelor.cda.base.data.entry.Range;
import com.lanbelor.cda.base.data.entry.Specimen;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.susi.hl7.v2.llp.TmedLowerLayerProtocol;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LaboratoryMapping extends CDAMappingBase {

  /**
   * Shared author list handed to the person mapping for every OBR and OBX; the getter returns this
   * same list.
   */
  private ArrayList<MedicalPerson> objAuthorList = new ArrayList<MedicalPerson>();

  /**
   * Set at most once, by the first ORC whose mapped data enterer has a value.
   */
  private MedicalPerson objDataEnterer = null;

  /**
   * Filled by mapOBR2IntendedRecipient for every OBR.
   */
  private ArrayList<MedicalPerson> objInformationRecipientList;

  /**
   * Filled by the referral participant mapping of every ORC, and passed again to the OBR referral
   * mapping.
   */
  private ArrayList<MedicalPerson> objParticipantList;

  /**
   * Filled by mapORC2Authenticator for every ORC.
   */
  private ArrayList<MedicalPerson> objAuthenticatorList = new ArrayList<MedicalPerson>();

  /**
   * Gets the general comment during traversal, and the code and the single report item at the end
   * of the constructor.
   */
  private LaboratorySpeciality objSpeciality;

  /**
   * Top-level organizers in mapping order. Child results of an isolate battery are not added, and
   * an organizer that turns into a battery is replaced by it.
   */
  private ArrayList<ObservationOrganizer> objObservationOrganizerList;
  /**
   * Kept in ascending Specimen.compareTo order without equal entries, through
   * addSpecimenToSortedList only.
   */
  private ArrayList<Specimen> objSpecimenList;
  /**
   * Concept built from the content-map IsolationCode item; isIsolate compares both its code and
   * its code system.
   */
  private ConceptDescriptor objIsolateIdentifiedCode;
  /**
   * One accession reference string per OBR whose OBR-3 maps to an identifier.
   */
  private List<String> objReferenceIdList;
  /**
   * From the first ORC-16 with a value, else from the content-map fallback. The constructor fails
   * when it is still empty.
   */
  private ConceptDescriptor objSpecialityCode;
  private String strTypeCode;
  private String strContentTypeCode;
  /**
   * From the first non-empty ORC-5, else from the content-map entry defOrderStatus.
   */
  private String strOrderStatusCode;
  /**
   * From the first ORC that yields an ORC-15 time; passed to the OBR referral participant mapping.
   */
  private Date datOrderEffectiveDateTime;
  private String strLevel2Template;
  private String strConfidentialityCode;
  private String strFormatCode;
  private String strClassCode;
  private String strHealthcareFacilityTypeCode;
  private String strPracticeSettingCode;
  private String strOrganizationOID;
  private String strPatientVisitScheme;
  private String strSourceId;

  public LaboratoryMapping(STL log, Message objHL7Msg, CodeObject objContentMap) throws Exception {
    super(log, objHL7Msg, objContentMap);

    objInformationRecipientList = new ArrayList<MedicalPerson>();
    objParticipantList = new ArrayList<MedicalPerson>();

    objObservationOrganizerList = new ArrayList<ObservationOrganizer>();
    objSpecimenList = new ArrayList<Specimen>();

    objIsolateIdentifiedCode = null;

    objSpecialityCode = null;
    objReferenceIdList = new ArrayList<String>();
    objSpeciality = new LaboratorySpeciality();

    // Must be set before doLaboratoryMapping, because isIsolate reads its code and code system for
    // every OBX and every OBR-26.
    objIsolateIdentifiedCode =
        CdaUtilities.createConceptDescriptor(
            SchemeSetDefinition.LaboratoryIsolation,
            strLanguageCode,
            resolveCodeItem(objContentMap, ContentMapKeySet.IsolationCode.getKey(), "11475-1"));

    // Only the first PV1 and PV2 are used; objPV1 is read again below for PV1-3 and PV1-10.
    Segment objPV1 = objFinder.findSegment("PV1", 0);
    Segment objPV2 = objFinder.findSegment("PV2", 0);
    this.mapDocumentationOf(objPV1, objPV2);
    this.mapPV12EncompassingEncounter(objPV1);

    // The traversal may already set the speciality code, order status, order time, type, content
    // type and confidentiality codes, so the fallbacks below only fill what it left empty.
    this.doLaboratoryMapping();

    // No ORC-16 value could be mapped, so the content-map item LaboratorySpecialty (with a fixed
    // default) is resolved in the LaboratorySpeciality scheme set.
    if (objSpecialityCode == null) {
      String objSpecialityCodeValue =
          this.resolveCodeItem(
              objContentMap, ContentMapKeySet.LaboratorySpecialty.getKey(), "26436-6");
      if (objSpecialityCodeValue != null) {
        objSpecialityCode =
            CdaUtilities.createConceptDescriptor(
                SchemeSetDefinition.LaboratorySpeciality, strLanguageCode, objSpecialityCodeValue);
      }
    }

    log.debug(
        "LaboratoryMapping: Specialty Code="
            + (objSpecialityCode != null ? objSpecialityCode : "{null}"));

    // Even after the fallback, a missing or valueless code aborts construction. The text names
    // ORC-16 because that is the first source tried.
    if (objSpecialityCode == null || !objSpecialityCode.hasValue()) {
      throw new SException(
          SExceptionInfoHl7V2Adapters.ValueIsNullOrEmpty,
          "Required SpecialityCode in ORC-16 is null or empty.",
          "LaboratoryMapping");
    }

    objSpeciality.setCode(objSpecialityCode);
    // Only reached when no ORC supplied ORC-5. Without a defOrderStatus entry the status keeps its
    // null or empty value.
    if (strOrderStatusCode == null || strOrderStatusCode.equals("")) {
      log.warn("Order Status Code is still null...No ORC segment in message, setting default");
      if (objContentMap.ciExists("defOrderStatus")) {
        strOrderStatusCode = objContentMap.getCI("defOrderStatus").getAttrVal("value", "completed");
        log.info("Order Status Code = " + strOrderStatusCode);
      }
    }
    // One report item per document carries all organizers and the whole sorted specimen list.
    LaboratoryReportItem objLabReportItem =
        new LaboratoryReportItem(
            objSpecialityCode, strOrderStatusCode, objObservationOrganizerList, objSpecimenList);
    objSpeciality.getEntryList().add(objLabReportItem);

    // set typeCode to lab speciality
    if (objContentMap.ciExists("useLabSpecialityAsTypeCode")
        && objContentMap.getCI("useLabSpecialityAsTypeCode").getAttrValBool("value").equals(true)
        && objSpecialityCode.getCode() != null) {
      log.info("setting TypeCode to to LabSpeciality: " + objSpecialityCode.getCode());
      strTypeCode = objSpecialityCode.getCode();
    }
    // or set to OBR-24
    if (objContentMap.ciExists("useOBRAsTypeCode")
        && objContentMap.getCI("useOBRAsTypeCode").getAttrValBool("value").equals(true)) {
      // Both flags may be set. This branch runs second, so a non-null OBR-24 of the first OBR
      // wins. Either branch overrides the type code that typeCodeContentMap gave during traversal.
      Segment OBR = objFinder.findSegment("OBR", 0);
      // First repetition, first component, first subcomponent of OBR-24.
      String hl7TypeCode = Terser.get(OBR, 24, 0, 1, 1);
      if (hl7TypeCode != null) {
        log.info("setting TypeCode to OBR-24: " + hl7TypeCode);
        strTypeCode = hl7TypeCode;
      }
    }

    // The content-map default is used only when neither the traversal nor the two flags produced a
    // type code.
    if (strTypeCode == null) {
      strTypeCode = this.resolveCodeItem(objContentMap, "typeCode", "11502-2");
    }
    if (strContentTypeCode == null)
      strContentTypeCode = this.resolveCodeItem(objContentMap, "contentTypeCode", "Summarization of episode");

    // Stays as set from ORC-28 through confidentialityContentMap when the traversal produced a
    // non-null value.
    if (strConfidentialityCode == null)
      strConfidentialityCode = this.resolveCodeItem(objContentMap, "confidentialityCode", "N");
    // These three are taken from the content map alone; message data never changes them.
    strLevel2Template = this.resolveCodeItem(objContentMap, "level2Template", "level2_config-11502-2");
    strFormatCode = this.resolveCodeItem(objContentMap, "formatCode", "urn:ihe:lab:xd-lab:2008");
    strClassCode = this.resolveCodeItem(objContentMap, "classCode", "Summarization of episode");
    // PV1-3 healthcareFacilityTypeCode
    String hl7HealthcareFacilityTypeCode = Terser.get(objPV1, 3, 0, 4, 1);
    if (hl7HealthcareFacilityTypeCode != null) {
      strHealthcareFacilityTypeCode = hl7HealthcareFacilityTypeCode;
    }
    if (strHealthcareFacilityTypeCode == null) {
      strHealthcareFacilityTypeCode =
          this.resolveCodeItem(objContentMap, "healthcareFacilityTypeCode", "Observation Ward");
    }

    // PV1-10 practiceSettingCode
    String hl7PracticeSettingCode = Terser.get(objPV1, 10, 0, 1, 1);
    // PV1-10 first component works the same way: a non-null HL7 value wins over the content-map
    // default.
    if (hl7PracticeSettingCode != null) {
      strPracticeSettingCode = hl7PracticeSettingCode;
    }
    if (strPracticeSettingCode == null) {
      strPracticeSettingCode =
          this.resolveCodeItem(objContentMap, "practiceSettingCode", "Laboratory");
    }

    // These three items are read with a null default value.
    strOrganizationOID = this.resolveCodeItem(objContentMap, "organizationOID", null);
    strPatientVisitScheme = this.resolveCodeItem(objContentMap, "patientVisitScheme", null);
    strSourceId = this.resolveCodeItem(objContentMap, "documentOID", null);
  }

  /**
   * Provides the LabPersonMapping that every cast of objPersonMapping in this class relies on. The
   * LANR and BSNR systems and the default-organization flag come from the content map, and the
   * custodian is passed along.
   */
  @Override
  protected void setPersonMapping() throws Exception {

    objPersonMapping =
        new LabPersonMapping(
            log,
            objHL7Msg,
            resolveCodeItem(objContentMap, "LANRSystem", null),
            resolveCodeItem(objContentMap, "addDefaultOrganization", false),
            resolveCodeItem(objContentMap, "BSNRSystem", null),
            objCustodian);
  }

  /**
   * Picks the traversal by message type. ORU_R01 reads only the first patient-result group.
   * OUL_R22 reads every SPECIMEN group. Any other type aborts construction.
   */
  private void doLaboratoryMapping() throws Exception {

    String cnstMethod = "doLaboratoryMapping: ";

    String strMsgVersion = objHL7Msg.getMessage().getVersion();
    // For example, version "2.3" gives "RESPONSE", while "2.5" or a null version gives
    // "PATIENT_RESULT".
    String strPatientResultGroup =
        (strMsgVersion != null && strMsgVersion.equals("2.3")
            ? "RESPONSE"
            : "PATIENT_RESULT");
    String strMsgType = objHL7Msg.getMessage().getName();
    log.info(
        cnstMethod
            + "Message Type: "
            + strMsgType
            + ", Message Version: "
            + strMsgVersion
            + ", Group-Tag: "
            + strPatientResultGroup);

    if (strMsgType != null && strMsgType.equals("ORU_R01")) {
      ArrayList<Group> objPatientResultGroup = iterateGroup(objHL7Msg, strPatientResultGroup);
      // Returns without an exception and leaves all lists empty, so the constructor continues on
      // content-map fallbacks alone.
      if (objPatientResultGroup == null || objPatientResultGroup.isEmpty()) {
        log.error("No segment '" + strPatientResultGroup + "' available in ORU_R01 HL7 message "
                + "(version '" + strMsgVersion + "'). Laboratory Document will not contain any information.");
        return;
      }

      // get PATIENT
      ArrayList<Group> objPatientGroup = iterateGroup(objPatientResultGroup.get(0), "PATIENT");
      // only add general comment to laboratory report
      if (objPatientGroup != null && !objPatientGroup.isEmpty()) {
        String strGeneralComment = this.mapGeneralComment(objPatientGroup.get(0));
        if (strGeneralComment != null && !strGeneralComment.equals("")) {
          log.debug(cnstMethod + "Add general comment to lab report="+strGeneralComment);
          objSpeciality.setGeneralComment(strGeneralComment);
        }
      }

      // get ORDER_OBSERVATION
      ArrayList<Group> objOrderObservationGroupList =
          iterateGroup(objPatientResultGroup.get(0), "ORDER_OBSERVATION");

      if (objOrderObservationGroupList == null || objOrderObservationGroupList.isEmpty()) {
        log.error(
                "No segment 'ORDER_OBSERVATION' available in ORU_R01 HL7 message. "
                        + "Laboratory Document won't contain any information.");
        return;
      }
      log.debug("Found " + objOrderObservationGroupList.size() + " ObservationOrders in ORU_R01 HL7 Msg.");

      // No specimen is passed here. Organizers get their specimen from OBR-15, a SPECIMEN child
      // group, or an SPM inside an OBX group.
      for (int i = 0; i < objOrderObservationGroupList.size(); i++) {
        this.mapOrderObservationGroup(objOrderObservationGroupList.get(i), null);
      }

    } else if (strMsgType != null && strMsgType.equals("OUL_R22")) {
      // Each SPECIMEN group maps its SPM and hands that specimen to its order groups.
      ArrayList<Group> objSpecimenGroup = iterateGroup(objHL7Msg, "SPECIMEN");
      for (int i = 0; i < objSpecimenGroup.size(); i++) {
        this.mapSpecimenGroup(objSpecimenGroup.get(i));
      }

    } else {
      // Only the two IHE laboratory message types are accepted.
      throw new Exception(
          "Error: The message '" + strMsgType + "' is not specifed in IHE Laboratory.");
    }

    log.info(
        cnstMethod
            + objObservationOrganizerList.size()
            + " ObservationOrders were created for adding to Laboratory CDA.");
  }

  /**
   * Maps one order group: ORC first, then the order-level NTEs into one comment, then the children
   * in the group's declared order. OBX groups therefore attach to the organizer created by the OBR
   * before them. Returns the last organizer built.
   */
  private ObservationOrganizer mapOrderObservationGroup(
      Group objObservationOrderGroup, Specimen objSpecimen) throws Exception {

    String cnstMethod = "mapOrderObservationGroup: ";

    ObservationOrganizer objObservationOrganizer = null;

    //  ORC
    Structure objORC = objObservationOrderGroup.get("ORC");
    if (objORC != null) {
      Segment objORCSegment = (Segment) objORC;
      // ORC-5, ORC-15 and ORC-16 are each taken from the first ORC that yields a value; later ORCs
      // don't override them.
      if (strOrderStatusCode == null || strOrderStatusCode.equals("")) {
        strOrderStatusCode = Terser.get(objORCSegment, 5, 0, 1, 1);

        log.debug(cnstMethod + "Order Status (ORC-5)=" + strOrderStatusCode);
      }
      if (datOrderEffectiveDateTime == null) {
        datOrderEffectiveDateTime = this.mapTS2Date(Terser.get(objORCSegment, 15, 0, 1, 1));

        log.debug(cnstMethod + "Order EffectiveDateTime (ORC-15)=" + datOrderEffectiveDateTime);
      }
      if (objSpecialityCode == null || !objSpecialityCode.hasValue()) {
        String strHL7SpecialityCode = Terser.get(objORCSegment, 16, 0, 1, 1);

        log.debug(cnstMethod + "HL7 Speciality Code (ORC-16)=" + strHL7SpecialityCode);

        if (strHL7SpecialityCode != null && !strHL7SpecialityCode.equals("")) {
          // The scheme set LaboratorySpeciality is tried first. If it gives no value, the raw
          // ORC-16 coded element is mapped instead.
          objSpecialityCode =
              CdaUtilities.createConceptDescriptor(
                  SchemeSetDefinition.LaboratorySpeciality, strLanguageCode, strHL7SpecialityCode);
          if (objSpecialityCode == null || !objSpecialityCode.hasValue()) {
            log.debug(
                cnstMethod
                    + "Cannot find Code '"
                    + strHL7SpecialityCode
                    + "' in SchemeSet 'LaboratorySpeciality'. Map speciality code from ORC-16");
            objSpecialityCode = mapCE(objORCSegment, 16);
          }
        }

        log.debug(
            "mapOrderObservationGroup: Set speciality="
                + (objSpecialityCode == null ? "NULL" : objSpecialityCode)
                + " (mapped from HL7 code '"
                + strHL7SpecialityCode
                + "')");
      }

      // The HL7 value is used as key into the optional sub-map confidentialityContentMap. Each ORC
      // with ORC-28 replaces the earlier result.
      String hl7ConfidentialityCode = Terser.get(objORCSegment, 28, 0, 1, 1);
      if (hl7ConfidentialityCode != null) {
        CodeObject confidentialityContentMap = objContentMap.getCI("confidentialityContentMap");
        if (confidentialityContentMap != null) {
          strConfidentialityCode =
              resolveCodeItem(confidentialityContentMap, hl7ConfidentialityCode, null);
        }
      }

      // -> inFulfillmentOf
      mapORC2InFulfillmentOf(objORCSegment);

      // -> participant (of author)
      ((LabPersonMapping) objPersonMapping).mapORC2ReferralParticipant(objORCSegment,
              objParticipantList);

      // -> dataEnterer
      if (objDataEnterer == null || !objDataEnterer.hasValue()) {
        MedicalPerson objEnteredBy = ((LabPersonMapping) objPersonMapping).mapORC2DataEnterer(objORCSegment);
        if (objEnteredBy != null && objEnteredBy.hasValue()) {
          objDataEnterer = objEnteredBy;
        }
      }

      // -> authenticator
      ((LabPersonMapping) objPersonMapping).mapORC2Authenticator(objORCSegment,
              objAuthenticatorList);
    }

    //  NTE
    String strComment = "";
    Structure[] objNTEArray = objObservationOrderGroup.getAll("NTE");
    if (objNTEArray != null && objNTEArray.length > 0) {
      for (Structure objNTE : objNTEArray) {
        strComment = mapNTE2Comment((Segment) objNTE, strComment);
      }
    }

    //  OBR
    String[] strChildNameArray = objObservationOrderGroup.getNames();
    for (int i = 0; i < strChildNameArray.length; i++) {
      Structure[] objRepArray = objObservationOrderGroup.getAll(strChildNameArray[i]);
      for (int j = 0; j < objRepArray.length; j++) {
        if (objRepArray[j] instanceof Segment) {
          Segment objSegment = (Segment) objRepArray[j];
          log.trace(cnstMethod + "--- Segment found: " + objSegment.getName());

          if (objSegment.getName().equals("OBR")) {

            // OBR-24 is looked up in two optional sub-maps. Each OBR with OBR-24 overwrites the
            // earlier results, and the constructor's flags can still override the type code.
            String hl7TypeCode = Terser.get(objSegment, 24, 0, 1, 1);
            if (hl7TypeCode != null) {
              CodeObject typeCodeContentMap = objContentMap.getCI("typeCodeContentMap");
              if (typeCodeContentMap != null) {
                strTypeCode = resolveCodeItem(typeCodeContentMap, hl7TypeCode, null);
              }
              CodeObject contentTypeCodeContentMap = objContentMap.getCI("contentTypeCodeContentMap");
              if (contentTypeCodeContentMap != null) {
                strContentTypeCode = resolveCodeItem(contentTypeCodeContentMap, hl7TypeCode, null);
              }
            }

            // A specimen from OBR-15 is kept. The specimen handed in from an OUL SPECIMEN group is
            // used only when OBR-15 yields none.
            objObservationOrganizer = mapOBR2ObservationOrganizer(objSegment, strComment);
            if (objObservationOrganizer.getSpecimen() == null) {
              objObservationOrganizer.setSpecimen(objSpecimen);
            }

            // An OBR whose OBR-26 points to an existing isolate battery is a child result. Its
            // organizer is not listed, but it stays the current organizer, so its OBX groups are
            // still mapped into it.
            ObservationOrganizer objParentObservationOrganizer = mapOBR2ParentResult(objSegment);
            if (objParentObservationOrganizer != null) {
              log.debug(
                  cnstMethod
                      + "Found parent observation order, do not add observation order to list.");
              log.debug(
                  cnstMethod
                      + "--- child observation organizer:\n"
                      + objObservationOrganizer
                      + "\n\n--- parent observation organizer:\n"
                      + objParentObservationOrganizer);
            } else {
              objObservationOrganizerList.add(objObservationOrganizer);
            }
          }
        } else if (objRepArray[j] instanceof Group) {
          Group objGroup = (Group) objRepArray[j];
          log.trace(cnstMethod + "--- Group found: " + objGroup.getName());

          // Both group names are treated the same way.
          if (objGroup.getName().equals("OBSERVATION") || objGroup.getName().equals("RESULT")) {
            Observation objObservation =
                this.mapObservationGroup(objGroup, objObservationOrganizer);
            // An isolate OBX turns the current organizer into an isolate battery. The organizer is
            // removed from the list, and a battery copying its order data, typed by OBX-3 and
            // keyed by OBX-4, is added. Observations already on the removed organizer are not
            // moved over.
            if (objObservation != null && isIsolate(objObservation.getObservationType())) {
              log.addContent(STLLevel.DEBUG, new STLContentString(objObservation.toString(),
                      this.getClass() + ": Isolate identified"));
              objObservationOrganizerList.remove(objObservationOrganizer);

              ObservationOrganizer objIsolateBattery =
                  this.createIsolateBattery(objObservationOrganizer, objObservation);
              objObservationOrganizerList.add(objIsolateBattery);
            } else if (objObservation.getGroup() != null && !objObservation.getGroup().equals("")) {
              try {
                this.addObservationToIsolateGroup(objObservation);
              } catch (Exception e) {
                log.error("Exception when try to add observation to isolate group.", e);

                objObservationOrganizer.getObservationList().add(objObservation);
              }
            } else {
              objObservationOrganizer.getObservationList().add(objObservation);
            }

          } else if (objGroup.getName().equals("SPECIMEN")) {

            // The SPECIMEN child group is mapped recursively, and its specimen is attached only
            // when the organizer has none yet.
            objSpecimen = this.mapSpecimenGroup(objGroup);
            if (objObservationOrganizer.getSpecimen() == null) {
              objObservationOrganizer.setSpecimen(objSpecimen);
            } else if (objSpecimen != null) {
              log.warn(
                  cnstMethod
                      + "ObservationOrganizer includes already a specimen:\n"
                      + objObservationOrganizer.getSpecimen()
                      + "\nCannot override specimen with specimen of specimen group:\n"
                      + objSpecimen);
            }
          }
        }
      }
    }

    return objObservationOrganizer;
  }

  /**
   * Joins the NTE-3 texts of the given group with the configured separator. Returns an empty
   * string when there are no NTE segments.
   */
  private String mapGeneralComment(Group objPatientResultGroup) throws Exception {

    String cnstMethod = "mapGeneralComment: ";

    //  NTE
    String strComment = "";
    Structure[] objNTEArray = objPatientResultGroup.getAll("NTE");
    if (objNTEArray != null && objNTEArray.length > 0) {
      log.debug(cnstMethod + "General comment available. NTE's count="+objNTEArray.length);
      for (Structure objNTE : objNTEArray) {
        strComment = mapNTE2Comment((Segment) objNTE, strComment);
      }
    }

    log.debug(cnstMethod + "General comment="+strComment);

    return strComment;
  }

  /**
   * Order groups receive the specimen mapped so far, so the SPM must come before them in the
   * structure. Returns the result of the last SPM, which is null when that SPM had no value or
   * there was no SPM.
   */
  private Specimen mapSpecimenGroup(Group objSpecimenGroup) throws Exception {

    String cnstMethod = "mapSpecimenGroup: ";

    // define Specimen Target Structure for OBSERVATION
    Specimen objSpecimen = null;

    String[] strChildNameArray = objSpecimenGroup.getNames();

    for (int i = 0; i < strChildNameArray.length; i++) {
      Structure[] objRepArray = objSpecimenGroup.getAll(strChildNameArray[i]);
      for (int j = 0; j < objRepArray.length; j++) {
        if (objRepArray[j] instanceof Segment) {
          Segment objSegment = (Segment) objRepArray[j];
          log.trace(cnstMethod + "--- Segment found: " + objSegment.getName());

          if (objSegment.getName().equals("SPM")) {
            objSpecimen = this.mapSPM2Specimen(objSegment);
          }
        } else if (objRepArray[j] instanceof Group) {
          Group objGroup = (Group) objRepArray[j];
          log.trace(cnstMethod + "--- Group found: " + objGroup.getName());

          if (objGroup.getName().equals("ORDER") || objGroup.getName().equals("OBSERVATION_ORDER")) {
            // The returned organizer is not needed, because mapOrderObservationGroup adds
            // non-child organizers to the shared list itself.
            this.mapOrderObservationGroup(objGroup, objSpecimen);
          }
        }
      }
    }

    return objSpecimen;
  }

  /**
   * Maps one OBX group. The OBX gives the observation, NTE-3 texts are joined into its comment,
   * and an SPM (older structures) fills the organizer's specimen if it has none. With several OBX
   * repetitions, only the last observation is returned.
   */
  private Observation mapObservationGroup(
      Group objObservationGroup, ObservationOrganizer objObservationOrganizer) throws Exception {

    String cnstMethod = "mapObservationGroup: ";

    Observation objObservation = null;
    String strComment = "";

    String[] strChildNameArray = objObservationGroup.getNames();

    for (int i = 0; i < strChildNameArray.length; i++) {
      Structure[] objRepArray = objObservationGroup.getAll(strChildNameArray[i]);
      for (int j = 0; j < objRepArray.length; j++) {
        if (objRepArray[j] instanceof Segment) {
          Segment objSegment = (Segment) objRepArray[j];
          log.trace(cnstMethod + "--- Segment found: " + objSegment.getName());

          if (objSegment.getName().equals("OBX")) {
            objObservation = this.mapOBX2Observation(objSegment, objObservationOrganizer);
          } else if (objSegment.getName().equals("NTE")) {
            strComment = mapNTE2Comment(objSegment, strComment);
          } else if (objSegment.getName().equals("SPM")) {
            // Note: SPM is grouped under OBX for lower versions than HL7 v2.5
            log.warn(
                cnstMethod
                    + "SPM is grouped under OBX for lower versions than HL7 v2.5. "
                    + "Add SPM to ObservationOrganizer.");
            Specimen objSpecimen = this.mapSPM2Specimen(objSegment);
            if (objObservationOrganizer.getSpecimen() == null) {
              objObservationOrganizer.setSpecimen(objSpecimen);
            } else if (objSpecimen != null) {
              log.warn(
                  cnstMethod
                      + "ObservationOrganizer includes already a specimen:\n"
                      + objObservationOrganizer.getSpecimen()
                      + "\nCannot override specimen with specimen of observation group:\n"
                      + objSpecimen);
            }
          }
        } else if (objRepArray[j] instanceof Group) {
          String strGroupName = ((Group) objRepArray[j]).getName();
          // should not occur!
          log.error(cnstMethod + "--- Group found: " + strGroupName);
        }
      }
    }

    // ST/TX text that mapOBX2Observation stored as the comment comes first, then a newline, then
    // the NTE text. For example, OBX-5 "positive" and NTE "see note" give "positive\nsee note".
    if (objObservation.getComment() != null) {
      strComment = objObservation.getComment() + "\n" + strComment;
    }

    objObservation.setComment(strComment);

    return objObservation;
  }

  /**
   * Builds an Observation from one OBX. Status (OBX-11) and effective time (OBX-14, then OBX-19)
   * fall back to the organizer, so a non-null organizer is needed whenever those fields are empty.
   */
  private Observation mapOBX2Observation(
      Segment objOBX, ObservationOrganizer objObservationOrganizer) throws Exception {

    Observation objObservation = new Observation();

    // OBX-1 sequenceNumber
    String strSequenceNumber = Terser.get(objOBX, 1, 0, 1, 1);
    if (strSequenceNumber != null && !strSequenceNumber.equals("")) {
      // Integer.parseInt throws NumberFormatException on a non-numeric OBX-1, which aborts the
      // whole mapping. An empty OBX-1 leaves the sequence number unset.
      objObservation.setSequenceNumber(Integer.parseInt(strSequenceNumber));
    }

    // OBX-11 OBX_11_ObservationResultStatus
    String strObservationStatus = Terser.get(objOBX, 11, 0, 1, 1);
    if (strObservationStatus != null && !strObservationStatus.equals("")) {
      objObservation.setStatusCode(strObservationStatus);
    } else {
      // set to status code of ObservationOrganizer by default
      objObservation.setStatusCode(objObservationOrganizer.getStatusCode().toString());
    }

    // OBX-3 observationType
    objObservation.setObservationType(mapCE(objOBX, 3, 0, "ObservationType"));

    // OBX-4 group
    objObservation.setGroup(Terser.get(objOBX, 4, 0, 1, 1));

    // author and performer
    objObservation.setAuthorList(((LabPersonMapping) objPersonMapping).mapOBX2AuthorPerson(objOBX, objAuthorList));
    objObservation.setPerformerList(((LabPersonMapping) objPersonMapping).mapOBX2Performer(objOBX));

    // The OBX-2 HL7 type is translated into the CDA data type used for the values and for the
    // reference range bounds.
    String strDataType = CdaUtilities.getCdaDataType(Terser.get(objOBX, 2, 0, 1, 1));

    // OBX-6 unit
    ConceptDescriptor objUnit = mapCE(objOBX, 6);

    // add all OBX-5
    String strTextData = "";
    if (objOBX.getField(5) != null) {
      int intRepLen = objOBX.getField(5).length;
      // Each OBX-5 repetition is handled by its OBX-2 type. NM values become coded values with the
      // OBX-6 unit, ST and TX values are concatenated without a separator into the comment, and
      // other types add nothing.
      for (int intRep = 0; intRep < intRepLen; intRep++) {

        String strHl7DataType = Terser.get(objOBX, 2, 0, 1, 1);
        if (strHl7DataType != null && strHl7DataType.equalsIgnoreCase("NM")) {
          // NM (Numeric)
          log.debug("Found NM (Numeric) Value Type in OBX-2");

          String strCode = Terser.get(objOBX, 5, intRep, 1, 1);
          String strDisplay = Terser.get(objOBX, 5, intRep, 2, 1);
          // The display falls back to the code. For example, OBX-5 "7.2" without a second
          // component gives code and display both "7.2".
          if (strCode != null && !strCode.equals("") && (strDisplay == null || strDisplay.equals(""))) {
            strDisplay = strCode;
          }
          String strCodeSystemName = Terser.get(objOBX, 5, intRep, 3, 1);
          ConceptDescriptor objValue = null;
          // With OBX-5.3 set, that name is passed to CdaUtilities as the code system.
          if (strCodeSystemName != null && !strCodeSystemName.equals("")) {
            // concept descriptor with the named code system
            objValue =
                CdaUtilities.createConceptDescriptor(
                    strCode, strDisplay, strLanguageCode, strCodeSystemName);
          } else {
            // or create a concept descriptor without any root OID
            objValue = new ConceptDescriptor(strCode, strDisplay);
          }

          if (objValue != null && objValue.hasValue()) {
            Value objObservationValue = new Value(strDataType, objValue, objUnit);
            objObservation.getObservationValueList().add(objObservationValue);
          }
        }
        else if (strHl7DataType != null &&
                (strHl7DataType.equalsIgnoreCase("ST") || strHl7DataType.equalsIgnoreCase("TX"))) {
          // ST (String), Texts
          log.debug("Found TX (TextData) Value Type in OBX-2");

          String strTmp = Terser.get(objOBX, 5, intRep, 1, 1);
          if (strTmp != null) {
            strTextData += strTmp;
          }
        }
      }

      if (strTextData != null && !strTextData.equals("")) {
        objObservation.setComment(strTextData);
      }
    }

    // OBX-7 referencedRange
    objObservation.setReferencedRange(
        mapRange(
            objOBX,
            strLanguageCode,
            strDataType,
            (objUnit != null ? objUnit.getCode() : "")));

    // OBX-8 interpretationCode
    if (objOBX.getField(8) != null) {
      // One interpretation concept per OBX-8 repetition, looked up in the
      // ObservationInterpretation scheme set.
      int intRepLen = objOBX.getField(8).length;
      for (int intRep = 0; intRep < intRepLen; intRep++) {
        objObservation
            .getInterpretationCodeList()
            .add(
                CdaUtilities.createConceptDescriptor(
                    SchemeSetDefinition.ObservationInterpretation,
                    strLanguageCode,
                    Terser.get(objOBX, 8, intRep, 1, 1)));
      }
    }

    // OBX-14 effectiveTime
    Date datEffectiveTime = mapTS2Date(Terser.get(objOBX, 14, 0, 1, 1));
    if (datEffectiveTime != null) {
      objObservation.setEffectiveTime(datEffectiveTime);
    } else {
      // OBX-19 observationDateTime
      datEffectiveTime = mapTS2Date(Terser.get(objOBX, 19, 0, 1, 1));
      if (datEffectiveTime != null) {
        objObservation.setEffectiveTime(datEffectiveTime);
      }
    }
    // When both OBX-14 and OBX-19 are empty, the organizer's OBR-7 time is used.
    if (objObservation.getEffectiveTime() == null) {
      objObservation.setEffectiveTime(objObservationOrganizer.getEffectiveTime());
    }

    // OBX-17 methodCode
    if (objOBX.getField(17) != null) {
      int intRepLen = objOBX.getField(17).length;
      // Each OBX-17 repetition overwrites the one before, so only the last repetition's method
      // code remains.
      for (int intRep = 0; intRep < intRepLen; intRep++) {
        objObservation.setMethodCode(this.mapCE(objOBX, 17, intRep));
      }
    }

    return objObservation;
  }

  /**
   * Parses the first component of OBX-7 into a Range, checking for the operators in the order "<",
   * ">", "-", "to". Text with none of them becomes the low value unchanged. Returns null for an
   * empty OBX-7, and then OBX-10 is not read.
   */
  private static Range mapRange(
      Segment objOBX, String strLanguageCode, String strDataType, String strUnit) throws Exception {

    Range objReferencedRange = null;

    // OBX-7 referencedRange
    String strReferenceRange = Terser.get(objOBX, 7, 0, 1, 1);
    if (strReferenceRange != null && !strReferenceRange.equals("")) {

      objReferencedRange = new Range();

      // For example, "<5" gives high "5" with no low, and ">5" gives low "5" with no high.
      if (strReferenceRange.contains("<")) {
        Value objHighValue = new Value(strDataType, strReferenceRange.replace("<", ""), strUnit);
        objReferencedRange.getValueInterval().setHigh(objHighValue);
      } else if (strReferenceRange.contains(">")) {
        Value objLowValue = new Value(strDataType, strReferenceRange.replace(">", ""), strUnit);
        objReferencedRange.getValueInterval().setLow(objLowValue);
      } else if (strReferenceRange.contains("-")) {
        // A leading minus is stripped so that split doesn't start with an empty part. For example,
        // "-1-3" becomes "1-3", which splits into low "-1" and high "3".
        boolean bolStartsWithDash = false;
        if (strReferenceRange.startsWith("-")) {
          bolStartsWithDash = true;
          strReferenceRange = strReferenceRange.substring(1);
        }
        String[] strRangeArray = strReferenceRange.split("-");
        if (strRangeArray.length == 2) {
          Value objLowValue = new Value(strDataType, (bolStartsWithDash ? "-" + strRangeArray[0].trim() : strRangeArray[0].trim()), strUnit);
          objReferencedRange.getValueInterval().setLow(objLowValue);

          Value objHighValue = new Value(strDataType, strRangeArray[1], strUnit);
          objReferencedRange.getValueInterval().setHigh(objHighValue);
        } else if (strRangeArray.length == 1) {
          // single value set as low value
          Value objLowValue = new Value(strDataType, (bolStartsWithDash ? "-" : "") + strReferenceRange, strUnit);
          objReferencedRange.getValueInterval().setLow(objLowValue);
        } else {
          // set original short range value as low value
          Value objLowValue = new Value(strDataType, (bolStartsWithDash ? "-" : "") + strReferenceRange, strUnit);
          objReferencedRange.getValueInterval().setLow(objLowValue);
        }

        // A "to" split with two parts replaces the dash result. For example, "-5 to -1" first
        // gives low "-5 to" and high "1", then after this split low "-5" and high " -1".
        strRangeArray = strReferenceRange.split("to");
        if (strRangeArray.length == 2) {
          Value objLowValue = new Value(strDataType, (bolStartsWithDash ? "-" + strRangeArray[0].trim() : strRangeArray[0].trim()), strUnit);
          objReferencedRange.getValueInterval().setLow(objLowValue);

          Value objHighValue = new Value(strDataType, strRangeArray[1], strUnit);
          objReferencedRange.getValueInterval().setHigh(objHighValue);
        }

      } else if (strReferenceRange.contains("to")) {
        // For example, "10 to 20" gives low "10" and high " 20"; only the low part is trimmed.
        String[] strRangeArray = strReferenceRange.split("to");
        if (strRangeArray.length == 2) {
          Value objLowValue = new Value(strDataType, strRangeArray[0].trim(), strUnit);
          objReferencedRange.getValueInterval().setLow(objLowValue);

          Value objHighValue = new Value(strDataType, strRangeArray[1], strUnit);
          objReferencedRange.getValueInterval().setHigh(objHighValue);
        }
      } else {
        // set original short range value as low value
        Value objLowValue = new Value(strDataType, strReferenceRange, strUnit);
        objReferencedRange.getValueInterval().setLow(objLowValue);
      }

      // OBX-10 precondition
      if (objOBX.getField(10) != null) {
        int intRepLen = objOBX.getField(10).length;
        for (int intRep = 0; intRep < intRepLen; intRep++) {
          objReferencedRange
              .getPreconditionList()
              .add(
                  new Precondition(
                      CdaUtilities.createConceptDescriptor(
                          SchemeSetDefinition.HL7ObservationPrecondition,
                          strLanguageCode,
                          Terser.get(objOBX, 10, intRep, 1, 1))));
        }
      }
    }

    return objReferencedRange;
  }

  /**
   * Builds the organizer for one OBR. Along the way it passes the shared recipient, participant
   * and author lists to the person mapping, records a reference id from OBR-3, and enters the
   * OBR-15 specimen into the sorted list.
   */
  private ObservationOrganizer mapOBR2ObservationOrganizer(Segment objOBR, String strComment)
      throws Exception {

    ObservationOrganizer objObservationOrganizer = new ObservationOrganizer();

    // -> intendedRecipient
    ((LabPersonMapping)objPersonMapping).mapOBR2IntendedRecipient(objOBR, this.objInformationRecipientList);
    this.addReferenceId(objOBR);
    // The order id list holds filler OBR-3, then placer OBR-2, then OBR-18 as a bare identifier.
    objObservationOrganizer.setOrderIdList(this.getOrderIdList(objOBR));

    // OBR-4
    objObservationOrganizer.setType(this.mapCE(objOBR, 4));

    // OBR-7 effectiveTime
    objObservationOrganizer.setEffectiveTime(this.mapTS2Date(Terser.get(objOBR, 7, 0, 1, 1)));

    // OBR-8 endTime
    objObservationOrganizer.setEndTime(this.mapTS2Date(Terser.get(objOBR, 8, 0, 1, 1)));

    // -> participant (of author)
    objObservationOrganizer.setParticipantList(((LabPersonMapping)objPersonMapping)
            .mapOBR2ReferralParticipant(objOBR, this.objParticipantList, this.datOrderEffectiveDateTime));

    // -> author
    objObservationOrganizer.setAuthorList(((LabPersonMapping)objPersonMapping)
            .mapOBR2AuthorPerson(objOBR, this.objAuthorList));

    // OBR-15 specimen
    objObservationOrganizer.setSpecimen(this.mapOBR2Specimen(objOBR));

    // OBR-25 status code
    String strOBRStatusCode = Terser.get(objOBR, 25, 0, 1, 1);
    // EnumStatusCode.Completed is passed as the default for OBR-25.
    objObservationOrganizer.setStatusCode(
        CdaUtilities.getStatusCode(strOBRStatusCode, EnumStatusCode.Completed));

    // OBR-13 relevant clinical information
    strComment = (strComment == null ? "" : strComment);

    String strClinicalInformation = Terser.get(objOBR, 13, 0, 1, 1);
    // OBR-13 comes first, separated by a blank line. For example, OBR-13 "fasting" and NTE text
    // "hemolytic" give "fasting\n\nhemolytic".
    strComment =
        (strClinicalInformation != null && !strClinicalInformation.equals("")
            ? strClinicalInformation + "\n\n" + strComment
            : strComment);

    objObservationOrganizer.setComment(strComment);

    return objObservationOrganizer;
  }

  /**
   * Filler and placer ids are mapped with the default filler and placer root OIDs; null results
   * are skipped.
   */
  private ArrayList<Identifier> getOrderIdList(Segment objOBR) throws Exception {

    ArrayList<Identifier> objOrderIdList = new ArrayList<Identifier>();

    // OBR-3 filler order number, OBR-2 placer order number
    Identifier objFillerOrderId = mapEI(objOBR, 3, strDefaultFillerOrderRootOID);
    Identifier objPlacerOrderId = mapEI(objOBR, 2, strDefaultPlacerOrderRootOID);

    // OBR-18 placer field
    String strPlacerField = Terser.get(objOBR, 18, 0, 1, 1);

    if (objFillerOrderId != null) {
      objOrderIdList.add(objFillerOrderId);
    }
    if (objPlacerOrderId != null) {
      objOrderIdList.add(objPlacerOrderId);
    }

    if (strPlacerField != null && !strPlacerField.equals("")) {
      objOrderIdList.add(new Identifier(strPlacerField));
    }

    return objOrderIdList;
  }

  /**
   * Builds a reference "extension^^^&root&ISO^type" from OBR-3, mapped without a default root. For
   * example, extension "A1" and root "1.2.3" give
   * "A1^^^&1.2.3&ISO^urn:ihe:iti:xds:2013:accession". It is added once per OBR, repeats included.
   */
  private void addReferenceId(Segment objOBR) throws Exception {
    // OBR-3 filler order number
    Identifier objFillerOrderId = mapEI(objOBR, 3, null);

    if (objFillerOrderId != null) {
      String strExtension = objFillerOrderId.getExtension() != null
              ? objFillerOrderId.getExtension() : "";

      String strRoot = objFillerOrderId.getRoot() != null
              ? objFillerOrderId.getRoot() : "";

      String strReferenceIdentifier = "urn:ihe:iti:xds:2013:accession";

      // The content-map entry ReferenceIdentifier replaces the reference type.
      if (objContentMap.ciExists("ReferenceIdentifier")) {
        strReferenceIdentifier = objContentMap.getCI("ReferenceIdentifier").getValue();
      }
      String strRefId =
          strExtension + "^^^&" + strRoot + "&ISO^" + strReferenceIdentifier;
      log.info("addReferenceId: "+strRefId);
      this.objReferenceIdList.add(strRefId);
    }
  }

  /**
   * Appends the first NTE-3 value to the running comment, separated by a space or by the
   * content-map value NTEConcatValue. For example, "a" then "b" gives "a b". An empty NTE-3 leaves
   * the comment unchanged.
   */
  private String mapNTE2Comment(Segment objNTE, String strComment) throws Exception {

    // getting comment from NTE-3 and concat to last comment;
    // first entity is not prepended by the separator
    try {
      String strTmpComment = Terser.get(objNTE, 3, 0, 1, 1);
      if (strTmpComment != null && !strTmpComment.equals("")) {
        if (strComment == null || strComment.equals("")) {
          strComment = strTmpComment;
        } else {
          String concat = " ";
          if (objContentMap.ciExists("NTEConcatValue")) {
            concat = objContentMap.getCI("NTEConcatValue").getValue();
          }
          strComment += concat + strTmpComment;
        }
      }
    } catch (DataTypeException e) {
      HL7Exception eb = new HL7Exception(e);
      eb.setStackTrace(e.getStackTrace());
      throw eb;
    } catch (HL7Exception e) {
      throw e;
    }

    return strComment;
  }

  /**
   * Builds a specimen from SPM-4 type, SPM-2 id, SPM-8 site and the SPM-17/18 times. Only a
   * specimen with a value is entered into the sorted list and returned; otherwise the result is
   * null.
   */
  private Specimen mapSPM2Specimen(Segment objSPM) throws Exception {

    // Specimen targetSpecimen
    Specimen objSpecimen = new Specimen();

    // SPM-4 specimenType
    ConceptDescriptor objType =
        CdaUtilities.createConceptDescriptor(
            Terser.get(objSPM, 4, 0, 1, 1),
            Terser.get(objSPM, 4, 0, 2, 1),
            strLanguageCode,
            Terser.get(objSPM, 4, 0, 3, 1));

    objSpecimen.setType(objType);

    // SPM-2 specimenID

    // FillerAssignedIdentifier
    Identifier objSpecimenId = getSpecimenID(objSPM, 2, 2);

    // PlacerAssignedIdentifier
    if (objSpecimenId == null) {
      // Component 2 of SPM-2 is preferred, and component 1 is the fallback when it yields no
      // identifier.
      objSpecimenId = getSpecimenID(objSPM, 2, 1);
    }
    if (objSpecimenId != null) {
      objSpecimen.setId(objSpecimenId);
    }

    // SPM-8 source site
    ConceptDescriptor objSourceSite = this.mapCE(objSPM, 8);
    objSpecimen.setSourceSite(objSourceSite);

    // SPM-17 collectionDateTime
    objSpecimen.setCollectionDateTime(this.mapTS2Date(Terser.get(objSPM, 17, 0, 1, 1)));

    // SPM-18 receivedDateTime
    objSpecimen.setReceivedDateTime(this.mapTS2Date(Terser.get(objSPM, 18, 0, 1, 1)));

    if (objSpecimen.hasValue()) {
      // insert into the sorted specimen list
      this.addSpecimenToSortedList(objSpecimen);
      return objSpecimen;
    }
    return null;
  }

  /**
   * Reads subcomponent 1 of the given component as the id, with subcomponent 2, or else 3, as the
   * domain. Without a domain the id becomes the domain argument and the extension is null; for
   * example, "123&&1.2.3" gives domain "1.2.3" and extension "123". Returns null for an empty id.
   */
  private Identifier getSpecimenID(Segment objSPM, int intField, int intComponent)
      throws Exception {
    String strExtension = Terser.get(objSPM, intField, 0, intComponent, 1);
    if (strExtension != null && !strExtension.equals("")) {
      String strDomainId = Terser.get(objSPM, intField, 0, intComponent, 2);
      if (strDomainId == null || strDomainId.equals("")) {
        strDomainId = Terser.get(objSPM, intField, 0, intComponent, 3);
      }
      if (strDomainId == null || strDomainId.equals("")) {
        strDomainId = strExtension;
        strExtension = null;
      }
      return CdaUtilities.createIdentifer(strDomainId, strExtension);
    }
    return null;
  }

  /** Maps the specimen fields of an OBR segment to a Specimen. */
  private Specimen mapOBR2Specimen(Segment objOBR) throws Exception {

    // define Specimen Target Structure
    Specimen objSpecimen = new Specimen();

    // OBR-15 specimen source
    objSpecimen.setType(mapCE(objOBR, 15, 0, 1, "SpecimenType"));
    // Component 4 of OBR-15 gives the source site.
    objSpecimen.setSourceSite(mapCE(objOBR, 15, 0, 4));

    // OBR-14 specimen received date/time
    objSpecimen.setReceivedDateTime(this.mapTS2Date(Terser.get(objOBR, 14, 0, 1, 1)));

    // specimen collector
    objSpecimen.setSpecimenCollector(((LabPersonMapping) objPersonMapping).mapOBR2SpecimenCollector(objOBR));

    // OBR-39 collector's comment
    ConceptDescriptor objCollectorsComment = this.mapCE(objOBR, 39);
    // Only the display text of OBR-39 is kept as the specimen comment.
    if (objCollectorsComment != null
        && objCollectorsComment.getDisplay() != null
        && !objCollectorsComment.getDisplay().equals("")) {
      objSpecimen.setComment(objCollectorsComment.getDisplay());
    }

    // OBR-7 is set only after the value check, so a collection time alone never creates a
    // specimen.
    if (objSpecimen.hasValue()) {
      // OBR-7 observation date/time
      objSpecimen.setCollectionDateTime(this.mapTS2Date(Terser.get(objOBR, 7, 0, 1, 1)));

      // insert into the sorted specimen list
      this.addSpecimenToSortedList(objSpecimen);
      return objSpecimen;
    }
    return null;
  }

  /**
   * Adds the observation to the first listed organizer whose isolate group equals its OBX-4 value.
   * When none matches, it throws with a dump of all organizers; mapOrderObservationGroup catches
   * that.
   */
  private void addObservationToIsolateGroup(Observation objObservation) throws Exception {

    String strGroup = objObservation.getGroup();

    for (ObservationOrganizer objObservationOrganizer : objObservationOrganizerList) {
      if (objObservationOrganizer.getIsolateGroup() != null
          && objObservationOrganizer.getIsolateGroup().equals(strGroup)) {
        log.debug("addObservationToIsolateGroup: Found ObservationOrganizer for Observation "
                + "with Group '" + strGroup + "'.");
        objObservationOrganizer.getObservationList().add(objObservation);
        return;
      }
    }

    throw new Exception(
        "Error: No Group found for Observation with Group '"
            + strGroup
            + "'.\n\n"
            + printObservationOrganizerList());
  }

  /**
   * Numbers the organizers from 1 for the error text.
   */
  private String printObservationOrganizerList() throws Exception {
    String strObservationOrganizerList = "";

    for (int intIndex = 0; intIndex < objObservationOrganizerList.size(); intIndex++) {
      ObservationOrganizer objObservationOrganizer = objObservationOrganizerList.get(intIndex);
      strObservationOrganizerList +=
          "\n-----  " + (intIndex + 1) + ". ObservationOrganizer  -----\n";
      strObservationOrganizerList += objObservationOrganizer + "\n";
    }

    return strObservationOrganizerList;
  }

  /**
   * True only when both code and code system equal the configured isolate concept. A null type,
   * code or code system gives false.
   */
  private boolean isIsolate(ConceptDescriptor objObservationType) throws Exception {
    if (objObservationType != null
        && objObservationType.getCode() != null
        && objObservationType.getCode().equals(objIsolateIdentifiedCode.getCode())
        && objObservationType.getCodeSystem() != null
        && objObservationType.getCodeSystem().equals(objIsolateIdentifiedCode.getCodeSystem())) {
      return true;
    }
    return false;
  }

  /**
   * Creates an isolate battery. It takes the order ids, status, times, participants, performers,
   * authors, devices and comment of the organizer, then uses the OBX-3 type and the OBX-4 group as
   * its key.
   */
  private ObservationOrganizer createIsolateBattery(
      ObservationOrganizer objObservationOrganizer, Observation objObservation) throws Exception {

    ObservationOrganizer objIsolateOrganizer = new ObservationOrganizer();

    objIsolateOrganizer.setOrderIdList(objObservationOrganizer.getOrderIdList());
    objIsolateOrganizer.setStatusCode(objObservationOrganizer.getStatusCode());
    objIsolateOrganizer.setEffectiveTime(objObservationOrganizer.getEffectiveTime());
    objIsolateOrganizer.setEndTime(objObservationOrganizer.getEndTime());
    objIsolateOrganizer.setParticipantList(objObservationOrganizer.getParticipantList());
    objIsolateOrganizer.setIsolateObservationOrganizer(null);
    objIsolateOrganizer.setPerformerList(objObservationOrganizer.getPerformerList());

    objIsolateOrganizer.setAuthorList(objObservationOrganizer.getAuthorList());

    objIsolateOrganizer.setProducerDeviceList(objObservationOrganizer.getProducerDeviceList());
    objIsolateOrganizer.setProducerDeviceList(objObservationOrganizer.getProducerDeviceList());
    objIsolateOrganizer.setComment(objObservationOrganizer.getComment());

    objIsolateOrganizer.setIsolate(true);

    objIsolateOrganizer.setType(objObservation.getObservationType());

    objIsolateOrganizer.setIsolateGroup(objObservation.getGroup());

    // The isolate OBX needs exactly one Value. For example, one NM OBX-5 repetition works, while
    // two repetitions, or ST/TX data that adds no Value, throw and abort the mapping.
    if (objObservation.getObservationValueList() != null
        && objObservation.getObservationValueList().size() == 1) {
      Specimen objSpecimen = new Specimen();
      objSpecimen.setType(((Value) objObservation.getObservationValueList().get(0)).getValue());

      objIsolateOrganizer.setSpecimen(objSpecimen);
    } else {
      throw new Exception("Observation is no valid IsolateObservation. \n" + objObservation);
    }

    return objIsolateOrganizer;
  }

  /**
   * OBR-26 is mapped as a coded type and its second component is read as the group. When the type
   * is the isolate concept, the isolate battery with that group is returned as the parent;
   * otherwise the result is null.
   */
  private ObservationOrganizer mapOBR2ParentResult(Segment objOBR) throws Exception {
    ConceptDescriptor objObservationType = this.mapCE(objOBR, 26);
    String strGroup = Terser.get(objOBR, 26, 0, 2, 1);
    if (isIsolate(objObservationType) && strGroup != null && !strGroup.equals("")) {
      for (ObservationOrganizer objObservationOrganizer : objObservationOrganizerList) {
        if (objObservationOrganizer.isIsolate()
            && objObservationOrganizer.getIsolateGroup() != null
            && objObservationOrganizer.getIsolateGroup().equals(strGroup)) {
          return objObservationOrganizer;
        }
      }
    }
    return null;
  }

  /**
   * Inserts into objSpecimenList in ascending compareTo order, rejecting an element equal to the
   * first or last entry. Smaller than the first goes to the front, larger than the last to the
   * end, and anything else is placed by narrowing a window. Returns true when inserted; any
   * exception is logged and gives false.
   */
  private boolean addSpecimenToSortedList(Specimen objSpecimen) {
    int lowerlimit = 0;
    int higherlimit = objSpecimenList.size();
    int middle = objSpecimenList.size() / 2;

    try {
      if (objSpecimenList.size() == 0) {
        // add first entry
        objSpecimenList.add(objSpecimen);
        return true;
      } else if (objSpecimenList.get(0).compareTo(objSpecimen) == 0
          || objSpecimenList.get(objSpecimenList.size() - 1).compareTo(objSpecimen) == 0) {
        // entry already exists
        return false;
      } else if (objSpecimenList.get(0).compareTo(objSpecimen) > 0) {
        // add first entry
        objSpecimenList.add(0, objSpecimen);
        return true;
      } else if (objSpecimenList.get(objSpecimenList.size() - 1).compareTo(objSpecimen) < 0) {
        // add last entry
        objSpecimenList.add(objSpecimen);
        return true;
      } else {
        // The window shrinks until higherlimit and lowerlimit differ by one, and the specimen is
        // then inserted at higherlimit. An equal element found on the way ends the method with
        // false.
        do {
          if (objSpecimenList.get(middle).compareTo(objSpecimen) > 0) {
            higherlimit = middle;
            middle = (higherlimit - lowerlimit) / 2;
          } else if (objSpecimenList.get(middle).compareTo(objSpecimen) < 0) {
            lowerlimit = middle;
            middle = (lowerlimit + higherlimit) / 2;
          }

          if (objSpecimenList.get(middle).compareTo(objSpecimen) == 0) {
            // entry already exists
            return false;
          }

        } while (higherlimit - lowerlimit != 1);

        // insert entry at the right position
        objSpecimenList.add(higherlimit, objSpecimen);
        return true;
      }
    } catch (Exception e) {
      log.error("Error when try to insert specimen into the list. " + e.getMessage(), e);
      if (objSpecimen != null) {
        log.addContent(
            STLLevel.ERROR,
            new STLContentString(
                objSpecimen.toString(),
                this.getClass() + ": Error when try to insert specimen into the list."));
      }
    }

    return false;
  }

  /**
   * Returns the same list object the mapping filled. Replacing it through the setter doesn't
   * change results already mapped.
   */
  public ArrayList<MedicalPerson> getAuthorList() {
    return objAuthorList;
  }

  public void setAuthorList(ArrayList<MedicalPerson> objAuthorList) {
    this.objAuthorList = objAuthorList;
  }

  public MedicalPerson getDataEnterer() {
    return objDataEnterer;
  }

  public void setDataEnterer(MedicalPerson objDataEnterer) {
    this.objDataEnterer = objDataEnterer;
  }

  /**
   * Recipients collected from every OBR during construction.
   */
  public ArrayList<MedicalPerson> getInformationRecipientList() {
    return objInformationRecipientList;
  }

  public void setInformationRecipientList(
      ArrayList<MedicalPerson> objInformationRecipientList) {
    this.objInformationRecipientList = objInformationRecipientList;
  }

  public ArrayList<MedicalPerson> getParticipantList() {
    return objParticipantList;
  }

  public void setParticipantList(ArrayList<MedicalPerson> objParticipantList) {
    this.objParticipantList = objParticipantList;
  }

  public ArrayList<MedicalPerson> getAuthenticatorList() {
    return objAuthenticatorList;
  }

  public void setAuthenticatorList(ArrayList<MedicalPerson> objAuthenticatorList) {
    this.objAuthenticatorList = objAuthenticatorList;
  }

  /**
   * Holds the speciality code, the optional general comment and the single report item added by
   * the constructor.
   */
  public LaboratorySpeciality getSpeciality() {
    return objSpeciality;
  }

  public void setSpeciality(LaboratorySpeciality objSpeciality) {
    this.objSpeciality = objSpeciality;
  }

  /**
   * Organizers as left by the traversal, with isolate batteries in place of the organizers they
   * replaced.
   */
  public ArrayList<ObservationOrganizer> getObservationOrganizerList() {
    return objObservationOrganizerList;
  }

  public void setObservationOrganizerList(
      ArrayList<ObservationOrganizer> objObservationOrganizerList) {
    this.objObservationOrganizerList = objObservationOrganizerList;
  }

  /**
   * Entries in OBR mapping order, one per OBR whose OBR-3 maps to an identifier.
   */
  public List<String> getReferenceIdList() {
    return objReferenceIdList;
  }

  public void setReferenceIdList(List<String> objReferenceIdList) {
    this.objReferenceIdList = objReferenceIdList;
  }

  /**
   * Can be null or empty when no ORC-5 value and no defOrderStatus entry were found.
   */
  public String getOrderStatusCode() {
    return strOrderStatusCode;
  }

  public void setOrderStatusCode(String strOrderStatusCode) {
    this.strOrderStatusCode = strOrderStatusCode;
  }

  /**
   * Final type code after the traversal, the two flags and the content-map default.
   */
  public String getTypeCode() {
    return strTypeCode;
  }

  public String getContentTypeCode() { return strContentTypeCode; }

  public String getLevel2Template() {
    return strLevel2Template;
  }

  /**
   * From ORC-28 through the sub-map, else the content-map default "N".
   */
  public String getConfidentialityCode() {
    return strConfidentialityCode;
  }

  public String getFormatCode() {
    return strFormatCode;
  }

  public String getClassCode() {
    return strClassCode;
  }

  /**
   * PV1-3 component 4 when present, else the content-map value.
   */
  public String getHealthcareFacilityTypeCode() {
    return strHealthcareFacilityTypeCode;
  }

  public String getPracticeSettingCode() {
    return strPracticeSettingCode;
  }

  public String getOrganizationOID() {
    return strOrganizationOID;
  }

  public String getPatientVisitScheme() {
    return strPatientVisitScheme;
  }

  public String getSourceId() {
    return strSourceId;
  }

  /**
   * Manual run: registers the DTO factories, parses a message file under ./HL7Msg, loads the
   * contentMap item of the CDA code system, maps the message and prints the header data.
   */
  public static void main(String[] args) throws Exception {

    try {
      // need to register fac first
      DtoInfoFacEHR.getInstance();
      DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
      // register DTOs
      DtoInfoFacUSER.getInstance();
      DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());

    } catch (Exception e) {
      // A failed factory registration is only printed; the run continues.
      e.printStackTrace();
    }

    // The logger is set to log from DEBUG level on.
    STL stl = new STLSoapSysOut(new STLShouldLog(STLLevel.DEBUG));

    // Step 01: read HL7 message
    Message objMsg =
        readHL7Msg(new File("." + File.separator + "HL7Msg" + File.separator + "HL7_IMD5." + "txt"), stl);
    // Step 02: load content map
    CodeObject objContentMap =
        new CSAccess(CodeSystemDef.CDA, null).cs().getCI("contentMap");
    LaboratoryMapping objLabMapping =
        new LaboratoryMapping(stl, objMsg, objContentMap);

    try {
      // Type code, title, confidentiality code, version id, patient and documentation-of are
      // passed as null, so they print as null.
      printLaboratory(
          objLabMapping.getCountryCode(),
          objLabMapping.getId(),
          objLabMapping.getOrderStatusCode(),
          null,
          null,
          objLabMapping.getEffectiveTime(),
          null,
          objLabMapping.getLocale(),
          null,
          null,
          objLabMapping.getAuthorDevice(),
          objLabMapping.getAuthorList(),
          objLabMapping.getDataEnterer(),
          objLabMapping.getCustodian(),
          objLabMapping.getInformationRecipientList(),
          objLabMapping.getParticipantList(),
          objLabMapping.getAuthenticatorList(),
          objLabMapping.getInFulfillmentOfList(),
          null,
          objLabMapping.getEncompassingEncounter(),
          objLabMapping.getSpeciality());

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the file line by line, echoing each line, and joins the lines with carriage returns, the
   * HL7 v2 segment separator. trim drops the final separator before GenericParser parses the text.
   */
  private static Message readHL7Msg(File objFile, STL log) throws Exception {
    new TmedLowerLayerProtocol(log);
    GenericParser objParser = new GenericParser();

    // read message
    log.info("readHL7Msg: Read HL7 Msg from File=" + objFile.getAbsolutePath());
    BufferedReader objReader = new BufferedReader(new FileReader(objFile));
    String strLine;
    String strMsg = "";
    int intLine = 0;
    while (true) {
      intLine++;
      strLine = objReader.readLine();
      if (strLine == null) break;
      System.out.println("TestReadLine (" + intLine + ") :" + strLine);
      strMsg += strLine + "\r";
    }
    strMsg = strMsg.trim();
    Message objParsed = objParser.parse(strMsg);
    return objParsed;
  }

  /**
   * Prints each header element. Person and fulfillment lists that are null or empty print as
   * "NULL/EMPTY".
   */
  private static void printLaboratory(
      String strCountryCode,
      Identifier objId,
      String strDocStatus,
      String strTypeCode,
      String strTitle,
      Date datEffectiveTime,
      String strConfidentialityCode,
      String strLocale,
      String strVersionId,
      EhrPatientClientDto objPatient,
      Device objAuthoringDevice,
      ArrayList<MedicalPerson> objAuthorList,
      MedicalPerson objDataEnterer,
      IOrganization objCustodian,
      ArrayList<MedicalPerson> objInformationRecipientList,
      ArrayList<MedicalPerson> objParticipantList,
      ArrayList<MedicalPerson> objAuthenticatorList,
      ArrayList<InFulfillmentOf> objInFulfillmentOfList,
      DocumentationOf objDocumentationOf,
      EncompassingEncounter objEncompassingEncounter,
      LaboratorySpeciality objSpeciality)
      throws Exception {

    String strAuthorList = "";
    if (objAuthorList != null && !objAuthorList.isEmpty()) {
      for (MedicalPerson objPerson : objAuthorList) {
        strAuthorList += printMedicalPerson(objPerson) + "\n";
      }
    } else {
      strAuthorList = "NULL/EMPTY";
    }

    String strRecipientList = "";
    if (objInformationRecipientList != null && !objInformationRecipientList.isEmpty()) {
      for (MedicalPerson objPerson : objInformationRecipientList) {
        strRecipientList += printMedicalPerson(objPerson) + "\n";
      }
    } else {
      strRecipientList = "NULL/EMPTY";
    }

    String strParticipantList = "";
    if (objParticipantList != null && !objParticipantList.isEmpty()) {
      for (MedicalPerson objPerson : objParticipantList) {
        strParticipantList += printMedicalPerson(objPerson) + "\n";
      }
    } else {
      strParticipantList = "NULL/EMPTY";
    }

    String strAuthenticatorList = "";
    if (objAuthenticatorList != null && !objAuthenticatorList.isEmpty()) {
      for (MedicalPerson objPerson : objAuthenticatorList) {
        strAuthenticatorList += printMedicalPerson(objPerson) + "\n";
      }
    } else {
      strAuthenticatorList = "NULL/EMPTY";
    }

    String strInFulfillmentOfList = "";
    if (objInFulfillmentOfList != null && !objInFulfillmentOfList.isEmpty()) {
      for (InFulfillmentOf objInFulfillmentOf : objInFulfillmentOfList) {
        strInFulfillmentOfList += objInFulfillmentOf.toString() + "\n";
      }
    } else {
      strInFulfillmentOfList = "NULL/EMPTY";
    }

    System.out.println("CountryCode=" + strCountryCode + "\n");
    System.out.println("Identifier=" + objId + "\n");

    System.out.println("DocStatus=" + strDocStatus + "\n");

    System.out.println("TypeCode=" + strTypeCode + "\n");

    System.out.println("EffectiveTime=" + datEffectiveTime + "\n");
    System.out.println("ConfidentialityCode=" + strConfidentialityCode + "\n");

    System.out.println("Locale=" + strLocale + "\n");
    System.out.println("VersionId=" + strVersionId + "\n");
    System.out.println("Patient=" + objPatient + "\n");
    System.out.println("AuthoringDevice=" + objAuthoringDevice + "\n");

    System.out.println("AuthorList=" + strAuthorList + "\n");
    // printMedicalPerson returns an empty string for null, so a missing data enterer prints blank.
    System.out.println("DataEnterer=" + printMedicalPerson(objDataEnterer) + "\n");
    System.out.println("AuthenticatorList=" + strAuthenticatorList + "\n");

    System.out.println("Custodian=" + objCustodian + "\n");
    System.out.println("InformationRecipientList=" + strRecipientList + "\n");

    System.out.println("ParticipantList=" + strParticipantList + "\n");
    System.out.println("InFulfillmentOfList=" + strInFulfillmentOfList + "\n");
    System.out.println("DocumentationOf=" + objDocumentationOf + "\n");

    System.out.println("EncompassingEncounter=" + objEncompassingEncounter + "\n");
    System.out.println("Speciality=" + objSpeciality + "\n");
  }

  /**
   * Formats the name parts, ids and role data of the person, plus the login organisation on a
   * second line when present. Returns "" when the wrapper or its person is null.
   */
  private static String printMedicalPerson(MedicalPerson objMedicalPerson) throws Exception {

    if (objMedicalPerson != null && objMedicalPerson.getPerson() != null) {
      IPerson objPerson = objMedicalPerson.getPerson();

      String strPerson =
          "Person: "
              + "Surname="
              + Arrays.toString(objPerson.getSurname())
              + ", "
              + "Given="
              + Arrays.toString(objPerson.getGivenName())
              + ", "
              + "Title="
              + Arrays.toString(objPerson.getTitle())
              + ", "
              + "UID="
              + Arrays.toString(objPerson.getUid())
              + ", "
              + "User Root ID="
              + objMedicalPerson.getUniversalId()
              + ", "
              + "ClassCode="
              + objMedicalPerson.getClassCode()
              + ", "
              + "TypeCode="
              + objMedicalPerson.getTypeCode()
              + ", "
              + "Time="
              + objMedicalPerson.getEffectiveTime();

      if (objPerson.getLoginOrganisation() != null) {
        strPerson +=
            "\n"
                + "Organization: "
                + "Root OID="
                + objPerson.getLoginOrganisation().getOid()
                + ", "
                + "Ext OID="
                + objPerson.getLoginOrganisation().getOidExt()
                + ", "
                + "Name="
                + objPerson.getLoginOrganisation().getOrganisationName();
      }

      return strPerson;
    }

    return "";
  }
}
