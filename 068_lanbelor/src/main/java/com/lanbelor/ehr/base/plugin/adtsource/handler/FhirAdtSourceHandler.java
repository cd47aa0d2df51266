/*
 * Sends one patient ADT event to a FHIR PIX endpoint that is picked by client name. It first
 * passes the DTO through _handleNameTypeCode and resolves the FHIR client from the plugin
 * configuration. When the session has a user, it takes a SAML assertion for that endpoint from the
 * user. It then converts the DTO to an R4 Patient and chooses a feed, delete-feed or merge call on
 * a PIXFhirConsumer by message type. Message types not named in the switch are ignored without
 * error.
 */
package com.lanbelor.ehr.base.plugin.adtsource.handler;

import com.lanbelor.ehr.base.mapper.patient.ADTMessageType;
import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperFhir;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCfg;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.fhir.client.TokenType;
import com.lanbelor.fhir.pix.PIXFhirConsumer;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.List;

import org.hl7.fhir.r4.model.Patient;

public class FhirAdtSourceHandler extends AdtSourceHandler {

    public static final String HANDLER_NAME = FhirAdtSourceHandler.class.getSimpleName();

    @Override
    protected String getHandlerName() {
        return HANDLER_NAME;
    }

    @Override
    protected Component getLicenseProfile() {
        return Component.PIX;
    }

    @Override
    protected void _sendMsg(EhrPatientClientDto pat, ADTMessageType msgType, String reasonCode, String clientName, STLSoap t) throws Exception {
        _handleNameTypeCode(pat);
        // The cast needs the plugin configuration to be an AdtSourceEBPCfg; any other type throws
        // ClassCastException.
        FhirClient fhirClient = ((AdtSourceEBPCfg) getCfg()).getFhirClientForName(clientName);
        // Stays null when there is no session user or no assertion comes back, and the consumer
        // calls then get a null token.
        TokenHolder token = null;
        if (getSession().getUsr() != null) {
            List<WrappedSAMLAssertion> tokens = getSession().getUsr().getWrappedSamlAssertionListForWSE(fhirClient.getEndpoint(), t);
            if (tokens != null && tokens.size() > 0) {
                // Only the first assertion is used. It is passed in base64 form and tagged as IHE
                // SAML.
                token = new TokenHolder(tokens.get(0).assertionB64(), TokenType.IHE_SAML);
            }
        }
        PIXFhirConsumer consumer = new PIXFhirConsumer(fhirClient);
        Patient patient = EhrPatientMapperFhir.convertEhrPatientClientDto(pat, true);

        switch (msgType) {
            case A01_REGISTERIN:
            case A04_REGISTEROUT:
            case A05_PREADMIT:
            case A28_ADDPATIENTINFO:
            case A08_UPDATE:
            case A31_UPDATEPATIENTINFO:
                // Register, pre-admit, add-info and update events all become a plain feed with the
                // delete flag false.
                consumer.feedPatient(patient, false, token, t);
                break;
            case A40_MERGE:
                Patient donorPatient = EhrPatientMapperFhir
                        .convertEhrPatientClientDto((EhrPatientClientDto) pat.getExtObj(), true);
                consumer.mergePatients(patient, donorPatient, token, t);
                break;
            case A23_DELETEPATIENTRECORD:
                // A23 reuses the feed call, with the delete flag set to true.
                consumer.feedPatient(patient, true, token, t);
                break;
            default:
                break;
        }
    }
}
