/*
 * Sends urn:getGenericFilesForGenericContainer through GetEntityCreator, which wraps the container
 * key in a genericContainerPk child of a GetGenericFilesForGenericContainerRequest root.
 */
package com.lanbelor.archive.client.soap;

public class GetGenericFilesForContainerCreator extends GetEntityCreator {

	private static final String SOAP_ACTION = "urn:getGenericFilesForGenericContainer";	
	private static final String ROOT_ELEMENT = "GetGenericFilesForGenericContainerRequest";
	private static final String PK_FIELD = "genericContainerPk";

	public GetGenericFilesForContainerCreator(String endpoint, String user, String password, String entityPK) {
		super(SOAP_ACTION, endpoint, user, password, entityPK, ROOT_ELEMENT, PK_FIELD);
	}
}
