/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import org.dcm4che.data.Command;

/**
 * A service's failure, answered with its status (and error comment).
 */
public class DcmServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int status;

	public DcmServiceException(int status) {
		this.status = status;
	}

	public DcmServiceException(int status, String msg) {
		super(msg);
		this.status = status;
	}

	public DcmServiceException(int status, String msg, Throwable cause) {
		super(msg, cause);
		this.status = status;
	}

	public DcmServiceException(int status, Throwable cause) {
		super(cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Puts the status (0000,0900) and the message as Error Comment (0000,0902, at most 64 characters)
	 * into the response command.
	 */
	public Command writeTo(Command cmd) {
		cmd.putUS(0x00000900, status);
		String msg = getMessage();
		if (msg != null && msg.length() > 0) {
			cmd.putLO(0x00000902, msg.length() > 64 ? msg.substring(0, 64) : msg);
		}
		return cmd;
	}
}
