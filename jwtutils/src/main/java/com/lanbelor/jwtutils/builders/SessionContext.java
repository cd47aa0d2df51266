/*
 * Exposes the issuer, subject, first audience, expiry time and id of a decoded JWT, each as an
 * Optional that is empty when the token lacks that claim.
 */
package com.lanbelor.jwtutils.builders;

import com.auth0.jwt.interfaces.DecodedJWT;

import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * The registered claims of a validated JWT, each where the token has it.
 */
public class SessionContext
{
	private final DecodedJWT jwt;

	public SessionContext(DecodedJWT jwt)
	{
		this.jwt = jwt;
	}

	public Optional<String> getIssuer()
	{
		return Optional.ofNullable(jwt.getIssuer());
	}

	public Optional<String> getSubject()
	{
		return Optional.ofNullable(jwt.getSubject());
	}

	/**
	 * The first audience.
	 */
	public Optional<String> getAudience()
	{
		List<String> audience = jwt.getAudience();
		// A missing and an empty audience both give an empty Optional; an audience of ["a", "b"]
		// gives "a".
		return audience == null || audience.isEmpty() ? Optional.empty() : Optional.of(audience.get(0));
	}

	public Optional<Date> getExpirationTime()
	{
		return Optional.ofNullable(jwt.getExpiresAt());
	}

	public Optional<String> getJwtId()
	{
		return Optional.ofNullable(jwt.getId());
	}
}
