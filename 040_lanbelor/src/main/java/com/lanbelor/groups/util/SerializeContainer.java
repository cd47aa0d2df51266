package com.lanbelor.groups.util;

import java.io.Serializable;

/**
 * Serialized object bytes together with the number of the ObjSerializer implementation that wrote them,
 * so the reader can pick the same one.
 */
public class SerializeContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] b = null;
	private int type = 0;

	public SerializeContainer(byte[] b, int type) {
		this.b = b;
		this.type = type;
	}

	public byte[] getB() {
		return b;
	}

	public int getType() {
		return type;
	}

}
