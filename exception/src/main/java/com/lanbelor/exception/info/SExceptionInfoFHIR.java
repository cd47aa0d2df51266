package com.lanbelor.exception.info;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The error infos of the FHIR area (prefix FHIR): errors logged at ERROR,
 * server faults that may be returned.
 */
public class SExceptionInfoFHIR extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	public static final SExceptionInfoFHIR FailedFhirPathEvaluation = new SExceptionInfoFHIR("Failed Fhir Path Evaluation", "fhir-1");
	public static final SExceptionInfoFHIR MandatoryResourceValueNull = new SExceptionInfoFHIR("Mandatory Resource Value Null", "fhir-2");
	public static final SExceptionInfoFHIR MaxCardinalityExceeded = new SExceptionInfoFHIR("Max Cardinality Exceeded", "fhir-3");
	public static final SExceptionInfoFHIR UnabletoCreateProvenanceResource = new SExceptionInfoFHIR("Unableto Create Provenance Resource", "fhir-4");

	protected SExceptionInfoFHIR(String text, String code) {
		super(STLLevel.ERROR, text, ExceptionPrefix.FHIR, code);
	}
}
