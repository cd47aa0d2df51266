/*
 * Holds the client-side application settings: server code reads them from the code system, and the
 * client reads them back through plain getters. At class initialization, initStatic registers the
 * class under the name "SpiritGwtApplication" with COBClassModel and builds one static descriptor
 * per setting. afterInitCS then reads each descriptor against this instance, copies the value into
 * a protected field and collects the enabled module configs into a map. Members marked
 * GwtIncompatible are left out of the GWT client build, so the client only sees the fields and
 * getters. getModuleConfig picks the most specific module config for the current login, so the
 * three login setters must run before lookups that depend on them.
 */
package com.lanbelor.gwt.module.clientconfiguration.base;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.COBListFilter;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationFooter;

import java.util.HashMap;
import java.util.List;

public class SpiritGwtApplicationConfig extends CI {
	
	/**
	 * First suffix tried by getModuleConfig. Until setLoginUserId runs it is null, and string
	 * concatenation then builds a key ending in ".null".
	 */
	private String loginUserId = null;
	
	/**
	 * Second suffix tried by getModuleConfig, set through setLoginRoleId.
	 */
	private String loginUserRole = null;
	
	/**
	 * Third suffix tried by getModuleConfig, before it falls back to the bare module name.
	 */
	private String loginOrganizationId = null;

	private static final long serialVersionUID = 7046079426044349120L;

	/**
	 * These descriptors are static, so initStatic builds them once and every instance shares them;
	 * afterInitCS evaluates each one against a particular instance.
	 */
	@GwtIncompatible
	private static AttrCfgStr logLevelNameCfg;
	@GwtIncompatible
	private static AttrCfgStr customTextCfg;
	@GwtIncompatible
	private static AttrCfgStr customColorCfg;
	@GwtIncompatible
	private static AttrCfgBool enableBreadCrumbsCfg;
	@GwtIncompatible
	private static AttrCfgBool enableSideNavLogoCfg;
	@GwtIncompatible
	private static AttrCfgStr showHeaderLogoCfg;
	@GwtIncompatible
	private static COBCfg<ApplicationFooter> applicationFooterCfg;
	@GwtIncompatible
	private static AttrCfgBool enablePoweredByCfg;
	@GwtIncompatible
	private static AttrCfgBool enablePatientPhotoCfg;
	@GwtIncompatible
	private static AttrCfgStr showPatientInfoPatientIdCfg;
	@GwtIncompatible
	private static AttrCfgStr startModuleCfg;
	@GwtIncompatible
	private static AttrCfgBool enableHeaderPatientProfileCfg;
	@GwtIncompatible
	private static AttrCfgBool enableHeaderUserMenuCfg;
	@GwtIncompatible
	private static AttrCfgStr pageTitleCfg;
	@GwtIncompatible
	private static AttrCfgStr infoWindowTargetCfg;
	@GwtIncompatible
	private static AttrCfgBool waitForSessionTimeoutCfg;
	@GwtIncompatible
	private static AttrCfgBool allowUrlModuleActivationCfg;

	/**
	 * Runs at class initialization, in place of a static block (which the GWT compiler could
	 * not leave out): the configuration attributes exist on the server only.
	 */
	@GwtIncompatible
	private static final boolean STATIC_INIT = initStatic();

