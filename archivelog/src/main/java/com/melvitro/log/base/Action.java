package com.melvitro.log.base;

/**
 * The action a logged transaction stands for, by name.
 */
public class Action {

	/** an ehr session ends */
	public static final Action EHR_SESS_STOP = new Action("EHR_SESS_STOP");

	private final String name;

	public Action(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
