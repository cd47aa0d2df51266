/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.translog.log.msg.STL;

/**
 * Checks patient id domains against a configured Domains list (e.g. a handler's "trustedDomains"):
 * a domain passes when the list holds it; without a list every domain passes.
 */
public class CheckDomain {

	private final Domains domains;
	private final String location;
	private final String name;

	/**
	 * @param domains the configured list, null when none is configured
	 * @param location where the check is configured, for the log
	 * @param name the key of the list, for the log
	 */
	public CheckDomain(Domains domains, String location, String name) {
		this.domains = domains;
		this.location = location;
		this.name = name;
	}

	public Domains getDomains() {
		return domains;
	}

	public boolean checkDomain(String domain, STL stl) {
		if (domains == null) {
			stl.debug("no Domains '" + name + "' configured for " + location + " - domain '" + domain + "' passes");
			return true;
		}
		boolean ok = domains.domainExists(domain);
		stl.debug("domain '" + domain + "' is " + (ok ? "" : "NOT ") + "in Domains '" + name + "' of " + location);
		return ok;
	}
}
