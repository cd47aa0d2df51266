package com.lanbelor.config.interfaces.domain;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A patient identifier domain of the configuration (element "Domain").
 */
public class Domain extends CI {

	private static final long serialVersionUID = 1L;

	/**
	 * The types of patient ids a domain holds (its patientIDType).
	 */
	public static enum DomainType {
		/** patient internal identifiers */
		PI,
		/** health card identifiers */
		HC_ID,
		/** the patient identifiers of an XDS affinity domain */
		XDS,
		/** regional (legal) identifiers */
		LG_ID
	}

	static {
		COBClassModel.instance().addClassDef("Domain", Domain.class, "A patient identifier domain");
	}

	public Domain() {
	}

	public static void init() {
	}

	/**
	 * The universal id (OID) of the domain (attribute "domain").
	 */
	public String domain() {
		return getAttrVal("domain");
	}

	/**
	 * The type of the universal id, as ISO (attribute "domainType").
	 */
	public String domainType() {
		return getAttrVal("domainType");
	}

	/**
	 * The namespace id of the domain (attribute "nameSpace").
	 */
	public String nameSpace() {
		return getAttrVal("nameSpace");
	}

	/**
	 * The type of the domain's patient ids, as PI (attribute "patientIDType").
	 */
	public String patientIDType() {
		return getAttrVal("patientIDType");
	}

	/**
	 * The types of the domain's patient ids: the DomainType names its patientIDType lists (separated by
	 * commas or blanks, other id types left out); null when it has none.
	 */
	public java.util.List<DomainType> types() {
		String types = patientIDType();
		if (types == null || types.trim().length() == 0) return null;
		java.util.List<DomainType> list = new java.util.ArrayList<DomainType>();
		for (String type : types.trim().split("[,\\s]+"))
			for (DomainType t : DomainType.values())
				if (t.name().equals(type)) list.add(t);
		return list;
	}

	/**
	 * The prefix of the patient IDs created in this domain.
	 */
	public String patientIDPrefix() {
		return getAttrVal("patientIDPrefix");
	}

	/**
	 * The domain's name for display.
	 */
	public String display() {
		return getAttrVal("display");
	}

	/**
	 * A plain domain with a copy of the attributes, without parent and children, as a GWT client is
	 * sent it.
	 */
	public Domain reCreate() {
		Domain domain = new Domain();
		domain.setElemName("Domain");
		domain.setAttributes(getAttributes());
		return domain;
	}
}
