/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * A value of the HL7 v2 request (element "V2ValueResolver"): attribute "path" is a HAPI Terser path
 * (e.g. "/.PV1-19-1"); a path naming no repetition of its field gives the values of all its
 * repetitions. Without "path" (or when the message holds no value there) the attribute "value".
 */
public class V2ValueResolver extends ValueResolverBase<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	protected List<String> resolve(SusiTransactionData data, Object obj, STL stl) throws SException {
		String path = getAttrVal("path");
		if (path == null || !(data instanceof V2TransactionData)) return super.resolve(data, obj, stl);
		List<String> values = new ArrayList<String>();
		try {
			Terser terser = new Terser(((V2TransactionData) data).rqMsg());
			int dash = path.indexOf('-');
			String[] nums = dash < 0 ? new String[0] : path.substring(dash + 1).split("-");
			if (dash < 0 || nums[0].contains("(")) {
				add(values, terser.get(path));
			} else {
				// no repetition named: the values of all repetitions of the field
				Segment seg = terser.getSegment(path.substring(0, dash));
				int field = Integer.parseInt(nums[0]);
				int comp = nums.length > 1 ? Integer.parseInt(nums[1]) : 1;
				int sub = nums.length > 2 ? Integer.parseInt(nums[2]) : 1;
				for (int rep = 0; rep < seg.getField(field).length; rep++) add(values, Terser.get(seg, field, rep, comp, sub));
			}
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to read '" + path + "': " + e.getMessage(), buildCfgHierarchyInfo(), e);
		}
		return values.isEmpty() ? super.resolve(data, obj, stl) : values;
	}

	private static void add(List<String> values, String v) {
		if (v != null && v.length() > 0) values.add(v);
	}
}
