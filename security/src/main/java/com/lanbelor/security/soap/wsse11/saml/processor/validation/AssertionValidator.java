/*
 * Checks the OpenSAML assertion given at construction, first its signature and then its
 * conditions, stopping at the first failure with a SAMLValidationException naming the assertion
 * id. The signature check collects candidate public keys from the signature's KeyInfo, both those
 * of embedded certificates and bare keys, and verifies with the first one equal to a trusted
 * certificate's key. The condition check compares the current time, widened by the drift on both
 * sides, with NotBefore and NotOnOrAfter, then looks for an accepted audience.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.security.impl.SAMLSignatureProfileValidator;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureValidator;

/**
 * Validates a SAML 2 assertion (OpenSAML): it is signed (SAML signature profile) with the key of its
 * KeyInfo, that key is the key of a trusted certificate and the signature verifies; it is valid now
 * (its conditions' NotBefore and NotOnOrAfter, with the time drift); and where audiences are given, it
 * names one of them.
 */
public class AssertionValidator implements SAMLValidator
{
	private final Assertion assertion;

	public AssertionValidator(Assertion assertion)
	{
		this.assertion = assertion;
	}

	@Override
	public void validate(List<X509Certificate> trustedCertificates, int timeDriftSeconds, List<String> audiences) throws SAMLValidationException
	{
		// Signature first, so an unsigned or untrusted assertion fails before its dates are looked
		// at.
		validateSignature(trustedCertificates);
		validateConditions(timeDriftSeconds, audiences);
	}

	private void validateSignature(List<X509Certificate> trustedCertificates) throws SAMLValidationException
	{
		Signature signature = assertion.getSignature();
		if (signature == null)
		{
			throw new SAMLValidationException("assertion '" + assertion.getID() + "' is not signed");
		}
		try
		{
			// Rejects a signature not shaped by the SAML signature profile before any key is
			// tried.
			new SAMLSignatureProfileValidator().validate(signature);
			List<PublicKey> keys = new ArrayList<PublicKey>();
			// Without KeyInfo no key is collected, and the method ends with the not-trusted error
			// below.
			if (signature.getKeyInfo() != null)
			{
				for (X509Certificate certificate : KeyInfoSupport.getCertificates(signature.getKeyInfo()))
				{
					keys.add(certificate.getPublicKey());
				}
				keys.addAll(KeyInfoSupport.getPublicKeys(signature.getKeyInfo()));
			}
			for (PublicKey key : keys)
			{
				for (X509Certificate trusted : trustedCertificates)
				{
					// Keys are matched by equality with trusted certificates' public keys, not by
					// building a chain; only the first match is used, and a failed verification
					// ends in the catch rather than trying further keys.
					if (trusted.getPublicKey().equals(key))
					{
						SignatureValidator.validate(signature, new BasicCredential(key));
						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Profile, KeyInfo parsing and verification failures all end here, with the cause
			// kept.
			throw new SAMLValidationException("signature of assertion '" + assertion.getID() + "' is not valid: " + e.getMessage(), e);
		}
		throw new SAMLValidationException("assertion '" + assertion.getID() + "' is not signed by a trusted certificate");
	}

	private void validateConditions(int timeDriftSeconds, List<String> audiences) throws SAMLValidationException
	{
		Conditions conditions = assertion.getConditions();
		// Without Conditions neither the validity period nor the audiences are checked.
		if (conditions == null)
		{
			return;
		}
		DateTime now = new DateTime();
		// Drift widens the window: with NotBefore 10:00:00, drift 60 and now 09:59:30, now plus 60
		// is 10:00:30, which is not before NotBefore, so it passes.
		if (conditions.getNotBefore() != null && now.plusSeconds(timeDriftSeconds).isBefore(conditions.getNotBefore()))
		{
			throw new SAMLValidationException("assertion '" + assertion.getID() + "' is not valid before " + conditions.getNotBefore());
		}
		// NotOnOrAfter is exclusive: with it at 10:00:00 and drift 60, now 10:00:30 passes since
		// 09:59:30 is before it, while now 10:01:00 fails since 10:00:00 is not.
		if (conditions.getNotOnOrAfter() != null && !now.minusSeconds(timeDriftSeconds).isBefore(conditions.getNotOnOrAfter()))
		{
			throw new SAMLValidationException("assertion '" + assertion.getID() + "' expired at " + conditions.getNotOnOrAfter());
		}
		// A null or empty list skips the audience check; otherwise one audience URI in any
		// restriction matching any listed audience suffices, and an assertion with no restriction
		// fails.
		if (audiences != null && !audiences.isEmpty())
		{
			for (AudienceRestriction restriction : conditions.getAudienceRestrictions())
			{
				for (Audience audience : restriction.getAudiences())
				{
					if (audiences.contains(audience.getAudienceURI()))
					{
						return;
					}
				}
			}
			throw new SAMLValidationException("assertion '" + assertion.getID() + "' is not for the audiences " + audiences);
		}
	}
}
