package com.lanbelor.exception;

/**
 * The area an error info belongs to; it starts the info's code.
 */
public enum ExceptionPrefix {
	SUSI,
	REFN,
	MSC,
	ImportDeamon,
	ArchiveLink,
	A2R2Client,
	CDM,
	CDMClient,
	CDR,
	DCM,
	DTO,
	DtoTrs,
	EHB,
	ETS,
	FHIR,
	HL7V2Server,
	HPDConnect,
	Hl7V2Adapters,
	Hl7V3Client,
	Hl7V3Server,
	Queue,
	SOO,
	STS,
	Soap,
	TRS,
	TRSNotice,
	TSA,
	WSSE,
	WST,
	XDS,
	XPID
}
