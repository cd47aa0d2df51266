package com.lanbelor.wstrust;

import java.net.URI;

/**
 * The claim types of the WS-Trust requests (RST) of the BES services. In an RST a claim is an element
 * of the claims dialect (the namespace the wst:Claims element names as its Dialect) named by the last
 * segment of its claim type, e.g. claims:organization-id for {@link #URI_XSPA_ORG_ID}.
 */
public final class WSTClaimTSConstants
{
	public static final String CLAIMS_DIALECT = "urn:tiani-spirit:bes:2013:claims";
	/** The request type of an Issue request (WS-Trust 1.3). */
	public static final URI URI_RequestTypeIssue = URI.create("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue");
	/** Data type of a claim value that is a URI. */
	public static final URI URI_DT_AnyURI = URI.create("http://www.w3.org/2001/XMLSchema#anyURI");

	/** the healthcare provider (organisation OID) */
	public static final URI URI_XSPA_ORG_ID = URI.create("urn:oasis:names:tc:xspa:1.0:subject:organization-id");
	/** the patient (id in CX form) */
	public static final URI URI_XSPA_RESOURCE_ID = URI.create("urn:oasis:names:tc:xspa:1.0:resource:resource-id");
	/** the provider a contact is delegated to */
	public static final URI URI_OrgIDDelegate = URI.create(CLAIMS_DIALECT + ":organization-id-delegate");
	/** how the patient was identified */
	public static final URI URI_IdentMethod = URI.create(CLAIMS_DIALECT + ":identMethod");
	/** the contact's date (xs:dateTime) */
	public static final URI URI_ContactDate = URI.create(CLAIMS_DIALECT + ":ContactDate");
	/** the contact's type */
	public static final URI URI_ContactType = URI.create(CLAIMS_DIALECT + ":contactType");
	/** the e-card contact token (SAML assertion, base64) */
	public static final URI URI_EcardContactB64 = URI.create(CLAIMS_DIALECT + ":eCardContactB64");
	/** which contacts a list answers (ListActiveContact or ListAllContacts) */
	public static final URI URI_KBStatusFlag = URI.create(CLAIMS_DIALECT + ":kbStatusFlag");

	private WSTClaimTSConstants()
	{
	}

	/**
	 * The local name of the claim's element: the last segment of the claim type.
	 */
	public static String elementName(URI claimType)
	{
		String s = claimType.toString();
		return s.substring(s.lastIndexOf(':') + 1);
	}
}
