/*
 * Holds the configuration of the treatment-relationship client plugin and turns its configured
 * entries into plain fields. The static block registers the class with COBClassModel and builds
 * one descriptor per setting, each giving the lookup key or class, the value type and a
 * description. Later, afterInitCS asks each descriptor for this instance's value and copies the
 * value into a field, and the getters return these fields unchanged. The getters therefore hold
 * configured data only after afterInitCS has run; until then they return the field defaults of
 * null or false.
 */
package com.lanbelor.ehr.base.plugin.trsclient;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.StringValue;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.trsclient.config.TreatmentTypes;

//////////////////////////////////////////////////////////////////////////////
/**
 * The TrsClientEBPCfg holds everything needed to configure the EhrBasePlugin.
 * <p><em>Class:</em> TrsClientEBPCfg</p>
 */
public class TrsClientEBPCfg extends EhrConfigBaseCS {

	/* **
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 2012012474770104457L;

	/* static fields **/
	private static final COBCfg<WSE> trsEndpointCfg;
	private static final COBCfg<EhrDomains> ehrDomainsCfg;
	private static final COBCfg<Domain> communityDomainCfg;
	private static final COBCfg<TreatmentTypes> treatmentTypesCfg;
	private static final COBCfg<StringValue> testPatientIdCfg;
	private static final COBCfg<StringValue> testDomainIdCfg;
	private static final COBCfg<StringValue> testOrganisationIdCfg;
	private static final COBCfg<StringValue> testHcpAssertionPathCfg;
	private static final AttrCfgBool useMockCfg;
	private static final AttrCfgBool checkValidityTimeCfg;
	private static final COBCfg<Domains> communityDomainsCfg;


	////////////////////////////////////////////////////////////////////////////
	//####################  Constructor and Initialization  ##################//

