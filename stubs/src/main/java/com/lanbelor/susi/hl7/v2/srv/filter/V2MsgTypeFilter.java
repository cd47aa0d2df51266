/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

/**
 * Selects HL7 v2 messages by their type (element "V2MsgTypeFilter"): attribute "msgType" lists the
 * accepted "type^event" values of MSH-9 separated by ",", for example "ADT^A01,ADT^A04"; "ADT^*"
 * accepts every event of the type.
 */
public class V2MsgTypeFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject filterObject, STL stl) {
		if (!(data instanceof V2TransactionData)) return false;
		String type;
		String event;
		try {
			Terser terser = new Terser(((V2TransactionData) data).rqMsg());
			type = terser.get("/MSH-9-1");
			event = terser.get("/MSH-9-2");
		} catch (HL7Exception e) {
			stl.warn("unable to read MSH-9", e);
			return false;
		}
		for (String accepted : getAttrVal("msgType", "").split(",")) {
			String[] parts = accepted.trim().split("\\^");
			if (parts[0].equals(type) && (parts.length < 2 || parts[1].equals("*") || parts[1].equals(event))) return true;
		}
		return false;
	}
}