	/**
	 * Calling ApplicationFooter.init() initializes that class before applicationFooterCfg refers
	 * to it. The true result exists only to fill STATIC_INIT.
	 */
	@GwtIncompatible
	private static boolean initStatic() {
		COBClassModel.instance().addClassDef("SpiritGwtApplication",
				SpiritGwtApplicationConfig.class,
				"The client-side configuration of the SpiritGwtApplication");
		
		ApplicationFooter.init();
		
		// The value after the resolver matches the initial value of the related field below: "OFF"
		// here, true for enableBreadCrumbs, false for waitForSessionTimeout.
		logLevelNameCfg = new AttrCfgStr("logLevel",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				"OFF", false, "The loglevel of the SpiritGwtApplication browser log.");
		customTextCfg = new AttrCfgStr("customText",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "A custom text to set, which can be displayed in a SpiritGwtApplication.");
		customColorCfg = new AttrCfgStr("customColor",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "A custom color to set, which can be displayed in a SpiritGwtApplication.");
		enableBreadCrumbsCfg = new AttrCfgBool("enableBreadCrumbs",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				true, false, "Indicates if the bread crumbs should be enabled/disabled.");
		enableSideNavLogoCfg = new AttrCfgBool("enableSideNavLogo",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				true, false, "Indicates if the side navigation logo should be shown.");
		showHeaderLogoCfg = new AttrCfgStr("showHeaderLogo",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "Show the HeaderLogo. Set a value for this attribute for a more specific configuration of the HeaderLogo.");
		// Unlike the attribute settings, the footer is found as an indexed child item named
		// "ApplicationFooter" of type CodeItem, with null when nothing is given.
		applicationFooterCfg = new COBCfg<ApplicationFooter>(new COBIteratorFilterIndexed(
				"ApplicationFooter"), SpiritGwtApplicationConfig.class,
				COBCfgValueResolver.COB_ONLY, CodeItem.class, null, false,
				"ApplicationFooter");
		enablePoweredByCfg = new AttrCfgBool("enablePoweredBy",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				true, false, "Indicates if 'Powered by' should be enabled/disabled.");
		enablePatientPhotoCfg = new AttrCfgBool("enablePatientPhoto",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				true, false, "Indicates if the Patient Photo should be enabled/disabled.");
		showPatientInfoPatientIdCfg = new AttrCfgStr("showPatientInfoPatientId",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "If a PatientId with given Domain should be shown");
		startModuleCfg = new AttrCfgStr("startModule",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "The module, to activate on start up.");
		enableHeaderPatientProfileCfg = new AttrCfgBool("enableHeaderPatientProfile",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				true, false, "Indicates if the Patient Profile in the header should be enabled/disabled.");
		enableHeaderUserMenuCfg = new AttrCfgBool("enableHeaderUserMenu",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				true, false, "Indicates if the User Menu in the header should be enabled/disabled.");
		pageTitleCfg = new AttrCfgStr("pageTitle",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "The title of the page");
		infoWindowTargetCfg = new AttrCfgStr("infoWindowTarget",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				null, false, "Target og the info window");
		waitForSessionTimeoutCfg = new AttrCfgBool("waitForSessionTimeout",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				false, false, "Listen to session timeout");
		allowUrlModuleActivationCfg = new AttrCfgBool("allowUrlModuleActivation",
				SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
				false, false, "Allows activating the initial module via url parameter.");

		return true;
	}

	/**
	 * Has an empty body. Calling it still forces class initialization, which runs initStatic
	 * through STATIC_INIT.
	 */
	public static void init() {
	}

	/**
	 * Runs the superclass step first, then overwrites the field defaults with the configured
	 * values. It must finish before any getter returns configured data.
	 */
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		logLevelName = (String) logLevelNameCfg.value(this);
		customText = (String) customTextCfg.value(this);
		customColor = (String) customColorCfg.value(this);
		
		// Collects the SpiritGwtApplicationModuleConfig children of this item. Integer.MAX_VALUE
		// places no practical cap on how many are returned.
		List<SpiritGwtApplicationModuleConfig> foundModuleConfigs = new COBListFilter(
				this, new COBIteratorFilterClass(SpiritGwtApplicationModuleConfig.class), Integer.MAX_VALUE,
				false).filter();
		// A null or empty result leaves moduleConfigs empty, and getModuleConfig then returns null
		// for every name.
		if (foundModuleConfigs != null && foundModuleConfigs.size() > 0) {
			for (SpiritGwtApplicationModuleConfig currentModuleConfig : foundModuleConfigs) {
				// Disabled module configs are skipped. If two enabled configs share a key,
				// HashMap.put keeps the one that comes later in the list.
				if (currentModuleConfig.isEnabled()) {
					moduleConfigs.put(currentModuleConfig.getKey(),
							currentModuleConfig);
				}
			}
		}
		
