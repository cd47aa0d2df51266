/*
 * A code-system list whose children are CdaSet items, offering a lookup of one set by CDA type; it
 * registers itself under the name CdaSets when loaded.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CL;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

public class CdaSets extends CL {

	static {
		COBClassModel.instance().addClassDef("CdaSets", CdaSets.class, "List of CdaSets");
	}

	public static void init() {
		// needed for COB initialization
	}

	private static final long serialVersionUID = -1349272549593772431L;

	public CdaSet getCdaSetWithCdaType(final String cdaType) {

		// Walks the children through an indexed filter built from cdaType and returns the first
		// match, or null when none matches.
		IteratorCOB<CdaSet> it = new IteratorCOBImpl<CdaSet>(getChilds(), new COBIteratorFilter[] {
				new COBIteratorFilterIndexed(cdaType) });
		return it.hasNext() ? it.next() : null;
	}
}
