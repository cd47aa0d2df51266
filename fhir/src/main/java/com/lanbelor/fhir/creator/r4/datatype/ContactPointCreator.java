/*
 * Builds one ContactPoint from a use, a system and a value.
 */
package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.ContactPoint;

/**
 * Creates R4 ContactPoints.
 */
public class ContactPointCreator
{
	/**
	 * Each argument is passed on unchecked, so null ones reach the setters as they are.
	 */
	public static ContactPoint contactPointCreator(ContactPoint.ContactPointUse use, ContactPoint.ContactPointSystem system, String value)
	{
		ContactPoint cp = new ContactPoint();
		cp.setUse(use);
		cp.setSystem(system);
		cp.setValue(value);
		return cp;
	}
}
