package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.ArrayList;
import java.util.List;

/**
 * The class codes (its Code children) whose documents are marked 'to be attested'.
 */
public class AttestClassCodes extends CI
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definition.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("AttestClassCodes", AttestClassCodes.class, "AttestClassCodes");
	}

	public List<Code> getClassCodes()
	{
		List<Code> codes = new ArrayList<Code>();
		for (COB child : getChilds())
			if (child instanceof Code)
				codes.add((Code) child);
		return codes;
	}
}
