package com.lanbelor.ehr.shared.sessionprop;

/***
 * A session property of one of the defined keys, its value as text.
 */
public class SessionPropertyDefined extends SessionProperty
{
	private static final long serialVersionUID = 1L;

	/***
	 * Default constructor (serialization).
	 */
	public SessionPropertyDefined() {
	}

	public SessionPropertyDefined(SessionPropKey key, String value) {
		super(key.name(), value);
	}

	public void setValue(String value) {
		super.setValue(value);
	}
}
