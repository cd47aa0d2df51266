/*
 * Holds the forms plugin settings read from the code-system object tree: four flags, two file
 * names, a list of form configurations and four web-service endpoints. A static block registers
 * the class in the class model under the plugin name when the class loads. afterInitCS first fixes
 * the static config directory, creating it if absent, and then copies every declared attribute and
 * subtree into fields, so the getters return meaningful values only after it has run. The manager,
 * receiver and archiver getters return a per-request override once the matching setRq setter has
 * received a non-empty string, and otherwise return the configured endpoint.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.forms.data.FormConfiguration;
import com.lanbelor.ehr.base.plugin.forms.data.FormConfigurations;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FormsEBPCfg extends EhrConfigBaseCS {
	
	private static final long serialVersionUID = 8335408812080986185L;
	/**
	 * Static and public, so all instances share it; every afterInitCS call sets it again.
	 */
	public static File ConfigDirectory;

	static {
		// Runs once when the class is initialised, which init() forces.
		COBClassModel.instance().addClassDef(FormsEBPCreator.PLUGIN_NAME, FormsEBPCfg.class, "The Forms configuration");
	}
	
	/**
	 * The body is empty on purpose: calling any static method triggers the static block above,
	 * which registers the class definition.
	 */
	public static void init(){
		
	}
	
	//1. determine COB indexes for WSE
	private static final String WSE_FormManagerURL = "formManagerUrl";
	/**
	 * Index keys for the WSE subtrees, matched through COBIteratorFilterIndexed.
	 */
	private static final String WSE_FormReceiverURL = "formReceiverUrl";
	private static final String WSE_FormElgaReceiverURL = "formElgaReceiverUrl";
	private static final String WSE_FormArchiverURL = "formArchiverUrl";
	
	//2. determine COB Item names
	private static final String BOL_IsExternal = "isExternal";
	/**
	 * Item names looked up by the AttrCfg descriptors below.
	 */
	private static final String STR_PrepopFile = "prepopFile";
	private static final String STR_ContextFile = "contextFile";
	private static final String BOL_IsWriteAudits = "writeAudits";
	private static final String BOL_IsPrepopAdmitDate = "prepopAD";
	private static final String BOL_IsPrepopVisitNr = "prepopVN";

	//3.speify attributes
	private final static AttrCfgBool externalCobCfg = 
			new AttrCfgBool(BOL_IsExternal, FormsEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					false/*default*/, 
					false/*supportOneDiminsionWrapping*/,"External Forms");

	
	/**
	 * With a null default, getPrepopFile returns null when the item is absent; contextFile behaves
	 * the same way.
	 */
	private final static AttrCfgStr prepopFileCobCfg = 
			new AttrCfgStr(STR_PrepopFile, FormsEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					null/*default*/, 
					false/*supportOneDiminsionWrapping*/,"Prepop File");

	
	private final static AttrCfgStr contextFileCobCfg = 
			new AttrCfgStr(STR_ContextFile, FormsEBPCfg.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					null/*default*/, 
					false/*supportOneDiminsionWrapping*/,"Context File");

	
	/**
	 * The writeAudits, admitDate and visitNr flags default to true, while the external flag
	 * defaults to false.
	 */
	private final static AttrCfgBool writeAuditsCobCfg = 
			new AttrCfgBool(BOL_IsWriteAudits, FormsEBPCfg.class, 
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					true, 
					false,"Write Audits");
	
	
	private final static AttrCfgBool admitDateCobCfg = 
			new AttrCfgBool(BOL_IsPrepopAdmitDate, FormsEBPCfg.class, 
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					true, 
					false,"Prepop Admition Date");


	private final static AttrCfgBool visitNumerCobCfg = 
			new AttrCfgBool(BOL_IsPrepopVisitNr, FormsEBPCfg.class, 
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					true, 
					false,"Prepop Visit Number");

	

	
	//4. specify COB Subtrees
	private COBCfg<FormConfigurations> configurationsCobCfg = 
		new COBCfg<FormConfigurations>(new COBIteratorFilterClass(FormConfigurations.class),
										FormsEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, FormConfigurations.class, 
										null, true, "List of configurations");


	//5. specify WSE Subtrees
	private COBCfg<WSE> managerUrlCobCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed(WSE_FormManagerURL),
					FormsEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, 
					null, true, "Form Manager url");

	/**
	 * The manager, receiver and archiver endpoints pass true in the position that FormsEBP marks
	 * obligatory.
	 */
	private COBCfg<WSE> receiverUrlCobCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed(WSE_FormReceiverURL),
					FormsEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, 
					null, true, "Form Receiver url");
	
	/**
	 * Elga is the only endpoint that passes false there, and it has no per-request override.
	 */
	private COBCfg<WSE> elgaReceiverUrlCobCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed(WSE_FormElgaReceiverURL),
					FormsEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, 
					null, false, "Form Receiver url for elga");

	private COBCfg<WSE> archiverUrlCobCfg =
			new COBCfg<WSE>(new COBIteratorFilterIndexed(WSE_FormArchiverURL),
					FormsEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, 
					null, true, "Form Archiver url");

	//6. specify member variables
	private boolean external;
	/**
	 * These fields are filled only by afterInitCS.
	 */
	private String prepopFile;
	private String contextFile;
	private boolean writeAudits;
	private boolean admitDate;
	private boolean visitNr;
	private FormConfigurations configurations;
	private WSE managerUrl;
	private WSE receiverUrl;
	private WSE elgaReceiverUrl;
	private WSE archiverUrl;
	
	//getter / setter for rq urls
	private WSE rqManagerUrl = null;
	/**
	 * These overrides start as null and are set only through the setRq methods; nothing in this
	 * class sets them back, so an override stays in effect for later calls on the same object.
	 */
	private WSE rqReceiverUrl = null;
	private WSE rqArchiverUrl = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		// The base initialisation runs first so that the value lookups below work on an
		// initialised object.
		super.afterInitCS();
		  
		// The application's core "forms" config location is preferred; if it is null or the lookup
		// throws, the system config directory for the key "forms_CfgDir" is used instead.
		try {
			ConfigDirectory = EhrApplication.getInstance().getConfigFileCore("forms");
			if (ConfigDirectory == null) {
				ConfigDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("forms_CfgDir", "forms").getAbsolutePath());
			}
		} catch (Exception e) {
			ConfigDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("forms_CfgDir", "forms").getAbsolutePath());
		}   
		// mkdirs also creates missing parent directories; its boolean result is not checked.
		if(!ConfigDirectory.exists()) {
			ConfigDirectory.mkdirs();
		}

		// The Boolean results are auto-unboxed into primitive fields, so a null value would throw
		// NullPointerException here.
		this.external = (Boolean) externalCobCfg.value(this);
		this.prepopFile = (String) prepopFileCobCfg.value(this);
		this.contextFile = (String) contextFileCobCfg.value(this);
		this.writeAudits = (Boolean) writeAuditsCobCfg.value(this);
		this.admitDate = (Boolean) admitDateCobCfg.value(this);
		this.visitNr = (Boolean) visitNumerCobCfg.value(this);
		
		this.configurations = (FormConfigurations) configurationsCobCfg.value(this);
		
		// All WSE endpoints are read at this point; the setRq setters wrap these values, so they
		// must not be called before afterInitCS.
		this.managerUrl = (WSE) managerUrlCobCfg.value(this);
		this.receiverUrl = (WSE) receiverUrlCobCfg.value(this);
		this.elgaReceiverUrl = (WSE) elgaReceiverUrlCobCfg.value(this);
		this.archiverUrl = (WSE) archiverUrlCobCfg.value(this);
	}
	
	/**
	 * Looks up the configuration whose template id matches and returns its CDA type, or null when
	 * none matches; configurations must already be loaded, otherwise this throws
	 * NullPointerException.
	 */
	public String getFormID(String templateId) throws CodeSystemException {
		FormConfiguration conf = this.configurations.getFormConfigurationWithTemplateId(templateId);
		return conf != null ? conf.getCdaType() : null;
	}
	
	/**
	 * Collects the key of each configuration in iterator order and returns an empty list when
	 * there are none.
	 */
	public List<String> getTemplateIdList() throws CodeSystemException {
		IteratorCOB<FormConfiguration> formIt = this.configurations.getConfigurationList();
		
		ArrayList<String> templateIdList = new ArrayList<String>();
		
		while(formIt.hasNext()) {
			templateIdList.add(formIt.next().getKey());
		}
		
		return templateIdList;
	}

	public WSE getManagerUrl() throws CodeSystemException {
		return this.rqManagerUrl != null ? this.rqManagerUrl : this.managerUrl;
	}
	
	/**
	 * A null or empty string leaves any earlier override unchanged; otherwise the configured
	 * endpoint is wrapped together with the given string.
	 */
	public void setRqManagerUrl(String rqManagerUrl) throws SException, CodeSystemException {
		if(rqManagerUrl != null && !rqManagerUrl.equals(""))
			this.rqManagerUrl = new WSEWrapped(this.managerUrl, rqManagerUrl);
	}
	
	public WSE getReceiverUrl() throws CodeSystemException {
		return this.rqReceiverUrl != null ? this.rqReceiverUrl : this.receiverUrl;
	}
	
	public void setRqReceiverUrl(String rqReceiverUrl) throws SException, CodeSystemException {
		if(rqReceiverUrl != null && !rqReceiverUrl.equals(""))
			this.rqReceiverUrl = new WSEWrapped(this.receiverUrl, rqReceiverUrl);
	}
	
	/**
	 * Always returns the configured value, because there is no request override for this endpoint.
	 */
	public WSE getElgaReceiverUrl() throws CodeSystemException {
		return this.elgaReceiverUrl;
	}

	public WSE getArchiverUrl() throws CodeSystemException {
		return this.rqArchiverUrl != null ? this.rqArchiverUrl : this.archiverUrl;
	}

	public void setRqArchiverUrl(String rqArchiverUrl) throws SException, CodeSystemException {
		if(rqArchiverUrl != null && !rqArchiverUrl.equals(""))
			this.rqArchiverUrl = new WSEWrapped(this.archiverUrl, rqArchiverUrl);
	}

	public boolean isExternal() {
		return external;
	}

	public String getPrepopFile() {
		return prepopFile;
	}

	public String getContextFile() {
		return contextFile;
	}

	public boolean isWriteAudits() {
		return writeAudits;
	}

	public boolean isAdmitDate() {
		return admitDate;
	}

	public boolean isVisitNumber() {
		return visitNr;
	}
	
	public FormConfigurations getConfigurations() {
		return this.configurations;
	}
	
}
