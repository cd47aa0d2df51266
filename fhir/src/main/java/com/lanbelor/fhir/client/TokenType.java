package com.lanbelor.fhir.client;

/**
 * The kinds of security token a FHIR client sends in its Authorization header, each with the
 * authorization scheme it is sent under.
 */
public enum TokenType {

	/**
	 * A base64 encoded SAML assertion (IHE IUA/XUA: "Authorization: IHE-SAML &lt;assertion&gt;").
	 */
	IHE_SAML("IHE-SAML");

	private final String scheme;

	private TokenType(String scheme) {
		this.scheme = scheme;
	}

	/**
	 * The authorization scheme the token is sent under.
	 */
	public String scheme() {
		return scheme;
	}
}
