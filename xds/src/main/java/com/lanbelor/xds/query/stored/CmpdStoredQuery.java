/*
 * Runs a family of pharmacy stored queries that all take the same patient and document filters and
 * differ only in their query id. Each public method hands its own id and its arguments to the
 * inherited find, which builds the AdhocQuery, adds a slot per non-null filter plus an optional
 * author institution slot, sends it to the endpoint and returns the document entries of the
 * related answer. No state is kept here; the endpoint, the transaction log and any custom query
 * arguments live in XdsQualifiedQuery.
 */
package com.lanbelor.xds.query.stored;

import com.lanbelor.exception.SException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.DocumentEntryPatientId;

import java.util.List;

/**
 * The community medication (IHE Pharmacy CMPD) stored queries (PHARM-1) of a patient at a pharmacy
 * repository: the document entries of prescriptions, dispenses, administrations, treatment plans
 * and the medication list; the institution, when given, is the author institution asked for.
 */
public class CmpdStoredQuery extends XdsQualifiedQuery
{
	/**
	 * Stored query ids: each find method below passes exactly one of them to find, which puts it
	 * into the AdhocQuery's id attribute; the seven share one parameter set.
	 */
	public static final String FIND_MEDICATION_TREATMENT_PLANS = "urn:uuid:c85f5ade-81c1-44b6-8f7c-48b9cd6b9489";
	public static final String FIND_PRESCRIPTIONS = "urn:uuid:0e6095c5-dc3d-47d9-a219-047064086d92";
	public static final String FIND_DISPENSES = "urn:uuid:ac79c7c7-f21b-4c88-ab81-57e4889e8758";
	public static final String FIND_MEDICATION_ADMINISTRATIONS = "urn:uuid:fdbe8fb8-7b5c-4470-9383-8abc7135f462";
	public static final String FIND_PRESCRIPTIONS_FOR_VALIDATION = "urn:uuid:c1a43b20-0254-102e-8469-a6af440562e8";
	public static final String FIND_PRESCRIPTIONS_FOR_DISPENSE = "urn:uuid:c875eb9c-0254-102e-8469-a6af440562e8";
	public static final String FIND_MEDICATION_LIST = "urn:uuid:80ebbd83-53c1-4453-9860-349585962af6";

	/**
	 * The SoapEndpoint goes to XdsQualifiedQuery's SoapEndpoint constructor, which keeps it for
	 * the URL, the security tokens and the SOAP action of every request.
	 */
	public CmpdStoredQuery(SoapEndpoint endpoint, STLSoap stl)
	{
		super(endpoint, stl);
	}

	/**
	 * Sends FIND_MEDICATION_TREATMENT_PLANS through find: patientId is quoted into the patient
	 * slot, each null filter leaves its slot out, and a non-null institution adds one author
	 * institution slot.
	 */
	public List<DocumentItem> findMedicationTreatmentPlans(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_MEDICATION_TREATMENT_PLANS, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}

	/**
	 * Same path with FIND_PRESCRIPTIONS; the result is the document list of the related answer,
	 * empty when the registry finds nothing.
	 */
	public List<DocumentItem> findPrescriptions(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_PRESCRIPTIONS, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}

	/**
	 * Same path with FIND_DISPENSES; code filters may add several slots each, time ranges their
	 * From and To slots.
	 */
	public List<DocumentItem> findDispenses(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_DISPENSES, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}

	/**
	 * Same path with FIND_MEDICATION_ADMINISTRATIONS; status, availability, metadata level and
	 * entry type are never sent by this path.
	 */
	public List<DocumentItem> findMedicationAdministrations(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_MEDICATION_ADMINISTRATIONS, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}

	/**
	 * Same path with FIND_PRESCRIPTIONS_FOR_VALIDATION; failures arrive as SException from the
	 * inherited query code.
	 */
	public List<DocumentItem> findPrescriptionsForValidation(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_PRESCRIPTIONS_FOR_VALIDATION, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}

	/**
	 * Same path with FIND_PRESCRIPTIONS_FOR_DISPENSE; authorPerson goes as one list slot, e.g.
	 * ('a','b').
	 */
	public List<DocumentItem> findPrescriptionsForDispense(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_PRESCRIPTIONS_FOR_DISPENSE, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}

	/**
	 * Same path with FIND_MEDICATION_LIST; no home attribute is set, so the entries are parsed
	 * with a null community.
	 */
	public List<DocumentItem> findMedicationList(XdsAuditParameter audit, String patientId, CodeQueryParameter classCode,
			CodeQueryParameter typeCode, CodeQueryParameter practiceSettingCode, DateTimeRange creationTime, DateTimeRange serviceStartTime,
			DateTimeRange serviceStopTime, CodeQueryParameter healthcareFacilityTypeCode, CodeQueryParameter eventCode,
			CodeQueryParameter confidentialityCode, String[] authorPerson, CodeQueryParameter formatCode, String institution) throws SException
	{
		return find(FIND_MEDICATION_LIST, audit, patientId, classCode, typeCode, practiceSettingCode, creationTime, serviceStartTime,
				serviceStopTime, healthcareFacilityTypeCode, eventCode, confidentialityCode, authorPerson, formatCode, institution);
	}
}
