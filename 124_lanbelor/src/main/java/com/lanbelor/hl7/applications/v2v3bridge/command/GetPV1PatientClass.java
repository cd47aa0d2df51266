/*
 * Reads the patient class from the first PV1 segment: field 2, first repetition, component 1,
 * subcomponent 1. Any exception, including a missing PV1, gives null.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.translog.log.msg.STL;

public class GetPV1PatientClass {
	private Message _message = null;
	private STL _logMessage = null;
	
	public GetPV1PatientClass(Message message, STL logMessage) {
		_message = message;
		_logMessage = logMessage;
	}
	
	public String execute() {
		String clazz = null;
		SegmentFinder finder = new SegmentFinder(_message);
		try {
			Segment pv1 = (Segment)finder.findSegment("PV1",0);
			// An empty string is treated like null, so callers get either a non-empty class or
			// null.
			if ((Terser.get(pv1, 2, 0, 1, 1) != null) &&
					(Terser.get(pv1, 2, 0, 1, 1).length()>0)) {
				clazz = Terser.get(pv1, 2, 0, 1, 1);
				_logMessage.debug("Found Patient Class in PV1-2:"+clazz);
			}
			return clazz;
		} catch (Exception e) {
			return null;
		}
	}

}
