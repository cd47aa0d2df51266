package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the basic configuration, including the country and
 * language defaults.
 */
public class BasicConfiguration implements IsSerializable {

	// Switch for a single country_language select box
	private boolean countryLanguage = true;
	
	/**
	 * The defaults stay null until set. Callers must handle a missing country or language.
	 */
	private String defaultCountry = null;
	private String defaultLanguage = null;
	
	// The identity provider configuration
	private List<IdentityProviderConfiguration> identityProvider = new ArrayList<IdentityProviderConfiguration>();
	
	// XDR configuration
	private String regionalID = null;
	/**
	 * The XDR source and recipient are plain strings, null until configured.
	 */
	private String xdrSource = null;
	private String xdrRecipient = null;
	
	/**
	 * Indicates if single select box for country_language is used.
	 * 
	 * @return Switch flag.
	 */
	public boolean isCountryLanguage() {
		// This is true by default, so the combined country_language box is used unless it is
		// switched off.
		return countryLanguage;
	}
	
	/**
	 * Set the switch flag for single select box for country_language.
	 * 
	 * @param countryLanguage The switch flag.
	 */
	public void setCountryLanguage(boolean countryLanguage) {
		this.countryLanguage = countryLanguage;
	}
	
	/**
	 * Get the country default.
	 * 
	 * @return The country default.
	 */
	public String getDefaultCountry() {
		return defaultCountry;
	}
	
	/**
	 * Set the country default.
	 * 
	 * @param defaultCountry The country default.
	 */
	public void setDefaultCountry(String defaultCountry) {
		this.defaultCountry = defaultCountry;
	}
	
	/**
	 * Get the language default.
	 * 
	 * @return The language default.
	 */
	public String getDefaultLanguage() {
		return defaultLanguage;
	}
	
	/**
	 * Set the language default.
	 * 
	 * @param defaultLanguage The language default.
	 */
	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}
	
	/**
	 * Add a new identity provider configuration.
	 * 
	 * @param idp The identity provider configuration.
	 */
	public void addIdentityProviderConfiguration(IdentityProviderConfiguration idp) {
		// The list is recreated if null, so additions never fail on a missing list.
		if (identityProvider == null)
			identityProvider = new ArrayList<IdentityProviderConfiguration>();
		
		// Null entries are ignored. Duplicates are not checked and are kept.
		if (idp != null)
			identityProvider.add(idp);
	}
	
	/**
	 * Get the identity provider configuration.
	 * 
	 * @return List of configured identity provider.
	 */
	public List<IdentityProviderConfiguration> getIdentityProviderConfguration() {
		// This returns the live list, not a copy. Changes by the caller alter this configuration.
		return identityProvider;
	}

	/**
	 * Get the Regional ID configuration.
	 * 
	 * @return regionalID
	 */
	public String getRegionalID() {
		return regionalID;
	}

	/**
	 * Set the Regional ID configuration.
	 * 
	 * @param regionalID The Regional ID to set.
	 */
	public void setRegionalID(String regionalID) {
		this.regionalID = regionalID;
	}

	/**
	 * Get the XDR Source configuration.
	 * 
	 * @return xdrSource
	 */
	public String getXdrSource() {
		return xdrSource;
	}

	/**
	 * Set the XDR Source configuration.
	 * 
	 * @param xdrSource The xdrSource configuration to set.
	 */
	public void setXdrSource(String xdrSource) {
		this.xdrSource = xdrSource;
	}

	/**
	 * Get the XDR Recipient configuration.
	 * 
	 * @return xdrRecipient
	 */
	public String getXdrRecipient() {
		return xdrRecipient;
	}

	/**
	 * Set the XDR Recipient configuration.
	 * 
	 * @param xdrRecipient The xdrRecipient to set.
	 */
	public void setXdrRecipient(String xdrRecipient) {
		this.xdrRecipient = xdrRecipient;
	}
}
