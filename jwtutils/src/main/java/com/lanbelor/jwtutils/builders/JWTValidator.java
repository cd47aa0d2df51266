package com.lanbelor.jwtutils.builders;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

/**
 * Validates JWTs (auth0 java-jwt): the signature with the algorithm's key and the time claims (exp,
 * iat, nbf) with the tolerances set (seconds); createVerifier takes the tolerances set before it.
 */
public class JWTValidator
{
	private final Algorithm algorithm;
	private long toleranceExpireAt = 0;
	private long toleranceIssuedAt = 0;
	private long toleranceNotBefore = 0;
	private JWTVerifier verifier = null;

	public JWTValidator(Algorithm algorithm)
	{
		this.algorithm = algorithm;
	}

	public void setToleranceExpireAt(long seconds)
	{
		this.toleranceExpireAt = seconds;
	}

	public void setToleranceIssuedAt(long seconds)
	{
		this.toleranceIssuedAt = seconds;
	}

	public void setToleranceNotBefore(long seconds)
	{
		this.toleranceNotBefore = seconds;
	}

	public void createVerifier()
	{
		verifier = JWT.require(algorithm).acceptExpiresAt(toleranceExpireAt).acceptIssuedAt(toleranceIssuedAt)
				.acceptNotBefore(toleranceNotBefore).build();
	}

	public SessionContext validate(String jwt) throws JWTValidationException
	{
		if (verifier == null)
		{
			createVerifier();
		}
		try
		{
			return new SessionContext(verifier.verify(jwt));
		}
		catch (JWTVerificationException e)
		{
			throw new JWTValidationException(e.getMessage(), e);
		}
	}
}
