/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.IOException;

/**
 * The final response to a request, when it has come.
 */
public class FutureRSP {

	private Dimse rsp = null;
	private IOException failure = null;

	FutureRSP() {
	}

	synchronized void set(Dimse rsp) {
		this.rsp = rsp;
		notifyAll();
	}

	synchronized void fail(IOException e) {
		if (rsp == null) {
			failure = e;
			notifyAll();
		}
	}

	/**
	 * Waits for the final response.
	 *
	 * @throws IOException when the association ended before it came
	 */
	public synchronized Dimse get() throws InterruptedException, IOException {
		while (rsp == null && failure == null) {
			wait();
		}
		if (rsp == null) {
			throw failure;
		}
		return rsp;
	}

	public synchronized boolean isReady() {
		return rsp != null;
	}
}
