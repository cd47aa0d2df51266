/*
 * Builds the audit record for a PIX identifier cross-reference query over FHIR. The identifiers
 * are taken from a Parameters resource by ParametersExtractor and turned into strings by
 * convertToV2. getAudits puts them into one audit whose role depends on isConsumer.
 */
package com.lanbelor.fhir.audit;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;
import com.lanbelor.audit.dicomsupp95.pix.PIXQueryPatientIdentifierCrossReferenceManagerFhirAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.fhir.pix.ParametersExtractor;

import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Parameters;

public class PIXQueryAuditCreator extends AuditMessageCreator {

    private boolean isConsumer = false;
    private LinkedList<String> patients = new LinkedList<>();

    public PIXQueryAuditCreator(String auditSourceID, URL endpoint, Map<String, List<String>> httpHeaders, boolean isConsumer, Parameters parameters) {
        super(auditSourceID, endpoint, httpHeaders);

        this.isConsumer = isConsumer;
        
        if( parameters != null){
            // If this returns null, nothing is added; convertToV2 results that are null are still
            // added to the list.
            List<Identifier> ids = ParametersExtractor.extractIdentifiers(parameters);
            if( ids != null ) ids.stream().map( this::convertToV2).forEach(patients::add);   
        }
    }

    public PIXQueryAuditCreator(String auditSourceID, String endpoint, String remoteHost, String remoteIP, Map<String, List<String>> httpHeaders, boolean isConsumer, Parameters parameters) {
        super(auditSourceID, endpoint, remoteHost, remoteIP, httpHeaders);

        this.isConsumer = isConsumer;
        
        // Same handling as the URL constructor; a null parameters object leaves the list empty.
        if( parameters != null){            
            List<Identifier> ids = ParametersExtractor.extractIdentifiers(parameters);
            if( ids != null ) ids.stream().map( this::convertToV2).forEach(patients::add);   
        }
    }

    @Override
    public List<Audit> getAudits(long eventDate) throws Exception {

        // isConsumer picks "PAT_IDENTITY_CONSUMER" with "1", otherwise "PAT_IDENTITY_X_REF_MGR"
        // with "4". The participants, the query bytes and the header bytes are built the same way
        // as in the PDQ creator.
        Audit audit = new PIXQueryPatientIdentifierCrossReferenceManagerFhirAudit(
                EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, // outcome
                auditSourceID, // audit source id
                (isConsumer ? "PAT_IDENTITY_CONSUMER" : "PAT_IDENTITY_X_REF_MGR"),
                (isConsumer ? "1" : "4"),
                new ActiveParticipant(sourceUserid, sourceUsername, remoteHost, remoteIP, Integer.toString(2)), // source
                new ActiveParticipant(destinationUserid, destinationUsername, HOST_NAME, HOST_ADDRESS, Integer.toString(2)), // dest (this)
                endpoint.getBytes(), // query
                patients,
                new ParticipantObject(null, null, null, "MSH-10", endpoint.getBytes(), null, httpHeaders != null ? httpHeaders.getBytes() : null) // object
        );

        // The result is a fixed-size list that always holds exactly one audit.
        return Arrays.asList(audit);
    }
}
