package com.lanbelor.config.interfaces.domain;

import com.lanbelor.codesystem.exception.CodeSystemException;
import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * The patient identifier domains of the configuration (element "Domains"); they are its Domain
 * children.
 */
public class Domains extends CI implements SusiResource {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("Domains", Domains.class, "The patient identifier domains");
		Domain.init();
	}

	public Domains() {
	}

	public static void init() {
	}

	/**
	 * The Domain children, in their order.
	 */
	public List<Domain> list() {
		List<Domain> domains = new ArrayList<Domain>();
		if (getChilds() != null) {
			for (COB child : getChilds()) {
				if (child instanceof Domain) {
					domains.add((Domain) child);
				}
			}
		}
		return domains;
	}

	/**
	 * The Domain children whose patient id type is this type, in their order.
	 */
	public List<Domain> list(Domain.DomainType type) {
		List<Domain> domains = new ArrayList<Domain>();
		for (Domain d : list())
			if (d.types() != null && d.types().contains(type)) domains.add(d);
		return domains;
	}

	/**
	 * The one domain of this type (whose types hold it). With mandatory, none is an error (else null);
	 * with unique, more than one is an error (else the first).
	 */
	public Domain singleDomain(Domain.DomainType type, boolean mandatory, boolean unique) throws CodeSystemException {
		Domain found = null;
		for (Domain d : list()) {
			if (d.types() == null || !d.types().contains(type)) continue;
			if (found != null) {
				if (unique) throw new CodeSystemException("more than one domain of type " + type + " at " + buildCfgHierarchyInfo());
				continue;
			}
			found = d;
		}
		if (found == null && mandatory) throw new CodeSystemException("no domain of type " + type + " at " + buildCfgHierarchyInfo());
		return found;
	}

	/**
	 * Adds a domain configured elsewhere to these domains; it stays the child of its own parent.
	 */
	public void addDomain(Domain domain) {
		getChilds().add(domain);
		if (domain.getKey() != null) getIndexMap().put(domain.getKey(), domain);
	}

	/**
	 * The Domain child with this key; null when there is none.
	 */
	public Domain domain(String key) {
		COB child = getIndexMap().get(key);
		return child instanceof Domain ? (Domain) child : null;
	}

	/**
	 * Whether one of the domains has this domain (assigning authority OID).
	 */
	public boolean domainExists(String domain) {
		for (Domain d : list())
			if (d.domain() != null && d.domain().equals(domain)) return true;
		return false;
	}

	/**
	 * The domains apply to every transaction (a resource of the handler that holds them).
	 */
	@Override
	public boolean filterData(SusiTransactionData data, STL stl) {
		return true;
	}
}
