/*
 * Pairs a health plan id with its name. Both can be given through the two-argument constructor or
 * set later, and each stays null when not given.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.Identifier;

import java.io.Serializable;

/**
 * The health plan of a coverage: its id and name.
 */
public class HealthPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private Identifier id;
	private String name;

	public HealthPlan() {
	}

	public HealthPlan(Identifier id, String name) {
		this.id = id;
		this.name = name;
	}

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