	////////////////////////////////////////////////////////////////////////////
	static {
		// add classes to COBClassModel:
		// --- add root class:
		COBClassModel.instance().addClassDef("TrsClientEBP", TrsClientEBPCfg.class, "TrsClientEBPCfg");

		// setup Config-COBs:
		// --- setup COBCfg statements:
		TreatmentTypes.init();
		// The preceding TreatmentTypes.init() call forces that class to initialise, so it is
		// registered with COBClassModel before the descriptor that uses TreatmentTypes.class is
		// built. Each indexed filter selects an entry by the key string given here, so renaming a
		// key changes which configured entry is read.
		trsEndpointCfg = new COBCfg<>(new COBIteratorFilterIndexed("trsEndpoint"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "Endpoint to the Treatment-Relationship-Service");
		// Unlike the other descriptors, this one selects by class rather than by key, and it
		// resolves with COB_AND_PARENTS instead of COB_ONLY.
		ehrDomainsCfg = new COBCfg<>(new COBIteratorFilterClass(EhrDomains.class), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, true, "EhrDomains");
  // communityDomain may be left unset, because afterInitCS then substitutes the regional domain of
  // ehrDomains.
  communityDomainCfg = new COBCfg<>(new COBIteratorFilterIndexed("communityDomain"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "Domain to use");
	treatmentTypesCfg = new COBCfg<>(new COBIteratorFilterIndexed("TreatmentTypes"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TreatmentTypes.class, null, true, "Endpoint to the Treatment-Relationship-Service");
		testPatientIdCfg = new COBCfg<>(new COBIteratorFilterIndexed("testPatientId"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, StringValue.class, null, false, "PatientId for testing against a real Trs-Endpoint");
  testDomainIdCfg = new COBCfg<>(new COBIteratorFilterIndexed("testDomainId"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, StringValue.class, null, false, "DomainId for testing against a real Trs-Endpoint");
  testOrganisationIdCfg = new COBCfg<>(new COBIteratorFilterIndexed("testOrganisationId"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, StringValue.class, null, false, "OrganisationId for testing against a real Trs-Endpoint");
  testHcpAssertionPathCfg = new COBCfg<>(new COBIteratorFilterIndexed("testHcpAssertionPath"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, StringValue.class, null, false, "Path to a valid test HCP-Assertion for testing against a real Trs-Endpoint");
  // Boolean.FALSE.booleanValue() is simply false and is passed as the fourth argument; the
  // checkValidityTime setting below does the same.
  useMockCfg = new AttrCfgBool("useMock", TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Boolean.FALSE.booleanValue(), false, "If the Mock-TrsEndpoint should be used");
  checkValidityTimeCfg = new AttrCfgBool("checkValidityTime", TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Boolean.FALSE.booleanValue(), false, "If the validity time should be checked");
		// communityDomains is read separately from communityDomain, and neither one falls back to
		// the other.
		communityDomainsCfg  = new COBCfg<>(new COBIteratorFilterIndexed("communityDomains"), TrsClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domains.class, null, false, "Optional alternative to the communityDomain, to be able to support multiple Domains");
	} // --<< end of static class initializing >>---------------------+
	/**
	 * Has no body. A call only triggers the static block above on first use, because invoking a
	 * static method initialises the class; later calls do nothing.
	 */
	public static void init() {}

	/**
	 * afterInitCS fills the fields below, and until it runs they keep these defaults.
	 */
	protected WSE trsEndpoint = null;
	protected EhrDomains ehrDomains = null;
	protected TreatmentTypes treatmentTypes = null;
	protected Domain communityDomain = null;
	protected String testPatientId = null;
	protected String testDomainId = null;
	protected String testOrganisationId = null;
	protected String testHcpAssertionPath = null;
	protected boolean useMock = false;
	protected boolean checkValidityTime = false;
	/**
	 * Stays null when no communityDomains entry is configured.
	 */
	protected Domains communityDomains;


	////////////////////////////////////////////////////////////////////////////
	/**
	 * Creates an empty configuration.
	 */
	public TrsClientEBPCfg() {
		// Leaves every field at its default, so values arrive only through afterInitCS.
		super();
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Reads the configured values after the initialization.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		// don't forget to call the super class method!!!!
		super.afterInitCS();
		
		// init members and internal fields:
		/// ------------------------------------
		trsEndpoint = trsEndpointCfg.value(this); 
		// Must be read before the fallback below, because that fallback dereferences ehrDomains.
		ehrDomains = ehrDomainsCfg.value(this);
		communityDomains = communityDomainsCfg.value(this);
		// When no communityDomain entry exists, the value is null here and the regional domain of
		// ehrDomains is used instead; a configured entry always takes precedence.
		communityDomain = communityDomainCfg.value(this);
		// fall back to the regional domain
		if (communityDomain == null) {
			communityDomain = ehrDomains.getRegionalDomain();
		}
		treatmentTypes = treatmentTypesCfg.value(this);

		// testValue is reused for all four lookups. Each test string is copied only when its entry
		// exists, so an unconfigured entry leaves its field null rather than failing.
		StringValue testValue = null;
		if ((testValue = testPatientIdCfg.value(this)) != null) {
			testPatientId = testValue.getValue();
		}
		if ((testValue = testDomainIdCfg.value(this)) != null) {
			testDomainId = testValue.getValue();
		}
		if ((testValue = testOrganisationIdCfg.value(this)) != null) {
			testOrganisationId = testValue.getValue();
		}
		if ((testValue = testHcpAssertionPathCfg.value(this)) != null) {
			testHcpAssertionPath = testValue.getValue();
		}
		// Both flags are read without a null check, unlike the StringValue settings above.
		useMock = useMockCfg.value(this);
		checkValidityTime  = checkValidityTimeCfg.value(this);
	}

	////////////////////////////////////////////////////////////////////////////
	//####################  Instance Methods  ################################//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the trsEndpoint
	 */
	public WSE getTrsEndpoint() {
		return trsEndpoint;
	}

	/**
	 * @return the treatmentTypes
	 */
	public TreatmentTypes getTreatmentTypes() {
		return treatmentTypes;
	}

	/**
	 * @return the communityDomain
	 */
	public Domain getCommunityDomain() {
		// Returns the configured domain or, when none was set, the regional domain taken from
		// ehrDomains.
		return communityDomain;
	}

	/**
	 * @return the testPatientId
	 */
	public String getTestPatientId() {
		// Returns null unless testPatientId is configured, and the other three test getters behave
		// the same way.
		return testPatientId;
	}

	/**
	 * @return the testDomainId
	 */
	public String getTestDomainId() {
		return testDomainId;
	}

	/**
	 * @return the testOrganisationId
	 */
	public String getTestOrganisationId() {
		return testOrganisationId;
	}

	/**
	 * @return the testHcpAssertionPath
	 */
	public String getTestHcpAssertionPath() {
		return testHcpAssertionPath;
	}

	/**
	 * @return the useMock
	 */
	public boolean isUseMock() {
		// Returns false unless afterInitCS read a useMock setting of true.
		return useMock;
	}

	/**
	 * @return the checkValidityTime
	 */
	public boolean isCheckValidityTime() {
		return checkValidityTime;
	}

	/**
	 * @return the communityDomains
	 */
	public Domains getCommunityDomains() {
		// May be null, because it is not replaced by a fallback the way communityDomain is.
		return communityDomains;
	}
} // --<< end of Class TrsClientEBPCfg >>----------------------+
