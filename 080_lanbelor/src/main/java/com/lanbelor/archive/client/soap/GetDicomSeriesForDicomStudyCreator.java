/*
 * Sends urn:getDicomSeriesForDicomStudy through GetEntityCreator, which wraps the study key in a
 * dicomStudyPk child of a GetDicomSeriesForDicomStudyRequest root.
 */
package com.lanbelor.archive.client.soap;

public class GetDicomSeriesForDicomStudyCreator extends GetEntityCreator {

	private static final String SOAP_ACTION = "urn:getDicomSeriesForDicomStudy";	
	private static final String ROOT_ELEMENT = "GetDicomSeriesForDicomStudyRequest";
	private static final String PK_FIELD = "dicomStudyPk";

	public GetDicomSeriesForDicomStudyCreator(String endpoint, String user, String password, String entityPK) {
		super(SOAP_ACTION, endpoint, user, password, entityPK, ROOT_ELEMENT, PK_FIELD);
	}
}
