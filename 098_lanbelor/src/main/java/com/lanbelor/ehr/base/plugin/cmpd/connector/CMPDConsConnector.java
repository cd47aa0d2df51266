/*
 * Runs one CMPD stored query for a patient and returns the result as a client DTO. queryCMPD turns
 * the fields of a CmpdQArgs into XDS query parameters. It maps the institution through a facility
 * scheme set, which is cached in a static field after first use, and records the final institution
 * in the audit group. It then picks the CmpdStoredQuery method from the runtime subclass of the
 * arguments. The documents found are wrapped in a PatientContent and mapped to a
 * PatientContentClientDto with the caller's document validator.
 */
package com.lanbelor.ehr.base.plugin.cmpd.connector;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.mapper.xds.XdsMapper;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgs;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindDispenses;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationAdministrations;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationList;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindMedicationTreatmentPlans;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindPrescriptions;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindPrescriptionsForDispense;
import com.lanbelor.ehr.base.plugin.cmpd.data.CmpdQArgsFindPrescriptionsForValidation;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.stored.CmpdStoredQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.List;

/**
 * Holds no per-call state; facilityMapping is the only field, and it is shared by every call of
 * the static queryCMPD.
 */
public class CMPDConsConnector {
	
    /**
     * Cached mapping of Facility IDs
     */
    private static SchemeSet facilityMapping = null;
    
