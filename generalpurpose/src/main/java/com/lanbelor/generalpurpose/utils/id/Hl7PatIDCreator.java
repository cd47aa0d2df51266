package com.lanbelor.generalpurpose.utils.id;

import com.lanbelor.translog.log.msg.STLSysOut;

/**
 * The patient ID creator as one shared instance: it creates the IDs with the ehr base's
 * {@link com.lanbelor.ehr.base.mapper.hl7.Hl7PatIDCreator}, so that all callers share its counter and
 * never get the same ID.
 */
public class Hl7PatIDCreator
{
	private static final Hl7PatIDCreator INSTANCE = new Hl7PatIDCreator();

	private Hl7PatIDCreator()
	{
	}

	public static Hl7PatIDCreator instance()
	{
		return INSTANCE;
	}

	/**
	 * @param ident a bare prefix or "WHAT,prefix,counterLen,maxIdLen", e.g. "HEXTIME,P.,2,15"
	 */
	public String createNewPatID(String ident) throws Exception
	{
		return com.lanbelor.ehr.base.mapper.hl7.Hl7PatIDCreator.createNewPatID(ident, new STLSysOut());
	}
}
