package com.lanbelor.configuration.provider;

/**
 * The stored configurations of the object PrivateCertificate.
 */
public class PrivateCertificateProvider extends ObjectProvider
{
	public PrivateCertificateProvider()
	{
		super("PrivateCertificate");
	}
}
