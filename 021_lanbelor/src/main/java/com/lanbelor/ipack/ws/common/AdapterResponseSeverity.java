/*
 * Three severities whose XML value is exactly the constant name.
 */
package com.lanbelor.ipack.ws.common;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AdapterResponseSeverity")
@XmlEnum
public enum AdapterResponseSeverity {

	INFO, WARNING, ERROR;

	public String value() {
		return name();
	}

	/**
	 * Throws IllegalArgumentException for an unknown string and NullPointerException for null.
	 */
	public static AdapterResponseSeverity fromValue(String v) {
		return valueOf(v);
	}

}
