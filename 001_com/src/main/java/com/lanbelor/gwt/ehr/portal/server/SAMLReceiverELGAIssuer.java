/*
 * Customises the inherited SAML receiver by choosing which WS-Trust request wraps the incoming
 * SAML response; all other handling stays in SAMLReceiverWSTrustIssuer.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.ehr.base.plugin.login.data.WSTrustElgaHcpRequest;
import com.lanbelor.ehr.base.plugin.login.data.WsTrustRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Portal redirect servlet for identity Id assertions.
 *
 */
public class SAMLReceiverELGAIssuer extends SAMLReceiverWSTrustIssuer {

    private static final long serialVersionUID = 454526913379341979L;

    @Override
    public WsTrustRequest getWSTrustRequest(EhrSessionBase ehr_session, Transaction t, String SAMLResponse) throws Exception {
        // Wraps the raw SAMLResponse string in a WSTrustElgaHcpRequest; the session and
        // transaction arguments are ignored.
        return new WSTrustElgaHcpRequest(SAMLResponse);
    }
    
    
}
