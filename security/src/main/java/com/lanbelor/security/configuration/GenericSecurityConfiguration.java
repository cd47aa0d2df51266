package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.security.COBClassModelSecurity;

/**
 * The security settings (element "GenericSecurityConfiguration"): the trust store (child element
 * TrustStoreCfg, its alias the certificate that signs the tokens accepted) and the time drift allowed
 * when validating tokens (attribute "samlValidationTimeDrift", seconds).
 */
public class GenericSecurityConfiguration extends CI
{
	private static final long serialVersionUID = 1L;

	static
	{
		COBClassModel.instance().addClassDef("GenericSecurityConfiguration", GenericSecurityConfiguration.class, "Security settings");
		COBClassModelSecurity.init();
	}

	/**
	 * Registers the element (runs the static block once).
	 */
	public static void init()
	{
	}

	public GenericSecurityConfiguration()
	{
	}

	public TrustStoreCfg getTrustStore() throws CodeSystemException
	{
		for (Object child : getChilds())
		{
			if (child instanceof TrustStoreCfg)
			{
				return (TrustStoreCfg) child;
			}
		}
		throw new CodeSystemException("no TrustStoreCfg at " + buildCfgHierarchyInfo());
	}

	public int getSamlValidationTimeDrift()
	{
		return getAttrValInt("samlValidationTimeDrift", 0);
	}
}
