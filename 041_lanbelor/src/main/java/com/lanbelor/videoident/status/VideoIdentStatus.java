package com.lanbelor.videoident.status;

public enum VideoIdentStatus {

	/**
	 * The videoident process has not yet started
	 */
	unknown,
	
	/**
	 * The videoident process has started, but is not yet completed.
	 */
	started,
	
	/**
	 * The videoident process is incomplete.
	 */
	incomplete,
	
	/**
	 * The videoident process is pending.
	 */
	pending,
	
	/**
	 * The videoident process finished successfully.
	 */
	success,
	
	/**
	 * The videoident process was declined.
	 */
	declined;
	
	
}
