/*
 * Holds the settings the application needs before its main start: login and logout URLs, identity
 * provider entries, page title, loading header text, and session-check options. initStatic
 * registers two class definitions: this class, and "IdentityProviderEntries" backed by plain CI.
 * It then builds static descriptors. afterInitCS copies the descriptor values into fields,
 * collects the enabled module configs by key, and builds the identity provider list from an
 * "IdentityProviderEntries" child item, keeping only the enabled entries.
 */
package com.lanbelor.gwt.module.clientconfiguration.base;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.COBListFilter;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SpiritGwtApplicationInitConfig extends CI {

	private static final long serialVersionUID = 7046079426044349120L;

	@GwtIncompatible
	private static AttrCfgStr idpUrlCfg;
	@GwtIncompatible
	private static AttrCfgStr logoutUrlCfg;
	/**
	 * This descriptor is evaluated against the IdentityProviderEntries item, not against this
	 * instance, and yields the entries beneath that item.
	 */
	@GwtIncompatible
	private static CobCfgIterator<IdentityProviderEntry> identityProviderCfg;
	@GwtIncompatible
	private static COBCfg<CodeItem> identityProviderCollectionCfg;
	@GwtIncompatible
	private static AttrCfgStr pageTitleCfg;
	@GwtIncompatible
	private static AttrCfgStr loadingHeaderTextCfg;
	@GwtIncompatible
	private static AttrCfgInt sessionValidationIntervalCfg;
	@GwtIncompatible
	private static AttrCfgBool showSessionTimeoutWindowCfg;
	@GwtIncompatible
	private static AttrCfgBool logoutOnTabCloseCfg;

	/**
	 * Runs at class initialization, in place of a static block (which the GWT compiler could
	 * not leave out): the configuration attributes exist on the server only.
	 */
	@GwtIncompatible
	private static final boolean STATIC_INIT = initStatic();

	@GwtIncompatible
	private static boolean initStatic() {
		COBClassModel.instance().addClassDef("SpiritGwtApplicationInitConfig",
				SpiritGwtApplicationInitConfig.class,
				"The client-side configuration of the SpiritGwtApplication");
		// The collection item is registered as plain CI, so it acts only as a container for
		// IdentityProviderEntry children.
		COBClassModel.instance().addClassDef("IdentityProviderEntries",
				CI.class, "IdentityProviderEntries");
		
		IdentityProviderEntry.init();

		// idpUrl is built with a non-null value, "NoConfiguredIdpUrl", where logoutUrl uses null.
		idpUrlCfg = new AttrCfgStr("idpUrl", SpiritGwtApplicationInitConfig.class,
				COBCfgValueResolver.COB_ONLY, "NoConfiguredIdpUrl", false, "The URL of the IDP to redirect to for the login.");
		logoutUrlCfg = new AttrCfgStr("logoutUrl", SpiritGwtApplicationInitConfig.class,
				COBCfgValueResolver.COB_ONLY, null, false, "The URL to redirect for the logout.");
		identityProviderCfg = new CobCfgIterator<IdentityProviderEntry>(new COBIteratorFilterClass(
				IdentityProviderEntry.class), CI.class,
				IdentityProviderEntry.class, false,
				"IdentityProviderEntry");
		identityProviderCollectionCfg = new COBCfg<CodeItem>(new COBIteratorFilterIndexed(
				"IdentityProviderEntries"), SpiritGwtApplicationInitConfig.class,
				COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false,
				"IdentityProviderEntries");
		pageTitleCfg = new AttrCfgStr("pageTitle",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "The title of the page");
		loadingHeaderTextCfg = new AttrCfgStr("loadingHeaderText",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "The header text of the loading page");
		// The cast to int in afterInitCS unboxes the returned object, so this read needs a
		// non-null Integer.
		sessionValidationIntervalCfg = new AttrCfgInt("sessionValidationInterval",
				SpiritGwtApplicationInitConfig.class, COBCfgValueResolver.COB_ONLY,
				0, false, "Tine in millis to check the session");
		showSessionTimeoutWindowCfg = new AttrCfgBool("showSessionTimeoutWindow",
				SpiritGwtApplicationInitConfig.class, COBCfgValueResolver.COB_ONLY,
				false, false, "If a SessionTimeout-Window should be shown");
		logoutOnTabCloseCfg = new AttrCfgBool("logoutOnTabClose",
				SpiritGwtApplicationInitConfig.class, COBCfgValueResolver.COB_ONLY,
				false, false, "");

		return true;
	}

	public static void init() {
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The superclass step runs before any descriptor is read.
		super.afterInitCS();
		
		idpUrl = (String) idpUrlCfg.value(this);
		logoutUrl = (String) logoutUrlCfg.value(this);
		
		List<SpiritGwtApplicationModuleConfig> foundModuleConfigs = new COBListFilter(
				this, new COBIteratorFilterClass(SpiritGwtApplicationModuleConfig.class), Integer.MAX_VALUE,
				false).filter();
		// Module configs are stored only under their own key. Disabled ones are skipped, and a
		// later duplicate key replaces an earlier one.
		if (foundModuleConfigs != null && foundModuleConfigs.size() > 0) {
			for (SpiritGwtApplicationModuleConfig currentModuleConfig : foundModuleConfigs) {
				if (currentModuleConfig.isEnabled()) {
					moduleConfigs.put(currentModuleConfig.getKey(),
							currentModuleConfig);
				}
			}
		}
		// When no IdentityProviderEntries item exists, identityProviders keeps its null value, and
		// getIdentityProviders returns null.
		CodeItem identityProviderCollection = (CodeItem) identityProviderCollectionCfg.value(this);
		if(identityProviderCollection != null) {
			identityProviders = ((IteratorCOB) identityProviderCfg.value(identityProviderCollection)).getList();
			if(identityProviders != null) {
				// Disabled entries are removed through the explicit Iterator. Removing them from
				// the list inside a for-each loop would throw ConcurrentModificationException.
				Iterator<IdentityProviderEntry> iteratorIdentityProviders = identityProviders.iterator();
				while(iteratorIdentityProviders.hasNext()) {
					IdentityProviderEntry currentIdentityProvider = iteratorIdentityProviders.next();
					if(!currentIdentityProvider.enabled) {
						iteratorIdentityProviders.remove();
					}
				}
			}
		}
		
		pageTitle = (String) pageTitleCfg.value(this);
		loadingHeaderText = (String) loadingHeaderTextCfg.value(this);
		sessionValidationInterval = (int) sessionValidationIntervalCfg.value(this);
		showSessionTimeoutWindow = (boolean) showSessionTimeoutWindowCfg.value(this);
		logoutOnTabClose = (boolean) logoutOnTabCloseCfg.value(this);
	}

	protected String logLevelName = null;
	protected String idpUrl = null;
	protected String logoutUrl = null;
	protected HashMap<String, SpiritGwtApplicationModuleConfig> moduleConfigs = new HashMap<String, SpiritGwtApplicationModuleConfig>();
	protected List<IdentityProviderEntry> identityProviders = null;
	protected String pageTitle = null;
	protected String loadingHeaderText = null;
	protected int sessionValidationInterval = 0;
	protected boolean showSessionTimeoutWindow = false;
	protected boolean logoutOnTabClose = false;

	public String getLogLevelName() {
		return logLevelName;
	}

	public String getIdpUrl() {
		return idpUrl;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}
	
	/**
	 * Looks up the exact module name only; unlike SpiritGwtApplicationConfig, it tries no
	 * login-based suffixes.
	 */
	public SpiritGwtApplicationModuleConfig getModuleConfig(String moduleName) {
		return moduleConfigs.get(moduleName);
	}
	
	/**
	 * Returns null when no collection item was found. Otherwise it returns the filtered list,
	 * which holds only enabled entries.
	 */
	public List<IdentityProviderEntry> getIdentityProviders() {
		return identityProviders;
	}
	
	public String getPageTitle() {
		return pageTitle;
	}

	public String getLoadingHeaderText() {
		return loadingHeaderText;
	}

	/**
	 * Returns 0 unless a value was configured, since 0 is both the field's initial value and the
	 * descriptor's value.
	 */
	public int getSessionValidationInterval() {
		return sessionValidationInterval;
	}
	
	public boolean isShowSessionTimeoutWindow() {
		return showSessionTimeoutWindow;
	}
	
	public boolean isLogoutOnTabClose() {
		return logoutOnTabClose;
	}

}
