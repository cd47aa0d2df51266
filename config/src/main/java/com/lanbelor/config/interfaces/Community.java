package com.lanbelor.config.interfaces;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.config.interfaces.xds.XdsISourceCfgImpl;
import com.lanbelor.config.interfaces.xds.XdsISourceResource;
import com.lanbelor.config.interfaces.xds.XdsRepositoryCfgImpl;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A community (XDS affinity domain, element "Community"): its attribute "local" marks the own one,
 * its WSE child "xdsRegistryWSE" is the community's XDS registry.
 */
public class Community extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Community", Community.class, "A community (XDS affinity domain)");
		WSE.init();
		XdsRepositoryCfgImpl.init();
		XdsISourceCfgImpl.init();
		com.lanbelor.config.interfaces.domain.Domains.init();
	}

	public Community() {
	}

	public boolean isLocal() {
		return getAttrValBool("local", false);
	}

	/**
	 * The community's XDS registry endpoint; it must be configured.
	 */
	public WSE xdsRegistryWSE() throws SException {
		COB c = getIndexMap().get("xdsRegistryWSE");
		if (!(c instanceof WSE)) throw new SException(SExceptionInfo.WSEIsNull, "xdsRegistryWSE", buildCfgHierarchyInfo());
		return (WSE) c;
	}

	/**
	 * The community's repository with this unique id, the first one when the id is null; null when
	 * there is none.
	 */
	public XdsRepositoryResource repository(String repositoryUniqueId) {
		for (COB c : getChilds()) {
			if (!(c instanceof XdsRepositoryResource)) continue;
			XdsRepositoryResource r = (XdsRepositoryResource) c;
			if (repositoryUniqueId == null || repositoryUniqueId.equals(r.repositoryUniqueId())) return r;
		}
		return null;
	}

	/**
	 * The community's XDS-I imaging document source with this unique id; null when there is none.
	 */
	public XdsISourceResource xdsisource(String repositoryUniqueId) {
		for (COB c : getChilds())
			if (c instanceof XdsISourceResource && ((XdsISourceResource) c).repositoryUniqueId().equals(repositoryUniqueId))
				return (XdsISourceResource) c;
		return null;
	}

	/**
	 * The community's repositories, in configuration order.
	 */
	public List<XdsRepositoryResource> repositories() {
		List<XdsRepositoryResource> list = new ArrayList<XdsRepositoryResource>();
		for (COB c : getChilds())
			if (c instanceof XdsRepositoryResource) list.add((XdsRepositoryResource) c);
		return list;
	}

	/**
	 * The community's id (attribute "communityID").
	 */
	public String communityID() {
		return getAttrVal("communityID");
	}

	/**
	 * The community's id in the ELGA (attribute "elgaCommunityID").
	 */
	public String getElgaCommunityID() {
		return getAttrVal("elgaCommunityID");
	}

	/**
	 * Whether this is the own community (as isLocal).
	 */
	public boolean localCommunity() {
		return isLocal();
	}

	/**
	 * The community's patient identifier domains (its Domains child); an empty list when it has none.
	 */
	public com.lanbelor.config.interfaces.domain.Domains domains() {
		for (COB c : getChilds())
			if (c instanceof com.lanbelor.config.interfaces.domain.Domains) return (com.lanbelor.config.interfaces.domain.Domains) c;
		return new com.lanbelor.config.interfaces.domain.Domains();
	}

	public static void init() {
	}
}
