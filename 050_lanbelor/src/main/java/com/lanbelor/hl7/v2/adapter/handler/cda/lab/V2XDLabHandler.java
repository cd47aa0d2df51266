/*
 * Turns an inbound HL7 v2 laboratory message into patient and laboratory-document data, as one
 * handler in a transaction pipeline. classLoaded reads the content map, the CDR endpoint, two
 * flags and two patient-identifier resolvers from the handler configuration, and execute uses them
 * for each transaction. execute builds a patient DTO from the PID segment and the resolved local
 * and KVNR identifiers, can check the patient through a PDQ query, and maps the message through
 * LaboratoryMapping. It then derives the document title, type code and confidentiality code, logs
 * all of it at debug level and opens a FHIR REST client on the configured URL. Each step runs in
 * its own STL log part, opened with startPart and closed in a finally block, so the parts stay
 * nested even when a step throws.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.lab;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.HL7DateTimeUtils;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.ContentMapKeySet;
import com.lanbelor.hl7.v2.adapter.handler.cda.mapping.LaboratoryMapping;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * classLoaded sets the configuration fields once; execute and getPatient afterwards only read
 * them.
 */
public class V2XDLabHandler extends SusiHandlerExecutionCallBack<V2AdpTransactionInstance> {

    static {
        //Make sure data info is loaded
        try {
            // Loads the EHR and USER DTO info singletons and registers their creator factories
            // with the group factory before any DTO is built. A failure is only printed to stderr,
            // so the class still loads.
            DtoInfoFacEHR.getInstance();
            DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());

            DtoInfoFacUSER.getInstance();
            DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Endpoint configuration that execute hands to the FHIR REST client.
     */
    private WSE cdrUrl;

    //Configuration content map object, loaded from the handler configuration
    protected CodeObject contentMap;

    //Determines, if an ILS Query should be done
    protected boolean bolPerformILSQuery = true;

    /**
     * Read from the handler attribute deletePreviousComposition in classLoaded, with true as the
     * value when the attribute is absent.
     */
    protected boolean bolDeletePreviousComposition = true;

    //Patient Identifier resolver to resolve the local IMD PatientID from Message
    private V2PIDResolver piResolver = null;

    //Patient Identifier resolver to resolve the KVNR from Message
    private V2PIDResolver kvnrResolver = null;


    /**
     * Runs the superclass setup first, then reads this handler's configuration. contentMap and
     * cdrUrl come through getCINotNull, and the two flags default to true. The resolvers come
     * through getCP and are not checked here; getPatient rejects a null resolver with
     * PatientIdentifierDomainIsNull at the start of every execute.
     */
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();

        //Get configured contentMap
        contentMap = (CodeObject) this.handler().getCINotNull("contentMap");

        // Endpoint that execute passes unchanged to the FHIRRestClient constructor.
        cdrUrl = (WSE) this.handler().getCINotNull("cdrUrl");

        // When false, execute skips the whole PDQ block and goes straight to the laboratory
        // mapping.
        bolPerformILSQuery = this.handler().getAttrValBool("performILSQuery", true);
        bolDeletePreviousComposition = this.handler().getAttrValBool("deletePreviousComposition", true);

        //Patient Identifier resolvers for the local IMD PatientID and the KVNR
        piResolver = (V2PIDResolver) this.handler().getCP("piDomainsResolver");
        // Resolves the KVNR. getPatient uses it for the HC identifier and execute uses it again as
        // the PDQ query id.
        kvnrResolver = (V2PIDResolver) this.handler().getCP("kvnrDomainsResolver");
    }


