package com.lanbelor.ehr.shared.sessionprop;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/***
 * One property of an EHR session: a key and its value.
 */
public class SessionProperty implements Serializable
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = -5218553011926744367L;

	private String _key;
	private Serializable _value;

	/***
	 * Default constructor (serialization).
	 */
	public SessionProperty() {
	}

	public SessionProperty(String key, Serializable value) {
		this._key = key;
		this._value = value;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		this._key = key;
	}

	/***
	 * The value (in XML as text).
	 */
	@XmlElement(type = String.class)
	public Serializable getValue() {
		return _value;
	}

	protected void setValue(Serializable value) {
		this._value = value;
	}

	@Override
	public String toString() {
		return _key + "=" + _value;
	}
}
