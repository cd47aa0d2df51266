package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.translog.log.msg.STL;

/**
 * The definition of one audit event (element "AuditInstance" of the code system "Audits"): its key, the
 * event id (attributes eventID, eventIDDisplay, eventIDCodeSystem), the action code (eventActionCode, e.g.
 * "E") and the data map keys its message carries (attribute "keys", comma separated).
 */
public class AuditInstance extends CP {

	private static final long serialVersionUID = -2265313316424812453L;

	public AuditInstance() {
	}

	/**
	 * A new audit message of this event.
	 */
	public Audit create(STL log) {
		log.debug("AuditInstance.create: " + getKey());
		return new Audit(this);
	}
}
