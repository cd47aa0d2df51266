/*
 * Carries the input of a request in the noekbsclient plugin. The patient is given as one ID
 * string, as a patient DTO with its PID list, or as a PID list alone, together with a ReasonType,
 * an optional organization, a delegation user, free reason text and a list of KBS IDs. The
 * constructors fill only the patient field or fields and the reason type. Every other field stays
 * null until its setter is called, and the user-request flag stays true.
 */
package com.lanbelor.ehr.base.plugin.noekbsclient.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

public class NoeKBSRequest extends EhrRequestBase{

    /**
     * generated serial UID
     */
	private static final long serialVersionUID = -3033728489106567193L;

	/**
	 * Starts true, so a request counts as a user request unless setIsUserKbsRequest(false) is
	 * called; no constructor changes it.
	 */
	private boolean isUserKBSRequest = true;
	
    private String patientID = null;

    private EhrPatientClientDto patient = null;

    private List<EhrPIDClientDto> patientIDs = null;

    private String organizationID = null;

    private String delegationUserID = null;

    private String reasonText = null;

    private ReasonType reasonType = null;

    private List<String> kbsIDList = null;

    /**
     * Each constant carries a German display label; value() returns it and fromValue maps a label
     * back to its constant.
     */
    public enum ReasonType {
        DocumentRequestKBS("Dokument Suche/Ansicht"), 
        ExtendedPatientSearchKBS("Erweiterte Patientensuche"), 
        TelekonsultationKbs("Fremdbefundung"),
        SterbemeldungKbs("Sterbemeldung"),
        DokumentenlinkKbs("Dokumentenlink versenden"),
        DokumentenFavoritesKbs("Arbeitsliste teilen"),
        AdministrativerUserKbs("Administrative Verwaltung"),
        HL7Kbs("HL7 Nachricht");

        private final String value;

        ReasonType(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Compares the argument with each constant's label using case-sensitive equals, in
         * declaration order; e.g. "HL7 Nachricht" yields HL7Kbs, while an unknown label, a
         * differently cased one or null matches nothing and ends in IllegalArgumentException
         * carrying the argument.
         */
        public static ReasonType fromValue(String v) {
            for (ReasonType c : ReasonType.values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }
    }

    public NoeKBSRequest(){
    }

    public NoeKBSRequest(String patientID, ReasonType reasonType) {
        setPatientID(patientID);
        setReasonType(reasonType);
    }

    /**
     * The patient must not be null, because getPid() is called on it; the returned PID list is
     * stored as patientIDs by reference, so changes made later to that list object show through
     * this request.
     */
    public NoeKBSRequest(EhrPatientClientDto patient, ReasonType reasonType) {
        setPatient(patient);
        setPatientIDs(patient.getPid());
        setReasonType(reasonType);
    }

    public NoeKBSRequest(List<EhrPIDClientDto> patientIDs, ReasonType reasonType) {
        setPatientIDs(patientIDs);
        setReasonType(reasonType);
    }

    @Override
    public String toString() {
        // Starts from the text the base class builds for this class and appends each labelled
        // field directly after the previous one.
        StringBuffer sb = toStringBaseRequest(this.getClass());
        sb.append("patient: " + this.patient);
        sb.append("patientID: " + this.patientID);
        sb.append("organizationID: " + this.organizationID);
        sb.append("reasonText: " + this.reasonText);
        sb.append("reasonType: " + this.reasonType);
        sb.append("kbsIDList: " + this.kbsIDList);
        sb.append("delegationUserID: " + this.delegationUserID);
        sb.append("userKBS: " + this.isUserKBSRequest);
        return sb.toString();
    }

	public void setIsUserKbsRequest(boolean isUserKBSRequest) {
		this.isUserKBSRequest = isUserKBSRequest;
	}
	
	public boolean isUserKBSRequest() {
		return isUserKBSRequest;
	}
	
    public void setPatientID(final String patientID) {
        this.patientID = patientID;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatient(final EhrPatientClientDto patient) {
        this.patient = patient;
    }

    public EhrPatientClientDto getPatient() {
        return this.patient;
    }

    public void setPatientIDs(final List<EhrPIDClientDto> patientIDs) {
        this.patientIDs = patientIDs;
    }

    public List<EhrPIDClientDto> getPatientIDs() {
        return patientIDs;
    }

    public void setOrganizationID(final String organizationID) {
        this.organizationID = organizationID;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public void setDelegationUserID(final String delegationUserID) {
        this.delegationUserID = delegationUserID;
    }

    public String getDelegationUserID() {
        return delegationUserID;
    }

    public String getReasonText() {
        return this.reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }

    public ReasonType getReasonType() {
        return this.reasonType;
    }

    public void setReasonType(ReasonType reasonType) {
        this.reasonType = reasonType;
    }

    public List<String> getKBSIDList() {
        return this.kbsIDList;
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller and this request share one list.
     */
    public void setKBSIDList(List<String> kbsIDList) {
        this.kbsIDList = kbsIDList;
    }
}
