package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Validates a SAML object: its signature by a trusted certificate, its validity period (with the
 * allowed time drift in seconds) and, where audiences are given, its audience.
 */
public interface SAMLValidator
{
	public void validate(List<X509Certificate> trustedCertificates, int timeDriftSeconds, List<String> audiences) throws SAMLValidationException;
}
