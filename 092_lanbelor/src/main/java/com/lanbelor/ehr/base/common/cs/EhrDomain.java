package com.lanbelor.ehr.base.common.cs;

import com.lanbelor.config.interfaces.domain.Domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient identifier domain as the browser gets it: its OID, its display name and the types of
 * patient ids it holds.
 */
public class EhrDomain implements Serializable {
	private static final long serialVersionUID = 1L;

	private String domain;
	private String display;
	private ArrayList<Domain.DomainType> types = new ArrayList<Domain.DomainType>();

	public EhrDomain() {
	}

	/**
	 * The domain of the configuration.
	 */
	public EhrDomain(Domain domain) {
		this.domain = domain.domain();
		this.display = domain.display();
		if (domain.types() != null)
			this.types.addAll(domain.types());
	}

	public String getDomain() {
		return domain;
	}

	public String getDisplay() {
		return display;
	}

	public boolean hasType(Domain.DomainType type) {
		return types.contains(type);
	}
}
