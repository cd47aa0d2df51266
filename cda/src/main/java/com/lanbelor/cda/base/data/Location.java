package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A place (a location of a healthcare facility): its name and address.
 */
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	private String locationName;
	private Addr addr;

	public Location() {
	}

	/**
	 * A place of this name.
	 */
	public Location(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public Addr getAddr() {
		return addr;
	}

	public void setAddr(Addr addr) {
		this.addr = addr;
	}
}
