package com.lanbelor.xds.query.stored.parameter;

/**
 * The patient parameter of a stored query: the patient id (CX) under the slot name the kind of id
 * has.
 */
public class PatientId extends StoredQueryArgument
{
	private static final long serialVersionUID = 1L;

	public PatientId(String argumentName, String patientId)
	{
		super(argumentName, new String[] { patientId }, null);
	}
}
