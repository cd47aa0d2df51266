/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The services by the SOP class UID they serve.
 */
public class DcmServiceRegistry {

	private final Map<String, DcmService> services = new HashMap<String, DcmService>();

	DcmServiceRegistry() {
	}

	public synchronized boolean bind(String uid, DcmService service) {
		return services.put(uid, service) == null;
	}

	public synchronized boolean unbind(String uid) {
		return services.remove(uid) != null;
	}

	public synchronized DcmService lookup(String uid) {
		return services.get(uid);
	}
}
