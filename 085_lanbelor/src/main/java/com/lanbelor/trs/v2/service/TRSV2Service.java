/*
 * Configures the TRS HL7 v2 service and holds the shared resources its handlers reach through
 * accessors. afterInitCS fills in default attributes before base initialisation runs. serviceStart
 * then resolves the data source, the two scheme sets, the last-active-contact policy and the
 * optional PIX and PDQ clients.
 */
package com.lanbelor.trs.v2.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.dto.susi.DtoDSService;

import java.util.HashMap;

public class TRSV2Service extends V2Service {
	private static final long serialVersionUID=1L;
	
	private DtoDSService ds=null; 
	
	// schemes
    private transient SchemeSet trsContactTypes;
    private transient SchemeSet trsIdentityMethods;
    
    // id generator
    private transient IDGenerator idGenerator=new IDGeneratorRandomUUID();
    
    // lastActiveContactHandling
    private TRSDBAccess.LastActiveContactHandling lastActiveContactHandling=null;
    
	// pix client resource for hl7v3 pix client request
    private PixV3ClientResource pixClientResource=null;    
    
	// pdq client resource for hl7v3 pdq client request
    private PdqV3ClientResource pdqClientResource=null;
	
	@Override
	public void afterInitCS() throws CodeSystemException  {	
		// The defaults are set before super.afterInitCS so that the base class sees them;
		// explicitly configured values are kept.
		HashMap<String,String> attr=getAttributes();
		if (attr.get("actor")==null)
			attr.put("actor","TRSV2");
		if (attr.get("type")==null)
			attr.put("type","Backend");
		super.afterInitCS();
	}
	
	@Override
	protected void serviceStart(STL l) throws Throwable {
		super.serviceStart(l);
		l.debug("try to get referenced datasource for service :"+getKey()+", and dsConfigKey 'Datasource'");
        // Resolved from either the DtoDatasourceTRS or the DtoDatasource key; the NN lookup fails
        // when neither resolves.
        this.ds=(DtoDSService)filter().resolveHierarchicalNN(new String[]{"DtoDatasourceTRS","DtoDatasource"});
        trsContactTypes=susiCfg().schemeSetNN(getAttrValNotNull("contactTypeSchemeSet"));
        trsIdentityMethods=susiCfg().schemeSetNN(getAttrValNotNull("identityMethodSchemeSet"));
        // Defaults to SET_TO_INACTIVE; a configured value that does not match an enum constant
        // makes valueOf throw IllegalArgumentException and stops the start.
        lastActiveContactHandling=TRSDBAccess.LastActiveContactHandling.valueOf(getAttrVal("lastActiveContactHandling",TRSDBAccess.LastActiveContactHandling.SET_TO_INACTIVE.toString()));
        pixClientResource=(PixV3ClientResource)filter().resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));
        pdqClientResource=(PdqV3ClientResource)filter().resolveHierarchical(new COBIteratorFilterClass(PdqV3ClientResource.class));
        // Either client may be missing on its own, but startup fails only when both are missing.
        if (pixClientResource==null&&pdqClientResource==null)
        	throw new CodeSystemException("no PixV3ClientResource and no PdqV3ClientResource configured for :"+buildCfgHierarchyInfo());
	}
	

	public SExceptionInfoBase getDefaultExternalableException() {
		return SExceptionInfoHL7V2Server.Hl7MessageProcessingFailed;
	}
    
    public DtoDSService ds() {
		return ds;
	}

	public SchemeSet contactTypes() {
		return trsContactTypes;
	}

	public SchemeSet identityMethods() {
		return trsIdentityMethods;
	}

	public IDGenerator idGenerator() {
		return idGenerator;
	}

	public TRSDBAccess.LastActiveContactHandling lastActiveContactHandling() {
		return lastActiveContactHandling;
	}
	
	/**
	 * Unlike pixClientResource(), this throws an SException instead of returning null when no PIX
	 * client is configured, as the ELGA fusion handler's lookup expects.
	 */
	public PixV3ClientResource pixClientResourceNN() throws SException {
		if (pixClientResource==null)
			throw new SException(SExceptionInfoHl7V3Client.NOPixV3ClientConfigured,buildCfgHierarchyInfo());
		return pixClientResource;
	}

	public PdqV3ClientResource pdqClientResourceNN() throws SException {
		if (pdqClientResource==null)
			throw new SException(SExceptionInfoHl7V3Client.NOPdqV3ClientConfigured,buildCfgHierarchyInfo());
		return pdqClientResource;
	}
	
	public PixV3ClientResource pixClientResource() throws SException {
		return pixClientResource;
	}

	public PdqV3ClientResource pdqClientResource() throws SException {
		return pdqClientResource;
	}
}
