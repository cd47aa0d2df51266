/*
 * Holds the user profile module's patterns that a new password, SMS code, phone number and e-mail
 * address must match, and the Domain used for the insurance number. Each value is read through a
 * static descriptor. All of them are optional with a null default, so a pattern that is not
 * configured stays null. On the server, afterInitCS resolves the descriptors once into instance
 * fields, and the getters only return those fields.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.userprofile;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the UserProfileModule: the patterns the new password, e-mail, phone
 * number and SMS code must match (none when not configured), and the domain of the insurance number.
 */
public class UserProfileModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_USER_PROFILE.getName(), UserProfileModuleConfig.class, "The client-side configuration of the UserProfileModule");
	}

	/**
	 * These descriptors are GwtIncompatible, like afterInitCS that reads them, so they exist only
	 * in server code. Client code reaches the values only through the fields they were copied
	 * into.
	 */
	@GwtIncompatible
	private static final AttrCfgStr passwordRegexCfg = new AttrCfgStr("passwordRegex", UserProfileModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The pattern a new password must match");
	@GwtIncompatible
	private static final AttrCfgStr smsCodeRegexCfg = new AttrCfgStr("smsCodeRegex", UserProfileModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The pattern an SMS code must match");
	@GwtIncompatible
	private static final AttrCfgStr phoneNumberRegexCfg = new AttrCfgStr("phoneNumberRegex", UserProfileModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The pattern a new phone number must match");
	@GwtIncompatible
	private static final AttrCfgStr emailRegexCfg = new AttrCfgStr("emailRegex", UserProfileModuleConfig.class, COBCfgValueResolver.COB_ONLY, null, false, "The pattern a new e-mail address must match");
	/**
	 * Picks the child of class Domain through a COBIteratorFilterClass instead of reading an
	 * attribute. It is optional and defaults to null.
	 */
	@GwtIncompatible
	private static final COBCfg<Domain> domainCfg = new COBCfg<Domain>(new COBIteratorFilterClass(Domain.class), UserProfileModuleConfig.class, COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "The domain of the insurance number shown");

	protected String passwordRegex;
	protected String smsCodeRegex;
	protected String phoneNumberRegex;
	protected String emailRegex;
	protected Domain domain;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// The base class's own initialisation runs before these fields are filled.
		super.afterInitCS();
		this.passwordRegex = (String) passwordRegexCfg.value(this);
		this.smsCodeRegex = (String) smsCodeRegexCfg.value(this);
		this.phoneNumberRegex = (String) phoneNumberRegexCfg.value(this);
		this.emailRegex = (String) emailRegexCfg.value(this);
		// The typed COBCfg returns a Domain directly, so no cast is needed here, unlike the string
		// attributes above.
		this.domain = domainCfg.value(this);
	}

	public String getPasswordRegex() {
		return passwordRegex;
	}

	public String getSmsCodeRegex() {
		return smsCodeRegex;
	}

	public String getPhoneNumberRegex() {
		return phoneNumberRegex;
	}

	public String getEmailRegex() {
		return emailRegex;
	}

	public Domain getDomain() {
		return domain;
	}
}
