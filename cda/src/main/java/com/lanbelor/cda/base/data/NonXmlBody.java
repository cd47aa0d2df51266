/*
 * Holds the single Multimedia of an unstructured document body, with its media type and base64
 * content, through a plain getter and setter.
 */
package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * The body of an unstructured document (nonXMLBody/text).
 */
public class NonXmlBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private Multimedia objMultimedia;

	public Multimedia getObjMultimedia() {
		return objMultimedia;
	}

	public void setObjMultimedia(Multimedia objMultimedia) {
		this.objMultimedia = objMultimedia;
	}
}
