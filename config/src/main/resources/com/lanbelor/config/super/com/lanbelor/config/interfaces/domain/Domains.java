package com.lanbelor.config.interfaces.domain;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.CI;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's version of the patient identifier domains (element "Domains"): their Domain children. On the
 * server the domains are also a susi resource, which the browser does not know.
 */
public class Domains extends CI {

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
}
