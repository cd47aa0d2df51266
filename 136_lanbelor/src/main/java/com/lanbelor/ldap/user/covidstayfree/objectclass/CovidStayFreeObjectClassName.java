/*
 * Holds LDAP object class name constants; COVID_STAY_FREE_KEYCLOAK_USER is merged into each user
 * entry's objectclass values.
 */
package com.lanbelor.ldap.user.covidstayfree.objectclass;

public class CovidStayFreeObjectClassName {

	public static final String COVID_STAY_FREE_ORGANIZER_ORGANIZATION = "covidStayFreeOrganizerOrganization";
	public static final String COVID_STAY_FREE_ORGANIZER_EVENT = "covidStayFreeOrganizerEvent";
	public static final String COVID_STAY_FREE_KEYCLOAK_USER = "covidStayFreeKeycloakUser";
	
}
