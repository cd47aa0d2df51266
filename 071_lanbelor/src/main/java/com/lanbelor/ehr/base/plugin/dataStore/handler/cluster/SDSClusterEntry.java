package com.lanbelor.ehr.base.plugin.dataStore.handler.cluster;

import org.jgroups.Address;

import java.io.Serializable;

/**
 * Stored in place of data that another cluster member shared only as index: the address of that
 * member, from which the data is fetched when read.
 */
public class SDSClusterEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Address address = null;

	public SDSClusterEntry(Address address) {
		this.address = address;
	}

	public Address getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "SDSClusterEntry :"+address;
	}
}