	/**
	 * Retrieval of CMPD - specialised on CMPDQuery
	 * 
	 * @param CMPDQuery       Stored query to execute
	 * @param auditParameter  Audit Parameter
	 * @param xdsPatId        Patient Id
	 * @param cmpdArgs        Query Arguments 
	 * @param docValidator    Document Validator
	 * @param stlSoap         SoapService
	 * @return                PatientContentClientDto
	 * @throws Exception      Error
	 */
	public static PatientContentClientDto queryCMPD(
	    CmpdStoredQuery                 CMPDQuery,
	    XdsAuditParameter               auditParameter,
	    String                          xdsPatId,
	    CmpdQArgs                       cmpdArgs,
	    EhrXdsDocValidatorI             docValidator,
	    STLSoap                         stlSoap) throws Exception {
	    // Every later step reads from cmpdArgs, so a null argument object is rejected before any
	    // conversion starts.
	    if (cmpdArgs == null) throw new Exception("CMPDConsConnector.queryCMPD query without parameter not valid!");
	    
        // Conversion of Parameters
        final CodeQueryParameter classCodes                    = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getClassCodes(),cmpdArgs.getCodeParameterCombination().name());
        // Like classCodes above, each code list is converted with the same combination mode, taken
        // by name from getCodeParameterCombination(). That value must be non-null, or calling
        // name() on it throws a NullPointerException.
        final CodeQueryParameter typeCodes                     = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getTypeCodes(),cmpdArgs.getCodeParameterCombination().name());
        final CodeQueryParameter practiceSettingCodes          = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getPracticeSettingCodes(),cmpdArgs.getCodeParameterCombination().name());
        final CodeQueryParameter healthcareFacilityTypeCodes   = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getHealthcareFacilityTypeCodes(),cmpdArgs.getCodeParameterCombination().name());
        final CodeQueryParameter eventCodes                    = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getEventCodes(),cmpdArgs.getCodeParameterCombination().name());
        final CodeQueryParameter confidentialityCodes          = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getConfidentialityCodes(),cmpdArgs.getCodeParameterCombination().name());
        final CodeQueryParameter formatCodes                   = XdsMapper.mapDtosToCodeQueryParameter(cmpdArgs.getFormatCodes(),cmpdArgs.getCodeParameterCombination().name());
        // Author persons are passed to the query as given, with no conversion.
        final String[] authorPersons                           = cmpdArgs.getAuthorPersons();
        // Each range stays null unless at least one of its bounds is given, and a null range is
        // passed to the query as null.
        DateTimeRange creationDateTimeRange = null;
        DateTimeRange serviceStartDateTimeRange = null;
        DateTimeRange serviceStopDateTimeRange = null;
        // A range with one bound keeps the other as null. For example, creationDateFrom set with
        // creationDateTo null gives new DateTimeRange(from, null), which is open at the end.
        if (cmpdArgs.getCreationDateFrom()!=null || cmpdArgs.getCreationDateTo()!=null)
           creationDateTimeRange = new DateTimeRange(cmpdArgs.getCreationDateFrom(),cmpdArgs.getCreationDateTo());
        if (cmpdArgs.getServiceStartDateFrom()!=null || cmpdArgs.getServiceStartDateTo()!=null)
           serviceStartDateTimeRange = new DateTimeRange(cmpdArgs.getServiceStartDateFrom(),cmpdArgs.getServiceStartDateTo());
        if (cmpdArgs.getServiceStopDateFrom()!=null || cmpdArgs.getServiceStopDateTo()!=null)
           serviceStopDateTimeRange = new DateTimeRange(cmpdArgs.getServiceStopDateFrom(),cmpdArgs.getServiceStopDateTo());
        // Stays null when no institution argument is given; it is then passed to the query as null
        // and nothing is added to the audit group.
        String institution = null;
        if (cmpdArgs.getInstitution()!=null) {
            // audit parameter
            institution = cmpdArgs.getInstitution();
            // special facility handling
            if (facilityMapping == null) {
                // Loaded on the first call that carries an institution, from the general code
                // system with language "en", and reused by every later call.
                final SchemeSetAccess schemeSetAccess  = new SchemeSetAccess(CodeSystemDef.general,"en");
                facilityMapping = ((SchemeSetSystem) schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
            }
            // The lookup key has every "urn:oid:" removed, so "urn:oid:1.2.3" and "1.2.3" find the
            // same code.
            Code foundMappedDomain = facilityMapping.getCode(cmpdArgs.getInstitution().replaceAll("urn:oid:", ""));
            // replace to new domain
            if (foundMappedDomain != null) {
                // If no code is found, or its value is null or empty, the institution is kept
                // exactly as received, prefix included.
                String mappedValue = foundMappedDomain.getValue();
                if (mappedValue != null && mappedValue.isEmpty() == false) {
                    // The prefix is stripped from the mapped value and then added once, so a
                    // mapped value of either "4.5" or "urn:oid:4.5" gives "urn:oid:4.5".
                    institution = "urn:oid:" + mappedValue.replaceAll("urn:oid:", "");
                }
            }
            // set audit parameter 
            if ( auditParameter != null && auditParameter.getA2R2AuditGroup() != null ) {
                // Both audit entries get the final institution, which is the mapped one when a
                // mapping was found. Nothing is added when auditParameter or its A2R2 audit group
                // is null.
                auditParameter.getA2R2AuditGroup().addParameter("ADM_srcID",institution);
                auditParameter.getA2R2AuditGroup().addParameter("ADM_organisation_gda",institution);
            }
        }
        
        // The query method is chosen by the runtime subclass of cmpdArgs. A plain CmpdQArgs, or
        // any other subclass, matches no branch, so documents stays null and is passed on as null;
        // stlSoap is used only inside a matching branch.
        List<DocumentItem> documents = null;
        // Execute Query
        if ( cmpdArgs instanceof CmpdQArgsFindDispenses ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findDispenses");
            // Every branch passes the same fourteen arguments in the same order; only the
            // CmpdStoredQuery method that is called differs.
            documents = CMPDQuery.findDispenses(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        } else if ( cmpdArgs instanceof CmpdQArgsFindMedicationAdministrations ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findMedicationAdministrations");
            documents = CMPDQuery.findMedicationAdministrations(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        } else if ( cmpdArgs instanceof CmpdQArgsFindMedicationList ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findMedicationList");
            documents = CMPDQuery.findMedicationList(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        } else if ( cmpdArgs instanceof CmpdQArgsFindMedicationTreatmentPlans ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findMedicationTreatmentPlans");
            documents = CMPDQuery.findMedicationTreatmentPlans(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        } else if ( cmpdArgs instanceof CmpdQArgsFindPrescriptions ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findPrescriptions");
            documents = CMPDQuery.findPrescriptions(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        } else if ( cmpdArgs instanceof CmpdQArgsFindPrescriptionsForDispense ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findPrescriptionsForDispense");
            documents = CMPDQuery.findPrescriptionsForDispense(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        } else if ( cmpdArgs instanceof CmpdQArgsFindPrescriptionsForValidation ) {
            // log query type
            stlSoap.info("CMPDConsConnector.queryCMPD: performing findPrescriptionsForValidation");
            documents = CMPDQuery.findPrescriptionsForValidation(
                auditParameter,
                xdsPatId,
                classCodes,
                typeCodes,
                practiceSettingCodes,
                creationDateTimeRange,
                serviceStartDateTimeRange,
                serviceStopDateTimeRange,
                healthcareFacilityTypeCodes,
                eventCodes,
                confidentialityCodes,
                authorPersons,
                formatCodes,
                institution);
        }
        // A fresh PatientContent is built for each call, and only its documents are set.
        PatientContent patientContent = new PatientContent();
    
        patientContent.setDocuments(documents);
         
        // A new EhrBaseCodeSystemTool is created for each call, and docValidator is handed to the
        // mapper unchanged.
        return EhrXdsConsMapper.mapPatientContentToDto(patientContent,docValidator,new EhrBaseCodeSystemTool());        
	}
	
}
