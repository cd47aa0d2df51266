/*
 * Sends urn:getDicomImagesForDicomSeries through GetEntityCreator, which wraps the series key in a
 * dicomSeriesPk child of a GetDicomImagesForDicomSeriesRequest root.
 */
package com.lanbelor.archive.client.soap;

public class GetDicomImagesForDicomSeriesCreator extends GetEntityCreator {

	private static final String SOAP_ACTION = "urn:getDicomImagesForDicomSeries";	
	private static final String ROOT_ELEMENT = "GetDicomImagesForDicomSeriesRequest";
	private static final String PK_FIELD = "dicomSeriesPk";

	public GetDicomImagesForDicomSeriesCreator(String endpoint, String user, String password, String entityPK) {
		super(SOAP_ACTION, endpoint, user, password, entityPK, ROOT_ELEMENT, PK_FIELD);
	}
}
