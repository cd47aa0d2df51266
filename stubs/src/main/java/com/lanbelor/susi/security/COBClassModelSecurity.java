/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;

/**
 * The security base class model (DAO, AUTHZ); it builds on the susi core elements.
 */
public class COBClassModelSecurity {

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("TokenIssuer", TokenIssuerCfg.class, "a token issuer template: how a SAML assertion is issued");
		COBClassModel.instance().addClassDef("KeyStoreCfg", com.lanbelor.config.interfaces.security.KeyStoreCfg.class, "a key store with the alias of its key");
		COBClassModel.instance().addClassDef("TrustStoreCfg", com.lanbelor.config.interfaces.security.TrustStoreCfg.class, "a trust store");
		COBClassModel.instance().addClassDef("CRLCfg", com.lanbelor.config.interfaces.security.CRLCfg.class, "a certificate revocation list");
		COBClassModel.instance().addClassDef("SAMLStringAttribute", com.lanbelor.susi.security.cfg.values.SAMLStringAttribute.class, "a SAML attribute (string) read from the request's assertions");
	}

	public static void init() {
		// load all defs above
	}
}
