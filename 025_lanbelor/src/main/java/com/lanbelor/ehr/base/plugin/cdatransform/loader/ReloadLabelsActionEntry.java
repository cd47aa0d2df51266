/*
 * Configuration action that reloads the translated label properties and then the logo mapping from
 * the transformer's config directory, and reports success as a message.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.loader;

import com.lanbelor.configuration.abstrac.ActionEntryClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.ehr.base.plugin.cdatransform.CdaTransformer;
import com.lanbelor.transform.logo.LogoLoader;
import com.lanbelor.translation.Translation;

public class ReloadLabelsActionEntry extends ActionEntryClass 
{
	
	public String action(String sessionID, ConfigEntry configEntry) throws Exception 
	{
		try
		{
			Translation.reloadLanguageProperties();
			CdaTransformer cdaTransformer = new CdaTransformer();
			(new LogoLoader(cdaTransformer.getConfigDirectory())).reloadLogoProperties(cdaTransformer.getConfigDirectory());
			return "Reloading language files for labels and logos was successful.";
		}
		catch(Exception e)
		{
			// Any failure in either reload yields null instead of the success message, after the
			// stack trace is printed.
			e.printStackTrace();
			return null;
		}
	}
}
