/*
 * Holds the CDA plugin's configuration as a code-system object. A static block registers the class
 * with the class model. afterInitCS reads the simple settings once into fields, while the
 * structured sets (metadata, BPPC, EPPC, CDA sets, stylesheet URL) are resolved anew on every
 * getter call. afterInitCS also fills the shared static ConfigDirectory, so callers should read
 * that field only after an instance has been initialized. Each attribute descriptor names its
 * owner class, a resolver and a label, and value(this) reads it against this object.
 */
package com.lanbelor.ehr.base.plugin.cda;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.ehr.base.plugin.cda.data.BPPCSet;
import com.lanbelor.ehr.base.plugin.cda.data.CdaSet;
import com.lanbelor.ehr.base.plugin.cda.data.CdaSets;
import com.lanbelor.ehr.base.plugin.cda.data.EPPCSet;
import com.lanbelor.ehr.base.plugin.cda.data.MetaDataSet;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

import java.io.File;

public class CdaEBPCfg extends EhrConfigBaseCS
{
	private static final long						serialVersionUID									= 3543391502081066480L;
	
	static
	{
		// Registers this class under the plugin name, which is the simple name of CdaEBP, so the
		// class model knows it; runs once, when the JVM first initializes the class.
		COBClassModel.instance().addClassDef(CdaEBPCreator.PLUGIN_NAME, CdaEBPCfg.class, "The CDA configuration");
	}
		
	/**
	 * Has no body, but a call still makes the JVM initialize the class and so runs the static
	 * registration block above.
	 */
	public static void init()
	{
		
	}
	
	/**
	 * The Configuration directory for the cda files
	 */
	public static File												ConfigDirectory;
	
	private static final AttrCfgBool 									testLogCobCfg						=
		new AttrCfgBool("testLog", CdaEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "WriteTestLog");


	private static final AttrCfgStr									lvl1confidentialityCodeCobCfg		=
		new AttrCfgStr("confidentialityCode", CdaEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "N", false, "CdaLevel1ConfidentialityCode");

	private static final AttrCfgStr									mergeConfigurationCobCfg			=
		new AttrCfgStr("configuration", CdaEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "DefaultMergeConfiguration");
	
	private static final AttrCfgStr									localeCobCfg						=
		new AttrCfgStr("defaultLocale", CdaEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "de-AT", false, "Locale (f.e. en-US)");
	
	private static final AttrCfgBool									appendStylesheetCobCfg						=
		new AttrCfgBool("appendStylesheet", CdaEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "AppendStylesheet");
	
	/**
	 * The only descriptor in this class resolved with COB_AND_PARENTS instead of COB_ONLY, and it
	 * selects by class filter rather than by attribute name.
	 */
	private static final COBCfg<EhrDomains>							ehrDomainsCobCfg						=
		new COBCfg<EhrDomains>(new  COBIteratorFilterClass(EhrDomains.class), CdaEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, true,"EhrDomains");

	
	private static final AttrCfgBool																isUrnOidOrganizationIDCfg						=
		new AttrCfgBool("isUrnOidOrganizationID", CdaEBPCfg.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "Create XDS Metadata AuthorInstitution with urn:oid:organization.id");

	

	/**
	 * Snapshot fields, assigned only in afterInitCS; before that call the getters return null or
	 * false, and the values stay fixed until afterInitCS runs again.
	 */
	private boolean 			testLog;
	private String 				lvl1confidentialityCode;
	private String 				mergeConfiguration;
	private String				locale;
	private boolean 			appendStylesheet;
	private EhrDomains 			ehrDomains;
	/**
	 * Starts false and is overwritten with the configured value in afterInitCS.
	 */
	private boolean                 isUrnOidOrganizationID 						= false;   // Default ist nicht eingeschaltet
	
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// Base initialization runs before this class reads its own attributes.
		super.afterInitCS();
		try
		{
			// ConfigDirectory is static, so every instance that initializes overwrites it for all
			// callers; the application's core config entry for "cda" is tried first.
			ConfigDirectory = EhrApplication.getInstance().getConfigFileCore("cda");
			// A null from the application and any exception thrown by it both lead to the same
			// fallback: the system configuration directory for key "cda_CfgDir" with "cda", taken
			// as an absolute path.
			if (ConfigDirectory == null)
				ConfigDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath());
		}
		catch (Exception e1)
		{
			ConfigDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath());
		}
		
		// Each setting is read once here; none of these reads depends on another, so their order
		// has no effect.
		testLog = testLogCobCfg.value(this);
		lvl1confidentialityCode = lvl1confidentialityCodeCobCfg.value(this);
		mergeConfiguration = mergeConfigurationCobCfg.value(this);
		appendStylesheet = appendStylesheetCobCfg.value(this);
		locale = localeCobCfg.value(this);
		ehrDomains= ehrDomainsCobCfg.value(this);
		isUrnOidOrganizationID= isUrnOidOrganizationIDCfg.value(this);
	}

	/**
	 * Builds a new descriptor on every call, so the metadata set is looked up fresh each time
	 * instead of being cached like the fields above.
	 */
	public MetaDataSet getCdaMetaData() throws CodeSystemException {
		return new COBCfg<MetaDataSet>(new COBIteratorFilterClass(MetaDataSet.class), CdaEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
				MetaDataSet.class, null, true, "MetaData").value(this);				
	}
	public BPPCSet getBPPC() throws CodeSystemException {
		return new COBCfg<BPPCSet>(new COBIteratorFilterClass(BPPCSet.class), CdaEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
				BPPCSet.class, null, true, "BPPC").value(this);				
	}

	/**
	 * Matches the BPPC lookup except that it passes false where the other getters pass true.
	 */
	public EPPCSet getEPPC() throws CodeSystemException {
		return new COBCfg<EPPCSet>(new COBIteratorFilterClass(EPPCSet.class), CdaEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
				EPPCSet.class, null, false, "EPPC").value(this);				
	}
	
	/**
	 * Resolves the whole CdaSets list, then picks the entry for cdaType through
	 * getCdaSetWithCdaType.
	 */
	public CdaSet getCdaSet(String cdaType) throws CodeSystemException
	{
		return new COBCfg<CdaSets>(new COBIteratorFilterClass(CdaSets.class), CdaEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
				CdaSets.class, null, true, "List of CdaSets").value(this).getCdaSetWithCdaType(cdaType);				
	}
	/**
	 * Selects by the indexed attribute name "stylesheetUrl" rather than by class, and returns the
	 * value as a WSE.
	 */
	public WSE getStylesheetUrl() throws CodeSystemException {
		return new COBCfg<WSE>(new COBIteratorFilterIndexed("stylesheetUrl"), CdaEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 
				WSE.class, null, true, "StylesheetUrl").value(this);				
	}
	
	public boolean isTestLog()
	{
		return testLog;
	}

	public String getLvl1confidentialityCode()
	{
		return lvl1confidentialityCode;
	}

	public String getMergeConfiguration() {
		return mergeConfiguration;
	}

	public String getLocale() {
		return locale;
	}

	public boolean isAppendStylesheet() {
		return appendStylesheet;
	}

	public EhrDomains 				getEhrDomains()
	{
		return ehrDomains;
	}
	
    /**
     * Declares throws Exception although it only returns the field, so callers must still handle
     * or declare that checked exception.
     */
    public boolean isUrnOidOrganizationID() throws Exception
	{
		return isUrnOidOrganizationID;
	}
}
