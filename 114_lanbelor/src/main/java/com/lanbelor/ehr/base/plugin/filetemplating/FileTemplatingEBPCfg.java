/*
 * Holds the file templating plugin's configuration. A static block registers the class under
 * "FileTemplatingEBP" with the class model and builds three static descriptors: base directory,
 * template mappings and the reload flag. The empty init() only forces the class to load so that
 * this registration runs. After the code system initializes an instance, afterInitCS reads each
 * descriptor against that instance into plain fields, and the getters return those fields.
 */
package com.lanbelor.ehr.base.plugin.filetemplating;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.filetemplating.config.FileTemplateMapping;

import java.util.Map;

/**
 * Configuration of the file templating plugin.
 *
 */
public class FileTemplatingEBPCfg extends EhrConfigBaseCS
{
	private static final long serialVersionUID = 8021879427142334068L;

	private static @GwtIncompatible AttrCfgStr baseDirCfg;
	private static @GwtIncompatible CobCfgIterator<FileTemplateMapping> templateMappingsCfg;
	private static final @GwtIncompatible AttrCfgBool alwaysReloadPropertiesCfg;

	/**
	 * Calling this loads the class, which runs the static block; the block runs once per class
	 * loader, however often this is called.
	 */
	public static void init() {}

	static
	{
		COBClassModel.instance().addClassDef("FileTemplatingEBP", FileTemplatingEBPCfg.class, "TODO: Add description");
		// Loads and registers the mapping class, so it is known when the iterator below filters
		// child objects by that class.
		FileTemplateMapping.init();
		
        // Defaults to "fileTemplates" when the object sets no base directory.
        baseDirCfg = new AttrCfgStr("baseDir", FileTemplatingEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
                "fileTemplates", false, "The base directory where the tempate files are located");

		// Collects the FileTemplateMapping children of a configured object.
		templateMappingsCfg = new CobCfgIterator<FileTemplateMapping>
			(new COBIteratorFilterClass(FileTemplateMapping.class), FileTemplatingEBPCfg.class,
			 FileTemplateMapping.class, false, "FileTemplateMappings");

		alwaysReloadPropertiesCfg = new AttrCfgBool("alwaysReloadProperties", FileTemplatingEBPCfg.class,
		        COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "Always reload properties.");
	}
	
	protected String baseDir=null;
	protected Map<String, FileTemplateMapping> templateMappings=null;
	protected boolean alwaysReloadProperties=false;
	
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// Base initialization runs first; each value below is then resolved against this instance
		// through the shared static descriptors.
		super.afterInitCS();

		baseDir=(String) baseDirCfg.value(this);
		
		IteratorCOB<FileTemplateMapping> it=(IteratorCOB<FileTemplateMapping>) templateMappingsCfg.value(this);
		// Keyed map of the mappings, so templates can be looked up by key.
		templateMappings=it.getKeyMap(false);

		// The cast unboxes the value; its declared default is false.
		alwaysReloadProperties=(Boolean) alwaysReloadPropertiesCfg.value(this);
	}


	public String getBaseDir()
    {
        return baseDir;
    }

    public Map<String, FileTemplateMapping> getTemplateMappings()
    {
        return templateMappings;
    }

    public boolean isAlwaysReloadProperties()
    {
        return alwaysReloadProperties;
    }
}
