/*
 * Holds a resource type, an item list that callers fill through items(), and an optional value
 * list, which is null with the one-argument constructor.
 */
package com.lanbelor.audit.client;

import java.util.ArrayList;
import java.util.List;

public class AuditResourceImpl implements AuditResource {

	private final String type;
	private final List<AuditResourceItemImpl> items = new ArrayList<AuditResourceItemImpl>();
	private final AuditResourceListImpl list;

	public AuditResourceImpl(String type) {
		this(type, null);
	}

	public AuditResourceImpl(String type, AuditResourceListImpl list) {
		this.type = type;
		this.list = list;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public List<AuditResourceItemImpl> items() {
		// Returns the live list, so adding to it adds items to this resource.
		return items;
	}

	@Override
	public AuditResourceListImpl list() {
		return list;
	}
}
