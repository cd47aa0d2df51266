/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Type;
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
 * repetitions, a path naming no component (e.g. "/.PV1-19") the whole field as encoded (ER7).
 * Without "path" (or when the message holds no value there) the attribute "value".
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
			if (dash < 0) {
				add(values, terser.get(path));
			} else {
				Segment seg = terser.getSegment(path.substring(0, dash));
				String f = nums[0];
				int open = f.indexOf('(');
				int field = Integer.parseInt(open < 0 ? f : f.substring(0, open));
				Type[] reps = seg.getField(field);
				// a named repetition, else all repetitions of the field
				int from = open < 0 ? 0 : Integer.parseInt(f.substring(open + 1, f.indexOf(')')));
				int to = open < 0 ? reps.length : Math.min(from + 1, reps.length);
				for (int rep = from; rep < to; rep++) {
					if (nums.length == 1) add(values, reps[rep].encode());
					else add(values, Terser.get(seg, field, rep, Integer.parseInt(nums[1]), nums.length > 2 ? Integer.parseInt(nums[2]) : 1));
				}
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
