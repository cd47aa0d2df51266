package com.lanbelor.gwt.login.client.widget;

import java.io.Serializable;

/**
 * An identity provider that the XUA login offers: its name, where its login and logout are, which
 * window the login opens in, and what the SAML authentication request names (the receiver of the
 * answer, the issuer, the audiences and the purpose of use).
 */
public class IdentityProvider implements Serializable {
	private static final long serialVersionUID = 1L;

	private String alias;
	private String loginUrl;
	private String loginPageTarget;
	private String logoutUrl;
	private String consumerServiceUrl;
	private String authenticationIssuer;
	private String[] audienceRestrictions;
	private String purposeOfUse;

	public IdentityProvider() {
	}

	public IdentityProvider(String alias, String loginUrl, String loginPageTarget, String logoutUrl, String consumerServiceUrl,
			String authenticationIssuer, String[] audienceRestrictions, String purposeOfUse) {
		this.alias = alias;
		this.loginUrl = loginUrl;
		this.loginPageTarget = loginPageTarget;
		this.logoutUrl = logoutUrl;
		this.consumerServiceUrl = consumerServiceUrl;
		this.authenticationIssuer = authenticationIssuer;
		this.audienceRestrictions = audienceRestrictions;
		this.purposeOfUse = purposeOfUse;
	}

	public String getAlias() {
		return alias;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getLoginPageTarget() {
		return loginPageTarget;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public String getConsumerServiceUrl() {
		return consumerServiceUrl;
	}

	public String getAuthenticationIssuer() {
		return authenticationIssuer;
	}

	public String[] getAudienceRestrictions() {
		return audienceRestrictions;
	}

	public String getPurposeOfUse() {
		return purposeOfUse;
	}
}
