package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.AttrCfgStrArray;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * The XDS-I settings of a plugin: the DICOM transfer syntaxes (UIDs, comma separated) asked for in
 * a Retrieve Imaging Document Set (RAD-69).
 */
public class XDSI extends CI
{
	private static final long serialVersionUID = 1L;

	private static AttrCfgStrArray transferSyntaxCfg;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definition.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("XDSI", XDSI.class, "XDSI");
		transferSyntaxCfg = new AttrCfgStrArray("transferSyntax", XDSI.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false,
				"The transfer syntax UIDs requested for retrieved images");
	}

	protected String[] transferSyntax = null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		transferSyntax = transferSyntaxCfg.value(this);
	}

	public String[] getTransferSyntax()
	{
		return transferSyntax;
	}
}
