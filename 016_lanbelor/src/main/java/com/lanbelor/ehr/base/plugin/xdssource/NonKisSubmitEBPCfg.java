/*
 * Configuration object for the submit plugin. It registers its class with the class model when
 * loaded and decides which configured FhirClient child a submission uses. A named lookup returns
 * the one child whose name attribute matches. With no name, the one child with a blank client name
 * is chosen and cached in defaultFhirClient, and afterInitCS clears that cache when the
 * configuration is re-initialised.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

public class NonKisSubmitEBPCfg  extends EhrConfigBaseCS
{
	private static final long serialVersionUID = -4182493090804553436L;

	/* 
	 * Class Level - Code Block
	 */
	static 
	{
		// Runs once when the class is first loaded. Calling the empty init() forces that loading
		// and therefore this registration.
		COBClassModel.instance().addClassDef(NonKisSubmitEBP.class.getSimpleName(), NonKisSubmitEBPCfg.class, "TODO: Add description");
	}
	
	/*
	 * Class Level - Methods
	 */
	public static void init()
	{
	}
	
	/*
	 * Instance Level - Fields (not stored in cfg)
	 */
	private FhirClient defaultFhirClient = null;
	
	//FhirClients
	public FhirClient getFhirClientForName( String sourceName, STL stl )
	throws CodeSystemException
	{
		// A non-null name must match exactly one FhirClient child. Zero or several matches throw;
		// they do not fall back to the default client.
		if( sourceName != null )
		{
			stl.trace("NonKisSubmitEBPCfg.getFhirSourceForName: sourceName: " + sourceName);
			
			//iterate over all childs of type FhirClient and return the one with the name given
			List<FhirClient> fhirClients = new IteratorCOBImpl( getChilds(), new COBIteratorFilter[]{
					new COBIteratorFilterClass( FhirClient.class ),
					new COBIteratorFilterAttribute( "name", sourceName, false )
				} ).getList();
			
			if( fhirClients != null && fhirClients.size() != 0 )
			{
				if( fhirClients.size() > 1 )
				{
					throw new CodeSystemException("Missconfiguration: found multiple FhirClients with the same name: " + sourceName);
				}

				stl.trace("NonKisSubmitEBPCfg.getFhirClientForName: found FhirClients for given name");
				return fhirClients.get(0);
			}
			
			throw new CodeSystemException("Found no configured FhirClient with name: " + sourceName);
		}
		
		//return default
		stl.trace("NonKisSubmitEBPCfg.getFhirSourceForName: no FhirSourceName given --> try to use default FhirSource");
		// The scan runs only while nothing is cached, so after one successful default lookup later
		// calls return the cached client directly. Example: children named "a", "" and null give a
		// count of 2, so the cache is reset to null and an exception is thrown.
		if( defaultFhirClient == null )
		{
			//iterate over all childs of type FhirClient and return the default client
			List<FhirClient> allFhirClients = new IteratorCOBImpl( getChilds(), new COBIteratorFilter[]{
				new COBIteratorFilterClass( FhirClient.class )
			} ).getList();
			
			int defaultClientCount = 0;
			if( allFhirClients == null || allFhirClients.size() == 0 )
			{
				throw new CodeSystemException("Found no configured Xds source!");
			}
			
			// A name that is null or only whitespace counts as blank. The loop keeps the last
			// blank-named client it meets, and the count then decides whether that choice stands.
			for( FhirClient aktFhirClient : allFhirClients )
			{
				if( aktFhirClient.getClientName() == null || aktFhirClient.getClientName().trim().length() == 0 )
				{
					defaultFhirClient = aktFhirClient;
					defaultClientCount++;
				}
			}

			if( defaultClientCount == 0 )
			{
				throw new CodeSystemException("Found no configured default FhirClient! Default FhirClient contains no 'name' attribute or 'name' has an empty value.");
			}
			if( defaultClientCount > 1 )
			{
				defaultFhirClient = null;
				throw new CodeSystemException("Found more than 1 configured default FhirClient! Default FhirClient contains no 'name' attribute or 'name' has an empty value.");
			}
		}
		
		return defaultFhirClient;
	}
	
	/*
	 * Code Section - Methods
	 */
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		// Clearing the cache makes the next default lookup rescan the children as they are after
		// re-initialisation.
		defaultFhirClient = null;
	}
	
}
