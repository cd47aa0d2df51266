/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The result of one status check of a service element.
 */
public class StatusCheckRsp {

	private final CodeObject checked;
	private final boolean success;
	private final STLLevel level;
	private final String message;

	public StatusCheckRsp(CodeObject checked, boolean success, STLLevel level, String message) {
		this.checked = checked;
		this.success = success;
		this.level = level;
		this.message = message;
	}

	public CodeObject checked() {
		return checked;
	}

	public boolean success() {
		return success;
	}

	public STLLevel level() {
		return level;
	}

	public String message() {
		return message;
	}
}
