package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This is an RPC-serializable holder. Every field is an optional string, null until set.
 */
public class IdentityProviderConfiguration implements IsSerializable {

	private String alias = null;
	private String loginUrl = null;
	private String loginPageTarget = null;
	private String logoutUrl = null;
	private String consumerServiceUrl = null;
	private String authenticationIssuer = null;
	private String audienceRestrictions = null;
	private String purposeOfUse = null;
	
	/**
	 * Create a empty identity provider configuration.
	 */
	public IdentityProviderConfiguration() {
		
	}
	
	/**
	 * Create a new identity provider configuration instance.
	 */
	public IdentityProviderConfiguration(String alias, String loginUrl, String loginPageTarget, String logoutUrl,
			String consumerServiceUrl, String authenticationIssuer, String audienceRestrictions, String purposeOfUse) {
		
		// The constructor delegates to the setters, so any logic added to a setter also applies
		// here.
		setAlias(alias);
		setLoginUrl(loginUrl);
		setLoginPageTarget(loginPageTarget);
		setLogoutUrl(logoutUrl);
		setConsumerServiceUrl(consumerServiceUrl);
		setAuthenticationIssuer(authenticationIssuer);
		setAudienceRestrictions(audienceRestrictions);
		setPurposeOfUse(purposeOfUse);
	}
	
	/**
	 * Set the identity provider alias.
	 * 
	 * @param alias The identity provider alias.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	/**
	 * Get the identity provider alias.
	 * 
	 * @return The identity provider alias.
	 */
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Set the identity provider login URL.
	 * 
	 * @param loginUrl The identity provider login URL.
	 */
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	
	/**
	 * Get the identity provider login URL.
	 * 
	 * @return The identity provider login URL.
	 */
	public String getLoginUrl() {
		return loginUrl;
	}
	
	/**
	 * Set the login page target.
	 * 
	 * @param loginPageTarget Login page target (e.g. _blank, _self, etc.).
	 */
	public void setLoginPageTarget(String loginPageTarget) {
		// The value is stored as given. The getter maps "_blank" to "IdentityProvider", so reading
		// back differs for that one value.
		this.loginPageTarget = loginPageTarget;
	}
	
	/**
	 * Get the login page target.
	 * 
	 * @return Login page target (e.g. _self, etc.).
	 */
	public String getLoginPageTarget() {
		/* A blank target is replaced by the named target "IdentityProvider"
		 * */
		if (loginPageTarget != null && loginPageTarget.equals("_blank"))
			return "IdentityProvider";
		
		// Null and every other target, e.g. "_self", pass through unchanged. With a named target
		// the browser reuses one window for each open, where "_blank" would open a new one.
		return loginPageTarget;
	}
	
	/**
	 * Set the logout URL.
	 * 
	 * @param logoutUrl The logout URL.
	 */
	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}
	
	/**
	 * Get the logout URL.
	 * 
	 * @return The logout URL.
	 */
	public String getLogoutUrl() {
		return logoutUrl;
	}
	
	/**
	 * Set the consumer service URL.
	 * 
	 * @param consumerServiceUrl The consumer service URL.
	 */
	public void setConsumerServiceUrl(String consumerServiceUrl) {
		this.consumerServiceUrl = consumerServiceUrl;
	}
	
	/**
	 * Get the consumer service  URL.
	 * 
	 * @return The consumer service URL.
	 */
	public String getConsumerServiceUrl() {
		return consumerServiceUrl;
	}
	
	/**
	 * Set the authentication issuer.
	 * 
	 * @param authenticationIssuer The authentication issuer.
	 */
	public void setAuthenticationIssuer(String authenticationIssuer) {
		this.authenticationIssuer = authenticationIssuer;
	}
	
	/**
	 * Get the authentication issuer.
	 * 
	 * @return The authentication issuer.
	 */
	public String getAuthenticationIssuer() {
		return authenticationIssuer;
	}
	
	/**
	 * Set the audience restrictions.
	 * 
	 * @param audienceRestrictions The audience restrictions.
	 */
	public void setAudienceRestrictions(String audienceRestrictions) {
		// The restrictions are kept as one string. Their format is not interpreted here.
		this.audienceRestrictions = audienceRestrictions;
	}
	
	/**
	 * Get the audience restrictions.
	 * 
	 * @return The audience restrictions.
	 */
	public String getAudienceRestrictions() {
		return audienceRestrictions;
	}
	
	/**
	 * Set the purpose of use.
	 * 
	 * @param purposeOfUse The purpose of use.
	 */
	public void setPurposeOfUse(String purposeOfUse) {
		// The purpose of use is stored as given, without checks.
		this.purposeOfUse = purposeOfUse;
	}
	
	/**
	 * Get the purpose of use.
	 * 
	 * @return The purpose of use.
	 */
	public String getPurposeOfUse() {
		return purposeOfUse;
	}
}