		// The casts to boolean unbox the returned object, so each of these boolean reads needs a
		// non-null Boolean from its descriptor.
		enableBreadCrumbs = (boolean) enableBreadCrumbsCfg.value(this);
		applicationFooter = (ApplicationFooter) applicationFooterCfg.value(this);
		enableSideNavLogo = (boolean) enableSideNavLogoCfg.value(this);
		showHeaderLogo = (String) showHeaderLogoCfg.value(this);
		enablePoweredBy = (boolean) enablePoweredByCfg.value(this);
		enablePatientPhoto = (boolean) enablePatientPhotoCfg.value(this);
		showPatientInfoPatientId = (String) showPatientInfoPatientIdCfg.value(this);
		startModule = (String) startModuleCfg.value(this);
		enableHeaderPatientProfile = (boolean) enableHeaderPatientProfileCfg.value(this);
		enableHeaderUserMenu = (boolean) enableHeaderUserMenuCfg.value(this);
		pageTitle = (String) pageTitleCfg.value(this);
		infoWindowTarget = (String) infoWindowTargetCfg.value(this);
		waitForSessionTimeout = (boolean) waitForSessionTimeoutCfg.value(this);
		allowUrlModuleActivation = (boolean) allowUrlModuleActivationCfg.value(this);
	}

	/**
	 * These initial values stay in place until afterInitCS overwrites them.
	 */
	protected String logLevelName = null;
	protected String customText = null;
	protected String customColor = null;
	/**
	 * Maps a module config key to its config. getModuleConfig queries keys of the form "module" or
	 * "module.suffix".
	 */
	protected HashMap<String, SpiritGwtApplicationModuleConfig> moduleConfigs = new HashMap<String, SpiritGwtApplicationModuleConfig>();
	protected boolean enableBreadCrumbs = true;
	protected boolean enableSideNavLogo = true;
	protected String showHeaderLogo = null;
	protected boolean enablePoweredBy = true;
	protected boolean enablePatientPhoto = true;
	protected boolean enableHeaderPatientProfile = true;
	protected boolean enableHeaderUserMenu = true;
	protected ApplicationFooter applicationFooter = null;
	protected String showPatientInfoPatientId = null;
	protected String startModule = null;
	protected String pageTitle = null;
	protected String infoWindowTarget = null;
	protected boolean waitForSessionTimeout = false;
	protected boolean allowUrlModuleActivation = false;

	public String getLogLevelName() {
		return logLevelName;
	}

	public String getCustomText() {
		return customText;
	}

	public String getCustomColor() {
		return customColor;
	}
	
	/**
	 * Returns the first hit, from most to least specific. For example, with module "Patient", user
	 * "u1" and role "admin", it looks up "Patient.u1", then "Patient.admin", then "Patient." plus
	 * the organization id, and finally "Patient". It returns null if none of them is present.
	 */
	public SpiritGwtApplicationModuleConfig getModuleConfig(String moduleName) {
		SpiritGwtApplicationModuleConfig moduleConfig = moduleConfigs.get(moduleName + "." + loginUserId );
		if(moduleConfig != null) {
			return moduleConfig;
		}
		moduleConfig = moduleConfigs.get(moduleName + "." + loginUserRole);
		if(moduleConfig != null) {
			return moduleConfig;
		}
		moduleConfig = moduleConfigs.get(moduleName + "." + loginOrganizationId);
		if(moduleConfig != null) {
			return moduleConfig;
		}
		return moduleConfigs.get(moduleName);
	}

	public boolean isEnableBreadCrumbs() {
		return enableBreadCrumbs;
	}
	
	public ApplicationFooter getApplicationFooter() {
		return applicationFooter;
	}
	
	public boolean isEnableSideNavLogo() {
		return enableSideNavLogo;
	}
	
	public String getShowHeaderLogo() {
		return showHeaderLogo;
	}

	public boolean isEnablePoweredBy() {
		return enablePoweredBy;
	}

	public boolean isEnablePatientPhoto() {
		return enablePatientPhoto;
	}
	
	public String getShowPatientInfoPatientId() {
		return showPatientInfoPatientId;
	}
	
	/**
	 * Unlike the other getters, this one builds a fresh descriptor on each call and reads it
	 * directly, so there is no cached field. A CodeSystemException is turned into a null result.
	 */
	public String getShowPatientInfoPatientSex() {
		try {
			return (String) new AttrCfgStr("showPatientInfoPatientSex",
					SpiritGwtApplicationConfig.class, COBCfgValueResolver.COB_ONLY,
					null, false, "If a PatientSex should be shown").value(this);
		} catch (CodeSystemException e) {
			return null;
		}
	}

	public String getStartModule() {
		return startModule;
	}

	public boolean isEnableHeaderPatientProfile() {
		return enableHeaderPatientProfile;
	}

	public boolean isEnableHeaderUserMenu() {
		return enableHeaderUserMenu;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getInfoWindowTarget() {
		return infoWindowTarget;
	}

	public boolean isWaitForSessionTimeout() {
		return waitForSessionTimeout;
	}

	/**
	 * The user id, role and organization values only change the keys that later getModuleConfig
	 * calls try; the map itself stays the same.
	 */
	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public void setLoginRoleId(String loginUserRole) {
		this.loginUserRole = loginUserRole;
	}

	public void setLoginOrganizationId(String loginOrganizationId) {
		this.loginOrganizationId = loginOrganizationId;
	}
	
	public boolean isAllowUrlModuleActivation() {
		return allowUrlModuleActivation;
	}

}
