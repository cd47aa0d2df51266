package com.lanbelor.security.signature.xml.dsg;

import java.net.URI;

/**
 * A document a document digital signature (IHE DSG) refers to: its unique id, the SHA-1 hash of its
 * bytes and, for XML, the transforms applied before hashing.
 */
public class SignableObject {

	public URI		documentUniqueID	= null;
	public byte[]	documentHash		= null;
	public boolean	isXml				= false;
	public String[]	transformAlgorithm	= null;
}
