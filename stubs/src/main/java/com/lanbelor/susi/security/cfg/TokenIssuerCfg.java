/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.model.CI;

/**
 * A token issuer template (element "TokenIssuer" of a token client configuration, e.g.
 * cs/TokenClient.xml): how TokenIssuerUtil issues a SAML assertion. Attributes: "issuer" (the
 * assertion's issuer), "subjectNameID" (its subject), "validitySeconds" (how long it is valid),
 * "audience" (optional), "samlReceiverUrl" (where the assertion is posted to); children: "secrets"
 * (the secrets, as given or as MD5 hex hash marked hash="MD5", that allow issuing: one child each, by key) and
 * "attributes" (the attribute statement: one child per attribute, its key the name, its value the value),
 * "friendlyNames" (optional: the FriendlyName of an attribute, one child per attribute name) and, optionally, a KeyStoreCfg whose key signs the assertions.
 */
public class TokenIssuerCfg extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of an issued assertion that are not attributes, by name in the attribute value container.
	 */
	public enum SAMLAssertionItems {
		/** the subject's NameID (else the template's "subjectNameID") */
		SubjectNameIDValue;
	}

	public TokenIssuerCfg() {
	}
}
