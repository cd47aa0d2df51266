/*
 * Holds the settings for insuree registration, which the code system creates and fills from its
 * stored attributes. A static block registers the class under the name "InsureeRegistrationEBP"
 * and initialises the nested config types it refers to. Static descriptor objects then bind each
 * attribute name, or a type filter, to this class. When the code system calls afterInitCS on an
 * instance, each descriptor's value(this) is cast and copied into a matching instance field, and
 * the getters only return those cached fields. The descriptors are static and shared by every
 * instance, while each instance keeps its own resolved values, so getters report the field
 * initializers until afterInitCS has run.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.SamlArtifactRegistrationCache;
import com.lanbelor.ehr.base.plugin.insureeregistration.config.VideoIdentConfig;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;

/**
 * Extends EhrConfigBaseCS and overrides its afterInitCS, calling the base version first. All state
 * added here is protected, so subclasses and classes in this package can read the fields directly
 * as well as through the getters.
 */
public class InsureeRegistrationEBPCfg
	extends EhrConfigBaseCS
{
	/**
	 * Fixes the serialization version number. Serialized instances stay readable only while this
	 * number is unchanged; altering it makes existing serialized forms fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2479744969718285395L;
	
	static {
		// Registers this class with the class model singleton under the name
		// "InsureeRegistrationEBP". Java runs static blocks and static field initializers in
		// textual order, so this block runs before any descriptor below is built. Moving the block
		// beneath the fields would reverse that order.
		COBClassModel.instance().addClassDef("InsureeRegistrationEBP", InsureeRegistrationEBPCfg.class,
				"TODO: Add description");
		// Calls init on each nested config type (StringValidationInfo,
		// SamlArtifactRegistrationCache, SamlArtifactCache, VideoIdentConfig). This initialises
		// those classes here, before the descriptors below name them as value types.
		StringValidationInfo.init();
		SamlArtifactRegistrationCache.init();
		SamlArtifactCache.init();
		VideoIdentConfig.init();
	}
	
	/**
	 * The empty body is enough because invoking any static method initialises its class. A caller
	 * can use init() to make the static block and all static descriptors run before an instance is
	 * needed.
	 */
	public static void init()
	{	
	}
	
	/**
	 * Descriptor for the "useMock" attribute. The class argument ties it to this config, and
	 * COB_ONLY is the resolver passed to every descriptor in this class. The description places it
	 * in the "LOCAL TESTING" group, and afterInitCS casts its value to Boolean and stores it in
	 * useMock.
	 */
	private final static AttrCfgBool useMockCfg = new AttrCfgBool("useMock", InsureeRegistrationEBPCfg.class, 
			COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	/**
	 * The boolean attributes from here to addUserReturn have the same shape as useMock and differ
	 * only in name. Each has a same-named field that afterInitCS fills and an is-getter that
	 * returns it.
	 */
	private final static AttrCfgBool checkKvnrDobReturnCfg = new AttrCfgBool("checkKvnrDobReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool checkUsernameReturnCfg = new AttrCfgBool("checkUsernameReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool checkIsInsureeReturnCfg = new AttrCfgBool("checkIsInsureeReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool sensSmsReturnCfg = new AttrCfgBool("sensSmsReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool verifyCodeReturnCfg = new AttrCfgBool("verifyCodeReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool addUserReturnCfg = new AttrCfgBool("addUserReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	/**
	 * The only String attribute in the "LOCAL TESTING" group. It passes "unknown" in its value
	 * slot, the same text the videoIdentStatusReturn field starts with, so descriptor and field
	 * agree before afterInitCS runs.
	 */
	private final static AttrCfgStr videoIdentStatusReturnCfg = new AttrCfgStr("videoIdentStatusReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, "unknown", false, "LOCAL TESTING");
	
	/**
	 * Read into useMockCheckInsuree right after useMock in afterInitCS. This class keeps the two
	 * flags independent and never combines them.
	 */
	private final static AttrCfgBool useMockCheckInsureeCfg = new AttrCfgBool("useMockCheckInsuree", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	/**
	 * An indexed descriptor: COBIteratorFilterIndexed is built with the name
	 * "dataValidationInfoKvnr", and StringValidationInfo.class is the expected type. That type
	 * matches the cast in afterInitCS; a resolved value of another type would make that cast throw
	 * ClassCastException.
	 */
	private final static COBCfg<StringValidationInfo> dataValidationInfoKvnrCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoKvnr"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	/**
	 * The same pattern repeats for each registration data item below: one StringValidationInfo
	 * descriptor per item, twelve in all from Kvnr to VerificationCode. Each is copied into its
	 * own validationInfo field and exposed by its own getter.
	 */
	private final static COBCfg<StringValidationInfo> dataValidationInfoBirthdateCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoBirthdate"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoGenderCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoGender"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoGivenNameCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoGivenName"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoFamilyNameCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoFamilyName"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoMobilePhoneCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoMobilePhone"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoEmailCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoEmail"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoSecurityQuestionCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoSecurityQuestion"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoSecurityAnswer = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoSecurityAnswer"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoUsernameCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoUsername"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoPasswordCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoPassword"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	private final static COBCfg<StringValidationInfo> dataValidationInfoVerificationCodeCfg = new COBCfg<StringValidationInfo>
		(new COBIteratorFilterIndexed("dataValidationInfoVerificationCode"), InsureeRegistrationEBPCfg.class,
				COBCfgValueResolver.COB_ONLY, StringValidationInfo.class, null, false, "Validation");
	
	/**
	 * String attributes like this one pass null in the value slot, the same value their fields
	 * start with. A caller reading them through the getters before afterInitCS gets null.
	 */
	private final static AttrCfgStr smsConfigNameCfg = 
		new AttrCfgStr("smsConfigName", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "The config to use");
	
	/**
	 * Resolves a Domain object rather than a name string. The getter hands out that resolved
	 * object reference, and this class makes no copy of it.
	 */
	private final static COBCfg<Domain> domainKvnrCfg = new COBCfg<Domain>(
			new COBIteratorFilterIndexed("domainKvnr"), InsureeRegistrationEBPCfg.class, 
			COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "Kvnr-Domain to use");
	
	/**
	 * Holds only a consumer name as a String. This class does not look the consumer up; it passes
	 * the name on through getPdqConsumerName.
	 */
	private final static AttrCfgStr pdqConsumerNameCfg = 
		new AttrCfgStr("pdqConsumerName", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
			false, "PdqConsumer to use");
	
	/**
	 * This descriptor and the next hold two separate email config names, one for
	 * emailConfigVerification and one for emailConfigWelcome. They are read from different
	 * attributes, and nothing here stops both from naming the same config.
	 */
	private final static AttrCfgStr emailConfigVerificationCfg = 
		new AttrCfgStr("emailConfigVerification", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "The config to use");
	
	private final static AttrCfgStr emailConfigWelcomeCfg = 
		new AttrCfgStr("emailConfigWelcome", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "The config to use");
	
	/**
	 * The URL attributes from here through urlDataPrivacy are plain Strings. This class stores
	 * them as resolved, with no parsing or format check.
	 */
	private final static AttrCfgStr urlLoginCfg = 
		new AttrCfgStr("urlLogin", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "URL to login");
	
	private final static AttrCfgStr urlLogoutCfg = 
		new AttrCfgStr("urlLogout", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "URL to logout");
	
	private final static AttrCfgStr urlTermsOfUseCfg = 
		new AttrCfgStr("urlTermsOfUse", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "URL to TermsOfUse");
	
	private final static AttrCfgStr urlDataPrivacyCfg = 
		new AttrCfgStr("urlDataPrivacy", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, 
				false, "URL to DataPrivacy");
	
	/**
	 * Uses COBIteratorFilterClass instead of a name filter, so the entry is selected by its type,
	 * SamlArtifactRegistrationCache. videoIdentConfigCfg below works the same way with
	 * VideoIdentConfig.
	 */
	private final static COBCfg<SamlArtifactRegistrationCache> samlArtifactRegistrationCacheCfg = 
		new COBCfg<SamlArtifactRegistrationCache>(
			new COBIteratorFilterClass(SamlArtifactRegistrationCache.class), InsureeRegistrationEBPCfg.class, 
			COBCfgValueResolver.COB_ONLY, SamlArtifactRegistrationCache.class, null, false, 
			"SamlArtifactRegistrationCache");
	
	private final static COBCfg<VideoIdentConfig> videoIdentConfigCfg = new COBCfg<VideoIdentConfig>(
			new COBIteratorFilterClass(VideoIdentConfig.class), InsureeRegistrationEBPCfg.class, 
			COBCfgValueResolver.COB_ONLY, VideoIdentConfig.class, null, false, "VideoIdentConfig");
	
	private final static AttrCfgBool validateKvnrCfg = new AttrCfgBool("validateKvnr",
		InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, true, false, "validateKvnr");
	
	/**
	 * The level is kept as a String. Any mapping to a logging framework's level is left to whoever
	 * reads getLogLevel.
	 */
	private final static AttrCfgStr logLevelCfg = new AttrCfgStr("logLevel", InsureeRegistrationEBPCfg.class,
			COBCfgValueResolver.COB_ONLY, "OFF", false, "LogLevel");
	
	private final static AttrCfgStr userOrganisationOidForPdqCfg = new AttrCfgStr("userOrganisationOidForPdq", 
		InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, false, 
		"Define organisationOid to use for the PDQ");
	
	/**
	 * Kept as a String with "16" in the value slot, the only numeric-looking value among these
	 * attributes. A reader must parse it: Integer.parseInt("16") gives 16, while a null or
	 * non-numeric value throws NumberFormatException there.
	 */
	private final static AttrCfgStr legalAgeCfg = new AttrCfgStr("legalAge", InsureeRegistrationEBPCfg.class,
			COBCfgValueResolver.COB_ONLY, "16", false, "Define legal age for the registration");
	
	private final static AttrCfgStr fileNameParticipatingHcpsCfg = new AttrCfgStr("fileNameParticipatingHcps",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, false,
			"The name of the file, which shows the participating health care providers");
	
	/**
	 * This version text and the next sit beside urlTermsOfUse and urlDataPrivacy as plain Strings.
	 * This class never compares or orders versions.
	 */
	private final static AttrCfgStr versionTermsOfUseCfg = new AttrCfgStr("versionTermsOfUse", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, false, 
			"The version of the terms of use.");
	
	private final static AttrCfgStr versionDataPrivacyCfg = new AttrCfgStr("versionDataPrivacy", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, false, 
			"The version of the data privacy.");
	
	private final static AttrCfgStr urlPortalCfg = new AttrCfgStr("urlPortal",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, false, 
			"The url to the portal.");
	
	/**
	 * Two more "LOCAL TESTING" booleans with the same shape as useMock, each read into its
	 * same-named field in afterInitCS.
	 */
	private final static AttrCfgBool checkEmailReturnCfg = new AttrCfgBool("checkEmailReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool checkMobilePhoneReturnCfg = new AttrCfgBool("checkMobilePhoneReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgStr urlHelpCfg = new AttrCfgStr("urlHelp",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, null, false, 
			"The url to the help page.");
	
	/**
	 * Passes true in the value slot, and the checkUniqueEmail field also starts true. Descriptor
	 * and field agree, and the same holds for checkUniqueMobilePhone below.
	 */
	private final static AttrCfgBool checkUniqueEmailCfg = new AttrCfgBool("checkUniqueEmail",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, true, false, 
			"checkUniqueEmail");
	
	private final static AttrCfgBool checkUniqueMobilePhoneCfg = new AttrCfgBool("checkUniqueMobilePhone",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, true, false, 
			"checkUniqueMobilePhone");
	
	/**
	 * This switch and videoIdentConfigCfg are read independently. Nothing in this class requires a
	 * VideoIdentConfig object when the switch is true.
	 */
	private final static AttrCfgBool enableVideoIdentCfg = new AttrCfgBool("enableVideoIdent",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
			"Indicates if the video ident should be enabled.");
	
	/**
	 * Four SamlArtifactCache descriptors use the same type with different index names, so each one
	 * fills its own field. They differ in the filter name passed to COBIteratorFilterIndexed.
	 */
	private final static COBCfg<SamlArtifactCache> samlArtifactCachePhoneNumberChangeCfg = 
			new COBCfg<SamlArtifactCache>(new COBIteratorFilterIndexed("samlArtifactCachePhoneNumberChange"),
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, SamlArtifactCache.class, null, false,
			"Saml artifact cache for the phone number change");
	
	private final static COBCfg<SamlArtifactCache> samlArtifactCacheEmailChangeCfg = 
			new COBCfg<SamlArtifactCache>(new COBIteratorFilterIndexed("samlArtifactCacheEmailChange"),
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, SamlArtifactCache.class, null, false,
			"Saml artifact cache for the email change");
	
	private final static AttrCfgBool changePhoneNumberReturnCfg = new AttrCfgBool("changePhoneNumberReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool changeEmailReturnCfg = new AttrCfgBool("changeEmailReturn", 
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, "LOCAL TESTING");
	
	/**
	 * Paired with sendUpdatedAgreementEmailCfg below. The config name and the on/off switch are
	 * read from separate attributes, and neither one is checked against the other here.
	 */
	private final static AttrCfgStr emailConfigUpdatedAgreementCfg = 
			new AttrCfgStr("emailConfigUpdatedAgreement", InsureeRegistrationEBPCfg.class, 
			COBCfgValueResolver.COB_ONLY, null, 
					false, "The config to use");
	
	private final static AttrCfgBool sendUpdatedAgreementEmailCfg = new AttrCfgBool("sendUpdatedAgreementEmail",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, true, false, 
			"Indicates if an email with the updated agreement should be sent.");
	
	private final static COBCfg<SamlArtifactCache> samlArtifactCacheSmartOnboardingConsentRequestCfg = 
			new COBCfg<SamlArtifactCache>(
			new COBIteratorFilterIndexed("samlArtifactCacheSmartOnboardingConsentRequest"),
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, SamlArtifactCache.class, null, false,
			"Saml artifact cache for the phone number change");
	
	private final static COBCfg<SamlArtifactCache> samlArtifactCacheSmartOnboardingConsentConfirmationCfg = 
			new COBCfg<SamlArtifactCache>(
			new COBIteratorFilterIndexed("samlArtifactCacheSmartOnboardingConsentConfirmation"),
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, SamlArtifactCache.class, null, false,
			"Saml artifact cache for the phone number change");
	
	/**
	 * Resolves a WSE endpoint object by the index name "endpointSmartOnboarding" and fills the
	 * endpointSmartOnboarding field. The getter returns the object reference itself.
	 */
	private final static COBCfg<WSE> endpointSmartOnboardingCfg = new COBCfg<WSE>(
		new COBIteratorFilterIndexed("endpointSmartOnboarding"), InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Endpoint to SmartOnboarding");
	
	private final static AttrCfgBool useMockSmartOnboardingHandlerTriggerCfg = new AttrCfgBool(
		"useMockSmartOnboardingHandlerTrigger", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, 
		false, false, "LOCAL TESTING");
	
	private final static AttrCfgBool showUseCaseAgreementsCfg = new AttrCfgBool("showUseCaseAgreements",
			InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
			"Show agreement checkboxes for usecases during SmartOnboarding");
	
	/**
	 * Each flow below has its own terms-of-use and data-privacy URL pair, rather than reusing
	 * urlTermsOfUse and urlDataPrivacy. Changing one pair's attributes leaves the others
	 * unaffected.
	 */
	private final static AttrCfgStr urlRegistrationCfg = 
			new AttrCfgStr("urlRegistration", InsureeRegistrationEBPCfg.class, COBCfgValueResolver.COB_ONLY, 
					null, false, "URL to register");
	
	private final static AttrCfgStr urlTermsOfUseRegistrationCfg = 
		new AttrCfgStr("urlTermsOfUseRegistration", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to TermsOfUse");
	
	private final static AttrCfgStr urlDataPrivacyRegistrationCfg = 
		new AttrCfgStr("urlDataPrivacyRegistration", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to DataPrivacy");
	
	private final static AttrCfgStr urlTermsOfUseAgreementUpdateCfg = 
		new AttrCfgStr("urlTermsOfUseAgreementUpdate", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to TermsOfUse");
	
	private final static AttrCfgStr urlDataPrivacyAgreementUpdateCfg = 
		new AttrCfgStr("urlDataPrivacyAgreementUpdate", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to DataPrivacy");
	
	private final static AttrCfgStr urlTermsOfUseSmartOnboardingCfg = 
		new AttrCfgStr("urlTermsOfUseSmartOnboarding", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to TermsOfUse");
	
	private final static AttrCfgStr urlDataPrivacySmartOnboardingCfg = 
		new AttrCfgStr("urlDataPrivacySmartOnboarding", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to DataPrivacy");
	
	private final static AttrCfgStr urlPostIdentAgreementCfg = 
		new AttrCfgStr("urlPostIdentAgreement", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to PostIdentAgreement");
	
	private final static AttrCfgStr urlMeineBehandlungAgreementCfg = 
		new AttrCfgStr("urlMeineBehandlungAgreement", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to MeineBehandlung");
	
	private final static AttrCfgStr urlGesundheitsnetzwerkCfg = 
		new AttrCfgStr("urlGesundheitsnetzwerk", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "URL to Gesundheitsnetzwerk");
	
	/**
	 * A second SMS config name, read separately from smsConfigNameCfg. Both pass null in their
	 * value slot.
	 */
	private final static AttrCfgStr smsConfigNameSmartOnboardingSuccessCfg = 
		new AttrCfgStr("smsConfigNameSmartOnboardingSuccess", InsureeRegistrationEBPCfg.class, 
		COBCfgValueResolver.COB_ONLY, null, false, "SMS-Cfg for SmsConfigNameSmartOnboardingSuccess");
	
	/**
	 * Cached copy of logLevelCfg's value. Like every field below, it keeps its initializer until
	 * afterInitCS assigns it.
	 */
	protected String logLevel = null;
	
	/**
	 * Set only by afterInitCS from useMockCfg. isUseMock reads this field and never consults the
	 * descriptor again.
	 */
	protected boolean useMock = false;
	
	/**
	 * The first of twelve validationInfo fields. Each stays null until afterInitCS reads its
	 * indexed StringValidationInfo descriptor.
	 */
	protected StringValidationInfo validationInfoKvnr = null;
	
	protected StringValidationInfo validationInfoBirthdate = null;
	
	protected StringValidationInfo validationInfoGender = null;
	
	protected StringValidationInfo validationInfoGivenName = null;
	
	protected StringValidationInfo validationInfoFamilyName = null;
	
	protected StringValidationInfo validationInfoMobilePhone = null;
	
	protected StringValidationInfo validationInfoEmail = null;
	
	protected StringValidationInfo validationInfoSecurityQuestion = null;
	
	protected StringValidationInfo validationInfoSecurityAnswer = null;
	
	protected StringValidationInfo validationInfoUsername = null;
	
	protected StringValidationInfo validationInfoPassword = null;
	
	protected StringValidationInfo validationInfoVerificationCode = null;
	
	protected boolean checkKvnrDobReturn = false;
	
	protected boolean checkUsernameReturn = false;
	
	protected boolean checkIsInsureeReturn = false;
	
	/**
	 * Starts as "unknown" rather than null, so getVideoIdentStatusReturn returns a non-null string
	 * before afterInitCS.
	 */
	protected String videoIdentStatusReturn = "unknown";
	
	protected WSE endpointSms = null;
	
	protected boolean sensSmsReturn = false;
	
	protected boolean verifyCodeReturn = false;
	
	protected String smsConfigName = null;
	
	/**
	 * Holds the Domain reference resolved by domainKvnrCfg, or null before afterInitCS.
	 */
	protected Domain domainKvnr = null;
	
	protected String pdqConsumerName = null;
	
	protected boolean addUserReturn = false;
	
	protected String emailConfigVerification = null;
	
	protected String emailConfigWelcome = null;
	
	protected String urlLogin = null;
	
	protected String urlLogout = null;
	
	protected String urlTermsOfUse = null;
	
	protected String urlDataPrivacy = null;
	
	/**
	 * Filled from the class-filtered descriptor, so it holds whichever
	 * SamlArtifactRegistrationCache that filter selects.
	 */
	protected SamlArtifactRegistrationCache samlArtifactRegistrationCache = null;
	
	protected VideoIdentConfig videoIdentConfig = null;
	
	protected boolean validateKvnr = false;
	
	protected boolean useMockCheckInsuree = false;
	
	protected String userOrganisationOidForPdq = null;
	
	/**
	 * A String, not a number, matching the type of legalAgeCfg.
	 */
	protected String legalAge = null;
	
	protected String fileNameParticipatingHcps = null;
	
	protected String versionTermsOfUse = null;
	
	protected String versionDataPrivacy = null;
	
	protected String urlPortal = null;
	
	protected boolean checkEmailReturn = false;
	
	protected boolean checkMobilePhoneReturn = false;
	
	protected String urlHelp = null;
	
	protected boolean enableVideoIdent = false;
	
	/**
	 * Starts true, the same value checkUniqueEmailCfg passes, as does checkUniqueMobilePhone
	 * below.
	 */
	protected boolean checkUniqueEmail = true;
	
	protected boolean checkUniqueMobilePhone = true;
	
	protected boolean changePhoneNumberReturn = false;
	
	protected boolean changeEmailReturn = false;
	
	/**
	 * Four separate SamlArtifactCache fields, each filled from its own indexed descriptor and
	 * never shared between them in this class.
	 */
	protected SamlArtifactCache samlArtifactCachePhoneNumberChange = null;
	
	protected SamlArtifactCache samlArtifactCacheEmailChange = null;
	
	protected String emailConfigUpdatedAgreement = null;
	
	protected boolean sendUpdatedAgreementEmail = false;
	
	protected SamlArtifactCache samlArtifactCacheSmartOnboardingConsentRequest = null;
	
	protected SamlArtifactCache samlArtifactCacheSmartOnboardingConsentConfirmation = null;
	
	/**
	 * WSE endpoint object filled by afterInitCS from endpointSmartOnboardingCfg.
	 */
	protected WSE endpointSmartOnboarding = null;
	
	protected boolean useMockSmartOnboardingHandlerTrigger = false;
	
	protected boolean showUseCaseAgreements = false;
	
	protected String urlRegistration = null;
	
	protected String urlTermsOfUseRegistration = null;
	
	protected String urlDataPrivacyRegistration = null;
	
	protected String urlTermsOfUseAgreementUpdate = null;
	
	protected String urlDataPrivacyAgreementUpdate = null;
	
	protected String urlTermsOfUseSmartOnboarding = null;
	
	protected String urlDataPrivacySmartOnboarding = null;
	
	protected String urlPostIdentAgreement = null;
	
	protected String urlMeineBehandlungAgreement = null;
	
	protected String urlGesundheitsnetzwerk = null;
	
	protected String smsConfigNameSmartOnboardingSuccess = null;
	
	@Override
	public void afterInitCS()
		throws CodeSystemException
	{
		// Runs the base class's post-init step first, so its setup is complete before any
		// attribute below is read.
		super.afterInitCS();
		// Each assignment reads one descriptor with value(this), making the lookup for this
		// instance, and casts the result to the field's type. No assignment uses another's result,
		// so their order carries no dependency.
		this.logLevel = (String) logLevelCfg.value(this);
		// Casting to Boolean and assigning to a boolean field unboxes the result. A null value
		// from a boolean descriptor would throw NullPointerException here and stop the remaining
		// reads, leaving the later fields at their initializers.
		this.useMock = (Boolean) useMockCfg.value(this);
		this.useMockCheckInsuree = (Boolean) useMockCheckInsureeCfg.value(this);
		// The descriptor passes null in its value slot, and nothing here replaces a null result. A
		// null validation info therefore reaches callers of the getter unchanged.
		this.validationInfoKvnr = (StringValidationInfo) dataValidationInfoKvnrCfg.value(this);
		this.validationInfoBirthdate = (StringValidationInfo) dataValidationInfoBirthdateCfg.value(this);
		this.validationInfoGender = (StringValidationInfo) dataValidationInfoGenderCfg.value(this);
		this.validationInfoGivenName = (StringValidationInfo) dataValidationInfoGivenNameCfg.value(this);
		this.validationInfoFamilyName = (StringValidationInfo) dataValidationInfoFamilyNameCfg.value(this);
		this.validationInfoMobilePhone = (StringValidationInfo) dataValidationInfoMobilePhoneCfg.value(this);
		this.validationInfoEmail = (StringValidationInfo) dataValidationInfoEmailCfg.value(this);
		this.validationInfoSecurityQuestion = (StringValidationInfo) dataValidationInfoSecurityQuestionCfg.value(this);
		this.validationInfoSecurityAnswer = (StringValidationInfo) dataValidationInfoSecurityAnswer.value(this);
		this.validationInfoUsername = (StringValidationInfo) dataValidationInfoUsernameCfg.value(this);
		this.validationInfoPassword = (StringValidationInfo) dataValidationInfoPasswordCfg.value(this);
		this.validationInfoVerificationCode = (StringValidationInfo) dataValidationInfoVerificationCodeCfg.value(this);
		this.checkKvnrDobReturn = (Boolean) checkKvnrDobReturnCfg.value(this);
		this.checkUsernameReturn = (Boolean) checkUsernameReturnCfg.value(this);
		this.checkIsInsureeReturn = (Boolean) checkIsInsureeReturnCfg.value(this);
		this.sensSmsReturn = (Boolean) sensSmsReturnCfg.value(this);
		this.verifyCodeReturn = (Boolean) verifyCodeReturnCfg.value(this);
		this.addUserReturn = (Boolean) addUserReturnCfg.value(this);
		this.videoIdentConfig = (VideoIdentConfig) videoIdentConfigCfg.value(this);
		this.smsConfigName = (String) smsConfigNameCfg.value(this);
		// Stores the resolved Domain object reference directly; the cast throws ClassCastException
		// if another type is resolved.
		this.domainKvnr = (Domain) domainKvnrCfg.value(this);
		this.pdqConsumerName = (String) pdqConsumerNameCfg.value(this);
		this.emailConfigVerification = (String) emailConfigVerificationCfg.value(this);
		this.emailConfigWelcome = (String) emailConfigWelcomeCfg.value(this);
		// Reads through the class filter, so this lookup is driven by the
		// SamlArtifactRegistrationCache type, not by a name.
		this.samlArtifactRegistrationCache = (SamlArtifactRegistrationCache) samlArtifactRegistrationCacheCfg.value(this);
		this.videoIdentConfig = (VideoIdentConfig) videoIdentConfigCfg.value(this);
		this.validateKvnr = (Boolean) validateKvnrCfg.value(this);
		this.urlLogin = (String) urlLoginCfg.value(this);
		this.urlLogout = (String) urlLogoutCfg.value(this);
		this.urlTermsOfUse = (String) urlTermsOfUseCfg.value(this);
		this.urlDataPrivacy = (String) urlDataPrivacyCfg.value(this);
		this.userOrganisationOidForPdq = (String) userOrganisationOidForPdqCfg.value(this);
		// Kept as the resolved String, with no parsing at this point; a non-numeric value is
		// stored without error.
		this.legalAge = (String) legalAgeCfg.value(this);
		this.fileNameParticipatingHcps = (String) fileNameParticipatingHcpsCfg.value(this);
		this.versionTermsOfUse = (String) versionTermsOfUseCfg.value(this);
		this.versionDataPrivacy = (String) versionDataPrivacyCfg.value(this);
		this.urlPortal = (String) urlPortalCfg.value(this);
		this.checkEmailReturn = (Boolean) checkEmailReturnCfg.value(this);
		this.checkMobilePhoneReturn = (Boolean) checkMobilePhoneReturnCfg.value(this);
		this.urlHelp = (String) urlHelpCfg.value(this);
		this.checkUniqueEmail = (Boolean) checkUniqueEmailCfg.value(this);
		this.checkUniqueMobilePhone = (Boolean) checkUniqueMobilePhoneCfg.value(this);
		this.enableVideoIdent = (Boolean) enableVideoIdentCfg.value(this);
		// Overwrites the "unknown" initializer with the resolved value. Unlike the boolean reads,
		// this String cast does not throw on null.
		this.videoIdentStatusReturn = (String) videoIdentStatusReturnCfg.value(this);
		this.samlArtifactCachePhoneNumberChange = (SamlArtifactCache) samlArtifactCachePhoneNumberChangeCfg.value(this);
		this.samlArtifactCacheEmailChange = (SamlArtifactCache) samlArtifactCacheEmailChangeCfg.value(this);
		this.changePhoneNumberReturn = (Boolean) changePhoneNumberReturnCfg.value(this);
		this.changeEmailReturn = (Boolean) changeEmailReturnCfg.value(this);
		this.emailConfigUpdatedAgreement = (String) emailConfigUpdatedAgreementCfg.value(this);
		this.sendUpdatedAgreementEmail = (Boolean) sendUpdatedAgreementEmailCfg.value(this);
		// The two consent caches are read through separate indexed descriptors into separate
		// fields, even though both have the same type.
		this.samlArtifactCacheSmartOnboardingConsentRequest = (SamlArtifactCache) samlArtifactCacheSmartOnboardingConsentRequestCfg.value(this);
		this.samlArtifactCacheSmartOnboardingConsentConfirmation = (SamlArtifactCache) samlArtifactCacheSmartOnboardingConsentConfirmationCfg.value(this);
		this.endpointSmartOnboarding = (WSE) endpointSmartOnboardingCfg.value(this);
		this.useMockSmartOnboardingHandlerTrigger = (Boolean) useMockSmartOnboardingHandlerTriggerCfg.value(this);
		this.showUseCaseAgreements = (Boolean) showUseCaseAgreementsCfg.value(this);
		this.urlRegistration = (String) urlRegistrationCfg.value(this);
		this.urlTermsOfUseRegistration = (String) urlTermsOfUseRegistrationCfg.value(this);
		this.urlDataPrivacyRegistration = (String) urlDataPrivacyRegistrationCfg.value(this);
		this.urlTermsOfUseAgreementUpdate = (String) urlTermsOfUseAgreementUpdateCfg.value(this);
		this.urlDataPrivacyAgreementUpdate = (String) urlDataPrivacyAgreementUpdateCfg.value(this);
		this.urlTermsOfUseSmartOnboarding = (String) urlTermsOfUseSmartOnboardingCfg.value(this);
		this.urlDataPrivacySmartOnboarding = (String) urlDataPrivacySmartOnboardingCfg.value(this);
		this.urlPostIdentAgreement = (String) urlPostIdentAgreementCfg.value(this);
		this.urlMeineBehandlungAgreement = (String) urlMeineBehandlungAgreementCfg.value(this);
		this.urlGesundheitsnetzwerk = (String) urlGesundheitsnetzwerkCfg.value(this);
		// With this assignment, every descriptor declared above has been read into its field.
		this.smsConfigNameSmartOnboardingSuccess = (String) smsConfigNameSmartOnboardingSuccessCfg.value(this);
	}

	/**
	 * @return the useMock
	 */
	public boolean isUseMock()
	{
		// Returns the cached field. A change to the stored attribute is seen here only after
		// afterInitCS runs again.
		return useMock;
	}
	
	/**
	 * @return the validationInfoKvnr
	 */
	public StringValidationInfo getValidationInfoKvnr()
	{
		// Returns null before afterInitCS. Otherwise it returns the same object reference on every
		// call, not a copy.
		return validationInfoKvnr;
	}

	/**
	 * @return the validationInfoBirthdate
	 */
	public StringValidationInfo getValidationInfoBirthdate()
	{
		return validationInfoBirthdate;
	}

	/**
	 * @return the validationInfoGender
	 */
	public StringValidationInfo getValidationInfoGender()
	{
		return validationInfoGender;
	}

	/**
	 * @return the validationInfoGivenName
	 */
	public StringValidationInfo getValidationInfoGivenName()
	{
		return validationInfoGivenName;
	}

	/**
	 * @return the validationInfoFamilyName
	 */
	public StringValidationInfo getValidationInfoFamilyName()
	{
		return validationInfoFamilyName;
	}

	/**
	 * @return the validationInfoMobilePhone
	 */
	public StringValidationInfo getValidationInfoMobilePhone()
	{
		return validationInfoMobilePhone;
	}

	/**
	 * @return the validationInfoEmail
	 */
	public StringValidationInfo getValidationInfoEmail()
	{
		return validationInfoEmail;
	}

	/**
	 * @return the validationInfoSecurityQuestion
	 */
	public StringValidationInfo getValidationInfoSecurityQuestion()
	{
		return validationInfoSecurityQuestion;
	}

	/**
	 * @return the validationInfoSecurityAnswer
	 */
	public StringValidationInfo getValidationInfoSecurityAnswer()
	{
		return validationInfoSecurityAnswer;
	}

	/**
	 * @return the validationInfoUsername
	 */
	public StringValidationInfo getValidationInfoUsername()
	{
		return validationInfoUsername;
	}

	/**
	 * @return the validationInfoPassword
	 */
	public StringValidationInfo getValidationInfoPassword()
	{
		return validationInfoPassword;
	}

	/**
	 * @return the checkKvnrDobReturn
	 */
	public boolean isCheckKvnrDobReturn()
	{
		// Returns false until afterInitCS assigns it, the same value checkKvnrDobReturnCfg passes.
		return checkKvnrDobReturn;
	}

	/**
	 * @return the checkUsernameReturn
	 */
	public boolean isCheckUsernameReturn()
	{
		return checkUsernameReturn;
	}

	/**
	 * @return the checkIsInsureeReturn
	 */
	public boolean isCheckIsInsureeReturn()
	{
		return checkIsInsureeReturn;
	}

	/**
	 * @return the sensSmsReturn
	 */
	public boolean isSensSmsReturn()
	{
		return sensSmsReturn;
	}

	/**
	 * @return the verifyCodeReturn
	 */
	public boolean isVerifyCodeReturn()
	{
		return verifyCodeReturn;
	}

	/**
	 * @return the addUserReturn
	 */
	public boolean isAddUserReturn()
	{
		return addUserReturn;
	}

	/**
	 * @return the validationInfoVerificationCode
	 */
	public StringValidationInfo getValidationInfoVerificationCode()
	{
		// Returns null before afterInitCS, like the other eleven validation info getters.
		return validationInfoVerificationCode;
	}

	/**
	 * @return the endpointSms
	 */
	public WSE getEndpointSms()
	{
		return endpointSms;
	}
	
	/**
	 * @return the smsConfigName
	 */
	public String getSmsConfigName()
	{
		// Returns only the config name. Turning that name into an SMS config is left to the
		// caller.
		return smsConfigName;
	}
	
	/**
	 * @return the domainKvnr
	 */
	public Domain getDomainKvnr()
	{
		// Returns the Domain reference resolved in afterInitCS. Two calls return the same object.
		return domainKvnr;
	}

	/**
	 * @return the pdqConsumerName
	 */
	public String getPdqConsumerName()
	{
		return pdqConsumerName;
	}

	/**
	 * @return the emailConfigVerification
	 */
	public String getEmailConfigVerification()
	{
		return emailConfigVerification;
	}

	/**
	 * @return the emailConfigWelcome
	 */
	public String getEmailConfigWelcome()
	{
		return emailConfigWelcome;
	}

	/**
	 * @return the urlLogin
	 */
	public String getUrlLogin()
	{
		return urlLogin;
	}

	/**
	 * @return the urlLogout
	 */
	public String getUrlLogout()
	{
		return urlLogout;
	}

	/**
	 * @return the urlTermsOfUse
	 */
	public String getUrlTermsOfUse()
	{
		return urlTermsOfUse;
	}

	/**
	 * @return the urlDataPrivacy
	 */
	public String getUrlDataPrivacy()
	{
		return urlDataPrivacy;
	}

	/**
	 * @return the samlArtifactRegistrationCache
	 */
	public SamlArtifactRegistrationCache getSamlArtifactRegistrationCache()
	{
		// Returns the object the class filter resolved. It is null before afterInitCS.
		return samlArtifactRegistrationCache;
	}
	
	/**
	 * @return the videoIdentConfig
	 */
	public VideoIdentConfig getVideoIdentConfig()
	{
		// Returns the VideoIdentConfig object whether or not isEnableVideoIdent is true. Callers
		// that need both must check each one.
		return videoIdentConfig;
	}

	/**
	 * @return the validateKvnr
	 */
	public boolean isValidateKvnr()
	{
		return validateKvnr;
	}

	/**
	 * @return the videoIdentStatusReturn
	 */
	public String getVideoIdentStatusReturn()
	{
		// Never null before afterInitCS, because the field starts at "unknown". Afterwards it
		// holds whatever String the descriptor resolved.
		return videoIdentStatusReturn;
	}

	/**
	 * @return the logLevel
	 */
	public String getLogLevel()
	{
		return logLevel;
	}

	/**
	 * @return the useMockCheckInsuree
	 */
	public boolean isUseMockCheckInsuree()
	{
		return useMockCheckInsuree;
	}

	/**
	 * @return the userOrganisationOidForPdq
	 */
	public String getUserOrganisationOidForPdq()
	{
		return userOrganisationOidForPdq;
	}

	/**
	 * @return the legalAge
	 */
	public String getLegalAge()
	{
		// Returns the age as text, for example "16". Callers that compare ages must parse it
		// first.
		return legalAge;
	}

	/**
	 * @return the fileNameParticipatingHcps
	 */
	public String getFileNameParticipatingHcps()
	{
		return fileNameParticipatingHcps;
	}

	/**
	 * @return the versionTermsOfUse
	 */
	public String getVersionTermsOfUse()
	{
		return versionTermsOfUse;
	}

	/**
	 * @return the versionDataPrivacy
	 */
	public String getVersionDataPrivacy()
	{
		return versionDataPrivacy;
	}

	/**
	 * @return the urlPortal
	 */
	public String getUrlPortal()
	{
		return urlPortal;
	}

	/**
	 * @return the checkEmailReturn
	 */
	public boolean isCheckEmailReturn()
	{
		return checkEmailReturn;
	}

	/**
	 * @return the checkMobilePhoneReturn
	 */
	public boolean isCheckMobilePhoneReturn()
	{
		return checkMobilePhoneReturn;
	}

	/**
	 * @return the urlHelp
	 */
	public String getUrlHelp()
	{
		return urlHelp;
	}

	/**
	 * @return the checkUniqueEmail
	 */
	public boolean isCheckUniqueEmail()
	{
		// Returns true before afterInitCS, since the field starts true. Afterwards it returns the
		// configured value.
		return checkUniqueEmail;
	}

	/**
	 * @return the checkUniqueMobilePhone
	 */
	public boolean isCheckUniqueMobilePhone()
	{
		return checkUniqueMobilePhone;
	}

	/**
	 * @return the enableVideoIdent
	 */
	public boolean isEnableVideoIdent()
	{
		// Reports only the switch. The matching configuration object comes from
		// getVideoIdentConfig.
		return enableVideoIdent;
	}

	/**
	 * @return the samlArtifactCachePhoneNumberChange
	 */
	public SamlArtifactCache getSamlArtifactCachePhoneNumberChange()
	{
		// Returns the cache used for phone number changes, kept apart from the email change cache
		// returned by the next getter.
		return samlArtifactCachePhoneNumberChange;
	}

	/**
	 * @return the samlArtifactCacheEmailChange
	 */
	public SamlArtifactCache getSamlArtifactCacheEmailChange()
	{
		return samlArtifactCacheEmailChange;
	}

	/**
	 * @return the changePhoneNumberReturn
	 */
	public boolean isChangePhoneNumberReturn()
	{
		return changePhoneNumberReturn;
	}

	/**
	 * @return the changeEmailReturn
	 */
	public boolean isChangeEmailReturn()
	{
		return changeEmailReturn;
	}

	/**
	 * @return the emailConfigUpdatedAgreement
	 */
	public String getEmailConfigUpdatedAgreement()
	{
		return emailConfigUpdatedAgreement;
	}

	/**
	 * @return the sendUpdatedAgreementEmail
	 */
	public boolean isSendUpdatedAgreementEmail()
	{
		// Returns the cached switch. The matching email config name comes from
		// getEmailConfigUpdatedAgreement.
		return sendUpdatedAgreementEmail;
	}

	/**
	 * @return the samlArtifactCacheSmartOnboardingConsentRequest
	 */
	public SamlArtifactCache getSamlArtifactCacheSmartOnboardingConsentRequest()
	{
		return samlArtifactCacheSmartOnboardingConsentRequest;
	}

	/**
	 * @return the samlArtifactCacheSmartOnboardingConsentConfirmation
	 */
	public SamlArtifactCache getSamlArtifactCacheSmartOnboardingConsentConfirmation()
	{
		return samlArtifactCacheSmartOnboardingConsentConfirmation;
	}

	/**
	 * @return the endpointSmartOnboarding
	 */
	public WSE getEndpointSmartOnboarding()
	{
		// Returns the WSE object resolved by endpointSmartOnboardingCfg, or null before
		// afterInitCS.
		return endpointSmartOnboarding;
	}

	/**
	 * @return the useMockSmartOnboardingHandlerTrigger
	 */
	public boolean isUseMockSmartOnboardingHandlerTrigger()
	{
		return useMockSmartOnboardingHandlerTrigger;
	}

	/**
	 * @return the showUseCaseAgreements
	 */
	public boolean isShowUseCaseAgreements()
	{
		return showUseCaseAgreements;
	}

	/**
	 * @return the urlTermsOfUseRegistration
	 */
	public String getUrlTermsOfUseRegistration()
	{
		return urlTermsOfUseRegistration;
	}

	/**
	 * @return the urlDataPrivacyRegistration
	 */
	public String getUrlDataPrivacyRegistration()
	{
		return urlDataPrivacyRegistration;
	}

	/**
	 * @return the urlTermsOfUseAgreementUpdate
	 */
	public String getUrlTermsOfUseAgreementUpdate()
	{
		return urlTermsOfUseAgreementUpdate;
	}

	/**
	 * @return the urlDataPrivacyAgreementUpdate
	 */
	public String getUrlDataPrivacyAgreementUpdate()
	{
		return urlDataPrivacyAgreementUpdate;
	}

	/**
	 * @return the urlTermsOfUseSmartOnboarding
	 */
	public String getUrlTermsOfUseSmartOnboarding()
	{
		return urlTermsOfUseSmartOnboarding;
	}

	/**
	 * @return the urlDataPrivacySmartOnboarding
	 */
	public String getUrlDataPrivacySmartOnboarding()
	{
		return urlDataPrivacySmartOnboarding;
	}

	/**
	 * @return the urlRegistration
	 */
	public String getUrlRegistration()
	{
		// Returns the registration URL. The registration flow's terms and privacy URLs come from
		// separate getters.
		return urlRegistration;
	}

	/**
	 * @return the urlPostIdentAgreement
	 */
	public String getUrlPostIdentAgreement()
	{
		return urlPostIdentAgreement;
	}

	/**
	 * @return the urlMeineBehandlungAgreement
	 */
	public String getUrlMeineBehandlungAgreement()
	{
		return urlMeineBehandlungAgreement;
	}

	/**
	 * @return the urlGesundheitsnetzwerk
	 */
	public String getUrlGesundheitsnetzwerk()
	{
		return urlGesundheitsnetzwerk;
	}

	/**
	 * @return the smsConfigNameSmartOnboardingSuccess
	 */
	public String getSmsConfigNameSmartOnboardingSuccess()
	{
		// Returns null until afterInitCS. This name and the one from getSmsConfigName come from
		// separate attributes.
		return smsConfigNameSmartOnboardingSuccess;
	}
	
}
