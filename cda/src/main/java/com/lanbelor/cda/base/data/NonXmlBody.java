package com.lanbelor.cda.base.data;

/**
 * The body of an unstructured document (nonXMLBody/text).
 */
public class NonXmlBody {

	private Multimedia objMultimedia;

	public Multimedia getObjMultimedia() {
		return objMultimedia;
	}

	public void setObjMultimedia(Multimedia objMultimedia) {
		this.objMultimedia = objMultimedia;
	}
}
