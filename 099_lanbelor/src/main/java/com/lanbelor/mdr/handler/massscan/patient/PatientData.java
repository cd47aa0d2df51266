/*
 * Holds one patient's identifiers, demographics and check outcome as plain strings, filled either
 * from a mass-scan order or from an HL7 v3 patient returned by PDQ or PIX. fromPatient sorts the
 * patient's IDs into PID, XDS ID and SVNR by comparing each ID root with the configured domains.
 * toRecord turns the fields into a CSV row whose columns are chosen and ordered by a header, using
 * the shared map of column names to getters.
 */
package com.lanbelor.mdr.handler.massscan.patient;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.massscan.MassScanOrder;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

public class PatientData {
    /**
     * LinkedHashMap keeps insertion order, so iterating the keys gives pid, birthTime, xdsId,
     * svnr, familyName, givenName, birthName, gender in that order. The map is public, static and
     * mutable, so any entry added elsewhere is seen through every instance.
     */
    public static LinkedHashMap<String, Function<PatientData, String>> CSV_COLUMNS_SUPPLIERS = new LinkedHashMap<>();

    static {
	CSV_COLUMNS_SUPPLIERS.put("pid", PatientData::getPid);
	CSV_COLUMNS_SUPPLIERS.put("birthTime", PatientData::getBirthTime);
	CSV_COLUMNS_SUPPLIERS.put("xdsId", PatientData::getXdsId);
	CSV_COLUMNS_SUPPLIERS.put("svnr", PatientData::getSvnr);
	CSV_COLUMNS_SUPPLIERS.put("familyName", PatientData::getFamilyName);
	CSV_COLUMNS_SUPPLIERS.put("givenName", PatientData::getGivenName);
	CSV_COLUMNS_SUPPLIERS.put("birthName", PatientData::getBirthName);
	CSV_COLUMNS_SUPPLIERS.put("gender", PatientData::getGender);
    }

    private String pid;
    private String xdsId;
    private String svnr;
    private String familyName;
    private String givenName;
    private String birthName;
    private String birthTime;
    private String gender;

    /**
     * Starts as UNDEFINED. PatientChecker.check sets it to success or error.
     */
    private VerificationStatus verificationStatus = VerificationStatus.UNDEFINED;

    /**
     * Holds the failure cause that PatientChecker.check records when the check ends in error.
     */
    private Exception lastException;

    public String getPid() {
	return pid;
    }

    public void setPid(String pid) {
	this.pid = pid;
    }

    public String getXdsId() {
	return xdsId;
    }

    public void setXdsId(String xdsId) {
	this.xdsId = xdsId;
    }

    public String getSvnr() {
	return svnr;
    }

    public void setSvnr(String svnr) {
	this.svnr = svnr;
    }

    public String getFamilyName() {
	return familyName;
    }

    public void setFamilyName(String familyName) {
	this.familyName = familyName;
    }

    public String getGivenName() {
	return givenName;
    }

    public void setGivenName(String givenName) {
	this.givenName = givenName;
    }

    public String getBirthName() {
	return birthName;
    }

    public void setBirthName(String birthName) {
	this.birthName = birthName;
    }

    public String getBirthTime() {
	return birthTime;
    }

    public void setBirthTime(String birthTime) {
	this.birthTime = birthTime;
    }

    public String getGender() {
	return gender;
    }

    public void setGender(String gender) {
	this.gender = gender;
    }

    public VerificationStatus getVerificationStatus() {
	return verificationStatus;
    }

    public void setVerificationStatus(VerificationStatus verificationStatus) {
	this.verificationStatus = verificationStatus;
    }

    public Exception getLastException() {
	return lastException;
    }

    public void setLastException(Exception lastException) {
	this.lastException = lastException;
    }

    /**
     * True only for PATIENT_CHECK_SUCCESS. UNDEFINED, error statuses and null all give false.
     */
    public boolean isSuccess() {
	return verificationStatus != null && VerificationStatus.PATIENT_CHECK_SUCCESS.equals(verificationStatus);
    }

    /**
     * Returns null for a null patient.
     */
    public static PatientData fromPatient(Patient pat, OrganizationConfiguration organizationConfiguration,
	    Domain svnrDomain) {
	PatientData ret = null;

	if (pat != null) {
	    ret = new PatientData();

	    List<II> ids = PatientExtractor.extractGroupedIDs(pat);

	    for (II id : ids) {
		if (id != null && id.getRoot() != null) {
		    // Roots are tested against the source domain first, then the XDS domain, then
		    // svnrDomain. An ID matching none of them is ignored, and a later ID in the same
		    // domain overwrites an earlier one. Example: roots for the source and SVNR domains
		    // give a PID and an SVNR, with xdsId left null.
		    if (organizationConfiguration.getSourceDomain().domain().equals(id.getRoot())) {
			ret.setPid(id.getExtension());
		    } else if (organizationConfiguration.getXdsDomain().domain().equals(id.getRoot())) {
			ret.setXdsId(id.getExtension());
		    } else if (svnrDomain.domain().equals(id.getRoot())) {
			ret.setSvnr(id.getExtension());
		    }
		}
	    }

	    ret.setFamilyName(PatientExtractor.extractPatientFamilyName(pat));
	    ret.setGivenName(PatientExtractor.extractPatientGivenName(pat));
	    ret.setBirthTime(PatientExtractor.extractHL7BirthTime(pat));
	    ret.setGender(PatientExtractor.extractAdministrativeGenderCode(pat));
	    // The birth name is read as the family name of the name entry with use B, matching how
	    // PatientChecker.createPatient writes it.
	    ret.setBirthName(PatientExtractor.extractPatientFamilyName(pat, "B"));
	}

	return ret;
    }

    public static PatientData fromOrder(MassScanOrder order) {
	PatientData ret = null;

	if (order != null) {
	    ret = new PatientData();

	    // Copies the order's patient fields. xdsId is left null and the status stays UNDEFINED.
	    ret.setPid(order.getPatientId());
	    ret.setSvnr(order.getSvnr());
	    ret.setBirthTime(order.getPatientBirthTime());
	    ret.setFamilyName(order.getPatientFamilyName());
	    ret.setGivenName(order.getPatientGivenName());
	    ret.setBirthName(order.getPatientBirthName());
	    ret.setGender(order.getPatientGender());
	}

	return ret;
    }

    /**
     * Builds one row in the order of the header. Every header name must be a key of
     * CSV_COLUMNS_SUPPLIERS, because a missing key returns null from the map and calling apply on
     * it throws NullPointerException. Null fields stay null in the row.
     */
    public ArrayList<String> toRecord(Collection<String> header) {
	ArrayList<String> ret = new ArrayList<>();

	for (String key : header) {
	    ret.add(CSV_COLUMNS_SUPPLIERS.get(key).apply(this));
	}

	return ret;
    }

}
