package com.lanbelor.xds.audit;

/**
 * The outcome of an audited XDS event (DICOM Supplement 95 EventOutcomeIndicator).
 */
public enum EventOutcomeIndicator
{
	SUCCESS(0),
	MINORFAILURE(4);

	private final int code;

	private EventOutcomeIndicator(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
