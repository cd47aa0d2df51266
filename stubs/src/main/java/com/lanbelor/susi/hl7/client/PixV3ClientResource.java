/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers. It stands in
 * for the host's PIX V3 client and the PIX manager it calls (no PIX manager runs here): it answers
 * from the identifier links it is configured with.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A PIX V3 client (element "PixV3Client"). Each child element's attribute "ids" links the
 * identifiers of one patient (HL7 CX values separated by "|"); a query answers the identifiers
 * linked with the queried one.
 */
public class PixV3ClientResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("PixV3Client", PixV3ClientResource.class, "a PIX V3 client (stand-in answering from configured identifier links)");
	}

	public static void init() {
	}

	/**
	 * The identifiers of the patient in the given domains (all domains when null).
	 *
	 * @param assertion the SAML assertions the query would carry
	 */
	public PixQueryRsp queryForIdentfiers(PatIdImpl patId, String[] domains, STL stl, Element[] assertion) {
		List<PatID> ids = new ArrayList<PatID>();
		String queried = patId.getXdsCX();
		for (COB link : getChilds()) {
			String linked = link.getAttrVal("ids");
			if (linked == null) continue;
			List<PatID> candidates = new ArrayList<PatID>();
			boolean match = false;
			for (String cx : linked.split("\\|")) {
				PatIdImpl id = new PatIdImpl(cx.trim());
				candidates.add(id);
				if (id.getXdsCX().equals(queried)) match = true;
			}
			if (!match) continue;
			for (PatID id : candidates) {
				if (domains == null || java.util.Arrays.asList(domains).contains(id.getDomain())) ids.add(id);
			}
		}
		stl.debug("PIX query for " + queried + ": " + ids.size() + " identifiers");
		return new PixQueryRsp(ids, null);
	}
}
