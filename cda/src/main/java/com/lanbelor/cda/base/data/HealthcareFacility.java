package com.lanbelor.cda.base.data;

/**
 * The healthcare facility of an encounter: its id and location.
 */
public class HealthcareFacility {

	private Identifier id;
	private Location location;

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
