/*
 * Registers this class with the code-system class model when the class loads, then gives each
 * initialised instance a string-keyed map of its configured WSEImpl entries. Callers load the
 * class, usually through init(), so the static block runs first. The framework then calls
 * afterInitCS on an instance, which fills the map, and getEndpoints reads it; before that call it
 * returns null.
 */
package com.lanbelor.ehr.base.plugin.archive.config;

import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;

import java.util.Map;

public class AetEndpoints extends CI
{

	private static final long serialVersionUID = 3483603738403165996L;

	// Calling this loads the class and so runs the static registration below.
	public static void init(){ }

	static
	{
		// The static block runs before the field declaration below, but that field has no
		// initializer, so the iterator assigned here is kept; adding "= null" there would clear
		// it.
		COBClassModel.instance().addClassDef("AetEndpoints", AetEndpoints.class,"AetEndpoints");
		endpointsCfg = new CobCfgIterator<WSEImpl>(new COBIteratorFilterClass(WSEImpl.class), AetEndpoints.class, WSEImpl.class, false, "AetEndpoints");
	}//static

	private static CobCfgIterator<WSEImpl> endpointsCfg;

	protected Map<String, WSEImpl> endpoints = null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// The base initialisation has to finish before this instance's configured value is read
		// from the shared iterator.
		super.afterInitCS();
		endpoints = ((IteratorCOB)endpointsCfg.value(this)).getKeyMap(false);
	} ///:~

	public Map<String, WSEImpl> getEndpoints()
	{
		return endpoints;
	}

}
