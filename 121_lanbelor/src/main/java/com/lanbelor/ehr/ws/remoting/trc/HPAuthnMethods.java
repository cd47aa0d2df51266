/*
 * Lists the three authentication methods that a request or response can carry.
 */
package com.lanbelor.ehr.ws.remoting.trc;

public enum HPAuthnMethods {	
	CitizenCard ,
	ECard  ,
	Password 
 
}
