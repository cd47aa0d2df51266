/*
 * Bundles the values of an Active Directory account for the handlers that create a practitioner
 * from them. The constructor sets every value, and the getters only read them. The event bus
 * passes the event to each PractitionerADCreateEventHandler through dispatch.
 */
package com.lanbelor.hpdadministrator.common.client.events.practitioner;

import com.google.gwt.event.shared.GwtEvent;

import java.util.HashMap;

/**
 * Fired to create a practitioner from an Active Directory account: carries the account's values.
 */
public class PractitionerADCreateEvent extends GwtEvent<PractitionerADCreateEventHandler> {

	public static final GwtEvent.Type<PractitionerADCreateEventHandler> TYPE = new GwtEvent.Type<PractitionerADCreateEventHandler>();

	private String activeDirectoryId = null;
	private String department = null;
	private String surname = null;
	private String name = null;
	private String mail = null;
	private String organization = null;
	/**
	 * Stored as passed, not copied, so a later change by the sender to this map is seen by every
	 * handler.
	 */
	private HashMap<String, String> attributeMap = null;

	/**
	 * @param attributeMap All attributes of the account, by attribute name.
	 */
	public PractitionerADCreateEvent(String activeDirectoryId, String department, String surname, String name, String mail, String organization, HashMap<String, String> attributeMap) {
		this.activeDirectoryId = activeDirectoryId;
		this.department = department;
		this.surname = surname;
		this.name = name;
		this.mail = mail;
		this.organization = organization;
		this.attributeMap = attributeMap;
	}

	public String getActiveDirectoryId() {
		return activeDirectoryId;
	}

	public String getDepartment() {
		return department;
	}

	public String getSurname() {
		return surname;
	}

	public String getName() {
		return name;
	}

	public String getMail() {
		return mail;
	}

	/**
	 * The name of the account's organization.
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * Returns the constructor's own map, so a handler that changes it also changes the sender's
	 * map.
	 */
	public HashMap<String, String> getAttributeMap() {
		return attributeMap;
	}

	@Override
	public GwtEvent.Type<PractitionerADCreateEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PractitionerADCreateEventHandler handler) {
		// Runs the one handler method; the bus calls dispatch separately for each registered
		// handler.
		handler.onPractitionerADCreate(this);
	}
}
