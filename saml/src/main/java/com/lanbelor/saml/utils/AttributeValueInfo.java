package com.lanbelor.saml.utils;

/**
 * The text of a SAML attribute value.
 */
public class AttributeValueInfo {

	private final String value;

	public AttributeValueInfo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
