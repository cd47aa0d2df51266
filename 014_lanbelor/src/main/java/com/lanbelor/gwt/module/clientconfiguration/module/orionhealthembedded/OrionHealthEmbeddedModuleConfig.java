/*
 * Configures the embedded clinical portal module. Server-side attribute descriptors with fallback
 * values are read once in afterInitCS into plain fields, and the getters only return those fields.
 * The descriptors and afterInitCS are marked GwtIncompatible, so the fields and getters are what
 * remain in client code. Until afterInitCS has run, the strings are null, the ints 0 and the
 * boolean false. The domain is not part of that configuration and is set only through setDomain.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.orionhealthembedded;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class OrionHealthEmbeddedModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = -6927898384730539168L;
	
	static
	{
		COBClassModel.instance().addClassDef(
				ModuleResource.MODULE_ORION_HEALTH_EMBEDDED.getName(),
				OrionHealthEmbeddedModuleConfig.class, 
			"The client-side configuration of the OrionHealthEmbeddedModule");
	}
	
	public static void init()
	{
		
	}
	
	/**
	 * Each descriptor gives the attribute name, this class, COB_ONLY resolution and a fallback;
	 * the endpoint's fallback is null, so urlEndpoint may stay null.
	 */
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_URL_ENDPOINT = new AttrCfgStr("urlEndpoint", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The url of the endpoint of the orion health clinical portal.");
	
	/**
	 * Fallback "frame"; the accepted values are listed in the descriptor text.
	 */
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_FORM_TARGET = new AttrCfgStr("formTarget", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "frame", false, "Indicates where to display the response that is received after submitting the form. Possible values: \"_blank | _self | _parent | _top | frame\".");
	
	@GwtIncompatible
	private static final AttrCfgStr COB_CFG_FORM_METHOD = new AttrCfgStr("formMethod", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "post", false, "The method to use to send the form data. Possible values: \"get | post\".");
	
	/**
	 * The timeout and the two delays below are in milliseconds, with fallbacks of 5000, 50 and
	 * 500.
	 */
	@GwtIncompatible
	private static final AttrCfgInt COB_CFG_IFRAME_TIMEOUT = new AttrCfgInt("iframeTimeout", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 5000, false, "The time before the loading process of the iframe is considered timed out (in milliseconds).");
	
	/**
	 * Fallback true, so the portal tab is re-opened unless configured otherwise.
	 */
	@GwtIncompatible
	private static final AttrCfgBool COB_CFG_RE_OPEN_ORION_HEALTH = new AttrCfgBool("reOpenOrionHealth", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "Indicates if the tab, containing the orion health clinical portal, should always be re-opened instead of navigated to regardless of it being already open.");

	@GwtIncompatible
	private static final AttrCfgInt COB_CFG_DELAY_FORM_SUBMIT = new AttrCfgInt("delayFormSubmit", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 50, false, "The delay before the form will be submitted after the window/tab has been opened (in milliseconds).");
	
	@GwtIncompatible
	private static final AttrCfgInt COB_CFG_DELAY_FORM_REMOVAL = new AttrCfgInt("delayFormRemoval", OrionHealthEmbeddedModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 500, false, "The delay before the form is being removed from the DOM after it has been submitted (in milliseconds).");
	
	protected String urlEndpoint = null;
	protected String formTarget = null;
	protected String formMethod = null;
	/**
	 * Not filled by afterInitCS; it stays null until setDomain is called.
	 */
	protected Domain domain;
	protected int iframeTimeout;
	protected boolean reOpenOrionHealth;
	protected int delayFormSubmit;
	protected int delayFormRemoval;

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		
		// The parent's initialization runs first; then each value is read from this object and
		// cached, so the getters do no lookups.
		super.afterInitCS();
		
		// If any read throws CodeSystemException, the fields after it keep their defaults and the
		// exception propagates; for example, a failure on formMethod leaves urlEndpoint and
		// formTarget set but iframeTimeout at 0.
		urlEndpoint = COB_CFG_URL_ENDPOINT.value(this);
		formTarget = COB_CFG_FORM_TARGET.value(this);
		formMethod = COB_CFG_FORM_METHOD.value(this);
		iframeTimeout = COB_CFG_IFRAME_TIMEOUT.value(this);
		reOpenOrionHealth = COB_CFG_RE_OPEN_ORION_HEALTH.value(this);
		delayFormSubmit = COB_CFG_DELAY_FORM_SUBMIT.value(this);
		delayFormRemoval = COB_CFG_DELAY_FORM_REMOVAL.value(this);
	}
	
	///////////////////////////////////////////////////////////////////////
	// Getter and Setter
	///////////////////////////////////////////////////////////////////////
	
	public String getUrlEndpoint() {
		// Returns the cached value, which is null if afterInitCS has not run or resolved no
		// endpoint.
		return urlEndpoint;
	}
	
	public String getFormTarget() {
		return formTarget;
	}
	
	public String getFormMethod() {
		return formMethod;
	}
	
	public Domain getDomain() {
		return domain;
	}
	
	/**
	 * This is the only place domain is written; getDomain is its only reader here.
	 */
	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public int getIframeTimeout() {
		return iframeTimeout;
	}

	public boolean isReOpenOrionHealth() {
		return reOpenOrionHealth;
	}

	public int getDelayFormSubmit() {
		return delayFormSubmit;
	}

	public int getDelayFormRemoval() {
		return delayFormRemoval;
	}
}
