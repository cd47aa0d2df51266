/*
 * A FHIR consumer configuration resource. The static block registers the class definition and
 * creates one descriptor for each setting. afterInitCS resolves these descriptors into fields
 * once, and the getters return those cached values, which are null before afterInitCS has run.
 * getXdsDomain falls back to the local domain of the EhrDomains when no xdsDomain is configured.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A configured FHIR (MHD) document consumer: the document responder endpoint ("responder") it
 * queries, optionally the endpoint binaries are loaded from ("supplier"), its XDS domain
 * ("xdsDomain", else the local XDS domain of the EhrDomains) and its community behaviours.
 */
public class FhirConsumer extends SusiResourceImpl
{
	private static final long serialVersionUID = 1L;

	private static final COBCfg<WSE> responderEPCfg;
	private static final COBCfg<WSE> supplierEPCfg;
	private static final AttrCfgStr consumerNameCfg;
	private static final COBCfg<Domain> xdsDomainCfg;
	private static final COBCfg<EhrDomains> ehrDomainsCfg;
	private static final COBCfg<CommunityBehaviours> communityBehavioursCfg;

	/**
	 * Empty: calling it loads the class, so the static block registers the class definition.
	 */
	public static void init() {}

	/**
	 * Runs once, when the class is loaded, for example through init(). The descriptors are created
	 * here so that every instance shares them.
	 */
	static
	{
		COBClassModel.instance().addClassDef("FhirConsumer", FhirConsumer.class, "FhirConsumer");
		// Of all the descriptors, only the responder endpoint is created with true, and only its
		// description is not marked optional; the entry is found as the indexed child named
		// responder.
		responderEPCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("responder"), FhirConsumer.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, "Document responder endpoint");
		supplierEPCfg = new COBCfg<WSE>(new COBIteratorFilterIndexed("supplier"), FhirConsumer.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, false, "Binary supplier endpoint, optional");
		consumerNameCfg = new AttrCfgStr("name", FhirConsumer.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false,
				"Consumer Name, optional");
		xdsDomainCfg = new COBCfg<Domain>(new COBIteratorFilterIndexed("xdsDomain"), FhirConsumer.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, false, "XdsDomain of Consumer, optional");
		// EhrDomains and CommunityBehaviours are found by class and, through COB_AND_PARENTS, also
		// in parent objects, so a consumer can inherit them from higher up. The endpoints, name
		// and xdsDomain are looked up on this object only.
		ehrDomainsCfg = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class), FhirConsumer.class,
				COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, false, "EhrDomains");
		communityBehavioursCfg = new COBCfg<CommunityBehaviours>(new COBIteratorFilterClass(CommunityBehaviours.class), FhirConsumer.class,
				COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, CommunityBehaviours.class, null, false, "CommunityBehaviours");
	}

	private WSE responderEP = null;
	private WSE supplierEP = null;
	private String consumerName = null;
	private Domain xdsDomain = null;
	private EhrDomains ehrDomains = null;
	private CommunityBehaviours communityBehaviours = null;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		// The base class is initialized first, before this object's settings are read through the
		// descriptors.
		super.afterInitCS();
		responderEP = responderEPCfg.value(this);
		supplierEP = supplierEPCfg.value(this);
		consumerName = consumerNameCfg.value(this);
		xdsDomain = xdsDomainCfg.value(this);
		ehrDomains = ehrDomainsCfg.value(this);
		communityBehaviours = communityBehavioursCfg.value(this);
	}

	/**
	 * The configured xdsDomain, else the local XDS domain of the EhrDomains; throws when there is
	 * neither.
	 */
	public Domain getXdsDomain() throws CodeSystemException
	{
		// A consumer's own xdsDomain wins. Without one, the EhrDomains must be present or a
		// CodeSystemException is thrown.
		if (xdsDomain != null)
			return xdsDomain;
		if (ehrDomains == null)
			throw new CodeSystemException("NO xdsDomain configured and NO EhrDomains found in COB_AND_PARENTS");
		return ehrDomains.getLocalXdsDomain();
	}

	public CommunityBehaviours getCommunityBehaviours()
	{
		return communityBehaviours;
	}

	public String getConsumerName()
	{
		return consumerName;
	}

	public WSE getResponderEndpoint()
	{
		return responderEP;
	}

	public WSE getSupplierEndpoint()
	{
		return supplierEP;
	}
}
