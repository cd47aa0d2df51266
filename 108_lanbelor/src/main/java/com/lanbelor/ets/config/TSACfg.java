package com.lanbelor.ets.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.UDPE;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.KeyStoreCfg;
import com.lanbelor.susi.core.filter.SusiCOBFilter;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.util.List;

/**
 * Configuration Class for Time Stamp Authority (TSA) 
 */
public class TSACfg {
	private String policyOID;
	private String digestAlgorithm;
	private String signatureAlgorithm;
	private CRLCfg crlcfg;
	private KeyStoreCfg keyStoreCfg;
	private UDPE udpe;
	private List<String> preferedCrlFilter;

	/**
	 * Constructor, create configuration instance based on handler
	 * @param handler configuration instance, used for creation
	 * @throws CodeSystemException
	 */
	public TSACfg(SusiHandler handler) throws CodeSystemException {
		_init(handler.filter(), handler);
	}

	/**
	 * Constructor, create configuration instance based on filter and code object
	 * @param filter filter, used for extracting supporting instances 
	 * @param co configuration instance, used for creation
	 * @throws CodeSystemException
	 */
	public TSACfg(SusiCOBFilter filter, CodeObject co) throws CodeSystemException {
		_init(filter, co);
	}

	private void _init(SusiCOBFilter filter, CodeObject co)
			throws CodeSystemException {
		STLSysOut log = new STLSysOut();
		log.info("create new TSACfg.");
		this.digestAlgorithm = co.getAttrValNotNull("digestAlgorithm");
		this.signatureAlgorithm = co.getAttrValNotNull("signatureAlgorithm");

		this.crlcfg = (CRLCfg) filter.findObject(new COBIteratorFilterClass(CRLCfg.class), true, true);
		this.keyStoreCfg = (KeyStoreCfg) filter.findObject(new COBIteratorFilterClass(KeyStoreCfg.class), true, true);
		this.udpe = (UDPE) filter.findObject(new COBIteratorFilterClass(UDPE.class), true, true);
		this.policyOID = co.getAttrValNotNull("tsaPolicyOID");
		this.preferedCrlFilter = co.getAttrValStrgList("preferedCRLProtokoll", "http:");
	}

	/**
	 * get for the time stamp signate preferrable protokoll
	 * @return List<String> with preferrable protokoll like http, ldap
	 */
	public List<String> getPreferedCRLProtokoll() {
		return this.preferedCrlFilter;
	}
	
	/**
	 * get time stamp policy oid
	 * @return String policy oid like 1.2.3
	 */
	public String getPolicyOID() {
		return this.policyOID;
	}

	/**
	 * get digest algorithm of given instance
	 * @return String digest algorithm like 'SHA256'
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * get signature algorithm of given instance 
	 * @return String signature algorithm like 'RSA' 
	 */
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	
	public CRLCfg getCrlcfg() {
		return crlcfg;
	}

	/**
	 * get key store configuration object
	 * @return KeyStoreCfg KeyStore Configuration object
	 */
	public KeyStoreCfg getKeyStoreCfg() {
		return keyStoreCfg;
	}

	/**
	 * get UDPE configuration object
	 * @return UDPE configuration object
	 */
	public UDPE getUdpe() {
		return udpe;
	}
}
