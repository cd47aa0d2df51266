package com.lanbelor.jwtutils.builders;

import com.auth0.jwt.algorithms.Algorithm;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The RSA keys of a certificate (and, to sign, its private key): the RS256 algorithm (auth0 java-jwt)
 * that verifies (and signs) JWTs with them.
 */
public class RSACredentials
{
	private final Algorithm algorithm;

	public RSACredentials(X509Certificate certificate, PrivateKey privateKey)
	{
		this.algorithm = Algorithm.RSA256((RSAPublicKey) certificate.getPublicKey(), (RSAPrivateKey) privateKey);
	}

	public Algorithm getAlgorithm()
	{
		return algorithm;
	}
}
