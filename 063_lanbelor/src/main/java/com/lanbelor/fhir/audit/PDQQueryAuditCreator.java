/*
 * Builds the audit record for a PDQ patient demographics query over FHIR. Each Patient entry in
 * the result Bundle has its identifiers turned into strings by convertToV2. getAudits wraps them
 * in a single PatientDemographicsSourceFhirAudit, with the role chosen by isConsumer.
 */
package com.lanbelor.fhir.audit;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;
import com.lanbelor.audit.dicomsupp95.pix.PatientDemographicsSourceFhirAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Patient;

public class PDQQueryAuditCreator extends AuditMessageCreator {

    private boolean isConsumer = false;
    private LinkedList<String> patients = new LinkedList<>();

    /**
     * Both constructors fill the list in the same way; only the superclass constructor differs.
     * Null results from convertToV2 are added to the list as well, because LinkedList accepts
     * nulls.
     */
    public PDQQueryAuditCreator(String auditSourceID, URL endpoint, Map<String, List<String>> httpHeaders, boolean isConsumer, Bundle bundle) {
        super(auditSourceID, endpoint, httpHeaders);

        this.isConsumer = isConsumer;
        
        if( bundle != null){
            // Entries whose resource is not a Patient are skipped, and a null bundle leaves the
            // list empty.
            for(Bundle.BundleEntryComponent entry: bundle.getEntry()) {
                if( entry.getResource() != null && entry.getResource() instanceof Patient){
                    ((Patient)entry.getResource()).getIdentifier().stream().map( this::convertToV2).forEach(patients::add);   
                }
            }
        }
    }

    public PDQQueryAuditCreator(String auditSourceID, String endpoint, String remoteHost, String remoteIP, Map<String, List<String>> httpHeaders, boolean isConsumer, Bundle bundle) {
        super(auditSourceID, endpoint, remoteHost, remoteIP, httpHeaders);

        this.isConsumer = isConsumer;
        
        if( bundle != null){
            for(Bundle.BundleEntryComponent entry: bundle.getEntry()) {
                if( entry.getResource() != null && entry.getResource() instanceof Patient){
                    ((Patient)entry.getResource()).getIdentifier().stream().map( this::convertToV2).forEach(patients::add);  
                }
            }
        }
    }

    @Override
    public List<Audit> getAudits(long eventDate) throws Exception {

        Audit audit = new PatientDemographicsSourceFhirAudit(
                EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, // outcome
                auditSourceID, // audit source id
                (isConsumer ? "PDC" : "PDS"),
                (isConsumer ? "1" : "4"),
                new ActiveParticipant(sourceUserid, sourceUsername, remoteHost, remoteIP, Integer.toString(2)), // source
                new ActiveParticipant(destinationUserid, destinationUsername, HOST_NAME, HOST_ADDRESS, Integer.toString(2)), // dest (this)
                endpoint.getBytes(), // query
                patients,
                new ParticipantObject(null, null, null, "MSH-10", endpoint.getBytes(), null, httpHeaders == null ? null : httpHeaders.getBytes()) // object
        );

        // The result is a fixed-size list that always holds exactly one audit.
        return Arrays.asList(audit);
    }

}
