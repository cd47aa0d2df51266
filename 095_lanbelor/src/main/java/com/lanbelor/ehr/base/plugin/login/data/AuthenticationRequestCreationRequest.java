/*
 * Carries the settings for building a signed SAML authentication request. All six values are set
 * once through the constructor and read through getters; the class has no setters. toString
 * appends every field to the base request's text, and the audience array is printed element by
 * element.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.Arrays;

/**
 * Request for a signed SAML authentication request: the service provider's name, the assertion consumer
 * service (where the identity provider answers), the issuer, the audiences, the identity provider's URL
 * and the purpose of use.
 */
public class AuthenticationRequestCreationRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String providerName = null;
	private String consumerServiceUrl = null;
	private String authenticationIssuer = null;
	/**
	 * The constructor keeps the caller's array itself, not a copy. Changing that array after
	 * construction changes this request, and the getter hands out the same array.
	 */
	private String[] audienceRestrictions = null;
	private String idpURL = null;
	private String purposeOfUse = null;

	public AuthenticationRequestCreationRequest()
	{
		super();
	}

	/**
	 * Arguments are stored unchecked, so a null URL or issuer reaches whatever code reads the
	 * request.
	 */
	public AuthenticationRequestCreationRequest(String providerName, String consumerServiceUrl, String authenticationIssuer,
			String[] audienceRestrictions, String idpURL, String purposeOfUse)
	{
		super();

		this.providerName = providerName;
		this.consumerServiceUrl = consumerServiceUrl;
		this.authenticationIssuer = authenticationIssuer;
		this.audienceRestrictions = audienceRestrictions;
		this.idpURL = idpURL;
		this.purposeOfUse = purposeOfUse;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("providerName: " + this.providerName);								sb.append("\n");
		sb.append("consumerServiceUrl: " + this.consumerServiceUrl);					sb.append("\n");
		sb.append("authenticationIssuer: " + this.authenticationIssuer);				sb.append("\n");
		// Arrays.toString is used because concatenating an array directly prints only its type and
		// hash. With it, ["a","b"] prints as "[a, b]" and a null array prints as "null".
		sb.append("audienceRestrictions: " + Arrays.toString(this.audienceRestrictions));	sb.append("\n");
		sb.append("idpURL: " + this.idpURL);											sb.append("\n");
		sb.append("purposeOfUse: " + this.purposeOfUse);								sb.append("\n");

		return sb.toString();
	}

	public String getProviderName()
	{
		return this.providerName;
	}

	public String getConsumerServiceUrl()
	{
		return this.consumerServiceUrl;
	}

	public String getAuthenticationIssuer()
	{
		return this.authenticationIssuer;
	}

	public String[] getAudienceRestrictions()
	{
		return this.audienceRestrictions;
	}

	public String getIdpURL()
	{
		return this.idpURL;
	}

	public String getPurposeOfUse()
	{
		return this.purposeOfUse;
	}
}
