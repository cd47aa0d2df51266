/*
 * Holds the onboarding settings for the client: consent use case selection, patient field
 * editability, mobile phone and birth date input, verification code format, the follow-up module
 * and the confirmation popup. Static AttrCfg descriptors, excluded from GWT compilation, name each
 * attribute and give its default. afterInitCS reads every descriptor against this instance into a
 * plain protected field. The getters only return those fields, so callers see the field
 * initializers until afterInitCS has run on the server side, and the configured values after that.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.onboarding;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

import java.util.List;

/**
 * The client-side configuration of the OnboardingModule: which consent use cases are preselected,
 * required and editable, which patient fields may be edited, the mobile phone field (editable,
 * required, disabled, its format and placeholder), the KVNR check, the birth date placeholder, the
 * format of the verification code, the module to open after the onboarding and the simple
 * confirmation popup.
 */
public class OnboardingModuleConfig extends SpiritGwtApplicationModuleConfig {

	/**
	 * Kept fixed; the protected fields below are the state this configuration carries when
	 * serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		// Registers under the name from ModuleResource, the same kind of key the other module
		// configurations use.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_ONBOARDING.getName(), OnboardingModuleConfig.class, "The client-side configuration of the OnboardingModule");
	}

	@GwtIncompatible
	private static final AttrCfgStrList preselectedUseCasesCfg = new AttrCfgStrList("preselectedUseCases", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The keys of the consent use cases selected at start, comma separated.");
	@GwtIncompatible
	private static final AttrCfgStrList useCasesRequiredCfg = new AttrCfgStrList("useCasesRequired", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The keys of the consent use cases that must be selected, comma separated.");
	/**
	 * The default is true, the same as the initializer of useCasesEditable. Keep each descriptor
	 * default equal to its field initializer, so an unconfigured value reads the same before and
	 * after afterInitCS.
	 */
	@GwtIncompatible
	private static final AttrCfgBool useCasesEditableCfg = new AttrCfgBool("useCasesEditable", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the selection of the consent use cases may be changed.");
	@GwtIncompatible
	private static final AttrCfgBool useCasesAllowEmptyCfg = new AttrCfgBool("useCasesAllowEmpty", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If no consent use case may be selected.");
	/**
	 * Stored as text only; nothing here compiles or checks the pattern.
	 */
	@GwtIncompatible
	private static final AttrCfgStr mobilePhoneRegexCfg = new AttrCfgStr("mobilePhoneRegex", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The format of the mobile phone number.");
	@GwtIncompatible
	private static final AttrCfgStr mobilePhonePlaceholderCfg = new AttrCfgStr("mobilePhonePlaceholder", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The placeholder (example) of the mobile phone number.");
	@GwtIncompatible
	private static final AttrCfgBool mobilePhoneEditableCfg = new AttrCfgBool("mobilePhoneEditable", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the mobile phone number may be edited.");
	@GwtIncompatible
	private static final AttrCfgBool mobilePhoneRequiredCfg = new AttrCfgBool("mobilePhoneRequired", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the mobile phone number is required.");
	@GwtIncompatible
	private static final AttrCfgBool mobilePhoneDisabledCfg = new AttrCfgBool("mobilePhoneDisabled", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the mobile phone functionality is not available.");
	@GwtIncompatible
	private static final AttrCfgStr birthdatePlaceholderCfg = new AttrCfgStr("birthdatePlaceholder", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The placeholder (example) of the birth date.");
	/**
	 * Holds the configured module as text; nothing here checks that such a module exists.
	 */
	@GwtIncompatible
	private static final AttrCfgStr navigateToCfg = new AttrCfgStr("navigateTo", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The module opened after the onboarding.");
	@GwtIncompatible
	private static final AttrCfgBool enableSimpleConfirmationPopupCfg = new AttrCfgBool("enableSimpleConfirmationPopup", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the identity is confirmed in a simple yes/no popup instead of with a verification code.");
	@GwtIncompatible
	private static final AttrCfgBool kvnrValidationCfg = new AttrCfgBool("kvnrValidation", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "If the insuree number is checked as a KVNR.");
	/**
	 * The regex and the example come from separate attributes, so nothing ensures the example
	 * matches the regex.
	 */
	@GwtIncompatible
	private static final AttrCfgStr verificationCodeFormatRegexCfg = new AttrCfgStr("verificationCodeFormatRegex", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The format of the verification code.");
	@GwtIncompatible
	private static final AttrCfgStr verificationCodeFormatExampleCfg = new AttrCfgStr("verificationCodeFormatExample", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "An example of the verification code's format.");
	@GwtIncompatible
	private static final AttrCfgBool givenNameEditableCfg = new AttrCfgBool("givenNameEditable", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the given name may be edited.");
	@GwtIncompatible
	private static final AttrCfgBool familyNameEditableCfg = new AttrCfgBool("familyNameEditable", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the family name may be edited.");
	@GwtIncompatible
	private static final AttrCfgBool birthdateEditableCfg = new AttrCfgBool("birthdateEditable", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the birth date may be edited.");
	@GwtIncompatible
	private static final AttrCfgBool kvnrEditableCfg = new AttrCfgBool("kvnrEditable", OnboardingModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "If the insuree number may be edited.");

	/**
	 * The two list fields and the string fields start as null, and their descriptors also pass
	 * null as the default. Adding a setting takes four steps: a descriptor, a field with the same
	 * default, a read in afterInitCS and a getter.
	 */
	protected List<String> preselectedUseCases = null;
	protected List<String> useCasesRequired = null;
	protected boolean useCasesEditable = true;
	protected boolean useCasesAllowEmpty = false;
	protected String mobilePhoneRegex = null;
	protected String mobilePhonePlaceholder = null;
	protected boolean mobilePhoneEditable = true;
	protected boolean mobilePhoneRequired = false;
	protected boolean mobilePhoneDisabled = false;
	protected String birthdatePlaceholder = null;
	protected String navigateTo = null;
	protected boolean enableSimpleConfirmationPopup = false;
	protected boolean kvnrValidation = false;
	protected String verificationCodeFormatRegex = null;
	protected String verificationCodeFormatExample = null;
	protected boolean givenNameEditable = true;
	protected boolean familyNameEditable = true;
	protected boolean birthdateEditable = true;
	protected boolean kvnrEditable = true;

	/**
	 * This is a server-only hook. Each read overwrites a field initializer; until this runs, every
	 * getter returns the initializer.
	 */
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// Runs the base initialization before any of this class's attributes are read.
		super.afterInitCS();
		// Stores the list object that the descriptor returns. getPreselectedUseCases hands out
		// that same reference, so a caller that changes it changes this configuration.
		preselectedUseCases = preselectedUseCasesCfg.value(this);
		useCasesRequired = useCasesRequiredCfg.value(this);
		// The value is cast to Boolean and unboxed into a primitive field, so a null value would
		// throw NullPointerException here; the same holds for every boolean read below.
		useCasesEditable = (Boolean) useCasesEditableCfg.value(this);
		useCasesAllowEmpty = (Boolean) useCasesAllowEmptyCfg.value(this);
		// String reads are assigned directly, with no cast, and may store null, which is the
		// descriptor default.
		mobilePhoneRegex = mobilePhoneRegexCfg.value(this);
		mobilePhonePlaceholder = mobilePhonePlaceholderCfg.value(this);
		mobilePhoneEditable = (Boolean) mobilePhoneEditableCfg.value(this);
		mobilePhoneRequired = (Boolean) mobilePhoneRequiredCfg.value(this);
		// Read independently of mobilePhoneEditable and mobilePhoneRequired; nothing here enforces
		// consistency between the three flags.
		mobilePhoneDisabled = (Boolean) mobilePhoneDisabledCfg.value(this);
		birthdatePlaceholder = birthdatePlaceholderCfg.value(this);
		navigateTo = navigateToCfg.value(this);
		enableSimpleConfirmationPopup = (Boolean) enableSimpleConfirmationPopupCfg.value(this);
		kvnrValidation = (Boolean) kvnrValidationCfg.value(this);
		verificationCodeFormatRegex = verificationCodeFormatRegexCfg.value(this);
		verificationCodeFormatExample = verificationCodeFormatExampleCfg.value(this);
		givenNameEditable = (Boolean) givenNameEditableCfg.value(this);
		familyNameEditable = (Boolean) familyNameEditableCfg.value(this);
		birthdateEditable = (Boolean) birthdateEditableCfg.value(this);
		kvnrEditable = (Boolean) kvnrEditableCfg.value(this);
	}

	/**
	 * May be null, as noted at the fields; the list is not copied.
	 */
	public List<String> getPreselectedUseCases() {
		return preselectedUseCases;
	}

	public List<String> getUseCasesRequired() {
		return useCasesRequired;
	}

	/**
	 * True unless configured otherwise, by both the initializer and the descriptor default.
	 */
	public boolean isUseCasesEditable() {
		return useCasesEditable;
	}

	public boolean isUseCasesAllowEmpty() {
		return useCasesAllowEmpty;
	}

	public String getMobilePhoneRegex() {
		return mobilePhoneRegex;
	}

	public String getMobilePhonePlaceholder() {
		return mobilePhonePlaceholder;
	}

	public boolean isMobilePhoneEditable() {
		return mobilePhoneEditable;
	}

	public boolean isMobilePhoneRequired() {
		return mobilePhoneRequired;
	}

	public boolean isMobilePhoneDisabled() {
		return mobilePhoneDisabled;
	}

	public String getBirthdatePlaceholder() {
		return birthdatePlaceholder;
	}

	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * A plain field read; the value reflects enableSimpleConfirmationPopupCfg only after
	 * afterInitCS has run.
	 */
	public boolean isEnableSimpleConfirmationPopup() {
		return enableSimpleConfirmationPopup;
	}

	public boolean isKvnrValidation() {
		return kvnrValidation;
	}

	public String getVerificationCodeFormatRegex() {
		return verificationCodeFormatRegex;
	}

	public String getVerificationCodeFormatExample() {
		return verificationCodeFormatExample;
	}

	public boolean isGivenNameEditable() {
		return givenNameEditable;
	}

	public boolean isFamilyNameEditable() {
		return familyNameEditable;
	}

	public boolean isBirthdateEditable() {
		return birthdateEditable;
	}

	/**
	 * Like every getter here, it returns the field without reading the code system, so it also
	 * works in client code.
	 */
	public boolean isKvnrEditable() {
		return kvnrEditable;
	}
}
