package com.lanbelor.ehr.base.common.cs;

import com.lanbelor.config.interfaces.domain.Domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A patient identifier domain as the browser gets it: its OID, its display name and the types of
 * patient ids it holds.
 */
public class EhrDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String domain;
	private String display;
	private String patientIDType;
	private ArrayList<Domain.DomainType> types = new ArrayList<Domain.DomainType>();

	public EhrDomain() {
	}

	/**
	 * The domain of the configuration.
	 */
	public EhrDomain(Domain domain) {
		this(domain.domain(), domain.display(), domain.patientIDType());
	}

	/**
	 * A domain of the code system: its OID, display name and the types of its patient ids (as the
	 * configuration names them, separated by commas or blanks).
	 */
	public EhrDomain(String domain, String display, String patientIDType) {
		this.domain = domain;
		this.display = display;
		this.patientIDType = patientIDType;
		if (patientIDType != null)
			for (String type : patientIDType.trim().split("[,\\s]+"))
				for (Domain.DomainType t : Domain.DomainType.values())
					if (t.name().equals(type))
						types.add(t);
	}

	public String getDomain() {
		return domain;
	}

	public String getDisplay() {
		return display;
	}

	/**
	 * The types of the domain's patient ids, as the configuration names them (as PI).
	 */
	public String getPatientIDType() {
		return patientIDType;
	}

	public boolean hasType(Domain.DomainType type) {
		return types.contains(type);
	}
}
