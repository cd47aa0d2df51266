package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

public class FormConfiguration extends CI
{
	private static final long serialVersionUID = 2043312699994872505L;

	/*
	 * Define meta data
	 */
	static
	{
		// Registers the class with the COB class model when the class is loaded. Calling init() is
		// enough to force this.
		COBClassModel.instance().addClassDef("FormConfiguration", FormConfiguration.class, "A configuration item");
	}
	
	/**
	 * {@link AttrCfgStr} for the attribute <code>CdaType</code>.
	 * 
	 * @see #getCdaType()
	 */
	private static final String CREA_CdaType = "cdaType";
	
	private static final AttrCfgStr cdaTypeCobCfg =
			new AttrCfgStr(CREA_CdaType, FormConfiguration.class,
						   COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
						   null, true,
						   "CdaTyp");

	/*
	 * init COB class
	 */
	public static void init()
	{
		// just to make sure the static initializer is executed...
	}

	/*
	 * Member variables
	 */
	private String cdaType;
	
	/**
	 * @see com.lanbelor.codesystem.model.CI#afterInitCS()
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	
		// Read once here and kept in the field, so getCdaType() returns null until afterInitCS has
		// run.
		cdaType
		  = (String) cdaTypeCobCfg.value(this);
	}
		
	/*
	 * Getter and Setter
	 */

	public String getCdaType() {
		return cdaType;
	}
	
	/*
	 * to string
	 */
    /**
     * to String
     * 
     * @see java.lang.Object#toString()
     */	
	@Override
	public String toString() {
		// The key is printed as the document template ID. It is the same ID that callers pass to
		// FormConfigurations.getFormConfigurationWithTemplateId.
		return "FormConfiguration [DocumentTemplateID=" + getKey() + ", CdaType=" + cdaType + "]";
	}
}
