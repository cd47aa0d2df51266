package com.lanbelor.gwt.authorizationservice.authorizationdecisionpoint;

/**
 * One decision to make for a user: may the action be performed on the resource; the answer is stored in the
 * authorization map under the map entry.
 */
public class AuthorizationDecision {
	private final String action;
	private final String resource;
	private final String mapEntry;

	public AuthorizationDecision(String action, String resource, String mapEntry) {
		this.action = action;
		this.resource = resource;
		this.mapEntry = mapEntry;
	}

	public String getAction() {
		return action;
	}

	public String getResource() {
		return resource;
	}

	public String getMapEntry() {
		return mapEntry;
	}
}
