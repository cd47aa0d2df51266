/*
 * Holds the smart-onboarding settings as a CI configuration object. Loading the class runs the
 * static block, which registers the class with COBClassModel under its simple name and calls
 * SamlArtifactCache.init(), and then builds one static descriptor per setting. After the code
 * system initializes an instance, afterInitCS reads each descriptor's value for that instance into
 * a plain field. The getters then return those fields without any further lookup.
 */
package com.lanbelor.ehr.base.plugin.onboarding.config;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;

/**
 * The configuration for SmartOnboarding.
 *
 */
public class SmartOnboardingConfig extends CI {

	private static final long serialVersionUID = -966847749199332219L;
	
	static {
		/*
		 * Init class structure
		 */
		COBClassModel.instance().addClassDef(SmartOnboardingConfig.class.getSimpleName(), SmartOnboardingConfig.class, SmartOnboardingConfig.class.getSimpleName());
		
		// The static block comes before the descriptor fields in the source, so by Java's textual
		// initialization order this registration and cache init run before any descriptor below is
		// constructed.
		SamlArtifactCache.init();
	}
	
	/**
	 * Descriptor keyed by the indexed filter name "samlArtifactCacheSmartOnboarding" whose value
	 * type is SamlArtifactCache; the four descriptors after it are AttrCfgStr and hold string
	 * values.
	 */
	private static final COBCfg<SamlArtifactCache> samlArtifactCacheSmartOnboardingCfg   = new COBCfg<SamlArtifactCache>(
			new COBIteratorFilterIndexed("samlArtifactCacheSmartOnboarding"), 
			SmartOnboardingConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
			SamlArtifactCache.class,
			null,
			false, 
			"Saml artifact cache for the smart onboarding"
	);
	private static final AttrCfgStr smsTextUrlGesundheitsnetzwerkCfg = new AttrCfgStr( 
			"smsTextUrlGesundheitsnetzwerk", 
			SmartOnboardingConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
			null,
			false, 
			"The config to use" 
	);
	private static final AttrCfgStr smsConfigNamePatientIsOnboardedCfg = new AttrCfgStr( 
			"smsConfigNamePatientIsOnboarded", 
			SmartOnboardingConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
			null,
			false, 
			"The config to use" 
	);

	private static final AttrCfgStr smsConfigNamePatientNotOnboardedCfg = new AttrCfgStr( 
			"smsConfigNamePatientNotOnboarded", 
			SmartOnboardingConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
			null,
			false, 
			"The config to use" 
	);
	
	private static final AttrCfgStr mockMpiResultCfg = new AttrCfgStr(
			"mockMpiResult",
			SmartOnboardingConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null,
			false,
			"The config to use"
	);
	
	/**
	 * Initialize the class model
	 */
	public static void init(){
		/*
		 * Nothing todo, static members do nasty things. 
		 */
	}
	
	/**
	 * The config to use
	 */
	protected SamlArtifactCache samlArtifactCacheSmartOnboarding		= null;
	/**
	 * Each of these fields stays null until afterInitCS runs, so a getter called earlier returns
	 * null.
	 */
	protected String smsTextUrlGesundheitsnetzwerk						= null;
	protected String smsConfigNamePatientIsOnboarded					= null;
	protected String smsConfigNamePatientNotOnboarded					= null;
	protected String mockMpiResult 										= null;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// The base class runs its own initialization first, and only afterwards are the five
		// settings copied into the fields in a fixed order.
		super.afterInitCS();
		samlArtifactCacheSmartOnboarding       	= samlArtifactCacheSmartOnboardingCfg.value(this);
		smsTextUrlGesundheitsnetzwerk 			= smsTextUrlGesundheitsnetzwerkCfg.value(this);
		smsConfigNamePatientIsOnboarded 		= smsConfigNamePatientIsOnboardedCfg.value(this);
		smsConfigNamePatientNotOnboarded 		= smsConfigNamePatientNotOnboardedCfg.value(this);
		mockMpiResult 							= mockMpiResultCfg.value(this);
	}

	public SamlArtifactCache getSamlArtifactCacheSmartOnboarding() {
		return samlArtifactCacheSmartOnboarding;
	}

	public String getSmsTextUrlGesundheitsnetzwerk() {
		return smsTextUrlGesundheitsnetzwerk;
	}

	public String getSmsConfigNamePatientIsOnboarded() {
		return smsConfigNamePatientIsOnboarded;
	}

	public String getSmsConfigNamePatientNotOnboarded() {
		return smsConfigNamePatientNotOnboarded;
	}

	/**
	 * Like the other getters, this returns the value captured in afterInitCS, not a fresh lookup.
	 */
	public String getMockMpiResult() { return this.mockMpiResult; }

}
