package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object TruststoreCertificate.
 */
public class TruststoreCertificateProvider extends ObjectProvider
{
	public TruststoreCertificateProvider()
	{
		super("TruststoreCertificate");
	}
}
