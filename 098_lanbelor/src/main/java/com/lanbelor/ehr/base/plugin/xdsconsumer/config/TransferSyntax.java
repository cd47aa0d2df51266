package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A DICOM transfer syntax (its UID the key) in the XDS-I settings of the plugin.
 */
public class TransferSyntax extends CI
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definition.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("TransferSyntax", TransferSyntax.class, "TransferSyntax");
	}
}
