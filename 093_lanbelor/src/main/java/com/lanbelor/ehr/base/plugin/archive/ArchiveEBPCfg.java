/*
 * Holds the archive plugin's configuration as read from the code system. Static attribute and
 * object descriptors name each setting, and afterInitCS copies their resolved values into instance
 * fields that the getters return. The static block registers the class definition "ArchiveEBP" and
 * initializes AetEndpoints once, when the class is first initialized. Until afterInitCS runs, the
 * fields keep their defaults of false or null.
 */
package com.lanbelor.ehr.base.plugin.archive;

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
import com.lanbelor.ehr.base.plugin.archive.config.AetEndpoints;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XDSI;

public class ArchiveEBPCfg extends EhrConfigBaseCS {

	static {
		// Static initializers run in text order, so this registration and AetEndpoints.init happen
		// before any of the descriptors below are created.
		COBClassModel.instance().addClassDef("ArchiveEBP", ArchiveEBPCfg.class, "TODO: Add description");
		AetEndpoints.init();
	}


	/**
	 * Has no body, but calling it forces class initialization, so the static block and descriptors
	 * get set up; later calls do nothing.
	 */
	public static void init() {
    }
	/**
	 * The descriptors are static, so they are built once per class. Each reads one named value
	 * from a given instance through value(this).
	 */
	private static AttrCfgBool useFetchToLocalCfg =
			new AttrCfgBool("useFetchToLocal",
							ArchiveEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false,
							false, "If FetchToLocal should be used");
	private static AttrCfgStr moveUidCfg = 
    		new AttrCfgStr("moveUid", 
                           ArchiveEBPCfg.class, 
                           COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                           false,
                           "The MoveUid"); 

	private static AttrCfgStr consultationMoveCallingAetCfg = 
    		new AttrCfgStr("consultationMoveCallingAet", 
                           ArchiveEBPCfg.class, 
                           COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                           false, "");
	private static AttrCfgStr imageMoveCallingAetCfg = 
    		new AttrCfgStr("imageMoveCallingAet", 
                           ArchiveEBPCfg.class, 
                           COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null,
                           false, "");


	/**
	 * Object-valued settings use indexed filters by name (AetEndpoints, rad69ImportWSE,
	 * rad69FeedbackWSE), while xdsi is selected by the class XDSI.
	 */
	private static COBCfg<AetEndpoints> aetEndpointsCfg =
		new COBCfg<AetEndpoints>(new COBIteratorFilterIndexed("AetEndpoints"),
								ArchiveEBPCfg.class,
								COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
								AetEndpoints.class,  null, false,
								"The available Aet-Endpoints");

	private static COBCfg<WSE> rad69ImportWSECfg =
		new COBCfg<WSE>(new COBIteratorFilterIndexed("rad69ImportWSE"),
								ArchiveEBPCfg.class,
								COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
								WSE.class,  null, false,
								"TODO: Add description");

	private static COBCfg<WSE> rad69FeedbackWSECfg = 
		new COBCfg<WSE>(new COBIteratorFilterIndexed("rad69FeedbackWSE"),
								ArchiveEBPCfg.class,
								COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
								WSE.class, null, false,
								"TODO: Add description");
	private static COBCfg<XDSI> xdsiCfg =
		new COBCfg<XDSI>(new COBIteratorFilterClass(XDSI.class),
								ArchiveEBPCfg.class,
								COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
								XDSI.class,  null, false,
								"XDSI");
	
	
	
	
    /** UID for java-serialization */
    private static final long serialVersionUID = -2479744969718285395L;



	protected boolean useFetchToLocal = false;
    protected String moveUid = null;
	private String consultationMoveCallingAet = null;
	private String imageMoveCallingAet = null;    protected AetEndpoints aetEndpoints = null;
	private WSE rad69ImportWSE = null;
	private WSE rad69FeedbackWSE = null;
	private XDSI xdsi = null;


	@Override
	public void afterInitCS() throws CodeSystemException {
		// The base init runs first. Then every setting is resolved against this instance and
		// cached, and the getters only read these cached fields.
		super.afterInitCS();
		useFetchToLocal = useFetchToLocalCfg.value(this);
		moveUid = moveUidCfg.value(this);
		consultationMoveCallingAet = consultationMoveCallingAetCfg.value(this);
		imageMoveCallingAet = imageMoveCallingAetCfg.value(this);
		aetEndpoints = aetEndpointsCfg.value(this);
		rad69ImportWSE = rad69ImportWSECfg.value(this);
		rad69FeedbackWSE = rad69FeedbackWSECfg.value(this);
		xdsi = xdsiCfg.value(this);
	}
	
	public boolean isUseFetchToLocal() {
		return useFetchToLocal;
	}

    public String getMoveUid() {
        return moveUid;
    }

	public AetEndpoints getAetEndpoints() {
		return aetEndpoints;
	}

	public WSE getRAD69ImportWSE(){
		return rad69ImportWSE;
	}
	
	public WSE getRAD69FeedbackWSE(){
		return rad69FeedbackWSE;
	}
	
	/**
	 * Unlike the other getters, this delegates to the XDSI object, so it needs afterInitCS to have
	 * resolved a non-null xdsi.
	 */
	public String[] getTransferSyntax(){
		return xdsi.getTransferSyntax();
	}
	
	public String getConsultationMoveCallingAet(){
		return consultationMoveCallingAet;
	}

	public String getImageMoveCallingAet(){
		return imageMoveCallingAet;
	}

	
	
}
