package com.lanbelor.license.values;

/**
 * The licensable components (IHE profiles and services) of the suite's products: a license names
 * the components it unlocks.
 */
public enum Component {
	BPPC,
	CMPD,
	DEN,
	DSG,
	EFA,
	MPQ,
	PDQ,
	PIX,
	RFD,
	XDM,
	XDS_b,
	XDS_I_b,
	XDW;

	/**
	 * The value a license grants the component when it names none of its own ("PIX" rather than
	 * "PIX-500"): 0, no limit.
	 */
	public long getDefaultValue() {
		return 0L;
	}
}
