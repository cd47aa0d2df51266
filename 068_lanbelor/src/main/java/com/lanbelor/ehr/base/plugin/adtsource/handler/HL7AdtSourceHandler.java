/*
 * Sends one patient ADT event as an HL7v3 PIX feed. It passes the DTO through _handleNameTypeCode
 * and reads the HL7v3 style flag from the property holder. It then resolves the PIX client
 * resource by name and, when a session user exists, collects assertion elements for that
 * resource's web service endpoint. Everything is handed to PIX_PDQ_Connector.sendPIXFeedMsg;
 * unlike the FHIR handler, there is no switch on message type here.
 */
package com.lanbelor.ehr.base.plugin.adtsource.handler;

import com.lanbelor.ehr.base.mapper.patient.ADTMessageType;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.PIX_PDQ_Connector;
import com.lanbelor.ehr.shared.sessionprop.SessionPropKey;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import org.w3c.dom.Element;

/**
 * handles the Hl7v3 scenario
 */
public class HL7AdtSourceHandler  extends AdtSourceHandler {

    public static final String HANDLER_NAME = HL7AdtSourceHandler.class.getSimpleName();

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
        // The flag is read from session properties on each call, so it can differ between
        // sessions.
        boolean useHL7v3Style = getPropHolder().getValueBoolean(SessionPropKey.BOOL_useHL7v3Style);
        PixV3ClientResource pixResource = ((AdtSourceEBPCfg) getCfg()).getPixClientForName(clientName);
        Element[] tokens = null;
        if (getSession().getUsr() != null) {
            // Without a session user, tokens stays null and is passed to the connector as null.
            tokens = getSession().getUsr().getAssertionsForWSE(pixResource.getWSE(), t);
        }
        PIX_PDQ_Connector.sendPIXFeedMsg(msgType, pat, pixResource, reasonCode, t, tokens, useHL7v3Style);
    }
}