    /**
     * Runs the steps in a fixed order: patient DTO, optional PDQ check, laboratory mapping, author
     * device, document codes, debug print, FHIR client. Then it marks the transaction successful
     * and returns CONTINUE. Any SException thrown along the way ends the method before
     * setSuccessRsp is called; the outer finally still closes the execute log part.
     */
    @Override
    public HandlerTerminationCondition execute(V2AdpTransactionInstance objTrans) throws SException {
        objTrans.stl().startPart(this.getClass(), this.getName() + ".execute");
        try {
            // Dumps the whole content map at debug level, so the configuration behind each mapping
            // decision shows in the transaction log.
            objTrans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(contentMap, "ContentMap"));

            //Gender mapping pattern
            String strGenderPattern = null;
            // A missing gender pattern is not fatal. The CodeSystemException is only logged as a
            // warning and strGenderPattern stays null, which makes toSex fall back to the pattern
            // "FMOU".
            try {
                CodeItem objGenderPattern = contentMap.getCI(ContentMapKeySet.GenderPattern.getKey());
                if (objGenderPattern != null) {
                    strGenderPattern = objGenderPattern.getDisplay();
                }
            } catch (CodeSystemException e) {
                objTrans.stl().warn("Cannot find config entry " + ContentMapKeySet.GenderPattern.getKey() + ".", e);
            }

            //Resolve patient information from message
            EhrPatientClientDto objPatient = getPatient(objTrans, strGenderPattern);

            // getPatient has already run at this point, so a message without a local id or a KVNR
            // fails before the PDQ flag is even consulted.
            objTrans.stl().debug(this.getClass() + ":" + this.getName() + ": Perform ILS Query=" + bolPerformILSQuery);
            //Query IMD ILS
            if (bolPerformILSQuery) {
                // Opens a nested log part for the PDQ query; the inner finally closes it whether
                // the query succeeds, returns nothing or throws.
                objTrans.stl().startPart(this.getClass(), this.getName() + ".performILSQuery");
                try {
                    PatID objPatID = null;
                    String strBirthDate = null;

                    try {
                        // The KVNR is resolved again here, independently of getPatient. The
                        // birthdate is read from PID-7 component 1 of the first PID segment in the
                        // request message.
                        String strKVNR = this.kvnrResolver.resolveValue(objTrans.data(), null, objTrans.stl());

                        objTrans.stl().trace(this.getClass() + ":" + this.getName() + ": KVNR for ILS Query=" + strKVNR);

                        //Map kvnr to PatID
                        objPatID = new PatIdImpl(strKVNR);

                        //Get patient information from PID-Segment
                        Segment objPIDSegment = new SegmentFinder(objTrans.data().rqMsg().getMessage()).findSegment("PID", 0);

                        //set birthdate query parameter
                        strBirthDate = Terser.get(objPIDSegment, 7, 0, 1, 1);

                        objTrans.stl().trace(this.getClass() + ":" + this.getName() + ": Birthdate for ILS Query=" + strBirthDate);

                    } catch (Exception e) {
                        // Any failure while resolving the KVNR, building the PatID or locating the
                        // PID segment becomes an UnexpectedError that carries the handler's
                        // configuration hierarchy.
                        throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
                    }

                    // Both query parameters go into the debug line, so an empty PDQ answer can be
                    // traced to the exact KVNR and birthdate used.
                    objTrans.stl().debug(this.getClass() + ":" + this.getName() + ": Perform ILS Query with Birthdate '" + strBirthDate + "' and PatientID: " + (objPatID != null ? objPatID.toString() : "NULL"));

                    //Query IMD ILS with KVNR and Birthdate as query parameters
                    PdqV3ClientResource clientResource = objTrans.service().pdqClientResourceNN();
                    // Queries PDQ with the KVNR-based PatID and the raw PID-7 birthdate string,
                    // passing null for the remaining parameters and selecting the QARA_PIX
                    // algorithm.
                    PdqResponse rsp = clientResource.queryPdq(objPatID, null, strBirthDate, objTrans.stl(), null, PdqV3ClientResource.PDQAlgorithm.QARA_PIX);
                    List<Patient> objPatientList = rsp.getPatients();

                    // Logs "NULL" for a null list rather than a size, so a null answer and an
                    // empty one can be told apart in the log.
                    objTrans.stl().debug(this.getClass() + ":" + this.getName() + ": Patient count returned from ILS Query=" + (objPatientList == null ? "NULL" : objPatientList.size()));

                    // A null list and an empty list are handled alike: the transaction aborts with
                    // NoAOKInsurant, and no laboratory mapping is attempted.
                    if (objPatientList == null || objPatientList.isEmpty()) {
                        throw new SException(SExceptionInfoHl7V2Adapters.NoAOKInsurant, "No patient information returned after ILS Query with Birthdate '" + strBirthDate + "' and PatientID: " + (objPatID != null ? objPatID.toString() : "NULL"), this.handler().buildCfgHierarchyInfo());
                    }
                } finally {
                    // Closes the performILSQuery part. The performHL7LaboratoryMapping part is
                    // opened right after, next to the outer execute part.
                    objTrans.stl().stopActPart();
                }
            }

            //Map HL7v2 laboratory message into LaboratoryMapping object
            objTrans.stl().startPart(this.getClass(), this.getName() + ".performHL7LaboratoryMapping");

            // A code-system failure inside the LaboratoryMapping constructor is reported as
            // UnableToGetCodeItemFromCode; any other exception becomes UnexpectedError. In both
            // cases the finally closes the mapping log part first.
            LaboratoryMapping objLabMapping = null;
            try {
                // Builds the mapping from the request message and the content map; every later
                // document property in execute comes from this object.
                objLabMapping = new LaboratoryMapping(objTrans.stl(), objTrans.data().rqMsg(), contentMap);
            } catch (CodeSystemException cse) {
                throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, this.handler().buildCfgHierarchyInfo(), cse);
            } catch (Exception e) {
                throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, this.handler().buildCfgHierarchyInfo(), e);
            } finally {
                objTrans.stl().stopActPart();
            }

            // Taken out once here because it is passed into printLaboratory further down.
            EncompassingEncounter objEncompassingEncounter = objLabMapping.getEncompassingEncounter();

            //Document properties
            String strVersionId = "1";
            // strVersionId is fixed to "1", while the locale comes from the mapped message.
            String strLocale = objLabMapping.getLocale();
            String strTitle = null;
            String strTypeCode = null;
            String strConfidentialityCode = null;

            // The order status code serves as the document status and also selects the title in
            // getCompositionTitle.
            String strDocumentStatus = objLabMapping.getOrderStatusCode();

            //Resolve entered by as author device
            Device objAuthorDevice = null;

            try {
                // resolveCodeItem with false asks whether the AuthoringDevice entry is configured.
                // Example: entry absent (false) and an author list of two persons gives a null
                // device. Entry absent with no authors, or entry present, takes the device from
                // the mapping.
                boolean bolSetAuthoringDevice = objLabMapping.resolveCodeItem(contentMap, ContentMapKeySet.AuthoringDevice.getKey(), false);
                objTrans.stl().trace(this.getClass() + ":" + this.getName() + ": setAuthoringDevice=" + bolSetAuthoringDevice);
                //Set AuthorDevice only, if it is configured or if we have no AuthorList
                if (!bolSetAuthoringDevice &&
                        objLabMapping.getAuthorList() != null && !objLabMapping.getAuthorList().isEmpty()) {
                    // With no configured device and at least one author, the document relies on
                    // the author list alone.
                    objAuthorDevice = null;
                } else {
                    objAuthorDevice = objLabMapping.getAuthorDevice();
                }
                objTrans.stl().trace(this.getClass() + ":" + this.getName() + ": AuthorDevice=" + (objAuthorDevice != null ? "NOT NULL" : "NULL"));
            } catch (CodeSystemException cse) {
                // Only a code-system lookup failure is caught here; it is reported the same way as
                // in the mapping step.
                throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, this.handler().buildCfgHierarchyInfo(), cse);
            }

            // Title, type code and confidentiality code are resolved together, so any failure
            // among them is reported as UnableToGetCodeItemFromCode, whatever the exception type.
            try {
                //Get Title from document status and language
                strTitle = CdaUtilities.getCompositionTitle(strDocumentStatus, objLabMapping.getLanguageCode());

                //Get TypeCode
                strTypeCode = objLabMapping.resolveCodeItem(contentMap, ContentMapKeySet.TypeCode.getKey(), "11502-2");

                //Get confidentialityCode
                strConfidentialityCode = objLabMapping.resolveCodeItem(contentMap, ContentMapKeySet.Confidentiality.getKey(), "N");

                objTrans.stl().trace(this.getClass() + ":" + this.getName() + ": Title=" + strTitle + ", TypeCode=" + strTypeCode + ", ConfidentialityCode=" + strConfidentialityCode);
            } catch (Exception e) {
                throw new SException(SExceptionInfoHl7V2Adapters.UnableToGetCodeItemFromCode, this.handler().buildCfgHierarchyInfo(), e);
            }


            //Print laboratory to debug STL
            try {
                // Gathers every document property into one debug entry. A failure while formatting
                // is printed and logged as an error but does not abort the transaction.
                this.printLaboratory(
                        objTrans.stl(), objLabMapping.getCountryCode(), objLabMapping.getId(), strDocumentStatus,
                        strTypeCode, strTitle, objLabMapping.getEffectiveTime(), strConfidentialityCode,
                        strLocale, strVersionId,
                        objPatient,
                        objAuthorDevice, objLabMapping.getAuthorList(), objLabMapping.getDataEnterer(), objLabMapping.getCustodian(),
                        objLabMapping.getInformationRecipientList(), objLabMapping.getParticipantList(), objLabMapping.getAuthenticatorList(), objLabMapping.getInFulfillmentOfList(), objLabMapping.getDocumentationOf(),
                        objEncompassingEncounter,
                        objLabMapping.getSpeciality());
            } catch (Exception e) {
                e.printStackTrace();
                objTrans.stl().error("Cannot print laboratory information.", e);
            }

            // The FHIR client gets its own log part, closed in the finally even when the
            // constructor throws.
            objTrans.stl().startPart(this.getClass(), this.getName() + ".XDLab2FHIRConverter");
            try {
                // Constructs the client with the configured cdrUrl, the transaction STL, the name
                // "XDLab2FHIRClient", null and true; execute keeps no reference to it.
                new FHIRRestClient(cdrUrl, objTrans.stl(), "XDLab2FHIRClient", null, true);
            } finally {
                objTrans.stl().stopActPart();
            }


            //Set success status in S4 Transaction
            objTrans.data().setSuccessRsp();
            // Reached only when no earlier step threw, so success is set only after the patient,
            // the optional PDQ check and the mapping have all passed.
            return HandlerTerminationCondition.CONTINUE;
        } finally {
            // Closes the outer execute part opened on entry; it runs on every exit path.
            objTrans.stl().stopActPart();
        }
    }

    /**
     * Builds one multi-line debug text of the document header fields and adds it to the STL under
     * this handler's name plus ".printLaboratory". Nothing is built or logged unless the STL's
     * debug level is enabled.
     */
    protected void printLaboratory(STL objSTL, String strCountryCode, Identifier objId, String strDocStatus, String strTypeCode, String strTitle, Date datEffectiveTime, String strConfidentialityCode,
                                   String strLocale, String strVersionId,
                                   EhrPatientClientDto objPatient, Device objAuthoringDevice, ArrayList<MedicalPerson> objAuthorList, MedicalPerson objDataEnterer, IOrganization objCustodian,
                                   ArrayList<MedicalPerson> objInformationRecipientList, ArrayList<MedicalPerson> objParticipantList, ArrayList<MedicalPerson> objAuthenticatorList, ArrayList<InFulfillmentOf> objInFulfillmentOfList, DocumentationOf objDocumentationOf,
                                   EncompassingEncounter objEncompassingEncounter, LaboratorySpeciality objSpeciality) throws Exception {
        // The level check comes first so the string concatenation below is skipped entirely in
        // normal operation.
        if (objSTL.shouldLog().debug()) {
            String strAuthorList = "";
            // Each person list is rendered one entry per line through printMedicalPerson, or as
            // "NULL/EMPTY" when it is null or has no entries. The same rule applies to the
            // recipient, participant and authenticator lists below.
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
            // InFulfillmentOf entries have no dedicated formatter and are written with their own
            // toString.
            if (objInFulfillmentOfList != null && !objInFulfillmentOfList.isEmpty()) {
                for (InFulfillmentOf objInFulfillmentOf : objInFulfillmentOfList) {
                    strInFulfillmentOfList += (objInFulfillmentOf.toString()) + "\n";
                }
            } else {
                strInFulfillmentOfList = "NULL/EMPTY";
            }

            // Scalar fields are concatenated with "+", so a null value appears as "null". The
            // lists above appear as "NULL/EMPTY" instead.
            StringBuffer objBuffer = new StringBuffer();
            objBuffer.append("CountryCode=" + strCountryCode + "\n");
            objBuffer.append("Identifier=" + objId + "\n");
            objBuffer.append("DocStatus=" + strDocStatus + "\n");
            objBuffer.append("TypeCode=" + strTypeCode + "\n");
            objBuffer.append("EffectiveTime=" + datEffectiveTime + "\n");
            objBuffer.append("ConfidentialityCode=" + strConfidentialityCode + "\n");
            objBuffer.append("Locale=" + strLocale + "\n");
            objBuffer.append("VersionId=" + strVersionId + "\n");
            objBuffer.append("Patient=" + objPatient + "\n");
            objBuffer.append("AuthoringDevice=" + objAuthoringDevice + "\n");
            objBuffer.append("AuthorList=" + strAuthorList + "\n");
            // A null data enterer, or one without a person, prints as an empty string, because
            // printMedicalPerson returns "" in both cases.
            objBuffer.append("DataEnterer=" + printMedicalPerson(objDataEnterer) + "\n");
            objBuffer.append("AuthenticatorList=" + strAuthenticatorList + "\n");
            objBuffer.append("Custodian=" + objCustodian + "\n");
            objBuffer.append("InformationRecipientList=" + strRecipientList + "\n");
            objBuffer.append("ParticipantList=" + strParticipantList + "\n");
            objBuffer.append("InFulfillmentOfList=" + strInFulfillmentOfList + "\n");
            objBuffer.append("DocumentationOf=" + objDocumentationOf + "\n");
            objBuffer.append("EncompassingEncounter=" + objEncompassingEncounter + "\n");
            objBuffer.append("Speciality=" + objSpeciality + "\n");

            // The text is added once, as a single STL content object, instead of as one log line
            // per field.
            objSTL.addContent(STLLevel.DEBUG, new STLContentString(objBuffer.toString(), this.getName() + ".printLaboratory"));
        }
    }

    /**
     * Renders the person's name parts, title and UID arrays with Arrays.toString, followed by the
     * medical-person ids, codes and time. A second line with the login organisation's OIDs and
     * name is added only when one is set.
     */
    private String printMedicalPerson(MedicalPerson objMedicalPerson) throws Exception {
        // A null MedicalPerson and one whose getPerson is null both yield "" rather than an
        // exception.
        if (objMedicalPerson != null && objMedicalPerson.getPerson() != null) {
            IPerson objPerson = objMedicalPerson.getPerson();
            String strPerson = "Person: Surname=" + Arrays.toString(objPerson.getSurname()) + ", Given=" + Arrays.toString(objPerson.getGivenName()) + ", Title=" + Arrays.toString(objPerson.getTitle()) + ","
                    + " UID=" + Arrays.toString(objPerson.getUid()) + ", User Root ID=" + objMedicalPerson.getUniversalId() + ", ClassCode=" + objMedicalPerson.getClassCode() + ", TypeCode=" + objMedicalPerson.getTypeCode() + ", Time=" + objMedicalPerson.getEffectiveTime();

            // getLoginOrganisation is called again for each of the three organisation values.
            if (objPerson.getLoginOrganisation() != null) {
                strPerson += "\nOrganization: Root OID=" + objPerson.getLoginOrganisation().getOid() + ", Ext OID=" + objPerson.getLoginOrganisation().getOidExt() + ", Name=" + objPerson.getLoginOrganisation().getOrganisationName();
            }

            return strPerson;
        } else {
            return "";
        }
    }

    /**
     * Maps the PID segment of the message to an {@link EhrPatientClientDto} object and returns this
     *
     * @param objTrans           S4 transaction instance
     * @param strGenderPattern   The pattern telling, which char represents which gender
     * @return                   A patient DTO with all the patient information from the HL7 v2 message
     */
    protected EhrPatientClientDto getPatient(V2AdpTransactionInstance objTrans, String strGenderPattern) throws SException {
        // Always opens and closes its own getPatient log part, including when it throws.
        objTrans.stl().startPart(this.getClass(), this.getName() + ".getPatient");
        try {

            // The DTO is filled in three steps: identifier list, PID demographics, then the
            // remote-submit and subset settings. The PID list is attached at the end.
            EhrPatientClientDto objPatient = new EhrPatientClientDto();

            //Create PID from local PatientID and HC
            ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();

            // Both resolvers are checked before either is used, so a missing configuration fails
            // with PatientIdentifierDomainIsNull rather than a NullPointerException.
            if (this.piResolver == null) {
                throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierDomainIsNull, "PI Resolver is null.", this.handler().buildCfgHierarchyInfo());
            }

            if (this.kvnrResolver == null) {
                throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierDomainIsNull, "KVNR Resolver is null.", this.handler().buildCfgHierarchyInfo());
            }

            // Both identifiers are resolved before either is checked. A null or empty value aborts
            // with PatientIdentifierIsNull, and no DTO is returned.
            String strLocalIMDPI = piResolver.resolveValue(objTrans.data(), null, objTrans.stl());
            String strKVNR = kvnrResolver.resolveValue(objTrans.data(), null, objTrans.stl());

            if (strLocalIMDPI == null || strLocalIMDPI.equals("")) {
                throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, "Unable to resolve local PatientID from Message!", this.handler().buildCfgHierarchyInfo());
            }

            if (strKVNR == null || strKVNR.equals("")) {
                throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, "Unable to resolve KVNR from Message!", this.handler().buildCfgHierarchyInfo());
            }

            try {
                //Object for the PatientID
                EhrPIDClientDto pid = new EhrPIDClientDto();

                //Map HL7v2 PatientID to PatID
                PatIdImpl patID = new PatIdImpl(strLocalIMDPI);
                // PatIdImpl splits the resolved string into the id value and its assigning
                // authority and authority type, which go into the PID and its domain.
                pid.setPatientID(patID.getPatID());
                EhrDomainClientDto domain = new EhrDomainClientDto();
                domain.setAuthUniversalID(patID.getAssigningAuthority());
                domain.setAuthUniversalIDType(patID.getAssigningAuthorityType());
                pid.setDomain(domain);
                //Set the local IMD PI flag
                pid.setFlagPI();
                // The local id carries both the PI flag and the local-PI flag, and it is added to
                // the list first.
                pid.setFlagLocalPI();

                //Add local IMD PI to list of PIDs
                pids.add(pid);

                objTrans.stl().debug(this.getClass() + ":" + this.getName() + ": Local IMD PI: PatientID=" + pid.getPatientID() + ", Domain=" + domain.getAuthUniversalID());

            } catch (Exception e) {
                // A parse or mapping failure on the local id is wrapped as UnexpectedError with a
                // message naming which identifier failed.
                throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, "Unable to map local IMD PI.", this.handler().buildCfgHierarchyInfo(), e);
            }

            try {
                //Object for HC patient id
                EhrPIDClientDto pid = new EhrPIDClientDto();

                //Map HL7v2 KVNR to PatID
                PatIdImpl hcPatID = new PatIdImpl(strKVNR);
                // The KVNR is split the same way but flagged only as HC, and it is added second,
                // so the list always holds two entries in this order.
                pid.setPatientID(hcPatID.getPatID());
                EhrDomainClientDto domain = new EhrDomainClientDto();
                domain.setAuthUniversalID(hcPatID.getAssigningAuthority());
                domain.setAuthUniversalIDType(hcPatID.getAssigningAuthorityType());
                pid.setDomain(domain);
                //Set the HC flag
                pid.setFlagHC();

                //Add HC to list of PIDs
                pids.add(pid);

                objTrans.stl().debug(this.getClass() + ":" + this.getName() + ": KVNR: PatientID=" + pid.getPatientID() + ", Domain=" + domain.getAuthUniversalID());
            } catch (Exception e) {
                throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, "Unable to map KVNR.", this.handler().buildCfgHierarchyInfo(), e);
            }

            //Resolve patient demographic and personal details from message and fill patient dto with it
            try {
                // Demographics come from the first PID segment of the request message; any HL7 or
                // lookup failure becomes UnexpectedError.
                setPatientDetails(objPatient, new SegmentFinder(objTrans.data().rqMsg().getMessage()).findSegment("PID", 0), strGenderPattern);
            } catch (Exception e) {
                throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, "Unable to set Patient demographics and details.", this.handler().buildCfgHierarchyInfo(), e);
            }

            // Both settings are fixed for every patient built here; neither depends on the
            // message.
            objPatient.setAllowRemoteSubmit(true);
            objPatient.setSubsetPatIdBehavior(2);

            //Set PID list in Patient object
            objPatient.setPid(pids);

            try {
                // A failure while rendering the patient for the log is only logged at debug level,
                // so logging never blocks the returned DTO.
                objTrans.stl().addContent(STLLevel.DEBUG, new STLContentString(objPatient.toString(true), "Patient"));
            } catch (Exception e) {
                objTrans.stl().debug(this.getClass() + ":" + this.getName() + ": Unable to write Patient Object to STL : " + e.getMessage());
            }

            return objPatient;
        } finally {
            objTrans.stl().stopActPart();
        }
    }

    /**
     * Fills the patient DTO with the demographic and personal details of the PID segment
     *
     * @param objPatient       The patient DTO to fill
     * @param pid              The PID segment of the message
     * @param strGenderPattern The pattern telling, which char represents which gender
     * @throws HL7Exception
     */
    protected void setPatientDetails(EhrPatientClientDto objPatient, Segment pid, String strGenderPattern) throws HL7Exception {

        //NAME
        for (int i = 0; i < pid.getField(5).length; i++) {
            // Only the first two repetitions of PID-5 are read: repetition 0 fills the primary
            // name and repetition 1 the second name. Any further repetitions are ignored, and with
            // no repetition all name fields stay unset.
            if (i == 0) {
                objPatient.setFamilyName(trim(Terser.get(pid, 5, 0, 1, 1)));
                objPatient.setGivenName(trim(Terser.get(pid, 5, 0, 2, 1)));
                objPatient.setMiddleName(trim(Terser.get(pid, 5, 0, 3, 1)));
                objPatient.setNameSuffix(trim(Terser.get(pid, 5, 0, 4, 1)));
                objPatient.setNamePrefix(trim(Terser.get(pid, 5, 0, 5, 1)));
                objPatient.setDegree(trim(Terser.get(pid, 5, 0, 6, 1)));
                objPatient.setNameTypeCode(trim(Terser.get(pid, 5, 0, 7, 1)));

            } else if (i == 1) {
                // Same seven components as the primary name (family, given, middle, suffix,
                // prefix, degree, type code), taken from repetition 1.
                objPatient.setSecondFamilyName(trim(Terser.get(pid, 5, 1, 1, 1)));
                objPatient.setSecondGivenName(trim(Terser.get(pid, 5, 1, 2, 1)));
                objPatient.setSecondMiddleName(trim(Terser.get(pid, 5, 1, 3, 1)));
                objPatient.setSecondNameSuffix(trim(Terser.get(pid, 5, 1, 4, 1)));
                objPatient.setSecondNamePrefix(trim(Terser.get(pid, 5, 1, 5, 1)));
                objPatient.setSecondDegree(trim(Terser.get(pid, 5, 1, 6, 1)));
                objPatient.setSecondNameTypeCode(trim(Terser.get(pid, 5, 1, 7, 1)));
            }
        }
        //DATE OF BIRTH
        objPatient.setBirthdate(Terser.get(pid, 7, 0, 1, 1));
        // Unlike the birthdate above, these fields are converted. The birth place is trimmed,
        // PID-24 becomes a Boolean and PID-25 an Integer; an unparsable birth order becomes null.
        objPatient.setBirthPlace(trim(Terser.get(pid, 23, 0, 1, 1)));
        objPatient.setMultipleBirth(toBoolean(Terser.get(pid, 24, 0, 1, 1)));
        objPatient.setBirthOrder(toInt(Terser.get(pid, 25, 0, 1, 1)));

        // The death date is stored untrimmed like the birthdate, and PID-30 goes through the same
        // Y check as multiple birth.
        objPatient.setDeathdate(Terser.get(pid, 29, 0, 1, 1));
        objPatient.setDeathIndicator(toBoolean(Terser.get(pid, 30, 0, 1, 1)));

        //Mothers maiden name
        objPatient.setMotherFamilyName(trim(Terser.get(pid, 6, 0, 1, 1)));
        // Only the first repetition of PID-6 is read, and only five components, without degree or
        // type code.
        objPatient.setMotherGivenName(trim(Terser.get(pid, 6, 0, 2, 1)));
        objPatient.setMotherMiddleName(trim(Terser.get(pid, 6, 0, 3, 1)));
        objPatient.setMotherNameSuffix(trim(Terser.get(pid, 6, 0, 4, 1)));
        objPatient.setMotherNamePrefix(trim(Terser.get(pid, 6, 0, 5, 1)));

        //Mother ID
        objPatient.setMotherID(trim(Terser.get(pid, 21, 0, 1, 1)));

        // Addresses follow the PID-5 rule: repetition 0 is the primary address, repetition 1 the
        // second, and any others are ignored. Component 2 is skipped; components 1, 3, 4, 5 and 6
        // map to street, city, state, zip and country.
        for (int i = 0; i < pid.getField(11).length; i++) {
            if (i == 0) {
                //User address
                objPatient.setStreetAddress(trim(Terser.get(pid, 11, 0, 1, 1)));
                objPatient.setCity(trim(Terser.get(pid, 11, 0, 3, 1)));
                objPatient.setState(trim(Terser.get(pid, 11, 0, 4, 1)));
                objPatient.setZip(trim(Terser.get(pid, 11, 0, 5, 1)));
                objPatient.setCountry(trim(Terser.get(pid, 11, 0, 6, 1)));
            } else if (i == 1) {
                //Set second address
                objPatient.setSecondStreetAddress(trim(Terser.get(pid, 11, 1, 1, 1)));
                // Reads the same components as the primary address, from repetition 1.
                objPatient.setSecondCity(trim(Terser.get(pid, 11, 1, 3, 1)));
                objPatient.setSecondState(trim(Terser.get(pid, 11, 1, 4, 1)));
                objPatient.setSecondZip(trim(Terser.get(pid, 11, 1, 5, 1)));
                objPatient.setSecondCountry(trim(Terser.get(pid, 11, 1, 6, 1)));
            }
        }

        //Home contact
        objPatient.setHomePhone(trim(Terser.get(pid, 13, 0, 1, 1)));
        // Component 4 of PID-13 and PID-14 fills the e-mail, component 1 the phone number.
        objPatient.setEmailHome(trim(Terser.get(pid, 13, 0, 4, 1)));

        //Business contact
        objPatient.setBusinessPhone(trim(Terser.get(pid, 14, 0, 1, 1)));
        objPatient.setEmailBusiness(trim(Terser.get(pid, 14, 0, 4, 1)));

        //Sex
        objPatient.setSex(toSex(strGenderPattern, Terser.get(pid, 8, 0, 1, 1)));

        // The alias comes from PID-9 component 5.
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

        // PID-33 is converted through HL7DateTimeUtils.fromHl7Format rather than stored as the raw
        // string, unlike the birth and death dates.
        objPatient.setLastUpdtateTime(HL7DateTimeUtils.fromHl7Format(Terser.get(pid, 33, 0, 1, 1)));
    }

    /**
     * Null passes through as null rather than throwing, so every Terser value can be passed in
     * directly.
     */
    private static String trim(String s) {
        if (s == null) {
            return null;
        } else {
            return s.trim();
        }
    }

    /**
     * Empty or null gives null; otherwise the value is trimmed and upper-cased before comparing
     * with "Y". Example: "y " gives TRUE, "N" gives FALSE, and " " (length 1) trims to "" and
     * gives FALSE, not null.
     */
    private static Boolean toBoolean(String s) {
        return ((s == null) || (s.length() == 0)) ? null : new Boolean(s.trim().toUpperCase().equals("Y"));
    }

    /**
     * Null or empty gives null, as does any text that parseInt rejects. Example: "2" gives 2,
     * while " 2" and "x" both give null, because the string is not trimmed first.
     */
    private static Integer toInt(String s) {
        try {
            return ((s == null) || (s.length() == 0)) ? null : new Integer(Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Checks the gender char of the PID segment against the gender pattern
     *
     * @param strGenderPattern The pattern telling, which char represents which gender
     * @param strSex The gender char from the message
     * @return The gender char, if it is contained in the pattern, otherwise null
     */
    private String toSex(String strGenderPattern, String strSex) {
        //Test for null
        if (strSex == null)
            return null;

        //Use default, if null
        if (strGenderPattern == null || strGenderPattern.equals(""))
            strGenderPattern = "FMOU";

        //Test for valid sign and size of string
        if ((strSex.length() == 1) && (strGenderPattern.indexOf(strSex.charAt(0)) != -1))
            return strSex;
        else
            return null;
    }
}
