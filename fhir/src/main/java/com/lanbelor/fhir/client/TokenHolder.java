package com.lanbelor.fhir.client;

/**
 * A security token for the requests of one FHIR client: the token and its kind.
 */
public class TokenHolder {

	private final String token;
	private final TokenType type;

	public TokenHolder(String token, TokenType type) {
		this.token = token;
		this.type = type;
	}

	/**
	 * The value of the Authorization header: the type's scheme and the token.
	 */
	public String authorizationHeader() {
		return type.scheme() + " " + token;
	}
}
