package com.lanbelor.ehr.base.tool;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

/**
 * Access of the ehr base to the code systems: codes of the scheme sets (value sets).
 */
public class EhrBaseCodeSystemTool
{
	private EhrBaseCodeSystemTool()
	{
	}

	/**
	 * The code of a scheme set of a code system, in the language.
	 *
	 * @return the code, or null when the scheme set has no such code
	 * @throws CodeSystemException when the code system or its scheme set can't be read
	 */
	public static Code getCode(CodeSystemDef codeSystemDef, SchemeSetDefinition schemeSetDefinition, String lang, String code) throws CodeSystemException
	{
		SchemeSetAccess access = new SchemeSetAccess(codeSystemDef, lang);
		return ((SchemeSetSystem) access.cs()).schemeSetNN(schemeSetDefinition).getCode(code);
	}
}
