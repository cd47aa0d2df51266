/*
 * Stand-in for the authentication plug-in (the sign-in service), which is not part of this project: the request of
 * its identity assertion creator (IdentityAssertionCreator), only the members the callers use.
 */
package com.lanbelor.authentication.plugin.request;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class IdentityAssertionCreationRequest {

	public final String uid;
	public final String nameIdFormat;
	public final String issuer;
	public final int validitySeconds;
	public final String[] audienceRestrictions;
	public final String authnContextClassRef;
	public final String username;
	public final String role;
	public final String roleCodeSystem;
	public final String organization;
	public final String organizationID;
	public final String organizationType;
	public final String organizationAddress;
	public final String purposeOfUse;
	public final X509Certificate issuerCertificate;
	public final PrivateKey issuerSigningKey;
	public final String homeCommunityID;
	private String authenticationRequestID;
	private String consumerServiceUrl;

	public IdentityAssertionCreationRequest(String uid, String nameIdFormat, String issuer, int validitySeconds,
			String[] audienceRestrictions, String authnContextClassRef, String username, String role, String roleCodeSystem,
			String organization, String organizationID, String organizationType, String organizationAddress,
			String purposeOfUse, X509Certificate issuerCertificate, PrivateKey issuerSigningKey, String homeCommunityID) {
		this.uid = uid;
		this.nameIdFormat = nameIdFormat;
		this.issuer = issuer;
		this.validitySeconds = validitySeconds;
		this.audienceRestrictions = audienceRestrictions;
		this.authnContextClassRef = authnContextClassRef;
		this.username = username;
		this.role = role;
		this.roleCodeSystem = roleCodeSystem;
		this.organization = organization;
		this.organizationID = organizationID;
		this.organizationType = organizationType;
		this.organizationAddress = organizationAddress;
		this.purposeOfUse = purposeOfUse;
		this.issuerCertificate = issuerCertificate;
		this.issuerSigningKey = issuerSigningKey;
		this.homeCommunityID = homeCommunityID;
	}

	public void setAuthenticationRequestID(String authenticationRequestID) {
		this.authenticationRequestID = authenticationRequestID;
	}

	public String getAuthenticationRequestID() {
		return authenticationRequestID;
	}

	public void setConsumerServiceUrl(String consumerServiceUrl) {
		this.consumerServiceUrl = consumerServiceUrl;
	}

	public String getConsumerServiceUrl() {
		return consumerServiceUrl;
	}
}
