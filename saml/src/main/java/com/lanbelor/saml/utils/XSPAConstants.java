package com.lanbelor.saml.utils;

/**
 * Names of the XSPA (Cross-Enterprise Security and Privacy Authorization) SAML attributes.
 */
public class XSPAConstants {

	/** The subject (user) of the assertion. */
	public static final String SUBJECT = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
}
