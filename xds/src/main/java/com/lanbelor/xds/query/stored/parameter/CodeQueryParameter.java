package com.lanbelor.xds.query.stored.parameter;

import com.lanbelor.xds.metadata.IHEClassification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A code parameter of a stored query (classCode, typeCode, eventCodeList, ...): the codes asked
 * for and how they combine ("or": any of them, "and": all of them).
 */
public class CodeQueryParameter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private CodeSchema[]	codes		= null;
	private String			combination	= null;

	public CodeQueryParameter(CodeSchema[] codes, String combination)
	{
		this.codes			= codes;
		this.combination	= combination;
	}

	public CodeSchema[] getCodes()
	{
		return codes;
	}

	/**
	 * The values of the parameter's slots: one list of all codes for "or", one slot per code for
	 * "and" (several slots of one name are and-ed); none without codes.
	 */
	public List<String> slotValues()
	{
		List<String> values = new ArrayList<String>();
		if (codes == null || codes.length == 0)
			return values;
		boolean and = "and".equalsIgnoreCase(combination);
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < codes.length; i++)
		{
			String code = "'" + codes[i].getCode() + "^^^" + codes[i].getSchema() + "'";
			if (and)
				values.add("(" + code + ")");
			else
				sb.append(i > 0 ? "," : "").append(code);
		}
		if (!and)
			values.add(sb.append(")").toString());
		return values;
	}

	/**
	 * Whether one of the classifications carries one of the codes (all of them for "and"); true
	 * without codes.
	 */
	public boolean hasCodeOf(List<IHEClassification> classifications)
	{
		if (codes == null || codes.length == 0)
			return true;
		boolean and = "and".equalsIgnoreCase(combination);
		for (CodeSchema code : codes)
		{
			boolean found = false;
			if (classifications != null)
				for (IHEClassification c : classifications)
					found |= code.getCode().equals(c.getNodeRepresentation())
							&& (code.getSchema() == null || c.getSchema() == null || c.getSchema().contains(code.getSchema()));
			if (found && !and)
				return true;
			if (!found && and)
				return false;
		}
		return and;
	}
}
